/*
 * Runs a fixed 240x320 full-screen game: the thread that runs run() requests a repaint about every
 * 70 ms, and paint() latches the key state and hands each frame to GameEngine. During paint the
 * canvas Graphics is kept in the static graphics field, so the static drawing helpers (fillScreen,
 * drawSprite, fillPattern) only work when called from inside a frame. The class also tracks one
 * current sound and a paused state that hideNotify sets and key -6 or setVisible clears. It keeps
 * a 60-byte save buffer that loadRecords must fill before any read, write or saveRecords call; it
 * is stored as record 1 of a record store and addressed through packed byte addresses.
 */
package app.core;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import game.scene.GameEngine;
import game.scene.STA;

public final class GameCanvas extends FullCanvas implements Runnable {

    /**
     * Non-negative until the first frame has requested screen 0, then -100; paint treats any
     * negative value as the running state.
     */
    private int loadStage = 0;
    
    public static Graphics graphics;
    public static Font font;
    private static Sprite sprite;
    private static Image blankImage;
    /**
     * Static and created once, so it is shared by every canvas instance; fillPattern replaces it
     * with a translucent RGB image.
     */
    private static Image cellImage = null;
    /**
     * 900 ints make up the 30x30 ARGB buffer that fillPattern bakes into cellImage.
     */
    private static int[] pixels = null;
    /**
     * fillAlpha and fillTint cache what was last baked into cellImage, so fillPattern only
     * rebuilds the image when the requested tint changes.
     */
    private static int fillAlpha = 0;
    private static int fillTint = 255;
    private static SoundPlayer currentSound;
    private static boolean soundLooping;
    public static int soundVolume = 80;
    private static byte[] saveData;
    /**
     * The assignment inside the initializer sets font before its height is read, so font and
     * fontHeight always agree.
     */
    public static int fontHeight = (font = Font.getFont(0, 0, 8)).getHeight();
    /**
     * Key set by paint from currentKey at the start of a frame, so a press is seen by the engine
     * for exactly one frame.
     */
    public static int justPressedKey;
    public static int keyHeld;
    private static int releasedKey;
    private static int idleCount;
    private static int currentKey;
    private static GameEngine gameEngine;
    private static boolean stopRequested;
    private static boolean paused;
    private static boolean shown;

    public GameCanvas() {
        gameEngine = new GameEngine(this);
        // 268435455 is the marker every key field uses for "no key".
        justPressedKey = 268435455;
        keyHeld = 268435455;
        releasedKey = 268435455;
        currentKey = 268435455;
        idleCount = 0;
        stopRequested = false;
        new Random(System.currentTimeMillis());
        // Both buffers are static and survive new canvas instances, so they are only allocated on
        // first construction.
        if (pixels == null) {
            pixels = new int[900];
        }
        if (cellImage == null) {
            cellImage = Image.createImage(30, 30);
            cellImage.getGraphics().setColor(0);
            cellImage.getGraphics().fillRect(0, 0, 30, 30);
        }
        setVisible(true);
    }

    public static void stop() {
        stopRequested = true;
    }

    public final synchronized void run() {
        try {
            while (!stopRequested) {
                // Busy-waits with yield until 70 ms after the repaint request, so frames are paced
                // at about 14 per second unless a frame takes longer.
                long deadline = System.currentTimeMillis() + 70L;
                repaint();
                while (deadline > System.currentTimeMillis()) {
                    Thread.yield();
                }
            }
        } catch (Exception ex) {
        }
        // Reached after stop() ends the loop or an exception escapes it; either way the MIDlet is
        // destroyed.
        STA.instance.notifyDestroyed();
    }

    public final void showNotify() {
    }

    private static void resumeGame() {
        // Only a sound started by playLooped is restarted, because hideNotify stopped every
        // player; one-shot sounds are not replayed.
        if (paused && soundVolume != 0 && currentSound != null && soundLooping) {
            playLooped(currentSound);
        }
        paused = false;
        if (gameEngine != null) {
            GameEngine.resumeMusic();
        }
    }

    public static void setVisible(boolean visible) {
        shown = visible;
        if (paused) {
            resumeGame();
        }
    }

    public final void hideNotify() {
        // While paused, paint shows the pause screen instead of the game until key -6 is pressed.
        paused = true;
        try {
            SoundPlayer.stopAll();
        } catch (Exception ex) {
        }
    }

