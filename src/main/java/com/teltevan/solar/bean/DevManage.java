/*
 * Serializable per-device record for device management. It holds the number, name and MAC, a
 * status code for each of four steps (params, sleep, aging and aging result), and a text string to
 * go with each step. It also offers two label formats, one for each way the name and MAC are
 * shown.
 */
package com.teltevan.solar.bean;

import java.io.Serializable;

public class DevManage implements Serializable {
    private int mDevNo = 0;
    private String mDevName;
    private String mDevMac;

    private int mSendParams = -1;   //-1：未发；0：失败；1：成功
    private int mSendSleep = -1;
    private int mSendAging = -1;
    private int mAgingResult = -1;
    /**
     * Unlike the four step strings below, which start as "", this stays null until setDetailData
     * is called, so callers must check for null before using it.
     */
    private String mDetailData;
    private String mSendParamsData = "";
    private String mSendSleepData = "";
    private String mSendAgingData = "";
    private String mAgingResultData = "";

    /**
     * Only the identity is set here, so every step status starts at -1 and every step string
     * starts empty.
     */
    public DevManage(int devNo, String devName, String devMac) {
        mDevNo = devNo;
        mDevName = devName;
        mDevMac = devMac;
    }

    public int getDevNo() {
        return mDevNo;
    }

    public void setDevNo(int mDevNo) {
        this.mDevNo = mDevNo;
    }

    /**
     * Puts the name and the MAC on two lines, for example "Lamp" and "AA:BB" give "Lamp\nAA:BB". A
     * null name shows as the text "null".
     */
    public String getDevId() {
        return mDevName + "\n" + mDevMac;
    }

    public String getDevName() {
        return mDevName;
    }

    /**
     * Puts the name and the MAC on one line, for example "Lamp" and "AA:BB" give "Lamp(AA:BB)".
     */
    public String getId() {
        return mDevName + "(" + mDevMac + ")";
    }

    public void setDevName(String mDevName) {
        this.mDevName = mDevName;
    }

    public String getDevMac() {
        return mDevMac;
    }

    public void setDevMac(String mDevMac) {
        this.mDevMac = mDevMac;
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

    public String getDetailData() {
        return mDetailData;
    }

    public void setDetailData(String mDetailData) {
        this.mDetailData = mDetailData;
    }

    public String getSendParamsData() {
        return mSendParamsData;
    }

    public void setSendParamsData(String mSendParamsData) {
        this.mSendParamsData = mSendParamsData;
    }

    public String getSendSleepData() {
        return mSendSleepData;
    }

    public void setSendSleepData(String mSendSleepData) {
        this.mSendSleepData = mSendSleepData;
    }

    public String getSendAgingData() {
        return mSendAgingData;
    }

    public void setSendAgingData(String mSendAgingData) {
        this.mSendAgingData = mSendAgingData;
    }

    public String getAgingResultData() {
        return mAgingResultData;
    }

    public void setAgingResultData(String mAgingResultData) {
        this.mAgingResultData = mAgingResultData;
    }
}
