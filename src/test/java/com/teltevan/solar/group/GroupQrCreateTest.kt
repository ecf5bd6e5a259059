/*
 * Creates a group from QR codes alone, one of a known model and one not, and leaves the name
 * empty. It checks that the saved group lists only the known device, under a name made from the
 * current time. Adding the same code again through the group's add button must leave the rows
 * unchanged.
 */
package com.teltevan.solar.group

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.teltevan.solar.Phone
import com.teltevan.solar.R
import com.teltevan.solar.ui.activity.GroupActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GroupQrCreateTest {
    @Test
    fun qrAddedDevicesKeepOnlyKnownModelsOnceUnderTheTimeWhenUnnamed() {
        val main = Phone.launch()
        val list = Groups.tab(main)
        main.findViewById<View>(R.id.fabAddGroup).performClick()
        val add = Phone.follow(main, GroupActivity::class.java)
        Phone.run(500)
        Groups.addByQr(add, "3U1040-AL0099")
        Groups.addByQr(add, "ZZ-0001")
        // Both scans show up in the add screen's list, yet only the known model is in the group
        // after saving.
        assertEquals(2, Phone.rows(add.findViewById<RecyclerView>(R.id.rvChild)).size)
        add.findViewById<View>(R.id.tvSelect).performClick()
        add.findViewById<View>(R.id.tvSave).performClick()
        Phone.run(500)
        Groups.rows(list)[0].performClick()
        Phone.run(300)
        val rows = Groups.texts(list)
        println(rows)
        // An unnamed group is named by date and time in the form year-month-day
        // hours:minutes:seconds.
        assertTrue(rows[0], rows[0].matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d \\| Send")))
        assertEquals(listOf("3U1040-AL0099 | 12V boost street light controller | FF:FF:FF:FF:FF"), rows.drop(1))

        // the same light again, into the existing group
        Groups.rows(list)[0].findViewById<View>(R.id.ivAddDeivce).performClick()
        val more = Phone.follow(main, GroupActivity::class.java)
        Phone.run(500)
        assertEquals(rows[0].substringBefore(" |"), more.findViewById<EditText>(R.id.etGroupName).text.toString())
        // Adding to an existing group keeps the group's name and locks the name field.
        assertFalse(more.findViewById<EditText>(R.id.etGroupName).isEnabled)
        Groups.addByQr(more, "3U1040-AL0099")
        more.findViewById<View>(R.id.tvSelect).performClick()
        more.findViewById<View>(R.id.tvSave).performClick()
        Phone.run(500)
        assertEquals(rows, Groups.texts(list))
    }
}
