/*
 * Starts each test in a new story game paused by left soft, which is state 9. It walks the pause
 * rows with UP, DOWN and FIRE: resume, the screens they open and return from, the quit question,
 * the shop, and what a quit leaves behind. The cursor keeps its row between visits, so each key
 * sequence depends on the steps before it.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class PauseMenuTest {
    private TowerDefenseCanvas game;

    @Before
    public void pause() throws Exception {
        game = Phone.newStoryGame();
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(9, TowerDefenseCanvas.state);
    }

    @Test
    public void resumeSettingsHelpAndQuitWithConfirmation() throws Exception {
        // The first row resumes play, and left soft pauses again for the next rows.
        Phone.action(Canvas.FIRE);
        assertEquals(2, TowerDefenseCanvas.state);
        Phone.press(Phone.LEFT_SOFT);
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.DOWN);
        // The third row opens state 4, the screen main-menu item 3 also opens. menuOpen 1 makes
        // right soft come back to 9 and clears it.
        Phone.action(Canvas.FIRE);
        assertEquals(4, TowerDefenseCanvas.state);
        assertEquals(1, TowerDefenseCanvas.menuOpen);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(9, TowerDefenseCanvas.state);
        assertEquals(0, TowerDefenseCanvas.menuOpen);
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.FIRE);
        assertEquals(5, TowerDefenseCanvas.state);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(9, TowerDefenseCanvas.state);
        // From the quit row, RIGHT then FIRE answers no and stays in 9. Two FIREs then confirm,
        // which ends at state 3.
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.FIRE);
        Phone.action(Canvas.RIGHT);
        Phone.action(Canvas.FIRE);
        assertEquals(9, TowerDefenseCanvas.state);
        Phone.action(Canvas.FIRE);
        Phone.action(Canvas.FIRE);
        assertEquals(3, TowerDefenseCanvas.state);
    }

    @Test
    public void answeringNoToQuitInStageModeKeepsTheLevelUntilTheQuitIsConfirmed() throws Exception {
        TowerDefenseCanvas.gameMode = 2;
        // currentLevel must survive the no answer and be zeroed only by the confirmed quit.
        game.currentLevel = 7;
        Phone.action(Canvas.UP);
        Phone.action(Canvas.UP);
        Phone.action(Canvas.FIRE);
        Phone.action(Canvas.RIGHT);
        Phone.action(Canvas.FIRE);
        assertEquals(9, TowerDefenseCanvas.state);
        assertEquals(7, game.currentLevel);
        Phone.action(Canvas.FIRE);
        Phone.action(Canvas.FIRE);
        assertEquals(3, TowerDefenseCanvas.state);
        assertEquals(0, game.currentLevel);
    }

    @Test
    public void aNewGameAfterQuittingMidWaveStartsWithoutTheOldWave() throws Exception {
        Phone.action(Canvas.FIRE);
        // waveStartTime 0 starts the wave on the next tick. Play continues until monsters are
        // alive, then four DOWNs reach the quit row.
        game.waveStartTime = 0;
        Phone.until(() -> ((Boolean) Phone.get(game, "monstersAlive")).booleanValue());
        Phone.press(Phone.LEFT_SOFT);
        for (int i = 0; i < 4; i++) {
            Phone.action(Canvas.DOWN);
        }
        Phone.action(Canvas.FIRE);
        Phone.action(Canvas.FIRE);
        assertEquals(3, TowerDefenseCanvas.state);
        Phone.newStoryGame();
        // a tick with no wave on the map marks it cleared
        game.waveCleared = false;
        Phone.until(() -> game.waveCleared);
        assertEquals(200, TowerDefenseCanvas.gold);
        assertEquals(0, TowerDefenseCanvas.totalScore);
    }

    @Test
    public void theShopPurchaseAnswersUnpaid() throws Exception {
        // UP from the first row wraps to the last, which is state 15.
        Phone.action(Canvas.UP);
        Phone.action(Canvas.FIRE);
        assertEquals(15, TowerDefenseCanvas.state);
        Object shop = Phone.get(game, "shopScreen");
        Phone.action(Canvas.UP);
        Phone.action(Canvas.FIRE);
        Phone.press(Phone.LEFT_SOFT);
        // The purchase runs apart from the key call, so the test polls until it is no longer
        // pending. It must then report failure and leave gold at 200. Two right softs return to
        // state 9.
        Phone.until(() -> !((Boolean) Phone.get(shop, "purchasePending")).booleanValue());
        assertFalse(((Boolean) Phone.get(shop, "purchaseSucceeded")).booleanValue());
        assertEquals(200, TowerDefenseCanvas.gold);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(9, TowerDefenseCanvas.state);
    }
}
