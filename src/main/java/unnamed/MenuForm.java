package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import portinglib.Framework;

/**
 * A menu: lines stacked from the top of its area, one of the commands and selectors focused, soft
 * key labels at the foot of the screen and page links to the forms beside it. An item shows its
 * text (for an id, Messages.get(id)) and its image.
 */
public final class MenuForm
{
	private static final int[] sizes = { Font.SIZE_SMALL, Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE };

	private final Vector items;

	/** Each item's text cut into lines that fit the width; null until finish. */
	private Vector lines;

	private final int x, y, width, height;

	/** Focus moves from the last item to the first and back. */
	private final boolean wrap;

	private int focus = -1;

	private int gap;

	private int leftSoftKey = -1, rightSoftKey = -1;

	private int leftLink, rightLink;

	public MenuForm(int x, int y, int width, int height, int capacity, boolean wrap)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.wrap = wrap;
		items = new Vector(capacity);
	}

	/**
	 * A form over the whole screen, below the top picture.
	 */
	public MenuForm(int formId, int capacity, boolean wrap)
	{
		this(8, 40, PlatformRequest.getScreenWidth() - 16, PlatformRequest.getScreenHeight() - 60, capacity, wrap);
		Framework.currentFormId = formId;
	}

	private MenuItem add(int id, String text, int icon, int anchor, boolean focusable)
	{
		MenuItem item = new MenuItem();
		item.id = id;
		item.text = text;
		item.icon = icon;
		item.anchor = anchor;
		item.focusable = focusable;
		items.addElement(item);
		lines = null;
		return item;
	}

	public void addCommand(int id, int icon, int anchor)
	{
		add(id, Messages.get(id), icon, anchor, true);
	}

	public void addTextCommand(String text, int id, int icon, int anchor)
	{
		add(id, text, icon, anchor, true);
	}

	public void addButton(String text, int id, int icon, int anchor)
	{
		addTextCommand(text, id, icon, anchor);
	}

	/**
	 * A title line: the text and the image of id.
	 */
	public void addIcon(int id, int style, int anchor)
	{
		add(id, Messages.get(id), id, anchor, false).style = style;
	}

	/**
	 * Text wrapped to the form's width, at most maxLines lines (all when maxLines is 0 or less).
	 */
	public void addLabel(String text, int style, int maxLines, int anchor)
	{
		MenuItem item = add(0, text, 0, anchor, false);
		item.style = style;
		item.maxLines = maxLines;
	}

	public void addText(String text, int style, int anchor)
	{
		add(0, text, 0, anchor, false).style = style;
	}

	/**
	 * A value that left and right change, with an arrow on each side where it can still move.
	 */
	public void addSelector(int id, int icon, int anchor, boolean leftOn, boolean rightOn)
	{
		MenuItem item = add(id, Messages.get(id), icon, anchor, true);
		item.selector = true;
		item.setRange(icon, leftOn, rightOn);
	}

	public void addSpacer(int height)
	{
		add(0, "", 0, 0, false).space = height;
	}

	public void addFiller(int height, int count)
	{
		for (int i = 0; i < count; i++) {
			addSpacer(height);
		}
	}

	/**
	 * Spaces of the given height, at most count of them, until the form holds upTo items.
	 */
	public void addFillerRows(int count, int upTo, int height)
	{
		for (int i = 0; i < count && items.size() < upTo; i++) {
			addSpacer(height);
		}
	}

	/**
	 * The image of the item added last.
	 */
	public void setImage(int id)
	{
		((MenuItem) items.lastElement()).icon = id;
	}

	public void setGap(int gap)
	{
		this.gap = gap;
	}

	/**
	 * Cuts the texts into lines; paint does it when the items changed since.
	 */
	public void finish()
	{
		lines = new Vector(items.size());
		for (int i = 0; i < items.size(); i++) {
			MenuItem item = (MenuItem) items.elementAt(i);
			Vector cut = new Vector();
			int room = width - 4 - (item.icon != 0 ? Canvas.charWidth(item.icon) + 2 : 0);
			String[] paragraphs = Strings.split(item.text, '\n');
			for (int p = 0; p < paragraphs.length; p++) {
				wrap(paragraphs[p], font(item), room, cut);
			}
			while (item.maxLines > 0 && cut.size() > item.maxLines) {
				cut.removeElementAt(cut.size() - 1);
			}
			lines.addElement(cut);
		}
	}

	private static void wrap(String text, Font font, int room, Vector cut)
	{
		String line = "";
		String[] words = Strings.split(text, ' ');
		for (int w = 0; w < words.length; w++) {
			String longer = line.length() == 0 ? words[w] : line + " " + words[w];
			if (line.length() > 0 && font.stringWidth(longer) > room) {
				cut.addElement(line);
				longer = words[w];
			}
			line = longer;
		}
		cut.addElement(line);
	}

	private static Font font(MenuItem item)
	{
		return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, sizes[Math.max(0, Math.min(3, item.style))]);
	}

	/**
	 * Soft key labels by message id; -1 leaves that side empty.
	 */
	public void setSoftKeys(int leftTextId, int rightTextId)
	{
		leftSoftKey = leftTextId;
		rightSoftKey = rightTextId;
	}

	/**
	 * The soft key labels a and b, a on the left when aLeft is set, b on the left when bLeft is.
	 */
	public void addToggle(int a, int b, boolean aLeft, boolean bLeft)
	{
		setSoftKeys(aLeft ? a : bLeft ? b : -1, !aLeft ? a : !bLeft ? b : -1);
	}

	public void setPageLinks(int leftId, int rightId)
	{
		leftLink = leftId;
		rightLink = rightId;
	}

	public void setFocus(int id)
	{
		focus = items.indexOf(getItem(id));
	}

	public MenuItem getItem(int id)
	{
		for (int i = 0; i < items.size(); i++) {
			if (((MenuItem) items.elementAt(i)).id == id) {
				return (MenuItem) items.elementAt(i);
			}
		}
		return null;
	}

	/**
	 * The focused item: the first command until the focus moves.
	 */
	public MenuItem currentItem()
	{
		if (focus < 0) {
			moveFocus(1);
		}
		return focus < 0 ? null : (MenuItem) items.elementAt(focus);
	}

	/**
	 * The focused item's id; 0 when the form has nothing to focus.
	 */
	public int currentIndex()
	{
		MenuItem item = currentItem();
		return item == null ? 0 : item.id;
	}

	/**
	 * Up and down move the focus. Left and right give the page link on that side, unless a selector
	 * is being used; every other key gives 0.
	 */
	public int handleKey(int key)
	{
		currentItem();
		if (KeyMap.isUp(key)) {
			moveFocus(-1);
		} else if (KeyMap.isDown(key)) {
			moveFocus(1);
		} else if (!Navigation.navigating && KeyMap.isLeft(key)) {
			return leftLink;
		} else if (!Navigation.navigating && KeyMap.isRight(key)) {
			return rightLink;
		}
		return 0;
	}

	private void moveFocus(int step)
	{
		int n = items.size();
		for (int i = focus + step, tries = 0; tries < n; i += step, tries++) {
			if (i < 0 || i >= n) {
				if (!wrap && focus >= 0) {
					return;
				}
				i = (i + n) % n;
			}
			if (((MenuItem) items.elementAt(i)).focusable) {
				focus = i;
				return;
			}
		}
	}

	private int rowHeight(int i)
	{
		MenuItem item = (MenuItem) items.elementAt(i);
		int textHeight = ((Vector) lines.elementAt(i)).size() * font(item).getHeight();
		return item.space != 0 ? item.space : Math.max(textHeight, item.icon != 0 ? Canvas.lineHeight(item.icon) : 0);
	}

	/**
	 * Draws the lines that fit the area whole; where they do not all fit, they move up until the
	 * focused one does.
	 */
	public void paint(Canvas canvas)
	{
		if (lines == null) {
			finish();
		}
		int top = y - gap;
		for (int i = 0; i <= focus; i++) {
			top += gap + rowHeight(i);
		}
		top = y + Math.min(0, y + height - top);
		for (int i = 0; i < items.size(); i++) {
			MenuItem item = (MenuItem) items.elementAt(i);
			int rowHeight = rowHeight(i);
			if (item.space != 0 || top < y || top + rowHeight > y + height) {
				top += rowHeight + gap;
				continue;
			}
			Vector cut = (Vector) lines.elementAt(i);
			canvas.font = font(item);
			int lineHeight = canvas.font.getHeight();
			if (i == focus) {
				canvas.color = 0x3060a0;
				canvas.fillRect(x, top, width, rowHeight);
			}
			int left = x + 2;
			if (item.icon != 0) {
				canvas.drawImage(item.icon, left, top, Graphics.TOP | Graphics.LEFT);
				left += Canvas.charWidth(item.icon) + 2;
			}
			int side = item.anchor & (Graphics.HCENTER | Graphics.RIGHT);
			int textX = side == Graphics.HCENTER ? (left + x + width) / 2 : side == Graphics.RIGHT ? x + width - 2 : left;
			canvas.color = 0xffffff;
			for (int l = 0; l < cut.size(); l++) {
				canvas.drawText((String) cut.elementAt(l), textX, top + l * lineHeight, Graphics.TOP | (side == 0 ? Graphics.LEFT : side));
			}
			canvas.color = 0xffd020;
			if (item.selector && item.leftOn) {
				canvas.drawText("<", x + 2, top, Graphics.TOP | Graphics.LEFT);
			}
			if (item.selector && item.rightOn) {
				canvas.drawText(">", x + width - 2, top, Graphics.TOP | Graphics.RIGHT);
			}
			top += rowHeight + gap;
		}
		canvas.color = 0xffd020;
		canvas.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		if (leftLink != 0) {
			canvas.drawText("<", x - 2, y, Graphics.TOP | Graphics.RIGHT);
		}
		if (rightLink != 0) {
			canvas.drawText(">", x + width + 2, y, Graphics.TOP | Graphics.LEFT);
		}
		int bottom = PlatformRequest.getScreenHeight() - 2;
		canvas.color = 0xffffff;
		if (leftSoftKey >= 0) {
			canvas.drawText(Messages.get(leftSoftKey), 2 + Config.leftKeyOffset, bottom, Graphics.BOTTOM | Graphics.LEFT);
		}
		if (rightSoftKey >= 0) {
			canvas.drawText(Messages.get(rightSoftKey), PlatformRequest.getScreenWidth() - 2 - Config.rightKeyOffset, bottom, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}
}
