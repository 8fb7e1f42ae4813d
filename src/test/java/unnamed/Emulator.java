package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import org.microemu.app.Headless;

/**
 * Starts the game's MIDlet on MicroEmulator's headless device, in this JVM, with the built JAD's
 * settings and the given ones over them; then presses keys as a player would.
 */
final class Emulator
{
	static Engine engine;

	static void start(String... settings) throws Exception
	{
		String jad = new String(Files.readAllBytes(Paths.get("target/firefight.jad")), StandardCharsets.UTF_8);
		for (String setting : settings) {
			String key = setting.substring(0, setting.indexOf(':') + 1);
			jad = jad.replaceAll("(?m)^" + key + ".*\n", "") + setting + "\n";
		}
		File file = File.createTempFile("game", ".jad");
		file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(jad.getBytes(StandardCharsets.UTF_8));
		}
		Headless.main(new String[] { "--appclassloader", "system", "unnamed.Engine", "--propertiesjad", file.getPath() });
		waitFor(() -> KeyInput.engine != null && KeyInput.engine.screen != null);
		engine = KeyInput.engine;
	}

	/** Waits up to five seconds for the condition; fails after. */
	static void waitFor(BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Presses and releases a raw key code, then waits until the loop has handled both. */
	static void press(int code)
	{
		engine.canvas.keyPressed(code);
		engine.canvas.keyReleased(code);
		ticks(2);
	}

	/** Waits for n more ticks of the loop. */
	static void ticks(int n)
	{
		int start = KeyInput.spriteFrame;
		waitFor(() -> KeyInput.spriteFrame - start >= n && engine.pending == null);
	}

	/** Presses until the screen changes, and gives the new one. */
	static Utils pressTo(int code)
	{
		Utils before = engine.screen;
		press(code);
		waitFor(() -> engine.screen != before);
		return engine.screen;
	}

	/** The form of the menu on show. */
	static MenuForm menu()
	{
		return ((MenuScreen) engine.screen).menu;
	}

	/** Shows the main menu, and from it the screen of a command. */
	static MenuForm open(int command)
	{
		engine.setScreen(MenuScreen.mainMenu());
		ticks(1);
		menu().setFocus(command);
		pressTo(-5);
		return menu();
	}

	/** Chooses a command of the menu on show. */
	static Utils choose(int command)
	{
		menu().setFocus(command);
		return pressTo(-5);
	}

	/** Every text the form shows. */
	static String texts(MenuForm form)
	{
		try {
			java.lang.reflect.Field items = MenuForm.class.getDeclaredField("items");
			items.setAccessible(true);
			StringBuilder all = new StringBuilder();
			for (Object item : (java.util.Vector<?>) items.get(form)) {
				all.append(((MenuItem) item).text).append('|');
			}
			return all.toString();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
