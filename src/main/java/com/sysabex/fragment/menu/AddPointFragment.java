/*
 * Runs a form that creates a named map point with an icon type, a location and a radius, and saves
 * it through AddPointTask. A draft is kept in Config static fields (namePointAdd, pointAddPosition
 * or pointAddPositionHMS, pointAddRadius) so it survives the trip to the location-picker fragment.
 * handler() restores that draft when the view comes back, and addLoc() reloads it into latitude,
 * longitude and pointLoc. A successful save clears the draft and pops the back stack, and
 * onDestroy clears it as well. setViewRef builds the spinner data before handler() uses it.
 */
package com.sysabex.fragment.menu;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;

import com.huawei.hms.maps.model.LatLng;
import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.adapter.SpinnerAdapter;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.fragment.BaseOtherFragment;
import com.sysabex.task.AddPointTask;
import com.sysabex.task.AsyncResponse;
import com.sysabex.task.PointsTask;
import com.sysabex.util.Config;
import com.sysabex.util.ServiceUtil;

public class AddPointFragment extends BaseFragment {

    /**
     * Static handles to this instance, its coordinates and its location label, readable from other
     * classes. They are set in setViewRef and handler and reset in onDestroy.
     */
    public static AddPointFragment instance;
    public static String addressStr;
    public static String longitude;
    public static String latitude;
    public static String radius = null;

    private EditText pointName;
    private String[] strs;
    private Integer[] images;
    private TextView savePoint;
    private Spinner spinner;

    /**
     * The icon type sent with the point; it stays 0 unless a spinner entry other than the prompt
     * is picked.
     */
    private int type = 0;
    private String nameStr = "";
    private TextView cancelButton;
    private TextView chooseLoc;
    public static TextView pointLoc;
    public static boolean pointAdded;

    public AddPointFragment() {
        layoutId = R.layout.fragment_add_point;
    }

