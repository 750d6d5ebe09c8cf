/*
 * Runs the player character of a stage as a per-tick state machine keyed on roleAction, where each
 * state counts its own progress in actionFrame. update() reads input and triggers each state's
 * frame-specific side effects, tick() turns the state and frame into an action code in actionData
 * and advances the frame, and updateAnimFrame() derives speed and frame from that code, which
 * later serve as horizontal and vertical draw offsets. State changes go through changeState(),
 * which clears per-state flags, spawns effect bullets into GameScene.bullets at Enemy.cycle and
 * sets noHit. Damage to enemies comes from attackTarget() on melee frames and fireWeapon() during
 * skills, and both add to score. Lives, gold and the skill queue are static and shared with
 * GameScreen.itemStock and itemQueue, and paint(), paintShadow() and paintHud() draw relative to
 * GameScreen.drawRect, which updateCamera() positions from the player.
 */
package game.scene;

import app.core.CollisionBox;
import app.core.MapRenderer;
import javax.microedition.lcdui.Graphics;

public final class StageScene extends Arena {
   /**
    * Set for the unhittable window that follows state 28; update() counts flashTimer up and, once
    * it passes 16, clears the flag and makes the player hittable again unless a state in 8..9 or
    * 13..25 is running.
    */
   private boolean flashActive;
   private byte flashTimer;
   /**
    * Static so it survives a new StageScene; the constructor resets it to 3 only when
    * MenuScreen2.resumeRequested is set, each entry into state 28 decrements it, and the HUD shows
    * lives - 1.
    */
   public static byte lives;
   /**
    * Static gold from 0 to 100: item 22 sets it to 100, state 13 needs at least 100 and drains it
    * by 5 per tick, and the HUD bar blinks while it is full.
    */
   public static byte gold;
   /**
    * Damage of the current hit: 10 times a mode or state multiplier, then randomised by up to a
    * fifth either way in attackTarget() and fireWeapon().
    */
   public byte hitDamage;
   /**
    * Latched during mode-0 melee scans when any enemy reports isNear(); it extends the current
    * chain step and allows chaining with soft key B, and every changeState() clears it.
    */
   private boolean targetFound;
   /**
    * In attackTarget() mode 1 (lockedRight in mode 2) a set lock keeps the first enemy found while
    * that enemy is not in roleAction 6 (7 for mode 2); every changeState() clears both.
    */
   public boolean lockedLeft;
   public boolean lockedRight;
   /**
    * Cleared on every state change; in state 9 it decides whether frames 2 and 13 play or are
    * skipped, and in paint() it picks the layer shown for action code 135.
    */
   public boolean dropping;
   /**
    * Cleared when state 25 fires on frame 6 and set again once that skill's bullets are gone, so
    * it reads false while the skill is resolving.
    */
   public boolean wasHit;
   /**
    * Horizontal distance to the chosen enemy, measured by attackTarget() mode 3 (0 when nothing
    * was hit); paint() uses it as the reach of the line drawn on tick 2 of state 9.
    */
   private byte gap;
   /**
    * Counts chained melee steps: reset on entering state 3 and incremented on entering 4 to 7;
    * once it exceeds 4 the next chain step is a random pick of state 8 or 9.
    */
   private byte stepCount;
   /**
    * Double-tap detection: pressing starts on a left or right key in states 0 and 1, pressTicks
    * allows the second tap 10 ticks, and firstTapRight records which key must repeat to enter
    * state 10.
    */
   public boolean pressing;
   private byte pressTicks;
   private boolean firstTapRight;
   /**
    * Positions of the effect images in state 10, taken from offsetX plus speed and offsetY plus
    * frame; the prev pair holds the values from the previous update so paint() can draw two images
    * at once.
    */
   private short effectX;
   private short effectY;
   private short prevEffectX;
   private short prevEffectY;
   /**
    * Image indices for those effects, set in tick() for state 10; prevEffectIcon keeps the value
    * of the previous tick.
    */
   private int effectIcon;
   private int prevEffectIcon;
   /**
    * Index in GameScene.bullets of the shot spawned by the current skill, read just before the
    * spawn call; fireWeapon() asks each enemy whether that shot hits it.
    */
   public byte shotSlot;
   /**
    * While true, updateCamera() eases toward its target at 8 pixels per tick instead of snapping;
    * lastCamX holds the previous tick's target.
    */
   public boolean scrolling;
   private int lastCamX;
   /**
    * Index into GameScreen.itemQueue of the selected skill slot, while queueSize counts filled
    * slots; each itemQueue entry points at an even itemStock index holding a skill id, and the
    * next odd index holds its remaining uses.
    */
   public static byte queueHead;
   /**
    * Shows the skill wheel over the player; changeState() closes it whenever the player leaves
    * state 0 or 1 for a state other than 0 or 1.
    */
   public boolean skillWheelOpen;
   public static byte queueSize;
   /**
    * A timed boost that doubles most melee multipliers in attackTarget(); comboTimer counts its
    * ticks in update().
    */
   public boolean comboActive;
   private short comboTimer;
   /**
    * Draws a skill banner in paintHud(); skill states raise it on entry and clear it on a set
    * frame.
    */
   public boolean showBanner;
   /**
    * The hit counter appears once hitCount reaches 6 and hides when bannerTicks passes 4; each
    * landed hit resets bannerTicks to 0, and hitCount itself is cleared when bannerTicks passes
    * 28.
    */
   private boolean showHitCount;
   private short hitCount;
   private byte bannerTicks;
   /**
    * Running score, reset by enter() only in stageMode 0; every hit adds
    * GameScreen.scaleByDifficulty of a base value.
    */
   public int score;
   /**
    * Direction for states 26 and 27: true steps with move 3, false with move 2.
    */
   public boolean knockFacing;
   /**
    * Set on frame 4 of state 12 when hp is 0 or below; it stops the return to idle on frame 6,
    * hides the shadow and changes how action code 147 is layered.
    */
   public boolean finished;
   /**
    * Cleared on entering state 0; while set, paint() shifts the pose for action code 136 by 2.
    */
   public boolean guarding;
   /**
    * Blink counter for the full gold bar in paintHud().
    */
   private byte coinAnim;

   /**
    * Starts in action 0 with hp restored from GameScreen.savedHp; when MenuScreen2.resumeRequested
    * is set it instead sets hp 100, gold 0, 3 lives and an empty skill queue.
    */
   public StageScene() {
      this.actionId = 0;
      this.scrolling = false;
      this.hp = (short)GameScreen.savedHp;
      super.enabled = true;
      if (MenuScreen2.resumeRequested) {
         this.hp = 100;
         gold = 0;
         lives = 3;
         queueSize = 0;

         // Even itemStock entries hold a skill id (-1 for none) and odd entries its use count, so
         // each pair is reset to -1 and 0.
         for(int i = 0; i < GameScreen.itemStock.length; ++i) {
            GameScreen.itemStock[i] = (byte)((i & 1) == 0 ? -1 : 0);
         }

         for(int i = 0; i < GameScreen.itemQueue.length; ++i) {
            GameScreen.itemQueue[i] = -1;
         }

         queueHead = 0;
      }
   }

   /**
    * Every move the state machine makes passes through here, so no walking happens while enabled
    * is false.
    */
   protected final void applyMove(byte move) {
      if (super.enabled) {
         super.walk(move);
      }
   }

   /**
    * With spawnImmediately the player enters state 28, which costs a life and refills hp, and
    * keeps its position; otherwise it is placed at x 104, 60 pixels above baseY, facing true, and
    * snapped to the floor. In both cases the boost, banner and hit counter are cleared, and the
    * camera and animation values are refreshed so the first frame draws in place.
    */
   public final void enter(boolean spawnImmediately, int baseY) {
      this.flashActive = false;
      this.pressing = false;
      this.changeState((byte)(spawnImmediately ? 28 : 0));
      // Action code 178 is where the state-0 codes in tick() start.
      super.actionData = 178;
      super.actionFrame = 0;
      if (!spawnImmediately) {
         super.facing = true;
         super.offsetX = 104;
         super.offsetY = (short)(baseY - 60);
         super.frameIndex = 0;
         super.snapToFloor();
         super.blinkTimer = -1;
         // score resets only in stageMode 0; other modes carry it over.
         if (GameScene.stageMode == 0) {
            this.score = 0;
         }
      }

      this.comboActive = false;
      this.showBanner = false;
      this.showHitCount = false;
      this.hitCount = 0;
      this.updateCamera();
      this.updateAnimFrame();
   }

   /**
    * Draws the shadow unless finished; image 58 replaces 59 on frames 6 to 8 of state 19 and
    * whenever frameIndex exceeds 3 in other states, and state 18 shifts it 12 pixels, leftward
    * when facing is true.
    */
   public final void paintShadow(Graphics g) {
      if (!this.finished) {
         int image = 59;
         int delta = 0;
         switch(super.roleAction) {
            case 18:
               delta = super.facing ? -12 : 12;
               break;
            case 19:
               if (GameScreen.inRange(super.actionFrame - 1, 5, 7)) {
                  image = 58;
               }
               break;
            default:
               if (super.frameIndex > 3) {
                  image = 58;
               }
         }

         // Anchor 3 is Graphics.HCENTER | Graphics.VCENTER; map coordinates become screen
         // coordinates by subtracting drawRect's left and top, with the fixed 41 on y used
         // throughout this class.
         g.drawImage(
            MapRenderer.backScene.getImage(image),
            super.offsetX + delta - GameScreen.drawRect.getLeft(),
            super.offsetY - GameScreen.drawRect.getTop() + 41,
            3
         );
      }
   }

   /**
    * Only player shots of kind 16 can hit this character, within 48 pixels horizontally and 24
    * vertically of its position; while noHit is set every shot misses.
    */
   @Override
   public final boolean isHitByShot(int shot) {
      if (super.noHit) {
         return false;
      } else {
         int dx = GameScene.playerShots[shot].posX - super.offsetX;
         int dy = GameScene.playerShots[shot].posY - super.offsetY;
         byte kind = GameScene.playerShots[shot].kind;
         switch(kind) {
            case 16:
               if (Math.abs(dx) <= 48 && Math.abs(dy) <= 24) {
                  return true;
               }
            default:
               return false;
         }
      }
   }

   /**
    * Items 19, 20 and 21 heal 72, 24 and 12 hp, capped at 100: hp 90 picking up item 20 gives 114,
    * clamped to 100. Item 22 sets gold to 100 and heals nothing, and any other item changes
    * nothing; the result is true for every item.
    */
   public final boolean collect(byte item) {
      byte amount = 0;
      switch(item) {
         case 19:
            amount = 72;
            break;
         case 20:
            amount = 24;
            break;
         case 21:
            amount = 12;
            break;
         case 22:
            gold = 100;
      }

      super.hp += amount;
      if (super.hp > 100) {
         super.hp = 100;
      }

      return true;
   }

   /**
    * Plays sound 12 when the first chanceOneIn(10) check passes, otherwise 10 or 11 depending on a
    * second chanceOneIn(2) check.
    */
   private static void playRandomSfx() {
      GameScreen.playSoundEffect(GameScreen.chanceOneIn(10) ? 12 : (GameScreen.chanceOneIn(2) ? 10 : 11));
   }

