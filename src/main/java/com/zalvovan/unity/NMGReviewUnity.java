/*
 * Gives Unity the game review location constant and lets it set or fetch the review view
 * configuration as JSON text, through GameReview and GameReviewViewConfiguration.
 */
package com.zalvovan.unity;

import com.zalvovan.Log;
import com.zalvovan.uiview.GameReview;
import com.zalvovan.uiview.GameReviewViewConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class NMGReviewUnity {
    /**
     * Zalvovan Review Unity Library Version
     */
    public static final String VERSION = "1.4.1.4000.1";

    private static final String TAG = NMGReviewUnity.class.getSimpleName();

    public static int nmg_review_getLocation() {
        // Returns the GameReview.GAME_REVIEW constant so the Unity side need not hard-code it.
        return GameReview.GAME_REVIEW;
    }

    public static void nmg_review_setViewConfiguration(String configuration) {
        Log.i(TAG, "nmg_review_setViewConfiguration  (configuration: " + configuration + ")");

        // A malformed configuration string prints its stack trace and leaves this null, which is
        // passed to setJSONObject as is. The resulting configuration is still built and applied
        // through GameReview.setViewConfiguration.
        JSONObject viewConfigurationJSONObject = null;
        try {
            viewConfigurationJSONObject = new JSONObject(configuration);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GameReviewViewConfiguration viewConfiguration = new GameReviewViewConfiguration.Builder()
                .setJSONObject(viewConfigurationJSONObject)
                .build();
        GameReview.setViewConfiguration(viewConfiguration);
    }

    public static String nmg_review_getDefaultValue() {
        // A builder given no settings yields the default configuration, which is serialized with
        // toJSONObject, logged and returned as text.
        GameReviewViewConfiguration configuration = new GameReviewViewConfiguration.Builder()
                .build();
        String result = configuration.toJSONObject().toString();
        Log.i(TAG, "nmg_review_getDefaultValue  (configuration: " + result + ")");
        return result;
    }

    private static GameReviewViewConfiguration.ImmersiveMode getImmersiveMode(int value) {
        GameReviewViewConfiguration.ImmersiveMode imm;
        switch(value) {
            case 0:
                imm = GameReviewViewConfiguration.ImmersiveMode.NONE;
                break;
            case 1:
                imm = GameReviewViewConfiguration.ImmersiveMode.USE;
                break;
            case 2:
                imm = GameReviewViewConfiguration.ImmersiveMode.NOT_USE;
                break;
            default:
                imm = GameReviewViewConfiguration.ImmersiveMode.NONE;
        }
        return imm;
    }
}
