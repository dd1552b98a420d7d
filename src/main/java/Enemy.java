/*
 * Drives one hostile actor. init turns template attributes in attrs into runtime stats and
 * level-scaled values. update runs once per tick: it applies burn, slow and mark effects,
 * knockback arcs and an optional scripted patrol, then hands over to the combat AI. The AI first
 * picks an intent in currentAction, using seven cooldown counters so one behaviour runs for
 * several ticks, and a state machine on attrs[3] turns that intent into actions through setAction.
 * Damage arrives through onHit, which applies defence, status effects and knockback before
 * takeDamage, while hitPlayer, collideWithEnemies and collideWithObjects deliver this enemy's own
 * blows on hit frames; die pays experience once and then spawns drops. init must run before update
 * or render, since it allocates stats and attackEffect.
 */
import javax.microedition.lcdui.Graphics;

/**
 * attrs[8] and attrs[9] hold the position and attrs[3] the current state number written by
 * setAction. attrs[15] is the direction in use, compared against the direction field and brought
 * in line through applyDirection. stats is rebuilt by init.
 */
public final class Enemy extends Actor {
    /**
     * Burn, slow and mark overlays; onHit starts each one with play when a status roll succeeds,
     * and render draws each only while its flag is set.
     */
    private Sprite burnEffect = new Sprite(Game.canvas, (short) 66, 0, 0, 0, 0, false, 0, 100);
    private Sprite slowEffect = new Sprite(Game.canvas, (short) 66, 0, 0, 0, 0, false, 0, 100);
    private Sprite markEffect = new Sprite(Game.canvas, (short) 66, 0, 0, 0, 0, false, 0, 100);
    /**
     * Created in init and played by the first die call; render draws it once stats[2] is at or
     * below zero, and die only spawns drops while it is still playing.
     */
    private Sprite attackEffect;
    /**
     * Only allocated by init when stats[49] is 1, and render draws it under the same test, so the
     * two checks must stay in step.
     */
    private Sprite shieldEffect;
    /**
     * Height the body returns to. update copies the current y into it on every tick without
     * knockback, so during a knockback arc it keeps the y at which the arc began.
     */
    public short groundY;

    /**
     * Cooldown counters for the AI behaviours, with -1 meaning idle. Each AI branch in update sets
     * its own counter to a start value on entry, counts it down while it runs and sets the others
     * to -1, so after any branch only that branch's counter can be non-negative.
     */
    private int cooldownDownLeft = -1;
    private int cooldownDownRight = -1;
    private int cooldownDown = -1;
    private int cooldownDiag = -1;
    private int cooldownSghtLeft = -1;
    private int cooldownUp = -1;
    private int cooldownRight = -1;

    /**
     * Ticks since the last accepted hit. onHit resets it, and a gap above 5 makes it restore
     * stats[15] from stats[14] before subtracting the new hit.
     */
    private int idleTicks;
    /**
     * Twelve values computed by init from the stat curves for this enemy's level; index 1 is the
     * hit point maximum and index 11 the experience paid by die.
     */
    private short[] levelStats = new short[12];
    /**
     * Current hit points, kept within 0 and maxHp by takeDamage.
     */
    private int hp;
    private int maxHp;

    private boolean burning;
    private boolean slowed;
    public boolean marked;
    private boolean attacking;
    private boolean guarding;
    boolean knockedBack;
    /**
     * Set by the first die call so experience is paid once; later calls go on to the drop phase.
     */
    private boolean rewardGiven;

    /**
     * Dash direction held by the cooldownDownLeft branch after its first ticks; -1 until the first
     * pick.
     */
    private int lastDir = -1;
    /**
     * Whether the slow overlay is still playing, refreshed every tick while slowed.
     */
    private boolean hasFoe;
    /**
     * Knockback arc: update adds knockbackVelX to the y coordinate attrs[9] every second tick and
     * then adds knockbackVelY to knockbackVelX, so knockbackVelY acts as gravity; onHit supplies
     * both.
     */
    private short knockbackVelX;
    private short knockbackVelY;
    private int knockbackTicks;
    /**
     * Remaining ticks of the current status effect. Burn and mark both count it down, and onHit
     * overwrites it whenever the attack carries a status type.
     */
    private int statusTimer;
    private int damagePerTick;

    /**
     * One row per route leg: path id, times to repeat it, repeats done, current step in the path,
     * and the animation to show.
     */
    private short[][] patrolRoute;
    /**
     * Times the whole route has been restarted; compared with stats[36] when the last leg ends.
     */
    private int extraPatrolLoops;

    /**
     * Intent chosen by the AI: 1 to 8 walk and 9 to 16 run in one of eight directions. 17 leads to
     * state 8, 18 to an attack state 4 + attackVariant, and 19 to state 24. 0 means no intent.
     */
    private int currentAction;
    /**
     * Offset added to state 4 when state 1 starts attack intent 18; drawn by MathUtil.random(3)
     * and cleared by setAction whenever state 1 is left.
     */
    private int attackVariant;

    /**
     * Read by takeDamage to draw the damage digits from the second glyph set.
     */
    boolean critHit;
    /**
     * Set for a tick when the wanted direction is opposite the current one; states 2 and 3 then
     * fall back to state 1, which turns before moving on.
     */
    private boolean aggro;

    /**
     * Animation id per state number, indexed by attrs[3] in updateFrame; only element 0 of a row
     * is read.
     */
    private static short[][] stateAnimTable = {
            {0}, {0}, {1}, {2}, {3}, {4}, {5}, {6}, {7},
            {8}, {9},
            {}, {11}, {12}, {13}, {14}, {15}, {16}, {16},
            {17}, {26}, {},
            {20}, {21}, {22}, {24}, {24}, {24}
    };

