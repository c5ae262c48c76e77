package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.common.base.Preconditions;
import com.google.android.gms.internal.ads.RewardedAdLoader;

/**
 * A Rewarded Ad.
 */
public abstract class RewardedAd {
    /**
     * Sets a {@link FullScreenContentCallback} for this rewarded ad.
     */
    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    /**
     * Show the ad.
     *
     * @param activity       the context used for showing the ad.
     * @param onRewardedListener the callback to be notified of the result of the ad
     */
    public abstract void show(@RecentlyNonNull Activity activity, @RecentlyNonNull OnUserEarnedRewardListener onRewardedListener);

    /**
     * Sets a {@link OnPaidEventListener} for this ad.
     */
    public abstract void setOnPaidEventListener(OnPaidEventListener onPaidEventListener);

    public static void load(@RecentlyNonNull Context context, @RecentlyNonNull String adUnitId, @RecentlyNonNull AdRequest request, @RecentlyNonNull RewardedAdLoadCallback LoadCallback) {
        // All four arguments are checked before any loader is created, so a null argument fails
        // here and no load starts.
        Preconditions.checkNotNull(context, "Context cannot be null.");
        Preconditions.checkNotNull(adUnitId, "AdUnitId cannot be null.");
        Preconditions.checkNotNull(request, "AdRequest cannot be null.");
        Preconditions.checkNotNull(LoadCallback, "LoadCallback cannot be null.");

        // Each call builds a new loader for this ad unit; the result or error is delivered through
        // LoadCallback and not returned.
        new RewardedAdLoader(context, adUnitId).load(request.toRequest(), LoadCallback);
    }

    /**
     * Returns the adUnitId.
     */
    public abstract String getAdUnitId();

    /**
     * Returns the ResponseInfo of the rewarded ad.
     */
    public abstract ResponseInfo getResponseInfo();
}
