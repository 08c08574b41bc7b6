/*
 * Shows a scrolling credits page over the menu background until the player leaves it. The
 * constructor loads the images and sizes a ScrollTextBox from the screen dimensions before handing
 * it the credits text. paint draws the frame, the text box and several image slices on each call.
 * handleKey either scrolls the box or returns to TowerDefenseCanvas.nextState. The scroll position
 * lives in the static ScrollTextBox.scrollOffset, so both exit paths zero it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CreditsScreen {

	private TowerDefenseCanvas owner;
	private int scrollX = 0;
	private int scrollY = 0;

	private int width;

	private int height;

	private Image backgroundImage, lineImage,headerImage,arrowLeft,arrowRight,backButton;
	private ScrollTextBox textList;
	/**
	 * Entries are separated by backslash characters, and the string is passed to the text box
	 * unchanged.
	 */
	private String credits ="发行商:\\示例发行商\\开发商：\\示例工作室\\客服电话:\\000-00000000\\客服邮箱:\\support@publisher.example\\更多精彩请访问:\\http://www.publisher.example";
	
	private int lineSpacing = 22;
	private int topOffset = 55;

	public CreditsScreen(TowerDefenseCanvas canvas) {
		Font.getDefaultFont();
		int current;
		int lineY[] = { 
                 topOffset + lineSpacing, 
                 topOffset + 2 * lineSpacing,
                 topOffset + 3 * lineSpacing, 
                 topOffset + 4 * lineSpacing,
                 topOffset + 5 * lineSpacing, 
                 topOffset + 6 * lineSpacing,
                 topOffset + 7 * lineSpacing, 
                 topOffset + 8 * lineSpacing,
                 topOffset + 9 * lineSpacing,
                 topOffset + 10 *lineSpacing};
		owner = canvas;
		backgroundImage = ImageCache.loadImage("/image/UI/fm.png");
		lineImage = ImageCache.loadImage("/image/UI/LINE2.png");
		ImageCache.loadImage("/image/UI/ba.png");
		headerImage = ImageCache.loadImage("/image/UI/text03.png");
		arrowLeft = ImageCache.loadImage("/image/UI/jt.png");
		arrowRight = ImageCache.loadImage("/image/UI/jt2.png");
		backButton= ImageCache.loadImage("/image/UI/back2.png");
		width = TowerDefenseCanvas.screenWidth;
		height = TowerDefenseCanvas.screenHeight;
			textList = new ScrollTextBox();
			textList.visible = false;
		
		// Finds the smallest column count whose pitch (glyph width plus 2) reaches screenWidth
		// minus 40. For example, glyph width 12 on a 240-wide screen gives 15, since 14*14=196 is
		// below 200 but 14*15=210 is not, so the box is 12*15=180 wide.
		for (current = 0; (textList.getGlyphWidth() + 2) * current < TowerDefenseCanvas.screenWidth - 40; current++) {
		}
		int totalWidth = textList.getGlyphWidth() * current;
		textList.setWidth(totalWidth);
		// Counts the rows that fit below a 40-pixel margin, with one line height held back. For
		// example, height 320 and line height 14 give (320-40-14)/14 = 19 visible lines.
		int totalHeight = (height - 40 - textList.getLineHeight())/ textList.getLineHeight();
		textList.setVisibleLines(totalHeight);
		textList.setText(credits.toString());
	}

	
	public final void paint(Graphics g) {
		g.setColor(0, 0, 0);
		g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
        g.drawImage(backgroundImage, 0, 0, 20);
        g.setColor(0x6CCB1A);
        g.fillRoundRect(10, 10, width - 20, height - 20, 10, 10);
        g.setColor(0xBF00);
        g.drawRoundRect(10, 10, width - 20, height - 20, 10, 10);
        // Shift binds looser than minus, so this is (width - boxWidth) / 2, which centres the box;
        // with 240 and 180 it sits at x 30.
        textList.setPosition(width-textList.getWidth()>>1,40);
        textList.paintNormal(g);
        // Each clip-then-draw pair shows only a slice of a sprite image: the clip fixes the
        // visible window and the offset picks which part of the sheet falls in it. Anchor 20 is
        // TOP|LEFT, 17 is TOP|HCENTER and 40 is BOTTOM|RIGHT.
        g.setClip((width >> 1)-25,20,37,13);
        g.drawImage(headerImage, (width >> 1)-108,7, 17);
        g.setClip(0, 0, width, height);
        g.drawImage(lineImage, (width >> 1), 35,17);
        g.setClip(0,0, width, height );
        g.drawImage(lineImage, (width >> 1),height-20,17);
        g.setClip((width >> 1) - 10-20-10+3,20,9,11);
        g.drawImage(arrowLeft, (width >> 1)-15-11,20,17);
        g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
        g.drawImage(arrowRight, (width >> 1),height-20+5,17);
        g.setClip(0,0,TowerDefenseCanvas.screenWidth,TowerDefenseCanvas.screenHeight);
        g.setColor(172,114,94);
        g.setClip(0,0,TowerDefenseCanvas.screenWidth,TowerDefenseCanvas.screenHeight);
        // The back button is anchored BOTTOM|RIGHT at the full screen size, so it sits in the
        // lower-right corner.
        g.drawImage(backButton, TowerDefenseCanvas.screenWidth,TowerDefenseCanvas.screenHeight, 40);
	} 

	public final void handleKey(int key) {
		// The raw keyRight code is tested before game-action mapping, so it exits even if the
		// device maps that key to another action; only this path also clears menuOpen.
		if (key == TowerDefenseCanvas.keyRight) {
			ScrollTextBox.scrollOffset = 0;
        	TowerDefenseCanvas.menuOpen = 0;
        	owner.waveStartTime = System.currentTimeMillis();
			TowerDefenseCanvas.state = TowerDefenseCanvas.nextState;
		} else {

			int i = owner.getGameAction(key);
			if(i == Canvas.DOWN) {
        		textList.scrollDown();
			} else if(i == Canvas.UP) {
				textList.scrollUp();
			} else if (i == Canvas.FIRE) {
				ScrollTextBox.scrollOffset = 0;
	        	owner.waveStartTime = System.currentTimeMillis();
				TowerDefenseCanvas.state = TowerDefenseCanvas.nextState;
			}
		}
	}

}
