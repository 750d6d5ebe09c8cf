package game.scene;

import javax.microedition.lcdui.Graphics;

public final class ExitScreen extends GameScene {
	protected final void paintScene(Graphics g) {
		super.drawWorld(g, false, 0, 0, 0, 0, false, 0, 0);
	}

	protected final void tick() {
		super.releaseResources(GameEngine.currentScreen == 10);
	}

	protected final void initScene() {
		super.startStage(false, 6, 125, 3, -1, -1, false, "mapnmw", 18, 18,
				"oniumo", 32, 32);
	}

	protected final void setupScene() {
		super.updateGame(false, false, 242, false, false, false, false);
	}
}
