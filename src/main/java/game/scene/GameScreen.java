/*
 * Shared static helpers for the game's screens. They save and restore settings and progress
 * through GameCanvas record bytes, and load archives and sound players at startup. They draw
 * images, clipped frames, digit strips and outlined text placed by MIDP anchor bits, and run small
 * menu selectors. They show a scrolling text viewer over a TextLines page split into '^' headed
 * sections, test GameCanvas's pressed and held key codes, recolour PNG palettes and supply random
 * helpers. loadResources must run first, because it calls loadRecords, allocates the arrays
 * loadGameState fills and records the section headings; text is shown by openTextPage, then
 * renderTextPage and scrollByInput each frame, then closeTextPage.
 */
package game.scene;

import java.io.IOException;
import java.util.Random;

import app.core.CollisionBox;
import app.core.GameCanvas;
import app.core.SoundPlayer;
import app.core.TextLines;
import app.core.TileLayer;
import app.resource.BinArchive;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen
{

    /**
     * The archives are created in loadResources and have their streams closed straight after
     * construction.
     */
    public static BinArchive dataFile = null;
    public static BinArchive pltFile = null;
    /**
     * Raw archive whose numbered streams hold the text pages that findLevelTextOffsets loads into
     * txtFile.
     */
    private static BinArchive texFile = null;
    public static BinArchive menuFile = null;
    public static BinArchive ohFile = null;
    public static CollisionBox bufferRect = null;
    public static CollisionBox drawRect = null;
    public static TileLayer layerGroups[];
    public static int paletteTables[][];
    /**
     * Eight packed 0xRRGGBB colour values, the same layout combineRGB builds.
     */
    public static final int colorLevelScene[] = {
        0x2a3c, 0x131c, 0x400078, 0x1d0136, 0x6e0200, 0x200400, 0x574500, 0x221400
    };
    /**
     * Line indexes, in file order, of up to ten text lines that start with '^'. They are recorded
     * from text page 2 in loadResources and used by the paged text viewer as section headings.
     */
    public static short levelTextIdx[];
    /**
     * Gate checked first by playMusic and playSoundEffect; while false neither plays anything.
     */
    public static boolean soundOn = false;
    /**
     * These bytes are loaded and saved by loadGameState and saveGameState, each at its own record
     * slot.
     */
    public static byte volumeLevel = 0;
    public static byte difficulty = 0;
    public static byte tutorialFlags = 0;
    public static byte openMaps = 0;
    public static byte levelNumber = 0;
    /**
     * Allocated by loadResources with 7, 14 and 7 entries; load and save move exactly these
     * counts.
     */
    public static int bestScores[] = null;
    public static byte itemStock[] = null;
    public static byte itemQueue[] = null;
    public static byte savedHp = 0;
    public static SoundPlayer sound[] = null;
    /**
     * Frame counter for showStartHint, kept in 0..7 by its mask.
     */
    public static int hintBlink = 0;
    public static int option = 0;
    public static byte frameTick;
    public static byte pendingInput;
    /**
     * Per-slot state for up to four selectors set by initOption: the highest index, the selector
     * type and, in optionLimit, whether stepping past an end cycles around. pageSize, currentPage
     * and totalPages are shared by all slots for the paged types.
     */
    private static int optionMax[] = null;
    private static byte optionTypes[] = null;
    private static int pageSize = 0;
    private static int currentPage = 0;
    private static int totalPages = 0;
    private static boolean optionLimit[] = null;
    /**
     * optionValue holds each slot's current selection and optionCount its item count.
     */
    public static int optionValue[] = null;
    public static int optionCount[] = null;
    /**
     * Currently loaded text page, or null; set by findLevelTextOffsets and released by
     * closeTextPage.
     */
    public static TextLines txtFile = null;
    /**
     * topLine is the first shown row, a txtFile line index or, in the heading list, an index into
     * levelTextIdx; totalsLines is the number of rows in the current view.
     */
    public static int topLine = 0;
    public static int totalsLines = 0;
    /**
     * Scroll bar state: scrollable when rows overflow the page, thumbHeight in pixels, scrollRange
     * as the thumb's travel and scrollPos as its current offset.
     */
    private static boolean scrollable = false;
    private static int thumbHeight = 0;
    private static int scrollRange = 0;
    private static int scrollPos = 0;
    public static int visibleLines = 0;
    private static int pageHeight = 0;
    public static int topPos = 0;
    /**
     * With pagedText the text is shown by '^' sections; inIndexList chooses the heading list over
     * a section body, and savedTop keeps the list's topLine while a section is open.
     */
    public static boolean pagedText = false;
    public static boolean inIndexList = false;
    public static int savedTop = 0;
    /**
     * Seeded from the clock so random sequences differ between runs.
     */
    private static Random rand = new Random(System.currentTimeMillis());

    /**
     * Fills the static state from the record store, writing defaults first when no save exists.
     * flag matters only for that first-run path.
     */
    public static final void loadGameState(boolean flag)
    {
        if(flag)
            System.out.println("new game");
        else
            System.out.println("not new game");
        // Slot 1 stays 0 until defaults are written, so this block runs only on a store with no
        // saved game; it writes 1 there so later loads skip it.
        if(GameCanvas.readByte(1) == 0)
        {
            GameCanvas.writeByte((byte)1, 1);
            GameCanvas.writeByte((byte)3, 0x11);
            GameCanvas.writeByte((byte)0, 0x21);
            GameCanvas.writeByte((byte)0, 0xa1);
            GameCanvas.writeByte((byte)0, 0x31);
            GameCanvas.writeByte((byte)3, 0x41);
            GameCanvas.writeByte((byte)100, 0x51);
            GameCanvas.writeByte((byte)0, 0x61);
            GameCanvas.writeByte((byte)0, 0x71);
            GameCanvas.writeByte((byte)0, 0x81);
            // flag sets the open-map count to 1 and zeroes the seven best scores; otherwise those
            // fields keep whatever the store already holds.
            if(flag)
                GameCanvas.writeByte((byte)1, 0x91);
            if(flag)
            {
                for(int i = 0; i < 7; i++)
                    GameCanvas.writeBits(0, 180, i);

            }
            // Even item entries get all bits set and odd ones 0; read back through the byte cast
            // below, that gives -1, 0, -1, 0 and so on across the 14 entries.
            for(int i = 0; i < 14; i++)
                GameCanvas.writeBits(i % 2 == 0 ? 0xffffffff : 0, 625, i);

            for(int i = 0; i < 7; i++)
                GameCanvas.writeBits(-1, 849, i);

            // Committed before reading, so the values loaded below are the defaults just written.
            GameCanvas.saveRecords();
        }
        // Values go into fields here and in StageScene; the three arrays must already exist, which
        // loadResources ensures by allocating them before it calls this.
        volumeLevel = GameCanvas.readByte(0x11);
        difficulty = GameCanvas.readByte(0x21);
        tutorialFlags = GameCanvas.readByte(0x31);
        openMaps = GameCanvas.readByte(0x91);
        levelNumber = GameCanvas.readByte(0xa1);
        StageScene.lives = GameCanvas.readByte(0x41);
        savedHp = GameCanvas.readByte(0x51);
        StageScene.queueSize = GameCanvas.readByte(0x61);
        StageScene.gold = GameCanvas.readByte(0x71);
        StageScene.queueHead = GameCanvas.readByte(0x81);
        for(int i = 0; i < 7; i++)
            bestScores[i] = GameCanvas.readBits(180, i);

        for(int i = 0; i < 14; i++)
            itemStock[i] = (byte)GameCanvas.readBits(625, i);

        for(int i = 0; i < 7; i++)
            itemQueue[i] = (byte)GameCanvas.readBits(849, i);

        String s = (new StringBuffer()).append("m_yCurrent_Level").append((int)levelNumber).append(" m_yNum_Map_Open ").append((int)openMaps).append("  load").toString();
        System.out.println(s);
    }

    /**
     * Writes the same byte slots and bit fields that loadGameState reads, then commits with
     * saveRecords; a field added to one method needs the same slot in the other.
     */
    public static final void saveGameState()
    {
        GameCanvas.writeByte(volumeLevel, 0x11);
        GameCanvas.writeByte(difficulty, 0x21);
        GameCanvas.writeByte(tutorialFlags, 0x31);
        GameCanvas.writeByte(openMaps, 0x91);
        GameCanvas.writeByte(levelNumber, 0xa1);
        GameCanvas.writeByte(StageScene.lives, 0x41);
        GameCanvas.writeByte(savedHp, 0x51);
        GameCanvas.writeByte(StageScene.queueSize, 0x61);
        GameCanvas.writeByte(StageScene.gold, 0x71);
        GameCanvas.writeByte(StageScene.queueHead, 0x81);
        for(int i = 0; i < 7; i++)
            GameCanvas.writeBits(bestScores[i], 180, i);

        for(int i = 0; i < 14; i++)
            GameCanvas.writeBits(itemStock[i], 625, i);

        for(int i = 0; i < 7; i++)
            GameCanvas.writeBits(itemQueue[i], 849, i);

        GameCanvas.saveRecords();
    }

    public static final void loadResources()
        throws IOException
    {
        // Records are loaded first because loadGameState near the end of this method reads them.
        GameCanvas.loadRecords();
        dataFile = new BinArchive("data");
        dataFile.closeStream();
        pltFile = new BinArchive("plt");
        pltFile.closeStream();
        texFile = new BinArchive("raw", 0, 0);
        texFile.closeStream();
        menuFile = new BinArchive("menupub", 42, 42);
        menuFile.closeStream();
        ohFile = new BinArchive("oh", 13, 13);
        ohFile.closeStream();
        bufferRect = new CollisionBox(0, 0, 0, 0);
        drawRect = new CollisionBox(0, 0, 0, 0);
        Actor.srcRect = new CollisionBox(0, 0, 0, 0);
        layerGroups = new TileLayer[20];
        if(paletteTables != null)
        {
            for(int i = 0; i < paletteTables.length; i++)
                paletteTables[i] = null;

            paletteTables = null;
        }
        // Each earlier palette row is emptied and the table dropped before this fresh 28-row table
        // replaces it.
        paletteTables = new int[28][];
        // These arrays must exist before loadGameState(true) below fills them.
        bestScores = new int[7];
        itemStock = new byte[14];
        itemQueue = new byte[7];
        levelTextIdx = new short[10];
        // Page 2 is loaded only to find its '^' heading lines and is released again afterwards, so
        // openTextPage loads it anew. findLevelTextOffsets leaves txtFile null on failure, so this
        // step needs the page to load.
        findLevelTextOffsets(2);
        int lineCount = txtFile.lineCount;
        // remember the lines that start a section (marked with '^')
        for(int i = 0, num = 0; i < lineCount; i++)
            if(txtFile.getLine(i).length() >= 1 && txtFile.getLine(i).substring(0, 1).equals("^"))
            {
                levelTextIdx[num] = (short)i;
                // At most ten headings are kept and later ones are passed over; when fewer are
                // found, the remaining entries stay 0.
                if(++num >= levelTextIdx.length)
                    break;
            }

        txtFile.clear();
        txtFile = null;
        loadGameState(true);
        MenuScreen2.resumeRequested = false;
        // The array has 19 slots; only 0 through 12 get players here, and playMusic and
        // playSoundEffect index it directly by their argument.
        sound = new SoundPlayer[19];
        sound[0] = new SoundPlayer("ma");
        sound[1] = new SoundPlayer("mb");
        sound[2] = new SoundPlayer("mc");
        sound[3] = new SoundPlayer("md");
        sound[4] = new SoundPlayer("me");
        sound[5] = new SoundPlayer("mf");
        sound[6] = new SoundPlayer("mg");
        sound[7] = new SoundPlayer("mh");
        sound[8] = new SoundPlayer("mi");
        sound[9] = new SoundPlayer("mj");
        sound[10] = new SoundPlayer("mk");
        sound[11] = new SoundPlayer("ml");
        sound[12] = new SoundPlayer("mm");
    }

    /**
     * Adds half the value, rounded down by the shift, once per difficulty level: 10 at difficulty
     * 2 gives 10 + 5 * 2 = 20, and at difficulty 0 the value is unchanged.
     */
    public static final int scaleByDifficulty(int num)
    {
        return num + (num >> 1) * difficulty;
    }

    /**
     * Turning the flash off also resets its colour to 0, so a later enable must pass the colour
     * again.
     */
    public static final void setDisplayState(boolean flash, int flashColor)
    {
        GameScene.screenFlash = flash;
        GameScene.screenFlashColor = flashColor;
        if(!flash)
            GameScene.screenFlashColor = 0;
    }

    /**
     * Starts sound[keyCode] looping when sound is on. On screen 10 any index plays; on other
     * screens, while GameScene.deathOpen is set, only index 9 plays and the rest are dropped.
     */
    public static final void playMusic(int keyCode)
    {
        if(!soundOn)
            return;
        switch(GameEngine.currentScreen)
        {
        case 10: // '\n'
            break;

        default:
            if(GameScene.deathOpen)
                switch(keyCode)
                {
                default:
                    return;

                case 9: // '\t'
                    break;
                }
            break;
        }
        GameCanvas.playLooped(sound[keyCode]);
    }

    /**
     * Plays sound[keyCode] once when sound is on. Index 7 is never played; on screens other than
     * 10, while GameScene.stageCleared is set, only index 8 passes.
     */
    public static final void playSoundEffect(int keyCode)
    {
        if(!soundOn)
            return;
        if(keyCode == 7)
            return;
        switch(GameEngine.currentScreen)
        {
        case 10: // '\n'
            break;

        default:
            if(GameScene.stageCleared)
                switch(keyCode)
                {
                default:
                    return;

                case 8: // '\b'
                    break;
                }
            break;
        }
        GameCanvas.playSound(sound[keyCode]);
    }

    /**
     * Called once per frame: the counter cycles 0..7 and the prompt is drawn only while it was
     * below 4, so it shows for four frames and hides for four. It is white with a black outline,
     * centred at x 120 with its top at y 300 (anchor 17 is TOP | HCENTER).
     */
    public static final void showStartHint()
    {
        if(hintBlink++ < 4)
            drawOutlinedText("\u6309\u4EFB\u610F\u952E\u5F00\u59CB", 0xffffff, 0, 120, 300, 17);
        hintBlink &= 7;
    }

    /**
     * Draws four copies symmetric about x 120 and y H: the original, one mirrored to 240 - x, one
     * to 2H - y, and one to both. XOR with 0xc swaps the LEFT and RIGHT anchor bits and 0x30 swaps
     * TOP and BOTTOM, so each copy's anchored edge faces the same axis. Method 2 uses
     * drawSpriteFlipH, 1 drawSpriteFlipV and 3 goes to GameCanvas.drawSprite.
     */
    public static final void drawMirrored4(Image image, int x, int y, int anchor, int H2, int H)
    {
        drawImageAligned(image, x, y, anchor, 0);
        drawImageAligned(image, 240 - x, y, anchor ^ 0xc, 2);
        drawImageAligned(image, x, (H << 1) - y, anchor ^ 0x30, 1);
        drawImageAligned(image, 240 - x, (H << 1) - y, anchor ^ 0x3c, 3);
    }

    /**
     * Turns the anchor into a top-left position from the image size, then draws with anchor 20
     * (TOP | LEFT). Method 0 draws plain, 1 and 2 call drawSpriteFlipV and drawSpriteFlipH, and
     * any other value goes to GameCanvas.drawSprite as a transform code. A 40x20 image at (100,
     * 50) with anchor 40 (BOTTOM | RIGHT) is drawn from (60, 30).
     */
    public static final void drawImageAligned(Image image, int x, int y, int anchor, int method)
    {
        int w = image.getWidth();
        int h = image.getHeight();
        switch(method)
        {
        case 4: // '\004'
        case 5: // '\005'
        case 6: // '\006'
        case 7: // '\007'
        {
            // rotated transforms swap width and height
            int sum = w + h;
            // Swap without a temporary: with w 40 and h 20 the sum is 60, h becomes 40 and then w
            // becomes 20.
            h = sum - h;
            w = sum - h;
            break;
        }

        default:
            break;
        }
        // Only the BOTTOM, RIGHT, HCENTER and VCENTER bits move the point; TOP and LEFT already
        // describe the top-left corner.
        if((anchor & 0x20) > 0)
            y -= h;
        if((anchor & 8) > 0)
            x -= w;
        if((anchor & 1) > 0)
            x -= w >> 1;
        if((anchor & 2) > 0)
            y -= h >> 1;
        switch(method)
        {
        default:
            GameCanvas.drawSprite(image, x, y, method);
            break;

        case 0: // '\0'
            GameCanvas.graphics.drawImage(image, x, y, 20);
            break;

        case 1: // '\001'
            GameCanvas.drawSpriteFlipV(image, x, y, 20);
            break;

        case 2: // '\002'
            GameCanvas.drawSpriteFlipH(image, x, y, 20);
            break;
        }
    }

    /**
     * Shows only the box region of the image: the clip is set to a box-sized rectangle at the
     * anchored spot, and the whole image is drawn shifted by box's left and top so that region
     * lands inside it. Only method 0 (plain) and 2 (drawSpriteFlipH) draw; other values leave the
     * area untouched. Afterwards the clip is reset to the full 240x320 screen, so any clip the
     * caller had set is lost.
     */
    public static final void drawImageClipped(Image image, CollisionBox box, int x, int y, int anchor, int method)
    {
        if((anchor & 0x20) > 0)
            y -= box.getHeight();
        if((anchor & 8) > 0)
            x -= box.getWidth();
        if((anchor & 1) > 0)
            x -= box.getWidth() >> 1;
        if((anchor & 2) > 0)
            y -= box.getHeight() >> 1;
        GameCanvas.graphics.setClip(x, y, box.getWidth(), box.getHeight());
        switch(method)
        {
        default:
            break;

        case 0: // '\0'
            GameCanvas.graphics.drawImage(image, x - box.getLeft(), y - box.getTop(), 20);
            break;

        case 2: // '\002'
            GameCanvas.drawSpriteFlipH(image, x - box.getLeft(), y - box.getTop(), 20);
            break;
        }
        GameCanvas.graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Frames are numbered row by row across a sheet of equal cells. A 64x32 image with 16x16 cells
     * has 4 columns and 8 frames, and frame 5 uses the cell at (16, 16); frames outside 0..7 draw
     * nothing.
     */
    public static final void drawFrameFromGrid(Image image, int frame, int cellWidth, int cellHeight, int x, int y, int anchor, int transform)
    {
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        int columns = imageWidth / cellWidth;
        int frameCount = columns * (imageHeight / cellHeight);
        if(frame >= frameCount || frame < 0 || cellWidth <= 0 || cellHeight <= 0)
            return;
        CollisionBox box = new CollisionBox(0, 0, 0, 0);
        box.setBounds(frame % columns * cellWidth, (frame / columns) * cellHeight, cellWidth, cellHeight);
        drawImageClipped(image, box, x, y, anchor, 0);
    }

    /**
     * Draws a non-negative integer from a digit image whose cell for digit d lies d cells along,
     * sideways if the image is wider than one cell, otherwise stacked. Digits are drawn right to
     * left, one cell apart, and missing leading digits are filled with the 0 cell up to minDigits.
     * Negative numbers or non-positive sizes draw nothing.
     */
    public static final void drawNumber(Image image, int number, int digitWidth, int digitHeight, int x, int y, int anchor, int minDigits)
    {
        int horizontalStrip = 0;
        int padCount = 0;
        if(number < 0 || minDigits <= 0 || digitWidth <= 0 || digitHeight <= 0)
            return;
        CollisionBox box = new CollisionBox(0, 0, 0, 0);
        // digits laid out side by side rather than stacked
        if(image.getWidth() / digitWidth > 1)
            horizontalStrip = 1;
        int digits = 0;
        int divisor = 1;
        // Counts decimal digits: 0 counts as one digit, 407 as three.
        do
        {
            digits++;
            divisor *= 10;
        } while(number / divisor > 0);
        // Example: 407 with minDigits 5 gives 2 padding zeros and 5 cells in all.
        if(digits < minDigits)
        {
            padCount = minDigits - digits;
            digits = minDigits;
        }
        // Only the nine pairings of LEFT, RIGHT or HCENTER with TOP, BOTTOM or VCENTER are
        // accepted; any other anchor returns without drawing. x is moved to where the last digit
        // goes, since drawing starts there.
        switch(anchor)
        {
        case 4: // '\004'
        case 5: // '\005'
        case 7: // '\007'
        case 8: // '\b'
        case 9: // '\t'
        case 11: // '\013'
        case 12: // '\f'
        case 13: // '\r'
        case 14: // '\016'
        case 15: // '\017'
        case 16: // '\020'
        case 18: // '\022'
        case 19: // '\023'
        case 21: // '\025'
        case 22: // '\026'
        case 23: // '\027'
        case 25: // '\031'
        case 26: // '\032'
        case 27: // '\033'
        case 28: // '\034'
        case 29: // '\035'
        case 30: // '\036'
        case 31: // '\037'
        case 32: // ' '
        case 34: // '"'
        case 35: // '#'
        case 37: // '%'
        case 38: // '&'
        case 39: // '\''
        default:
            return;

        case 3: // '\003'
        case 17: // '\021'
        case 33: // '!'
            // For centred anchors the last digit moves right by half the total width less half a
            // cell: 3 digits of 10 px shift x by 10 and 4 digits by 15, so the cells centre on x
            // either way.
            if((digits & 1) == 1)
                x += (digits / 2) * digitWidth;
            else
                x += ((digits / 2) * digitWidth - (digitWidth >> 1));
            break;

        case 6: // '\006'
        case 20: // '\024'
        case 36: // '$'
            // For LEFT anchors the last digit starts (digits - 1) cells to the right, so the first
            // digit lands at x; for RIGHT anchors x already marks the last digit's edge.
            x += (digits - 1) * digitWidth;
            break;

        case 10: // '\n'
        case 24: // '\030'
        case 40: // '('
            break;
        }
        // draw from the last digit towards the first
        do
        {
            if(horizontalStrip != 0)
                box.setBounds((number % 10) * digitWidth, 0, digitWidth, digitHeight);
            else
                box.setBounds(0, (number % 10) * digitHeight, digitWidth, digitHeight);
            // drawImageClipped applies the anchor to each cell in turn, so its vertical part
            // aligns every digit and RIGHT shifts every cell back by one width.
            drawImageClipped(image, box, x, y, anchor, 0);
            x -= digitWidth;
        } while((number /= 10) > 0);
        // Padding cells continue leftwards from where the last real digit stopped.
        if(padCount > 0)
        {
            box.setBounds(0, 0, digitWidth, digitHeight);
            for(int i = 0; i < padCount; i++)
            {
                drawImageClipped(image, box, x, y, anchor, 0);
                x -= digitWidth;
            }

        }
    }

    /**
     * Forwards to drawCharacters with fixed 11 by 12 horizontal cells and zero spacing, so only
     * image, first, last, x, y and anchor take effect.
     */
    public static final void drawCharacterRow(Image image, boolean horizontal, int cellWidth, int cellHeight, int spacing, int first, int last, int x, int y, int anchor)
    {
        drawCharacters(image, true, 11, 12, 0, first, last, -1, -1, x, y, anchor);
    }

    /**
     * Draws grid frames first through last in a row or column. spacing acts as a target total
     * extent: the gap is (spacing - total cell size) / gaps, clamped to 0..spacing. With 5 cells
     * of 11 px and spacing 75 the total is 55, the gap 20 / 4 = 5 and the step 16. RIGHT or BOTTOM
     * anchors move the start back by the full span from first cell to last, centre anchors by
     * half; each cell is then anchored again in drawFrameFromGrid.
     */
    public static final void drawCharacters(Image image, boolean horizontal, int cellWidth, int cellHeight, int spacing, int first, int last, int extraFirst, int extraLast, int x, 
            int y, int anchor)
    {
        if(first < 0 || last < 0 || cellWidth <= 0 || cellHeight <= 0)
        {
            System.out.println("Warning : S.drawCharacters Invalid Parameter");
            return;
        }
        int count = (last - first) + 1;
        int totalSize = horizontal ? cellWidth * count : cellHeight * count;
        int gaps = count - 1;
        int gap = gaps <= 0 ? 0 : clamp((spacing - totalSize) / gaps, 0, spacing);
        int step = horizontal ? cellWidth + gap : cellHeight + gap;
        if(horizontal)
        {
            if((anchor & 8) > 0)
                x -= gaps * step;
            if((anchor & 1) > 0)
                x -= (gaps * step) >> 1;
        } else
        {
            if((anchor & 0x20) > 0)
                y -= gaps * step;
            if((anchor & 2) > 0)
                y -= (gaps * step) >> 1;
        }
        // Runs once with pass 0, drawing first through last; the pass != 0 alternatives never
        // apply.
        for(int pass = 0; pass < 1;)
        {
            int index = pass != 0 ? -1 : first;
            while(index <= (pass != 0 ? -1 : last))
            {
                drawFrameFromGrid(image, index, cellWidth, cellHeight, x, y, anchor, 0);
                if(horizontal)
                    x += step;
                else
                    y += step;
                index++;
            }
            pass++;
        }

    }

    /**
     * Limits nValue to the closed range, accepting bounds in either order: clamp(15, 10, 0)
     * returns 10.
     */
    public static final int clamp(int nValue, int min, int max)
    {
        // The add-and-subtract swap exchanges min and max without a temporary; Java int arithmetic
        // wraps, so it still works when the sum overflows.
        if(min > max)
        {
            min += max;
            max = min - max;
            min -= max;
        }
        if(nValue < min)
            nValue = min;
        else
        if(nValue > max)
            nValue = max;
        return nValue;
    }

    /**
     * True when value lies in the closed range, with bounds in either order: inRange(5, 7, 5) is
     * true.
     */
    public static final boolean inRange(int value, int min, int max)
    {
        if(min > max)
        {
            min += max;
            max = min - max;
            min -= max;
        }
        return value <= max && value >= min;
    }

    /**
     * Steps value by step within [min, max]. A value already outside snaps to max for a negative
     * step and to min otherwise. A step crossing an end continues from the other end: with wrap
     * false the overshoot is taken modulo step, so 7 stepping by 1 in 4..7 becomes 4, while with
     * wrap true it adds the whole overshoot and gives 5. Going below min mirrors this from max: 4
     * stepping by -1 gives 7, or 6 with wrap.
     */
    public static int wrapValue(boolean wrap, int value, int min, int max, int step)
    {
        if(min > max)
        {
            min += max;
            max = min - max;
            min -= max;
        }
        if(value < min || value > max)
            if(step < 0)
                value = max;
            else
                value = min;
        else
        {
            int next;
            if((next = value + step) > max)
            {
                if(wrap)
                    value = min + (next - max);
                else
                    value = min + ((next - max) % step);
            } else
            if(next < min)
                if(wrap)
                    value = max + (next - min);
                else
                    value = max + ((next - min) % step);
            else
                value = next;
        }
        return value;
    }

    /**
     * Ceiling division: total 50 with size 18 gives 2 + 1 = 3.
     */
    public static final int maxLines(int size, int total)
    {
        return total / size + (total % size != 0 ? 1 : 0);
    }

    /**
     * Returns 2 for sizes above 240. Otherwise it counts how often the size fits into 240, adding
     * 2 when more than one pixel is left over and 1 when not: 100 gives 2 + 2 = 4 and 120 gives 2
     * + 1 = 3.
     */
    public static final int calcPageCount(int viewAreaSize, int cellSizeX4)
    {
        if(viewAreaSize > 240)
            return 2;
        int calcPageOfBlockID = 240 / viewAreaSize;
        if(240 % viewAreaSize > 1)
            calcPageOfBlockID += 2;
        else
            calcPageOfBlockID++;
        return calcPageOfBlockID;
    }

    /**
     * Negates value, then adds 252 while the result is -252 or lower: 600 becomes -600, -348 and
     * then -96, and a negative input such as -10 simply returns 10.
     */
    public static final int alignToStep(int value, int width, int height)
    {
        for(value = -value; value <= -252;)
            value += 252;

        return value;
    }

    /**
     * Subtracts a quarter of value's remainder modulo 4 * textSizeX4: with textSizeX4 4, 47 % 16 =
     * 15 and 15 / 4 = 3, so 47 becomes 44.
     */
    public static final int snapToGrid(int value, int width, int textSizeX4)
    {
        return value - (value % (textSizeX4 * 4)) / 4;
    }

    /**
     * Draws count copies step pixels apart, rightwards for direction 0 and downwards for 1, each
     * placed through drawImageAligned with the same anchor and method. A null image, a count below
     * 1 or any other direction prints a warning and draws nothing.
     */
    public static final void drawRepeatedImage(Image image, int count, int x, int y, int step, byte direction, int anchor, int method)
    {
        if(image == null || count < 1 || direction < 0 || direction > 1)
        {
            System.out.println("Warning : S.drawContinuousImage Invalid Parameter");
            return;
        }
        switch(direction)
        {
        default:
            break;

        case 0: // '\0'
            for(int i = 0; i < count; i++)
                drawImageAligned(image, x + i * step, y, anchor, method);

            break;

        case 1: // '\001'
            for(int i = 0; i < count; i++)
                drawImageAligned(image, x, y + i * step, anchor, method);

            break;
        }
    }

    /**
     * Sets up selector slot index (0..3) with count items and selection 0. The check passes only
     * types 0 and 1, so a slot set here is stepped with left and right (type 0) or up and down
     * (type 1), and wrap decides whether stepping past an end cycles. The slot arrays are created
     * on first use and shared by all later calls.
     */
    public static final void initOption(int count, byte type, int pageLines, boolean wrap, int index)
    {
        if(count < 1 || type < 0 || type > 3 || type > 1)
        {
            System.out.println("Warning : S.initOption Invalid Parameter");
            return;
        }
        if(optionMax == null)
        {
            optionMax = new int[4];
            optionTypes = new byte[4];
            optionLimit = new boolean[4];
            optionValue = new int[4];
            optionCount = new int[4];
        }
        optionMax[index] = count - 1;
        optionTypes[index] = type;
        pageSize = 0;
        optionLimit[index] = wrap;
        if(type > 1)
        {
            currentPage = 0;
            totalPages = optionMax[index] / pageSize;
        }
        optionValue[index] = 0;
        optionCount[index] = optionMax[index] + 1;
    }

    /**
     * Applies the key pressed this frame to slot index. For types 0 and 1 one step is taken, then
     * the value wraps to the other end when optionLimit is set or stays at the end otherwise: with
     * 3 items at 2, a right press goes to 0 with wrapping and stays at 2 without. The click sound
     * plays only when the value can move or wrapping is on.
     */
    public static final void handleOption(int index, boolean playOptionSounds)
    {
        switch(optionTypes[index])
        {
        case 0: // '\0'
        case 1: // '\001'
            if(optionTypes[index] == 0)
            {
                if(isLeftKey())
                {
                    if(playOptionSounds && (optionLimit[index] || optionValue[index] > 0))
                        playSoundEffect(2);
                    optionValue[index]--;
                } else
                if(isRightKey())
                {
                    if(playOptionSounds && (optionLimit[index] || optionValue[index] < optionMax[index]))
                        playSoundEffect(2);
                    optionValue[index]++;
                }
            } else
            if(isUpKey())
            {
                if(playOptionSounds && (optionLimit[index] || optionValue[index] > 0))
                    playSoundEffect(2);
                optionValue[index]--;
            } else
            if(isDownKey())
            {
                if(playOptionSounds && (optionLimit[index] || optionValue[index] < optionMax[index]))
                    playSoundEffect(2);
                optionValue[index]++;
            }
            if(optionValue[index] < 0)
                optionValue[index] = optionLimit[index] ? optionMax[index] : 0;
            if(optionValue[index] > optionMax[index])
            {
                optionValue[index] = optionLimit[index] ? 0 : optionMax[index];
                break;
            }
            break;

        // Types 2 and 3 treat the items as pages of pageSize: type 2 moves within a page with left
        // and right and changes page with up and down, and type 3 does the reverse.
        case 2: // '\002'
        case 3: // '\003'
            // move within the current page
            if((optionTypes[index] == 2 && (isLeftKey() || isRightKey())) || (optionTypes[index] == 3 && (isUpKey() || isDownKey())))
            {
                if(isLeftKey() || isUpKey())
                    optionValue[index]--;
                else
                    optionValue[index]++;
                // Stepping before the page start jumps to its end, capped at the last item;
                // stepping past its end or past the last item returns to the page start, so the
                // selection stays on the current page.
                if(optionValue[index] < currentPage * pageSize)
                {
                    optionValue[index] += pageSize;
                    if(optionValue[index] > optionMax[index])
                        optionValue[index] = optionMax[index];
                }
                if(optionValue[index] >= (currentPage + 1) * pageSize)
                    optionValue[index] -= pageSize;
                if(optionValue[index] > optionMax[index])
                    optionValue[index] = currentPage * pageSize;
            }
            // switch to the previous or next page
            if((optionTypes[index] == 2 && (isUpKey() || isDownKey())) || (optionTypes[index] == 3 && (isLeftKey() || isRightKey())))
            {
                // Page changes keep the position within the page. Forward from the last page wraps
                // to page 0: with pageSize 4 and 10 items, item 9 on page 2 goes to 13 on page 3,
                // then 13 - 12 = 1 on page 0. Backward from page 0 jumps to page totalPages, or
                // one page earlier if that passes the last item.
                if(isLeftKey() || isUpKey())
                {
                    optionValue[index] -= pageSize;
                    currentPage--;
                    if(optionValue[index] < 0)
                    {
                        optionValue[index] += pageSize * (totalPages + 1);
                        currentPage = totalPages;
                        if(optionValue[index] > optionMax[index])
                        {
                            optionValue[index] -= pageSize;
                            currentPage--;
                        }
                    }
                } else
                {
                    optionValue[index] += pageSize;
                    currentPage++;
                    if(optionValue[index] > optionMax[index])
                    {
                        optionValue[index] -= currentPage * pageSize;
                        currentPage = 0;
                    }
                }
            }
            break;

        default:
            break;
        }
    }

    /**
     * Draws the text four times in outlineColor, offset one pixel left, right, up and down, then
     * once on top in color, all one pixel above y; the graphics colour is left set to color.
     */
    private static void drawOutlinedText(String text, int color, int outlineColor, int x, int y, int anchor)
    {
        y--;
        GameCanvas.graphics.setColor(outlineColor);
        GameCanvas.graphics.drawString(text, x - 1, y, anchor);
        GameCanvas.graphics.drawString(text, x + 1, y, anchor);
        GameCanvas.graphics.drawString(text, x, y - 1, anchor);
        GameCanvas.graphics.drawString(text, x, y + 1, anchor);
        GameCanvas.graphics.setColor(color);
        GameCanvas.graphics.drawString(text, x, y, anchor);
    }

    /**
     * Draws the same outline pattern for a substring, but the outline uses color, the text itself
     * is always black, and the anchor is fixed to TOP | LEFT.
     */
    public static final void drawShadowedSubstring(String s, int index, int color, int offset, int length, int x, int y, int qPos)
    {
        int textY = y - 1;
        GameCanvas.graphics.setColor(color);
        GameCanvas.graphics.drawSubstring(s, offset, length, x - 1, textY, 20);
        GameCanvas.graphics.drawSubstring(s, offset, length, x + 1, textY, 20);
        GameCanvas.graphics.drawSubstring(s, offset, length, x, textY - 1, 20);
        GameCanvas.graphics.drawSubstring(s, offset, length, x, textY + 1, 20);
        GameCanvas.graphics.setColor(0);
        GameCanvas.graphics.drawSubstring(s, offset, length, x, textY, 20);
    }

    /**
     * On each axis where the endpoints differ, the larger coordinate is pulled in by one, so the
     * line stops a pixel short of the far end: (0,0) to (10,0) covers x 0..9, and (10,5) to (0,5)
     * runs from 9 to 0.
     */
    public static final void drawLineAdjusted(int color, int startX, int startY, int endX, int endY)
    {
        GameCanvas.graphics.setColor(color);
        int iy = endY;
        int ix = endX;
        int iy0 = startY;
        int ix0 = startX;
        if(ix0 != ix)
            if(ix0 < ix)
                ix--;
            else
                ix0--;
        if(iy0 != iy)
            if(iy0 < iy)
                iy--;
            else
                iy0--;
        GameCanvas.graphics.drawLine(ix0, iy0, ix, iy);
    }

    /**
     * Sets the colour and fills the rectangle at (X1, Y1) whose width and height are X2 and Y2;
     * either may be negative, as handled by fillRectNormalized.
     */
    public static final void drawLineColored(int color, int X1, int Y1, int X2, int Y2)
    {
        GameCanvas.graphics.setColor(color);
        fillRectNormalized(X1, Y1, X2, Y2);
    }

    /**
     * A negative width or height makes the rectangle extend left or up from the point: (240, 320,
     * -36, -19) fills x 204..239 and y 301..319.
     */
    public static final void fillRectNormalized(int x1, int y1, int x2, int y2)
    {
        if(x2 < 0)
        {
            x2 = -x2;
            x1 -= x2;
        }
        if(y2 < 0)
        {
            y2 = -y2;
            y1 -= y2;
        }
        GameCanvas.graphics.fillRect(x1, y1, x2, y2);
    }

    /**
     * Draws text in a bottom corner: at x 1 with TOP | LEFT when flipped, otherwise at x 239 with
     * TOP | RIGHT, with its top at 301 - rightOffset. With underline, a 36 by 19 bar in
     * Palette.titleColor first fills that corner; (leftSide ? 1 : -1) * 18 << 1 evaluates as (±18)
     * << 1 = ±36. Equal colours draw plain text, otherwise drawOutlinedText adds the outline and
     * lifts the text one pixel.
     */
    public static final void drawTitleLine(boolean flipped, boolean underline, String text, int rightOffset, int color, int shadowColor)
    {
        boolean leftSide = false ^ flipped;
        if(underline)
            drawLineColored(Palette.titleColor, leftSide ? 0 : 240, 320, (leftSide ? 1 : -1) * 18 << 1, -19);
        GameCanvas.graphics.setColor(color);
        if(leftSide)
        {
            if(color == shadowColor)
                GameCanvas.graphics.drawString(text, 1, 301 - rightOffset, 20);
            else
                drawOutlinedText(text, color, shadowColor, 1, 301 - rightOffset, 20);
        } else
        {
            if(color == shadowColor)
                GameCanvas.graphics.drawString(text, 239, 301 - rightOffset, 24);
            else
                drawOutlinedText(text, color, shadowColor, 239, 301 - rightOffset, 24);
        }
    }

    public static final void openTextPage(boolean keepOption, int index, int topY)
    {
        findLevelTextOffsets(index);
        inIndexList = keepOption;
        if(!keepOption)
            savedTop = topLine;
        topLine = pagedText ? (inIndexList ? savedTop : levelTextIdx[optionValue[0]] + 1) : 0;
        totalsLines = pagedText ? (inIndexList ? levelTextIdx.length : (optionValue[0] < levelTextIdx.length - 1 ? levelTextIdx[optionValue[0] + 1] : txtFile.lineCount) - levelTextIdx[optionValue[0]] - 1) : txtFile.lineCount;
        // In list mode rows begin below the lines that precede the first heading, which
        // renderTextPage draws as a fixed header; otherwise they begin at topY. Rows are 18 px and
        // the area ends at y 268, so topY 0 fits 14 rows, a 252 px page.
        topPos = inIndexList ? levelTextIdx[0] * 18 : topY;
        visibleLines = (268 - topPos) / 18;
        pageHeight = visibleLines * 18;
        // A scroll bar exists only when rows overflow, and its thumb is proportional: 28 rows with
        // 14 visible give a 14 * 250 / 28 = 125 px thumb and 250 - 125 - 5 = 120 px of travel.
        // When nothing overflows, scrollPos keeps its earlier value.
        if(scrollable = totalsLines > visibleLines)
        {
            thumbHeight = (visibleLines * (pageHeight - 2)) / totalsLines;
            if(thumbHeight < 1)
                thumbHeight = 1;
            scrollRange = (pageHeight - 2) - thumbHeight - 5;
            clampScroll();
        }
    }

    /**
     * Creates txtFile from stream levelIndex of the raw archive only when none is loaded, so
     * showing another page first needs closeTextPage. On any failure it prints a message and
     * leaves txtFile null.
     */
    private static void findLevelTextOffsets(int levelIndex)
    {
        if(txtFile == null)
            try
            {
                txtFile = new TextLines(texFile.openStream(levelIndex));
            }
            catch(Exception e)
            {
                System.out.println("loadText  err!");
            }
    }

    /**
     * Draws rows 18 px apart at x 10, starting at y 24 + topPos, then the scroll bar when needed.
     */
    public static final void renderTextPage(Graphics g)
    {
        g.setColor(Palette.textColor);
        if(pagedText)
        {
            if(inIndexList)
            {
                // Header lines before the first heading are drawn at fixed rows from y 24 and do
                // not scroll. The headings below are shown without their leading '^', with the one
                // equal to optionValue[0] in Palette.selectedColor.
                for(int u = 0; u < levelTextIdx[0]; u++)
                {
                    g.setColor(Palette.textColor);
                    g.drawString(txtFile.getLine(u), 10, 24 + u * 18, 20);
                }

                for(int u = 0; u < visibleLines && topLine + u < levelTextIdx.length; u++)
                {
                    g.setColor(optionValue[0] == topLine + u ? Palette.selectedColor : Palette.textColor);
                    g.drawString(txtFile.getLine(levelTextIdx[topLine + u]).substring(1), 10, 24 + u * 18 + topPos, 20);
                }

            } else
            {
                // Section rows stop after the section's last line; empty lines and lines starting
                // with a backslash leave their row blank but still use it.
                for(int u = 0; u < visibleLines; u++)
                {
                    if(topLine + u > levelTextIdx[optionValue[0]] + totalsLines)
                        break;
                    if(txtFile.getLine(topLine + u).length() == 0)
                        continue;
                    if(!txtFile.getLine(topLine + u).substring(0, 1).equals("\\"))
                        g.drawString(txtFile.getLine(topLine + u), 10, 24 + u * 18 + topPos, 20);
                }

            }
        } else
        {
            for(int u = 0; u < visibleLines; u++)
                g.drawString(txtFile.getLine(topLine + u), 10, 24 + u * 18 + topPos, 20);

        }
        // The frame sits at x 232, 3 px wide and pageHeight - 6 px tall because h is decremented
        // before use; the 2 px thumb inside it is moved down by scrollPos.
        if(scrollable)
        {
            int y = 25 + topPos;
            int h = pageHeight - 5;
            GameCanvas.graphics.setColor(Palette.frameColor);
            GameCanvas.graphics.drawRect(232, y, 3, --h);
            drawLineColored(Palette.thumbColor, 233, 26 + scrollPos + topPos, 2, thumbHeight);
        }
    }

    /**
     * Moves the view one row per call. The heading list reacts only to a fresh key press, while
     * other views read the held key and keep scrolling while it is held. Nothing happens unless
     * openTextPage found the text overflowing.
     */
    public static final void scrollByInput()
    {
        if(!scrollable)
            return;
        if(pagedText && inIndexList)
        {
            if(isUpKey())
                topLine--;
            if(isDownKey())
                topLine++;
        } else
        {
            if(isNavUp())
                topLine--;
            if(isNavDown())
                topLine++;
        }
        clampScroll();
    }

    /**
     * Keeps topLine within the scrollable rows and maps it to a thumb offset. A section body runs
     * from heading + 1 to heading + 1 + totalsLines - visibleLines, other views from 0 to
     * totalsLines - visibleLines. It is reached only when scrollable, so the divisor is positive:
     * with 28 rows, 14 visible and 120 px of travel, 7 rows down gives 7 * 120 / 14 = 60.
     */
    private static final void clampScroll()
    {
        if(pagedText && !inIndexList)
        {
            topLine = clamp(topLine, levelTextIdx[optionValue[0]] + 1, (levelTextIdx[optionValue[0]] + 1 + totalsLines) - visibleLines);
            scrollPos = ((topLine - levelTextIdx[optionValue[0]]) - 1) * scrollRange / (totalsLines - visibleLines);
        } else
        {
            topLine = clamp(topLine, 0, totalsLines - visibleLines);
            scrollPos = topLine * scrollRange / (totalsLines - visibleLines);
        }
    }

    /**
     * When key code -7 was just pressed, frees the loaded text and returns true; otherwise keeps
     * it and returns false.
     */
    public static final boolean closeTextPage()
    {
        if(isSoftKeyRight())
        {
            txtFile.clear();
            txtFile = null;
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Recolours a paletted PNG by editing its bytes in place and decoding the result. For each
     * originalColors entry, the first palette entry with the same RGB takes the matching newColors
     * value, and colours not found are skipped. The palette chunk's CRC is then recomputed so the
     * changed chunk still checks. The data must contain a PLTE chunk and newColors must be at
     * least as long as originalColors; on a decode error the exception is printed and null
     * returned.
     */
    public static final Image createPalettedImage(byte pngData[], int originalColors[], int newColors[])
    {
        int pltOffset;
        int pltSize = 0;
        Image palettedImage = null;
        int pltInfo[] = {
            0, 0, 0
        };
        int useful[] = pltInfo;
        byte pngArr[] = pngData;
        // walk the PNG chunks until the PLTE chunk is found
        for(pltOffset = 8; pngArr[pltOffset + 4] != 80 || pngArr[pltOffset + 5] != 76 || pngArr[pltOffset + 6] != 84 || pngArr[pltOffset + 7] != 69; pltOffset += 8 + readInt32(pngArr, pltOffset) + 4);
        pltSize = readInt32(pngArr, pltOffset);
        // Saved offsets: [0] is the start of the palette data, [1] the start of its CRC and [2]
        // the number of 3-byte entries.
        useful[2] = pltSize / 3;
        useful[0] = pltOffset + 8;
        useful[1] = pltOffset + 8 + pltSize;
        for(int i = 0; i < originalColors.length; i++)
        {
            int oColor = originalColors[i];
            int nColor = newColors[i];
            int useful2[] = useful;
            byte orPixels[] = pngData;
            // The 0xRRGGBB colour is split into three bytes and compared with each palette
            // triplet.
            byte cR = (byte)(oColor >> 16);
            byte cG = (byte)(oColor >> 8);
            byte cB = (byte)oColor;
            for(int j = 0, _pos = useful2[0]; j < useful2[2]; j++)
            {
                if(cR != orPixels[_pos] || cG != orPixels[_pos + 1] || cB != orPixels[_pos + 2])
                {
                    _pos += 3;
                    continue;
                }
                orPixels[_pos] = (byte)(nColor >> 16);
                orPixels[_pos + 1] = (byte)(nColor >> 8);
                orPixels[_pos + 2] = (byte)nColor;
                // Only the first match is replaced, so any later palette entry with the same
                // colour keeps its old value.
                break;
            }

        }

        // recompute the CRC of the modified PLTE chunk
        int useful2[] = useful;
        byte png2Arr[] = pngData;
        // The CRC covers the 4 type bytes plus the palette data, so it starts 4 bytes before the
        // data and spans 4 + 3 * entries bytes.
        int i = useful2[0] - 4;
        int j = 4 + useful2[2] * 3;
        int k = i;
        byte bytes[] = pngData;
        int crc = -1;
        int crcTable[] = new int[256];
        // Builds the standard CRC-32 table with the reflected polynomial 0xedb88320, as PNG
        // specifies, anew on each call.
        for(int n = 0; n < 256; n++)
        {
            int _crc = n;
            for(int bit = 0; bit < 8; bit++)
                if((_crc & 1) == 1)
                    _crc = 0xedb88320 ^ _crc >>> 1;
                else
                    _crc >>>= 1;

            crcTable[n] = _crc;
        }

        for(int idx = k; idx < j + k; idx++)
            crc = crcTable[(crc ^ bytes[idx]) & 0xff] ^ crc >>> 8;

        // The running value is inverted and stored big-endian in the 4 bytes after the palette
        // data.
        int _crc = ~crc;
        png2Arr[useful2[1]] = (byte)(_crc >>> 24);
        png2Arr[useful2[1] + 1] = (byte)(_crc >> 16);
        png2Arr[useful2[1] + 2] = (byte)(_crc >> 8);
        png2Arr[useful2[1] + 3] = (byte)_crc;
        try
        {
            palettedImage = Image.createImage(pngData, 0, pngData.length);
        }
        catch(Exception e)
        {
            System.out.println((new StringBuffer()).append("getPalettedImage  &&  ").append(e.toString()).toString());
        }
        return palettedImage;
    }

    /**
     * Combines four bytes, each read as unsigned, into a big-endian int, the byte order PNG uses
     * for chunk lengths.
     */
    private static final int readInt32(byte data[], int pos)
    {
        return (data[pos] & 0xff) << 24 | (data[pos + 1] & 0xff) << 16 | (data[pos + 2] & 0xff) << 8 | data[pos + 3] & 0xff;
    }

    /**
     * True for a fresh press of code 53 ('5'), -5 or -6; isSoftKeyB accepts the same codes except
     * -6.
     */
    public static final boolean isSoftKeyA()
    {
        switch(GameCanvas.justPressedKey)
        {
        case 53: // '5'
        case -5: 
        case -6: 
            return true;
        }
        return false;
    }

    /**
     * 0xfffffff is the no-key value for both the held and the just-pressed key, and hasPendingKey
     * tests against it; after this call every key test returns false until new input arrives.
     */
    public static final void resetKeys()
    {
        GameCanvas.keyHeld = 0xfffffff;
        GameCanvas.justPressedKey = 0xfffffff;
    }

    public static final boolean hasPendingKey()
    {
        return GameCanvas.justPressedKey != 0xfffffff;
    }

    /**
     * The up, down, left and right tests read justPressedKey and so are true once per press, while
     * the isNav tests read keyHeld and are true on every call while held. Each accepts a negative
     * device code or a keypad digit code: 50 '2' up, 56 '8' down, 52 '4' left and 54 '6' right.
     */
    public static final boolean isUpKey()
    {
        switch(GameCanvas.justPressedKey)
        {
        case -1: 
        case 50: // '2'
            return true;
        }
        return false;
    }

    public static final boolean isDownKey()
    {
        switch(GameCanvas.justPressedKey)
        {
        case -2: 
        case 56: // '8'
            return true;
        }
        return false;
    }

    public static final boolean isLeftKey()
    {
        switch(GameCanvas.justPressedKey)
        {
        case -3: 
        case 52: // '4'
            return true;
        }
        return false;
    }

    public static final boolean isRightKey()
    {
        switch(GameCanvas.justPressedKey)
        {
        case -4: 
        case 54: // '6'
            return true;
        }
        return false;
    }

    public static final boolean isNavLeft()
    {
        switch(GameCanvas.keyHeld)
        {
        case 52: // '4'
        case -3: 
            return true;
        }
        return false;
    }

    public static final boolean isNavRight()
    {
        switch(GameCanvas.keyHeld)
        {
        case -4: 
        case 54: // '6'
            return true;
        }
        return false;
    }

    public static final boolean isNavUp()
    {
        switch(GameCanvas.keyHeld)
        {
        case 50: // '2'
        case -1: 
            return true;
        }
        return false;
    }

    public static final boolean isNavDown()
    {
        switch(GameCanvas.keyHeld)
        {
        case -2: 
        case 56: // '8'
            return true;
        }
        return false;
    }

    public static final boolean isSoftKeyB()
    {
        switch(GameCanvas.justPressedKey)
        {
        case 53: // '5'
        case -5: 
            return true;
        }
        return false;
    }

    /**
     * The digit tests compare against character codes: 49 is '1', 51 '3', 55 '7', 57 '9' and 48
     * '0'.
     */
    public static final boolean isDigit1()
    {
        return GameCanvas.justPressedKey == 49;
    }

    public static final boolean isDigit3()
    {
        return GameCanvas.justPressedKey == 51;
    }

    public static final boolean isDigit7()
    {
        return GameCanvas.justPressedKey == 55;
    }

    public static final boolean isDigit9()
    {
        return GameCanvas.justPressedKey == 57;
    }

    public static final boolean isDigit0()
    {
        return GameCanvas.justPressedKey == 48;
    }

    /**
     * The soft key tests compare the raw codes -6 and -7.
     */
    public static final boolean isSoftKeyLeft()
    {
        return GameCanvas.justPressedKey == -6;
    }

    public static final boolean isSoftKeyRight()
    {
        return GameCanvas.justPressedKey == -7;
    }

    /**
     * Returns a value in the closed range, with bounds in either order, as the absolute random int
     * modulo the span plus min; (3, 5) yields 3, 4 or 5.
     */
    public static final int randomInRange(int min, int max)
    {
        if(min > max)
        {
            min += max;
            max = min - max;
            min -= max;
        }
        int newRand = rand.nextInt();
        if(newRand < 0)
            newRand = -newRand;
        newRand %= (max - min) + 1;
        return newRand + min;
    }

    /**
     * Advances value through 4..7 with wrapValue, so 7 goes to 4 and values outside snap to 4, up
     * to three times. It stops after the first step with chance 1/3, after the second with 1/2,
     * and always after the third because chanceOneIn(1) is true, so the result lies one to three
     * steps ahead.
     */
    public static final int nextInRange(int value, int min, int max)
    {
        for(int k = 3; k > 0; k--)
        {
            value = wrapValue(false, value, 4, 7, 1);
            if(chanceOneIn(k))
                return value;
        }

        return -1;
    }

    /**
     * True roughly once in oneIn calls, when a non-negative random int divides evenly by oneIn; 1
     * or less always gives true.
     */
    public static final boolean chanceOneIn(int oneIn)
    {
        if(oneIn <= 1)
            return true;
        int aleatorio = rand.nextInt();
        if(aleatorio < 0)
            aleatorio = -aleatorio;
        if(aleatorio % oneIn == 0)
            return true;
        else
            return false;
    }

    /**
     * True with probability counter / max, since nextInt(max) must land in 0..counter-1. A counter
     * below 1 always gives false and one at or above max always true, so nextInt is only reached
     * with max above counter.
     */
    public static final boolean chanceOf(int counter, int max)
    {
        if(counter < 1)
            return false;
        if(counter >= max)
            return true;
        return inRange(rand.nextInt(max), 0, counter - 1);
    }

    /**
     * True with d percent chance: 25 gives true about a quarter of the time, 0 never and 100
     * always.
     */
    public static final boolean chancePercent(int d)
    {
        return chanceOf(d, 100);
    }

    /**
     * Left edge of a row of count items of width size, with gap between them, centred on x 160: 3
     * items of 20 with gap 4 span 68, giving 126.
     */
    public static final int computeCenteredX(int width, int count, int size, int gap)
    {
        return 160 - ((size * count + gap * (count - 1)) >> 1);
    }

    /**
     * Packs three channels as 0xRRGGBB, each masked to its low byte: (255, 128, 0) gives 0xff8000.
     */
    public static final int combineRGB(int r, int g, int b)
    {
        return (r & 0xff) << 16 | (g & 0xff) << 8 | b & 0xff;
    }
}
