/*
 * Runs the player's side of each frame for a scrolling tile stage, and also owns up to three
 * walking enemies. render drives every step in a fixed order: move and draw enemies, test enemy
 * and shooter contact, collect pickups, run updatePhysics, play a spring bounce, then draw the
 * sprite, popups, score and lives. The player is kept in screen pixels (screenX, screenY) while
 * the world scrolls: game.stage.offsetX moves it sideways and game.stage.topRow moves it
 * vertically. Tile cells are found by mixing both, as row = -((screenY + k - 198) / 10) + topRow
 * and column = (screenX + k - offsetX) / 25. setDirection, jump and requestDrop only set speeds
 * and flags, which updatePhysics acts on during the next render.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

final class Player {

    /**
     * The canvas whose stage, images, lives, fall clock, screen state and sound this class reads
     * and changes on every frame.
     */
    private AdventureCanvas game;

    /**
     * Source for randomInt, which picks enemy spawn x and decides whether an enemy turns at a
     * ledge.
     */
    Random random = new Random();

    /**
     * Sprite position in screen pixels; the movement code keeps screenX between 0 and 195.
     */
    public int screenX, screenY;

    /**
     * moveSpeed moves the sprite and scrollSpeed moves offsetX; which one applies depends on
     * settled. rideSpeed comes from a moving platform. baseFrame is 11 facing right or 14 facing
     * left, and jumpFrame is 1 or 3. stance is 6 (the rope tile code) while on a rope and 0 once
     * off it.
     */
    public int moveSpeed, rideSpeed, frame, baseFrame,
            jumpFrame, jumpTimer, bounceStep, bounceOffset,
            stance, scrollSpeed, platformIndex;

    /**
     * inAir marks a jump in progress. airborne marks a fall with nothing underneath. descending
     * marks that fall being shown by lowering topRow instead of moving the sprite. settled means
     * sideways motion scrolls the stage rather than the sprite.
     */
    public boolean walking, settled,
            movingLeft, movingRight, airborne, inAir,
            descending, springJump, onRope, climbingUp, climbingDown,
            dropRequested, boostedLeft, boostedRight,
            platformLeft, bouncing;

    /**
     * Each enemy slot holds [0] active, [1] x in stage pixels (drawn at x + offsetX), [2] tile
     * row, [3] frame offset (15 facing left, 17 facing right), [4] hit state (0 walking, 1 or 2
     * after a stomp), and [5] and [6] the screen position of its "+100" text.
     */
    public int[ ][ ] enemies = new int[3][7];

    /**
     * scorePopup holds x, y, points, frames shown and an active flag. lastLanding keeps the row
     * and column of the last spring tile used; jump resets it to 0,0 so that spring can fire
     * again.
     */
    public int[ ] scorePopup = new int[5], lastLanding = new int[2];

    /**
     * enemyFacing true means the enemy walks toward smaller x. enemyTurned blocks a second ledge
     * turn until the enemy drops a row.
     */
    public boolean[ ] enemyFacing = new boolean[3], enemyTurned = new boolean[3];

    /**
     * Set by every life loss in this class, so zero lives is always handled in render's blinking
     * branch.
     */
    public boolean invulnerable;
    /**
     * Counts render frames since the hit; invulnerability ends on the frame it reaches 6.
     */
    public int invulnerableTimer;

    /**
     * Raised only when a stomped enemy has fallen off the bottom in animateEnemyHit, not at the
     * moment of the stomp.
     */
    public int enemiesDefeated;

    /**
     * Only stores the canvas; the position comes from setPosition.
     */
    public Player(AdventureCanvas game_) {
        game = game_;
    }

    public void setPosition(int x, int y) {
        screenX = x; screenY = y;
    }

    /**
     * Enemies are moved and drawn first, so the hit checks see this frame's enemy positions and
     * the player sprite is drawn over them. Physics runs after pickups, so a pickup is tested at
     * the position from the previous frame.
     */
    public void render(Graphics g) {
        for (int i = 0; i < 3; ++i) {
            if (enemies[i][0] == 1) drawEnemy(g, i);
        }

        checkEnemyHits();
        checkShooterHits();
        checkPickups();
        updatePhysics();
        if (bouncing) bounce();

        // With zero lives, frame 56 replaces whatever updatePhysics chose.
        if (!invulnerable) {
            if (game.lifeCount == 0) {
                frame = 56;
            }
            game.images.drawFrame(g, frame, screenX, screenY);
        }

        else {
            if (game.lifeCount == 0) {
                frame = 56;
            }
            // blink while invulnerable
            if ((game.frame & 1) == 0) {
                game.images.drawFrame(g, frame, screenX, screenY);
            }
            // Clearing happens before the increment, so the timer rests at 1 afterwards; nothing
            // reads it until the next hit resets it to 0.
            if (invulnerableTimer == 6) {
                invulnerable = false;
                invulnerableTimer = 0;
            }
            invulnerableTimer++;
            // Game over comes only through this branch. That works because every life loss sets
            // invulnerable. The cue plays only on the first frame that enters screen 13, and the
            // return skips the popup, score and lives drawing.
            if (game.lifeCount <= 0 && invulnerableTimer >= 2) {
                if (game.screen != 13)
                    game.playCue("s_die", 1);
                game.screen = 13; return;
            }
        }

        if (scorePopup[4] == 1) drawScorePopup(g);
        game.drawScore(g, game.stage.topRow + game.levelBase + 16);
        game.drawLives(g);
    }

    /**
     * The work runs in order: sideways motion, a rope grab during a jump, the support and landing
     * test, the frame choice, climbing, the jump's rise, and finally the fall clock. Each block
     * reads flags left by the one before it in the same frame.
     */
    public void updatePhysics() {
        // While standing on a mover and not settled, the platform's rideSpeed carries the sprite,
        // clamped to the screen.
        if (onPlatform() && !settled) {
            screenX += rideSpeed;

            if (screenX <= 0) screenX = 0;
            if (screenX >= 195) screenX = 195;

            if (movingLeft && screenX <= 208) settled = true;
            if (movingRight && screenX >= 208) settled = true;
        }

        // When settled, the stage scrolls instead of the sprite moving. Each direction scrolls
        // only while offsetX is on its own side of 0, and stops exactly at 0. Example: offsetX -3
        // with scrollSpeed 5 gives 2, which is clamped to 0. On the next frame the flags clear and
        // moveSpeed moves the sprite again.
        if (settled==true) {
            if (movingLeft==true) {
                if (game.stage.offsetX < 0 ) {
                    game.stage.offsetX += scrollSpeed;
                    if (game.stage.offsetX >= 0) game.stage.offsetX = 0;
                }
                else {
                    movingLeft = false;
                    settled = false;
                    screenX += moveSpeed;
                    if (screenX <= 0) screenX = 0;
                    if (screenX >= 195) screenX = 195;
                    scrollSpeed = 0;
                }
            }
            if (movingRight==true) {
                if (game.stage.offsetX > 0) {
                    game.stage.offsetX += scrollSpeed;
                    if (game.stage.offsetX <= 0) game.stage.offsetX = 0;
                }
                else {
                    movingRight = false;
                    settled = false;
                    screenX += moveSpeed;
                    if (screenX <= 0) screenX = 0;
                    if (screenX >= 195) screenX = 195;
                    scrollSpeed = 0;
                }
            }
        }

        else {
            // When not settled, the sprite itself moves by moveSpeed and stays clamped to 0..195.
            screenX += moveSpeed;
            if (screenX <= 0) screenX = 0;
            if (screenX >= 195) screenX = 195;

            if (movingLeft && screenX <= 208) settled = true;
            if (movingRight && screenX >= 208) settled = true;
        }

        // worldX is a body point 11 px into the sprite, in stage pixels. standRow is the row of
        // the feet (screenY + 24) and headRow the row of the head (screenY + 4), counted upward
        // from the screen's bottom row, where row topRow is drawn. Example: screenY 164 gives -10
        // / 10, so standRow is 1. Because division truncates toward zero, screenY 165 to 183 all
        // give row 0.
        int worldX,
                standRow, headRow;

        // A rope can be grabbed from the second frame of a jump on. The ground test below only
        // starts at jumpTimer 2.
        if (inAir && jumpTimer>=1) {
            worldX = screenX + 11;
            worldX = worldX - game.stage.offsetX;
            standRow = -((screenY + 24 - 198) / 10);
            headRow = -((screenY + 4 - 198) / 10);
            // Both fall flags are cleared first and set again only if no rope is grabbed.
            descending = false; airborne = false;
            if (game.stage.tiles[standRow + game.stage.topRow][worldX / 25] == 6 ||
                    game.stage.tiles[headRow + game.stage.topRow][worldX / 25] == 6) {
                // Only pixels 10 to 15 into the rope's column count as a grab, tested at two body
                // points. A grab snaps screenX to column * 25 + offsetX + 3; column 4 with offsetX
                // -30 gives 73.
                if (((screenX + 8 - game.stage.offsetX) >= (worldX / 25) * 25 + 10 &&
                        (screenX + 8 - game.stage.offsetX) <= (worldX / 25) * 25 + 15) ||
                        ((screenX + 13 - game.stage.offsetX) >= (worldX / 25) * 25 + 10 &&
                                (screenX + 13 - game.stage.offsetX) <= (worldX / 25) * 25 + 15)) {

                    // A grab ends the jump and lifts the player one row. The sprite moves while
                    // above y 50; otherwise the stage scrolls up, and at the topRow cap of 219 the
                    // sprite moves instead.
                    inAir = false; jumpTimer = 0; springJump = false;
                    if (screenY > 50) screenY -= 10;
                    else {
                        game.stage.topRow++;
                        if (game.stage.topRow >= 219) {
                            game.stage.topRow = 219;
                            screenY -= 10;
                        }
                    }
                    resetMotion(); onRope = true; stance = 6;
                    screenX = (worldX / 25) * 25 + game.stage.offsetX + 13 - 10;
                }

                else {
                    // Missing the rope starts a fall. descending is set only above the bottom of
                    // the stage; at topRow 0 the sprite itself drops 10 px per frame further down.
                    if (game.stage.topRow != 0) descending = true;
                    airborne = true;
                }
            }

            else {
                if (game.stage.topRow != 0) descending = true;
                airborne = true;
            }
        }

        // The support test runs when not jumping, or from the third frame of a jump (jumpTimer 2),
        // so the first frames of a jump never land.
        if (!inAir || (inAir && jumpTimer >= 2)) {
            worldX = screenX + 11;
            worldX = worldX - game.stage.offsetX;

            standRow = -((screenY + 24 - 198) / 10);
            headRow = -((screenY + 4 - 198) / 10);

            // A cell supports the player when it is nonzero, at most 12 and not 10 (the life-up
            // tile), or when a rope cell sits one row above the feet.
            if ((game.stage.tiles[standRow + game.stage.topRow][worldX / 25] != 0 &&
                    game.stage.tiles[standRow + game.stage.topRow][worldX / 25] <= 12 &&
                    game.stage.tiles[standRow + game.stage.topRow][worldX / 25] != 10) ||
                    game.stage.tiles[standRow + game.stage.topRow + 1][worldX / 25] == 6) {
                // Climbing past either end of the rope clears the rope stance.
                if (stance == 6 && climbingUp &&
                        game.stage.tiles[standRow + game.stage.topRow + 1][worldX / 25] != stance) stance = 0;
                if (stance == 6 && climbingDown &&
                        game.stage.tiles[standRow + game.stage.topRow][worldX / 25] != stance) stance = 0;

                descending = false; airborne = false;

                // game.clock counts frames spent falling. Landing after 8 or more costs a life;
                // every branch subtracts one, so the cost is one life however long the fall was.
                // The clock is reset on every supported frame.
                if (game.clock >= 8) {
                    if (game.clock >= 8 && game.clock <= 15) game.lifeCount--;
                    else if (game.clock <= 20) game.lifeCount--;
                    else if (game.clock <= 25) game.lifeCount--;
                    else game.lifeCount--;

                    if (game.lifeCount < 0) game.lifeCount = 0;
                    game.clock = 0;
                    invulnerable = true;
                    invulnerableTimer = 0;
                    if (game.soundOn == 1) game.playCue("s_damage", 1);
                }   else game.clock = 0;

                // Standing on row 211 in level 15 finishes the game. The return skips the rest of
                // physics for this frame.
                if (standRow + game.stage.topRow == 211 && game.level == 15) {
                    game.screen = 12;
                    game.finished = true;
                    return;
                }

                // spring tile: bounce once per landing spot
                if (game.stage.tiles[standRow + game.stage.topRow][worldX / 25] == 1 &&
                        (lastLanding[0] != standRow + game.stage.topRow || lastLanding[1] != worldX / 25)) {
                    // lastLanding stops the spring from firing again while the player keeps
                    // standing on the same cell. The stage gets the cell through bounceRow and
                    // bounceCol. The return skips crumbling, rope and frame updates for this
                    // frame.
                    inAir = false; jumpTimer = 0; springJump = false;
                    resetMotion();
                    bouncing = true; bounceStep = 0;
                    game.stage.bounceRow = standRow + game.stage.topRow;
                    game.stage.bounceCol = worldX / 25;
                    lastLanding[0] = standRow + game.stage.topRow;
                    lastLanding[1] = worldX / 25;
                    return;
                }

                // crumbling tile: count steps on it
                if (game.stage.tiles[standRow + game.stage.topRow][worldX / 25] == 8) {
                    // crumbling entries hold [0] active, [1] step count, [2] and [3] the
                    // tile's row and column, and [4] and [5] where it was last stood on. All 12
                    // entries are scanned, and the tile is cleared when its count reaches 7.
                    for (int n = 0; n < 12; n++) {
                        // Each frame spent standing on the matching crumble cell adds one to its
                        // count, so about seven frames of standing clear it from under the player.
                        if (standRow + game.stage.topRow == game.stage.crumbling[n][2] &&
                                worldX / 25 == game.stage.crumbling[n][3]) {
                            game.stage.crumbling[n][0] = 1;
                            game.stage.crumbling[n][1]++;
                            game.stage.crumbling[n][4] = standRow + game.stage.topRow;
                            game.stage.crumbling[n][5] = worldX / 25;
                            if (game.stage.crumbling[n][1] == 7) {
                                descending = true;
                                airborne = true;
                                game.stage.tiles[standRow + game.stage.topRow][worldX / 25] = 0;
                            }
                        }
                    }
                }

                // Crumble cells that started counting keep counting after the player leaves them.
                // A cell whose count is already 7 is cleared before this frame's increment. The
                // loop runs only on frames where the player stands on tiles.
                for (int n = 0; n < 12; n++) {
                    if (game.stage.crumbling[n][0] == 1 &&
                            (game.stage.crumbling[n][4] != standRow + game.stage.topRow ||
                                    game.stage.crumbling[n][5] != worldX / 25)) {
                        if (game.stage.crumbling[n][1] == 7) {
                            game.stage.tiles[game.stage.crumbling[n][4]][game.stage.crumbling[n][5]] = 0;
                        }
                        if (game.stage.crumbling[n][1] >= 1) {
                            game.stage.crumbling[n][1]++;
                        }
                    }
                }

                // Touching support during a jump ends the jump and stops walking.
                if (inAir) {
                    inAir = false; jumpTimer = 0; springJump = false;
                    resetMotion();
                }

                // Tile 7 starts a spring jump. jumpTimer -2 delays the rise two frames. The rise
                // then adds 3 rows at jumpTimer 0 and at jumpTimer 1, 6 rows in all, and the +5
                // here is undone at jumpTimer 1.
                if (game.stage.tiles[standRow + game.stage.topRow][worldX / 25] == 7) {
                    springJump = true; inAir = true; jumpTimer = -2;
                    if (game.soundOn == 1) game.playCue("s_big_jump", 1);
                    screenY += 5;
                }

                if (game.stage.tiles[standRow + game.stage.topRow][worldX / 25] == 6 ||
                        game.stage.tiles[headRow + game.stage.topRow][worldX / 25] == 6) {
                    // This is the same rope rule as during a jump, tested at body points +10 and
                    // +11.
                    if (((screenX + 10 - game.stage.offsetX) >= (worldX / 25) * 25 + 10 &&
                            (screenX + 10 - game.stage.offsetX) <= (worldX / 25) * 25 + 15) ||
                            ((screenX + 11 - game.stage.offsetX) >= (worldX / 25) * 25 + 10 &&
                                    (screenX + 11 - game.stage.offsetX) <= (worldX / 25) * 25 + 15)) {
                        onRope = true; stance = 6;
                        screenX = (worldX / 25) * 25 + game.stage.offsetX + 13 - 10;
                    }
                    else {
                        if (game.stage.topRow != 0) descending = true;
                        airborne = true;
                    }
                }
            }
            else if (onPlatform()) {
                // A mover counts as ground. The same fall-damage rule applies as on tiles, but no
                // damage cue plays.
                descending = false; airborne = false; onRope = false;

                climbingUp = false; climbingDown = false;

                if (game.clock >= 8) {
                    if (game.clock >= 8 && game.clock <= 15) game.lifeCount--;
                    else if (game.clock <= 20) game.lifeCount--;
                    else if (game.clock <= 25) game.lifeCount--;
                    else game.lifeCount--;

                    if (game.lifeCount < 0) game.lifeCount = 0;
                    game.clock = 0;
                    invulnerable = true;
                    invulnerableTimer = 0;
                }   else game.clock = 0;

                // The mover's direction sets both the ride speed (5 px) and the matching scroll
                // direction. A boost flag left by setDirection then overrides the scroll to 10 in
                // its own direction.
                if (platformLeft) {
                    rideSpeed = -5; movingRight = false;
                    movingLeft = true; scrollSpeed = 5;
                }
                else {
                    rideSpeed = 5; movingLeft = false;
                    movingRight = true; scrollSpeed = -5;
                }
                if (boostedLeft) {
                    scrollSpeed = 10; movingLeft = true; movingRight = false;
                }
                if (boostedRight) {
                    scrollSpeed = -10; movingRight = true; movingLeft = false;
                }
            }

            else {
                // With no tile or mover underneath, the player falls, and walking and ride speed
                // stop.
                if (game.stage.topRow != 0) descending = true;
                airborne = true; resetMotion(); rideSpeed = 0;
            }

            // A requested drop makes this a falling frame even over solid ground. The fall step
            // below then moves the player one row down through it.
            if (dropRequested) {
                dropRequested = false;

                if (game.stage.topRow != 0) descending = true;
                airborne = true; resetMotion(); rideSpeed = 0;
            }

            // Falls move the sprite down at the bottom of the stage and otherwise scroll the stage
            // down one row, clamped at topRow 0.
            if (!descending && airborne) screenY += 10;

            if (descending) {
                game.stage.topRow--;
                if (game.stage.topRow <= 0) {
                    game.stage.topRow = 0;
                    descending = false;
                }
            }

            // This is the second jumpTimer increment on frames where the ground test runs. For a
            // plain jump the timer goes 0, 1, 2, then 3 here and 4 further down, and the jump ends
            // on the following frame. A spring jump waits until its timer is above 0.
            if ((inAir && !springJump) || (springJump && inAir && jumpTimer > 0)) {
                if (jumpTimer < 4) jumpTimer++;
                else {
                    inAir = false; springJump = false; jumpTimer = 0; resetMotion();
                }
            }
        }

        // Frame choice is ordered: walking first, then on the rope (18 or 19), then the jump frame.
        // render replaces all of them with 56 once lives reach 0.
        if (walking) frame = baseFrame + (game.frame & 1) + 1;
        else frame = baseFrame;

        // On the rope the frame is 18, alternating with 19 while climbing.
        if (onRope) {
            frame = 18;
            if (climbingUp) {
                frame = 18 + (game.frame & 1);
                if (screenY > 50) screenY -= 10;
                else {
                    game.stage.topRow++;
                    if (game.stage.topRow >= 219) {
                        game.stage.topRow = 219;
                        screenY -=10;
                    }
                }
            }
            else if (climbingDown) {
                frame = 18 + (game.frame & 1);
                // Climbing down mirrors the rise: the sprite moves down while screenY is under 50,
                // and otherwise topRow falls until it reaches 0.
                if (screenY < 50) screenY += 10;
                else {
                    game.stage.topRow--;
                    if (game.stage.topRow <= 0) {
                        game.stage.topRow = 0;
                        screenY +=10;
                    }
                }
            }
        }

        // Any fall or jump overrides the walking and rope frames with the jump frame.
        if (airborne || descending) frame = jumpFrame;
        if (inAir) frame = jumpFrame;

        // The rise happens only at jumpTimer 0 and 1. A plain jump therefore lifts 10 px or one
        // row per frame, two in all, before the ground test takes over.
        if (inAir) {
            if (jumpTimer >= 0 && jumpTimer < 2) {
                if (springJump) {
                    // At the cap, the three rows the stage could not scroll become 30 px of sprite
                    // movement.
                    game.stage.topRow += 3;

                    if (game.stage.topRow >= 219) {
                        game.stage.topRow = 219;
                        screenY -= 30;
                    }
                }
                else {
                    // Rising moves the sprite up until screenY reaches 50, then scrolls by raising
                    // topRow. At the cap of 219 the sprite moves again. Climbing and knockback
                    // follow the same pattern.
                    if (screenY > 50) screenY -= 10;
                    else {
                        game.stage.topRow++;
                        if (game.stage.topRow >= 219) {
                            game.stage.topRow = 219;
                            screenY -= 10;
                        }
                    }
                }
            }
            // Counts every frame of a jump, including the spring jump's negative start.
            jumpTimer++;
            if (springJump && jumpTimer == 1) screenY -= 5;
        }

        // Only frames spent falling add to the clock that the landing code checks against 8.
        if (airborne || descending)
        {
            game.clock++;
        }
    }

    /**
     * Tests the single cell at the body centre (x + 9, y + 15). Example: screenY 159 gives -24 /
     * 10 = -2, so bodyRow is 2. Collected cells are set to 0 so each pays out once; the exit cell
     * is never removed.
     */
    public void checkPickups() {
        int standRow, bodyRow, col;

        col = screenX + 9 - game.stage.offsetX;
        col = col / 25;

        bodyRow = -((screenY + 15 - 198) / 10);

        if((game.stage.tiles[bodyRow+game.stage.topRow][col] >= 16 &&
                game.stage.tiles[bodyRow+game.stage.topRow][col] <= 19) ||
                game.stage.tiles[bodyRow+game.stage.topRow][col] == 10 ||
                game.stage.tiles[bodyRow+game.stage.topRow][col] == 15)
        {
            // life up block
            if(game.stage.tiles[bodyRow+game.stage.topRow][col] == 10)
            {
                // Lives are capped at 4.
                if (game.soundOn == 1) game.playCue("s_heal", 1);
                game.lifeCount++;
                if (game.lifeCount >= 4) game.lifeCount = 4;
            }

            // exit block
            else if(game.stage.tiles[bodyRow+game.stage.topRow][col] == 15)
            {
                // The exit counts only when the feet are on row 211; elsewhere it is passed over,
                // and the return leaves the cell in place.
                standRow = screenY + 24 - 198;
                standRow = -(standRow / 10);

                if (standRow + game.stage.topRow == 211)
                {
                    game.step = 11;
                    game.stopSound();
                }
                return;
            }

            else {
                // Starts a popup at the body centre. Tiles 16 to 19 give 50, 100, 150 and 200, and
                // each raises its own itemScores entry.
                scorePopup[0] = screenX + 9;
                scorePopup[1] = screenY + 15;

                if (game.stage.tiles[bodyRow+game.stage.topRow][col] == 16) {
                    scorePopup[2] = 50; game.itemScores[0]++;
                }
                else if (game.stage.tiles[bodyRow+game.stage.topRow][col] == 17) {
                    scorePopup[2] = 100; game.itemScores[1]++;
                }
                else if (game.stage.tiles[bodyRow+game.stage.topRow][col] == 18) {
                    scorePopup[2] = 150; game.itemScores[2]++;
                }
                else {
                    scorePopup[2] = 200; game.itemScores[3]++;
                }

                scorePopup[3] = 0; scorePopup[4] = 1;
                if (game.soundOn == 1) game.playCue("s_point", 1);
            }
            game.stage.tiles[bodyRow+game.stage.topRow][col] = 0;
        }
    }

    /**
     * Returns the first of the 30 movers whose row is within 23 rows above topRow, and whose box
     * holds both the body centre x (in stage pixels) and the feet y (screenY + 24, compared with
     * mover.y + topRow * 10 + 0..height). It stores that mover's index and direction for
     * updatePhysics.
     */
    public boolean onPlatform() {
        int j;
        for (j = 0; j < 30; ++j) {
            if ((game.stage.movers[j].row >= game.stage.topRow) &&
                    (game.stage.movers[j].row <= game.stage.topRow + 15 + 8)) {
                if ((screenX + 9 - game.stage.offsetX >= game.stage.movers[j].x) &&
                        (screenX + 9 - game.stage.offsetX <= game.stage.movers[j].x + game.stage.movers[j].width)) {
                    if ((screenY + 24 >= game.stage.movers[j].y + game.stage.topRow * 10) &&
                            (screenY + 24 <= game.stage.movers[j].y + game.stage.topRow * 10 + game.stage.movers[j].height)) {
                        platformIndex = j;
                        platformLeft = game.stage.movers[j].movingLeft;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * For each of the 15 shooters near the view, the left edge, then the right edge, then the
     * centre of the sprite is tested against the shooter's x + 3..16 band. Only the first band
     * that matches is checked for height. A hit knocks the player away by 10 px, lifts them one
     * row and costs a life.
     */
    public void checkShooterHits() {
        if (!invulnerable) {
            for (int j = 0;j < 15; ++j) {
                if (game.stage.shooters[j].row >= game.stage.topRow &&
                        game.stage.shooters[j].row <= game.stage.topRow + 15 + 8) {
                    if (screenX >= game.stage.shooters[j].x + game.stage.offsetX + 3 &&
                            screenX <= game.stage.shooters[j].x + game.stage.offsetX + 16) {
                        if (screenY + 12 >= game.stage.shooters[j].y + game.stage.topRow * 10 - 5 &&
                                screenY + 12 <= game.stage.shooters[j].y + game.stage.topRow * 10 + 18) {
                            screenX += 10;
                            if (screenY > 60) screenY -= 10;
                            else {
                                game.stage.topRow++;
                                if (game.stage.topRow >= 219) {
                                    game.stage.topRow = 219;
                                    screenY -= 10;
                                }
                            }
                            invulnerable = true; invulnerableTimer = 0; game.lifeCount--;
                            if (game.lifeCount < 0) game.lifeCount = 0;
                            if (game.soundOn == 1) game.playCue("s_damage", 1);
                        }
                    }
                    else if (screenX + 18 >= game.stage.shooters[j].x + game.stage.offsetX + 3 &&
                            screenX + 18 <= game.stage.shooters[j].x + game.stage.offsetX + 16) {
                        if (screenY + 12 >= game.stage.shooters[j].y + game.stage.topRow * 10 - 5 &&
                                screenY + 12 <= game.stage.shooters[j].y + game.stage.topRow * 10 + 18) {
                            screenX -= 10;
                            if (screenY > 60) screenY -= 10;
                            else {
                                game.stage.topRow++;
                                if (game.stage.topRow >= 219) {
                                    game.stage.topRow = 219;
                                    screenY -= 10;
                                }
                            }
                            invulnerable = true;
                            invulnerableTimer = 0;
                            game.lifeCount--;
                            if (game.lifeCount < 0) game.lifeCount = 0;
                            if (game.soundOn == 1) game.playCue("s_damage", 1);
                        }
                    }
                    else if (screenX + 9 >= game.stage.shooters[j].x + game.stage.offsetX + 3 &&
                            screenX + 9 <= game.stage.shooters[j].x + game.stage.offsetX + 16) {
                        // The centre test uses a slightly taller band, -7..+20 instead of -5..+18,
                        // and pushes right like a left-edge hit.
                        if (screenY + 12 >= game.stage.shooters[j].y + game.stage.topRow * 10 - 7 &&
                                screenY + 12 <= game.stage.shooters[j].y + game.stage.topRow * 10 + 20) {
                            screenX += 10;
                            if (screenY > 60) screenY -= 10;
                            else {
                                game.stage.topRow++;
                                if (game.stage.topRow >= 219) {
                                    game.stage.topRow = 219;
                                    screenY -= 10;
                                }
                            }
                            invulnerable = true;
                            invulnerableTimer = 0;
                            game.lifeCount--;
                            if (game.lifeCount < 0) game.lifeCount = 0;
                            if (game.soundOn == 1) game.playCue("s_damage", 1);
                        }
                    }

                }
            }
        }
    }

    /**
     * Only active enemies that have not been stomped take part. On the ground, an edge touch hurts
     * the player the same way a shooter does. While falling or late in a jump, the feet landing on
     * the enemy's top stomps it instead.
     */
    public void checkEnemyHits() {
        if (!invulnerable) {

            for (int j = 0; j < 3; ++j) {
                if (enemies[j][0] == 1 && enemies[j][4] == 0) {
                    if (!inAir && jumpTimer < 2) {
                        if (screenX >= enemies[j][1] + game.stage.offsetX + 3 &&
                                screenX <= enemies[j][1] + game.stage.offsetX + 12) {
                            // An enemy on row r is drawn at screen y 188 - (r - topRow) * 10.
                            // Example: r = topRow + 3 gives 158, so the body point screenY + 15
                            // must be in 158..169.
                            if (screenY + 15 >= 188 - (enemies[j][2] - game.stage.topRow) * 10 &&
                                    screenY + 15 <= 188 - (enemies[j][2] - game.stage.topRow) * 10 + 11) {
                                screenX += 10;
                                if (screenX >= 195) screenX = 195;
                                if (screenY > 60) screenY -= 10;
                                else {
                                    game.stage.topRow++;
                                    if (game.stage.topRow >= 219) {
                                        game.stage.topRow = 219;
                                        screenY -= 10;
                                    }
                                }
                                invulnerable = true;
                                invulnerableTimer = 0;
                                game.lifeCount--;
                                if (game.lifeCount < 0) game.lifeCount = 0;
                                if (game.soundOn == 1) game.playCue("s_damage", 1);
                            }
                        } else if (screenX + 18 >= enemies[j][1] + game.stage.offsetX + 3 &&
                                screenX + 18 <= enemies[j][1] + game.stage.offsetX + 12) {
                            if (screenY + 15 >= 188 - (enemies[j][2] - game.stage.topRow) * 10 &&
                                    screenY + 15 <= 188 - (enemies[j][2] - game.stage.topRow) * 10 + 11) {
                                screenX -= 10;
                                if (screenX <= 0) screenX = 0;
                                if (screenY > 60) screenY -= 10;
                                else {
                                    game.stage.topRow++;
                                    if (game.stage.topRow >= 219) {
                                        game.stage.topRow = 219;
                                        screenY -= 10;
                                    }
                                }
                                invulnerable = true;
                                invulnerableTimer = 0;
                                game.lifeCount--;
                                if (game.lifeCount < 0) game.lifeCount = 0;
                                if (game.soundOn == 1) game.playCue("s_damage", 1);
                            }
                        }
                    }
                    // A stomp needs a fall or jumpTimer 3 or more. The feet point screenY + 20
                    // must be within 3 px above to 8 px below the enemy's top.
                    if ((inAir && jumpTimer >= 3) || (descending) || (airborne)) {

                        if (screenX + 3 >= enemies[j][1] + game.stage.offsetX &&
                                screenX + 3 <= enemies[j][1] + game.stage.offsetX + 15) {
                            if (screenY + 20 >= 188 - (enemies[j][2] - game.stage.topRow) * 10 - 3 &&
                                    screenY + 20 <= 188 - (enemies[j][2] - game.stage.topRow) * 10 + 8) {
                                // The hit state records which edge landed; the enemy is shoved 10
                                // px away from it. [5] and [6] fix the "+100" text at the enemy's
                                // screen spot, and the +2 rows make it pop up before
                                // animateEnemyHit drops it.
                                enemies[j][4] = 1;

                                enemies[j][1] -= 10;
                                enemies[j][5] = enemies[j][1] + game.stage.offsetX - 3;
                                enemies[j][6] = 188 - (enemies[j][2] - game.stage.topRow) * 10;

                                enemies[j][2] += 2;
                                if (game.soundOn == 1) game.playCue("s_attack", 1);

                            }
                        } else if (screenX + 18 >= enemies[j][1] + game.stage.offsetX &&
                                screenX + 18 <= enemies[j][1] + game.stage.offsetX + 15) {
                            if (screenY + 20 >= 188 - (enemies[j][2] - game.stage.topRow) * 10 - 3 &&
                                    screenY + 20 <= 188 - (enemies[j][2] - game.stage.topRow) * 10 + 8) {
                                enemies[j][4] = 2;

                                enemies[j][1] += 10;
                                enemies[j][5] = enemies[j][1] + game.stage.offsetX - 3;
                                enemies[j][6] = 188 - (enemies[j][2] - game.stage.topRow) * 10;

                                enemies[j][2] += 2;
                                if (game.soundOn == 1) game.playCue("s_attack", 1);
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Speeds double while a jump is in progress: 10 instead of 5. The boost flags set here make a
     * later mover ride scroll at 10 in the chosen direction.
     */
    public void setDirection(boolean left) {
        walking = true;
        onRope = false; climbingUp = false; climbingDown = false;

        if (left) {
            if (inAir) {
                moveSpeed = -10;
                scrollSpeed = 10;
            } else {
                moveSpeed = -5;
                scrollSpeed = 5;
            }
            baseFrame = 11 + 3;
            if (screenX >= 224) settled = false;
            else settled = true;
            movingLeft = true; movingRight = false;
            boostedRight = false; boostedLeft = true;
        }

        else {
            if (inAir) {
                moveSpeed = 10;
                scrollSpeed = -10;
            } else {
                moveSpeed = 5;
                scrollSpeed = -5;
            }
            baseFrame = 11;
            if (screenX <= 224) settled = false;
            else settled = true;
            movingRight = true; movingLeft = false;
            boostedLeft = false; boostedRight = true;
        }
    }

    /**
     * Clears all walking, rope and boost state; every landing and drop goes through here.
     */
    public void resetMotion() {
        onRope = false;
        climbingDown = false;
        climbingUp = false;
        walking = false;
        moveSpeed = 0;
        scrollSpeed = 0;
        settled = false;
        movingLeft = false;
        movingRight = false;
        boostedRight = false;
        boostedLeft = false;
    }

    /**
     * Works from the feet row in screen terms. A drop is ignored while the feet are on screen row
     * 0, which is screenY 165 to 183 because division truncates toward zero.
     */
    public void requestDrop() {
        int feetY, standRow;

        feetY = screenY + 24 - 198;
        standRow = -(feetY / 10);
        if (standRow != 0) {
            dropRequested = true;
            if (game.soundOn == 1) game.playCue("s_jump", 1);
        }
    }

    /**
     * Starts the rise from jumpTimer 0. Clearing lastLanding lets the spring just left fire again
     * on the next landing.
     */
    public void jump(boolean left) {
        onRope = false; climbingDown = false; climbingUp = false;

        inAir = true;
        if (left) jumpFrame = 3;
        else jumpFrame = 1;
        jumpTimer = 0; lastLanding[0] = 0; lastLanding[1] = 0;
        if (game.soundOn == 1) game.playCue("s_jump", 1);
    }

    /**
     * Spreads over three calls, one per frame: set bounceOffset, move the sprite down 5, then back
     * up 5. The net change to screenY is zero.
     */
    public void bounce() {
        if (bounceStep == 0) {
            bounceOffset = 5; bounceStep++;
        } else if (bounceStep == 1) {
            bounceOffset = 0; screenY += 5; bounceStep++;
        } else {
            screenY -= 5; bounceStep = 0; bouncing = false;
        }
    }

    /**
     * Moves a walking enemy or animates a stomped one, then draws it. Adding j to the frame parity
     * keeps the three enemies' two-frame walk out of step.
     */
    public void drawEnemy(Graphics g, int j) {
        if (enemies[j][4] == 0) {
            updateEnemy(j);
        } else {
            animateEnemyHit(j, g);
        }
        game.images.drawFrame(g, 21 + enemies[j][3] + ((game.frame + j)&1), enemies[j][1] + game.stage.offsetX, 188 - (enemies[j][2] - game.stage.topRow) * 10);
    }

    /**
     * The text shows only while its y is at least 19; it rises 5 px per frame as the enemy sinks
     * one row. The clip set here also bounds the enemy frame that drawEnemy draws next. Example:
     * stomped at topRow + 3, the +2 makes it topRow + 5, and it takes 8 frames to reach topRow - 3
     * and be freed.
     */
    public void animateEnemyHit(int j, Graphics g) {
        if (enemies[j][6] >= 19) {
            game.images.drawText(g, enemies[j][5], enemies[j][6], "+100");
        }

        g.setClip (16, 75, 176, 179);
        enemies[j][2]--;

        enemies[j][6] -= 5;

        if (enemies[j][2] <= game.stage.topRow - 3) {
            enemies[j][0] = 0; enemies[j][5] = 0; enemiesDefeated++;
        }
    }

    /**
     * Draws "+points" rising 5 px per frame and clears every entry after four frames, so
     * scorePopup[4] turns off render's call.
     */
    public void drawScorePopup(Graphics g) {
        if (scorePopup[0] != 0) {
            game.images.drawText(g, scorePopup[0], scorePopup[1], "+" + scorePopup[2]);
            scorePopup[1] -= 5; scorePopup[3]++;
            if (scorePopup[3] == 4) scorePopup[0] = scorePopup[1] = scorePopup[2] = scorePopup[3] = scorePopup[4] = 0;
        }
    }

    /**
     * Walks 1 px per frame and reverses at x 0 and 208. It checks the cells one row below it: the
     * column under its leading edge for a ledge, and the middle column for falling. Example: x 60
     * gives first column 2, last column 75 / 25 = 3 and middle 67 / 25 = 2.
     */
    public void updateEnemy(int j) {
        int middleCol,
                firstEnemyCol, lastEnemyCol, enemyRow;

        if (enemyFacing[j] == true) {
            enemies[j][1]--;
            if (enemies[j][1] <= 0) {
                enemies[j][1] = 0;
                enemyFacing[j] = false;
                enemies[j][3] = 17;
            }
        } else {
            enemies[j][1]++;
            if (enemies[j][1] >= 208) {
                enemies[j][1] = 208;
                enemyFacing[j] = true;
                enemies[j][3] = 15;
            }
        }

        middleCol = enemies[j][1] + 7;
        middleCol = middleCol / 25;
        enemyRow = enemies[j][2]; firstEnemyCol = enemies[j][1] / 25;
        lastEnemyCol = (enemies[j][1] + 15) / 25;

        // near a ledge ahead: usually turn around
        if (((enemyFacing[j] && (game.stage.tiles[enemyRow - 1][firstEnemyCol] == 0 || game.stage.tiles[enemyRow - 1][firstEnemyCol] == 6) && !enemyTurned[j]) ||
                (!enemyFacing[j] && (game.stage.tiles[enemyRow - 1][lastEnemyCol] == 0 || game.stage.tiles[enemyRow - 1][lastEnemyCol] == 6) && !enemyTurned[j]))
                && (randomInt(5) != 4)) {
            if (enemyFacing[j] && enemies[j][1] > 0) {
                enemyFacing[j] = false; enemies[j][3] = 17; enemyTurned[j] = true;
            }
            else if (!enemyFacing[j] && enemies[j][1] < 208) {
                enemyFacing[j] = true; enemies[j][3] = 15; enemyTurned[j] = true;
            }
        }

        // Nothing under the middle means a fall of one row per frame, which also allows a new
        // ledge turn.
        if (game.stage.tiles[enemyRow - 1][middleCol] == 0 || game.stage.tiles[enemyRow - 1][middleCol] == 6) {
            enemies[j][2]--; enemyTurned[j] = false;
        }

        // An enemy three rows below the bottom of the view is freed without counting as defeated.
        if (enemies[j][2] <= game.stage.topRow - 3) enemies[j][0] = 0;
    }

    /**
     * Fills only the first free slot, so nothing spawns while all three are active. The row topRow
     * + 18 puts the enemy at screen y 8. Facing is forced away from a near edge; otherwise the
     * slot keeps its previous facing.
     */
    public void spawnEnemy() {
        for (int j = 0; j < 3; j++) {
            if (enemies[j][0] == 0) {
                enemies[j][0] = 1; enemies[j][1] = randomInt(185);
                enemies[j][2] = game.stage.topRow + 11 + 7;
                enemies[j][4] = 0;
                if (enemies[j][1] <= 10) enemyFacing[j] = false;
                else if (enemies[j][1] >= 166) enemyFacing[j] = true;

                if (enemyFacing[j]) enemies[j][3] = 15;
                else enemies[j][3] = 17;
                break;
            }
        }
    }

    /**
     * The unsigned shift clears the sign bit, so the result is in 0..j-1. j must be positive; 0
     * throws ArithmeticException.
     */
    public int randomInt(int j) {
        return (random.nextInt() >>> 1) % j;
    }
}
