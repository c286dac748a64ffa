/*
 * Shows and edits the leave-location alarm of the active mobile. The switch turns the alarm on or
 * off, the seek bar sets its distance in meters, and the save button sends either a set or a
 * remove request. On opening, the setup runs at once with defaults and the current alarm is
 * fetched. When the fetch returns, status is derived from the alarm's active flag and the seek
 * bar, switch and buttons are rebuilt. The fields status and distanceTxt are the state shared by
 * all listeners. The bottom navigation bar is hidden while the screen is open and is shown again
 * in onDestroy.
 */
package com.sysabex.fragment.map;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.db.FetchAlarm;
import com.sysabex.db.RemoveAlarm;
import com.sysabex.db.SetAlarm;
import com.sysabex.fragment.BaseOtherFragment;
import com.sysabex.fragment.view.AlertView;
import com.sysabex.task.AsyncResponse;
import com.sysabex.task.FetchAlarmTask;
import com.sysabex.task.RemoveAlarmTask;
import com.sysabex.task.SetAlarmTask;
import com.sysabex.util.Config;
import com.sysabex.util.ServiceUtil;

public class ValeFragment extends BaseOtherFragment {

    private TextView cancelVale;
    private TextView mobileAlias, distance, saveButton;
    private Switch valeSwitch;
    private SeekBar seekBar;

    private CoordinatorLayout cLayout;

    private FetchAlarm fetchAlarm;

    /**
     * Distance in meters as text: it is sent as given to SetAlarmTask and parsed back into the
     * seek bar, starting at 500.
     */
    private String distanceTxt = "500";
    /**
     * Whether the alarm should be active. It is set from the fetched flag or by the switch, and on
     * save it decides between the set and the remove request.
     */
    private boolean status = false;

    public static ValeFragment newInstance() {
        Bundle args = new Bundle();
        ValeFragment fragment = new ValeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public ValeFragment(){
        layoutId = R.layout.fragment_vale;
    }

    @Override
    public void setViewRef(View view) {
        MainActivity.Current.bottomNavigationView.setVisibility(View.GONE);
        cLayout = view.findViewById(R.id.c_layout);
        valeSwitch = view.findViewById(R.id.vale_switch);
        mobileAlias = view.findViewById(R.id.mobile_alias);
        distance = view.findViewById(R.id.distance_tw);
        saveButton = view.findViewById(R.id.send_button);
        seekBar = view.findViewById(R.id.distance_seekbar);
        cancelVale = view.findViewById(R.id.cancel_vale);
    }

    @Override
    public void handler() {
        // While the shared progress dialog is showing, setup is skipped entirely, so none of the
        // listeners below get attached.
        Dialog progressDialogMessages = Config.progressDialogMessages;
        if (progressDialogMessages != null) {
            if(progressDialogMessages.isShowing()){
                return;
            }
        }

        // An empty listener makes the root clickable, so taps on it end here.
        cLayout.setOnClickListener(v -> {
        });

        mobileAlias.setText(Config.activeMobile.getAlias());

        Config.progressDialogMessage(getContext(), "...");
        // The request asks for the LEAVELOCATION_ALARM of the active mobile, whose id is cast to
        // int for this call only.
        getRunner().executeAsync(new FetchAlarmTask(
                getContext(), String.valueOf(0), String.valueOf(1),
                String.valueOf((int) Config.activeMobile.getMobile()), "LEAVELOCATION_ALARM", new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                // The progress dialog is closed before the result is read, including when output
                // is null.
                Config.progressDialogMessage(null, null);
                // A null output leaves fetchAlarm null; setStatus then keeps the current status,
                // and setSeekBar falls back to 500 only if status is already true.
                fetchAlarm = (FetchAlarm) output;

                // setStatus must run first, since each of the following setup calls reads status.
                setStatus();
                setSeekBar();
                setValeSwitch();
                setSendButton();
                setCancelVale();
            }
        }));

