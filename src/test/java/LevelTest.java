/*
 * Plays level 0 from a new game and checks the ground, jumps, bounces, drops, the crumbling tile,
 * a mover, items and the exit, with feet() giving the row the hero stands on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelTest extends GameDriver {

    @Test
    public void aNewGamePlaysLevelZeroWithFourLivesAndScore160() {
        newGame();
        assertEquals(0, game.level);
        assertEquals(4, game.lifeCount);
        assertEquals(160, game.score);
        // Row 0 is the level file's last line; only the eight drawn columns are checked.
        for (int col = 0; col < 8; col++) {
            assertEquals(9, game.stage.tiles[0][col]);
        }
        assertEquals(0, feet());
    }

    @Test
    public void theHeroWalksToTheRightEdgeAndStillStandsAndJumpsThere() {
        newGame();
        walkTo(195);
        jump();
        assertEquals(195, game.hero.screenX);
        assertEquals(0, feet());
    }

    @Test
    public void landingOnAGroundOneTileBouncesItWhereTheRendererDrawsTheBounce() {
        newGame();
        press(-1);
        until("the bounce", () -> game.hero.bouncing);
        // The bounce is recorded at the tile landed on, row 2 column 3, one plain jump above row
        // 0.
        assertEquals(2, game.stage.bounceRow);
        assertEquals(3, game.stage.bounceCol);
        settle();
        assertEquals(2, feet());
    }

    @Test
    public void downDropsThroughTheGroundButNotThroughRowZero() {
        newGame();
        jump();
        assertEquals(2, feet());
        press(-2);
        settle();
        assertEquals(0, feet());
        // On row 0 a second down press is dropped: the request is cleared and the hero stays.
        press(-2);
        frames(3);
        assertFalse(game.hero.dropRequested);
        assertEquals(0, feet());
    }

    @Test
    public void aCrumblingTileGoesAfterSevenStepsAndTheHeroDrops() {
        newGame();
        for (int i = 0; i < 4; i++) {
            jump();
        }
        assertEquals(8, feet());
        // Four jumps from row 0 stand him on row 8; the tile at row 8 column 3 then crumbles and
        // he falls to row 6.
        until("the tile crumbles", () -> game.stage.tiles[8][3] == 0);
        settle();
        assertEquals(6, feet());
        boolean counted = false;
        // One of the 12 crumbling entries must hold row 8 in [2], column 3 in [3] and a count of
        // at least 7 in [1].
        for (int n = 0; n < 12; n++) {
            counted |= game.stage.crumbling[n][2] == 8 && game.stage.crumbling[n][3] == 3 && game.stage.crumbling[n][1] >= 7;
        }
        assertTrue("the crumbling tile counted the steps", counted);
    }

    @Test
    public void aMoverCarriesTheHeroItsWay() {
        newGame();
        climbToRopeTop();
        hold(51, 4);
        settle();
        assertEquals(21, feet());
        jump();
        assertEquals("the spring lifts six rows", 29, feet());
        while (feet() != 31) {
            jump();
        }
        // platformIndex picks the mover under him; if it turned within the two frames, its way is
        // unknown and nothing is checked.
        Mover mover = game.stage.movers[game.hero.platformIndex];
        boolean left = mover.movingLeft;
        int x = game.hero.screenX;
        frames(2);
        if (mover.movingLeft == left) {
            assertTrue("carried from " + x + " to " + game.hero.screenX, left ? game.hero.screenX < x : game.hero.screenX > x);
        }
    }

    @Test
    public void itemsAndTheLifeTileAreCounted() {
        newGame();
        int[] before = (int[]) game.itemScores.clone();
        walkTo(8);
        assertEquals(before[0] + 1, game.itemScores[0]);
        assertEquals(0, game.stage.tiles[1][1]);
        walkTo(68);
        // Three lives let the heart raise the count to 4; six more frames show it counts once, its
        // tile being cleared.
        game.lifeCount = 3;
        jump();
        jump();
        assertEquals(before[2] + 1, game.itemScores[2]);
        assertEquals(4, game.lifeCount);
        assertEquals(0, game.stage.tiles[5][3]);
        frames(6);
        assertEquals(4, game.lifeCount);
    }

    @Test
    public void theExitOpensTheSmsPromptAndAnUnpaidSendComesBackToIt() {
        newGame();
        climbToExit();
        assertEquals(11, game.step);
        assertEquals(211, feet());
        frames(2);
        press(-7);
        // No sms connector is registered here, unlike in SaveTest, so the send ends on step 16 and
        // a key goes back to the prompt.
        until("the failed send", () -> game.step == 16);
        press(-5);
        until("the prompt again", () -> game.step == 11);
    }
}
