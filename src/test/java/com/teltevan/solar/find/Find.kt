package com.teltevan.solar.find

import android.app.Activity
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.platform.app.InstrumentationRegistry
import com.teltevan.solar.Phone
import com.teltevan.solar.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBluetoothLeScanner
import org.robolectric.shadows.ShadowDialog
import stubs.devices.StandInDevice

/** What the find-and-connect tests do with the phone beyond [Phone]. */
object Find {
    /** Taps the row of the device list that shows [name]. */
    fun tapRow(main: Activity, name: String) {
        val list = Phone.deviceList(main)
        val i = Phone.rows(list).indexOfFirst { it.contains(name) }
        check(i >= 0) { "no row $name in ${Phone.rows(list)}" }
        list.getChildAt(i).performClick()
    }

    /** Opens the screen [from] asked for last, keeping its controller so the test can later leave it. */
    fun <T : Activity> open(from: Activity, cls: Class<T>): ActivityController<T> {
        val intent = shadowOf(from).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        check(intent?.component?.className == cls.name) { "started ${intent?.component?.className}, not ${cls.name}" }
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /** Back on a device screen, confirm the exit, and the system closes it; the main screen is in front again. */
    fun leave(screen: ActivityController<out Activity>, main: Activity) {
        screen.get().onKeyUp(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvConfirm).performClick()
        check(screen.get().isFinishing)
        screen.pause().stop().destroy()
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main)
        Phone.run(500)
    }

    /** Pulls the device list down (pull-to-refresh). */
    fun pull(main: Activity) {
        val swipe = main.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** Something else on the air: a device of another make, advertising [name] at [rssi]. */
    fun onAir(name: String, address: String, rssi: Int) {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val device = adapter.getRemoteDevice(address)
        shadowOf(device).setName(name)
        val record = ScanRecord.parseFromBytes(byteArrayOf(2, 1, 6, (name.length + 1).toByte(), 9) + name.toByteArray())
        shadowOf(adapter.bluetoothLeScanner).addScanResult(ScanResult(device, record, rssi, SystemClock.elapsedRealtimeNanos()))
    }

    /** The phone is taken where no device is in range: scans find nothing. */
    fun outOfRange() {
        val results = ShadowBluetoothLeScanner::class.java.getDeclaredField("scanResults").apply { isAccessible = true }
        (results.get(shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner)) as MutableSet<*>).clear()
    }

    fun clickMenu(activity: Activity, id: Int) {
        shadowOf(activity).clickMenuItem(id)
    }

    fun statusTitle(screen: Activity): String =
        screen.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.itemBleStatus).title.toString()

    /** The loading overlay, if it is up. */
    fun loading(): Dialog? = ShadowDialog.getShownDialogs().firstOrNull { it.isShowing && it.findViewById<View>(R.id.ivLoading) != null }

    /** Whether the device holds a link with the phone now. */
    fun linked(device: StandInDevice): Boolean =
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.address)).bluetoothGatts.any { shadowOf(it).isConnected }
}
