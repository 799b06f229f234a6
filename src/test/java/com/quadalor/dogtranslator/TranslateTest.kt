/*
 * Runs the translate screen against a fake microphone whose every read returns the current value
 * of sample and adds one to reads. Tests grant or refuse RECORD_AUDIO, tap the micro button and
 * wait the 500 ms before SecondFragment appears, then drive the red point and the back button.
 * They check the sounds played, the navigation, the stored translation count and whether the
 * microphone was read at all.
 */
package com.quadalor.dogtranslator

import android.Manifest.permission.RECORD_AUDIO
import android.animation.ValueAnimator
import android.content.pm.PackageManager
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class TranslateTest {

    private val played = recordPlayedSounds(100)
    private var sample: Short = 0
    private var reads = 0

    @Before
    fun microphone() {
        // Animations end at once: the red point's animation, restarted every tick, would
        // otherwise keep the clock running past each idle.
        ValueAnimator.setDurationScale(0f)
        // Fills the whole requested range, so every read returns a full buffer of one value.
        val microphone = object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                reads++
                audioData.fill(sample, offsetInShorts, offsetInShorts + sizeInShorts)
                return sizeInShorts
            }
        }
        ShadowAudioRecord.setSourceProvider { microphone }
    }

    private fun grant() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO)

    /** Taps home's micro button and waits for SecondFragment. */
    private fun openTranslate(activity: MainActivity) {
        activity.click(R.id.micro)
        // The tap navigates only after 500 ms.
        idle(500)
        assertEquals(R.id.SecondFragment, activity.nav.currentDestination?.id)
    }

    private fun answerPermission(activity: MainActivity, granted: Boolean) {
        if (granted) grant()
        // Answers the activity's last permission request as the system would, writing the grant
        // first when granting.
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED))
        idle()
    }

    /** Opens SecondFragment, taps the red point once recording runs, and lets the sound play. */
    private fun translateSilence(activity: MainActivity) {
        openTranslate(activity)
        // Waits the 500 ms after which SecondFragment starts the microphone, then taps to stop it
        // and lets the sound play.
        idle(500)
        activity.click(R.id.redPoint)
        idle(2000)
    }

    @Test
    fun speechIsAnsweredWithSoundsAndEndsAtHome() {
        val activity = launch()
        openTranslate(activity)
        answerPermission(activity, granted = true)

        idle(500)
        // The absolute value is 2000, so every volume read in the next 5 s is loud.
        sample = -2000
        idle(5000)
        // The red point grows with the volume.
        assertTrue(activity.top.requireView().findViewById<View>(R.id.redPoint).scaleX > 1f)
        sample = 0
        activity.click(R.id.redPoint)
        idle(2000)

        // 50 loud ticks of 100 ms give 50 / 20 = 2 sounds
        val sounds = App.repository.getSounds().map(::sound)
        assertEquals(2, played.size)
        assertTrue(played.all { it in sounds })
        assertEquals(R.id.FirstFragment, activity.nav.currentDestination?.id)
        // One finished translation adds one to the stored count.
        assertEquals(1, App.instance.readInteger(Const.TRANSLATION_COUNT, 0))
    }

    @Test
    fun refusedMicrophoneGoesBackHome() {
        val activity = launch()
        openTranslate(activity)

        answerPermission(activity, granted = false)

        assertEquals(R.id.FirstFragment, activity.nav.currentDestination?.id)
        // The microphone was never read after the refusal.
        assertEquals(0, reads)
    }

    @Test
    fun backButtonGoesHomeAndStopsRecording() {
        grant()
        val activity = launch()
        openTranslate(activity)
        idle(1000)
        assertTrue(reads > 0)

        activity.click(R.id.btnBack)
        // Reads taken so far; none may follow the back tap.
        val readsAtBack = reads
        idle(1000)

        assertEquals(R.id.FirstFragment, activity.nav.currentDestination?.id)
        assertEquals(readsAtBack, reads)
    }

    @Test
    fun rateDialogOpensAtThirdTranslationOnlyOnce() {
        grant()
        val activity = launch()
        // Starting at 1, translations make it 2, then 3, which opens the prompt, then 4, which
        // must not.
        App.instance.writeInteger(Const.TRANSLATION_COUNT, 1)

        // silence still gives one sound
        translateSilence(activity)
        // Only the first translation's single sound has played so far.
        assertEquals(1, played.size)
        assertEquals(R.id.FirstFragment, activity.nav.currentDestination?.id)
        translateSilence(activity)
        assertEquals(R.id.rateDialog, activity.nav.currentDestination?.id)
        activity.click(R.id.cancel)
        translateSilence(activity)

        assertEquals(R.id.FirstFragment, activity.nav.currentDestination?.id)
        assertEquals(4, App.instance.readInteger(Const.TRANSLATION_COUNT, 0))
    }

    @Test
    fun leavingAtOnceStopsTheSoundAndNeverStartsTheMicrophone() {
        grant()
        val activity = launch()
        // Tapped without idling, as idle would run the animation's frames and the clock past the
        // 500 ms after which SecondFragment starts the microphone.
        activity.home.requireView().findViewById<View>(R.id.micro).performClick()
        idle(500)
        // Kept so its player can be checked after the screen has gone.
        val translate = activity.top as SecondFragment

        activity.click(R.id.redPoint)
        // Back right after the red point, before the 100 ms sound can finish.
        activity.click(R.id.btnBack)
        idle(1000)

        assertEquals(R.id.FirstFragment, activity.nav.currentDestination?.id)
        // END means the player was released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(translate.player).state)
        assertEquals(0, reads)
    }
}
