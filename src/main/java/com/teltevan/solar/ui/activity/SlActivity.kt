/*
 * Runs the solar controller screen: a maker-details strip that scrolls sideways by itself, five
 * tabbed fragment pages and a toolbar icon that shows and toggles the Bluetooth link. Setup is
 * split over the base activity's hooks: onSubCreate registers with EventBus, onSubListener builds
 * the strip, toolbar, pager and tabs, and onSubData starts transmission, first running a timed
 * light-test sequence when it is enabled. EventBus handlers on the main thread refresh the toolbar
 * icon, maker rows, current page and title, and dialog results are posted back as events.
 * onSubDestroy stops the scroller and transmission, drops all connections and unregisters.
 */
package com.teltevan.solar.ui.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.SparseArray
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import cn.com.heaton.blelibrary.ble.utils.ByteUtils
import cn.com.heaton.blelibrary.ble.utils.ThreadUtils

import com.teltevan.solar.AppContext
import com.teltevan.solar.R
import com.teltevan.solar.adapter.MakerInfoAdapter
import com.teltevan.solar.base.BaseDialogFrag
import com.teltevan.solar.base.BaseFrag
import com.teltevan.solar.bean.BleRssiDevice
import com.teltevan.solar.bean.TaskData
import com.teltevan.solar.enums.BleStatus
import com.teltevan.solar.enums.ERxType
import com.teltevan.solar.event.BleStatusEvent
import com.teltevan.solar.event.DeviceNameEvent
import com.teltevan.solar.event.ExportOnlineParamsEvent
import com.teltevan.solar.event.ImportParamsEvent
import com.teltevan.solar.event.MakerEvent
import com.teltevan.solar.event.SaveParamsEvent
import com.teltevan.solar.event.ViewPageChangeEvent
import com.teltevan.solar.ui.dialog.LocalParamsImportDialog
import com.teltevan.solar.ui.dialog.OnlineE2promImportDialog
import com.teltevan.solar.ui.dialog.OnlineParamsImportDialog
import com.teltevan.solar.ui.dialog.ParamsSaveDialog
import com.teltevan.solar.ui.frag.SlLiveFrag
import com.teltevan.solar.ui.frag.SlLogFrag
import com.teltevan.solar.ui.frag.SlParamsFrag
import com.teltevan.solar.ui.frag.SlRemoteFrag
import com.teltevan.solar.ui.frag.SlSettingFrag
import com.teltevan.solar.utils.ActivityManage
import com.teltevan.solar.utils.BleUtil
import com.teltevan.solar.utils.Constant
import com.teltevan.solar.utils.FileUtil
import com.teltevan.solar.utils.SlUtil
import com.teltevan.solar.utils.Util
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lordetor.rmremote.base.BaseActivity

import java.util.Locale
import java.util.concurrent.Callable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

// 太阳能控制器
class SlActivity : BaseActivity() {
    /**
     * Assigned in onSubListener; onMakerEvent reads it, so that setup must have run before a
     * MakerEvent arrives.
     */
    private lateinit var makerInfoAdapter: MakerInfoAdapter
    /**
     * The same list that backs the pager, assigned at the end of onSubListener; onPageSelected
     * reads its size to find the last page.
     */
    private lateinit var pvFragList: ArrayList<BaseFrag>

