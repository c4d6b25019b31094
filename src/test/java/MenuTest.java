/*
 * Checks the menu screens: the cursor's moves, the soft-key bar's pixel, sprite frames read from a
 * stream that returns few bytes a call, the options' sound, difficulty and pace, and the help and
 * story pages.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.device.DeviceFactory;

public class MenuTest extends GameDriver {

    @Test
    public void theArrowsMoveTheCursorOverAllSixEntries() {
        toMenu();
        // Right adds 1 mod 6, so the sixth press wraps 5 to 0.
        int[] rightward = {1, 2, 3, 4, 5, 0};
        for (int i = 0; i < 6; i++) {
            press(-4);
            assertEquals(rightward[i], game.selected);
            // drawCharacter moves the cursor at most 16 px across and 20 down a frame, so each
            // move is waited out before the next key.
            arrive();
        }
        // Down and up both add 3 mod 6, turning 0 into 3 and back; left from 0 gives (0 + 5) % 6 =
        // 5.
        press(-2);
        assertEquals(3, game.selected);
        arrive();
        press(-1);
        assertEquals(0, game.selected);
        arrive();
        press(-3);
        assertEquals(5, game.selected);
        arrive();
    }

    @Test
    public void theSoftKeyBarShowsBelowTheMenu() {
        toMenu();
        int[] pixel = new int[1];
        // y 258 lies below the page area, which ends at 56 + 198 = 254.
        DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(pixel, 0, 1, 20, 258, 1, 1);
        assertEquals("bar.png's colour", 0x1e1e1e, pixel[0] & 0xffffff);
    }

    /** A resource stream that hands over at most three bytes a call, as a jar's stream may. */
    static InputStream inShortChunks(InputStream in) {
        return new FilterInputStream(in) {
            public int read(byte[] bytes, int offset, int length) throws IOException {
                // Single-byte reads pass as they are; bulk reads and skips are capped at three
                // bytes.
                return super.read(bytes, offset, Math.min(length, 3));
            }

            public long skip(long count) throws IOException {
                return super.skip(Math.min(count, 3));
            }
        };
    }

    @Test
    public void menuFramesReadInShortChunksStillDecode() throws Exception {
        // Frame 0 is the 20 px cursor pose and frame 10 the 150 by 20 banner that drawCharacter
        // clips to.
        SpriteBank bank = new SpriteBank(game);
        bank.loadIndex("menu");
        bank.stream = inShortChunks(bank.stream);
        Image pose = bank.readFrame(0);
        Image banner = bank.readFrame(10);
        assertEquals(20, pose.getWidth());
        assertEquals(150, banner.getWidth());
        assertEquals(20, banner.getHeight());

        // A fresh stream reads the header from the file's start.
        bank.stream = inShortChunks(SpriteBank.class.getResourceAsStream("/menu.msr"));
        assertEquals("the frame count", 11, bank.readInt());
        assertEquals("the first frame's offset", 52, bank.readInt());
    }

    static void arrive() {
        until("the cursor arrives", () -> game.lastSel == game.selected && !game.needRedraw);
    }

    static int framesInOneSecond() {
        int start = game.frame;
        pause(1000);
        return game.frame - start;
    }

    @Test
    public void optionsToggleTheSoundAndCycleTheDifficultyAndPace() {
        toMenu();
        // Key 51 opens options; -5 toggles sound on the first entry and on the second cycles the
        // speed through 90, 30 and 60.
        press(51);
        onScreen(9);
        press(-5);
        assertEquals(1, game.muted);
        press(-5);
        assertEquals(0, game.muted);
        press(-2);
        press(-5);
        assertEquals(90, game.speed);
        int fast = framesInOneSecond();
        press(-5);
        assertEquals(30, game.speed);
        int slow = framesInOneSecond();
        // The loop sleeps 3000 / speed ms, 33 at 90 and 100 at 30; painting takes time too, so
        // only 1.5 times as many frames are required.
        assertTrue(fast + " frames at 90, " + slow + " at 30", fast * 2 > slow * 3);
        press(-5);
        assertEquals(60, game.speed);
        press(-2);
        press(-5);
        onScreen(3);
    }

    @Test
    public void helpAndStoryPageForwardAndBackAndReturn() {
        toMenu();
        press(52);
        onScreen(8);
        for (int page = 1; page <= 4; page++) {
            press(-6);
            assertEquals(page, game.step);
        }
        press(-7);
        assertEquals(3, game.step);
        press(-5);
        press(-5);
        onScreen(3);

        toMenu();
        // The story has three pages; back on page 1 returns to page 0, and forward on page 2 goes
        // to the menu.
        press(53);
        onScreen(10);
        press(-6);
        press(-7);
        assertEquals(0, game.step);
        press(-6);
        press(-6);
        assertEquals(2, game.step);
        press(-6);
        onScreen(3);
    }
}
