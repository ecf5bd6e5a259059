/*
 * Main screen: a toolbar, a navigation drawer and a ViewPager2 holding the device fragment.
 * Toolbar actions for RSSI connection and QR scanning first stop any running BLE scan. They then
 * pass a menu id through BleUtil's permission check, and mIPermissionCallback acts on that id once
 * permission is granted. A scanned QR text comes back through onRxScanerListener as a device name
 * to pre-connect. BLE status events reach the screen through EventBus only between onSubResume and
 * onSubPause, and they show or hide the loading indicator.
 */
package com.teltevan.solar.ui.activity

import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import cn.com.heaton.blelibrary.ble.utils.ThreadUtils
import com.teltevan.solar.R
import com.teltevan.solar.enums.BleStatus
import com.teltevan.solar.event.BleStatusEvent
import com.teltevan.solar.ui.dialog.PrivacyDialogFrag
import com.teltevan.solar.ui.frag.DeviceFrag
import com.teltevan.solar.utils.ActivityManage
import com.teltevan.solar.utils.BleUtil
import com.teltevan.solar.utils.Util
import com.google.zxing.Result
import com.lx.permission.IPermissionCallback
import com.lordetor.rmremote.base.BaseActivity
import com.tamsiree.rxfeature.scaner.OnRxScanerListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess

class MainActivity : BaseActivity() {
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show the toast.
     */
    private var mExitTime: Long = 0
    /**
     * Pages for the pager; the adapter reads its size and items directly, so the pager currently
     * has one page.
     */
    private val fragList = arrayListOf<DeviceFrag>(
        DeviceFrag(),
    )
    /**
     * Menu items cached in onCreateOptionsMenu; they stay null until the menu is inflated, or if
     * it is null.
     */
    private var itemQrcodeScan: MenuItem? = null
    private var itemDistanceConnect: MenuItem? = null
    private var itemQrcodeScanText: MenuItem? = null

    override fun onSubCreate(savedInstanceState: Bundle?) {
        // BLE status tracking is initialised with this activity before listeners and menus are set
        // up.
        BleUtil.instance().initBleStatus(this)
    }


