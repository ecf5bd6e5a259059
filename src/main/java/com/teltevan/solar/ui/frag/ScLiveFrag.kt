/*
 * Shows a solar charge controller's live readings received over BLE and animates its charge and
 * discharge icons. Live frames reach rxCallback, which is registered in the Callbacks singleton
 * from onSubListener until onSubDestroy. rxCallback passes each frame to setLive on the UI thread,
 * where the hex string is walked by character offset and each field is written into a view; in
 * offline mode the stored page128 is rendered at once instead. Three main-looper Handlers loop the
 * image frames img_right0 to img_right3 once per second and reschedule themselves, so their queues
 * must be emptied on destroy. The seek bar sends brightness changes and, when a drag starts, stops
 * the current BLE exchange.
 */
package com.teltevan.solar.ui.frag

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.ProgressBar
import android.widget.SeekBar

import cn.com.heaton.blelibrary.ble.model.BleDevice
import cn.com.heaton.blelibrary.ble.utils.ByteUtils
import cn.com.heaton.blelibrary.ble.utils.ThreadUtils

import com.teltevan.solar.R
import com.teltevan.solar.base.BaseFrag
import com.teltevan.solar.callback.Callbacks
import com.teltevan.solar.callback.RxCallback
import com.teltevan.solar.enums.EChargeImg
import com.teltevan.solar.enums.EDigitPlace
import com.teltevan.solar.enums.ELoadStatus
import com.teltevan.solar.enums.EProCode
import com.teltevan.solar.enums.EPvStatus
import com.teltevan.solar.enums.ERxType
import com.teltevan.solar.utils.BleUtil
import com.teltevan.solar.utils.Constant
import com.teltevan.solar.utils.DeviceUtil
import com.teltevan.solar.utils.ScUtil
import com.lx.permission.LogUtil

import kotlinx.android.synthetic.main.frag_sc_live.*

import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Implements View.OnClickListener only for btnRefresh, the one view given this as its listener.
 */
class ScLiveFrag : BaseFrag(), View.OnClickListener {

    /**
     * Whether the charge (left) or discharge (right) frame loop is running; setLive compares
     * against these so a status repeated in every frame starts or stops a loop only when it
     * changes.
     */
    private var leftImgShow = false
    private var rightImgShow = false

    /**
     * Current range bounds as text, chosen by the product code at offset 58 of a live frame; they
     * stay null until a known code arrives.
     */
    private var mCurLevelMin: String? = null
    private var mCurLevelMax: String? = null

    private val bleUtil = BleUtil.instance()
    private val scUtil = ScUtil.instance()

    override fun onSubLayout() = R.layout.frag_sc_live

    override fun onSubCreate(savedInstanceState: Bundle?) {}

    /**
     * Registers for live frames before anything else so later frames reach rxCallback; offline,
     * the stored page is drawn immediately instead of waiting for a BLE frame.
     */
    override fun onSubListener() {
        Callbacks.instance().rxLiveCallback = rxCallback
        btnRefresh.setOnClickListener(this)
        sbLight.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // fromUser is not checked, so progress set from code also updates the label and sends
            // a brightness change, one per progress step.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                tvLight.text = progress.toString()
                scUtil.changeBrightness(progress)
            }

