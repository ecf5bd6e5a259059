/*
 * Drives the QR scan path without a camera. The scan item must start QrcodeActivity, and the
 * decoded text is pushed into the static listener the main screen gave it. An unknown name ends in
 * a not-found dialog with no screen opened, while a known name links the device and opens
 * ScActivity.
 */
package com.teltevan.solar.find

import android.app.Activity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.tamsiree.rxfeature.scaner.OnRxScanerListener
import com.teltevan.solar.Phone
import com.teltevan.solar.R
import com.teltevan.solar.ui.activity.QrcodeActivity
import com.teltevan.solar.ui.activity.ScActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.devices.StandInDevices

@RunWith(RobolectricTestRunner::class)
class QrcodeConnectTest {
    /** The scan item opens the scanner; the text it decodes goes to the listener the main screen gave it. */
    private fun scan(main: Activity, text: String) {
        Find.clickMenu(main, R.id.itemQrcodeScan)
        assertEquals(QrcodeActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        Phone.run(2000)
        // The field is static, read with get(null), so the listener set by the main screen is
        // reached without building QrcodeActivity.
        val listener = QrcodeActivity::class.java.getDeclaredField("mScanerListener").apply { isAccessible = true }
        (listener.get(null) as OnRxScanerListener).onSuccess(BarcodeFormat.QR_CODE.name, Result(text, null, null, BarcodeFormat.QR_CODE))
    }

    @Test
    fun scannedNameIsLookedForAndConnectedAndAnUnknownNameEndsTheScan() {
        val main = Phone.launch()
        val controller = StandInDevices.chargeController()
        scan(main, "MP1103-CC9999")
        // 11 s lets the search for the unknown name run out: no screen started, a not-found
        // message, the refresh spinner stopped, and nothing linked.
        Phone.run(11000)
        assertNull(shadowOf(main).nextStartedActivity)
        assertEquals(listOf("Device MP1103-CC9999 not found"), Phone.texts(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)))
        assertFalse(main.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing)
        assertFalse(Find.linked(controller) || Find.linked(StandInDevices.streetLight()))

        // The second scan uses the controller's advertised name, and only that device may be
        // linked.
        scan(main, controller.name)
        Phone.run(1500)
        Find.open(main, ScActivity::class.java)
        assertTrue(Find.linked(controller))
        assertFalse(Find.linked(StandInDevices.streetLight()))
    }
}
