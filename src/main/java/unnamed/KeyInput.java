package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import portinglib.Framework;

/**
 * The full-screen canvas and its loop. Each tick switches to the screen set last, hands it the
 * presses and releases queued since, updates and repaints it. Key codes become key bits: 1 up, 2
 * down, 4 left, 8 right, 16 fire, 32 left soft key, 64 right soft key (back), 128 << d digit d,
 * 131072 star, 262144 pound.
 */
public final class KeyInput extends javax.microedition.lcdui.Canvas implements Runnable
{
	/** The running MIDlet. */
	public static Engine engine;

	/** Pairs of a raw key code and the code to use in its place. */
	public static int[] translateTable = {};

	/** A release lets go of every held key. */
	public static boolean releaseAllKeys = false;

	/** The cheat: infinite lives. */
	public static boolean specialKey = false;

	/** The next paint clears the whole screen first. */
	public static boolean menuDirty = true;

	/** Set when the screen changes; cleared by a full paint. */
	public static boolean needsRedraw = true;

	/** The menu backdrop's animation. */
	public static int slideOffset = 177, panelY = 0, panelSpeed = 30, spriteFrame = 0;

	public static int[] badgeKinds = { -1, -1, -1 };

	public static int[] badgeX = { 0, 0, 0 };

	/** Up, left, right, down and fire carried by the digits 0 to 9. */
	private static final int[] digitKeys = { 0, 0, 1, 0, 4, 16, 8, 0, 2, 0 };

	private static int held;

	private static boolean busy;

	/** Presses before this time are ignored. */
	private static long ignoreUntil;

	/** Queued input: {0, bits} press, {1, bits} release, {2, x, y} pointer press. */
	private static final Vector events = new Vector();

	public volatile boolean running = true;

	public KeyInput()
	{
		setFullScreenMode(true);
	}

	public static String getAppProperty(String key)
	{
		return Framework.a_3.getAppProperty(key);
	}

	/**
	 * While busy, "loading" is painted and presses are ignored.
	 */
	public static void setBusy(boolean b)
	{
		busy = b;
		if (b) {
			engine.canvas.repaint();
		}
	}

	/**
	 * Lets go of the held keys and drops the queued input.
	 */
	public static void clearInput(int keys)
	{
		held = keys;
		events.removeAllElements();
	}

	public static boolean isKeyHeld(int mask)
	{
		return (held & mask) != 0;
	}

	/**
	 * The key bits of a raw key code.
	 */
	int keyBits(int code)
	{
		for (int i = 0; i + 1 < translateTable.length; i += 2) {
			if (translateTable[i] == code) {
				code = translateTable[i + 1];
				break;
			}
		}
		if (code == Utils.leftKeyCode) {
			return 32;
		}
		if (code == Utils.rightKeyCode || code == Utils.backKeyCode) {
			return 64;
		}
		if (code >= KEY_NUM0 && code <= KEY_NUM9) {
			return 128 << (code - KEY_NUM0) | digitKeys[code - KEY_NUM0];
		}
		if (code == KEY_STAR) {
			return 131072;
		}
		if (code == KEY_POUND) {
			return 262144;
		}
		int action;
		try {
			action = getGameAction(code);
		} catch (IllegalArgumentException e) {
			return 0;
		}
		return action == UP ? 1 : action == DOWN ? 2 : action == LEFT ? 4 : action == RIGHT ? 8 : action == FIRE ? 16 : 0;
	}

	protected void keyPressed(int code)
	{
		int bits = keyBits(code);
		held |= bits;
		if (!busy && System.currentTimeMillis() >= ignoreUntil) {
			events.addElement(new int[] { 0, bits });
		}
	}

	protected void keyReleased(int code)
	{
		int bits = releaseAllKeys ? held : keyBits(code);
		held &= ~bits;
		events.addElement(new int[] { 1, bits });
	}

	protected void pointerPressed(int x, int y)
	{
		events.addElement(new int[] { 2, x, y });
	}

	protected void hideNotify()
	{
		Framework.audioSuspended = true;
		if (!Config.ignoreNotify) {
			Sound.stopAll();
		}
	}

	protected void showNotify()
	{
		Framework.audioSuspended = false;
		if (!Config.ignoreNotify && engine.screen instanceof MenuScreen) {
			Sound.setPlaying(0, Config.soundSupportLoop);
		}
	}

	public void run()
	{
		while (running) {
			long start = System.currentTimeMillis();
			tick();
			repaint();
			if (!Config.disableServiceRepaints) {
				serviceRepaints();
			}
			long wait = engine.tickLength - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(Math.max(wait, Config.minimumDelay));
			} catch (InterruptedException e) {
				running = false;
			}
			if (Config.threadYield) {
				Thread.yield();
			}
		}
	}

	/**
	 * One step of the game.
	 */
	void tick()
	{
		Utils next = engine.pending;
		if (next != null) {
			engine.pending = null;
			if (engine.screen != null) {
				engine.screen.onClose();
			}
			next.nextScreen = null;
			engine.screen = next;
			needsRedraw = true;
			ignoreUntil = System.currentTimeMillis() + Config.ignoreKeyBufferTime;
		}
		Utils screen = engine.screen;
		while (!events.isEmpty()) {
			int[] event = (int[]) events.elementAt(0);
			events.removeElementAt(0);
			if (event[0] == 0) {
				screen.handleKey(event[1]);
			} else if (event[0] == 1) {
				screen.handleKeyReleased(event[1]);
			} else {
				screen.onPress(event[1], event[2]);
			}
		}
		screen.update();
		spriteFrame++;
	}

	protected void paint(Graphics g)
	{
		Canvas canvas = new Canvas(g);
		if (menuDirty || needsRedraw) {
			menuDirty = false;
			canvas.fillRect(0, 0, getWidth(), getHeight());
		}
		if (engine.screen != null) {
			engine.screen.paint(canvas);
		}
		if (busy) {
			canvas.color = 0xffffff;
			canvas.drawText("Loading...", getWidth() / 2, getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
		}
	}
}
