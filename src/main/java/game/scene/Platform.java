package game.scene;

import app.core.GameCanvas;
import app.core.MapRenderer;

/** A breakable container of a stage: broken by the hero's basic attack, it drops its item. */
public final class Platform {
   public static byte blockCount;
   public byte row;
   public boolean inFront;
   private short x;
   private short y;
   private byte item;
   private byte kind;
   private boolean broken;

   public final void setRect(int x, int y, int item, int kind) {
      this.x = (short) x;
      this.y = (short) y;
      this.item = (byte) item;
      this.kind = (byte) kind;
      this.broken = false;
      this.row = (byte) (y - GameScene.mapTopY >> 3);
   }

   public final void update() {
      StageScene hero = GameScene.hero;
      int reach = hero.facing ? this.x - hero.offsetX : hero.offsetX - this.x;
      if (!this.broken && hero.roleAction == 3 && hero.actionFrame == 1
            && Math.abs(this.row - hero.row) <= 1 && reach >= 0 && reach <= 48) {
         this.broken = true;
         GameScene.itemDrops[Missile.dropSlot].spawn(this.item, this.x, this.y, false);
      }
   }

   public final void paint() {
      if (!this.broken) {
         GameCanvas.graphics.drawImage(MapRenderer.backScene.getImage(this.kind), this.x - GameScreen.drawRect.getLeft(),
               this.y - GameScreen.drawRect.getTop() + 41, 33);
      }
   }

   public static void release() {
   }
}
