/*
 * Shows the signed-in user's side menu. The header shows an initial, the name and the company, and
 * each row opens another screen through MainActivity.Current.changeFragment; the guide rows pass a
 * title and URL bundle to a WebViewFragment. setViewRef binds every view and registers a back
 * handler, and handler fills the header and attaches the listeners, so handler depends on
 * setViewRef having run first. The settings and logout rows each expand a section and swap it
 * against a separator. Logout asks for confirmation, signs out remotely, wipes stored login data
 * and restarts at FastLoginActivity.
 */
package com.sysabex.fragment.menu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.huawei.hms.locationSdk.x1;
import com.sysabex.R;
import com.sysabex.activity.FastLoginActivity;
import com.sysabex.activity.MainActivity;
import com.sysabex.anaytics.event.Analytics;
import com.sysabex.anaytics.event.Name;
import com.sysabex.anaytics.event.Parameter;
import com.sysabex.db.ServiceConfig;
import com.sysabex.dialog.LogoutDialog;
import com.sysabex.dssgate.DGLoginCoordinator;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.task.AsyncResponse;
import com.sysabex.task.LogoutTask;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The menu screen; views are looked up once per view creation, and the only state kept between
 * view rebuilds is the settings-expanded flag.
 */
public class MenuFragment extends BaseFragment {
   /**
    * Bound in setViewRef; some are clickable rows and the rest are labels filled by setName and
    * setCopyRight.
    */
   private TextView initial
         ,changeLanguageButton
         ,notificationSettingsButton
         ,addMobileButton
         ,pointsButton
         ,nameSurname
         ,companyName
         ,logOutButton
         ,reportsButton
         ,sssButton
         ,userGuideButton
         ,deviceGuideButton
         ,supportButton
         ,notificationsButton
         ,settingsButton
         ,copyRight
         ,version;

   private LinearLayout settingsExpanded;
   private LinearLayout logoutExpanded;
   /**
    * True while the settings section is open. showSettingsExpanded() flips it, handler reads it to
    * reopen the section when the view is rebuilt, and onDestroy resets it.
    */
   private boolean showSettingsExpanded  = false;
   /**
    * Each separator is hidden while its section is open, so a separator and its section never show
    * at the same time.
    */
   private View seperator,logoutseperator;
   /**
    * The points row and its separator (sp_points) are shown only when the user's getRightGeo() is
    * positive.
    */
   private ConstraintLayout lyt_points;
   private View sp_points ;
   private TextView logoutAllPlatformButton;
   private TextView logoutThisPlatformButton;

   /**
    * Selects the menu layout through the inherited layoutId field.
    */
   public MenuFragment() {
      layoutId = R.layout.fragment_menu;
   }

