/*
 * Runs one HTTP request through Connection and returns its JSON reply. A logged-out session is
 * handled by calling the logout endpoint, clearing stored data and restarting the app. The
 * Connection is kept in a field and rebuilt from method and httpGetURL by createConnection, so
 * those fields must be set before it runs.
 */
package com.sysabex.db;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sysabex.util.Config;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class CallService {
    private String httpGetURL;
    private String method;
    private JSONObject returnObject;
    private Context context;
    private Connection connection;

    public CallService(Context context) {
        this.context = context;
    }

    public void createConnection() {
        // Without a method nothing is built and connection keeps its old value, so callers set
        // method first, as getService does.
        if (this.method != null) {
            this.connection = new Connection(this.context, this.method, this.httpGetURL);
        }
    }

    public JSONObject getService(JSONObject params, String methodType, String url) throws JSONException {
        if (this.context != null) {
            this.method = methodType;
            this.httpGetURL = url;

            // A fresh instance has no connection, so the first call always takes this branch; the
            // else branch re-sends only when closedConnection reads true after closing.
            if (this.connection == null || ServiceConfig.closedConnection) {
                this.connection = null;
                createConnection();
                this.connection.params = params;
                this.returnObject = this.connection.getConnectionMethod();
            } else {
                this.connection.closeConnection();
                if (ServiceConfig.closedConnection) {
                    this.connection = null;
                    createConnection();
                    this.connection.params = params;
                    this.returnObject = this.connection.getConnectionMethod();
                    if (this.connection.getLogout()) {
                    }
                }
            }
        }

        // Checked after either branch, so a logout reply always takes precedence over the returned
        // data.
        if (this.connection.getLogout()){
            // The fcmToken value comes from SharedPreferences FB_TOKEN, key firebase_token, when
            // Config.isNotNull rejects Config.deviceID; a missing entry gives an empty string.
            if (!Config.isNotNull(Config.deviceID)){
                SharedPreferences prefs = context.getSharedPreferences("FB_TOKEN", Context.MODE_PRIVATE);
                Config.deviceID = prefs.getString("firebase_token", "");
            }

            HttpUrl.Builder httpBuilder = HttpUrl.parse(ServiceConfig.SERVICE_URI).newBuilder();
            httpBuilder.addPathSegment("logout").build();
            url = httpBuilder.toString();

            JSONObject param = new JSONObject();
            try {
                param.put("token", ServiceConfig.Token);
                param.put("fcmToken", Config.deviceID);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The logout request reuses this instance, replacing connection and httpGetURL but
            // keeping the caller's method type.
            this.connection = null;
            this.httpGetURL = url;
            createConnection();
            this.connection.params = param;
            this.connection.getConnectionMethod();

            Config.clearAllData();

            Intent mStartActivity = Intent.makeRestartActivityTask(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent());
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            context.startActivity(mStartActivity);
            System.exit(0);
            return null;
        }

        if (this.returnObject != null) return this.returnObject;

        else {
            return null;
        }
    }
}
