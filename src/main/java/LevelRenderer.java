/*
 * Draws a level each frame: render pastes the game's buffer image, then drawTiles paints the
 * visible band of the tile grid, then drawActors advances and paints the moving platforms and
 * shooters. initEntities must run once after tiles is assigned. It turns mover and shooter marker
 * tiles into Mover and Shooter objects, clears those cells, and records each tile 8 in the
 * crumbling table that drawTiles consults. Tiles and actors share one layout: a column is 25
 * pixels wide, a row is 10 pixels tall, and row r sits at y = 188 - r*10 before scrolling by
 * topRow. offsetX shifts everything sideways, and drawFrame adds a further 16, 56 origin.
 */
import javax.microedition.lcdui.Graphics;

final class LevelRenderer {
   /**
    * Fixed pool of 30. initEntities fills every slot, and drawActors indexes all 30, so no slot
    * may be null when drawing.
    */
   public Mover[] movers;
   public Shooter[] shooters;
   /**
    * Indexed [row][col] with 8 columns. initEntities scans rows 0 to 219, so the grid needs at
    * least 220 rows, and drawTiles reads rows topRow through topRow+17.
    */
   public byte[][] tiles;
   /**
    * One entry per tile 8, up to 12. Slots 0 and 1 choose the frame drawn, and slots 2 and 3 hold
    * the tile's row and column. Slots 4 and 5 are only zeroed in this class.
    */
   public int[][] crumbling;
   public int offsetX;
   public int offsetY;
   /**
    * Lowest grid row drawn: drawTiles places it at y 188 and each higher row 10 pixels above.
    */
   public int topRow;
   /**
    * Together with bounceRow, names the single tile drawn shifted by the hero's bounceOffset while
    * the hero is bouncing.
    */
   public int bounceCol;
   public int bounceRow;
   private AdventureCanvas game;

   public LevelRenderer(AdventureCanvas game) {
      this.movers = new Mover[30];
      this.shooters = new Shooter[15];
      this.tiles = null;
      this.crumbling = new int[12][6];
      this.game = game;
      // tiles stays null here and must be assigned before initEntities or drawTiles run, since
      // both index it directly.
      this.offsetX = game.savedOffsetX;
      this.offsetY = 19;
      this.topRow = game.savedTopRow;
   }

   public void render(Graphics graphics) {
      // Caps the scroll at 16; smaller and negative values pass unchanged.
      if(this.offsetX >= 16) {
         this.offsetX = 16;
      }

      // Anchor 20 is TOP|LEFT in MIDP Graphics, so the buffer's top-left corner lands at
      // offsetX+16, offsetY+56.
      graphics.drawImage(this.game.buffer, this.offsetX + 16, this.offsetY + 56, 20);
      // Tiles go down before actors, so platforms and shooters paint over them.
      this.drawTiles(graphics);
      this.drawActors(graphics);
   }

