package com.sysabex.fragment.menu;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.hms.maps.model.LatLng;
import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.adapter.SpinnerAdapter;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.task.AsyncResponse;
import com.sysabex.task.UpdatePointTask;
import com.sysabex.util.Config;
import com.sysabex.util.ServiceUtil;

/**
 * Edit screen for Config.selectedPoint. Location and radius are kept in statics and in Config so
 * they survive a round trip to the map picker, which reads them back through instance/updateLoc.
 */
public class UpdatePointFragment extends BaseFragment {
    private TextView cancel, save, pointName, selectOnMap, radiusText;
    private Spinner spinner;
    private String[] strs;
    private Integer[] images;
    public static String longitude, latitude, addressStr, radius;
    public static TextView pointLocation;
    private String nameStr = "";
    /**
     * Set after every progress change from the user's geo right. When that right is false, any
     * later move is undone by snapping back to radius.
     */
    private Boolean changeSeekBarVal = true;
    /** The chosen icon type; the cached point keeps its own until the list reloads. */
    private int typ;
    public static boolean pointUpdated = false;
    public static UpdatePointFragment instance;
    public static SeekBar seekBar;

    public UpdatePointFragment() {
        layoutId = R.layout.fragment_update_point;
    }

    public static UpdatePointFragment newInstance() {
        Bundle args = new Bundle();
        UpdatePointFragment fragment = new UpdatePointFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets up the listener for the button that allows the user to change the location.
     *
     * When the button is clicked, the current location and radius are stored in Config and the appropriate Fragment
     * (ChooseLocationHMSFragment if the device uses Huawei Mobile Services, ChooseLocationFragment otherwise)
     * is opened to allow the user to choose a new location.
     */
    private void setChangeLocListener() {
        selectOnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Coordinates are parsed from the stored strings, so latitude and longitude must
                // be set before this tap.
                if (ServiceUtil.isHMS(getContext()))
                    Config.pointUpdatePositionHMS=new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                else
                    Config.pointUpdatePosition = new com.google.android.gms.maps.model.LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));

