/*
 * Runs the front-end menus as one state machine. The static field state holds the current state,
 * setupScene advances it once per frame and reads input, paintScene draws what
 * GameEngine.currentScreen and state select, and enterState does each state's one-time setup.
 * Screen 1 asks whether to enable sound, and screen 2 plays the intro through states 30 to 34
 * before it switches to screen 10. Screen 10 hosts the main menu (20), settings (21), help (22),
 * two text pages (23, 24), the story scroll (25), map selection (26) and the continue prompt (44).
 * Pages open with a band animation counted in GameScreen.frameTick and panels with one counted in
 * GameScreen.pendingInput; a negative counter means the animation is done and input is accepted.
 */
package game.scene;

import app.core.GameCanvas;
import app.core.MapRenderer;
import app.resource.BinArchive;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps the sprite archives of this menu in instance fields and the progress of the story scroll
 * and help pages in static fields, so the static helpers below can be called without an instance.
 */
public final class MenuScreen2 extends GameScene {

    /**
     * Current menu state, static so other code can read it; in this class it changes only through
     * enterState, and the ++state in setupScene feeds straight into enterState.
     */
    public static byte state;
    /**
     * True while the confirmation panel of settings (21) or of the continue prompt (44) is shown
     * over the page; enterState clears it on entering either state.
     */
    private boolean inSubmenu;
    private BinArchive mainSprites;
    private BinArchive loadSprites;
    /**
     * Copied from resumeRequested at construction; when set, state 20 builds a 4-entry list with
     * the Config.rowYAlt layout instead of 7 entries at Config.rowY.
     */
    private boolean hasSave;
    private BinArchive miscSprites;
    /**
     * Stays true until drawBackground has played the black fade-in once; after that the background
     * is drawn without the overlay for the life of this instance.
     */
    private boolean fadingIn = true;
    /**
     * Horizontal offset of the background tiles, moved at the top of setupScene with a step of -8
     * between 0 and -136; 136 is also the tile width drawBackground uses.
     */
    private short scrollX;
    /**
     * Frame counter of the running animation, read differently per state: intro frames in 30..34,
     * row slide-in in 19, and a free-running count on screen 10.
     */
    private byte stepIndex;
    private boolean notOverlay;
    /**
     * Frame of the pointer sprite beside the main-menu rows; a move key restarts it at 0.
     */
    private byte cursorFrame;
    /**
     * True while the pointer animation started by a key press in state 20 is still running;
     * cleared once cursorFrame comes back to 0.
     */
    private boolean choiceActive;
    /**
     * Map-selection archive, static so it outlives one instance; enterState loads it only when it
     * is null, and tick releases and nulls it.
     */
    public static BinArchive msSprites;
    /**
     * Animated backdrop of map selection, created together with msSprites and released with it.
     */
    private MapRenderer msEffect;
    /**
     * Three drifting sprites for map selection, stored flat as (x, y, frame) triples: pieces[0..2]
     * is the first, pieces[3..5] the second, pieces[6..8] the third.
     */
    private short[] pieces;
    private BinArchive overlaySprites;
    /**
     * Story-scroll animations, created on the first call of drawStoryScroll and kept in static
     * fields after that.
     */
    private static MapRenderer picEffect;
    private static MapRenderer magicEffect;
    /**
     * True while the map-selection tip panel is shown; set on entry only when exactly one map is
     * open.
     */
    private boolean showingTips;
    /**
     * Counts ticks while the tip panel is open, so it can close itself or be dismissed by a key.
     */
    private byte tipTimer;
    /**
     * Snapshot of GameScreen.soundOn taken on entering settings; pressing the right soft key
     * restores sound from it.
     */
    private boolean soundOn;
    /**
     * Live sound switch toggled on the settings page and copied into GameScreen.soundOn on every
     * settings tick.
     */
    public static boolean soundEnabled;
    private static final int bannerY;
    /**
     * Line ranges of the icon blocks in the open help topic, as (first, last) pairs in ascending
     * order; null when the topic has no such blocks.
     */
    private static short[] wrapIndexes;
    /**
     * Set when a level is started from map selection, so the next MenuScreen2 built opens on map
     * selection again; the constructor reads and clears it.
     */
    public static boolean resumeRequested;
    /**
     * Y of the first story line; drawStoryScroll places line i at scrollOffset + 18 * i and exitTo
     * lowers it by one per tick.
     */
    private static short scrollOffset;
    /**
     * Story animation counter, kept in 0..41 by exitTo; drawStoryScroll uses it for the ring and
     * for the timing of magicEffect.
     */
    private static byte fadeFrame;

    /**
     * Map marker positions as (x, y) pairs, so map k sits at [2k] and [2k + 1]; the ten values
     * give five maps, e.g. map 2 at (112, 192).
     */
    private static final short[] positionTable;
    /**
     * Pointer position on the map screen, moved one eighth of the way per tick during a move and
     * snapped to the table entry at the end.
     */
    private short cursorX;
    private short cursorY;
    /**
     * Pointer animation counter; the sprite frame is cursorIndex >> 1.
     */
    private byte cursorIndex;
    /**
     * Phase of a pointer move: 0 idle, 1..7 moving, 8 arrive and reopen the panel, 9..15 wait, and
     * at 16 back to 0.
     */
    private byte cursorPhase;
    /**
     * Direction of the current move, true for right.
     */
    private boolean cursorDir;

    /**
     * The first state is map selection when a level start set resumeRequested, the intro (30) in
     * overlay mode, and the menu slide-in (19) otherwise. enterState runs before the archives
     * below are loaded; the states it can pick here only reset counters or load their own
     * archives, and all drawing happens later. If any archive fails to load, GameCanvas.stop is
     * called.
     */
    public MenuScreen2(boolean overlayMode) {
        super();
        this.exiting = false;
        this.hasSave = resumeRequested;
        this.scrollX = 0;
        this.pieces = new short[9];
        enterState(resumeRequested ? (byte) 26 : (overlayMode ? (byte) 30 : (byte) 19));
        // Cleared right after use, so only the one instance built after a level start resumes on
        // map selection.
        resumeRequested = false;
        this.notOverlay = !overlayMode;
        try {
            if (overlayMode) {
                // The overlay frames are drawn only in state 32, which the intro chain from state
                // 30 reaches, so they are loaded only in overlay mode.
                this.overlaySprites = new BinArchive("ov", 4, 4);
                // Each archive is closed right after it is built, before the next one opens, so at
                // most one stream is open at a time.
                this.overlaySprites.closeStream();
            }
            this.mainSprites = new BinArchive("mainmenu", 14, 14);
            this.mainSprites.closeStream();
            this.loadSprites = new BinArchive("load", 8, 8);
            this.loadSprites.closeStream();
            this.miscSprites = new BinArchive("misc", 63, 63);
            this.miscSprites.closeStream();
        } catch (Exception e) {
            GameCanvas.stop();
        }
    }

