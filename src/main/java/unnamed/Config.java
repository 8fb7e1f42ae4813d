/*
 * Holds settings as static fields and fills them from application properties. loadSettings reads
 * each property through getSetting, parses it and stores it here or in Utils, KeyInput,
 * PlatformRequest and Framework; other code then reads the static fields directly. Fields keep
 * their initial values until loadSettings runs, and a property that is absent takes the default
 * passed to getSetting. loadSettings needs Framework.a_3 to be set first, since getSetting calls
 * it for every key.
 */
package unnamed;

import portinglib.Framework;

public final class Config
{		
	public static boolean cheatsEnabled;
	
	public static boolean ignoreNotify = false;
	
	public static boolean softkeyReversed = false;
	
	public static int baseOffset = 0;
	
	public static int networkOffset = 0;
	
	public static int leftKeyOffset = 0;
	
	public static int rightKeyOffset = 0;
	
	public static int idleThreshold = 0;
	
	public static boolean TESTBIGFLOATSTORE;
	
	public static long minimumDelay = 0L;
	
	public static long refreshDelay = 50L;
	
	public static boolean threadYield = true;
	
	public static boolean noSound = false;
	
	public static boolean soundCpet = false;
	
	public static boolean soundPrefetch = false;
	
	public static boolean soundClose = false;
	
	public static boolean soundDeallocate = false;
	
	public static boolean soundRealize = false;
	
	public static boolean soundSupportLoop = true;
	
	public static boolean soundSetMediaTime = false;
	
	public static int soundVolumeInit = 0;
	
	public static boolean disableServiceRepaints = false;
	
	public static int ignoreKeyBufferTime = 0;
	
	public static boolean waitThread = false;
	
	public static String upsellUrl;
	
	public static String wapType;
	
	public static String demoUrl;
	
	public static boolean demoEnabled = false;
	
	public static boolean upsellEnabled = false;
	
	public static long demoTimeLimit = 0L;
	
	public static int demoPlayLimit = 0;
	
	public static int demoGameLimit = 0;
	
	public static String lastValue = null;
	
	public static int altNetworkOffset = 0;
	
	public static int altOffset = 0;
	
	public static int unusedIntB = 0;
	
	public static String demoLimitText = null;
	
