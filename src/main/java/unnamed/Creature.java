/*
 * Runs a per-tick state machine for one walking creature, which is either the key-driven player or
 * a scripted helper. handleKey and handleKeyReleased turn key events into setState calls. setState
 * picks a frame table, sets frameLength and resets frameIndex. update then applies the current
 * state's movement and checks each tick, and fires end-of-animation transitions whenever
 * frameIndex wraps to 0. For a helper, advanceState uses subState to choose the next scripted
 * step. State 0 means out of play, and the carried mover (target), lives, powerTimer and the
 * bubble cooldown are shared across all of these methods.
 */
package unnamed;

// A walking character driven either by key input or by scripted sequences.
// Handles movement, climbing, carrying a mover, losing lives and a
// speech bubble shown for the player.
public final class Creature {

	// World X of the last drawn creature
	public static int lastX = 0;
	// Set to -30 when state 12 is entered without playing the spin animation
	public static int shake = 0;

	// --- Animation frame tables ---
	// Each array lists the sprite IDs to cycle through for that action.
	public static int[] standLeftFrames = new int[] { 273,
	            273, 273, 273, 273, 273, 273, 273, 273, 273, 274,
	            274, 274, 274,
	            274, 273, 273,
	            273, 273, 273,
	            274, 275, 274,
	            275, 274, 275,
	            274 };

	/**
	 * Holds 27 entries, matching the frameLength of 27 that setState gives states 1 and 27. The
	 * first ID repeats ten times before the next two IDs are mixed in.
	 */
	public static int[] standRightFrames = new int[] { 184,
	            184, 184, 184, 184, 184, 184, 184, 184, 184, 185,
	            185, 185, 185,
	            185, 184, 184,
	            184, 184, 184,
	            185, 186, 185,
	            186, 185, 186,
	            185 };

	/**
	 * Walk and stairs tables hold 6 entries each, matching frameLength 6 in setState.
	 */
	public static int[] walkLeftFrames = new int[] { 267,
	            268, 269, 270, 271, 272 };

	public static int[] walkRightFrames = new int[] { 154,
	            155, 156, 157, 158, 159 };

	public static int[] stairsUpFrames = new int[] { 166,
	            167, 168, 169, 170, 171 };

	public static int[] stairsUpEndFrames = new int[] { 160,
	            161, 162, 163, 164, 165 };

	public static int[] stairsDownFrames = new int[] { 178,
	            179, 180, 181, 182, 183 };

	public static int[] stairsDownEndFrames = new int[] { 172,
	            173, 174, 175, 176, 177 };

	/**
	 * Uses 2 entries for the 2-frame cycle of state 9. The Alt variants are picked instead when
	 * the tile 21 px ahead is above 0.
	 */
	public static int[] pushLeftFrames = new int[] { 276,
	            277 };

	public static int[] pushRightFrames = new int[] { 187,
	            188 };

	public static int[] pushLeftAltFrames = new int[] { 278,
	            279 };

	public static int[] pushRightAltFrames = new int[] { 189,
	            190 };

	/**
	 * Indexed by animIndex rather than frameIndex, and drawn beside the creature in state 9 while
	 * powerTimer is non-zero.
	 */
	public static int[] sprayLeftFrames = new int[] { 483,
	            484, 485 };

	public static int[] sprayRightFrames = new int[] { 480,
	            481, 482 };

	/**
	 * The 8 entries serve both state 11 and state 25.
	 */
	public static int[] hurtLeftFrames = new int[] { 280,
	            281, 282, 283, 284, 285, 286, 287 };

	public static int[] hurtRightFrames = new int[] { 191,
	            192, 193, 194, 195, 196, 197, 198 };

	public static int[] spinFrames = new int[] { 199,
	            200, 201, 202, 203, 204, 205, 206, 207, 208, 209,
	            210, 211, 212 };

	/**
	 * States 13 and 15 cycle both entries. State 14 uses frameLength 1, so only the first entry is
	 * shown.
	 */
	public static int[] ladderFrames = new int[] { 213,
	            214 };

	public static int[] squashFrames = new int[] { 215,
	            216, 217, 218, 219, 220, 221 };

	public static int[] reboundFrames = new int[] { 222,
	            223, 224, 225 };

	public static int[] slideFrames = new int[] { 226,
	            227, 228, 227, 226, 229 };

	public static int[] fallFrames = new int[] { 230,
	            231, 232, 233, 234, 235 };

	public static int[] launchFrames = new int[] { 236,
	            237, 238, 239, 240 };

	public static int[] walkBackFrames = new int[] { 267,
	            268, 269, 270, 271, 272 };

	/**
	 * Holds the same IDs as the stand table but is a separate array, used by state 28.
	 */
	public static int[] carryStandLeftFrames = new int[] { 273,
	            273, 273, 273, 273, 273, 273, 273, 273, 273, 274,
	            274, 274, 274,
	            274, 273, 273,
	            273, 273, 273,
	            274, 275, 274,
	            275, 274, 275,
	            274 };

	public static int[] carryStandRightFrames = new int[] { 184,
	            184, 184, 184, 184, 184, 184, 184, 184, 184, 185,
	            185, 185, 185,
	            185, 184, 184,
	            184, 184, 184,
	            185, 186, 185,
	            186, 185, 186,
	            185 };

	public static int[] carryWalkLeftFrames = new int[] { 267,
	            268, 269, 270, 271, 272 };

