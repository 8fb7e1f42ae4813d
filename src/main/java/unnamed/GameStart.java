package unnamed;

/**
 * The screen of a splash: it plays its sound, shows its picture over the background colour, and
 * once the splash has run its ticks or a key is pressed, hands on to its StartAction.
 */
public final class GameStart extends Utils
{
	private final SplashScreen splash;

	private final int background;

	private int soundId = -1;

	private boolean loop;

	private StartAction listener;

	private int tick;

	public GameStart(SplashScreen splash, int background)
	{
		this.splash = splash;
		this.background = background;
	}

	public GameStart withLevel(int soundId)
	{
		this.soundId = soundId;
		return this;
	}

	/**
	 * A mode other than 0 loops the sound.
	 */
	public GameStart withMode(int mode)
	{
		loop = mode != 0;
		return this;
	}

	public GameStart withListener(StartAction listener)
	{
		this.listener = listener;
		return this;
	}

	public void update()
	{
		if (tick == 0 && soundId >= 0) {
			Sound.setPlaying(soundId, loop);
		}
		if (++tick >= splash.ticks) {
			done();
		}
	}

	public void handleKey(int key)
	{
		done();
	}

	private void done()
	{
		if (listener != null) {
			listener.run();
			listener = null;
		}
	}

	public void paint(Canvas canvas)
	{
		canvas.color = background;
		canvas.fillRect(0, 0, PlatformRequest.getScreenWidth(), PlatformRequest.getScreenHeight());
		splash.paint(canvas);
	}
}
