/*
 * A process-wide object that drives Bluetooth LE for the app through the Ble library. It scans and
 * filters advertisers by name, connects one device or a list, finds the GATT service, and
 * subscribes to its notify characteristic. Incoming frames are routed as lowercase hex to a
 * handshake parser or to SlUtil/ScUtil. Outgoing data is cut into 20-byte chunks and written one
 * at a time on the main looper, 150 ms apart. The shared LastConnect object carries the connect
 * mode (SINGLE or GROUP), device type, model and protocol version between these steps, and the
 * callbacks use its mode to choose which BleStatusEvent to post on EventBus.
 */
package com.teltevan.solar.utils

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import cn.com.heaton.blelibrary.ble.Ble
import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback
import cn.com.heaton.blelibrary.ble.callback.BleStatusCallback
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback
import cn.com.heaton.blelibrary.ble.model.BleDevice
import cn.com.heaton.blelibrary.ble.model.ScanRecord
import cn.com.heaton.blelibrary.ble.utils.ByteUtils
import cn.com.heaton.blelibrary.ble.utils.ThreadUtils
import cn.com.heaton.blelibrary.ble.utils.Utils
import com.teltevan.solar.AppContext
import com.teltevan.solar.R
import com.teltevan.solar.bean.BleRssiDevice
import com.teltevan.solar.bean.GattBean
import com.teltevan.solar.bean.LastConnect
import com.teltevan.solar.enums.BleStatus
import com.teltevan.solar.enums.EConnectType
import com.teltevan.solar.enums.EDeviceType
import com.teltevan.solar.enums.EGroupResult
import com.teltevan.solar.enums.EModel
import com.teltevan.solar.enums.EProtocalVer
import com.teltevan.solar.enums.ERxType
import com.teltevan.solar.event.BleStatusEvent
import com.teltevan.solar.event.NavigationEvent
import com.teltevan.solar.event.SingleConnectByNameEvent
import com.teltevan.solar.event.SingleConnectByRssiEvent
import com.lx.permission.IPermissionCallback
import com.lx.permission.LogUtil
import com.lx.permission.PermissionManager
import com.lordetor.rmremote.base.BaseActivity
import java.util.LinkedList
import java.util.Locale
import java.util.Queue
import java.util.UUID
import java.util.concurrent.Callable
import org.greenrobot.eventbus.EventBus

/**
 * The constructor is private, so the object is reached only through instance().
 */
class BleUtil private constructor(){

    companion object {
        @Volatile
        private var bleUtil:BleUtil? = null
            fun instance(): BleUtil {
                if (bleUtil == null) {
                    synchronized(this) {
                        if (bleUtil == null) {
                            bleUtil = BleUtil()
                        }
                    }
                }
                return bleUtil!!
            }
    }
    /**
     * The application context used by the SpDataUtil reads and writes and by isDevConncted's
     * status check.
     */
    private val context:AppContext = AppContext.getInstance()
    var totalByte = 0

    /**
     * Shared state of the current connection request. The prepare*, preConnect* and connectByRssi
     * methods write it, and the scan, connect and notify callbacks read it to choose between the
     * SINGLE and GROUP events.
     */
    val lastConnect = LastConnect()

    /**
     * The library object typed to BleRssiDevice; every scan, connect, disconnect and write in this
     * class goes through it.
     */
    val ble: Ble<BleRssiDevice> = Ble.getInstance()
    /**
     * Devices found in the current scan, one entry per address. startScan clears it and onLeScan
     * appends to it. A device's index here is the data sent with SCAN_RSSI_CHANGED.
     */
    val bleRssiDeviceList = ArrayList<BleRssiDevice>()
    val bytes = ByteArray(0)
    /**
     * When true, onLeScan drops any device whose name contains none of the entries in
     * broadcastNameList.
     */
    var isDeviceFilter = true
    // 设备广播筛选 名牌
    private val broadcastNameList: ArrayList<String> = arrayListOf("eta",
                                                                   "pcba",
                                                                   "jinan-enta",
                                                                   "jinan",
                                                                    ModelUtil.SL_1P1531,
                                                                    ModelUtil.SL_1P1532,
                                                                    ModelUtil.SL_1P1530,
                                                                    ModelUtil.SL_1U1530,
                                                                    ModelUtil.SL_3U1040,
                                                                    ModelUtil.SL_1M2035,
                                                                    ModelUtil.SL_3M1060,
                                                                    ModelUtil.SL_3M1560,
                                                                    ModelUtil.SL_GCBT40,
                                                                    ModelUtil.SL_GEBC,
                                                                    ModelUtil.SL_PCBA,
                                                                    ModelUtil.SC_MP1103,
                                                                    ModelUtil.SC_MPF103,
                                                                    ModelUtil.SC_MP2205,
                                                                    ModelUtil.SC_MP3210,
                                                                    ModelUtil.SC_MP4215,
                                                                    ModelUtil.SC_MP3407
                                                                   )

    @Synchronized
    // 判断广播名称是否在过滤范围，是：true 否：false
    private fun isValidBroadcastName(bleRssiDevice: BleRssiDevice): Boolean {
        // Matching is a case-insensitive substring test, so a name like "MyPCBA-01" passes through
        // "pcba". The first entry that matches returns true.
        broadcastNameList.forEach {
            if(bleRssiDevice.bleName.contains(it, true)){
                return true
            }
        }
        return false
    }

