/*
 * Enters a current level of 1.5 on the params tab and sends the params to the group with a
 * password. It then checks that the street light stores the level while the charge controller
 * reports a failure.
 */
package com.teltevan.solar.group

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.teltevan.solar.Phone
import com.teltevan.solar.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.devices.StandInDevices
import stubs.devices.page

@RunWith(RobolectricTestRunner::class)
class GroupParamsTest {
    @Test
    fun paramsFormGoesToEveryDeviceThatTakesIt() {
        val main = Phone.launch()
        val screen = Groups.send(main, Groups.create(main, "Street A"))
        Groups.tab(screen, 1)
        Groups.enter(screen, R.id.tvCurLevel, "1.5")
        assertEquals("1.5", screen.findViewById<TextView>(R.id.tvCurLevel).text.toString())
        Groups.tab(screen, 0)
        screen.findViewById<View>(R.id.tvSettingParams).performClick()
        Groups.password(screen, "123456")
        Groups.finish()
        // the light takes the set (current level 1.5 A), the charge controller refuses it as out of range
        assertEquals(15, StandInDevices.streetLight().page(4)[12].toInt())
        val rows = Phone.rows(screen.findViewById<RecyclerView>(R.id.rvDeviceList))
        assertEquals(listOf("Success", "Failure"), rows.map { it.substringAfterLast("| ") })
        // Total, successes and failures: two devices, one of each outcome.
        assertEquals("2/1/1", Groups.counts(screen))
    }
}