	public static int[] carryWalkRightFrames = new int[] { 154,
	            155, 156, 157, 158, 159 };

	public static int[] wakeFrames = new int[] { 294,
	            295, 296, 297, 298, 299 };

	public static int[] trapFrames = new int[] { 233,
	            231 };

	/**
	 * Uses the 5-frame cycle of state 10.
	 */
	public static int[] clearRightFrames = new int[] { 253, 254,
	            255, 255, 255 };

	public static int[] clearLeftFrames = new int[] { 300,
	            301, 302, 302, 302 };

	public static int[] lookFrames = new int[] { 256,
	            257, 258, 257 };

	/**
	 * With a single entry and frameLength 1, frameIndex wraps to 0 on the very next update, so
	 * state 26 lasts one update.
	 */
	public static int[] flashLeftFrames = new int[] { 303 };

	public static int[] flashRightFrames = new int[] { 259 };

	/**
	 * Indexed by hitTimer - 1 and capped at index 6, so the last entry is held until hitTimer
	 * passes 15.
	 */
	public static int[] hitLeftFrames = new int[] { 304,
	            305, 306, 307, 308, 309, 310 };

	public static int[] hitRightFrames = new int[] { 260,
	            261, 262, 263, 264, 265, 266 };

	// Set once the speech bubble for reaching row 1 has been shown
	public static boolean warned = false;
	// Remaining display time of the speech bubble
	public int cooldown;
	public Level level;
	// While positive, the speech bubble timer restarts instead of expiring
	public int reviveCount;
	// Y at which the current climb stops
	public int climbLimit;
	/**
	 * Sent into state 23 when this helper's walk right ends with subState 3.
	 */
	public Creature partner;
	/**
	 * X of the first life icon drawn by drawLives.
	 */
	public static final int spriteGap = 1 + Config.networkOffset;
	/**
	 * Cleared when a helper's state 21 ends and set again when its state 15 climb ends. It is
	 * passed to canLand and gates the helper branch of tryStart.
	 */
	public boolean active;
	// Invulnerability counter after losing a life; drawing is skipped
	// on odd values
	public int blinkTimer;
	/**
	 * World position. posY grows upward, because drawing uses camY - posY.
	 */
	public int posX;
	public int posY;
	/**
	 * minY is the base used to snap posY onto the 41-px row grid.
	 */
	public int minX;
	public int minY;
	public int maxX;
	// X at which a scripted walk to the right stops
	public int targetX;
	/**
	 * Zero means not in play. Each non-zero value picks a frame table in setState and a behaviour
	 * in update.
	 */
	public int state;
	// Mover currently carried
	public Mover target;
	// Horizontal step between life icons
	public static final int iconStep = Canvas
	            .charWidth(75);
	// Selects how scripted sequences continue
	public int subState;
	public boolean facingLeft;
	public int[] frames;
	/**
	 * frameIndex cycles 0..frameLength-1 in update; its wrap to 0 marks the end of an animation.
	 */
	public int frameLength;
	public int frameIndex;
	public int tick;
	public boolean frameChanged;
	// Remaining lives
	public int lives;
	// Power used up while in state 9, refilled to 100
	public int powerTimer;
	// Frame of the side animation drawn in state 9
	public int animIndex;
	/**
	 * Set to 3 on entering state 9, matching the 3-entry spray tables.
	 */
	public int animCount;
	// Minimum time state 9 is held after it starts
	public int stunTimer;
	public boolean isHelper;
	/**
	 * When set, the tile, bubble, hazard and blocked checks in update are skipped.
	 */
	public boolean ignoreCollision;
	// Counter for the after-effect drawn at (hitX, hitY) once state 26 ends
	public int hitTimer;
	// Facing direction when the after-effect started
	public boolean hitLeft;
	/**
	 * World position captured when state 26 ends, so the after-effect stays where it started.
	 */
	public int hitX;
	public int hitY;
	// Set when fire is released during state 9
	public boolean armed;
	/**
	 * Created only for the player.
	 */
	public Bubble bubble;

	// Vertical speed during the jump state
	public int fallSpeed;

	public Creature(Level level, boolean isHelper, boolean ignoreCollision, int minX,
	            int minY, int maxX, int startY) {
		this.level = level;
		this.isHelper = isHelper;
		this.ignoreCollision = ignoreCollision;
		blinkTimer = 0;
		// Lives: a helper has 2, and the player has 9, 6 or 3 for difficulty 0, 1 or anything
		// higher.
		if (isHelper) {
			// For the player, difficulty 2 gives 3 lives, so the third loss in dropItem ends in
			// state 11.
			lives = 2;
		} else if (this.level.difficulty == 0) {
			lives = 9;
		} else if (this.level.difficulty == 1) {
			lives = 6;
		} else {
			lives = 3;
		}
		// 100 is the full value that checkRefill and a finished helper climb restore.
		powerTimer = 100;
		active = true;
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		facingLeft = false;
		subState = 0;
		state = 0;
		armed = false;
		// A helper stays in state 0 at position (0, 0) until attachTo puts it into state 13.
		if (!isHelper) {
			posX = minX;
			posY = minY;
			// state is still 0 here, so this call takes effect and selects the right-facing stand
			// frames.
			setState(1);
		}
		bubble = null;
		// Only the player gets a bubble. Every bubble method returns first for helpers, so the
		// null bubble is never touched.
		if (!isHelper) {
			bubble = new Bubble(0);
		}
		showBubble(171);
	}

