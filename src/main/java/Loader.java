/*
 * Loads the level resources over four update calls, one step per call, and then either starts the
 * story for a new game or restores the save and enters its stage. render draws the label and
 * progress of the step that ran last. save and load share one binary record, and its field order
 * must match exactly in both: stage, flags, hero fields, slot pairs, cooldowns, inventory,
 * equipment, companions. init must reset step before update is called again.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * 载入画面：分步准备关卡资源，然后新游戏（mode 0）进入剧情，继续游戏（mode 1）读出存档进入存档的关卡。
 * 存档（记录 "SAVE"）在进入每一关时写下；写不成时主角头上显示“存档失败”。
 */
public final class Loader {
	/**
	 * Read only in step 3. With 1, a load that returns -1 still falls back to the story, the same
	 * as 0.
	 */
	public static int mode;
	private static final String[] STEPS = { "图像", "界面", "数据", "存档" };
	/**
	 * Counts update calls since init. After step 3 runs it keeps growing, and update does nothing
	 * more.
	 */
	private static int step;

	public static void init() {
		step = 0;
	}

	public static void update() {
		// The post-increment means each call runs the step for the old value. Util.loadImage keeps
		// images that are already loaded.
		switch (step++) {
		case 0:
			Game.powerImage = Util.loadImage("power", Game.powerImage);
			break;
		case 1:
			Game.dialogCover = Util.loadImage("dialogCover", Game.dialogCover);
			break;
		case 3:
			int stage = mode == 1 ? load() : -1;
			if (stage >= 0) {
				Game.enterStage(stage);
			} else {
				MenuScreen.resetStory();
				MenuScreen.loadStoryImages();
				Game.setState(2);
			}
			break;
		}
	}

	public static void render(Graphics g) {
		int shown = Math.min(step, STEPS.length);
		// Trace: after two updates step is 2, so the label names STEPS[1] and the bar shows 2 of
		// 4. Before any update, max keeps the index at 0.
		Util.drawText(g, "载入" + STEPS[Math.max(0, shown - 1)] + "...", 120, 150, Graphics.BOTTOM | Graphics.HCENTER, 0xffffff, -1);
		HudBar.bar(g, 40, 160, 160, shown, STEPS.length, 0x40c040);
	}

	/** 主角（等级、经验、属性加成、物品、装备、宠物、成就）、旗标与关卡 */
	static void save(int stage) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			PlayerState p = Game.player;
			// The field order here is the record format. load reads the same sequence, so any
			// change must be made in both.
			out.writeInt(stage);
			for (int i = 0; i < Game.flagTable.length; i++) {
				out.writeInt(Game.flagTable[i]);
			}
			out.writeShort(p.stats[0]);
			out.writeInt(p.experience);
			out.writeShort(p.stats[11]);
			out.writeShort(p.stats[33]);
			for (int i = 0; i < 12; i++) {
				out.writeShort(p.bonusStats[i]);
			}
			for (int i = 0; i < 7; i++) {
				out.writeBoolean(p.enabledSlots[i]);
				out.writeBoolean(p.changedSlots[i]);
			}
			for (int i = 0; i < 5; i++) {
				out.writeInt(p.cooldowns[i]);
			}
			writeItems(out, p.inventory);
			writeItems(out, p.equipped);
			out.writeInt(p.companions.size());
			for (Enumeration e = p.companions.elements(); e.hasMoreElements();) {
				AutoPlayer pet = (AutoPlayer) e.nextElement();
				out.writeShort(pet.attrs[17]);
				out.writeShort(pet.stats[0]);
				out.writeShort(pet.stats[15]);
			}
			byte[] data = bytes.toByteArray();
			// true creates the store on the first save. In a new store the first added record gets
			// ID 1, which later saves overwrite and load reads.
			RecordStore rs = RecordStore.openRecordStore("SAVE", true);
			try {
				if (rs.getNumRecords() == 0) {
					rs.addRecord(data, 0, data.length);
				} else {
					rs.setRecord(1, data, 0, data.length);
				}
			} finally {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
			// Any write or store error lets the game go on and only shows a floating message at
			// the hero's attrs[8], attrs[9].
			e.printStackTrace();
			Game.floatTexts.addElement(new FloatText(13, "存档失败", Game.player.attrs[8], Game.player.attrs[9]));
		}
	}

	/**
	 * Writes a count, then every prop of each item as a short. readItems builds new Items with the
	 * same props length, so both sides rely on that length.
	 */
	private static void writeItems(DataOutputStream out, Hashtable items) throws Exception {
		out.writeInt(items.size());
		for (Enumeration e = items.elements(); e.hasMoreElements();) {
			Item item = (Item) e.nextElement();
			for (int i = 0; i < item.props.length; i++) {
				out.writeShort(item.props[i]);
			}
		}
	}

	/** 读出存档到 Game.prepareGame 建好的新主角，返回存档的关卡；没有存档时返回 -1 */
	static int load() {
		try {
			// false makes the open throw when no save exists, which lands in the catch that
			// returns -1.
			RecordStore rs = RecordStore.openRecordStore("SAVE", false);
			DataInputStream in;
			try {
				in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
			} finally {
				// The record bytes are already in memory, so the store can close before parsing.
				rs.closeRecordStore();
			}
			PlayerState p = Game.player;
			int stage = in.readInt();
			for (int i = 0; i < Game.flagTable.length; i++) {
				Game.flagTable[i] = in.readInt();
			}
			p.stats[0] = in.readShort();
			p.experience = in.readInt();
			p.stats[11] = in.readShort();
			p.stats[33] = in.readShort();
			for (int i = 0; i < 12; i++) {
				p.bonusStats[i] = in.readShort();
			}
			for (int i = 0; i < 7; i++) {
				p.enabledSlots[i] = in.readBoolean();
				p.changedSlots[i] = in.readBoolean();
			}
			for (int i = 0; i < 5; i++) {
				p.cooldowns[i] = in.readInt();
			}
			readItems(in, p.inventory);
			readItems(in, p.equipped);
			for (int n = in.readInt(); n > 0; n--) {
				// Each companion is rebuilt from its saved attrs[17] value and then gets back its
				// stats[0] and stats[15].
				AutoPlayer pet = AutoPlayer.create(in.readShort());
				pet.stats[0] = in.readShort();
				pet.stats[15] = in.readShort();
				p.addCompanion(pet);
			}
			p.recalcStats((byte) 0);
			// props[6] == 1 marks a worn item. Clearing it lets equipItem apply the item as a
			// fresh equip, and the second recalcStats then includes the worn gear.
			for (Enumeration e = p.equipped.elements(); e.hasMoreElements();) {
				Item item = (Item) e.nextElement();
				if (item.props[6] == 1) {
					item.props[6] = 0;
					p.equipItem(item);
				}
			}
			p.recalcStats((byte) 0);
			return stage;
		} catch (Exception e) {
			// Any read error, including a record shorter than the format, gives -1.
			return -1;
		}
	}

	private static void readItems(DataInputStream in, Hashtable items) throws Exception {
		for (int n = in.readInt(); n > 0; n--) {
			Item item = new Item();
			for (int i = 0; i < item.props.length; i++) {
				item.props[i] = in.readShort();
			}
			// Items are keyed by their id as text, for example "1000". An id that appears twice
			// keeps the later item.
			items.put(String.valueOf(item.getId()), item);
		}
	}
}
