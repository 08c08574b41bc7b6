/*
 * Draws an upgrade screen with four rows of levels, the totalScore value and the cost of raising
 * the selected row, and turns key presses into level changes on the game. Levels and totalScore
 * are read from static fields of TowerDefenseCanvas on every paint, and changes go through the
 * game's adjust methods, so each paint shows the current numbers. keyLeft or keyRight resumes by
 * setting the wave start time, the game state and waveCleared.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UpgradePanel
{
    private TowerDefenseCanvas game;
    private Image arrowImage;
    private Image lineImage;
    private Image barImage;
    private Image backImage;
    private int selected;
    
    private int panelWidth;
    private int panelHeight;
    
    public UpgradePanel(final TowerDefenseCanvas game)
    {
        Font.getDefaultFont();
        final int[] values = new int[]{4, 0, 1, 2, 3, 5};
        
        // The panel size is taken from the screen size once, at construction.
        this.panelWidth = TowerDefenseCanvas.screenWidth;
        this.panelHeight = TowerDefenseCanvas.screenHeight;
        
        final String[] levels = 
        { 
            "\u5347\u7ea7\u70b9\u6570\uff1a", "\u653b\u51fb\u901f\u5ea6", "\u653b\u51fb\u4f24\u5bb3", "\u653b\u51fb\u5c04\u7a0b", 
                "\u91d1\u94b1\u589e\u5e45", "\u786e\u5b9a\u952e\u9000\u51fa" 
        };
        
        this.game = game;
        this.arrowImage = ImageCache.loadImage("/image/UI/text07.png");
        this.lineImage = ImageCache.loadImage("/image/UI/LINE.png");
        this.barImage = ImageCache.loadImage("/image/UI/ba2.png");
        this.backImage = ImageCache.loadImage("/image/UI/back.png");
        this.selected = 0;
    }
    
    public final void paint(final Graphics g) {
        g.setColor(0, 0, 0);
        g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
        g.setColor(242, 255, 121);
        // values holds, in order, totalScore, the four levels and the selected row's next-level
        // cost, matching the drawing order below.
        final int[] values = new int[6];
        values[0] = TowerDefenseCanvas.totalScore;
        values[1] = TowerDefenseCanvas.speedLevel;
        values[2] = TowerDefenseCanvas.powerLevel;
        values[3] = TowerDefenseCanvas.rangeLevel;
        values[4] = TowerDefenseCanvas.moneyLevel;
        final int costIndex = values.length - 1;
        int cost;
        // Rows map to cost types out of order: the speed row uses type 1, power 3, range 2 and
        // money 0, each asking for the level one above the current.
        switch (this.selected) {
            case 0: {
                cost = this.game.getUpgradeCost(1, TowerDefenseCanvas.speedLevel + 1);
                break;
            }
            case 1: {
                cost = this.game.getUpgradeCost(3, TowerDefenseCanvas.powerLevel + 1);
                break;
            }
            case 2: {
                cost = this.game.getUpgradeCost(2, TowerDefenseCanvas.rangeLevel + 1);
                break;
            }
            case 3: {
                cost = this.game.getUpgradeCost(0, TowerDefenseCanvas.moneyLevel + 1);
                break;
            }
            default: {
                cost = 0;
                break;
            }
        }
        values[costIndex] = cost;
        g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
        // Anchor 40 is BOTTOM | RIGHT, so the back image's bottom-right corner sits 4 pixels from
        // the right edge and 1 from the bottom.
        g.drawImage(this.backImage, TowerDefenseCanvas.screenWidth - 4, TowerDefenseCanvas.screenHeight - 1, 40);
        // The x and y passed are (panelWidth - 90) >> 1 and (panelHeight - 120) >> 1, which center
        // a 90 by 120 area.
        TowerDefenseCanvas.drawTiledFrame(g, 90, 120, 90, 90, this.panelWidth - 90 >> 1, this.panelHeight - 120 >> 1, this.barImage);
        g.setClip((this.panelWidth >> 1) - 13 - 12, this.panelHeight - 120 + 14 >> 1, 26, 13);
        // arrowImage is cut into 26 by 13 cells: each clip window shows the part of the image at
        // clip x minus draw x, here image x 104.
        g.drawImage(this.arrowImage, (this.panelWidth >> 1) - 13 - 104 - 12, (this.panelHeight - 120 + 14 >> 1) - 13, 20);
        for (int i = 1; i < 5; ++i) {
            if (i - 1 == this.selected) {
                g.setClip((this.panelWidth >> 1) - 13 - 12, (this.panelHeight - 120 + 14 >> 1) + i * 18, 26, 13);
                // Row i shows image column i - 1: on a 240-wide screen row 2 clips at x 95 and
                // draws at 69, exposing image x 26. The selected row draws at the row top to show
                // the upper 13-pixel band; other rows draw 13 higher to show the lower band.
                g.drawImage(this.arrowImage, (this.panelWidth >> 1) - 13 - 26 * (i - 1) - 12, (this.panelHeight - 120 + 14 >> 1) + i * 18, 20);
            }
            else {
                g.setClip((this.panelWidth >> 1) - 13 - 12, (this.panelHeight - 120 + 14 >> 1) + i * 18, 26, 13);
                g.drawImage(this.arrowImage, (this.panelWidth >> 1) - 13 - 26 * (i - 1) - 12, (this.panelHeight - 120 + 14 >> 1) + i * 18 - 13, 20);
            }
        }
        // The bottom line shows two cells both from image x 104, the left from the upper band and
        // the right from the lower band.
        g.setClip((this.panelWidth >> 1) - 26 - 5, (this.panelHeight - 120 + 14 >> 1) + 90, 26, 13);
        g.drawImage(this.arrowImage, (this.panelWidth >> 1) - 13 - 104 - 13 - 5, (this.panelHeight - 120 + 14 >> 1) + 90, 20);
        g.setClip((this.panelWidth >> 1) - 5, (this.panelHeight - 120 + 14 >> 1) + 90, 26, 13);
        g.drawImage(this.arrowImage, (this.panelWidth >> 1) - 104 - 5, (this.panelHeight - 120 + 14 >> 1) + 90 - 13, 20);
        for (int i = 1; i < 5; ++i) {
            if (i - 1 == this.selected) {
                // Each row gets a 12-pixel piece on both sides, with cx as panelWidth >> 1: the
                // left window at cx - 37 exposes image x 142 and the right window at cx + 1
                // exposes image x 130, upper band when selected and lower band otherwise.
                g.setClip((this.panelWidth >> 1) - 13 - 12 - 12, (this.panelHeight - 120 + 14 >> 1) + i * 18, 12, 13);
                g.drawImage(this.arrowImage, (this.panelWidth >> 1) - 13 - 130 - 12 - 12 - 12, (this.panelHeight - 120 + 14 >> 1) + i * 18, 20);
                g.setClip((this.panelWidth >> 1) - 13 - 12 + 26, (this.panelHeight - 120 + 14 >> 1) + i * 18, 12, 13);
                g.drawImage(this.arrowImage, (this.panelWidth >> 1) - 13 - 130 - 12 + 26, (this.panelHeight - 120 + 14 >> 1) + i * 18, 20);
            }
            else {
                g.setClip((this.panelWidth >> 1) - 13 - 12 - 12, (this.panelHeight - 120 + 14 >> 1) + i * 18, 12, 13);
                g.drawImage(this.arrowImage, (this.panelWidth >> 1) - 13 - 130 - 12 - 12 - 12, (this.panelHeight - 120 + 14 >> 1) + i * 18 - 13, 20);
                g.setClip((this.panelWidth >> 1) - 13 - 12 + 26, (this.panelHeight - 120 + 14 >> 1) + i * 18, 12, 13);
                g.drawImage(this.arrowImage, (this.panelWidth >> 1) - 13 - 130 - 12 + 26, (this.panelHeight - 120 + 14 >> 1) + i * 18 - 13, 20);
            }
        }
        for (int i = 0; i < 5; ++i) {
            g.setClip((this.panelWidth >> 1) - 36, 0, 72, this.panelHeight);
            // Anchor 17 is HCENTER | TOP; the dividers sit at (panelHeight - 114) >> 1 plus 18 to
            // 90, which is 4 pixels above the tops of rows 1 to 4 and of the bottom line.
            g.drawImage(this.lineImage, this.panelWidth >> 1, (this.panelHeight - 120 + 6 >> 1) + (i + 1) * 18, 17);
        }
        for (int i = 1; i < 5; ++i) {
            if (i - 1 == this.selected) {
                // Numbers start at cx + 26 and 1 pixel below each row top; the selected row uses
                // drawNameAlt and the others drawTextAlt.
                FontRenderer.drawNameAlt(String.valueOf(values[i]), g, (this.panelWidth >> 1) - 13 - 12 + 26 + 25, (this.panelHeight - 120 + 14 >> 1) + i * 18 + 1);
            }
            else {
                FontRenderer.drawTextAlt(String.valueOf(values[i]), g, (this.panelWidth >> 1) - 13 - 12 + 26 + 25, (this.panelHeight - 120 + 14 >> 1) + i * 18 + 1);
            }
        }
        // Row 0 shows totalScore and the bottom line shows the selected row's cost.
        FontRenderer.drawNameAlt(String.valueOf(values[0]), g, (this.panelWidth >> 1) - 13 - 12 + 26 + 25, (this.panelHeight - 120 + 14 >> 1) + 1);
        FontRenderer.drawNameAlt(String.valueOf(values[5]), g, (this.panelWidth >> 1) - 13 - 12 + 26 + 25, (this.panelHeight - 120 + 14 >> 1) + 90 + 1);
    }
      
    public final void handleUpgradeKey(final int keyCode)
    {
        if (keyCode == TowerDefenseCanvas.keyRight)
        {
            // Example: remainingTime 5000 and waveDelay 3000 set waveStartTime to 2000 after the
            // current time in milliseconds. Both keys run the same three steps.
            this.game.waveStartTime = 
                (this.game.remainingTime - this.game.waveDelay) + System.currentTimeMillis();            
            TowerDefenseCanvas.state = 2;
            this.game.waveCleared = true;
           return;
        }
        else if (keyCode == TowerDefenseCanvas.keyLeft)
        {
            this.game.waveStartTime = 
                (this.game.remainingTime - this.game.waveDelay) + System.currentTimeMillis();                
            TowerDefenseCanvas.state = 2;
            this.game.waveCleared = true;
            return;
        }
        // Other keys are read as game actions; the selection wraps over rows 0 to 3, so UP from 0
        // goes to 3 and DOWN from 3 goes to 0.
        final int keyAction = this.game.getGameAction(keyCode);

        if (keyAction == Canvas.UP)
        {
            if (this.selected == 0)
            {
                this.selected = 3;
            }
            else 
            {
                this.selected -= 1;
            }
        }
        else if (keyAction == Canvas.DOWN)
        {
            if (this.selected == 3)
            {
                this.selected = 0;
            }
            else 
            {
                this.selected += 1;
            }
        }
        else if (keyAction == Canvas.RIGHT)
        {
            // RIGHT raises and LEFT lowers the selected level by one; this method itself checks no
            // limits on levels or points.
            switch (this.selected)
            {
            case 0:
                this.game.adjustSpeedLevel(1);
                break;
            case 1:
                this.game.adjustPowerLevel(1);
                break;
            case 2:
                this.game.adjustRangeLevel(1);
                break;
            case 3:
                this.game.adjustMoneyLevel(1);
                break;
            }
        }
        else if (keyAction == Canvas.LEFT)
        {
            switch (this.selected)
            {
                case 0:
                    this.game.adjustSpeedLevel(-1);
                    break;
                case 1:
                    this.game.adjustPowerLevel(-1);
                    break;
                case 2:
                    this.game.adjustRangeLevel(-1);
                    break;
                case 3:
                    this.game.adjustMoneyLevel(-1);
                    break;
            }
        }
    }
}
