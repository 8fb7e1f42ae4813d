/*
 * Drives the game's menus through the shared Emulator by setting screens on the engine and feeding
 * raw key codes. Each test then checks form ids, focused item indices, icons, game-state fields
 * and saved records. One engine is started for the whole class, so each test first sets the
 * screen, settings and static fields it relies on and does not depend on the order of the tests.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import org.junit.BeforeClass;
import org.junit.Test;
import portinglib.Framework;

/**
 * The menus, driven by keys from the game's start. Raw codes: -1 up, -2 down, -3 left, -4 right,
 * -5 select, -6 left soft key, -7 right soft key.
 */
public class MenuTest
{
	/**
	 * Runs once for the class, passing one application property line in "Name: value" form; every
	 * test shares the engine it creates.
	 */
	@BeforeClass
	public static void start() throws Exception
	{
		Emulator.start("Glu-Cheats-Enable: true");
	}

	@Test
	public void languageThenSoundPromptThenSplashThenMainMenu()
	{
		engine.setScreen(MenuScreen.languageMenu());
		// After one tick the current form id reads 192, the same id StartTest sees at startup.
		ticks(1);
		assertEquals(192, Framework.currentFormId);
		// Down and then up move the preview image from 77 to 78 and back, so the preview follows
		// the focus.
		press(-2);
		assertEquals(78, MenuScreen.previewImage);
		press(-1);
		assertEquals(77, MenuScreen.previewImage);
		// The ternary yields 0 when the result is not a MenuScreen, so a wrong screen fails the
		// equality instead of throwing a cast error.
		assertEquals(3, pressTo(-5) instanceof MenuScreen ? menu().currentIndex() : 0);
		assertNotNull(menu().getItem(4));
		Utils splash = pressTo(-5);
		assertTrue(splash instanceof GameStart);
		assertEquals(1, engine.gameState.sfxSetting);
		// The splash leaves on its own here; the main menu it hands over to is focused at item 7,
		// and getItem returns null for an id such as 200 that the form lacks.
		waitFor(() -> engine.screen != splash);
		assertEquals(7, menu().currentIndex());
		assertNotNull(menu().getItem(9));
		assertNull(menu().getItem(200));
	}

	@Test
	public void soundPromptYesTurnsTheSoundOnAndAKeyEndsTheSplash()
	{
		engine.setScreen(MenuScreen.helpMenu());
		ticks(1);
		// Presetting sfxSetting to 1 makes the change to 0 on selecting item 4 visible.
		menu().setFocus(4);
		engine.gameState.sfxSetting = 1;
		assertTrue(pressTo(-5) instanceof GameStart);
		assertEquals(0, engine.gameState.sfxSetting);
		// Any key, here down, ends the splash early.
		assertTrue(pressTo(-2) instanceof MenuScreen);
		assertEquals(7, menu().currentIndex());
	}

	@Test
	public void mainMenuSlidesItsPanelInAndStartsTheMusic()
	{
		// stopAll clears earlier playback, so track 0 can be playing only because setScreen
		// started it; this is checked with no tick in between. The slide then ends at panelY 143
		// with slideOffset 0.
		KeyInput.panelY = 0;
		KeyInput.slideOffset = 177;
		Sound.setMusicEnabled(true);
		Sound.stopAll();
		engine.setScreen(MenuScreen.mainMenu());
		assertTrue(Sound.isPlaying(0));
		waitFor(() -> KeyInput.panelY == 143 && KeyInput.slideOffset == 0);
	}

	@Test
	public void optionSelectorsStayInTheirRangesAndStartPlays()
	{
		// Speed starts at its floor and mode at 2, so both selectors are pushed against their
		// ends.
		engine.gameState.speedLevel = 0;
		engine.gameState.modeLevel = 2;
		MenuForm options = open(7);
		options.setFocus(22);
		press(-3);
		assertEquals(0, engine.gameState.speedLevel);
		// Five rights from 0 stop at 3; at that end the right arrow is off and the left is on.
		for (int i = 0; i < 5; i++) {
			press(-4);
		}
		assertEquals(3, engine.gameState.speedLevel);
		assertFalse(options.currentItem().rightOn);
		assertTrue(options.currentItem().leftOn);
		assertEquals(0, options.handleKey(8));
		// Down moves to the mode selector: right leaves 2 unchanged, while left lowers it to 1.
		press(-2);
		press(-4);
		assertEquals(2, engine.gameState.modeLevel);
		press(-3);
		assertEquals(1, engine.gameState.modeLevel);
		options.setFocus(24);
		// The Level started here has difficulty 3, equal to the speedLevel chosen above.
		assertTrue(pressTo(-5) instanceof Level);
		assertEquals(3, engine.activeLevel.difficulty);
		assertTrue(engine.inGame);
	}

