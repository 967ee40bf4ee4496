/*
 * One static instance holds a single snapshot for every caller; each new result replaces the whole
 * previous one.
 */
package com.zalvovan.permission;

import com.zalvovan.Log;

import java.util.Arrays;

/**
 * Takes the activity's permission results and keeps the last one, for the platform's permission
 * requests to read.
 */
public class Permission {
    private static final String TAG = Permission.class.getSimpleName();
    private static final Permission INSTANCE = new Permission();

    /**
     * -1 and empty arrays until the first result arrives, so readers never get null.
     */
    private int lastRequestCode = -1;
    private String[] lastPermissions = new String[0];
    private int[] lastGrantResults = new int[0];

    public static Permission getInstance() {
        return INSTANCE;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult " + requestCode + " "
                + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
        lastRequestCode = requestCode;
        // Arrays are copied when stored and when read, so callers cannot change the kept results;
        // a null array becomes empty.
        lastPermissions = permissions == null ? new String[0] : permissions.clone();
        lastGrantResults = grantResults == null ? new int[0] : grantResults.clone();
    }

    public int getLastRequestCode() {
        return lastRequestCode;
    }

    public String[] getLastPermissions() {
        return lastPermissions.clone();
    }

    public int[] getLastGrantResults() {
        return lastGrantResults.clone();
    }
}
