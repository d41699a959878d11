/*
 * Starts the phone once and checks, on the live screens, the flash animation, movement through the
 * main menu, and the download, sound, language, help and high score screens it opens. The class
 * setup polls the shown screen until the menu appears, and records along the way the highest flash
 * and burst levels for the first test. Each other test gets the menu from menu(), drives it with
 * key presses and waits for the next screen, reading screen fields by name with get.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The flash screen, the main menu and the screens it opens without a game.
 */
public class StartAndMenuTest extends Phone {
    /**
     * Peaks are kept here because the flash screen is gone once the menu shows.
     */
    private static int highestFlash;
    private static int highestBurst;

    @BeforeClass
    public static void startPhone() throws Exception {
        start();
        waitFor("the main menu after the flash", () -> {
            if (shown() instanceof GameCanvas) {
                GameCanvas flash = (GameCanvas) shown();
                highestFlash = Math.max(highestFlash, flash.flashLevel);
                highestBurst = Math.max(highestBurst, flash.burstLevel);
            }
            return shown() instanceof MenuCanvas;
        });
    }

    @Test
    public void startPlaysFlashAndBurstThenOpensMenu() {
        // The flash must reach exactly 11, but the burst only at least 9.
        assertEquals(11, highestFlash);
        assertTrue("burst level " + highestBurst, highestBurst >= 9);
    }

    @Test
    public void menuMovesThroughElevenEntriesInFiveRowWindowAndWraps() throws Exception {
        // The window shows five rows: selecting 5 scrolls it to start at 1, wrapping down from 10
        // returns it to 0 at the top, and wrapping up to 10 starts it at 6, showing rows 6 to 10.
        MenuCanvas menu = menu();
        press(menu, DOWN, 4);
        assertEquals(4, get(menu, "selected"));
        assertEquals(0, get(menu, "scrollTop"));
        menu.keyPressed(DOWN);
        assertEquals(5, get(menu, "selected"));
        assertEquals(1, get(menu, "scrollTop"));
        press(menu, DOWN, 5);
        assertEquals(10, get(menu, "selected"));
        menu.keyPressed(DOWN);
        assertEquals(0, get(menu, "selected"));
        assertEquals(0, get(menu, "scrollTop"));
        menu.keyPressed(UP);
        assertEquals(10, get(menu, "selected"));
        assertEquals(6, get(menu, "scrollTop"));
        // entry 9 opens the high scores
        menu.keyPressed(UP);
        menu.keyPressed(FIRE);
        waitFor("the high scores", () -> shown() instanceof HighScoreCanvas);
        ((HighScoreCanvas) shown()).keyPressed(LEFT_SOFT);
    }

    @Test
    public void continueWithoutGameStartsNewOne() throws Exception {
        MenuCanvas menu = menu();
        // Entry 1, with no game under way, opens a new game whose state is -2.
        menu.keyPressed(DOWN);
        menu.keyPressed(FIRE);
        waitFor("a new game", () -> shown() instanceof SkyWarCanvas);
        assertEquals(-2, midlet.gameCanvas.state);
    }

    @Test
    public void downloadListsMoveOrderUnpaidAndGoBack() throws Exception {
        // Entries 2 to 5 each open a list, and its first title tells which list it is.
        String[] firstTitles = {"1. Audition", "1. Cute", "1. Nhạc chế 5", "1. hot girl"};
        for (int entry = 2; entry <= 5; entry++) {
            MenuCanvas menu = menu();
            press(menu, DOWN, entry);
            menu.keyPressed(FIRE);
            waitFor("download list " + entry, () -> shown() instanceof SplashCanvas);
            SplashCanvas list = (SplashCanvas) shown();
            String[] titles = (String[]) get(list, "titles");
            assertEquals(firstTitles[entry - 2], titles[0]);
            list.keyPressed(DOWN);
            assertEquals(1, get(list, "selected"));
            list.keyPressed(UP);
            // Moving up from row 0 wraps to the last title.
            list.keyPressed(UP);
            assertEquals(titles.length - 1, get(list, "selected"));
            // the order goes by SMS through a connection that never delivers: the list stays
            list.keyPressed(FIRE);
            Thread.sleep(200);
            assertSame(list, shown());
            list.keyPressed(LEFT_SOFT);
            waitFor("the menu again", () -> shown() == menu);
        }
    }

