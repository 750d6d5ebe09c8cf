package game;

import static game.HeadlessGame.LEFT_SOFT;
import static game.HeadlessGame.RIGHT_SOFT;
import static game.HeadlessGame.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** The stages 11-17 as GameScene, StageScene (the hero) and Role (the fighters) play them, started from the main menu. */
public class StageTest {
   private static final String SCENE = "game.scene.GameScene", ARENA = "game.scene.Arena";
   private static final int LEFT = '4', RIGHT = '6', UP = '2', DOWN = '8', FIRE = '5';
   private HeadlessGame game;

   @After
   public void stop() throws Exception {
      if (game != null) {
         game.stop();
      }
   }

   /** Starts a stage the way the main menu does and waits until it plays. */
   private void play(int screen, int tutorialBits) throws Exception {
      enter(screen, tutorialBits);
      await(() -> !(Boolean) game.get(SCENE, "busy") && !(Boolean) game.get(scene(), "stageIntro"), 15000);
   }

   /** Picks a stage from the main menu: stage 11 as a new game, the others as the saved level to continue. */
   private void enter(int screen, int tutorialBits) throws Exception {
      game = new HeadlessGame().start().toMenu();
      game.set("game.scene.GameScreen", "tutorialFlags", (byte) tutorialBits);
      game.set("game.scene.GameScreen", "levelNumber", (byte) (screen - 11));
      game.press(FIRE);
      if (screen == 11) {
         await(() -> game.num("game.scene.MenuScreen2", "state") == 25, 5000);
         game.press(RIGHT_SOFT);
      } else {
         await(() -> game.num("game.scene.MenuScreen2", "state") == 44, 5000);
         await(() -> {
            game.press(FIRE);
            return game.screen() == screen;
         }, 5000);
      }
      game.awaitScreen(screen);
      await(() -> hero() != null, 5000);
   }

   private Object scene() throws Exception {
      return game.get(game.get("app.core.GameCanvas", "gameEngine"), "screen");
   }

   private Object hero() throws Exception {
      return game.get(SCENE, "hero");
   }

   private Object enemy(int i) throws Exception {
      return ((Object[]) game.get(SCENE, "enemies"))[i];
   }

   /** Takes the seven wave enemies off the stage; the boss slots stay. */
   private void clearWave() throws Exception {
      for (int i = 0; i < 7; i++) {
         game.set(enemy(i), "active", false);
      }
   }

