/*
 * Opens the general-purpose web view from the Unity layer and reports its lifecycle back. Both
 * show overloads translate UIView listener events into NMGMessages addressed by handlerNum, with
 * uiviewState 0 for opened, 1 for closed, 2 for failed and 3 for rewarded.
 * nmg_commonWebView_getDefaultValue supplies the default configuration JSON that a caller can edit
 * and pass to the three-argument show. nmg_commonWebView_getGmc2Rotation reads a rotation flag
 * from the session URL settings.
 */
package com.zalvovan.unity;

import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.CommonWebView;
import com.zalvovan.uiview.CommonWebViewConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class NMGCommonWebViewUnity {

    private static final String TAG = NMGCommonWebViewUnity.class.getSimpleName();
    public static final String VERSION = "1.4.1.4000.1";

    /**
     * Exposes the CommonWebView.COMMON_WEBVIEW constant to the caller as this view's location
     * code.
     */
    public static int nmg_commonWebView_getLocation() {
        return CommonWebView.COMMON_WEBVIEW;
    }

    /**
     * 범용 웹뷰 호출
     */
    public static void nmg_commonWebView_show(final String url, final int handlerNum) {
        Log.i(TAG, "nmg_commonWebView_show (url:" + url + ")");

        // A handlerNum of 0 means no events: the view is shown with a null listener and no message
        // is sent. Any other value, including negatives, gets the full listener. Either way the
        // show call is posted to the current activity's UI thread.
        if (handlerNum == 0) {
            NMGUnityPlayer.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonWebView.show(url, null);

                };
            });
        } else {
            NMGUnityPlayer.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each event builds a fresh message for the same handlerNum, so one show can
                    // produce several messages, e.g. 0 on open and then 1 on close.
                    CommonWebView.show(url, new UIView.UIViewListener() {
                        @Override
                        public void onOpened() {
                            NMGMessage msg = new NMGMessage(handlerNum);
                            msg.put("uiviewState", 0);
                            NMGUnityPlayer.sendMessage(msg);
                        }

                        @Override
                        public void onClosed() {
                            NMGMessage msg = new NMGMessage(handlerNum);
                            msg.put("uiviewState", 1);
                            NMGUnityPlayer.sendMessage(msg);
                        }

                        @Override
                        public void onFailed() {
                            NMGMessage msg = new NMGMessage(handlerNum);
                            msg.put("uiviewState", 2);
                            NMGUnityPlayer.sendMessage(msg);
                        }

                        @Override
                        public void onRewarded() {
                            NMGMessage msg = new NMGMessage(handlerNum);
                            msg.put("uiviewState", 3);
                            NMGUnityPlayer.sendMessage(msg);
                        }
                    });
                };
            });
        }
    }

    /**
     * 범용 웹뷰 호출
     * @param configuration CommonWebViewConfiguration json string object
     */
    public static void nmg_commonWebView_show(final String url, final String configuration, final int handlerNum) {
        Log.i(TAG, "nmg_commonWebView_show (url:" + url + " , configuration: "+ configuration +")");

        // A configuration string that fails to parse is logged and leaves object null, which is
        // handed to the builder as is.
        JSONObject object = null;
        try {
            object = new JSONObject(configuration);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CommonWebViewConfiguration commonWebViewConfiguration= new CommonWebViewConfiguration.Builder()
                .setJSONObject(object)
                .build();

        // Unlike the two-argument overload, this call runs on the calling thread rather than being
        // posted with runOnUiThread, and it attaches a listener even when handlerNum is 0.
        CommonWebView.show(url, commonWebViewConfiguration, new UIView.UIViewListener() {
            @Override
            public void onOpened() {
                NMGMessage msg = new NMGMessage(handlerNum);
                msg.put("uiviewState", 0);
                NMGUnityPlayer.sendMessage(msg);
            }

            @Override
            public void onClosed() {
                NMGMessage msg = new NMGMessage(handlerNum);
                msg.put("uiviewState", 1);
                NMGUnityPlayer.sendMessage(msg);
            }

            @Override
            public void onFailed() {
                NMGMessage msg = new NMGMessage(handlerNum);
                msg.put("uiviewState", 2);
                NMGUnityPlayer.sendMessage(msg);
            }

            @Override
            public void onRewarded() {
                NMGMessage msg = new NMGMessage(handlerNum);
                msg.put("uiviewState", 3);
                NMGUnityPlayer.sendMessage(msg);
            }
        });
    }

    /**
     * 범용 웹뷰 호출시 필요한 CommonWebViewConfiguration 객체를 반환 (json String 형태)
     * @return CommonWebViewConfiguration json string object
     */
    public static String nmg_commonWebView_getDefaultValue() {

        // A builder with nothing set, so the JSON holds only the builder's defaults.
        CommonWebViewConfiguration commonWebViewConfiguration = new CommonWebViewConfiguration.Builder().build();
        String configuration = commonWebViewConfiguration.toJSONObject().toString();
        Log.i(TAG, "nmg_commonWebView_getDefaultValue  (configuration: " + configuration + ")");
        return configuration;
    }


    /**
     * 범용 웹뷰 호출시 회전 플래그 설정 여부 확인
     * @return 회전 플래그가 "true" 또는 "false" 로 설정되어 있는지 여부
     */
    public static boolean nmg_commonWebView_getGmc2Rotation() {
        // True only when the session's "commonWebViewRotation" value is "true" or "false" in any
        // letter case. It therefore reports whether the flag is set, not which way it is set:
        // "TRUE" and "false" both give true, while "yes", an empty string or null give false.
        String useRotation = SessionImpl.getInstance().getUrl("commonWebViewRotation");
        return !TextUtils.isEmpty(useRotation) && (useRotation.equalsIgnoreCase("true") || useRotation.equalsIgnoreCase("false"));
    }
}
