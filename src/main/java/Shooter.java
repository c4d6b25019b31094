/**
 * A shooter: LevelRenderer moves it 1 pixel a frame between minY and maxY, and Player is hurt by it.
 */
final class Shooter {
   public int type;
   public int x;
   public int y;
   public int row;
   public int width;
   public int height;
   public int minY;
   public int maxY;
   public boolean movingDown;
}
