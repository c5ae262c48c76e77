// Stand-in for TopSnackbar (com.topshow.snackbar.TopSnackbar): a small working view, no library code.
package com.topshow.snackbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A bar shown at the top of the page: make() finds the page's root FrameLayout (android.R.id.content,
 * else the outermost FrameLayout above the given view), show() adds the bar there with gravity TOP and
 * removes it again after the duration (LENGTH_SHORT -1 = 1.5 s, LENGTH_LONG 0 = 2.75 s, -2 = until
 * dismissed, any other value = that many ms).
 *
 * The bar (getView()) is a SnackbarLayout, a FrameLayout whose child 0 is a horizontal LinearLayout
 * (so its layout params are FrameLayout.LayoutParams) holding the message TextView and the action
 * ImageView. The TextView carries the app's resource id "snackbar_text" when the app defines one
 * (R.id.snackbar_text), else an id from View.generateViewId().
 */
public final class TopSnackbar {
    private static final int LENGTH_INDEFINITE = -2;
    private static final int LENGTH_SHORT = -1;
    private static final int LENGTH_LONG = 0;
    private static final int SHORT_MS = 1500;
    private static final int LONG_MS = 2750;

    /** The bar itself. */
    public static class SnackbarLayout extends FrameLayout {
        final TextView messageView;
        final ImageView actionView;

        public SnackbarLayout(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(0x32, 0x32, 0x32));
            setClickable(true);
            int pad = dp(context, 12);

            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(2 * pad, pad, pad, pad);

            messageView = new TextView(context);
            int id = context.getResources().getIdentifier("snackbar_text", "id", context.getPackageName());
            messageView.setId(id != 0 ? id : View.generateViewId());
            messageView.setTextColor(Color.WHITE);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            messageView.setMaxLines(2);
            row.addView(messageView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

            actionView = new ImageView(context);
            actionView.setVisibility(View.GONE);
            int size = dp(context, 24);
            LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(size, size);
            actionParams.leftMargin = pad;
            row.addView(actionView, actionParams);

            addView(row, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
        }

        private static int dp(Context context, int dp) {
            return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        }
    }

    private final ViewGroup targetParent;
    private final SnackbarLayout view;
    private final int duration;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideRunnable = this::dismiss;

    private TopSnackbar(ViewGroup parent, CharSequence text, int duration) {
        this.targetParent = parent;
        this.duration = duration;
        this.view = new SnackbarLayout(parent.getContext());
        this.view.messageView.setText(text);
    }

    public static TopSnackbar make(View view, CharSequence text, int duration) {
        ViewGroup parent = findSuitableParent(view);
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        }
        return new TopSnackbar(parent, text, duration);
    }

    private static ViewGroup findSuitableParent(View view) {
        FrameLayout fallback = null;
        View current = view;
        while (current != null) {
            if (current instanceof FrameLayout) {
                if (current.getId() == android.R.id.content) {
                    return (ViewGroup) current;
                }
                fallback = (FrameLayout) current;
            }
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        return fallback;
    }

    public View getView() {
        return view;
    }

    /** Shows the drawable at the end of the bar; a click runs the listener, then dismisses the bar. */
    public TopSnackbar setAction(Drawable drawable, View.OnClickListener listener) {
        ImageView action = view.actionView;
        if (drawable == null || listener == null) {
            action.setVisibility(View.GONE);
            action.setOnClickListener(null);
        } else {
            action.setImageDrawable(drawable);
            action.setVisibility(View.VISIBLE);
            action.setOnClickListener(v -> {
                listener.onClick(v);
                dismiss();
            });
        }
        return this;
    }

    public void show() {
        handler.removeCallbacks(hideRunnable);
        if (view.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP);
            targetParent.addView(view, params);
        }
        if (duration != LENGTH_INDEFINITE) {
            long ms = duration == LENGTH_SHORT ? SHORT_MS : duration == LENGTH_LONG ? LONG_MS : duration;
            handler.postDelayed(hideRunnable, ms);
        }
    }

    public void dismiss() {
        handler.removeCallbacks(hideRunnable);
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