        // Runs the setup at once with status false. setSeekBar stores "500", and setValeSwitch
        // then sets the bar to 0 and shows a gray, disabled "0m" until the fetch callback repeats
        // the setup with real values.
        setSeekBar();
        setValeSwitch();
        setSendButton();
        setCancelVale();
        // Back press pops one back stack entry; passing this fragment to addCallback ties the
        // callback to the fragment's lifecycle.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if(getParentFragmentManager() != null){
                    getParentFragmentManager().popBackStack();
                }
            }
        };

        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        seekBar = null;
        distance = null;
        saveButton = null;
        valeSwitch = null;
        distanceTxt = null;
        cancelVale = null;
        fetchAlarm = null;

        // Shows the bottom bar again, which was hidden in setViewRef.
        MainActivity.Current.bottomNavigationView.setVisibility(View.VISIBLE);
    }

    private void setCancelVale() {
        cancelVale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The save callbacks also close the screen this way, through callOnClick, after
                // any result other than the mobile_adding_error message.
                if(getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }
        });
    }

    private void setSeekBar() {
        if(status){
            // Status stays true when the fetched alarm is cleared or comes back empty, as after a
            // failed send; the 500 fallback is used then.
            final Number distance = fetchAlarm != null && fetchAlarm.getAlarm() != null ? fetchAlarm.getAlarm().getDistance() : 500;
            this.distance.setText(distance.intValue() + "m");
            this.distanceTxt = String.valueOf(distance.intValue());
            // The seek bar position is set here only when status is true; otherwise
            // setSeekBarStatus sets it.
            this.seekBar.setProgress(distance.intValue());
        }else{
            this.distance.setText("500m");
            this.distanceTxt = String.valueOf(500);
        }

        // Each call attaches a new listener, replacing the earlier one.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
                // Progress 0 is ignored, so when setSeekBarStatus(false) moves the bar to 0 it
                // does not overwrite distanceTxt, and the earlier distance comes back when the
                // switch is turned on again.
                if(progress > 0) {
                    distanceTxt = String.valueOf(progress);
                    distance.setText(progress + "m");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * The bar is enabled only while status is true. Off shows it at 0 with gray "0m"; on restores
     * distanceTxt in blue, so "750" gives progress 750 and the text "750m".
     */
    private void setSeekBarStatus(){

        seekBar.setEnabled(status);

        if(!status) {
            seekBar.setProgress(0);
            distance.setText("0m");
            distance.setTextColor(getResources().getColor(R.color.dark_gray));
            seekBar.getThumb().setTint(getResources().getColor(R.color.dark_gray));
        } else {
            // parseInt relies on distanceTxt holding an integer string, which both setSeekBar and
            // the progress listener write.
            seekBar.setProgress(Integer.parseInt(distanceTxt));
            distance.setText(distanceTxt + "m");
            distance.setTextColor(getResources().getColor(R.color.blue));
            seekBar.getThumb().setTint(getResources().getColor(R.color.blue));
        }
    }

    private void setSendButton() {
        saveButton.setOnClickListener(view -> {
            // ServiceUtil.isHMS picks which stored position counts. Without a position from that
            // source, an alert is shown and no request is sent.
            final Boolean isHUAWEIRender = ServiceUtil.isHMS(getContext());
            if((isHUAWEIRender && Config.myHMSPosition == null)
                    || (!isHUAWEIRender && Config.myPosition == null)){
                AlertView alertView = new AlertView(getContext(), R.style.AlertOnBaseBottomSheetDialog);
                alertView.initView(null,
                        getContext().getResources().getString(R.string.no_provider));
                alertView.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                alertView.show();
                return;
            }

            Config.progressDialogMessage(getContext(), "....");
            // status decides the request: true sends the distance with the current position, false
            // removes the alarm.
            if (status) {
                String lat = String.valueOf(isHUAWEIRender ? Config.myHMSPosition.latitude : Config.myPosition.latitude);
                String lng = String.valueOf(isHUAWEIRender ? Config.myHMSPosition.longitude : Config.myPosition.longitude);

                // SetAlarmTask takes longitude before latitude in its arguments.
                getRunner().executeAsync(new SetAlarmTask(getContext(), distanceTxt, lng, lat,
                        "LEAVELOCATION_ALARM", String.valueOf(Config.activeMobile.getMobile()), new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        Config.progressDialogMessage(null, null);
                        // Every result message is shown as a toast. Only the mobile_adding_error
                        // message keeps the screen open and rebuilds the controls from fetchAlarm;
                        // any other message, or a null output, closes the screen.
                        if (output != null) {
                            try {
                                SetAlarm setAlarm = (SetAlarm) output;
                                String errorDesc = setAlarm.getErrorDesc();
                                Toast.makeText(getContext(), errorDesc, Toast.LENGTH_SHORT).show();
                                if(Config.isNotNull(errorDesc) && errorDesc.equals(getString(R.string.mobile_adding_error))){
                                    setStatus();
                                    setSeekBar();
                                    setValeSwitch();
                                }else{
                                    cancelVale.callOnClick();
                                }
                            } catch (Exception e) {
                            }
                        } else {
                            cancelVale.callOnClick();
                        }
                    }
                }));
            } else {
                // Removal sends only the alarm type and the mobile id, with no distance or
                // position.
                getRunner().executeAsync(new RemoveAlarmTask(getContext(), "LEAVELOCATION_ALARM", String.valueOf(Config.activeMobile.getMobile()), new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        Config.progressDialogMessage(null, null);
                        if (output != null) {
                            try {
                                RemoveAlarm removeAlarm = (RemoveAlarm) output;
                                final String errorDesc = removeAlarm.getErrorDesc();
                                Toast.makeText(getContext(), errorDesc, Toast.LENGTH_SHORT).show();
                                if (Config.isNotNull(errorDesc) && errorDesc.equals(getString(R.string.mobile_adding_error))) {
                                    setStatus();
                                    setSeekBar();
                                    setValeSwitch();
                                } else {
                                    cancelVale.callOnClick();
                                }
                            } catch (Exception ignored) {

                            }
                        } else {
                            cancelVale.callOnClick();
                        }
                    }
                }));
            }
        });
    }

    /**
     * status becomes true only when the active flag equals 1, so a flag of 0 makes it false. With
     * no fetched alarm, status keeps its previous value.
     */
    private void setStatus(){
        if(fetchAlarm != null) {
            if(fetchAlarm.getAlarm() != null) {
                this.status = fetchAlarm.getAlarm().getActive_flag() == 1.0F;
            }
        }

    }

    /**
     * setChecked runs before this call's listener is attached. On later calls the previous
     * listener may fire, writing the same value back to status.
     */
    private void setValeSwitch(){
        if(status){
            valeSwitch.setChecked(true);
        } else {
            valeSwitch.setChecked(false);
        }

        valeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                status = isChecked;
                setSeekBarStatus();
            }
        });

        // Called directly because setChecked fires no listener when the state doesn't change, for
        // example when the switch is already off and status is false.
        setSeekBarStatus();
    }
}