    /**
     * Must run before the first update. It applies the round level bonus, copies template
     * attributes into a fresh stats array and computes the level stats. It then creates the effect
     * sprites and either starts the patrol route or hands control to the AI with the start action
     * stats[38].
     */
    public final void init() {
        // Raises the level in attrs[46] and the values later copied to stats[40], stats[42] and
        // stats[47] by the same bonus; a second init call would add it again.
        attrs[46] += Rounds.levelBonus;
        attrs[48] += Rounds.levelBonus;
        attrs[50] += Rounds.levelBonus;
        attrs[52] += Rounds.levelBonus;
        // A new array on each call; stats[35] (current route leg) and stats[36] (route repeat
        // count) start at zero here.
        stats = new short[51];
        direction = attrs[15];
        targetFacing = attrs[16];
        stats[16] = attrs[25];
        stats[17] = attrs[26];
        // Width and height of the first detection box default to 600 and 200 when the template
        // leaves them zero or negative; the other box sizes get no default.
        if (stats[16] <= 0) {
            stats[16] = 600;
        }
        if (stats[17] <= 0) {
            stats[17] = 200;
        }
        stats[18] = attrs[27];
        stats[19] = attrs[28];
        stats[20] = attrs[29];
        stats[21] = attrs[30];
        stats[22] = attrs[31];
        stats[23] = attrs[32];
        stats[24] = attrs[33];
        stats[25] = attrs[34];
        stats[26] = attrs[35];
        stats[27] = attrs[36];
        stats[28] = attrs[37];
        stats[31] = attrs[40];
        stats[32] = attrs[41];
        stats[29] = attrs[38];
        stats[30] = attrs[39];
        stats[13] = attrs[23];
        stats[33] = attrs[42];
        stats[34] = attrs[43];
        stats[38] = attrs[44];
        stats[39] = attrs[47];
        stats[40] = attrs[48];
        stats[41] = attrs[49];
        stats[42] = attrs[50];
        stats[43] = attrs[51];
        stats[47] = attrs[52];
        stats[44] = attrs[45];
        stats[45] = attrs[46];
        stats[46] = attrs[55];
        stats[48] = attrs[56];
        stats[49] = attrs[53];
        // Stored one lower than the template value; onHit compares it with the pet's stats[17] to
        // apply the pet's damage reduction.
        stats[50] = (short) (attrs[54] - 1);
        // Every AI behaviour starts idle.
        cooldownDown = -1;
        cooldownUp = -1;
        cooldownDownLeft = -1;
        cooldownSghtLeft = -1;
        cooldownRight = -1;
        cooldownDiag = -1;
        cooldownDownRight = -1;
        Enemy enemy = this;
        // Level for the stat curves, after the bonus added above; stats[44] picks the curve set.
        int level = enemy.stats[45];

        // Each stat is a cubic polynomial of the level, coefficients scaled by 1/100
        for (int i = 0; i < 12; ++i) {
            int cubic = GameData.statCurves[enemy.stats[44]][i][0];
            int quadratic = GameData.statCurves[enemy.stats[44]][i][1];
            int linear = GameData.statCurves[enemy.stats[44]][i][2];
            int constant = GameData.statCurves[enemy.stats[44]][i][3];
            // Each term is divided by 100 on its own, so fractions are dropped per term: at level
            // 10 with coefficients 1, 20, 300 and 500 the value is 10 + 20 + 30 + 5 = 65.
            int value = level * level * level * cubic / 100 + level * level * quadratic / 100 + linear * level / 100 + constant / 100;
            // Curve 1 is the hit point maximum; hp is set from it after the loop.
            if (i == 1) {
                enemy.maxHp = value;
            }
            enemy.levelStats[i] = (short) value;
        }

        // Level stat 1 fills stats[2] and stats[3] and level stat 3 fills stats[4] and stats[5].
        // Level stat 4 becomes stats[6], the damage dealt to others, and 5 becomes stats[7], which
        // onHit subtracts from incoming damage. 6 goes to stats[8] and 7 to stats[1], the movement
        // speed, which setAction later replaces with baseSpeed().
        enemy.stats[2] = enemy.stats[3] = enemy.levelStats[1];
        enemy.hp = enemy.maxHp;
        enemy.stats[4] = enemy.stats[5] = enemy.levelStats[3];
        enemy.stats[6] = enemy.levelStats[4];
        enemy.stats[7] = enemy.levelStats[5];
        enemy.stats[8] = enemy.levelStats[6];
        enemy.stats[1] = enemy.levelStats[7];

        // Made here rather than at declaration, so each init gets a fresh death effect.
        attackEffect = new Sprite(Game.canvas, (short) 66, 0, 0, 0, 0, false, 0, 100);
        if (stats[49] == 1) {
            shieldEffect = new Sprite(Game.canvas, (short) 68, 0, 0, 0, 0, false, -1, 100);
        }
        // attrs[21] selects a route in MapData.routes, or -1 for none. Each route entry gives path
        // id, repeat count and animation, copied with zeroed progress and the step set to 1.
        if (attrs[21] != -1) {
            short[][][] d = MapData.routes;
            patrolRoute = new short[d[enemy.attrs[21]].length][5];

            for (int i = 0; i < patrolRoute.length; ++i) {
                for (int j = 0; j < patrolRoute[0].length; ++j) {
                    enemy.patrolRoute[i][0] = d[enemy.attrs[21]][i][0];
                    enemy.patrolRoute[i][1] = d[enemy.attrs[21]][i][1];
                    enemy.patrolRoute[i][2] = 0;
                    enemy.patrolRoute[i][3] = 1;
                    enemy.patrolRoute[i][4] = d[enemy.attrs[21]][i][2];
                }
            }

            // Patrol mode (stats[37] 0) starts on the first leg's animation; update then moves the
            // body along the route instead of running the AI.
            enemy.setAnimation(enemy.patrolRoute[0][4]);
            enemy.stats[37] = 0;
        } else {
            // No route: go straight to AI mode with the template's start action.
            enemy.stats[37] = 1;
            enemy.setAction(enemy.stats[38]);
        }
    }

    /**
     * State 100 (retreat) uses animation 1; states past the end of the table keep their current
     * animation.
     */
    public final void updateFrame() {
        if (attrs[3] == 100) {
            super.setAnimation((short) 1);
        } else if (attrs[3] < stateAnimTable.length) {
            super.setAnimation(stateAnimTable[attrs[3]][0]);
        }
    }

    /**
     * Negative amounts damage and positive ones heal. hp is clamped to 0..maxHp, the absolute
     * amount is shown as floating digits, and reaching 0 starts the death sequence.
     */
    public final void takeDamage(int amount) {
        hp += amount;

        if (hp < 0) {
            hp = 0;
        } else if (hp > maxHp) {
            hp = maxHp;
        }

        String text = String.valueOf(Math.abs(amount));
        // Digit glyphs are frames 41 to 50, or 51 to 60 for a critical hit. A hit of 23 shows
        // frames 43 and 44, 15 pixels apart and 52 pixels above the body in screen coordinates.
        int baseFrame = 41 + (critHit ? 10 : 0);

        for (int i = 0; i < text.length(); ++i) {
            Banner.show(Game.canvas, (short) (baseFrame + text.charAt(i) - '0'),
                    attrs[8] + i * 15 - Game.cameraX, attrs[9] - 52 - Game.cameraY,
                    0, 0, 0, 0, null, (byte) 1);
        }

        // Death enters hurt state 13. A body at or below groundY goes at once to state 12 with
        // flag 16384; otherwise the state 13 handler in update does so once the animation ends.
        if (hp <= 0) {
            System.out.println("ST_OBJ_STAND_HURT1");

            setAction((short) 13);
            if (attrs[3] != 20 && attrs[9] >= groundY) {
                setAction((short) 12);
                setFlag(16384);
            }
        }
    }

