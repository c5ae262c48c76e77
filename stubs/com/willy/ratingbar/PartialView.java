// Stand-in for SimpleRatingBar (com.willy.ratingbar.PartialView): a small working view, no library code.
package com.willy.ratingbar;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** One star: a FrameLayout holding a star glyph, gold when filled and grey when empty. Its tag is its 1-based number. */
public class PartialView extends FrameLayout {
    private static final int FILLED_COLOR = Color.rgb(0xFF, 0xB8, 0x00);
    private static final int EMPTY_COLOR = Color.rgb(0xCC, 0xCC, 0xCC);

    private final TextView star;

    public PartialView(Context context) {
        super(context);
        star = new TextView(context);
        star.setText("\u2605");
        star.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        star.setGravity(Gravity.CENTER);
        addView(star, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setEmpty();
    }

    /**
     * Whole stars only; the real view can also fill part.
     */
    void setFilled() {
        star.setTextColor(FILLED_COLOR);
    }

    void setEmpty() {
        star.setTextColor(EMPTY_COLOR);
    }
}