	public final void handleKey(int key) {
		if (state != 0) {
			// The row is taken 20 px above posY, the same offset update uses for its feet-row
			// checks.
			int row = Level.rowOf(posY + 20);
			int tile;
			// The player facing a tile of kind 1 is switched to state 10 before the key is
			// handled.
			if (!isHelper && (state == 1 || state == 3 || state == 4 || isCarryingState(
			            state))) {
				tile = level.tileAt(facingLeft ? posX - 6 : posX + 6, posY);
				if (tile == 1) {
					setState(10);
				}
			}
			// In every idle, walking, pushing or carrying state, fire goes through tryStart, which
			// picks a grab, a push or a jump.
			if (KeyMap.isFire(key)) {
				if (state == 1 || state == 3 || state == 4 || state == 10 || isCarryingState(
				            state)) {
					tryStart();
					return;
				}
				// On the ladder below groundRow, fire leaves through state 16, which moves the
				// creature 45 px right.
				if (state == 14 && row < level.groundRow) {
					setState(16);
					return;
				}
				return;
			} else if (KeyMap.isLeft(key)) {
				if (state == 1 || state == 4 || state == 10) {
					setState(3);
					return;
				}
				// These are the carrying counterparts of the plain walk transitions.
				if (state == 29 || state == 28 || state == 10) {
					setState(29);
					return;
				}
				return;
			} else if (KeyMap.isRight(key)) {
				if (state == 1 || state == 3 || state == 10) {
					setState(4);
					return;
				}
				// Right on the ladder also exits through state 16, but only below groundRow.
				if (state == 14) {
					if (row < level.groundRow) {
						setState(16);
						return;
					}
					return;
				}
				if (state == 30 || state == 28 || state == 10) {
					setState(30);
					return;
				}
				return;
			} else if (KeyMap.isUp(key)) {
				if (state == 1 || state == 3 || state == 4 || isCarryingState(state)) {
					tile = level.tileKind(posX, posY);
					// Stairs up need tile kind 29. One row below groundRow they are refused while
					// carrying, so the up key falls back to the jump (27).
					if (tile == 29 && (row < level.groundRow - 1 || row == level.groundRow - 1 && !isCarryingState(
					            state))) {
						setState(5);
					} else {
						setState(27);
					}
					return;
				} else if (state == 14 && row < level.groundRow - 1) {
					// This is the ladder stop one row up, e.g. row 2 gives 28 + 3 * 41 = 151,
					// which state 13 climbs toward at 6 px per update.
					climbLimit = 28 + (row + 1) * 41;
					setState(13);
					return;
				} else {
					return;
				}
			} else if (KeyMap.isDown(key)) {
				if (state == 14) {
					// At row 0 there is no lower rung, so down leaves the ladder through state 16.
					if (row > 0) {
						climbLimit = 28 + (row - 1) * 41;
						setState(15);
						return;
					} else {
						setState(16);
						return;
					}
				}
				if (state == 1 || state == 3 || state == 4 || isCarryingState(state)) {
					tile = level.tileKind(posX, posY);
					// At groundRow, column 7 (e.g. posX 240 gives 230 / 32 = 7) also allows going
					// down even without tile kind 28.
					boolean climb = row == level.groundRow && (posX - 10) / 32 == 7;
					if (tile == 28 || climb) {
						setState(7);
					}
				}
				return;
			} else {
				return;
			}
		}
	}

	/**
	 * Returns to standing, or to carry-standing when isCarryingState holds. That includes state 9
	 * with a grabbed target.
	 */
	public final void stopMoving() {
		if (state == 9 || state == 10 || state == 3 || state == 4 || isCarryingState(
		            state)) {
			setState(isCarryingState(state) ? 28 : 1);
		}
	}

	/**
	 * The mover counts as grabbed only while its code is 12, the mode tryStart sets when the
	 * player grabs it.
	 */
	private boolean isTargetGrabbed() {
		if (target != null && target.code == 12) {
			return true;
		}
		return false;
	}

	public final void handleKeyReleased(int key) {
		if (state == 0) {
			return;
		}
		// armed is read by update, which ends state 9 once the stun timer has run out; releasing
		// fire ends state 9 at once only when the timer already has.
		if (state == 9 && KeyMap.isFire(key)) {
			armed = true;
		}
		if (state == 9 && KeyMap.isFire(key) && stunTimer <= 0 || state == 3 && KeyMap.isLeft(key) || state == 4 && KeyMap.isRight(
		            key)
		            || state == 10 && KeyMap.isFire(key)) {
			// Releasing the key of the current walk, push or clear state stops it, keeping the
			// carry pose if a mover is still held.
			setState(isTargetGrabbed() ? 28 : 1);
		}
		// Releasing left in state 29, or right in state 30, drops back to carry-standing.
		if (state != 29 || !KeyMap.isLeft(key)) {
			if (state == 30 && KeyMap.isRight(key)) {
				setState(28);
			}
			return;
		}
		setState(28);
	}

