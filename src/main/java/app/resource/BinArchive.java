/*
 * Reads an indexed binary resource whose header gives a key byte and one offset per entry, then
 * serves entry bytes, decoded images and header fields from it. The one-argument constructor loads
 * all data as stored; the three-argument one preloads the first preloadCount entries, subtracts
 * the key from each byte and, when slots are asked for, sets up an age-ordered image cache.
 * openStream reopens the resource to reach an entry, and release clears cache, stream and arrays.
 */
package app.resource;

import app.core.CollisionBox;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import game.scene.GameScreen;

public final class BinArchive {

   private int entryCount = 0;
   private int preloadCount = 0;
   private byte[] data;
   /**
    * Entry i spans offsets[i] to offsets[i+1], counted from the end of the header, so the last
    * offset only marks an end.
    */
   private int[] offsets;
   public Image currentImage;
   /**
    * readIndex subtracts this key from the count, i times the key from each offset, and the key
    * from every preloaded byte.
    */
   private int subtractKey = 0;
   private String fileName;
   private short imageSlots = 0;
   private Image[] cachedImages;
   private short[] cacheKey;
   /**
    * Per-slot recency ranks, kept as a permutation of 0..imageSlots-1; rank 0 marks the next slot
    * to replace.
    */
   private short[] cacheAge;
   private byte[] cacheMode;
   private byte[] cacheFlags;
   private DataInputStream stream;

   public BinArchive(String fileName, int preloadCount, int imageSlots) throws IOException {
      this.fileName = fileName;
      this.preloadCount = preloadCount;
      this.imageSlots = (short)imageSlots;
      this.stream = new DataInputStream((new String()).getClass().getResourceAsStream((new StringBuffer()).append("/").append(fileName).toString()));
      this.readIndex();
      CollisionBox.log("Open", (new StringBuffer()).append("Bin Files ").append(fileName).append(" OK").toString());
   }

   public BinArchive(String fileName) throws IOException {
      this.fileName = fileName;
      this.preloadCount = 0;
      this.imageSlots = 0;
      this.stream = new DataInputStream((new String()).getClass().getResourceAsStream((new StringBuffer()).append("/").append(fileName).toString()));
      this.readIndex();
      // The last offset is the end of the data, so this reads every entry; these bytes keep the
      // key.
      this.data = new byte[this.offsets[this.entryCount - 1]];
      this.stream.readFully(this.data);
      this.stream.close();
      CollisionBox.log("Open", (new StringBuffer()).append("Bin Files ").append(fileName).append(" OK").toString());
   }

   public final int getOffset(int index) {
      return index >= 0 && index < this.entryCount?this.offsets[index]:-1;
   }

   public final byte[] getData() {
      return this.data;
   }

   public final void release() {
      this.resetCache();
      this.closeStream();
      this.data = null;
      this.offsets = null;
   }

   // Header: key byte, entry count and offsets, each shifted by the key.
   private void readIndex() throws IOException {
      this.subtractKey = this.stream.readUnsignedByte();
      this.entryCount = this.stream.readUnsignedShort() - this.subtractKey;
      this.offsets = new int[this.entryCount];

      for(int i = 0; i < this.entryCount; ++i) {
         // With key 2, a stored value 106 at i = 3 becomes 100.
         this.offsets[i] = this.stream.readInt() - i * this.subtractKey;
      }

      if(this.preloadCount <= 0) {
         return;
      }

      // offsets[preloadCount] ends the last preloaded entry, so entries 0..preloadCount-1 are in
      // memory; getFlags and the getFrame methods rely on this.
      this.data = new byte[this.offsets[this.preloadCount]];
      this.stream.readFully(this.data);

      for(int i = 0; i < this.data.length; ++i) {
         this.data[i] = (byte)(this.data[i] - this.subtractKey);
      }

      if(this.imageSlots > 0) {
         this.cachedImages = new Image[this.imageSlots];
         this.cacheKey = new short[this.imageSlots];
         this.cacheAge = new short[this.imageSlots];
         this.cacheMode = new byte[this.imageSlots];
         this.cacheFlags = new byte[this.imageSlots];
         this.resetCache();
      }
   }

   public final DataInputStream openStream(int index) throws IOException {
      this.closeStream();
      this.stream = new DataInputStream((new String()).getClass().getResourceAsStream((new StringBuffer()).append("/").append(this.fileName).toString()));
      // The header is 1 key byte, 2 count bytes and 4 bytes per offset, 43 bytes for 10 entries,
      // so the stream lands on the entry start; bytes read there still carry the key.
      this.stream.skipBytes((this.entryCount << 2) + 3 + this.offsets[index]);
      return this.stream;
   }

   public final void closeStream() {
      try {
         // Any exception, including a null stream from an earlier call, is ignored, so a second
         // call only resets the field.
         this.stream.close();
      } catch (Exception e) {
      }

      this.stream = null;
   }

