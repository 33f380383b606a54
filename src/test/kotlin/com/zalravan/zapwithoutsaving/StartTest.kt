/*
 * Covers SplashActivity. It checks that the device id is created on first start and put into
 * Fuel's base params, and that the update check runs once per process. It checks how an update
 * result is handled: a cancel gives a retry-or-exit dialog and OK goes on to main. It also checks
 * the layout padding for the system bars and wide screens.
 */
package com.zalravan.zapwithoutsaving

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import com.github.kittinunf.fuel.core.FuelManager
import com.orhanobut.hawk.Hawk
import com.zalravan.zapwithoutsaving.ui.activity.MainActivity
import com.zalravan.zapwithoutsaving.ui.activity.SplashActivity
import com.zalravan.zapwithoutsaving.utils.REQUEST_UPDATE
import kotlinx.android.synthetic.main.activity_splash.progress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class StartTest : AppTest() {

    /**
     * Gives the class name of the next started activity, or null when nothing was started.
     */
    private fun SplashActivity.nextStarted() = shadowOf(this).nextStartedActivity?.component?.className

    @Test
    fun firstStartStoresDeviceIdOnceAndFailedUpdateCheckOpensMain() {
        val splash = launch(SplashActivity::class.java)
        val deviceId = Hawk.get("DeviceId2", "")
        // The id must be 19 digits: thirteen, then one nonzero digit, then five. The id is also
        // the assertion message, so a failure prints it.
        assertTrue(deviceId, deviceId.matches(Regex("\\d{13}[1-9]\\d{5}")))
        // This shows the base params were refreshed after the id was stored; otherwise device_id
        // would still be empty.
        assertEquals(listOf("device_id" to deviceId), FuelManager.instance.baseParams)
        // Play's check fails here, and a failed check never blocks the app.
        assertEquals(View.VISIBLE, splash.progress.visibility)
        assertEquals(MainActivity::class.java.name, splash.nextStarted())
        assertTrue(splash.isFinishing)

        // The check runs once per process; the id is kept.
        val again = launch(SplashActivity::class.java)
        assertEquals(deviceId, Hawk.get("DeviceId2", ""))
        assertEquals(View.GONE, again.progress.visibility)
        assertEquals(MainActivity::class.java.name, again.nextStarted())
    }

    @Test
    fun updateResultOpensAppOrOffersRetryAndExit() {
        val splash = launch(SplashActivity::class.java)
        // Clears what the failed first check did, so each result below shows on its own.
        splash.nextStarted()
        shadowOf(splash).resetIsFinishing()

        // A cancelled update is expected to show the dialog and hide the progress bar.
        shadowOf(splash).callOnActivityResult(REQUEST_UPDATE, Activity.RESULT_CANCELED, null)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(View.GONE, splash.progress.visibility)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // AlertDialog hands a button click to its listener through a Handler message, so the
        // looper must be idled before asserting.
        idle()
        assertTrue(splash.isFinishing)
        // Exit finishes the splash without starting anything.
        assertNull(splash.nextStarted())

        shadowOf(splash).resetIsFinishing()
        shadowOf(splash).callOnActivityResult(REQUEST_UPDATE, Activity.RESULT_CANCELED, null)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Try again checks anew, and that check fails here too.
        assertEquals(View.VISIBLE, splash.progress.visibility)
        assertEquals(MainActivity::class.java.name, splash.nextStarted())

        // A successful update goes straight on to main.
        shadowOf(splash).callOnActivityResult(REQUEST_UPDATE, Activity.RESULT_OK, null)
        assertEquals(MainActivity::class.java.name, splash.nextStarted())
    }

    @Test
    fun paddingClearsSystemBarsAndWidensOnLargeScreens() {
        val res = RuntimeEnvironment.getApplication().resources
        fun bar(name: String) = res.getDimensionPixelSize(res.getIdentifier(name, "dimen", "android"))
        val density = res.displayMetrics.density
        val layout = launch(SplashActivity::class.java).findViewById<RelativeLayout>(R.id.rl_main)
        // This is the rounding getDimensionPixelSize uses for 16dp. At density 2.0, for example,
        // 32.5 truncates to 32.
        val padding = (16 * density + 0.5f).toInt()
        // The top adds the status bar height and the bottom adds the navigation bar height; the
        // sides keep the base padding.
        assertEquals(listOf(padding, padding + bar("status_bar_height"), padding, padding + bar("navigation_bar_height")),
            listOf(layout.paddingLeft, layout.paddingTop, layout.paddingRight, layout.paddingBottom))

        // The qualifier affects only activities launched after it, so the horizontal padding
        // expected here is 40dp.
        RuntimeEnvironment.setQualifiers("w800dp")
        val wide = launch(SplashActivity::class.java).findViewById<RelativeLayout>(R.id.rl_main)
        assertEquals((40 * density + 0.5f).toInt(), wide.paddingLeft)
    }
}
