package com.teltevan.solar

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun launcherOpensMainScreenAndListsBothDevices() {
        val main = Phone.launch()
        // Three seconds in 100 ms steps, so the scan can report both devices.
        Phone.run(3000)
        val rows = Phone.rows(Phone.deviceList(main))
        println(rows)
        // Rows are each row's visible texts joined, so a name match anywhere passes.
        assertTrue(rows.toString(), rows.any { it.contains("MP1103") } && rows.any { it.contains("3U1040") })
    }
}
