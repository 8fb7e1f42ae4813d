package unnamed;

/**
 * What follows the splash: the main menu.
 */
public final class StartAction
{
	public void run()
	{
		KeyInput.engine.setScreen(MenuScreen.mainMenu());
	}
}
