// Stand-in for the Google Mobile Ads SDK (plain, no network).
package com.google.android.gms.ads;

import ads.rewarded.RewardItem;

/** Receives the reward of a rewarded ad; the reward type is the project's own ads.rewarded.RewardItem. */
public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
