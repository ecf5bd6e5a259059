package com.teltevan.solar.sl

import android.view.View
import android.widget.EditText
import com.teltevan.solar.Phone
import com.teltevan.solar.R
import com.teltevan.solar.base.BaseDialogFrag
import com.teltevan.solar.ui.dialog.CommonDialog
import com.teltevan.solar.ui.frag.SlParamsFrag
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SlParamsRulesTest {
    /**
     * The relation check refuses a set it finds wrong, with its message (lithium and lead); the charging current's
     * bounds follow the battery; the device's refusals shown.
     */
    @Test
    fun relationCheckAndDeviceAnswers() {
        val sl = SlUser.connect()
        SlUser.tab(sl, 2)
        val params = SlUser.frag<SlParamsFrag>(sl)
        SlUser.tap(params, R.id.tvBatName)
        SlUser.pick(0, 2) // custom lithium: editable
        SlUser.tap(params, R.id.tvCurLevel)
        SlUser.fill(sl, R.id.tvCurLevel) // bounds for custom lithium: 0.1 to 10.0 A
        SlUser.tap(params, R.id.tvLiLvdSel)
        SlUser.fill(sl, R.id.tvLiLvd, R.id.etValue to "2.90") // LVR 3.00 - 2.90 < 0.2
        val must = sl.getString(R.string.m_difference_value_must_great_equal)
        assertEquals("低压解除电压减低压保护电压${must}0.2", alert(sl))
        SlUser.tap(params, R.id.btnSetParams)
        assertNull(SlUser.dialog(sl, R.id.btnSetParams))

        SlUser.tap(params, R.id.tvBatName)
        SlUser.pick(1, 2) // AGM
        SlUser.tap(params, R.id.tvCurLevel)
        assertEquals("0.1A - 3.0A", SlUser.text(SlUser.dialog(sl, R.id.tvCurLevel)!!, R.id.tvTitle).substringAfter(" : "))
        SlUser.fill(sl, R.id.tvCurLevel)
        SlUser.tap(params, R.id.tvLeadLvd)
        SlUser.fill(sl, R.id.tvLvd, R.id.etValue to "11.50") // LVR 11.80 - 11.50 < 0.6
        assertEquals("低压解除电压减低压保护电压${must}0.6", alert(sl))
        SlUser.tap(params, R.id.tvLeadLvr)
        SlUser.fill(sl, R.id.tvLvr, R.id.etValue to "12.40") // save end 11.80 - LVD 11.50 < 0.4
        assertEquals("降额结束电压减低压保护电压${must}0.4", alert(sl))
        SlUser.tap(params, R.id.btnSetParams)
        assertNull(SlUser.dialog(sl, R.id.btnSetParams))

        // the device's answers: user password changed, the old one then refused, a night too long refused
        SlUser.tap(params, R.id.tvBatName)
        SlUser.pick(0, 0) // 1S LiFePO4: presets that pass
        SlUser.tap(params, R.id.btnUserPwd)
        SlUser.fill(sl, R.id.btnUserPwd, R.id.etPwdOld to "123456", R.id.etPwdNew to "654321")
        SlUser.until { sl.getString(R.string.m_change_pwd_success) in SlUser.messages() }

        SlUser.tap(params, R.id.btnSetParams)
        SlUser.fill(sl, R.id.btnSetParams, R.id.et_pwd to "123456")
        SlUser.until { sl.getString(R.string.m_set_params_pwd_error) in SlUser.messages() }

        for (slot in listOf(R.id.llDur1, R.id.llDur2, R.id.llDur3)) {
            SlUser.tap(params, slot)
            SlUser.pick(12, 0) // 3 x 12 h: more than the 24 h a night can hold
        }
        SlUser.tap(params, R.id.btnSetParams)
        SlUser.fill(sl, R.id.btnSetParams, R.id.et_pwd to "654321")
        SlUser.until { sl.getString(R.string.m_set_params_over_range) in SlUser.messages() }
    }

    private fun alert(sl: androidx.fragment.app.FragmentActivity): String {
        val f = SlUser.dialog(sl, R.id.tvLiOverProtectVol)!!
        return f.requireView().findViewById<android.widget.TextView>(R.id.tvMessage).text.toString()
    }
}

@RunWith(RobolectricTestRunner::class)
class ValueDialogTest {
    /** Plus steps and confirm reports in a comma-decimal locale; a fraction typed where whole numbers are asked is rounded. */
    @Test
    fun stepsAndConfirms() {
        Locale.setDefault(Locale.GERMANY)
        val main = Phone.launch()
        val got = ArrayList<String>()
        val listener = BaseDialogFrag.OnResultListner { _, result -> got.add(result) }
        CommonDialog.show(main, 1, R.layout.dialog_common, "0.1", "3.0", "2.8", "A", 1, listener)
        Phone.run(200)
        repeat(2) { SlUser.dialog(main, 1)!!.requireView().findViewById<View>(R.id.btnPlus).performClick() }
        SlUser.fill(main, 1)
        CommonDialog.show(main, 2, R.layout.dialog_common, "0", "60", "5", "s", 0, listener)
        Phone.run(200)
        val dialog = SlUser.dialog(main, 2)!!.requireView()
        dialog.findViewById<EditText>(R.id.etValue).setText("5.4")
        dialog.findViewById<View>(R.id.btnPlus).performClick()
        assertEquals("6", dialog.findViewById<EditText>(R.id.etValue).text.toString())
        SlUser.fill(main, 2, R.id.etValue to "5.4")
        assertEquals(listOf("3.0", "5"), got)
    }
}
