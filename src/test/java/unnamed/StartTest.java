/*
 * Starts the engine with four property lines and checks the first screen, the key-bit mapping and
 * the tick length they set.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import portinglib.Framework;

public class StartTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Emulator.start("Glu-Left-Key-Code: -21", "Glu-Softkey-Reverse: true", "Glu-Translate-Table: 49 -5", "Glu-Refresh-Delay: 40");
	}

	@Test
	public void theGameStartsOnTheLanguageScreen()
	{
		assertSame(Emulator.engine, Framework.a_3);
		assertTrue(Emulator.engine.screen instanceof MenuScreen);
		assertEquals(192, Framework.currentFormId);
		// The language form 192 opens with no item focused, index -1.
		assertEquals(-1, ((MenuScreen) Emulator.engine.screen).menu.currentIndex());
	}

	@Test
	public void aLeftKeyCodeWithTheSoftKeysReversedIsTheBackKey()
	{
		// With the soft keys reversed, -21 maps to bit 64 and -7 to bit 32.
		assertEquals(64, Emulator.engine.canvas.keyBits(-21));
		assertEquals(32, Emulator.engine.canvas.keyBits(-7));
	}

	@Test
	public void theTranslateTableAndTheTickLengthReachTheirReaders()
	{
		assertEquals(16, Emulator.engine.canvas.keyBits(49));
		// 49 gets 16 through the "49 -5" table entry, while 50 is not in the table and gives 1 |
		// 512, that is 513.
		assertEquals(1 | 128 << 2, Emulator.engine.canvas.keyBits(50));
		assertEquals(40, Emulator.engine.tickLength);
	}
}
