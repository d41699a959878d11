import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game as the phone does (MicroEmulator headless, the MIDlet SkyWar) and drives its
 * screens with the phone's key codes. Each test class runs in a JVM of its own.
 */
class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final int KEY_1 = 49, KEY_3 = 51, KEY_5 = 53;

    static SkyWar midlet;

    interface Condition {
        boolean met() throws Exception;
    }

    static void start() {
        // Record stores live in memory, so every JVM starts with empty high score lists. The
        // system class loader lets the cast to SkyWar below work.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "SkyWar"});
        midlet = (SkyWar) MIDletBridge.getCurrentMIDlet();
    }

    static void startAtMenu() throws Exception {
        start();
        waitFor("the main menu", () -> shown() instanceof MenuCanvas);
    }

    static Displayable shown() {
        return Display.getDisplay(midlet).getCurrent();
    }

    static void waitFor(String what, Condition condition) throws Exception {
        // After thirty seconds the test fails instead of hanging.
        long end = System.currentTimeMillis() + 30000;
        // The condition runs again on every poll, so its side effects, such as refreshing
        // shieldTime, repeat every 5 ms.
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(5);
        }
    }

    static Object get(Object target, String name) throws Exception {
        // Only fields declared on the object's own class are found, not inherited ones.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** A fresh main menu, as the game opens it when a screen returns to it. */
    static MenuCanvas menu() throws Exception {
        midlet.sunnetMenu();
        MenuCanvas menu = midlet.sunnetCanvas;
        waitFor("the main menu", () -> shown() == menu);
        return menu;
    }

    static void press(MenuCanvas menu, int key, int times) {
        for (int i = 0; i < times; i++) {
            menu.keyPressed(key);
        }
    }

    /** New Game from the main menu: level 1-9, difficulty and plane 1-3, then Ok into play. */
    static SkyWarCanvas newGame(int level, int difficulty, int plane) throws Exception {
        MenuCanvas menu = menu();
        menu.keyPressed(FIRE);
        waitFor("the level menu", () -> shown() instanceof SkyWarCanvas);
        SkyWarCanvas game = midlet.gameCanvas;
        // Levels count from 1, so level n takes n - 1 presses down; difficulty and plane work the
        // same way.
        for (int i = 1; i < level; i++) {
            game.keyPressed(DOWN);
        }
        game.keyPressed(FIRE);
        for (int i = 1; i < difficulty; i++) {
            game.keyPressed(DOWN);
        }
        game.keyPressed(FIRE);
        for (int i = 1; i < plane; i++) {
            game.keyPressed(DOWN);
        }
        game.keyPressed(FIRE);
        // The right soft key starts play from the plane menu.
        game.keyPressed(RIGHT_SOFT);
        return game;
    }

    /** Runs the game's own loop ten times faster than the phone does. */
    static void fast(SkyWarCanvas game) throws Exception {
        set(game, "stepMs", Long.valueOf(5));
    }

    /** Leaves play through the pause menu, or the shop when out of lives; the game's loop ends. */
    static void quit(SkyWarCanvas game) throws Exception {
        Thread loop = (Thread) get(game, "gameThread");
        if (game.state == 2) {
            game.keyPressed(RIGHT_SOFT);
        }
        if (game.state == 5) {
            // the pause menu opens on the entry chosen last time
            if (!Integer.valueOf(2).equals(get(game, "menuIndex"))) {
                game.keyPressed(DOWN);
            }
            game.keyPressed(FIRE);
        } else if (game.state == 4) {
            game.keyPressed(RIGHT_SOFT);
        }
        if (loop != null) {
            // This waits up to 10 seconds for the loop to end, so the next test does not run
            // alongside it.
            loop.join(10000);
        }
    }

    /** Holds the plane under the boss's first live gun part with the gun on until the boss dies. */
    static void destroyBoss(SkyWarCanvas game) throws Exception {
        for (int i = 0; i < game.boss.spriteHits.length; i++) {
            if (game.boss.spriteHits[i] > 0) {
                // Each live part is left one hit away from destruction.
                game.boss.spriteHits[i] = 1;
            }
        }
        game.autoFire = true;
        waitFor("the boss to be destroyed", () -> {
            game.shieldTime = 600;
            Enemy boss = game.boss;
            for (int i = 0; i < boss.sprites.length && boss.type != 100; i++) {
                if (boss.spriteHits[i] > 0) {
                    // This centres the plane under part i. A part at x 100, 12 wide, with a 20
                    // wide plane gives 100 + 6 - 10 = 96.
                    game.player.x = boss.sprites[i].getX() + boss.sprites[i].getWidth() / 2
                            - game.player.sprite.getWidth() / 2;
                    break;
                }
            }
            return boss.type == 100;
        });
    }
}
