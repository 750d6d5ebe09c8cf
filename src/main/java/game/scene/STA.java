/*
 * Entry point run by the device: while MainCanvas.mainCanvasActive is set, start and pause go to
 * the MainCanvas; otherwise startGame creates one GameCanvas, shows it and runs it on its own
 * thread.
 */
package game.scene;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import app.core.GameCanvas;

public class STA extends MIDlet  {

   private static GameCanvas gameCanvas;
   private MainCanvas mainCanvas;
   public static STA instance;


   public STA() {
      this.mainCanvas = new MainCanvas(this);
   }

   public void startApp() {
      if(MainCanvas.mainCanvasActive) {
         Display.getDisplay(this).setCurrent(this.mainCanvas);
      } else {
         this.startGame();
      }

   }

   public void pauseApp() {
      if(MainCanvas.mainCanvasActive) {
         if(this.mainCanvas != null) {
            this.mainCanvas.hideNotify();
         }
      } else if(gameCanvas != null) {
         gameCanvas.hideNotify();
      }

   }

   public void destroyApp(boolean unconditional) {
   }

   public final void startGame() {
      // The canvas is static, so a later startApp resumes it through showNotify instead of
      // starting a second thread.
      if(gameCanvas != null) {
         gameCanvas.showNotify();
      } else {
         this.mainCanvas = null;
         instance = this;
         gameCanvas = new GameCanvas();
         Display.getDisplay(this).setCurrent(gameCanvas);
         (new Thread(gameCanvas)).start();
      }

   }

}
