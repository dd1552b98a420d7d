import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * AI-controlled party ally actor.
 * 
 * Follows the party leader, walks to and collects pickups, attacks nearby
 * targets with up to three combo hits and uses an equipped weapon skill.
 * Its stats grow with its own level using the species growth curves.
 * 
 * States:
 *   1 = idle                  2 = move to target
 *   3 = pick up item          4 = start weapon skill
 *   5-7 = combo attacks       8-12 = weapon skill (8 + weapon index)
 *  13-15 = hit reactions      16 = warp next to the player
 *  17 = after combo */
public final class AutoPlayer extends Actor {
	private int offsetX;
	private int offsetY;
	private int targetX;
	private int targetY;
	private static short[] stateAnim = {0, 0, 2, 18, 45, 5, 6, 7, 11, 12, 13, 14, 15, 22, 23, 24, 44, 0};
	public int index;
	public boolean dirty = false;
	public static Vector pickups = new Vector<>();
	public static Hashtable instances = new Hashtable<>(7);
	private static int moveSpeed = 7;
	public static boolean enabled = true;
	private byte targetType;
	private byte mode;
	private Actor target;
	private byte combo;
	private short weaponIndex = -1;
	private boolean attacked;
	// Whether several abilities of the same effect type may be equipped at once
	private static final boolean[] flags = {true, true, true, false, true, true, true, true, false};
	public final boolean[] equipped = new boolean[22];
	private static int[] effectValue = {0, 1, 0, 1, 0, 0, 0, 1, 0, 1, 0, 1, 0, 1, 2, 3, 0, 1, 2, 3, 4, 5};
	private static int[] effectType = {0, 0, 1, 1, 2, 7, 3, 3, 4, 4, 5, 5, 6, 6, 3, 3, 8, 8, 8, 8, 8, 8};
	private static short abilityBits;

	public AutoPlayer() {
		stats = new short[38];
		offsetX = 0;
		offsetY = 0;
		targetX = 0;
		targetY = 0;
	}

	public static AutoPlayer cloneByIndex(int idIndex) {
		Enumeration instanceEnum = instances.elements();
		while (instanceEnum.hasMoreElements()) {
			AutoPlayer instance = (AutoPlayer) instanceEnum.nextElement();
			if (instance.stats[17] == idIndex) {
				AutoPlayer clone = new AutoPlayer();
				clone.values = new short[instance.values.length];
				System.arraycopy(instance.values, 0, clone.values, 0,
						instance.values.length);
				clone.loadValues(clone.values);
				return clone;
			}
		}
		return null;
	}

	public final void setState(short state) {
		if (stats[2] > 10 && enabled || state == 1 || state == 2 && targetType != 1
				|| state == 3 || state == 16 || state == 17) {
			if (state == 4) {
				if (weaponIndex == -1)
					return;
				Game.player.adjustEnergy(-20);
			}
			this.state = state;
			previousState = values[3];
			lastState = values[3];
			values[3] = state;
			applyStateAnimation();
			stats[1] = (short) (getBaseSpeed() + stats[28]);
		}
	}

	public final void applyStateAnimation() {
		super.setAnimation(stateAnim[values[3]]);
	}

	public final void init() {
		if (stats == null)
			stats = new short[38];
		stats[14] = values[17];
		stats[15] = 0;
		stats[0] = 1;
		stats[17] = GameData.speciesLinks[stats[14]].length == 0
				? (short) -1
				: GameData.speciesLinks[stats[14]].length == 5
				? (short) 5 : GameData.speciesLinks[stats[14]][0];
		recalcStats();

		// Start with full health
		stats[2] = stats[3];

		// Spawn close to the party leader
		if (Game.party[0] != null) {
			short dx = (short) (MathUtil.random(11) - 5);
			short dy = (short) (MathUtil.random(11) - 5);
			values[8] = (short) (Game.party[0].values[8] + dx);
			values[9] = (short) (Game.party[0].values[9] + dy);
			offsetX = 0;
			offsetY = 0;
		}
		values[7] = 1;
		moveSpeed = (short) getBaseSpeed();
		moveSpeed = moveSpeed == 0 ? 8 : moveSpeed;
		setFrame((short) 0);
		setState((short) 1);
	}