    /**
     * One tick. Status effects, knockback, forced idle and patrol run first; in AI mode the intent
     * is chosen, the wanted direction derived, and then the state machine on attrs[3] acts. Patrol
     * and frozen ticks return before the AI, and every path returns false.
     */
    public final boolean update() {
        // Burn and mark share statusTimer, so a new status from onHit resets the remaining time
        // for both.
        if (burning) {
            --statusTimer;
            if (statusTimer <= 0) {
                burning = false;
            }
            // Damage lands when the remaining ticks are a multiple of Game.frameMillis: with
            // frameMillis 50 and 120 ticks left it lands at 100, 50 and 0.
            if (statusTimer % Game.frameMillis == 0L) {
                takeDamage(-damagePerTick);
            }
        }
        // Slow lasts as long as its overlay animation plays, not by a timer.
        if (slowed) {
            hasFoe = slowEffect == null || slowEffect.isPlaying();
            if (!hasFoe) {
                slowed = false;
            }
        }
        // Mark only counts down while the body stands on its ground line, keeping flag 4096 set
        // meanwhile, and ends when statusTimer reaches zero.
        if (marked && attrs[9] == groundY) {
            setFlag(4096);
            --statusTimer;
            if (statusTimer <= 0) {
                clearFlag(4096);
                marked = false;
            }
        }
        if (knockedBack) {
            // The arc moves every second tick and never above y 0. With groundY 100, velocity -8
            // and gravity 2, y goes 92, 86, 82, 80, 80, 82, 86, 92, 100 and lands on tick 16.
            if (knockbackTicks % 2 == 0 && attrs[9] + knockbackVelX >= 0) {
                attrs[9] += knockbackVelX;
                knockbackVelX += knockbackVelY;
            }
            // Landing, or a launch with no gravity, ends the arc at groundY. A body in state 14
            // moves on to state 27, and attrs[4] drops back from the 100 set by onHit.
            if (attrs[9] >= groundY || knockbackVelY == 0) {
                attrs[9] = groundY;
                if (attrs[3] == 14) {
                    setAction((short) 27);
                }
                attrs[4] = 0;
                knockedBack = false;
            }
            ++knockbackTicks;
        } else {
            // Outside knockback the ground line follows the body, so it holds the last resting y.
            groundY = attrs[9];
        }
        // forceIdle sends the enemy to state 1 except in states 12 to 16, 22 and 26, which must
        // finish first.
        if (forceIdle && attrs[3] != 12 && attrs[3] != 13 && attrs[3] != 14 && attrs[3] != 15
                && attrs[3] != 16 && attrs[3] != 22 && attrs[3] != 26) {
            setAction((short) 1);
        }
        // Patrol mode: move one route step per tick and return before the AI.
        if (stats[37] == 0) {
            Enemy enemy = this;
            if (stats[37] != 1) {
                short[][] paths = MapData.paths;
                // stats[35] is the current leg. The step indexes pairs of x and y offsets in
                // MapData.paths, so step 3 reads entries 6 and 7.
                short pathId = enemy.patrolRoute[enemy.stats[35]][0];
                short step = enemy.patrolRoute[enemy.stats[35]][3];
                int nextX = enemy.attrs[8] + paths[pathId][step << 1];
                int nextY = enemy.attrs[9] + paths[pathId][(step << 1) + 1];
                // A step that would leave the map puts the body half a view in from that edge
                // instead.
                if (nextX <= 0) {
                    nextX = Game.map.viewWidth() >> 1;
                } else if (nextX >= Game.map.width()) {
                    nextX = Game.map.width() - (Game.map.viewWidth() >> 1);
                }
                if (nextY <= 0) {
                    nextY = Game.map.viewHeight() >> 1;
                } else if (nextY >= Game.map.height()) {
                    nextY = Game.map.height() - (Game.map.viewHeight() >> 1);
                }
                enemy.setPosition((short) nextX, (short) nextY);
                // Steps restart at 1, so a path's first offset pair is never applied. After the
                // last pair the leg repeats until its repeat count is reached, and then the next
                // leg starts with its own animation.
                ++enemy.patrolRoute[enemy.stats[35]][3];
                if (enemy.patrolRoute[enemy.stats[35]][3] >= paths[enemy.patrolRoute[enemy.stats[35]][0]].length / 2) {
                    ++enemy.patrolRoute[enemy.stats[35]][2];
                    if (enemy.patrolRoute[enemy.stats[35]][2] < enemy.patrolRoute[enemy.stats[35]][1]) {
                        enemy.patrolRoute[enemy.stats[35]][3] = 1;
                    } else {
                        ++enemy.stats[35];
                        if (enemy.stats[35] < enemy.patrolRoute.length) {
                            enemy.patrolRoute[enemy.stats[35]][2] = 0;
                            enemy.setAnimation(enemy.patrolRoute[enemy.stats[35]][4]);
                        } else if (enemy.stats[36] == -1) {
                            enemy.stats[35] = 0;
                            for (int ix = 0; ix < enemy.patrolRoute.length; ++ix) {
                                for (int jx = 0; jx < enemy.patrolRoute[0].length; ++jx) {
                                    enemy.patrolRoute[ix][2] = 0;
                                    enemy.patrolRoute[ix][3] = 1;
                                }
                            }
                        } else if (enemy.stats[36] > enemy.extraPatrolLoops + 1) {
                            enemy.stats[35] = 0;
                            for (int ix = 0; ix < enemy.patrolRoute.length; ++ix) {
                                for (int jx = 0; jx < enemy.patrolRoute[0].length; ++jx) {
                                    enemy.patrolRoute[ix][2] = 0;
                                    enemy.patrolRoute[ix][3] = 1;
                                }
                            }
                            ++enemy.extraPatrolLoops;
                        } else {
                            enemy.stats[37] = 1;
                            enemy.setAction(enemy.stats[38]);
                        }
                    }
                }
            }
            return false;
        }
        // Frozen enemies skip both the AI and the state machine for this tick.
        if (isFrozen()) {
            return false;
        }
        // idleCount times the waits in states 0, 10 and 23, and idleTicks measures the gap between
        // hits for onHit.
        idleCount++;
        idleTicks++;
        Enemy self = this;
        // Straight-line distance to the player and vertical gap; the reach tests below need dist
        // at most 16 and dy at most 4.
        int dist = MathUtil.sqrt(Math.abs((attrs[8] - Game.player.attrs[8]) * (self.attrs[8] - Game.player.attrs[8]) + (self.attrs[9] - Game.player.attrs[9]) * (self.attrs[9] - Game.player.attrs[9])));
        int dy = Math.abs(self.attrs[9] - Game.player.attrs[9]);
        // Visible area widened by 10 pixels left and right; an enemy outside it takes the chase
        // branch before any other.
        short[] blockRect = new short[]{
                (short) (Game.viewRect[0] - 10), Game.viewRect[1],
                (short) (Game.viewRect[2] + 10), Game.viewRect[3]
        };
        // The off-screen chase uses cooldownDown and cancels any other behaviour.
        if (!MathUtil.contains(self.attrs[8], self.attrs[9], blockRect)) {
            self.cooldownUp = -1;
            self.cooldownDownLeft = -1;
            self.cooldownSghtLeft = -1;
            self.cooldownRight = -1;
            self.cooldownDownRight = -1;
            self.cooldownDiag = -1;
            if (self.cooldownDown < 0) {
                self.cooldownDown = 15;
            } else if (self.cooldownDown >= 0) {
                --self.cooldownDown;
            }
            short direction = self.directionTowards(Game.player.attrs[8], Game.player.attrs[9], 8);
            // Chase intent: 80% run toward the player, then 80% of the remainder walk, else
            // attack, which gives 80%, 16% and 4% overall.
            if (MathUtil.chance(80)) {
                if (Game.map.isBlocked(self.attrs[8] + 16, self.attrs[9]) || Game.map.isBlocked(self.attrs[8] - 16, self.attrs[9])) {
                    self.currentAction = 2;
                }
                switch (direction) {
                    case 0:
                        self.currentAction = 11;
                        break;
                    case 1:
                        self.currentAction = 12;
                        break;
                    case 2:
                        self.currentAction = 9;
                        break;
                    case 3:
                        self.currentAction = 10;
                        break;
                    case 4:
                        self.currentAction = 13;
                        break;
                    case 5:
                        self.currentAction = 14;
                        break;
                    case 6:
                        self.currentAction = 15;
                        break;
                    case 7:
                        self.currentAction = 16;
                }
            } else if (MathUtil.chance(80)) {
                switch (direction) {
                    case 0:
                        self.currentAction = 3;
                        break;
                    case 1:
                        self.currentAction = 4;
                        break;
                    case 2:
                        self.currentAction = 1;
                        break;
                    case 3:
                        self.currentAction = 2;
                        break;
                    case 4:
                        self.currentAction = 5;
                        break;
                    case 5:
                        self.currentAction = 6;
                        break;
                    case 6:
                        self.currentAction = 7;
                        break;
                    case 7:
                        self.currentAction = 8;
                }
            } else {
                self.currentAction = 18;
            }
        } else if (self.cooldownDown >= 0 && self.cooldownUp < 0 && self.cooldownDownLeft < 0 && self.cooldownSghtLeft < 0
                && self.cooldownRight < 0 && self.cooldownDownRight < 0 && self.cooldownDiag < 0
                || MathUtil.intersects(
                        new short[]{
                                (short) (Game.player.attrs[8] - 5), (short) (Game.player.attrs[9] - 20),
                                (short) (Game.player.attrs[8] + 5), Game.player.attrs[9]
                        },
                        new short[]{
                                (short) (self.attrs[8] - self.stats[16] / 2), (short) (self.attrs[9] - self.stats[17] / 2),
                                (short) (self.attrs[8] + self.stats[16] / 2), (short) (self.attrs[9] + self.stats[17] / 2)
                        }) && MathUtil.chance(self.stats[28]) && self.cooldownUp < 0
                && self.cooldownDownLeft < 0 && self.cooldownSghtLeft < 0 && self.cooldownRight < 0
                && self.cooldownDownRight < 0 && self.cooldownDiag < 0) {
            // The cooldownDown branch works like the five after it. It is taken while its own
            // cooldown runs with all others idle, or it starts when the player's 10 by 20 box
            // meets a detection box centred on the enemy (here stats[16] by stats[17]), the roll
            // on stats[28] passes and every other cooldown is idle. Within reach it hands over to
            // an attack; otherwise it walks toward the player.
            if (dist <= 16 && dy <= 4) {
                self.cooldownDown = -1;
                self.cooldownUp = -1;
                self.cooldownDownLeft = -1;
                self.cooldownSghtLeft = -1;
                self.cooldownDiag = -1;
                self.cooldownDownRight = -1;
                // Hands over to the cooldownRight branch, which runs from the next tick since its
                // counter is then the only active one.
                if (self.cooldownRight < 0) {
                    self.cooldownRight = 1;
                } else if (self.cooldownRight >= 0) {
                    --self.cooldownRight;
                }
                self.currentAction = 18;
                self.attackVariant = MathUtil.random(3);
            } else {
                self.cooldownUp = -1;
                self.cooldownDownLeft = -1;
                self.cooldownSghtLeft = -1;
                self.cooldownRight = -1;
                self.cooldownDownRight = -1;
                self.cooldownDiag = -1;
                // Set to 15 on entry and counted down while non-negative, so the branch holds for
                // 17 ticks: the entry tick, 15 ticks down to 0, and one more down to -1.
                if (self.cooldownDown < 0) {
                    self.cooldownDown = 15;
                } else if (self.cooldownDown >= 0) {
                    --self.cooldownDown;
                }
                // Approach on foot in the sector direction toward the player.
                short direction = self.directionTowards(Game.player.attrs[8], Game.player.attrs[9], 8);
                switch (direction) {
                    case 0:
                        self.currentAction = 3;
                        break;
                    case 1:
                        self.currentAction = 4;
                        break;
                    case 2:
                        self.currentAction = 1;
                        break;
                    case 3:
                        self.currentAction = 2;
                        break;
                    case 4:
                        self.currentAction = 5;
                        break;
                    case 5:
                        self.currentAction = 6;
                        break;
                    case 6:
                        self.currentAction = 7;
                        break;
                    case 7:
                        self.currentAction = 8;
                }
            }
        } else if (self.cooldownUp >= 0 && self.cooldownDown < 0 && self.cooldownDownLeft < 0 && self.cooldownSghtLeft < 0
                && self.cooldownRight < 0 && self.cooldownDownRight < 0 && self.cooldownDiag < 0
                || MathUtil.intersects(
                        new short[]{
                                (short) (Game.player.attrs[8] - 5), (short) (Game.player.attrs[9] - 20),
                                (short) (Game.player.attrs[8] + 5), Game.player.attrs[9]
                        },
                        new short[]{
                                (short) (self.attrs[8] - self.stats[18] / 2), (short) (self.attrs[9] - self.stats[19] / 2),
                                (short) (self.attrs[8] + self.stats[18] / 2), (short) (self.attrs[9] + self.stats[19] / 2)
                        }) && MathUtil.chance(self.stats[31]) && self.cooldownDown < 0
                && self.cooldownDownLeft < 0 && self.cooldownSghtLeft < 0 && self.cooldownRight < 0
                && self.cooldownDownRight < 0 && self.cooldownDiag < 0) {
            // Walks toward the player for up to 17 ticks, using toBasicDirection on the sector
            // direction.
            self.cooldownDown = -1;
            self.cooldownDownLeft = -1;
            self.cooldownSghtLeft = -1;
            self.cooldownRight = -1;
            self.cooldownDiag = -1;
            self.cooldownDownRight = -1;
            if (self.cooldownUp < 0) {
                self.cooldownUp = 15;
            } else if (self.cooldownUp >= 0) {
                --self.cooldownUp;
            }
            short direction = self.directionTowards(Game.player.attrs[8], Game.player.attrs[9], 8);
            byte basicDirection = toBasicDirection(direction);
            switch (basicDirection) {
                case 0:
                    self.currentAction = 3;
                    break;
                case 1:
                    self.currentAction = 4;
                    break;
                case 2:
                    self.currentAction = 1;
                    break;
                case 3:
                    self.currentAction = 2;
                    break;
                case 4:
                    self.currentAction = 5;
                    break;
                case 5:
                    self.currentAction = 6;
                    break;
                case 6:
                    self.currentAction = 7;
                    break;
                case 7:
                    self.currentAction = 8;
            }
        } else if (self.cooldownRight >= 0 && self.cooldownUp < 0 && self.cooldownDownLeft < 0 && self.cooldownSghtLeft < 0
                && self.cooldownDown < 0 && self.cooldownDownRight < 0 && self.cooldownDiag < 0
                || MathUtil.intersects(
                        new short[]{
                                (short) (Game.player.attrs[8] - 5), (short) (Game.player.attrs[9] - 20),
                                (short) (Game.player.attrs[8] + 5), Game.player.attrs[9]
                        },
                        new short[]{
                                (short) (self.attrs[8] - self.stats[20] / 2), (short) (self.attrs[9] - self.stats[21] / 2),
                                (short) (self.attrs[8] + self.stats[20] / 2), (short) (self.attrs[9] + self.stats[21] / 2)
                        }) && MathUtil.chance(self.stats[32]) && self.cooldownUp < 0
                && self.cooldownDownLeft < 0 && self.cooldownSghtLeft < 0 && self.cooldownDown < 0
                && self.cooldownDownRight < 0 && self.cooldownDiag < 0) {
            // Within reach this branch yields to cooldownUp without changing currentAction, so
            // last tick's intent stays for now; otherwise it attacks with a random variant for up
            // to 7 ticks.
            if (dist <= 16 && dy <= 4) {
                self.cooldownDown = -1;
                self.cooldownDownLeft = -1;
                self.cooldownSghtLeft = -1;
                self.cooldownRight = -1;
                self.cooldownDiag = -1;
                self.cooldownDownRight = -1;
                if (self.cooldownUp < 0) {
                    self.cooldownUp = 15;
                } else if (self.cooldownUp >= 0) {
                    --self.cooldownUp;
                }
            } else {
                self.cooldownDown = -1;
                self.cooldownUp = -1;
                self.cooldownDownLeft = -1;
                self.cooldownSghtLeft = -1;
                self.cooldownDiag = -1;
                self.cooldownDownRight = -1;
                if (self.cooldownRight < 0) {
                    self.cooldownRight = 5;
                } else if (self.cooldownRight >= 0) {
                    --self.cooldownRight;
                }
                self.currentAction = 18;
                self.attackVariant = MathUtil.random(3);
            }
        } else if (self.cooldownSghtLeft >= 0 && self.cooldownUp < 0 && self.cooldownDownLeft < 0 && self.cooldownRight < 0
                && self.cooldownDown < 0 && self.cooldownDownRight < 0 && self.cooldownDiag < 0
                || MathUtil.intersects(
                        new short[]{
                                (short) (Game.player.attrs[8] - 5), (short) (Game.player.attrs[9] - 20),
                                (short) (Game.player.attrs[8] + 5), Game.player.attrs[9]
                        },
                        new short[]{
                                (short) (self.attrs[8] - self.stats[22] / 2), (short) (self.attrs[9] - self.stats[23] / 2),
                                (short) (self.attrs[8] + self.stats[22] / 2), (short) (self.attrs[9] + self.stats[23] / 2)
                        }) && MathUtil.chance(self.stats[29]) && self.cooldownUp < 0
                && self.cooldownDownLeft < 0 && self.cooldownRight < 0 && self.cooldownDown < 0
                && self.cooldownDownRight < 0 && self.cooldownDiag < 0) {
            // Faces the player only on entry, then holds intent 17 for 7 ticks.
            self.cooldownDown = -1;
            self.cooldownUp = -1;
            self.cooldownDownLeft = -1;
            self.cooldownRight = -1;
            self.cooldownDiag = -1;
            self.cooldownDownRight = -1;
            if (self.cooldownSghtLeft < 0) {
                self.direction = self.directionTowards(Game.player.attrs[8], Game.player.attrs[9], 8);
                self.cooldownSghtLeft = 5;
            } else if (self.cooldownSghtLeft >= 0) {
                --self.cooldownSghtLeft;
            }
            self.currentAction = 17;
        } else if (self.cooldownDownLeft >= 0 && self.cooldownUp < 0 && self.cooldownSghtLeft < 0 && self.cooldownRight < 0
                && self.cooldownDown < 0 && self.cooldownDownRight < 0 && self.cooldownDiag < 0
                || MathUtil.intersects(
                        new short[]{
                                (short) (Game.player.attrs[8] - 5), (short) (Game.player.attrs[9] - 20),
                                (short) (Game.player.attrs[8] + 5), Game.player.attrs[9]
                        },
                        new short[]{
                                (short) (self.attrs[8] - self.stats[24] / 2), (short) (self.attrs[9] - self.stats[25] / 2),
                                (short) (self.attrs[8] + self.stats[24] / 2), (short) (self.attrs[9] + self.stats[25] / 2)
                        }) && MathUtil.chance(self.stats[30]) && self.cooldownUp < 0
                && self.cooldownSghtLeft < 0 && self.cooldownRight < 0 && self.cooldownDown < 0
                && self.cooldownDownRight < 0 && self.cooldownDiag < 0) {
            // Same reach test as the first branch: an attack on cooldownRight when close,
            // otherwise a dash on cooldownDownLeft.
            if (dist <= 16 && dy <= 4) {
                self.cooldownDown = -1;
                self.cooldownUp = -1;
                self.cooldownDownLeft = -1;
                self.cooldownSghtLeft = -1;
                self.cooldownDiag = -1;
                self.cooldownDownRight = -1;
                if (self.cooldownRight < 0) {
                    self.cooldownRight = 1;
                } else if (self.cooldownRight >= 0) {
                    --self.cooldownRight;
                }
                self.currentAction = 18;
                self.attackVariant = MathUtil.random(3);
            } else {
                self.cooldownDown = -1;
                self.cooldownUp = -1;
                self.cooldownRight = -1;
                self.cooldownSghtLeft = -1;
                self.cooldownDiag = -1;
                self.cooldownDownRight = -1;
                if (self.cooldownDownLeft < 0) {
                    self.cooldownDownLeft = 15;
                } else if (self.cooldownDownLeft >= 0) {
                    --self.cooldownDownLeft;
                }
                // The dash direction is only picked during the first ticks of the run
                if (self.cooldownDownLeft > 10) {
                    self.lastDir = self.directionTowards(Game.player.attrs[8], Game.player.attrs[9], 8);
                }
                // With the start value 15 the direction is refreshed while the counter is 15 to
                // 11, then held for the rest of the dash.
                switch (self.lastDir) {
                    case 0:
                        self.currentAction = 11;
                        break;
                    case 1:
                        self.currentAction = 12;
                        break;
                    case 2:
                        self.currentAction = 9;
                        break;
                    case 3:
                        self.currentAction = 10;
                        break;
                    case 4:
                        self.currentAction = 13;
                        break;
                    case 5:
                        self.currentAction = 14;
                        break;
                    case 6:
                        self.currentAction = 15;
                        break;
                    case 7:
                        self.currentAction = 16;
                }
            }
        } else if (self.cooldownDownRight >= 0 && self.cooldownUp < 0 && self.cooldownDownLeft < 0 && self.cooldownRight < 0
                && self.cooldownDown < 0 && self.cooldownSghtLeft < 0 && self.cooldownDiag < 0
                || MathUtil.intersects(
                        new short[]{
                                (short) (Game.player.attrs[8] - 5), (short) (Game.player.attrs[9] - 20),
                                (short) (Game.player.attrs[8] + 5), Game.player.attrs[9]
                        },
                        new short[]{
                                (short) (self.attrs[8] - self.stats[26] / 2), (short) (self.attrs[9] - self.stats[27] / 2),
                                (short) (self.attrs[8] + self.stats[26] / 2), (short) (self.attrs[9] + self.stats[27] / 2)
                        }) && MathUtil.chance(self.stats[33]) && self.cooldownUp < 0
                && self.cooldownDownLeft < 0 && self.cooldownRight < 0 && self.cooldownDown < 0
                && self.cooldownSghtLeft < 0 && self.cooldownDiag < 0) {
            // Faces the player on every tick of this branch and holds intent 19 for 7 ticks.
            self.cooldownDown = -1;
            self.cooldownUp = -1;
            self.cooldownDownLeft = -1;
            self.cooldownRight = -1;
            self.cooldownDiag = -1;
            self.cooldownSghtLeft = -1;
            if (self.cooldownDownRight < 0) {
                self.cooldownDownRight = 5;
            } else if (self.cooldownDownRight >= 0) {
                --self.cooldownDownRight;
            }
            self.direction = self.directionTowards(Game.player.attrs[8], Game.player.attrs[9], 8);
            self.currentAction = 19;
        }
        // If no branch matched, currentAction keeps last tick's intent.
        Enemy current = this;
        current.aggro = false;
        // Facing follows the player even when the intent does not move the body.
        current.targetFacing = facingOf(current.directionTowards(Game.player.attrs[8], Game.player.attrs[9], 8));
        // Walk and run intents of the same heading share one direction value; intents 0 and 17 to
        // 19 leave direction unchanged.
        switch (current.currentAction) {
            case 1:
            case 9:
                current.direction = 2;
                break;
            case 2:
            case 10:
                current.direction = 3;
                break;
            case 3:
            case 11:
                current.direction = 0;
                break;
            case 4:
            case 12:
                current.direction = 1;
                break;
            case 5:
            case 13:
                current.direction = 4;
                break;
            case 6:
            case 14:
                current.direction = 5;
                break;
            case 7:
            case 15:
                current.direction = 6;
                break;
            case 8:
            case 16:
                current.direction = 7;
        }

        // Set when the wanted direction is the exact opposite of the current one
        if (current.direction == 2 && current.attrs[15] == 3) {
            current.aggro = true;
        } else if (current.direction == 3 && current.attrs[15] == 2) {
            current.aggro = true;
        } else if (current.direction == 0 && current.attrs[15] == 1) {
            current.aggro = true;
        } else if (current.direction == 1 && current.attrs[15] == 0) {
            current.aggro = true;
        } else if (current.direction == 4 && current.attrs[15] == 7) {
            current.aggro = true;
        } else if (current.direction == 7 && current.attrs[15] == 4) {
            current.aggro = true;
        } else if (current.direction == 5 && current.attrs[15] == 6) {
            current.aggro = true;
        } else if (current.direction == 6 && current.attrs[15] == 5) {
            current.aggro = true;
        }

        // Key-frame hook runs before the state handlers.
        if (isKeyFrame()) {
            current.onKeyFrame();
        }
        // State machine on attrs[3]. Each case either continues its state or moves on through
        // setAction, which restarts the animation and idleCount.
        switch (attrs[3]) {
            case 0:
                current = this;
                // States 0 and 23 wait 40 ticks, counted from the setAction that entered them.
                if (current.idleCount > 40) {
                    current.setAction((short) 1);
                }
                break;
            case 1:
                current = this;
                // State 1 turns intent into a state. A walk intent first turns in place if needed,
                // then enters walk state 2; a run intent enters state 3. Intent 17 enters state 8,
                // 18 an attack state from 4 upward, and 19 state 24.
                switch (current.currentAction) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        if (current.attrs[15] != current.direction) {
                            current.resetAnimation();
                            current.applyDirection();
                        } else {
                            current.setAction((short) 2);
                        }
                        break;
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                        current.setAction((short) 3);
                        break;
                    case 17:
                        current.setAction((short) 8);
                        break;
                    case 18:
                        current.setAction((short) (4 + current.attackVariant));
                        break;
                    case 19:
                        current.setAction((short) 24);
                }
                break;
            case 2:
                // State 2 walks; see chooseAction.
                chooseAction();
                break;
            case 3:
                current = this;
                // State 3 moves at stats[1] and can hit the player on key frames. A reversal
                // returns to state 1, and intents 17, 18 and 19 jump to states 8, 7 and 24.
                if (current.aggro) {
                    current.setAction((short) 1);
                    break;
                }
                switch (current.currentAction) {
                    case 0:
                        current.setAction((short) 1);
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        if (current.attrs[15] != current.direction) {
                            current.resetAnimation();
                            current.applyDirection();
                        }
                        current.walk(current.attrs[15], current.stats[1], current.stats[1]);
                        break;
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                        if (current.attrs[15] != current.direction) {
                            current.resetAnimation();
                            current.applyDirection();
                        }
                        current.walk(current.attrs[15], current.stats[1], current.stats[1]);
                        break;
                    case 17:
                        current.setAction((short) 8);
                        break;
                    case 18:
                        current.setAction((short) 7);
                        break;
                    case 19:
                        current.setAction((short) 24);
                }
                if (current.isKeyFrame()) {
                    current.hitPlayer();
                }
                break;
            case 4:
            case 5:
            case 6:
                current = this;
                // Attack states 4 to 6 set direction from oppositeFacing(attrs[16]), keep moving
                // and hit on key frames. When their animation ends they leave according to the
                // current intent, while intents 17 and 19 switch at once.
                this.direction = oppositeFacing(current.attrs[16]);
                current.applyDirection();
                current.walk(current.attrs[15], current.stats[1], current.stats[1]);
                if (current.isKeyFrame()) {
                    current.hitPlayer();
                }
                switch (current.currentAction) {
                    case 0:
                        if (current.isAnimationDone()) {
                            current.setAction((short) 1);
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        if (current.isAnimationDone()) {
                            current.setAction((short) 2);
                        }
                        if (current.attrs[15] != current.direction) {
                            current.resetAnimation();
                            current.applyDirection();
                        }
                        break;
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                        if (current.isAnimationDone()) {
                            current.setAction((short) 3);
                        }
                        if (current.attrs[15] != current.direction) {
                            current.resetAnimation();
                            current.applyDirection();
                        }
                        break;
                    case 17:
                        current.setAction((short) 8);
                        break;
                    case 18:
                        if (current.isAnimationDone()) {
                            current.setAction((short) 1);
                        }
                        break;
                    case 19:
                        current.setAction((short) 24);
                }
                break;
            case 7:
                current = this;
                // States 7 and 8 move and hit until their animation ends, then return to state 1.
                if (current.isAnimationDone()) {
                    current.setAction((short) 1);
                }
                current.walk(current.attrs[15], current.stats[1], current.stats[1]);
                if (current.isKeyFrame()) {
                    current.hitPlayer();
                }
                break;
            case 8:
                current = this;
                if (current.isAnimationDone()) {
                    current.setAction((short) 1);
                }
                current.walk(current.attrs[15], current.stats[1], current.stats[1]);
                if (current.isKeyFrame()) {
                    current.hitPlayer();
                }
                break;
            case 9:
                current = this;
                isHitFrame();
                // State 9 keeps turning toward the player and, when its animation ends, may chain
                // into another attack.
                current.direction = directionOf(facingOf(current.directionTowards(Game.player.attrs[8], Game.player.attrs[9], 8)));
                current.applyDirection();
                if (current.isAnimationDone()) {
                    // The chain rolls stats[34], then 30% for state 4 if stats[32] is non-zero,
                    // else 30% for state 5 under the same test, else 30% for state 8 if stats[29]
                    // is non-zero. If all three fail nothing changes this tick, and a failed
                    // stats[34] roll returns to state 1.
                    if (MathUtil.chance(current.stats[34])) {
                        if (MathUtil.chance(30) && current.stats[32] != 0) {
                            current.setAction((short) 4);
                        } else if (MathUtil.chance(30) && current.stats[32] != 0) {
                            current.setAction((short) 5);
                        } else if (MathUtil.chance(30) && current.stats[29] != 0) {
                            current.setAction((short) 8);
                        }
                    } else {
                        current.setAction((short) 1);
                    }
                }
                current.walk(current.attrs[15], current.stats[1], current.stats[1]);
                if (current.isKeyFrame()) {
                    current.hitPlayer();
                }
                break;
            case 10:
                current = this;
                // State 10 ends after 30 ticks or once the player has no target, releasing the
                // player to state 0 as well.
                if (current.idleCount > 30 || Game.player.targetIndex == -1) {
                    current.setAction((short) 1);
                    Game.player.setAction((short) 0);
                }
                break;
            case 12:
            case 26:
                // Death states call die every tick: the first call pays the reward and later ones
                // spawn drops.
                die();
                break;
            case 13:
                current = this;
                // Hurt state: waits for both the animation and any knockback arc to end, then
                // snaps to the ground line and resumes, or enters death state 12 if hp is gone.
                if (current.isAnimationDone() && !current.knockedBack) {
                    current.attrs[9] = current.groundY;
                    current.setAction((short) 1);
                    if (current.hp <= 0) {
                        current.setAction((short) 12);
                        current.setFlag(16384);
                    }
                }
                current.walk(current.attrs[15], current.baseSpeed(), current.stats[1]);
                // Key frames can carry a speed that replaces stats[1] for the rest of the hurt
                // move.
                if (current.isKeyFrame() && current.frameSpeed() != 0) {
                    current.stats[1] = (short) current.frameSpeed();
                }
                break;
            case 14:
                current = this;
                if (current.isAnimationDone() && !current.knockedBack) {
                    current.attrs[9] = current.groundY;
                    current.setAction((short) 1);
                }
                current.walk(current.attrs[15], current.baseSpeed(), current.stats[1]);
                break;
            case 15:
                current = this;
                if (current.isAnimationDone()) {
                    current.setAction((short) 22);
                }
                // States 15 and 16 strike hostile actors and objects in the attack box while
                // moving. A struck enemy is itself put in state 16, so hits can chain through a
                // crowd.
                current.collideWithEnemies();
                current.walk(current.attrs[15], current.stats[1], current.stats[1]);
                break;
            case 16:
                current = this;
                if (current.isAnimationDone()) {
                    current.setAction((short) 22);
                }
                current.collideWithEnemies();
                current.walk(current.attrs[15], current.stats[1], current.stats[1]);
                break;
            case 17:
            case 18:
                current = this;
                // States 17 and 18 lead into state 10 when their animation ends.
                if (current.isAnimationDone()) {
                    current.setAction((short) 10);
                }
                break;
            case 19:
                current = this;
                if (current.isAnimationDone()) {
                    current.setAction((short) 22);
                }
                current.walk(current.attrs[15], current.stats[1], current.stats[1]);
                break;
            case 20:
                current = this;
                if (current.isAnimationDone()) {
                    // State 20 ends in death state 26 only if hp ran out meanwhile.
                    if (current.hp <= 0) {
                        current.setAction((short) 26);
                        current.setFlag(16384);
                    } else {
                        current.setAction((short) 22);
                    }
                }
                current.collideWithEnemies();
                current.walk(current.attrs[15], current.stats[1], current.stats[1]);
                break;
            case 22:
                current = this;
                if (current.isAnimationDone()) {
                    current.setAction((short) 1);
                }
                break;
            case 23:
                current = this;
                if (current.idleCount > 40) {
                    current.setAction((short) 1);
                }
                break;
            case 24:
                current = this;
                // State 24 acts on key frames. A missile type in attrs[22] is fired from the
                // attack box's x at body height, with the facing flag attrs[16] == 0 and the box's
                // vertical distance from the feet as height; a negative attrs[22] gives a melee
                // hit instead.
                if (isKeyFrame()) {
                    if (current.attrs[22] >= 0) {
                        short boxX = current.getAttackBox()[0];
                        short boxY = current.getAttackBox()[1];
                        Missile.fire("Enemy " + current.attrs[1] + ": bulletID=" + current.attrs[22], current.attrs[22], current.attrs[16] == 0, boxX, current.attrs[9],
                                Math.abs(boxY - current.attrs[9]), current);
                    } else {
                        current.hitPlayer();
                    }
                }
                if (current.isAnimationDone()) {
                    current.setAction((short) 1);
                }
                break;
            case 27:
                toggleGuard();
                break;
            case 100:
                retreat();
        }

        // hitPlayer clears attacking at each hit frame and sets it only when a hit connects. After
        // a connecting hit, the key-frame advance of anim[1] therefore pauses until a later hit
        // frame misses.
        if (isKeyFrame() && !attacking) {
            anim[1] += frameStep();
        }

        return false;
    }

