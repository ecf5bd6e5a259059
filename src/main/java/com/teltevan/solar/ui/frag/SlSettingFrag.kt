/*
 * Lets the user set maker details (name, service phone, warranty date), aging discharge and charge
 * minutes, and factory and user passwords, then sends each as a hex command string through the
 * shared SlUtil instance. onClick checks status and connection, then opens a password, value or
 * password-change dialog, passing an id that comes back to mOnResultListner. mOnResultListner
 * routes on that id, builds the command string and calls txNormalSend. Replies arrive through the
 * IRxResult registered in onSubListener and cleared in onSubDestroy; only the maker success and
 * failure callbacks do anything. Entered values are kept with FileUtil under Constant keys so they
 * reappear the next time the page opens.
 */
package com.teltevan.solar.ui.frag

import android.app.DatePickerDialog
import android.view.View


import com.teltevan.solar.R
import com.teltevan.solar.base.BaseDialogFrag
import com.teltevan.solar.base.BaseFrag
import com.teltevan.solar.callback.IRxResult
import com.teltevan.solar.enums.ERxType
import com.teltevan.solar.event.MakerEvent
import com.teltevan.solar.ui.dialog.CommonDialog
import com.teltevan.solar.ui.dialog.PwdChangeDialog
import com.teltevan.solar.ui.dialog.PwdDialog
import com.teltevan.solar.utils.BleUtil
import com.teltevan.solar.utils.Constant
import com.teltevan.solar.utils.FileUtil
import com.teltevan.solar.utils.MakerInfo
import com.teltevan.solar.utils.SlUtil

import kotlinx.android.synthetic.main.frag_sl_setting.*

import org.greenrobot.eventbus.EventBus

import java.util.Calendar

/**
 * SL设置页面
 *
 */
class SlSettingFrag : BaseFrag(), View.OnClickListener {
    /**
     * Shared SlUtil instance: this fragment hooks its reply callback into the iSlSettingRxResult
     * slot and reads the iSlParamsRxResult slot set elsewhere.
     */
    private val pvUtil: SlUtil = SlUtil.instance()

    override fun onSubViewCreated() {
    }

    override fun onSubDestroy() {
        // Clearing the slot keeps SlUtil from calling back into etMaker and the other views after
        // they are gone.
        pvUtil.iSlSettingRxResult = null
    }

    override fun onSubListener() {
        rlWarrantyPeriod.setOnClickListener(this)
        btnSetMaker.setOnClickListener(this)
        btnSaveParam.setOnClickListener(this)
        rlAgingDischarge.setOnClickListener(this)
        tvAgingDischargeSel.setOnClickListener(this)
        rlAgingCharge.setOnClickListener(this)
        tvAgingChargeSel.setOnClickListener(this)
        btnSetAging.setOnClickListener(this)
        btnFactoryPwd.setOnClickListener(this)
        btnUserPwd.setOnClickListener(this)

        // Fields are filled from stored values, so they start empty when nothing has been saved
        // yet.
        val mkName = FileUtil.readData(Constant.MAKER_NAME, "")
        etMaker.setText(mkName)

        val mkPhone = FileUtil.readData(Constant.MAKER_PHONE, "")
        etPhoneNo.setText(mkPhone)
        // dateList holds a zero-based month, so the +1 below shows it one-based; for example,
        // Calendar month index 2 is shown as "-3-".
        val dateList = getDateList()
        val date: String = FileUtil.readData(Constant.WARRANTY_PERIOD, "")
        if (date == "") {
            val date = getDate(dateList[0], dateList[1] + 1, dateList[2])
            tvWarrantyPeriod.text = date;
        } else {
            tvWarrantyPeriod.text = date
        }
        // Only onSetMakerSuccess and onSetMakerFailure have bodies; every other reply is ignored
        // on this page.
        pvUtil.iSlSettingRxResult = (object : IRxResult {
            override fun onSuccess() {
            }

            override fun onFailure() {
            }

            override fun onOverRange() {
            }

            // Persists the fields first, then posts a MakerEvent with the current text so EventBus
            // subscribers see the new maker details.
            override fun onSetMakerSuccess() {
                saveMakerInfo()
                this@SlSettingFrag.context?.showMesssage(getString(R.string.m_set_success))
                val maker = etMaker.text.toString().trim()
                val phone = etPhoneNo.text.toString().trim()
                val date = tvWarrantyPeriod.text.toString().trim()
                EventBus.getDefault().post(
                    MakerEvent(
                        maker = maker, phoneNo = phone, warrantyPeriod = date
                    )
                )
            }

            override fun onSetMakerFailure() {
                this@SlSettingFrag.context?.showMesssage(getString(R.string.m_set_failure))
            }

            override fun onChangePwdSuccess() {
            }

            override fun onChangePwdFailure() {
            }

            override fun onPwdError() {
            }

            override fun onParamsSuccess() {
            }

            override fun onSleepSuccess() {
            }

            override fun onSleepFailure() {
            }

            override fun onLightSuccess() {
            }

            override fun onLightFailure() {
            }

            override fun onSetPvParams() {
            }

        })
    }

