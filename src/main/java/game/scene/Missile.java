/*
 * Runs a dropped pickup: a thrown arc, a bounce or bob, and a short flight onto the hero once it
 * is taken. spawn starts an item drop at a map position, and animate plays its bounce, tests
 * whether the hero can reach it, and credits item stock, score or hero.collect. spawnAt ejects a
 * kind-13 piece from an enemy; update moves it through its arc, bob and homing and adds gold when
 * homing ends. All states share step as a phase counter and lift as height above the ground. paint
 * and paintItem draw from two image sets whenever the last visibility check passed.
 */
package game.scene;

import app.core.MapRenderer;
import javax.microedition.lcdui.Graphics;

public final class Missile extends Actor {
   /**
    * Rotating index into GameScene.hazards that spawnAt advances while it probes for an inactive
    * entry.
    */
   public static byte slot;
   /**
    * Raised in spawnAt and lowered when update finishes homing; spawnAt does nothing once it
    * reaches 25.
    */
   public static byte activeCount;
   public boolean active;
   /**
    * True during the initial throw: the lift table in animate, or the direction steps in update.
    */
   private boolean launching;
   /**
    * Phase counter shared by every state; the launch, bob and homing code each reset or wrap it
    * themselves.
    */
   private byte step;
   private boolean visible;
   /**
    * Values 0 to 2 move right and 3 to 5 move left, with lower values in each half rising more
    * steeply.
    */
   private byte direction;
   private boolean smallBounce;
   public boolean homing;
   /**
    * 0 to 12 are stock items, 13 is the enemy-ejected piece, 14 to 18 give score, and any other
    * value goes to hero.collect.
    */
   private byte kind;
   private int spriteId;
   /**
    * Set by the first piece that starts homing in update; while it stays set, no other piece
    * starts homing there.
    */
   public static boolean coinHomingStarted;
   /**
    * Lets only one pickup sound play while it stays set.
    */
   public static boolean soundPlayed;
   public static byte dropSlot;
   /**
    * Height above the ground point, subtracted from offsetY when drawing and when building the
    * visibility box.
    */
   private short lift;

   public Missile() {
      this.active = false;
   }

   public final void spawn(byte kind, int posX, int posY, boolean smallBounce) {
      this.active = true;
      this.homing = false;
      this.launching = true;
      this.smallBounce = smallBounce;
      this.kind = kind;
      dropSlot = (byte)GameScreen.wrapValue(false, dropSlot, 0, 20, 1);
      this.offsetX = (short)posX;
      this.offsetY = (short)posY;
      this.step = 0;
      super.updateRow();
      // Stock kinds use sprite 28 plus the kind, so kind 3 gives 31; other kinds use 7 plus kind
      // minus 14, so kind 14 gives 7 and kind 18 gives 11.
      if (GameScreen.inRange(this.kind, 0, 12)) {
         this.spriteId = 28 + this.kind;
      } else {
         this.spriteId = 7 + this.kind - 14;
      }

      // Here speed and frame hold the sprite's width and height, which animate uses to size the
      // visibility box.
      this.speed = (byte)GameScreen.menuFile.getFrameWidth(this.spriteId);
      this.frame = (byte)GameScreen.menuFile.getFrameHeight(this.spriteId);
   }

