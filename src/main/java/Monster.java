/** 不做受击动作的怪物（本作中没有这类角色） */
public abstract class Monster extends Actor {
}
