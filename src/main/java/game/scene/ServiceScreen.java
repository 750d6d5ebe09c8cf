package game.scene;

import javax.microedition.lcdui.Graphics;

public final class ServiceScreen extends GameScene {
	protected final void paintScene(Graphics g) {
		super.drawWorld(g, false, 17, Colors.background, 242, -GameScene.hero.row, false, 0, 0);
	}

	protected final void tick() {
		super.releaseResources(GameEngine.currentScreen == 10);
	}

	protected final void initScene() {
		super.startStage(false, 3, 121, 3, -1, -1, false, "maphhe", 18, 18,
				"ohonghai", 32, 32);
	}

	protected final void setupScene() {
		super.updateGame(false, false, 242, false, false, false, false);
	}
}
