package com.teltevan.solar.find

import android.view.View
import com.teltevan.solar.Phone
import com.teltevan.solar.R
import com.teltevan.solar.ui.dialog.BleSingleDialogFrag
import com.teltevan.solar.ui.dialog.SelectTypeDialogFrag
import com.teltevan.solar.ui.frag.DeviceFrag
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScanListTest {
    @Test
    fun scansListStrongestFirstFilterKnownNamesAndShowThePanelWhenNothingIsFound() {
        val main = Phone.launch()
        val list = Phone.deviceList(main)
        val fab = main.findViewById<View>(R.id.fabBleScan)
        val noDevice = main.findViewById<View>(R.id.llNoDevice)
        Find.onAir("Kitchen speaker", "11:22:33:44:55:66", -40)
        Find.onAir("AB", "11:22:33:44:55:77", -30)

        // The scan started on open ends: the list is sorted, strongest first.
        Phone.run(10000)
        assertEquals(listOf("3U1040-AL0021 | 12V boost street light controller | C8:47:8C:3A:00:21 | -44",
            "MP1103-CC0007 | MPPT controller MP1103 | C8:47:8C:31:10:07 | -52"), Phone.rows(list))
        assertEquals(View.GONE, noDevice.visibility)

        // The scan button scans again; with the filter off any name of 3 or more letters is listed.
        fab.performClick()
        Phone.run(10000)
        assertEquals(listOf("Kitchen speaker | 11:22:33:44:55:66 | -40", "3U1040-AL0021", "MP1103-CC0007"),
            Phone.rows(list).map { if (it.startsWith("Kitchen")) it else it.substringBefore(" |") })

        // With the device filter on, a pull-to-refresh lists only the names the app knows.
        main.findViewById<View>(R.id.llDeviceFilter).performClick()
        Find.pull(main)
        Phone.run(10000)
        assertEquals(2, Phone.rows(list).size)
        assertEquals(View.GONE, noDevice.visibility)

        Find.outOfRange()
        Find.pull(main)
        Phone.run(10000)
        assertEquals(0, Phone.rows(list).size)
        assertEquals(View.VISIBLE, noDevice.visibility)

        // The device page's view goes while the page stays: scan news no longer reach it.
        val page = main.supportFragmentManager.fragments.first { it is DeviceFrag }
        main.supportFragmentManager.beginTransaction().detach(page).commitNow()
        assertFalse(EventBus.getDefault().isRegistered(page))

        // A quick second tap on a sheet still shows it.
        for (show in listOf({ SelectTypeDialogFrag.show(main) }, { BleSingleDialogFrag.show(main) })) { show(); show(); Phone.run(300) }
        assertTrue(SelectTypeDialogFrag.instance.isAdded && BleSingleDialogFrag.instance.isAdded)
    }
}
