/*
 * Plays the demo build through the main menu and the screens its commands open, all on one
 * emulator that @BeforeClass starts for the class. The tests find menu items by id, play one demo
 * game, and paint a menu into an image.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A demo build (Glu-Wap-Type 2) with upsell, one play and a one-second game.
 */
public class DemoTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		// Each setting replaces its key's line in the built JAD: one allowed play and a one-second
		// game.
		Emulator.start("Glu-Wap-Type: 2", "Glu-Demo-Enabled: true", "Glu-Upsell-Enabled: true", "Glu-Demo-Play-Limit: 1",
			"Glu-Demo-Time-Limit: 1");
	}

	@Test
	public void theDemoAndUpsellEntriesComeWithTheirFlags()
	{
		engine.setScreen(MenuScreen.mainMenu());
		ticks(1);
		assertEquals(200, menu().currentIndex());
		assertNotNull(menu().getItem(201));
		assertNull(menu().getItem(9));
		assertNotNull(open(11).getItem(-105));
		assertNotNull(open(200).getItem(-106));
	}

	@Test
	public void aDemoGameLowersThePlayCountEndsOnTimeAndNoneIsLeftAtZero()
	{
		assertNotNull(open(201).getItem(-107));
		menu().setFocus(-107);
		pressTo(-5);
		assertNotNull(menu().getItem(75));
		open(7).setFocus(24);
		Level level = (Level) pressTo(-5);
		// The first byte of record 4 is the demo play count, so one play against a limit of 1
		// leaves 0.
		assertEquals(0, RecordStore.readRecord(4, 1)[0]);
		waitFor(() -> engine.screen != level);
		assertNotNull(menu().getItem(-106));
		// texts puts a '|' after each item's text, so a leading '|' means the first item's text is
		// empty.
		assertTrue(texts(menu()).startsWith("|This is the demo."));
		assertNotNull(open(7).getItem(-106));
		assertNotNull(open(201).getItem(-106));
	}

	@Test
	public void theFocusedLastEntryOfTheMainMenuIsDrawnInItsArea()
	{
		engine.setScreen(MenuScreen.mainMenu());
		ticks(1);
		menu().setFocus(14);
		Image image = Image.createImage(176, 220);
		menu().paint(new Canvas(image.getGraphics()));
		int[] foot = new int[1];
		// The pixel at x 20, y 142 must show the focus fill colour, because paint scrolls the rows
		// until the focused row fits.
		image.getRGB(foot, 0, 1, 20, 50 + 93 - 1, 1, 1);
		assertEquals(0x3060a0, foot[0] & 0xffffff);
	}
}