    public static AddPointFragment newInstance() {

        // Clears UpdatePointFragment's static radius, not this class's radius.
        UpdatePointFragment.radius = null;
        Bundle args = new Bundle();

        AddPointFragment fragment = new AddPointFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void handler() {

        setSpinnerText();
        setCancelButtonListener();
        setSaveListener();
        setNameListener();
        setChooseLocListener();
        setPointLocListener();

        // Restores a name typed before leaving for the location picker, so saving works without
        // retyping.
        if (Config.namePointAdd != null) {
            nameStr = Config.namePointAdd;
        }

        if (Config.pointAddPosition != null) {
            latitude = String.valueOf(Config.pointAddPosition.latitude);
            longitude = String.valueOf(Config.pointAddPosition.longitude);
        }

        // The first opening defaults to "500" and writes it back to Config, so later calls to
        // addLoc read the same value.
        if (Config.pointAddRadius == null) {
            radius = "500";
            Config.pointAddRadius = "500";
        } else {
            radius = Config.pointAddRadius;
        }

        if (Config.pointAddPosition != null) {
            // Each coordinate goes through Double.parseDouble before joining, so latitude "41.0"
            // and longitude "29.0" show as "41.0, 29.0". The same string is copied into
            // addressStr.
            String locStr = Double.parseDouble(latitude) + ", " + Double.parseDouble(longitude);
            pointLoc.setText(locStr);
            addressStr = String.valueOf(pointLoc.getText());
            chooseLoc.setText(getString(R.string.changeMobile));
            // The restored position is always read from the Google LatLng field; on HMS devices it
            // is copied into pointAddPositionHMS, otherwise the Google field is rebuilt from the
            // same numbers.
            if (!ServiceUtil.isHMS(getContext()))
                Config.pointAddPosition = new com.google.android.gms.maps.model.LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
            else
                Config.pointAddPositionHMS = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        } else {
            chooseLoc.setText(getString(R.string.choose_on_map));
            Config.pointAddPosition = null;
        }

        if (Config.namePointAdd != null) {
            pointName.setText(Config.namePointAdd);
        }

    }

    private void setPointLocListener() {

        // Tapping the location text behaves exactly like the choose-on-map button.
        pointLoc.setOnClickListener(view -> chooseLoc.callOnClick());
    }


    @SuppressLint("SetTextI18n")
    private void setSpinnerText() {
        ArrayAdapter<String> adapter = new SpinnerAdapter(getContext(), R.layout.spinner_cell, strs, images);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Entry 0 is the "choose icon" prompt, so spinner index i maps to type i-1; the
                // prompt keeps the current type (0 until an icon is chosen).
                if (i > 0) setType(i - 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void setCancelButtonListener() {

        // Cancel pops the back stack without clearing the Config draft; onDestroy clears it.
        cancelButton.setOnClickListener(view -> getFragmentManager().popBackStack());
    }

    private void setNameListener() {
        pointName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // The name is stored on each change, so the save and choose-location handlers see
                // the latest text.
                nameStr = String.valueOf(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setChooseLocListener() {

        chooseLoc.setOnClickListener(view -> {
            // An empty name is not saved, so an earlier draft name in Config is kept.
            if (!getNameStr().equals("")) {
                Config.namePointAdd = getNameStr();
            }
            BaseOtherFragment fragment;
            // Picks the map fragment that matches the device's map service, HMS or Google.
            if (ServiceUtil.isHMS(getContext())) {
                fragment = ChooseLocationHMSFragment.newInstance();
            } else {
                fragment = ChooseLocationFragment.newInstance();
            }

            MainActivity.Current.changeOtherFragment(
                    fragment,
                    "ChooseLocationAdd",
                    "ChooseLocationAddFragment",
                    null);
        });
    }

    private void setData() {
        // Sixteen entries: index 0 is the prompt with drawable cp_6, and indexes 1 to 15 have
        // blank labels and drawables cp_0 to cp_14. Picking index 3 shows cp_2 and sets type 2,
        // matching the i-1 rule in the spinner listener.
        images = new Integer[16];
        strs = new String[16];

        strs[0] = getString(R.string.choose_point_icon);
        images[0] = (getResources().getIdentifier("cp_" + 6, "drawable", getContext().getPackageName()));

        for (int i = 1; i < 16; i++) {
            strs[i] = "";
            images[i] = (getResources().getIdentifier("cp_" + (i - 1), "drawable", getContext().getPackageName()));
        }
    }

    private void setSaveListener() {
        savePoint.setOnClickListener(it -> {

            // A missing name or location ends the click silently, with no dialog and no message.
            if(getNameStr().equals("") || latitude == null || longitude == null)
            {
                return;
            }

            Config.progressDialogMessage(getContext(), "...");
            getRunner().executeAsync(new AddPointTask(getContext(),
                    getNameStr(),
                    latitude,
                    longitude,
                    radius,
                    String.valueOf(getType()),
                    new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {
                            Config.progressDialogMessage(null, null);

                            // On false only the dialog is closed and the form stays open with its
                            // draft. On true the draft in Config is cleared before leaving, so the
                            // next form starts empty.
                            if(!(boolean) output)
                            {
                                return;
                            }
                            else
                            {
                                Toast.makeText(getContext(), getString(R.string.point_added),
                                        Toast.LENGTH_SHORT).show();
                                Config.pointAddRadius = null;
                                Config.pointAddPosition = null;
                                Config.namePointAdd = null;
                                getFragmentManager().popBackStack();
                            }
                        }
                    }));
        });
    }

    /**
     * Starts PointsTask and ignores its result.
     */
    public void PointTask() {
        getRunner().executeAsync(new PointsTask(getContext(), new AsyncResponse() {
            @Override
            public void processFinish(Object output) {

            }
        }));
    }

    public void addLoc() {
        if (Config.pointAddRadius == null) {
            radius = "500";
            Config.pointAddRadius = "500";
        } else {
            radius = Config.pointAddRadius;
        }

        // Enters this branch when either position field is set, but reads the field for the
        // current map service: pointAddPositionHMS on HMS devices, pointAddPosition otherwise.
        if (Config.pointAddPositionHMS != null || Config.pointAddPosition != null) {
            latitude = ServiceUtil.isHMS(getContext()) ? String.valueOf(Config.pointAddPositionHMS.latitude) : String.valueOf(Config.pointAddPosition.latitude);
            longitude = ServiceUtil.isHMS(getContext()) ? String.valueOf(Config.pointAddPositionHMS.longitude) : String.valueOf(Config.pointAddPosition.longitude);
            String locStr = Double.parseDouble(latitude) + ", " + Double.parseDouble(longitude);
            pointLoc.setText(locStr);
            addressStr = String.valueOf(pointLoc.getText());
            chooseLoc.setText(getString(R.string.changeMobile));
            if (ServiceUtil.isHMS(getContext()))
                Config.pointAddPositionHMS = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
            else
                Config.pointAddPosition = new com.google.android.gms.maps.model.LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        } else {
            chooseLoc.setText(getString(R.string.choose_on_map));
            Config.pointAddPosition = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared draft and any open progress dialog so the next form does not restore
        // this one's name, radius or position.
        Config.pointAddPosition = null;
        Config.pointAddRadius = null;
        Config.namePointAdd = null;
        Config.progressDialogMessage(null, null);

        longitude = null;
        latitude = null;
        addressStr = null;
        pointLoc = null;
        radius = null;

        spinner = null;
        cancelButton = null;
        chooseLoc = null;
        pointName = null;
        images = null;
        strs = null;
        savePoint = null;
        nameStr = null;
    }


    @Override
    public void setViewRef(View v) {
        instance = this;
        chooseLoc = v.findViewById(R.id.selectOnMapUpdate2);
        cancelButton = v.findViewById(R.id.cancelAddPoint);
        spinner = v.findViewById(R.id.spinnerPoint);
        pointLoc = v.findViewById(R.id.pointLoc);
        pointName = v.findViewById(R.id.point_name);
        savePoint = v.findViewById(R.id.savePoint);
        setData();
        // Back press is routed through the cancel button, so it pops the back stack the same way.
        // Because the callback is registered with this fragment as lifecycle owner, it is dropped
        // when the fragment is destroyed.
        OnBackPressedCallback backPressedCallBack = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                cancelButton.callOnClick();
            }
        };

        requireActivity().getOnBackPressedDispatcher().addCallback(this, backPressedCallBack);
    }

    public String getNameStr() {
        return nameStr;
    }

    public void setNameStr(String nameStr) {
        this.nameStr = nameStr;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
