/*
 * Shows one onboarding page. newInstance copies an OnboardPage's fields into the fragment's
 * argument Bundle, onCreate reads them back into fields, and onCreateView puts the image, title
 * and description into the inflated layout. Because the data travels in arguments rather than
 * constructor parameters, the framework can recreate the fragment with its empty constructor and
 * still restore the page. The hosting activity must implement OnFragmentInteractionListener, and
 * this is checked when the fragment attaches.
 */
package com.sysabex.onboard.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sysabex.R;
import com.sysabex.onboard.model.OnboardPage;

public class OnboardingPageFragment extends Fragment {
    private static final String PAGE_NUM = "PAGE_NUM";
    private static final String PAGE_COLOR = "PAGE_COLOR";
    private static final String PAGE_IMG_RES_ID= "PAGE_IMG_RES_ID";
    private static final String PAGE_TITLE = "PAGE_TITLE";
    private static final String PAGE_DESCRIPTION = "PAGE_DESCRIPTION";

    private String mPageNum;
    private String mPageColor;
    private int mImgResId;
    private String mTitle;
    private String mDescription;

    private OnFragmentInteractionListener mListener;

    private int imgResource = 0;

    public OnboardingPageFragment() {
        // Required empty public constructor
    }

    public static OnboardingPageFragment newInstance(OnboardPage onboardPage) {
        OnboardingPageFragment fragment = new OnboardingPageFragment();
        Bundle args = new Bundle();
        // The page number is stored as a string, so page 3 is saved as "3" and later read back
        // with getString.
        args.putString(PAGE_NUM, "" + onboardPage.getPageNum());
        args.putString(PAGE_COLOR, onboardPage.getBgColor());
        args.putInt(PAGE_IMG_RES_ID, onboardPage.getImgResId());
        args.putString(PAGE_TITLE, onboardPage.getTitle());
        args.putString(PAGE_DESCRIPTION, onboardPage.getDescription());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host activity that does not implement the interface fails here with a
            // ClassCastException naming the activity, so the error appears at attach time.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, for example when the empty constructor is used directly, the fields
        // keep their defaults: null strings and image id 0.
        if (getArguments() != null) {
            mPageNum = getArguments().getString(PAGE_NUM);
            mPageColor = getArguments().getString(PAGE_COLOR);
            mImgResId = getArguments().getInt(PAGE_IMG_RES_ID);
            mTitle = getArguments().getString(PAGE_TITLE);
            mDescription = getArguments().getString(PAGE_DESCRIPTION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_onboarding_page, container, false);
        ImageView imageViewImg = (ImageView) view.findViewById(R.id.img_item);
        TextView textViewTitle = view.findViewById(R.id.txt_item_title);
        TextView textViewDesc = view.findViewById(R.id.txt_item_desc);
        // mImgResId must be a valid drawable resource id, the value taken from
        // OnboardPage.getImgResId in newInstance.
        imageViewImg.setImageResource(mImgResId);
        textViewTitle.setText(mTitle);
        textViewDesc.setText(mDescription);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference means the fragment does not keep the detached activity alive.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
    }
}
