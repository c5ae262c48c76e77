// Stand-in for the Google Mobile Ads SDK (plain, no network).
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

/** Receives the reward of a rewarded ad; RewardItem is the SDK class the app itself holds. */
public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
