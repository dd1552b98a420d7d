/*
 * Runs the title screen as a state machine in menuState: the main list, loading for the first two
 * items, the extra menu, paged help or about text, and a final step for the last item. updateMenu
 * and renderMenu switch on the same state each frame, and savedIndex restores the highlighted item
 * on return. The class also draws growing slide boxes from a frame table, plays a scrolling intro
 * with a fade from black, and keeps two item tables keyed by id.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
	public static String[] menuItems = { "开始游戏", "继续游戏", "更多游戏", "帮助", "关于", "退出" };
	private static byte menuState;
	/**
	 * selectedIndex is the highlighted item on the main list and the page number on help and about
	 * pages.
	 */
	private static int selectedIndex, savedIndex;
	private static Image backgroundImage, characterImage;
	/**
	 * Set when the selection moves. The next render draws only the background and clears it, and
	 * input waits until then.
	 */
	private static boolean needsRedraw;
	private static int itemCount;
	
	public static void enterMenu() {
		selectedIndex = 0;
		needsRedraw = true;
		characterImage = Util.loadImage("MMchar", characterImage);
		System.gc();
		backgroundImage = Util.loadImage("Mainmenu", backgroundImage);
	}
	
	public static void releaseImages() {
		characterImage = null;
		backgroundImage = null;
	}

	public static void updateMenu() {
		switch (menuState) {
			case 0:
				if (!needsRedraw) {
					final String[] array = MenuScreen.menuItems;
					int n = MenuScreen.selectedIndex;
					final String[] array2 = array;
					// Mask 10 holds the bits keyCodeToMask gives code 2 or keypad 8 and code 4 or
					// keypad 6, and moves forward. Mask 5 holds those of code 1 or keypad 2 and
					// code 3 or keypad 4, and moves back.
					if (KeyInput.wasPressed(10)) {
						++n;
						n %= array2.length;
						while (array2[n] == null || array2[n].equals("")) {
							++n;
							n %= array2.length;
						}
						needsRedraw = true;
					}
					else if (KeyInput.wasPressed(5)) {
						--n;
						n = (n + array2.length) % array2.length;
						while (array2[n] == null || array2[n].equals("")) {
							--n;
							n %= array2.length;
						}
						needsRedraw = true;
					}
					MenuScreen.selectedIndex = n;
					// Mask 327680 is 0x40000 plus 0x10000, the bits for code 5 or keypad 5 and for
					// code 6.
					if (KeyInput.wasPressed(327680)) {
						switch (MenuScreen.selectedIndex) {
							case 0: {
								if (!Game.deviceCheck || !Game.isEmulator()) {
									// States 1 and 2 both hand each frame to Loader, and
									// Loader.mode records which item was picked.
									Loader.mode = 0;
									MenuScreen.savedIndex = 0;
									MenuScreen.menuState = 1;
									Game.prepareGame();
									Loader.init();
									return;
								}
								System.out.println("请在真机上运行！");
								return;
							}
							case 1: {
								if (!Game.deviceCheck || !Game.isEmulator()) {
									Loader.mode = 1;
									MenuScreen.savedIndex = 1;
									MenuScreen.menuState = 2;
									Game.prepareGame();
									Loader.init();
									return;
								}
								System.out.println("请在真机上运行！");
								return;
							}
							case 2: {
								MenuScreen.savedIndex = 2;
								MenuScreen.menuState = 3;
								ExtraMenu.prepare();
								Game.currentView = ExtraMenu.view;
								return;
							}
							case 3: {
								MenuScreen.savedIndex = 3;
								MenuScreen.menuState = 4;
								loadPageText(Game.helpText[0]);
								return;
							}
							case 4: {
								MenuScreen.savedIndex = 4;
								MenuScreen.menuState = 5;
								loadPageText(Game.aboutText[0]);
								return;
							}
							case 5: {
								MenuScreen.savedIndex = 5;
								MenuScreen.menuState = 6;
								// The last item sets state 6, which renders ExtraMenu.paint; the
								// next update then calls Game.setState(100).
								ExtraMenu.show(-1);
								return;
							}
							default: {
								return;
							}
						}
					}
				}
			case 3: {
				return;
			}
			case 1:
			case 2: {
				Loader.update();
				return;
			}
			case 4:
			case 5: {
				navigatePage();
				return;
			}
			case 6: {
				Game.setState(100);
				return;
			}
			default: {
				return;
			}
		}
	}
	
	public static void renderMenu(final Graphics g) {
		switch (menuState) {
			case 0: {
				final Graphics g2 = g;
				g.drawImage(backgroundImage, 0, 0, 0);
				final Graphics g3 = g2;
				if (!needsRedraw) {
					// Anchor 3 is HCENTER|VCENTER. The third item is drawn in red (0xFF0000) and
					// the others in 0x00EAFF.
					TextPainter.draw(g3, MenuScreen.menuItems[selectedIndex], 120, 291, 3, selectedIndex == 2 ? 16711680 : 60159);
				}
				needsRedraw = false;
			}
			case 3: {
				return;
			}
			case 1:
			case 2: {
				final Graphics g4 = g;
				Game.clearScreen(g4, 0);
				Loader.render(g4);
				return;
			}
			case 4:
			case 5: {
				renderPage(g);
				return;
			}
			case 6: {
				ExtraMenu.paint(g);
				return;
			}
			default: {
				return;
			}
		}
	}
	
	public static void resetMenu() {
		MenuScreen.selectedIndex = MenuScreen.savedIndex;
		MenuScreen.menuState = 0;
	}

	public static void loadPageText(final String s) {
		Game.pageLines = null;
		// Splits the text to 220 pixels in Style.font and counts six-line pages: 13 lines give
		// 12/6+1 = 3 pages, and 12 lines give 11/6+1 = 2.
		MenuScreen.itemCount = (Game.pageLines = Util.splitLines(s, Style.font, 220)).length - 1;
		MenuScreen.itemCount = MenuScreen.itemCount / 6 + 1;
		MenuScreen.selectedIndex = 0;
	}
	
	public static void navigatePage() {
		// Mask 0x20000 (code 7) returns to the main list, and the page keys are still checked
		// afterwards in the same call.
		if (KeyInput.wasPressed(131072)) {
			MenuScreen.menuState = 0;
			Game.pageLines = null;
			MenuScreen.selectedIndex = MenuScreen.savedIndex;
		}
		// Mask 8 (code 4 or keypad 6) turns forward and mask 4 (code 3 or keypad 4) turns back,
		// both kept within the page range.
		if (KeyInput.wasPressed(8)) {
			if (MenuScreen.selectedIndex < MenuScreen.itemCount - 1) {
				++MenuScreen.selectedIndex;
			}
		}
		else if (KeyInput.wasPressed(4) && MenuScreen.selectedIndex > 0) {
			--MenuScreen.selectedIndex;
		}
	}

	public static void renderPage(final Graphics g) {
		Game.clearScreen(g, 0);
		if (MenuScreen.selectedIndex >= MenuScreen.itemCount || MenuScreen.selectedIndex < 0) {
			MenuScreen.selectedIndex = (MenuScreen.selectedIndex + MenuScreen.itemCount) % MenuScreen.itemCount;
		}
		// six lines per page
		final int n = MenuScreen.selectedIndex * 6;
		for (int i = 0; i < 6 && n + i < Game.pageLines.length; ++i) {
			Util.drawText(g, Game.pageLines[n + i], 120, 90 + (Style.lineHeight + 3) * i, 1 | 0x20, 16777215, -1);
		}
		// Arrows mark pages before or after the current one, placed Style.margin left and right of
		// centre.
		if (MenuScreen.selectedIndex != 0) {
			Util.drawText(g, "<<", 120 - Style.margin, 266, 8 | 0x20, 8421504, 16777215);
		}
		if (MenuScreen.selectedIndex != MenuScreen.itemCount - 1) {
			Util.drawText(g, ">>", 120 + Style.margin, 266, 4 | 0x20, 8421504, 16777215);
		}
		TextPainter.draw(g, "返回", 240, 320, 8 | 0x20, 16777215);
	}
	
	public static void restoreMenu() {
		menuState = 0;
		selectedIndex = savedIndex;
	}

	public static boolean transitionDone;
	/**
	 * Current half-height of the slide box. It starts at 8, is grown by drawSlideBox and is shared
	 * by every table.
	 */
	public static int barHeight = 8;
	private static int barColor = -485687252;
	private static int borderLightColor = 16777215;
	private static int borderDarkColor = 2434103;
	public static byte scrollSpeed = 100;
	/**
	 * Each row is {-1, x, y, width, height}. drawSlideBox reads entries 1 to 4, and renderLayer
	 * uses only a table's first row.
	 */
	private static int[][][] frameTable = new int[][][] {
		{ { -1, 8, 258, 224, 60 },
		  { -1, 2, 240, 103, 16 } },
		  
		{ { -1, 8, 258, 224, 60 },
		  { -1, 135, 240, 103, 16 } },
		  
		{ { -1, 0, 262, 240, 58 },
		  { -1, 0, 246, 16, 16 } },
		  
		{ { -1, Style.margin, 120, 240 - 2 * Style.margin, 80 } },
	};

	public static final void renderLayer(final Graphics g, final int m) {
		drawSlideBox(g, getLayerTable(m)[0]);
	}

	public static final int[][] getLayerTable(final int m) {
		switch (m) {
			case 327680: return frameTable[0];
			case 327681: return frameTable[1];
			case 327682: return frameTable[2];
			case 327683: return frameTable[3];
		}
		return null;
	}
	
	public static final void drawSlideBox(final Graphics g, final int[] array) {
		// The box is centred on y + height/2, reaches 4 pixels past each side and is barHeight*2
		// tall. For table 0 at full size, its top is 258 + 30 - 30 - 2 = 256.
		Util.fillTranslucentRect(g, array[1] - 4, array[2] + array[4] / 2 - barHeight - 2, array[3] + 4 * 2, barHeight * 2, barColor);
		g.setColor(borderLightColor);
		g.drawRect(array[1] - 4 - 1, array[2] + array[4] / 2 - barHeight - 2 - 1, array[3] + 4 * 2 + 1, barHeight * 2 + 1);
		g.setColor(borderDarkColor);
		g.drawRect(array[1] - 4, array[2] + array[4] / 2 - barHeight - 2, array[3] + 4 * 2 - 1, barHeight * 2 - 1);
		// the box opens by 16 pixels per frame until it reaches half of its height
		if (barHeight < array[4] >> 1) {
			// Example with height 60: barHeight goes 8, 24, then clamps to 30, and the call after
			// that sets transitionDone.
			barHeight = (((barHeight += 16) < array[4] >> 1) ? barHeight : (array[4] >> 1));
			return;
		}
		transitionDone = true;
	}

	private static Image storyImage;
	private static byte storyStage;
	private static int storyOffset;
	private static short fadeAlpha = 255;
	private static byte fadeState;
	
	public static void resetStory() {
		storyImage = null;
		storyStage = 0;
	}

	public static void loadStoryImages() {
		storyImage = Util.loadImage("story_1", storyImage);
		Game.dialogCover = Util.loadImage("dialogCover", Game.dialogCover);
	}
	
	public static void updateStory() {
		// Mask 16 (keypad 0) restarts the fade, resets the scroll and advances the stage.
		if (KeyInput.wasPressed(16)) {
			fadeAlpha = 255;
			fadeState = 1;
			storyOffset = 0;
			++storyStage;
		}
		if (storyStage > 0) {
			Game.enterStage(0);
		}
	}
	
	private static int storyTextHeight;

	public static void renderStory(final Graphics g) {
		Game.clearScreen(g, 0);
		switch (storyStage) {
			case 0: {
				// The paragraph rises one pixel per frame, its top at 120 - storyOffset inside box
				// {-1, 20, 180, 200, 120} with anchor HCENTER|TOP. drawParagraph returns the
				// height used for the end test.
				storyTextHeight = Util.drawParagraph(g, "\u5343\u53f6\u9ad8\u4e2d\u6709\u4e2a\u201c\u4f20\u7edf\u201d\uff1a\u5982\u679c\u4f60\u5728\u4e89\u9738\u8d5b\u4e0a\u8fde\u80dc\u593a\u51a0\u5c31\u4f1a\u83b7\u5f97\u90a3\u5e74\u7684\u9996\u9886\u4f4d\u7f6e\uff0c3\u5343\u4eba\u4f17 \u4efb\u4f60\u8c03\u7528\u3002\u4f46\u662f\uff0c\u5230\u76ee\u524d\u4e3a\u6b62\u8fd8\u6ca1\u6709\u4eba\u80fd\u591f\u8fde\u7eed\u4e24\u5e74\u593a\u51a0\u3002\u4e24\u5e74\u524d\uff0c\u4e1c\u8fb0\u4e00\u4e3e\u593a\u9b41\u3002\u5728\u9ad8\u4e2d\u4e09\u5e74\u91cc\u51fb\u8d25\u65e0\u6570\u6311\u6218\u8005\u8fde\u7eed\u536b\u5195\u6842\u51a0\uff0c\u5982\u679c\u4fdd\u6301\u8fd9\u79cd\u8363\u8a89 \u76f4\u5230\u6bd5\u4e1a\u5c31\u4f1a\u521b\u9020\u5b66\u6821\u5386\u53f2\u4e0a\u9996\u4e2a\u201c\u5343\u53f6\u795e\u8bdd\u201d\u3002\u7136\u800c\u4e0d\u7518\u5fc3\u5931\u8d25\u7684\u4eba\u60f3\u5c3d\u529e\u6cd5\u963b\u6b62\u795e\u8bdd\u7684\u8bde\u751f\uff0c\u4ee5\u72c2\u9f99\u4e3a\u9996\u7684\u6273\u624b\u5e2e\u6b63\u6084\u6084\u5730\u56fe\u8c0b\u7740\u7834\u574f \u8ba1\u5212...", 120 - ++storyOffset, new short[] { -1, 20, 180, 200, 120 }, 0x11, 16764536);
				// The cover is drawn over the text's top edge and again rotated 180 degrees
				// (transform 3) with its bottom at y 300.
				g.drawImage(Game.dialogCover, 120, 180, 0x11);
				g.drawRegion(Game.dialogCover, 0, 0, Game.dialogCover.getWidth(), Game.dialogCover.getHeight(), 3, 120, 300, 1 | 0x20);
				if (storyOffset >= storyTextHeight - 80) {
					storyOffset = 0;
					storyStage = 1;
					fadeState = 1;
				}
				g.drawImage(MenuScreen.storyImage, 120, 80, 3);
				break;
			}
			case 1: {
				Game.enterStage(0);
				break;
			}
		}
		switch (fadeState) {
			case 1: {
				// The black overlay's alpha falls by 5 each frame, so 250 down to 0 are drawn over
				// 51 frames, and reaching -5 ends the fade.
				fadeAlpha -= 5;
				if (fadeAlpha >= 0) {
					Util.fillTranslucentRect(g, 0, 0, 240, 320, fadeAlpha << 24);
					break;
				}
				fadeState = -1;
				break;
			}
		}
	}

	public static Hashtable pendingCards = new Hashtable();
	public static Hashtable cardRegistry = new Hashtable();

	/**
	 * Returns true in every case. An entry that Item.isSame matches has quantity added to its
	 * props[2]. Otherwise the item's own props[2] is set to quantity and the item is stored under
	 * its id, replacing any entry with that id.
	 */
	public static boolean accumulateCard(final Item item, final int quantity) {
		final Enumeration enum1 = pendingCards.keys();
		while (enum1.hasMoreElements()) {
			final Item item2;
			if (Item.isSame(item2 = (Item) pendingCards.get(enum1.nextElement()), item)) {
				item2.props[2] += quantity;
				return true;
			}
		}
		final short[] data = item.props;
		final int n = 2;
		final int n2 = quantity;
		data[n] = (short)n2;
		pendingCards.put(String.valueOf(item.getId()), item);
		return true;
	}

	/**
	 * Stores the item under its id string, replacing any earlier entry with that id, and always
	 * returns true.
	 */
	public static boolean registerCard(final Item item) {
		cardRegistry.put(String.valueOf(item.getId()), item);
		return true;
	}

	static {
		itemCount = 0;
	}
}
