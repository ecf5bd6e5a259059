/*
 * Covers saving the params tab to a local file and loading files back through the import list. A
 * save is written only when the relation check passes, so the second save, made with a gap the
 * check refuses, leaves the folder with one file. Importing a file that is not a parameter set
 * shows the failure message and leaves the screen as it was, while importing the saved file
 * restores the preset and its low-voltage value and moves the pager to the params page.
 */
package com.teltevan.solar.sl

import android.widget.CheckBox
import android.widget.ListView
import androidx.viewpager2.widget.ViewPager2
import com.teltevan.solar.Phone
import com.teltevan.solar.R
import com.teltevan.solar.enums.ELiBattery
import com.teltevan.solar.ui.frag.SlParamsFrag
import com.teltevan.solar.utils.FileUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SlFilesTest {
    /** Save to the params folder (refused while the relation check fails), import back; a file that is no parameter set is refused. */
    @Test
    fun saveAndImportLocalParams() {
        val sl = SlUser.connect()
        SlUser.tab(sl, 2)
        val params = SlUser.frag<SlParamsFrag>(sl)
        SlUser.tap(params, R.id.tvBatName)
        SlUser.pick(0, 3) // 3S ternary
        SlUser.menu(sl, R.id.itemSaveLocalParams)
        sl.supportFragmentManager.findFragmentByTag("ParamsSaveDialog")!!.requireView().findViewById<android.view.View>(R.id.btn_confirm).performClick()
        Phone.run(300)
        assertEquals(sl.getString(R.string.m_save_success), SlUser.messages().last())
        val saved = File(FileUtil.readFileListFromStorage("params").single())
        assertTrue(saved.readText().startsWith("1B"))

        SlUser.tap(params, R.id.tvBatName)
        SlUser.pick(0, 2) // custom lithium, then a low-voltage gap too small
        SlUser.tap(params, R.id.tvLiLvdSel)
        SlUser.fill(sl, R.id.tvLiLvd, R.id.etValue to "2.90")
        SlUser.menu(sl, R.id.itemSaveLocalParams)
        sl.supportFragmentManager.findFragmentByTag("ParamsSaveDialog")!!.requireView().findViewById<android.view.View>(R.id.btn_confirm).performClick()
        Phone.run(300)
        // Still one file: the refused save created nothing.
        assertEquals(1, FileUtil.readFileListFromStorage("params").size)

        File(saved.parentFile, "notes.txt").writeText("lamp on the corner")
        importFile(sl, "notes.txt")
        assertTrue(sl.getString(R.string.m_import_failure) in SlUser.messages())
        // The failed import leaves the custom battery picked before it.
        assertEquals(ELiBattery.CUSTOM.v, SlUser.text(params, R.id.tvBatName))

        // The import starts from tab 0, so the pager check below shows that a good import moves to
        // the params page at index 2.
        SlUser.tab(sl, 0)
        importFile(sl, saved.name)
        assertEquals(ELiBattery.THREE_S_TERNARY.v, SlUser.text(params, R.id.tvBatName))
        assertEquals("9.00", SlUser.text(params, R.id.tvLiLvd))
        assertEquals(2, sl.findViewById<ViewPager2>(R.id.vp2Sl).currentItem)
    }

    private fun importFile(sl: androidx.fragment.app.FragmentActivity, name: String) {
        SlUser.menu(sl, R.id.itemImportLocalParams)
        val v = SlUser.dialog(sl, R.id.itemImportLocalParams)!!.requireView()
        val list = v.findViewById<ListView>(R.id.listView)
        (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
            .first { name in Phone.texts(it) }.findViewById<CheckBox>(R.id.cbSelect).performClick()
        v.findViewById<android.view.View>(R.id.btn_confirm).performClick()
        Phone.run(300)
    }
}
