/*
 * Shows a promotional screen and ends the game from it. The constructor loads the background
 * image, leaving it null if loading fails. The right key exits at once; the left key asks the
 * platform to open a web page and then exits, but stays on this screen if that request throws
 * ConnectionNotFoundException.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Image;

public final class PromoPanel
{
    private TowerDefenseCanvas game;
    Image image;

    public PromoPanel(final TowerDefenseCanvas game)
    {
        super();
        this.image = null;
        this.game = game;
        try {
            if (this.image != null) {
                return;
            }
            this.image = Image.createImage("/moback.png");
        }
        catch (Exception ex) {}
    }
    
    public final void handlePromoKey(final int keyCode)
    {
        if (keyCode == TowerDefenseCanvas.keyRight)
        {
            this.image = null;
            this.game.exitGame();
        }
        else if (keyCode == TowerDefenseCanvas.keyLeft)
        {
            try
            {
                this.game.midlet.platformRequest("http://promo.example/go");
            }
            catch (ConnectionNotFoundException e)
            {
                e.printStackTrace();
                return;
            }
            this.image = null;
            this.game.exitGame();
        }
    }
}
