/*
 * Stand-in for the anti-cheat library (not rebuilt here): one instance that records whether it was
 * initialised and whether the app is in the foreground.
 */
package nmss.app;

import android.app.Activity;
import android.util.Log;

public class NmssSa {
    private static final NmssSa INSTANCE = new NmssSa();

    private Activity activity;
    private boolean resumed;

    public static NmssSa getInstObj() {
        return INSTANCE;
    }

    public void init(Activity activity, Object options) {
        this.activity = activity;
        Log.d("NmssSa", "init " + activity.getClass().getSimpleName());
    }

    public void onPause() {
        resumed = false;
    }

    public void onResume() {
        resumed = true;
    }

    public boolean isInitialized() {
        return activity != null;
    }

    public boolean isResumed() {
        return resumed;
    }
}
