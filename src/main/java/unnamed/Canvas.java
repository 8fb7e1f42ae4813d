package unnamed;

import java.util.Hashtable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's drawing surface around an lcdui Graphics, with the image cache. Image n is read from
 * /n.png; where there is none, a plain box of PLACEHOLDER pixels stands in.
 */
public final class Canvas
{
	public static final int PLACEHOLDER = 16;

	/** Images by id, or Boolean.FALSE for an id without a resource. */
	private static final Hashtable images = new Hashtable();

	public final Graphics g;

	public int color;

	public int lineWidth = 1;

	/** -1 draws frames plainly; another value draws placeholder frames in a second colour. */
	public int flipMode = -1;

	public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public Canvas(Graphics g)
	{
		this.g = g;
	}

	public static void loadImage(int id)
	{
		image(id);
	}

	public static void unloadImage(int id)
	{
		images.remove(new Integer(id));
	}

	public static void clearImages()
	{
		images.clear();
	}

	/**
	 * n pixels of the 176-pixel-wide screen that the layouts are made for, scaled to this one.
	 */
	public static int scale(int n)
	{
		return n * PlatformRequest.getScreenWidth() / 176;
	}

	public static int charWidth(int id)
	{
		Image image = image(id);
		return image == null ? PLACEHOLDER : image.getWidth();
	}

	public static int lineHeight(int id)
	{
		Image image = image(id);
		return image == null ? PLACEHOLDER : image.getHeight();
	}

	private static Image image(int id)
	{
		Integer key = new Integer(id);
		Object cached = images.get(key);
		if (cached == null) {
			try {
				cached = Image.createImage("/" + id + ".png");
			} catch (Exception e) {
				cached = Boolean.FALSE;
			}
			images.put(key, cached);
		}
		return cached instanceof Image ? (Image) cached : null;
	}

	public void drawImage(int id, int x, int y, int anchor)
	{
		draw(id, x, y, anchor, 0xc0c0c0);
	}

	public void drawFrame(int id, int x, int y, int anchor)
	{
		draw(id, x, y, anchor, flipMode == -1 ? 0xffffff : 0xffd020);
	}

	private void draw(int id, int x, int y, int anchor, int boxColor)
	{
		Image image = image(id);
		if (image != null) {
			g.drawImage(image, x, y, anchor);
			return;
		}
		// the box is placed by the anchor as the image would be
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= PLACEHOLDER / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= PLACEHOLDER;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= PLACEHOLDER / 2;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= PLACEHOLDER;
		}
		g.setColor(boxColor);
		g.drawRect(x, y, PLACEHOLDER - 1, PLACEHOLDER - 1);
	}

	public void fillRect(int x, int y, int w, int h)
	{
		g.setColor(color);
		g.fillRect(x, y, w, h);
	}

	public void drawText(String text, int x, int y, int anchor)
	{
		g.setColor(color);
		g.setFont(font);
		g.drawString(text, x, y, anchor);
	}
}
