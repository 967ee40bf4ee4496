/*
 * Part of the game-server stand-in (see GameServer).
 */
package standin;

public class CharAuthService {
    public static void register(GameServer server) {
    }
}
