/*
 * Acts as a Bluetooth LE central that scans, connects and exchanges characteristic data, and
 * reports every event to Unity as a tilde-separated string through UnityBleAdapter.UnitySend.
 * initialize must run first: it fetches the activity, adapter and scanner and builds both
 * callbacks. Scan results fill discoveredDevices, keyed by address; connect looks devices up
 * there. Each connected GATT handle is stored in deviceGatts, and readCharacteristic and
 * writeCharacteristic use those handles through findCharacteristic. Their outcomes arrive later in
 * the GATT callback. startScan can also replace UnityBleAdapter.defaultServiceUuid, which decides
 * which service data sendDiscoveredDevice reports.
 */
package com.zalvovan.partyplay.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;
import android.util.Base64;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Central {
    private static final String TAG = "BluetoothLE Central";

    // Adapters
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Stays null when initialize fails, and startScan and stopScan then return without doing
     * anything.
     */
    private BluetoothLeScanner bluetoothLeScanner;
    // Listeners
    private ScanCallback scanCallback;
    private BluetoothGattCallback gattCallback;

    // Common references
    private Context context;
    private Activity activity;

    // Variables
    private boolean scanning;

    /**
     * Created on the first scan result, so connect ignores every call until some device has been
     * seen. Entries are never removed, and a repeated address replaces the earlier device.
     */
    private Map<String, BluetoothDevice> discoveredDevices;
    /**
     * Created on the first STATE_CONNECTED callback; until then disconnect and findCharacteristic
     * return at once. On disconnect the entry stays, holding the closed handle until a new
     * connection to the same address replaces it.
     */
    private Map<String, BluetoothGatt> deviceGatts;

    /**
     * Returns false when the adapter has no LE scanner, which Android reports while Bluetooth is
     * off. The callbacks are then never built, so scanning and connecting stay inert.
     */
    public boolean initialize() {
        scanning = false;

        activity = UnityBleAdapter.getInstance().getActivity();
        // The application context, not the activity, is what connect later passes to connectGatt.
        context = activity.getApplicationContext();

        bluetoothAdapter = UnityBleAdapter.getInstance().getBluetoothAdapter();

        bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        if (bluetoothLeScanner == null) {
            return false;
        }

        setGattCallback();
        setScanCallback();

        return true;
    }

    private void setScanCallback() {
        scanCallback = new ScanCallback() {

            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                Log.d(TAG, "onScanResult callback");
                BluetoothDevice discoveredDevice = result.getDevice();
                int RSSI = result.getRssi();
                ScanRecord ad = result.getScanRecord();
                    sendDiscoveredDevice(discoveredDevice, RSSI, ad);
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
            }

            @Override
            public void onScanFailed(int errorCode) {
                Log.e(TAG, "Scan attempt failed");
                // Clearing the flag lets the next startScan call go ahead instead of returning
                // early.
                scanning = false;
            }
        };
    }

    /**
     * Sends "DiscoveredPeripheral~address~name~rssi~payload". The payload is the hex of the
     * advertisement's service data for the default service UUID, or else the name. For example, a
     * device named "Pad" at -60 dBm with no such data gives "...~Pad~-60~Pad". A null name becomes
     * "No Name".
     */
    public void sendDiscoveredDevice(BluetoothDevice discoveredDevice, int RSSI, ScanRecord ad) {
            Log.d(TAG, "onScanResult sendDiscoveredDevice");
            String deviceName = "No Name";
            if (discoveredDevice.getName() != null) {
                deviceName = discoveredDevice.getName();
            }

            if (discoveredDevices == null) {
                discoveredDevices = new HashMap<String, BluetoothDevice>();
            }

            String address = discoveredDevice.getAddress();
            // Every result is recorded, whatever its payload, because connect accepts only
            // addresses stored here.
            discoveredDevices.put(address, discoveredDevice);

            if (ad != null) {
                // Uses whatever UUID string defaultServiceUuid holds at this moment, which the
                // last startScan call with at least one UUID may have replaced.
                byte[] serviceData = ad.getServiceData(ParcelUuid.fromString(UnityBleAdapter.defaultServiceUuid));
                if (serviceData != null) {
                    String serviceDataHex = UnityBleAdapter.byteArrayToHex(serviceData);
                    UnityBleAdapter.UnitySend("DiscoveredPeripheral~" +
                                    address + "~" +
                                    deviceName + "~" +
                                    RSSI + "~" +
                                    serviceDataHex
                    );
                } else {
                    UnityBleAdapter.UnitySend("DiscoveredPeripheral~" +
                                    address + "~" +						// bdAddress
                                    deviceName + "~" +						// name
                                    RSSI + "~" +							// rssi
                                    deviceName								// advertisingData
                    );
                }
            } else {
                UnityBleAdapter.UnitySend("DiscoveredPeripheral~" +
                                address + "~" +							// bdAddress
                                deviceName + "~" +						// name
                                RSSI + "~" +							// rssi
                                deviceName								// advertisingData
                );
            }
    }

    private void setGattCallback() {
        gattCallback = new BluetoothGattCallback() {

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                Log.d(TAG, "onConnectionStateChange");
                String address = gatt.getDevice().getAddress();

                // A new connection to the same address replaces the stored handle and closes the
                // old one; disconnect() and readCharacteristic() only see handles stored here.
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    if (deviceGatts == null) {
                        deviceGatts = new ConcurrentHashMap<String, BluetoothGatt>();
                    }
                    BluetoothGatt previous = deviceGatts.put(address, gatt);
                    if (previous != null && previous != gatt) {
                        previous.close();
                    }

                    UnityBleAdapter.UnitySend("ConnectedPeripheral~" +
                                    address 								// bdAddress
                    );

                    // Results arrive in onServicesDiscovered. Until then getService finds nothing,
                    // so reads and writes fail with "Service not found".
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // The handle is released here, but its map entry remains, so later reads find
                    // a closed handle instead of returning silently.
                    gatt.close();

                    UnityBleAdapter.UnitySend("DisconnectedPeripheral~" +
                                    address 								// bdAddress
                    );
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Log.d(TAG, "Services Discovered");

                    List<BluetoothGattService> gattServices = gatt.getServices();
                    if (gattServices == null) {
                        return;
                    }

                    String address = gatt.getDevice().getAddress();

                    for (BluetoothGattService gattService : gattServices) {
                        // Each service's message is sent before the messages for its
                        // characteristics, so Unity always learns of a service first.
                        UnityBleAdapter.UnitySend("DiscoveredService~" +
                                        address + "~" +							// bdAddress
                                        gattService.getUuid().toString()	// uuid
                        );

                        List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                        for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                            UnityBleAdapter.UnitySend("DiscoveredCharacteristic~" +
                                            address + "~" +							// bdAddress
                                            gattService.getUuid().toString() + "~" +	// sUuid
                                            gattCharacteristic.getUuid().toString()	// cUuid
                            );
                        }
                    }
                } else {
                    UnityBleAdapter.UnitySendError("Failed to discovery service : status == " + status);
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                // A failed read is dropped without any message, unlike failed writes and
                // descriptor writes.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    byte[] data = characteristic.getValue();
                    if (data != null) {
                        String address = gatt.getDevice().getAddress();
                        // Base64.DEFAULT appends a line terminator, so bytes {1, 2, 3} become
                        // "AQID\n" inside the message.
                        String dataStr = Base64.encodeToString(data, Base64.DEFAULT);

                        UnityBleAdapter.UnitySend("DidUpdateValueForCharacteristic~" +
                                        address + "~" +							// bdAddress
                                        characteristic.getUuid() + "~" +		// cUuid
                                        dataStr									// value
                        );
                    }
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                // Notifications use the same message as reads, so Unity cannot tell a pushed value
                // from a requested one.
                byte[] data = characteristic.getValue();
                if (data != null) {
                    String address = gatt.getDevice().getAddress();
                    String dataStr = Base64.encodeToString(data, Base64.DEFAULT);

                    UnityBleAdapter.UnitySend("DidUpdateValueForCharacteristic~" +
                                    address + "~" +							// bdAddress
                                    characteristic.getUuid() + "~" +		// cUuid
                                    dataStr									// value
                    );
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // Carries only the characteristic UUID, with no device address.
                    UnityBleAdapter.UnitySend("DidWriteCharacteristic~" +
                                    characteristic.getUuid()				// uuid
                    );
                } else {
                    UnityBleAdapter.UnitySendError("Failed to write characteristic : status == " + status);
                }
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Log.d(TAG, "onDescriptorWrite Success");
                    // Even a successful write is reported as an error when the descriptor has no
                    // characteristic or UUID to name.
                    if (descriptor == null || descriptor.getCharacteristic() == null || descriptor.getCharacteristic().getUuid() == null) {
                        UnityBleAdapter.UnitySendError("Failed to write descriptor : characterstic or uuid blank / status == " + status);
                        return;
                    }
                    String address = gatt.getDevice().getAddress();

                    UnityBleAdapter.UnitySend("DidUpdateNotificationStateForCharacteristic~" +
                                    address + "~" +							// bdAddress
                                    descriptor.getCharacteristic().getUuid()// uuid
                    );
                } else {
                    UnityBleAdapter.UnitySendError("Failed to write descriptor : status == " + status);
                }
            }
        };
    }

    /**
     * Takes UUIDs joined by "|": "A|B" builds two filters and makes A the default service UUID. A
     * null or empty string builds one empty filter. A second call while scanning is ignored.
     */
    public void startScan(final String serviceUUIDsString) {
        if (scanning || bluetoothLeScanner == null) {
            return;
        }

        scanning = true;

        final ArrayList<ParcelUuid> uuidList = new ArrayList<>();

        if (serviceUUIDsString != null) {
            if (serviceUUIDsString.contains("|")) {
                String[] uuids = serviceUUIDsString.split("\\|");
                if (uuids != null && uuids.length > 0) {
                    for (int i = 0; i < uuids.length; ++i) {
                        uuidList.add(ParcelUuid.fromString(uuids[i]));
                    }
                }
            } else {
                if (serviceUUIDsString.length() > 0) {
                    uuidList.add(ParcelUuid.fromString(serviceUUIDsString));
                }
            }
            if (!uuidList.isEmpty()) {
                // Only the first UUID becomes the default, and sendDiscoveredDevice reads the
                // service data of that UUID alone.
                UnityBleAdapter.defaultServiceUuid = uuidList.get(0).toString();
            }
        }

        List<ScanFilter> filters = new ArrayList <>();
        for (int i = 0; i < uuidList.size(); ++i) {
            filters.add(new ScanFilter.Builder().setServiceUuid(uuidList.get(i)).build());
        }
        // An empty filter matches every advertisement, so scanning without UUIDs reports all
        // nearby devices.
        if (filters.isEmpty()) {
            filters.add(new ScanFilter.Builder().build());
        }

        ScanSettings.Builder scanSettings = new ScanSettings.Builder();
        bluetoothLeScanner.startScan(filters, scanSettings.build(), scanCallback);
        // Sent as soon as the request is made and is not a confirmation; a later failure only
        // reaches onScanFailed, which logs it and clears the flag.
        UnityBleAdapter.UnitySend("StartedScan~");
    }

    public void stopScan() {
        if (!scanning || bluetoothLeScanner == null) {
            return;
        }

        scanning = false;

        bluetoothLeScanner.stopScan(scanCallback);

        UnityBleAdapter.UnitySend("StoppedScan~");
    }

    /**
     * autoConnect false asks for a direct connection attempt. The call is posted to the UI thread,
     * and its result arrives in onConnectionStateChange. Addresses that no scan has reported are
     * ignored.
     */
    public void connect(String address) {
        if (bluetoothAdapter == null || discoveredDevices == null || context == null) {
            return;
        }

        final BluetoothDevice device = discoveredDevices.get(address);
        if (device != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    device.connectGatt(context, false, gattCallback);
                }
            });
        }
    }

    public void disconnect(String address) {
        if (bluetoothAdapter == null || deviceGatts == null || context == null) {
            return;
        }

        BluetoothGatt gatt = deviceGatts.get(address);
        if (gatt != null) {
            // The closing and the DisconnectedPeripheral message follow in the STATE_DISCONNECTED
            // callback.
            gatt.disconnect();
        }
    }

    public void readCharacteristic(String address, String serviceUUIDString, String characteristicUUIDString) {
        BluetoothGattCharacteristic characteristic = findCharacteristic(address, serviceUUIDString, characteristicUUIDString, "read", "Read");
        if (characteristic == null) {
            return;
        }

        // The handle is known to exist because findCharacteristic returned non-null only after
        // finding it. The value arrives in onCharacteristicRead.
        if (deviceGatts.get(address).readCharacteristic(characteristic) == false) {
            UnityBleAdapter.UnitySendError("Failed to read characteristic");
        }
    }

    public void writeCharacteristic(String address, String serviceUUIDString, String characteristicUUIDString, byte[] data, int dataLength, boolean withResponse) {
        BluetoothGattCharacteristic characteristic = findCharacteristic(address, serviceUUIDString, characteristicUUIDString, "write", "Write");
        if (characteristic == null) {
            return;
        }

        // Only the first dataLength bytes are sent. A dataLength larger than the array pads with
        // zero bytes, and a negative one throws.
        characteristic.setValue(Arrays.copyOf(data, dataLength));
        // withResponse selects WRITE_TYPE_DEFAULT, which waits for the peripheral's
        // acknowledgement; otherwise the write is sent without one.
        characteristic.setWriteType(withResponse ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        // The outcome arrives in onCharacteristicWrite.
        if (deviceGatts.get(address).writeCharacteristic(characteristic) == false) {
            UnityBleAdapter.UnitySendError("Failed to write characteristic");
        }
    }

    /**
     * The characteristic of a connected device's service, or null: silently without a connection,
     * otherwise after telling Unity why ("Failed to read characteristic : ... for Read").
     */
    private BluetoothGattCharacteristic findCharacteristic(String address, String serviceUUIDString, String characteristicUUIDString, String action, String forAction) {
        // A missing connection yields null with no message, so callers cannot tell it apart from
        // never having connected.
        if (bluetoothAdapter == null || deviceGatts == null || context == null) {
            return null;
        }

        BluetoothGatt gatt = deviceGatts.get(address);
        if (gatt == null) {
            return null;
        }

        UUID serviceUuid = UUID.fromString(serviceUUIDString);
        if (serviceUuid == null) {
            UnityBleAdapter.UnitySendError("Failed to " + action + " characteristic : Not a Valid Service UUID for " + forAction);
            return null;
        }
        // Null when discovery has not finished or the device lacks the service.
        BluetoothGattService service = gatt.getService(serviceUuid);
        if (service == null) {
            UnityBleAdapter.UnitySendError("Failed to " + action + " characteristic : Service not found for " + forAction);
            return null;
        }

        UUID characteristicUuid = UUID.fromString(characteristicUUIDString);
        if (characteristicUuid == null) {
            UnityBleAdapter.UnitySendError("Failed to " + action + " characteristic : Not a Valid Characteristic UUID for " + forAction);
            return null;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
        // Unlike the earlier checks, this one falls through and returns the null after sending the
        // error.
        if (characteristic == null) {
            UnityBleAdapter.UnitySendError("Failed to " + action + " characteristic : Characteristic not found for " + forAction);
        }
        return characteristic;
    }
}
