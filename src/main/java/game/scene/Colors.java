package game.scene;

/** Colours of the HUD and panels, and the repeat counts of the tiled panel borders. */
public final class Colors {
   public static final int textColor = 0xFFFFFF;
   public static final int highlightColor = 0xFFFF00;
   public static final int panelColor = 0x000000;
   public static final int bandTop = 0x000000;
   public static final int bandBottom = 0xFFFFFF;
   public static final int bgColor = 0x000000;
   public static final int bgFill = 0x000000;
   public static final int hpColor = 0xFF0000;
   public static final int hpBlinkColor = 0xFFFFFF;
   public static final int brightColor = 0xFFFFFF;
   public static final int dimColor = 0xFFFF00;
   public static final int lineOuterTop = 0xFFFF00;
   public static final int lineOuterBottom = 0xFFFF00;
   public static final int lineInnerTop = 0xFF0000;
   public static final int lineInnerBottom = 0xFF0000;
   // repeat counts: the span to cover divided by the image step, rounded up
   public static final int overlayColor = 15;
   public static final int borderLightColor = 14;
   public static final int borderDarkColor = 3;
   public static final int capOffsetA = 13;
   public static final int capOffsetB = 4;
   public static final int barCapA = 14;
   public static final int barCapB = 10;
   public static final int tileCount = 2;
   public static final int background = 2;
   public static final int mainColor = 2;
}
