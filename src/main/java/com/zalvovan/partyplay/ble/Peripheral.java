/*
 * Runs the device as a BLE peripheral and reports each step to Unity as a tagged string through
 * UnityBleAdapter. initialize must come first: it takes the advertiser from the shared adapter,
 * creates the service lists and builds both callbacks. createService then holds one GATT service.
 * startAdvertising opens a GATT server carrying that service and advertises its UUID with a hex
 * payload as service data. stopAdvertising closes the server and empties the lists, while the
 * advertising flag lets start and stop each run once per cycle.
 */
package com.zalvovan.partyplay.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.os.ParcelUuid;
import android.util.Log;

import java.util.ArrayList;
import java.util.UUID;

public class Peripheral {

    private static final String TAG = "BluetoothLE Peripheral";

    /**
     * Null when the adapter offers no LE advertiser; initialize then returns false and
     * startAdvertising returns at once.
     */
    private BluetoothLeAdvertiser bluetoothLeAdvertiser;
    private AdvertiseCallback advertiseCallback;
    private BluetoothGattServer gattServer;
    private BluetoothGattServerCallback gattServerCallback;
    /**
     * Set to true when a start request is issued and back to false only in stopAdvertising; it
     * blocks a second start and gates the stop.
     */
    private boolean advertising;

    /**
     * Holds at most one service, because addService clears it before adding; startGattServer
     * registers its contents on the server.
     */
    private ArrayList<BluetoothGattService> advertisingServices;

    // Below state is used when Uuids are advertised
    private final static int OVERHEAD_BYTES_PER_FIELD = 2;
    private final static int FLAGS_FIELD_BYTES = 3;
    private final static int MANUFACTURER_SPECIFIC_DATA_LENGTH = 2;
    private final static int SERVICE_DATA_UUID_LENGTH = 2;
    private final static int UUID_BYTES_128_BIT = 16;
    /**
     * Kept in step with advertisingServices: the UUID of the held service, which startAdvertising
     * writes into the packet both as a service UUID and as a service data key.
     */
    private ArrayList<ParcelUuid> serviceUuids;

    /**
     * Read and write requests are matched against these two UUIDs; a read of any other
     * characteristic is answered with GATT_FAILURE.
     */
    private String servicePidCharUuid;
    private String serviceNicknameCharUuid;

    /**
     * Returns false and leaves the lists null when no advertiser exists, so createService and
     * startAdvertising depend on a true result here.
     */
    public boolean initialize() {

        advertising = false;

        BluetoothAdapter adapter = UnityBleAdapter.getInstance().getBluetoothAdapter();
        bluetoothLeAdvertiser = adapter.getBluetoothLeAdvertiser();
        if(bluetoothLeAdvertiser == null) {
            return false;
        }

        advertisingServices = new ArrayList<BluetoothGattService>();
        serviceUuids = new ArrayList<ParcelUuid>();
        setAdvertiseCallback();
        setGattServerCallback();
        return true;
    }

    /**
     * UUID.fromString throws IllegalArgumentException for a malformed string; primary true picks
     * SERVICE_TYPE_PRIMARY, anything else secondary.
     */
    public void createService(String serviceUuidString, boolean primary) {

        UUID serviceUuid = UUID.fromString(serviceUuidString);
        int serviceType;
        if (primary == true) {
            serviceType = BluetoothGattService.SERVICE_TYPE_PRIMARY;
        } else {
            serviceType = BluetoothGattService.SERVICE_TYPE_SECONDARY;
        }
        BluetoothGattService newService = new BluetoothGattService(serviceUuid, serviceType);

        addService(newService);
    };

    /**
     * Replaces rather than appends: a second call drops the first service, so only the latest UUID
     * is served and advertised. Unity then receives "ServiceAdded~" followed by that UUID.
     */
    private void addService(BluetoothGattService service) {

        advertisingServices.clear();
        serviceUuids.clear();

        advertisingServices.add(service);
        serviceUuids.add(new ParcelUuid(service.getUuid()));

        UnityBleAdapter.UnitySend(UnityBleAdapter.UNITY_SERVICE_ADDED + service.getUuid());
    }

