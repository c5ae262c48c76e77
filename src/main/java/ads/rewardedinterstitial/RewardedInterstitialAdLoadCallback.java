package ads.rewardedinterstitial;

import vendor.mobile.platform.services.ads.LoadCallback;

/** RewardedInterstitialAdLoadCallback is the load callback for a {@link RewardedInterstitialAd}. */
public abstract class RewardedInterstitialAdLoadCallback extends LoadCallback<RewardedInterstitialAd> {}