                // The radius is kept so it can be restored when this screen shows again.
                Config.pointUpdateRadius = radius;
                MainActivity.Current.changeOtherFragment(ServiceUtil.isHMS(getContext()) ? ChooseLocationHMSFragment.newInstance() : ChooseLocationFragment.newInstance(), "ChooseLocationUpdate", "ChooseLocationUpdateFragment", null);
            }
        });
    }

    /**
     * Initializes the icons and icon names for the point type drop-down menu.
     * The first string in strs array is "choose point icon" and it has a corresponding icon of cp_6.
     * The subsequent strings and icons correspond to the Config.selectedPoint.getTyp() values.
     */
    private void setData() {

        // Sixteen slots: slot 0 is the "choose" entry with icon cp_6, and slot i holds cp_(i-1).
        // Type t therefore sits at position t+1, for example type 0 maps to slot 1 and cp_0.
        images = new Integer[16];
        strs = new String[16];
        strs[0] = getString(R.string.choose_point_icon);
        images[0] = getResources().getIdentifier("cp_6", "drawable", getContext().getPackageName());
        for (int i = 1; i < 16; i++) {
            // Entries after the first have no label and show only their icon.
            strs[i] = "";
            images[i] = getResources().getIdentifier("cp_" + (i - 1), "drawable", getContext().getPackageName());
        }
    }

    /**
     * Sets up a listener for when the point location is clicked.
     * It triggers a click on the "Select on Map" button to update the location.
     */
    private void setPointLocListener() {
        pointLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectOnMap.callOnClick();
            }
        });
    }

    /**
     * Sets up a listener for the save button in the update point fragment.
     * When the button is clicked, a check is made to ensure that the point's name, latitude,
     * and longitude have been set. If they have, a progress dialog is displayed and a call
     * is made to the UpdatePointTask to update the point. Upon receiving a response,
     * the progress dialog is dismissed, and a success message is displayed if the update
     * was successful.
     */
    private void setSaveButton() {
        save.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {
                // Config.isNotNull decides whether the name is usable. Without a name or
                // coordinates the tap does nothing.
                nameStr = pointName.getText() != null ? pointName.getText().toString() : null;
                if (Config.isNotNull(nameStr) &&
                        latitude != null && longitude != null) {
                    Config.progressDialogMessage(getContext(), "...");
                    // The id is cast to int before it is sent, so any fraction is dropped.
                    getRunner().executeAsync(new UpdatePointTask(getContext(), nameStr, latitude, longitude, String.valueOf((int) Config.selectedPoint.getId()), radius, String.valueOf(typ), new AsyncResponse() {
                        @Override
                        public void processFinish(Object processedObj) {
                            Config.progressDialogMessage(null, null);
                            // A null result would throw on unboxing.
                            if (!(Boolean) processedObj)
                                return;
                            Toast.makeText(getContext(), getString(R.string.point_updated), Toast.LENGTH_SHORT).show();
                            // After a successful save the cancel button reads "back". It still
                            // runs the same cancel listener.
                            cancel.setText(getResources().getString(R.string.back));
                        }
                    }));
                }
            }
        });
    }

    /**
     * Initializes the seek bar and its associated radius text.
     * When the seek bar is changed, the new value is stored in the Config class
     * and displayed in the associated radius text.
     */
    private void setSeekBar() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                if (changeSeekBarVal) {
                    // Config.pointUpdateRadius and radius are both updated so that updateLoc and a
                    // return from the map keep the new value.
                    Config.pointUpdateRadius = radius = String.valueOf(progress);
                    radiusText.setText(String.valueOf(progress) + "m");
                } else
                    seekBar.setProgress((int) Double.parseDouble(radius));
                // This is read after the first change, so the initial setProgress below always
                // goes through the first branch.
                changeSeekBarVal = Config.getUser().getRightGeoBool();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Decimal tolerances are truncated, for example "150.7" becomes progress 150.
        seekBar.setProgress((int) Double.parseDouble(radius));
        radiusText.setText(radius + "m");
    }

    /**
     * Creates the spinner for choosing the point type, sets the adapter for the spinner,
     * and adds a listener to update the selected point type when the user makes a new choice.
     */
    private void setSpinner() {
        ArrayAdapter<String> adapter;
        adapter = new SpinnerAdapter(getContext(), R.layout.spinner_cell, strs, images);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Shifted by one to account for the "choose" entry in slot 0.
        typ = (int) Config.selectedPoint.getTyp();
        spinner.setSelection(typ + 1);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // Slot 0, the prompt, keeps the current type.
                if (pos > 0) typ = pos - 1;
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void handler() {
        setCancelListener();
        pointName.setText(Config.selectedPoint.getName());
        setSpinner();
        setChangeLocListener();
        // When the map picker has not returned a position, the saved point's own coordinates are
        // used.
        if(Config.pointUpdatePosition == null && Config.pointUpdatePositionHMS == null){
            latitude = String.valueOf(Config.selectedPoint.getLatitude());
            longitude = String.valueOf(Config.selectedPoint.getLongitude());
        }
        else{
            // A position is taken only from the store that matches the current platform. If that
            // store is null, latitude and longitude keep their previous values.
            if(ServiceUtil.isHMS(getContext()) && Config.pointUpdatePositionHMS != null){
                latitude = String.valueOf(Config.pointUpdatePositionHMS.latitude);
                longitude = String.valueOf(Config.pointUpdatePositionHMS.longitude);
            } else if(!ServiceUtil.isHMS(getContext()) && Config.pointUpdatePosition != null){
                latitude = String.valueOf(Config.pointUpdatePosition.latitude);
                longitude = String.valueOf(Config.pointUpdatePosition.longitude);
            }
        }
        if (Config.pointUpdateRadius == null)
            radius = String.valueOf((int) Config.selectedPoint.getTolerance());
        else
            radius = Config.pointUpdateRadius;
        // Both values pass through Double.parseDouble, so an unset or non-numeric coordinate
        // throws here.
        pointLocation.setText(Double.parseDouble(latitude) + ", " + Double.parseDouble(longitude));
        addressStr = String.valueOf(pointLocation.getText());
        setSeekBar();
        setSaveButton();
        setPointLocListener();
        // Without the geo right the screen is view-only: save and map are hidden, and the spinner
        // and name are disabled.
        save.setVisibility(Config.getUser().getRightGeoBool() ? View.VISIBLE : View.GONE);
        selectOnMap.setVisibility(Config.getUser().getRightGeoBool() ? View.VISIBLE : View.GONE);
        spinner.setEnabled(Config.getUser().getRightGeoBool());
        pointName.setEnabled(Config.getUser().getRightGeoBool());
    }

    /**
     * Resets the shared state and clears the view references when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared picker state is cleared so the next edit starts from the saved point.
        Config.pointUpdateRadius = null;
        Config.pointUpdatePosition = null;
        Config.pointUpdatePositionHMS = null;
        Config.myLocation = false;
        Config.progressDialogMessage(null, null);
        longitude = null;
        latitude = null;
        addressStr = null;
        pointUpdated = false;
        radius = null;
        pointLocation = null;
        cancel = null;
        save = null;
        spinner = null;
        pointName = null;
        seekBar = null;
        images = null;
        strs = null;
        selectOnMap = null;
        nameStr = null;
        radiusText = null;
        instance = null;
    }

    public void setCancelListener() {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Config.pointUpdateRadius = null;
                Config.pointUpdatePosition = null;
                Config.pointUpdatePositionHMS = null;
                Config.myLocation = false;
                getFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void setViewRef(View view) {
        // The static reference lets other screens call updateLoc on this fragment. It is cleared
        // in onDestroy.
        instance = this;
        cancel = view.findViewById(R.id.cancelUpdatePoint);
        save = view.findViewById(R.id.sendUpdatePoint);
        pointName = view.findViewById(R.id.pointNameTextUpdatePoint);
        spinner = view.findViewById(R.id.spinnerPoint);
        seekBar = view.findViewById(R.id.seekBarUpdate);
        pointLocation = view.findViewById(R.id.pointLocUpdate);
        selectOnMap = view.findViewById(R.id.selectOnMapUpdate);
        radiusText = view.findViewById(R.id.radiusTextUpdate);
        setData();
    }

    /**
     * Reloads location and radius after the picker returns. It needs the views from setViewRef,
     * and the order of precedence is picker position, then saved point.
     */
    public void updateLoc(){
        if (Config.pointUpdatePositionHMS == null && Config.pointUpdatePosition == null) {
            latitude = String.valueOf(Config.selectedPoint.getLatitude());
            longitude = String.valueOf(Config.selectedPoint.getLongitude());
        }
        if(ServiceUtil.isHMS(getContext()) && Config.pointUpdatePositionHMS != null){
            latitude = String.valueOf(Config.pointUpdatePositionHMS.latitude);
            longitude = String.valueOf(Config.pointUpdatePositionHMS.longitude);
        } else if(!ServiceUtil.isHMS(getContext()) && Config.pointUpdatePosition != null){
            latitude = String.valueOf(Config.pointUpdatePosition.latitude);
            longitude = String.valueOf(Config.pointUpdatePosition.longitude);
        }
        if (Config.pointUpdateRadius == null)
            radius = String.valueOf((int) Config.selectedPoint.getTolerance());
        else
            radius = Config.pointUpdateRadius;
        seekBar.setProgress((int) Double.parseDouble(radius));
        radiusText.setText(radius + "m");
        pointLocation.setText(Double.parseDouble(latitude) + ", " + Double.parseDouble(longitude));
        addressStr = String.valueOf(pointLocation.getText());
    }
}
