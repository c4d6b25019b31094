/*
 * Checks that a key on the title screen opens the menu and that the menu's last entry destroys the
 * MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest extends GameDriver {

    @Test
    public void aKeyOnTheTitleOpensTheMenuAndItsLastEntryQuits() {
        assertEquals(1, game.screen);
        toMenu();
        assertEquals(3, game.screen);
        press(54);
        until("the MIDlet is destroyed", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        // The frame count must stay the same across the pause, which shows the frame loop stopped
        // along with the MIDlet.
        int frame = game.frame;
        pause(300);
        assertEquals("the frame loop ended", frame, game.frame);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