	/**
	 * Recompute the level-dependent stats from the species growth curves. */
	private void recalcStats() {
		short level = stats[0];
		short[] curve = new short[4];
		int count = 0;
		for (int i = 0; i < 12; i++) {
			if (i == 1 || i == 4 || i == 5 || i == 11) {
				short a = GameData.growthCurves[stats[14]][i][0];
				short b = GameData.growthCurves[stats[14]][i][1];
				short c = GameData.growthCurves[stats[14]][i][2];
				short d = GameData.growthCurves[stats[14]][i][3];
				curve[count++] = (short) (level * level * level * a / 100
						+ level * level * b / 100
						+ level * c / 100
						+ d / 100);
			}
		}
		stats[3] = curve[0];
		stats[3] += stats[30];
		stats[6] = curve[1];
		stats[6] += stats[6] * stats[31] / 100;
		stats[7] = curve[2];
		stats[7] += stats[7] * stats[29] / 100;
		stats[16] = curve[3];
		updateDerivedStats();
	}

	public final byte[][] getFrames() {
		return null;
	}

	public final boolean canAttack() {
		return stats[2] >= 10
				&& (values[3] == 1
				|| values[3] == 2
				|| values[3] == 3
				|| values[3] == 17);
	}

	public final boolean isFishing() {
		return values[3] == 8
				|| values[3] == 9
				|| values[3] == 10
				|| values[3] == 11
				|| values[3] == 12;
	}

