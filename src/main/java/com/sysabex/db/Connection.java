package com.sysabex.db;

import android.content.Context;

import com.sysabex.util.FSLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request to the service: the session token and the app name travel as the "token" and
 * "appName" headers, params as the JSON body (none on GET). HTTP 401 means the session is gone, when the
 * request carried one.
 */
public class Connection {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    JSONObject params;
    private final String method;
    private final String url;
    private Call call;
    private boolean logout;

    public Connection(Context context, String method, String url) {
        this.method = method;
        this.url = url;
    }

    /**
     * Returns the reply's JSON object, or null when the request fails or the reply is not one.
     */
    public JSONObject getConnectionMethod() {
        Request.Builder builder = new Request.Builder().url(url)
                .method(method, "GET".equals(method) ? null : RequestBody.create(JSON, params == null ? "{}" : params.toString()))
                .header("appName", ServiceConfig.APP_NAME);
        if (ServiceConfig.Token != null) builder.header("token", ServiceConfig.Token);
        call = ServiceConfig.getClient().newCall(builder.build());
        try (Response response = call.execute()) {
            logout = response.code() == 401 && call.request().header("token") != null;
            return response.code() == 401 ? null : new JSONObject(response.body().string());
        } catch (IOException | JSONException e) {
            FSLog.setLog(e.getMessage());
            return null;
        }
    }

    public void closeConnection() {
        if (call != null) call.cancel();
        ServiceConfig.closedConnection = true;
    }

    public boolean getLogout() {
        return logout;
    }
}
