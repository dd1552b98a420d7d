/*
 * Runs a game's opening screens and an optional purchase-activation dialog, keeping all state in
 * static fields shared by static methods. The constructor reads a bundled config through loadFlag,
 * and its businessFlag picks the path. With 0, setup_logo shows four full-screen logos in turn.
 * Otherwise showLogo moves from an intro screen through a sound prompt into a table-driven
 * three-column animation, and with 2 it first reloads a saved login flag. Key input arrives
 * through setCurrentKey and is used up by whichever handler runs next, since each one reads it and
 * then zeroes it. Purchases go askPurchase → confirmation page → pay, which runs an HTTP check and
 * saves the login result to a record store; isLogoOver and isRun tell the caller when to leave the
 * screen or quit.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Every field is static, so all instances and callers share one splash and purchase session, and
 * constructing a new instance reloads config and media over the old values.
 */
public final class SplashScreen {

    /**
     * Moves FRAME_INIT → FRAME_MUSIC once setup_rgm has run more than ten times, then → FRAME_LOGO
     * through soundKeyPressed or at once when no sound prompt can be shown.
     */
    private static int state = 0;
    private static final int FRAME_INIT = 0;
    private static final int FRAME_MUSIC = 1;
    private static final int FRAME_LOGO = 2;
    /**
     * Set when the animation or four-logo sequence ends, when the purchase dialog is backed out
     * of, or when the exit prompt resumes; the caller polls it to leave this screen.
     */
    public static boolean isLogoOver = false;
    /**
     * setKeys fixes these four codes, and handlers compare them with the absolute value of
     * currentKey.
     */
    private static int leftKey;
    private static int rightKey;
    private static int confirmKey;
    private static int cancelKey;
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Counts calls on the intro and four-logo paths; setup_logo gives each logo a 20-tick window
     * and setup_rgm advances state after tick 10.
     */
    private static int time = 0;
    public static boolean isSound = false;
    /**
     * start() sets this true, which makes pay() hand the request to PurchaseThread instead of
     * running it on the calling thread.
     */
    private static boolean isFirstPurchase = true;
    private static boolean isSaveRecord = false;
    private static boolean moreGameEnabled = false;
    /**
     * keyPressed and exitKeyPressed swap the confirm and cancel codes when this is 1, and the
     * labels in drawBox and showExitMsg swap with them, so a label always sits over the key that
     * triggers it.
     */
    private static int selectedOption;// 0:[(确认)返回],1:[返回(确认)]
    private static String titleName, supplier, paymentDescription, messageUrl;
    /**
     * Holds the result of the last activation, ORed with the free-voucher case; while true the
     * dialog offers only the back action.
     */
    private static boolean statusOK = false;
    public static boolean isLogin = false;
    /**
     * True while the dialog shows the first purchase page (paymentMessage).
     */
    private static boolean startPurchase = false;
    /**
     * True after a failed activation, which turns the dialog's action into a retry.
     */
    private static boolean btnFlag = false;
    private static String paymentMessage, confirmPaymentMessage;
    /**
     * Loaded from the [BUSINESSFLAG] config line: 0 gives the plain logo sequence and simple exit
     * prompt, any positive value enables billing screens, and 2 also restores the saved login
     * flag.
     */
    public static int businessFlag = 0;
    /**
     * Loaded from [STAR]; 0 shows logoImg[2] under the game logo, while a positive value draws a
     * five-star row with the first choiceCount stars filled.
     */
    private static int choiceCount = 0;
    
    /**
     * A value of 0 means not yet computed; drawBox then centres the dialog, which puts the 220x300
     * box at (10,10) on the fixed 240x320 screen.
     */
    private static int dialog_x = 0;
    private static int dialog_y = 0;
    private static int padding = 5;
    /**
     * Number of pixels by which the wrapped message overflows messageBox; only when positive are
     * the scroll bar drawn and the scroll keys handled.
     */
    private static int pageHeight;
    /**
     * Side length of the square tile used for the translucent dialog backdrop, so a tile holds 10
     * x 10 = 100 pixels.
     */
    private static final int MAX_ROW_HEIGHT = 10;
    /**
     * ARGB value whose high byte gives partial alpha, so createRGBImage with alpha processing
     * yields a see-through tile.
     */
    private static final int DOT_COLOR = 0x850B4C19;
    private static final int MSG_BOX_BORDER_COLOR_1 = 0x001b4c69;
    private static final int MSG_BOX_BORDER_COLOR_2 = 0x00482038;
    private static final int MSG_BOX_BORDER_COLOR_3 = 0x00482038;
    private static int dialog_width;
    private static int dialog_height;
    /**
     * Dialog rectangle as x, y, width, height, built on the first drawBox call and reused
     * afterwards.
     */
    private static int[] box = null;
    /**
     * Text area inset inside box, again as x, y, width, height, and also built once.
     */
    private static int[] messageBox = null;
    /**
     * Always 0 or negative: keyPressed keeps it in the range from -pageHeight to 0, and it is
     * added to each line's y so text moves up as it decreases.
     */
    private static int messageBoxScrollTop = 0;// 消息滚动的Y轴坐标
    /**
     * Pixel buffer for the backdrop tile; its first element doubles as the check for whether the
     * tile has been built, since a new int array starts at 0 rather than DOT_COLOR.
     */
    private static int[] dotBoxBuf = new int[MAX_ROW_HEIGHT * MAX_ROW_HEIGHT];
    private static Image dotBox = null;
    private static final int XMAS_COLOR = 0xffcf00;
    private static String message;
    /**
     * Selects the second page of the billing-mode exit prompt, which offers more games.
     */
    private static boolean showMoreGame = false;
    private static Image moreGameImg;
    /**
     * Goes false when the user confirms quitting; exitKeyPressed returns it and showExitMsg stops
     * drawing once it is false.
     */
    public static boolean isRun = true;

    private static MIDlet m2;
    /**
     * Gates the sound prompt and soundKeyPressed; it is true when a player could be created, and
     * also forced true when soundAsk.png is missing, in which case showLogo skips straight to the
     * animation.
     */
    private static boolean isSoundControl = false;
    // 页面背景图片
    private static Image bgImage;
    // log图片
    private static Image[] logoImg;
    // 游戏名称的logo
    private static Image gameLogo;
    // 声音询问图片
    private static Image soundImg_ask;
    // 星星
    private static Image starImg;
    private static Image starImg_51;
    private static Image starImg_52;
    /**
     * Top-left of the star-rating row, computed in loadMedia so that logoImg[2] plus five stars
     * sit centred horizontally at mid-height.
     */
    private static int starStartX;
    private static int starStartY;

