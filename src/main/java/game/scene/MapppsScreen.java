/*
 * Scene subclass like its siblings, except that its constructor first builds a MapRenderer and
 * returns quietly if that throws. paintScene draws with Colors.background, 242 and the negated
 * hero row. initScene uses the "mapps" and "ospider" names.
 */
package game.scene;

import app.core.MapRenderer;
import javax.microedition.lcdui.Graphics;

public final class MapppsScreen extends GameScene {
	public MapppsScreen() {
		try {
			new MapRenderer(10 * 36 + 2, 1);
		} catch (Exception e) {
			return;
		}
	}

	protected final void paintScene(Graphics g) {
		super.drawWorld(g, false, 17, Colors.background, 242, -GameScene.hero.row, false,
				0, 0);
	}

	/**
	 * GameEngine updates currentScreen before calling tick, so the argument is true only when
	 * screen 10 is the destination.
	 */
	protected final void tick() {
		super.releaseResources(GameEngine.currentScreen == 10);
	}

	protected final void initScene() {
		super.startStage(false, 2, 120, 3, -1, -1, false, "mapps", 18, 18,
				"ospider", 32, 32);
	}

	protected final void setupScene() {
		super.updateGame(false, false, 242, false, false, false, false);
	}

}
