/*
 * Edits a maker name, service phone and warranty date, stores them through FileUtil, and sends
 * them to a group of devices. A PvGroupSettingEvent first saves the fields, then opens PwdDialog.
 * mOnResultListner takes the six-character password, builds the hex frame in getMakerInfo and
 * starts a group send at device index 0. The shared SlUtil then reports back through
 * iSlSettingRxResult, and on success the fields are saved again. EventBus registration happens in
 * onSubLayout and is undone in onSubDestroy, so events arrive only while the view lives.
 */
package com.teltevan.solar.ui.frag

import android.app.DatePickerDialog
import android.view.View
import android.widget.DatePicker
import com.teltevan.solar.base.BaseDialogFrag
import com.teltevan.solar.base.BaseFrag
import com.teltevan.solar.callback.IRxResult
import com.teltevan.solar.enums.ERxType
import com.teltevan.solar.event.PvGroupSettingEvent
import com.teltevan.solar.ui.dialog.PwdDialog
import com.teltevan.solar.utils.BleUtil
import com.teltevan.solar.utils.Constant
import com.teltevan.solar.utils.FileUtil
import com.teltevan.solar.utils.MakerInfo
import com.teltevan.solar.utils.SlUtil
import com.lordetor.eta.R
import java.util.ArrayList
import java.util.Calendar
import kotlinx.android.synthetic.main.frag_sl_group_setting.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SlGroupSettingFrag : BaseFrag(), View.OnClickListener {
    override fun onSubLayout(): Int {
        // EventBus throws when the same subscriber registers twice, so the isRegistered guard
        // keeps repeated layout calls safe.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        return com.teltevan.solar.R.layout.frag_sl_group_setting
    }

    private val pvUtil = SlUtil.instance()
    private val bleUtil = BleUtil.instance()

    override fun onSubListener() {
        rlWarrantyPeriod.setOnClickListener(this)
        btnSetMaker.setOnClickListener(this)

        var makerName = FileUtil.readData(Constant.MAKER_NAME, "")
        etMaker.setText(makerName)

        var makerPhone = FileUtil.readData(Constant.MAKER_PHONE, "")
        etPhoneNo.setText(makerPhone)

        var date = getDateList()
        var warrantyPeriod = FileUtil.readData(Constant.WARRANTY_PERIOD, "")
        if (warrantyPeriod == "") {
            // getDateList returns a 0-based month, so one is added for display: month index 2
            // shows as 3, with no zero padding.
            tvWarrantyPeriod.text = getDate(date[0], date[1] + 1, date[2])
        } else {
            tvWarrantyPeriod.text = warrantyPeriod
        }

        // This replaces the listener on the shared SlUtil instance; only the two maker callbacks
        // do anything here.
        pvUtil.iSlSettingRxResult = (object : IRxResult {
            override fun onSuccess() {

            }

            override fun onFailure() {
            }

            override fun onPwdError() {

            }

            override fun onOverRange() {
            }

            override fun onSetMakerSuccess() {
                // If a field was cleared since the send, the empty-field message shows instead of
                // the success message.
                if (!saveMakerInfo()) return
                context.showMesssage(getString(com.teltevan.solar.R.string.m_set_success))
            }

            override fun onSetMakerFailure() {
                context.showMesssage(getString(com.teltevan.solar.R.string.m_set_failure))
            }

            override fun onLightSuccess() {

            }

            override fun onLightFailure() {

            }

            override fun onParamsSuccess() {

            }

            override fun onSleepSuccess() {

            }

            override fun onSleepFailure() {

            }

            override fun onChangePwdSuccess() {

            }

            override fun onChangePwdFailure() {

            }

            override fun onSetPvParams() {

            }
        })

    }

    override fun onSubData() {

    }

    override fun onSubViewCreated() {

    }

    override fun onSubDestroy() {
        EventBus.getDefault().unregister(this)
    }

    override fun onClick(v: View?) {
        if (v == null) return
        when (v) {
            // This button only validates and stores the fields locally; nothing is sent to devices
            // from this branch.
            btnSetMaker -> {
                if (!saveMakerInfo()) return
                context.showMesssage(getString(com.teltevan.solar.R.string.m_set_success))
            }

            rlWarrantyPeriod -> {
                var date = getDateList()
                // The picker opens on the stored warranty date, or today, and its month argument
                // is already 0-based.
                DatePickerDialog(context, object : DatePickerDialog.OnDateSetListener {
                    override fun onDateSet(
                        view: DatePicker,
                        year: Int,
                        monthOfYear: Int,
                        dayOfMonth: Int
                    ) {
                        // The picker reports a 0-based month, so it is shifted back to 1-based
                        // before being shown and stored.
                        var dateStr = getDate(year, monthOfYear + 1, dayOfMonth)
                        tvWarrantyPeriod.text = dateStr
                        FileUtil.saveData(Constant.WARRANTY_PERIOD, dateStr)
                        // The date is already saved above, so a blank name or phone only shows a
                        // message and does not undo it.
                        saveMakerInfo()
                    }

                }, date[0], date[1], date[2]).show()
            }
        }
    }

    /**
     * Returns [year, month, day], the month 0-based as the date picker takes it. A stored value
     * must split on "-" into at least three numeric parts; otherwise the index or toInt call throws.
     */
    private fun getDateList(): List<Int> {
        var year: Int
        var month: Int
        var day: Int
        var date = ArrayList<Int>()
        var warrantyPeriod = FileUtil.readData(Constant.WARRANTY_PERIOD, "")
        if (warrantyPeriod == "") {
            var cl = Calendar.getInstance()
            year = cl[Calendar.YEAR]
            month = cl[Calendar.MONTH]
            day = cl[Calendar.DAY_OF_MONTH]
            date.add(year)
            date.add(month)
            date.add(day)
        } else {
            var strList = warrantyPeriod.split(Regex("-"))
            date.add(strList[0].toInt())
            // Stored months are 1-based, so stored month 3 becomes picker index 2.
            date.add(strList[1].toInt() - 1)
            date.add(strList[2].toInt())
        }
        return date
    }

    /**
     * Fields are joined with "-" and not zero-padded, which is the form getDateList and
     * getMakerInfo split again.
     */
    private fun getDate(yyyy: Int, mm: Int, dd: Int): String {
        return "${yyyy}-${mm}-${dd}"
    }

    private val mOnResultListner = object : BaseDialogFrag.OnResultListner {
        override fun onResult(id: Int, result: String?) {
            when (id) {
                // PwdDialog is shown with btnSetMaker's id, so only that request id leads to the
                // send.
                R.id.btnSetMaker -> {
                    if (result == null) return
                    // The trimmed password must be exactly six characters; any other length ends
                    // here without a message.
                    if (result.trim { it <= ' ' }.length != 6) return

                    // The password is stored before the name and phone checks, so it persists even
                    // when a check below stops the send.
                    FileUtil.saveData(Constant.PWD_DEV_MAKER, result)

                    var makerName = etMaker.text.toString().trim()
                    if (makerName.trim { it <= ' ' }.length <= 0) {
                        context.showMesssage(getString(com.teltevan.solar.R.string.m_maker_empty))
                        return
                    }

                    var makerPhone = etPhoneNo.text.toString().trim()
                    if (makerPhone.length <= 0) {
                        context.showMesssage(getString(com.teltevan.solar.R.string.m_service_phone_empty))
                        return
                    }

                    var data = getMakerInfo(result, makerName, makerPhone)
                    // Queues the frame as a GROUP_MAKER send and keeps the previous success filter
                    // of lastConnect.
                    bleUtil.prepareGroupConnect(ERxType.GROUP_MAKER, data, bleUtil.lastConnect.isSuccessFilter)
                    // Resetting the index makes groupDeviceConnect start from the first device in
                    // the group.
                    bleUtil.lastConnect.deviceIndex = 0
                    pvUtil.groupDeviceConnect(bleUtil.lastConnect.deviceIndex)
                }
            }
        }
    }

    /**
     * Returns false and shows a message when the name or phone is blank after trimming; otherwise
     * it stores all three values and returns true.
     */
    private fun saveMakerInfo(): Boolean {
        var makerName = etMaker.text.toString().trim()
        if (makerName.length <= 0) {
            context.showMesssage(getString(com.teltevan.solar.R.string.m_maker_empty))
            return false
        }

        var servicePhone = etPhoneNo.text.toString().trim()
        if (servicePhone.length <= 0) {
            context.showMesssage(getString(com.teltevan.solar.R.string.m_service_phone_empty))
            return false
        }

        var warrantyPeriod = tvWarrantyPeriod.text.toString().trim()
        if (makerName.isNotEmpty()) FileUtil.saveData(Constant.MAKER_NAME, makerName)
        if (servicePhone.isNotEmpty()) FileUtil.saveData(Constant.MAKER_PHONE, servicePhone)
        if (warrantyPeriod.isNotEmpty()) FileUtil.saveData(Constant.WARRANTY_PERIOD, warrantyPeriod)
        return true
    }

    // Frame: "acbd40", maker name (padded to 32 bytes), service phone (padded to 15 bytes),
    // warranty date as yy/mm/dd, 8 padding bytes, 6-byte password, "ca" trailer
    private fun getMakerInfo(pwd: String, makerName: String, makerPhone: String): String {
        var result = StringBuffer()
        result.append("ac")
        result.append("bd")
        result.append("40")
        // Two hex characters make one byte, so padding fills the name to 32 bytes: a 40-character
        // encoding is 20 bytes and gets 12 "ff" pairs. A name longer than 32 bytes gets no padding
        // and lengthens the frame.
        var makerEncode = MakerInfo.strToUnicodeHex(makerName)
        result.append(makerEncode)
        var fillIdx: Int = 32 - makerEncode.length / 2
        for (i in 0 until fillIdx) {
            result.append("ff")
        }

        for (i in 0 until makerPhone.length) {
            // Each phone character goes to strToHex on its own with width 2.
            result.append(pvUtil.strToHex(makerPhone.substring(i, i + 1), 2))
        }

        // Padding counts characters, not bytes: an 11-digit phone gets 4 "ff" pairs.
        fillIdx = 15 - makerPhone.length
        for (i in 0 until fillIdx) {
            result.append("ff")
        }

        // The date comes from the displayed text, so it matches what the user sees, even when it
        // has not been saved.
        var date = tvWarrantyPeriod.text.toString().split("-")
        for (i in date.indices) {
            if (i == 0) {
                // substring(2) drops the first two characters, so a four-digit year keeps only its
                // last two digits.
                result.append(pvUtil.strToHex(date[i].substring(2, date[i].length), 2))
            } else if (i == 1) {
                result.append(pvUtil.strToHex(date[i], 2))
            } else if (i == 2) {
                result.append(pvUtil.strToHex(date[i], 2))
            }
        }

        for (i in 0..7) {
            result.append("ff")
        }
        // A password of any length other than six is replaced by six "00" bytes, so the frame
        // length stays fixed.
        if(pwd.length != 6) {
            for (i in 0..5) {
                result.append("00")
            }
        } else {
            for (i in pwd.indices) {
                result.append(pvUtil.strToHex("${pwd[i]}", 2))
            }
        }

        result.append("ca")
        return result.toString()
    }

    /**
     * The event is handled on the main thread, because the handler reads views and shows a dialog.
     * The stored fields must be valid before the password dialog opens, which comes prefilled with
     * the last saved maker password.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPvGroupSettingEvent(event: PvGroupSettingEvent) {
        if (!saveMakerInfo()) return
        PwdDialog.show(context, btnSetMaker.id, FileUtil.readData(Constant.PWD_DEV_MAKER, ""), mOnResultListner)
    }
}
