/*
 * Stand-in for the analytics SDK's event logger (not rebuilt here): it counts activations and
 * sends nothing anywhere.
 */
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {
    private static int activations;

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Application application) {
        return new AppEventsLogger();
    }

    public static void activateApp(Application application) {
        activations++;
        Log.d("AppEventsLogger", "activateApp " + application.getPackageName());
    }

    public static int getActivations() {
        return activations;
    }
}
