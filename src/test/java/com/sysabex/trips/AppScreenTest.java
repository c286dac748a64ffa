package com.sysabex.trips;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.db.ServiceConfig;
import com.sysabex.dssgate.service.UrlConfig;
import com.sysabex.stub.StartApp;
import com.sysabex.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Logs in through the launcher against the stand-in server, as the app starts, and leaves the main screen open; on a phone-sized screen, which the trip maps' camera fit needs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public abstract class AppScreenTest {
    protected StubServer server;
    protected MainActivity main;

    @Before
    public void logIn() throws Exception {
        Field paths = FileProvider.class.getDeclaredField("sCache");   // an earlier test's files folder
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        server = StubServer.start(0);
        ServiceConfig.SERVICE_URI = server.url("/api/");
        ServiceConfig.ADDRESS_URI = server.url("/address/");
        UrlConfig.prodBaseUrl = server.url("/gate/");
        main = StartApp.logIn("5321112233", "secret1");
    }

    @After
    public void stop() throws Exception {
        StartApp.settle();   // tasks still running hand their results to this test's screens, not to the next test
        server.stop();
        com.sysabex.util.Config.clearAllData();   // statics outlive the test class
        com.sysabex.util.Config.clickClose = false;   // left by the map tab, skips the next MapIconsTask's fetch
        com.sysabex.util.Config.mobileS = false;   // left by the single-vehicle trips screen
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        StartApp.waitFor(done);
    }

    protected Fragment fragment(String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** A list's row, laid out. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The check mark at the end of a group row's name, or null. */
    protected static Drawable checkMark(View groupRow) {
        return ((TextView) groupRow.findViewById(R.id.textCellFrame)).getCompoundDrawables()[2];
    }
}
