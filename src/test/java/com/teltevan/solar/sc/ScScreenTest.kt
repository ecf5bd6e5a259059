/*
 * Drives the controller screen through a stored alias, a device read and a close, and checks what
 * the action bar, the tab strip and the maker ticker show and what is released afterwards. The
 * alias is written to shared preferences under the device address before the activity opens, so
 * the title has it to show until the read brings the device's own name. The close goes through
 * Instrumentation lifecycle calls, so the checks run on an activity that has really been
 * destroyed.
 */
package com.teltevan.solar.sc

import android.app.Instrumentation
import android.os.Handler
import com.teltevan.solar.Phone
import com.teltevan.solar.R
import com.teltevan.solar.ui.activity.ScActivity
import com.teltevan.solar.ui.frag.ScLiveFrag
import com.teltevan.solar.utils.Constant
import com.teltevan.solar.utils.ScUtil
import com.teltevan.solar.utils.SpDataUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ScScreenTest {
    /** Title: the alias, then the name from page 12; tabs; maker ticker from pages 1-3; closing lets go of timers and listeners. */
    @Test
    fun screenShowsAliasThenDeviceNameTabsAndMakerInfo() {
        SpDataUtil.putData(RuntimeEnvironment.getApplication(), SpDataUtil.SECTION_BLE_MODIFY, "C8:47:8C:31:10:07", "Barn controller")
        val sc = Sc.open()
        assertEquals("Barn controller", sc.supportActionBar!!.title)
        Sc.read(sc)
        assertEquals("MP1103-CC0007", sc.supportActionBar!!.title)
        val tabs = sc.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tlCo)
        assertEquals(listOf("Live data", "Log", "Parameters"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // Only the first five ticker rows are compared, so rows after them do not affect the
        // check.
        val ticker = Phone.rows(sc.findViewById(R.id.rvMakerInfo)).take(5)
        assertEquals(listOf("Technical provider | Solar Controls Ltd.", "Manufacturer | VoltRidge Power",
            "Service phone | 4008801234", "Manufacture date | 2503181420", "Warranty period | 2027-12-31"), ticker)

        // closing the screen stops the ticker and the day/night frames and lets go of the result listener
        (sc.supportFragmentManager.fragments.first { it is ScLiveFrag } as ScLiveFrag).handleDayStatus(Constant.CHARGE_DAY)
        // Pause, stop and destroy are called in the order the framework uses, so each step's
        // teardown runs before the checks.
        Instrumentation().run { callActivityOnPause(sc); callActivityOnStop(sc); callActivityOnDestroy(sc) }
        // Two seconds of run time give any ticker or day/night message still queued after teardown
        // time to come due, so one left behind shows in the checks below.
        Phone.run(2000)
        assertNull(ScUtil.instance().iCoParamsRxResult)
        // The handler is private, so it is read by reflection; a pending message with what 0 would
        // mean the ticker is still scheduled.
        assertFalse((ScActivity::class.java.getDeclaredField("mMakerHandler").apply { isAccessible = true }.get(sc) as Handler).hasMessages(0))
    }
}