   /**
    * The Logout row only expands or collapses its section; the two rows inside choose the logout
    * scope.
    */
   private void setLogOutButtonListener() {
      logOutButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            logoutExpanded.setVisibility(logoutExpanded.getVisibility() == View.VISIBLE ? View.GONE:View.VISIBLE);
            // This runs after the toggle, so it reads the new state: opening the section (GONE to
            // VISIBLE) hides the separator, and closing it shows it again. No flag is kept, so the
            // section starts closed after a view rebuild.
            logoutseperator.setVisibility(logoutExpanded.getVisibility() == View.GONE ? View.VISIBLE:View.GONE);
         }
      });

      logoutThisPlatformButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            logout(false);
         }
      });

      logoutAllPlatformButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            logout(true);
         }
      });
   }

   /**
    * Takes no arguments, so the bundle stays empty.
    */
   public static MenuFragment newInstance() {
      Bundle args = new Bundle();
      MenuFragment fragment = new MenuFragment();
      fragment.setArguments(args);
      return fragment;
   }

   private void setReportsButtonListener() {
      reportsButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Navigation goes through the static MainActivity.Current, so that activity must exist
            // when the click arrives; every row below depends on this.
            MainActivity.Current.changeFragment(ReportsFragment.newInstance(), "Reports", "ReportsFragment", null);
         }
      });
   }//END SET REPORTS BUTTON LISTENER

   private void setSSSButtonListener() {
      sssButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // One tap logs two separate analytics events, the FAQ-open event and the manual-open
            // event, before navigating.
            Analytics support_faq_open = new Analytics(getContext());
            support_faq_open.setEvent(Name.support_faq_open);
            support_faq_open.logEvent();

            Analytics support_manual_open = new Analytics(getContext());
            support_manual_open.setEvent(Name.support_manual_open);
            support_manual_open.logEvent();

            Bundle bundle = new Bundle();
            bundle.putString("title", getResources().getString(R.string.sssTitle));
            // The current language is added as a query parameter: language "en" gives
            // Config.sss_uri followed by "?lang=en".
            bundle.putString("url", Config.sss_uri+"?lang=" + Config.getSettings(getContext()).getLanguage());

            MainActivity.Current.changeFragment(WebViewFragment.newInstance(), "SSS", "SSSFragment", bundle);
         }
      });
   }//END SET SSS BUTTON LISTENER

   private void setUserGuideButtonListener() {
      userGuideButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Analytics support_user_manual_open = new Analytics(getContext());
            support_user_manual_open.setEvent(Name.support_user_manual_open);
            support_user_manual_open.logEvent();

            Bundle bundle = new Bundle();
            bundle.putString("title", getResources().getString(R.string.userGuideTitle));
            // Only an exact "en" picks the English guide; every other language code, including
            // null-safe mismatches like "EN", falls back to the _tr URL.
            bundle.putString("url", Config.getSettings(getContext()).getLanguage().equals("en") ? Config.user_guide_uri_en:Config.user_guide_uri_tr);

            MainActivity.Current.changeFragment(WebViewFragment.newInstance(), "UserGuide", "UserGuideFragment", bundle);
         }
      });
   }//END SET USER GUIDE BUTTON LISTENER

   private void setDeviceGuideButtonListener() {
      deviceGuideButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Analytics analytics = new Analytics(getContext());
            analytics.setEvent(Name.support_device_manual_open);
            analytics.logEvent();

            Bundle bundle = new Bundle();
            bundle.putString("title", getResources().getString(R.string.deviceGuideTitle));
            // Uses the same language rule as the user guide: exactly "en" or else the _tr address.
            bundle.putString("url", Config.getSettings(getContext()).getLanguage().equals("en") ? Config.device_guide_uri_en:Config.device_guide_uri_tr);

            MainActivity.Current.changeFragment(WebViewFragment.newInstance(), "DeviceUserGuide", "DeviceUserGuideFragment", bundle);
         }
      });
   }//END SET DEVICE GUIDE BUTTON LISTENER

   private void setSupportButtonListener() {
      supportButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Collects the screen parameters that go with the contact-us analytics event; the x1
            // calls receive the map along with the parameter keys.
            HashMap<String, String> param1 = new HashMap();
            x1.q(Parameter.user_id, param1);
            x1.x(Parameter.user_type, param1);
            param1.put(Parameter.screen_id, MenuFragment.this.getClass().getName());
            // Strips "Activity" and "Fragment" from the fully qualified class name. Because
            // replace is case-sensitive, ...fragment.menu.MenuFragment becomes
            // ...fragment.menu.Menu and the lowercase package segment stays.
            param1.put(Parameter.screen_name, MenuFragment.this.getClass().getName().replace("Activity","").replace("Fragment",""));
            param1.put(Parameter.screen_class, MenuFragment.this.getClass().getName());

            Analytics support_contact_us = new Analytics(getContext());
            x1.p(support_contact_us, Name.support_contact_us, param1);

            MainActivity.Current.changeFragment(SupportFragment.newInstance(), "Support", "SupportFragment", null);
         }
      });
   }//END SET SUPPORT BUTTON LISTENER

   private void setNotificationsButtonListener() {
      notificationsButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            MainActivity.Current.changeFragment(NotificationsFragment.newInstance(true), "Notifications", "NotificationsFragment", null);
         }
      });
   }//END SET NOTIFICATIONS BUTTON LISTENER

   private void setSettingsButtonListener() {
      settingsButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            showSettingsExpanded();
         }
      });
   }//END SET SETTINGS BUTTON LISTENER

   private void setChangeLanguageButtonListener() {
      changeLanguageButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            MainActivity.Current.changeFragment(ChangeLanguageFragment.newInstance(), "ChangeLanguage", "ChangeLanguageFragment", null);
         }
      });
   }//END SET CHANGE LANGUAGE BUTTON LISTENER

   private void setAddMobileButtonListener() {
      addMobileButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            MainActivity.Current.changeFragment(AddMobileFragment.newInstance(), "AddMobile", "AddMobileFragment", null);
         }
      });
   }//END SET ADD MOBILE BUTTON LISTENER

   private void setPointsButtonListener() {
      pointsButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            MainActivity.Current.changeFragment(PointsFragment.newInstance(), "Points", "PointsFragment", null);
         }
      });
   }//END SET POINTS BUTTON LISTENER

   private void setNotificationSettingsButton() {
      notificationSettingsButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            MainActivity.Current.changeFragment(NotificationSettingsFragment.newInstance(), "NotificationSettings", "NotificationSettingsFragment", null);
         }
      });
   }//END SET NOTIFICATION SETTINGS BUTTON LISTENER

   private void setCopyRight(){
      copyRight.setText("\u00A9"+getContext().getResources().getString(R.string.infotech) + getCurrentYear());
      version.setText("v3.7.06");
   }

   private void setName() {
      // With no user loaded, the header keeps the layout's default texts and the points row keeps
      // its default visibility.
      if (Config.user == null) {
         return;
      }
      // Uses the first character of the first-last name if Config.isNotNull accepts it, otherwise
      // the first character of the username, otherwise an empty string. For example, an empty name
      // with the username "operator" gives "o".
      initial.setText(Config.isNotNull(Config.getUser().getFirstLastName())?String.valueOf(Config.getUser().getFirstLastName().charAt(0)):(Config.isNotNull(Config.getUser().getUsername())?String.valueOf(Config.getUser().getUsername().charAt(0)):""));
      companyName.setText(Config.getUser().getCompanyDesc());
      nameSurname.setText(Config.getUser().getFirstLastName());
      // A getRightGeo() of zero or below hides both the points row and its separator.
      lyt_points.setVisibility(Config.getUser().getRightGeo() > 0 ? View.VISIBLE:View.GONE);
      sp_points.setVisibility(Config.getUser().getRightGeo() > 0 ? View.VISIBLE:View.GONE);
   }

   /**
    * Dereferences getActivity(), so it must only be called while the fragment is attached, as it
    * is from the settings click.
    */
   private void showSettingsExpanded() {
      getActivity().runOnUiThread(new Runnable() {
         public void run() {
            if(showSettingsExpanded){
               settingsExpanded.setVisibility(View.GONE);
               seperator.setVisibility(View.VISIBLE);
               showSettingsExpanded = false;
            }else{
               settingsExpanded.setVisibility(View.VISIBLE);
               seperator.setVisibility(View.GONE);
               showSettingsExpanded = true;
            }
         }
      });
   }

   /**
    * isallPlatform picks the dialog message and is passed to LogoutTask; as a boxed Boolean, a
    * null value would fail when it is unboxed in the ternary.
    */
   private void logout(Boolean isallPlatform) {

      final String message = getContext().getString(isallPlatform ? R.string.logout_all_platform_message: R.string.logout_this_platform_message);

      final LogoutDialog logoutDialog = new LogoutDialog(getContext(), R.style.AlertOnBaseBottomSheetDialog);
      logoutDialog.init(message);
      // All the logout work happens on dismiss and only when the dialog set isExit, so closing the
      // dialog any other way leaves the user signed in.
      logoutDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
         @Override
         public void onDismiss(DialogInterface dialog) {
            if (logoutDialog.isExit) {
               // The progress dialog stays up until processFinish passes nulls to hide it.
               Config.progressDialogMessage(getContext(), "...");
               // Any failure in the coordinator logout, including a NumberFormatException from
               // Integer.valueOf on the app id, is only logged, so LogoutTask and the local
               // cleanup still run.
               try {
                  DGLoginCoordinator.logout(getContext(), Integer.valueOf(ServiceConfig.SYSABEX_APP_ID));
               } catch (Exception e) {
                  FSLog.setLog(e.getMessage());
               }
               // The task runs through BaseFragment's runner, and its callback does the local
               // teardown.
               getRunner().executeAsync(new LogoutTask(getContext(), isallPlatform, new AsyncResponse() {
                  @Override
                  public void processFinish(Object response) {
                     // The response is ignored, so credentials are cleared and the login screen
                     // opens whatever the task returns.
                     Config.progressDialogMessage(null, null);

                     // Writing null with putString removes the key, and apply() writes to disk
                     // asynchronously. The username, password, the "remember" flag and the stored
                     // token all end up removed or reset.
                     SharedPreferences.Editor editor = getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE).edit();
                     editor.putString("username", null);
                     editor.putString("password", null);
                     editor.putBoolean("remember", false);
                     editor.putString("ttoken", null);
                     editor.apply();

                     Config.clearAllData();

                     // The current activity is finished before the login activity starts, so back
                     // from the login screen does not return to this menu.
                     getActivity().finish();
                     Intent intent = new Intent(getContext(), FastLoginActivity.class);
                     startActivity(intent);
                  }
               }));
            }
         }
      });

      logoutDialog.show();
   }

   /**
    * Sets both the JVM default locale and this context's resource configuration. The layout
    * direction follows the locale, so a right-to-left language mirrors the views that are inflated
    * afterwards.
    */
   private void updateResources(Context mContext, String language) {
      final Locale locale = new Locale(language);
      Locale.setDefault(locale);
      Configuration configuration = new Configuration();
      configuration.setLocale(locale);
      configuration.setLayoutDirection(locale);
      mContext.getResources().updateConfiguration(configuration, mContext.getResources()
            .getDisplayMetrics());
   }

   /**
    * Formats today's date as yyyy-MM-dd and returns the text before the first hyphen, which is the
    * year. If formatting fails, out stays empty, split returns a single empty element, and the
    * result is an empty string.
    */
   public static String getCurrentYear(){
      SimpleDateFormat formatted = new SimpleDateFormat("yyyy-MM-dd");

      String out ="";
      try {
         out = formatted.format(new Date());
      }catch (Exception e){
         FSLog.setLog(e.getMessage());
      }

      return out.split("-")[0];
   }

   @Override
   public void setViewRef(View root) {
      // The resource id is spelled inital in the layout.
      initial                     = root.findViewById(R.id.inital);
      nameSurname                 = root.findViewById(R.id.nameSurname);
      companyName                 = root.findViewById(R.id.companyName);
      logOutButton                = root.findViewById(R.id.logOut);
      reportsButton               = root.findViewById(R.id.reports);
      sssButton                   = root.findViewById(R.id.sss);
      userGuideButton             = root.findViewById(R.id.userGuide);
      deviceGuideButton           = root.findViewById(R.id.deviceGuide);
      supportButton               = root.findViewById(R.id.support);
      notificationsButton         = root.findViewById(R.id.notifications);
      settingsButton              = root.findViewById(R.id.settings);
      settingsExpanded            = root.findViewById(R.id.settingsExpanded);
      changeLanguageButton        = root.findViewById(R.id.changeLanguage);
      addMobileButton             = root.findViewById(R.id.add_mobile);
      pointsButton                = root.findViewById(R.id.points);
      notificationSettingsButton  = root.findViewById(R.id.notificationSettings);
      seperator                   = root.findViewById(R.id.separator4);
      copyRight                   = root.findViewById(R.id.copyRight);
      version                     = root.findViewById(R.id.version);
      lyt_points                  = root.findViewById(R.id.lyt_points);
      sp_points                   = root.findViewById(R.id.sp_points);
      logoutseperator             = root.findViewById(R.id.separator8);
      logoutExpanded              = root.findViewById(R.id.logoutExpanded);
      logoutThisPlatformButton    = root.findViewById(R.id.logoutButton);
      logoutAllPlatformButton     = root.findViewById(R.id.logoutAllPlatformButton);


      // Enabled from the start and tied to this fragment's view lifecycle, so it stops receiving back
      // presses once the view is destroyed.
      OnBackPressedCallback callback = new OnBackPressedCallback(true) {
         @Override
         public void handleOnBackPressed() {
            if (getParentFragmentManager() != null) {
               getParentFragmentManager().popBackStack();
            }
         }
      };
      // Because it is registered against the view lifecycle, each new view adds a fresh callback
      // and the old one is removed when its view is destroyed.
      requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);

   }

   @Override
   public void handler() {
      // Fills the header first; the listeners below are independent of each other, so their order
      // does not matter.
      setName();
      setLogOutButtonListener();
      setReportsButtonListener();
      setSSSButtonListener();
      setUserGuideButtonListener();
      setDeviceGuideButtonListener();
      setSupportButtonListener();
      setNotificationsButtonListener();
      setSettingsButtonListener();
      setChangeLanguageButtonListener();
      setAddMobileButtonListener();
      setPointsButtonListener();
      setNotificationSettingsButton();
      setCopyRight();
      // Reopens the settings section when the view is rebuilt while the fragment itself survived,
      // for example after returning from the back stack; the assignment keeps the value it already
      // has.
      if(showSettingsExpanded){
         settingsExpanded.setVisibility(View.VISIBLE);
         seperator.setVisibility(View.GONE);
         showSettingsExpanded = true;
      }
   }

   /**
    * Runs when the fragment instance is destroyed rather than its view, so showSettingsExpanded
    * keeps its value while only the view is recreated and resets for a new instance.
    */
   @Override
   public void onDestroy() {
      super.onDestroy();
      initial                     = null;
      nameSurname                 = null;
      companyName                 = null;
      logOutButton                = null;
      reportsButton               = null;
      notificationsButton         = null;
      supportButton               = null;
      settingsButton              = null;
      changeLanguageButton        = null;
      addMobileButton             = null;
      pointsButton                = null;
      settingsExpanded            = null;
      showSettingsExpanded        = false;
      notificationSettingsButton  = null;
      seperator                   = null;
      copyRight                   = null;
      version                     = null;
   }

   @Override
   public void onResume() {
      // Applies Config.language before super.onResume, so strings read after this point use the
      // stored language; texts that were already set stay as they are until they are set again.
      updateResources(getContext(), Config.language);
      super.onResume();
   }

}