    val scanCallback = object : BleScanCallback<BleRssiDevice>() {
        override fun onLeScan(device: BleRssiDevice, rssi: Int, scanRecord: ByteArray) {
            // Empty names and names shorter than three characters are dropped before the name
            // filter runs.
            if (TextUtils.isEmpty(device.bleName) || device.bleName.length < 3) {
                return
            }
            // 判断是否是设备过滤
            if(isDeviceFilter && !isValidBroadcastName(device)){
                return
            }
            // Reads and changes of bleRssiDeviceList happen while holding the library's locker
            // object.
            synchronized(ble.locker) {
                for(i in 0 until bleRssiDeviceList.size){
                    val listedDevice: BleRssiDevice = bleRssiDeviceList[i]
                    // Connect-by-signal triggers on a scan result whose reported rssi is -45 dBm or
                    // stronger. The check sits inside the loop, so it runs only while the list
                    // already holds at least one device. Clearing the flag first makes it fire
                    // only once per request.
                    if (lastConnect.isConnectByRssi && rssi >= -45) {
                        lastConnect.isConnectByRssi = false
                        connectByBleName(lastConnect.eDeviceType, device)
                        return
                    }
                    // A device already listed is never added twice. Its rssi is stored at most
                    // once per 2000 ms. For example, if it was last stored at t=1000 ms, a changed
                    // reading at 2500 ms is ignored, while one at 3100 ms is stored and posted
                    // with the list index.
                    if (TextUtils.equals(listedDevice.bleAddress, device.bleAddress)) {
                        if (listedDevice.rssi != rssi) {
                            if (System.currentTimeMillis() - listedDevice.rssiUpdateTime > 2000) {
                                listedDevice.rssiUpdateTime = System.currentTimeMillis()
                                listedDevice.rssi = rssi
                                EventBus.getDefault().post(BleStatusEvent(BleStatus.SCAN_RSSI_CHANGED,data = i.toString()))
                            }
                        }
                        return
                    }
                }
                // ScanRecord.parseFromBytes is only called on Lollipop and newer, so older systems
                // keep no parsed record.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    device.scanRecord = ScanRecord.parseFromBytes(scanRecord)
                }
                device.rssi = rssi
                // 设备别名：有则显示别名，无则显示广播名称
                val deviceAlias = readDeviceAlias(device.bleAddress)
                if (TextUtils.isEmpty(deviceAlias)) {
                    device.deviceAlias = device.bleName
                } else {
                    device.deviceAlias = deviceAlias
                }
                bleRssiDeviceList.add(device)
                // A pending connect-by-name matches ignoring case. The name is cleared before
                // connecting, so only the first match triggers a connection. SINGLE mode goes
                // through connectByBleName, and GROUP mode goes straight to devConnect. Any other
                // new device only posts SCAN_FOUND.
                if (lastConnect.connectBleName != null && device.bleName.equals(
                                lastConnect.connectBleName,
                                true
                            )
                ) {
                    lastConnect.connectBleName = null
                    when (lastConnect.eConnectType) {
                        EConnectType.SINGLE -> {connectByBleName(EDeviceType.SL, device)}
                        EConnectType.GROUP -> {devConnect(device)}
                    }
                } else {
                    EventBus.getDefault().post(
                            BleStatusEvent(
                                    BleStatus.SCAN_FOUND
                            )
                    )
                }
            }
        }

        override fun onStart() {
            super.onStart()
        }

        // When the scan ends, any rssi request is dropped. If a name was still pending, the device
        // was not found: SINGLE posts SCAN_STOP with that name, and GROUP posts SCAN_STOP_GROUP
        // with the group entry at deviceIndex. With no name pending, a plain SCAN_STOP is posted.
        override fun onStop() {
            super.onStop()
            lastConnect.isConnectByRssi = false
            if (lastConnect.connectBleName != null) {
                if (lastConnect.connectBleName != null) {
                    val connectBleName: String? = lastConnect.connectBleName
                    lastConnect.connectBleName = null
                    when (lastConnect.eConnectType) {
                        EConnectType.SINGLE -> EventBus.getDefault().post(BleStatusEvent(BleStatus.SCAN_STOP, data = connectBleName))
                        EConnectType.GROUP -> EventBus.getDefault().post(BleStatusEvent(BleStatus.SCAN_STOP_GROUP, lastConnect.groupValueList[lastConnect.deviceIndex].bleRssiDevice, connectBleName))
                    }
                }
            } else {
                EventBus.getDefault().post(BleStatusEvent(BleStatus.SCAN_STOP))
            }
        }

