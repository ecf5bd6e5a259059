/*
 * Serializable holder for one device's EEPROM read. It keeps the name, the MAC and a SparseArray
 * of strings keyed by int, along with an index, a page count and a selection flag for lists.
 */
package com.teltevan.solar.bean;

import android.util.SparseArray;

import java.io.Serializable;

public class DevEeprom implements Serializable {
    private int mNo;
    private int mPageCnt;
    private String mDevMac;
    private String mDevName;
    private SparseArray<String> mDevEepromArr;
    /**
     * Defaults to false, and mNo and mPageCnt default to 0, because the constructor sets only the
     * name, the MAC and the array.
     */
    private boolean isChecked;

    public DevEeprom(String name, String mac, SparseArray<String> eepromList) {
        mDevName = name;
        mDevMac = mac;
        // The caller's SparseArray is kept by reference, so later changes to it by the caller show
        // up here too.
        mDevEepromArr = eepromList;
    }

    public String getDevName() {
        return mDevName;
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

    public SparseArray<String> getDevEepromArr() {
        return mDevEepromArr;
    }

    public void setDevEepromArr(SparseArray<String> mDevEepromArr) {
        this.mDevEepromArr = mDevEepromArr;
    }

    public int getNo() {
        return mNo;
    }

    public void setNo(int mNo) {
        this.mNo = mNo;
    }

    public int getPageCnt() {
        return mPageCnt;
    }

    public void setPageCnt(int mPageCnt) {
        this.mPageCnt = mPageCnt;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