   public final int getEntryLength(int index) {
      // Needs index + 1 < entryCount.
      return this.offsets[index + 1] - this.offsets[index];
   }

   public final void resetCache() {
      this.currentImage = null;

      for(short i = 0; i < this.imageSlots; ++i) {
         this.cacheKey[i] = -1;
         // Slot i gets rank i, so slot 0 is replaced first.
         this.cacheAge[i] = i;
         this.cacheMode[i] = -1;
         this.cacheFlags[i] = -1;
         this.cachedImages[i] = null;
      }

   }

   public final Image getImage(int index, byte mode, byte flags) {
      return this.getCachedImage(index, mode, flags);
   }

   public final Image getImage(int index) {
      return this.getCachedImage(index, (byte)-1, (byte)-1);
   }

   // Least-recently-used cache: a miss replaces the slot whose age is 0.
   private Image getCachedImage(int index, byte mode, byte flags) {
      this.currentImage = null;
      if(this.imageSlots > 0) {
         short slot = -1;

         short newSlot;
         short age;
         for(newSlot = 0; newSlot < this.imageSlots; ++newSlot) {
            // A hit needs index, mode and flags all equal; the same entry with other palettes
            // takes its own slot.
            if(this.cacheKey[newSlot] == index && this.cacheMode[newSlot] == mode && this.cacheFlags[newSlot] == flags) {
               slot = newSlot;
               break;
            }
         }

         if(slot < 0) {
            newSlot = 0;

            for(age = 0; age < this.imageSlots; ++age) {
               if(this.cacheAge[age] == 0) {
                  newSlot = age;
                  break;
               }
            }

            this.cachedImages[newSlot] = this.createImage(index, mode, flags);
            this.cacheKey[newSlot] = (short)index;
            this.cacheMode[newSlot] = mode;
            this.cacheFlags[newSlot] = flags;
            slot = newSlot;
         }

         age = this.cacheAge[slot];
         // Ranks above the used slot's old rank drop by one, including the used slot just set to
         // imageSlots, so it ends at imageSlots-1: ranks 0,1,2 with a use of slot 0 become 2,0,1.
         this.cacheAge[slot] = this.imageSlots;

         for(newSlot = 0; newSlot < this.imageSlots; ++newSlot) {
            if(this.cacheAge[newSlot] > age) {
               --this.cacheAge[newSlot];
            }
         }

         this.currentImage = this.cachedImages[slot];
      } else {
         this.currentImage = this.createImage(index, mode, flags);
      }

      return this.currentImage;
   }

   private Image createImage(int index, byte mode, byte flags) {
      Image img = null;

      try {
         int start = this.offsets[index];
         int length;
         // A zero-length entry yields null without decoding.
         if((length = this.offsets[index + 1] - this.offsets[index]) != 0) {
            // Negative mode decodes the slice as a standard image file; otherwise a copy goes
            // through GameScreen.createPalettedImage with the palette tables at mode and flags.
            if(mode < 0) {
               img = Image.createImage(this.data, start, length);
            } else {
               byte[] raw = new byte[length];
               System.arraycopy(this.data, start, raw, 0, length);
               img = GameScreen.createPalettedImage(raw, GameScreen.paletteTables[mode], GameScreen.paletteTables[flags]);
            }

            return img;
         }
      } catch (Exception e) {
         // Decoding failures are logged with the file name and index and return null.
         CollisionBox.log((new StringBuffer()).append("ERR ").append(this.fileName).toString(), (new StringBuffer()).append("createRawTemp @ ").append(index).toString());
      }

      return null;
   }

   public final int getFlags(int index) {
      // Only preloaded entries have bytes in data; any later index reads as 0.
      if(index >= this.preloadCount) {
         return 0;
      } else {
         int offset = this.offsets[index];
         // Byte 23 is the low byte of the value getFrameHeight builds from bytes 20 to 23.
         return 255 & this.data[offset + 23];
      }
   }

   public final int getWidthLowByte(int index) {
      if(index >= this.preloadCount) {
         return 0;
      } else {
         int offset = this.offsets[index];
         return 255 & this.data[offset + 19];
      }
   }

   public final int getFrameHeight(int index) {
      if(index >= this.preloadCount) {
         return 0;
      } else {
         int offset = this.offsets[index];
         return 255 & this.data[offset + 23] | (255 & this.data[offset + 22]) << 8 | (255 & this.data[offset + 21]) << 16 | (255 & this.data[offset + 20]) << 24;
      }
   }

   public final int getFrameWidth(int index) {
      if(index >= this.preloadCount) {
         return 0;
      } else {
         int offset = this.offsets[index];
         // Bytes 16 to 19 read big-endian; 0,0,1,44 gives 300, whose low byte 44 is what
         // getWidthLowByte returns.
         return 255 & this.data[offset + 19] | (255 & this.data[offset + 18]) << 8 | (255 & this.data[offset + 17]) << 16 | (255 & this.data[offset + 16]) << 24;
      }
   }

}