	@Test
	public void soundTogglesIgnoreASecondPressAndBackSavesThem()
	{
		engine.gameState.sfxSetting = 0;
		engine.gameState.musicSetting = 0;
		MenuForm sound = open(12);
		sound.setFocus(34);
		// The first select turns sfx on and swaps the item's icon to 53; a second select leaves it
		// on instead of toggling it back.
		press(-5);
		assertEquals(1, engine.gameState.sfxSetting);
		assertEquals(53, sound.getItem(34).icon);
		press(-5);
		assertEquals(1, engine.gameState.sfxSetting);
		sound.setFocus(35);
		ticks(7);
		press(-5);
		assertEquals(1, engine.gameState.musicSetting);
		// Bytes 8 to 15 of record 1 read as two big-endian ints, each 1, matching the two settings
		// just set. Back returns to the main menu, focused on item 12, which opened this form.
		pressTo(-7);
		assertArrayEquals(new byte[] { 0, 0, 0, 1, 0, 0, 0, 1 }, java.util.Arrays.copyOfRange(RecordStore.readRecord(1, 0), 8, 16));
		assertEquals(12, menu().currentIndex());
	}

	@Test
	public void helpPagesLinkInARingAndTheLastShowsTheVersion()
	{
		open(13);
		assertEquals(56, Framework.currentFormId);
		// Right steps through five pages and then wraps to 56, so the pages form a ring of six;
		// left from 56 goes to 69.
		int[] ring = { 58, 60, 62, 64, 69, 56 };
		for (int i = 0; i < ring.length; i++) {
			pressTo(-4);
			assertEquals(ring[i], Framework.currentFormId);
		}
		pressTo(-3);
		assertEquals(69, Framework.currentFormId);
		assertTrue(texts(menu()).contains("Firefight version 1.0.0"));
		pressTo(-7);
		assertEquals(13, menu().currentIndex());
	}

	@Test
	public void cheatKeyCyclesTapCountAndHoldingAKeyOnTheAboutPageGivesEndlessLives()
	{
		// Starting from 1, three presses of key 42 leave tapCount at 0.
		MenuScreen.tapCount = 1;
		open(13);
		press(42);
		press(42);
		press(42);
		assertEquals(0, MenuScreen.tapCount);
		pressTo(-3);
		assertEquals(69, Framework.currentFormId);
		// The canvas is called directly so that key 56 stays held until specialKey is set, and is
		// only then released.
		engine.canvas.keyPressed(56);
		waitFor(() -> KeyInput.specialKey);
		engine.canvas.keyReleased(56);
		assertTrue(new Level(0, 0).infiniteLives);
	}

	@Test
	public void awardPagesLinkInARingAndShowEarnedRows()
	{
		engine.gameState.rowOn[4] = 1;
		open(10);
		// Each right step is checked by an item id found on the next page, wrapping back to the
		// page holding item 79.
		int[] ring = { 86, 93, 100, 79 };
		for (int i = 0; i < ring.length; i++) {
			pressTo(-4);
			assertNotNull(menu().getItem(ring[i]));
		}
		pressTo(-3);
		assertNotNull(menu().getItem(100));
		pressTo(-3);
		pressTo(-3);
		// With rowOn[4] set above, items 88 and 87 on this page carry icons 102 and 96.
		assertEquals(102, menu().getItem(88).icon);
		assertEquals(96, menu().getItem(87).icon);
	}

	@Test
	public void backWithoutAParentAsksToQuitAndNoReturns()
	{
		open(14);
		assertNotNull(menu().getItem(45));
		assertEquals(48, menu().currentIndex());
		// Selecting item 48 on the prompt returns to the main menu, focused at item 14.
		assertTrue(pressTo(-5) instanceof MenuScreen);
		assertEquals(14, menu().currentIndex());
		MenuScreen main = (MenuScreen) engine.screen;
		// With no parent, back opens the quit prompt; back again on that prompt returns to the
		// same main-menu object.
		main.parent = null;
		pressTo(-7);
		assertEquals(48, menu().currentIndex());
		pressTo(-7);
		assertSame(main, engine.screen);
	}
}
