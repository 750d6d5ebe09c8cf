package game.scene;

/** Layout constants of the stage screens and the menus (240x320 screen, 41 px top HUD, 220 px play area). */
public final class Config {
   /** Width of one stage segment; a stage is five segments (1600 px), the last one the boss. */
   public static final int tileSize = 320;
   public static final int screenHeight = 220;
   public static final int hudHeight = 59;
   public static final int cameraMaxY = 0;
   public static final int cameraOffsetY = 164;
   public static final int scrollThreshold = 320;
   /** Centre line of the in-stage dialogs. */
   public static final int baseY = 160;
   public static final int titleY = 160;
   public static final int optionY = 124;
   public static final int optionStep = 18;
   public static final int barBaseY = 160;
   public static final int barHeightMain = 30;
   public static final int barTopMain = 100;
   public static final int barEndMain = 220;
   public static final int barHeightAlt = 20;
   public static final int barTopAlt = 120;
   public static final int barEndAlt = 200;
   /** Main-menu rows, 20 px each. */
   public static final int rowY = 150;
   public static final int rowYAlt = 180;
   public static final int cursorRowY = 156;
}
