import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each stage's boss, the fly-out, the result screen and the score saved after the last level.
 */
public class BossTest extends Phone {
    @BeforeClass
    public static void startPhone() throws Exception {
        startAtMenu();
    }

    @After
    public void leaveGame() throws Exception {
        // gameCanvas is null when a test ended before any game was started.
        if (midlet.gameCanvas != null) {
            quit(midlet.gameCanvas);
        }
    }

    /** Plays the level at ten times the phone's speed until its boss appears. */
    private static SkyWarCanvas reachBoss(int level, int difficulty, int plane) throws Exception {
        SkyWarCanvas game = newGame(level, difficulty, plane);
        fast(game);
        waitFor("the boss", () -> {
            // shieldTime is reset on every poll so the plane cannot be destroyed while the test
            // waits.
            game.shieldTime = 600;
            return game.boss != null;
        });
        return game;
    }

    /** Once the map has scrolled to its end, clears the field so that only the boss fires. */
    private static void waitForBossFire(SkyWarCanvas game) throws Exception {
        waitFor("the map's end", () -> {
            game.shieldTime = 600;
            return game.isScrolledToEnd();
        });
        // Removing the other enemies leaves the boss as the only source of new enemy bullets.
        for (int i = 0; i < game.enemies.size(); i++) {
            ((Enemy) game.enemies.elementAt(i)).removed = true;
        }
        for (int i = 0; i < game.bullets.size(); i++) {
            Enemy2 bullet = (Enemy2) game.bullets.elementAt(i);
            // Enemy bullets (active false) already in flight are removed, so the next wait sees
            // only bullets fired after this point. The plane's own bullets are left as they were.
            bullet.removed = bullet.removed || !bullet.active;
        }
        waitFor("the boss to fire", () -> {
            game.shieldTime = 600;
            for (int i = 0; i < game.bullets.size(); i++) {
                Enemy2 bullet = (Enemy2) game.bullets.elementAt(i);
                if (!bullet.removed && !bullet.active) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Destroys the boss, then follows the plane's fly-out to the result screen. */
    private static void clearLevel(SkyWarCanvas game) throws Exception {
        destroyBoss(game);
        waitFor("the fly-out", () -> game.state == 6);
        // Up the screen is smaller y, so the fly-out shows as y falling below this value.
        int y = game.player.y;
        waitFor("the plane to fly up", () -> game.player.y < y);
        waitFor("the result screen", () -> game.state == 3);
    }

    @Test
    public void stageOneBossMovesFiresAndClearsLevelThenNextLevelBanksScore() throws Exception {
        SkyWarCanvas game = reachBoss(1, 1, 1);
        assertEquals(-1, game.boss.type);
        // it rises once the scrolling view brings it to the screen's middle
        int y = game.boss.y;
        waitFor("the boss to move", () -> game.boss.y != y);
        waitForBossFire(game);
        // This is exactly the required count, so the level counts as cleared.
        game.hostagesSaved = BandTables.requiredHostages[0];
        clearLevel(game);
        assertTrue(game.levelCleared);
        int ratio = BandTables.computeRatio(0, game.killCount);
        // The boss alone is worth 100 of level 1's total of 209, which gives 47.
        assertTrue("kill ratio " + ratio, ratio >= 47 && ratio <= 100);
        int levelScore = game.levelScore;
        assertTrue(levelScore >= 100);
        game.keyPressed(RIGHT_SOFT);
        assertEquals(1, game.levelIndex);
        assertEquals(2, game.state);
        // Continuing banks the level score and starts the next level from 0.
        assertEquals(levelScore, get(game, "accumulatedScore"));
        assertEquals(0, game.levelScore);
    }

    @Test
    public void stageTwoBossWithTooFewHostagesGivesRetry() throws Exception {
        SkyWarCanvas game = reachBoss(4, 1, 1);
        assertEquals(-2, game.boss.type);
        waitForBossFire(game);
        int x = game.boss.x;
        int y = game.boss.y;
        waitFor("the boss to move", () -> game.boss.x != x || game.boss.y != y);
        // One short of the three required, so the level must be replayed and its score is lost.
        game.hostagesSaved = BandTables.requiredHostages[3] - 1;
        clearLevel(game);
        game.keyPressed(RIGHT_SOFT);
        // levelIndex is 0-based, so 3 is level 4.
        assertEquals("the same level again", 3, game.levelIndex);
        assertEquals(2, game.state);
        assertEquals(0, game.levelScore);
        assertEquals(0, get(game, "accumulatedScore"));
    }

    @Test
    public void stageThreeBossModesDropUnitsTopBeamThenScoreIsSaved() throws Exception {
        // Hard with plane 1: the score goes to the Hard list, not to the list of the plane's index
        SkyWarCanvas game = reachBoss(9, 3, 1);
        Enemy boss = game.boss;
        assertEquals(-3, boss.type);
        waitForBossFire(game);
        // mode 1 fires the lasers, mode 2 sends two drop units, mode 3 the beam from the top
        boss.phaseTimer = 199;
        waitFor("mode 1", () -> boss.mode == 1);
        boss.phaseTimer = 199;
        waitFor("mode 2", () -> boss.mode == 2);
        waitFor("the drop units", () -> {
            game.shieldTime = 600;
            int units = 0;
            for (int i = 0; i < game.enemies.size(); i++) {
                Enemy enemy = (Enemy) game.enemies.elementAt(i);
                // Drop units count as type 7 enemies.
                units += !enemy.removed && enemy.type == 7 ? 1 : 0;
            }
            return units == 2;
        });
        boss.phaseTimer = 199;
        waitFor("mode 3", () -> boss.mode == 3);
        waitFor("the top beam", () -> {
            game.shieldTime = 600;
            return game.beamStatus[0] == 1;
        });
        game.hostagesSaved = BandTables.requiredHostages[8];
        clearLevel(game);
        int total = game.levelScore;

        // after the last level the right soft key opens the Save Score form
        game.keyPressed(RIGHT_SOFT);
        waitFor("the Save Score form", () -> shown() instanceof Form);
        Form form = (Form) shown();
        ((TextField) form.get(0)).setString("Ann");
        // This submits the form the way the phone's submit command would.
        midlet.commandAction((Command) get(midlet, "submitCommand"), form);
        waitFor("the high scores", () -> shown() instanceof HighScoreCanvas);
        // Hard is list index 2, and its first record holds "name score".
        assertEquals(2, ((HighScoreCanvas) shown()).difficulty);
        assertEquals("Ann " + total, midlet.rc[2].readRecord(1));
        assertNull("Easy stays empty", midlet.rc[0].readRecord(1));
    }
}
