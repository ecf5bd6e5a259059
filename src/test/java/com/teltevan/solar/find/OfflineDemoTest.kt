/*
 * Opens each offline demo screen from the drawer and checks that it shows values from the demo
 * pages. It also checks that the status item finds nothing to reconnect without a device and that
 * leaving returns to the main screen.
 */
package com.teltevan.solar.find

import android.app.Activity
import android.view.View
import com.teltevan.solar.Phone
import com.teltevan.solar.R
import com.teltevan.solar.ui.activity.ScActivity
import com.teltevan.solar.ui.activity.SlActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.devices.StandInDevices

@RunWith(RobolectricTestRunner::class)
class OfflineDemoTest {
    /**
     * Opens the drawer through home, taps the row, then waits 700 ms of real time and 500 ms of
     * looper time before following the started screen; every string in shown must be among its
     * visible texts.
     */
    private fun <T : Activity> demo(main: Activity, row: Int, cls: Class<T>, shown: List<String>) {
        Find.clickMenu(main, android.R.id.home)
        main.findViewById<View>(row).performClick()
        Thread.sleep(700)
        Phone.run(500)
        val screen = Find.open(main, cls)
        Phone.run(1000)
        val texts = Phone.texts(screen.get().window.decorView)
        assertTrue(texts.toString(), texts.containsAll(shown))
        // No device: the status item finds nothing to reconnect.
        Find.clickMenu(screen.get(), R.id.itemBleStatus)
        Phone.run(1000)
        assertEquals("Disconnected", Find.statusTitle(screen.get()))
        assertFalse(Find.linked(StandInDevices.chargeController()) || Find.linked(StandInDevices.streetLight()))
        Find.leave(screen, main)
    }

    @Test
    fun drawerDemoRowsOpenTheScreensFilledFromTheDemoPages() {
        val main = Phone.launch()
        // Battery and load voltage of the demo live page; the street light adds the first lighting period of its demo parameters.
        demo(main, R.id.llScOfflineDemo, ScActivity::class.java, listOf("12.98", "6.36"))
        // Runs on the same main screen that the first demo left.
        demo(main, R.id.llSlOfflineDemo, SlActivity::class.java, listOf("12.98", "6.36", "4h0min"))
    }
}
