/*
 * Runs the whole game on one Nokia full-screen canvas. paint draws the current screen and moves
 * the step counters on, while keyPressed and keyReleased only change shared fields such as screen,
 * step, selected, needRedraw and smsRequested, which the next paint reads. Because frame restarts
 * at 0 on each screen or step change, most phases branch on it to spread image loading, animation
 * and garbage collection over several paints. The play screen fills SpriteBank slots, builds the
 * LevelRenderer, Counter and Player objects, then redraws them each frame. Result screens tally
 * points and write or reload progress through NameEntry, and every sound goes through MusicPlayer
 * into one reused Nokia Sound.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Full-screen canvas that drives the whole game as a two-level state machine. screen picks the
 * mode: 1 title, 2 entered from the menu's second item when saves exist, 3 main menu, 4 new game,
 * 5 resume, 6 play, 8 and 10 paged screens, 9 options, 11 results and save, 12 the ending and 13
 * game over. step is the phase inside that mode. paint draws and advances the state; keyPressed
 * only changes fields that the next paint acts on.
 */
final class AdventureCanvas extends FullCanvas {

    public MusicPlayer sounds = new MusicPlayer(this);
    /**
     * Tone data handed to the Sound object by playSound, which does nothing while this is null.
     */
    public byte[] soundData;
    /**
     * The only Sound instance. The first playSound call creates it and later calls reuse it, so
     * starting one cue stops the one before. It stays null until something has played.
     */
    private Sound sound = null;
    private GarooAdventure midlet;
    public Hud hud = new Hud(this);
    /**
     * stage, counter and hero are built anew at play step 9 frame 0 and are null before the first
     * level load; the play, result and game-over key handlers dereference hero and stage.
     */
    public LevelRenderer stage = null;
    public Counter counter = null;
    public Player hero = null;
    public NameEntry nameEntry = new NameEntry(this);
    public SpriteBank images = new SpriteBank(this);
    public MenuScreen menuScreen = new MenuScreen(this);
    /**
     * Intro walker x. The walk-in starts it at 112, and the intro skip sets it to 68. Play step 9
     * passes whatever value is left to hero.setPosition as the start x.
     */
    private int walkerX;
    /**
     * Horizontal offset of the intro backdrop. The restart path sets it to -24 and the walk-in
     * raises it by 10 per paint until it reaches 0.
     */
    private int slideX;
    /**
     * Walker y during the intro jump and rope climb. It also sets the score shown while climbing.
     */
    private int bottomY;
    /**
     * paint compares step with this value, so a step change made by keyPressed or by a drawing
     * method still resets frame on the next paint.
     */
    private int lastStep;
    public byte screen = 1;
    /**
     * Starts at 0, so the first paint with screen 1 counts as a screen change and begins the title
     * at step 0, frame 0.
     */
    public byte lastScreen;
    public int step;
    /**
     * On the main menu, selected is compared with this; while they differ and needRedraw is set,
     * step 2 calls drawCharacter again on each paint.
     */
    public int lastSel;
    public int tick;
    public int animBase;
    public int selectX;
    public int selectY;
    /**
     * Cursor shared by every list, and each screen gives it its own range: digits pick 0..5 on the
     * main menu, 0..3 in the pause dialog, 0..2 in options and 0..4 in the slot lists, where 4 is
     * a fixed extra entry.
     */
    public int selected;
    /**
     * Paints since the last screen or step change; a phase always sees 0 on its first paint.
     */
    public int frame;
    /**
     * Rope and jump cues play only when this is 1, while the main music starts on level load and
     * on return from the pause dialog only when it is 0.
     */
    public int soundOn = 1;
    /**
     * The parity of this sound counter sets muted, with odd meaning muted. Menu toggles wrap 4
     * back to 1, so every press flips it: 1 to 2 turns sound on, 2 to 3 mutes, 3 to 4 turns sound
     * on and 4 to 1 mutes. The -13 and -14 keys clamp it to 0..4 instead, so at either end they
     * change nothing.
     */
    public int settingIndex = 2;
    /**
     * The difficulty option sets it: 30, 60 or 90 for difficulty 0, 1 or 2.
     */
    public int speed;
    public int difficulty = 1;
    /**
     * Current level. It picks the backdrop back + level / 4 and shortens the enemy spawn interval
     * by 2 frames per level.
     */
    public int level;
    /**
     * Level recorded on the result screen and copied back into level before play resumes. After an
     * SMS pass it is raised by one.
     */
    public int savedLevel;
    /**
     * Number of filled save slots. It bounds cursor moves and digit keys in the slot lists.
     */
    public int saveCount;
    public int clock;
    /**
     * savedOffsetX and savedTopRow hold stage scroll copied when leaving the result screen, and a
     * new game zeroes them before the stage is built. heroStartX and heroStartY go to
     * hero.setPosition on a resumed level load.
     */
    public int savedOffsetX;
    public int heroStartX;
    public int heroStartY;
    public int savedTopRow;
    /**
     * Score offset counted in rows: drawScore is called with stage.topRow + levelBase + 16, so the
     * HUD shows that sum times 10.
     */
    public int levelBase;
    /**
     * Last value computed by drawScore, its argument times 10. It is set even when the HUD is not
     * redrawn, and the result screens derive levelBase from it.
     */
    public int score;
    public int lifeCount;
    /**
     * Lives last drawn. -1, or any value unequal to lifeCount, makes drawLives repaint.
     */
    public int lastLifeCount = -1;
    /**
     * Lives given at the start of a level load. The result and game-over screens reset it to 4.
     */
    public int defaultLives = 4;
    /**
     * Running total over levels. savedTotal is the copy that is put back into totalScore when play
     * resumes.
     */
    public int totalScore;
    public int savedTotal;
    /**
     * 1 silences playCue. It is always derived from the parity of settingIndex.
     */
    public int muted;
    public int bonusFlag;
    /**
     * Pickup counts for the four item kinds. The tally multiplies count i by 50 * (i + 1) and
     * zeroes it, and each level build replaces the array.
     */
    public int[] itemScores = new int[4];
    /**
     * Set when screen 4 starts a new game. It makes play step 0 run the intro and step 9 reset
     * lives, levelBase and totalScore, and the end of the level load clears it.
     */
    private boolean restarting;
    /**
     * Key handlers set it to ask the menu paint for an update. On the main menu, keys are ignored
     * while it is still set.
     */
    public boolean needRedraw;
    public boolean started;
    /**
     * Set when a successful SMS send leads to the result screen. Result step 7 then reloads the
     * chosen slot before resuming, and the skip-save paths clear it.
     */
    public boolean pendingSave;
    /**
     * Set after a successful SMS send. The result screen then shows the point tally, and saving or
     * skipping raises savedLevel and resets stage progress to 0.
     */
    public boolean newGame;
    /**
     * When set, menu step 0 skips freeing and reloading images, and play step 10 redraws the bar
     * and HUD once before clearing it.
     */
    public boolean needsInit;
    /**
     * Name from name entry, trimmed when saving. After loadGame, result step 4 reads it as the
     * name of a filled slot.
     */
    public String playerName;
    public boolean paused;
    /**
     * Set by -7 on the SMS prompt. The next paint of play step 11 sends the message.
     */
    public boolean smsRequested;
    public boolean finished;
    String[] storyLines = {
        "当我还是个小孩",
        "子时，在世界中间",
        "的那棵直通天际",
        "的大树有着很浓",
        "的好奇心，那是",
        "一棵多么神奇的",
        "大树啊！", "我总在想树顶上",
        "究竟有着什么样",
        "的东西呢？",
        "最终我决定去", "探索那个大树"};

    /**
     * Off-screen image whose size depends on the screen: 240x320 title art, 208x198 menu backdrop,
     * 208x179 stage backdrop. Screens set it to null when they leave, so it can be collected.
     */
    Image buffer = null;