   private int num(Object o, String field) throws Exception {
      Object v = game.get(o, field);
      return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).intValue();
   }

   private int camera() throws Exception {
      return num(game.get("game.scene.GameScreen", "drawRect"), "x");
   }

   /** Holds a key until the check holds. */
   private void holdUntil(int key, HeadlessGame.Check check) throws Exception {
      if (check.ok()) {
         return;
      }
      game.hold(key);
      try {
         await(check, 20000);
      } finally {
         game.release(key);
      }
      Thread.sleep(200);
   }

   /** Walks in so that the wave starts and walks the hero onto the lane of the nearest enemy, close and facing it. */
   private void approach() throws Exception {
      approach(null, null);
   }

   /** The same toward the target (any enemy if null), and keeps close to it until the check holds. */
   private void approach(Object target, HeadlessGame.Check until) throws Exception {
      Object hero = hero();
      holdUntil(RIGHT, () -> num(hero, "offsetX") >= 120);
      await(() -> {
         if (until != null && until.ok()) {
            return true;
         }
         int dx = 999, dr = 0;
         for (int i = 0; i < 14; i++) {
            Object e = enemy(i);
            int x = num(e, "offsetX") - num(hero, "offsetX");
            if ((target == null || target == e) && num(e, "active") == 1 && num(e, "hp") > 0 && Math.abs(x) < Math.abs(dx)) {
               dx = x;
               dr = num(e, "row") - num(hero, "row");
            }
         }
         if (dx == 999 || dr == 0 && Math.abs(dx) <= 48 && (dx >= 0) == (num(hero, "facing") == 1)) {
            return dx != 999 ? until == null : target != null;
         }
         game.press(dr < 0 ? UP : dr > 0 ? DOWN : dx > 0 ? RIGHT : LEFT);
         return false;
      }, 30000);
   }

   /** Walks to the target (any enemy if null) and presses 5, again in the combo window of a hit, until the check holds. */
   private void fight(Object target, HeadlessGame.Check check) throws Exception {
      Object hero = hero();
      await(() -> {
         int state = num(hero, "roleAction");
         if (check.ok()) {
            return true;
         }
         if (state <= 1) {
            approach(target, null);
         }
         if (state <= 1 || state == 3 && num(hero, "targetFound") == 1 && num(hero, "actionFrame") >= 3) {
            game.press(FIRE);
         }
         return check.ok();
      }, 20000);
   }

   /** The game loop stands still (the MIDlet is paused) while the changes are made, then goes on. */
   private void frozen(HeadlessGame.Check changes) throws Exception {
      game.pause();
      Thread.sleep(300);
      changes.ok();
      game.press(LEFT_SOFT);
      await(() -> !(Boolean) game.get("app.core.GameCanvas", "paused"), 2000);
   }

   /**
    * Skips the waves before the boss: as when the last common wave is beaten in the fourth segment, the view is 960..1280,
    * no wave enemy is left and the script is at its boss wave. The hero then walks into the boss segment.
    */
   private void toTheBoss() throws Exception {
      Object hero = hero();
      frozen(() -> {
         game.call(ARENA, "setView", 960, 1280);
         game.set(hero, "offsetX", (short) 1160);
         clearWave();
         game.set(scene(), "dataPos", (short) (((byte[]) game.get(SCENE, "waveScript")).length - 1));
         game.set(scene(), "waveReady", true);
         game.set(scene(), "waveDone", true);
         return true;
      });
      await(() -> (Boolean) game.get(SCENE, "bossSpawned"), 3000);
      holdUntil(RIGHT, () -> game.num(ARENA, "viewLeft") == 1280);
   }

   /** The first active enemy of the waves (0..6) or null. */
   private Object active() throws Exception {
      for (int i = 0; i < 7; i++) {
         if (num(enemy(i), "active") == 1 && num(enemy(i), "hp") > 0) {
            return enemy(i);
         }
      }
      return null;
   }

   // ---- one test per job ----

   @Test
   public void aStageStartsWithItsTitlePanelThenShowsTheBossAndPlays() throws Exception {
      enter(17, 127);
      await(() -> num(scene(), "stageIntro") == 1 && num(scene(), "introActive") == 1 && camera() == 0
            && game.num("game.scene.GameScreen", "pendingInput") < -1, 3000); // the panel is open: the title icon is drawn
      assertTrue((Boolean) game.get(SCENE, "busy"));
      await(() -> camera() >= 1360, 10000);
      await(() -> !(Boolean) game.get(SCENE, "busy"), 15000);
      assertEquals(0, camera());
      assertEquals(255 * 20, ((byte[]) game.get(SCENE, "tileData")).length);
      assertSame(game.get(SCENE, "animDataStage17"), game.get(SCENE, "waveScript"));
      assertSame(game.get(SCENE, "tableStage17"), game.get(SCENE, "platformTable"));
      assertEquals(15, game.num("game.scene.Platform", "blockCount"));
      assertEquals(17, num(enemy(7), "actionId"));
      assertEquals(320, game.num(ARENA, "viewRight"));
      assertEquals(104, num(hero(), "offsetX"));
   }

   @Test
   public void theHeroWalksTheLanesTheCameraFollowsAndSolidTilesBlock() throws Exception {
      play(11, 127);
      Object hero = hero();
      int row = num(hero, "row"), columns = game.num(SCENE, "mapColumns");
      assertEquals(180, num(hero, "offsetY"));
      holdUntil(RIGHT, () -> num(hero, "offsetX") >= 168);
      assertEquals(num(hero, "offsetX") - 120, camera());
      holdUntil(UP, () -> num(hero, "row") == row - 1);
      assertEquals(172, num(hero, "offsetY"));
      byte[] tiles = (byte[]) game.get(SCENE, "tileData");
      int wall = (num(hero, "offsetX") >> 3) + 6;
      tiles[wall + (row - 2) * columns] = 1;
      tiles[wall - 3 + (row - 3) * columns] = 2;
      game.hold(RIGHT);
      Thread.sleep(1500);
      game.release(RIGHT);
      assertEquals(wall - 2 << 3, num(hero, "offsetX"));
      game.hold(UP);
      Thread.sleep(1000);
      game.release(UP);
      assertEquals(row - 1, num(hero, "row"));
      holdUntil(DOWN, () -> num(hero, "row") == row);
      holdUntil(RIGHT, () -> num(hero, "offsetX") == 304);
      Thread.sleep(500);
      assertEquals(304, num(hero, "offsetX"));
      assertEquals(80, camera());
   }

   @Test
   public void fiveAttacksTheComboFollowsAndSevenOrNineSpendTheFullGauge() throws Exception {
      play(11, 127);
      Object hero = hero();
      fight(null, () -> num(hero, "score") > 0);
      boolean hurt = false;
      for (int i = 0; i < 7; i++) {
         hurt |= num(enemy(i), "active") == 1 && num(enemy(i), "hp") < 200;
      }
      assertTrue(hurt);
      fight(null, () -> num(hero, "roleAction") >= 4 && num(hero, "roleAction") <= 7);
      await(() -> num(hero, "roleAction") <= 1, 5000);
      game.set("game.scene.StageScene", "gold", (byte) 99);
      game.press('9');
      Thread.sleep(300);
      assertTrue(num(hero, "roleAction") != 13);
      game.set("game.scene.StageScene", "gold", (byte) 100);
      await(() -> {
         if (num(hero, "roleAction") <= 1) {
            game.press('7');
         }
         return num(hero, "roleAction") == 13;
      }, 5000);
      await(() -> num(hero, "roleAction") != 13, 10000);
      assertEquals(0, game.num("game.scene.StageScene", "gold"));
   }

   @Test
   public void theHeroIsHurtKnockedBackBlinksAndTheHudShowsHpAndGauge() throws Exception {
      play(11, 127);
      Object hero = hero();
      assertEquals(0xE00000, game.pixel(36 + 149, 15));
      assertEquals(0x100864, game.pixel(36 + 50, 23));
      approach(null, () -> num(hero, "hp") < 100);
      assertTrue(num(hero, "lastHp") > num(hero, "hp"));
      await(() -> {
         int end = 36 + num(hero, "hp") * 150 / 100, trail = game.pixel(end + 1, 15);
         return num(hero, "blinkTimer") >= 0 && game.pixel(end - 1, 15) == 0xE00000 && (trail == 0xFFFFFF || trail == 0xFFFF00);
      }, 2000);
      frozen(() -> { // no further blow, so that the blink can run out
         clearWave();
         return true;
      });
      await(() -> {
         int end = 36 + num(hero, "hp") * 150 / 100;
         return num(hero, "blinkTimer") == -1 && game.pixel(end - 1, 15) == 0xE00000 && game.pixel(end + 1, 15) == 0x440805;
      }, 5000);
      game.set("game.scene.StageScene", "gold", (byte) 50);
      await(() -> game.pixel(36 + 49, 23) == 0xFFCC00 && game.pixel(36 + 51, 23) == 0x100864, 2000);

      int lives = game.num("game.scene.StageScene", "lives"), x = num(hero, "offsetX"), push = x < 160 ? 8 : -8;
      frozen(() -> { // the last blow, as Role.attack deals it: hp 0, knocked away from the enemy
         game.set(hero, "hp", (short) 0);
         game.set(hero, "knockFacing", push > 0);
         return game.invoke(hero, "changeState", (byte) 27) == null;
      });
      await(() -> num(hero, "roleAction") == 12, 2000);
      assertEquals(x + 5 * push, num(hero, "offsetX")); // one step on the blow, one in each of the four frames of state 27
      await(() -> game.num("game.scene.StageScene", "lives") == lives - 1 && num(hero, "hp") == 100, 10000);
   }

   @Test
   public void wavesSpawnPerTheScriptEnemiesComeToTheHeroAttackAndDie() throws Exception {
      play(11, 127);
      Object hero = hero();
      assertTrue((Boolean) game.get(SCENE, "fadeIn"));
      holdUntil(RIGHT, () -> num(hero, "offsetX") >= 120);
      Object[] first = new Object[1];
      await(() -> (first[0] = active()) != null, 5000);
      assertEquals(8, num(first[0], "actionId"));
      await(() -> num(hero, "hp") < 100, 40000);
      int score = num(hero, "score");
      Object victim = active();
      game.set(victim, "hp", (short) 5);
      fight(null, () -> num(victim, "hp") == 0);
      assertTrue(num(hero, "score") > score);
      await(() -> num(victim, "active") == 0, 5000);
   }

   @Test
   public void theBossEntersFightsShowsItsBarWithPortraitAndDropsItsItems() throws Exception {
      play(11, 127);
      toTheBoss();
      Object hero = hero(), boss = enemy(7);
      assertEquals(15, num(boss, "actionId"));
      await(() -> num(boss, "engaged") == 1, 5000);
      await(() -> game.pixel(29 + 209, 278) == 0xE00000 && game.pixel(29 + 209, 292) == 0xE00000 && game.pixel(29 + 209, 306) == 0xE00000, 3000);
      approach(boss, () -> num(hero, "hp") < 100);
      fight(boss, () -> num(boss, "hp") < 1500 && num(boss, "lastHp") > num(boss, "hp") && num(boss, "blinkTimer") >= 0);
      await(() -> game.pixel(29 + 209, 306) != 0xE00000 && game.pixel(29 + 1, 306) == 0xE00000, 3000);
      frozen(() -> {
         game.set(boss, "actionData", (short) 1000); // out of sight, as boss 14 in its attack 14
         return game.invoke(boss, "paintBody") == null;
      });
      game.set(boss, "hp", (short) 1);
      fight(boss, () -> num(boss, "active") == 0); // a blow at 0 hp fells it where the last one left it standing
      java.util.List<Integer> drops = new java.util.ArrayList<Integer>();
      for (Object m : (Object[]) game.get(SCENE, "itemDrops")) {
         if (num(m, "active") == 1) {
            drops.add(num(m, "kind"));
         }
      }
      assertTrue(drops.toString(), drops.containsAll(java.util.Arrays.asList(6, 15, 17, 18, 21))); // with whatever the guards dropped
      await(() -> (Boolean) game.get(SCENE, "stageCleared"), 5000);
   }

   @Test
   public void stageOneTeachesItsStepsAndSavesEachAt0x31() throws Exception {
      play(11, 0);
      Object hero = hero();
      holdUntil(RIGHT, () -> num(hero, "offsetX") >= 120);
      await(() -> saved() == 1, 2000);
      game.press(UP);
      await(() -> saved() == 3, 2000);
      fight(enemy(0), () -> saved() == 7);
      assertEquals(7, game.num("game.scene.GameScreen", "tutorialFlags"));
      await(() -> (Boolean) game.get(SCENE, "dashTutorialActive"), 15000);
      assertEquals(200, num(hero, "offsetX"));
      assertEquals(164, num(hero, "offsetY"));
      await(() -> { // 6 twice: the dash
         if (num(hero, "roleAction") <= 1) {
            game.press(RIGHT);
            game.press(RIGHT);
         }
         return num(enemy(1), "hp") == 0;
      }, 15000);
      await(() -> { // the prompts of the gadgets and the special attack, each closed by a key
         game.press(FIRE);
         return saved() == 63;
      }, 20000);
   }

   @Test
   public void aContainerBreaksWhenHitAndWalkingOverPickupsCollectsThem() throws Exception {
      play(12, 127);
      Object hero = hero(), box = ((Object[]) game.get(SCENE, "blocks"))[1];
      assertEquals(181, num(box, "x"));
      assertEquals(num(hero, "row"), num(box, "row"));
      holdUntil(RIGHT, () -> num(hero, "offsetX") >= 136);
      int queued = game.num("game.scene.StageScene", "queueSize");
      await(() -> {
         game.press(FIRE);
         return num(box, "broken") == 1;
      }, 5000);
      Object drop = null;
      for (Object m : (Object[]) game.get(SCENE, "itemDrops")) {
         drop = num(m, "active") == 1 && num(m, "kind") == 1 ? m : drop;
      }
      assertEquals(181, num(drop, "offsetX"));
      holdUntil(RIGHT, () -> num(hero, "offsetX") >= 168);
      await(() -> game.num("game.scene.StageScene", "queueSize") == queued + 1, 5000);
      byte[] slots = (byte[]) game.get("game.scene.GameScreen", "itemStock");
      assertEquals(1, slots[(Byte) ((byte[]) game.get("game.scene.GameScreen", "itemQueue"))[0]]);

      Object[] items = (Object[]) game.get(SCENE, "itemDrops");
      frozen(() -> {
         game.set(hero, "hp", (short) 50);
         game.invoke(items[game.num("game.scene.Missile", "dropSlot")], "spawn", (byte) 21, num(hero, "offsetX") + 32, num(hero, "offsetY"), false);
         game.invoke(items[game.num("game.scene.Missile", "dropSlot")], "spawn", (byte) 22, num(hero, "offsetX") + 48, num(hero, "offsetY"), false);
         return true;
      });
      game.set("game.scene.StageScene", "gold", (byte) 0);
      int x = num(hero, "offsetX");
      Thread.sleep(1000); // a second 6 within ten frames would be a dash
      holdUntil(RIGHT, () -> num(hero, "offsetX") >= x + 48);
      await(() -> num(hero, "hp") > 50 && game.num("game.scene.StageScene", "gold") == 100, 5000);
   }

   // ---- the rules these rest on ----

   @Test
   public void laneAndFloorChecksOnASmallMap() throws Exception {
      play(11, 127);
      Object hero = hero();
      byte[] map = new byte[12 * 6];
      game.pause();
      Thread.sleep(300);
      game.set(SCENE, "tileData", map);
      game.set(SCENE, "mapColumns", (short) 12);
      game.set(SCENE, "mapRows", (short) 6);
      game.call(ARENA, "setView", 0, 96);
      int floor = game.num(SCENE, "mapTopY");
      game.set(hero, "offsetX", (short) 40);
      game.set(hero, "offsetY", (short) (floor + 3 * 8 + 5));
      game.set(hero, "facing", true);
      game.invoke(hero, "snapToFloor");
      assertEquals(floor + 24, num(hero, "offsetY"));
      assertEquals(3, num(hero, "row"));
      assertEquals(false, game.invoke(hero, "isStepBlocked", false, true));
      map[7 + 2 * 12] = 1;
      assertEquals(true, game.invoke(hero, "isStepBlocked", false, true));
      map[7 + 2 * 12] = 6;
      assertEquals(true, game.invoke(hero, "isStepBlocked", false, true));
      assertEquals(false, game.invoke(hero, "tryStep", false));
      assertEquals(false, game.invoke(hero, "isStepBlocked", true, true));
      map[2 + 2 * 12] = 3;
      assertEquals(true, game.invoke(hero, "isStepBlocked", true, true));
      game.set(hero, "offsetX", (short) 80);
      assertEquals(true, game.invoke(hero, "tryStep", false));
      game.set(hero, "offsetX", (short) 40);
      assertEquals(false, game.invoke(hero, "isUpBlocked"));
      map[6 + 1 * 12] = 5;
      assertEquals(true, game.invoke(hero, "isUpBlocked"));
      assertEquals(false, game.invoke(hero, "isDownBlocked"));
      game.invoke(hero, "walk", (byte) 1);
      game.invoke(hero, "walk", (byte) 1);
      game.invoke(hero, "walk", (byte) 1);
      assertEquals(6, num(hero, "row"));
      assertEquals(true, game.invoke(hero, "isDownBlocked"));
      game.set(hero, "offsetY", (short) (floor + 8));
      game.invoke(hero, "snapToFloor");
      assertEquals(true, game.invoke(hero, "isUpBlocked"));
      map[5] = 2;
      game.invoke(hero, "tick");
      assertEquals(2, num(hero, "row"));

      // the ceiling over a body at the left border looks at the map's columns only, not at the row before
      byte[] ceiling = new byte[12 * 6];
      ceiling[0] = 5;
      ceiling[11] = 5;
      game.set(SCENE, "tileData", ceiling);
      assertEquals(1, game.call(SCENE, "findCeilingRow", 0, 1, 4));
   }

   @Test
   public void damageAndDeath() throws Exception {
      play(11, 127);
      Object hero = hero(), grunt = enemy(0), boss = enemy(7);
      game.pause();
      Thread.sleep(300);
      game.set(hero, "hitDamage", (byte) 10);
      game.set(grunt, "actionId", (byte) 2);
      game.set(grunt, "hp", (short) 100);
      assertEquals(true, game.invoke(grunt, "applyDamage", (byte) 2));
      assertEquals(80, num(grunt, "hp"));
      assertEquals(false, game.invoke(grunt, "applyDamage", (byte) 1));
      assertEquals(70, num(grunt, "hp"));
      game.invoke(grunt, "applyDamage", (byte) 4);
      assertEquals(0, num(grunt, "hp"));
      game.set(grunt, "hp", (short) 100);
      game.set(grunt, "active", true);
      game.set(grunt, "noHit", false);
      game.set(grunt, "row", game.get(hero, "row"));
      game.set(grunt, "offsetX", (short) (num(hero, "offsetX") + (num(hero, "facing") == 1 ? 8 : -8)));
      game.invoke(grunt, "receiveHit", (byte) 4);
      assertEquals(0, num(grunt, "hp"));

      // the boss's wave effect (61) is placed by the boss, whatever the shot aimed at before
      Object shot = ((Object[]) game.get(SCENE, "playerShots"))[0];
      game.set(grunt, "row", (byte) (num(boss, "row") + 1));
      game.set(shot, "targetIndex", (byte) 0);
      game.invoke(shot, "spawn", false, (byte) 61, (byte) 0, 7);
      assertEquals(num(boss, "row"), num(shot, "layer"));
      game.set(boss, "hp", (short) 1005);
      game.invoke(boss, "applyDamage", (byte) 0);
      assertEquals(995, num(boss, "hp"));
      assertEquals(1005, num(boss, "lastHp"));
      assertEquals(0, num(boss, "blinkTimer"));
      assertEquals(2, game.num("game.scene.Role", "barCount"));
      game.set(hero, "hitDamage", (byte) 127);
      for (int i = 0; i < 9; i++) {
         game.invoke(boss, "applyDamage", (byte) 0);
      }
      assertEquals(0, num(boss, "hp"));

      game.set("game.scene.StageScene", "lives", (byte) 1);
      game.set(hero, "hp", (short) 0);
      game.invoke(hero, "changeState", (byte) 27);
      game.press(LEFT_SOFT);
      await(() -> (Boolean) game.get(SCENE, "deathOpen"), 10000);
      await(() -> {
         game.press(FIRE);
         return !(Boolean) game.get(SCENE, "deathOpen");
      }, 5000);
      assertEquals(100, num(hero, "hp"));
      assertEquals(3, game.num("game.scene.StageScene", "lives"));
   }

   @Test
   public void defeatedEnemiesDropItemsByTheirWeights() throws Exception {
      play(11, 127);
      Object grunt = enemy(0);
      Object[] items = (Object[]) game.get(SCENE, "itemDrops");
      java.lang.reflect.Method m = grunt.getClass().getDeclaredMethod("setRoleAction", byte.class);
      m.setAccessible(true);
      java.lang.invoke.MethodHandle defeat = java.lang.invoke.MethodHandles.lookup().unreflect(m);
      game.pause();
      Thread.sleep(300);
      game.set(grunt, "actionId", (byte) 2);
      int[] drops = new int[23];
      for (int n = 0, calls = 0; n < 1500; calls++) {
         assertTrue(calls < 2000000);
         game.set(grunt, "hp", (short) 0);
         game.set(SCENE, "busy", false);
         try {
            defeat.invoke(grunt, (byte) 10);
         } catch (Throwable e) {
            throw new AssertionError(e);
         }
         if ((Boolean) game.get(SCENE, "busy")) {
            drops[num(items[(game.num("game.scene.Missile", "dropSlot") + 20) % 21], "kind")]++;
            n++;
         }
      }
      assertEquals(0, drops[13]);
      int first = 0, second = 0;
      for (int k = 0; k < 23; k++) {
         first += k < 13 ? drops[k] : 0;
         second += k > 13 ? drops[k] : 0;
         assertTrue(k == 22 || drops[k] < drops[22]);
      }
      assertTrue(first > 300 && second > 300);
      assertTrue(drops[7] < drops[12] && drops[19] < drops[21]);
      int hits = 0;
      for (int i = 0; i < 4000; i++) {
         hits += (Boolean) game.call("game.scene.GameScreen", "chancePercent", 50) ? 1 : 0;
      }
      assertTrue(hits > 1800 && hits < 2200);
   }

   @Test
   public void clearingAStageSavesTheBestScore() throws Exception {
      play(12, 127);
      int[] best = (int[]) game.get("game.scene.GameScreen", "bestScores");
      game.pause();
      Thread.sleep(300);
      best[1] = 5000;
      game.set(scene(), "resultScore", 4000);
      game.invoke(scene(), "saveProgress");
      assertEquals(5000, game.call("app.core.GameCanvas", "readBits", 180, 1));
      game.set(scene(), "resultScore", 6000);
      game.invoke(scene(), "saveProgress");
      assertEquals(6000, game.call("app.core.GameCanvas", "readBits", 180, 1));
      assertEquals(6000, best[1]);
      assertEquals(2, game.num("game.scene.GameScreen", "levelNumber"));
      assertEquals(3, game.num("game.scene.GameScreen", "openMaps"));
      assertEquals(0, num(hero(), "score"));
   }

   @Test
   public void eachWaveComesAsScriptedAndTheNextOneMovesTheViewOnBySegments() throws Exception {
      play(11, 127);
      Object hero = hero();
      assertEquals(0, game.num(ARENA, "viewLeft"));
      assertEquals(320, game.num(ARENA, "viewRight"));
      holdUntil(RIGHT, () -> num(hero, "offsetX") >= 120);
      int[] kinds = new int[21];
      await(() -> {
         for (int i = 0; i < 7; i++) {
            if (num(enemy(i), "active") == 1) {
               kinds[num(enemy(i), "actionId")]++;
               game.set(enemy(i), "active", false);
            }
         }
         return game.num(ARENA, "viewRight") == 640;
      }, 20000);
      assertEquals(4, kinds[8]);
      assertEquals(3, kinds[20]);
      assertTrue((Boolean) game.get(SCENE, "fadeIn"));
      holdUntil(RIGHT, () -> game.num(ARENA, "viewLeft") == 320);
      assertEquals(640, game.num(ARENA, "viewRight"));
      assertTrue(camera() >= 320 && camera() <= 400);
      assertFalse((Boolean) game.get(SCENE, "fadeIn"));
      Object[] next = new Object[1];
      await(() -> (next[0] = active()) != null, 5000);
      assertTrue(num(next[0], "actionId") == 20 || num(next[0], "actionId") == 8);
   }

   /** The tutorial byte of the saved record (address 0x31). */
   private int saved() throws Exception {
      return ((byte[]) game.get("app.core.GameCanvas", "saveData"))[0x31 >> 4];
   }
}