    private void setAdvertiseCallback() {
        advertiseCallback = new AdvertiseCallback() {
            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                Log.d(TAG, "Start Advertising Success");
                UnityBleAdapter.UnitySend(UnityBleAdapter.UNITY_STARTED_ADVERTISING);
            }
            @Override
            public void onStartFailure(int errorCode) {
                Log.d(TAG, "Start Advertising Failure : " + errorCode);

                // Each known error code maps to a readable message, and UnitySendError prefixes it
                // with "Error~"; any other code falls through to the unknown-error text.
                if(errorCode == AdvertiseCallback.ADVERTISE_FAILED_DATA_TOO_LARGE) {
                    UnityBleAdapter.UnitySendError("Failed to start advertising : The advertise data to be broadcasted is larger than 31 bytes");
                } else if(errorCode == AdvertiseCallback.ADVERTISE_FAILED_TOO_MANY_ADVERTISERS) {
                    UnityBleAdapter.UnitySendError("Failed to start advertising : No advertising instance is available");
                } else if(errorCode == AdvertiseCallback.ADVERTISE_FAILED_ALREADY_STARTED) {
                    UnityBleAdapter.UnitySendError("Failed to start advertising : The advertising is already started");
                } else if(errorCode == AdvertiseCallback.ADVERTISE_FAILED_INTERNAL_ERROR) {
                    UnityBleAdapter.UnitySendError("Failed to start advertising : Operation failed due to an internal error");
                } else if(errorCode == AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED) {
                    UnityBleAdapter.UnitySendError("Failed to start advertising : This feature is not supported on this platform");
                } else {
                    UnityBleAdapter.UnitySendError("Failed to start advertising : There was unknown error");
                }
            }
        };
    }

    private void setGattServerCallback() {
        gattServerCallback = new BluetoothGattServerCallback() {
            @Override
            public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
                super.onConnectionStateChange(device, status, newState);
                Log.d(TAG, "onConnectionStateChange status=" + status + "->" + newState);
            }

            @Override
            public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicReadRequest(device, requestId, offset, characteristic);
                Log.d(TAG, "onCharacteristicReadRequest requestId=" + requestId + " offset=" + offset);

                // A matching characteristic gets its whole stored value back with the requested
                // offset echoed; the value is not sliced by the offset.
                if (characteristic.getUuid().equals(UUID.fromString(servicePidCharUuid)) ||
                    characteristic.getUuid().equals(UUID.fromString(serviceNicknameCharUuid))) {
                    gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, characteristic.getValue());
                } else {
                    gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_FAILURE, offset, null);
                }

            }

            @Override
            public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
                super.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);
                Log.d(TAG, "onCharacteristicWriteRequest requestId=" + requestId + " preparedWrite=" + Boolean.toString(preparedWrite) + " responseNeeded=" + Boolean.toString(responseNeeded) + " offset=" + offset);

                if (characteristic.getUuid().equals(UUID.fromString(servicePidCharUuid))) {

                } else if (characteristic.getUuid().equals(UUID.fromString(serviceNicknameCharUuid))) {

                }
            }

        };
    }

    /**
     * Returns at once while already advertising, so a repeated call opens no second GATT server.
     */
    public void startAdvertising(String data) {
        if (advertising == true || bluetoothLeAdvertiser == null) {
            return;
        }

        // The server is opened with its service registered before the connectable advertisement
        // goes out, so a central that connects finds the service.
        startGattServer();

        // Build advertise setting
        AdvertiseSettings.Builder advSettings = new AdvertiseSettings.Builder();
        advSettings.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED);
        advSettings.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
        // Connectable so that centrals can reach the GATT server opened above.
        advSettings.setConnectable(true);

        // Build advertise data
        AdvertiseData.Builder advData = new AdvertiseData.Builder();

        advData.setIncludeTxPowerLevel(false);

        // The baAdvData will be transferred as a ServiceData
        byte[] baAdvData = UnityBleAdapter.hexToByteArray(data);
        for(ParcelUuid uuid : serviceUuids) {
            advData.addServiceUuid(uuid);
            advData.addServiceData(uuid, baAdvData);
        }

        // Log the advertise data size; data over 31 bytes fails to start
        // with error code 1.
        int totalAdvertisingDataSize = totalBytes(advData.build());
        Log.d(TAG, "Total Adverting Data Size = " + totalAdvertisingDataSize);

        // Start Advertising
        bluetoothLeAdvertiser.startAdvertising(advSettings.build(), advData.build(), advertiseCallback);

        // The flag is raised when the request is made; the success or failure result arrives later
        // in advertiseCallback.
        advertising = true;
    }


    // Estimates the advertise packet size in octets (bytes).
    // Note : the system always adds a 3 octet AD Flags field.

    private int totalBytes(AdvertiseData advData) {

        if (advData == null) {
            return 0;
        }

        // Worked example: one 128-bit service UUID with 4 bytes of service data gives 3 + (2 + 16)
        // + (2 + 2 + 4) = 29 bytes, under the 31-byte limit. Each service data entry is counted
        // with a 2-byte UUID.
        int size = FLAGS_FIELD_BYTES; // Flags field is always set.
        // Every UUID in the list is counted as one 16-byte entry, however many the list holds.
        if (advData.getServiceUuids() != null) {
            // 128 bit service uuids are grouped into ONE field
            size += OVERHEAD_BYTES_PER_FIELD + UUID_BYTES_128_BIT;
        }

        for (ParcelUuid uuid : advData.getServiceData().keySet()) {
            // Service Data Field
            // |Length|Service Data|UUID|Data.......|
            // 0x02  0x16  (  2byte )  (byte) (byte)
            size += OVERHEAD_BYTES_PER_FIELD + SERVICE_DATA_UUID_LENGTH + byteLength(advData.getServiceData().get(uuid));
        }

        // Manufacturer data is a sparse array, so entries are walked by index and read with
        // valueAt.
        for (int i = 0; i < advData.getManufacturerSpecificData().size(); ++i) {
            // Manufacturer Specific Data field.
            // |Length|Manufacturer Data|ManufacturerID|Data.......|
            // 0x06  0xFF  (  2byte )  (data)
            size += OVERHEAD_BYTES_PER_FIELD + MANUFACTURER_SPECIFIC_DATA_LENGTH + byteLength(advData.getManufacturerSpecificData().valueAt(i));
        }
        if (advData.getIncludeTxPowerLevel()) {
            size += OVERHEAD_BYTES_PER_FIELD + 1; // tx power level value is one
            // byte.
        }

        BluetoothAdapter adapter = UnityBleAdapter.getInstance().getBluetoothAdapter();
        // The device name adds to the size only when the data asks for it and the adapter reports
        // a name.
        if (advData.getIncludeDeviceName() && adapter.getName() != null) {
            size += OVERHEAD_BYTES_PER_FIELD + adapter.getName().length();
        }
        return size;
    }

    /**
     * Treats a null array as zero bytes, so an entry without payload adds only its header bytes.
     */
    private int byteLength(byte[] b) {
        return b == null ? 0 : b.length;
    }

    /**
     * Opens a fresh server on each call and registers every held service; gattServerCallback must
     * already exist, so initialize has to run first.
     */
    private void startGattServer() {
        BluetoothManager manager = UnityBleAdapter.getInstance().getBluetoothManager();
        Activity activity = UnityBleAdapter.getInstance().getActivity();
        gattServer = manager.openGattServer(activity, gattServerCallback);
        for(int i = 0 ; i < advertisingServices.size() ; i ++) {
            gattServer.addService(advertisingServices.get(i));
        }
    }

    /**
     * Acts only when the flag is set. It closes the server and empties the service lists, so
     * createService is needed again before the next start to register and advertise a service.
     */
    public void stopAdvertising() {
        if (advertising == true && bluetoothLeAdvertiser != null) {
            bluetoothLeAdvertiser.stopAdvertising(advertiseCallback);
            gattServer.clearServices();
            gattServer.close();
            advertisingServices.clear();
            serviceUuids.clear();
            advertising = false;
            // "StoppedAdvertising~" is sent only when a stop really happened, not when the guard
            // skipped it.
            UnityBleAdapter.UnitySend(UnityBleAdapter.UNITY_STOPPED_ADVERTISING);
        }
    }

}
