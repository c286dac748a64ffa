package com.sysabex.fragment.menu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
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

import com.sysabex.R;
import com.sysabex.anaytics.event.Analytics;
import com.sysabex.anaytics.event.Name;
import com.sysabex.db.SupportSendInfo;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.task.AsyncResponse;
import com.sysabex.task.SupportSendInfoTask;
import com.sysabex.util.Config;

import java.util.Arrays;

/**
 * Support form screen. The three field strings mirror the EditTexts and are what the send check
 * reads, so they must stay in step through the text watchers.
 */
public class SupportFragment extends BaseFragment {
    private TextView cancel;
    private EditText message, phone, email;
    private String stringMessage = "", stringPhone = "", stringEmail = "";
    private TextView send, phoneNumber;
    private String[] support;
    private Spinner spinner;
    /**
     * Request category code sent to the server: "1" support, "2" suggestion, "3" complaint, "0"
     * when the selection matches none of these.
     */
    private String type = "0";

    public SupportFragment() {
        layoutId = R.layout.fragment_support;
    }

    /**
     * @return a new SupportFragment with an empty argument bundle
     */
    public static SupportFragment newInstance() {
        Bundle args = new Bundle();
        SupportFragment fragment = new SupportFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets the listener for the cancel button.
     */
    private void setCancelButtonListener() {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getFragmentManager().popBackStack() is the same call the point update screen uses for
                // cancel.
                getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Sets up the EditText for entering the user's email address.
     * If the user has an email address and it is not empty, it is set as the default text in the EditText
     * and the EditText is made non-editable.
     * If the user does not have an email address or it is empty, the EditText is made editable.
     * The EditText's text change listener keeps stringEmail up to date and restores the default border
     * once the field is not blank.
     */
    private void setEditTextEmail() {
        // A known email is filled in and locked. With no user or a blank email the field stays
        // editable, and stringEmail keeps its initial "".
        if (Config.user != null && Config.getUser().getEmail() != null && !Config.getUser().getEmail().equals("")) {
            stringEmail = Config.getUser().getEmail();
            email.setText(stringEmail);
            email.setEnabled(false);
        } else
            email.setEnabled(true);
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @SuppressLint("UseCompatLoadingForDrawables")
            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit overwrites stringEmail, so clearing the field makes it "" again and
                // the send check flags it.
                stringEmail = String.valueOf(editable);

                // Only the normal border is restored here. The red border is set by the send
                // listener, so a field that turns blank again keeps whatever border it had.
                if (!stringEmail.trim().equals(""))
                    email.setBackground(getContext().getResources().getDrawable(R.drawable.border));

            }
        });
    }


    /**
     * Sets up the EditText for entering the user's message.
     * The EditText's text change listener keeps stringMessage up to date and restores the default border
     * once the field is not blank.
     */
    private void setEditTextMessage() {
        message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @SuppressLint("UseCompatLoadingForDrawables")
            @Override
            public void afterTextChanged(Editable editable) {
                stringMessage = String.valueOf(editable);
                if (!stringMessage.trim().equals(""))
                    message.setBackground(getContext().getResources().getDrawable(R.drawable.border));

            }
        });
    }

    /**
     * This function sets up the behavior for the 'phone' EditText field.
     * If the user has a non-empty msisdn (phone number) in their user object,
     * the EditText field is set to the user's msisdn and is disabled for editing.
     * If the user does not have a non-empty msisdn, the EditText field is enabled for editing.
     * The function also adds a TextWatcher to the EditText field to listen for text changes,
     * and restores the default border once the field is not blank.
     * The string version of the phone number is stored in the stringPhone variable.
     */
    private void setEditTextPhone() {
        // Same rule as email: a non-empty msisdn is shown and locked, otherwise the user types the
        // number.
        if (Config.user != null && Config.getUser().getMsisdn() != null && !Config.getUser().getMsisdn().equals("")) {
            stringPhone = Config.getUser().getMsisdn();
            phone.setText(stringPhone);
            phone.setEnabled(false);
        } else
            phone.setEnabled(true);
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @SuppressLint("UseCompatLoadingForDrawables")
            @Override
            public void afterTextChanged(Editable editable) {
                stringPhone=String.valueOf(editable);
                if (!stringPhone.trim().equals(""))
                    phone.setBackground(getContext().getResources().getDrawable(R.drawable.border));
            }
        });
    }

    /**
     * Initializes the EditText fields for the message, phone, and email.
     */
    private void setEditTexts() {
        setEditTextMessage();
        setEditTextPhone();
        setEditTextEmail();
    }

    /**
     * Sets the listener for the phone call button.
     * When the button is clicked, the phone call event is logged and the phone's dialer is opened
     * with the phone number set.
     */
    private void setPhoneCallListener() {
        phoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics analytics = new Analytics(getContext());
                analytics.setEvent(Name.support_call_button_clicked);
                analytics.logEvent();
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.fromParts("tel", String.valueOf(phoneNumber.getText()), null));
                startActivity(intent);
            }
        });
    }

    /**
     * Sets the send button listener, which sends the user's support ticket.
     * It sends the information if the message, phone and email fields are all non-empty,
     * otherwise it marks the empty fields with a red border.
     */
    private void setSendListener() {
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics analytics = new Analytics(getContext());
                analytics.setEvent(Name.support_send_ticket);
                analytics.logEvent();
                // The check compares against "" without trimming, so a field holding only spaces
                // passes here even though the watchers treat it as blank.
                if (!stringMessage.equals("") && !stringPhone.equals("") && !stringEmail.equals("")) {
                    Config.progressDialogMessage(getContext(), "...");
                    // The code is reset on each send so a value from an earlier tap cannot carry
                    // over.
                    type = "0";
                    // Matching is by displayed string. setViewRef offers only suggestion and
                    // complaint, so "1" is reached only if Config.selectedSupport holds the
                    // support label from elsewhere.
                    if (Config.selectedSupport.equals(getString(R.string.spn_support)))
                        type = "1";
                    else if (Config.selectedSupport.equals(getString(R.string.spn_suggestion)))
                        type = "2";
                    else if (Config.selectedSupport.equals(getString(R.string.spn_complaint)))
                        type = "3";
                    // User details are appended to the sent text only; the typed message stays as is.
                    String sentMessage = stringMessage + " - " + Config.getUser().getUsername() + " - " + Config.getUser().getUname() + " " + Config.getUser().getUsurname() + " - " + Config.getUser().getCompany();
                    getRunner().executeAsync(new SupportSendInfoTask(getContext(), type, stringEmail, stringPhone, sentMessage, new AsyncResponse() {
                        @Override
                        public void processFinish(Object processedObj) {
                            Config.progressDialogMessage(null, null);
                            // The success text follows the same type codes, with
                            // send_request_message as the fallback for "0".
                            String message = getResources().getString(type.equals("1") ? R.string.send_support_message : type.equals("2") ? R.string.send_suggestion_message : type.equals("3") ? R.string.send_complaint_message : R.string.send_request_message);
                            // A server errorDesc without "Success" is shown as is. A null result
                            // or null errorDesc falls through to the success text.
                            if (processedObj != null && ((SupportSendInfo) processedObj).getErrorDesc() != null && !((SupportSendInfo) processedObj).getErrorDesc().contains("Success"))
                                Toast.makeText(getContext(), ((SupportSendInfo) processedObj).getErrorDesc(), Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                            // The screen closes after any response, whether it succeeded or
                            // failed.
                            onBackPressed();
                        }
                    }));
                } else {
                    if (stringMessage.equals(""))
                        message.setBackground(getContext().getResources().getDrawable(R.drawable.border_red));
                    if (stringPhone.equals(""))
                        phone.setBackground(getContext().getResources().getDrawable(R.drawable.border_red));
                    if (stringEmail.equals(""))
                        email.setBackground(getContext().getResources().getDrawable(R.drawable.border_red));
                }
            }
        });
    }

    /**
     * Sets up the spinner for selecting the support type.
     * Also sets an item select listener to update the selected support type.
     *
     * @param support is an array containing the selectable support types.
     */
    private void setSpinner(String[] support) {
        // The list is kept in Config so the selection listener can map a position back to a label.
        Config.supportList = Arrays.asList(support);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, support);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // This fires for the initial selection too, so Config.selectedSupport holds the
                // first entry before any user choice.
                Config.selectedSupport = Config.supportList.get(pos);
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void handler() {
        setCancelButtonListener();
        setEditTexts();
        // setViewRef must run first, since it builds the support array and finds the views used
        // here.
        setSpinner(support);
        setSendListener();
        setPhoneCallListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancel = null;
        phone = null;
        email = null;
        message = null;
        // The strings are nulled as well, so the send listener would fail if it ran after destroy.
        stringMessage = null;
        send = null;
        support = null;
        spinner = null;
        stringPhone = null;
        stringEmail = null;
        phoneNumber = null;
    }

    /**
     * Initializes references to various UI elements in the fragment's layout.
     *
     * @param view The root view of the fragment's layout.
     */
    @Override
    public void setViewRef(View view) {
        cancel = view.findViewById(R.id.cancel);
        message = view.findViewById(R.id.messageText);
        phone = view.findViewById(R.id.phoneText);
        email = view.findViewById(R.id.emailText);
        spinner = view.findViewById(R.id.spinner_support);
        // Only two categories are offered, so a send normally yields type "2" or "3".
        support = new String[]{getString(R.string.spn_suggestion), getString(R.string.spn_complaint)};
        send = view.findViewById(R.id.send_button);
        phoneNumber = view.findViewById(R.id.phoneCall);
    }
}
