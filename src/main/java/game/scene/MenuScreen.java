/*
 * Scene subclass whose hooks each forward a fixed set of arguments to a GameScene method for
 * painting, ticking, starting and updating.
 */
package game.scene;

import javax.microedition.lcdui.Graphics;

import app.core.MapRenderer;

public final class MenuScreen extends GameScene {

    public MenuScreen() {
        try {
            // The renderer is built and dropped, and any failure is ignored.
            new MapRenderer(304, 1);
        } catch (Exception e) {
        }
    }

    protected final void paintScene(Graphics g) {
        super.drawWorld(g, false, 23, Colors.mainColor, 242, -hero.row, false, 0, 0);

    }

    protected final void tick() {
        super.releaseResources(GameEngine.currentScreen == 10);

    }

    protected final void initScene() {
        super.startStage(false, 5, 123, 3, -1, -1, false, "mapxkd", 24, 24, "omouse", 26, 26);

    }

    protected final void setupScene() {
        super.updateGame(false, false, 242, false, false, false, false);

    }

}
