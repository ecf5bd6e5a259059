/*
 * List adapter for device-management rows: a device number, an id and four status columns (send
 * params, send sleep, send aging, aging result). Each column turns an int code from DevBatch into
 * a localized string, shows it, and writes the same or a related string back into the DevManage
 * through its setXxxData method, so the text stays with the model. setSendData finds a row by MAC
 * or appends one, stores a new send-params code and refreshes the list, which then runs
 * setItemData again to produce the text.
 */
package com.teltevan.solar.adapter;

import android.content.Context;

import com.teltevan.solar.R;
import com.teltevan.solar.bean.BleRssiDevice;
import com.teltevan.solar.bean.DevBatch;
import com.teltevan.solar.bean.DevManage;
import com.teltevan.solar.bean.ViewHolder;

import java.util.List;

public class DevManageAdapter extends CommonAdapter<DevManage>{

    private static final String TAG = "colin";

    /**
     * These initializers run after the CommonAdapter constructor returns, so they depend on
     * mContext having been set there. The strings are resolved once per adapter instance.
     */
    private final String mSuccess = mContext.getString(R.string.f_success);
    private final String mFailure = mContext.getString(R.string.f_failure);
    private final String mNoResponse = mContext.getString(R.string.f_no_response);
    private final String mWrongPwd = mContext.getString(R.string.m_wrong_pwd);
    private final String mOverRange = mContext.getString(R.string.m_params_over_range);
    private final String mConnectFaliure = mContext.getString(R.string.f_connect_failure);
    private final String mIsAging = mContext.getString(R.string.f_is_aging);
    private final String mRunFault = mContext.getString(R.string.f_run_fault);
    private final String mHwFault = mContext.getString(R.string.f_hw_fault);
    private final String mAllFault = mContext.getString(R.string.f_all_fault);
    private final String mNoAging = mContext.getString(R.string.f_no_aging);
    /**
     * Used only by the aging-result column.
     */
    private final String mAgingFailure = mContext.getString(R.string.f_aging_failure);

