/*
 * Shows a transparent, undimmed dialog pinned to the top end corner, with buttons that mirror map
 * controls. Each tap except the close button is forwarded by callOnClick to the matching button on
 * the MapFragment; when that fragment or its button is null, it goes to the HMSMapFragment
 * instead. Callers build it with the constructor, which inflates and binds the layout, and then
 * call init(). That styles the window, wires the listeners, sets the layer and focus icons from
 * Config.focusClickMap and the fragments' static instances, and shows the dialog. The focus button
 * also runs a short fade-in and fade-out message, tracked through the msgTimer field.
 */
package com.sysabex.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.sysabex.R;
import com.sysabex.fragment.map.HMSMapFragment;
import com.sysabex.fragment.map.MapFragment;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;

import java.util.Objects;

import androidx.core.content.ContextCompat;

public class HiddenMapButtonsDialog extends Dialog {
    /**
     * Instance field initializers run after super(...) returns, so getContext() already holds the
     * dialog's context here, and the view exists before the constructor body binds it.
     */
    private View view = ((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_hidden_map_buttons,null);
    /**
     * Bound once by setViewRef; every listener and icon change goes through these references.
     */
    private ImageButton btnHiddenToggleLayout, btnHiddenMap,btnHiddenFocusMobile, btnHiddenZoomIn,btnHiddenZoomOut
            , btnHiddenRefresh;

    private CardView focusMsg;
    private TextView focusText;

    private MapFragment mapFragment ;
    private HMSMapFragment hmsMapFragment;

    /**
     * Non-null only while the 250 ms delay before the focus message is pending; the focus click
     * handler and the timer's onFinish both reset it to null.
     */
    private CountDownTimer msgTimer;

    /**
     * Either fragment may be null; a null argument leaves its field null, and each forwarding
     * handler then falls through to the other fragment or does nothing.
     */
    public HiddenMapButtonsDialog(Context context, int themeResId, MapFragment mapFragment, HMSMapFragment hmsMapFragment) {
        super(context, themeResId);
        setViewRef(view);
        setContentView(view);
        if (mapFragment != null) {
            this.mapFragment = mapFragment;
        }
        if (hmsMapFragment != null) {
            this.hmsMapFragment = hmsMapFragment;
        }
    }

    /**
     * Reached only through init(), and it ends by calling show(), so listeners and icons are in
     * place before the dialog is visible. setCanceledOnTouchOutside(true) lets a tap outside the
     * panel close it, just as the toggle button does.
     */
    private void handler() {
        Objects.requireNonNull(this.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        this.getWindow().setGravity(Gravity.END | Gravity.TOP);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        this.getWindow().setDimAmount(0f);
        setButtonListener();
        // The static flag sets the starting focus icon; when it is false, the layout's default
        // icon stays.
        if(Config.focusClickMap){
            btnHiddenFocusMobile.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_focus_mobile_active));
        }
        // Both static-instance checks set the same active layer icon, so it appears if either map
        // fragment reports its bottom sheet open.
        if (MapFragment.instance != null && MapFragment.instance.mapBottomSheetOpen) {
            btnHiddenMap.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.ic_map_layer_active));
        }
        if (HMSMapFragment.instance != null && HMSMapFragment.instance.mapBottomSheetOpen) {
            btnHiddenMap.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.ic_map_layer_active));
        }
        this.show();
    }
    private void setButtonListener() {
        btnHiddenToggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        btnHiddenMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // MapFragment wins whenever it and its button exist, and HMSMapFragment is only
                // the fallback; the refresh, focus and zoom handlers repeat the same pattern.
                if(getMapFragment() != null && getMapFragment().bottomSheetButton != null){
                    getMapFragment().bottomSheetButton.callOnClick();
                }else {
                    if(getHmsMapFragment() != null && getHmsMapFragment().bottomSheetButton != null){
                        getHmsMapFragment().bottomSheetButton.callOnClick();
                    }
                }

            }
        });

        btnHiddenRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refresh butonu
                if(getMapFragment() != null && getMapFragment().refreshButton != null){
                    getMapFragment().refreshButton.callOnClick();
                }else {
                    if(getHmsMapFragment() != null && getHmsMapFragment().refreshButton != null){
                        getHmsMapFragment().refreshButton.callOnClick();
                    }
                }
            }
        });

        btnHiddenFocusMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text, colour and icon are picked from the flag's value before the click is
                // forwarded below; for example, with focusClickMap false the text becomes
                // vehicle_focus_on in blue.
                if (!Config.focusClickMap) {
                    getFocusText().setText(getContext().getResources().getString(R.string.vehicle_focus_on));
                    getFocusText().setTextColor(getContext().getResources().getColor(R.color.blue));
                    getFocusMobileButton().setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_focus_mobile_active));
                } else {
                    getFocusText().setText(getContext().getResources().getString(R.string.vehicle_focus_off));
                    getFocusText().setTextColor(getContext().getResources().getColor(R.color.dark_gray));
                    getFocusMobileButton().setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_focus_mobile));
                }

                // A second tap within the 250 ms window cancels the pending message; the click is
                // still forwarded, so the restyled message matches the focus state.
                if (getMsgTimer() != null) {
                    getMsgTimer().cancel();
                    setMsgTimer(null);
                } else {
                    // One message runs as a 250 ms wait, a 500 ms fade in, a 500 ms hold and a 500
                    // ms fade out, about 1.75 s in total. onTick is empty because only the end of
                    // the countdown matters.
                    setMsgTimer(new CountDownTimer(250, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            // Clearing the field here lets the next tap start a fresh timer
                            // instead of cancelling one that has already finished.
                            cancel();
                            setMsgTimer(null);
                            if (getFocusText() != null && getFocusMessage() != null) {
                                // Alpha is reset to 0 so the fade-in always starts from invisible,
                                // even if a previous message is still partly shown.
                                getFocusMessage().setAlpha(0f);
                                getFocusMessage().animate().alpha(1f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // The fade-out is posted with a 500 ms delay so the
                                        // message stays visible briefly without blocking the UI.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Guards against the message view being gone when the
                                                // pause ends.
                                                if (getFocusMessage() == null) return;
                                                getFocusMessage().animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                                                    @Override
                                                    public void onAnimationEnd(Animator animator) {
                                                        // The message stays faded out.
                                                    }
                                                });
                                            }
                                        }, 500);
                                    }
                                });
                            }
                        }
                    }.start());
                }

                // Forwarding happens on every tap, whether or not a pending message timer was just
                // cancelled.
                if(getMapFragment() != null && getMapFragment().focusButton != null){
                    getMapFragment().focusButton.callOnClick();
                }else {
                    if(getHmsMapFragment() != null && getHmsMapFragment().focusButton != null){
                        getHmsMapFragment().focusButton.callOnClick();
                    }
                }


            }
        });

        btnHiddenZoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getMapFragment() != null && getMapFragment().zoomInButton != null){
                    getMapFragment().zoomInButton.callOnClick();
                }else {
                    if(getHmsMapFragment() != null && getHmsMapFragment().zoomInButton != null){
                        getHmsMapFragment().zoomInButton.callOnClick();
                    }
                }
            }
        });

        btnHiddenZoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getMapFragment() != null && getMapFragment().zoomOutButton != null){
                    getMapFragment().zoomOutButton.callOnClick();
                }else {
                    if(getHmsMapFragment() != null && getHmsMapFragment().zoomOutButton != null){
                        getHmsMapFragment().zoomOutButton.callOnClick();
                    }
                }
            }
        });




    }
    /**
     * Looks up every widget by id in the inflated layout. The constructor calls it before
     * setContentView, so the fields are set before any other method runs.
     */
    private void setViewRef(View view) {
        btnHiddenToggleLayout = (ImageButton) view.findViewById(R.id.btn_hidden_toggle_layout);
        btnHiddenMap = (ImageButton) view.findViewById(R.id.btn_hidden_map);
        btnHiddenRefresh = (ImageButton) view.findViewById(R.id.btn_hidden_refresh);
        btnHiddenFocusMobile = (ImageButton) view.findViewById(R.id.btn_hidden_focus_mobile);
        btnHiddenZoomIn = (ImageButton) view.findViewById(R.id.btn_hidden_zoom_in);
        btnHiddenZoomOut = (ImageButton) view.findViewById(R.id.btn_hidden_zoom_out);
        focusMsg = (CardView) view.findViewById(R.id.focusMessageAll);
        focusText = (TextView) view.findViewById(R.id.focusTextAll);

    }

    /**
     * Public entry point: it must be called after construction for the dialog to get its listeners
     * and appear.
     */
    public void init() {
        this.handler();
    }

    /**
     * Any exception thrown by super.show() is logged with FSLog and followed by dismiss(), so it
     * never reaches the caller.
     */
    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            FSLog.setLog(e.getMessage());
            this.dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private ImageButton getFocusMobileButton(){
        return btnHiddenFocusMobile;
    }

    private CardView getFocusMessage(){
        return focusMsg;
    }

    private TextView getFocusText(){
        return focusText;
    }

    private MapFragment getMapFragment(){
        return mapFragment;
    }

    private HMSMapFragment getHmsMapFragment(){
        return hmsMapFragment;
    }

    /**
     * Called from the focus handler and from the timer's onFinish; no other code writes msgTimer.
     */
    private void setMsgTimer(CountDownTimer msgTimer) {
        this.msgTimer = msgTimer;
    }

    private CountDownTimer getMsgTimer() {
        return msgTimer;
    }
}
