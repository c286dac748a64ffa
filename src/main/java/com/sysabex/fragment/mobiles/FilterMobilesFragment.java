/*
 * Full-screen filter for the mobiles list: a spinner picks a group and a radio group picks a
 * status code, and both choices are written to static fields and to Config as soon as the user
 * changes them. handler wires the close button, fills the spinner and checks the radio button for
 * the current statusCode, and only after that attaches the radio listener and the Filter button.
 * Because groupName and statusCode are static, a new instance opens with the previous choices.
 * Filter sets Config.mobilesFiltered from those two values and goes back.
 */
package com.sysabex.fragment.mobiles;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.sysabex.R;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.model.Group;
import com.sysabex.util.Config;

public class FilterMobilesFragment extends BaseFragment {

    public static FilterMobilesFragment newInstance() {
        Bundle args = new Bundle();
        FilterMobilesFragment fragment = new FilterMobilesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private ImageButton closeButton;
    private TextView filter;
    private Spinner spinner;
    private RadioGroup radioGroup;
    /**
     * Empty means no group is chosen; otherwise it holds the chosen Group's key, not its display
     * value.
     */
    public static String groupName = "";
    /**
     * 40 means all mobiles; 41 to 44 map to the moving, rolanted, stable and passive radio
     * buttons.
     */
    public static int statusCode = 40; // Int status code

    public FilterMobilesFragment(){
        super();
        layoutId = R.layout.fragment_filter_mobiles;
    }

    @Override
    public void setViewRef(View view) {
        closeButton = view.findViewById(R.id.cancelButtonFilterMobiles);
        spinner = view.findViewById(R.id.spinner2);
        filter = view.findViewById(R.id.filterMobilesText);
        radioGroup = view.findViewById(R.id.myRadioGroup);
    }

    @Override
    public void handler() {
        setCloseButtonListener();
        setSpinner();
        setRadioButtons();
        setStatusCode();
        setFilterListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeButton = null;
        filter = null;
        spinner = null;
        radioGroup = null;
        // groupName is kept so the selection outlives this fragment; setSpinner's listener
        // updates it when a selection is made.
    }

    /**
     * Geri gön kutton işlemleri
     */
    private void setCloseButtonListener() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back without touching Config.mobilesFiltered, but any group or status
                // already picked stays in the static fields and in Config.
                onBackPressed();
            }
        });
    }

    /**
     * Spinner dolduruyoruz
     */
    private void setSpinner() {

        spinner.setPrompt(getString(R.string.selectGroup));

        // The array has one slot more than the group list because index 0 holds the "select group"
        // prompt; with three groups the array has four entries and group i sits at index i+1.
        int size = (Config.groupList.size()+1);
        String [] valores = new String[size];
        valores[0] = getString(R.string.selectGroup);

        for(int i = 1; i<size; i++) {
            Group group = Config.groupList.get(i-1);
            valores[i] = group.getGroupValue();
        }

        ArrayAdapter adapter =new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, valores);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        if (Config.groupSelected){
            // indexOf compares with equals; if activeGroup is not in the list it returns -1, and
            // adding 1 lands on the prompt at 0.
            spinner.setSelection(Config.groupList.indexOf(Config.activeGroup) + 1);
        }
        else{
            spinner.setSelection(0);
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a group writes Config.activeGroup and groupSelected at once, before
                // Filter is tapped. Choosing the prompt clears groupSelected and groupName but
                // leaves Config.activeGroup as it was.
                if (position !=0) {
                    Group group = Config.groupList.get(position-1); //bir eksik olmasının nedeni grouplistte "Gruplar" yok.
                    Config.activeGroup = group;
                    Config.groupSelected = true;
                    groupName = group.getGroupKey();
                }else{
                    Config.groupSelected = false;
                    groupName = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Radio button Status Code
     */
    private void setRadioButtons() {
        // Checking the button for the current statusCode happens before the change listener is
        // attached in setStatusCode, so statusCode is not changed by this call.
        int checkedId;
        // Any code outside 41 to 44, including 40, checks the all-mobiles button.
        switch (statusCode) {
            case 41: checkedId = R.id.moving_mobiles; break;
            case 42: checkedId = R.id.rolanted_mobiles; break;
            case 43: checkedId = R.id.stable_mobiles; break;
            case 44: checkedId = R.id.passive_mobiles; break;
            default: checkedId = R.id.all_mobiles; break;
        }
        radioGroup.check(checkedId);
    }

    /**
     * Filter butonunu ayarlıyoruz
     */
    private void setFilterListener() {
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mobilesFiltered is false only when there is no group and the status is 40; for
                // example, a group with status 40, or no group with status 43, both count as
                // filtered.
                if(groupName.equals("") && statusCode == 40 )
                    Config.mobilesFiltered = false;
                else
                    Config.mobilesFiltered = true;
                onBackPressed();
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
                // A cleared group reports -1, which resets the code to 40; an unknown id leaves
                // statusCode unchanged.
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
}
