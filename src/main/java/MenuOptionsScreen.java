/*
 * Applies a sound choice. keyRight turns music and sound off with display mode 1, and keyLeft
 * turns them on with mode 0. Either key sets the game state to 24 and drops the two icon
 * references.
 */
import javax.microedition.lcdui.Image;

public final class MenuOptionsScreen {
    private TowerDefenseCanvas game;
    Image openIcon;
    Image mobIcon;

    public MenuOptionsScreen(TowerDefenseCanvas g) {
        game = g;

        // A failed load is ignored, so the icon that failed stays null.
        try {
            if (openIcon == null)
                openIcon = Image.createImage("/openicon.png");
            if (mobIcon == null)
                mobIcon = Image.createImage("/mob.png");
        } catch (Exception _e) {
        }
    }

    /**
     * Any other key code changes nothing and keeps the icons.
     */
    public final void onOptionSelected(int code) {
        try {
            if (code == TowerDefenseCanvas.keyRight) {
                TowerDefenseCanvas.displayMode = 1;
                MenuView.lastAction = 1;
                game.musicEnabled = false;
                TowerDefenseCanvas.soundEnabled = false;
                TowerDefenseCanvas.state = 24;
                releaseImages();
            } else if (code == TowerDefenseCanvas.keyLeft) {
                TowerDefenseCanvas.displayMode = 0;
                MenuView.lastAction = 0;
                game.musicEnabled = true;
                TowerDefenseCanvas.soundEnabled = true;
                TowerDefenseCanvas.state = 24;
                releaseImages();
            }
        } catch (Exception _e) {
        }
    }

    private void releaseImages() {

        openIcon = null;
        mobIcon = null;
    }
}
