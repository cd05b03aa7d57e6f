package unnamed;

/**
 * Game-wide state shared by the scenes.
 */
public final class Globals
{
	/** The game's bitmap font. */
	public static Fighter font;

	/** The loading text, one or two lines. */
	public static String loadingLine1;
	public static String loadingLine2;
}