	public final void draw(Canvas canvas, int camX, int camY) {
		// Odd blinkTimer values skip drawing, so the sprite flickers for every other update while
		// invulnerable.
		if (state == 0 || (blinkTimer & 1) != 0) {
			return;
		}
		int dx = posX - camX;
		int dy = camY - posY;
		lastX = posX;
		// The spray is drawn 6 px ahead and 16 px above the creature's point, and only while power
		// remains.
		if (state == 9 && powerTimer != 0) {
			if (facingLeft) {
				canvas.drawFrame(sprayLeftFrames[animIndex], dx - 6, dy - 16, 10);
			} else {
				canvas.drawFrame(sprayRightFrames[animIndex], dx + 6, dy - 16, 6);
			}
		}
		canvas.flipMode = isHelper ? -1 : 53;
		// Stairs frames are skipped here and drawn by drawOnStairs instead, so each sprite is
		// drawn in exactly one of the two passes.
		if (frames != stairsUpFrames && frames != stairsUpEndFrames && frames != stairsDownFrames && frames != stairsDownEndFrames) {
			canvas.drawFrame(frames[frameIndex], dx, dy, 3);
		}
		if (state == 9) {
			// The power bar height scales powerTimer to 0..9 px, e.g. 100 gives 9 * 108 / 100 = 9,
			// 50 gives 5 and 0 gives 0. It grows upward from 6 px above the point and bobs with
			// frameIndex parity.
			int barH = (9 * (powerTimer + 8) / 100);
			// Red (0xFF0000).
			canvas.color = 16711680;
			canvas.lineWidth = 1;
			canvas.fillRect(dx + (facingLeft ? -11 : 8),
			            dy + (frameIndex & 1) - 6 - barH, 3, barH);
		}
		// The after-effect is drawn only while the creature's screen X is inside limits near minX
		// and maxX.
		if (hitTimer != 0 && (facingLeft && dx > minX + 40 || !facingLeft && dx > minX && dx < maxX - 80)) {
			// hitTimer values 1..6 map to frames 0..5, and 7..15 stay on frame 6.
			int idx = hitTimer < 7 ? hitTimer - 1 : 6;
			canvas.drawFrame(hitLeft ? hitLeftFrames[idx] : hitRightFrames[idx], hitX - camX,
			            camY - hitY, 3);
		}
	}

	// Shows speech bubble 198 while in state 2.
	public final void onPress(int x, int y) {
		if (state == 0 || (blinkTimer & 1) != 0) {
			return;
		}
		if (state == 2) {
			showBubble(198);
		}
	}

	/**
	 * Uses the same screen mapping as draw, but only for the four stairs tables.
	 */
	public final void drawOnStairs(Canvas canvas, int camX, int camY) {
		if (state == 0 || (blinkTimer & 1) != 0) {
			return;
		}
		if (frames == stairsUpFrames || frames == stairsUpEndFrames || frames == stairsDownFrames || frames == stairsDownEndFrames) {
			int dx = posX - camX;
			int dy = camY - posY;
			canvas.flipMode = isHelper ? -1 : 53;
			canvas.drawFrame(frames[frameIndex], dx, dy, 3);
		}
	}

	/**
	 * Returns whether an action started. It checks a helper launch first, then a grab, then a push
	 * or a jump.
	 */
	private boolean tryStart() {
		int col = Level.columnOf(posX + (facingLeft ? -5 : 5));
		// An active helper with no ground distance at the column 5 px ahead launches (state 21)
		// after snapping posX 5 px inside the column edge. For example, facing left with posX 110
		// gives 40 + 2 * 32 + 5 = 109.
		if (isHelper && active && level.groundDistance(col, Level.rowOf(posY)) <= 0) {
			if (facingLeft) {
				posX = 40 + ((posX - 40) / 32) * 32 + 5;
			} else {
				posX = 40 + col * 32 - 5;
			}
			setState(21);
			return true;
		}
		Mover mover = level.moverAt(posX, posY);
		int tile = level.tileAt(facingLeft ? posX - 6 : posX + 6, posY);
		// Grabbing needs an empty tile (-1) 6 px ahead and a mover at this position, and only
		// the player carrying nothing can grab.
		if (tile == -1 && mover != null && !isHelper && !isTargetGrabbed()) {
			target = mover;
			// The grabbed mover is moved onto the creature and given mode 12, which is what
			// isTargetGrabbed checks. The player then enters carry-standing (28).
			mover.placeAt(posX, posY);
			mover.setMode(isHelper ? 11 : 12);
			setState(isHelper ? 22 : 28);
			showBubble(178);
			return true;
		} else {
			if (!isHelper) {
				if (powerTimer != 0) {
					// stunTimer keeps state 9 alive for 300 engine-tick units even if fire is
					// released at once; update counts it down.
					stunTimer = 300;
					armed = false;
					setState(9);
					return true;
				}
				// With no power left, the attempt becomes a jump and reports failure.
				setState(27);
				return false;
			}
			// Helpers need a tile of kind 2 or above ahead to push.
			if (tile >= 2) {
				// A helper pushes (9) only with a tile of kind 2 or above ahead. Facing left with
				// no power, it looks around (2) instead.
				setState(powerTimer == 0 && facingLeft ? 2 : 9);
				return true;
			}
			return false;
		}
	}

