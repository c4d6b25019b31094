/*
 * Runs a save screen: a one-line name editor, a slide-in animation and a list of save slots that
 * reads and writes up to five records through the canvas's hud. Key handlers set a pending step,
 * paintCursor applies it once per repaint, and endCharChange settles it and clears it. The
 * animation must be driven phase by phase from 0. Phase 0 fills game.buffer and the shared frame
 * slots 18–19 and 47–50 that every later phase, paintSaveSlots and paintSelector draw. Phase 2
 * seeds the positions that phases 3 to 12 move.
 */
import java.util.Calendar;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class NameEntry {
    
    private AdventureCanvas game;
    /**
     * Kept as a field so refreshDate reuses one instance on every call.
     */
    private Calendar calendar = Calendar.getInstance();
    
    String name;
    /**
     * Holds year, month (1–12) and day; loadGame also overwrites it with each record's date while
     * the slots are listed.
     */
    int[] date = new int[3];
    int originX;
    int originY;
    /**
     * Pixel width that bounds the cursor, at 7 pixels per character.
     */
    int width;
    int height;
    int cursorPos;
    /**
     * Counts paintCursor calls; only bit 1 is used, to make the cursor blink.
     */
    int blinkTick;
    /**
     * Step applied to the character under the cursor: +1, -1, or 0 when idle.
     */
    int pendingDelta;
    /**
     * Becomes true once applyCharChange has run since the last up or down key, so endCharChange
     * knows whether a step still has to be applied.
     */
    boolean edited;
    
    /**
     * Animation positions carried from one phase to the next; phase 2 seeds them and phase 5
     * resets slideOffset and rowsY.
     */
    int slideY;
    int rowsY;
    int slideY2;
    int slideOffset;
    int markY;
    
    public NameEntry(AdventureCanvas game) {
        this.game = game;
    }
    
    /**
     * Resets cursor, blink and edit state and restamps the date, but leaves name untouched, so
     * name must already hold at least one character before paintCursor runs.
     */
    void reset(int originX, int originY, int width, int height) {
        this.originX = originX;
        this.originY = originY;
        this.width = width;
        this.height = height;
        cursorPos = 0;
        blinkTick = 0;
        pendingDelta = 0;
        edited = false;
        refreshDate();
    }
    
    void paintCursor(Graphics g) {
        // Applying the step on every repaint means a held key keeps stepping the character, one
        // step per frame.
        applyCharChange();
        blinkTick++;
        
        game.images.drawText(g, originX, originY, name);
        // Clips to the 7x10 cell under the cursor, for example cursorPos 3 gives x = originX + 37.
        g.setClip(originX + 16 + cursorPos * 7, originY + 56, 7, 10);
        // Covers the cell when bit 1 of the tick is clear, so the cursor is hidden for two frames
        // and shown for two.
        if ((blinkTick & 2) == 0) {
            game.images.drawBackground(g, originX, originY);
        }
        
        g.setClip(16, 56, 176, 198);
    }
    
    /**
     * Draws one frame of the slide-in to the slot list; phase selects both what is drawn and which
     * stored positions advance, and phases above 13 draw nothing.
     */
    void paintTransition(Graphics g, int phase) {
        g.setClip(16, 56, 208, 198);
        
        // Phase 0 bakes the background into a 208x198 buffer and loads the frames only into slots
        // that are still empty, so a repeat visit reuses them.
        if (phase == 0) {
            game.buffer = null;
            game.buffer = Image.createImage(208, 198);
            game.images.loadIndex("saveBG");
            game.buffer.getGraphics().drawImage(game.images.readFrame(0), 0, 0, Graphics.TOP | Graphics.LEFT);
            game.images.release();
            
            if (game.images.frames[47] == null) {
                game.images.loadIndex("save");
                for (int i = 0; i < 4; i++) {
                    game.images.setFrame(i, 47 + i);
                    System.gc();
                }
                game.images.release();
            }
            
            if (game.images.frames[18] == null) {
                game.images.loadIndex("up");
                for (int i = 0; i < 2; i++) {
                    game.images.setFrame(i, 18 + i);
                    System.gc();
                }
                game.images.release();
            }
        } else if (phase == 1) {
            // Phases 1 and 2 draw a fixed layout; phase 2 also stores the positions the later
            // phases start from.
            game.drawBar(g);
            g.drawImage(game.buffer, 16, 56, Graphics.TOP | Graphics.LEFT);
            game.images.drawFrame(g, 47 + 1, 84 - 1, 11 - 1);
            game.images.drawFrame(g, 47, 10 + 1, 0 + 1);
            if (!game.started) game.images.drawFrame(g, 47 + 3, 10 + 1, 0 + 1);
            game.images.drawFrame(g, 18, 82 - 1, 45 + 1);
        } else if (phase == 2) {
            g.drawImage(game.buffer, 16, 56, Graphics.TOP | Graphics.LEFT);
            game.images.drawFrame(g, 47 + 1, 84 - 1, 21 - 1);
            game.images.drawFrame(g, 47, 10 + 1, 0 + 1);
            if (!game.started) game.images.drawFrame(g, 47 + 3, 10 + 1, 1 + 1);
            game.images.drawFrame(g, 18, 82 - 1, 55 + 1);
            slideY = 55 + 1;
            rowsY = 0 + 1;
            markY = 1 + 1;
            slideY2 = 21 - 1;
        } else if (phase <= 5) {
            g.drawImage(game.buffer, 16, 56, Graphics.TOP | Graphics.LEFT);
            game.images.drawFrame(g, 47 + 1, 84 - 1, slideY2);
            game.images.drawFrame(g, 47, 10 + 1, rowsY);
            if (!game.started) game.images.drawFrame(g, 47 + 3, 10 + 1, markY);
            game.images.drawFrame(g, 18, 82 - 1, slideY);
            slideY -= 20;
            rowsY -= (7 + 3);
            markY -= (7 + 3);
            slideY2 -= 20;
            if (phase == 5) {
                // Sets slideOffset to -183, which phases 6 to 10 raise by 30 each to -33, and
                // phase 11 adds 33 to land it at 0.
                slideOffset = -40 - 1 - 141 -1;
                rowsY = -180;
            }
        } else if (phase <= 12) {
            if (phase == 6) game.playCue("s_menu_chararak", 1);
            g.drawImage(game.buffer, 16, 56, Graphics.TOP | Graphics.LEFT);
            if (phase <= 10) game.images.drawFrame(g, 47 + 1, 84 - 1, slideY2);
            for (int i = 0; i < 2; i++) {
                game.images.drawFrame(g, 47 + 2, 22 - 1 + 120 * i, slideOffset);
            }
            for (int i = 0; i < 5; i++) {
                game.images.drawFrame(g, 47, 10 + 1, rowsY + 30 * i);
            }
            if (phase <= 10) game.images.drawFrame(g, 18, 82 - 1, slideY);
            else game.images.drawFrame(g, 0, 82 - 1, 144 + 1);
            if (phase <= 10) slideY += 30;
            if (phase <= 10) slideY2 += 30;
            if (phase <= 10) rowsY += 30;
            if (phase <= 10) slideOffset += 30;
            // rowsY goes -180 + 5×30 = -30, which phase 11 draws before adding 34, so phase 12
            // draws the rows at 4 + 30i, the same places paintSaveSlots uses.
            if (phase == 11) {
                rowsY += 30 + 4;
                slideOffset += 33;
            }
        } else if (phase == 13) {
            // Phase 13 frees frames 18 and 19 and paints frame 49 into the buffer at x 21 and 141.
            game.stopSound();
            for (int i = 0; i < 2; i++) {
                game.images.clearFrame(18 + i);
            }
            for (int i = 0; i < 2; i++) {
                game.buffer.getGraphics().drawImage(game.images.frames[47 + 2], 22 - 1 + 120 * i, 0, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
    
    /**
     * Needs cursorPos < name.length(); handleKey keeps this by padding the name with a space.
     * edited is set before the zero check, so an idle repaint still counts as handled.
     */
    void applyCharChange() {
        byte[] chars = name.getBytes();
        edited = true;
        char ch = (char)chars[cursorPos];
        // With no step pending, the name is left unchanged.
        if (pendingDelta == 0) return;
        else ch += pendingDelta;
        
        // wrap around the character set: ' ', then '(' up to 'z'
        switch (ch) {
        case '\u001f':
            ch = 'z';
            break;
        case '!':
            ch = '(';
            break;
        case '\'':
            ch = ' ';
            break;
        case '{':
            ch = ' ';
            break;
        }
        // The changed byte is written back and the string rebuilt, since String is immutable.
        chars[cursorPos] = (byte)ch;
        name = new String(chars);
    }
    
    void deleteChar() {
        // Removes the character at the cursor and pads with a space so the length stays the same,
        // for example "ABC" at 1 becomes "AC ".
        name = name.substring(0, cursorPos) + name.substring(cursorPos + 1, name.length()) + " ";
    }
    
    void refreshDate() {
        calendar.setTime(new java.util.Date());
        date[0] = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to store months 1–12.
        date[1] = calendar.get(Calendar.MONTH) + 1;
        date[2] = calendar.get(Calendar.DAY_OF_MONTH);
    }
    
    /**
     * Writes slot "Wood"+slot in a fixed field order that loadGame must read back in the same
     * order; nothing is written if openRecord fails.
     */
    void saveGame(int slot) {
        if (game.hud.openRecord("Wood" + slot, true)) {
            game.hud.writeInt(date[0]);
            game.hud.writeInt(date[1]);
            game.hud.writeInt(date[2]);
            game.hud.writeString(game.playerName, 3);
            game.hud.writeInt(game.stage.topRow);
            game.hud.writeInt(game.stage.offsetX);
            // The hero's X is stored 30 less than its screen position.
            game.hud.writeInt(game.hero.screenX - 30);
            game.hud.writeInt(game.hero.screenY);
            game.hud.writeInt(game.totalScore);
            game.hud.writeInt(game.level);
            game.hud.writeInt(game.bonusFlag);
            game.hud.writeInt(game.defaultLives);
            game.hud.closeRecord();
            System.gc();
        }
    }
    
    /**
     * Reads fields in the order saveGame wrote them, into the date array and the game's saved* and
     * heroStart fields. It also replaces the live playerName, totalScore, level, bonusFlag and
     * defaultLives. It does nothing if the record cannot be opened.
     */
    void loadGame(int slot) {
        if (game.hud.openRecord("Wood" + slot, false)) {
            date[0] = game.hud.readInt();
            date[1] = game.hud.readInt();
            date[2] = game.hud.readInt();
            game.playerName = game.hud.readString(3);
            game.savedTopRow = game.hud.readInt();
            game.savedOffsetX = game.hud.readInt();
            game.heroStartX = game.hud.readInt();
            game.heroStartY = game.hud.readInt();
            game.totalScore = game.hud.readInt();
            game.level = game.hud.readInt();
            game.bonusFlag = game.hud.readInt();
            game.defaultLives = game.hud.readInt();
            game.hud.closeRecord();
            System.gc();
        }
    }
    
    /**
     * Counts records from "Wood0" upward and stops at the first missing one or at 5, so a gap
     * hides every later slot, for example with Wood0 and Wood2 present it returns 1.
     */
    public int countSaves() {
        int i = 0;
        while (i < 5 && game.hud.hasRecord("Wood" + i)) {
            i++;
        }
        return i;
    }
    
    /**
     * -8 deletes and steps back, -4 moves right, -3 moves left, and -2 or -1 start a +1 or -1
     * character step; other codes are ignored.
     */
    void handleKey(int keyCode) {
        switch (keyCode) {
        case -8:
            deleteChar();
            cursorPos--;
            if (cursorPos < 0) {
                cursorPos = 0;
            }
            break;
        case -4:
            cursorPos++;
            // Stops at the last cell that fits, for example width 21 allows cursor 0 to 2, since
            // 3×7 + 7 = 28 > 21.
            if (cursorPos * 7 + 7 > width) {
                cursorPos--;
            }
            // Pads the name so the cursor always points at an existing character.
            if (name.length() <= cursorPos) {
                name = name + " ";
            }
            break;
        case -3:
            cursorPos--;
            if (cursorPos < 0) {
                cursorPos = 0;
            }
            break;
        case -2:
            // Clearing edited lets endCharChange apply one step even if no repaint ran in between.
            pendingDelta = 1;
            edited = false;
            break;
        case -1:
            pendingDelta = -1;
            edited = false;
            break;
        }
    }
    
    /**
     * Ends a held step, applying it once if no repaint applied it yet, so a quick press still
     * changes the character.
     */
    void endCharChange() {
        if (!edited) {
            applyCharChange();
        }
        pendingDelta = 0;
    }
    
    /**
     * Same sequence as paintTransition, except that rows start at -220 and are spaced 40 apart,
     * and slideY2 restarts at -40 in phase 6.
     */
    void paintIntro(Graphics g, int phase) {
        g.setClip(16, 56, 208, 198);
        if (phase == 0) {
            game.buffer = null;
            game.buffer = Image.createImage(208, 198);
            game.images.loadIndex("saveBG");
            game.buffer.getGraphics().drawImage(game.images.readFrame(0), 0, 0, Graphics.TOP | Graphics.LEFT);
            game.images.release();
            
            if (game.images.frames[47] == null) {
                game.images.loadIndex("save");
                for (int i = 0; i < 4; i++) {
                    game.images.setFrame(i, 47 + i);
                    System.gc();
                }
                game.images.release();
            }
            
            if (game.images.frames[18] == null) {
                game.images.loadIndex("up");
                for (int i = 0; i < 2; i++) {
                    game.images.setFrame(i, 18 + i);
                    System.gc();
                }
                game.images.release();
            }
        } else if (phase == 1) {
            g.setClip(16, 56, 208, 198);
            game.drawBar(g);
            g.drawImage(game.buffer, 16, 56, Graphics.TOP | Graphics.LEFT);
            
            game.images.drawFrame(g, 47 + 1, 84 - 1, 11 - 1);
            game.images.drawFrame(g, 47, 10 + 1, 0 + 1);
            if (!game.started) game.images.drawFrame(g, 47 + 3, 10 + 1, 0 + 1);
            game.images.drawFrame(g, 18, 82 - 1, 45 + 1);
        } else if (phase == 2) {
            g.setClip(16, 56, 208, 198);
            g.drawImage(game.buffer, 16, 56, Graphics.TOP | Graphics.LEFT);
            game.images.drawFrame(g, 47 + 1, 84 - 1, 21 - 1);
            game.images.drawFrame(g, 47, 10 + 1, 0 + 1);
            if (!game.started) game.images.drawFrame(g, 47 + 3, 10 + 1, 1 + 1);
            game.images.drawFrame(g, 18, 82 - 1, 55 + 1);
            slideY = 55 + 1;
            rowsY = 0 + 1;
            markY = 1 + 1;
            slideY2 = 21 - 1;
        } else if (phase <= 5) {
            g.setClip(16, 56, 208, 198);
            g.drawImage(game.buffer, 16, 56, Graphics.TOP | Graphics.LEFT);
            game.images.drawFrame(g, 47 + 1, 84 - 1, slideY2);
            game.images.drawFrame(g, 47, 10 + 1, rowsY);
            if (!game.started) game.images.drawFrame(g, 47 + 3, 10 + 1, markY);
            game.images.drawFrame(g, 18, 82 - 1, slideY);
            slideY -= 20;
            rowsY -= (7 + 3);
            markY -= (7 + 3);
            slideY2 -= 20;
            if (phase == 5) {
                slideOffset = -40 - 1 - 141 -1;
                // With this start, rowsY reaches -220 + 150 + 34 = -36 by phase 12, so the rows
                // draw at -36 + 40i.
                rowsY = -220;
            }
        } else if (phase <= 12) {
            g.setClip(16, 56, 208, 198);
            if (phase == 6) {
                game.playCue("s_menu_chararak", 1);
                slideY2 = -40;
            }
            g.drawImage(game.buffer, 16, 56, Graphics.TOP | Graphics.LEFT);
            if (phase <= 10) game.images.drawFrame(g, 47 + 1, 84 - 1, slideY2);
            for (int i = 0; i < 2; i++) {
                game.images.drawFrame(g, 47 + 2, 22 - 1 + 120 * i, slideOffset);
            }
            for (int i = 0; i < 5; i++) {
                game.images.drawFrame(g, 47, 10 + 1, rowsY + 40 * i);
            }
            if (phase <= 10) game.images.drawFrame(g, 18, 82 - 1, slideY);
            else game.images.drawFrame(g, 0, 82 - 1, 144 + 1);
            if (phase <= 10) slideY += 30;
            if (phase <= 10) slideY2 += 30;
            if (phase <= 10) rowsY += 30;
            if (phase <= 10) slideOffset += 30;
            if (phase == 11) {
                rowsY += 30 + 4;
                slideOffset += 33;
            }
        } else if (phase == 13) {
            g.setClip(16, 56, 208, 198);
            game.stopSound();
            for (int i = 0; i < 2; i++) {
                game.images.clearFrame(18 + i);
            }
            for (int i = 0; i < 2; i++) {
                game.buffer.getGraphics().drawImage(game.images.frames[47 + 2], 22 - 1 + 120 * i, 0, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
    
    /**
     * Repaints the whole slot list and counts the saves into game.saveCount. Each present save is
     * loaded to print it, so afterwards the date and game fields hold the last listed record.
     */
    void paintSaveSlots(Graphics g) {
        g.setClip(16, 56, 208, 198);
        g.drawImage(game.buffer, 16, 56, Graphics.TOP | Graphics.LEFT);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        
        for (int i = 0; i < 2; i++) {
            game.images.drawFrame(g, 47 + 2, 22 - 1 + 120 * i, slideOffset);
        }
        for (int i = 0; i < 5; i++) {
            game.images.drawFrame(g, 47, 10 + 1, 3 + 1 + 30 * i);
        }
        game.images.drawFrame(g, 0, 82 - 1, 144 + 1);
        game.saveCount = countSaves();
        
        if (game.saveCount == 0) {
            for (int i = 0; i < 4; i++) {
                // With no saves, rows 1 to 4 show a Chinese "empty record" label.
                g.drawString((i + 1) + ".空记录", 50, 8 + 57 + 30 * i, 20);
            }
            // Row 5 reads "continue game" when not paused, and "new game" when paused.
            if (!game.paused) {
                g.drawString("5.继续游戏", 50, 8 + 30 * 4 + 57, 20);
            } else {
                g.drawString("5.新游戏", 50, 8 + 30 * 4 + 57, 20);
            }
        } else {
            for (int i = 0; i < game.saveCount; i++) {
                // Loads the record only to display its date and name.
                loadGame(i);
                game.images.drawText(g, 35 - 1, 8 + 1 + 30 * i, (i + 1) + ".");
                // Shows the year as two digits after 2000 and zero-pads month and day, for example
                // 2009-3-7 gives 09, 03, 07.
                if (date[0] - 2000 < 10) game.images.drawText(g, 35 + 14, 8 + 1 + 30 * i, "0" + (date[0] - 2000));
                else game.images.drawText(g, 35 + 14, 8 + 1 + 30 * i, "" + (date[0] - 2000));
                if (date[1] < 10) game.images.drawText(g, 35 + 14 + 17, 8 + 1 + 30 * i, "0" + date[1]);
                else game.images.drawText(g, 35 + 14 + 17, 8 + 1 + 30 * i, "" + date[1]);
                if (date[2] < 10) game.images.drawText(g, 35 + 14 + 17 + 16, 8 + 1 + 30 * i, "0" + date[2]);
                else game.images.drawText(g, 35 + 14 + 17 + 16, 8 + 1 + 30 * i, "" + date[2]);
                game.images.drawText(g, 35 + 14 + 17 + 16 + 19, 8 + 1 + 30 * i, game.playerName);
                System.gc();
            }
            // Rows from saveCount up to 4 get the empty label.
            for (int i = game.saveCount; i < 4; i++) {
                g.drawString((i + 1) + ".空记录", 50, 8 + 57 + 30 * i, 20);
            }
            if (!game.paused) {
                g.drawString("5.继续游戏", 50, 8 + 30 * 4 + 57, 20);
            } else {
                g.drawString("5.新游戏", 50, 8 + 30 * 4 + 57, 20);
            }
        }
        // Passes the selected row's 88x10 area, 30 pixels per row, to setOrigin.
        game.images.setOrigin(g, 35, 8 + 30 * game.selected + 57, 88, 10);
    }
    
    /**
     * Rebuilds the list only when needRedraw is set, then clears the flag. Each call redraws the
     * marker on the selected row, shifted by one pixel left or right by frame parity.
     */
    void paintSelector(Graphics g) {
        g.setClip(16, 56, 208, 198);
        int[] wobble = new int[] { -1, 1 };
        
        if (game.needRedraw) {
            paintSaveSlots(g);
            game.needRedraw = false;
        }
        // For example, an even frame draws x = 10 and an odd frame x = 12, at y = 4 + 30 ×
        // selected.
        game.images.drawFrame(g, 47, 10 + 1 + wobble[game.frame % 2], 3 + 1 + 30 * game.selected);
        game.images.drawBackground(g, 24 + wobble[game.frame % 2], 8 + 1 + 30 * game.selected);
    } // end of paintSelector()
    
}
