/*
 * Stand-in for the game's TCP session server (see GameServer).
 */
package standin;

public class SessionServer {
    public static void register(GameServer server) {
    }

    public static void unregister(GameServer server) {
    }
}
