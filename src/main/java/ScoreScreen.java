/*
 * Draws a two-column table of labels and numbers over the menu background. setItems must run
 * before paint, since it fills the labels and values arrays and sets count, which paint loops
 * over. Without that call count is 0, so only the frame, back button and headers are drawn.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScoreScreen {

    private Font font = Font.getDefaultFont();
    private String labels[];
    private int values[];
    private int count;

    private int width = TowerDefenseCanvas.screenWidth;

    private int height = TowerDefenseCanvas.screenHeight;

    private Image backgroundImage, titleImage,backButton;

    public ScoreScreen() {
    	backgroundImage = ImageCache.loadImage("/image/UI/fm.png");
    	ImageCache.loadImage("/image/UI/LINE2.png");
		ImageCache.loadImage("/image/UI/ba.png");
		backButton= ImageCache.loadImage("/image/UI/back2.png");
		titleImage = ImageCache.loadImage("/image/UI/text03.png");
    }

    public final void setItems(int newItems[], String newLabels[]) {
    	// count follows newItems, so newLabels needs at least that many entries or the copy loop
    	// throws ArrayIndexOutOfBoundsException.
    	count = newItems.length;
    	labels = new String[count];
    	values = new int[count];
    	for (int i = 0; i < count; i++) {
    		labels[i] = newLabels[i];
    	}
    	for (int i = 0; i < count; i++) {
    		values[i] = 0;
    	}
    	// Since count equals newItems.length, this branch copies every value over the zero fill
    	// above.
    	if (newItems.length <= count) {
    		System.arraycopy(newItems, 0, values, 0, newItems.length);
    	}
    	if (newItems.length > count) {
    		System.arraycopy(newItems, 0, values, 0, count);
    	}
    }

    public final void paint(Graphics g) {

        g.setColor(0, 0, 0);
        g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
        g.drawImage(backgroundImage, 0, 0, 20);

        g.setColor(0x6CCB1A);
        g.fillRoundRect(10, 10, width - 20, height - 20, 10, 10);
        g.setColor(0xBF00);
        g.drawRoundRect(10, 10, width - 20, height - 20, 10, 10);

        g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
        g.drawImage(backButton, TowerDefenseCanvas.screenWidth,TowerDefenseCanvas.screenHeight, 40);
        g.setColor(0xFF,0xFF,0xFF);
        
        // The label column starts at a quarter of the width, and the values start 50 pixels
        // further right. On a 240x320 screen that is x 60 and x 110, with both headers at y 22 =
        // 320/16 + 2.
        int x1 = (width >> 2);
        int y1 = (height >> 4)+2; 
        g.setClip(x1,y1, 32, 13);
        g.drawImage(titleImage, x1-272, y1, 20);
        y1 += font.getHeight() + 2;
        for (int i = 0; i < count; i++) {
        	FontRenderer.drawNumber(labels[i], g, x1 - 15, y1);
        	// Rows advance by the number font's height plus 1, after a first gap of the default
        	// font's height plus 2 below the header.
        	y1 += FontRenderer.numberFont.getHeight() + 1;
        }
        
 
        int x2 = (width >> 2)+50;
        int y2 = (height >> 4)+2;
        g.setClip(x2,y2, 32, 13);
        // Both headers slice the same sheet column; this one is read from the sheet's second
        // 13-pixel row.
        g.drawImage(titleImage, x2-272, y2-13, 20);
        y2 += font.getHeight() + 2;
        for (int i = 0; i < count; i++) {
        	FontRenderer.drawNumber(String.valueOf(values[i]), g, x2+10, y2);
        	y2 += FontRenderer.numberFont.getHeight() + 1;
        }

    }

}
