/*
 * Exercises UnityBleAdapter on Robolectric's shadow Bluetooth stack, collecting the text messages
 * it sends to BluetoothLEReceiver.OnBluetoothMessage, with fields joined by ~. Each test starts
 * from a fresh adapter singleton, with the party UUID as default service, LE support declared and
 * Bluetooth enabled. From there it drives the central side (initialize, scan, connect, read,
 * write, disconnect) or the peripheral side (create service, advertise). The collected messages
 * are then compared with the expected list. The hex conversion helpers are checked on their own.
 */
package com.zalvovan.partyplay.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.ParcelUuid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import testsupport.TestPlatform;

@RunWith(RobolectricTestRunner.class)
public class UnityBleAdapterTest {
    /**
     * The party service as a full UUID; the advertisement helper lists the same service in its
     * 16-bit form, so scans filtered on PARTY match it.
     */
    private static final String PARTY = "00007456-0000-1000-8000-00805f9b34fb";
    /**
     * PROFILE serves as a second scan filter and as a wrong service or characteristic in the read
     * checks; NICKNAME is set up as readable and SECRET as writable only.
     */
    private static final UUID PROFILE = UUID.fromString("0000a001-0000-1000-8000-00805f9b34fb");
    private static final UUID NICKNAME = UUID.fromString("0000a002-0000-1000-8000-00805f9b34fb");
    private static final UUID SECRET = UUID.fromString("0000a003-0000-1000-8000-00805f9b34fb");

    private Activity activity;
    private BluetoothAdapter adapter;
    private UnityBleAdapter ble;

    @Before
    public void setUp() throws ReflectiveOperationException {
        activity = TestPlatform.launch();
        // Clearing the private _instance field makes getInstance build a new adapter, so no state
        // carries over from other tests or from an earlier setUp call in the same test.
        Field instance = UnityBleAdapter.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        UnityBleAdapter.defaultServiceUuid = PARTY;
        // LE support plus an enabled adapter is the normal path; tests that need a failure switch
        // one of these back off.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = activity.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        ble = UnityBleAdapter.getInstance();
    }

    /** The payloads sent to BluetoothLEReceiver.OnBluetoothMessage since the last call. */
    private static List<String> heard() {
        // Running pending main-looper work first ensures messages sent from posted callbacks are
        // included.
        shadowOf(Looper.getMainLooper()).idle();
        String prefix = "BluetoothLEReceiver|OnBluetoothMessage|";
        List<String> payloads = new ArrayList<>();
        for (String message : TestPlatform.unityMessages()) {
            // Every message must target OnBluetoothMessage; any other message fails the test and
            // is shown as the failure text.
            assertTrue(message, message.startsWith(prefix));
            payloads.add(message.substring(prefix.length()));
        }
        // Clearing the log after reading is what limits the next call to messages produced since
        // this one.
        ShadowLog.clear();
        return payloads;
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField searches only the runtime class itself, so the field must be declared
        // there rather than inherited.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** An advertisement listing the party service (16-bit 0x7456), with service data 0a bc if asked. */
    private static ScanResult advertisement(BluetoothDevice device, boolean withData) {
        byte[] record = {3, 0x03, 0x56, 0x74, 5, 0x16, 0x56, 0x74, 0x0a, (byte) 0xbc};
        // Copying only four bytes when withData is false leaves the service data out; -58 is the
        // signal strength echoed in each DiscoveredPeripheral message.
        return new ScanResult(device, ScanRecord.parseFromBytes(Arrays.copyOf(record, withData ? 10 : 4)), -58, 0);
    }

    @Test
    public void initializeReportsEachFailureAndWaitsForBluetoothToBeSwitchedOn() throws Exception {
        // Without the LE feature, initialize fails at once with a permission error.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        ble.androidBluetoothLE_initialize();
        assertEquals(List.of("Error~Failed to initialize Ble : Permission error"), heard());

        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter).setEnabled(false);
        // With Bluetooth off, initialize sends no message yet and instead starts an
        // ACTION_REQUEST_ENABLE activity for result.
        ble.androidBluetoothLE_initialize();
        assertEquals(List.of(), heard());
        ShadowActivity.IntentForResult enable = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        assertEquals(74565, enable.requestCode);
        // Until initialization has completed, setting up the central side fails with an error.
        ble.androidBluetoothLE_initializeCentral();
        assertEquals(List.of("Error~Failed to initialize central"), heard());

        shadowOf(adapter).setEnabled(true);
        // The STATE_ON broadcast completes the pending initialization, and only then is
        // Initialized reported.
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertEquals(List.of("Initialized"), heard());

        // Resets the singleton again so the unsupported-adapter case starts fresh; each of the
        // three initializers then reports the missing adapter.
        setUp();
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ble.androidBluetoothLE_initialize();
        ble.androidBluetoothLE_initializeCentral();
        ble.androidBluetoothLE_initializePeripheral();
        assertEquals(List.of("Error~Failed to initialize Ble : BluetoothAdapter == null",
                "Error~Failed to initialize central : BluetoothAdapter == null",
                "Error~Failed to initialize peripheral : BluetoothAdapter == null"), heard());
    }

