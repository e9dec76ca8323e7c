/*
 * Scrolls a map view using an off-screen canvas that is 32 pixels larger than the view each way
 * and is treated as wrapping around at its edges. scrollBy and setCameraTo move the camera,
 * applying a dead zone, a minimum step and a map-edge clamp unless a full repaint is asked for.
 * Each move calls refreshView, which repaints only the strips the move exposed, through the
 * subclass's drawTile, split by drawWrapped at the canvas seam. drawMap then copies the canvas to
 * the screen in up to four pieces, starting at pixelX and pixelY taken modulo the canvas size.
 * View and map sizes are static and shared by every instance.
 */
package work.actor;

import app.item.Sprite;
import compat.midp.lcdui.Graphics;
import compat.midp.lcdui.Image;

public abstract class Viewport {
   /**
    * Map size in pixels; bounds the camera in scrollBy.
    */
   public static int mapWidth;
   public static int mapHeight;

   /**
    * Set by each constructor call, so the last Viewport built defines these for all instances.
    */
   public static int viewWidth;
   public static int viewHeight;

   public int pixelX;
   public int pixelY;

   protected int cameraX;  //相机位置=像素
   protected int cameraY;
   /**
    * Camera position at the last repaint; refreshView compares against it to skip unchanged frames
    * and to find the strip to redraw.
    */
   private int lastCameraX;
   private int lastCameraY;
   private Image canvas;   //画布
   private Graphics graphics;
   /**
    * These hold the canvas width and height, that is, the view size plus 32.
    */
   protected int tileWidth;
   protected int tileHeight;

   //构造
   public Viewport(int width, int height) {
      viewWidth = width;
      viewHeight = height;
      this.canvas = Image.createImage(viewWidth + 32, viewHeight + 32);
      this.graphics = this.canvas.getGraphics();
      this.tileWidth = this.canvas.getWidth();
      this.tileHeight = this.canvas.getHeight();
      // The canvas starts as a solid fill, so areas not yet painted by drawTile show a flat color.
      this.graphics.setColor(0x596673);
      this.graphics.fillRect(0, 0, viewWidth + 32, viewHeight + 32);
   }
   //计算相机位置
   public final void setCameraTo(int targetX, int targetY, boolean full) {
      // Converts the absolute target into a delta, so the same dead zone and clamping as scrollBy
      // apply unless full is set.
      this.scrollBy(targetX - this.cameraX, targetY - this.cameraY, full);
   }
   //输出内容到画布
   public final void drawMap(Graphics target) {
      // Example with a 272-pixel canvas and a 240-pixel view: pixelX 300 gives offsetX 28 and
      // firstWidth 244, which drawClipped trims to 240, while restWidth is -4 and that piece is
      // skipped.
      int offsetX = this.pixelX % this.tileWidth;
      int offsetY = this.pixelY % this.tileHeight;
      int firstWidth = this.tileWidth - offsetX;
      int firstHeight = this.tileHeight - offsetY;
      int restWidth = viewWidth - firstWidth;
      int restHeight = viewHeight - firstHeight;
      // The four calls copy the canvas right of and below the offset first, then the wrapped left
      // and top parts placed after it.
      drawClipped(target, this.canvas, offsetX, offsetY, firstWidth, firstHeight, 0, 0);
      drawClipped(target, this.canvas, 0, offsetY, restWidth, firstHeight, firstWidth, 0);
      drawClipped(target, this.canvas, offsetX, 0, firstWidth, restHeight, 0, firstHeight);
      drawClipped(target, this.canvas, 0, 0, restWidth, restHeight, firstWidth, firstHeight);
   }

   //绘 4格，屏幕切分的刷新
   private void drawWrapped(int startX, int startY, int offsetX, int offsetY, int direction, boolean full, int deltaX, int deltaY, int prevX, int prevY) {
      // Part 1 runs from the split point to the canvas's bottom-right edge. Parts 2, 4 and 8 are
      // the wrapped left strip, top strip and top-left corner, each with offsetX or offsetY
      // shifted back by one canvas size, and each is drawn only when the split is past zero on
      // that axis.
      this.drawTile(this.graphics, 1, startX, startY, this.tileWidth - startX, this.tileHeight - startY, offsetX, offsetY, direction, full, deltaX, deltaY, prevX, prevY);
      if (startX > 0) {
         this.drawTile(this.graphics, 2, 0, startY, startX, this.tileHeight - startY, offsetX - this.tileWidth, offsetY, direction, full, deltaX, deltaY, prevX, prevY);
      }

      if (startY > 0) {
         this.drawTile(this.graphics, 4, startX, 0, this.tileWidth - startX, startY, offsetX, offsetY - this.tileHeight, direction, full, deltaX, deltaY, prevX, prevY);
      }

      if (startX > 0 && startY > 0) {
         this.drawTile(this.graphics, 8, 0, 0, startX, startY, offsetX - this.tileWidth, offsetY - this.tileHeight, direction, full, deltaX, deltaY, prevX, prevY);
      }

   }

   //绘 指定位置，图床 到 画布Graphics
   private static void drawClipped(Graphics target, Image source, int srcX, int srcY, int width, int height, int destX, int destY) {
      // Empty or negative pieces are skipped, and oversized ones are trimmed to the view; any
      // exception from the blit is caught, and that piece is left undrawn.
      if (width > 0 && height > 0) {
         width = width > viewWidth ? viewWidth : width;
         height = height > viewHeight ? viewHeight : height;

         try {
            Sprite.draw(target, source, srcX, srcY, width, height, 0, destX, destY, 0);
         } catch (Exception e) {
            ;
         }

      }
   }

