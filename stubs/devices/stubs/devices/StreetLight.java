// Test stand-in: a simulated solar street light ("3U1040-AL0021", boost 12 V, 3S ternary battery) answering the app's Sl protocol.
package stubs.devices;

import com.teltevan.solar.enums.EDeviceType;
import com.teltevan.solar.enums.EModel;
import com.teltevan.solar.enums.EProCode;

import java.util.Arrays;

/**
 * Night, 90 minutes after dusk, the lamp on its time-slot brightness. Page 4/5 parameters
 * (SlParamsFrag layout): battery id, 5 x slot duration (10 min) and brightness (%), current
 * level (0.1 A), LVD/LVR/light-control V (0.01 V), light delay, save mode, save start/end V,
 * save ratio, over-protect/recovery/float V; capacity, induction delay, 5 x nobody brightness.
 */
public class StreetLight extends StandInDevice {
    private static final int NIGHT_MINUTES = 90;
    private double batteryVolt = 11.46;
    private double dayDischargeWh = 18.3;

    public StreetLight() {
        super("3U1040-AL0021", "C8:47:8C:3A:00:21", -44, EDeviceType.SL.getK(), EModel.ST_3U1040.getK());
        makerPages("LumaSol Lighting", "13800138000", 2027, 6, 30);
        agingPage(30, 30, 2024, 11, 5, 9, 42);
        // 3S ternary (0x1b); 4 h/2 h/3 h/2 h/1 h at 100/70/40/60/80 %; 2.0 A; LVD 9.00, LVR 9.80,
        // light 5.00 V; save mode 0x41, 12.00 -> 10.20 V, ratio 2; over 12.50, recovery 12.30 V
        page(4, "1b180c120c06644628" + "3c50" + "0014038403d401f4" + "004104b003fc02" + "04e204ce0000");
        // 24 Ah, induction delay 30 s, nobody 30/30/20/20/30 %, written 2024-11-05 10:15
        page(5, "00181e1e1e14141e" + "00000000000000000000000000" + "180b050a0f" + "000000000000");
        logPages(123, 3104, 36, 20, 380, 300, 1250, 1080, 900);
    }

    @Override
    boolean paramsInRange(byte[] r) {
        int hours = 0;
        for (int i = 1; i <= 5; i++) {
            hours += r[i] & 0xff;
            if ((r[i] & 0xff) > 72 || (r[i + 5] & 0xff) > 100 || (r[i + 34] & 0xff) > 100) {
                return false;
            }
        }
        for (int i : new int[]{13, 15, 17, 21, 23, 26, 28, 30}) {
            if (u16(r, i) > 2000) {
                return false;
            }
        }
        int save = r[20] & 0xff;
        return hours <= 144 && u16(r, 11) >= 1 && u16(r, 11) <= 30 && (r[25] & 0xff) <= 100
                && (save == 0x00 || save == 0x40 || save == 0x41 || save == 0xff);
    }

    /** Brightness of the time slot the night has reached, 0 after the last slot. */
    private int slotBrightness(byte[] r) {
        int minutes = 0;
        for (int i = 1; i <= 5; i++) {
            minutes += (r[i] & 0xff) * 10;
            if (NIGHT_MINUTES < minutes) {
                return r[i + 5] & 0xff;
            }
        }
        return 0;
    }

    /** One live reading; each call is 2 s of the night (the battery drains with the lamp). */
    @Override
    byte[] live() {
        byte[] r = params();
        boolean low = batteryVolt * 100 <= u16(r, 13);
        boolean over = batteryVolt * 100 >= u16(r, 26);
        int brightness = testBrightness >= 0 ? testBrightness : sleeping || low ? 0 : slotBrightness(r);
        double loadCur = u16(r, 11) / 10.0 * brightness / 100;
        double loadVolt = loadCur > 0 ? 36.0 : 0;
        double batCur = -(loadVolt * loadCur) / 0.9 / batteryVolt;
        dayDischargeWh += loadVolt * loadCur * 2 / 3600;

        byte[] f = new byte[64];
        Arrays.fill(f, 40, 64, (byte) 0xff);
        f[0] = 0x10;
        f[1] = r[0];
        put16(f, 2, (int) Math.round(batteryVolt * 100));
        put16(f, 4, (int) Math.round(loadCur * 10));
        put16(f, 6, (int) Math.round(loadVolt * 100));
        put16(f, 8, 85);
        f[12] = (byte) ((low ? 0x08 : 0) | (over ? 0x10 : 0) | (sleeping ? 0x20 : 0));
        put16(f, 13, 425);
        put16(f, 15, (int) Math.round(dayDischargeWh * 10));
        f[17] = (byte) (22 + 100);
        f[18] = (byte) (27 + 100 + brightness / 25);
        for (int cell = 0; cell < 3; cell++) {
            put16(f, 19 + 2 * cell, (int) Math.round(batteryVolt * 100 / 3));
        }
        put16(f, 25, 0xffff);
        put16(f, 27, 90);
        f[29] = (byte) EProCode.SL_BOOST_VOLTAGE_12_V.getKey();
        f[31] = 0x12;
        put16(f, 32, 500);
        put16(f, 36, 8);
        put16(f, 38, (int) Math.round(batCur * 10));
        batteryVolt -= loadCur * 0.001;
        return f;
    }
}
