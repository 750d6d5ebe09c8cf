/*
 * Runs short-lived animated effects and shots tied to the hero or to entries of GameScene.enemies,
 * one instance per effect, with kind selecting all behaviour. spawn sets a pixel position, a map
 * row in layer, sprite offsets and a new MapRenderer chosen by kind, using subType and row either
 * as selectors or as an enemy index. tick raises the gestureR counter once per call and applies
 * the kind's rule: move the effect, clear active after a fixed count, or switch kind and renderer
 * (32 to the homing -18, -18 to the hit -19, 15 and 33 to 16). paint reads the same kind and
 * counter to pick frames. Positions come from shared static GameScene state, which must be current
 * when spawn runs.
 */
package game.scene;

import app.core.MapRenderer;
import javax.microedition.lcdui.Graphics;

/**
 * Inherited offsetX and offsetY are the sprite's offset from posX/posY when drawing, except that
 * kind -22 turns offsetX into the gap between its two copies.
 */
public final class Enemy extends Actor {

	/**
	 * Cleared when an effect ends, including inside spawn for a rejected kind 38; tick and paint
	 * do nothing while it is false.
	 */
	public boolean			active		= false;
	public byte				kind;
	private MapRenderer		renderer;
	public static byte		cycle	= 0;
	/**
	 * Tick counter: spawn starts it at 0, at a random value up to 0 for kinds 10 and 33 and most
	 * kind 38 pieces to delay them, or at row for -11, 1 and 2; tick raises it before each kind's
	 * rule.
	 */
	public byte				gestureR;
	public boolean			drawOnTop, drawBehind;
	/**
	 * targetIndex indexes GameScene.enemies (set for kinds -22, -20, 32 and 61); direction runs
	 * 0..7 counterclockwise from right (2 up, 4 left, 6 down) or is -1 at the target; turn is 0
	 * when flying straight, 1 when stepping direction up and 2 when stepping it down.
	 */
	private byte			targetIndex, direction, turn;
	private short			prevX, prevY;
	private byte			effectVariant;
	/**
	 * Pixel position; layer is the map row, and many kinds keep posY at mapTopY + layer × 8.
	 */
	public short			posX, posY;
	public byte				layer;

