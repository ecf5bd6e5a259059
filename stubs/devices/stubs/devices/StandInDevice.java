// Test stand-in: base of the simulated solar devices behind Robolectric's Bluetooth shadows (GATT link, 128x32-byte EEPROM, command protocol).
package stubs.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;
import java.util.UUID;

/**
 * One device as the app sees it over BLE: it advertises its name, accepts a GATT connection
 * (service fd00, write fd01, notify fd03 + CCC), reassembles the app's 20-byte writes into
 * "ac ... ca" frames and answers each with "ba ... ab" notifications of at most 20 bytes.
 * Replies are computed from the request, the EEPROM image and the device's live state.
 * Requests are "ac cmd len payload ca": ac0000ca handshake; acb400ca live; acbc03 60 hi lo ca
 * read 0x60 bytes (3 pages) from byte address hi lo; acb240+64 params; acb101+v light;
 * acb800ca sleep; acbd40+64 maker; acbe20/acbf20+32 factory/user password; acb920+32 aging.
 */
public abstract class StandInDevice {
    public static final UUID SERVICE = uuid16("fd00");
    public static final UUID WRITE = uuid16("fd01");
    public static final UUID NOTIFY = uuid16("fd03");
    public static final UUID CCC = uuid16("2902");
    /** Passwords the devices start with (6 digits). */
    public static final String USER_PASSWORD = "123456";
    public static final String FACTORY_PASSWORD = "888888";

    /** Result codes, sent as "ba <code> 00 ab". */
    static final int OK = 0x11, FAILED = 0x10, OVER_RANGE = 0x1a, PWD_ERROR = 0x27, LIGHT_OK = 0x13,
            LIGHT_FAILED = 0x14, SLEEP_OK = 0x21, MAKER_OK = 0x2d, MAKER_FAILED = 0x28,
            PWD_CHANGED = 0x2e, PWD_NOT_CHANGED = 0x2f;
    static final int PROTOCOL_VERSION = 2;

    public final String name;
    public final String address;
    public final int rssi;
    private final int typeKey;
    private final int modelKey;
    /** 128 pages of 32 bytes; unwritten bytes are 0xff. */
    protected final byte[][] eeprom = new byte[128][32];
    protected String userPassword = USER_PASSWORD;
    protected String factoryPassword = FACTORY_PASSWORD;
    /** Brightness set by the light command for this connection, -1 when none. */
    protected int testBrightness = -1;
    protected boolean sleeping;
    private BluetoothDevice remote;
    private volatile Link link;

