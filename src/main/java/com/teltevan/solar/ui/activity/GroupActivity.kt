/*
 * Builds a device group from BLE devices and saves it through SlUtil. The user picks devices
 * either from BleUtil's live scan list or from a local list filled by QR code scans. onSubLayout
 * reads the group id and registers with EventBus. onSubListener wires the views, the adapter and
 * pull-to-refresh, then starts a scan, and onSubDestroy stops scanning and unregisters.
 * BleStatusEvent messages arrive on the main thread and refresh the adapter and the count from
 * whichever list eAddDevice selects. Saving posts AddGroupEvent and closes the screen: an id of 0
 * creates a new group, and any other id adds to an existing one.
 */
package com.teltevan.solar.ui.activity

import android.graphics.Color
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.teltevan.solar.R
import com.teltevan.solar.adapter.BleGroupAdapter
import com.teltevan.solar.bean.BleRssiDevice
import com.teltevan.solar.enums.BleStatus
import com.teltevan.solar.enums.EAddDevice
import com.teltevan.solar.enums.EConnectType
import com.teltevan.solar.event.AddGroupEvent
import com.teltevan.solar.event.BleStatusEvent
import com.teltevan.solar.utils.BleUtil
import com.teltevan.solar.utils.Constant
import com.teltevan.solar.utils.SlUtil
import com.teltevan.solar.utils.Util
import com.google.zxing.Result
import com.lx.permission.LogUtil
import com.lordetor.rmremote.base.BaseActivity
import com.tamsiree.rxfeature.scaner.OnRxScanerListener

