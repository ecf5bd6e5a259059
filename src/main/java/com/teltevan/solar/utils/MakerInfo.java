/*
 * Keeps a maker name and service phone in one lazily created shared instance, and provides static
 * helpers for the hex text exchanged with the device. Strings become runs of four hex digits per
 * UTF-16 unit. encodeUnicode frames a list of such runs into bytes with a header, a count and the
 * reversed header as trailer, and decodeUnicode reads runs back until an "ffff" fill group.
 * getMakerPhone and getWarrantyPeriod read two-digit hex fields through BleUtil.
 */
package com.teltevan.solar.utils;

import cn.com.heaton.blelibrary.ble.utils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

public class MakerInfo {

    private static final String TAG = "dev";

    /**
     * Set on the first getInstance call and never replaced afterwards.
     */
    private static MakerInfo instance;

    /**
     * These defaults are returned until a setter stores other values.
     */
    private String mMaker = "示例制造商";//缺省值
    private String mServicePhone = "10000000000";

    private MakerInfo() {
    }

    public static MakerInfo getInstance() {
        // The second null check inside the lock stops two threads that both saw null from each
        // creating an instance.
        if (instance == null) {
            synchronized (MakerInfo.class) {
                if (instance == null) {
                    instance = new MakerInfo();
                }
            }
        }
        return instance;
    }

    public String getMaker() {
        return mMaker;
    }

    public void setMaker(String maker) {
        mMaker = maker;
    }

    public String getServicePhone() {
        return mServicePhone;
    }

    public void setServicePhone(String mServicePhone) {
        this.mServicePhone = mServicePhone;
    }

    public static final int SINGLE_LEN = 32;

    public static final String HEAD_TX = "AC";//发送协议头
    public static final String HEAD_RX = "BA";//接收协议头
    public static final String RX_READ_STATE = "B4";//读取状态
    public static final String RX_READ_SET = "B0";//读取设置
    public static final String RX_READ_EEPROM = "BC";//读取EEPROM数据
    public static final String RX_SEND_SET = "B2";//设置数据
    public static final String RX_SEND_TEST = "B1";//设置测试模式
    public static final String RX_WRITE_FACTORY_INFO = "BD";//工厂信息设置
    /**
     * Has the same value as HEAD_RX, so a received code that matches one matches both.
     */
    public static final String RX_TEST365_STATE = "BA";