    StandInDevice(String name, String address, int rssi, int typeKey, int modelKey) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
        this.typeKey = typeKey;
        this.modelKey = modelKey;
        for (byte[] page : eeprom) {
            Arrays.fill(page, (byte) 0xff);
        }
        namePage();
    }

    /** The 64 data bytes of the live frame. */
    abstract byte[] live();

    /** Whether a 64-byte parameter record is within what this device accepts. */
    abstract boolean paramsInRange(byte[] record);

    // ---------------------------------------------------------------- radio

    /** Registers the device with the shadowed adapter; connectGatt on it reaches {@link #onNewGatt}. */
    void attach(BluetoothAdapter adapter) {
        remote = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadow = Shadows.shadowOf(remote);
        shadow.setName(name);
        shadow.setGattConnectionInterceptor(this::onNewGatt);
    }

    /** One advertisement: flags, complete local name, 16-bit service fd00. */
    ScanResult scanResult() {
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream adv = new ByteArrayOutputStream();
        adv.write(new byte[]{0x02, 0x01, 0x06}, 0, 3);
        adv.write(n.length + 1);
        adv.write(0x09);
        adv.write(n, 0, n.length);
        adv.write(new byte[]{0x03, 0x03, 0x00, (byte) 0xfd}, 0, 4);
        return new ScanResult(remote, ScanRecord.parseFromBytes(adv.toByteArray()), rssi, SystemClock.elapsedRealtimeNanos());
    }

    private void onNewGatt(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = Shadows.shadowOf(gatt);
        Link l = new Link(gatt, shadow.getGattCallback());
        shadow.setGattCallback(l);
        shadow.addDiscoverableService(l.service);
        shadow.allowCharacteristicNotification(l.notify);
        link = l;
        // The link layer comes up a little after the app asked for it.
        main().postDelayed(() -> {
            if (link == l) {
                shadow.notifyConnection(address);
            }
        }, 60);
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    /** The app's side of one GATT connection, seen through the shadow's callback slot. */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        final ByteArrayOutputStream rx = new ByteArrayOutputStream();
        long lastRx;
        boolean notifying;

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
            notify.addDescriptor(new BluetoothGattDescriptor(CCC,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(write);
            service.addCharacteristic(notify);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                notifying = false;
                rx.reset();
                if (link == this) {
                    link = null;
                    testBrightness = -1;
                }
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (CCC.equals(d.getUuid())) {
                notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            if (WRITE.equals(ch.getUuid()) && ch.getValue() != null) {
                received(ch.getValue());
            }
            app.onCharacteristicWrite(g, ch, status);
        }

        /** Collects write chunks; a pause of over 1 s or the start of a new request drops an unfinished frame. */
        private void received(byte[] chunk) {
            long now = SystemClock.uptimeMillis();
            if (now - lastRx > 1000 || frameLength(chunk) > 0) {
                rx.reset();
            }
            lastRx = now;
            rx.write(chunk, 0, chunk.length);
            byte[] buf = rx.toByteArray();
            int need = frameLength(buf);
            if (need < 0) {
                rx.reset();
                send(result(FAILED));
            } else if (need > 0 && buf.length >= need) {
                rx.reset();
                send(buf[need - 1] == (byte) 0xca ? handle(Arrays.copyOf(buf, need)) : result(FAILED));
            }
        }

        /** Notifies the reply in chunks of 20 bytes, 10 ms apart. */
        private void send(byte[] reply) {
            for (int off = 0, i = 0; off < reply.length; off += 20, i++) {
                byte[] part = Arrays.copyOfRange(reply, off, Math.min(reply.length, off + 20));
                main().postDelayed(() -> {
                    if (notifying && link == this) {
                        notify.setValue(part);
                        app.onCharacteristicChanged(gatt, notify, part);
                    }
                }, 20 + 10L * i);
            }
        }
    }

    /** Bytes the frame in buf needs ("ac cmd len", len fixed per command): 0 = not known yet, -1 = not a request. */
    private static int frameLength(byte[] buf) {
        if (buf.length < 3) {
            return buf.length > 0 && buf[0] != (byte) 0xac ? -1 : 0;
        }
        int len;
        switch (buf[1] & 0xff) {
            case 0x00: case 0xb4: case 0xb8:
                len = 0;
                break;
            case 0xb1:
                len = 1;
                break;
            case 0xbc:
                len = 3;
                break;
            case 0xb2: case 0xbd:
                len = 0x40;
                break;
            case 0xb9: case 0xbe: case 0xbf:
                len = 0x20;
                break;
            default:
                return -1;
        }
        return buf[0] == (byte) 0xac && (buf[2] & 0xff) == len ? 4 + len : -1;
    }

    // ---------------------------------------------------------------- protocol

    byte[] handle(byte[] f) {
        int cmd = f[1] & 0xff;
        byte[] payload = Arrays.copyOfRange(f, 3, f.length - 1);
        switch (cmd) {
            case 0x00:
                return bytes(0xba, 0x00, 0x00, PROTOCOL_VERSION, typeKey, modelKey, 0xab);
            case 0xb4: {
                byte[] live = live();
                byte[] out = new byte[live.length + 4];
                out[0] = (byte) 0xba;
                out[1] = (byte) 0xb4;
                out[2] = (byte) live.length;
                System.arraycopy(live, 0, out, 3, live.length);
                out[out.length - 1] = (byte) 0xab;
                return out;
            }
            case 0xbc:
                return pages(payload[0] & 0xff, u16(payload, 1));
            case 0xb2:
                return result(writeParams(payload));
            case 0xb1: {
                int v = payload[0] & 0xff;
                if (v > 100) {
                    return result(LIGHT_FAILED);
                }
                testBrightness = v;
                sleeping = false;
                return result(LIGHT_OK);
            }
            case 0xb8:
                sleeping = true;
                testBrightness = -1;
                return result(SLEEP_OK);
            case 0xbd:
                return result(writeMaker(payload));
            case 0xbe: case 0xbf:
                return result(changePassword(cmd == 0xbe, payload));
            case 0xb9:
                return result(startAging(payload));
            default:
                return result(FAILED);
        }
    }

    /** "ba bc <bytes>" + whole pages from the byte address (wrapping after page 127) + "hi lo ab". */
    private byte[] pages(int bytes, int byteAddress) {
        int count = bytes / 32;
        if (count == 0 || bytes != count * 32) {
            return result(FAILED);
        }
        byte[] out = new byte[bytes + 6];
        out[0] = (byte) 0xba;
        out[1] = (byte) 0xbc;
        out[2] = (byte) bytes;
        for (int i = 0; i < count; i++) {
            System.arraycopy(eeprom[(byteAddress / 32 + i) & 127], 0, out, 3 + 32 * i, 32);
        }
        out[out.length - 3] = (byte) (byteAddress >> 8);
        out[out.length - 2] = (byte) byteAddress;
        out[out.length - 1] = (byte) 0xab;
        return out;
    }

    /** Record bytes 0-31 become page 4, 32-57 page 5; the password (58-63) is checked, not kept. */
    private int writeParams(byte[] p) {
        String pwd = digits(p, 58);
        if (!pwd.equals(userPassword) && !pwd.equals(factoryPassword)) {
            return PWD_ERROR;
        }
        if (!paramsInRange(p)) {
            return OVER_RANGE;
        }
        System.arraycopy(p, 0, eeprom[4], 0, 32);
        System.arraycopy(p, 32, eeprom[5], 0, 26);
        Arrays.fill(eeprom[5], 26, 32, (byte) 0);
        return OK;
    }

    /** Name (32 bytes UTF-16) to page 1; phone (15), warranty y m d and 8 spare bytes to page 2. */
    private int writeMaker(byte[] p) {
        if (!digits(p, 58).equals(factoryPassword)) {
            return MAKER_FAILED;
        }
        System.arraycopy(p, 0, eeprom[1], 0, 32);
        System.arraycopy(p, 32, eeprom[2], 0, 26);
        Arrays.fill(eeprom[2], 26, 32, (byte) 0xff);
        return MAKER_OK;
    }

    /** New password (6) + 15 x ff + min h d m yy + old password (6). */
    private int changePassword(boolean factory, byte[] p) {
        String next = digits(p, 0);
        String old = digits(p, 26);
        if (next.length() != 6 || !(factory ? old.equals(factoryPassword)
                : old.equals(userPassword) || old.equals(factoryPassword))) {
            return PWD_NOT_CHANGED;
        }
        if (factory) {
            factoryPassword = next;
        } else {
            userPassword = next;
        }
        return PWD_CHANGED;
    }

    /** Discharge min, charge min, f0 0f 00, 16 x ff, yy m d h mi, password: kept as page 3 (date = made date, in BCD). */
    private int startAging(byte[] p) {
        if (!digits(p, 26).equals(factoryPassword)) {
            return PWD_ERROR;
        }
        System.arraycopy(p, 0, eeprom[3], 0, 26);
        for (int i = 21; i < 26; i++) {
            eeprom[3][i] = bcd(p[i] & 0xff);
        }
        Arrays.fill(eeprom[3], 26, 32, (byte) 0xff);
        return OK;
    }

    // ---------------------------------------------------------------- helpers

    static byte[] result(int code) {
        return bytes(0xba, code, 0x00, 0xab);
    }

    static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    /** Six bytes 0-9 as a digit string; any other byte makes it shorter than 6. */
    private static String digits(byte[] p, int from) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < from + 6; i++) {
            if (p[i] >= 0 && p[i] <= 9) {
                sb.append((char) ('0' + p[i]));
            }
        }
        return sb.toString();
    }

    static int u16(byte[] b, int i) {
        return ((b[i] & 0xff) << 8) | (b[i + 1] & 0xff);
    }

    static void put16(byte[] b, int i, int v) {
        b[i] = (byte) (v >> 8);
        b[i + 1] = (byte) v;
    }

    static UUID uuid16(String hex) {
        return UUID.fromString("0000" + hex + "-0000-1000-8000-00805f9b34fb");
    }

    /** Writes hex text ("1b18...") from the start of a page; the rest keeps its value. */
    void page(int page, String hex) {
        for (int i = 0; i < hex.length() / 2; i++) {
            eeprom[page][i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
    }

    /** Page 1 maker name (UTF-16, 2 bytes a char) and page 2 phone digits + warranty date. */
    void makerPages(String maker, String phone, int year, int month, int day) {
        for (int i = 0; i < maker.length() && i < 16; i++) {
            eeprom[1][2 * i] = (byte) (maker.charAt(i) >> 8);
            eeprom[1][2 * i + 1] = (byte) maker.charAt(i);
        }
        for (int i = 0; i < phone.length() && i < 15; i++) {
            eeprom[2][i] = (byte) (phone.charAt(i) - '0');
        }
        eeprom[2][15] = (byte) (year % 100);
        eeprom[2][16] = (byte) month;
        eeprom[2][17] = (byte) day;
    }

    /** Page 3 as an aging command leaves it; its date (bytes 21-25) is the manufacture date, one BCD byte per field (the app shows the 10 hex digits as they are: yymmddhhmi). */
    void agingPage(int dischargeMin, int chargeMin, int year, int month, int day, int hour, int minute) {
        byte[] p = eeprom[3];
        p[0] = (byte) dischargeMin;
        p[1] = (byte) chargeMin;
        p[2] = (byte) 0xf0;
        p[3] = (byte) 0x0f;
        p[4] = 0;
        p[21] = bcd(year % 100);
        p[22] = bcd(month);
        p[23] = bcd(day);
        p[24] = bcd(hour);
        p[25] = bcd(minute);
    }

    /** 0-99 as two decimal digits in one byte, e.g. 18 -> 0x18. */
    private static byte bcd(int v) {
        return (byte) (v / 10 << 4 | v % 10);
    }

    /** Page 12: "AT+NAME=" + name, last byte = length of both. */
    private void namePage() {
        byte[] text = ("AT+NAME=" + name).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(text, 0, eeprom[12], 0, Math.min(31, text.length));
        eeprom[12][31] = (byte) text.length;
    }

    /**
     * Page 15 (run days - 1, current log page) and the daily log ring in pages 16-115:
     * hw alarms, run alarms, day/night/light-load hours (10 min), load V max, PV V max/min,
     * day charge/discharge (0.1), outer/inner temp max/min (signed C), battery V max/min (0.01).
     */
    void logPages(int days, long seed, int loadVolt, int pvMax, int chargeBase, int dischargeBase,
                  int batMax, int batMin, int lowVoltAlarmBelow) {
        Random r = new Random(seed);
        for (int d = 0; d < days; d++) {
            byte[] p = eeprom[16 + d % 100];
            Arrays.fill(p, (byte) 0);
            boolean rainy = r.nextInt(8) == 0;
            int min = batMin - r.nextInt(rainy ? 200 : 40);
            p[1] = (byte) (min < lowVoltAlarmBelow ? 0x08 : 0);
            p[2] = (byte) (60 + r.nextInt(13));
            p[3] = (byte) (144 - p[2]);
            p[4] = (byte) (24 + r.nextInt(7));
            p[5] = (byte) (loadVolt - r.nextInt(2));
            p[6] = (byte) (pvMax - (rainy ? 4 : r.nextInt(3)));
            p[7] = 0;
            put16(p, 10, rainy ? chargeBase / 3 : chargeBase + r.nextInt(100));
            put16(p, 12, dischargeBase + r.nextInt(60));
            p[14] = (byte) (24 + r.nextInt(9));
            p[15] = (byte) (8 + r.nextInt(8));
            p[16] = (byte) (30 + r.nextInt(10));
            p[17] = (byte) (12 + r.nextInt(8));
            put16(p, 19, batMax - r.nextInt(25));
            put16(p, 25, min);
        }
        put16(eeprom[15], 0, days - 1);
        eeprom[15][2] = (byte) (16 + (days - 1) % 100);
    }

    /** The record of pages 4 and 5 (64 bytes). */
    byte[] params() {
        byte[] p = new byte[64];
        System.arraycopy(eeprom[4], 0, p, 0, 32);
        System.arraycopy(eeprom[5], 0, p, 32, 32);
        return p;
    }
}