    /**
     * State 27: the first animation end raises guarding and keeps the state, and the second leaves
     * for state 22 and clears it. Key frames can hit the player throughout.
     */
    private void toggleGuard() {
        if (isAnimationDone()) {
            if (guarding) {
                setAction((short) 22);
                guarding = false;
                return;
            }
            guarding = true;
        }
        if (isKeyFrame()) {
            hitPlayer();
        }
    }

    /**
     * Handler for walk state 2. A reversal returns to state 1 and walk intents keep walking,
     * turning if needed; every other intent moves to the state state 1 would pick.
     */
    public final void chooseAction() {
        if (aggro) {
            setAction((short) 1);
            return;
        }
        switch (currentAction) {
            case 0:
                setAction((short) 1);
                return;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (attrs[15] != direction) {
                    resetAnimation();
                    applyDirection();
                }
                walk(attrs[15], stats[1], stats[1]);
                return;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                setAction((short) 3);
                return;
            case 17:
                setAction((short) 8);
                return;
            case 18:
                setAction((short) (4 + attackVariant));
                return;
            case 19:
                setAction((short) 24);
        }
    }

    /**
     * Called every tick in states 12 and 26. The first call pays experience and starts the death
     * effect. Once the animation is done and that effect still plays, it spawns drops and marks
     * the body with flag 8192; each call also walks at stats[1].
     */
    public final void die() {
        if (!rewardGiven) {
            // Reward from level stat 11: a pet adds stats[32] percent and receives half the
            // result, then the amount doubles when the enemy is more than 6 levels above the
            // player. 40 with a 25% pet gives 50 and the pet gets 25; at enemy level 20 against
            // player level 12 the player gains 100.
            int baseDmg = levelStats[11];

            if (Game.player.pet != null) {
                baseDmg += baseDmg * Game.player.pet.stats[32] / 100;
            }
            if (Game.player.pet != null) {
                Game.player.pet.stats[15] += baseDmg / 2;
            }
            if (Game.player.stats[0] + 6 < stats[45]) {
                baseDmg += baseDmg;
            }

            Game.player.experience += baseDmg;
            attackEffect.play(Game.canvas, (short) 66, 120, 160, false, 1);
            idleCount = 2;
            rewardGiven = true;
        } else if (isAnimationDone() && attackEffect.isPlaying()) {
            // Counts drops so far from -1; the weapon drop shifts 4 pixels right per earlier drop,
            // so it lands 4 pixels off when a material also dropped.
            int dropIndex = -1;
            short luck = Game.player.stats[32];
            Actor pooled;
            // Material drop: id stats[39] (-1 for none) and chance stats[40] plus the player's
            // luck stats[32]. The pickup is a copy of the shared item template with its sprite
            // frame from GameData.materials, kind 2 in stats[14] and the id in stats[15].
            if (stats[39] != -1 &&
                    MathUtil.chance(stats[40] + luck) && (pooled = Game.getActor(Arrow.itemTemplateId)) instanceof Arrow) {
                ++dropIndex;
                Arrow drop = (Arrow) Game.copyActor(pooled, false);
                if (drop != null) {
                    drop.setPosition((short) attrs[8], (short) (groundY + 3));
                    drop.attrs[7] = GameData.materials[stats[39]][0];
                    drop.stats[14] = 2;
                    drop.stats[15] = stats[39];
                    AutoPlayer.pickups.addElement(drop);
                }
            }

            // Weapon drop: chance stats[42] plus luck, id stats[41], frame from GameData.weapons,
            // kind 0.
            Actor pooledItem;
            if (MathUtil.chance(stats[42] + luck) &&
                    stats[41] != -1 && (pooledItem = Game.getActor(Arrow.itemTemplateId)) instanceof Arrow) {
                ++dropIndex;
                Arrow drop;
                if ((drop = (Arrow) Game.copyActor(pooledItem, false)) != null) {
                    drop.setPosition((short) (attrs[8] + (dropIndex << 2)), (short) (groundY + 3));
                    drop.attrs[7] = GameData.weapons[stats[41]][0];
                    drop.stats[14] = 0;
                    drop.stats[15] = stats[41];
                    AutoPlayer.pickups.addElement(drop);
                }
            }

            // Missile pickups: one roll on stats[48] plus luck, then stats[46] copies of the
            // missile template at the same spot.
            if (MathUtil.chance(stats[48] + luck) && stats[46] != 0) {
                for (int i = 0; i < stats[46]; ++i) {
                    Actor pooledMissile;
                    Missile missile;
                    if ((pooledMissile = Game.getActor(Arrow.missileTemplateId)) instanceof Missile &&
                            (missile = (Missile) Game.copyActor(pooledMissile, false)) != null) {
                        missile.setPosition(attrs[8], (short) (groundY + 3));
                        AutoPlayer.pickups.addElement(missile);
                    }
                }
            }

            // Flag 8192 hides the health bar and makes onHit skip damage; flags 16 and 8 are both
            // required by canBeAttacked.
            setFlag(8192);
            clearFlag(16);
            clearFlag(8);
            statusTimer = 0;
        }
        walk(attrs[15], stats[1], stats[1]);
    }

