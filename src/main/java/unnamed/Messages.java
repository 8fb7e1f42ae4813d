package unnamed;

import java.util.Hashtable;

/**
 * The texts of the selected language, read from the UTF-8 resource /messages_CODE.txt: one line a
 * message, its id, a space and its text, where \n stands for a line break.
 */
public final class Messages
{
	private static Hashtable texts;

	/**
	 * The text of id, or "" when the language has none.
	 */
	public static String get(int id)
	{
		if (texts == null) {
			texts = load("/messages_" + Levels.language + ".txt");
		}
		String text = (String) texts.get(new Integer(id));
		return text == null ? "" : text;
	}

	public static void unload()
	{
		texts = null;
	}

	private static Hashtable load(String name)
	{
		Hashtable table = new Hashtable();
		String[] lines = Strings.split(Strings.read(name), '\n');
		for (int i = 0; i < lines.length; i++) {
			int space = lines[i].indexOf(' ');
			if (space > 0) {
				String text = lines[i].substring(space + 1).trim();
				int br;
				while ((br = text.indexOf("\\n")) >= 0) {
					text = text.substring(0, br) + "\n" + text.substring(br + 2);
				}
				table.put(new Integer(Integer.parseInt(lines[i].substring(0, space))), text);
			}
		}
		return table;
	}
}