    /**
     * Layout always uses a fixed 240x320 screen and never reads the width and height arguments;
     * the dialog is inset 10 px on every side.
     */
    public SplashScreen(int width, int height) {
        screenWidth = 240;
        screenHeight = 320;
        dialog_width = screenWidth - 20;
        dialog_height = screenHeight - 20;
        // Must run first, because businessFlag and choiceCount decide what the rest of the
        // constructor loads.
        loadFlag();
        if(businessFlag == 2){
            loadRecord();
        }
        // The plain mode loads only four logo images from a different folder and creates no sound
        // player or animation media.
        if (businessFlag == 0) {
            logoImg = new Image[4];
            for (int n = 0; n < logoImg.length; n++) {
                logoImg[n] = loadImage("/bin/logo_" + n + ".png");
            }
            return;
        }
        loadMedia(false);
    }

    /**
     * Horizontal gap in pixels around each rating star; loadMedia sets it to 2.
     */
    private static int starSpace;

 // 每帧前六项为三组(图片序号, y偏移)：3、4分别使用左、右列的x坐标，
 // 5按y偏移选择logo51、logo5或logo52，-1不画
 private static int[] xArr = { 35, 88, 140 };
 /**
  * Vertical offsets, added to a base of 100 for columns showing images 0-4; frame rows also
  * compare against yArr[2] to trigger the pause in showLogo.
  */
 private static int[] yArr = { 16, 14, 5, 1, -3, -2, 2 };
 /**
  * Extra y offsets chosen per screen height in loadMedia: logoOff_y moves centred logo draws and
  * logoOff_x moves the top-anchored starImg_51 and starImg_52 draws, both vertically.
  */
 private static int logoOff_y = 0;
 private static int logoOff_x = 0;
 private static int delt = 40;
 /**
  * Four values cycled by type-5 columns: act_y[0] (18) draws starImg_51, act_y[1] (15) draws
  * logoImg[5], act_y[2] (-2) draws starImg_52, and act_y[3] (0) matches none, so that column is
  * blank on that frame.
  */
 private static int[] act_y = { 18, 15, -2, 0 };
 /**
  * Holds 34 rows, one per FRAME_LOGO call, and the values are copied from yArr and act_y when the
  * class initialises; showLogo reads only the first six entries of each row.
  */
 private static int[][] frame = {
		 { 2, yArr[6], 0, yArr[6], 1, yArr[6], 500 },
         { 2, yArr[2], 0, yArr[2], 1, yArr[2], delt },
         { 2, yArr[1], 0, yArr[1], 1, yArr[1], delt },
         { 2, yArr[0], 0, yArr[0], 1, yArr[0], delt, 2},
         { -1, act_y[0], -1, act_y[0], -1, act_y[0], delt },
         { -1, act_y[0], 5, act_y[0], -1, act_y[0], delt },
         { -1, act_y[0], 5, act_y[1], -1, act_y[0], delt },
         { -1, act_y[0], 5, act_y[2], -1, act_y[0], delt },
         { -1, act_y[0], 5, act_y[3], -1, act_y[0], delt },
         { -1, act_y[0], 5, act_y[0], -1, act_y[0], delt },
         { -1, act_y[0], 5, act_y[1], 5, act_y[0], delt, 1 },
         { -1, act_y[0], 5, act_y[2], 5, act_y[1], delt },
         { 5, act_y[0], 5, act_y[3], 5, act_y[2], delt },
         { 5, act_y[1], 5, act_y[0], 5, act_y[3], delt },
         { 5, act_y[2], 5, act_y[1], 5, act_y[0], delt },
         { 5, act_y[3], 5, act_y[2], 5, act_y[1], delt },
         { 5, act_y[0], 5, act_y[3], 5, act_y[2], delt },
         { 5, act_y[1], 5, act_y[0], 5, act_y[3], delt },
         { 5, act_y[2], 2, yArr[0], 5, act_y[0], delt },
         { 5, act_y[3], 2, yArr[1], 5, act_y[1], delt },
         { 5, act_y[0], 2, yArr[2], 5, act_y[2], delt },
         { 5, act_y[1], 2, yArr[3], 5, act_y[3], delt },
         { 5, act_y[2], 2, yArr[4], 5, act_y[0], delt },
         { 5, act_y[3], 2, yArr[5], 5, act_y[1], delt },
         { 3, yArr[0], 2, yArr[6], 5, act_y[2], delt },
         { 3, yArr[1], 2, yArr[6], 5, act_y[3], delt },
         { 3, yArr[2], 2, yArr[6], 5, act_y[0], delt },
         { 3, yArr[3], 2, yArr[6], 5, act_y[1], delt },
         { 3, yArr[4], 2, yArr[6], 5, act_y[2], delt },
         { 3, yArr[5], 2, yArr[6], 5, act_y[3], delt },
         { 4, yArr[0], 2, yArr[6], 3, yArr[6], delt },
         { 4, yArr[1], 2, yArr[6], 3, yArr[6], delt },
         { 4, yArr[2], 2, yArr[6], 3, yArr[6], delt },
         { 4, yArr[6], 2, yArr[6], 3, yArr[6], 1000 } };
 /**
  * Row of frame to draw next; it is never reset, so the animation plays only once per class load.
  */
 private static int index = 0;
 // 声音文件标识
 private static Player player = null;
 /**
  * Name of the record store whose record 1 holds a single serialized boolean, the isLogin flag.
  */
 private static String recordStoreName = "ACTIVE";

