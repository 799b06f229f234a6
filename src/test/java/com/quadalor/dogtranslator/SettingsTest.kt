/*
 * Checks each settings row's outgoing intent, the version line, and the path through both rate
 * prompts to the store page.
 */
package com.quadalor.dogtranslator

import android.content.Intent
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private val store = "https://play.google.com/store/apps/details?id=com.quadalor.dogtranslator&hl=en-US&"

    private fun openSettings() = launch().apply { click(R.id.setting) }

    /**
     * Robolectric removes the intent it returns, so each call yields the next one started.
     */
    private fun MainActivity.startedIntent(): Intent = shadowOf(this).nextStartedActivity

    private fun MainActivity.text(id: Int) = top.requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun shareSendsStoreLink() {
        val activity = openSettings()

        activity.click(R.id.share)

        val intent = activity.startedIntent()
        assertEquals(Intent.ACTION_SEND, intent.action)
        assertEquals("text/plain", intent.type)
        assertEquals(store, intent.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun reviewTermsAndPrivacyOpenTheirPages() {
        val activity = openSettings()

        // Each click starts one view intent, read right away so each page pairs with its row.
        for ((id, page) in listOf(R.id.review to store, R.id.eula to "https://policy.example/terms-of-use",
            R.id.privacyPolicy to "https://policy.example/")) {
            activity.click(id)
            val intent = activity.startedIntent()
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(page, intent.dataString)
        }
    }

    @Test
    fun versionLineShowsDeclaredVersionAndBackGoesHome() {
        val activity = openSettings()

        val info = activity.packageManager.getPackageInfo(activity.packageName, 0)
        assertEquals("${info.versionName} (${info.longVersionCode})", activity.text(R.id.versionApp))
        // Pins the version declared by the build, which the line above reads back.
        assertEquals("1.0.25 (25)", activity.text(R.id.versionApp))
        activity.click(R.id.btnBack)
        assertEquals(R.id.FirstFragment, activity.nav.currentDestination?.id)
    }

    @Test
    fun rateYesLeadsThroughSecondDialogToStorePage() {
        val activity = launch()
        // Opens the first prompt through its global action, without reaching any play count.
        activity.nav.navigate(R.id.action_global_rateDialog)
        idle()
        // The first prompt shows its title string with one character appended.
        assertEquals(activity.getString(R.string.rate_dialog_title) + "\u2728", activity.text(R.id.title))

        activity.click(R.id.yes)
        assertEquals(R.id.rate2Dialog, activity.nav.currentDestination?.id)
        // Yes on the second prompt starts the store intent and leaves home on top, so both dialogs
        // are gone.
        activity.click(R.id.yes)

        assertEquals(store, activity.startedIntent().dataString)
        assertEquals(R.id.FirstFragment, activity.nav.currentDestination?.id)
    }
}
