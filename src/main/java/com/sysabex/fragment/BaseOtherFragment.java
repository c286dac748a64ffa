/*
 * Provides a lighter base fragment that fills MainActivity.Current.activeOtherFragment.
 * onCreateView inflates layoutId and claims that slot, and onDestroy releases it. onViewCreated
 * calls setViewRef, handler and created in that order. Its marker helpers build Google Maps and
 * Huawei HMS descriptors on every call, with no caching and no isAdded check, so they must only be
 * called while the fragment has a context.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.sysabex.activity.MainActivity;
import com.sysabex.task.TaskRunner;

import androidx.appcompat.content.res.AppCompatResources;

public abstract class BaseOtherFragment extends Fragment {

    /**
     * This instance's inflated layout, as in BaseFragment.
     */
    protected View view;
    protected Handler handler;
    /**
     * Resource inflated by onCreateView; subclasses set it before the view is created.
     */
    protected int layoutId;
    protected FragmentManager fragmentManager;

    /**
     * Lazily created by getRunner and reused by this instance afterwards.
     */
    private TaskRunner taskRunner;

    private void getFragmentActivity() {
        fragmentManager = MainActivity.Current.getSupportFragmentManager();
    }

    /**
     * Decodes the resource as a raster image and scales it without filtering to a 50 dp square. It
     * dereferences getContext, which is null before attach, so calling it then throws.
     */
    public BitmapDescriptor bitmapDescriptorFromVector(int id) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        int dp = (int) (50 * scale);
        Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), id), dp, dp, false);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Renders the drawable at its intrinsic pixel size into an ARGB_8888 bitmap; setting the
     * bounds first is what lets draw fill the bitmap.
     */
    public BitmapDescriptor bitmapDescriptorFromVectorIntrinsicSize(int id) {
        Drawable vectorDrawable = getResources().getDrawable(id);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }


    /**
     * Hook called last in onViewCreated with the saved state.
     */
    public void created(Bundle savedInstanceState) {

    }

    public TaskRunner getRunner() {
        if (taskRunner == null) {
            taskRunner = new TaskRunner();
        }
        return taskRunner;
    }

    /**
     * Hook called between setViewRef and created.
     */
    public void handler() {

    }

    /**
     * Huawei version of bitmapDescriptorFromVector(int) with identical scaling.
     */
    public com.huawei.hms.maps.model.BitmapDescriptor hmsbitmapDescriptorFromVector(int id) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        int dp = (int) (50 * scale);
        Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), id), dp, dp, false);
        return com.huawei.hms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Huawei version of the intrinsic-size render, with the same bounds and bitmap steps.
     */
    public com.huawei.hms.maps.model.BitmapDescriptor hmsbitmapDescriptorFromVectorIntrinsicSize(int id) {
        Drawable vectorDrawable = getResources().getDrawable(id);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return com.huawei.hms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Empty hook: unlike in BaseFragment, nothing is popped here unless a subclass overrides it.
     */
    public void onBackPressed() {

    }

    /**
     * Inflates without attaching, records the activity's fragment manager and claims
     * activeOtherFragment for this instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(layoutId, container, false);
        getFragmentActivity();
        MainActivity.Current.activeOtherFragment = this;
        return view;
    }

    /**
     * Clears the slot only if this fragment is still activeOtherFragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (MainActivity.Current.activeOtherFragment == this) {
            MainActivity.Current.activeOtherFragment = null;
        }
    }

    /**
     * Hooks run in the order setViewRef, handler, created, matching BaseFragment.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setViewRef(view);
        handler();
        created(savedInstanceState);
    }

    /**
     * Returns null for null text instead of substituting a placeholder. The resource is first
     * decoded as a raster image scaled to a 50 dp square, and the drawable is then drawn over it
     * with the same bounds. The text is ellipsized to that width and drawn in black 9 dp type with
     * its baseline on the bottom edge; at density 2.0 the square is 100 px and the font 18 px.
     */
    public BitmapDescriptor bitmapDescriptorFromVector(int id, String text) {
        if (text == null) return null;
        float scale = getContext().getResources().getDisplayMetrics().density;
        int size = (int) (50 * scale);
        Drawable vectorDrawable = AppCompatResources.getDrawable(getContext(), id);
        vectorDrawable.setBounds(0, 0, size, size);
        Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getContext().getResources(), id), size, size, false);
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
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Huawei version of the labelled method above, with the same null check, layering and text
     * layout.
     */
    public com.huawei.hms.maps.model.BitmapDescriptor hmsbitmapDescriptorFromVector(int id, String text) {
        if (text == null) return null;
        float scale = getContext().getResources().getDisplayMetrics().density;
        int size = (int) (50 * scale);
        Drawable vectorDrawable = AppCompatResources.getDrawable(getContext(), id);
        vectorDrawable.setBounds(0, 0, size, size);
        Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getContext().getResources(), id), size, size, false);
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
        return com.huawei.hms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Hook that receives the inflated view first in onViewCreated.
     */
    public void setViewRef(View view) {

    }


}
