/** 角色身上的特效（灼烧、减速、标记等），即 Banner */
public final class Sprite extends Banner {
	public Sprite(Game layer, short id, int x, int y, int vx, int vy, boolean follow, int loops, int alpha) {
		// Adds nothing to Banner; every argument passes straight through.
		super(layer, id, x, y, vx, vy, follow, loops, alpha);
	}
}
