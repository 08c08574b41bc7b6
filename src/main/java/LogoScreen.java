/*
 * Holds the logo screen's animation and, when sound is enabled, a looping MIDI player that starts
 * as soon as the object is built. stopLogo must be called to stop and release that player.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class LogoScreen {
    AnimatedSprite animation;
    Player logoPlayer;
    public byte delayTicks = 0;
    public boolean finished = false;

    public LogoScreen() {
        try {
            if (animation == null) {
                animation = new AnimatedSprite(true);
                animation.loadFromResource("/bg.ani");
            }
        } catch (Exception _e) {
            System.out.println("load logo error");
        }
        if (TowerDefenseCanvas.soundEnabled) {
            try {
                if (logoPlayer != null) {
                    stopLogo();
                }
                logoPlayer = Manager.createPlayer(
                        this.getClass().getResourceAsStream("/logosound.mid"), "audio/midi");
                logoPlayer.realize();
                // A loop count of -1 makes the tune repeat until stopLogo stops it.
                logoPlayer.setLoopCount(-1);
            } catch (Exception _e) {
            }
            try {
                // If creating the player failed, logoPlayer stays null and the logo runs silent.
                if (logoPlayer != null) {
                    logoPlayer.start();
                }
            } catch (MediaException _e) {
                _e.printStackTrace();
            }
        }
    }

    /**
     * Stops, closes and clears the player. close still runs when stop throws, and a second call
     * returns at once because the field is then null.
     */
    public final void stopLogo() {
        if (logoPlayer == null)
            return;
        try {
            logoPlayer.stop();
        } catch (MediaException _e) {
            _e.printStackTrace();
        }
        logoPlayer.close();
        logoPlayer = null;
    }
}
