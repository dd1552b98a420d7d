/** 分轮关卡：当前轮次与敌人等级加成 */
public final class Rounds {
	/**
	 * Shared statics. EnemyTest expects round 1 once the lone enemy has left.
	 */
	public static int round;
	public static short levelBonus;
}
