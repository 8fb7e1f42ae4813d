package unnamed;

/**
 * A career level: level n plays layout n % 3 at difficulty n / 3. The wave reached is saved as it
 * is cleared; finishing the level earns its award row and moves the career on.
 */
public final class GameScreen extends Level
{
	/** The wave to begin at; saved with the progress. */
	public static int startWave = 0;

	private final int number;

	/**
	 * resume begins at startWave; fresh starts a new career, whose one-time hints show again.
	 */
	public GameScreen(boolean resume, int levelNumber, boolean fresh)
	{
		super(levelNumber / 3, levelNumber % 3);
		number = levelNumber;
		if (resume) {
			wave = startWave;
		}
		if (fresh) {
			Creature.warned = false;
		}
		Levels.setValue(109, String.valueOf(levelNumber));
	}

	/**
	 * Level n has a saved wave to resume.
	 */
	public static boolean waveFor(int n)
	{
		return startWave > 0 && n == GameState.currentLevel;
	}

	protected void waveCleared()
	{
		startWave = wave;
		KeyInput.engine.gameState.saveProgress();
	}

	/**
	 * A demo career ends after Glu-Demo-Game-Limit levels, on the about screen.
	 */
	protected void complete()
	{
		GameState state = KeyInput.engine.gameState;
		if (number < state.rowOn.length) {
			state.rowOn[number] = 1;
		}
		GameState.currentLevel = number + 1;
		startWave = 0;
		state.saveProgress();
		if (Config.demoEnabled && Config.demoGameLimit > 0 && GameState.currentLevel >= Config.demoGameLimit) {
			end(MenuScreen.aboutMenu(MenuScreen.mainMenu()));
		} else {
			end(MenuScreen.mainMenu());
		}
	}
}
