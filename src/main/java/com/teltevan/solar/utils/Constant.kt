/*
 * Groups the app's fixed values in one companion object: string keys, numeric tags named for
 * parameter and live-data fields, reply lengths, command and reply hex strings, password and aging
 * keys, and Bluetooth service and characteristic UUIDs for two device variants. It holds no state
 * or logic, so editing a value changes every comparison or message that reads it.
 */
package com.teltevan.solar.utils

/**
 * 参数说明
 */
class Constant {
    companion object {
        const val EXTRA_DATA = "extra_data"
        const val DEF_PARAMS = "def_params"
        const val MAKER_NAME = "maker_name"
        const val MAKER_PHONE = "maker_phone"
        const val WARRANTY_PERIOD = "warranty_period"
        const val REQUEST_GPS = 10
        const val KEY_GROUP = "key_group"
        const val IS_PRIVACY_SHOW = "is_privacy_show"

        //设备固件协议版本
        const val DEVICE_PROTOCAL_VER = "ac0000ca"
        //默认蓝牙mac
        const val MAC = "FF:FF:FF:FF:FF:FF"
        //参数读取：键盘设置窗口点击的标签
        const val TX_BAT = 0
        /**
         * Gaps between neighbouring tags are 2 or 4, e.g. TX_SAVE_MODE 40 to TX_SAVE_START_VOL 42
         * but TX_SAVE_START_VOL 42 to TX_SAVE_END_VOL 46; every tag is distinct, so a new one must
         * not reuse a value.
         */
        const val TX_TIME_DUR1 = 2
        const val TX_TIME_DUR2 = 4
        const val TX_TIME_DUR3 = 6
        const val TX_TIME_DUR4 = 8
        const val TX_TIME_DUR5 = 10
        const val TX_BRIGHT1 = 12
        const val TX_BRIGHT2 = 14
        const val TX_BRIGHT3 = 16
        const val TX_BRIGHT4 = 18
        const val TX_BRIGHT5 = 20
        const val TX_CUR_LEVEL = 22
        const val TX_LVD = 26
        const val TX_LVR = 30
        const val TX_LIGHT_VOL = 34
        const val TX_LIGHT_DELAY = 38
        const val TX_SAVE_MODE = 40
        const val TX_SAVE_START_VOL = 42
        const val TX_SAVE_END_VOL = 46
        const val TX_SAVE_RATIO = 50
        const val TX_OVER_PROJECT_VOL = 52
        const val TX_OVER_RECOVERY_VOL = 56
        const val TX_FLOAT_VOL = 60
        const val TX_BAT_CAPACITY = 64
        const val TX_INDUCTION_DELAY = 68

        /**
         * These repeat the 2-step pattern of TX_BRIGHT1 to TX_BRIGHT5, each 58 higher (12 becomes
         * 70).
         */
        const val TX_NOBODY_BRIGHT1 = 70
        const val TX_NOBODY_BRIGHT2 = 72
        const val TX_NOBODY_BRIGHT3 = 74
        const val TX_NOBODY_BRIGHT4 = 76
        const val TX_NOBODY_BRIGHT5 = 78

        /**
         * Values run in steps of 2 from 80 to 104, while the name suffixes run 28 through 34.
         */
        const val TX_28 = 80
        const val TX_29 = 82
        const val TX_2A = 84
        const val TX_2B = 86
        const val TX_2C = 88
        const val TX_2D = 90
        const val TX_2E = 92
        const val TX_2F = 94
        const val TX_30 = 96
        const val TX_31 = 98
        const val TX_32 = 100
        const val TX_33 = 102
        const val TX_34 = 104

        /**
         * TX_PARAMS_PWD sits 10 above TX_PARAMS_DATE (106 to 116), the widest gap among the tags.
         */
        const val TX_PARAMS_DATE = 106
        const val TX_PARAMS_PWD = 116

        /**
         * Plain vals rather than const, so Java reads them through Constant.Companion getters;
         * these three all equal 0, so a raw 0 alone cannot show which is meant.
         */
        val CHARGE_DAY = 0
        val LIVE_DAY_STATUS = 0
        val SE_VOL_DERATING = 0

        /**
         * 0x10 and 0x20 each set one distinct bit, so both can be present together without
         * overlapping.
         */
        val CHARGE_NIGHT = 0x10
        val CHARGE_SWITCH = 0x20

        val SE_DURATION_PRI = 0x40
        val SE_BALANCE = 0x41
        val SE_NO_DROP_POW = 0xff


        val TX_LIVE = "acb400ca" //实时信息
        /**
         * Written in hex from 2 to 0x4c (76); neighbours differ by 2 or 4, e.g. LIVE_RUN_ALARM
         * 0x18 to LIVE_DAY_CHARGE 0x1a.
         */
        val LIVE_BAT_NAME = 2
        val LIVE_BAT_VOL = 4
        val LIVE_LOAD_CUR = 8
        val LIVE_LOAD_VOL = 0x0c
        val LIVE_PV_VOL = 0x10
        val LIVE_PV_CUR = 0x14
        val LIVE_RUN_ALARM = 0x18
        val LIVE_DAY_CHARGE = 0x1a
        val LIVE_DAY_DISCHARGE = 0x1e
        val LIVE_OUTER_TEMP = 0x22
        val LIVE_INNER_TEMP = 0x24
        val LIVE_FIR_BAT_VOL = 0x26 //第1串电池电压
        val LIVE_SEC_BAT_VOL = 0x2a //第2串电池电压
        val LIVE_THI_BAT_VOL = 0x2e //第3串电池电压
        val LIVE_FOU_BAT_VOL = 0x32 //第4串电池电压
        val LIVE_PV_OC_VOL = 0x36
        val LIVE_PRO_MODEL = 0x3a
        val LIVE_HW_ALARM = 0x3c
        val LIVE_VER = 0x3e
        val LIVE_VCC = 0x40 //设备电压
        val LIVE_MOSFET = 0x44
        val LIVE_QUIESCENT_CUR = 0x48
        val LIVE_BAT_CUR = 0x4c

        /**
         * Lengths in decimal: 8, 136 and 204; RX_PAGE_CNT is hex 0x80, which is 128.
         */
        val RX_RESULT_LEN = 8
        val RX_LIVE_LEN = 136
        val RX_PARAMS_LEN = 204
        val RX_PAGE_CNT = 0x80

        /**
         * Kept as two-character strings, not numbers, so matching them is an exact string
         * comparison.
         */
        val READ_STATE_OK = "20" //结果状态
        val READ_ERROR = "15"
        val RX_PER_PAGE_LEN = "40"


        val TX_SLEEP = "acb800ca"
        val TX_AGING = "acbc03600060ca"//参数老化
        val TX_LIGHT_TEST = "acb101"
        val RX_SLEEP_SUCCESS = "ba2100ab"
        val RX_SLEEP_FAILURE = "ba2200ab"
        val TX_PARAMS = "acbc0360"
        val RX_SUCCESS = "ba1100ab"//设置成功
        val RX_FAILURE = "ba1000ab"
        val RX_OVER_RANGE = "ba1a00ab"//范围错误
        val RX_PWD_ERROR = "ba2700ab"
        val RX_SET_MAKER_SUCCESS = "ba2d00ab"
        val RX_SET_MAKER_FAILURE = "ba2800ab"
        val RX_CHANGE_PWD_SUCCESS = "ba2e00ab"
        val RX_CHANGE_PWD_FAILURE = "ba2f00ab"
        val RX_LIGHT_SUCCESS = "ba1300ab"
        val RX_LIGHT_FAILURE = "ba1400ab"


        val PWD_DEV_PARAMS = "pwd_dev_params"
        val PWD_DEV_AGING = "pwd_dev_aging"
        val PWD_DEV_MAKER = "pwd_dev_maker"
        val PWD_FACOTRY = "pwd_facotry"
        val PWD_USER = "pwd_user"

        val AGING_DISCHARGE = "aging_discharge"
        val AGING_CHARGE = "aging_charge"

        val CONNECT_SPLIT = 19




        /**
         * D1 and D2 pick between the two UUID sets below, each a service with a write and a notify
         * characteristic.
         */
        val D1 = 1
        val D2 = 2
        /**
         * Built on the Bluetooth base UUID, so only the 16-bit part differs: fff0, fff2 and fff1
         * here, fee7, fec7 and fec8 for D2.
         */
        val UUID_SERVICE_D1 = "0000fff0-0000-1000-8000-00805f9b34fb"
        val UUID_CHARACTERISTIC_WRITE_D1 = "0000fff2-0000-1000-8000-00805f9b34fb"
        val UUID_CHARACTERISTIC_NOTIFY_D1 = "0000fff1-0000-1000-8000-00805f9b34fb"

        val UUID_SERVICE_D2 = "0000fee7-0000-1000-8000-00805f9b34fb"
        val UUID_CHARACTERISTIC_WRITE_D2 = "0000fec7-0000-1000-8000-00805f9b34fb"
        val UUID_CHARACTERISTIC_NOTIFY_D2 = "0000fec8-0000-1000-8000-00805f9b34fb"
    }
}
