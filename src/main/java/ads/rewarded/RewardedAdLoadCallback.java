package ads.rewarded;

import vendor.mobile.platform.services.ads.LoadCallback;

/** RewardedAdLoadCallback is the load callback for a {@link RewardedAd}. */
public abstract class RewardedAdLoadCallback extends LoadCallback<RewardedAd> {}
