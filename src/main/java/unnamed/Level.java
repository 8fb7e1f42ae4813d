package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * The level in play. World x grows right, y grows up: floors of seven 32-pixel cells from x 40,
 * 41 pixels apart from y 28, the ladder at x 20, the street at y 0. Each floor's cells come from a
 * layout of /levels.txt; fires (Enemy) burn in them, people (Mover) lie in them. The player's
 * firefighter moves by the keys; helpers run their scripts from the layout's helper lines. When
 * every fire is out and every person rescued, the next wave lights the layout again; after the
 * last wave, or the last life, the game ends.
 */
public class Level extends Utils
{
	public static final int COLUMNS = 7;

	public static final int WAVES = 3;

	/** The player's firefighter is on the ladder. */
	public static boolean jammed = false;

	/** 2 after the player is hurt; the level answers it and clears it. */
	public static int lastAction = 0;

	/** The cheat: lives are not lost. */
	public static boolean infiniteLives = false;

	public int difficulty;

	/** The number of floors. */
	public int groundRow;

	public int offsetX = 0, scrollX = 0;

	/** The person being carried, or null. */
	public Mover heldMover;

	public final Creature player;

	/** Waves cleared. */
	public int wave;

	/** Cells by [floor][column], floor 0 lowest: '/' stairs up, '\' stairs down, 'O' hole, 'X' hazard. */
	private char[][] plan;

	/** Helper lines: {subState, floor, target x}. */
	private int[][] helperLines;

	private Enemy[][] fires;

	/** Strength of the debris in each cell; 0 for none. */
	private int[][] debris;

	private boolean[][] bubbles;

	private final Vector movers = new Vector();

	private final Vector helpers = new Vector();

	private int alarmRow, alarmTicks;

	/** Milliseconds played, for the demo's time limit. */
	private long playTime;

	private boolean over;

	/**
	 * A free game at a difficulty (0 to 3) on layout 0 to 2.
	 */
	public Level(int difficulty, int layout)
	{
		this.difficulty = difficulty;
		KeyInput.engine.activeLevel = this;
		infiniteLives = KeyInput.specialKey;
		load(layout);
		player = new Creature(this, false, false, 40, 28, 248, 28);
		light();
		// each demo game started lowers the play count that record 4 keeps
		if (Config.demoEnabled && Config.demoPlayLimit > 0) {
			byte[] count = RecordStore.readRecord(4, 1);
			RecordStore.writeRecord(4, new byte[] { (byte) ((count == null ? Config.demoPlayLimit : count[0]) - 1) });
		}
	}

	/**
	 * A layout is a block of /levels.txt, blocks parted by a line "-": its floors as rows of cells,
	 * the top floor first ('F' fire, 'f' waiting fire, '#' debris, 'P' person, '/' stairs up, '\'
	 * stairs down, 'O' hole, 'X' hazard, '.' empty), then helper lines of three numbers.
	 */
	private void load(int layout)
	{
		String[] lines = Strings.split(Strings.read("/levels.txt"), '\n');
		Vector floors = new Vector();
		Vector helps = new Vector();
		for (int i = 0, block = 0; i < lines.length; i++) {
			String line = lines[i].trim();
			if (line.equals("-")) {
				block++;
			} else if (block == layout && line.length() > 0) {
				if (Character.isDigit(line.charAt(0))) {
					String[] n = Strings.split(line, ' ');
					helps.addElement(new int[] { Integer.parseInt(n[0]), Integer.parseInt(n[1]), Integer.parseInt(n[2]) });
				} else {
					floors.insertElementAt(line.toCharArray(), 0);
				}
			}
		}
		groundRow = floors.size();
		plan = new char[groundRow][];
		floors.copyInto(plan);
		helperLines = new int[helps.size()][];
		helps.copyInto(helperLines);
	}

