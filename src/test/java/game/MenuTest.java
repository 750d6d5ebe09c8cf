package game;

import static game.HeadlessGame.DOWN;
import static game.HeadlessGame.LEFT;
import static game.HeadlessGame.LEFT_SOFT;
import static game.HeadlessGame.RIGHT;
import static game.HeadlessGame.RIGHT_SOFT;
import static game.HeadlessGame.UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/** The main menu (MenuScreen2, screen 10, state 20): each item as the game runs it, then the rules they rest on. */
public class MenuTest {
   private static final String MENU = "game.scene.MenuScreen2", SCREEN = "game.scene.GameScreen", CANVAS = "app.core.GameCanvas";
   private static final List<String> requests = new CopyOnWriteArrayList<String>();
   static {
      Message.addListener((level, title, text, t) -> requests.add(text));
   }

   private HeadlessGame game;

   /** Starts the MIDlet (in a new emulator unless again), answers the sound prompt and waits for the menu. */
   private void menu(boolean again) throws Exception {
      game = (again ? game : new HeadlessGame()).start().toMenu();
   }

   private void awaitState(int state) throws Exception {
      HeadlessGame.await(() -> game.num(MENU, "state") == state, 5000);
   }

   /** Moves down to the item and selects it; waits until its page is open. */
   private void pick(int item, int state) throws Exception {
      for (int i = 0; i < item; i++) {
         game.press(DOWN);
      }
      assertEquals(item, option(0));
      game.press('5');
      awaitState(state);
      HeadlessGame.await(() -> game.num(SCREEN, "frameTick") < 0, 5000);
   }

   private int option(int index) throws Exception {
      return ((int[]) game.get(SCREEN, "optionValue"))[index];
   }

   private byte slot(int address) throws Exception {
      return ((Number) game.call(CANVAS, "readByte", address)).byteValue();
   }

   /** Presses a key after which the MIDlet ends (its release then finds no MIDlet). */
   private void pressToEnd(int key) throws Exception {
      try {
         game.press(key);
      } catch (NullPointerException ended) {
      }
      HeadlessGame.await(() -> MIDletBridge.getMIDletContext((MIDlet) game.get(game, "midlet")) == null, 5000);
   }

   private String line(int i) throws Exception {
      return ((String[]) game.get(game.get(SCREEN, "txtFile"), "lines"))[i];
   }

   @Test
   public void startWithoutSavedLevelTellsTheStoryAndItsSkipStartsStageOne() throws Exception {
      menu(false);
      assertEquals(0, game.num(SCREEN, "levelNumber"));
      game.press('5');
      awaitState(25);
      assertEquals("Once upon a time...", line(0));
      int top = game.num(MENU, "scrollOffset");
      HeadlessGame.await(() -> game.num(MENU, "scrollOffset") < top, 2000);
      game.press(RIGHT_SOFT);
      game.awaitScreen(11);
      game.stop();
   }

   @Test
   public void startWithSavedLevelAsksToContinueAndYesStartsThatStage() throws Exception {
      menu(false);
      game.call(CANVAS, "writeByte", (byte) 1, 0xa1);
      game.call(SCREEN, "loadGameState", false);
      pick(0, 44);
      game.press(LEFT_SOFT);
      game.awaitScreen(12);
      game.stop();
   }

   @Test
   public void recordsShowTheRecordTextScrollAndReturn() throws Exception {
      menu(false);
      pick(1, 24);
      assertEquals("Stage 1", line(0));
      assertEquals(32, game.num(SCREEN, "topPos"));
      game.press(DOWN);
      assertEquals(1, game.num(SCREEN, "topLine"));
      game.press(RIGHT_SOFT);
      awaitState(20);
      assertNull(game.get(SCREEN, "txtFile"));
      game.stop();
   }

   @Test
   public void moreGamesRequestsThePortalAndEndsTheMidlet() throws Exception {
      menu(false);
      requests.clear();
      for (int i = 0; i < 2; i++) {
         game.press(DOWN);
      }
      pressToEnd('5');
      HeadlessGame.await(() -> requests.size() == 1, 5000);
      assertTrue(requests.get(0), requests.get(0).endsWith("http://wap.gameportal.example/?from=game"));
   }

   @Test
   public void settingsToggleSoundSetTheValueAndKeepItOnlyOnOk() throws Exception {
      menu(false);
      pick(3, 21);
      game.press(RIGHT);
      assertFalse((Boolean) game.get(MENU, "soundEnabled"));
      game.press(DOWN);
      game.press(RIGHT);
      assertEquals(1, option(2));
      game.press(RIGHT_SOFT);
      awaitState(20);
      assertTrue((Boolean) game.get(MENU, "soundEnabled"));
      assertEquals(0, slot(0x21));

      pick(3, 21);
      game.press(DOWN);
      game.press(RIGHT);
      game.press(RIGHT);
      game.press(LEFT_SOFT);
      awaitState(20);
      assertEquals(3, slot(0x11));
      assertEquals(2, slot(0x21));
      game.stop();
      menu(true);
      pick(3, 21);
      assertEquals(2, option(2));
      game.stop();
   }

   @Test
   public void helpListsTenSectionsAndOpensOneWithItsMarkedBlocks() throws Exception {
      menu(false);
      pick(4, 22);
      assertTrue((Boolean) game.get(SCREEN, "inIndexList"));
      assertEquals(10, game.num(SCREEN, "totalsLines"));
      game.press(DOWN);
      game.press('5');
      HeadlessGame.await(() -> !(Boolean) game.get(SCREEN, "inIndexList"), 2000);
      short[] blocks = (short[]) game.get(MENU, "wrapIndexes");
      assertEquals(26, blocks.length);
      for (short index : blocks) {
         assertTrue(line(index).startsWith("\\"));
      }
      game.press(RIGHT_SOFT);
      HeadlessGame.await(() -> (Boolean) game.get(SCREEN, "inIndexList"), 2000);
      game.press(RIGHT_SOFT);
      awaitState(20);
      assertFalse((Boolean) game.get(SCREEN, "pagedText"));
      game.stop();
   }

