/*
 * Drives a Robolectric activity through activity-result, permission-result, configuration and
 * lifecycle callbacks. It checks that each callback reaches a channel registered with
 * ChannelManager, in the order fired, once a Session exists for that activity.
 */
package com.zalvovan.medalwars.unity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.res.Configuration;

import com.zalvovan.Session;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.plugin.IChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityWithZalvovanSTest {

    @Test
    public void callbacksReachEveryChannelThroughSession() {
        ActivityController<MainActivityWithZalvovanS> controller =
                Robolectric.buildActivity(MainActivityWithZalvovanS.class).setup();
        MainActivityWithZalvovanS activity = controller.get();
        // The session is created before any callback is fired, since the forwarding under test
        // goes through it.
        Session.createSession(activity);
        // a channel that records the calls it gets
        final List<String> calls = new ArrayList<>();
        // A dynamic proxy implements every IChannel method at once, appending each invoked
        // method's name to calls in call order.
        IChannel recorder = (IChannel) Proxy.newProxyInstance(IChannel.class.getClassLoader(),
                new Class<?>[] {IChannel.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        calls.add(method.getName());
                        // Methods returning boolean get true and all others get null, which is
                        // enough for the callbacks used here.
                        return method.getReturnType() == boolean.class ? true : null;
                    }
                });
        ChannelManager.getInstance().register("Recorder", recorder);
        // Drops anything recorded during registration, so only the callbacks fired below are
        // compared.
        calls.clear();

        activity.onActivityResult(1, 2, new Intent());
        activity.onRequestPermissionsResult(3, new String[0], new int[0]);
        activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
        // Each lifecycle step adds its own entry, so onPause appears twice around the single
        // onResume.
        controller.pause().resume().pause().stop().destroy();

        assertEquals(Arrays.asList("onActivityResult", "onRequestPermissionsResult", "onConfigurationChanged",
                "onPause", "onResume", "onPause", "onStop", "onDestroy"), calls);
    }
}
