package com.sysabex.task;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;


import com.sysabex.db.RegisterSysabex;
import com.sysabex.db.ServiceConfig;
import com.sysabex.stub.StartApp;
import com.sysabex.stub.StubServer;
import com.sysabex.util.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Function;

/** Starts the stand-in server, signs in through a gateway login token, and runs tasks as the app does. */
@RunWith(RobolectricTestRunner.class)
public abstract class StubTest {
    protected final Context context = RuntimeEnvironment.getApplication();
    protected StubServer server;

    @Before
    public void signIn() throws Exception {
        server = StubServer.start(0);
        ServiceConfig.SERVICE_URI = server.url("/api/");
        ServiceConfig.ADDRESS_URI = server.url("/address/");
        Config.language = "en";
        Config.settings = null;   // an earlier test's application cached its own
        Config.appSettings = null;
        StubServer.loginTokens.add("login-token");
        new RegisterSysabex(context, "login-token");
    }

    @After
    public void stop() throws Exception {
        StartApp.settle();   // tasks still running hand their results to this test's screens, not to the next test
        server.stop();
        Config.clearAllData();   // statics outlive the test class
        Config.clickClose = false;   // which clearAllData keeps: the next map would skip its first fetch
    }

    /** Runs the task through TaskRunner and returns what it hands its delegate, which must be on the main thread. */
    protected Object run(Function<AsyncResponse, BaseTask> task) throws InterruptedException {
        Object[] out = {this};
        new TaskRunner().executeAsync(task.apply(result -> {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            out[0] = result;
        }));
        for (int i = 0; i < 2000 && out[0] == this; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotSame("the task delivered nothing", this, out[0]);
        return out[0];
    }
}