    @Test
    public void scanReportsDevicesWithTheirServiceDataOrName() {
        // The host has a name and the guest has none, so the two discoveries show both a real name
        // and the No Name fallback.
        BluetoothDevice host = adapter.getRemoteDevice("11:22:33:44:55:66");
        shadowOf(host).setName("Hikari");
        BluetoothDevice guest = adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF");
        ble.androidBluetoothLE_initialize();
        ble.androidBluetoothLE_initializeCentral();
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(advertisement(host, true));
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(advertisement(guest, false));

        ble.androidBluetoothLE_startScan(PARTY);
        // The repeated startScan adds neither a message nor a second scan, as the counts below
        // show.
        ble.androidBluetoothLE_startScan(PARTY);
        // the scanner hands over the results it holds before startScan returns
        List<String> scan = heard();
        assertEquals(List.of("Initialized", "InitializedCentral"), scan.subList(0, 2));
        // Service data is reported as lowercase hex (bytes 0a bc give 0abc); without service data
        // the last field also reads No Name. Sorting removes any dependence on the order the two
        // results are delivered.
        assertEquals(List.of("DiscoveredPeripheral~11:22:33:44:55:66~Hikari~-58~0abc",
                "DiscoveredPeripheral~AA:BB:CC:DD:EE:FF~No Name~-58~No Name"),
                scan.subList(2, 4).stream().sorted().toList());
        assertEquals(List.of("StartedScan~"), scan.subList(4, scan.size()));
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().size());