   /**
    * Leaving state 0 or 1 for any other state closes the skill wheel before falling through to the
    * common path. That path applies the new action, clears the per-state flags and runs the new
    * state's entry effects, with several cases sharing code by falling through.
    */
   protected final void changeState(byte newState) {
      switch(super.roleAction) {
         case 0:
         case 1:
            switch(newState) {
               case 0:
               case 1:
                  break;
               default:
                  this.skillWheelOpen = false;
            }
         default:
            super.setRoleAction(newState);
            this.targetFound = false;
            this.lockedLeft = false;
            this.lockedRight = false;
            this.dropping = false;
            // Entry effects are chosen on the new roleAction, since setRoleAction has already
            // applied it.
            switch(super.roleAction) {
               case 0:
                  super.frameIndex = 0;
                  this.guarding = false;
               // State 0 falls through into 2: both make the player hittable again, except while
               // the flash window keeps noHit set.
               case 2:
                  if (!this.flashActive) {
                     super.noHit = false;
                  }
                  break;
               case 3:
               case 4:
               case 5:
               case 6:
               case 7:
                  // Chain states 3 to 7 update stepCount, then fall through with 8 and 9 into the
                  // facing check.
                  if (super.roleAction == 3) {
                     this.stepCount = 0;
                  } else {
                     ++this.stepCount;
                  }
               case 8:
               case 9: {
                  // Facing stays as it is if any enemy reports isBehind(true); otherwise the first
                  // enemy reporting isBehind(false) turns the player around.
                  boolean ahead = false;
                  for(int i = 0; i < GameScene.enemies.length; ++i) {
                     if (GameScene.enemies[i].isBehind(true)) {
                        ahead = true;
                        break;
                     }
                  }

                  if (!ahead) {
                     for(int i = 0; i < GameScene.enemies.length; ++i) {
                        if (GameScene.enemies[i].isBehind(false)) {
                           super.facing = !super.facing;
                           break;
                        }
                     }
                  }
                  break;
               }
               // State 10 spawns its effect and sets the display state, 12 resets frameIndex and
               // 11 makes the player unhittable.
               case 10:
                  GameScreen.setDisplayState(true, 0);
                  GameScene.bullets[Enemy.cycle].spawn(true, (byte)2, (byte)94, 0);
                  break;
               case 12:
                  super.frameIndex = 0;
                  break;
               case 11:
                  super.noHit = true;
                  break;
               // State 13 spawns its effect, then falls through to the noHit shared with 16, 17
               // and 29.
               case 13:
                  GameScene.bullets[Enemy.cycle].spawn(true, (byte)1, (byte)99, 0);
                  GameScreen.setDisplayState(true, 16777215);
               case 16:
               case 17:
               case 29:
                  super.noHit = true;
                  break;
               // States 23, 20, 22 and 25 store shotSlot just before spawning their shot so it
               // names that shot's slot; 23 also deals its first damage immediately.
               case 23:
                  this.shotSlot = Enemy.cycle;
                  GameScene.bullets[Enemy.cycle].spawn(true, (byte)28, (byte)-128, 0);
                  this.fireWeapon(true);
                  super.noHit = true;
                  break;
               case 14:
               case 21:
                  this.showBanner = true;
                  super.noHit = true;
                  GameScene.bullets[Enemy.cycle].spawn(true, (byte)-11, (byte)98, 1);
                  GameScreen.setDisplayState(true, 0);
                  break;
               // State 15 spawns two effects and falls through to 26's noHit.
               case 15:
                  GameScene.bullets[Enemy.cycle].spawn(true, (byte)-1, (byte)-128, 0);
                  GameScene.bullets[Enemy.cycle].spawn(true, (byte)-11, (byte)97, 1);
               case 26:
                  super.noHit = true;
                  break;
               case 18:
                  this.showBanner = true;
                  super.frameIndex = 18;
                  GameScene.bullets[Enemy.cycle].spawn(true, (byte)1, (byte)96, 1);
                  GameScreen.setDisplayState(true, 0);
                  super.noHit = true;
                  break;
               case 19:
                  this.showBanner = true;
                  GameScene.bullets[Enemy.cycle].spawn(true, (byte)1, (byte)95, 1);
                  GameScreen.setDisplayState(true, 0);
                  super.noHit = true;
                  break;
               case 20:
               case 22: {
                  // When Enemy.cycle is 16 the kind-1 effect spawns before the shot, otherwise
                  // after it; either way shotSlot is read immediately before the shot's own spawn
                  // call.
                  boolean cycleFirst = Enemy.cycle == 16;
                  if (cycleFirst) {
                     GameScene.bullets[Enemy.cycle].spawn(true, (byte)1, (byte)93, 0);
                  }

                  this.shotSlot = Enemy.cycle;
                  GameScene.bullets[Enemy.cycle].spawn(true, super.roleAction == 20 ? (byte)24 : (byte)26, (byte)-128, 0);
                  if (!cycleFirst) {
                     GameScene.bullets[Enemy.cycle].spawn(true, (byte)1, (byte)93, 0);
                  }

                  GameScreen.setDisplayState(true, 0);
                  super.noHit = true;
                  break;
               }
               case 24:
                  GameScene.bullets[Enemy.cycle].spawn(true, (byte)1, (byte)92, 1);
                  super.noHit = true;
                  break;
               case 25:
                  this.showBanner = true;
                  this.shotSlot = Enemy.cycle;
                  GameScene.bullets[Enemy.cycle].spawn(true, (byte)31, (byte)-128, 0);
                  super.noHit = true;
                  break;
               // State 27 applies its first knockback step immediately on entry.
               case 27:
                  this.handleHit();
                  super.noHit = true;
                  break;
               // Costs one life, refills hp and clears finished; frameIndex starts at 56 and later
               // frames of state 28 change it.
               case 28:
                  super.frameIndex = 56;
                  --lives;
                  this.finished = false;
                  this.hp = 100;
                  break;
               default:
                  break;
            }

            // Any unhittable state clears the hit counter and its display.
            if (super.noHit) {
               this.showHitCount = false;
               this.hitCount = (short)0;
            }

            // States 8 and 9 become unhittable only after that check, so the hit count built up
            // during the chain survives into them.
            switch(super.roleAction) {
               case 8:
               case 9:
                  super.noHit = true;
            }
      }
   }

   /**
    * Derives speed and frame from the current action code, starting from speed 27 and frame 0 (29
    * for state 1, 34 for state 2); tick() calls it after setting actionData. Codes 144 and 147 set
    * frame and then fall through to share a speed with the cases below them.
    */
   private void updateAnimFrame() {
      super.speed = 27;
      super.frame = 0;
      switch(super.roleAction) {
         case 1:
            super.speed = 29;
            break;
         case 2:
            super.speed = 34;
      }

      switch(super.actionData) {
         case 127:
            super.speed = 53;
            break;
         case 128:
            super.speed = 81;
            break;
         case 129:
         case 135:
            super.speed = 42;
            break;
         case 130:
            super.speed = 31;
            break;
         case 131:
            super.speed = 44;
            break;
         case 132:
         case 148:
         case 158:
            super.speed = 41;
            break;
         case 133:
         case 157:
         case 159:
         case 163:
         case 164:
            super.speed = 36;
            break;
         case 134:
            super.speed = 48;
            break;
         case 136:
            super.speed = 31;
            break;
         case 137:
            super.frame = 6;
            break;
         case 138:
            super.speed = 47;
            break;
         case 139:
         case 143:
            super.speed = 43;
            break;
         case 144:
            super.frame = -1;
         case 140:
         case 145:
         case 166:
         case 168:
            super.speed = 38;
            break;
         case 141:
            super.speed = 47;
            super.frame = -1;
            break;
         case 142:
            super.speed = 45;
            break;
         case 146:
            super.speed = 67;
            super.frame = 18;
            break;
         case 147:
            super.frame = 12;
         case 167:
            super.speed = 37;
            break;
         case 149:
         case 156:
            super.speed = 34;
            break;
         case 154:
            super.speed = 10;
            break;
         case 155:
            super.speed = 50;
            break;
         case 160:
            super.speed = 40;
            break;
         case 161:
            super.speed = 35;
            break;
         case 162:
            super.speed = 13;
            break;
         case 165:
            super.frame = -1;
            super.speed = 43;
            break;
         case 169:
         case 171:
            super.speed = 37;
            break;
         case 170:
            super.speed = 39;
      }
   }

   /**
    * Turns around when the key opposite to facing is held: left nav or left key while facing is
    * true, right nav or right key while it is false. The tutorial lock (flag 8 clear, flag 4 set,
    * tutorial active) blocks turning; the result tells whether facing changed.
    */
   private boolean tryFlip() {
      if (!(super.facing ? !GameScreen.isNavLeft() && !GameScreen.isLeftKey() : !GameScreen.isNavRight() && !GameScreen.isRightKey()
            || (GameScreen.tutorialFlags & 8) <= 0 && (GameScreen.tutorialFlags & 4) != 0 && !GameScene.tutorialInactive)) {
         super.facing = !super.facing;
         return true;
      } else {
         return false;
      }
   }

   /**
    * The camera target is offsetX - 120; normally drawRect.x jumps straight to it. While
    * scrolling, x gains 8 per tick plus how far the target moved since the last tick, until it
    * reaches the target; e.g. left 40, target 80 and previous target 76 give 40 + 8 + 4 = 52.
    */
   public final void updateCamera() {
      if (this.scrolling) {
         if (GameScreen.drawRect.getLeft() >= super.offsetX - 120) {
            this.scrolling = false;
         } else {
            GameScreen.drawRect.x += super.offsetX - 120 > GameScreen.drawRect.getLeft() ? 8 : -8;
            GameScreen.drawRect.x = GameScreen.drawRect.x + super.offsetX - 120 - this.lastCamX;
         }
      } else {
         GameScreen.drawRect.x = super.offsetX - 120;
      }

      // lastCamX is stored before clamping, so the next tick measures only the player's own
      // movement.
      this.lastCamX = super.offsetX - 120;
      // x is clamped to cameraMinX..cameraMaxX, and y, placed Config.cameraOffsetY above the
      // player, to 0..Config.cameraMaxY.
      GameScreen.drawRect.x = GameScreen.clamp(GameScreen.drawRect.x, super.cameraMinX, super.cameraMaxX);
      GameScreen.drawRect.y = super.offsetY - Config.cameraOffsetY;
      GameScreen.drawRect.y = GameScreen.clamp(GameScreen.drawRect.y, 0, Config.cameraMaxY);
   }

