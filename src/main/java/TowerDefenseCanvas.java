/*
 * Runs a tower-defense game on a MIDP Canvas as one state machine keyed by the static state field.
 * paint() and keyPressed() switch on that field and hand the work to screen objects. A thread
 * started in the constructor runs run() about every 80 ms: in state 2 it spawns and moves monster
 * waves, lets towers attack and settles escapes and rewards, then it repaints. Map, monster and
 * tower definitions come from tagged text resources read through TextUtil and cached by id. Many
 * fields are public static so the screen classes can read and change gold, levels, stage and state
 * directly. Progress, scores and flags go to record stores as fixed byte layouts or '#'-separated
 * text.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class TowerDefenseCanvas extends Canvas implements Runnable {
    /**
     * Raw key codes for the right and left soft keys; keyPressed compares keyCode against them
     * directly, before any game-action mapping.
     */
    public static int keyRight = -7;
    public static int keyLeft = -6;
    /**
     * Current screen. Values handled here: 1 page text, 2 playing, 3 main menu, 4 menu view, 5
     * help, 6 credits, 7 upgrade panel, 8 scores, 9 pause, 10 result, 12 mode menu, 13 story, 14
     * upload, 15 shop, 23 music prompt, 24 logo, 25 promo, 26 exit confirm, 101 purchase. Any
     * other value paints nothing and ignores keys.
     */
    public static int state = 0;
    /**
     * Target state taken by the right soft key in states 8 and 26; startNewGame sets it to 2.
     */
    public static int nextState = 0;
    /**
     * Logical screen size, fixed to 240 by 320 in the constructor; all layout below uses these
     * rather than the size the canvas reports.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /**
     * Current gold. It starts at 200, gains killReward per kill and a bonus per cleared wave, pays
     * for towers and upgrades, and gets 80 percent of a tower's price back when the tower is sold.
     */
    public static int gold = 0;
    /**
     * Either 1 or 2. Mode 1 starts on map 100 with 20 allowed escapes and stops for a story or the
     * result every fifth wave; mode 2 starts on defaultStage with 50 allowed escapes and counts
     * kills into currentLevel.
     */
    public static int gameMode = 1;
    private boolean running = true;
    /**
     * Minimum frame period in milliseconds for run(); a frame that finishes early sleeps for the
     * rest of it.
     */
    private int frameDelay = 80;
    /**
     * Background layer and path layer of the current map, both built by buildTileMap and null when
     * the map text has no such layer. Non-zero cells of moveLayer mark the path; they give the
     * entrance and exit and decide where towers may not be built.
     */
    private TileMap mapLayer;
    private TileMap moveLayer;
    /**
     * Top-left corner of the visible area in map pixels; every map-space drawing subtracts it.
     */
    private int viewX = 0;
    private int viewY = 0;
    /**
     * Radial pickers drawn over the map: menuCursor offers four towers to build, upgradeCursor
     * offers upgrade, sell and info for the tower under the cursor. While either one is open,
     * arrow keys go to it instead of moving the map cursor.
     */
    private PickerCursor menuCursor;
    private PickerCursor upgradeCursor;
    /**
     * Highlight in the build picker: 0 centre, 1 right, 2 up, 3 left, 4 down. Pressing the
     * direction opposite to the current highlight returns it to 0.
     */
    private int menuState = 0;
    /**
     * Highlight in the upgrade picker: 0 centre, 1 left (sell), 2 up (upgrade), 3 right (info). It
     * is reset to 2 whenever the picker closes.
     */
    private int upgradeState = 2;
    MIDlet midlet;
    private SaveStore saveStore;
    /**
     * Looping MIDI player for background music; null while stopped and rebuilt by each startMusic
     * call.
     */
    public Player player;
    public boolean musicEnabled = false;
    /**
     * Filled from the map's music tag, but startMusic plays musicFileNames[0] instead.
     */
    private String musicName = "";
    public static int stage = 0;
    /**
     * Tile edge in pixels. It is used for both tile dimensions when layers are built, and for the
     * entrance, exit and escape offsets.
     */
    public static int tileSize = 30;
    /**
     * Graphics of the latest paint call, kept so the static drawImageRegion can draw without a
     * Graphics argument; it stays null until the first paint.
     */
    private static Graphics currentGraphics = null;
    /**
     * Map cursor. It steps one tile per move, and its position is what gets built on, selected and
     * saved.
     */
    private FrameSprite mouseSprite;
    private String enterDirection = "up";   // 入口方向，在 MAP 标签中定义
    private String exitDirection = "down";  // 出口方向，在 MAP 标签中定义
    /**
     * Ten monster slots. Each wave fills every slot, and a null slot means the monster was killed
     * or escaped.
     */
    private Enemy[] monsters = new Enemy[10];
    /**
     * Game action of the key being held, or -1 when no key is held. run() uses it for key repeat
     * until keyReleased clears it.
     */
    private int gameAction = -1;
    /**
     * Frames the key has been held. Once it exceeds 2, run() moves the cursor and sets it to 10,
     * so the move then repeats every frame.
     */
    private int actionTicks = 0;
    /**
     * Placed towers, kept in ascending Y order after each build so that lower towers draw last.
     */
    private Vector towers = new Vector();
    /**
     * One [slot index, bottom Y] pair per monster slot, refilled and sorted by MathUtil.sortByY
     * each playing frame; drawGame walks it so lower monsters draw on top.
     */
    private int[][] monsterSortKeys = new int[monsters.length][2];
    /**
     * -1 means the cursor is on a free buildable tile. -2 means it is on or next to the path, or a
     * game has just started. 0 or more is the index in towers of the tower under the cursor.
     */
    private int selectedTowerIndex;
    /**
     * Pause between the end of one wave and the spawn of the next: 3 * 7000 = 21000 ms.
     */
    public long waveDelay = 3 * 7000L;
    /**
     * Milliseconds left before the next wave, captured when play leaves state 2 so the countdown
     * can be rebased on return.
     */
    public long remainingTime;
    /**
     * Time the current countdown began; the next wave spawns once now minus this value reaches
     * waveDelay.
     */
    public long waveStartTime;
    /**
     * True while any monster slot is filled; run() spawns a wave only while it is false.
     */
    private boolean monstersAlive = false;
    /**
     * Source of the id string handed to every tower loadTower creates, preloaded ones included.
     */
    private int towerIdCounter = 100;
    /**
     * Raw text sections of npc.txt and tower.txt keyed by id, so repeated loads skip re-reading
     * the resource.
     */
    private Hashtable npcCache;
    private Hashtable towerCache;
    private PageScreen pageScreen;
    private MainMenu mainMenu;
    private MenuView menuView;
    private UpgradePanel upgradePanel;
    private HelpScreen helpScreen;
    private CreditsScreen creditsScreen;
    private ScoreScreen scoreScreen;
    private MainMenu2 pauseMenu;
    private ResultView resultView;
    private ModeMenu modeMenu;
    private StoryDialog storyDialog;
    private MenuOptionsScreen optionsScreen;
    private PurchaseScreen purchaseScreen;
    private LogoScreen logoScreen;
    private PromoPanel promoPanel;
    /**
     * Eight kill counts in descending order, with their dates in the parallel array as
     * year/month/day strings.
     */
    private int[] highScores = new int[8];
    private String[] highScoreDates = {"00/00/00","00/00/00","00/00/00","00/00/00","00/00/00","00/00/00","00/00/00","00/00/00"};
    /**
     * Frame sequences for the map cursor: the first is used on a buildable tile or a tower, the
     * second on a blocked tile.
     */
    private int[] cursorTiles = {0, 1, 2, 3};
    private int[] cursorHintTiles = {4, 5};
    /**
     * Tower the upgrade picker acts on, captured when the picker opens.
     */
    private TutorialHint selectedTower;
    /**
     * Text drawn in the bottom bar; an empty string draws nothing.
     */
    private String hintText = "";
    /**
     * Number of waves spawned so far. It scales monster health and speed, and mode 1 checks for a
     * story stop each time it is a multiple of 5.
     */
    public static int waveNumber = 0;
    /**
     * Escapes allowed: when waveIndex reaches this value the game is lost.
     */
    private static int maxWaveCount = 50;
    /**
     * Monsters that have escaped through the exit on this map, shown as waveIndex/maxWaveCount.
     */
    public static int waveIndex = 0;
    /**
     * Kills this game; it is the value ranked in the high-score table and the best-score slots.
     */
    private static int killCount = 0;
    /**
     * Gold per kill, taken from the money upgrade table. The wave-clear bonus is twice this plus
     * the escapes still allowed.
     */
    private static int killReward = 10;
    /**
     * Points earned: 1 per cleared wave and 5 per stage. The adjust*Level methods spend it on
     * upgrades and refund it on downgrades.
     */
    public static int totalScore = 0;
    /**
     * Upgrade levels applied to all towers through TutorialHint statics (speed, range, power) and
     * to killReward (money); all reset to 1 on a new game.
     */
    public static int speedLevel = 1;
    public static int rangeLevel = 1;
    public static int powerLevel = 1;
    public static int moneyLevel = 1;
    /**
     * Levels held when the upgrade panel opened. Downgrading stops at these, so only upgrades
     * bought in that visit can be refunded.
     */
    private int minSpeedLevel = 1;
    private int minRangeLevel = 1;
    private int minPowerLevel = 1;
    private int minMoneyLevel = 1;
    /**
     * Upgrade tables from sections of /file/update.txt, each mapping "lvN" to "cost,value".
     */
    private Hashtable speedUpgrades;
    private Hashtable rangeUpgrades;
    private Hashtable powerUpgrades;
    private Hashtable moneyUpgrades;
    /**
     * Radius of the white ring drawn round the cursor while a tower option is highlighted in the
     * build picker; 0 hides it.
     */
    private int cursorRingRadius = 0;
    private FrameSprite bottomBar;
    /**
     * True while no monsters are alive during play, which makes drawGame show the countdown to the
     * next wave.
     */
    public boolean waveCleared = false;
    private Image iconImage;
    private Image timeImage;
    private Image frameImage;
    private Image backImage;
    private Image arrowImage;
    private Image badgeImage;
    /**
     * Frame counter for the blinking badge, wrapped to 0 after 1000.
     */
    private static int animTick = 0;
    /**
     * Divisor from map pixels to minimap pixels. With 30-pixel tiles a tile becomes 3 minimap
     * pixels, matching the panel's cols*3 by rows*3 size.
     */
    public static int tileScale = 10;
    /**
     * Top-left of the minimap, recomputed each frame the minimap is shown.
     */
    public static int panelX = 100;
    public static int panelY = 130;
    /**
     * Pixel position of the first path cell on the entrance and exit edges, and each edge as 1 up,
     * 2 down, 3 left, 4 right (0 for an unknown name). setEnterDirection and setExitDirection set
     * them for the minimap arrows.
     */
    private static int enterOffsetX = 0;
    private static int enterOffsetY = 0;
    private static int exitOffsetX = 0;
    private static int exitOffsetY = 0;
    private static int enterDirIndex = 0;
    private static int exitDirIndex = 0;
    /**
     * Non-zero while the minimap is shown; key 9 toggles it.
     */
    public static int showPanelFlag = 0;
    /**
     * Difficulty slot 1 to 3. It sets the starting waveNumber to 0, 1 or 2 and picks which
     * best-score store and bestScoreArray entry are used.
     */
    public static int selectedTowerType = 1;
    // 1 while a screen is open from the pause menu; reset to 0 on leaving it.
    public static int menuOpen = 0;
    // Option highlighted on the settings page, and the one saved from it.
    public static int currentMenu = 0;
    public static int savedMenu = 0;
    // 0 with music on, 1 with music off.
    public static int displayMode = 0;
    public static boolean soundEnabled = false;
    public static int upgradeLevel = 0;
    public static boolean smsToggle = false;
    public static boolean escapeSmsToggle = false;
    public static boolean purchaseSmsToggle = false;
    public int lastResult = 0;

    /*
     * 设置开始关卡
     */
    public static int defaultStage = 100;
    private int scrollX;
    private int scrollY;
    public static String smsNumber = "Z600";
    public static String[] smsCodesN = {"01", "17", "17", "06"};
    public static String[] smsCodesO = {"01", "02", "03", "04", "05", "06", "07", "08"};
    /**
     * startMusic only ever plays the first entry.
     */
    private String[] musicFileNames = new String[]{"/music/tonghua.mid"};
    /**
     * Snapshot of live monsters filled by saveMonsters and packed to the front: position, health,
     * type id and state, with savedMonsterCount entries valid.
     */
    private int[] savedMonsterXs;
    private int[] savedMonsterYs;
    private int[] savedMonsterHp;
    private int[] savedMonsterIds;
    private int[] savedMonsterStates;
    private int savedMonsterCount;
    private int monsterSaveCount;
    /**
     * Byte-record stores for game progress, the three best-score slots and the best level.
     */
    private static RecordStorage progressStore;
    private static RecordStorage bestScoreStore1;
    private static RecordStorage bestScoreStore2;
    private static RecordStorage bestScoreStore3;
    public static int totalBestScore = 0;
    private static RecordStorage bestLevelStore;
    public static int bestLevel = 0;
    /**
     * Kills counted since the last story stop or win; reset at those points.
     */
    public int killsThisWave = 0;
    public static int smsCount = 0;
    /**
     * Kills in mode 2, compared against bestLevel by updateBestLevel.
     */
    public int currentLevel = 0;
    /**
     * Best kill count per difficulty slot, loaded from and saved to the three best-score stores.
     */
    private int[] bestScoreArray = new int[3];
    public static boolean flagU = false;
    public static boolean flagV = false;
    public static boolean flagW = false;
    private static boolean smsFlagN = false;
    private static boolean plotFlag = false;
    public static boolean smsSentFlag = false;
    public static boolean smsSentFlagB = false;
    /**
     * Five integers kept in record 3 of the settings store.
     */
    private static int[] smsScores = new int[5];
    /**
     * Name of the RecordStore that holds the SMS count as one int in record 1.
     */
    private String recordStoreName = "RMS_COUNT";
    public UploadScreen uploadScreen;
    private ShopScreen shopScreen;

    /**
     * Sets up stores, screens, cursors and upgrade tables, then starts the game thread in state
     * 23. The order matters: loadSmsCount relies on the record seeded first, and the thread starts
     * only after the screens and cursors exist.
     */
    public TowerDefenseCanvas(MIDlet midlet) {
        this.setFullScreenMode(true);
        screenWidth = 240;
        screenHeight = 320;
        this.midlet = midlet;
        this.saveStore = new SaveStore();
        try {
            // On first run the store is empty, so a record holding the int 0 is added;
            // loadSmsCount can then read record 1 without a missing-record case.
            RecordStore recordStore = RecordStore.openRecordStore(this.recordStoreName, true);
            if (recordStore.getNumRecords() == 0) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(stream);
                out.writeInt(0);
                byte[] data = stream.toByteArray();
                recordStore.addRecord(data, 0, data.length);
                out.close();
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressStore = new RecordStorage("xxxgame");
        bestScoreStore1 = new RecordStorage("QQ1");
        bestScoreStore2 = new RecordStorage("QQ2");
        bestScoreStore3 = new RecordStorage("QQ3");
        bestLevelStore = new RecordStorage("smode");
        new RecordStorage("qqall");
        pageScreen = new PageScreen(this);
        mainMenu = new MainMenu(this);
        menuView = new MenuView(this);
        upgradePanel = new UpgradePanel(this);
        helpScreen = new HelpScreen(this);
        creditsScreen = new CreditsScreen(this);
        scoreScreen = new ScoreScreen();
        pauseMenu = new MainMenu2(this);
        resultView = new ResultView(this);
        modeMenu = new ModeMenu(this);
        optionsScreen = new MenuOptionsScreen(this);
        this.uploadScreen = new UploadScreen(this);
        this.shopScreen = new ShopScreen(this);
        this.purchaseScreen = new PurchaseScreen(this);
        loadSmsCount();
        loadBestScores();
        // Sized to the monster array so saveMonsters can copy every slot.
        savedMonsterXs = new int[monsters.length];
        savedMonsterYs = new int[monsters.length];
        savedMonsterHp = new int[monsters.length];
        savedMonsterIds = new int[monsters.length];
        savedMonsterStates = new int[monsters.length];
        storyDialog = new StoryDialog(this);
        // Both pickers cut 29 by 29 cells from the same image. keyPressed resets the build
        // picker's states to these same values before each key.
        menuCursor = new PickerCursor(ImageCache.loadImage("/image/xinxi.png"), 29, 29);
        menuCursor.setUpState(3);
        menuCursor.setDownState(0);
        menuCursor.setLeftState(2);
        menuCursor.setRightState(5);
        menuCursor.setCenterState(12);
        menuState = 0;
        upgradeState = 2;
        upgradeCursor = new PickerCursor(ImageCache.loadImage("/image/xinxi.png"), 29, 29);
        upgradeCursor.secondaryEnabled = false;
        upgradeCursor.setUpState(9);
        upgradeCursor.setLeftState(6);
        upgradeCursor.setRightState(7);
        upgradeCursor.setCenterState(4);
        mouseSprite = new FrameSprite(ImageCache.loadImage("/image/mouse.png"), 13, 20);
        Image bottomBarImage = ImageCache.loadImage("/image/cai01.png");
        bottomBar = new FrameSprite(bottomBarImage, bottomBarImage.getWidth(), bottomBarImage.getHeight());
        npcCache = new Hashtable();
        towerCache = new Hashtable();
        // Four sections of one file, each parsed into an "lvN" table; the cached text of the file
        // is dropped once all four are read.
        speedUpgrades = TextUtil.parseProperties(TextUtil.loadText("/file/update.txt", 2048, "speed"));
        rangeUpgrades = TextUtil.parseProperties(TextUtil.loadText("/file/update.txt", 2048, "range"));
        powerUpgrades = TextUtil.parseProperties(TextUtil.loadText("/file/update.txt", 2048, "power"));
        moneyUpgrades = TextUtil.parseProperties(TextUtil.loadText("/file/update.txt", 2048, "money"));
        TextUtil.removeCached("/file/update.txt");
        // The first screen is the music prompt, which the thread below keeps painting until
        // optionsScreen handles the choice.
        state = 23;
        // 启动游戏循环线程
        Thread gameThread = new Thread(this);
        gameThread.start();
        // 预加载界面图片
        iconImage = ImageCache.loadImage("/image/UI/icon.png");
        timeImage = ImageCache.loadImage("/image/UI/time2.png");
        frameImage = ImageCache.loadImage("/image/M2.png");
        badgeImage = ImageCache.loadImage("/image/m9.png");
        backImage = ImageCache.loadImage("/image/mback.png");
        arrowImage = ImageCache.loadImage("/image/arrow.png");
    }

    // 刷新模式菜单的提示信息
    public final void refreshMenu(){
            // The message is chosen from stagePaid before stagePaid is recomputed from flagW, so
            // the text shown reflects the earlier value; stagePending is cleared either way.
            if(modeMenu.stagePaid){
                modeMenu.messageBox.setText(modeMenu.stageUnlockedText);

            }else{
               modeMenu.messageBox.setText(modeMenu.deathPurchaseText);

            }
             if (TowerDefenseCanvas.flagW) {
                    modeMenu.stagePaid= true;
                    modeMenu.stagePending= false;
                } else {
                    modeMenu.stagePaid= false;
                    modeMenu.stagePending= false;
                }
    }

    /**
     * Called when the canvas is hidden. During play it switches to the pause menu and stores the
     * time left in the countdown: with waveDelay 21000 and 5000 ms elapsed, remainingTime becomes
     * 16000. Music is stopped only when it is enabled.
     */
    public final void hideNotify() {
        if (state == 2) {
            state = 9;
            remainingTime = (waveDelay - System.currentTimeMillis()) + waveStartTime;
        }
        if (musicEnabled) {
            // The logo player is stopped only while the logo screen is up. Any exception,
            // including one from a logo screen not yet created, is swallowed.
            if (state == 24) {
                try {
                	logoScreen.logoPlayer.stop();
                } catch (Exception e) {
                }
            }
            if (player != null) {
                try {
                    player.stop();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Rebases waveStartTime so the countdown resumes from remainingTime: 16000 ms left gives
     * waveStartTime = now - 5000. Because hideNotify moves state 2 to 9, the rebase here runs only
     * if the state is 2 again when the canvas returns.
     */
    public final void showNotify() {
        if (state == 2) {
            waveStartTime = (remainingTime - waveDelay) + System.currentTimeMillis();
        }
        if (musicEnabled) {
            if (state == 24) {
                try {
                	logoScreen.logoPlayer.start();
                } catch (Exception e) {
                }
            }
            if (player != null) {
                try {
                    player.start();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Stops, closes and drops the player so the next startMusic builds a new one. A failed stop is
     * printed and the close still happens.
     */
    private void stopMusic() {
        if (player == null) {
            return;
        }
        try {
            player.stop();
        } catch (MediaException ex) {
        	ex.printStackTrace();
        }
        player.close();
        player = null;
    }

    /**
     * Does nothing while music is disabled. Creation and start sit in separate try blocks, so if
     * createPlayer fails the player stays null and the start step is skipped. A loop count of -1
     * repeats the MIDI until stopped.
     */
    public final void startMusic() {
        if (!musicEnabled) {
            return;
        }
        try {
            if (player != null) {
                stopMusic();
            }
            player = Manager.createPlayer(getClass().getResourceAsStream(musicFileNames[0]), "audio/midi");
            player.realize();
            player.setLoopCount(-1);
        } catch (Exception e) {
            System.out.println("1111");
        }
        try {
            if (player != null) {
                player.start();
            }
        } catch (MediaException e) {
            e.printStackTrace();
            System.out.println("2222");
        }
    }

    public final void releaseMusic() {
        stopMusic();
    }

    /**
     * Copies each live monster's position, health, type id and state into the saved arrays in slot
     * order, packed from index 0. Empty slots are skipped, so savedMonsterCount can be less than
     * 10.
     */
    public final void saveMonsters() {
        monsterSaveCount = 0;
        for (int i = 0; i < monsters.length; i++) {
            if (monsters[i] != null) {
                savedMonsterXs[monsterSaveCount] = monsters[i].getX();
                savedMonsterYs[monsterSaveCount] = monsters[i].getY();
                savedMonsterHp[monsterSaveCount] = monsters[i].health;
                savedMonsterIds[monsterSaveCount] = monsters[i].index;
                savedMonsterStates[monsterSaveCount] = monsters[i].state;
                monsterSaveCount++;
            }
        }
        savedMonsterCount = monsterSaveCount;
    }

    /**
     * Raises the best kill count of the current difficulty slot only when killCount beats it; a
     * tie or an unknown slot leaves everything unchanged.
     */
    public final void updateBestScore() {
        switch (selectedTowerType) {
            case 1:
                if (killCount <= this.bestScoreArray[0]) {
                    return;
                }
                this.bestScoreArray[0] = killCount;
                return;
            case 2:
                if (killCount <= this.bestScoreArray[1]) {
                    return;
                }
                this.bestScoreArray[1] = killCount;
                return;
            case 3:
                if (killCount <= this.bestScoreArray[2]) {
                    return;
                }
                this.bestScoreArray[2] = killCount;
                return;
            default:
                return;
        }
    }

    /**
     * Writes the current slot's best as a big-endian int in the first 4 bytes of a 12-byte record
     * 1; the other 8 bytes stay 0. Slot 1 goes to bestScoreStore1, slot 2 to bestScoreStore2, slot
     * 3 to bestScoreStore3.
     */
    public final void saveBestScore() {
        switch (selectedTowerType) {
            case 1:
                byte[] data = new byte[12];
                data[0] =(byte)(this.bestScoreArray[0] >>> 24);
                data[1] =(byte)(this.bestScoreArray[0] >> 16);
                data[2] =(byte)(this.bestScoreArray[0] >> 8);
                data[3] =(byte)(this.bestScoreArray[0] );
                bestScoreStore1.writeRecord(1, data);
                return;
            case 2:
                byte[] dataB = new byte[12];
                dataB[0] =(byte)(this.bestScoreArray[1] >>> 24);
                dataB[1] =(byte)(this.bestScoreArray[1] >> 16);
                dataB[2] =(byte)(this.bestScoreArray[1] >> 8);
                dataB[3] =(byte)(this.bestScoreArray[1] );
                bestScoreStore2.writeRecord(1, dataB);
                return;
            case 3:
                byte[] dataC = new byte[12];
                dataC[0] =(byte)(this.bestScoreArray[2] >>> 24);
                dataC[1] =(byte)(this.bestScoreArray[2] >> 16);
                dataC[2] =(byte)(this.bestScoreArray[2] >> 8);
                dataC[3] =(byte)(this.bestScoreArray[2] );
                bestScoreStore3.writeRecord(1, dataC);
                return;
            default:
                return;
        }
    }

    /**
     * Reads record 1 of each slot store and decodes bytes 0 to 3 with bytesToInt; a missing record
     * keeps that slot unchanged. totalBestScore is the sum of the three, e.g. 12 + 30 + 7 = 49.
     */
    public final void loadBestScores() {
        byte[] data = bestScoreStore1.readRecord(1);
        if (data != null) {
            byte[] bytes = new byte[4];
            bytes[0] = data[0];
            bytes[1] = data[1];
            bytes[2] = data[2];
            bytes[3] = data[3];
            this.bestScoreArray[0] = bytesToInt(bytes);
        }
        byte[] dataB = bestScoreStore2.readRecord(1);
        if (dataB != null) {
            byte[] bytes2 = new byte[4];
            bytes2[0] = dataB[0];
            bytes2[1] = dataB[1];
            bytes2[2] = dataB[2];
            bytes2[3] = dataB[3];
            this.bestScoreArray[1] = bytesToInt(bytes2);
        }
        byte[] dataC = bestScoreStore3.readRecord(1);
        if (dataC != null) {
            byte[] bytes2 = new byte[4];
            bytes2[0] = dataC[0];
            bytes2[1] = dataC[1];
            bytes2[2] = dataC[2];
            bytes2[3] = dataC[3];
            this.bestScoreArray[2] = bytesToInt(bytes2);
        }
        totalBestScore = this.bestScoreArray[0] + this.bestScoreArray[1] + this.bestScoreArray[2];
    }

    /**
     * Uses the same 12-byte big-endian layout as the best-score records.
     */
    public static void saveBestLevel() {
        byte[] data = new byte[12];
        data[0] =(byte)(bestLevel >>> 24);
        data[1] =(byte)(bestLevel >> 16);
        data[2] =(byte)(bestLevel >> 8);
        data[3] =(byte)(bestLevel );
        bestLevelStore.writeRecord(1, data);
    }

    /**
     * Leaves bestLevel unchanged when no record exists.
     */
    public final void loadBestLevel() {
        byte[] data = bestLevelStore.readRecord(1);
        if (data == null) {
            return;
        }
        byte[] bytes = new byte[4];
        bytes[0] = data[0];
        bytes[1] = data[1];
        bytes[2] = data[2];
        bytes[3] = data[3];
        bestLevel = bytesToInt(bytes);
    }

    /**
     * Only raises bestLevel in memory; saveBestLevel has to run to persist it.
     */
    public final void updateBestLevel() {
        if (currentLevel > bestLevel) {
            bestLevel = currentLevel;
        }
    }
    
    /**
     * Packs the five saved-monster arrays into one 800-byte record. Each int takes 4 big-endian
     * bytes and index counts ints across all blocks, so with 10 slots X fills bytes 0-39, Y 40-79,
     * health 80-119, ids 120-159 and states 160-199. The count sits at byte 700 and the rest stays
     * 0.
     */
    public final void saveProgress() {
        byte[] data = new byte[800];
        int index = 0;
        for (int i = 0;i < savedMonsterXs.length; i++) {
          data[index << 2] = (byte) (savedMonsterXs[i] >>> 24);
          data[(index << 2) + 1] = (byte) (savedMonsterXs[i] >> 16);
          data[(index << 2) + 2] = (byte) (savedMonsterXs[i] >> 8);
          data[(index << 2) + 3] = (byte) (savedMonsterXs[i]);
            index++;
        }
        for (int i = 0;i < savedMonsterYs.length; i++) {
            data[(index << 2)] = (byte) (savedMonsterYs[i] >>> 24);
            data[(index << 2) + 1] = (byte) (savedMonsterYs[i] >> 16);
            data[(index << 2) + 2] = (byte) (savedMonsterYs[i] >> 8);
            data[(index << 2) + 3] = (byte) (savedMonsterYs[i]);
            index++;
        }
        for (int i = 0;i < savedMonsterHp.length; i++) {
            data[(index << 2)] = (byte) (savedMonsterHp[i] >>> 24);
            data[(index << 2) + 1] = (byte) (savedMonsterHp[i] >> 16);
            data[(index << 2) + 2] = (byte) (savedMonsterHp[i] >> 8);
            data[(index << 2) + 3] = (byte) (savedMonsterHp[i]);
            index++;
        }
        for (int i = 0; i < savedMonsterIds.length; i++) {
            data[(index << 2)] = (byte) (savedMonsterIds[i] >>> 24);
            data[(index << 2) + 1] = (byte) (savedMonsterIds[i] >> 16);
            data[(index << 2) + 2] = (byte) (savedMonsterIds[i] >> 8);
            data[(index << 2) + 3] = (byte) (savedMonsterIds[i]);
            index++;
        }
        for (int i = 0;i < savedMonsterStates.length; i++) {
            data[(index << 2)] = (byte) (savedMonsterStates[i] >>> 24);
            data[(index << 2) + 1] = (byte) (savedMonsterStates[i] >> 16);
            data[(index << 2) + 2] = (byte) (savedMonsterStates[i] >> 8);
            data[(index << 2) + 3] = (byte) (savedMonsterStates[i]);
            index++;
        }
        // Stored as a single byte; counts up to 10 fit, and loadProgress reads it back as a signed
        // byte.
        data[700] = (byte) savedMonsterCount;
        progressStore.writeRecord(1, data);
    }

    /**
     * Reverses saveProgress, then rebuilds the first savedMonsterCount monster slots from their
     * type ids. A missing record leaves everything unchanged.
     */
    public final void loadProgress() {
        byte[] data = progressStore.readRecord(1);
        if (data == null) {
            return;
        }
        int index = 0;
        byte[] bytes = new byte[4];
        for (int i = 0; i < savedMonsterXs.length; i++) {
            bytes[0] = data[index << 2];
            bytes[1] = data[(index << 2) + 1];
            bytes[2] = data[(index << 2) + 2];
            bytes[3] = data[(index << 2) + 3];
            savedMonsterXs[i] = bytesToInt(bytes);
            index++;
        }
        for (int i = 0; i < savedMonsterYs.length; i++) {
            bytes[0] = data[index << 2];
            bytes[1] = data[(index << 2) + 1];
            bytes[2] = data[(index << 2) + 2];
            bytes[3] = data[(index << 2) + 3];
            savedMonsterYs[i] = bytesToInt(bytes);
            index++;
        }
        for (int i = 0; i < savedMonsterHp.length; i++) {
            bytes[0] = data[index << 2];
            bytes[1] = data[(index << 2) + 1];
            bytes[2] = data[(index << 2) + 2];
            bytes[3] = data[(index << 2) + 3];
            savedMonsterHp[i] = bytesToInt(bytes);
            index++;
        }
        for (int i = 0; i < savedMonsterIds.length; i++) {
             bytes[0] = data[index << 2];
            bytes[1] = data[(index << 2) + 1];
            bytes[2] = data[(index << 2) + 2];
            bytes[3] = data[(index << 2) + 3];
            savedMonsterIds[i] = bytesToInt(bytes);
            index++;
        }
       for (int i = 0; i < savedMonsterStates.length; i++) {
             bytes[0] = data[index << 2];
            bytes[1] = data[(index << 2) + 1];
            bytes[2] = data[(index << 2) + 2];
            bytes[3] = data[(index << 2) + 3];
            savedMonsterStates[i] = bytesToInt(bytes);
            index++;
        }
        savedMonsterCount = data[700];
        // Each monster first gets the wave-scaled value through setHealth, then its health field
        // is overwritten with the saved value. Its speed follows the spawn formula: 3 + waveNumber
        // / 10, capped at 10.
        for (int i = 0; i < savedMonsterCount; i++) {
            monsters[i] = loadMonster(String.valueOf(savedMonsterIds[i]));
            monsters[i].index = savedMonsterIds[i];
            monsters[i].setHealth(monsters[i].health * (1 + ((waveNumber * waveNumber) * 3) / 7));
            monsters[i].health = savedMonsterHp[i];
            monsters[i].setBaseSpeed(3 + waveNumber / 10);
            if (monsters[i].getBaseSpeed() > 10) {
                monsters[i].setBaseSpeed(10);
            }
            monsters[i].setPosition(savedMonsterXs[i], savedMonsterYs[i]);
            monsters[i].setState(savedMonsterStates[i]);
        }
        // A restored wave counts as alive, so run() continues it instead of spawning a new one.
        if (savedMonsterCount > 0) {
            monstersAlive = true;
        } else {
            monstersAlive = false;
        }
    }

    /**
     * Maps a signed byte to 0..255: -1 becomes 255 and -128 becomes 128.
     */
    private static int unsignedByte(byte b) {
        if (b >= 0) {
            return b;
        }
        return b + 256;
    }

    /**
     * Decodes 4 big-endian bytes into an int. {0, 0, 1, 44} gives 1 * 256 + 44 = 300, and four -1
     * bytes give -1 once the shifts overflow. An array of any other length gives 0.
     */
    private int bytesToInt(byte[] bArr) {
        if (bArr.length != 4) {
            return 0;
        }
        int out = 0;
        try {
            out = unsignedByte(bArr[0]);
            out <<= 8;
            out += unsignedByte(bArr[1]);
            out <<= 8;
            out += unsignedByte(bArr[2]);
            out <<= 8;
            out += unsignedByte(bArr[3]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * Empties every slot; monstersAlive is left as it is.
     */
    public final void clearMonsters() {
        for (int i = 0; i < monsters.length; i++) {
            if (monsters[i] != null) {
                monsters[i] = null;
            }
        }
    }

    /**
     * Moving to the next stage refunds the price of every placed tower as gold before the
     * tower list is cleared.
     */
    public final void startNextStage() {
        stage++;
        for (int i = 0; i < towers.size(); i++) {
            TutorialHint tower = (TutorialHint) towers.elementAt(i);
            gold += tower.getPrice();
        }
        totalScore += 5;
        towers.removeAllElements();
        // Loads map stage + 1 and restores the 20-escape allowance. waveNumber is kept, so monster
        // scaling carries across maps.
        loadMap(stage);
        maxWaveCount = 20;
        waveIndex = 0;
        menuCursor.open = false;
        upgradeCursor.open = false;
        hintText = "";
        // Starts a full countdown before the first wave on the new map.
        waveStartTime = System.currentTimeMillis();
    }

    /**
     * Reads the section for the stage id from /file/map<stage>.txt; stage 101, for example, reads
     * /file/map101.txt. Both layers are built from the same tile image and the maxRow/maxCol
     * sizes. The method then places the cursor at the map centre, centres the view on it and finds
     * the entrance and exit.
     */
    private void loadMap(int stageNum) {
        stage = stageNum;
        String mapText = TextUtil.loadText(new StringBuffer().append("/file/map").append(stage).append(".txt").toString(), 4096, String.valueOf(stage));
        String imageFile = TextUtil.extractTag(mapText, "image");
        int rows = Integer.parseInt(TextUtil.extractTag(mapText, "maxRow"));
        int cols = Integer.parseInt(TextUtil.extractTag(mapText, "maxCol"));
        String backLayerData = TextUtil.extractTag(mapText, "backLayer");
        String moveLayerData = TextUtil.extractTag(mapText, "moveLayer");
        mapLayer = buildTileMap(backLayerData, imageFile, rows, cols);
        moveLayer = buildTileMap(moveLayerData, imageFile, rows, cols);
        enterDirection = TextUtil.extractTag(mapText, "enter");
        exitDirection = TextUtil.extractTag(mapText, "exit");
        musicName = TextUtil.extractTag(mapText, "music");
        // The music path built here is discarded; startMusic plays musicFileNames[0].
        new StringBuffer().append("/music/").append(musicName).toString();
        if (musicEnabled) {
            startMusic();
        } else {
            stopMusic();
        }
        // Uses TileMap's static cols and rows; with 20 columns and 30-pixel tiles the cursor
        // starts at x 300.
        mouseSprite.setPosition((TileMap.cols / 2) * mapLayer.getTileWidth(), (TileMap.rows / 2) * mapLayer.getTileHeight());
        // Runs the hit test and buildability check for the new position with whatever gameAction
        // is current.
        moveCursor();
        centerViewOn(mouseSprite);
        // Must run after moveLayer is built, since both scans read its tiles.
        setEnterDirection(enterDirection);
        setExitDirection(exitDirection);
    }

    /**
     * Converts the direction name to 1 to 4 and scans that edge of the path layer for its first
     * non-zero cell, left to right or top to bottom, storing the cell's pixel position. Entrance
     * "up" with the first path cell in column 3 and 30-pixel tiles gives enterOffsetX 90 and
     * enterOffsetY 0. An unknown name, or an edge with no path cell, leaves the old offsets.
     */
    private void setEnterDirection(String enterDir) {
        int dir = 0;
        if (enterDir.equals("up")) {
            dir = 1;
        } else if (enterDir.equals("down")) {
            dir = 2;
        } else if (enterDir.equals("left")) {
            dir = 3;
        } else if (enterDir.equals("right")) {
            dir = 4;
        }
        enterDirIndex = dir;
        byte[][] grid = moveLayer.getTiles();
        switch (dir) {
            case 1:
                for (int j = 0; j < grid[0].length; j++) {
                    if (grid[0][j] != 0) {
                        enterOffsetX = j * moveLayer.getTileWidth();
                        enterOffsetY = 0;
                        // This case alone uses break instead of return; break leaves the loop and
                        // the return after it ends the method, so the effect is the same.
                        break;
                    }
                }
                return;
            case 2:
                for (int j = 0; j < grid[0].length; j++) {
                    if (grid[grid.length - 1][j] != 0) {
                        enterOffsetX = j * moveLayer.getTileWidth();
                        // The down and right cases use the static row and column counts times
                        // tileSize instead of the layer's tile size.
                        enterOffsetY = (TileMap.rows - 1) * tileSize;
                        return;
                    }
                }
                return;
            case 3:
                for (int j = 0; j < grid.length; j++) {
                    if (grid[j][0] != 0) {
                        enterOffsetX = 0;
                        enterOffsetY = j * moveLayer.getTileHeight();
                        return;
                    }
                }
                return;
            case 4:
                for (int j = 0; j < grid.length; j++) {
                    if (grid[j][grid[j].length - 1] != 0) {
                        enterOffsetX = (TileMap.cols - 1) * tileSize;
                        enterOffsetY = j * moveLayer.getTileHeight();
                        return;
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Mirror of setEnterDirection for the exit edge, writing the exit offsets and exitDirIndex.
     */
    private void setExitDirection(String exitDir) {
        int dir = 0;
        if (exitDir.equals("up")) {
            dir = 1;
        } else if (exitDir.equals("down")) {
            dir = 2;
        } else if (exitDir.equals("left")) {
            dir = 3;
        } else if (exitDir.equals("right")) {
            dir = 4;
        }
        exitDirIndex = dir;
        byte[][] grid = moveLayer.getTiles();
        switch (dir) {
            case 1:
                for (int j = 0; j < grid[0].length; j++) {
                    if (grid[0][j] != 0) {
                        exitOffsetX = j * moveLayer.getTileWidth();
                        exitOffsetY = 0;
                        return;
                    }
                }
                return;
            case 2:
                for (int j = 0; j < grid[0].length; j++) {
                    if (grid[grid.length - 1][j] != 0) {
                        exitOffsetX = j * moveLayer.getTileWidth();
                        exitOffsetY = (TileMap.rows - 1) * tileSize;
                        return;
                    }
                }
                return;
            case 3:
                for (int j = 0; j < grid.length; j++) {
                    if (grid[j][0] != 0) {
                        exitOffsetX = 0;
                        exitOffsetY = j * moveLayer.getTileHeight();
                        return;
                    }
                }
                return;
            case 4:
                for (int j = 0; j < grid.length; j++) {
                    if (grid[j][grid[j].length - 1] != 0) {
                        exitOffsetX = (TileMap.cols - 1) * tileSize;
                        exitOffsetY = j * moveLayer.getTileHeight();
                        return;
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Builds a fresh Enemy from the npc.txt section for the id and caches the section text. The
     * body's frame tag holds groups separated by ',' with frames inside a group separated by '/',
     * so "0/1,2/3" gives {{0,1},{2,3}}. The hurt and ice overlays each get their own sprite and
     * frame list.
     */
    private Enemy loadMonster(String name) {
        String npcText;
        if (npcCache.get(name) != null) {
            npcText = (String) npcCache.get(name);
        } else {
            npcText = TextUtil.loadText("/file/npc.txt", 3072, name);
            npcCache.put(name, npcText);
        }
        
        String bodyText = TextUtil.extractTag(npcText, "body");
        String bodyWh = TextUtil.extractTag(bodyText, "wh");
        int[] size = TextUtil.splitInts(bodyWh, ',');
        String bodyImg = TextUtil.extractTag(bodyText, "image");
        String bodyFrame = TextUtil.extractTag(bodyText, "frame");
        String[] frameGroups = TextUtil.split(bodyFrame, ',');
        int[][] frames = new int[frameGroups.length][];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = TextUtil.splitInts(frameGroups[i], '/');
        }
        Enemy enemy = new Enemy(ImageCache.loadImage(new StringBuffer().append("/image/").append(bodyImg).toString()), size[0], size[1], frames);
        enemy.setMap(moveLayer);
        enemy.setOverlayMap(mapLayer);
        Hashtable props = TextUtil.parseProperties(TextUtil.extractTag(npcText, "property"));
        // Any isAir value other than "0", a missing key included, marks the monster as flying. hp
        // must be present and numeric or parseInt throws.
        enemy.flying = !"0".equals((String) props.get("isAir"));
        enemy.setHealth(Integer.parseInt((String) props.get("hp")));
        
        String hurtText = TextUtil.extractTag(npcText, "hurt");
        String hurtWh = TextUtil.extractTag(hurtText, "wh");
        int[] hurtSize = TextUtil.splitInts(hurtWh, ',');
        String hurtImg = TextUtil.extractTag(hurtText, "image");
        String hurtFrame = TextUtil.extractTag(hurtText, "frame");
        int[] hurtFrames = TextUtil.splitInts(hurtFrame, ',');
        enemy.setHurtSprite(new FrameSprite(ImageCache.loadImage(new StringBuffer().append("/image/").append(hurtImg).toString()), hurtSize[0], hurtSize[1]), hurtFrames);
        
        String iceText = TextUtil.extractTag(npcText, "ice");
        String iceWh = TextUtil.extractTag(iceText, "wh");
        int[] iceSize = TextUtil.splitInts(iceWh, ',');
        String iceImg = TextUtil.extractTag(iceText, "image");
        String iceFrame = TextUtil.extractTag(iceText, "frame");
        int[] iceFrames = TextUtil.splitInts(iceFrame, ',');
        enemy.setIceSprite(new FrameSprite(ImageCache.loadImage(new StringBuffer().append("/image/").append(iceImg).toString()), iceSize[0], iceSize[1]), iceFrames);
        return enemy;
    }

    /**
     * Builds a new tower from the tower.txt section for the id, giving it the next towerIdCounter
     * value. Any isAir, isGround, isSingle or isIce value other than "0" turns that flag on;
     * speed, power, range, money and buildTime must be numbers or parseInt throws.
     */
    private TutorialHint loadTower(String name) {
        String towerText;
        if (towerCache.get(name) != null) {
            towerText = (String) towerCache.get(name);
        } else {
            towerText = TextUtil.loadText("/file/tower.txt", 14336, name);
            towerCache.put(name, towerText);
        }
        
        String bodyText = TextUtil.extractTag(towerText, "body");
        String bodyWh = TextUtil.extractTag(bodyText, "wh");
        int[] bodySize = TextUtil.splitInts(bodyWh, ',');
        String bodyImg = TextUtil.extractTag(bodyText, "image");
        String bodyFrame = TextUtil.extractTag(bodyText, "frame");
        int[] bodyFrames = TextUtil.splitInts(bodyFrame, ',');
        TutorialHint tower = new TutorialHint(ImageCache.loadImage(new StringBuffer().append("/image/").append(bodyImg).toString()), bodySize[0], bodySize[1], bodyFrames, String.valueOf(towerIdCounter++), name);
        tower.setText(TextUtil.extractTag(towerText, "name"));
        
        String headText = TextUtil.extractTag(towerText, "head");
        String headWh = TextUtil.extractTag(headText, "wh");
        int[] headSize = TextUtil.splitInts(headWh, ',');
        String headImg = TextUtil.extractTag(headText, "image");
        String headFrame = TextUtil.extractTag(headText, "frame");
        int[] headFrames = TextUtil.splitInts(headFrame, ',');
        int[] headFightFrames = TextUtil.splitInts(TextUtil.extractTag(headText, "headFight"), ',');
        tower.setHead(new FrameSprite(ImageCache.loadImage(new StringBuffer().append("/image/").append(headImg).toString()), headSize[0], headSize[1]), headFrames, headFightFrames);
        
        Hashtable props = TextUtil.parseProperties(TextUtil.extractTag(towerText, "property"));
        tower.hitsAir = !"0".equals((String) props.get("isAir"));
        tower.hitsGround = !"0".equals((String) props.get("isGround"));
        tower.singleTarget = !"0".equals((String) props.get("isSingle"));
        tower.slowing = !"0".equals((String) props.get("isIce"));
        tower.setSpeedBonus(Integer.parseInt((String) props.get("speed")));
        tower.setPowerBonus(Integer.parseInt((String) props.get("power")));
        tower.setRangeBonus(Integer.parseInt((String) props.get("range")));
        tower.setPrice(Integer.parseInt((String) props.get("money")));
        int buildTime = Integer.parseInt((String) props.get("buildTime"));
        // Every tower uses the same 33 by 20 build animation, frames 0 to 2, for its buildTime.
        FrameSprite buildSprite = new FrameSprite(
            ImageCache.loadImage("/image/build.png"),
            33, 20
        );
        int[] buildFrames = new int[]{0, 1, 2};
        tower.initPopup(buildSprite, buildFrames, buildTime);
        // The update tag is split into [next tower id, cost]; the upgrade action loads labels[0]
        // and charges labels[1].
        tower.setLabels(TextUtil.split(TextUtil.extractTag(towerText, "update"), ','));
        
        String fightText = TextUtil.extractTag(towerText, "fight");
        String fightWh = TextUtil.extractTag(fightText, "wh");
        int[] fightSize = TextUtil.splitInts(fightWh, ',');
        String fightImg = TextUtil.extractTag(fightText, "image");
        // Attack frames for seven facings are cut from one sheet; there is no straight-up facing.
        int[] downFrames = TextUtil.splitInts(TextUtil.extractTag(fightText, "down"), ',');
        int[] leftFrames = TextUtil.splitInts(TextUtil.extractTag(fightText, "left"), ',');
        int[] rightFrames = TextUtil.splitInts(TextUtil.extractTag(fightText, "right"), ',');
        int[] leftUpFrames = TextUtil.splitInts(TextUtil.extractTag(fightText, "leftUp"), ',');
        int[] rightUpFrames = TextUtil.splitInts(TextUtil.extractTag(fightText, "rightUp"), ',');
        int[] leftDownFrames = TextUtil.splitInts(TextUtil.extractTag(fightText, "leftDown"), ',');
        int[] rightDownFrames = TextUtil.splitInts(TextUtil.extractTag(fightText, "rightDown"), ',');
        tower.setFrames(new FrameSprite(ImageCache.loadImage(new StringBuffer().append("/image/").append(fightImg).toString()), fightSize[0], fightSize[1]), downFrames, leftFrames, rightFrames, leftUpFrames, rightUpFrames, leftDownFrames, rightDownFrames);
        return tower;
    }

    /**
     * Clears running first, which ends the loop in run() and makes paint and keyPressed do
     * nothing, then stops the music and ends the MIDlet.
     */
    public final void exitGame() {
        running = false;
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        midlet.notifyDestroyed();
    }

    /**
     * Draws the play screen in layers: map, path, visible monsters in Y order, towers, bottom bar,
     * HUD counters, cursor marker, pickers, then the minimap or the corner badge, and finally the
     * countdown. Everything sits inside one try, so an exception ends the rest of the frame and is
     * only printed.
     */
    private void drawGame(Graphics g) {
        try {
            if (mapLayer != null) {
                mapLayer.render(viewX, viewY, g);
            }
            if (moveLayer != null) {
                moveLayer.render(viewX, viewY, g);
            }
            for (int i = 0; i < monsterSortKeys.length; i++) {
                // Only monsters that intersect the screen area widened by a margin are painted.
                // The last two arguments passed are viewX + screenWidth + 60 and viewY +
                // screenHeight + 60.
                if (monsters[monsterSortKeys[i][0]] != null && monsters[monsterSortKeys[i][0]].intersects(viewX - 30, viewY - 30, viewX + screenWidth + 60, viewY + screenHeight + 60)) {
                    monsters[monsterSortKeys[i][0]].paint(viewX, viewY, g);
                }
            }
            for (int i = 0; i < towers.size(); i++) {
                TutorialHint tower = (TutorialHint) towers.elementAt(i);
                if (tower.intersects(viewX - 30, viewY - 30, viewX + screenWidth + 60, viewY + screenHeight + 60)) {
                    tower.paint(viewX, viewY, g);
                } else {
                    // A tower outside that area is not painted and has hidePointer called instead.
                    tower.hidePointer();
                }
            }
            bottomBar.paintFrameAt(0, 0, 0, g, 0, screenHeight - bottomBar.getHeight());
            if (!"".equals(hintText)) {
                FontRenderer.drawText(hintText, g, 40, screenHeight - 16);
            }
            // Three clip windows show different parts of the one icon image: image x 0 at
            // top-left, x 23 in the window 84 pixels from the right edge, and x 46 at lower-left,
            // where the image is drawn at -41.
            g.setClip(5, 5, 23, 23);
            g.drawImage(iconImage, 5, 5, 20);
            g.setClip(screenWidth - 84, 5, 23, 23);
            g.drawImage(iconImage, (screenWidth - 84) - 23, 5, 20);
            g.setClip(5, (screenHeight - 23) - 23, 22, 23);
            g.drawImage(iconImage, -41, (screenHeight - 23) - 23, 20);
            // HUD values: kills at top-left, escapes out of allowed at top-right, gold at
            // bottom-left.
            FontRenderer.drawTime(String.valueOf(killCount), g, 35, 13);
            FontRenderer.drawTime(new StringBuffer().append(String.valueOf(waveIndex)).append("/").append(maxWaveCount).toString(), g, (screenWidth - 44) - 10, 13);
            FontRenderer.drawTime(String.valueOf(gold), g, 33, (screenHeight - 23) - 15);
            // On a free tile a white outline marks the cursor tile. On a tower its attack range is
            // drawn as a circle of radius getRange round the tower's centre. On a blocked tile
            // (-2) neither is drawn.
            if (selectedTowerIndex == -1) {
                g.setClip(mouseSprite.getX() - viewX, mouseSprite.getY() - viewY, mapLayer.getTileWidth() + 1, mapLayer.getTileHeight() + 1);
                g.setColor(255, 255, 255);
                g.drawRect(mouseSprite.getX() - viewX, mouseSprite.getY() - viewY, mapLayer.getTileWidth(), mapLayer.getTileHeight());
            } else if (selectedTowerIndex >= 0) {
                // The index can outlive a sold tower until the next cursor move, so it is pulled
                // back to the last tower.
                if (selectedTowerIndex >= towers.size()) {
                    selectedTowerIndex = towers.size() - 1;
                }
                TutorialHint tower = (TutorialHint) towers.elementAt(selectedTowerIndex);
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(255, 255, 255);
                g.drawArc((tower.getCenterX() - tower.getRange()) - viewX, (tower.getCenterY() - tower.getRange()) - viewY, tower.getRange() << 1, tower.getRange() << 1, 0, 360);
            }
            // The ring is centred 10 pixels right of and 8 pixels below the cursor position.
            if (cursorRingRadius > 0) {
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(255, 255, 255);
                g.drawArc(((mouseSprite.getX() + 10) - cursorRingRadius) - viewX, ((mouseSprite.getY() + 8) - cursorRingRadius) - viewY, cursorRingRadius << 1, cursorRingRadius << 1, 0, 360);
            }
            // The pointer sprite is centred horizontally on the tile and raised 5 pixels.
            mouseSprite.paintAt(viewX, viewY, g, mouseSprite.getX() + ((mapLayer.getTileWidth() - mouseSprite.getWidth()) / 2), mouseSprite.getY() - 5);
            if (menuCursor.open) {
                menuCursor.draw(g);
            }
            if (upgradeCursor.open) {
                upgradeCursor.draw(g);
            }
            // The minimap uses 3 pixels per tile plus a frame of 3 pixels on each side, sits near
            // the bottom-right corner above the bar, and has its frame drawn by drawTiledFrame
            // from a 60 by 60 image.
            if (showPanelFlag != 0) {
                panelX = screenWidth - ((TileMap.cols * 3) + 5);
                panelY = screenHeight - ((TileMap.rows * 3) + 28);
                drawTiledFrame(g, (TileMap.cols * 3) + 6, (TileMap.rows * 3) + 6, 60, 60, panelX - 3, panelY - 3, backImage);
                if (moveLayer != null) {
                  moveLayer.renderMinimap(scrollX, scrollY, g);
                }
                int dx1 = 0;
                int dy1 = 0;
                // Each row is {source x, source y, width, height} of one arrow inside arrowImage
                // for direction 1 to 4. The clip shows just that arrow at the marker, shifted 2
                // pixels across the direction of travel.
                int[][] enterRects = {
                    {12, 1, 7, 5},
                    {0, 1, 7, 5},
                    {7, 0, 5, 7},
                    {19, 0, 5, 7}
                };
                if (enterDirIndex == 1 || enterDirIndex == 2) {
                  dx1 = -2;
                } else {
                  dy1 = -2;
                }
                g.setClip((enterOffsetX / tileScale) + panelX + dx1, (enterOffsetY / tileScale) + panelY + dy1, enterRects[enterDirIndex - 1][2], enterRects[enterDirIndex - 1][3]);
                g.drawImage(arrowImage, ((enterOffsetX / tileScale) + panelX) - enterRects[enterDirIndex - 1][0] + dx1, ((enterOffsetY / tileScale) + panelY) - enterRects[enterDirIndex - 1][1] + dy1, 20);
                int dx2 = 0;
                int dy2 = 0;
                // Same layout as enterRects with up and down swapped and left and right swapped,
                // so the exit arrow uses the graphic the entrance table gives the opposite
                // direction.
                int[][] exitRects = new int[4][];
                exitRects[0] = new int[]{0, 1, 7, 5};
                exitRects[1] = new int[]{12, 1, 7, 5};
                exitRects[2] = new int[]{19, 0, 5, 7};
                exitRects[3] = new int[]{7, 0, 5, 7};
                if (exitDirIndex == 1 || exitDirIndex == 2) {
                  dx2 = -2;
                } else {
                  dy2 = -2;
                }
                g.setClip((exitOffsetX / tileScale) + panelX + dx2, (exitOffsetY / tileScale) + panelY + dy2, exitRects[exitDirIndex - 1][2], exitRects[exitDirIndex - 1][3]);
                g.drawImage(arrowImage, ((exitOffsetX / tileScale) + panelX) - exitRects[exitDirIndex - 1][0] + dx2, ((exitOffsetY / tileScale) + panelY) - exitRects[exitDirIndex - 1][1] + dy2, 20);
                // Each monster inside the map area becomes a red 3 by 3 dot at its position
                // divided by tileScale; a monster at x 150 lands 15 pixels into the panel.
                for (int i2 = 0; i2 < monsterSortKeys.length; i2++) {
                    if (monsters[monsterSortKeys[i2][0]] != null) {
                        Enemy sprite = monsters[monsterSortKeys[i2][0]];
                        int mapW = TileMap.cols * tileSize;
                        int mapH = TileMap.rows * tileSize;
                        int relX = sprite.getX() - scrollX;
                        int relY = sprite.getY() - scrollY;
                        if (relX >= 0 && relX <= mapW && relY >= 0 && relY <= mapH) {
                            g.setClip(0, 0, screenWidth, screenHeight);
                            g.setColor(255, 0, 0);
                            g.fillRect((relX / tileScale) + panelX, (relY / tileScale) + panelY, 3, 3);
                        }
                    }
                }
                for (int i3 = 0; i3 < towers.size(); i3++) {
                    ((TutorialHint) towers.elementAt(i3)).paintMarker(scrollX, scrollY, g);
                }
                // A white outline marks the visible part of the map on the minimap, each side
                // scaled by tileScale: a 240-pixel-wide screen spans 24 minimap pixels.
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(255, 255, 255);
                g.fillRect((viewX / tileScale) + panelX, (viewY / tileScale) + panelY, screenWidth / tileScale, 1);
                g.fillRect((viewX / tileScale) + panelX, (viewY / tileScale) + panelY, 1, screenHeight / tileScale);
                g.fillRect(((viewX + screenWidth) - 1) / tileScale + panelX, (viewY / tileScale) + panelY, 1, screenHeight / tileScale);
                g.fillRect((viewX / tileScale) + panelX, ((viewY + screenHeight) - 1) / tileScale + panelY, screenWidth / tileScale, 1);
            } else {
                // Without the minimap a frame image sits at the bottom-right above the bar. The
                // badge shows when animTick % 5 is 3 or 4, so two frames out of five.
                g.setClip(0, 0, screenWidth, screenHeight);
                g.drawImage(frameImage, screenWidth, screenHeight - bottomBar.getHeight(), 40);
                if (animTick % 5 > 2) {
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.drawImage(badgeImage, screenWidth - 9, (screenHeight - bottomBar.getHeight()) - 4, 40);
                }
                animTick++;
                if (animTick > 1000) {
                    animTick = 0;
                }
            }
            // Countdown in whole seconds until the next wave: a 21000 ms delay with 4500 ms
            // elapsed shows (21000 - 4500) / 1000 = 16.
            if (waveCleared) {
                String timeText = String.valueOf(((waveDelay - System.currentTimeMillis()) + waveStartTime) / 1000L);
                System.out.println(new StringBuffer().append("t=").append(timeText).toString());
                g.setClip((screenWidth / 2) - 35, (screenHeight / 2) - 5, timeImage.getWidth(), timeImage.getHeight());
                g.drawImage(timeImage, (screenWidth / 2) - 35, (screenHeight / 2) - 5, 20);
                FontRenderer.drawName(timeText, g, ((screenWidth - FontRenderer.measureTime(timeText)) / 2), screenHeight / 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the Graphics for drawImageRegion and, while running, draws the screen for the
     * current state. The in-game overlays (pause 9, story 13, shop 15, purchase 101) draw the play
     * screen first and their panel on top.
     */
    public final void paint(Graphics g) {
        currentGraphics = g;
        if (!running) {
            return;
        }
        switch (state) {
            case 1:
                pageScreen.paint(g);
                return;
            case 2:
                drawGame(g);
                return;
            // States 3, 9 and 101 stop the music on every repaint.
            case 3:
                stopMusic();
                mainMenu.paint(g);
                return;
            case 4:
                menuView.paint(g);
                return;
            case 5:
                helpScreen.paint(g);
                return;
            case 6:
                creditsScreen.paint(g);
                return;
            case 7:
                upgradePanel.paint(g);
                return;
            case 8:
                scoreScreen.paint(g);
                return;
            case 9:
                stopMusic();
                drawGame(g);
                pauseMenu.paint(g);
                return;
            case 10:
                resultView.paint(g);
                return;
            case 12:
                modeMenu.paint(g);
                return;
            case 13:
                drawGame(g);
                storyDialog.paint(g);
                return;
            case 14:
                uploadScreen.render(g);
                return;
            case 15:
                drawGame(g);
                shopScreen.render(g);
                return;
            // Music prompt: two icons and a question in the centre, with yes on the left soft key
            // and no on the right. Anchor 17 is top and horizontal centre, 36 is bottom-left and
            // 40 is bottom-right.
            case 23:
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(16777215);
                g.drawImage(optionsScreen.openIcon, screenWidth >> 1, (screenHeight >> 1) - optionsScreen.openIcon.getHeight(), 17);
                g.drawImage(optionsScreen.mobIcon, screenWidth >> 1, (screenHeight >> 1) + 5, 17);
                g.drawString("是否开启音乐？", screenWidth >> 1, (screenHeight >> 1) + 5 + optionsScreen.mobIcon.getHeight(), 17);
                g.drawString("是", 0, screenHeight, 36);
                g.drawString("否", screenWidth, screenHeight, 40);
                return;
            // Logo: the logo screen is created on first paint. Each paint advances one frame until
            // animation.isLastFrame(0) reports true. The screen then waits until delayTicks passes
            // 3 before switching to the main menu and releasing the animation.
            case 24:
                if (logoScreen == null) {
                   logoScreen = new LogoScreen();
                }
                g.clipRect(0, 0, screenWidth, screenHeight);
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                try {
                    System.out.println(new StringBuffer().append("width=").append(screenWidth).toString());
                    System.out.println(new StringBuffer().append("height=").append(screenHeight).toString());
                    logoScreen.animation.setOrigin(screenWidth >> 1, (screenHeight >> 1) - 25);
                    if (logoScreen.animation.isLastFrame(0)) {
                        logoScreen.finished = true;
                    } else {
                        logoScreen.animation.advance();
                    }
                    logoScreen.animation.draw();
                    // 动画播放完毕后稍等几帧再进入主菜单
                    if (logoScreen.finished && ++logoScreen.delayTicks > 3) {
                        logoScreen.delayTicks = 0;
                        state = 3;
                        logoScreen.animation = null;
                        logoScreen.stopLogo();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            // Promo: the image is centred, with confirm on the left soft key and exit on the
            // right. PromoPanel is created here or in keyPressed, whichever runs first.
            case 25:
                if (promoPanel == null) {
                    promoPanel = new PromoPanel(this);
                }
                g.clipRect(0, 0, screenWidth, screenHeight);
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(16777215);
                g.drawImage(promoPanel.image, screenWidth >> 1, (screenHeight >> 1) - (promoPanel.image.getHeight() >> 1), 17);
                g.drawString("确定", 0, screenHeight, 36);
                g.drawString("退出", screenWidth, screenHeight, 40);
                return;
            // Exit confirmation: keyPressed sends the right soft key to nextState and the left one
            // back to the promo screen.
            case 26:
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(16777215);
                g.drawString("确认退出", screenWidth >> 1, screenHeight >> 1, 17);
                g.drawString("是", 0, screenHeight, 36);
                g.drawString("否", screenWidth, screenHeight, 40);
                return;
            case 101:
                stopMusic();
                drawGame(g);
                purchaseScreen.draw(g);
                return;
            default:
                return;
        }
    }

    /**
     * Centres the view on the sprite, then clamps it to the map edges. Sprite x 400 on a 240-wide
     * screen gives viewX 280, which stays if the map is at least 520 wide.
     */
    private void centerViewOn(FrameSprite sprite) {
        viewX = sprite.getX() - (screenWidth >> 1);
        viewY = sprite.getY() - (screenHeight >> 1);
        if (viewX < 0) {
            viewX = 0;
        }
        int mapW = mapLayer.getMapWidth();
        int mapH = mapLayer.getMapHeight();
        if (viewX + screenWidth >= mapW) {
            viewX = mapW - screenWidth;
        }
        if (viewY < 0) {
            viewY = 0;
        }
        if (viewY + screenHeight >= mapH) {
            viewY = mapH - screenHeight;
        }
    }

    /**
     * Dead monsters count as kills and pay killReward gold. Mode 2 also advances currentLevel.
     * Live monsters move one step instead.
     */
    private void removeDeadMonsters() {
        for (int i = 0; i < monsters.length; i++) {
            if (monsters[i] != null) {
                if (monsters[i].dead) {
                    killCount++;
                    killsThisWave++;
                    if (gameMode == 2) {
                        currentLevel++;
                    }
                    gold += killReward;
                    // Clearing the slot makes each kill count once; run() recomputes monstersAlive
                    // later in the frame.
                    monsters[i] = null;
                } else {
                    monsters[i].move();
                }
            }
        }
    }

    /**
     * Game loop on the thread started by the constructor. Each pass does the work for the current
     * state, repaints and sleeps to fill 80 ms. Only states 2, 12, 14, 15 and 101 have update
     * work. The loop ends when exitGame clears running.
     */
    public final void run() {
        long startTime = 0;
        while (running) {
            startTime = System.currentTimeMillis();
            switch (state) {
                case 2:
                    // A new wave spawns only when the previous one is gone and the full waveDelay
                    // has passed since waveStartTime.
                    if (!monstersAlive && System.currentTimeMillis() - waveStartTime >= waveDelay) {
                        waveNumber++;
                        for (int i = 0; i < monsters.length; i++) {
                            // Each slot gets a type id from MathUtil.randomOffset(101, 106); ids
                            // 101 to 106 are the monsters preloadResources loads.
                            int type = MathUtil.randomOffset(101, 106);
                            monsters[i] = loadMonster(String.valueOf(type));
                            monsters[i].index = type;
                            // Health grows with the square of the wave through the factor 1 +
                            // 3n²/7 in integer math: wave 1 stays ×1, wave 3 gives ×4 (27 / 7 = 3)
                            // and wave 5 gives ×11 (75 / 7 = 10).
                            monsters[i].setHealth(monsters[i].health * (1 + ((waveNumber * waveNumber) * 3) / 7));
                            // The base speed grows by 1 every ten waves from 3 and is capped at
                            // 10. Wave 25 gives 5; wave 70 and later give 10.
                            monsters[i].setBaseSpeed(3 + waveNumber / 10);
                            if (monsters[i].getBaseSpeed() > 10) {
                                monsters[i].setBaseSpeed(10);
                            }
                            // Each slot is placed with a distance of i body heights (widths for
                            // side entrances) plus one tile, which staggers the ten monsters along
                            // the entrance.
                            if ("up".equals(enterDirection)) {
                                monsters[i].placeAtEntrance(1, (i * monsters[i].getHeight()) + tileSize);
                            } else if ("down".equals(enterDirection)) {
                                monsters[i].placeAtEntrance(6, (i * monsters[i].getHeight()) + tileSize);
                            } else if ("left".equals(enterDirection)) {
                                monsters[i].placeAtEntrance(2, (i * monsters[i].getWidth()) + tileSize);
                            } else if ("right".equals(enterDirection)) {
                                monsters[i].placeAtEntrance(5, (i * monsters[i].getWidth()) + tileSize);
                            }
                        }
                        // Removal and movement also run here, so freshly spawned monsters take two
                        // steps in their spawn frame.
                        removeDeadMonsters();
                        monstersAlive = true;
                    }
                    removeDeadMonsters();
                    if (towers != null) {
                        for (int i2 = 0; i2 < towers.size(); i2++) {
                            ((TutorialHint) towers.elementAt(i2)).update(monsters);
                        }
                    }
                    // Key repeat for a held direction, paced by actionTicks.
                    if (gameAction != -1) {
                        actionTicks++;
                        if (actionTicks > 2) {
                            moveCursor();
                            actionTicks = 10;
                        }
                    }
                    // Null slots keep their previous Y key; drawGame skips them through its null
                    // check.
                    for (int i3 = 0; i3 < monsters.length; i3++) {
                        monsterSortKeys[i3][0] = i3;
                        if (monsters[i3] != null) {
                            monsterSortKeys[i3][1] = monsters[i3].getY() + monsters[i3].getHeight();
                        }
                    }
                    MathUtil.sortByY(monsterSortKeys);
                    // Monsters more than a tile past the map edge on the exit side count as
                    // escapes and free their slot. gameOver runs as soon as waveIndex reaches
                    // maxWaveCount, but the rest of the frame still runs.
                    if (monstersAlive) {
                        waveCleared = false;
                        if ("up".equals(exitDirection)) {
                            for (int i4 = 0; i4 < monsters.length; i4++) {
                                if (monsters[i4] != null && monsters[i4].getY() < 0 - tileSize) {
                                    waveIndex++;
                                    if (waveIndex >= maxWaveCount) {
                                        gameOver();
                                    }
                                    monsters[i4] = null;
                                }
                            }
                        } else if ("down".equals(exitDirection)) {
                            for (int i5 = 0; i5 < monsters.length; i5++) {
                                if (monsters[i5] != null && monsters[i5].getY() > mapLayer.getMapHeight() + tileSize) {
                                    waveIndex++;
                                    if (waveIndex >= maxWaveCount) {
                                        gameOver();
                                    }
                                    monsters[i5] = null;
                                }
                            }
                        } else if ("left".equals(exitDirection)) {
                            for (int i6 = 0; i6 < monsters.length; i6++) {
                                if (monsters[i6] != null && monsters[i6].getX() < 0 - tileSize) {
                                    waveIndex++;
                                    if (waveIndex >= maxWaveCount) {
                                        gameOver();
                                    }
                                    monsters[i6] = null;
                                }
                            }
                        } else if ("right".equals(exitDirection)) {
                            for (int i7 = 0; i7 < monsters.length; i7++) {
                                if (monsters[i7] != null && monsters[i7].getX() > mapLayer.getMapWidth() + tileSize) {
                                    waveIndex++;
                                    if (waveIndex >= maxWaveCount) {
                                        gameOver();
                                    }
                                    monsters[i7] = null;
                                }
                            }
                        }
                        // Recomputed after the escapes, so a wave that ended this frame is seen
                        // now.
                        monstersAlive = false;
                        for (int i8 = 0; i8 < monsters.length; i8++) {
                            if (monsters[i8] != null) {
                                monstersAlive = true;
                            }
                        }
                        // Wave bonus: 1 point, plus 2 × killReward gold and the escapes still
                        // allowed. With killReward 10, 20 allowed and 3 escaped that is 20 + 17 =
                        // 37 gold. The countdown restarts at once.
                        if (!monstersAlive) {
                            totalScore++;
                            gold += (killReward << 1) + (maxWaveCount - waveIndex);
                            waveStartTime = System.currentTimeMillis();
                            // In mode 1, every fifth wave on stage 104 ends the run with a win; on
                            // other stages it saves the slot's best score and opens the story
                            // dialog.
                            if (gameMode == 1 && waveNumber > 0 && waveNumber % 5 == 0) {
                                if (stage == 104) {
                                    saveHighScores();
                                    resultView.setWon(true);
                                    updateBestScore();
                                    saveBestScore();
                                    killsThisWave = 0;
                                    state = 10;
                                } else {
                                    storyDialog.showStory();
                                    updateBestScore();
                                    saveBestScore();
                                    killsThisWave = 0;
                                    state = 13;
                                }
                            }
                        }
                    } else {
                        // With no monsters alive the countdown stays on screen until the next
                        // spawn.
                        waveCleared = true;
                    }
                    break;
                case 12:
                    modeMenu.update();
                    break;
                case 14:
                    uploadScreen.update();
                    break;
                case 15:
                    shopScreen.update();
                    break;
                case 101:
                    purchaseScreen.processRequests();
                    break;
            }
            // Sleeps only for the unused part of the frame: 30 ms of work leaves a 50 ms sleep,
            // and work over 80 ms does not sleep at all.
            repaint();
            long endTime = System.currentTimeMillis();
            if (endTime - startTime < frameDelay) {
                try {
                    Thread.sleep(frameDelay - (endTime - startTime));
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Scrolls one tile when the sprite comes within a 60-pixel margin of a screen edge (no margin
     * on screens narrower than 176), without moving past the map. The bottom check treats the view
     * as 18 pixels shorter, matching the 18 pixels buildTileMap takes from the layer viewport, so
     * the lowest view is mapH - screenHeight + 18. Returns whether the view moved.
     */
    private boolean scrollViewIfNeeded(FrameSprite sprite) {
        boolean changed = false;
        int margin;
        if (screenWidth < 176) {
            margin = 0;
        } else {
            margin = 60;
        }
        int leftEdge = viewX + margin;
        int topEdge = viewY + margin;
        int rightEdge = (viewX + screenWidth) - margin;
        int bottomEdge = (viewY + screenHeight) - margin;
        int tile = mapLayer.getTileWidth();
        int mapW = mapLayer.getMapWidth();
        int mapH = mapLayer.getMapHeight();
        if (sprite.getX() < leftEdge && viewX > 0) {
            viewX -= tile;
            if (viewX < 0) {
                viewX = 0;
            }
            changed = true;
        }
        if (sprite.getX() + sprite.getWidth() > rightEdge && viewX + screenWidth < mapW) {
            viewX += tile;
            if (viewX + screenWidth >= mapW) {
                viewX = mapW - screenWidth;
            }
            changed = true;
        }
        if (sprite.getY() < topEdge && viewY > 0) {
            viewY -= tile;
            if (viewY < 0) {
                viewY = 0;
            }
            changed = true;
        }
        if (sprite.getY() + sprite.getHeight() > bottomEdge && viewY + screenHeight - 18 < mapH) {
            viewY += tile;
            if (viewY + screenHeight - 18 >= mapH) {
                viewY = (mapH - screenHeight) + 18;
            }
            changed = true;
        }
        return changed;
    }

    /**
     * Any key release during play stops the cursor repeat.
     */
    protected final void keyReleased(int keyCode) {
        if (state == 2) {
            gameAction = -1;
            actionTicks = 0;
        }
    }

    /**
     * Sends each key to the handler of the current state and ignores keys once running is false.
     * Play keys are handled here: the soft keys open the upgrade panel or the pause menu, and key
     * 9 toggles the minimap. Directions and fire go to the build picker, then the upgrade picker,
     * then the map cursor, in that priority.
     */
    protected final void keyPressed(int keyCode) {
        if (!running) {
            return;
        }
        switch (state) {
            case 1:
                pageScreen.handleKey(keyCode);
                return;
            case 2:
                if (keyCode == keyRight) {
                    System.out.println("gamekey-right");
                    // The levels held now become the floor for downgrades in the upgrade panel,
                    // and the countdown left is stored so it can be rebased later.
                    minSpeedLevel = speedLevel;
                    minRangeLevel = rangeLevel;
                    minPowerLevel = powerLevel;
                    minMoneyLevel = moneyLevel;
                    remainingTime = (waveDelay - System.currentTimeMillis()) + waveStartTime;
                    state = 7;
                    waveCleared = false;
                    return;
                } else if (keyCode == keyLeft) {
                    System.out.println("gamekey-left");
                    pauseMenu.resetSelection(0);
                    remainingTime = (waveDelay - System.currentTimeMillis()) + waveStartTime;
                    state = 9;
                    waveCleared = false;
                    return;
                } else {
                    // The '9' key toggles the minimap.
                    if (keyCode == KEY_NUM9) {
                        if (showPanelFlag == 0) {
                            showPanelFlag = 1;
                        } else {
                            showPanelFlag = 0;
                        }
                    }
                    // Key 9 is not consumed: it still goes through getGameAction and may move the
                    // cursor.
                    gameAction = getGameAction(keyCode);
                    // Highlight states are reset to their defaults on each key, then the pressed
                    // direction sets its own highlighted state.
                    if (menuCursor.open) {
                        menuCursor.setUpState(3);
                        menuCursor.setDownState(0);
                        menuCursor.setLeftState(2);
                        menuCursor.setRightState(5);
                        menuCursor.setCenterState(4);
                        switch (gameAction) {
                            case UP:
                                // Down then up returns to the centre (4 becomes 0); from any other
                                // highlight, up selects 2.
                                if (menuState == 4) {
                                    menuState = 0;
                                } else {
                                    menuState = 2;
                                }
                                if (menuState == 0) {
                                    menuCursor.setCenterState(12);
                                } else {
                                    menuCursor.setUpState(11);
                                }
                                menuCursor.moveUp();
                                updateMenuHint();
                                return;
                            case LEFT:
                                if (menuState == 1) {
                                    menuState = 0;
                                } else {
                                    menuState = 3;
                                }
                                if (menuState == 0) {
                                    menuCursor.setCenterState(12);
                                } else {
                                    menuCursor.setLeftState(10);
                                }
                                menuCursor.moveLeft();
                                updateMenuHint();
                                return;
                            case RIGHT:
                                if (menuState == 3) {
                                    menuState = 0;
                                } else {
                                    menuState = 1;
                                }
                                if (menuState == 0) {
                                    menuCursor.setCenterState(12);
                                } else {
                                    menuCursor.setRightState(13);
                                }
                                menuCursor.moveRight();
                                updateMenuHint();
                                return;
                            case DOWN:
                                if (menuState == 2) {
                                    menuState = 0;
                                } else {
                                    menuState = 4;
                                }
                                if (menuState == 0) {
                                    menuCursor.setCenterState(12);
                                } else {
                                    menuCursor.setDownState(8);
                                }
                                menuCursor.moveDown();
                                updateMenuHint();
                                return;
                            case FIRE:
                                // 确定键 - 在光标位置建造防御塔
                                if (menuState == 0) {
                                    menuCursor.setCenterState(12);
                                }
                                menuCursor.open = false;
                                cursorRingRadius = 0;
                                // The centre cancels. The directions map to tower ids: up 300,
                                // down 100, left 200, right 400.
                                if (menuCursor.getState() == PickerCursor.DIR_CENTER) {
                                    menuState = 0;
                                } else {
                                    String towerName = "";
                                    if (menuCursor.getState() == PickerCursor.DIR_UP) {
                                        towerName = "300";
                                    } else if (menuCursor.getState() == PickerCursor.DIR_DOWN) {
                                        towerName = "100";
                                    } else if (menuCursor.getState() == PickerCursor.DIR_LEFT) {
                                        towerName = "200";
                                    } else if (menuCursor.getState() == PickerCursor.DIR_RIGHT) {
                                        towerName = "400";
                                    }
                                    // The tower is loaded before the price check, so
                                    // towerIdCounter advances even when the build is not
                                    // affordable.
                                    TutorialHint newTower = loadTower(towerName);
                                    // Placement goes ahead only when gold covers the tower's
                                    // price. The tower's bottom edge is aligned with the cursor's
                                    // bottom edge.
                                    if (gold >= newTower.getPrice()) {
                                        newTower.setPosition(mouseSprite.getX(), mouseSprite.getY() - (newTower.getHeight() - mouseSprite.getHeight()));
                                        towers.addElement(newTower);
                                        gold -= newTower.getPrice();
                                        // 按 Y 坐标冒泡排序，保证绘制顺序
                                        for (int i = 0; i < towers.size(); i++) {
                                            int sorted = 0;
                                            for (int j = towers.size() - 2; j >= i; j--) {
                                                FrameSprite tower2 = (TutorialHint) towers.elementAt(j + 1);
                                                FrameSprite tower3 = (TutorialHint) towers.elementAt(j);
                                                if (tower2.getY() < tower3.getY()) {
                                                    towers.setElementAt(tower3, j + 1);
                                                    towers.setElementAt(tower2, j);
                                                    sorted = 1;
                                                }
                                            }
                                            // A new tower appended at the end reaches its place in
                                            // the first pass, and the second pass finds no swap
                                            // and ends the sort.
                                            if (sorted == 0) {
                                                break;
                                            }
                                        }
                                    }
                                    menuState = 0;
                                    hintText = "";
                                    // Re-runs the hit test so the cursor reports the new tower, or
                                    // the unchanged tile when nothing was built.
                                    moveCursor();
                                    return;
                                }
                                return;
                            default:
                                return;
                        }
                    } else if (upgradeCursor.open) {
                        upgradeCursor.setUpState(1);
                        upgradeCursor.setLeftState(6);
                        upgradeCursor.setRightState(7);
                        upgradeCursor.setCenterState(4);
                        switch (gameAction) {
                            case UP:
                                // 上 - 升级防御塔
                                upgradeState = 2;
                                // upgradeState was set to 2 just above, so up always sets the
                                // upgrade highlight.
                                if (upgradeState == 0) {
                                    upgradeCursor.setCenterState(12);
                                } else {
                                    upgradeCursor.setUpState(9);
                                }
                                upgradeCursor.moveUp();
                                updateUpgradeHint();
                                return;
                            case LEFT:
                                // 左 - 出售防御塔
                                if (upgradeState == 3) {
                                    upgradeState = 0;
                                } else {
                                    upgradeState = 1;
                                }
                                if (upgradeState == 0) {
                                    upgradeCursor.setCenterState(12);
                                } else {
                                    upgradeCursor.setLeftState(14);
                                }
                                upgradeCursor.moveLeft();
                                updateUpgradeHint();
                                return;
                            case RIGHT:
                                // 右 - 信息
                                if (upgradeState == 1) {
                                    upgradeState = 0;
                                } else {
                                    upgradeState = 3;
                                }
                                if (upgradeState == 0) {
                                    upgradeCursor.setCenterState(12);
                                } else {
                                    upgradeCursor.setRightState(15);
                                }
                                upgradeCursor.moveRight();
                                updateUpgradeHint();
                                return;
                            case DOWN:
                                // Down returns to the centre only from the upgrade highlight; from
                                // left or right it keeps their highlight.
                                if (upgradeState == 2) {
                                    upgradeState = 0;
                                }
                                if (upgradeState == 0) {
                                    upgradeCursor.setCenterState(12);
                                } else if (upgradeState == 1) {
                                    upgradeCursor.setLeftState(14);
                                } else if (upgradeState == 3) {
                                    upgradeCursor.setRightState(15);
                                }
                                upgradeCursor.moveDown();
                                updateUpgradeHint();
                                return;
                            case FIRE:
                                // 确定键 - 执行升级/出售/信息
                                if (upgradeState == 0) {
                                    upgradeCursor.setCenterState(12);
                                }
                                upgradeCursor.open = false;
                                if (upgradeCursor.getState() == PickerCursor.DIR_CENTER) {
                                    upgradeState = 2;
                                    return;
                                }
                                // Upgrade replaces the tower at the same index and position with a
                                // new one loaded from labels[0] when gold covers labels[1]. labels
                                // null means the tower is at its last level, and nothing happens.
                                if (upgradeCursor.getState() == PickerCursor.DIR_UP) {
                                    String[] labels = selectedTower.getLabels();
                                    if (labels != null && gold >= Integer.parseInt(labels[1])) {
                                        int px = selectedTower.getX();
                                        int py = selectedTower.getY();
                                        TutorialHint upgraded = loadTower(labels[0]);
                                        upgraded.setPosition(px, py);
                                        towers.setElementAt(upgraded, selectedTowerIndex);
                                        gold -= Integer.parseInt(labels[1]);
                                    }
                                } else if (upgradeCursor.getState() == PickerCursor.DIR_LEFT) {
                                    // Selling refunds 80 percent, rounded down: a price of 70
                                    // gives 56. The tower's releaseTargets gets the monsters
                                    // before the tower leaves the list.
                                    gold += (selectedTower.getPrice() * 80) / 100;
                                    TutorialHint towerToRemove = (TutorialHint) towers.elementAt(selectedTowerIndex);
                                    if (towerToRemove != null) {
                                        towerToRemove.releaseTargets(monsters);
                                    }
                                    towers.removeElementAt(selectedTowerIndex);
                                    moveCursor();
                                } else if (upgradeCursor.getState() == PickerCursor.DIR_RIGHT) {
                                    // Info opens the text page with the tower's name text.
                                    pageScreen.setText(selectedTower.getText());
                                    state = 1;
                                }
                                upgradeState = 2;
                                hintText = "";
                                moveCursor();
                                return;
                            default:
                                return;
                        }
                    } else if (gameAction == FIRE) {
                        menuCursor.setCenterState(12);
                        upgradeCursor.setCenterState(4);
                        upgradeCursor.setUpState(9);
                        // The picker is placed at the cursor's screen position, pushed one
                        // 29-pixel cell inward when it is within a cell of the left or top edge or
                        // within two cells of the right or bottom edge; x 10 becomes 39.
                        int px = mouseSprite.getX() - viewX;
                        int py = mouseSprite.getY() - viewY;
                        if (px < menuCursor.getCellWidth()) {
                            px += menuCursor.getCellWidth();
                        } else if (px > screenWidth - (menuCursor.getCellWidth() << 1)) {
                            px -= menuCursor.getCellWidth();
                        }
                        if (py < menuCursor.getCellHeight()) {
                            py += menuCursor.getCellHeight();
                        } else if (py > screenHeight - (menuCursor.getCellHeight() << 1)) {
                            py -= menuCursor.getCellHeight();
                        }
                        // On a free tile the build picker opens on its centre. On a tower the
                        // upgrade picker opens on upgrade unless isPaused reports true. On a
                        // blocked tile (-2) fire does nothing.
                        if (selectedTowerIndex == -1) {
                            menuCursor.setPosition(px, py);
                            menuCursor.open = true;
                            menuCursor.setState(PickerCursor.DIR_CENTER);
                            updateMenuHint();
                            return;
                        } else if (selectedTowerIndex >= 0) {
                            TutorialHint tower = (TutorialHint) towers.elementAt(selectedTowerIndex);
                            if (!tower.isPaused()) {
                                upgradeCursor.setPosition(px, py);
                                upgradeCursor.open = true;
                                selectedTower = (TutorialHint) towers.elementAt(selectedTowerIndex);
                                upgradeCursor.setState(PickerCursor.DIR_UP);
                                updateUpgradeHint();
                                return;
                            }
                            return;
                        } else {
                            return;
                        }
                    } else {
                        // Any other key moves the map cursor.
                        moveCursor();
                        return;
                    }
                }
            case 3:
                mainMenu.handleKey(keyCode);
                return;
            case 4:
                menuView.handleKey(keyCode);
                return;
            case 5:
                helpScreen.handleKey(keyCode);
                return;
            case 6:
                creditsScreen.handleKey(keyCode);
                return;
            case 7:
                upgradePanel.handleUpgradeKey(keyCode);
                return;
            case 8:
                // Score screen: the right soft key goes to nextState.
                if (keyCode == keyRight) {
                    state = nextState;
                    return;
                }
                return;
            case 9:
                pauseMenu.handleKey(keyCode);
                return;
            case 10:
                // Result screen: the right soft key returns to the main menu with the minimap off
                // and the mode menu's slide offset reset.
                if (keyCode == keyRight) {
                    showPanelFlag = 0;
                    ModeMenu.slideOffset = 0;
                    state = 3;
                    return;
                }
                return;
            case 12:
                modeMenu.handleKey(keyCode);
                return;
            case 13:
                storyDialog.handleKey(keyCode);
                return;
            case 14:
                uploadScreen.handleKey(keyCode);
                return;
            case 15:
                shopScreen.handleKey(keyCode);
                return;
            case 23:
                optionsScreen.onOptionSelected(keyCode);
                return;
            case 24:
                return;
            case 25:
                if (promoPanel == null) {
                    promoPanel = new PromoPanel(this);
                }
                promoPanel.handlePromoKey(keyCode);
                return;
            case 26:
                if (keyCode == keyRight) {
                    state = nextState;
                    return;
                } else if (keyCode == keyLeft) {
                    state = 25;
                    return;
                } else {
                    return;
                }
            case 101:
                purchaseScreen.handleInput(keyCode);
                return;
            default:
                return;
        }
    }

    /**
     * Works only while both pickers are closed. It moves the cursor one tile in the held direction
     * when the move stays inside the map, then finds what is under it and sets selectedTowerIndex,
     * the cursor frames and the hint. With no direction held it just refreshes that state.
     */
    private void moveCursor() {
        if (!menuCursor.open && !upgradeCursor.open) {
            switch (gameAction) {
                case UP:
                    System.out.println("UP");
                    System.out.println(new StringBuffer().append("getY=").append(mouseSprite.getY()).toString());
        
                    // 检查Y坐标减去半个 tile 高度后是否大于0，确保不会越界
                    // 1. mouseSprite.getY() - mapLayer.getTileHeight() / 2：计算移动后的Y坐标
                    // 2. > 0：检查移动后的坐标是否大于0，确保不会超出地图上边界
                    if (mouseSprite.getY() - (mapLayer.getTileHeight() / 2) > 0) {
                        // 上移一格，在Y坐标上减去一个tile的高度
                        mouseSprite.translate(0, -mapLayer.getTileHeight());
                        // 如果需要，滚动视图
                        scrollViewIfNeeded(mouseSprite);
                    }
                    break;
                case LEFT:
                    System.out.println("LEFT");
                    System.out.println(new StringBuffer().append("sprmousex").append(mouseSprite.getX()).toString());
                    // Same half-tile test as for up: at x 30 with 30-pixel tiles, 15 > 0 allows a
                    // move to 0; at x 0 it does not.
                    if (mouseSprite.getX() - (mapLayer.getTileWidth() / 2) > 0) {
                        // 左移一格
                        mouseSprite.translate(-mapLayer.getTileWidth(), 0);
                        // 如果需要，滚动视图
                        scrollViewIfNeeded(mouseSprite);
                    }
                    break;
                case RIGHT:
                    System.out.println("RIGHT");
                    System.out.println(new StringBuffer().append("sprmousex").append(mouseSprite.getX()).toString());
                    // Right and down step only if the new tile still fits: on a 600-pixel map, x
                    // 540 gives 585 < 600 and moves to 570; from 570 the cursor stays.
                    if (mouseSprite.getX() + ((mapLayer.getTileWidth() * 3) / 2) < mapLayer.getMapWidth()) {
                        // 右移一格
                        mouseSprite.translate(mapLayer.getTileWidth(), 0);
                        // 如果需要，滚动视图
                        scrollViewIfNeeded(mouseSprite);
                    }
                    break;
                case DOWN:
                    System.out.println("DOWN");
                    System.out.println(new StringBuffer().append("getY=").append(mouseSprite.getY()).toString());
                    if (mouseSprite.getY() + ((mapLayer.getTileHeight() * 3) / 2) < mapLayer.getMapHeight()) {
                        // 下移一格
                        mouseSprite.translate(0, mapLayer.getTileHeight());
                        scrollViewIfNeeded(mouseSprite);
                    }
                    break;
            }
            selectedTowerIndex = -1;
            // Hit test of the cursor centre against each tower's hit box, strict on every side;
            // the first match in list order wins.
            for (int i = 0; i < towers.size(); i++) {
                FrameSprite tower = (TutorialHint) towers.elementAt(i);
                if (tower != null) {
                    int cx = mouseSprite.getCenterX();
                    int cy = mouseSprite.getCenterY();
                    int tx = cx;
                    FrameSprite t1 = tower;
                    if (tx > t1.getLeft() && tx < t1.getLeft() + t1.getHitWidth() && cy > t1.getTop() && cy < t1.getTop() + t1.getHitHeight()) {
                        selectedTowerIndex = i;
                        break;
                    }
                }
            }
            // 光标所在格子或相邻格子是路径时不能种植
            if (selectedTowerIndex == -1) {
                System.out.println("tag");
                // Checks the tile and its four neighbours on the path layer by moving the cursor
                // one tile, testing isBlocked and moving it back. Each probe has to be undone in
                // the same branch or the cursor drifts.
                if (moveLayer.isBlocked(mouseSprite)) {
                    selectedTowerIndex = -2;
                }
                if (selectedTowerIndex == -1) {
                    mouseSprite.translate(0, -mapLayer.getTileHeight());
                    if (moveLayer.isBlocked(mouseSprite)) {
                        selectedTowerIndex = -2;
                    }
                    mouseSprite.translate(0, mapLayer.getTileHeight());
                }
                if (selectedTowerIndex == -1) {
                    mouseSprite.translate(0, mapLayer.getTileHeight());
                    if (moveLayer.isBlocked(mouseSprite)) {
                        selectedTowerIndex = -2;
                    }
                    mouseSprite.translate(0, -mapLayer.getTileHeight());
                }
                if (selectedTowerIndex == -1) {
                    mouseSprite.translate(-mapLayer.getTileWidth(), 0);
                    if (moveLayer.isBlocked(mouseSprite)) {
                        selectedTowerIndex = -2;
                    }
                    mouseSprite.translate(mapLayer.getTileWidth(), 0);
                }
                if (selectedTowerIndex == -1) {
                    mouseSprite.translate(mapLayer.getTileWidth(), 0);
                    if (moveLayer.isBlocked(mouseSprite)) {
                        selectedTowerIndex = -2;
                    }
                    mouseSprite.translate(-mapLayer.getTileWidth(), 0);
                }
            }
            // Hints: a free tile shows the build prompt, a blocked tile shows "cannot plant" with
            // the blocked frames, and a tower shows its stats.
            if (selectedTowerIndex == -1) {
                mouseSprite.setSequence(cursorTiles, 2, 0);
                hintText = "确定键种植";
                return;
            } else if (selectedTowerIndex == -2) {
                hintText = "不能种植";
                mouseSprite.setSequence(cursorHintTiles, 2, 0);
                return;
            } else {
                mouseSprite.setSequence(cursorTiles, 2, 0);
                TutorialHint tower = (TutorialHint) towers.elementAt(selectedTowerIndex);
                if (tower.slowing) {
                    // For towers with slowing set, power divided by 10 is shown; power 35 shows
                    // as 3.
                    hintText = new StringBuffer().append("速度: ").append(tower.getPower() / 10).toString();
                    return;
                } else {
                    hintText = new StringBuffer().append("速度").append(tower.getSpeed()).append("攻击力").append(tower.getPower()).toString();
                    return;
                }
            }
        }
    }

    /**
     * Sets the bottom hint for the upgrade picker's highlight: back, the upgrade cost from
     * labels[1] or a top-level notice when labels is null, the 80 percent sell value, or info.
     */
    private void updateUpgradeHint() {
        if (upgradeCursor.getState() == PickerCursor.DIR_CENTER) {
            hintText = "返回";
        } else if (upgradeCursor.getState() == PickerCursor.DIR_UP) {
            String[] labels = selectedTower.getLabels();
            if (labels == null) {
                hintText = "已是最高级";
            } else {
                hintText = new StringBuffer().append("升级 ").append(labels[1]).append("G").toString();
            }
        } else if (upgradeCursor.getState() == PickerCursor.DIR_LEFT) {
            hintText = new StringBuffer().append("变卖:").append((selectedTower.getPrice() * 80) / 100).toString();
        } else if (upgradeCursor.getState() == PickerCursor.DIR_RIGHT) {
            hintText = "信息";
        }
    }

    /**
     * The labels and ring radius here are fixed strings and numbers, not read from tower.txt; the
     * centre option clears the ring.
     */
    private void updateMenuHint() {
        if (menuCursor.getState() == PickerCursor.DIR_CENTER) {
            cursorRingRadius = 0;
            hintText = "返回";
        } else if (menuCursor.getState() == PickerCursor.DIR_UP) {
            cursorRingRadius = 50;
            hintText = "仙人掌 50G";
        } else if (menuCursor.getState() == PickerCursor.DIR_DOWN) {
            cursorRingRadius = 50;
            hintText = "豌豆 50G";
        } else if (menuCursor.getState() == PickerCursor.DIR_LEFT) {
            cursorRingRadius = 50;
            hintText = "杨桃 50G";
        } else if (menuCursor.getState() == PickerCursor.DIR_RIGHT) {
            cursorRingRadius = 50;
            hintText = "蘑菇 70G";
        }
    }

    /**
     * Returns null for an empty layer, which drawGame checks for. The layer viewport is the screen
     * minus the 18-pixel bottom bar. Each flash line of the form "name:1,2,3" adds an animation;
     * lines of one character or less after trimming are skipped, and a null split result returns
     * the map without animations.
     */
    private static TileMap buildTileMap(String layerText, String imageFile, int rows, int cols) {
        if (layerText == null || "".equals(layerText)) {
            return null;
        }
        String mapData = TextUtil.extractTag(layerText, "mapdata");
        byte[][] grid = TextUtil.parseByteGrid(mapData, rows, cols);
        TileMap tileMap=new TileMap(ImageCache.loadImage(new StringBuffer().append("/image/").append(imageFile).toString()), tileSize, tileSize, grid, screenWidth, screenHeight - 18);
        String flash = TextUtil.extractTag(layerText, "flash");
        String[] lines = TextUtil.split(flash, '\n');
        if (lines == null) {
            return tileMap;
        }
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].trim().length() > 1) {
                String[] pair = TextUtil.split(lines[i].trim(), ':');
                tileMap.addAnimation(pair[0], TextUtil.splitInts(pair[1], ','));
            }
        }
        return tileMap;
    }

    // 预加载所有防御塔和怪物资源，同时更新加载进度
    private void preloadResources() {
        // The results are thrown away. The calls fill towerCache and npcCache with every tower
        // from 100 to 403 and monsters 101 to 106 while moving the loading bar from 15 to 95, and
        // each tower load uses up a towerIdCounter value.
        loadTower("100");
        modeMenu.loadingBar.setValue(15);
        repaint();
        loadTower("101");
        loadTower("102");
        modeMenu.loadingBar.setValue(20);
        repaint();
        loadTower("103");
        modeMenu.loadingBar.setValue(25);
        repaint();
        loadTower("200");
        modeMenu.loadingBar.setValue(30);
        repaint();
        loadTower("201");
        modeMenu.loadingBar.setValue(35);
        repaint();
        loadTower("202");
        loadTower("203");
        modeMenu.loadingBar.setValue(40);
        repaint();
        modeMenu.loadingBar.setValue(45);
        repaint();
        loadTower("300");
        modeMenu.loadingBar.setValue(50);
        repaint();
        loadTower("301");
        loadTower("302");
        modeMenu.loadingBar.setValue(55);
        repaint();
        loadTower("303");
        modeMenu.loadingBar.setValue(60);
        repaint();
        modeMenu.loadingBar.setValue(65);
        repaint();
        loadTower("400");
        modeMenu.loadingBar.setValue(70);
        repaint();
        loadTower("401");
        modeMenu.loadingBar.setValue(75);
        repaint();
        loadTower("402");
        modeMenu.loadingBar.setValue(80);
        repaint();
        loadTower("403");
        modeMenu.loadingBar.setValue(85);
        repaint();
        loadMonster("101");
        loadMonster("102");
        loadMonster("103");
        modeMenu.loadingBar.setValue(90);
        repaint();
        loadMonster("104");
        loadMonster("105");
        loadMonster("106");
        modeMenu.loadingBar.setValue(95);
        repaint();
        // The raw tower file text is no longer needed once every section is in towerCache.
        TextUtil.removeCached("/file/tower.txt");
    }

    /**
     * Resets towers, monsters, counters and upgrade levels, then loads the starting map and all
     * resources while advancing the loading bar. It ends by showing state 5 with nextState 2.
     */
    public final void startNewGame() {
        towers.removeAllElements();
        upgradeCursor.open = false;
        menuCursor.open = false;
        // Both modes start with 200 gold, so the clamp below leaves it at 200.
        if (gameMode == 1) {
            maxWaveCount = 20;
            gold = 200;
        } else {
            maxWaveCount = 50;
            gold = 200;
            waveNumber = 0;
        }
        cursorRingRadius = 0;
        for (int i = 0; i < monsters.length; i++) {
            monsters[i] = null;
        }
        monstersAlive = false;
        selectedTowerIndex = -2;
        if (gold >= 200) {
            gold = 200;
        }
        // The difficulty slot sets the starting waveNumber, overriding the mode-2 reset above;
        // slot 2 starts at 1, so its first wave is wave 2.
        switch (selectedTowerType) {
            case 1:
                waveNumber = 0;
                break;
            case 2:
                waveNumber = 1;
                break;
            case 3:
                waveNumber = 2;
                break;
        }
        waveIndex = 0;
        killCount = 0;
        totalScore = 0;
        speedLevel = 1;
        rangeLevel = 1;
        powerLevel = 1;
        moneyLevel = 1;
        // A delta of 0 skips both branches and applies the level-1 table values without any cost.
        adjustSpeedLevel(0);
        adjustRangeLevel(0);
        adjustPowerLevel(0);
        adjustMoneyLevel(0);
        hintText = "";
        modeMenu.loadingBar.setValue(5);
        repaint();
        if (gameMode == 1) {
            loadMap(100);
        } else {
            loadMap(defaultStage);
        }
        modeMenu.loadingBar.setValue(10);
        repaint();
        preloadResources();
        // The first wave comes a full waveDelay after loading ends.
        waveStartTime = System.currentTimeMillis();
        modeMenu.loadingBar.setValue(100);
        repaint();
        nextState = 2;
        /*
         * 开局
         */
        state = 5;
    }

    /**
     * Restores a game from tower_defend1 (mode 1) or tower_defend2 (mode 2), or starts a new game
     * when that store is empty. Record 1 holds saveGame's '#' fields: gold, stage, waveNumber,
     * cursor y, maxWaveCount, waveIndex, killCount, then the money, speed, power and range levels,
     * cursor x, totalScore and the difficulty slot. Record 2 holds the towers as "id,x,y" joined
     * by '#'. Play resumes in state 2 with a fresh countdown.
     */
    public final void loadSavedGame() {
        towers.removeAllElements();
        upgradeCursor.open = false;
        menuCursor.open = false;
        cursorRingRadius = 0;
        String modeName;
        if (gameMode == 1) {
            modeName = "tower_defend1";
        } else {
            modeName = "tower_defend2";
        }
        saveStore.open(modeName);
        if (!saveStore.hasRecords()) {
            startNewGame();
            return;
        }
        selectedTowerIndex = -2;
        String gameData = saveStore.readRecord(1);
        int[] fields = TextUtil.splitInts(gameData, '#');
        gold = fields[0];
        stage = fields[1];
        // A stored 0 stays 0, and any other value is kept as it is.
        waveNumber = fields[2] - 1 < 0 ? 0 : fields[2];
        maxWaveCount = fields[4];
        waveIndex = fields[5];
        killCount = fields[6];
        moneyLevel = fields[7];
        speedLevel = fields[8];
        powerLevel = fields[9];
        rangeLevel = fields[10];           
        totalScore = fields[12];
        selectedTowerType = fields[13];
        // Applies the loaded levels' table values; with a delta of 0 nothing is charged.
        adjustSpeedLevel(0);
        adjustPowerLevel(0);
        adjustRangeLevel(0);
        adjustMoneyLevel(0);
        modeMenu.loadingBar.setValue(5);
        repaint();
        loadMap(stage);
        modeMenu.loadingBar.setValue(10);
        repaint();
        preloadResources();
        String towerData = saveStore.readRecord(2);
        if (towerData != null) {
            String[] towerEntries = TextUtil.split(towerData, '#');
            for (int i = 0; i < towerEntries.length; i++) {
                int[] towerFields = TextUtil.splitInts(towerEntries[i], ',');
                TutorialHint tower = loadTower(String.valueOf(towerFields[0]));
                // clearPause is called on each restored tower before it is positioned.
                tower.clearPause();
                tower.setPosition(towerFields[1], towerFields[2]);
                towers.addElement(tower);
            }
        }
        mouseSprite.setPosition(fields[11], fields[3]);
        moveCursor();
        centerViewOn(mouseSprite);
        state = 2;
        waveStartTime = System.currentTimeMillis();
        modeMenu.loadingBar.setValue(100);
        repaint();
    }

    /**
     * Saves the high scores and settings first, then writes the two records loadSavedGame reads.
     * Record 1 gets 14 '#' fields, with cursor y in field 3 and x in field 11. Record 2 gets the
     * towers as "label,x,y" joined by '#', and loadSavedGame passes each label back to loadTower
     * as the tower id.
     */
    public final void saveGame() {
        saveHighScores();
        String modeName;
        if (gameMode == 1) {
            modeName = "tower_defend1";
        } else {
            modeName = "tower_defend2";
        }
        saveStore.open(modeName);
        StringBuffer buffer = new StringBuffer();
        buffer.append(new StringBuffer().append(String.valueOf(gold)).append("#").toString());
        buffer.append(new StringBuffer().append(String.valueOf(stage)).append("#").toString());
        buffer.append(new StringBuffer().append(String.valueOf(waveNumber)).append("#").toString());
        buffer.append(new StringBuffer().append(String.valueOf(mouseSprite.getY())).append("#").toString());
        buffer.append(new StringBuffer().append(String.valueOf(maxWaveCount)).append("#").toString());
        buffer.append(new StringBuffer().append(String.valueOf(waveIndex)).append("#").toString());
        buffer.append(new StringBuffer().append(String.valueOf(killCount)).append("#").toString());
        buffer.append(new StringBuffer().append(String.valueOf(moneyLevel)).append("#").toString());
        buffer.append(new StringBuffer().append(String.valueOf(speedLevel)).append("#").toString());
        buffer.append(new StringBuffer().append(String.valueOf(powerLevel)).append("#").toString());
        buffer.append(new StringBuffer().append(String.valueOf(rangeLevel)).append("#").toString());
        buffer.append(new StringBuffer().append(String.valueOf(mouseSprite.getX())).append("#").toString());
        buffer.append(new StringBuffer().append(String.valueOf(totalScore)).append("#").toString());
        buffer.append(selectedTowerType);
        saveStore.writeRecord(1, buffer.toString());
        // The buffer is reused for the tower record; with no towers, record 2 gets an empty
        // string.
        buffer.setLength(0);
        for (int i = 0; i < towers.size(); i++) {
            TutorialHint tower = (TutorialHint) towers.elementAt(i);
            buffer.append(new StringBuffer().append(String.valueOf(tower.getLabel())).append(",").append(tower.getX()).append(",").append(tower.getY()).toString());
            if (i < towers.size() - 1) {
                buffer.append("#");
            }
        }
        saveStore.writeRecord(2, buffer.toString());
    }

    /**
     * Inserts killCount into the descending table at the first entry it strictly beats, shifting
     * lower entries down and dropping the last: [50, 30, 10, ...] with 40 kills becomes [50, 40,
     * 30, 10, ...]. A tie or a lower count changes nothing. Both tables are rewritten either way,
     * then the settings.
     */
    private void saveHighScores() {
        int insertionIndex = -1;
        for (int i = 0; i < highScores.length; i++) {
            if (killCount > highScores[i] && insertionIndex < 0) {
                insertionIndex = i;
                for (int j = highScores.length - 1; j >= insertionIndex + 1; j--) {
                    highScores[j] = highScores[j - 1];
                    highScoreDates[j] = highScoreDates[j - 1];
                }
                highScores[insertionIndex] = killCount;
                Calendar cal = Calendar.getInstance();
                // Date as two-digit year, month and day. Calendar field 1 is YEAR, field 2 is
                // MONTH counted from 0 (hence the + 1) and field 5 is DAY_OF_MONTH; single-digit
                // months and days are not zero-padded.
                highScoreDates[insertionIndex] = new StringBuffer().append(String.valueOf(String.valueOf(cal.get(1)).substring(2, 4))).append("/").append(cal.get(2) + 1).append("/").append(cal.get(5)).toString();
                break;
            }
        }
        saveStore.open("tower_defend3");
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < highScores.length; i++) {
            buffer.append(highScores[i]);
            if (i < highScores.length - 1) {
                buffer.append("#");
            }
        }
        saveStore.writeRecord(1, buffer.toString());
        StringBuffer buffer1 = new StringBuffer();
        for (int i = 0; i < highScoreDates.length; i++) {
            buffer1.append(highScoreDates[i]);
            if (i < highScoreDates.length - 1) {
                buffer1.append("#");
            }
        }
        saveStore.writeRecord(2, buffer1.toString());
        saveSettings();
    }

    /**
     * The arrays are replaced by whatever the store holds, so their lengths follow the stored
     * data. The scores screen receives them, and the settings load afterwards.
     */
    public final void loadHighScores() {
        saveStore.open("tower_defend3");
        if (saveStore.hasRecords()) {
            String scoreData = saveStore.readRecord(1);
            highScores = TextUtil.splitInts(scoreData, '#');
            String dateData = saveStore.readRecord(2);
            highScoreDates = TextUtil.split(dateData, '#');
        }
        scoreScreen.setItems(highScores, highScoreDates);
        loadSettings();
    }
    /**
     * Loss path: records the high score and shows the result screen as lost. run() calls it when
     * escapes reach the limit.
     */
    private void gameOver() {
        saveHighScores();
        resultView.setWon(false);
        state = 10;
    }
    
    /**
     * Moves the speed level by one step and applies it. A negative delta refunds the cost of the
     * level being left, never going below minSpeedLevel. A positive delta buys the next level when
     * the table has it, the cap of 5 is not reached and totalScore covers the cost. A delta of 0
     * just applies the current level. With lv3 = "40,12", going from 2 to 3 costs 40 points and
     * sets baseSpeed to 12.
     */
    public final void adjustSpeedLevel(int delta) {
        if (delta < 0) {
            speedLevel--;
            if (speedLevel < minSpeedLevel) {
                speedLevel = minSpeedLevel;
                return;
            } else {
                totalScore += getUpgradeCost(1, speedLevel + 1);
            }
        } else if (delta > 0) {
            if (speedLevel >= 5) {
                return;
            }
            speedLevel++;
            if (speedUpgrades.get(new StringBuffer().append("lv").append(speedLevel).toString()) == null || getUpgradeCost(1, speedLevel) > totalScore) {
                speedLevel--;
                return;
            } else {
                totalScore -= getUpgradeCost(1, speedLevel);
            }
        }
        int[] values = TextUtil.splitInts((String) speedUpgrades.get(new StringBuffer().append("lv").append(speedLevel).toString()), ',');
        TutorialHint.baseSpeed = values[1];
    }
    /**
     * Same rules as adjustSpeedLevel with a cap of 10; the value goes to TutorialHint.baseRange.
     */
    public final void adjustRangeLevel(int delta) {
        if (delta < 0) {
            rangeLevel--;
            if (rangeLevel < minRangeLevel) {
                rangeLevel = minRangeLevel;
                return;
            } else {
                totalScore += getUpgradeCost(2, rangeLevel + 1);
            }
        } else if (delta > 0) {
            if (rangeLevel >= 10) {
                return;
            }
            rangeLevel++;
            if (rangeUpgrades.get(new StringBuffer().append("lv").append(rangeLevel).toString()) == null || getUpgradeCost(2, rangeLevel) > totalScore) {
                rangeLevel--;
                return;
            } else {
                totalScore -= getUpgradeCost(2, rangeLevel);
            }
        }
        int[] values = TextUtil.splitInts((String) rangeUpgrades.get(new StringBuffer().append("lv").append(rangeLevel).toString()), ',');
        TutorialHint.baseRange = values[1];
    }
    /**
     * Same rules as adjustSpeedLevel with a cap of 10; the value goes to TutorialHint.basePower.
     */
    public final void adjustPowerLevel(int delta) {
        if (delta < 0) {
            powerLevel--;
            if (powerLevel < minPowerLevel) {
                powerLevel = minPowerLevel;
                return;
            } else {
                totalScore += getUpgradeCost(3, powerLevel + 1);
            }
        } else if (delta > 0) {
            if (powerLevel >= 10) {
                return;
            }
            powerLevel++;
            if (powerUpgrades.get(new StringBuffer().append("lv").append(powerLevel).toString()) == null || getUpgradeCost(3, powerLevel) > totalScore) {
                powerLevel--;
                return;
            } else {
                totalScore -= getUpgradeCost(3, powerLevel);
            }
        }
        int[] values = TextUtil.splitInts((String) powerUpgrades.get(new StringBuffer().append("lv").append(powerLevel).toString()), ',');
        TutorialHint.basePower = values[1];
    }
    /**
     * Same rules as adjustSpeedLevel with a cap of 10; the value becomes killReward, the gold paid
     * per kill.
     */
    public final void adjustMoneyLevel(int delta) {
        if (delta < 0) {
            moneyLevel--;
            if (moneyLevel < minMoneyLevel) {
                moneyLevel = minMoneyLevel;
                return;
            } else {
                totalScore += getUpgradeCost(0, moneyLevel + 1);
            }
        } else if (delta > 0) {
            if (moneyLevel >= 10) {
                return;
            }
            moneyLevel++;
            if (moneyUpgrades.get(new StringBuffer().append("lv").append(moneyLevel).toString()) == null || getUpgradeCost(0, moneyLevel) > totalScore) {
                moneyLevel--;
                return;
            } else {
                totalScore -= getUpgradeCost(0, moneyLevel);
            }
        }
        int[] values = TextUtil.splitInts((String) moneyUpgrades.get(new StringBuffer().append("lv").append(moneyLevel).toString()), ',');
        killReward = values[1];
    }
    /**
     * Type 0 is money, 1 speed, 2 range and 3 power. Returns the first number of the "lvN" entry,
     * or -1 for any other type.
     */
    public final int getUpgradeCost(int type, int x) {
        int[] values = null;
        switch (type) {
            case 0:
				values = TextUtil.splitInts((String) moneyUpgrades.get(new StringBuffer().append("lv").append(x).toString()), ',');
				break;
            case 1:
				values = TextUtil.splitInts((String) speedUpgrades.get(new StringBuffer().append("lv").append(x).toString()), ',');
				break;
            case 2:
				values = TextUtil.splitInts((String) rangeUpgrades.get(new StringBuffer().append("lv").append(x).toString()), ',');
				break;
            case 3:
                values = TextUtil.splitInts((String) powerUpgrades.get(new StringBuffer().append("lv").append(x).toString()), ',');
				break;
            default:
                break;
            }
        if (values == null) {
            return -1;
        }
        return values[0];
    }
    /**
     * Draws a region of an image on the current graphics
     * 
     * @param img -
     *            Image
     * @param sx -
     *            x coord
     * @param sy -
     *            y coord
     * @param sw -
     *            width
     * @param sh -
     *            height
     * @param dx -
     *            x coord
     * @param dy -
     *            y coord
     * @param trans -
     *            Transform
     */
    public static final void drawImageRegion(Image img, int sx, int sy, int sw, int sh, int dx, int dy, int trans) {
        // Draws through the Graphics saved by the last paint call, so it only works during or
        // after a paint; anchor 20 is top-left.
        currentGraphics.drawRegion(img, sx, sy, sw, sh, trans, dx, dy, 20);
    }
    /**
     * This draws a scaled border
     * 
     * @param g -
     *            Graphics
     * @param actual_w -
     *            Actual width of the box
     * @param actual_h -
     *            Actual height of the box
     * @param w -
     *            image width
     * @param h -
     *            image height
     * @param x -
     *            x coord
     * @param y -
     *            y coord
     * @param img -
     *            Image to scale
     */
    public static void drawTiledFrame(Graphics g, int actual_w, int actual_h, int w, int h, int x, int y, Image img) {
        // Splits the source image into a 3 by 3 grid. Corners are drawn once, the middle cells of
        // the outer rows and columns repeat along the edges, the centre cell fills the inside, and
        // partial cells are clipped. A 66-pixel box with a 60-pixel image has 20-pixel cells, so
        // the top edge gets one full middle cell plus a 6-pixel piece.
        int imgW = w;
        int imgH = h;
        w /= 3;
        h /= 3;
        int actual_width = actual_w;
        int actual_height = actual_h;
        int imgcol = 0;
        int imgrow = 0;
        g.setClip(x, y, w, h);
        g.drawImage(img, x, y, 20);
        g.setClip((x + actual_width) - w, y, w, h);
        g.drawImage(img, (x + actual_width) - imgW, y, 20);
        g.setClip(x, (y + actual_height) - h, w, h);
        g.drawImage(img, x, (y + actual_height) - imgH, 20);
        g.setClip((x + actual_width) - w, (y + actual_height) - h, w, h);
        g.drawImage(img, (x + actual_width) - imgW, (y + actual_height) - imgH, 20);
        // Each step shows the image's middle column cell by drawing the image one cell to the left
        // of the clip.
        for (actual_w = actual_width; actual_w - (w * 2) >= w; actual_w -= w) {
            // top tile
            g.setClip(x + w + imgcol, y, w, h);
            g.drawImage(img, x + imgcol, y, 20);
            // bottom tile
            g.setClip(x + w + imgcol, (y + actual_height) - h, w, h);
            g.drawImage(img, x + imgcol, (y + actual_height) - imgW, 20);
            imgcol += w;
        }
        if (actual_w > 0) {
            // top tile
            g.setClip((x + w) + imgcol, y, actual_w - (w * 2), h);
            g.drawImage(img, x + w + imgcol - w, y, 20);
            // bottom tile
            g.setClip(x + w + imgcol, (y + actual_height) - h, actual_w - (w * 2), h);
            g.drawImage(img, ((x + w) + imgcol) - w, (y + actual_height) - imgW, 20);
        }
        for (actual_h = actual_height; actual_h - (h * 2) >= h; actual_h -= h) {
            // mid-left tile
            g.setClip(x, y + h + imgrow, w, h);
            g.drawImage(img, x, y + imgrow, 20);
            // mid-right tile
            g.setClip((x + actual_width) - w, y + h + imgrow, w, h);
            g.drawImage(img, (x + actual_width) - imgW, y + imgrow, 20);
            imgrow += h;
        }
        if (actual_h > 0) {
            // mid-left tile
            g.setClip(x, y + h + imgrow, w, actual_h - (h * 2));
            g.drawImage(img, x, (y + h) + imgrow - h, 20);
            // mid-right tile
            g.setClip((x + actual_width) - w, y + h + imgrow, w, actual_h - (h * 2));
            g.drawImage(img, (x + actual_width) - imgW, ((y + h) + imgrow) - h, 20);
        }
        // Counts the whole centre cells across and down; the next three blocks fill the remaining
        // strips on the right and at the bottom, and the corner where they meet.
        int col = (actual_width - (w * 2)) / w;
        int row = (actual_height - (h * 2)) / h;
        if (col > 0 && row > 0) {
            for (int i2 = 0; i2 < col; i2++) {
                for (int j2 = 0; j2 < row; j2++) {
                    g.setClip((x + w) + (i2 * w), (y + h) + (j2 * h), w, h);
                    g.drawImage(img, x + (i2 * w), y + (j2 * h), 20);
                }
            }
        }
        if ((actual_width - (w * 2)) % w != 0) {
            for (int i3 = 0; i3 < row; i3++) {
                g.setClip((x + ((col + 1) * w)), (y + h) + (i3 * h), actual_width - (w * 2) - (col * w), h);
                g.drawImage(img, x + (col * w), y + (i3 * h), 20);
            }
        }
        if ((actual_height - (h * 2)) % h != 0) {
            for (int i4 = 0; i4 < col; i4++) {
                g.setClip((x + w) + (i4 * w), (y + ((row + 1) * h)), w, actual_height - (h * 2) - (row * h));
                g.drawImage(img, x + (i4 * w), y + (row * h), 20);
            }
        }
        if ((actual_width - (w * 2)) % w != 0 && (actual_height - (h * 2)) % h != 0) {
            g.setClip((x + ((col + 1) * w)), (y + ((row + 1) * h)), actual_width - (w * 2) - (col * w), actual_height - (h * 2) - (row * h));
            g.drawImage(img, x + (col * w), y + (row * h), 20);
        }
    }
    // returns T if the SMS was sent successfully and F if there was an error.
    public static boolean sendSms(String smsBody, String smsPhones) {
        MessageConnection smsConnection = null;
        boolean success = true;
        try {
            smsConnection = (MessageConnection) Connector.open(new StringBuffer().append("sms://").append(smsPhones).toString());
            TextMessage txtMsg = (TextMessage) smsConnection.newMessage("text");
            txtMsg.setAddress(new StringBuffer().append("sms://").append(smsPhones).toString());
            txtMsg.setPayloadText(smsBody);
            smsConnection.send(txtMsg);
        } catch (Exception e) {
            success = false;
        } finally {
            if (smsConnection != null) {
                try {
                    smsConnection.close();
                } catch (IOException ioe) {
                	ioe.printStackTrace();
                }
            }
        }
        return success;
    }
    /**
     * Writes the settings store: records 1 and 2 hold two flags as "true" or "false", record 3 the
     * five smsScores joined by '#', and records 4 to 6 three more flags.
     */
    public final void saveSettings() {
        saveStore.open("SAVE_SMS");
        String flag = "";
        StringBuffer buffer;
        flag = new StringBuffer().append(smsFlagN).toString();
        buffer = new StringBuffer();
        buffer.append(flag);
        saveStore.writeRecord(1, buffer.toString());
        flag = new StringBuffer().append(flagW).toString();
        buffer = new StringBuffer();
        buffer.append(flag);
        saveStore.writeRecord(2, buffer.toString());
        buffer = new StringBuffer();
        for (int i = 0; i < smsScores.length; i++) {
            buffer.append(smsScores[i]);
            if (i < smsScores.length - 1) {
                buffer.append("#");
            }
        }
        saveStore.writeRecord(3, buffer.toString());
        String smsSentFlagStr = new StringBuffer().append(smsSentFlag).toString();
        saveStore.writeRecord(4, smsSentFlagStr.toString());
        String smsSentFlagBb = new StringBuffer().append(smsSentFlagB).toString();
        saveStore.writeRecord(5, smsSentFlagBb.toString());
        String s = new StringBuffer().append(plotFlag).toString();
        saveStore.writeRecord(6, s.toString());
    }
    /**
     * Put all settings from the RMS into the VARs
     */
    public final void loadSettings() {
        saveStore.open("SAVE_SMS");
        // On an empty store the current values are written instead of read. Each flag is true only
        // for the exact text "true".
        if (saveStore.hasRecords()) {
            String flag = "";
            flag = saveStore.readRecord(1);
            if (flag.equals("true")) {
                smsFlagN = true;
            } else {
                smsFlagN = false;
            }
            flag = saveStore.readRecord(2);
            if (flag.equals("true")) {
                flagW = true;
            } else {
                flagW = false;
            }
            String scoreData = "";
            scoreData = saveStore.readRecord(3);
            // smsScores is replaced by the parsed array, whose length follows the stored text.
            smsScores = TextUtil.splitInts(scoreData, '#');
            for (int i = 0; i < smsScores.length; i++) {
                System.out.println(new StringBuffer().append("SMS_SCORE[").append(i).append("]: ").append(smsScores[i]).toString());
            }
            String smsSentFlagStr = "";
            smsSentFlagStr = saveStore.readRecord(4);
            System.out.println(new StringBuffer().append("\u6a21\u5f0f\u8bfb\u53d6\u6210\u529f:999").append(smsSentFlagStr).toString());
            if (smsSentFlagStr.equals("true")) {
                smsSentFlag = true;
            } else {
                smsSentFlag = false;
            }
            System.out.println(new StringBuffer().append("\u6a21\u5f0f\u8bfb\u53d6\u6210\u529f").append(smsSentFlag).toString());
            String smsSentFlagBb = "";
            smsSentFlagBb = saveStore.readRecord(5);
            if (smsSentFlagBb.equals("true")) {
                smsSentFlagB = true;
            } else {
                smsSentFlagB = false;
            }
            String xs = "";
            xs = saveStore.readRecord(6);
            if (xs.equals("true")) {
                plotFlag = true;
            } else {
                plotFlag = false;
            }
            System.out.println(new StringBuffer().append("\u5267\u60c5\u6a21\u5f0f").append(plotFlag).toString());
        } else {
            saveSettings();
        }
    }
    // Read the SMS count from the RMS
    public final void loadSmsCount() {
        try {
            System.out.println("==========loadCountSMS==========");
            RecordStore recordStore = RecordStore.openRecordStore(this.recordStoreName, true);
            // Reads the int the constructor seeded or a later write stored; a failure leaves
            // smsCount unchanged and is only printed.
            if (recordStore.getNumRecords() > 0) {
                byte[] data = recordStore.getRecord(1);
                DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
                smsCount = stream.readInt();
                stream.close();
            }
            recordStore.closeRecordStore();
            System.out.println(new StringBuffer().append("!!!load!!!!!countSMS: ").append(smsCount).toString());
            System.out.println("============end=============");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
