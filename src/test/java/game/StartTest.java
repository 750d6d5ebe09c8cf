package game;

import static game.HeadlessGame.LEFT_SOFT;
import static game.HeadlessGame.RIGHT_SOFT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** The start, from the MIDlet to the main menu, as STA joins it. */
public class StartTest {

   private static String name(Object o) {
      return o == null ? "" : o.getClass().getName();
   }

   @Test
   public void startReachesTheMainMenu() throws Exception {
      HeadlessGame game = new HeadlessGame().start();
      assertEquals("game.scene.MainCanvas", name(game.current()));
      game.awaitScreen(1);
      assertEquals("app.core.GameCanvas", name(game.current()));
      game.press(LEFT_SOFT);
      game.awaitScreen(2);
      HeadlessGame.await(() -> {
         game.press('5');
         return game.screen() == 10;
      }, 15000);
      HeadlessGame.await(() -> game.num("game.scene.MenuScreen2", "state") == 20, 5000);
      game.stop();
   }

   @Test
   public void soundAnswerSetsTheFlag() throws Exception {
      HeadlessGame game = new HeadlessGame().start();
      game.awaitScreen(1);
      game.press(LEFT_SOFT);
      game.awaitScreen(2);
      assertTrue((Boolean) game.get("game.scene.GameScreen", "soundOn"));
      game.stop();
      game.start().awaitScreen(1);
      game.press(RIGHT_SOFT);
      game.awaitScreen(2);
      assertFalse((Boolean) game.get("game.scene.GameScreen", "soundOn"));
      game.stop();
   }

   @Test
   public void pauseAndResumeBeforeAndAfterTheSwitch() throws Exception {
      HeadlessGame game = new HeadlessGame().start();
      game.pause();
      assertTrue((Boolean) game.get(game.current(), "paused"));
      Thread.sleep(3000);
      assertEquals("game.scene.MainCanvas", name(game.current()));
      game.press(LEFT_SOFT);
      assertFalse((Boolean) game.get(game.current(), "paused"));
      game.awaitScreen(1);

      game.pause();
      assertTrue((Boolean) game.get("app.core.GameCanvas", "paused"));
      game.press(LEFT_SOFT);
      Thread.sleep(500);
      assertEquals(1, game.screen());
      assertFalse((Boolean) game.get("app.core.GameCanvas", "paused"));
      game.press(LEFT_SOFT);
      game.awaitScreen(2);
      game.stop();
   }

   @Test
   public void firstRunWritesTheDefaultsAndTheNextRunReadsTheRecord() throws Exception {
      HeadlessGame game = new HeadlessGame().start();
      game.awaitScreen(1);
      byte[] record = (byte[]) game.get("app.core.GameCanvas", "saveData");
      assertEquals(60, record.length);
      assertEquals(1, record[0]);
      assertEquals(3, record[1]);
      assertEquals(3, record[4]);
      assertEquals(100, record[5]);
      assertEquals(1, record[9]);
      assertEquals(3, game.num("game.scene.GameScreen", "volumeLevel"));
      game.call("app.core.GameCanvas", "writeByte", (byte) 2, 0x11);
      game.call("app.core.GameCanvas", "saveRecords");
      game.stop();

      game.start().awaitScreen(1);
      assertEquals(2, game.num("game.scene.GameScreen", "volumeLevel"));
      assertEquals(1, game.num("game.scene.GameScreen", "openMaps"));
      game.stop();
   }

   /** A layer whose count tiles are all the nested layer group `nested`, with flag bytes if alpha. */
   private static Object nestingLayer(HeadlessGame game, int count, int nested, boolean alpha) throws Exception {
      Object layer = game.type("app.core.TileLayer").getDeclaredConstructor().newInstance();
      int[] indices = new int[count];
      boolean[] subLayer = new boolean[count];
      Arrays.fill(indices, nested);
      Arrays.fill(subLayer, true);
      game.set(layer, "count", (short) count);
      game.set(layer, "layerWidth", 240);
      game.set(layer, "layerHeight", 320);
      game.set(layer, "tileIndices", indices);
      game.set(layer, "isSubLayer", subLayer);
      game.set(layer, "elementX", new short[count]);
      game.set(layer, "elementY", new short[count]);
      game.set(layer, "hasAlpha", alpha);
      game.set(layer, "alphas", alpha ? new byte[count] : null);
      return layer;
   }

   @Test
   public void layersTakeASinglePaletteAndDrawTheirNestedEffectGroups() throws Exception {
      HeadlessGame game = new HeadlessGame().start().toMenu();
      game.pause();
      Thread.sleep(300);
      String screen = "game.scene.GameScreen";
      Object loaded = game.type("app.core.TileLayer").getDeclaredConstructor().newInstance();
      game.invoke(loaded, "load", new byte[5], 0, 0, 3, -1, false, false);
      assertNotNull(((int[][]) game.get(screen, "paletteTables"))[3]);

      // a layer with flag bytes holds a group of two tiles without them, whose tiles name a group that is not loaded
      Object[] groups = (Object[]) game.get(screen, "layerGroups");
      groups[18] = nestingLayer(game, 2, 19, false);
      groups[19] = null;
      Object renderer = game.type("app.core.MapRenderer").getConstructor(int.class, int.class).newInstance(12, 1);
      game.set(renderer, "currentGroup", nestingLayer(game, 1, 18, true));
      game.invoke(game.get(screen, "drawRect"), "setBounds", 0, 0, 240, 320);
      game.invoke(renderer, "paintGroup", false, 0, 0, 0, 20, 0, (byte) 0, true, (byte) 127, (byte) 127);
      game.stop();
   }
}
