package unnamed;

/**
 * Saved records over javax.microedition.rms: record n lives alone in the store named "r" + n.
 * Record 1 is the game state, 2 the stored values, 4 the demo play count (first byte).
 */
public final class RecordStore
{
	public static boolean hasRecord(int id)
	{
		return readRecord(id, 0) != null;
	}

	/**
	 * The record's bytes, padded with zeros to at least length; null when there is no record.
	 */
	public static byte[] readRecord(int id, int length)
	{
		try {
			javax.microedition.rms.RecordStore store =
				javax.microedition.rms.RecordStore.openRecordStore("r" + id, false);
			try {
				byte[] data = store.getNumRecords() == 0 ? null : store.getRecord(1);
				if (data == null || data.length >= length) {
					return data;
				}
				byte[] padded = new byte[length];
				System.arraycopy(data, 0, padded, 0, data.length);
				return padded;
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Replaces the record; false when the store cannot be written.
	 */
	public static boolean writeRecord(int id, byte[] data)
	{
		try {
			javax.microedition.rms.RecordStore store =
				javax.microedition.rms.RecordStore.openRecordStore("r" + id, true);
			try {
				if (store.getNumRecords() == 0) {
					store.addRecord(data, 0, data.length);
				} else {
					store.setRecord(1, data, 0, data.length);
				}
			} finally {
				store.closeRecordStore();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