	public final void update() {
		// The bubble timer and hint bubbles run before the state-0 check, so they still tick while
		// the creature is out of play.
		tickCooldown();
		if (!isHelper && !isTargetGrabbed()) {
			Mover mover = level.moverAt(posX, posY);
			if (level.tileAt(facingLeft ? posX - 6 : posX + 6, posY) == -1 && mover != null) {
				showBubble(179);
			}
		}
		// Standing or carry-standing against a tile of kind 1 starts state 10 without a key.
		if (!isHelper && (state == 1 || state == 28) && level.tileAt(
		            facingLeft ? posX - 6 : posX + 6, posY) == 1) {
			setState(10);
		}
		if (state == 0) {
			return;
		}
		int col = Level.columnOf(posX);
		int row = Level.rowOf(posY);
		// Started at 1 by the end of state 25, blinkTimer counts to 31 and resets, giving 30
		// updates of invulnerability.
		if (blinkTimer != 0 && ++blinkTimer > 30) {
			blinkTimer = 0;
		}
		// Each hit calls dropItem. Its early return on states 25 and 11 means one update costs at
		// most one life.
		if (!ignoreCollision && col >= 0 && col < Level.COLUMNS) {
			if (level.tileAt(posX, posY) == 2) {
				dropItem();
			}
			if (state != 27 && state != 11 && blinkTimer == 0 && level.hasBubble(posX, posY)) {
				dropItem();
			}
			if (level.hasHazard(posX, posY)) {
				dropItem();
			}
		}
		if (!isHelper) {
			int feetRow = Level.rowOf(posY + 20);
			// warned is static, so this bubble appears once for all creatures, not once per
			// creature.
			if (feetRow == 1 && !warned) {
				warned = true;
				showBubble(174);
			}
			if (feetRow >= level.groundRow) {
				if (level.canRefill()) {
					showBubble(176);
				}
			} else if (level.groundDistance(
			            Level.columnOf(posX + (facingLeft ? -10 : 10)), Level.rowOf(posY)) <= 0) {
				showBubble(177);
			}
			stunTimer -= KeyInput.engine.tickLength;
			if (stunTimer < 0) {
				stunTimer = 0;
			}
			if (state == 9 && armed && stunTimer <= 0) {
				setState(isTargetGrabbed() ? 28 : 1);
			}
			// While power is empty, the alarm is triggered and a bubble shown on every update, not
			// just once.
			if (powerTimer <= 0) {
				if (feetRow < level.groundRow) {
					showBubble(173);
				} else {
					showBubble(175);
				}
				level.triggerAlarm(row, true);
			}
		}
		++frameIndex;
		frameIndex %= frameLength;
		++tick;
		if (state == 9) {
			// animIndex wraps at animCount, which is 3, matching the 3-frame spray tables drawn
			// in state 9.
			animIndex = (animIndex + 1) % animCount;
		}
		if (hitTimer != 0 && ++hitTimer > 15) {
			hitTimer = 0;
		}
		// frameIndex just wrapped, so the current animation has played once and its end transition
		// runs.
		if (frameIndex == 0) {
			switch (state) {
				case 17:
					if (isHelper) {
						advanceState();
					} else {
						setState(14);
					}
					break;
				case 18:
					level.popBubbles(row);
					advanceState();
					break;
				case 21:
					level.dropBubble(col + (facingLeft ? -1 : 1), row);
					advanceState();
					break;
				case 25:
					// Falls through into the stand/advance handling after starting the
					// invulnerability blink.
					blinkTimer = 1;
				case 2:
				case 16:
				case 20:
					if (isHelper) {
						advanceState();
					} else {
						setState(1);
					}
					break;
				case 26:
					hitTimer = 1;
					hitLeft = facingLeft;
					hitX = posX;
					hitY = posY;
					if (isHelper) {
						advanceState();
					} else {
						setState(isTargetGrabbed() ? 28 : 1);
					}
					break;
				case 11:
					// Falls through into the freeze below.
					level.releaseCreature(this);
				case 12:
				case 24:
					// Holds the last frame. The next update wraps frameIndex back to 0, so this
					// branch runs again on every update while the state lasts.
					frameIndex = frameLength - 1;
					break;
				// The stairs sequences run 5 then 6, and 7 then 8. Each end state returns to
				// standing or carry-standing.
				case 5:
					setState(6);
					break;
				case 6:
				case 8:
					setState(isTargetGrabbed() ? 28 : 1);
					break;
				case 7:
					setState(8);
					break;
			}
		}
		switch (state) {
			case 1:
				// Standing on a blocked spot starts a fall. Otherwise power may refill at column
				// 0.
				if (level.blockedAt(posX, posY)) {
					setState(20);
				} else {
					checkRefill();
				}
				break;
			case 3:
				// Moves 4 px per update. At minX a helper advances its script, and the player
				// rebounds (17) only if the level reports room.
				posX -= 4;
				if (posX < minX) {
					posX = minX;
					if (isHelper) {
						advanceState();
					} else if (level.hasRoom(posY)) {
						setState(17);
					}
				} else if (!ignoreCollision && level.blockedAt(posX, posY)) {
					setState(20);
				} else if (subState == 4 || subState == 6) {
					tryStart();
				}
				checkRefill();
				break;
			case 4:
				posX += 4;
				if (posX > maxX) {
					posX = maxX;
				}
				if (!ignoreCollision && level.blockedAt(posX, posY)) {
					setState(20);
				} else if (isHelper && posX >= targetX) {
					posX = targetX;
					advanceState();
				} else if (subState == 4 || subState == 6) {
					tryStart();
				}
				break;
			case 9:
				if (level.blockedAt(posX, posY)) {
					setState(20);
					break;
				} else if (powerTimer != 0) {
					// Power drains by 1 per update, so a full bar lasts 100 updates of pushing
					// before state 26.
					--powerTimer;
					if (!level.moveIfClear(
					            facingLeft ? posX - 21 : posX + 21, posY, 30, true) && (frames == pushLeftAltFrames || frames == pushRightAltFrames)) {
						frames = facingLeft ? pushLeftFrames : pushRightFrames;
						if (isHelper) {
							advanceState();
						}
					}
					break;
				} else {
					setState(26);
					break;
				}
			case 10:
				if (level.blockedAt(posX, posY)) {
					setState(20);
					break;
				} else if (level.moveIfClear(
				            facingLeft ? posX - 6 : posX + 6, posY, 30, false)) {
					break;
				} else {
					if (isHelper) {
						advanceState();
						break;
					}
					setState(isTargetGrabbed() ? 28 : 1);
					break;
				}
			case 13:
				// Climbs 6 px per update and clamps to climbLimit, e.g. 41 px takes 7 updates.
				posY += 6;
				if (posY >= climbLimit) {
					posY = climbLimit;
					if (isHelper) {
						advanceState();
					} else {
						setState(14);
					}
				}
				break;
			case 15:
				posY -= 6;
				if (isHelper) {
					if (posY <= minY) {
						// A helper's climb ends at Y 0 rather than at minY.
						posY = 0;
						advanceState();
					}
				} else if (posY <= climbLimit) {
					posY = climbLimit;
					setState(14);
				}
				break;
			case 22:
				posX -= 4;
				if (posX <= minX) {
					posX = minX;
					if (isHelper) {
						advanceState();
					} else {
						setState(1);
					}
				} else if (!ignoreCollision && level.blockedAt(posX, posY)) {
					// A helper's scripted walk in state 22 carries nothing.
					if (target != null) {
						target.setMode(1);
					}
					setState(20);
				}
				break;
			case 23:
				// Walks to minX, then state 24 rises 15 px per update until posY reaches 0 and the
				// creature leaves play.
				posX -= 4;
				if (posX < minX) {
					posX = minX;
					setState(24);
				}
				break;
			case 24:
				posY -= 15;
				if (posY <= 0) {
					setState(0);
				}
				break;
			case 27:
				// Uses the jump arc set up by setState(27) and ends once fallSpeed drops below
				// -10.
				posY += fallSpeed;
				fallSpeed -= 5;
				if (fallSpeed < -10) {
					setState(isTargetGrabbed() ? 28 : 1);
				}
				break;
			case 28:
				// A blocked spot while carrying releases the mover (mode 1) before falling.
				if (!ignoreCollision && level.blockedAt(posX, posY)) {
					target.setMode(1);
					setState(20);
				}
				break;
			case 29:
				posX -= 4;
				facingLeft = true;
				if (posX < minX) {
					posX = minX;
					setState(28);
				} else if (!ignoreCollision && level.blockedAt(posX, posY)) {
					target.setMode(1);
					setState(20);
				}
				break;
			case 30:
				posX += 4;
				facingLeft = false;
				if (posX > maxX) {
					posX = maxX;
					setState(28);
				} else if (!ignoreCollision && level.blockedAt(posX, posY)) {
					target.setMode(1);
					setState(20);
				}
				break;
			default:
				break;
		}
	}