    @Test
    public void soundEntrySwitchesSoundAndLabel() throws Exception {
        MenuCanvas menu = menu();
        // Entry 6 toggles itemSound and relabels itself; the label is awaited rather than read at
        // once.
        press(menu, DOWN, 6);
        menu.keyPressed(FIRE);
        assertEquals(1, midlet.itemSound);
        waitFor("the Sound On label", () -> "Bật âm thanh".equals(((String[]) get(menu, "items"))[6]));
        menu.keyPressed(FIRE);
        assertEquals(0, midlet.itemSound);
        waitFor("the Sound Off label", () -> "Tắt âm thanh".equals(((String[]) get(menu, "items"))[6]));
        // with the window scrolled down to rows 3-7
        menu.keyPressed(DOWN);
        menu.keyPressed(UP);
        assertEquals(3, get(menu, "scrollTop"));
        menu.keyPressed(FIRE);
        waitFor("the Sound On label", () -> "Bật âm thanh".equals(((String[]) get(menu, "items"))[6]));
        menu.keyPressed(FIRE);
    }

    @Test
    public void languageEntrySwitchesLabels() throws Exception {
        MenuCanvas menu = menu();
        // Each press on entry 7 flips langId and the labels with it.
        press(menu, DOWN, 7);
        menu.keyPressed(FIRE);
        assertEquals(0, midlet.langId);
        assertEquals("New Game", ((String[]) get(menu, "items"))[0]);
        menu.keyPressed(FIRE);
        assertEquals(1, midlet.langId);
        assertEquals("Ván mới", ((String[]) get(menu, "items"))[0]);
    }

    @Test
    public void helpShowsTwoPages() throws Exception {
        MenuCanvas menu = menu();
        // On entry 8 the right soft key pages forward and the left back, and paging forward past
        // page 1 leaves for a new menu screen.
        press(menu, DOWN, 8);
        menu.keyPressed(FIRE);
        waitFor("the help", () -> shown() instanceof HelpCanvas);
        HelpCanvas help = (HelpCanvas) shown();
        assertEquals(0, get(help, "page"));
        help.keyPressed(RIGHT_SOFT);
        assertEquals(1, get(help, "page"));
        help.keyPressed(LEFT_SOFT);
        assertEquals(0, get(help, "page"));
        help.keyPressed(RIGHT_SOFT);
        help.keyPressed(RIGHT_SOFT);
        waitFor("the menu after the help", () -> shown() instanceof MenuCanvas && shown() != menu);
    }

    @Test
    public void highScoresListTopFivePerDifficulty() throws Exception {
        // Six scores are saved on difficulty 2, one more than the list shows.
        for (int score = 10; score <= 60; score += 10) {
            midlet.rc[2].saveRecord("P" + score, score);
        }
        MenuCanvas menu = menu();
        // Up twice from entry 0 wraps to entry 9, the high scores.
        press(menu, UP, 2);
        menu.keyPressed(FIRE);
        waitFor("the high scores", () -> shown() instanceof HighScoreCanvas);
        HighScoreCanvas scores = (HighScoreCanvas) shown();
        // A 176 by 220 image gives paint a Graphics to draw on, and drawing sets scoreText.
        Graphics graphics = Image.createImage(176, 220).getGraphics();
        assertEquals(0, scores.difficulty);
        scores.paint(graphics);
        assertNull("an empty difficulty lists nothing", get(scores, "scoreText"));
        // Left from difficulty 0 wraps to 2, and right twice goes from 2 to 0 to 1.
        scores.keyPressed(LEFT);
        assertEquals(2, scores.difficulty);
        scores.paint(graphics);
        // the last line drawn is the fifth best of the six
        assertEquals("P20 20", get(scores, "scoreText"));
        scores.keyPressed(RIGHT);
        scores.keyPressed(RIGHT);
        assertEquals(1, scores.difficulty);
        scores.keyPressed(LEFT_SOFT);
        waitFor("the menu after the high scores", () -> shown() instanceof MenuCanvas && shown() != menu);
        // Leaving the list clears the midlet's reference to the high score screen.
        assertNull(midlet.highScore);
    }
}
