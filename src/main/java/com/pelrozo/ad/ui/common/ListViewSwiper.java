package com.pelrozo.ad.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Gallery;
import android.widget.Scroller;

import unnamed.DebugLog;

/**
 * Gallery that moves exactly one item per fling and takes horizontal drags away from its children
 * only when it can scroll in that direction.
 */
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

    public ListViewSwiper(Context context, AttributeSet attributeset, int i) {
        super(context, attributeset, i);
        this.init();
        DebugLog.trace(this.logClass, "ListCompatibleGallery(context, attributeset, i)");
    }

    public ListViewSwiper(Context context, AttributeSet attributeset) {
        // The platform galleryStyle is the default style, so XML-inflated instances get the usual
        // Gallery look.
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

    private int touchSlop;

    private void init() {
        DebugLog.enter(this.logClass, "init()");
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        this.touchSlop = configuration.getScaledTouchSlop();
        Context context = this.getContext();
        this.scroller = new Scroller(context);
        DebugLog.exit(this.logClass, "init()");
    }
    
    @Override
    public boolean onFling(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1) {
        DebugLog.enter(this.logClass, "onFling(motionevent, motionevent1, f, f1)", motionevent,
                motionevent1, f, f1);
        // Only the sign of the fling velocity matters, not its speed; a non-negative velocity,
        // including zero, shows the item on the left.
        if (f >= 0F) {
            DebugLog.enter(this.logClass, "moveLeft()");
            this.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
            DebugLog.exit(this.logClass, "moveLeft()");
        } else {
            DebugLog.enter(this.logClass, "moveRight()");
            this.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
            DebugLog.exit(this.logClass, "moveRight()");
        }
        DebugLog.exit(this.logClass, "onFling(motionevent, motionevent1, f, f1)");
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
            // A touch that lands while the scroller is still running is claimed at once, so the
            // gallery keeps the gesture.
            boolean scrolling = !this.scroller.isFinished();
            this.dragging = scrolling;
            break;

        case MotionEvent.ACTION_MOVE:
            if (!this.dragging) {
                DebugLog.enter(this.logClass, "checkAndRunScroll(f, f1)", x, y);
                // Distances are truncated to whole pixels before they are compared with the slop;
                // for example, an 8.9 px move counts as 8.
                int i = (int) Math.abs(x - this.downX);
                int j = (int) Math.abs(y - this.downY);
                boolean xMoved = (i > this.touchSlop);
                boolean yMoved = (j > this.touchSlop);
                if (xMoved || yMoved) {
                    int k = this.computeHorizontalScrollOffset();
                    int scrollRange = this.computeHorizontalScrollRange() - 1;
                    // Moving left (x below downX) needs room to the right (offset below range -
                    // 1), and moving right needs an offset above 0. An unchanged x matches neither
                    // case.
                    boolean canScroll = !(x >= this.downX) && k < scrollRange || !(this.downX >= x) && k > 0;
                    // Vertical movement alone never claims the gesture; it is left to the child
                    // list.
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
    public boolean onScroll(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1) {
        DebugLog.enter(this.logClass, "onScroll(motionevent, motionevent1, f, f1)", motionevent,
                motionevent1, f, f1);
        
        // The first scroll of each gesture moves nothing horizontally, so the distance covered
        // before the drag was claimed does not make the gallery jump.
        if (this.firstScroll) {
            this.firstScroll = false;
            f = 0.0F;
        }
        boolean ret = super.onScroll(motionevent, motionevent1, f, f1);
        DebugLog.exit(this.logClass, "onScroll(motionevent, motionevent1, f, f1)", ret);
        return ret;
    }

    private boolean firstScroll = true;
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int i = event.getAction();
        // 1 is MotionEvent.ACTION_UP. At the end of a gesture the next scroll counts as a first
        // scroll again.
        if (1 == i) {
            firstScroll = true;
        }
        return super.onTouchEvent(event);
    }
}