   private void refreshView(boolean full, int direction) {
      // Repaints only when forced or when the camera moved since the last repaint; items are
      // refreshed first.
      if (full || this.lastCameraX != this.cameraX || this.lastCameraY != this.cameraY) {
         MapView.getInstance().refreshItems(full, MapView.getInstance().pendingItems);
         int curX = this.cameraX % this.tileWidth;
         int curY = this.cameraY % this.tileHeight;
         int prevX = this.lastCameraX % this.tileWidth;
         int prevY = this.lastCameraY % this.tileHeight;
         int deltaX = this.cameraX - this.lastCameraX;
         int deltaY = this.cameraY - this.lastCameraY;
         // movedX is where the previous canvas offset lands after the move; outside 0 to the
         // canvas size, the move crosses the seam. With a 272 canvas, prevX 260 and deltaX 16 give
         // movedX 276, so the strip is drawn as 12 pixels up to the seam, then 4 pixels from 0.
         int movedX = prevX + deltaX % this.tileWidth;
         int movedY = prevY + deltaY % this.tileHeight;
         // In scrollBy's incremental path each call changes one axis only, so an else-if chain
         // over the axes covers a seam crossing; a full repaint never splits.
         if (!full && (movedX >= this.tileWidth || movedX < 0 || movedY >= this.tileHeight || movedY < 0)) {
            if (movedX >= this.tileWidth) {
               this.drawWrapped(this.tileWidth, curY, this.tileWidth, 0, direction, full, this.tileWidth - prevX, deltaY, prevX, prevY);
               this.drawWrapped(curX, curY, 0, 0, direction, full, movedX - this.tileWidth, deltaY, 0, prevY);
            } else if (movedX < 0) {
               this.drawWrapped(0, curY, -this.tileWidth, 0, direction, full, -prevX, deltaY, prevX, prevY);
               this.drawWrapped(curX, curY, 0, 0, direction, full, movedX, deltaY, this.tileWidth, prevY);
            } else if (movedY >= this.tileHeight) {
               this.drawWrapped(curX, this.tileHeight, 0, this.tileHeight, direction, full, deltaX, this.tileHeight - prevY, prevX, prevY);
               this.drawWrapped(curX, curY, 0, 0, direction, full, deltaX, movedY - this.tileHeight, prevX, 0);
            } else if (movedY < 0) {
               this.drawWrapped(curX, 0, 0, -this.tileHeight, direction, full, deltaX, -prevY, prevX, prevY);
               this.drawWrapped(curX, curY, 0, 0, direction, full, deltaX, movedY, prevX, this.tileHeight);
            }
         } else {
            this.drawWrapped(curX, curY, 0, 0, direction, full, deltaX, deltaY, prevX, prevY);
         }

         // Both axes are recorded here. When scrollBy moves in X and Y, the second refreshView
         // call sees only the Y move, since scrollBy adds dy after the X refresh.
         this.lastCameraX = this.cameraX;
         this.lastCameraY = this.cameraY;
      }

   }

   /**
    * Subclass hook that paints one canvas rectangle. It receives the part code from drawWrapped,
    * the wrap offsets, the direction (0 for +y or full, 1 for +x, 2 for -y, 3 for -x), the move
    * deltas and the previous offsets.
    */
   protected abstract void drawTile(Graphics target, int part, int srcX, int srcY, int width, int height, int offsetX, int offsetY, int direction, boolean full, int deltaX, int deltaY, int prevX, int prevY);

   public final void scrollBy(int dx, int dy, boolean full) {
      // A forced full repaint, or a jump larger than the view on either axis, moves the camera by
      // the exact delta and repaints everything.
      if (full || viewWidth < Math.abs(dx) || viewHeight < Math.abs(dy)) {
         this.cameraX += dx;
         this.cameraY += dy;
         this.refreshView(true, 0); //全屏幕重绘
      } else {

         // A left or up move is at least 16 pixels and stops at 0: with dx -5, cameraX 100 gives
         // -16, and cameraX 10 gives -10.
         if (dx < 0) {
            if (this.cameraX - 16 < 0) {
               dx = -this.cameraX;
            } else if (16 > -dx) {
               dx = -16;
            }
         } else if (dx > 32) {
            if (this.cameraX + 16 > mapWidth - this.tileWidth) {
               dx = mapWidth - this.tileWidth - this.cameraX;
            } else if (dx - 32 < 16) {
               dx = 16;
            }
         } else {
            dx = 0;
         }

         if (dy < 0) {
            if (this.cameraY - 16 < 0) {
               dy = -this.cameraY;
            } else if (16 > -dy) {
               dy = -16;
            }
         } else if (dy > 32) {
            if (this.cameraY + 16 > mapHeight - this.tileHeight) {
               dy = mapHeight - this.tileHeight - this.cameraY;
            } else if (dy - 32 < 16) {
               dy = 16;
            }
         } else {
            dy = 0;
         }

         this.cameraX += dx;
         // Each axis repaints only if it still moves after this rounding.
         if (dx != 0) {
            this.refreshView(full, dx > 0 ? 1 : 3);
         }

         this.cameraY += dy;

         if (dy != 0) {
            this.refreshView(full, dy > 0 ? 0 : 2);
         }

      }
   }
}
