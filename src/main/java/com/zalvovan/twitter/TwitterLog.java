/*
 * Builds the platform log sent for a new kit version: kit name, version and game code go into one
 * map handed to LogImpl.
 */
package com.zalvovan.twitter;

import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class TwitterLog {

	public final static int ACCOUNT = 1;
	public final static int SDK_VERSION = 6;

	/**
	 * Sent with SDK_VERSION first and ACCOUNT second, i.e. codes 6 and 1.
	 */
	public static void sendNewVersion(String kitName, String version, String gameCode) {
		Map<String, Object> desc = new HashMap<String, Object>();
		desc.put("kitName", kitName);
		desc.put("version", version);
		desc.put("gameCode", gameCode);

		LogImpl.getInstance().sendPlatformLog(SDK_VERSION, ACCOUNT, desc);
	}
}