   public void drawTiles(Graphics graphics) {
      int rowStart = this.topRow;
      // Covers 18 rows. Example: topRow 40 draws rows 40 to 57, and row 57 lands at y 188 - 17*10
      // = 18.
      int rowEnd = this.topRow + 13 + 5;

      for(int row = rowStart; row < rowEnd; ++row) {
         for(int col = 0; col < 8; ++col) {
            if(this.tiles[row][col] != 0) {
               switch(this.tiles[row][col]) {
               case 1:
               case 2:
               case 3:
                  // Skips the tile when its right edge is left of 16 or its left edge is at 224 or
                  // beyond. Tiles 1 to 3 count as 25, 50 or 75 pixels wide. The frame is 21 plus
                  // the tile value minus 1, so tile 3 uses frame 23.
                  if(col * 25 + this.offsetX + this.tiles[row][col] * 25 >= 16 && col * 25 + this.offsetX < 224) {
                     // While the hero bounces, only the cell at bounceRow, bounceCol moves by
                     // bounceOffset; every other tile draws as usual.
                     if(!this.game.hero.bouncing) {
                        game.images.drawFrame(graphics, 21 + (this.tiles[row][col] - 1), col * 25 + this.offsetX, 188 - (row - this.topRow) * 10);
                     } else if(row == this.bounceRow && col == this.bounceCol) {
                    	 game.images.drawFrame(graphics, 21 + (this.tiles[row][col] - 1), col * 25 + this.offsetX, 188 - (row - this.topRow) * 10 + this.game.hero.bounceOffset);
                     } else {
                    	 game.images.drawFrame(graphics, 21 + (this.tiles[row][col] - 1), col * 25 + this.offsetX, 188 - (row - this.topRow) * 10);
                     }
                  }
                  break;
               case 6:
                  // Tile 6 is drawn 10 pixels right of its cell and counts as 5 pixels wide for
                  // the visibility test.
                  if(col * 25 + 10 + this.offsetX + 5 >= 16 && col * 25 + 10 + this.offsetX < 224) {
                     game.images.drawFrame(graphics, 21 + (this.tiles[row][col] - 1), col * 25 + 10 + this.offsetX, 188 - (row - this.topRow) * 10);
                  }
                  break;
               case 7:
                  if(col * 25 + this.offsetX + 25 >= 16 && col * 25 + this.offsetX < 224) {
                     // Spring tile: the normal frame without a spring jump, frame 40 while
                     // jumpTimer is negative, and frame 41 once it reaches 0. Every visible spring
                     // switches together, because the test reads the hero's state, not the tile's
                     // position.
                     if(!this.game.hero.springJump) {
                    	 game.images.drawFrame(graphics, 21 + (this.tiles[row][col] - 1), col * 25 + this.offsetX, 188 - (row - this.topRow) * 10);
                     }

                     if(this.game.hero.springJump && this.game.hero.jumpTimer < 0) {
                    	 game.images.drawFrame(graphics, 21 + 19, col * 25 + this.offsetX, 188 - (row - this.topRow) * 10);
                     }

                     if(this.game.hero.jumpTimer >= 0 && this.game.hero.springJump) {
                    	 game.images.drawFrame(graphics, 21 + 20, col * 25 + this.offsetX, 188 - (row - this.topRow) * 10);
                     }
                  }
                  break;
               case 8:
                  if(col * 25 + this.offsetX + 25 >= 16 && col * 25 + this.offsetX < 224) {
                     // Linear search through all 12 crumbling entries for this cell's row and
                     // column.
                     for(int s = 0; s < 12; ++s) {
                        // A tile 8 with no matching entry draws nothing. The entry's first value
                        // picks the normal frame; otherwise its second value below 6 picks frame
                        // 42, else 43.
                        if(row == this.crumbling[s][2] && col == this.crumbling[s][3]) {
                           if(this.crumbling[s][0] == 0) {
                        	   game.images.drawFrame(graphics, 21 + (this.tiles[row][col] - 1), col * 25 + this.offsetX, 188 - (row - this.topRow) * 10);
                           } else if(this.crumbling[s][1] < 6) {
                        	   game.images.drawFrame(graphics, 21 + 21, col * 25 + this.offsetX, 188 - (row - this.topRow) * 10);
                           } else {
                        	   game.images.drawFrame(graphics, 21 + 22, col * 25 + this.offsetX, 188 - (row - this.topRow) * 10);
                           }
                        }
                     }
                  }
                  break;
               case 9:
            	   game.images.drawFrame(graphics, 21 + (this.tiles[row][col] - 1), this.offsetX, 188 - (row - this.topRow) * 10);
                  break;
               case 10:
                  if(col * 25 + 6 + this.offsetX + 12 >= 16 && col * 25 + 6 + this.offsetX < 224) {
                	  // Tiles 10, 16 and 17 draw 6 pixels right of the cell and are raised by 7, 9
                	  // and 6 pixels.
                	  game.images.drawFrame(graphics, 21 + (this.tiles[row][col] - 1), this.offsetX + col * 25 + 6, 188 - (row - this.topRow) * 10 - 7);
                  }
                  break;
               case 15:
                  if(col * 25 + this.offsetX + 41 >= 16 && col * 25 + this.offsetX < 224) {
                	  // Tile 15 uses frame 44, raised 13 pixels, and counts as 41 pixels wide for
                	  // the visibility test.
                	  game.images.drawFrame(graphics, 21 + 23, this.offsetX + col * 25, 188 - (row - this.topRow) * 10 - 13);
                  }
                  break;
               case 16:
                  if(col * 25 + 6 + this.offsetX + 12 >= 16 && col * 25 + 6 + this.offsetX < 224) {
                	  // Tiles 16 to 19 use fixed frames 52 to 55 instead of the 21-based mapping.
                	  game.images.drawFrame(graphics, 52, this.offsetX + col * 25 + 6, 188 - (row - this.topRow) * 10 - 9);
                  }
                  break;
               case 17:
                  if(col * 25 + 6 + this.offsetX + 13 >= 16 && col * 25 + 6 + this.offsetX < 224) {
                	  game.images.drawFrame(graphics, 52 + 1, this.offsetX + col * 25 + 6, 188 - (row - this.topRow) * 10 - 6);
                  }
                  break;
               case 18:
                  if(col * 25 + 5 + this.offsetX + 15 + 16 >= 0 && col * 25 + 5 + this.offsetX < 224) {
                	  game.images.drawFrame(graphics, 52 + 2, this.offsetX + col * 25 + 5, 188 - (row - this.topRow) * 10 - 4);
                  }
                  break;
               case 19:
                  if(col * 25 + 5 + this.offsetX + 15 >= 16 && col * 25 + 5 + this.offsetX < 224) {
                	  game.images.drawFrame(graphics, 52 + 3, this.offsetX + col * 25 + 5, 188 - (row - this.topRow) * 10 - 4);
                  }
               }
            }
         }
      }

   }