    /**
     * Stores the new state and runs its one-time setup; it draws nothing and reads no input.
     * States without a case only change the field.
     */
    private void enterState(byte newState) {
        state = newState;
        switch (newState) {
            case 19:
            case 31:
            case 32:
            case 33:
            case 34:
                // Restarts the animation of the slide-in (19) and of the intro stages 31 to 34.
                this.stepIndex = 0;
                return;
            case 20:
                // The main menu list lives in option slot 0 and is set up with 4 when a save
                // exists, 7 otherwise; paintScene and setupScene read the chosen row from
                // GameScreen.optionValue[0].
                GameScreen.initOption(this.hasSave ? 4 : 7, (byte) 1, 0, true, 0);
                return;
            case 21:
                // Settings use four option slots: 0 is the focused row, 1 the sound level, 2 the
                // difficulty and 3 the answer of the confirmation panel, preset to 1.
                GameScreen.initOption(2, (byte) 1, 0, true, 0);
                GameScreen.initOption(3, (byte) 0, 0, false, 1);
                // Holds 0 while sound is off, so the slot shows the level actually in effect.
                GameScreen.optionValue[1] = GameScreen.soundOn ? GameScreen.volumeLevel : 0;
                // Snapshot for the cancel path in setupScene, which restores sound from this
                // field.
                this.soundOn = GameScreen.soundOn;
                GameScreen.initOption(3, (byte) 0, 0, true, 2);
                GameScreen.optionValue[2] = GameScreen.difficulty;
                GameScreen.initOption(2, (byte) 1, 0, true, 3);
                GameScreen.optionValue[3] = 1;
                this.inSubmenu = false;
                return;
            case 22:
                openHelpTopics();
                return;
            case 23:
                // Plain text page 0; setupScene closes it back to the main menu.
                GameScreen.openTextPage(false, 0, 0);
                return;
            case 24:
                // Text page 1, the score page, whose odd lines paintScene fills with
                // GameScreen.bestScores.
                GameScreen.openTextPage(false, 1, 32);
                return;
            case 25:
                // The story archives go into the static MapRenderer.mainScene and frontScene, and
                // tick releases them; a load failure is ignored and the scroll still starts.
                startStoryScroll(3);
                try {
                    MapRenderer.mainScene = new BinArchive("pic", 127, 127);
                    MapRenderer.mainScene.closeStream();
                    MapRenderer.frontScene = new BinArchive("magic", 143, 143);
                    MapRenderer.frontScene.closeStream();
                    return;
                } catch (Exception e) {
                    return;
                }
            case 26:
                // msSprites is static, so the archive and msEffect are loaded only when no earlier
                // instance left them in place; if loading fails, the fields stay as they were.
                if (msSprites == null) {
                    try {
                        msSprites = new BinArchive("ms", 7, 7);
                        msSprites.closeStream();
                        this.msEffect = new MapRenderer(126, 0);
                    } catch (Exception e2) {
                    }
                }
                // One option per open map in slot 0; GameScreen.openMaps also bounds the pointer
                // moves in setupScene.
                GameScreen.initOption(GameScreen.openMaps, (byte) 0, 0, true, 0);
                // The pointer starts on the first pair of positionTable, which is map 0.
                this.cursorX = positionTable[0];
                this.cursorY = positionTable[1];
                this.cursorIndex = -1;
                this.cursorPhase = 0;
                // Zero starts the panel opening that stepPanelOpen plays; the panel accepts input
                // once pendingInput goes negative.
                GameScreen.pendingInput = 0;
                // With a single open map, a tip panel explains how further maps open.
                this.showingTips = GameScreen.openMaps == 1;
                this.tipTimer = 0;
                // Fills each (x, y, frame) triple by index mod 3: x from randomInRange(0, 240), y
                // from randomInRange(20, 220), frame from randomInRange(0, 2).
                for (int i = 0; i < this.pieces.length; i++) {
                    switch (i % 3) {
                        case 0:
                            this.pieces[i] = (short) GameScreen.randomInRange(0, 240);
                            break;
                        case 1:
                            this.pieces[i] = (short) GameScreen.randomInRange(20, 220);
                            break;
                        case 2:
                            this.pieces[i] = (short) GameScreen.randomInRange(0, 2);
                            break;
                    }
                }
                return;
            case 30:
                // Starts at -1, so counting past the limit of 6 in setupScene takes eight ticks
                // before state 31.
                this.stepIndex = -1;
                return;
            case 44:
                this.inSubmenu = false;
                return;
            default:
                return;
        }
    }

    static {
        bannerY = GameScreen.computeCenteredX(160, 3, 18, 4);
        positionTable = new short[]{66, 120, 148, 128, 112, 192, 128, 296, 81, 225};
    }

    /**
     * Resets the story animation: fadeFrame goes to 0 and the first line to y 283, near the bottom
     * of the 160..301 band drawStoryScroll clips to, so the text scrolls up from there. The
     * argument picks the page GameScreen.openTextPage loads.
     */
    public static final void startStoryScroll(int gameState) {
        fadeFrame = 0;
        GameScreen.openTextPage(false, gameState, 0);
        scrollOffset = 283;
    }

