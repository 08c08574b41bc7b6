/*
 * Starts a new MIDlet, answers its music question (state 23) with left soft, and expects state 24
 * with music on, then state 3.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void theMusicQuestionLeadsThroughTheLogoToTheMainMenu() throws Exception {
        TowerDefenseCanvas game = Phone.fresh();
        assertEquals(23, TowerDefenseCanvas.state);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(24, TowerDefenseCanvas.state);
        assertTrue(game.musicEnabled);
        Phone.await(3);
    }
}