    /**
     * Runs one frame of whichever screen is current.
     */
    public void paint(Graphics g) {
        try {

            // frame is raised first and then zeroed if the screen or step changed, so each phase
            // starts at frame 0 whether the change came from a key or from the last paint.
            frame++;
            // A screen change also resets step to 0, which is why key handlers only need to set
            // screen to enter a new screen from its start.
            if (screen != lastScreen) {
                frame = 0;
                step = 0;
                lastScreen = screen;
            }
            if (step != lastStep) {
                frame = 0;
                lastStep = step;
            }
            switch (screen) {
                case 1:
                    drawTitle(g);
                    break;
                case 2:
                    menuScreen.runPhase(g);
                    break;
                case 3:
                    drawMenu(g);
                    break;
                case 4:
                    // New game: nothing is drawn here. Level 0 and restarting make the play screen
                    // run the intro and reset lives and scores on the next paint.
                    restarting = true;
                    level = 0;
                    screen = 6;
                    break;
                case 5:
                    // Resume keeps restarting false, so the play screen skips the intro and
                    // restores the saved position and score.
                    screen = 6;
                    break;
                case 6:
                    paintScene(g);
                    break;
                case 8:
                    menuScreen.drawHelp(g, step);
                    break;
                case 9:
                    // The options screen gets frame rather than step, since its key handler never
                    // changes step.
                    menuScreen.drawOptions(g, frame);
                    break;
                case 10:
                    menuScreen.drawStory(g, step);
                    break;
                case 11:
                    drawResult(g);
                    break;
                case 12:
                    // The ending and game-over screens draw first, then menuScreen.updateState
                    // gets the same step and frame to move their animation on.
                    drawBar(g);
                    menuScreen.updateState(g, step, frame);
                    break;
                case 13:
                    menuScreen.drawGameOver(g);
                    menuScreen.updateState(g, step, frame);
                    break;


            }
        } catch (Exception e) {

        }
    }

