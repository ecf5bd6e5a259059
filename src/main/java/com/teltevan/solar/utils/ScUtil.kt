/*
 * Keeps one shared state for talking to solar controllers over BLE. It holds the pick lists the UI
 * shows, a parameter template and the helpers that turn hex fields into display text and back.
 * Outgoing commands become TxObj messages on coHandler, which clears mRxBuffer and writes the
 * bytes; for a single device it reposts the same write every 5 s until txCancel runs. subscription
 * appends each received chunk to mRxBuffer and uses bleUtil.lastConnect.eRxType to wait, resend or
 * dispatch. It moves from a live reading to paged EEPROM requests, handled by handleRxParams, then
 * back to live polling once mPageIndex reaches RX_PAGE_CNT. Group mode visits the devices in
 * lastConnect.groupValueList one after another, and groupMap is saved as a whole through
 * SpDataUtil after each edit.
 */
package com.teltevan.solar.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import android.view.View
import cn.com.heaton.blelibrary.ble.model.BleDevice
import cn.com.heaton.blelibrary.ble.utils.ByteUtils
import cn.com.heaton.blelibrary.ble.utils.ThreadUtils
import com.teltevan.solar.AppContext
import com.teltevan.solar.R
import com.teltevan.solar.bean.BatteryBean
import com.teltevan.solar.bean.BleRssiDevice
import com.teltevan.solar.bean.GroupInfo
import com.teltevan.solar.bean.GroupKey
import com.teltevan.solar.bean.GroupValue
import com.teltevan.solar.bean.TxObj
import com.teltevan.solar.callback.Callbacks
import com.teltevan.solar.callback.IRxResult
import com.teltevan.solar.enums.EBatteryType
import com.teltevan.solar.enums.EConnectType
import com.teltevan.solar.enums.EDigitPlace
import com.teltevan.solar.enums.EGroupResult
import com.teltevan.solar.enums.ELeadBattery
import com.teltevan.solar.enums.ELiBattery
import com.teltevan.solar.enums.ERxType
import com.teltevan.solar.event.DeviceNameEvent
import com.teltevan.solar.event.GroupFinishEvent
import com.teltevan.solar.event.GroupResultEvent
import com.teltevan.solar.event.MakerEvent
import com.lx.permission.LogUtil
import java.math.BigDecimal
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import org.greenrobot.eventbus.EventBus

/**
 * Only built through instance(), so every screen shares the same buffers, page counter and lists.
 */
class ScUtil private constructor() {
    /**
     * Used to read string resources in init and the duration helpers, and as the storage context
     * for deleteGroupKey and deleteGroupValueList.
     */
    private var context: Context = AppContext.getInstance()
    /**
     * Delay that handleLive passes to txAutoSend, so each live request goes out about 3 s after
     * the previous reply was handled.
     */
    private val liveDelayMs: Long = 3000

    /**
     * [params]参数
     */
    var mCurLevel: String? = null
    var mLightDelay:String? = null
    var mLightPoint: String? = null
    var mSaveMode: String? = null
    var mSaveRatio: String? = null
    var mTimeDur1: String? = null
    var mBright1: String? = null
    var mPowRatio1: String? = null
    var mTimeDur2: String? = null
    var mBright2: String? = null
    var mPowRatio2: String? = null
    var mTimeDur3: String? = null
    var mBright3: String? = null
    var mPowRatio3: String? = null
    var mTimeDur4: String? = null
    var mBright4: String? = null
    var mPowRatio4: String? = null
    var mTimeDur5: String? = null
    var mBright5: String? = null
    var mPowRatio5: String? = null
    var mLoadModeTimeDur1:String? = null
    var mLoadModeTimeDur2:String? = null
    var mNobodyBright1: String? = null
    var mNobodyBright2: String? = null
    var mNobodyBright3: String? = null
    var mNobodyBright4: String? = null
    var mNobodyBright5: String? = null
    var mBatCapacity: String? = null
    var mLvd: String? = null
    var mLvr: String? = null
    var mOverProjectVol:String? = null
    var mOverRecoveryVol:String? = null
    var mFloatVol: String? = null
    var mLinearStartVol: String? = null
    var mLinearEndVol: String? = null
    var mInductionTime: String? = null

    /**
     * Keyed by the group id written as a decimal string (see addGroupKey), in insertion order;
     * each edit writes the whole map under "key_group".
     */
    val groupMap = linkedMapOf<String, GroupInfo>()
    val bleUtil: BleUtil = BleUtil.instance()
    /**
     * Read by isSendLightTest to decide whether a group reply is filtered or handled.
     */
    var isLightTest:Boolean = false

    // eeprom
    val mEepomArray = SparseArray<String>(129)
    /**
     * Holds the hex text received since the last write; coHandler empties it before every write,
     * so its length can be compared with the fixed reply lengths in subscription. mEepomArray
     * beside it keeps one entry per page index, and the trimmed live frame under the key
     * RX_PAGE_CNT.
     */
    val mRxBuffer = StringBuffer()
    /**
     * Index of the next EEPROM page to request. handleRxParams advances it by the number of pages
     * in each reply, and prepareCoTx and stopCoTx set it back to 0. Once it reaches RX_PAGE_CNT,
     * paging stops and live polling takes over.
     */
    var mPageIndex: Int = 0


