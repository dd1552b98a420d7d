/*
 * Serves both as a pickup orb that applies its value when collected and as an enemy bullet that
 * moves on each update until it stops or hits the hero.
 */
import javax.microedition.lcdui.Graphics;

/** 地上的光球：attrs[10] 0 生命 1 体力 2 经验，attrs[11] 数值。attrs[12] 不为 0 时是敌人的子弹（速度），attrs[13] 离地高度 */
public final class Missile extends Arrow {
	Actor owner;

	/** 敌人的射击：复制子弹模板，从攻击框靠射手的一边射出，并记下一行日志；槽位占满时不出子弹 */
	public static void fire(String message, short templateId, boolean left, short x, short y, int height, Actor owner) {
		System.out.println(message);
		Actor template = Game.getActor(templateId);
		Missile bullet;
		// copyActor returns null when no slot is free, and then no bullet is made.
		if (template instanceof Missile && (bullet = (Missile) Game.copyActor(template, false)) != null) {
			bullet.owner = owner;
			bullet.setPosition(left ? owner.attrs[8] : x, y);
			bullet.attrs[16] = (short) (left ? 0 : 1);
			bullet.attrs[13] = (short) height;
		}
	}

	public boolean update() {
		if (attrs[12] != 0 && !hasFlag(8192)) {
			PlayerState p = Game.player;
			// A failed walk ends the bullet. A hit needs the hero to be attackable, within 12 in
			// attrs[9], and to have an overlapping body box.
			if (!walk(attrs[16] == 0 ? 0 : 1, attrs[12], 0)) {
				setFlag(8192);
			} else if (p.canBeAttacked() && Math.abs(p.attrs[9] - attrs[9]) <= 12 && MathUtil.intersects(getBodyBox(), p.getBodyBox())) {
				p.setAction((short) 23);
				p.onHit(owner, owner.stats[6]);
				setFlag(8192);
			}
		}
		return false;
	}

	public void render(Graphics g, int x, int y) {
		super.render(g, x, y - attrs[13]);
	}

	public void onPickup(PlayerState player) {
		// Any attrs[10] value other than 0 and 1 gives experience.
		switch (attrs[10]) {
		case 0:
			player.addHp(attrs[11]);
			break;
		case 1:
			player.restoreStamina(attrs[11], true);
			break;
		default:
			player.addExperience(attrs[11]);
		}
		setFlag(8192);
		clearFlag(16);
	}
}
