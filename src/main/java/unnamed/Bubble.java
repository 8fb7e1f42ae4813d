package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The speech bubble of the player's firefighter: its text in a box whose bottom centre stands at
 * the given point.
 */
public final class Bubble
{
	public final int style;

	private String text = "";

	public Bubble(int style)
	{
		this.style = style;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public void draw(Canvas canvas, int x, int y)
	{
		int w = canvas.font.stringWidth(text) + 6;
		int h = canvas.font.getHeight() + 2;
		int left = Math.max(0, Math.min(x - w / 2, PlatformRequest.getScreenWidth() - w));
		canvas.color = 0xffffff;
		canvas.fillRect(left, y - h, w, h);
		canvas.color = 0;
		canvas.drawText(text, left + 3, y - h + 1, Graphics.TOP | Graphics.LEFT);
	}
}
