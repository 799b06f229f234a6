package com.quadalor.dogtranslator

import android.os.Looper.getMainLooper
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    private fun home(activity: MainActivity): FirstFragment {
        shadowOf(getMainLooper()).idle()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment as FirstFragment
    }

    @Test
    fun launchShowsEveryCellWithLocksOnLockedOnes() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = home(activity)

        assertSame(RuntimeEnvironment.getApplication(), App.instance)
        assertEquals(32, home.cells.size)
        home.cells.forEachIndexed { i, cell ->
            assertTrue("cell $i shown", cell.root.isShown)
            assertNotNull(cell.image.drawable)
            assertEquals("cell $i lock", if (i < 9) View.GONE else View.VISIBLE, cell.lock.visibility)
        }
    }
}
