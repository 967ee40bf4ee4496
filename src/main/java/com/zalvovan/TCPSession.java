/*
 * Keeps at most one background connection to the session server, held in the static connection
 * field, which the synchronized methods guard. connectWithUserData builds the connect message and
 * starts a Connection thread. execute serialises a request and queues it on that thread's writer.
 * The thread reads answers line by line and posts them to the listeners on the main thread.
 * disconnect, or the thread giving up after failed reconnects, clears the field so a new connect
 * can start.
 */
package com.zalvovan;

import android.os.Handler;
import android.os.Looper;

import com.zalvovan.core.SessionImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * A TCP session with the game's session server, whose "host:port" is the GMC2 constant
 * "tcpSessionUrl". The wire format is one JSON object a line, both ways: the connect
 * {"type":"connect", gameToken, playerID, userData, sessionID when resuming} is answered by
 * {"type":"connected", sessionID}, each {"type":"execute", requestID, action, params} by an object
 * with the requestID, its responseType and the answer's values. A connection that drops without
 * disconnect() is opened again with the same session ID. Listener callbacks come on the main thread.
 */
public class TCPSession {
    private static final String TAG = TCPSession.class.getSimpleName();
    private static final String URL_KEY = "tcpSessionUrl";

    /** Return codes of connectWithUserData and execute. */
    private static final int NOT_SIGNED_IN = -1;
    private static final int ALREADY_CONNECTED = -2;
    private static final int NO_SERVER = -3;
    private static final int NOT_CONNECTED = -4;

    /** Causes given to onReconnect. */
    private static final int CAUSE_CLOSED_BY_SERVER = 1;
    private static final int CAUSE_NETWORK_ERROR = 2;

    /**
     * These limits apply to reconnects only: up to 3 connect attempts after a drop, waiting 200 ms
     * times the try number, so 200, 400 and 600 ms. The count resets after each successful
     * connect.
     */
    private static final int RECONNECT_TRIES = 3;
    private static final int RECONNECT_DELAY_MS = 200;
    /**
     * Bounds the connect and the wait for the connected answer; the read timeout is then removed,
     * so an idle session is not dropped.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * onConnected fires only for the first connect; each later one fires onReconnect with the
     * cause of the drop before it.
     */
    public interface TCPSessionListener {
        void onConnected(String sessionID);

        void onDisconnected();

        void onReconnect(int cause);
    }

    public interface TCPSessionExecuteListener {
        void onReceived(int responseType, Map<String, Object> responseDictionary);
    }

    /** One property of the player's, as the session server keeps it: a key and its value. */
    public static class Property {
        private final String key;
        private final Object value;

        /**
         * optString with a null fallback keeps a missing key as null rather than an empty string;
         * opt gives a null value when the key is absent.
         */
        public Property(JSONObject jsonObject) {
            key = jsonObject.optString("key", null);
            value = jsonObject.opt("value");
        }

        /**
         * Used by execute for Property lists. put with a null value removes the key, so a null
         * value is left out of the object.
         */
        public JSONObject toJSONObject() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("key", key);
                jsonObject.put("value", value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }
    }

    /**
     * volatile because main-thread runnables read them while any thread may set them. Each
     * runnable reads the field once into a local, so a concurrent clear cannot null it between the
     * check and the call.
     */
    private static volatile TCPSessionListener sessionListener;
    private static volatile TCPSessionExecuteListener executeListener;
    /**
     * Non-null from connectWithUserData until disconnect or gaveUp; only synchronized methods read
     * or write it.
     */
    private static Connection connection;
    /**
     * Never reset, so request numbers keep rising across connections and reconnects.
     */
    private static int lastRequestID;

    /** Replaces the session listener; false when it was already this one. */
    public static boolean setTCPSessionListener(TCPSessionListener listener) {
        Log.APICalled("boolean TCPSession.setTCPSessionListener()", "Parameters\nlistener : " + listener);
        boolean changed = sessionListener != listener;
        sessionListener = listener;
        return changed;
    }