            // Before a drag, the expected reply type is set to NONE, pending transmission is
            // cancelled and the receive buffer is emptied, so no earlier exchange is still in
            // progress while brightness commands are sent.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                bleUtil.lastConnect.eRxType = ERxType.NONE
                scUtil.txCancel()
                scUtil.mRxBuffer.setLength(0)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                ThreadUtils.submit { TimeUnit.MILLISECONDS.sleep(500) }
            }
        })
        if (bleUtil.lastConnect.isOffline) {
            //离线模式下直接把数据设置到界面
            setLive(DeviceUtil.page128)
        }
    }

    /**
     * Unregisters first so no further onLive posts setLive after teardown, then empties the queues
     * of all three Handlers; each Handler reposts itself every second and would otherwise keep
     * touching views after destroy.
     */
    override fun onSubDestroy() {
        Callbacks.instance().rxLiveCallback = null
        mChargeHandler.removeCallbacksAndMessages(null)
        removeChargeHandler()
    }

    /**
     * Prepares a new receive through prepareCoTx and zeroes the page progress, which
     * onPageIndexChanged then advances as pages arrive.
     */
    fun resetReceive() {
        scUtil.prepareCoTx()
        pbProgress.progress = 0
        tvTotalLoad.text = ""
    }

    /**
     * 根据白天和晚上切换充电图标
     */
    @SuppressLint("ResourceType")
    fun handleDayStatus(dayStatus: Int) {
        // mDayStatus starts at -1, so the first call always passes; it is updated only when
        // mChargeHandler handles the message, so two calls before that both restart the loop.
        // Clearing the queue stops the old day or night loop, and arg1 = 1 makes the new loop
        // start at frame 1.
        if (dayStatus != mDayStatus) {
            //白天和黑夜只有在状态改变的时候才执行
            mChargeHandler.removeCallbacksAndMessages(null)
            val msg = mChargeHandler.obtainMessage()
            msg.what = dayStatus
            msg.arg1 = 1
            mChargeHandler.sendMessage(msg)
        }
    }

    private fun hideChargeImg() {
        ivCharge.visibility = View.INVISIBLE
        ivDischarge.visibility = View.INVISIBLE
    }

    /**
     * Hides both icons, then shows frame img_right<index> on ivCharge by day or on ivDischarge by
     * night; for CHARGE_SWITCH both stay hidden and the per-side loops stop, while mChargeHandler
     * keeps calling this every second. The drawable is looked up by name, and getIdentifier
     * returns 0 when no drawable has that name.
     */
    fun chargeImg(dayStatus: Int, index: Int) {
        hideChargeImg()
        @SuppressWarnings("Deprecated") val resId: Int =
            resources.getIdentifier("img_right$index", "drawable", context.packageName)
        if (dayStatus == Constant.CHARGE_DAY) {
            ivCharge.visibility = View.VISIBLE
            ivCharge.setImageResource(resId)
        } else if (dayStatus == Constant.CHARGE_NIGHT) {
            ivDischarge.visibility = View.VISIBLE
            ivDischarge.setImageResource(resId)
        } else if (dayStatus == Constant.CHARGE_SWITCH) {
            removeChargeHandler()
        }
    }

    /**
     * Stops only the left and right frame loops; mChargeHandler keeps running until its own queue
     * is cleared.
     */
    fun removeChargeHandler() {
        mLeftChargeHandler.removeCallbacksAndMessages(null)
        mRightChargeHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Stops the per-side loops and shows the fixed frame img_right1 on the side for day or night;
     * any other status leaves the icons as they are.
     */
    private fun setBatImgStatus(dayStatus: Int) {
        removeChargeHandler()
        if (dayStatus == Constant.CHARGE_DAY) {
            ivDischarge.visibility = View.INVISIBLE
            ivCharge.visibility = View.VISIBLE
            ivCharge.setImageResource(R.drawable.img_right1)
        } else if (dayStatus == Constant.CHARGE_NIGHT) {
            ivCharge.visibility = View.INVISIBLE
            ivDischarge.visibility = View.VISIBLE
            ivDischarge.setImageResource(R.drawable.img_right1)
        } else if (dayStatus == Constant.CHARGE_SWITCH) {
            removeChargeHandler()
        }
    }

    /**
     * Stops the per-side loops and sets drawId as the background, not the image, of ivDischarge.
     */
    private fun setBatImg(drawId: Int) {
        removeChargeHandler()
        ivDischarge.setBackgroundResource(drawId)
    }

    /**
     * EChargeImg entries carry a mutable flag v that setLive sets just before the call, so the
     * branch taken depends on that shared enum state. sendEmptyMessage posts what = k with arg1 0,
     * so the loop starts at img_right0 and then runs 1, 2, 3, 0 once per second; hiding empties
     * the queue, which ends the loop. Other entries are ignored.
     */
    private fun setChargeImgStatus(eChargeImg: EChargeImg) {
        when (eChargeImg) {
            EChargeImg.LEFT -> if (eChargeImg.v) {
                ivCharge.visibility = View.VISIBLE
                val msg = mLeftChargeHandler.obtainMessage()
                msg.arg1 = 0
                mLeftChargeHandler.sendEmptyMessage(EChargeImg.LEFT.k)
            } else {
                ivCharge.visibility = View.INVISIBLE
                mLeftChargeHandler.removeCallbacksAndMessages(null)
            }
            EChargeImg.RIGHT -> if (eChargeImg.v) {
                LogUtil.e("右边图片显示")
                ivDischarge.visibility = View.VISIBLE
                val msg = mRightChargeHandler.obtainMessage()
                msg.arg1 = 0
                mRightChargeHandler.sendEmptyMessage(EChargeImg.RIGHT.k)
            } else {
                LogUtil.e("右边图片不显示")
                ivDischarge.visibility = View.INVISIBLE
                mRightChargeHandler.removeCallbacksAndMessages(null)
            }
            else -> {
            }
        }
    }

    @SuppressLint("SetTextI18n")
    internal fun setLive(response: String) {
        LogUtil.e("我是sclive的实时555${response}")
        // Alarm and diagnostic labels are hidden and the model cleared first, so only bits set in
        // this frame show and an unknown product code leaves the model blank. Value fields that
        // fail isValidData keep the text from the previous frame.
        rlAlarm.visibility = View.GONE
        tvShortCirPro.visibility = View.GONE
        tvOverCurPro.visibility = View.GONE
        tvOverTempPro.visibility = View.GONE
        tvLowVolPro.visibility = View.GONE
        tvOverVolPro.visibility = View.GONE
        tvOpenCurPro.visibility = View.GONE
        tvElsePro.visibility = View.GONE
        tvPvShortCirPro.visibility = View.GONE

        tvProModel.setText("")

        tvStaticPowOverRange.visibility = View.GONE
        tvMosfetVolOverRange.visibility = View.GONE
        tvVccOverRange.visibility = View.GONE
        tvPvReverse.visibility = View.GONE
        tvPvOverVol.visibility = View.GONE
        tvChargeMosfetInvalid.visibility = View.GONE
        tvDischargeMosfetInvalid.visibility = View.GONE

        // These are reset, so a missing or invalid temperature shows blank and battery power after
        // the loop is computed from a current of "0".
        tvOuterTemp.text = ""
        tvInnerTemp.text = ""

        tvBatCur.text = "0"

        // The offsets reached are 0, 2, 4, 8, 12, 16, 20, 24, 26, 30, 34, 36, 38, 40, 42, 44 to
        // 52, 54, 58, 60, 62, 64, 68, 72, 76; changing any step shifts every later field. A
        // response that ends inside a field makes substring throw.
        var i = 0
        while (i < response.length) {
            var step = 2
            when (i) {
                0 -> {
                    val alarmByte: Byte = ByteUtils.hexStr2Bytes(response.substring(i, i + 2))[0]
                }
                4 -> {
                    // Two-byte fields at 4, 8 and 12 are shown by hexToDigit with two, one and two
                    // decimal places.
                    if (scUtil.isValidData(response.substring(i, i + 4)))
                        tvBatVol.text =
                            scUtil.hexToDigit(response.substring(i, i + 4), EDigitPlace.TWO)
                    step = 4
                }
                8 -> {
                    if (scUtil.isValidData(response.substring(i, i + 4)))
                        tvLoadCur.text =
                            scUtil.hexToDigit(response.substring(i, i + 4), EDigitPlace.ONE)
                    step = 4
                }
                12 -> {
                    if (scUtil.isValidData(response.substring(i, i + 4)))
                        tvLoadVol.text =
                            scUtil.hexToDigit(response.substring(i, i + 4), EDigitPlace.TWO)
                    step = 4
                }
                16 -> {
                    if (scUtil.isValidData(response.substring(i, i + 4)))
                        // PV voltage is read with hexToSignedFloat and 2, unlike the unsigned
                        // fields around it.
                        tvPvVol.text = scUtil.hexToSignedFloat(response.substring(i, i + 4), 2)
                    step = 4
                }
                20 -> {
                    // PV power reads tvPvVol as written at offset 16, or as left from an earlier
                    // frame, so offset 16 must be parsed before 20; the PV power is computed again
                    // after the loop.
                    if (scUtil.isValidData(response.substring(i, i + 4))) {
                        tvPvCur.text = scUtil.hexToDigit(response.substring(i, i + 4), EDigitPlace.ONE)
                        tvPvPow.text =
                            scUtil.combineData(tvPvCur.text.toString(), tvPvVol.text.toString(), EDigitPlace.TWO.key)
                    }
                    step = 4
                }
                24 -> {
                    // One byte becomes eight '0'/'1' characters; each '1' at position j shows
                    // rlAlarm and one protection label, e.g. "10000100" shows the short-circuit (j
                    // = 0) and open-current (j = 5) labels. step keeps its default 2.
                    val charArray = scUtil.hexToBinary(response.substring(i, i + 2), 8)
                    for (j in charArray.indices) {
                        if (charArray[j] == '1') {
                            when (j) {
                                0 -> {
                                    rlAlarm.visibility = View.VISIBLE
                                    tvShortCirPro.visibility = View.VISIBLE
                                }
                                1 -> {
                                    rlAlarm.visibility = View.VISIBLE
                                    tvOverCurPro.visibility = View.VISIBLE
                                }
                                2 -> {
                                    rlAlarm.visibility = View.VISIBLE
                                    tvOverTempPro.visibility = View.VISIBLE
                                }
                                3 -> {
                                    rlAlarm.visibility = View.VISIBLE
                                    tvLowVolPro.visibility = View.VISIBLE
                                }
                                4 -> {
                                    rlAlarm.visibility = View.VISIBLE
                                    tvOverVolPro.visibility = View.VISIBLE
                                }
                                5 -> {
                                    rlAlarm.visibility = View.VISIBLE
                                    tvOpenCurPro.visibility = View.VISIBLE
                                }
                                6 -> {
                                    rlAlarm.visibility = View.VISIBLE
                                    tvElsePro.visibility = View.VISIBLE
                                }
                                7 -> {
                                    rlAlarm.visibility = View.VISIBLE
                                    tvPvShortCirPro.visibility = View.VISIBLE
                                }
                            }
                        }
                    }
                }
                26 -> {
                    if (scUtil.isValidData(response.substring(i, i + 4)))
                        // Daily charge and discharge at 26 and 30 are two-byte fields converted
                        // with hexToStr.
                        tvDayCharge.text = scUtil.hexToStr(response.substring(i, i + 4))
                    step = 4
                }
                30 -> {
                    if (scUtil.isValidData(response.substring(i, i + 4)))
                        tvDayDischarge.text = scUtil.hexToStr(response.substring(i, i + 4))
                    step = 4
                }
                34 -> {
                    val hexStr = response.substring(i, i + 2)
                    if (scUtil.isValidData(hexStr)) {
                        // The shown temperature is the byte minus 100: hex 7D is 125 and shows 25,
                        // and any byte below hex 64 shows a negative value.
                        tvOuterTemp.text = (ByteUtils.hexToInt(hexStr) - 100).toString()
                    }
                    step = 2
                }
                36 -> {
                    val hexStr = response.substring(i, i + 2)
                    if (scUtil.isValidData(hexStr)) tvInnerTemp.text = (ByteUtils.hexToInt(hexStr) - 100).toString()
                    step = 2
                }
                38 -> {
                    step = 2
                    var hexStr = response.substring(i, i + 2)
                    if (scUtil.isValidData(hexStr)) {
                        // The three load levels LIGHT, MEDIUM and WEIGHT start the discharge-side
                        // loop; any other valid value stops it. An invalid byte changes nothing.
                        val loadStatus = ByteUtils.hexToInt(hexStr)
                        LogUtil.e(hexStr + "=负载状态=" + loadStatus)
                        if (loadStatus == ELoadStatus.LIGHT.k || loadStatus == ELoadStatus.MEDIUM.k || loadStatus == ELoadStatus.WEIGHT.k) {
                            if (!rightImgShow) {
                                rightImgShow = true
                                val eCharge = EChargeImg.RIGHT
                                eCharge.v = true
                                setChargeImgStatus(eCharge)
                            }
                        } else {
                            if (rightImgShow) {
                                rightImgShow = false
                                val eCharge = EChargeImg.RIGHT
                                eCharge.v = false
                                setChargeImgStatus(eCharge)
                            }
                        }
                    }
                }
                42 -> {
                    val hexStr = response.substring(i, i + 2)
                    if (scUtil.isValidData(hexStr)) {
                        // Only EPvStatus.CHARGE starts the charge-side loop; any other valid value
                        // stops it.
                        if (ByteUtils.hexToInt(hexStr) == EPvStatus.CHARGE.k) {
                            if (!leftImgShow) {
                                leftImgShow = true
                                val e = EChargeImg.LEFT
                                e.v = leftImgShow
                                setChargeImgStatus(e)
                            }
                        } else {
                            if (leftImgShow) {
                                leftImgShow = false
                                val e = EChargeImg.LEFT
                                e.v = leftImgShow
                                setChargeImgStatus(e)
                            }
                        }
                    }
                    step = 2
                }
                54 -> {
                    // Lowercased before validation and conversion, unlike the other fields.
                    val hexStr = response.substring(i, i + 4)
                        .toLowerCase(Locale.ROOT)
                    if (scUtil.isValidData(hexStr))
                        tvPvOcVol.text = scUtil.hexToSignedFloat(hexStr, 2)
                    step = 4
                }
                58 -> {
                    // The product code is not checked with isValidData. Each known code sets the
                    // model text, a load power and the current bounds; SL_FLAT_VOLTAGE_3_2_V
                    // multiplies load current by battery voltage, every other known code by load
                    // voltage. step keeps its default 2.
                    val proCode = ByteUtils.hexToInt(response.substring(i, i + 2))
                    if (proCode == EProCode.SL_FLAT_VOLTAGE_3_2_V.getKey()) {
                        tvProModel.text = EProCode.SL_FLAT_VOLTAGE_3_2_V.getValue()
                        tvLoadPow.text =
                            scUtil.combineData(tvLoadCur.text.toString(), tvBatVol.text.toString(), 2)
                        mCurLevelMin = "0.3"
                        mCurLevelMax = "10.0"
                    } else if (proCode == EProCode.SL_BOOST_VOLTAGE_3_2_V.getKey()) {
                        tvProModel.text = EProCode.SL_BOOST_VOLTAGE_3_2_V.getValue()
                        tvLoadPow.text =
                            scUtil.combineData(tvLoadCur.text.toString(), tvLoadVol.text.toString(), 2)
                        mCurLevelMin = "0.1"
                        mCurLevelMax = "2.0"
                    } else if (proCode == EProCode.SL_BOOST_VOLTAGE_12_V.getKey()) {
                        tvProModel.text = EProCode.SL_BOOST_VOLTAGE_12_V.getValue()
                        tvLoadPow.text =
                            scUtil.combineData(tvLoadCur.text.toString(), tvLoadVol.text.toString(), 2)
                        mCurLevelMin = "0.1"
                        mCurLevelMax = "3.0"
                    } else if (proCode == EProCode.SL_MPPT_3_2_V.getKey()) {
                        tvProModel.text = EProCode.SL_MPPT_3_2_V.getValue()
                        tvLoadPow.text =
                            scUtil.combineData(tvLoadCur.text.toString(), tvLoadVol.text.toString(), 2)
                        mCurLevelMin = "0.1"
                        mCurLevelMax = "2.0"
                    } else if (proCode == EProCode.SL_MPPT_12_V_10_A.getKey()) {
                        tvProModel.text = EProCode.SL_MPPT_12_V_10_A.getValue()
                        tvLoadPow.text =
                            scUtil.combineData(tvLoadCur.text.toString(), tvLoadVol.text.toString(), 2)
                        mCurLevelMin = "0.1"
                        mCurLevelMax = "3.0"
                    } else if (proCode == EProCode.SL_MPPT_12_V_15_A.getKey()) {
                        tvProModel.text = EProCode.SL_MPPT_12_V_15_A.getValue()
                        tvLoadPow.text =
                            scUtil.combineData(tvLoadCur.text.toString(), tvLoadVol.text.toString(), 2)
                        mCurLevelMin = "0.1"
                        mCurLevelMax = "3.0"
                    } else if (proCode == EProCode.PV_MPPT_1103.getKey()) {
                        tvProModel.text = EProCode.PV_MPPT_1103.getValue()
                        tvLoadPow.text =
                            scUtil.combineData(tvLoadCur.text.toString(), tvLoadVol.text.toString(), 2)
                        mCurLevelMin = "0.1"
                        mCurLevelMax = "3.0"
                    } else if (proCode == EProCode.PV_MPPT_F103.getKey()) {
                        tvProModel.text = EProCode.PV_MPPT_F103.getValue()
                        tvLoadPow.text =
                            scUtil.combineData(tvLoadCur.text.toString(), tvLoadVol.text.toString(), 2)
                        mCurLevelMin = "0.1"
                        mCurLevelMax = "3.0"
                    }
                    //开路电流值根据不同的机种进行切换
                    if (tvProModel.text.toString() != EProCode.SL_FLAT_VOLTAGE_3_2_V.getValue()) {
                        tvOpenCurPro.setText(getString(R.string.f_open_cur_pro))
                    } else {
                        tvOpenCurPro.setText(getString(R.string.f_sleep_mode))
                    }
                    // Battery power here is PV power minus load power; the assignment after the
                    // loop replaces it with battery current times battery voltage.
                    tvBatPow.setText(scUtil.getDifference(tvPvPow.getText().toString(), tvLoadPow.getText().toString(), 2))
                }
                60 -> {
                    val hexStr = response.substring(i, i + 2)
                    if (scUtil.isValidData(hexStr)) {
                        // Second diagnostic byte: positions 0 to 6 each show one label, and a '1'
                        // at position 7 shows nothing.
                        val charArray = scUtil.hexToBinary(hexStr, 8)
                        for (j in charArray.indices) {
                            if (charArray[j] == '1') {
                                when (j) {
                                    0 -> {
                                        tvStaticPowOverRange.visibility = View.VISIBLE
                                    }
                                    1 -> {
                                        tvMosfetVolOverRange.visibility = View.VISIBLE
                                    }
                                    2 -> {
                                        tvVccOverRange.visibility = View.VISIBLE
                                    }
                                    3 -> {
                                        tvPvReverse.visibility = View.VISIBLE
                                    }
                                    4 -> {
                                        tvPvOverVol.visibility = View.VISIBLE
                                    }
                                    5 -> {
                                        tvChargeMosfetInvalid.visibility = View.VISIBLE
                                    }
                                    6 -> {
                                        tvDischargeMosfetInvalid.visibility = View.VISIBLE
                                    }
                                }
                            }
                        }
                        step = 2
                    }
                }
                62 -> {
                    step = 2;
                    val hexStr = response.substring(i, i + 2)
                    if (scUtil.isValidData(hexStr)) {
                        // An invalid version byte clears the version text rather than keeping the
                        // old one.
                        tvVersion.setText(scUtil.hexToSignedStr(hexStr, 1))
                    } else {
                        tvVersion.setText("")
                    }
                }
                // Three two-byte fields that are not shown; step 4 keeps i aligned so that offset
                // 76 is reached.
                64, 68, 72 -> {
                    step = 4
                }
                76 -> {
                    val hexStr = response.substring(i, i + 4)
                    if (scUtil.isValidData(hexStr)) {
                        // Battery current is read as a signed value; if it is invalid or absent,
                        // it stays at the "0" set before the loop.
                        tvBatCur.text = scUtil.hexToSignedStr(hexStr, 1)
                    }
                    step = 4
                }
            }
            i += step
        }
        //计算光伏功率，电池功率，用户侧功率
        //PV功率 = PV电压 * PV电流
        tvPvPow.text =
            scUtil.combineData(tvPvCur.text.toString(), tvPvVol.text.toString(), 2)
        //电池功率 = 电池电压 * 电池电流
        tvBatPow.text =
            scUtil.combineData(tvBatCur.text.toString(), tvBatVol.text.toString(), 2)
        //该机型下用户侧功率与电池功率一样
        if (tvProModel.text.toString() == getString(R.string.f_sslip_controller)) {
            // The model is compared with a string resource, not an EProCode value; on a match the
            // load power copies the battery power just computed. These after-loop values replace
            // the powers written at offset 58.
            tvLoadPow.text = tvBatPow.text.toString()
        } else {
            //用户侧功率 = 负载电压 * 负载电流
            tvLoadPow.text =
                scUtil.combineData(tvLoadCur.text.toString(), tvLoadVol.text.toString(), 2)
        }
    }

    /**
     * Does nothing when checkBleStatus fails, so progress and totals are reset only when BLE is
     * usable.
     */
    override fun onClick(v: View?) {
        if (!BleUtil.instance().checkBleStatus(context)) return
        resetReceive()
    }

    /**
     * --------------------------------------
     * HANDLER类.
     * --------------------------------------
     */
    private var mDayStatus = -1
    /**
     * Milliseconds between animation frames for all three Handlers.
     */
    private val mChargeInverval = 1000

    /**
     * 根据白天和晚上切换中间充电图标右边的变换的图片
     */
    @SuppressLint("ResourceType")
    private val mChargeHandler = object : Handler(Looper.getMainLooper()) {
        // msg.what carries the day status and arg1 the frame. The handler records the status in
        // mDayStatus, draws the frame, and queues the next frame one second later, wrapping after
        // 3 (1, 2, 3, 0, 1, …). Clearing the queue before posting leaves exactly one pending
        // frame.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val dayStatus = msg.what
            var index = msg.arg1
            mDayStatus = dayStatus
            chargeImg(mDayStatus, index)
            index += 1
            if (index > 3) index = 0
            val message = this.obtainMessage()
            message.what = msg.what
            message.arg1 = index
            removeCallbacksAndMessages(null)
            sendMessageDelayed(message, mChargeInverval.toLong())
        }
    }

    /**
     * -----------------------------------
     * 充电图标的实时变化
     * -----------------------------------
     *
     */
    @SuppressLint("ResourceType")
    private val mLeftChargeHandler = object : Handler(Looper.getMainLooper()) {
        // Same frame cycle as mChargeHandler but only for ivCharge; msg.what is ignored, and
        // reposted messages carry what = 0.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            var index = msg.arg1
            @SuppressLint("ResourceType") val resId: Int =
                resources.getIdentifier("img_right$index", "drawable", context.getPackageName())
            ivCharge.setImageResource(resId)
            index += 1
            if (index > 3) index = 0
            val message = this.obtainMessage()
            message.arg1 = index
            removeCallbacksAndMessages(null)
            sendMessageDelayed(message, mChargeInverval.toLong())
        }
    }

    /**
     * -----------------------------------
     * 放电图标的实时变化
     * -----------------------------------
     *
     */
    @SuppressLint("ResourceType")
    private val mRightChargeHandler = object : Handler(Looper.getMainLooper()) {
        // Mirror of mLeftChargeHandler that cycles ivDischarge.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            var index = msg.arg1
            @SuppressLint("ResourceType") val resId: Int =
                resources.getIdentifier("img_right$index", "drawable", context.getPackageName())
            ivDischarge.setImageResource(resId)
            index += 1
            if (index > 3) index = 0
            val message = this.obtainMessage()
            message.arg1 = index
            removeCallbacksAndMessages(null)
            sendMessageDelayed(message, mChargeInverval.toLong())
        }
    }

    /**
     * Only onLive and onPageIndexChanged act; the other replies are ignored on this screen.
     */
    private var rxCallback: RxCallback = object : RxCallback() {
        override fun onLive(connect: BleDevice?, response: String) {
            LogUtil.e("设置实时444")
            // Posted to the UI thread because setLive writes to views.
            ThreadUtils.ui { setLive(response) }
        }

        override fun onParams1(connect: BleDevice?, response: String) {
        }

        override fun onParams2(connect: BleDevice?, response: String) {}

        override fun onFactoryTest(connect: BleDevice?, response: String) {}

        override fun onHistory(connect: BleDevice?, response: String) {}

        override fun onPassword(connect: BleDevice?, response: String) {}

        override fun onSelfInspect(connect: BleDevice?, response: String) {}

        override fun onPageIndexChanged(index: Int) {
            ThreadUtils.ui {
                // Returns early when the inflated layout has no pbProgress view.
                if (view!!.findViewById<ProgressBar>(R.id.pbProgress) == null) return@ui
                pbProgress.progress = index
                // Percentage of pages received, truncated to an integer; for example, page 3 of 8
                // gives 37.5, shown as "37%".
                tvTotalLoad.text =
                    ((index / Constant.RX_PAGE_CNT.toFloat()) * 100).toInt().toString() + "%"
            }
        }
    }
}
