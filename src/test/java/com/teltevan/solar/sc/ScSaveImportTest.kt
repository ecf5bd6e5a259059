package com.teltevan.solar.sc

import android.view.View
import android.widget.CheckBox
import android.widget.ListView
import com.teltevan.solar.Phone
import com.teltevan.solar.R
import com.teltevan.solar.utils.FileUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScSaveImportTest {
    private val shown = listOf(R.id.tvBoostChargeVol, R.id.tvLvr, R.id.tvTempCompensation, R.id.tvMaxChargingCurrentLimit)

    /** Save writes the parameters to a file in params_co; import lists it and loads it back; a file that is not a parameter set is refused. */
    @Test
    fun saveThenImportAndRefuseOtherFile() {
        val sc = Sc.open()
        Sc.read(sc)
        Sc.tab(sc, 2)
        val read = shown.map { Sc.text(sc, it) }
        assertEquals(listOf("14.40", "12.60", "3", "20.0"), read)
        shadowOf(sc).clickMenuItem(R.id.itemSaveLocalParams)
        Phone.idle(100)
        Sc.confirm()
        assertEquals("Saved", Sc.lastMessage())
        assertEquals(1, FileUtil.readFileListFromStorage("params_co").size)

        Sc.tap(sc, R.id.swParamCheck)  // the gel preset replaces what was read
        assertEquals(listOf("14.20", "12.50", "4", "255"), shown.map { Sc.text(sc, it) })
        importRow(sc, 0)
        assertEquals(read, shown.map { Sc.text(sc, it) })

        FileUtil.saveFileToStorage("zz-notes", "battery bought in May", "params_co")
        importRow(sc, 0)
        assertTrue(Sc.messages().toString(), Sc.messages().contains("Import failed"))
        assertEquals(read, shown.map { Sc.text(sc, it) })
    }

    /** Import item, tick the file in row [row] (newest first), confirm. */
    private fun importRow(sc: com.teltevan.solar.ui.activity.ScActivity, row: Int) {
        shadowOf(sc).clickMenuItem(R.id.itemImportLocalParams)
        Phone.idle(100)
        val list = Sc.dialog().findViewById<ListView>(R.id.listView)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.getChildAt(row).findViewById<CheckBox>(R.id.cbSelect).performClick()
        Sc.confirm()
    }
}
