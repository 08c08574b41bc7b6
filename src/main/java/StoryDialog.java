/*
 * Shows a story passage before the next stage starts. The constructor sizes a frameless
 * ScrollTextBox to the screen, and showStory fills it with the passage for the current stage.
 * paint draws the backdrop, the centred text and two button images. handleKey either scrolls the
 * text or starts the next stage and switches the game to state 2. showStory must run before paint
 * can show any text, since the box draws nothing until setText has produced lines.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StoryDialog {
    private TowerDefenseCanvas game;
    private Image backdrop;
    private Image backImage;
    private Image confirmImage;
    private Image cancelImage;
    private ScrollTextBox textPanel = null;

    public StoryDialog(TowerDefenseCanvas g) {
        game = g;
        backImage = ImageCache.loadImage("/image/UI/back.png");
        backdrop = ImageCache.loadImage("/image/UI/ba2.png");
        confirmImage = ImageCache.loadImage("/image/UI/confirm.png");
        cancelImage = ImageCache.loadImage("/image/UI/cancel.png");
        textPanel = new ScrollTextBox();
        // With visible false the box paints no fill, frame or scroll bar, and its text starts
        // flush at its left edge.
        textPanel.visible = false;
        int i = 0;
        // Finds the smallest count of glyph-plus-2 cells that reaches the screen width minus 40,
        // then sets the box width to that many bare glyph widths. Example: glyph width 12 on a
        // 176-wide screen needs 10 cells of 14 (140 >= 136), giving width 120.
        while ((textPanel.getGlyphWidth() + 2) * i < TowerDefenseCanvas.screenWidth - 40)
            i++;
        int w = textPanel.getGlyphWidth() * i;
        textPanel.setWidth(w);
        // One line height is held back. Example: a 208-high screen with 14-pixel lines gives (208
        // - 40 - 14) / 14 = 11 visible lines.
        int lines = (TowerDefenseCanvas.screenHeight - 40 - textPanel
                .getLineHeight())
                / textPanel.getLineHeight();
        textPanel.setVisibleLines(lines);
    }

    public final void showStory() {
        game.loadSettings();
        // Only stages 100 to 103 have a passage; any other stage leaves the box with its previous
        // text, or with none.
        switch (TowerDefenseCanvas.stage - 99) {
        case 1:
            textPanel
                    .setText("\u5f88\u597d\uff01\u5438\u8840\u9b3c\u6682\u65f6\u88ab\u963b\u6b62\u4e86\uff0c\u4f46\u662f\u770b\u6837\u5b50\u8fd9\u53ea\u662f\u4e00\u6b21\u8bd5\u63a2\u6027\u7684\u8fdb\u653b\uff0c\u5438\u8840\u9b3c\u53c8\u53d1\u73b0\u4e86\u4e00\u4e2a\u519c\u573a\uff0c\u8fd9\u56de\u53ef\u4e0d\u50cf\u4e0a\u6b21\u90a3\u4e48\u7b80\u5355\uff0c\u5c0f\u5fc3\uff01");
            break;

        case 2:
            textPanel
                    .setText("\u592a\u68d2\u4e86\uff01\u5438\u8840\u9b3c\u5e94\u8be5\u5f97\u5230\u4e86\u6559\u8bad\uff0c\u4e0d\u8fc7\u522b\u9ad8\u5174\u5f97\u592a\u65e9\uff0c\u5438\u8840\u9b3c\u518d\u5ea6\u53d1\u73b0\u4e86\u4e00\u4e2a\u519c\u573a\uff0c\u8fd9\u56de\u654c\u4eba\u4f3c\u4e4e\u6d3e\u4e86\u4e0d\u5c11\u5389\u5bb3\u7684\u5438\u8840\u9b3c\uff0c\u5c0f\u5fc3\u4e3a\u5999\uff0c\u795d\u4f60\u6210\u529f\uff01");
            break;

        case 3:
            textPanel
                    .setText("\u771f\u6ca1\u60f3\u5230\u4f60\u5c45\u7136\u6321\u4f4f\u4e86\u5438\u8840\u9b3c\uff01\u80fd\u591f\u6321\u4f4f\u8fd9\u4e9b\u5438\u8840\u9b3c\u8bf4\u660e\u5b83\u4eec\u4e5f\u4e0d\u50cf\u60f3\u8c61\u4e2d\u7684\u5f3a\u5927\uff0c\u5f53\u7136\u6211\u4eec\u4e0d\u80fd\u6389\u4ee5\u8f7b\u5fc3\uff0c\u8fd9\u4e0d\uff0c\u53c8\u6709\u4e00\u4e2a\u519c\u573a\u53d1\u73b0\u5438\u8840\u9b3c\uff0c\u8fd9\u56de\u5438\u8840\u9b3c\u7684\u5b9e\u529b\u9690\u85cf\u7684\u5f88\u597d\uff0c\u4e0d\u8fc7\u76f8\u4fe1\u4f60\u4e00\u5b9a\u53ef\u4ee5\u6210\u529f\u7684\uff01");
            break;

        case 4:
            textPanel
                    .setText("\u592a\u5389\u5bb3\u4e86\uff01\u771f\u662f\u592a\u5389\u5bb3\u4e86\uff01\u8fd9\u56de\u7684\u654c\u4eba\u5176\u5b9e\u8d85\u51fa\u4e86\u9884\u60f3\uff0c\u53ef\u662f\u8fd8\u662f\u6ca1\u80fd\u9003\u51fa\u4f60\u7684\u624b\u638c\u5fc3\uff0c\u770b\u6765\u82cd\u751f\u6709\u6551\u4e86\uff01\u8fd9\u4e00\u6b21\u4ed6\u4eec\u53c8\u53d1\u73b0\u4e86\u4e2a\u519c\u573a\uff0c\u4f46\u662f\u6211\u89c9\u5f97\u4f60\u4e00\u5b9a\u53ef\u4ee5\u51fb\u8d25\u4ed6\u4eec\uff01");
            break;

        default:
            break;
        }
    }

    public final void paint(Graphics g) {
        g.setColor(0, 0, 0);
        g.setClip(0, 0, TowerDefenseCanvas.screenWidth,
                TowerDefenseCanvas.screenHeight);
        g.setClip(0, 0, TowerDefenseCanvas.screenWidth,
                TowerDefenseCanvas.screenHeight);
        // Anchor 40 is BOTTOM | RIGHT, which pins the image to the bottom-right corner;
        // cancelImage is drawn later at the same spot, on top of it.
        g.drawImage(backImage, TowerDefenseCanvas.screenWidth,
                TowerDefenseCanvas.screenHeight, 40);
        TowerDefenseCanvas.drawTiledFrame(g,
                TowerDefenseCanvas.screenWidth - 20,
                TowerDefenseCanvas.screenHeight - 20, 90, 90, 10, 10,
                backdrop);
        g.setClip(0, 0, TowerDefenseCanvas.screenWidth,
                TowerDefenseCanvas.screenHeight);
        // The shift binds after the subtraction, so this is (screenWidth - width) / 2, which
        // centres the box.
        textPanel.setPosition(
                TowerDefenseCanvas.screenWidth - textPanel.getWidth() >> 1,
                (TowerDefenseCanvas.screenHeight - textPanel.getHeight()) / 2);
        textPanel.paintHighlight(g);
        g.setClip(0, 0, TowerDefenseCanvas.screenWidth,
                TowerDefenseCanvas.screenHeight);
        g.drawImage(cancelImage, TowerDefenseCanvas.screenWidth,
                TowerDefenseCanvas.screenHeight, 40);
        // Anchor 36 is BOTTOM | LEFT, which puts this image in the bottom-left corner.
        g.drawImage(confirmImage, 0, TowerDefenseCanvas.screenHeight, 36);
    }

    /**
     * keyRight and keyLeft both start the next stage, record the wave start time and set state 2.
     * They are tested before getGameAction, so these two keys never scroll.
     */
    public final void handleKey(int keyCode) {
        if (keyCode == TowerDefenseCanvas.keyRight) {
            game.startNextStage();
            game.waveStartTime = System.currentTimeMillis();
            TowerDefenseCanvas.state = 2;
            return;
        }
        if (keyCode == TowerDefenseCanvas.keyLeft) {
            game.startNextStage();
            game.waveStartTime = System.currentTimeMillis();
            TowerDefenseCanvas.state = 2;
            return;
        }
        int gameAction = game.getGameAction(keyCode);
        if (gameAction == Canvas.DOWN)
            textPanel.scrollDown();
        else if (gameAction == Canvas.UP)
            textPanel.scrollUp();
    }

}
