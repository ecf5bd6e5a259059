package com.teltevan.solar.group

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.hardware.Camera
import android.os.Looper
import android.view.SurfaceView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.teltevan.solar.ui.activity.QrcodeActivity
import com.teltevan.solar.ui.dialog.CommonDialog
import com.teltevan.solar.ui.dialog.PwdDialog
import org.robolectric.Shadows.shadowOf
import stubs.devices.StandInDevice
import android.view.View
import android.widget.EditText
import android.widget.ExpandableListView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.tabs.TabLayout
import com.teltevan.solar.Phone
import com.teltevan.solar.R
import com.teltevan.solar.find.Find
import com.teltevan.solar.ui.activity.GroupActivity
import com.teltevan.solar.ui.activity.MainActivity
import com.teltevan.solar.ui.activity.SlGroupActivity

/** The group tab as a user works it: build a group, read its rows, open the group screen. */
object Groups {
    fun tab(main: MainActivity): ExpandableListView {
        main.findViewById<TabLayout>(R.id.devTabLayout).getTabAt(1)!!.select()
        Phone.run(500)
        return main.findViewById(R.id.expandableListView)
    }

    /** Group tab → add → scan list → select all → name → save. */
    fun create(main: MainActivity, name: String): ExpandableListView {
        val list = tab(main)
        main.findViewById<View>(R.id.fabAddGroup).performClick()
        val add = Phone.follow(main, GroupActivity::class.java)
        Phone.run(2000)
        add.findViewById<View>(R.id.tvSelect).performClick()
        add.findViewById<EditText>(R.id.etGroupName).setText(name)
        add.findViewById<View>(R.id.tvSave).performClick()
        Phone.run(500)
        return list
    }

    /** The list's rows as shown (groups, and the devices of expanded groups). */
    fun laid(v: View) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, 1080, 1920)
    }

    fun rows(list: ExpandableListView): List<View> {
        laid(list)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    fun texts(list: ExpandableListView) = rows(list).map { Phone.texts(it).joinToString(" | ") }

    /** The first group's send button → the group screen. */
    fun send(main: MainActivity, list: ExpandableListView): SlGroupActivity {
        rows(list)[0].findViewById<View>(R.id.tvGroupSending).performClick()
        Phone.run(500)
        val screen = Phone.follow(main, SlGroupActivity::class.java)
        Phone.run(500)
        return screen
    }

    /** Holds the QR code of [text] in front of the scanner screen's camera. */
    fun showQr(qr: QrcodeActivity, text: String) {
        val holder = shadowOf(qr.findViewById<SurfaceView>(R.id.svQrcode)).fakeSurfaceHolder
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        val camera = QrcodeActivity::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(qr) as Camera
        val w = 640
        val h = 480
        val code = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
        val frame = ByteArray(w * h * 3 / 2) { if (it < w * h) -1 else -128 }
        for (y in 0 until code.height) for (x in 0 until code.width) if (code[x, y]) frame[(y + 90) * w + x + 170] = 0
        shadowOf(camera).invokePreviewCallback(frame)
        // the frame is decoded off the main thread; the scanner closes once it has read the code
        for (i in 0 until 200) if (!qr.isFinishing) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        Phone.run(300)
    }

    /** GroupActivity's QR button → scanner → [text]; back on GroupActivity. */
    fun addByQr(add: GroupActivity, text: String) {
        add.findViewById<View>(R.id.tvScan).performClick()
        showQr(Phone.follow(add, QrcodeActivity::class.java), text)
    }

    fun gatts(device: StandInDevice) = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.address)).bluetoothGatts.size

    /** Lets a group run go on until its loading overlay is gone (at most a minute of phone time). */
    fun finish() {
        Phone.run(1000)
        for (i in 0 until 60) if (Find.loading() != null) Phone.run(1000)
    }

    fun tab(screen: SlGroupActivity, i: Int) {
        screen.findViewById<TabLayout>(R.id.tlPvGroup).getTabAt(i)!!.select()
        Phone.run(300)
    }

    /** Taps a field of the params form and enters [value] in its number dialog. */
    fun enter(screen: SlGroupActivity, field: Int, value: String) {
        screen.findViewById<View>(field).performClick()
        Phone.run(300)
        dialog<CommonDialog>(screen).requireView().apply {
            findViewById<EditText>(R.id.etValue).setText(value)
            findViewById<View>(R.id.btn_confirm).performClick()
        }
        Phone.run(300)
    }

    fun password(screen: SlGroupActivity, pwd: String) {
        Phone.run(300)
        dialog<PwdDialog>(screen).requireView().apply {
            findViewById<EditText>(R.id.et_pwd).setText(pwd)
            findViewById<View>(R.id.btn_confirm).performClick()
        }
    }

    inline fun <reified T : DialogFragment> dialog(activity: FragmentActivity): T =
        activity.supportFragmentManager.fragments.filterIsInstance<T>().last()

    fun counts(screen: Activity) = listOf(R.id.tvTotalCnt, R.id.tvSuccessCnt, R.id.tvFailureCnt)
        .joinToString("/") { screen.findViewById<android.widget.TextView>(it).text }
}
