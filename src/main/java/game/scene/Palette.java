package game.scene;

/** Colours of the scrolled text pages. */
final class Palette {
   static final int titleColor = 0x000000;
   static final int textColor = 0xFFFFFF;
   static final int selectedColor = 0xFFFF00;
   static final int frameColor = 0xFFFFFF;
   static final int thumbColor = 0xFFFFFF;
}
