package app.core;

import game.scene.GameEngine;

public final class ShutdownTask implements Runnable {
	private GameEngine target;

	public ShutdownTask(GameEngine ca) {
		this.target = ca;
	}

	public final void run() {
		target.runLoadStep();
		GameEngine.resetLoading();
		target = null;
	}

}
