/*
 * Shows two switches, Turkish and English, that act as an exclusive pair for the app language.
 * Turning on the switch for a language other than the stored one sets Config.language, unchecks
 * the other switch, clears cached data, saves the new language type, and asks MainActivity to
 * apply it. handler() sets the initial switch state before adding listeners, so that first
 * setChecked call does not trigger a language change. The static Current and the switch getters
 * give other classes access to this fragment's views.
 */
package com.sysabex.fragment.menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.db.RegisterSysabex;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.fragment.view.AlertView;
import com.sysabex.model.Settings;
import com.sysabex.task.AsyncResponse;
import com.sysabex.task.BaseTask;
import com.sysabex.util.Config;

import java.util.Locale;

public class ChangeLanguageFragment extends BaseFragment {
    public static ChangeLanguageFragment Current;
    private TextView title;
    private Switch sw_tr;
    private Switch sw_en;

    public ChangeLanguageFragment(){
        layoutId = R.layout.fragment_change_language;
    }

    public static ChangeLanguageFragment newInstance() {
        Bundle args = new Bundle();

        ChangeLanguageFragment fragment = new ChangeLanguageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void handler() {
        // Published so other classes can reach this fragment, for example to call recreateView
        // after a language change.
        Current = this;
        switch_check();
        sw_tr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Runs on every checked change, including the setChecked(false) calls made by the
                // English listener. Config.language is set before the other switch is unchecked,
                // so that nested call finds Config.language already changed and does not re-check
                // this switch.
                if(Config.getSettings(getContext()).getLanguageType() != Settings.LNG_TURKISH) {
                    Config.language = "tr";
                    sw_en.setChecked(false);
                    Config.clearAllData();
                    Config.getSettings(getContext()).setLanguageType(Settings.LNG_TURKISH);
                    Config.getAppSettings(getContext()).setSettings();
                    MainActivity.Current.changeLanguage();
                }
                else{
                    // Reached when the stored language is already Turkish. Unchecking the active
                    // switch turns it back on, so one switch stays checked.
                    if (Config.isNotNull(Config.language) && Config.language.equals("tr")) {
                        sw_tr.setChecked(true);
                    }
                }
            }
        });

        sw_en.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(Config.getSettings(getContext()).getLanguageType() != Settings.LNG_ENGLISH) {
                    Config.language = "en";
                    sw_tr.setChecked(false);
                    Config.clearAllData();
                    Config.getSettings(getContext()).setLanguageType(Settings.LNG_ENGLISH);
                    Config.getAppSettings(getContext()).setSettings();
                    MainActivity.Current.changeLanguage();
                }
                else{
                    // Same guard as the Turkish branch: while English is stored and
                    // Config.language is "en", unchecking this switch turns it back on.
                    if (Config.isNotNull(Config.language) && Config.language.equals("en")) {
                        sw_en.setChecked(true);
                    }
                }
            }
        });
    }

    private void switch_check() {
        // Any stored language other than Turkish shows English as checked.
        if(Config.getSettings(getContext()).getLanguageType() == Settings.LNG_TURKISH){
            sw_tr.setChecked(true);
            sw_en.setChecked(false);
        }
        else{
            sw_tr.setChecked(false);
            sw_en.setChecked(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sw_tr = null;
        sw_en = null;
    }

    public void recreateView() {
        // Reads the title again from the current resources, so it shows the newly applied locale.
        title.setText(getResources().getString(R.string.change_language));
    }

    private void refreshActivity() {
        Settings tmp = Config.getSettings(getContext());
        // Builds the locale from the saved settings and applies it both as the process default and
        // to the resources, before cached data is cleared.
        Locale locale = new Locale(tmp.getLanguage());
        Locale.setDefault(locale);
        Configuration config = getResources().getConfiguration();
        config.setLocale(locale);
        getActivity().createConfigurationContext(config);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        Config.clearAllData();
        // Restarts the package's launch activity as a fresh task and finishes this one. The
        // is_change_lang extra tells the new activity that the restart came from a language
        // change.
        Intent i = Intent.makeRestartActivityTask(getContext().getPackageManager().getLaunchIntentForPackage(getContext().getPackageName()).getComponent());
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("is_change_lang", true);
        startActivity(i);
        getActivity().finish();
    }


    private void showMessage(String alertMsg) {
        // Shows the message in a bottom-sheet style dialog with an empty title.
        AlertView alert = new AlertView(getContext(), R.style.AlertOnBaseBottomSheetDialog);
        alert.initView("", alertMsg);
        alert.show();
    }

    /**
     * Inner class that uses the enclosing fragment's context for RegisterSysabex, while the passed
     * context is used only to read preferences.
     */
    public class ChangeLanguageTask extends BaseTask {

        private AsyncResponse delegate;
        private Context context;
        public ChangeLanguageTask(Context context, AsyncResponse delegate) {
            this.delegate = delegate;
            this.context = context;
        }

        @Override
        public Object call() throws Exception {
            // Reads the stored "ttoken" from the "Login" preferences, or null if absent, and
            // returns null, so the delegate always receives null.
            SharedPreferences pref = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
            new RegisterSysabex(ChangeLanguageFragment.this.getContext(), pref.getString("ttoken",
                    null));
            return null;
        }

        @Override
        public void onPostExecute(Object output) {
            delegate.processFinish(output);
        }
    }

    /**
     * Returns the given instance's switch, which is null after that instance's onDestroy.
     */
    public static Switch getSwEn(ChangeLanguageFragment instance) {
        return instance.sw_en;
    }

    public static Switch getSwTr(ChangeLanguageFragment instance) {
        return instance.sw_tr;
    }

    @Override
    public void setViewRef(View v) {
        title = v.findViewById(R.id.title);
        sw_tr = v.findViewById(R.id.sw_tr);
        sw_en = v.findViewById(R.id.sw_en);
    }
}