import kotlinx.android.synthetic.main.activity_group.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GroupActivity : BaseActivity() {

    /**
     * Zero means no group was passed, so saving creates a new group; any other value names an
     * existing group, whose name field then becomes read-only.
     */
    private var groupId = 0L
    private val bleGroupAdapter by lazy { BleGroupAdapter() }
    private val pvUtil = SlUtil.instance()
    private val bleUtil = BleUtil.instance()
    /**
     * Devices added by QR scan, kept for the life of the activity and checked case-insensitively
     * for duplicate names.
     */
    private val localDeviceList = arrayListOf<BleRssiDevice>()
    /**
     * Chooses the list that getDeviceList returns: the scan button sets QRSCAN, and
     * pull-to-refresh sets LIST again.
     */
    private var eAddDevice = EAddDevice.LIST

    override fun onSubLayout(): Int {
        // Read before onSubListener uses it; a missing extra gives 0, which means a new group.
        groupId = intent.getLongExtra(Constant.EXTRA_DATA, 0)
        // Paired with the unregister call in onSubDestroy.
        EventBus.getDefault().register(this)
        return R.layout.activity_group
    }

    /**
     * The back key is consumed on key-up and sent to confirmToExit, the same call the back arrow
     * makes, instead of closing the activity directly.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmToExit()
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    private var onClickListener = View.OnClickListener { v ->
        when (v) {
            ivBack -> {
                confirmToExit()
            }
            tvScan -> {
                // Setting QRSCAN first makes getDeviceList return localDeviceList, so the adapter
                // and any later scan events show QR-added devices.
                eAddDevice = EAddDevice.QRSCAN
                bleGroupAdapter.setData(getDeviceList())
                // A running scan is stopped and the refresh spinner cleared here, before the
                // scanner screen opens.
                if (bleUtil.isScanning()) {
                    bleUtil.stopScan()
                    swipeRefreshLayout.isRefreshing = false
                }
                // The listener is set on QrcodeActivity itself, not an instance, before the
                // redirect, so results reach onRxScanerListener.
                QrcodeActivity.setScanerListener(onRxScanerListener)
                redirectNoParam(QrcodeActivity::class.java)
            }
            tvSelect -> {
                // The tag holds the current all-selected state and starts as false. When true, the
                // label returns to select-all and the adapter clears every selection; when false,
                // the reverse happens. The tag is flipped last, so both branches read the old
                // value.
                if (tvSelect.tag as Boolean) {
                    tvSelect.text = getString(R.string.f_select_all)
                } else {
                    tvSelect.text = getString(R.string.f_select_none)
                }
                bleGroupAdapter.setSelect(!(tvSelect.tag as Boolean))
                tvSelect.tag = !(tvSelect.tag as Boolean)
            }
            tvSave -> {
                val selectList = bleGroupAdapter.getSelectGroupValueList()
                // An empty selection stops the save with a message, and nothing is written.
                if (selectList.size == 0) {
                    showMesssage(getString(R.string.m_device_selection_cannot_be_empty))
                    return@OnClickListener
                }
                val groupName = etGroupName.text.toString().trim()
                // A blank or whitespace-only name falls back to the current time string from Util.
                val addGroupName = if (TextUtils.isEmpty(groupName)) { Util.getCurrentTime() } else { groupName }
                // For a new group, addGroupKey returns an id, which is stamped on each selected
                // value before the values are stored under it. For an existing group, the values
                // are stored under groupId as they are, and the typed name is not used.
                if (groupId == 0L) {
                    val newGroupId = pvUtil.addGroupKey(context, addGroupName, EConnectType.GROUP.key)
                    for (groupValue in selectList) {
                        groupValue.groupId = newGroupId
                    }
                    pvUtil.addGroupValueList(context, newGroupId, selectList)
                } else {
                    pvUtil.addGroupValueList(context, groupId, selectList)
                }
                // Notifies EventBus subscribers before this screen closes.
                EventBus.getDefault().post(AddGroupEvent())
                finish()
            }
        }
    }

    private var onRxScanerListener = object: OnRxScanerListener {
        override fun onSuccess(type: String?, result: Result?) {
            // A null result is ignored with no message.
            if (result != null) {
                val deviceName = result.text.trim()
                for (device in localDeviceList) {
                    // Names match ignoring case, so scanning "ABC" while "abc" is listed shows the
                    // exists message and adds nothing.
                    if (device.bleName.equals(deviceName,true)) {
                        showMesssage(getString(R.string.m_device_exists_in_the_list))
                        return
                    }
                }
                // Scanned devices have no known address, so a fixed placeholder is used
                val bleRssiDevice = BleRssiDevice("FF:FF:FF:FF:FF", deviceName)
                bleRssiDevice.deviceAlias = deviceName
                bleRssiDevice.bleAlias = deviceName
                // The new device gets rssi 0 and starts unselected, so the user must still tick it
                // before saving.
                bleRssiDevice.rssi = 0
                bleRssiDevice.isSend = true
                bleRssiDevice.isSelect = false
                localDeviceList.add(bleRssiDevice)
                // Refreshes from getDeviceList, which returns localDeviceList only while
                // eAddDevice is QRSCAN.
                bleGroupAdapter.setData(getDeviceList())
                showMesssage(getString(R.string.m_device_added_successfully))
            }
        }
        override fun onFail(type: String?, message: String?) {
            showMesssage(getString(R.string.m_qrcode_scan_failed))
        }
    }

    private fun getDeviceList(): ArrayList<BleRssiDevice> {
        // LIST gives BleUtil's scan results; QRSCAN gives the devices added on this screen.
        return when (eAddDevice) {
            EAddDevice.LIST -> bleUtil.bleRssiDeviceList
            EAddDevice.QRSCAN -> localDeviceList
        }
    }

    override fun onSubListener() {
        // Any scan still running is stopped before a new one may start at the end of this method.
        if (bleUtil.isScanning()) {
            bleUtil.stopScan()
        }
        if (groupId != 0L) {
            // Editing an existing group shows its stored name and locks the field, because saving
            // to an existing id never uses the name.
            etGroupName.setText(pvUtil.getGroupName(groupId))
            etGroupName.isEnabled = false
        }
        ivBack.setOnClickListener(onClickListener)
        tvScan.setOnClickListener(onClickListener)
        tvSelect.setOnClickListener(onClickListener)
        tvSave.setOnClickListener(onClickListener)
        // The select toggle starts as nothing selected, so the first tap selects all.
        tvSelect.tag = false

        rvChild.addItemDecoration(DividerItemDecoration(context, OrientationHelper.VERTICAL))
        rvChild.layoutManager = LinearLayoutManager(context)
        rvChild.adapter = bleGroupAdapter
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.YELLOW, Color.GREEN)
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // If checkBleStatus fails, the spinner is cleared and nothing else happens.
                if (!BleUtil.instance().checkBleStatus(context)) {
                    swipeRefreshLayout.isRefreshing = false
                    return
                }
                // A refresh returns to the scan list, disconnects all devices, then rescans;
                // SCAN_PREPARE turns the spinner back on.
                eAddDevice = EAddDevice.LIST
                BleUtil.instance().devDisconnectAll()
                BleUtil.instance().startScan()
            }
        })
        // The first fill uses LIST mode, and a scan starts only if checkBleStatus passes.
        bleGroupAdapter.setData(getDeviceList())
        if (BleUtil.instance().checkBleStatus(context)) {
            bleUtil.startScan()
        }
    }


    override fun onSubDestroy() {
        // Stops scanning without checking isScanning, unlike onSubListener.
        bleUtil.stopScan()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, so views are updated directly here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBleEvent(event: BleStatusEvent) {
        val status = event.bleStatus
        when (status) {
            BleStatus.SCAN_PREPARE -> {
                // Every scan event reloads the adapter and the count from the list eAddDevice
                // selects, so in QRSCAN mode localDeviceList is shown even during a scan.
                val scanDevList = getDeviceList()
                tvTotalCnt.setText(scanDevList.size.toString())
                bleGroupAdapter.setData(scanDevList)
                // Shows the spinner for scans started without a pull gesture, such as the one
                // started when the screen opens.
                if (!swipeRefreshLayout.isRefreshing) {
                    swipeRefreshLayout.isRefreshing = true
                }
            }
            BleStatus.SCAN_FOUND, BleStatus.SCAN_RSSI_CHANGED -> {
                val scanDevList = getDeviceList()
                tvTotalCnt.setText(scanDevList.size.toString())
                bleGroupAdapter.setData(scanDevList)
            }
            BleStatus.SCAN_STOP -> {
                LogUtil.e("DeviceListFrag SCAN_STOP")
                // Besides here, the spinner is cleared only by the refresh failure path and the
                // scan button.
                if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing) {
                    swipeRefreshLayout.isRefreshing = false
                }
            }
            else -> {
            }
        }
    }
}
