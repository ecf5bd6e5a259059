// Stand-in for the Android-BLE library, written for this app: the advertising data of a scan result.
package cn.com.heaton.blelibrary.ble.model;

import android.util.SparseArray;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class ScanRecord {
    private final byte[] bytes;
    private int advertiseFlags = -1;
    private int txPowerLevel = Integer.MIN_VALUE;
    private String deviceName;
    private final List<UUID> serviceUuids = new ArrayList<>();
    private final SparseArray<byte[]> manufacturerSpecificData = new SparseArray<>();

    private ScanRecord(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * Reads the length-type-value structures of an advertisement (flags, service UUIDs, local
     * name, TX power, manufacturer data). Never returns null: a malformed tail is dropped and the
     * fields read before it are kept.
     */
    public static ScanRecord parseFromBytes(byte[] scanRecord) {
        ScanRecord record = new ScanRecord(scanRecord == null ? new byte[0] : scanRecord);
        byte[] b = record.bytes;
        int i = 0;
        while (i < b.length) {
            int len = b[i] & 0xff;
            if (len == 0 || i + len >= b.length) {
                break;
            }
            int type = b[i + 1] & 0xff;
            int start = i + 2;
            int end = i + 1 + len;
            switch (type) {
                case 0x01:
                    record.advertiseFlags = b[start] & 0xff;
                    break;
                case 0x02: case 0x03:
                    record.addUuids(b, start, end, 2);
                    break;
                case 0x04: case 0x05:
                    record.addUuids(b, start, end, 4);
                    break;
                case 0x06: case 0x07:
                    record.addUuids(b, start, end, 16);
                    break;
                case 0x08: case 0x09:
                    record.deviceName = new String(b, start, end - start);
                    break;
                case 0x0a:
                    record.txPowerLevel = b[start];
                    break;
                case 0xff:
                    if (end - start >= 2) {
                        int company = (b[start] & 0xff) | ((b[start + 1] & 0xff) << 8);
                        record.manufacturerSpecificData.put(company, Arrays.copyOfRange(b, start + 2, end));
                    }
                    break;
                default:
                    break;
            }
            i = end;
        }
        return record;
    }

    private void addUuids(byte[] b, int start, int end, int size) {
        for (int p = start; p + size <= end; p += size) {
            if (size == 16) {
                ByteBuffer buf = ByteBuffer.wrap(b, p, 16).order(ByteOrder.LITTLE_ENDIAN);
                long lsb = buf.getLong();
                long msb = buf.getLong();
                serviceUuids.add(new UUID(msb, lsb));
            } else {
                long v = 0;
                for (int k = size - 1; k >= 0; k--) {
                    v = (v << 8) | (b[p + k] & 0xff);
                }
                // 16/32-bit UUIDs sit in the Bluetooth base UUID 0000xxxx-0000-1000-8000-00805f9b34fb.
                serviceUuids.add(new UUID((v << 32) | 0x1000L, 0x800000805f9b34fbL));
            }
        }
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getAdvertiseFlags() {
        return advertiseFlags;
    }

    public int getTxPowerLevel() {
        return txPowerLevel;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public List<UUID> getServiceUuids() {
        return serviceUuids;
    }

    public SparseArray<byte[]> getManufacturerSpecificData() {
        return manufacturerSpecificData;
    }
}
