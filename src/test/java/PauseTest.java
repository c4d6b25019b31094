/*
 * Opens the pause dialog from play and tries its four entries: resume, sound, back to the menu and
 * quitting.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest extends GameDriver {

    @Test
    public void thePauseDialogResumesTogglesSoundReturnsToTheMenuAndQuits() {
        newGame();
        press(-6);
        until("the pause dialog", () -> game.step == 13);
        press(-2);
        press(-5);
        assertEquals(1, game.muted);
        press(-5);
        assertEquals(0, game.muted);
        press(-1);
        press(-5);
        until("play again", () -> game.step == 10);
        jump();
        assertEquals(2, feet());

        press(-6);
        until("the pause dialog", () -> game.step == 13);
        // Two downs from the first entry reach the third, back to the menu.
        press(-2);
        press(-2);
        press(-5);
        onScreen(3);

        newGame();
        press(-6);
        until("the pause dialog", () -> game.step == 13);
        // Up from the first entry wraps to the fourth, which quits and ends the MIDlet.
        press(-1);
        press(-5);
        until("the MIDlet is destroyed", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
