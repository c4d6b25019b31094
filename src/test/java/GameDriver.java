import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet headless, once per JVM (each test class runs in its own), and drives its
 * AdventureCanvas with keys while the MIDlet's own loop paints.
 */
abstract class GameDriver {

    static MIDlet midlet;
    static AdventureCanvas game;

    @BeforeClass
    public static void startMidlet() {
        if (game != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", "GarooAdventure"});
        until("the MIDlet starts", () -> MIDletBridge.getCurrentMIDlet() instanceof GarooAdventure);
        midlet = MIDletBridge.getCurrentMIDlet();
        until("the canvas shows", () -> Display.getDisplay(midlet).getCurrent() instanceof AdventureCanvas);
        game = (AdventureCanvas) Display.getDisplay(midlet).getCurrent();
    }

    /** Enemies spawn at random and no test needs one, so they are taken out while a test waits. */
    static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (game != null && game.hero != null) {
                clearEnemies();
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting until " + what);
            }
            pause(5);
        }
    }

    /** Waits until a paint has entered the screen, which resets its step and frame. */
    static void onScreen(int screen) {
        until("screen " + screen, () -> game.screen == screen && game.lastScreen == screen);
    }

    static void pause(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void frames(int count) {
        int target = game.frame + count;
        until(count + " frames", () -> game.frame >= target);
    }

    static void press(int key) {
        game.keyPressed(key);
        pause(20);
        game.keyReleased(key);
    }

    static void hold(int key, int frameCount) {
        game.keyPressed(key);
        frames(frameCount);
        game.keyReleased(key);
    }

    /** From the title (or any screen, forced back to the menu) to the menu taking keys. */
    static void toMenu() {
        if (game.screen == 1) {
            until("the title waits for a key", () -> game.step == 2 && game.frame > 5);
            press(-5);
        } else if (game.screen != 3) {
            game.screen = 3;
        }
        onScreen(3);
        until("the menu takes keys", () -> game.step == 2 && !game.needRedraw);
    }

    /** A new game from the menu's soft key, the intro skipped, up to play on level 0. */
    static void newGame() {
        toMenu();
        press(-7);
        onScreen(6);
        until("the intro", () -> game.step >= 1);
        press(-6);
        onScreen(6);
        until("play", () -> game.step == 10 && game.frame > 2);
    }

    static int feet() {
        return game.stage.topRow - (game.hero.screenY + 24 - 198) / 10;
    }

    static boolean standing() {
        Player hero = game.hero;
        return !hero.inAir && !hero.airborne && !hero.descending && !hero.bouncing;
    }

    static void settle() {
        frames(2);
        until("the hero stands", GameDriver::standing);
        frames(1);
    }

    static void jump() {
        press(-1);
        settle();
    }

    /** Walks back when a late release overshot by a step. */
    static void walkTo(int x) {
        while (Math.abs(game.hero.screenX - x) >= 5) {
            int key = game.hero.screenX < x ? -4 : -3;
            game.keyPressed(key);
            until("the hero walks to " + x, () -> key == -4 ? game.hero.screenX >= x : game.hero.screenX <= x);
            game.keyReleased(key);
            settle();
        }
    }

    static void clearEnemies() {
        for (int j = 0; j < 3; j++) {
            game.hero.enemies[j][0] = 0;
        }
    }

    /**
     * Level 0's way from the start to the top of its rope, feet on row 19. The hero lines up with
     * the rope first, as the crumbling tile on the way goes if he stands on it seven frames.
     */
    static void climbToRopeTop() {
        walkTo(73);
        for (int i = 0; i < 5; i++) {
            jump();
        }
        press(-1);
        until("the hero holds the rope", () -> game.hero.onRope);
        game.keyPressed(-1);
        until("the rope's top", () -> feet() == 19);
        game.keyReleased(-1);
        frames(3);
    }

    /** From the rope's top over the spring and the mover to the floor on row 33. */
    static void climbToMoverFloor() {
        climbToRopeTop();
        hold(51, 4);
        settle();
        while (feet() < 33) {
            jump();
        }
    }

    /** The whole of level 0, ending on the exit's row with the SMS prompt open. */
    static void climbToExit() {
        climbToMoverFloor();
        walkTo(70);
        while (game.step == 10) {
            jump();
        }
    }
}
