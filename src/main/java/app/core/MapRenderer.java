/*
 * Draws a tile layer loaded from an entry of GameScreen.dataFile into the current viewport. A
 * layer (TileLayer) holds a list of elements, each either a frame from one of the static
 * BinArchive scenes chosen by sceneFor, or a sub-layer that indexes GameScreen.layerGroups.
 * paintGroup walks a layer back to front and recurses into its sub-layers. paintAll walks only the
 * current layer, keeps the elements that fall in a requested 8-pixel row band and adds drop-item
 * drawing for some element kinds. paintTile combines each tile's own transform with the transform
 * inherited from its group, places the tile inside the mirrored group, culls it against
 * GameScreen.drawRect and passes it to GameCanvas.drawSprite.
 */
package app.core;

import app.resource.BinArchive;
import game.scene.GameEngine;
import game.scene.GameScene;
import game.scene.GameScreen;
import game.scene.MenuScreen2;

public final class MapRenderer {

    public static BinArchive mainScene;
    public static BinArchive frontScene;

    public static BinArchive cursorScene;

    public static BinArchive backScene;

    public static BinArchive menuScene;

    public static BinArchive effectScene;

    public static BinArchive tileScene;

    public static BinArchive hudScene;

    public static BinArchive textScene;

    public static BinArchive overlayScene;

    /**
     * Stays null when the requested entry is empty, and becomes null again after release.
     */
    public TileLayer currentGroup;

    /**
     * srcPalette and dstPalette come from the x and y constructor arguments cast to bytes; the
     * two-argument constructor passes -1, which turns off the per-element palette test in
     * usesPalette.
     */
    private byte srcPalette;

    private byte dstPalette;

    private boolean alwaysUsePalette;

    /**
     * Static, so it holds the id last initialized by any instance.
     */
    private static int gameId = 0;

    /**
     * Maps an element's archive type byte to its scene; several codes share one archive, and any
     * code not listed returns null.
     */
    private static BinArchive sceneFor(byte type) {
        switch (type) {
            case 1:
                return mainScene;
            case 2:
                return backScene;
            case 3:
                return frontScene;
            case 4:
                return overlayScene;
            case 10:
                return cursorScene;
            default:
                return null;
            case 50:
            case 51:
            case 52:
            case 53:
            case 58:
            case 60:
            case 63:
            case 64:
            case 65:
            case 72:
            case 74:
                return textScene;
            case 54:
                return GameScreen.ohFile;
            case 55:
                return MenuScreen2.msSprites;
            case 32:
            case 35:
            case 68:
                return hudScene;
            case 56:
            case 59:
            case 61:
            case 62:
            case 70:
            case 71:
                return menuScene;
            case 34:
            case 57:
            case 66:
            case 69:
                return effectScene;
            case 31:
            case 33:
            case 67:
            case 73:
                return tileScene;
        }
    }

    public final void release() {
        if (currentGroup != null) {
            currentGroup.release();
            currentGroup = null;
        }
    }

    public MapRenderer(boolean loadFlag, int id, int layerIndex, int x, int y, boolean alwaysUsePalette) {
        initialize(loadFlag, id, layerIndex, x, y, alwaysUsePalette);
    }

    /**
     * Loads the layer with no load flag, palettes of -1 and no forced palette.
     */
    public MapRenderer(int id, int layerIndex) {
        gameId = id;
        initialize(false, id, layerIndex, -1, -1, false);
    }

