/*
 * MIDlet entry point: creates the game canvas once, forwards start and pause to its showNotify and
 * hideNotify, and calls exitGame before reporting destruction.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class main extends MIDlet
{
	private Display display;
	private TowerDefenseCanvas game;

	public main() {
		this.display = Display.getDisplay(this);
	}

	public void startApp() {
		if (this.game == null) {
			this.game = new TowerDefenseCanvas(this);
		}
		this.game.showNotify();
		this.display.setCurrent(this.game);
	}

	public void pauseApp() {
		this.game.hideNotify();
	}

	public void destroyApp(final boolean flag) {
		this.game.exitGame();
		super.notifyDestroyed();
	}
}
