/*
 * Builds a small map of named fields for each event and hands it to LogImpl's sendPlatformLog
 * together with two numbers. The class keeps no state, and every method returns nothing.
 */
package com.zalvovan.ja1;

import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class JA1Log {
	
	public final static int ACCOUNT = 1;
	public final static int SDK_VERSION = 6;
	
	public static void sendNewVersion(String kitName, String version, String gameCode) {
		Map<String, Object> desc = new HashMap<String, Object>();
		desc.put("kitName", kitName);
		desc.put("version", version);
		desc.put("gameCode", gameCode);
		
		// Passes the class constants in the order SDK_VERSION then ACCOUNT, which is 6 and then 1.
		LogImpl.getInstance().sendPlatformLog(SDK_VERSION, ACCOUNT, desc);
	}

    public static void getCode(String code) {
        Map<String, Object> desc = new HashMap<String, Object>();
        desc.put("code", code);
        // The three code methods and loadPlayerID pass 1 first and a literal second number from 40
        // to 43, not the constants.
        LogImpl.getInstance().sendPlatformLog(1, 40, desc);
    }

    public static void setCode(String code) {
        Map<String, Object> desc = new HashMap<String, Object>();
        desc.put("code", code);
        LogImpl.getInstance().sendPlatformLog(1, 41, desc);
    }

    public static void verifyCode(String code, String targetPID, long seq, String targetRegion) {
        Map<String, Object> desc = new HashMap<String, Object>();
        desc.put("code", code);
        desc.put("targetPID", targetPID);
        // seq goes into the map as a boxed Long, not as a string.
        desc.put("seq", seq);
        desc.put("targetRegion", targetRegion);
        LogImpl.getInstance().sendPlatformLog(1, 42, desc);
    }

    public static void loadPlayerID(int type, String targetPID, long seq) {
        Map<String, Object> desc = new HashMap<String, Object>();
        desc.put("type", type);
        desc.put("targetPID", targetPID);
        desc.put("seq", seq);
        LogImpl.getInstance().sendPlatformLog(1, 43, desc);
    }
	
}