	/**
	 * Lights the layout: its fires, debris and people, and sends the helpers.
	 */
	private void light()
	{
		fires = new Enemy[groundRow][COLUMNS];
		debris = new int[groundRow][COLUMNS];
		bubbles = new boolean[groundRow][COLUMNS];
		movers.removeAllElements();
		for (int row = 0; row < groundRow; row++) {
			for (int col = 0; col < COLUMNS; col++) {
				char cell = plan[row][col];
				if (cell == 'F' || cell == 'f') {
					fires[row][col] = new Enemy(this, col, row, cell == 'F' ? 1 : 0);
				} else if (cell == '#') {
					debris[row][col] = 100;
				} else if (cell == 'P') {
					Mover mover = new Mover();
					mover.placeAt(cellX(col), 28 + row * 41);
					movers.addElement(mover);
				}
			}
		}
		Creature partner = null;
		for (int i = 0; i < helperLines.length; i++) {
			Creature helper = null;
			for (int h = 0; h < helpers.size() && helper == null; h++) {
				if (((Creature) helpers.elementAt(h)).isIdle()) {
					helper = (Creature) helpers.elementAt(h);
				}
			}
			if (helper == null) {
				helper = new Creature(this, true, false, 40, 28, 248, 28);
				helpers.addElement(helper);
			}
			helper.attachTo(helperLines[i][0], helperLines[i][2], 28 + helperLines[i][1] * 41, partner);
			partner = helper;
		}
	}

	public static int columnOf(int x)
	{
		return (x - 40) / 32;
	}

	public static int rowOf(int y)
	{
		return (y - 28) / 41;
	}

	/** The centre x of a column. */
	public static int cellX(int col)
	{
		return 56 + col * 32;
	}

	/** Minus the y of a floor: Enemy subtracts its y argument, and fires are drawn with -camY. */
	public static int cellY(int row)
	{
		return -(28 + row * 41);
	}

	private boolean inside(int col, int row)
	{
		return col >= 0 && col < COLUMNS && row >= 0 && row < groundRow;
	}

	/**
	 * 2 a fire in the cell at (x, y), 1 debris, -1 nothing.
	 */
	public int tileAt(int x, int y)
	{
		int col = columnOf(x);
		int row = rowOf(y);
		if (!inside(col, row)) {
			return -1;
		}
		return fires[row][col] != null ? 2 : debris[row][col] > 0 ? 1 : -1;
	}

	private char cell(int x, int y)
	{
		int col = columnOf(x);
		int row = rowOf(y);
		return inside(col, row) ? plan[row][col] : '.';
	}

	/**
	 * 29 stairs up, 28 stairs down, else 0.
	 */
	public int tileKind(int x, int y)
	{
		char c = cell(x, y);
		return c == '/' ? 29 : c == '\\' ? 28 : 0;
	}

	/**
	 * The thing in the cell at (x, y) takes amount: a fire when spraying, else debris, which is gone
	 * at 0. False when there is nothing of that kind.
	 */
	public boolean moveIfClear(int x, int y, int amount, boolean spray)
	{
		int col = columnOf(x);
		int row = rowOf(y);
		if (!inside(col, row)) {
			return false;
		}
		if (spray) {
			if (fires[row][col] == null) {
				return false;
			}
			fires[row][col].damage(amount);
			return true;
		}
		if (debris[row][col] <= 0) {
			return false;
		}
		debris[row][col] -= amount;
		return true;
	}

	/** A hole in the floor of the cell. */
	public boolean blockedAt(int x, int y)
	{
		return cell(x, y) == 'O';
	}

	public boolean hasHazard(int x, int y)
	{
		return cell(x, y) == 'X';
	}

	/** A helper drops a bubble on a cell; it damages a fire there each tick. */
	public void dropBubble(int col, int row)
	{
		if (inside(col, row)) {
			bubbles[row][col] = true;
		}
	}

	public boolean hasBubble(int x, int y)
	{
		int col = columnOf(x);
		int row = rowOf(y);
		return inside(col, row) && bubbles[row][col];
	}

	public void popBubbles(int row)
	{
		if (row >= 0 && row < groundRow) {
			bubbles[row] = new boolean[COLUMNS];
		}
	}

	/**
	 * Columns from col to the nearest fire on the floor: 0 in it, 99 when there is none.
	 */
	public int groundDistance(int col, int row)
	{
		int best = 99;
		for (int c = 0; row >= 0 && row < groundRow && c < COLUMNS; c++) {
			if (fires[row][c] != null) {
				best = Math.min(best, Math.abs(c - col));
			}
		}
		return best;
	}

	public boolean rowClear(int row)
	{
		return groundDistance(0, row) == 99;
	}

