/*
 * Part of the game-server stand-in (see GameServer).
 */
package standin;

public class TransferService {
    public static void register(GameServer server) {
    }
}
