/*
 * Drives the main menu by writing MainMenu.selected or pressing keys through Phone, and checks
 * which state each item leads to and what it changes. Every test begins at state 3 through
 * Phone.menu. The canvas and its static fields outlive each test, so each test resets the fields
 * it relies on before acting.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class MainMenuTest {
    private TowerDefenseCanvas game;

    @Before
    public void menu() throws Exception {
        game = Phone.menu();
    }

    @Test
    public void leftAndRightWrapOverTheEightItemsAndFireActsAfterADelay() throws Exception {
        // selected is static and keeps its value from earlier tests. LEFT from 0 wraps to 7, and
        // two RIGHTs go 7 to 0 to 1.
        MainMenu.selected = 0;
        Phone.action(Canvas.LEFT);
        assertEquals(7, MainMenu.selected);
        Phone.action(Canvas.RIGHT);
        Phone.action(Canvas.RIGHT);
        assertEquals(1, MainMenu.selected);
        // Firing item 1 leaves state 3 at first. gameMode becomes 2 only once state 12 is reached,
        // hence the wait.
        Phone.action(Canvas.FIRE);
        assertEquals(3, TowerDefenseCanvas.state);
        Phone.await(12);
        assertEquals(2, TowerDefenseCanvas.gameMode);
    }

    @Test
    public void moreGamesExitsOnceTheHostTakesTheRequest() throws Exception {
        MainMenu.selected = 2;
        Phone.action(Canvas.FIRE);
        // The only check is that the running field turns false within Phone.until's 30 s limit.
        Phone.until(() -> !((Boolean) Phone.get(game, "running")).booleanValue());
    }

    @Test
    public void settingsTurnTheMusicOffAndBackLeavesItAlone() throws Exception {
        game.musicEnabled = true;
        MenuView.lastAction = 0;
        Phone.open(3, 4);
        // Backing out with right soft keeps the music on. The second visit fires with no move,
        // turns the music off and sets displayMode to 1.
        Phone.action(Canvas.RIGHT);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(3, TowerDefenseCanvas.state);
        assertTrue(game.musicEnabled);
        Phone.open(3, 4);
        Phone.action(Canvas.FIRE);
        assertEquals(3, TowerDefenseCanvas.state);
        assertFalse(game.musicEnabled);
        assertEquals(1, TowerDefenseCanvas.displayMode);
    }

    @Test
    public void highScoresShowTheStoredScores() throws Exception {
        SaveStore store = new SaveStore();
        // Phone starts the emulator with an in-memory record store. Record 1 holds '#'-separated
        // values, and the screen must show its first two as 37 and 5.
        store.open("tower_defend3");
        store.writeRecord(1, "37#5#0#0#0#0#0#0");
        store.writeRecord(2, "26/12/1#26/12/2#00/00/00#00/00/00#00/00/00#00/00/00#00/00/00#00/00/00");
        Phone.open(4, 8);
        int[] shown = (int[]) Phone.get(Phone.get(game, "scoreScreen"), "values");
        assertEquals(37, shown[0]);
        assertEquals(5, shown[1]);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(3, TowerDefenseCanvas.state);
    }

    @Test
    public void helpAndCreditsReturnToTheMenu() throws Exception {
        Phone.open(5, 5);
        Phone.action(Canvas.DOWN);
        // Leaving with right soft must reset the static scrollOffset to 0.
        assertTrue(ScrollTextBox.scrollOffset > 0);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(3, TowerDefenseCanvas.state);
        assertEquals(0, ScrollTextBox.scrollOffset);
        Phone.open(6, 6);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(3, TowerDefenseCanvas.state);
    }

    @Test
    public void exitAsksThenShowsThePromoThenEndsTheMidlet() throws Exception {
        Phone.open(7, 26);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(3, TowerDefenseCanvas.state);
        Phone.open(7, 26);
        // The second visit answers with left soft, which gives state 25. Right soft there ends the
        // MIDlet.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(25, TowerDefenseCanvas.state);
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(((Boolean) Phone.get(game, "running")).booleanValue());
    }
}