	/**
	 * Resets flags and counter, gives the hero-relative subType codes a first position, then lets
	 * the kind switch overwrite position, row and offsets and pick the renderer id in min. row is
	 * an enemy index for kinds that follow an enemy, and a start counter, x, band, area or choice
	 * for others. All paths except kind 18 and a rejected kind 38 end by swapping in the new
	 * renderer.
	 */
	public final void spawn(boolean advanceSlot, byte kind, byte subType, int row) {
		active = true;
		this.kind = kind;
		drawOnTop = false;
		drawBehind = false;
		effectVariant = subType;
		if (advanceSlot) {
			cycle = (byte) GameScreen.wrapValue(false, cycle, 0, 16, 1);
		}
		gestureR = 0;
		int min = 0;
		// codes 92..107 place the effect relative to the hero
		int shiftX = 0;
		int lift = 0;
		boolean aroundHero = true;
		switch (subType) {
			case 92 :
				shiftX = 36;
				lift = 45;
				break;
			case 93 :
				shiftX = 23;
				lift = 30;
				break;
			case 94 :
				shiftX = -3;
				lift = 31;
				break;
			case 95 :
				shiftX = -9;
				lift = 33;
				break;
			case 96 :
				shiftX = 13;
				lift = 45;
				break;
			case 97 :
				shiftX = -22;
				lift = 46;
				break;
			case 98 :
				shiftX = -14;
				lift = 65;
				break;
			case 99 :
				shiftX = 4;
				lift = 25;
				break;
			case 100 :
				shiftX = -17;
				lift = 69;
				break;
			case 101 :
				lift = 36;
				break;
			case 102 :
				lift = 54;
				break;
			case 103 :
				lift = 30;
				break;
			case 104 :
				lift = 16;
				break;
			case 105 :
				lift = -16;
				break;
			case 106 :
				lift = 40;
				break;
			case 107 :
				lift = 24;
				break;
			default :
				aroundHero = false;
				break;
		}
		if (aroundHero) {
			// Height is hero.offsetY corrected by hero.frame minus hero.frameIndex, minus lift;
			// code 105's lift of -16 therefore puts the effect 16 pixels below that point.
			posY = (short) (GameScene.hero.offsetY - GameScene.hero.frameIndex
					+ GameScene.hero.frame - lift);
			// Only codes 92..100 shift x, by shiftX toward the facing side: code 97 gives
			// hero.offsetX - 22 when facing is true and + 22 when false.
			if (subType <= 100) {
				posX = (short) (GameScene.hero.offsetX + (GameScene.hero.facing ? shiftX : -shiftX));
			}
		}
		// Branches overwrite posX/posY where they set them, so the hero-relative values survive
		// only for kinds that leave them, such as 1, 2, -11 and 53.
		switch (this.kind) {
			case -22 :
				targetIndex = (byte) row;
				layer = GameScene.enemies[targetIndex].row;
				switch (GameScene.enemies[targetIndex].actionId) {
					case 10 :
						offsetX = 27;
						offsetY = 17;
						break;
					case 11 :
						offsetX = 21;
						offsetY = 17;
						break;
					case 13 :
					case 14 :
						offsetY = 33;
						offsetX = 33;
						break;
					case 15 :
					case 17 :
					case 18 :
					case 19 :
					case 30 :
						offsetY = 33;
						offsetX = 15;
						break;
					case 16 :
						offsetY = 50;
						offsetX = 15;
						break;
					default :
						break;
				}
				// Both choices subtract: a facing target uses offsetX, otherwise offsetY. For
				// action 10 at target x 200, posX is 173 or 183, and offsetX then becomes 27 + 17
				// = 44, the gap paint leaves between the copies.
				posX = (short) (GameScene.enemies[targetIndex].offsetX
						+ (GameScene.enemies[targetIndex].facing ? -offsetX : -offsetY));
				posY = (short) (GameScene.enemies[targetIndex].offsetY - 1);
				min = 184;
				offsetX += offsetY;
				break;
			case -20 :
				targetIndex = (byte) row;
				layer = GameScene.enemies[targetIndex].row;
				// Only posY is fixed; paint recomputes x from the target's current offsetX every
				// frame.
				posY = (short) (GameScene.enemies[targetIndex].offsetY + 4);
				min = 184;
				offsetX = 16;
				break;
			case -17 :
				layer = GameScene.hero.row;
				posX = (short) (GameScene.hero.offsetX + (GameScene.hero.facing ? 40 : -40));
				posY = (short) (GameScene.hero.offsetY - 44);
				offsetX = 26;
				offsetY = 11;
				min = 188;
				break;
			case -16 :
				layer = GameScene.enemies[row].row;
				posX = GameScene.enemies[row].offsetX;
				posY = GameScene.enemies[row].offsetY;
				offsetX = 32;
				offsetY = 76;
				min = 211;
				break;
			case -15 :
				layer = GameScene.hero.row;
				posX = (short) (GameScene.hero.offsetX + (GameScene.hero.facing ? -26 : 26));
				posY = (short) (GameScene.hero.offsetY - 82);
				offsetX = -40;
				offsetY = 11;
				min = 216;
				break;
			case -14 :
			case 11 :
				layer = GameScene.hero.row;
				posX = (short) (GameScene.hero.offsetX
						+ (this.kind == 11 ? 0 : GameScene.hero.facing ? -36 : -31));
				posY = (short) (GameScene.hero.offsetY - (this.kind == 11 ? 23 : 33));
				//$FALL-THROUGH$
			case 50 :
				offsetX = 10;
				offsetY = 34;
				min = 199;
				break;
			case -13 :
				layer = GameScene.hero.row;
				posX = (short) (GameScene.hero.offsetX + (GameScene.hero.facing ? 44 : -44));
				posY = (short) (GameScene.hero.offsetY - 43);
				offsetX = 37;
				offsetY = 15;
				min = 187;
				break;
			case -12 :
				posX = (short) (GameScene.hero.offsetX + (GameScene.hero.facing ? -13 : -10));
				//$FALL-THROUGH$
			case 3 :
				layer = GameScene.hero.row;
				posY = (short) (GameScene.hero.offsetY + 4);
				min = 184;
				offsetX = (byte) (this.kind == 3 ? 8 : 23);
				break;
			case -11 :
			case 1 :
			case 2 :
				layer = GameScene.hero.row;
				gestureR = (byte) row;
				offsetX = 47;
				offsetY = 31;
				min = 186;
				break;
			case -1 :
				layer = GameScene.hero.row;
				posX = GameScene.hero.offsetX;
				posY = GameScene.hero.offsetY;
				offsetX = -45;
				offsetY = 62;
				min = 217;
				break;
			case 0 :
				layer = GameScene.hero.row;
				posX = GameScene.enemies[row].offsetX;
				offsetX = 69;
				offsetY = 39;
				min = 185;
				break;
			case 4 :
			case 5 :
			case 6 :
			case 7 :
			case 8 :
				layer = GameScene.hero.row;
				posX = GameScene.hero.offsetX;
				posY = GameScene.hero.offsetY;
				min = 201;
				break;
			case 9 :
				layer = GameScene.hero.row;
				posX = GameScene.hero.offsetX;
				posY = (short) (GameScene.hero.offsetY - 33);
				offsetX = 50;
				offsetY = 50;
				min = 200;
				break;
			case 10 :
				// A random negative start delays the drop: tick waits until the counter reaches 1
				// and paint draws nothing below 0.
				gestureR = (byte) GameScreen.randomInRange(-7, 0);
				layer = subType;
				// Starts 150 pixels from x = row on the side away from the facing, and 150 above
				// the row line; tick's moves of 25, 50 and 75 pixels cover exactly that.
				posX = (short) (row + (GameScene.hero.facing ? -150 : 150));
				posY = (short) (GameScene.mapTopY + (layer << 3) - 150);
				offsetX = 9;
				offsetY = 29;
				min = 189;
				break;
			case 12 :
				layer = (byte) (GameScene.hero.row - 1);
				posX = (short) (GameScene.hero.offsetX - 21);
				posY = (short) (GameScene.hero.offsetY - 53);
				offsetX = 43;
				offsetY = 14;
				min = 191;
				break;
			case 13 :
				layer = (byte) (GameScene.hero.row + 1);
				posX = (short) (GameScene.hero.offsetX - 17);
				posY = (short) (GameScene.hero.offsetY - 32);
				offsetX = 23;
				offsetY = 27;
				min = 192;
				break;
			case 14 :
				layer = (byte) (GameScene.hero.row + 2);
				posX = (short) (GameScene.hero.offsetX - 96);
				posY = (short) (GameScene.hero.offsetY - 61);
				offsetX = 24;
				offsetY = 63;
				min = 193;
				break;
			case 15 :
				layer = GameScene.hero.row;
				posX = (short) (GameScene.hero.offsetX + (GameScene.hero.facing ? 32 : -32));
				posY = (short) (GameScene.hero.offsetY - 31);
				offsetX = 4;
				offsetY = 21;
				min = 197;
				break;
			case 17 :
				layer = GameScene.hero.row;
				posX = (short) (GameScene.hero.offsetX - 5);
				posY = (short) (GameScene.hero.offsetY - 62);
				offsetX = 33;
				offsetY = 9;
				min = 206;
				break;
			case 18 :
				layer = 0;
				posX = GameScene.hero.offsetX;
				posY = GameScene.hero.offsetY;
				// Returns early with no new renderer and no walkAlongGround; paint draws this kind
				// with paintRing.
				return;
			case 19 :
				layer = (byte) (GameScene.hero.row + 4);
				if (layer > GameScene.mapRows) {
					layer = (byte) GameScene.mapRows;
				}
				posX = (short) (GameScreen.drawRect.getLeft() + 120);
				// The shift binds after the subtraction: hero.offsetY plus (layer - hero.row) × 8,
				// so capping the row also lifts the effect.
				posY = (short) (GameScene.hero.offsetY + (layer - GameScene.hero.row << 3));
				offsetX = 30;
				offsetY = 47;
				min = 205;
				break;
			case 20 :
				layer = (byte) (GameScene.hero.row + 3);
				if (layer > GameScene.mapRows - 1) {
					layer = (byte) GameScene.mapRows;
				}
				posX = (short) (GameScreen.drawRect.getLeft() + 120);
				posY = (short) (GameScene.hero.offsetY + (layer - GameScene.hero.row << 3) - 312);
				offsetX = 46;
				offsetY = 0;
				min = 204;
				break;
			case 21 :
				layer = (byte) (GameScene.mapRows + 1);
				posX = (short) (GameScene.hero.offsetX + (GameScene.hero.facing ? -13 : 13));
				posY = (short) (GameScene.hero.offsetY - 49);
				offsetX = 90;
				offsetY = 42;
				min = 215;
				break;
			case 22 :
				layer = GameScene.hero.row;
				posX = GameScene.hero.offsetX;
				posY = (short) (GameScene.hero.offsetY - 92);
				offsetX = -18;
				offsetY = 89;
				min = 212;
				break;
			case 23 :
				layer = GameScene.hero.row;
				posX = (short) (GameScene.hero.offsetX + (GameScene.hero.facing ? 32 : -32));
				posY = GameScene.hero.offsetY;
				offsetX = -13;
				offsetY = 14;
				min = 213;
				break;
			case 24 :
				layer = GameScene.hero.row;
				posX = (short) (GameScene.hero.offsetX + (GameScene.hero.facing ? 32 : -32));
				posY = (short) (GameScene.hero.offsetY - 25);
				offsetX = 34;
				offsetY = 127;
				min = 214;
				break;
			case 25 :
				drawOnTop = true;
				// subType staggers starts 80 pixels left of the view and row stacks bands 96
				// apart: subType 1, row 0 gives x = left - 80 and y = top + 64 before jitter.
				posX = (short) (GameScreen.drawRect.getLeft() - subType * 80);
				posY = (short) (GameScreen.drawRect.getTop() + 16
						+ (subType < 4 ? Math.abs(subType - 2) * 48 : 0) + row * 96);
				posX += GameScreen.randomInRange(-24, 24);
				posY += GameScreen.randomInRange(-8, 8);
				offsetX = 53;
				offsetY = 13;
				min = 210;
				break;
			case 26 :
				layer = GameScene.hero.row;
				posX = (short) (GameScene.hero.offsetX + (GameScene.hero.facing ? 32 : -32));
				posY = (short) (GameScene.hero.offsetY - 25);
				offsetX = 0;
				offsetY = 8;
				min = 208;
				break;
			case 27 :
				layer = GameScene.enemies[row].row;
				posX = GameScene.enemies[row].offsetX;
				posY = (short) (GameScene.enemies[row].offsetY - 100);
				offsetX = 50;
				offsetY = 110;
				min = 209;
				break;
			case 28 :
				layer = GameScene.hero.row;
				posX = (short) (GameScene.hero.offsetX + (GameScene.hero.facing ? 104 : -104));
				posY = (short) (GameScene.hero.offsetY - 30);
				offsetX = -40;
				offsetY = 31;
				min = 207;
				break;
			case 29 :
				layer = GameScene.hero.row;
				posX = (short) (GameScene.hero.offsetX + (GameScene.hero.facing ? 17 : -17));
				posY = (short) (GameScene.hero.offsetY - 43);
				offsetX = 42;
				offsetY = 33;
				min = 203;
				break;
			case 30 :
				layer = GameScene.hero.row;
				posX = (short) (GameScene.hero.offsetX + (GameScene.hero.facing ? 34 : -34));
				posY = (short) (GameScene.hero.offsetY - 43);
				offsetX = 2;
				offsetY = 25;
				min = 202;
				break;
			case 31 :
				layer = GameScene.hero.row;
				posX = (short) (GameScene.hero.offsetX + (GameScene.hero.facing ? 35 : -35));
				posY = (short) (GameScene.hero.offsetY - 43);
				offsetX = 15;
				offsetY = 16;
				min = 196;
				break;
			case 32 :
				targetIndex = (byte) row;
				layer = GameScene.hero.row;
				// Starts next to the hero's current shot in bullets[hero.shotSlot]; its first tick
				// turns it into the homing kind -18.
				posX = (short) (GameScene.bullets[GameScene.hero.shotSlot].posX
						+ GameScreen.randomInRange(4, 8));
				posY = (short) (GameScene.bullets[GameScene.hero.shotSlot].posY
						+ GameScreen.randomInRange(4, 8));
				offsetX = 5;
				offsetY = 5;
				min = 194;
				break;
			case 33 :
				switch (subType) {
					case 0 :
					case 1 :
						posX = (short) (GameScene.enemies[row].offsetX + ((subType & 1) == 0 ? -68 : 52));
						layer = (byte) (GameScene.enemies[row].row - 1);
						break;
					case 2 :
					case 3 :
					case 4 :
					case 5 :
						posX = (short) (GameScene.enemies[row].offsetX + (subType <= 3 ? -28 : 12));
						layer = (byte) (GameScene.enemies[row].row + ((subType & 1) == 0 ? -3 : 1));
						break;
					default :
						break;
				}
				// Jitter of up to 16 pixels and 2 rows, then a start 220 pixels above the row
				// line, which tick's falls of 40, 50, 60 and 70 pixels cover exactly; drawBehind
				// marks a row above the floor row at that x.
				posX = (short) GameScreen.randomInRange(posX, posX + 16);
				layer = (byte) GameScreen.randomInRange(layer, layer + 2);
				posY = (short) (GameScene.mapTopY + (layer << 3) - 220);
				drawBehind = layer < GameScene.findFloorRow(true, posX, 0);
				offsetX = 4;
				offsetY = 10;
				gestureR = (byte) GameScreen.randomInRange(-5, 0);
				min = 197;
				break;
			case 35 :
				layer = GameScene.enemies[row].row;
				posX = GameScene.enemies[row].offsetX;
				posY = (short) (GameScene.enemies[row].offsetY - 230);
				switch (subType) {
					case 0 :
						layer -= 2;
						posX -= 40;
						break;
					case 1 :
						layer -= 4;
						posX += 70;
						posY -= 30;
						break;
					case 2 :
						layer -= 4;
						posX += 25;
						posY -= 30;
						break;
					case 3 :
						layer += 2;
						posY += 10;
						posX -= 35;
						break;
					case 4 :
						posX += 60;
						layer += 2;
						posY += 10;
						break;
					default :
						break;
				}
				min = 303;
				break;
			case 38 :
				switch (subType) {
					case 0 :
						posX = GameScene.enemies[row].offsetX;
						layer = GameScene.enemies[row].row;
						break;
					default :
						posX = (short) GameScreen.randomInRange(
								GameScene.enemies[row].offsetX + (subType < 3 ? -48 : 40),
								GameScene.enemies[row].offsetX + (subType < 3 ? -40 : 48));
						layer = (byte) (GameScene.enemies[row].row + ((subType & 1) == 0 ? -1 : 1));
						break;
				}
				// Kept only on a row within mapRows at or below the floor row found at that x;
				// otherwise it ends here, before any renderer is built.
				posY = (short) (GameScene.mapTopY + (layer << 3));
				if (layer <= GameScene.mapRows && layer >= GameScene.findFloorRow(true, posX, 0)) {
					gestureR = subType == 0 ? 0 : (byte) GameScreen.randomInRange(-3, 0);
					offsetX = 43;
					offsetY = 48;
					min = 198;
					break;
				}
				active = false;
				return;
			case 41 :
			case 42 :
				layer = GameScene.enemies[row].row;
				posX = GameScene.enemies[row].offsetX;
				switch (subType) {
					case 0 :
						layer++;
						posX -= 64;
						break;
					case 1 :
						posX += 64;
						break;
					case 2 :
						layer += 3;
						posX -= 16;
						break;
					case 3 :
						layer -= 2;
						posX += 8;
						break;
					default :
						break;
				}
				// posY follows the row change: each row added to layer moves it 8 pixels further
				// down from 100 above the enemy.
				posY = (short) (GameScene.enemies[row].offsetY - 100
						+ (layer - GameScene.enemies[row].row << 3));
				offsetX = 50;
				offsetY = 110;
				min = 209;
				break;
			case 51 :
			case 52 :
				// row picks one of four rectangles measured from Arena.viewLeft, shrunk by offsetX
				// at both ends so the sprite stays inside; kind 52 may start 8 pixels higher.
				offsetX = (byte) (this.kind == 51 ? 32 : 16);
				offsetY = (byte) (this.kind == 51 ? 28 : 19);
				switch (row) {
					case 1 :
						posX = (short) GameScreen.randomInRange(Arena.viewLeft + 104 + offsetX,
								Arena.viewLeft + 264 - offsetX);
						posY = (short) GameScreen.randomInRange(84 - (this.kind == 51 ? 0 : 8), 124);
						break;
					case 2 :
						posX = (short) GameScreen.randomInRange(Arena.viewLeft + 88 + offsetX,
								Arena.viewLeft + 296 - offsetX);
						posY = (short) GameScreen.randomInRange(196 - (this.kind == 51 ? 0 : 8), 220);
						break;
					case 3 :
						posX = (short) GameScreen.randomInRange(Arena.viewLeft + 24 + offsetX,
								Arena.viewLeft + 256 - offsetX);
						posY = (short) GameScreen.randomInRange(84 - (this.kind == 51 ? 0 : 8), 100);
						break;
					case 4 :
						posX = (short) GameScreen.randomInRange(Arena.viewLeft + 24 + offsetX,
								Arena.viewLeft + 264 - offsetX);
						posY = (short) GameScreen.randomInRange(172 - (this.kind == 51 ? 0 : 8), 220);
						break;
					default :
						break;
				}
				min = this.kind == 51 ? 182 : 183;
				break;
			case 53 :
				offsetX = 0;
				offsetY = 0;
				min = 219;
				break;
			case 54 :
				offsetX = 27;
				offsetY = 0;
				posX = (short) GameScreen.randomInRange(Arena.viewLeft, Arena.viewRight);
				posY = (short) (GameScene.mapTopY + ((row == 0 ? 3 : GameScene.mapRows) << 3) - 180
						+ GameScreen.randomInRange(-16, 4));
				min = 218;
				break;
			case 61 :
				targetIndex = (byte) row;
				posX = GameScene.enemies[row].offsetX;
				switch (subType) {
					case 0 :
						layer = GameScene.enemies[targetIndex].row;
						// Height follows enemies[7].actionFrame at 40 pixels per frame, counting
						// from 15 during frames 15..19 and from 18 otherwise; frame 17 gives
						// offsetY - 160 + 80. Subtypes 2 and 3 do the same counting from 21 and
						// 24.
						posX += GameScene.enemies[targetIndex].facing ? 48 : -48;
						posY = (short) (GameScene.enemies[row].offsetY - 160);
						if (GameScene.enemies[7].actionFrame >= 15 && GameScene.enemies[7].actionFrame < 20) {
							posY += (GameScene.enemies[7].actionFrame - 15) * 40;
						} else {
							posY += (GameScene.enemies[7].actionFrame - 18) * 40;
						}
						break;
					case 1 :
						layer = GameScene.enemies[targetIndex].row;
						posX += GameScene.enemies[targetIndex].facing ? -64 : 94;
						posY = (short) (GameScene.enemies[row].offsetY - 160);
						if (GameScene.enemies[7].actionFrame >= 15 && GameScene.enemies[7].actionFrame < 20) {
							posY += (GameScene.enemies[7].actionFrame - 15) * 40;
						} else {
							posY += (GameScene.enemies[7].actionFrame - 18) * 40;
						}
						break;
					case 2 :
						layer = GameScene.enemies[targetIndex].row;
						posX += GameScene.enemies[targetIndex].facing ? 48 : -48;
						posY = (short) (GameScene.enemies[row].offsetY - 160);
						if (GameScene.enemies[7].actionFrame >= 21 && GameScene.enemies[7].actionFrame < 26) {
							posY += (GameScene.enemies[7].actionFrame - 21) * 40;
						} else {
							posY += (GameScene.enemies[7].actionFrame - 24) * 40;
						}
						break;
					case 3 :
						layer = GameScene.enemies[targetIndex].row;
						posX += GameScene.enemies[targetIndex].facing ? -64 : 94;
						posY = (short) (GameScene.enemies[row].offsetY - 160);
						if (GameScene.enemies[7].actionFrame >= 21 && GameScene.enemies[7].actionFrame < 26) {
							posY += (GameScene.enemies[7].actionFrame - 21) * 40;
						} else {
							posY += (GameScene.enemies[7].actionFrame - 24) * 40;
						}
						break;
					default :
						break;
				}
				min = 306;
				break;
			default :
				break;
		}
		// The old renderer is released before it is replaced; walkAlongGround then makes the first
		// move for kinds 5..8 and may end them at once.
		releaseRenderer();
		renderer = new MapRenderer(min, 1);
		walkAlongGround();
	}