    protected final void keyPressed(int keyCode) {
        // justPressedKey is left alone here; paint copies currentKey into it once per frame and
        // then clears currentKey.
        currentKey = keyCode;
        keyHeld = keyCode;
        idleCount = 0;
    }

    protected final void keyReleased(int keyCode) {
        releasedKey = keyCode;
        // A release clears both the frame key and the held key at once, so the engine never sees a
        // key as held after it is let go.
        justPressedKey = 268435455;
        keyHeld = 268435455;
    }

    public final void paint(Graphics canvasGraphics) {
        graphics = canvasGraphics;
        if (sprite == null) {
            // A Sprite needs an image to be built; this 10x10 blank is the placeholder the draw
            // helpers restore after each call.
            blankImage = Image.createImage(10, 10);
            sprite = new Sprite(blankImage);
        }
        graphics.setClip(0, 0, 240, 320);
        graphics.setFont(font);
        if (paused && shown) {
            GameEngine.drawPaused();
            // Only key code -6 leaves the pause screen; every key field is cleared after each
            // paused frame so presses made while paused don't reach the game.
            if (currentKey == -6) {
                resumeGame();
            }
            currentKey = 268435455;
            releasedKey = 268435455;
            keyHeld = 268435455;
            return;
        }
        if (loadStage < 0) {
            // The screen switch runs before the key is latched and before painting, so a new
            // screen's first frame already sees this frame's key.
            gameEngine.switchScreen();
            justPressedKey = currentKey;
            currentKey = 268435455;
            gameEngine.paint(graphics);
            idleCount++;
            // A release seen during the frame clears keyHeld again at the frame's end, then the
            // release marker is reset.
            if (releasedKey != 268435455) {
                releasedKey = 268435455;
                keyHeld = 268435455;
            }
        } else {
            try {
                // First frame: clear to black and ask the engine for screen 0; a failure is logged
                // and the next frame tries again because loadStage stays non-negative.
                fillScreen(0);
                GameEngine.requestScreen(0);
                loadStage = -100;
            } catch (Exception ex) {
                System.out.println(new StringBuffer().append("Loading Err @ ").append(loadStage).toString());
                ex.printStackTrace();
            }
            currentKey = 268435455;
        }
        // Cleared so the static draw helpers cannot draw outside paint.
        graphics = null;
    }