    /**
     * Only changes fields for the next paint and never draws. The -13 and -14 keys change the
     * sound setting on every screen before the screen switch runs.
     */
    public void keyPressed(int keyCode) {
        // Clamped to 0..4, so pressing at either end leaves settingIndex and muted as they were.
        if (keyCode == -13) {
            settingIndex++;
            if (settingIndex > 4) {
                settingIndex = 4;
            }
            if (settingIndex % 2 != 0) {
                muted = 1;

            } else {
                muted = 0;
            }

        } else if (keyCode == -14) {
            settingIndex--;
            if (settingIndex < 0) {
                settingIndex = 0;
            }
            if (settingIndex % 2 != 0) {
                muted = 1;
            } else {
                muted = 0;
            }
        }
        switch (screen) {
            case 1:
                //TITLE SCREEN
                if (step == 2) {
                    step++;
                }
                break;
            case 2:
                switch (step) {
                    case 2:
                        switch (keyCode) {
                            // -8 and -7 leave for the main menu, and -6 and -5 confirm the
                            // highlighted slot by moving to the next step.
                            case -8:
                            case -7:

                                screen = 3;
                                break;
                            case -6:
                            case -5:
                                step++;
                                break;

                            // Save-slot list: filled slots are 0..saveCount-1, and 4 is a fixed
                            // extra entry. Down goes from the last filled slot to 4, and from 4
                            // wraps to 0. Example with saveCount 2: 0, 1, 4, 0.
                            case -2:
                                selected++;
                                if (selected <= 4 && selected > saveCount - 1) {
                                    selected = 4;
                                }
                                if (selected > 4) {
                                    selected = 0;
                                }
                                playCue("s_menu_move", 1);
                                break;
                            // Up from 4 lands on the last filled slot, and up from 0 wraps to 4.
                            // With saveCount 0 only slot 4 is reachable.
                            case -1:
                                selected--;
                                if (selected >= (saveCount - 1)) {
                                    selected = saveCount - 1;
                                }
                                if (selected < 0) {
                                    selected = 4;
                                }
                                playCue("s_menu_move", 1);
                                break;
                            default:
                                // Digits map to filled slots, '1' (49) being slot 0. With
                                // saveCount 3, keys '1' to '3' are accepted. '5' (53) picks the
                                // fixed entry 4.
                                if (keyCode > 48 && keyCode < saveCount + 49) {
                                    selected = keyCode - 49;
                                    step++;
                                } else if (keyCode == 53) {
                                    selected = 4;
                                    step++;
                                }

                        }
                        // Every key on this list asks for a redraw, even one that changed nothing.
                        needRedraw = true;
                        break;
                }
                break;
            case 3:
                switch (step) {
                    case 2:

                        // Keys are dropped until step 2 has finished the redraw for the previous
                        // key and cleared needRedraw.
                        if (!needRedraw) {
                            switch (keyCode) {
                                case -5:
                                case -6:
                                    step++;

                                    break;
                                // -7 starts a new game at once. It loads menu frames 0 to 3 if
                                // they are missing, then lets screen 4 run the intro.
                                case -7:
                                    if (images.frames[0] == null) {
                                        images.loadIndex("menu");
                                        for (int i = 0; i < 4; i++) {

                                            images.setFrame(i, i);
                                        }

                                        images.release();
                                    }
                                    screen = 4;
                                    buffer = null;
                                    break;
                                case -1:
                                    this.menuScreen.moveVertical(true);
                                    break;
                                case -2:
                                    this.menuScreen.moveVertical(false);
                                    break;
                                case -3:
                                    this.menuScreen.moveHorizontal(true);
                                    break;
                                case -4:
                                    this.menuScreen.moveHorizontal(false);
                                    break;
                                default:
                                    // Digits '1' to '6' pick entries 0 to 5 and run them through
                                    // step 3. Any other key returns without asking for a redraw.
                                    if (keyCode > 48 && keyCode < 55) {
                                        selected = keyCode - 49;
                                        step++;
                                    } else {
                                        return;
                                    }
                            }
                            // -7 has already left the menu, so it asks for no redraw.
                            if (keyCode != -7) {
                                needRedraw = true;
                            }
                        }

                        break;
                }
                break;
            case 6:
                // Steps 1 to 7 are the intro. -6 skips to the level load with walkerX 68, which
                // step 9 uses as the hero's start x.
                if (step >= 1 && step <= 7) {
                    // intro animation: the soft key skips it
                    if (keyCode == -6) {
                        step = 8;
                        walkerX = 68;
                    }
                    break;
                }
                switch (step) {
                    case 10: //Game Play

                        switch (keyCode) {

                            // -6 stops the music and opens the pause dialog at step 13 with its
                            // first entry highlighted.
                            case -6:
                                stopSound();

                                selected = 0;

                                step = 13;
                                needRedraw = true;
                                break;

                            case Canvas.KEY_NUM6:
                            case -4:

                                // Direction changes are refused while the hero is descending or
                                // airborne; the left keys pass true and the right keys false.
                                if (hero.descending || hero.airborne) {
                                    break;
                                }
                                hero.setDirection(false);

                                break;
                            case Canvas.KEY_NUM4:
                            case -3:

                                if (hero.descending || hero.airborne) {
                                    break;
                                }
                                hero.setDirection(true);

                                break;
                            case Canvas.KEY_NUM8:
                            case -2:

                                // While hero.onRope is set, up and down set the mutually exclusive
                                // climbing flags instead of jumping. keyReleased clears both.
                                if (hero.onRope == true) {
                                    hero.climbingUp = false;
                                    hero.climbingDown = true;
                                    if (soundOn == 1) {
                                        playCue("s_rope", 1);
                                    }
                                } else {
                                    // Off the rope, down asks the hero to drop instead of
                                    // climbing.
                                    hero.requestDrop();
                                }
                                break;
                            case Canvas.KEY_NUM2:
                            case -1:

                                if (hero.onRope == true) {
                                    hero.climbingDown = false;
                                    hero.climbingUp = true;
                                    if (soundOn == 1) {
                                        playCue("s_rope", 1);
                                    }
                                } else {
                                    if (hero.inAir || hero.descending || hero.airborne) {
                                        break;
                                    }
                                    // An up jump passes whether baseFrame equals 14. It is refused
                                    // while the hero is in the air, descending or airborne.
                                    hero.jump(hero.baseFrame == 11 + 3);
                                }
                                break;
                            case Canvas.KEY_NUM1:

                                // '1' jumps with direction true, like the left keys, and '3' with
                                // false, like the right keys. Both are refused in the air.
                                if (hero.inAir || hero.descending || hero.airborne) {
                                    break;
                                }
                                hero.jump(true);
                                hero.setDirection(true);
                                break;

                            case Canvas.KEY_NUM3:

                                if (hero.inAir || hero.descending || hero.airborne) {
                                    break;
                                }
                                hero.jump(false);
                                hero.setDirection(false);
                                break;

                        }
                        break;
                    case 11:

                        // SMS prompt keys: -6, under the left-hand 退出游戏 label, ends the MIDlet,
                        // and -7, under the right-hand 发送 label, asks the next paint to send.
                        if (keyCode == -6) {
                            try {
                                midlet.destroyApp(false);
                                midlet.notifyDestroyed();
                            } catch (Exception ex) {
                            }
                        }
                        if (keyCode == -7) {
                            smsRequested = true;
                        }
                        break;
                    case 13:

                        switch (keyCode) {
                            case -6:
                            case -5:

                                // Fire acts on the highlighted dialog entry. 0 resumes through
                                // step 14, 1 toggles sound, 2 goes back to the main menu with
                                // lives reset, and 3 ends the MIDlet.
                                switch (selected) {
                                    case 0:
                                        step++;
                                        break;
                                    case 1:
                                        settingIndex++;
                                        if (settingIndex > 4) {
                                            settingIndex = 1;
                                        }
                                        if (settingIndex % 2 != 0) {
                                            muted = 1;
                                        } else {
                                            muted = 0;
                                        }
                                        break;
                                    case 2:

                                        // The backdrop and buffer are dropped, the music is
                                        // stopped and gc runs before the main menu loads its own
                                        // art.
                                        images.background = null;
                                        buffer = null;
                                        System.gc();
                                        stopSound();
                                        clock = 0;
                                        lifeCount = 4;
                                        screen = 3;


                                        break;



                                    case 3:
                                        //Quit Game

                                        try {
                                            midlet.destroyApp(false);
                                            midlet.notifyDestroyed();
                                        } catch (Exception ex) {
                                        }
                                        break;
                                }


                                break;
                            case -1:

                                // Adding 4 before the decrement keeps the modulo non-negative:
                                // from 0 it gives (0 + 4 - 1) % 4 = 3, so up wraps to the last
                                // entry.
                                selected += 4;
                                selected--;
                                selected %= 4;
                                playCue("s_menu_move", 1);
                                break;
                            case -2:

                                // Down wraps from 3 to 0.
                                selected++;
                                selected %= 4;
                                playCue("s_menu_move", 1);
                                break;
                            default:
                                // Digits '1' to '4' act on entries 0 to 3 at once and also move
                                // the cursor there.
                                switch (keyCode) {
                                    case Canvas.KEY_NUM1:
                                        step++;
                                        break;
                                    case Canvas.KEY_NUM2:
                                        settingIndex++;
                                        if (settingIndex > 4) {
                                            settingIndex = 1;
                                        }
                                        if (settingIndex % 2 != 0) {
                                            muted = 1;
                                        } else {
                                            muted = 0;
                                        }
                                        break;
                                    case Canvas.KEY_NUM3:

                                        images.background = null;
                                        buffer = null;
                                        stopSound();
                                        System.gc();

                                        clock = 0;
                                        lifeCount = 4;
                                        screen = 3;
                                        break;
                                    case Canvas.KEY_NUM4:

                                        try {
                                            midlet.destroyApp(false);
                                            midlet.notifyDestroyed();
                                        } catch (Exception ex) {
                                        }
                                        break;
                                }
                                if (keyCode >= 49 && keyCode <= 52) {
                                    selected = keyCode - 49;
                                }




                        }
                        // The dialog redraws after any key, including ones it ignored.
                        needRedraw = true;
                        break;
                    case 15:

                        // After a successful send, any key opens the result screen with newGame
                        // and pendingSave set, so the tally runs and the saved level moves on by
                        // one.
                        if (keyCode != 0) {
                            newGame = true;
                            screen = 11;
                            pendingSave = true;
                        }
                        break;
                    case 16:

                        // After a failed send, any key goes back to the SMS prompt, whose frame 0
                        // clears any leftover request.
                        if (keyCode != 0) {
                            step = 11;
                        }
                        break;
                }
                break;
            case 7:
                switch (step) {
                    case 3:

                        // Same slot-list rules as screen 2. With no saves, back, fire or '5' just
                        // returns to the main menu.
                        if (saveCount == 0) {
                            if (keyCode == -8 || keyCode == -6 || keyCode == -5 || keyCode == 53) {
                                screen = 3;
                            }
                        } else {
                            switch (keyCode) {
                                case -8:
                                    selected = 0;
                                    screen = 3;
                                    break;
                                case -5:
                                case -6:
                                    // Entry 4 leaves: it drops the menu art and returns to the
                                    // main menu.
                                    if (selected < 4) {
                                        step++;

                                    } else {
                                        buffer = null;
                                        images.background = null;
                                        screen = 3;
                                    }
                                    break;
                                case -1:

                                    selected--;
                                    if (selected >= saveCount - 1) {
                                        selected = saveCount - 1;
                                    }
                                    if (selected < 0) {
                                        selected = 4;
                                    }
                                    playCue("s_menu_move", 1);
                                    break;
                                case -2:

                                    selected++;
                                    if (selected <= 4 && selected > saveCount - 1) {
                                        selected = 4;
                                    }
                                    if (selected > 4) {
                                        selected = 0;
                                    }
                                    playCue("s_menu_move", 1);
                                    break;
                                default:
                                    // '1' up to the number of filled slots pick a slot and go on,
                                    // and '5' leaves like entry 4.
                                    if (keyCode > 48 && keyCode < saveCount + 49) {
                                        selected = keyCode - 49;
                                        step++;
                                        break;
                                    }
                                    if (keyCode == 53) {
                                        buffer = null;
                                        images.background = null;
                                        screen = 3;
                                    }
                                    break;
                            }

                        }
                        needRedraw = true;
                        break;
                    case 5:

                        // A yes/no step: -7 and -8 cancel back to step 0, and -6 and -5 go on.
                        if (keyCode == -7 || keyCode == -8) {
                            //Cancel
                            step = 0;
                        }
                        if (keyCode == -6 || keyCode == -5) {
                            step++;
                        }
                        break;
                }
                break;
            case 8:
                // Help pages are steps 0 to 4. Back on page 0 or forward on page 4 returns to the
                // main menu, and any other back or forward moves one page.
                switch (step) {
                    case 0:
                        switch (keyCode) {
                            case -7:
                            case -8:

                                selected = 0;
                                screen = 3;
                                break;
                            case -6:
                            case -5:
                                step++;
                                break;
                            default:
                        }
                        break;
                    case 4:
                        switch (keyCode) {
                            case -7:
                            case -8:

                                step--;
                                break;
                            case -5:
                            case -6:
                                selected = 0;
                                screen = 3;
                                break;
                            default:
                        }
                        break;
                    case 1:
                    case 2:

                    case 3:

                        switch (keyCode) {
                            case -7:
                            case -8:

                                step--;
                                break;
                            case -6:
                            case -5:
                                step++;
                                break;
                            default:
                        }
                        break;


                }
                break;
            case 9:

                // The options list has three entries: sound, difficulty and back. Fire acts on the
                // highlighted entry, while digits '1' to '3' act without moving the cursor.
                switch (keyCode) {
                    case -8:
                    case -7:
                        selected = 0;
                        screen = 3;
                        break;
                    case -6:
                    case -5:

                        switch (selected) {
                            case 0:
                                settingIndex++;
                                if (settingIndex > 4) {
                                    settingIndex = 1;
                                }
                                if (settingIndex % 2 != 0) {
                                    muted = 1;
                                } else {
                                    muted = 0;
                                }
                                break;
                            case 1:

                                // Difficulty cycles 0, 1, 2, 0 and speed follows as 30, 60, 90. A
                                // press at 2 gives 0 and speed 30.
                                difficulty++;
                                if (difficulty > 2) {
                                    difficulty = 0;
                                }
                                if (difficulty == 0) {
                                    speed = 30;
                                }
                                if (difficulty == 1) {
                                    speed = 60;
                                }
                                if (difficulty == 2) {
                                    speed = 90;
                                }
                                break;
                            case 2:

                                selected = 0;
                                screen = 3;
                                break;
                        }

                        break;
                    case -2:

                        // Up and down wrap within the three entries.
                        selected++;

                        if (selected > 2) {
                            selected = 0;
                        }
                        playCue("s_menu_move", 1);
                        break;
                    case -1:


                        selected--;
                        if (selected < 0) {
                            selected = 2;
                        }
                        playCue("s_menu_move", 1);
                        break;
                    default:
                        switch (keyCode) {
                            case 49:

                                settingIndex++;
                                if (settingIndex > 4) {
                                    settingIndex = 1;
                                }
                                if (settingIndex % 2 != 0) {
                                    muted = 1;
                                } else {
                                    muted = 0;
                                }
                                break;
                            case 50:

                                difficulty++;
                                if (difficulty > 2) {
                                    difficulty = 0;
                                }
                                if (difficulty == 0) {
                                    speed = 30;
                                }
                                if (difficulty == 1) {
                                    speed = 60;
                                }
                                if (difficulty == 2) {
                                    speed = 90;
                                }
                                break;
                            case 51:

                                screen = 3;
                                break;
                        }

                }
                // Options redraw after every key, including back, whose screen change resets step
                // anyway.
                needRedraw = true;
                break;
            case 10:

                // The story has three pages, steps 0 to 2. Back on the first or forward on the
                // last returns to the main menu.
                switch (step) {
                    case 0:
                        switch (keyCode) {
                            case -7:
                            case -8:

                                selected = 0;
                                screen = 3;
                                break;
                            case -6:
                            case -5:
                                step++;
                                break;
                            default:
                        }
                        break;
                    case 1:

                        switch (keyCode) {
                            case -7:
                            case -8:

                                step--;
                                break;
                            case -6:
                            case -5:
                                step++;
                                break;
                            default:
                        }
                        break;
                    case 2:
                        switch (keyCode) {
                            case -7:
                            case -8:

                                step--;
                                break;
                            case -6:
                            case -5:
                                selected = 0;
                                screen = 3;
                                break;
                            default:
                        }
                        break;


                }
                break;
            case 11:

                switch (step) {
                    case 0:

                        // Fire or -6 leaves the tally only when newGame is set. Item frames 52-55
                        // and tile frames 21-44 are freed first, and gc runs before the save list
                        // loads.
                        if (newGame && (keyCode == -6 || keyCode == -5)) {
                            if (images.frames[52] != null) {
                                for (int i = 0; i < 4; i++) {

                                    images.clearFrame(52 + i);
                                }
                            }
                            if (images.frames[21] != null) {

                                for (int i = 0; i < 24; i++) {

                                    images.clearFrame(21 + i);
                                }
                            }
                            System.gc();
                            step++;

                        }
                        break;
                    case 3:
                        switch (keyCode) {
                            case -5:
                            case -6:
                                // Fire on a slot below 4 goes to name entry at step 4. On slot 4
                                // it skips saving and prepares the resume state here, just as key
                                // '5' does below.
                                if (selected < 4) {
                                    step++;

                                } else {
                                    for (int i = 0; i < 4; i++) {

                                        images.clearFrame(47 + i);
                                    }

                                    System.gc();
                                    buffer = null;
                                    images.background = null;
                                    pendingSave = false;
                                    // A level passed by SMS moves the saved level on by one and
                                    // restarts the stage at progress 0, with the hero at y 166.
                                    if (newGame) {
                                        hero.screenY = 166;
                                        stage.topRow = 0;
                                        savedLevel++;
                                        newGame = false;
                                    }
                                    totalScore = savedTotal;
                                    // levelBase keeps the last drawn score in rows. Score 210
                                    // gives 21 - 16 = 5, so after an SMS pass, with topRow reset
                                    // to 0, drawScore(topRow + levelBase + 16) shows 210 again.
                                    levelBase = score / 10 - 16;
                                    level = savedLevel;
                                    savedTopRow = stage.topRow;
                                    savedOffsetX = stage.offsetX;
                                    // heroStartX is kept 30 below the current screen x. Play step
                                    // 9 frame 8 passes both start values to hero.setPosition.
                                    heroStartX = hero.screenX - 30;
                                    heroStartY = hero.screenY;
                                    // Screen 5 resumes play. Its step 0 skips the intro because
                                    // restarting is false, and step 9 restores the values set
                                    // here.
                                    screen = 5;



                                }
                                break;
                            case -2:

                                // Here the range is 0..saveCount, one slot past the filled ones,
                                // so a new save can go into the first empty slot. Example with
                                // saveCount 2: 0, 1, 2, 4, 0. Slot 4 skips saving.
                                selected++;
                                if (selected <= 4 && selected > saveCount) {
                                    selected = 4;
                                }
                                if (selected > 4) {
                                    selected = 0;
                                }
                                playCue("s_menu_move", 1);
                                break;
                            case -1:
                                selected--;
                                // Up from 4 lands on saveCount, the first empty slot, and up from
                                // 0 wraps to 4.
                                if (selected >= saveCount) {
                                    selected = saveCount;
                                }
                                if (selected < 0) {
                                    selected = 4;
                                }

                                playCue("s_menu_move", 1);
                                break;
                            default:
                                // '5' is excluded because it means "continue without saving", even
                                // when saveCount would put 53 inside the digit range.
                                if (keyCode > 48 && keyCode < saveCount + 50 && keyCode != 53) {
                                    selected = keyCode - 49;
                                    step++;
                                } else if (keyCode == 53) {
                                    for (int i = 0; i < 4; i++) {

                                        images.clearFrame(47 + i);
                                    }

                                    System.gc();
                                    buffer = null;
                                    images.background = null;
                                    pendingSave = false;
                                    if (newGame) {
                                        hero.screenY = 166;
                                        savedLevel++;
                                        stage.topRow = 0;
                                        newGame = false;
                                    }
                                    totalScore = savedTotal;
                                    levelBase = score / 10 - 16;
                                    level = savedLevel;
                                    savedTopRow = stage.topRow;
                                    savedOffsetX = stage.offsetX;
                                    heroStartX = hero.screenX - 30;
                                    heroStartY = hero.screenY;
                                    screen = 5;

                                }

                        }
                        needRedraw = true;
                        break;
                    case 5:

                        // Every key reaches nameEntry first. The soft keys then cancel back to the
                        // slot list, with the backdrop dropped for a redraw, or confirm the name.
                        nameEntry.handleKey(keyCode);
                        switch (keyCode) {
                            case -8:
                            case -7:
                                step = 3;
                                images.background = null;
                                needRedraw = true;
                                break;
                            case -5:
                            case -6:
                                step++;
                                break;

                        }
                        break;

                }
                break;
            case 13:

                // Keys are ignored on the first paints of the game-over screen, until frame passes
                // 10.
                if (frame > 10) {
                    if (keyCode == -6 || keyCode == -5) {
                        stopSound();

                        buffer = null;

                        System.gc();
                        // lastLifeCount -1 makes the next drawLives repaint. Lives and hero
                        // invulnerability are reset before returning to the main menu.
                        lastLifeCount = -1;
                        defaultLives = 4;
                        hero.invulnerable = false;
                        hero.invulnerableTimer = 0;
                        screen = 3;
                    }
                }
                break;



        }

    }

