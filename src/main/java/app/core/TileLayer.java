package app.core;

import game.scene.GameScreen;

public final class TileLayer {
   public short count;
  public int layerWidth;
  public int layerHeight;
  public int[] tileIndices;
  public int[] elementTransform;
  public boolean[] isSubLayer;
  public byte[] elementArchive;
  public short[] elementX;
  public short[] elementY;
  public boolean hasAlpha;
  public byte[] alphas;
  public boolean hasAux;
  public byte[] aux;
  private static int cursor;
  private static int auxCursor;

  public final void load(final byte[] data, int pos, final int flags,
                         final int p1, final int p2, boolean b, final boolean bigIndex) {
    cursor = pos;
    if (bigIndex)  this.count = readShort(data, cursor);
    else  this.count = (short) readUnsignedByte(data, cursor, false);
    if (b || (p1 >= 0) || (p2 >= 0)) {
      loadPalette(p1);
      loadPalette(p2);
     
    }
   

    this.layerWidth = readWord(data, cursor);
    this.layerHeight = readWord(data, cursor);
    this.tileIndices = new int[count];
    this.elementTransform = new int[count];
    this.isSubLayer = new boolean[count];
    this.elementArchive = new byte[count];
    this.elementX = new short[count];
    this.elementY = new short[count];

    this.hasAlpha = ((flags & 1) > 0);
    if (this.hasAlpha) {
      this.alphas = new byte[count];
    }

    this.hasAux = ((flags & 2) > 0);
    if (this.hasAux) this.aux = new byte[count];

    int w0;
    for (int i = 0; i < count; ++i) {
      w0 = readWord(data, cursor);

      // low 12 bits: index, bits 12-14: bank, bit 15: flag
      this.tileIndices[i] = w0 & 4095;
      this.elementTransform[i] = w0 >> 12 & 7;
      this.isSubLayer[i] = (w0 & 32768) == 32768;

      this.elementArchive[i] = (readByte(data, cursor));
      if (this.hasAlpha) this.alphas[i] = (readByte(data, cursor));
      if (this.hasAux) this.aux[i] = (readByte(data, cursor));
      this.elementX[i] = readShort(data, cursor);
      this.elementY[i] = readShort(data, cursor);

    }
    for (int i = 0; i < count; ++i) {
      if(this.isSubLayer[i]){
        String str = GameScreen.layerGroups.length + " + " + tileIndices[i];
        System.out.println(str);
      }
      if (this.isSubLayer[i] &&
          (GameScreen.layerGroups[this.tileIndices[i]] == null)) {
        GameScreen.layerGroups[this.tileIndices[i]] = new TileLayer();
        GameScreen.layerGroups[this.tileIndices[i]].load(
            GameScreen.dataFile.getData(),
            GameScreen.dataFile.getOffset(this.tileIndices[i]),
            0, -1, -1, false, false);
      }
    }
  }
    private static void loadPalette (int idx) {
      if (idx < 0 || GameScreen.paletteTables[idx] != null) return;

     final byte[] palData = GameScreen.pltFile.getData();
    auxCursor = GameScreen.pltFile.getOffset(idx);

      GameScreen.paletteTables[ idx] = new int[readUnsignedByte(palData, auxCursor, true)];
     
      
      // each entry is a 24-bit RGB colour
      for (int j = 0; j < GameScreen.paletteTables[ idx].length; j++) {
    	
        GameScreen.paletteTables[ idx][j] =  ((palData[auxCursor++] &0xFF) << 16) |
                 ((palData[auxCursor++] &0xFF) << 8) |
                 (palData[auxCursor++] &0xFF)   ;

       
      }



    }

  private static byte readByte(final byte[] data, int offset) {
    ++cursor;
    return data[offset];
  }

  private static int readUnsignedByte(final byte[] data, int offset,
                                      boolean isPal) {
    if (!isPal) ++cursor;
    else ++auxCursor;
    return data[offset] & 255;
  }

  private static short readShort(byte[] data, int offset) {
    cursor += 2;
    return (short) ( (data[offset] << 8) | (data[offset + 1] & 255));
  }

  private static int readWord(byte[] data, int offset) {
    return readShort(data, offset);
  }

  public final void release() {
    this.tileIndices = null;
    this.elementTransform = null;
    this.isSubLayer = null;
    this.elementArchive = null;
    this.elementX = null;
    this.elementY = null;
    this.alphas = null;
    this.aux = null;
  }
}
