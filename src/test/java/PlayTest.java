/*
 * Drives one running game canvas through the player's paths: choosing a new game, flying a whole
 * level, pausing, the shop, purchases and continuing. All tests share the MIDlet that startPhone
 * opens once. Each test keeps its canvas in game so leaveGame can quit it, which ends the game's
 * loop thread before the next test starts from a fresh menu. Play is checked through public fields
 * and key presses, and helpers look for bullets or steer the plane onto them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * New game, play, pause, shop and continue.
 */
public class PlayTest extends Phone {
    private SkyWarCanvas game;

    @BeforeClass
    public static void startPhone() throws Exception {
        startAtMenu();
    }

    @After
    public void leaveGame() throws Exception {
        if (game != null) {
            quit(game);
        }
    }

    @Test
    public void newGameGoesThroughLevelDifficultyPlaneAndIntoPlay() throws Exception {
        menu().keyPressed(FIRE);
        waitFor("the level menu", () -> shown() instanceof SkyWarCanvas);
        game = midlet.gameCanvas;
        // State -2 is the level list; each FIRE below moves one state on, through -1 and 0 to 1.
        assertEquals(-2, game.state);
        // up from the first level wraps to the ninth, down from it back to the first
        game.keyPressed(UP);
        game.keyPressed(DOWN);
        game.keyPressed(DOWN);
        game.keyPressed(DOWN);
        game.keyPressed(FIRE);
        assertEquals(-1, game.state);
        // Up wraps to the ninth level and the first down returns to the first, so two more downs
        // give the third level, index 2.
        assertEquals(2, game.levelIndex);
        // difficulty 3 (up wraps from the first): the stage plus difficulty start as frozen budget
        game.keyPressed(UP);
        game.keyPressed(FIRE);
        assertEquals(0, game.state);
        assertEquals(3, game.rescuedType1);
        game.keyPressed(DOWN);
        game.keyPressed(FIRE);
        assertEquals(1, game.state);
        // The second entry of this list leaves difficulty at 1 and gives 12 energy, against the 9
        // that a game made with newGame(1, 1, 1) restores.
        assertEquals(1, game.difficulty);
        assertEquals(12, game.player.energy);
        game.keyPressed(RIGHT_SOFT);
        assertEquals(2, game.state);
    }

    @Test
    public void playScrollsMovesFiresSpawnsEveryKindRescuesAndLosesLives() throws Exception {
        game = newGame(1, 1, 1);
        int viewY = game.viewY;
        waitFor("the map to scroll", () -> game.viewY < viewY - 5);
        int x = game.player.x;
        game.keyPressed(RIGHT);
        waitFor("the plane to move right", () -> game.player.x > x + 5);
        // Frame 2 is the plane banking right; releasing the key returns it to frame 1, level
        // flight.
        assertEquals(2, game.player.sprite.getFrame());
        game.keyReleased(RIGHT);
        assertEquals(1, game.player.sprite.getFrame());
        // FIRE turns autoFire on and the 5 key turns it off.
        game.keyPressed(FIRE);
        assertTrue(game.autoFire);
        waitFor("the plane's bullets", () -> hasBullet(true));
        game.keyPressed(KEY_5);
        assertFalse(game.autoFire);

        // the whole level at ten times the speed: every kind of its enemies appears and fires
        fast(game);
        Set<Integer> kinds = new TreeSet<Integer>();
        waitFor("the boss", () -> {
            // The shield is refreshed on every poll so that nothing destroys the plane before the
            // boss appears.
            game.shieldTime = 600;
            for (int i = 0; i < game.enemies.size(); i++) {
                Enemy enemy = (Enemy) game.enemies.elementAt(i);
                // An entry whose type has become 100 is recorded by its variant instead.
                kinds.add(enemy.type == 100 ? enemy.variant : enemy.type);
            }
            for (int i = 0; i < game.hostages.length; i++) {
                Hostage hostage = game.hostages[i];
                // The plane is moved just above and left of a waiting hostage only until the first
                // rescue, so at least one is saved.
                if (hostage != null && hostage.state == 1 && game.hostagesSaved == 0) {
                    game.player.x = hostage.sprite.getX() - 5;
                    game.player.y = hostage.sprite.getY() - 4;
                }
            }
            return game.boss != null;
        });
        // The TreeSet sorts the kinds, so the comparison does not depend on the order they
        // appeared in.
        assertEquals("[1, 2, 3, 4, 5, 6]", kinds.toString());
        assertTrue(hasBullet(false));
        assertTrue(game.hostagesSaved > 0);

        // hit with no energy left: a life is lost and the plane comes back with full energy
        game.player.energy = 1;
        game.shieldTime = 0;
        dieOnEnemyBullet();
        assertEquals(2, game.lives);
        // Type 0 means the plane is back in play after being destroyed.
        waitFor("the plane to come back", () -> game.player.type == 0);
        assertEquals(9, game.player.energy);
        assertTrue(game.player.sprite.isVisible());
        // the last life lost opens the shop
        game.lives = 1;
        game.player.energy = 1;
        dieOnEnemyBullet();
        waitFor("the shop", () -> game.state == 4);
    }

