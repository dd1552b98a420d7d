/**
 * Runs an actor whose action, kept in attrs[3], follows its hit points. onHit lowers stats[2] and
 * sets hit action 1, 3 or 5; recoverFromHit then returns to idle action 0, 2 or 4 once the
 * animation ends, or to action 8 when hit points are gone. Action 6, which onHit sets when hit
 * points run out outside battle mode, runs performAttack, which strikes overlapping actors and
 * spawns drops.
 */
public final class CombatUnit extends Actor {
	/**
	 * Row i holds the animation for action i, so attrs[3] must stay within 0 to 8.
	 */
	private static short[][] animationIds;
	
	static {
		animationIds = new short[][] {
			new short[] { 0 },
			new short[] { 1 },
			new short[] { 2 },
			new short[] { 3 },
			new short[] { 4 },
			new short[] { 5 },
			new short[] { 6 },
			new short[] { 7 },
			new short[] { 8 },
		};
	}
	
	public final void init() {
		super.stats = new short[14];
		// stats[3] keeps the starting hit points and stats[2] the current ones. Both come from
		// attrs[15], and the stage formulas divide by stats[3].
		super.stats[3] = (super.stats[2] = super.attrs[15]);
		super.setAction(super.attrs[7]);
	}

	public final boolean update() {
		if (super.isFrozen()) {
			return false;
		}
		// In battle mode, flag 16 is set on every update while the player's attrs[8] is from 700
		// to 799.
		if (PlayerState.inBattleMode && Game.player.attrs[8] >= 700 && Game.player.attrs[8] < 800) {
			super.setFlag(16);
		}
		switch (super.attrs[3]) {
			case 1:
			case 3:
			case 5: {
				recoverFromHit();
				break;
			}
			case 6: {
				performAttack();
				break;
			}
		}
		return false;
	}

	public final void updateFrame() {
		super.setAnimation(CombatUnit.animationIds[super.attrs[3]][0]);
	}

	public final boolean onHit(final Actor actor, final int n) {
		if (super.attrs[3] != 6 && super.attrs[3] != 8) {
			super.addHp(-(actor.getAttack() + n));
			// damage stage follows the share of hit points lost
			if (super.stats[2] > 0) {
				// With stats[3] = 30: at 25 hit points, 5*3/30 = 0 gives action 1; at 12, 18*3/30
				// = 1 gives action 3; at 1, 29*3/30 = 2 gives action 5.
				super.setAction((short)(1 + ((super.stats[3] - super.stats[2]) * 3 / super.stats[3] << 1)));
			}
			else if (PlayerState.inBattleMode) {
				Rewards.drop(super.attrs[16], this);
				super.clearFlag(16);
			}
			else {
				super.setAction((short)6);
				Rewards.drop(super.attrs[16], this);
			}
			return true;
		}
		return false;
	}

	public final void recoverFromHit() {
		if (super.isAnimationDone()) {
			if (super.stats[2] <= 0) {
				super.setAction((short)8);
				return;
			}
			// Same formula without the +1, giving idle action 0, 2 or 4 after hit action 1, 3 or
			// 5.
			super.setAction((short)(0 + ((super.stats[3] - super.stats[2]) * 3 / super.stats[3] << 1)));
		}
	}

	public final void performAttack() {
		if (super.isHitFrame() && super.isKeyFrame()) {
			final CombatUnit combatUnit = this;
			boolean hit = false;
			final short[] attackBox = combatUnit.getAttackBox();
			if (Game.player != null && !Game.player.hasFlag(8192) && Game.player.canBeAttacked() && combatUnit.canReach(Game.player) && MathUtil.intersects(attackBox, Game.player.getBodyBox())) {
				Game.player.direction = directionTo(Game.player.attrs[8], combatUnit.attrs[8]);
				// The player turns toward this unit and takes hurt action 23 plus getHurtId, then
				// onHit with 100 added to the attack.
				Game.player.setAction((short)(23 + combatUnit.getHurtId()));
				Game.player.onHit(combatUnit, 100);
				hit = true;
			}
			for (int i = 0; i < Game.activeCount; ++i) {
				Actor actor;
				if ((actor = Game.actors[Game.activeIds[i]]) != null && !actor.hasFlag(8192) && actor.canBeAttacked() && combatUnit.canReach(actor) && MathUtil.intersects(attackBox, actor.getBodyBox())) {
					if (actor instanceof Enemy) {
						actor.direction = directionTo(actor.attrs[8], combatUnit.attrs[8]);
						actor.setAction((short)(13 + combatUnit.getHurtId()));
						actor.onHit(combatUnit, 200);
						hit = true;
					}
					if (actor instanceof CombatUnit) {
						actor.direction = directionTo(actor.attrs[8], combatUnit.attrs[8]);
						actor.onHit(combatUnit, 200);
						hit = true;
					}
				}
			}
		}
		if (super.isAnimationDone()) {
			super.setFlag(16);
			if (super.stats[2] <= 0) {
				if (MathUtil.chance(super.attrs[18])) {
					final Actor template;
					if ((template = Game.getActor(super.attrs[17])) instanceof Arrow) {
						final Arrow arrow;
						if ((arrow = (Arrow)Game.copyActor(template, false)) != null) {
							arrow.setPosition(super.attrs[8], (short)(super.attrs[9] + 3));
						}
					}
				}
				if (MathUtil.chance(super.attrs[20]) && super.attrs[19] != -1) {
					final Actor itemTemplate;
					if ((itemTemplate = Game.getActor(Arrow.itemTemplateId)) instanceof Arrow) {
						final Arrow arrow2;
						if ((arrow2 = (Arrow)Game.copyActor(itemTemplate, false)) != null) {
							arrow2.setPosition(super.attrs[8], super.attrs[9]);
							// The pickup takes attrs[7] from column 0 of the item's itemInfo row
							// and keeps the item id in stats[15].
							arrow2.attrs[7] = GameData.itemInfo[super.attrs[19]][0];
							arrow2.stats[14] = 1;
							arrow2.stats[15] = super.attrs[19];
							AutoPlayer.pickups.addElement(arrow2);
						}
					}
				}
				if (MathUtil.chance(super.attrs[26]) && super.attrs[25] != 0) {
					for (int j = 0; j < super.attrs[25]; ++j) {
						final Actor missileTemplate;
						if ((missileTemplate = Game.getActor(Arrow.missileTemplateId)) instanceof Missile) {
							final Missile missile;
							if ((missile = (Missile)Game.copyActor(missileTemplate, false)) != null) {
								missile.setPosition(super.attrs[8], super.attrs[9]);
								AutoPlayer.pickups.addElement(missile);
							}
						}
					}
				}
			}
		}
		if (super.isAnimationDone()) {
			super.clearFlag(16);
			super.clearFlag(8);
			// Flag 8192 removes the unit from targeting, because canBeAttacked and the target
			// tests above both check it.
			super.setFlag(8192);
		}
	}

	public final boolean canBeAttacked() {
		if (super.attrs[3] != 6 && super.attrs[3] != 8 && !super.hasFlag(8192)) {
			return true;
		}
		return false;
	}

	public final byte[][] getFrames() {
		return null;
	}

	public final void setTargetDirection(final short n) {
		super.attrs[15] = n;
		this.updateFrame();
	}
	
	public final void syncPosition() {
		super.attrs[16] = super.rewardId;
	}

}
