/*
 * Bottom-sheet dialog for turning a leave-location alarm for Config.activeMobile on or off and
 * picking its distance. initView inflates the layout once, looks up the controls, then fetches the
 * current alarm asynchronously. Only when that result arrives are the switch, seek bar and buttons
 * filled in and wired. Save then either sets the alarm at Config.myPosition or removes it, and a
 * loading dialog stays up until the task replies.
 */
package com.sysabex.fragment.map;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sysabex.R;
import com.sysabex.db.FetchAlarm;
import com.sysabex.dialog.LoadingDialog;
import com.sysabex.task.AsyncResponse;
import com.sysabex.task.FetchAlarmTask;
import com.sysabex.task.RemoveAlarmTask;
import com.sysabex.task.SetAlarmTask;
import com.sysabex.task.TaskRunner;
import com.sysabex.util.Config;

public class ValeView extends BottomSheetDialog {

    private View dialogView;

    private Switch valeSwitch;

    private TextView saveButton;

    private TextView cancelVale;

    private SeekBar seekBar;

    private TextView distance;

    /**
     * Distance passed to SetAlarmTask as bare digits, such as "500", while the label adds an m
     * suffix.
     */
    private String distanceTxt;

    /**
     * Starts from the fetched alarm and then follows the switch; save reads it to choose between
     * setting and removing.
     */
    private boolean status;

    private FetchAlarm fetchAlarm;

    private BottomSheetBehavior mBehavior;

    public ValeView(Context context) {
        super(context);
    }

    public ValeView(Context context, int themeResId) {
        super(context, themeResId);
    }

    public ValeView(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private void setCancelVale() {
        cancelVale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Seeds the label and distanceTxt from the fetched alarm when status is on, and with 500
     * otherwise. Dragging then overwrites both: progress 750 gives distanceTxt "750" and the label
     * "750m".
     */
    private void setSeekBar() {

        if(status && fetchAlarm != null){
            distance.setText(String.valueOf(fetchAlarm.getAlarm().getDistance()));
            distanceTxt = String.valueOf(fetchAlarm.getAlarm().getDistance());
        }else{
            distance.setText("500m");
            distanceTxt = String.valueOf(500);
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                distanceTxt = String.valueOf(progress);
                distance.setText(progress + "m");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    private void setSendButton(){

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // While Config.myPosition is null, both setting and removing are skipped and the
                // sheet stays open.
                if(Config.myPosition == null)
                    return;

                LoadingDialog loadingDialog = new LoadingDialog(getContext());
                loadingDialog.init(true);
                loadingDialog.show();

                if(status) {

                    // Coordinates are passed longitude first, then latitude. The sheet closes only
                    // after the task reports back, whatever its output.
                    new TaskRunner().executeAsync(new SetAlarmTask(getContext(), distanceTxt, String.valueOf(Config.myPosition.longitude), String.valueOf(Config.myPosition.latitude), "LEAVELOCATION_ALARM", String.valueOf(Config.activeMobile.getMobile()), new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {
                            loadingDialog.dismiss();
                            dismiss();
                        }
                    }));
                }else{

                    // With the switch off, the alarm is removed by type and mobile only; no
                    // distance or position is sent.
                    new TaskRunner().executeAsync(new RemoveAlarmTask(getContext(), "LEAVELOCATION_ALARM", String.valueOf(Config.activeMobile.getMobile()), new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {
                            loadingDialog.dismiss();
                            dismiss();
                        }
                    }));
                }
            }
        });
    }

    /**
     * Status becomes true only for active_flag 1. If no alarm was fetched, status keeps its
     * previous value, which is false on a new dialog.
     */
    private void setStatus(){
        if(fetchAlarm != null && fetchAlarm.getAlarm() != null)
            status = fetchAlarm.getAlarm().getActive_flag() == 1;
    }

    private void setValeSwitch() {

        // The state is set before the listener is attached, so this initial change never reaches
        // onCheckedChanged.
        if (status)
            valeSwitch.setChecked(true);
        else
            valeSwitch.setChecked(false);

        valeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                status = b;
            }
        });
    }

    /**
     * Calling this again reuses the inflated view, but it starts another fetch and rewires the
     * listeners.
     */
    public void initView(){
        if(dialogView == null){
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialogView = inflater.inflate(R.layout.fragment_vale, null);
        }

        valeSwitch = dialogView.findViewById(R.id.vale_switch);
        distance = dialogView.findViewById(R.id.distance_tw);
        saveButton = dialogView.findViewById(R.id.send_button);
        seekBar = dialogView.findViewById(R.id.distance_seekbar);
        cancelVale = dialogView.findViewById(R.id.cancel_vale);


        // Config.activeMobile is dereferenced here before the task starts, so it must be non-null.
        new TaskRunner().executeAsync(new FetchAlarmTask(getContext(), "0", "1", String.valueOf(Config.activeMobile.getMobile()), "LEAVELOCATION_ALARM", new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                // The sheet stays open: its controls are wired from the result below.
                if(output != null){
                    fetchAlarm = (FetchAlarm) output;
                }
                // setStatus must run first, because the switch, the seek bar label and the save
                // branch all read status.
                setStatus();
                setValeSwitch();
                setSeekBar();
                setSendButton();
                setCancelVale();
            }
        }));

        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;

                FrameLayout bottomSheet = d.findViewById(com.sysabex.R.id.design_bottom_sheet);

                // If no sheet frame is found, mBehavior stays unset and the background is left
                // unchanged.
                if (bottomSheet == null) return;

                mBehavior = BottomSheetBehavior.from(bottomSheet);
                bottomSheet.setBackgroundColor(Color.TRANSPARENT);
            }
        });

    }
}