	/** The floor still has a fire and the creature can still act. */
	public boolean canLand(int row, int power, boolean active)
	{
		return !rowClear(row) && (power > 0 || active);
	}

	/** No helper is on the ladder. */
	public boolean hasRoom(int y)
	{
		for (int h = 0; h < helpers.size(); h++) {
			Creature helper = (Creature) helpers.elementAt(h);
			if (helper.state != 0 && helper.posX == 20) {
				return false;
			}
		}
		return true;
	}

	public boolean canRefill()
	{
		return player.powerTimer < 100;
	}

	/** The floor flashes and the alarm (sound 2) sounds. */
	public void triggerAlarm(int row, boolean on)
	{
		alarmRow = row;
		alarmTicks = on ? 20 : 0;
		if (on && !Sound.isPlaying(2)) {
			playSound(2);
		}
	}

	public void playSound(int id)
	{
		Sound.setPlaying(id, false);
	}

	/** A waiting fire flares up when the player is on its floor. */
	public boolean canAdvance(int row)
	{
		return rowOf(player.posY) == row;
	}

	/** A fire at full size spreads into a free neighbour cell on its floor. */
	public void onEnemyPassed(int col, int row)
	{
		if (fires[row][col] == null || fires[row][col].energy < 1100) {
			return;
		}
		int step = random(2) == 0 ? -1 : 1;
		for (int i = 0; i < 2; i++, step = -step) {
			if (inside(col + step, row) && fires[row][col + step] == null) {
				fires[row][col + step] = new Enemy(this, col + step, row, 1);
				return;
			}
		}
	}

	/** The fire is out: 10 points. */
	public void removeEnemy(int col, int row)
	{
		fires[row][col] = null;
		KeyInput.engine.gameState.bonus += 10;
	}

	/** A person lying in the cell at (x, y), or null. */
	public Mover moverAt(int x, int y)
	{
		for (int i = 0; i < movers.size(); i++) {
			Mover mover = (Mover) movers.elementAt(i);
			if (mover.code == 1 && columnOf(mover.x) == columnOf(x) && rowOf(mover.slotY) == rowOf(y)) {
				return mover;
			}
		}
		return null;
	}

	/** A helper leaves; the player's last life ends the game. */
	public void releaseCreature(Creature c)
	{
		if (c == player) {
			end(MenuScreen.mainMenu());
		} else {
			helpers.removeElement(c);
		}
	}

	/**
	 * Leaves the level for next, once.
	 */
	protected void end(Utils next)
	{
		if (!over) {
			over = true;
			Sound.stopAll();
			KeyInput.engine.activeLevel = null;
			KeyInput.engine.setScreen(next);
		}
	}

	/** A wave is cleared and more are to come. */
	protected void waveCleared()
	{
	}

	/** Every wave is cleared. */
	protected void complete()
	{
		end(MenuScreen.mainMenu());
	}

	public void update()
	{
		if (over) {
			return;
		}
		if (lastAction == 2) {
			playSound(1);
			lastAction = 0;
		}
		jammed = player.posX == 20;
		player.update();
		for (int h = helpers.size() - 1; h >= 0; h--) {
			((Creature) helpers.elementAt(h)).update();
		}
		for (int row = 0; row < groundRow; row++) {
			for (int col = 0; col < COLUMNS; col++) {
				if (fires[row][col] != null) {
					fires[row][col].update();
				}
				if (fires[row][col] != null && bubbles[row][col]) {
					fires[row][col].damage(5);
				}
			}
		}
		heldMover = null;
		for (int i = movers.size() - 1; i >= 0; i--) {
			Mover mover = (Mover) movers.elementAt(i);
			if (mover.code == 12) {
				heldMover = mover;
				mover.placeAt(player.posX, player.posY);
				// brought to column 0, the person is rescued: 100 points
				if (columnOf(player.posX) == 0) {
					mover.setMode(0);
					movers.removeElementAt(i);
					KeyInput.engine.gameState.bonus += 100;
					player.setState(1);
					heldMover = null;
				}
			}
		}
		if (alarmTicks > 0) {
			alarmTicks--;
		}
		scrollX = Math.max(0, Math.min(player.posX - PlatformRequest.getScreenWidth() / 2, 40 + COLUMNS * 32 - PlatformRequest.getScreenWidth()));
		boolean burning = false;
		for (int row = 0; row < groundRow; row++) {
			burning |= !rowClear(row);
		}
		if (movers.isEmpty() && !burning) {
			wave++;
			if (wave >= WAVES) {
				complete();
				return;
			}
			waveCleared();
			light();
		}
		if (Config.demoEnabled && Config.demoTimeLimit > 0 && (playTime += KeyInput.engine.tickLength) >= Config.demoTimeLimit) {
			end(MenuScreen.aboutMenu(MenuScreen.mainMenu()));
		}
	}