   /**
    * Does nothing unless fewer than 25 pieces are active and the hero's roleAction is between 3
    * and 10.
    */
   public final void spawnAt(int enemyIndex) {
      if (activeCount < 25 && GameScreen.inRange(GameScene.hero.roleAction, 3, 10)) {
         this.active = true;
         this.kind = 13;

         // Probes up to 25 hazard slots from slot onward and raises activeCount once, on the first
         // inactive one.
         for (int attempt = 0; attempt < 25; attempt++) {
            if (!GameScene.hazards[slot].active) {
               activeCount++;
               break;
            }

            slot = (byte) GameScreen.wrapValue(false, slot, 0, 24, 1);
         }

         // Starts within 8 pixels of the enemy, clamped into the view, with lift 24 to 32 above
         // the enemy's frameIndex.
         this.offsetX = (short)(GameScene.enemies[enemyIndex].offsetX + GameScreen.randomInRange(-8, 8));
         this.offsetX = (short) GameScreen.clamp(this.offsetX, StageScene.viewLeft, StageScene.viewRight);
         this.offsetY = GameScene.enemies[enemyIndex].offsetY;
         this.lift = (short)(GameScene.enemies[enemyIndex].frameIndex + 24 + GameScreen.randomInRange(0, 8));
         super.updateRow();
         this.spriteId = 53;
         this.launching = true;
         this.smallBounce = false;
         this.homing = false;
         // speed and frame are zeroed so the bob in update starts from an unshifted position.
         this.speed = 0;
         this.frame = 0;
         this.step = 0;
         int minDirection = 0;
         int maxDirection = 5;
         // near a stage edge only directions pointing inward are allowed
         if (this.offsetX < StageScene.viewLeft + 5 + 48) {
            // The three launch steps move at most 3 × 16 = 48 pixels, so within 53 pixels of the
            // left edge only rightward directions 0 to 2 are drawn.
            maxDirection = 2;
         } else if (this.offsetX > StageScene.viewRight - 5 - 48) {
            minDirection = 3;
         }

         this.direction = (byte)GameScreen.randomInRange(minDirection, maxDirection);
      }
   }

   public final void update() {
      if (this.active) {
         if (this.homing) {
            // A 30-pixel gap shrinks by a third to 20, then by half to 10, then snaps to within 8
            // pixels; step 4 idles and step 5 retires the piece.
            this.step++;
            switch (this.step) {
               case 1:
                  this.offsetX += (GameScene.hero.offsetX - this.offsetX) / 3;
                  this.offsetY += (GameScene.hero.offsetY - this.offsetY) / 3;
                  super.updateRow();
                  // The lift target is 40 above the hero's frameIndex.
                  this.lift += (GameScene.hero.frameIndex + 40 - this.lift) / 3;
                  return;
               case 2:
                  this.offsetX += GameScene.hero.offsetX - this.offsetX >> 1;
                  this.offsetY += GameScene.hero.offsetY - this.offsetY >> 1;
                  super.updateRow();
                  this.lift += GameScene.hero.frameIndex + 40 - this.lift >> 1;
                  return;
               case 3:
                  this.offsetX = (short)(GameScene.hero.offsetX + GameScreen.randomInRange(-8, 8));
                  this.offsetY = GameScene.hero.offsetY;
                  this.row = GameScene.hero.row;
                  this.lift = (short)(GameScene.hero.frameIndex + 40 + GameScreen.randomInRange(0, 8));
                  return;
               case 5:
                  // Adds one gold, capped at 100; calls after step 5 do nothing.
                  this.active = false;
                  if (++StageScene.gold > 100) {
                     StageScene.gold = 100;
                  }

                  activeCount--;
               default:
                  return;
            }
         } else {
            if (this.launching) {
               // Three calls add the direction's dx to x and dy to lift, so direction 0 moves 12
               // pixels and rises 60; the fourth call ends launching and resets step.
               this.step++;
               if (this.step > 3) {
                  this.launching = false;
                  this.step = 0;
               } else {
                  int dx = 0;
                  int dy = 0;
                  switch (this.direction) {
                     case 0:
                        dx = 4;
                        dy = 20;
                        break;
                     case 1:
                        dx = 12;
                        dy = 16;
                        break;
                     case 2:
                        dx = 16;
                        dy = 12;
                        break;
                     case 3:
                        dx = -4;
                        dy = 20;
                        break;
                     case 4:
                        dx = -12;
                        dy = 16;
                        break;
                     case 5:
                        dx = -16;
                        dy = 12;
                  }

                  this.offsetX += dx;
                  this.lift += dy;
               }
            } else {
               // step runs 0 to 15, so step >> 1 gives eight phases of two ticks each and frame
               // traces 0, 1, 2, 1, 0, -1, -2, -1 as a vertical bob.
               switch (this.step >> 1) {
                  case 0:
                  case 4:
                     this.frame = 0;
                     break;
                  case 1:
                  case 3:
                     this.frame = 1;
                     break;
                  case 2:
                     this.frame = 2;
                     break;
                  case 5:
                  case 7:
                     this.frame = -1;
                     break;
                  case 6:
                     this.frame = -2;
               }

               this.step = (byte) GameScreen.wrapValue(false, this.step, 0, 15, 1);
               if (!coinHomingStarted) {
                  switch (GameScene.hero.roleAction) {
                     case 0:
                     case 1:
                     case 2:
                        // Needs a hero that is not in noHit and a piece within 4 pixels of the
                        // drawn area horizontally.
                        if (!GameScene.hero.noHit && GameScreen.inRange(this.offsetX, GameScreen.drawRect.getLeft() - 4, GameScreen.drawRect.getRight() + 4)) {
                           coinHomingStarted = true;
                           this.homing = true;
                           this.step = 0;
                        }
                  }
               }
            }

            // A 10 by 10 box around the drawn centre decides whether paint draws the piece.
            GameScreen.bufferRect.setBounds(this.offsetX - 5 + this.speed, this.offsetY - this.lift + this.frame - 5, 10, 10);
            this.visible = GameScreen.bufferRect.intersects(GameScreen.drawRect);
         }
      }
   }

