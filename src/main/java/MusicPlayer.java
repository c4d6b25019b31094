import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Keeps the tone data of each named sound, read once from "/name.ott", and hands the chosen one to
 * the game as its soundData.
 */
final class MusicPlayer {

    private AdventureCanvas game;
    private Hashtable loaded = new Hashtable();

    public MusicPlayer(AdventureCanvas game) {
        this.game = game;
    }

    public void preload(String name) {
        if (loaded.containsKey(name)) {
            return;
        }
        try {
            InputStream in = getClass().getResourceAsStream("/" + name + ".ott");
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                data.write(b);
            }
            in.close();
            loaded.put(name, data.toByteArray());
        } catch (Exception e) {
        }
    }

    public void select(String name) {
        preload(name);
        game.soundData = (byte[]) loaded.get(name);
    }
}
