package com.quadalor.dogtranslator

import androidx.fragment.app.FragmentActivity
import com.google.android.gms.ads.rewarded.RewardedAd

/**
 * The launcher activity: hosts the navigation graph and shows the rewarded ads that unlock items.
 */
class MainActivity : FragmentActivity(R.layout.activity_main) {

    fun showRewardedAd(id: String) {
        RewardedAd().show(this) {
            App.repository.openWithAds(id)
            // FirstFragment refreshes its locks on every change
            App.purchaseUpdate.value = true
        }
    }
}