    override fun onSubResume() {
        // onSubResume runs on every resume, so the check avoids registering twice, which EventBus
        // rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault()?.register(this)
        }
    }

    override fun onSubPause() {
        hideLoading()
        // Events stop arriving while the screen is in the background; onSubDestroy unregisters
        // again.
        EventBus.getDefault()?.unregister(this)
    }

    override fun onSubListener() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_menu)
        }

        // apply returns the ViewPager2 itself, so the trailing isUserInputEnabled = false turns
        // off swiping on the pager.
        findViewById<ViewPager2>(R.id.mainViewPager2).apply {
            adapter = object : FragmentStateAdapter(this@MainActivity) {
                override fun getItemCount() = fragList.size
                override fun createFragment(position: Int) = fragList[position]
            }
        }.isUserInputEnabled = false

        findViewById<ImageView>(R.id.ivBack).setOnClickListener(onClickLisenter)
        findViewById<RelativeLayout>(R.id.llSlOfflineDemo).setOnClickListener(onClickLisenter)
        findViewById<ImageView>(R.id.ivStOfflineDemo).setOnClickListener(onClickLisenter)
        findViewById<RelativeLayout>(R.id.llScOfflineDemo).setOnClickListener(onClickLisenter)
        findViewById<ImageView>(R.id.ivScOfflineDemo).setOnClickListener(onClickLisenter)
        findViewById<RelativeLayout>(R.id.llPrivacy).setOnClickListener(onClickLisenter)
        findViewById<RelativeLayout>(R.id.llVersion).setOnClickListener(onClickLisenter)

        Util.initSound()

        // The 500 ms wait runs off the main thread; the dialog is then shown on the UI thread only
        // if isPrivacyShow returns true.
        ThreadUtils.submit(Callable {
            TimeUnit.MILLISECONDS.sleep(500)
            ThreadUtils.ui {
                if (context.isPrivacyShow()) {
                    PrivacyDialogFrag.show(context)
                }
            }
        })
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_toolbar_main, menu)
        menu?.let {
            itemQrcodeScanText = menu.findItem(R.id.itemQrcodeScanText)
            itemQrcodeScan = menu.findItem(R.id.itemQrcodeScan)
            itemDistanceConnect = menu.findItem(R.id.itemDistanceConnect)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                toggleDrawerLayout()
            }


            R.id.itemDistanceConnect -> {
                // A running scan is stopped first; the menu id passed as callbackId selects the
                // action in mIPermissionCallback.
                if (BleUtil.instance().isScanning()) BleUtil.instance().stopScan()
                BleUtil.instance().checkAppPermission(
                    context, R.id.itemDistanceConnect, mIPermissionCallback
                )
            }

            R.id.itemQrcodeScanText, R.id.itemQrcodeScan -> {
                if (BleUtil.instance().isScanning()) BleUtil.instance().stopScan()
                // Both QR entries pass itemQrcodeScan, so the granted callback needs only one
                // branch for them.
                BleUtil.instance().checkAppPermission(
                    context, R.id.itemQrcodeScan, mIPermissionCallback
                )
            }

        }
        return super.onOptionsItemSelected(item)
    }

    fun toggleDrawerLayout() {
        findViewById<DrawerLayout>(R.id.drawerLayout).apply {
            if (isDrawerOpen(GravityCompat.START)) closeDrawer(GravityCompat.START)
            else openDrawer(GravityCompat.START)
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Back closes an open drawer; otherwise two presses within 2000 ms exit. For example, a
        // press at 10000 ms shows the toast, and a press at 11500 ms (1500 ≤ 2000) finishes and
        // kills the process.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(GravityCompat.START)) {
                toggleDrawerLayout()
                return false
            } else {
                if (System.currentTimeMillis() - mExitTime > 2000) {
                    showToast(R.string.m_press_again_to_exit)
                    mExitTime = System.currentTimeMillis()
                } else {
                    this.finish()
                    exitProcess(0)
                }
            }
            // Back is consumed here, so the default behaviour never closes the activity.
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Shared drawer listener: the clicked view is matched against views looked up by id, and the
     * first match wins.
     */
    private val onClickLisenter = View.OnClickListener {
        if (it == findViewById<RelativeLayout>(R.id.llSlOfflineDemo) || it == findViewById<ImageView>(
                R.id.ivStOfflineDemo
            )
        ) {
            if (BleUtil.instance().isScanning()) BleUtil.instance().stopScan()


            // After a 600 ms wait off the main thread, the offline flag is set and the last device
            // list is cleared on the UI thread before SlActivity opens.
            ThreadUtils.asyn {
                TimeUnit.MILLISECONDS.sleep(600)
                ThreadUtils.ui {
                    BleUtil.instance().lastConnect.isOffline = true
                    BleUtil.instance().lastConnect.singleDeviceList.clear()
                    redirectNoParam(SlActivity::class.java)
                }
            }

        } else if (it == findViewById<RelativeLayout>(R.id.llScOfflineDemo) || it == findViewById<ImageView>(
                R.id.ivScOfflineDemo
            )
        ) {
            if (BleUtil.instance().isScanning()) BleUtil.instance().stopScan()

            // Same sequence as the Sl demo, but it opens ScActivity.
            ThreadUtils.asyn {
                TimeUnit.MILLISECONDS.sleep(600)
                ThreadUtils.ui {
                    BleUtil.instance().lastConnect.isOffline = true
                    BleUtil.instance().lastConnect.singleDeviceList.clear()
                    redirectNoParam(ScActivity::class.java)
                }
            }

        } else if (it == findViewById<RelativeLayout>(R.id.llPrivacy)) {
            PrivacyDialogFrag.show(this@MainActivity)
        } else if (it == findViewById<RelativeLayout>(R.id.llVersion)) {
            showMesssage("${getString(R.string.f_version)}:${Util.getVersionName()}")
        } else if (it == findViewById<RelativeLayout>(R.id.llUpdate)) {
        }

        // Runs after every branch, even for an unmatched view; because clicks come from the
        // drawer, toggling normally closes it.
        Util.playSound()
        toggleDrawerLayout()
    }


    /**
     * Acts only on granted permissions; callback ids other than the two handled do nothing.
     */
    private val mIPermissionCallback = object : IPermissionCallback {
        override fun granted(callbackId: Int) {
            when (callbackId) {
                R.id.itemDistanceConnect -> BleUtil.instance().connectByRssi()
                R.id.itemQrcodeScan -> {
                    // The listener is registered before QrcodeActivity starts, so the scan result
                    // is delivered to onRxScanerListener.
                    QrcodeActivity.setScanerListener(onRxScanerListener)
                    redirectNoParam(QrcodeActivity::class.java)
                }
            }

        }
    }

    override fun onSubDestroy() {
        // Stops any scan still running and drops the EventBus registration when the screen is
        // destroyed.
        if (BleUtil.instance().isScanning()) BleUtil.instance().stopScan()
        EventBus.getDefault()?.unregister(this)
    }

    /**
     * Delivered on the main thread, so the loading and message calls can touch the UI directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBleStatusEvent(event: BleStatusEvent) {
        when (event.bleStatus) {
            BleStatus.CONNECT_PREPARE -> {
                ActivityManage.instatnce().showLoading(this)
            }

            BleStatus.CONNECT_FAILED -> {
                showMesssage(getString(R.string.m_device_connection_failed))
            }

            // These four statuses all hide the loading indicator; any other status is ignored.
            BleStatus.CONNECT_CANCEL, BleStatus.GATT_DISCONNECT, BleStatus.GATT_SERVICE_DISCONNECT, BleStatus.GATT_SERVICE_CONNECT -> {
                ActivityManage.instatnce().hideLoading(this)
            }

            else -> {

            }
        }
    }

    override fun onSubLayout() = R.layout.activity_main


    private val onRxScanerListener: OnRxScanerListener = object : OnRxScanerListener {
        override fun onSuccess(type: String?, result: Result?) {
            result?.apply {
                // The trimmed QR text is taken as the BLE device name, and pre-connect runs only
                // if checkBleStatus returns true.
                val bleName = text.trim()
                if (BleUtil.instance().checkBleStatus(context)) {
                    BleUtil.instance().preConnectByBleName(bleName)
                }
            }
        }

        // A failed scan is ignored.
        override fun onFail(type: String?, message: String?) {
        }
    }


}
