/*
 * Draws one of two small two-choice dialogs and turns key presses into a choice.
 * TowerDefenseCanvas.menuOpen picks which dialog paint draws, and the highlighted choice lives in
 * TowerDefenseCanvas.currentMenu, which handleKey writes and paint reads. Every label, arrow and
 * highlight is cut from a sprite sheet by setting a clip rectangle and drawing the whole sheet
 * shifted so only the wanted cell falls inside it. Confirming with FIRE may flip the canvas music
 * flag and start or stop its player. Both exit paths then reset menuOpen to 0 and restore
 * TowerDefenseCanvas.state from nextState.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuView {
    private TowerDefenseCanvas canvas;

    private Image arrow;
    private Image optionText;
    private Image menuText;
    private Image titleText;
    private Image lineLong;
    private Image frame;
    private Image backdrop;
    private Image corner;
    private Image lineShort;
    private Image panelBack;
    private Image panelBackAlt;

    private int screenWidth;
    private int screenHeight;
    /**
     * Size of one cell of the title sprite strip; it is also used as the clip size, so exactly one
     * cell shows.
     */
    private int boxWidth;
    private int boxHeight;

    // Option that was last confirmed; the sound setting only toggles when it changes
    public static int lastAction;

    /**
     * The screen size is copied once here, so the centring that uses these copies does not follow
     * later changes to the static TowerDefenseCanvas fields; all images are loaded up front so
     * paint only draws.
     */
    public MenuView(TowerDefenseCanvas canvas) {
        Font.getDefaultFont();
        this.screenWidth = TowerDefenseCanvas.screenWidth;
        this.screenHeight = TowerDefenseCanvas.screenHeight;
        this.boxWidth = 53;
        this.boxHeight = 13;
        this.canvas = canvas;

        this.lineLong = ImageCache.loadImage("/image/UI/LINE2.png");
        this.lineShort = ImageCache.loadImage("/image/UI/LINE.png");
        this.frame = ImageCache.loadImage("/image/UI/fm.png");
        this.titleText = ImageCache.loadImage("/image/UI/TEXT01.png");
        ImageCache.loadImage("/image/UI/lasuo.png");
        this.optionText = ImageCache.loadImage("/image/UI/text03.png");
        this.menuText = ImageCache.loadImage("/image/UI/text02.png");
        this.panelBack = ImageCache.loadImage("/image/UI/ba.png");
        this.panelBackAlt = ImageCache.loadImage("/image/UI/ba2.png");
        this.arrow = ImageCache.loadImage("/image/UI/jt.png");
        this.backdrop = ImageCache.loadImage("/image/UI/back.png");
        this.corner = ImageCache.loadImage("/image/UI/back2.png");
    }

    public final void paint(Graphics g) {
        g.setColor(0, 0, 0);
        g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);

        // menuOpen 0 paints the layout with the title strip on panelBack; any other value paints
        // the second layout on panelBackAlt.
        if (TowerDefenseCanvas.menuOpen == 0) {
            g.drawImage(this.frame, 0, 0, 20);
            // Example on a 176x208 screen: the clip is the 53x13 box at (61, 54), and the title
            // sheet is drawn MainMenu.selected cells left of it, so selected 2 shifts it 106
            // pixels and the third cell shows.
            g.setClip((screenWidth - boxWidth) >> 1, ((screenHeight - 60) >> 1) - 20, boxWidth, boxHeight);
            g.drawImage(this.titleText, ((screenWidth - boxWidth) >> 1) - MainMenu.selected * boxWidth, ((screenHeight - 60) >> 1) - 20, 20);

            // The 100x60 panel is centred by halving the spare width and height, e.g. top-left
            // (38, 74) on 176x208.
            TowerDefenseCanvas.drawTiledFrame(g, 100, 60, 60, 60, (screenWidth - 100) >> 1, (screenHeight - 60) >> 1, this.panelBack);
            g.setClip(((screenWidth) >> 1) - 25, ((screenHeight - 60 + 12) >> 1), 49, 13);
            g.drawImage(this.optionText, ((screenWidth) >> 1) - 58, ((screenHeight - 60 + 12) >> 1), 17);

            // Both choice labels are first drawn plain: the sheet sits 13 pixels above the clip
            // top, so the 13-pixel-tall clip shows its second row.
            g.setClip(((screenWidth) >> 1) - 10 - 20, ((screenHeight - 60 + 12) >> 1) + 20, 19, 13);
            g.drawImage(this.optionText, ((screenWidth) >> 1) - 15 - 10, ((screenHeight - 60 + 12) >> 1) + 20 - 13, 17);

            g.setClip(((screenWidth) >> 1) - 10 + 30, ((screenHeight - 60 + 12) >> 1) + 20, 19, 13);
            g.drawImage(this.optionText, ((screenWidth) >> 1) - 15 - 19 + 40, ((screenHeight - 60 + 12) >> 1) + 20 - 13, 17);

            // The clip is widened again before each divider, since the last label clip would cut
            // the line; anchor 17 centres each line on the screen's midline.
            g.setClip(((screenWidth) >> 1) - 42, 0, 84, screenHeight);
            g.drawImage(this.lineLong, (screenWidth) >> 1, ((screenHeight - 60 + 12) >> 1) + 15, 17);
            g.setClip(((screenWidth) >> 1) - 42, 0, 84, screenHeight);
            g.drawImage(this.lineLong, (screenWidth) >> 1, ((screenHeight - 60 + 12) >> 1) + 35, 17);

            // The chosen item is redrawn over its plain label with the sheet aligned to the clip
            // top, showing the first row, and an arrow is drawn just left of it; values other than
            // 0 and 1 get no highlight.
            switch (TowerDefenseCanvas.currentMenu) {
                case 0:
                    g.setClip(((screenWidth) >> 1) - 10 - 20 - 10, ((screenHeight - 60 + 12) >> 1) + 20, 9, 11);
                    g.drawImage(this.arrow, ((screenWidth) >> 1) - 15 - 11 - 3, ((screenHeight - 60 + 12) >> 1) + 20, 17);

                    g.setClip(((screenWidth) >> 1) - 10 - 20, ((screenHeight - 60 + 12) >> 1) + 20, 19, 13);
                    g.drawImage(this.optionText, ((screenWidth) >> 1) - 15 - 10, ((screenHeight - 60 + 12) >> 1) + 20, 17);
                    break;
                case 1:
                    g.setClip(((screenWidth) >> 1) - 10 + 20, ((screenHeight - 60 + 12) >> 1) + 20, 9, 11);
                    g.drawImage(this.arrow, ((screenWidth) >> 1) + 22 - 1, ((screenHeight - 60 + 12) >> 1) + 20, 17);

                    g.setClip(((screenWidth) >> 1) - 10 + 30, ((screenHeight - 60 + 12) >> 1) + 20, 19, 13);
                    g.drawImage(this.optionText, ((screenWidth) >> 1) - 15 - 19 + 40, ((screenHeight - 60 + 12) >> 1) + 20, 17);
                    break;
            }

            g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
            // Anchor 40 pins the image's bottom-right corner, here 3 pixels in from the right edge
            // and 12 up from the bottom.
            g.drawImage(this.corner, TowerDefenseCanvas.screenWidth - 3, TowerDefenseCanvas.screenHeight - 12, 40);
        } else {
            g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
            g.drawImage(this.backdrop, TowerDefenseCanvas.screenWidth - 4, TowerDefenseCanvas.screenHeight - 1, 40);

            g.setClip(0, 0, screenWidth, screenHeight);
            TowerDefenseCanvas.drawTiledFrame(g, 100, 60, 90, 90, (screenWidth - 100) >> 1, (screenHeight - 60) >> 1, this.panelBackAlt);
            g.setClip(((screenWidth) >> 1) - 26, ((screenHeight - 60 + 18) >> 1), 52, 13);
            // menuText packs the heading, labels and marker side by side, so the large negative x
            // offsets slide the sheet left until the wanted cell lands inside each clip.
            g.drawImage(this.menuText, ((screenWidth) >> 1) - 186 - 26, ((screenHeight - 60 + 18) >> 1), 20);

            // Unlike the first layout, plain labels here are drawn level with the clip top,
            // showing the first row, and the highlight below uses the row 13 pixels lower.
            g.setClip(((screenWidth) >> 1) - 10 - 20, ((screenHeight - 60 + 18) >> 1) + 19, 13, 13);
            g.drawImage(this.menuText, ((screenWidth) >> 1) - 15 - 11 - 186 - 52 - 4, ((screenHeight - 60 + 18) >> 1) + 19, 20);

            g.setClip(((screenWidth) >> 1) - 10 + 30 - 1, ((screenHeight - 60 + 18) >> 1) + 19, 13, 13);
            g.drawImage(this.menuText, ((screenWidth) >> 1) - 15 - 19 + 40 - 186 - 52, ((screenHeight - 60 + 18) >> 1) + 19, 20);

            g.setClip(((screenWidth) >> 1) - 42, 0, 84, screenHeight);
            g.drawImage(this.lineShort, (screenWidth) >> 1, ((screenHeight - 60 + 10) >> 1) + 19, 17);
            g.setClip(((screenWidth) >> 1) - 42, 0, 84, screenHeight);
            g.drawImage(this.lineShort, (screenWidth) >> 1, ((screenHeight - 60 + 10) >> 1) + 38, 17);

            // Each case draws a 10-pixel-wide marker cut from menuText just left of the choice,
            // then the highlighted label.
            switch (TowerDefenseCanvas.currentMenu) {
                case 0:
                    g.setClip(((screenWidth) >> 1) - 10 - 20 - 10, ((screenHeight - 60 + 18) >> 1) + 19, 10, 13);
                    g.drawImage(this.menuText, ((screenWidth) >> 1) - 15 - 11 - 186 - 52 - 2 - 13 - 5 - 20, ((screenHeight - 60 + 18) >> 1) + 19, 20);

                    g.setClip(((screenWidth) >> 1) - 10 - 20, ((screenHeight - 60 + 18) >> 1) + 19, 13, 13);
                    g.drawImage(this.menuText, ((screenWidth) >> 1) - 15 - 11 - 186 - 52 - 4, ((screenHeight - 60 + 18) >> 1) + 19 - 13, 20);
                    break;
                case 1:
                    g.setClip(((screenWidth) >> 1) - 10 + 30 - 10, ((screenHeight - 60 + 18) >> 1) + 19, 10, 13);
                    g.drawImage(this.menuText, ((screenWidth) >> 1) - 15 - 19 + 40 - 186 - 52 - 12 - 10, ((screenHeight - 60 + 18) >> 1) + 19, 20);

                    g.setClip(((screenWidth) >> 1) - 10 + 30 - 1, ((screenHeight - 60 + 18) >> 1) + 19, 13, 13);
                    g.drawImage(this.menuText, ((screenWidth) >> 1) - 15 - 19 + 40 - 186 - 52, ((screenHeight - 60 + 18) >> 1) + 19 - 13, 20);
                    break;
            }
        }
    }

    /**
     * keyRight leaves the dialog without touching any setting; every other key is mapped to a game
     * action, so LEFT and RIGHT move the highlight and FIRE confirms.
     */
    public final void handleKey(int keyCode) {
        if (keyCode == TowerDefenseCanvas.keyRight) {
            TowerDefenseCanvas.menuOpen = 0;
            TowerDefenseCanvas.state = TowerDefenseCanvas.nextState;
        } else {
            int gameAction = this.canvas.getGameAction(keyCode);

            switch (gameAction) {
                case Canvas.LEFT:
                    TowerDefenseCanvas.currentMenu = 0;
                    break;
                case Canvas.RIGHT:
                    TowerDefenseCanvas.currentMenu = 1;
                    break;
            }

            // Example: with lastAction 0 and the highlight on 1, FIRE records 1 and flips
            // musicEnabled; a second FIRE on 1 flips nothing, since the choice equals the last
            // confirmed one.
            if (gameAction == Canvas.FIRE) {
                if (TowerDefenseCanvas.currentMenu != lastAction) {
                    lastAction = TowerDefenseCanvas.currentMenu;
                    canvas.musicEnabled = !canvas.musicEnabled;
                    if (this.canvas.player != null) {
                        try {
                            // The player is started only when music ends up on with choice 0, and
                            // stopped only when it ends up off with choice 1; other combinations
                            // leave the player as it is.
                            if (canvas.musicEnabled) {
                                if (TowerDefenseCanvas.currentMenu == 0) {
                                    canvas.player.start();
                                    TowerDefenseCanvas.displayMode = 0;
                                }
                            } else {
                                if (TowerDefenseCanvas.currentMenu == 1) {
                                    canvas.player.stop();
                                    TowerDefenseCanvas.displayMode = 1;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // displayMode is rewritten from the final flag whether or not a player exists or
                // anything changed, so after FIRE it always matches musicEnabled.
                if (canvas.musicEnabled) {
                    TowerDefenseCanvas.displayMode = 0;
                } else {
                    TowerDefenseCanvas.displayMode = 1;
                }

                // Closing matches the keyRight path: menuOpen goes back to 0 and control returns
                // to the saved nextState.
                TowerDefenseCanvas.menuOpen = 0;
                TowerDefenseCanvas.state = TowerDefenseCanvas.nextState;
            }
        }
    }
}
