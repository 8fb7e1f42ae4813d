/*
 * Checks that the game state and the Levels values are saved and read back. It also covers the
 * career level screen, which offers a continue item only when a career is saved, and the prompts
 * that guard starting over and resetting progress. The engine is started once, and each test sets
 * the saved values and static fields it depends on.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The saved state, the career's level screen and the reset-progress prompt.
 */
public class SavedStateTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Emulator.start();
	}

	@Test
	public void valuesAndGameStateAreReadBackFromTheStore() throws Exception
	{
		// Setting 110 and then setting it to null leaves it locked, as the last assertion checks.
		Levels.setValue(109, "3");
		Levels.setValue(110, "x");
		Levels.setValue(110, null);
		GameState state = engine.gameState;
		state.speedLevel = 2;
		state.musicSetting = 1;
		state.bonus = 1234;
		state.rowOn[2] = 1;
		GameState.currentLevel = 3;
		GameScreen.startWave = 2;
		state.saveProgress();
		// The statics are zeroed and the private Levels cache is nulled by reflection, so the new
		// GameState below can get these values back only from the saved record.
		GameState.currentLevel = 0;
		GameScreen.startWave = 0;
		java.lang.reflect.Field values = Levels.class.getDeclaredField("values");
		values.setAccessible(true);
		values.set(null, null);
		GameState read = new GameState();
		assertEquals(2, read.speedLevel);
		assertEquals(1, read.musicSetting);
		assertEquals(1234, read.bonus);
		assertEquals(1, read.rowOn[2]);
		assertEquals(3, GameState.currentLevel);
		assertEquals(2, GameScreen.startWave);
		assertTrue(Levels.isUnlocked(109));
		assertFalse(Levels.isUnlocked(110));
	}

	@Test
	public void theLevelScreenOffersContinueOnlyWithASavedCareer()
	{
		Levels.setValue(109, null);
		GameState.currentLevel = 0;
		engine.gameState.bonus = 50;
		// With nothing saved, the continue item 74 is absent and the screen shows level 1;
		// starting a new career zeroes bonus, leaves inGame false and marks 109.
		assertNull(open(9).getItem(74));
		assertTrue(texts(menu()).contains("Level 1|"));
		GameScreen first = (GameScreen) choose(75);
		assertEquals(0, first.difficulty);
		assertEquals(0, engine.gameState.bonus);
		assertFalse(engine.inGame);
		assertTrue(Levels.isUnlocked(109));
		GameState.currentLevel = 4;
		GameScreen.startWave = 1;
		// Level 4 displays as "Level 5|"; continuing resumes at wave 1.
		assertNotNull(open(9).getItem(74));
		assertTrue(texts(menu()).contains("Level 5|"));
		GameScreen resumed = (GameScreen) choose(74);
		assertEquals(1, resumed.difficulty);
		assertEquals(1, resumed.wave);
		assertEquals(4, new GameState().currentLevel);
	}

	@Test
	public void aNewCareerOverASavedOneAsksFirst()
	{
		Levels.setValue(109, "2");
		GameState.currentLevel = 2;
		open(9);
		choose(75);
		// Starting a new career over a saved one asks first: 47 goes back to the level screen, and
		// 46 starts over with level and wave set to 0.
		assertEquals(47, menu().currentIndex());
		choose(47);
		assertNotNull(menu().getItem(74));
		choose(75);
		assertTrue(choose(46) instanceof GameScreen);
		assertEquals(0, GameState.currentLevel);
		assertEquals(0, GameScreen.startWave);
	}

	@Test
	public void resetProgressClearsTheCareerOnlyOnYes()
	{
		Levels.setValue(109, "1");
		GameState.currentLevel = 5;
		engine.gameState.rowOn[0] = 1;
		engine.gameState.bonus = 900;
		open(12);
		choose(36);
		// Answering 50 changes nothing; 49 clears the level, rows, bonus and value 109, and a
		// fresh GameState reads back bonus 0 from the store.
		assertEquals(50, menu().currentIndex());
		choose(50);
		assertEquals(5, GameState.currentLevel);
		assertTrue(Levels.isUnlocked(109));
		choose(36);
		choose(49);
		assertEquals(0, GameState.currentLevel);
		assertEquals(0, engine.gameState.rowOn[0]);
		assertEquals(0, engine.gameState.bonus);
		assertFalse(Levels.isUnlocked(109));
		assertEquals(0, new GameState().bonus);
	}
}