	/**
	 * Update this actor per cycle. Always returns false. */
	public final boolean update() {
		for (int i = 0; i < pickups.size(); i++) {
			Arrow pickup = (Arrow) pickups.elementAt(i);
			if (pickup != null && pickup.hasFlag(8192))
				pickups.removeElementAt(i);
		}

		// Use an item for the player when its health is low.
		if (Game.player.stats[2] <= stats[35] * Game.player.stats[3] / 100)
			Game.player.autoUseItem((byte) 0);

		if (!hasFlag(16) || hasFlag(8192) || Game.player.isStaging)
			return false;

		// Level up
		if (Game.player.pet.stats[15] >= Game.player.pet.stats[16]) {
			stats[0]++;
			stats[15] = 0;
			recalcStats();
		}

		// Pick the next goal: return to the player, attack, collect or follow.
		mode = -1;
		if (distanceToHome() >= 300) {
			targetType = 0;
			target = Game.player;
			mode = 1;
		} else if (Game.player.isWeaponAction() && stats[2] > 10 && enabled) {
			for (int i = 0; i < Game.actorCount; i++) {
				Actor a = Game.actors[Game.actorIndex[i]];
				if (a != null && a.isActive() && a.canAttack()) {
					target = a;
					targetType = 1;
					mode = 2;
					break;
				}
			}
		} else if (pickups.size() != 0) {
			for (int i = 0; i < pickups.size(); i++) {
				Arrow a = (Arrow) pickups.elementAt(i);
				if (0 == a.values[3]) {
					int xx = Game.player.values[8] - a.values[8],
							yy = Game.player.values[9] - a.values[9];
					if (MathUtil.sqrt(xx * xx + yy * yy) < 300) {
						target = a;
						targetType = 2;
						mode = 0;
						break;
					}
				}
			}
		} else if (distanceToHome() >= 50) {
			mode = 4;
		}

		if (busy())
			advanceFrame();
		switch (values[3]) {
		case 1:
			switch (mode) {
			case 0:
			case 2:
				setState((short) 2);
				break;
			case 1:
				moveTowardTarget(
					(short) (Game.player.values[8] + 15),
					(short) (Game.player.values[9] - 2));
				direction = Game.player.values[16];
				frameId = avFacing(direction);
				if (values[15] != frameId) {
					resetAnimation();
					updateSprite();
				}
				setState((short) 16);
				break;
			case 3:
				setState((short) 4);
				break;
			case 4:
				target = Game.player;
				targetType = 0;
				setState((short) 2);
				break;
			default:
				break;
			}
			break;
		case 2: {
			values[8] += offsetX;
			values[9] += offsetY;
			int xx = values[8] - targetX,
				yy = values[9] - targetY;
			if (MathUtil.sqrt(xx * xx + yy * yy) < (targetType == 0 ? 30 :
				targetType == 1 ? 25 : 6)) {
				offsetX = 0;
				offsetY = 0;
				targetX = 0;
				targetY = 0;

				// Perform actions on destination reached
				switch (targetType) {
				case 0:
					setState((short) 1);
					break;
				case 1:
					switch (combo) {
					case -1:
						combo = 0;
						setState((short) 5);
						break;
					case 0:
						if (hasAbility(1)) {
							combo = 1;
							setState((short) 6);
						} else if (hasAbility(2)) {
							combo = 2;
							setState((short) 7);
						} else {
							combo = -1;
							setState((short) 17);
						}
						break;
					case 1:
						if (hasAbility(2)) {
							combo = 2;
							setState((short) 7);
						} else {
							combo = -1;
							setState((short) 17);
						}
						break;
					case 2:
						combo = -1;
						setState((short) 17);
						break;
					default:
						break;
					}
					break;
				case 2: // item
					if (pickups.size() != 0)
						setState((short) 3);
					else {
						targetType = 0;
						target = Game.player;
						mode = 4;
					}
					break;
				default:
					break;
				}
				break;
			}
			if (target instanceof Enemy) {
				targetX = target.values[8] - 5;
				targetY = ((Enemy) target).groundY;
			} else {
				targetX = target.values[8] - 5;
				targetY = target.values[9];
			}
			int heading = MathUtil.angle(targetX - values[8],
					targetY - values[9]);
			offsetX = MathUtil.stepX(moveSpeed, heading);
			offsetY = MathUtil.stepY(moveSpeed, heading);

			// Face the walking direction.
			if (offsetX < 0) {
				values[16] = 0;
			} else {
				values[16] = 1;
			}
			frameId = avFacing(values[16]);
			if (values[15] != frameId) {
				resetAnimation();
				updateSprite();
			}

			switch (mode) {
			case 3:
				setState((short) 4);
				break;
			default:
				break;
			}
			break;
		}
		case 3:
			if (isAnimationDone()) {
				for (int i = 0; i < pickups.size(); i++) {
					Arrow brick = (Arrow) pickups.elementAt(i);
					if (brick != null) {
						if (brick.hasFlag(8192)) {
							pickups.removeElementAt(i);
						} else if (brick.applyTo(this)) {
							brick.applyTo(Game.player);
							pickups.removeElementAt(i);
							break;
						}
					}
				}
				targetX = 0;
				targetY = 0;
				setState((short) 1);
			}
			break;
		case 4:
			if (isAnimationDone()) {
				moveTowardTarget(
					(short) (Game.player.values[8] + 15),
					(short) (Game.player.values[9] - 2));
				setState((short) (8 + weaponIndex));
				direction = Game.player.values[16];
				frameId = avFacing(direction);
				if (values[15] != frameId) {
					resetAnimation();
					updateSprite();
				}
			}
			break;
		case 5:
		case 6:
		case 7:
			chase();
			break;
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
			attackNearby();
			playAnimation(values[15], stats[1], stats[1]);
			if (isAnimationDone())
				setState((short) 1);
			break;
		case 13:
		case 14:
		case 15:
			idle();
			break;
		case 16:
			if (isAnimationDone())
				setState((short) 1);
			break;
		case 17:
			if (isAnimationDone()) {
				if (target instanceof Enemy && target.hasFlag(8192)) {
					setState((short) 1);
					mode = 4;
					targetType = 0;
				} else
					setState((short) 2);
			}

			switch (mode) {
			case 1:
				moveTowardTarget(
					(short) (Game.player.values[8] + 15),
					(short) (Game.player.values[9] - 2));
				direction = Game.player.values[16];
				frameId = avFacing(direction);
				if (values[15] != frameId) {
					resetAnimation();
					updateSprite();
				}
				setState((short) 16);
				break;
			case 3:
				setState((short) 4);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}

		if (busy() && !attacked)
			params[1] += frameStep();
		return false;
	}

	/**
	 * Returns to the idle state once the current animation has finished. */
	public final void idle() {
		if (isAnimationDone()) {
			setState((short) 1);
		}
	}

	public final boolean onHit(Actor a, int hit) {
		changeHp(-(hit - stats[7]));
		if (stats[2] <= 0)
			stats[2] = 1;
		return false;
	}

	/**
	 * Combo attack step: hit nearby targets and continue or end the combo. */
	public final void chase() {
		attackNearby();

		if (isAnimationDone()) {
			if (target instanceof PlayerState) {
				setState((short) 1);
				mode = 4;
				targetType = 0;
			} else if (target.hasFlag(8192)) {
				mode = 4;
				targetType = 0;
				target = Game.player;
			} else {
				int xx = values[8] - targetX,
					yy = values[9] - targetY;
				if (MathUtil.sqrt(xx * xx + yy * yy) <= 9) {
					switch (combo) {
					case 0:
						if (hasAbility(1)) {
							combo = 1;
							setState((short) 6);
						} else if (hasAbility(2)) {
							combo = 2;
							setState((short) 7);
						} else {
							combo = 0;
							setState((short) 1);
						}
						break;
					case 1:
						if (hasAbility(2)) {
							combo = 2;
							setState((short) 7);
						} else {
							combo = 0;
							setState((short) 1);
						}
						break;
					case 2:
						combo = 0;
						setState((short) 1);
						break;
					default:
						break;
					}
				} else {
					mode = 2;
					targetType = 1;
					setState((short) 2);
				}
			}
		}

		switch (mode) {
		case 1:
			setState((short) 16);
			break;
		case 3:
			setState((short) 4);
			break;
		default:
			break;
		}
		playAnimation(values[15], stats[1], stats[1]);
	}

	public final void draw(Graphics graphics, int cx, int cy) {
		if (hasFlag(16) && !hasFlag(8192) && !Game.player.isStaging) {
			Banner paInfo = getBanner();
			if (paInfo == null)
				return;
			paInfo.draw(graphics, values[7], params[0],
				cx, cy, values[16] == 0);
			if (!hasFlag(8192))
				drawHealthBar(graphics, cx, cy - 50);
		}
	}

	private int distanceToHome() {
		int xx = values[8] - Game.party[0].values[8],
				yy = values[9] - Game.party[0].values[9];
		return MathUtil.sqrt(xx * xx + yy * yy);
	}

	/**
	 * Deal damage to every enemy inside the attack box on a hit frame. */
	private void attackNearby() {
		if (busy() && isHitFrame()) {
			attacked = false;
			for (int i = 0; i < Game.actorCount; i++) {
				Actor actor = Game.actors[Game.actorIndex[i]];
				if (actor != null && isEnemyOf(actor) && actor.isActive()
						&& actor.canAttack()
						&& MathUtil.intersects(getAttackBox(), actor.getHitBox())) {

					// Targets in states 4-8 block a third as often.
					if ((actor.values[3] != 4
							&& actor.values[3] != 5
							&& actor.values[3] != 6
							&& actor.values[3] != 7
							&& actor.values[3] != 8
							|| !MathUtil.chance(actor.stats[13] / 3, 100))
						&& (actor.values[3] == 4
							|| actor.values[3] == 5
							|| actor.values[3] == 6
							|| actor.values[3] == 7
							|| actor.values[3] == 8
							|| !MathUtil.chance(actor.stats[13], 100))) {
						actor.frameId = facingToward((int) actor.values[8], (int) values[8]);
						if (!(actor instanceof CombatUnit)) {
							actor.setState((short) (13 + getHitOffset()));
						}
						int strength = Game.spriteSets[values[6]].getAttackLevel(values[7], params[0]);
						actor.onHit(this, MathUtil.random(10) * stats[6] / 100 + stats[6]);
						int effect = MathUtil.random(5) + 33;
						HitEffect.spawn(Game.canvas, (short) effect,
								actor.values[8], actor.values[9], (byte) 1);
						if (strength > 4)
							Game.shakeScreen(5, 400);
						attacked = true;
					} else {
						actor.setState((short) 9);
					}
				}
			}
		}
	}

	/**
	 * Equip the ability with the given index, unequipping others of the
	 * same type when they may not be combined. */
	public final void equip(int index) {
		equipped[index] = true;
		if (!flags[effectType[index]]) {
			for (int i = 0; i < 22; i++) {
				if (effectType[i] == effectType[index] && i != index && equipped[i]) {
					equipped[i] = false;
					Game.player.stats[33] += GameData.itemStats[i + 40][6];
				}
			}
		}
		int effectIndex = effectValue[index];
		switch (effectType[index]) {
		case 0: abilityBits |= 1 << effectIndex; return;
		case 1: stats[27] += (short) (3 + effectIndex * 2); return;
		case 2: stats[35] = (short) (50 + effectIndex * 30); return;
		case 3: weaponIndex = (byte) effectIndex; return;
		case 4: stats[28] += (short) (effectIndex + 1);
				Game.player.recalcStats((byte) 5); return;
		case 5: stats[29] += (short) (10 + effectIndex * 5); recalcStats();
				Game.player.recalcStats((byte) 5); return;
		case 6: stats[31] += (short) (5 + effectIndex * 5); recalcStats();
				Game.player.recalcStats((byte) 5); return;
		case 7: stats[32] = (short) (100 + effectIndex * 100); return;
		case 8:
			stats[33] = GameData.itemFlags[index + 40][0];
			stats[34] = GameData.itemStats[index + 40][10];
			if (stats[33] == 1)
				stats[36] = (short) (20 + 30 * (effectIndex - 4));
			break;
		default:
			break;
		}
	}

	/**
	 * Unequip the ability with the given index. */
	public final void unequip(int index) {
		equipped[index] = false;
		int effectIndex = effectValue[index];
		switch (effectType[index]) {
		case 0: abilityBits &= ~(1 << effectIndex); return;
		case 1: stats[27] -= (short) (3 + effectIndex * 2); return;
		case 2: stats[35] = -100; return;
		case 3: weaponIndex = -1; return;
		case 4: stats[28] -= (short) (effectIndex + 1);
				Game.player.recalcStats((byte) 5); return;
		case 5: stats[29] -= (short) (10 + effectIndex * 5); recalcStats();
				Game.player.recalcStats((byte) 5); return;
		case 6: stats[31] -= (short) (5 + effectIndex * 5); recalcStats();
				Game.player.recalcStats((byte) 5); return;
		case 7: stats[32] = 0; return;
		case 8:
			if (stats[34] == 1)
				stats[36] = 0;
			stats[33] = -1;
			stats[34] = 0;
			break;
		default:
			break;
		}
	}

	/**
	 * Add this ally's bonuses to the player's bonus stats. */
	public final void applyBonuses(PlayerState player) {
		player.bonusStats[7] += stats[28];
		player.bonusStats[5] += stats[29] * player.stats[7] / 100;
		player.bonusStats[1] += stats[30];
		player.bonusStats[4] += stats[31] * player.stats[6] / 100;
	}

	public static void drawPortrait(Graphics graphics, int frame,
			short[] palette, int portraitX, int portraitY) {
		short[] rect = Layout.getRect(5, 62);
		AutoPlayer portrait = cloneByIndex(5);
		portrait.getBanner().drawFrame(graphics, frame, palette,
				rect[0] + rect[2] / 2, rect[1] + rect[3], false);
	}

	private static boolean hasAbility(int bit) {
		return (abilityBits & bit) != 0;
	}
}
