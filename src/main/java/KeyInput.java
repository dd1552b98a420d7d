/*
 * Turns key bit masks into per-frame held and newly pressed sets and detects a quick repeat of the
 * same press. Masks come from a six-slot queue, from lastQueued, or from a scripted command list
 * that replaces them while active. update must run once per frame before isHeld, hasPressed or
 * wasPressed are read.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class KeyInput {
	/**
	 * heldKeys is this frame's mask and pressedKeys the bits not held last frame. pendingKeys is
	 * the last press awaiting a repeat, and frameCount counts updates since that press.
	 */
	private static int heldKeys, pressedKeys, releasedKeys, pendingKeys, frameCount;
	public static int lastQueued;
	/**
	 * Ring buffer in which one slot always stays empty to tell full from empty, so at most five
	 * masks wait.
	 */
	private static int[] keyQueue = new int[6];
	private static int queueWrite, queueRead;
//	命令
	private static Vector commandList = new Vector();
	public static boolean commandsActive;

	public static void reset() {
		KeyInput.heldKeys = 0;
		KeyInput.pressedKeys = 0;
		KeyInput.releasedKeys = 0;
		KeyInput.pendingKeys = 0;
		KeyInput.frameCount = 0;
		KeyInput.lastQueued = 0;
		for (int i1 = 0; i1 < 6; ++i1)
			KeyInput.keyQueue[i1] = 0;
		KeyInput.queueWrite = KeyInput.queueRead = 0;
	}

	public static boolean queueKey(int key) {
		if ((KeyInput.queueWrite + 1) % 6 == KeyInput.queueRead)
			return false;
		KeyInput.keyQueue[KeyInput.queueWrite] = key;
		KeyInput.queueWrite = (KeyInput.queueWrite + 1) % 6;
		return true;
	}

	/**
	 * Each group of four values forms one command, and new values are appended after any still
	 * pending.
	 */
	public static void loadCommands(int[] pairs) {
		KeyInput.commandsActive = true;
		for (int i1 = 0; i1 < pairs.length; ++i1)
			KeyInput.commandList.addElement(String.valueOf(pairs[i1]));
	}

	public static void update() {
		int keyCode;
		int keyMask = 0;
		if (KeyInput.commandsActive) {
			if (KeyInput.commandList.size() == 0) {
				KeyInput.commandsActive = false;
				// When a script runs out during state 8, setState is called again with that same
				// state.
				if (Game.state == 8)
					Game.setState(Game.state);
				return;
			}
			// each command takes four entries: key, mode, frames left, repeats
			final int remainingFrames = Integer.parseInt((String) KeyInput.commandList.elementAt(2));
			final int command = Integer.parseInt((String) KeyInput.commandList.elementAt(1));
			final int totalDuration = Integer.parseInt((String) KeyInput.commandList.elementAt(3));
			switch (keyCode = Integer.parseInt((String) KeyInput.commandList.elementAt(0))) {
				case 0: { keyMask = 16; break; }
				case 1: { keyMask = 32; break; }
				case 2: { keyMask = 1; break; }
				case 3: { keyMask = 128; break; }
				case 4: { keyMask = 4; break; }
				case 5: { keyMask = 262144; break; }
				case 6: { keyMask = 8; break; }
				case 7: { keyMask = 2048; break; }
				case 8: { keyMask = 2; break; }
				case 9: { keyMask = 8192; break; }
				case 10: { keyMask = 16384; break; }
				case 11: { keyMask = 32768; break; }
				default: { keyMask = 0xFFFFFFFF; break; }
			}
			int finalMask = keyMask;
			// Mode 2 drops the key from heldKeys first, so it registers as a fresh press even if
			// it was already held.
			if (command == 2)
				KeyInput.heldKeys &= ~finalMask;
			if (remainingFrames == 0) {
				finalMask = 0;
				// Example entry 0, 0, 2, 1: two updates hold bit 16, pressed on the first. The
				// next update sees zero frames and one repeat, so it calls reset and lowers the
				// repeat to 0, and the update after that removes the entry with no key held.
				if (totalDuration > 0) {
					reset();
					final int n = totalDuration - 1;
					KeyInput.commandList.removeElementAt(3);
					KeyInput.commandList.insertElementAt(String.valueOf(n), 3);
					return;
				}
				KeyInput.commandList.removeElementAt(3);
				KeyInput.commandList.removeElementAt(2);
				KeyInput.commandList.removeElementAt(1);
				KeyInput.commandList.removeElementAt(0);
			}
			else if (remainingFrames > 0) {
				final int remainingFrames2 = remainingFrames - 1;
				KeyInput.commandList.removeElementAt(2);
				KeyInput.commandList.insertElementAt(String.valueOf(remainingFrames2), 2);
			}
			KeyInput.pressedKeys = (~KeyInput.heldKeys & finalMask);
			KeyInput.heldKeys = finalMask;
		}
		else {
			if (KeyInput.queueWrite == KeyInput.queueRead) {
				// With nothing queued, lastQueued is reused, so a mask left there reads as held on
				// every update.
				keyCode = KeyInput.lastQueued;
			}
			else {
				keyCode = KeyInput.keyQueue[KeyInput.queueRead];
				KeyInput.queueRead = (KeyInput.queueRead + 1) % 6;
			}
			int currentMask = keyCode;
			KeyInput.pressedKeys = (~KeyInput.heldKeys & currentMask);
			KeyInput.heldKeys = currentMask;
		}

		++KeyInput.frameCount;
		if (KeyInput.pressedKeys != 0) {
			// the same keys pressed again within 4 frames
			if (KeyInput.pendingKeys != 0 && KeyInput.frameCount < 4 && KeyInput.pendingKeys == KeyInput.pressedKeys) {
				// Example: a press resets frameCount to 0, the next update releases, and a press
				// on the one after makes frameCount 2. releasedKeys then takes the mask, and
				// pendingKeys clears so a fresh press must arm it again.
				KeyInput.releasedKeys = KeyInput.pressedKeys;
				KeyInput.pendingKeys = 0;
				return;
			}
			KeyInput.frameCount = 0;
			KeyInput.releasedKeys = 0;
			KeyInput.pendingKeys = KeyInput.pressedKeys;
		}
		else if (KeyInput.releasedKeys != 0) {
			KeyInput.releasedKeys = 0;
		}
	}

	public static boolean isHeld(final int keyMask) {
		return (KeyInput.heldKeys & keyMask) != 0x0;
	}

	public static boolean hasPressed() {
		return KeyInput.pressedKeys != 0x0;
	}

	public static boolean wasPressed(final int keyMask) {
		if (keyMask == 0 && KeyInput.pressedKeys == 0) return true; else return (KeyInput.pressedKeys & keyMask) != 0x0;
	}

	public static int keyCodeToMask(int keyCode) {
		// Codes 1 to 5 share bits with keypad keys 2, 8, 4, 6 and 5, codes 6, 7 and 11 have bits
		// of their own, and unknown codes give 0.
		switch (keyCode) {
			case 1:
			case Canvas.KEY_NUM2: return 1;
			case 2:
			case Canvas.KEY_NUM8: return 2;
			case 3:
			case Canvas.KEY_NUM4: return 4;
			case 4:
			case Canvas.KEY_NUM6: return 0x8;
			case 5:
			case Canvas.KEY_NUM5: return 0x40000;
			case 6: return 0x10000;
			case 7: return 0x20000;
			case 11: return 0x80000;
			case Canvas.KEY_POUND: return 0x8000;
			case Canvas.KEY_STAR: return 0x4000;
			case Canvas.KEY_NUM0: return 0x10;
			case Canvas.KEY_NUM1: return 0x20;
			case Canvas.KEY_NUM3: return 0x80;
			case Canvas.KEY_NUM7: return 0x800;
			case Canvas.KEY_NUM9: return 0x2000;
		}
		return 0;
	}
}