	/**
	 * With b false, the offsets, key codes, softkey order and screen mode are read first; with b
	 * true those are skipped and only the timing, translate table, sound, repaint, key buffer,
	 * platform request and demo settings are read again. Numeric settings go through
	 * Integer.parseInt or Long.parseLong, so a present but non-numeric value throws
	 * NumberFormatException out of this method, leaving fields read before it updated and later
	 * ones untouched.
	 */
	public static void loadSettings(boolean b) {
		if (!b) {
			 Config.ignoreNotify = Strings.parseBoolean(getSetting("Glu-Ignore-Notify", "false"));
			
			 Config.cheatsEnabled = Strings.parseBoolean(getSetting("Glu-Cheats-Enable", null));
			String str;
			if ((str = getSetting("Glu-Network-Nokia-Offset", null)) != null
				) {
				Config.networkOffset = Integer.parseInt(str);
			}
			if ((str = getSetting("Glu-Left-Key-Offset", null)) != null) {
				Config.leftKeyOffset = Integer.parseInt(str);
			}
			if ((str = getSetting("Glu-Right-Key-Offset", null)) != null) {
				Config.rightKeyOffset = Integer.parseInt(str);
			}
			if ((str = getSetting("Glu-Left-Key-Code", null)) != null) {
				Utils.leftKeyCode = Integer.parseInt(str);
			}
			if ((str = getSetting("Glu-Right-Key-Code", null)) != null) {
				Utils.rightKeyCode = Integer.parseInt(str);
			}
			if ((str = getSetting("Glu-Back-Key-Code", null)) != null) {
				Utils.backKeyCode = Integer.parseInt(str);
			}
			Config.softkeyReversed = Strings.parseBoolean(getSetting("Glu-Softkey-Reverse", "false"));
			// The swap runs after both codes are read, so it also reverses codes given by
			// Glu-Left-Key-Code and Glu-Right-Key-Code; e.g. left 6 and right 7 become left 7 and
			// right 6.
			if (Config.softkeyReversed) {
				int tmp = Utils.leftKeyCode;
				Utils.leftKeyCode = Utils.rightKeyCode;
				Utils.rightKeyCode = tmp;
			}
			// Only the exact trimmed values portrait and landscape set Framework.c_4, to 1 and 2;
			// any other value leaves it unchanged.
			if ((str = getSetting("Glu-Screen-Mode", null)) != null) {
				if (str.equals("portrait")) {
					Framework.c_4 = 1;
				} else if (str.equals("landscape")) {
					Framework.c_4 = 2;
				}
			}
		}
		Config.idleThreshold = Integer.parseInt(getSetting("Glu-Idle-Threshold", "0"));
		Config.threadYield = Strings.parseBoolean(getSetting("Glu-Set-Thread-Yield", "true"));
		Config.minimumDelay = Long.parseLong(getSetting("Glu-Minimum-Delay", "0"));
		Config.refreshDelay = Long.parseLong(getSetting("Glu-Refresh-Delay", "0"));
		// A missing or zero refresh delay falls back to 50, matching the field's initial value.
		if (Config.refreshDelay == 0L) {
			Config.refreshDelay = 50L;
		}
		String str = getSetting("Glu-Translate-Table", null);
		if ((str != null) && (!str.equals(""))) {
			// A non-numeric entry such as "1 2 x" throws inside the loop and is caught, so
			// KeyInput.translateTable keeps its previous value instead of a partial table.
			try {
				String[] parts;
				// the table is made of pairs, so only an even count is taken
				if (((parts = Strings.split(str, ' ')).length & 1) == 0) {
					int[] intArray = new int[parts.length];
					for (int j = 0; j < intArray.length; j++) {
						intArray[j] = Integer.parseInt(parts[j]);
					}
					KeyInput.translateTable = intArray;
				}
			} catch (Exception ignored) {}
		}
		Config.noSound = 
		 Strings.parseBoolean(getSetting("Glu-No-Sound", "false"));
		// With sound off, the sound flags below are not read and keep whatever they held before.
		if (!Config.noSound) {
			Config.soundCpet = 
		 Strings.parseBoolean(getSetting("Glu-Sound-CPET", "false"));
			Config.soundPrefetch = 
				 Strings.parseBoolean(getSetting("Glu-Sound-Prefetch", "false"));
			Config.soundRealize = 
				 Strings.parseBoolean(getSetting("Glu-Sound-Realize", "false"));
			Config.soundClose = 
				 Strings.parseBoolean(getSetting("Glu-Sound-Close", "false"));
			Config.soundDeallocate = 
				 Strings.parseBoolean(getSetting("Glu-Sound-Deallocate", "false"));
			Config.soundSupportLoop = 
				 Strings.parseBoolean(getSetting("Glu-Sound-Support-Loop", "true"));
			Config.soundSetMediaTime = 
				 Strings.parseBoolean(getSetting("Glu-Sound-Set-Media-Time", "false"));
			Config.soundVolumeInit = 
				 Integer.parseInt( getSetting("Glu-Sound-Volume-Init", "0"));
		}
		Config.disableServiceRepaints = Strings.parseBoolean(getSetting("Glu-Disable-Service-Repaints", "false"));
		Config.ignoreKeyBufferTime = Integer.parseInt(getSetting("Glu-Set-Time-Ignore-Key-Buffer", "0"));
		KeyInput.releaseAllKeys = Strings.parseBoolean(getSetting("Glu-Release-All-Keys", null));
		PlatformRequest.mode = Integer.parseInt(getSetting("Glu-PlatReq-Mode", "0"));
		Config.wapType = getSetting("Glu-Wap-Type", "non-push");
		// Demo and upsell settings are read only when the WAP type is exactly 2; the default
		// non-push skips them.
		if (Config.wapType.equals("2")) {
			Config.demoEnabled = Strings.parseBoolean(getSetting("Glu-Demo-Enabled", "false"));
			Config.upsellEnabled = Strings.parseBoolean(getSetting("Glu-Upsell-Enabled", "false"));
			Config.demoUrl = getSetting("Glu-Demo-URL", null);
			Config.upsellUrl = getSetting("Glu-Upsell-URL", null);
			if (getSetting("Glu-Demo-Play-Limit", null) != null) {
				Config.demoPlayLimit = Integer.parseInt( getSetting("Glu-Demo-Play-Limit", null));
			}
			if (getSetting("Glu-Demo-Time-Limit", null) != null) {
				// The limit is given in seconds and stored in milliseconds, e.g. 30 becomes 30000.
				Config.demoTimeLimit = Integer.parseInt( getSetting("Glu-Demo-Time-Limit", null)) * 1000;
			}
			if (getSetting("Glu-Demo-Game-Limit", null) != null) {
				Config.demoGameLimit = Integer.parseInt( getSetting("Glu-Demo-Game-Limit", null));
			}
			// a demo without any limit is limited to one game
			if ((Config.demoPlayLimit == 0) && (Config.demoTimeLimit == 0L) && (Config.demoGameLimit == 0)) {
				Config.demoGameLimit = 1;
			}
		}
	}
	
	/**
	 * Returns the trimmed application property, or defaultValue untrimmed when the property is
	 * absent; e.g. " 5 " yields "5".
	 */
	public static String getSetting(String key, String defaultValue) {
		String str;
		return (str = Framework.a_3.getAppProperty(key)) == null ? defaultValue : str.trim();
	}
}