    public static void showLogo(Graphics g) {
        // Plain mode ignores state and advances the logo sequence by one tick per call.
        if (businessFlag == 0) {
            time++;
            setup_logo(g);
            return;
        }
        switch (state) {
        case FRAME_INIT:// 初始化
            // setup_rgm both draws the intro and moves state to FRAME_MUSIC after enough calls.
            setup_rgm(g, screenWidth < 176);
            break;
        case FRAME_MUSIC:// 声音询问
            setup_rgm(g, screenWidth < 176);
            // The prompt is drawn over the intro; with no sound control or no prompt image, state
            // jumps to FRAME_LOGO and this call draws nothing further.
            if (isSoundControl && null != soundImg_ask) {
                g.drawImage(soundImg_ask, 0, screenHeight,
                        Graphics.BOTTOM | Graphics.LEFT);
            } else {
                state = FRAME_LOGO;
                return;
            }
            break;
        case FRAME_LOGO:
            // Background is drawn centred first, so each frame fully repaints the columns over it.
            g.drawImage(bgImage, screenWidth / 2, screenHeight / 2,
                    Graphics.VCENTER | Graphics.HCENTER);
            // Column i reads its image type from entry 2i and its y offset from entry 2i+1.
            for (int i = 0; i < 3; i++) {
                try {
                    // Only row 1 matches, where columns 1 and 2 show images 0 and 1 at yArr[2], so
                    // that paint call sleeps twice for about one second in total and holds the
                    // calling thread.
                    if (frame[index][i << 1] == 0
                            || frame[index][i << 1] == 1) {
                        if (frame[index][(i << 1) + 1] == yArr[2])
                            Thread.sleep(500);
                    }
                } catch (Exception e) {
                }
                // A type of -1 leaves the column empty for this frame.
                if (frame[index][i << 1] != -1) {
                    int x = xArr[i];
                    // Types 3 and 4 are pinned to the left and right x wherever they sit in the
                    // row; for example row 30 puts type 4 in slot 0 but draws it at xArr[2].
                    if(frame[index][i << 1]==3){
                        x = xArr[0];
                    }else if(frame[index][i << 1]==4){
                        x = xArr[2];
                    }
                    if (frame[index][i << 1] == 5) {
                        // Shifts the star images one pixel left in the middle and right columns
                        // only.
                        int[] off = {0,-1,-1};
                        if (frame[index][(i << 1) + 1] == act_y[0])
                            g.drawImage(starImg_51, x + off[i], 73 + logoOff_x, Graphics.TOP
                                  | Graphics.HCENTER);
                        else if (frame[index][(i << 1) + 1] == act_y[1])
                            g.drawImage(logoImg[frame[index][i << 1]],
                                   x, 100 + logoOff_y, Graphics.VCENTER
                                            | Graphics.HCENTER);
                        else if (frame[index][(i << 1) + 1] == act_y[2])
                            g.drawImage(starImg_52, x + off[i], 72 + logoOff_x, Graphics.TOP
                                    | Graphics.HCENTER);
                    } else{
                        // With the 320-pixel layout (logoOff_y 58), type 2 at yArr[6] is centred
                        // at y = 100 + 2 + 58 = 160, the screen's middle row.
                        g.drawImage(
                                logoImg[frame[index][i
                                        << 1]],
                                x,
                                100 + frame[index][(i << 1) + 1] + logoOff_y,Graphics.VCENTER
                                        | Graphics.HCENTER);
                    }
                }
            }
            // After the last row free() releases every image and the player, and a one-second
            // pause holds the final frame before isLogoOver is raised.
            index++;
            if (index >= frame.length) {
                free();
                try {
                    Thread.sleep(1000);
                    isLogoOver = true;
                    return;
                } catch (Exception e) {
                }
            }
            break;
        }
    }

    /**
     * Paints the whole purchase dialog each call: black screen, a tiled translucent backdrop,
     * nested borders, the wrapped message with an optional scroll bar, and soft-key labels chosen
     * from the current flags.
     */
    public static void drawBox(Graphics g) {
        fillScreen(g, 0);
        if (dialog_x == 0 || dialog_y == 0) {
            dialog_x = (screenWidth - dialog_width) / 2;
            dialog_y = (screenHeight - dialog_height) / 2;
        }

        // 对话框区域
        if (null == box) {
            box = new int[4];
            box[0] = dialog_x;
            box[1] = dialog_y;
            box[2] = dialog_width;
            box[3] = dialog_height;
        }
        g.setClip(box[0], box[1], box[2], box[3]);
        // 半透明底纹，颜色不符时重新填充
        if (dotBoxBuf[0] != DOT_COLOR) {
            dotBox = null;
            for (int n = dotBoxBuf.length - 1; n >= 0; n--) {
                dotBoxBuf[n] = DOT_COLOR;
            }
            dotBox = Image.createRGBImage(dotBoxBuf, MAX_ROW_HEIGHT,
                    MAX_ROW_HEIGHT, true);
        }
        // Tiles cover the box in 10 px steps, 22 columns by 30 rows for 220x300, and the clip
        // trims any overhang on the right and bottom edges.
        for (int heightCount = 0; heightCount < box[3]; heightCount += MAX_ROW_HEIGHT) {
            for (int widthCount = 0; widthCount < box[2]; widthCount += MAX_ROW_HEIGHT) {
                g.drawImage(dotBox, box[0] + widthCount, box[1] + heightCount,
                        0);
            }
        }
        // Clip is reset so the borders, which are drawn on the box edges, are not trimmed.
        g.setClip(0, 0, screenWidth, screenHeight);
        // 外层边框
        g.setColor(MSG_BOX_BORDER_COLOR_1);
        g.drawRoundRect(box[0] + 1, box[1] + 1, box[2] - 2, box[3] - 2, 2, 2);
        // 第二层边框
        g.setColor(MSG_BOX_BORDER_COLOR_2);
        g.drawRoundRect(box[0] + 2, box[1] + 2, box[2] - 4, box[3] - 4, 2, 2);
        // 内层边框
        g.setColor(MSG_BOX_BORDER_COLOR_3);
        g.drawRoundRect(box[0] + padding, box[1] + padding, box[2] - padding
                * 2, box[3] - padding * 2, 2, 2);
        // 内容区域标题边框线
        g.drawLine(box[0] + padding, box[1] + padding * 2 + 2, box[2]
                - (padding << 1), box[1] + padding * 2 + 2);
        g.drawLine(box[0] + padding, box[1] + padding * 2 + 9, (box[2] << 1)
                / 3, box[1] + padding * 2 + 9);
        g.drawLine(box[0] + padding * 2 + 2, box[1] + padding, box[0]
                + padding * 2 + 2, box[3] - padding * 2);
        g.setColor(0x00a6a6a6);
        g.drawRect(box[0], box[1], box[2], box[3]);

        if (messageBox == null) {
            messageBox = new int[4];
            // With the default box the text area becomes x 25, y 30, width 190, height 250.
            messageBox[0] = box[0] + padding * 3;
            messageBox[1] = box[1] + padding * 4;
            messageBox[2] = box[2] - padding * 6;
            messageBox[3] = box[3] - padding * 10;
        }
        if (message != null) {
            // While busy the text is centred; otherwise it is left-aligned.
            int lastY = drawWrappedText(g, message, messageBoxScrollTop, messageBox,
                    busy ? (Graphics.TOP | Graphics.HCENTER) : 0, 0xffaf00);
            // lastY ignores scrolling, so pageHeight stays fixed while scrolling; for example text
            // ending at y 330 under a bottom edge of 280 gives 50, and an empty draw returns 0,
            // which makes the value negative.
            pageHeight = lastY - messageBox[1] - messageBox[3];
        }

        if (pageHeight > 0) {
        	// 滚动条框
            int[] boxs = {
                    messageBox[0] + messageBox[2] + 3,
                    messageBox[1] + 5,
                    6,
                    messageBox[3] - 15 };
            g.setColor(XMAS_COLOR);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawRect(boxs[0], boxs[1], boxs[2], boxs[3]);
            // Thumb is a quarter of the bar, and its offset scales |scrollTop| over pageHeight
            // onto three quarters: at scrollTop -pageHeight with height 235 the offset is 176 and
            // the thumb (58) ends at 234.
            g.fillRect(
                    boxs[0],
                    boxs[1]
                            + Math.abs(messageBoxScrollTop * ((boxs[3] * 3 / 4)) / pageHeight),
                    boxs[2], boxs[3] / 4);
            // Solid arrows just above and below the bar mark the scroll directions.
            g.fillTriangle(boxs[0], boxs[1] - 1, boxs[0] + boxs[2] / 2, boxs[1]
                    - boxs[2] - 1, boxs[0] + boxs[2], boxs[1] - 1);
            g.fillTriangle(boxs[0], boxs[1] + boxs[3] + 2, boxs[0] + boxs[2]
                    / 2, boxs[1] + boxs[3] + 2 + boxs[2], boxs[0] + boxs[2],
                    boxs[1] + boxs[3] + 2);
        }
        g.setClip(0, 0, screenWidth, screenHeight);

        // Checks run in priority order: confirmation page, busy (blank labels), first page,
        // success, retry; if none applies both entries stay null and no label is drawn.
        String[] menu = new String[2];
        if (showMsg) {
            if (selectedOption == 0) {
                menu[0] = "确认";
                menu[1] = "返回";
            } else {
                menu[0] = "返回";
                menu[1] = "确认";
            }
        } else if (busy) {
            menu[0] = "";
            menu[1] = "";
        } else if (startPurchase) {
            if (selectedOption == 0) {
                menu[0] = "确认";
                menu[1] = "返回";
            } else {
                menu[0] = "返回";
                menu[1] = "确认";
            }
        } else if (statusOK || isFreeVoucherTelGame) {
            if (selectedOption == 0) {
                menu[0] = "";
                menu[1] = "返回";
            } else {
                menu[0] = "返回";
                menu[1] = "";
            }
        } else if (btnFlag) {
            if (selectedOption == 0) {
                menu[0] = "重试";
                menu[1] = "返回";
            } else {
                menu[0] = "返回";
                menu[1] = "重试";
            }
        }
        // Labels get a black outline because border 0 passes the border >= 0 test in drawText.
        if (menu[0] != null) {
            drawText(g, menu[0], dialog_x + 5, dialog_height + dialog_y - 5,
                    Graphics.BOTTOM | Graphics.LEFT, 0xffaf00, 0);
        }
        if (menu[1] != null) {
            drawText(g, menu[1], dialog_x + dialog_width - 5,
                    dialog_height + dialog_y - 5, Graphics.BOTTOM | Graphics.RIGHT,
                    0xffaf00, 0);
        }
    }

