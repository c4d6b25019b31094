/*
 * Registers its own sms connector so the level pass gets paid, passes level 0, saves under a typed
 * name, resumes that save from Continue, then passes again without saving.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.Test;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorDelegate;

public class SaveTest extends GameDriver {

    /**
     * Counts send calls on the connection built below.
     */
    static int sent;

    static Object proxy(Class<?> type, java.lang.reflect.InvocationHandler handler) {
        return Proxy.newProxyInstance(SaveTest.class.getClassLoader(), new Class<?>[] {type}, handler);
    }

    /** Pays the level pass: this test's own SMS connection accepts every message. */
    static void payByTest() {
        // The message proxy answers every call with null; only the connection's newMessage hands
        // it out.
        Object message = proxy(TextMessage.class, (p, method, args) -> null);
        Object connection = proxy(MessageConnection.class, (p, method, args) -> {
            if (method.getName().equals("newMessage")) {
                return message;
            }
            if (method.getName().equals("send")) {
                sent++;
            }
            return null;
        });
        // Opening an sms address through the connector now returns the counting connection.
        ImplFactory.registerGCF("sms", proxy(ConnectorDelegate.class,
                (p, method, args) -> method.getName().equals("open") ? connection : null));
    }

    /** Plays the level to its exit, pays, and waits on the result screen's save list. */
    static void passLevel() {
        climbToExit();
        frames(2);
        press(-7);
        // Step 15 follows a paid send, where step 16 follows an unpaid one.
        until("the paid send", () -> game.step == 15);
        press(-5);
        onScreen(11);
        frames(3);
        press(-5);
        until("the save list", () -> game.step == 3);
    }

    @Test
    public void aPaidPassIsSavedUnderATypedNameAndContinueResumesIt() {
        payByTest();
        assertEquals(0, game.nameEntry.countSaves());
        newGame();
        passLevel();
        assertEquals(1, sent);
        // No save exists yet, so slot 0 is the first empty one.
        assertEquals("the cursor starts on the first empty slot", 0, game.selected);
        int total = game.totalScore;
        assertTrue(total > 0);
        press(-5);
        until("the name entry", () -> game.step == 5);
        // These keys give the name checked below, and -6 stores the save and plays on.
        press(-2);
        press(-4);
        press(-1);
        press(-6);
        onScreen(6);
        until("the next level plays", () -> game.step == 10);
        assertEquals(1, game.level);
        assertEquals(0, game.stage.topRow);
        assertEquals(1, game.nameEntry.countSaves());
        assertEquals("B@A", game.playerName);

        // Level, total and name are cleared so the load from Continue must bring them back.
        game.level = 0;
        game.totalScore = 0;
        game.playerName = null;
        toMenu();
        // Key 50 opens Continue, and 49 picks the first save.
        press(50);
        onScreen(2);
        until("the save list", () -> game.step == 2);
        press(49);
        onScreen(6);
        until("the saved level plays", () -> game.step == 10);
        assertEquals(1, game.level);
        assertEquals("B@A", game.playerName);
        assertEquals(total, game.totalScore);
        // With topRow 0, screenY 166 gives (166 + 24 - 198) / 10 = 0, so the hero stands on row 0.
        assertEquals(166, game.hero.screenY);
        assertEquals(0, feet());

        passLevel();
        press(53);
        onScreen(6);
        until("the next level plays", () -> game.step == 10);
        assertEquals("entry 5 goes on", 2, game.level);
        assertEquals("without saving", 1, game.nameEntry.countSaves());
    }
}
