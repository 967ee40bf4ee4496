package com.zalvovan;

import android.os.Handler;
import android.os.Looper;

import com.zalvovan.ja1.JA1Impl;

import org.json.JSONObject;

/**
 * Thin wrappers over JA1Impl. Each async call logs the request, wraps the listener to log the
 * result, then delivers it on the main thread.
 */
public class JA1 {
    private static final String TAG = JA1.class.getSimpleName();

    /**
     * Expected values for the type argument of loadPlayerID. They are passed through unchecked.
     */
    public static final int LOAD_TYPE_MOVE = 1;
    public static final int LOAD_TYPE_COPY = 2;

    /**
     * Public result codes with consecutive values from 524289 to 524296. Callers compare against
     * these numbers, so they must not be renumbered.
     */
    public static final int NOT_FOUND_CODE = 524289;
    public static final int INVALID_CODE_PARAM = 524290;
    public static final int INVALID_CODE_LENGTH = 524291;
    public static final int INVALID_CODE_UNUSABLE_CHAR = 524292;
    public static final int INVALID_PASSWORD_PARAM = 524293;
    public static final int INVALID_PASSWORD_LENGTH = 524294;
    public static final int MOVED_OTHER_DEVICE = 524295;
    public static final int DUPLICATE_CODE = 524296;

    public interface OnGetCodeListener {
        void onGetCode(Result result, String code);
    }

    public interface OnSetCodeListener {
        void onSetCode(Result result);
    }

    public interface OnVerifyListener {
        void onVerify(Result result, JSONObject jsonObject);
    }

    public interface OnLoadListener {
        void onLoad(Result result);
    }

    public static void requestRegisteredCode(final OnGetCodeListener onGetCodeListener) {
        final String apiValue = "void JA1.requestRegisteredCode()";
        // Only the listener is logged as a parameter. The call's other arguments are not included.
        final String apiParam = "Parameters\nlistener : " + onGetCodeListener;
        Log.APICalled(apiValue, apiParam);

        Log.d(TAG, apiParam);
        final OnGetCodeListener listener = new OnGetCodeListener() {
            @Override
            public void onGetCode(final Result result, final String code) {
                // String concatenation tolerates a null result. The other wrappers call
                // result.toString() and therefore need a non-null result.
                final String apiCallbackValue = result + "\ncode : " + code;
                Log.d(TAG, "requestRegisteredCode_callback " + apiCallbackValue);
                Log.APICallback(apiValue, apiCallbackValue);

                // A new main-looper Handler is made per callback. Delivery is always posted
                // asynchronously to the UI thread, even when the callback already arrives there.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null listener is allowed. The result is still logged but nowhere
                        // delivered.
                        if (null != onGetCodeListener) {
                            onGetCodeListener.onGetCode(result, code);
                        }
                    }
                });
            }
        };
        JA1Impl.getInstance().requestRegisteredCode(listener);
    }

    public static void registCode(final String code, final String password,
                                  final OnSetCodeListener onSetCodeListener) {
        final String apiValue = "void JA1.registCode()";
        final String apiParam = "Parameters\nlistener : " + onSetCodeListener;
        Log.APICalled(apiValue, apiParam);

        Log.d(TAG, apiParam);
        final OnSetCodeListener listener = new OnSetCodeListener() {
            @Override
            public void onSetCode(final Result result) {
                final String apiCallbackValue = result.toString();
                Log.d(TAG, "registCode_callback " + apiCallbackValue);
                Log.APICallback(apiValue, apiCallbackValue);

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != onSetCodeListener) {
                            onSetCodeListener.onSetCode(result);
                        }
                    }
                });
            }
        };
        JA1Impl.getInstance().registCode(code, password, listener);
    }

    /**
     * Synchronous and returns JA1Impl's value directly, with no logging and no thread hop.
     */
    public static String generateCode() {
        return JA1Impl.getInstance().generateCode();
    }

    public static void verifyCode(final String code, final String password,
                                  final OnVerifyListener onVerifyListener) {
        final String apiValue = "void JA1.verifyCode()";
        final String apiParam = "Parameters\nlistener : " + onVerifyListener;
        Log.APICalled(apiValue, apiParam);

        Log.d(TAG, apiParam);
        final OnVerifyListener listener = new OnVerifyListener() {
            @Override
            public void onVerify(final Result result, final JSONObject verifyData) {
                final String apiCallbackValue = result.toString();
                Log.d(TAG, "verifyCode_callback " + apiCallbackValue);
                Log.APICallback(apiValue, apiCallbackValue);

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != onVerifyListener) {
                            onVerifyListener.onVerify(result, verifyData);
                        }
                    }
                });
            }
        };
        JA1Impl.getInstance().verifyCode(code, password, listener);
    }

    /**
     * type, playerId and currentBackupSeq go to JA1Impl unchanged. Only the listener is wrapped.
     */
    public static void loadPlayerID(int type, String playerId, long currentBackupSeq,
                                    final OnLoadListener onLoadListener) {
        final String apiValue = "void JA1.loadPlayerID()";
        final String apiParam = "Parameters\nlistener : " + onLoadListener;
        Log.APICalled(apiValue, apiParam);

        Log.d(TAG, apiParam);
        final OnLoadListener listener = new OnLoadListener() {
            @Override
            public void onLoad(final Result result) {
                final String apiCallbackValue = result.toString();
                Log.d(TAG, "loadPlayerID_callback " + apiCallbackValue);
                Log.APICallback(apiValue, apiCallbackValue);

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null !=onLoadListener) {
                            onLoadListener.onLoad(result);
                        }
                    }
                });
            }
        };
        JA1Impl.getInstance().loadPlayerID(type, playerId, currentBackupSeq, listener);
    }
}
