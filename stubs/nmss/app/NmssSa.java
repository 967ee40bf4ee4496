/*
 * Stand-in for the anti-cheat library (not rebuilt here): one instance that takes the calls the
 * activity makes and does nothing with them.
 */
package nmss.app;

import android.app.Activity;
import android.util.Log;

public class NmssSa {
    private static final NmssSa INSTANCE = new NmssSa();

    public static NmssSa getInstObj() {
        return INSTANCE;
    }

    public void init(Activity activity, Object options) {
        Log.d("NmssSa", "init " + activity.getClass().getSimpleName());
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
