/*
 * Bottom sheet dialog for filtering mobiles by group and status code. initView does all setup: it
 * inflates or reuses the layout, binds the views, wires the listeners and sizes the sheet to the
 * full screen height. Spinner choices write Config.activeGroup and groupSelected at once, along
 * with this view's groupName, and radio changes write the instance statusCode. Filter and close
 * both dismiss the dialog and record in cancel which one was used, leaving the outcome in the
 * public groupName, statusCode and cancel fields.
 */
package com.sysabex.fragment.mobiles;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.huawei.hms.locationSdk.x1;
import com.sysabex.R;
import com.sysabex.anaytics.event.Analytics;
import com.sysabex.anaytics.event.Name;
import com.sysabex.anaytics.event.Parameter;
import com.sysabex.model.Group;
import com.sysabex.util.Config;

import java.util.HashMap;


public class FilterMobilesView extends BottomSheetDialog {

    private BottomSheetBehavior mBehavior;

    private View dialogView;
    private ImageButton closeButton;
    private TextView filter;
    private Spinner spinner;
    private RadioGroup radioGroup;
    /**
     * Holds the Group chosen in this dialog, not a key string; the close button replaces it with
     * Config.getFilterGroup().
     */
    public Group groupName = null;
    public int statusCode = 40; // Int status code
    /**
     * Static, so every instance shares it and it keeps the last checked id between dialogs; it
     * starts at -1, meaning no button.
     */
    public static int checkedId = -1;
    /**
     * true after the close button and false after Filter; it starts as true.
     */
    public Boolean cancel = true;

    private LinearLayout llayout;

    public FilterMobilesView(@NonNull Context context) {
        super(context);
    }

    public FilterMobilesView(@NonNull Context context, int theme) {
        super(context, theme);
    }

