/*
 * Plays the game to both of its ends, losing the last life and climbing level 15, and checks that
 * each ends on the end page and then the menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EndTest extends GameDriver {

    @Test
    public void losingTheLastLifeShowsGameOverAndAKeyReturnsToTheMenu() {
        newGame();
        climbToRopeTop();
        // With one life left, the fall from the rope's top ends the game.
        game.lifeCount = 1;
        hold(49, 4);
        onScreen(13);
        assertEquals(0, game.lifeCount);
        press(-5);
        frames(12);
        // The first press lands before frame 10 and is ignored; only the later press returns to
        // the menu.
        assertEquals("keys wait for frame 10", 13, game.screen);
        press(-5);
        onScreen(3);
        assertEquals("the item on the way to the rope", 1, game.itemScores[2]);
        newGame();
        assertArrayEquals("a new game counts no items of the lost one", new int[4], game.itemScores);
    }

    @Test
    public void climbingLevelFifteenShowsTheEndingThenTheEndPageThenTheMenu() {
        toMenu();
        game.level = 15;
        game.savedTopRow = 195;
        game.savedOffsetX = 0;
        game.heroStartX = 68;
        game.heroStartY = 46;
        game.screen = 5;
        onScreen(6);
        until("play", () -> game.step == 10 && game.frame > 2);
        // With topRow 195, row 207 needs (screenY + 24 - 198) / 10 to be -12, so screenY lies
        // between 45 and 54.
        assertEquals(207, feet());
        jump();
        press(-1);
        onScreen(12);
        assertTrue(game.finished);
        onScreen(13);
        frames(12);
        press(-5);
        onScreen(3);
    }
}
