/*
 * Runs one AI ally that follows the party leader, collects shared pickups and fights the leader's
 * targets. Each frame, update prunes pickups, may trigger the leader's item use, checks for a
 * level-up, picks a goal in mode, then steps a state machine held in attrs[3]. setAction is the
 * single entry point for state changes: it decides whether a change is allowed and refreshes the
 * animation and speed. Equipping and unequipping abilities edits this ally's stats and
 * abilityBits, and applyBonuses later adds the ally's bonuses to the player. The pickups,
 * instances, moveSpeed and enabled fields are static, so every instance shares them.
 */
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
	/**
	 * Maps each state (attrs[3]) to an animation id for updateFrame; its 18 entries cover states 0
	 * through 17.
	 */
	private static short[] stateAnim = {0, 0, 2, 18, 45, 5, 6, 7, 11, 12, 13, 14, 15, 22, 23, 24, 44, 0};
	public int index;
	public boolean dirty = false;
	/**
	 * Shared list of Arrow pickups; entries flagged 8192 are removed both at the start of update
	 * and during collection in state 3.
	 */
	public static Vector pickups = new Vector<>();
	/**
	 * Keys are String.valueOf(size) at insert time, so they run "0", "1", … only while nothing is
	 * removed.
	 */
	public static Hashtable instances = new Hashtable<>(7);
	/**
	 * Static, so the last init call sets the walking step for every ally.
	 */
	private static int moveSpeed = 7;
	public static boolean enabled = true;
	/**
	 * targetType is 0 for the player, 1 for an enemy and 2 for a pickup; the arrival radius in
	 * state 2 depends on it.
	 */
	private byte targetType;
	/**
	 * Recomputed each update: -1 none, 0 collect, 1 warp, 2 attack, 3 weapon skill, 4 follow.
	 */
	private byte mode;
	private Actor target;
	/**
	 * -1 when no combo is running, otherwise the index (0 to 2) of the last combo hit started.
	 */
	private byte combo = -1;
	private short weaponIndex = -1;
	/**
	 * True once a hit landed this hit frame; while it stays true, update skips the extra anim[1]
	 * advance.
	 */
	private boolean attacked;
	// Whether several abilities of the same effect type may be equipped at once
	private static final boolean[] flags = {true, true, true, false, true, true, true, true, false};
	/**
	 * Indexed by ability 0..21, parallel to effectValue and effectType.
	 */
	public final boolean[] equipped = new boolean[22];
	/**
	 * effectType picks what an ability changes and effectValue its tier; for example index 15 has
	 * type 3 and value 3, so it sets weaponIndex 3 and its skill uses state 11.
	 */
	private static int[] effectValue = {0, 1, 0, 1, 0, 0, 0, 1, 0, 1, 0, 1, 0, 1, 2, 3, 0, 1, 2, 3, 4, 5};
	private static int[] effectType = {0, 0, 1, 1, 2, 7, 3, 3, 4, 4, 5, 5, 6, 6, 3, 3, 8, 8, 8, 8, 8, 8};
	/**
	 * Type-0 abilities set bit effectValue, so abilities 0 and 1 set masks 1 and 2, which
	 * hasAbility checks before the second and third combo hits.
	 */
	private short abilityBits;

	public AutoPlayer() {
		stats = new short[38];
		offsetX = 0;
		offsetY = 0;
		targetX = 0;
		targetY = 0;
	}

	/** 新宠物：由宠物模板建立并登记到 instances；species 为 -1 时用模板的种类 */
	public static AutoPlayer create(int species) {
		AutoPlayer pet = new AutoPlayer();
		// The template is expanded to 60 values before species overrides slot 17.
		short[] values = MapData.expand(MapData.templates[1], 60);
		if (species >= 0)
			values[17] = (short) species;
		pet.loadValues(values);
		instances.put(String.valueOf(instances.size()), pet);
		return pet;
	}

	/**
	 * Matches on stats[17], the link value init derives, and copies attrs so the clone does not
	 * share that array; returns null when nothing matches.
	 */
	public static AutoPlayer cloneByIndex(int idIndex) {
		Enumeration instanceEnum = instances.elements();
		while (instanceEnum.hasMoreElements()) {
			AutoPlayer instance = (AutoPlayer) instanceEnum.nextElement();
			if (instance.stats[17] == idIndex) {
				AutoPlayer clone = new AutoPlayer();
				clone.attrs = new short[instance.attrs.length];
				System.arraycopy(instance.attrs, 0, clone.attrs, 0,
						instance.attrs.length);
				clone.loadValues(clone.attrs);
				return clone;
			}
		}
		return null;
	}

	public final void setAction(short state) {
		// && binds tighter than ||, so any state is accepted when health is above 10 and enabled
		// is set; otherwise only states 1, 2 (unless targeting an enemy), 3, 16 and 17 get
		// through.
		if (stats[2] > 10 && enabled || state == 1 || state == 2 && targetType != 1
				|| state == 3 || state == 16 || state == 17) {
			// The weapon-skill wind-up is refused without a weapon; otherwise -20 is passed to the
			// player's spendStamina.
			if (state == 4) {
				if (weaponIndex == -1)
					return;
				Game.player.spendStamina(-20);
			}
			this.nextAction = state;
			// Both prevState and lastAction take the old state before attrs[3] is overwritten.
			prevState = attrs[3];
			lastAction = attrs[3];
			attrs[3] = state;
			updateFrame();
			// Speed is recomputed on each accepted change as base speed plus the type-4 ability
			// bonus in stats[28].
			stats[1] = (short) (baseSpeed() + stats[28]);
		}
	}

	public final void updateFrame() {
		super.setAnimation(stateAnim[attrs[3]]);
	}

	public final void init() {
		if (stats == null)
			stats = new short[38];
		// stats[14] holds the species, stats[0] the level and stats[15] the experience toward
		// stats[16].
		stats[14] = attrs[17];
		stats[15] = 0;
		stats[0] = 1;
		// The link is -1 with no links, 5 when there are exactly five, otherwise the first link.
		stats[17] = GameData.speciesLinks[stats[14]].length == 0
				? (short) -1
				: GameData.speciesLinks[stats[14]].length == 5
				? (short) 5 : GameData.speciesLinks[stats[14]][0];
		recalcStats();

		// Start with full health
		stats[2] = stats[3];

		// Spawn close to the party leader
		if (Game.player != null) {
			// Both offsets are random(11) minus 5, placing the ally near the leader rather than on
			// top of it.
			short dx = (short) (MathUtil.random(11) - 5);
			short dy = (short) (MathUtil.random(11) - 5);
			attrs[8] = (short) (Game.player.attrs[8] + dx);
			attrs[9] = (short) (Game.player.attrs[9] + dy);
			offsetX = 0;
			offsetY = 0;
		}
		attrs[7] = 1;
		// A zero base speed falls back to 8 so walking steps never have zero length.
		moveSpeed = baseSpeed();
		moveSpeed = moveSpeed == 0 ? 8 : moveSpeed;
		setAnimation((short) 0);
		setAction((short) 1);
	}

	/**
	 * Recompute the level-dependent stats from the species growth curves. */
	private void recalcStats() {
		// Evaluates a cubic per stat from rows 1, 4, 5 and 11 of the species curves, in that
		// order, into curve[0..3].
		short level = stats[0];
		short[] curve = new short[4];
		int count = 0;
		for (int i = 0; i < 12; i++) {
			if (i == 1 || i == 4 || i == 5 || i == 11) {
				short a = GameData.growthCurves[stats[14]][i][0];
				short b = GameData.growthCurves[stats[14]][i][1];
				short c = GameData.growthCurves[stats[14]][i][2];
				short d = GameData.growthCurves[stats[14]][i][3];
				// Each term is divided by 100 separately, so small terms truncate: at level 2 with
				// a=100 and the rest 0, the result is 8*100/100 = 8, while d=50 alone gives 0.
				curve[count++] = (short) (level * level * level * a / 100
						+ level * level * b / 100
						+ level * c / 100
						+ d / 100);
			}
		}
		// Max health gets the flat stats[30], attack gets stats[31] percent, defense gets
		// stats[29] percent, and stats[16] becomes the next level's experience threshold.
		stats[3] = curve[0];
		stats[3] += stats[30];
		stats[6] = curve[1];
		stats[6] += stats[6] * stats[31] / 100;
		stats[7] = curve[2];
		stats[7] += stats[7] * stats[29] / 100;
		stats[16] = curve[3];
		refreshStats();
	}

	public final byte[][] getFrames() {
		return null;
	}

	public final boolean canBeAttacked() {
		// Only the idle, move, collect and after-combo states with at least 10 health can be hit;
		// combo, skill, hit-reaction and warp states are immune.
		return stats[2] >= 10
				&& (attrs[3] == 1
				|| attrs[3] == 2
				|| attrs[3] == 3
				|| attrs[3] == 17);
	}

	public final boolean isUsingWeaponSkill() {
		return attrs[3] == 8
				|| attrs[3] == 9
				|| attrs[3] == 10
				|| attrs[3] == 11
				|| attrs[3] == 12;
	}

	/**
	 * Update this actor per cycle. Always returns false. */
	public final boolean update() {
		// After a removal, i is stepped back so the element shifted into slot i is still checked.
		for (int i = 0; i < pickups.size(); i++) {
			Arrow pickup = (Arrow) pickups.elementAt(i);
			if (pickup != null && pickup.hasFlag(8192))
				pickups.removeElementAt(i--);
		}

		// Use an item for the player when its health is low.
		if (Game.player.stats[2] <= stats[35] * Game.player.stats[3] / 100)
			Game.player.autoUse((byte) 0);

		// Pruning and the leader's item use above still run while the ally is hidden, flagged or
		// the player is staging.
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
		// Goals in priority order: warp back from 300 or more away, attack, collect, then follow
		// once 50 or more away; the first usable enemy or pickup wins.
		if (distanceToHome() >= 300) {
			targetType = 0;
			target = Game.player;
			mode = 1;
		} else if (Game.player.isAttacking() && stats[2] > 10 && enabled) {
			for (int i = 0; i < Game.activeCount; i++) {
				Actor a = Game.actors[Game.activeIds[i]];
				if (a != null && a.isActive() && a.canBeAttacked()) {
					target = a;
					targetType = 1;
					// The weapon skill is chosen only with a weapon equipped and player stats[4]
					// equal to stats[5]; otherwise the ally walks in for combos.
					mode = (byte) (weaponIndex != -1 && Game.player.stats[4] == Game.player.stats[5] ? 3 : 2);
					break;
				}
			}
		} else if (pickups.size() != 0) {
			for (int i = 0; i < pickups.size(); i++) {
				Arrow a = (Arrow) pickups.elementAt(i);
				// A pickup qualifies only in state 0 and within 300 of the leader, not of the
				// ally.
				if (0 == a.attrs[3]) {
					int xx = Game.player.attrs[8] - a.attrs[8],
							yy = Game.player.attrs[9] - a.attrs[9];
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
		switch (attrs[3]) {
		case 1:
			switch (mode) {
			case 0:
			case 2:
				setAction((short) 2);
				break;
			case 1:
				// The warp puts the ally 15 right of and 2 above the leader and copies the
				// leader's facing.
				setPosition(
					(short) (Game.player.attrs[8] + 15),
					(short) (Game.player.attrs[9] - 2));
				targetFacing = Game.player.attrs[16];
				direction = directionOf(targetFacing);
				if (attrs[15] != direction) {
					resetAnimation();
					updateFrame();
				}
				setAction((short) 16);
				break;
			case 3:
				setAction((short) 4);
				break;
			case 4:
				target = Game.player;
				targetType = 0;
				setAction((short) 2);
				break;
			default:
				break;
			}
			break;
		case 2: {
			// The step computed on the previous frame is applied before the arrival check; the
			// target point and step are refreshed afterwards.
			attrs[8] += offsetX;
			attrs[9] += offsetY;
			int xx = attrs[8] - targetX,
				yy = attrs[9] - targetY;
			// Arrival radius is 30 for the player, 25 for an enemy and 6 for a pickup.
			if (MathUtil.sqrt(xx * xx + yy * yy) < (targetType == 0 ? 30 :
				targetType == 1 ? 25 : 6)) {
				offsetX = 0;
				offsetY = 0;
				targetX = 0;
				targetY = 0;

				// Perform actions on destination reached
				switch (targetType) {
				case 0:
					setAction((short) 1);
					break;
				case 1:
					// Combo hits 2 and 3 need ability masks 1 and 2; without them the combo ends
					// in state 17.
					switch (combo) {
					case -1:
						combo = 0;
						setAction((short) 5);
						break;
					case 0:
						if (hasAbility(1)) {
							combo = 1;
							setAction((short) 6);
						} else if (hasAbility(2)) {
							combo = 2;
							setAction((short) 7);
						} else {
							combo = -1;
							setAction((short) 17);
						}
						break;
					case 1:
						if (hasAbility(2)) {
							combo = 2;
							setAction((short) 7);
						} else {
							combo = -1;
							setAction((short) 17);
						}
						break;
					case 2:
						combo = -1;
						setAction((short) 17);
						break;
					default:
						break;
					}
					break;
				case 2: // item
					if (pickups.size() != 0)
						setAction((short) 3);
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
			// Enemies are approached at their groundY and 5 left of their x.
			if (target instanceof Enemy) {
				targetX = target.attrs[8] - 5;
				targetY = ((Enemy) target).groundY;
			} else {
				targetX = target.attrs[8] - 5;
				targetY = target.attrs[9];
			}
			int heading = MathUtil.angle(targetX - attrs[8],
					targetY - attrs[9]);
			offsetX = MathUtil.stepX(moveSpeed, heading);
			offsetY = MathUtil.stepY(moveSpeed, heading);

			// Face the walking direction.
			if (offsetX < 0) {
				attrs[16] = 0;
			} else {
				attrs[16] = 1;
			}
			direction = directionOf(attrs[16]);
			if (attrs[15] != direction) {
				resetAnimation();
				updateFrame();
			}

			// A weapon-skill goal cuts the walk short on the same frame.
			switch (mode) {
			case 3:
				setAction((short) 4);
				break;
			default:
				break;
			}
			break;
		}
		case 3:
			if (isAnimationDone()) {
				// At most one pickup in reach is collected per animation; flagged entries met
				// before it are removed.
				for (int i = 0; i < pickups.size(); i++) {
					Arrow brick = (Arrow) pickups.elementAt(i);
					if (brick != null) {
						if (brick.hasFlag(8192)) {
							pickups.removeElementAt(i--);
						} else if (brick.inReach(this)) {
							brick.onPickup(Game.player);
							pickups.removeElementAt(i);
							break;
						}
					}
				}
				targetX = 0;
				targetY = 0;
				setAction((short) 1);
			}
			break;
		case 4:
			if (isAnimationDone()) {
				// After the wind-up animation the ally warps beside the leader and starts skill
				// state 8 plus weaponIndex.
				setPosition(
					(short) (Game.player.attrs[8] + 15),
					(short) (Game.player.attrs[9] - 2));
				setAction((short) (8 + weaponIndex));
				targetFacing = Game.player.attrs[16];
				direction = directionOf(targetFacing);
				if (attrs[15] != direction) {
					resetAnimation();
					updateFrame();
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
			// Skill states move the ally by stats[1] on both axes while dealing damage.
			walk(attrs[15], stats[1], stats[1]);
			if (isAnimationDone())
				setAction((short) 1);
			break;
		case 13:
		case 14:
		case 15:
			idle();
			break;
		case 16:
			if (isAnimationDone())
				setAction((short) 1);
			break;
		case 17:
			if (isAnimationDone()) {
				if (target instanceof Enemy && target.hasFlag(8192)) {
					setAction((short) 1);
					mode = 4;
					targetType = 0;
				} else
					setAction((short) 2);
			}

			// These mode overrides run on every frame of state 17, even before its animation ends.
			switch (mode) {
			case 1:
				setPosition(
					(short) (Game.player.attrs[8] + 15),
					(short) (Game.player.attrs[9] - 2));
				targetFacing = Game.player.attrs[16];
				direction = directionOf(targetFacing);
				if (attrs[15] != direction) {
					resetAnimation();
					updateFrame();
				}
				setAction((short) 16);
				break;
			case 3:
				setAction((short) 4);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}

		if (busy() && !attacked)
			anim[1] += frameStep();
		return false;
	}

	/**
	 * Returns to the idle state once the current animation has finished. */
	public final void idle() {
		if (isAnimationDone()) {
			setAction((short) 1);
		}
	}

	public final boolean onHit(Actor a, int hit) {
		// Damage is hit minus defense, floored at 0; hit 30 against defense 12 costs 18 health,
		// and health is clamped to 1 so the ally never dies.
		addHp(-Math.max(hit - stats[7], 0));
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
				setAction((short) 1);
				mode = 4;
				targetType = 0;
			} else if (target.hasFlag(8192)) {
				mode = 4;
				targetType = 0;
				target = Game.player;
			} else {
				int xx = attrs[8] - (target.attrs[8] - 5),
					yy = attrs[9] - (target instanceof Enemy ? ((Enemy) target).groundY : target.attrs[9]);
				// Combo hits continue only within 9 of the target point; otherwise the ally walks
				// back in with mode 2.
				if (MathUtil.sqrt(xx * xx + yy * yy) <= 9) {
					switch (combo) {
					case 0:
						if (hasAbility(1)) {
							combo = 1;
							setAction((short) 6);
						} else if (hasAbility(2)) {
							combo = 2;
							setAction((short) 7);
						} else {
							combo = -1;
							setAction((short) 1);
						}
						break;
					case 1:
						if (hasAbility(2)) {
							combo = 2;
							setAction((short) 7);
						} else {
							combo = -1;
							setAction((short) 1);
						}
						break;
					case 2:
						combo = -1;
						setAction((short) 1);
						break;
					default:
						break;
					}
				} else {
					mode = 2;
					targetType = 1;
					setAction((short) 2);
				}
			}
		}

		// Warp and weapon-skill goals override whatever the combo step chose.
		switch (mode) {
		case 1:
			setAction((short) 16);
			break;
		case 3:
			setAction((short) 4);
			break;
		default:
			break;
		}
		walk(attrs[15], stats[1], stats[1]);
	}

	public final void render(Graphics graphics, int cx, int cy) {
		if (hasFlag(16) && !hasFlag(8192) && !Game.player.isStaging) {
			Painter paInfo = getPainter();
			if (paInfo == null)
				return;
			paInfo.draw(graphics, attrs[7], anim[0],
				cx, cy, attrs[16] == 0);
			if (!hasFlag(8192))
				drawStatus(graphics, cx, cy - 50);
		}
	}

	private int distanceToHome() {
		int xx = attrs[8] - Game.player.attrs[8],
				yy = attrs[9] - Game.player.attrs[9];
		return MathUtil.sqrt(xx * xx + yy * yy);
	}

	/**
	 * Deal damage to every enemy inside the attack box on a hit frame. */
	private void attackNearby() {
		if (busy() && isHitFrame()) {
			attacked = false;
			for (int i = 0; i < Game.activeCount; i++) {
				Actor actor = Game.actors[Game.activeIds[i]];
				if (actor != null && isEnemyOf(actor) && actor.isActive()
						&& actor.canBeAttacked()
						&& MathUtil.intersects(getAttackBox(), actor.getBodyBox())) {

					// Targets in states 4-8 block a third as often.
					if ((actor.attrs[3] != 4
							&& actor.attrs[3] != 5
							&& actor.attrs[3] != 6
							&& actor.attrs[3] != 7
							&& actor.attrs[3] != 8
							|| !MathUtil.chance(actor.stats[13] / 3))
						&& (actor.attrs[3] == 4
							|| actor.attrs[3] == 5
							|| actor.attrs[3] == 6
							|| actor.attrs[3] == 7
							|| actor.attrs[3] == 8
							|| !MathUtil.chance(actor.stats[13]))) {
						actor.direction = directionTo(actor.attrs[8], attrs[8]);
						// CombatUnit targets are damaged without being switched into a hurt state.
						if (!(actor instanceof CombatUnit)) {
							actor.setAction((short) (13 + getHurtId()));
						}
						int strength = Game.spriteSets[attrs[6]].getLevel(attrs[7], anim[0]);
						// Damage is stats[6] plus random(10) percent of it; with stats[6] = 50 and
						// a roll of 6, that is 50 + 3 = 53.
						actor.onHit(this, MathUtil.random(10) * stats[6] / 100 + stats[6]);
						int effect = MathUtil.random(5) + 33;
						Banner.show(Game.canvas, (short) effect,
								actor.attrs[8], actor.attrs[9], (byte) 1);
						// Sprite levels above 4 also vibrate.
						if (strength > 4)
							Game.vibrate(5, 400);
						attacked = true;
					} else {
						// A blocked hit puts the target into state 9.
						actor.setAction((short) 9);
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
		// Types whose flag is false (3 and 8) allow one ability at a time; each displaced ability
		// refunds itemStats row i+40 column 6 into the player's stats[33].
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
			// stats[36] is set only when the item flag is 1; for effectValue 5 it becomes 20 + 30
			// = 50.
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
		// Additive types subtract what equip added, while types 2, 3, 7 and 8 reset to fixed
		// values.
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
			if (stats[33] == 1)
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
		// Speed and health bonuses are flat; attack and defense are percents of the player's own
		// stats, so 15 percent of defense 40 adds 6.
		player.bonusStats[7] += stats[28];
		player.bonusStats[5] += stats[29] * player.stats[7] / 100;
		player.bonusStats[1] += stats[30];
		player.bonusStats[4] += stats[31] * player.stats[6] / 100;
	}

	public static void drawPortrait(Graphics graphics, int frame,
			short[] palette, int portraitX, int portraitY) {
		// Draws the instance whose stats[17] is 5, bottom-centred in layout rect 62 of group 5.
		short[] rect = Layout.getRect(5, 62);
		AutoPlayer portrait = cloneByIndex(5);
		portrait.getPainter().drawFrame(graphics, frame, palette,
				rect[0] + rect[2] / 2, rect[1] + rect[3], false);
	}

	private boolean hasAbility(int bit) {
		// Takes a bit mask, not a bit index.
		return (abilityBits & bit) != 0;
	}
}
