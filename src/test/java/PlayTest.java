/*
 * Plays map 100 of a new story game, which Phone runs at a frameDelay of 8. Towers are built,
 * upgraded and sold with the picker: FIRE opens it at the cursor, a direction picks an arm and
 * FIRE confirms. Waves start when waveStartTime is set to 0, and tests wait on fields read through
 * Phone's reflection. Checks cover gold, tower labels, monster routes, slows, upgrade points and
 * the end-of-stage, win and lose states. The canvas and its static fields carry over between
 * tests, and each test relies on the new game reset in @Before.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.function.Predicate;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class PlayTest {
    private TowerDefenseCanvas game;

    @Before
    public void play() throws Exception {
        game = Phone.newStoryGame();
    }

    /**
     * Joins each tower's label in build order with spaces, for example "100 300 200".
     */
    private String labels() throws Exception {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < Phone.towers().size(); i++) {
            s.append(Phone.tower(i).getLabel()).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void eachPickerArmBuildsItsTowerForItsPriceAndNineTogglesTheMinimap() throws Exception {
        // the cursor starts on a free tile of map 100 and moves one tile left after each build
        assertEquals(200, TowerDefenseCanvas.gold);
        // Arms DOWN, UP and LEFT build labels 100, 300 and 200, and the three together take gold
        // from 200 to 50. After gold is reset to 100, the RIGHT arm's 400 leaves 30.
        Phone.pick(Canvas.DOWN);
        Phone.action(Canvas.LEFT);
        Phone.pick(Canvas.UP);
        Phone.action(Canvas.LEFT);
        Phone.pick(Canvas.LEFT);
        Phone.action(Canvas.LEFT);
        Phone.pick(Canvas.RIGHT);
        assertEquals("100 300 200", labels());
        assertEquals(50, TowerDefenseCanvas.gold);
        TowerDefenseCanvas.gold = 100;
        Phone.pick(Canvas.RIGHT);
        assertEquals("100 300 200 400", labels());
        assertEquals(30, TowerDefenseCanvas.gold);
        // a path tile takes no tower
        Phone.action(Canvas.UP);
        Phone.action(Canvas.UP);
        Phone.pick(Canvas.DOWN);
        assertEquals(4, Phone.towers().size());

        // 57 is the key code of the 9 key. Each press flips showPanelFlag between 1 and 0.
        Phone.press(57);
        assertEquals(1, TowerDefenseCanvas.showPanelFlag);
        Phone.press(57);
        assertEquals(0, TowerDefenseCanvas.showPanelFlag);
    }

    @Test
    public void thePickerOutlinesTheSelectedCellInItsOwnColour() throws Exception {
        Phone.action(Canvas.FIRE);
        Phone.action(Canvas.UP);
        PickerCursor picker = (PickerCursor) Phone.get(game, "menuCursor");
        // The picker is drawn into an offscreen 240x320 image. The pixel one row above each cell,
        // 14 px in, is cyan for the UP cell just selected and 0 for the RIGHT cell.
        Image screen = Image.createImage(240, 320);
        picker.draw(screen.getGraphics());
        FrameSprite up = (FrameSprite) Phone.get(picker, "upCell");
        FrameSprite right = (FrameSprite) Phone.get(picker, "rightCell");
        assertEquals(0x00ffff, pixel(screen, up.getX() + 14, up.getY() - 1));
        assertEquals(0, pixel(screen, right.getX() + 14, right.getY() - 1));
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte so that only RGB is compared.
        return rgb[0] & 0xffffff;
    }

    @Test
    public void aWaveWalksThePathTowersKillKillsPayAndEscapesCount() throws Exception {
        Phone.pick(Canvas.LEFT);
        game.waveStartTime = 0;
        // totalScore goes from 0 to 1 when the wave is cleared. Kills plus waveIndex must make the
        // wave's 10 monsters.
        Phone.until(() -> TowerDefenseCanvas.totalScore == 1);
        int kills = Phone.killCount();
        assertTrue(kills > 0);
        assertEquals(10, kills + TowerDefenseCanvas.waveIndex);
        // 10 gold a kill, then the clear bonus: twice that plus the escapes still allowed
        assertEquals(150 + 10 * kills + 20 + (20 - TowerDefenseCanvas.waveIndex), TowerDefenseCanvas.gold);
    }

    @Test
    public void aTowerUpgradesToItsTopTierShowsItsInfoAndSellsForEightyPercent() throws Exception {
        Phone.pick(Canvas.DOWN);
        TowerDefenseCanvas.gold = 1000;
        int gold = 1000;
        int[] prices = {60, 80, 100};
        for (int tier = 0; tier < 3; tier++) {
            // Each build or upgrade pauses the tower, so the test waits until it is ready before
            // each pick. Tiers 101 to 103 cost 60, 80 and 100, which takes gold from 1000 to 760.
            Phone.until(() -> !Phone.tower(0).isPaused());
            Phone.pick(Canvas.UP);
            assertEquals(String.valueOf(101 + tier), Phone.tower(0).getLabel());
            gold -= prices[tier];
            assertEquals(gold, TowerDefenseCanvas.gold);
        }
        Phone.until(() -> !Phone.tower(0).isPaused());
        // A fourth UP at the top tier keeps label 103 and leaves gold at 760.
        Phone.pick(Canvas.UP);
        assertEquals("103", Phone.tower(0).getLabel());
        assertEquals(760, TowerDefenseCanvas.gold);

        // RIGHT opens the info screen in state 1, and right soft returns to play.
        Phone.pick(Canvas.RIGHT);
        assertEquals(1, TowerDefenseCanvas.state);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, TowerDefenseCanvas.state);

        // Selling adds 80, which is eighty percent of the top tier's 100.
        Phone.pick(Canvas.LEFT);
        assertEquals(0, Phone.towers().size());
        assertEquals(760 + 80, TowerDefenseCanvas.gold);
    }

    @Test
    public void aMonsterTurningOffALeftwardRunKeepsToThePath() throws Exception {
        // map 100's path runs left along row 8 to column 2 (x 60), then down to the exit
        game.waveStartTime = 0;
        Enemy[] monsters = (Enemy[]) Phone.get(game, "monsters");
        // Tiles are 30 px, so 8*30 is the y of row 8. A monster below that row in state 6 is on
        // the last run, and it must be at x 60, which is column 2.
        Predicate<Enemy> downTheLastRun = m -> m.state == 6 && m.getY() > 8 * 30;
        Phone.until(() -> first(monsters, downTheLastRun) != null);
        assertEquals(60, first(monsters, downTheLastRun).getX());
    }

    @Test
    public void theMushroomSlowsItsTargetAndSellingItLiftsTheSlow() throws Exception {
        Phone.pick(Canvas.RIGHT);
        game.waveStartTime = 0;
        Enemy[] monsters = (Enemy[]) Phone.get(game, "monsters");
        Phone.until(() -> first(monsters, m -> m.slowed) != null);
        // The first slowed monster is kept so that the test can check its flag after the mushroom
        // is sold with LEFT.
        Enemy target = first(monsters, m -> m.slowed);
        Phone.pick(Canvas.LEFT);
        assertEquals(0, Phone.towers().size());
        assertFalse(target.slowed);
    }

    @Test
    public void aMushroomPassesOverAMonsterAnotherHasSlowedToSlowTheNext() throws Exception {
        Phone.pick(Canvas.RIGHT);
        TutorialHint mushroom = Phone.tower(0);
        Phone.until(() -> !mushroom.isPaused());
        // paused play runs no tower loop, so only this update aims
        Phone.press(Phone.LEFT_SOFT);
        Method loadMonster = TowerDefenseCanvas.class.getDeclaredMethod("loadMonster", String.class);
        loadMonster.setAccessible(true);
        // loadMonster is private and is called through reflection. Both monsters are placed on the
        // mushroom itself, so both are in range.
        Enemy[] inRange = {(Enemy) loadMonster.invoke(game, "101"), (Enemy) loadMonster.invoke(game, "101")};
        for (int i = 0; i < inRange.length; i++) {
            inRange[i].setPosition(mushroom.getX(), mushroom.getY());
        }
        // The first monster is already slowed by another source, so the update must skip it and
        // slow the second.
        inRange[0].addSlow(1, "another mushroom");
        mushroom.update(inRange);
        assertTrue(inRange[1].slowed);
    }

    /**
     * Returns the first non-null monster that passes the test, or null. Empty slots in the array
     * are skipped.
     */
    private static Enemy first(Enemy[] monsters, Predicate<Enemy> test) {
        for (int i = 0; i < monsters.length; i++) {
            if (monsters[i] != null && test.test(monsters[i])) {
                return monsters[i];
            }
        }
        return null;
    }

    @Test
    public void upgradePointsBuyAndRefundLevels() throws Exception {
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(7, TowerDefenseCanvas.state);
        // Upgrade points come from totalScore. RIGHT spends one to raise speedLevel from 1 to 2,
        // while baseSpeed stays 1.
        TowerDefenseCanvas.totalScore = 3;
        Phone.action(Canvas.RIGHT);
        assertEquals(2, TowerDefenseCanvas.speedLevel);
        assertEquals(2, TowerDefenseCanvas.totalScore);
        assertEquals(1, TutorialHint.baseSpeed);
        Phone.action(Canvas.LEFT);
        // Two LEFTs refund only the one level bought, since speedLevel does not go below 1. The
        // score returns to 3.
        Phone.action(Canvas.LEFT);
        assertEquals(1, TowerDefenseCanvas.speedLevel);
        assertEquals(3, TowerDefenseCanvas.totalScore);
        Phone.action(Canvas.UP);
        Phone.action(Canvas.RIGHT);
        assertEquals(2, TowerDefenseCanvas.moneyLevel);
        // After UP moves to the money row, moneyLevel 2 makes killReward 12.
        assertEquals(12, ((Integer) Phone.get(TowerDefenseCanvas.class, "killReward")).intValue());
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, TowerDefenseCanvas.state);
    }

    @Test
    public void everyFifthWaveEndsTheStageAndTheStoryLeadsToTheNextMap() throws Exception {
        Phone.pick(Canvas.DOWN);
        // waveNumber 4 makes the next clear the fifth, which ends the stage in state 13.
        TowerDefenseCanvas.waveNumber = 4;
        game.waveStartTime = 0;
        Phone.await(13);
        int gold = TowerDefenseCanvas.gold;
        game.loadBestScores();
        // Best scores are reloaded from storage, and the first must be at least the kills made.
        assertTrue(((int[]) Phone.get(game, "bestScoreArray"))[0] >= Phone.killCount());
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, TowerDefenseCanvas.state);
        assertEquals(101, TowerDefenseCanvas.stage);
        assertEquals(0, Phone.towers().size());
        // Right soft starts stage 101 with no towers and 50 more gold than at the end screen. FIRE
        // then opens the picker there.
        assertEquals(gold + 50, TowerDefenseCanvas.gold);
        Phone.action(Canvas.FIRE);
        assertTrue(((PickerCursor) Phone.get(game, "menuCursor")).open);
    }

    @Test
    public void tooManyEscapesLoseAndTheResultLeadsToTheMainMenu() throws Exception {
        // waveIndex counts escapes, out of the 20 allowed by the clear bonus. At 19, the next
        // escape gives the result screen, state 10, with won false.
        TowerDefenseCanvas.waveIndex = 19;
        game.waveStartTime = 0;
        Phone.await(10);
        assertFalse(((Boolean) Phone.get(Phone.get(game, "resultView"), "won")).booleanValue());
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(3, TowerDefenseCanvas.state);
    }

    @Test
    public void clearingTheLastStageWins() throws Exception {
        // Clearing the fifth wave of stage 104 must give state 10 with won true.
        TowerDefenseCanvas.stage = 104;
        TowerDefenseCanvas.waveNumber = 4;
        game.waveStartTime = 0;
        Phone.await(10);
        assertTrue(((Boolean) Phone.get(Phone.get(game, "resultView"), "won")).booleanValue());
    }

    @Test
    public void aPhoneInterruptionPausesPlayAndResumingKeepsTheGame() throws Exception {
        Phone.pick(Canvas.DOWN);
        // pauseApp forces state 9, and startApp keeps the game paused until FIRE. The tower and
        // the 150 gold left after building it must still be there.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals(9, TowerDefenseCanvas.state);
        MIDletBridge.getMIDletAccess().startApp();
        assertEquals(9, TowerDefenseCanvas.state);
        Phone.action(Canvas.FIRE);
        assertEquals(2, TowerDefenseCanvas.state);
        assertEquals(1, Phone.towers().size());
        assertEquals(150, TowerDefenseCanvas.gold);
    }
}
