// Stand-in for the Google Mobile Ads SDK, which is not served here: a rewarded ad that shows
// nothing and grants its reward at once.
package com.google.android.gms.ads.rewarded

import android.app.Activity

class RewardedAd {

    fun show(activity: Activity, onUserEarnedReward: () -> Unit) {
        onUserEarnedReward()
    }
}
