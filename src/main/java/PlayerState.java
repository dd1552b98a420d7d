/*
 * Holds the player character's state and runs it once per frame. update() reads keys into an
 * action state through the combo table (advanceCombos then readInput), then dispatches on the
 * current action id in attrs[3]. It calls setAction to change actions, attackTargets to deal
 * damage on hit frames, and walk to move. recalcStats rebuilds every derived stat from level
 * growth curves, worn equipment, passive skills, item bonuses and the pet, and equipment changes
 * call it again. render draws the sprite and HUD, and also applies level-ups. Static fields
 * (transformGauge, skillLock, battle and transform flags) are shared across frames and with the
 * game loop, and init must run before update because it allocates stats.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PlayerState extends Actor {
	/**
	 * Maps an action id to an animation id; every row holds one value equal to its index (0 to
	 * 46). updateFrame indexes it with attrs[3], so action ids outside 0..46 other than 33 and 100
	 * would overrun it.
	 */
	private static short[][] actionFrames = { { 0 }, { 1 }, { 2 }, { 3 }, {
			4 }, { 5 }, { 6 }, { 7 }, { 8 }, { 9 }, { 10 }, { 11 }, { 12 }, {
			13 }, { 14 }, { 15 }, { 16 }, { 17 }, { 18 }, { 19 }, { 20 }, { 21 },
			{ 22 }, { 23 }, { 24 }, { 25 }, { 26 }, { 27 }, { 28 }, { 29 }, {
					30 }, { 31 }, { 32 }, { 33 }, { 34 }, { 35 }, { 36 }, { 37 }, {
							38 }, { 39 }, { 40 }, { 41 }, { 42 }, { 43 }, { 44 }, { 45 }, {
									46 } };
	                                
	public int[] cooldowns = new int[5];
	public boolean[] enabledSlots = new boolean[7];
	
  public boolean[] changedSlots = new boolean[7  ];
	
	/**
	 * Input code rebuilt by readInput each frame: 0 for nothing, 1 to 4 for a held direction key,
	 * or the COL_STATE value of a completed combo row; the dispatch in update turns it into
	 * actions.
	 */
	private int actionState;
	/**
	 * Set in update when the newly chosen direction is the reverse of the current facing
	 * attrs[15]; walking and grab states react to it by dropping back to action 0.
	 */
	private boolean pendingAttack;
	/**
	 * Position 0 to 2 within the three-hit chain of actions 5, 6 and 7; setAction pins it to 0, 1
	 * or 2 when entering those actions.
	 */
	private int comboStep;
	/**
	 * Frame counter whose value divided by 50 is the power level used for damage tiers and the HUD
	 * bonus. Each landed hit adds 50 and rounds down to a multiple of 50; when it reaches k*50+49
	 * it drops to 0. Example: a hit at 120 gives 150, and unless another hit lands it counts
	 * 151..199 and resets to 0, so a chain survives only 49 counted frames between hits.
	 */
	private int turnTicks;
	/**
	 * Shared countdown; while positive onHit ignores all damage. Skill, death and hurt actions set
	 * it to 40 and the transform action to 100, and update lowers it by one per frame until it
	 * reaches -1.
	 */
	public static int skillLock = -1;
	/**
	 * Skill ids stored as strings with no duplicates, filled by markSeen.
	 */
	private Vector seenIds = new Vector();	
	/**
	 * Four skills built by init from the class row of GameData.skillTable; setAction maps actions
	 * 11, 18, 13 and 14 onto indices 0 to 3.
	 */
	Skill[] skills = new Skill[4];
	/**
	 * Twelve summed stats rebuilt from scratch by recalcStats; index 7 feeds speed, 1 and 3 the
	 * maximum HP and stamina, 4 and 5 attack and defence.
	 */
	public short[] statTotals = new short[12];
	/**
	 * Permanent per-stat bonuses added by consumed items in useItem and folded into statTotals on
	 * every recalcStats.
	 */
	public short[] bonusStats = new short[12];
	/**
	 * Compared with experienceNeeded in render; reaching it levels up and resets this to 0, so
	 * surplus experience is dropped.
	 */
	public int experience;
	public int experienceNeeded;
	/**
	 * Starts one below frameLength so the first counted frame in update already hits the
	 * regeneration check.
	 */
	private int tickCounter = (int) (Game.frameLength - 1);	
	int tally;
	/**
	 * Running total of damage applied through onHit.
	 */
	int damageTaken;		
	/**
	 * Highest power level (turnTicks / 50) reached so far.
	 */
	int peakLevel;	
	public static boolean inBattleMode = false;
	/**
	 * Counts how often battle mode wrapped the player back; from the eleventh wrap on,
	 * flagTable[52] is set to 5.
	 */
	private static int overflowCount;
	/**
	 * Frame counter that wraps after 2000; the transform gauge drains only on its even values.
	 */
	private static int frameTick;
	/**
	 * True after a hit landed this frame; while true the final step of update does not advance
	 * anim[1], holding the animation still.
	 */
	static boolean hitLanded = false;
	/**
	 * Attack presses buffered during the 5-6-7 chain; each one lets the chain advance one step
	 * when the current swing allows acting.
	 */
	private int comboQueue = 0;
	/**
	 * Movement speed for battle actions 44 to 46; action 45 steps it by 2, down to a floor of 6
	 * and up to at most 16.
	 */
	public static short battleSpeed = 6;
	/**
	 * Width of the round label box, room for three font-width characters.
	 */
	private static final int barWidth = 3 * Style.fontWidth;
	/**
	 * 49 means no flash; a landed hit sets it to 0 and render counts it up to 49, drawing a bar
	 * that shrinks over those frames.
	 */
	public int flashTimer = 49;
	/**
	 * One-shot request to draw the power level digits on the next render.
	 */
	static boolean showTurnNumber;
	/**
	 * Set by a critical hit in attackTargets and consumed by render, which then shows a banner at
	 * hitX/hitY, a second banner and a vibration.
	 */
	private static boolean critFlash;
	/**
	 * The three visibility fields are recomputed each render from whether Banner slots 2, 5 and 0
	 * are still playing.
	 */
	private boolean popupVisible;
	private boolean effectVisible;	
	private boolean bannerVisible;
	/**
	 * Reset to 0 on level-up and counted up each render, so the level-up pause lasts at least one
	 * frame after the banner finishes.
	 */
	private static int frameCounter;
	/**
	 * Set by setAction when entering a skill action 11 to 14 from a different action; render then
	 * shows a banner over the player once slot 2 is free.
	 */
	private static boolean pendingHit;
	private static int hitX;
	private static int hitY;
	/** 连招按键序列：comboKeys[k] 为 stateTable 第 k 行需要依次按下的键码 */
  public int[][] comboKeys = { 
      {},
      {32},
      {128},
      {2048},
      {8192},
      {262656},
      {262656},
      {260, 260},
      {1032,1032},
      };

	/**
	 * Column indices into stateTable rows: match status, priority, frames since the last progress,
	 * exclusive flag, action state produced, and the period after which an unfinished match is
	 * reset.
	 */
	private static int COL_STATUS = 0;
	private static int COL_PRIORITY = 1;
	private static int COL_TIMER = 2;
	private static int COL_EXCLUSIVE = 3;
	private static int COL_STATE = 4;
	private static int COL_PERIOD = 5;
  /**
   * Row i is matched against comboKeys[i]. Example: row 7 needs key 260 twice; the first press
   * sets the status to 1, and readInput then counts the timer each frame. If the second press
   * comes before the timer reaches 6, the status becomes -1 and readInput emits state 11;
   * otherwise the row resets to 0.
   */
  private int[][] stateTable = {
      /* 状态：-2 不参与匹配；-1 已匹配完成；0 及以上为下一个待按键的序号 */
    { -2, -1, 0, 1, 0,1 },	// 占位行，状态为 -2
    {0,1,0,0,19,  6},
    {0,1,0,0,29,  6}, 
    {0,1, 0,0, 21, 6},
    {0,1, 0,0, 22, 6},
    {0,2,0,0,18,1},
    {0,2,0,1,18,1},
    {0,1, 0,1, 11,   6},
    {0,1, 0,1, 12,  6},
  };

	/**
	 * Actor slot held by the grab action, or -1; onHit releases it and setAction clears it on
	 * actions 1, 5, 6 and 7.
	 */
	int targetIndex = -1;
	/**
	 * Set on level-up while actors are paused; render clears it and unpauses once the level-up
	 * banner is done.
	 */
	boolean dirty;
	/**
	 * Equipment keyed by the string form of the item id; worn items have props[6] == 1.
	 */
	public Hashtable equipped = new Hashtable();	// 装备物品
	public Hashtable inventory = new Hashtable();
	/**
	 * Companion pets keyed by petId as a string; addCompanion refuses more than 6.
	 */
	public Hashtable companions = new Hashtable(7);
	public AutoPlayer pet = null;
	/**
	 * addCompanion gives each new companion petId nextPetId + 7, so ids start at 8.
	 */
	public int nextPetId = 1;	
	/**
	 * Running experience copy that addExp keeps at or above stats[10] and writes back clamped to
	 * the short maximum.
	 */
	public int exp;
	/**
	 * Indexed by the codes equipItem returns: 0 success, 1 level too low, 3 already worn.
	 */
	public static final String[] equipMessages = { "装备成功", "等级不够", "这是其他职业的装备", "这件装备你已经穿上了" };
	/**
	 * Indexed by the codes useItem returns: 0 used, 1 item missing, 2 stamina full, 3 HP full.
	 */
	public static final String[] useMessages = { "使用成功!", "没有此物品!", "体力值已满!", "生命值已满!" };
	/**
	 * Item kinds autoUse(0) tries in order; the first kind found in the inventory is used.
	 */
	private short[] potionIds = { 0, 1, 4, 8 };
	/**
	 * Item kinds autoUse(1) tries in order.
	 */
	private short[] elixirIds = { 2, 3, 7 };
	public int animTick;
	/**
	 * While true, update only handles the four directional states at fixed speed 4, render draws
	 * only the base sprite, and combat is skipped.
	 */
	public boolean isStaging;
	/**
	 * setStaging picks sprite set 68 when this is 2 and 75 otherwise.
	 */
	public short appearance;	
	private static short[] stagingAnims = { 2, 1, 0, 0, 2, 1, 0, 0 };
	/**
	 * Shared transform meter: reaching 100 with transformReady set outside battle transforms the
	 * player; while transformed it drops by one every other frame and reverts at 0.
	 */
	public static int transformGauge = 0;
	public static boolean isOriginalForm = true;		
	public static boolean transformReady;
	/**
	 * Requests a full reset of transform and battle state on the next update.
	 */
	public static boolean resetRequested;

	/**
	 * Records a skill id once, comparing by its string form.
	 */
	public final void markSeen(int skillId) {		
		if (!seenIds.contains(String.valueOf(skillId))) {			
			seenIds.addElement(String.valueOf(skillId));
		}
	}

	/**
	 * stats is allocated here, so this must run before update or render touch it. Values 23 to 27
	 * of attrs seed stats, all five equipment slots (stats 22 to 26) start empty as -1, the class
	 * stats[20] is 0 and the level is 1.
	 */
	public final void init() {
		stats = new short[34];
		stats[15] = attrs[23];
		stats[16] = attrs[24];
		stats[12] = attrs[25]; 
		stats[17] = attrs[26];
		stats[18] = attrs[27];
		stats[20] = 0;
		
		stats[22] = -1;
		stats[23] = -1;
		stats[24] = -1;
		stats[25] = -1;
		stats[26] = -1;
		
		// The class row holds skill ids at even positions: skill i takes ss[i << 1], so skill 3
		// reads ss[6].
		short[] ss = GameData.skillTable[stats[20]];
		for (int i = 0; i < 4; i++) {
			skills[i] = new Skill(ss[i << 1], i);
		}

		stats[0] = 1;		
		// Flag 0 makes recalcStats refill HP and stamina to their new maximums.
		recalcStats((byte) 0);		 
		attrs[3] = 0;
		
		direction = attrs[15];
		targetFacing = attrs[16];
		skillLock = -1;
	}

	/** 卸下并重新穿上当前的全部装备，以刷新属性 */
	public final void reloadEquipment() {
		// Each worn item is taken off and put back on. Unequipping first clears props[6];
		// equipItem would otherwise return 3 and do nothing. Both calls run recalcStats.
		for (int i = 0; i < 5; i++) {
			if (stats[i + 22] != -1) {
				// 装备栏的顺序与装备类型的顺序一致
				Item item = (Item) equipped.get(String.valueOf(stats[i + 22]));
				unequip(item);  // 拆卸装备
				equipItem(item); //重新加载装备
			}
		}
	}
	/**
	 * 更新角色属性，flag 为 0 或 7 时回满生命与体力
	 */
	public final void recalcStats(byte flag) {
		
		// Totals start from zero on every call, so each source below is added exactly once.
		statTotals = new short[12]; // 先清空合计属性
				
	  short level = stats[0];
  
		// Each stat follows a cubic in level with per-class coefficients, each term divided by 100
		// separately. Example: level 2 with coefficients 50, 100, 200, 1000 gives 8*50/100 +
		// 4*100/100 + 2*200/100 + 1000/100 = 4 + 4 + 4 + 10 = 22. Row 11 is the experience needed
		// for the next level rather than a stat.
		for (int i = 0; i < 12; i++) {		// 按等级计算基础属性
			short c1 = GameData.growthTable[stats[20]][i][0];
			short c2 = GameData.growthTable[stats[20]][i][1];
			short c3 = GameData.growthTable[stats[20]][i][2];
			short c4 = GameData.growthTable[stats[20]][i][3];
			int value = level * level
					* level * c1 / 100 +
					level * level * c2 / 100 + level * c3 / 100
					+ c4 / 100;
			if (i == 11) {
				experienceNeeded = value;
			} else {
				statTotals[i] = (short) value;
			}
		}
		// The base speed is taken before equipment and skills are added, so stats[21] below can
		// hold only the bonus part.
		stats[1] = statTotals[7];

		// Equipment slots 22 to 26 add their item's twelve stats; a slot holding -1 is empty.
		for (int i = 0; i < 5; i++) {
			short id;
			if ((id = stats[i + 22]) != -1) { // 装备栏 22~26
				Item item;
				short[] ss = (item = (Item) equipped.get(String.valueOf(stats[i + 22])))
						.getStats();
				for (int j = 0; j < 12; j++) {  // 按属性
					statTotals[j] += ss[j];
				}
			}
		}

		// Only learned passive skills contribute.
		for (int i = 0; i < skills.length; i++) {
			if (skills[i].getLevel() != 0 && skills[i].isPassive()) {
				short[] ss = skills[i].getBonus();
				for (int j = 0; j < 12; j++) {
					statTotals[j] += ss[j];
				}				
			}
		}
    // 加上道具的永久加成
		for (int i = 0; i < 12; i++) {
			statTotals[i] += bonusStats[i];
		}

    //计算宠物加点
    if(pet != null) {
        // The pet and achievement hooks run after all other sources, so any change they make to
        // statTotals is included in the derived stats below.
        pet.applyBonuses(this);
    }
		
		Achievements.applyStartBonus(this);
		
		// Maximum HP and maximum stamina; current values stay as they are unless the flag asks for
		// a refill.
		stats[3] = statTotals[1];
		stats[5] = statTotals[3];

    // 回满生命和体力
		if (flag == 0 || flag == 7) { 
			stats[2] = stats[3];
			stats[4] = stats[5];
		}

    // 计算实际的攻击力
		stats[6] = statTotals[4];
		stats[7] = statTotals[5];
		// Percentage boosts apply after the flat values. Example: attack 200 with statTotals[9] of
		// 25 gives 200 + 200*25/100 = 250.
		stats[6] += stats[6] * statTotals[9] / 100;	// 实际攻击力
		stats[7] += stats[7] * statTotals[10] / 100; // 实际防御力
		stats[8] = statTotals[6];  // 暴击率
		
		// Speed gained from equipment, skills and bonuses over the level base in stats[1];
		// setAction averages it into the walking speed.
		stats[21] = (short) (statTotals[7] - stats[1]); // 移速加成
		
		stats[32] = statTotals[8];
				
		// While flagTable[44] is 0, both maximums are 999, and flags 0 and 4 refill to them.
		if (Game.flagTable[44] == 0) {
			stats[3] = 999;
			stats[5] = 999;
			if (flag == 0 || flag == 4) {
				stats[2] = stats[3];
				stats[4] = stats[5];
			}
		}		
		refreshStats();
	}

	// 根据当前的动作状态，设置当前帧
	public final void updateFrame() {
		// Action 100 (walking home) uses animation 1 and action 33 uses 32; every other action
		// uses its actionFrames entry.
		if (attrs[3] == 100) {		
			super.setAnimation((short) 1);
			return;
		}
	
		if (attrs[3] == 45) {
			System.out.println("45");
		}		
		if (attrs[3] == 33) {
			super.setAnimation((short) 32);
			return;
		}		
		super.setAnimation(actionFrames[attrs[3]][0]);
	}

	
	// 角色更新状态
	public final boolean update() {
		
		// Starts the per-frame update, which returns false on every path. The shared tick wraps
		// after 2000 so the modulo test for gauge draining stays small.
		if (frameTick++ > 2000) {
			frameTick = 0;
		}
		
		// In battle mode, passing camera x 957 or player x 1080 wraps the player back to x 109 and
		// the camera to 0. overflowCount++ >= 10 first succeeds on the eleventh wrap.
		if (inBattleMode) {
			
			PlayerState player = this;
						
			if (Game.cameraX >= 957
					|| player.attrs[8] >= 1080) {
				if (overflowCount++ >= 10) {
					Game.flagTable[52] = 5;
				}		
				
				stopEffect(8);	
				player.attrs[8] = 109;
				Game.cameraX = 0;
			}
								
			// Any idle frames counted in battle mode force the battle run action 45.
			if (player.idleCount > 0) {
				player.setAction((short) 45);
				Game.flagTable[52] = 2;
			}

		}
				
		// Clears the transform, leaves battle mode, sets battleSpeed to 2 and returns to action 0
		// with sprite set 0.
		if (resetRequested) {	
			System.out.println("变身初始化");
			PlayerState player = this;
			transformGauge = 0;
			isOriginalForm = true;
			transformReady = false;
		
			resetRequested = false;
			player.attrs[6] = 0;
			
			inBattleMode = false;
			Game.battleActive = false;
			Game.flagTable[52] = 0;
			overflowCount = 0;		
						
			battleSpeed = 2;
			player.setAction((short) 0);
		}
		
		PlayerState player = this;
		boolean isChanged = false;
		// Draining one point every even tick empties a full gauge of 100 in about 200 frames; mode
		// 8 suspends draining.
		if (!isOriginalForm && frameTick % 2 == 0 && Game.mode != 8) {
			transformGauge--;			
		}
		// Both transform and revert play action 43 and then end this frame early, so input and
		// action handling wait until the next frame.
		if ((transformGauge >= 100 && isOriginalForm && transformReady && !inBattleMode)) {
			frameTick = 0;
			isOriginalForm = false;			
			transformReady = false;
			player.setAction( (short) 43);;	
			stopEffect(10);			
			stopEffect(12);			
			stopEffect(8);
			System.out.println("变身");
			isChanged = true;
		} else if (transformGauge <= 0 && !isOriginalForm) {
			
			isOriginalForm = true;			
			transformReady = false;
			player.setAction( (short) 43);;
			stopEffect(12);	
			stopEffect(10);
			stopEffect(8);
			System.out.println("还原");
			isChanged = true;
		}
		
		if (isChanged) {
			return false;
		}
	
		// In staging, direction states 1 to 4 set the animation and direction. State 0 returns
		// without walking, and any other state keeps the previous direction and still walks at
		// speed 4.
		if (isStaging) {
			PlayerState player1 = this;
			stats[1] = 4;					
			if (KeyInput.hasPressed()) {			
				player1.advanceCombos();
			}

			player1.readInput();
			 
			switch (player1.actionState) {
			case 0:
				return false;
			case 1:
				player1.attrs[7] = stagingAnims[0];
				player1.direction = 2;
				break;
			case 2:
				player1.attrs[7] = stagingAnims[1];
				player1.direction = 3;
				break;
			case 3:
				player1.attrs[7] = stagingAnims[2];
				player1.direction = 0;
				player1.targetFacing = facingOf(player1.direction);
				player1.updateFrame();
				break;
			case 4:
				player1.attrs[7] = stagingAnims[2];
				player1.direction = 1;
				player1.targetFacing = facingOf(player1.direction);
				player1.updateFrame();				
				break;
			}
			if (player1.attrs[15] != player1.direction) {
				player1.applyDirection();
			}
			player1.walk(player1.attrs[15], player1.stats[1], player1.stats[1]);
			return false;
		}
		// Achievement progress 1 grows by the current power level every frame.
		Achievements.addProgress((byte) 1, turnTicks / 50);

		// Listed actions hold the counter at 0, so stamina regenerates by stats[18] only after
		// frameLength consecutive frames outside them.
		tickCounter++;
    int i;

		switch (attrs[3]) {
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 11:
		case 12:
		case 13:
		case 14:
		case 18:
		case 33:		
		case 34:
			tickCounter = 0;
			break;
		default:
			if (tickCounter % Game.frameLength == 0) {		
				stats[4] += stats[18];//恢复体力					
				refreshStats();
				tickCounter = 0;
			}
		}	
		

		// Cooldowns of learned skills count down once per frame.
		for ( i = 0; i < skills.length; i++) {
			if (skills[i].isLearned()) {
				skills[i].setCooldown(skills[i].getCooldown() - 1);
			}
		}


		// Combo rows advance only on a fresh press, but readInput runs every frame so the match
		// timers keep counting.
		if (KeyInput.hasPressed()) {			
			advanceCombos();
		}
			
		readInput();
		PlayerState player2 = this;

		// Cleared each frame and set again below only when this frame's input reverses the facing.
		pendingAttack = false;
		
		// Odd states from 3 to 15 face targetFacing 0 and even states from 4 to 16 face 1; the
		// others keep the current facing.
		switch (player2.actionState) {
		case 3:
		case 5:
		case 7:
		case 11:
		case 13:
		case 15:
			player2.targetFacing = 0;
			break;
		case 4:
		case 6:
		case 8:
		case 12:
		case 14:
		case 16:
			player2.targetFacing = 1;
			break;
		}
	
		// States 9 to 16 reuse the direction pattern of 1 to 8 (2, 3, 0, 1, 4, 5, 6, 7).
		switch (player2.actionState) {
		case 1:
			player2.direction = 2;
			break;
		case 2:
			player2.direction = 3;
			break;
		case 3:
			player2.direction = 0;
			break;
		case 4:
			player2.direction = 1;
			break;
		case 5:
			player2.direction = 4;
			break;
		case 6:
			player2.direction = 5;
			break;
		case 7:	
			player2.direction = 6;
			break;
		case 8:
			player2.direction = 7;
			break;

		case 9:
			player2.direction = 2;
			break;
		case 10:
			player2.direction = 3;
			break;
		case 11:
			player2.direction = 0;
			break;
		case 12:		
			player2.direction = 1;
			break;
		case 13:	
			player2.direction = 4;
			break;
		case 14:	
			player2.direction = 5;
			break;
		case 15:		
			player2.direction = 6;
			break;
		case 16:		
			player2.direction = 7;
			break;
		}
		// Reversal pairs are 2/3, 0/1, 4/7 and 5/6.
		if (player2.direction == 2 && player2.attrs[15] == 3) {
			player2.pendingAttack = true;
		} else if (player2.direction == 3 && player2.attrs[15] == 2) {
			player2.pendingAttack = true;
		} else if (player2.direction == 0 && player2.attrs[15] == 1) {
			player2.pendingAttack = true;
		} else if (player2.direction == 1 && player2.attrs[15] == 0) {
			player2.pendingAttack = true;
		} else if (player2.direction == 4 && player2.attrs[15] == 7) {
			player2.pendingAttack = true;
		} else if (player2.direction == 7 && player2.attrs[15] == 4) {
			player2.pendingAttack = true;
		} else if (player2.direction == 5 && player2.attrs[15] == 6) {
			player2.pendingAttack = true;
		} else if (player2.direction == 6 && player2.attrs[15] == 5) {
			player2.pendingAttack = true;
		}

		// Power ticks pause during action 20 and while frozen or stopped.
		if (attrs[3] != 20 && !frozen && !stopped) {
			turnTicks++;
		}
			
		if (turnTicks / 50 > peakLevel) {		
			peakLevel = turnTicks / 50;
		}
		
		// A counter that reaches a multiple of 50 plus 49 falls back to 0, which ends the power
		// chain (see turnTicks).
		if (turnTicks % 50 == 49) {			
			turnTicks = 0;
		}
		
		if (busy()) {
			resetTurn();
		}
					
		if (skillLock >= 0) {
			skillLock--;
		}
	
		// Dispatch on the current action id; each case decides from this frame's actionState
		// whether to keep, change or finish the action.
		switch (attrs[3]) {
		case 0: {
			PlayerState player3 = this;
			switch (player3.actionState) {			
			case 0:
				// In action 0 with no input, idleCount counts idle frames; the battle-mode check
				// at the top reacts to it.
				player3.idleCount++;
	
				if (player3.idleCount > 0) {
					
				}				
				break;
			case 1:
			case 2:
			case 3:
			case 4:			
				if (player3.attrs[15] != player3.direction) {					
					player3.updateFrame();
					player3.applyDirection();
					player3.setAction((short) 1);
				}  else {
					player3.setAction((short) 1);
				}
				break;
			case 9:
			case 10:
			case 11:
			case 12:	
				player3.setAction((short) 2);
			
				break;			
			
			case 17:
				player3.setAction((short) 3);
			
				break;			
			// A pickup within reach takes priority over attacking: it is collected, removed from
			// the shared list and action 19 plays; otherwise the attack chain starts at action 5.
			case 18: {
				boolean handled = false;
				for (int k = 0; k < AutoPlayer.pickups.size(); k++) {
					Arrow arrow;
					if ((arrow = (Arrow) AutoPlayer.pickups.elementAt(k)) != null
							&& arrow.inReach(this)) {
						arrow.onPickup(Game.player);
						AutoPlayer.pickups.removeElementAt(k);
						handled = true;
						break;
					}
				}
				if (!handled) {
					player3.setAction((short) 5);
				} else {
					player3.setAction((short) 19);
				}
				break;
			}
			case 19:
				player3.setAction((short) 11);
				break;			
			case 20:
				player3.setAction((short) 12);
				break;			
			case 21:
				player3.setAction((short) 13);
				break;			
			case 22:
				player3.setAction((short) 14);
				break;		
      case 23:System.out.println("变身");	
						break;
			case 29:
					player3.setAction((short) 18);
				
			}
			break;
		}
		case 1:
			updateGrab();
			break;
		// Action 2 keeps walking in the current direction. setAction zeroes idleCount, so with no
		// input it counts -1, -2 and so on, and the sixth idle frame (-6) returns to action 0.
		case 2: {
			PlayerState player3 = this;
			if (pendingAttack) {
				player3.setAction((short) 0);
			} else {
				switch (player3.actionState) {
				case 0: {
					if (player3.idleCount > 0) {
						player3.idleCount = -1;
					} else {
						player3.idleCount--;
					}
					if (player3.idleCount < -5) {
						player3.setAction((short) 0);
					}
					player3.walk(player3.attrs[15], player3.stats[1],						
							player3.stats[1]);	
					break;
				}
				case 1:					
				case 2:
				case 3:
				case 4: {
					if (player3.attrs[15] != player3.direction) {
						player3.updateFrame();
						player3.applyDirection();
					}
					player3.walk(player3.attrs[15], player3.stats[1],							
						player3.stats[1]);	
				
					break;
				}
				case 9:
				case 10:
				case 11:
				case 12: {					
					if (player3.attrs[15] != player3.direction) {							
						player3.updateFrame();						
						player3.applyDirection();
					}
					player3.walk(player3.attrs[15], player3.stats[1],							
						player3.stats[1]);	
				

					break;
				}
				case 17:
					player3.setAction((short) 4);
					break;
				
				case 18:
					player3.direction = directionOf(player3.attrs[16]);
					player3.applyDirection();
					player3.setAction((short) 9);
					break;
				
				case 19:
					player3.setAction((short) 11);
					break;				
				case 20:
					player3.setAction((short) 12);
					break;				
				case 21:
					player3.setAction((short) 13);
					break;			
				case 22:
					player3.setAction((short) 14);
					break;
				}
			}
			break;
		}
		// Attack chain 5-6-7: while busy it hits and keeps facing targetFacing. Once canAct
		// allows, a buffered press advances the step. Example: in action 5 with comboQueue 1,
		// comboStep becomes 1 and action 6 starts; after step 2 the chain returns to action 0.
		case 5:
		case 6:
		case 7: {
			PlayerState player3 = this;
			if (busy()) {
				player3.refreshStats();
				player3.attackTargets();
				player3.direction = directionOf(player3.attrs[16]);
				player3.applyDirection();
			}
			switch (player3.actionState) {
			case 0:				
				if (player3.canAct()) {
					if (player3.comboQueue > 0) {
						player3.comboQueue--;
						player3.comboStep++;
						if (player3.comboStep > 2) {
							player3.comboStep = 0;
							player3.setAction((short) (0));
						} else {
							player3.setAction((short) (5 + player3.comboStep));	
						}
					} else {
						player3.setAction((short) (0));
					}
				}
				break;
			case 1:
			case 2:
			case 3:
			case 4:
				if (player3.canAct()) {
						player3.setAction((short) (1));						
				}
				if (player3.attrs[15] != player3.direction) {
					player3.updateFrame();
					player3.applyDirection();
				}
				break;
			case 9:
			case 10:
			case 11:
			case 12:
				
				if (player3.canAct()) {										
					player3.setAction((short) (2));
				}
				
					
				if (player3.attrs[15] != player3.direction) {
					player3.updateFrame();
					player3.applyDirection();
				}
				break;
			
			case 17:
				player3.setAction((short) 3);
				break;
    
			// Each attack press is buffered first and consumed at once if canAct allows, so the
			// counter usually returns to 0; after step 2 the chain restarts at action 5.
			case 18:	
				player3.comboQueue++;	  			
				if (player3.canAct()) {
					if (player3.comboQueue > 0) {
						player3.comboQueue--;
						player3.comboStep++;
					} else {
						player3.comboStep = 0;
					}
					if (player3.comboStep > 2) {
						player3.comboStep = 0;
						player3.setAction((short) (5 + player3.comboStep));	
					} else {
						player3.setAction((short) (5 + player3.comboStep));
					}
				}
				break;
		
			case 19:
				player3.setAction((short) 11);
				break;
		
			case 20:
				player3.setAction((short) 12);
				break;
			
			case 21:
				player3.setAction((short) 13);
				break;
			
			case 22:
				player3.setAction((short) 14);
				break;
			}
			break;
		}
		// Action 8 still resolves a hit frame and then returns to action 0 once canAct allows.
		case 8: {			
			PlayerState player3 = this;
			isHitFrame();
			player3.attackTargets();
			if (player3.canAct()) {			
				player3.setAction((short) (0));
			}
			break;
		}
		case 9: {		
			PlayerState player3 = this;
			attackTargets(); 		

			switch (player3.actionState) {
			case 0:
				if (player3.canAct()) {
					player3.setAction((short) (0));
				}						
				player3.walk(player3.attrs[15], player3.stats[1],					
						player3.stats[1]);
				break;			
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8: {						
				if (player3.canAct()) {
					player3.setAction((short) 2);						
				}
				if (player3.attrs[15] != player3.direction) {														
					player3.updateFrame();
					player3.applyDirection();
				}								

				player3.walk(player3.attrs[15], player3.stats[1],					
						player3.stats[1]);
		
				break;
			}
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16: {
				if (player3.canAct()) {
					player3.setAction((short) 2);
				}
				if (player3.attrs[15] != player3.direction) {
					player3.updateFrame();
					player3.applyDirection();
				}
				player3.walk(player3.attrs[15], player3.stats[1],
						player3.stats[1]);
			
				break;
			}
			case 17:
				if (player3.canAct()) {
					player3.setAction((short) (0));
				}
				
				break;		
			case 18:
				if (player3.canAct()) {
					player3.setAction((short) (0));
				}
	
				break;
			
			case 19:
				if (player3.canAct()) {
					player3.setAction((short) (0));
				}

				break;
	 
			case 20:
				if (player3.canAct()) {
					player3.setAction((short) (0));
				}
				
				break;
			
			case 21:
				if (player3.canAct()) {
					player3.setAction((short) (0));
				}
				
				break;
			
			}
			break;
		}
		// idleCount is reused as an elapsed-frame counter during skill actions 11 to 14.
		case 11: {
			PlayerState player3 = this;
			idleCount++;
			player3.attackTargets();
			if (player3.canAct()) {
				player3.setAction((short) 0);
			}
			break;
		}
		case 12: {
			PlayerState player3 = this;
			idleCount++;
			switch (player3.actionState) {
			case 1:
			case 2:
			case 3:
			case 4:			
				if (player3.attrs[15] != player3.direction) {
					player3.updateFrame();
					player3.applyDirection();
				}
				break;
			}

			player3.attackTargets();
			if (player3.canAct()) {
				// Action 12 continues while the key bound to skills[1] is held; releasing it
				// switches to action 8.
				if (!KeyInput.isHeld(Skill.keys[player3.skills[1].getKeyIndex()])) {
					player3.setAction((short) 8);
				}				
			}
			
		
			break;
		}
		case 13: {
			PlayerState player3 = this;
			idleCount++;
			switch (player3.actionState) {
			case 1:
			case 2:
			case 3:
			case 4:			
				if (player3.attrs[15] != player3.direction) {
					player3.updateFrame();
					player3.applyDirection();
				}
				break;
			}

			player3.attackTargets();
			if (player3.canAct()) {
				player3.setAction((short) 0);
			}
			break;
		}
		case 14: {
			PlayerState player3 = this;
			idleCount++;
			switch (player3.actionState) {
			case 1:
			case 2:
			case 3:
			case 4:			
				if (player3.attrs[15] != player3.direction) {
					player3.updateFrame();
					player3.applyDirection();
				}
				break;
			}

			player3.attackTargets();			
			if (player3.canAct()) {
				player3.setAction((short) (0));
			}

			break;
		}
	
		// Action 18 leads into the held skill action 12.
		case 18: {
			PlayerState player3 = this;
			isHitFrame();
			if (player3.canAct()) {
				player3.setAction((short) 12);				
			}
			break;
		}
		case 19: {
			PlayerState player3 = this; 
			if (canAct()) {
				player3.setAction((short) (0));				
			}
			break;
		}
		case 20: {
			PlayerState player3 = this;
			attackTargets(); 
			
			if (player3.canAct()) {
				
				player3.setAction((short) (0));				
			}
			break;
		}
		case 21: {
			PlayerState player3 = this;
			if (canAct()) {
				player3.setAction((short) (0));				
			}
			break;
		}
		case 22: {
			PlayerState player3 = this;
			if (canAct()) {
				player3.setAction((short) (0));				
			}			
			player3.walk(player3.attrs[15], player3.stats[1],				
					player3.stats[1]);	
			break;
		}
		case 23:
		case 24:
		case 25: {
			PlayerState player3 = this;
			if (canAct()) {
				player3.setAction((short) (0));				
			}						
			player3.walk(player3.attrs[15], player3.stats[1],						
					player3.stats[1]);
			break;
		}
		case 26:
		case 27: {
			PlayerState player3 = this;
			if (canAct()) {
				player3.setAction((short) (22));
			}
			
			player3.walk(player3.attrs[15], player3.stats[1],
					player3.stats[1]);
			break;
		}
		case 31: {
			PlayerState player3 = this;			
			if (canAct()) {
				player3.setAction((short) (22));
			}		
			player3.walk(player3.attrs[15], player3.stats[1],							
					player3.stats[1]);
			break;
		}
		case 33: 
		case 34: {				
			updateDying();			
			break;
		}
		case 36: {
			PlayerState player3 = this;
			// Overwrites attack with 5000 before striking; the next recalcStats derives stats[6]
			// from statTotals again.
			stats[6] = 5000;
			player3.attackTargets();
			if (player3.canAct()) {
				player3.setAction((short) (0));
			}									
			break;
		}
		// Action 38 refills stamina every frame and moves the player to camera x + 120 unless
		// Game.map.tileAt with first argument 2 returns 1 there. On a hit frame it vibrates and
		// hurts every attackable active actor regardless of reach, for (level - 1) * 20 damage.
		case 38: {
			PlayerState player3 = this;
			stats[4] = player3.stats[5];			
			if (Game.map.tileAt((byte) 2, Game.cameraX + 60 * 2, player3.attrs[9]) != 1) {	
				player3.attrs[8] = (short) (Game.cameraX + 60 * 2);				
			}
			if (player3.canAct()) {
				player3.setAction((short) (0));
			}
			if (player3.busy()) {
				if (player3.isHitFrame()) {										
					Game.vibrate(1, 400);					
					player3.hitLanded = false;
					for (int k = 0; k < Game.activeCount; k++) {
						Actor actor;
						if ((actor = Game.actors[Game.activeIds[k]]) != null							
								&& actor.isAlive() && actor.canBeAttacked()) {
							actor.direction = directionTo(
									actor.attrs[8],
									player3.attrs[8]);
							actor.setAction((short) (13 + player3.getHurtId()));							
							actor
									.onHit(
											player3,
											(Game.spriteSets[player3.attrs[6]]
													.getLevel(player3.attrs[7], player3.anim[0]) - 1) * 20);							
						}
					}
				}
			}
			break;
		}
	case 39: {
		PlayerState player3 = this;
		if (canAct()) {
			player3.setAction((short) (0));				
		}						
		break;
	}
	case 40: {
		PlayerState player3 = this;
		if (canAct()) {
			player3.setAction((short) (0));				
		}						
		break;
	}
	case 41: {
		PlayerState player3 = this;
		if (canAct()) {
			player3.setAction((short) (0));				
		}						
		break;
	}
	case 43: { // 变身
		PlayerState player3 = this;
		// The gauge is pinned at 0 or 100 while the transform plays, so draining cannot revert it
		// mid-animation.
		if (isOriginalForm) {
			transformGauge = 0;
		} else {
			transformGauge = 100;
		}	
		if (player3.canAct()) {
			String str = player3.attrs[6] == 0 ? "变身" : "原始";
			System.out.println("装备为：" + str);
			System.out.println();
			// attrs[6] toggles between sprite sets 0 and 1; leaving set 1 ends in action 21,
			// entering it ends in action 0.
			if (player3.attrs[6] != 0) {
				player3.setAction((short) (21));
			} else {
				player3.setAction((short) (0));
			}
			player3.attrs[6] = (short) (player3.attrs[6] == 0 ? 1 : 0);
			
		}	
		
		break;
	}
	// Action 44 runs in direction 1 at battleSpeed and hands over to action 45 once canAct allows.
	case 44: {
		PlayerState player3 = this;
		
		stats[1] = battleSpeed;
		if (player3.busy()) {	
			player3.refreshStats();
			player3.attackTargets();
			player3.direction = 1; 
			player3.applyDirection();
		}
		if (player3.canAct()) {		
			player3.direction = 1; 
			player3.applyDirection();
			player3.setAction((short) 45);
		} 
		player3.walk(1, battleSpeed, battleSpeed);		
		break;
	}
	// Action 45 steers by input: states 1, 6, 9 and 14 choose direction 5, states 2, 8, 10 and 16
	// choose 7, and 0 or 3 go straight. State 3 slows by 2 only from 8 up; states 4 and 12 speed
	// up by 2 only up to 14. Example: 14 becomes 16, and 16 stays. State 18 drops back to action
	// 44.
	case 45: {
		
		PlayerState player3 = this;
		
		targetFacing = player3.facingOf((short)0);
		player3.updateFrame();
		switch (player3.actionState) {
		case 0:	
			player3.stats[1] = battleSpeed;	
			player3.direction = 1; 		                								
			player3.applyDirection();
			
	  	break;  	    				
	
		case 1:
		case 6:
		case 9:
		case 14:
			
			player3.stats[1] = battleSpeed;	
			player3.direction = 5; 		                								
			player3.applyDirection();
	  	break;							    			
		
		case 2:
		case 8:
		case 10:
		case 16:
			player3.stats[1] = battleSpeed;		
			
			player3.direction = 7; 		                								
	  	player3.applyDirection();
	  	break;							    			
		case 3: 
			if (battleSpeed >= 8) {
				battleSpeed -= 2;	
			}     						
			player3.stats[1] = battleSpeed;			
	  	player3.direction = 1; 		                								
	  	player3.applyDirection();
	  	break;							    			
		
		case 4: 
		case 12:
			System.out.println(battleSpeed);
			if (battleSpeed <= 14) {
				battleSpeed += 2;	
			}		
			System.out.println(battleSpeed);
			player3.stats[1] = battleSpeed;			
	  	player3.direction = 1; 		                								
	  	player3.applyDirection();
	  	break;
		
		case 5:
		case 13:	
			player3.stats[1] = battleSpeed;			
	  	player3.direction = 5; 		                								
	  	player3.applyDirection();
	  	break;    
		case 7:
		case 15:	
			player3.stats[1] = battleSpeed;			
	  	player3.direction = 7; 		                								
	  	player3.applyDirection();
	  	break;						    		
	
		case 18: 
								
			player3.stats[1] = battleSpeed;
	  	player3.direction = 1; 		                								
	  	player3.applyDirection();
	  
	  	player3.setAction((short) 44);	  	
	  	break;
		}

		player3.attackTargets();
		player3.walk(player3.attrs[15], player3.stats[1],						
				player3.stats[1]);
		break;	
	}
	// Action 46 runs like action 44 and hands over to 45 once canAct allows.
	case 46: {
		
		PlayerState player3 = this;
		
		if (player3.canAct()) {
			player3.direction = 1; 												
			player3.applyDirection();
			player3.setAction((short) 45);
		} 
		player3.walk(1, battleSpeed, battleSpeed);						
		break;
	}
	case 100:			
			updateMoveTo(); 
			break;		
		}
		
		// anim[1] advances only while busy and no hit landed this frame.
		if (busy() && !hitLanded) {
			anim[1] += frameStep();
		} 
		
		return false;
	}

	public final void updateGrab() {
		// Target search runs once per grab, only while busy and with no held target. The first
		// active actor found that is reachable, alive, attackable and passes MathUtil.overlap on
		// factions is taken.
		if (busy() && targetIndex == -1) {
			boolean lockTarget = false;
			PlayerState player = this;			
			int k ;
			targetIndex = -1;
			k = 0;
			while (k < Game.activeCount) {
				if (Game.actors[Game.activeIds[k]] != null
						&& player.canReach(Game.actors[Game.activeIds[k]])
						&& Game.actors[Game.activeIds[k]].isAlive()
						&& Game.actors[Game.activeIds[k]].canBeAttacked()
						&& MathUtil.overlap(player.faction(),
								Game.actors[Game.activeIds[k]].getFaction())) {
					player.targetIndex = Game.activeIds[k];
					lockTarget = true;
				} else {
					k ++;
					continue;
				}
				break;
			}

			// The grabbed actor turns to face the player, enters action 10 and is placed one unit
			// in front (by attrs[16]) and one unit up; returning skips movement for this frame.
			if (lockTarget) {				
				Game.actors[targetIndex].targetFacing = oppositeFacing(attrs[16]);				
				Game.actors[targetIndex].setAction((short) 10);
				if (attrs[16] == 0) {
					Game.actors[targetIndex].attrs[8] = (short) (attrs[8] - 1);
				} else {
					Game.actors[targetIndex].attrs[8] = (short) (attrs[8] + 1);
				}
				Game.actors[targetIndex].attrs[9] = (short) (attrs[9] - 1);
				return;
			}
		}
		if (pendingAttack) {
			setAction((short) 0);
		} else {
			switch (actionState) {
			case 0:
				setAction((short) 0);
				break;
			case 1:
			case 2:
			case 3:
			case 4: {
				if (attrs[15] != direction) {
					
					updateFrame();
					applyDirection();
				}
				walk(attrs[15], stats[1], stats[1]);
				break;
			}
			// Grab ignores states 9 to 12.
			case 9:
			case 10:
			case 11:
			case 12:
				break;
			case 17:
				setAction((short) 3);
				break;
		
			case 18: {
				boolean handled = false;
				for (int k = 0; k < AutoPlayer.pickups.size(); k++) {
					Arrow arrow;
					if ((arrow = (Arrow) AutoPlayer.pickups.elementAt(k)) != null
							&& arrow.inReach(this)) {
						arrow.onPickup(Game.player);
						AutoPlayer.pickups.removeElementAt(k);
						handled = true;
						break;
					}
				}
				if (!handled) {
					setAction((short) 5);
				} else {
					setAction((short) 19);
				}
				break;
			}
			case 19:
				setAction((short) 11);
				break;			
			case 20:
				setAction((short) 12);
				break;			
			case 21:
				setAction((short) 13);
				break;			
			case 22:
				setAction((short) 14);
				break;
			}
		}
	}

	/**
	 * When canAct allows, flag 8192 is set, which makes onHit and instantKill ignore damage, hides
	 * the status bar and makes canBeAttacked false; Game.setState(5) is then called.
	 */
	public final void updateDying() {
	
		if (canAct()) {
			setFlag(8192);		
			clearFlag(16);
	    clearFlag(8);
	    Game.setState(5);
		}
		walk(attrs[15], stats[1], stats[1]);
	}

	public final void updateMoveTo() {
		PlayerState player = this;		
		int direction = 1;

		// Moves along x first and only then along y; the order of these tests sets that priority.
		if (player.attrs[8] < player.homeX) {
			direction = 1;			
		} else if (player.attrs[8] > player.homeX) {
			direction = 0;
		} else if (player.attrs[9] < player.homeY) {
			direction = 3; 
		} else if (player.attrs[9] > player.homeY) {
			direction = 2;
		}
		if (direction != player.attrs[15]) {
			player.setDirection((short) direction);
		}
		player.targetFacing = facingOf((short) direction);	
		player.updateFrame();
		boolean moved = player.walk(player.attrs[15], 0, 0);

		if (!moved) {
			player.blockedMoves++;
		}

		// If the previous position was already at or beyond home on the current axis, the position
		// snaps onto home so it cannot oscillate around it.
		switch (player.attrs[15]) {
		case 0:
			if (player.lastX < player.homeX) {
				player.attrs[8] = player.homeX;
			}
			break;
		case 1:
			if (player.lastX > player.homeX) {
				player.attrs[8] = player.homeX;
			}
			break;
		case 2:
			if (player.lastY < player.homeY) {
				player.attrs[9] = player.homeY;
			}
			break;
		case 3:
			if (player.lastY > player.homeY) {
				player.attrs[9] = player.homeY;
			}
			break;
		}

		// Walking home ends on arrival or after four blocked moves, restoring homeDir; only an
		// actor carrying flag 2048 lowers returnCount.
		if (player.blockedMoves >= 4
				|| (player.attrs[8] == player.homeX && player.attrs[9] == player.homeY)) {

				player.setAction((short) 0);
				player.setDirection(player.homeDir);
				player.targetFacing = facingOf(player.homeDir);	
				player.updateFrame();
				if (player.hasFlag(2048)) {
					player.clearFlag(2048);
					returnCount--;
				}	
		}
	}


	public final void render(Graphics g, int px, int py) {	
		// Banner slot 1 stays shown while stats[11] is positive; level-ups raise stats[11] every
		// second level.
		if (stats[11] > 0) {
			if (Banner.slots[1] == null) {
				Banner.show((byte) 1, Game.canvas, (short) 74, 80, 50, null, (byte) -1);
			}
		} else {
			Banner.slots[1] = null;
		}
		animTick += Game.frameDelta;
		Achievements.addProgress((byte) 0, Game.frameDelta);
		if (isStaging) {
			int py2 = py;
			int px2 = px;
			Graphics graphics = g;
			PlayerState player = this;		
			super.render(graphics, px2, py2);
			return;
		}
		Painter painter;
		if ((painter = getPainter()) == null) {
			return;
		}
		
		// Draws mirrored when attrs[16] is 0.
		painter.draw(g, attrs[7], anim[0], px, py, (attrs[16] == 0), paintFlags);
	
		if (!hasFlag(8192)) {
			drawStatus(g, px, py - 50);
		}

		// 升级，并重新计算属性
		if (experience >= experienceNeeded) {	
			PlayerState player = this;
			experience = 0;
			player.stats[0]++;
			if (player.stats[0] % 2 == 0) {
				player.stats[11]++;
			}						
			player.stats[33]++;	
			
			player.recalcStats((byte) 0);
			Actor.paused = true;
			player.dirty = true;
			Banner.show((byte) 0, Game.canvas, (short) 62, 120, 160, null, (byte) 1);
			frameCounter = 0;
		}
	
		bannerVisible = (Banner.slots[0] != null && !Banner.slots[0].isDone());
		// frameCounter != 0 keeps the pause for at least the frame after a level-up.
		if (dirty && !bannerVisible && frameCounter != 0) {
			Actor.paused = false;
			dirty = false;
		}
		frameCounter++;

		if (showTurnNumber) {
			showTurnNumber = false;
			String str = String.valueOf(turnTicks / 50);
			if (turnTicks / 50 != 0) {
				int k;
				// Each digit c uses banner id 10 + (c - '0') and is right-aligned so the last one
				// sits at x 155. Example: "12" places 1 at 180 - 2*25 = 130 and 2 at 155, then
				// banner 32 goes at x 200.
				for (k = 0; k < str.length(); k++) {
					Banner.show(Game.canvas, (short) (10 + str.charAt(k) - 48),
							180 - (str.length() - k) * 25, 70, 0, 0, 0, 0, 0,
							0, null, (byte) 1);
					if (k == str.length() - 1) {
						Banner.show(Game.canvas, (short) 32, 200, 70, 0, 0, 0, 0, 0, 0,
								null, (byte) 1);
					}
				}
			}
		}
		effectVisible = (Banner.slots[5] != null && !Banner.slots[5].isDone());
		// A pending critical flash waits until banner slot 5 is free, then shows banner 39 +
		// MathUtil.random(2) at the hit point.
		if (critFlash && !effectVisible) {		
				int rnd = MathUtil.random(2) + 39;			
				Banner.show((byte) 5, Game.canvas, (short) rnd, hitX,
					hitY, (byte) 1);			
				
			Banner.show((byte) 6, Game.canvas, (short) 61, 120, 160, null, (byte) 1);			
			Game.vibrate(4, 400);
			critFlash = false;
		}
		popupVisible = (Banner.slots[2] != null && !Banner.slots[2].isDone());
		if (pendingHit && !popupVisible) {			
			Banner.show((byte) 2, Game.canvas, (short) 67, attrs[8] - Game.cameraX, attrs[9]
					- Game.cameraY, this, (byte) 1);
			pendingHit = false;
		}
		PlayerState player = this;

		// The bar starts at x 153 + flashTimer*71/50 and is 71 minus that offset wide. Example:
		// flashTimer 25 gives offset 35 and width 36.
		if (player.flashTimer % 50 < 49) {
			player.flashTimer++;
			g.drawImage(Game.powerImage, 228, 88, 10);
			g.setColor(16769536);
			g.fillRect(153 + player.flashTimer * 71 / 50, 87, 71
					- player.flashTimer * 71 / 50, 1);
			g.setColor(16719360);
			g.fillRect(153 + player.flashTimer * 71 / 50, 88, 71
					- player.flashTimer * 71 / 50, 1);
		}		
		
		// The displayed tiers match the damage multipliers in attackTargets: power 5 gives +5%, 20
		// +20%, 30 +50%, 50 +100%, 75 +200%, and 100 +400%.
		int power = player.turnTicks / 50;
		StringBuffer sb = new StringBuffer();
		sb.append("攻击力+");
		int bonus = 0;
		if (power >= 100) {
			bonus = 400;
		} else if (power >= 75) {
			bonus = 200;
		} else if (power >= 50) {
			bonus = 100;
		} else if (power >= 30) {
			bonus = 50;
		} else if (power >= 20) {
			bonus = 20;
		} else if (power >= 5) {
			bonus = 5;
		}
		if (player.attrs[3] >= 11 && player.attrs[3] <= 14) {			
			bonus += player.skills[player.attrs[3] - 11].getBonus()[9];
		}	
		if (!isOriginalForm) {
			// While transformed, the shown bonus becomes twice its value plus 30. Example: 20
			// becomes 70.
			bonus += bonus + 30;
		}
		if (bonus != 0) {		
			sb.append(bonus);
		} 	
		sb.append("%");
		// With no bonus the text is the five-character label and percent sign alone, so the length
		// test hides it.
		if (sb.length() != 5) {		
			int textWidth = sb.length() * Style.fontWidth;
			int textX = 235 - textWidth;			
			HudBar.fillPanel(g, 0, textX, 93, textWidth, Style.lineHeight, 60);
			
			TextPainter.draw(g,sb.toString(),
					(textX + textWidth / 2),
			    (93 + Style.lineHeight / 2), 3, 7729884);
		}
		// Stages whose params[34] is 1 show the round, counted from 1.
		if (Game.stage.params.length > 34) {			
			if (Game.stage.params[34] == 1) {
				g.setColor(0);
				g.fillRect(110, 35, barWidth, Style.lineHeight);

				StringBuffer sb3 = new StringBuffer();
				sb3.append("第");
				sb3.append(Rounds.round + 1);
				sb3.append("轮");
				// 显示当前轮次
				TextPainter.draw(g, sb3.toString(), 110 + barWidth / 2, 35 + Style.lineHeight / 2,
						3, 7729884);				
			}
		}
	
	}

	public final byte[][] getFrames() {
		return null;
	}

	public final boolean canBeAttacked() {
		// Not attackable when HP is exactly -1 or the pet is frozen. Otherwise flags 16 and 8 must
		// be set, 8192 clear, and the current action outside the listed ones.
		if (stats != null && stats[2] == -1
				|| pet != null && pet.isFrozen()) {
			return false;
		} else if (hasFlag(16) && hasFlag(8) && !hasFlag(8192)
				&& attrs[3] != 33 && attrs[3] != 20) {
			if (attrs[3] != 34
					&& attrs[3] != 23 && attrs[3] != 27 && attrs[3] != 11
					&& attrs[3] != 22 && attrs[3] != 39 && attrs[3] != 40
					 && attrs[3] != 41 && attrs[3] != 38) {
				return true;
			}
		}
		return false;
	}

	private void readInput() {
		int index = 0;
		// Keys are read only in mode 4; in any other mode the state stays 0.
		if (Game.mode != 4) {
			actionState = 0;
			return;
		}
		actionState = 0;
		
		// Held direction keys give states 1 to 4, tested in this order, so the first match wins.
		if (KeyInput.isHeld(65)) {
			actionState = 1;
		} else if (KeyInput.isHeld(4098)) {
			actionState = 2;
		} else if (KeyInput.isHeld(260)) {
			actionState = 3;
		} else if (KeyInput.isHeld(1032)) {
			actionState = 4;
		}	
		
		// 按优先级选取已匹配完成的连招
		for (int i = 0; i < stateTable.length; i++) {
			// A completed row claims the state if nothing is set yet. A later row replaces it only
			// with a strictly higher priority, and the replaced row is reset. A row with equal or
			// lower priority stays completed and can claim on a later frame. Example: holding a
			// direction and completing row 5 (priority 2) beats the placeholder priority 1, but
			// row 7 (priority 1) does not.
			if (stateTable[i][0] == -1) {
				if (actionState == 0) {
					actionState = stateTable[i][COL_STATE];
					index = i;
					// An exclusive row whose last key is still held stays completed, so it fires
					// again on following frames; state 18 is cancelled instead when Game.lockFlag
					// is false.
					if (stateTable[i][COL_EXCLUSIVE] == 1 && KeyInput.isHeld(comboKeys[i][comboKeys[i].length - 1])) {
            // 独占按键
						if (!Game.lockFlag && stateTable[i][COL_STATE] == 18) { 
							actionState = 0;
							resetCombo(i);			
						}
					} else {
						if (!Game.lockFlag && stateTable[i][COL_EXCLUSIVE] == 1 && stateTable[i][COL_STATE] == 18) { 
							actionState = 0;
						}
						resetCombo(i);
					}					
				} else {
					if (stateTable[i][COL_PRIORITY] > stateTable[index][COL_PRIORITY]) {						
						resetCombo(index);
						actionState = stateTable[i][COL_STATE];
						index = i;
						if (stateTable[i][COL_EXCLUSIVE] == 1 && KeyInput.isHeld(comboKeys[i][comboKeys[i].length - 1])) {
							if (!Game.lockFlag && stateTable[i][COL_STATE] == 18) {																	
								actionState = 0;
								resetCombo(i);		
							}
						} else {
							if (!Game.lockFlag && stateTable[i][COL_EXCLUSIVE] == 1 && stateTable[i][COL_STATE] == 18) {
								actionState = 0;
							}
							resetCombo(i);
						}							
					}					
				}				
			} else {
				
				// Partly matched rows age by one frame; the timer reaching a multiple of the
				// period resets the row, which with period 6 means six frames without progress.
				if (stateTable[i][0] >= 0) {	
					stateTable[i][COL_TIMER] ++;
	        
					if (stateTable[i][COL_TIMER] % stateTable[i][COL_PERIOD] == 0) {
						resetCombo(i);
					}
				}				
			}			
		}
	}
	// 重置连招匹配状态，i 为 -1 时重置全部；状态为 -2 的行不变
	private void resetCombo(int i) {
		// Index -1 resets every row except the -2 placeholder.
		if (i == -1) {
			for (int j = 0; j < stateTable.length; j++) {
				if (stateTable[j][0] != -2) {
					stateTable[j][0] = 0;
	      	stateTable[j][COL_TIMER] = 0;
				}		
			}
			return;
		}
		if (stateTable[i][0] != -2) {
			stateTable[i][0] = 0;
	    stateTable[i][COL_TIMER] = 0;
		}		
	}

	private void advanceCombos() {
		// On a key press every row in progress must see its next key held to advance, otherwise it
		// restarts; rows at -2 or -1 are skipped.
		for (int i = 0; i < stateTable.length; i++) {
				int k ;
				if ((k = stateTable[i][0]) >= 0) {
					if (KeyInput.isHeld(comboKeys[i][k])) {						
						stateTable[i][0]++;
						stateTable[i][COL_TIMER] = 0;
						if (stateTable[i][0] >= comboKeys[i].length) {						
							stateTable[i][0] = -1;							
						}
					} else {
						resetCombo(i);
					}					
				} 
		
		}
		
	}

	/**
	 * Loops so that a skill which cannot start is replaced by action 0, re-running the full change
	 * (endAction, frame, direction) for it.
	 */
	public final void setAction(short action) {
		// 技能无法释放时改为动作 0 重新执行
		while (true) {
			this.nextAction = action;
			prevState = attrs[3];
			int k = 4;
			endAction();
			lastAction = attrs[3];
			attrs[3] = action;
			idleCount = 0;
			updateFrame(); // 设置当前帧
			applyDirection();
			// Leaving action 0 restarts the chain step.
			switch (lastAction) {
			case 0:
				comboStep = 0;
				break;
			}
			switch (attrs[3]) {
			case 1:
				targetIndex = -1;
				break;
			case 5:
				comboQueue = 0;
				comboStep = 0;			
				targetIndex = -1;
				break;
			case 6:
				comboQueue = 0;			
				comboStep = 1;			
				targetIndex = -1;
				break;
			case 7:
				comboQueue = 0;			
				comboStep = 2;							
				targetIndex = -1;
				break;
			// The fall-through lowers k from 4 once per case passed, so action 11 uses skills[0],
			// 18 uses skills[1], 13 uses skills[2] and 14 uses skills[3].
			case 11:
				k--;
			case 18:
				k--;
			case 13:
				k--;
			case 14:			
				skillLock = 40;
				k--;
				direction = directionOf(attrs[16]);
				applyDirection();
				short cost = skills[k].getCost();
				// An unlearned skill falls back silently; a cooldown or missing stamina also shows
				// a float text. The cost is paid only when all three checks pass.
				if (!skills[k].isLearned()) {
					action = 0;
					continue;
				} else if (skills[k].getCooldown() != 0) {
					Game.floatTexts.addElement(new FloatText(13, "技能冷却中!",attrs[8], attrs[9]));				
					action = 0;
					continue;
				} else if (stats[4] - cost < 0) {
					Game.floatTexts.addElement(new FloatText(9, -1, attrs[8],attrs[9]));
					action = 0;
					continue;
				} else {
					spendStamina(-cost);
				}
			
				skills[k].setCooldown(skills[k].getCooldownTime());
				skillLock = 40;	
				break;
		  case 20:
		    skillLock = 40;	   
		    break;
		  case 33:
		    skillLock = 40;	    
		    break;	 
	    case 34:
	      skillLock = 40;     
	      break;
		  case 43:
		    skillLock = 100;     
		    break;
			}
			switch (attrs[3]) {
			case 5:
			case 6:
			case 7:
				pendingHit = false;
				// A chain swing needs at least stats[17] stamina; otherwise a nested setAction(0)
				// performs the change and this call returns.
				if (stats[4] < stats[17]) {
					setAction((short) 0);	
					Game.floatTexts.addElement(new FloatText(9, -1, attrs[8], attrs[9]));		
					return;
				}
				
				break;

			case 11:
			case 12:
			case 13:
			case 14:
				if (lastAction != action) {
					pendingHit = true;
				}
				skillLock = 40;
				break;			
				 
			default:
				pendingHit = false;
				break;
			}
			
			updateFrame(); 
			
			// The walking speed is the average of the base speed and the speed bonus in stats[21].
			stats[1] = (short) ((baseSpeed() + stats[21]) / 2);
			return;
		}
	}

	private void attackTargets() {
		
		// Damage is dealt only on a hit frame of a busy animation. Chain swings pay stats[17]
		// stamina and action 12 pays the cost of skills[1] per hit; lacking it switches to action
		// 8.
		if (busy() && isHitFrame()) {
			if (attrs[3] == 5 || attrs[3] == 6 || attrs[3] == 7) {
				if (stats[4] < stats[17]) {
					setAction((short) (8));
					Game.floatTexts.addElement(new FloatText(9, -1,
							attrs[8], attrs[9]));
				} else {
					spendStamina(-stats[17]);
				}
			} else {		
				if (attrs[3] == 12) {				
					if (stats[4] < skills[1].getCost()) {
						setAction((short) (8));
						Game.floatTexts.addElement(new FloatText(9,
								-1, attrs[8], attrs[9]));
					} else {
						spendStamina(-skills[1].getCost());
					}				
				}	
			}
			hitLanded = false;			
			for (int i = 0; i < Game.activeCount; i++) {
				Actor actor ;
				
				if ((actor = Game.actors[Game.activeIds[i]]) == null) {
					continue;
				}
		
				if (canReach(actor)&&			
						actor.isAlive()						
						&& actor.canBeAttacked()) {					
        if (MathUtil.overlap(faction(), actor
							.getFaction())) {
          
					// 未闪避时命中
					if ((actor.attrs[3] != 4 && actor.attrs[3] != 5 && actor.attrs[3] != 6
							&& actor.attrs[3] != 7 && actor.attrs[3] != 8
							|| !MathUtil.chance(actor.stats[13] / 3))
							&& (actor.attrs[3] == 4 || actor.attrs[3] == 5 || actor.attrs[3] == 6
									|| actor.attrs[3] == 7 || actor.attrs[3] == 8 || !MathUtil
									.chance(actor.stats[13]))) {	        
						actor.direction = directionTo(actor.attrs[8],
								attrs[8]);
						
						boolean canCross = false;
						if (actor instanceof Monster || actor instanceof CombatUnit) {
							
						} else {
							// A non-monster target caught in actions 4 to 8 sets canCross, which
							// adds 20% damage below and shows banner 79.
							if (actor.attrs[3] == 4 || actor.attrs[3] == 5
									|| actor.attrs[3] == 6 || actor.attrs[3] == 7
									|| actor.attrs[3] == 8) {
								canCross = true;
								Banner.show(Game.canvas, (short) (79), 120, 160, 0,
										0, 0, 0, null, (byte) 1);
							
							}
							int hurtId = getHurtId(); 					  
							System.out.println("hurtid==" + hurtId);
							actor.setAction((short) (13 + hurtId)); // 受击动作
							
						}									
						int weaponLevel = Game.spriteSets[attrs[6]].getLevel(
								attrs[7], anim[0]);
						int rollBase;
						// Base damage is attack plus MathUtil.random(10) percent of attack.
						// Example: attack 200 with a roll of 7 gives 14 + 200 = 214.
						int dmg = (rollBase = MathUtil.random(10) * stats[6] / 100)
								+ stats[6];
						int crit = stats[8];		
						// Below half HP, the pet's stats[27] adds to the crit chance. Example: 40
						// of 100 HP gives 40 <= 50.
						if (stats[2] * 100 / stats[3] <= 50 && pet != null) {
							crit += pet.stats[27];
						}
						
						hitX = actor.attrs[8];
						hitY = actor.attrs[9];												
				
						boolean crit_dmg = MathUtil.chance(crit);
						if (crit_dmg) {
							dmg <<= 1;
							critFlash = true;
							if (actor instanceof Enemy) {
								Enemy enemy;
								(enemy = (Enemy) actor).critHit = true;
							}
						} else {						
							critFlash = false;
							int sfx = MathUtil.random(5) + 33;
							if (attrs[3] == 9 || attrs[3] == 13) {
								sfx = 38;
							} 							
							Banner.show(Game.canvas, (short) sfx, hitX, hitY, (byte)1);    						
							if (actor instanceof Enemy) {
								Enemy enemy;
								(enemy = (Enemy) actor).critHit = false;
							}
						}												
						// Power tiers multiply damage. Example: 214 at power 20 becomes 214 + 42 =
						// 256; at power 100 it becomes 1070.
						int turnLevel;
						if ((turnLevel = turnTicks / 50) >= 100) {
							dmg *= 5;
						} else if (turnLevel >= 75) {
							dmg *= 3;
						} else if (turnLevel >= 50) {
							dmg <<= 1;
						} else if (turnLevel >= 30) {
							dmg += dmg / 2;
						} else if (turnLevel >= 20) {
							dmg += dmg / 5;
						} else if (turnLevel >= 5) {
							dmg += dmg / 20;
						}
						// Skill actions add the skill's flat bonus[4] plus bonus[9] percent of the
						// attack stat, not of the damage so far.
						if (attrs[3] >= 11 && attrs[3] <= 14) {
							int total;
							dmg = (total = dmg
									+ skills[attrs[3] - 11].getBonus()[4]) + stats[6]
									* skills[attrs[3] - 11].getBonus()[9] / 100;
						}
						if (canCross) {
							dmg = (int) (dmg * 1.2);
						}
						if (!isOriginalForm) {
							dmg += dmg;
						}
						actor.onHit(this, dmg);
						if (weaponLevel > 4) {
							Game.vibrate(5, 400);
						}						
						hitLanded = true;
						// A hit extends the power chain by one level and rounds the counter down,
						// restarting its 49-frame window.
						turnTicks += 50;
						turnTicks = turnTicks / 50 * 50;
						flashTimer = 0;					
					} else {
						boolean flag2 = true;
						Enemy enemy;
						// A missed enemy plays action 9 unless it is knocked back or off its
						// ground line.
						if (actor instanceof Enemy
								&& ((enemy = (Enemy) actor).knockedBack || enemy.attrs[9] != enemy.groundY)) {
							flag2 = false;
						}
						if (flag2) {
							actor.setAction((short) 9);
						}
					}
				}
			}
			}
			hitScenery();
		}
	}

	public final boolean onHit(Actor actor, int damage) {
		if (skillLock > 0) {
			return false;
		} else if (hasFlag(8192)) {
			return false;
		} else {			
			// Incoming damage is the attacker's attack plus the given amount minus defence, with a
			// small MathUtil.random(6) value when that is not positive. Example: 120 + 30 - 200
			// becomes a random value.
			int dmg = actor.stats[6] + damage - stats[7];
			if (dmg <= 0) {
				dmg = MathUtil.random(6);
			}
			// While flagTable[44] is 0, a lethal hit leaves 1 HP instead.
			if (Game.flagTable[44] == 0 && stats[2] < dmg) {				
				stats[2] = 1;
			} else {
				stats[2] -= dmg;
			}
			damageTaken += dmg;
			Game.floatTexts.addElement(new FloatText(13, dmg, attrs[8] - 20,
					attrs[9]));
			if (stats[2] <= 0) {
				setAction((short) 33);
				setFlag(16384);
			}
			// Taking damage releases a grabbed actor back to action 1.
			if (targetIndex != -1) {				
				Game.actors[targetIndex].setAction((short) 1);
				targetIndex = -1;
			}
			Game.playerHit = true;
			return true;
		}
	}

	public final void instantKill(int damage) {
		if (hasFlag(8192)) {
			return;
		} else {		
			// Bypasses skillLock and defence and floors HP at 0.
			stats[2] = (short) Math.max(stats[2] - damage, 0);
			if (stats[2] <= 0) {
				setAction((short) 33);
				setFlag(16384);
			}
			return;
		}
	}

	private void hitScenery() {
		// Damages object actors other than AutoPlayers for (sprite level - 1) * 20 and marks the
		// hit for hit-stop.
		for (int i = 0; i < Game.objectCount; i++) {
			Actor actor;
			if ((actor = Game.actors[Game.objectIndices[i]]) != null && !(actor instanceof AutoPlayer) && canReach(actor)
					&& actor.canBeAttacked()
					&& MathUtil.overlap(
							faction(), actor.getFaction())) {			
				  actor.onHit(this, (Game.spriteSets[attrs[6]].getLevel(attrs[7], anim[0]) - 1) * 20);				
					int sfx = MathUtil.random(5) + 33;
					if (attrs[3] == 9 || attrs[3] == 13) {
						sfx = 38;
					}
					Banner.show(Game.canvas, (short) sfx,	actor.attrs[8],	actor.attrs[9], (byte)1);    				
			
				hitLanded = true;
			}
		}
	}



	public final boolean isAttacking() {
		// Actions 5 to 17 count as attacks.
		if (attrs[3] == 5 || attrs[3] == 6
				|| attrs[3] == 7 || attrs[3] == 8 || attrs[3] == 9
				|| attrs[3] == 10 || attrs[3] == 11 || attrs[3] == 12
				|| attrs[3] == 13 || attrs[3] == 14 || attrs[3] == 15
				|| attrs[3] == 16 || attrs[3] == 17) {
			return true;
		} else {
			return false;
		}
	}

 
	public final boolean addCompanion(AutoPlayer ap) {
		if (ap == null) {
			return false;
		}
		else if (companions.size() >= 6) {
			return false;
		}
		ap.petId = nextPetId + 7;
		companions.put(ap.petId + "", ap);
		nextPetId++;
		return true;
	}
	
	// 把宠物放到场景中
	public final void summonPet() {
		if (pet == null) {
			return;
		}
		// If the pet's stored slot no longer holds it, a free slot is taken; when none is free the
		// pet stays unsummoned.
		if (pet.attrs[1] >= Game.actors.length
				|| Game.actors[pet.attrs[1]] != pet) {
			int i;
			if ((i = Game.freeSlot()) == -1) {
				return;
			}
			Game.actors[i] = pet;
			pet.attrs[1] = (short) i;
		}
		pet.clearFlag(8192);
		pet.deployed = true;
		pet.setFlag(16);
		pet.setFlag(8);
		pet.setAction((short) 1);
		// The pet appears 10 units above the player.
		pet.setPosition(attrs[8], (short) (attrs[9] - 10));
	}
	
	// 绑定宠物
	public final boolean bindCompanion(AutoPlayer newPet) {
		// A pet already deployed cannot be bound; any current pet is withdrawn with flag 8192
		// first.
		if (newPet == null || newPet.deployed) {
			return false;
		}
		if (pet != null) {	
			PlayerState player = this;
			if (pet != null) {
				player.pet.deployed = false;
				player.pet.clearFlag(16);
				player.pet.clearFlag(8);				
				player.pet.setFlag(8192);
				player.pet = null;
			}		
		}
		pet = newPet;
		summonPet();
		return true;
	}

	public final void addHp(int delta) {
		stats[2] += delta;		
		Game.floatTexts.addElement(new FloatText(0, delta, attrs[8], attrs[9]));
		refreshStats();
	}

	public final void restoreStamina(int delta, boolean notify) {
		stats[4] += delta;
		Game.floatTexts.addElement(new FloatText(1, delta, attrs[8], attrs[9]));
		refreshStats();
	}

	public final void addExperience(int delta) {
		// The float text shows only for gains.
		experience += delta;
		if (delta > 0) {
			
			Game.floatTexts.addElement(new FloatText(2, delta, attrs[8], attrs[9]));	
		}
	}

	public final void addExp(int value) {
		// exp never falls below stats[10], and the result is clamped to 32767. Example: 32700 +
		// 100 stores 32767.
		if (exp < stats[10]) {
			exp = stats[10];
		}
		if ((exp += value) < 32767) {
			stats[10] = (short) exp;
		} else {
			stats[10] = 32767;
		}
		if (value > 0) {
			Game.floatTexts.addElement(new FloatText(3, value, attrs[8], attrs[9]));
		}
	}

	public final boolean addEquipment(Item item, boolean notify) {
		short max = 0;
		Item otherItem;
		// The new item's props[3] is shifted by the largest id among equipped items of the same
		// kind plus 100. Example: max id 105 and props[3] of 3 give 208.
		for (Enumeration e = equipped.elements(); e.hasMoreElements();) {
			if ((otherItem = (Item) e.nextElement()).getKind() == item.getKind()) {				
				max = (otherItem.getId() > max ? otherItem.getId() : max);
			}
		}
		
		item.props[3] += max + 100;			
		item.props[2] = 1;
		equipped.put(String.valueOf(item.getId()), item);
    // 增加新的装备
		if (notify) {			
			Game.floatTexts.addElement(new FloatText(5, item.getName(), attrs[8], attrs[9]));
		}

		return true;
	}

	public final boolean removeEquipment(Item item, int amount) {
		if (item == null) {
			return false;
		} else { 
			short id = item.getId();
			int count = amount;
			short i = id;
			Item otherItem;
			// Worn items (props[6] == 1) cannot be removed; otherwise the count in props[2] drops,
			// and the entry is deleted at 0 or below.
			if (i >= 0
					&& (otherItem = (Item) equipped.get(String.valueOf(i))) != null
					&& otherItem.props[6] != 1) {
			 
				int j;
				if ((j = otherItem.props[2] - count) > 0) {				
					otherItem.props[2] = (short) j;
				} else {
					equipped.remove(String.valueOf(i));
				}	
				
				return true;
			} else {
				return false;
			}
		}
	}

	public final short[] previewEquip(Item item) {
		int typeIndex = -1;
		// Slots 0 to 4 map to stats indices 22 to 26; any other slot returns Game.player.stats
		// itself, not a snapshot.
		switch (item.getSlot()) {
		case 0:
			typeIndex = 22;
			break;
		case 1:
			typeIndex = 23;
			break;
		case 2:
			typeIndex = 24;
			break;
		case 3:
			typeIndex = 25;
			break;
		case 4:
			typeIndex = 26;
		}
		
		Item itemInSlot;
		short frmBefore;
		if (typeIndex != -1) {

			if ((itemInSlot = (Item) equipped.get(String.valueOf(stats[typeIndex]))) == null) {
				HudBar.statDelta = item.getStats()[7];
			}		
			frmBefore = statTotals[7];
			// The candidate is equipped temporarily, the stats are copied, and the previous item
			// is restored. Each step runs recalcStats(1), which never refills HP or stamina.
			// statDelta holds the change in statTotals[7].
			if (itemInSlot != null) { 

		    Game.player.unequip(itemInSlot);
			}			
			Game.player.equipItem(item);
		  HudBar.statDelta = (short) (statTotals[7] - frmBefore);
		  // 试穿后的属性
		  short[] newAttrs = new short[34];
			for (int i = 0; i < newAttrs.length; i++) {
				newAttrs[i] = Game.player.stats[i];			
			}	
			Game.player.unequip(item);
			if (itemInSlot != null) {
				Game.player.equipItem(itemInSlot);
			}			
			return newAttrs;
		} else {
			return Game.player.stats;
		}
	}

	public final int equipItem(Item item) {
		short max;
		Item otherItem;
		short id = item.getId();
		PlayerState sprite = this;
		// The item must already be in equipped under its id; otherwise the lookup gives null and
		// the props access throws. Code 3 means already worn and code 1 means the level is below
		// getProp(2).
		if ((otherItem = (Item) equipped.get(String.valueOf(id))).props[6] == 1) {
			return 3;
		} else if (sprite.stats[0] < otherItem.getProp(2)) {
			return 1;
		}

		int typeIndex = -1;
		switch (otherItem.getSlot()) {
		case 0:
			typeIndex = 22;
			break;
		case 1:
			typeIndex = 23;
			break;
		case 2:
			typeIndex = 24;
			break;
		case 3:
			typeIndex = 25;
			break;
		case 4:
			typeIndex = 26;
		}
		// The slot's current item is removed first; stats indices 27 to 31 hold props[4] of the
		// item in slots 22 to 26.
		if (sprite.stats[typeIndex] != -1) { // 先卸下该栏已有的装备
			sprite.unequipById(sprite.stats[typeIndex]);
		}
		sprite.stats[typeIndex] = (short) id;
		sprite.stats[typeIndex + 5] = otherItem.props[4];
		sprite.recalcStats((byte) 1);
		otherItem.props[6] = 1;
		// For slot 0 the code string is parsed as a number. Example: 2345 gives hundreds digit 3
		// and val / 1000 = 2, and a nonzero hundreds digit adds class-dependent bonuses.
		if (otherItem.getSlot() == 0) {
			String str = otherItem.getCode();
			int val = Integer.parseInt(str);
			max = (short) (val % 1000 / 100);
			if (max != 0) {				
				switch (sprite.stats[20]) {
				case 0:
					sprite.addBonus(3, val / 1000, 0);		
					break;
				case 1:
					sprite.addBonus(0, max, 0);
					sprite.addBonus(2, val / 1000, 0);					
					break;
				case 2:
					sprite.addBonus(0, val / 1000, 0);
					break;
				}
			}		
		}

		return 0;
	}
	
	// 卸下指定 id 的装备
	private boolean unequipById(int id) {
		// The id must be in equipped and the item's slot must be 0 to 4, or this throws.
		Item item = (Item) equipped.get(String.valueOf(id));
		int index = -1;
		switch (item.getSlot()) {
		case 0:
			index = 22;
			break;
		case 1:
			index = 23;
			break;
		case 2:
			index = 24;
			break;
		case 3:
			index = 25;
			break;
		case 4:
			index = 26;
		}
	
		this.stats[index] = -1;
		this.stats[index + 5] = 0;
		this.recalcStats((byte) 1);
		item.props[6] = 0;
		return true;
	}

	private boolean unequip(Item item) {
		return unequipById(item.getId());
	}
	
  /**
   * 增加物品
   */
	public final boolean addItem(Item item, boolean showPopup) {						
		// This kind of slot-3 item becomes a new companion instead of an inventory entry.
		if (item.props[0] == 1 && item.getSlot() == 3) {
			AutoPlayer p = AutoPlayer.create(-1);
			return Game.player.addCompanion(p);
		} else {
			if (item.getSlot() == 2) {
				// Slot-2 items never stack. Starting at props[3] + 101, the first free inventory
				// key is taken. Example: props[3] of 5 tries 106, then 107, and so on.
				short max = (short) (item.props[3] + 100);
				
				while (inventory.get(String.valueOf(++max)) != null) {
				}
				item.props[3] = max;
				item.props[2] = 1;
				inventory.put(String.valueOf(item.getId()), item);		
				if (showPopup) {
					
					Game.floatTexts.addElement(new FloatText(4, item.getName(), attrs[8], attrs[9]));
				}

				return true;
			}			
			for (Enumeration e = inventory.keys(); e.hasMoreElements();) {
				
				String k;
				Item otherItem;				
				
				// Other items stack onto an existing entry for which Item.isSame holds, adding one
				// to props[2].
				if (Item.isSame(otherItem = (Item) inventory.get(k = (String) e.nextElement()), item)) {			
					++otherItem.props[2];
					
					if (showPopup) {
						Game.floatTexts.addElement(new FloatText(4, item.getName(), attrs[8], attrs[9]));						
					}
					return true;
				}
			}
			
			item.props[2]++;			
			inventory.put(String.valueOf(item.getId()), item);
			if (showPopup) {
				Game.floatTexts.addElement(new FloatText(4, item.getName(), attrs[8], attrs[9]));
			}

			return true;
		}	
	}

	public final boolean addItems(Item item, int amount, boolean showPopup) {
		// Slot 2 and 3 items are added one by one through addItem. A kind-46 companion with the
		// companion list full becomes 10 items of kind 47 and a message instead.
		if (item.getSlot() == 3 || item.getSlot() == 2) {
		
			for (int i = 0; i < amount; i++) {
				Item newComp = Item.create((short) 1, item.props[1]);
				if (showPopup && newComp.getKind() == 46) {  // 宠物栏已满时改送口粮
					if (companions.size() >= 6) {
						Game.showMessage = true;
						Game.message = "由于你的宠物栏已满,送你10个宠物口粮!";
						addItems(Item.create((short) 1, (short)47), 10, false);
					} else {
						addItem(newComp, false);	
					}
				} else {
					addItem(newComp, false);	
				}
			}
			return true;
		}
		Enumeration e = inventory.keys();
		String k;
		Item existingItem;
		// Other items add the whole amount to a matching stack, or are stored with their count
		// raised by amount.
		while (e.hasMoreElements()) {
			k = (String) e.nextElement();
			if (Item.isSame(existingItem = (Item) inventory
					.get(k), item)) {
				existingItem.props[2] += amount;
				return true;
			}
		}
		item.props[2] += amount;
		inventory.put(String.valueOf(item.getId()), item);

		
		return true;
	}

	public final byte useItem(Item item) {
		Item otherItem;
		short id = item.getId();
		PlayerState sprite = this;
		
		if ((otherItem = (Item) inventory.get(String.valueOf(id))) != null
				&& otherItem.props[2] > 0) {
			short[] attributes = otherItem.getStats();
			// Stat 0 restores HP and stat 2 restores stamina, each returning the full code when
			// already at maximum. Other stats become permanent bonusStats through recalcStats(6),
			// which does not refill.
			for (int j = 0; j < attributes.length; j++) {
				if (attributes[j] != 0) {
					switch (j) {
					case 0:
						if (sprite.stats[2] == sprite.stats[3]) {
							return 3;
						} else {
							sprite.addHp((int) attributes[j]);							
							if (sprite.pet != null) {
								sprite.pet.addHp((int) attributes[j]);
							}
						}
						break;
					case 2:
						if (sprite.stats[4] == sprite.stats[5]) {
							return 2;
						} else {
							sprite.restoreStamina(attributes[j], true);
							if (sprite.pet != null) {
								sprite.pet.spendStamina((int) attributes[j]);
							}
						}
						break;
					default:
						sprite.bonusStats[j] += attributes[j];
						sprite.recalcStats((byte) 6);
						break;
					}
				}
			}
			sprite.refreshStats();			
			if (sprite.pet != null) {
				sprite.pet.refreshStats();
			}

			// One unit is used per call; the entry is removed when none are left.
			otherItem.props[2]--;
			if (otherItem.props[2] <= 0) {
				sprite.inventory.remove(String.valueOf(id));
			}
			return 0;			
		}      
		else {
			return 1;
		}
	}
	// 自动使用背包中第一种找到的补给
	public final boolean autoUse(byte key) {                                                                           
		int i;
		Item item;
		// Returns true once an item of the first listed kind present is passed to useItem,
		// whatever code it returns; a key other than 0 or 1 returns false.
		switch (key) {
		case 0:
			
			i = 0;
			Item otherItem;
			while (true) {
				if (i >= potionIds.length) {
					break;
				}
				item = Item.create((short) 1,
						potionIds[i]);
				for (Enumeration e = inventory.elements(); e.hasMoreElements();) {
					if ((otherItem = (Item) e.nextElement()).getKind() == item.getKind()) {						
						useItem(otherItem);
						return true;						
					}
				}						
				i++;
			}
			
			break;
			
		case 1:
			i = 0;
			Item otherItem2;
			while (true) {
				if (i >= elixirIds.length) {
					break;
				}
				item = Item.create((short) 1,
						elixirIds[i]);
				
				for (Enumeration e = inventory.elements(); e.hasMoreElements();) {
					if ((otherItem2 = (Item) e.nextElement()).getKind() == item.getKind()) {						
						useItem(otherItem2);
						return true;						
					}
				}						
				i++;
			}
			
			break;
		}
		
		return false;
	}

	public final boolean dropItem(int itemId, int amount) {
		Item item;
		if ((item = (Item) inventory.get(String.valueOf(itemId))) == null) {
			System.out.println("丢弃的物品不存在，id =  " + (itemId & 0xfff));
			return false;
		}
		
		int k;
		// Dropping the full count or more removes the entry.
		if ((k = item.props[2] - amount) > 0) {
			item.props[2] = (short) k;		
		} else {
			item.props[2] = (short) k;
			inventory.remove(String.valueOf(itemId));			
		}		
		return true;
	}

	public final boolean dropItem(Item item, int amount) {
		return dropItem(item.getId(), amount);
	}

	public static PlayerState resolve(PlayerState player) {
		// Returns the argument unchanged.
		if (player == null) {
			return null;
		} else {
			return player;
		}
	}
	
	public final void setStaging(boolean entering) {
		// Staging switches to sprite set 68 or 75, restarts action 0 and centres the camera 120
		// and 160 units from the player. Leaving restores sprite set 0 and summons the pet unless
		// flagTable[6] is -1.
		if (entering) {	
			isStaging = true; 
			setFlag(16);       						
	    setFlag(8);			
		attrs[6] = (short) (this.appearance == 2 ? 68 : 75);
			this.setAction((short) 0);	
      this.updateFrame();
			this.attrs[7] = 0;
			Game.follow(this, 15); 
			Game.setCamera(this.attrs[8] - 120, this.attrs[9] - 160);   		      
		} else {
			isStaging = false;
			if (Game.flagTable[6] != -1) {
				this.summonPet();			
			}			
			this.attrs[6] = 0;
			this.setAction((short) 0);		
		} 
	}
}
