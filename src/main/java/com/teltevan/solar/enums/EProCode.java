package com.teltevan.solar.enums;

import com.teltevan.solar.AppContext;
import com.teltevan.solar.R;

/**
 * Product code read at live offset LIVE_PRO_MODEL. Written in Java so Kotlin can use both
 * key/value and getKey()/getValue(). The value is the same model name ModelUtil shows.
 */
public enum EProCode {
    SL_FLAT_VOLTAGE_3_2_V(1, R.string.f_sl_flat_voltage_3_2_v),
    SL_BOOST_VOLTAGE_3_2_V(2, R.string.f_sl_boost_voltage_3_2_v),
    SL_BOOST_VOLTAGE_12_V(3, R.string.f_sl_boost_voltage_12_v),
    SL_MPPT_3_2_V(4, R.string.f_sl_mppt_3_2_v),
    SL_MPPT_12_V_10_A(5, R.string.f_sl_mppt_12_v_10_a),
    SL_MPPT_12_V_15_A(6, R.string.f_sl_mppt_12_v_15_a),
    PV_MPPT_1103(7, R.string.f_pv_mppt_1103),
    PV_MPPT_F103(8, R.string.f_pv_mppt_f103);

    private final int key;
    private final int valueRes;

    EProCode(int key, int valueRes) {
        this.key = key;
        this.valueRes = valueRes;
    }

    public int getKey() {
        return key;
    }

    public String getValue() {
        return AppContext.getInstance().getString(valueRes);
    }
}
