/*
 * Keeps one main-thread Handler and a list of handler classes that all callers share, and forwards
 * lifecycle calls to those classes by reflection. addActivityHandler may run on any thread because
 * the list is guarded by its own lock. dispatch copies the list under that lock and invokes
 * outside it, so a handler that registers another class during a callback neither blocks nor
 * breaks the loop. The new class only receives later callbacks.
 */
package com.valbezo.utility;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Hands the activity's lifecycle on to the plug-in classes: each registered class whose public
 * static method has the callback's name and parameters gets the call.
 */
public class Common {
    private static final String TAG = "Common";
    private static final List<Class<?>> activityHandlers = new ArrayList<>();
    private static Handler handler;

    public static void onCreate() {
        // Replaces any Handler made before; getHandler creates one lazily if onCreate never ran.
        handler = new Handler(Looper.getMainLooper());
    }

    public static Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public static void addActivityHandler(Class<?> handlerClass) {
        synchronized (activityHandlers) {
            // contains compares Class objects by equality, so registering a class twice keeps one
            // entry, and that class is called once per callback.
            if (!activityHandlers.contains(handlerClass)) {
                activityHandlers.add(handlerClass);
            }
        }
    }

    public static void onStart() {
        dispatch("onStart", new Class<?>[0]);
    }

    public static void onResume() {
        dispatch("onResume", new Class<?>[0]);
    }

    public static void onPause() {
        dispatch("onPause", new Class<?>[0]);
    }

    public static void onStop() {
        dispatch("onStop", new Class<?>[0]);
    }

    public static void onDestroy() {
        dispatch("onDestroy", new Class<?>[0]);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        dispatch("onActivityResult", new Class<?>[] {int.class, int.class, Intent.class},
                requestCode, resultCode, data);
    }

    private static void dispatch(String name, Class<?>[] parameterTypes, Object... args) {
        List<Class<?>> handlers;
        synchronized (activityHandlers) {
            handlers = new ArrayList<>(activityHandlers);
        }
        for (Class<?> handlerClass : handlers) {
            Method method;
            try {
                // getMethod finds only public methods, inherited ones included, with exactly these
                // parameter types; int.class matches a primitive int parameter, not Integer.
                method = handlerClass.getMethod(name, parameterTypes);
            } catch (NoSuchMethodException e) {
                continue;
            }
            if (!Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            try {
                // A null receiver works because the method was checked to be static. An exception
                // thrown inside the handler arrives wrapped in InvocationTargetException and is
                // only logged, so the remaining classes still get the call.
                method.invoke(null, args);
            } catch (ReflectiveOperationException e) {
                Log.e(TAG, name + " failed in " + handlerClass.getName(), e);
            }
        }
    }
}