   @Test
   public void aboutShowsItsTextAndReturns() throws Exception {
      menu(false);
      pick(5, 23);
      assertEquals("About", line(0));
      assertEquals(0, game.num(SCREEN, "topPos"));
      game.press(RIGHT_SOFT);
      awaitState(20);
      game.stop();
   }

   @Test
   public void exitAsksNoReturnsYesShowsTheLastPageWhoseRightSoftKeyEnds() throws Exception {
      menu(false);
      for (int i = 0; i < 6; i++) {
         game.press(DOWN);
      }
      game.press('5');
      game.awaitScreen(124);
      game.press(RIGHT_SOFT);
      game.awaitScreen(10);
      awaitState(20);
      game.press(UP);
      assertEquals(6, option(0));
      game.press('5');
      game.awaitScreen(124);
      game.press(LEFT_SOFT);
      game.awaitScreen(123);
      assertNotNull(game.get(game.get(CANVAS, "gameEngine"), "bottomImage"));
      requests.clear();
      pressToEnd(RIGHT_SOFT);
      assertTrue(requests.isEmpty());
   }

   /** Starts the MIDlet until it has loaded, then ends its loop, so the rules can be called without it. */
   private void loaded(boolean stop) throws Exception {
      game = new HeadlessGame().start();
      game.awaitScreen(1);
      if (stop) {
         game.stop();
      }
   }

   private int move(int key, int index) throws Exception {
      game.set(CANVAS, "justPressedKey", key);
      game.call(SCREEN, "handleOption", index, false);
      return option(index);
   }

   @Test
   public void optionsWrapOnlyWhereAskedTo() throws Exception {
      loaded(true);
      game.call(SCREEN, "initOption", 7, (byte) 1, 0, true, 0);
      assertEquals(6, move(UP, 0));
      assertEquals(0, move(DOWN, 0));
      game.call(SCREEN, "initOption", 3, (byte) 0, 0, true, 2);
      assertEquals(2, move(LEFT, 2));
      assertEquals(0, move(RIGHT, 2));
      game.call(SCREEN, "initOption", 10, (byte) 1, 0, false, 0);
      assertEquals(0, move(UP, 0));
      ((int[]) game.get(SCREEN, "optionValue"))[0] = 9;
      assertEquals(9, move(DOWN, 0));
   }

   private int scroll(int key, int from) throws Exception {
      game.set(SCREEN, "topLine", from);
      game.set(CANVAS, "keyHeld", key);
      game.call(SCREEN, "scrollByInput");
      return game.num(SCREEN, "topLine");
   }

   @Test
   public void textPagesScrollWithinTheirText() throws Exception {
      loaded(true);
      game.call(SCREEN, "openTextPage", false, 1, 32);
      assertEquals(13, game.num(SCREEN, "visibleLines"));
      assertEquals(1, scroll(DOWN, 1));
      assertEquals(0, scroll(UP, 0));
      game.set(SCREEN, "txtFile", null);
      game.call(SCREEN, "openTextPage", false, 0, 0);
      assertEquals(0, scroll(DOWN, 0));
      game.set(SCREEN, "txtFile", null);
      game.set(SCREEN, "pagedText", true);
      int first = ((short[]) game.get(SCREEN, "levelTextIdx"))[1] + 1;
      game.call(SCREEN, "initOption", 10, (byte) 1, 0, false, 0);
      ((int[]) game.get(SCREEN, "optionValue"))[0] = 1;
      game.call(SCREEN, "openTextPage", false, 2, 0);
      assertEquals(first, game.num(SCREEN, "topLine"));
      assertEquals(first, scroll(UP, first));
      assertEquals(first + 26 - 14, scroll(DOWN, 99));
   }

   @Test
   public void theRecordIsSavedAtItsAddressesAndReadBackOnTheNextRun() throws Exception {
      loaded(false);
      game.set(SCREEN, "levelNumber", (byte) 3);
      ((int[]) game.get(SCREEN, "bestScores"))[2] = 1234;
      game.call(SCREEN, "saveGameState");
      assertEquals(3, slot(0xa1));
      assertEquals(1234, game.call(CANVAS, "readBits", 180, 2));
      game.stop();
      game.start().awaitScreen(1);
      assertEquals(3, game.num(SCREEN, "levelNumber"));
      assertEquals(1234, ((int[]) game.get(SCREEN, "bestScores"))[2]);
      game.stop();
   }

   @Test
   public void aNewGameOverASavedLevelClearsTheRecord() throws Exception {
      menu(false);
      game.call(CANVAS, "writeByte", (byte) 2, 0xa1);
      game.call(CANVAS, "writeByte", (byte) 1, 0x21);
      game.call(SCREEN, "loadGameState", false);
      pick(0, 44);
      game.press(RIGHT_SOFT);
      HeadlessGame.await(() -> game.num(SCREEN, "pendingInput") < 0, 2000);
      assertEquals(1, option(0));
      game.press(UP);
      game.press('5');
      awaitState(25);
      assertEquals(1, slot(1));
      assertEquals(0, slot(0xa1));
      assertEquals(0, slot(0x21));
      assertEquals(0, game.num(SCREEN, "levelNumber"));
      game.stop();
   }
}
