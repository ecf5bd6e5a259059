/*
 * Hosts the screen for one connected device: a three-tab pager (live, log and params fragments), a
 * horizontally auto-scrolling row of maker details, and a toolbar icon that shows and toggles the
 * BLE connection. onSubCreate registers for EventBus, onSubListener builds the views and starts
 * the scroll handler, onSubData starts data exchange (optionally after a light-test sequence), and
 * onSubDestroy stops the exchange and the handler, disconnects and unregisters. BLE status, page
 * change, maker and device-name events arrive on the main thread and update the menu icon, pager,
 * maker row and title. Results from the import and save dialogs are posted back out as EventBus
 * events.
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
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import cn.com.heaton.blelibrary.ble.utils.ByteUtils
import cn.com.heaton.blelibrary.ble.utils.ThreadUtils

import com.teltevan.solar.AppContext
import com.teltevan.solar.R
import com.teltevan.solar.adapter.MakerInfoAdapter
import com.teltevan.solar.base.BaseDialogFrag
import com.teltevan.solar.base.BaseFrag
import com.teltevan.solar.bean.TaskData
import com.teltevan.solar.enums.BleStatus
import com.teltevan.solar.enums.ERxType
import com.teltevan.solar.event.BleStatusEvent
import com.teltevan.solar.event.DeviceNameEvent
import com.teltevan.solar.event.ImportParamsEvent
import com.teltevan.solar.event.MakerEvent
import com.teltevan.solar.event.SaveParamsEvent
import com.teltevan.solar.event.ViewPageChangeEvent
import com.teltevan.solar.ui.dialog.LocalParamsImportCoDialog
import com.teltevan.solar.ui.dialog.ParamsSaveCoDialog
import com.teltevan.solar.ui.frag.ScLiveFrag
import com.teltevan.solar.ui.frag.ScLogFrag
import com.teltevan.solar.ui.frag.ScParamsFrag
import com.teltevan.solar.utils.ActivityManage
import com.teltevan.solar.utils.BleUtil
import com.teltevan.solar.utils.Constant
import com.teltevan.solar.utils.FileUtil
import com.teltevan.solar.utils.ScUtil
import com.teltevan.solar.utils.SlUtil
import com.teltevan.solar.utils.Util
import com.google.android.material.tabs.TabLayoutMediator
import com.lordetor.rmremote.base.BaseActivity

import java.util.Locale
import java.util.concurrent.Callable

import kotlinx.android.synthetic.main.activity_sc.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScActivity : BaseActivity() {
    /**
     * Set only in onCreateOptionsMenu; handleDeivceStatus dereferences it with !!, so status
     * events must not arrive before the menu is created.
     */
    private var itemBleStatus: MenuItem? = null
    /**
     * Holds the same three fragment instances that the pager shows; assigned at the end of
     * onSubListener.
     */
    private var coFragList: ArrayList<BaseFrag>? = null
    /**
     * Assigned in onSubListener; onMakerEvent uses it, so maker events need onSubListener to have
     * run first.
     */
    private lateinit var makerInfoAdapter: MakerInfoAdapter
    /**
     * Reposts itself after every message, so the maker info row keeps scrolling every 200 ms once
     * it has started, until onSubDestroy removes its messages.
     */
    private val mMakerHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            rvMakerInfo.scrollBy(rvMakerInfo.scrollX + 2, rvMakerInfo.scrollY)
            sendEmptyMessageDelayed(0, 200)
        }
    }
    /**
     * Shared with makerInfoAdapter; keys 0 to 4 fix the row order (provider, maker, service phone,
     * made date, warranty), and each map holds one label-to-value entry.
     */
    private val mMakerDatas = SparseArray<Map<String, String>>()
    val coUtil = ScUtil.instance()
    val bleUtil = BleUtil.instance()
    override fun onSubCreate(savedInstanceState: Bundle?) {
        // EventBus throws if the same subscriber registers twice, so registration is skipped when
        // it is already in place.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onSubListener() {
        rvMakerInfo.layoutManager = LinearLayoutManager(AppContext.getInstance(), LinearLayoutManager.HORIZONTAL, false)
        makerInfoAdapter = MakerInfoAdapter(mMakerDatas)
        rvMakerInfo.adapter = makerInfoAdapter
        var company = getString(R.string.f_company)
        // Stored values fall back to an empty string, so each row still shows its label when
        // nothing has been saved.
        var maker = FileUtil.readData(Constant.MAKER_NAME, "") as String
        val phoneNo = FileUtil.readData(Constant.MAKER_PHONE, "") as String
        val warrantyPeriod = FileUtil.readData(Constant.WARRANTY_PERIOD, "") as String
        var companyMap: MutableMap<String, String> = HashMap()
        companyMap[getString(R.string.f_tech_provider)] = company
        mMakerDatas.put(0, companyMap)
        var makerMap: MutableMap<String, String> = HashMap()
        makerMap[getString(R.string.f_maker)] = maker
        mMakerDatas.put(1, makerMap)
        var servicePhoneMap: MutableMap<String, String> = HashMap()
        servicePhoneMap[getString(R.string.f_service_phone)] = phoneNo
        mMakerDatas.put(2, servicePhoneMap)
        var makerDateMap: MutableMap<String, String> = HashMap()
        // The made date is never read from storage; it is filled only when a MakerEvent carries
        // one.
        makerDateMap[getString(R.string.f_made_date)] = ""
        mMakerDatas.put(3, makerDateMap)
        var warrantyPeriodMap: MutableMap<String, String> = HashMap()
        warrantyPeriodMap[getString(R.string.f_warranty_period)] = warrantyPeriod
        mMakerDatas.put(4, warrantyPeriodMap)

        // The first scroll tick comes after 1000 ms; after that the handler reposts itself every
        // 200 ms.
        mMakerHandler.sendEmptyMessageDelayed(0, 1000)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeButtonEnabled(true)
            // The title is taken from the first device of the last connection only when that list
            // is not empty; otherwise the default title stays.
            if (BleUtil.instance().lastConnect.singleDeviceList.size > 0) {
                val device = BleUtil.instance().lastConnect.singleDeviceList[0]
                actionBar.setTitle(device.deviceAlias)
            }
        }
        val devLiveFrag = ScLiveFrag()
        devLiveFrag.tag = getString(R.string.f_dev_live)
        val devLogFrag = ScLogFrag()
        devLogFrag.tag = getString(R.string.f_dev_log)
        val devParamsFrag = ScParamsFrag()
        devParamsFrag.tag = getString(R.string.f_dev_param)
        val list = ArrayList<BaseFrag>()
        list.add(devLiveFrag)
        list.add(devLogFrag)
        list.add(devParamsFrag)
        // Returns the prebuilt instances rather than new ones, so position 0 is live, 1 is log and
        // 2 is params, matching the list and the tab labels.
        vp2Co.setAdapter(object : FragmentStateAdapter(context) {
            override fun getItemCount(): Int {
                return list.size
            }

            override fun createFragment(position: Int): Fragment {
                return list[position]
            }
        })
        vp2Co.setUserInputEnabled(true)
        // A limit equal to the page count (3) keeps every page alive, so none is recreated when
        // the user moves away from it.
        vp2Co.setOffscreenPageLimit(list.size)
        vp2Co.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Swiping is turned off on the log page, so it can be left only through the tabs
                // or a ViewPageChangeEvent.
                if (position == 1) {
                    vp2Co.setUserInputEnabled(false)
                } else {
                    vp2Co.setUserInputEnabled(true)
                }
            }
        })
        // Tab labels come from each fragment's tag, which is set above to the localized page
        // names.
        TabLayoutMediator(tlCo, vp2Co) { tab, position -> tab.text = list[position].tag as String }.attach()
        coFragList = list
    }

    override fun onSubData() {
        // Nothing starts when the last connection holds no device.
        if (BleUtil.instance().lastConnect.singleDeviceList.size > 0) {
            //更新灯
            if (SlUtil.instance().isLightTest) {
                // The light test runs on a worker thread; it clears the receive type and cancels
                // transmission before building the sequence.
                ThreadUtils.submit(Callable<Any?> {
                    bleUtil.lastConnect.eRxType = ERxType.NONE
                    coUtil.txCancel()
                    // Steps run in list order: start the test, set the light to 50, set it to 0,
                    // then prepareCoTx; each pairs an action with a number (3000, 3000, 300, 0)
                    // handed to Util.taskRun.
                    val taskDatas = arrayListOf(
                            TaskData({
                                //开始灯测试
                                bleUtil.lastConnect.eRxType = ERxType.SINGLE_LIGHT_TEST
                                // Each frame is TX_LIGHT_TEST followed by the value from intToHex
                                // and the trailing "ca", sent as bytes converted from that hex
                                // string.
                                val data = Constant.TX_LIGHT_TEST + coUtil.intToHex(1) + "ca"
                                bleUtil.sendSingleData(ByteUtils.hexStr2Bytes(data))
                            }, 3000),
                            TaskData({
                                //开启灯
                                val data = Constant.TX_LIGHT_TEST + coUtil.intToHex(50) + "ca"
                                bleUtil.sendSingleData(ByteUtils.hexStr2Bytes(data))
                            }, 3000),
                            TaskData({
                                //关闭灯
                                val data = Constant.TX_LIGHT_TEST + coUtil.intToHex(0) + "ca"
                                bleUtil.sendSingleData(ByteUtils.hexStr2Bytes(data))
                            }, 300),
                            TaskData({
                                //开始数据交互
                                ScUtil.instance().prepareCoTx()
                            }, 0)
                    )
                    Util.taskRun(taskDatas)
                })
            } else {
                // Without the light test, data exchange begins at once on the calling thread.
                ScUtil.instance().prepareCoTx()
            }
        }
    }

    override fun onSubDestroy() {
        // Removing the handler's messages ends the self-reposting scroll loop, which would
        // otherwise keep touching rvMakerInfo after the screen is gone.
        coUtil.stopCoTx()
        mMakerHandler.removeCallbacksAndMessages(null)
        BleUtil.instance().devDisconnectAll(true)
        EventBus.getDefault().unregister(this)
    }

    override fun onSubLayout(): Int {
        return R.layout.activity_sc
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_toolbar_co, menu)
        if (menu != null) {
            itemBleStatus = menu.findItem(R.id.itemBleStatus)
            // The connected icon and title are set only when a device is connected; otherwise the
            // menu resource's defaults stay.
            if (BleUtil.instance().isDevConncted()) {
                itemBleStatus!!.setIcon(R.drawable.ic_ble_p)
                itemBleStatus!!.setTitle(getString(R.string.f_connect))
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is caught on key up and returns true, so the default back handling never runs and
        // confirmToExit decides instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmToExit()
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.itemBleStatus -> {
                // The same item toggles: it disconnects when connected and reconnects otherwise.
                if (BleUtil.instance().isDevConncted()) {
                    BleUtil.instance().devDisconnectAll()
                } else {
                    BleUtil.instance().devReconnect()
                }

            }
            // Both dialogs share mOnResultListner, and the menu id passed here is the id that
            // onResult later switches on.
            R.id.itemImportLocalParams -> LocalParamsImportCoDialog.show(this, R.id.itemImportLocalParams, R.layout.dialog_params_read, mOnResultListner)
            R.id.itemSaveLocalParams -> ParamsSaveCoDialog.show(this, R.id.itemSaveLocalParams, mOnResultListner)
            android.R.id.home -> confirmToExit()
        }
        return super.onOptionsItemSelected(item)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBleStatusEvent(event: BleStatusEvent) {
        when (event.bleStatus) {
            BleStatus.CONNECT_PREPARE -> ActivityManage.instatnce().showLoading(this)
            BleStatus.CONNECT_FAILED, BleStatus.GATT_SERVICE_CONNECT, BleStatus.GATT_SERVICE_DISCONNECT -> {
                handleDeivceStatus()
                ActivityManage.instatnce().hideLoading(this)
            }
            BleStatus.GATT_DISCONNECT -> {
                handleDeivceStatus()
                // The reconnect message appears only when the first device of the last connection
                // is not flagged as actively disconnected.
                if (!bleUtil.lastConnect.singleDeviceList[0].isActiveDisconnected) {
                    showConnectMessage(context.getString(R.string.m_device_reconnect))
                }
            }
            else -> {
            }
        }
    }

    /**
     * Keeps the toolbar icon and title in step with the current connection state and always hides
     * the loading view afterwards.
     */
    private fun handleDeivceStatus() {
        if (bleUtil.isDevConncted()) {
            itemBleStatus!!.setIcon(R.drawable.ic_ble_p)
            itemBleStatus!!.setTitle(getString(R.string.f_connect))
        } else {
            itemBleStatus!!.setIcon(R.drawable.ic_ble_n)
            itemBleStatus!!.setTitle(getString(R.string.f_disconnect))
        }
        ActivityManage.instatnce().hideLoading(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onViewPageChangeEvent(event: ViewPageChangeEvent) {
        // Animates to the requested page; this also works on the log page, where swiping is turned
        // off.
        vp2Co.setCurrentItem(event.pageIndex, true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMakerEvent(event: MakerEvent) {
        if (!TextUtils.isEmpty(event.maker)) {
            makerInfoAdapter.setMaker(event.maker)
        }
        if (!TextUtils.isEmpty(event.phoneNo)) {
            makerInfoAdapter.setServicePhone(event.phoneNo)
        }
        if (!TextUtils.isEmpty(event.madeDate)) {
            makerInfoAdapter.setMakerDate(event.madeDate)
        }
        if (!TextUtils.isEmpty(event.warrantyPeriod)) {
            makerInfoAdapter.setWarrantyPeriod(event.warrantyPeriod)
        }
        // The setters only change the data: rows already on screen are bound again here.
        makerInfoAdapter.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceNameEvent(event: DeviceNameEvent) {
        val data = event.data
        // data is a hex string; its first 16 hex characters (8 bytes) must match the fixed header,
        // compared case-insensitively, and input shorter than 16 characters makes substring throw.
        val header = data.substring(0, 16)
        val ATHeader = "41542b4e414d453d"
        if (header.equals(ATHeader, ignoreCase = true)) {
            val newData = data.substring(16, data.length)
            // The last two hex characters are one length byte. For example, "10" gives byteLen 16,
            // so hexLen is 16 * 2 - 16 = 16 hex characters, which is 8 name characters.
            val end = newData.substring(newData.length - 2, newData.length)
            var byteLen = ByteUtils.hexToInt(end)
            var hexLen = byteLen * 2 - 16  //总数据长度-固定数据长度
            //蓝牙名称长度以16个Byte为上限
            if (hexLen > 32) {
                // 32 hex characters is 16 bytes; a length byte of 0x20 would give 48 and is cut to
                // 32 here.
                hexLen = 32
            }
            val sb = StringBuffer()
            var i = 0
            // Reads the name from the start of newData two hex characters at a time, turning each
            // byte value into one character.
            while (i < hexLen) {
                val hex = newData.substring(i, i + 2)
                sb.append(ByteUtils.hexToInt(hex).toChar())
                i = i + 2
            }
            // Only the action bar title changes; a header that does not match leaves the title as
            // it is.
            supportActionBar?.setTitle(sb.toString())
        }
    }

    private val mOnResultListner: BaseDialogFrag.OnResultListner = object : BaseDialogFrag.OnResultListner {
        // Routes by the menu id each dialog was shown with; any other id is ignored.
        override fun onResult(id: Int, data: String) {
            when (id) {
                R.id.itemSaveLocalParams -> {
                    EventBus.getDefault().post(SaveParamsEvent(data))
                }
                R.id.itemImportLocalParams -> {
                    // The imported text is lowercased with Locale.ROOT, so the result does not
                    // depend on the device's language setting.
                    EventBus.getDefault().post(ImportParamsEvent(data.lowercase(Locale.ROOT)))
                }
            }
        }
    }
}