    /**
     * Draws one frame, chosen by GameEngine.currentScreen first and state second: screen 1 is the
     * sound prompt, screen 2 the intro states 31 to 34, and screen 10 (the code after the nested
     * ifs) the menu pages. Nothing is drawn once exiting is set or for other screens. The screen-1
     * prompt also reads its keys here, as setupScene has no branch for that screen.
     */
    protected final void paintScene(Graphics g) {
        int bx;
        String item;
        if (this.exiting) {
            return;
        }
        // Screen 10 skips this block and goes on at the stopSound call below.
        if (GameEngine.currentScreen != 10) {
            if (GameEngine.currentScreen != 2) {
                if (GameEngine.currentScreen == 1) {
                    GameCanvas.fillScreen(0);
                    g.drawImage(this.loadSprites.getImage(7), 120, 160, 33);
                    g.setColor(16777215);
                    // The prompt text asks whether to turn sound on, with yes and no on the soft
                    // keys.
                    g.drawString("开启声音？", 120, 165, 17);
                    GameScreen.drawTitleLine(true, false, "是", 0, 16777215, 16777215);
                    GameScreen.drawTitleLine(false, false, "否", 0, 16777215, 16777215);
                    // Soft key A answers yes and the right soft key no, because soundOn becomes
                    // the negation of the right-key test; either answer requests screen 2, the
                    // intro.
                    if (GameScreen.isSoftKeyA() || GameScreen.isSoftKeyRight()) {
                        GameScreen.soundOn = !GameScreen.isSoftKeyRight();
                        GameEngine.requestScreen(2);
                    }
                    // Copied on every frame, so soundEnabled and the snapshot follow
                    // GameScreen.soundOn even before an answer.
                    soundEnabled = GameScreen.soundOn;
                    this.soundOn = GameScreen.soundOn;
                    return;
                }
                return;
            }
            // All intro stages share the scrolling background and its fade-in.
            drawBackground(g);
            switch (state) {
                case 31:
                    // Steps 0 to 5 go to drawHint, where step 0 draws nothing, 1 and 2 draw image
                    // 4, and 3 to 5 draw image 3.
                    if (this.stepIndex <= 5) {
                        drawHint(g, this.stepIndex);
                        return;
                    }
                    return;
                case 32:
                    // Steps 0 to 3 show overlay frames 0 to 3, step 4 is a white flash, and steps
                    // 5 and 6 show frames 1 and 0, since the index is 6 - stepIndex there: the
                    // overlay plays forward, flashes and plays back.
                    if (this.stepIndex <= 6) {
                        if (this.stepIndex == 4) {
                            GameCanvas.fillScreen(16777215);
                        } else {
                            GameScreen.drawImageAligned(this.overlaySprites.getImage(0 + (this.stepIndex < 4 ? this.stepIndex : 6 - this.stepIndex)), 120, 160, 3, 0);
                        }
                    }
                    // Steps 6 to 9 place image 7 (steps 6, 7) or image 8 (steps 8, 9) along a
                    // path, e.g. step 8 at (181, 190); anchor 36 is Graphics.LEFT |
                    // Graphics.BOTTOM.
                    if (GameScreen.inRange(this.stepIndex, 6, 9)) {
                        int n = 0;
                        int by = 0;
                        switch (this.stepIndex) {
                            case 6:
                                n = 133;
                                by = 178;
                                break;
                            case 7:
                                n = 155;
                                by = 183;
                                break;
                            case 8:
                                n = 181;
                                by = 190;
                                break;
                            case 9:
                                n = 208;
                                by = 193;
                                break;
                        }
                        g.drawImage(this.mainSprites.getImage(this.stepIndex < 8 ? 7 : 8), n, by, 36);
                        return;
                    }
                    return;
                case 33:
                    // Image 6 sits at (46, 253) by default: step 0 puts it at (153, 246), step 1
                    // moves it to x 43, steps 2, 6 and 10 put it at y 252 and step 8 at y 254.
                    int ox = 46;
                    switch (this.stepIndex) {
                        case 0:
                            ox = 153;
                            bx = 246;
                            break;
                        case 2:
                        case 6:
                        case 10:
                            bx = 252;
                            break;
                        case 8:
                            bx = 254;
                            break;
                        default:
                            bx = 253;
                            if (this.stepIndex == 1) {
                                ox = 43;
                                break;
                            }
                            break;
                    }
                    g.drawImage(this.mainSprites.getImage(6), ox, bx, 36);
                    // Steps 6 to 9 also draw image 5 at x 59, 96, 137 and 173, from 59 plus the
                    // offset.
                    if (GameScreen.inRange(this.stepIndex, 6, 9)) {
                        int offset = 0;
                        switch (this.stepIndex) {
                            case 7:
                                offset = 37;
                                break;
                            case 8:
                                offset = 78;
                                break;
                            case 9:
                                offset = 114;
                                break;
                        }
                        g.drawImage(this.mainSprites.getImage(5), 59 + offset, 41, 36);
                        return;
                    }
                    return;
                case 34:
                    int ex = 0;
                    int ey = 0;
                    // While waiting for a key (steps 0 to 3) image 6 bobs over y 254, 253, 252,
                    // 253 and the two image-0 sprites over y 178, 179, 178, 177, one pixel per
                    // step.
                    if (this.stepIndex < 4) {
                        ex = 46;
                        ey = 253;
                        int aly = 178;
                        switch (this.stepIndex) {
                            case 0:
                                ey = 253 + 1;
                                break;
                            case 1:
                                aly = 178 + 1;
                                break;
                            case 2:
                                ey = 253 - 1;
                                break;
                            case 3:
                                aly = 178 - 1;
                                break;
                        }
                        g.drawImage(this.mainSprites.getImage(0), 26, aly, 36);
                        g.drawImage(this.mainSprites.getImage(0), 176, aly, 36);
                    } else {
                        // After a key, steps 4 to 7 move image 6 to (79, 248), (107, 242), (-25,
                        // 252) and (-135, 252), the last two past the left edge.
                        switch (this.stepIndex) {
                            case 4:
                                ex = 79;
                                ey = 248;
                                break;
                            case 5:
                                ex = 107;
                                ey = 242;
                                break;
                            case 6:
                                ex = -25;
                                ey = 252;
                                break;
                            case 7:
                                ex = -135;
                                ey = 252;
                                break;
                        }
                    }
                    g.drawImage(this.mainSprites.getImage(6), ex, ey, 36);
                    // The start hint shows only while waiting; setupScene jumps to step 4 on any
                    // key.
                    if (this.stepIndex < 4) {
                        GameScreen.showStartHint();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
        // Every frame drawn on screen 10 calls stopSound before drawing.
        GameCanvas.stopSound();
        drawBackground(g);
        // The hint index is stepIndex - 3, so hints appear for stepIndex 4 to 8 and index 0 draws
        // nothing.
        drawHint(g, this.stepIndex - 3);
        g.drawImage(this.mainSprites.getImage(2), 120, 318, 33);
        switch (state) {
            case 19:
                // Slide-in of the seven rows: row i is offset right by a multiple of dx (29 for
                // row 0, 22 for row 1, 14 for the rest). Up to step 2 every row is shifted by i *
                // dx; later, rows from stepIndex - 2 on keep (i - stepIndex + 2) * dx, so rows
                // settle one by one. E.g. at step 4 rows 0 to 2 sit at 120 and row 6 at 120 + 56;
                // from step 8 on all rows are in place.
                for (int i = 0; i < 7; i++) {
                    int dx = 0;
                    switch (i) {
                        case 0:
                            dx = 29;
                            break;
                        case 1:
                            dx = 22;
                            break;
                        default:
                            dx = 14;
                            break;
                    }
                    int xo = 0;
                    if (this.stepIndex < 8) {
                        if (this.stepIndex <= 2) {
                            xo = i * dx;
                        } else if (i >= this.stepIndex - 2) {
                            xo = (i - this.stepIndex + 2) * dx;
                        }
                    }
                    // The odd frame (i << 1) + 1 is the one state 20 uses for the chosen row, so
                    // during the slide-in every row shows that frame.
                    GameScreen.drawFrameFromGrid(this.mainSprites.getImage(10), (i << 1) + 1, 86, 20, 120 + xo, Config.rowY + (i * 20), 17, 0);
                }
                // From step 5 the pointer slides in 20 pixels per step: x = 63 - (9 - stepIndex) *
                // 20, so -17 at step 5 and 63 at step 9, staying at 63 from step 10.
                if (this.stepIndex >= 5) {
                    this.cursorFrame = this.stepIndex < 10 ? (this.stepIndex > 5 ? (byte) GameScreen.wrapValue(false, this.cursorFrame, 0, 3, -1) : 0) : 0;
                    int xo2 = this.stepIndex < 10 ? 9 - this.stepIndex : 0;
                    GameScreen.drawFrameFromGrid(this.mainSprites.getImage(12), this.cursorFrame, 20, 20, 63 - (xo2 * 20), Config.cursorRowY, 3, 0);
                    return;
                }
                return;
            case 20:
                // Each row draws frame 2i, plus one for the row in GameScreen.optionValue[0], so
                // even frames are normal and odd frames chosen.
                for (int i2 = 0; i2 < GameScreen.optionCount[0]; i2++) {
                    if (this.hasSave) {
                        GameScreen.drawFrameFromGrid(this.mainSprites.getImage(-4), 10 + (i2 << 1) + (i2 == GameScreen.optionValue[0] ? 1 : 0), 59, 13, 120, (this.hasSave ? Config.rowYAlt : Config.rowY) + (i2 * 20), 17, 0);
                    } else {
                        GameScreen.drawFrameFromGrid(this.mainSprites.getImage(10), (i2 << 1) + (i2 == GameScreen.optionValue[0] ? 1 : 0), 86, 20, 120, (this.hasSave ? Config.rowYAlt : Config.rowY) + (i2 * 20), 17, 0);
                    }
                }
                // The pointer follows the chosen row at base + 6 + 20 * row, e.g. row 2 at base +
                // 46.
                GameScreen.drawFrameFromGrid(this.mainSprites.getImage(12), this.cursorFrame, 20, 20, 63, ((this.hasSave ? Config.rowYAlt : Config.rowY) + 6) + (20 * GameScreen.optionValue[0]), 3, 0);
                return;
            case 21:
                // The band is drawn from the first tick, but the page content waits until
                // GameScreen.frameTick has gone negative.
                drawMenuBar(false, false, true);
                if (GameScreen.frameTick < 0) {
                    // The confirmation panel is drawn over the page, and its two answers appear
                    // only once its own animation in pendingInput is done; the answer equal to
                    // optionValue[3] gets its source offset raised by 16.
                    if (this.inSubmenu) {
                        drawMenuBar(true, false, true);
                        if (GameScreen.pendingInput < 0) {
                            GameScreen.bufferRect.setBounds(0, 62, 75, 12);
                            GameScreen.drawImageClipped(this.mainSprites.getImage(1), GameScreen.bufferRect, 120, 119, 17, 0);
                            for (int i3 = 1; i3 <= 2; i3++) {
                                int y = i3 + 13 + (GameScreen.optionValue[3] == i3 - 1 ? 16 : 0);
                                GameScreen.drawCharacterRow(this.mainSprites.getImage(1), true, 11, 12, 0, y, y, 120, 119 + (i3 * 35), 17);
                            }
                            return;
                        }
                        return;
                    }
                    // The soft-key labels read OK and Back.
                    GameScreen.drawTitleLine(true, false, "确定", 16, Colors.textColor, Colors.textColor);
                    GameScreen.drawTitleLine(false, false, "返回", 16, Colors.textColor, Colors.textColor);
                    // Two settings rows at y 132 and 160 (132 + 28 * row); the focused row takes
                    // glyphs 16 further on, the same offset used across this page for the
                    // highlighted look.
                    for (int i4 = 0; i4 < 2; i4++) {
                        int max = i4 << 1;
                        int Y = i4 == GameScreen.optionValue[0] ? max + 16 : max;
                        GameScreen.drawCharacterRow(this.mainSprites.getImage(1), true, 11, 12, 0, Y, Y + (i4 == 2 ? 3 : 1), 76, 132 + (i4 * 28), 6);
                        if (i4 < 2) {
                            switch (i4) {
                                // Row 0 is sound: after the paired glyphs and a panel-colour box,
                                // an 11 by 12 clip at (137, 126) shows one slice of misc image 11,
                                // the one 24 pixels down when soundEnabled and the one 36 down
                                // otherwise. The clip is then reset to the full 240 by 320 screen.
                                case 0:
                                    for (int i5 = 0; i5 < 2; i5++) {
                                        int y2 = 33 + (i4 == GameScreen.optionValue[0] ? 2 : 0);
                                        GameScreen.drawCharacterRow(this.mainSprites.getImage(1), true, 11, 12, 0, y2, y2, 120 + (i5 == 1 ? 33 : 0), 126, 20);
                                    }
                                    GameScreen.drawLineColored(Colors.panelColor, 126, 126, 33, 12);
                                    Image img2 = this.miscSprites.getImage(11);
                                    int y3 = soundEnabled ? 24 : 36;
                                    GameCanvas.graphics.setClip(137, 126, 11, 12);
                                    GameCanvas.graphics.drawImage(img2, 115, 126 - y3, 20);
                                    GameCanvas.graphics.setClip(0, 0, 240, 320);
                                    break;
                                case 1:
                                    for (int i6 = 0; i6 < 2; i6++) {
                                        int y4 = 33 + (i4 == GameScreen.optionValue[0] ? 2 : 0);
                                        GameScreen.drawCharacterRow(this.mainSprites.getImage(1), true, 11, 12, 0, y4, y4, 120 + (i6 == 1 ? 33 : 0), 154, 20);
                                    }
                                    GameScreen.drawLineColored(Colors.panelColor, 126, 154, 33, 12);
                                    // Row 1 is difficulty: the glyph offset is 8 + 2 * difficulty,
                                    // plus 16 when that row has focus, e.g. difficulty 2 on the
                                    // focused row gives 28.
                                    int y5 = (8 + (GameScreen.optionValue[2] << 1)) + (GameScreen.optionValue[0] == 1 ? 16 : 0);
                                    GameScreen.drawCharacterRow(this.mainSprites.getImage(1), true, 11, 12, 0, y5, y5 + 1, 131, 132 + (i4 * 28), 6);
                                    break;
                            }
                            // Marker glyph at x 98, offset 32 normally and 34 on the focused row.
                            int Y2 = 32 + (i4 == GameScreen.optionValue[0] ? 2 : 0);
                            GameScreen.drawCharacterRow(this.mainSprites.getImage(1), true, 11, 12, 0, Y2, Y2, 98, 132 + (i4 * 28), 6);
                        }
                    }
                    return;
                }
                return;
            case 22:
                drawTextPage(g);
                return;
            case 23:
                drawMenuBar(false, false, true);
                if (GameScreen.frameTick < 0) {
                    GameScreen.drawTitleLine(false, false, "返回", 16, Colors.textColor, Colors.textColor);
                    GameScreen.renderTextPage(g);
                    return;
                }
                return;
            case 24:
                drawMenuBar(false, false, true);
                if (GameScreen.frameTick < 0) {
                    GameScreen.bufferRect.setBounds(47, 48, 41, 14);
                    GameScreen.drawImageClipped(this.mainSprites.getImage(1), GameScreen.bufferRect, 120, 25, 17, 0);
                    // The score page draws its title slice, the Back label and the text, then
                    // writes a score at the right edge (anchor 24 is Graphics.RIGHT |
                    // Graphics.TOP) of each odd text line.
                    GameScreen.drawTitleLine(false, false, "返回", 16, Colors.textColor, Colors.textColor);
                    GameScreen.renderTextPage(g);
                    g.setColor(16777215);
                    // i7 starts at the first odd visible line, and bestScores[i7 >> 1] is drawn
                    // while i7 is at most 15 and still visible, so eight scores (indexes 0 to 7)
                    // fit. E.g. topLine 2 gives i7 = 3, score 1 at y 24 + 18 + topPos.
                    int i7 = GameScreen.topLine + ((GameScreen.topLine & 1) == 0 ? 1 : 0);
                    int iMax = GameScreen.topLine + GameScreen.visibleLines;
                    while (i7 <= 15) {
                        if (i7 >= iMax) {
                            return;
                        }
                        g.drawString(String.valueOf(GameScreen.bestScores[i7 >> 1]), 231, 24 + ((i7 - GameScreen.topLine) * 18) + GameScreen.topPos, 24);
                        i7 += 2;
                    }
                    return;
                }
                return;
            case 25:
                drawStoryScroll(g, false);
                return;
            case 26:
                GameCanvas.fillScreen(Colors.bgFill);
                // Map selection draws its backdrop first, then the pointer, the drifting pieces
                // and the panel on top.
                this.msEffect.paintGroup(false, 0, 0, 0, 20, 0, (byte) 0, true, (byte) 127, (byte) 127);
                // The marker under the pointer shows only while no move is running.
                if (this.cursorPhase == 0) {
                    GameScreen.drawFrameFromGrid(msSprites.getImage(6), this.cursorIndex >> 1, 28, 28, this.cursorX, this.cursorY, 3, 0);
                }
                GameScreen.drawFrameFromGrid(this.mainSprites.getImage(12), this.cursorIndex >> 1, 20, 20, this.cursorX, this.cursorY, 3, 0);
                // Each piece is drawn only if its 42 by 20 box meets GameScreen.drawRect.
                for (int i8 = 0; i8 < 3; i8++) {
                    GameScreen.bufferRect.setBounds((int) this.pieces[i8 * 3], (int) this.pieces[(i8 * 3) + 1], 42, 20);
                    if (GameScreen.bufferRect.intersects(GameScreen.drawRect)) {
                        GameScreen.drawFrameFromGrid(msSprites.getImage(5), this.pieces[(i8 * 3) + 2], 42, 20, (int) this.pieces[i8 * 3], (int) this.pieces[(i8 * 3) + 1], 20, 0);
                    }
                }
                // The panel is hidden during move phases 1 to 8 and comes back from phase 9, while
                // stepPanelOpen replays its opening from the pendingInput of 0 set at phase 8.
                if (!GameScreen.inRange(this.cursorPhase, 1, 8)) {
                    drawPanel(g, 48, 44);
                    if (GameScreen.pendingInput < 0) {
                        GameScene.drawSpecialIcon(GameScreen.optionValue[0], 48);
                    }
                }
                if (this.cursorPhase == 0 && GameScreen.pendingInput < 0) {
                    // The Enter label appears only when the pointer is idle and the panel is fully
                    // open.
                    GameScreen.drawTitleLine(true, true, "进入", 0, Colors.textColor, Colors.textColor);
                }
                GameScreen.drawTitleLine(false, true, "返回", 0, Colors.textColor, Colors.textColor);
                // The tip panel covers the map panel with three lines: only the first level can be
                // chosen, and playing arcade mode opens the other levels in turn.
                if (this.showingTips && GameScreen.pendingInput < 0) {
                    drawMenuBar(true, false, true);
                    g.setColor(Colors.textColor);
                    int i9 = 133;
                    for (int i10 = 0; i10 < 3; i10++) {
                        switch (i10) {
                            case 0:
                                item = "仅第一关可供选择";
                                break;
                            case 1:
                                item = "进行街机模式可以";
                                break;
                            default:
                                item = "依次开启其余关卡";
                                break;
                        }
                        g.drawString(item, 120, i9, 17);
                        i9 += 18;
                    }
                    return;
                }
                return;
            case 44:
                drawMenuBar(false, false, true);
                if (GameScreen.frameTick < 0) {
                    // The confirmation asks whether to start a new game and warns that past
                    // records will be cleared; the answer matching optionValue[0] is drawn in
                    // yellow (0xFFFF00).
                    if (this.inSubmenu) {
                        drawMenuBar(true, true, true);
                        if (GameScreen.pendingInput < 0) {
                            g.setColor(Colors.textColor);
                            g.drawString("开始新游戏？", 120, 134, 33);
                            g.drawString("以往记录将被清除！", 120, 152, 33);
                            g.setColor(GameScreen.optionValue[0] == 0 ? 16776960 : Colors.textColor);
                            g.drawString("是", 120, 168, 17);
                            g.setColor(GameScreen.optionValue[0] == 1 ? 16776960 : Colors.textColor);
                            g.drawString("否", 120, 186, 17);
                            return;
                        }
                        return;
                    }
                    // Without the panel the page asks whether to continue, with yes and no on the
                    // soft keys.
                    g.setColor(Colors.textColor);
                    g.drawString("继续游戏？", 120, 160, 33);
                    GameScreen.drawTitleLine(true, false, "是", 16, Colors.textColor, Colors.textColor);
                    GameScreen.drawTitleLine(false, false, "否", 16, Colors.textColor, Colors.textColor);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Draws the story screen: yellow text scrolling in the lower band y 160..301 and an animated
     * picture in the upper 160 pixels. allOrNone picks the right soft-key label, the ending text
     * when true and the skip text otherwise.
     */
    public static final void drawStoryScroll(Graphics g, boolean allOrNone) {
        GameCanvas.fillScreen(0);
        GameScreen.drawTitleLine(false, false, allOrNone ? "剧终" : "忽略", 0, 16777215, 16777215);
        g.setClip(0, 160, 240, 141);
        // Every line is drawn 18 pixels below the one before from scrollOffset, and the clip hides
        // those outside the band.
        for (int i = 0; i < GameScreen.totalsLines; i++) {
            g.setColor(16776960);
            g.drawString(GameScreen.txtFile.getLine(i), 10, (scrollOffset + (i * 18)) - 1, 20);
        }
        g.setClip(0, 0, 240, 320);
        g.setClip(0, 0, 240, 160);
        Enemy.paintRing(g, 120, 100, fadeFrame);
        if (picEffect == null) {
            picEffect = new MapRenderer(159, 0);
            magicEffect = new MapRenderer(204, 1);
        }
        picEffect.paintGroup(false, 0, 120, 100, 33, 0, (byte) 0, true, (byte) 127, (byte) 127);
        // magicEffect plays while fadeFrame is 9 to 30, frame ((fadeFrame - 9) >> 1) + 21, so 21
        // at 9 and 31 at 30, one frame per two ticks.
        if (GameScreen.inRange(fadeFrame, 9, 30)) {
            magicEffect.paintGroup(false, 0, 120, 124, 33, 0, (byte) (((fadeFrame - 9) >> 1) + 21), true, (byte) 127, (byte) 127);
        }
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Writes 0 to record slot 1, saves the records and reloads the game state, then enters the
     * given state. It serves the settings panel (back to 20) and the new-game answer of state 44
     * (on to the story, 25).
     */
    private void changeState(byte state2) {
        GameCanvas.writeByte((byte) 0, 1);
        GameCanvas.saveRecords();
        GameScreen.loadGameState(false);
        enterState(state2);
    }

    /**
     * Updates the help page and returns true only when the user leaves help, which the caller
     * turns into a return to the main menu. On the topic index, soft key A opens the chosen topic
     * and builds wrapIndexes for it. Inside a topic the right soft key goes back to the index.
     * Nothing is read until the band animation in GameScreen.frameTick has finished.
     */
    public static final boolean updateHelpTopics() {
        int count = 0;
        advanceMenuIndex(false);
        if (GameScreen.frameTick < 0) {
            GameScreen.scrollByInput();
            if (GameScreen.inIndexList) {
                GameScreen.handleOption(0, false);
                if (GameScreen.closeTextPage()) {
                    GameScreen.playSoundEffect(3);
                    GameScreen.pagedText = false;
                    return true;
                } else if (GameScreen.isSoftKeyA()) {
                    GameScreen.openTextPage(false, 2, 0);
                    // Count of icon blocks in topics 1, 2, 8 and 9; the other topics have none,
                    // and wrapIndexes stays null for them.
                    switch (GameScreen.optionValue[0]) {
                        case 1:
                            count = 13;
                            break;
                        case 2:
                            count = 9;
                            break;
                        case 8:
                            count = 6;
                            break;
                        case 9:
                            count = 4;
                            break;
                    }
                    wrapIndexes = null;
                    if (count == 0) {
                        return false;
                    }
                    // pairs of first/last line indexes of each marked ("\") block
                    wrapIndexes = new short[(count << 1)];
                    int i = GameScreen.levelTextIdx[GameScreen.optionValue[0]] + 1;
                    int j = 0;
                    while (i < GameScreen.levelTextIdx[GameScreen.optionValue[0]] + 2 + GameScreen.totalsLines) {
                        if ((j & 1) == 0) {
                            if (GameScreen.txtFile.getLine(i).length() > 0 && GameScreen.txtFile.getLine(i).substring(0, 1).equals("\\")) {
                                int next = j + 1;
                                wrapIndexes[j] = (short) i;
                                j = next;
                            }
                        } else if (GameScreen.txtFile.getLine(i).length() == 0 || !GameScreen.txtFile.getLine(i).substring(0, 1).equals("\\")) {
                            wrapIndexes[j] = (short) (i - 1);
                            j++;
                        }
                        i++;
                    }
                    return false;
                } else {
                    return false;
                }
            } else if (!GameScreen.isSoftKeyRight()) {
                return false;
            } else {
                GameScreen.openTextPage(true, 2, 0);
                GameScreen.playSoundEffect(3);
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Starts the help page: frameTick 0 replays the band animation, savedTop 0 resets the saved
     * scroll, and the index list of 10 topics goes into option slot 0.
     */
    public static final void openHelpTopics() {
        GameScreen.frameTick = 0;
        GameScreen.pagedText = true;
        GameScreen.savedTop = 0;
        GameScreen.openTextPage(true, 2, 0);
        GameScreen.initOption(10, (byte) 1, 0, false, 0);
    }

    /**
     * Draws the help page; inside a topic it also draws each icon block over the text, with its
     * icon left of the lines and the lines without their leading backslash. The OK label shows
     * only on the index list.
     */
    public static final void drawTextPage(Graphics g) {
        drawMenuBar(false, false, true);
        if (GameScreen.frameTick < 0) {
            if (GameScreen.inIndexList) {
                GameScreen.drawTitleLine(true, false, "确定", 16, Colors.textColor, Colors.textColor);
            }
            GameScreen.drawTitleLine(false, false, "返回", 16, Colors.textColor, Colors.textColor);
            GameScreen.renderTextPage(g);
            if (!GameScreen.inIndexList && wrapIndexes != null) {
                // Drawing is clipped below the 25-pixel header while blocks are drawn.
                g.setClip(0, 25, 240, 295);
                int iconIndex = 0;
                int i = GameScreen.topLine;
                int j = 0;
                // Walks the visible lines; on a marked line it searches the pairs for the block
                // holding it. j only moves forward, which works because the pairs are in ascending
                // order and so are the lines.
                while (i < GameScreen.topLine + GameScreen.visibleLines) {
                    if (GameScreen.txtFile.getLine(i).length() <= 0 || !GameScreen.txtFile.getLine(i).substring(0, 1).equals("\\")) {
                        i++;
                    } else {
                        while (true) {
                            if (j >= wrapIndexes.length) {
                                break;
                            } else if (wrapIndexes[j] >= GameScreen.topLine + GameScreen.visibleLines) {
                                i = GameScreen.topLine + GameScreen.visibleLines;
                                break;
                            } else if (GameScreen.inRange(i, (int) wrapIndexes[j], (int) wrapIndexes[j + 1])) {
                                // The icon comes from the topic and the block number j >> 1: topic
                                // 1 uses a fixed table, topic 2 starts at 7, topic 8 at 0 and
                                // topic 9 at -1.
                                switch (GameScreen.optionValue[0]) {
                                    case 1:
                                        switch (j >> 1) {
                                            case 0:
                                                iconIndex = 35;
                                                break;
                                            case 1:
                                                iconIndex = 28;
                                                break;
                                            case 2:
                                                iconIndex = 31;
                                                break;
                                            case 3:
                                                iconIndex = 29;
                                                break;
                                            case 4:
                                                iconIndex = 32;
                                                break;
                                            case 5:
                                                iconIndex = 39;
                                                break;
                                            case 6:
                                                iconIndex = 33;
                                                break;
                                            case 7:
                                                iconIndex = 30;
                                                break;
                                            case 8:
                                                iconIndex = 36;
                                                break;
                                            case 9:
                                                iconIndex = 34;
                                                break;
                                            case 10:
                                                iconIndex = 38;
                                                break;
                                            case 11:
                                                iconIndex = 37;
                                                break;
                                            case 12:
                                                iconIndex = 40;
                                                break;
                                        }
                                        break;
                                    case 2:
                                        iconIndex = 7 + (j >> 1);
                                        break;
                                    case 8:
                                        iconIndex = 0 + (j >> 1);
                                        break;
                                    case 9:
                                        iconIndex = -1 + (j >> 1);
                                        break;
                                }
                                if (GameScreen.optionValue[0] != 9) {
                                    // The icon is placed at x 10 with its y on the line after the
                                    // block end, 25 + (end + 1 - topLine) * 18, e.g. end 12 with
                                    // topLine 10 gives y 79; topics up to 2 read from
                                    // GameScreen.menuFile and the rest from GameScreen.ohFile.
                                    GameScreen.drawImageAligned(pickSprites(GameScreen.optionValue[0] <= 2).getImage(iconIndex), 10, 25 + (((wrapIndexes[j + 1] + 1) - GameScreen.topLine) * 18), 36, 0);
                                } else {
                                    GameScreen.bufferRect.setBounds(0, 0, pickSprites(false).getWidthLowByte(iconIndex), 0);
                                    GameScreen.drawImageClipped(pickSprites(false).getImage(iconIndex), GameScreen.bufferRect, 31, 25 + (((wrapIndexes[j + 1] + 1) - GameScreen.topLine) * 18), 33, 0);
                                    iconIndex = -3;
                                }
                                // Each block line longer than one character is drawn from its
                                // second character, indented by the icon width from
                                // getWidthLowByte.
                                int k = wrapIndexes[j];
                                while (k <= wrapIndexes[j + 1]) {
                                    if (GameScreen.txtFile.getLine(k).length() > 1) {
                                        g.drawString(GameScreen.txtFile.getLine(k).substring(1), 10 + pickSprites(GameScreen.optionValue[0] <= 2).getWidthLowByte(iconIndex), 24 + ((k - GameScreen.topLine) * 18) + GameScreen.topPos, 20);
                                    }
                                    k++;
                                }
                                // Moves to the block end; the i++ after the loop then goes past
                                // it.
                                i = wrapIndexes[j + 1];
                                break;
                            } else {
                                j += 2;
                            }
                        }
                        i++;
                    }
                }
                g.setClip(0, 0, 240, 320);
            }
        }
    }

    /**
     * Picks the help icon archive: GameScreen.menuFile for true, GameScreen.ohFile for false.
     */
    private static final BinArchive pickSprites(boolean bLight) {
        if (bLight) {
            return GameScreen.menuFile;
        }
        return GameScreen.ohFile;
    }

    /**
     * Releases every archive and effect this menu loaded and nulls the references, including the
     * static msSprites and the story archives in MapRenderer. mainSprites, loadSprites and
     * miscSprites are released without a null check, so this expects the constructor to have
     * loaded them.
     */
    protected final void tick() {
        this.mainSprites.release();
        this.mainSprites = null;
        this.loadSprites.release();
        this.loadSprites = null;
        this.miscSprites.release();
        this.miscSprites = null;
        this.pieces = null;
        if (msSprites != null) {
            msSprites.release();
            msSprites = null;
            this.msEffect.release();
            this.msEffect = null;
        }
        if (this.overlaySprites != null) {
            this.overlaySprites.release();
            this.overlaySprites = null;
        }
        if (MapRenderer.mainScene != null) {
            MapRenderer.mainScene.release();
            MapRenderer.mainScene = null;
            MapRenderer.frontScene.release();
            MapRenderer.frontScene = null;
        }
    }

    /**
     * Per-frame update: moves the background and then advances the state selected by
     * GameEngine.currentScreen. Screen 2 steps the intro stages and screen 10 handles the input of
     * each menu state; other screens only move the background.
     */
    protected final void setupScene() {
        this.scrollX = (short) GameScreen.wrapValue(true, this.scrollX, 0, -136, -8);
        switch (GameEngine.currentScreen) {
            case 2:
                switch (state) {
                    case 34:
                        // Before a key, steps 0 to 3 loop through GameScreen.wrapValue; any
                        // pending key jumps to step 4, which starts the exit motion.
                        if (this.stepIndex < 4) {
                            this.stepIndex = (byte) GameScreen.wrapValue(false, this.stepIndex, 0, 3, 1);
                            if (GameScreen.hasPendingKey()) {
                                this.stepIndex = 4;
                                return;
                            }
                            return;
                        }
                        this.stepIndex = (byte) (this.stepIndex + 1);
                        // After step 7 the intro ends: screen 10 is requested and the menu
                        // slide-in (19) starts.
                        if (this.stepIndex > 7) {
                            GameEngine.requestScreen(10);
                            enterState((byte) 19);
                            return;
                        }
                        return;
                    default:
                        // Limits per stage: 30 runs eight ticks (from -1), 31 eight, 32 and 33
                        // twelve, before ++state moves on, so the chain runs 30, 31, 32, 33, 34
                        // and 34 is handled above.
                        int limit = 0;
                        switch (state) {
                            case 30:
                                limit = 6;
                                break;
                            case 31:
                                limit = 7;
                                break;
                            case 33:
                                if (this.stepIndex >= 4) {
                                    this.notOverlay = true;
                                }
                                // falls through
                            case 32:
                                limit = 11;
                                break;
                        }
                        this.stepIndex = (byte) (this.stepIndex + 1);
                        if (this.stepIndex > limit) {
                            enterState(++state);
                        }
                        return;
                }
            case 10:
                // The slide-in runs until stepIndex passes 11, then the main menu opens.
                if (state == 19) {
                    this.stepIndex = (byte) (this.stepIndex + 1);
                    if (this.stepIndex > 11) {
                        enterState((byte) 20);
                    }
                    return;
                }
                if (state == 20) {
                    GameScreen.handleOption(0, true);
                    // A move or soft key B restarts the pointer animation; it then runs until its
                    // frame comes back to 0.
                    if (GameScreen.isUpKey() || GameScreen.isDownKey() || GameScreen.isSoftKeyB()) {
                        this.choiceActive = true;
                        this.cursorFrame = 0;
                    } else if (this.choiceActive) {
                        this.cursorFrame = (byte) GameScreen.wrapValue(false, this.cursorFrame, 0, 3, 1);
                        if (this.cursorFrame == 0) {
                            this.choiceActive = false;
                        }
                    }
                    if (GameScreen.isSoftKeyA()) {
                        // frameTick 0 starts the band for the page about to open; states 21 to 24
                        // and 44 wait for it to go negative.
                        GameScreen.frameTick = 0;
                        switch (GameScreen.optionValue[0]) {
                            case 0:
                                GameScreen.playSoundEffect(3);
                                // With levelNumber 0 Start goes to the story; otherwise it asks
                                // whether to continue.
                                switch (GameScreen.levelNumber) {
                                    case 0:
                                        enterState((byte) 25);
                                        break;
                                    default:
                                        enterState((byte) 44);
                                        break;
                                }
                                break;
                            case 1:
                                enterState((byte) 24);
                                break;
                            case 2:
                                // Rows 2 and 6 leave for screens 125 and 124, and sound is stopped
                                // before 124.
                                GameEngine.requestScreen(125);
                                break;
                            case 3:
                                enterState((byte) 21);
                                break;
                            case 4:
                                enterState((byte) 22);
                                break;
                            case 5:
                                enterState((byte) 23);
                                break;
                            case 6:
                                GameCanvas.stopSound();
                                GameEngine.requestScreen(124);
                                break;
                        }
                    }
                } else if (state == 21) {
                    advanceMenuIndex(false);
                    if (this.inSubmenu) {
                        // The confirmation panel must finish opening before handleOption reads it;
                        // answer 0 runs changeState back to the main menu, and answer 1 only
                        // closes the panel.
                        advanceMenuIndex(true);
                        if (GameScreen.pendingInput < 0) {
                            GameScreen.handleOption(3, true);
                            if (GameScreen.isSoftKeyA()) {
                                GameScreen.playSoundEffect(3);
                                this.inSubmenu = false;
                                switch (GameScreen.optionValue[3]) {
                                    case 0:
                                        changeState((byte) 20);
                                        break;
                                }
                            }
                        }
                    } else if (GameScreen.frameTick < 0) {
                        GameScreen.handleOption(0, true);
                        switch (GameScreen.optionValue[0]) {
                            case 0:
                                // The keys 52 and 54 are Canvas.KEY_NUM4 and KEY_NUM6; with -3 and
                                // -4 they toggle soundVolume between 80 and 0, and any value other
                                // than 80 becomes 80.
                                switch (GameCanvas.justPressedKey) {
                                    case -4:
                                    case -3:
                                    case 52:
                                    case 54:
                                        GameScreen.playSoundEffect(2);
                                        if (GameCanvas.soundVolume == 80) {
                                            GameCanvas.soundVolume = 0;
                                        } else {
                                            GameCanvas.soundVolume = 80;
                                        }
                                        soundEnabled = GameCanvas.soundVolume > 0;
                                        break;
                                }
                                break;
                            case 1:
                                GameScreen.handleOption(2, true);
                                break;
                        }
                        // Cancel restores sound from the snapshot and rebuilds the volume as
                        // volumeLevel * 80 / 3, e.g. level 3 gives 80 and level 2 gives 53.
                        if (GameScreen.isSoftKeyRight()) {
                            soundEnabled = GameScreen.soundOn = this.soundOn;
                            GameCanvas.soundVolume = GameScreen.soundOn ? (GameScreen.volumeLevel * 80) / 3 : 0;
                            GameScreen.playSoundEffect(3);
                            enterState((byte) 20);
                        }
                        if (GameScreen.isSoftKeyA()) {
                            switch (GameScreen.optionValue[0]) {
                                case 2:
                                    this.inSubmenu = true;
                                    GameScreen.pendingInput = 0;
                                    GameScreen.playSoundEffect(3);
                                    break;
                                default:
                                    // OK on rows 0 and 1 commits: soundOn from slot 1, difficulty
                                    // from slot 2, volumeLevel and difficulty written to record
                                    // slots 17 and 33 and saved, then back to the main menu.
                                    GameScreen.soundOn = GameScreen.optionValue[1] > 0;
                                    if (GameScreen.soundOn) {
                                        GameScreen.volumeLevel = (byte) GameScreen.optionValue[1];
                                    }
                                    GameScreen.difficulty = (byte) GameScreen.optionValue[2];
                                    GameCanvas.writeByte(GameScreen.volumeLevel, 17);
                                    GameCanvas.writeByte(GameScreen.difficulty, 33);
                                    GameCanvas.saveRecords();
                                    GameScreen.playSoundEffect(3);
                                    enterState((byte) 20);
                                    this.soundOn = GameCanvas.soundVolume > 0;
                                    break;
                            }
                        }
                        // Runs on every settings tick after the branches above, so
                        // GameScreen.soundOn always ends equal to the live toggle.
                        GameScreen.soundOn = soundEnabled;
                    }
                } else if (state == 44) {
                    advanceMenuIndex(false);
                    if (GameScreen.frameTick < 0) {
                        if (this.inSubmenu) {
                            advanceMenuIndex(true);
                            if (GameScreen.pendingInput < 0) {
                                GameScreen.handleOption(0, true);
                                // The answer is taken on soft key B: 0 goes through changeState to
                                // the story, and 1 continues the current level at screen 11 +
                                // levelNumber.
                                if (GameScreen.isSoftKeyB()) {
                                    switch (GameScreen.optionValue[0]) {
                                        case 0:
                                            changeState((byte) 25);
                                            break;
                                        case 1:
                                            GameEngine.requestScreen(11 + GameScreen.levelNumber);
                                            break;
                                    }
                                }
                            }
                        } else if (GameScreen.isSoftKeyA()) {
                            GameEngine.requestScreen(11 + GameScreen.levelNumber);
                        } else if (GameScreen.isSoftKeyRight()) {
                            this.inSubmenu = true;
                            GameScreen.pendingInput = 0;
                            GameScreen.initOption(2, (byte) 1, 0, true, 0);
                            GameScreen.optionValue[0] = 1;
                        }
                    }
                } else if (state == 22) {
                    if (updateHelpTopics()) {
                        enterState((byte) 20);
                    }
                } else if (state == 23) {
                    advanceMenuIndex(false);
                    GameScreen.scrollByInput();
                    if (GameScreen.frameTick < 0 && GameScreen.closeTextPage()) {
                        GameScreen.playSoundEffect(3);
                        enterState((byte) 20);
                    }
                } else if (state == 24) {
                    advanceMenuIndex(false);
                    GameScreen.scrollByInput();
                    if (GameScreen.frameTick < 0 && GameScreen.closeTextPage()) {
                        GameScreen.playSoundEffect(3);
                        enterState((byte) 20);
                    }
                } else if (state == 25) {
                    // The story runs through exitTo and leaves for screen 11.
                    exitTo(11);
                } else if (state == 26) {
                    // Runs the pointer animation counter, whose sprite frame is cursorIndex >> 1.
                    this.cursorIndex = (byte) GameScreen.wrapValue(false, this.cursorIndex, 0, 7, 1);
                    // Each piece drifts left one pixel per tick. Once fully off the left edge (x
                    // <= -42), chanceOneIn is asked with x + 142, an argument that drops by one
                    // per extra tick, e.g. 100 at x -42 and 92 at x -50. On success the piece
                    // reappears at x 240 to 480 with a new y and frame.
                    for (int i = 0; i < 9; i += 3) {
                        this.pieces[i]--;
                        if (this.pieces[i] <= -42 && GameScreen.chanceOneIn((this.pieces[i] - -42) + 100)) {
                            this.pieces[i] = (short) (GameScreen.randomInRange(0, 240) + 240);
                            this.pieces[i + 1] = (short) GameScreen.randomInRange(20, 220);
                            this.pieces[i + 2] = (short) GameScreen.randomInRange(0, 2);
                        }
                    }
                    // Advances the panel opening started by enterState or by move phase 8.
                    stepPanelOpen(true);
                    if (this.showingTips) {
                        if (GameScreen.pendingInput < 0) {
                            this.tipTimer = (byte) (this.tipTimer + 1);
                            // The tips close after 64 ticks, or after 8 ticks when a key is
                            // pending.
                            if (this.tipTimer > 64 || (this.tipTimer > 8 && GameScreen.hasPendingKey())) {
                                this.showingTips = false;
                            }
                        }
                    } else {
                        // An idle pointer takes left or right once the panel is open; the
                        // direction is kept and phase 1 begins.
                        if (this.cursorPhase <= 0) {
                            if (GameScreen.pendingInput < 0) {
                                GameScreen.handleOption(0, false);
                                if (GameScreen.isLeftKey() || GameScreen.isRightKey()) {
                                    this.cursorDir = GameScreen.isRightKey();
                                    this.cursorPhase = (byte) (this.cursorPhase + 1);
                                }
                            }
                        } else {
                            this.cursorPhase = (byte) (this.cursorPhase + 1);
                        }
                        // During phases 1 to 7, j is optionValue[0] stepped one place against the
                        // move through GameScreen.wrapValue over 0 to openMaps - 1, and the
                        // pointer adds one eighth of the gap between the two table entries each
                        // tick. E.g. from map 0 (66, 120) to map 1 (148, 128) x grows by 10 seven
                        // times, to 136, and phase 8 snaps it to 148.
                        if (this.cursorPhase > 0) {
                            if (this.cursorPhase < 8) {
                                int j = GameScreen.wrapValue(false, GameScreen.optionValue[0], 0, GameScreen.openMaps - 1, this.cursorDir ? -1 : 1);
                                this.cursorX += (positionTable[GameScreen.optionValue[0] << 1] - positionTable[j << 1]) >> 3;
                                this.cursorY += (positionTable[(GameScreen.optionValue[0] << 1) + 1] - positionTable[(j << 1) + 1]) >> 3;
                            } else {
                                switch (this.cursorPhase) {
                                    case 8:
                                        this.cursorX = positionTable[GameScreen.optionValue[0] << 1];
                                        this.cursorY = positionTable[(GameScreen.optionValue[0] << 1) + 1];
                                        GameScreen.pendingInput = 0;
                                        break;
                                    case 16:
                                        this.cursorPhase = 0;
                                        break;
                                }
                            }
                        }
                        if (GameScreen.isSoftKeyRight()) {
                            GameScreen.playSoundEffect(3);
                            enterState((byte) 20);
                        }
                        // Starting a map sets resumeRequested, so the next menu opens here again,
                        // and requests screen 11 + map for maps 0 to 2 and 10 + map from map 3 on,
                        // e.g. map 3 gives 13 and map 4 gives 14.
                        if (GameScreen.isSoftKeyA() && this.cursorPhase == 0 && GameScreen.pendingInput < 0) {
                            resumeRequested = true;
                            GameScreen.tutorialFlags = Byte.MAX_VALUE;
                            GameEngine.requestScreen((GameScreen.optionValue[0] < 3 ? 0 : -1) + 11 + GameScreen.optionValue[0]);
                        }
                    }
                }
                // On screen 10 stepIndex also passes through GameScreen.wrapValue over 0 to 23
                // every tick.
                this.stepIndex = (byte) GameScreen.wrapValue(false, this.stepIndex, 0, 23, 1);
                return;
            default:
                return;
        }
    }

    /**
     * Advances the story one tick and leaves for newScreen when the right soft key is pressed or
     * when scrollOffset, lowered by one, puts the last line's end above y 160. E.g. with 10 lines
     * the end is scrollOffset + 180, so from 283 the scroll leaves after 303 ticks. On leaving it
     * sets exiting and frees the text file.
     */
    public static final void exitTo(int newScreen) {
        fadeFrame = (byte) GameScreen.wrapValue(false, fadeFrame, 0, 41, 1);
        if (GameScreen.isSoftKeyRight() || --scrollOffset + 18 * GameScreen.totalsLines <= 160) {
            MenuScreen2.exiting = true;
            if (GameScreen.txtFile != null) {
                GameScreen.txtFile.clear();
                GameScreen.txtFile = null;
            }
            GameEngine.requestScreen(newScreen);
        }
    }

    /**
     * Plays the panel opening: while pendingInput is -1 or more it counts up, with a sound at 1
     * when checkSoftkey is set, and after 3 it becomes -2 and returns true for that one tick. -2
     * stays put, since only -1 and up advance; callers restart the panel by setting 0.
     */
    public static final boolean stepPanelOpen(boolean checkSoftkey) {
        if (GameScreen.pendingInput >= -1) {
            if (checkSoftkey && GameScreen.pendingInput == 1) {
                GameScreen.playSoundEffect(1);
            }
            GameScreen.pendingInput = (byte) (GameScreen.pendingInput + 1);
            if (GameScreen.pendingInput > 3) {
                GameScreen.pendingInput = -2;
                return true;
            }
        }
        return false;
    }

    /**
     * Draws the panel centred on y dy; its top is dy - height / 2, e.g. 26 for dy 48 and height
     * 44. While pendingInput is 0 to 2 it grows from the centre: x = 120 - 37p and width 74p,
     * giving 0, then 74 at x 83, then 148 at x 46; otherwise it is full size, 224 wide at x 8.
     */
    public static final void drawPanel(Graphics g, int dy, int height) {
        int y = dy - (height >> 1);
        int x = 8;
        int scrollAmt = 224;
        if (GameScreen.inRange(GameScreen.pendingInput, 0, 2)) {
            x = 120 - (GameScreen.pendingInput * 37);
            scrollAmt = (37 * GameScreen.pendingInput) << 1;
        }
        g.setClip(x, y, scrollAmt, height);
        GameScreen.drawLineColored(Colors.panelColor, x, y, scrollAmt, height);
        GameScreen.drawRepeatedImage(GameScreen.menuFile.getImage(17), Colors.capOffsetA, x, y, 18, (byte) 0, 20, 0);
        GameScreen.drawRepeatedImage(GameScreen.menuFile.getImage(17), Colors.capOffsetB, x, y, 18, (byte) 1, 20, 6);
        GameScreen.drawRepeatedImage(GameScreen.menuFile.getImage(16), Colors.capOffsetA, x, y + height, 18, (byte) 0, 36, 0);
        GameScreen.drawRepeatedImage(GameScreen.menuFile.getImage(16), Colors.capOffsetB, 224 + x, y, 18, (byte) 1, 24, 6);
        // The inner clip drops 6 pixels at each side of the panel, unless the width is 0.
        g.setClip(x + 6, y, scrollAmt - (scrollAmt > 0 ? 12 : 0), height);
        for (int i = 0; i < 2; i++) {
            GameScreen.drawMirrored4(GameScreen.menuFile.getImage(25), 119 - (i * 73), 6 + y, 24, 120, dy);
        }
        g.setClip(0, 0, 240, 320);
        if (GameScreen.pendingInput != 0) {
            GameScreen.drawMirrored4(GameScreen.menuFile.getImage(6), x, y, 20, 120, dy);
        }
        GameScreen.drawMirrored4(GameScreen.menuFile.getImage(41), x, y + 31, 40, 120, dy);
    }

    /**
     * Steps one of the two opening counters. With affectPending, pendingInput runs 0, 1 (with a
     * sound), 2, then -1; otherwise frameTick runs 0 to 4 with a sound at 1 and then -1. Only
     * non-negative values advance, so a finished counter stays negative until something sets it to
     * 0.
     */
    public static final void advanceMenuIndex(boolean affectPending) {
        if (affectPending) {
            if (GameScreen.pendingInput >= 0) {
                GameScreen.pendingInput = (byte) (GameScreen.pendingInput + 1);
                if (GameScreen.pendingInput > 2) {
                    GameScreen.pendingInput = -1;
                }
                if (GameScreen.pendingInput == 1) {
                    GameScreen.playSoundEffect(1);
                }
            }
        } else if (GameScreen.frameTick >= 0) {
            GameScreen.frameTick = (byte) (GameScreen.frameTick + 1);
            if (GameScreen.frameTick > 4) {
                GameScreen.frameTick = -1;
            }
            if (GameScreen.frameTick == 1) {
                GameScreen.playSoundEffect(1);
            }
        }
    }

    /**
     * Draws the band whose growth is counted in pendingInput (panelMode) or frameTick. Step 0 is a
     * thin line at the centre y, 160 when clip3 is set. Positive steps give a band of 2 * height *
     * step around the centre, and a finished (negative) count gives the final size: the panel rows
     * from y to y2, or the whole screen.
     */
    public static final void drawMenuBar(boolean panelMode, boolean fullHeight, boolean clip3) {
        int idx = panelMode ? GameScreen.pendingInput : GameScreen.frameTick;
        switch (idx) {
            case 0:
                GameScreen.drawLineColored(Colors.bandTop, 0, (clip3 ? 160 : Config.barBaseY) - 3, 240, 6);
                GameScreen.drawLineColored(Colors.bandBottom, 0, (clip3 ? 160 : Config.barBaseY) - 1, 240, 2);
                return;
            default:
                int y = fullHeight ? Config.barTopMain : clip3 ? 80 : Config.barTopAlt;
                int y2 = fullHeight ? Config.barEndMain : clip3 ? 240 : Config.barEndAlt;
                int height = fullHeight ? Config.barHeightMain : clip3 ? 40 : Config.barHeightAlt;
                // With clip3 and height 40: step 2 covers 80 to 240, the same as a finished panel
                // (y 80, y2 240), and step 4 covers 0 to 320, the same as the finished full-screen
                // band, so the last step meets the final size.
                GameScreen.drawLineColored(Colors.panelColor, 0, idx > 0 ? (clip3 ? 160 : Config.barBaseY) - (height * idx) : panelMode ? y : 0, 240, idx > 0 ? (height * idx) << 1 : panelMode ? height << 2 : 320);
                GameScreen.drawRepeatedImage(GameScreen.menuFile.getImage(17), Colors.barCapA, 0, idx > 0 ? (clip3 ? 160 : Config.barBaseY) - (height * idx) : panelMode ? y : 0, 18, (byte) 0, 20, 0);
                GameScreen.drawRepeatedImage(GameScreen.menuFile.getImage(16), Colors.barCapA, 0, idx > 0 ? (clip3 ? 160 : Config.barBaseY) + (height * idx) : panelMode ? y2 : 320, 18, (byte) 0, 36, 0);
                GameScreen.drawRepeatedImage(GameScreen.menuFile.getImage(27), Colors.barCapB, 0, (idx > 0 ? (clip3 ? 160 : Config.barBaseY) - (height * idx) : panelMode ? y : 0) + 6, 25, (byte) 0, 20, 0);
                GameScreen.drawRepeatedImage(GameScreen.menuFile.getImage(26), Colors.barCapB, 0, (idx > 0 ? (clip3 ? 160 : Config.barBaseY) + (height * idx) : panelMode ? y2 : 320) - 6, 25, (byte) 0, 36, 0);
                return;
        }
    }

    /**
     * Maps hint indexes to logo images: 1 and 2 show image 4 and 3 to 5 show image 3; any other
     * index draws nothing.
     */
    private void drawHint(Graphics g, int hintIndex) {
        if (GameScreen.inRange(hintIndex, 0, 5)) {
            switch (hintIndex) {
                case 1:
                case 2:
                    g.drawImage(this.mainSprites.getImage(4), 120, 96, 17);
                    return;
                case 3:
                case 4:
                case 5:
                    g.drawImage(this.mainSprites.getImage(3), 120, 96, 17);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Fills the screen and draws the scrolling tile rows at top and bottom, 136 pixels apart from
     * scrollX, with the two logo images over them.
     */
    private void drawBackground(Graphics g) {
        GameCanvas.fillScreen(Colors.bgColor);
        for (int i = 0; i < Colors.tileCount; i++) {
            GameScreen.drawRepeatedImage(this.mainSprites.getImage(9), Colors.tileCount, this.scrollX + (i * 136), 320, 136, (byte) 0, 36, 0);
            GameScreen.drawRepeatedImage(this.mainSprites.getImage(9), Colors.tileCount, this.scrollX + (i * 136), 0, 136, (byte) 0, 20, 3);
            g.drawImage(this.mainSprites.getImage(13), 120, 0, 17);
            g.drawImage(this.mainSprites.getImage(11), 120, 72, 17);
            // The first time through, the screen is covered with a fade pattern: level 255 for
            // stepIndex up to 1, then 255 - (stepIndex - 1) * 85, so 170, 85 and 0 at steps 2, 3
            // and 4. The fade ends once stepIndex passes 3.
            if (this.fadingIn) {
                if (this.stepIndex <= 1) {
                    GameCanvas.fillPattern(0, 0, 240, 320, 0, 255);
                } else if (this.stepIndex <= 4) {
                    GameCanvas.fillPattern(0, 0, 240, 320, 0, 255 - ((this.stepIndex - 1) * 85));
                }
                if (this.stepIndex > 3) {
                    this.fadingIn = false;
                }
            }
        }
    }

    /**
     * Does nothing; setup happens in the constructor and in enterState.
     */
    protected final void initScene() {
    }
}
