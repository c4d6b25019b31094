import java.io.InputStream;

/**
 * Loads a level's grid from "/levelN.txt": one line a row, the top row first and row 0 last, one
 * character a tile, its code in base 36 (0 to 9, then a = 10 to j = 19) and '.' for empty. A row
 * has nine tiles: the hero and the enemies reach x 208, so they read a ninth column, which is not
 * drawn.
 */
final class Counter {

    private AdventureCanvas game;

    public Counter(AdventureCanvas game) {
        this.game = game;
    }

    public void setLevel(String name) {
        // Drawing reads up to row topRow + 18 with topRow capped at 219; rows past the data stay
        // empty.
        byte[][] tiles = new byte[238][9];
        StringBuffer text = new StringBuffer();
        try {
            InputStream in = getClass().getResourceAsStream("/level" + name + ".txt");
            int b;
            while ((b = in.read()) != -1) {
                if (b != '\r') {
                    text.append((char) b);
                }
            }
            in.close();
        } catch (Exception e) {
        }
        int rows = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                rows++;
            }
        }
        int row = rows - 1;
        int col = 0;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '\n') {
                row--;
                col = 0;
            } else {
                if (col < 9 && Character.digit(ch, 36) > 0) {
                    tiles[row][col] = (byte) Character.digit(ch, 36);
                }
                col++;
            }
        }
        game.stage.tiles = tiles;
    }
}
