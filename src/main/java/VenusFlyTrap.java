/*
 * Runs a plant-care game on a 128x128 canvas, in which food, water, happiness, sunlight, energy
 * and heat change on timed ticks and through nine numbered key actions. Menus and forms come from
 * the packed screenData table through createScreen; setScreen and showAlert always call
 * leaveScreen before updateScreen, and handleAction routes the ids carried by commands and list
 * rows. On the game screen, updateFrame advances the day clock, runs the current stage and draws
 * into a back buffer that drawFrame copies out. buildState and loadState move the game through a
 * record store, and catchUp replays the minutes between the last save and the new session through
 * advanceTime. The static accessors at the end expose private state to the loading thread, the
 * game timer and the canvas.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class VenusFlyTrap extends MIDlet implements CommandListener {

	/**
	 * Id of the screen shown now, matched against the low 10 bits of the second word of each
	 * screenData pair. It is -1 until startApp first shows screen 1.
	 */
	public int
		screenId;
	/**
	 * List built by createScreen for list screens. leaveScreen drops it, and createScreen's item
	 * entries append to it only when no form exists.
	 */
	private List
		itemList;
	/**
	 * Form built for form screens. Item entries append text to it in preference to the list, and
	 * leaveScreen copies its text fields back into recordTexts before dropping it.
	 */
	private Form
		messageForm;
	/**
	 * Two strings. Slot 0 is the text saved with the game state and shown on the status form; slot
	 * 1 is the text read from the high-score record. Text-field entries pick their slot from the
	 * footer bits above bit 10.
	 */
	private String[]
		recordTexts;
	/**
	 * Seventeen sprite slots indexed by image number. The constructor never fills slots 0 and 1,
	 * because those images are loaded separately as background on screens 1 and 2.
	 */
	private Sprite[]
		sprites;
	/**
	 * formFieldIndexes holds form position | recordTexts slot << 8, listCommandIds holds one
	 * action id per list row, listPositions holds key << 8 | index, and screenHistory is the stack
	 * of screen ids that the back action pops.
	 */
	private Vector
		formFieldIndexes,
		listCommandIds,
		listPositions,
		screenHistory;
	/**
	 * Header word of the last container screen that was built. The low 4 bits give its kind (0
	 * canvas, 1 form, 2 list) and bits 4-7 its list type; leaveScreen and updateScreen both read
	 * it.
	 */
	private int
		currentScreenFlags;
	// Screen layout table: pairs of (descriptor word, flags and screen id word), decoded by createScreen
	private final int[]
		screenData = {
			49152032, 1025, 49152064, 1026,
			786, 4, -16595803, 4,
			-16694939, 1028, -16677931, 1028,
			-16563899, 4, -16646139, 2052,
			-16759771, 4, 353, 5,
			16842835, 1029, 33734755, 1029,
			97, 11, -16777147, 11,
			33686819, 11, 16860067, 1035,
			15634, 6, -16546667, 6,
			16842835, 1030, 321, 7,
			-16776875, 7, 16842835, 1031,
			1228806, 8, 0, 4108,
			1057, 13, -16776411, 13,
			-972913373, 13, 148387, 13,
			0, 4110, 1009, 16,
			16973907, 1040, 49, 15,
			164836, 15, 33731, 15,
			50397267, 1039, 49, 17,
			-16776139, 17, 197923, 17,
			50398115, 1041,
		};
	/**
	 * When true, updateScreen shows loading screen 14 and starts a LoadingThread in place of the
	 * screen that was asked for, which is kept in pendingScreen.
	 */
	private boolean
		loadingPending;
	/**
	 * Set only for the duration of showAlert. When both are non-null, updateScreen shows a modal
	 * alert in front of the new screen.
	 */
	private String
		alertText,
		alertTitle;
	private int
		pendingScreen;
	/**
	 * -1 while no game runs, otherwise one of the STAGE_ values. handleKey also accepts 7, but no
	 * code here sets it.
	 */
	private int
		stage;
	private static final int
		STAGE_MAIN = 2,
		STAGE_EATING = 3,
		STAGE_ACTION = 4,
		STAGE_SLEEPING = 5,
		STAGE_GAME_OVER = 8;
	/**
	 * Codes that commandAction passes to handleTimedKey for the two empty-label canvas commands.
	 */
	private static final int
		KEY_OK = 120,
		KEY_BACK = 125;
	/**
	 * Whole minutes since the epoch (currentTimeMillis / 60000). buildState stamps
	 * lastSavedMinute, and resetGame stamps sessionStartMinute for catchUp to subtract.
	 */
	private int
		lastSavedMinute,
		sessionStartMinute;

	/**
	 * frameIndex is the animation frame that updateFrame picks and the draw methods paint.
	 * frameCounter counts frames within a stage's animation cycle.
	 */
	private int
		frameIndex;
	private byte
		frameCounter;

	public Sprite
		background;
	/**
	 * Both commands have empty labels. commandAction tells them apart by identity, so they must
	 * stay single final instances.
	 */
	private final Command
		okCommand = new Command("", Command.SCREEN, 0),
		cancelCommand = new Command("", Command.SCREEN, 1);
	/**
	 * tickCounter counts frames in the eating, action and sleeping animations and ends them.
	 * toolStep tracks where moveTool is in the tool's back-and-forth path.
	 */
	private byte
		tickCounter,
		toolStep;
	/**
	 * Counts scheduleSound calls so that each sound starts once per cycle. Stage and screen
	 * changes reset it, so a new cycle starts from zero.
	 */
	private int
		soundCounter;
	public byte
		soundSlot;
	/**
	 * Language file contents after its two-byte length. Byte 0 selects the text encoding, and a
	 * table of 16-bit little-endian offsets follows, which getText reads.
	 */
	public static byte[] langData;
	private static final int
		LANG_EN = 0;
	private boolean
		continueAllowed = true;
	/**
	 * Counts down once per game frame in updateFrame. handleTimedKey drops keys until it reaches
	 * 0, and resetGame sets it back to 10.
	 */
	private int keyDelay = 10;//in frames
	private GameCanvas gameCanvas;
	private Image backBuffer;
	private Graphics backGraphics;
	/**
	 * Selection restored on screen 6 after the sound toggle rebuilds the list.
	 */
	private int savedListIndex = 0;
	/**
	 * The *Cooldown bytes count tickTimers calls while the matching *Done flag is set, and the
	 * flag clears once a threshold is passed. gainCounter counts feed steps between happiness
	 * gains (5 at difficulty 1, 10 at difficulty 3). wetTicks counts consecutive decay ticks with
	 * high water.
	 */
	private byte
		stepCounter,
		actionKind,
		gnatCooldown,
		flyCooldown,
		beetleCooldown,
		heatCooldown,
		fertilizeCooldown,
		pruneCooldown,
		playCooldown,
		talkCooldown,
		waterCooldown,
		gainCounter,
		wetTicks;
	/**
	 * A *Done flag makes its action refused until tickTimers clears it. quitPending makes screen
	 * 12 build a new canvas, catchingUp marks advanceTime replay, actionSpecial selects the
	 * refusal animation, and busy blocks key handling.
	 */
	private boolean
		gnatDone,
		flyDone,
		beetleDone,
		heatDone,
		fertilizeDone,
		pruneDone,
		playDone,
		talkDone,
		waterDone,
		quitPending,
		catchingUp,
		alive,
		hungry,
		actionSpecial,
		busy;
	/**
	 * Starvation counters that starve raises while food or water is 0 and checkAlive tests.
	 * idleTicks rises by 2 per starving tick, so 251 such ticks in a row exceed its limit of 500.
	 */
	private int
		idleMinutes,
		idleTicks;
	/**
	 * Indexed by riskLevel (0..2) and passed to scheduleSound as the sound slot.
	 */
	private static final int[]
		RISK_SOUNDS = {4, 3, 2};
	/**
	 * Maximum suffixes for the status form, indexed by [difficulty - 1][stat], with stats in the
	 * order food, water, happiness, sunlight, energy, heat.
	 */
	private static final String[][]
		statTexts = {
			{" / 50", " / 50", " / 50", " / 50", " / 100", " / 25"},
			{" / 100", " / 100", " / 100", " / 100", " / 100", " / 75"},
			{" / 200", " / 100", " / 30", " / 150", " / 100", " / 200"},
		};
	static final int
		FLAG_SOUND = 0;
	/**
	 * Settings loaded from BooleanStorage1 and written back when screen 6 is left. Index
	 * FLAG_SOUND is toggled by action 0x0e.
	 */
	public static boolean[]
		flags;
	private int score, highScore;
	/**
	 * dayBonus adds days to the 14-day limit used throughout as 14 + dayBonus. riskLevel is 0..2,
	 * and difficulty is 1..3, derived from heat by updateDifficulty.
	 */
	private byte
		dayBonus,
		riskLevel,
		difficulty;
	private final Random random;
	private byte
		dayCount;
	/**
	 * dayMinutes is the minute within the game day, 0..1439. dayScore sums happiness once per tick
	 * and decides at day end whether dayBonus grows.
	 */
	private int
		dayMinutes,
		dayScore;
	private byte
		energy;
	/**
	 * The six plant stats, with caps that depend on difficulty. timerSeconds counts down the feed
	 * steps left while waiting.
	 */
	private int
		food, water, happiness, sunlight, heat,
		timerSeconds;

	/**
	 * savedGameExists and highScoreExists mirror whether the record stores exist. loadPending
	 * makes resetGame restore the save, menuReady is shared with the other classes, waiting and
	 * longWait mark the feeding or sleep state, and timerRunning keeps the game timer alive.
	 */
	private boolean
		savedGameExists = false,
		highScoreExists = false,
		loadPending = false,
		menuReady,
		waiting,
		longWait,
		timerRunning;

	public static SoundManager
		soundManager;
	private Font font;
	private Displayable currentDisplayable;


	/**
	 * Prepares text, images, settings and the back buffer, then probes the two game record stores.
	 * The first store holds the saved game and the second the high score.
	 */
	public VenusFlyTrap() {
		random = new Random();
		font = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);
		System.out.println("Compiled on " + "05/13/04 14:56:38");

		// Must come before anything that calls getText, which reads langData directly.
		loadLanguage("en");
		screenId = -1;
		stage = -1;

		screenHistory = new Vector();
		listPositions = new Vector();
		recordTexts = new String[2];
		sprites = new Sprite[17];

		// Each sprite loads in its own try, so a missing image leaves only that slot null. Sprite
		// 2 has one frame and the rest have three.
		for (int i=0; i<sprites.length; i++) {
			try{
				if(i==0 || i==1) continue;
				if(i==2){
					sprites[i]=loadSprite(i, 1);
				}else{
					sprites[i]=loadSprite(i, 3);
				}
			}catch(Exception l){
			}
		}

		flags = readFlags(1, 3);
		// All game drawing goes to backGraphics, and drawFrame copies this image to the screen
		// while screen 12 is current.
		try {
			backBuffer = Image.createImage(128, 128);
		} catch (Exception l) {
		}
		backGraphics = backBuffer.getGraphics();
		soundManager = new SoundManager();


		// Opening with create set to false throws when the store is absent, which the catch turns
		// into savedGameExists = false.
		try {
			RecordStore recordStore = RecordStore.openRecordStore("ByteStorage1",
					false);
			if (recordStore != null) {
				recordStore.closeRecordStore();
				savedGameExists = true;
			}
		} catch (Exception e1) {
			savedGameExists = false;
		}

		try {
			RecordStore recordStore = RecordStore.openRecordStore("ByteStorage2",
					false);
			if (recordStore != null) {
				recordStore.closeRecordStore();
				highScoreExists = true;
			}
		} catch (Exception e1) {
			highScoreExists = false;
		}

		// Loads the stored high score at startup so that saveProgress compares new scores against
		// it.
		if (highScoreExists)
			loadHighScore(readRecord(2));
	}


	protected void startApp() {
		// Only the first start shows screen 1. A resume after pauseApp keeps the current screen
		// because screenId is no longer -1.
		if (screenId == -1)
			setScreen(1);
	}


	protected void pauseApp() {
	}


	protected void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}


	/**
	 * Deletes the store named ByteStorage plus the index. A store that is absent or cannot be
	 * deleted is ignored.
	 */
	private void deleteStorage(int index) {
		try {
			RecordStore.deleteRecordStore("ByteStorage" + index);
		} catch (Exception e1) {
		}
	}

	/**
	 * Loads /images/<i>.png as a Sprite with nImages frames. Any failure returns null, so callers
	 * must check for null before use.
	 */
	private Sprite loadSprite(int i, int nImages) {
		try {
			Image img =
					Image.createImage("/images/" + i + ".png");
            return new Sprite(img, nImages);
		} catch (Exception l) {
		}
		return null;
	}


	/**
	 * Reads the score as a little-endian int from bytes 0-3; (b + 256) % 256 turns a signed byte
	 * into 0..255. For example, bytes 0x2C, 0x01, 0, 0 give 300. The remaining bytes become
	 * recordTexts[1].
	 */
	private void loadHighScore(byte[] recordData) {
		highScore = ((recordData[3] + 256) % 256 << 24) |
				((recordData[2] + 256) % 256 << 16) |
				((recordData[1] + 256) % 256 << 8) | (recordData[0] + 256) % 256;

		int textIndex = 4;
		byte[] textBuffer = new byte[recordData.length - 4];
		for (int i = 0; i < textBuffer.length; i++) {
			textBuffer[i] = recordData[textIndex++];
		}
		recordTexts[1] = new String(textBuffer);
	}


	/**
	 * Writes the current score, not highScore, in loadHighScore's layout, followed by
	 * recordTexts[0] as text. Building the record also marks the high score as present.
	 */
	private byte[] buildHighScoreRecord() {
		highScoreExists = true;
		byte[] textData = recordTexts[0].getBytes();
		byte[] recordData = new byte[4 + textData.length];

		recordData[0] = (byte) (score & 0xff);
		recordData[1] = (byte) ((score >>> 8) & 0xff);
		recordData[2] = (byte) ((score >>> 16) & 0xff);
		recordData[3] = (byte) (score >>> 24);

		int textIndex = 4;
		for (int i = 0; i < textData.length; i++) {
			recordData[textIndex++] = textData[i];
		}
		return recordData;
	}


	/**
	 * Score rises only when the mean of happiness and energy is at least 40, with steps shrinking
	 * as score grows. For example, happiness 50 and energy 30 give a mean of 40, so a score of 480
	 * becomes 500.
	 */
	private void addScore(){
		if ((happiness + energy) / 2 >= 40) {
			if (score < 500) {
				score += 20;
			} else if (score < 1000) {
				score += 15;
			} else if (score < 2000) {
				score += 10;
			} else if (score >= 2000) {
				score += 5;
			}
		}
	}

	/**
	 * Either restores the saved game or starts fresh. sessionStartMinute is taken first so
	 * catchUp can compare it with the loaded lastSavedMinute. The timer thread starts in both
	 * cases.
	 */
	private void resetGame(){
		keyDelay = 10;
		sessionStartMinute = (int) (System.currentTimeMillis() / 60000L);
		idleMinutes = 0;
		idleTicks = 0;
		// readRecord returns a one-byte array rather than null when the store cannot be read, and
		// that array is passed on to loadState.
		if (loadPending) {
			byte[] data = readRecord(1);
			loadPending = false;
			if (data != null)
				loadState(data);
		} else {
			// Fresh-game defaults. Heat 30 falls in updateDifficulty's 26..75 band, which matches
			// difficulty 2.
			dayScore = 0;
			dayBonus = 0;
			score = 0;
			lastSavedMinute = 0;
			timerSeconds = 0;
			stepCounter = 0;
			idleMinutes = 0;
			gnatCooldown = 0;
			gainCounter = 0;
			wetTicks = 0;
			flyCooldown = beetleCooldown = heatCooldown = fertilizeCooldown =
					pruneCooldown = playCooldown = talkCooldown = waterCooldown =
					 0;
			flyDone = beetleDone = heatDone = fertilizeDone = pruneDone =
					playDone =
					talkDone = waterDone = hungry = actionSpecial = gnatDone = catchingUp =
					 false;
			dayCount = 1;
			dayMinutes = 0;
			stepCounter = 0;
			food = 90;
			water = 90;
			heat = 30;
			happiness = 100;
			sunlight = 100;
			energy = 100;
			waiting = false;
			alive = true;
			difficulty = 2;
			riskLevel = 0;
		}

		startGameTimer();
	}


	/**
	 * Masks to 23 non-negative bits before the modulo, so the result is 0..max-1. max must be
	 * positive.
	 */
	private int randomInt(int max) {
		return (random.nextInt() & 0x7fffff) % max;
	}

	/**
	 * Wipes the back buffer to white before a stage's sprites are placed again.
	 */
	private void clearScreen() {
		backGraphics.setColor(0xffffff);
		backGraphics.fillRect(0, 0, 128, 128);
	}

	/**
	 * Applies one of the nine actions to the stats, using amounts and caps chosen by difficulty. A
	 * branch runs only while its *Done flag is clear, and most branches then set that flag, so
	 * tickTimers must clear it before the action works again. Keys map as 1→1, 2→2, 3→9, 4→8, 5→7,
	 * 6→6, 7→5, 8→4, 9→3 in handleKey.
	 */
	private void applyAction(int action) {
		switch (action) {
			case 1:
				if (!gnatDone) {
					switch (difficulty) {
						case 1:

							food += 4;
							if (food > 50) {
								food = 50;
							}
							// Happiness from this action is gained only before the last day, that
							// is, while dayCount < 14 + dayBonus.
							if(dayCount < 14+dayBonus){
							happiness += 5;
							if (happiness > 50) {
								happiness = 50;
							}
							}
							break;

						case 2:
							food += 2;
							if (food > 100) {
								food = 100;
							}
							if(dayCount < 14+dayBonus){
							happiness += 5;
							if (happiness > 100) {
								happiness = 100;
							}
							}
							break;
						case 3:
							food += 2;
							if (food > 200) {
								food = 200;
							}
							if(dayCount < 14+dayBonus){
							happiness += 5;
							if (happiness > 30) {
								happiness = 30;
							}
							}
							break;
					}
					// Before the day limit this action never sets gnatDone, so it repeats on every
					// press until food hits the cap that isActionDone checks.
					if(dayCount>=14+dayBonus){
						if(heat==5||sunlight<10) gnatDone=true;
					}
				}
				break;
			case 2:
				if (!flyDone) {
					switch (difficulty) {
						case 1:

							food += 20;
							if (food > 50) {
								food = 50;
							}
							if(dayCount < 14+dayBonus){

							happiness += 3;
							if (happiness > 50) {
								happiness = 50;
							}
							}
							break;
						case 2:
							food += 10;
							if (food > 100) {
								food = 100;
							}
							if(dayCount < 14+dayBonus){

							happiness += 3;
							if (happiness > 100) {
								happiness = 100;
							}
							}
							break;
						case 3:
							food += 5;
							if (food > 200) {
								food = 200;
							}
							if(dayCount < 14+dayBonus){

							happiness += 2;
							if (happiness > 30) {
								happiness = 30;
							}
							}
							break;
					}
					flyDone = true;
				}
				break;
			case 3:
				if (!waterDone) {
					switch (difficulty) {
						case 1:
							water += 25;
							if (water > 50) {
								water = 50;
							}
							if (heat != 5) {
								happiness += 8;
								if (happiness > 50) {
									happiness = 50;
								}
							}
							sunlight -= 4;
							if (sunlight < 0) {
								sunlight = 0;
							}
							break;
						case 2:
							water += 25;
							if (water > 100) {
								water = 100;
							}
							if (heat != 5) {
								happiness += 8;
								if (happiness > 100) {
									happiness = 100;
								}
							}
							sunlight -= 2;
							if (sunlight < 0) {
								sunlight = 0;
							}
							break;
						case 3:
							water += 25;
							if (water > 100) {
								water = 100;
							}
							if (heat != 5) {
								happiness += 4;
								if (happiness > 30) {
									happiness = 30;
								}
							}
							sunlight -= 2;
							if (sunlight < 0) {
								sunlight = 0;
							}
							break;
					}
					// As with action 1, waterDone is set only after the day limit, so earlier
					// presses are limited by the water cap alone.
					if(dayCount>=14+dayBonus){
						if(heat<=5||sunlight<10) waterDone=true;
					}
				}

				break;
			case 4:
				if (!pruneDone) {
					switch (difficulty) {
						case 1:
							if (heat != 5) {
								happiness += 8;
								if (happiness > 50) {
									happiness = 50;
								}
							}
							sunlight -= 20;
							if (sunlight < 0) {
								sunlight = 0;
							}
							energy -= 4;
							if(energy < 0){
								energy = 6;
							}
							break;
						case 2:
							if (heat != 5) {
								happiness += 8;
								if (happiness > 100) {
									happiness = 100;
								}
							}
							sunlight -= 10;
							if (sunlight < 0) {
								sunlight = 0;
							}
							energy -= 2;
							if(energy < 0){
								energy = 6;
							}
							break;
						case 3:
							if (heat != 5) {
								happiness += 4;
								if (happiness > 30) {
									happiness = 30;
								}
							}
							sunlight -= 5;
							if (sunlight < 0) {
								sunlight = 0;
							}
							energy--;
							if(energy < 0){
								energy = 6;
							}
							break;
					}
					pruneDone = true;
				}
				break;
			case 5:
				if (!playDone) {
					switch (difficulty) {
						case 1:
							if (heat != 5) {
								happiness += 5;
								if (happiness > 50) {
									happiness = 50;
								}
							}
							sunlight -= 4;
							if (sunlight < 0) {
								sunlight = 0;
							}
							break;
						case 2:
							if (heat != 5) {
								happiness += 5;
								if (happiness > 100) {
									happiness = 100;
								}
							}
							sunlight -= 2;
							if (sunlight < 0) {
								sunlight = 0;
							}
							break;

						case 3:
							if (heat != 5) {
								happiness += 3;
								if (happiness > 30) {
									happiness = 30;
								}
							}
							sunlight -= 1;
							if (sunlight < 0) {
								sunlight = 0;
							}
							break;
					}
					playDone = true;
				}
				break;
			case 6:
				if (!talkDone) {
					switch (difficulty) {
						case 1:
							if (heat != 5) {
								happiness += 7;
								if (happiness > 50) {
									happiness = 50;
								}
							}
							break;
						case 2:
							if (heat != 5) {
								happiness += 7;
								if (happiness > 100) {
									happiness = 100;
								}
							}
							break;
						case 3:
							if (heat != 5) {
								happiness += 4;
								if (happiness > 30) {
									happiness = 30;
								}
							}
							break;
					}
					talkDone = true;
				}
				break;
			case 7:
				if (!heatDone) {
					switch (difficulty) {
						case 1:
							food += 10;
							if (food > 50) {
								food = 50;
							}

							// At difficulty 1 the energy gain also needs non-zero happiness, and
							// it stops after the day limit. At the other difficulties energy rises
							// every time.
							if(happiness!=0&&dayCount < 14+dayBonus){
							if (energy + 10 > 100) {
								energy = 100;
							}else{
							energy += 10;
							}
							}

							if(dayCount < 14+dayBonus){
							heat += 15;
							if (heat > 200) {
								heat = 200;
							}
							}
							break;
						case 2:
							food += 10;
							if (food > 100) {
								food = 100;
							}

							if (energy + 10 > 100) {
								energy = 100;
							}else{
								energy += 10;
							}

							if(dayCount < 14+dayBonus){
							heat += 15;
							if (heat > 200) {
								heat = 200;
							}
							}
							break;
						case 3:
							food += 5;
							if (food > 200) {
								food = 200;
							}

							if (energy + 5 > 100) {
								energy = 100;
							}else{
							energy += 5;
							}

							if(dayCount < 14+dayBonus){
							heat += 8;
							if (heat > 200) {
								heat = 200;
							}
							}
							break;
					}
					heatDone = true;
				}
				break;
			case 8:
				if (!fertilizeDone) {
					switch (difficulty) {
						case 1:
							happiness -= 2;
							if (happiness < 0) {
								happiness = 0;
							}
							sunlight -= 5;
							if (sunlight < 0) {
								sunlight = 0;
							}

							if(dayCount < 14+dayBonus){

							if (energy + 60 > 100) {
								energy = 100;
							}else{
							energy += 60;
							}
							}
							break;
						case 2:
							happiness -= 4;
							if (happiness < 0) {
								happiness = 0;
							}
							sunlight -= 10;
							if (sunlight < 0) {
								sunlight = 0;
							}

							if (energy + 30 > 100) {
								energy = 100;
							}else{
								energy += 30;
							}
							break;
						case 3:
							happiness -= 2;
							if (happiness < 0) {
								happiness = 0;
							}
							sunlight -= 5;
							if (sunlight < 0) {
								sunlight = 0;
							}

							if (energy + 20 > 100) {
								energy = 100;
							}else{
								energy += 20;
							}
							break;
					}
					fertilizeDone = true;
					// Besides the stat changes, this action clears the high-water penalty by
					// resetting hungry and wetTicks, which decayStats would otherwise keep
					// applying.
					hungry = false;
					wetTicks = 0;
				}
				break;
			case 9:
				if (!beetleDone && (food != 50 || food != 100 || food != 200)) {
					switch (difficulty) {
						case 1:
							food += 180;
							if (food > 50) {
								food = 50;
							}
							if (heat != 5) {
								happiness += 4;
								if (happiness > 50) {
									happiness = 50;
								}
							}
							sunlight -= 20;
							if (sunlight < 0) {
								sunlight = 0;
							}
							break;
						case 2:
							food += 90;
							if (food > 100) {
								food = 100;
							}
							if (heat != 5) {
								happiness += 9;
								if (happiness > 100) {
									happiness = 100;
								}
							}
							sunlight -= 40;
							if (sunlight < 0) {
								sunlight = 0;
							}
							break;
						case 3:
							food += 45;
							if (food > 200) {
								food = 200;
							}
							if (heat != 5) {

								happiness += 5;
								if (happiness > 30) {
									happiness = 30;
								}
							}
							sunlight -= 20;
							if (sunlight < 0) {
								sunlight = 0;
							}
							break;
					}
					beetleDone = true;
				}
				break;
		}
	}

	// An action is unavailable while on cooldown or while its stat is already at the maximum
	private boolean isActionDone(int action) {
		// A refused action is still animated by startAction as the refusal stage without changing
		// stats. At difficulty 3 the water cap is 100, the same as difficulty 2; actions 4-8
		// depend only on their flags. For example, at difficulty 2 with food 100, keys 1, 2 and 3
		// are all refused.
		switch (action) {
			case 1:
				if (gnatDone)
					return true;
				switch (difficulty) {
					case 1:
						if (food == 50) {
							return true;
						}
						break;
					case 2:
						if (food == 100) {
							return true;
						}
						break;
					case 3:
						if (food == 200) {
							return true;
						}
						break;
				}
				break;
			case 2:
				if (flyDone)
					return true;
				switch (difficulty) {
					case 1:
						if (food == 50) {
							return true;
						}
						break;
					case 2:
						if (food == 100) {
							return true;
						}
						break;
					case 3:
						if (food == 200) {
							return true;
						}
						break;
				}
				break;
			case 3:
				if (waterDone)
					return true;
				switch (difficulty) {
					case 1:
						if (water == 50) {
							return true;
						}
						break;
					case 3:
					case 2:
						if (water == 100) {
							return true;
						}
						break;
				}
				break;
			case 4:
				if (pruneDone)
					return true;
				break;
			case 5:
				if (playDone)
					return true;
				break;
			case 6:
				if (talkDone)
					return true;
				break;
			case 7:
				if (heatDone)
					return true;
				break;
			case 8:
				if (fertilizeDone)
					return true;
				break;
			case 9:
				if (beetleDone)
					return true;
				switch (difficulty) {
					case 1:
						if (food == 50) {
							return true;
						}
						break;
					case 2:
						if (food == 100) {
							return true;
						}
						break;
					case 3:
						if (food == 200) {
							return true;
						}
						break;
				}
				break;
		}
		return false;
	}

	/**
	 * Turns digit keys into actions during the main and sleeping stages, and turns any key on the
	 * game-over stage into a return to the menu.
	 */
	private void handleKey(int keyCode) {
		switch (stage) {
			case STAGE_MAIN:
			case STAGE_SLEEPING:
			case 7:
				if(busy) return;

				switch (keyCode) {
					case '0':

						// && binds tighter than ||, so this means the main stage, or the sleeping
						// stage while waiting, with canvas input on in both cases.
						if ((stage == STAGE_MAIN || stage == STAGE_SLEEPING && waiting) &&
								gameCanvas.inputEnabled) {
							// continueAllowed false keeps the loading screen's case 14 from
							// calling resetGame before the status form (screen 16) appears.
							continueAllowed = false;
							showAlert(16, null, null, true);
						}
						break;
					case '1':
						startAction(1, STAGE_EATING, true);

						break;
					case '2':
						startAction(2, STAGE_EATING, true);

						break;
					case '3':
						startAction(9, STAGE_EATING, true);

						break;
					case '4':
						startAction(8, STAGE_ACTION, false);

						break;
					case '5':
						startAction(7, STAGE_ACTION, false);

						break;
					case '6':
						startAction(6, STAGE_ACTION, false);

						break;
					case '7':
						startAction(5, STAGE_ACTION, false);

						break;
					case '8':
						startAction(4, STAGE_ACTION, false);

						break;
					case '9':
						startAction(3, STAGE_ACTION, false);

						break;
				}
				break;
			case STAGE_GAME_OVER:
				// setScreen runs before quitPending is set, and quitPending then makes the next
				// visit to screen 12 discard this canvas and build a new one.
				setScreen(4);
				quitPending = true;
				resetToMenu();
				break;

			default:
				break;
		}
	}


	/**
	 * busy is set first and is cleared later by the stage hooks or by updateFrame. Outside the
	 * main stage, or with canvas input off, nothing else happens. An allowed action applies its
	 * stat changes and enters newStage; a refused one enters the eating stage with actionSpecial
	 * and no stat change. Only non-eating actions record actionKind, which chooses the tool
	 * animation.
	 */
	private void startAction(int action, int newStage, boolean eating) {
		busy = true;

		if (eating) {
			if (stage == STAGE_MAIN && gameCanvas.inputEnabled &&
					!isActionDone(action)) {
				enterStage(newStage, action, true);
			} else if (stage == STAGE_MAIN && gameCanvas.inputEnabled) {

				actionSpecial = true;
				enterStage(STAGE_EATING, 0, false);
			}
		} else {
			if (stage == STAGE_MAIN &&
					gameCanvas.inputEnabled &&
					!isActionDone(action)) {
				actionKind = (byte) action;
				enterStage(newStage, action, true);
			} else if (stage == STAGE_MAIN && gameCanvas.inputEnabled) {

				actionSpecial = true;
				enterStage(STAGE_EATING, 0, false);
			}
		}


	}


	/**
	 * Positions the eating-stage sprite. It is the difficulty's sprite 6, 10 or 14 normally, and
	 * for a refused action it is the plant sprite for the current riskLevel, matching what drawFly
	 * paints.
	 */
	private void placeFlySprites() {
		if (!actionSpecial) {
			switch (difficulty) {
				case 1:

					placeSprite(6, 43,8);
					break;
				case 2:
					placeSprite(10, 32,0);
					break;
				case 3:
					placeSprite(14, 32,12);
					break;
			}
		} else if (actionSpecial) {
			switch (difficulty) {
				case 1:
					if (riskLevel == 2) {
						placeSprite(5, 43,31);
					} 
					else {
						placeSprite(4, 44,4);
					}
					break;
				case 2:
					if (riskLevel == 2) {
						placeSprite(9, 46,8);
					} else {
						placeSprite(8, 41,3);
					}
					break;
				case 3:
					if (riskLevel == 2) {
						placeSprite(13, 45,18);
					} else {
						placeSprite(11, 41,21);
					}
					break;
			}
		}
	}


	/**
	 * Puts sprite 2 at the origin. drawGame paints it each frame before the stage sprites.
	 */
	private void resetStatusBar() {
		sprites[2].setPosition(0, 0);
	}


	/**
	 * Places the plant sprite and the tool sprite (15 or 16) for the current actionKind and
	 * difficulty. Only actions 3..8 have entries, since actionKind is only set for non-eating
	 * actions. moveTool later moves sprite 16 from the position set here.
	 */
	private void placeActionSprites() {
		switch (actionKind) {
			case 3:
				switch (difficulty) {
					case 1:
						placePair(4, 44,4, 16, 23,1);
						break;
					case 2:
						placePair(8, 41,3, 16, 23,1);
						break;
					case 3:
						placePair(12, 39,12, 16, 23,1);
						break;
				}
				break;
			case 4:
				switch (difficulty) {
					case 1:
						placePair(4, 44,4, 15, 36,1);
						break;
					case 2:
						placePair(7, 43,8, 15, 36,1);
						break;
					case 3:
						placePair(12, 39,12, 15, 36,1);
						break;
				}
				break;
			case 5:
				switch (difficulty) {
					case 1:
						placePair(4, 44,4, 15, 42,1);
						break;
					case 2:
						placePair(7, 43,8, 15, 42,1);
						break;
					case 3:
						placePair(12, 39,12, 15, 42,1);
						break;
				}
				break;
			case 6:
				switch (difficulty) {
					case 1:
						placePair(3, 43,6, 15, 42,2);
						break;
					case 2:
						placePair(9, 46,8, 15, 42,2);
						break;
					case 3:
						placePair(11, 41,21, 15, 42,2);
						break;
				}
				break;
			case 7:
				switch (difficulty) {
					case 1:
						placePair(4, 44,4, 16, 36,2);
						break;
					case 2:
						placePair(8, 41,3, 16, 36,2);
						break;
					case 3:
						placePair(12, 39,12, 16, 36,2);
						break;
				}
				break;
			case 8:
				switch (difficulty) {
					case 1:
						placePair(6, 43,8, 16, 69,-5);
						break;
					case 2:
						placePair(10, 32,0, 16, 75,-3);
						break;
					case 3:
						placePair(14,32, 12, 16, 82, -4);
						break;
				}
				break;
		}
	}


	/**
	 * Positions the plant for the dead, main and sleeping states. The sprite chosen for each case
	 * matches the one drawPlant paints, and in the main stage riskLevel selects among three
	 * sprites per difficulty.
	 */
	private void placePlantSprites() {
		if (!alive) {
			if (difficulty == 1) {
				placeSprite(5, 43, 31);
			}
			if (difficulty == 2) {
				placeSprite(9,46,8);
			}
			if (difficulty == 3) {
				placeSprite(13, 45, 18);

			}
		} else {
			switch (stage) {
				case STAGE_MAIN:

					switch (difficulty) {
						case 1:
							switch (riskLevel) {
								case 0:
									placeSprite(4, 44,4);
									break;
								case 1:
									placeSprite(3, 43,6);
									break;
								case 2:
									placeSprite(5, 43,31);
									break;
							}
							break;
						case 2:
							switch (riskLevel) {
								case 0:
									placeSprite(8, 41,3);
									break;
								case 1:
									placeSprite(7, 43,8);
									break;
								case 2:
									placeSprite(9,46,8);
									break;
							}
							break;
						case 3:
							switch (riskLevel) {
								case 0:
									placeSprite(12, 39,12);
									break;
								case 1:
									placeSprite( 11, 41,21);
									break;
								case 2:
									placeSprite(13, 45, 18);
									break;
							}
							break;
					}

					break;

				case STAGE_SLEEPING:

					switch (difficulty) {
						case 1:

							placeSprite(5, 43, 31);
							break;
						case 2:

							placeSprite(9,46,8);
							break;
						case 3:

							placeSprite(13, 45, 18);
							break;
					}
					break;
			}
		}
	}

	/**
	 * Paints the plant and tool for the current action, with a fixed tool frame per action. The
	 * sprite indices must match placeActionSprites so that the sprites drawn are the ones that
	 * were positioned.
	 */
	private void drawActionSprites() {
		switch (actionKind) {
			case 3:
				switch (difficulty) {
					case 1:
						drawSpriteAt(4, 16,1);
						break;
					case 2:
						drawSpriteAt(8, 16,1);
						break;
					case 3:
						drawSpriteAt(12, 16,1);
						break;
				}
				break;
			case 4:
				switch (difficulty) {
					case 1:
						drawSpriteAt(4, 15,0);
						break;
					case 2:
						drawSpriteAt(7, 15,0);
						break;
					case 3:
						drawSpriteAt(12, 15,0);
						break;
				}
				break;
			case 5:
				switch (difficulty) {
					case 1:
						drawSpriteAt(4, 15,1);
						break;
					case 2:
						drawSpriteAt(7, 15,1);
						break;
					case 3:
						drawSpriteAt(12, 15,1);
						break;
				}
				break;
			case 6:
				switch (difficulty) {
					case 1:
						drawSpriteAt(3, 15,2);
						break;
					case 2:
						drawSpriteAt(9, 15,2);
						break;
					case 3:
						drawSpriteAt(11, 15,2);
						break;
				}
				break;
			case 7:
				switch (difficulty) {
					case 1:
						drawSpriteAt(4, 16,0);
						break;
					case 2:
						drawSpriteAt(8, 16,0);
						break;
					case 3:
						drawSpriteAt(12, 16,0);
						break;
				}
				break;
			case 8:
				switch (difficulty) {
					case 1:
						drawSpriteAt(6, 16,2);
						break;
					case 2:
						drawSpriteAt(10, 16,2);
						break;
					case 3:
						drawSpriteAt(14, 16,2);
						break;
				}
				break;
		}
	}


	/**
	 * Paints the plant for the current state. The sleeping stage also draws the rising letters of
	 * drawLetters in dark green.
	 */
	private void drawPlant() {
		if (!alive) {
			if (difficulty == 1) {
				drawPlantSprite(5);
			}
			if (difficulty == 2) {
				drawPlantSprite(9);
			}
			if (difficulty == 3) {
				drawPlantSprite(13);
			}
		} else {
			switch (stage) {
				case STAGE_MAIN:
					switch (difficulty) {
						case 1:
							switch (riskLevel) {
								case 0:
									drawPlantSprite(4);
									break;
								case 1:
									drawPlantSprite(3);
									break;
								case 2:
									drawPlantSprite(5);
									break;
							}
							break;
						case 2:
							switch (riskLevel) {
								case 0:
									drawPlantSprite(8);
									break;
								case 1:
									drawPlantSprite(7);
									break;
								case 2:
									drawPlantSprite(9);

									break;

							}
							break;
						case 3:
							switch (riskLevel) {
								case 0:
									drawPlantSprite(12);
									break;
								case 1:
									drawPlantSprite(11);
									break;
								case 2:
									drawPlantSprite(13);
									break;

							}
							break;
					}
					break;
				case STAGE_SLEEPING:

					backGraphics.setColor(0x6800);

					backGraphics.setFont(font);
					switch (difficulty) {
						case 1:

							drawLetters(5, 83, 51, 82, 43, 75, 30, 77, 20, 70, 10);
							break;
						case 2:

							drawLetters(9,40, 47, 35, 40, 40, 30, 43, 20, 41, 10);

							break;
						case 3:
							drawLetters(13, 35, 50, 30, 40, 35, 30, 38, 20, 36, 10);
							break;
					}

					break;
			}
		}
	}


	/**
	 * Ends the game: stats drop to zero, heat to its floor of 5, riskLevel to 2, and alive to
	 * false with busy set. The main stage that follows plays the death sound and moves to game
	 * over once stepCounter reaches 10.
	 */
	private void endRound() {
		food = water = sunlight = happiness = energy = 0;
		heat = 5;
		waiting = alive = longWait = false;
		busy = true;
		if (difficulty == 1)
			difficulty = 1;
		if (difficulty == 2)
			difficulty = 2;
		if (difficulty == 3)
			difficulty = 3;
		riskLevel = 2;
		stepCounter = 0;
		setStage(STAGE_MAIN);
	}


	/**
	 * Replays time spent away. If the clock went backwards, both minute values become 0 and
	 * nothing is replayed. idleMinutes starts at 330 (300 after the day limit) and becomes the
	 * absence length when that is longer. For example, 200 minutes away is replayed, while 400
	 * minutes without longWait, or any absence of 1440 minutes or more, ends the round.
	 */
	private void catchUp() {
		int curMin = sessionStartMinute;
		int prevMin = lastSavedMinute;

		if (curMin < prevMin) {
			curMin = 0;
			prevMin = 0;
		}
		int deltaMin = curMin - prevMin;

		if (dayCount < (14+dayBonus)) {
			idleMinutes = 330;
		} else {
			idleMinutes = 300;
		}

		if (idleMinutes <= deltaMin) {
			idleMinutes = deltaMin;
		}

		if (deltaMin != 0) {
			if (deltaMin < 1440 && (idleMinutes <= 330 ||
					longWait)) {
				// Both advanceTime paths with a new timer leave timerSeconds at 0, so the second
				// call runs only when the first did not.
				if (timerSeconds == 0)
					advanceTime(deltaMin, true);
				if (timerSeconds > 0)
					advanceTime(deltaMin, false);
				checkAlive();
				if (alive) {
					setStage(STAGE_MAIN);
				} else {
					endRound();
				}
			} else {
				endRound();
			}
		} else if (timerSeconds == 0) {
			waiting = false;
		}
		// Clearing these makes checkAlive use its live 30-minute threshold again.
		catchingUp = false;
		idleMinutes = 0;
	}


	/**
	 * Replays minutes of absence. With newTimer, the feed timer comes from calcFeedCount. If
	 * minutes exceed the timer, the timer's minutes are spent feeding, the rest decay while the
	 * difficulty's thresholds hold, and any minutes still left starve. Otherwise every minute
	 * feeds while sunlight is below its cap and food and water remain. The day clock then advances
	 * if the plant is alive.
	 */
	private void advanceTime(int minutes, boolean newTimer) {
		catchingUp = true;
		int i = minutes;

		if (newTimer) timerSeconds = calcFeedCount();

		if (i > timerSeconds) {
			if (i > timerSeconds) {
				i = i - timerSeconds;

				// Each loop pass is one feed minute, and the loop stops early when sunlight
				// reaches its cap or food or water runs out.
				while (timerSeconds > 0 &&
						sunlight < maxSunlight() && water > 0 && food > 0) {
					timerSeconds--;
					consumeFood();
					updateDifficulty();
				}
				waiting = false;
				longWait = false;
				timerSeconds = 0;
			}

			// Decay continues only while food or water remains and, per difficulty, happiness
			// stays above 20 (1), heat above 25 (2) or heat above 72 (3). updateDifficulty may
			// change the difficulty between passes.
			while (i > 0 && (food > 0 || water > 0) &&
					((difficulty == 1 && happiness > 20) || (
					difficulty == 2 && heat > 25) ||
					(difficulty == 3 && heat > 72))) {
				i--;
				// Long gaps decay more slowly per minute: one decayStats every 60 minutes while
				// more than 300 remain, every 50 above 200, every 40 above 100, every 30 above 60,
				// and every 20 below that.
				if (i > 300 && i % 60 == 0) {
					decayStats();
				} else if (i > 200 && i % 50 == 0) {
					decayStats();
				} else if (i > 100 && i % 40 == 0) {
					decayStats();
				} else if (i > 60 && i % 30 == 0) {
					decayStats();
				} else if (i % 20 == 0) {
					decayStats();
				}
				updateDifficulty();
			}

			// Minutes left after the decay loop stops each apply one starvation step.
			while (i > 0) {
				i--;
				starve();
			}
		} else {
			timerSeconds -= minutes;
			while (i > 0 &&
					sunlight < maxSunlight() && water > 0 && food > 0) {
				i--;
				consumeFood();
				updateDifficulty();
			}
			if (newTimer) {
				waiting = false;
				timerSeconds = 0;
			}
		}
		checkAlive();
		if (alive) {
			// One call adds at most one day, and the overflow carries over. For example,
			// dayMinutes 1380 + 120 gives day + 1 and 60 minutes. catchUp only passes fewer
			// than 1440 minutes.
			dayMinutes += minutes;
			if (dayMinutes >= 1440) {
				dayMinutes -= 1440;
				dayCount++;
				if (dayScore / 60 > 35)
					dayBonus++;
				dayScore = 0;
			}
		}
	}

	
	/**
	 * Sunlight cap for difficulty 1..3, which is 50, 100 or 150. Any other difficulty value would
	 * index outside the array.
	 */
	private int maxSunlight() {
		return new int[] {50, 100, 150}[difficulty - 1];
	}

	/**
	 * Ignores events from a displayable that is no longer current. The two canvas commands become
	 * key codes. A list selection uses that row's stored action id, and any other command's
	 * priority holds the id that createScreen packed into it. The 0x3fff mask keeps the id and its
	 * 0x400 and 0x800 screen-change flags.
	 */
	public void commandAction(Command command, Displayable screen) {
		if (screen != currentDisplayable) return;
		if(command == okCommand){
			handleTimedKey(KEY_OK);
			return;
		}else if(command == cancelCommand){
			handleTimedKey(KEY_BACK);
			return;
		}
		if (command == List.SELECT_COMMAND) {
			handleAction(((Integer) listCommandIds.elementAt(itemList.
					getSelectedIndex())).intValue() & 0x3fff, false);
		} else {
			handleAction(command.getPriority() & 0x3fff,
					command.getCommandType() == Command.BACK);
		}
	}


	/**
	 * Matches on the key part only (bits 8 and up); returns -1 when absent, which getListPosition
	 * turns into 0.
	 */
	private int findPositionEntry(int id) {
		for (int i = 0; i < listPositions.size(); i++) {
			if ((((Integer) listPositions.elementAt(i)).intValue() >>> 8) ==
					id) {
				return i;
			}
		}
		return -1;
	}


	/**
	 * A normal eating frame paints the fly sprite and advances tickCounter, which updateFrame
	 * checks against 3. Three frames are drawn (tickCounter 0, 1, 2) before the fourth update
	 * returns to the main stage. A refused action paints the plant sprite for riskLevel with the
	 * frameIndex chosen by updateFrame.
	 */
	private void drawFly() {
		if (!actionSpecial) {
			switch (difficulty) {
				case 1:
					sprites[6].setFrame(tickCounter++);
					sprites[6].paint(backGraphics);
					break;
				case 2:
					sprites[10].setFrame(tickCounter++);
					sprites[10].paint(backGraphics);
					break;
				case 3:
					sprites[14].setFrame(tickCounter++);
					sprites[14].paint(backGraphics);
					break;
			}
		} else if (actionSpecial) {
			switch (difficulty) {
				case 1:
					if (riskLevel == 2) {
						sprites[5].setFrame(frameIndex);
						sprites[5].paint(backGraphics);

					} else {
						sprites[4].setFrame(frameIndex);
						sprites[4].paint(backGraphics);
					}
					break;
				case 2:
					if (riskLevel == 2) {

						sprites[9].setFrame(frameIndex);
						sprites[9].paint(backGraphics);
					} else {
						sprites[8].setFrame(frameIndex);
						sprites[8].paint(backGraphics);
					}
					break;
				case 3:
					if (riskLevel == 2) {

						sprites[13].setFrame(frameIndex);
						sprites[13].paint(backGraphics);
					} else {
						sprites[11].setFrame(frameIndex);
						sprites[11].paint(backGraphics);
					}
					break;
			}
		}
	}


	/**
	 * Entries are key << 8 | value, and getListPosition reads back only the low 8 bits, so value
	 * must be 0..255. For example, screen 4 with index 2 is stored as 0x402. An existing key is
	 * overwritten, never duplicated.
	 */
	private void putListPosition(int key, int value) {
		int encoded = value | (key << 8);
		int index = findPositionEntry(key);
		if (index == -1) {
			listPositions.addElement(new Integer(encoded));
		} else {
			listPositions.setElementAt(new Integer(encoded), index);
		}
	}


	/**
	 * Returns the index stored for key, or 0 if none was stored, so a list seen for the first time
	 * starts at its first row.
	 */
	private int getListPosition(int key) {
		int index = findPositionEntry(key);
		if (index == -1) {
			return 0;
		}
		return ((Integer) listPositions.elementAt(index)).intValue() & 0xff;
	}


	/**
	 * Remembers a screen id for a later back action, which handleAction answers with popScreen.
	 */
	public void pushScreen(int id) {
		screenHistory.addElement(new Integer(id));
	}


	/**
	 * Callers must have pushed first, because lastElement throws on an empty Vector.
	 */
	private int popScreen() {
		int id = ((Integer) screenHistory.lastElement()).intValue();
		screenHistory.removeElement(screenHistory.lastElement());
		return id;
	}

	/**
	 * Number of feed steps the waiting timer should last. Steps are limited by food and water at
	 * one each per step, and by the sunlight room left at two per step; the result is at least 1.
	 * For example, at difficulty 2 with food 30, water 50 and sunlight 60 there are 30 steps,
	 * which need 60 light against 40 of room, giving 20.
	 */
	private int calcFeedCount() {
		final int[][] table = {
			{1, 1, 2, 50 - sunlight},
			{1, 1, 2, 100 - sunlight},
			{1, 1, 2, 150 - sunlight}
		};

		int foodPerTick = table[difficulty - 1][0];
		int waterPerTick = table[difficulty - 1][1];
		int sunlightPerTick = table[difficulty - 1][2];
		int sunlightRoom = table[difficulty - 1][3];

		int foodTicks = food / foodPerTick;
		int waterTicks = water / waterPerTick;

		int steps;
		if (foodTicks <= waterTicks) {
			steps = foodTicks;
		} else {
			steps = waterTicks;
		}
		int needed = steps * sunlightPerTick;
		int maxLight;
		if (needed <= sunlightRoom) {
			maxLight = needed;
		} else {
			maxLight = sunlightRoom;
		}
		if (maxLight / sunlightPerTick <= 1)
			return 1;

		if (maxLight % sunlightPerTick == 0) {
			return maxLight / sunlightPerTick;
		} else {
			return maxLight / sunlightPerTick + 1;
		}
	}

	/**
	 * One feed step, which turns one food and one water into 2 sunlight and some energy. Happiness
	 * rises on every step at difficulty 2, every 5th at difficulty 1 and every 10th at difficulty
	 * 3. Unless longWait is set, running out of food or water or reaching the sunlight cap ends
	 * waiting.
	 */
	private void consumeFood() {
		switch (difficulty) {
			case 1:
				if (food >= 1 && water >= 1) {

					food--;
					water--;
					sunlight += 2;
					if (sunlight > 50)
						sunlight = 50;

					gainCounter++;

					if (energy + 1 > 100) {
						energy = 100;
					}else{
					energy++;
					}
				} else if (!longWait) {
					waiting = false;
				}

				if (gainCounter >= 5) {
					happiness++;
					if (happiness > 50) {
						happiness = 50;
					}
					gainCounter = 0;
				}
				if (sunlight >= 50 &&
						!longWait) {
					waiting = false;
				}
				break;

			case 2:
				if (food >= 1 && water >= 1) {
					food--;
					water--;
					sunlight += 2;
					if (sunlight > 100)
						sunlight = 100;

					if (energy + 1 > 100) {
						energy = 100;
					}else{
					energy++;
					}

					happiness++;
					if (happiness > 100) {
						happiness = 100;
					}
				} else if (!longWait) {
					waiting = false;
				}

				if (sunlight >= 100 &&
						!longWait) {
					waiting = false;
				}
				break;
			case 3:
				if (food >= 1 && water >= 1) {
					food--;
					water--;
					sunlight += 2;
					if (sunlight > 150)
						sunlight = 150;

					if (energy + 2 > 100) {
						energy = 100;
					}else{
						energy += 2;
					}

					gainCounter++;
				} else if (!longWait) {
					waiting = false;
				}

				if (gainCounter >= 10) {
					happiness++;
					if (happiness > 30) {
						happiness = 30;
					}
					gainCounter = 0;
				}
				if (sunlight >= 150 &&
						!longWait) {
					waiting = false;
				}
				break;

		}
		// Each feed step also advances the action cooldowns.
		tickTimers();
	}


	/**
	 * The round ends after a long starvation (more than 330 minutes during replay, 30 live) with
	 * energy below 10, heat below 10 and happiness below 15. It also ends when idleTicks exceeds
	 * 500 or the day count passes 14 + dayBonus. For example, dayCount 15 with dayBonus 0 ends it.
	 */
	public void checkAlive() {
		if (catchingUp) {
			if ((idleMinutes > 330 && energy < 10 &&heat <10&& happiness < 15) || idleTicks > 500 || dayCount > 14+dayBonus) {
				alive = false;
			}
		} else if ((idleMinutes > 30 && energy < 10 && heat <10 && happiness < 15) || idleTicks > 500 || dayCount > 14+dayBonus) {
			alive = false;
		}
		if (!alive) {
			endRound();
		}
	}

	/**
	 * One decay tick. Food, water and happiness fall by difficulty. Before the day limit, low food
	 * cools heat and high food warms it, and heat outside a band drains or restores energy while
	 * sunlight drops; after the limit, heat falls to its floor of 5, where happiness and then
	 * energy, sunlight, food and water fall. Starvation, the high-water penalty, cooldowns and the
	 * timer start follow.
	 */
	private void decayStats() {

		switch (difficulty) {
			case 1:
				food--;
				if (food < 0)
					food = 0;
				if (food >= 50)
					food = 50;
				water -= 2;
				if (water < 0)
					water = 0;
				if (water >= 50)
					water = 50;
				happiness--;
				if (happiness < 0)
					happiness = 0;
				if (happiness >= 50)
					happiness = 50;

				if(dayCount < 14+dayBonus){
					if(food<10){
						heat -=5;
						if(heat<5){
							heat=5;
						}
					}else if(food>30){
						heat+=2;
						if(heat>200){
						heat=200;
						}
					}

					if(heat<15){

						energy-=6;

						if(energy < 0){
							energy = 6;
						}

						sunlight-=1;
						if(sunlight<0){
							sunlight = 0;
						}

						if(sunlight>=50){
							sunlight = 50;
						}

					}else if(heat>18){

							if(energy + 4>100){
								energy = 100;
							}else{
							energy+=4;
							}

						sunlight-=1;
						if(sunlight<0){
							sunlight = 0;
						}

						if(sunlight>=50){
							sunlight = 50;
						}

					}
				}else{
					heat -=5;
					if(heat<5){
						heat=5;
					}
					if(heat==5){
						happiness-=2;
						if(happiness<0){
							happiness = 0;
						}
						if(happiness<=10){
							energy-=6;
							if(energy < 0){
								energy = 6;
							}else{
								energy-=6;
								if(energy < 0){
									energy = 6;
								}
							}
							sunlight -=3;
							if(sunlight<0){
								sunlight = 0;
							}
							if(energy<=10||sunlight==0){
								food-=12;
								if(food<0){
									food = 0;
								}
								water-=9;
								if(water<0){
									water = 0;
								}
							}
						}
					}
				}
				// Out of sunlight while food and water remain, the plant starts waiting with timer
				// 0. The check at the end of this method then sets the timer in the same call when
				// the stage is main or action.
				if (!waiting && sunlight <= 0 &&
						food > 0 && water > 0 && !catchingUp && dayCount < 14+dayBonus) {
					waiting = true;
					timerSeconds = 0;
				}

				break;
			case 2:
				food -= 2;
				if (food < 0)
					food = 0;
				if (food >= 100)
					food = 100;

				water--;
				if (water < 0)
					water = 0;
				if (water >= 100)
					water = 100;

				happiness -= 3;
				if (happiness < 0)
					happiness = 0;
				if (happiness >= 100)
					happiness = 100;


				if(dayCount < 14+dayBonus){
					if(food<20){
						heat -=10;
						if(heat<5){
							heat=5;
						}
					}else if(food>70){
						heat+=2;
						if(heat>200){
						heat=200;
						}
					}

					if(heat<35){

						energy-=7;

						if(energy < 0){
							energy = 6;
						}
						sunlight-=1;
						if(sunlight<0){
							sunlight = 0;
						}

						if(sunlight>=100){
							sunlight = 100;
						}

					}else if(heat>56){

							if(energy + 4>100){
								energy = 100;
							}else{
							energy+=4;
							}
						sunlight-=2;
						if(sunlight<0){
							sunlight = 0;
						}
						if(sunlight>=100){
							sunlight = 100;
						}

					}
				}else{
					heat -=10;
					if(heat<5){
						heat=5;
					}
					if(heat==5){
						happiness-=3;
						if(happiness<0){
							happiness = 0;
						}
						if(happiness<=10){
							energy-=7;
							if(energy < 0){
								energy = 6;
							}else{
								energy-=7;
								if(energy < 0){
									energy = 6;
								}
							}
							sunlight -=7;
							if(sunlight<0){
								sunlight = 0;
							}
							if(energy<=10||sunlight==0){
								food-=12;
								if(food<0){
									food = 0;
								}
								water-=9;
								if(water<0){
									water = 0;
								}
							}
						}

					}
				}
				if (!waiting && sunlight <= 0 &&
						food > 0 && water > 0 && !catchingUp && dayCount < 14+dayBonus) {
					waiting = true;
					timerSeconds = 0;
				}
				break;

			case 3:
				food -= 5;
				if (food < 0)
					food = 0;
				if (food >= 200)
					food = 200;

				water -= 2;
				if (water < 0)
					water = 0;
				if (water >= 100)
					water = 100;

				happiness -= 2;
				if (happiness < 0)
					happiness = 0;
				if (happiness >= 30)
					happiness = 30;

				if(dayCount<14+dayBonus){
					if(food<30){
						heat -=20;
						if(heat<5){
							heat=5;
						}
					}else if(food>100){
						heat++;
						if(heat>200){
							heat=200;
						}
					}

					if(heat<95){

							energy-=5;

						if(energy < 0){
							energy = 6;
						}

						sunlight--;
						if(sunlight<0){
							sunlight = 0;
						}

						if(sunlight>=150){
							sunlight = 150;
						}

					}else if(heat>130){

							if(energy + 3>100){
								energy = 100;
							}else{
							energy+=3;
							}

						sunlight-=3;
						if(sunlight<0){
							sunlight = 0;
						}

						if(sunlight>=150){
							sunlight = 150;
						}

					}
				}else{
					heat -=20;
					if(heat<5){
						heat=5;
					}
					if(heat==5){
						happiness-=2;
						if(happiness<0){
							happiness = 0;
						}
						if(happiness<=10){

							energy-=5;
							if(energy < 0){
								energy = 6;
							}else{
								energy-=5;
								if(energy < 0){
									energy = 6;
								}
							}

							sunlight -=10;
							if(sunlight<0){
								sunlight = 0;
							}
							if(energy<=10||sunlight==0){
								food-=12;
								if(food<0){
									food = 0;
								}
								water-=9;
								if(water<0){
									water = 0;
								}
							}
						}

					}
				}
				if (!waiting && sunlight <= 0 &&
						food > 0 && water > 0 && !catchingUp && dayCount < 14+dayBonus) {
					waiting = true;
					timerSeconds = 0;
				}
				break;
		}

		// Applies the starvation step when food or water is 0, after this tick's stat changes.
		starve();


		// Water above 40 at difficulty 1, or above 90 otherwise, counts a tick in wetTicks. Any
		// lower reading resets the count and clears hungry, so the count must stay high on
		// consecutive ticks.
		switch (difficulty) {
			case 1:
				
					if (water > 40) {
						wetTicks++;
						
					}else {
					hungry = false;
					wetTicks = 0;
					}

				break;
			case 2:

					if (water > 90) {
						wetTicks++;
						
					}else {
					hungry = false;
					wetTicks = 0;
					}
				
				break;

			case 3:
				
					if (water > 90) {
						wetTicks++;
						
					}else {
					hungry = false;
					wetTicks = 0;
					}
				
				break;
		}

		// After more than 10 high-water ticks in a row, each tick costs 2 happiness and 2 energy
		// until water drops or action 8 resets the counter.
		if (wetTicks > 10)
			hungry = true;

		if (hungry) {
			happiness -=2;
			if(happiness<0){
				happiness = 0;
			}

			energy -=2;
			if(energy < 0)
				energy = 6;
		}

		tickTimers();

		// Starts a new feed countdown for a wait that has none yet. It is skipped after the day
		// limit and in the eating and sleeping stages.
		if (waiting && timerSeconds == 0 && (stage == STAGE_MAIN || stage ==
				STAGE_ACTION) && dayCount < 14+dayBonus) {
			timerSeconds = calcFeedCount();
		}
	}


	/**
	 * Applies one starvation step when food or water is 0; otherwise both idle counters reset.
	 * idleMinutes rises only outside replay, because catchUp sets it directly from the absence
	 * length.
	 */
	public void starve() {
		if (food == 0 || water == 0) {
			if (!catchingUp)
				idleMinutes++;
			idleTicks += 2;
			switch (difficulty) {
				case 1:
					energy--;
					if(energy<0){
					energy=6;
					}
					happiness-=8;
					if(happiness<0){
					happiness=0;
					}
					heat--;
					if(heat<5){
					heat=5;
					}
					break;
				case 2:
					energy--;
					if(energy<0){
					energy=6;
					}
					happiness-=8;
					if(happiness<0){
					happiness=0;
					}
					heat--;
					if(heat<5){
					heat=5;
					}
					break;
				case 3:
					energy--;
					if(energy<0){
						energy=6;
					}
					happiness--;
					if(happiness<0){
						happiness=0;
					}
					heat-=3;
					if(heat<5){
						heat=5;
					}
					break;
			}
		} else {
			idleMinutes = 0;
			idleTicks = 0;
		}
	}


	/**
	 * Advances the cooldown of each blocked action and clears its *Done flag once the counter
	 * passes a threshold. Most actions use a fixed threshold before the day limit and a random one
	 * gated on a stat afterwards. Prune, play and beetle have no random branch, so after the limit
	 * they stay blocked.
	 */
	private void tickTimers() {
		if (gnatDone) {
			if (gnatCooldown++ >= randomInt(17)) {
				if (happiness >= 10 && energy >= 10) {
					gnatCooldown = 0;
					gnatDone = false;
				}
			}
		}
		if (flyDone) {
			if(flyCooldown++ >= 1 && dayCount < 14+dayBonus){
			flyCooldown = 0;
			flyDone = false;
			}else if (flyCooldown++ >= randomInt(12)){

				if (happiness >= 10) {
					flyCooldown = 0;
					flyDone = false;
				}
			}
		}
		if(waterDone){

			if(waterCooldown++ >= 1 && dayCount < 14+dayBonus){
			waterCooldown = 0;
			waterDone = false;
			}else if (waterCooldown++ >= randomInt(15)){
				if (food >= 10) {
					waterCooldown = 0;
					waterDone = false;
				}
			}

		}
		if (talkDone) {
				if(talkCooldown++ >= 2 && dayCount < 14+dayBonus){
					talkCooldown = 0;
					talkDone = false;
				} else if (talkCooldown++ >= randomInt(10)) {
					if (happiness >= 10) {
						talkCooldown = 0;
						talkDone = false;
					}
				}
		}
		if(pruneDone){
			if(pruneCooldown++ >= 1 && dayCount < 14+dayBonus){
			pruneCooldown = 0;
			pruneDone = false;
			}
		}
		if(playDone){
			if(playCooldown++ >= 2 && dayCount < 14+dayBonus){
			playCooldown = 0;
			playDone = false;
			}
		}
		if (heatDone) {
			if (heatCooldown++ >= 7 && dayCount < 14+dayBonus) {
				heatCooldown = 0;
				heatDone = false;
			} else if (heatCooldown++ >= randomInt(15)) {
				if (happiness >= 15) {
					heatCooldown = 0;
					heatDone = false;
				}
			}
		}
		if (fertilizeDone) {
			if (fertilizeCooldown++ >= 5 && dayCount < 14+dayBonus) {
				fertilizeCooldown = 0;
				fertilizeDone = false;
			} else if (fertilizeCooldown++ >= randomInt(14)) {
				if (happiness >= 10 && energy >= 20) {
					fertilizeCooldown = 0;
					fertilizeDone = false;
				}
			}
		}
		if (beetleDone){
			if (beetleCooldown++ >= 5) {
				if(dayCount < 14+dayBonus){
					beetleCooldown = 0;
					beetleDone = false;
				}
			}
		}
	}


	/**
	 * Exit hooks run while stage still holds the old value, and enter hooks run after it changes,
	 * so each hook sees the stage it belongs to.
	 */
	public void setStage(int stage) {
		exitStageHooks();
		this.stage = stage;
		enterStageHooks();

	}

	/**
	 * Canvas input is off while stats change and the stage switches. applyAction runs first so
	 * that the enter hooks place sprites from the updated stats.
	 */
	private void enterStage(int newStage, int action, boolean apply) {
		gameCanvas.inputEnabled = false;
		if (apply) {
			applyAction(action);
		}
		setStage(newStage);

		gameCanvas.inputEnabled = true;

	}


	/**
	 * leaveScreen tears down according to the old screenId, so it must run before the id changes.
	 */
	public void setScreen(int id) {
		leaveScreen();
		screenId = id;
		updateScreen();
	}


	/**
	 * With throughLoading, the loading screen appears first and the requested screen is kept in
	 * pendingScreen. The alert strings are cleared after use so that later screens do not show
	 * them again.
	 */
	public void showAlert(int screen, String title, String text, boolean throughLoading) {
		leaveScreen();
		alertTitle = title;
		alertText = text;
		loadingPending = throughLoading;
		pendingScreen = screen;
		screenId = screen;
		updateScreen();
		alertTitle = null;
		alertText = null;
	}


	/**
	 * Scans every pair and handles each one whose footer's low 10 bits equal id. The header's low
	 * 4 bits pick the entry kind: 0 canvas, 1 form, 2 list, 3 command, 4 text field, 5 text or
	 * list row, 6 alert. A container entry must come before the commands and items that use it.
	 * Footer bits 10-13 (0x3c00) travel into action ids, where handleAction reads 0x400 and 0x800.
	 * The result is null when no entry matches.
	 */
	private Displayable createScreen(int id) {
		Displayable screen = null;
		for (int dataIndex = 0; dataIndex < screenData.length; dataIndex +=
				2) {
			int header = screenData[dataIndex];
			int footer = screenData[dataIndex + 1];
			if (id == (footer & 0x3ff)) {
				switch (header & 0xf) {
					case 0:
						screen = new GameCanvas(this, header >>> 14, (footer &
								0x3c00) | ((header >> 4) & 0x3ff));
						screen.setCommandListener(this);
						currentScreenFlags = header;
						break;
					case 1:
						messageForm = new Form(getText((header >> 4) &
								0x3ff));
						screen = messageForm;
						screen.setCommandListener(this);
						formFieldIndexes = new Vector();
						currentScreenFlags = header;
						break;
					case 2:
						int listType=0;
						// Bits 4-7 select the list type. Type 1 (implicit) is the one whose
						// selection updateScreen restores and leaveScreen saves.
						switch ((header >> 4) & 0xf) {
							case 1:
								listType = List.IMPLICIT;
								break;
							case 2:
								listType = List.EXCLUSIVE;
								break;
							case 3:
								listType = List.MULTIPLE;
								break;
						}
						itemList = new List(getText((header >> 8) & 0x3ff),
								listType);
						listCommandIds = new Vector();
						screen = itemList;
						screen.setCommandListener(this);
						currentScreenFlags = header;
						break;
					case 3:
						// Label from bits 4-13. Bit 24 makes the command BACK. Bits 25 and up are
						// shifted to bit 13, the footer flag bits are added, and bits 14-23 give
						// the action id; all of this is packed into the priority that
						// commandAction reads back.
						screen.addCommand(new Command(getText((header >>
								4) & 0x3ff),
								((header >> 24) & 1) == 1 ? Command.BACK :
								Command.SCREEN,
								((header >>> 25) << 13) | (footer & 0x3c00) |
								((header >> 14) & 0x3ff)));
						break;
					case 4:
						int constraint = 0;
						switch (header >>> 22) {
							case 0:
								constraint = TextField.ANY;
								break;
							case 1:
								constraint = TextField.EMAILADDR;
								break;
							case 2:
								constraint = TextField.NUMERIC;
								break;
							case 3:
								constraint = TextField.PASSWORD;
								break;
							case 4:
								constraint = TextField.PHONENUMBER;
								break;
							case 5:
								constraint = TextField.URL;
								break;
						}
						// Records the field's form position and its recordTexts slot so that
						// leaveScreen can copy the typed text back. The field starts with that
						// slot's current text, takes its maximum length from bits 14-21 and its
						// constraint from bits 22 and up.
						formFieldIndexes.addElement(new Integer(messageForm.
								size() |
								((footer >>> 10) << 8)));
						messageForm.append(new TextField(getText(
								(header >> 4) & 0x3ff),
								recordTexts[footer >>> 10],
								(header >> 14) & 0xff, constraint));
						break;
					case 5:
						// A text entry goes to the form if there is one, otherwise it becomes a
						// list row whose action id (bits 14-23 plus footer flags) is stored at the
						// same index in listCommandIds.
						if (messageForm != null) {
							messageForm.append(getText((header >> 4) &
									0x3ff));
						} else if (itemList != null) {
							itemList.append(getText((header >> 4) & 0x3ff),
									null);
							listCommandIds.addElement(new Integer(((header >>
									14) & 0x3ff) | (footer & 0x3c00)));
						}
						break;
					case 6:
						Alert alert = new Alert(getText((header >> 4) &
								0x3ff));
						// Screen 8's alert text also shows the MIDlet-Version application
						// property.
						if (id == 8) {
							alert.setString(getText((header >> 14) & 0x3ff) +
									"\n" +
									getAppProperty("MIDlet-Version"));
						} else {
							alert.setString(getText((header >> 14) & 0x3ff));
						}
						// Timeout is bits 24 and up times 50 ms, and 0 means the alert stays until
						// dismissed. For example, 40 gives 2000 ms.
						int timer = header >>> 24;
						timer *= 50;
						alert.setTimeout(timer == 0 ? Alert.FOREVER : timer);
						screen = alert;
						break;
				}
			}
		}
		return screen;
	}


	/**
	 * Shows a freshly built screen without leaveScreen, screenId or history changes, so the
	 * current screen's state stays in place underneath. handleAction uses it for ids with the
	 * 0x800 flag.
	 */
	private void showScreen(int id) {
		Display.getDisplay(this).setCurrent(createScreen(id));
	}


	/**
	 * Builds the screen for screenId, or the loading screen while loadingPending, then fills
	 * per-screen content, restores the implicit-list selection and shows the result with any
	 * pending alert. Screen 12 is not built here; it reuses or replaces gameCanvas. The loading
	 * thread starts last, after the loading screen is current.
	 */
	private void updateScreen() {
		Displayable screen = null;
		Thread loadingThread = null;
		if (loadingPending) {
			loadingThread = new LoadingThread(this);
			// screenId becomes 14 so the switch below runs the loading case, while the requested
			// screen waits in pendingScreen.
			screenId = 14;
			screen = createScreen(screenId);
			((GameCanvas) screen).setActive(false, false);
		} else if (screenId != 12) {
			screen = createScreen(screenId);
		}
		switch (screenId) {
			case 1:
				try {
					background = loadSprite(0, 1);
					// Centers the background image in the 128x128 area that drawFrame paints.
					background.setPosition(64 - background.getWidth() / 2,64 - background.getHeight() / 2);
				} catch (Exception l) {
				}
				((GameCanvas) screen).setActive(true, true);
				break;
			case 2:
				try {
					background = loadSprite(1, 1);
					background.setPosition(64 - background.getWidth() / 2,64 - background.getHeight() / 2);
				} catch (Exception l) {
				}
				scheduleSound(0, 0, 50);
				((GameCanvas) screen).setActive(true, true);
				break;
			case 4:
				// When a save exists, a first row with text 7 and action 5 is added, and
				// handleAction answers action 5 by loading the save.
				if (savedGameExists) {
					((List) screen).insert(0, getText(7), null);
					listCommandIds.insertElementAt(new Integer(5), 0);
				}
				break;
			case 5:
				String text;
				// Reloads the record each time so the form shows the stored text and score, not
				// only the ones in memory.
				if (highScoreExists) {
					loadHighScore(readRecord(2));
					text = " " + (getText(0x39)) + ":" + '\n' + "  " +
							recordTexts[1] +
							"\n" + " " + getText(0x41) + ":" + '\n' +
							"  " + highScore;
				} else {
					text = " " + getText(0x39) + ":" + '\n' + "  " +
							getText(0x3b) + '\n' + " " + getText(0x41) +
							":" + '\n' + "  " + "0";
				}
				messageForm.append(text);
				break;
			case 6:
				Image check = null;
				Image nocheck = null;
				try {
					check = Image.createImage("/images/implicit_options/ok.png");
					nocheck = Image.createImage(
							"/images/implicit_options/cancel.png");
				} catch (Exception e) {
				}
				// One icon per row from flags[i], so the list must have no more rows than flags
				// (3). Without both images the rows keep no icon.
				if (check != null && nocheck != null) {
					for (int i = 0; i < itemList.size(); i++) {
						if (flags[i]) {
							itemList.set(i, itemList.getString(i), check);
						} else {
							itemList.set(i, itemList.getString(i), nocheck);
						}
					}
				}
				itemList.setSelectedIndex(savedListIndex, true);
				break;
			case 7:
				messageForm.append(
						"\n\n" + getText(0x1c) + ": " + getText(0x0c) + "\n" +
						getText(0x1d) + ": " +
						getText(0x0d) + "\n" + getText(0x1e) + ": " +
						getText(0x0b) + "\n" + getText(0x1f) + ": " +
						getText(0x10) + "\n" + getText(0x20) + ": " +
						getText(0x0e) + "\n" + getText(0x21) +
						": " + getText(0x44) + "\n" +
						getText(0x22) + ": " + getText(0x34) + "\n" +
						getText(0x23) + ": " + getText(0x4e) + "\n" +
						getText(0x24) + ": " + getText(0x50) + "\n" +
						getText(0x1b) + ": " + getText(0x1a) + "\n");
						messageForm.append(getText(0x27) + ": " +
						getText(0x12));
				break;
			// Screen 10 leads straight on to the game screen.
			case 10:
				setScreen(12);
				break;
			case 12:
				// After a quit, the old canvas is stopped and dropped so that the next game gets a
				// new one with the two commands added.
				if (quitPending) {
					quitPending = false;
					gameCanvas.running = false;
					gameCanvas.inputEnabled = false;

					gameCanvas = null;
				}

				if (gameCanvas == null) {
					gameCanvas = (GameCanvas) createScreen(screenId);
					gameCanvas.setActive(true, true);
					gameCanvas.addCommand(okCommand);
					gameCanvas.addCommand(cancelCommand);
				}
				// A live plant frees key handling once the game screen is shown again.
				if (alive) {
					busy = false;
				}
				screen = gameCanvas;
				break;
			case 14:
				// A new or loaded game starts only when no stage is running and continueAllowed
				// was set by the action that led here.
				if ((stage != -1 || !continueAllowed)) {
					break;
				}

				resetGame();
				setStage(STAGE_MAIN);
				break;
			case 16:

				// Without a wait, the form lists the player text, the day out of 14 + dayBonus,
				// and each stat with its maximum for the current difficulty, after
				// updateDifficulty has clamped the stats.
				if (!waiting && alive) {
					updateDifficulty();
					messageForm.append(getText(0x39) + ":" + '\n');
					messageForm.append(recordTexts[0] + '\n');
					messageForm.append(getText(0x01) + ":" + '\n');
					messageForm.append(dayCount + " / " + (14+dayBonus) + '\n');

					switch (difficulty) {
						case 1:
							messageForm.append(getText(0x0f) + ":" + '\n');

							messageForm.append(food + statTexts[0][0] + '\n');

							messageForm.append(getText(0x4f) + ":" + '\n');

							messageForm.append(water + statTexts[0][1] + '\n');

							messageForm.append(getText(0x37) + ":" + '\n');

							messageForm.append(happiness + statTexts[0][2] +
									'\n');

							messageForm.append(getText(0x09) + ":" + '\n');

							messageForm.append(sunlight + statTexts[0][3] +
									'\n');

							messageForm.append(getText(0x13) + ":" + '\n');

							messageForm.append(energy + statTexts[0][4] + '\n');

							messageForm.append(getText(0x51) + ":" + '\n');

							messageForm.append(heat + statTexts[0][5] + '\n');

							break;
						case 2:
							messageForm.append(getText(0x0f) + ":" + '\n');

							messageForm.append(food + statTexts[1][0] + '\n');

							messageForm.append(getText(0x4f) + ":" + '\n');

							messageForm.append(water + statTexts[1][1] + '\n');

							messageForm.append(getText(0x37) + ":" + '\n');

							messageForm.append(happiness + statTexts[1][2] +
									'\n');

							messageForm.append(getText(0x09) + ":" + '\n');

							messageForm.append(sunlight + statTexts[1][3] +
									'\n');

							messageForm.append(getText(0x13) + ":" + '\n');

							messageForm.append(energy + statTexts[1][4] + '\n');

							messageForm.append(getText(0x51) + ":" + '\n');

							messageForm.append(heat + statTexts[1][5] + '\n');
							break;
						case 3:
							messageForm.append(getText(0x0f) + ":" + '\n');
							messageForm.append(food + statTexts[2][0] + '\n');

							messageForm.append(getText(0x4f) + ":" + '\n');
							messageForm.append(water + statTexts[2][1] + '\n');

							messageForm.append(getText(0x37) + ":" + '\n');
							messageForm.append(happiness + statTexts[2][2] +
									'\n');

							messageForm.append(getText(0x09) + ":" + '\n');
							messageForm.append(sunlight + statTexts[2][3] +
									'\n');

							messageForm.append(getText(0x13) + ":" + '\n');
							messageForm.append(energy + statTexts[2][4] + '\n');

							messageForm.append(getText(0x51) + ":" + '\n');
							messageForm.append(heat + statTexts[2][5] + '\n');
							break;
					}
					break;
				}
				if (waiting && alive) {
					messageForm.append(getText(0x47) + '\n');
					messageForm.append(getText(0x48) + '\n');
					// During a wait, the form shows the remaining timer as a clock. For example, 7
					// gives "00:07.", 45 gives "00:45." and 75 gives minutes 1 and seconds 15,
					// shown as "01:15.".
					int seconds = timerSeconds % 60;
					int minutes = (timerSeconds - seconds) / 60;
					if (timerSeconds < 10) {
						messageForm.append(
								"00:0" + String.valueOf(timerSeconds) + ".");
					} else if (timerSeconds <= 60) {
						messageForm.append(
								"00:" + String.valueOf(timerSeconds) + ".");
					} else if (timerSeconds > 60) {
						if (minutes % 10 == 0)
							messageForm.append(
									String.valueOf(minutes) + ":" + "00" +
									".");
						else {
							if (seconds < 10)
								messageForm.append("0" +
										String.valueOf(minutes) +
										":0" +
										String.valueOf(seconds) + ".");
							else
								messageForm.append("0" +
										String.valueOf(minutes) +
										":" +
										String.valueOf(seconds) + ".");
						}
					}
					break;
				}
				break;

			default:
				break;
		}
		if (screen != null) {
			// Restores the stored row for implicit lists, clamped to the last row. Screen 6 is
			// skipped because its own case already selected savedListIndex.
			if (screen instanceof List && (((currentScreenFlags >> 4) &
					0xf) == 1) && ((List) screen).size() > 0) {
				int index = getListPosition(screenId);
				if (index >= ((List) screen).size()) {
					index = ((List) screen).size() - 1;
				}
				try {
					if (screenId != 6) {
						((List) screen).setSelectedIndex(index, true);
					}
				} catch (Exception l) {
				}
			}
			if (alertTitle != null && alertText != null) {
				Alert alert = new Alert(alertTitle);
				alert.setString(alertText);
				alert.setTimeout(Alert.FOREVER);
				Display.getDisplay(this).setCurrent(alert, screen);
			} else {
				Display.getDisplay(this).setCurrent(screen);
			}
			currentDisplayable = screen;
		}
		if (loadingThread != null)
			loadingThread.start();
	}


	/**
	 * Per-screen teardown: drops background images, resets the sound cycle, saves settings when
	 * leaving screen 6, and brings difficulty and sprites up to date when leaving 12 or 16. Then,
	 * for a form or list container, it copies text fields into recordTexts or stores the
	 * implicit-list selection, and drops the references.
	 */
	private void leaveScreen() {
		switch (screenId) {
			case 1:
				if (background != null) {
					background = null;
				}
				break;
			case 2:
				if (background != null) {
					background = null;
				}
				break;
			case 4:
				soundCounter = 0;
				break;
			case 6:
				writeFlags(flags, 1);
				break;
			case 12:
				updateDifficulty();
				break;
			case 16:
				
				updateDifficulty();
				resetStatusBar();
				placePlantSprites();
				
				break;
			default:
				break;
		}
		switch (currentScreenFlags & 0xf) {
			case 1:
				if (messageForm != null) {
					// Each entry unpacks into a form position (low 8 bits) and a recordTexts slot
					// (bits 8 and up).
					for (int i = 0; i < formFieldIndexes.size(); i++) {
						int index = ((Integer) formFieldIndexes.elementAt(i)).
								intValue();
						recordTexts[index >> 8] = ((TextField) messageForm.get(
								index & 0xff)).getString();
					}
				}
				formFieldIndexes = null;
				messageForm = null;
				break;
			case 2:
				if (((currentScreenFlags >> 4) & 0xf) == 1) {
					putListPosition(screenId, itemList.getSelectedIndex());
				}
				itemList = null;
				listCommandIds = null;
				break;
		}
	}


	/**
	 * 0x400 pushes the current screen and switches, 0x800 shows a screen without leaving the
	 * current one, and a BACK command with id 6 returns to the previous screen with its list
	 * position reset. Every other id is one of the numbered actions below.
	 */
	public void handleAction(int action, boolean back) {
		if ((action & 0x400) != 0) {
			pushScreen(screenId);
			setScreen(action & 0x3ff);
		} else if ((action & 0x800) != 0) {
			showScreen(action & 0x3ff);
		} else if (back && action == 6) {
			putListPosition(screenId, 0);
			currentScreenFlags = (currentScreenFlags & ~0xf0);
			// The list-type bits are cleared first so leaveScreen does not store the selection
			// again after putListPosition just reset it to 0.
			setScreen(popScreen());
		} else {
			switch (action & 0x3ff) {
				case 0x01:
					destroyApp(true);
					break;
				// New game: deletes the save and reads the name from the form's first field.
				// recordTexts[0], which resetToMenu clears, is filled again when showAlert's
				// leaveScreen copies the form's text fields. An empty name shows an alert and
				// screen 15 in place of starting.
				case 0x02:
					deleteStorage(1);
					resetToMenu();
					String nick = ((TextField) messageForm.get(0)).getString();
					if (nick != "" && nick != null && nick.length() != 0) {
						savedGameExists = false;
						loadPending = false;
						continueAllowed = true;
						showAlert(10, null, null, true);
					} else {
						showAlert(15, getText(77), getText(0x0a), false);
					}
					break;
				// Continue: loadPending makes resetGame restore the save once the loading screen
				// reaches case 14.
				case 0x05:
					loadPending = true;
					busy = true;
					continueAllowed = true;
					showAlert(10, null, null, true);
					break;
				// Clears the high score in memory and in storage, then shows screen 5 again with
				// no stored entry.
				case 0x08:
					highScore = 0;
					deleteStorage(2);
					highScoreExists = false;
					setScreen(5);
					break;
				// Save and quit. A game that is not waiting is saved as waiting with timer 0, so
				// on the next load catchUp computes a new feed timer from the saved stats.
				case 0x09:
					if (alive)
						savedGameExists = true;
					if (stage != STAGE_GAME_OVER && !waiting) {
						waiting = true;
						timerSeconds = 0;
					}
					saveProgress();
					quitPending = true;
					resetToMenu();
					setScreen(4);
					break;
				// Like 0x09, but longWait with a 600-second timer lets catchUp simulate
				// absences over 330 minutes.
				case 0x0a:
					if (alive)
						savedGameExists = true;
					if (stage != STAGE_GAME_OVER && !waiting) {
						longWait = true;
						waiting = true;
						timerSeconds = 600;
					}
					saveProgress();

					quitPending = true;

					resetToMenu();
					setScreen(4);
					break;
				// Goes to screen 17 when a save exists, and to screen 15 otherwise.
				case 0x0b:
					continueAllowed = true;
					if (savedGameExists)
						setScreen(17);
					else
						setScreen(15);
					break;
				// Discards the save and resets the menu list's stored selection, since the
				// continue row will no longer be there.
				case 0x0c:
					deleteStorage(1);
					savedGameExists = false;
					loadPending = false;
					putListPosition(4, 0);
					setScreen(15);
					break;
				// Opens screen 7 through the loading screen. continueAllowed false keeps case 14
				// from starting a game on the way.
				case 0x0d:
					continueAllowed = false;
					showAlert(7, null, null, true);
					break;
				// Toggles sound and rebuilds screen 6 in place with its selection kept.
				// leaveScreen is not called, so the flags are written only when screen 6 is left.
				case 0x0e:
					flags[FLAG_SOUND] = !flags[FLAG_SOUND];
					savedListIndex = itemList.getSelectedIndex();
					itemList = null;
					updateScreen();
					break;
			}
		}
	}

	/**
	 * Sets up the stage just entered. Main updates difficulty for a live plant and places the
	 * plant. Eating resets the animation counters and places its sprite. Action places plant and
	 * tool. Sleeping frees key handling. Game over stops the timer for a dead plant, saves the
	 * score (saveProgress skips the game state in this stage) and deletes the save.
	 */
	private void enterStageHooks() {
		switch (stage) {
			case STAGE_MAIN:
				resetStatusBar();
				if(alive) updateDifficulty();
				placePlantSprites();
				if(!menuReady){
					menuReady = true;
				}
				break;
			case STAGE_EATING:
				frameIndex = 0;
				frameCounter = 0;
				tickCounter = 0;
				resetStatusBar();
				placeFlySprites();
				resetFlyFrame();
				break;
			case STAGE_ACTION:

				resetStatusBar();
				placeActionSprites();
				toolStep = 0;
				break;
			case STAGE_SLEEPING:

				resetStatusBar();
				placePlantSprites();
				busy=false;
				break;
			case STAGE_GAME_OVER:
				if (!alive) {
					timerRunning = false;
				}
				saveProgress();
				savedGameExists = false;
				deleteStorage(1);
				busy=false;
				break;
		}
	}

	/**
	 * Tears down the stage being left: stops its sound, resets counters, clears the back buffer
	 * and frees key handling. Leaving sleeping without a wait also drops the timer.
	 */
	private void exitStageHooks() {
		switch (stage) {
			case STAGE_MAIN:
				soundCounter = 0;
				clearScreen();
				frameIndex = 0;
				frameCounter = 0;
				break;
			case STAGE_EATING:
				soundManager.stop(soundSlot);
				soundCounter = 0;
				clearScreen();
				tickCounter = 0;
				frameIndex = 0;
				frameCounter = 0;
				if (actionSpecial)
					actionSpecial = false;
				busy = false;
				break;
			case STAGE_ACTION:
				soundManager.stop(soundSlot);
				soundCounter = 0;
				clearScreen();
				tickCounter = 0;
				frameIndex = 0;
				frameCounter = 0;
				actionSpecial = false;
				busy = false;
				break;
			case STAGE_SLEEPING:
				soundManager.stop(soundSlot);
				soundCounter = 0;
				clearScreen();
				frameCounter = 0;
				frameIndex = 0;
				if (!waiting)
					timerSeconds = 0;
				break;
		}
	}

	/**
	 * Runs once per game frame while screen 12 is current. stepCounter is advanced through
	 * nextStepCounter, and 120 steps make one tick. Each tick adds 2 game minutes, so a day of
	 * 1440 minutes takes 720 ticks; a day whose happiness sum reaches 2160 (dayScore / 60 > 35)
	 * earns a bonus day. The current stage then runs and the frame is drawn.
	 */
	public void updateFrame() {
		switch (screenId) {
			case 12:

				if(keyDelay>=0){
				keyDelay--;
				}

				if(alive){
					// An action or eating stage leaves the tick to the main stage, which counts it once.
					if (stepCounter >= 120 && stage != STAGE_EATING && stage != STAGE_ACTION) {
						dayMinutes += 2;
						dayScore+=happiness;
						if (dayMinutes >= 1440) {
							dayCount++;
							dayMinutes = 0;
							if (dayScore / 60 > 35) {
								dayBonus++;
							}
							dayScore = 0;
						}
					}
				}
				if(alive){
				checkAlive();
				}
				switch (stage) {
					case STAGE_MAIN:
						if(alive){
							if (!waiting) {

								// Picks a new random plant frame every sixth frame.
								if (frameCounter++ > 4) {
									frameCounter = 0;
									frameIndex = randomInt(3);
								}
								// The ambient sound follows riskLevel through RISK_SOUNDS.
								scheduleSound(RISK_SOUNDS[riskLevel], 40, 120);
								// One tick: stats decay, difficulty and sprites are updated, score
								// is added and stepCounter restarts. Input is off meanwhile.
								if(stepCounter >= 120){
									busy = true;
									gameCanvas.inputEnabled = false;
									menuReady = false;
									decayStats();
									updateDifficulty();
									resetStatusBar();
									placePlantSprites();
									addScore();
									stepCounter = 0;
									// dayMinutes grows by 2 from 0, so it is a multiple of 5 on
									// every fifth tick, and the game saves then.
									if (dayMinutes % 5 == 0)
										saveProgress();
									menuReady = true;
									gameCanvas.inputEnabled = true;
									busy = false;
								}
							}else{
								gameCanvas.inputEnabled = false;
								menuReady = false;
								setStage(STAGE_SLEEPING);
								menuReady = true;
								gameCanvas.inputEnabled = true;
							}

						}else if(!alive){
							// A dead plant plays its sound and reaches game over once stepCounter
							// gets to 10.
							scheduleSound(5, 30, 300);
							if(stepCounter >= 10){
								setStage(STAGE_GAME_OVER);
							}
						}
						if(alive){
							busy = false;
						}
						break;
					case STAGE_EATING:
						// A normal eating animation ends once drawFly has advanced tickCounter to
						// 3.
						if(!actionSpecial) {
							scheduleSound(1, 0, 20);
							if(tickCounter>=3){
								enterStage(STAGE_MAIN, 0, false);
							}
							break;
						}
						// A refused action animates for 8 frames by alternating frames 0 and 2 or
						// 0 and 1, then returns to the main stage.
						if (actionSpecial) {
							if (tickCounter++ <= 7) {
								if((difficulty == 2 && riskLevel == 2) ||
									(difficulty == 3 && riskLevel == 2)){
									if (frameCounter++ < 1) {
										frameIndex = 0;

									} else if (frameCounter++ < 3) {
										frameIndex = 2;

									} else {
										frameCounter = 0;
									}
								}else{
									if (frameCounter++ < 1) {
										frameIndex = 0;

									} else if (frameCounter++ < 3) {
										frameIndex = 1;

									} else {
										frameCounter = 0;
									}
								}
							} else {
								enterStage(STAGE_MAIN, 0, false);
							}
						}
						break;
					case STAGE_SLEEPING:

						scheduleSound(6, 3, 120);

						if(frameCounter++ <= 8){
							if(difficulty == 1){
								frameIndex = 0;
							}else if(difficulty == 2){
								frameIndex = 1;
							}else if(difficulty == 3){
								frameIndex = 1;
							}
						}else if(frameCounter++ <= 16){
							if(difficulty == 1){
								frameIndex = 2;
							}else if(difficulty == 2){
								frameIndex = 0;
							}else if(difficulty == 3){
								frameIndex = 0;
							}
						}else{
							frameCounter = 0;
						}
						// Sleeping ends as soon as the timer is used up, with both wait flags
						// cleared.
						if (waiting && timerSeconds == 0) {

							gameCanvas.inputEnabled = false;
							longWait = false;
							waiting = false;
							setStage(STAGE_MAIN);
							gameCanvas.inputEnabled = true;
						}
						// Each tick of sleep runs one feed step and takes 2 from the timer. For
						// example, a timer of 20 lasts 10 ticks. A plant that dies meanwhile goes
						// back to the main stage, where the death sequence runs.
						if (waiting) {
							if(stepCounter >= 120){
								gameCanvas.inputEnabled = false;
								consumeFood();

								checkAlive();

								timerSeconds -= 2;
								if (timerSeconds < 1) {
									longWait = false;
									waiting = false;
									setStage(STAGE_MAIN);
								}
								stepCounter = 0;
								gameCanvas.inputEnabled = true;
							}
							if (!alive) {
								gameCanvas.inputEnabled = false;
								menuReady = false;
								setStage(STAGE_MAIN);
								menuReady = true;
								gameCanvas.inputEnabled = true;
							}
						} else if (!waiting) {
							gameCanvas.inputEnabled = false;
							menuReady = false;
							setStage(STAGE_MAIN);
							menuReady = true;
							gameCanvas.inputEnabled = true;
						}
						if(alive){
							busy = false;
						}
						break;

					case STAGE_ACTION:
						// Each action plays its sound and animates until tickCounter passes that
						// action's limit, and actions 3, 7 and 8 also move the tool. Every action
						// then returns to the main stage.
						switch (actionKind) {
							case 3:
								scheduleSound(8, 0, 20);
								if(tickCounter++<=9){

								if (frameCounter++ <=5) {
									if(difficulty == 1){
										frameIndex = 1;
									}else if(difficulty == 2){
										frameIndex = 2;
									}else if(difficulty == 3){
										frameIndex = 2;
									}
								} else if (frameCounter++ <=10) {
									if(difficulty == 1){
										frameIndex = 0;
									}else if(difficulty == 2){
										frameIndex = 1;
									}else if(difficulty == 3){
										frameIndex = 0;
									}
								} else {
									frameCounter = 0;
								}
								moveTool(3, sprites[16].getX(), sprites[16].getY());
								}else{
									enterStage(STAGE_MAIN, 0, false);
								}

								break;
							case 4:
								scheduleSound(10, 0, 200);
								if(tickCounter++<=30){

								if (frameCounter++ <=15) {
									if(difficulty == 1){
										frameIndex = 1;
									}else if(difficulty == 2){
										frameIndex = 1;
									}else if(difficulty == 3){
										frameIndex = 2;
									}
								} else if (frameCounter++ <=30) {
									if(difficulty == 1){
									frameIndex = randomInt(2);
									}else if(difficulty == 2){
									frameIndex = randomInt(2);
									}else if(difficulty == 3){
									frameIndex = randomInt(2);
									}
								} else if (frameCounter++ <=40) {
									if(difficulty == 1){
										frameIndex = 1;
									}else if(difficulty == 2){
										frameIndex = 1;
									}else if(difficulty == 3){
										frameIndex = 2;
									}
								} else {
									frameCounter = 0;
								}
								}else{
									enterStage(STAGE_MAIN, 0, false);
								}

								break;
							case 5:
								scheduleSound(7, 0, 35);
								if(tickCounter++<=30){

								if (frameCounter++ <=2) {
									if(difficulty == 1){
										frameIndex = 0;
									}else if(difficulty == 2){
										frameIndex = 1;
									}else if(difficulty == 3){
										frameIndex = 1;
									}
								} else if (frameCounter++ <=4) {
									if(difficulty == 1){
										frameIndex = 1;
									}else if(difficulty == 2){
									frameIndex = randomInt(2);
									}else if(difficulty == 3){
									frameIndex = randomInt(2);
									}
								} else if (frameCounter++ <=8) {
									if(difficulty == 1){
										frameIndex = 2;
									}else if(difficulty == 2){
										frameIndex = 2;
									}else if(difficulty == 3){
										frameIndex = 2;
									}
								} else {
									frameCounter = 0;
								}
								}else{
									enterStage(STAGE_MAIN, 0, false);
								}
								break;
							case 6:
								scheduleSound(11, 0, 200);
								if(tickCounter++<=30){
								if (frameCounter++ <=20) {
									if(difficulty == 1){
										frameIndex = 0;
									}else if(difficulty == 2){
										frameIndex = 0;
									}else if(difficulty == 3){
										frameIndex = 1;
									}
								} else if (frameCounter++ <=40) {
									if(difficulty == 1){
										frameIndex = 2;
									}else if(difficulty == 2){
										frameIndex = 2;
									}else if(difficulty == 3){
										frameIndex = 0;
									}
								}else{
									frameCounter = 0;
								}
								}else{
									enterStage(STAGE_MAIN, 0, false);
								}
								break;
							case 7:
								scheduleSound(8, 0, 20);
								if(tickCounter++<=8){

								if (frameCounter++ <=5) {
									if(difficulty == 1){
										frameIndex = 1;
									}else if(difficulty == 2){
										frameIndex = 2;
									}else if(difficulty == 3){
										frameIndex = 2;
									}
								} else if (frameCounter++ <=10) {
									if(difficulty == 1){
										frameIndex = 0;
									}else if(difficulty == 2){
										frameIndex = 1;
									}else if(difficulty == 3){
										frameIndex = 1;
									}
								} else {
									frameCounter = 0;
								}
								moveTool(7, sprites[16].getX(), sprites[16].getY());
								}else{
									enterStage(STAGE_MAIN, 0, false);
								}

								break;

							case 8:
								scheduleSound(9, 0, 20);
								if(tickCounter++<=7){

									if (frameCounter++ <=3) {
										if(difficulty == 1){
											frameIndex = 0;
										}else if(difficulty == 2){
											frameIndex = 0;
										}else if(difficulty == 3){
											frameIndex = 2;
										}
									} else if (frameCounter++ <=6) {
										if(difficulty == 1){
											frameIndex = 1;
										}else if(difficulty == 2){
											frameIndex = 1;
										}else if(difficulty == 3){
											frameIndex = 0;
										}
									} else {
										frameCounter = 0;
									}

								moveTool(8, sprites[16].getX(), sprites[16].getY());

								}else {
									enterStage(STAGE_MAIN, 0, false);
								}

								break;

						}
						break;

				}

				drawGame();
				break;

		}
	}


	/**
	 * Keys are ignored while busy and for the first keyDelay frames after a game starts.
	 */
	public void handleTimedKey(int keyCode) {
		if(busy) return;
		switch (screenId) {
			case 12:
				if(keyDelay<=0){
				handleRawKey(keyCode);
				}else{
					return;
				}
				break;
			default:
				break;
		}
	}


	/**
	 * BACK during a live game blocks input and stops sound. It opens screen 13, or during a wait
	 * it saves and returns straight to the menu. Other keys reach handleKey in the main, sleeping
	 * and game-over stages.
	 */
	public void handleRawKey(int keyCode) {
		if ((keyCode == KEY_BACK) &&alive&& stage!=STAGE_GAME_OVER) {

			busy = true;
			soundManager.stop(soundSlot);
			soundCounter = 0;

			if(stage==STAGE_MAIN||stage==STAGE_EATING||stage==STAGE_SLEEPING){
				if(gameCanvas != null)
				gameCanvas.inputEnabled = false;
			}
				if (!longWait && !waiting) {
					setScreen(13);
				} else {
					if (alive)
						savedGameExists = true;

					saveProgress();
					quitPending=true;
					resetToMenu();

					setScreen(4);
				}
				return;
		} else {
			switch (stage) {
				case STAGE_MAIN:

					handleKey(keyCode);
					break;

				case STAGE_SLEEPING:
					handleKey(keyCode);
					break;
				case STAGE_GAME_OVER:
					handleKey(keyCode);
					break;
			}
		}
	}


	public void onIdle(int keyCode) {
	}


	/**
	 * Paints the sleeping plant and one letter per frame at five positions in turn, chosen by
	 * tickCounter. The sixth frame draws no letter and restarts the cycle.
	 */
	private void drawLetters(int sprite, int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, int x5, int y5) {
		if (sprites[sprite] != null) {
			sprites[sprite].setFrame(frameIndex);
			sprites[sprite].paint(backGraphics);
			if (tickCounter == 0) {
			backGraphics.drawString("z", x1,y1, Graphics.LEFT | Graphics.BOTTOM);
				tickCounter++;
			} else if (tickCounter ==1) {

			backGraphics.drawString("Z", x2,y2, Graphics.LEFT | Graphics.BOTTOM);
				tickCounter++;
			} else if (tickCounter == 2) {

			backGraphics.drawString("z", x3,y3, Graphics.LEFT | Graphics.BOTTOM);
				tickCounter++;
			} else if (tickCounter == 3) {

			backGraphics.drawString("Z", x4,y4, Graphics.LEFT | Graphics.BOTTOM);
				tickCounter++;
			} else if (tickCounter == 4) {

			backGraphics.drawString("Z", x5,y5, Graphics.LEFT | Graphics.BOTTOM);
				tickCounter++;
			} else {
				tickCounter = 0;
			}
		}
	}


	/**
	 * A dead plant uses a fixed frame per difficulty; a live one uses frameIndex.
	 */
	private void drawPlantSprite(int i) {

		if (!alive) {
			if (sprites[i] != null) {
				if (difficulty == 1) sprites[i].setFrame(0);
				if (difficulty == 2) sprites[i].setFrame(1);
				if (difficulty == 3) sprites[i].setFrame(1);
				sprites[i].paint(backGraphics);
			}
		} else {
			if (sprites[i] != null) {
				sprites[i].setFrame(frameIndex);
				sprites[i].paint(backGraphics);
			}
		}
	}


	/**
	 * For action 8 the tool is drawn underneath the plant and only while frameCounter is at most
	 * 20.
	 */
	private void drawSpriteAt(int plant, int tool, int toolFrame) {
		// For action 8 the tool is painted before the plant so that the plant covers it.
		if (actionKind != 0x8) {
			if (sprites[plant] != null) {
				sprites[plant].setFrame(frameIndex);
				sprites[plant].paint(backGraphics);
			}
			if (sprites[tool] != null) {
				sprites[tool].setFrame(toolFrame);
				sprites[tool].paint(backGraphics);
			}
		} else {
			if (frameCounter <= 20){
				if(sprites[tool] != null) {
					sprites[tool].setFrame(toolFrame);
					sprites[tool].paint(backGraphics);
				}
			}
			if (sprites[plant] != null) {
				sprites[plant].setFrame(frameIndex);
				sprites[plant].paint(backGraphics);
			}
		}
	}


	/**
	 * Fills the back buffer and, for a dead plant, centers the end text and the final score.
	 */
	private void drawGameOver() {
		backGraphics.setColor(0x6400);
		backGraphics.fillRect(0, 0, 128, 128);

		backGraphics.setColor(0xffffff);

		backGraphics.setFont(font);

		if (!alive) {
			String text = getText(0x11);
			backGraphics.drawString(text, 64 - font.stringWidth(text) / 2,
					55, Graphics.LEFT | Graphics.BOTTOM);
			String text2 = getText(0x16) + ":  " + String.valueOf(score);
			backGraphics.drawString(text2, 64 - font.stringWidth(text2) / 2,
					70, Graphics.LEFT | Graphics.BOTTOM);
		}
	}


	/**
	 * Paints sprite 2 and the day number at the bottom center, then the sprites for the current
	 * stage. The game-over stage paints only its own screen.
	 */
	private void drawGame() {
		switch (screenId) {
			case 12:
				if (stage != STAGE_GAME_OVER) {
					if (sprites[2] != null) {
						sprites[2].paint(backGraphics);
					}
					backGraphics.setColor(0xffffff);

					backGraphics.setFont(font);
					backGraphics.drawString(String.valueOf(dayCount),
							64, 127, Graphics.BOTTOM | Graphics.HCENTER);

				}
				switch (stage) {
					case STAGE_MAIN:

						drawPlant();

						break;
					case STAGE_EATING:

						drawFly();

						break;
					case STAGE_ACTION:

						drawActionSprites();

						break;
					case STAGE_SLEEPING:
						drawPlant();

						break;
					case STAGE_GAME_OVER:
						drawGameOver();

						break;
				}
				break;
		}
	}


	/**
	 * Called with the screen's Graphics. Each screen paints over a white fill, and screen 12
	 * copies the back buffer prepared by drawGame.
	 */
	public void drawFrame(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, 128, 128);
		g.setColor(0x000000);
		switch (screenId) {

			case 1:
				if(background != null){
				background.paint(g);
				}
				break;
			case 2:
				if(background != null){
					g.setColor(0x00008000);
					g.fillRect(0,0,128,128);
					background.paint(g);
				}
				break;
			case 12:
				g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);

				break;
			case 14:

				String loadText = getText(0x40);
				g.setColor(0x00000000);
				g.drawString(loadText, 64 - Font.getDefaultFont().stringWidth(
						loadText) / 2, 64 -
						Font.getDefaultFont().getHeight() / 2, Graphics.TOP | Graphics.LEFT);
				break;
		}
	}


	/**
	 * Game state is written except during game over. The high-score record is written whenever
	 * score is at least highScore, so ties also overwrite the stored text.
	 */
	private void saveProgress() {
		if(stage!=STAGE_GAME_OVER) {
			writeRecord(buildState(), 1);
		}
		if(score >= highScore){
			writeRecord(buildHighScoreRecord(), 2);
			highScore = score;
		}
	}


	/**
	 * timerRunning is set before the thread starts so the thread sees it. resetToMenu and the
	 * game-over stage clear it.
	 */
	private void startGameTimer() {
		timerRunning = true;
		new GameTimer(this).start();
	}


	/**
	 * Starts the sound slot once per cycle, when the counter reaches startAt, and wraps after
	 * interval. For example, (4, 40, 120) plays on the 41st call of every 121.
	 */
	private void scheduleSound(int slot, int startAt, int interval) {
		if (soundCounter++ == startAt) {
			soundSlot = (byte) slot;
			soundManager.play(soundSlot);
		} else if (soundCounter > interval) {
			soundCounter = 0;
		}
	}


	/**
	 * Reverses buildState. Bytes 0-26 are single-byte fields and flags (1 means true), bytes 27-70
	 * are eleven little-endian ints, and the remaining bytes are recordTexts[0]. A record shorter
	 * than 71 bytes would fail on these reads.
	 */
	private void loadState(byte[] recordData) {
		dayCount = recordData[0];
		energy = recordData[1];
		riskLevel = recordData[2];
		difficulty = recordData[3];
		waiting = recordData[4] == 1;
		alive = recordData[5] == 1;
		hungry = recordData[6] == 1;
		longWait = recordData[7] == 1;
		flyCooldown = recordData[8];
		flyDone = recordData[9] == 1;
		beetleCooldown = recordData[10];
		beetleDone = recordData[11] == 1;
		heatCooldown = recordData[12];
		heatDone = recordData[13] == 1;
		fertilizeCooldown = recordData[14];
		fertilizeDone = recordData[15] == 1;
		pruneCooldown = recordData[16];
		pruneDone = recordData[17] == 1;
		playCooldown = recordData[18];
		playDone = recordData[19] == 1;
		talkCooldown = recordData[20];
		talkDone = recordData[21] == 1;
		waterCooldown = recordData[22];
		waterDone = recordData[23] == 1;
		dayBonus = recordData[24];
		gainCounter = recordData[25];
		wetTicks = recordData[26];
		food = ((recordData[30] + 256) % 256 << 24) |
				((recordData[29] + 256) % 256 << 16) |
				((recordData[28] + 256) % 256 << 8) | (recordData[27] + 256) % 256;
		water = ((recordData[34] + 256) % 256 << 24) |
				((recordData[33] + 256) % 256 << 16) |
				((recordData[32] + 256) % 256 << 8) | (recordData[31] + 256) % 256;
		happiness = ((recordData[38] + 256) % 256 << 24) |
				((recordData[37] + 256) % 256 << 16) |
				((recordData[36] + 256) % 256 << 8) | (recordData[35] + 256) % 256;
		sunlight = ((recordData[42] + 256) % 256 << 24) |
				((recordData[41] + 256) % 256 << 16) |
				((recordData[40] + 256) % 256 << 8) | (recordData[39] + 256) % 256;
		heat = ((recordData[46] + 256) % 256 << 24) |
				((recordData[45] + 256) % 256 << 16) |
				((recordData[44] + 256) % 256 << 8) | (recordData[43] + 256) % 256;
		score = ((recordData[50] + 256) % 256 << 24) |
				((recordData[49] + 256) % 256 << 16) |
				((recordData[48] + 256) % 256 << 8) | (recordData[47] + 256) % 256;
		timerSeconds = ((recordData[54] + 256) % 256 << 24) |
				((recordData[53] + 256) % 256 << 16) |
				((recordData[52] + 256) % 256 << 8) | (recordData[51] + 256) % 256;
		lastSavedMinute = ((recordData[58] + 256) % 256 << 24) |
				((recordData[57] + 256) % 256 << 16) |
				((recordData[56] + 256) % 256 << 8) | (recordData[55] + 256) % 256;
		dayMinutes = ((recordData[62] + 256) % 256 << 24) |
				((recordData[61] + 256) % 256 << 16) |
				((recordData[60] + 256) % 256 << 8) | (recordData[59] + 256) % 256;
		dayScore = ((recordData[66] + 256) % 256 << 24) |
				((recordData[65] + 256) % 256 << 16) |
				((recordData[64] + 256) % 256 << 8) | (recordData[63] + 256) % 256;
		idleTicks = ((recordData[70] + 256) % 256 << 24) |
				((recordData[69] + 256) % 256 << 16) |
				((recordData[68] + 256) % 256 << 8) | (recordData[67] + 256) % 256;
		int textIndex = 71;
		byte[] textBuffer = new byte[recordData.length - 71];
		for (int i = 0; i < textBuffer.length; i++) {
			textBuffer[i] = recordData[textIndex++];
		}
		recordTexts[0] = new String(textBuffer);
	}


	/**
	 * Stamps the current wall-clock minute so catchUp can measure time away on the next load.
	 */
	private byte[] buildState() {
		lastSavedMinute = (int) (System.currentTimeMillis() / 60000L);

		byte[] textData = recordTexts[0].getBytes();
		// 71 fixed bytes, followed by the player text.
		byte[] recordData = new byte[71 + textData.length];

		recordData[0] = dayCount;
		recordData[1] = energy;
		recordData[2] = riskLevel;
		recordData[3] = difficulty;
		recordData[4] = waiting ? (byte) 1 : (byte) 0;
		recordData[5] = alive ? (byte) 1 : (byte) 0;
		recordData[6] = hungry ? (byte) 1 : (byte) 0;
		recordData[7] = longWait ? (byte) 1 : (byte) 0;
		recordData[8] = flyCooldown;
		recordData[9] = flyDone ? (byte) 1 : (byte) 0;
		recordData[10] = beetleCooldown;
		recordData[11] = beetleDone ? (byte) 1 : (byte) 0;
		recordData[12] = heatCooldown;
		recordData[13] = heatDone ? (byte) 1 : (byte) 0;
		recordData[14] = fertilizeCooldown;
		recordData[15] = fertilizeDone ? (byte) 1 : (byte) 0;
		recordData[16] = pruneCooldown;
		recordData[17] = pruneDone ? (byte) 1 : (byte) 0;
		recordData[18] = playCooldown;
		recordData[19] = playDone ? (byte) 1 : (byte) 0;
		recordData[20] = talkCooldown;
		recordData[21] = talkDone ? (byte) 1 : (byte) 0;
		recordData[22] = waterCooldown;
		recordData[23] = waterDone ? (byte) 1 : (byte) 0;
		recordData[24] = dayBonus;
		recordData[25] = gainCounter;
		recordData[26] = wetTicks;
		recordData[27] = (byte) (food & 0xff);
		recordData[28] = (byte) ((food >>> 8) & 0xff);
		recordData[29] = (byte) ((food >>> 16) & 0xff);
		recordData[30] = (byte) (food >>> 24);
		recordData[31] = (byte) (water & 0xff);
		recordData[32] = (byte) ((water >>> 8) & 0xff);
		recordData[33] = (byte) ((water >>> 16) & 0xff);
		recordData[34] = (byte) (water >>> 24);
		recordData[35] = (byte) (happiness & 0xff);
		recordData[36] = (byte) ((happiness >>> 8) & 0xff);
		recordData[37] = (byte) ((happiness >>> 16) & 0xff);
		recordData[38] = (byte) (happiness >>> 24);
		recordData[39] = (byte) (sunlight & 0xff);
		recordData[40] = (byte) ((sunlight >>> 8) & 0xff);
		recordData[41] = (byte) ((sunlight >>> 16) & 0xff);
		recordData[42] = (byte) (sunlight >>> 24);
		recordData[43] = (byte) (heat & 0xff);
		recordData[44] = (byte) ((heat >>> 8) & 0xff);
		recordData[45] = (byte) ((heat >>> 16) & 0xff);
		recordData[46] = (byte) (heat >>> 24);
		recordData[47] = (byte) (score & 0xff);
		recordData[48] = (byte) ((score >>> 8) & 0xff);
		recordData[49] = (byte) ((score >>> 16) & 0xff);
		recordData[50] = (byte) (score >>> 24);
		recordData[51] = (byte) (timerSeconds & 0xff);
		recordData[52] = (byte) ((timerSeconds >>> 8) & 0xff);
		recordData[53] = (byte) ((timerSeconds >>> 16) & 0xff);
		recordData[54] = (byte) (timerSeconds >>> 24);
		recordData[55] = (byte) (lastSavedMinute & 0xff);
		recordData[56] = (byte) ((lastSavedMinute >>> 8) & 0xff);
		recordData[57] = (byte) ((lastSavedMinute >>> 16) & 0xff);
		recordData[58] = (byte) (lastSavedMinute >>> 24);
		recordData[59] = (byte) (dayMinutes & 0xff);
		recordData[60] = (byte) ((dayMinutes >>> 8) & 0xff);
		recordData[61] = (byte) ((dayMinutes >>> 16) & 0xff);
		recordData[62] = (byte) (dayMinutes >>> 24);
		recordData[63] = (byte) (dayScore & 0xff);
		recordData[64] = (byte) ((dayScore >>> 8) & 0xff);
		recordData[65] = (byte) ((dayScore >>> 16) & 0xff);
		recordData[66] = (byte) (dayScore >>> 24);
		recordData[67] = (byte) (idleTicks & 0xff);
		recordData[68] = (byte) ((idleTicks >>> 8) & 0xff);
		recordData[69] = (byte) ((idleTicks >>> 16) & 0xff);
		recordData[70] = (byte) (idleTicks >>> 24);
		int textIndex = 71;
		for (int i = 0; i < textData.length; i++) {
			recordData[textIndex++] = textData[i];
		}
		return recordData;
	}


	/**
	 * Sets a sprite's position, which its paint uses. The slot must not be null.
	 */
	private void placeSprite(int index, int x, int y) {
		sprites[index].setPosition(x, y);
	}


	private void placePair(int index1, int x1, int y1, int index2, int x2,
										  int y2) {
		sprites[index1].setPosition(x1, y1);
		sprites[index2].setPosition(x2, y2);
	}


	/**
	 * Record id equals the store number, so store 1 reads record 1 and store 2 reads record 2. On
	 * any failure it returns the one-byte array {0}.
	 */
	private byte[] readRecord(int index) {
		byte[] data;
		try {
			RecordStore store = RecordStore.openRecordStore(
					"ByteStorage" + index, false);
			data = store.getRecord(index);
			store.closeRecordStore();
		} catch (Exception l) {
			data = new byte[1];
			data[0] = 0;
		}
		return data;
	}


	/**
	 * Pads the store with one-byte records until record id index exists, then overwrites it. For
	 * example, index 2 on a new store adds records 1 and 2 and then sets record 2 to the full
	 * data.
	 */
	private void writeRecord(byte[] data, int index) {
		try {
			RecordStore store = RecordStore.openRecordStore(
					"ByteStorage" + index, true);
			while (store.getNumRecords() < index) {
				store.addRecord(data, 0, 1);
			}
			store.setRecord(index, data, 0, data.length);
			store.closeRecordStore();
		} catch (Exception l) {
		}
	}


	/**
	 * Stored bytes are inverted, so 0 means true. For example, {0, 1, 0} reads as true, false,
	 * true. A missing store gives all true.
	 */
	private boolean[] readFlags(int index, int count) {
		boolean[] result = new boolean[count];
		try {
			RecordStore store = RecordStore.openRecordStore("BooleanStorage" +
					index, false);
			byte[] data = store.getRecord(index);
			for (int i = 0; i < count; i++) {
				if (data[i] == 0)
					result[i] = true;
			}
			store.closeRecordStore();
		} catch (Exception l) {
			for (int i = 0; i < count; i++) {
				result[i] = true;
			}
		}
		return result;
	}

	/**
	 * Inverse of readFlags, padding the store the same way writeRecord does.
	 */
	private void writeFlags(boolean[] flags, int index) {
		byte[] data = new byte[flags.length];
		for (int i = 0; i < flags.length; i++) {
			data[i] = flags[i] ? (byte) 0 : (byte) 1;
		}
		try {
			RecordStore store = RecordStore.openRecordStore("BooleanStorage" +
					index, true);
			while (store.getNumRecords() < index) {
				store.addRecord(data, 0, 1);
			}
			store.setRecord(index, data, 0, data.length);
			store.closeRecordStore();
		} catch (Exception l) {
		}
	}


	/**
	 * Restarts the fly animation at frame 0 for the difficulty's fly sprite. A refused action uses
	 * a plant sprite instead and is left alone.
	 */
	private void resetFlyFrame() {

		if (!actionSpecial) {
			switch (difficulty) {
				case 1:
					sprites[6].setFrame(0);
					break;
				case 2:
					sprites[10].setFrame(0);
					break;
				case 3:
					sprites[14].setFrame(0);
					break;
			}
		}
	}


	/**
	 * Difficulty follows heat: 0-25 gives 1, 26-75 gives 2, anything else gives 3. riskLevel is
	 * left unchanged when no branch matches, and it must stay 0..2 because it indexes RISK_SOUNDS.
	 * Stats are clamped only after riskLevel is chosen.
	 */
	private void updateDifficulty() {
		// For example, heat 30, happiness 60 and energy 50 give difficulty 2 and riskLevel 1,
		// since happiness falls in 21..75.
		if (heat >= 0 && heat <= 25) {
			difficulty = 1;
		} else if (heat > 25 && heat <= 75) {
			difficulty = 2;
		} else {
			difficulty = 3;
		}
		switch (difficulty) {
			case 1:
				if ((happiness >= 0 && happiness <= 15) || (food < 0 &&
						water < 0) || energy < 20) {
					riskLevel = 2;

				} else if ((happiness > 15 && happiness <= 30) ||
						(food < 10 && water < 10) ||energy < 40) {
					riskLevel = 1;

				} else if (happiness > 30 && happiness <= 50) {
					riskLevel = 0;

				}

				if (food >= 50) {
					food = 50;
				}

				if (water >= 50) {
					water = 50;
				}

				if (happiness >= 50) {
					happiness = 50;
				}

				if (sunlight >= 50) {
					sunlight = 50;
				}
				break;
			case 2:
				if ((happiness >= 0 && happiness <= 20) || (food < 0 &&
						water < 0) || energy < 20) {
					riskLevel = 2;

				} else if ((happiness > 20 && happiness <= 75) ||
						(food < 10 && water < 10) ||energy < 40) {
					riskLevel = 1;

				} else if (happiness > 75 && happiness <= 100) {
					riskLevel = 0;

				}

				if (food >= 100) {
					food = 100;
				}

				if (water >= 100) {
					water = 100;
				}
				if (happiness >= 100) {
					happiness = 100;
				}
				if (sunlight >= 100) {
					sunlight = 100;
				}
				break;
			case 3:
				if ((happiness >= 0 && happiness <= 10) || (food < 0 &&
						water < 0) || energy < 20) {
					riskLevel = 2;

				} else if ((happiness > 10 && happiness <= 20) ||
						(food < 10 && water < 10) || energy < 40) {
					riskLevel = 1;

				} else if (happiness > 20 && happiness <= 30) {
					riskLevel = 0;

				}

				if (food >= 200) {
					food = 200;
				}
				if (water >= 100) {
					water = 100;
				}
				if (happiness >= 30) {
					happiness = 30;
				}
				if (sunlight >= 150) {
					sunlight = 150;
				}
				break;
		}
	}


	/**
	 * Returns the game state to menu mode. The cleared recordTexts[0] is refilled by leaveScreen
	 * from the next form's text fields.
	 */
	private void resetToMenu() {
		stage = -1;
		busy = false;
		timerRunning = false;
		longWait =false;
		recordTexts[0] = null;
	}


	/**
	 * Moves sprite 16 from its current position. Action 3 moves left 5 steps, right 5, then holds
	 * one frame; action 7 moves right 9, left 8, then holds one frame. Action 8 alternates -3/+3 on
	 * every third frameCounter value.
	 */
	private void moveTool(int action, int x, int y) {
		switch (action) {
			case 3:
				if (toolStep < 5) {
					toolStep++;
					sprites[16].setPosition(--x,y);
				} else if (toolStep < 10) {
					toolStep++;
					sprites[16].setPosition(++x,y);
				}else {
					toolStep = 0;
				}
				break;
			case 7:
				if (toolStep <=8) {
					toolStep++;
					sprites[16].setPosition(++x,y);
				} else if (toolStep <= 16) {
					toolStep++;
					sprites[16].setPosition(--x,y);
				}else {
					toolStep = 0;
				}
				break;
			case 8:
						if (frameCounter % 3 ==0) {
							if (toolStep == 0) {
								toolStep++;
								sprites[16].setPosition(x-=3,y);
							} else if (toolStep == 1) {
								toolStep++;
								sprites[16].setPosition(x+=3,y);
							}else {
								toolStep = 0;
							}
						}
						break;
		}
	}

	/**
	 * The first two bytes give the file length as a little-endian value that includes themselves,
	 * and the rest is kept only if a single read returns all of it. On failure langData keeps its
	 * previous value.
	 */
	private void loadLanguage(String language) {
		try {
			InputStream languageStream = getClass().getResourceAsStream("/lang/" +
					language + ".lng");
			byte[] lengthBuffer = new byte[2];
			languageStream.read(lengthBuffer, 0, 2);
			int dataLength = ((lengthBuffer[1] + 256) % 256 << 8 | (lengthBuffer[0] + 256) % 256) - 2;
			byte[] languageData = new byte[dataLength];
			if (languageStream.read(languageData) == dataLength) {
				langData = languageData;
			}
			languageStream.close();
		} catch (Exception e) {
		}
	}


	/**
	 * Entry n's start offset is at bytes 2n+3 and 2n+4 and its end at 2n+5 and 2n+6, so each text
	 * ends where the next begins. For example, getText(0) reads its start from bytes 3-4. Byte 0
	 * picks the decoding: 0 uses the platform default charset, 1 reads UTF-16 little-endian pairs,
	 * and 2 adds a big-endian length so readUTF can decode modified UTF-8. Carriage returns become
	 * newlines, and an unknown encoding gives null.
	 */
	public static String getText(int index) {
		index++;
		int offsetPos = index * 2;
		int textEnd = ((langData[offsetPos + 4] + 256) % 256 << 8) | (langData[offsetPos + 3] + 256) % 256;
		int textStart = ((langData[offsetPos + 2] + 256) % 256 << 8) | (langData[offsetPos + 1] + 256) % 256;
		byte[] textBuffer = new byte[textEnd - textStart];
		System.arraycopy(langData, textStart, textBuffer, 0,
				textBuffer.length);
		switch (langData[0]) {
			case LANG_EN:

				return new String(textBuffer, 0, textBuffer.length).replace(
						'\r', '\n');
			case 1:
				StringBuffer builder = new StringBuffer(textBuffer.length / 2);
				for (int i = 0; i < textBuffer.length - 1; i += 2) {
					builder.append(((char) (((textBuffer[i + 1] + 256) % 256 << 8) |
										 (textBuffer[i] + 256) % 256)));
				}
				return builder.toString().replace('\r', '\n');
			case 2:
				byte[] tmp = new byte[textBuffer.length + 2];
				tmp[0] = (byte) (textBuffer.length >>> 8);
				tmp[1] = (byte) textBuffer.length;
				System.arraycopy(textBuffer, 0, tmp, 2,
						textBuffer.length);
				try {
					return new DataInputStream(new ByteArrayInputStream(
							tmp)).readUTF().replace('\r', '\n');
				} catch (Exception e) {
				}
		}
		return null;
	}

	// Accessors used by the loading thread, the game timer and the canvas

	static int getPendingScreen(VenusFlyTrap trap) {
		return trap.pendingScreen;
	}

	static boolean hasStoredGame(VenusFlyTrap trap) {
		return trap.savedGameExists;
	}

	/**
	 * Returns its argument so callers can use it as an expression.
	 */
	static boolean setMenuReady(VenusFlyTrap trap, boolean menuReady) {
		trap.menuReady = menuReady;
		return menuReady;
	}

	static void runCatchUp(VenusFlyTrap trap) {
		trap.catchUp();
	}

	static void runResetStatusBar(VenusFlyTrap trap) {
		trap.resetStatusBar();
	}

	static boolean isAlive(VenusFlyTrap trap) {
		return trap.alive;
	}

	static void runUpdateDifficulty(VenusFlyTrap trap) {
		trap.updateDifficulty();
	}

	static void runPlacePlantSprites(VenusFlyTrap trap) {
		trap.placePlantSprites();
	}

	static boolean setLoadingPending(VenusFlyTrap trap, boolean loadingPending) {
		trap.loadingPending = loadingPending;
		return loadingPending;
	}

	static int setPendingScreen(VenusFlyTrap trap, int pendingScreen) {
		trap.pendingScreen = pendingScreen;
		return pendingScreen;
	}

	static boolean isTimerRunning(VenusFlyTrap trap) {
		return trap.timerRunning;
	}

	static boolean isMenuReady(VenusFlyTrap trap) {
		return trap.menuReady;
	}

	static int getStage(VenusFlyTrap trap) {
		return trap.stage;
	}

	static byte nextStepCounter(VenusFlyTrap trap) {
		// Returns the value before the increment. updateFrame compares stepCounter with 120 for
		// ticks and with 10 on the death path.
		return trap.stepCounter++;
	}

}
