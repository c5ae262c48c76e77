package com.google.android.gms.ads.rewarded;

import androidx.annotation.RecentlyNonNull;

/** RewardItem provides a reward type and amount. */
public interface RewardItem {

    /** Gets the reward amount. */
    int getAmount();

    /** Gets the reward type. */
    @RecentlyNonNull
    String getType();
}