   /**
    * Applies the current skill's damage. finalBlow raises the multiplier for some skills and
    * changes the reaction given to hit enemies. E.g. state 16 takes 10 times 5 to 50 and then
    * randomInRange(40, 60); state 13 with finalBlow gives 100 and 80..120, which still fits
    * hitDamage's byte range.
    */
   private void fireWeapon(boolean finalBlow) {
      this.hitDamage = 10;
      byte multiplier = 1;

      switch(super.roleAction) {
            case 13: if (finalBlow) multiplier = 10; break;
            case 14: case 17: if (finalBlow) multiplier = 3; break;
            case 15: case 18: case 19: case 22: if (finalBlow) multiplier = 2; break;
            // Shot skills use 5 whether or not finalBlow is set, and state 25 uses 0.
            case 16: case 20: case 21: case 23: case 24: multiplier = 5; break;
            case 25: multiplier = 0; break;
            default:
      }

      this.hitDamage *= multiplier;
      this.hitDamage = (byte)GameScreen.randomInRange(this.hitDamage - this.hitDamage / 5, this.hitDamage + this.hitDamage / 5);
      byte[] spawned = null;
      byte spawnedCount = 0;
      // Targeting and the reaction set on each enemy depend on the state; score is added once per
      // enemy affected.
      switch(super.roleAction) {
         case 13:
            for(int i = 0; i < GameScene.enemies.length; ++i) {
               if (GameScene.enemies[i].isHittable(finalBlow)) {
                  GameScene.enemies[i].applyDamage((byte)0);
                  GameScene.enemies[i].setRoleAction((byte)(finalBlow ? 7 : (GameScene.enemies[i].hp > 0 ? 3 : 10)));
                  this.score = this.score + GameScreen.scaleByDifficulty(30);
               }
            }
            break;
         case 14:
         case 15:
         case 17:
         case 18:
         case 21:
            // Power 2 for states 14 and 15, 3 for 17 and 18, 4 for 21.
            byte power = (byte)(super.roleAction == 21 ? 4 : (super.roleAction != 14 && super.roleAction != 15 ? 3 : 2));

            for(int i = 0; i < GameScene.enemies.length; ++i) {
               if (GameScene.enemies[i].isHittable(finalBlow)) {
                  boolean killed = GameScene.enemies[i].applyDamage(power);
                  GameScene.enemies[i].setRoleAction((byte)(finalBlow ? (killed ? 6 : 10) : (GameScene.enemies[i].hp > 0 ? 3 : 10)));
                  this.score = this.score + GameScreen.scaleByDifficulty(killed ? 30 : 20);
               }
            }
            break;
         case 16:
         case 20:
         case 23:
         case 24:
            // These states hit through isHitByShot(shotSlot), with strength 2, 3, 1 and 4 for
            // states 16, 20, 23 and 24.
            byte strength = (byte)(super.roleAction == 16 ? 2 : (super.roleAction == 20 ? 3 : (super.roleAction == 23 ? 1 : 4)));

            for(int i = 0; i < GameScene.enemies.length; ++i) {
               if (GameScene.enemies[i].isHitByShot(this.shotSlot)) {
                  boolean killed = GameScene.enemies[i].applyDamage(strength);
                  GameScene.enemies[i].setRoleAction(
                     super.roleAction == 20
                        ? 11
                        : (super.roleAction == 24 ? 7 : (byte)(killed ? 6 : 10))
                  );
                  this.score = this.score + GameScreen.scaleByDifficulty(killed ? 120 : 80);
               }
            }
            break;
         case 19:
            // Every hittable enemy takes power 3 and reaction 6 whatever finalBlow is, and
            // hitSpots records the first enemy at each position.
            byte[] hitSpots = new byte[8];

            for(byte enemy = 0; enemy < GameScene.enemies.length; ++enemy) {
               if (GameScene.enemies[enemy].isHittable(finalBlow)) {
                  boolean killed = GameScene.enemies[enemy].applyDamage((byte)3);
                  GameScene.enemies[enemy].setRoleAction((byte)6);
                  this.score = this.score + GameScreen.scaleByDifficulty(killed ? 120 : 80);

                  // one effect per distinct enemy position
                  byte seen;
                  // The scan stops at a recorded enemy with the same offsetX and offsetY; reaching
                  // spawnedCount means the position is new. E.g. enemies 0 and 2 at (80, 120) and
                  // enemy 1 at (96, 120) give hitSpots {0, 1} and two effects.
                  for(seen = 0;
                     seen < spawnedCount
                        && (
                           GameScene.enemies[enemy].offsetX != GameScene.enemies[hitSpots[seen]].offsetX
                              || GameScene.enemies[enemy].offsetY != GameScene.enemies[hitSpots[seen]].offsetY
                        );
                     ++seen
                  );
                  if (seen >= spawnedCount) {
                     hitSpots[spawnedCount++] = enemy;
                  }
               }
            }

            // The last spawn argument passes the enemy index to the effect bullet.
            for(int i = 0; i < spawnedCount; ++i) {
               GameScene.bullets[Enemy.cycle].spawn(true, (byte)-16, (byte)-128, hitSpots[i]);
            }
            break;
         case 22:
            // Frame 8 of state 22 hits every hittable enemy and records their distinct positions;
            // later frames hit only an enemy that has a bullet with posX equal to its offsetX and
            // layer equal to its row.
            if (super.actionFrame == 8) {
               spawned = new byte[8];
            }

            for(byte enemy = 0; enemy < GameScene.enemies.length; ++enemy) {
               if (GameScene.enemies[enemy].isHittable(finalBlow)) {
                  boolean killed = false;
                  if (super.actionFrame != 8) {
                     byte target = enemy;

                     // killed first means a bullet sits on this enemy, and is then overwritten
                     // with applyDamage's result.
                     for(int i = 0; i < GameScene.bullets.length; ++i) {
                        if (GameScene.bullets[i].posX == GameScene.enemies[target].offsetX
                           && GameScene.bullets[i].layer == GameScene.enemies[target].row) {
                           killed = true;
                           break;
                        }
                     }

                     if (killed) {
                        killed = GameScene.enemies[enemy].applyDamage((byte)1);
                        GameScene.enemies[enemy].setRoleAction((byte)(finalBlow ? (killed ? 6 : 10) : (GameScene.enemies[enemy].hp > 0 ? 3 : 10)));
                        this.score = this.score + GameScreen.scaleByDifficulty(killed ? 30 : 20);
                     }
                  } else {
                     killed = GameScene.enemies[enemy].applyDamage((byte)1);
                     GameScene.enemies[enemy].setRoleAction((byte)(finalBlow ? (killed ? 6 : 10) : (GameScene.enemies[enemy].hp > 0 ? 3 : 10)));
                     this.score = this.score + GameScreen.scaleByDifficulty(killed ? 30 : 20);
                  }

                  if (super.actionFrame == 8) {
                     byte seen;
                     for(seen = 0;
                        seen < spawnedCount
                           && (
                              GameScene.enemies[enemy].offsetX != GameScene.enemies[spawned[seen]].offsetX
                                 || GameScene.enemies[enemy].offsetY != GameScene.enemies[spawned[seen]].offsetY
                           );
                        ++seen
                     );
                     if (seen >= spawnedCount) {
                        spawned[spawnedCount++] = enemy;
                     }
                  }
               }
            }

            if (super.actionFrame == 8) {
               for(int i = 0; i < spawnedCount; ++i) {
                  GameScene.bullets[Enemy.cycle].spawn(true, (byte)27, (byte)-128, spawned[i]);
               }

               // If frame 8 hit nothing, state 22 ends at once.
               if (spawnedCount == 0) {
                  this.changeState((byte)0);
               }
            }
            break;
         case 25:
            // State 25 deals no damage here; it only spawns a kind-32 bullet on each hittable
            // enemy, passing its index.
            for(int i = 0; i < GameScene.enemies.length; ++i) {
               if (GameScene.enemies[i].isHittable(finalBlow)) {
                  GameScene.bullets[Enemy.cycle].spawn(true, (byte)32, (byte)-128, i);
               }
            }
            break;
         case 28:
            // State 28 puts every hittable enemy into reaction 10 with power 0, scoring 10 base
            // points each.
            for(int i = 0; i < GameScene.enemies.length; ++i) {
               if (GameScene.enemies[i].isHittable(finalBlow)) {
                  GameScene.enemies[i].applyDamage((byte)0);
                  GameScene.enemies[i].setRoleAction((byte)10);
                  this.score = this.score + GameScreen.scaleByDifficulty(10);
               }
            }
      }
   }

   /**
    * Maps the attack state and frame to an attackTarget() mode and effect code, so only the listed
    * frames hit. State 8 hits on frames 1 and 8, state 9 measures reach on frame 2 with mode 3 and
    * hits on 6, 8, 10, 12 and 13, state 10 hits on 6, 9, 12 and 15, and chain states 3 to 7 hit on
    * frame 1.
    */
   private void updateAttack() {
      switch(super.roleAction) {
         case 8:
            switch(super.actionFrame) {
               case 1:
                  this.attackTarget((byte)1, (byte)104);
                  return;
               case 8:
                  this.attackTarget((byte)2, (byte)105);
               default:
                  return;
            }
         case 9:
            switch(super.actionFrame) {
               case 2:
                  this.attackTarget((byte)3, (byte)-128);
                  return;
               case 3:
               case 4:
               case 5:
               case 7:
               case 9:
               case 11:
               case 14:
               case 15:
               default:
                  return;
               case 6:
               case 10:
                  this.attackTarget((byte)4, (byte)106);
                  return;
               case 8:
               case 12:
                  this.attackTarget((byte)5, (byte)107);
                  return;
               case 13:
                  this.attackTarget((byte)6, (byte)102);
                  return;
            }
         case 10:
            switch(super.actionFrame) {
               case 6:
               case 9:
               case 12:
                  this.attackTarget((byte)7, (byte)(super.actionFrame == 9 ? 102 : 103));
                  return;
               case 7:
               case 8:
               case 10:
               case 11:
               case 13:
               case 14:
               case 16:
               case 17:
               default:
                  return;
               case 15:
                  this.attackTarget((byte)8, (byte)102);
            }
         // Chain states 4 and 6 use effect 103, the others 102.
         default:
            if (super.actionFrame == 1) {
               this.attackTarget((byte)0, (byte)(super.roleAction != 4 && super.roleAction != 6 ? 102 : 103));
            }
      }
   }

   /**
    * Deals one melee hit for mode. Mode 2 doubles (quadruples with the boost), mode 3 deals 0,
    * modes 7 and 8 double, and other modes double only with the boost; the result is then
    * randomised like fireWeapon(). Each enemy's receiveHit(mode) reports whether it was hit, one
    * best enemy is chosen among those, and one effect, score award and hit count follow per call.
    */
   private void attackTarget(byte mode, byte effectCode) {
      this.hitDamage = 10;
      byte multiplier = 1;

      switch(mode) {
         case 2:
            multiplier = (byte)(this.comboActive ? 4 : 2);
            break;
         case 3:
            multiplier = 0;
            break;
         case 7:
         case 8:
            multiplier = 2;
            break;
         default:
            if (this.comboActive) {
               multiplier = 2;
            }
      }

      this.hitDamage *= multiplier;
      this.hitDamage = (byte)GameScreen.randomInRange(this.hitDamage - this.hitDamage / 5, this.hitDamage + this.hitDamage / 5);
      boolean found = false;
      int best = -1;

      for(int i = 0; i < GameScene.enemies.length; ++i) {
         // In mode 0 the first enemy reporting isNear() latches targetFound for the rest of the
         // state.
         if (mode == 0 && !this.targetFound) {
            this.targetFound = GameScene.enemies[i].isNear();
         }

         if (GameScene.enemies[i].receiveHit(mode)) {
            if (found) {
               boolean keepBest;
               // keepBest true skips the candidate, otherwise it becomes best; without a lock,
               // isFurther() keeps the enemy furthest in one direction, with mode 5 using the
               // opposite direction to the other modes.
               switch(mode) {
                  case 1:
                     if (this.lockedLeft
                        && GameScene.enemies[best].roleAction != 6) {
                        keepBest = true;
                     } else {
                        keepBest = this.isFurther(true, i, best);
                     }
                     break;
                  case 2:
                     if (this.lockedRight
                        && GameScene.enemies[best].roleAction != 7) {
                        keepBest = true;
                     } else {
                        keepBest = this.isFurther(true, i, best);
                     }
                     break;
                  case 5:
                     keepBest = this.isFurther(false, i, best);
                     break;
                  default:
                     keepBest = this.isFurther(true, i, best);
               }

               if (keepBest) {
                  continue;
               }
            }

            best = i;
            found = true;
         }

         // Mode 3 only measures: after the last enemy it stores the distance to the chosen one in
         // gap and returns with no sound, effect, score or count.
         if (mode == 3 && i == GameScene.enemies.length - 1) {
            this.gap = 0;
            if (found) {
               this.gap = (byte)Math.abs(super.offsetX - GameScene.enemies[best].offsetX);
            }

            return;
         }
      }

      // Mode 0 plays a sound in state 3 or when stepCount is 3, modes 2, 6 and 8 always do, and
      // mode 7 only on actionFrame 6.
      if (best >= 0) {
         switch(mode) {
            case 0:
               if (super.roleAction == 3) {
                  playRandomSfx();
               } else {
                  if (this.stepCount == 3) {
                     playRandomSfx();
                  }
               }
               break;
            case 1:
            case 3:
            case 4:
            case 5:
            default:
               break;
            case 2:
            case 6:
            case 8:
               playRandomSfx();
               break;
            case 7:
               if (super.actionFrame == 6) {
                  playRandomSfx();
               }
         }

         GameScene.bullets[Enemy.cycle].spawn(true, (byte)0, effectCode, best);
         // State 10 scores 40 base points per hit, other melee 20.
         byte scoreBase = (byte)(super.roleAction == 10 ? 40 : 20);
         this.score = this.score + GameScreen.scaleByDifficulty(scoreBase);
         // The sixth hit in a row shows the counter and hides any skill banner.
         ++this.hitCount;
         if (this.hitCount >= 6) {
            this.showHitCount = true;
            this.showBanner = false;
         }

         this.bannerTicks = 0;
      }
   }

