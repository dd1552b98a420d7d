/** 敌人的射击：复制子弹模板，从攻击框靠射手的一边射出，并记下一行日志；槽位占满时不出子弹 */
public final class DebugLog {
	public static void fire(String message, short templateId, boolean left, short x, short y, int height, Actor owner) {
		System.out.println(message);
		Actor template = Game.getActor(templateId);
		Missile bullet;
		if (template instanceof Missile && (bullet = (Missile) Game.copyActor(template, false)) != null) {
			bullet.owner = owner;
			bullet.setPosition(left ? owner.attrs[8] : x, y);
			bullet.attrs[16] = (short) (left ? 0 : 1);
			bullet.attrs[13] = (short) height;
		}
	}
}