	/** Direction (0..7) towards the target, or -1 once it is reached. */
	private byte directionToTarget() {
		// dx counts 8-pixel columns (the shift binds after the subtraction), positive with the
		// target to the right; dy counts rows, positive when this effect sits on a higher-numbered
		// row.
		int dx = GameScene.enemies[targetIndex].offsetX - posX >> 3;
		int dy = layer - GameScene.enemies[targetIndex].row;
		if (Math.abs(dx) <= 1 && dy == 0) {
			return -1;
		} else {
			// Zero tests come first so neither division is by zero; whole-number division gives a
			// 3:1 rule: dx 7, dy 2 gives 7/2 = 3 and a horizontal heading, while dx 5, dy 2 gives
			// a diagonal.
			if (dy == 0 || Math.abs(dx / dy) >= 3) {
				return (byte) (dx > 0 ? 0 : 4);
			} else if (dx == 0 || Math.abs(dy / dx) >= 3) {
				return (byte) (dy > 0 ? 2 : 6);
			} else {
				// Matching signs mean the target is up-right (1) or down-left (5); mixed signs
				// give down-right (7) or up-left (3).
				if ((dx > 0) != (dy > 0)) {
					return (byte) (dx > 0 ? 7 : 3);
				} else {
					return (byte) (dx > 0 ? 1 : 5);
				}
			}
		}
	}

