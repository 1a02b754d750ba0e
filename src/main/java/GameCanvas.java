/*
 * Runs a phone game's screens as a state machine: the static state byte picks what paint draws on
 * each repaint and how keyPressed reacts, and setState records the previous screen and zeroes the
 * shared counter that every screen reuses as menu cursor, help page or animation tick. Most
 * drawing routines queue images, shapes and text into SpriteManager rather than drawing directly,
 * and flushSprites then sorts that queue by depth and draws it once per paint. Gameplay states
 * hand update and rendering to LevelScene. A one-boolean record store tracks whether the send-info
 * sequence has finished; the constructor reads it and the wait screen writes it after the last
 * round.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas {
	public static byte flag = 0;

	/**
	 * Logical screen size; clearScreen and the menu background fill exactly this area, offset by
	 * the camera position.
	 */
	public static final int SCREEN_W = 128;
	public static final int SCREEN_H = 160;
	protected static final Font smallFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	protected static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	protected static final Font largeFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_LARGE);
	/**
	 * Negative codes are the device's direction, fire and soft keys as delivered to keyPressed;
	 * the DIGIT_ values are the keypad digit codes, so DIGIT_5 is the '5' key.
	 */
	public static final int KEY_UP = -1;
	public static final int KEY_DOWN = -2;
	public static final int KEY_LEFT = -3;
	public static final int KEY_RIGHT = -4;
	public static final int KEY_SOFT_LEFT = -6;
	public static final int KEY_SOFT_RIGHT = -7;
	public static final int KEY_FIRE = -5;
	public static final int KEY_BACK = -11;
	public static final byte DIGIT_0 = 48;
	public static final byte DIGIT_1 = 49;
	public static final byte DIGIT_2 = 50;
	public static final byte DIGIT_3 = 51;
	public static final byte DIGIT_4 = 52;
	public static final byte DIGIT_5 = 53;
	public static final byte DIGIT_6 = 54;
	public static final byte DIGIT_7 = 55;
	public static final byte DIGIT_8 = 56;
	public static final byte DIGIT_9 = 57;
    /**
     * Splash states are negative; keyPressed chains them C to B to A to the title animation, and
     * drawSplash feeds a key press itself after a few frames.
     */
    protected static final byte SPLASH_C = -3;
    protected static final byte SPLASH_B = -2;
    protected static final byte SPLASH_A = -1;
    protected static final byte STATE_START = 0;
    protected static final byte STATE_INTRO = 1;
    protected static final byte STATE_MENU = 2;
    protected static final byte STATE_GAME_MENU = 3;
    protected static final byte STATE_SETTINGS = 4;
    protected static final byte STATE_HELP = 5;
    protected static final byte STATE_ABOUT = 6;
    protected static final byte STATE_GAME = 7;
    protected static final byte STATE_RETRY_MENU = 8;
    protected static final byte STATE_PAUSED = 9;
    protected static final byte STATE_DIALOG = 10;
    protected static final byte STATE_DIALOG_END = 11;
    protected static final byte STATE_EXIT = 13;
    protected static final byte STATE_ADVANCE = 14;
    protected static final byte STATE_CHECK = 15;
    protected static final byte STATE_PLAYER_EXIT = 16;
    protected static final byte STATE_TITLE_ANIM = 17;
    protected static final byte STATE_LOSE = 18;
    protected static final byte STATE_CLEAR = 19;
    protected static final byte STATE_WAIT = 20;
    protected static final byte STATE_EXIT_SCREEN = 21;
    protected static final byte STATE_SEND_INFO = 22;
    protected static final byte STATE_LOADING = 23;
    protected static final byte STATE_FADE_IN = 99;
    protected static final byte STATE_FADE_TILES = 100;
	/**
	 * Starts at -2, which is SPLASH_B. previousState lets settings, help and about return to
	 * whichever screen opened them.
	 */
	static byte state = -2;
	static byte previousState = -2;
	static int temp = 0;
	/**
	 * Shared by every state as menu cursor, help page number or frame count; setState resets it to
	 * 0, so a caller that needs another starting value must set it after the call.
	 */
	static int counter = 0;
	static int value = 0;
	static int fac = 37;

	static boolean running = true;
	static boolean muted = false;
	/**
	 * Counts game and dialog frames; drawIntro resets it to 0 on each intro frame.
	 */
	public static int sceneTick = 0;
	public static boolean gameOver = false;
	public static boolean paused = false;
	LevelScene world;
	public static final int STEP_16 = 16;
	static GameCanvas instance;

	int stepIndex = 0;
	/**
	 * Source rectangles {x, y, w, h} in image 28; the menus index into this table to pick their
	 * labels. The last entry matches the highlight bar region the menus draw under the cursor.
	 */
	short[][] rects = new short[][] { { 0, 0, 73, 14 }, { 0, 20, 73, 14 },
			{ 0, 40, 73, 14 }, { 0, 60, 73, 14 }, { 0, 80, 73, 14 },
			{ 0, 99, 73, 15 }, { 0, 116, 73, 14 }, { 0, 134, 73, 15 },
			{ 0, 149, 79, 19 } };
	static boolean initialized;
	int timer;
	boolean upPressed = false;
	boolean downPressed = false;
	int selected;
	byte[][] rida = new byte[][] { new byte[] { 0, 0, 44, 13 },
			new byte[] { 44, 0, 32, 13 }, new byte[] { 0, 13, 33, 24 },
			new byte[] { 33, 13, 41, 19 }, new byte[] { 0, 37, 30, 19 },
			new byte[] { 77, 0, 9, 15 }, new byte[] { 74, 17, 21, 15 },
			new byte[] { 33, 32, 30, 15 }, new byte[] { 64, 32, 26, 14 },
			new byte[] { 71, 46, 24, 13 }, new byte[] { 57, 46, 13, 13 },
			new byte[] { 34, 50, 7, 7 } };

	short[][] routePoints = new short[][] { { 43, 121, 11, 0 }, { 29, 128, 10, 1 },
			{ 6, 137, 6, 0 }, { -12, 155, 9, 1 }, { 30, 162, 1, 1 },
			{ 63, 157, 3, 1 }, { 95, 152, 2, 1 }, { 122, 143, 0, 1 },
			{ 146, 128, 4, 1 }, { 156, 92, 7, 1 }, { 143, 78, 5, 1 } };

	short[][] item = new short[][] { { 141, 93, 10, 0 }, { 150, 108, 6, 1 },
			{ 134, 119, 1, 0 }, { 87, 115, 3, 0 }, { 58, 120, 2, 0 },
			{ 25, 111, 0, 0 }, { 10, 101, 4, 0 }, { 0, 67, 7, 0 },
			{ 21, 53, 5, 0 }, { -100, -100, 11, 0 }, { -100, -100, 11, 0 } };

	short[][] frameOffsets = new short[][] {
			new short[] { 86, 17, 0, 0, 0 },
			new short[] { 88, 17, 1, 0, 1 },
			new short[] { 91, 17, 2, 0, -1 },
			new short[] { 88, 17, 1, 1, -1 },
			new short[] { 87, 17, 0, 1, 1 },
			new short[] { 88, 17, 1, 1, 0 },
			new short[] { 91, 17, 2, 0, -1 },
			new short[] { 88, 17, 1, 0, 1 },
			new short[] { 86, 17, 0, 0, 0 },
			new short[] { 87, 17, 1, 1, 1 },
			new short[] { 86, 17, 0, 1, 0 } };

	short[][] cha = new short[][] { { 84, 10, 3 },
			{ 87, 13, 4 } };

	int timer2;
	int timer3;

	short[] visibleFlags = new short[] { 1, 0, 1,
			0, 0, 0, 1, 0, 1,
			0, 1 };

	/**
	 * Index of the first of the two seven-character text lines the dialog box shows; keyPressed
	 * steps it by 2.
	 */
	int progress;
	byte lineOffset;
	byte dialogId;
	String[] dialogText;
	boolean dialogClosing = false;
	boolean isQuestion = false;
	byte choice;
	private static final String[] aboutInfo = { "", "客服邮箱:",
			"support@game.example", "客服电话:", "555-0100" };
	static final String[] helpTexts = { "游戏描述", "伟大的精灵国王", "子萨格拉罗斯正",
			"在树林中休息，", "当他醒来的时候", "，却已不在自己", "的国度，他来到", "了一个完全陌生",
			"的世界。一个奇", "异的声音突然出", "现和他对话，告", "诉了他这个世界",
			"所发生的异变。", "希望精灵王子可", "以帮助他们！作", "为精灵的王子，", "萨格拉罗斯欣然",
			"同意了！决定帮", "助这个世界的人", "们恢复这个世界", "的秩序。", "", "按键说明", "方向键左右-移动",
			"方向键上-跳", "数字4,6-移动", "数字2-跳", "数字5-抓人，", "投掷敌人", "数字3，1-斜",
			"跳", "连按两次上飞行", "抓住敌人时连按", "上为二段跳", "游戏中的门需要", "钥匙打开", "在高处时按7号",
			"键观察下方" };

	/**
	 * Computed by drawHelpScreen on every paint and read by keyPressed to bound page turns, so the
	 * limit reflects the most recent paint.
	 */
	private int helpPageCount;

	/**
	 * Index into the on/off labels of the settings screen; always changed together with muted.
	 */
	int soundChoice = 0;
	/**
	 * Set by showNotify so that paint renders one game frame and then switches to the pause
	 * screen.
	 */
	boolean pendingPause = false;
	byte animIndex = 0;
	byte animTick = 0;
	short[][] titleParts = new short[][] { { 0, 0, 165, 94 },
			{ 0, 94, 165, 94 },
			{ 0, 188, 78, 58 },
			{ 78, 188, 49, 49 },
			{ 127, 191, 39, 33 } };
	/**
	 * Number of send rounds already finished; drawWaitAndRetry loops back to the send screen while
	 * it is 0 or 1.
	 */
	int loadAttempts = 0;
	int waitTicks = 0;
	/**
	 * Keeps keyPressed from starting more than one SmsSender thread for the same round.
	 */
	static boolean loadingThread = false;
	boolean hasSave = false;
	RecordStore recordStore;
	private Object lock;

	/**
	 * Reads the save flag first so hasSave is settled before the main menu can be used, then
	 * publishes this canvas through instance and builds the level scene.
	 */
	public GameCanvas() {
		readSaveData();
		setFullScreenMode(true);
		instance = this;
		world = new LevelScene();
		new SoundPlayer();
	}

	/**
	 * Every screen change that goes through here restarts the shared counter; paint's
	 * pending-pause step sets state directly and so leaves counter and previousState untouched.
	 */
	public static void setState(byte newState) {
        counter = 0;
        previousState = state;
        state = newState;
    }

	/**
	 * Queues a filled rectangle covering the visible screen at the camera origin, behind the menu
	 * items.
	 */
	private void drawMenuBackground(Graphics g) {
		clearScreen(g, 0);
		SpriteManager.addShapeFlagged((byte) 1, TileMap.cameraX, TileMap.cameraY,
				SCREEN_W, SCREEN_H, true, 0x4 + 0x10, 0x397ee5, 0);
	}

	/**
	 * Five labels stacked 24 pixels apart, drawn in the order given by idx. The highlight bar sits
	 * 3 pixels above and left of the selected label: counter 2 puts the bar at y 54 and that label
	 * at y 57. Bar and labels share depth 100, and the depth sort keeps queue order for equal
	 * depths, so the bar, queued first, ends up under the text.
	 */
	private void drawMainMenu(Graphics g) {
		clearScreen(g, 0xffffff);
		byte[] idx = new byte[] { 0, 4, 2, 3, 5 };
		drawMenuBackground(g);
		SpriteManager.addImageRegion(28, 23 + TileMap.cameraX,
				6 + TileMap.cameraY + counter * 24, 0,
				149, 79, 19, 0x14, (byte) 0,
				100);
		for (int i = 0; i < idx.length; i++) {
			SpriteManager.addImageShorts(28, 26 + TileMap.cameraX,
					9 + TileMap.cameraY + i * 24, rects[idx[i]],
					0x14, (byte) 0, 100);
		}
	}

	/**
	 * Same layout as the main menu with three entries, starting 11 pixels lower.
	 */
	private void drawGameMenu(Graphics g, int ox, int oy) {
		drawMenuBackground(g);
		byte[] idx = new byte[] { 1, 4, 7 };
		clearScreen(g, 0);

		SpriteManager.addImageRegion(28, 23 + TileMap.cameraX,
				17 + TileMap.cameraY + counter * 24, 0,
				149, 79, 19, 0x14, (byte) 0,
				100);
		for (int i = 0; i < idx.length; i++) {
			SpriteManager.addImageShorts(28, 26 + TileMap.cameraX,
					20 + TileMap.cameraY + i * 24, rects[idx[i]],
					0x14, (byte) 0, 100);
		}
	}

	/**
	 * Fills at the camera position, which lands on the screen origin in the states that translate
	 * Graphics by minus the camera.
	 */
	public void clearScreen(Graphics g, int c) {
		g.setColor(c);
		g.fillRect(TileMap.cameraX, TileMap.cameraY, SCREEN_W, SCREEN_H);
	}

	/**
	 * The text slides down 5 pixels per frame and stops at y 80, which it reaches at counter 16;
	 * on the 26th call the game returns to the main menu.
	 */
	private void updateLoseScreen() {
		if (++counter > 25) {
            setState(STATE_MENU);
		} else {
            SpriteManager.addText((byte) 4, "游戏失败", 64,
                    Math.min(counter * 5, 80), 17, 0xf0f0ff, 0);
		}
	}

	/**
	 * Shows the splash image for nine frames (counter 1 to 9); on the tenth it calls keyPressed,
	 * which advances the splash chain exactly as a real key press would.
	 */
	private void drawSplash(Graphics g, int splash) {
        Image img = null;
		switch (splash) {
        case SPLASH_A:
			img = SpriteManager.getCachedImage(12);
				break;
        case SPLASH_B:
			img = SpriteManager.getCachedImage(39);
				break;
        case SPLASH_C:
            img = SpriteManager.getCachedImage(30);
				break;
		}
		if (++counter < 10) {
			clearScreen(g, 0xffffff);
            g.drawImage(img, 64, 80, Graphics.VCENTER | Graphics.HCENTER);
		} else {
			keyPressed(DIGIT_0);
		}
	}

	/**
	 * Each case either draws directly or queues sprites; the cases that translate Graphics by
	 * minus the camera let camera-relative coordinates land on screen.
	 */
	protected void paint(Graphics g) {
        g.setFont(largeFont);

		switch (state) {
        case SPLASH_A:
        case SPLASH_B:
        case SPLASH_C:
            drawSplash(g, state);
			break;
        case STATE_GAME_MENU:
			g.translate(-TileMap.cameraX, -TileMap.cameraY);
			drawGameMenu(g, TileMap.cameraX, TileMap.cameraY);
			break;
        case STATE_SETTINGS:
			g.translate(-TileMap.cameraX, -TileMap.cameraY);
			clearScreen(g, 0x000000);

			drawSettingsScreen(g);

			break;
        case STATE_HELP:
			g.translate(-TileMap.cameraX, -TileMap.cameraY);
			clearScreen(g, 0x000000);
			drawHelpScreen(g);
			break;
        case STATE_ABOUT:
			clearScreen(g, 0x000000);

			drawAboutScreen(g);
			break;
        case STATE_GAME:
			// The game only advances when a repaint happens in this state, so its speed follows
			// the repaint rate.
			world.updateGame();
			world.render(g, true);
			sceneTick++;
			// Set after showNotify: this frame is still rendered, then state is switched directly
			// without going through setState.
			if (pendingPause) {
                state = STATE_PAUSED;
			}
			break;
        case STATE_PAUSED:
			g.setColor(0x123456);

			g.drawString("暂停", 64, 80, Graphics.TOP | Graphics.HCENTER);
			pendingPause = false;
			break;
        case STATE_RETRY_MENU:
			clearScreen(g, 0x000000);

			drawRetryMenu(g);

			break;
        case STATE_DIALOG:
			world.render(g, true);
            drawDialogBox(g, TileMap.cameraX, TileMap.cameraY - 11);

			sceneTick++;

			break;
        case STATE_TITLE_ANIM:
			drawTitleAnimation(g);
			break;
        case STATE_MENU:
			clearScreen(g, 0x000000);
            TileMap.setCamera(0,0);

			drawMainMenu(g);

			break;
        case STATE_FADE_IN:
            drawFadeIn(g);
			break;
        case STATE_PLAYER_EXIT:
			updatePlayerExit(g);
			break;
        case STATE_DIALOG_END:
			world.render(g, false);

			sceneTick++;

			break;
        case STATE_CHECK:
			updateAfterDialog(g);
			break;
        case STATE_FADE_TILES:
			drawMenuBackground(g);
			drawFadeTiles(g, 0, 0);
			break;

        case STATE_EXIT_SCREEN:
			drawExitScreen();
			break;
        case STATE_LOSE:
			clearScreen(g, 0x000000);
			updateLoseScreen();
			break;

        case STATE_ADVANCE:
			world.render(g, false);
			advanceState(g);
			break;
        case STATE_INTRO:
			g.translate(-TileMap.cameraX, -TileMap.cameraY);
			drawIntro(g);
			break;
        case STATE_CLEAR:
			clearScreen(g, 0x000000);

			break;

        case STATE_SEND_INFO:
            drawSendInfo(g, loadAttempts);
			break;
        case STATE_LOADING:
			drawWaitAndRetry(g);
			break;
		}
		// Runs in every state, so sprites queued by any case are drawn and the queue is emptied
		// before the next paint.
		flushSprites(g);
	}

	/**
	 * Covers the screen with an 11 by 10 grid of 16-pixel tiles, odd rows shifted half a tile
	 * left, and shrinks each tile by 2 pixels per frame while moving its corner in by counter, so
	 * it stays centred. At counter 3 a tile is 10 by 10 and offset by 3; at 8 it has zero size. On
	 * the next call the sprites are loaded and the main menu follows.
	 */
	private void drawFadeTiles(Graphics g, int x, int y) {
        if (counter <= 8) {
			for (int i = 0; i < 11; i++) {
				for (int j = 0; j < 10; j++) {
					int sx = x + j * 16 - (i % 2 * 16 / 2) + counter;
					int sy = y + i * 16 + counter;
					int w = 16 - counter * 2;
					int h = 16 - counter * 2;

					SpriteManager.addShapeFlagged((byte) 1, sx, sy,
							w, h, true,
							0x4 + 0x10, 0, TileMap.cameraY + 0xdd);
				}
			}
			counter++;
		} else {
			world.loadSprites();
            setState(STATE_MENU);
		}
	}

	/**
	 * The reverse of drawFadeTiles along x only: each tile is counter*2 wide and starts 8-counter
	 * into its cell, so at counter 8 it is 16 wide at offset 0 and the grid is fully covered.
	 */
	private void drawFadeIn(Graphics g) {
        TileMap.setCamera(0,0);

        if (counter <= 8) {
			for (int i = 0; i < 11; i++) {
				for (int j = 0; j < 10; j++) {
					SpriteManager.addShapeFlagged((byte) 1, j * 16 - (i % 2
							* 16 / 2) + (8 - counter),
							i * 16, counter * 2,
							16, true, 0x4 + 0x10, 0, 200);
				}
			}
			counter++;
		} else {
            setState(STATE_FADE_TILES);
		}
	}

	/**
	 * Turns the player to match the scene's flip flag and queues an animation on every call, then
	 * unlocks the player and resumes play once counter passes 5.
	 */
	private void updatePlayerExit(Graphics g) {
		this.world.player.facingLeft = this.world.flip;

		LevelScene.addAnimation(this.world.player.posX - 8, this.world.player.posY + 8, 5, 0);
		if (++counter <= 5) {
			return;
		}

		Player.locked = false;

        this.world.player.setState(LevelScene.STATE_IDLE);

        setState(STATE_GAME);
	}

	/**
	 * Three entries (restart, menu, exit in keyPressed order), placed 12 pixels below the game
	 * menu's layout.
	 */
	private void drawRetryMenu(Graphics g) {
		TileMap.setCamera(0,0);
		clearScreen(g, 0xffffff);
		byte[] is = new byte[] { 6, 7, 5 };
		drawMenuBackground(g);
		SpriteManager.addImageRegion(
				28,
				23 + TileMap.cameraX,
				29 + TileMap.cameraY + counter * 24,
				0,
				149,
				79,
				19,
				0x14,
				(byte) 0,
				100);
		for (int i = 0; i < is.length; i++) {
			SpriteManager.addImageShorts(28,
					26 + TileMap.cameraX,
					32 + TileMap.cameraY + i * 24, rects[is[i]],
					0x14, (byte) 0, 100);
		}
	}

	/**
	 * Reveals image 26 from the top, 126*counter/10 pixels tall (63 at counter 5), while
	 * LevelScene.loadStep receives steps 0 to 11, one per frame, before the advance state takes
	 * over.
	 */
	private void drawIntro(Graphics g) {
		clearScreen(g, 0x000000);

		SpriteManager.addImageRegion(
				26,
				0 + TileMap.cameraX,
				0 + TileMap.cameraY,
				0,
				0,
				120,
				126 * counter / 10,
				0x14, (byte) 0, 2);
		sceneTick = 0;

		this.world.loadStep(counter);

		if (++counter >= 12) {
            setState(STATE_ADVANCE);
		}
	}

	/**
	 * Opening, open and closing phases are driven by counter: the frame rises and grows for four
	 * frames, text is drawn once it is open, and after closing it shrinks for four frames and
	 * returns to play.
	 */
	private void drawDialogBox(Graphics g, int x, int y) {
		g.setFont(smallFont);
		if (!dialogClosing) {
			if (counter < 4) {
				drawDialogFrame(g, x, y + 160 - 20 - 8 * counter, 127, counter * 10);

				// Reset on every opening frame so each dialog starts at its first lines and the
				// first choice.
				lineOffset = 0;
				choice = 0;
			} else {
				drawDialogFrame(g, x, y + 160 - 20 - 32, 127, 40);

				switch (dialogId) {
                case 0:
					isQuestion = false;
					dialogText = new String[] { "欢迎你来到我的世界，什么？"
							+ "你说这是你的世界？那看来你不需"
							+ "要我的帮助啦，但是上帝要我告诉"
							+ "你，这里有很多复杂的机关，自己"
							+ "要小心，在每个世界都会有三颗泰"
							+ "兰德之星，它们受到了瓦里玛萨斯"
							+ "的破坏，你需要找齐它们，它们有"
							+ "强大的力量，能打开艾泽拉斯之门"
							+ "，好好的使用你的力量，帮助我们"
							+ "的大陆恢复和平，伟大的精灵王子"
							+ "萨格拉罗斯！" };
					break;
                case 1:
					isQuestion = false;
					dialogText = new String[] { "收集齐泰兰德之星了吗？快"
							+ "去找通往其它世界的门吧！什么？"
							+ "门打不开？那你在这干什么啊？快"
							+ "去找钥匙！" };
					break;
                case 2:
					isQuestion = false;
					dialogText = new String[] { "火的滋味怎么样啊？放心，"
							+ "后面会有更刺激的在等着你！" };
					break;
                case 3:
					isQuestion = false;
					dialogText = new String[] { "" };
					break;
                case 4:
					isQuestion = false;
					dialogText = new String[] { "" };
					break;
                case 5:
					isQuestion = false;
					dialogText = new String[] { "" };
					break;
                case 6:
					isQuestion = false;
					dialogText = new String[] { "" };
					break;
                case 7:
					isQuestion = false;
					dialogText = new String[] { "" };
					break;
                case 8:
					isQuestion = false;
					dialogText = new String[] { "" };
					break;
                case 9:
					isQuestion = false;
					dialogText = new String[] { "" };
					break;
                }
				// Text is cut into seven-character lines; the line count is (length+6)/7, for
				// example 3 for 19 characters. With lineOffset 2 the loop reaches the last line,
				// draws substring(14), which is the remaining 5 characters, and stops. Empty text
				// gives 0 lines and draws one empty string.
				if (!isQuestion) {
					// two lines of seven characters each, starting at lineOffset
					for (int i = lineOffset; i < 2 + lineOffset; i++) {
						if (i >= (dialogText[0].toCharArray().length + 6) / 7 - 1) {
							SpriteManager.addText(
									(byte) 4,
							dialogText[0].substring(i * 7),
									x + 64,

							y + 160 - 36 + (19 * (i - lineOffset)),
							0x10 | 0x1, 0x2f6cea, 103);
							break;
						}
						SpriteManager.addText((byte) 4, dialogText[0]
								.substring(i * 7, i * 7 + 7), x + 64,
								y + 160 - 36 + (19 * (i - lineOffset)),
								0x10 | 0x1, 0x2f6cea, 103);
					}
				} else {
					SpriteManager.addText((byte) 4, dialogText[0],
							x + 64, y + 160 - 36, 0x10
            | 0x1, 0xffffff, 103);

					SpriteManager.addText((byte) 4, "是          否",
							x + 64, y + 160 - 36 + 19,
							0x10 | 0x1, 0xffffff, 103);
				}
			}
		} else if (counter < 4) {
			drawDialogFrame(g, x, y + 160 - 20 - 5 * (4 - counter),
					127, (4 - counter) * 10);
		} else {
            setState(STATE_GAME);
			this.world.player.setState(LevelScene.STATE_IDLE);
			dialogClosing = false;
		}
		// Saturates instead of growing without bound: above 100 it drops back to 5, which is still
		// past the opening phase, so an open dialog keeps drawing text and accepting page turns.
		counter = counter > 100 ? 5 : counter + 1;
	}

	/**
	 * Picks the next screen: the lose screen when the scene is on level 22 and objects[0][7] is
	 * not positive, the retry menu when health is gone, otherwise the intro of the next run.
	 */
	private void updateAfterDialog(Graphics g) {
		TileMap.setCamera(0,0);
		if ((this.world.level == 22)
				&& (this.world.objects[0][7] <= 0)) {
            setState(STATE_LOSE);
		} else if (this.world.health <= 0) {
            setState(STATE_RETRY_MENU);
		} else {
            setState(STATE_INTRO);
		}
	}

	/**
	 * Leaves counter at 1 after setState, so updatePlayerExit returns early on four paints and
	 * finishes on the fifth.
	 */
	private void advanceState(Graphics g) {
        setState(STATE_PLAYER_EXIT);
		counter++;
	}

	private void drawAboutScreen(Graphics g) {
		clearScreen(g, 0x000000);

		SpriteManager.addText((byte) 4,
				"关      于", 64, 5,
				0x10 | 0x1,
				0xf0f0ff, 1);
		g.setFont(smallFont);
		for (int i = 0; i < aboutInfo.length; i++) {
			SpriteManager.addText((byte) 4, aboutInfo[i], 64,
					20 + i * 15, 0x10 | 0x1, 0xf0f0ff, 1);
		}
	}

	/**
	 * Six lines per page; the 38 help lines give (38-1)/6+1 = 7 pages, the last holding 2 lines.
	 * An out-of-range counter wraps: -1 becomes 6.
	 */
	private void drawHelpScreen(Graphics g) {
		int perPage = 6;
		helpPageCount = (helpTexts.length - 1) / perPage + 1;
		if ((counter >= helpPageCount) || (counter < 0)) {
			counter = (counter + helpPageCount) % helpPageCount;
		}
		int rem = counter * perPage;
		clearScreen(g, 0x000000);
		g.setFont(smallFont);
		SpriteManager.addText((byte) 4, "游戏帮助", 65
				+ TileMap.cameraX, 5 + TileMap.cameraY,

		0x10 | 0x1, 0xf0f0ff, 111);
		for (int i = 0; i < 6; i++) {
			if (rem + i >= helpTexts.length) {
				break;
			}
			SpriteManager.addText((byte) 4, helpTexts[rem + i],
					TileMap.cameraX + 64,

					20 + i * 20 + TileMap.cameraY,

					0x10 | 0x1, 0xf0f0ff, 111);
		}

		// The arrows appear only when a page exists on that side; 0x10|0x8 and 0x10|0x4 equal
		// Graphics TOP|RIGHT and TOP|LEFT, so the two marks meet around x 64.
		if (counter != 0) {
			SpriteManager.addText((byte) 4, "<<",

			63 + TileMap.cameraX,

			150 + TileMap.cameraY,

			0x10 | 0x8, 0xf0f0ff, 111);
		}

		if (counter != helpPageCount - 1) {
			SpriteManager.addText((byte) 4, ">>",

			65 + TileMap.cameraX,

			150 + TileMap.cameraY,

			0x10 | 0x4, 0xf0f0ff, 111);
		}
	}

	/**
	 * Shows one setting, sound, with its on/off label; while muted, every paint of this screen
	 * stops all playing sounds.
	 */
	private void drawSettingsScreen(Graphics g) {
		SpriteManager.addText((byte) 4,

		"游戏设置", 65 + TileMap.cameraX,

		30 + TileMap.cameraY, 0x10 | 0x1, 0xf0f0ff, 1);

		String[] strs = { "声音" };
		String[] s = { "开", "关" };
		for (int i = 0; i < strs.length; i++) {
			SpriteManager.addText((byte) 4,
					strs[i], 65 + TileMap.cameraX - 15,
					90 + 30 * i + TileMap.cameraY,

					0x10 | 0x1, 0xf0f0ff, 1);

			SpriteManager.addText((byte) 4,
					s[soundChoice], 65 + TileMap.cameraX + 25,
					90 + 30 * i + TileMap.cameraY,

					0x10 | 0x1, 0xf0f0ff, 1);
						if (muted) {
							SoundPlayer.stopAll();
						}

		}
	}

	public void keyPressed(int keyCode) {
		switch (state) {
        // Each splash advances one step per key or auto-advance; B and A release their image
        // groups before moving on.
        case SPLASH_C:
            setState(SPLASH_B);
			break;
        case SPLASH_B:
			SpriteManager.resetImageGroup(39);
            setState(SPLASH_A);
			break;
        case SPLASH_A:
			SpriteManager.resetImageGroup(12);
            setState(STATE_TITLE_ANIM);
			break;
        case STATE_START:
			if (counter >= 40) {
				gameOver = true;
				counter = 0;
			}
			break;
        case STATE_MENU:
			// The level is reset to 0 on every key in the main menu, before the key is looked at.
			this.world.level = 0;
			switch (keyCode) {

			case KEY_SOFT_LEFT:
			case KEY_FIRE:
				switch (counter) {

				case 0:
					SpriteManager.releaseImages();

					// Starting a run needs hasSave; without it the player is sent to the exit
					// screen, from which the send-info sequence can be reached.
					if (hasSave) {
						this.world.level = 0;
						this.world.introPlaying = true;
						this.world.flip = false;
                        setState(STATE_INTRO);
					} else {
                        setState(STATE_EXIT_SCREEN);
					}
					break;

				case 1:
                    setState(STATE_HELP);
					counter = 0;
					break;
				case 2:
                    setState(STATE_ABOUT);
					break;
				case 3:
                    setState(STATE_SETTINGS);
					break;
				case 4:
					GameMIDlet.exitApp();
					break;
				}
				break;

			case KEY_DOWN:
			case KEY_RIGHT:
				downPressed = true;
				// Menu selection wraps through 0 to 4, matching the five entries drawn by
				// drawMainMenu.
				if (counter >= 4) {
					counter = 0;
				} else {
					counter += 1;
				}
				break;
			case KEY_UP:
			case KEY_LEFT:
				upPressed = true;
				if (counter <= 0) {
					counter = 4;
				} else {
					counter -= 1;
				}
				break;
			}
			break;
        // Resume, help or main menu; help returns here through previousState.
        case STATE_GAME_MENU:
			switch (keyCode) {
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
				switch (counter) {
				case 0:
                    setState(STATE_GAME);
					break;
				case 1:
                    setState(STATE_HELP);
					counter = 0;
					break;
				case 2:
                    setState(STATE_MENU);
                    TileMap.setCamera(0,0);

					break;
				}
				break;
			case KEY_RIGHT:
			case KEY_DOWN:
				downPressed = true;
				// This selection wraps through 0 to 2, matching the three entries drawn by
				// drawGameMenu.
				if (counter >= 2) {
					counter = 0;
				} else {
					counter += 1;
				}
				break;
			case KEY_UP:
			case KEY_LEFT:
				upPressed = true;
					if (counter <= 0) {
				counter = 2;
			} else {
				counter -= 1;
			}
			break;
		}

			break;
        // Any soft key or fire returns to the opening screen; left and right both flip the sound
        // setting and muted together.
        case STATE_SETTINGS:
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
				setState(previousState);
					break;
			case KEY_RIGHT:
			case KEY_LEFT:
				if (soundChoice == 0) {
					soundChoice += 1;
				muted = true;
			} else {
				soundChoice = 0;
				muted = false;
			}
			break;
		}

			break;
        case STATE_HELP:
			switch (keyCode) {
			case KEY_BACK:
			case KEY_SOFT_RIGHT:
			case KEY_SOFT_LEFT:
			case KEY_FIRE:

				counter = 0;
				setState(previousState);

				break;
			// Bounded by the page count from the last paint of the help screen.
			case KEY_RIGHT:
				if (counter < helpPageCount - 1) {
					counter += 1;
				}
				break;
			case KEY_LEFT:
				if (counter > 0) {
					counter -= 1;
				}
					break;
		}

			break;
        case STATE_ABOUT:
			switch (keyCode) {
			case KEY_BACK:
			case KEY_SOFT_RIGHT:
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
                    setState(previousState);
					break;
		}
			break;
        case STATE_GAME:
			// The key reaches the level scene first, then the soft keys switch to the pause screen
			// or the in-game menu.
			this.world.handleKey(keyCode);
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
                    setState(STATE_PAUSED);
					break;
			case KEY_SOFT_LEFT:
                    setState(STATE_GAME_MENU);
					break;
			}
			break;
        case STATE_PAUSED:
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
                    setState(STATE_GAME);
					break;
		}
			break;
        // Restart keeps the current level and goes back through the intro; the menu entry resets
        // the level to 0.
        case STATE_RETRY_MENU:
			switch (keyCode) {
			case KEY_DOWN:
				// Retry menu selection wraps through 0 to 2, matching the three entries in
				// drawRetryMenu.
				counter = counter + 1 >= 3 ? 0 : counter + 1;
				break;
			case KEY_UP:
				counter = counter - 1 <= -1 ? 2 : counter - 1;
				break;
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
				switch (counter) {
				case 0:
                        setState(STATE_INTRO);
					break;
				case 1:
					this.world.level = 0;
                        setState(STATE_MENU);
					break;
				case 2:
					GameMIDlet.exitApp();
					break;
				}
				break;
			}
			break;
        case STATE_DIALOG:
			switch (keyCode) {
				case DIGIT_5:
			case KEY_FIRE:
				// Paging is ignored until counter passes 4, the point at which the box is fully
				// open. Each press moves two lines on while more than two remain from lineOffset;
				// for 3 lines, 0 moves to 2 and the next press starts closing.
				if (!dialogClosing) {
					if (!isQuestion) {
						if (counter > 4) {
							if (lineOffset < (dialogText[0]
									.toCharArray().length + 6)
									/ 7 - 2) {
								lineOffset += 2;
							} else {
								dialogClosing = true;

								counter = 0;
							}
						}
					} else {
						switch (dialogId) {
                        case 0:
							dialogClosing = true;
							counter = 0;
							break;
                        case 1:
							dialogClosing = true;
							counter = 0;
							break;
                        case 2:
							dialogClosing = true;
							counter = 0;
							break;
						}
					}
				}
				break;
			case KEY_LEFT:
				if (isQuestion) {
					// Left and right both toggle the choice between 0 and 1.
					choice = (choice == 0) ? (byte) 1 : 0;
				}
				break;
			case KEY_RIGHT:
				if (isQuestion) {
					choice = (choice == 0) ? (byte) 1 : 0;
				}
				break;
		}
			break;
        // A key press only plays sound 0 here (unless muted); the animation itself is not
        // shortened.
        case STATE_TITLE_ANIM:
			if (!muted) {
				SoundPlayer.play(0);
			}
			break;
        // -6 and -7 are the left and right soft key codes: left goes on to the send-info screen,
        // right returns to the main menu.
        case STATE_EXIT_SCREEN:
			if (keyCode == -6) {
				SpriteManager.releaseImages();
                setState(STATE_SEND_INFO);
			}
			if (keyCode == -7) {
				SpriteManager.releaseImages();
                setState(STATE_MENU);
			}
			break;
        // The right soft key goes back; any other key requests a send, starts at most one sender
        // thread, and moves to the wait screen only on a key press that finds SmsSender.sent
        // already true.
        case STATE_SEND_INFO:
			SpriteManager.releaseImages();
			if (keyCode == -7) {
                setState(STATE_EXIT_SCREEN);
			} else {
				SmsSender.req = true;
				if (!loadingThread) {
					loadingThread = true;
					new SmsSender().start();
				}
				if (SmsSender.sent) {
					loadingThread = false;
                    setState(STATE_LOADING);
				}
			}
			break;
		}
	}

	/**
	 * Only play forwards key releases, to the level scene.
	 */
	public void keyReleased(int keyCode) {
        if (state == STATE_GAME) {
			this.world.keyReleased();
		}
	}

	/**
	 * Queues image 15 with its top-left corner at (x, y).
	 */
	public void drawDialogFrame(Graphics g, int x, int y, int width, int height) {
		SpriteManager.addImage(15, x, y,
				0x4 | 0x10, (byte) 0, 100);
	}

	/**
	 * Draws the queued entries in depth order and then sets the count to 0, which empties the
	 * queue for the next paint.
	 */
	private void flushSprites(Graphics g) {
		sortSprites();
		for (int i = 0; i < SpriteManager.count; i++) {
			SpriteManager.drawEntry(g, SpriteManager.order[i]);
		}
		SpriteManager.count = 0;
	}

	// insertion sort of the queued sprites by their depth value
	private void sortSprites() {
		int key = 0;
		for (int j = 1; j < SpriteManager.count; j++) {
			// Only an entry smaller than its predecessor is moved, and the strict comparison keeps
			// equal depths in queue order. Depths [5, 2, 5] become [2, 5, 5], with the first 5
			// still ahead of the second. Only indices in order are moved; the entries themselves
			// stay in place.
			if (SpriteManager.depth[SpriteManager.order[j]] < SpriteManager.depth[
					SpriteManager.order[(j - 1)]]) {
				key = SpriteManager.order[j];
				int i = j - 1;
				do {
					SpriteManager.order[(i + 1)] = SpriteManager.order[i];
					i--;
				} while ((i >= 0)
						&& (SpriteManager.depth[key] < SpriteManager.depth[
								SpriteManager.order[i]]));
				SpriteManager.order[(i + 1)] = key;
			}
		}
	}

	/**
	 * When the canvas is shown again after a pause, one game frame is rendered before paint
	 * returns to the pause screen through pendingPause.
	 */
	public void showNotify() {
        if (state == STATE_PAUSED) {
            setState(STATE_GAME);
			pendingPause = true;
			repaint();
		}
	}

	/**
	 * Hiding the canvas during play pauses it.
	 */
	public void hideNotify() {
        if (state == STATE_GAME) {
            setState(STATE_PAUSED);
		}
	}

	private void drawTitleAnimation(Graphics g) {
        SpriteManager.addImage(32, TileMap.cameraX, TileMap.cameraY, 0x14, (byte) 0, 5);

			byte[] xOffs = new byte[] { 1, 1, 2, 2, 3, 3, 3, 3, 2, 2, 1, 1 };
			byte[] frames = new byte[] { 1, 2, 3 };
			byte[] yOffs = new byte[] { 1, 1, 2, 2, 3, 3, 3, 3, 2, 2, 1, 1 };
			byte[] blinkFrames = new byte[] { 0, 1 };
			byte[] bounceOffs = new byte[] { 5, 0 };
			byte[] landFrames = new byte[] { 2, 2, 2, 2, 4, 4, 5, 5, 6, 6 };
        // Phases run by counter: 0 to 22 bob with frame 3 using animTick%12, 23 and 24 blink, 25
        // to 30 bounce between offsets 5 and 0, and 31 onwards cycle landing frames. In the blink
        // phase counter 23 uses yOffs[5] = 3 and counter 24 uses yOffs[0] = 1.
        if (counter < 23) {
				drawCharFrame((TileMap.cameraX - 7)
                        - xOffs[animTick % 12], 20
                        + TileMap.cameraY
                        - yOffs[animTick % 12], 3, false);


				animTick++;
				counter++;

        } else if ((counter >= 23) && (counter < 25)) {
				drawCharFrame((TileMap.cameraX - 7),
                    20 + TileMap.cameraY
                            - yOffs[counter % 6],
					blinkFrames[this.animIndex], false);
				this.animIndex = ((byte) (this.animIndex + 1));
				if (this.animIndex >= blinkFrames.length) {
					this.animIndex = ((byte) 1);
				}
					counter++;
            } else if ((counter >=25 ) && (counter < 31)) {
				drawCharFrame((TileMap.cameraX - 7),
                    20 + TileMap.cameraY
                            - bounceOffs[counter % 2], 2,
					false);

				counter++;
            } else if ((counter >= 31) && (counter < 41)) {
				drawCharFrame((TileMap.cameraX - 7),
                    20 + TileMap.cameraY,
					landFrames[this.animIndex], false);
				this.animIndex = ((byte) (this.animIndex + 1));
				if (this.animIndex >= landFrames.length) {
					this.animIndex = ((byte) 9);
				}
					counter++;
		}
            // Counter reaches 40 on the ninth landing frame, so the animation ends within that
            // same call, releases its image groups and opens the main menu.
            if (counter >= 40) {
                SpriteManager.resetImageGroup(32);
                SpriteManager.resetImageGroup(0x21);
                setState(STATE_MENU);
		}
	}

	/**
	 * Draws one title-character frame at (x, y) from regions of image 33 listed in titleParts.
	 */
	public void drawCharFrame(int x, int y, int frame, boolean flip) {
        // groups of five: part index, x offset, y offset, mirrored x offset, transform
        byte[] parts = null;
			// Frames 0 to 2 combine three regions, frame 3 uses one, and frames 4 to 6 use two.
			switch (frame) {
		case 0:
				parts = new byte[] { 0, 0, 0, 0, 0, 3, 31, 2, 85, 0, 4, 76, 3, 50,
						0 };
			break;
		case 1:
				parts = new byte[] { 0, 0, 0, 0, 0, 3, 29, 12, 87, 0, 4, 73, 17, 53,
						0 };
			break;
		case 2:
				parts = new byte[] { 0, 0, 0, 0, 0, 3, 30, 29, 86, 0, 4, 72, 47, 54,
						0 };
			break;
		case 3:
				parts = new byte[] { 1, 0, 0, 0, 0 };
			break;
		case 4:
				parts = new byte[] { 0, 0, 0, 0, 0, 2, 37, 34, 50, 0 };
			break;
		case 5:
				parts = new byte[] { 0, 0, 0, 0, 0, 2, 37, 31, 50, 0 };
			break;
		case 6:
				parts = new byte[] { 0, 0, 0, 0, 0, 2, 37, 27, 50, 0 };
			break;
		}

			// parts is read in groups of five: region index into titleParts, x offset, y offset,
			// mirrored x offset, and transform. Flipping picks the mirrored offset and toggles bit
			// 0 of the transform. parts stays null for a frame outside 0 to 6.
			for (int i = 0; i < parts.length; i += 5) {
			// For frame 4 drawn flipped, the second group places region 2 at x+50 instead of x+37,
			// with transform 0^1 = 1.
			SpriteManager.addImageRegion(33,
					x + parts[(i + (flip ? 3 : 1))], y + parts[(i + 2)],

					this.titleParts[parts[i]][0],
					this.titleParts[parts[i]][1],
					this.titleParts[parts[i]][2],
					this.titleParts[parts[i]][3], 0x14, flip
									? (byte) (parts[(i + 4)] ^ 1)
					: parts[(i + 4)],

					10);
		}
	}

	/**
	 * Queues image 46 at the screen origin, at depth 0.
	 */
	private void drawExitScreen() {
		SpriteManager.addImage(46, 0, 0, 0x14, (byte) 0,
				0);
	}

	/**
	 * Shows round index+1, so loadAttempts 0 reads as the first message; the lines are stacked 20
	 * pixels apart, and the last label is anchored with 40, Graphics BOTTOM|RIGHT, at the
	 * bottom-right corner.
	 */
	private void drawSendInfo(Graphics g, int index) {
		clearScreen(g, 0x000000);
		SpriteManager.addText((byte) 4, "发送第"
				+ (index + 1) + "条",
				64, 20, 33, 0xffffff, 0x14);

		SpriteManager.addText((byte) 4,
				"不含通信费", 64, 40, 33, 0xffffff, 0x14);

		SpriteManager.addText((byte) 4,
				"客服电话", 64, 60, 33, 0xffffff, 0x14);

		SpriteManager
				.addText((byte) 4, "555-0199", 64, 80, 33, 0xffffff,
						0x14);

		SpriteManager.addText((byte) 4,
				"按任意键发送", 64, 100, 33, 0xffffff, 0x14);

		SpriteManager.addText((byte) 4,
				"共3条,2元/条", 64, 120, 33, 0xffffff, 0x14);

		SpriteManager.addText((byte) 4,
				"返回", 128,
				160, 40, 0xffffff, 0x14);
	}

	private void drawWaitAndRetry(Graphics g) {
		clearScreen(g, 0x000000);
		SpriteManager.addText((byte) 4, "请稍等...", 64, 80, 33,

				0xffffff, 0x14);
		// The message stays up for ten paints before anything else happens.
		if (++waitTicks < 10) {
			return;
		}

		waitTicks = 0;
		// With loadAttempts starting at 0, rounds 0 and 1 go back to the send screen, so three
		// send screens are shown before the third wait sets hasSave and starts the game at level
		// 0.
		if (loadAttempts <= 1) {
			loadAttempts += 1;
			SmsSender.sent = false;
            setState(STATE_SEND_INFO);
			} else {
			hasSave = true;
			// A failed write is ignored, so hasSave stays true in memory for this session even if
			// it was not stored.
			try {
				writeSaveData();
			} catch (Exception ex) {
			}
			this.world.level = 0;
			this.world.introPlaying = true;
			this.world.flip = false;
            setState(STATE_INTRO);
		}
	}

	/**
	 * Removes the whole store; a failure, such as a missing store, is printed and otherwise
	 * ignored.
	 */
	public void deleteSaveRecord() {
		try {
            RecordStore.deleteRecordStore("zzdhx");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Creates the store if it does not exist; on failure recordStore keeps its previous value.
	 */
	private void openSaveRecord() {
		try {
            this.recordStore = RecordStore.openRecordStore("zzdhx", true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Deleting and recreating the store puts the single boolean in a fresh store, where the first
	 * record added gets ID 1, the ID readSaveData asks for.
	 */
	public void writeSaveData() throws Exception {
		deleteSaveRecord();
		openSaveRecord();
		ByteArrayOutputStream byteStream =
				new ByteArrayOutputStream();
		DataOutputStream dataStream = new DataOutputStream(
				byteStream);
		dataStream.writeBoolean(hasSave);
				byte[] data = byteStream.toByteArray();
				byteStream.close();
				dataStream.close();
		this.recordStore.addRecord(data, 0, data.length);
		this.recordStore.closeRecordStore();
	}

	/**
	 * Any failure, including a newly created store that has no record 1 yet, leaves hasSave false
	 * and returns false.
	 */
	public boolean readSaveData() {
		openSaveRecord();
		try {
					ByteArrayInputStream byteStream =
							new ByteArrayInputStream(this.recordStore
                                    .getRecord(1));
					DataInputStream dataStream = new DataInputStream(
							byteStream);
			byteStream.close();
			dataStream.close();
			this.hasSave = dataStream.readBoolean();
			this.recordStore.closeRecordStore();
		} catch (Exception ex) {
			this.hasSave = false;
			ex.printStackTrace();
			return false;
		}
		return true;
	}
}