    public DevManageAdapter(Context context, List<DevManage> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    protected void setItemData(ViewHolder holder, DevManage manage) {
        holder.setTextView(R.id.tvDevNo, String.valueOf(manage.getDevNo()));
        holder.setTextView(com.lordetor.eta.R.id.tvDevName, manage.getDevId());
        // The switch has no default: a code with no case leaves both the view text and the stored
        // string unchanged. DATA_OVER_TEMP, for example, is handled only in the aging-result
        // switch.
        switch (manage.getSendParams()){
            // DATA_NONE clears both the cell and the stored text to an empty string.
            case DevBatch.DATA_NONE:
                holder.setTextView(R.id.tv_send_params, "");
                manage.setSendParamsData("");
                break;
            case DevBatch.DATA_FAILURE:
                holder.setTextView(R.id.tv_send_params, mFailure);
                manage.setSendParamsData(mFailure);
                break;
            case DevBatch.DATA_SUCCESS:
                holder.setTextView(R.id.tv_send_params, mSuccess);
                manage.setSendParamsData(mSuccess);
                break;
            case DevBatch.DATA_CONNECT_FAILURE:
                holder.setTextView(R.id.tv_send_params, mConnectFaliure);
                manage.setSendParamsData(mConnectFaliure);
                break;
            case DevBatch.DATA_NO_RESPONSE:
                holder.setTextView(R.id.tv_send_params, mNoResponse);
                manage.setSendParamsData(mNoResponse);
                break;
            case DevBatch.DATA_WRONG_PWD:
                holder.setTextView(R.id.tv_send_params, mWrongPwd);
                manage.setSendParamsData(mWrongPwd);
                break;
            case DevBatch.DATA_OVER_RANGE:
                holder.setTextView(R.id.tv_send_params, mOverRange);
                manage.setSendParamsData(mOverRange);
                break;
            case DevBatch.DATA_IS_AGING:
                holder.setTextView(R.id.tv_send_params, mIsAging);
                manage.setSendParamsData(mIsAging);
                break;
            case DevBatch.DATA_RUN_FAULT:
                holder.setTextView(R.id.tv_send_params, mRunFault);
                manage.setSendParamsData(mRunFault);
                break;
            case DevBatch.DATA_HW_FAULT:
                holder.setTextView(R.id.tv_send_params, mHwFault);
                manage.setSendParamsData(mHwFault);
                break;
            case DevBatch.DATA_ALL_FAULT:
                holder.setTextView(R.id.tv_send_params, mAllFault);
                manage.setSendParamsData(mAllFault);
                break;
            case DevBatch.DATA_NO_AGING:
                holder.setTextView(R.id.tv_send_params, mNoAging);
                manage.setSendParamsData(mNoAging);
                break;
        }
        // Same code-to-text table as the send-params column, applied to the sleep column and
        // setSendSleepData.
        switch (manage.getSendSleep()){
            case DevBatch.DATA_NONE:
                holder.setTextView(R.id.tv_send_sleep, "");
                manage.setSendSleepData("");
                break;
            case DevBatch.DATA_FAILURE:
                holder.setTextView(R.id.tv_send_sleep, mFailure);
                manage.setSendSleepData(mFailure);
                break;
            case DevBatch.DATA_SUCCESS:
                holder.setTextView(R.id.tv_send_sleep, mSuccess);
                manage.setSendSleepData(mSuccess);
                break;
            case DevBatch.DATA_CONNECT_FAILURE:
                holder.setTextView(R.id.tv_send_sleep, mConnectFaliure);
                manage.setSendSleepData(mConnectFaliure);
                break;
            case DevBatch.DATA_NO_RESPONSE:
                holder.setTextView(R.id.tv_send_sleep, mNoResponse);
                manage.setSendSleepData(mNoResponse);
                break;
            case DevBatch.DATA_WRONG_PWD:
                holder.setTextView(R.id.tv_send_sleep, mWrongPwd);
                manage.setSendSleepData(mWrongPwd);
                break;
            case DevBatch.DATA_OVER_RANGE:
                holder.setTextView(R.id.tv_send_sleep, mOverRange);
                manage.setSendSleepData(mOverRange);
                break;
            case DevBatch.DATA_IS_AGING:
                holder.setTextView(R.id.tv_send_sleep, mIsAging);
                manage.setSendSleepData(mIsAging);
                break;
            case DevBatch.DATA_RUN_FAULT:
                holder.setTextView(R.id.tv_send_sleep, mRunFault);
                manage.setSendSleepData(mRunFault);
                break;
            case DevBatch.DATA_HW_FAULT:
                holder.setTextView(R.id.tv_send_sleep, mHwFault);
                manage.setSendSleepData(mHwFault);
                break;
            case DevBatch.DATA_ALL_FAULT:
                holder.setTextView(R.id.tv_send_sleep, mAllFault);
                manage.setSendSleepData(mAllFault);
                break;
            case DevBatch.DATA_NO_AGING:
                holder.setTextView(R.id.tv_send_sleep, mNoAging);
                manage.setSendSleepData(mNoAging);
                break;
        }
        // Same table again, for the aging column and setSendAgingData.
        switch (manage.getSendAging()){
            case DevBatch.DATA_NONE:
                holder.setTextView(R.id.tv_send_aging, "");
                manage.setSendAgingData("");
                break;
            case DevBatch.DATA_FAILURE:
                holder.setTextView(R.id.tv_send_aging, mFailure);
                manage.setSendAgingData(mFailure);
                break;
            case DevBatch.DATA_SUCCESS:
                holder.setTextView(R.id.tv_send_aging, mSuccess);
                manage.setSendAgingData(mSuccess);
                break;
            case DevBatch.DATA_CONNECT_FAILURE:
                holder.setTextView(R.id.tv_send_aging, mConnectFaliure);
                manage.setSendAgingData(mConnectFaliure);
                break;
            case DevBatch.DATA_NO_RESPONSE:
                holder.setTextView(R.id.tv_send_aging, mNoResponse);
                manage.setSendAgingData(mNoResponse);
                break;
            case DevBatch.DATA_WRONG_PWD:
                holder.setTextView(R.id.tv_send_aging, mWrongPwd);
                manage.setSendAgingData(mWrongPwd);
                break;
            case DevBatch.DATA_OVER_RANGE:
                holder.setTextView(R.id.tv_send_aging, mOverRange);
                manage.setSendAgingData(mOverRange);
                break;
            case DevBatch.DATA_IS_AGING:
                holder.setTextView(R.id.tv_send_aging, mIsAging);
                manage.setSendAgingData(mIsAging);
                break;
            case DevBatch.DATA_RUN_FAULT:
                holder.setTextView(R.id.tv_send_aging, mRunFault);
                manage.setSendAgingData(mRunFault);
                break;
            case DevBatch.DATA_HW_FAULT:
                holder.setTextView(R.id.tv_send_aging, mHwFault);
                manage.setSendAgingData(mHwFault);
                break;
            case DevBatch.DATA_ALL_FAULT:
                holder.setTextView(R.id.tv_send_aging, mAllFault);
                manage.setSendAgingData(mAllFault);
                break;
            case DevBatch.DATA_NO_AGING:
                holder.setTextView(R.id.tv_send_aging, mNoAging);
                manage.setSendAgingData(mNoAging);
                break;
        }
        // Unlike the other columns, the shown text and the stored text can differ here. FAILURE,
        // OVER_RANGE, RUN_FAULT, HW_FAULT, ALL_FAULT and OVER_TEMP all display mAgingFailure,
        // while the model keeps the specific reason: RUN_FAULT, for example, shows the
        // aging-failure text but stores mRunFault.
        switch (manage.getAgingResult()){
            case DevBatch.DATA_NONE:
                holder.setTextView(R.id.tv_aging_result, "");
                manage.setAgingResultData("");
                break;
            case DevBatch.DATA_FAILURE:
                // The cell shows the aging-failure text, but the model stores the plain failure
                // string.
                holder.setTextView(R.id.tv_aging_result, mAgingFailure);
                manage.setAgingResultData(mFailure);
                break;
            case DevBatch.DATA_SUCCESS:
                holder.setTextView(R.id.tv_aging_result, mSuccess);
                manage.setAgingResultData(mSuccess);
                break;
            case DevBatch.DATA_CONNECT_FAILURE:
                holder.setTextView(R.id.tv_aging_result, mConnectFaliure);
                manage.setAgingResultData(mConnectFaliure);
                break;
            case DevBatch.DATA_NO_RESPONSE:
                holder.setTextView(R.id.tv_aging_result, mNoResponse);
                manage.setAgingResultData(mNoResponse);
                break;
            case DevBatch.DATA_WRONG_PWD:
                holder.setTextView(R.id.tv_aging_result, mWrongPwd);
                manage.setAgingResultData(mWrongPwd);
                break;
            case DevBatch.DATA_OVER_RANGE:
                holder.setTextView(R.id.tv_aging_result, mAgingFailure);
                manage.setAgingResultData(mOverRange);
                break;
            case DevBatch.DATA_IS_AGING:
                holder.setTextView(R.id.tv_aging_result, mIsAging);
                manage.setAgingResultData(mIsAging);
                break;
            case DevBatch.DATA_RUN_FAULT:
                holder.setTextView(R.id.tv_aging_result, mAgingFailure);
                manage.setAgingResultData(mRunFault);
                break;
            case DevBatch.DATA_HW_FAULT:
                holder.setTextView(R.id.tv_aging_result, mAgingFailure);
                manage.setAgingResultData(mHwFault);
                break;
            case DevBatch.DATA_ALL_FAULT:
                holder.setTextView(R.id.tv_aging_result, mAgingFailure);
                manage.setAgingResultData(mAllFault);
                break;
            case DevBatch.DATA_NO_AGING:
                holder.setTextView(R.id.tv_aging_result, mNoAging);
                manage.setAgingResultData(mNoAging);
                break;
            // This is the only column that handles DATA_OVER_TEMP, and here the view and the model
            // both get mAgingFailure.
            case DevBatch.DATA_OVER_TEMP:
                holder.setTextView(R.id.tv_aging_result, mAgingFailure);
                manage.setAgingResultData(mAgingFailure);
                break;
        }
    }

    /**
     * Finds the row whose MAC equals the device address, appends a new row if there is none, stores
     * flag as its send-params code and refreshes the whole list.
     */
    public void setSendData(BleRssiDevice modBean, int flag, String detail) {

        DevManage manage = null;
        // The loop does not break, so if two rows share a MAC the later one is updated.
        for (int i = 0; i < mDatas.size(); i++) {
            // Plain equals, so the MAC strings must match exactly, including letter case.
            if (mDatas.get(i).getDevMac().equals(modBean.getBleAddress())) {
                manage = mDatas.get(i);
            }
        }
        if (manage == null) {
            // A new row is numbered one past getCount() (a count of 3 gives number 4) and takes
            // the device's BLE name and address.
            DevManage mode = new DevManage(getCount() + 1, modBean.getBleName(), modBean.getBleAddress());
            mDatas.add(mode);
            manage = mode;
        }
        // Only the send-params code changes; the sleep, aging and aging-result codes keep their
        // values.
        manage.setSendParams(flag);
        // A null detail leaves any earlier detail text in place.
        if (detail != null)
            manage.setDetailData(detail);

        // Refreshes the whole list, which re-runs setItemData and turns the new code into text.
        this.notifyDataSetChanged();
    }
}
