/*
 * Plain bean for one saved parameter file: its number, name, path and whether it is selected in a
 * list.
 */
package com.teltevan.solar.bean;

public class FileParams{
    private int mFileNo;
    private String mFileName;
    private String mFilePath;
    /**
     * Not set by the constructor, so it starts false until setChecked is called.
     */
    private boolean isChecked;

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String mFilePath) {
        this.mFilePath = mFilePath;
    }

    public int getFileNo() {
        return mFileNo;
    }

    public void setFileNo(int mFileNo) {
        this.mFileNo = mFileNo;
    }

    public void setFileName(String mFileName) {
        this.mFileName = mFileName;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getFileName() {
        return mFileName;
    }

    /**
     * Stores the values as given, and none of them is checked, so a null name or path stays null.
     */
    public FileParams(int mFileNo, String mFileName, String mFilePath) {
        this.mFileNo = mFileNo;
        this.mFileName = mFileName;
        this.mFilePath = mFilePath;
    }
}