    override fun onSubData() {
        // Both aging values default to "30" minutes when nothing is stored.
        tvAgingDischarge.text = FileUtil.readData(Constant.AGING_DISCHARGE, "30")
        tvAgingCharge.text = FileUtil.readData(Constant.AGING_CHARGE, "30")
    }

    override fun onSubLayout(): Int {
        return R.layout.frag_sl_setting
    }

    override fun onClick(v: View?) {
        if (v != null) {
            when {
                // Maker flow: status check, connection check, then both fields must be non-empty
                // before the password dialog opens with the stored maker password; btnSetMaker.id
                // routes its result.
                v == btnSetMaker -> {
                    if (!BleUtil.instance().checkBleStatus(context = context)) {
                        return
                    }
                    // When not connected the branch is skipped and no message is shown.
                    if (context.isConnected()) {
                        val maker = etMaker.text.toString().trim()
                        if (maker.length <= 0) {
                            context.showMesssage(getString(R.string.m_maker_empty))
                            return
                        }
                        val phone = etPhoneNo.text.toString().trim()
                        if (phone.length <= 0) {
                            context.showMesssage(getString(R.string.m_service_phone_empty))
                            return
                        }
                        PwdDialog.show(
                            context, btnSetMaker.id,
                            FileUtil.readData(Constant.PWD_DEV_MAKER, ""), mOnResultListner
                        )
                    }
                }
                // Unlike the buttons, the date row checks only the connection and not BleUtil
                // status.
                v == rlWarrantyPeriod -> {
                    if (context.isConnected()) {
                        val dateList = getDateList()
                        val dateDialog = DatePickerDialog(
                            context,
                            DatePickerDialog.OnDateSetListener { picker, year, month, dayOfMonth ->
                                tvWarrantyPeriod.text = getDate(year, month + 1, dayOfMonth)
                                // The picker month is zero-based, so this stores a month one lower
                                // than the text shown just above.
                                FileUtil.saveData(
                                    Constant.WARRANTY_PERIOD,
                                    getDate(year, month, dayOfMonth)
                                )
                                // saveMakerInfo writes the displayed one-based text under the same
                                // key, replacing the value saved just above whenever that text is
                                // non-empty.
                                saveMakerInfo()
                            },
                            dateList[0], dateList[1], dateList[2]
                        )
                        dateDialog.show()
                    }
                }
                // Nothing is sent here; the call goes to whatever listener holds SlUtil's params
                // slot, and it does nothing if that slot is null.
                v == this.btnSaveParam -> {
                    if (!BleUtil.instance().checkBleStatus(context = context)) {
                        return
                    }
                    if (context.isConnected()) {
                        pvUtil.iSlParamsRxResult?.onSetPvParams()
                    }
                }
                // Opens a numeric dialog bounded by "0" and "240" minutes, preset to the current
                // text or "0" when empty; the id must match the tvAgingDischarge branch in
                // mOnResultListner.
                v == rlAgingDischarge || v == this.tvAgingDischargeSel -> {
                    if (!BleUtil.instance().checkBleStatus(context = context)) {
                        return
                    }
                    if (context.isConnected()) {
                        var preValue = tvAgingDischarge.text.toString()
                        if (preValue.length == 0) {
                            preValue = "0"
                        }
                        CommonDialog.show(
                            context, com.lordetor.eta.R.id.tvAgingDischarge,
                            R.layout.dialog_common, "0", "240", preValue,
                            getString(R.string.f_min), 0, mOnResultListner
                        )
                    }
                }
                // Same dialog for the charge time, but with no BleUtil status check before it.
                v == rlAgingCharge || v == this.tvAgingChargeSel -> {
                    if (context.isConnected()) {
                        var preValue = tvAgingCharge.text.toString()
                        if (preValue.length == 0) {
                            preValue = "0"
                        }
                        CommonDialog.show(
                            context, com.lordetor.eta.R.id.tvAgingCharge,
                            R.layout.dialog_common, "0", "240", preValue,
                            getString(R.string.f_min), 0, mOnResultListner
                        )
                    }
                }
                // The aging values are only sent after the password dialog, which is preset with
                // the stored aging password.
                v == this.btnSetAging -> {
                    if (!BleUtil.instance().checkBleStatus(context = context)) {
                        return
                    }
                    if (context.isConnected()) {
                        PwdDialog.show(
                            context, btnSetAging.id,
                            FileUtil.readData(Constant.PWD_DEV_AGING, ""), mOnResultListner
                        )
                    }
                }
                // PwdChangeDialog starts with an empty preset; its result is parsed as "old,new"
                // in mOnResultListner.
                v == this.btnFactoryPwd -> {
                    if (!BleUtil.instance().checkBleStatus(context = context)) {
                        return
                    }
                    if (context.isConnected()) {
                        PwdChangeDialog.show(
                            context,
                            btnFactoryPwd.id,
                            "",
                            mOnResultListner
                        )
                    }
                }
                v == this.btnUserPwd -> {
                    if (!BleUtil.instance().checkBleStatus(context = context)) {
                        return
                    }
                    if (context.isConnected()) {
                        PwdChangeDialog.show(
                            context,
                            btnUserPwd.id,
                            "",
                            mOnResultListner
                        )
                    }
                }
            }
        }
    }

