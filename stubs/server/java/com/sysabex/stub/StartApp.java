// The host's part of the README's start command: the stand-in server on its fixed port and the app under Robolectric.
package com.sysabex.stub;

import com.sysabex.InfomobilApp;
import com.sysabex.db.ServiceConfig;
import com.sysabex.util.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(8765);
        try {
            InfomobilApp app = (InfomobilApp) RuntimeEnvironment.getApplication();
            System.out.println("[start] " + app.getClass().getName() + " started; fleet service " + ServiceConfig.SERVICE_URI
                    + " (app " + ServiceConfig.APP_NAME + "), language " + Config.language + ", stand-in server " + server.url("/"));
        } finally {
            server.stop();
        }
    }
}
