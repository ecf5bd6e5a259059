/*
 * Shows Bluetooth scan results in a list that can be refreshed by swiping, and lets the user start
 * or stop scans and connect to a device. The scan button, the swipe gesture and the first setup
 * all go through BleUtil.checkAppPermission, and its granted callback toggles scanning.
 * startBleScan shows the refresh spinner and spins the button icon. BleStatusEvent messages from
 * EventBus refresh the list and stop the spinner and animation, while NavigationEvent opens the
 * screen for the connected device type. Registration happens in onSubCreate and removal in
 * onSubDestroy, and most handlers need the view to exist because they find widgets with
 * requireView.
 */
package com.teltevan.solar.ui.frag

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.teltevan.solar.adapter.BleSingleDialogFragAdapter
import com.teltevan.solar.base.BaseFrag
import com.teltevan.solar.bean.BleRssiDevice
import com.teltevan.solar.callback.IBleItemClickLisenter
import com.teltevan.solar.enums.BleStatus
import com.teltevan.solar.enums.EConnectType
import com.teltevan.solar.enums.EDeviceType
import com.teltevan.solar.event.BleStatusEvent
import com.teltevan.solar.event.NavigationEvent
import com.teltevan.solar.event.SingleConnectByNameEvent
import com.teltevan.solar.event.SingleConnectByRssiEvent
import com.teltevan.solar.ui.activity.ScActivity
import com.teltevan.solar.ui.activity.SlActivity
import com.teltevan.solar.utils.BleUtil
import com.teltevan.solar.utils.Util
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lx.permission.IPermissionCallback
import com.lx.permission.LogUtil
import com.lordetor.eta.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.teltevan.solar.R as SolarR

class DeviceListFrag : BaseFrag() {

    /**
     * Set on the first start and never cleared, since cancel leaves it in place; later stop calls
     * therefore still reset the icon and rotation.
     */
    private var bleScanAnimator: ObjectAnimator? = null

    /**
     * Built lazily over the shared BleUtil device list, so the adapter reads the same list that
     * scanning fills.
     */
    private val bleSingleDialogFragAdapter: BleSingleDialogFragAdapter by lazy {
        BleSingleDialogFragAdapter(BleUtil.instance().bleRssiDeviceList)
    }

    /**
     * The scan button, the swipe gesture and the first check in onSubListener all use this
     * callback, told apart by callbackId; any other id is ignored. A grant toggles the scan: if
     * one is running, the spinner is cleared and the scan stops, otherwise the spinner is shown
     * and a scan starts.
     */
    private val mIPermissionCallback = object : IPermissionCallback {
        override fun granted(callbackId: Int) {
            if (callbackId == R.id.fabBleScan || callbackId == R.id.swipeRefreshLayout) {
                val ble = BleUtil.instance().ble
                if (ble.isScanning()) {
                    if (requireView().findViewById<SwipeRefreshLayout>(SolarR.id.swipeRefreshLayout).isRefreshing) {
                        requireView().findViewById<SwipeRefreshLayout>(SolarR.id.swipeRefreshLayout).isRefreshing = false
                    }
                    stopBleScan()
                } else {
                    requireView().findViewById<SwipeRefreshLayout>(SolarR.id.swipeRefreshLayout).isRefreshing = true
                    startBleScan()
                }
            }
        }
    }

    /**
     * 连接按钮的点击事件
     */
    private val iOnBleItemClickLisenter=object : IBleItemClickLisenter {
        // Does nothing when checkBleStatus fails. Otherwise it stops scanning before handing the
        // chosen devices and type to BleUtil, first to prepare a single connection and then to
        // connect.
        override fun onItemClick(bleDeviceList: ArrayList<BleRssiDevice>, eDeviceType: EDeviceType) {
            if (BleUtil.instance().checkBleStatus(context)) {
                BleUtil.instance().ble.stopScan()
                BleUtil.instance().prepareSingleConnect(bleDeviceList, eDeviceType = eDeviceType)
                BleUtil.instance().devConnects(bleDeviceList)
            }
        }
    }