	public final void setState(int newState) {
		// Re-entering the current state is a no-op, so frameIndex is not reset by repeated key
		// events.
		if (newState != state) {
			frameChanged = false;
			switch (newState) {
				// Falls through into case 1 to reuse the stand animation. With fallSpeed starting
				// at 10 and dropping by 5 per tick, posY moves +10, +5, 0, -5, -10, then the jump
				// ends back at its starting height.
				case 27:
					fallSpeed = 10;
				case 1:
					frameChanged = true;
					frames = facingLeft ? standLeftFrames : standRightFrames;
					frameLength = 27;
					break;
				case 2:
					// subState 5 makes later scripted steps fall to their default branches.
					subState = 5;
					frames = lookFrames;
					frameLength = 4;
					break;
				case 3:
					frameChanged = true;
					facingLeft = true;
					frames = walkLeftFrames;
					frameLength = 6;
					break;
				case 4:
					frameChanged = true;
					facingLeft = false;
					frames = walkRightFrames;
					frameLength = 6;
					break;
				case 5:
					alignToColumn();
					frames = stairsUpFrames;
					frameLength = 6;
					break;
				case 6:
					posY += 41;
					// Faces left when the column index is above 3, e.g. posX 200 gives 160 / 32 =
					// 5.
					facingLeft = (posX - 40) / 32 > 3;
					frames = stairsUpEndFrames;
					frameLength = 6;
					break;
				case 7:
					alignToColumn();
					frames = stairsDownFrames;
					frameLength = 6;
					break;
				case 8:
					posY -= 41;
					facingLeft = (posX - 40) / 32 > 3;
					frames = stairsDownEndFrames;
					frameLength = 6;
					break;
				case 9:
					frameChanged = true;
					if (level.tileAt(facingLeft ? posX - 21 : posX + 21, posY) > 0) {
						frames = facingLeft ? pushLeftAltFrames : pushRightAltFrames;
					} else if (isHelper) {
						setState(3);
						return;
					} else {
						frames = facingLeft ? pushLeftFrames : pushRightFrames;
					}
					frameLength = 2;
					animIndex = 0;
					animCount = 3;
					break;
				case 10:
					frameChanged = true;
					frames = facingLeft ? clearLeftFrames : clearRightFrames;
					frameLength = 5;
					break;
				case 11:
					subState = 0;
					if (isHelper) {
						level.playSound(129);
					}
				case 25:
					// Snaps posY down to the row grid, e.g. with minY 28 and posY 90, 62 / 41 = 1
					// gives 69.
					posY = (posY - minY) / 41 * 41 + minY;
					// state still holds the previous state here, so only leaving state 22 releases
					// the mover.
					if (state == 22 && target != null) {
						target.setMode(1);
					}
					frames = facingLeft ? hurtLeftFrames : hurtRightFrames;
					frameLength = 8;
					break;
				case 12:
					int mx = posX - (level.offsetX + level.scrollX);
					if (isCarryingState(state) && target != null) {
						target.setMode(1);
					}
					// When carrying, or when the screen X is near either limit, shake is set and
					// the previous frame table is kept. The state still becomes 12.
					if (isCarryingState(state) && target != null || mx <= minX + 40 || mx >= maxX - 80) {
						shake = -30;
						break;
					}
					frames = spinFrames;
					frameLength = 14;
					break;
				case 13:
					frameChanged = true;
					if (isHelper) {
						posY = minY;
					}
					// X 20 is the ladder position shared by states 13, 14, 15 and 17.
					posX = 20;
					frames = ladderFrames;
					frameLength = 2;
					break;
				case 14:
					frameChanged = true;
					posX = 20;
					frames = ladderFrames;
					frameLength = 1;
					break;
				case 15:
					frameChanged = true;
					posX = 20;
					frames = ladderFrames;
					frameLength = 2;
					break;
				case 16:
					facingLeft = false;
					// Steps 45 px right, off the ladder column at X 20.
					posX += 45;
					frames = squashFrames;
					frameLength = 7;
					break;
				case 17:
					subState = 0;
					posX = 20;
					frames = reboundFrames;
					frameLength = 4;
					break;
				case 18:
					frames = slideFrames;
					frameLength = 6;
					break;
				case 20:
					alignToColumn();
					// After snapping to the column, the creature drops one 41-px row.
					posY -= 41;
					frames = fallFrames;
					frameLength = 6;
					break;
				case 21:
					frameChanged = true;
					frames = launchFrames;
					frameLength = 5;
					break;
				case 22:
					frameChanged = true;
					facingLeft = true;
					frames = walkBackFrames;
					frameLength = 6;
					break;
				case 23:
					facingLeft = true;
					frames = wakeFrames;
					frameLength = 6;
					break;
				case 24:
					// Places the creature at X 10 and 5 px higher, where state 24 starts rising.
					posX = 10;
					posY += 5;
					frames = trapFrames;
					frameLength = 2;
					break;
				case 26:
					frameChanged = true;
					frames = facingLeft ? flashLeftFrames : flashRightFrames;
					frameLength = 1;
					break;
				case 28:
					frameChanged = true;
					frames = facingLeft ? carryStandLeftFrames : carryStandRightFrames;
					frameLength = 27;
					break;
				case 29:
					frameChanged = true;
					facingLeft = true;
					frames = carryWalkLeftFrames;
					frameLength = 6;
					break;
				case 30:
					frameChanged = true;
					facingLeft = false;
					frames = carryWalkRightFrames;
					frameLength = 6;
			}
			state = newState;
			frameIndex = 0;
		}
	}

