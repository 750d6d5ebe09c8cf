/*
 * Holds a single global switch, enabled, which starts true.
 */
package game.scene;

public final class Settings {
	public static boolean enabled = true;
}
