package com.teltevan.solar.ui.frag

import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.teltevan.solar.R
import com.teltevan.solar.base.BaseFrag
import com.teltevan.solar.enums.EBattery
import com.teltevan.solar.enums.EBatteryType
import com.teltevan.solar.enums.ELoadMode
import com.teltevan.solar.event.ExportOnlineParamsEvent
import com.teltevan.solar.event.ImportParamsEvent
import com.teltevan.solar.event.SaveParamsEvent
import com.teltevan.solar.ui.dialog.FileExportDialog
import com.teltevan.solar.utils.FileUtil
import java.util.Calendar
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScParamsFrag : BaseFrag(), View.OnClickListener {

    /**
     * 根据类型及用户界面获取实际电池类型
     */
    private fun getBatType(batNameIndex: Int): EBatteryType {
        // Lead-acid variants map to LEAD_BAT, and the 3S and 4S packs map to LITHIUM_BAT. Any
        // unmatched index falls back to CUSTOM.
        if (batNameIndex == EBattery.CUSTOM.k) {
            return EBatteryType.CUSTOM
        } else if (batNameIndex == EBattery.VRLA.k) {
            return EBatteryType.LEAD_BAT
        } else if (batNameIndex == EBattery.GEL.k) {
            return EBatteryType.LEAD_BAT
        } else if (batNameIndex == EBattery.AGM.k) {
            return EBatteryType.LEAD_BAT
        } else if (batNameIndex == EBattery.GEL.k) {
            return EBatteryType.LEAD_BAT
        } else if (batNameIndex == EBattery.OPEN_LIQUID_LEAD_ACID.k) {
            return EBatteryType.LEAD_BAT
        } else if (batNameIndex == EBattery.THREE_S_TERNARY.k) {
            return EBatteryType.LITHIUM_BAT
        } else if (batNameIndex == EBattery.FOUR_S_LIFEPO4.k) {
            return EBatteryType.LITHIUM_BAT
        }
        return EBatteryType.CUSTOM
    }

    /**
     * An unknown index returns the CUSTOM name.
     */
    private fun getBatNameByIndex(batNameIndex: Int): String {
        if (batNameIndex == EBattery.CUSTOM.k) {
            return EBattery.CUSTOM.v
        } else if (batNameIndex == EBattery.VRLA.k) {
            return EBattery.VRLA.v
        } else if (batNameIndex == EBattery.GEL.k) {
            return EBattery.GEL.v
        } else if (batNameIndex == EBattery.AGM.k) {
            return EBattery.AGM.v
        } else if (batNameIndex == EBattery.OPEN_LIQUID_LEAD_ACID.k) {
            return EBattery.OPEN_LIQUID_LEAD_ACID.v
        } else if (batNameIndex == EBattery.THREE_S_TERNARY.k) {
            return EBattery.THREE_S_TERNARY.v
        } else if (batNameIndex == EBattery.FOUR_S_LIFEPO4.k) {
            return EBattery.FOUR_S_LIFEPO4.v
        }
        return EBattery.CUSTOM.v
    }

    /**
     * Any index other than ENABLE's key gives the DISABLE text.
     */
    fun getAutoEqualizationCharge(index: Int): String {
        if (index == ESwitch.DISABLE.k) {
            return ESwitch.DISABLE.v
        } else if (index == ESwitch.ENABLE.k) {
            return ESwitch.ENABLE.v
        }
        return ESwitch.DISABLE.v
    }


    /**
     * All five panels are hidden first so that exactly one ends up visible. An unknown k shows
     * panel 0 and returns the HOUR24_ON text.
     */
    fun setLoadMode(k: Int): String {
        requireView().findViewById<LinearLayout>(R.id.llLoadMode0).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llLoadMode1).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llLoadMode2).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llLoadMode3).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llLoadMode4).visibility = View.GONE
        var v = ELoadMode.HOUR24_ON.v
        if (k == ELoadMode.HOUR24_ON.k) {
            v = ELoadMode.HOUR24_ON.v
            requireView().findViewById<LinearLayout>(R.id.llLoadMode0).visibility = View.VISIBLE
        } else if (k == ELoadMode.MANUAL_ON.k) {
            v = ELoadMode.MANUAL_ON.v
            requireView().findViewById<LinearLayout>(R.id.llLoadMode1).visibility = View.VISIBLE
        } else if (k == ELoadMode.MANUAL_OFF.k) {
            v = ELoadMode.MANUAL_OFF.v
            requireView().findViewById<LinearLayout>(R.id.llLoadMode2).visibility = View.VISIBLE
        } else if (k == ELoadMode.CLOCK_CONTROL.k) {
            v = ELoadMode.CLOCK_CONTROL.v
            requireView().findViewById<LinearLayout>(R.id.llLoadMode3).visibility = View.VISIBLE
        } else if (k == ELoadMode.LIGHT_TIME_CONTROL.k) {
            v = ELoadMode.LIGHT_TIME_CONTROL.v
            requireView().findViewById<LinearLayout>(R.id.llLoadMode4).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.llLoadMode0).visibility = View.VISIBLE
        }
        return v
    }

    private fun setViewStatus(view: View, status: Boolean) {
        if (status) {
            view.visibility = View.VISIBLE
            // The tag mirrors visibility: 1 when shown, 0 when hidden.
            view.tag = 1
        } else {
            view.visibility = View.GONE
            view.tag = 0
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSaveParamsEvent(event: SaveParamsEvent) {
        // When handleRelation() returns false, the save stops here without showing a message.
        if (!handleRelation()) return
        val filePath = FileUtil.saveFileToStorage(event.fileName, getParams(null), "params_co");
        if (filePath == null) {
            getContext().showMesssage(getString(R.string.m_save_failure))
        } else {
            getContext().showMesssage(getString(R.string.m_save_success))
        }
    }

    private fun setUiParam(data: String) {
        // The string is split at half its length, so a 128-character import gives characters 0–63
        // to setParams1 and 64–127 to setParams2.
        setParams1(data.substring(0, data.length / 2))
        setParams2(data.substring(data.length / 2, data.length))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onImportParamsEvent(event: ImportParamsEvent) {
        // Only a 128-character string is accepted; any other length shows the import-failure
        // message and leaves the screen unchanged.
        if (event.data.length != 128) {
            getContext().showMesssage(getString(R.string.m_import_failure))
            return
        }
        setUiParam(event.data)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onExportOnlineParamsEvent(event: ExportOnlineParamsEvent) {
        val c = Calendar.getInstance()
        // Calendar months are zero-based, hence the +1. Fields are not zero-padded and a dash
        // comes before ".txt", so 9:05:07 ends in "-9-5-7-.txt".
        var fileName = "${c.get(Calendar.YEAR)}-${c.get(Calendar.MONTH) + 1}-${c.get(Calendar.DAY_OF_MONTH)}-${c.get(Calendar.HOUR_OF_DAY)}-${
            c.get(Calendar.MINUTE)
        }-${c.get(Calendar.SECOND)}-"
        fileName += ".txt"
        val data = getParams(null);
        val path = FileUtil.saveFileToStorage(fileName, data, "export");
        // The dialog opens only when the file was written. The cast throws if the context is not a
        // FragmentActivity.
        if (path != null) {
            FileExportDialog.show(getContext() as FragmentActivity, path, data);
        }
    }

}
