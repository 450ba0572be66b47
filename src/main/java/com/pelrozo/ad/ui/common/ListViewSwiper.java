/*
 * Gallery that moves one item per fling and takes touch streams from its children only for
 * horizontal drags. onInterceptTouchEvent records the down point and claims the gesture once
 * horizontal movement passes the touch slop in a direction the gallery can still scroll; the claim
 * lasts until the next down. onFling turns any fling into a single left or right key step instead
 * of a momentum scroll. onScroll zeroes the horizontal distance of each gesture's first scroll,
 * and onTouchEvent rearms that flag on ACTION_UP.
 */
package com.pelrozo.ad.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Gallery;
import android.widget.Scroller;

import unnamed.DebugLog;

public class ListViewSwiper extends Gallery {
    /**
     * log category
     */
    private Class logClass = getClass();

    public ListViewSwiper(Context context) {
        super(context);
        this.init();
        DebugLog.trace(this.logClass, "ListViewSwiper(context)");
    }

    public ListViewSwiper(Context context, AttributeSet attributeset, int defStyle) {
        super(context, attributeset, defStyle);
        this.init();
        DebugLog.trace(this.logClass, "ListCompatibleGallery(context, attributeset, defStyle)");
    }

    /**
     * Delegates to the three-argument constructor with the platform gallery style, so init runs
     * only once.
     */
    public ListViewSwiper(Context context, AttributeSet attributeset) {
        this(context, attributeset, android.R.attr.galleryStyle);
        DebugLog.trace(this.logClass, "ListCompatibleGallery(context, attributeset)");
    }

    /**
     * Whether a horizontal drag is in progress, so touch events are intercepted.
     */
    private boolean dragging = false;

    /**
     * Used to detect whether a scroll is still running.
     */
    private Scroller scroller;

    private float downX;

    private float downY;

    /**
     * Device-scaled pixel distance a finger must travel before the motion counts as a drag; set in
     * init.
     */
    private int touchSlop;

    private void init() {
        DebugLog.enter(this.logClass, "init()");
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        this.touchSlop = configuration.getScaledTouchSlop();
        this.scroller = new Scroller(this.getContext());
        DebugLog.exit(this.logClass, "init()");
    }
    
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        DebugLog.enter(this.logClass, "onFling(e1, e2, velocityX, velocityY)", e1,
                e2, velocityX, velocityY);
        // A velocity of exactly zero counts as a move left. Returning true reports the fling as
        // handled without running Gallery's own fling.
        if (velocityX >= 0F) {
            DebugLog.enter(this.logClass, "moveLeft()");
            this.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
            DebugLog.exit(this.logClass, "moveLeft()");
        } else {
            DebugLog.enter(this.logClass, "moveRight()");
            this.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
            DebugLog.exit(this.logClass, "moveRight()");
        }
        DebugLog.exit(this.logClass, "onFling(e1, e2, velocityX, velocityY)");
        return true;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionevent) {
        DebugLog.enter(this.logClass, "onInterceptTouchEvent(motionevent)", motionevent);
        int action = motionevent.getAction();
        float x = motionevent.getX();
        float y = motionevent.getY();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            this.downX = x;
            this.downY = y;
            // A new gesture starts out intercepted only while the scroller reports a scroll still
            // running.
            this.dragging = !this.scroller.isFinished();
            break;

        case MotionEvent.ACTION_MOVE:
            if (!this.dragging) {
                DebugLog.enter(this.logClass, "checkAndRunScroll(f, f1)", x, y);
                int xDistance = (int) Math.abs(x - this.downX);
                int yDistance = (int) Math.abs(y - this.downY);
                // Movement on either axis past the slop ends the wait, but only horizontal
                // movement can claim the gesture. Example: with a slop of 16, a down at x=100 and
                // a move to x=80, xDistance is 20 and the finger moves left. With scrollOffset
                // below the range minus one, dragging becomes true.
                boolean xMoved = (xDistance > this.touchSlop);
                boolean yMoved = (yDistance > this.touchSlop);
                if (xMoved || yMoved) {
                    int scrollOffset = this.computeHorizontalScrollOffset();
                    int scrollRange = this.computeHorizontalScrollRange() - 1;
                    // Leftward movement needs room before the end of the range, and rightward
                    // movement needs an offset above zero. No horizontal movement satisfies
                    // neither side.
                    boolean canScroll = !(x >= this.downX) && scrollOffset < scrollRange || !(this.downX >= x) && scrollOffset > 0;
                    if (xMoved && canScroll) {
                        this.dragging = true;
                    }
                }
                DebugLog.exit(this.logClass, "checkAndRunScroll(f, f1)");
            }
            break;

        default:
            break;
        }
        boolean ret = this.dragging;
        DebugLog.exit(this.logClass, "onInterceptTouchEvent(motionevent)", ret);
        return ret;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        DebugLog.enter(this.logClass, "onScroll(e1, e2, distanceX, distanceY)", e1,
                e2, distanceX, distanceY);
        
        // Zeroing distanceX keeps the first scroll of a gesture from moving the gallery sideways;
        // the vertical distance still passes through.
        if (this.firstScroll) {
            this.firstScroll = false;
            distanceX = 0.0F;
        }
        boolean ret = super.onScroll(e1, e2, distanceX, distanceY);
        DebugLog.exit(this.logClass, "onScroll(e1, e2, distanceX, distanceY)", ret);
        return ret;
    }

    private boolean firstScroll = true;
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // At the end of a gesture the next scroll counts as a first scroll again.
        if (MotionEvent.ACTION_UP == event.getAction()) {
            firstScroll = true;
        }
        return super.onTouchEvent(event);
    }
}
