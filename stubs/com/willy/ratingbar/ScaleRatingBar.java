// Stand-in for SimpleRatingBar (com.willy.ratingbar.ScaleRatingBar): a small working view, no library code.
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;

/** The real one scales the stars as they fill; here it is the plain BaseRatingBar. */
public class ScaleRatingBar extends BaseRatingBar {
    public ScaleRatingBar(Context context) {
        super(context);
    }

    public ScaleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
