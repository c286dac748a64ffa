/*
 * Checks the request rules that the fleet-service call classes share. Each test either points the
 * app at a plain `HttpServer` that gives every request the same body and counts them, or uses the
 * server inherited from `StubTest`, and then reads the call's outcome. Empty or incomplete replies
 * are tried five times in all, the update check is sent once, any nonzero status fails, and a lost
 * session clears the user and restarts the login screen only when a session existed.
 */
package com.sysabex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.sysabex.model.User;
import com.sysabex.task.StubTest;
import com.sysabex.util.Config;

import org.junit.After;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/** The rules every call rests on: retries, status codes, and the forced logout when the session is gone. */
public class CallRulesTest extends StubTest {

    /**
     * Started only by `answerAlways`. It stays null in tests that use the inherited server, hence
     * the null check before stopping it.
     */
    private HttpServer fixed;

    @After
    public void stopFixed() {
        if (fixed != null) fixed.stop(0);
    }

    /** Points the app at a server that counts the requests and answers each with the same body. */
    private AtomicInteger answerAlways(String body) throws Exception {
        // Incremented on the server's handler thread and read on the test thread, hence atomic.
        AtomicInteger count = new AtomicInteger();
        fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fixed.createContext("/", ex -> {
            count.incrementAndGet();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // With the JDK `HttpServer`, a length of 0 asks for chunked encoding and -1 means no
            // body. So the empty string is sent as a truly empty reply: `""` gives -1, `"{}"`
            // gives 2.
            ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        fixed.start();
        // Replaces the base URL set up for the inherited server, so every call in the test reaches
        // this counting server instead.
        ServiceConfig.SERVICE_URI = "http://127.0.0.1:" + fixed.getAddress().getPort() + "/api/";
        return count;
    }

    @Test
    public void emptyReplyIsRetriedFiveTimesAndKeepsNoResult() throws Exception {
        AtomicInteger count = answerAlways("");
        Config.user = null;
        // `FetchUser` does its work in its constructor. The five requests counted next show that
        // the empty reply was retried up to the limit.
        new FetchUser(context);
        assertEquals(5, count.get());
        // No user is built from an empty reply.
        assertNull(Config.user);
        assertFalse(new RegisterSysabex(context, "login-token").getValidation());   // not the earlier success
    }

    @Test
    public void missingListKeyIsRetriedFiveTimes() throws Exception {
        // A JSON object without the expected list key counts as a failure and is retried like an
        // empty reply. The call then ends with an empty list.
        AtomicInteger count = answerAlways("{}");
        assertTrue(new FetchCustomerPoints(context).getCustomerPointList().isEmpty());
        assertEquals(5, count.get());
    }

    @Test
    public void updateCheckIsSentOnceAndStatusOneAsksForUpdate() throws Exception {
        AtomicInteger count = answerAlways("{\"status\":1,\"errorDesc\":\"Update\"}");
        // The status comes back as the status code after a single request, with no retry as in the
        // fetches above.
        assertEquals(1, new ForceUpdateControl(context).getStatusCode());
        assertEquals(1, count.get());
    }

    @Test
    public void statusOtherThanZeroFails() {
        // Each request here is one the inherited server answers with a nonzero status, so each
        // `call` reports failure.
        assertFalse(new SetCustomerPoint(context, "", "40.9", "29.1", "100", "1").call());
        assertFalse(new UpdatePoint(context, "Depo", "40.9", "29.1", "999", "100", "1").call());
        assertFalse(new DeletePoint(context, "999").call());
        assertEquals("Unknown notification.", new SetAlarmToUserMobiles(context, "NO_SUCH", 1).call());   // shown, and the settings reloaded
    }

    @Test
    public void goneSessionLogsOutAndRestartsTheAppButNoSessionHasNoneToLose() throws Exception {
        Intent[] restart = new Intent[1];
        // Records the restart intent and then throws, so the test sees the restart without running
        // the exit that follows it.
        Context app = new ContextWrapper(context) {
            @Override
            public void startActivity(Intent intent) {   // the last step before System.exit
                restart[0] = intent;
                throw new IllegalStateException("exit");
            }
        };
        User user = new User();
        Config.user = user;
        ServiceConfig.Token = null;   // no session yet, as on a screen recreated with its process: none to lose
        // With no token there is no session to lose, so `FetchUser` leaves the user object in
        // place.
        new FetchUser(app);
        assertSame(user, Config.user);
        ServiceConfig.Token = "gone";
        // With a token the server does not accept, `FetchUser` clears the user and starts the
        // restart. The throw from `startActivity` surfaces here.
        assertThrows(IllegalStateException.class, () -> new FetchUser(app));
        assertNull(Config.user);
        // The restart intent names the splash login screen.
        assertEquals("com.sysabex.activity.FastLoginActivity", restart[0].getComponent().getClassName());
    }
}