    companion object {
        @Volatile
        private var instance: ScUtil? = null

        fun instance(): ScUtil {
            if (instance == null) {
                synchronized(ScUtil::class.java) {
                    if (instance == null) {
                        instance = ScUtil()
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * 分页设置参数
     */
    fun setParams(data: String): SparseArray<String> {
        // Walks the hex string by character offset and copies each field into mParamsArray under
        // that same offset. Most fields are 2 chars, the ones at 22, 26, 30, 34, 42, 46, 52, 56
        // and 60 are 4, and offset 64 is skipped so the template keeps its value. Offsets 80–104
        // are always set to "00", 106–115 get the current time and 116 is zeroed. An offset that
        // matches no case just advances by 2. data must reach the end of each field it starts,
        // otherwise substring throws.
        var i = 0
        while (i < data.length) {
            // The default 2-char step; a case that reads a wider field raises it so that i lands
            // on the next field's offset.
            var step = 2
            when (i) {
                0 -> {
                    mParamsArray.put(0, data.substring(i, i + step))
                }
                2->{
                    mParamsArray.put(2, data.substring(i,i + step))
                }
                4->{
                    mParamsArray.put(4, data.substring(i,i + step))
                }
                6->{
                    mParamsArray.put(6, data.substring(i,i + step))
                }
                8 -> {
                    mParamsArray.put(8, data.substring(i, i + step))
                }
                10 -> {
                    mParamsArray.put(10, data.substring(i, i + step))
                }
                12 -> {
                    mParamsArray.put(12, data.substring(i, i + step))
                }
                14 -> {
                    mParamsArray.put(14, data.substring(i, i + step))
                }
                16 -> {
                    mParamsArray.put(16, data.substring(i, i + step))
                }
                18 -> {
                    mParamsArray.put(18, data.substring(i, i + step))
                }
                20->{
                    mParamsArray.put(20, data.substring(i,i + step))
                }
                22 -> {
                    // A 4-char field, e.g. "0118" at offset 26, takes i from 26 to 30.
                    mParamsArray.put(22, data.substring(i, i + 4))
                    step = 4
                }
                26 -> {
                    mParamsArray.put(26, data.substring(i, i + 4))
                    step = 4
                }
                30 -> {
                    mParamsArray.put(30, data.substring(i, i + 4))
                    step = 4
                }
                34 -> {
                    mParamsArray.put(34, data.substring(i, i + 4))
                    step = 4
                }
                38 -> {
                    mParamsArray.put(38, data.substring(i, i + step))
                }
                40 -> {
                    mParamsArray.put(40, data.substring(i, i + step))
                }
                42 -> {
                    mParamsArray.put(42, data.substring(i, i + 4))
                    step = 4
                }
                46 -> {
                    mParamsArray.put(46, data.substring(i, i + 4))
                    step = 4
                }
                50 -> {
                    mParamsArray.put(50, data.substring(i, i + 2))
                }
                52 -> {
                    mParamsArray.put(52, data.substring(i, i + 4))
                    step = 4
                }
                56 -> {
                    mParamsArray.put(56, data.substring(i, i + 4))
                    step = 4
                }
                60 ->{
                    mParamsArray.put(60, data.substring(i,i + 4))
                    step = 4
                }
                // The 4 chars at 64 are passed over without being stored, so mParamsArray keeps
                // whatever was put there before (the init value is "0000").
                64->{
                    step = 4
                }
                68->{
                    mParamsArray.put(68, data.substring(i,i + step))
                }
                70->{
                    mParamsArray.put(70, data.substring(i,i + step))
                }
                72->{
                    mParamsArray.put(72, data.substring(i,i + step))
                }
                74->{
                    mParamsArray.put(74, data.substring(i,i + step))
                }
                76->{
                    mParamsArray.put(76, data.substring(i,i + step))
                }
                78->{
                    mParamsArray.put(78, data.substring(i,i + step))
                }
                80->{
                    // Offsets 80 through 104 are cleared whatever the input holds.
                    mParamsArray.put(80, "00")
                }
                82->{
                    mParamsArray.put(82, "00")
                }
                84->{
                    mParamsArray.put(84, "00")
                }
                86->{
                    mParamsArray.put(86, "00")
                }
                88->{
                    mParamsArray.put(88, "00")
                }
                90->{
                    mParamsArray.put(90, "00")
                }
                92->{
                    mParamsArray.put(92, "00")
                }
                94->{
                    mParamsArray.put(94, "00")
                }
                96->{
                    mParamsArray.put(96, "00")
                }
                98->{
                    mParamsArray.put(98, "00")
                }
                100->{
                    mParamsArray.put(100, "00")
                }
                102->{
                    mParamsArray.put(102, "00")
                }
                104->{
                    mParamsArray.put(104, "00")
                }
                106->{
                    //获取当前日历
                    val c = Calendar.getInstance()
                    // Five 2-char fields: two-digit year, month (Calendar is 0-based, hence +1),
                    // day, hour and minute, stored at 106, 108, 110, 112 and 114. For example,
                    // minute 45 becomes intToHex(45) = "2D".
                    mParamsArray.put(106, strToHex(c[Calendar.YEAR].toString().substring(2,4), 2))
                    mParamsArray.put(108, intToHex(c[Calendar.MONTH].plus(1)))
                    mParamsArray.put(110, intToHex(c[Calendar.DAY_OF_MONTH]))
                    mParamsArray.put(112, intToHex(c[Calendar.HOUR_OF_DAY]))
                    mParamsArray.put(114, intToHex(c[Calendar.MINUTE]))
                    // Steps over the five 2-char date fields in one move, from 106 to 116.
                    step = 10
                }
                116->{
                    // The final 12-char block is always zero, so a data string of 128 chars ends
                    // the loop exactly here.
                    mParamsArray.put(116, "000000000000")
                    step = 12
                }
            }
            // When data's length isn't a multiple of the steps, the loop stops as soon as i passes
            // the end.
            i += step
        }
        return mParamsArray
    }


    /**
     * An empty string is rejected here because the pattern would accept it. An optional sign is
     * followed by any number of digits, so "12" and "-3" match, "1.5" does not, and a lone "+"
     * does match.
     */
    fun isInteger(data: String):Boolean{
        if (data.isEmpty()){
            return false
        }
        val pattern = Pattern.compile("^[-\\+]?[\\d]*$")
        return pattern.matcher(data).matches()
    }

    /**
        例：
        3.4 1   -> 22
        6.1 1   -> 3D
        68  0   -> 44
     */
    fun dightToHex(data:String?, decDigit: Int, hexDigit: Int): String {
        // Returns "" for null or blank input. A whole number with decDigit 0 becomes 2-digit hex,
        // e.g. "68" gives "44". decDigit 1 or 2 multiplies by 10 or 100, drops the fraction and
        // pads the hex to at least hexDigit chars: "3.4",1 gives 34, which is "22", and "3.45",1
        // gives 34.5, which truncates to "22". Any other case returns the trimmed text unchanged.
        // Text that isn't a number makes BigDecimal throw.
        if (data==null) return ""
        //去除两边空格
        val s:String? = data.trim { it <= ' ' }
        //去除内容为空的字符串
        if (s?.length == 0) return ""
        var nHex: String? = s
        s?.let {
            //正常电压
            if (isInteger(it) && decDigit == 0){
                nHex = strToHex(it, 2)
            }else{
                if (decDigit > 0){
                    val d = BigDecimal(it)
                    nHex = when(decDigit){
                        1-> {
                            val r = d.multiply(BigDecimal(10))
                            // hexDigit sets only the minimum width, so "30.0",1 with hexDigit 2
                            // gives "12C", three characters.
                            String.format(Locale.ROOT, "%0" + hexDigit + "X", r.toInt())
                        }
                        2-> {
                            val r = d.multiply(BigDecimal(100))
                            String.format(Locale.ROOT, "%0" + hexDigit + "X", r.toInt())
                        }
                        else->it
                    }
                }
            }
        }
        return nHex!!
    }



    /**
     * 锂电池
     */
    val mLiBatteryList = arrayListOf<BatteryBean>()
    /**
     * Names in the order init added them, which is the order of the picker built from this list.
     */
    fun getLiBatList():ArrayList<String>{
        val data = arrayListOf<String>()
        mLiBatteryList.forEach {
            data.add(it.name)
        }
        return data
    }
    /**
     * 铅酸电池
     */
    val mLeadBatteryList = arrayListOf<BatteryBean>()
    /**
     * Same as getLiBatList but for the lead-acid entries.
     */
    fun getLeadBatList():ArrayList<String>{
        val data = arrayListOf<String>()
        mLeadBatteryList.forEach {
            data.add(it.name)
        }
        return data
    }
    /**
    电池类型
     */
    val mBatTypeArray = SparseArray<ArrayList<BatteryBean>>()

    /**
     * Hour labels 0–12; mMins12 holds one list of minute labels for each hour at the same index.
     */
    val mHours12 = arrayListOf<String>() //12
    /**
     * Each inner list has "0".."50" in steps of 10, except the one for hour 12, which has only
     * "0".
     */
    val mMins12 = arrayListOf<ArrayList<String>>()
    val mHours6 = arrayListOf<String>() //6
    val mMins6 = arrayListOf<ArrayList<String>>()

    /**
     * 0-100
     */
    val mPercents = arrayListOf<String>()
    /**
     * 节能模式
     */
    private val mSaveEnergyArr = SparseArray<String>()
    /**
     * Filled from R.array.a_save_mode in init; the first four entries are also mapped to protocol
     * codes in mSaveEnergyArr.
     */
    val mSaveModes = arrayListOf<String>()

    /**
     * 1-10
     */
    val mSaveRatios = arrayListOf<String>()

    /**
    发送和接收的参数
     */
    var mParamsArray = SparseArray<String>()

    /**
     * 发送命令，单机连接时未收到回复则5秒后重发
     */
    private val coHandler = object : Handler(Looper.getMainLooper()) {
        // Runs on the main looper. A TxObj carrying a positive delayMs is waited out with a sleep
        // on this thread before the write.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            LogUtil.e("我是coUtil的handler")
            val tObj = msg.obj as TxObj
            //延迟发送
            if (tObj.delayMs > 0) {
                TimeUnit.MILLISECONDS.sleep(tObj.delayMs)
            }
            //清空缓冲区
            mRxBuffer.setLength(0)

            when (tObj.eConnectType) {
                EConnectType.SINGLE -> {
                    // A single-device write schedules a copy of itself 5 s later. Repeats continue
                    // until subscription or another send calls txCancel; a new Message is needed
                    // because the one being handled is recycled after dispatch.
                    bleUtil.sendSingleData(ByteUtils.hexStr2Bytes(tObj.data))
                    val m = Message.obtain()
                    m.obj = msg.obj
                    sendMessageDelayed(m, 5 * 1000.toLong())
                }
                EConnectType.GROUP -> {
                    // Group writes go out once and are not repeated.
                    bleUtil.sendSingleData(ByteUtils.hexStr2Bytes(tObj.data))
                }
                else -> {
                }
            }

        }
    }

    val handler: Handler = Handler(Looper.getMainLooper())


    /**
     * Everything here runs once, when instance() first builds the object, before any caller sees
     * the lists.
     */
    init {
        LogUtil.e("我是coutil我已经初始化")
        //电池
        mLiBatteryList.add(
            BatteryBean(
                ELiBattery.ONE_S_LIFEPO4.k,
                ELiBattery.ONE_S_LIFEPO4.v
            )
        )
        mLiBatteryList.add(
            BatteryBean(
                ELiBattery.ONE_S_TERNARY.k,
                ELiBattery.ONE_S_TERNARY.v
            )
        )
        mLiBatteryList.add(
            BatteryBean(
                ELiBattery.CUSTOM.k,
                ELiBattery.CUSTOM.v
            )
        )
        mLiBatteryList.add(
            BatteryBean(
                ELiBattery.THREE_S_TERNARY.k,
                ELiBattery.THREE_S_TERNARY.v
            )
        )
        mLiBatteryList.add(
            BatteryBean(
                ELiBattery.FOUR_S_LIFEPO4.k,
                ELiBattery.FOUR_S_LIFEPO4.v
            )
        )
        mLiBatteryList.add(
            BatteryBean(
                ELiBattery.SIX_S_TERNARY.k,
                ELiBattery.SIX_S_TERNARY.v
            )
        )
        mLiBatteryList.add(
            BatteryBean(
                ELiBattery.SEVEN_S_TERNARY.k,
                ELiBattery.SEVEN_S_TERNARY.v
            )
        )
        mLiBatteryList.add(
            BatteryBean(
                ELiBattery.EIGHT_S_LIFEPO4.k,
                ELiBattery.EIGHT_S_LIFEPO4.v
            )
        )
        mLeadBatteryList.add(
            BatteryBean(
                ELeadBattery.LIQUID_LEAD_ACID.key,
                ELeadBattery.LIQUID_LEAD_ACID.value
            )
        )
        mLeadBatteryList.add(
            BatteryBean(
                ELeadBattery.GEL.key,
                ELeadBattery.GEL.value
            )
        )
        mLeadBatteryList.add(
            BatteryBean(
                ELeadBattery.AGM.key,
                ELeadBattery.AGM.value
            )
        )
        mLeadBatteryList.add(
            BatteryBean(
                ELeadBattery.OPEN_LIQUID_LEAD_ACID.key,
                ELeadBattery.OPEN_LIQUID_LEAD_ACID.value
            )
        )
        mLeadBatteryList.add(
            BatteryBean(
                ELeadBattery.EXPERT_MODE_LEAD_ACID.key,
                ELeadBattery.EXPERT_MODE_LEAD_ACID.value
            )
        )

        // hexToBatTypeName and batIdToBatTypeId use the position i in this array as the type id.
        // SparseArray orders entries by key, so those positions equal these keys only when the
        // keys are consecutive from 0.
        mBatTypeArray.put(EBatteryType.LITHIUM_BAT.k, mLiBatteryList)
        mBatTypeArray.put(EBatteryType.LEAD_BAT.k, mLeadBatteryList)

        //0-12小时，以10分钟为单位
        for (i in 0..12) {
            mHours12.add(i.toString() + context.getString(R.string.f_hour))
            val mins = arrayListOf<String>()
            mMins12.add(mins)
            for (j in 0 until 60 step 10) {
                mins.add(j.toString() + context.getString(R.string.f_min))
                if (i == 12) break
            }
        }

        //0-6小时，以10分钟为单位
        for (i in 0..6) {
            mHours6.add(i.toString() + context.getString(R.string.f_hour))
            val mins = arrayListOf<String>()
            mMins6.add(mins)
            for (j in 0 until 60 step 10) {
                mins.add(j.toString() + context.getString(R.string.f_min))
                if (i == 6) break
            }
        }

        //0-100
        for (i in 0..100) {
            mPercents.add(i.toString())
        }

        // Only indexes 0–3 of the resource array get a code; extra entries are shown but
        // saveModeToHex returns "" for them.
        mSaveModes.addAll(context.resources.getStringArray(R.array.a_save_mode))
        for (i in mSaveModes.indices) {
            when (i) {
                0 -> mSaveEnergyArr.put(Constant.SE_VOL_DERATING, mSaveModes[i])
                1 -> mSaveEnergyArr.put(Constant.SE_BALANCE, mSaveModes[i])
                2 -> mSaveEnergyArr.put(Constant.SE_DURATION_PRI, mSaveModes[i])
                3 -> mSaveEnergyArr.put(Constant.SE_NO_DROP_POW, mSaveModes[i])
            }
        }

        //1-10
        for (i in 1..10) {
            mSaveRatios.add(i.toString())
        }

        //初始化参数
        mParamsArray.put(0, "1a")
        mParamsArray.put(8, "00")
        mParamsArray.put(10, "00")
        mParamsArray.put(12, "64")
        mParamsArray.put(14, "00")
        mParamsArray.put(16, "00")
        mParamsArray.put(18, "00")
        mParamsArray.put(20, "00")
        mParamsArray.put(22, "0003")
        mParamsArray.put(26, "0118")
        mParamsArray.put(30, "0140")
        mParamsArray.put(34, "00C8")
        mParamsArray.put(38, "00")
        mParamsArray.put(40, "41")
        mParamsArray.put(42, "014A")
        mParamsArray.put(46, "0136")
        mParamsArray.put(50, "04")
        mParamsArray.put(52, "0168")
        mParamsArray.put(56, "0154")
        mParamsArray.put(60, "0000")
        mParamsArray.put(64, "0000")
        mParamsArray.put(68, "00")
        mParamsArray.put(70, "64")
        mParamsArray.put(72, "64")
        mParamsArray.put(74, "64")
        mParamsArray.put(76, "64")
        mParamsArray.put(78, "64")
        mParamsArray.put(80, "00")
        mParamsArray.put(82, "00")
        mParamsArray.put(84, "00")
        mParamsArray.put(86, "00")
        mParamsArray.put(88, "00")
        mParamsArray.put(90, "00")
        mParamsArray.put(92, "00")
        mParamsArray.put(94, "00")
        mParamsArray.put(96, "00")
        mParamsArray.put(98, "00")
        mParamsArray.put(100, "00")
        mParamsArray.put(102, "00")
        mParamsArray.put(104, "00")
        // One 10-char slot for the five date bytes that setParams fills at 106–114.
        mParamsArray.put(106, "0000000000")
        mParamsArray.put(116, "000000000000")
    }

    /**
     * 00-00
     * 转换成字符串数值
     */
    fun hexToTimeDur(hex: String): String {
        //以10分钟为单位
        var nMins = ByteUtils.hexToInt(hex) * 10
        // Counts are in 10-minute units: "0F" is 15, i.e. 150 min, shown as 2 hours 30 minutes
        // with the localized unit strings.
        val hours = (nMins/60).toString() + context.getString(R.string.f_hour)
        val mins = (nMins % 60).toString() + context.getString(R.string.f_min)
        return  hours + mins
    }

    /**
     * 转换成字符串，显示到textView
     */
    fun hexToDurHour(hex: String?): String {
        // Whole hours only: "0F" gives 150 min, so "2".
        val nMins = ByteUtils.hexToInt(hex) * 10
        return (nMins / 60).toString()
    }

    /**
     * Remaining minutes: "0F" gives 150 % 60 = "30".
     */
    fun hexToDurMin(hex: String?): String {
        val nMins = ByteUtils.hexToInt(hex) * 10
        return (nMins % 60).toString()
    }

    /**
     * Inverse of hexToDurHour and hexToDurMin: "2","30" gives 2*6+3 = 15, "0F". Minutes that
     * aren't a multiple of 10 are truncated, e.g. 35 counts as 3 units.
     */
    fun timeDurToHex(hour: String, min: String): String {
        //以10分钟为单位
        return intToHex(hour.toInt() * 6 + min.toInt() / 10)
    }

    /**
     * 90%->5A
     */
    fun percentToHex(value: String): String {
        // "90%" becomes 90 and then "5A". An empty value gives "0" from strToHex, a single
        // character.
        var p = value
        if (p.endsWith("%")) {
            p = p.substring(0,p.length - 1)
        }
        return strToHex(p, 2)
    }

    /**
     * 根据电池id获取电池名字
     */
    fun hexToBatName(hex: String): String {
        // Checks the lithium and lead lists in key order and returns the first name whose id
        // matches the byte; "" when none matches.
        val n = ByteUtils.hexToInt(hex)
        for (i in 0 until mBatTypeArray.size()) {
            val list = mBatTypeArray.valueAt(i)
            list.forEach {
                if (it.id == n)
                    return it.name
            }
        }
        return ""
    }

    /**
     * Finds which list holds the id and returns that type's display name. A list whose position
     * matches neither EBatteryType key yields "".
     */
    fun hexToBatTypeName(hexBat:String):String{
        val nBat = ByteUtils.hexToInt(hexBat)
        for (i in 0 until  mBatTypeArray.size()){
            var name = ""
            val list = mBatTypeArray.valueAt(i)
            list.forEach {
                if (it.id == nBat){
                    when(i){
                        EBatteryType.LITHIUM_BAT.k->{
                            name = EBatteryType.LITHIUM_BAT.v
                        }
                        EBatteryType.LEAD_BAT.k->{
                            name = EBatteryType.LEAD_BAT.v
                        }
                    }
                    return name
                }
            }
        }
        return ""
    }

    /**
     * 根据节能模式名字获取hex
     */
    fun saveModeToHex(value: String): String {
        // Reverse lookup from the shown name to the code from init, written as 2 hex digits; ""
        // when the name isn't one of the mapped four.
        for (i in 0 until mSaveEnergyArr.size()) {
            if (mSaveEnergyArr.valueAt(i) == value) {
                return intToHex(mSaveEnergyArr.keyAt(i))
            }
        }
        return ""
    }

    /**
     * 根据hex获取节能模式名字
     */
    fun hexToSaveMode(hex: String?): String? {
        // Returns null, not "", when the code has no mapped name, so callers must handle a missing
        // mode.
        for (i in 0 until mSaveEnergyArr.size()) {
            if (mSaveEnergyArr.keyAt(i) == ByteUtils.hexToInt(hex)) {
                return mSaveEnergyArr.valueAt(i)
            }
        }
        return null
    }

    /**
     * 根据电池名字获取电池id
     */
    fun batToHex(bat: String): String {
        // The first battery whose name matches exactly gives its id as 2 hex digits; "" if none.
        for (i in 0 until mBatTypeArray.size()) {
            val list = mBatTypeArray.valueAt(i)
            list.forEach {
                if (it.name == bat)
                    return intToHex(it.id)
            }
        }
        return ""
    }


    /**
     * 根据电池id获取电池类型id
     */
    fun batIdToBatTypeId(hex: String): Int {
        // Returns the position of the list that holds the id, or -1; choiceBatType compares that
        // position with EBatteryType keys.
        val n = ByteUtils.hexToInt(hex)
        for (i in 0 until mBatTypeArray.size()) {
            val list = mBatTypeArray.valueAt(i)
            list.forEach {
                if (it.id == n)
                    return i
            }
        }
        return -1
    }


    /**
     * Values made only of "ff" or "ffff" (any case) count as unset, as does null; longer all-f
     * values are not caught here.
     */
    fun isValidData(data: String?): Boolean {
        return data != null && !data.equals("ff", true) && !data.equals("ffff", true)
    }


    /**
     * @Param 00 -> 0.0 or 00 -> 0.00
     */
    fun hexToDigit(value: String, place: EDigitPlace): String {
        // The byte is scaled by 0.1 or 0.01: "22" is 34, giving "3.4" for ONE or "0.34" for TWO.
        // Formatting uses the default locale's decimal mark.
        if (value.isEmpty()) return ""
        return when(place){
            EDigitPlace.ONE->"%.1f".format((ByteUtils.hexToInt(value) * 0.1).toFloat())
            EDigitPlace.TWO->"%.2f".format((ByteUtils.hexToInt(value) * 0.01).toFloat())
        }
    }


    /**
     * 有符号hex转换成小数，例如：
     * 00CF->2.07
     */
    fun hexToSignedFloat(data: String, digit: Int): String {
        // The 16-bit value is read as signed and scaled by 0.01 in every case; digit sets only the
        // decimals. "00CF" gives 2.07 and "FFD4" gives -0.44.
        return "%.${digit}f".format(data.toInt(16).toShort() * 0.01)
    }



    //两个数值相乘后按小数位数格式化
    fun combineData(s1: String, s2: String, digitPlace: Int): String {
        // "0" when either input is empty. Otherwise the product is formatted with digitPlace
        // decimals, e.g. "3.5","2",1 gives "7.0".
        if (s1.isEmpty() || s2.isEmpty()) return "0"
        return ("%.${digitPlace}f".format(s1.toFloat() * s2.toFloat().toDouble()))
    }

    //hex -> binary
    fun hexToBinary(value: String, len: Int):CharArray{
        // Returns the bits of value with bit 0 at index 0: "05",8 first builds "00000101" from the
        // right and then reverses it to "10100000". The value must fit in len bits; a higher bit
        // would make pos negative and the write would throw.
        var i = ByteUtils.hexToInt(value)
        var pos = len
        val b = charArrayOf('0', '1')
        val buf = CharArray(pos)
        while (i != 0){
            buf[--pos] = b[i and 1]
            i = i ushr 1
        }

        for (j in 0 until len){
            if (buf[j] != '1'){
                buf[j] = '0'
            }
        }
        // Swaps ends so the array reads from the least significant bit up.
        val n = len / 2
        for (j in 0 until n){
            val temp:Char = buf[j]
            buf[j] = buf[len - 1 - j]
            buf[len - 1 - j] = temp
        }
        return buf
    }



    /**
    十进制字符串转换成hex
     */
    fun strToHex(value: String, digit: Int): String {
        // value must be decimal digits, since Integer.valueOf parses base 10. "90",2 gives "5A"
        // and "300",2 gives "12C", because digit is only a minimum width. Empty input returns "0".
        if (TextUtils.isEmpty(value)) {
            return "0"
        }
        return String.format(Locale.ROOT, "%0${digit}X", Integer.valueOf(value.trim { it <= ' ' }.lowercase(Locale.ROOT)))
    }

    /**
     * At least two uppercase hex digits: 5 becomes "05" and 256 becomes "100".
     */
    fun intToHex(value: Int): String {
        return String.format(Locale.ROOT, "%02X", value)
    }

    /**
     * Empty or null gives ""; otherwise the decimal text of the hex value, e.g. "0F" gives "15".
     */
    fun hexToStr(hex: String?): String {
        if (hex.isNullOrEmpty()) {
            return ""
        }
        return ByteUtils.hexToInt(hex).toString()
    }

    fun hexToFloat(hex: String, digit:Int): Float {
        // Parses hex by hand from a digit map, so any character outside 0-9/A-F makes the !!
        // lookup below throw. "0CF",2 gives 207*0.01 = 2.07, and a digit other than 1 or 2 gives
        // 0.0.
        val value = hex.trim { it <= ' ' }
        val letters = arrayOf("A", "B", "C", "D", "E", "F")
        val hexMaps: MutableMap<String, Int> = HashMap()
        for (i in 0..9) {
            hexMaps["" + i] = i
        }
        for (i in 10..15) {
            hexMaps[letters[i - 10]] = i
        }
        val hexUpper = value.uppercase(Locale.ROOT)
        val len = hexUpper.length
        val values = arrayOfNulls<String>(len)
        var j = 0
        while (j < values.size) {
            values[j] = hexUpper.substring(j, j + 1)
            j++
        }
        var result = 0
        for (k in values.indices) {
            val digitValue = hexMaps[values[k]]!!
            result += (digitValue * Math.pow(16.0, (len - k - 1).toDouble())).toInt()
        }
        return when(digit){
            1-> (result * 0.1).toFloat()
            2-> (result * 0.01).toFloat()
            else-> 0.0f
        }
    }

    /**
     * Shows v1 for a lithium battery and v2 for lead-acid; for a blank id or one that is in
     * neither list the views are left as they are.
     */
    fun choiceBatType(batId:String?, v1: View, v2: View){
        if (batId == null || batId.trim { it <= ' ' }.isEmpty())
            return
        val batTypeId = batIdToBatTypeId(batId)
        if (batTypeId == EBatteryType.LITHIUM_BAT.k){
            v1.visibility = View.VISIBLE
            v2.visibility = View.GONE
        }else if (batTypeId == EBatteryType.LEAD_BAT.k){
            v1.visibility = View.GONE
            v2.visibility = View.VISIBLE
        }

    }


    /**
     * @param hexData :FFD4 -> -4.4
     */
    fun hexToSignedStr(hexData: String, decDigit: Int): String {
        // The signed value is always scaled by 0.1, and decDigit picks only the decimals. "FFD4",1
        // gives -44, shown as "-4.4", while a decDigit outside 0–2 returns the raw "-44".
        val s = hexData.trim()
        if (s.isNotEmpty()){
            var temp = hexToSignedInt(s)
            if (decDigit == 0){
                temp = String.format("%.0f", temp.toFloat() * 0.1)
            }else if (decDigit == 1){
                temp = String.format("%.1f", temp.toFloat() * 0.1)
            }else if (decDigit == 2){
                temp = String.format("%.2f", temp.toFloat() * 0.1)
            }
            return temp
        }
        return ""
    }

    fun hexToSignedInt(data: String): String {
        // toShort keeps the low 16 bits as a signed number: "FFD4" is 65492, which becomes -44.
        return data.toInt(16).toShort().toString()
    }

    fun getDifference(s1: String?, s2: String?, digit: Int): String {
        // "0" if either side is missing. Otherwise s1 - s2 is formatted with digit decimals:
        // "5.5","2.25",1 gives 3.25, shown as "3.3".
        if (s1 == null || s2 == null || s1.isEmpty() || s2.isEmpty()) return "0"
        return "%.${digit}f".format(s1.toFloat() - s2.toFloat())
    }

    fun getDifference(s1: String?, s2: String?): Double {
        // Same difference rounded to two decimals by way of a string: "5","2.125" gives 2.875,
        // then "2.88", then 2.88; a missing input returns 0.0.
        if (s1 == null || s2 == null || s1.isEmpty() || s2.isEmpty()){
            Log.e("morgan", "getDifference: ${s1}=${s2}=" )
            return 0.toDouble()
        }
        val digit = 2
        return "%.${digit}f".format(s1.toFloat() - s2.toFloat()).toFloat().toDouble()
    }


    fun hexToHour(hex: String?): String {
        // 10-minute units to hours with one decimal: "0F" is 150 min, so "2.5".
        if (hex == null || hex.isEmpty()) return ""
        return String.format("%." + 1 + "f", ByteUtils.hexToInt(hex) * 10 / 60f)
    }


    /**
    根据密码类型填充
    @param data :密码类型
     */
    fun getPwd(data: String, pwdOld: String, pwdNew: String): String {
        // Frame built in order: "ac", a type byte ("be" factory or "bf" user, nothing for any
        // other type), "20", one byte per new-password digit, 15 "ff" bytes, then minute, hour,
        // day, month and year, the old-password digits, and "ca".
        val buffer = StringBuffer()
        //包头
        buffer.append("ac")
        when(data){
            Constant.PWD_FACOTRY->buffer.append("be")
            Constant.PWD_USER->buffer.append("bf")
        }
        buffer.append("20")
        //填充新密码
        for (c in pwdNew){
            // Each password character goes through strToHex on its own, so a digit '7' becomes
            // "07"; a non-digit character makes Integer.valueOf throw.
            buffer.append(strToHex(c.toString(), 2))
        }
        for (i in 0 until 15){
            buffer.append("ff")
        }
        //获取当前日历
        val c  = Calendar.getInstance()
        // The time here runs from minute up to year, the reverse of the year-first order used in
        // setParams and getAging.
        buffer.append(intToHex(c[Calendar.MINUTE]))
        buffer.append(intToHex(c[Calendar.HOUR_OF_DAY]))
        buffer.append(intToHex(c[Calendar.DAY_OF_MONTH]))
        buffer.append(intToHex(c[Calendar.MONTH].plus(1)))
        buffer.append(strToHex(c[Calendar.YEAR].toString().substring(2,4), 2))
        //填充旧密码
        for (c in pwdOld){
            buffer.append(strToHex(c.toString(), 2))
        }
        buffer.append("ca")

        return buffer.toString()
    }

    /**
     * 老化
     */
    fun getAging(pwd: String, dischargeTime:String, chargeTime:String) :String {

        // Builds an "AC B9 20" frame. It holds the discharge and charge times as decimal-to-hex
        // bytes, the fixed bytes "F0 0F 00", 16 "FF" bytes (0..15 inclusive), then year, month,
        // day, hour and minute, six password bytes and "CA".
        val buffer = StringBuffer()
        //包头
        buffer.append("AC")
        buffer.append("B9")
        buffer.append("20")
        // A time of "12" becomes "0C"; these values must be decimal text.
        buffer.append(strToHex(dischargeTime, 2))
        buffer.append(strToHex(chargeTime, 2))
        buffer.append("F0")
        buffer.append("0F")
        buffer.append("00")

        for (i in 0..15){
            buffer.append("FF")
        }

        //获取当前日历
        val c = Calendar.getInstance()
        buffer.append(strToHex(c[Calendar.YEAR].toString().substring(2,4), 2))
        buffer.append(strToHex(c[Calendar.MONTH].plus(1).toString(), 2))
        buffer.append(strToHex(c[Calendar.DAY_OF_MONTH].toString(), 2))
        buffer.append(strToHex(c[Calendar.HOUR_OF_DAY].toString(), 2))
        buffer.append(strToHex(c[Calendar.MINUTE].toString(), 2))

        //填充密码
        if (pwd.length != 6){
            for(i in 0..5){
                buffer.append("00")
            }
        }else{
            for (c in pwd){
                buffer.append(strToHex(c.toString(), 2))
            }
        }

        buffer.append("CA")

        return buffer.toString()
    }

    //以下为confige操作

    /**
     * 每次发送的命令，有返回消息就取消本次发送命令，如果没有返回则会自动发送到直到返回
     */
    fun txCancel(){
        // Drops every pending coHandler message, including the scheduled 5-second resend. Work
        // already queued on ThreadUtils is not affected.
        coHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Runs on the ThreadUtils queue. eRxType is set to NONE first, so replies that arrive during
     * the 500 ms pause fall into the else branch of subscription and are not handled. Null data
     * leaves the type at NONE and sends nothing.
     */
    fun txNormalSend(eRxType: ERxType, data: String?, deviceIndex: Int = -1, delayMs: Long = 0){

        ThreadUtils.asynQueue {
            bleUtil.lastConnect.eRxType = ERxType.NONE
            //发送数据
            txCancel()
            TimeUnit.MILLISECONDS.sleep(500)
            // deviceIndex is stored here as well, which group sending reads later in
            // handleGroupResult.
            data?.let {
                bleUtil.lastConnect.eRxType = eRxType
                bleUtil.lastConnect.txData = data
                bleUtil.lastConnect.deviceIndex = deviceIndex
                val msg = coHandler.obtainMessage()
                msg.obj =
                    TxObj(bleUtil.lastConnect.eConnectType, eRxType, data, deviceIndex)
                LogUtil.e("发送了data = $data")
                coHandler.sendMessageDelayed(msg, delayMs)
            }
        }


    }

    /**
     * Synchronous version used from subscription for the next step. It has no pause and leaves
     * deviceIndex as it is; the write itself happens on the main looper after delayMs.
     */
    fun txAutoSend(eRxType: ERxType, data: String?, delayMs: Long = 0){
        //发送数据
        txCancel()

        data?.let {
            bleUtil.lastConnect.eRxType = eRxType
            bleUtil.lastConnect.txData = it
            val msg = coHandler.obtainMessage()
            msg.obj = TxObj(bleUtil.lastConnect.eConnectType, eRxType, data)
            coHandler.sendMessageDelayed(msg, delayMs)
        }

    }

    /**
     * When a device is given, the first 6 and last 2 characters of the frame are cut off and the
     * rest is stored in mEepomArray under RX_PAGE_CNT. Without a device the data is passed on
     * untouched.
     */
    fun setLive(device: BleDevice?, data: String) {
        var liveData = data
        if (device != null){
            liveData = liveData.substring(6, liveData.length - 2)
            mEepomArray.put(Constant.RX_PAGE_CNT, liveData)

        }
        Callbacks.instance().rxLiveCallback?.let {
            LogUtil.e("设置实时333")

            it.onLive( device,liveData)
        }

    }

    /**
     *  处理分页数据
     */
    @Synchronized
    fun handleRxParams(device: BleDevice, data: String) {

        // Synchronized because the page counter and mEepomArray are read and written together
        // here.
        LogUtil.e("handleRxParams进去了")
        // Cuts 6 characters from each end. What remains must be a whole number of 64-char pages
        // (32 bytes each), or substring throws.
        val pages = data.substring(6, data.length - 6)
        var page = mPageIndex
        var i = 0
        while (i < pages.length) {
            // Pages are numbered from the current mPageIndex: a 128-char payload at index 4 fills
            // pages 4 and 5 and leaves mPageIndex at 6.
            val pageData = pages.substring(i, i + 64)
            mEepomArray.put(page, pageData)
            handleEepromData(device, pageData, page)
            page++
            i += 64
        }
        LogUtil.e("_pageIndex=" + page + "=mPageIndex=" + mPageIndex)
        // Advanced only after every page is dispatched, so handleEepromData sees each page's own
        // index.
        mPageIndex = page

        LogUtil.e("handleRxParams出来了")


    }

    /**
     * 处理eeprom数据
     * @param pageIndex 页数
     */
    @Synchronized
    private fun handleEepromData(device: BleDevice, hexData: String, pageIndex: Int) {
        LogUtil.e(hexData+"=页数="+pageIndex.toString())

        // Sent for every page, including the ones with no handler below.
        Callbacks.instance().rxLiveCallback?.onPageIndexChanged(pageIndex)
        when(pageIndex){
            // Pages 0, 8, 9, 13 and 14 are only stored in mEepomArray.
            0->{
            }
            8,9->{
            }
            13->{
            }
            14->{
            }
            1->{
                //制造信息
                if (!hexData.equals("ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff", true))
                    setMaker(hexData)
            }
            2->{
                //售后号码
                if (!hexData.equals("ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff", true))
                    setPhoneNoAndWarrantyPeriod(hexData)
            }
            3->{
                //制造日期
                setAging(hexData)
            }
            4->{
                //参数1页
                setParams1(device,hexData)
            }
            5->{
                //参数2页
                setParams2(device,hexData)
            }
            6->{
                //历史数据
                setHistory(device, hexData)
            }
            7->{
                //密码信息
                setPwd(device,hexData)
            }
            10->{
                //工厂测试
                setFactoryTest(device,hexData)
            }
            11->{
                //自检结果
                setSelfInspect(device,hexData)
            }
            12->{
                //设备名字
                setDeviceName(hexData)
            }
            15->{
                //设备运行天数
                setRunDays(device,hexData)
            }
            else->{
                //日志页
                if (pageIndex in 16..115){
                    setLog(device,hexData, pageIndex)
                }
            }
        }
    }


    //制造商信息
    private fun setMaker(hexData: String) {
        // The string form of the decoded list is taken with its first and last characters removed
        // (the brackets when it is a standard list). A result of "ffff" is not posted.
        val list = MakerInfo.decodeUnicode(hexData, -1)
        var sb = StringBuilder(list.toString())
        sb = sb.deleteCharAt(0)
        sb = sb.deleteCharAt(sb.length - 1)
        LogUtil.e("maker${sb}")
        if (!sb.toString().equals("ffff", true))
            EventBus.getDefault().post(MakerEvent(maker = sb.toString()))
    }

    //售卖号和保修期
    private fun setPhoneNoAndWarrantyPeriod(hexData: String) {
        val phoneNo = MakerInfo.getMakerPhone(hexData)
        // The warranty field starts at character 30 of the page; MakerInfo reads the phone number
        // from the whole page.
        val warrantyHex = hexData.substring(30, hexData.length)
        val warrantyPeriod =  MakerInfo.getWarrantyPeriod(warrantyHex)
        LogUtil.e("phoneNo=${phoneNo}==${warrantyPeriod}")
        EventBus.getDefault().post(MakerEvent(phoneNo = phoneNo, warrantyPeriod = warrantyPeriod))
    }

    /**
     * 制造日期
     */
    fun setAging(data: String) {
        // Steps over the page's fields, 2 chars each except the 4-char ones at 16 and 20. Only the
        // 10-char block at 42, five date bytes, is used, and it is posted unless it is all 'f'.
        // The page must be at least 52 chars long.
        var i = 0
        while (i < data.length){
            var step = 2
            when(i){
                16,20->{
                    step = 4
                }
                42->{
                    step = 10
                    val date = data.substring(i,i+10)
                    if (!date.equals("ffffffffff",true)){
                        LogUtil.e("制造日期$date")
                        EventBus.getDefault().post(MakerEvent(madeDate = date))
                    }
                }
            }
            i += step
        }

    }

    /**
     * [实时数据]
     * @param device 设备
     * @param data 数据
     */
    fun setParams1(device: BleDevice?, data: String){
        // The raw page goes to both the params listener and the live listener, whichever are
        // registered.
        LogUtil.e("实时数据来了")
        Callbacks.instance().rxParamsCallback?.let {
            //放到接口里面实现
            LogUtil.e("我会掉了")
            it.onParams1(device,data)
        }
        Callbacks.instance().rxLiveCallback?.onParams1(device,data)
    }

    /**
     * [实时数据]
     * @param device 设备
     * @param data 数据
     */
    fun setParams2(device: BleDevice?, data: String){
        Callbacks.instance().rxParamsCallback?.let {
            //放到接口里面实现
            LogUtil.e("我会掉了2")
            it.onParams2(device,data)
        }
        Callbacks.instance().rxLiveCallback?.onParams2(device,data)
    }

    /**
     * [历史数据]
     * @param device 设备
     * @param data 数据
     */
    fun setHistory(device: BleDevice?, data: String){
        Callbacks.instance().rxLiveCallback?.onHistory(device,data)
    }

    /**
     * [密码信息]
     * @param device 设备
     * @param data 数据
     */
    fun setPwd(device: BleDevice?, data: String){
        Callbacks.instance().rxLiveCallback?.onPassword(device,data)
    }

    /**
     * [工厂测试]
     * @param device 设备
     * @param data 数据
     */
    fun setFactoryTest(device: BleDevice?, data: String){
        Callbacks.instance().rxLiveCallback?.onFactoryTest(device,data)
    }

    /**
     * [设备自检]
     * @param device 设备
     * @param data 数据
     */
    fun setSelfInspect(device: BleDevice?, data: String){
        Callbacks.instance().rxLiveCallback?.onSelfInspect(device,data)
    }

    /**
     * [蓝牙名字] 设备名字
     * @param data 数据
     */
    fun setDeviceName(data: String){
        // The raw hex page is posted; subscribers decode the name.
        EventBus.getDefault().post(DeviceNameEvent(data))
    }

    /**
     * [设备运行天数]
     * @param data 数据
     */
    fun setRunDays(device: BleDevice?, data: String){
        // The run-days page and the log pages go to the log listener only.
        Callbacks.instance().rxLogCallback?.onRunDays(device, data)
    }

    /**
     * [设置日志]
     * @param device 设备
     * @param data 数据
     * @param pageIndex 页数
     */
    fun setLog(device: BleDevice?, data: String, pageIndex: Int) {
        Callbacks.instance().rxLogCallback?.onLog(device, data, pageIndex)
    }


    /**
     * 获取实时
     */
    fun handleLive(){
        // Sent after liveDelayMs. Because handling each live reply calls this again, polling keeps
        // going until txCancel or a new send.
        txAutoSend(ERxType.SINGLE_LIVE, Constant.TX_LIVE, liveDelayMs)
    }

    /**
     * 获取参数
     */
    fun handleParam(){
        // The page number is written as four lowercase hex digits between TX_PARAMS and "ca", e.g.
        // 10 gives "000a".
        val cmd = Constant.TX_PARAMS + String.format("%04x", mPageIndex) + "ca"
        txAutoSend(ERxType.SINGLE_PARAMS, cmd)
    }


    fun prepareCoTx(){
        // Order matters. Reception is disabled, pending sends are dropped and the buffer is
        // cleared before anything new goes out, so no stale reply is read as the new live frame.
        bleUtil.lastConnect.eRxType = ERxType.NONE

        //清除发送命令，并且发送获取实时命令
        txCancel()

        mRxBuffer.setLength(0)
        //数组初始化
        val c = Constant.RX_PAGE_CNT
        // Blanks keys 0 through RX_PAGE_CNT inclusive, which covers the live slot that setLive
        // fills.
        if (c >= 0) {
            var i = 0
            while (true) {
                mEepomArray.put(i, "")
                if (i == c) {
                    break
                }
                i++
            }
        }
        // A new session reads pages from the start once the first live reply arrives.
        mPageIndex = 0
        txNormalSend(ERxType.SINGLE_LIVE, Constant.TX_LIVE)
    }

    /**
     * eRxType is left as it is, so a reply that arrives later is still read by its last type.
     */
    fun stopCoTx(){
        //清空发送
        txCancel()

        //重置pageIndex
        mPageIndex = 0

        //清除接收
        mRxBuffer.setLength(0)
    }

    //改变亮度
    fun changeBrightness(progress: Int){
        // Writes directly, so there is no 5-second retry and the buffer is not cleared first.
        // Setting SINGLE_LIGHT_TEST makes subscription discard the replies, and the 120 ms sleep
        // spaces out writes queued one after another. A progress of 50 becomes byte "32".
        ThreadUtils.asynQueue{
            //发送命令
            val data = "${Constant.TX_LIGHT_TEST}${intToHex(progress)}ca"
            LogUtil.e(data+"=发送的数据=")
            bleUtil.lastConnect.eRxType = ERxType.SINGLE_LIGHT_TEST
            bleUtil.sendSingleData(ByteUtils.hexStr2Bytes(data))
            TimeUnit.MILLISECONDS.sleep(120)
        }

    }


    //接收数据，按当前接收类型处理
    fun subscription(device: BleDevice, hexStr: String){
        // Every branch follows one rule against a fixed length. A shorter buffer waits for more
        // chunks, a longer one is resent with the last command and type, and an exact match is
        // handled and moves on to the next request.
        mRxBuffer.append(hexStr)
        when(bleUtil.lastConnect.eRxType){
            ERxType.SINGLE_SET_PARAMS->{
                // Partial reply: return and let the next BLE chunk append.
                if (mRxBuffer.toString().length < Constant.RX_RESULT_LEN) return
                //数据接收完毕
                txCancel()
                when{

                    // Too much data means chunks from different replies got mixed; txAutoSend
                    // repeats the last command, and coHandler clears the buffer before writing it.
                    mRxBuffer.toString().length > Constant.RX_RESULT_LEN -> {
                        LogUtil.e("${mRxBuffer}==ERxType.RESULT 超过需要重新发送==")
                        txAutoSend(bleUtil.lastConnect.eRxType, bleUtil.lastConnect.txData)
                    }

                    mRxBuffer.toString().length == Constant.RX_RESULT_LEN -> {
                        //设置参数结果
                        when(mRxBuffer.toString()){
                            Constant.RX_SUCCESS->{
                                iCoParamsRxResult?.onSuccess()
                                iCoParamsRxResult?.onParamsSuccess()
                            }
                            Constant.RX_FAILURE->iCoParamsRxResult?.onFailure()
                            Constant.RX_OVER_RANGE->iCoParamsRxResult?.onOverRange()
                            Constant.RX_PWD_ERROR->iCoParamsRxResult?.onPwdError()
                        }
                        //自动发送实时数据
                        handleLive()
                    }

                }
            }
            ERxType.SINGLE_RESULT -> {
                if (mRxBuffer.toString().length < Constant.RX_RESULT_LEN) return

                //数据接收完毕
                txCancel()
                when {

                    mRxBuffer.toString().length > Constant.RX_RESULT_LEN -> {
                        LogUtil.e("${mRxBuffer}==ERxType.RESULT 超过需要重新发送==")
                        txAutoSend(bleUtil.lastConnect.eRxType, bleUtil.lastConnect.txData)
                    }

                    mRxBuffer.toString().length == Constant.RX_RESULT_LEN -> {
                        //单机-反馈结果
                        LogUtil.e("${mRxBuffer}==单机-反馈结果 ==")

                        handleResult(mRxBuffer.toString())

                        // After a result reply, page reading resumes unless every page has already
                        // been read.
                        if (mPageIndex >= Constant.RX_PAGE_CNT ) {
                            //获取实时数据
                            LogUtil.e("接收实时数据1")
                            handleLive()
                            return
                        }
                        LogUtil.e("设备接收参数2")
                        // The page request carries mPageIndex * 32 as four lowercase hex digits, e.g.
                        // page 5 gives "00a0".
                        val cmd = Constant.TX_PARAMS + String.format("%04x", mPageIndex * 32) + "ca"
                        txAutoSend(ERxType.SINGLE_PARAMS, cmd)
                    }

                }

            }

            //实时数据
            ERxType.SINGLE_LIVE -> {

                // No cancel is needed before the checks: both handleLive and txAutoSend call
                // txCancel, which stops the 5-second resend.
                val liveLen = Constant.RX_LIVE_LEN
                if (mRxBuffer.toString().length < liveLen){
                    return
                }
                when{
                    mRxBuffer.length > liveLen-> {
                        LogUtil.e("${mRxBuffer}==数据接收完毕2=超过需要重新发送=")
                        txAutoSend(bleUtil.lastConnect.eRxType, bleUtil.lastConnect.txData)
                    }

                    mRxBuffer.length == liveLen -> {

                        setLive(device,mRxBuffer.toString())

                        // Once every page has been read, each live reply simply schedules the next
                        // live request.
                        if (mPageIndex >= Constant.RX_PAGE_CNT) {
                            //获取实时数据
                            LogUtil.e("设备发送实时数据1")
                            handleLive()

                            return
                        }

                        LogUtil.e("设备发送参数2")
                        //发送页数
                        val cmd = Constant.TX_PARAMS + String.format("%04x", mPageIndex * 32) + "ca"
                        txAutoSend(ERxType.SINGLE_PARAMS, cmd)
                    }
                }


            }

            ERxType.SINGLE_PARAMS -> {
                LogUtil.e("接收单机参数"+mRxBuffer.toString()+mRxBuffer.toString().length+"="+Constant.RX_PARAMS_LEN
                )
                val paramsLen = Constant.RX_PARAMS_LEN
                if (mRxBuffer.toString().length < paramsLen) {
                    return
                }
                when{
                    mRxBuffer.length > paramsLen-> {
                        LogUtil.e("${mRxBuffer}==数据接收完毕2=超过需要重新发送=")
                        txAutoSend(bleUtil.lastConnect.eRxType, bleUtil.lastConnect.txData)
                    }

                    mRxBuffer.length == paramsLen -> {
                        //处理分页eeprom数据
                        handleRxParams(device, mRxBuffer.toString())
                        if (mPageIndex >= Constant.RX_PAGE_CNT) {
                            LogUtil.e("接收完毕啦")

                            //获取实时数据
                            handleLive()

                            return
                        }
                        LogUtil.e("继续发送参数")
                        // With two pages read, the next request offset is 2*32 = 64, which is
                        // "0040".
                        val cmd = Constant.TX_PARAMS + String.format("%04x", mPageIndex * 32) + "ca"
                        txAutoSend(ERxType.SINGLE_PARAMS, cmd)
                    }
                }

            }
            // Replies to brightness commands are not examined; clearing stops them from building
            // up in the buffer.
            ERxType.SINGLE_LIGHT_TEST->{
                //清空缓冲区接收数据
                mRxBuffer.setLength(0)
            }
            // Group replies take the same length checks. On an exact length the device must be a
            // BleRssiDevice, since the cast throws otherwise, and control goes to the next group
            // member.
            ERxType.GROUP_PARAMS->{
                //发送组队参数
                if (mRxBuffer.toString().length < Constant.RX_RESULT_LEN) return

                when{
                    mRxBuffer.toString().length > Constant.RX_RESULT_LEN -> {
                        LogUtil.e("${mRxBuffer}==ERxType.GROUP_SLEEP 超过需要重新发送==")
                        txAutoSend(bleUtil.lastConnect.eRxType, bleUtil.lastConnect.txData)
                    }
                    mRxBuffer.toString().length == Constant.RX_RESULT_LEN -> {
                        val bleDevice = device as BleRssiDevice
                        handleGroupResult(bleDevice, mRxBuffer.toString())
                    }
                }
            }
            // Same handling as GROUP_PARAMS, for the sleep command.
            ERxType.GROUP_SLEEP->{
                if (mRxBuffer.toString().length < Constant.RX_RESULT_LEN) return

                when{
                    mRxBuffer.toString().length > Constant.RX_RESULT_LEN -> {
                        LogUtil.e("${mRxBuffer}==ERxType.GROUP_SLEEP 超过需要重新发送==")
                        txAutoSend(bleUtil.lastConnect.eRxType, bleUtil.lastConnect.txData)
                    }
                    mRxBuffer.toString().length == Constant.RX_RESULT_LEN -> {
                        val bleDevice = device as BleRssiDevice
                        handleGroupResult(bleDevice, mRxBuffer.toString())
                    }
                }
            }


            // Same handling as GROUP_PARAMS, for the maker command.
            ERxType.GROUP_MAKER->{
                if (mRxBuffer.toString().length < Constant.RX_RESULT_LEN) return

                when{
                    mRxBuffer.toString().length > Constant.RX_RESULT_LEN -> {
                        LogUtil.e("${mRxBuffer}==ERxType.GROUP_SLEEP 超过需要重新发送==")
                        txAutoSend(bleUtil.lastConnect.eRxType, bleUtil.lastConnect.txData)
                    }
                    mRxBuffer.toString().length == Constant.RX_RESULT_LEN -> {
                        val bleDevice = device as BleRssiDevice
                        handleGroupResult(bleDevice, mRxBuffer.toString())
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * With light test on and this device not yet flagged, the reply is dropped and a light-test
     * command with level byte "32" (0x32) is written to the device instead; otherwise the reply is
     * handled as a group result.
     */
    private fun isSendLightTest(device: BleDevice?, hexData: String) {
        val bleDevice = device as BleRssiDevice
        if (isLightTest && !bleDevice.isLightTest){
            LogUtil.e("过滤")
            val cmd = Constant.TX_LIGHT_TEST + intToHex(0x32) + "ca"
            bleUtil.deviceDataSend(bleDevice, ByteUtils.hexStr2Bytes(cmd))
            //清空缓冲区接收数据
            mRxBuffer.setLength(0)
        }else{
            LogUtil.e("不过滤")
            handleGroupResult(bleDevice, hexData)
        }
    }

    /**
     * 回复结果
     */
    private fun handleResult(hexStr: String) {
        // The reply is compared with each known code in turn; the first match notifies the
        // listener(s) and an unknown reply is ignored.
        if (hexStr == Constant.RX_SUCCESS) {
            iCoParamsRxResult?.onSuccess()
        } else if (hexStr == Constant.RX_FAILURE) {
            iCoParamsRxResult?.onFailure()
        } else if (hexStr == Constant.RX_OVER_RANGE) {
            iCoParamsRxResult?.onOverRange()
        } else if (hexStr == Constant.RX_PWD_ERROR) {
            iCoParamsRxResult?.onPwdError()
        }

        //change pwd
        else if (hexStr == Constant.RX_CHANGE_PWD_SUCCESS){
            iCoParamsRxResult?.onChangePwdSuccess()
        }else if (hexStr == Constant.RX_CHANGE_PWD_FAILURE){
            iCoParamsRxResult?.onChangePwdFailure()
        }

        //set maker
        else if (hexStr == Constant.RX_SET_MAKER_SUCCESS){
            // Maker results go to both the params listener and the settings listener.
            iCoParamsRxResult?.onSetMakerSuccess()
            iCoSettingRxResult?.onSetMakerSuccess()
        }else if (hexStr == Constant.RX_SET_MAKER_FAILURE){
            iCoParamsRxResult?.onSetMakerFailure()
            iCoSettingRxResult?.onSetMakerFailure()
        }

        //light
        else if (hexStr == Constant.RX_LIGHT_SUCCESS){
            iCoParamsRxResult?.onLightSuccess()
        }else if (hexStr == Constant.RX_LIGHT_FAILURE){
            iCoParamsRxResult?.onLightFailure()
        }

        //sleep
        else if (hexStr == Constant.RX_SLEEP_SUCCESS){
            iCoParamsRxResult?.onSleepSuccess()
        }else if (hexStr == Constant.RX_SLEEP_FAILURE){
            iCoParamsRxResult?.onSleepFailure()
        }

    }

    /**
     * Order matters: the device is marked first so the disconnect below isn't followed by a
     * reconnect. The result is posted, all links are dropped, and the index moves on so
     * groupDeviceConnect picks the next device.
     */
    private fun handleGroupResult(bleDevice: BleRssiDevice, hexStr: String) {
        //告诉ble-util主动断开这个设备主动断开后不要重连
        bleDevice.isActiveDisconnected = true
        //回复结果
        EventBus.getDefault().post(GroupResultEvent(bleDevice, hexStr))

        //断开所有设备
        bleUtil.devDisconnectAll(true)

        //是否存在下一个设备
        bleUtil.lastConnect.deviceIndex++
        groupDeviceConnect(bleUtil.lastConnect.deviceIndex)
    }


    /**
     * Starting at deviceIndex, it finds the first member with isSend set, passing over members
     * already marked SUCCESS when isSuccessFilter is on. It stores that member's position and
     * connects to it; when none remains it posts GroupFinishEvent. For a list of 3 starting at 1
     * where only member 2 is set to send, deviceIndex becomes 2.
     */
    fun groupDeviceConnect(deviceIndex: Int) {
        var index = deviceIndex
        val groupList = bleUtil.lastConnect.groupValueList

        // Checked before the negative clamp; an empty list with index -1 passes this check, gets
        // clamped to 0, finds nothing and finishes below.
        if (index >= groupList.size) {
            EventBus.getDefault().post(GroupFinishEvent())
            return
        }

        if (index <= -1) {
            index = 0
        }
        var bleRssiDevice: BleRssiDevice? = null

        // A member is only picked if its isSend flag is set.
        for (i in index until groupList.size) {
            //增加过滤
            if (bleUtil.lastConnect.isSuccessFilter) {
                if (groupList[i].result == EGroupResult.SUCCESS.key)
                    continue
            }
            if (groupList[i].isSend) {
                index = i
                bleRssiDevice = groupList[i].bleRssiDevice
                break
            }
        }

        // When nothing is found, the starting index is stored anyway before finishing.
        bleUtil.lastConnect.deviceIndex = index
        if (bleRssiDevice == null) {
            EventBus.getDefault().post(GroupFinishEvent())
            return
        }

        // An rssi of 0 marks a device not seen in the current scan, so it is connected by name,
        // not through the stored device object.
        if (bleRssiDevice.rssi == 0) {
            //属于预连接
            val bleName = bleRssiDevice.bleName
            bleUtil.preGroupConnectByBleName(bleName)
        } else {
            bleUtil.devConnect(bleRssiDevice)
        }
    }


    /**
     * Fills each template slot from data at its offset, keeping the slot's current width: key 22
     * with "0003" takes data[22..26). With the init template, data must be at least 128 chars.
     */
    fun fillParamsArr(data: String): SparseArray<String> {
        for (i in 0 until mParamsArray.size()) {
            val key = mParamsArray.keyAt(i)
            val len = mParamsArray.valueAt(i).length
            mParamsArray.setValueAt(i, data.substring(key, key + len))
        }
        return mParamsArray
    }

    fun handleEepromInfo(): String {
        // Joins stored page strings in key order, one per line. The entry at position RX_PAGE_CNT,
        // not key RX_PAGE_CNT, gets no trailing newline.
        val bufer = StringBuffer()
        for (i in 0 until mEepomArray.size()) {
            if (i == Constant.RX_PAGE_CNT) {
                bufer.append(mEepomArray.valueAt(i))
            } else {
                bufer.append(mEepomArray.valueAt(i))
                bufer.append("\n")
            }
        }
        return bufer.toString()
    }


    //分组操作
    fun getGroupName(groupId:Long):String{
        // Linear scan by id; "" when no group has it.
        groupMap.forEach {
            if (it.value.groupKey.id == groupId){
                return it.value.groupKey.name
            }
        }
        return  ""
    }

    /**
     * Exact address match, in contrast to the case-insensitive name match in isContainBleName.
     */
    private fun isContainAddress(address: String, data: ArrayList<GroupValue>):Boolean{
        for (v in data){
            if (v.bleRssiDevice.bleAddress == address){
                return true
            }
        }
        return false
    }


    fun readGroupMap(context: Context):Boolean{
        // Stored groups are merged into groupMap, not swapped in, so entries already in memory
        // stay; returns false when nothing is stored.
        val data = SpDataUtil.getHashMapData(context, SpDataUtil.SECTION_BLE_GROUP, "key_group", GroupInfo::class.java)
        if (data != null){
            groupMap.putAll(data)
            return true
        }
        return false
    }

    fun addGroupValueList(context: Context, groupId: Long, tGroupValueList: ArrayList<GroupValue>):Boolean{
        // Members are added only when no entry in the group has the same name, ignoring case.
        // Because the check runs against the growing list, duplicates inside tGroupValueList are
        // also dropped. Returns true only when the group exists and the save succeeds; a failed
        // save still leaves the additions in memory.
        groupMap.forEach {
            val groupKey = it.value.groupKey
            val groupValueList = it.value.groupValueList
            if (groupKey.id == groupId){
                for (i in tGroupValueList.indices){
                    val bleName = tGroupValueList[i].bleRssiDevice.bleName
                    if (!isContainBleName(bleName,groupValueList)){
                        groupValueList.add(tGroupValueList[i])
                    }
                }
                if (SpDataUtil.putHashMapData(context, SpDataUtil.SECTION_BLE_GROUP, "key_group", groupMap))
                    return true
            }
        }
        return false
    }

    /**
     * Exact address match within one group's member list.
     */
    private fun isContainBleAddress(bleAddress: String, groupValueList: ArrayList<GroupValue>):Boolean{
        for (i in groupValueList.indices){
            if (groupValueList[i].bleRssiDevice.bleAddress == bleAddress){
                return true
            }
        }
        return false
    }

    /**
     * Case-insensitive, so "Lamp1" and "LAMP1" count as the same device.
     */
    private fun isContainBleName(bleName: String, groupValueList: ArrayList<GroupValue>):Boolean{
        for (i in groupValueList.indices){
            if (groupValueList[i].bleRssiDevice.bleName.equals(bleName,true)){
                return true
            }
        }
        return false
    }


    fun addGroupKey(context: Context,groupName: String, groupType:Int):Long{

        // The current time in milliseconds is the group id and also the map key as text; two calls
        // in the same millisecond write to the same key.
        val groupId = System.currentTimeMillis()
        val groupKey = GroupKey(groupId, groupType, groupName)

        groupMap[groupKey.id.toString()] = GroupInfo(groupKey, arrayListOf())

        var success = 0L
        // Returns the new id when the save succeeds and 0 when it fails; the group stays in memory
        // either way.
        if (SpDataUtil.putHashMapData(context, SpDataUtil.SECTION_BLE_GROUP, "key_group", groupMap)){
            success = groupId
        }
        return success
    }

    fun deleteGroupKey(groupKey: GroupKey):Boolean{
        // Matches by GroupKey equality, removes that entry and saves the map with the class's
        // context; returns true once the save succeeds.
        groupMap.forEach {
            if (groupKey == it.value.groupKey){
                groupMap.remove(it.key)
                if (SpDataUtil.putHashMapData(
                        context,
                        SpDataUtil.SECTION_BLE_GROUP,
                        "key_group",
                        groupMap
                    )){
                    return true
                }
            }
        }
        return false
    }

    fun deleteGroupValueList(groupId: String, groupValueList: ArrayList<GroupValue>):Boolean{
        // groupId must be decimal text, since toLong throws otherwise; members are removed by
        // GroupValue equality before the map is saved.
        groupMap.forEach {
            if (it.value.groupKey.id == groupId.toLong()){
                it.value.groupValueList.removeAll(groupValueList)
                if (SpDataUtil.putHashMapData(context, SpDataUtil.SECTION_BLE_GROUP, "key_group", groupMap))
                    return true
            }
        }
        return false
    }

    /**
     * Listener for single-device result codes from handleResult and SINGLE_SET_PARAMS; when null,
     * those results are dropped.
     */
    var iCoParamsRxResult: IRxResult? = null
    /**
     * Gets only the set-maker outcomes, besides iCoParamsRxResult.
     */
    var iCoSettingRxResult: IRxResult? = null

}