    /**
     * 重新扫描的点击事件
     */
    private val onClickLisenter=object : View.OnClickListener {
        override fun onClick(view: View?) {
            // A null view throws here, and only the scan button id does anything.
            when (view!!.id) {
                R.id.fabBleScan -> {
                    Util.clickItemDelay(requireView().findViewById<FloatingActionButton>(SolarR.id.fabBleScan), 1000)
                    BleUtil.instance().checkAppPermission(context, R.id.fabBleScan, mIPermissionCallback)
                }
                else -> {

                }
            }
        }
    }

    override fun onSubCreate(savedInstanceState: Bundle?) {
        // The check avoids a second registration of the same subscriber, which EventBus rejects
        // with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }

    override fun onSubDestroy() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * Wires the adapter, list, swipe gesture and button, then runs a permission check whose grant
     * starts the first scan.
     */
    override fun onSubListener() {
        //注册连接按钮监听
        bleSingleDialogFragAdapter.iOnBleItemClickLisenter = iOnBleItemClickLisenter

        //设备rv初始化
        requireView().findViewById<RecyclerView>(SolarR.id.rvDeviceList).addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        requireView().findViewById<RecyclerView>(SolarR.id.rvDeviceList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(SolarR.id.rvDeviceList).adapter = bleSingleDialogFragAdapter

        //下滑刷新初始化
        requireView().findViewById<SwipeRefreshLayout>(SolarR.id.swipeRefreshLayout).setColorSchemeColors(Color.RED, Color.YELLOW, Color.GREEN)
        requireView().findViewById<SwipeRefreshLayout>(SolarR.id.swipeRefreshLayout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Clears the gesture's own spinner at once; it comes back only if the granted
                // callback turns scanning on.
                requireView().findViewById<SwipeRefreshLayout>(SolarR.id.swipeRefreshLayout).isRefreshing = false
                BleUtil.instance().checkAppPermission(context, R.id.swipeRefreshLayout, mIPermissionCallback)
            }
        })
        //重新扫描的监听
        requireView().findViewById<FloatingActionButton>(SolarR.id.fabBleScan).setOnClickListener(onClickLisenter)
        //检测权限 开始扫描蓝牙
        BleUtil.instance().checkAppPermission(context, R.id.fabBleScan, mIPermissionCallback)

    }



    /**
     * 开始扫描蓝牙
     */
    private fun startBleScan() {
        // When checkBleStatus fails, nothing changes: no scan, spinner or animation. A running
        // scan is stopped first, so startScan begins over.
        if (BleUtil.instance().checkBleStatus(context)) {
            if (BleUtil.instance().isScanning()) {
                stopBleScan()
            }
            BleUtil.instance().startScan()
            requireView().findViewById<SwipeRefreshLayout>(SolarR.id.swipeRefreshLayout).isRefreshing = true
            //开始扫描动画
            startBleScanLoadingAnim()
        }
    }

    /**
     * 停止蓝牙扫描
     */
    private fun stopBleScan() {
        // Only stops the scan; the spinner and icon are reset when a SCAN_STOP or SCAN_FAILED
        // event arrives.
        BleUtil.instance().ble.stopScan()
    }

    /**
     * 开始扫描动画
     */
    fun startBleScanLoadingAnim() {
        // Any earlier animator is cancelled and its icon reset first, so two rotations never run
        // on the button together.
        if (bleScanAnimator != null) {
            stopBleScanLoadingAnim()
        }
        requireView().findViewById<FloatingActionButton>(SolarR.id.fabBleScan).setImageResource(SolarR.drawable.ic_loading)
        bleScanAnimator = ObjectAnimator.ofFloat(requireView().findViewById<FloatingActionButton>(SolarR.id.fabBleScan), "rotation", 0f, 360f)
        // Repeats without end; with 800 ms and a linear interpolator the icon turns once every
        // 800 ms at constant speed.
        bleScanAnimator!!.repeatCount = ValueAnimator.INFINITE
        bleScanAnimator!!.duration = 800
        bleScanAnimator!!.interpolator = LinearInterpolator()
        bleScanAnimator!!.start()
    }

