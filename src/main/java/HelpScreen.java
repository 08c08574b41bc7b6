/*
 * Shows a scrolling help page. The constructor sizes a ScrollTextBox to the screen and fills it
 * with fixed help text. paint draws the frame, title, divider lines, arrows and back icon around
 * the box, choosing between two looks by TowerDefenseCanvas.menuOpen. handleKey scrolls the text
 * or leaves for TowerDefenseCanvas.nextState.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpScreen
{
	private TowerDefenseCanvas game;
	private ScrollTextBox panel;
	private int screenWidth;
	private int screenHeight;
	private Image fmImage;
	private Image lineImage;
	private Image bgImage;
	private Image titleImage;
	private Image arrowImage;
	private Image arrowRightImage;
	private Image backImage;

	public HelpScreen(final TowerDefenseCanvas game) {
		this.screenWidth = TowerDefenseCanvas.screenWidth;
		this.screenHeight = TowerDefenseCanvas.screenHeight;
		this.game = game;
		this.fmImage = ImageCache.loadImage("/image/UI/fm.png");
		this.lineImage = ImageCache.loadImage("/image/UI/LINE2.png");
		ImageCache.loadImage("/image/UI/ba.png");
		this.bgImage = ImageCache.loadImage("/image/UI/ba2.png");
		ImageCache.loadImage("/image/UI/LINE.png");
		this.titleImage = ImageCache.loadImage("/image/UI/text03.png");
		ImageCache.loadImage("/image/UI/text02.png");
		this.arrowImage = ImageCache.loadImage("/image/UI/jt.png");
		this.arrowRightImage = ImageCache.loadImage("/image/UI/jt2.png");
		ImageCache.loadImage("/image/UI/back.png");
		this.backImage = ImageCache.loadImage("/image/UI/back2.png");
		this.panel = new ScrollTextBox();
		this.panel.visible = false;
		int i;
		// Finds the smallest count i with (glyph width + 2) * i reaching screen width - 40, then
		// sizes the box to i plain glyph widths. Example: glyph 12, screen 240: 14 * 15 = 210 is
		// the first value at least 200, so width is 180.
		for (i = 0; (this.panel.getGlyphWidth() + 2) * i < TowerDefenseCanvas.screenWidth - 40; ++i) {
			;
		}
		final int width = this.panel.getGlyphWidth() * i;
		this.panel.setWidth(width);
		// Counts the whole lines that fit below the 40-pixel top margin after reserving one line;
		// height 320 and line height 16 give (320 - 40 - 16) / 16 = 16.
		final int visibleLines = (this.screenHeight - 40 - this.panel.getLineHeight()) / this.panel.getLineHeight();
		this.panel.setVisibleLines(visibleLines);
		// Segments are separated by a single backslash character (written \\ in the literals), and
		// the last literal also has one inside its text.
		final StringBuffer sb = new StringBuffer();
		sb.append("吸血鬼全面入侵人类，大量吸血鬼涌入农场，农场主们为保卫自己的家园与吸血鬼展开斗争，在不断的冲突中，农场主们发现某些特殊的植物可以阻挡吸血鬼的侵略，人们称它们为守护植物，于是一场植物与吸血鬼的战斗开始打响。\\");
		sb.append("游戏说明:\\");
		sb.append(
				" 点击空地按确认键/5键种植植物，在弹出的十字型菜单中四个方向各代表四种植物：\\");
		sb.append("  上:方向键上/2键:仙人掌，只能攻击飞行的目标\\");
		sb.append("  下:方向键下/8键:豌豆，只能攻击地面目标\\");
		sb.append("  左:方向键左/4键:杨桃，能够攻击飞行和地面目标\\");
		sb.append(
				"  右:方向键右/6键:蘑菇，能够攻击飞行和地面目标，同时带有冰冻效果，使目标减速\\");
		sb.append("  中央:确定键/5键:取消建造\\");
		sb.append(
				"注意，当鼠标变成禁止符号表示此地无法种植植物，一般在道路和道路两旁都不能种植。\\");
		sb.append(
				"当把鼠标移动到已经种植好了的植物上按下确定键会弹出一个菜单，其中\\");
		sb.append("  上:方向键上/2键:升级植物\\");
		sb.append("  左:方向键左/4键:变卖植物\\");
		sb.append("  右:方向键右/6键:查看植物的信息\\");
		sb.append("  中央:确定键/5键:取消\\");
		sb.append(
				"注意在游戏中右软键可以呼叫加点菜单以提高整体效果,9键可打开/关闭\\小地图。");
		this.panel.setText(sb.toString());
	}

	public final void paint(final Graphics g)
	{
		g.setColor(0, 0, 0);
		g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
		// menuOpen 0 draws a filled rounded panel over the fm image and uses paintNormal; any
		// other value draws the tiled ba2 frame and uses paintHighlight. The overlays that follow
		// are the same in both branches.
		if (TowerDefenseCanvas.menuOpen == 0) {
			// Anchor 20 is Graphics.TOP | LEFT (16 + 4); 17 below is TOP | HCENTER (16 + 1) and 40
			// is BOTTOM | RIGHT (32 + 8).
			g.drawImage(this.fmImage, 0, 0, 20);
			g.setColor(7129882);
			g.fillRoundRect(10, 10, this.screenWidth - 20, this.screenHeight - 20, 10, 10);
			g.setColor(48896);
			g.drawRoundRect(10, 10, this.screenWidth - 20, this.screenHeight - 20, 10, 10);
			// Shift binds looser than minus, so this is (screenWidth - width) / 2: 240 - 180 = 60
			// gives x 30, centring the box.
			this.panel.setPosition(this.screenWidth - this.panel.getWidth() >> 1, 40);
			this.panel.paintNormal(g);
			// The clip keeps only a 49x13 window at top centre, so only that part of the title
			// image, drawn 58 pixels left of centre, appears.
			g.setClip((this.screenWidth >> 1) - 25, 20, 49, 13);
			g.drawImage(this.titleImage, (this.screenWidth >> 1) - 58, 7, 17);
			g.setClip(0, 0, this.screenWidth, this.screenHeight);
			g.drawImage(this.lineImage, this.screenWidth >> 1, 35, 17);
			g.setClip(0, 0, this.screenWidth, this.screenHeight);
			g.drawImage(this.lineImage, this.screenWidth >> 1, this.screenHeight - 20, 17);
			g.setClip((this.screenWidth >> 1) - 10 - 20 - 10 + 3, 20, 9, 11);
			g.drawImage(this.arrowImage, (this.screenWidth >> 1) - 15 - 11, 20, 17);
			g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
			g.drawImage(this.arrowRightImage, this.screenWidth >> 1, this.screenHeight - 20 + 5, 17);
		}
		else {
			// The position arguments reduce to 20 >> 1 = 10, leaving a 10-pixel margin around the
			// frame.
			TowerDefenseCanvas.drawTiledFrame(g, this.screenWidth - 20, this.screenHeight - 20, 90, 90, this.screenWidth
					- (this.screenWidth - 20) >> 1, this.screenHeight - (this.screenHeight - 20) >> 1, this.bgImage);
			this.panel.setPosition(this.screenWidth - this.panel.getWidth() >> 1, 40);
			this.panel.paintHighlight(g);
			g.setClip((this.screenWidth >> 1) - 25, 20, 49, 13);
			g.drawImage(this.titleImage, (this.screenWidth >> 1) - 58, 7, 17);
			g.setClip(0, 0, this.screenWidth, this.screenHeight);
			g.drawImage(this.lineImage, this.screenWidth >> 1, 35, 17);
			g.setClip(0, 0, this.screenWidth, this.screenHeight);
			g.drawImage(this.lineImage, this.screenWidth >> 1, this.screenHeight - 20, 17);
			g.setClip((this.screenWidth >> 1) - 10 - 20 - 10 + 3, 20, 9, 11);
			g.drawImage(this.arrowImage, (this.screenWidth >> 1) - 15 - 11, 20, 17);
			g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
			g.drawImage(this.arrowRightImage, this.screenWidth >> 1, this.screenHeight - 20 + 5, 17);
		}
		g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
		g.drawImage(this.backImage, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight, 40);
	}

	public final void handleKey(final int keyCode)
	{
		if (keyCode == TowerDefenseCanvas.keyRight) {
			// scrollOffset is static and so shared by every ScrollTextBox, and it is reset to 0 on
			// leaving. This key also sets menuOpen to 0, which FIRE below does not. Both exits
			// restamp waveStartTime with the current time.
			ScrollTextBox.scrollOffset = 0;
			TowerDefenseCanvas.menuOpen = 0;
			this.game.waveStartTime = System.currentTimeMillis();
			TowerDefenseCanvas.state = TowerDefenseCanvas.nextState;
		}
		else {
			final int action = this.game.getGameAction(keyCode);
			if (action == Canvas.DOWN) {
				this.panel.scrollDown();
			}
			else if (action == Canvas.UP) {
				this.panel.scrollUp();
			}
			else if (action == Canvas.FIRE) {
				ScrollTextBox.scrollOffset = 0;
				this.game.waveStartTime = System.currentTimeMillis();
				TowerDefenseCanvas.state = TowerDefenseCanvas.nextState;
			}
		}
	}
}
