/**
 * A moving platform: LevelRenderer slides it 5 pixels a frame between minX and maxX, and Player
 * rides it.
 */
final class Mover {
   public int type;
   public int x;
   public int y;
   public int row;
   public int width;
   public int height;
   public int minX;
   public int maxX;
   public boolean movingLeft;
}
