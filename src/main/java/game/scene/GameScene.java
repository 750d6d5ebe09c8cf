/*
 * Runs the side-scrolling stage screens numbered 11 to 17. It loads shared sprite archives and
 * actor pools, reads a byte tile map plus per-stage platform and wave tables, then advances and
 * paints the stage one tick at a time. The constructor calls loadResources and then the subclass's
 * initScene. startStage must run before updateGame or drawWorld, because it fills tileData,
 * backdrop, platformTable and waveScript; releaseResources undoes it. Each updateGame call steps
 * the intro, auto-scroll, menus, tutorial prompts, scripted enemy waves and actors, then applies
 * screen shake; drawWorld paints back layers, the map row by row, front layers, HUD and overlays.
 * Most state is static, so the tile grid, the actor pools and the shake offsets are shared by
 * every subclass and by the static tile queries.
 */
package game.scene;

import app.core.CollisionBox;
import app.core.GameCanvas;
import app.core.MapRenderer;
import app.resource.BinArchive;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Subclasses supply setupScene, tick, paintScene and initScene; only initScene is called here,
 * from the constructor, after loadResources has built the shared pools. The helpers startStage,
 * updateGame, drawWorld and releaseResources are protected final, so subclasses call them but
 * cannot replace them.
 */
public abstract class GameScene {

    /**
     * Starts a screen shake of the given kind; updateGame decrements shakeTimer and reads the
     * pattern from the remaining value. Kind 0 runs 8 ticks and, at remaining 7, 5, 3 and 1, sets
     * shakeDx to -1, +1, -1, +1 with shakeDy -4 each time. Kinds 1 and 2 run 4 ticks: kind 1
     * shifts x by -2 then +2, and kind 2 sets shakeDy -4 twice. Any other kind is stored, but the
     * timer keeps its old value.
     */
    public static final void setShakeKind(byte kind) {
        shakeKind = kind;
        switch (kind) {
            case 0:
                shakeTimer = 8;
                return;
            case 1:
            case 2:
                shakeTimer = 4;
                break;
            default:
                break;
        }
    }

    /**
     * Moves one edge of the arena view by one tileSize. A forward call pushes viewRight out to
     * open the next section; a backward call pulls viewLeft in to close the section behind.
     * Example with tileSize T and view (2T, 3T): forward gives (2T, 4T), and a later backward
     * gives (3T, 4T). hero.scrolling is set only on a forward call where cameraMaxX is positive
     * and the hero has passed it, so every backward call clears it.
     */
    private void scrollCamera(boolean forward) {
        hero.scrolling = forward && Arena.cameraMaxX > 0 && hero.offsetX > Arena.cameraMaxX;
        Arena.setView(Arena.viewLeft + (forward ? 0 : Config.tileSize), Arena.viewRight + (forward ? Config.tileSize : 0));
        if (!forward) {
            switch (GameEngine.currentScreen) {
                // On stage 11, the backward step that brings viewLeft to three tiles starts the
                // boss auto-scroll to x 1280 at 64 px per tick.
                case 11:
                    if (Arena.viewLeft == Config.tileSize * 3) {
                        startScroll(true, 64, 1280);
                    }
                    break;
                default:
                    break;
            }
            // Closing a section clears projectiles and deactivates any item drop lying left of the
            // new viewLeft, so nothing stays active behind the playable span.
            resetProjectiles();
            for (int i = 0; i < itemDrops.length; i++) {
                if (itemDrops[i].active && itemDrops[i].offsetX < Arena.viewLeft) {
                    itemDrops[i].active = false;
                }
            }
        }
    }

    /**
     * Only slots 8 and above are cleared, which is slots 8 to 13 with the 14-slot pool. Slots 0 to
     * 7, including the boss in slot 7, keep running.
     */
    private static void clearEnemies() {
        for (int i = 8; i < enemies.length; i++) {
            enemies[i].active = false;
            enemies[i].canFlee = false;
        }

    }

    /**
     * Zeroes the Missile slot cursor and active count and deactivates every hazard. itemDrops are
     * left alone; scrollCamera culls those separately.
     */
    private static void resetProjectiles() {
        Missile.slot = 0;
        Missile.activeCount = 0;
        for (int i = 0; i < hazards.length; i++) {
            hazards[i].active = false;
        }
    }

    /**
     * sparks is built with the other pools in loadResources and nulled by releaseResources(true),
     * so the null test covers the time between the two.
     */
    private static void resetSparks() {
        if (sparks == null) {
            return;
        }
        for (int i = 0; i < sparks.length; i++) {
            sparks[i].active = false;
        }

    }

    /**
     * Fills a strip in the current colour at y 314, 2 px tall, starting at x with width w; the y
     * and h arguments do not change the strip's row or height. drawWorld calls it three times to
     * build a yellow, red, yellow bar covering x 2 to 22.
     */
    private static void drawGroundLine(Graphics g, int x, int y, int w, int h) {
        g.fillRect(x, 314, w, 2);
    }

    /**
     * Draws the stage badge only while pendingInput is below -1. Levels 1 to 7 map to menu images
     * 18 to 24 (image = level + 17), and any other level falls back to image 0. drawWorld passes
     * currentScreen - 11 + 1, so screen 13 gives level 3 and image 20.
     */
    public static final void drawSpecialIcon(int level, int y) {
        if (GameScreen.pendingInput < -1) {
            int s = 0;
            switch (level) {
                case 1:
                    s = 18;
                    break;
                case 2:
                    s = 19;
                    break;
                case 3:
                    s = 20;
                    break;
                case 4:
                    s = 21;
                    break;
                case 5:
                    s = 22;
                    break;
                case 6:
                    s = 23;
                    break;
                case 7:
                    s = 24;
                    break;
                default:
                    break;
            }

            // Anchor 20 is TOP|LEFT in MIDP Graphics, so the image's top-left corner sits 30 px
            // left of the screen centre x 120 and 10 px above y.
            GameCanvas.graphics.drawImage(GameScreen.menuFile.getImage(s), 120 - 30, y - 10, 20);
            GameScreen.drawCharacters(GameScreen.menuFile.getImage(s), true, 20, 68, 204, 0, 5, -1, -1, 120, y, 3);
        }
    }

