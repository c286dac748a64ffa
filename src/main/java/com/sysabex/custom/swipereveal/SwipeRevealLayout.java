/*
 * Moves the main child sideways with a ViewDragHelper, between 0 and minus the width of the back
 * child. A release by touch, or a call to open or close, sends it to one of those two ends. One
 * opened flag is shared by the touch path, open/close and onLayout, and the listener hears only
 * real changes of it. computeScroll drives each settle animation frame by frame, through
 * postInvalidateOnAnimation.
 */
package com.sysabex.custom.swipereveal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.customview.widget.ViewDragHelper;

/**
 * A list row of two children: the first (for example a delete button) lies behind at the right
 * edge, the second is the row itself. Dragging the row to the left reveals the first child.
 */
public class SwipeRevealLayout extends FrameLayout {

    /** Told when the row settles opened or closed. */
    public interface OnStateChangeListener {
        void onStateChanged(boolean opened);
    }

    private final ViewDragHelper dragHelper;
    private boolean lockDrag;
    private boolean opened;
    private OnStateChangeListener listener;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(@NonNull View child, int pointerId) {
                // Only the main child can be grabbed, and nothing can be grabbed while the drag is
                // locked.
                return !lockDrag && child == getMainView();
            }

            @Override
            public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
                // Keeps the row between closed and fully open. With a back width of 120, a left of
                // -200 becomes -120 and a left of 30 becomes 0.
                return Math.max(-getSecondaryView().getWidth(), Math.min(0, left));
            }

            @Override
            public int getViewHorizontalDragRange(@NonNull View child) {
                return getSecondaryView().getWidth();
            }

            @Override
            public void onViewReleased(@NonNull View child, float xvel, float yvel) {
                // Any leftward fling opens the row and any rightward fling closes it. With no
                // velocity the row opens past half the width: for a width of 120, a left of -70
                // gives 70 > 60 and opens.
                boolean open = xvel < 0 || (xvel == 0 && -child.getLeft() > getSecondaryView().getWidth() / 2);
                dragHelper.settleCapturedViewAt(open ? -getSecondaryView().getWidth() : 0, 0);
                // The state and the listener are updated when the settle starts, before the
                // animation ends.
                setOpened(open);
                postInvalidateOnAnimation();
            }
        });
    }

    private View getSecondaryView() {
        return getChildAt(0);
    }

    private View getMainView() {
        return getChildAt(1);
    }

    /** With the drag locked, the row can't be swiped open. */
    public void setLockDrag(boolean lock) {
        lockDrag = lock;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public void open(boolean animation) {
        moveTo(-getSecondaryView().getWidth(), animation);
        setOpened(true);
    }

    public void close(boolean animation) {
        moveTo(0, animation);
        setOpened(false);
    }

    private void moveTo(int left, boolean animation) {
        View main = getMainView();
        // smoothSlideViewTo returns false when the view is already at the target, so the else
        // branch covers that case as well as the unanimated one.
        if (animation && dragHelper.smoothSlideViewTo(main, left, 0)) {
            postInvalidateOnAnimation();
        } else {
            // offsetLeftAndRight moves by a delta, so the current left is subtracted to land
            // exactly on the target.
            main.offsetLeftAndRight(left - main.getLeft());
        }
    }

    private void setOpened(boolean open) {
        if (opened != open) {
            opened = open;
            if (listener != null) {
                listener.onStateChanged(open);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View secondary = getSecondaryView();
        int width = right - left;
        // Pins the back child to the right edge, after super.onLayout has placed both children.
        secondary.layout(width - secondary.getMeasuredWidth(), 0, width, secondary.getMeasuredHeight());
        // Layout puts the main child back at 0, so an opened row is shifted left again to stay
        // open.
        if (opened) {
            getMainView().offsetLeftAndRight(-secondary.getMeasuredWidth());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returns true so that the rest of the gesture keeps arriving here.
        return true;
    }

    @Override
    public void computeScroll() {
        // Advances the settle by one frame and requests another frame until the helper reports it
        // has finished.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }
}