   public void drawActors(Graphics graphics) {
      int index;
      // Movement happens inside drawing: each call moves every visible mover 5 pixels, so speed
      // follows how often render runs.
      for(index = 0; index < 30; ++index) {
         // Only movers within the 18 drawn rows move; the others keep their position until they
         // come into view.
         if(this.movers[index].row >= this.topRow && this.movers[index].row <= this.topRow + 13 + 5) {
            if(this.movers[index].movingLeft) {
               this.movers[index].x -= 5;
               // Clamps at the bound and reverses. Example: minX 25 and x 28 step to 23, which is
               // clamped to 25 and the mover turns right.
               if(this.movers[index].x <= this.movers[index].minX) {
                  this.movers[index].x = this.movers[index].minX;
                  this.movers[index].movingLeft = false;
                  // carry the hero along with the platform it stands on
                  if(index == this.game.hero.platformIndex && this.game.hero.onPlatform()) {
                     this.game.hero.scrollSpeed = -5;
                  }
               }
            } else {
               this.movers[index].x += 5;
               if(this.movers[index].x >= this.movers[index].maxX) {
                  this.movers[index].x = this.movers[index].maxX;
                  this.movers[index].movingLeft = true;
                  if(index == this.game.hero.platformIndex && this.game.hero.onPlatform()) {
                     this.game.hero.scrollSpeed = 5;
                  }
               }
            }

            // Adding topRow*10 to the stored y = 188 - row*10 gives the same screen y that
            // drawTiles uses for that row.
            game.images.drawFrame(graphics, 21 + (this.movers[index].type - 1), this.offsetX + this.movers[index].x, this.movers[index].y + this.topRow * 10);
         }
      }

      for(index = 0; index < 15; ++index) {
         if(this.shooters[index].row >= this.topRow && this.shooters[index].row <= this.topRow + 25) {
            // Shooters move 1 pixel per call. maxY equals minY + height*10, so moving down raises
            // y toward maxY, then the shooter clamps there and turns back.
            if(this.shooters[index].movingDown) {
               ++this.shooters[index].y;
               if(this.shooters[index].y > this.shooters[index].maxY) {
                  this.shooters[index].y = this.shooters[index].maxY;
                  this.shooters[index].movingDown = false;
               }
            } else {
               --this.shooters[index].y;
               if(this.shooters[index].y < this.shooters[index].minY) {
                  this.shooters[index].y = this.shooters[index].minY;
                  this.shooters[index].movingDown = true;
               }
            }

            // Cycles through five consecutive frames using game.frame modulo 5. For type 11 that
            // gives frames 31 to 35.
            game.images.drawFrame(graphics, 21 + (this.shooters[index].type - 1) + this.game.frame % 5, this.offsetX + this.shooters[index].x, this.shooters[index].y + this.topRow * 10);
         }
      }

   }

