/*
 * Shows caller-supplied text in a scrolling box centred inside a tiled frame. setText fills the
 * box, and paint draws it with back and arrow icons. Up and down scroll the text, while the right
 * key or FIRE sets TowerDefenseCanvas.state to 2.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PageScreen
{
	private TowerDefenseCanvas game;
	private Image backImage;
	private Image bgImage;
	private ScrollTextBox panel;
	private Image arrowImage;

	public PageScreen(TowerDefenseCanvas game)
	{
		this.game = game;
		this.bgImage = ImageCache.loadImage("/image/UI/ba2.png");
		this.backImage = ImageCache.loadImage("/image/UI/back.png");
		this.arrowImage = ImageCache.loadImage("/image/UI/jt2.png");
		this.panel = new ScrollTextBox();
		this.panel.visible = false;
		int i;
		// Same sizing as the help page: the smallest i with (glyph + 2) * i reaching screenWidth -
		// 40 gives a width of i glyphs, and the lines fit below a 40-pixel margin after reserving
		// one line.
		for (i = 0; (this.panel.getGlyphWidth() + 2) * i < TowerDefenseCanvas.screenWidth - 40; ++i) {
			;
		}
		final int width = this.panel.getGlyphWidth() * i;
		this.panel.setWidth(width);
		final int visibleLines = (TowerDefenseCanvas.screenHeight - 40 - this.panel.getLineHeight())
				/ this.panel.getLineHeight();
		this.panel.setVisibleLines(visibleLines);
	}

	public final void setText(final String text) {
		this.panel.setText(text);
	}

	public final void paint(final Graphics g)
	{
		g.setColor(0, 0, 0);
		g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
		TowerDefenseCanvas.drawTiledFrame(g, TowerDefenseCanvas.screenWidth - 20,
				TowerDefenseCanvas.screenHeight - 20, 90, 90, 10, 10, this.bgImage);
		g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
		// Centred both ways, with y taken from the box's own getHeight() rather than a fixed 40.
		this.panel.setPosition(TowerDefenseCanvas.screenWidth - this.panel.getWidth() >> 1,
				(TowerDefenseCanvas.screenHeight - this.panel.getHeight()) / 2);
		this.panel.paintHighlight(g);
		g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
		// Anchor 40 is BOTTOM | RIGHT, so the back icon's corner sits 4 pixels in from the right
		// and 1 up from the bottom.
		g.drawImage(this.backImage, TowerDefenseCanvas.screenWidth - 4, TowerDefenseCanvas.screenHeight - 1, 40);
		g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
		g.drawImage(this.arrowImage, TowerDefenseCanvas.screenWidth >> 1, TowerDefenseCanvas.screenHeight - 20 + 5, 17);
	}

	public final void handleKey(final int keyCode) {
		if (keyCode == TowerDefenseCanvas.keyRight) {
			TowerDefenseCanvas.state = 2;
			return;
		}
		final int action = this.game.getGameAction(keyCode);
		if (action == Canvas.DOWN) {
			this.panel.scrollDown();
		}
		else if (action == Canvas.UP) {
			this.panel.scrollUp();
		}
		else if (action == Canvas.FIRE) {
			TowerDefenseCanvas.state = 2;
		}
	}
}