	/**
	 * Moves by the current direction, 3 cells on an axis or 2 per axis diagonally, or 1 per axis
	 * when single; cells are taken 8 pixels at a time with layer following vertical moves, so the
	 * target and screen checks run after each cell.
	 */
	private void advance(boolean single) {
		int dx = 0;
		int dy = 0;
		switch (direction) {
			case 0 :
				dx = 3;
				dy = 0;
				break;
			case 1 :
				dx = 2;
				dy = -2;
				break;
			case 2 :
				dx = 0;
				dy = -3;
				break;
			case 3 :
				dx = -2;
				dy = -2;
				break;
			case 4 :
				dx = -3;
				dy = 0;
				break;
			case 5 :
				dx = -2;
				dy = 2;
				break;
			case 6 :
				dx = 0;
				dy = 3;
				break;
			case 7 :
				dx = 2;
				dy = 2;
				break;
			default :
				break;
		}
		if (single) {
			dx = dx == 0 ? 0 : dx / Math.abs(dx);
			dy = dy == 0 ? 0 : dy / Math.abs(dy);
		}
		prevX = posX;
		prevY = posY;
		int x = Math.abs(dx);
		int y = Math.abs(dy);
		// Three passes cover the longest move; an axis whose count has run out stays put, so a
		// full diagonal step moves 16 pixels per axis.
		for (int i = 0; i < 3; i++) {
			if (x > 0) {
				posX += dx > 0 ? 8 : -8;
			}
			if (y > 0) {
				posY += dy > 0 ? 8 : -8;
				layer += dy > 0 ? 1 : -1;
			}
			// Dropped only when both the target and the shot are off screen.
			if (!GameScene.enemies[targetIndex].isOnScreen()
					&& !renderer.isOnScreen(posX - offsetX, posY - offsetY, 20)) {
				active = false;
				return;
			}
			if (directionToTarget() == -1) {
				hitTarget();
				return;
			}
			--x;
			--y;
		}
	}

	/**
	 * Puts the target enemy into role action 12 and turns this shot into kind -19 with its own
	 * renderer; x stays where the shot arrived.
	 */
	private void hitTarget() {
		GameScene.enemies[targetIndex].setRoleAction((byte) 12);
		gestureR = 0;
		kind = -19;
		posY = (short) (GameScene.enemies[targetIndex].offsetY - 32);
		offsetX = 13;
		offsetY = 22;
		releaseRenderer();
		renderer = new MapRenderer(195, 1);
	}