    /**
     * State 100 walks back to homeX and homeY, x first, then y. Direction 1 is picked while x is
     * below homeX, 0 while above, 3 while y is below homeY and 2 while above. Once home, or after
     * 4 blocked moves, the enemy stands in homeDir in state 1.
     */
    public final void retreat() {
        Enemy enemy = this;
        int direction = 1;
        if (enemy.attrs[8] < enemy.homeX) {
            direction = 1;
        } else if (enemy.attrs[8] > enemy.homeX) {
            direction = 0;
        } else if (enemy.attrs[9] < enemy.homeY) {
            direction = 3;
        } else if (enemy.attrs[9] > enemy.homeY) {
            direction = 2;
        }
        // Turning only when needed avoids restarting the walk animation on every tick.
        if (direction != enemy.attrs[15]) {
            enemy.setDirection((short) direction);
            enemy.targetFacing = facingOf((short) direction);
            enemy.resetAnimation();
        }
        // A false result from walk is counted in blockedMoves, which ends the retreat at 4.
        if (!enemy.walk(enemy.attrs[15], 0, 0)) {
            ++enemy.blockedMoves;
        }
        // Snap onto the home point once it has been passed
        switch (enemy.attrs[15]) {
            case 0:
                if (enemy.lastX < enemy.homeX) {
                    enemy.attrs[8] = enemy.homeX;
                }
                break;
            case 1:
                if (enemy.lastX > enemy.homeX) {
                    enemy.attrs[8] = enemy.homeX;
                }
                break;
            case 2:
                if (enemy.lastY < enemy.homeY) {
                    enemy.attrs[9] = enemy.homeY;
                }
                break;
            case 3:
                if (enemy.lastY > enemy.homeY) {
                    enemy.attrs[9] = enemy.homeY;
                }
                break;
            default:
                break;
        }
        // Clearing flag 2048 in the same step makes returnCount drop only once per return.
        if (enemy.blockedMoves >= 4 || enemy.attrs[8] == enemy.homeX && enemy.attrs[9] == enemy.homeY) {
            enemy.setAction((short) 1);
            enemy.setDirection(enemy.homeDir);
            enemy.targetFacing = facingOf(enemy.homeDir);
            enemy.resetAnimation();
            if (enemy.hasFlag(2048)) {
                enemy.clearFlag(2048);
                returnCount--;
            }
        }
    }