    /**
     * 在区域内按宽度自动换行绘制文字，'&'与'|'作为换行符
     *
     * @return 最后一行之后的y坐标，未绘制任何行时为0
     */
    private static int drawWrappedText(Graphics g, String text, int scrollTop,
            int[] area, int anchor, int color) {
        // Widths are summed per character; when a character pushes past maxWidth the index steps
        // back so that character opens the next line, e.g. at 12 px per char and width 190 the
        // 16th char (192 px) starts line two.
        int lineY = area[1];
        int maxWidth = area[2];
        int lineWidth = 0;
        String line = null;
        int lastY = 0;
        int lineStart = 0;
        g.setClip(area[0], area[1], area[2], area[3]);
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            lineWidth += g.getFont().stringWidth(
                    new StringBuffer().append(ch).append("").toString());
            // A line ended by '&' or '|' is only stored here and is drawn on the next ordinary
            // character's pass; the separator itself is never drawn.
            if (text.charAt(i) != '&' && text.charAt(i) != '|') {
                if (lineWidth > maxWidth) {
                    i--;
                    line = text.substring(lineStart, i + 1);
                    lineWidth = 0;
                    lineStart = i + 1;
                } else if (i == text.length() - 1) {
                    line = text.substring(lineStart, i + 1);
                    lineWidth = 0;
                }
                if (line != null) {
                    int x = area[0];
                    // The x anchor point must match the anchor flag: the centre of the area for
                    // HCENTER and its right edge for RIGHT.
                    if ((anchor & Graphics.HCENTER) != 0) {
                        x += area[2] >> 1;
                    } else if ((anchor & Graphics.RIGHT) != 0) {
                        x += area[2];
                    }
                    g.setColor(color);
                    g.drawString(line, x, lineY + scrollTop, anchor);
                    // Lines are spaced by the font height plus 5 px, and lastY records the
                    // unscrolled y below the latest line.
                    lineY += g.getFont().getHeight() + 5;
                    lastY = lineY;
                    line = null;
                }
            } else {
                line = text.substring(lineStart, i);
                lineStart = i + 1;
                lineWidth = 0;
            }
        }
        return lastY;
    }

    public static void keyPressed() {
        // Sign is ignored and the key is cleared at once, so each key press is handled at most
        // once.
        int key = Math.abs(currentKey);
        currentKey = 0;
        if (key == 0)
            return;
        // When text overflows, the scroll keys move 10 px and return before any dialog action;
        // e.g. with pageHeight 50 at -45, scrolling down gives 45 >= 40, so it clamps to -50.
        if (pageHeight > 0) {
            if (key == 50 || key == leftKey) {
                messageBoxScrollTop = ((messageBoxScrollTop + 10) >= 0) ? 0
                        : messageBoxScrollTop + 10;
                return;
            } else if (key == 56 || key == rightKey) {
                messageBoxScrollTop = (((-messageBoxScrollTop) >= pageHeight - 10) ? -pageHeight
                        : messageBoxScrollTop - 10);
                return;
            }
        }
        // Confirm and cancel trade roles when the labels are mirrored.
        int ok = confirmKey;
        int back = cancelKey;
        if (selectedOption == 1) {
            ok = cancelKey;
            back = confirmKey;
        }
        // All dialog keys are ignored while an activation is in progress.
        if (!busy) {
            if (startPurchase) {
                // From the first page, confirm moves to the confirmation text and back leaves the
                // dialog.
                if (key == ok) {
                    messageBoxScrollTop = 0;
                    showMsg = true;
                    message = confirmPaymentMessage;
                    startPurchase = false;
                } else if (key == back) {
                    messageBoxScrollTop = 0;
                    isLogoOver = true;
                }
            } else if (showMsg) {
                if (key == ok) {
                    showMsg = false;
                    messageBoxScrollTop = 0;
                    pay();
                } else if (key == back) {
                    askPurchase();
                }
            } else if (statusOK || isFreeVoucherTelGame) {
                if (key == back) {
                    messageBoxScrollTop = 0;
                    isLogoOver = true;
                }
            } else if (btnFlag) {
                if (key == ok) {
                    btnFlag = false;
                    messageBoxScrollTop = 0;
                    pay();
                } else if (key == back) {
                    askPurchase();
                }
            }
        }
    }

    private static void pay() {
        // Unless start() cleared isFirstPurchase, the steps below run on the calling thread and
        // hold it for the HTTP request plus a fixed five-second sleep.
        try {
            if (isFirstPurchase) {
                new PurchaseThread().start();
            } else {
                busy = true;
                message = "请稍等游戏激活中...";
                statusOK = sendRequest();
                try {
                    Thread.sleep(5000);
                } catch (Exception e) {
                }
                // A free-voucher reply counts as success even when the success code was absent.
                statusOK = statusOK || isFreeVoucherTelGame;
                busy = false;
                // Failure arms the retry state that keyPressed and drawBox look for.
                btnFlag = !statusOK;
                // The free-voucher text wins over the normal success text, and both paths persist
                // isLogin.
                if (isFreeVoucherTelGame) {
                    message = null;
                    message = hadBuyMessage;
                    isLogin = true;
                    saveRecord();
                } else if (statusOK) {
                    isLogin = true;
                    saveRecord();
                    message = null;
                    message = buyOkMessage;
                } else {
                    message = null;
                    message = buyFailMessage;
                }
                startPurchase = false;
            }
        } catch (Exception e) {
        }
    }

    public static void soundKeyPressed() {
        // The key is consumed even when sound control is off or the mode is plain, so it cannot
        // leak into another handler.
        int key = Math.abs(currentKey);
        currentKey = 0;
        if (!isSoundControl || businessFlag == 0)
            return;
        if (state == FRAME_MUSIC) {
            // Confirm enables sound and plays the clip once; cancel keeps it muted; either choice
            // starts the animation.
            if (key == confirmKey) {
                isSound = true;
                if (isSoundControl && null != player) {
                    try {
                        if (player.getState() != Player.STARTED) {
                            player.setLoopCount(1);
                            player.start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                state = FRAME_LOGO;
            } else if (key == cancelKey) {
                isSound = false;
                state = FRAME_LOGO;
            }
        }
    }

    private static void setup_rgm(Graphics g, boolean isSmall) {
        // Each call also counts toward the 10-call threshold that ends the intro.
        time++;
        if (isSmall) {
            setup_logo(g);
            return;
        }
        fillScreen(g, 0);
        if (choiceCount == 0) {
            // The game logo is centred in the top half; e.g. a 60 px tall logo on 320 px gets y =
            // (160 - 60) / 2 = 50.
            g.drawImage(gameLogo, (screenWidth - gameLogo.getWidth()) >> 1,
                    (screenHeight / 2 - gameLogo.getHeight()) >> 1, Graphics.TOP
                            | Graphics.LEFT);
            // Despite its name x_pos holds a vertical position: the logo's bottom plus half the
            // height of logoImg[2].
            int x_pos = ((screenHeight / 2 - gameLogo.getHeight()) >> 1)
                    + gameLogo.getHeight() + logoImg[2].getHeight() / 2;
            g.drawImage(logoImg[2], screenWidth / 2, x_pos, Graphics.TOP
                    | Graphics.HCENTER);
        } else {
            g.drawImage(gameLogo, (screenWidth - gameLogo.getWidth()) >> 1,
                    (screenHeight / 2 - gameLogo.getHeight()) >> 1, Graphics.TOP
                            | Graphics.LEFT);

            g.drawImage(logoImg[2], starStartX, starStartY, Graphics.TOP
                    | Graphics.LEFT);
            int y = starStartY
                    + ((logoImg[2].getHeight() - starImg.getHeight()) >> 1);
            // The star image holds a filled and an empty half; stars with i below choiceCount show
            // the left half, the rest shift the image left by half its width to show the right
            // half through a half-width clip.
            for (int i = 0; i < 5; i++) {
                int x = starStartX
                        + logoImg[2].getWidth()
                        + starSpace
                        + i
                        * (starSpace + (starImg.getWidth() >> 1));
                int pos = 0;
                if (i >= choiceCount) {
                    pos = starImg.getWidth() >> 1;
                }
                g.setClip(x, y, starImg.getWidth() >> 1, starImg.getHeight());
                g.drawImage(starImg, x - pos, y, Graphics.TOP
                        | Graphics.LEFT);
                g.setClip(0, 0, screenWidth, screenHeight);
            }
        }
        if (time > 10) {
            state = FRAME_MUSIC;
        }
    }

    private static void setup_logo(Graphics g) {
        // Four 20-tick windows each show one logo; a missing image adds 20 to time, and because
        // the checks follow one another, the next window is drawn in the same call, e.g. a null
        // logoImg[1] at tick 20 jumps to 40 and draws logoImg[2] at once.
        if (time < 20) {
            fillScreen(g, (businessFlag == 0) ? 0xffffff : 0x0);
            if (logoImg[0] != null) {
                g.drawImage(logoImg[0], screenWidth / 2, screenHeight / 2,
                        Graphics.VCENTER | Graphics.HCENTER);
            } else {
                time += 20;
            }
        }
        if (time >= 20 && time < 40) {
            fillScreen(g, (businessFlag == 0) ? 0xffffff : 0x0);
            if (logoImg[1] != null) {
                g.drawImage(logoImg[1], screenWidth / 2, screenHeight / 2,
                        Graphics.VCENTER | Graphics.HCENTER);
            } else {
                time += 20;
            }
        }
        if (time >= 40 && time < 60) {
            fillScreen(g, 0xffffff);
            if (logoImg[2] != null) {
                g.drawImage(logoImg[2], screenWidth / 2, screenHeight / 2,
                        Graphics.VCENTER | Graphics.HCENTER);
            } else {
                time += 20;
            }
        }
        if (time >= 60 && time < 80) {
            fillScreen(g, 0xffffff);
            if (logoImg[3] != null) {
                g.drawImage(logoImg[3], screenWidth / 2, screenHeight / 2,
                        Graphics.VCENTER | Graphics.HCENTER);
            } else {
                time += 20;
            }
        }
        // Reaching tick 80 releases all media and ends the splash.
        if (time >= 80) {
            free();
            isLogoOver = true;
        }
    }

    private static void fillScreen(Graphics g, int color) {
        g.setColor(color);
        // The clip is reset to the full screen, so any clip the caller had set is lost.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * 在屏幕上打印字符串 需要描边要传入描边的颜色值，否则赋予规定的负值
     * 
     * @param g
     *            图形接口对象
     * @param font
     *            打印的字符串
     * @param x
     *            打印的x坐标
     * @param y
     *            打印的y坐标
     * @param anchor
     *            打印的基准
     * @param color
     *            打印的字符颜色
     * @param border
     *            字符的描边颜色,颜色为负数表示不进行绘制描边
     */
    static final void drawText(Graphics g, String font, int x, int y,
            int anchor, int color, int border) {
        // The outline is four copies offset by one pixel in each direction under the main string,
        // and the caller's colour is restored afterwards.
        final int OrigColor = g.getColor();
        if (border >= 0) {
            g.setColor(border);
            g.drawString(font, x - 1, y, anchor);
            g.drawString(font, x + 1, y, anchor);
            g.drawString(font, x, y - 1, anchor);
            g.drawString(font, x, y + 1, anchor);
        }
        g.setColor(color);
        g.drawString(font, x, y, anchor);
        g.setColor(OrigColor);
    }

    /**
     * Set by sendRequest when the reply's status field equals one fixed code, and cleared by
     * askPurchase.
     */
    private static boolean isFreeVoucherTelGame = false;
    private static String hadBuyMessage, buyOkMessage, buyFailMessage;
    private static boolean busy = false;
    /**
     * Stays "-1" when a reply has no status field.
     */
    private static String statusMsg = "-1";
    /**
     * Raw text of the last successful HTTP reply.
     */
    private static String content;

    private static boolean sendRequest() {
        InputStream in = null;
        HttpConnection conn = null;
        boolean b = false;
        try {
            // The endpoint comes from the [ACTIVEURL] config line.
            conn = (HttpConnection) Connector.open(messageUrl);
            Thread.yield();
            conn.setRequestMethod(HttpConnection.GET);
            conn.setRequestProperty("Accept-Charset", "UTF-8");
            conn.setRequestProperty("X-Online-Host", "gmp.i139.cn:80");
            conn.setRequestProperty("Content-Type", "text/xml");
            conn.setRequestProperty("Accept", "*/*");
            // Any reply other than 200 counts as failure and leaves statusMsg and the voucher flag
            // unchanged.
            if (conn.getResponseCode() != 200) {
                return false;
            }
            int nch;
            in = conn.openInputStream();
            StringBuffer temp = null;
            temp = new StringBuffer();
            // Each byte becomes one char, so only single-byte text in the reply is read
            // faithfully.
            while ((nch = in.read()) != -1) {
                temp.append((char) nch);
            }
            String xml = temp.toString();
            content = xml;
            in.close();
            conn.close();
            // Fields are read as key=value up to a carriage return; e.g. a reply of
            // "status=5\r\nhRet=0\r\n" gives status "5" and success, since only an hRet value of
            // "0" counts.
            statusMsg = find(xml, "status=", "\r");
            if (statusMsg.equals("")) {
                statusMsg = "-1";
            } else {
                isFreeVoucherTelGame = statusMsg.equals("1301");
            }
            b = find(xml, "hRet=", "\r").equals("0");
        } catch (Exception e) {
            b = false;
        } finally {
            try {
                // 关闭资源
                if (in != null) {
                    in.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e2) {
            }
        }
        return b;
    }

    private static String find(String content, String start, String end) {
        // Returns the text after the first start marker up to the next end marker, or "" when
        // either is missing; e.g. "a=12\r" with "a=" and "\r" yields "12".
        int startIndex = content.indexOf(start);
        if (startIndex >= 0) {
            startIndex += start.length();
        }
        // The end search begins one past the value start, so a value must be at least one
        // character long for its own terminator to be found.
        int endIndex = content.indexOf(end, startIndex + 1);
        String findStr = "";
        if (startIndex >= 0 && endIndex >= 0) {
            findStr = content.substring(startIndex, endIndex);
        }
        return findStr;
    }

    public static boolean exitKeyPressed() {
        // Returns isRun, and a zero key leaves everything unchanged.
        int key = Math.abs(currentKey);
        currentKey = 0;
        if (key == 0) {
            return isRun;
        }
        // Plain mode: back resumes the game and confirm quits.
        if (businessFlag == 0) {
            int ok = confirmKey;
            int back = cancelKey;
            if (selectedOption == 1) {
                ok = cancelKey;
                back = confirmKey;
            }
            if (key == back) {
                isLogoOver = true;
            } else if (key == ok) {
                isRun = false;
            }
        } else {
            // Billing mode, first page: confirm resumes, and cancel opens the more-games page when
            // enabled or quits otherwise; on the more-games page confirm opens the link and cancel
            // quits.
            if (!showMoreGame) {
                if (key == confirmKey) {
                    isLogoOver = true;
                } else if (key == cancelKey) {
                    if (moreGameEnabled) {
                        showMoreGame = true;
                    }else{
                        isRun = false;
                    }
                }
            } else {
                if (key == confirmKey) {
                    openMoreGame();
                } else if (key == cancelKey) {
                    isRun = false;
                    moreGameImg = null;
                }
            }
        }
        return isRun;
    }

    public static void showExitMsg(Graphics g) {
        // Draws nothing once quitting has been confirmed.
        if (!isRun) {
            return;
        }
        fillScreen(g, 0);
        if (businessFlag == 0) {
            drawText(g, "确认退出", screenWidth / 2, screenHeight / 2,
                    Graphics.BOTTOM | Graphics.HCENTER, 0xffffff, 0);
            drawText(g, selectedOption == 1 ? "是" : "否", screenWidth - 5,
                    screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT,
                    0xffffff, 0);
            drawText(g, selectedOption == 1 ? "否" : "是", 5, screenHeight - 5,
                    Graphics.BOTTOM | Graphics.LEFT, 0xffffff, 0);
        } else {
            // The image is loaded lazily on first display and stays cached until quitting clears
            // it.
            if (moreGameImg == null) {
                moreGameImg = loadImage("/bin/sp/moreGame.png");
            }
            String[] s = new String[3];
            g.setColor(0xffffff);
            if (showMoreGame) {
                g.drawImage(moreGameImg, screenWidth / 2, screenHeight / 2,
                        Graphics.VCENTER | Graphics.HCENTER);
                s[0] = "更多精彩游戏";
                s[1] = "尽在游戏频道";
                s[2] = "wap.moregames.example";
                for (int i = 0; i < s.length; i++) {
                    g.drawString(s[i], screenWidth / 2, screenHeight / 2 + i
                            * (g.getFont().getHeight() + 1), Graphics.BOTTOM
                            | Graphics.HCENTER);
                }
                drawText(g, "确认", 5, screenHeight - 5, Graphics.BOTTOM
                        | Graphics.LEFT, 0x0, 0xff0000);
                drawText(g, "退出", screenWidth - 5, screenHeight - 5,
                        Graphics.BOTTOM | Graphics.RIGHT, 0x0, 0xff00);
            } else {
                drawText(g, "确认退出", screenWidth / 2, screenHeight / 2,
                        Graphics.BOTTOM | Graphics.HCENTER, 0x0, 0xffffff);
                drawText(g, "是", screenWidth - 5, screenHeight - 5,
                        Graphics.BOTTOM | Graphics.RIGHT, 0x0, 0xff0000);
                drawText(g, "否", 5, screenHeight - 5, Graphics.BOTTOM
                        | Graphics.LEFT, 0x0, 0xff00);
            }
        }
    }

    /**
     * 介绍
     */
    public static void askPurchase() {
        // Resets to the first purchase page and clears every result flag, so both drawBox and
        // keyPressed fall into their startPurchase branches.
        message = null;
        message = paymentMessage;
        startPurchase = true;
        messageBoxScrollTop = 0;
        showMsg = false;
        statusOK = false;
        isFreeVoucherTelGame = false;
        btnFlag = false;
    }

    /**
     * 导入必要的参数以便启动游戏
     * 
     * @param isGame
     * @param isUseSound
     * @param isSynchro
     * @param m
     */
    public final void start(boolean isGame, boolean isUseSound,
            boolean isSynchro, MIDlet m) {
        // Only the MIDlet argument is stored; the flags set here send pay() to PurchaseThread and
        // openMoreGame() straight to the platform request.
        moreGameEnabled = true;
        isFirstPurchase = true;
        isSaveRecord = false;
        this.m2 = m;
    }

    /**
     * 设置按键码，传入的参数不使用
     */
    public static void setKeys(int scrollUp, int scrollDown, int confirm,
            int cancel) {
        // Fixed codes are compared against the absolute value of each stored key.
        leftKey = 1;
        rightKey = 2;
        confirmKey = 6;
        cancelKey = 7;
        if (Math.abs(confirmKey) == 21) {
            selectedOption = 1;
        }
    }

    /**
     * Last raw key from the host, or 0 after a handler has consumed it.
     */
    private static int currentKey;

    /**
     * The host stores each key here and then calls the handler for the current screen.
     */
    public static void setCurrentKey(int key) {
        currentKey = key;
    }

    private static String gameUrl;

    private static void loadMedia(boolean isFixImg) {
        // isSoundControl tracks whether a player could be created from the bundled clip.
        try {
            if (initSound()) {
                isSoundControl = true;
            } else {
                isSoundControl = false;
            }
            // The isFixImg branch loads only four alternative logos and returns before any
            // animation layout is set.
            if (isFixImg) {
                logoImg = new Image[4];
                for (int n = 0; n < logoImg.length; n++) {
                    logoImg[n] = loadImage("/bin/sp/logo_" + n + ".png");
                }
                return;
            }
            logoImg = new Image[6];
            // 游戏名称的logo
            gameLogo = loadImage("/bin/sp/gameLogo.png");
            starImg = loadImage("/bin/sp/star.png");
            // 声音询问logo
            soundImg_ask = loadImage("/bin/sp/soundAsk.png");
            // Without a prompt image the flag is forced on, but showLogo still needs the image
            // before it will show the prompt.
            if (soundImg_ask == null) {
                isSoundControl = true;
            }
            // 页面logo0~logo5
            for (int n = 0; n < logoImg.length; n++) {
                logoImg[n] = loadImage("/bin/sp/logo" + n + ".png");
            }
            bgImage = loadImage("/bin/sp/bg.png");
            starImg_51 = loadImage("/bin/sp/logo51.png");
            starImg_52 = loadImage("/bin/sp/logo52.png");
            // screenHeight is fixed at 320 by the constructor, so the 307-320 group applies:
            // columns at 49, 120, 190 with logoOff_y 58 and logoOff_x 38.
            switch(screenHeight){
            case 240:
            	xArr[0] = 75;
            	xArr[1] = 160;
            	xArr[2] = 245;
            	logoOff_y = 20;
            	
            	break;
            case 360:
            	xArr[0] = 110;
            	xArr[1] = 180;
            	xArr[2] = 250;
            	logoOff_y = 88;
            	logoOff_x = 88;
            	
            	break;
            case 208:
            	if(screenWidth == 208){
                	xArr[0] = 40;
                	xArr[1] = 102;
                	xArr[2] = 165;
            	}
            	break;
            case 307:
            case 320:
            case 309:
            case 308:
            case 310:
            	xArr[0] = 49;
            	xArr[1] = 120;
            	xArr[2] = 190;
            	logoOff_y = 58;
            	logoOff_x = 38;
            	break;
            }
            starSpace = 2;
            // Centres logo plus five stars; e.g. a 20 px star and 40 px logo give (240 - 5*(2+10)
            // - 40 - 2) / 2 = 69.
            starStartX = (screenWidth - 5
                    * (starSpace + (starImg.getWidth() >> 1)) - logoImg[2]
                    .getWidth() - starSpace) >> 1;
            starStartY = screenHeight >> 1;
        } catch (Exception e) {
        }

    }

    private static Image loadImage(String url) {
        // Returns null on any failure, and drawing code checks for null only in setup_logo and the
        // sound prompt.
        Image img = null;
        try {
            img = Image.createImage(url);
        } catch (Exception e) {
        }

        return img;
    }

    private static boolean initSound() {
        try {
            // The player is only created here, not prefetched; it starts on the sound prompt's
            // confirm key.
            player = Manager.createPlayer(
                    "".getClass().getResourceAsStream("/bin/sp/logo_soud.wav"),
                    "audio/wav");

        } catch (Exception e) {
        }
        if (player != null) {
            return true;
        } else {
            return false;
        }
    }

    private static void free() {
        // Called when either splash path ends; afterwards logoImg is null and the player is
        // closed.
        gameLogo = null;
        soundImg_ask = null;
        starImg = null;
        bgImage = null;
        for (int i = 0; i < logoImg.length; i++) {
            logoImg[i] = null;
        }
        logoImg = null;
        starImg_51 = null;
        starImg_52 = null;

        if (player != null) {
            player.close();
        }
        player = null;
    }

    /**
     * 加载信息，预留修改内容
     */
    private static void loadFlag() {
        // Reads the config resource line by line, then treats each tag line as a key whose value
        // is the next line.
        Vector lines = new Vector();
        String fileName = "/bin/active.bin";
        DataInputStream dis = null;
        String tmp = null;
        try {
            dis = new DataInputStream(fileName.getClass().getResourceAsStream(fileName));
            int k = 0;
            int b;
            String charset;
            byte[] start = new byte[3];
            // The first three bytes are taken as an encoding marker and never become part of a
            // line.
            dis.read(start);
            if (start[0] == (byte) 0xFF && start[1] == (byte) 0xFE) {
                charset = "UICODE";
            } else if (start[0] == (byte) 0xFE && start[1] == (byte) 0xFF) {
                charset = "UICODE";
            } else if (start[0] == (byte) 0xEF && start[1] == (byte) 0xBB
                    && start[2] == (byte) 0xBF) {
                charset = "UTF-8";
            } else {
                charset = "US-ASCII";
            }
            final int buffersize = 128;
            byte[] buf = new byte[buffersize];
            // Lines end only at CR LF, so a final line without that terminator is not kept; bytes
            // are decoded in 128-byte chunks joined through tmp.
            while ((b = dis.read()) != -1) {
                if (13 == b) {
                    if (dis.read() == 10) {
                        if (null == tmp) {
                            tmp = new String();
                        }
                        lines.addElement(tmp + new String(buf, 0, k, charset));
                        tmp = null;
                        k = 0;
                        continue;
                    }

                }
                buf[k++] = (byte) b;
                if (k == buffersize) {
                    if (null == tmp) {
                        tmp = new String();
                    }
                    tmp += new String(buf, 0, buffersize, charset);
                    k = 0;
                }
            }
        } catch (IOException ioe) {
        }
        String ln;
        String xml = "";
        // Matching a tag also consumes the following value line via ++n; e.g. "[STAR]" followed by
        // "3" sets choiceCount to 3, and a non-numeric value throws out of the constructor.
        for (int n = 0; n < lines.size(); n++) {
            ln = (String) lines.elementAt(n);
            if (ln.indexOf("[GAMENAME]") >= 0) {
                xml = (String) lines.elementAt(++n);
                titleName = xml;
            } else if (ln.indexOf("[VENDOR]") >= 0) {
                xml = (String) lines.elementAt(++n);
                supplier = xml;
            } else if (ln.indexOf("[PRICE]") >= 0) {
                xml = (String) lines.elementAt(++n);
                paymentDescription = xml;
            } else if (ln.indexOf("[BUYOK]") >= 0) {
                xml = (String) lines.elementAt(++n);
                buyOkMessage = xml;
            } else if (ln.indexOf("[HADBUY]") >= 0) {
                xml = (String) lines.elementAt(++n);
                hadBuyMessage = xml;
            } else if (ln.indexOf("[BUYFAIL]") >= 0) {
                xml = (String) lines.elementAt(++n);
                buyFailMessage = xml;
            } else if (ln.indexOf("[MOREURL]") >= 0) {
                xml = (String) lines.elementAt(++n);
                gameUrl = xml;
            } else if (ln.indexOf("[ACTIVEURL]") >= 0) {
                xml = (String) lines.elementAt(++n);
                messageUrl = xml;
            } else if (ln.indexOf("[USEAGENT]") >= 0) {
                xml = (String) lines.elementAt(++n);
                xml.equals("true");
            } else if (ln.indexOf("[BUSINESSFLAG]") >= 0) {
                xml = (String) lines.elementAt(++n);
                businessFlag = Integer.parseInt(xml);
            }else if (ln.indexOf("[STAR]") >= 0) {
                xml = (String) lines.elementAt(++n);
                choiceCount = Integer.parseInt(xml);
            }
        }
        // '|' in these texts marks line breaks for drawWrappedText, and a field left unset appears
        // as "null" through StringBuffer.append.
        paymentMessage = new StringBuffer().append("游戏名称：").append(titleName)
                .append("|服务提供商：").append(supplier).append("|资费说明：")
                .append(paymentDescription).append("元").append(
                        "|点击确认按钮确认购买。一次激活，终身使用，激活需联网，如您曾激活过本游戏则此次激活不扣费")
                .toString();
        confirmPaymentMessage = new StringBuffer().append("尊敬的客户，您即将购买：|")
                .append("游戏名称：").append(titleName).append("|服务提供商：").append(
                        supplier).append("|资费说明：").append(paymentDescription)
                .append("元").append("|点击确认按钮确认购买。|中国移动").toString();
    }

    /**
     * 记录购买成功后的记录
     */
    private static void saveRecord() {
        RecordStore recorder = null;
        // 如果不存在原始购买记录新建
        try {
            // Opens the store without creating it, so a missing store is detected.
            recorder = RecordStore.openRecordStore(recordStoreName, false);
        } catch (Exception e) {
            recorder = null;
        }
        if (recorder == null) {
            // A new store gets one placeholder record so that record id 1 exists for setRecord
            // below.
            try {
                recorder = RecordStore.openRecordStore(recordStoreName, true);
                byte[] data = new byte[1];
                recorder.addRecord(data, 0, data.length);
            } catch (Exception e) {
            }
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            try {
                // Record 1 then holds only the isLogin boolean, which loadRecord reads back.
                dos.writeBoolean(isLogin);
            } catch (Exception e) {
            }
            dos.close();
            byte[] data = baos.toByteArray();
            recorder.setRecord(1, data, 0, data.length);
            recorder.closeRecordStore();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取记录记录中记录值并赋予
     */
    private static void loadRecord() {
        RecordStore rs = null;
        try {
            // A missing store means no earlier purchase, so isLogin becomes false; a read failure
            // leaves isLogin unchanged.
            rs = RecordStore.openRecordStore(recordStoreName, false);
        } catch (Exception e) {
            rs = null;
        }
        if (rs == null) {
            isLogin = false;
            return;
        }
        try {
            byte[] data = rs.getRecord(1);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
                    data));
            isLogin = dis.readBoolean();
            dis.close();
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public static void openMoreGame() {
        // With isSaveRecord set the work goes to MoreGameThread; start() clears it, so the
        // platform request path is taken.
        boolean isTrue = isSaveRecord;
        if (isTrue) {
            new MoreGameThread().start();
            return;
        }
        moreGameImg = null;
        isRun = false;
        try {
            // Uses the [MOREURL] config value and needs the MIDlet passed to start().
            m2.platformRequest(gameUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True while the confirmation page of the purchase dialog is shown.
     */
    private static boolean showMsg = false;

    /**
     * 有计费业务时第三项菜单为"更多游戏"，否则去掉该项
     */
    public static void setMenuItems(String[] items, int index) {
        // items needs at least three slots; billing mode labels the third entry and plain mode
        // clears it.
        if (businessFlag > 0) {
            items[2] = "更多游戏";
            return;
        }
        items[2] = null;
    }

    // 以下方法供激活线程与更多游戏线程使用

    static boolean setBusy(boolean value) {
        // Each setter returns its argument so that the calling thread can use it inside an
        // expression.
        busy = value;
        return value;
    }

    static String setMessage(String value) {
        message = value;
        return value;
    }

    static boolean setStatusOK(boolean value) {
        statusOK = value;
        return value;
    }

    static boolean requestActivation() {
        // Runs the same blocking HTTP check as pay(), which also updates statusMsg and the
        // free-voucher flag.
        return sendRequest();
    }

    static boolean isStatusOK() {
        return statusOK;
    }

    static boolean isFreeVoucher() {
        return isFreeVoucherTelGame;
    }

    static boolean setBtnFlag(boolean value) {
        btnFlag = value;
        return value;
    }

    static String getHadBuyMessage() {
        return hadBuyMessage;
    }

    static void storeRecord() {
        // Persists the current isLogin value to record 1.
        saveRecord();
    }

    static String getBuyOkMessage() {
        return buyOkMessage;
    }

    static String getBuyFailMessage() {
        return buyFailMessage;
    }

    static String getStatusMsg() {
        return statusMsg;
    }

    static boolean clearStartPurchase(boolean value) {
        // Always clears startPurchase and returns false, whatever value is passed.
        startPurchase = false;
        return false;
    }

    static String getGameUrl() {
        return gameUrl;
    }

    static MIDlet getMidlet() {
        // Stays null until start() has been called.
        return m2;
    }
}
