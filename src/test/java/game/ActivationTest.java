package game;

import static game.HeadlessGame.LEFT_SOFT;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import billing.BillingStandIn;

/** The activation screens 122 -> 121 -> 120, entered by GameEngine.requestScreen(122), against the billing stand-in. */
public class ActivationTest {

   private BillingStandIn billing;
   private HeadlessGame game;

   @Before
   public void enterTheOffer() throws Exception {
      billing = new BillingStandIn(0);
      System.setProperty("order.url", billing.url());
      game = new HeadlessGame().start();
      game.awaitScreen(1);
      game.call("game.scene.GameEngine", "requestScreen", 122);
      game.awaitScreen(122);
   }

   @After
   public void end() throws Exception {
      game.stop();
      billing.stop();
   }

   /** Presses "激活" on 122 and returns the answer that screen 120 shows. */
   private String activate() throws Exception {
      game.press(LEFT_SOFT);
      game.awaitScreen(120);
      return (String) game.get(game.get("game.scene.GameEngine", "OrderClient"), "responseText");
   }

   @Test
   public void unpaidShowsTheStatusMessageAndGoesBackToTheOffer() throws Exception {
      assertEquals("您还没有订购本业务，请先订购（状态码：115）", activate());
      game.press(LEFT_SOFT);
      game.awaitScreen(122);
   }

   @Test
   public void serverDownShowsTheErrorMessage() throws Exception {
      billing.stop();
      assertEquals("激活失败（状态码：2），请返回重试", activate());
   }

   @Test
   public void paidRecordsTheActivation() throws Exception {
      game.call("app.core.GameCanvas", "writeByte", (byte) 0, 5);
      game.call("app.core.GameCanvas", "saveRecords");
      billing.setPaid(true);
      assertEquals("您已购买成功，本次激活扣费12元,请继续游戏。（状态码：1300）", activate());
      game.press(LEFT_SOFT);
      game.awaitScreen(6);
      game.call("app.core.GameCanvas", "loadRecords");
      assertEquals(1, ((byte[]) game.get("app.core.GameCanvas", "saveData"))[0]);
   }
}