        // Scan failures post SCAN_FAILED; the library's error code only goes to the log.
        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)

            EventBus.getDefault().post(BleStatusEvent(BleStatus.SCAN_FAILED))
            LogUtil.e("onScanFailed: $errorCode")
        }
    }
    /**
     * Turns the library's connection callbacks into BleStatusEvents, posting the _GROUP variant
     * whenever eConnectType is GROUP.
     */
    val connectCallback = object : BleConnectCallback<BleRssiDevice>() {
        override fun onConnectionChanged(device: BleRssiDevice) {
            // Locks on the callback object itself. Connection states other than the two handled
            // below post nothing.
            synchronized(this) {
                when (device.connectionState) {
                    // 已连接
                    2 -> {
                        when (lastConnect.eConnectType) {
                            EConnectType.SINGLE -> EventBus.getDefault().post(BleStatusEvent(BleStatus.GATT_CONNECT))
                            EConnectType.GROUP -> EventBus.getDefault().post(BleStatusEvent(BleStatus.GATT_CONNECT_GROUP))
                        }
                    }
                    // 未连接
                    0 -> {
                        when (lastConnect.eConnectType) {
                            EConnectType.SINGLE -> EventBus.getDefault().post(BleStatusEvent(BleStatus.GATT_DISCONNECT, device))
                            EConnectType.GROUP -> EventBus.getDefault().post(BleStatusEvent(BleStatus.GATT_DISCONNECT_GROUP, device))
                        }
                        LogUtil.e("未连接")
                    }
                }
            }
        }

        override fun onReady(device: BleRssiDevice?) {
            when (lastConnect.eConnectType) {
                EConnectType.SINGLE -> EventBus.getDefault().post(BleStatusEvent(BleStatus.CONNECT_READY, device))
                EConnectType.GROUP -> EventBus.getDefault().post(BleStatusEvent(BleStatus.CONNECT_READY_GROUP, device))
            }
        }


        // Failure and cancel events carry the device, so listeners can tell which device of a list
        // failed.
        override fun onConnectFailed(device: BleRssiDevice?, errorCode: Int) {
            when (lastConnect.eConnectType) {
                EConnectType.SINGLE -> EventBus.getDefault().post(BleStatusEvent(BleStatus.CONNECT_FAILED, device))
                EConnectType.GROUP -> EventBus.getDefault().post(BleStatusEvent(BleStatus.CONNECT_FAILED_GROUP, device))
            }
        }

        @Synchronized
        override fun onConnectCancel(device: BleRssiDevice) {
            super.onConnectCancel(device)
            when (lastConnect.eConnectType) {
                EConnectType.SINGLE -> EventBus.getDefault().post(BleStatusEvent(BleStatus.CONNECT_CANCEL, device))
                EConnectType.GROUP -> EventBus.getDefault().post(BleStatusEvent(BleStatus.CANCEL_GROUP_CONNECT, device))
            }
            LogUtil.e("onConnectCancel: ${device.bleName}")
        }

        @Synchronized
        override fun onServicesDiscovered(device: BleRssiDevice, gatt: BluetoothGatt) {
            super.onServicesDiscovered(device, gatt)
            //订阅通知
            UuidUtil.curUuidMap.clear()
            val gattBean = GattBean().apply {
                UuidUtil.curUuidMap[device] = this
            }
            // Services whose UUID starts with either prefix below are skipped, and the break means
            // only the first remaining service is examined. Within it, a characteristic that can
            // be written becomes the write characteristic; otherwise one with notify or indicate
            // becomes the notify characteristic and is subscribed at once. A characteristic with
            // both kinds of property counts only as the write one, and later matches overwrite
            // earlier ones.
            for (service in gatt.services) {
                var uuidStr = service.uuid.toString()
                // Takes the first eight characters of the UUID string, for example "0000180a" from
                // "0000180a-0000-1000-8000-00805f9b34fb".
                uuidStr = uuidStr.substring(0, 8)
                if ("00001800" == uuidStr || "00001801" == uuidStr) {
                    continue
                }
                gattBean.service = service
                for (character in service.characteristics) {
                    val charaProp = character.properties
                    if (charaProp and BluetoothGattCharacteristic.PROPERTY_WRITE > 0 || charaProp and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE > 0) {
                        gattBean.characteristicWrite = character
                    } else if (charaProp and BluetoothGattCharacteristic.PROPERTY_NOTIFY > 0 || charaProp and BluetoothGattCharacteristic.PROPERTY_INDICATE > 0) {
                        gattBean.characteristicNotify = character
                        setSubscription(device, service.uuid, character.uuid)
                    }
                }
                break
            }
            // Only when a service, a write characteristic and a notify characteristic were all
            // found are their UUIDs stored in Ble.options and the success event posted. Otherwise
            // the device is disconnected and a failure event is posted.
            if (gattBean.service != null && gattBean.characteristicWrite != null && gattBean.characteristicNotify != null) {
                Ble.options().setUuidService(gattBean.service!!.uuid)
                Ble.options().setUuidWriteCha(gattBean.characteristicWrite!!.uuid)
                Ble.options().setUuidNotifyCha(gattBean.characteristicNotify!!.uuid)
                when (lastConnect.eConnectType) {
                    EConnectType.SINGLE -> EventBus.getDefault().post(BleStatusEvent(BleStatus.GATT_SERVICE_CONNECT, device))
                    EConnectType.GROUP -> EventBus.getDefault().post(BleStatusEvent(BleStatus.GATT_SERVICE_CONNECT_GROUP, device))
                }
                Util.playSound()
            } else {
                devDisconnect(device)
                when (lastConnect.eConnectType) {
                    EConnectType.SINGLE -> {
                        LogUtil.e("")
                        EventBus.getDefault().post(BleStatusEvent(BleStatus.GATT_SERVICE_DISCONNECT, device))
                    }
                    EConnectType.GROUP -> EventBus.getDefault().post(BleStatusEvent(BleStatus.GATT_SERVICE_DISCONNECT_GROUP, device))
                }
            }
        }

    }

    private val bleWriteCallback = object : BleWriteCallback<BleRssiDevice>() {
        // Logs each written chunk as hex.
        override fun onWriteSuccess(device: BleRssiDevice?, characteristic: BluetoothGattCharacteristic) {
            val value = characteristic.value
            LogUtil.e("onWriteSuccess: " + device!!.bleName + "=" + ByteUtils.bytes2HexStr(value))
        }

        override fun onWriteFailed(device: BleRssiDevice?, failedCode: Int) {
        }
    }

    /**
     * Chunks still waiting to be written for the current send. splitPacketSend replaces it, so a
     * new send drops any chunks of an earlier send that were not yet written.
     */
    private var dataInfoQueue: Queue<ByteArray> = LinkedList<ByteArray>()
    /**
     * Main-looper handler that runs every chunk write and spaces the writes with postDelayed.
     */
    private var sendHandler: Handler? = Handler(Looper.getMainLooper())

    /**
     * Drops all links, records the wanted name and starts scanning; onLeScan connects when that
     * name is seen. eConnectType is not changed here, so whichever mode was set earlier decides
     * how onLeScan connects.
     */
    fun preGroupConnectByBleName(connectBleName: String) {
        devDisconnectAll()
        lastConnect.connectBleName = connectBleName
        lastConnect.eDeviceType = EDeviceType.SL
        lastConnect.isOffline = false
        startScan()
    }

    /**
     * Sets up a SINGLE connect by name but starts no scan. It posts SingleConnectByNameEvent
     * instead, and the name match in onLeScan only happens once some scan is running.
     */
    fun preConnectByBleName(connectBleName: String) {
        LogUtil.e(lastConnect.connectBleName +"==preSingleConnectByName")
        devDisconnectAll()
        lastConnect.eConnectType = EConnectType.SINGLE
        lastConnect.connectBleName = connectBleName
        lastConnect.eDeviceType = EDeviceType.SL
        lastConnect.isOffline = false
        EventBus.getDefault().post(SingleConnectByNameEvent())
    }

    /**
     * Wraps the device in a one-element list and records it through prepareSingleConnect. The
     * defaults of that call clear the pending name and the rssi flag. It then connects through
     * devConnects.
     */
    private fun connectByBleName(eDeviceType:EDeviceType, device:BleRssiDevice) {
        val bleRssiDeviceList = ArrayList<BleRssiDevice>().apply {
            add(device)
        }
        prepareSingleConnect(
            bleRssiDeviceList,
            eDeviceType = eDeviceType)
        devConnects(bleRssiDeviceList)

    }

    /**
     * Only arms the flag and posts an event. The connection itself happens in onLeScan when a scan
     * result reaches the rssi threshold.
     */
    fun connectByRssi() {
        lastConnect.eConnectType = EConnectType.SINGLE
        lastConnect.isConnectByRssi = true
        lastConnect.eDeviceType = EDeviceType.SL
        EventBus.getDefault().post(SingleConnectByRssiEvent())
    }

    @Synchronized
    fun saveDeviceAlias(bleAddress: String, deviceAlias: String): Boolean {
        // Returns whatever SpDataUtil.putData reports for storing the alias under the device
        // address.
        return if (SpDataUtil.putData(
                        context,
                        SpDataUtil.SECTION_BLE_MODIFY,
                        bleAddress,
                        deviceAlias
                )
        ) true else false
    }

    @Synchronized
    fun readDeviceAlias(bleAddress:String): String {
        // Returns an empty string when no alias is stored, which onLeScan treats as having no
        // alias.
        return SpDataUtil.getData(
                context,
                SpDataUtil.SECTION_BLE_MODIFY,
                bleAddress,
                "") as String
    }

    // bleDevice只断开这一台设备，isActiveDisconnected设置为true
    @Synchronized
    fun devDisconnect(bleDevice: BleRssiDevice, isActiveDisconnected:Boolean = false) {
        LogUtil.e(ble.isBleEnable.toString() + "=连接数量=" + ble.connectedDevices.size + "断开之前")
        // Nothing happens while Bluetooth is off. A device that is still connecting is cancelled
        // instead of disconnected, and its address cache is refreshed in both cases.
        if (ble.isBleEnable) {
            bleDevice.isActiveDisconnected = isActiveDisconnected
            if (bleDevice.isConnecting) {
                ble.cancelConnecting(bleDevice)
            } else {
                ble.disconnect(bleDevice)
            }
            ble.refreshDeviceCache(bleDevice.bleAddress)
        }
    }

    // 所有设备都需要断开 isActiveDisconnected设置为true
    @Synchronized
    fun devDisconnectAll(isActiveDisconnected:Boolean = false) {
        // Cancels pending connects of singleDeviceList, calls disconnectAll, then walks a copy of
        // connectedDevices so the library's own list is not iterated while it is cleared. Clearing
        // curUuidMap at the end makes isDevConncted return false and leaves the send methods with
        // no target.
        if (ble.isBleEnable) {
            ble.cancelConnectings(lastConnect.singleDeviceList)
            ble.disconnectAll()
            val connectedDevices = ArrayList<BleRssiDevice>()
            connectedDevices.addAll(ble.connectedDevices)
            for (bleDevice in connectedDevices) {
                bleDevice.isActiveDisconnected = isActiveDisconnected
                if (bleDevice.isConnecting) {
                    ble.cancelConnecting(bleDevice)
                    ble.refreshDeviceCache(bleDevice.bleAddress)
                } else {
                    ble.disconnect(bleDevice)
                    ble.refreshDeviceCache(bleDevice.bleAddress)
                }
            }
            ble.connectedDevices.clear()
            UuidUtil.curUuidMap.clear()
        }
    }

    @Synchronized
    fun devConnect(bleDevice: BleRssiDevice) {
        // Posts the prepare event, stops any scan, and drops every link before connecting, so only
        // one device is linked afterwards.
        if (ble.isBleEnable) {
            when (lastConnect.eConnectType) {
                EConnectType.SINGLE -> EventBus.getDefault().post(BleStatusEvent(BleStatus.CONNECT_PREPARE))
                EConnectType.GROUP -> EventBus.getDefault().post(BleStatusEvent(BleStatus.CONNECT_PREPARE_GROUP))
            }
            if (ble.isScanning) {
                ble.stopScan()
            }
            devDisconnectAll()
            ble.connect(bleDevice, connectCallback)
        }
    }

    @Synchronized
    fun devConnects(bleDeviceList: java.util.ArrayList<BleRssiDevice>) {
        // Works like devConnect for a list, but the connects call runs on a ThreadUtils worker;
        // the Callable returns Unit because nothing reads its result.
        if (ble.isBleEnable) {
            if (ble.isScanning) {
                ble.stopScan()
            }
            when (lastConnect.eConnectType) {
                EConnectType.SINGLE -> EventBus.getDefault().post(BleStatusEvent(BleStatus.CONNECT_PREPARE))
                EConnectType.GROUP -> EventBus.getDefault().post(BleStatusEvent(BleStatus.CONNECT_PREPARE_GROUP))
            }
            devDisconnectAll()
            ThreadUtils.submit(Callable {
                ble.connects(bleDeviceList, connectCallback)
                Unit
            })
        }
    }

    @Synchronized
    fun devReconnect() {
        // Reconnects the list stored by prepareSingleConnect; an empty list does nothing.
        if(ble.isBleEnable){
            if (lastConnect.singleDeviceList.size > 0) {
                devConnects(lastConnect.singleDeviceList)
            }
        }
    }

    fun isDevConncted(): Boolean {
        // checkBleStatus may try to enable Bluetooth, show a toast or open a location dialog, so
        // this query can have visible effects. With devices recorded, only the first map key's
        // isConnected is used.
        return if (!checkBleStatus(context)) {
            false
        } else if (UuidUtil.curUuidMap.size <= 0) {
            false
        } else {
            // 以第一台已记录设备的连接状态为准
            val iterator = UuidUtil.curUuidMap.entries.iterator()
            if (iterator.hasNext()) iterator.next().key.isConnected else false
        }
    }

    /**
     * Treats the buffer as hex byte pairs: every byte but the last is summed, and the last byte
     * must equal the sum mod 256. For example, "0a0b15" gives 10+11=21, which is 0x15, so the
     * result is true. An empty buffer returns false, and a lone pair passes only if it is "00".
     */
    fun chkSum(buffer: String): Boolean {
        // 用于确定结束
        var tail = 0
        var sum = 0
        println(buffer.length.toString() + "--")
        while (tail < buffer.length) {
            if (tail == buffer.length - 2) {
                return if (sum % 256 == ByteUtils.hexToInt(buffer.substring(tail, tail + 2))) true else false
            }
            val head: String = buffer.substring(tail, tail + 2)
            sum += ByteUtils.hexToInt(head)
            tail += 2
            if (tail == buffer.length) {
                return false
            }
        }
        return false
    }

    // 重置通信协议及设备信息
    internal fun initProtocalInfo() {
        // Runs in onNotifySuccess in SINGLE mode, just before the version query is written.
        lastConnect.protocalVer = -1
        lastConnect.eDeviceType = EDeviceType.NONE
        lastConnect.eModel = EModel.NONE
    }

    // 用于获取通信协议及设备信息
    internal fun getProtocalInfo(device: BleDevice?, strData: String) {
        // A null device or a BleDevice of another type makes this cast throw.
        val device = device as BleRssiDevice
        lastConnect.isOffline = false
        // An 8-character reply is taken as protocol VER1 on an SL device. The model comes from the
        // name up to its first '-'; a prefix that matches no listed model leaves eModel unchanged.
        // A NavigationEvent is posted and the method returns.
        if(strData.length == 8){
            lastConnect.protocalVer = EProtocalVer.VER1.k
            lastConnect.eDeviceType = EDeviceType.SL
            val modelPrefix = device.bleName.split('-')[0]
            if (modelPrefix == EModel.ST_1P1530.v) {
                lastConnect.eModel = EModel.ST_1P1530
            } else if (modelPrefix == EModel.ST_1U1530.v) {
                lastConnect.eModel = EModel.ST_1U1530
            } else if (modelPrefix == EModel.ST_3U1040.v) {
                lastConnect.eModel = EModel.ST_3U1040
            } else if (modelPrefix == EModel.ST_1M2035.v) {
                lastConnect.eModel = EModel.ST_1M2035
            } else if (modelPrefix == EModel.ST_3M1060.v) {
                lastConnect.eModel = EModel.ST_3M1060
            } else if (modelPrefix == EModel.ST_3M1560.v) {
                lastConnect.eModel = EModel.ST_3M1560
            }
            LogUtil.e("我是NavigationEvent0")
            EventBus.getDefault().post(NavigationEvent(device, EDeviceType.SL, lastConnect.eModel))
            return
        }
        LogUtil.e("Jin$strData")
        // For longer replies, hex pairs at characters 6-7, 8-9 and 10-11 are bytes 3, 4 and 5:
        // protocol version, device type code and model code. Codes that match no branch leave the
        // type and model as they were; the CI branch sets nothing.
        lastConnect.protocalVer = ByteUtils.hexToInt(strData.substring(6, 8))
        val deviceTypeCode = ByteUtils.hexToInt(strData.substring(8, 10))
        LogUtil.e(deviceTypeCode.toString())
        val modelCode = ByteUtils.hexToInt(strData.substring(10, 12))
        LogUtil.e(modelCode.toString())
        when (deviceTypeCode) {
            EDeviceType.SL.k -> {
                lastConnect.eDeviceType = EDeviceType.SL
                when (modelCode) {
                    EModel.ST_1P1530.k -> lastConnect.eModel = EModel.ST_1P1530
                    EModel.ST_1U1530.k -> lastConnect.eModel = EModel.ST_1U1530
                    EModel.ST_3U1040.k -> lastConnect.eModel = EModel.ST_3U1040
                    EModel.ST_1M2035.k -> lastConnect.eModel = EModel.ST_1M2035
                    EModel.ST_3M1060.k -> lastConnect.eModel = EModel.ST_3M1060
                    EModel.ST_3M1560.k -> lastConnect.eModel = EModel.ST_3M1560
                }
            }
            EDeviceType.SC.k -> {
                lastConnect.eDeviceType = EDeviceType.SC
                when (modelCode) {
                    EModel.SC_MP1103.k -> lastConnect.eModel = EModel.SC_MP1103
                    EModel.SC_MPF103.k -> lastConnect.eModel = EModel.SC_MPF103
                    EModel.SC_MP2205.k -> lastConnect.eModel = EModel.SC_MP2205
                    EModel.SC_MP3210.k -> lastConnect.eModel = EModel.SC_MP3210
                    EModel.SC_MP4215.k -> lastConnect.eModel = EModel.SC_MP4215
                    EModel.SC_MP3407.k -> lastConnect.eModel = EModel.SC_MP3407
                }
            }
            EDeviceType.CI.k -> {
            }
        }
        LogUtil.e("我是NavigationEvent1")
        // A NavigationEvent is posted whatever the codes resolved to, carrying the current type
        // and model.
        EventBus.getDefault().post(NavigationEvent(device, lastConnect.eDeviceType, lastConnect.eModel))
    }

    // 用于订阅消息后的回调
    fun setSubscription(
            device: BleRssiDevice,
            serviceUuid: UUID?,
            characteristicReadUuid: UUID?
    ) {
        // Enables notifications on the given characteristic. Each notification arrives in
        // onChanged as lowercase hex, and the frame length is counted in hex characters.
        Ble.getInstance<BleDevice>().enableNotifyByUuid(device, true, serviceUuid, characteristicReadUuid, object : BleNotifyCallback<BleDevice>() {
                    override fun onChanged(device: BleDevice?, characteristic: BluetoothGattCharacteristic) {
                        val strData = ByteUtils.bytes2HexStr(characteristic.value).lowercase(Locale.ROOT)
                        LogUtil.e("$strData 回调" + strData.length)
                        // 判断数据合法性及长度，是否开头与结尾满足
                        if (lastConnect.protocalVer == EProtocalVer.NONE.k && (strData.length == 14 || strData.length == 8) && strData.startsWith("ba")&& strData.endsWith("ab")) {
                            if (device != null) {
                                // In SINGLE mode a matching frame is the handshake reply and sets
                                // the protocol, type and model. In GROUP mode the same frame goes
                                // straight to the handler for the current device type.
                                if(lastConnect.eConnectType == EConnectType.SINGLE){
                                    getProtocalInfo(device, strData)
                                } else {
                                    when (lastConnect.eDeviceType){
                                        EDeviceType.SL -> {SlUtil.instance().subscription(device, strData)}
                                        EDeviceType.SC -> {ScUtil.instance().subscription(device, strData)}
                                        else -> {}
                                    }

                                }
                            }
                        } else if(device != null){

                                // Once the protocol is known, frames go to SlUtil or ScUtil
                                // according to eDeviceType. protocalVer values other than VER1.k
                                // and VER2.k match no branch, so those frames are dropped.
                                when(lastConnect.protocalVer){
                                    EProtocalVer.VER1.k ->{
                                        LogUtil.e("进入版本1")
                                        when(lastConnect.eDeviceType){
                                            EDeviceType.SL -> {SlUtil.instance().subscription(device, strData)}
                                            EDeviceType.SC -> {ScUtil.instance().subscription(device, strData)}
                                            else -> {}
                                        }
                                    }
                                    EProtocalVer.VER2.k -> {
                                        LogUtil.e("版本2")
                                        when(lastConnect.eDeviceType){
                                            EDeviceType.SL -> {SlUtil.instance().subscription(device, strData)}
                                            EDeviceType.SC -> {ScUtil.instance().subscription(device, strData)}
                                            else -> {}
                                        }
                                    }
                                }


                        }
                    }

                    override fun onNotifySuccess(device: BleDevice?) {
                        super.onNotifySuccess(device)
                        LogUtil.e(device!!.bleName + "=订阅成功")
                        if(lastConnect.eConnectType == EConnectType.GROUP){
                            LogUtil.e("我是NavigationEvent2")
                            // In GROUP mode there is no handshake, so navigation uses whatever
                            // eModel is already set.
                            EventBus.getDefault().post(NavigationEvent(device as BleRssiDevice, EDeviceType.SL, lastConnect.eModel))
                        } else{
                            // In SINGLE mode, protocol info is reset on a worker thread and the
                            // version query is sent; the reply comes back through onChanged and
                            // getProtocalInfo.
                            ThreadUtils.asyn {
                                LogUtil.e("订阅后初始化信息了")
                                initProtocalInfo()
                                deviceDataSend(device as BleRssiDevice, ByteUtils.hexStr2Bytes(Constant.DEVICE_PROTOCAL_VER))
                            }
                        }
                    }

                    override fun onNotifyCanceled(device: BleDevice?) {
                        super.onNotifyCanceled(device)
                        LogUtil.e("订阅取消")
                    }
                }
        )

    }

    fun deviceDataSend(bleRssiDevice: BleRssiDevice, data: ByteArray) {
        // Data is sent only if the device is connected, is a key in curUuidMap and has isSend set.
        if (!bleRssiDevice.isConnected) {
            return
        }
        for ((key, _) in UuidUtil.curUuidMap) {
            if (bleRssiDevice.equals(key) && bleRssiDevice.isSend) {
                splitPacketSend(key, data)
            }
        }
    }

    fun sendSingleData(data: ByteArray) {
        if (!isDevConncted()) {
            return
        }
        // Sends the same data to every recorded device whose isSend flag is set.
        for ((key, _) in UuidUtil.curUuidMap) {
            if (key.isSend) {
                splitPacketSend(key, data)
            }
        }
    }

    fun splitPacketSend(bleDevice: BleRssiDevice, data: ByteArray) {
        // Empty data is ignored. The first chunk is written from the main handler rather than on
        // the calling thread.
        if(data.isEmpty()){
            return
        }
        dataInfoQueue.clear()
        dataInfoQueue = splitPacketFor20Byte(data)
        sendHandler!!.post(Runnable { splitPacketWrite(bleDevice) })
    }

    private fun splitPacketWrite(bleDevice: BleRssiDevice) {
        // Writes the head chunk, then schedules itself 150 ms later while chunks remain. For
        // example, 45 bytes become three writes at about 0, 150 and 300 ms after the first post.
        // An exception from write is caught and the following chunks are still scheduled.
        if (!dataInfoQueue.isEmpty()) {
            if (dataInfoQueue.peek() != null) {
                try {
                    ble.write(
                            bleDevice,
                            dataInfoQueue.poll() as ByteArray,
                            bleWriteCallback
                    )
                } catch (e: Exception) {
                }
            }
            if (dataInfoQueue.peek() != null) {
                sendHandler!!.postDelayed({ splitPacketWrite(bleDevice) }, 150)
            }
        }
    }

    private fun splitPacketFor20Byte(data: ByteArray): Queue<ByteArray> {
        // Cuts data into chunks of at most 20 bytes, in order: 45 bytes give 20, 20 and 5, and
        // exactly 40 give two chunks of 20. Because of the do-while, empty input would yield one
        // empty chunk, but splitPacketSend returns before that.
        val dataInfoQueue: Queue<ByteArray> = LinkedList<ByteArray>()
        var hasBeenPacket = 0
        do {
            val beforePacket = ByteArray(data.size - hasBeenPacket)
            System.arraycopy(data, hasBeenPacket, beforePacket, 0, data.size - hasBeenPacket)
            val afterPacket: ByteArray
            if (beforePacket.size <= 20) {
                afterPacket = ByteArray(beforePacket.size)
                System.arraycopy(beforePacket, 0, afterPacket, 0, beforePacket.size)
                hasBeenPacket += beforePacket.size
            } else {
                afterPacket = ByteArray(20)
                System.arraycopy(data, hasBeenPacket, afterPacket, 0, 20)
                hasBeenPacket += 20
            }
            dataInfoQueue.offer(afterPacket)
        } while (hasBeenPacket < data.size)
        return dataInfoQueue
    }

    fun readSingleInterfaceNo(bleAddress: String): String {
        // Single-device interface numbers are keyed by BLE address and group ones by the group id
        // as a string, both in SECTION_GROUP_ID. Reads return an empty string when nothing is
        // stored.
        return SpDataUtil.getData(context, SpDataUtil.SECTION_GROUP_ID, bleAddress, "") as String
    }

    fun readGroupInterfaceNo(groupId: Long): String {
        return SpDataUtil.getData(context, SpDataUtil.SECTION_GROUP_ID, groupId.toString(), "") as String
    }

    fun saveSingleInterfaceNo(bleAddress: String, intefaceNo:String): Boolean {
        return SpDataUtil.putData(context, SpDataUtil.SECTION_GROUP_ID, bleAddress, intefaceNo)
    }

    fun saveGroupInterfaceNo(groupId: Long, intefaceNo:String): Boolean {
        return SpDataUtil.putData(context, SpDataUtil.SECTION_GROUP_ID, groupId.toString(), intefaceNo)
    }

    fun prepareSingleConnect(
            bleDeviceList: ArrayList<BleRssiDevice>,
            eConnectType: EConnectType = EConnectType.SINGLE,
            eDeviceType: EDeviceType = EDeviceType.SL,
            connectName: String? = null,
            isConnectByRssi: Boolean = false
    ){
        // Copies the given devices into singleDeviceList, which devReconnect and devDisconnectAll
        // use later. It clears isActiveDisconnected on each device, and with the defaults it also
        // clears any pending name and rssi request.
        lastConnect.eConnectType = eConnectType
        lastConnect.eDeviceType = eDeviceType
        lastConnect.singleDeviceList.clear()
        lastConnect.singleDeviceList.addAll(bleDeviceList)
        lastConnect.connectBleName = connectName
        lastConnect.isConnectByRssi = isConnectByRssi
        for(bleDevice in lastConnect.singleDeviceList){
            bleDevice.isActiveDisconnected = false
        }
        lastConnect.isOffline = false
    }

    fun prepareGroupConnect(
            eRxType: ERxType,
            txData: String,
            isSuccessFilter : Boolean,
            eConnectType:EConnectType = EConnectType.GROUP,
            eDeviceType: EDeviceType = EDeviceType.SL,
            groupIndex: Int = 0,
            connectByName: String? = null,
            isConnectByRssi: Boolean = false){
        // The prepare event is posted before the state changes. With isSuccessFilter, entries
        // already marked SUCCESS keep their result and all others reset to NONE; without it, every
        // entry resets. For example, [SUCCESS, other] becomes [SUCCESS, NONE] with the filter and
        // [NONE, NONE] without. resultData is cleared for every entry.
        EventBus.getDefault().post(BleStatusEvent(BleStatus.CONNECT_PREPARE_GROUP))
        lastConnect.eRxType = eRxType
        lastConnect.txData = txData
        lastConnect.isSuccessFilter = isSuccessFilter
        lastConnect.eConnectType = eConnectType
        lastConnect.eDeviceType = eDeviceType
        lastConnect.deviceIndex = groupIndex
        lastConnect.connectBleName = connectByName
        lastConnect.isConnectByRssi = isConnectByRssi
        for(groupValue in lastConnect.groupValueList){
            groupValue.bleRssiDevice.isActiveDisconnected = false
            if(isSuccessFilter){
                if(groupValue.result != EGroupResult.SUCCESS.key){
                    groupValue.result = EGroupResult.NONE.key
                }
            } else{
                groupValue.result = EGroupResult.NONE.key
            }
            groupValue.resultData = null

        }
        lastConnect.isOffline = false
    }

    var permissionArr = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    /**
     * Requests permissionArr only after the Bluetooth and location checks pass. The outcome is
     * reported to iPermissionCallback under callbackId.
     */
    fun checkAppPermission(
            activity: Activity,
            callbackId: Int,
            iPermissionCallback: IPermissionCallback
        ){
        if(!checkBleStatus(activity)){
            return
        }
        if(ble.isBleEnable){
            PermissionManager.getInstance()
                    .setIPermissionCallback(iPermissionCallback, callbackId)
            PermissionManager.getInstance().requestPermission(activity, permissionArr)
        }
    }

    fun hexToStr(hex: String):String{
        // Turns a hex string into its decimal text, for example "1a" gives "26"; an empty string
        // stays empty.
        return if (hex.isEmpty()) {
            ""
        } else {
            ByteUtils.hexToInt(hex).toString()
        }
    }

    fun setBleStatusCallback(bleStatusCallback:BleStatusCallback){
        ble.setBleStatusCallback(bleStatusCallback)
    }

    fun isSupportBle(context: Context): Boolean {
        return ble.isSupportBle(context)
    }


    fun isScanning():Boolean{
        return ble.isScanning
    }

    @Synchronized
    fun startScan(){
        ThreadUtils.asyn {
            bleRssiDeviceList.clear()
            EventBus.getDefault().post(BleStatusEvent(BleStatus.SCAN_PREPARE))
            ble.startScan(scanCallback)
        }
    }
    fun stopScan(){
        ble.stopScan()
    }
    fun isBleEnable(): Boolean {
        // If Bluetooth is off, this returns the result of the adapter's enable request, which
        // tells whether turning on has started, not whether the adapter is on yet.
        if (!ble.isBleEnable) {
            return BluetoothAdapter.getDefaultAdapter().enable()
        }
        return true
    }
    fun initBleStatus(context: BaseActivity){
        // Each time Bluetooth turns on or off, the location check runs again and may show its
        // prompt.
        setBleStatusCallback(object : BleStatusCallback {
            override fun onBluetoothStatusChanged(enabled: Boolean) {
                LogUtil.e("onBluetoothStatusOn: 蓝牙是否打开>>>>:$enabled")
                checkGpsStatus(context)
            }
        })
    }
    fun checkBleStatus(context:Context): Boolean {
        // Checks run in order: BLE support first (with a toast only for a BaseActivity), then
        // enabling Bluetooth, then location services. The first failure returns false.
        return when {
            !isSupportBle(context) -> {
                if(context is BaseActivity){
                    context.showToast(R.string.m_ble_not_supported)
                }
                false
            }
            !isBleEnable() -> {
                false
            }
            else -> {
                checkGpsStatus(context)
            }
        }
    }
    fun checkGpsStatus(context:Context): Boolean {
        // From Android 6.0, BLE scanning needs location services on. Without them, any scan is
        // stopped, a prompt is offered and the check fails. REQUEST_GPS is the request code for the
        // settings screen.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Utils.isGpsOpen(context)) {
            if (isScanning()) {
                stopScan()
            }
            // With a context that is not a BaseActivity, no prompt is shown but the check still
            // fails.
            if (context is BaseActivity) {
                AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.f_prompt))
                        .setMessage(context.getString(R.string.m_turn_on_gps_to_scan_ble))
                        .setPositiveButton(context.getString(R.string.f_confirm)) { _, _ ->
                            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                            context.startActivityForResult(intent, Constant.REQUEST_GPS)
                        }
                        .setNegativeButton(context.getString(R.string.f_cancel),null)
                        .create()
                        .show()
            }
            false
        } else true
    }


    fun dataCancel(){
    }

}