        ble.androidBluetoothLE_stopScan();
        // A second stopScan is ignored, so only one StoppedScan message appears.
        ble.androidBluetoothLE_stopScan();
        assertEquals(List.of("StoppedScan~"), heard());
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());

        // A |-separated list gives one ScanFilter per UUID in the order given; the three messages
        // are the two stored results plus StartedScan.
        ble.androidBluetoothLE_startScan(PARTY + "|" + PROFILE);
        assertEquals(3, heard().size());
        List<ScanFilter> filters = shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().get(0).scanFilters();
        assertEquals(List.of(ParcelUuid.fromString(PARTY), new ParcelUuid(PROFILE)),
                List.of(filters.get(0).getServiceUuid(), filters.get(1).getServiceUuid()));
    }

    /** Keeps the service UUIDs a legacy scan filters on. */
    @Implements(BluetoothAdapter.class)
    public static class LegacyScanAdapter extends ShadowBluetoothAdapter {
        /**
         * Static so the test can read it after the scan; it holds the UUID array passed to the
         * latest startLeScan.
         */
        static UUID[] filter;

        @Implementation
        @Override
        protected boolean startLeScan(UUID[] serviceUuids, BluetoothAdapter.LeScanCallback callback) {
            filter = serviceUuids;
            // Delegates so the shadow still tracks the scan as it normally would.
            return super.startLeScan(serviceUuids, callback);
        }
    }

    @Test
    @Config(shadows = LegacyScanAdapter.class)
    public void legacyScanFiltersOnEachUuidAsked() {
        ble.androidBluetoothLE_initialize();
        // Central_lv is built directly rather than through initializeCentral, so no
        // InitializedCentral message is sent; its startScan reaches the legacy startLeScan
        // captured above with both UUIDs.
        Central_lv central = new Central_lv();
        central.initialize();
        central.startScan(PARTY + "|" + PROFILE);
        assertArrayEquals(new UUID[] {UUID.fromString(PARTY), PROFILE}, LegacyScanAdapter.filter);
        assertEquals(List.of("Initialized", "StartedScan~"), heard());
    }

    @Test
    public void connectDiscoversServicesReadsAndDisconnects() {
        BluetoothDevice host = adapter.getRemoteDevice("11:22:33:44:55:66");
        ble.androidBluetoothLE_initialize();
        ble.androidBluetoothLE_initializeCentral();
        // Connecting to an address that no scan has reported yet creates no GATT client.
        ble.androidBluetoothLE_connect("11:22:33:44:55:66");
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(advertisement(host, false));
        // An empty filter still scans and reports the host; heard() is called only to discard
        // those messages.
        ble.androidBluetoothLE_startScan("");
        heard();
        assertTrue(shadowOf(host).getBluetoothGatts().isEmpty());

        // Now that the device has been seen, connect opens a GATT client to it.
        ble.androidBluetoothLE_connect("11:22:33:44:55:66");
        BluetoothGatt gatt = shadowOf(host).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(PARTY),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic nickname = new BluetoothGattCharacteristic(NICKNAME,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        nickname.setValue("Hikari");
        service.addCharacteristic(nickname);
        service.addCharacteristic(new BluetoothGattCharacteristic(SECRET,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        // Connecting the shadow GATT runs connection and service discovery, giving one message for
        // the link, one per service and one per characteristic.
        gatt.connect();
        assertEquals(List.of("ConnectedPeripheral~11:22:33:44:55:66",
                "DiscoveredService~11:22:33:44:55:66~" + PARTY,
                "DiscoveredCharacteristic~11:22:33:44:55:66~" + PARTY + "~" + NICKNAME,
                "DiscoveredCharacteristic~11:22:33:44:55:66~" + PARTY + "~" + SECRET), heard());

        // Only the first of the four reads succeeds, returning "Hikari" Base64-encoded with a
        // trailing newline. A wrong service or a wrong characteristic each get their own reason,
        // while reading the write-only SECRET fails with no reason.
        ble.androidBluetoothLE_readCharacteristic("11:22:33:44:55:66", PARTY, NICKNAME.toString());
        ble.androidBluetoothLE_readCharacteristic("11:22:33:44:55:66", PROFILE.toString(), NICKNAME.toString());
        ble.androidBluetoothLE_readCharacteristic("11:22:33:44:55:66", PARTY, PROFILE.toString());
        ble.androidBluetoothLE_readCharacteristic("11:22:33:44:55:66", PARTY, SECRET.toString());
        assertEquals(List.of("DidUpdateValueForCharacteristic~11:22:33:44:55:66~" + NICKNAME + "~SGlrYXJp\n",
                "Error~Failed to read characteristic : Service not found for Read",
                "Error~Failed to read characteristic : Characteristic not found for Read",
                "Error~Failed to read characteristic"), heard());

        // The length argument limits the write to the first bytes of the array, so {1, 2, 3} with
        // 2 sends {1, 2}.
        ble.androidBluetoothLE_writeCharacteristic("11:22:33:44:55:66", PARTY, SECRET.toString(), new byte[] {1, 2, 3}, 2, true);
        assertArrayEquals(new byte[] {1, 2}, shadowOf(gatt).getLatestWrittenBytes());
        assertEquals(List.of("DidWriteCharacteristic~" + SECRET), heard());

        ble.androidBluetoothLE_disconnect("11:22:33:44:55:66");
        assertEquals(List.of("DisconnectedPeripheral~11:22:33:44:55:66"), heard());
        // Disconnecting reports the peripheral and also closes its GATT client.
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void peripheralAdvertisesItsServiceWithTheGivenData() throws ReflectiveOperationException {
        ble.androidBluetoothLE_initialize();
        ble.androidBluetoothLE_initializePeripheral();
        // Both services report ServiceAdded, but only the one created with true is advertised, and
        // the GATT server ends up holding a single primary service.
        ble.androidBluetoothLE_createService(PROFILE.toString(), false);
        ble.androidBluetoothLE_createService(PARTY, true);
        ble.androidBluetoothLE_startAdvertising("0102ff");
        // The repeated startAdvertising produces no second StartedAdvertising message.
        ble.androidBluetoothLE_startAdvertising("0102ff");
        assertEquals(List.of("Initialized", "InitializedPeripheral", "ServiceAdded~" + PROFILE,
                "ServiceAdded~" + PARTY, "StartedAdvertising~"), heard());

        AdvertiseData sent = shadowOf(adapter.getBluetoothLeAdvertiser()).getLastAdvertisingData();
        assertEquals(List.of(ParcelUuid.fromString(PARTY)), sent.getServiceUuids());
        // The hex argument becomes the party service's data: 0102ff is {1, 2, -1} as signed bytes.
        assertArrayEquals(new byte[] {1, 2, -1}, sent.getServiceData().get(ParcelUuid.fromString(PARTY)));
        // The GATT server is private, so it is reached through the adapter's private peripheral
        // field.
        BluetoothGattServer server = (BluetoothGattServer) field(field(ble, "peripheral"), "gattServer");
        assertEquals(1, server.getServices().size());
        assertEquals(BluetoothGattService.SERVICE_TYPE_PRIMARY, server.getServices().get(0).getType());

        ble.androidBluetoothLE_stopAdvertising();
        // Only one StoppedAdvertising is reported, and stopping also closes the GATT server.
        ble.androidBluetoothLE_stopAdvertising();
        assertEquals(List.of("StoppedAdvertising~"), heard());
        assertTrue(shadowOf(server).isClosed());

        ble.androidBluetoothLE_createService(PARTY, true);
        // 48 hex digits give 24 bytes of service data, which with the other advertising fields
        // goes past 31 bytes, so advertising fails with that error.
        ble.androidBluetoothLE_startAdvertising("00112233445566778899aabbccddeeff0011223344556677");
        assertEquals(List.of("ServiceAdded~" + PARTY,
                "Error~Failed to start advertising : The advertise data to be broadcasted is larger than 31 bytes"),
                heard());
    }

    @Test
    public void hexConversions() {
        // Odd-length input is read as if it had a leading zero, so abc gives 0a bc; hex digits of
        // either case are accepted.
        assertArrayEquals(new byte[] {0x0a, (byte) 0xbc}, UnityBleAdapter.hexToByteArray("abc"));
        assertArrayEquals(new byte[] {0, -1, 0x7f}, UnityBleAdapter.hexToByteArray("00FF7f"));
        // Empty and null input both give null rather than an empty array.
        assertNull(UnityBleAdapter.hexToByteArray(""));
        assertNull(UnityBleAdapter.hexToByteArray(null));
        try {
            // A non-hex character surfaces as NumberFormatException instead of being skipped.
            UnityBleAdapter.hexToByteArray("0g");
            fail();
        } catch (NumberFormatException expected) {
        }
        // Each byte prints as two lowercase digits, keeping leading zeros; empty and null arrays
        // give null.
        assertEquals("0aff7f00", UnityBleAdapter.byteArrayToHex(new byte[] {0x0a, -1, 0x7f, 0}));
        assertNull(UnityBleAdapter.byteArrayToHex(new byte[0]));
        assertNull(UnityBleAdapter.byteArrayToHex(null));
    }
}
