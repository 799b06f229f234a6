/*
 * Checks the home grid under Robolectric: which cells show a lock, how many fit in a row, what a
 * tap plays and counts, when the rate prompt opens, and how a locked cell leads to the lock dialog
 * and a rewarded ad unlock. Every test starts the app with launch and taps with touch from
 * TestApp.kt.
 */
package com.quadalor.dogtranslator

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    /**
     * Set up again for each test, since JUnit builds a new instance per test, so the list only
     * gathers this test's sounds.
     */
    private val played = recordPlayedSounds(100)

    @Test
    fun launchShowsEveryCellWithLocksOnLockedOnes() {
        val home = launch().home

        assertSame(RuntimeEnvironment.getApplication(), App.instance)
        assertEquals(32, home.cells.size)
        home.cells.forEachIndexed { i, cell ->
            assertTrue("cell $i shown", cell.root.isShown)
            assertNotNull(cell.image.drawable)
            // Indexes 0 to 8 are free here, three rows of three; on the wide screen below it is 0
            // to 7, two rows of four.
            assertEquals("cell $i lock", if (i < 9) View.GONE else View.VISIBLE, cell.lock.visibility)
        }
        // three columns on this small screen
        assertSame(home.cells[0].root.parent, home.cells[2].root.parent)
        assertNotSame(home.cells[2].root.parent, home.cells[3].root.parent)
    }

    @Config(qualifiers = "w1000dp-h1600dp")
    @Test
    fun largeScreenHasFourColumnsAndEightFreeCells() {
        val home = launch().home

        assertTrue(home.cells.all { it.root.isShown })
        // Cells 0 to 3 share a row and cell 4 starts the next, so four columns.
        assertSame(home.cells[0].root.parent, home.cells[3].root.parent)
        assertNotSame(home.cells[3].root.parent, home.cells[4].root.parent)
        assertEquals(View.GONE, home.cells[7].lock.visibility)
        assertEquals(View.VISIBLE, home.cells[8].lock.visibility)
    }

    @Test
    fun tappingUnlockedCellPlaysItsSoundAndCountsIt() {
        val activity = launch()

        touch(activity.home.cells[0].root)

        // Compared as data sources built from the same asset, so the item's own sound file must be
        // the one played.
        assertEquals(listOf(sound(App.repository.items[0].sound)), played)
        assertEquals(1, App.instance.readInteger(Const.SOUND_COUNT, 0))
    }

    @Test
    fun rateDialogOpensAtThirtiethPlayOnlyOnce() {
        val activity = launch()
        // 28 plus two taps reaches 30 and opens the prompt; the third tap makes 31 and must not
        // open it again.
        App.instance.writeInteger(Const.SOUND_COUNT, 28)

        touch(activity.home.cells[0].root)
        assertEquals(R.id.FirstFragment, activity.nav.currentDestination?.id)
        touch(activity.home.cells[0].root)
        assertEquals(R.id.rateDialog, activity.nav.currentDestination?.id)
        activity.click(R.id.cancel)
        touch(activity.home.cells[0].root)

        assertEquals(R.id.FirstFragment, activity.nav.currentDestination?.id)
        assertEquals(31, App.instance.readInteger(Const.SOUND_COUNT, 0))
    }

    @Test
    fun lockedCellOpensLockDialogAndPlaysNothing() {
        val activity = launch()

        touch(activity.home.cells[9].root)

        assertEquals(R.id.emotionLockDialog, activity.nav.currentDestination?.id)
        // Cell index 9 hands the dialog the item id 10.
        assertEquals("10", activity.top.requireArguments().getString("id"))
        assertTrue(played.isEmpty())
        assertEquals(0, App.instance.readInteger(Const.SOUND_COUNT, 0))
        activity.click(R.id.cancel)
        assertEquals(R.id.FirstFragment, activity.nav.currentDestination?.id)
    }

    @Test
    fun rewardedAdUnlocksTheCellOnTheShowingGrid() {
        val activity = launch()
        val home = activity.home

        touch(home.cells[9].root)
        activity.click(R.id.ad)

        assertEquals(R.id.FirstFragment, activity.nav.currentDestination?.id)
        // The same FirstFragment stays on top, so the lock disappears by the grid refreshing in
        // place.
        assertSame(home, activity.home)
        assertTrue(App.repository.isOpenedWithAds(App.repository.items[9]))
        assertEquals(View.GONE, home.cells[9].lock.visibility)
        // Only the chosen item is unlocked; its neighbour keeps its lock.
        assertEquals(View.VISIBLE, home.cells[10].lock.visibility)
        assertFalse(App.repository.isLocked(App.repository.items[9]))
    }

    @Test
    fun closingRightAfterMicroTapDoesNotCrash() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        // Closed within the 500 ms after which the tap navigates to the translate screen.
        controller.get().home.requireView().findViewById<View>(R.id.micro).performClick()
        controller.pause().stop().destroy()
        // Runs the delayed navigation after the activity is gone; the test passes if nothing
        // throws.
        idle(500)
    }
}
