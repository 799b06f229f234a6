/*
 * Drives the premium purchase through the billing stub: an unpaid attempt from the lock dialog, a
 * paid one from settings, an owned purchase restored at start, and results that must not grant
 * premium.
 */
package com.quadalor.dogtranslator

import android.view.View
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PremiumTest {

    /**
     * The stub's store lives in its companion object and outlasts a test, so it is emptied after
     * each.
     */
    @After
    fun emptyStore() {
        BillingClient.paid = false
        BillingClient.purchases.clear()
    }

    /**
     * Also puts the purchase into the stub's store, where acknowledgePurchase and
     * queryPurchasesAsync find it.
     */
    private fun purchase(product: String, state: Int = Purchase.PurchaseState.PURCHASED, token: String = "token") =
        Purchase(listOf(product), BillingClient.ProductType.INAPP, state, token).also { BillingClient.purchases.add(it) }

    @Test
    fun unpaidBuyFromLockDialogUnlocksNothing() {
        val activity = launch()
        touch(activity.home.cells[9].root)
        activity.click(R.id.premium)
        assertEquals(R.id.premiumFragment, activity.nav.currentDestination?.id)

        activity.click(R.id.buy)
        activity.onBackPressed()
        idle()

        assertFalse(App.isPremium())
        // With paid false the stub answers USER_CANCELED and records nothing.
        assertTrue(BillingClient.purchases.isEmpty())
        assertEquals(View.VISIBLE, activity.home.cells[9].lock.visibility)
    }

    @Test
    fun paidBuyFromSettingsUnlocksEveryCell() {
        BillingClient.paid = true
        val activity = launch()
        activity.click(R.id.setting)
        activity.click(R.id.premium)
        assertEquals(R.id.premiumFragment, activity.nav.currentDestination?.id)

        activity.click(R.id.buy)
        activity.click(R.id.btnBack)

        assertTrue(App.isPremium())
        // Exactly one purchase exists, and the wrapper acknowledged it.
        assertTrue(BillingClient.purchases.single().isAcknowledged)
        assertEquals(activity.getString(R.string.setting_item_1_1),
            activity.top.requireView().findViewById<TextView>(R.id.itemText1).text)
        // Once premium is owned, the settings premium row no longer navigates.
        activity.click(R.id.premium)
        assertEquals(R.id.settingFragment, activity.nav.currentDestination?.id)
        activity.click(R.id.btnBack)
        assertTrue(activity.home.cells.all { it.lock.visibility == View.GONE })
    }

    @Test
    fun ownedPremiumIsRestoredAtStart() {
        // all_dogs_emotions is the product id the wrapper treats as premium.
        purchase("all_dogs_emotions")

        // init connects and queries purchases; the stub answers inside the call, so this is done
        // before launch.
        App.billingClientWrapper.init()
        idle()

        assertTrue(App.isPremium())
        assertTrue(launch().home.cells.all { it.lock.visibility == View.GONE })
    }

    @Test
    fun otherResultsLeavePremiumAlone() {
        val wrapper = App.billingClientWrapper
        purchase("other_product")
        wrapper.init()
        // A cancel, an OK without a list, and code 6 with a list must each leave premium unset.
        wrapper.onPurchasesUpdated(BillingResult(BillingClient.BillingResponseCode.USER_CANCELED), null)
        wrapper.onPurchasesUpdated(BillingResult(BillingClient.BillingResponseCode.OK), null)
        wrapper.onPurchasesUpdated(BillingResult(6), mutableListOf(purchase("all_dogs_emotions", token = "error")))
        // Then a pending purchase, one already acknowledged, and one whose token the store lacks,
        // so acknowledging it gives ITEM_NOT_OWNED.
        wrapper.handlePurchase(purchase("all_dogs_emotions", Purchase.PurchaseState.PENDING, "pending"))
        wrapper.handlePurchase(purchase("all_dogs_emotions", token = "acknowledged").apply { isAcknowledged = true })
        wrapper.handlePurchase(Purchase(listOf("all_dogs_emotions"), BillingClient.ProductType.INAPP,
            Purchase.PurchaseState.PURCHASED, "not in the store"))
        idle()

        assertFalse(App.isPremium())
    }
}
