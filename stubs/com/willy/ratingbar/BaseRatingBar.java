// Stand-in for SimpleRatingBar (com.willy.ratingbar.BaseRatingBar): a small working view, no library code.
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * A horizontal LinearLayout of star views (5, or the layout's srb_numStars). A click or tap on star i
 * sets the rating to i and tells the listener with fromUser = true; setRating tells it with false, and
 * only when the value changes, as in the real library. While setClickable(false), touches change nothing.
 */
public class BaseRatingBar extends LinearLayout {

    public interface OnRatingChangeListener {
        void onRatingChange(BaseRatingBar ratingBar, float rating, boolean fromUser);
    }

    private int numStars = 5;
    private float rating;
    private boolean isClickable = true;
    private OnRatingChangeListener onRatingChangeListener;

    public BaseRatingBar(Context context) {
        this(context, null);
    }

    public BaseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float initialRating = 0f;
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("srb_numStars".equals(name)) {
                    // Attributes are matched here by their plain name, and only srb_numStars and
                    // srb_rating are read; the real bar also reads its step size, star drawables,
                    // star size and minimum stars.
                    numStars = Math.max(1, (int) parse(attrs.getAttributeValue(i), numStars));
                } else if ("srb_rating".equals(name)) {
                    initialRating = parse(attrs.getAttributeValue(i), 0f);
                }
            }
        }
        for (int i = 1; i <= numStars; i++) {
            PartialView star = new PartialView(context);
            star.setTag(i);
            final int starRating = i;
            star.setOnClickListener(v -> {
                if (isClickable) {
                    setRating(starRating, true);
                }
            });
            addView(star, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        setRating(initialRating, false);
        fill();
    }

    private static float parse(String value, float fallback) {
        try {
            return value == null ? fallback : Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        this.onRatingChangeListener = onRatingChangeListener;
    }

    public void setRating(float rating) {
        setRating(rating, false);
    }

    public float getRating() {
        return rating;
    }

    @Override
    public void setClickable(boolean clickable) {
        this.isClickable = clickable;
        super.setClickable(clickable);
    }

    @Override
    public boolean isClickable() {
        return isClickable;
    }

    private void setRating(float newRating, boolean fromUser) {
        if (newRating > numStars) {
            newRating = numStars;
        }
        if (newRating < 0f) {
            newRating = 0f;
        }
        if (rating == newRating) {
            return;
        }
        rating = newRating;
        fill();
        if (onRatingChangeListener != null) {
            onRatingChangeListener.onRatingChange(this, rating, fromUser);
        }
    }

    private void fill() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof PartialView) {
                PartialView star = (PartialView) getChildAt(i);
                // Each star is either fully filled or fully empty here. For a rating of 2.3, ceil
                // gives 3, so stars 1 to 3 turn gold, while the real bar fills the third star only
                // in part.
                if ((Integer) star.getTag() <= Math.ceil(rating)) {
                    star.setFilled();
                } else {
                    star.setEmpty();
                }
            }
        }
    }
}
