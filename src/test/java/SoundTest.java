/*
 * Plays the game through a jump and checks that the jump tone's resource bytes reach both the
 * game's soundData and the private data of its sound object, then mutes the game from the pause
 * dialog and checks that another jump selects no sound.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

import org.junit.Test;

public class SoundTest extends GameDriver {

    static byte[] resource(String name) throws Exception {
        InputStream in = GameDriver.class.getResourceAsStream(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) {
            out.write(b);
        }
        return out.toByteArray();
    }

    /**
     * Reads a private field declared on the owner's own class, since getDeclaredField does not
     * search superclasses.
     */
    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void aJumpPlaysItsSoundAndAMutedGameSelectsNone() throws Exception {
        newGame();
        walkTo(150);
        jump();
        byte[] jumpSound = resource("/s_jump.ott");
        assertArrayEquals(jumpSound, game.soundData);
        Object sound = field(game, "sound");
        assertArrayEquals(jumpSound, (byte[]) field(sound, "data"));

        press(-6);
        until("the pause dialog", () -> game.step == 13);
        press(50);
        assertEquals(1, game.muted);
        press(49);
        until("play again", () -> game.step == 10);
        // Cleared first, so the null check below shows that the muted jump stored nothing.
        game.soundData = null;
        jump();
        assertEquals(0, feet());
        assertNull(game.soundData);
    }
}
