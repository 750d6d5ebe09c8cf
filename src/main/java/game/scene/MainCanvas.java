package game.scene;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.core.GameCanvas;

/** The splash shown before the game: the logo for about two seconds, then STA.startGame(). */
public final class MainCanvas extends FullCanvas implements Runnable {
   public static boolean mainCanvasActive = true;
   private final STA midlet;
   private Image logo;
   private int ticks;
   private boolean paused;

   public MainCanvas(STA midlet) {
      this.midlet = midlet;
      try {
         this.logo = Image.createImage("/logo/hotG.png");
      } catch (Exception e) {
      }
      new Thread(this).start();
   }

   public final void run() {
      while (mainCanvasActive) {
         if (!this.paused && this.isShown() && ++this.ticks > 30) {
            mainCanvasActive = false;
            this.midlet.startGame();
            return;
         }
         this.repaint();
         try {
            Thread.sleep(70L);
         } catch (InterruptedException e) {
         }
      }
   }

   protected final void hideNotify() {
      this.paused = true;
   }

   protected final void keyPressed(int keyCode) {
      if (this.paused && keyCode == -6) {
         this.paused = false;
      }
   }

   protected final void paint(Graphics g) {
      g.setFont(GameCanvas.font);
      if (this.paused) {
         GameCanvas.graphics = g;
         GameEngine.drawPaused();
         GameCanvas.graphics = null;
         return;
      }
      g.setColor(0xFFFFFF);
      g.fillRect(0, 0, 240, 320);
      if (this.logo != null) {
         g.drawImage(this.logo, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
      }
   }
}
