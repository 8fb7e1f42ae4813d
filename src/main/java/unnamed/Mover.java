package unnamed;

/**
 * A person to rescue: lying on a floor until the player's firefighter carries them to column 0.
 */
public final class Mover
{
	/** Mode: 1 lying, 12 carried by the player, 0 rescued. */
	public int code = 1;

	public int x;

	/** The y the person lies at. */
	public int slotY;

	public void placeAt(int x, int y)
	{
		this.x = x;
		slotY = y;
	}

	public void setMode(int m)
	{
		code = m;
	}

	/**
	 * No art ships for people: a lying one is a flat box, a carried one an upright box.
	 */
	public void draw(Canvas canvas, int camX, int camY)
	{
		canvas.color = 0xff80c0;
		if (code == 1) {
			canvas.fillRect(x - camX - 8, camY - slotY + 2, 16, 6);
		} else {
			canvas.fillRect(x - camX - 3, camY - slotY - 22, 6, 14);
		}
	}
}
