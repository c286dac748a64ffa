/*
 * Provides a base fragment whose subclasses set layoutId and override the empty hooks setViewRef,
 * handler, created and reset. onCreateView inflates the layout and registers the instance as
 * MainActivity.Current.activeFragment. onViewCreated then calls the hooks in a fixed order, and
 * each onResume runs a ResumeTask while Config.user is null. The remaining methods turn drawable
 * resources into map marker descriptors for Google Maps and Huawei HMS maps, some with a text
 * label. They store results in LruCaches held statically on Config, so every fragment shares them.
 */
package com.sysabex.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.sysabex.activity.MainActivity;
import com.sysabex.task.AsyncResponse;
import com.sysabex.task.ResumeTask;
import com.sysabex.task.TaskRunner;
import com.sysabex.util.Config;

import androidx.appcompat.content.res.AppCompatResources;

public abstract class BaseFragment extends Fragment {

    /**
     * This instance's inflated layout.
     */
    protected View view;
    public Handler handler;
    /**
     * Layout resource inflated by onCreateView; each subclass must set it before the view is
     * created, since it is read there without a check.
     */
    protected int layoutId;
    /**
     * Taken from MainActivity.Current in onCreateView, so it stays null until the view has been
     * created.
     */
    protected FragmentManager fragmentManager;

    /**
     * Created lazily by getRunner and then reused for the lifetime of this fragment instance.
     */
    private TaskRunner taskRunner;

    private void getFragmentActivity() {
        fragmentManager = MainActivity.Current.getSupportFragmentManager();
    }

