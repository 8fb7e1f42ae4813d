package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The languages that the texts come in, and the stored values (record 2): value 109 marks a saved
 * career.
 */
public final class Levels
{
	/** Language codes: Messages reads /messages_CODE.txt. */
	public static String[] languageCodes = { "en" };

	/** Language names, as the language screen lists them. */
	public static String[] languageNames = { "English" };

	public static String language = languageCodes[0];

	private static Hashtable values;

	public static void select(String id)
	{
		language = id;
		Messages.unload();
	}

	/**
	 * Stores value under key and saves; null removes it.
	 */
	public static void setValue(int key, String value)
	{
		Hashtable stored = values();
		if (value == null) {
			stored.remove(new Integer(key));
		} else {
			stored.put(new Integer(key), value);
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(stored.size());
			for (Enumeration keys = stored.keys(); keys.hasMoreElements();) {
				Integer k = (Integer) keys.nextElement();
				out.writeInt(k.intValue());
				out.writeUTF((String) stored.get(k));
			}
			RecordStore.writeRecord(2, bytes.toByteArray());
		} catch (IOException e) {
			// a byte array does not fail
		}
	}

	public static boolean isUnlocked(int key)
	{
		return values().containsKey(new Integer(key));
	}

	private static Hashtable values()
	{
		if (values == null) {
			values = new Hashtable();
			byte[] data = RecordStore.readRecord(2, 0);
			if (data != null) {
				try {
					DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
					for (int n = in.readInt(); n > 0; n--) {
						values.put(new Integer(in.readInt()), in.readUTF());
					}
				} catch (IOException e) {
					// a cut record keeps the values read before the cut
				}
			}
		}
		return values;
	}
}