	/**
	 * The counter rises first, so every threshold below sees this tick's value; most kinds just
	 * end after a fixed count, and kinds with no case go to walkAlongGround, which acts only for
	 * 5..8.
	 */
	protected final void tick() {
		if (!active) {
			return;
		}
		gestureR++;
		switch (kind) {
			case -23 :
			case -20 :
			case -12 :
			case -11 :
			case 1 :
			case 2 :
			case 3 :
			case 36 :
				if (gestureR >= 5) {
					active = false;
					return;
				}
				break;
			case -22 :
				if (gestureR >= 2) {
					active = false;
					return;
				}
				break;
			// Drops 8 pixels on tick 2, then shares the 3-tick lifetime below.
			case 22 :
				if (gestureR == 2) {
					posY += 8;
				}
				//$FALL-THROUGH$
			case -21 :
			case -17 :
			case -14 :
			case -13 :
			case 0 :
			case 9 :
			case 37 :
				if (gestureR >= 3) {
					active = false;
					return;
				}
				break;
			// Lives while the hit enemy is still in action 12 at frame 5 or earlier.
			case -19 :
				if (GameScene.enemies[targetIndex].roleAction == 12
						&& GameScene.enemies[targetIndex].actionFrame <= 5) {
					break;
				}
				active = false;
				return;
			case 32 :
				if (gestureR >= 1) {
					kind = -18;
				}
				//$FALL-THROUGH$
			case -18 : // homing shot
				// On the first homing tick x restarts 32 pixels to the hero's facing side and the
				// heading points straight at the target.
				if (gestureR == 1) {
					posX = (short) (GameScene.hero.offsetX + (GameScene.hero.facing ? 32 : -32));
					direction = directionToTarget();
					turn = 0;
				}
				if (gestureR >= 1) {
					if (gestureR == 1) {
						if (direction == -1) {
							hitTarget();
							return;
						}
						advance(false);
						return;
					}
					byte wantedDir = directionToTarget();
					if (wantedDir == -1) {
						hitTarget();
						return;
					}
					// Squared distance in cells; beyond 3 cells the shot turns at most one
					// direction step per tick and moves one cell per axis while turning.
					int dx = GameScene.enemies[targetIndex].offsetX - posX >> 3;
					int dy = layer - GameScene.enemies[targetIndex].row;
					int dr = dx * dx + dy * dy;
					int d = wantedDir - direction;
					int off = Math.abs(d);
					if (dr > 9) {
						switch (turn) {
							case 0 :
								// From straight flight it turns only when two or more steps off;
								// exactly opposite picks a side at random, else the xor picks the
								// shorter way: direction 7 with wanted 1 gives d = -6 and turn 1,
								// the one-step way round through wrapValue.
								turn = (byte) (off > 1
										? (off == 4
												? GameScreen.chanceOneIn(2)
														? 1
														: 2
												: ((off > 4) ^ (d > 0))
														? 1
														: 2)
										: 0);
								break;
							default :
								// Once turning, it keeps turning while any difference remains and
								// keeps its side for an opposite heading.
								turn = (byte) (off > 0
										? (off == 4
												? turn
												: ((off > 4) ^ (d > 0))
														? 1
														: 2)
										: 0);
								break;
						}
						if (turn != 0) {
							direction = (byte) GameScreen.wrapValue(false, direction, 0, 7, turn == 1 ? 1 : -1);
						}
						advance(turn != 0);
						break;
					}
					// Within 3 cells it turns up to two steps a tick (one when off is 1 or 7) and
					// always takes a full step.
					if (off > 0) {
						turn = (byte) (off == 4 ? turn == 0
								? GameScreen.chanceOneIn(2)
										? 1
										: 2
								: turn
								: ((off > 4) ^ (d > 0)) ? 1 : 2);
					} else {
						turn = 0;
					}
					if (turn != 0) {
						int v = (off == 1) || (off == 7) ? 1 : 2;
						direction = (byte) GameScreen.wrapValue(false, direction, 0, 7, turn == 1 ? v : -v);
					}
					advance(false);
					return;
				}
				break;
			case -16 :
			case 16 :
			case 38 :
				if (gestureR >= 7) {
					active = false;
					return;
				}
				break;
			case -15 :
				// From tick 3, odd ticks bob posY by 1 pixel: (3-3)%4 = 0 moves down, (5-3)%4 = 2
				// moves up.
				if (gestureR >= 3 && (gestureR & 1) == 1) {
					posY += (gestureR - 3) % 4 < 2 ? 1 : -1;
				}
				if (gestureR >= 27) {
					active = false;
					return;
				}
				break;
			case -1 :
				if (gestureR >= 36) {
					active = false;
					return;
				}
				break;
			case 4 :
				if (gestureR >= 11) {
					active = false;
					return;
				}
				break;
			case 10 :
				if (gestureR < 1) {
					return;
				}
				if (gestureR >= 8) {
					active = false;
					return;
				}
				// Ticks 1..3 move 25, 50 and 75 pixels toward the facing side and down, landing at
				// spawn's x and row line on tick 3.
				if (gestureR <= 3) {
					int stepPx = 25 * gestureR;
					posX += GameScene.hero.facing ? stepPx : -stepPx;
					posY += stepPx;
					int floorRow = GameScene.findFloorRow(true, posX, 0);
					drawBehind = layer < floorRow;
					// On landing it draws over a wall or snaps its row to findCeilingRow; with
					// drawBehind set, or a row below the one from findFloorRow(false, ...) and no
					// wall, the counter jumps to 8, so paint shows one last frame with the old
					// renderer and the next tick ends it.
					if (gestureR == 3) {
						int targetRow = GameScene.findFloorRow(false, posX, floorRow);
						if (GameScene.hasWallLeft(posX, posY, 2)) {
							drawOnTop = true;
						}
						if (!drawOnTop) {
							layer = (byte) GameScene.findCeilingRow(posX, layer, 2);
						}
						if (drawBehind || layer > targetRow && !drawOnTop) {
							gestureR = 8;
							break;
						}
						offsetX = 12;
						offsetY = 101;
						releaseRenderer();
						renderer = new MapRenderer(190, 1);
					}
					return;
				}
				break;
			case 11 :
			case 51 :
			case 52 :
				if (gestureR >= 6) {
					active = false;
					return;
				}
				break;
			case 12 :
			case 13 :
			case 28 :
				if (gestureR >= 8) {
					active = false;
					return;
				}
				break;
			case 14 :
				// Each pair of ticks sets the row from the hero's: ticks 2-3 three rows down, 4-5
				// three up, 8-9 five down, 12-13 five up; ticks 8-11 also test hazard rectangles
				// for drawOnTop.
				switch (gestureR >> 1) {
					case 1 :
						layer = (byte) (GameScene.hero.row + 3);
						break;
					case 2 :
						layer = (byte) (GameScene.hero.row - 3);
						break;
					case 4 :
						layer = (byte) (GameScene.hero.row + 5);
						if (GameScene.hasHazardInRect(GameScene.hero.offsetX - 104, GameScene.hero.offsetY, 80, 40)) {
							drawOnTop = true;
						}
						break;
					case 5 :
						if (GameScene.hasHazardInRect(GameScene.hero.offsetX + 24, GameScene.hero.offsetY + 8, 96, 32)) {
							drawOnTop = true;
						}
						break;
					case 6 :
						layer = (byte) (GameScene.hero.row - 5);
						drawOnTop = false;
						break;
					default :
						break;
				}
				if (layer < 0) {
					layer = 0;
				}
				if (gestureR >= 16) {
					active = false;
					return;
				}
				break;
			case 15 :
				// Tick 2 nudges the offset 4 pixels and tick 3 undoes it; ticks 3 and 4 slide x by
				// up to one and then two 8-pixel steps through findMoveStep.
				switch (gestureR) {
					case 2 :
						offsetX += GameScene.hero.facing ? -4 : 4;
						break;
					case 3 :
						offsetX += GameScene.hero.facing ? 4 : -4;
						//$FALL-THROUGH$
					case 4 :
						posX += findMoveStep(GameScene.hero.facing, gestureR - 2, posX, 0, layer);
						break;
					default :
						break;
				}
				// At tick 4 it becomes kind 16 with renderer 198, the same set-up a landed kind 33
				// takes, and the counter restarts.
				if (gestureR >= 4) {
					kind = 16;
					gestureR = 0;
					posY = (short) (GameScene.hero.offsetY - 1);
					offsetX = 43;
					offsetY = 48;
					releaseRenderer();
					renderer = new MapRenderer(198, 1);
					return;
				}
				break;
			case 17 :
				if (gestureR >= 2) {
					active = false;
					return;
				}
				break;
			case 18 :
				if (gestureR >= 40) {
					active = false;
					return;
				}
				break;
			case 19 :
				if (gestureR >= 12) {
					active = false;
					return;
				}
				break;
			case 20 :
			case 21 :
				if (gestureR >= 22) {
					active = false;
					return;
				}
				break;
			case 23 :
				// On tick 1 it moves to row 0 and ends at once if hero.tryStep(false) is true.
				if (gestureR == 1) {
					layer = 0;
					if (GameScene.hero.tryStep(false)) {
						active = false;
						return;
					}
					break;
				}
				if (gestureR >= 10) {
					active = false;
					return;
				}
				break;
			case 24 :
				// Scripted height jumps per tick; tick 9 also slides up to three steps, moves two
				// rows down and settles over a wall or at findCeilingRow.
				switch (gestureR) {
					case 5 :
						posY += 3;
						break;
					case 6 :
						posY -= 80;
						break;
					case 7 :
						posY -= 50;
						break;
					case 8 :
						posY -= 30;
						break;
					case 9 :
						posY -= 19;
						posX += findMoveStep(GameScene.hero.facing, 3, posX, 0, layer);
						layer += 2;
						drawOnTop = GameScene.hasWallLeft(posX, GameScene.mapTopY + (layer << 3), 8);
						if (!drawOnTop) {
							layer = (byte) GameScene.findCeilingRow(posX, layer, 8);
						}
						break;
					case 10 :
						posY += 80;
						break;
					case 11 :
						posY += 120;
						break;
					case 17 :
						posY -= 80;
						break;
					case 18 :
						posY -= 60;
						break;
					case 19 :
						posY -= 40;
						break;
					default :
						break;
				}
				if (gestureR >= 20) {
					active = false;
					return;
				}
				break;
			// Ends once its left edge, posX - offsetX, reaches the view's right edge.
			case 25 :
				posX += 48;
				if (posX - offsetX >= GameScreen.drawRect.getRight()) {
					active = false;
					return;
				}
				break;
			case 26 :
				switch (gestureR) {
					case 5 :
						posY += 3;
						break;
					case 6 :
						posY -= 61;
						posX += GameScene.hero.facing ? 6 : -6;
						break;
					case 7 :
						posY -= 12;
						posX += GameScene.hero.facing ? -5 : 5;
						break;
					default :
						break;
				}
				if (gestureR >= 9) {
					active = false;
					return;
				}
				break;
			case 27 :
				if (gestureR >= 13) {
					active = false;
					return;
				}
				break;
			case 29 :
			case 34 :
				if (gestureR >= 4) {
					active = false;
					return;
				}
				break;
			case 30 :
				// From tick 3 it flies 32 pixels a tick toward the facing side; from tick 5 it
				// ends, returning the hero to state 0, once its sprite box is off screen, with no
				// fixed lifetime.
				if (gestureR > 2) {
					posX += GameScene.hero.facing ? 32 : -32;
					if (gestureR > 4 && !renderer.isOnScreen(
							posX + (GameScene.hero.facing ? offsetX : -offsetX), posY - offsetY,
							GameScene.hero.facing ? 24 : 20)) {
						active = false;
						GameScene.hero.changeState((byte) 0);
						return;
					}
				}
				break;
			case 31 :
			case 42 :
				if (gestureR >= 9) {
					active = false;
					return;
				}
				break;
			case 33 : // falling box
				if (gestureR < 1) {
					return;
				}
				// Falls 30 + 10 × counter pixels a tick; from a start of 0 that is 40, 50, 60, 70,
				// the 220 set in spawn.
				if (posY < GameScene.mapTopY + (layer << 3)) {
					posY += 30 + 10 * gestureR;
				}
				if (posY >= GameScene.mapTopY + (layer << 3)) {
					// Lands only on a row within mapRows with drawBehind clear; posY-- hands the
					// landing y to hasWallLeft and leaves posY one pixel above it.
					if (layer <= GameScene.mapRows && !drawBehind) {
						posY = (short) (GameScene.mapTopY + (layer << 3));
						drawOnTop = GameScene.hasWallLeft(posX, posY--, 2);
						kind = 16;
						gestureR = 0;
						offsetX = 43;
						offsetY = 48;
						releaseRenderer();
						renderer = new MapRenderer(198, 1);
						return;
					}
					active = false;
					return;
				}
				break;
			// Never ends through tick; paint decides each frame whether it shows.
			case 35 :
				active = true;
				return;
			case 39 :
				if (gestureR >= 7) {
					active = false;
					return;
				}
				break;
			case 41 :
				if (gestureR >= 13) {
					active = false;
					return;
				}
				break;
			case 43 :
				// Survives only on ticks where the counter reads 6, 7 or 8.
				switch (gestureR) {
					case 6 :
					case 7 :
					case 8 :
						active = true;
						return;
					default :
						active = false;
						return;
				}
			case 50 :
			case 53 :
				// Loops: the counter wraps to 0 on the sixth tick, so drawAt cycles frames 21, 22,
				// 23.
				if (gestureR > 5) {
					gestureR = 0;
					return;
				}
				break;
			case 54 :
				if (gestureR >= 18) {
					active = false;
					return;
				}
				break;
			default :
				walkAlongGround();
				break;
		}
	}