    /**
     * Dispatches dialog results by the id each dialog was opened with; a null msg skips the maker
     * and aging branches.
     */
    private val mOnResultListner = object : BaseDialogFrag.OnResultListner {
        override fun onResult(btnId: Int, msg: String?) {
            when (btnId) {
                com.lordetor.eta.R.id.btnSetMaker -> if (msg != null) {
                    // Only a password of exactly six characters after trimming continues; it is
                    // stored before the fields are checked again, so it stays saved even if a
                    // check then fails.
                    if (msg.trim { it <= ' ' }.length == 6) {
                        FileUtil.saveData(Constant.PWD_DEV_MAKER, msg)
                        val maker = etMaker.text.toString().trim()
                        if (maker.trim { it <= ' ' }.length <= 0) {
                            context.showMesssage(getString(R.string.m_maker_empty))
                            return
                        }
                        val phone = etPhoneNo.text.toString().trim()
                        if (phone.length <= 0) {
                            context.showMesssage(getString(R.string.m_service_phone_empty))
                            return
                        }
                        // The frame is built from the untrimmed msg, while only its trimmed length
                        // was checked.
                        val info = getMakerInfo(msg, maker, phone)
                        pvUtil.txNormalSend(
                            ERxType.SINGLE_RESULT,
                            info,
                            0
                        )
                    }
                }
                // Only the text and the stored value change here; the aging values are sent later
                // by btnSetAging.
                com.lordetor.eta.R.id.tvAgingDischarge -> if (msg != null) {
                    tvAgingDischarge.text = msg
                    FileUtil.saveData(Constant.AGING_DISCHARGE, msg)
                }
                com.lordetor.eta.R.id.tvAgingCharge -> if (msg != null) {
                    tvAgingCharge.text = msg
                    FileUtil.saveData(Constant.AGING_CHARGE, msg)
                }
                // No length check here: any non-null password is stored and sent with the current
                // aging times.
                com.lordetor.eta.R.id.btnSetAging -> if (msg != null) {
                    FileUtil.saveData(Constant.PWD_DEV_AGING, msg)
                    val dischargeTime = tvAgingDischarge.text.toString()
                    var chargeTime = tvAgingCharge.text.toString();
                    var info = pvUtil.getAging(
                        pwd = msg,
                        dischargeTime = dischargeTime,
                        chargeTime = chargeTime
                    )
                    pvUtil.txNormalSend(
                        ERxType.SINGLE_RESULT,
                        info
                    )
                }
                com.lordetor.eta.R.id.btnFactoryPwd -> {
                    // A null msg throws at !!, and a msg with no comma throws at index 1; for
                    // example, "123456,654321" gives old "123456" and new "654321".
                    val pwdList = msg!!.split(Regex(","))
                    val oldPwd = pwdList[0]
                    val newPwd = pwdList[1]
                    // Both passwords must have exactly six characters, or a length error is shown
                    // and nothing is sent.
                    if (oldPwd.length == 6 && newPwd.length == 6) {
                        var info = pvUtil.getPwd(
                            Constant.PWD_FACOTRY,
                            oldPwd,
                            newPwd
                        )
                        pvUtil.txNormalSend(
                            ERxType.SINGLE_RESULT,
                            info
                        )
                    } else {
                        context.showMesssage(getString(R.string.m_pwd_length_error))
                    }
                }
                com.lordetor.eta.R.id.btnUserPwd -> {
                    val pwdList = msg!!.split(Regex(","))
                    val oldPwd = pwdList[0]
                    val newPwd = pwdList[1]
                    if (oldPwd.length == 6 && newPwd.length == 6) {
                        var info = pvUtil.getPwd(Constant.PWD_USER, oldPwd, newPwd)
                        pvUtil.txNormalSend(
                            ERxType.SINGLE_RESULT,
                            info
                        )
                    } else {
                        context.showMesssage(getString(R.string.m_pwd_length_error))
                    }
                }
            }
        }
    }


