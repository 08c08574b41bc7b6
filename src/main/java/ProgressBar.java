/*
 * Draws a bar whose filled part is proportional to value out of maxValue, over a background and
 * with an optional outline. Colours are RGB triples, and the position is set separately from the
 * value.
 */
import javax.microedition.lcdui.Graphics;

public final class ProgressBar {
    private int[] bgColor;
    private int[] borderColor;
    private int[] fillColor;
    private int barWidth;
    private int barHeight;
    private int maxValue;
    private int value;
    private int barX;
    private int barY;

    public ProgressBar() {
        int[] numArray1 = new int[3];
        numArray1[1] = 128;
        numArray1[2] = 255;
        // Defaults: a grey background, the same triple for border and fill, and a 20 by 5 bar
        // showing 40 of 100.
        this.bgColor = new int[]{192, 192, 192};
        this.borderColor = numArray1;
        int[] numArray2 = new int[3];
        numArray2[1] = 128;
        numArray2[2] = 255;
        this.fillColor = numArray2;
        this.barWidth = 20;
        this.barHeight = 5;
        this.maxValue = 100;
        this.value = 40;
        this.barX = 0;
        this.barY = 0;
    }

    public ProgressBar(int[] bgColor, int[] borderColor, int[] fillColor, int width, int height, int maxValue) {
        int[] numArray2 = new int[3];
        numArray2[1] = 128;
        numArray2[2] = 255;
        this.borderColor = numArray2;
        int[] numArray3 = new int[3];
        numArray3[1] = 128;
        numArray3[2] = 255;
        this.fillColor = numArray3;
        this.barWidth = 20;
        this.barHeight = 5;
        this.maxValue = 100;
        this.value = 40;
        this.barX = 0;
        this.barY = 0;
        // The caller's arrays are kept by reference. Every default above is replaced except value,
        // which stays 40, and the position, which stays at 0, 0.
        this.bgColor = bgColor;
        this.borderColor = borderColor;
        this.fillColor = fillColor;
        this.barWidth = width;
        this.barHeight = height;
        this.maxValue = maxValue;
    }

    public final void setPosition(int x, int y) {
        this.barX = x;
        this.barY = y;
    }

    public final void setValue(int value) {
        // Only the upper bound is enforced: with maxValue 100, setValue(150) stores 100.
        this.value = value;
        if (this.value > this.maxValue) {
            this.value = this.maxValue;
        }
    }

    public final int getBarHeight() {
        return this.barHeight;
    }

    public final int getBarWidth() {
        return this.barWidth;
    }

    public final int getMaxValue() {
        return this.maxValue;
    }

    public final void draw(Graphics surface) {
        // The clip reaches one pixel past the bar on each side, so the outline, which drawRect
        // makes one pixel wider and taller than the fill, is not cut.
        surface.setClip(this.barX - 1, this.barY - 1, this.barWidth + 2, this.barHeight + 2);
        surface.setColor(this.bgColor[0], this.bgColor[1], this.bgColor[2]);
        surface.fillRect(this.barX, this.barY, this.barWidth, this.barHeight);
        surface.setColor(this.fillColor[0], this.fillColor[1], this.fillColor[2]);
        int current = this.value;
        // Multiplies before dividing: value 40, width 20, max 100 gives 800 / 100 = 8 pixels.
        // maxValue must not be zero.
        surface.fillRect(this.barX, this.barY, (current * this.barWidth) / this.maxValue, this.barHeight);
        // A null borderColor, possible only through the second constructor, draws no outline;
        // bgColor and fillColor must not be null.
        if (this.borderColor != null) {
            surface.setColor(this.borderColor[0], this.borderColor[1], this.borderColor[2]);
            surface.drawRect(this.barX, this.barY, this.barWidth, this.barHeight);
        }
    }
}