	/**
	 * Back (64) returns to the main menu; every other key drives the player's firefighter.
	 */
	public void handleKey(int key)
	{
		if (key == 64) {
			end(MenuScreen.mainMenu());
		} else {
			player.handleKey(key);
		}
	}

	public void handleKeyReleased(int key)
	{
		player.handleKeyReleased(key);
		if (KeyInput.releaseAllKeys) {
			player.stopMoving();
		}
	}

	public void onPress(int x, int y)
	{
		player.onPress(x, y);
	}

	/**
	 * The camera follows the player across; the street stands at the foot of the screen. No art
	 * ships for the building: floors, ladder and cells are plain shapes.
	 */
	public void paint(Canvas canvas)
	{
		int width = PlatformRequest.getScreenWidth();
		int camX = offsetX + scrollX;
		int camY = PlatformRequest.getScreenHeight() - 12;
		canvas.color = 0x000000;
		canvas.fillRect(0, 0, width, camY + 12);
		canvas.color = 0x606060;
		canvas.fillRect(0, camY, width, 12);
		canvas.color = 0xa08040;
		canvas.fillRect(20 - camX - 6, camY - 28 - (groundRow - 1) * 41 - 10, 3, (groundRow - 1) * 41 + 38);
		canvas.fillRect(20 - camX + 4, camY - 28 - (groundRow - 1) * 41 - 10, 3, (groundRow - 1) * 41 + 38);
		for (int row = 0; row < groundRow; row++) {
			int floor = camY - 28 - row * 41 + 12;
			canvas.color = row == alarmRow && (alarmTicks & 2) != 0 ? 0xff0000 : 0x808080;
			canvas.fillRect(40 - camX, floor, COLUMNS * 32, 3);
			for (int col = 0; col < COLUMNS; col++) {
				int left = 40 + col * 32 - camX;
				char c = plan[row][col];
				if (c == 'O') {
					canvas.color = 0;
					canvas.fillRect(left + 4, floor, 24, 3);
				} else if (c == '/' || c == '\\') {
					canvas.color = 0x40a040;
					canvas.fillRect(left + 4, floor - (c == '/' ? 30 : 4), 24, 4);
				} else if (c == 'X') {
					canvas.color = 0xc000c0;
					canvas.fillRect(left + 4, floor - 4, 24, 4);
				}
				if (debris[row][col] > 0) {
					canvas.color = 0x806030;
					canvas.fillRect(left + 6, floor - 14, 20, 14);
				}
				if (bubbles[row][col]) {
					canvas.color = 0x80c0ff;
					canvas.fillRect(left + 10, floor - 10, 12, 10);
				}
			}
		}
		for (int row = 0; row < groundRow; row++) {
			for (int col = 0; col < COLUMNS; col++) {
				if (fires[row][col] != null) {
					fires[row][col].draw(canvas, camX, -camY);
				}
			}
		}
		for (int i = 0; i < movers.size(); i++) {
			((Mover) movers.elementAt(i)).draw(canvas, camX, camY);
		}
		for (int h = 0; h < helpers.size(); h++) {
			((Creature) helpers.elementAt(h)).draw(canvas, camX, camY);
			((Creature) helpers.elementAt(h)).drawOnStairs(canvas, camX, camY);
		}
		player.draw(canvas, camX, camY);
		player.drawOnStairs(canvas, camX, camY);
		player.drawBubble(canvas, camX, camY);
		player.drawLives(canvas);
		canvas.color = 0xffffff;
		canvas.drawText(String.valueOf(KeyInput.engine.gameState.bonus), width - 2, 1, Graphics.TOP | Graphics.RIGHT);
	}
}
