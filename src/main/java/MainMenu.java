/*
 * Draws the title menu and turns key presses into moves among its entries and into state changes
 * on the game canvas. handleKey moves the shared static selected index or arms a pending FIRE.
 * paint, called once per frame, renders the highlighted entry and counts down that pending action,
 * so the chosen command runs only after several frames. Commands mostly write TowerDefenseCanvas
 * static fields: state picks the next screen and nextState remembers this one so that screen can
 * return.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu {
    private TowerDefenseCanvas game;
    private int screenWidth;
    /**
     * Vertical offset added to the label and arrow y coordinates; fixed at 10, so the label sits
     * at y 90.
     */
    private int panelY;
    private int blinkState;
    private int blinkCounter;
    private Image background;
    private Image textImage;
    private Image arrowImage;
    /**
     * Index of the highlighted entry; handleKey cycles it through 0 to 7 and paint also handles 8
     * and 9. Being static, it survives across MainMenu instances.
     */
    public static int selected;
    private boolean fireRequested;
    private int actionDelay;
    private Image lookImage;
    private Image qqImage;

    public MainMenu(TowerDefenseCanvas context) {
        this.blinkState = 0;
        this.blinkCounter = 0;
        this.fireRequested = false;
        this.actionDelay = 0;
        Font.getDefaultFont();
        this.screenWidth = TowerDefenseCanvas.screenWidth;
        this.panelY = 10;
        this.game = context;
        MainMenu manusOne = this;
        manusOne.background = ImageCache.loadImage("/image/UI/fm.png");
        manusOne.textImage = ImageCache.loadImage("/image/UI/TEXT01.png");
        manusOne.arrowImage = ImageCache.loadImage("/image/UI/jt.png");
        manusOne.lookImage = ImageCache.loadImage("/image/UI/look.png");
        manusOne.qqImage = ImageCache.loadImage("/image/UI/qq.png");
        this.game.loadSmsCount();
    }

    public final void paint(Graphics g) {
        g.setColor(0, 0, 0);
        g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
        g.drawImage(this.background, 0, 0, 20);
        // Opens a 53 by 13 window centred horizontally. (screenWidth - 53) >> 1 subtracts first
        // because shift binds looser than minus, giving 61 on a 176-pixel screen.
        g.setClip(this.screenWidth - 53 >> 1, 80 + this.panelY, 53, 13);
        if (selected == 8) {
            g.drawImage(this.lookImage, this.screenWidth - 53 >> 1, 80 + this.panelY, 20);
        } else if (selected == 9) {
            g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
            g.drawImage(this.qqImage, this.screenWidth - 53 >> 1, 80 + this.panelY, 20);
        } else {
            // TEXT01 holds the labels side by side, 53 pixels each, and shifting left by selected
            // * 53 puts the wanted label under the window. With width 176 and selected 3 the image
            // starts at 61 - 159 = -98, so the window shows its columns 159 to 211, the fourth
            // label.
            g.drawImage(this.textImage, (this.screenWidth - 53 >> 1) - selected * 53, 80 + this.panelY, 20);
        }
        if (this.blinkState == 0) {
            // Each arrow is cut through a 7 by 11 clip. The image is drawn 16 pixels left of the
            // left clip, exposing columns 16 to 22, and 9 pixels left of the right clip, exposing
            // columns 9 to 15.
            g.setClip((this.screenWidth >> 1) - 27 - 7 - 6, 82 + this.panelY, 7, 11);
            g.drawImage(this.arrowImage, (this.screenWidth >> 1) - 27 - 7 - 9 - 7 - 6, 82 + this.panelY, 20);
            g.setClip((this.screenWidth >> 1) + 27 + 6, 82 + this.panelY, 7, 11);
            g.drawImage(this.arrowImage, (this.screenWidth >> 1) + 27 - 9 + 6, 82 + this.panelY, 20);
            ++this.blinkCounter;
            if (this.blinkCounter >= 5) {
                this.blinkCounter = 0;
                this.blinkState = 1;
            }
        } else {
            // Second blink phase: both arrows sit one pixel further out, so alternating phases
            // make them pulse, five frames each.
            g.setClip((this.screenWidth >> 1) - 27 - 7 - 7, 82 + this.panelY, 7, 11);
            g.drawImage(this.arrowImage, (this.screenWidth >> 1) - 27 - 7 - 9 - 7 - 7, 82 + this.panelY, 20);
            g.setClip((this.screenWidth >> 1) + 27 + 7, 82 + this.panelY, 7, 11);
            g.drawImage(this.arrowImage, (this.screenWidth >> 1) + 27 - 9 + 7, 82 + this.panelY, 20);
            ++this.blinkCounter;
            if (this.blinkCounter >= 5) {
                this.blinkCounter = 0;
                this.blinkState = 0;
            }
        }
        // FIRE is acted on here rather than in handleKey. With actionDelay 6 the command runs on
        // the sixth paint after the press, and a repeated FIRE restarts the count.
        if (this.fireRequested) {
            --this.actionDelay;
            if (this.actionDelay <= 0) {
                this.fireRequested = false;
                MainMenu menu = this;
                // Entries 0 and 1 both lead to state 12. Entry 1 also refreshes the menu and loads
                // settings, with gameMode 2. Both clear the ModeMenu flags so that screen starts
                // with nothing pending.
                if (selected == 0) {
                    ModeMenu.exitRequested = false;
                    ModeMenu.playRequested = false;
                    TowerDefenseCanvas.gameMode = 1;
                    TowerDefenseCanvas.state = 12;
                    return;
                }
                if (selected == 1) {
                    ModeMenu.exitRequested = false;
                    ModeMenu.playRequested = false;
                    menu.game.refreshMenu();
                    TowerDefenseCanvas.gameMode = 2;
                    menu.game.loadSettings();
                    TowerDefenseCanvas.state = 12;
                    return;
                }
                if (selected == 2) {
                    ConnectionNotFoundException ex;
                    try {
                        // The game exits only when this request does not throw; on
                        // ConnectionNotFoundException the trace is printed and the menu stays
                        // open.
                        menu.game.midlet.platformRequest("http://games.example/more");
                    } catch (ConnectionNotFoundException ex2) {
                        ex = ex2;
                        ex2.printStackTrace();
                        return;
                    }
                    menu.game.exitGame();
                    return;
                }
                if (selected == 3) {
                    // savedMenu keeps the current menu and nextState the current state, so the
                    // screen at state 4 can come back here.
                    TowerDefenseCanvas.savedMenu = TowerDefenseCanvas.currentMenu;
                    TowerDefenseCanvas.nextState = TowerDefenseCanvas.state;
                    TowerDefenseCanvas.state = 4;
                    return;
                }
                if (selected == 4) {
                    menu.game.loadHighScores();
                    TowerDefenseCanvas.nextState = TowerDefenseCanvas.state;
                    TowerDefenseCanvas.state = 8;
                    return;
                }
                if (selected == 5) {
                    TowerDefenseCanvas.nextState = TowerDefenseCanvas.state;
                    TowerDefenseCanvas.state = 5;
                    return;
                }
                if (selected == 6) {
                    TowerDefenseCanvas.nextState = TowerDefenseCanvas.state;
                    TowerDefenseCanvas.state = 6;
                    return;
                }
                if (selected == 7) {
                    TowerDefenseCanvas.nextState = TowerDefenseCanvas.state;
                    TowerDefenseCanvas.state = 26;
                    return;
                }
                if (selected == 8) {
                    TowerDefenseCanvas.nextState = TowerDefenseCanvas.state;
                    TowerDefenseCanvas.state = 14;
                    menu.game.loadSettings();
                    menu.game.loadSmsCount();
                    menu.game.loadBestScores();
                    menu.game.loadBestLevel();
                    TowerDefenseCanvas.state = 14;
                    // The count shown is the best total score plus the best level. The second
                    // value is that sum divided by 12 and capped at 100, so 600 gives 50 and 1500
                    // gives 100 instead of 125.
                    TowerDefenseCanvas.smsCount = TowerDefenseCanvas.totalBestScore + TowerDefenseCanvas.bestLevel;
                    int item;
                    if (TowerDefenseCanvas.smsCount / 12 > 100) {
                        item = 100;
                    }
                    else {
                        item = TowerDefenseCanvas.smsCount / 12;
                    }
                    menu.game.uploadScreen.showScores(new int[]{TowerDefenseCanvas.smsCount, item});
                    return;
                }
                if (selected == 9) {
                    try {
                        menu.game.midlet.platformRequest("http://3g.qq.com/forward.jsp?from=kjavagame&bid=4");
                    } catch (ConnectionNotFoundException ex3) {
                        ConnectionNotFoundException con = ex3;
                        ex3.printStackTrace();
                    }
                }
            }
        }
    }

    public final void handleKey(int key) {
        // UP and DOWN are ignored.
        switch (this.game.getGameAction(key)) {
            case Canvas.UP: {
            	return;
            }
            case Canvas.LEFT: {
                // LEFT from 0 wraps to 7 and RIGHT from 7 wraps to 0, so the cycle covers entries
                // 0 to 7; handleKey never produces 8 or 9.
                if (selected == 0) {
                    selected = 7;
                    break;
                }
                --selected;
                break;
            }
            case Canvas.RIGHT: {
                if (selected == 7) {
                    selected = 0;
                    break;
                }
                ++selected;
                break;
            }
            case Canvas.DOWN: {
            	return;
            }
            case Canvas.FIRE: {
                // Only arms the command; selected is read when paint's countdown ends, so moving
                // the selection during those frames changes what runs.
                this.actionDelay = 6;
                this.fireRequested = true;
                break;
            }
        }
    }

    static {
        selected = 0;
    }
}
