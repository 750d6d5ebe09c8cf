package game;

import static game.HeadlessGame.DOWN;
import static game.HeadlessGame.LEFT;
import static game.HeadlessGame.LEFT_SOFT;
import static game.HeadlessGame.RIGHT;
import static game.HeadlessGame.RIGHT_SOFT;
import static game.HeadlessGame.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The flow around the fighting (GameScene.updateGame/drawWorld with MenuScreen2's shared panels), driven by keys:
 * in-stage menu, death and continue, stage clear and its record, the ending, the stage-select map (MenuScreen2 state 26).
 */
public class StageFlowTest {
   private static final String SCENE = "game.scene.GameScene", MENU = "game.scene.MenuScreen2", SCREEN = "game.scene.GameScreen",
         CANVAS = "app.core.GameCanvas", HERO = "game.scene.StageScene";
   private static final int FIRE = '5';
   private HeadlessGame game;

   @After
   public void stop() throws Exception {
      if (game != null) {
         game.stop();
      }
   }

   // ---- helpers ----

   /** Starts the MIDlet, answers the sound prompt and waits for the main menu (state 20). */
   private void menu() throws Exception {
      game = new HeadlessGame().start().toMenu();
   }

   private void awaitState(int state) throws Exception {
      await(() -> game.num(MENU, "state") == state, 10000);
   }

   /**
    * Starts a stage as the main menu does, with the tutorial done: stage 11 as a new game (story skipped with the right
    * soft key), the others as the saved level continued with "yes" (left soft key); waits until it plays.
    */
   private void play(int screen) throws Exception {
      menu();
      game.set(SCREEN, "tutorialFlags", (byte) 127);
      game.set(SCREEN, "levelNumber", (byte) (screen - 11));
      game.press(FIRE);
      awaitState(screen == 11 ? 25 : 44);
      await(() -> screen == 11 || game.num(SCREEN, "frameTick") < 0, 5000);
      game.press(screen == 11 ? RIGHT_SOFT : LEFT_SOFT);
      awaitPlay(screen);
   }

   private void awaitPlay(int screen) throws Exception {
      game.awaitScreen(screen);
      await(() -> scene() != null && game.get(SCENE, "hero") != null, 10000);
      await(() -> !flag(SCENE, "busy") && !flag(scene(), "stageIntro"), 20000);
   }

   private Object scene() throws Exception {
      return game.get(game.get(CANVAS, "gameEngine"), "screen");
   }

   private Object hero() throws Exception {
      return game.get(SCENE, "hero");
   }

   private boolean flag(Object where, String name) throws Exception {
      return (Boolean) (where instanceof String ? game.get((String) where, name) : game.get(where, name));
   }

   private int num(Object target, String name) throws Exception {
      return ((Number) game.get(target, name)).intValue();
   }

   private int option(int index) throws Exception {
      return ((int[]) game.get(SCREEN, "optionValue"))[index];
   }

   private int slot(int address) throws Exception {
      return ((Number) game.invoke(CANVAS, "readByte", address)).byteValue();
   }

   private int best(int stage) throws Exception {
      return ((Number) game.invoke(CANVAS, "readBits", 180, stage)).intValue();
   }

   private void key(int key, boolean down) {
      if (down) {
         MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
      } else {
         MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
      }
   }

   /** Kills the hero as a fatal hit does (hp 0, knocked-down state 27). */
   private void killHero() throws Exception {
      game.set(hero(), "hp", (short) 0);
      game.invoke(hero(), "changeState", (byte) 27);
   }

   /**
    * Walks right through the stage, keeping the hero's hp at 100 and killing each wave enemy (and the others in view) as a
    * fatal hit does (hp 0, dying action 10), the boss once its wave has come, until the stage is cleared.
    */
   private void clearStage() throws Exception {
      key('6', true);
      try {
         await(() -> {
            game.set(hero(), "hp", (short) 100);
            int left = game.num("game.scene.Arena", "viewLeft") - 8, right = game.num("game.scene.Arena", "viewRight") + 8;
            Object[] enemies = (Object[]) game.get(SCENE, "enemies");
            for (int i = 0; i < enemies.length; i++) {
               Object e = enemies[i];
               if (flag(e, "active") && num(e, "hp") > 0 && (i < 7 || num(e, "offsetX") >= left && num(e, "offsetX") <= right)
                     && !flag(SCENE, "busy") && (i != 7 || flag(SCENE, "bossSpawned"))) {
                  game.set(e, "hp", (short) 0);
                  game.invoke(e, "setRoleAction", (byte) 10);
               }
            }
            return flag(SCENE, "stageCleared");
         }, 180000);
      } finally {
         key('6', false);
      }
   }

   private void awaitResult() throws Exception {
      await(() -> flag(scene(), "resultShown") && game.num(SCREEN, "pendingInput") < 0, 15000);
   }

   /**
    * Opens the stage-select map by its own entry: the flag that a map stage leaves set makes the next menu screen start
    * in state 26 (the menu has no item leading there); the opened stages are read from the record.
    */
   private Object openMap(int openMaps) throws Exception {
      game.invoke(CANVAS, "writeByte", (byte) openMaps, 0x91);
      Object old = scene();
      game.set(MENU, "resumeRequested", true);
      game.invoke("game.scene.GameEngine", "requestScreen", 10);
      await(() -> scene() != null && scene() != old, 10000);
      Object map = scene();
      assertEquals(26, game.num(MENU, "state"));
      assertEquals(openMaps == 1, flag(map, "showingTips"));
      awaitMapReady(map);
      return map;
   }

   private void awaitMapReady(Object map) throws Exception {
      await(() -> game.num(SCREEN, "pendingInput") < 0 && num(map, "cursorPhase") == 0 && !flag(map, "showingTips"), 15000);
   }

   // ---- one test per job ----

   @Test
   public void inStageMenuResumesShowsHelpTogglesSoundAndQuitsAfterConfirmation() throws Exception {
      play(11);
      Object scene = scene();
      game.press(LEFT_SOFT);
      await(() -> flag(scene, "menuActive") && game.num(SCREEN, "pendingInput") < 0, 5000);
      assertTrue(flag(SCENE, "busy"));
      assertEquals(4, ((int[]) game.get(SCREEN, "optionCount"))[0]);
      game.press(RIGHT);
      game.press(FIRE);
      assertTrue(flag(scene, "helpOpen"));
      await(() -> game.num(SCREEN, "frameTick") < 0, 5000);
      assertTrue(flag(SCREEN, "inIndexList"));
      game.press(DOWN);
      game.press(FIRE);
      await(() -> !flag(SCREEN, "inIndexList"), 5000);
      assertEquals(26, ((short[]) game.get(MENU, "wrapIndexes")).length);
      game.press(RIGHT_SOFT);
      await(() -> flag(SCREEN, "inIndexList"), 5000);
      game.press(RIGHT_SOFT);
      await(() -> !flag(scene, "helpOpen"), 5000);
      assertEquals(0, option(0));
      game.press(RIGHT);
      game.press(RIGHT);
      boolean sound = flag(MENU, "soundEnabled");
      game.press(FIRE);
      assertEquals(!sound, flag(MENU, "soundEnabled"));
      assertEquals(!sound, flag(SCREEN, "soundOn"));
      game.press(FIRE);
      assertEquals(sound, flag(MENU, "soundEnabled"));
      game.press(LEFT);
      game.press(LEFT);
      game.press(FIRE);
      assertFalse(flag(scene, "menuActive"));

      game.press(LEFT_SOFT);
      await(() -> flag(scene, "menuActive") && game.num(SCREEN, "pendingInput") < 0, 5000);
      game.press(LEFT);
      assertEquals(3, option(0));
      game.press(FIRE);
      assertTrue(flag(scene, "quitConfirmOpen"));
      game.press(DOWN);
      game.press(FIRE);
      assertFalse(flag(scene, "quitConfirmOpen"));
      assertEquals(11, game.screen());
      game.press(LEFT);
      game.press(FIRE);
      game.press(FIRE);
      game.awaitScreen(10);
      awaitState(20);
   }

   @Test
   public void deathRespawnsWhileLivesLastThenTheContinuePanelContinuesOrQuits() throws Exception {
      play(11);
      assertEquals(3, game.num(HERO, "lives"));
      killHero();
      await(() -> game.num(HERO, "lives") == 2 && num(hero(), "hp") == 100, 10000);
      assertFalse(flag(SCENE, "deathOpen"));

      game.set(HERO, "lives", (byte) 1);
      killHero();
      await(() -> flag(SCENE, "deathOpen") && game.num(SCREEN, "pendingInput") < 0, 15000);
      assertEquals(0, option(0));
      game.press(FIRE);
      await(() -> !flag(SCENE, "deathOpen") && game.num(HERO, "lives") == 3 && num(hero(), "hp") == 100, 5000);

      game.set(HERO, "lives", (byte) 1);
      killHero();
      await(() -> flag(SCENE, "deathOpen") && game.num(SCREEN, "pendingInput") < 0, 15000);
      game.press(DOWN);
      game.press(FIRE);
      game.awaitScreen(10);
      awaitState(20);
   }

   @Test
   public void stageClearShowsTheResultSavesItAndTheLeftSoftKeyStartsTheNextStage() throws Exception {
      play(11);
      game.set(hero(), "score", 1234);
      clearStage();
      awaitResult();
      // the panel says the stage is cleared (and a new record above the best); the score stays on the HUD above it
      assertEquals(1234, num(scene(), "resultScore"));
      assertEquals(1234, num(hero(), "score"));
      game.press(LEFT_SOFT);
      awaitPlay(12);
      assertEquals(1234, best(0));
      assertEquals(1, slot(0xa1));
      assertEquals(2, slot(0x91));
   }

   @Test
   public void afterStageSeventeenTheEndingScrollsAndTheGameReturnsToTheMenu() throws Exception {
      play(17);
      clearStage();
      awaitResult();
      game.press(LEFT_SOFT);
      await(() -> flag(SCENE, "exitPhase"), 5000);
      assertEquals("The end.", ((String[]) game.get(game.get(SCREEN, "txtFile"), "lines"))[0]);
      int top = game.num(MENU, "scrollOffset");
      await(() -> game.num(MENU, "scrollOffset") < top - 10, 5000);
      await(() -> game.screen() == 10, 30000);
      awaitState(20);
      assertEquals(6, slot(0xa1));
      assertEquals(7, slot(0x91));
   }

   @Test
   public void theMapEntersTheChosenStageReturnsToTheMapAfterItAndItsRightSoftKeyLeadsToTheShorterMenu() throws Exception {
      menu();
      Object map = openMap(3);
      game.press(RIGHT);
      awaitMapReady(map);
      assertEquals(1, option(0));
      game.press(LEFT_SOFT);
      awaitPlay(12);
      assertTrue(flag(MENU, "resumeRequested"));
      clearStage();
      await(() -> game.screen() == 10 && scene() != null, 15000);
      Object again = scene();
      assertEquals(26, game.num(MENU, "state"));
      assertTrue(flag(again, "hasSave"));
      awaitMapReady(again);
      game.press(RIGHT_SOFT);
      awaitState(20);
      assertEquals(4, ((int[]) game.get(SCREEN, "optionCount"))[0]);
   }

   // ---- rules ----

   @Test
   public void aClearLeftWithTheRightSoftKeyForTheMenuKeepsTheBestScoreSavesLevelHpAndLivesWhichTheNextRunReadsBack() throws Exception {
      play(12);
      ((int[]) game.get(SCREEN, "bestScores"))[1] = 5000;
      game.set(hero(), "score", 1234);
      game.set(HERO, "lives", (byte) 2);
      clearStage();
      game.set(hero(), "hp", (short) 77);
      awaitResult();
      game.press(RIGHT_SOFT);
      game.awaitScreen(10);
      awaitState(20);
      assertEquals(5000, best(1));
      assertEquals(2, slot(0xa1));
      assertEquals(77, slot(0x51));
      assertEquals(2, slot(0x41));
      game.stop();
      game.start().awaitScreen(1);
      assertEquals(5000, ((int[]) game.get(SCREEN, "bestScores"))[1]);
      assertEquals(2, game.num(SCREEN, "levelNumber"));
      assertEquals(77, game.num(SCREEN, "savedHp"));
      assertEquals(2, game.num(HERO, "lives"));
      game.press(LEFT_SOFT);
      game.awaitScreen(2);
      await(() -> {
         game.press(FIRE);
         return game.screen() == 10;
      }, 15000);
      awaitState(20);
      game.set(SCREEN, "tutorialFlags", (byte) 127);
      game.press(FIRE);
      awaitState(44);
      await(() -> game.num(SCREEN, "frameTick") < 0, 5000);
      game.press(LEFT_SOFT);
      awaitPlay(13);
      assertEquals(77, num(hero(), "hp"));
      assertEquals(2, game.num(HERO, "lives"));
   }

   @Test
   public void continueResetsLivesToThreeAndTheScore() throws Exception {
      play(13);
      game.set(hero(), "score", 300);
      game.set(HERO, "lives", (byte) 1);
      killHero();
      await(() -> flag(SCENE, "deathOpen") && game.num(SCREEN, "pendingInput") < 0, 15000);
      game.press(FIRE);
      await(() -> !flag(SCENE, "deathOpen") && num(hero(), "hp") == 100, 5000);
      assertEquals(3, game.num(HERO, "lives"));
      assertEquals(0, num(hero(), "score"));
      assertEquals(13, game.screen());
   }

   @Test
   public void theMapOffersTheOpenedStagesOnlyWrappingAmongThem() throws Exception {
      menu();
      Object map = openMap(1);
      assertEquals(1, ((int[]) game.get(SCREEN, "optionCount"))[0]);
      game.press(RIGHT);
      awaitMapReady(map);
      assertEquals(0, option(0));

      map = openMap(3);
      assertEquals(3, ((int[]) game.get(SCREEN, "optionCount"))[0]);
      game.press(LEFT);
      awaitMapReady(map);
      assertEquals(2, option(0));
      game.press(RIGHT);
      awaitMapReady(map);
      assertEquals(0, option(0));
      game.press(LEFT);
      awaitMapReady(map);
      game.set(HERO, "lives", (byte) 1);
      game.set(SCREEN, "savedHp", (byte) 40);
      game.press(LEFT_SOFT);
      awaitPlay(13);
      assertEquals(3, game.num(HERO, "lives"));
      assertEquals(100, num(hero(), "hp"));
      game.press(LEFT_SOFT);
      await(() -> flag(scene(), "menuActive") && game.num(SCREEN, "pendingInput") < 0, 5000);
      game.press(LEFT);
      game.press(FIRE);
      game.press(FIRE);
      await(() -> game.screen() == 10 && scene() != null, 15000);
      assertEquals(26, game.num(MENU, "state"));
   }
}
