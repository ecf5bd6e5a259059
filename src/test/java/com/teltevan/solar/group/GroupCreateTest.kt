/*
 * Creates a group named Street A from the scanned devices, expands it by tapping its row and
 * checks the group tab's rows: the group with its send button, then each device as code, model
 * name and address.
 */
package com.teltevan.solar.group

import com.teltevan.solar.Phone
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GroupCreateTest {
    @Test
    fun groupOfScannedDevicesShowsOnTheGroupTab() {
        val main = Phone.launch()
        val list = Groups.create(main, "Street A")
        Groups.rows(list)[0].performClick()
        Phone.run(300)
        val rows = Groups.texts(list)
        // One group row plus one row for each of the two scanned devices.
        assertEquals(3, rows.size)
        assertEquals("Street A | Send", rows[0])
        assertEquals("3U1040-AL0021 | 12V boost street light controller | C8:47:8C:3A:00:21", rows[1])
        assertEquals("MP1103-CC0007 | MPPT controller MP1103 | C8:47:8C:31:10:07", rows[2])
    }
}