    /**
     * Returns [year, month, day] with a zero-based month, as Calendar and the date picker count
     * it: the stored string's one-based month is taken down by one. A non-numeric part or fewer
     * than three parts throws.
     */
    private fun getDateList(): List<Int> {
        val dateList = ArrayList<Int>()
        val date: String = FileUtil.readData(Constant.WARRANTY_PERIOD, "")
        // With nothing stored, today's date is used, with Calendar's zero-based month.
        if (date == "") {
            val calendar = Calendar.getInstance()
            dateList.add(calendar.get(Calendar.YEAR))
            dateList.add(calendar.get(Calendar.MONTH))
            dateList.add(calendar.get(Calendar.DAY_OF_MONTH))

        } else {
            val dateSplit = date.split(Regex("-"))
            dateList.add(dateSplit[0].toInt())
            // The stored text is expected to carry a one-based month, so one is taken off to match
            // the picker.
            dateList.add(dateSplit[1].toInt() - 1)
            dateList.add(dateSplit[2].toInt())
        }
        return dateList
    }

    /**
     * The parts are not zero-padded: month 3 and day 5 give a string ending in "-3-5".
     */
    private fun getDate(yyyy: Int, mm: Int, dd: Int): String {
        return "$yyyy-$mm-$dd"
    }

    /**
     * Empty fields are skipped, so the previously stored value is kept rather than cleared.
     */
    private fun saveMakerInfo() {
        var maker = this.etMaker.text.toString().trim()
        var phone = this.etPhoneNo.text.toString().trim()
        var warrantyPeriod = this.tvWarrantyPeriod.text.toString().trim()
        if (maker.length > 0) {
            FileUtil.saveData(Constant.MAKER_NAME, maker)
        }
        if (phone.length > 0) {
            FileUtil.saveData(Constant.MAKER_PHONE, phone)
        }
        if (warrantyPeriod.length > 0) {
            FileUtil.saveData(Constant.WARRANTY_PERIOD, warrantyPeriod)
        }
    }

    /**
     * Builds the maker command as one hex string: a fixed "ac" "bd" "40" header, the name and
     * phone each padded with "ff", the warranty date, eight "ff", the password, and a closing
     * "ca".
     */
    private fun getMakerInfo(pwd: String, makerName: String, makerPhone: String): String {
        val info = StringBuffer()
        info.append("ac")
        info.append("bd")

        info.append("40")

        val maker = MakerInfo.strToUnicodeHex(makerName)
        info.append(maker)
        // Each two hex characters count as one unit of a 32-unit name field; for example, 8 hex
        // characters leave 28 "ff". When the hex is longer than 64 characters the count is
        // negative, so no padding is added.
        val rSize = 32 - (maker.length / 2)
        for (item in 0 until rSize) {
            info.append("ff")
        }
        for (item in 0 until makerPhone.length) {
            info.append(pvUtil.strToHex(makerPhone.substring(item, item + 1), 2))
        }
        // The phone field is 15 characters: an 11-character number gets 4 "ff", and anything
        // longer than 15 gets none.
        val rPhoneSize = 15 - makerPhone.length
        for (item in 0 until rPhoneSize) {
            info.append("ff")
        }

        // Reads the displayed date; the year loses its first two characters, so a four-digit year
        // keeps its last two digits, and any parts after the third are ignored.
        val date = tvWarrantyPeriod.text.toString().split("-")
        for (item in date.indices) {
            if (item == 0) {
                info.append(
                    pvUtil.strToHex(
                        date[item].substring(2, date[item].length),
                        2
                    )
                )
            } else if (item == 1) {
                info.append(
                    pvUtil.strToHex(
                        date[item],
                        2
                    )
                )
            } else if (item == 2) {
                info.append(
                    pvUtil.strToHex(
                        date[item],
                        2
                    )
                )
            }
        }
        // Eight fixed "ff" units follow the date.
        val bindBack = 8
        for (item in 0 until bindBack) {
            info.append("ff")
        }

        // A password that does not have exactly six characters is replaced by six "00" units;
        // otherwise each character is converted on its own.
        if (pwd.length != 6) {
            for (item in 0..5) {
                info.append("00")
            }
        } else {
            for (item in 0 until pwd.length) {
                info.append(pvUtil.strToHex(pwd[item].toString(), 2))
            }
        }

        // "ca" closes the frame.
        info.append("ca")
        return info.toString()
    }
}