   public final void paint(Graphics graphics) {
      if (this.active && this.visible) {
         int frameOffset = 0;
         // Homing steps 0 and 3 use the next image in the set.
         if (this.homing) {
            switch (this.step) {
               case 0:
               case 3:
                  frameOffset = 1;
            }
         }

         // Anchor 3 centres the image both ways; positions become screen coordinates by
         // subtracting drawRect's origin.
         graphics.drawImage(MapRenderer.backScene.getImage(this.spriteId + frameOffset), this.offsetX + this.speed - GameScreen.drawRect.getLeft(), this.offsetY - this.lift + this.frame - GameScreen.drawRect.getTop() + 41, 3);
      }
   }

   protected final void paintItem(Graphics graphics) {
      if (this.active && this.visible) {
         // Anchor 33 places the bottom centre of the image on the ground point, raised by lift.
         graphics.drawImage(GameScreen.menuFile.getImage(this.spriteId), this.offsetX - GameScreen.drawRect.getLeft(), this.offsetY - this.lift - GameScreen.drawRect.getTop() + 41, 33);
      }
   }

   protected static void release() {
   }

   protected final void animate() {
      if (this.active) {
         if (this.launching) {
            // The short bounce sets lift 4, 0, 2, 1, 0 over steps 0 to 4; the long drop falls from
            // 40 with rebounds peaking at 16 and 8 and ends at step 13.
            if (this.smallBounce) {
               switch (this.step) {
                  case 0:
                     this.lift = 4;
                     break;
                  case 1:
                     this.lift = 0;
                     break;
                  case 2:
                     this.lift = 2;
                     break;
                  case 3:
                     this.lift = 1;
                     break;
                  case 4:
                     this.lift = 0;
                     this.launching = false;
               }
            } else {
               switch (this.step) {
                  case 0:
                     this.lift = 40;
                     break;
                  case 1:
                     this.lift = 32;
                     break;
                  case 2:
                  case 5:
                     this.lift = 16;
                     break;
                  case 3:
                  case 8:
                     this.lift = 0;
                     break;
                  case 4:
                     this.lift = 12;
                     break;
                  case 6:
                     this.lift = 14;
                     break;
                  case 7:
                  case 10:
                     this.lift = 8;
                     break;
                  case 9:
                     this.lift = 5;
                     break;
                  case 11:
                     this.lift = 6;
                     break;
                  case 12:
                     this.lift = 2;
                     break;
                  case 13:
                     this.launching = false;
                     this.lift = 0;
               }
            }

            // step rises after the table is read, so the Nth call uses row N minus one.
            this.step++;
         } else {
            // A picked item spends one call homing, and the next call retires it.
            if (this.homing) {
               this.active = false;
               return;
            }

            boolean inReach = false;
            switch (GameScene.hero.roleAction) {
               case 0:
               case 1:
                  // Only roleAction 0 or 1 can pick up: rows at most one apart and a horizontal
                  // gap of 0 to 31, since abs >> 3 <= 3 holds only there.
                  inReach = Math.abs(this.row - GameScene.hero.row) <= 1 && Math.abs(this.offsetX - GameScene.hero.offsetX) >> 3 <= 3;
            }

            if (inReach) {
               boolean picked;
               if (GameScreen.inRange(this.kind, 0, 12)) {
                  byte itemKind = this.kind;
                  boolean stored = false;

                  // first pass looks for a slot of this kind, second for a free slot
                  search:
                  for (int pass = 0; pass < 2; pass++) {
                     // itemStock holds pairs of kind and count, with -1 marking a free pair; a
                     // matching pair already at 99 ends the search with nothing stored.
                     for (byte index = 0; index < GameScreen.itemStock.length; index += 2) {
                        if (GameScreen.itemStock[index] == (pass == 0 ? itemKind : -1)) {
                           if (GameScreen.itemStock[index + 1] < 99) {
                              GameScreen.itemStock[index + 1]++;
                              // A newly opened pair also has its stock index queued in itemQueue.
                              if (pass == 1) {
                                 StageScene.queueSize++;
                                 GameScreen.itemStock[index] = itemKind;
                                 int checked = 0;

                                 // close the gaps in the ring of six queue entries
                                 for (int cursor = StageScene.queueHead; checked < GameScreen.itemQueue.length; checked++) {
                                    if (GameScreen.itemQueue[cursor] != -1) {
                                       cursor = GameScreen.wrapValue(false, cursor, 0, 6, 1);
                                    } else {
                                       // remaining counts the ring entries left to scan; when it
                                       // reaches zero, everything after the gap is empty and
                                       // packing stops.
                                       int remaining = 6 - checked;

                                       for (int source = GameScreen.wrapValue(false, cursor, 0, 6, 1); remaining > 0; source = GameScreen.wrapValue(false, source, 0, 6, 1)) {
                                          if (GameScreen.itemQueue[source] != -1) {
                                             GameScreen.itemQueue[cursor] = GameScreen.itemQueue[source];
                                             GameScreen.itemQueue[source] = -1;
                                             break;
                                          }

                                          remaining--;
                                       }

                                       if (remaining <= 0) {
                                          break;
                                       }

                                       cursor = GameScreen.wrapValue(false, cursor, 0, 6, 1);
                                    }
                                 }

                                 // An empty head means the queue was empty; otherwise the index
                                 // goes just before the head, so with head 2 and entries at 2 and
                                 // 3 it lands at 1.
                                 if (GameScreen.itemQueue[StageScene.queueHead] == -1) {
                                    GameScreen.itemQueue[StageScene.queueHead] = index;
                                 } else {
                                    GameScreen.itemQueue[GameScreen.wrapValue(false, StageScene.queueHead, 0, 6, -1)] = index;
                                 }
                              }

                              stored = true;
                           }

                           break search;
                        }
                     }
                  }

                  picked = stored;
               } else if (GameScreen.inRange(this.kind, 14, 18)) {
                  // Kinds 14 to 18 give 200, 500, 1000, 2000 and 3000 points and always count as
                  // picked.
                  int points = 0;
                  switch (this.kind) {
                     case 14:
                        points = 200;
                        break;
                     case 15:
                        points = 500;
                        break;
                     case 16:
                        points = 1000;
                        break;
                     case 17:
                        points = 2000;
                        break;
                     case 18:
                        points = 3000;
                  }

                  GameScene.hero.score += points;
                  picked = true;
               } else {
                  picked = GameScene.hero.collect(this.kind);
               }

               if (picked) {
                  // A picked item moves to the hero's row and 8 pixels toward the hero before
                  // homing.
                  this.offsetY = GameScene.hero.offsetY;
                  this.row = GameScene.hero.row;
                  if (this.offsetX != GameScene.hero.offsetX) {
                     this.offsetX += this.offsetX < GameScene.hero.offsetX ? 8 : -8;
                  }

                  this.homing = true;
                  if (!soundPlayed) {
                     soundPlayed = true;
                     // Sound 5 plays for stock items, 7 for score items and 6 otherwise.
                     GameScreen.playSoundEffect(GameScreen.inRange(this.kind, 0, 12) ? 5 : (GameScreen.inRange(this.kind, 14, 18) ? 7 : 6));
                  }
               }
            }
         }

         // The box spans the sprite width centred on offsetX and starts at the lifted ground
         // point.
         GameScreen.bufferRect.setBounds(this.offsetX - (this.speed >> 1), this.offsetY - this.lift, this.speed, -this.frame);
         this.visible = GameScreen.bufferRect.intersects(GameScreen.drawRect);
      }
   }
}