    /**
     * The body is drawn at the given screen position, flipped when attrs[16] is 0; the overlays
     * use world position minus the camera instead.
     */
    public final void render(Graphics graphics, int x, int y) {
        Painter painter;
        if ((painter = getPainter()) == null) {
            return;
        } else {
            painter.draw(graphics, attrs[7], anim[0], x, y, attrs[16] == 0);
            if (!hasFlag(8192)) {
                drawHealthBar(graphics, hp, maxHp);
                drawStatus(graphics, x, y - 50);
            }

            if (burning) {
                burnEffect.draw(graphics, attrs[8] - Game.cameraX, attrs[9] - 40 - Game.cameraY, 100);
            }

            if (slowed) {
                slowEffect.draw(graphics, attrs[8] - Game.cameraX, attrs[9] - Game.cameraY, 100);
            }

            if (marked) {
                markEffect.draw(graphics, attrs[8] - Game.cameraX, attrs[9] - Game.cameraY, 100);
            }

            // The death effect shows once stats[2], lowered by each damaging hit in onHit, is at
            // or below zero.
            if (stats[2] <= 0) {
                attackEffect.draw(graphics, attrs[8] - Game.cameraX, attrs[9] - Game.cameraY, 100);
            }

            if (stats[49] == 1) {
                shieldEffect.draw(graphics, attrs[8] - Game.cameraX, attrs[9] - Game.cameraY, 100);
            }

        }
    }

