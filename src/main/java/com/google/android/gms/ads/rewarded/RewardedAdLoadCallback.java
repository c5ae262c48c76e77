package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

/** RewardedAdLoadCallback is the load callback for a {@link RewardedAd}. */
public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {}
