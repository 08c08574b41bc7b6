/*
 * Draws and drives a mode-selection screen with two levels: a top list where selectedRow is 0 and
 * the cursor is selectedColumn, and a sub-list where selectedRow picks a row. In gameMode 1 the
 * sub-list rows pick a tower type; in other modes they pick a stage id. handleKey moves the
 * cursors and records a choice in the static flags playRequested and exitRequested. update, called
 * separately, reads those flags to call game.startNewGame or game.loadSavedGame, so a confirmed
 * choice takes effect on the next update rather than inside the key handler. paint reads the same
 * selection state every frame, and covers the menu with a loading overlay while popupShown is set.
 * The constructor loads images, restores settings and copies three persisted unlock flags from
 * TowerDefenseCanvas; update sends an SMS for any pending unlock and saves the result.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ModeMenu {

    /**
     * Owning canvas; used to translate key codes into game actions, to start or load a game and to
     * load and save settings.
     */
    private TowerDefenseCanvas game;

    /**
     * Drawn at the origin with TOP|LEFT anchoring behind every menu state, before any panel is
     * tiled over it.
     */
    private Image frameImage;

    /**
     * Horizontal strip of itemWidth-wide cells. paint shifts it left by MainMenu.selected *
     * itemWidth so that the itemWidth x itemHeight clip exposes exactly one cell.
     */
    private Image titleImage;
    /**
     * Sprite sheet of text labels. Each label is shown by clipping a small window and offsetting
     * the whole image so the wanted part falls inside it.
     */
    private Image labelImage;
    /**
     * Separator line drawn between rows; its clip is a narrow centred column so the line never
     * spans the full screen.
     */
    private Image separatorImage;
    private Image backgroundImage;
    /**
     * Cursor sprite, drawn through a 9x11 clip to the left of the highlighted row.
     */
    private Image arrowImage;
    /**
     * Loading overlay parts: the text, the bar frame, and the fill that is revealed progressively
     * through a growing clip.
     */
    private Image loadingImage;
    private Image loadingBarImage;
    private Image loadingProgressImage;
    /**
     * Two-row label sheet for the gameMode 1 sub-list. A row drawn at its y shows the sheet's top
     * half (highlighted); a row drawn 13 px higher shows the lower half (normal), because the 13
     * px clip then falls on image rows 13 to 25.
     */
    private Image hardImage;
    /**
     * Same two-row layout as hardImage, used for the stage sub-list in modes other than 1.
     */
    private Image mapNameImage;

    /**
     * 0 means the top list is active. In gameMode 1 the sub-list uses rows 1 to 4; in other modes
     * it uses rows 1 to 6. In both cases the last row returns to the top list.
     */
    private int selectedRow = 0;
    private int screenWidth;
    private int screenHeight;
    /**
     * Vertical gap between the title cell and the panel below it.
     */
    private int rowGap;
    /**
     * Width and height of one title cell; paint also uses them as the title clip size.
     */
    private int itemWidth;
    private int itemHeight;

    /**
     * Width in pixels of the clip that reveals loadingProgressImage. Each overlay frame adds 12;
     * within this class, only the constructor sets it back to 0.
     */
    static int slideOffset;

    /**
     * Top-list cursor: 0 to 2 in gameMode 1 (three entries), 0 to 1 otherwise (two entries).
     */
    private int selectedColumn = 0;

    /**
     * Static handoff from handleKey to update. update clears both flags before acting, so one key
     * press triggers one start or load.
     */
    public static boolean playRequested = false;
    public static boolean exitRequested = false;
    /**
     * Set by update only around its startNewGame and loadSavedGame calls. The overlay appears only
     * if painting happens while those calls are running.
     */
    private boolean popupShown = false;

    /**
     * Loading bar; its position is recomputed on every overlay frame from the current bar width.
     */
    public ProgressBar loadingBar;

    /**
     * Purchase prompt and unlocked notice for the dream unlock. dreamPaid mirrors
     * TowerDefenseCanvas.smsSentFlag. dreamPending makes the next update send the unlock SMS.
     */
    private String dreamPurchaseText;
    private String dreamUnlockedText;
    private boolean subMenuOpen;
    private boolean dreamPaid;
    private boolean dreamPending;

    /**
     * Same triple for the hell unlock, backed by TowerDefenseCanvas.smsSentFlagB.
     */
    private String hellPurchaseText ;
    private String hellUnlockedText;
    private boolean hellOpen;
    private boolean hellPaid;
    private boolean hellPending;

    /**
     * Same pattern for the stage unlock, backed by TowerDefenseCanvas.flagW. These fields are
     * package-visible rather than private.
     */
    String deathPurchaseText;
    String stageUnlockedText;
    boolean stagePaid;
    boolean stagePending;

    /**
     * Cleared each time the sub-list is opened from the top list.
     */
    private boolean confirmArmed;

    /**
     * Text box that shows the purchase or unlocked text. It is hidden on creation, 40 px narrower
     * than the screen and shows 7 lines.
     */
    public ScrollTextBox messageBox;

    private Image confirmImage;
    private Image cancelImage;

    /**
     * Fixes layout constants, loads every menu image through ImageCache, and builds the loading
     * bar and message box. It then restores persisted settings, so the unlock flags and the box
     * text reflect earlier purchases.
     */
    public ModeMenu(TowerDefenseCanvas game) {
        this.rowGap = 10;
        this.itemWidth = 53;
        this.itemHeight = 13;
        this.selectedRow = 0;
        this.selectedColumn = 0;
        this.popupShown = false;
        // Screen size is copied once here, so paint and handleKey use the size that held at
        // construction.
        this.screenWidth = TowerDefenseCanvas.screenWidth;
        this.screenHeight = TowerDefenseCanvas.screenHeight;
        this.game = game;
        this.dreamPurchaseText = "挑战极限，需支付信息费2元，需发送1条短信，2元/条(不含通信费)，永久开启噩梦模式！";
        this.dreamUnlockedText = "噩梦模式已经开通，请继续游戏";
        this.subMenuOpen = false;
        this.dreamPaid = false;
        this.dreamPending = false;

        this.hellPurchaseText = "挑战极限，需支付信息费2元，需发送1条短信，2元/条(不含通信费)，永久开启地狱模式！";
        this.hellUnlockedText = "地狱模式已经开通，请继续游戏";
        this.hellOpen = false;
        this.hellPaid = false;
        this.hellPending = false;

        this.deathPurchaseText = "要挑战积分榜争夺奖品吗，挑战恐怖死亡模式，需支付信息费2元，需发送1条短信，2元/条(不含通信费)，永久开启游戏死亡模式！";
        this.stageUnlockedText = "您的关卡已经开通，请继续游戏";
        this.stagePaid = false;
        this.stagePending = false;

        this.confirmArmed = false;

        // Three RGB triples: white, black (new int[3] is zero-filled) and yellow, followed by the
        // bar's numeric settings.
        this.loadingBar = new ProgressBar(new int[] { 255, 255, 255 }, new int[3], new int[] { 248, 210, 30 }, 150, 5, 100);
        this.separatorImage = ImageCache.loadImage("/image/UI/LINE2.png");
        this.frameImage = ImageCache.loadImage("/image/UI/fm.png");
        this.titleImage = ImageCache.loadImage("/image/UI/TEXT01.png");
        ImageCache.loadImage("/image/UI/lasuo.png");
        this.labelImage = ImageCache.loadImage("/image/UI/text03.png");
        this.backgroundImage = ImageCache.loadImage("/image/UI/ba.png");
        this.arrowImage = ImageCache.loadImage("/image/UI/jt.png");
        this.loadingImage = ImageCache.loadImage("/image/UI/loading.png");
        this.loadingBarImage = ImageCache.loadImage("/image/UI/L1.png");
        this.loadingProgressImage = ImageCache.loadImage("/image/UI/L2.png");
        this.hardImage = ImageCache.loadImage("/image/UI/hard.png");
        this.mapNameImage = ImageCache.loadImage("/image/UI/mapname.png");
        // Starts the loading reveal from an empty clip.
        slideOffset = 0;
         ImageCache.loadImage("/image/UI/back.png");
         ImageCache.loadImage("/image/UI/ba2.png");
        this.messageBox = new ScrollTextBox();
        this.messageBox.visible = false;
        this.messageBox.setWidth(TowerDefenseCanvas.screenWidth - 40);
        this.messageBox.setVisibleLines(7);
        // Must run before the flag checks below, which read the static unlock flags that loading
        // the settings fills in.
        game.loadSettings();
        // A persisted unlock marks dream as paid; pending is cleared on both paths, so
        // construction never queues an SMS.
        if (TowerDefenseCanvas.smsSentFlag) {
            this.dreamPaid = true;
            this.dreamPending = false;
        } else {
            this.dreamPaid = false;
            this.dreamPending = false;
        }
        // The three setText calls run in the order dream, hell, stage, so the stage text is the
        // last one set.
        if (this.dreamPaid) {
            this.messageBox.setText(this.dreamUnlockedText);
        } else {
            this.messageBox.setText(this.dreamPurchaseText);
        }

        // Same restore for the hell unlock from smsSentFlagB.
        if (TowerDefenseCanvas.smsSentFlagB) {
            this.hellPaid = true;
            this.hellPending = false;
        } else {
            this.hellPaid = false;
            this.hellPending = false;
        }
        if (this.hellPaid) {
            this.messageBox.setText(this.hellUnlockedText);
        } else {
            this.messageBox.setText(this.hellPurchaseText);
        }

        // Same restore for the stage unlock from flagW.
        if (TowerDefenseCanvas.flagW) {
            this.stagePaid = true;
            this.stagePending = false;
        } else {
            this.stagePaid = false;
            this.stagePending = false;
        }
        if (this.stagePaid) {
            this.messageBox.setText(this.stageUnlockedText);
        } else {
            this.messageBox.setText(this.deathPurchaseText);
        }

        this.confirmImage = ImageCache.loadImage("/image/UI/confirm.png");
        this.cancelImage = ImageCache.loadImage("/image/UI/cancel.png");
    }

    /**
     * Renders one of three layouts: the sub-list (selectedRow not 0), the three-entry top list of
     * gameMode 1, or the two-entry top list otherwise. The loading overlay is drawn over any of
     * them when popupShown is set. Anchor 20 is TOP|LEFT and anchor 17 is TOP|HCENTER.
     */
    public final void paint(Graphics g) {
        // Resets colour and clip to the full screen, because the previous frame ended with a small
        // clip.
        g.setColor(0, 0, 0);
        g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
        if (this.selectedRow != 0) {
            g.drawImage(this.frameImage, 0, 0, 20);
            // Title cell sits just above the 140 px panel. With a 240x320 screen: x = (240-53)>>1
            // = 93 and y = ((320-140)>>1) - 10 - 13 = 67. If MainMenu.selected is 2, the strip
            // shifts 106 px left, so strip columns 106 to 158 fall in the clip.
            g.setClip((this.screenWidth - this.itemWidth) >> 1, ((this.screenHeight - 140) >> 1) - this.rowGap - 13, this.itemWidth, this.itemHeight);
            g.drawImage(this.titleImage, ((this.screenWidth - this.itemWidth) >> 1) - MainMenu.selected * this.itemWidth, ((this.screenHeight - 140) >> 1) - this.rowGap - 13, 20);
            if (TowerDefenseCanvas.gameMode == 1) {
                // 100x100 panel centred on screen. Labels lie at 4, 22, 42, 62 and 82 px below its
                // top. The row at +4 is a heading; rows 1 to 4 are at 2 + 20*row.
                TowerDefenseCanvas.drawTiledFrame(g, 100, 100, 60, 60, (this.screenWidth - 100) >> 1, (this.screenHeight - 100) >> 1, this.backgroundImage);
                // Each label is drawn 13 px above its clip, which shows the normal (lower) half of
                // the sheet. The horizontal offset selects which label lands in the clip.
                g.setClip((this.screenWidth >> 1) - 25, ((this.screenHeight - 100) >> 1) + 4, 49, 13);
                g.drawImage(this.hardImage, ((this.screenWidth >> 1) + 70) - 24, ((this.screenHeight - 100) >> 1) + 4, 17);
                g.setClip((this.screenWidth >> 1) - 16, ((this.screenHeight - 100) >> 1) + 22, 31, 13);
                g.drawImage(this.hardImage, ((this.screenWidth >> 1) + 70) - 64, (((this.screenHeight - 100) >> 1) + 22) - 13, 17);
                g.setClip((this.screenWidth >> 1) - 16, ((this.screenHeight - 100) >> 1) + 42, 31, 13);
                g.drawImage(this.hardImage, ((this.screenWidth >> 1) + 70) - 95, (((this.screenHeight - 100) >> 1) + 42) - 13, 17);
                g.setClip((this.screenWidth >> 1) - 16, ((this.screenHeight - 100) >> 1) + 62, 31, 13);
                g.drawImage(this.hardImage, ((this.screenWidth >> 1) + 70) - 126, (((this.screenHeight - 100) >> 1) + 62) - 13, 17);
                g.setClip((this.screenWidth >> 1) - 18, ((this.screenHeight - 100) >> 1) + 82, 37, 13);
                g.drawImage(this.labelImage, (this.screenWidth >> 1) + 24, (((this.screenHeight - 100) >> 1) + 82) - 13, 17);
                // Redraws the highlighted row without the 13 px lift, exposing the highlighted
                // half, and places the arrow 11 px left of the label column. Row 4 uses labelImage
                // instead of hardImage.
                switch (this.selectedRow) {
                    case 1:
                        g.setClip(((this.screenWidth >> 1) - 24) - 11, ((this.screenHeight - 100) >> 1) + 22, 9, 11);
                        g.drawImage(this.arrowImage, ((this.screenWidth >> 1) - 24) - 11, ((this.screenHeight - 100) >> 1) + 22, 20);
                        g.setClip((this.screenWidth >> 1) - 16, ((this.screenHeight - 100) >> 1) + 22, 31, 13);
                        g.drawImage(this.hardImage, ((this.screenWidth >> 1) + 70) - 64, ((this.screenHeight - 100) >> 1) + 22, 17);
                        break;
                    case 2:
                        g.setClip(((this.screenWidth >> 1) - 24) - 11, ((this.screenHeight - 100) >> 1) + 42, 9, 11);
                        g.drawImage(this.arrowImage, ((this.screenWidth >> 1) - 24) - 11, ((this.screenHeight - 100) >> 1) + 42, 20);
                        g.setClip((this.screenWidth >> 1) - 16, ((this.screenHeight - 100) >> 1) + 42, 31, 13);
                        g.drawImage(this.hardImage, ((this.screenWidth >> 1) + 70) - 95, ((this.screenHeight - 100) >> 1) + 42, 17);
                        break;
                    case 3:
                        g.setClip(((this.screenWidth >> 1) - 24) - 11, ((this.screenHeight - 100) >> 1) + 62, 9, 11);
                        g.drawImage(this.arrowImage, ((this.screenWidth >> 1) - 24) - 11, ((this.screenHeight - 100) >> 1) + 62, 20);
                        g.setClip((this.screenWidth >> 1) - 16, ((this.screenHeight - 100) >> 1) + 62, 31, 13);
                        g.drawImage(this.hardImage, ((this.screenWidth >> 1) + 70) - 126, ((this.screenHeight - 100) >> 1) + 62, 17);
                        break;
                    case 4:
                        g.setClip(((this.screenWidth >> 1) - 24) - 11, ((this.screenHeight - 100) >> 1) + 82, 9, 11);
                        g.drawImage(this.arrowImage, ((this.screenWidth >> 1) - 24) - 11, ((this.screenHeight - 100) >> 1) + 82, 20);
                        g.setClip((this.screenWidth >> 1) - 18, ((this.screenHeight - 100) >> 1) + 82, 37, 13);
                        g.drawImage(this.labelImage, (this.screenWidth >> 1) + 24, ((this.screenHeight - 100) >> 1) + 82, 17);
                }
                // Separators sit 2 px above rows 1 to 4, at panel top + 20*i - 2. The clip is an
                // 80 px column centred on screen.
                for (int i = 1; i < 5; i++) {
                    g.setClip((this.screenWidth - 80) >> 1, 0, 80, this.screenHeight);
                    g.drawImage(this.separatorImage, this.screenWidth >> 1, ((this.screenHeight - 100) >> 1) + i * 20 - 2, 17);
                }
            } else {
                // 100x140 panel. Rows sit at base + 19*k, where base = (H-128)>>1. Row 0 is a
                // heading and rows 1 to 6 are selectable. With H = 320: base = 96, so row 3 is at
                // 153.
                TowerDefenseCanvas.drawTiledFrame(g, 100, 140, 60, 60, (this.screenWidth - 100) >> 1, (this.screenHeight - 140) >> 1, this.backgroundImage);
                // Unhighlighted labels, each drawn 13 px above its clip. Clip widths vary (49, 55,
                // 43, 54, 37) to match each label's width on the sheet.
                g.setClip((this.screenWidth >> 1) - 25, (this.screenHeight - 140 + 12) >> 1, 49, 13);
                g.drawImage(this.mapNameImage, ((this.screenWidth >> 1) + 155) - 24, (this.screenHeight - 140 + 12) >> 1, 17);
                g.setClip((this.screenWidth >> 1) - 28, ((this.screenHeight - 140 + 12) >> 1) + 19, 55, 13);
                g.drawImage(this.mapNameImage, (((this.screenWidth >> 1) + 155) - 50) - 27, (((this.screenHeight - 140 + 12) >> 1) + 19) - 13, 17);
                g.setClip((this.screenWidth >> 1) - 28, ((this.screenHeight - 140 + 12) >> 1) + 38, 55, 13);
                g.drawImage(this.mapNameImage, (((this.screenWidth >> 1) + 155) - 50 - 55) - 27, (((this.screenHeight - 140 + 12) >> 1) + 38) - 13, 17);
                g.setClip((this.screenWidth >> 1) - 22 - 6, ((this.screenHeight - 140 + 12) >> 1) + 57, 43, 13);
                g.drawImage(this.mapNameImage, (((this.screenWidth >> 1) + 155) - 50 - 55 - 55) - 21 - 6, (((this.screenHeight - 140 + 12) >> 1) + 57) - 13, 17);
                g.setClip(((this.screenWidth - 54) >> 1) - 1, ((this.screenHeight - 140 + 12) >> 1) + 76, 54, 13);
                g.drawImage(this.mapNameImage, (((this.screenWidth >> 1) + 155) - 50 - 55 - 55 - 43) - 27, (((this.screenHeight - 140 + 12) >> 1) + 76) - 13, 17);
                g.setClip((this.screenWidth >> 1) - 28, ((this.screenHeight - 140 + 12) >> 1) + 95, 55, 13);
                g.drawImage(this.mapNameImage, (((this.screenWidth >> 1) + 155) - 50 - 55 - 55 - 43 - 54) - 27, (((this.screenHeight - 140 + 12) >> 1) + 95) - 13, 17);
                g.setClip((this.screenWidth >> 1) - 18, ((this.screenHeight - 140 + 12) >> 1) + 114, 37, 13);
                g.drawImage(this.labelImage, (this.screenWidth >> 1) + 24, (((this.screenHeight - 140 + 12) >> 1) + 114) - 13, 17);
                // Highlight for the selected row at base + 19*selectedRow. Rows 1 to 5 put the
                // arrow 4 px further left than row 6, whose label is the narrower labelImage
                // entry.
                switch (this.selectedRow) {
                    case 1:
                        g.setClip(((this.screenWidth >> 1) - 24) - 11 - 4, ((this.screenHeight - 140 + 12) >> 1) + (this.selectedRow * 19), 9, 11);
                        g.drawImage(this.arrowImage, ((this.screenWidth >> 1) - 24) - 11 - 4, ((this.screenHeight - 140 + 12) >> 1) + (this.selectedRow * 19), 20);
                        g.setClip((this.screenWidth >> 1) - 28, ((this.screenHeight - 140 + 12) >> 1) + (this.selectedRow * 19), 55, 13);
                        g.drawImage(this.mapNameImage, (((this.screenWidth >> 1) + 155) - 50) - 27, ((this.screenHeight - 140 + 12) >> 1) + (this.selectedRow * 19), 17);
                        break;
                    case 2:
                        g.setClip(((this.screenWidth >> 1) - 24) - 11 - 4, ((this.screenHeight - 140 + 12) >> 1) + (this.selectedRow * 19), 9, 11);
                        g.drawImage(this.arrowImage, ((this.screenWidth >> 1) - 24) - 11 - 4, ((this.screenHeight - 140 + 12) >> 1) + (this.selectedRow * 19), 20);
                        g.setClip((this.screenWidth >> 1) - 28, ((this.screenHeight - 140 + 12) >> 1) + (this.selectedRow * 19), 55, 13);
                        g.drawImage(this.mapNameImage, (((this.screenWidth >> 1) + 155) - 50 - 55) - 27, ((this.screenHeight - 140 + 12) >> 1) + (this.selectedRow * 19), 17);
                        break;
                    case 3:
                        g.setClip(((this.screenWidth >> 1) - 24) - 11 - 4, ((this.screenHeight - 140 + 12) >> 1) + (this.selectedRow * 19), 9, 11);
                        g.drawImage(this.arrowImage, ((this.screenWidth >> 1) - 24) - 11 - 4, ((this.screenHeight - 140 + 12) >> 1) + (this.selectedRow * 19), 20);
                        g.setClip((this.screenWidth >> 1) - 22 - 6, ((this.screenHeight - 140 + 12) >> 1) + (this.selectedRow * 19), 43, 13);
                        g.drawImage(this.mapNameImage, (((this.screenWidth >> 1) + 155) - 50 - 55 - 55) - 21 - 6, ((this.screenHeight - 140 + 12) >> 1) + (this.selectedRow * 19), 17);
                        break;
                    case 4:
                        g.setClip(((this.screenWidth >> 1) - 24) - 11 - 4, ((this.screenHeight - 140 + 12) >> 1) + (this.selectedRow * 19), 9, 11);
                        g.drawImage(this.arrowImage, ((this.screenWidth >> 1) - 24) - 11 - 4, ((this.screenHeight - 140 + 12) >> 1) + (this.selectedRow * 19), 20);
                        g.setClip((this.screenWidth >> 1) - 27, ((this.screenHeight - 140 + 12) >> 1) + (this.selectedRow * 19), 54, 13);
                        g.drawImage(this.mapNameImage, (((this.screenWidth >> 1) + 155) - 50 - 55 - 55 - 43) - 27, ((this.screenHeight - 140 + 12) >> 1) + (this.selectedRow * 19), 17);
                        break;
                    case 5:
                        g.setClip(((this.screenWidth >> 1) - 24) - 11 - 4, ((this.screenHeight - 140 + 12) >> 1) + (this.selectedRow * 19), 9, 11);
                        g.drawImage(this.arrowImage, ((this.screenWidth >> 1) - 24) - 11 - 4, ((this.screenHeight - 140 + 12) >> 1) + (this.selectedRow * 19), 20);
                        g.setClip((this.screenWidth >> 1) - 28, ((this.screenHeight - 140 + 12) >> 1) + (this.selectedRow * 19), 55, 13);
                        g.drawImage(this.mapNameImage, ((((this.screenWidth >> 1) + 155) - 50 - 55 - 55) - 43 - 54) - 27, ((this.screenHeight - 140 + 12) >> 1) + (this.selectedRow * 19), 17);
                        break;
                    case 6:
                        g.setClip(((this.screenWidth >> 1) - 24) - 11, ((this.screenHeight - 140 + 12) >> 1) + (this.selectedRow * 19), 9, 11);
                        g.drawImage(this.arrowImage, ((this.screenWidth >> 1) - 24) - 11, ((this.screenHeight - 140 + 12) >> 1) + (this.selectedRow * 19), 20);
                        g.setClip((this.screenWidth >> 1) - 18, ((this.screenHeight - 140 + 12) >> 1) + (this.selectedRow * 19), 37, 13);
                        g.drawImage(this.labelImage, (this.screenWidth >> 1) + 24, ((this.screenHeight - 140 + 12) >> 1) + (this.selectedRow * 19), 17);
                        break;
                }
                // (H-136)>>1 is 4 less than the row base, so each separator lands 4 px above row
                // i.
                for (int i = 1; i < 7; i++) {
                    g.setClip((this.screenWidth >> 1) - 42, 0, 84, this.screenHeight);
                    g.drawImage(this.separatorImage, this.screenWidth >> 1, ((this.screenHeight - 140 + 4) >> 1) + i * 19, 17);
                }
            }
        } else if (TowerDefenseCanvas.gameMode == 1) {

            g.drawImage(this.frameImage, 0, 0, 20);
            g.setClip((this.screenWidth - this.itemWidth) >> 1, ((this.screenHeight - 60) >> 1) - this.rowGap - 13, this.itemWidth, this.itemHeight);
            g.drawImage(this.titleImage, ((this.screenWidth - this.itemWidth) >> 1) - MainMenu.selected * this.itemWidth, ((this.screenHeight - 60) >> 1) - this.rowGap - 13, 20);

            TowerDefenseCanvas.drawTiledFrame(g, 100, 60, 60, 60, (this.screenWidth - 100) >> 1, (this.screenHeight - 60) >> 1, this.backgroundImage);
            g.setClip((this.screenWidth - 48) >> 1, ((this.screenHeight - 60 + 8) >> 1), 48, 13);
            g.drawImage(this.labelImage, ((this.screenWidth - 48) >> 1) + 152, ((this.screenHeight - 60 + 8) >> 1) - 13, 17);
            g.setClip((this.screenWidth - 62) >> 1, ((this.screenHeight - 60 + 8) >> 1) + 20, 62, 13);
            g.drawImage(this.labelImage, (this.screenWidth >> 1) + 73, (((this.screenHeight - 60 + 8) >> 1) + 20) - 13, 17);
            g.setClip((this.screenWidth - 36) >> 1, ((this.screenHeight - 60 + 8) >> 1) + 40, 37, 13);
            g.drawImage(this.labelImage, (this.screenWidth >> 1) + 24, (((this.screenHeight - 60 + 8) >> 1) + 40) - 13, 17);
            // Highlights selectedColumn the same way as the sub-list: arrow 11 px left, label
            // redrawn without the 13 px lift.
            switch (this.selectedColumn) {
                case 0:
                    g.setClip(((this.screenWidth - 48) >> 1) - 11, (this.screenHeight - 60 + 8) >> 1, 9, 11);
                    g.drawImage(this.arrowImage, ((this.screenWidth - 48) >> 1) - 11, (this.screenHeight - 60 + 8) >> 1, 20);
                    g.setClip((this.screenWidth - 48) >> 1, (this.screenHeight - 60 + 8) >> 1, 48, 13);
                    g.drawImage(this.labelImage, ((this.screenWidth - 48) >> 1) + 152, (this.screenHeight - 60 + 8) >> 1, 17);
                    break;
                case 1:
                    g.setClip(((this.screenWidth - 62) >> 1) - 11, (((this.screenHeight - 60 + 8) >> 1) + 20), 9, 11);
                    g.drawImage(this.arrowImage, ((this.screenWidth - 62) >> 1) - 11, ((this.screenHeight - 60 + 8) >> 1) + 20, 20);
                    g.setClip((this.screenWidth - 62) >> 1, ((this.screenHeight - 60 + 8) >> 1) + 20, 62, 13);
                    g.drawImage(this.labelImage, ((this.screenWidth - 62) >> 1) + 104, ((this.screenHeight - 60 + 8) >> 1) + 20, 17);
                    break;
                case 2:
                    g.setClip(((this.screenWidth - 36) >> 1) - 11, (((this.screenHeight - 60 + 8) >> 1) + 40), 9, 11);
                    g.drawImage(this.arrowImage, ((this.screenWidth - 36) >> 1) - 11, ((this.screenHeight - 60 + 8) >> 1) + 40, 20);
                    g.setClip((this.screenWidth - 36) >> 1, ((this.screenHeight - 60 + 8) >> 1) + 40, 37, 13);
                    g.drawImage(this.labelImage, ((this.screenWidth - 36) >> 1) + 42, ((this.screenHeight - 60 + 8) >> 1) + 40, 17);
                    break;
            }
        } else {
            g.drawImage(this.frameImage, 0, 0, 20);
            g.setClip((this.screenWidth - this.itemWidth) >> 1, ((this.screenHeight - 60) >> 1) - this.rowGap - 13, this.itemWidth, this.itemHeight);
            g.drawImage(this.titleImage, ((this.screenWidth - this.itemWidth) >> 1) - MainMenu.selected * this.itemWidth, ((this.screenHeight - 60) >> 1) - this.rowGap - 13, 20);

            TowerDefenseCanvas.drawTiledFrame(g, 100, 60, 60, 60, (this.screenWidth - 100) >> 1, (this.screenHeight - 60) >> 1, this.backgroundImage);
            g.setClip((this.screenWidth - 48) >> 1, ((this.screenHeight - 60 + 8) >> 1), 48, 13);
            g.drawImage(this.labelImage, ((this.screenWidth - 48) >> 1) + 152, ((this.screenHeight - 60 + 8) >> 1) - 13, 17);
            g.setClip((this.screenWidth - 36) >> 1, (((this.screenHeight + 60 - 8) >> 1) - 13), 37, 13);
            g.drawImage(this.labelImage, ((this.screenWidth - 36) >> 1) + 42, (((this.screenHeight + 60 - 8) >> 1) - 13) - 13, 17);
            // Highlight for the two-entry list; selectedColumn is 0 or 1 here.
            switch (this.selectedColumn) {
                case 0:
                    g.setClip(((this.screenWidth - 48) >> 1) - 11, (this.screenHeight - 60 + 8) >> 1, 9, 11);
                    g.drawImage(this.arrowImage, ((this.screenWidth - 48) >> 1) - 11, (this.screenHeight - 60 + 8) >> 1, 20);
                    g.setClip((this.screenWidth - 48) >> 1, (this.screenHeight - 60 + 8) >> 1, 48, 13);
                    g.drawImage(this.labelImage, ((this.screenWidth - 48) >> 1) + 152, (this.screenHeight - 60 + 8) >> 1, 17);
                    break;
                case 1:
                    g.setClip(((this.screenWidth - 36) >> 1) - 11, (((this.screenHeight + 60 - 8) >> 1) - 13), 9, 11);
                    g.drawImage(this.arrowImage, ((this.screenWidth - 36) >> 1) - 11, ((this.screenHeight + 60 - 8) >> 1) - 13, 20);
                    g.setClip((this.screenWidth - 36) >> 1, ((this.screenHeight + 60 - 8) >> 1) - 13, 37, 13);
                    g.drawImage(this.labelImage, ((this.screenWidth - 36) >> 1) + 42, ((this.screenHeight + 60 - 8) >> 1) - 13, 17);
                    break;
            }
        }


        // Loading overlay: positions and draws the bar, then fills the whole screen black and
        // draws the loading text and bar frame centred on top.
        if (this.popupShown) {

            this.loadingBar.setPosition((TowerDefenseCanvas.screenWidth - this.loadingBar.getBarWidth()) / 2, TowerDefenseCanvas.screenHeight / 2);
            this.loadingBar.draw(g);
            g.setColor(0, 0, 0);
            g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
            g.fillRect(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);

            g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
            g.drawImage(this.loadingImage, this.screenWidth >> 1, (TowerDefenseCanvas.screenHeight / 2) - 15, 17);

            g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
            g.drawImage(this.loadingBarImage, this.screenWidth >> 1, TowerDefenseCanvas.screenHeight / 2, 17);

            // The fill grows 12 px per painted overlay frame. After 5 frames the clip is 60 px
            // wide, exposing the left part of the image drawn from x = (W-132)>>1.
            slideOffset += 12;
            g.setClip(0, 0, slideOffset, TowerDefenseCanvas.screenHeight);

            g.drawImage(this.loadingProgressImage, (this.screenWidth - 132) >> 1, (TowerDefenseCanvas.screenHeight / 2) + 2, 20);
        }
    }

    /**
     * Translates the key to a game action; only UP, DOWN and FIRE do anything. UP and DOWN wrap
     * the active cursor. FIRE either opens the sub-list, sets a handoff flag or state, or commits
     * a sub-list row.
     */
    public final void handleKey(int key) {
        switch (this.game.getGameAction(key)) {
            case Canvas.UP:
                if (this.selectedRow == 0) {
                    if (TowerDefenseCanvas.gameMode == 1) {
                        // Wraps 0 to 2 upward in the three-entry list. The branch below wraps 0 to
                        // 1 in the two-entry list.
                        if (--this.selectedColumn < 0) {
                            this.selectedColumn = 2;
                        }
                    } else {
                        if (--this.selectedColumn < 0) {
                            this.selectedColumn = 1;
                        }
                    }
                } else if (TowerDefenseCanvas.gameMode == 1) {
                    // The test uses <= 0, so moving up from row 1 jumps to the last row (4 or 6)
                    // and the sub-list never lands on row 0. Example: row 1 goes to 0, then is
                    // reset to 4.
                    if (--this.selectedRow <= 0) {
                        this.selectedRow = 4;
                    }
                } else if (--this.selectedRow <= 0) {
                    this.selectedRow = 6;
                }
                break;
            case Canvas.DOWN:
                if (this.selectedRow == 0) {
                    if (TowerDefenseCanvas.gameMode == 1) {
                        // DOWN mirrors UP: it wraps past the last entry back to 0, or in the
                        // sub-list back to row 1.
                        if (++this.selectedColumn > 2) {
                            this.selectedColumn = 0;
                        }
                    } else if (++this.selectedColumn > 1) {
                        this.selectedColumn = 0;
                    }
                } else if (TowerDefenseCanvas.gameMode == 1) {
                    if (++this.selectedRow > 4) {
                        this.selectedRow = 1;
                    }
                } else if (++this.selectedRow > 6) {
                    this.selectedRow = 1;
                }
                break;
            case Canvas.FIRE:
                // In the top list, column 0 opens the sub-list at row 1. In gameMode 1, column 1
                // sets exitRequested, so the next update calls loadSavedGame and loadProgress. The
                // last column writes canvas state 3 and resets the cursor.
                if (this.selectedRow == 0) {
                    if (TowerDefenseCanvas.gameMode == 1) {
                        if (this.selectedColumn == 0) {
                            if (TowerDefenseCanvas.gameMode == 1) {
                                this.selectedRow = 1;
                                this.confirmArmed = false;
                            } else {
                                this.selectedRow = 1;
                                this.confirmArmed = false;
                            }
                        } else if (this.selectedColumn == 1) {
                            playRequested = false;
                            exitRequested = true;
                        } else if (this.selectedColumn == 2) {
                            this.selectedColumn = 0;
                            TowerDefenseCanvas.state = 3;
                        }
                    } else if (this.selectedColumn == 0) {
                        if (TowerDefenseCanvas.gameMode == 1) {
                            this.selectedRow = 1;
                            this.confirmArmed = false;
                        } else {
                            this.selectedRow = 1;
                            this.confirmArmed = false;
                        }
                    } else if (this.selectedColumn == 1) {
                        this.selectedColumn = 0;
                        TowerDefenseCanvas.state = 3;
                    }
                } else if (TowerDefenseCanvas.gameMode == 1) {
                    switch (this.selectedRow) {
                        case 1:
                            TowerDefenseCanvas.selectedTowerType = 1;
                            playRequested = true;
                            exitRequested = false;
                            break;
                        case 2:
                            this.subMenuOpen = false;
                            TowerDefenseCanvas.selectedTowerType = 2;
                            playRequested = true;
                            exitRequested = false;
                            break;
                        case 3:
                            TowerDefenseCanvas.selectedTowerType = 3;
                            playRequested = true;
                            exitRequested = false;
                            break;
                        case 4:
                            this.selectedRow = 0;
                            break;
                    }
                    // Runs after every sub-list FIRE, so confirming any row returns the menu to
                    // the top list as well as recording the choice.
                    this.selectedRow = 0;
                } else {
                    // Rows 1 to 5 map to stage ids 100 to 104 (row + 99); row 6 returns to the top
                    // list.
                    switch (this.selectedRow) {
                        case 1:
                            TowerDefenseCanvas.defaultStage = 100;
                            playRequested = true;
                            exitRequested = false;
                            break;
                        case 2:
                            TowerDefenseCanvas.defaultStage = 101;
                            playRequested = true;
                            exitRequested = false;
                            break;
                        case 3:
                            TowerDefenseCanvas.defaultStage = 102;
                            playRequested = true;
                            exitRequested = false;
                            break;
                        case 4:
                            TowerDefenseCanvas.defaultStage = 103;
                            playRequested = true;
                            exitRequested = false;
                            break;
                        case 5:
                            TowerDefenseCanvas.defaultStage = 104;
                            playRequested = true;
                            exitRequested = false;
                            break;
                        case 6:
                            this.selectedRow = 0;
                            break;
                    }
                    this.selectedRow = 0;
                }

        }
    }

    /**
     * Acts on the flags set by handleKey, with play checked before exit. It does not return after
     * handling them, so the same call also goes on to process a pending unlock. At most one unlock
     * is processed per call, in the order stage, dream, hell.
     */
    public final void update() {

        if (playRequested) {
            // Both flags are cleared before the long-running start call, so a later update does
            // not start the game again.
            exitRequested = false;

            playRequested = false;
            // popupShown brackets the start call so that any paint during it shows the loading
            // overlay.
            this.popupShown = true;
            this.game.startNewGame();
            this.popupShown = false;
        } else if (exitRequested) {

            exitRequested = false;

            playRequested = false;
            // Same bracketing for the load path. loadProgress is called after the overlay flag is
            // cleared.
            this.popupShown = true;
            this.game.loadSavedGame();

            this.popupShown = false;
            this.game.loadProgress();
        }

        // Pending unlocks send their SMS; a successful send is saved as unlocked
        if (this.stagePending) {
            try {
                if (TowerDefenseCanvas.flagV) {

                    // Message joins smsCodesN[0], the stage's entry smsCodesO[2] and smsNumber,
                    // separated by spaces. sendSms's boolean result becomes stagePaid, and flagV
                    // is toggled after each send that returns.
                    String smsText = null + " " + TowerDefenseCanvas.smsCodesN[0] + " " + TowerDefenseCanvas.smsCodesO[2] + " " + TowerDefenseCanvas.smsNumber;
                    this.stagePaid = TowerDefenseCanvas.sendSms(smsText, null);
                    TowerDefenseCanvas.flagV = !TowerDefenseCanvas.flagV;
                } else {

                    String smsText = null + " " + TowerDefenseCanvas.smsCodesN[0] + " " + TowerDefenseCanvas.smsCodesO[2] + " " + TowerDefenseCanvas.smsNumber;
                    this.stagePaid = TowerDefenseCanvas.sendSms(smsText, null);
                    TowerDefenseCanvas.flagV = !TowerDefenseCanvas.flagV;
                }
            } catch (Exception e) {
                this.stagePending = false;
                e.printStackTrace();
            }
            // On success, shows the unlocked text, sets the persisted flag flagW and saves
            // settings, so later constructions start with the stage already unlocked.
            if (this.stagePaid) {
                this.messageBox.setText(this.stageUnlockedText);

                this.stagePending = false;
                TowerDefenseCanvas.flagW = true;
                this.game.saveSettings();
            }
            // Pending is cleared whether or not the send succeeded, so a failed send is not
            // retried on the next update.
            this.stagePending = false;
            return;
        }
        // Dream unlock follows the same steps using smsCodesO[0]. On success it persists via
        // smsSentFlag.
        if (this.dreamPending) {
            try {
                if (TowerDefenseCanvas.flagV) {

                    String smsText = null + " " + TowerDefenseCanvas.smsCodesN[0] + " " + TowerDefenseCanvas.smsCodesO[0] + " " + TowerDefenseCanvas.smsNumber;
                    this.dreamPaid = TowerDefenseCanvas.sendSms(smsText, null);
                    TowerDefenseCanvas.flagV = !TowerDefenseCanvas.flagV;
                } else {

                    String smsText = null + " " + TowerDefenseCanvas.smsCodesN[0] + " " + TowerDefenseCanvas.smsCodesO[0] + " " + TowerDefenseCanvas.smsNumber;
                    this.dreamPaid = TowerDefenseCanvas.sendSms(smsText, null);
                    TowerDefenseCanvas.flagV = !TowerDefenseCanvas.flagV;
                }
            } catch (Exception e) {
                this.dreamPending = false;
                e.printStackTrace();
            }
            if (this.dreamPaid) {
                this.messageBox.setText(this.dreamUnlockedText);

                this.dreamPending = false;
                TowerDefenseCanvas.smsSentFlag = true;
                this.game.saveSettings();
            }
            this.dreamPending = false;
            return;
        }
        // Hell unlock follows the same steps using smsCodesO[1]. On success it persists via
        // smsSentFlagB.
        if (this.hellPending) {
            try {
                if (TowerDefenseCanvas.flagV) {

                    String smsText = null + " " + TowerDefenseCanvas.smsCodesN[0] + " " + TowerDefenseCanvas.smsCodesO[1] + " " + TowerDefenseCanvas.smsNumber;
                    this.hellPaid = TowerDefenseCanvas.sendSms(smsText, null);
                    TowerDefenseCanvas.flagV = !TowerDefenseCanvas.flagV;
                } else {

                    String smsText = null + " " + TowerDefenseCanvas.smsCodesN[0] + " " + TowerDefenseCanvas.smsCodesO[1] + " " + TowerDefenseCanvas.smsNumber;
                    this.hellPaid = TowerDefenseCanvas.sendSms(smsText, null);
                    TowerDefenseCanvas.flagV = !TowerDefenseCanvas.flagV;
                }
            } catch (Exception e) {
                this.hellPending = false;
                e.printStackTrace();
            }
            if (this.hellPaid) {
                this.messageBox.setText(this.hellUnlockedText);

                this.hellPending = false;
                TowerDefenseCanvas.smsSentFlagB = true;
                this.game.saveSettings();
            }
            this.hellPending = false;
            return;
        }
    }
}
