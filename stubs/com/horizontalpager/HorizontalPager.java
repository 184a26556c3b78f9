/*
 * Replacement for the HorizontalPager view (package com.horizontalpager; no build of it is
 * served): a ViewGroup that lays its children side by side, each as wide as itself, and shows one
 * at a time. A horizontal swipe moves to the next or previous child, settling on the nearest one;
 * setCurrentScreen moves there in code. The listener hears which child ended up shown.
 */
package com.horizontalpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class HorizontalPager extends ViewGroup {
    public interface OnScreenSwitchListener {
        void onScreenSwitched(int screen);
    }

    private final Scroller scroller;
    private final int touchSlop;
    private final int flingVelocity;
    private OnScreenSwitchListener listener;
    private VelocityTracker velocityTracker;
    private int currentScreen = 0;
    private float downX;
    private float lastX;
    private boolean dragging = false;

    public HorizontalPager(Context context) {
        this(context, null);
    }

    public HorizontalPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        flingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    public void setOnScreenSwitchListener(OnScreenSwitchListener listener) {
        this.listener = listener;
    }

    public int getCurrentScreen() {
        return currentScreen;
    }

    /** Shows child `screen`, sliding there when animate is true. */
    public void setCurrentScreen(int screen, boolean animate) {
        currentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
        int target = currentScreen * getWidth();
        if (animate && getWidth() > 0) {
            scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, 300);
            invalidate();
        } else {
            scroller.forceFinished(true);
            scrollTo(target, 0);
        }
        if (listener != null) listener.onScreenSwitched(currentScreen);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, heightMeasureSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
        }
        if (scroller.isFinished()) scrollTo(currentScreen * width, 0);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = lastX = ev.getX();
            dragging = !scroller.isFinished();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                downX = lastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                int max = Math.max(0, (getChildCount() - 1) * getWidth());
                int x = (int) Math.max(0, Math.min(max, getScrollX() + lastX - ev.getX()));
                scrollTo(x, 0);
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                int screen = getWidth() == 0 ? currentScreen : (getScrollX() + getWidth() / 2) / getWidth();
                if (velocity > flingVelocity && screen >= currentScreen) screen = currentScreen - 1;
                else if (velocity < -flingVelocity && screen <= currentScreen) screen = currentScreen + 1;
                setCurrentScreen(screen, true);
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                break;
        }
        return true;
    }
}
