package unnamed;

/**
 * A picture that shows for a number of ticks.
 */
public final class SplashScreen
{
	public final int ticks;

	public final int imageId;

	public SplashScreen(int ticks, int imageId)
	{
		this.ticks = ticks;
		this.imageId = imageId;
	}

	public void paint(Canvas canvas)
	{
		canvas.drawImage(imageId, PlatformRequest.getScreenWidth() / 2, PlatformRequest.getScreenHeight() / 2, 3);
	}
}