    /** Clears the session listener, whichever object is given; false when there was none. */
    public static boolean removeTCPSessionListener(TCPSessionListener listener) {
        Log.APICalled("boolean TCPSession.removeTCPSessionListener()", "Parameters\nlistener : " + listener);
        boolean changed = sessionListener != null;
        sessionListener = null;
        return changed;
    }

    public static boolean setTCPSessionExecuteListener(TCPSessionExecuteListener listener) {
        Log.APICalled("boolean TCPSession.setTCPSessionExecuteListener()", "Parameters\nlistener : " + listener);
        boolean changed = executeListener != listener;
        executeListener = listener;
        return changed;
    }

    public static boolean removeTCPSessionExecuteListener() {
        Log.APICalled("boolean TCPSession.removeTCPSessionExecuteListener()", "");
        boolean changed = executeListener != null;
        executeListener = null;
        return changed;
    }

    /**
     * Starts connecting in the background and returns 0, or a negative code when it cannot start:
     * not signed in, a connection already open or opening, or no session server in the constants.
     * onConnected reports the session ID; a refused or failed connect reports onDisconnected.
     */
    public static synchronized int connectWithUserData(Map<String, Object> userData) {
        Log.APICalled("int TCPSession.connectWithUserData()", "Parameters\nuserData : " + userData);
        SessionImpl session = SessionImpl.getInstance();
        if (session.getGameToken() == null) {
            return NOT_SIGNED_IN;
        }
        // A connection that is still retrying after a drop also counts, because only disconnect or
        // gaveUp clears the field.
        if (connection != null) {
            return ALREADY_CONNECTED;
        }
        String url = session.getUrl(URL_KEY);
        // Splits at the last colon, so "host:7000" gives host "host" and port 7000. A null URL, a
        // URL without a colon, or a port that is missing, non-numeric or negative gives NO_SERVER.
        int colon = url == null ? -1 : url.lastIndexOf(':');
        int port = -1;
        try {
            port = colon < 0 ? -1 : Integer.parseInt(url.substring(colon + 1));
        } catch (NumberFormatException ignored) {
        }
        if (port < 0) {
            Log.e(TAG, "no session server in the constants: " + url);
            return NO_SERVER;
        }
        // Built once here and reused for every reconnect; the thread adds sessionID to this same
        // object before sending it again.
        JSONObject hello = new JSONObject();
        try {
            hello.put("type", "connect");
            hello.put("gameToken", session.getGameToken());
            hello.put("playerID", session.getPlayerID());
            if (userData != null) {
                hello.put("userData", new JSONObject(userData));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        connection = new Connection(url.substring(0, colon), port, hello);
        connection.start();
        return 0;
    }

    /** Closes the connection and reports onDisconnected; false when there was none. */
    public static synchronized boolean disconnect() {
        Log.APICalled("boolean TCPSession.disconnect()", "");
        if (connection == null) {
            return false;
        }
        // close sets closed first, so the thread's ending neither calls gaveUp nor posts a second
        // onDisconnected; the call below posts the only one.
        connection.close();
        connection = null;
        postDisconnected();
        return true;
    }

    public static synchronized boolean isConnected() {
        // connected is true only between a connected answer and the loss of that socket, so a
        // connection that is opening or retrying reports false.
        return connection != null && connection.connected;
    }

    /**
     * Sends the request and returns its request number (from 1), which the answer carries as
     * "requestID", or NOT_CONNECTED. Property lists are sent as their JSON objects.
     */
    public static synchronized int execute(int action, Map<String, Object> params) {
        Log.APICalled("int TCPSession.execute()", "Parameters\naction : " + action + "\nparams : " + params);
        if (!isConnected()) {
            return NOT_CONNECTED;
        }
        // The number is taken before the send is attempted, so a request that the closed writer
        // rejects still uses up its number.
        int requestID = ++lastRequestID;
        JSONObject request = new JSONObject();
        try {
            JSONObject paramsJSON = new JSONObject();
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    Object value = entry.getValue();
                    // Lists become JSON arrays element by element, so Property objects serialise
                    // through toJSONObject and other elements through JSONObject.wrap. A null
                    // value becomes JSONObject.NULL, so its key stays present.
                    if (value instanceof List) {
                        JSONArray array = new JSONArray();
                        for (Object element : (List<?>) value) {
                            array.put(element instanceof Property ? ((Property) element).toJSONObject() : JSONObject.wrap(element));
                        }
                        value = array;
                    }
                    paramsJSON.put(entry.getKey(), value == null ? JSONObject.NULL : JSONObject.wrap(value));
                }
            }
            request.put("type", "execute");
            request.put("requestID", requestID);
            request.put("action", action);
            request.put("params", paramsJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns before the bytes are written; the answer carrying this requestID arrives later
        // through the execute listener.
        connection.send(request.toString());
        return requestID;
    }

    private static void post(Runnable runnable) {
        // Runnables posted without delay to the main looper run in the order they were posted.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Tells the session listener, on the main thread, that the connection is gone. */
    private static void postDisconnected() {
        post(new Runnable() {
            @Override
            public void run() {
                TCPSessionListener listener = sessionListener;
                if (listener != null) {
                    listener.onDisconnected();
                }
            }
        });
    }

    /**
     * The identity check keeps a finishing thread from clearing a different Connection held in the
     * field.
     */
    private static synchronized void gaveUp(Connection gone) {
        if (connection == gone) {
            connection = null;
        }
    }

    /** The socket's thread: connects, reads the answers, and opens the connection again when it drops. */
    private static final class Connection extends Thread {
        private final String host;
        private final int port;
        private final JSONObject hello;
        /**
         * A single thread keeps requests in execute order and stops their bytes from interleaving
         * on the socket.
         */
        private final ExecutorService writer = Executors.newSingleThreadExecutor();
        /**
         * Replaced on each reconnect, and read from other threads by close and send.
         */
        private volatile Socket socket;
        private volatile boolean closed;
        private volatile boolean connected;

        Connection(String host, int port, JSONObject hello) {
            super(TAG);
            setDaemon(true);
            this.host = host;
            this.port = port;
            this.hello = hello;
        }

        @Override
        public void run() {
            // sessionID stays null until the first connected answer. While null it marks the next
            // connect as the first, and any failure ends the thread without a retry.
            String sessionID = null;
            int cause = 0;
            int tries = 0;
            while (!closed) {
                Socket s = new Socket();
                try {
                    // Published before the closed check, so close either sees this socket and
                    // closes it, or the check below sees closed and stops.
                    socket = s;
                    if (closed) {
                        break;
                    }
                    s.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
                    s.setSoTimeout(TIMEOUT_MS);
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                    if (sessionID != null) {
                        hello.put("sessionID", sessionID);
                    }
                    write(s, hello.toString());
                    String line = in.readLine();
                    // A server that closes without sending a line is parsed as an empty object,
                    // which fails the type check and ends the thread like a refusal.
                    JSONObject answer = new JSONObject(line == null ? "{}" : line);
                    if (!"connected".equals(answer.optString("type"))) {
                        Log.e(TAG, "connect refused: " + answer);
                        // A refusal leaves the loop without retrying; the end of run then clears
                        // the field and posts onDisconnected.
                        break;
                    }
                    s.setSoTimeout(0);
                    final String id = answer.getString("sessionID");
                    // Copied into finals for the posted runnable; cause is 0 on the first connect
                    // and afterwards holds the cause of the last drop.
                    final int reconnectCause = cause;
                    final boolean first = sessionID == null;
                    sessionID = id;
                    tries = 0;
                    connected = true;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            TCPSessionListener listener = sessionListener;
                            // closed is checked again on the main thread, so a disconnect made
                            // after this was posted suppresses the stale onConnected or
                            // onReconnect.
                            if (closed || listener == null) {
                                return;
                            }
                            if (first) {
                                listener.onConnected(id);
                            } else {
                                listener.onReconnect(reconnectCause);
                            }
                        }
                    });
                    // Blocks without a timeout. readLine returns null when the server closes the
                    // stream and throws when close() shuts the socket from another thread.
                    while ((line = in.readLine()) != null) {
                        receive(line);
                    }
                    cause = CAUSE_CLOSED_BY_SERVER;
                } catch (IOException e) {
                    // Also reached when close() shuts the socket; the closed check below then ends
                    // the loop.
                    cause = CAUSE_NETWORK_ERROR;
                } catch (JSONException e) {
                    Log.e(TAG, "bad connect answer: " + e.getMessage());
                    break;
                } finally {
                    closeQuietly(s);
                }
                connected = false;
                // Retries only after a session was established, only while not closed, and at most
                // RECONNECT_TRIES times in a row.
                if (closed || sessionID == null || ++tries > RECONNECT_TRIES) {
                    break;
                }
                Log.w(TAG, "connection dropped (cause " + cause + "), trying again");
                try {
                    // close() interrupts this sleep, which also ends the loop.
                    Thread.sleep((long) RECONNECT_DELAY_MS * tries);
                } catch (InterruptedException e) {
                    break;
                }
            }
            connected = false;
            writer.shutdownNow();
            // Only an ending that the thread reached by itself, not one caused by close(), clears
            // the field and reports onDisconnected.
            if (!closed) {
                gaveUp(this);
                postDisconnected();
            }
        }

        /** Hands one answer to the execute listener: "result" as a Result, "propertyList" as Properties. */
        private void receive(String line) {
            final int responseType;
            final Map<String, Object> dictionary = new HashMap<>();
            try {
                JSONObject answer = new JSONObject(line);
                responseType = answer.optInt("responseType");
                for (Iterator<String> keys = answer.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // These two keys are left out of the dictionary, so a bare {"responseType":3}
                    // yields 3 with an empty map; a missing responseType gives 0.
                    if (key.equals("type") || key.equals("responseType")) {
                        continue;
                    }
                    if (key.equals("result")) {
                        JSONObject result = answer.getJSONObject(key);
                        // The server's result object becomes a Result in the default domain; a
                        // missing code, detailCode or message becomes 0, 0 or an empty string.
                        dictionary.put(key, new Result(result.optInt("code"), result.optInt("detailCode"), result.optString("message")));
                    } else if (key.equals("propertyList")) {
                        JSONArray array = answer.getJSONArray(key);
                        List<Property> propertyList = new ArrayList<>();
                        for (int i = 0; i < array.length(); ++i) {
                            propertyList.add(new Property(array.getJSONObject(i)));
                        }
                        dictionary.put(key, propertyList);
                    } else {
                        // Other values keep their org.json types, such as a nested JSONObject or
                        // JSONArray, Integer or String, and JSONObject.NULL for null.
                        dictionary.put(key, answer.get(key));
                    }
                }
            } catch (JSONException e) {
                // A malformed line is dropped without affecting the connection, and its requester
                // never gets an answer.
                Log.e(TAG, "bad answer skipped: " + line);
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    TCPSessionExecuteListener listener = executeListener;
                    if (!closed && listener != null) {
                        listener.onReceived(responseType, dictionary);
                    }
                }
            });
        }

        /** Writes on the writer thread to the socket open now; a failed write drops the connection. */
        void send(final String line) {
            // Captured now, so a request queued before a reconnect is written to the old socket,
            // or fails there, and never reaches the new one.
            final Socket s = socket;
            try {
                writer.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            write(s, line);
                        } catch (IOException e) {
                            // Closing the socket makes the reader's readLine throw, which leads
                            // into the reconnect path in run.
                            closeQuietly(s);
                        }
                    }
                });
            } catch (RejectedExecutionException e) {
                Log.w(TAG, "connection gone, request dropped");
            }
        }

        void close() {
            // closed is set first, so the reader and any posted runnable see it before the socket
            // close wakes the reader.
            closed = true;
            connected = false;
            // The interrupt wakes a reconnect sleep; closing the socket wakes a blocked connect or
            // read.
            interrupt();
            closeQuietly(socket);
            writer.shutdownNow();
        }

        private static void write(Socket s, String line) throws IOException {
            OutputStream out = s.getOutputStream();
            // Each message is one UTF-8 line ending in a newline, which is how the reader splits
            // the answers.
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        private static void closeQuietly(Socket s) {
            if (s != null) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
