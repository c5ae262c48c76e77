// Stand-in for the Google Mobile Ads SDK (plain, no network).
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A banner view. A load completes on the main thread: the view then shows a placeholder (a solid
 * colour with the word "Ad") at the ad size and calls onAdLoaded, or calls onAdFailedToLoad.
 */
public abstract class BaseAdView extends FrameLayout {
    private String adUnitId;
    private AdListener adListener;
    private AdSize adSize;
    private boolean destroyed;

    protected BaseAdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * The request is ignored in this stub; the SDK sends its targeting to the ad server.
     */
    public void loadAd(AdRequest adRequest) {
        destroyed = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            LoadAdError error = MobileAds.loadErrorFor(adUnitId);
            if (error != null) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(error);
                }
                return;
            }
            showPlaceholder();
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    /**
     * Does nothing in this stub, unlike the SDK, which pauses the ad's extra processing.
     */
    public void pause() {
    }

    public void resume() {
    }

    /** Removes the ad; a load still pending calls back nothing. */
    public void destroy() {
        destroyed = true;
        removeAllViews();
    }

    private void showPlaceholder() {
        TextView placeholder = new TextView(getContext());
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.DKGRAY);
        placeholder.setBackgroundColor(Color.LTGRAY);
        float density = getResources().getDisplayMetrics().density;
        int width = adSize == null ? ViewGroup.LayoutParams.MATCH_PARENT : Math.round(adSize.getWidth() * density);
        int height = adSize == null ? ViewGroup.LayoutParams.WRAP_CONTENT : Math.round(adSize.getHeight() * density);
        removeAllViews();
        addView(placeholder, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
    }
}
