/*
 * Bridges Unity and Android Bluetooth LE: Unity calls the androidBluetoothLE_ methods on the
 * shared instance, and results return as tag-plus-payload strings to a named Unity object.
 * androidBluetoothLE_initialize must run first, storing the activity, manager and adapter that
 * Peripheral reads back through the getters. Scanning goes to Central at API 21 and above and to
 * Central_lv below. Connect, read, write and the peripheral role need API 21. A registered
 * receiver reruns initialization when the adapter turns on and forwards devices found by UUID
 * lookup.
 */
package com.zalvovan.partyplay.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcelable;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class UnityBleAdapter {

    /**
     * Created lazily by getInstance and then reused; it stays null below API 18.
     */
    private static UnityBleAdapter _instance;

    private static final String TAG = "BluetoothLE";
    private static final int REQUEST_ENABLE_BLUETOOTH = 74565;

    /**
     * Recomputed on every getInstance call; the other methods read them to choose the API 21 path
     * or the older one.
     */
    public static boolean isUpper21;
    public static boolean isUpper18;

    /**
     * Filter for ACTION_UUID results; a null or empty value makes the receiver forward every UUID.
     */
    public static String defaultServiceUuid = "00007456-0000-1000-8000-00805f9b34fb";

    /**
     * Name of the Unity object that receives every message through its OnBluetoothMessage method.
     */
    public static String unityReceiverObjectName = "BluetoothLEReceiver";
    /**
     * Each tag ends in "~" so the payload follows it, e.g. UNITY_SERVICE_ADDED plus a UUID gives
     * "ServiceAdded~" and then the UUID.
     */
    public static final String UNITY_ERROR = "Error~";
    public static final String UNITY_DISCOVERED_PERIPHERAL = "DiscoveredPeripheral~";
    public static final String UNITY_DISCOVERED_SERVICE ="DiscoveredService~";
    public static final String UNITY_DISCOVERED_CHARACTERISTIC = "DiscoveredCharacteristic~";
    public static final String UNITY_CONNECTED_PERIPHERAL = "ConnectedPeripheral~";
    public static final String UNITY_DISCONNECTED_PERIPHERAL = "DisconnectedPeripheral~";
    public static final String UNITY_STARTED_SCAN = "StartedScan~";
    public static final String UNITY_STOPPED_SCAN = "StoppedScan~";
    public static final String UNITY_DID_UPDATE_NOTIFICATION_STATE_FOR_CHARACTERISTIC = "DidUpdateNotificationStateForCharacteristic~";
    public static final String UNITY_DID_UPDATE_VALUE_FOR_CHARACTERISTIC = "DidUpdateValueForCharacteristic~";
    public static final String UNITY_DID_WRITE_CHARACTERISTIC = "DidWriteCharacteristic~";
    public static final String UNITY_SERVICE_ADDED = "ServiceAdded~";
    public static final String UNITY_STARTED_ADVERTISING = "StartedAdvertising~";
    public static final String UNITY_STOPPED_ADVERTISING = "StoppedAdvertising~";

    private Activity activity;

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Only one of central and central_lv is created, picked by isUpper21 in
     * androidBluetoothLE_initializeCentral.
     */
    private Central_lv central_lv = null;
    private Central central = null;
    private Peripheral peripheral = null;

    /**
     * Returns null below API 18, so callers on older devices get no instance. At API 18 or higher,
     * the first call creates the single instance and later calls reuse it.
     */
    public static UnityBleAdapter getInstance() {

        isUpper21 = false;
        int currentApiVersion = Build.VERSION.SDK_INT;
        if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP) {
            isUpper21 = true;
        }

        isUpper18 = false;
        if (currentApiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            isUpper18 = true;
        }

        UnityBleAdapter instance = null;
        if (isUpper18) {
            if (_instance == null) {
                _instance = new UnityBleAdapter();
            }
            instance = _instance;
        }
        return instance;
    }

    /**
     * Passes the string unchanged to UnityPlayer.UnitySendMessage with the method name
     * OnBluetoothMessage.
     */
    public static void UnitySend(String message) {
        UnityPlayer.UnitySendMessage(unityReceiverObjectName, "OnBluetoothMessage", message);
    }

    public static void UnitySendError(String message) {
        UnitySend(UNITY_ERROR + message);
    }

    public void androidBluetoothLE_initialize() {
        Log.d(TAG, "androidBluetoothLE_initialize");
        initialize();
    }

    /**
     * Sends "DeInitialized" even when nothing had been initialized.
     */
    public void androidBluetoothLE_deInitialize() {
        Log.d(TAG, "androidBluetoothDeInitialize");
        deinitialize();
        UnitySend("DeInitialized");
    }

    /**
     * "InitializedCentral" needs both an enabled adapter and a true result from the chosen
     * central's initialize. A null adapter also tears everything down through deinitialize before
     * the error is sent.
     */
    public void androidBluetoothLE_initializeCentral() {
        if (isUpper21) {
            Log.d(TAG, "androidBluetoothLE_initializeCentral");
            if (bluetoothAdapter != null) {
                central = new Central();
                boolean isInitializedCentral = central.initialize();
                if (bluetoothAdapter.isEnabled() && isInitializedCentral) {
                    UnitySend("InitializedCentral");
                } else {
                    UnitySendError("Failed to initialize central");
                }
            } else {
                deinitialize();
                UnitySendError("Failed to initialize central : BluetoothAdapter == null");
            }
        } else {
            Log.d(TAG, "androidBluetoothLE_initializeCentral_lv");
            if (bluetoothAdapter != null) {
                central_lv = new Central_lv();
                boolean isInitializedCentral = central_lv.initialize();
                if (bluetoothAdapter.isEnabled() && isInitializedCentral) {
                    UnitySend("InitializedCentral");
                } else {
                    UnitySendError("Failed to initialize central");
                }
            } else {
                deinitialize();
                UnitySendError("Failed to initialize central : BluetoothAdapter == null");
            }
        }
    }

    /**
     * Expects androidBluetoothLE_initializeCentral to have run on the same API path; otherwise the
     * chosen field is null and the call throws NullPointerException.
     */
    public void androidBluetoothLE_startScan(String serviceUUIDsString) {
        if (isUpper21) {
            Log.d(TAG, "androidBluetoothLE_startScan");
            central.startScan(serviceUUIDsString);
        } else {
            Log.d(TAG, "androidBluetoothLE_startScan_lv");
            central_lv.startScan(serviceUUIDsString);
        }
    }

    public void androidBluetoothLE_stopScan() {
        if (isUpper21) {
            Log.d(TAG, "androidBluetoothLE_stopScan");
            central.stopScan();
        } else {
            Log.d(TAG, "androidBluetoothLE_stopScan_lv");
            central_lv.stopScan();
        }
    }

    /**
     * Connect, disconnect, read and write go through Central, the API 21 path; below API 21 they
     * only report an error.
     */
    public void androidBluetoothLE_connect(String addressString) {
        Log.d(TAG, "androidBluetoothLE_connect");
        if (isUpper21) {
            central.connect(addressString);
        } else {
            UnitySendError("Failed to connect : Android Api Level < 21");
        }
    }

    public void androidBluetoothLE_disconnect(String addressString) {
        Log.d(TAG, "androidBluetoothLE_disconnect");
        if (isUpper21) {
            central.disconnect(addressString);
        } else {
            UnitySendError("Failed to disconnect : Android Api Level < 21");
        }
    }

    public void androidBluetoothLE_readCharacteristic(String address, String serviceUuidString, String characteristicUuidString) {
        Log.d(TAG, "androidBluetoothLE_readCharacteristic");
        if (isUpper21) {
            central.readCharacteristic(address, serviceUuidString, characteristicUuidString);
        } else {
            UnitySendError("Failed to read characteristic : Android Api Level < 21");
        }
    }

    public void androidBluetoothLE_writeCharacteristic(String address, String serviceUuidString, String characteristicUuidString, byte[] data, int dataLength, boolean withResponse) {
        Log.d(TAG, "androidBluetoothLE_writeCharacteristic");
        if (isUpper21) {
            central.writeCharacteristic(address, serviceUuidString, characteristicUuidString, data, dataLength, withResponse);
        } else {
            UnitySendError("Failed to write characteristic : Android Api Level < 21");
        }
    }

    /**
     * Unlike the central path, success depends only on Peripheral.initialize, not on whether the
     * adapter is enabled.
     */
    public void androidBluetoothLE_initializePeripheral() {
        if(isUpper21) {
            Log.d(TAG, "androidBluetoothLE_initializePeripheral");
            if (bluetoothAdapter != null) {
                peripheral = new Peripheral();
                boolean isInitializedPeripheral = peripheral.initialize();
                if(isInitializedPeripheral) {
                    UnitySend("InitializedPeripheral");
                } else {
                    UnitySendError("Failed to initialize peripheral");
                }
            } else {
                UnitySendError("Failed to initialize peripheral : BluetoothAdapter == null");
            }
        } else {
            UnitySendError("Failed to initialize peripheral : Android Api Level < 21");
        }
    }

    /**
     * These three methods delegate straight to peripheral and need
     * androidBluetoothLE_initializePeripheral to have created it at API 21 first.
     */
    public void androidBluetoothLE_createService(String uuid, boolean primary) {
        Log.d(TAG, "androidBluetoothLE_createService");
        peripheral.createService(uuid, primary);
    }

    public void androidBluetoothLE_startAdvertising(String data) {
        Log.d(TAG, "androidBluetoothLE_startAdvertising");
        peripheral.startAdvertising(data);
    }

    public void androidBluetoothLE_stopAdvertising() {
        Log.d(TAG, "androidBluetoothLE_stopAdvertising");
        peripheral.stopAdvertising();
    }

    public Activity getActivity() {
        return activity;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    public BluetoothManager getBluetoothManager() {
        return bluetoothManager;
    }

    /**
     * Reads UnityPlayer.currentActivity, so it must run while a Unity activity exists.
     */
    private void initialize() {
        activity = UnityPlayer.currentActivity;
        Context context = activity.getApplicationContext();

        // If device does not support Bluetooth LE
        PackageManager packageManager = context.getPackageManager();
        // A device without the LE feature gets an error and nothing else is set up, leaving
        // manager and adapter null.
        boolean feature = packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        if (!feature) {
            UnitySendError("Failed to initialize Ble : Permission error");
        } else {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
            intentFilter.addAction(BluetoothDevice.ACTION_UUID);
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

            // The receiver is registered before the adapter is read, so a later STATE_ON broadcast
            // can call initialize again after the user enables Bluetooth.
            context.registerReceiver(actionReceiver, intentFilter);
            // Initializes Bluetooth adapter.

            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                bluetoothAdapter = bluetoothManager.getAdapter();
                if (bluetoothAdapter != null) {
                    // Ask the user to enable Bluetooth if it is off
                    if (bluetoothAdapter.isEnabled()) {
                        UnitySend("Initialized");
                    } else {
                        // Nothing is sent to Unity here; "Initialized" follows once the receiver
                        // sees STATE_ON and reruns this method.
                        enableBluetooth();
                    }
                } else {
                    deinitialize();
                    UnitySendError("Failed to initialize Ble : BluetoothAdapter == null");
                }
            } else {
                deinitialize();
                UnitySendError("Failed to initialize Ble : BluetoothManager == null");
            }
         }
    }

    /**
     * Shows the system prompt to enable Bluetooth; the outcome is picked up through
     * ACTION_STATE_CHANGED rather than here.
     */
    private void enableBluetooth() {
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableBluetoothIntent, REQUEST_ENABLE_BLUETOOTH);
        }
    }

    /**
     * The receiver is unregistered first. If that throws, scans and advertising are still stopped.
     */
    private void deinitialize() {
        // activity is null if initialize never ran, and the unregister step is then skipped.
        Context context = activity == null ? null : activity.getApplicationContext();
        if (context != null) {
            try {
                context.unregisterReceiver(actionReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (central != null) {
            central.stopScan();
        }

        if (central_lv != null) {
            central_lv.stopScan();
        }

        if (peripheral != null) {
            peripheral.stopAdvertising();
        }
    }

    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Only STATE_ON acts; other states, and the found and discovery actions also in the
            // filter, fall through without effect.
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        initialize();
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        break;
                    default:
                        break;
                }
            } else if (action.equals(BluetoothDevice.ACTION_UUID)) {
                Log.d(TAG, "got action_uuid");
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Parcelable[] uuidExtra = intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);

                if (device != null && uuidExtra != null) {
                    for (Parcelable uuidParcel : uuidExtra) {
                        String uuid = uuidParcel.toString();
                        Log.d(TAG, "checking uuid " + uuid);
                        // With an empty filter every UUID of the device triggers a report, so a
                        // device listing three UUIDs is reported three times; with a filter, only
                        // the matching UUID does.
                        boolean all = UnityBleAdapter.defaultServiceUuid == null || UnityBleAdapter.defaultServiceUuid.isEmpty();
                        // Prefers central at API 21, falling back to central_lv at API 18, and
                        // passes 0 and null as the remaining arguments.
                        if (UnityBleAdapter.isUpper21 && UnityBleAdapter.this.central != null) {
                            if (all || uuid.equals(UnityBleAdapter.defaultServiceUuid)) {
                                UnityBleAdapter.this.central.sendDiscoveredDevice(device, 0, null);
                            }
                        } else if (UnityBleAdapter.isUpper18 && UnityBleAdapter.this.central_lv != null) {
                            if (all || uuid.equals(UnityBleAdapter.defaultServiceUuid)) {
                                UnityBleAdapter.this.central_lv.sendDiscoveredDevice(device, 0, null);
                            }
                        }
                    }
                } else {
                    // Logs which of the two extras was missing, to show why no report was made.
                    if (device != null) {
                        Log.d(TAG, "device: " + device.getAddress());
                    } else {
                        Log.d(TAG, "device is null");
                    }
                    if (uuidExtra != null) {
                        Log.d(TAG, "uuid count: " + uuidExtra.length);
                    } else {
                        Log.d(TAG, "uuidExtra is null");
                    }
                }
            }
        }
    };

    /**
     * Null or empty input gives null. An odd-length string gains a leading zero, so "abc" becomes
     * "0abc" and decodes to 0x0A, 0xBC. A non-hex pair makes Integer.parseInt throw
     * NumberFormatException, and the do-while(false) lets break jump to the return.
     */
    public static byte[] hexToByteArray(String s) {
        byte[] ba = null;
        do {
            if(s == null) {
                break;
            }
            if(s.length() == 0) {
                break;
            }
            if(s.length() % 2 != 0) {
                s = "0" + s;
            }
            ba = new byte[s.length() / 2];
            for (int i = 0; i < ba.length; i++)
            {
                ba[i] = (byte) Integer.parseInt(s.substring(2*i, 2*i+2), 16);
            }

        } while(false);
        return ba;
    }

    /**
     * Returns null for null or empty input; otherwise it returns two lowercase hex digits per
     * byte.
     */
    public static String byteArrayToHex(byte[] ba) {
        if(ba == null) {
            return null;
        }
        if(ba.length == 0) {
            return null;
        }
        StringBuffer sb = new StringBuffer(ba.length * 2);
        for(int x = 0 ; x < ba.length ; x ++) {
            // Masking with 0xff turns a signed byte into 0 to 255. For example, -1 becomes 255 and
            // "0ff" is cut to "ff"; 5 becomes "05" by keeping the last two characters.
            String hexNumber = "0" + Integer.toHexString( 0xff & ba[x]);
            sb.append(hexNumber.substring(hexNumber.length() - 2));
        }
        return sb.toString();
    }
}
