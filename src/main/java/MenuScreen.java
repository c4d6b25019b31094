import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The screens around play: the Continue list, the main menu's cursor, options, help, story, the
 * pause dialog, game over and the ending. Text pages cover the 208x198 area at (16, 56).
 */
final class MenuScreen {

    private AdventureCanvas game;

    String[][] helpPages = {
        {"操作", "左右键或4、6：行走", "上键或2：跳起", "1、3：向左、向右跳", "下键或8：跳下"},
        {"绳子", "碰到绳子就会抓住", "上下键：沿绳子爬", "1、3：跳离绳子"},
        {"地面", "弹簧：跳得更高", "有的地面会弹一下", "裂开的地面踩几下", "就会塌掉"},
        {"危险", "从高处落下、碰到", "敌人或炮台都会", "失去一条命", "踩到敌人得100分"},
        {"道具", "道具得50到200分", "心：增加一条命", "爬到树顶的出口过关", "左软键：暂停"}};

    String[] levelNames = {"简单", "普通", "困难"};

    public MenuScreen(AdventureCanvas game) {
        this.game = game;
    }

    /**
     * Screen 2: the saves slide in (phases 0 to 13), the list is drawn, then the selector follows
     * the keys until step 3 loads the chosen save and resumes it, or entry 5 returns to the menu.
     */
    public void runPhase(Graphics g) {
        switch (game.step) {
            case 0:
                game.nameEntry.paintIntro(g, game.frame);
                if (game.frame == 13) {
                    game.step++;
                }
                break;
            case 1:
                game.selected = 0;
                game.nameEntry.paintSaveSlots(g);
                game.step++;
                break;
            case 2:
                game.nameEntry.paintSelector(g);
                break;
            case 3:
                for (int i = 0; i < 4; i++) {
                    game.images.clearFrame(47 + i);
                }
                game.images.background = null;
                game.buffer = null;
                if (game.selected < 4) {
                    game.nameEntry.loadGame(game.selected);
                    game.screen = 5;
                } else {
                    game.selected = 0;
                    game.screen = 3;
                }
                break;
        }
    }

    // The menu is two rows of three entries; up and down change the row.
    public void moveVertical(boolean up) {
        game.selected = (game.selected + 3) % 6;
        game.playCue("s_menu_move", 1);
    }

    public void moveHorizontal(boolean left) {
        if (left) {
            game.selected = (game.selected + 5) % 6;
        } else {
            game.selected = (game.selected + 1) % 6;
        }
        game.playCue("s_menu_move", 1);
    }

    /**
     * Moves the cursor (frame 0) one step a frame toward the selected entry, over the menu
     * redrawn from buffer. The entry it stands on is drawn 6 px lower.
     */
    public void drawCharacter(Graphics g) {
        int targetX = 28 + 48 * (game.selected % 3);
        int targetY = 70 + 60 * (game.selected / 3);
        game.selectX += Math.max(-16, Math.min(16, targetX - game.selectX));
        game.selectY += Math.max(-20, Math.min(20, targetY - game.selectY));
        if (game.selectX == targetX && game.selectY == targetY) {
            game.lastSel = game.selected;
        }
        g.setClip(16, 56, 208, 198);
        g.drawImage(game.buffer, 16, 56, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < 6; i++) {
            int lower = (i == game.selected && game.lastSel == game.selected) ? 6 : 0;
            game.images.drawFrame(g, i + 4, 23 + (i % 3) * 48, 85 + (i / 3) * 60 + lower);
        }
        game.images.drawFrame(g, 0, game.selectX, game.selectY);
        g.setClip(40, 66, 150, 20);
        game.images.drawFrame(g, 10, 24, 10);
        g.setClip(16, 56, 208, 198);
    }

    public void drawOptions(Graphics g, int frame) {
        if (frame == 0 || game.needRedraw) {
            String[] lines = {"选项",
                "1.声音：" + (game.muted == 1 ? "关" : "开"),
                "2.难度：" + levelNames[game.difficulty],
                "3.返回"};
            drawPage(g, lines, game.selected + 1);
            drawSoftKeys(g, "确定");
            game.needRedraw = false;
        }
    }

    public void drawHelp(Graphics g, int step) {
        if (game.frame == 0) {
            drawPage(g, helpPages[step], -1);
            drawSoftKeys(g, step < 4 ? "下一页" : "确定");
        }
    }

    public void drawStory(Graphics g, int step) {
        if (game.frame == 0) {
            String[] lines = new String[4];
            for (int i = 0; i < 4; i++) {
                lines[i] = game.storyLines[step * 4 + i];
            }
            drawPage(g, lines, -1);
            drawSoftKeys(g, step < 2 ? "下一页" : "确定");
        }
    }

    /**
     * The pause dialog over the play area: its backdrop is the patch of the level background
     * under it, which step 14 frees on resume.
     */
    public void drawDialog(Graphics g, int frame) {
        if (frame == 0) {
            game.images.setOrigin(g, 44, 60, 120, 90);
        }
        if (frame == 0 || game.needRedraw) {
            String[] lines = {"1.继续游戏",
                "2.声音：" + (game.muted == 1 ? "关" : "开"),
                "3.返回菜单",
                "4.退出游戏"};
            g.setClip(16, 75, 208, 179);
            game.images.drawBackground(g, 44, 60);
            g.setColor(255, 255, 255);
            g.drawRect(60, 116, 119, 89);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            for (int i = 0; i < 4; i++) {
                g.setColor(i == game.selected ? 0xffff00 : 0xffffff);
                g.drawString(lines[i], 120, 124 + i * 20, Graphics.TOP | Graphics.HCENTER);
            }
            game.needRedraw = false;
        }
    }

    // Screen 13: the end of the game and its total.
    public void drawGameOver(Graphics g) {
        if (game.frame == 0) {
            String[] lines = {"游戏结束", "总分：" + game.totalScore};
            drawPage(g, lines, -1);
        }
    }

    /**
     * Screen 12 shows the ending for 60 frames, then moves on to screen 13, which asks for a key
     * once keyPressed takes them, after frame 10.
     */
    public void updateState(Graphics g, int step, int frame) {
        if (game.screen == 12) {
            if (frame == 0) {
                String[] lines = {"终于爬到了树顶", "原来树顶上", "是整个世界！"};
                drawPage(g, lines, -1);
                game.stopSound();
            }
            if (frame == 60) {
                game.screen = 13;
            }
        } else if (frame == 11) {
            drawSoftKeys(g, "确定");
        }
    }

    // Fills the menu area and centres the lines in it; the line at marked is shown in yellow.
    private void drawPage(Graphics g, String[] lines, int marked) {
        g.setClip(16, 56, 208, 198);
        g.setColor(0x304060);
        g.fillRect(16, 56, 208, 198);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        for (int i = 0; i < lines.length; i++) {
            g.setColor(i == marked ? 0xffff00 : 0xffffff);
            g.drawString(lines[i], 120, 90 + i * 24, Graphics.TOP | Graphics.HCENTER);
        }
    }

    private void drawSoftKeys(Graphics g, String left) {
        g.setColor(0xffffff);
        g.drawString(left, 18, 226, 20);
        g.drawString("返回", 190, 226, 20);
    }
}
