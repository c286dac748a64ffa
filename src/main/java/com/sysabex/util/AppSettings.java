/*
 * Keeps the app language in the shared Config.settings object and in the default SharedPreferences
 * under the key settings_v1_2, and applies it as the process and resource locale. getSettings
 * loads the stored value or, if it is absent or unparsable, picks one from the device language.
 * setSettings writes the current value and then calls getSettings, so every save re-reads and
 * re-applies the locale. Any language type other than Turkish is treated as English.
 */
package com.sysabex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.sysabex.model.Settings;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSettings {
        private SharedPreferences preferences;
        private SharedPreferences.Editor editor;
        private Context context;
        public AppSettings(Context context){
            this.context = context;
        }
        /**
         * Device language "tr" selects Turkish, and any other language accepted by
         * Config.isNotNull, such as "de", selects English. The choice is then saved, which re-runs
         * getSettings and applies the locale a second time.
         */
        private void setDefaultLang(){
            String lang = Locale.getDefault().getLanguage();
            if (Config.isNotNull(lang) && !lang.equals("tr")){
                Config.settings.setLanguageType(Settings.LNG_ENGLISH);
                setLocalize(Config.enlocale);

            }else{
                Config.settings.setLanguageType(Settings.LNG_TURKISH);
                setLocalize(Config.trlocale);
            }
            setSettings();
        }
        public  Locale getLocale(){
            Locale locale = null;

            // 1 = Turkish, 2 = English
            if(Config.getSettings(context).getLanguageType() ==  Settings.LNG_TURKISH){
                locale = Config.trlocale;

            }else if(Config.getSettings(context).getLanguageType() ==  Settings.LNG_ENGLISH){
                locale = Config.enlocale;
            }else{
                locale = Config.enlocale;
            }

            return locale;
        }
        public   void getSettings(){
            if(Config.settings == null){
                Config.settings = new Settings();
            }
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String settings = preferences.getString("settings_v1_2",null);
            if(settings!=null){
                // The brackets turn the stored object text into a one-element array, so
                // {'languageType' :1} becomes [{'languageType' :1}] and element 0 is the settings
                // object.
                settings = "["+settings + "]";
                try {
                    JSONArray jsonArray = new  JSONArray(settings);
                    JSONObject setting = (JSONObject) jsonArray.get(0);
                    Config.settings.setLanguageType(setting.getInt("languageType"));
                    if(Config.settings.getLanguageType() == Settings.LNG_TURKISH){
                        setLocalize(Config.trlocale);

                    }else{
                        setLocalize(Config.enlocale);
                    }
                } catch (JSONException e) {
                    // A missing languageType key or malformed text ends up here. The device
                    // language is used instead, and that also overwrites the stored value.
                    FSLog.setLog(e.getMessage());
                    setDefaultLang();

                }
            }else{
                setDefaultLang();
            }
        }
        public void setLocalize(Locale locale){

            Locale.setDefault(locale);
            Configuration config = this.context.getResources().getConfiguration();
            config.setLocale(locale);
            this.context.createConfigurationContext(config);
            this.context.getResources().updateConfiguration(config, this.context.getResources().getDisplayMetrics());

        }
        public void setSettings(){
            if(preferences == null){
                preferences = PreferenceManager.getDefaultSharedPreferences(context);
            }
            // The key is single-quoted, which the lenient org.json parser in getSettings accepts.
            String settings = "{'languageType' :" + Config.settings.getLanguageType()+"}";
            editor = preferences.edit();
            editor.putString("settings_v1_2",settings);
            editor.apply();

            getSettings();
        }
}