    /**
     * 停止扫描动画
     */
    fun stopBleScanLoadingAnim() {
        // Before the first start this does nothing. Otherwise it restores the scan icon and sets
        // rotation back to 0, so a cancelled spin does not leave the button tilted.
        if (bleScanAnimator != null) {
            requireView().findViewById<FloatingActionButton>(SolarR.id.fabBleScan).setImageResource(SolarR.drawable.ic_ble_scan)
            bleScanAnimator!!.cancel()
            requireView().findViewById<FloatingActionButton>(SolarR.id.fabBleScan).rotation = 0f
        }
    }

    /**
     * 扫描状态改变事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBleStatusEvent(event: BleStatusEvent) {
        when (event.bleStatus) {
            BleStatus.SCAN_FAILED -> {
                if (requireView().findViewById<SwipeRefreshLayout>(SolarR.id.swipeRefreshLayout).isRefreshing) {
                    requireView().findViewById<SwipeRefreshLayout>(SolarR.id.swipeRefreshLayout).isRefreshing = false
                }
                stopBleScanLoadingAnim()
            }
            // A new scan is beginning, so the adapter is reinitialised and the spinner is shown if
            // it is not already.
            BleStatus.SCAN_PREPARE -> {
                bleSingleDialogFragAdapter.initData()
                if (!requireView().findViewById<SwipeRefreshLayout>(SolarR.id.swipeRefreshLayout).isRefreshing) {
                    requireView().findViewById<SwipeRefreshLayout>(SolarR.id.swipeRefreshLayout).isRefreshing = true
                }
            }
            // RSSI changes that carry no data are ignored.
            BleStatus.SCAN_RSSI_CHANGED -> {
                if (event.data != null) {
                    bleSingleDialogFragAdapter.dataRssiRefresh()
                }
            }
            BleStatus.SCAN_STOP -> {
                // Refreshes the list once more so the final results appear before the spinner and
                // animation stop.
                bleSingleDialogFragAdapter.dataRssiRefresh()
                // A name still looked for when the scan ends was not found.
                if (event.data != null) context.showMesssage(getString(SolarR.string.m_device_not_found, event.data))
                if (requireView().findViewById<SwipeRefreshLayout>(SolarR.id.swipeRefreshLayout) != null) {
                    if (requireView().findViewById<SwipeRefreshLayout>(SolarR.id.swipeRefreshLayout).isRefreshing) {
                        requireView().findViewById<SwipeRefreshLayout>(SolarR.id.swipeRefreshLayout).isRefreshing = false
                    }
                }
                stopBleScanLoadingAnim()
            }
            else -> {}
        }
    }

    /**
     * 跳转界面的事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNavigationTo(event: NavigationEvent) {
        // Group connections never navigate from here; only single connections open a controller
        // screen.
        if(BleUtil.instance().lastConnect.eConnectType==EConnectType.GROUP) return
        when (event.eDeviceType) {
            EDeviceType.NONE -> {
                showToast("设备信息不存在")
            }
            EDeviceType.SL -> {
                LogUtil.e("SL")
                context.redirectNoParam(SlActivity::class.java)
            }
            EDeviceType.SC -> {
                LogUtil.e("SC")
                context.redirectNoParam(ScActivity::class.java)
            }
            // CI devices open no screen.
            EDeviceType.CI ->{
            }
            else -> {//除掉前面的选项,就默认是SL控制器
                LogUtil.e("其他")
                LogUtil.e("我是NavigationEvent4")
                // Any other type is stored as SL on the last connection before the SL screen
                // opens, so later reads of lastConnect see SL.
                BleUtil.instance().lastConnect.eDeviceType=EDeviceType.SL//连接成功的设备默认为SL
                context.redirectNoParam(SlActivity::class.java)
            }
        }
    }

    /**
     * 使用名字连接的事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSingleConnectByNameEvent(event: SingleConnectByNameEvent) {
        // Starts a new scan, stopping any scan that is running; the event's contents are not read
        // here.
        startBleScan()
    }

    /**
     * 使用信号连接的事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSingleConnectByRssiEvent(event: SingleConnectByRssiEvent) {
        // Handled the same as the name event: a fresh scan starts and the event's fields go
        // unused.
        startBleScan()
    }

    /**
     * The layout must contain rvDeviceList, swipeRefreshLayout and fabBleScan, which the
     * requireView lookups here depend on.
     */
    override fun onSubLayout(): Int {
        return SolarR.layout.frag_dev_list
    }
}