    /**
     * Ends actions started by held keys during gameplay and name entry; releases on other screens
     * and steps are ignored.
     */
    public void keyReleased(int key) {
        switch (screen) {
            case 6:
                switch (step) {
                    case 10:
                        switch (key) {
                            case -4:
                            case -3:
                            // Releasing a left or right key, or digit '1', '3', '4' or '6' (49,
                            // 51, 52, 54), stops the hero's motion.
                            case 49:
                            case 51:
                            case 52:
                            case 54:

                                hero.resetMotion();



                                break;
                            case Canvas.KEY_NUM8:
                            case Canvas.KEY_NUM2:
                            case -1:
                            case -2:
                                // Releasing up or down on the rope clears both climbing flags and
                                // stops the rope cue.
                                if (hero.onRope == true) {
                                    hero.climbingUp = false;
                                    hero.climbingDown = false;
                                    if (soundOn == 1) {
                                        stopSound();
                                    }
                                }
                                break;
                        }
                        break;
                }

                break;
            case 11:
                switch (step) {
                    case 5:
                        // Releasing any key in name entry ends the character change that handleKey
                        // began.
                        nameEntry.endCharChange();
                        break;

                }
                break;

        }

    }



    /**
     * 绘制关卡画面
     */
    public void paintScene(Graphics g) {
        // Play-screen phases: 0 loads shared sprites, 1 to 7 are the intro, 8 loads the backdrop,
        // 9 builds the level over nine paints, 10 is gameplay, 11, 15 and 16 are the SMS pass, 13
        // is the pause dialog, and 12 and 14 return to play. Most steps draw inside this 208x179
        // play area below the HUD strip.
        g.setClip(16, 75, 208, 179);

        switch (step) {
            case 0:
                // Backdrop buffer the size of the play area, shared by the intro and the level.
                buffer = Image.createImage(208, 179);
                // A resume loads only the HUD (17, 56), lives (68-71), run (11-16) and climb
                // (18-19) frames and jumps to the backdrop load at step 8. A new game also loads
                // intro image 45 and plays the intro.
                if (restarting == false) {

                    images.loadIndex("ui");
                    images.setFrame(0, 17);
                    images.setFrame(1, 56);
                    images.release();
                    images.loadIndex("hp");
                    for (int i = 0; i < 4; i++) {
                        images.setFrame(i, 68 + i);
                    }
                    images.release();
                    images.loadIndex("run");
                    for (int i = 0; i < 6; i++) {
                        images.setFrame(i, 11 + i);
                    }
                    images.release();
                    images.loadIndex("up");
                    for (int i = 0; i < 2; i++) {
                        images.setFrame(i, 18 + i);
                    }
                    images.release();
                    drawBar(g);
                    step = 8;
                    break;
                }


                // Restart path: the same frames plus intro image 45. slideX is the background
                // offset, and animBase 3 picks run frames 15 and 16.
                images.loadIndex("ui");
                images.setFrame(0, 17);
                images.setFrame(1, 56);
                images.release();
                images.loadIndex("intro0");
                images.setFrame(0, 45);
                images.release();
                images.loadIndex("hp");
                for (int i = 0; i < 4; i++) {
                    images.setFrame(i, 68 + i);
                }
                images.release();
                images.loadIndex("run");
                for (int i = 0; i < 6; i++) {
                    images.setFrame(i, 11 + i);
                }
                images.release();
                images.loadIndex("up");
                for (int i = 0; i < 2; i++) {
                    images.setFrame(i, 18 + i);
                }
                images.release();
                drawBar(g);
                // The walker starts at x 112 and the backdrop 24 pixels left of its place, and
                // both move in from there during step 3.
                walkerX = 112;
                slideX = -24;
                animBase = 3;
                step++;
                break;
            case 1:
                // The story uses a taller clip that takes in the 19-pixel HUD strip at y 56 above
                // the play area.
                g.setClip(16, 56, 208, 198);
                switch (frame) {
                    case 0:
                        images.drawFrame(g, 45, 0, 0);
                        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));

                        for (int i = 0; i < 5; i++) {
                            g.setColor(0);

                            g.drawString(storyLines[i], 104, 116 + i * 17, Graphics.TOP | Graphics.HCENTER);
                        }

                        break;

                    case 12:
                        images.drawFrame(g, 45, 0, 0);
                        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));

                        g.setColor(0);

                        g.drawString(storyLines[5], 104, 151, Graphics.TOP | Graphics.HCENTER);

                        break;
                    case 24:
                        images.drawFrame(g, 45, 0, 0);
                        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                        for (int i = 6; i < 8; i++) {
                            g.setColor(0);

                            g.drawString(storyLines[i], 104, 141 + (i - 6) * 17, Graphics.TOP | Graphics.HCENTER);
                        }

                        break;
                    case 44:
                        images.drawFrame(g, 45, 0, 0);
                        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));

                        for (int i = 8; i < 10; i++) {
                            g.setColor(0);

                            g.drawString(storyLines[i], 104, 141 + (i - 8) * 17, Graphics.TOP | Graphics.HCENTER);
                        }

                        break;
                    case 64:
                        images.drawFrame(g, 45, 0, 0);
                        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                        g.setColor(0);
                        g.drawString(storyLines[10], 104, 141, Graphics.TOP | Graphics.HCENTER);
                        g.drawString(storyLines[11], 104, 158, Graphics.TOP | Graphics.HCENTER);

                        break;
                    case 84:
                        // Falls into the empty default, which does nothing.
                        step++;
                    default:
                }
                break;
            case 2:
                g.setClip(16, 75, 208, 179);

                images.loadIndex("intro1");
                // The second intro image is drawn into buffer once, so the walk-in steps only copy
                // it to the screen.
                buffer.getGraphics().drawImage(images.readFrame(0), 0, 0, Graphics.TOP | Graphics.LEFT);
                images.release();

                step++;
                break;
            case 3:

                if (frame == 0) {
                    // On the first walk-in paint, lives are reset to defaultLives and the HUD is
                    // redrawn with score 0. lastLifeCount 0 forces drawLives to repaint unless
                    // lifeCount is 0.
                    lastLifeCount = 0;
                    lifeCount = defaultLives;
                    g.setClip(16, 56, 208, 19);
                    images.drawFrame(g, 17, 0, 0);
                    drawScore(g, 0);
                    drawLives(g);

                    g.setClip(16, 75, 208, 179);
                }

                // Trace from walkerX 112 and slideX -24: walkerX drops to 102 and 92, then the
                // backdrop slides to -14, -4 and clamps at 0, which ends the step after five
                // paints.
                if (walkerX > 100) {
                    //Walk in

                    walkerX -= 10;
                    g.drawImage(buffer, 16+slideX, 75, Graphics.TOP | Graphics.LEFT);
                } else {
                    slideX += 10;
                    if (slideX >= 0) {
                        slideX = 0;
                    }
                    g.drawImage(buffer, 16+slideX, 75, Graphics.TOP | Graphics.LEFT);
                    if (slideX == 0) {
                        step++;
                    }

                }
                images.drawFrame(g, animBase + (frame & 1) + 11 + 1, walkerX, 169);

                break;
            case 4:

                // The walker moves left 10 per paint, from 92 to 2 in nine paints, then stands on
                // frame 14 drawn at x 10. At frame 13, animBase drops to 0 and standing frame 11
                // is drawn at x 8.
                if (walkerX > 10) {
                    g.drawImage(buffer, 16+slideX, 75, Graphics.TOP | Graphics.LEFT);
                    images.drawFrame(g, animBase + (frame & 1) + 11 + 1, walkerX, 169);
                    if (walkerX > 10) {
                        walkerX -= 10;
                    }

                } else {
                    g.drawImage(buffer, 16+slideX, 75, Graphics.TOP | Graphics.LEFT);
                    images.drawFrame(g, animBase + 11, 10, 169);
                    if (frame == 13) {
                        animBase = 0;
                        g.drawImage(buffer, 16+slideX, 75, Graphics.TOP | Graphics.LEFT);
                        images.drawFrame(g, animBase + 11, 8, 169);
                        step++;
                    }
                }
                break;
            case 5:
                // The walker moves right 11 per paint: 2, 13, 24 and on to 68, then 79, the first
                // value above 77. The jump then starts from bottomY 169.
                if (walkerX <= 77) {
                    g.drawImage(buffer, 16+slideX, 75, Graphics.TOP | Graphics.LEFT);
                    images.drawFrame(g, animBase + (frame & 1) + 11 + 1, walkerX, 169);

                    if (walkerX < 77) {
                        walkerX += 11;
                    }

                    break;
                }
                animBase = 0;
                bottomY = 169;
                step++;
                break;
            case 6:
                // The score shown while rising is (162 - bottomY) / 10 rows with integer division:
                // 0 at y 169 and 157, 1 at 145, and 16 (160 points) at the top of the climb. That
                // equals the + 16 passed later with stage.topRow and levelBase, both 0 on a new
                // game.
                drawScore(g, ((123 - bottomY + 39) / 10));

                // Two jump paints each raise the walker 12 and move it 8 right, from (79, 169) to
                // (95, 145). The third paint switches to a climbing frame and ends the step.
                if (frame <= 1) {
                    if (frame == 0 && soundOn == 1) {
                        playCue("s_jump", 1);
                    }
                    g.drawImage(buffer, 16+slideX, 75, Graphics.TOP | Graphics.LEFT);
                    images.drawFrame(g, animBase + 1, walkerX, bottomY);
                    if (frame != 2) {
                        bottomY -= 12;
                        walkerX += 8;
                    }


                } else {
                    g.drawImage(buffer, 16+slideX, 75, Graphics.TOP | Graphics.LEFT);
                    images.drawFrame(g, 18 + frame % 2, walkerX, bottomY);
                    step++;

                }

                break;
            case 7:
                drawScore(g, (123 - bottomY + 39) / 10);


                // Sixteen rope paints raise the walker 9 each, from 145 to 1. The rope cue starts
                // with loop count 0, and stopSound ends it when the climb is over.
                if (frame <= 15) {

                    if (frame == 0 && soundOn == 1) {
                        playCue("s_rope", 0);
                    }
                    g.drawImage(buffer, 16+slideX, 75, Graphics.TOP | Graphics.LEFT);
                    images.drawFrame(g, 18 + (frame & 1), walkerX, bottomY);
                    bottomY -= 9;


                } else {
                    g.drawImage(buffer, 16+slideX, 75, Graphics.TOP | Graphics.LEFT);


                    System.gc();

                    stopSound();
                    step++;

                }

                break;
            case 8:


                // Frame 0 draws the frame of the loading bar: a 35-pixel coloured band with a
                // 31-pixel black band inside it.
                if (frame == 0) {
                    drawBar(g);
                    g.setColor(16768594);

                    g.fillRect(16, 121, 208, 35);

                    g.setColor(0);
                    g.fillRect(16, 123, 208, 31);


                }


                // The backdrop depends on level / 4, so levels 0 to 3 share back0 and 4 to 7 use
                // back1. It is loaded on both paints of this step, and the bar shows 0 and 1 of 10
                // before step 9 goes on from 2.
                images.loadIndex("back"+level / 4);
                buffer.getGraphics().drawImage(images.readFrame(0), 0, 0, Graphics.TOP | Graphics.LEFT);
                images.release();

                images.drawProgressBar(g, frame, 10);

                if (frame == 1) {
                    step++;
                }

                break;
            case 9:
                // The level build takes one load per paint, frames 0 to 8. Below frame 8, each
                // paint also moves the bar on to frame + 2 and runs gc.
                switch (frame) {
                    case 0:
                        if (restarting) {
                            savedOffsetX = 0;
                            savedTopRow = 0;
                        }
                        // Each level load replaces the stage, counter and hero, so nothing from
                        // the previous level carries over except the fields of this class.
                        stage = new LevelRenderer(this);

                        counter = new Counter(this);

                        hero = new Player(this);
                        itemScores = new int[4];

                        break;
                    case 1:
                        counter.setLevel("" + level);
                        break;
                    case 2:
                        images.loadIndex("map0");
                        // The four map sheets fill tile slots 21 to 44, six per sheet.
                        for (int i = 0; i < 6; i++) {
                            images.setFrame(i, 21 + i);
                        }
                        images.release();
                        break;
                    case 3:
                        images.loadIndex("map1");
                        for (int i = 0; i < 6; i++) {
                            images.setFrame(i, 21 + i + 6);
                        }
                        images.release();
                        break;
                    case 4:
                        images.loadIndex("map2");
                        for (int i = 0; i < 6; i++) {
                            images.setFrame(i, 21 + i + 12);
                        }
                        images.release();
                        break;
                    case 5:
                        images.loadIndex("map3");
                        for (int i = 0; i < 6; i++) {
                            images.setFrame(i, 21 + i + 18);
                        }
                        images.release();
                        break;
                    case 6:
                        // The start x is whatever walkerX the intro or the intro skip left.
                        hero.setPosition(walkerX, 166);
                        stage.initEntities();
                        // Zeroes the first value of each of the three enemy rows.
                        for (int i = 0; i < 3; i++) {
                            hero.enemies[i][0] = 0;
                        }
                        break;
                    case 7:
                        images.loadIndex("item");
                        for (int i = 0; i < 4; i++) {
                            images.setFrame(i, 52 + i);
                        }
                        images.release();
                        break;

                    case 8:

                        // On a resume, the saved start position replaces the walkerX set at frame
                        // 6, and the HUD is redrawn with the carried score. A new game instead
                        // resets lives to 4 and levelBase and totalScore to 0.
                        if (restarting == false) {
                            lifeCount = defaultLives;
                            hero.setPosition(heroStartX, heroStartY);
                            g.setClip(16, 56, 208, 19);
                            images.drawFrame(g, 17, 0, 0);
                            drawScore(g, stage.topRow+levelBase+16);
                            drawLives(g);

                            g.setClip(16, 75, 208, 179);
                            paintWorld(g);
                        } else {
                            lifeCount = 4;
                            levelBase = 0;
                            totalScore = 0;
                            paintWorld(g);
                        }


                        // Main music starts with loop count 0, and only when soundOn is 0.
                        if (soundOn == 0) {
                            playCue("m_main", 0);
                        }
                        restarting = false;
                        step++;
                    // Falls into the empty default. Frame 8 is not below 8, so no bar or gc
                    // follows.
                    default:
                }
                if (frame < 8) {
                    images.drawProgressBar(g, frame + 2, 10);



                    System.gc();
                }

                break;
            case 10:
                // needsInit asks for a single full redraw of the bar and HUD. Both caches are set
                // to 0 so drawScore and drawLives repaint unless the value itself is 0.
                if (needsInit) {
                    drawBar(g);
                    lastLifeCount = 0;
                    lastDrawnScore = 0;
                    images.drawFrame(g, 17, 0, 0);
                    drawScore(g, stage.topRow + levelBase + 16);
                    drawLives(g);
                    needsInit = false;

                }
                // Each new gameplay step redraws the HUD strip once under its own clip, then
                // restores the play-area clip.
                if (frame == 0) {
                    lastLifeCount = 0;
                    lastDrawnScore = 0;
                    g.setClip(16, 56, 208, 19);
                    images.drawFrame(g, 17, 0, 0);
                    drawScore(g, stage.topRow + levelBase + 16);
                    drawLives(g);
                    g.setClip(16, 75, 208, 179);

                }
                // The spawn interval shrinks by 2 frames per level, every 150th frame on level 0
                // and every 130th on level 10. Frame 0 never spawns.
                if (frame != 0 && frame % (150 - level * 2) == 0) {
                    hero.spawnEnemy();
                }
                paintWorld(g);


                break;
            case 11:
                // Frame 0 paints the whole SMS prompt once and drops any send request left from
                // before.
                if (frame == 0) {
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                    g.setColor(255, 255, 255);
                    g.drawString("发送短信过关", 30, 145, 20);
                    g.drawString("消费2元", 30, 165, 20);
                    g.drawString("退出游戏", 18, 205, 20);
                    g.drawString("发送", 156, 205, 20);
                   
                    smsRequested = false;
                }
                // On a send request, opens an SMS connection and sends one text message, moving to
                // step 15 on success or step 16 on any failure. An opened connection is then
                // closed.
                if (smsRequested) {
                    String url = "sms://5550100";

                    MessageConnection messagecon = null;

                    try {
                        messagecon = (MessageConnection) Connector.open(url);
                        TextMessage textmsg = (TextMessage) messagecon.newMessage(MessageConnection.TEXT_MESSAGE);
                        textmsg.setAddress(url);
                        textmsg.setPayloadText("SMS_CODE_PLACEHOLDER");
                        messagecon.send(textmsg);
                        step = 15;

                    } catch (Throwable x) {
                        System.out.println("Send caught: ");
                        step = 16;
                    }
                    if (messagecon != null) {
                        try {
                            messagecon.close();
                            // smsRequested is cleared here only when close succeeds. Otherwise the
                            // move to step 15 or 16 stops a repeat, since only step 11 reads it.
                            smsRequested = false;
                        } catch (Exception e) {
                        }
                    }



                }
                break;
            case 12:
                // Steps 12 and 14 leave the pause dialog: they redraw the bar, restart the music
                // when soundOn is 0 and return to gameplay. Step 14 also drops the background
                // image and runs gc.
                drawBar(g);
                if (soundOn == 0) {
                    playCue("m_main", 0);
                }
                step = 10;
                break;
            case 13:
                menuScreen.drawDialog(g, frame);
                break;
            case 14:
                images.background = null;
                drawBar(g);
                if (soundOn == 0) {
                    playCue("m_main", 0);
                }
                step = 10;
                System.gc();
                break;

            case 15:
                // Image 1 is drawn under a full-screen clip, then the play area is blacked out for
                // the message. keyPressed leaves this step on any key.
                g.setClip(0, 0, 240, 320);
                images.drawPng(g, "1", 0, 0);
                g.setClip(16, 75, 208, 179);
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(255, 255, 255);
                g.drawString("按任意键继续", 30, 145, 20);
                
                break;
            case 16:
                g.setClip(0, 0, 240, 320);
                images.drawPng(g, "1", 0, 0);
                g.setClip(16, 75, 208, 179);
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(255, 255, 255);
                g.drawString("按任意键返回", 30, 145, 20);
                break;
            default:
        }
    }

    /**
     * 绘制关卡元素
     */
    public void paintWorld(Graphics g) {
        // Draws the stage first and the hero over it. An exception from either is caught here, so
        // the rest of the paint goes on.
        try {
            stage.render(g);
            hero.render(g);


        } catch (Exception e) {
        }
    }
    /**
     * Score last drawn. Callers set it to 0 to force a repaint, and -1 marks that nothing is drawn
     * yet.
     */
    public int lastDrawnScore = -1;

    /**
     * Shows x rows as x * 10 points, right aligned: each character counts as 7 pixels, so 150 is
     * drawn from 164 - 21 = 143. It skips drawing when the value equals lastDrawnScore, but still
     * updates score, and it ends with the play-area clip set.
     */
    public void drawScore(Graphics g, int x) {
        score = x * 10;
        if (score == lastDrawnScore) {
            return;
        }
        String text = score + ""; // 转换数值为字符串
        if (score == 0) {
            text = "0";
        }
        int pixelWidth = text.length() * 7;
        g.setClip(114, 60, 66, 11);
        g.setColor(11589887);
        // The old number is painted over with a solid fill before the new one is drawn.
        g.fillRect(114, 60, 66, 11);
        images.drawText(g, 164 - pixelWidth, 5, text);
        g.setClip(16, 75, 208, 179);
        lastDrawnScore = score;
    }

    /**
     * Repaints the lives strip only when lifeCount changed. HUD image 17 covers the old icons,
     * then one icon per life is drawn from frame 68 on, 17 pixels apart from x 26, so 3 lives sit
     * at 26, 43 and 60.
     */
    public void drawLives(Graphics g) {
        if (lifeCount == lastLifeCount) {
            return;
        }
        g.setClip(42, 60, 69, 11);
        images.drawFrame(g, 17, 0, 0);


        for (int i = 0; i < lifeCount; i++) {

            images.drawFrame(g, 68 + i, 26+17*i, 4);
        }


        g.setClip(16, 75, 208, 179);

        lastLifeCount = lifeCount;
    }

    /**
     * 绘制游戏标题画面
     */
    public void drawTitle(Graphics g) {
        // All eleven cue names are passed to preload on every title paint, before the step switch.
        String[] sounds = {"m_main", "s_attack", "s_big_jump", "s_damage", "s_die", "s_heal", "s_jump", "s_menu_chararak", "s_menu_move", "s_point", "s_rope"};
        for (int i = 0; i < sounds.length; i++) {
            this.sounds.preload(sounds[i]);
        }
        switch (step) {
            case 0:
                // Frame 0 clears the screen to white, loads logo frames 0 and 1 and keeps the
                // sheet's third image in images.glyphs.
                if (frame == 0) {
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, 240, 320);
                    walkerX = -55;
                    slideX = 175;
                    images.loadIndex("logo");
                    for (int i = 0; i < 2; i++) {
                        images.setFrame(i, i);
                    }
                    images.glyphs = images.readFrame(2);
                    images.release();
                }

                // Six paints show the logo with drawSpacer getting 1 to 6. Frame 6 redraws a clean
                // logo, ends the step and frees frames 0 and 1.
                if (frame < 6) {

                    images.drawFrame(g, 0, 16, 33);
                    images.drawSpacer(g, 16, 125, 128, 11, 0, true, frame + 1);
                } else {
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, 240, 320);
                    images.drawFrame(g, 0, 16, 33);
                    step++;
                    for (int i = 0; i < 2; i++) {
                        images.clearFrame(i);

                    }

                }
                break;
            case 1:
                // One whole paint is spent on gc between the logo and the title art.
                step++;
                System.gc();
                break;
            case 2:
                // The title art goes into a 240x320 buffer at frame 0. Frames 0 to 4 show
                // drawPlaceholder, and frame 5 starts the music with loop count 0 and shows the
                // art, logo and prompt. Later paints draw nothing new.
                if (frame == 0) {
                    buffer = null;
                    buffer = Image.createImage(240, 320);
                    images.loadIndex("front");
                    buffer.getGraphics().drawImage(images.readFrame(0), 0, 0, Graphics.TOP | Graphics.LEFT);
                    images.release();
                }
                if (frame < 5) {
                    images.drawPlaceholder(g, frame);
                }
                if (frame == 5) {
                    playCue("m_main", 0);
                    g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, 240, 320);
                    images.drawPng(g, "logo", 0, 0);




                    g.setColor(255, 0, 0); // pressanykey

                    g.drawString("按任意键开始", 46, 290, Graphics.TOP | Graphics.LEFT);


                }
                break;
            case 3:
                // Draws image 1 and hands over to the main menu, whose step 0 runs on the next
                // paint.
                images.drawPng(g, "1", 0, 0);
                screen = 3;
                break;
        }

    }

    public void drawMenu(Graphics g) {
            // The soft key labels are drawn on every menu paint, 确定 on the left and 开始 on the
            // right, matching -6 confirming and the -7 shortcut in keyPressed.
            g.drawString("确定", 18, 226, 20);
            g.drawString("开始", 166, 226, 20);

        switch (step) {
            case 0:

                // With needsInit clear, frees the play sprites: items 52-55, run 11-16, tiles
                // 21-44 and HUD 17. It then loads the menu backdrop into a 208x198 buffer and menu
                // frames 4 to 10. Frames 0 to 3 load only if missing, since the -7 shortcut can
                // have loaded them.
                if (!needsInit) {
                    if (images.frames[52] != null) {
                        for (int i = 0; i < 4; i++) {
                            images.clearFrame(52 + i);
                        }
                    }
                    if (images.frames[11] != null) {
                        for (int i = 0; i < 6; i++) {
                            images.clearFrame(11 + i);
                        }
                    }
                    if (images.frames[21] != null) {
                        for (int i = 0; i < 24; i++) {
                            images.clearFrame(21 + i);
                        }
                    }
                    if (images.frames[17] != null) {
                        images.clearFrame(17);
                    }
                    lastLifeCount = -1;
                    selected = 0;


                    buffer = Image.createImage(208, 198);
                    images.loadIndex("menuBG");
                    buffer.getGraphics().drawImage(images.readFrame(0), 0, 0, Graphics.TOP | Graphics.LEFT);
                    images.release();



                    if (images.frames[0] == null) {
                        images.loadIndex("menu");
                        for (int i = 0; i < 4; i++) {
                            images.setFrame(i, i);

                        }
                        images.release();

                    }

                    images.loadIndex("menu");
                    for (int i = 4; i < 11; i++) {
                        images.setFrame(i, i);
                    }

                    images.release();
                }
                // needRedraw is cleared so that keys are accepted once the menu reaches step 2.
                needsInit = false;
                drawBar(g);
                needRedraw = false;
                g.setClip(16, 56, 208, 198);
                g.drawImage(buffer, 16, 56, Graphics.TOP | Graphics.LEFT);
                // Two rows of three icons, frames 4-6 at y 85 and 7-9 at y 145, placed 48 pixels
                // apart from x 23.
                for (int i = 0; i < 3; i++) {

                    images.drawFrame(g, i + 4, 23 + i * 48, 85);

                    images.drawFrame(g, i + 7, 23 + i * 48, 145);
                }



                selectX = 28;
                selectY = 31;
                step++;
                break;
            case 1:
                g.setClip(41, 56, 22, 85);
                g.drawImage(buffer, 16, 56, Graphics.TOP | Graphics.LEFT);
                // The selector slides down 8 pixels per paint, drawn at 31, 31, 39, 47, 55 and 63.
                // Once selectY passes 63 it settles at 70 with resting frame 0, and step 2 begins.
                if (selectY <= 63) {
                    images.drawFrame(g, 1, selectX, selectY);

                    selectY = 31 + (8 * frame);
                } else {
                    selectY = 70;

                    g.setClip(39, 119, 33, 70);
                    g.drawImage(buffer, 16, 56, Graphics.TOP | Graphics.LEFT);
                    images.drawFrame(g, 0, selectX, selectY);
                    images.drawFrame(g, 4, 23, 91);
                    g.setClip(40, 66, 150, 20);
                    images.drawFrame(g, 10, 24, 10);
                    g.setClip(16, 56, 208, 198);
                    animBase = 0;
                    step++;
                }
                break;
            case 2:

                // After a key sets needRedraw, drawCharacter runs on each paint while lastSel
                // differs from selected. Once they match, needRedraw is cleared and keys are
                // accepted again.
                if (needRedraw) {
                    if (lastSel != selected) {
                        menuScreen.drawCharacter(g);
                        break;
                    }

                    needRedraw = false;
                }

                break;
            case 3:

                // Runs the chosen entry: 0 new game, 1 load, 2 options, 3 help, 4 story, 5 quit.
                // Load opens the slot list only when NameEntry reports saves, and otherwise starts
                // a new game.
                switch (selected) {
                    case 0:

                        screen = 4;
                        buffer = null;
                        break;
                    case 1:
                        if (nameEntry.countSaves() > 0) {
                            screen = 2;
                        } else {
                            screen = 4;
                        }
                        buffer = null;
                        break;
                    case 2:
                        screen = 9;
                        selected = 0;
                        started = true;
                        needRedraw = true;
                        break;
                    case 3:
                        selected = 0;
                        screen = 8;
                        needRedraw = true;
                        break;
                    case 4:
                        needRedraw = true;
                        screen = 10;
                        break;
                    case 5:
                        try {
                            midlet.destroyApp(false);
                            midlet.notifyDestroyed();
                        } catch (Exception ex) {
                        }

                        break;
                    default:
                }
                // Whatever entry ran, the menu backdrop and frames 4-10 are freed. The next menu
                // visit reloads them at step 0.
                buffer = null;
                for (int i = 4; i < 11; i++) {
                    images.clearFrame(i);
                }
                System.gc();
                break;
        }
    }

    /**
     * 绘制结算与存档画面
     */
    public void drawResult(Graphics g) {
        switch (step) {
            case 0:
                // Without newGame, the screen records level and total for saving, resets lives to
                // 4, plays two transition frames and moves on at frame 2. Play sprites are freed
                // on frame 0.
                if (!newGame) {
                    if (frame <= 1) {


                        if (frame == 0) {
                            if (images.frames[52] != null) {
                                for (int i = 0; i < 4; i++) {

                                    images.clearFrame(52 + i);
                                }
                            }
                            if (images.frames[11] != null) {
                                for (int i = 0; i < 6; i++) {
                                    images.clearFrame(11 + i);
                                }
                            }
                            if (images.frames[21] != null) {
                                for (int i = 0; i < 24; i++) {
                                    images.clearFrame(21 + i);
                                }
                            }
                            if (images.frames[17] != null) {
                                images.clearFrame(17);
                            }
                            selected = 0;
                            System.gc();

                        }

                        lastDrawnScore = 0;
                        savedLevel = level;
                        savedTotal = totalScore;
                        lifeCount = 4;
                        defaultLives = lifeCount;
                        nameEntry.paintTransition(g, frame);

                    } else {
                        step++;
                    }
                    break;
                }

                // With newGame, frames 0-1 free the run and HUD frames and play the transition,
                // frame 2 draws the tally, frames 3-30 wait, and after 30 each paint frees item
                // and tile frames until a key moves on.
                if (frame <= 1) {

                    if (frame == 0) {
                        if (images.frames[11] != null) {
                            for (int i = 0; i < 6; i++) {
                                images.clearFrame(11 + i);
                            }
                        }
                        if (images.frames[17] != null) {
                            images.clearFrame(17);
                        }
                        selected = 0;
                        System.gc();
                    }
                    nameEntry.paintTransition(g, frame);


                    if (frame == 1) {
                        g.drawImage(buffer, 16, 56, Graphics.TOP | Graphics.LEFT);
                    }
                    drawBar(g);






                } else if (frame >1 && frame <= 30) {
                    //Add Items Found
                    if (frame == 2) {
                        // Item i is worth 50 * (i + 1) and each enemy 100. Counts {2, 0, 1, 0}
                        // with 3 enemies give 100 + 150 + 300 = 550. Counts are zeroed as they are
                        // added, so the total is only added once.
                        int total = 0;
                        for (int i = 0; i < 4; i++) {
                            images.drawFrame(g, 52+i, 44, 30+i * 20);
                            images.drawText(g, 64, 33+i*20, "x " + itemScores[i] + " = " + itemScores[i]*(50*(i+1)));
                            total+=itemScores[i]*(50*(i+1));
                            itemScores[i] = 0;
                        }
                        // The enemy row borrows tile frame 36, which is still loaded at frame 2.
                        images.drawFrame(g, 21+5*3, 44, 108);
                        images.drawText(g, 64, 108, "x " + hero.enemiesDefeated + " = " + hero.enemiesDefeated*100);
                        total += hero.enemiesDefeated*100;
                        hero.enemiesDefeated=0;
                                g.drawString("本关=" + total, 50, 182, 20);

                        lastDrawnScore = 0;
                        // The level total goes into totalScore and savedTotal, and savedLevel
                        // records the level just finished.
                        totalScore += total;
                        savedTotal = totalScore;
                        savedLevel = level;

                        
                           lifeCount = 4;
                        defaultLives = lifeCount;
                          
                        g.drawString("总共=" + totalScore, 50,202, 20);
                           
                    }
                } else {

                    if (images.frames[52] != null) {
                        for (int i = 0; i < 4; i++) {

                            images.clearFrame(52 + i);
                        }
                    }
                    if (images.frames[21] != null) {
                        for (int i = 0; i < 24; i++) {
                            images.clearFrame(21 + i);
                        }
                    }

                    System.gc();

                }
                break;
            case 1:

                // Transition frames go on from 2. At frame 13, which is transition frame 15, the
                // save list follows.
                nameEntry.paintTransition(g, frame + 2);
                if (frame == 13) {
                    step++;
                }
                break;
            case 2:
                // lastLifeCount -1 makes the HUD lives repaint on return to play.
                lastLifeCount = -1;
                needRedraw = true;
                nameEntry.paintSaveSlots(g);
                // The cursor starts on the first empty slot, matching the 0..saveCount range in
                // keyPressed.
                selected = saveCount;

                drawBar(g);

                step++;
                break;
            case 3:
                nameEntry.paintSelector(g);
                break;
            case 4:
                images.background = null;
                // Redraws only the chosen 30-pixel row and fills name-entry state: a filled slot
                // shows its saved name, and an empty one starts as AAA.
                g.setClip(16, 60 + selected * 30, 178, 19);
                g.drawImage(buffer, 16, 56, Graphics.TOP | Graphics.LEFT);
                for (int i = 0; i < 5; i++) {

                    images.drawFrame(g, 47, 9, 4 + i * 30);
                }
                images.setOrigin(g, 82, 9+selected*30, 21, 10);




                g.setClip(16, 56, 208, 198);
                // Rows below the number of saves hold data, so loadGame reads that slot before its
                // name and date are shown.
                if (selected < nameEntry.countSaves()) {
                    nameEntry.loadGame(selected);
                    nameEntry.name = playerName;
                } else {
                    nameEntry.name = "AAA";
                }
                nameEntry.reset(101, 9+selected*30, 21, 10);
                images.drawText(g, 34, 9+selected*30, (selected + 1) + ".");
                // Each date field is shown as two digits, with a leading 0 below 10. The year is
                // shown as its offset from 2000, so an offset of 7 reads 07.
                images.drawText(g, 49, 9+selected*30, (nameEntry.date[0] - 2000 < 10 ? "0" : "") + (nameEntry.date[0] - 2000));

                if (nameEntry.date[1] < 10) {
                    images.drawText(g, 66, 9+selected*30, "0" + nameEntry.date[1]);
                } else {
                    images.drawText(g, 66, 9+selected*30, "" + nameEntry.date[1]);
                }
                if (nameEntry.date[2] < 10) {
                    images.drawText(g, 82, 9+selected*30, "0" + nameEntry.date[2]);
                } else {
                    images.drawText(g, 82, 9+selected*30, "" + nameEntry.date[2]);
                }
                System.gc();
                step++;
                break;
            case 5:
                nameEntry.paintCursor(g);
                break;
            case 6:
                // Committing a save after an SMS pass moves the saved level on and restarts the
                // stage at progress 0. The level then follows the saved level.
                if (newGame) {
                    hero.screenY = 166;
                    savedLevel++;
                    stage.topRow = 0;
                    newGame = false;
                }
                level = savedLevel;
                totalScore = savedTotal;
                // Same levelBase rule as the skip-save path in keyPressed: the last drawn score,
                // in rows, minus 16.
                levelBase = score / 10 - 16;
                lifeCount = defaultLives;
                // The entered name is trimmed before saveGame(selected) writes the slot.
                playerName = this.nameEntry.name.trim();
                nameEntry.saveGame(selected);
                step++;
                break;
            case 7:
                // Frees the slot-list frames 47-50 and both backdrops before play resumes.
                for (int i = 0; i < 4; i++) {
                    images.clearFrame(47 + i);
                }

                System.gc();
                images.background = null;
                buffer = null;
                // After an SMS pass, the chosen slot is loaded back before play resumes at screen
                // 5.
                if (pendingSave) {
                    nameEntry.loadGame(selected);
                    pendingSave = false;
                }
                screen = 5;
                break;
        }
    }

    public AdventureCanvas(GarooAdventure midlet) {
        this.midlet = midlet;
        // 60 matches the default difficulty 1.
        speed = 60;
    }

    /**
     * 播放指定音效或音乐
     * @param soundName 声音资源名称
     * @param loopCount 播放循环次数
     */
    public void playCue(String soundName, int loopCount) {
        // Nothing plays while muted is 1. Any exception from selecting or playing prints a message
        // and is dropped. Cues pass loop count 1, and the main music and the intro rope sound pass
        // 0, and both of those are later ended by stopSound.
        if (muted != 1) {
            try {
                sounds.select(soundName);
                playSound(loopCount);
            } catch (Exception e) {
                System.out.println("no play midi");
            }
        }
    }

    /**
     * 播放音效
     * @param loopCount 播放循环次数
     */
    void playSound(int loopCount) {
            // Reuses one Sound: the first call creates it, and later calls stop it and
            // re-initialise it with the new tone data, so a new cue cuts off the one playing.
            if (soundData != null) {
                try {
                    if (sound == null) {
                        sound = new Sound(soundData, Sound.FORMAT_TONE);
                    } else {
                        sound.stop();
                        sound.init(soundData, Sound.FORMAT_TONE);
                    }
                    sound.setGain(255);
                    sound.play(loopCount);
                } catch (Exception e) {
                    System.out.println("no play sound");
                }
            }
    }

    /**
     * 停止所有声音播放
     */
    public void stopSound() {
        // Before anything has played, sound is null, and the exception from stop is caught and
        // printed.
        try {
            sound.stop();
        } catch (Exception ex) {
            System.out.println(ex);
        }
    }

    protected void showNotify() {
    }

    /**
     * Leaves the clip at the full 240x320 screen, so callers set their own clip afterwards.
     */
    public void drawBar(Graphics g) {
        g.setClip(0, 0, 240, 320);
        images.drawSpacer(g, 0, 198, 208, 10, 0, false, 0);
        images.drawPng(g, "bar", 16, 254);
}

}
