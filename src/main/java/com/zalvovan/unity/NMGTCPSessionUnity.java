/*
 * Bridges Unity's calls to the static TCPSession API: JSON strings from Unity become maps for
 * TCPSession, and TCPSession callbacks become NMGMessage objects tagged with the caller's
 * handlerNum and sent through NMGUnityPlayer. Connection events carry a "ResponseType" string,
 * while execute results carry an integer "responseType" and a "responseDictionary" object. Values
 * under a "propertyList" key are converted both ways between JSON arrays and lists of
 * TCPSession.Property, and a "result" key holds a Result rendered by makeResult. Parse and
 * conversion errors are printed and swallowed, so each call still reaches TCPSession with whatever
 * data was read.
 */
package com.zalvovan.unity;

import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.TCPSession;
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NMGTCPSessionUnity {

	private static final String TAG = NMGTCPSessionUnity.class.getSimpleName();

	/**
	 * Holds the most recently built connection listener; each set or remove call replaces it.
	 */
	private static TCPSession.TCPSessionListener tcpSessionListener;

	public static boolean nmg_tcpsession_setTCPSessionListener(final int handlerNum) {
		Log.i(TAG, "nmg_tcpsession_setTCPSessionListener");

		// Each callback captures handlerNum, so Unity can route the event to the handler that
		// registered it.
		tcpSessionListener = new TCPSession.TCPSessionListener() {
			@Override
			public void onConnected(String sessionID) {
				NMGMessage message = new NMGMessage(handlerNum);
				message.put("ResponseType", "onConnected");
				message.put("sessionID", sessionID);
				NMGUnityPlayer.sendMessage(message);
			}

			@Override
			public void onDisconnected() {
				NMGMessage message = new NMGMessage(handlerNum);
				message.put("ResponseType", "onDisconnected");
				NMGUnityPlayer.sendMessage(message);
			}

			@Override
			public void onReconnect(int cause) {
				NMGMessage message = new NMGMessage(handlerNum);
				message.put("ResponseType", "onReconnect");
				message.put("cause", cause);
				NMGUnityPlayer.sendMessage(message);
			}
		};
		return TCPSession.setTCPSessionListener(tcpSessionListener);
	}

	public static boolean nmg_tcpsession_removeTCPSessionListener(final int handlerNum) {
		Log.i(TAG, "nmg_tcpsession_removeTCPSessionListener");

		tcpSessionListener = new TCPSession.TCPSessionListener() {
			@Override
			public void onConnected(String sessionID) {
				NMGMessage message = new NMGMessage(handlerNum);
				message.put("ResponseType", "onConnected");
				message.put("sessionID", sessionID);
				NMGUnityPlayer.sendMessage(message);
			}

			@Override
			public void onDisconnected() {
				NMGMessage message = new NMGMessage(handlerNum);
				message.put("ResponseType", "onDisconnected");
				NMGUnityPlayer.sendMessage(message);
			}

			@Override
			public void onReconnect(int cause) {
				NMGMessage message = new NMGMessage(handlerNum);
				message.put("ResponseType", "onReconnect");
				message.put("cause", cause);
				NMGUnityPlayer.sendMessage(message);
			}
		};

		return TCPSession.removeTCPSessionListener(tcpSessionListener);
	}

	/**
	 * A null, empty or unparsable userData string reaches TCPSession as a null map, and parse
	 * errors are only printed; the returned int comes straight from TCPSession.
	 */
	public static int nmg_tcpsession_connectWithUserData(String userData) {
		Log.i(TAG, "nmg_tcpsession_connectWithUserData");

		Map<String, Object> userDataMap = null;
		if (!TextUtils.isEmpty(userData)) {
			try {
				JSONObject userDataJsonObj = new JSONObject(userData);
				userDataMap = Utils.toMap(userDataJsonObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return TCPSession.connectWithUserData(userDataMap);
	}

	public static boolean nmg_tcpsession_disconnect() {
		Log.i(TAG, "nmg_tcpsession_disconnect");

		return TCPSession.disconnect();
	}

	public static boolean nmg_tcpsession_isConnected() {
		Log.i(TAG, "nmg_tcpsession_isConnected");

		return TCPSession.isConnected();
	}

	/**
	 * Flattens a Result into domain, code, detailCode and message; if a put fails, the fields
	 * added so far are still returned.
	 */
	public static JSONObject makeResult(Result result) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("domain", result.getDomain());
			jsonObject.put("code", result.getCode());
			jsonObject.put("detailCode", result.getDetailCode());
			jsonObject.put("message", result.getMessage());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	public static boolean nmg_tcpsession_setTCPSessionExecuteListener(final int handlerNum) {
		Log.i(TAG, "nmg_tcpsession_setTCPSessionExecuteListener");

		TCPSession.TCPSessionExecuteListener tcpSessionExecuteListener = new TCPSession.TCPSessionExecuteListener() {
			@Override
			public void onReceived(int responseType, Map<String, Object> resultDictionary) {

				NMGMessage message = new NMGMessage(handlerNum);
				message.put("responseType", responseType);

				JSONObject resultJsonObj = new JSONObject();

				// Keys are matched case-insensitively, so "Result" or "PROPERTYLIST" get the same
				// conversion, but the output keeps the original spelling of each key.
				for (String key : resultDictionary.keySet()) {
					Object value = resultDictionary.get(key);
					try {
						if (key.equalsIgnoreCase("result")) {
							try {
								resultJsonObj.put(key, makeResult((Result) value));
							} catch (ClassCastException e) {
								e.printStackTrace();
							}
						} else if (key.equalsIgnoreCase("propertyList")) {
							// 이런 구조 오브젝트 리스트로 받는 경우, ArrayList<Map<String,Object>>으로 파싱 하지 않고 Object Cast 해야 한다.
							try {
								// The unchecked cast only checks for a List; an element that is
								// not a Property fails at the loop variable. Either failure omits
								// the whole key, because the array is put only after the loop.
								List<TCPSession.Property> propertyList = (List<TCPSession.Property>) value;

								JSONArray jsonArray = new JSONArray();
								for (TCPSession.Property property : propertyList) {
									jsonArray.put(property.toJSONObject());
								}

								resultJsonObj.put(key, jsonArray);
							} catch (ClassCastException e) {
								e.printStackTrace();
							}
						} else {
							resultJsonObj.put(key, value);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				message.put("responseDictionary", resultJsonObj);

				NMGUnityPlayer.sendMessage(message);
			}
		};
		return TCPSession.setTCPSessionExecuteListener(tcpSessionExecuteListener);
	}

	public static boolean nmg_tcpsession_removeTCPSessionExecuteListener(final int handlerNum) {
		Log.i(TAG, "nmg_tcpsession_removeTCPSessionExecuteListener");

		return TCPSession.removeTCPSessionExecuteListener();
	}

	/**
	 * Builds TCPSession's request map from a JSON object string; for example,
	 * {"propertyList":[{..},{..}],"id":5} gives a two-element Property list under "propertyList"
	 * and the Integer 5 under "id".
	 */
	public static int nmg_tcpsession_execute(int action, String paramsJsonString) {
		Log.i(TAG, "nmg_tcpsession_execute");

		Map<String, Object> requestParamDictionary = new HashMap<>();

		try {
			JSONObject paramJsonObj = new JSONObject(paramsJsonString);

			Iterator<String> iter = paramJsonObj.keys();
			while (iter.hasNext()) {
				String key = iter.next();

				if (key.equalsIgnoreCase("propertyList")) {
					try {
						JSONArray jsonArray = paramJsonObj.getJSONArray(key);

						List<TCPSession.Property> propertyList = new ArrayList<>();
						for (int i = 0; i < jsonArray.length(); ++i) {
							JSONObject object = jsonArray.getJSONObject(i);
							TCPSession.Property property = new TCPSession.Property(object);
							propertyList.add(property);
						}
						requestParamDictionary.put(key, propertyList);
					} catch (JSONException e) {
						e.printStackTrace();
						// A malformed propertyList still appears in the map with a null value, so
						// TCPSession sees the key.
						requestParamDictionary.put(key, null);
					} catch (ClassCastException e) {
						e.printStackTrace();
						requestParamDictionary.put(key, null);
					}
				} else {
					// Nested objects and arrays stay as JSONObject or JSONArray, and JSON null
					// stays JSONObject.NULL; only propertyList is converted.
					requestParamDictionary.put(key, paramJsonObj.get(key));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return TCPSession.execute(action, requestParamDictionary);
	}
}
