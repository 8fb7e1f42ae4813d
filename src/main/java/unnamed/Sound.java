package unnamed;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Sounds by id, read from /ID.mid; id 0 is the music, the others are effects. A sound without a
 * resource, or that the host cannot play, keeps its state and plays nothing. Glu-No-Sound turns
 * every sound off; the Glu-Sound-* settings choose how the players are driven.
 */
public final class Sound implements PlayerListener
{
	private static final Sound listener = new Sound();

	/** Players by id, or Boolean.FALSE for an id that has none. */
	private static final Hashtable players = new Hashtable();

	/** The ids that play now. */
	private static final Hashtable playing = new Hashtable();

	private static boolean musicEnabled = true;

	private static boolean sfxEnabled = true;

	public static void load(int id)
	{
		player(id);
	}

	private static Player player(int id)
	{
		if (Config.noSound) {
			return null;
		}
		Integer key = new Integer(id);
		Object cached = players.get(key);
		if (cached == null) {
			cached = Boolean.FALSE;
			try {
				InputStream in = Sound.class.getResourceAsStream("/" + id + ".mid");
				if (in != null) {
					Player player = Manager.createPlayer(in, "audio/midi");
					player.addPlayerListener(listener);
					if (Config.soundRealize) {
						player.realize();
					}
					if (Config.soundPrefetch) {
						player.prefetch();
					}
					if (Config.soundVolumeInit > 0) {
						player.realize();
						((VolumeControl) player.getControl("VolumeControl")).setLevel(Config.soundVolumeInit);
					}
					cached = player;
				}
			} catch (Exception e) {
				// the host cannot play it: it stays silent
			}
			players.put(key, cached);
		}
		return cached instanceof Player ? (Player) cached : null;
	}

	/**
	 * Starts id, over and over when loop is set and the host supports loops. A looped sound plays
	 * until it is stopped; a sound with nothing to play ends at once.
	 */
	public static void setPlaying(int id, boolean loop)
	{
		if (Config.noSound || !(id == 0 ? musicEnabled : sfxEnabled)) {
			return;
		}
		stop(id);
		if (Config.soundCpet) {
			// a new player each time
			players.remove(new Integer(id));
		}
		Player player = player(id);
		loop = loop && Config.soundSupportLoop;
		if (loop) {
			playing.put(new Integer(id), Boolean.TRUE);
		}
		if (player == null) {
			return;
		}
		try {
			player.setLoopCount(loop ? -1 : 1);
			if (Config.soundSetMediaTime) {
				player.setMediaTime(0);
			}
			player.start();
			playing.put(new Integer(id), Boolean.TRUE);
		} catch (Exception e) {
			// it stays silent
		}
	}

	public static boolean isPlaying(int id)
	{
		return playing.containsKey(new Integer(id));
	}

	public static boolean isAnyPlaying()
	{
		return !playing.isEmpty();
	}

	public static void setLoop(int id, boolean loop)
	{
		Player player = player(id);
		if (player != null && player.getState() != Player.STARTED) {
			player.setLoopCount(loop && Config.soundSupportLoop ? -1 : 1);
		}
	}

	public static void stop(int id)
	{
		playing.remove(new Integer(id));
		Object cached = players.get(new Integer(id));
		if (cached instanceof Player) {
			Player player = (Player) cached;
			try {
				player.stop();
				if (Config.soundDeallocate) {
					player.deallocate();
				}
				if (Config.soundClose) {
					player.close();
					players.remove(new Integer(id));
				}
			} catch (Exception e) {
				// a player that cannot stop has stopped already
			}
		}
	}

	public static void stopAll()
	{
		for (Enumeration ids = players.keys(); ids.hasMoreElements();) {
			stop(((Integer) ids.nextElement()).intValue());
		}
		playing.clear();
	}

	public static void setMusicEnabled(boolean on)
	{
		musicEnabled = on;
		if (!on) {
			stop(0);
		}
	}

	public static void setSfxEnabled(boolean on)
	{
		sfxEnabled = on;
	}

	public void playerUpdate(Player player, String event, Object data)
	{
		if (END_OF_MEDIA.equals(event) || CLOSED.equals(event)) {
			for (Enumeration ids = players.keys(); ids.hasMoreElements();) {
				Object id = ids.nextElement();
				if (players.get(id) == player && player.getState() != Player.STARTED) {
					playing.remove(id);
				}
			}
		}
	}
}
