/*
 * Loads a block of text lines from a data stream and serves them by index, and separately cuts
 * text into pieces by measuring it with the canvas font. The constructor reads a line count, one
 * length byte per line and a UTF-8 blob, then slices the decoded text into lines.
 */
package app.core;

import java.io.DataInputStream;
import java.io.IOException;

public final class TextLines {

   public int lineCount;
   private String[] lines;

   public TextLines(DataInputStream in) throws IOException {
      this.lineCount = in.readUnsignedShort();
      long count = (long)this.lineCount;
      System.out.println((new StringBuffer()).append("lines").append(" = ").append(count).toString());
      // Slot 0 stays 0 and slot i+1 ends line i, so lengths 3 and 5 give offsets 0, 3, 8.
      int[] offsets = new int[this.lineCount + 1];

      // Line lengths are stored as bytes; accumulate them into start offsets.
      for(int i = 1; i <= this.lineCount; ++i) {
         offsets[i] = offsets[i - 1] + in.readUnsignedByte();
      }

      byte[] rawBytes = new byte[in.readInt()];
      in.readFully(rawBytes, 0, rawBytes.length);
      String fullText = new String(rawBytes, 0, rawBytes.length, "UTF-8");
      this.lines = new String[this.lineCount];

      for(int i = 0; i < this.lineCount; ++i) {
         // The offsets index the decoded String, so the stored lengths count characters of the
         // decoded text, not raw UTF-8 bytes.
         this.lines[i] = fullText.substring(offsets[i], offsets[i + 1]);
      }

      CollisionBox.log("Load", (new StringBuffer()).append("Text File End, Lines = ").append(this.lineCount).toString());
      System.gc();
   }

   public final void clear() {
      for(int i = 0; i < this.lineCount; ++i) {
         this.lines[i] = null;
      }

      this.lines = null;
   }

   public final String getLine(int index) {
      return index >= 0 && index < this.lineCount?this.lines[index]:"";
   }

   // Breaks text into pieces no wider than 230 pixels; result[0] holds the piece count,
   // the following entries the length of each piece.
   public static byte[] splitLines(String text, int width, int margin) {
      int textLength = text.length();
      int chunkSize = 6;
      int offset = 0;
      int lineStart = 0;
      // Every piece but the last holds at least six characters, so textLength/6 + 1 pieces plus
      // the count slot fit.
      byte[] result = new byte[textLength / 6 + 2];

      while(true) {
         while(textLength > lineStart + chunkSize) {
            // The candidate grows one character at a time; when chunkSize + 1 characters overflow,
            // the first chunkSize are cut, so overflow at 9 characters cuts a piece of 8.
            if(GameCanvas.font.substringWidth(text, lineStart, chunkSize + 1) > 230) {
               ++offset;
               result[offset] = (byte)chunkSize;
               lineStart += chunkSize;
               chunkSize = 6;
            } else {
               ++chunkSize;
            }
         }

         ++offset;
         result[offset] = (byte)(textLength - lineStart);
         result[0] = (byte)offset;
         return result;
      }
   }

}
