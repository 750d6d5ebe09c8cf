package game.scene;

import app.core.MapRenderer;
import javax.microedition.lcdui.Graphics;

public abstract class Arena extends Actor {
   public static short viewLeft;
   public static short viewRight;
   public static short cameraMinX;
   public static short cameraMaxX;
   public byte actionId;
   public byte roleAction;
   public int actionFrame;
   public short actionData;
   protected int actionBase;
   protected MapRenderer[] hitBoxes;
   public boolean facing;
   public boolean noHit;
   protected boolean hitBehind;
   public boolean enabled;
   public short hp;
   public short lastHp;
   public byte blinkTimer = -1;
   public byte frameIndex;

   /** Sets the walkable x-range of the arena; the camera stays inside it. */
   public static void setView(int left, int right) {
      viewLeft = (short) left;
      viewRight = (short) right;
      cameraMinX = (short) left;
      cameraMaxX = (short) Math.max(left, right - 240);
   }

   protected abstract void paint(Graphics g);

   protected abstract void release();

   public abstract void paintHud(Graphics g);

   public abstract boolean isHitByShot(int index);

   protected void setRoleAction(byte s) {
      this.roleAction = s;
      this.actionFrame = 0;
   }

   /** One tile step: 0 up, 1 down, 2 left, 3 right. */
   protected final void walk(byte dir) {
      switch (dir) {
         case 0:
            this.offsetY -= 8;
            break;
         case 1:
            this.offsetY += 8;
            break;
         case 2:
            this.offsetX -= 8;
            break;
         default:
            this.offsetX += 8;
      }
      this.updateRow();
   }

   protected final boolean tryStep(boolean behind) {
      return this.isStepBlocked(behind, false);
   }

   /**
    * True when the step ahead (or behind) is blocked: it would leave the actor's x-range, or the next tile at body height is
    * blocked or off the map. A pushable block stops only with pushBlocks.
    */
   protected final boolean isStepBlocked(boolean behind, boolean pushBlocks) {
      if (this.facing ^ behind ? this.offsetX + 8 > this.maxX() : this.offsetX - 8 < this.minX()) {
         return true;
      }
      int col = this.frontColumn(behind, 0);
      int row = this.row - 1;
      return !GameScreen.inRange(col, 0, GameScene.mapColumns - 1) || !GameScreen.inRange(row, 0, GameScene.mapRows - 1)
            || GameScene.isBlockedTile(pushBlocks, col + row * GameScene.mapColumns);
   }

   private int frontColumn(boolean behind, int ahead) {
      boolean right = this.facing ^ behind;
      int col = this.offsetX >> 3;
      if (right) {
         return col + (behind ? this.leftExtent() : this.rightExtent()) + ahead;
      }
      return col - (behind ? this.rightExtent() : this.leftExtent()) - 1 - ahead;
   }

   protected final boolean isUpBlocked() {
      return this.isLaneBlocked(true);
   }

   protected final boolean isDownBlocked() {
      return this.isLaneBlocked(false);
   }

   /** True when the lane above (up) or below is blocked over the footprint, or off the map. */
   protected final boolean isLaneBlocked(boolean up) {
      int row = this.row + (up ? -2 : 0);
      if (!GameScreen.inRange(row, 0, GameScene.mapRows - 1)) {
         return true;
      }
      int col = (this.offsetX >> 3) - (this.facing ? this.leftExtent() : this.rightExtent());
      for (int i = 0; i < this.widthTiles(); ++i, ++col) {
         if (!GameScreen.inRange(col, 0, GameScene.mapColumns - 1) || GameScene.isBlockedTile(true, col + row * GameScene.mapColumns)) {
            return true;
         }
      }
      return false;
   }

   protected final int minX() {
      return viewLeft + (this.leftExtent() << 3);
   }

   protected final int maxX() {
      return viewRight - (this.rightExtent() << 3);
   }

   /** Footprint behind the x position, in tiles. */
   public final int leftExtent() {
      return 2;
   }

