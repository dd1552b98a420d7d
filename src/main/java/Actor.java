/*
 * Shared actor behaviour: state lives in the attrs and stats arrays, and the animation cursor
 * lives in anim plus the done, keyFrame and hitUsed fields. Each play tick, Game calls update and
 * then advanceFrame, which steps through the animation row picked by attrs[6] and attrs[7].
 * Subclasses time their actions by asking isKeyFrame, isHitFrame and isAnimationDone. walk checks
 * the map before moving. Reach is found by testing this actor's attack box against the other
 * actor's body box.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 所有角色的基类。
 * attrs：主数组（0 类别，1 槽位，2 阵营，3 动作，6 图像组，7 动画，8 x，9 y，15 方向，16 朝向）；
 * stats：属性（0 等级，1 速度，2 生命，3 生命上限，4/5 体力，6 攻击，7 防御，13 闪避）；
 * anim：0 当前帧，1 帧内计时。
 * 标志：8、16 显示并参与，2048 正在走向指定点，4096 被标记，8192 已离场，16384 正在死亡。
 */
public abstract class Actor {
	/** 方向 0 左 1 右 2 上 3 下 4 左上 5 右上 6 左下 7 右下 的单位位移 */
	private static final byte[] DX = { -1, 1, 0, 0, -1, 1, -1, 1 };
	/**
	 * walk halves the vertical step, so direction 7 at speed 4 moves 4 across and 2 down.
	 */
	private static final byte[] DY = { 0, 0, -1, 1, -1, -1, 1, 1 };
	/**
	 * These flags are shared by all actors; Game's play loop skips updates while paused or stopped
	 * is set, and it sets stopped while a message is shown.
	 */
	public static boolean paused, frozen, stopped, forceIdle;
	public static int returnCount;
	public short[] attrs, stats, anim = new short[2];
	public short direction, targetFacing, prevState, lastAction, nextAction;
	public short homeX, homeY, homeDir, lastX, lastY, rewardId;
	public int idleCount, blockedMoves, petId, paintFlags;
	public boolean deployed;
	/**
	 * -1 matches no frame index, so the hit frame can fire again after a reset.
	 */
	private int flags, hitUsed = -1;
	private boolean done, keyFrame;

	public void init() {
	}

	public boolean update() {
		return false;
	}

	public boolean onHit(Actor attacker, int damage) {
		return false;
	}

	public boolean canBeAttacked() {
		return false;
	}

	public byte[][] getFrames() {
		return null;
	}

	/** 按当前动作设置动画，由子类决定 */
	public void updateFrame() {
	}

	/**
	 * The old action is kept in prevState and the idle count restarts before the subclass picks
	 * the matching animation.
	 */
	public void setAction(short action) {
		prevState = attrs[3];
		attrs[3] = action;
		idleCount = 0;
		updateFrame();
	}

	/** 以 values 为主数组并初始化 */
	public final void loadValues(short[] values) {
		// attrs must be set before init, because subclass init can read it; a fresh anim makes the
		// new values start at frame 0.
		attrs = values;
		anim = new short[2];
		init();
	}

	public final void setFlag(int f) {
		flags |= f;
	}

	public final void clearFlag(int f) {
		flags &= ~f;
	}

	public final boolean hasFlag(int f) {
		return (flags & f) != 0;
	}

	public final boolean isActive() {
		return hasFlag(16) && !hasFlag(8192);
	}

	/** 活着的角色：物件（类别 3）不算，也不在死亡中或已离场 */
	public final boolean isAlive() {
		return attrs[0] != 3 && !hasFlag(16384) && !hasFlag(8192);
	}

	public final boolean isFrozen() {
		return paused || frozen || stopped;
	}

	// 动画
	public final Painter getPainter() {
		// attrs[6] indexes Game.spriteSets, which prepareGame must fill before any painter lookup.
		return Game.spriteSets[attrs[6]];
	}

	/**
	 * As used here, a row holds [0] frame count, [1] ticks per frame, [2] 1 when looping, [3] hit
	 * frame, [4] speed, [7] launch velocity and [8] launch gravity.
	 */
	private short[] row() {
		return getPainter().row(attrs[7]);
	}