    public static void fillScreen(int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, 240, 320);
    }

    public static void drawSprite(Image image, int x, int y, int transform) {
        int transformCopy = transform;
        int size = 20;
        int yCopy = y;
        int xCopy = x;
        Image copy = image;
        // The whole image is used as a single frame, and transform is a Sprite transform constant
        // applied around it.
        int width = image.getWidth();
        int height = copy.getHeight();
        sprite.setImage(copy, width, height);
        sprite.setTransform(transformCopy);
        sprite.setPosition(xCopy, yCopy);
        sprite.paint(graphics);
        // Restores the blank image and no transform, so the shared sprite keeps no caller image
        // and the next draw starts from transform 0.
        sprite.setImage(blankImage, 10, 10);
        sprite.setTransform(0);
    }

    public static void drawSpriteFlipH(Image image, int x, int y, int extra) {
        int width = image.getWidth();
        int height = image.getHeight();
        sprite.setImage(image, width, height);
        // Transform 2 is Sprite.TRANS_MIRROR, a horizontal flip.
        sprite.setTransform(2);
        sprite.setPosition(x, y);
        sprite.paint(graphics);
        sprite.setImage(blankImage, 10, 10);
        sprite.setTransform(0);
    }

    public static void drawSpriteFlipV(Image image, int x, int y, int extra) {
        int width = image.getWidth();
        int height = image.getHeight();
        sprite.setImage(image, width, height);
        // Transform 1 is Sprite.TRANS_MIRROR_ROT180, which amounts to a vertical flip.
        sprite.setTransform(1);
        sprite.setPosition(x, y);
        sprite.paint(graphics);
        sprite.setImage(blankImage, 10, 10);
        sprite.setTransform(0);
    }

    public static void fillPattern(int arg1, int arg2, int arg3, int arg4, int arg5, int tint) {
        if (fillAlpha != 0 || fillTint != tint) {
            fillAlpha = 0;
            fillTint = tint;
            for (int index = 0; index < pixels.length; index++) {
                // Each pixel is black with alpha equal to tint; for example, tint 128 gives
                // 0x80000000, a half-transparent black cell.
                pixels[index] = fillAlpha | tint << 24;
            }
            // If creation fails, the previous cellImage stays in use.
            try {
                cellImage = Image.createRGBImage(pixels, 30, 30, true);
            } catch (Exception ex) {
                System.out.println(new StringBuffer().append("create rgb img error : ").append(ex.getMessage()).toString());
            }
        }
        graphics.setClip(0, 0, 240, 320);
        // 9 columns by 11 rows of 30-pixel cells cover 270x330, so the whole 240x320 screen is
        // shaded.
        for (int col = 0; col < 9; col++) {
            for (int row = 0; row < 11; row++) {
                graphics.drawImage(cellImage, 0 + col * 30, 0 + row * 30, 20);
            }
        }
        graphics.setClip(0, 0, 240, 320);
    }

    public static void playLooped(SoundPlayer sound) {
        // Volume 0 mutes new sounds by returning before anything is stopped or started.
        if (soundVolume == 0) {
            return;
        }
        stopSound();
        if (sound == null) {
            return;
        }
        try {
            sound.play();
            sound.loop();
            // currentSound and the loop flag are only recorded if both calls succeed.
            currentSound = sound;
            soundLooping = true;
        } catch (Exception ex) {
        }
    }

    public static void playSound(SoundPlayer sound) {
        if (soundVolume == 0) {
            return;
        }
        stopSound();
        if (sound == null) {
            return;
        }
        try {
            sound.play();
            sound.playOnce();
            currentSound = sound;
        } catch (Exception ex) {
        }
    }

    public static void stopSound() {
        if (currentSound != null) {
            try {
                // stopAll stops every player, not only the current one.
                SoundPlayer.stopAll();
            } catch (Exception ex) {
            }
            currentSound = null;
        }
        soundLooping = false;
    }

    public static void saveRecords() {
        System.out.println("RMS ---- SaveFile ");
        try {
            RecordStore store;
            // Passing true creates the store if it does not exist yet.
            if ((store = RecordStore.openRecordStore("mk2008_v1devuser", true)) == null) {
                return;
            }
            // Overwrites record 1 with all bytes of saveData, which loadRecords must have filled
            // first.
            store.setRecord(1, saveData, 0, saveData.length);
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        System.out.println("RMS ---- SaveFile END");
    }

    public static void loadRecords() {
        System.out.println("RMS ---- LoadData");
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore("mk2008_v1devuser", true)) == null) {
                return;
            }
            // In a new store the first added record gets ID 1, so the zero-filled 60-byte record
            // is the one that later getRecord(1) and setRecord(1) address.
            if (store.getNumRecords() == 0) {
                System.out.println("RMS ---- LoadData: FirstRun");
                saveData = null;
                saveData = new byte[60];
                store.addRecord(saveData, 0, 60);
            } else {
                saveData = null;
                saveData = store.getRecord(1);
            }
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        System.out.println("RMS ---- LoadData END");
    }

    /**
     * An address packs a byte index in its upper bits and a byte count in its low 4 bits;
     * single-byte access uses only the index, e.g. 0x35 reads byte 3.
     */
    public static byte readByte(int address) {
        int slot;
        if ((slot = address >> 4) < 60) {
            return saveData[slot];
        }
        return 0;
    }

    /**
     * Reads count = address & 15 bytes starting at (address >> 4) + stride * count; e.g. address
     * 162 (index 10, count 2) with stride 3 starts at byte 16 and returns saveData[16] |
     * saveData[17] << 8.
     */
    public static int readBits(int address, int stride) {
        int value = 0;
        int count = address & 15;
        int base;
        int index;
        if ((index = (base = address >> 4) + stride * count) >= 60) {
            return 0;
        }
        int pos = index;
        // Bytes are combined little-endian, and reading stops at the end of the 60-byte buffer.
        for (int k = 0; pos < 60 && k < count; k++, pos++) {
            value |= (255 & saveData[pos]) << (k << 3);
        }
        return value;
    }

    public static void writeByte(byte value, int address) {
        int slot;
        if ((slot = address >> 4) < 60) {
            saveData[slot] = value;
        }
    }

    /**
     * Writes the same packed layout as readBits, low byte first, shifting value right 8 bits after
     * each byte.
     */
    public static void writeBits(int value, int address, int stride) {
        int count = address & 15;
        int base;
        int index;
        if ((index = (base = address >> 4) + stride * count) >= 60) {
            return;
        }
        int pos = index;
        for (int k = 0; pos < 60 && k < count; k++, pos++) {
            saveData[pos] = (byte) (255 & value);
            value >>= 8;
        }
    }
}
