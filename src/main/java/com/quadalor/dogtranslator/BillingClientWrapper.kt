/*
 * Wraps the Play Billing client for one in-app product and records ownership in the stored PREMIUM
 * flag. init builds the client with this object as the purchase listener, then connects. Only
 * after a successful setup does it fetch product details into productList and check existing
 * purchases. buy launches the purchase flow from productList, so it depends on loadProduct having
 * filled it. New purchases arrive in onPurchasesUpdated and go to handlePurchase for
 * acknowledgement; on success it sets the flag and posts true to App.purchaseUpdate.
 */
package com.quadalor.dogtranslator

import android.app.Activity
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.ImmutableList

class BillingClientWrapper: PurchasesUpdatedListener {

    val TAG = "BillingClientWrapper"

    lateinit var billingClient: BillingClient

    /**
     * Filled asynchronously by loadProduct and empty until that query returns; each call appends,
     * so repeated calls would add duplicates.
     */
    var productList: MutableList<ProductDetails> = mutableListOf()

    fun init() {

        // Needs App.instance already set.
        billingClient = BillingClient
            .newBuilder(App.instance)
            .enablePendingPurchases()
            .setListener(this)
            .build()

        billingClient.startConnection(object : BillingClientStateListener {

            override fun onBillingSetupFinished(billingResult: BillingResult) {

                Log.d("", "onBillingSetupFinished")

                if (billingResult.responseCode ==  BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "BillingClient is ready")

                    // Both queries are issued only here, so a failed setup leaves productList
                    // empty and the flag unchanged; a disconnect is only logged.
                    loadProduct()
                    loadPurchasedProducts()
                }
            }

            override fun onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected")
            }
        })

    }

    fun loadPurchasedProducts() {

        Log.d("", "onBillingSetupFinished")

        val queryPurchasesParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)

        // Only the first purchase's first product id is checked; a match marks premium, while an
        // empty list leaves the stored flag untouched.
        billingClient.queryPurchasesAsync(queryPurchasesParams.build()) { billingResult, mutableList ->
            Log.d(TAG, "loadPurchasedProducts: " + billingResult)
            Log.d(TAG, "loadPurchasedProducts: " + mutableList)
            if(mutableList.size > 0) {
                if(mutableList[0].products[0] == "all_dogs_emotions") {
                    Log.d(TAG, "Purchase downloaded and installed")
                    App.instance.writeBoolean(Const.PREMIUM, true)
                    App.purchaseUpdate.postValue(true)
                }
            }
        }
    }

    fun loadProduct() {

        Log.d(TAG, "loadProduct")

        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(
                    ImmutableList.of(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("all_dogs_emotions")
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()
                    )
                )
                .build()

        billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsList ->
            Log.d(TAG, "billingResult: " + billingResult)
            Log.d(TAG, "productDetailsList: " + productDetailsList)
            // Appends whatever the callback returns, whatever the result code.
            productList.addAll(productDetailsList)
        }
    }

    /**
     * Precondition: productList must be non-empty, because the flow is built from its first entry;
     * an empty list throws IndexOutOfBoundsException.
     */
    fun buy(product: ProductDetails, activity: Activity) {
        Log.d(TAG, "First productDetails: " + productList[0])
        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productList[0])
                .build()
        )

        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()

        // Launch the billing flow
        val billingResult = billingClient.launchBillingFlow(activity, billingFlowParams)

        // Non-OK means the flow did not start; a started flow reports its outcome later through
        // onPurchasesUpdated.
        if(billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, "error code: " + billingResult.responseCode)
            Log.d(TAG, "error message: " + billingResult.debugMessage)
        }

    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        // Each purchase in a successful update goes to handlePurchase; cancellation and other
        // codes are only logged.
        if(billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                Log.d(TAG, "purchaseState: " +  purchase.purchaseState)
                handlePurchase(purchase)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.d(TAG, "USER CANCELED")
        } else {
            Log.d(TAG, "error code: " + billingResult.responseCode)
            Log.d(TAG, "error message: " + billingResult.debugMessage)
        }
    }

    fun handlePurchase(purchase: Purchase) {
        // Pending purchases and already-acknowledged ones are skipped here, so only
        // loadPurchasedProducts sets the flag for an earlier purchase.
        if(purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                billingClient.acknowledgePurchase(acknowledgePurchaseParams.build()) {
                    Log.d(TAG, "handlePurchase: " + it.responseCode)
                    Log.d(TAG, "handlePurchase: " + it.debugMessage)
                    // 0 is BillingResponseCode.OK; postValue, unlike setValue, may be called from
                    // any thread.
                    if(it.responseCode == 0) {
                        App.instance.writeBoolean(Const.PREMIUM, true)
                        App.purchaseUpdate.postValue(true)
                    }
                }
            }
        }
    }

}