	/** 换成动画 id；正在播放的同一动画不重新开始 */
	public final void setAnimation(short id) {
		// Asking again for the animation already playing does nothing, but a finished one-shot
		// with the same id restarts.
		if (attrs[7] == id && !done) {
			return;
		}
		attrs[7] = id;
		resetAnimation();
	}

	public final void resetAnimation() {
		anim[0] = anim[1] = 0;
		done = false;
		keyFrame = true;
		hitUsed = -1;
	}

	/** 推进一拍：帧内计时满后进入下一帧（isKeyFrame）；播完后 isAnimationDone，循环动画回到第 0 帧 */
	public final void advanceFrame() {
		short[] r = row();
		keyFrame = false;
		// Looping rows clear done on every tick, so done stays true only on the tick where the
		// loop wraps.
		if (r[2] == 1) {
			done = false;
		}
		if (++anim[1] < r[1]) {
			return;
		}
		anim[1] = 0;
		// Example: 3 frames of 2 ticks, not looping. Frames 0 to 1 and 1 to 2 each set keyFrame.
		// After two ticks on frame 2, done becomes true and the index stays at 2.
		keyFrame = anim[0] + 1 < r[0] || r[2] == 1;
		if (anim[0] + 1 < r[0]) {
			anim[0]++;
		} else if (r[2] == 1) {
			anim[0] = 0;
			// On a wrap, hitUsed is cleared so the hit frame fires again on each cycle.
			hitUsed = -1;
			done = true;
		} else {
			done = true;
		}
	}

	public final boolean isAnimationDone() {
		return done;
	}

	public final boolean isKeyFrame() {
		return keyFrame;
	}

	/** 当前帧为攻击帧时返回 true，每个攻击帧只返回一次 */
	public final boolean isHitFrame() {
		// With row[3] = 2, the first call on frame 2 returns true and later calls on that frame
		// return false.
		if (anim[0] == row()[3] && hitUsed != anim[0]) {
			hitUsed = anim[0];
			return true;
		}
		return false;
	}

	public final int frameCount() {
		return row()[0];
	}

	public final int frameIndex() {
		return anim[0];
	}

	public final boolean busy() {
		return !done;
	}

	public final boolean canAct() {
		return done;
	}

	public final int frameStep() {
		return 1;
	}

	public final int baseSpeed() {
		return row()[4];
	}

	/** 攻击帧之后速度减半 */
	public final int frameSpeed() {
		// Example: with speed 6 and hit frame 2, frames 0 to 2 give 6 and frame 3 onward gives 3.
		return anim[0] > row()[3] ? row()[4] / 2 : row()[4];
	}

	public final int launchVelocity() {
		return row()[7];
	}

	public final int launchGravity() {
		return row()[8];
	}

	// 受击动作的偏移，由当前武器决定
	public final int getHurtId() {
		return Game.spriteSets[attrs[6]].getHurtType(attrs[7], anim[0]);
	}

	public final void onKeyFrame() {
		// A row speed of 0 leaves stats[1] at its previous value.
		if (frameSpeed() != 0) {
			stats[1] = (short) frameSpeed();
		}
	}

	public final void endAction() {
		anim[1] = 0;
	}

	/** 动画播放中不累计站立的拍数；奔跑松键后的倒数（负数）照常进行 */
	public final void resetTurn() {
		idleCount = Math.min(idleCount, 0);
	}

	public final void stopEffect(int slot) {
		// The effect leaves the drawn list, and its named slot becomes free.
		Banner.shown.removeElement(Banner.slots[slot]);
		Banner.slots[slot] = null;
	}

	// 方向与朝向
	public final void applyDirection() {
		attrs[15] = direction;
		attrs[16] = targetFacing;
	}

	public final void setDirection(short d) {
		attrs[15] = direction = d;
	}

	public final short directionTo(int fromX, int toX) {
		// Equal x counts as right (1).
		return (short) (toX < fromX ? 0 : 1);
	}

	public final short directionOf(int facing) {
		return (short) (facing == 0 ? 0 : 1);
	}

	public final short facingOf(short dir) {
		// Directions 0, 4 and 6 lean left and 1, 5 and 7 lean right; straight up or down keeps the
		// current facing attrs[16].
		if (dir == 0 || dir == 4 || dir == 6) {
			return 0;
		}
		return dir == 1 || dir == 5 || dir == 7 ? 1 : attrs[16];
	}

	public final short oppositeFacing(int facing) {
		return (short) (facing == 0 ? 1 : 0);
	}

