package com.zalvovan.partyplay.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Scans through BluetoothAdapter.startLeScan and parses the raw advertisement bytes itself.
 */
public class Central_lv {
    private static final String TAG = "BluetoothLE Central Lower Version";

    // Adapters
    private BluetoothAdapter bluetoothAdapter;
    // Listeners
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            sendDiscoveredDevice(device, rssi, scanRecord);
        }
    };
    private Map<String, BluetoothDevice> discoveredDevices;

    // Variables
    private boolean scanning;

    public boolean initialize() {
        Log.d(TAG, "initialize");
        scanning = false;

        bluetoothAdapter = UnityBleAdapter.getInstance().getBluetoothAdapter();

        return true;
    }


    /**
     * A device is always stored, but it is reported only when the fourth field can be a hex
     * string. That is its service data if present, otherwise its name when the name is all hex;
     * otherwise nothing is sent.
     */
    public void sendDiscoveredDevice(BluetoothDevice discoveredDevice, int RSSI, byte[] ad) {
        Log.d(TAG, "onLeScan sendDiscoveredDevice");
        if (discoveredDevices == null) {
            discoveredDevices = new HashMap<>();
        }

        String  deviceName = discoveredDevice.getName();
        String  RSSIStr = String.valueOf(RSSI);
        String  address = discoveredDevice.getAddress();
        discoveredDevices.put(address, discoveredDevice);
        // "1A2b" passes; "No Name", an empty name and null fail.
        boolean nameCheck = isHexString(deviceName);
        if(ad != null){
            AdRecordList list = new AdRecordList();
            list.parseScanRecord(ad);
            String  serviceData = list.getServiceData();
            boolean serviceCheck = isHexString(serviceData);
            if(serviceData != null && serviceCheck){
                Log.d(TAG, "DiscoveredPeripheral~" + address + "~"  + deviceName + "~"+RSSIStr + "~" + serviceData );
                UnityBleAdapter.UnitySend("DiscoveredPeripheral~" + address + "~"  + deviceName + "~"+RSSIStr + "~" + serviceData );
            }else if(deviceName != null && nameCheck) {
                Log.d(TAG, "DiscoveredPeripheral~" + address + "~"  + deviceName + "~"+RSSIStr + "~" + deviceName );
                UnityBleAdapter.UnitySend("DiscoveredPeripheral~" + address + "~"  + deviceName + "~"+RSSIStr + "~" + deviceName );
            }
        }else if(deviceName != null && nameCheck){
            Log.d(TAG, "DiscoveredPeripheral~" + address + "~"  + deviceName + "~"+RSSIStr + "~" + deviceName );
            UnityBleAdapter.UnitySend( "DiscoveredPeripheral~" + address + "~"  + deviceName + "~"+RSSIStr + "~" + deviceName );
        }

    }
    /**
     * Requires at least one character, so an empty string is not hex.
     */
    private boolean isHexString(String hexString){
        if(hexString == null) return false;
        else return hexString.matches("[0-9A-Fa-f]+");
    }

    public void startScan(final String serviceUUIDsString) {
        if (scanning || bluetoothAdapter == null) {
            return;
        }

        scanning = true;

        final ArrayList<UUID> uuidList = new ArrayList<>();

        if (serviceUUIDsString != null) {
            if (serviceUUIDsString.contains("|")) {
                String[] uuidString = serviceUUIDsString.split("\\|");
                if (uuidString != null && uuidString.length > 0) {
                    for (int i = 0; i < uuidString.length; ++i) {
                        Log.d(TAG, "startScan ::::: " + uuidString[i]);
                        uuidList.add(UUID.fromString(uuidString[i]));
                    }
                }
            } else {
                if (serviceUUIDsString.length() > 0) {
                    Log.d(TAG, "startScan ::::: " + serviceUUIDsString);
                    uuidList.add(UUID.fromString(serviceUUIDsString));
                }
            }
        }

        // startLeScan is called on the UI thread. With no UUIDs it reports every advertiser.
        UnityBleAdapter.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (uuidList.size() > 0) {
                    UUID[] serviceUuids = new UUID[uuidList.size()];
                    serviceUuids = uuidList.toArray(serviceUuids);
                    bluetoothAdapter.startLeScan(serviceUuids, leScanCallback);
                } else {
                    bluetoothAdapter.startLeScan(leScanCallback);
                }
                UnityBleAdapter.UnitySend("StartedScan~");
            }
        });

    }

    public void stopScan() {
        if (!scanning || bluetoothAdapter == null) {
            return;
        }

        scanning = false;
        // Needs the same callback instance that was passed to startLeScan.
        bluetoothAdapter.stopLeScan(leScanCallback);
        UnityBleAdapter.UnitySend("StoppedScan~");
    }

    /**
     * One advertising structure. Length counts the type byte plus the data, so Data holds Length -
     * 1 bytes.
     */
    public class AdRecord {
        public int Length;
        public int Type;
        public byte[] Data;
        public String DataString;

        public AdRecord(int length, int type, byte[] data)
        {
            this.Length = length;
            this.Type = type;
            this.Data = data;
            this.DataString = UnityBleAdapter.byteArrayToHex(data);
        }

    }
    public class AdRecordList {

        List<AdRecord> Records = new ArrayList<AdRecord>();

        /**
         * Records are laid out as [length][type][data]. For example, 02 01 06 gives length 2, type
         * 1 and data {06}. Records accumulate in this list across calls.
         */
        public List<AdRecord> parseScanRecord(byte[] scanRecord)
        {
            int pointer = 0;
            int length, type;
            byte[] data;

            while ((pointer < scanRecord.length))
            {
                // Each record is made up of 3 parts, a length byte, a type byte and the data

                // Extract the length of record (1st byte)
                length = scanRecord[pointer++] & 0xFF;

                // Check for an 'early' zero length indicating the last record has been processed.
                // This occurs when the AdvertRecord byte array is larger than the actual length of
                // the scan response data.
                if (length == 0) break;

                // Stop if the record does not fit in the remaining bytes
                if (length > scanRecord.length - pointer) break;

                // Extract the type of record (2nd byte)
                type = scanRecord[pointer++];

                // The type byte is read as signed, so types above 0x7F come out negative and never
                // match a positive rectype.
                if (type == 0) break;

                // Extract the data from the record (remaining bytes according to length)
                data = Arrays.copyOfRange(scanRecord, pointer, pointer + length - 1);

                // Move pointer to the start of the next record (if there is one)
                pointer += length - 1;

                // Add the unpacked record to the list of records
                Records.add(new AdRecord(length, type, data));
            }

            return Records;
        }

        public String getServiceData(){
            // 0x03 holds the list of 16-bit service UUIDs, and 0x16 holds service data, which
            // starts with its 16-bit UUID.
            AdRecord service_uuids = getRecord(0x03);
            AdRecord service_data = getRecord(0x16);
            if(service_uuids != null && service_data != null){
                // Removes the first occurrence of the UUID hex anywhere in the service data. For
                // example, "ABCD" and "ABCD1234" give "1234". Returns null unless both records
                // exist.
                return service_data.DataString.replaceFirst(service_uuids.DataString,"").toUpperCase();
            }
            else{
                return null;
            }

        }

        // Retrieve the first record with the specified record type from the list scan records
        public AdRecord getRecord(int rectype){

            AdRecord record = null;

            Iterator<AdRecord> ir = Records.iterator();

            // Iterate through all of the scan records
            while (ir.hasNext())
            {
                record = ir.next();

                // Does the record match the specified type?
                if (record.Type == rectype){

                    // Yes, return with the result
                    return record;
                }
            }

            // If no match make sure null is returned
            record = null;

            return record;
        }

    }


}