   /**
    * Returns true when candidate is not past current in the direction chosen by facing XOR
    * forward. With facing and forward both true this is candidate.offsetX <= current.offsetX, so
    * the largest offsetX stays best and ties keep current.
    */
   private boolean isFurther(boolean forward, int candidate, int current) {
      if (super.facing ^ forward) {
         return GameScene.enemies[candidate].offsetX >= GameScene.enemies[current].offsetX;
      } else {
         return GameScene.enemies[candidate].offsetX <= GameScene.enemies[current].offsetX;
      }
   }

   /**
    * Tells whether a skill's bullets are gone, scanning the 17 bullet slots: state 14 waits for
    * kind-10 bullets with gestureR below 5 (below 7 when late), 21 for any kind 25, and 25 for
    * kinds -18 and 32; other states count as clear.
    */
   private boolean checkClear(boolean late) {
      switch(super.roleAction) {
         case 14:
            for(int i = 0; i < 17; ++i) {
               if (GameScene.bullets[i].active && GameScene.bullets[i].kind == 10 && GameScene.bullets[i].gestureR < (late ? 7 : 5)) {
                  return false;
               }
            }
            break;
         case 21:
            for(int i = 0; i < 17; ++i) {
               if (GameScene.bullets[i].active && GameScene.bullets[i].kind == 25) {
                  return false;
               }
            }
            break;
         case 25:
            for(int i = 0; i < 17; ++i) {
               if (GameScene.bullets[i].active) {
                  switch(GameScene.bullets[i].kind) {
                     case -18:
                     case 32:
                        return false;
                  }
               }
            }
      }

      return true;
   }

   /**
    * True when a nav key is held, the player is not at its limit on the facing side, and the
    * tileData entry one map row after the player's tile equals 6; an index outside tileData gives
    * false.
    */
   private boolean shouldPushBlock() {
      if (!GameScreen.isNavLeft() && !GameScreen.isNavRight()) {
         return false;
      } else if (super.facing ? super.offsetX >= this.maxX() : super.offsetX <= this.minX()) {
         return false;
      } else {
         int tile = super.tileIndexOf((byte)0) + GameScene.mapColumns;
         if (!GameScreen.inRange(tile, 0, GameScene.tileData.length - 1)) {
            return false;
         } else {
            return GameScene.tileData[tile] == 6;
         }
      }
   }

