package unnamed;

/**
 * One line of a MenuForm: a command, a selector, a text or a space.
 */
public final class MenuItem
{
	/** The message id; a command's command id. */
	public int id;

	public String text;

	/** The image beside the text; 0 for none. */
	public int icon;

	/** Lcdui anchor; its horizontal part places the line in the form. */
	public int anchor;

	/** Font size: 0 or 1 small, 2 medium, 3 large. */
	public int style = 1;

	/** The most lines a wrapped text shows; 0 or less for all. */
	public int maxLines = 1;

	/** Height of a space; 0 for a line of text. */
	public int space;

	public boolean focusable;

	/** A selector's arrows: shown where the value can still move. */
	public boolean selector, leftOn, rightOn;

	public void setIcon(int id)
	{
		icon = id;
	}

	public void setRange(int icon, boolean leftOn, boolean rightOn)
	{
		this.icon = icon;
		this.leftOn = leftOn;
		this.rightOn = rightOn;
	}
}
