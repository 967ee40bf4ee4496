package com.zalvovan.core;

import android.app.Activity;
import android.content.Context;

/**
 * The activity the platform works on (set by Session.createSession, or by the Unity bridges) and
 * its application context.
 */
public class ActivityManager {
    private static final ActivityManager instance = new ActivityManager();

    private Activity activity;

    public static ActivityManager getInstance() {
        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** null while no activity is set. */
    public Context getApplicationContext() {
        return activity == null ? null : activity.getApplicationContext();
    }
}
