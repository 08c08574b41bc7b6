/*
 * Covers the screens that main-menu items 0 and 1 open, both waited on as state 12. It checks the
 * start values of a new story game, stage choice by row, and a stored game coming back with its
 * gold and tower.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ModeMenuTest {
    @Test
    public void aNewStoryGameStartsOnTheFirstMapWithTheStartingGold() throws Exception {
        Phone.newStoryGame();
        assertEquals(1, TowerDefenseCanvas.gameMode);
        assertEquals(100, TowerDefenseCanvas.stage);
        assertEquals(200, TowerDefenseCanvas.gold);
        assertEquals(0, TowerDefenseCanvas.waveIndex);
    }

    @Test
    public void theStageListStartsTheChosenMapAndItsLastRowGoesBack() throws Exception {
        Phone.menu();
        Phone.open(1, 12);
        Phone.action(Canvas.FIRE);
        // UP from the first row wraps to the last row, and firing it must keep state 12. Then two
        // DOWNs pick the row that starts stage 102 by way of state 5.
        Phone.action(Canvas.UP);
        Phone.action(Canvas.FIRE);
        assertEquals(12, TowerDefenseCanvas.state);
        Phone.action(Canvas.FIRE);
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.FIRE);
        Phone.await(5);
        Phone.action(Canvas.FIRE);
        Phone.await(2);
        assertEquals(2, TowerDefenseCanvas.gameMode);
        assertEquals(102, TowerDefenseCanvas.stage);
    }

    @Test
    public void continueRestoresTheSavedTowersAndGold() throws Exception {
        TowerDefenseCanvas game = Phone.newStoryGame();
        Phone.pick(Canvas.DOWN);
        TutorialHint built = Phone.tower(0);
        TowerDefenseCanvas.gold = 123;
        Phone.press(Phone.LEFT_SOFT);
        // The pause menu's second row, fired, returns to play.
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.FIRE);
        assertEquals(2, TowerDefenseCanvas.state);

        // Picking LEFT on the tower removes it, and gold is zeroed, so the values checked after
        // the reload can only come from what was stored.
        Phone.pick(Canvas.LEFT);
        TowerDefenseCanvas.gold = 0;
        Phone.menu();
        Phone.open(0, 12);
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.FIRE);
        Phone.await(2);
        assertEquals(123, TowerDefenseCanvas.gold);
        assertEquals(1, Phone.towers().size());
        TutorialHint loaded = Phone.tower(0);
        // The reloaded tower must have the same label and tile as the one built, and must not be
        // paused.
        assertEquals("100", loaded.getLabel());
        assertEquals(built.getX(), loaded.getX());
        assertEquals(built.getY(), loaded.getY());
        assertFalse(loaded.isPaused());
    }
}
