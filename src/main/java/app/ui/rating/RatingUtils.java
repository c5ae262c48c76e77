/*
 * Static helpers for a rating bar: they turn a touch x into a rating, test whether a gesture is a
 * tap, and clamp a value to the star range.
 */
package app.ui.rating;

import android.view.MotionEvent;

import com.willy.ratingbar.PartialView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class RatingUtils {

	public static DecimalFormat formatter;


	/**
	 * Takes the touch offset as a fraction of the view's width, rounds it to two decimals, snaps
	 * it to step, and subtracts 1 minus that fraction from the view's Integer tag. Example: width
	 * 100, left 0, x 37, step 0.5, tag 3 gives 0.37, then round(0.74)*0.5 = 0.5, then 3 - 0.5 =
	 * 2.5.
	 */
	public static float calculateRating(PartialView partialView, float step, float x) {
		DecimalFormat decimalFormat = getFormatter();
		float pos = partialView.getWidth();
		float offset = x - partialView.getLeft();
		float purePercent = Float.parseFloat(decimalFormat.format(offset / pos));
		purePercent = Math.round(purePercent / step) * step;
		purePercent = 1 - purePercent;
		purePercent = (int) partialView.getTag() - purePercent;
		return Float.parseFloat(decimalFormat.format(purePercent));
	}

	/**
	 * Built lazily and then shared; English symbols with a '.' separator keep the output parseable
	 * by Float.parseFloat in any default locale.
	 */
	public static DecimalFormat getFormatter() {
		if (formatter == null) {
			DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
			symbols.setDecimalSeparator('.');
			formatter = new DecimalFormat("#.##", symbols);
		}
		return formatter;
	}

	private static final int TAP_THRESHOLD_MS = 200;

	private static final int TAP_THRESHOLD_MOTION = 5;

	/**
	 * A tap must last at most 200 ms and drift no more than 5 on each axis from the down point.
	 */
	public static boolean isTap(float mDownX, float mDownY, MotionEvent event) {

		if ((float) (event.getEventTime() - event.getDownTime()) > (float) TAP_THRESHOLD_MS) {
			return false;
		}
		float dx = Math.abs(mDownX - event.getX());
		float dy = Math.abs(mDownY - event.getY());

		return !(dx > (float) TAP_THRESHOLD_MOTION) && !(dy > (float) TAP_THRESHOLD_MOTION);
	}

	public static float snapToStep(float x,int numStars,float stepSize) {
		// Negative values are clamped to 0, and values above numStars are clamped to numStars.
		if(x < 0.0F) {
			x = 0.0F;
		}

		if(x > (float) numStars) {
			x = (float)numStars;
		}
		return (x % stepSize == 0.0F ? x : stepSize);
	}


}
