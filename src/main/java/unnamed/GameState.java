package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The saved state (record 1): settings, career progress, score and award rows. It is read when the
 * game starts.
 */
public final class GameState
{
	/** The career level to play next, from 0. */
	public static int currentLevel = 0;

	public int speedLevel, modeLevel;

	/** 0 means on. */
	public int sfxSetting, musicSetting;

	/** 1 when the player started without sound, else 0. */
	public int playMode;

	/** The score. */
	public int bonus;

	/** rowOn[n] is 1 once career level n is finished. */
	public int[] rowOn = new int[9];

	public GameState()
	{
		byte[] data = RecordStore.readRecord(1, 0);
		if (data == null) {
			return;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			speedLevel = in.readInt();
			modeLevel = in.readInt();
			sfxSetting = in.readInt();
			musicSetting = in.readInt();
			playMode = in.readInt();
			bonus = in.readInt();
			currentLevel = in.readInt();
			GameScreen.startWave = in.readInt();
			for (int i = 0; i < rowOn.length; i++) {
				rowOn[i] = in.readInt();
			}
		} catch (IOException e) {
			// a cut record keeps what was read before the cut
		}
	}

	/**
	 * The extra rows of the level screen: one for each award row earned.
	 */
	public int extras()
	{
		int count = 0;
		for (int i = 0; i < rowOn.length; i++) {
			count += rowOn[i] != 0 ? 1 : 0;
		}
		return count;
	}

	/**
	 * Applies the sound settings and saves.
	 */
	public void reset()
	{
		Sound.setSfxEnabled(sfxSetting == 0);
		Sound.setMusicEnabled(musicSetting == 0);
		saveProgress();
	}

	/**
	 * Puts the career back to its start: level, waves, awards and score to 0, saved.
	 */
	public void advance()
	{
		currentLevel = 0;
		GameScreen.startWave = 0;
		rowOn = new int[9];
		bonus = 0;
		saveProgress();
	}

	public void saveProgress()
	{
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(speedLevel);
			out.writeInt(modeLevel);
			out.writeInt(sfxSetting);
			out.writeInt(musicSetting);
			out.writeInt(playMode);
			out.writeInt(bonus);
			out.writeInt(currentLevel);
			out.writeInt(GameScreen.startWave);
			for (int i = 0; i < rowOn.length; i++) {
				out.writeInt(rowOn[i]);
			}
			RecordStore.writeRecord(1, bytes.toByteArray());
		} catch (IOException e) {
			// a byte array does not fail
		}
	}
}
