/*
 * Stand-in for the porting library (portinglib), outside code that this project does not have.
 * It holds only the static fields that the game reads and writes, with no behaviour of its own.
 */
package portinglib;

import javax.microedition.midlet.MIDlet;

public final class Framework
{
	/** The running MIDlet, whose getAppProperty reads the JAD. */
	public static MIDlet a_3;

	/** Screen mode from Glu-Screen-Mode: 1 portrait, 2 landscape, 0 unset. */
	public static int c_4;

	/** True while the application is hidden and its sound is held. */
	public static boolean audioSuspended;

	/** Id of the full-screen form shown last. */
	public static int currentFormId;

	/** Orientation of the device; 0 when the host does not tell. */
	public static int orientation;
}
