/*
 * Base for scene actors: position offsets, row, speed and frame, with updateRow deriving the row
 * from offsetY.
 */
package game.scene;

import app.core.CollisionBox;

public abstract class Actor {
	protected static CollisionBox srcRect;
	public short offsetX;
	public short offsetY;
	public byte row;
	public short speed;
	public byte frame;

	protected final void updateRow() {
		// Subtraction runs before the shift, so 20 pixels below GameScene.mapTopY gives row 2.
		this.row = (byte) (this.offsetY - GameScene.mapTopY >> 3);
	}
}
