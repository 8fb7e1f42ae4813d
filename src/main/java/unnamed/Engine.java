package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import portinglib.Framework;

/**
 * The MIDlet: reads the settings and the saved state, shows the KeyInput canvas, whose loop runs
 * the current screen, and starts on the language screen.
 */
public final class Engine extends MIDlet
{
	public GameState gameState;

	/** Menus kept to be shown again; null builds them anew each time. */
	public MenuScreen cachedMenu, cachedSoundMenu;

	/** The level in play, or null. */
	public Level activeLevel;

	/** True in a free game, false in the career. */
	public boolean inGame;

	/** Milliseconds a tick. */
	public int tickLength;

	public KeyInput canvas;

	/** The screen that the loop runs. */
	public Utils screen;

	/** The screen that the next tick switches to, or null. */
	public Utils pending;

	protected void startApp()
	{
		if (canvas != null) {
			return;
		}
		Framework.a_3 = this;
		KeyInput.engine = this;
		Config.loadSettings(false);
		tickLength = (int) Config.refreshDelay;
		gameState = new GameState();
		canvas = new KeyInput();
		Display.getDisplay(this).setCurrent(canvas);
		setScreen(MenuScreen.languageMenu());
		new Thread(canvas).start();
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
		canvas.running = false;
		gameState.saveProgress();
	}

	public void setScreen(Utils next)
	{
		pending = next;
	}

	public void endGame()
	{
		destroyApp(true);
		notifyDestroyed();
	}
}