	/** Distance that can be moved in up to maxSteps steps of 8 before the camera edge or a blocked column. */
	private int findMoveStep(boolean heroFacing, int maxSteps, int scanX, int bottomW, int scanRow) {
		for (int i4 = 0; i4 < maxSteps; i4++) {
			boolean stop = true;
			if (heroFacing ? scanX < GameScreen.drawRect.getRight() : scanX > GameScreen.drawRect.getLeft()) {
				stop = false;
				// A column blocks only when rows scanRow-1 and scanRow are both blocked or off the
				// map; the column at scanX and the one before are both tested, and past the view
				// edge the step counts as blocked.
				for (int col = -1; col <= 0 && !stop; col++) {
					int pos = scanRow - 1;
					while (pos <= scanRow && (!GameScreen.inRange(pos, 0, GameScene.mapRows - 1)
							|| GameScene.isBlockedTileDefault((scanX >> 3) + pos * GameScene.mapColumns + col))) {
						pos++;
					}
					if (pos > scanRow) {
						stop = true;
					}
				}
			}
			if (stop) {
				// Returns the steps already made, signed: maxSteps 3 facing right with the second
				// column blocked returns 8.
				return i4 * (heroFacing ? 8 : -8);
			}
			scanX += heroFacing ? 8 : -8;
		}
		return maxSteps * (heroFacing ? 8 : -8);
	}

	/**
	 * Draws the current renderer at any point instead of posX/posY; kinds 50 and 53 replace frame
	 * with 21 + counter / 2.
	 */
	public final void drawAt(int x, int y, int frame) {
		byte frameId;
		switch (kind) {
			case 50 :
			case 53 :
				frameId = (byte) (21 + (gestureR >> 1));
				break;
			default :
				frameId = (byte) frame;
				break;
		}
		renderer.paintGroup(false, 0, x - offsetX, y - offsetY, 20, 0, frameId, true, (byte) 127, (byte) 127);
	}

	/**
	 * Mirrored drawing puts the sprite offsetX toward the facing side of posX, using the facing of
	 * the hero or of enemies[targetIndex]; otherwise offsetX is subtracted and shift added. Both
	 * skip drawing without a renderer.
	 */
	private void drawSprite(boolean followHero, boolean mirrored, int frame, int frame2, int shift) {
		if (mirrored) {
			boolean facing = followHero ? GameScene.hero.facing
					: GameScene.enemies[targetIndex].facing;
			if (renderer != null) {
				renderer.paintGroup(false, 0, posX + (facing ? offsetX : -offsetX), posY - offsetY,
						facing ? 20 : 24, facing ? 2 : 0, (byte) frame, true, (byte) frame2, (byte) 127);
			}
			return;
		}
		if (renderer != null) {
			renderer.paintGroup(false, 0, posX - offsetX + shift, posY - offsetY, 20, 0, (byte) frame, true,
					(byte) frame2, (byte) 127);
		}
	}

	private void drawHeroSprite(boolean mirrored, int frame, int frame2) {
		drawSprite(true, mirrored, frame, frame2, 0);
	}

	private void drawTargetSprite(boolean mirrored, int frame, int frame2) {
		drawSprite(false, true, frame, frame2, 0);
	}

