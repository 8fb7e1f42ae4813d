/*
 * Checks that choosing item 45 on the quit prompt, reached from the main menu's right soft key,
 * stops the canvas loop.
 */
package unnamed;

import static unnamed.Emulator.*;

import org.junit.Test;

public class QuitTest
{
	@Test
	public void yesToTheQuitPromptEndsTheGame() throws Exception
	{
		Emulator.start();
		engine.setScreen(MenuScreen.mainMenu());
		ticks(1);
		pressTo(-7);
		((MenuScreen) engine.screen).menu.setFocus(45);
		engine.canvas.keyPressed(-5);
		waitFor(() -> !engine.canvas.running);
	}
}
