package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the swipe-reveal-layout library's SwipeRevealLayout: a FrameLayout whose first
 * child is the hidden actions view (placed at the end, e.g. layout_gravity="end") and whose second
 * child is the main row drawn over it. Opening slides the main row left by the actions view's
 * width; a horizontal swipe to the left opens, to the right closes, unless dragging is locked.
 * The swipe listener hears each change of state.
 */
public class SwipeRevealLayout extends FrameLayout {

    private static final long ANIMATION_MS = 300;

    /** Hears the layout open, close and slide (offset 0 closed .. 1 open). */
    public interface SwipeListener {
        void onClosed(SwipeRevealLayout view);

        void onOpened(SwipeRevealLayout view);

        void onSlide(SwipeRevealLayout view, float slideOffset);
    }

    private SwipeListener swipeListener;
    /** Set by ViewBinderHelper so it hears changes too. */
    SwipeListener helperListener;
    /** The id ViewBinderHelper bound this layout to. */
    String boundId;

    private boolean opened;
    private boolean animating;
    private boolean dragLocked;
    private final GestureDetector gestures;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent down, MotionEvent move, float dx, float dy) {
                if (down == null || dragLocked) {
                    return false;
                }
                float totalX = move.getX() - down.getX();
                if (Math.abs(totalX) <= Math.abs(move.getY() - down.getY())) {
                    return false;
                }
                if (totalX < 0) {
                    open(true);
                } else {
                    close(true);
                }
                return true;
            }
        });
    }

    public void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    public void open(boolean animate) {
        moveTo(true, animate, true);
    }

    public void close(boolean animate) {
        moveTo(false, animate, true);
    }

    public boolean isOpened() {
        return opened;
    }

    /** While locked, swipes neither open nor close the layout; open() and close() still do. */
    public void setLockDrag(boolean lock) {
        dragLocked = lock;
    }

    public boolean isDragLocked() {
        return dragLocked;
    }

    /** Moves to the open or closed state; notify false restores a state silently (ViewBinderHelper.bind). */
    void moveTo(boolean open, boolean animate, boolean notify) {
        if (open == opened) {
            return;
        }
        opened = open;
        View main = getChildAt(1);
        float target = open ? -openDistance() : 0;
        main.animate().cancel();
        if (!animate) {
            animating = false;
            main.setTranslationX(target);
            if (notify) {
                notifySlide();
                notifyState();
            }
            return;
        }
        animating = true;
        main.animate()
                .translationX(target)
                .setDuration(ANIMATION_MS)
                .setUpdateListener(animation -> {
                    if (notify) {
                        notifySlide();
                    }
                })
                .withEndAction(() -> {
                    animating = false;
                    // The actions view may have been laid out only during the animation.
                    main.setTranslationX(opened ? -openDistance() : 0);
                    if (notify) {
                        notifyState();
                    }
                })
                .start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A state set before the first layout (width 0) takes effect here.
        if (!animating && getChildCount() > 1) {
            getChildAt(1).setTranslationX(opened ? -openDistance() : 0);
        }
    }

    /** Watches the touches on their way to the row; only a horizontal swipe takes them over (the row's clicks still work). */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return gestures.onTouchEvent(ev);
    }

    private float openDistance() {
        return getChildAt(0).getWidth();
    }

    private void notifySlide() {
        float distance = openDistance();
        float offset = distance == 0 ? (opened ? 1 : 0) : -getChildAt(1).getTranslationX() / distance;
        if (swipeListener != null) {
            swipeListener.onSlide(this, offset);
        }
    }

    private void notifyState() {
        notifyState(helperListener);
        notifyState(swipeListener);
    }

    private void notifyState(SwipeListener listener) {
        if (listener == null) {
            return;
        }
        if (opened) {
            listener.onOpened(this);
        } else {
            listener.onClosed(this);
        }
    }
}
