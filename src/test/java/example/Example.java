package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.zalvovan.medalwars.unity.MainActivityWithZalvovanS;
import com.zalvovan.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.GameServer;
import standin.TwitterServer;
import testsupport.TestPlatform;
import testsupport.TwitterStandIn;

/**
 * The start: plays the Unity engine's part and the rest of its host. It starts the game-server
 * stand-in on 127.0.0.1:18080 (-Dport=N), launches MainActivityWithZalvovanS as Android would, starts
 * Twitter's stand-in on loopback with the manifest's consumer and one user and routes
 * https://api.twitter.com to it, gives the device one Google account, and makes the calls of the
 * file -Dcalls names, one a line: "class method [JSON arguments]". A method is static, or is called
 * on the class's getInstance(), or on a new instance. "@activity" passes the current activity and
 * "@listener" a listener that prints its callbacks. The line "@twitter approve" (or "refuse")
 * answers the Twitter sign-in page now showing. After each call, made on the main thread as the
 * bridges expect, the main looper and background work run until 1 s passes with nothing new (at
 * most -Dsettle ms, 10000); then the return value and each message Unity received are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private static final Object NO_FIT = new Object();
    private static final Object VOID = new Object();

    @Test
    public void run() throws Exception {
        GameServer server = new GameServer(Integer.getInteger("port", 18080));
        server.start();
        System.out.println("game server " + server.getBaseUrl() + ", GMC2 " + server.getGmc2Url());
        TwitterServer twitter = null;
        try {
            Activity activity = Robolectric.buildActivity(MainActivityWithZalvovanS.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
            twitter = TwitterStandIn.start(activity);
            twitter.addUser("example_player", "Example Player");
            System.out.println("twitter " + TwitterServer.PUBLIC_URL + " -> http://127.0.0.1:" + twitter.getPort()
                    + ", signed in on its page as @example_player");
            TestPlatform.addGoogleAccount(activity, "player@example.com", "g-player", "Player",
                    "http://127.0.0.1/player.png");
            System.out.println("google account player@example.com");
            int heard = settle(0);
            for (String line : Files.readAllLines(Path.of(System.getProperty("calls", "src/test/example/calls.txt")))) {
                String[] call = line.strip().split("\\s+", 3);
                if (call[0].isEmpty() || call[0].startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line.strip());
                try {
                    Object value = "@twitter".equals(call[0]) ? answerTwitter(call)
                            : call(call[0], call[1], new JSONArray(call.length > 2 ? call[2] : "[]"));
                    System.out.println(value == VOID ? "= (void)" : "= " + value);
                } catch (InvocationTargetException e) {
                    System.out.println("! " + e.getCause());
                } catch (Exception e) {
                    System.out.println("! " + e);
                }
                heard = settle(heard);
            }
        } finally {
            if (twitter != null) {
                twitter.stop();
            }
            server.stop();
        }
    }

    /** "@twitter approve" or "@twitter refuse": the user answers the Twitter sign-in page now showing. */
    private static Object answerTwitter(String[] call) throws IOException {
        String answer = call.length > 1 ? call[1] : "";
        if (!answer.equals("approve") && !answer.equals("refuse")) {
            throw new IllegalArgumentException("@twitter takes approve or refuse");
        }
        TwitterStandIn.answerDialog(answer.equals("refuse"));
        return VOID;
    }

    private static Object call(String className, String name, JSONArray json) throws Exception {
        Class<?> type = Class.forName(className);
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != json.length()) {
                continue;
            }
            Object[] args = new Object[json.length()];
            for (int i = 0; i < args.length; i++) {
                args[i] = convert(json.get(i), method.getParameterTypes()[i]);
            }
            if (Arrays.asList(args).contains(NO_FIT)) {
                continue;
            }
            Object target = Modifier.isStatic(method.getModifiers()) ? null : instance(type);
            Object value = method.invoke(target, args);
            return method.getReturnType() == void.class ? VOID : value;
        }
        throw new NoSuchMethodException(className + "." + name + " taking " + json);
    }

    private static Object instance(Class<?> type) throws Exception {
        try {
            return type.getMethod("getInstance").invoke(null);
        } catch (NoSuchMethodException e) {
            return type.getDeclaredConstructor().newInstance();
        }
    }

    private static Object convert(Object value, final Class<?> type) throws Exception {
        Activity activity = UnityPlayer.currentActivity;
        if ("@activity".equals(value)) {
            return type.isInstance(activity) ? activity : NO_FIT;
        }
        if ("@listener".equals(value)) {
            return !type.isInterface() ? NO_FIT : Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            if (method.getDeclaringClass() == Object.class) {
                                return method.getName().equals("equals") ? proxy == args[0]
                                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
                            }
                            System.out.println("~ " + type.getSimpleName() + "." + method.getName()
                                    + (args == null ? "()" : Arrays.toString(args)));
                            return null;
                        }
                    });
        }
        if (value == JSONObject.NULL) {
            return type.isPrimitive() ? NO_FIT : null;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) return number.intValue();
            if (type == long.class || type == Long.class) return number.longValue();
            if (type == float.class || type == Float.class) return number.floatValue();
            if (type == double.class || type == Double.class) return number.doubleValue();
        }
        if (value instanceof JSONObject && type == Map.class) {
            return Utils.toMap((JSONObject) value);
        }
        return type.isInstance(value) || (type == boolean.class && value instanceof Boolean) ? value : NO_FIT;
    }

    /** Runs the main looper along with the clock until nothing new happens for 1 s; prints what Unity heard. */
    private static int settle(int heard) throws InterruptedException {
        long end = System.currentTimeMillis() + Long.getLong("settle", 10_000);
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1000) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            List<String> messages = TestPlatform.unityMessages();
            for (; heard < messages.size(); heard++, busy = true) {
                System.out.println("< " + messages.get(heard));
            }
            if (busy) {
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
        return heard;
    }
}