    public final byte[][] getFrames() {
        return null;
    }

    /**
     * No hits while dead or in states 12 and 26. Otherwise hits need flags 16 and 8 without 8192,
     * and a state other than 12, 20, 22, 26 and 27. State 13 accepts hits only with fewer than 8
     * frames left, and states 15 and 16 only when frameCount() - frameIndex() is negative; a
     * marked enemy is attackable regardless.
     */
    public final boolean canBeAttacked() {
        if (stats != null && hp <= 0 ||
                attrs[3] == 12 || attrs[3] == 26) {
            return false;
        }

        if (hasFlag(16) && hasFlag(8) && !hasFlag(8192) &&
                attrs[3] != 12 && (attrs[3] != 13 || frameCount() - frameIndex() < 8) &&
                (attrs[3] != 15 || frameCount() - frameIndex() < 0) &&
                (attrs[3] != 16 || frameCount() - frameIndex() < 0) &&
                attrs[3] != 22 && attrs[3] != 26 && attrs[3] != 20 && attrs[3] != 27) {
            return true;
        }
        if (marked) {
            return true;
        }

        return false;
    }

    /**
     * Every state change goes through here. It records prevState, restarts idleCount, animation
     * and direction, and reloads the animation and base speed for the new state.
     */
    public final void setAction(short action) {
        prevState = attrs[3];
        attrs[3] = action;
        idleCount = 0;
        resetAnimation();
        applyDirection();
        // State 1 reads attackVariant before calling this, so clearing it on leaving state 1 does
        // not change the attack just chosen.
        switch (prevState) {
            case 1:
                attackVariant = 0;
        }

        switch (attrs[3]) {
            // Entering state 10 also ends patrol mode; the case falls through so animation and
            // speed are still updated.
            case 10:
                stats[37] = 1;
            default:
                updateFrame();
                stats[1] = (short) baseSpeed();
        }
    }

    /**
     * Runs only on a key frame that is also a hit frame. Each reachable, hostile, attackable actor
     * in Game.enemyIndices whose body box meets this attack box is affected: it gets its direction
     * from directionTo, this enemy's facing and state 16, and takes stats[6] minus 5 damage.
     */
    private void collideWithEnemies() {
        if (isKeyFrame() && isHitFrame()) {
            for (int i = 0; i < Game.enemyCount; ++i) {
                Actor other;
                if ((other = Game.actors[Game.enemyIndices[i]]) != null && other != this && canReach(other) && other.isHostile() && other.canBeAttacked() &&
                        MathUtil.intersects(getAttackBox(), other.getBodyBox())) {
                    other.direction = directionTo(other.attrs[8], attrs[8]);
                    other.targetFacing = attrs[16];
                    other.setAction((short) 16);
                    other.onHit(this, stats[6] - 5);
                }
            }
            collideWithObjects();
        }

    }

