package com.teltevan.solar.sc

import com.teltevan.solar.Phone
import com.teltevan.solar.R
import com.teltevan.solar.utils.SpDataUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ScScreenTest {
    /** Title: the alias, then the name from page 12; tabs; maker ticker from pages 1-3. */
    @Test
    fun screenShowsAliasThenDeviceNameTabsAndMakerInfo() {
        SpDataUtil.putData(RuntimeEnvironment.getApplication(), SpDataUtil.SECTION_BLE_MODIFY, "C8:47:8C:31:10:07", "Barn controller")
        val sc = Sc.open()
        assertEquals("Barn controller", sc.supportActionBar!!.title)
        Sc.read(sc)
        assertEquals("MP1103-CC0007", sc.supportActionBar!!.title)
        val tabs = sc.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tlCo)
        assertEquals(listOf("Live data", "Log", "Parameters"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val ticker = Phone.rows(sc.findViewById(R.id.rvMakerInfo)).take(5)
        assertEquals(listOf("Technical provider | Solar Controls Ltd.", "Manufacturer | VoltRidge Power",
            "Service phone | 4008801234", "Manufacture date | 2503181420", "Warranty period | 2027-12-31"), ticker)
    }
}