    /**
     * Does nothing unless Config.user is null. It shows a progress dialog and executes a
     * ResumeTask on a fresh TaskRunner. When the task reports back, it hides the dialog by passing
     * nulls and calls the reset hook so subclasses can react.
     */
    private void init() {
        if (Config.user == null) {
            Config.progressDialogMessage(getContext(), "...");
            new TaskRunner().executeAsync(new ResumeTask(getContext(), new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    Config.progressDialogMessage(null, null);
                    reset();
                }
            }));
        }
    }

    /**
     * Returns null when the fragment is not attached, because the build path needs getContext and
     * getResources. Otherwise decodes the resource as a raster image and scales it without
     * filtering to a square 50 dp wide, ignoring its aspect ratio; at density 2.0 that is 100 x
     * 100 px.
     */
    public BitmapDescriptor bitmapDescriptorFromVector(int id) {
        if (!isAdded()) {
            return null;
        }
        // The descriptor is built below whenever this lookup yields null, then handed to
        // setBitmapCache under the bare resource id.
        BitmapDescriptor bitmapDescriptor = getBitmapCache(String.valueOf(id));
        if (bitmapDescriptor == null) {
            float scale = getContext().getResources().getDisplayMetrics().density;
            int dp = (int) (50 * scale);
            Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), id), dp, dp, false);
            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            setBitmapCache(String.valueOf(id), bitmapDescriptor);
        }
        // A collection is requested on every call, whether or not a descriptor was built.
        System.gc();
        return bitmapDescriptor;
    }


    /**
     * Renders the drawable at its intrinsic pixel size onto an ARGB_8888 bitmap, so the marker
     * keeps the resource's own dimensions instead of the 50 dp square. Uses the same bare-id key
     * as bitmapDescriptorFromVector(int) and bitmapDescriptorFromVectorSVG(int).
     */
    public BitmapDescriptor bitmapDescriptorFromVectorIntrinsicSize(int id) {
        if (!isAdded()) {
            return null;
        }
        BitmapDescriptor bitmapDescriptor = getBitmapCache(String.valueOf(id));
        if (bitmapDescriptor == null) {
            Drawable vectorDrawable = getResources().getDrawable(id);
            // A freshly loaded drawable has empty bounds and would draw nothing, so the bounds are
            // set to match the bitmap before draw.
            vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
            Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            vectorDrawable.draw(canvas);
            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            setBitmapCache(String.valueOf(id), bitmapDescriptor);
        }
        System.gc();
        return bitmapDescriptor;
    }

    /**
     * Loads the drawable through AppCompatResources, renders it at intrinsic size and writes white
     * anti-aliased text over it. Text that Config.isNotNull rejects is replaced by "-", so a label
     * is always drawn. The key is the id followed directly by the trimmed text, e.g. id 7 with "
     * 12 " gives "712".
     */
    public BitmapDescriptor bitmapDescriptorFromVectorSVG(int id, String text) {
        if (!isAdded()) {
            return null;
        }
        if (!Config.isNotNull(text)) {
            text = "-";
        }
        BitmapDescriptor bitmapDescriptor = getBitmapCache(String.valueOf(id) + text.trim());
        if (bitmapDescriptor == null) {
            Drawable vectorDrawable = AppCompatResources.getDrawable(getContext(), id);
            vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
            Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            float scale = getContext().getResources().getDisplayMetrics().density;
            Canvas canvas = new Canvas(bitmap);
            vectorDrawable.draw(canvas);
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.WHITE);
            // Font size shrinks by one density unit per character: for "12" at density 2.0 it is
            // (15 - 2) * 2 = 26 px.
            textPaint.setTextSize((15 - text.length()) * scale);
            Rect bounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            // Baseline sits 10 px below the vertical middle of the bitmap.
            int y = (bitmap.getHeight() / 2) + 10;
            // The horizontal start uses integer division: for "12" on a 96 px wide bitmap, x = 96
            // / 3 - 10 / 2 = 32 - 5 = 27. The untrimmed text is drawn, while the cache key uses
            // the trimmed one.
            canvas.drawText(text, (bitmap.getWidth() / (text.length() + 1)) - (10 / text.length()), y, textPaint);
            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            setBitmapCache(String.valueOf(id) + text.trim(), bitmapDescriptor);
        }
        System.gc();
        return bitmapDescriptor;
    }

    /**
     * Hook called last in onViewCreated with the saved state; empty here so subclasses override
     * only what they need.
     */
    public void created(Bundle savedInstanceState) {

    }

    // Google Maps descriptors are never read back from the cache
    public BitmapDescriptor getBitmapCache(String key) {
        return null;
    }

    /**
     * Returns null until setHMSBitmapCache has created Config.bitmapLruCacheHMS, and also for any
     * key not stored or already evicted.
     */
    public com.huawei.hms.maps.model.BitmapDescriptor getHMSBitmapCache(String key) {
        if (Config.bitmapLruCacheHMS != null) {
            return Config.bitmapLruCacheHMS.get(key);
        } else {
            return null;
        }
    }

    /**
     * Lazily creates one TaskRunner per fragment instance; init uses its own separate TaskRunner
     * instead of this one.
     */
    public TaskRunner getRunner() {
        if (taskRunner == null) {
            taskRunner = new TaskRunner();
        }
        return taskRunner;
    }

    /**
     * Hook called by onViewCreated after setViewRef and before created.
     */
    public void handler() {

    }

    /**
     * Huawei counterpart of bitmapDescriptorFromVector(int) with the same 50 dp unfiltered
     * scaling. Its lookup goes through getHMSBitmapCache, so a later call for the same id returns
     * the stored descriptor without decoding again.
     */
    public com.huawei.hms.maps.model.BitmapDescriptor hmsbitmapDescriptorFromVector(int id) {
        if (!isAdded()) {
            return null;
        }
        com.huawei.hms.maps.model.BitmapDescriptor bitmapDescriptor = getHMSBitmapCache(String.valueOf(id));
        if (bitmapDescriptor == null) {
            float scale = getContext().getResources().getDisplayMetrics().density;
            int dp = (int) (50 * scale);
            Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), id), dp, dp, false);
            bitmapDescriptor = com.huawei.hms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap);
            setHMSBitmapCache(String.valueOf(id), bitmapDescriptor);
        }
        System.gc();
        return bitmapDescriptor;
    }


    /**
     * Stores under the bare id, the same key that hmsbitmapDescriptorFromVector(int) and
     * hmsbitmapDescriptorFromVectorSVG(int) use. For one id, whichever of the three runs first
     * supplies the descriptor the others return while it stays cached.
     */
    public com.huawei.hms.maps.model.BitmapDescriptor hmsbitmapDescriptorFromVectorIntrinsicSize(int id) {
        if (!isAdded()) {
            return null;
        }
        com.huawei.hms.maps.model.BitmapDescriptor bitmapDescriptor = getHMSBitmapCache(String.valueOf(id));
        if (bitmapDescriptor == null) {
            Drawable vectorDrawable = getResources().getDrawable(id);
            vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
            Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            vectorDrawable.draw(canvas);
            bitmapDescriptor = com.huawei.hms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap);
            setHMSBitmapCache(String.valueOf(id), bitmapDescriptor);
        }
        System.gc();
        return bitmapDescriptor;
    }

    /**
     * Like the intrinsic-size variant but loads through AppCompatResources; shares that variant's
     * bare-id key.
     */
    public com.huawei.hms.maps.model.BitmapDescriptor hmsbitmapDescriptorFromVectorSVG(int id) {
        if (!isAdded()) {
            return null;
        }
        com.huawei.hms.maps.model.BitmapDescriptor bitmapDescriptor = getHMSBitmapCache(String.valueOf(id));
        if (bitmapDescriptor == null) {
            Drawable vectorDrawable = AppCompatResources.getDrawable(getContext(), id);
            vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
            Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            vectorDrawable.draw(canvas);
            bitmapDescriptor = com.huawei.hms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap);
            setHMSBitmapCache(String.valueOf(id), bitmapDescriptor);
        }
        System.gc();
        return bitmapDescriptor;
    }

    /**
     * Pops only when the activity's back stack holds more than one entry, so the last entry is
     * never removed here; with a count of 1 the call does nothing.
     */
    public void onBackPressed() {
        int fragLength = MainActivity.Current.getSupportFragmentManager().getBackStackEntryCount();
        if (fragLength > 1) {
            MainActivity.Current.getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Inflates with attachToRoot false, because the fragment manager adds the returned view to
     * container itself. Then records the activity's fragment manager and claims activeFragment for
     * this instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(layoutId, container, false);
        getFragmentActivity();
        MainActivity.Current.activeFragment = this;
        return view;
    }

    /**
     * init runs after super.onResume on every resume, so the ResumeTask is started again each time
     * the fragment returns while Config.user is still null.
     */
    @Override
    public void onResume() {
        super.onResume();
        init();
    }

    /**
     * setViewRef receives the inflated view first, so handler and then created can use whatever
     * references it stores.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setViewRef(view);
        handler();
        created(savedInstanceState);
    }

    /**
     * Hook invoked once the ResumeTask started by init has finished; empty by default.
     */
    public void reset() {

    }

    /**
     * Creates the shared Config.bitmapLruCache on first use, then stores the descriptor, replacing
     * any value already held under the key.
     */
    public void setBitmapCache(String key, BitmapDescriptor bitmapDescriptor) {
        if (Config.bitmapLruCache == null) {
            // maxMemory is the heap limit in KiB and cacheSize is one fifth of it: a 256 MiB limit
            // gives 262144 KiB and a size of 52428.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            final int cacheSize = maxMemory / 5;
            Config.bitmapLruCache = new LruCache<>(cacheSize);
        }
        Config.bitmapLruCache.put(key, bitmapDescriptor);
    }

    /**
     * Same lazy creation and sizing as setBitmapCache, for the Huawei cache that getHMSBitmapCache
     * reads.
     */
    public void setHMSBitmapCache(String key, com.huawei.hms.maps.model.BitmapDescriptor bitmapDescriptor) {
        if (Config.bitmapLruCacheHMS == null) {
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            final int cacheSize = maxMemory / 5;
            Config.bitmapLruCacheHMS = new LruCache<>(cacheSize);
        }
        Config.bitmapLruCacheHMS.put(key, bitmapDescriptor);
    }

    /**
     * Draws the drawable scaled to a 50 dp square, then writes the text in black 9 dp type, left
     * aligned from x = 0. Text rejected by Config.isNotNull becomes "-". The key joins the id and
     * the trimmed text with an underscore, e.g. "7_A".
     */
    public BitmapDescriptor bitmapDescriptorFromVector(int id, String text) {
        if (!isAdded()) {
            return null;
        }
        if (!Config.isNotNull(text)) {
            text = "-";
        }
        BitmapDescriptor bitmapDescriptor = getBitmapCache(String.valueOf(id) + "_" + text.trim());
        if (bitmapDescriptor == null) {
            float scale = getContext().getResources().getDisplayMetrics().density;
            int size = (int) (50 * scale);
            Drawable vectorDrawable = AppCompatResources.getDrawable(getContext(), id);
            vectorDrawable.setBounds(0, 0, size, size);
            // A blank size x size bitmap is the base here; the drawable is then drawn onto it,
            // scaled to the same size x size bounds.
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            vectorDrawable.draw(canvas);

            TextPaint textPaint = new TextPaint();
            textPaint.setColor(Color.BLACK);
            textPaint.setTypeface(Typeface.create("roboto_medium", Typeface.NORMAL));
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(9 * scale);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setLinearText(true);
            Rect bounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            // Text wider than the bitmap is cut at the end with an ellipsis; at density 3.0 the
            // width limit is 150 px and the font 27 px.
            CharSequence label = TextUtils.ellipsize(text, textPaint, size, TextUtils.TruncateAt.END);
            int x = 0;
            // Using the bitmap height as the baseline puts the text on the bottom edge of the
            // bitmap.
            int y = bitmap.getHeight();
            canvas.drawText(label, 0, label.length(), x, y, textPaint);

            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            setBitmapCache(String.valueOf(id) + "_" + text.trim(), bitmapDescriptor);
        }
        System.gc();
        return bitmapDescriptor;
    }

    /**
     * Huawei counterpart of the labelled Google method with the same drawing steps. Its key is the
     * id followed directly by the trimmed text with no underscore.
     * hmsbitmapDescriptorFromVectorSVG(int, String) uses that same key, so for equal arguments the
     * two share cached descriptors.
     */
    public com.huawei.hms.maps.model.BitmapDescriptor hmsbitmapDescriptorFromVector(int id, String text) {
        if (!isAdded()) {
            return null;
        }
        if (!Config.isNotNull(text)) {
            text = "-";
        }
        com.huawei.hms.maps.model.BitmapDescriptor bitmapDescriptor = getHMSBitmapCache(String.valueOf(id) + text.trim());
        if (bitmapDescriptor == null) {
            float scale = getContext().getResources().getDisplayMetrics().density;
            int size = (int) (50 * scale);
            Drawable vectorDrawable = AppCompatResources.getDrawable(getContext(), id);
            vectorDrawable.setBounds(0, 0, size, size);
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            vectorDrawable.draw(canvas);

            TextPaint textPaint = new TextPaint();
            textPaint.setColor(Color.BLACK);
            textPaint.setTypeface(Typeface.create("roboto_medium", Typeface.NORMAL));
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(9 * scale);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setLinearText(true);
            Rect bounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            CharSequence label = TextUtils.ellipsize(text, textPaint, size, TextUtils.TruncateAt.END);
            int x = 0;
            int y = bitmap.getHeight();
            canvas.drawText(label, 0, label.length(), x, y, textPaint);

            bitmapDescriptor = com.huawei.hms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap);
            setHMSBitmapCache(String.valueOf(id) + text.trim(), bitmapDescriptor);
        }
        System.gc();
        return bitmapDescriptor;
    }

    /**
     * Hook called first in onViewCreated with the inflated view.
     */
    public void setViewRef(View view) {

    }

    /**
     * Huawei counterpart of bitmapDescriptorFromVectorSVG(int, String), with the same white label
     * sizing and placement, stored in the HMS cache that later calls read back.
     */
    public com.huawei.hms.maps.model.BitmapDescriptor hmsbitmapDescriptorFromVectorSVG(int id, String text) {
        if (!isAdded()) {
            return null;
        }
        if (!Config.isNotNull(text)) {
            text = "-";
        }
        com.huawei.hms.maps.model.BitmapDescriptor bitmapDescriptor = getHMSBitmapCache(String.valueOf(id) + text.trim());
        if (bitmapDescriptor == null) {
            Drawable vectorDrawable = AppCompatResources.getDrawable(getContext(), id);
            vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
            Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            float scale = getContext().getResources().getDisplayMetrics().density;
            Canvas canvas = new Canvas(bitmap);
            vectorDrawable.draw(canvas);
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize((15 - text.length()) * scale);
            Rect bounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            int y = (bitmap.getHeight() / 2) + 10;
            canvas.drawText(text, (bitmap.getWidth() / (text.length() + 1)) - (10 / text.length()), y, textPaint);
            bitmapDescriptor = com.huawei.hms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap);
            setHMSBitmapCache(String.valueOf(id) + text.trim(), bitmapDescriptor);
        }
        System.gc();
        return bitmapDescriptor;
    }

    /**
     * Renders the drawable, loaded through AppCompatResources, at intrinsic size and without a
     * label; keyed by the bare id like the other unlabelled Google variants.
     */
    public BitmapDescriptor bitmapDescriptorFromVectorSVG(int id) {
        if (!isAdded()) {
            return null;
        }
        BitmapDescriptor bitmapDescriptor = getBitmapCache(String.valueOf(id));
        if (bitmapDescriptor == null) {
            Drawable vectorDrawable = AppCompatResources.getDrawable(getContext(), id);
            vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
            Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            vectorDrawable.draw(canvas);
            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            setBitmapCache(String.valueOf(id), bitmapDescriptor);
        }
        System.gc();
        return bitmapDescriptor;
    }


}