    // Toolbar 蓝牙状态
    private var itemBleStatus: MenuItem? = null
    /**
     * Each message scrolls the maker list by scrollX + 2 horizontally and posts itself again after
     * 200 ms, so once started it keeps scrolling until onSubDestroy removes its messages.
     */
    private val mMakerHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            findViewById<RecyclerView>(R.id.rvMakerInfo)
                .scrollBy(
                    findViewById<RecyclerView>(R.id.rvMakerInfo).scrollX + 2,
                    findViewById<RecyclerView>(R.id.rvMakerInfo).scrollY
                )
            sendEmptyMessageDelayed(0, 200)
        }
    }
    /**
     * Keys 0 to 4 fix the row order; each value is a one-entry map from a localized label to its
     * text, handed to MakerInfoAdapter in onSubListener.
     */
    private val mMakerDatas: SparseArray<Map<String, String>> = SparseArray()
    val slUtil = SlUtil.instance()
    val bleUtil = BleUtil.instance()
    override fun onSubLayout(): Int {
        return R.layout.activity_sl
    }
    /**
     * The guard matters because EventBus throws when the same subscriber is registered twice.
     */
    override fun onSubCreate(savedInstanceState: Bundle?) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onSubListener() {
        // 厂家信息RecyclerView
        findViewById<RecyclerView>(R.id.rvMakerInfo).layoutManager =
            LinearLayoutManager(AppContext.getInstance(), RecyclerView.HORIZONTAL, false)
        makerInfoAdapter = MakerInfoAdapter(mMakerDatas)
        findViewById<RecyclerView>(R.id.rvMakerInfo).adapter = makerInfoAdapter

        // 厂家信息
        val tech = getString(R.string.f_company)
        // Stored values default to an empty string; the made-date row below starts empty and is
        // filled only by a MakerEvent.
        val maker = FileUtil.readData(Constant.MAKER_NAME, "")
        val servicePhone = FileUtil.readData(Constant.MAKER_PHONE, "")
        val warrantyPeriod = FileUtil.readData(Constant.WARRANTY_PERIOD, "")
        val m0: MutableMap<String, String> = HashMap()
        m0[getString(R.string.f_tech_provider)] = tech
        mMakerDatas.put(0, m0)
        val m1: MutableMap<String, String> = HashMap()
        m1[getString(R.string.f_maker)] = maker
        mMakerDatas.put(1, m1)
        val m2: MutableMap<String, String> = HashMap()
        m2[getString(R.string.f_service_phone)] = servicePhone
        mMakerDatas.put(2, m2)
        val m3: MutableMap<String, String> = HashMap()
        m3[getString(R.string.f_made_date)] = ""
        mMakerDatas.put(3, m3)
        val m4: MutableMap<String, String> = HashMap()
        m4[getString(R.string.f_warranty_period)] = warrantyPeriod
        mMakerDatas.put(4, m4)
        // Starts the scroll loop after 1 s; from then on the handler keeps posting itself.
        mMakerHandler.sendEmptyMessageDelayed(0, 1000)
        setSupportActionBar(findViewById(R.id.toolbar))
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeButtonEnabled(true)
            // Only the first device of the last connection names the toolbar; with no device the
            // layout's default title stays.
            if (BleUtil.instance().lastConnect.singleDeviceList.size > 0) {
                val bleDevice: BleRssiDevice =
                    BleUtil.instance().lastConnect.singleDeviceList.get(0)
                actionBar.title = bleDevice.deviceAlias
            }
        }
        // 控制器参数分页
        val devRemoteFrag = SlRemoteFrag()
        // Each fragment's tag holds its tab title, which onConfigureTab reads back.
        devRemoteFrag.tag = getString(R.string.f_dev_remote)
        val devLiveFrag = SlLiveFrag()
        devLiveFrag.tag = getString(R.string.f_dev_live)
        val devParamsFrag = SlParamsFrag()
        devParamsFrag.tag = getString(R.string.f_dev_param)
        val pvSettingFrag = SlSettingFrag()
        pvSettingFrag.tag = getString(R.string.f_dev_setting)
        val pvLogFrag = SlLogFrag()
        pvLogFrag.tag = getString(R.string.f_dev_log)

        val fragList = ArrayList<BaseFrag>()
        fragList.add(devRemoteFrag)
        fragList.add(devLiveFrag)
        fragList.add(devParamsFrag)
        fragList.add(pvSettingFrag)
        fragList.add(pvLogFrag)
        // createFragment hands back the prebuilt instance for each position instead of making a
        // new one.
        findViewById<ViewPager2>(R.id.vp2Sl).adapter = object : FragmentStateAdapter(context) {
            override fun getItemCount(): Int {
                return fragList.size
            }

            override fun createFragment(position: Int): Fragment {
                return fragList.get(position)
            }
        }
        findViewById<ViewPager2>(R.id.vp2Sl).isUserInputEnabled = true
        // A limit of 5 with 5 pages keeps every page created once it has been built, rather than
        // recreating pages as the user moves between them.
        findViewById<ViewPager2>(R.id.vp2Sl).offscreenPageLimit = fragList.size
        // 最后一页禁止手势滑动切换页面
        findViewById<ViewPager2>(R.id.vp2Sl)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                // Swiping is off only on index 4 (size 5 minus 1); on pages 0 to 3 it is on again,
                // so leaving the last page needs a tab tap or a ViewPageChangeEvent.
                override fun onPageSelected(position: Int) {
                    findViewById<ViewPager2>(R.id.vp2Sl).isUserInputEnabled =
                        position != pvFragList.size - 1
                }
            })
        // Tab i takes the tag of fragList[i], so tab order always follows list order.
        TabLayoutMediator(findViewById(R.id.tlSl), findViewById<ViewPager2>(R.id.vp2Sl),
            object : TabLayoutMediator.TabConfigurationStrategy {
                override fun onConfigureTab(tab: TabLayout.Tab, i: Int) {
                    val frag: BaseFrag = fragList.get(i)
                    val title: String = frag.tag as String
                    tab.text = title
                }
            }).attach()
        pvFragList = fragList
    }

    override fun onSubData() {
        // With no device in the last connection, nothing is sent.
        if (BleUtil.instance().lastConnect.singleDeviceList.size > 0) {
            // 灯光检测模式下先依次执行检测任务，再开始发送
            if (slUtil.isLightTest) {
                // Runs on a ThreadUtils worker; receive type is reset to NONE and current
                // transmission cancelled before the test commands go out.
                ThreadUtils.submit(Callable { // 太阳能接收功能灯光检测
                    bleUtil.lastConnect.eRxType = ERxType.NONE
                    slUtil.txCancel()
                    // Each command is TX_LIGHT_TEST followed by slUtil.intToHex of a level and
                    // "ca", sent as bytes; the levels run 1, 50, 0, and each task is passed to
                    // Util.taskRun with its number (3000, 3000, 300, 0).
                    val task0: TaskData = TaskData(Runnable {
                        // Only the first task switches the receive type to SINGLE_LIGHT_TEST; the
                        // later ones keep it.
                        bleUtil.lastConnect.eRxType = ERxType.SINGLE_LIGHT_TEST
                        val cmd: String = Constant.TX_LIGHT_TEST + (slUtil.intToHex(1) + "ca")
                        bleUtil.sendSingleData(ByteUtils.hexStr2Bytes(cmd))
                    }, 3000)
                    val task1: TaskData = TaskData(Runnable {
                        val cmd: String = Constant.TX_LIGHT_TEST + (slUtil.intToHex(50) + "ca")
                        bleUtil.sendSingleData(ByteUtils.hexStr2Bytes(cmd))
                    }, 3000)
                    val task2: TaskData = TaskData(Runnable {
                        val cmd: String = Constant.TX_LIGHT_TEST + (slUtil.intToHex(0) + "ca")
                        bleUtil.sendSingleData(ByteUtils.hexStr2Bytes(cmd))
                    }, 300)
                    val task3: TaskData = TaskData(Runnable {
                        // Normal transmission begins only as the last task, after all three test
                        // commands.
                        SlUtil.instance().prepareSlTx()
                    }, 0)
                    Util.taskRun(arrayListOf(task0, task1, task2, task3))
                })
            } else {
                // Without the light test, transmission starts at once on the calling thread.
                SlUtil.instance().prepareSlTx()
            }
        }
    }

    override fun onSubDestroy() {
        // Removing all messages ends the self-posting scroll loop, which would otherwise keep
        // running and touching the views.
        mMakerHandler.removeCallbacksAndMessages(null)
        slUtil.stopSlTx()
        // Passes true, unlike the toolbar toggle, which calls devDisconnectAll with no argument.
        BleUtil.instance().devDisconnectAll(true) // 退出页面，断开蓝牙连接
        EventBus.getDefault().unregister(this)
    }

    // 菜单栏

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The connected icon and title are set only when a device is connected; otherwise the menu
        // resource's defaults show.
        menuInflater.inflate(R.menu.menu_toolbar_sl, menu)
        if (null != menu) {
            itemBleStatus = menu.findItem(R.id.itemBleStatus)
            if (BleUtil.instance().isDevConncted()) {
                itemBleStatus!!.setIcon(R.drawable.ic_ble_p)
                itemBleStatus!!.title = this.getString(R.string.f_connect)
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Consuming the back key routes it through confirmToExit, the same path as the home button,
     * instead of the default back handling.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmToExit()
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Every branch falls through to the superclass, whose result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                confirmToExit()
            }

            // Toggles: disconnects everything when connected, otherwise asks BleUtil to reconnect.
            R.id.itemBleStatus -> { // 蓝牙状态，重新连接/断开
                if (BleUtil.instance().isDevConncted()) {
                    BleUtil.instance().devDisconnectAll()
                } else {
                    BleUtil.instance().devReconnect()
                }
            }

            R.id.itemImportLocalParams -> {
                // The menu id doubles as the request id, which mOnResultListner uses to tell
                // import from save.
                LocalParamsImportDialog.show(
                    this, R.id.itemImportLocalParams, R.layout.dialog_params_read,
                    mOnResultListner
                )
            }

            R.id.itemSaveLocalParams -> {
                ParamsSaveDialog.show(
                    this, R.id.itemSaveLocalParams,
                    mOnResultListner
                )
            }

            R.id.itemImportOnlineParams -> {
                OnlineParamsImportDialog.show(this)
            }

            R.id.itemImportOnlineEe2prom -> {
                OnlineE2promImportDialog.show(this)
            }

            R.id.itemExportOnlineParams -> {
                // Only posts the event; this activity does no export work itself.
                EventBus.getDefault().post(ExportOnlineParamsEvent())
            }

            R.id.itemManual -> context.redirectNoParam(PdfActivity3::class.java)
        }
        return super.onOptionsItemSelected(item)
    }

    // 蓝牙状态事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBleStatusEvent(bleStatusEvent: BleStatusEvent) {
        // Statuses not listed are ignored.
        when (bleStatusEvent.bleStatus) {
            BleStatus.CONNECT_PREPARE -> {
                ActivityManage.instatnce().showLoading(this)
            }

            BleStatus.GATT_DISCONNECT -> {
                handleDeivceStatus()
                // Reads index 0, so the last connection must still hold a device; the reconnect
                // prompt shows only when that device is not flagged as actively disconnected.
                if (!bleUtil.lastConnect.singleDeviceList
                        .get(0).isActiveDisconnected) { // 非主动断开，做重连提示
                    val msg: String = context.getString(R.string.m_device_reconnect)
                    showConnectMessage(msg)
                }
            }

            // Like GATT_DISCONNECT, these refresh the icon from the current state and close the
            // loading view.
            BleStatus.CONNECT_FAILED, BleStatus.GATT_SERVICE_CONNECT,
            BleStatus.GATT_SERVICE_DISCONNECT -> {
                handleDeivceStatus()
                ActivityManage.instatnce().hideLoading(this)
            }

            else -> {}
        }
    }

    /**
     * The icon comes from isDevConncted at call time, not from the event; itemBleStatus must
     * already be set by onCreateOptionsMenu.
     */
    private fun handleDeivceStatus() {
        if (bleUtil.isDevConncted()) {
            itemBleStatus!!.setIcon(R.drawable.ic_ble_p)
            itemBleStatus!!.setTitle(this.getString(R.string.f_connect))
        } else {
            itemBleStatus!!.setIcon(R.drawable.ic_ble_n)
            itemBleStatus!!.setTitle(this.getString(R.string.f_disconnect))
        }
        ActivityManage.instatnce().hideLoading(this)
    }

    // 切换到指定页面
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onViewPageChangeEvent(viewPageChangeEvent: ViewPageChangeEvent) {
        // Works on the last page too, because isUserInputEnabled blocks only user swipes, not
        // setCurrentItem.
        findViewById<ViewPager2>(R.id.vp2Sl).setCurrentItem(viewPageChangeEvent.pageIndex, true)
    }

    // 厂家信息
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMakerEvent(makerEvent: MakerEvent) {
        // Null or empty fields are skipped, so each row keeps its earlier value.
        if (!TextUtils.isEmpty(makerEvent.maker)) {
            makerInfoAdapter.setMaker(makerEvent.maker)
        }
        if (!TextUtils.isEmpty(makerEvent.phoneNo)) {
            makerInfoAdapter.setServicePhone(makerEvent.phoneNo)
        }
        if (!TextUtils.isEmpty(makerEvent.madeDate)) {
            makerInfoAdapter.setMakerDate(makerEvent.madeDate)
        }
        if (!TextUtils.isEmpty(makerEvent.warrantyPeriod)) {
            makerInfoAdapter.setWarrantyPeriod(makerEvent.warrantyPeriod)
        }
        // The setters only change the data: rows already on screen are bound again here.
        makerInfoAdapter.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceNameEvent(deviceNameEvent: DeviceNameEvent) {
        // data must be non-null and at least 16 characters long, or this line or the next throws.
        val data: String = deviceNameEvent.data!!
        // The first 16 hex characters (8 bytes) must match a fixed prefix, compared
        // case-insensitively; other messages leave the title unchanged.
        if (data.substring(0, 16).equals("41542b4e414d453d", ignoreCase = true)) {
            var deviceName = data.substring(16, data.length)
            // The last two hex characters are read as one byte giving the length; e.g. "14" is 20,
            // so 20*2-16 gives 24 hex characters and the loop decodes 12 characters.
            val hexLenth = deviceName.substring(deviceName.length - 2, deviceName.length)
            var lenth = ByteUtils.hexToInt(hexLenth) * 2 - 16
            // Capped at 32 hex characters, so at most 16 characters reach the title; a zero or
            // negative length makes the loop run zero times and the title empty.
            if (lenth > 32) lenth = 32
            val name = StringBuffer()
            for (i in 0 until lenth step 2) {
                deviceName.substring(i, i + 2).let {
                    // Each two-character hex pair becomes one character through its integer value.
                    name.append(ByteUtils.hexToInt(it).toChar())
                }
            }
            if (supportActionBar != null) {
                supportActionBar!!.title = name.toString()
            }
        }
    }

    /**
     * Import data is lowercased with Locale.ROOT so the result doesn't depend on the device
     * locale; save data is posted unchanged, and any other request id is ignored.
     */
    private val mOnResultListner = object : BaseDialogFrag.OnResultListner {
        override fun onResult(requestId: Int, data: String) {
            when (requestId) {
                R.id.itemImportLocalParams -> {
                    EventBus.getDefault().post(ImportParamsEvent(data.lowercase(Locale.ROOT)))
                }

                R.id.itemSaveLocalParams -> {
                    EventBus.getDefault().post(SaveParamsEvent(data))
                }
            }
        }
    }
}