   /**
    * Must run after tiles is set and before drawActors, which reads every mover and shooter.
    * Unused entries keep row -1. More than 30 movers, 15 shooters or 12 crumbling tiles overflows
    * the arrays.
    */
   public void initEntities() {
      int moverIdx = 0;
      int below = 0;
      int shooterIdx = 0;
      int crumblingIdx = 0;

      // Fresh objects on each call, so calling again discards all previous actor positions.
      for(int idx = 0; idx < 30; ++idx) {
         this.movers[idx] = new Mover();
      }

      for(int idx = 0; idx < 15; ++idx) {
         this.shooters[idx] = new Shooter();
      }

      for(int idx = 0; idx < 30; ++idx) {
         this.movers[idx].row = -1;
      }

      for(int idx = 0; idx < 15; ++idx) {
         this.shooters[idx].row = -1;
      }

      // Scans rows upward and, within a row, columns from left to right; the mover markers depend
      // on this order.
      for(int row = 0; row < 220; ++row) {
         for(int col = 0; col < 8; ++col) {
            if(this.tiles[row][col] != 0) {
               switch(this.tiles[row][col]) {
               case 8:
                  // Crumbling tiles stay in the grid so drawTiles still draws them.
                  this.crumbling[crumblingIdx][0] = 0;
                  this.crumbling[crumblingIdx][1] = 0;
                  this.crumbling[crumblingIdx][2] = row;
                  this.crumbling[crumblingIdx][3] = col;
                  this.crumbling[crumblingIdx][4] = 0;
                  this.crumbling[crumblingIdx][5] = 0;
                  ++crumblingIdx;
                  break;
               case 4:
               case 5:
               case 13:
               case 14:
                  // 4/5 start a mover, 13 marks its left bound, 14 its right bound
                  if(this.tiles[row][col] == 13) {
                     this.movers[moverIdx].minX = col * 25;
                     this.tiles[row][col] = 0;
                  } else if(this.tiles[row][col] == 4 || this.tiles[row][col] == 5) {
                     this.movers[moverIdx].type = this.tiles[row][col];
                     this.movers[moverIdx].x = col * 25;
                     this.movers[moverIdx].y = 188 - row * 10;
                     this.movers[moverIdx].row = row;
                     // Type 4 gives width 25 and type 5 gives width 50.
                     this.movers[moverIdx].width = 25 * (this.tiles[row][col] - 3);
                     this.movers[moverIdx].height = 10;
                     this.movers[moverIdx].movingLeft = true;
                     this.tiles[row][col] = 0;
                  } else {
                     this.movers[moverIdx].maxX = col * 25;
                	  this.tiles[row][col] = 0;
                     ++moverIdx;
                  }
                  break;
               case 11:
                  int height = 0;

                  // travel range is the run of filled tiles below, left of this one
                  for(below = 1; below < 10 && this.tiles[row - below][col - 1] != 0; ++below) {
                     ++height;
                  }

                  this.shooters[shooterIdx].type = this.tiles[row][col];
                  // The shooter sits 22 pixels left of its marker's cell.
                  this.shooters[shooterIdx].x = col * 25 - 22;
                  this.shooters[shooterIdx].y = 188 - row * 10;
                  this.shooters[shooterIdx].row = row;
                  this.shooters[shooterIdx].width = 19;
                  this.shooters[shooterIdx].height = 14;
                  this.shooters[shooterIdx].movingDown = true;
                  this.shooters[shooterIdx].minY = 188 - row * 10;
                  // Example: row 20 with height 3 gives minY 188-200 = -12 and maxY 188-170 = 18.
                  this.shooters[shooterIdx].maxY = 188 - (row - height) * 10;
                  this.tiles[row][col] = 0;
                  ++shooterIdx;
               }
            }
         }
      }

   }
}
