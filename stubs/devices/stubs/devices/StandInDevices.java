// Test stand-in: entry point that puts the simulated charge controller and street light on Robolectric's Bluetooth.
package stubs.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Call {@link #install(Context)} in a Robolectric test (or at start) before the app scans: it
 * gives the simulated phone BLE, an enabled adapter and location on, and puts both devices on
 * the air. Any scan started afterwards finds them; {@link #advertise()} re-sends their
 * advertisements to scans already running.
 */
public final class StandInDevices {
    private static final List<StandInDevice> DEVICES = new ArrayList<>();
    private static ChargeController chargeController;
    private static StreetLight streetLight;

    private StandInDevices() {
    }

    public static List<StandInDevice> install(Context context) {
        Shadows.shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ShadowLocationManager location = Shadows.shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        location.setLocationEnabled(true);
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Shadows.shadowOf(adapter).setEnabled(true);

        chargeController = new ChargeController();
        streetLight = new StreetLight();
        DEVICES.clear();
        DEVICES.add(chargeController);
        DEVICES.add(streetLight);
        ShadowBluetoothLeScanner scanner = Shadows.shadowOf(adapter.getBluetoothLeScanner());
        for (StandInDevice device : DEVICES) {
            device.attach(adapter);
            scanner.addScanResult(device.scanResult());
        }
        advertise();
        return DEVICES;
    }

    /** Delivers one advertisement of each device to every scan running now. */
    public static void advertise() {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        for (ScanCallback callback : Shadows.shadowOf(scanner).getScanCallbacks()) {
            for (StandInDevice device : DEVICES) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, device.scanResult());
            }
        }
    }

    public static ChargeController chargeController() {
        return chargeController;
    }

    public static StreetLight streetLight() {
        return streetLight;
    }
}
