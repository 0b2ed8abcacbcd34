/*
 * Holds a single Player in a static field: create closes the one before and builds a new one from
 * a class-path resource, and the other methods act on whatever create left. Before a successful
 * create, or after a failed one, they find no player, catch the exception and answer 0.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * One sound player. Answers -1 for success and 0 for failure.
 */
public class P {

    private static Player player;

    static public int create(String resource, String mimeType) {
        try {
            if (player != null)
                player.close();
            player = Manager.createPlayer(P.class.getResourceAsStream(resource), mimeType);
        } catch (Exception e) {
            player = null;
        }
        return player == null ? 0 : -1;
    }

    static public int setLoopCount(int loopCount) {
        try {
            player.setLoopCount(loopCount);
        } catch (Exception e) {
            return 0;
        }
        return -1;
    }

    static public int start() {
        try {
            player.start();
        } catch (Exception e) {
            return 0;
        }
        return -1;
    }

    static public int stop() {
        try {
            player.stop();
        } catch (Exception e) {
            return 0;
        }
        return -1;
    }

}