   /**
    * Walks one step in the held nav direction when that step is not blocked; the result is true
    * whenever a nav key is held, even if the step was blocked, and left takes priority over right,
    * up and down.
    */
   private boolean handleInput() {
      if (GameScreen.isNavLeft()) {
         if (!this.isStepBlocked(false, true)) {
            this.applyMove((byte)2);
         }

         return true;
      } else if (GameScreen.isNavRight()) {
         if (!this.isStepBlocked(false, true)) {
            this.applyMove((byte)3);
         }

         return true;
      } else if (GameScreen.isNavUp()) {
         if (!this.isUpBlocked()) {
            this.applyMove((byte)0);
         }

         return true;
      } else if (GameScreen.isNavDown()) {
         if (!this.isDownBlocked()) {
            this.applyMove((byte)1);
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Takes one step per call in the knockFacing direction unless isStepBlocked, given facing XOR
    * knockFacing, refuses it. Frames 0 to 2 set frameIndex 6 or 9, and frame 3 moves to state 12.
    */
   private void handleHit() {
      if (!this.isStepBlocked(super.facing ^ this.knockFacing, true)) {
         this.applyMove(this.knockFacing ? (byte)3 : (byte)2);
      }

      switch(super.actionFrame) {
         case 0:
         case 2:
            super.frameIndex = 6;
            break;
         case 1:
            super.frameIndex = 9;
            break;
         case 3:
            this.changeState((byte)12);
      }
   }

   /**
    * Uses the skill at queueHead: 11 enters state 25 unless an active on-screen enemy is in
    * roleAction 12, 12 starts the boost unless it is already running, and any other id enters
    * state id + 14, so id 0 gives state 14 and id 9 gives 23. An early return leaves the use count
    * untouched; with an empty queue only the wheel closes.
    */
   private void useQueuedSkill() {
      if (queueSize > 0) {
         byte skill = GameScreen.itemStock[GameScreen.itemQueue[queueHead]];
         switch(skill) {
            case 11:
               boolean allowed = true;

               for(int i = 0; i < GameScene.enemies.length; ++i) {
                  if (GameScene.enemies[i].active
                     && GameScene.enemies[i].roleAction == 12
                     && GameScene.enemies[i].isOnScreen()) {
                     allowed = false;
                     break;
                  }
               }

               if (!allowed) {
                  return;
               }

               this.changeState((byte)25);
               break;
            case 12:
               if (this.comboActive) {
                  return;
               }

               this.showBanner = true;
               this.comboActive = true;
               this.comboTimer = 0;
               GameScene.animTick = -1;
               this.skillWheelOpen = false;
               break;
            default:
               this.changeState((byte)(skill + 14));
         }

         // The use count sits directly after the skill id in itemStock.
         --GameScreen.itemStock[GameScreen.itemQueue[queueHead] + 1];
         if (GameScreen.itemStock[GameScreen.itemQueue[queueHead] + 1] <= 0) {
            // slot used up: clear it and move to the next filled slot
            --queueSize;
            GameScreen.itemStock[GameScreen.itemQueue[queueHead]] = -1;
            // An exhausted slot frees its itemStock pair and its itemQueue entry, then queueHead
            // moves to the next filled slot, trying at most six; if none is found queueHead keeps
            // pointing at the cleared slot.
            int slot = GameScreen.wrapValue(false, queueHead, 0, 6, 1);
            GameScreen.itemQueue[queueHead] = -1;

            for(int tries = 0; tries < 6; ++tries) {
               if (GameScreen.itemQueue[slot] != -1) {
                  queueHead = (byte)slot;
                  break;
               }

               slot = GameScreen.wrapValue(false, slot, 0, 6, 1);
            }
         }
      } else {
         this.skillWheelOpen = false;
      }
   }

   /**
    * Runs only while enabled or with hp at or below 0, and re-enables the player. The flash,
    * hit-counter and boost timers advance first, then the current state handles input and its
    * frame-specific effects.
    */
   protected final void update() {
      if (super.enabled || this.hp <= 0) {
         super.enabled = true;
         if (this.flashActive) {
            ++this.flashTimer;
            if (this.flashTimer > 16) {
               this.flashActive = false;
               if (!GameScreen.inRange(super.roleAction, 13, 25) && !GameScreen.inRange(super.roleAction, 8, 9)) {
                  super.noHit = false;
               }
            }
         }

         if (this.hitCount > 0) {
            ++this.bannerTicks;
            if (this.bannerTicks > 4) {
               this.showHitCount = false;
            }

            if (this.bannerTicks > 28) {
               this.hitCount = 0;
            }
         }

         if (this.comboActive) {
            ++this.comboTimer;
            // The boost ends once comboTimer passes 71 if the scene is ready and either fading in
            // or done (stageCleared in mode 0, enemies[7] inactive otherwise), and 571 otherwise;
            // its banner hides after 16 ticks.
            if (this.comboTimer > (GameScene.sceneReady && (GameScene.fadeIn || (GameScene.stageMode == 0 ? GameScene.stageCleared : !GameScene.enemies[7].active)) ? 71 : 571)) {
               this.comboActive = false;
            }

            if (this.comboTimer > 16) {
               this.showBanner = false;
            }
         }

         switch(super.roleAction) {
            case 0:
            case 1:
               // Within 10 ticks of the first tap the same left or right key enters state 10,
               // while any other pending key cancels the double tap.
               if (this.pressing) {
                  ++this.pressTicks;
                  if (this.pressTicks > 10) {
                     this.pressing = false;
                  } else {
                     if (this.firstTapRight ? GameScreen.isRightKey() : GameScreen.isLeftKey()) {
                        this.pressing = false;
                        this.changeState((byte)10);
                        return;
                     }

                     if (GameScreen.hasPendingKey()) {
                        this.pressing = false;
                     }
                  }
               } else if ((GameScreen.isLeftKey() || GameScreen.isRightKey()) && ((GameScreen.tutorialFlags & 8) > 0
                  || (GameScreen.tutorialFlags & 4) > 0 && GameScene.dashTutorialActive && GameScreen.isRightKey())) {
                  this.firstTapRight = GameScreen.isRightKey();
                  this.pressing = true;
                  this.pressTicks = 0;
               }

               // In states 0 and 1 turning comes first, then soft key B, digit 0, digits 7 or 9,
               // the nav keys and the right soft key; turning while in state 1 returns to state 0.
               if (this.tryFlip()) {
                  if (super.roleAction == 1) {
                     this.changeState((byte)0);
                  }

                  return;
               } else if (GameScreen.isSoftKeyB()) {
                  if ((GameScreen.tutorialFlags & 8) > 0
                     || (GameScreen.tutorialFlags & 4) > 0 && GameScene.tutorialInactive) {
                     if (this.skillWheelOpen) {
                        this.useQueuedSkill();
                     } else {
                        this.changeState((byte)3);
                     }
                  }
               } else if (GameScreen.isDigit0()) {
                  this.useQueuedSkill();
               } else if (GameScreen.isDigit7() || GameScreen.isDigit9()) {
                  // Digits 7 and 9 enter state 13 only when gold is at least 100.
                  if (gold >= 100) {
                     this.changeState((byte)13);
                  }
               } else if (GameScreen.isNavLeft()
                  || GameScreen.isNavRight()
                  || GameScreen.isNavUp()
                  || GameScreen.isNavDown()) {
                  if ((GameScreen.tutorialFlags & 8) > 0
                     || (GameScreen.tutorialFlags & 4) == 0
                     || GameScene.tutorialInactive) {
                     // A move that ends with a value-6 tile one row on enters push state 30
                     // instead of walking state 2.
                     if (this.handleInput() && this.shouldPushBlock()) {
                        this.changeState((byte)30);
                        return;
                     }

                     this.changeState((byte)2);
                  }
               } else if (GameScreen.isSoftKeyRight()) {
                  this.skillWheelOpen = false;
               }

               // Checked again because the branches above may have changed state; after a change
               // this switch reaches default and returns.
               switch(super.roleAction) {
                  case 0:
                  case 1:
                     if ((GameScreen.isDigit1() || GameScreen.isDigit3()) && (GameScreen.tutorialFlags & 16) > 0) {
                        if (this.skillWheelOpen) {
                           // With tutorial flag 16, digits 1 and 3 move the selection forward or
                           // back to the next filled slot in up to six tries; while the wheel is
                           // closed the first press only opens it.
                           int slot = GameScreen.wrapValue(
                              false, queueHead, 0, 6, GameScreen.isDigit1() ? 1 : -1
                           );

                           for(int tries = 0; tries < 6; ++tries) {
                              if (GameScreen.itemQueue[slot] != -1) {
                                 queueHead = (byte)slot;
                                 break;
                              }

                              slot = GameScreen.wrapValue(
                                 false, slot, 0, 6, GameScreen.isDigit1() ? 1 : -1
                              );
                           }
                        } else {
                           this.skillWheelOpen = true;
                        }
                     }

                     // State 0 moves to state 1 at random on every fourth frame, and state 1
                     // returns to 0 when its frame is back at 0.
                     switch(super.roleAction) {
                        case 0:
                           if ((super.actionFrame & 3) == 0 && GameScreen.chanceOneIn(16)) {
                              this.changeState((byte)1);
                           }
                           break;
                        default:
                           if (super.actionFrame == 0) {
                              this.changeState((byte)0);
                           }
                     }
                  default:
                     return;
               }
            // Walking: under the tutorial lock the move comes from GameScene.bossPhase; otherwise
            // turning, then walking or pushing, and state 0 when no nav key is held.
            case 2:
               if ((GameScreen.tutorialFlags & 8) <= 0
                  && (GameScreen.tutorialFlags & 4) != 0
                  && !GameScene.tutorialInactive) {
                  this.applyMove(GameScene.bossPhase);
                  return;
               }

               if (this.tryFlip()) {
                  return;
               }

               if (this.handleInput()) {
                  if (this.shouldPushBlock()) {
                     this.changeState((byte)30);
                  }

                  return;
               }

               this.changeState((byte)0);
               break;
            // States 6 and 7 step forward on their first three frames, then fall through so that
            // state 3 updates the blocks on its frame 1 and all five share the attack and chaining
            // code.
            case 6:
            case 7:
               if (super.actionFrame < 3 && !this.isStepBlocked(false, true)) {
                  this.applyMove(super.facing ? (byte)3 : (byte)2);
               }
            case 3:
               if (super.roleAction == 3
                  && super.actionFrame == 1) {
                  for(int i = 0; i < Platform.blockCount; ++i) {
                     GameScene.blocks[i].update();
                  }
               }
            case 4:
            case 5:
               this.updateAttack();
               if (this.targetFound && GameScreen.isSoftKeyB() && super.actionFrame > 2) {
                  // Pressing B after frame 2 with a target continues the chain: nextInRange picks
                  // the next of 4..7 while stepCount is 4 or less, otherwise a random 8 or 9.
                  this.changeState((byte)(this.stepCount <= 4 ? GameScreen.nextInRange(super.roleAction, 4, 7) : GameScreen.randomInRange(8, 9)));
                  return;
               }

               // Without a target the step ends after frame 2; with one it lasts to frame 6,
               // leaving time to chain.
               if (super.actionFrame > (this.targetFound ? 6 : 2)) {
                  this.changeState((byte)0);
               }
               break;
            // State 8 changes pose and display by frame, hits through updateAttack() and ends
            // after frame 11.
            case 8:
               switch(super.actionFrame) {
                  case 1:
                     super.noHit = true;
                     super.frameIndex = 48;
                     break;
                  case 2:
                     super.frameIndex = 64;
                     break;
                  case 3:
                     GameScene.bullets[Enemy.cycle].spawn(true, (byte)-11, (byte)100, 0);
                     GameScreen.setDisplayState(true, 0);
                     break;
                  case 8:
                     super.frameIndex = 56;
                     break;
                  case 9:
                     GameScreen.setDisplayState(false, 0);
                     super.frameIndex = 40;
                     break;
                  case 10:
                     super.frameIndex = 0;
               }

               this.updateAttack();
               if (super.actionFrame > 11) {
                  this.changeState((byte)0);
               }
               break;
            // State 9 hits through updateAttack() first; then, unless dropping is set, frame 2
            // jumps to 4 and frame 13 to 16, so the skipped frames play only with dropping.
            case 9:
               this.updateAttack();
               switch(super.actionFrame) {
                  case 1:
                     super.noHit = true;
                     break;
                  case 2:
                     if (this.dropping) {
                        GameScreen.setDisplayState(true, 0);
                     }
                  case 13:
                     if (!this.dropping) {
                        super.actionFrame += super.actionFrame == 2 ? 2 : 3;
                     }
                     break;
                  case 14:
                     GameScreen.setDisplayState(false, 0);
               }

               if (super.actionFrame > 16) {
                  this.changeState((byte)0);
               }
               break;
            // Between frames 5 and 17 state 10 steps forward each tick and records effect
            // positions, copying the old ones first so paint() has the last two.
            case 10:
               this.updateAttack();
               if (super.actionFrame > 4 && super.actionFrame < 18) {
                  if (super.actionFrame >= 6 && super.actionFrame <= 16) {
                     this.prevEffectX = this.effectX;
                     this.prevEffectY = this.effectY;
                  }

                  if (super.actionFrame >= 5 && super.actionFrame <= 15) {
                     // speed and frame come from updateAnimFrame() for the current action code;
                     // for code 141 speed is 47, so the effect sits at offsetX + 47 when facing is
                     // true.
                     this.effectX = (short)(super.offsetX + (super.facing ? super.speed : -super.speed));
                     this.effectY = (short)(super.offsetY + super.frame);
                  }

                  if (super.actionFrame > 5) {
                     GameScreen.setDisplayState(false, 0);
                  }

                  if (!this.isStepBlocked(false, true)) {
                     this.applyMove(super.facing ? (byte)3 : (byte)2);
                  }
               }

               switch(super.actionFrame) {
                  case 6:
                  case 12:
                     GameScene.bullets[Enemy.cycle].spawn(true, (byte)3, (byte)-128, 0);
               }

               if (super.actionFrame > 18) {
                  this.changeState((byte)0);
               }
               break;
            // State 11 lasts three frames, then walks if a nav key is held and otherwise goes to
            // state 0.
            case 11:
               if (super.actionFrame > 2) {
                  if (this.handleInput()) {
                     this.changeState((byte)2);
                  } else {
                     this.changeState((byte)0);
                  }
               }
               break;
            // State 12 sets poses on frames 1 to 3; frame 4 sets finished when hp is gone, frame 6
            // returns to state 0 if not, and frame 10 calls enter(true, 0) while more than one
            // life remains and otherwise opens the death option screen.
            case 12:
               switch(super.actionFrame) {
                  case 1:
                     super.frameIndex = 3;
                     break;
                  case 2:
                     super.frameIndex = 2;
                     break;
                  case 3:
                     super.frameIndex = 0;
                     break;
                  case 4:
                     if (this.hp <= 0) {
                        this.finished = true;
                     }
                  case 5:
                  case 7:
                  case 8:
                  case 9:
                  default:
                     break;
                  case 6:
                     if (!this.finished) {
                        this.changeState((byte)0);
                     }
                     break;
                  // The check is lives > 1 because enter(true) goes through state 28, which takes
                  // a life.
                  case 10:
                     if (lives > 1) {
                        this.enter(true, 0);
                     } else {
                        GameScene.deathOpen = true;
                        GameScreen.pendingInput = 0;
                        GameScreen.initOption(2, (byte)1, 0, true, 0);
                     }
               }
               break;
            // State 13 runs effects and display changes by frame, drains gold by 5 per tick from
            // frame 5, and deals damage every tick after frame 22, with finalBlow from frame 27.
            case 13:
               switch(super.actionFrame) {
                  case 5:
                  case 11:
                  case 16:
                     GameScene.bullets[Enemy.cycle].spawn(true, (byte)-12, (byte)-128, 0);
                     break;
                  case 9:
                     GameScene.bullets[Enemy.cycle].spawn(true, (byte)4, (byte)-128, 0);
                     break;
                  case 20:
                     GameScreen.playSoundEffect(12);
                     GameScene.bullets[Enemy.cycle].spawn(true, (byte)9, (byte)-128, 0);
                     break;
                  case 23:
                     GameScene.setShakeKind((byte)0);

                     for(byte kind = 5; kind <= 8; ++kind) {
                        GameScene.bullets[Enemy.cycle].spawn(true, kind, (byte)-128, 0);
                     }
               }

               switch(super.actionFrame) {
                  case 1:
                  case 3:
                  case 21:
                     GameScreen.setDisplayState(true, 0);
                     break;
                  case 2:
                  case 9:
                  case 11:
                  case 20:
                     GameScreen.setDisplayState(true, 16777215);
                     break;
                  case 4:
                  case 10:
                  case 12:
                  case 22:
                     GameScreen.setDisplayState(false, 0);
               }

               // From 100 the drain reaches 0 after 20 ticks; a value that is not a multiple of 5
               // stops once it is 0 or below.
               if (super.actionFrame >= 5 && gold > 0) {
                  gold -= 5;
               }

               // The state ends, and gold is zeroed, once no bullet of kinds 5 to 8 is active.
               if (super.actionFrame > 22) {
                  this.fireWeapon(super.actionFrame >= 27);
                  boolean done = true;

                  for(int i = 0; i < 17; ++i) {
                     if (GameScene.bullets[i].active) {
                        switch(GameScene.bullets[i].kind) {
                           case 5:
                           case 6:
                           case 7:
                           case 8:
                              done = false;
                              break;
                              default:
                        }
                     }

                     // The break inside the switch leaves only the switch; this one ends the scan
                     // at the first active bullet of kinds 5 to 8.
                     if (!done) {
                        break;
                     }
                  }

                  if (done) {
                     this.changeState((byte)0);
                     gold = 0;
                  }
               }
               break;
            // State 14 flashes, then on frame 4 spawns a shower of shards, deals damage while they
            // fall and ends once none is left early in its fall.
            case 14: {
               switch(super.actionFrame) {
                  case 1:
                     GameScreen.setDisplayState(true, 16771584);
                     break;
                  case 2:
                     GameScreen.setDisplayState(true, 0);
                     break;
                  case 3:
                     GameScreen.setDisplayState(false, 0);
                     break;
                  case 4:
                     GameScreen.playSoundEffect(12);
                     GameScene.bullets[Enemy.cycle].spawn(true, (byte)-13, (byte)-128, 0);

                     // five rows of shards, alternating three and two per row
                     for(int row = 0; row < 5; ++row) {
                        // Rows alternate three and two shards, 13 in all, after the one effect
                        // spawned before them.
                        int count = (row & 1) == 0 ? 3 : 2;

                        for(int k = 0; k < count; ++k) {
                           Enemy shard = GameScene.bullets[Enemy.cycle];
                           // top is the tile row of the screen bottom relative to mapTopY, each
                           // shard row sits 4 tile rows higher, and each shard gets up to 2 rows
                           // of jitter; e.g. bottom 200 and mapTopY 8 give top 24, so row 1 picks
                           // a line from 18 to 20.
                           int top = (GameScreen.drawRect.getBottom() - GameScene.mapTopY >> 3) - (row << 2);
                           byte line = (byte)GameScreen.randomInRange(top - 2, top);
                           // Three-shard rows use centres 25, 120 and 215, two-shard rows 80 and
                           // 160, each jittered by up to 25 pixels and offset by the camera's
                           // left.
                           int center = 0;
                           if (count == 3) {
                              switch(k) {
                                 case 0:
                                    center = 25;
                                    break;
                                 case 1:
                                    center = 120;
                                    break;
                                 case 2:
                                    center = 215;
                              }
                           } else {
                              switch(k) {
                                 case 0:
                                    center = 80;
                                    break;
                                 case 1:
                                    center = 160;
                              }
                           }

                           shard.spawn(true, (byte)10, line, GameScreen.drawRect.getLeft() + GameScreen.randomInRange(center - 25, center + 25));
                        }
                     }
                     break;
                  case 7:
                     GameScene.setShakeKind((byte)0);
                     this.showBanner = false;
               }

               // Damage is dealt only while a kind-10 shard has gestureR from 2 to 7, and
               // finalBlow holds once none is below 5.
               boolean shardsFalling = false;
               for(int i = 0; i < 17; ++i) {
                  if (GameScene.bullets[i].active && GameScene.bullets[i].kind == 10 && GameScene.bullets[i].gestureR > 1 && GameScene.bullets[i].gestureR < 8) {
                     shardsFalling = true;
                     break;
                  }
               }

               if (shardsFalling) {
                  this.fireWeapon(this.checkClear(false));
               }

               // After frame 3 the state ends when no shard has gestureR below 7.
               if (super.actionFrame > 3 && this.checkClear(true)) {
                  this.changeState((byte)0);
               }
               break;
            }
            // Frame 5 raises the banner and falls through both to 11's check, which only acts on
            // frame 11, and to 7's display change; damage runs from frame 15, finalBlow from 33,
            // and the state ends after 35.
            case 15:
               switch(super.actionFrame) {
                  case 5:
                     this.showBanner = true;
                     GameScene.bullets[Enemy.cycle].spawn(true, (byte)11, (byte)-128, 0);
                  case 11:
                     if (super.actionFrame == 11) {
                        GameScreen.playSoundEffect(12);
                        GameScene.bullets[Enemy.cycle].spawn(true, (byte)-14, (byte)-128, 0);
                        GameScene.bullets[Enemy.cycle].spawn(true, (byte)9, (byte)-128, 0);
                     }
                  case 7:
                     GameScreen.setDisplayState(true, 0);
                     break;
                  case 6:
                  case 8:
                     GameScreen.setDisplayState(true, 16771584);
                     break;
                  case 10:
                  case 12:
                     GameScreen.setDisplayState(false, 0);
                     break;
                  case 13:
                     GameScene.setShakeKind((byte)0);
                     break;
                  case 14:
                     this.showBanner = false;
                     GameScene.bullets[Enemy.cycle].spawn(true, (byte)12, (byte)-128, 0);
                     GameScene.bullets[Enemy.cycle].spawn(true, (byte)13, (byte)-128, 0);
                     break;
                  case 20:
                     GameScene.bullets[Enemy.cycle].spawn(true, (byte)14, (byte)-128, 0);
               }

               if (super.actionFrame > 14) {
                  this.fireWeapon(super.actionFrame >= 33);
                  if (super.actionFrame > 35) {
                     this.changeState((byte)0);
                  }
               }
               break;
            // State 16 spawns its shot on frame 1, records its slot, and checks that shot against
            // enemies on frames 5 to 7 with finalBlow.
            case 16:
               switch(super.actionFrame) {
                  case 1:
                     GameScreen.playSoundEffect(12);
                     this.shotSlot = Enemy.cycle;
                     GameScene.bullets[Enemy.cycle].spawn(true, (byte)15, (byte)-128, 0);
                     break;
                  case 5:
                  case 6:
                  case 7:
                     this.fireWeapon(true);
               }

               if (super.actionFrame > 11) {
                  this.changeState((byte)0);
               }
               break;
            // After frame 5 the pose alternates every two frames: actionFrame % 4 of 2 or 3 gives
            // 23, 0 or 1 gives 24. Damage runs from frame 15, finalBlow after 40, and the state
            // ends after 45.
            case 17:
               switch(super.actionFrame) {
                  case 1:
                     super.frameIndex = 17;
                     break;
                  case 2:
                     super.frameIndex = 26;
                     break;
                  case 3:
                     GameScreen.playSoundEffect(12);
                     super.frameIndex = 24;
                     GameScene.setShakeKind((byte)1);
                     GameScene.bullets[Enemy.cycle].spawn(true, (byte)17, (byte)-128, 0);
                     break;
                  case 4:
                     GameScreen.setDisplayState(true, 0);
                     this.showBanner = true;
                     break;
                  case 5:
                     GameScreen.setDisplayState(false, 0);
                     GameScene.bullets[Enemy.cycle].spawn(true, (byte)18, (byte)-128, 0);
                     break;
                  case 13:
                     GameScene.bullets[Enemy.cycle].spawn(true, (byte)19, (byte)-128, 0);
                     break;
                  case 15:
                     this.showBanner = false;
                     GameScene.bullets[Enemy.cycle].spawn(true, (byte)20, (byte)-128, 0);
               }

               if (super.actionFrame > 5) {
                  super.frameIndex = (byte)(super.actionFrame % 4 > 1 ? 23 : 24);
               }

               if (super.actionFrame >= 15) {
                  this.fireWeapon(super.actionFrame > 40);
                  if (super.actionFrame > 45) {
                     this.changeState((byte)0);
                  }
               }
               break;
            // From frame 7 the pose alternates every two frames: 7 and 8 give 17, 9 and 10 give
            // 18. Damage runs from frame 9, finalBlow from 30, and the state ends after 31.
            case 18:
               switch(super.actionFrame) {
                  case 1:
                     GameScreen.setDisplayState(true, 16777215);
                     break;
                  case 2:
                     GameScreen.setDisplayState(true, 0);
                     break;
                  case 4:
                     GameScreen.playSoundEffect(12);
                     GameScene.bullets[Enemy.cycle].spawn(true, (byte)-15, (byte)-128, 0);
                     break;
                  case 5:
                     GameScreen.setDisplayState(false, 0);
                     break;
                  case 9:
                     this.showBanner = false;
                     GameScene.bullets[Enemy.cycle].spawn(true, (byte)21, (byte)-128, 0);
               }

               if (super.actionFrame >= 7) {
                  super.frameIndex = (byte)((super.actionFrame - 7) % 4 < 2 ? 17 : 18);
                  if (super.actionFrame >= 9) {
                     this.fireWeapon(super.actionFrame >= 30);
                     if (super.actionFrame > 31) {
                        this.changeState((byte)0);
                     }
                  }
               }
               break;
            // State 19 deals a single finalBlow hit on frame 10, which falls through to frame 12's
            // pose reset.
            case 19:
               switch(super.actionFrame) {
                  case 1:
                  case 3:
                     GameScreen.setDisplayState(false, 0);
                     break;
                  case 2:
                     GameScreen.setDisplayState(true, 0);
                     break;
                  case 4:
                     super.frameIndex = 37;
                     break;
                  case 5:
                     super.frameIndex = 0;
                     GameScene.bullets[Enemy.cycle].spawn(true, (byte)22, (byte)-128, 0);
                     break;
                  case 8:
                     GameScreen.playSoundEffect(12);
                     this.showBanner = false;
                     GameScene.setShakeKind((byte)2);
                     GameScene.bullets[Enemy.cycle].spawn(true, (byte)23, (byte)-128, 0);
                     break;
                  case 9:
                     super.frameIndex = 3;
                     break;
                  case 10:
                     this.fireWeapon(true);
                  case 12:
                     super.frameIndex = 0;
                     break;
                  case 11:
                     super.frameIndex = 1;
               }

               if (super.actionFrame > 17) {
                  this.changeState((byte)0);
               }
               break;
            // States 20 and 22 share display and sound frames: 20 hits once with finalBlow on
            // frame 11 and ends after 19, while 22 hits every tick from frame 8 (its marking hit
            // in fireWeapon()), with finalBlow after 19, and ends after 20.
            case 20:
            case 22:
               switch(super.actionFrame) {
                  case 1:
                  case 3:
                     GameScreen.setDisplayState(false, 0);
                     break;
                  case 2:
                     GameScreen.setDisplayState(true, 0);
                     break;
                  case 6:
                     GameScreen.playSoundEffect(12);
                     break;
                  case 11:
                     if (super.roleAction == 20) {
                        this.fireWeapon(true);
                        GameScene.setShakeKind((byte)2);
                     }
               }

               if (super.roleAction == 22 && super.actionFrame >= 8) {
                  this.fireWeapon(super.actionFrame > 19);
               }

               if (super.actionFrame > (super.roleAction == 20 ? 19 : 20)) {
                  this.changeState((byte)0);
               }
               break;
            // State 21 flashes, then on frame 4 spawns a five-column stack of kind-25 bullets.
            case 21:
               switch(super.actionFrame) {
                  case 1:
                     GameScreen.setDisplayState(true, 16771584);
                     break;
                  case 2:
                     GameScreen.setDisplayState(true, 0);
                     break;
                  case 3:
                     GameScreen.setDisplayState(false, 0);
                     break;
                  case 4:
                     GameScreen.playSoundEffect(12);

                     for(byte column = 0; column < 5; ++column) {
                        // Heights are 4 - |column - 2|, plus 2 on the last column: 2, 3, 4, 3 and
                        // 4, 16 bullets.
                        byte height = (byte)(4 - Math.abs(column - 2) + (column == 4 ? 2 : 0));

                        for(byte level = 0; level < height; ++level) {
                           GameScene.bullets[Enemy.cycle].spawn(true, (byte)25, column, level);
                        }
                     }

                     GameScene.bullets[Enemy.cycle].spawn(true, (byte)-17, (byte)-128, 0);
                     break;
                  case 7:
                     this.showBanner = false;
               }

               // After frame 4 each tick hits, with finalBlow once the kind-25 bullets are gone,
               // which also ends the state; until then the display flashes on odd frames.
               if (super.actionFrame > 4) {
                  boolean cleared = this.checkClear(true);
                  this.fireWeapon(cleared);
                  if (cleared) {
                     GameScreen.setDisplayState(false, 0);
                     this.changeState((byte)0);
                     return;
                  }

                  GameScreen.setDisplayState((super.actionFrame & 1) == 1, 16711680);
               }
               break;
            // State 23, which already hit once on entry, hits every tick while actionFrame is
            // below 5 and ends after frame 8.
            case 23:
               if (super.actionFrame < 5) {
                  if (super.actionFrame == 1) {
                     GameScreen.playSoundEffect(12);
                  }

                  this.fireWeapon(true);
               }

               if (super.actionFrame > 8) {
                  this.changeState((byte)0);
               }
               break;
            // State 24 spawns its shot on frame 2 with the same slot ordering as 20 and 22, hits
            // every tick from frame 4 and ends after frame 16.
            case 24:
               switch(super.actionFrame) {
                  case 2:
                     boolean cycleFirst = Enemy.cycle == 16;
                     if (cycleFirst) {
                        GameScene.bullets[Enemy.cycle].spawn(true, (byte)29, (byte)-128, 0);
                     }

                     this.shotSlot = Enemy.cycle;
                     GameScene.bullets[Enemy.cycle].spawn(true, (byte)30, (byte)-128, 0);
                     if (!cycleFirst) {
                        GameScene.bullets[Enemy.cycle].spawn(true, (byte)29, (byte)-128, 0);
                     }
               }

               if (super.actionFrame >= 4) {
                  if (super.actionFrame == 4) {
                     GameScreen.playSoundEffect(12);
                  }

                  this.fireWeapon(true);
                  if (super.actionFrame > 16) {
                     this.changeState((byte)0);
                  }
               }
               break;
            // State 25 fires on frame 6, which only places bullets on hittable enemies, and once
            // after that those bullets are gone it sets wasHit and returns to state 0.
            case 25:
               switch(super.actionFrame) {
                  case 6:
                     GameScreen.playSoundEffect(12);
                     this.showBanner = false;
                     this.wasHit = false;
                     this.fireWeapon(true);
               }

               if (super.actionFrame > 6 && this.checkClear(true)) {
                  this.wasHit = true;
                  this.changeState((byte)0);
               }
               break;
            // Knockback linked to enemies[7]: the step count depends on the frame, with 6, 5 and 3
            // steps on frames 2 to 4, and on frame 1 it depends on that enemy's actionId and
            // roleAction.
            case 26: {
               int steps = 0;
               switch(super.actionFrame - 1) {
                  case 0:
                     super.frameIndex = 64;
                     switch(GameScene.enemies[7].actionId) {
                        case 10:
                           switch(GameScene.enemies[7].roleAction) {
                              case 14:
                                 // E.g. enemies 40 pixels apart give 2 + (40 >> 3) = 7 steps.
                                 steps = 2 + (Math.abs(super.offsetX - GameScene.enemies[7].offsetX) >> 3);
                                 break;
                              case 15:
                                 // A distance whose >> 3 is below 5 (under 40 pixels) gives 14
                                 // steps, otherwise 9; e.g. 32 pixels gives 14.
                                 steps = 9 + (Math.abs(super.offsetX - GameScene.enemies[7].offsetX) >> 3 < 5 ? 5 : 0);
                           }
                           break;
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 30:
                           steps = 7;
                     }
                     break;
                  case 1:
                     steps = 6;
                     super.frameIndex = 72;
                     break;
                  case 2:
                     steps = 5;
                     super.frameIndex = 48;
                     break;
                  case 3:
                     steps = 3;
                     // Frame 4 enters state 12 but still applies its 3 steps below.
                     this.changeState((byte)12);
               }

               // Each step is checked on its own, so a blocked step is skipped without ending the
               // loop.
               for(int i = 0; i < steps; ++i) {
                  if (!this.isStepBlocked(super.facing ^ this.knockFacing, true)) {
                     this.applyMove(this.knockFacing ? (byte)3 : (byte)2);
                  }
               }
               break;
            }
            case 27:
               this.handleHit();
               break;
            // State 28: frame 2 spawns an effect, deactivates every player shot and hits enemies
            // through fireWeapon(false); frame 5 starts the flash window and returns to state 0.
            case 28:
               switch(super.actionFrame) {
                  case 1:
                     super.frameIndex = 48;
                     break;
                  case 2:
                     GameScene.bullets[Enemy.cycle].spawn(true, (byte)-12, (byte)-128, 0);
                     super.frameIndex = 0;
                     if (GameScene.playerShots != null) {
                        for(int i = 0; i < GameScene.playerShots.length; ++i) {
                           GameScene.playerShots[i].active = false;
                        }
                     }

                     this.fireWeapon(false);
                     break;
                  case 5:
                     this.flashActive = true;
                     this.flashTimer = 0;
                     this.changeState((byte)0);
               }
               break;
            case 29:
               switch(super.actionFrame) {
                  case 1:
                  case 2:
                     // Moves toward the point 56 pixels beside enemies[7], on the side set by its
                     // facing, in 8-pixel steps, at most two per frame and stopping once there;
                     // frame 3 snaps to that point and frame 4 to 16 pixels beside it.
                     for(int i = 0; i < 2 && super.offsetX != GameScene.enemies[7].offsetX + (GameScene.enemies[7].facing ? 56 : -56); ++i) {
                        super.offsetX = (short)(
                           super.offsetX
                              + (
                                 super.offsetX
                                       < GameScene.enemies[7].offsetX + (
                                          GameScene.enemies[7].facing ? 56 : -56
                                       )
                                    ? 8
                                    : -8
                              )
                        );
                     }
                     break;
                  case 3:
                     super.offsetX = (short)(
                        GameScene.enemies[7].offsetX + (GameScene.enemies[7].facing ? 56 : -56)
                     );
                     break;
                  case 4:
                     super.offsetX = (short)(
                        GameScene.enemies[7].offsetX
                           + (GameScene.enemies[7].facing ? 16 : -16)
                     );
                     break;
                  case 5:
                     this.changeState((byte)0);
               }
               break;
            // The state lasts only while the nav key toward facing is held; on frames 6 and 9 the
            // block advances.
            case 30:
               if (super.facing ? GameScreen.isNavRight() : GameScreen.isNavLeft()) {
                  switch(super.actionFrame) {
                     case 6:
                     case 9:
                        // push the block one tile ahead if that tile is free
                        boolean blocked = false;
                        int tile = super.tileIndexOf((byte)0) + GameScene.mapColumns;
                        // The target entry is 9 places along tileData; any nonzero value there
                        // stops the push.
                        if (GameScene.tileData[tile + (super.facing ? 9 : -9)] != 0) {
                           blocked = true;
                        }

                        if (!blocked) {
                           GameScene.tileData[tile] = 0;
                           GameScene.tileData[tile + (super.facing ? 9 : -9)] = 6;
                           // The block's drawn element in backdrop.currentGroup moves 8 pixels
                           // along with it, and the player steps after it.
                           GameScene.backdrop.currentGroup.elementX[GameScene.bonusPoints] += super.facing ? 8 : -8;
                        }

                        if (!blocked) {
                           this.applyMove(super.facing ? (byte)3 : (byte)2);
                        }
                  }
               } else {
                  this.changeState((byte)0);
               }
               break;
            default:
               break;
         }
      }
   }

   /**
    * Sets actionData from the state and frame, advances actionFrame, derives speed and frame,
    * updates the hit blink and pushes the player down out of a solid tile overhead.
    */
   public final void tick() {
      this.updateCamera();
      switch(super.roleAction) {
         case 0:
         case 1:
            // States 0 and 1 hold each code for four frames, from 178 and 150 respectively; state
            // 2 shows 172 + actionFrame.
            super.actionData = (short)((super.actionFrame >> 2) + (super.roleAction == 0 ? 178 : 150));
            super.actionFrame = GameScreen.wrapValue(false, super.actionFrame, 0, 15, 1);
            break;
         case 2:
            super.actionData = (short)(super.actionFrame + 172);
            super.actionFrame = GameScreen.wrapValue(false, super.actionFrame, 0, 5, 1);
            break;
         case 30:
            // Frames 0 to 3 use code 169, 4 to 6 use 170, later frames 171; from frame 4 on,
            // wrapValue cycles the frame within 4..9.
            super.actionData = (short)(169 + (super.actionFrame <= 3 ? 0 : (super.actionFrame <= 6 ? 1 : 2)));
            if (super.actionFrame >= 4) {
               super.actionFrame = GameScreen.wrapValue(false, super.actionFrame, 4, 9, 1);
            } else {
               ++super.actionFrame;
            }
            break;
         default:
            // Every other state looks up its code from the frame and advances actionFrame by one;
            // update() ends each state at a set frame.
            int tick = super.actionFrame;
            switch(super.roleAction) {
               case 3:
                  super.actionData = (short)(tick > 0 && tick < 4 ? 128 : 137);
                  break;
               case 4:
                  super.actionData = (short)(tick == 0 ? 138 : (tick <= 3 ? 139 : 129));
                  break;
               case 5:
                  super.actionData = (short)(tick > 0 && tick < 4 ? 140 : 129);
                  break;
               case 6:
                  super.actionData = (short)(tick == 0 ? 141 : (tick <= 3 ? 142 : 143));
                  break;
               case 7:
                  super.actionData = (short)(tick == 0 ? 143 : (tick <= 3 ? 144 : 129));
                  break;
               case 8:
                  super.actionData = (short)(tick != 0 && tick < 10 ? (tick < 8 ? 145 : 146) : 137);
                  break;
               case 9:
                  super.actionData = (short)(tick != 0 && tick != 4
                     ? (tick < 4 ? 127 : (tick < 13 ? 135 : (tick < 16 ? 140 : 137))) : 129);
                  break;
               case 10:
                  // prevEffectIcon takes the previous tick's icon, matching the effect positions
                  // kept in update(); icons 7 to 10 follow the frame.
                  this.prevEffectIcon = this.effectIcon;
                  switch(tick) {
                     case 5:
                     case 11:
                        super.actionData = 141;
                        this.effectIcon = 7;
                        break;
                     case 6:
                     case 7:
                     case 12:
                     case 13:
                        super.actionData = 142;
                        this.effectIcon = 8;
                        break;
                     case 8:
                     case 14:
                        super.actionData = 143;
                        this.effectIcon = 9;
                        break;
                     case 9:
                     case 10:
                     case 15:
                        super.actionData = 144;
                        this.effectIcon = 10;
                        break;
                     case 18:
                        super.actionData = 178;
                        break;
                     default:
                        super.actionData = 137;
                  }
                  break;
               case 11:
               case 29:
                  super.actionData = 136;
                  break;
               case 12:
                  super.actionData = 147;
                  break;
               case 13:
                  super.actionData = (short)(tick < 5 ? 148 : (tick < 20 ? 131 : 149));
                  break;
               case 14:
               case 21:
                  super.actionData = (short)(tick <= 3 ? 154 : 155);
                  break;
               case 15:
                  super.actionData = (short)(tick > 4 && tick < 33 ? (tick <= 10 ? 132 : 156) : 178);
                  break;
               case 16:
                  super.actionData = (short)(tick == 3 ? 158 : (tick < 3 ? 157 : 178));
                  break;
               case 17:
                  super.actionData = (short)(tick == 0 ? 148 : (tick <= 2 ? 133 : 159));
                  break;
               case 18:
                  super.actionData = 160;
                  break;
               case 19:
                  super.actionData = (short)(tick <= 3 ? 161 : (tick < 8 ? 162 : (tick < 12 ? 163 : 178)));
                  break;
               case 20:
               case 22:
                  super.actionData = (short)(tick < 5 ? 157 : (tick == 5 ? 164 : (tick <= 7 ? 165 : 178)));
                  break;
               case 23:
                  super.actionData = 134;
                  break;
               case 24:
                  super.actionData = (short)(tick < 7 ? 134 : 178);
                  break;
               case 25:
                  super.actionData = (short)(tick < 5 ? 166 : (tick == 5 ? 167 : (tick <= 10 ? 168 : 178)));
                  break;
               case 26:
               case 27:
                  super.actionData = 130;
                  break;
               case 28:
                  // State 28 uses 178 up to frame 1, then 178 + tick - 1.
                  super.actionData = (short)(178 + (tick > 1 ? tick - 1 : 0));
            }

            ++super.actionFrame;
      }

      this.updateAnimFrame();
      super.updateHitBlink();
      // The ceiling check runs only with offsetY at 160 or above the map top; index addresses the
      // row above the player in the row-major tile map. E.g. offsetX 100, offsetY 96 and mapTopY
      // 16 give column 12, row 10 and index 12 + 9 * mapColumns.
      if (super.offsetY <= 160) {
         int column = super.offsetX >> 3;
         int row = super.offsetY - GameScene.mapTopY >> 3;
         int index = column + (row - 1) * GameScene.mapColumns;
         if (index >= GameScene.tileData.length || index < 0) {
            // position outside the tile map: report it and skip the ceiling check
            CollisionBox.log("m_nX" + super.offsetX, "m_nY" + super.offsetY);
            System.out.println("\u77eb\u6b63 \u8d8a\u754c");
            CollisionBox.log("\u603b\u884c\u6570\uff1a" + GameScene.mapRows, "\u5217\uff1a" + GameScene.mapColumns);
            CollisionBox.log("x:" + column, "y:" + row);
            return;
         }

         // A solid tile overhead moves the player 8 pixels down and back onto the floor.
         if (GameScene.isSolidTile(index)) {
            super.offsetY += 8;
            super.snapToFloor();
         }
      }
   }

   /**
    * Draws the effect images of states 8 and 10, the layered body pose from actionData, strike
    * icons for attack frames and the skill wheel; tick is actionFrame - 1, since tick() usually
    * advances the frame after choosing actionData.
    */
   @Override
   protected final void paint(Graphics g) {
      int tick = super.actionFrame - 1;
      switch(super.roleAction) {
         case 8:
            if (tick > 8 && tick < 12) {
               GameScreen.drawImageAligned(
                  MapRenderer.backScene.getImage(6),
                  super.offsetX + (super.facing ? 67 : -67) - GameScreen.drawRect.getLeft(),
                  super.offsetY - (tick == 11 ? 4 : (tick == 10 ? 16 : 24)) - GameScreen.drawRect.getTop() + 41,
                  super.facing ? 40 : 36,
                  super.facing ? 2 : 0
               );
            }
            break;
         case 10:
            // The older effect image is drawn on ticks 7 to 17, one tick behind the current one
            // drawn on 6 to 16.
            if (tick >= 7 && tick <= 17) {
               GameScreen.drawImageAligned(
                  MapRenderer.backScene.getImage(this.prevEffectIcon),
                  this.prevEffectX - GameScreen.drawRect.getLeft(),
                  this.prevEffectY - GameScreen.drawRect.getTop() + 41,
                  super.facing ? 40 : 36,
                  super.facing ? 2 : 0
               );
            }

            if (tick >= 6 && tick <= 16) {
               GameScreen.drawImageAligned(
                  MapRenderer.backScene.getImage(this.effectIcon),
                  this.effectX - GameScreen.drawRect.getLeft(),
                  this.effectY - GameScreen.drawRect.getTop() + 41,
                  super.facing ? 40 : 36,
                  super.facing ? 2 : 0
               );
            }
      }

      // Codes with extra layers call showLayers, and the rest fall back to setIdleAction(0); code
      // 130 shows two frames, and 147 calls setIdleAction only while not finished or on odd ticks
      // up to 9.
      switch(super.actionData) {
         case 127:
            super.showLayers(true, (byte)(tick == 1 ? 21 : 127), (byte)127);
            break;
         case 128:
         case 133:
            super.showLayers(true, (byte)(tick == 1 ? 21 : 22), (byte)127);
            break;
         case 129:
            super.showLayers(
               true, (byte)(super.roleAction == 9 && tick == 4 ? 22 : 21), (byte)127
            );
            break;
         case 130:
            if (tick < 2) {
               super.showLayers(true, (byte)(tick + 21), (byte)127);
            } else {
               super.setIdleAction((byte)0);
            }
            break;
         case 131:
         case 132:
         case 135:
            super.showLayers(
               true,
               (byte)((tick & 1) == 1 ? 21 : 22),
               (byte)(
                  super.actionData == 135 ? (this.dropping ? 23 : 24) : 127
               )
            );
            break;
         case 147:
            if (!this.finished || (tick & 1) != 0 && tick <= 9) {
               super.setIdleAction((byte)0);
            }
            break;
         case 162:
            if (tick <= 4) {
               super.setIdleAction((byte)0);
            }
            break;
         case 134:
            byte pose = (byte)(super.roleAction == 23 ? 21 : 22);
            super.showLayers(true, pose, (byte)127);
            break;
         case 136:
            byte frame = (byte)(tick >= 2 ? 127 : tick + 21 + (this.guarding ? 2 : 0));
            super.showLayers(true, frame, (byte)127);
            break;
         default:
            super.setIdleAction((byte)0);
      }

      // Many cases fall through, so one tick also draws the icons of later ticks; e.g. tick 1 of
      // state 4 draws icons 2 and 1.
      switch(super.roleAction) {
         case 4:
         case 6:
            switch(tick) {
               case 0:
                  this.drawIcon(0, 46, 77);
                  break;
               case 1:
                  this.drawIcon(2, super.roleAction == 4 ? 77 : 79, super.roleAction == 4 ? 69 : 68);
               case 2:
                  this.drawIcon(1, super.roleAction == 4 ? 69 : 71, super.roleAction == 4 ? 30 : 29);
               default:
                  break;
            }
            break;
         // State 8 draws its own icons on ticks 8 and 9, then falls through to share the tick 1
         // and 2 icons of states 5 and 7 with its own offsets.
         case 8:
            switch(tick) {
               case 8:
                  this.drawIcon(6, 79, 102);
               case 9:
                  this.drawIcon(5, 76, 79);
            }
         case 5:
         case 7:
            switch(tick) {
               case 1:
                  this.drawIcon(4, 60, super.roleAction == 8 ? 83 : 88);
                  this.drawIcon(3, 45, super.roleAction == 8 ? 81 : 86);
                  break;
               case 2:
                  this.drawIcon(3, 45, super.roleAction == 8 ? 81 : 86);
               default:
                  break;
            }
            break;
         case 9:
            switch(tick) {
               case 2:
               case 3:
                  // Tick 2 draws a line reaching gap pixels, the distance measured by
                  // attackTarget() mode 3, and tick 3 a fixed 48; clipped end images go at both
                  // ends, with two lines one and two pixels above them.
                  int startX = super.offsetX - GameScreen.drawRect.getLeft();
                  byte reach = tick == 2 ? this.gap : 48;
                  int endX = startX + (super.facing ? reach : -reach);
                  int lineY = super.offsetY - 29 - GameScreen.drawRect.getTop() + 41;
                  srcRect.setBounds(46, 0, -8, 12);
                  GameScreen.drawImageClipped(
                     MapRenderer.mainScene.getImage(122),
                     srcRect,
                     startX,
                     lineY,
                     super.facing ? 40 : 36,
                     super.facing ? 2 : 0
                  );
                  srcRect.setBounds(0, 0, 18, 12);
                  GameScreen.drawImageClipped(
                     MapRenderer.mainScene.getImage(122),
                     srcRect,
                     endX,
                     lineY,
                     super.facing ? 36 : 40,
                     super.facing ? 2 : 0
                  );
                  GameScreen.drawLineAdjusted(8665882, startX, lineY - 1, endX, lineY - 1);
                  GameScreen.drawLineAdjusted(11359527, startX, lineY - 1 - 1, endX, lineY - 1 - 1);
                  break;
               case 13:
                  this.drawIcon(4, 60, 88);
               case 14:
                  this.drawIcon(3, 45, 86);
            }
            break;
         case 10:
            switch(tick) {
               case 5:
               case 11:
                  this.drawIcon(0, 46, 77);
                  break;
               case 9:
               case 15:
                  this.drawIcon(4, 60, 88);
               case 10:
                  this.drawIcon(3, 45, 86);
                  break;
               case 6:
               case 12:
                  this.drawIcon(2, 79, 68);
               case 7:
               case 13:
                  this.drawIcon(1, 71, 29);
               default:
            }
      }

      // The selected skill appears 72 pixels above the player as icon 35 + skill id, or 34 with an
      // empty queue, and with a selection it adds image 33 and the remaining uses.
      if (this.skillWheelOpen) {
         int icon = 35 + (queueSize <= 0 ? -1 : GameScreen.itemStock[GameScreen.itemQueue[queueHead]]);
         g.drawImage(
            MapRenderer.backScene.getImage(icon),
            super.offsetX - GameScreen.drawRect.getLeft(),
            super.offsetY - 72 - GameScreen.drawRect.getTop() + 41,
            3
         );
         if (queueSize > 0) {
            g.drawImage(
               MapRenderer.backScene.getImage(33),
               super.offsetX - GameScreen.drawRect.getLeft(),
               super.offsetY - 72 - GameScreen.drawRect.getTop() + 41,
               3
            );
         }

         if (queueSize > 0) {
            GameScreen.bufferRect.setBounds(86, 0, -6, 9);
            GameScreen.drawImageClipped(
               MapRenderer.backScene.getImage(32),
               GameScreen.bufferRect,
               super.offsetX - GameScreen.drawRect.getLeft() - 5,
               super.offsetY - 85 - GameScreen.drawRect.getTop() + 41,
               40,
               0
            );
            GameScreen.drawNumber(
               MapRenderer.backScene.getImage(32),
               GameScreen.itemStock[GameScreen.itemQueue[queueHead] + 1],
               8,
               9,
               super.offsetX - GameScreen.drawRect.getLeft() - 4,
               super.offsetY - 85 - GameScreen.drawRect.getTop() + 41,
               36,
               2
            );
         }

         // three slots on the right going forward, then three on the left going back
         boolean rightSide = true;
         // The for loop's update advances slot even after a find, so each row starts its search
         // past the slot the previous row showed.
         int slot = GameScreen.wrapValue(false, queueHead, 0, 6, 1);

         for(int row = 1; row <= 3; ++row) {
            // Each side shows at most half of the other filled slots: queueSize 4 gives 4 >> 1 = 2
            // on the right and (4 - 1) >> 1 = 1 on the left, with icon 34 for the rest.
            if ((queueSize - (rightSide ? 0 : 1) >> 1) < row) {
               icon = 34;
            } else {
               for(boolean searching = true; searching; slot = GameScreen.wrapValue(
                     false, slot, 0, 6, rightSide ? 1 : -1
                  )) {
                  if (GameScreen.itemQueue[slot] != -1) {
                     icon = 35 + GameScreen.itemStock[GameScreen.itemQueue[slot]];
                     searching = false;
                  }
               }
            }

            g.drawImage(
               MapRenderer.backScene.getImage(icon),
               super.offsetX + (rightSide ? 28 : -28) - GameScreen.drawRect.getLeft(),
               super.offsetY - 100 + row * 28 - GameScreen.drawRect.getTop() + 41,
               3
            );
            // After three right rows the side switches, row resets to 0 so the loop runs three
            // more times, and slot restarts one step back from queueHead.
            if (rightSide && row == 3) {
               rightSide = false;
               slot = GameScreen.wrapValue(false, queueHead, 0, 6, -1);
               row = 0;
            }
         }
      }
   }

   @Override
   protected final void release() {
      super.clearAction();
   }

   /**
    * Draws a front-scene image dx, dy from the player, mirrored on x by facing and moved down by
    * frame and up by frameIndex.
    */
   private void drawIcon(int image, int dx, int dy) {
      GameScreen.drawImageAligned(
         MapRenderer.frontScene.getImage(image),
         super.offsetX + (super.facing ? dx : -dx) - GameScreen.drawRect.getLeft(),
         super.offsetY - dy + super.frame - super.frameIndex - GameScreen.drawRect.getTop() + 41,
         super.facing ? 24 : 20,
         super.facing ? 2 : 0
      );
   }

   /**
    * Draws the HUD: hit counter, skill banner, lives, hp bar with the lastHp bar behind it, gold
    * bar, score and, on screens 11 to 17, the HUD of enemies[7] once the camera is far enough
    * along.
    */
   @Override
   public final void paintHud(Graphics g) {
      if (this.showHitCount) {
         GameScreen.bufferRect.setBounds(281, 0, -41, 26);
         GameScreen.drawImageClipped(
            MapRenderer.backScene.getImage(30), GameScreen.bufferRect, 238, 83, 10, 0
         );
         // On the tick of a new hit the count uses the larger digits of image 30, and on later
         // ticks image 31.
         switch(this.bannerTicks) {
            case 0:
               GameScreen.drawNumber(
                  MapRenderer.backScene.getImage(30), this.hitCount, 24, 26, 196, 83, 10, 1
               );
               break;
            default:
               GameScreen.drawNumber(
                  MapRenderer.backScene.getImage(31), this.hitCount, 21, 23, 195, 83, 10, 1
               );
         }
      }

      // Banner images: 85 and 86 for states 14 and 15, 87 to 89 for 17 to 19, 90 for 21, 91 for 25
      // and 92 otherwise.
      if (this.showBanner) {
         int banner = 92;
         switch(super.roleAction) {
            case 14:
            case 15:
               banner = 85 + (super.roleAction - 14);
               break;
            case 17:
            case 18:
            case 19:
               banner = 87 + (super.roleAction - 17);
               break;
            case 21:
               banner = 90;
               break;
            case 25:
               banner = 91;
         }

         g.drawImage(MapRenderer.frontScene.getImage(banner), 120, 83, 17);
      }
      g.drawImage(MapRenderer.backScene.getImage(55), 0, 0, 20);
      srcRect.setBounds(36, 0, 10, 12);
      GameScreen.drawImageClipped(
         MapRenderer.backScene.getImage(52), srcRect, 94, 0, 20, 0
      );
      // Shows lives - 1, the lives held beyond the current one.
      GameScreen.drawNumber(
         MapRenderer.backScene.getImage(52),
         lives - 1,
         9,
         12,
         105,
         0,
         20,
         1
      );
      this.drawBar(36, 13, 150, 5060140, 2359303);
      this.drawBar(36, 13, 150, 4458501);
      this.drawBar(
         36,
         13,
         lastHp,
         100,
         150,
         (blinkTimer & 1) == 1 ? Colors.brightColor : Colors.dimColor
      );
      this.drawBar(true, this.hp, 100, 150, 36, 13);
      this.drawBar(36, 21, 100, 4617845, 14876);
      this.drawBar(36, 21, 100, gold < 100 ? 1050724 : 16777215);
      // A full gold bar blinks: coinAnim cycles through wrapValue, and the fill is drawn only
      // while coinAnim is 3 or less, or at any time while GameScene.busy.
      if (gold >= 100) {
         coinAnim = (byte)GameScreen.wrapValue(false, coinAnim, 0, 7, 1);
      }

      if (GameScene.busy || gold < 100 || coinAnim <= 3) {
         this.drawBar(false, gold, 100, 100, 36, 21);
      }

      g.drawImage(MapRenderer.backScene.getImage(56), 45, 0, 20);
      GameScreen.drawNumber(
         MapRenderer.backScene.getImage(57), this.score, 8, 11, 239, 1, 24, 6
      );
      switch(GameEngine.currentScreen) {
         case 11:
         case 12:
         case 13:
         case 14:
         case 15:
         case 16:
         case 17:
            // scrollThreshold << 2 is four times the threshold.
            if (GameScreen.drawRect.x >= Config.scrollThreshold << 2) {
               GameScene.enemies[7].paintHud(g);
            }
      }
   }
}
