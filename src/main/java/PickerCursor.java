/*
 * Draws five 29 by 29 cells in a plus shape (up, down, left, right and centre), each a FrameSprite
 * cut from one image, and tracks which cell is selected. setPosition lays the cells out around a
 * centre point, and the move methods change the selection along the cross. draw outlines every
 * cell, highlighting the selected one, before painting the sprites. When secondaryEnabled is false
 * the down cell is neither drawn nor reachable through moveDown.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PickerCursor {
    /**
     * Direction codes 1 to 5, stored in selected and compared in drawCell to pick the highlight,
     * so they must stay distinct.
     */
    public static int DIR_UP = 1;
    public static int DIR_DOWN = 2;
    public static int DIR_LEFT = 3;
    public static int DIR_RIGHT = 4;
    public static int DIR_CENTER = 5;
    private Image image;
    private int cellWidth;
    private int cellHeight;
    private FrameSprite upCell;
    private FrameSprite downCell;
    private FrameSprite leftCell;
    private FrameSprite rightCell;
    private FrameSprite centerCell;
    private int selected;
    private int cursorX;
    private int cursorY;
    private int[] normalColor = new int[3];
    private int[] activeColor;
    private int[] borderColor;
    public boolean open;
    public boolean secondaryEnabled;

    public PickerCursor(Image arrowImage, int x, int y) {
        this.activeColor = new int[] {0, 255, 255};
        this.borderColor = new int[3];
        this.open = false;
        this.secondaryEnabled = true;
        this.image = arrowImage;
        this.cellWidth = 29;
        this.cellHeight = 29;
        // All five sprites share one image and cell size, so a frame index selects the same art in
        // any of them.
        this.upCell = new FrameSprite(this.image, this.cellWidth, this.cellHeight);
        this.downCell = new FrameSprite(this.image, this.cellWidth, this.cellHeight);
        this.leftCell = new FrameSprite(this.image, this.cellWidth, this.cellHeight);
        this.rightCell = new FrameSprite(this.image, this.cellWidth, this.cellHeight);
        this.centerCell = new FrameSprite(this.image, this.cellWidth, this.cellHeight);
        // A new cursor starts on the centre cell.
        this.selected = DIR_CENTER;
    }

    public final void setPosition(int x, int y) {
        this.cursorX = x;
        this.cursorY = y;
        // Cells are spaced by their size plus a one-pixel gap. With x 60 and y 80, up goes to (60,
        // 50), down to (60, 110), left to (30, 80) and right to (90, 80).
        this.centerCell.setPosition(this.cursorX, this.cursorY);
        this.upCell.setPosition(this.cursorX, (this.cursorY - this.cellHeight) - 1);
        this.downCell.setPosition(this.cursorX, this.cursorY + 1 + this.cellHeight);
        this.leftCell.setPosition((this.cursorX - this.cellWidth) - 1, this.cursorY);
        this.rightCell.setPosition(this.cursorX + this.cellWidth + 1, this.cursorY);
    }

    /**
     * The frame index goes straight to the sprite and must be valid for its image.
     */
    public final void setUpState(int frameIndex) {
        this.upCell.setFrame(frameIndex);
    }

    public final void setDownState(int frameIndex) {
        this.downCell.setFrame(frameIndex);
    }

    public final void setLeftState(int frameIndex) {
        this.leftCell.setFrame(frameIndex);
    }

    public final void setRightState(int frameIndex) {
        this.rightCell.setFrame(frameIndex);
    }

    public final void setCenterState(int frameIndex) {
        this.centerCell.setFrame(frameIndex);
    }

    public final void setState(int direction) {
        // Any int is accepted, but only the five direction codes match a cell. Another value
        // highlights nothing and makes every move method leave it unchanged.
        this.selected = direction;
    }

    public final int getCellWidth() {
        return this.cellWidth;
    }

    public final int getCellHeight() {
        return this.cellHeight;
    }

    /**
     * Up from down returns to centre, and up from centre, left or right selects up. Up while on up
     * keeps the selection.
     */
    public final void moveUp() {
        if (this.selected == DIR_DOWN) {
            this.selected = DIR_CENTER;
            return;
        }
        if (this.selected == DIR_CENTER || this.selected == DIR_LEFT || this.selected == DIR_RIGHT) {
            this.selected = DIR_UP;
        }
    }

    /**
     * The down cell can only be reached while secondaryEnabled is set. Down from up always returns
     * to centre.
     */
    public final void moveDown() {
        if (this.selected == DIR_UP) {
            this.selected = DIR_CENTER;
            return;
        }
        if ((this.selected == DIR_CENTER || this.selected == DIR_LEFT || this.selected == DIR_RIGHT) && this.secondaryEnabled) {
            this.selected = DIR_DOWN;
        }
    }

    /**
     * Mirrors moveUp: right goes back to centre, and the other cells move to left.
     */
    public final void moveLeft() {
        if (this.selected == DIR_RIGHT) {
            this.selected = DIR_CENTER;
            return;
        }
        if (this.selected == DIR_CENTER || this.selected == DIR_UP || this.selected == DIR_DOWN) {
            this.selected = DIR_LEFT;
        }
    }

    /**
     * Mirrors moveDown, but right has no enable check.
     */
    public final void moveRight() {
        if (this.selected == DIR_LEFT) {
            this.selected = DIR_CENTER;
            return;
        }
        if (this.selected == DIR_CENTER || this.selected == DIR_UP || this.selected == DIR_DOWN) {
            this.selected = DIR_RIGHT;
        }
    }

    public final int getState() {
        return this.selected;
    }

    public final void draw(Graphics surface) {
        // The clip is reset to a fixed 176 by 208 area, not the canvas size.
        surface.setClip(0, 0, 176, 208);
        // All outlines are drawn before any sprite, so the sprites are painted over any outline
        // edges they overlap.
        this.drawCell(DIR_UP, this.upCell, surface);
        if (this.secondaryEnabled) {
            this.drawCell(DIR_DOWN, this.downCell, surface);
        }
        this.drawCell(DIR_LEFT, this.leftCell, surface);
        this.drawCell(DIR_RIGHT, this.rightCell, surface);
        this.drawCell(DIR_CENTER, this.centerCell, surface);
        this.centerCell.paint(0, 0, surface);
        this.upCell.paint(0, 0, surface);
        this.leftCell.paint(0, 0, surface);
        if (this.secondaryEnabled) {
            this.downCell.paint(0, 0, surface);
        }
        this.rightCell.paint(0, 0, surface);
    }

    private void drawCell(int direction, FrameSprite cell, Graphics surface) {
        // The selected cell's outline uses activeColor; every other cell ends up with borderColor.
        if (this.selected == direction) {
            surface.setColor(this.activeColor[0], this.activeColor[1], this.activeColor[2]);
        } else {
            surface.setColor(this.normalColor[0], this.normalColor[1], this.normalColor[2]);
        }
        if (cell.equals(this.upCell)) {
            this.cursorY = -1;
        } else if (cell.equals(this.downCell)) {
            this.cursorY = 1;
        } else if (cell.equals(this.leftCell)) {
            this.cursorX = -2;
        } else if (cell.equals(this.rightCell)) {
            this.cursorX = 1;
        }
        // The border colour outlines every cell but the selected one, which keeps its own colour.
        if (this.selected != direction) {
            surface.setColor(this.borderColor[0], this.borderColor[1], this.borderColor[2]);
        }
        // drawRect with width 30 covers 31 pixels, so starting one pixel before the 29-pixel cell
        // it leaves a one-pixel border on each side. Combined with the one-pixel gap from
        // setPosition, neighbouring outlines share that gap line.
        surface.drawRect((cell.getX() + 1) - 2, (cell.getY() + 1) - 2, 30, 30);
    }
}
