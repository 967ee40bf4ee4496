/*
 * Shows the game guide from the Unity layer and manages its view configuration as JSON strings.
 * nmg_gameGuide_show posts GameGuide.show for a menu ID to the current activity's UI thread. When
 * given a non-zero handlerNum, it forwards listener events as NMGMessages with uiviewState 0 for
 * opened, 1 for closed, 2 for failed and 3 for rewarded. The configuration methods work like the
 * coupon bridge: fetch the defaults, edit them and set them back through the builder.
 */
package com.zalvovan.unity;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.uiview.GameGuide;
import com.zalvovan.uiview.GameGuideViewConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class NMGGameGuideUnity {
    private static final String TAG = NMGGameGuideUnity.class.getSimpleName();
    public static final String VERSION = "1.4.1.4000.1";

    /**
     * Returns GameGuide.GAME_GUIDE as this view's location code.
     */
    public static int nmg_gameGuide_get_location() {
        return GameGuide.GAME_GUIDE;
    }
    /**
     * Game Guide 호출
     * @param menuID 메뉴 ID
     */
    public static void  nmg_gameGuide_show(final String menuID, final int handlerNum) {
        Log.i(TAG, "nmg_gameGuide_show (menuID:"+ menuID +")");

        // handlerNum 0 shows the guide with a null listener, so no state messages are sent for it;
        // any other value, including negatives, gets the full listener.
        if (handlerNum == 0) {
            NMGUnityPlayer.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GameGuide.show(menuID, null);

                };
            });

        } else {
            NMGUnityPlayer.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each event builds a fresh message for the same handlerNum, so one show can
                    // send several messages, e.g. 0 on open and then 1 on close.
                    GameGuide.show(menuID, new UIView.UIViewListener() {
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
     *
     * @param configuration  GameGuideViewConfiguration json object (getDefaultValue 참고)
     */
    public static void nmg_gameGuide_setViewConfiguration(final String configuration) {
        Log.i(TAG, "nmg_gameGuide_setViewConfiguration  (configuration: " + configuration + ")");

        // If parsing fails, the exception is printed and a null object reaches the builder.
        JSONObject object = null;
        try {
            object = new JSONObject(configuration);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GameGuideViewConfiguration gameGuideViewConfiguration= new GameGuideViewConfiguration.Builder()
                .setJSONObject(object)
                .build();
        GameGuide.setViewConfiguration(gameGuideViewConfiguration);
    }

    /**
     * Game Guide 호출시 필요한 GameGuideViewConfiguration 객체를 반환 (json String 형태)
     * @return GameGuideViewConfiguration json string object
     */
    public static String nmg_gameGuide_getDefaultValue() {
        // A builder with nothing set, so the result lists only its default values and can serve as
        // a template for nmg_gameGuide_setViewConfiguration.
        GameGuideViewConfiguration configuration = new GameGuideViewConfiguration.Builder().build();
        String result =  configuration.toJSONObject().toString();
        Log.i(TAG, "nmg_gameGuide_getDefaultValue  (configuration: " +result  + ")");
        return result;
    }
    /**
     * Translates 0, 1 and 2 to NONE, USE and NOT_USE; every other integer, say 5, yields NONE, the
     * same as the initial value.
     */
    private static GameGuideViewConfiguration.ImmersiveMode getImmersiveMode(final int value) {
        GameGuideViewConfiguration.ImmersiveMode mode = GameGuideViewConfiguration.ImmersiveMode.NONE;
        switch(value) {
            case 0 :
                mode = GameGuideViewConfiguration.ImmersiveMode.NONE;
                break;
            case 1 :
                mode = GameGuideViewConfiguration.ImmersiveMode.USE;
                break;
            case 2 :
                mode = GameGuideViewConfiguration.ImmersiveMode.NOT_USE;
                break;
            default:
                mode = GameGuideViewConfiguration.ImmersiveMode.NONE;
                break;
        }
        return mode;
    }
}
