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

   /** Starts a stage the way the main menu does: stage 11 as a new game, the others as the saved level to continue. */
   private void play(int screen, int tutorialBits) throws Exception {
      game = new HeadlessGame().start();
      game.awaitScreen(1);
      game.press(LEFT_SOFT);
      game.awaitScreen(2);
      await(() -> {
         game.press(FIRE);
         return game.screen() == 10;
      }, 15000);
      await(() -> game.num("game.scene.MenuScreen2", "state") == 20, 5000);
      game.set("game.scene.GameScreen", "lifeCount", (byte) tutorialBits);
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

   private void awaitPlay() throws Exception {
      await(() -> !(Boolean) game.get(SCENE, "busy") && !(Boolean) game.get(scene(), "stageIntro"), 15000);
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

   private int num(Object o, String field) throws Exception {
      Object v = game.get(o, field);
      return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).intValue();
   }

   private int camera() throws Exception {
      return num(game.get("game.scene.GameScreen", "drawRect"), "x");
   }

   /** Holds a key until the check holds. */
   private void holdUntil(int key, HeadlessGame.Check check) throws Exception {
      game.hold(key);
      try {
         await(check, 10000);
      } finally {
         game.release(key);
      }
      Thread.sleep(200);
   }

   /** Walks in so that the wave starts and walks the hero onto the lane of the nearest enemy, close and facing it. */
   private void approach() throws Exception {
      approach(null);
   }

   /** The same, but keeps close to the enemies until the check holds. */
   private void approach(HeadlessGame.Check until) throws Exception {
      Object hero = hero();
      holdUntil(RIGHT, () -> num(hero, "offsetX") >= 120);
      await(() -> {
         if (until != null && until.ok()) {
            return true;
         }
         int dx = 999, dr = 0;
         for (int i = 0; i < 7; i++) {
            Object e = enemy(i);
            int x = num(e, "offsetX") - num(hero, "offsetX");
            if (num(e, "active") == 1 && num(e, "hp") > 0 && Math.abs(x) < Math.abs(dx)) {
               dx = x;
               dr = num(e, "row") - num(hero, "row");
            }
         }
         if (dx == 999 || dr == 0 && Math.abs(dx) <= 48 && (dx >= 0) == (num(hero, "facing") == 1)) {
            return dx != 999 && until == null;
         }
         game.press(dr < 0 ? UP : dr > 0 ? DOWN : dx > 0 ? RIGHT : LEFT);
         return false;
      }, 30000);
   }

   /** Walks to an enemy and presses 5, again in the combo window of a hit, until the check holds. */
   private void fight(HeadlessGame.Check check) throws Exception {
      Object hero = hero();
      await(() -> {
         int state = num(hero, "roleAction");
         if (state <= 1) {
            approach();
         }
         if (state <= 1 || state == 3 && num(hero, "targetFound") == 1 && num(hero, "actionFrame") >= 3) {
            game.press(FIRE);
         }
         return check.ok();
      }, 20000);
   }

   // ---- one test per job ----

   @Test
   public void aStageStartsWithItsTitlePanelThenShowsTheBossAndPlays() throws Exception {
      play(17, 127);
      await(() -> num(scene(), "stageIntro") == 1 && num(scene(), "introActive") == 1, 3000);
      assertTrue((Boolean) game.get(SCENE, "busy"));
      await(() -> camera() >= 1360, 10000);
      awaitPlay();
      assertEquals(0, camera());
      assertEquals(255 * 20, ((byte[]) game.get(SCENE, "tileData")).length);
      assertSame(game.get(SCENE, "animDataStage17"), game.get(SCENE, "animDataSet"));
      assertSame(game.get(SCENE, "tableStage17"), game.get(SCENE, "tileSet"));
      assertEquals(15, game.num("game.scene.Platform", "blockCount"));
      assertEquals(17, num(enemy(7), "actionId"));
      assertEquals(320, game.num(ARENA, "viewRight"));
      assertEquals(104, num(hero(), "offsetX"));
   }

   @Test
   public void theHeroWalksTheLanesTheCameraFollowsAndSolidTilesBlock() throws Exception {
      play(11, 127);
      awaitPlay();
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
      awaitPlay();
      Object hero = hero();
      fight(() -> num(hero, "score") > 0);
      boolean hurt = false;
      for (int i = 0; i < 7; i++) {
         hurt |= num(enemy(i), "active") == 1 && num(enemy(i), "hp") < 200;
      }
      assertTrue(hurt);
      fight(() -> num(hero, "roleAction") >= 4 && num(hero, "roleAction") <= 7);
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
      awaitPlay();
      Object hero = hero();
      assertEquals(0xE00000, game.pixel(36 + 149, 15));
      assertEquals(0x100864, game.pixel(36 + 50, 23));
      approach(() -> num(hero, "hp") < 100);
      assertTrue(num(hero, "lastHp") > num(hero, "hp"));
      await(() -> {
         int end = 36 + num(hero, "hp") * 150 / 100, trail = game.pixel(end + 1, 15);
         return num(hero, "blinkTimer") >= 0 && game.pixel(end - 1, 15) == 0xE00000 && (trail == 0xFFFFFF || trail == 0xFFFF00);
      }, 2000);
      await(() -> {
         int end = 36 + num(hero, "hp") * 150 / 100;
         return num(hero, "blinkTimer") == -1 && game.pixel(end - 1, 15) == 0xE00000 && game.pixel(end + 1, 15) == 0x440805;
      }, 5000);
      game.set("game.scene.StageScene", "gold", (byte) 50);
      await(() -> game.pixel(36 + 49, 23) == 0xFFCC00 && game.pixel(36 + 51, 23) == 0x100864, 2000);

      game.set(hero, "hp", (short) 1);
      int lives = game.num("game.scene.StageScene", "lives");
      approach(() -> num(hero, "roleAction") == 27);
      int x = num(hero, "offsetX"), push = num(hero, "knockFacing") == 1 ? 8 : -8;
      await(() -> num(hero, "roleAction") == 12, 2000);
      int moved = num(hero, "offsetX") - x;
      assertTrue(moved == 2 * push || moved == 3 * push || num(hero, "offsetX") == (push > 0 ? 304 : 16));
      await(() -> game.num("game.scene.StageScene", "lives") == lives - 1 && num(hero, "hp") == 100, 10000);
   }
}
