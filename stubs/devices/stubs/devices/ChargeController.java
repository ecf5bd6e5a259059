// Test stand-in: a simulated MPPT solar charge controller ("MP1103-CC0007", 12 V gel battery) answering the app's Sc protocol.
package stubs.devices;

import com.teltevan.solar.enums.EDeviceType;
import com.teltevan.solar.enums.EModel;
import com.teltevan.solar.enums.EProCode;

import java.util.Arrays;

/**
 * Daytime, charging from an 18.6 V panel. Page 4/5 parameters (ScParamsFrag layout): battery
 * preset index, voltage level, over-protect/equalize/boost/float/boost-recovery/LVR/LVD (0.01 V),
 * capacity (Ah), low-temp, temp-compensation, max charge current (0.1 A), auto-equalize; load mode,
 * light-control V, after-dark and before-dawn time (10 min), light-control delay.
 */
public class ChargeController extends StandInDevice {
    private double batteryVolt = 13.42;
    private double dayChargeWh = 340;
    private double dayDischargeWh = 96;

    public ChargeController() {
        super("MP1103-CC0007", "C8:47:8C:31:10:07", -52, EDeviceType.SC.getK(), EModel.SC_MP1103.getK());
        makerPages("VoltRidge Power", "4008801234", 2027, 12, 31);
        agingPage(60, 45, 2025, 3, 18, 14, 20);
        // gel (preset 2), 12 V, 15.00/14.60/14.40/13.80/13.20/12.60/11.10 V, 100 Ah, charge at low
        // temperature, compensation 3, max 20.0 A, auto-equalize on
        page(4, "020105dc05b405a00564052804ec04560000006400" + "0300c8000001" + "0000000000");
        // load 24 h on, light control 5.00 V, 4 h after dark, 1 h before dawn, delay 10
        page(5, "000001f40018000600" + "0a" + "00000000000000000000000000000000" + "000000000000");
        logPages(47, 1103, 14, 21, 300, 80, 1460, 1250, 1110);
    }

    @Override
    boolean paramsInRange(byte[] r) {
        for (int i = 2; i <= 14; i += 2) {
            if (u16(r, i) > 6400) {
                return false;
            }
        }
        return (r[0] & 0xff) <= 6 && (r[1] & 0xff) <= 4 && (r[20] & 0xff) <= 1 && (r[21] & 0xff) <= 10
                && u16(r, 22) <= 300 && (r[26] & 0xff) <= 1 && (r[32] & 0xff) <= 4 && u16(r, 34) <= 2000
                && (r[37] & 0xff) <= 72 && (r[39] & 0xff) <= 72;
    }

    /** One live reading; each call is 3 s of the day (charge, load and battery voltage move on). */
    @Override
    byte[] live() {
        byte[] r = params();
        boolean over = batteryVolt * 100 >= u16(r, 2);
        boolean low = batteryVolt * 100 <= u16(r, 14);
        double pvVolt = 18.6;
        double pvCur = over ? 0 : Math.min(5.2, u16(r, 22) / 10.0);
        int mode = r[32] & 0xff;
        boolean loadOn = testBrightness >= 0 ? testBrightness > 0 : !sleeping && !low && (mode == 0 || mode == 1);
        double loadCur = loadOn ? 3.2 * (testBrightness >= 0 ? testBrightness / 100.0 : 1) : 0;
        double loadVolt = loadOn ? batteryVolt - 0.04 : 0;
        double batCur = (pvVolt * pvCur * 0.96 - loadVolt * loadCur) / batteryVolt;
        dayChargeWh += pvVolt * pvCur * 3 / 3600;
        dayDischargeWh += loadVolt * loadCur * 3 / 3600;

        byte[] f = new byte[64];
        Arrays.fill(f, 40, 64, (byte) 0xff);
        f[1] = r[0];
        put16(f, 2, (int) Math.round(batteryVolt * 100));
        put16(f, 4, (int) Math.round(loadCur * 10));
        put16(f, 6, (int) Math.round(loadVolt * 100));
        put16(f, 8, (int) Math.round(pvVolt * 100));
        put16(f, 10, (int) Math.round(pvCur * 10));
        f[12] = (byte) ((low ? 0x08 : 0) | (over ? 0x10 : 0) | (sleeping ? 0x20 : 0));
        put16(f, 13, (int) dayChargeWh);
        put16(f, 15, (int) dayDischargeWh);
        f[17] = (byte) (31 + 100);
        f[18] = (byte) (38 + 100 + (int) loadCur);
        // load status: 0 off, 1 light, 2 medium, 3 heavy (rated 10 A)
        f[19] = (byte) (!loadOn ? 0 : loadCur < 3.5 ? 1 : loadCur < 7 ? 2 : 3);
        // PV status: 1 charging, 0x0a stopped at over-voltage
        f[21] = (byte) (over ? 0x0a : pvCur > 0 ? 1 : 0);
        put16(f, 27, 2180);
        f[29] = (byte) EProCode.PV_MPPT_1103.getKey();
        f[31] = 0x15;
        put16(f, 32, 500);
        put16(f, 36, 12);
        put16(f, 38, (int) Math.round(batCur * 10));
        if (pvCur > 0 && batteryVolt * 100 < u16(r, 6)) {
            batteryVolt += 0.01;
        }
        return f;
    }
}
