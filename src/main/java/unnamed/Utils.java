package unnamed;

import java.util.Random;

/**
 * The base of every screen. The engine calls update once a tick and paint after it, and hands key
 * bits, key releases and pointer presses to the screen on show.
 */
public abstract class Utils extends KeyMap
{
	private static final Random rng = new Random();

	/** Raw key codes of the soft keys; MicroEmulator's by default, the right one going back. */
	public static int leftKeyCode = -6;

	public static int rightKeyCode = -7;

	public static int backKeyCode = -7;

	public Utils nextScreen;

	public Utils parent;

	public int menuHeight;

	public void update()
	{
	}

	public void paint(Canvas canvas)
	{
	}

	public void handleKey(int key)
	{
	}

	public void handleKeyReleased(int key)
	{
	}

	public void onPress(int x, int y)
	{
	}

	public void onClose()
	{
	}

	/**
	 * Fire or the left soft key.
	 */
	public static boolean isSelectKey(int key)
	{
		return isFire(key) || (key & 32) != 0;
	}

	/**
	 * A number from 0 to n - 1.
	 */
	public static int random(int n)
	{
		return rng.nextInt(n);
	}

	/**
	 * Puts value in place of the first token in text; text without the token is returned as it is.
	 */
	public static String format(String text, String token, String value)
	{
		int at = text.indexOf(token);
		if (at < 0) {
			return text;
		}
		return text.substring(0, at) + value + text.substring(at + token.length());
	}

	public static String formatInt(String text, String token, int n)
	{
		return format(text, token, String.valueOf(n));
	}

	public static void drawBackground(Canvas canvas)
	{
		canvas.color = 0x102040;
		canvas.fillRect(0, 0, PlatformRequest.getScreenWidth(), PlatformRequest.getScreenHeight());
	}

	/**
	 * The panel image slides in from the left: its right edge stands at width - offset, so offset
	 * 0 shows it whole and offset width hides it.
	 */
	public static void drawPanel(Canvas canvas, int id, int offset, int width)
	{
		canvas.drawImage(id, width - offset, 0, 24);
	}

	/**
	 * The menu sprite (image 86) stands with its bottom centre gap pixels above (x, y).
	 */
	public static void drawSprite(Canvas canvas, int x, int gap, int y)
	{
		canvas.drawImage(86, x, y - gap, 33);
	}

	/**
	 * Frame (frame % count) of the sprite's animation, images 313 onwards, stands gap pixels above
	 * the sprite.
	 */
	public static void drawSpriteFrame(Canvas canvas, int x, int gap, int y, int count, int frame)
	{
		canvas.drawImage(313 + frame % count, x, y - gap - Canvas.lineHeight(86) - gap, 33);
	}
}