    private void initialize(boolean loadFlag, int id, int layerIndex, int x, int y, boolean alwaysUsePalette) {
        gameId = id;
        // An empty entry leaves currentGroup null and loads nothing.
        if (0 == GameScreen.dataFile.getEntryLength(id)) {
            System.out.println("init wrong");
            return;
        }
        currentGroup = new TileLayer();
        srcPalette = (byte) x;
        dstPalette = (byte) y;
        this.alwaysUsePalette = alwaysUsePalette;
        try {
            currentGroup.load(GameScreen.dataFile.getData(), GameScreen.dataFile.getOffset(id), layerIndex, x, y, alwaysUsePalette, loadFlag);
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("init wrong  0  ").append(gameId).toString());
            ex.printStackTrace();
            // A load failure stops the game loop, which ends the MIDlet.
            GameCanvas.stop();
        }
    }

    /**
     * Shifts the point by the anchor bits in mode, then tests the layer's full untransformed size
     * against the viewport.
     */
    public final boolean isOnScreen(int x, int y, int mode) {
        return testScreenHit(alignX(false, 0, x, mode), alignY(false, 0, y, mode), currentGroup.layerWidth, currentGroup.layerHeight, 0);
    }

    /**
     * Transforms 4 to 7 are the Sprite transforms that turn the image by 90 degrees, so the box's
     * width and height are swapped; the result goes through the shared GameScreen.bufferRect.
     */
    private static boolean testScreenHit(int x, int y, int w, int h, int mode) {
        switch (mode) {
            case 0:
            case 1:
            case 2:
            case 3:
                GameScreen.bufferRect.setBounds(x, y, w, h);
                break;

            default:
                GameScreen.bufferRect.setBounds(x, y, h, w);
                break;
        }
        if (GameScreen.bufferRect.intersects(GameScreen.drawRect)) {
            return true;
        }
        return false;
    }

    /**
     * With invert, it matches elements whose alpha equals none of flagA, flagB and flagC; without
     * invert, it matches elements whose alpha equals flagB or flagC, and flagA is ignored. Callers
     * skip the elements that match.
     */
    private boolean matchesTileFlags(TileLayer group, int index, byte flagA, boolean invert, byte flagB, byte flagC) {
        if (invert) {
            if (group.alphas[index] != flagA && group.alphas[index] != flagB && group.alphas[index] != flagC) {
                return true;
            }
        } else if (group.alphas[index] == flagB || group.alphas[index] == flagC) {
            return true;
        }
        return false;
    }

    /**
     * The mode bits follow MIDP Graphics anchors: 32 (BOTTOM) moves up by the full height and 2
     * (VCENTER) by half of it; mode 20 (TOP|LEFT) leaves pos unchanged.
     */
    private int alignY(boolean fromEffects, int groupIndex, int pos, int mode) {
        TileLayer group;
        if (fromEffects) {
            group = GameScreen.layerGroups[groupIndex];
        } else {
            group = currentGroup;
        }
        if ((mode & 32) > 0) {
            pos -= group.layerHeight;
        }
        if ((mode & 2) > 0) {
            pos -= group.layerHeight >> 1;
        }
        return pos;
    }

    /**
     * 8 (RIGHT) moves left by the full width and 1 (HCENTER) by half of it; e.g. mode 33 on a
     * 40-pixel-wide layer moves x by -20.
     */
    private int alignX(boolean fromEffects, int groupIndex, int pos, int mode) {
        TileLayer group;
        if (fromEffects) {
            group = GameScreen.layerGroups[groupIndex];
        } else {
            group = currentGroup;
        }
        if ((mode & 8) > 0) {
            pos -= group.layerWidth;
        }
        if ((mode & 1) > 0) {
            pos -= group.layerWidth >> 1;
        }
        return pos;
    }

    /**
     * Draws elements of the current layer whose computed 8-pixel row relates to row and col as the
     * check below requires, iterating from the last element to the first.
     */
    public final void paintAll(int row, int col, int arg3, int arg4, int arg5, int arg6, byte flagA, boolean invert, byte flagB, byte flagC) {
        // Mode 20 gives no anchor shift, so the layer origin is (0, -4).
        int x = alignX(false, 0, 0, 20);
        int y = alignY(false, 0, -4, 20);
        if (!testScreenHit(x, y, currentGroup.layerWidth, currentGroup.layerHeight, 0)) {
            return;
        }
        int index = currentGroup.count - 1;
        int tileCol = 0;
        while (index >= 0) {
            // With invert and flags 2, 127 and 127, every element whose alpha is not 2 or 127 is
            // skipped.
            if (matchesTileFlags(currentGroup, index, (byte) 2, true, (byte) 127, (byte) 127)) {
                index--;
                continue;
            }

            // Bit 0 of aux is the palette flag read by usesPalette, so it is masked off before the
            // element kind selects a vertical offset in pixels.
            switch (currentGroup.aux[index] & 65534) {
                case 2:
                    tileCol = 27;
                    break;

                case 4:
                    tileCol = 33;
                    break;

                case 6:
                    tileCol = 25;
                    break;

                case 8:
                    tileCol = 42;
                    break;

                case 10:
                    tileCol = 50;
                    break;

                case 12:
                    tileCol = 19;
                    break;

                case 14:
                    tileCol = 44;
                    break;

                case 16:
                    tileCol = 24;
                    break;

                case 18:
                    tileCol = 49;
                    break;

                case 20:
                    tileCol = 55;
                    break;

                case 22:
                    tileCol = 33;
                    break;

                case 24:
                    tileCol = 52;
                    break;

                case 26:
                    tileCol = 47;
                    break;

                case 28:
                    tileCol = 19;
                    break;

                case 30:
                    tileCol = 146;
                    break;

                case 32:
                    tileCol = 77;
                    break;

                case 34:
                    tileCol = 35;
                    break;

                case 36:
                    tileCol = 24;
                    break;

                case 38:
                    tileCol = 71;
                    break;

                case 40:
                    tileCol = 35;
                    break;

                case 42:
                    tileCol = 32;
                    break;

                case 44:
                    tileCol = 55;
                    break;

                case 46:
                    tileCol = 61;
                    break;

                case 48:
                    tileCol = 30;
                    break;

                case 50:
                    tileCol = 58;
                    break;

                case 52:
                    tileCol = 25;
                    break;

                case 54:
                    tileCol = 53;
                    break;

                case 56:
                    tileCol = 38;
                    break;

                case 58:
                    tileCol = 67;
                    break;

                case 60:
                    tileCol = 63;
                    break;

                case 62:
                    tileCol = 56;
                    break;

                case 64:
                case 66:
                    tileCol = 48;
                    break;

                case 70:
                    // Records this element's index, then falls through to use the same offset of
                    // 85 as kind 68.
                    GameScene.bonusPoints = (short) index;

                case 68:
                    tileCol = 85;
                    break;
            }

            // Turns offset plus element y into a row relative to the map top; e.g. kind 4 (offset
            // 33), elementY 100 and mapTopY 20 give (33 + 100 - 20 - 4) >> 3 = 13.
            tileCol = ((tileCol + currentGroup.elementY[index] - GameScene.mapTopY) - 4) >> 3;

            // When row < col only elements exactly on row are drawn; otherwise every element whose
            // row is at or below row's index (tileCol >= row) is drawn.
            if (row < col ? row != tileCol : row > tileCol) {
                index--;
                continue;
            }
            if (currentGroup.isSubLayer[index]) {
                // A sub-layer is drawn through paintGroup from GameScreen.layerGroups, with no
                // anchor or inherited transform, keeping only alpha 0 or 127 when that group has
                // alpha.
                paintGroup(true, currentGroup.tileIndices[index], x + currentGroup.elementX[index], y + currentGroup.elementY[index], 20, 0, (byte) 0, true, (byte) 127, (byte) 127);
            } else {

                switch (currentGroup.aux[index] & 65534) {
                    case 32:
                        // Kind 32 draws the drop item at the element's own coordinates instead of
                        // a tile, then moves to the next element.
                        GameScene.dropItem.drawAt(currentGroup.elementX[index], currentGroup.elementY[index], 0);
                        index--;
                        continue;

                    case 34:
                        if (Math.abs(tileCol - GameScene.hero.row) <= 3 && GameScreen.inRange(GameScene.hero.offsetX, currentGroup.elementX[index] - 40, currentGroup.elementX[index] + 88)) {
                        }
                        break;
                }
                // Current-layer tiles are drawn with no inherited transform (mirror 0).
                paintTile(usesPalette(currentGroup, index), currentGroup.elementArchive[index], currentGroup.tileIndices[index], srcPalette, dstPalette, currentGroup.elementX[index], currentGroup.elementY[index], x, y, currentGroup.layerWidth, currentGroup.layerHeight, currentGroup.elementTransform[index], 0);

                switch (currentGroup.aux[index] & 65534) {
                    case 2:
                        // Kind 2 draws the drop item over the tile, 23 pixels right and 4 pixels
                        // down.
                        GameScene.dropItem.drawAt(currentGroup.elementX[index] + 23, currentGroup.elementY[index] + 4, 0);
                        break;

                }
            }

            index--;
        }
    }

    /**
     * fromEffects picks GameScreen.layerGroups[groupIndex] instead of currentGroup; flags is the
     * transform inherited from the parent, used both to cull the whole group and as each tile's
     * mirror.
     */
    public final void paintGroup(boolean fromEffects, int groupIndex, int x, int y, int mode, int flags, byte flagA, boolean invert, byte flagB, byte flagC) {
        TileLayer group;
        if (fromEffects) {
            group = GameScreen.layerGroups[groupIndex];
        } else {
            group = currentGroup;
        }
        int adjustedX = alignX(fromEffects, groupIndex, x, mode);
        int adjustedY = alignY(fromEffects, groupIndex, y, mode);
        // A missing group is logged and nothing is drawn.
        if (group == null) {
            System.out.println("group==null");
            return;
        }
        // The whole group is culled before any element is visited.
        if (!testScreenHit(adjustedX, adjustedY, group.layerWidth, group.layerHeight, flags)) {
            return;
        }
        for (int i = group.count - 1; i >= 0; i--) {
            if (group.isSubLayer[i]) {
                // The alpha filter only applies when the layer has alpha; children get flagA 0 and
                // flagB and flagC of 127, keep the caller's invert and inherit flags unchanged.
                if (!group.hasAlpha || !matchesTileFlags(group, i, flagA, invert, flagB, flagC)) {
                    paintGroup(true, group.tileIndices[i], adjustedX + group.elementX[i], adjustedY + group.elementY[i], 20, flags, (byte) 0, invert, (byte) 127, (byte) 127);
                }
            } else if (!group.hasAlpha || !matchesTileFlags(group, i, flagA, invert, flagB, flagC)) {
                paintTile(usesPalette(group, i), group.elementArchive[i], group.tileIndices[i], srcPalette, dstPalette, group.elementX[i], group.elementY[i], adjustedX, adjustedY, group.layerWidth, group.layerHeight, group.elementTransform[i], flags);
            }
        }
    }

    /**
     * rotation is the element's own Sprite transform and mirror the one inherited from its group;
     * withParams selects the palette variant of the frame using arg1 and arg2.
     */
    private void paintTile(boolean withParams, byte sceneType, int imageIndex, int arg1, int arg2, int offsetX, int offsetY, int originX, int originY, int regionW, int regionH, int rotation, int mirror) {
        int drawX = originX + offsetX;
        int drawY = originY + offsetY;
        int spriteW = sceneFor(sceneType).getFrameWidth(imageIndex);
        int spriteH = sceneFor(sceneType).getFrameHeight(imageIndex);
        int flip = mirror;
        int rot = rotation;
        int combined;
        // combine the tile's own transform with the group's transform
        l1:
        {
            // When either transform is 0 the other one is used; otherwise the table composes the
            // two Sprite transforms, e.g. 1 with 1 cancels to 0 and 1 with 2 gives 3
            // (TRANS_ROT180).
            if (rotation == 0) {
                combined = flip;
            } else if (flip == 0) {
                combined = rot;
            } else {
                l2:
                switch (rot) {
                    case 1:
                        switch (flip) {
                            case 1:
                                combined = 0;
                                break l1;
                            case 2:
                                combined = 3;
                                break l1;
                            case 3:
                                combined = 2;
                                break l1;
                            case 4:
                                combined = 5;
                                break l1;
                            case 5:
                                combined = 4;
                                break l1;
                            case 6:
                                combined = 7;
                                break l1;
                            case 7:
                                combined = 6;
                                break l1;
                        }
                        break l2;
                    case 2:
                        switch (flip) {
                            case 1:
                                combined = 3;
                                break l1;
                            case 2:
                                combined = 0;
                                break l1;
                            case 3:
                                combined = 1;
                                break l1;
                            case 4:
                                combined = 6;
                                break l1;
                            case 5:
                                combined = 7;
                                break l1;
                            case 6:
                                combined = 4;
                                break l1;
                            case 7:
                                combined = 5;
                                break l1;
                        }
                        break l2;
                    case 3:
                        switch (flip) {
                            case 1:
                                combined = 2;
                                break l1;
                            case 2:
                                combined = 1;
                                break l1;
                            case 3:
                                combined = 0;
                                break l1;
                            case 4:
                                combined = 7;
                                break l1;
                            case 5:
                                combined = 6;
                                break l1;
                            case 6:
                                combined = 5;
                                break l1;
                            case 7:
                                combined = 4;
                                break l1;
                        }
                        break l2;
                    case 4:
                        switch (flip) {
                            case 1:
                                combined = 6;
                                break l1;
                            case 2:
                                combined = 5;
                                break l1;
                            case 3:
                                combined = 7;
                                break l1;
                            case 4:
                                combined = 0;
                                break l1;
                            case 5:
                                combined = 2;
                                break l1;
                            case 6:
                                combined = 1;
                                break l1;
                            case 7:
                                combined = 3;
                                break l1;
                        }
                        break l2;
                    case 5:
                        switch (flip) {
                            case 1:
                                combined = 7;
                                break l1;
                            case 2:
                                combined = 4;
                                break l1;
                            case 3:
                                combined = 6;
                                break l1;
                            case 4:
                                combined = 1;
                                break l1;
                            case 5:
                                combined = 3;
                                break l1;
                            case 6:
                                combined = 0;
                                break l1;
                            case 7:
                                combined = 2;
                                break l1;
                        }
                        break l2;
                    case 6:
                        switch (flip) {
                            case 1:
                                combined = 4;
                                break l1;
                            case 2:
                                combined = 7;
                                break l1;
                            case 3:
                                combined = 5;
                                break l1;
                            case 4:
                                combined = 2;
                                break l1;
                            case 5:
                                combined = 0;
                                break l1;
                            case 6:
                                combined = 3;
                                break l1;
                            case 7:
                                combined = 1;
                                break l1;
                        }
                        break l2;
                    case 7:
                        switch (flip) {
                            case 1:
                                combined = 5;
                                break l1;
                            case 2:
                                combined = 6;
                                break l1;
                            case 3:
                                combined = 4;
                                break l1;
                            case 4:
                                combined = 3;
                                break l1;
                            case 5:
                                combined = 1;
                                break l1;
                            case 6:
                                combined = 2;
                                break l1;
                            case 7:
                                combined = 0;
                                break l1;
                        }
                        break l2;
                }
                // Reached only when rot is outside 1 to 7, or rot is 1 to 7 and flip is outside 1
                // to 7; the sum is then used unchanged.
                combined = rot + flip;
            }
        }
        int transform = combined;
        int rotW;
        int rotH;
        // The element's own turning transforms (4 to 7) swap its frame's width and height inside
        // the group.
        switch (rotation) {
            case 4:
            case 5:
            case 6:
            case 7:
                rotW = spriteH;
                rotH = spriteW;
                break;

            default:
                rotW = spriteW;
                rotH = spriteH;
                break;
        }
        // Moves the element to its mirrored place within the regionW x regionH group; e.g. with
        // mirror 2, a region 60 wide, offsetX 10 and rotW 16 give drawX = originX + 34, leaving
        // the tile 10 pixels from the right edge.
        switch (mirror) {
            case 1:
                drawY = originY + regionH - offsetY - rotH;
                break;

            case 2:
                drawX = originX + regionW - offsetX - rotW;
                break;

            case 3:
                drawX = originX + regionW - offsetX - rotW;
                drawY = originY + regionH - offsetY - rotH;
                break;

            case 4:
                // Mirrors 4 to 7 turn the group by 90 degrees, so the element's x and y offsets
                // trade places before any flip.
                drawX = originX + offsetY;
                drawY = originY + offsetX;
                break;

            case 5:
                drawX = originX + regionH - offsetY - rotH;
                drawY = originY + offsetX;
                break;

            case 6:
                drawX = originX + offsetY;
                drawY = (originY + regionW - rotW) - offsetX;
                break;

            case 7:
                drawX = originX + regionH - offsetY - rotH;
                drawY = originY + regionW - offsetX - rotW;
                break;
        }
        // Culled with the combined transform, so turned tiles are tested with swapped width and
        // height.
        if (!testScreenHit(drawX, drawY, spriteW, spriteH, transform)) {
            return;
        }
        // Converts map coordinates to viewport-local ones; 41 pixels are added to y except on
        // screen 10 or during GameScene.exitPhase.
        int localX = drawX - GameScreen.drawRect.x;
        int localY = drawY - GameScreen.drawRect.y;
        GameCanvas.drawSprite(withParams ? sceneFor(sceneType).getImage(imageIndex, (byte) arg1, (byte) arg2) : sceneFor(sceneType).getImage(imageIndex), localX, localY + ((GameEngine.currentScreen == 10 || GameScene.exitPhase) ? 0 : 41), transform);
    }

    /**
     * True when a palette is forced, or when srcPalette is non-negative and the element has a
     * positive aux value with bit 0 set.
     */
    private boolean usesPalette(TileLayer layer, int index) {
        if (alwaysUsePalette) {
            return true;
        }
        if (srcPalette >= 0 && layer.hasAux && layer.aux[index] > 0 && (layer.aux[index] & 1) == 1) {
            return true;
        }
        return false;
    }
}
