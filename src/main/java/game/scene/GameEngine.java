/*
 * Drives screen flow: requestScreen only records a target, and switchScreen later applies it by
 * releasing the old screen's sound, archive or scene and preparing the new one. paint then draws
 * by currentScreen. It handles the logo and loading bar (screen 0) and the order and promotion
 * pages (120 to 124) itself, and delegates other screens to the current GameScene through
 * setupScene and paintScene. Loading work runs on a ShutdownTask thread: loadState selects the
 * work in runLoadStep, and loadDone gates the progress bar. Keys read from
 * GameCanvas.justPressedKey inside paint pick the next screen.
 */
package game.scene;

import app.core.CollisionBox;
import app.core.GameCanvas;
import app.core.OrderClient;
import app.core.ShutdownTask;
import app.core.TextLines;
import app.resource.BinArchive;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameEngine {
    public static int currentScreen;
    /**
     * Screen requested but not yet applied; -1 means nothing is pending, which makes switchScreen
     * return at once.
     */
    private static int pendingScreen = -1;
    /**
     * Screen that was current before the last switch; the cleanup switches in switchScreen key on
     * it.
     */
    private static int previousScreen = -1;

    /**
     * Animation frame count: on screen 0 it starts at -2 for two blank frames, runs 0 to 36 for
     * the logo, then is reset to 0.
     */
    private static int frameCounter;
    /**
     * 0 while the logo animation of screen 0 plays, 1 once the loading bar is shown; switchScreen
     * sets it to 1 for every other screen.
     */
    private static int phase;

    private GameCanvas midlet;
    /**
     * Selects the work in runLoadStep: 0 loads GameScreen resources, 1 builds the first menu
     * scene, and -1 (set by resetLoading) does nothing.
     */
    private static int loadState = 0;
    /**
     * False from startLoading until resetLoading; while it is false, updateLoading holds the bar
     * at its wait steps.
     */
    private static boolean loadDone = true;
    private static ShutdownTask loaderTask;

    /**
     * Loading bar value, reset to -1 on entering screen 0 and advanced by progressStep per even
     * frame; its quotient by progressStep picks the loading steps.
     */
    private int progress = 0;
    private int progressStep = 10;

    /**
     * Scene that paint delegates to for screens other than 0 and 120 to 124; replaced in
     * switchScreen when screens 10 to 17 are entered.
     */
    private GameScene screen;

    private static boolean switchPending = true;
    /**
     * Archive of logo images, opened when screen 0 is entered and released with its cache when
     * screen 0 is left.
     */
    private static BinArchive pageLoader = null;
    private static final OrderClient OrderClient = new OrderClient();

    /**
     * Draw offsets for the four logo parts: each value packs x in the low 16 bits and y in the
     * high 16 bits, added to 58 and 82. A layout bit chooses table A or B per part.
     */
    private int[] logoOffsetsA = {5898289, 2293861, 1835040, 4259920};
    private int[] logoOffsetsB = {5374004, 2424927, 2293796, 4259913};

    /**
     * One code per three logo frames. For part i, bit i shows the part, bit i+4 picks image 0 or
     * 1, bit i+8 picks offset table A or B, and bits 12+2i and 13+2i pick a nibble of paletteBits.
     */
    private int[] layoutCodes = {
        360449, 360451, 372755, 340019, 340023, 340031,
        602367, 1048575
    };

    /**
     * Packed offsets (x low 16 bits, y high 16 bits) for logo images 2 to 6, indexed by image
     * number minus 2.
     */
    private int[] offsetsR = {
        3801145, 3932220, 5111869, 2752585, 2490440
    };

    /**
     * Four-bit palette values packed as nibbles; a two-bit field from layoutCodes selects which
     * nibble getImage receives.
     */
    private int paletteBits = 12816;

    private static final char CHAR_SHADOW = '正';
    static {
        GameCanvas.font.stringWidth(String.valueOf(CHAR_SHADOW));
    }

    /**
     * Text shown on screen 122, split into textLines when that screen is entered.
     */
    private String promoText;

    private Image topImage;
    private Image bottomImage;
    /**
     * Compared with 2 after a completed order to choose screen 10 over screen 6.
     */
    private static byte choice = -1;
    /**
     * Set to 1 when a completed order is not active, and to 0 when screen 120 moves on to 122.
     */
    private static byte orderMode = 0;
    /**
     * Line table from TextLines.splitLines: element 0 is the line count and element i+1 is the
     * length of line i, as drawWrappedText reads it.
     */
    private byte[] textLines;
    /**
     * Counter for the waiting animation, cycling 0 to 29 so that 0 to 5 dots are drawn.
     */
    private int animTick = 0;
    /**
     * Vertical shift of the scrolled text on screen 122, kept between 270 minus 18 per line and 0.
     */
    private int scrollOffset = 0;

    /**
     * Set when screen 123 is confirmed and cleared on entering screen 10.
     */
    private boolean linkPending;
    /**
     * False while platformRequest runs in openWebsite, true just before the MIDlet is destroyed.
     */
    private boolean exiting;

    /**
     * Starting at screen -1 means the first switchScreen records -1 as previousScreen, so its only
     * cleanup is stopping sound.
     */
    public GameEngine(GameCanvas midlet) {
        promoText = "哆啦A梦2009年度电影同名手游火热上市，获得游戏完整版，只须激活费用12元，一次激活终身使用（需要使用CMWAP联网，如果您以前成功激活了本游戏，则本次激活不会收费）！";
        this.midlet = midlet;
        currentScreen = -1;
    }

    /**
     * Records the step and starts a ShutdownTask thread holding this engine; loadDone stays false
     * until resetLoading runs.
     */
    private synchronized void startLoading(int step) {
        loadState = step;
        loadDone = false;
        loaderTask = new ShutdownTask(this);
        new Thread(loaderTask).start();
    }

    /**
     * Ends a load: loadDone lets updateLoading pass its wait steps, and loadState -1 makes
     * runLoadStep do nothing.
     */
    public static synchronized void resetLoading() {
        loadDone = true;
        loadState = -1;
        loaderTask = null;
    }

    /**
     * Does the loading work chosen by loadState. Errors are printed and swallowed, so a failed
     * step does not stop the bar once loading is reset.
     */
    public final synchronized void runLoadStep() {
        switch (loadState) {
            case 0:
                try {
                    System.out.println("loading0 start");
                    GameScreen.loadResources();
                    System.out.println("loading0 end");
                } catch (Exception e) {
                    System.out.println("loading 0 err!");
                }
                break;
            case 1:
                try {
                    System.out.println("loading1 start");
                    // The menu scene is built here. If screen 10 is entered later while screen is
                    // still set, switchScreen reuses this instance instead of loading saved state.
                    screen = new MenuScreen2(true);
                    System.out.println("loading1 end");
                } catch (Exception e) {
                    System.out.println("loading 1 err!");
                } finally {
                    break;
                }
        }

    }

    /**
     * Called once per loading-bar frame. With progress starting at -1 and a step of 10, the
     * quotient reaches 3 at 39 and starts step 0. At 49 (quotient 4) it returns early until
     * loadDone. 69 starts step 1 and 79 waits again. The bar then climbs until 159 passes the
     * threshold of 150 and screen 1 is requested.
     */
    private void updateLoading() {
        if (frameCounter % 2 == 0) {
            try {
                switch (progress / progressStep) {
                    case 3:
                        startLoading(0);
                        break;
                    case 4:
                        // Returning here skips both the threshold check and the increment, which
                        // freezes the bar until the load thread finishes.
                        if (!loadDone) return;
                        break;
                    case 6:
                        startLoading(1);
                        break;
                    case 7:
                        if (!loadDone) return;
                }
            } catch (Exception e) {
                CollisionBox.log("loading err:", e.getMessage());
            }
        }

        // 100 plus five steps keeps the bar visibly full for a few frames after paint clamps it at
        // 100.
        if (progress >= 100 + progressStep * 5) {
            requestScreen(1);
        }

        if (frameCounter % 2 == 0) {
            progress += progressStep;
        }
    }

    /**
     * Restarts music for the current screen. Screens 2 and 10 loop sound 0, or stop sound when
     * MenuScreen2.state is 25. Screens 12, 14 and 17 loop sound 8 only during GameScene.exitPhase.
     */
    public static void resumeMusic() {
        switch (currentScreen) {
            case 2:
            case 10:
                switch (MenuScreen2.state) {
                    case 25:
                        GameCanvas.stopSound();
                        return;
                }
                GameCanvas.playLooped(GameScreen.sound[0]);
                return;
            case 12:
            case 14:
            case 17:
                if (GameScene.exitPhase) {
                    GameCanvas.playLooped(GameScreen.sound[8]);
                }
        }
    }

    /**
     * Applies a pending request in a fixed order. First comes cleanup keyed on the old screen
     * (sound, loader archive), then setup for the new one. Then an old scene from screens 10 to 17
     * is ticked and dropped before a new scene is created.
     */
    public final void switchScreen() {
        if (pendingScreen < 0) {
            return;
        }

        // currentScreen is updated first, so the old scene's tick below already sees the
        // destination; the scenes' tick passes whether it is screen 10 to releaseResources.
        previousScreen = currentScreen;
        currentScreen = pendingScreen;
        pendingScreen = -1;

        if (!switchPending) {
            switchPending = true;
            return;
        }

        frameCounter = 0;
        phase = 1;

        // Leaving screen 10 keeps its sound playing; leaving any other screen stops it.
        switch (previousScreen) {
            case 10:
                break;
            default:
                GameCanvas.stopSound();
        }

        switch (previousScreen) {
            case 0:
                // Frees the logo images once screen 0 is left; pageLoader is null until screen 0
                // opens it again.
                pageLoader.resetCache();
                pageLoader = null;
                System.gc();
        }

        switch (currentScreen) {
            case 6:
                topImage = null;
                break;
            case 10:
                linkPending = false;
                bottomImage = null;
                if (topImage == null) {
                    try {
                        topImage = Image.createImage("/logo/hotG.png");
                    } catch (Exception e) {
                    }
                }
                break;
            case 120:
                // Prepares the line table before screen 120 first paints the order response.
                textLines = TextLines.splitLines(OrderClient.getResponse(), 230, 6);
                break;
            case 121:
                OrderClient.clearParams();
                OrderClient.addParam("sender", "202");
                OrderClient.addParam("cpId", "YOUR_CP_ID");
                OrderClient.addParam("cpServiceId", "YOUR_CP_SERVICE_ID");
                OrderClient.addParam("channelId", "1000");
                // Starts the order with the parameters just set; animTick restarts so the dots on
                // screen 121 begin empty.
                OrderClient.start2();
                animTick = 0;
                break;
            case 122:
                textLines = TextLines.splitLines(promoText, 230, 6);
                break;
            case 123:
                if (bottomImage == null) {
                    try {
                        bottomImage = Image.createImage("/logo/last.png");
                    } catch (Exception e) {
                    }
                }
                break;
            case 125:
                System.out.println("11111111");

                // Hides the canvas before openWebsite requests the page and destroys the MIDlet.
                GameCanvas.setVisible(false);
                openWebsite();
                break;
        }

        switch (currentScreen) {
            case 0:
                try {
                    pageLoader = new BinArchive("load", 8, 5);
                    pageLoader.closeStream();
                } catch (Exception e) {
                }
                // Two blank frames come before the logo, progress -1 makes the first loading
                // quotient 0, and phase 0 runs the logo animation.
                frameCounter = -2;
                progress = -1;
                phase = 0;
                break;
            case 2:
                GameScreen.playMusic(0);
                break;
        }

        switch (previousScreen) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                // Lets the outgoing scene release its resources before the reference is dropped
                // and garbage collection is requested.
                screen.tick();
                screen = null;
                System.gc();
        }

        switch (currentScreen) {
            case 2:
                GameScreen.frameTick = 0;
                break;
            case 10:
                if (screen != null) {
                    break;
                }
                // Saved state is loaded and a fresh menu built only when no scene is held, for
                // example after another scene screen was just released.
                GameScreen.loadGameState(false);
                screen = new MenuScreen2(false);
                break;
            case 11:
                screen = new MapppsScreen();
                break;
            case 12:
                screen = new ServiceScreen();
                break;
            case 13:
                screen = new MenuScreen();
                break;
            case 14:
                screen = new JxMapScreen();
                break;
            case 15:
                screen = new HelpScreen();
                break;
            case 16:
                screen = new MapsygScreen();
                break;
            case 17:
                screen = new ExitScreen();
                break;
        }
    }

    /**
     * Records the target only; the change takes effect at the next switchScreen call, and a later
     * request before then replaces it.
     */
    public static void requestScreen(int screen) {
        switchPending = true;
        pendingScreen = screen;
    }

    /**
     * Draws a bottom-left label, anchored TOP|LEFT at x 1, y 301.
     */
    private static void drawLeftHint(String text, int color) {
        GameCanvas.graphics.setColor(color);
        GameCanvas.graphics.drawString(text, 1, 301, 20);
    }

    /**
     * Bottom-right counterpart, anchored TOP|RIGHT at x 239, y 301.
     */
    private static void drawRightHint(String text, int color) {
        GameCanvas.graphics.setColor(color);
        GameCanvas.graphics.drawString(text, 239, 301, 24);
    }

    /**
     * The first switch draws and handles keys for screens 120 to 124. The second draws the logo
     * and loading bar for screen 0, or delegates to the current scene, calling setupScene before
     * paintScene.
     */
    public final void paint(Graphics g) {
        switch (currentScreen) {
            case 120: {
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(0xFFFFFF);
                // Anchor 17 is HCENTER|TOP.
                drawWrappedText(g, OrderClient.getResponse(), 120, 140, 17, 16777215, textLines);
                if (OrderClient.ordered) {
                    drawLeftHint("继续", 0xFFFFFF);
                } else {
                    drawLeftHint("返回", 0xFFFFFF);
                    drawRightHint("退出", 0xFFFFFF);
                }
                // Keys are read while painting, so input is handled once per frame; 53 is
                // KEY_NUM5.
                switch (GameCanvas.justPressedKey) {
                    case -7:
                        if (!OrderClient.ordered) {
                            GameCanvas.stop();
                            break;
                        }
                        break;
                    case -6:
                    case -5:
                    case 53:
                        // On success it writes byte 1 at index 7 when the order is active, or at
                        // index 5 otherwise. It saves the records before showing the canvas again.
                        if (OrderClient.ordered) {
                            if (OrderClient.active) {
                                GameCanvas.writeByte((byte) 1, 7);
                                GameCanvas.saveRecords();
                            } else {
                                orderMode = 1;
                                GameCanvas.writeByte((byte) 1, 5);
                                GameCanvas.saveRecords();
                            }
                            GameCanvas.setVisible(true);
                            if (choice == 2) {
                                requestScreen(10);
                                break;
                            } else {
                                requestScreen(6);
                                break;
                            }
                        } else {
                            // Without an order the player moves to the promotion text on screen
                            // 122.
                            orderMode = 0;
                            requestScreen(122);
                            break;
                        }
                }
                break;
            }
            case 121: {
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(0xFFFFFF);
                int spacing = GameCanvas.fontHeight;
                int y = 160 - spacing;
                g.drawString("激活中", 120, y, 17);
                // animTick/5 yields 0 to 5 dots, one more every five frames, placed 8 pixels apart
                // from x 103.
                animTick++;
                animTick %= 30;
                for (int i = 0; i < animTick / 5; i++)
                    g.fillRect(103 + (i << 3), y + spacing + 5, 2, 2);

                break;
            }
            case 122: {
                // b is the line count. The text scrolls only when b+1 lines of 18 pixels exceed
                // 320. For example, b=17 gives 324 and scrolls, while b=16 gives 306 and is
                // centred.
                byte b = textLines[0];
                int total = (b + 1) * 18;
                boolean scroll = total > 320;
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(0xFFFFFF);
                if (!scroll) {
                    // Centring raises the start by 18 pixels per two lines; for example, 9 lines
                    // start at 160 - 4*18 = 88.
                    drawWrappedText(g, promoText, 120, 160 - b / 2 * 18, 17, 16777215, textLines);
                } else {
                    // Clips to the 270-pixel band from y 18 so scrolled text stays clear of the
                    // arrows and hints.
                    g.setClip(0, 18, 240, 270);
                    drawWrappedText(g, promoText, 120, 18 + scrollOffset, 17, 16777215, textLines);
                    g.setClip(0, 0, 240, 320);
                    // Up arrow while text is scrolled above the band, down arrow while lines
                    // remain below it.
                    if (scrollOffset < 0) {
                        g.fillTriangle(120, 2, 114, 6, 126, 6);
                    }
                    if (scrollOffset > 270 - b * 18) {
                        g.fillTriangle(120, 318, 114, 314, 126, 314);
                    }
                }
                drawLeftHint("激活", 0xFFFFFF);
                drawRightHint("退出", 0xFFFFFF);
                switch (GameCanvas.justPressedKey) {
                    case -7:
                        GameCanvas.stop();
                        break;
                    case -6:
                        GameCanvas.setVisible(false);
                        requestScreen(121);
                        break;
                    case -2:
                    case 56:
                        // 56 and 50 are KEY_NUM8 and KEY_NUM2. Each press moves text up one
                        // 18-pixel line, clamped at 270 - 18*b so the last line ends at the band's
                        // bottom. For example, b=20 stops at -90 after five presses.
                        scrollOffset -= 18;
                        if (scrollOffset < 270 - b * 18) {
                            scrollOffset = 270 - b * 18;
                        }
                        break;
                    case -1:
                    case 50:
                        // Scrolling back is clamped at 0, the unscrolled position.
                        scrollOffset += 18;
                        if (scrollOffset > 0) {
                            scrollOffset = 0;
                        }
                        break;
                }
                break;
            }
            case 123: {
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                if (bottomImage != null) {
                    g.drawImage(bottomImage, 120, 160, 3);
                }
                g.setColor(0xFFFFFF);
                String link2 = "更多精彩游戏";
                String link1 = "尽在游戏频道";

                g.drawString("wap.gameportal.example", 120, 161, 17);
                g.drawString(link1, 120, 133, 17);
                g.drawString(link2, 120, 115, 17);

                drawLeftHint("确认", 0xFFFFFF);
                drawRightHint("退出", 0xFFFFFF);
                switch (GameCanvas.justPressedKey) {
                    case -7:
                        GameCanvas.stop();
                        break;
                    case -6:
                    case -5:
                    case 53:
                        // Flags the link and leaves the actual exit to switchScreen through screen
                        // 125.
                        linkPending = true;

                        requestScreen(125);
                        break;
                }
                break;
            }
            case 124:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(0xFFFFFF);
                g.drawString("确认退出？", 120, 151, 17);
                drawLeftHint("是", 0xFFFFFF);
                drawRightHint("否", 0xFFFFFF);
                switch (GameCanvas.justPressedKey) {
                    // -7 returns to screen 10; confirming goes on to screen 123 rather than
                    // exiting directly.
                    case -7:
                        requestScreen(10);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        requestScreen(123);
                        break;
                }
                break;
        }
        int b;
        switch (currentScreen) {
            case 0:
                // Negative frameCounter values give blank frames before the logo.
                if (frameCounter < 0) {
                    GameCanvas.fillScreen(0);
                    frameCounter++;
                    break;
                }
                if (phase == 0) {
                    GameCanvas.fillScreen(0);
                    // Frames 0 to 21 use layoutCodes[frameCounter / 3], indexes 0 to 7, matching
                    // its eight entries.
                    if (frameCounter < 22) {
                        for (int i = 0; i < 4; i++) {
                            if ((layoutCodes[frameCounter / 3] >> i & 0x1) != 0) {
                                // Builds a 4 by 2 palette table lazily, row by row, from the first
                                // eight entries of GameScreen.colorLevelScene, if the table is
                                // missing or does not have four rows.
                                if (GameScreen.paletteTables == null || GameScreen.paletteTables.length != 4) {
                                    GameScreen.paletteTables = new int[4][2];
                                    int cnt = 0;
                                    for (int w = 0; w < GameScreen.paletteTables.length; w++) {
                                        for (int h = 0; h < GameScreen.paletteTables[w].length; h++) {
                                            GameScreen.paletteTables[w][h] = GameScreen.colorLevelScene[cnt++];
                                        }
                                    }
                                }
                                // Bit i+4 gives image 0 or 1; the two-bit field shifted left by 2
                                // gives a shift of 0, 4, 8 or 12 into paletteBits.
                                pageLoader.getImage((layoutCodes[frameCounter / 3] >> i + 4) & 0x1, (byte) 0,
                                        (byte) (paletteBits >> ((((layoutCodes[frameCounter / 3] >> (12 + (i << 1))) & 0x3) << 2)) & 0xF));
                                int offset = ((layoutCodes[frameCounter / 3] >> (i + 8)) & 0x1) == 0 ? logoOffsetsA[i] : logoOffsetsB[i];
                                // Anchor 3 centres the image on 58 plus the low half and 82 plus
                                // the high half of the packed offset.
                                g.drawImage(pageLoader.currentImage, 58 + (0xFFFF & offset), 82 + ((offset >> 16) & 0xFFFF), 3);
                            }
                        }
                    } else {
                        // From frame 22 the fixed images take over, placed with offsetsR.
                        pageLoader.getImage(2);
                        g.drawImage(pageLoader.currentImage, 58 + (0xFFFF & offsetsR[0]), 82 + (0xFFFF & offsetsR[0] >> 16), 3);
                        // Only on frame 22 is the screen filled white after image 2 is drawn,
                        // giving a one-frame flash.
                        if (frameCounter <= 22) {
                            GameCanvas.fillScreen(0x00FFFFFF);
                        }
                        if (frameCounter > 22) {
                            // Alternates images 5 and 6 every three frames, using offsetsR[3] or
                            // offsetsR[4]. For example, frame 23 (23/3 = 7, odd) uses 6 and frame
                            // 24 (8, even) uses 5.
                            b = (frameCounter / 3 % 2 == 0) ? 5 : 6;
                            pageLoader.getImage(b);
                            g.drawImage(pageLoader.currentImage, 58 + (0xFFFF & offsetsR[b - 2]), 82 + (0xFFFF & (offsetsR[b - 2] >> 16)), 3);
                            pageLoader.getImage(3);
                            g.drawImage(pageLoader.currentImage, 58 + (0xFFFF & offsetsR[1]), 82 + (0xFFFF & (offsetsR[1] >> 16)), 3);
                            pageLoader.getImage(4);
                            g.drawImage(pageLoader.currentImage, 58 + (0xFFFF & offsetsR[2]), 82 + (0xFFFF & (offsetsR[2] >> 16)), 3);
                        }
                    }
                    frameCounter++;
                    // The loading phase begins with frameCounter 0. It stays even because it only
                    // advances in phase 0, so updateLoading's even-frame checks pass every frame.
                    if (frameCounter > 36) {
                        frameCounter = 0;
                        phase = 1;
                    }
                    break;
                }
                GameCanvas.graphics.setColor(598825);
                GameCanvas.graphics.fillRect(70, 216, 100, 4);
                GameCanvas.graphics.setColor(281460);
                GameCanvas.graphics.drawRect(69, 215, 102, 6);
                GameCanvas.graphics.setColor(3066306);
                // Bar width is progress clamped to 1..100, one pixel per unit on the 100-pixel
                // track; b * 100 / 100 equals b.
                b = (progress > 0) ? progress : 1;
                if (b > 100) b = 100;
                GameCanvas.graphics.fillRect(70, 216, b * 100 / 100, 5);
                GameCanvas.graphics.setColor(1278093);
                GameCanvas.graphics.fillRect(70, 219, b * 100 / 100, 2);
                updateLoading();
                break;
            default:
                // Nothing is drawn here while no scene is held.
                if (screen == null) {
                    return;
                }
                screen.setupScene();
                screen.paintScene(g);
                break;
        }
    }

    public static void drawPaused() {
        GameCanvas.graphics.setColor(0);
        GameCanvas.graphics.fillRect(0, 0, 240, 320);
        GameCanvas.graphics.setColor(0xFFFFFF);
        GameCanvas.graphics.drawString("游戏暂停中...", 120, 151, 17);
        drawLeftHint("继续游戏", 0xFFFFFF);
    }

    /**
     * Reads lines[0] as the line count and lines[i+1] as the length of line i, adding lengths to
     * find each start. The last line runs to the end of text. Each line is centred at x 120, 18
     * pixels below the previous one, and empty lines are skipped.
     */
    private static void drawWrappedText(Graphics g, String text, int x, int y, int extra, int color, byte[] lines) {
        g.setFont(GameCanvas.font);
        g.setColor(color);
        int index = 0;
        for (int i = 0; i < lines[0]; i++) {
            index = (i == 0) ? 0 : (index + lines[i]);
            int end = (i + 1 >= lines[0]) ? text.length() : (index + lines[i + 1]);
            if (end >= text.length()) {
                end = text.length();
            }
            if (index >= end) {
                continue;
            }
            g.drawString(text.substring(index, end), 120, y + 18 * i, 17);
        }
    }

    /**
     * Shows the order result on screen 120 at the next switch.
     */
    public static void orderFinished() {
        requestScreen(120);
    }

    /**
     * Asks the platform to open the page, ignoring any failure, then destroys the MIDlet through
     * STA.instance.
     */
    private void openWebsite() {
        exiting = false;
        try {
            STA.instance.platformRequest("http://wap.gameportal.example/?from=game");
        } catch (Exception e) {
        }
        exiting = true;
        STA.instance.notifyDestroyed();
    }
}
