package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * String helpers that CLDC lacks.
 */
public final class Strings
{
	/**
	 * Only "true", in any case, is true; null and anything else are false.
	 */
	public static boolean parseBoolean(String s)
	{
		return s != null && s.toLowerCase().equals("true");
	}

	/**
	 * Splits s at every ch, so "1 2" gives {"1", "2"} and two ch in a row give an empty part.
	 */
	public static String[] split(String s, char ch)
	{
		Vector parts = new Vector();
		int start = 0;
		int end;
		while ((end = s.indexOf(ch, start)) >= 0) {
			parts.addElement(s.substring(start, end));
			start = end + 1;
		}
		parts.addElement(s.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/**
	 * The UTF-8 text of a resource; "" when there is none.
	 */
	public static String read(String name)
	{
		StringBuffer all = new StringBuffer();
		try {
			InputStream in = Strings.class.getResourceAsStream(name);
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			int c;
			while ((c = reader.read()) >= 0) {
				all.append((char) c);
			}
			reader.close();
		} catch (Exception e) {
			// no resource: no text
		}
		return all.toString();
	}
}
