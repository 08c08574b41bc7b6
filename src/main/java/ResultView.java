/*
 * Holds a win-or-lose flag set through setWon and paints the matching result picture. The
 * constructor loads the pictures up front, so paint only draws.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows the win or lose picture, centred and raised by 15 pixels, with the back button image anchored
 * to the bottom-right corner.
 */
public final class ResultView {
    private ScrollTextBox textBox;

    private Image winImage;
    private Image loseImage;
    private Image backImage;

    /**
     * Until setWon(true) is called, paint shows the lose picture.
     */
    private boolean won = false;

    public ResultView(TowerDefenseCanvas canvas) {
        this.winImage = ImageCache.loadImage("/image/win.png");
        this.loseImage = ImageCache.loadImage("/image/lost.png");
        this.backImage = ImageCache.loadImage("/image/UI/back.png");
        ImageCache.loadImage("/image/UI/ba2.png");

        // The text box starts hidden, is 40 pixels narrower than the screen and shows six lines.
        this.textBox = new ScrollTextBox();
        this.textBox.visible = false;
        this.textBox.setWidth(TowerDefenseCanvas.screenWidth - 40);
        this.textBox.setVisibleLines(6);
    }

    public final void setWon(boolean result) {
        this.won = result;
    }

    public final void paint(Graphics g) {
        g.setColor(0, 0, 0);
        g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);

        if (this.won) {
            // Anchor 17 puts the picture's top edge 15 pixels above the vertical midpoint, centred
            // horizontally; anchor 40 then puts the back image's bottom-right corner on the
            // screen's corner.
            g.drawImage(this.winImage, TowerDefenseCanvas.screenWidth >> 1, (TowerDefenseCanvas.screenHeight >> 1) - 15, 17);
            g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
            g.drawImage(this.backImage, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight, 40);
        } else {
            g.drawImage(this.loseImage, TowerDefenseCanvas.screenWidth >> 1, (TowerDefenseCanvas.screenHeight >> 1) - 15, 17);
            g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
            g.drawImage(this.backImage, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight, 40);
        }
    }
}
