package unnamed;

/**
 * The host's screen size and its platform request.
 */
public final class PlatformRequest
{
	/** Glu-PlatReq-Mode: 1 ends the game after every request. */
	public static int mode = 0;

	public static int getScreenWidth()
	{
		return KeyInput.engine.canvas.getWidth();
	}

	public static int getScreenHeight()
	{
		return KeyInput.engine.canvas.getHeight();
	}

	/**
	 * Asks the host to open url; the game ends when the host must close it first, or when mode is 1.
	 */
	public static void openUrl(String url)
	{
		boolean mustExit = false;
		try {
			mustExit = KeyInput.engine.platformRequest(url);
		} catch (Exception e) {
			// no request handler, or no url: nothing opens
		}
		if (mustExit || mode == 1) {
			KeyInput.engine.endGame();
		}
	}
}
