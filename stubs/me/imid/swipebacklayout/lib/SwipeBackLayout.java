// Stand-in for SwipeBackLayout (me.imid.swipebacklayout.lib.SwipeBackLayout): a small working view, no library code.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A FrameLayout put between the window's decor view and the page's content (attachToActivity). A drag
 * that starts at the left edge (within 20dp) moves the content along with the finger; letting go after
 * more than a third of the width finishes the activity, otherwise the content springs back.
 */
public class SwipeBackLayout extends FrameLayout {
    public static final int EDGE_LEFT = 1;

    private static final int EDGE_SIZE_DP = 20;

    private final int edgeSize;
    private final int touchSlop;
    private Activity activity;
    private View content;
    private boolean enable = true;
    /**
     * Only the EDGE_LEFT bit is acted on here; the real layout can also swipe from the right and
     * bottom edges.
     */
    private int edgeFlags = EDGE_LEFT;
    private boolean tracking;
    private boolean dragging;
    private float downX;
    private float downY;

    public SwipeBackLayout(Context context) {
        super(context);
        edgeSize = (int) (EDGE_SIZE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        this.edgeFlags = edgeFlags;
    }

    public void setEnableGesture(boolean enable) {
        this.enable = enable;
    }

    /** Moves the decor view's first child (the page's content) into this layout, as the real one does. */
    public void attachToActivity(Activity activity) {
        if (this.activity != null) {
            return;
        }
        this.activity = activity;
        // Unlike the real layout, this does not give the moved content the theme's window
        // background.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        decor.removeView(decorChild);
        addView(decorChild);
        content = decorChild;
        decor.addView(this);
    }

    private boolean canSwipe() {
        return enable && (edgeFlags & EDGE_LEFT) != 0 && activity != null && content != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canSwipe()) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = ev.getX() <= edgeSize;
                dragging = false;
                downX = ev.getX();
                downY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                if (tracking && !dragging) {
                    float dx = ev.getX() - downX;
                    float dy = Math.abs(ev.getY() - downY);
                    if (dx > touchSlop && dx > dy) {
                        dragging = true;
                    } else if (dy > touchSlop) {
                        tracking = false;
                    }
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                return false;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canSwipe()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only reached when no child took the down event.
                tracking = ev.getX() <= edgeSize;
                dragging = false;
                downX = ev.getX();
                downY = ev.getY();
                return tracking || super.onTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    return super.onTouchEvent(ev);
                }
                float dx = Math.max(0f, ev.getX() - downX);
                if (!dragging && dx > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    content.setTranslationX(dx);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!tracking) {
                    return super.onTouchEvent(ev);
                }
                float distance = ev.getX() - downX;
                boolean finish = dragging && distance > getWidth() / 3f;
                tracking = false;
                dragging = false;
                if (finish) {
                    // The content jumps off screen and the activity finishes at once; the real
                    // layout animates the release with a settling scroll, and it draws an edge
                    // shadow and scrim while the content is dragged.
                    content.setTranslationX(getWidth());
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                } else {
                    content.setTranslationX(0f);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (!tracking) {
                    return super.onTouchEvent(ev);
                }
                tracking = false;
                dragging = false;
                content.setTranslationX(0f);
                return true;
            default:
                return tracking || super.onTouchEvent(ev);
        }
    }
}