	public final byte toBasicDirection(short dir) {
		// Diagonals keep their low bit: 4 and 6 become 0 (left), and 5 and 7 become 1 (right).
		return (byte) (dir >= 4 ? dir & 1 : dir);
	}

	// 移动
	public final void setPosition(short x, short y) {
		attrs[8] = x;
		attrs[9] = y;
	}

	/** 按方向移动，速度为 0 时用当前动画的速度；被地图挡住时不动并返回 false */
	public final boolean walk(int dir, int speedX, int speedY) {
		if (speedX <= 0) {
			speedX = speedY = baseSpeed();
		}
		lastX = (short) (attrs[8] + DX[dir] * speedX);
		// Integer halving means speed 1 gives no vertical step, so a pure up or down move at speed
		// 1 returns false. lastX and lastY keep the attempted target even when the move fails.
		lastY = (short) (attrs[9] + DY[dir] * speedY / 2);
		if ((lastX == attrs[8] && lastY == attrs[9]) || Game.map.isBlocked(lastX, lastY)) {
			return false;
		}
		setPosition(lastX, lastY);
		return true;
	}

	// 碰撞
	public final short[] getBodyBox() {
		Painter p = getPainter();
		// The box is {left, top, right, bottom}: painter width centred on x, extending painter
		// height above the feet at y.
		return new short[] { (short) (attrs[8] - p.width / 2), (short) (attrs[9] - p.height), (short) (attrs[8] + p.width / 2), attrs[9] };
	}

	public final short[] getAttackBox() {
		Painter p = getPainter();
		// The box spans one full width on the facing side: from x minus width to x when facing
		// left, and from x to x plus width otherwise.
		int x = attrs[16] == 0 ? attrs[8] - p.width : attrs[8];
		return new short[] { (short) x, (short) (attrs[9] - p.height), (short) (x + p.width), attrs[9] };
	}

	/** 在同一纵深内且攻击框碰到对方身体 */
	public final boolean canReach(Actor other) {
		return Math.abs(other.attrs[9] - attrs[9]) <= 12 && MathUtil.intersects(getAttackBox(), other.getBodyBox());
	}

	/** 阵营位：1 玩家方，2 敌方，4 物件 */
	public final int getFaction() {
		return attrs[2];
	}

	/** 可攻击的阵营 */
	public final int faction() {
		// Returns a bit mask: the player side (1) may hit enemies and objects (2 | 4 = 6), enemies
		// (2) hit the player side (1), and anything else hits nothing.
		return attrs[2] == 1 ? 6 : attrs[2] == 2 ? 1 : 0;
	}

	public final boolean isEnemyOf(Actor other) {
		return MathUtil.overlap(faction(), other.getFaction());
	}

	public final boolean isHostile() {
		return attrs[2] == 2;
	}

	// 属性
	public void addHp(int delta) {
		stats[2] += delta;
		refreshStats();
	}

	public final void spendStamina(int delta) {
		stats[4] += delta;
		refreshStats();
	}

	/** 生命与体力限制在 0 和上限之间 */
	public final void refreshStats() {
		// Example: 90 of 100 hp plus 30 gives 120, which is clamped to 100; going below zero gives
		// 0.
		stats[2] = (short) Math.max(0, Math.min(stats[2], stats[3]));
		stats[4] = (short) Math.max(0, Math.min(stats[4], stats[5]));
	}

	public final int getAttack() {
		return stats[6];
	}

	public final void addBonus(int index, int value, int mode) {
		stats[index] += value;
	}

	// 绘制
	public void render(Graphics g, int x, int y) {
		// Facing 0 draws the frame mirrored.
		getPainter().draw(g, attrs[7], anim[0], x, y, attrs[16] == 0, paintFlags);
	}

	public final void drawStatus(Graphics g, int x, int y) {
		HudBar.bar(g, x - 15, y, 30, stats[2], stats[3], 0xff3030);
	}

	public final void drawHealthBar(Graphics g, int hp, int maxHp) {
		// Converts map position to screen position and draws a 30-pixel bar 6 pixels above the top
		// of the sprite.
		HudBar.bar(g, attrs[8] - Game.cameraX - 15, attrs[9] - Game.cameraY - getPainter().height - 6, 30, hp, maxHp, 0xffc000);
	}
}
