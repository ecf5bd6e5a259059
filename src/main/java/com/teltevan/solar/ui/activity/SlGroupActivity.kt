/*
 * Hosts three fragments in a swipeable ViewPager2 with a TabLayout whose tab titles come from each
 * fragment's tag, and turns toolbar menu choices into EventBus events or dialogs. Export posts an
 * event straight away, while local import and save open dialogs that report back through
 * mOnResultListner, which reposts the returned string as an event. The toolbar home button and the
 * back key both go to confirmToExit. All pager and tab setup runs in onSubListener, which is also
 * the only place slFragList is assigned.
 */
package com.teltevan.solar.ui.activity

import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.teltevan.solar.R
import com.teltevan.solar.base.BaseDialogFrag
import com.teltevan.solar.base.BaseFrag
import com.teltevan.solar.event.ExportOnlineParamsEvent
import com.teltevan.solar.event.ImportParamsEvent
import com.teltevan.solar.event.SaveParamsEvent
import com.teltevan.solar.ui.dialog.LocalParamsImportDialog
import com.teltevan.solar.ui.dialog.OnlineE2promImportDialog
import com.teltevan.solar.ui.dialog.OnlineParamsImportDialog
import com.teltevan.solar.ui.dialog.ParamsSaveDialog
import com.teltevan.solar.ui.frag.SlGroupListFrag
import com.teltevan.solar.ui.frag.SlGroupParamsFrag
import com.teltevan.solar.ui.frag.SlGroupSettingFrag
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lx.permission.LogUtil
import com.lordetor.rmremote.base.BaseActivity
import kotlinx.android.synthetic.main.activity_group_sl.*
import org.greenrobot.eventbus.EventBus

class SlGroupActivity: BaseActivity() {
    /**
     * Fragments shown in the pager
     */
    private var slFragList: ArrayList<BaseFrag>? = null
    override fun onSubLayout(): Int {
        LogUtil.e("我被初始化了---")
        return R.layout.activity_group_sl
    }

    override fun onSubCreate(savedInstanceState: Bundle?) { }

    override fun onSubListener() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        /* 初始化Frag */
        val dviceFrag = SlGroupListFrag().apply { tag = this@SlGroupActivity.getString(R.string.f_device_list) }
        val paramsFrag = SlGroupParamsFrag().apply { tag = this@SlGroupActivity.getString(R.string.f_dev_param) }
        val settingFrag = SlGroupSettingFrag().apply { tag = this@SlGroupActivity.getString(R.string.f_dev_setting) }

        // The order of this list fixes both page order and tab order: 0 device list, 1 params, 2
        // setting.
        val fragments = arrayListOf<BaseFrag>().apply {
            add(dviceFrag)
            add(paramsFrag)
            add(settingFrag)
        }


        // createFragment hands back these prebuilt instances rather than new ones, so each
        // position maps to the same fragment object.
        vp2SlGroup.adapter = object: FragmentStateAdapter(context) {
            override fun getItemCount(): Int = fragments.size

            override fun createFragment(position: Int): Fragment {
                return fragments[position]
            }
        }
        vp2SlGroup.isUserInputEnabled = true
        // The limit equals the page count (3), so every page stays alive beside the current one.
        vp2SlGroup.offscreenPageLimit = fragments.size
        vp2SlGroup.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
            }
        })

        // TabLayoutMediator needs the pager adapter set before attach, which is why this comes
        // after the adapter assignment.
        TabLayoutMediator(tlPvGroup, vp2SlGroup, object : TabLayoutMediator.TabConfigurationStrategy {
            override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                tab.text = fragments[position].tag as String
            }
        }).attach()

        // Until onSubListener has run, slFragList stays null.
        slFragList = fragments
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_toolbar_pv_group, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The back key is consumed on release and routed to the exit confirmation; all other keys take
     * the default path.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            confirmToExit()
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Every branch falls through to the super call, so its return value is returned even for items
     * handled here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            android.R.id.home -> { confirmToExit() }
            R.id.itemExportOnlineParams -> { EventBus.getDefault().post(ExportOnlineParamsEvent()) }
            R.id.itemImportOnlineParams -> {
                OnlineParamsImportDialog.show(this)
            }

            R.id.itemImportOnlineEe2prom -> {
                OnlineE2promImportDialog.show(this)
            }
            R.id.itemImportLocalParams -> {
                // The menu item id passed as the dialog's view id comes back in onResult, which
                // uses it to pick the event to post.
                LocalParamsImportDialog.show(context, R.id.itemImportLocalParams, R.layout.dialog_params_read, mOnResultListner)
            }
            R.id.itemSaveLocalParams -> {
                ParamsSaveDialog.show(this, R.id.itemSaveLocalParams, mOnResultListner)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The viewId is the menu item id the dialog was opened with; ids not listed are ignored.
     */
    private val mOnResultListner = object: BaseDialogFrag.OnResultListner {
        override fun onResult(viewId: Int, data: String) {
            when(viewId) {
                R.id.itemSaveLocalParams -> { EventBus.getDefault().post(SaveParamsEvent(data)) }
                // Imported text is lowercased before posting, e.g. "AbC1" arrives as "abc1".
                R.id.itemImportLocalParams -> { EventBus.getDefault().post(ImportParamsEvent(data.lowercase())) }
            }
        }

    }


}
