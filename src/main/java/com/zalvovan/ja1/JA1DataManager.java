package com.zalvovan.ja1;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class JA1DataManager {
    /**
     * TAG.
     */
    final static String TAG = "JA1DataManager";
    
    /**
     * 파일명.
     */
    public final static String SETTING_FILENAME = "ZalvovanS.JA1";
    
    /**
     * Version을 위한 Key.
     */
    public final static String KEY_VERSION = "ZalvovanS.JA1Version";
    
    
    /**
     * JA1 Version 저장을 위한 preference
     */
    private static SharedPreferences preferences = null;
    
    
    /**
     * preferences를 만듭니다.
     * @param context Application Context
     */
    static void createPreference(final Context context) {
        // Built once from the first context passed; later calls reuse it whatever context they
        // pass.
        if (preferences == null) {
            preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
        }
    }
    
    
    /**
     * 버전을 저장합니다.
     * <p>
     * 빈 버전이면 저장된 버전을 삭제합니다.
     * @param context Application Context
     * @param version 버전
     */
    public static void setVersion(final Context context, final String version) {
        if (context == null) {
            return;
        }
        
        createPreference(context);
        
        SharedPreferences.Editor editor = preferences.edit();

        // Removing the key rather than storing an empty value makes getVersion report "1.0.0"
        // again.
        if (TextUtils.isEmpty(version)) {
            editor.remove(KEY_VERSION);
        } else {
            editor.putString(KEY_VERSION, version);
        }

        // commit writes synchronously, and its boolean result is ignored here.
        editor.commit();
    }
    
    
    /**
     * 버전을 반환합니다.
     * <p>
     * 저장된 버전이 없으면 "1.0.0"을 반환합니다.
     * @param context Application Context
     * @return 버전 반환
     */
    public static String getVersion(final Context context) {
        // A null context gives null, unlike the "1.0.0" returned when nothing is stored.
        if (context == null) {
            return null;
        }
        
        createPreference(context);
        return preferences.getString(KEY_VERSION, "1.0.0");
    }
}
