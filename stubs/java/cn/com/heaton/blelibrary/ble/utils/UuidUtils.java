// Stand-in for the Android-BLE library, written for this app: 16-bit UUIDs in the Bluetooth base UUID.
package cn.com.heaton.blelibrary.ble.utils;

import java.util.Locale;

public class UuidUtils {
    /** "fd00" gives "0000fd00-0000-1000-8000-00805f9b34fb". */
    public static String uuid16To128(String uuid16) {
        return "0000" + uuid16.toLowerCase(Locale.ROOT) + "-0000-1000-8000-00805f9b34fb";
    }
}
