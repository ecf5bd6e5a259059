/*
 * Record of one device in a batch run. It holds the BleRssiDevice and four status codes, one each
 * for sending params, sending sleep, sending aging and the aging result. Each code starts at
 * DATA_NONE and is later set to one of the result constants from 0 to 11.
 */
package com.teltevan.solar.bean;

public class DevBatch {
    //结果值中：0失败 1成功 2未连接 3无回复 4校验错误  特别挚高值：5过压 6老化中 7运行故障 8硬件故障 9全故障
    public final static int DATA_FAILURE = 0;
    public final static int DATA_SUCCESS = 1;
    public final static int DATA_CONNECT_FAILURE = 2;
    public final static int DATA_NO_RESPONSE = 3;
    public final static int DATA_WRONG_PWD = 4;
    public final static int DATA_OVER_RANGE = 5;
    public final static int DATA_IS_AGING = 6;
    public final static int DATA_RUN_FAULT = 7;
    public final static int DATA_HW_FAULT = 8;
    public final static int DATA_ALL_FAULT = 9;
    public final static int DATA_NO_AGING = 10;//校验数据时未检测到老化
    public final static int DATA_OVER_TEMP = 11; //超温
    /**
     * -1 lies outside the result range, so it marks a step that has not reported yet.
     */
    public final static int DATA_NONE = -1;

    private BleRssiDevice bleRssiDevice;
    /**
     * The four status fields are independent: setting one never changes another.
     */
    private int mSendParams = DATA_NONE;
    private int mSendSleep = DATA_NONE;
    private int mSendAging = DATA_NONE;
    private int mAgingResult = DATA_NONE;

    public BleRssiDevice getBleRssiDevice() {
        return bleRssiDevice;
    }

    public void setBleRssiDevice(BleRssiDevice bleRssiDevice) {
        this.bleRssiDevice = bleRssiDevice;
    }

    public int getSendParams() {
        return mSendParams;
    }

    public void setSendParams(int mSendParams) {
        this.mSendParams = mSendParams;
    }

    public int getSendSleep() {
        return mSendSleep;
    }

    public void setSendSleep(int sendSleep) {
        this.mSendSleep = sendSleep;
    }

    public int getSendAging() {
        return mSendAging;
    }

    public void setSendAging(int mSendAging) {
        this.mSendAging = mSendAging;
    }

    public int getAgingResult() {
        return mAgingResult;
    }

    public void setAgingResult(int mAgingResult) {
        this.mAgingResult = mAgingResult;
    }
}