    @Test
    public void pauseBackResumesAndMenuLeaves() throws Exception {
        game = newGame(1, 1, 1);
        game.keyPressed(RIGHT_SOFT);
        assertEquals(5, game.state);
        // the frame under way when the key came ends first
        Thread.sleep(100);
        int viewY = game.viewY;
        Thread.sleep(200);
        assertEquals("paused", viewY, game.viewY);
        game.keyPressed(FIRE);
        assertEquals(2, game.state);
        game.keyPressed(RIGHT_SOFT);
        game.keyPressed(DOWN);
        game.keyPressed(FIRE);
        waitFor("the main menu", () -> shown() instanceof MenuCanvas);
    }

    @Test
    public void shopOrdersBySmsAndGrantsNothing() throws Exception {
        game = newGame(1, 1, 1);
        game.keyPressed(LEFT_SOFT);
        assertEquals(7, game.state);
        game.keyPressed(UP);
        game.keyPressed(FIRE);
        assertEquals(2, game.state);
        // The wait lets the SMS order run; the 1 key then finds no beam, because ordering does not
        // call applyPurchase.
        Thread.sleep(300);
        game.keyPressed(KEY_1);
        assertEquals("no beam was bought", -1, game.beamStatus[1]);
        // The first LEFT_SOFT opens the shop and the second closes it, back to play.
        game.keyPressed(LEFT_SOFT);
        game.keyPressed(LEFT_SOFT);
        assertEquals(2, game.state);
    }

    @Test
    public void purchaseGrantsEachShopItem() throws Exception {
        game = newGame(1, 1, 1);
        // Calling applyPurchase directly grants the highlighted item without any SMS; item 1
        // raises lives to 8.
        openShopAt(1).applyPurchase();
        game.keyPressed(LEFT_SOFT);
        assertEquals(8, game.lives);
        openShopAt(2).applyPurchase();
        game.keyPressed(LEFT_SOFT);
        assertTrue(game.shieldTime > 500);
        openShopAt(3).applyPurchase();
        game.keyPressed(LEFT_SOFT);
        // After item 3, the 3 key leaves fireTimer at 0.
        game.keyPressed(KEY_3);
        assertEquals(0, game.fireTimer);
        openShopAt(4).applyPurchase();
        game.keyPressed(LEFT_SOFT);
        game.keyPressed(KEY_1);
        assertEquals(0, game.beamStatus[1]);
        // one beam only
        waitFor("the beam to end", () -> game.beamStatus[1] == -1);
        game.keyPressed(KEY_1);
        assertEquals(-1, game.beamStatus[1]);
    }

    @Test
    public void continueResumesPausedGame() throws Exception {
        game = newGame(1, 1, 1);
        quit(game);
        waitFor("the main menu", () -> shown() instanceof MenuCanvas);
        MenuCanvas menu = (MenuCanvas) shown();
        menu.keyPressed(DOWN);
        menu.keyPressed(FIRE);
        // Continue shows the same canvas in play, and the later scroll shows its loop runs again
        // after quit had stopped it.
        waitFor("the game again", () -> shown() == game);
        assertSame(game, midlet.gameCanvas);
        assertEquals(2, game.state);
        int viewY = game.viewY;
        waitFor("the map to scroll again", () -> game.viewY < viewY);
    }

    /**
     * Relies on the shop opening on its first item; returns the canvas so applyPurchase can be
     * chained.
     */
    private SkyWarCanvas openShopAt(int item) {
        game.keyPressed(LEFT_SOFT);
        for (int i = 1; i < item; i++) {
            game.keyPressed(DOWN);
        }
        return game;
    }

    private boolean hasBullet(boolean fromPlayer) {
        for (int i = 0; i < game.bullets.size(); i++) {
            Enemy2 bullet = (Enemy2) game.bullets.elementAt(i);
            // The bullets vector holds both sides' shots; active true marks the plane's own.
            if (!bullet.removed && bullet.active == fromPlayer) {
                return true;
            }
        }
        return false;
    }

    /** Puts the plane onto enemy bullets until one destroys it. */
    private void dieOnEnemyBullet() throws Exception {
        int lives = game.lives;
        waitFor("the plane to be hit", () -> {
            // Once the plane's type is 100 it is no longer moved; until then it is placed 8 units
            // up and left of a live enemy bullet.
            for (int i = 0; i < game.bullets.size() && game.player.type != 100; i++) {
                Enemy2 bullet = (Enemy2) game.bullets.elementAt(i);
                if (!bullet.removed && !bullet.active) {
                    game.player.x = bullet.posX - 8;
                    game.player.y = bullet.posY - 8;
                    break;
                }
            }
            return game.lives < lives;
        });
        assertEquals(100, game.player.type);
    }
}