	public final void attachTo(int subState, int targetX, int climbLimit,
	            Creature partner) {
		// setState(13) runs first and, for a helper, moves it to (20, minY). climbLimit and
		// targetX are assigned afterwards and are read from the next update.
		setState(13);
		// subState steers advanceState, e.g. 3 makes the helper send partner into state 23 once it
		// reaches targetX.
		this.subState = subState;
		this.targetX = targetX;
		this.climbLimit = climbLimit;
		this.partner = partner;
	}

	/**
	 * Chooses a creature's next step when a scripted state finishes, based on the finished state
	 * and subState. It is called for helpers, and for any creature ending state 18 or 21.
	 */
	private void advanceState() {
		switch (state) {
			case 1:
				// Pushes when the held mover's row matches this creature's row.
				if (subState == 6 && level.heldMover != null && Level.rowOf(posY) == Level.rowOf(
				            level.heldMover.code)) {
					setState(9);
					break;
				}
				break;
			case 2:
				// The check uses the tile 6 px behind to the left. If nothing solid is there and
				// tryStart starts nothing, the helper walks left.
				if (level.tileAt(posX - 6, posY) < 2 && !tryStart()) {
					setState(3);
				}
				break;
			case 3:
			case 22:
				if (subState == 6) {
					setState(4);
				} else if (subState == 4 && level.canLand(Level.rowOf(posY), powerTimer,
				            active)) {
					setState(4);
				} else {
					setState(17);
				}
				break;
			case 4:
				if (subState == 6) {
					if (level.canLand(Level.rowOf(posY), powerTimer, active) || Level.jammed) {
						setState(3);
					} else {
						setState(5);
					}
				} else if (subState == 3) {
					// Sends the partner into its state 23 exit while this helper walks back (22).
					partner.setState(23);
					setState(22);
				} else {
					setState(3);
				}
				break;
			case 5:
			case 6:
			case 7:
			case 8:
			case 11:
			case 12:
			default:
				return;
			case 9:
			case 10:
				if (subState == 6 && level.heldMover != null && Level.rowOf(posY) == Level.rowOf(
				            level.heldMover.code)) {
					setState(9);
					break;
				} else if (!tryStart()) {
					if (level.canLand(Level.rowOf(posY), powerTimer, active)) {
						if (!tryStart()) {
							setState(facingLeft ? 3 : 4);
							break;
						}
					} else {
						setState(3);
					}
				}
				return;
			case 13:
				// The 13 case falls into 14's break, so any other subState leaves the helper on
				// the ladder.
				if (subState == 4 || subState == 3) {
					setState(16);
				} else if (subState == 1) {
					setState(18);
				} else if (subState == 2) {
					setState(19);
				}
			case 14:
				break;
			case 15:
				// state is set directly, skipping setState, so the frame table is left unchanged.
				// The helper stays parked in state 0 with power refilled until the next attachTo.
				powerTimer = 100;
				active = true;
				state = 0;
				subState = 0;
				break;
			case 17:
			case 18:
			case 19:
				setState(15);
				break;
			case 16:
				if (ignoreCollision || level.canLand(Level.rowOf(posY), powerTimer,
				            active)) {
					setState(4);
				} else {
					setState(17);
				}
				break;
			case 20:
				// After a fall, subState 5 and a walk left.
				subState = 5;
				setState(3);
				break;
			case 21:
				// active is cleared before tryStart, so the launch branch of tryStart cannot fire
				// again here.
				active = false;
				if (subState == 6 && level.heldMover != null && Level.rowOf(posY) == Level.rowOf(
				            level.heldMover.code)) {
					setState(9);
					break;
				} else if (!tryStart()) {
					if (level.canLand(Level.rowOf(posY), powerTimer, active)) {
						if (!tryStart()) {
							setState(facingLeft ? 3 : 4);
							return;
						}
						return;
					} else {
						setState(3);
					}
				}
				return;
			case 23:
				setState(24);
				break;
			case 25:
			case 26:
				setState(3);
		}
	}