    /**
     * Reachable, attackable objects whose body box meets the attack box get onHit with 0 damage.
     */
    private void collideWithObjects() {
        for (int i = 0; i < Game.objectCount; ++i) {
            Actor object;
            if ((object = Game.actors[Game.objectIndices[i]]) != null && canReach(object) &&
                    object.canBeAttacked() && MathUtil.intersects(getAttackBox(), object.getBodyBox())) {
                object.onHit(this, 0);
            }
        }

    }

    /**
     * Melee blow on the player and the pet, only on key hit frames. A connecting blow turns the
     * target and applies stats[6] damage, and the device vibrates when the frame's level is above
     * 1.
     */
    private void hitPlayer() {
        if (isKeyFrame() && isHitFrame()) {
            attacking = false;
            if (Game.player != null && Game.player.canBeAttacked() && canReach(Game.player) &&
                    MathUtil.intersects(getAttackBox(), Game.player.getBodyBox())) {
                Game.player.direction = directionTo(Game.player.attrs[8], attrs[8]);
                Game.player.targetFacing = oppositeFacing(attrs[16]);
                // A non-negative PlayerState.skillLock keeps the player's state. Otherwise the
                // hurt state is 46 outside the original form, or 23 plus getHurtId() in it.
                if (PlayerState.skillLock < 0) {
                    if (!PlayerState.isOriginalForm) {
                        Game.player.setAction((short) 46);
                    } else {
                        Game.player.setAction((short) (23 + getHurtId()));
                    }
                }

                int hits = Game.spriteSets[attrs[6]].getLevel(attrs[7], anim[0]);
                Game.player.onHit(this, stats[6]);
                if (hits > 1) {
                    Game.vibrate(1, 400);
                }

                attacking = true;
            }

            if (Game.player.pet != null && Game.player.pet.canBeAttacked() && canReach(Game.player.pet) &&
                    MathUtil.intersects(getAttackBox(), Game.player.pet.getBodyBox())) {
                Game.player.pet.direction = directionTo(Game.player.pet.attrs[8], attrs[8]);
                Game.player.pet.targetFacing = oppositeFacing(attrs[16]);
                Game.player.pet.setAction((short) (13 + getHurtId()));
                int hits = Game.spriteSets[attrs[6]].getLevel(attrs[7], anim[0]);
                Game.player.pet.onHit(this, stats[6]);
                if (hits > 1) {
                    Game.vibrate(1, 400);
                }

                attacking = true;
            }

            collideWithObjects();
        }
    }

    /**
     * Returns true when damage was applied; a body flagged 8192 or 16384 is pushed into state 12
     * and returns false. Knockback velocities are read on every call, but a new arc starts only
     * when none is running and the launch velocity is non-zero.
     */
    public final boolean onHit(Actor attacker, int dealtDamage) {

        knockbackVelX = (short) launchVelocity();
        knockbackVelY = (short) launchGravity();
        if (!knockedBack && knockbackVelX != 0) {
            knockedBack = true;
            knockbackTicks = 0;
            // attrs[4] stays 100 for the arc and update resets it on landing; groundY fixes the
            // landing height.
            attrs[4] = 100;
            groundY = attrs[9];
        }

        if (!hasFlag(8192) && !hasFlag(16384)) {
            // Any damaging hit ends patrol mode.
            if (stats[37] == 0) {
                stats[37] = 1;
            }

            // Damage loses defence stats[7] and, when the pet's stats[17] equals stats[50], the
            // pet's stats[0]. A result at or below zero still costs 1 hp but leaves stats[2]
            // alone: 30 against defence 12 is 18, and a matching pet with stats[0] of 20 brings it
            // to -2, so 1 hp is lost.
            int actualDamage = dealtDamage - stats[7];
            if (Game.player.pet != null && Game.player.pet.stats[17] == stats[50]) {
                actualDamage -= Game.player.pet.stats[0];
            }

            // Each hit in the original form adds 2 to the transform gauge, capped at 100.
            if (PlayerState.isOriginalForm && PlayerState.transformGauge <= 100) {
                PlayerState.transformGauge += 2;
                if (PlayerState.transformGauge > 100) {
                    PlayerState.transformGauge = 100;
                }

                System.out.println("怒气值=" + PlayerState.transformGauge);
            }

            // Progress is recorded with the reduced damage, which can be zero or negative.
            Achievements.addProgress((byte) 4, actualDamage);
            if (actualDamage <= 0) {
                takeDamage(-1);
            } else {
                stats[2] -= actualDamage;
                takeDamage(-actualDamage);
            }

            // A player attacker takes chance and type from its equipped weapon in GameData.weapons
            // columns 5 and 6. An AutoPlayer uses its stats[34] and stats[33], and other attackers
            // carry no status.
            short statusChance = 0;
            short statusType = -1;
            if (attacker instanceof PlayerState) {
                if (Game.player.stats[22] != -1) {
                    Item weapon = (Item) Game.player.equipped.get(String.valueOf(Game.player.stats[22]));
                    statusChance = GameData.weapons[weapon.typeIndex()][5];
                    statusType = GameData.weapons[weapon.typeIndex()][6];
                }
            } else if (attacker instanceof AutoPlayer) {
                statusChance = attacker.stats[34];
                statusType = attacker.stats[33];
            }

            if (statusType != -1) {
                // The timer is set whenever a type exists, even if the roll below fails: effect
                // column 3 times 1000 over Game.frameMillis, so 3 at frameMillis 100 gives 30
                // ticks.
                this.statusTimer = (short) ((int) (GameData.effects[statusType][3] * 1000 / Game.frameMillis));
                this.damagePerTick = GameData.effects[statusType][1];
            }

            // Type 0 burns, type 1 slows and heals the player and pet, and type 2 marks; each
            // starts its overlay.
            if (statusChance != 0 && MathUtil.chance(statusChance)) {
                switch (statusType) {
                    case 0:
                        this.burning = true;
                        this.burnEffect.play(Game.canvas, (short) 69, 0, 0, false, -1);
                        break;
                    case 1:
                        int drain = 0;
                        if (attacker instanceof PlayerState) {
                            // A player attacker drains damagePerTick percent of the raw damage, so
                            // 40 damage with a value of 25 heals 10; a pet attacker uses the pet's
                            // stats[36] instead.
                            drain = dealtDamage * damagePerTick / 100;
                        } else if (attacker instanceof AutoPlayer) {
                            drain = dealtDamage * Game.player.pet.stats[36] / 100;
                        }

                        Game.player.addHp(drain);
                        if (Game.player.pet != null) {
                            Game.player.pet.addHp(drain);
                        }
                        this.slowed = true;
                        this.slowEffect.play(Game.canvas, (short) 70, 0, 0, false, -1);
                        break;
                    case 2:
                        this.marked = true;
                        this.markEffect.play(Game.canvas, (short) 71, 0, 0, false, -1);
                }
            }

            PlayerState.hitLanded = true;
            // stats[15] restarts from stats[14] when more than 5 ticks passed since the last hit,
            // then loses the attacker's stats[6], so quick hits add up against one total.
            if (idleTicks > 5) {
                stats[15] = stats[14];
            }

            idleTicks = 0;
            stats[15] -= attacker.stats[6];
            return true;
        } else {
            setAction((short) 12);
            return false;
        }
    }

    /**
     * Maps the vector toward the target onto directions 0 to 7 from MathUtil.angle. Each listed
     * range is 32 units wide, and direction 1 takes every value outside them, including angles
     * above 240 and at most 16. Ranges 128 units apart give the pairs that update treats as
     * opposite.
     */
    private short directionTowards(int targetX, int targetY, int sectors) {
        int dx = targetX - attrs[8];
        int dy = targetY - attrs[9];
        int sectorCount = 8;
        int angle = MathUtil.angle(dx, dy);
        // Map the angle to one of eight direction sectors
        switch (sectorCount) {
            case 8:
                if (16 < angle && angle <= 48) {
                    return 7;
                }
                if (48 < angle && angle <= 80) {
                    return 3;
                }
                if (80 < angle && angle <= 112) {
                    return 6;
                }
                if (112 < angle && angle <= 144) {
                    return 0;
                }
                if (144 < angle && angle <= 176) {
                    return 4;
                }
                if (176 < angle && angle <= 208) {
                    return 2;
                }
                if (208 < angle && angle <= 240) {
                    return 5;
                }
                return 1;
            default:
                return -1;
        }
    }
}
