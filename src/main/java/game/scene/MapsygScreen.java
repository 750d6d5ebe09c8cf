/*
 * Scene subclass that starts its stage with the "mapsyg" and "oyuwang" names and otherwise passes
 * zero or false settings to drawWorld and updateGame.
 */
package game.scene;

import javax.microedition.lcdui.Graphics;

public final class MapsygScreen extends GameScene {
	protected final void paintScene(Graphics g) {
		super.drawWorld(g, false, 0, 0, 0, 0, false, 0, 0);
	}

	protected final void tick() {
		super.releaseResources(GameEngine.currentScreen == 10);
	}

	protected final void initScene() {
		super.startStage(false, 4, 122, 3, -1, -1, false, "mapsyg", 29, 29,
				"oyuwang", 32, 32);
	}

	protected final void setupScene() {
		super.updateGame(false, false, 0, false, false, false, false);
	}
}
