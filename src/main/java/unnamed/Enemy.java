package unnamed;

/**
 * A fire burning in a cell of the level.
 */
public final class Enemy
{	
	//// Frame sets
	
	public static int[] startFrames = { 465, 466, 467, 468 };
	
	public static int[] waitingFrames = { 469, 470, 471, 472 };
	
	public static int[] tinyFrames = { 414, 415, 416, 417, 418 };
	
	public static int[] smallFrames = { 419, 420, 421, 422, 423 };
	
	public static int[] mediumFrames = { 424, 425, 426, 427, 428 };
	
	public static int[] largeFrames = { 429, 430, 431, 432, 433 };
	
	public static int[] hugeFrames = { 434, 435, 436, 437, 438 };
	
	//// Members
	
	public Level board;
	
	public int column, row;
	
	public int energy, energyRate;
	
	public int phase;
	
	public int frameIndex;
	
	public int[] frames;
	
	/**
	 * frameCount always equals frames.length. It only changes from 4 to 5, so frameIndex stays in
	 * range.
	 */
	public int frameCount;

	//// Constructors

	public Enemy(Level board, int column, int row, int phase)
	{
		this.board = board;
		this.column = column;
		this.row = row;
		this.phase = phase;
		// Difficulty 0 gives 2 and difficulty 2 gives 4. Any other value gives 3 per update.
		energyRate =
			(board.difficulty == 0) ? 2 : (board.difficulty == 2) ? 4 : 3;
		energy = 20 + Utils.random(20);
		if (phase == 0) {
			frames = waitingFrames;
			frameCount = 4;
		}
		else {
			frames = startFrames;
			frameCount = 4;
		}
		frameIndex = Utils.random(frameCount);
	}

	//// Work methods
	
	public final void draw(Canvas g, int x, int y)
	{
		g.drawFrame(frames[frameIndex],
			Level.cellX(column) - x, Level.cellY(row) - y, 3);
	}

	public final void update()
	{
		frameIndex = (frameIndex + 1) % frameCount;
		if (phase == 0) {
			// A waiting enemy starts at energy 200, which updatePhase turns into phase 2 with
			// smallFrames.
			if (board.canAdvance(row)) {
				energy = 200;
				updatePhase();
			}
		}
		else {
			energy += energyRate;
			updatePhase();
			if (phase == 2) {
				board.onEnemyPassed(column, row);
			}
		}
	}

	public final void damage(int damage)
	{
		energy -= damage;
		updatePhase();
	}

	/**
	 * Energy at or below 0 removes the enemy. Phase 1 moves to phase 2 on reaching 200. Other
	 * phases pick frames by energy: tiny under 200, small under 600, medium under 800, large under
	 * 1000, huge under 1100. Energy under 400 forces phase 2. Energy of 1100 or more is capped at
	 * 1100.
	 */
	private void updatePhase()
	{
		if (phase == 1) {
			if (energy <= 0) {
				board.removeEnemy(column, row);
			}
			else if (energy >= 200) {
				phase = 2;
				frames = smallFrames;
				frameCount = 5;
				energy += Utils.random(20);
			}
		}
		else {
			if (energy <= 0) {
				board.removeEnemy(column, row);
			}
			else if (energy < 200) {
				phase = 2;
				frames = tinyFrames;
				frameCount = 5;
			}
			else if (energy < 400) {
				phase = 2;
				frames = smallFrames;
				frameCount = 5;
			}
			else if (energy < 600) {
				frames = smallFrames;
				frameCount = 5;
			}
			else if (energy < 800) {
				frames = mediumFrames;
				frameCount = 5;
			}
			else if (energy < 1000) {
				frames = largeFrames;
				frameCount = 5;
			}
			else if (energy < 1100) {
				frames = hugeFrames;
				frameCount = 5;
			}
			else {
				energy = 1100;
			}
		}
	}
}