	private void dropItem() {
		// No life is lost while invulnerable, out of play, already dying or hurt, or in the states
		// 17, 23 and 24.
		if (blinkTimer != 0 || state == 0 || state == 11 || state == 23 || state == 24 || state == 17 || state == 25 || state == 11) {
			return;
		}
		if (target != null && (state == 22 || state == 29 || state == 30 || state == 28 || isTargetGrabbed())) {
			if (!isHelper) {
				// Before being released, the player's carried mover is placed on the creature's
				// row, snapped to the 41-px grid.
				target.slotY = (posY - minY) / 41 * 41 + minY;
			}
			// The carried mover is released with mode 1 whenever a life is lost while carrying.
			target.setMode(1);
		}
		if (!isHelper) {
			Level.lastAction = 2;
		}
		if (!Level.infiniteLives) {
			--lives;
		}
		// Losing a life with lives left plays the hurt state (25). Reaching 0 enters state 11,
		// whose end calls releaseCreature.
		setState(lives > 0 ? 25 : 11);
		showBubble(172);
	}

	public final void drawLives(Canvas canvas) {
		for (int i = 0; i < lives; ++i) {
			// Draws one icon per remaining life, left to right, iconStep apart.
			canvas.drawFrame(75, spriteGap + i * iconStep, 1, 20);
		}
	}

	private void alignToColumn() {
		// Centres posX in its 32-px column from X 40, e.g. posX 110 gives 56 + 2 * 32 = 120.
		posX = 56 + ((posX - 40) / 32) * 32;
	}

	private void checkRefill() {
		// Power refills only at column 0, when empty and when rowClear holds for the current row.
		if (Level.columnOf(posX) == 0 && powerTimer == 0 && level.rowClear(Level.rowOf(
		            posY))) {
			powerTimer = 100;
		}
	}

	public final boolean isIdle() {
		// True for a creature parked in state 0 with lives left, such as a helper that finished
		// its climb.
		if (state == 0 && lives > 0) {
			return true;
		}
		return false;
	}

	public final boolean isMoving() {
		if (state != 2 && lives > 0) {
			return true;
		}
		return false;
	}

	private void showBubble(int msg) {
		if (isHelper) {
			return;
		}
		// Each call restarts the display time at 2000, so hints shown every update stay up.
		cooldown = 2000;
		bubble.setText(Messages.get(msg));
	}

	private void tickCooldown() {
		if (isHelper || cooldown <= 0) {
			return;
		}
		// Counts down by engine tick length and never leaves cooldown below 0.
		cooldown -= KeyInput.engine.tickLength;
		if (cooldown < 0) {
			if (reviveCount > 0) {
				cooldown = 2000;
			} else {
				cooldown = 0;
			}
			return;
		}
	}

	public final void drawBubble(Canvas canvas, int camX, int camY) {
		if (!isMoving()) {
			return;
		}
		if (isHelper || cooldown <= 0) {
			return;
		}
		if (state == 24) {
			return;
		}
		int dx = posX - camX;
		// The bubble is drawn one line height (as given by Canvas.lineHeight(136)) above the
		// creature's point.
		int dy = camY - posY - Canvas.lineHeight(136);
		bubble.draw(canvas, dx, dy);
	}

	private boolean isCarryingState(int s) {
		// State 9 counts as carrying only while a mover is grabbed.
		if (s == 22 || s == 29 || s == 30 || s == 28 || s == 9 && isTargetGrabbed()) {
			return true;
		}
		return false;
	}
}