	/**
	 * Kinds with no case draw nothing; most cases hand drawHeroSprite a frame, and sometimes a
	 * second frame, picked from the counter.
	 */
	protected final void paint(Graphics g) {
		if (!active) {
			return;
		}
		int frame = 127;
		int frame2 = 127;
		switch (kind) {
			case -23 :
				drawTargetSprite(true, 21 + gestureR, 127);
				return;
			case -22 :
			case -12 :
				for (int i = 0; i < 2; i++) {
					// Two copies, at posX and offsetX further right, each with its own paintGroup
					// arguments.
					renderer.paintGroup(false, 0, posX + i * offsetX, posY, i == 0 ? 40 : 36,
							i == 0 ? 2 : 0, (byte) (21 + gestureR), true, (byte) 127, (byte) 127);
				}
				return;
			case -20 :
				renderer.paintGroup(false, 0,
						GameScene.enemies[targetIndex].offsetX
								+ (GameScene.enemies[targetIndex].facing ? -offsetX : offsetX),
						posY,
						GameScene.enemies[targetIndex].facing ? 40 : 36,
						GameScene.enemies[targetIndex].facing ? 2 : 0,
						(byte) (21 + gestureR), true, (byte) 127, (byte) 127);
				return;
			case -19 :
				drawHeroSprite(false, GameScene.hero.skillWheelOpen
						&& GameScene.enemies[targetIndex].actionFrame > 1 ? 22 : 21, 127);
				return;
			case -18 :
				if (gestureR > 1) {
					// trail at the previous position and halfway to the current one
					drawAt(prevX, prevY, 24);
					drawAt(prevX + (posX - prevX >> 1), prevY + (posY - prevY >> 1), 23);
				}
				drawHeroSprite(false, 22, 127);
				return;
			case -17 :
			case -13 :
			case 22 :
			case 28 :
				drawHeroSprite(true, 21 + gestureR, 127);
				return;
			case -16 :
				switch (gestureR) {
					case 0 :
						drawHeroSprite(false, 21, 22);
						break;
					case 1 :
						drawHeroSprite(false, 23, 24);
						break;
					case 2 :
						drawHeroSprite(false, 23, 25);
						break;
					case 3 :
						drawHeroSprite(false, 23, 127);
						break;
					case 4 :
						drawHeroSprite(false, 26, 127);
						break;
					case 5 :
						drawHeroSprite(false, 21, 127);
						break;
					case 6 :
						drawHeroSprite(false, 22, 127);
						break;
					default :
						break;
				}
				return;
			case -15 :
				// Ramps 21..23 over ticks 0..4, holds 23 paired with second frame 24, and steps
				// back to 22 and 21 at ticks 25 and 26 of its 27-tick life.
				switch (gestureR) {
					case 0 :
					case 26 :
						drawHeroSprite(true, 21, 127);
						return;
					case 1 :
					case 25 :
						drawHeroSprite(true, 22, 127);
						return;
					case 2 :
					case 3 :
					case 4 :
						drawHeroSprite(true, 23, 127);
						return;
					default :
						drawHeroSprite(true, 23, 24);
						return;
				}
			case -14 :
				for (int i = 0; i < 2; i++) {
					drawSprite(true, false, 21 + gestureR, 127, i * 67);
				}
				return;
			case -11 :
			case 0 :
			case 1 :
			case 9 :
			case 16 :
			case 21 :
			case 32 :
			case 38 :
				drawHeroSprite(false, 21 + gestureR, 127);
				return;
			case -1 : {
				int frameId;
				// Ramps up over ticks 0..4, alternates second frames 25 and 26 over 5..10, holds
				// 27 from 11 and ramps down over 33..35 of its 36 ticks.
				switch (gestureR) {
					case 0 :
					case 35 :
						frameId = 21;
						break;
					case 1 :
					case 34 :
						frameId = 22;
						break;
					case 2 :
					case 3 :
					case 4 :
					case 33 :
						frameId = 23;
						break;
					case 5 :
					case 7 :
					case 9 :
						frameId = 24;
						frame2 = 25;
						break;
					case 6 :
					case 8 :
					case 10 :
						frameId = 24;
						frame2 = 26;
						break;
					case 11 :
						frameId = 27;
						frame2 = 28;
						break;
					default :
						frameId = 27;
						break;
				}
				drawHeroSprite(true, frameId, frame2);
				return;
			}
			case 2 :
				if (gestureR > 0 && renderer != null) {
					// Four copies: with facing true their x offsets from posX are 39, 37, -30 and
					// -32, the second of each pair 45 pixels lower and the second pair 2 pixels
					// lower.
					int left = posX + (GameScene.hero.facing ? 39 : -39);
					int top2 = posY - 26;
					for (int i4 = 0; i4 < 2; i4++, left += GameScene.hero.facing ? -65 : 65, top2 += 2) {
						for (int i3 = 0; i3 < 2; i3++, left += GameScene.hero.facing ? -2 : 2) {
							if (renderer != null) {
								renderer.paintGroup(false, 0, left - offsetX, top2 - offsetY + i3 * 45,
										20, 0, (byte) (21 + gestureR), true, (byte) 127, (byte) 127);
							}
						}
					}
				}
				if (gestureR < 4) {
					drawHeroSprite(false, 21 + gestureR, 127);
					return;
				}
				break;
			case 3 :
				if (renderer != null) {
					renderer.paintGroup(false, 0,
							GameScene.hero.offsetX + (GameScene.hero.facing ? -offsetX : offsetX),
							posY,
							GameScene.hero.facing ? 40 : 36,
							GameScene.hero.facing ? 2 : 0,
							(byte) (21 + gestureR), true, (byte) 127, (byte) 127);
					return;
				}
				break;
			case 4 :
			case 5 :
			case 6 :
			case 7 :
			case 8 :
				// Kind 4 uses a table, unlisted ticks keeping 127; kinds 5..8 flip each tick, 5/6
				// and 7/8 in opposite phase: on even ticks kind 5 shows 21 and kind 7 shows 22.
				if (kind == 4) {
					switch (gestureR) {
						case 0 :
						case 4 :
						case 9 :
							frame = 21;
							break;
						case 2 :
						case 6 :
						case 7 :
						case 8 :
						case 10 :
							frame = 22;
							break;
						default :
							break;
					}
				} else {
					frame = ((kind < 7) ^ ((gestureR & 1) == 0)) ? 22 : 21;
				}
				renderer.paintGroup(false, 0, posX, posY, 33, 0, (byte) frame, true, (byte) 127, (byte) 127);
				return;
			case 10 :
				// Ticks 0..2 show mirrored 21..23 with spawn's renderer, ticks 3..7 frames 21..25
				// with renderer 190, and an aborted landing (counter 8) frame 23.
				if (gestureR < 0) {
					return;
				}
				if (gestureR >= 8) {
					drawHeroSprite(true, 23, 127);
					return;
				}
				drawHeroSprite(gestureR <= 2, 21 + gestureR + (gestureR <= 2 ? 0 : -3), 127);
				return;
			case 11 :
				drawHeroSprite(false, 21 + gestureR % 3, 127);
				return;
			case 12 :
			case 13 :
			case 14 :
			case 19 :
			case 20 :
			case 51 :
			case 52 :
			case 54 :
				drawHeroSprite(false, 21 + (gestureR >> 1), 127);
				return;
			case 15 :
				drawHeroSprite(false, 21 + (gestureR == 0 ? 0 : gestureR - 1), 127);
				return;
			case 17 :
			case 25 :
				drawHeroSprite(false, 21, 127);
				return;
			case 18 :
				// Kind 18 has no sprite and draws rings 41 pixels below posY.
				paintRing(g, posX, posY + 41, gestureR);
				return;
			case 23 :
				drawHeroSprite(true, 21 + (gestureR > 0 ? 1 : 0), 127);
				return;
			case 24 :
				drawHeroSprite(false, gestureR <= 8 ? 21 : gestureR >= 11 && gestureR <= 17 ? 23 : 22, 127);
				return;
			case 26 :
				drawHeroSprite(true, gestureR == 8 ? 23 : gestureR == 7 ? 22 : 21, 127);
				return;
			case 27 :
				switch (gestureR) {
					case 0 :
					case 4 :
						frame = 21;
						break;
					case 2 :
					case 6 :
						frame = 22;
						break;
					case 8 :
					case 12 :
						frame = 23;
						break;
					case 10 :
						frame = 24;
						break;
					default :
						break;
				}
				drawHeroSprite(false, frame, 127);
				return;
			case 29 :
				drawHeroSprite(true, 21 + (gestureR <= 1 ? 0 : gestureR == 2 ? 1 : 2), 127);
				return;
			case 30 :
				if (gestureR >= 2) {
					drawHeroSprite(true, 0, gestureR == 2 ? 127 : 21 + (gestureR == 3 ? 0 : 1));
					return;
				}
				break;
			case 31 :
				drawHeroSprite(false, gestureR == 3 ? 127 : 21 + (gestureR < 3 ? gestureR : gestureR - 1), 127);
				return;
			case 33 :
				drawHeroSprite(false, 22, 127);
				return;
			case 35 :
				// Drawn only while enemies[7] is in role action 15; each variant has a 12-frame
				// window starting 2 frames after the previous one, advancing a frame every two:
				// variant 2 at action frame 24 shows 21 + 5/2 = 23.
				if (GameScene.enemies[7].roleAction == 15) {
					switch (effectVariant) {
						case 0 :
							if (GameScene.enemies[7].actionFrame <= 26 && GameScene.enemies[7].actionFrame >= 15) {
								drawTargetSprite(true, 21 + (GameScene.enemies[7].actionFrame - 15) / 2, 127);
							}
							break;
						case 1 :
							if (GameScene.enemies[7].actionFrame >= 17 && GameScene.enemies[7].actionFrame <= 28) {
								drawTargetSprite(true, 21 + (GameScene.enemies[7].actionFrame - 17) / 2, 127);
							}
							break;
						case 2 :
							if (GameScene.enemies[7].actionFrame >= 19 && GameScene.enemies[7].actionFrame <= 30) {
								drawTargetSprite(true, 21 + (GameScene.enemies[7].actionFrame - 19) / 2, 127);
							}
							break;
						case 3 :
							if (GameScene.enemies[7].actionFrame >= 21 && GameScene.enemies[7].actionFrame <= 32) {
								drawTargetSprite(true, 21 + (GameScene.enemies[7].actionFrame - 21) / 2, 127);
							}
							break;
						case 4 :
							if (GameScene.enemies[7].actionFrame >= 23 && GameScene.enemies[7].actionFrame <= 34) {
								drawTargetSprite(true, 21 + (GameScene.enemies[7].actionFrame - 23) / 2, 127);
							}
							break;
						default :
							break;
					}
					return;
				}
				break;
			case 39 :
				drawHeroSprite(false, 21 + (gestureR <= 2 ? 0 : gestureR - 2), 127);
				return;
			case 41 :
				switch (gestureR) {
					case 0 :
					case 5 :
					case 10 :
						frame = 21;
						break;
					case 2 :
					case 7 :
					case 12 :
						frame = 22;
						break;
					default :
						break;
				}
				drawHeroSprite(false, frame, 127);
				return;
			case 42 :
				switch (gestureR) {
					case 0 :
					case 3 :
					case 5 :
					case 8 :
						frame = 21;
						break;
					case 1 :
					case 6 :
						frame = 22;
						break;
					default :
						break;
				}
				drawHeroSprite(false, frame, 127);
				return;
			case 61 :
				// Drawn only during enemies[7]'s role action 14, over the frames spawn's height
				// rule uses: 15..19 for variants 0 and 1, 21..25 for 2 and 3.
				if (GameScene.enemies[7].roleAction == 14) {
					switch (effectVariant) {
						case 0 :
						case 1 :
							switch (GameScene.enemies[7].actionFrame) {
								case 15 :
								case 17 :
									drawTargetSprite(true, 21, 127);
									break;
								case 16 :
									drawTargetSprite(true, 22, 127);
									break;
								case 18 :
									drawTargetSprite(true, 22, 23);
									break;
								case 19 :
									drawTargetSprite(true, 24, 127);
									break;
								default :
									break;
							}
							break;
						case 2 :
						case 3 :
							switch (GameScene.enemies[7].actionFrame) {
								case 21 :
								case 23 :
									drawTargetSprite(true, 21, 127);
									break;
								case 22 :
									drawTargetSprite(true, 22, 127);
									break;
								case 24 :
									drawTargetSprite(true, 22, 23);
									break;
								case 25 :
									drawTargetSprite(true, 24, 127);
									break;
								default :
									break;
							}
							break;
						default :
							break;
					}
				}
				break;
			default :
				break;
		}
	}