    /**
     * Evaluates a trigger code taken from the wave script. Code 0 is always met; code 1 when enemy
     * slots 0 to 6 are all inactive; code 3 once fadeIn has ended; code 4 when no active enemy is
     * in action 2 with roleAction 0 and actionFrame under 100; code 5 when all 21 item drops are
     * inactive; code 7 when the boss in slot 7 is past x 1600. Codes 2, 6 and any others return
     * false. updateGame uses it for the wave kind, for each spawn group's condition and, with code
     * 1, for waveDone.
     */
    private boolean canTrigger(byte condition) {
        switch (condition) {
            case 0:
                return true;
            case 1: {
                int count = 0;
                // Slot 7 is left out of this count, so a living boss does not hold back code 1.
                for (int i = 0; i < 7; i++) {
                    if (enemies[i].active) {
                        count++;
                    }
                }
                if (count == 0) {
                    return true;
                }
                return false;
            }
            case 3:
                if (!fadeIn) {
                    return true;
                }
                return false;
            case 4:
                for (int i = 0; i < enemies.length; i++) {
                    if (enemies[i].active && enemies[i].actionId == 2 && enemies[i].roleAction == 0 && enemies[i].actionFrame < 100) {
                        return false;
                    }
                }
                return true;
            case 5: {
                int count = 0;
                // 21 is the length of itemDrops, so every drop is counted.
                for (int i = 0; i < 21; i++) {
                    if (itemDrops[i].active) {
                        count++;
                    }
                }
                if (count == 0) {
                    return true;
                }
                return false;
            }
            case 7:
                if (enemies[7].offsetX > 1600) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Picks the x where the enemy in the given slot will appear, based on its actionId. Walkers
     * (1, 6, 8, 9, 20 to 22, 104) use the drawRect left edge when facing is true, otherwise the
     * right edge minus shakeDx. Ids 2 and 100 look for a spawn-column marker in view. Ids 3, 7 and
     * 101 use the bare screen edge. Ids 4 and 5 pick a random column that keeps the body on
     * screen. Ids 102, 103 and 106 start just outside the view. Unknown ids give 0. computeSpawnY
     * takes this x next, so the call order matters.
     */
    public static final int computeTargetX(int index) {
        int x;
        search:
        switch (enemies[index].actionId) {
            case 1:
            case 6:
            case 8:
            case 9:
            case 20:
            case 21:
            case 22:
            case 104:
                x = enemies[index].facing ? GameScreen.drawRect.getLeft() : GameScreen.drawRect.getRight() - shakeDx;
                break;
            case 2:
            case 100: {
                // Columns are view pixels >> 3 (8 px tiles), and the scan covers only the bottom
                // map row. Example: view 800 to 1040 gives columns 100 to 129; a code-4 tile at
                // column 105 gives x = 105 << 3 = 840 and forces facing false. The label lets the
                // inner loop leave the whole switch with x already set.
                int viewStart = Arena.viewLeft >> 3;
                int viewEnd = Arena.viewRight >> 3;
                int rowOffset = (mapRows - 1) * mapColumns;
                int from = viewStart + rowOffset;
                int to = viewEnd + rowOffset;
                // tile code 4 on the bottom row marks a spawn column
                for (int k = from; k < to; k++) {
                    if (tileData[k] == 4) {
                        enemies[index].facing = false;
                        x = k - rowOffset << 3;
                        break search;
                    }
                }
                // When no marker is in view, facing true places the enemy 24 px left of viewLeft,
                // and facing false places it 24 px right of viewRight.
                x = enemies[index].facing ? Arena.viewLeft - 24 : Arena.viewRight + 24;
                break;
            }
            case 3:
            case 7:
            case 101:
                x = enemies[index].facing ? GameScreen.drawRect.getLeft() : GameScreen.drawRect.getRight();
                break;
            case 4:
            case 5:
                // The random column range is narrowed on each side by the body extents so the
                // whole body fits on screen; facing decides which extent goes on which side.
                // Example: screen left 800 (column 100) and right 1040 (column 130), facing true,
                // leftExtent 1 and rightExtent 2 give columns 101 to 128, which << 3 turns back
                // into pixels.
                x = GameScreen.randomInRange((GameScreen.drawRect.getLeft() - shakeDx >> 3)
                        + (enemies[index].facing ? enemies[index].leftExtent() : enemies[index].rightExtent()),
                        (GameScreen.drawRect.getRight() - shakeDx >> 3)
                        - (enemies[index].facing ? enemies[index].rightExtent() : enemies[index].leftExtent())) << 3;
                break;
            case 102:
            case 103:
                // Id 102 enters 24 px left of viewLeft and id 103 enters 56 px right of viewRight,
                // whatever the facing.
                x = enemies[index].actionId == 102 ? Arena.viewLeft - 24 : Arena.viewRight + 56;
                break;
            case 106:
                // On screen 14, once viewLeft is within one tile of 1600, id 106 is forced to face
                // true and enters 56 px outside the view's left edge.
                if (GameEngine.currentScreen == 14 && Arena.viewLeft >= 1600 - Config.tileSize) {
                    enemies[index].facing = true;
                    x = Arena.viewLeft - 56;
                    break;
                }
                x = enemies[index].facing ? Arena.viewLeft - 56 : Arena.viewRight + 56;
                break;
            default:
                x = 0;
                break;
        }
        // Only action 1 is jittered. When chanceOneIn(3) holds, x is kept; otherwise it moves one
        // 8 px tile left or right, as chanceOneIn(2) decides.
        switch (enemies[index].actionId) {
            case 1:
                if (GameScreen.chanceOneIn(3)) {
                    return x;
                }
                return x + (GameScreen.chanceOneIn(2) ? 8 : -8);
            default:
                return x;
        }
    }

    /**
     * Gives the spawn y for the slot's actionId at the chosen x. Walker ids probe the ground 40 px
     * ahead of x in the facing direction through findGroundY. Ids 101, 103 and 106 use y 164, id
     * 102 uses 204, id 104 uses 160, and unknown ids give 0. Ids 2 and 100 inside the view stand
     * at the backdrop's layerHeight + 48. Outside the view they fall through, like id 3, to
     * findGroundY at the body's front or back x.
     */
    public static final int computeSpawnY(int index, int x) {
        switch (enemies[index].actionId) {
            case 1:
            case 6:
            case 7:
            case 8:
            case 9:
            case 20:
            case 21:
            case 22:
                return findGroundY(index, x + (enemies[index].facing ? 40 : -40));
            case 2:
            case 100:
                if (GameScreen.inRange(x, Arena.viewLeft, Arena.viewRight)) {
                    return backdrop.currentGroup.layerHeight + 48;
                }
                break;
            case 3:
                break;
            case 101:
            case 103:
            case 106:
                return 164;
            case 102:
                return 204;
            case 104:
                return 160;
            default:
                return 0;
        }
        return findGroundY(index, enemies[index].facing ? enemies[index].frontX() : enemies[index].backX());
    }

    /**
     * Chooses a random standing row near pixel x v and returns its y as mapTopY + row * 8. Phase
     * one finds, from the top, the first row where column v>>3 or the column left of it is solid,
     * and takes the row below. Phase two walks down from there to the first row where the body's
     * widthTiles columns hold no solid tile. Phase three finds the next row below that touches
     * solid ground. The result lies between two rows under the open row and two rows above that
     * ground.
     */
    private static int findGroundY(int eId, int v) {
        int startVl = v >> 3;
        int groundRow = 0;
        for (int i = 0; i < mapRows; i++) {
            for (int k = startVl - 1; k <= startVl; k++) {
                if (GameScreen.inRange(k, 0, mapColumns - 1)
                        && (GameScene.isSolidTile(k + i * mapColumns))) {
                    // Setting i to mapRows - 1 and breaking ends both loops. groundRow is
                    // therefore one below the first solid row found, or 0 when both columns are
                    // open all the way down.
                    groundRow = i + 1;
                    i = mapRows - 1;
                    break;
                }
            }

        }

        int topRow;
        int row = groundRow;
        while (true) {
            if (row >= mapRows) {
                topRow = mapRows;
                break;
            }
            int k = 0;
            // The footprint starts leftExtent columns (facing true) or rightExtent columns left of
            // v's column and spans widthTiles columns; columns off the map count as open.
            int brickLeft = startVl - (enemies[eId].facing ? enemies[eId].leftExtent()
                    : enemies[eId].rightExtent());
            int height = enemies[eId].widthTiles();
            for (; k < height && (!GameScreen.inRange(brickLeft, 0, mapColumns - 1)
                    || !GameScene.isSolidTile(brickLeft + row * mapColumns)); k++, brickLeft++) {
            }
            // k reaches the footprint width only when no column in the row was solid, so that row
            // is free space; when no row is free, topRow becomes mapRows.
            if (k == height) {
                topRow = row;
                break;
            }
            row++;
        }

        // Example: topRow 5 with the first solid row under the footprint at 15 gives random rows 7
        // to 13, so y ranges from mapTopY + 56 to mapTopY + 104. With no solid row below,
        // maxBottomRow stays mapRows.
        int minTopRow = topRow + 2;
        int maxBottomRow = mapRows;
        int cellX = v >> 3;
        search:
        for (int j = topRow + 1; j < mapRows; j++) {
            int brickLeft = cellX - (enemies[eId].facing ? enemies[eId].leftExtent()
                    : enemies[eId].rightExtent());
            int height = enemies[eId].widthTiles();
            for (int k = 0; k < height; k++) {
                if (GameScreen.inRange(brickLeft, 0, mapColumns - 1)
                        && (GameScene.isSolidTile(brickLeft + j * mapColumns))) {
                    maxBottomRow = j;
                    break search;
                }

                brickLeft++;
            }
        }

        int y = GameScreen.randomInRange(minTopRow, maxBottomRow - 2);
        return mapTopY + (y << 3);
    }

    /**
     * Limits a move from pixel x v toward target x by, checking for walls in the tile row just
     * above slot 7's row; that row comes from enemies[7].offsetY, not from an argument. by is
     * returned unchanged when that tile index lies outside tileData, when v's column is off the
     * map, when v equals by, or when no solid tile lies in between. Otherwise the result stops two
     * tiles short of the first solid tile met.
     */
    public static int clampToWall(int v, int by) {
        int startVl = v >> 3;
        int startVt = enemies[7].offsetY - mapTopY >> 3;
        int width = mapColumns;
        int height = mapRows;
        // seg is the move length in whole tiles and bounds the scan; for example, v 400 and by 480
        // give seg 10.
        int seg = Math.abs(v - by) >> 3;
        for (int k = 0; k <= 0; k++) {
            if ((startVl + (startVt - 1) * width >= tileData.length)
                    || (startVl + (startVt - 1) * width < 0)) {
                // Logs the map size and the cell, then returns by without clamping.
                System.out.println("碰撞越界");
                CollisionBox.log("总行数：" + (height), "列：" + width);
                CollisionBox.log("x:" + startVl, "y:" + startVt);
                return by;
            }

        }

        if (startVl >= width || startVl < 0) {
            return by;
        }

        if (v == by) {
            return by;
        }

        if (v < by) {
            // Moving right, the first solid column m tiles ahead returns (column - 2) << 3.
            // Example: v 400 (column 50) with a solid tile at column 55 gives 53 << 3 = 424. When
            // the wall is less than two tiles ahead, v itself is returned, so the position does
            // not advance.
            for (int k = 0; k <= 0; k++) {
                for (int m = 0; m <= seg; m++) {
                    if (startVl + m < width
                            && (GameScene.isSolidTile(startVl + m + (startVt + k - 1) * width))) {
                        return (m - 2 >= 0) ? (startVl + m - 2) << 3 : v;
                    }

                }

            }

            return by;
        }
        for (int k = 0; k <= 0; k++) {
            for (int m = 0; m >= -seg; m--) {
                if (startVl + m >= 0 && GameScene.isSolidTile(startVl + m + (startVt + k - 1) * width)) {
                    // Moving left, the result is two tiles right of the wall. Example: v 400 with
                    // a wall at column 46 gives 48 << 3 = 384. `+ 2 << 3` shifts the whole sum
                    // because << binds looser than +.
                    return startVl + m + 2 << 3;
                }

            }

        }

        return by;
    }

    // tile codes 1 to 3 are solid ground
    public static final boolean isSolidTile(int index) {
        // index is row * mapColumns + column, and the array is read at that index directly, so
        // callers first keep the column within 0..mapColumns-1 and the row inside the map.
        switch (tileData[index]) {
            case 1:
            case 2:
            case 3:
                return true;

            default:
                return false;
        }

    }

    /**
     * A broader blocking test than isSolidTile: code 5 also blocks, code 6 blocks only when
     * defaultVal is true, and code 4, the spawn-column marker, never blocks.
     */
    public static final boolean isBlockedTile(boolean defaultVal, int val) {
        switch (tileData[val]) {
            case 1:
            case 2:
            case 3:
            case 5:
                return true;

            case 4:
            default:
                return false;

            case 6:
                if (defaultVal) {
                    return true;
                }
                return false;
        }

    }

    /**
     * Same as isBlockedTile, with code 6 treated as open.
     */
    public static final boolean isBlockedTileDefault(int index) {
        return isBlockedTile(false, index);
    }

    /**
     * Reports whether any code-3 tile lies under a pixel rectangle. Width and height are cut down
     * to whole 8 px tiles, so a 20 px width covers two columns and anything under 8 px covers
     * none. Example: x 100, y mapTopY + 40, 16 by 24 checks columns 12 and 13 in rows 5 to 7. Rows
     * and columns off the map are skipped rather than rejected.
     */
    public static final boolean hasHazardInRect(int x, int y, int width, int height) {
        int startVl = x >> 3;
        int startVt = y - mapTopY >> 3;
        int vl = width >> 3;
        int vt = height >> 3;
        for (int i = 0; i < vt; i++) {
            if (GameScreen.inRange(startVt, 0, mapRows - 1)) {
                for (int j = startVl; j < startVl + vl; j++) {
                    if (GameScreen.inRange(j, 0, mapColumns - 1)
                            && (tileData[j + startVt * mapColumns] == 3)) {
                        return true;
                    }

                }

            }

            startVt++;
        }

        return false;
    }

    /**
     * Scans rows downward for the first row where column posX>>3 and the column left of it are
     * both solid or off the map. The inner loop breaks on an in-map open tile, so only a matching
     * row leaves j at startVl + 1, which is what startVl + 2 - 1 spells. With startFromLeft the
     * scan starts at row 0 and returns the row below the match; otherwise it starts at startRow
     * and returns the match itself. mapRows means no row matched.
     */
    public static int findFloorRow(boolean startFromLeft, int posX, int startRow) {
        int startVl = posX >> 3;
        int i = (startFromLeft) ? 0 : startRow;
        for (; i < mapRows; i++) {
            int j;
            for (j = startVl - 1; j <= startVl; j++) {
                if (GameScreen.inRange(j, 0, mapColumns - 1)
                        && !(GameScene.isSolidTile(j + i * mapColumns))) {
                    break;
                }

            }

            if (j == startVl + 2 - 1) {
                return i + (startFromLeft ? 1 : 0);
            }

        }

        return mapRows;
    }

    /**
     * Measures a run of code-5 tiles from startRow downward. If the row above startRow has no
     * code-5 tile within width>>1 columns either side of x's column, startRow is returned.
     * Otherwise each row from startRow down is tested for a code-5 tile in the same span, and the
     * count of consecutive such rows is added. Example: rows 9, 10 and 11 hold code 5, row 12 does
     * not, and startRow is 10; j ends at 2, so the result is 12.
     */
    public static final int findCeilingRow(int x, int startRow, int width) {
        int height = 0;
        int v = width >> 1;
        int startVl = x >> 3;
        int startVt = startRow - 1;
        if (!GameScreen.inRange(startVt, 0, mapRows - 1)) {
            return startRow;
        }

        int currentRow = startVt * mapColumns;
        for (int i = startVl - v; i < startVl + v; i++) {
            if (GameScreen.inRange(i, 0, mapColumns - 1)
                    && (tileData[i + currentRow] == 5)) {
                height = 1;
                break;
            }

        }

        if (height == 0) {
            return startRow;
        }

        int ceilingRow = currentRow + mapColumns;
        int j;
        for (j = 0; j < mapRows; j++) {
            int k;
            for (k = startVl - v; k < startVl + v; k++) {
                if (tileData.length < (k + ceilingRow)) {
                    System.out.println(Long.toString(k + ceilingRow));
                }

                if (GameScreen.inRange(k, 0, mapColumns - 1) && tileData[k + ceilingRow] == 5) {
                    break;
                }

            }

            if (k == startVl + v) {
                break;
            }

            ceilingRow += mapColumns;
        }

        return j + startRow;
    }

    /**
     * Looks in the tile row just above the one containing pixel y for a code-3 tile within
     * height>>1 columns either side of x's column, right end exclusive. Returns false when that
     * row is off the map. Example: height 4 checks columns startVl - 2 to startVl + 1.
     */
    public static final boolean hasWallLeft(int x, int y, int height) {
        int v = height >> 1;
        int startVl = x >> 3;
        int startVt = (y - mapTopY >> 3) - 1;
        if (!GameScreen.inRange(startVt, 0, mapRows - 1)) {
            return false;
        }

        int ceilingRow = startVt * mapColumns;
        for (int i = startVl - v; i < startVl + v; i++) {
            if (GameScreen.inRange(i, 0, mapColumns - 1)
                    && (tileData[i + ceilingRow] == 3)) {
                return true;
            }

        }

        return false;
    }

    /**
     * Reads waveScript as a stream: dataPos points at the next unread byte and advances by one per
     * call. startStage resets dataPos to 0, and updateGame relies on dataPos being 0 to know the
     * next byte is the header.
     */
    private byte readNextByte() {
        if (dataPos > waveScript.length) {
            String msg = "length:" + (waveScript.length) + "  +" + dataPos + "小兵数组越界";
            System.out.println(msg);
        }

        return waveScript[dataPos++];
    }

    /**
     * Paints the bullets and player shots in one map row, in two calls around the hero. drawWorld
     * passes false before the hero and true after it, so units with a negative kind are painted
     * behind the hero and the rest in front. Units flagged drawOnTop or drawBehind are left to
     * drawOffscreenUnits.
     */
    private static void drawUnits(Graphics g, boolean drawAbovePlayer, int row) {
        for (int zDepth = 0; zDepth < 12; zDepth++) {
            if ((playerShots[zDepth].layer == row) && (drawAbovePlayer ^ (playerShots[zDepth].kind < 0))
                    && !playerShots[zDepth].drawOnTop && !playerShots[zDepth].drawBehind) {
                playerShots[zDepth].paint(g);
            }

        }

        // In the behind call, the bullet pool is walked twice: pass 0 paints kinds -10 to -1 and
        // pass 1 paints kinds below -10, so the lower kinds end up on top. The in-front call walks
        // it once.
        int layer = 0;
        int passes = (drawAbovePlayer) ? 1 : 2;
        for (; layer < passes; layer++) {
            for (int i = 0; i < 17; i++) {
                if ((bullets[i].layer == row)
                        && (drawAbovePlayer ^ (bullets[i].kind < 0))
                        && !bullets[i].drawOnTop && !bullets[i].drawBehind
                        && (drawAbovePlayer || !((layer == 0) ^ (bullets[i].kind >= -10)))) {
                    bullets[i].paint(g);
                }

            }

        }

    }

    /**
     * Paints units outside the row range. With aboveLayer true it paints those with a layer below
     * 0 or flagged drawBehind, and drawWorld makes this call before the backdrop. With false it
     * paints those below the last row or flagged drawOnTop, called after the front layer. Bullets
     * go first, then player shots. stageMode is reset to 0 on every call.
     */
    private static void drawOffscreenUnits(Graphics g, boolean aboveLayer) {
        stageMode = 0;
        for (int i = 0; i < 17; i++) {
            if (aboveLayer ? ((bullets[i].layer < 0) || bullets[i].drawBehind)
                    : ((bullets[i].layer > mapRows) || bullets[i].drawOnTop)) {
                bullets[i].paint(g);
            }

        }

        for (int i = 0; i < 12; i++) {
            if (aboveLayer ? ((playerShots[i].layer < 0) || playerShots[i].drawBehind)
                    : ((playerShots[i].layer > mapRows) || playerShots[i].drawOnTop)) {
                playerShots[i].paint(g);
            }

        }

    }

    /**
     * Any exception from loading or from initScene is printed, and then GameCanvas.stop() is
     * called.
     */
    public GameScene() {
        try {
            loadResources();
            initScene();
        } catch (Exception e) {
            e.printStackTrace();
            GameCanvas.stop();
        }
    }

    /**
     * Sets the drawing rect and, on first use, builds the shared archives and actor pools. Screens
     * outside 11..17 only get a 240 by 320 drawRect. The archives and bgSprites are built when
     * backScene is null, and the pools when hero is null, so both carry over from stage to stage
     * until releaseResources(true) nulls them. stageMode is set to 0 and hero.noHit is cleared on
     * every call.
     */
    private void loadResources() throws IOException {
        if (!GameScreen.inRange(GameEngine.currentScreen, 11, 17)) {
            GameScreen.drawRect.setBounds(0, 0, 240, 320);
            return;
        }
        if (MapRenderer.backScene == null) {
            MapRenderer.backScene = new BinArchive("misc", 63, 63);
            MapRenderer.backScene.closeStream();
            MapRenderer.mainScene = new BinArchive("pic", 127, 127);
            MapRenderer.mainScene.closeStream();
            MapRenderer.frontScene = new BinArchive("magic", 143, 143);
            MapRenderer.frontScene.closeStream();
            MapRenderer.cursorScene = new BinArchive("ma", 22, 22);
            MapRenderer.cursorScene.closeStream();
            // These are the four parallax layers of the combo backdrop in drawWorld. Layer 0 uses
            // one constructor; layers 1 to 3 use the other, with i + 14 (15 to 17) as the varying
            // argument.
            bgSprites = new MapRenderer[4];
            bgSprites[0] = new MapRenderer(124, 0);
            for (int i = 1; i < bgSprites.length; i++) {
                bgSprites[i] = new MapRenderer(false, 124, 0, 14, i + 14, true);
            }

        }
        GameScreen.drawRect.setBounds(0, 0, 240, Config.screenHeight);
        if (hero == null) {
            hero = new StageScene();
            hero.loadSprite(55, 127, false, -1, -1);
            // Pool sizes fixed here are relied on elsewhere. There are 14 enemies, with slot 7 the
            // boss and 8 to 10 the placed enemies. There are 17 bullets, matching the hard-coded
            // loops in drawUnits and drawOffscreenUnits, and 21 item drops, matching canTrigger
            // code 5. blocks only gets its array here; startStage fills the first blockCount
            // entries.
            enemies = new Role[14];
            for (int i = 0; i < enemies.length; i++) {
                enemies[i] = new Role();
            }

            bullets = new Enemy[17];
            for (int i = 0; i < bullets.length; i++) {
                bullets[i] = new Enemy();
            }

            sparks = new Enemy[2];
            for (int i = 0; i < sparks.length; i++) {
                sparks[i] = new Enemy();
            }

            blocks = new Platform[37];
            itemDrops = new Missile[21];
            for (int i = 0; i < itemDrops.length; i++) {
                itemDrops[i] = new Missile();
            }

            hazards = new Missile[25];
            for (int i = 0; i < hazards.length; i++) {
                hazards[i] = new Missile();
            }

        }
        GameScene.stageMode = 0;
        // The three entries hold the spawn groups of the current sub-wave, so a waveCount read
        // from the script must not exceed 3.
        if (queueType == null) {
            queueType = new byte[3];
            queueCount = new byte[3];
            queueArg = new byte[3];
            queueTimer = new byte[3];
            queueDone = new boolean[3];
        }

        hero.noHit = false;
    }

    /**
     * Paints animated scenery over the back layer (0) or the front layer (1). Stages 11 and 13
     * cycle groups 21 to 23 (back) or 24 to 26 (front) with sceneryFrame % 3, changing every tick
     * over the range 0..5. Stage 16 uses sceneryFrame / 3 % 3, so each group holds for three
     * ticks.
     */
    private void drawSceneryAnim(int layer) {
        switch (layer) {
            case 0:
                switch (GameEngine.currentScreen) {
                    case 11:
                    case 13:
                        backdrop.paintGroup(false, 0, 0, -4, 20, 0, (byte) (21 + sceneryFrame % 3), true, (byte) 127, (byte) 127);
                        return;
                    case 16:
                        backdrop.paintGroup(false, 0, 0, -4, 20, 0, (byte) (21 + sceneryFrame / 3 % 3), true, (byte) 127, (byte) 127);
                        break;
                    default:
                        break;
                }
                return;
            case 1:
                switch (GameEngine.currentScreen) {
                    case 11:
                    case 13:
                        backdrop.paintGroup(false, 0, 0, -4, 20, 0, (byte) (24 + sceneryFrame % 3), true, (byte) 127, (byte) 127);
                        return;
                    case 16: {
                        backdrop.paintGroup(false, 0, 0, -4, 20, 0, (byte) (24 + sceneryFrame / 3 % 3), true, (byte) 127, (byte) 127);
                        // Stage 16's front layer also plays a 14-tick effect at
                        // StageScene.viewLeft + 150. Frames are chosen per pair of ticks (0-1,
                        // 2-3, up to 12-13), and ticks 14 to 34 draw no effect.
                        int y = StageScene.viewLeft + 150;
                        if (sceneryFrame >= 0 && sceneryFrame <= 1) {
                            effectSprite.paintGroup(false, 0, y, 20, 20, 0, (byte) 21, true, (byte) 0, (byte) 0);
                            return;
                        }
                        if (sceneryFrame >= 2 && sceneryFrame <= 3) {
                            effectSprite.paintGroup(false, 0, y, 20, 20, 0, (byte) 25, true, (byte) 22, (byte) 0);
                            return;
                        }
                        if (sceneryFrame >= 4 && sceneryFrame <= 5) {
                            effectSprite.paintGroup(false, 0, y, 20, 20, 0, (byte) 21, true, (byte) 26, (byte) 23);
                            return;
                        }
                        if (sceneryFrame >= 6 && sceneryFrame <= 7) {
                            effectSprite.paintGroup(false, 0, y, 20, 20, 0, (byte) 25, true, (byte) 22, (byte) 27);
                            effectSprite.paintGroup(false, 0, y, 20, 20, 0, (byte) 24, true, (byte) 0, (byte) 0);
                            return;
                        }
                        if (sceneryFrame >= 8 && sceneryFrame <= 9) {
                            effectSprite.paintGroup(false, 0, y, 20, 20, 0, (byte) 26, true, (byte) 23, (byte) 28);
                            return;
                        }
                        if (sceneryFrame >= 10 && sceneryFrame <= 11) {
                            effectSprite.paintGroup(false, 0, y, 20, 20, 0, (byte) 27, true, (byte) 24, (byte) 0);
                            return;
                        }
                        if (sceneryFrame >= 12 && sceneryFrame <= 13) {
                            effectSprite.paintGroup(false, 0, y, 20, 20, 0, (byte) 28, true, (byte) 0, (byte) 0);
                        }
                        return;
                    }
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Sets up one stage. It clears every per-stage flag and counter, loads the tile map, picks the
     * platform table, wave script and archives for currentScreen, places the boss and the fixed
     * enemies, builds the platforms and brings the hero in. It relies on loadResources having
     * built the pools and queue arrays. Any exception is printed, and the method returns with
     * whatever was set up up to that point.
     */
    protected final void startStage(boolean showBossIntro, int mapIndex, int tilesTexture, int bgBaseX, int bgTileW, int bgPatternX, boolean showBgPattern, String menuSpritePath, int menuPathFr, int menuPathIn, String resultSpritePath, int resultPathFr, int resultPathIn) {
        exitPhase = false;
        endBlinkActive = false;
        endBlinkTimer = -1;
        Role.nextSlot = 0;
        busy = true;
        GameScene.exiting = false;
        shakeDx = 0;
        shakeDy = 0;
        tutorialSecondPage = false;
        try {
            // sceneReady true means the hero is in the main area; updateGame then runs the waves,
            // the stage-clear check and the main-area enemy tick ranges.
            sceneReady = true;
            MapRenderer.cursorScene.resetCache();
            GameScreen.ohFile.resetCache();
            resetProjectiles();
            GameScreen.setDisplayState(false, 0);
            GameScreen.resetKeys();
            menuActive = false;
            stageIntro = true;
            introTimer = 0;
            sceneryFrame = 0;
            introActive = true;
            GameScene.stageCleared = false;
            freezePlayer = false;
            resultShown = false;
            deathOpen = false;
            secretPhase = 0;
            waveDone = true;
            waveReady = true;
            dataPos = 0;
            waveCount = 0;
            // Each spawn group starts with a chance denominator of 8, which updateGame counts down
            // between spawns.
            for (int i = 0; i < queueTimer.length; i++) {
                queueTimer[i] = 8;
            }

            backdrop = new MapRenderer(false, tilesTexture, 3, -1, -1, false);
            MapRenderer.menuScene = new BinArchive(menuSpritePath, menuPathFr, menuPathIn);
            MapRenderer.menuScene.closeStream();
            // Map record layout: one unsigned byte for columns, one for rows, then columns * rows
            // tile codes in row-major order, one byte per 8 px tile.
            BinArchive mapsBa = new BinArchive("mapblock", 7, 0);
            DataInputStream dis = mapsBa.openStream(mapIndex);
            mapColumns = (short) dis.readUnsignedByte();
            mapRows = (short) dis.readUnsignedByte();
            // The map's bottom edge sits 4 px above the backdrop's layerHeight. Example:
            // layerHeight 220 and 20 rows give mapTopY = 220 - 160 - 4 = 56, so row r starts at y
            // 56 + 8r.
            mapTopY = (short) (backdrop.currentGroup.layerHeight - (mapRows << 3) - 4);
            tileData = new byte[mapColumns * mapRows];
            dis.readFully(tileData);
            dis.close();
            switch (GameEngine.currentScreen) {
                case 11:
                case 12:
                case 13:
                    // Only stages 11 to 13 paint the repeating back strip in drawWorld.
                    backStripEnabled = true;
                    break;
                case 14:
                case 15:
                case 16:
                case 17:
                default:
                    backStripEnabled = false;
                    break;
            }

            waveScript = null;
            platformTable = null;
            // Only stageMode 0 is handled. Every stage from 11 to 17 gets a fresh 12-entry
            // playerShots pool and its text archive, and stage 16 also loads effectSprite for
            // drawSceneryAnim.
            switch (GameScene.stageMode) {
                case 0:
                    tutorialPromptShown = false;
                    switch (GameEngine.currentScreen) {
                        case 11:
                            dashTutorialActive = false;
                            tutorialInactive = true;
                            playerShots = new Enemy[12];
                            for (int i = 0; i < playerShots.length; i++) {
                                playerShots[i] = new Enemy();
                            }

                            MapRenderer.textScene = new BinArchive(resultSpritePath, resultPathFr, resultPathIn);
                            MapRenderer.textScene.closeStream();
                            break;
                        case 12:
                            dashTutorialActive = false;
                            tutorialInactive = true;
                            playerShots = new Enemy[12];
                            for (int i = 0; i < playerShots.length; i++) {
                                playerShots[i] = new Enemy();
                            }

                            MapRenderer.textScene = new BinArchive(resultSpritePath, resultPathFr, resultPathIn);
                            MapRenderer.textScene.closeStream();
                            break;
                        case 13:
                        case 14:
                        case 15:
                        case 17:
                            dashTutorialActive = false;
                            tutorialInactive = true;
                            playerShots = new Enemy[12];
                            for (int i = 0; i < playerShots.length; i++) {
                                playerShots[i] = new Enemy();
                            }

                            MapRenderer.textScene = new BinArchive(resultSpritePath, resultPathFr, resultPathIn);
                            MapRenderer.textScene.closeStream();
                            break;
                        case 16:
                            effectSprite = new MapRenderer(302, 1);
                            dashTutorialActive = false;
                            tutorialInactive = true;
                            playerShots = new Enemy[12];
                            for (int i = 0; i < playerShots.length; i++) {
                                playerShots[i] = new Enemy();
                            }

                            MapRenderer.textScene = new BinArchive(resultSpritePath, resultPathFr, resultPathIn);
                            MapRenderer.textScene.closeStream();
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }

            switch (GameEngine.currentScreen) {
                case 11:
                    platformTable = tableStage11;
                    break;
                case 12:
                    platformTable = tableStage12;
                    break;
                case 13:
                    platformTable = tableStage13;
                    break;
                case 14:
                    platformTable = tableStage14;
                    break;
                case 15:
                    platformTable = tableStage15;
                    break;
                case 16:
                    platformTable = tableStage16;
                    break;
                case 17:
                    platformTable = tableStage17;
                    break;
                default:
                    platformTable = new short[0];
                    for (int i = 0; i < platformTable.length; i++) {
                        platformTable[i] = dis.readShort();
                    }
                    break;
            }
            DataInputStream dis0 = mapsBa.openStream(mapIndex);
            switch (GameEngine.currentScreen) {
                case 11:
                    // Stage 11 switches to its alternate script once tutorialFlags reaches 63, the
                    // value with all six tutorial bits 1 to 32 set.
                    waveScript = (GameScreen.tutorialFlags >= 63) ? animDataStage11Alt : animDataStage11;
                    break;
                case 12:
                    waveScript = animDataStage12;
                    break;
                case 13:
                    waveScript = animDataStage13;
                    break;
                case 14:
                    waveScript = animDataStage14;
                    break;
                case 15:
                    waveScript = animDataStage15;
                    break;
                case 16:
                    waveScript = animDataStage16;
                    break;
                case 17:
                    waveScript = animDataStage17;
                    break;
                default:
                    waveScript = new byte[0];
                    dis0.read(waveScript);
                    break;
            }

            dis0.close();
            mapsBa.closeStream();
            mapsBa.release();
            GameScreen.pendingInput = -1;
            switch (GameEngine.currentScreen) {
                case 11:
                    attackTimer = -1;
                    // Stage 11 loads the tutorial overlay archive while bit 16 is unset and the
                    // attack-hint sprite while bit 4 is unset. drawWorld reads them for the
                    // prompts of the matching tutorial steps.
                    if ((GameScreen.tutorialFlags & 16) == 0) {
                        MapRenderer.overlayScene = new BinArchive("help", 11, 11);
                        MapRenderer.overlayScene.closeStream();
                    }

                    if ((GameScreen.tutorialFlags & 4) == 0) {
                        tutorialSprite = new MapRenderer(12, 1);
                    }

                    dropItem = new Enemy();
                    MapRenderer.effectScene = new BinArchive("okulou", 17, 17);
                    MapRenderer.effectScene.closeStream();
                    MapRenderer.hudScene = new BinArchive("otl", 16, 16);
                    MapRenderer.hudScene.closeStream();
                    // Slot 7 holds the boss. Each stage enters it with its own type at x 1496
                    // (stage 12: 1544) and y 144.
                    enemies[7].enterAction((byte) 15, 1296 + 200, 120 + 24);
                    break;
                case 12:
                    dropItem = new Enemy();
                    MapRenderer.effectScene = new BinArchive("okulou", 17, 17);
                    MapRenderer.effectScene.closeStream();
                    MapRenderer.tileScene = new BinArchive("oniuyao", 21, 21);
                    MapRenderer.tileScene.closeStream();
                    MapRenderer.hudScene = new BinArchive("oc", 20, 20);
                    MapRenderer.hudScene.closeStream();
                    enemies[7].enterAction((byte) 16, 1344 + 200, 120 + 24);
                    break;
                case 13:
                    dropItem = new Enemy();
                    MapRenderer.effectScene = new BinArchive("okulou", 17, 17);
                    MapRenderer.effectScene.closeStream();
                    MapRenderer.tileScene = new BinArchive("ob", 22, 22);
                    MapRenderer.tileScene.closeStream();
                    enemies[7].enterAction((byte) 18, 1296 + 200, 120 + 24);
                    break;
                case 14:
                    dropItem = new Enemy();
                    MapRenderer.effectScene = new BinArchive("odt", 29, 29);
                    MapRenderer.effectScene.closeStream();
                    MapRenderer.hudScene = new BinArchive("oc", 20, 20);
                    MapRenderer.hudScene.closeStream();
                    enemies[7].enterAction((byte) 14, 1296 + 200, 120 + 24);
                    break;
                case 15:
                    MapRenderer.effectScene = new BinArchive("odt", 29, 29);
                    MapRenderer.effectScene.closeStream();
                    MapRenderer.tileScene = new BinArchive("ob", 22, 22);
                    MapRenderer.tileScene.closeStream();
                    MapRenderer.hudScene = new BinArchive("oc", 20, 20);
                    MapRenderer.hudScene.closeStream();
                    enemies[7].enterAction((byte) 19, 1296 + 200, 120 + 24);
                    break;
                case 16:
                    dropItem = new Enemy();
                    MapRenderer.effectScene = new BinArchive("ocrab", 21, 21);
                    MapRenderer.effectScene.closeStream();
                    MapRenderer.tileScene = new BinArchive("oshrimp", 15, 15);
                    MapRenderer.tileScene.closeStream();
                    MapRenderer.hudScene = new BinArchive("of", 18, 18);
                    MapRenderer.hudScene.closeStream();
                    enemies[7].enterAction((byte) 30, 1296 + 200, 120 + 24);
                    break;
                case 17:
                    dropItem = new Enemy();
                    MapRenderer.effectScene = new BinArchive("okulou", 17, 17);
                    MapRenderer.effectScene.closeStream();
                    MapRenderer.tileScene = new BinArchive("oniuyao", 21, 21);
                    MapRenderer.tileScene.closeStream();
                    MapRenderer.hudScene = new BinArchive("oc", 20, 20);
                    MapRenderer.hudScene.closeStream();
                    enemies[7].enterAction((byte) 17, 1296 + 200, 120 + 24);
                    break;
                default:
                    break;
            }

            // Stage 11 defers its fixed enemies; updateGame calls placeEnemies once the tutorial
            // flags reach 63.
            if (GameEngine.currentScreen != 11) {
                placeEnemies();
            }

            // The view starts empty at (0, 0), and the first wave step widens it with
            // scrollCamera(true).
            Arena.setView(0, 0);
            hero.enter(false, backdrop.currentGroup.layerHeight);
            // platformTable[0] is the block count, and each block then takes four shorts for
            // setRect. The pre-increments read indices 1 to 4 for block 0, 5 to 8 for block 1, and
            // so on. Stage 11's table holds 10 blocks in 41 shorts, and the count must not exceed
            // the 37 entries of blocks.
            Platform.blockCount = (byte) platformTable[0];
            int blockType = 0;
            for (int i = 0; i < Platform.blockCount; i++) {
                blocks[i] = new Platform();
                blocks[i].setRect(platformTable[++blockType], platformTable[++blockType], platformTable[++blockType], platformTable[++blockType]);
            }

            shakeTimer = 0;
            autoScrolling = false;
            stageCounter = 0;
            // saveSlot runs from 0 to 6 and indexes bestScores for stages 11 to 17.
            saveSlot = (byte) (GameEngine.currentScreen - 11);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears slots 8 and up, then spawns three fixed enemies into slots 8, 9 and 10, with
     * per-stage types and x positions between 1350 and 1450; the last spawnAction argument is the
     * slot itself. On stage 11 it also clears pendingEnemySetup, so updateGame calls it only once
     * there.
     */
    private void placeEnemies() {
        clearEnemies();
        switch (GameEngine.currentScreen) {
            case 11:
                pendingEnemySetup = false;
                enemies[8].spawnAction((byte) 20, false, 1400, 150, (byte) 5, 315, 8);
                enemies[9].spawnAction((byte) 8, false, 1450, 130, (byte) 5, 91, 9);
                enemies[10].spawnAction((byte) 20, false, 1350, 176, (byte) 5, 315, 10);
                return;
            case 12:
                enemies[8].spawnAction((byte) 3, false, 1400, 150, (byte) 5, 283, 8);
                enemies[9].spawnAction((byte) 8, false, 1450, 130, (byte) 5, 91, 9);
                enemies[10].spawnAction((byte) 3, false, 1350, 176, (byte) 5, 283, 10);
                return;
            case 13:
                enemies[8].spawnAction((byte) 2, false, 1400, 150, (byte) 5, 272, 8);
                enemies[9].spawnAction((byte) 8, false, 1450, 130, (byte) 5, 91, 9);
                enemies[10].spawnAction((byte) 2, false, 1350, 176, (byte) 5, 272, 10);
                return;
            case 14:
                enemies[8].spawnAction((byte) 7, false, 1400, 150, (byte) 5, 58, 8);
                enemies[9].spawnAction((byte) 3, false, 1450, 130, (byte) 5, 283, 9);
                enemies[10].spawnAction((byte) 7, false, 1350, 176, (byte) 5, 58, 10);
                return;
            case 15:
                enemies[8].spawnAction((byte) 7, false, 1400, 150, (byte) 5, 58, 8);
                enemies[9].spawnAction((byte) 3, false, 1350, 176, (byte) 5, 283, 9);
                enemies[10].spawnAction((byte) 2, false, 1350, 176, (byte) 5, 272, 10);
                return;
            case 16:
                enemies[8].spawnAction((byte) 21, false, 1400, 150, (byte) 5, 336, 8);
                enemies[9].spawnAction((byte) 22, false, 1350, 176, (byte) 5, 324, 9);
                enemies[10].spawnAction((byte) 21, false, 1400, 150, (byte) 5, 336, 10);
                return;
            case 17:
                enemies[8].spawnAction((byte) 3, false, 1400, 150, (byte) 5, 283, 8);
                enemies[9].spawnAction((byte) 8, false, 1450, 130, (byte) 5, 91, 9);
                enemies[10].spawnAction((byte) 9, false, 1450, 176, (byte) 5, 253, 10);
                break;
            default:
                break;
        }
    }

    /**
     * Starts an auto-scroll of drawRect toward targetX; updateGame moves it by scrollSpeed each
     * tick and snaps it at the target. A positive speed scrolls right and a negative one left, and
     * the speed must fit a byte, as the callers' 64 and -64 do. finishFlag and scrollTimer are
     * reset so the arrival logic starts fresh.
     */
    private void startScroll(boolean scrollRight, int scrollSpeed, int targetX) {
        autoScrolling = true;
        finishFlag = false;
        this.scrollRight = scrollRight;
        this.scrollSpeed = (byte) scrollSpeed;
        this.scrollTargetX = (short) targetX;
        scrollTimer = 0;
    }

    /**
     * Draws the boss's two-line speech panel, 238 by 48 at (1, 271). The background and border
     * strips are clipped to the panel. The clip then returns to the full 240 by 320 screen for the
     * mirrored image 6 and the text lines at y 276 and 294, anchored TOP|LEFT 8 px in from the
     * panel edge.
     */
    private void drawDialogBox(Graphics g, String l1, String l2) {
        int panelH = 48;
        int panelW = 238;
        int panelY = 271;
        int panelX = 1;
        g.setClip(panelX, panelY, panelW, panelH);
        GameScreen.drawLineColored(Colors.panelColor, panelX, panelY, panelW, panelH);

        GameScreen.drawRepeatedImage(GameScreen.menuFile.getImage(17), Colors.borderLightColor, panelX, panelY, 18, (byte) 0, 20, 0);
        GameScreen.drawRepeatedImage(GameScreen.menuFile.getImage(17), Colors.borderDarkColor, panelX, panelY, 18, (byte) 1, 20, 6);
        GameScreen.drawRepeatedImage(GameScreen.menuFile.getImage(16), Colors.borderLightColor, panelX, panelY + panelH, 18, (byte) 0, 36, 0);
        GameScreen.drawRepeatedImage(GameScreen.menuFile.getImage(16), Colors.borderDarkColor, panelX + panelW, panelY, 18, (byte) 1, 24, 6);

        g.setClip(0, 0, 240, 320);

        GameScreen.drawMirrored4(GameScreen.menuFile.getImage(6), panelX, panelY, 20, 120, 295);

        g.setColor(Colors.textColor);
        g.drawString(l1, panelX + 8, 276, 20);
        g.drawString(l2, panelX + 8, 294, 20);
    }

    /**
     * Paints one frame; nothing is drawn while exiting. The order is: background fill; the back
     * layers, or the combo backdrop while hero.comboActive; each map row from top to bottom with
     * its actors; the front layer; the black bars and HUD; and last the overlays (intro, tutorial
     * prompts, pause menu, boss dialog, death dialog, result screen). Of the parameters, only
     * minVal, minSlot, maxVal and maxSlot are read, for the back strip.
     */
    protected final void drawWorld(Graphics g, boolean secretVisible, int minVal, int minSlot, int maxVal, int maxSlot, boolean skillMode, int secretIndex, int macroIndex) {
        if (GameScene.exiting) {
            return;
        }

        // screenFlashColor fills the screen first. When screenFlash is set, every back layer is
        // skipped and only that colour shows behind the rows.
        GameCanvas.fillScreen(screenFlashColor);
        if (!screenFlash) {
            if (hero.comboActive) {
                GameCanvas.fillScreen(2425376);
                // mkGlow rises and falls with animTick (0..53). Up to tick 27 it is (tick / 3) *
                // 2, so 0 to 18; after that it is ((56 - tick) / 3) * 2, falling from 18 at tick
                // 28 to 2 at tick 53. It sways the parallax layers and the dot pattern.
                int mkGlow = 0;
                if (GameScene.animTick <= 27) {
                    mkGlow = GameScene.animTick / 3 << 1;
                } else {
                    mkGlow = (56 - GameScene.animTick) / 3 << 1;
                }

                // Layers are painted back to front, 3 down to 0, each tiled three times 252 px
                // apart around bgOffsetX. Even layers shift 24 px left, layer 0 moves by +mkGlow
                // and layer 1 by -mkGlow/2, and layer i sits at y 44 - 11i.
                for (int i = bgSprites.length - 1; i >= 0; i--) {
                    for (int j = -1; j < 2; j++) {
                        bgSprites[i].paintGroup(false, 0, GameScreen.drawRect.getLeft() + bgOffsetX + j * 252 + ((i & 1) == 0 ? -24 : 0) + ((i <= 1) ? ((i == 0) ? mkGlow : -(mkGlow >> 1)) : 0), 44 - i * 12 + i, 20, 0, (byte) 0, true, (byte) 127, (byte) 127);
                    }

                }

                GameScreen.drawLineColored(3736388, 0, 68 - GameScreen.drawRect.getTop() + 41, 240, 152);
                g.setColor(4195405);
                // Columns of alternating images 19 and 20 run leftward every 18 px, starting from
                // bgOffsetY - screen left + mkGlow, until they pass the left edge; columns beyond
                // the right edge are skipped. Below each column, 18 px squares repeat every 36 px,
                // offset by 18 on odd columns, forming a checker.
                int amplitude = bgOffsetY - GameScreen.drawRect.getLeft() + mkGlow;
                int minStep = GameScreen.drawRect.getHeight();
                for (int n = 0; amplitude > -18; n++) {
                    if (amplitude < GameScreen.drawRect.getWidth()) {
                        g.drawImage(MapRenderer.cursorScene.getImage(19 + (n & 1)), amplitude, 68 - GameScreen.drawRect.getTop() + 41, 36);
                        for (int yy = 68 + (((n & 1) == 0) ? 0 : 18) - GameScreen.drawRect.getTop(); yy < minStep; yy += 36) {
                            g.fillRect(amplitude, yy + 41, 18, 18);
                        }

                    }

                    amplitude -= 18;
                }

                // There are two dot passes. Pass 0 follows mkGlow; pass 1 is drawn only when
                // animTick % 6 is 3 to 5, so it blinks. Each dot is a 4 px plus shape, coloured by
                // stripeFlags at an index that steps 0..7 down a column and across columns.
                for (int k = 0; k < 2; k++) {
                    if (k != 1 || GameScene.animTick % 6 >= 3) {
                        int tempBgOffsetY = bgOffsetY + 18 - GameScreen.drawRect.getLeft() - 2 + ((k == 0) ? mkGlow : 0);
                        int maxStep = GameScreen.drawRect.getHeight();
                        int tempK = 0;
                        while (tempBgOffsetY > -4) {
                            if (tempBgOffsetY < GameScreen.drawRect.getWidth()) {
                                int tempMkPosY = 68 - GameScreen.drawRect.getTop() - 2 + ((k == 1) ? 18 : 0);
                                int call = tempK;
                                while (tempMkPosY < maxStep) {
                                    g.setColor(stripeFlags[call] ? 4657235 : 3016507);
                                    g.fillRect(tempBgOffsetY, tempMkPosY + 1 + 41, 4, 2);
                                    g.fillRect(tempBgOffsetY + 1, tempMkPosY + 41, 2, 4);
                                    tempMkPosY += 18;
                                    call = GameScreen.wrapValue(false, call, 0, 7, 1);
                                }

                            }

                            tempBgOffsetY -= 18;
                            tempK = GameScreen.wrapValue(false, tempK, 0, 7, 1);
                        }

                    }

                }

                GameScreen.drawRepeatedImage(MapRenderer.cursorScene.getImage(21), Colors.overlayColor, 0, 41 - GameScreen.drawRect.getTop() + shakeDy, 16, (byte) 0, 20, 0);
            }

            if (!hero.comboActive) {
                if (Settings.enabled && backStripEnabled && GameEngine.currentScreen != 16) {
                    GameScreen.drawRepeatedImage(MapRenderer.menuScene.getImage(minVal), minSlot, bgOffsetX, maxSlot + 41, maxVal, (byte) 0, 20, 0);
                }
                // Units behind the whole map are painted before backdrop layer 0 so the layer
                // covers them.
                drawOffscreenUnits(g, true);
                backdrop.paintGroup(false, 0, 0, -4, 20, 0, (byte) 0, true, (byte) 127, (byte) 127);
                drawSceneryAnim(0);
                hero.paintShadow(g);
                for (int l = 0; l < enemies.length; l++) {
                    enemies[l].paint(g);
                }

            }

        }

        // This is the skill-mode call of the blink icon, beneath the map rows; it only shows after
        // the stage is cleared.
        drawBlinkIcon(g, true, false, 0, 0);
        // Painter's loop over rows 0 to mapRows + 1. The backdrop's block layer for a row is
        // painted first. Row mapRows + 1 gets only that and ends the loop, so actors are painted
        // in rows 0 to mapRows. Within a row the order is non-homing item drops, rear platforms,
        // enemy bodies (with the stage 16 and 17 boss layers), behind units, hero, hazards, front
        // units, homing drops, then front platforms.
        for (int baseRow = 0; baseRow <= mapRows + 1; baseRow++) {
            boolean drawBlocks = false;
            if (!screenFlash && !hero.comboActive) {
                // drawBlocks is true on every stage screen from 11 to 17; other screens paint no
                // block layer.
                switch (GameEngine.currentScreen) {
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                        drawBlocks = true;
                        break;
                    default:
                        break;
                }

                if (drawBlocks) {
                    backdrop.paintAll(baseRow, mapRows, 0, -4, 20, 0, (byte) 2, true, (byte) 127, (byte) 127);
                }

            }

            if (baseRow == mapRows + 1) {
                break;
            }

            for (int m = 0; m < itemDrops.length; m++) {
                if ((itemDrops[m].row == baseRow) && !itemDrops[m].homing) {
                    itemDrops[m].paintItem(g);
                }

            }

            for (int n = 0; n < Platform.blockCount; n++) {
                if ((blocks[n].row == baseRow) && !blocks[n].inFront) {
                    blocks[n].paint();
                }

            }

            for (int loop = 0; loop < enemies.length; loop++) {
                if (enemies[loop].row == baseRow) {
                    enemies[loop].paintBody();
                    switch (GameEngine.currentScreen) {
                        case 16:
                            enemies[loop].paintBossLayers((byte) 30, (byte) -1);
                            break;
                        case 17:
                            enemies[loop].paintBossLayers((byte) 17, (byte) 35);
                            break;
                        default:
                            break;
                    }

                }

            }

            drawUnits(g, false, baseRow);
            if (hero.row == baseRow) {
                hero.paint(g);
            }

            for (int m = 0; m < hazards.length; m++) {
                if (hazards[m].row == baseRow) {
                    hazards[m].paint(g);
                }

            }

            drawUnits(g, true, baseRow);
            for (int m = 0; m < itemDrops.length; m++) {
                if ((itemDrops[m].row == baseRow) && itemDrops[m].homing) {
                    itemDrops[m].paintItem(g);
                }

            }

            for (int n = 0; n < Platform.blockCount; n++) {
                if ((blocks[n].row == baseRow) && blocks[n].inFront) {
                    blocks[n].paint();
                }

            }

        }

        if (!screenFlash && !hero.comboActive) {
            backdrop.paintGroup(false, 0, 0, -4, 20, 0, (byte) 1, true, (byte) 127, (byte) 127);
            drawSceneryAnim(1);
        }

        // Units below the map or flagged drawOnTop are painted over the front layer.
        drawOffscreenUnits(g, false);
        // Black bars mask the 41 px band above the world and the HUD at the bottom. The world area
        // starts at y 41, which is why many y values in this method add 41.
        g.setColor(0);
        GameScreen.fillRectNormalized(0, 0, 240, 41);
        GameScreen.fillRectNormalized(0, 320, 240, -Config.hudHeight);
        hero.paintHud(g);
        g.setClip(0, 0, 240, 320);
        // The bar at the bottom is yellow over x 2 to 7, red over 7 to 17 and yellow over 17 to
        // 22, all at y 314 through drawGroundLine.
        g.setColor(16776960);
        drawGroundLine(g, 2, 314, 5, 2);
        drawGroundLine(g, 17, 314, 5, 2);

        g.setColor(16711680);
        drawGroundLine(g, 7, 314, 10, 2);

        // During the intro, introActive shows the stage panel and badge. Otherwise a wipe of 2 px
        // stripes covers y 41 to 261, each stripe 240 px wide minus a random amount up to 60 *
        // introTimer. The stripes are anchored at x 0 when sceneReady, and drawn from x 240 with a
        // negative width otherwise. Example: introTimer 2 leaves stripes between 120 and 240 px
        // wide.
        if (stageIntro) {
            if (introActive) {
                MenuScreen2.drawPanel(g, Config.titleY, 44);
                drawSpecialIcon(GameEngine.currentScreen - 11 + 1, Config.baseY);
            } else {
                g.setColor(0);
                for (int baseRow = 41, sceneH = Math.min(320, 220) + 41; baseRow < sceneH; baseRow += 2) {
                    GameScreen.fillRectNormalized(sceneReady ? 0 : 240, baseRow, (240 - GameScreen.randomInRange(0, 60 * introTimer)) * (sceneReady ? 1 : -1), 2);
                }

            }

        }

        // This is the non-skill call of the blink icon, drawn at (120, 81) while fadeIn is on.
        drawBlinkIcon(g, false, false, 0, 0);

        // Tutorial overlays are skipped during the intro and once bit 32 is set. The most advanced
        // step among bits 16, 8 and 4 wins; after those comes bits 1 and 2 together, and with none
        // of them set the movement arrows show. updateGame advances the same flags.
        if (!stageIntro && (GameScreen.tutorialFlags & 32) <= 0) {
            if ((GameScreen.tutorialFlags & 16) > 0) {
                if (tutorialPromptShown) {
                    MenuScreen2.drawMenuBar(true, true, false);
                    if (GameScreen.pendingInput < 0) {
                        GameCanvas.graphics.setColor(Colors.textColor);
                        GameCanvas.graphics.drawString("按7、9键发出必杀", 120, Config.baseY - 9 - 1, 17);
                    }

                }

            } else if ((GameScreen.tutorialFlags & 8) > 0) {
                if (tutorialPromptShown) {
                    // The second page has two lines meeting at baseY: one anchored by its bottom
                    // (33, BOTTOM|HCENTER) and one by its top (17, TOP|HCENTER).
                    MenuScreen2.drawMenuBar(true, !tutorialSecondPage, false);
                    if (GameScreen.pendingInput < 0) {
                        GameCanvas.graphics.setColor(Colors.textColor);
                        if (tutorialSecondPage) {
                            GameCanvas.graphics.drawString("0键可以", 120, Config.baseY, 33);
                            GameCanvas.graphics.drawString("快速使用法宝", 120, Config.baseY, 17);
                        } else {
                            int tutorialTextY = Config.baseY - 45 - 1;
                            GameCanvas.graphics.drawString("1、3键可调出", 120, tutorialTextY, 17);
                            GameCanvas.graphics.drawString("法宝使用界面", 120, tutorialTextY + 18, 17);
                            GameCanvas.graphics.drawString("法宝具有三行属性", 120, tutorialTextY + 36, 17);
                            GameCanvas.graphics.drawString("合理使用可以", 120, tutorialTextY + 54, 17);
                            GameCanvas.graphics.drawString("快速消灭群体敌人", 120, tutorialTextY + 72, 17);
                        }

                    }

                }

            } else if ((GameScreen.tutorialFlags & 4) > 0) {
                // The dash hint shows while enemies[1] lives. Its 10-character line is split at
                // attackTimer so one character dips and its neighbour rises, at 16 px per
                // character from x 40. Example: attackTimer 5 draws characters 0 to 2 at y 83, 3
                // at y 81, 4 at y 85 and 5 to 9 at y 83.
                if (dashTutorialActive && enemies[1].hp > 0) {
                    for (int k = 0; k < 4; k++) {
                        switch (k) {
                            case 0:
                                if (attackTimer > 2) {
                                    GameScreen.drawShadowedSubstring("双击方向键发动一闪技", 0, 16777215, 0, attackTimer - 2, 40, 81 + 2, 20);
                                }

                                break;

                            case 1:
                                if (attackTimer > 0 && attackTimer <= 10) {
                                    GameScreen.drawShadowedSubstring("双击方向键发动一闪技", 0, 16777215, attackTimer - 1, 1, 40 + ((attackTimer - 1) << 4), 81 + 4, 20);
                                }

                                break;

                            case 2:
                                if (attackTimer > 1) {
                                    GameScreen.drawShadowedSubstring("双击方向键发动一闪技", 0, 16777215, attackTimer - 2, 1, 40 + ((attackTimer - 2) << 4), 81, 20);
                                }

                                break;

                            case 3:
                                if (attackTimer < 10) {
                                    GameScreen.drawShadowedSubstring("双击方向键发动一闪技", 0, 16777215, attackTimer, 10 - attackTimer, 40 + (attackTimer << 4), 83, 20);
                                }

                                break;

                            default:
                                break;
                        }

                    }

                    // Two frames of overlay image 0 sit side by side at x 190 and 215, always on
                    // opposite frames, and swap every two ticks of attackTimer.
                    for (int col = 0, frame = (attackTimer % 4 < 2) ? 1 : 0; col < 2; col++, frame ^= 1) {
                        GameScreen.drawFrameFromGrid(MapRenderer.overlayScene.getImage(0), frame, 25, 28, 190 + col * 25, 106, 20, 0);
                    }

                }

            } else if ((GameScreen.tutorialFlags & 3) == 3) {
                // attackTimer >> 1 picks the hint frame. Values 0 and 1 set the trans argument to
                // 21 or 22 with index 0, value 2 sets index 23, and higher values keep index 0
                // with trans 127. A negative attackTimer hides the hint.
                if (attackTimer >= 0) {
                    int index = 0;
                    int trans = 127;
                    switch (attackTimer >> 1) {
                        default:
                            break;

                        case 0:
                            trans = 21;
                            break;

                        case 1:
                            trans = 22;
                            break;

                        case 2:
                            index = 23;
                            break;
                    }

                    tutorialSprite.paintGroup(false, 0, GameScreen.drawRect.getLeft() + 120, GameScreen.drawRect.getTop() + 40, 17, 0, (byte) index, true, (byte) trans, (byte) 127);
                }

            } else {
                // Movement hint: four arrows around the hero. Left and right sit 41 px out and 31
                // px up, one sits 72 px above and one 10 px below. The side pair uses index + 4
                // while attackTimer is 0 or 1, and the vertical pair does so once it passes 1, so
                // the two pairs alternate frames.
                int index = 0;
                for (int k = 0; k < 4; k++) {
                    int x = hero.offsetX;
                    int y = hero.offsetY;
                    switch (k) {
                        case 0:
                            x -= 41;
                            y -= 31;
                            index = 1;
                            break;

                        case 1:
                            x += 41;
                            y -= 31;
                            index = 2;
                            break;

                        case 2:
                            y -= 72;
                            index = 0;
                            break;

                        case 3:
                            y += 10;
                            index = 3;
                            break;

                        default:
                            break;
                    }

                    GameScreen.drawFrameFromGrid(MapRenderer.overlayScene.getImage(10), index + (((k < 2) ? 1 : 0) ^ ((attackTimer > 1) ? 1 : 0)) * 4, 20, 20, x - GameScreen.drawRect.getLeft(), y - GameScreen.drawRect.getTop() + 41, 3, 0);
                }

            }

        }

        // Pause menu. It shows the help page, or else the panel with either the quit confirmation
        // (two options, the selected one yellow) or four icons 44 px apart from x 49, where the
        // selected icon uses frame i + 4.
        if (menuActive) {
            if (helpOpen) {
                MenuScreen2.drawTextPage(g);
            } else {
                MenuScreen2.drawPanel(g, Config.baseY, 62);
                if (GameScreen.pendingInput < 0) {
                    if (quitConfirmOpen) {
                        MenuScreen2.drawMenuBar(true, true, false);
                        g.setColor(Colors.textColor);
                        g.drawString("是否返回主菜单", 120, 124, 17);
                        g.setColor((GameScreen.optionValue[1] == 0) ? 16776960 : Colors.textColor);
                        g.drawString("是", 120, 160, 17);
                        g.setColor((GameScreen.optionValue[1] == 1) ? 16776960 : Colors.textColor);
                        g.drawString("否", 120, 178, 17);
                    } else {
                        for (int i = 0; i < 4; i++) {
                            switch (i) {
                                case 2:
                                    // Icon 2 is drawn from two 12 px slices placed at baseY and
                                    // baseY + 12. The second slice's source y is 48, or 36 while
                                    // soundOn, read with height -12.
                                    GameScreen.bufferRect.setBounds((i + ((GameScreen.optionValue[0] == i) ? 4 : 0)) * 11, 0, 11, 24);
                                    GameScreen.drawImageClipped(MapRenderer.backScene.getImage(11), GameScreen.bufferRect, 49 + i * 44, Config.baseY, 36, 0);
                                    GameScreen.bufferRect.setBounds((i + ((GameScreen.optionValue[0] == i) ? 4 : 0)) * 11, 48 + (GameScreen.soundOn ? -12 : 0), 11, -12);
                                    GameScreen.drawImageClipped(MapRenderer.backScene.getImage(11), GameScreen.bufferRect, 49 + i * 44, Config.baseY + 12, 20, 0);
                                    break;

                                default:
                                    GameScreen.drawFrameFromGrid(MapRenderer.backScene.getImage(11), i + ((GameScreen.optionValue[0] == i)
                                            ? 4 : 0), 11, 48, 49 + i * 44, Config.baseY, 6, 0);
                                    break;
                            }

                        }

                    }

                }

            }

        }

        // The boss speech box shows once the rightward auto-scroll has arrived (finishFlag) and
        // while scrollTimer counts toward the return scroll.
        if (autoScrolling && finishFlag && scrollTimer > 0) {
            switch (GameEngine.currentScreen) {
                case 11:
                    drawDialogBox(g, "好大的胆子，", "来这里撒野！ ");
                    break;
                case 12:
                    drawDialogBox(g, "今天就叫你明白，", "花儿为什么这样红!");
                    break;
                case 13:
                    drawDialogBox(g, "吱~吱吱~吱 ！", " ");
                    break;
                case 14:
                    drawDialogBox(g, "本仙千年道行，法力无边", "速速退去，饶你不死！");
                    break;
                case 15:
                    drawDialogBox(g, "吼~山中无老虎", "猴子敢称王！ ");
                    break;
                case 16:
                    drawDialogBox(g, "这猴头倒有两下子 ，", "不可小觑！ ");
                    break;
                case 17:
                    drawDialogBox(g, "不知死活的野猴子，", "还我孩儿！");
                    break;
                default:
                    break;
            }

        }

        // Death dialog: four lines Config.optionStep apart, with the selected option drawn in
        // highlightColor.
        if (deathOpen) {
            MenuScreen2.drawMenuBar(true, true, false);
            String s;
            if (GameScreen.pendingInput < 0) {
                for (int k = 0; k < 4; k++) {
                    g.setColor(Colors.textColor);
                    switch (k) {
                        case 0:
                            s = "游戏失败";
                            break;

                        case 1:
                            s = "是否继续游戏？";
                            break;

                        case 2:
                            if (GameScreen.optionValue[0] == 0) {
                                g.setColor(Colors.highlightColor);
                            }
                            s = "是";
                            break;

                        default:
                            if (GameScreen.optionValue[0] == 1) {
                                g.setColor(Colors.highlightColor);
                            }
                            s = "否";
                            break;
                    }

                    g.drawString(s, 120, Config.optionY + k * Config.optionStep, 17);
                }

            }

        }

        // Stage 17 is the last stage: its result has a single button, and once exitPhase is set it
        // shows the story scroll instead.
        if (resultShown) {
            switch (GameEngine.currentScreen) {
                case 17:
                    if (exitPhase) {
                        MenuScreen2.drawStoryScroll(g, true);
                        return;
                    }
                    drawResultScreen(g, false, "确定", "");
                    return;
                default:
                    drawResultScreen(g, true, "继续", "返回");
                    break;
            }
        }

    }

    /**
     * Draws blinking indicator image 19 with a one-pixel bob; secretPhase 0, 1, 2, 3 gives offsets
     * -1, 0, +1, 0. Skill mode draws only after stageCleared, at posMode/posSlot relative to the
     * view, with gamePadMode moving the bob from y to x. The other form draws at (120, 81) only
     * while fadeIn is on. Nothing happens while busy or without sceneReady, and the phase steps
     * only when the image was drawn.
     */
    private void drawBlinkIcon(Graphics g, boolean skillMode, boolean gamePadMode, int posMode, int posSlot) {
        if (!GameScene.busy && GameScene.sceneReady) {
            int acc = (secretPhase == 0) ? -1 : ((secretPhase == 2) ? 1 : 0);
            if (skillMode) {
                if (!GameScene.stageCleared) {
                    return;
                }
                GameScreen.drawImageAligned(MapRenderer.backScene.getImage(19), posMode - GameScreen.drawRect.getLeft() + (gamePadMode ? acc : 0), posSlot - GameScreen.drawRect.getTop() + (gamePadMode ? 0 : acc) + 41, gamePadMode ? 10 : 33, gamePadMode ? 0 : 5);

            } else {
                if (!GameScene.fadeIn) {
                    return;
                }

                g.drawImage(MapRenderer.backScene.getImage(19), 120 + acc, 81, 17);
            }

            secretPhase = (byte) GameScreen.wrapValue(false, secretPhase, 0, 3, 1);
        }

    }

    /**
     * Advances the stage by one tick. The end blink, intro, auto-scroll, death dialog, pause menu,
     * tutorial prompts and stage-clear result can each take over the frame and return early. The
     * waves, actors, platforms, drops and hazards update, and the shake applies, only when none of
     * those has returned. busy is set true on the intro, auto-scroll, death and menu returns,
     * which hides drawBlinkIcon. Of the parameters, only animFrameStep is read.
     */
    protected final void updateGame(boolean disableAnimation, boolean skipActor, int animFrameStep, boolean scrollBG, boolean secret, boolean handleHintInputs, boolean enemyShouldFaceLeft) {
        // sceneryFrame loops 0..5 on stages 11 and 13 and 0..34 on stage 16, matching the frame
        // tables in drawSceneryAnim.
        sceneryFrame++;
        switch (GameEngine.currentScreen) {
            case 11:
            case 13:
                if (sceneryFrame > 5) {
                    sceneryFrame = 0;
                }

                break;
            case 16:
                if (sceneryFrame > 34) {
                    sceneryFrame = 0;
                }
                break;
            default:
                break;
        }
        boolean skipFrame;
        // During the end blink, endBlinkTimer steps from 0 to 23 and the red flash toggles every
        // two ticks (bit 1 of the timer). Only ticks 7, 15 and 23 let the rest of the update run,
        // and the call after 23 ends the blink. The timer then stays at 23, so the trigger below,
        // which needs a negative timer, cannot fire again until the continue option or startStage
        // resets it to -1.
        if (endBlinkActive) {
            if (endBlinkTimer != 23) {
                endBlinkTimer = (byte) GameScreen.wrapValue(false, endBlinkTimer, 0, 23, 1);
                switch (1 & endBlinkTimer >> 1) {
                    case 0:
                        GameScreen.setDisplayState(true, 16711680);
                        break;
                    case 1:
                        GameScreen.setDisplayState(false, 0);
                        break;
                    default:
                        break;
                }

                switch (endBlinkTimer) {
                    case 7:
                    case 15:
                    case 23:
                        skipFrame = false;
                        break;

                    default:
                        skipFrame = true;
                        break;
                }
            } else {
                endBlinkActive = false;
                GameScreen.setDisplayState(false, 0);
                skipFrame = false;
            }
        } else if (endBlinkTimer < 0 && ((StageScene.lives == 1) && (GameScene.hero.hp <= 0)
                || bossSpawned && enemies[7].hp <= 0)) {
            endBlinkActive = true;
            skipFrame = true;
        } else {
            skipFrame = false;
        }

        if (skipFrame) {
            return;
        }

        busy = false;
        // The opening panel lasts up to 16 ticks, or ends early on a key once pendingInput is
        // below -1; stages 12 to 17 then scroll right to x 1360. The shorter wipe ends after 4
        // ticks.
        if (stageIntro) {
            busy = true;
            if (introActive) {
                MenuScreen2.stepPanelOpen(true);
                if ((++introTimer > 16) || ((GameScreen.pendingInput < -1) && GameScreen.hasPendingKey())) {
                    stageIntro = false;
                    introActive = false;

                    switch (GameEngine.currentScreen) {
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                            startScroll(true, 64, 1360);
                            break;
                        default:
                            break;
                    }

                    return;
                }

            } else if (++introTimer > 4) {
                stageIntro = false;
            }

            return;
        }

        // drawRect.x steps by scrollSpeed until it reaches scrollTargetX and then snaps there.
        // Example from 0 to 1360 at 64: 21 steps reach 1344, the next gives 1408, which snaps to
        // 1360, so the scroll takes 22 ticks. Arriving right sets finishFlag, which shows the boss
        // dialog; 32 ticks later a scroll at -64 returns to x 0 (stage 11: hero x - 120). Arriving
        // left clears slots 8 and up, gives the boss its action data and ends the scroll.
        if (autoScrolling) {
            if (finishFlag) {
                switch (GameEngine.currentScreen) {
                    case 11:
                        if (++scrollTimer > 32) {
                            startScroll(false, -64, GameScene.hero.offsetX - 120);
                        }
                        break;
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                        if (++scrollTimer > 32) {
                            startScroll(false, -64, 0);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                if (scrollRight ? (GameScreen.drawRect.getLeft() <= scrollTargetX) : (GameScreen.drawRect.getLeft() >= scrollTargetX)) {
                    GameScreen.drawRect.x += scrollSpeed;
                }

                if (scrollRight ? (GameScreen.drawRect.getLeft() >= scrollTargetX) : (GameScreen.drawRect.getLeft() <= scrollTargetX)) {
                    GameScreen.drawRect.x = scrollTargetX;
                    if (scrollRight) {
                        finishFlag = true;
                    } else {
                        switch (GameEngine.currentScreen) {
                            case 11:
                                clearEnemies();
                                enemies[7].setActionData((byte) 5, 362);
                                break;
                            case 12:
                                clearEnemies();
                                enemies[7].setActionData((byte) 5, 49);
                                break;
                            case 13:
                                clearEnemies();
                                enemies[7].setActionData((byte) 5, 296);
                                break;
                            case 14:
                                clearEnemies();
                                enemies[7].setActionData((byte) 1, 106);
                                break;
                            case 15:
                                clearEnemies();
                                enemies[7].setActionData((byte) 5, 69);
                                break;
                            case 16:
                                clearEnemies();
                                enemies[7].setActionData((byte) 5, 348);
                                break;
                            case 17:
                                clearEnemies();
                                enemies[7].setActionData((byte) 5, 236);
                                break;
                            default:
                                break;
                        }

                        autoScrolling = false;
                    }

                }

            }

            // On stage 12, from the 19th tick of the boss dialog on, the placed enemies in slots
            // 10, 9 and 8 keep animating.
            if (scrollTimer > 18 && GameEngine.currentScreen == 12) {
                for (int n = 3; n > 0; n--) {
                    enemies[n + 7].tickFrame();
                }
            }

        }

        // Nothing else moves during an auto-scroll, and busy marks the frame as taken over.
        if (autoScrolling) {
            busy = true;
            int dt = animFrameStep;
            int flag = 0;
            if (Settings.enabled && (flag != 0)) {
                bgOffsetX = (short) GameScreen.snapToGrid(GameScreen.drawRect.getLeft(), 4, dt);
            }

            return;
        }

        // Death dialog input. Option 0 restores 4 lives, zeroes the score, re-enters the hero and
        // sets endBlinkTimer back to -1 so a later death can blink again. Option 1 requests screen
        // 10. Both play sound effect 3.
        if (deathOpen) {
            MenuScreen2.advanceMenuIndex(true);
            if (GameScreen.pendingInput == 2) {
                GameScreen.playMusic(9);
            }

            if (GameScreen.pendingInput < 0) {
                GameScreen.handleOption(0, true);
                if (GameScreen.isSoftKeyA()) {
                    switch (GameScreen.optionValue[0]) {
                        case 0:
                            deathOpen = false;
                            StageScene.lives = 4;
                            GameScene.hero.score = 0;
                            GameScene.hero.enter(true, 0);
                            endBlinkTimer = -1;
                            break;

                        case 1:
                            GameEngine.requestScreen(10);
                            break;

                        default:
                            break;
                    }

                    GameScreen.playSoundEffect(3);
                }

            }

        }

        if (deathOpen) {
            busy = true;
            return;
        }

        // The pause menu is handled only outside the end blink and the result screen. The left
        // soft key opens it unless a tutorial prompt is up. Inside, option 0 resumes, 1 opens
        // help, 2 toggles sound (setting volume 80 when turned on) and 3 asks to quit, where
        // option 0 of the confirmation stops the sound and requests screen 10.
        if (!endBlinkActive && !resultShown) {
            if (menuActive) {
                if (helpOpen) {
                    if (MenuScreen2.updateHelpTopics()) {
                        GameScreen.initOption(4, (byte) 0, 0, true, 0);
                        helpOpen = false;
                    }

                } else {
                    if (MenuScreen2.stepPanelOpen(false)) {
                        GameScreen.initOption(4, (byte) 0, 0, true, 0);
                    }

                    if (GameScreen.pendingInput < 0) {
                        if (quitConfirmOpen) {
                            GameScreen.handleOption(1, true);
                            if (GameScreen.isSoftKeyB()) {
                                switch (GameScreen.optionValue[1]) {
                                    case 0:

                                        GameCanvas.stopSound();
                                        GameEngine.requestScreen(10);
                                        break;
                                    case 1:
                                        quitConfirmOpen = false;
                                        GameScreen.optionValue[0] = 0;
                                        break;
                                    default:
                                        break;
                                }
                            }

                        } else {
                            GameScreen.handleOption(0, true);
                            if (GameScreen.isSoftKeyRight()) {
                                GameScreen.resetKeys();
                                menuActive = false;
                            } else if (GameScreen.isSoftKeyA()) {
                                switch (GameScreen.optionValue[0]) {
                                    case 0:
                                        GameScreen.resetKeys();
                                        menuActive = false;
                                        break;
                                    case 1:
                                        helpOpen = true;
                                        MenuScreen2.openHelpTopics();
                                        break;
                                    case 2:
                                        boolean soundEnabled = !MenuScreen2.soundEnabled;
                                        MenuScreen2.soundEnabled = soundEnabled;
                                        GameScreen.soundOn = soundEnabled;
                                        if (soundEnabled) {
                                            GameCanvas.soundVolume = 80;
                                        }

                                        GameScreen.playSoundEffect(3);
                                        break;
                                    case 3:
                                        quitConfirmOpen = true;
                                        GameScreen.initOption(2, (byte) 1, 0, true, 1);
                                        break;
                                    default:
                                        break;
                                }
                            }

                        }

                    }

                }

            } else if (GameScreen.isSoftKeyLeft() && !tutorialPromptShown) {
                quitConfirmOpen = false;
                if (resultShown) {
                    GameCanvas.stopSound();
                }

                menuActive = true;
                helpOpen = false;
                GameScreen.pendingInput = 0;
            }

        }

        if (menuActive) {
            busy = true;
            return;
        }

        // Tutorial steps are stored as bits in tutorialFlags and saved with writeByte(..., 49)
        // plus saveRecords, or with saveGameState. Bits 1 and 2 are set once a horizontal and a
        // vertical direction are pressed, bit 4 on soft key B near enemy 0, bit 8 when enemies[1]
        // dies during the dash step, bit 16 after the two-page prompt, and bit 32 after the final
        // prompt. Only the most advanced step runs each tick.
        if ((GameScreen.tutorialFlags & 32) <= 0) {
            if ((GameScreen.tutorialFlags & 16) > 0) {
                if (tutorialPromptShown) {
                    MenuScreen2.advanceMenuIndex(true);
                    // A prompt closes after 64 ticks, or on a key once it has been up for more
                    // than 16 ticks.
                    if ((++attackTimer > 64) || (GameScreen.hasPendingKey() && (attackTimer > 16))) {
                        tutorialPromptShown = false;
                        GameCanvas.writeByte(GameScreen.tutorialFlags |= 32, 49);
                        GameCanvas.saveRecords();
                    }

                } else {
                    tutorialPromptShown = true;
                    GameScreen.pendingInput = 0;
                    attackTimer = 0;
                }

            } else if ((GameScreen.tutorialFlags & 8) > 0) {
                if (tutorialPromptShown) {
                    MenuScreen2.advanceMenuIndex(true);
                    if ((++attackTimer > 64) || (GameScreen.hasPendingKey() && (attackTimer > 16))) {
                        if (tutorialSecondPage) {
                            tutorialPromptShown = false;
                            GameScreen.tutorialFlags |= 16;
                            GameScreen.saveGameState();
                            releaseSprites();
                        } else {
                            GameScreen.pendingInput = 0;
                            attackTimer = 0;
                            tutorialSecondPage = true;
                        }

                    }

                } else if (enemies[1].hp == 0) {
                    tutorialPromptShown = true;
                    GameScreen.pendingInput = 0;
                    attackTimer = 0;
                }

            } else if ((GameScreen.tutorialFlags & 4) > 0) {
                // The dash step starts when enemies[1] is active at x 368: the hero turns toward x
                // 200 and switches to state 2. bossPhase is then set from the hero's position: 0
                // or 1 for below or above y 164 when at x 200, otherwise 3 or 2 for left or right
                // of x 200.
                if (enemies[1].active && (enemies[1].offsetX == 368)) {
                    attackTimer = -1;
                    tutorialInactive = false;
                    GameScene.hero.facing = (GameScene.hero.offsetX <= 200);
                    GameScene.hero.changeState((byte) 2);
                }

                if (!tutorialInactive) {
                    if (GameScene.hero.offsetX == 200) {
                        if (!GameScene.hero.facing) {
                            GameScene.hero.facing = true;
                        }

                        // Reaching (200, 164) in roleAction 2 sets state 0 and starts the dash
                        // hint.
                        if ((GameScene.hero.offsetY == 164) && (GameScene.hero.roleAction == 2)) {
                            GameScene.hero.changeState((byte) 0);
                            dashTutorialActive = true;
                            attackTimer = -1;
                        } else {
                            bossPhase = (GameScene.hero.offsetY > 164) ? (byte) 0 : (byte) 1;
                        }

                    } else {
                        bossPhase = (GameScene.hero.offsetX < 200) ? (byte) 3 : (byte) 2;
                    }

                    if (enemies[1].hp <= 0) {
                        tutorialInactive = true;
                        GameScreen.tutorialFlags |= 8;
                        // The kill drops four items around the enemy, the first of kind 1, each
                        // within 16 px in x and one tile in y of it.
                        for (int k = 0; k < 4; k++) {
                            itemDrops[Missile.dropSlot].spawn((k == 0) ? (byte) 1 : (byte) 0, enemies[1].offsetX + GameScreen.randomInRange(-16, 16), enemies[1].offsetY + (GameScreen.randomInRange(-1, 1) << 3), false);
                        }

                    } else if (dashTutorialActive) {
                        // attackTimer cycles 0..11, driving the dash-hint wave in drawWorld.
                        attackTimer = (byte) GameScreen.wrapValue(false, attackTimer, 0, 11, 1);
                    }

                }

            } else if ((GameScreen.tutorialFlags & 3) == 3) {
                // attackTimer cycles 0..5 while enemy 0 is active, hittable, within one row and
                // within 96 px of the hero; otherwise -1 hides the attack hint.
                if (enemies[0].active && !enemies[0].noHit && (Math.abs(enemies[0].row - GameScene.hero.row) <= 1) && (Math.abs(enemies[0].offsetX - GameScene.hero.offsetX) <= 96)) {
                    attackTimer = (byte) GameScreen.wrapValue(false, attackTimer, 0, 5, 1);
                    if (GameScreen.isSoftKeyB()) {
                        GameCanvas.writeByte(GameScreen.tutorialFlags |= 4, 49);
                        GameCanvas.saveRecords();
                    }

                } else {
                    attackTimer = -1;
                }

            } else {
                if ((GameScreen.isNavLeft() || (GameScreen.isNavRight())) && ((GameScreen.tutorialFlags & 1) == 0)) {
                    GameCanvas.writeByte(GameScreen.tutorialFlags |= 1, 49);
                    GameCanvas.saveRecords();
                }

                if ((GameScreen.isNavUp() || (GameScreen.isNavDown())) && ((GameScreen.tutorialFlags & 2) == 0)) {
                    GameCanvas.writeByte(GameScreen.tutorialFlags |= 2, 49);
                    GameCanvas.saveRecords();
                }

                // The arrows blink on attackTimer 0..3 until both direction bits are set.
                if ((GameScreen.tutorialFlags & 3) == 3) {
                    attackTimer = -1;
                } else {
                    attackTimer = (byte) GameScreen.wrapValue(false, attackTimer, 0, 3, 1);
                }

            }

        }

        // This is stage 11's deferred placement. placeEnemies clears pendingEnemySetup, so it
        // fires only once.
        if (GameEngine.currentScreen == 11 && pendingEnemySetup && (GameScreen.tutorialFlags >= 63)) {
            placeEnemies();
        }

        if (tutorialPromptShown) {
            return;
        }

        // Stage clear: the first tick plays sound 8 and records the time, and 5000 ms later the
        // result screen opens with the score captured in resultScore, or screen 10 is requested
        // when MenuScreen2.resumeRequested is set. On the result screen, the left soft key saves
        // and moves to the next stage, and the right soft key saves and goes to screen 10. On
        // stage 17 the left key starts the story scroll instead, and the next tick with
        // pendingInput negative exits to screen 10.
        if (stageCleared) {
            if (resultShown) {
                MenuScreen2.advanceMenuIndex(true);
                if ((GameScreen.pendingInput < 0)) {
                    switch (GameEngine.currentScreen) {
                        case 17:
                            if (exitPhase) {
                                MenuScreen2.exitTo(10);
                                break;
                            }
                            // The assignment stores the key press in exitPhase, which drawWorld
                            // reads to switch to the story scroll.
                            if (exitPhase = GameScreen.isSoftKeyLeft()) {
                                saveProgress();
                                MenuScreen2.startStoryScroll(4);
                                GameScreen.drawRect.setBounds(0, 0, 240, 320);
                            }

                            break;
                        default:
                            if (!GameScreen.isSoftKeyLeft() && !GameScreen.isSoftKeyRight()) {
                                break;
                            }
                            GameScene.exiting = true;
                            saveProgress();
                            GameEngine.requestScreen(GameScreen.isSoftKeyLeft() && (GameEngine.currentScreen < 17) ? GameEngine.currentScreen + 1 : 10);
                            break;
                    }

                }

            } else if (freezePlayer) {
                if ((System.currentTimeMillis() - dialogPollTimer) > 5000L) {
                    if (MenuScreen2.resumeRequested) {
                        GameEngine.requestScreen(10);
                    } else {
                        resultShown = true;
                        resultScore = GameScene.hero.score;
                        scrollTimer = 0;
                        GameScreen.pendingInput = 0;
                        freezePlayer = false;
                    }

                }

            } else {
                freezePlayer = true;
                GameScreen.playSoundEffect(8);
                dialogPollTimer = System.currentTimeMillis();
            }

        }

        if (resultShown) {
            return;
        }

        switch (GameEngine.currentScreen) {
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                // Only the first 5 of the 12 player shots are ticked here.
                for (byte k = 0; k < 5; k++) {
                    playerShots[k].tick();
                }

                break;
            default:
                break;
        }

        int exitPressed = 0;
        int enterPressed = 0;
        int returnPressed = 0;
        boolean enterFromRight = false;
        if (GameScene.hero.roleAction == 2) {
            if (sceneReady) {
                if (enterFromRight || enterPressed != 0) {
                    GameScreen.resetKeys();
                    resetProjectiles();
                    sceneReady = false;
                    cameraFacingRight = enterFromRight;
                    savedViewLeft = Arena.viewLeft;
                    savedViewRight = Arena.viewRight;
                    Arena.setView((waveScript[0] + (cameraFacingRight ? 0 : 1)) * Config.tileSize, (waveScript[0] + (cameraFacingRight ? 1 : 2)) * Config.tileSize);
                    GameScene.hero.updateCamera();
                    stageIntro = true;
                    introTimer = 0;
                    resetSparks();
                }

            } else if (cameraFacingRight ? returnPressed != 0 : exitPressed != 0) {
                GameScreen.resetKeys();
                resetProjectiles();
                sceneReady = true;
                switch (GameEngine.currentScreen) {
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                        GameScene.hero.offsetX = (short) (cameraFacingRight ? 240 : 816);
                        GameScene.hero.offsetY = 60;
                        GameScene.hero.snapToFloor();
                        break;
                    default:
                        break;
                }

                Arena.setView(savedViewLeft, savedViewRight);
                GameScene.hero.updateCamera();
                stageIntro = true;
                introTimer = 0;
                resetSparks();
            }

        }

        // Every bullet and spark ticks each frame, whatever the wave state.
        for (int i = 0; i < bullets.length; i++) {
            bullets[i].tick();
        }

        for (int i = 0; i < sparks.length; i++) {
            sparks[i].tick();
        }

        // Near the right end, once the drawRect left edge is at or past 1600 minus one tile,
        // cameraLocked ends up true only when none of the placed enemies in slots 8 to 10 is
        // active.
        if (GameScreen.drawRect.getLeft() >= 1600 - Config.tileSize) {
            int temp = 0;
            for (int k = 1; k < 4; k++) {
                if (enemies[k + 7].active) {
                    temp++;
                }

                if (temp > 0) {
                    cameraLocked = false;
                } else {
                    cameraLocked = true;
                }

            }

        }

        // In the main area the stage clears once the boss has spawned, the hero is alive and slot
        // 7 is inactive. From then on the hero cannot be hit and no further waves run.
        if (sceneReady) {
            boolean cleared;
            if (GameScene.stageCleared) {
                GameScene.hero.noHit = true;
                cleared = true;
            } else {
                switch (GameScene.stageMode) {
                    case 0:
                        GameScene.stageCleared = bossSpawned && (GameScene.hero.hp > 0) ? !enemies[7].active : false;
                        break;
                    default:
                        break;
                }

                if (GameScene.stageCleared) {
                    GameScene.hero.comboActive = false;
                }

                cleared = GameScene.stageCleared;
            }

            if (!cleared) {
                // waveScript layout, read by readNextByte: a header byte (storyStep; waveScript[0]
                // also bounds the shake in tiles), then per step a kind byte. Kind 6 marks the
                // boss step and reads nothing more. Any other kind is followed by a sub-wave
                // count, and each sub-wave is a group count followed by that many (type, count,
                // condition) triples. Starting a step widens the view by one tile and sets fadeIn.
                if (waveReady && waveDone) {
                    if (dataPos == 0) {
                        bossSpawned = false;
                        storyStep = readNextByte();
                    }

                    waveReady = false;
                    GameScene.hero.comboActive = false;
                    GameScene.hero.scrolling = false;
                    fadeIn = true;
                    scrollCamera(true);
                    waveFlag = false;
                    waveKind = readNextByte();
                    bossSpawned = (waveKind == 6);
                    if (!bossSpawned) {
                        spawnBase = readNextByte();
                        spawnCount = spawnBase;
                    }

                }

                // fadeIn ends once the hero has entered the new section. With a view wider than
                // one tile, the boss step waits for the hero to be tileSize + 24 px past viewLeft,
                // and other steps wait for the screen's left edge to reach viewLeft + tileSize. A
                // view of one tile or less waits for hero x 120. The view then closes behind by
                // one tile.
                if (fadeIn && ((Arena.viewRight - Arena.viewLeft > Config.tileSize)
                        ? (bossSpawned ? ((GameScene.hero.offsetX - Arena.viewLeft)
                        >= (Config.tileSize + 24)) : ((GameScreen.drawRect.getLeft() - Arena.viewLeft) >= Config.tileSize)) : (GameScene.hero.offsetX >= 120))) {

                    fadeIn = false;
                    if (Arena.viewRight - Arena.viewLeft > Config.tileSize) {
                        scrollCamera(false);
                    }

                }

                if (!bossSpawned) {

                    // The first sub-wave of a step waits for canTrigger(waveKind), and later ones
                    // wait for waveDone. Reading the last sub-wave sets waveReady, so the next
                    // tick starts a new step.
                    if (!fadeIn && ((spawnCount == spawnBase) ? canTrigger(waveKind) : waveDone)) {
                        spawnCount--;
                        if (spawnCount == 0) {
                            waveReady = true;
                            storyStep--;
                        }

                        waveCount = readNextByte();
                        for (int k = 0; k < waveCount; k++) {
                            queueType[k] = readNextByte();
                            queueCount[k] = readNextByte();
                            queueArg[k] = readNextByte();
                            queueDone[k] = false;
                        }

                    }

                    // waveDone needs enemy slots 0 to 6 empty and every group drained. A group
                    // latches its condition once it is met, then spawns when chanceOneIn(timer)
                    // holds, with the timer decremented on each try from 8. After a spawn the
                    // timer returns to 8 and the condition must be met again. Type 106 always
                    // faces false; other types take chanceOneIn(2) as facing.
                    waveDone = canTrigger((byte) 1);
                    for (int k = 0; k < waveCount; k++) {
                        if (queueCount[k] > 0) {
                            waveDone = false;
                            if (!queueDone[k]) {
                                queueDone[k] = canTrigger(queueArg[k]);
                            }

                            if (queueDone[k]) {
                                if (GameScreen.chanceOneIn(queueTimer[k]--)) {
                                    queueCount[k]--;
                                    queueTimer[k] = 8;
                                    queueDone[k] = false;
                                    // The type and facing are set first because computeTargetX and
                                    // computeSpawnY branch on the slot's actionId and facing, and
                                    // the y depends on the x just chosen.
                                    enemies[Role.nextSlot].setTypeAndFacing(queueType[k], ((queueType[k] == 106) ? false : GameScreen.chanceOneIn(2)));
                                    int placeX = computeTargetX(Role.nextSlot);
                                    int placeY = computeSpawnY(Role.nextSlot, placeX);
                                    enemies[Role.nextSlot].spawn(true, placeX, placeY, -1);
                                }

                            }

                        }

                    }

                }

            }

        }

        hero.update();
        // Enemy ticks depend on the area. In the main area before the boss, slots 0 to 7 tick.
        // After the boss spawns, slots 7 to 13 tick, except while fadeIn is on, when none do.
        // Outside the main area (sceneReady false), slots 8 to 13 tick.
        if (!sceneReady || !bossSpawned || !fadeIn) {
            for (int l = sceneReady ? (bossSpawned ? 7 : 0) : 8;
                    l < ((sceneReady && !bossSpawned) ? 8 : enemies.length); l++) {
                enemies[l].tickFrame();
            }

        }

        hero.tick();
        for (int i = 0; i < Platform.blockCount; i++) {
            blocks[i].update();
        }

        Missile.soundPlayed = false;
        for (int i = 0; i < itemDrops.length; i++) {
            itemDrops[i].animate();
        }

        Missile.coinHomingStarted = false;
        for (int i = 0; i < hazards.length; i++) {
            hazards[i].update();
        }

        // Combo backdrop motion: bgOffsetY is the distance from the view's right end to the
        // screen's right edge, taken mod 36 and added to the screen right minus 18. animTick loops
        // 0..53 for mkGlow, and bgOffsetX follows the screen left through alignToStep with step
        // 252, the spacing of the parallax tiles.
        if (GameScene.hero.comboActive) {
            bgOffsetY = (short) (Arena.viewRight - GameScreen.drawRect.getRight());
            bgOffsetY %= 36;
            bgOffsetY += (GameScreen.drawRect.getRight() - 18);
            if (++GameScene.animTick > 53) {
                GameScene.animTick = 0;
            }

            bgOffsetX = (short) GameScreen.alignToStep(GameScreen.drawRect.getLeft(), 1, 252);
        }

        // Score is capped at 999999.
        if (GameScene.hero.score > 999999) {
            GameScene.hero.score = 999999;
        }

        // Shake offsets last one tick: they are cleared every frame and set again from the
        // decremented shakeTimer, following the patterns described at setShakeKind.
        shakeDx = 0;
        shakeDy = 0;
        if (shakeTimer > 0) {
            shakeTimer--;
            switch (shakeKind) {
                case 0:
                    switch (shakeTimer) {
                        case 1:
                        case 5:
                            shakeDx = 1;
                            shakeDy = -4;
                            break;

                        case 3:
                        case 7:
                            shakeDx = -1;
                            shakeDy = -4;
                            break;

                        default:
                            break;
                    }

                    break;

                case 1:
                    switch (shakeTimer) {
                        case 1:
                            shakeDx = 2;
                            break;

                        case 3:
                            shakeDx = -2;
                            break;

                        default:
                            break;
                    }

                    break;

                case 2:
                    switch (shakeTimer) {
                        case 1:
                            shakeDy = -4;
                            break;

                        case 3:
                            shakeDy = -4;
                            break;

                        default:
                            break;
                    }

                    break;

                default:
                    break;
            }

            GameScreen.drawRect.y += shakeDy;
            // A horizontal nudge that would push the view past its bound is dropped. The left
            // bound is 0 in the main area and viewLeft otherwise; the right bound is waveScript[0]
            // tiles (or viewRight) minus the view width. The vertical shift has already been
            // applied by this point.
            if (shakeDx < 0 && GameScreen.drawRect.x <= (sceneReady ? (short) 0 : Arena.viewLeft)
                    || shakeDx > 0 && GameScreen.drawRect.x >= (sceneReady ? waveScript[0] * Config.tileSize : (int) Arena.viewRight) - GameScreen.drawRect.getWidth()) {
                shakeDx = 0;
                return;
            }

            GameScreen.drawRect.x += shakeDx;
        }

    }

    /**
     * Records the stage result. The score is zeroed after resultScore has taken its value, hp goes
     * to savedHp, and the stage's best score is raised to resultScore. levelNumber is set to the
     * stage ordinal (screen 13 gives 3, and screen 17 gives 6), openMaps is raised to at least
     * levelNumber + 1, and everything is saved.
     */
    private void saveProgress() {
        hero.score = 0;
        GameScreen.savedHp = (byte) hero.hp;
        GameScreen.bestScores[saveSlot] = Math.max(GameScreen.bestScores[saveSlot], resultScore);
        if (GameEngine.currentScreen == 17) {
            GameScreen.levelNumber = 6;
            GameScreen.openMaps = (byte) Math.max(GameScreen.openMaps, (GameScreen.levelNumber + 1));
        } else {
            GameScreen.levelNumber = (byte) (GameEngine.currentScreen - 11 + 1);
            GameScreen.openMaps = (byte) Math.max(GameScreen.openMaps, (GameScreen.levelNumber + 1));
        }

        GameScreen.saveGameState();
    }

    /**
     * The new-record line compares resultScore with bestScores before saveProgress raises it, so
     * it appears whenever this run beats the stored best.
     */
    private void drawResultScreen(Graphics g, boolean two, String first, String second) {
        MenuScreen2.drawMenuBar(true, false, false);
        if (GameScreen.pendingInput < 0) {
            g.setColor(Colors.textColor);
            g.drawString("成功过关", 120, Config.baseY - 1, 33);
            if (resultScore > GameScreen.bestScores[saveSlot]) {
                g.drawString("新高分记录！", 120, Config.baseY - 1, 17);
            }

        }

        GameScreen.drawTitleLine(true, true, first, 0, Colors.textColor, Colors.textColor);
        if (two) {
            GameScreen.drawTitleLine(false, true, second, 0, Colors.textColor, Colors.textColor);
        }

    }

    protected abstract void setupScene();

    protected abstract void tick();

    /**
     * Frees what startStage loaded and resets the pools. effectScene is released with no null
     * test; every stage from 11 to 17 assigns it in startStage. Palette tables 14 to 17 are kept
     * unless releaseAll is set. With releaseAll, the shared archives, bgSprites, hero and every
     * pool are released and nulled, so the next loadResources rebuilds them; without it the pools
     * stay and their actors are only deactivated.
     */
    protected final void releaseResources(boolean releaseAll) {
        effectSprite = null;
        if (MapRenderer.menuScene != null) {
            MapRenderer.menuScene.release();
            MapRenderer.menuScene = null;
        }

        MapRenderer.effectScene.release();
        MapRenderer.effectScene = null;
        if (MapRenderer.tileScene != null) {
            MapRenderer.tileScene.release();
            MapRenderer.tileScene = null;
        }

        if (MapRenderer.hudScene != null) {
            MapRenderer.hudScene.release();
            MapRenderer.hudScene = null;
        }

        if (MapRenderer.textScene != null) {
            MapRenderer.textScene.release();
            MapRenderer.textScene = null;
        }

        backdrop.release();
        backdrop = null;
        if (dropItem != null) {
            dropItem.releaseRenderer();
            dropItem = null;
        }

        if (playerShots != null) {
            for (int i = 0; i < playerShots.length; i++) {
                playerShots[i].releaseRenderer();
                playerShots[i] = null;
            }

            playerShots = null;
        }

        for (int i = 0; i < enemies.length; i++) {
            enemies[i].active = false;
        }

        for (int i = 0; i < bullets.length; i++) {
            bullets[i].active = false;
        }

        tileData = null;

        for (int i = 0; i < GameScreen.layerGroups.length; i++) {
            if (GameScreen.layerGroups[i] != null) {
                GameScreen.layerGroups[i].release();
                GameScreen.layerGroups[i] = null;
            }

        }

        for (int i = 0; i < GameScreen.paletteTables.length; i++) {
            if (releaseAll || !GameScreen.inRange(i, 14, 17)) {
                GameScreen.paletteTables[i] = null;
            }

        }

        for (int i = 0; i < blocks.length; i++) {
            if (blocks[i] != null) {
                Platform.release();
                blocks[i] = null;
            }

        }

        for (int i = 0; i < itemDrops.length; i++) {
            itemDrops[i].active = false;
        }

        releaseSprites();
        if (releaseAll) {
            MapRenderer.backScene.release();
            MapRenderer.backScene = null;
            MapRenderer.cursorScene.release();
            MapRenderer.cursorScene = null;
            MapRenderer.mainScene.release();
            MapRenderer.mainScene = null;
            MapRenderer.frontScene.release();
            MapRenderer.frontScene = null;
            if (bgSprites != null) {
                for (int i = 0; i < bgSprites.length; i++) {
                    bgSprites[i].release();
                    bgSprites[i] = null;
                }

                bgSprites = null;
            }

            hero.release();
            hero = null;
            for (int i = 0; i < enemies.length; i++) {
                enemies[i].release();
                enemies[i] = null;
            }

            enemies = null;
            for (int i = 0; i < bullets.length; i++) {
                bullets[i].releaseRenderer();
                bullets[i] = null;
            }

            bullets = null;
            if (sparks != null) {
                for (int i = 0; i < sparks.length; i++) {
                    sparks[i].releaseRenderer();
                    sparks[i] = null;
                }

                sparks = null;
            }

            blocks = null;
            for (int i = 0; i < itemDrops.length; i++) {
                Missile.release();
                itemDrops[i] = null;
            }

            itemDrops = null;
            for (int i = 0; i < hazards.length; i++) {
                Missile.release();
                hazards[i] = null;
            }

            hazards = null;
            queueType = null;
            queueCount = null;
            queueArg = null;
            queueTimer = null;
            queueDone = null;
        }

    }

    /**
     * Drops the tutorial overlay archive and the attack-hint sprite. It is also called when bit 16
     * is set, after which neither drawWorld branch that reads them runs. An exception from the
     * sprite release is ignored.
     */
    private void releaseSprites() {
        if (MapRenderer.overlayScene != null) {
            MapRenderer.overlayScene.release();
            MapRenderer.overlayScene = null;
        }

        try {
            if (tutorialSprite != null) {
                tutorialSprite.release();
                tutorialSprite = null;
            }

        } catch (Exception e) {
        }

    }

    protected abstract void paintScene(Graphics paramGraphics);

    protected abstract void initScene();

    /**
     * Stage 11 defers its fixed enemies until tutorialFlags reaches 63; placeEnemies clears this
     * flag.
     */
    private boolean pendingEnemySetup = true;
    /**
     * Set by updateGame near the right end of the map: true only while slots 8 to 10 are all
     * inactive.
     */
    public static boolean cameraLocked = true;
    public static boolean screenFlash;
    public static int screenFlashColor;
    /**
     * True while the hero is in the main area. It governs the waves, the stage clear, the enemy
     * tick ranges, the shake bounds and the intro wipe direction.
     */
    public static boolean sceneReady;
    private boolean cameraFacingRight;
    private short savedViewLeft;
    private short savedViewRight;
    private boolean introActive;
    /**
     * True during the end-of-life or boss-death blink, which endBlinkTimer paces.
     */
    private static boolean endBlinkActive;
    /**
     * Set when leaving for another screen, so drawWorld paints nothing.
     */
    protected static boolean exiting;
    private boolean backStripEnabled;
    public static short bonusPoints;
    public static byte stageMode;
    public static StageScene hero;
    protected static MapRenderer backdrop;
    private static MapRenderer effectSprite;
    private static MapRenderer[] bgSprites;
    /**
     * Row-major tile codes, indexed row * mapColumns + column, with 8 px per tile. Codes 1 to 3
     * are solid, and 3 is also the hazard and wall code; 4 marks a spawn column, 5 blocks and
     * forms ceiling runs, and 6 blocks only when isBlockedTile is asked to.
     */
    protected static byte[] tileData;
    protected static short mapColumns;
    protected static short mapRows;
    /**
     * Screen y of map row 0, set in startStage from the backdrop height.
     */
    public static short mapTopY;
    /**
     * Slots 0 to 6 are the ones counted by canTrigger code 1, slot 7 is the boss, and slots 8 to
     * 10 hold the placed enemies.
     */
    protected static Role[] enemies;
    protected static Enemy[] bullets;
    private static Enemy[] sparks;
    public static Enemy dropItem;
    public static Enemy[] playerShots;
    public static Platform[] blocks;
    public static Missile[] itemDrops;
    public static Missile[] hazards;
    private byte storyStep;
    private byte spawnBase;
    private byte spawnCount;
    private byte waveCount;
    /**
     * Read cursor into waveScript.
     */
    private short dataPos;
    /**
     * Per spawn group of the current sub-wave: enemy type, spawns left, trigger condition, chance
     * denominator, and whether the condition has latched.
     */
    private byte[] queueType;
    private byte[] queueCount;
    private byte[] queueArg;
    private byte[] queueTimer;
    private boolean[] queueDone;
    /**
     * waveDone means the current sub-wave has finished: its groups are drained and slots 0 to 6
     * are empty. waveReady means the step's sub-waves are all read and a new step may start.
     */
    private boolean waveDone;
    private boolean waveReady;
    private byte waveKind;
    /**
     * True from the start of a wave step until the hero enters the new section; canTrigger code 3
     * waits for it to clear.
     */
    public static boolean fadeIn;
    public static boolean stageCleared;
    private short bgOffsetX;
    private short bgOffsetY;
    /**
     * Animation counter for the combo backdrop, looping 0..53.
     */
    public static byte animTick;
    /**
     * Bob phase of the blink icon, 0..3.
     */
    private byte secretPhase;
    private boolean menuActive;
    private boolean helpOpen;
    /**
     * stageIntro covers both the opening panel (introActive) and the shorter wipe.
     */
    private boolean stageIntro;
    private byte introTimer;
    private byte sceneryFrame;
    private boolean tutorialPromptShown;
    private static short[] platformTable;
    /**
     * Platform tables: element 0 is the block count, followed by four shorts per block passed to
     * setRect in order; tableStage11 holds 10 blocks, the first being 500, 104, 15, 1.
     */
    private static final short[] tableStage11 = {10, 500, 104, 15, 1, 728, 104, 14, 2, 797, 112, 2, 2, 926, 107, 9, 2, 1186, 134, 22, 1, 1179, 134, 0, 2, 1233, 158, 17, 1, 1463, 160, 20, 2, 1496, 160, 1, 2, 1550, 206, 11, 2};
    private static final short[] tableStage12 = {15, 134, 91, 0, 2, 181, 184, 1, 2, 254, 130, 2, 2, 386, 92, 3, 1, 392, 188, 4, 1, 532, 101, 5, 1, 746, 103, 7, 2, 852, 116, 8, 1, 840, 150, 20, 1, 1121, 118, 10, 1, 1130, 108, 11, 2, 1208, 177, 12, 1, 1424, 128, 19, 1, 1496, 120, 20, 1, 1550, 112, 8, 2};
    private static final short[] tableStage13 = {15, 150, 200, 18, 2, 240, 196, 12, 2, 277, 126, 11, 2, 499, 191, 0, 2, 580, 190, 14, 1, 566, 125, 1, 2, 808, 170, 2, 2, 875, 193, 19, 1, 904, 186, 3, 2, 1057, 207, 4, 2, 1130, 206, 5, 2, 1172, 134, 22, 1, 1521, 196, 10, 1, 1400, 135, 21, 1, 1360, 129, 11, 2};
    private static final short[] tableStage14 = {15, 136, 213, 7, 2, 214, 122, 8, 2, 269, 205, 16, 2, 519, 120, 21, 1, 540, 215, 9, 1, 580, 207, 10, 1, 746, 89, 20, 2, 875, 90, 11, 2, 682, 205, 12, 2, 1145, 211, 22, 1, 1200, 206, 0, 2, 1054, 134, 17, 1, 1380, 204, 19, 1, 1417, 193, 1, 2, 1462, 190, 2, 2};
    private static final short[] tableStage15 = {15, 136, 213, 3, 2, 214, 122, 14, 2, 269, 205, 4, 2, 519, 120, 21, 1, 540, 215, 14, 1, 580, 207, 19, 1, 746, 89, 5, 2, 875, 90, 6, 2, 682, 205, 7, 2, 1145, 211, 8, 1, 1200, 206, 22, 2, 1054, 134, 9, 1, 1380, 204, 10, 2, 1417, 193, 1, 2, 1462, 190, 19, 1};
    private static final short[] tableStage16 = {15, 120, 128, 11, 2, 266, 135, 12, 2, 269, 205, 15, 2, 404, 135, 21, 1, 540, 215, 0, 1, 580, 196, 1, 1, 746, 134, 14, 2, 875, 135, 2, 2, 886, 189, 3, 2, 1029, 121, 4, 1, 1121, 124, 5, 2, 1054, 134, 17, 1, 1420, 135, 22, 1, 1485, 193, 6, 2, 1549, 150, 19, 1};
    private static final short[] tableStage17 = {15, 171, 84, 7, 2, 181, 90, 8, 2, 300, 130, 18, 2, 386, 100, 21, 1, 392, 150, 14, 1, 532, 101, 9, 2, 746, 103, 10, 2, 882, 90, 11, 2, 875, 108, 22, 1, 1121, 98, 12, 1, 1130, 90, 0, 2, 1208, 130, 17, 1, 1424, 128, 21, 2, 1496, 120, 20, 1, 1550, 112, 22, 1};
    private static byte[] waveScript;
    private static byte[] animDataStage13;
    private static byte[] animDataStage17;
    private static byte[] animDataStage12;
    /**
     * Tutorial counter shared by every step; -1 hides the matching hint.
     */
    private static byte attackTimer;
    private static byte[] animDataStage11;
    private static byte[] animDataStage11Alt;
    private static byte[] animDataStage16;
    private static byte[] animDataStage15;
    private static byte[] animDataStage14;
    /**
     * Dot colour pattern for the combo backdrop, indexed 0..7.
     */
    private static final boolean[] stripeFlags = {true, true, false, true, false, false, true, false};
    /**
     * Auto-scroll state, set by startScroll and advanced by updateGame.
     */
    private boolean autoScrolling;
    private short scrollTargetX;
    private boolean scrollRight;
    private byte scrollSpeed;
    private boolean finishFlag;
    public static byte stageCounter;
    /**
     * Ticks since the rightward auto-scroll arrived: the boss dialog shows while it is positive,
     * and the return scroll starts once it passes 32.
     */
    private byte scrollTimer;
    public static boolean busy;
    /**
     * -1 while idle, and 0..23 while the end blink runs.
     */
    private byte endBlinkTimer;
    public static boolean deathOpen;
    /**
     * freezePlayer marks the 5000 ms wait after a stage clear, and dialogPollTimer holds its start
     * time in milliseconds.
     */
    public static boolean freezePlayer;
    private long dialogPollTimer;
    private boolean resultShown;
    /**
     * Score captured when the result screen opens, and stored by saveProgress.
     */
    private int resultScore;
    private byte saveSlot;
    public static boolean exitPhase;
    /**
     * Shake state: the timer counts down and the kind picks the pattern; shakeDx and shakeDy are
     * this tick's offsets, which computeTargetX also reads.
     */
    private static byte shakeTimer;
    private static byte shakeKind;
    private static byte shakeDx;
    private static byte shakeDy;
    private boolean quitConfirmOpen;
    /**
     * Set when the wave script reaches its boss step (kind 6).
     */
    static boolean bossSpawned;
    public static boolean waveFlag;
    private MapRenderer tutorialSprite;
    public static boolean dashTutorialActive;
    public static boolean tutorialInactive;
    public static byte bossPhase;
    private boolean tutorialSecondPage;

    // wave scripts per stage: spawn groups read in sequence by readNextByte
    static {
        byte[] spareWaveData = {5, 0, 1, 2, 9, 2, 0, 9, 2, 0, 0, 4, 1, 9, 5, 0, 1, 9, 3, 0, 2, 9, 2, 0, 9, 2, 0, 2, 9, 3, 0, 9, 1,
                0, 0, 4, 1, 9, 2, 0, 1, 9, 3, 0, 2, 9, 2, 0, 9, 2, 0, 2, 9, 3, 0, 9, 3, 0, 0, 3, 2, 9, 3, 0, 9, 1, 0, 2,
                9, 2, 0, 9, 1, 0, 2, 9, 2, 0, 9, 1, 0, 0, 1, 2, 9, 1, 0, 9, 1, 0};
        animDataStage13 = new byte[]{5, 0, 1, 2, 2, 2, 0, 8, 2, 0, 0, 4, 1, 2, 3, 0, 1, 2, 3, 0, 2, 2, 2, 0, 8, 2, 0, 2, 8, 3, 0, 2,
                1, 0, 0, 3, 1, 2, 2, 0, 1, 8, 3, 0, 2, 2, 2, 0, 2, 2, 0, 0, 3, 2, 8, 3, 0, 2, 1, 0, 2, 2, 2, 0, 2, 1, 0,
                2, 8, 2, 0, 2, 1, 0, 6};
        animDataStage17 = new byte[]{5, 0, 1, 2, 9, 2, 0, 8, 2, 0, 0, 4, 1, 3, 5, 0, 1, 9, 3, 0, 2, 9, 2, 0, 8, 2, 0, 2, 8, 3, 0, 3,
                1, 0, 0, 3, 1, 9, 2, 0, 1, 8, 3, 0, 2, 9, 2, 0, 9, 2, 0, 0, 3, 2, 8, 3, 0, 9, 1, 0, 2, 9, 2, 0, 9, 1, 0,
                2, 8, 2, 0, 3, 1, 0, 6};
        animDataStage12 = new byte[]{5, 0, 3, 1, 8, 2, 0, 1, 3, 3, 0, 1, 8, 3, 0, 0, 1, 2, 3, 2, 0, 8, 1, 0, 0, 4, 1, 3, 4, 0, 2, 3,
                3, 0, 8, 2, 0, 2, 3, 2, 0, 8, 3, 0, 1, 8, 5, 0, 0, 3, 2, 3, 3, 0, 8, 1, 0, 2, 3, 2, 0, 8, 3, 0, 2, 3, 2,
                0, 8, 3, 0, 6};
        // Stage 11's script traced: header 5. The first step is kind 0 with 2 sub-waves, each one
        // group with count 1 and condition 0, types 104 then 106. Next come three kind-0 steps,
        // each with one sub-wave of two groups, type 20 and type 8, with counts 2 and 1, then 1
        // and 2, then 2 and 2. The script ends with kind 6, the boss.
        animDataStage11 = new byte[]{5, 0, 2, 1, 104, 1, 0, 1, 106, 1, 0, 0, 1, 2, 20, 2, 0, 8, 1, 0, 0, 1, 2, 20, 1, 0, 8, 2, 0, 0,
                1, 2, 20, 2, 0, 8, 2, 0, 6};
        animDataStage11Alt = new byte[]{5, 0, 3, 1, 8, 2, 0, 1, 20, 3, 0, 1, 8, 2, 0, 0, 1, 2, 20, 2, 0, 8, 2, 0, 0, 1, 2, 20, 2, 0, 8,
                2, 0, 0, 1, 2, 20, 2, 0, 8, 2, 0, 6};
        animDataStage16 = new byte[]{5, 0, 1, 1, 21, 1, 0, 0, 4, 1, 22, 3, 0, 1, 21, 3, 0, 2, 22, 2, 0, 21, 2, 0, 2, 6, 3, 0, 22, 1,
                0, 0, 3, 1, 22, 2, 0, 1, 6, 3, 0, 2, 22, 2, 0, 6, 2, 0, 0, 3, 2, 22, 3, 0, 21, 1, 0, 2, 22, 2, 0, 21, 1,
                0, 2, 22, 2, 0, 21, 1, 0, 6};
        animDataStage15 = new byte[]{5, 0, 1, 1, 2, 1, 0, 0, 4, 1, 2, 3, 0, 1, 3, 3, 0, 2, 2, 2, 0, 3, 2, 0, 2, 3, 3, 0, 7, 1, 0, 0,
                3, 1, 7, 2, 0, 1, 7, 3, 0, 2, 7, 2, 0, 3, 2, 0, 0, 3, 2, 2, 3, 0, 7, 1, 0, 2, 7, 2, 0, 2, 1, 0, 2, 7, 2,
                0, 2, 1, 0, 6};
        animDataStage14 = new byte[]{5, 0, 1, 1, 7, 1, 0, 0, 4, 1, 7, 3, 0, 1, 3, 3, 0, 2, 7, 2, 0, 3, 2, 0, 2, 7, 3, 0, 3, 1, 0, 0,
                3, 1, 7, 2, 0, 1, 3, 3, 0, 2, 7, 2, 0, 3, 2, 0, 0, 3, 2, 7, 3, 0, 3, 1, 0, 2, 3, 2, 0, 7, 1, 0, 2, 7, 2,
                0, 3, 1, 0, 6};
    }

}
