/*
 * Loads channel plug-ins by reflection from the app's nmplugin XML resource and keeps those whose
 * configuration checks out in a name-keyed map that preserves registration order. It hands them
 * out by name or as a copied list. requestPlayerInfoByChannelID ties a channel ID to the signed-in
 * player. It needs SessionImpl to hold a game token, which only a successful sign-in sets, and it
 * reads the auth URL from the GMC2 constants that SessionImpl loaded. Its outcome reaches the
 * listener either directly or through the channel's own setChannel.
 */
package com.zalvovan.core;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IChannel;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's channel plug-ins, from res/xml/nmplugin.xml: each <plugin name=".." class=".."/> is
 * the class's static getInstance(), registered under its name.
 */
public class ChannelManager {
    private static final String TAG = ChannelManager.class.getSimpleName();
    private static final ChannelManager instance = new ChannelManager();

    /**
     * LinkedHashMap keeps insertion order, so getChannels lists channels in the order they were
     * registered; registering an existing name again replaces its channel but keeps its first
     * position.
     */
    private final Map<String, IChannel> channels = new LinkedHashMap<>();

    public static ChannelManager getInstance() {
        return instance;
    }

    /** Replaces the registered channels with the ones nmplugin.xml lists. */
    public void registerChannels(Context context) {
        // Cleared first, so after a repeat call a channel dropped from the XML or failing to load
        // is gone, and a missing resource leaves no channels at all.
        channels.clear();
        // getIdentifier returns 0 when the package has no such resource, which is the only case
        // the early return covers.
        int id = context.getResources().getIdentifier("nmplugin", "xml", context.getPackageName());
        if (id == 0) {
            Log.w(TAG, "no res/xml/nmplugin.xml");
            return;
        }
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(id);
            // Walks pull-parser events until the document ends; only START_TAG events for plugin
            // elements register anything, and other tags and text are skipped.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "plugin".equals(parser.getName())) {
                    String name = parser.getAttributeValue(null, "name");
                    String className = parser.getAttributeValue(null, "class");
                    try {
                        // Calls the class's static no-argument getInstance; a missing class or
                        // method, a failing call or a result that is not an IChannel is logged and
                        // skipped, so the remaining entries still load.
                        register(name, (IChannel) Class.forName(className).getMethod("getInstance").invoke(null));
                    } catch (ReflectiveOperationException e) {
                        Log.e(TAG, "channel " + name + " (" + className + ") not loaded: " + e);
                    } catch (ClassCastException e) {
                        Log.e(TAG, "channel " + name + " (" + className + ") not loaded: " + e);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception not caught per entry lands here, for example one thrown while a
            // channel initializes, and stops the parse: later entries are not registered, while
            // channels registered before it stay.
            Log.e(TAG, "nmplugin.xml not read: " + e);
        } finally {
            // Closed on every path, including after a parse error.
            if (parser != null) {
                parser.close();
            }
        }
    }

    /** Registers a channel whose configuration checks out, and initializes it. */
    public void register(String name, IChannel channel) {
        // A channel failing checkConfiguration is neither initialized nor stored, so getChannel
        // returns null for its name.
        if (channel.checkConfiguration()) {
            channel.initialize();
            channels.put(name, channel);
        } else {
            Log.e(TAG, "channel " + name + " is not configured");
        }
    }

    public IChannel getChannel(String name) {
        return channels.get(name);
    }

    public Collection<IChannel> getChannels() {
        // A snapshot copy: changes to the returned list do not reach the registry, and later
        // registrations do not change the list.
        return new ArrayList<>(channels.values());
    }

    /**
     * Asks the auth server which player the channel ID is linked to. None: links it to the
     * signed-in player through the channel's setChannel. The signed-in player: success. Another
     * player: 65538 with the connect options (that player's ID, then the signed-in player's).
     */
    public void requestPlayerInfoByChannelID(final String channelName, String channelID,
                                             final Session.ConnectToChannelListener listener) {
        final IChannel channel = channels.get(channelName);
        final SessionImpl session = SessionImpl.getInstance();
        // An unknown channel or a missing game token fails at once with an empty connect-options
        // list, before any network call.
        if (channel == null) {
            listener.onConnect(new Result(196610, "No channel named '" + channelName + "'"), new ArrayList<>());
            return;
        }
        if (TextUtils.isEmpty(session.getGameToken())) {
            listener.onConnect(new Result(196609, "Session.signIn not called"), new ArrayList<>());
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("channelName", channelName);
        params.put("channelID", channelID);
        // Asynchronous GET of authUrl plus /channel/player with the channel name and ID as
        // parameters; the reply arrives in onReceive.
        new HttpAsyncTask(session.getUrl("authUrl") + "/channel/player", "GET").execute(params,
                new HttpAsyncTask.HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result result, String response) {
                        // A transport-level failure is passed on with the HttpAsyncTask Result
                        // unchanged.
                        if (!result.isSuccess()) {
                            listener.onConnect(result, new ArrayList<>());
                            return;
                        }
                        String channelPlayerID;
                        try {
                            JSONObject json = new JSONObject(response);
                            // A body whose resultCode is not 200 becomes 65538 carrying the
                            // server's code and message; malformed JSON or a missing field becomes
                            // 196613 with the parser's message.
                            if (json.getInt("resultCode") != 200) {
                                listener.onConnect(new Result(65538, "Zalvovan Auth Server resultCode : " + json.getInt("resultCode")
                                        + ", resultMessage : " + json.getString("resultMessage")), new ArrayList<>());
                                return;
                            }
                            channelPlayerID = json.getString("playerID");
                        } catch (JSONException e) {
                            listener.onConnect(new Result(196613, e.getMessage()), new ArrayList<>());
                            return;
                        }
                        String playerID = session.getPlayerID();
                        // An empty playerID means the channel ID is linked to no one, so
                        // setChannel links it with the signed-in player as both source and target,
                        // and setChannel reports to the listener itself.
                        if (channelPlayerID.isEmpty()) {
                            channel.setChannel(playerID, playerID, session.getGameToken(), listener);
                        } else if (channelPlayerID.equals(playerID)) {
                            listener.onConnect(new Result(0, "Success"), new ArrayList<>());
                        } else {
                            // Example: the channel ID is linked to player A while B is signed in,
                            // which gives the options [A, B], the linked player first and then the
                            // current one.
                            List<String> connectOptions = new ArrayList<>();
                            connectOptions.add(channelPlayerID);
                            connectOptions.add(playerID);
                            listener.onConnect(new Result(65538, channelName + " ID is linked to another player"), connectOptions);
                        }
                    }
                });
    }
}
