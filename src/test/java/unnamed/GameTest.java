/*
 * Checks the firefighting game in two ways: a free game driven by raw key presses through the
 * emulator, and Level, Creature and GameScreen objects built and updated directly in the test
 * thread. The shared helpers y and clear turn the layout rows into pixel heights and empty a
 * layout of its fires and people. Bonus and career progress live in the engine's game state, which
 * every test shares. So the score checks compare against the bonus read at the start of each test.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The game: a free game played by keys from the options, then the rules of the level that the
 * firefighter and the fires rest on. Layout 0, floor 0 lowest: "....F..", "...P...", ".F..#..",
 * "..P..f.".
 */
public class GameTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Emulator.start();
	}

	private static int y(int row)
	{
		// Row 0 sits at y 28 and row 3 at 28 + 3 * 41 = 151.
		return 28 + row * 41;
	}

	private static void updates(Level level, int n)
	{
		for (int i = 0; i < n; i++) {
			level.update();
		}
	}

	/** Puts out every fire and carries every person to column 0. */
	private static void clear(Level level)
	{
		// A large positive amount on every cell below groundRow puts out each fire in one call.
		for (int row = 0; row < level.groundRow; row++) {
			for (int col = 0; col < Level.COLUMNS; col++) {
				level.moveIfClear(Level.cellX(col), y(row), 100000, true);
			}
		}
		// These are the column and row of the two P cells in layout 0. Picking each person up and
		// moving to x 60, which lies in column 0, rescues them.
		int[][] people = { { 3, 1 }, { 2, 3 } };
		for (int[] person : people) {
			level.player.setState(1);
			level.player.posX = Level.cellX(person[0]);
			level.player.posY = y(person[1]);
			level.player.handleKey(16);
			level.player.posX = 60;
			level.update();
		}
	}

	@Test
	public void aFreeGameFromTheOptions()
	{
		// Speed and mode are reset first so that this game does not inherit settings that other
		// tests changed.
		engine.gameState.speedLevel = 0;
		engine.gameState.modeLevel = 0;
		engine.setScreen(MenuScreen.mainMenu());
		ticks(1);
		((MenuScreen) engine.screen).menu.setFocus(7);
		pressTo(-5);
		((MenuScreen) engine.screen).menu.setFocus(24);
		Level level = (Level) pressTo(-5);
		int score = engine.gameState.bonus;
		engine.canvas.keyPressed(-4);
		// The key stays held until the firefighter reaches x 148 on floor 0, which is a cell with
		// no tile (-1).
		waitFor(() -> level.player.posX >= 148);
		engine.canvas.keyReleased(-4);
		assertEquals(-1, level.tileAt(level.player.posX, y(0)));
		engine.canvas.keyPressed(-5);
		waitFor(() -> level.tileAt(Level.cellX(4), y(0)) == -1);
		engine.canvas.keyReleased(-5);
		// Putting out the fire in column 4 of floor 0 earns exactly 10.
		assertEquals(score + 10, engine.gameState.bonus);
		// -7 is the default back key code in Utils, and it leaves the level for a menu.
		pressTo(-7);
		assertTrue(engine.screen instanceof MenuScreen);
	}

	@Test
	public void rowsAndColumns()
	{
		// These pin the cell edges: x 71 is the last pixel of column 0 and x 72 the first of
		// column 1; y 68 is still row 0 and y 69 is row 1.
		assertEquals(0, Level.columnOf(71));
		assertEquals(1, Level.columnOf(72));
		assertEquals(0, Level.rowOf(68));
		assertEquals(1, Level.rowOf(69));
		assertEquals(88, Level.cellX(1));
		assertEquals(-69, Level.cellY(1));
	}

	@Test
	public void tilesOfTheLayouts()
	{
		Level level = new Level(0, 0);
		assertEquals(4, level.groundRow);
		// Row 2 of layout 0 is ".F..#..". Its F reads as tile 2, its # as tile 1, and empty or
		// off-layout cells read as -1.
		assertEquals(2, level.tileAt(Level.cellX(1), y(2)));
		assertEquals(1, level.tileAt(Level.cellX(4), y(2)));
		assertEquals(-1, level.tileAt(Level.cellX(0), y(2)));
		assertEquals(-1, level.tileAt(300, y(2)));
		assertEquals(1, level.groundDistance(0, 2));
		assertEquals(99, level.groundDistance(0, 1));
		for (int i = 0; i < 3; i++) {
			// Each call of amount 30 on the # tile succeeds. The fourth call leaves the cell
			// empty, after which moveIfClear returns false, and an empty cell returns false even
			// with the last flag set.
			assertTrue(level.moveIfClear(Level.cellX(4), y(2), 30, false));
		}
		assertTrue(level.moveIfClear(Level.cellX(4), y(2), 30, false));
		assertEquals(-1, level.tileAt(Level.cellX(4), y(2)));
		assertFalse(level.moveIfClear(Level.cellX(4), y(2), 30, false));
		assertFalse(level.moveIfClear(Level.cellX(0), y(2), 30, true));
		Level stairs = new Level(0, 1);
		assertEquals(29, stairs.tileKind(Level.cellX(4), y(1)));
		assertEquals(28, stairs.tileKind(Level.cellX(4), y(2)));
		assertEquals(0, stairs.tileKind(Level.cellX(3), y(1)));
		Level holes = new Level(0, 2);
		assertTrue(holes.blockedAt(Level.cellX(2), y(3)));
		assertTrue(holes.hasHazard(Level.cellX(3), y(1)));
		assertFalse(holes.hasHazard(Level.cellX(2), y(1)));
	}

	@Test
	public void aFullFireSpreadsAlongItsFloor()
	{
		Level level = new Level(0, 0);
		level.update();
		// After one update both neighbours of the fire in column 4 are still empty (-1 + -1 = -2).
		assertEquals(-2, level.tileAt(Level.cellX(3), y(0)) + level.tileAt(Level.cellX(5), y(0)));
		// A negative amount feeds the fire instead of putting it out. After the next update the
		// neighbours sum to 1, so at least one of them holds a tile.
		level.moveIfClear(Level.cellX(4), y(0), -2000, true);
		level.update();
		assertEquals(1, level.tileAt(Level.cellX(3), y(0)) + level.tileAt(Level.cellX(5), y(0)));
	}

	@Test
	public void aWaitingFireFlaresUpWhenThePlayerReachesItsFloor()
	{
		Level level = new Level(0, 0);
		// Floor 3 holds the lowercase f. It may advance only once the player stands on that floor,
		// at y(3) = 151.
		assertFalse(level.canAdvance(3));
		level.player.posY = y(3);
		assertTrue(level.canAdvance(3));
	}

	@Test
	public void aPersonCarriedToColumnZeroIsRescued()
	{
		Level level = new Level(0, 0);
		int score = engine.gameState.bonus;
		level.player.posX = Level.cellX(3);
		level.player.posY = y(1);
		level.player.handleKey(16);
		level.update();
		assertNotNull(level.heldMover);
		// Once picked up, the person is carried and no longer lies at their cell.
		assertNull(level.moverAt(Level.cellX(3), y(1)));
		level.player.posX = 60;
		level.update();
		assertNull(level.heldMover);
		// Reaching x 60 on the next update rescues the person, adds 100 to the bonus and leaves
		// the player standing (state 1).
		assertEquals(score + 100, engine.gameState.bonus);
		assertEquals(1, level.player.state);
	}

	/** A tap of fire beside a fire sprays for the 300 ms minimum, then the firefighter stands. */
	@Test
	public void aShortSprayLastsItsMinimumTime()
	{
		Level level = new Level(0, 0);
		level.player.posX = Level.cellX(3);
		level.player.handleKey(16);
		level.player.handleKeyReleased(16);
		// With ticks of tickLength ms, one tick fewer than 300 / tickLength still sprays (state
		// 9), and the next update ends it.
		updates(level, 300 / engine.tickLength - 1);
		assertEquals(9, level.player.state);
		level.update();
		assertEquals(1, level.player.state);
		// carrying the person on floor 1, the spray ends with the person still held
		level.player.posY = y(1);
		// The first fire press picks up the person at column 3 of floor 1, and the second one
		// sprays.
		level.player.handleKey(16);
		level.player.handleKey(16);
		level.player.handleKeyReleased(16);
		updates(level, 300 / engine.tickLength);
		assertEquals(28, level.player.state);
	}

	/** A helper's walk back (state 22) carries nobody: a hazard hurts it, a hole drops it. */
	@Test
	public void aHelperWalkingBackEmptyHandedMeetsAHazardAndAHole()
	{
		Level level = new Level(0, 2);
		Creature helper = new Creature(level, true, false, 40, 28, 248, 28);
		helper.posX = Level.cellX(3);
		helper.posY = y(1);
		helper.setState(22);
		helper.update();
		// Layout 2 has a hazard at column 3 of floor 1, so one update there costs a life and moves
		// the helper into state 25.
		assertEquals(1, helper.lives);
		assertEquals(25, helper.state);
		// That is x 137, one pixel past 40 + 3 * 32, on floor 3 of the layout with holes; the
		// update there moves the helper into state 20.
		helper.posX = 40 + 3 * 32 + 1;
		helper.posY = y(3);
		helper.setState(22);
		helper.update();
		assertEquals(20, helper.state);
	}

	@Test
	public void fireCostsALifeAndTheLastOneEndsTheGame()
	{
		Level level = new Level(0, 0);
		assertEquals(9, level.player.lives);
		level.player.posX = Level.cellX(4);
		// The player starts on floor 0, so placing them in column 4 puts them in the fire there,
		// and one update costs one of the 9 lives.
		level.update();
		assertEquals(8, level.player.lives);
		level.player.lives = 1;
		// The 100-update bound keeps the loop finite if lives never run out. The 8 extra updates
		// let the level end, after which the engine holds no active level.
		for (int i = 0; i < 100 && level.player.lives > 0; i++) {
			level.update();
		}
		updates(level, 8);
		assertEquals(0, level.player.lives);
		assertNull(engine.activeLevel);
	}

	@Test
	public void theLadderLeadsToTheFloorAbove()
	{
		Level level = new Level(0, 0);
		level.player.handleKey(4);
		// The loop runs until the player reaches state 14, then key bits 1 and 8 with 12 and 8
		// updates leave the player standing on row 1.
		for (int i = 0; i < 100 && level.player.state != 14; i++) {
			level.update();
		}
		level.player.handleKey(1);
		updates(level, 12);
		level.player.handleKey(8);
		updates(level, 8);
		assertEquals(1, level.player.state);
		assertEquals(1, Level.rowOf(level.player.posY));
	}

	@Test
	public void aClearedWaveLightsTheLayoutAgain()
	{
		Level level = new Level(0, 0);
		clear(level);
		// Clearing the whole layout starts wave 1, which restores the fire in column 4 of floor 0
		// and the person in column 3 of floor 1.
		assertEquals(1, level.wave);
		assertEquals(2, level.tileAt(Level.cellX(4), y(0)));
		assertNotNull(level.moverAt(Level.cellX(3), y(1)));
	}

	@Test
	public void aCareerLevelSavesItsWavesAndItsEnd()
	{
		GameState.currentLevel = 3;
		GameScreen level = new GameScreen(false, 3, true);
		assertEquals(1, level.difficulty);
		assertTrue(Levels.isUnlocked(109));
		// waveFor(3) is false until a wave of level 3 is cleared. A GameScreen built with true
		// then resumes at the saved wave 1.
		assertFalse(GameScreen.waveFor(3));
		clear(level);
		assertTrue(GameScreen.waveFor(3));
		assertEquals(1, new GameScreen(true, 3, false).wave);
		// Clearing the last wave marks level 3 in rowOn, moves the current level to 4 with no
		// saved wave, and returns the engine to a menu.
		level.wave = Level.WAVES - 1;
		clear(level);
		assertEquals(1, engine.gameState.rowOn[3]);
		assertEquals(4, GameState.currentLevel);
		assertFalse(GameScreen.waveFor(4));
		waitFor(() -> engine.screen instanceof MenuScreen && engine.activeLevel == null);
	}
}