	/**
	 * Draws up to four concentric ellipses three times as wide as tall, centred on (x2, y2) after
	 * drawRect's origin is subtracted.
	 */
	public static final void paintRing(Graphics g, int x2, int y2, int count) {
		g.setColor(0xfff000);
		int lastRing = 3;
		// Rings grow over the first 6 counts and shrink after 34, fitting kind 18's 40 ticks:
		// counts 4 and 36 both give rings 0..2.
		if (count < 6) {
			lastRing = count >> 1;
		} else if (count > 34) {
			lastRing = (40 - count) >> 1;
		}
		// i rises before r grows, so the radii are 5, 15, 30 and 50.
		for (int i = 0, r = 5; i <= lastRing; i++, r += 5 * (i + 1)) {
			g.drawArc(x2 - (r * 3) - GameScreen.drawRect.getLeft(), y2 - r
					- GameScreen.drawRect.getTop(), r * 6, r << 1, 0, 360);
		}
	}

	/** Releases the current renderer. */
	protected final void releaseRenderer() {
		// Called before every new renderer is built; does nothing when none is held.
		if (renderer != null) {
			renderer.release();
			renderer = null;
		}
	}

	/** Moves a ground effect sideways and vertically along free grid cells. */
	private void walkAlongGround() {
		switch (kind) {
			case 5 :
			case 6 :
			case 7 :
			case 8 : {
				// Ticks 1..3 hold still.
				if (gestureR >= 1 && gestureR <= 3) {
					break;
				}
				// Five alternating tries per call; kinds 5 and 6 get three when the counter is 0,
				// as in spawn's call.
				int attempts = 5;
				if (gestureR == 0) {
					switch (kind) {
						case 5 :
						case 6 :
							attempts = 3;
							break;
						default :
							break;
					}
				}
				boolean hasMoved = false;
				for (int i = 0; i < attempts; i++) {
					boolean stepped;
					tryStep : {
						// Even tries move sideways (left for 5 and 7), probing the column 4 left
						// or 3 right in the row of posY - 8 and the row below it; the step is
						// taken unless both tiles are type 2.
						if ((i & 1) == 0) {
							boolean left = kind == 5 || kind == 7;
							int tileIndex = (posY - GameScene.mapTopY - 8 >> 3) * GameScene.mapColumns
									+ (posX >> 3) + (left ? -4 : 3);
							for (int i2 = 0; i2 < 2; i2++, tileIndex += GameScene.mapColumns) {
								if (!GameScreen.inRange(tileIndex, 0, GameScene.tileData.length - 1)
										|| GameScene.tileData[tileIndex] != 2) {
									posX += left ? -8 : 8;
									stepped = true;
									break tryStep;
								}
							}
							stepped = false;
						} else {
							// Odd tries move vertically (up for 5 and 6); up is refused if any of
							// six tiles, columns -3..+2 in the row above, is type 2, while down
							// always succeeds.
							boolean up = kind == 5 || kind == 6;
							int tileIndex = (posY - GameScene.mapTopY - (up ? 8 : 0) >> 3) * GameScene.mapColumns
									+ (posX >> 3) - 3;
							if (up) {
								for (int i2 = 0; i2 < 6; i2++, tileIndex++) {
									if (GameScreen.inRange(tileIndex, 0, GameScene.tileData.length - 1)
											&& GameScene.tileData[tileIndex] == 2) {
										stepped = false;
										break tryStep;
									}
								}
							}
							posY += up ? -8 : 8;
							layer = (byte) (posY - GameScene.mapTopY >> 3);
							stepped = true;
						}
					}
					// One successful try is enough to count as moved.
					if (!hasMoved) {
						hasMoved = stepped;
					}
				}
				// Ends the effect if nothing moved or it left the screen; otherwise it draws over
				// a wall or snaps to findCeilingRow.
				if (hasMoved && renderer.isOnScreen(posX, posY, 33)) {
					drawOnTop = GameScene.hasWallLeft(posX, posY, 6);
					if (!drawOnTop) {
						layer = (byte) GameScene.findCeilingRow(posX, layer, 6);
					}
					break;
				}
				active = false;
				return;
			}
			default :
				break;
		}
	}
}
