package com.zalvovan.plugin;

import android.content.Intent;
import android.content.res.Configuration;

import com.zalvovan.Session;

/**
 * A channel plug-in (listed in res/xml/nmplugin.xml and reached through its class's static
 * getInstance()). ChannelManager registers it; Session hands it the activity callbacks.
 */
public interface IChannel {
    String getName();

    /** The channel code the auth server knows the channel by. */
    String getCode();

    String getIdKey();

    boolean provideOption();

    boolean provideCancelOption();

    /** A channel whose configuration is incomplete is not registered. */
    boolean checkConfiguration();

    /** Called once, when the channel is registered. */
    void initialize();

    void print();

    void signIn(Session.ConnectToChannelListener connectToChannelListener);

    void autoSignIn(Session.ChannelSignInListener channelSignInListener);

    void signOut(Session.DisconnectFromChannelListener listener);

    /** Links the channel's ID to targetPlayerID at the auth server. */
    void setChannel(String playerID, String targetPlayerID, String gameToken,
                    Session.ConnectToChannelListener connectToChannelListener);

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onConfigurationChanged(Configuration newConfig);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
