/*
 * Helpers that every test shares: start the activity, move the paused main looper's clock, reach
 * the navigation host and its top fragment, simulate clicks and taps, and record what MediaPlayer
 * plays.
 */
package com.quadalor.dogtranslator

import android.os.Looper.getMainLooper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.util.concurrent.TimeUnit

/** Starts MainActivity as Android does, after App, and runs what it posted. */
fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

/**
 * Advances the looper's clock by millis and runs every task due by then; 0 runs only what is
 * already due.
 */
fun idle(millis: Long = 0) = shadowOf(getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS)

val MainActivity.host get() = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

val MainActivity.nav: NavController get() = host.navController

/** The fragment or dialog on top. */
val MainActivity.top: Fragment get() = host.childFragmentManager.fragments.last()

/**
 * Casts top, so it throws while a dialog or another screen is on top; dialogs from the graph join
 * the same child manager, which makes the dialog the last fragment.
 */
val MainActivity.home get() = top as FirstFragment

fun MainActivity.click(id: Int) {
    top.requireView().findViewById<View>(id).performClick()
    idle()
}

/** A finger down and, after 100 ms, up. */
fun touch(view: View) {
    val down = SystemClock.uptimeMillis()
    // Both events share one down time, so the view sees a single press held for 100 ms.
    view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
    idle(100)
    view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 1f, 1f, 0))
    idle()
}

/** Collects the assets that MediaPlayer is asked to play, each as long as [millis]. */
fun recordPlayedSounds(millis: Int): MutableList<DataSource> {
    val played = mutableListOf<DataSource>()
    // Asset descriptors all point into one file, so each asset is named by its offset.
    DataSource.setFileDescriptorTransform { _, offset -> "asset at $offset" }
    ShadowMediaPlayer.setMediaInfoProvider {
        played.add(it)
        ShadowMediaPlayer.MediaInfo(millis, 0)
    }
    return played
}

fun sound(path: String): DataSource = RuntimeEnvironment.getApplication().assets.openFd(path)
    .use { DataSource.toDataSource(it.fileDescriptor, it.startOffset, it.length) }