   /** Footprint in front of the x position, in tiles. */
   public final int rightExtent() {
      return 2;
   }

   public final int widthTiles() {
      return this.leftExtent() + this.rightExtent();
   }

   public final int frontX() {
      return this.offsetX + ((this.facing ? this.rightExtent() : -this.rightExtent()) << 3);
   }

   public final int backX() {
      return this.offsetX - ((this.facing ? this.leftExtent() : -this.leftExtent()) << 3);
   }

   protected final int extentDifference() {
      return this.leftExtent() - this.rightExtent();
   }

   /** Index into the tile map of the tile d tiles ahead, one lane above the body: add mapColumns for body height. */
   protected final int tileIndexOf(byte d) {
      return this.frontColumn(false, d) + (this.row - 2) * GameScene.mapColumns;
   }

   /** Puts the feet on the lane the y position falls in. */
   protected final void snapToFloor() {
      this.updateRow();
      this.offsetY = (short) (GameScene.mapTopY + (this.row << 3));
   }

   /** Loads the frames firstId .. firstId+count-1, with palettes pal1/pal2 (-1: none). */
   protected final void loadSprite(int count, int firstId, boolean force, int pal1, int pal2) {
      this.clearAction();
      this.actionBase = firstId;
      this.hitBoxes = new MapRenderer[count];
      for (int i = 0; i < count; ++i) {
         this.hitBoxes[i] = new MapRenderer(false, firstId + i, 1, pal1, pal2, force);
      }
   }

   /** Draws the current frame's layer only. */
   protected final void setIdleAction(byte layer) {
      this.drawFrame(layer, true, (byte) 127, (byte) 127);
   }

   /** Draws the current frame: the base and layers a/b, or with invert false all but a/b. */
   protected final void showLayers(boolean invert, byte a, byte b) {
      this.drawFrame((byte) 0, invert, a, b);
   }

   /** Frame ids past the loaded set (Role uses 1000 while a boss is out of sight) draw nothing. */
   private void drawFrame(byte layer, boolean invert, byte a, byte b) {
      if (this.actionData - this.actionBase >= this.hitBoxes.length) {
         return;
      }
      this.hitBoxes[this.actionData - this.actionBase].paintGroup(false, 0, this.offsetX + (this.facing ? this.speed : -this.speed),
            this.offsetY + this.frame - this.frameIndex, this.facing ? 40 : 36, this.facing ? 2 : 0, layer, invert, a, b);
   }

   /** Bar frame of width w. */
   protected final void drawBar(int x, int y, int w, int c1, int c2) {
      GameScreen.drawLineColored(c1, x - 1, y - 1, w + 2, 7);
      GameScreen.drawLineColored(c2, x, y, w + 1, 6);
   }

   /** Bar background. */
   protected final void drawBar(int x, int y, int w, int c) {
      GameScreen.drawLineColored(c, x, y, w, 5);
   }

   /** Trail of the value before the last hit. */
   protected final void drawBar(int x, int y, int last, int full, int w, int c) {
      GameScreen.drawLineColored(c, x, y, last * w / full, 5);
   }

   /** Current value: hp (red) or gauge (gold). */
   protected final void drawBar(boolean hpStyle, int v, int full, int w, int x, int y) {
      GameScreen.drawLineColored(hpStyle ? 14680064 : 16763904, x, y, v * w / full, 5);
   }

   /** Runs the hit blink; when it ends the trail catches up with hp. */
   protected final void updateHitBlink() {
      if (this.blinkTimer >= 0 && ++this.blinkTimer <= 10) {
         return;
      }
      this.blinkTimer = -1;
      this.lastHp = this.hp;
   }

   protected final void clearAction() {
      if (this.hitBoxes != null) {
         for (int i = 0; i < this.hitBoxes.length; ++i) {
            this.hitBoxes[i].release();
         }
         this.hitBoxes = null;
      }
   }
}
