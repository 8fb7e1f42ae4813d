package unnamed;

/**
 * Holds whether a selector has the focus: while it has, left and right change the selector and do
 * not leave the form through its page links.
 */
public final class Navigation
{
	public static boolean navigating = false;
}