    /**
     * @return 字符串的unicode值
     */
    public static String strToUnicodeHex(String str) {
        StringBuffer unicode = new StringBuffer();
        StringBuffer hex = new StringBuffer();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            unicode.append("\\u" + Integer.toHexString(chars[i]));
        }
        String[] groups = unicode.toString().split("\\\\u");
        for (int i = 1; i < groups.length; i++) {
            if (groups[i].length() < 4)
                groups[i] = padString(groups[i], 4, '0', true);
            hex.append(groups[i]);
        }
        return hex.toString();
    }

    /**
     * @return unicode编码转字符串
     */
    public static String unicodeToStr(String string) {
        if (string == null || string.length() == 0) {
            return "";
        }
        String str = string.toLowerCase();
        StringBuffer result = new StringBuffer();
        String[] hex = str.split("\\\\u");
        for (int i = 1; i < hex.length; i++) {
            int data = Integer.parseInt(hex[i], 16);
            result.append((char) data);
        }
        return result.toString();
    }

    public static String padString(String src, int len, char ch, boolean isLeft) {
        // Null or empty input yields null rather than a padded string.
        if (src == null || src.length() == 0) {
            return null;
        }

        String sh = String.valueOf(ch);
        int srcLen = src.length();

        // Adds one pad char per pass until the length reaches len. Longer input is returned
        // unchanged, never cut. For example, "7" with len 2, '0' and left gives "07".
        if (srcLen < len) {
            while (srcLen < len) {
                StringBuffer strBuffer = new StringBuffer();
                if (isLeft) {
                    strBuffer.append(sh);
                    strBuffer.append(src);
                } else {
                    strBuffer.append(src);
                    strBuffer.append(sh);
                }

                src = strBuffer.toString();
                srcLen = src.length();
            }
        }

        return src;
    }

    /**
     * @return 厂商相关信息
     */
    public static byte[] encodeUnicode(List<String> list, String head, String rxHead, int count) {
        // A null list, a null or empty header, or a count below 1 makes the method return null.
        if (list != null && head != null && head.length() > 0 && rxHead != null && rxHead.length() > 0 && count > 0) {
            StringBuffer stringBuffer = new StringBuffer();
            StringBuffer strBuffer2 = new StringBuffer();
            strBuffer2.append(head);
            // The trailer is the header reversed, so "AC" closes the frame with "CA".
            String headTail = strBuffer2.reverse().toString();
            strBuffer2.setLength(0);
            stringBuffer.append(head);
            stringBuffer.append(rxHead);
            // The count goes in as two hex digits, so 3 gives "03". Above 255 it takes three
            // digits, because padString never truncates. The count is not compared with the list
            // size.
            stringBuffer.append(padString(Integer.toHexString(count), 2, '0', true));
            for (int i = 0; i < list.size(); i++) {
                String str = list.get(i);
                System.out.println(str);
                String[] hex = {strToUnicodeHex(str)};//0012 34..  每四个16进制字符为单位，代表一个字符
                for (int j = 0; j < hex.length; j++) {
                    if (hex[j].length() < 4) {//不够四位，补0
                        hex[j] = padString(hex[j], 4, '0', true);
                    }
                    strBuffer2.append(hex[j]);
                }
                // Each string fills a 64-digit slot, enough for 16 chars, right-padded with f; a
                // longer string overflows its slot instead of being cut. For example, ["A"] with
                // "AC", "BD" and 1 gives "ACBD01", then "0041", then 60 f digits, then "CA".
                stringBuffer.append(padString(strBuffer2.toString(), 64, 'f', false));//不足64位，补F
                strBuffer2.setLength(0);
            }

            stringBuffer.append(headTail);
            return ByteUtils.hexStr2Bytes(stringBuffer.toString());
        } else {
            return null;
        }
    }

    /**
     * @param hex unicode的hex数据
     * @param end 结束位置，-1代表一直到end
     * @return 解码后的字符串列表
     */

    public static List<String> decodeUnicode(String hex, int end) {
        if (hex == null) {
            return null;
        }

        List<String> list = new ArrayList<>();
        StringBuffer stringBuffer = new StringBuffer();
        int endIndex = hex.length();
        int i = 0;
        try {
            // Reads four digits per step from the start. It stops at the first "ffff" group, which
            // matches the fill that encodeUnicode writes, or once i reaches end when end is not
            // -1. end counts hex digits, so end 8 allows two characters. For example,
            // "00410042ffff" decodes to "AB".
            while (i < endIndex) {
                String temp = hex.substring(i, i + 4);
                if ((end == -1 || i < end) && !temp.toLowerCase().equals("ffff")) {
                    if (temp.substring(0, 2).equals("00")) {
                        temp = temp.substring(2);
                    }
                    stringBuffer.append(unicodeToStr("\\u" + temp));
                    i += 4;
                } else {
                    break;
                }
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return null;
        }
        // On success the list holds exactly one element with the whole decoded text.
        list.add(stringBuffer.toString());
        return list;
    }

    /**
     * @return 厂商电话
     */
    public static String getMakerPhone(String str) {
        StringBuffer stringBuffer = new StringBuffer();
        String tempStr;
        // Reads two hex digits at a time and stops at the first "FF" pair, in either case. An
        // odd-length input with no FF before its end throws StringIndexOutOfBoundsException to the
        // caller.
        for (int i = 0; i < str.length(); ) {
            tempStr = str.substring(i, i + 2).toUpperCase();

            if (tempStr.equals("FF")) {
                break;
            } else {
                stringBuffer.append(BleUtil.Companion.instance().hexToStr(tempStr));
                i += 2;
            }
        }
        return stringBuffer.toString();
    }

    /**
     * @return 保修时间
     */
    public static String getWarrantyPeriod(String str) {
        // Takes the first six hex digits as three two-digit fields, puts "20" before the first
        // field and joins the three with "-". An input shorter than six digits throws
        // StringIndexOutOfBoundsException.
        return "20" + BleUtil.Companion.instance().hexToStr(str.substring(0, 2)) + "-" + BleUtil.Companion.instance().hexToStr(str.substring(2, 4)) + "-" + BleUtil.Companion.instance().hexToStr(str.substring(4, 6));
    }

}
