/*
 * Stand-in for the analytics SDK's event logger (not rebuilt here): it logs each activation and
 * sends nothing anywhere.
 */
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Application application) {
        return new AppEventsLogger();
    }

    public static void activateApp(Application application) {
        Log.d("AppEventsLogger", "activateApp " + application.getPackageName());
    }
}