    public FilterMobilesView(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void initView(Group group, int statusCode) {
        // The inflated view is kept between initView calls and is dropped only on dismiss, so
        // calling initView again before a dismiss rebinds and rewires the same views.
        if(dialogView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialogView = inflater.inflate(R.layout.fragment_filter_mobiles, null);
        }
        llayout = dialogView.findViewById(R.id.llayout);
        closeButton = dialogView.findViewById(R.id.cancelButtonFilterMobiles);
        spinner = dialogView.findViewById(R.id.spinner2);
        filter = dialogView.findViewById(R.id.filterMobilesText);
        radioGroup = dialogView.findViewById(R.id.myRadioGroup);
        groupName = group;
        this.statusCode = statusCode;
        setCloseButtonListener();
        setSpinner();
        setRadioButtons();
        setStatusCode();
        setFilterListener();

        // Back no longer cancels the dialog by itself; the key listener below handles it.
        setCancelable(false);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Back dismisses the dialog without touching cancel, so cancel keeps whatever
                // value it last had. The listener returns true for every key, so no key event
                // reaches the dialog's default handling.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    setCancelable(true);
                    dismiss();
                }
                return true;
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dropping the view makes the next initView inflate a fresh layout.
                dialogView = null;
            }
        });

        // The root layout and the minimum height are set to the screen height in pixels, and the
        // peek height below is set to the same value, so the sheet opens at full height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getContext().getResources().getDisplayMetrics().heightPixels);
        llayout.setLayoutParams(params);
        dialogView.setMinimumHeight(getContext().getResources().getDisplayMetrics().heightPixels);
        dialogView.setBackgroundColor(Color.TRANSPARENT);

        setContentView(dialogView);
        // The sheet's behavior can only be reached after setContentView has placed dialogView
        // inside the sheet container; onShow fetches it again from design_bottom_sheet.
        mBehavior = BottomSheetBehavior.from((View) dialogView.getParent());
        mBehavior.setPeekHeight(getContext().getResources().getDisplayMetrics().heightPixels);

        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                FrameLayout bottomSheet = (FrameLayout) ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);

                if (bottomSheet == null) {
                    return;
                }

                mBehavior = BottomSheetBehavior.from(bottomSheet);
                bottomSheet.setBackgroundColor(Color.TRANSPARENT);
            }
        });
    }

    /**
     * close button settings
     */
    private void setCloseButtonListener() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close sets cancel and resets groupName to Config.getFilterGroup(), but
                // Config.activeGroup and groupSelected keep any spinner choice made before
                // closing.
                cancel = true;
                groupName = Config.getFilterGroup();
                HashMap params = new HashMap<>();
                x1.q(Parameter.user_id, params);
                x1.x(Parameter.user_type, params);
                params.put(Parameter.screen_id, FilterMobilesView.this.getClass().getName());
                // Only the exact substrings "Activity" and "Fragment" are removed, matching case;
                // com.sysabex.fragment.mobiles.FilterMobilesView contains neither, so screen_name
                // equals the full class name.
                params.put(Parameter.screen_name, FilterMobilesView.this.getClass().getName().replace("Activity", "").replace("Fragment", ""));
                params.put(Parameter.screen_class, FilterMobilesView.this.getClass().getName());
                params.put(Parameter.selected_group, groupName.getGroupValue());
                // The filter label comes from the current statusCode through getRadioButtonNames;
                // for example, 43 gives "stable".
                params.put(Parameter.filter_name, getRadioButtonNames(statusCode));
                x1.p(new Analytics(getContext()), Name.filter_mobile, params);
                FilterMobilesView.this.dismiss();
            }
        });
    }

    /**
     * Spinner settings
     */
    private void setSpinner() {
        // There is no prompt entry here, so spinner position i is groupList index i.
        int size = (Config.groupList.size());
        String[] values = new String[size];
        String value = getContext().getString(R.string.all);

        for (int i = 0; i < size; i++) {
            Group group = Config.groupList.get(i);
            values[i] = group.getGroupValue();
            // While no group is active, the first group whose key, name or value equals the
            // localized "all" string becomes active; once activeGroup is set, no later group is
            // tested.
            if(Config.activeGroup == null && (group.getGroupKey().equals(value) || group.getGroup_Name().equals(value) || group.getGroupValue().equals(value))){
                Config.activeGroup = group;
                Config.groupSelected = true;
                groupName = group;
            }
        }

        ArrayAdapter adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, values);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every time it fires, it writes Config.activeGroup, groupSelected and groupName.
                Group group = Config.groupList.get(position);
                Config.activeGroup = group;
                groupName = group;
                Config.groupSelected = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Matching is by group key, and activeGroup is then replaced by the list's own instance so
        // the indexOf check below finds it; for example, with keys [a, b, c] and an activeGroup
        // copy keyed b, position 1 is selected.
        if(Config.activeGroup !=null && Config.isNotNull(Config.activeGroup.getGroupValue())) {
            for (int i = 0; i < Config.groupList.size(); i++) {
                if (Config.groupList.get(i) == null || !Config.isNotNull(Config.groupList.get(i).getGroupKey()) || !Config.groupList.get(i).getGroupKey().equals(Config.activeGroup.getGroupKey()))
                    continue;
                spinner.setSelection(i);
                Config.activeGroup = Config.groupList.get(i);
                break;
            }
        }else if(groupName != null){
            for (int i = 0; i < Config.groupList.size(); i++) {
                if (Config.groupList.get(i) == null || !Config.isNotNull(Config.groupList.get(i).getGroupKey()) || !Config.groupList.get(i).getGroupKey().equals(groupName.getGroupKey()))
                    continue;
                spinner.setSelection(i);
                Config.groupSelected = true;
                Config.activeGroup = Config.groupList.get(i);
                break;
            }
        }

        // This final selection overrides the key-based ones above; if activeGroup is not in the
        // list by reference, the first entry is selected.
        if (Config.groupSelected && Config.groupList.indexOf(Config.activeGroup) >= 0){
            spinner.setSelection(Config.groupList.indexOf(Config.activeGroup));
        }
        else{
            spinner.setSelection(0);
        }
    }

    /**
     * Radio button status code
     */
    private void setRadioButtons() {
        // -1 selects all mobiles. A code other than -1 or 40 to 44 leaves the static checkedId as
        // the last dialog set it; with the initial -1, check(-1) clears the group.
        if(this.statusCode != -1){
            switch (this.statusCode){
                case 40:
                    checkedId = R.id.all_mobiles;
                    break;
                case 41:
                    checkedId = R.id.moving_mobiles;
                    break;
                case 42:
                    checkedId = R.id.rolanted_mobiles;
                    break;
                case 43:
                    checkedId = R.id.stable_mobiles;
                    break;
                case 44:
                    checkedId = R.id.passive_mobiles;
                    break;
            }
        }else{
            checkedId = R.id.all_mobiles;
        }
        // The button is checked before setStatusCode attaches its listener, so this does not
        // change statusCode.
        radioGroup.check(checkedId);
    }

    /**
     * Filter button settings
     */
    private void setFilterListener() {
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel = false;
                // Filter always marks the list as filtered, even with the all-mobiles status, and
                // falls back to Config.getFilterGroup() only when no group was chosen.
                Config.mobilesFiltered = true;
                if(groupName ==null)
                    groupName = Config.getFilterGroup();
                FilterMobilesView.this.dismiss();
            }
        });
    }

    /**
     * Private method
     * status code is set
     */
    private void setStatusCode(){
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId here is the listener's parameter, which shadows the static field, so
                // user taps do not update the static checkedId. The -1 from a cleared group maps
                // to 40; unknown ids leave statusCode as it is.
                switch (checkedId){
                    case R.id.all_mobiles:
                        statusCode = 40;
                        break;
                    case R.id.moving_mobiles:
                        statusCode = 41;
                        break;
                    case R.id.rolanted_mobiles:
                        statusCode = 42;
                        break;
                    case R.id.stable_mobiles:
                        statusCode = 43;
                        break;
                    case R.id.passive_mobiles:
                        statusCode = 44;
                        break;
                    case -1 :
                        statusCode = 40;
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Maps a status code to its analytics label; -1 and 40 both give "All", and any unknown code
     * gives an empty string.
     */
    private String getRadioButtonNames(int code) {
        switch (code){
            case -1:
            case 40:
                return "All";
            case 41:
                return "moving";
            case 42:
                return "rolated";
            case 43:
                return "stable";
            case 44:
                return "passive";
        }
        return "";
    }
}
