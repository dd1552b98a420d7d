/**
 * Logic and text of in-game achievements.
 * 
 * Indices <code>0</code> through <code>2</code> are awards for cumulative 
 * play time, <code>3</code> for a quick level clear and <code>4</code>
 * through <code>6</code> for side quests. */
public final class Achievements {
	private static String[] texts = {
		"试玩者|此存档游戏时间累积达到25分钟，奖励2点潜力值。||潜力值增加2点",
		"手机达人|此存档游戏时间累积达到3个小时，奖励100点体力，2点潜力值。||加100点体力,2点潜力值",
		"手机狂人|此存档游戏时间累积达到5小时，奖励2点潜力值。||潜力值增加2点",
		"争分夺秒|30秒内结束任意关卡，获得称号“急速奖章”。||获得称号“急速奖章”",
		"管家婆1|完成支线任务“内裤任务”奖励1点潜力值，1点技能点。||增加1点潜力值 1点技能点",
		"管家婆2|完成支线任务“寻找猫咪”奖励1点潜力值，1点技能点。||增加1点潜力值 1点技能点",
		"清道夫|完成支线任务“阿伟的复仇”奖励2点潜力值，2点技能点。|| 增加2点潜力2点技能",
	};
	
	/**
	 * Update the record in the given slot with the given value.
	 * Return true if a record in slot 1 or 2 was replaced. */
	public static boolean addProgress(byte slot, int value) {
		switch (slot) {
		case 0: // total play time in milliseconds
			Game.player.cooldowns[slot] += value;
			// Tiers are checked highest first, so one call unlocks only the highest tier reached:
			// 18000000 ms is 5 h, 10800000 is 3 h and 1500000 is 25 min. A single large add that
			// jumps past several tiers skips the lower ones in that call.
			if (Game.player.cooldowns[slot] >= 18000000) {
				unlock(Game.player, (byte) 2);
			} else if (Game.player.cooldowns[slot] >= 10800000) {
				unlock(Game.player, (byte) 1);
			} else if (Game.player.cooldowns[slot] >= 1500000) {
				unlock(Game.player, (byte) 0);
			}
			break;
		case 1: // highest value
			if (value > Game.player.cooldowns[slot]) {
				Game.player.cooldowns[slot] = value;
				return true;
			} else {
				return false;
			}
		case 2: // fastest level clear, in seconds
			// A stored 0 means no clear has been recorded yet, so the first clear is always kept.
			if (value < Game.player.cooldowns[slot]
					|| Game.player.cooldowns[slot] == 0) {
				Game.player.cooldowns[slot] = value;
				// A clear in 30 seconds or less unlocks index 3.
				if (Game.player.cooldowns[slot] <= 30) {
					unlock(Game.player, (byte) 3);
				}
				return true;
			} else {
				return false;
			}
		case 4:
			if (value > Game.player.cooldowns[slot]) {
				Game.player.cooldowns[slot] = value;
			}
			break;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * Unlock the achievement at the given slot and give its reward to the
	 * given {@link PlayerState}.  Return false if it was already unlocked. */
	public static boolean unlock(PlayerState player, byte slot) {
		if (Game.player.enabledSlots[slot])
			return false;
		
		// enabledSlots must be set before applyReward, which returns early otherwise. changedSlots
		// is set after, so this first grant includes the potential points.
		Game.player.enabledSlots[slot] = true;
		applyReward(player, slot);
		Game.player.changedSlots[slot] = true;
		FrameManager.addReward(slot);
		return true;
	}
	
	/**
	 * Apply the reward for the given unlocked achievement to the given 
	 * {@link PlayerState}.  Potential points are only given once.
	 * @param player
	 * @param slot
	 */
	private static void applyReward(PlayerState player, byte slot) {
		if (!Game.player.enabledSlots[slot]
				|| player == null)
			return;
		
		switch (slot) {
		case 0:
			// changedSlots marks potential points as already given. Later calls, such as
			// applyStartBonus, skip them but repeat the other parts of the reward.
			if (!Game.player.changedSlots[slot])
				player.stats[33] += 2;
			break;
		case 1:
			player.stats[4] += 100;
			player.stats[5] += 100;
			if (!Game.player.changedSlots[slot])
				player.stats[33] += 2;
			break;
		case 2:
			if (!Game.player.changedSlots[slot])
				player.stats[33] += 2;
			break;
		case 3:
			player.addEquipment(Item.create((short) 0, (short) 80), true);
			break;
		case 4:
			if (!Game.player.changedSlots[slot])
				player.stats[33]++;
			player.stats[11]++;
			break;
		case 5:
			if (!Game.player.changedSlots[slot])
				player.stats[33]++;
			player.stats[11]++;
			break;
		case 6:
			if (!Game.player.changedSlots[slot])
				player.stats[33] += 2;
			player.stats[11] += 2;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Return the title text of the given achievement followed by its
	 * status. */
	public static String getTitle(byte slot) {
		// Each text has the form "title|description||hint". The title ends at the first '|'.
		int seperatorIndex = texts[slot].indexOf("|");
		StringBuffer headerBuffer = new StringBuffer();
		headerBuffer.append(texts[slot].substring(0, 
				seperatorIndex));
		headerBuffer.append((Game.player.enabledSlots[slot])
				? "(已达成)" 
				: "(未达成)");
		return headerBuffer.toString();
	}
	
	/**
	 * Return the description text of the given achievement. */
	public static String getDescription(byte slot) {
		// The description runs from just past the first '|' up to the "||".
		int seperatorIndex1 = texts[slot].indexOf("|") + 1;
		int seperatorIndex2 = texts[slot].indexOf("||");
		return texts[slot].substring(seperatorIndex1, 
				seperatorIndex2);
	}
	
	/**
	 * Return the hint text of the given achievement. */
	public static String getHint(byte slot) {
		int seperatorIndex = texts[slot].indexOf("||") + 2;
		int seperatorEnd = texts[slot].length();
		return texts[slot].substring(seperatorIndex, 
				seperatorEnd);
	}
	
	/**
	 * This grants something only if slot 1 is enabled. Each call adds another 100 to stats 4 and
	 * 5.
	 */
	public static void applyStartBonus(PlayerState player) {
		applyReward(player, (byte) 1);
	}
}
