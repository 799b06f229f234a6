/*
 * Holds process-wide singletons: the application instance, one billing wrapper, a repository, and
 * a LiveData that announces purchase changes.
 */
package com.quadalor.dogtranslator

import android.app.Application
import androidx.lifecycle.MutableLiveData

class App(
 ): Application() {
    override fun onCreate() {
        super.onCreate()
        // Must be assigned before init, because the billing wrapper builds its client from
        // App.instance.
        instance = this
        billingClientWrapper.init()
    }
    companion object {
        lateinit var instance: App
        var billingClientWrapper = BillingClientWrapper()
        var repository = Repository()
        fun isPremium(): Boolean = App.instance.readBoolean("PREMIUM", false)
        val purchaseUpdate = MutableLiveData<Boolean?>()
    }
}
