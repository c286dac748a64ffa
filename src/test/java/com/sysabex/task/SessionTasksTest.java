/*
 * Covers the sign-in tasks: registering with a login token, resuming from the token kept in
 * preferences, loading the user, logging out on this device or everywhere, and the version check.
 * Session state lives in statics, ServiceConfig.Token and Config.user, which the tasks write and
 * the assertions read. The base class has already signed in once before each test. Logout is
 * checked by asking the server's auth/validate endpoint which tokens it still accepts.
 */
package com.sysabex.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sysabex.db.ForceUpdateControl;
import com.sysabex.db.RegisterSysabex;
import com.sysabex.db.ServiceConfig;
import com.sysabex.util.Config;

import org.junit.Test;

import okhttp3.Request;
import okhttp3.Response;

public class SessionTasksTest extends StubTest {

    @Test
    public void registersWithGatewayTokenAndRefusesOthers() throws Exception {
        // login-token is the one the base class added to StubServer.loginTokens, so it validates
        // and any other string is refused with the error text below.
        RegisterSysabex ok = (RegisterSysabex) run(d -> new RegisterTask(context, "login-token", d));
        assertTrue(ok.getValidation());
        RegisterSysabex refused = (RegisterSysabex) run(d -> new RegisterTask(context, "forged", d));
        assertFalse(refused.getValidation());
        assertEquals("The login could not be verified.", refused.getErrorDesc());
    }

    @Test
    public void resumeRegistersWithTheStoredLoginTokenAndFetchesUser() throws Exception {
        // commit writes at once, so ResumeTask finds the token on its first read. Clearing
        // ServiceConfig.Token keeps the task from reusing the session made in setup.
        context.getSharedPreferences("Login", Context.MODE_PRIVATE).edit().putString("ttoken", "login-token").commit();
        ServiceConfig.Token = null;
        // ResumeTask hands its delegate null, so its effect is read from Config.user.
        assertNull(run(d -> new ResumeTask(context, d)));
        assertEquals("demo", Config.user.getUsername());
    }

    @Test
    public void fetchesUser() throws Exception {
        assertNull(run(d -> new FetchUserTask(context, d)));
        assertEquals("Deniz Yılmaz", Config.user.getFirstLastName());
        assertEquals(1, Config.user.getRightGeo());
    }

    @Test
    public void logsOutHereThenEverywhere() throws Exception {
        // first is the session opened in setup; each RegisterTask below opens another and replaces
        // ServiceConfig.Token.
        String first = ServiceConfig.Token;
        run(d -> new RegisterTask(context, "login-token", d));
        run(d -> new LogoutTask(context, false, d));
        assertEquals(401, validate(ServiceConfig.Token));
        // Logging out with false ends only the current session, so the setup session still
        // validates with 200.
        assertEquals(200, validate(first));
        run(d -> new RegisterTask(context, "login-token", d));
        run(d -> new LogoutTask(context, true, d));
        // With true, every session of the user ends, including the one from setup.
        assertEquals(401, validate(first));
    }

    private int validate(String token) throws Exception {
        // The token travels in a header named token; only the status code is returned, and the
        // body is closed unread.
        try (Response r = ServiceConfig.getClients().newCall(new Request.Builder().url(ServiceConfig.SERVICE_URI + "auth/validate").header("token", token).build()).execute()) {
            return r.code();
        }
    }

    @Test
    public void letsTheCurrentVersionRun() throws Exception {
        ForceUpdateControl control = (ForceUpdateControl) run(d -> new ForceUpdateControlTask(context, d));
        assertEquals(0, control.getStatusCode());
    }
}
