package com.teltevan.solar.group

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.teltevan.solar.Phone
import com.teltevan.solar.R
import com.teltevan.solar.ui.dialog.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GroupParamsRulesTest {
    @Test
    fun relationCheckWarnsAndAWrongPasswordFailsEveryDevice() {
        val main = Phone.launch()
        val screen = Groups.send(main, Groups.create(main, "Street A"))
        Groups.tab(screen, 1)
        // energy saving ending where it starts (3.30 V)
        Groups.enter(screen, R.id.tvSaveEndVol, "3.30")
        val warning = Groups.dialog<AlertDialog>(screen).requireView().findViewById<TextView>(R.id.tvMessage).text
        assertTrue(warning.toString(), warning.endsWith("0.05"))

        Groups.tab(screen, 0)
        screen.findViewById<View>(R.id.tvSettingParams).performClick()
        Groups.password(screen, "000000")
        Groups.finish()
        val rows = Phone.rows(screen.findViewById<RecyclerView>(R.id.rvDeviceList))
        assertEquals(listOf("Failure", "Failure"), rows.map { it.substringAfterLast("| ") })
        assertEquals("2/0/2", Groups.counts(screen))
    }
}
