/*
 * Drives one shared level 1 game straight through its fields and through single steps, to check
 * the rules for collisions, movement, spawning, scoring and score storage. The class setup starts
 * the game once and opens the pause menu with the right soft key. Before each test the field is
 * emptied and the plane is reset to full energy at (100, 150). Collisions are resolved by running
 * one GameUpdater pass, while movement is checked by calling update or move on a single object.
 * The game is static, so state left by one test is cleared only where the reset touches it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, on a level 1 game held in the pause menu so that only the test
 * steps it.
 */
public class RulesTest extends Phone {
    /**
     * Shared by every test; assigned only in startGame.
     */
    private static SkyWarCanvas game;
    /**
     * Fetched again in each reset, so tests change the game's live plane object.
     */
    private Enemy player;

    @BeforeClass
    public static void startGame() throws Exception {
        startAtMenu();
        game = newGame(1, 1, 2);
        game.keyPressed(RIGHT_SOFT);
        // The pause gives the key press time to take effect before the first test touches the
        // fields.
        Thread.sleep(200);
    }

    /** An empty field with the plane alive at (100, 150). */
    @Before
    public void emptyField() {
        // Clears every list and slot a collision pass reads, so only what a test adds can collide;
        // the beam and fire timers are also reset, since the beam and column tests set them.
        game.enemies.removeAllElements();
        game.bullets.removeAllElements();
        game.hostages = new Hostage[3];
        game.missiles = new Missile[1];
        game.boss = null;
        game.beamStatus[0] = -1;
        game.beamStatus[1] = -1;
        game.fireTimer = -1;
        game.shieldTime = 0;
        game.hostagesSaved = 0;
        game.killCount = 0;
        game.levelScore = 0;
        game.doubleShot = false;
        game.autoFire = false;
        game.playerBulletSprite.setFrame(0);
        player = game.player;
        // Type 0 is a living plane, and the tests below read type 100 as a destroyed one; 12 is
        // the same energy a respawned plane gets back in the autofire test.
        player.type = 0;
        player.energy = 12;
        place(player, 100, 150);
    }

    /**
     * Some collision checks below move only the sprite, while movement checks read x and y, so
     * both are set here together.
     */
    private static void place(Enemy enemy, int x, int y) {
        enemy.x = x;
        enemy.y = y;
        enemy.sprite.setPosition(x, y);
    }

    /**
     * Each enemy gets its own copy of a template sprite, so moving it leaves the game's template
     * where it was; it is not added to the enemy list.
     */
    private static Enemy enemy(Sprite template, int type, int energy, int x, int y) {
        Enemy enemy = new Enemy(new Sprite(template), type, energy);
        enemy.game = midlet;
        place(enemy, x, y);
        return enemy;
    }

    /**
     * A fresh GameUpdater runs one update on the midlet, so each call is one frame of hit checks.
     */
    private static void collide() {
        new GameUpdater(midlet).update();
    }

    /** A bullet of the given kind doing 2 damage, on the field at (x, y). */
    private Enemy2 bullet(int type, int x, int y) {
        // Copying the plane's bullet sprite gives every kind the same size, and adding it to the
        // game's bullet list is what lets a collision pass find it.
        Enemy2 bullet = new Enemy2(new Sprite(game.playerBulletSprite), type);
        bullet.game = midlet;
        bullet.stepCount = 2;
        bullet.posX = x;
        bullet.posY = y;
        bullet.sprite.setPosition(x, y);
        game.bullets.addElement(bullet);
        return bullet;
    }

    /**
     * Part i is placed at (40 + 30i, 20 + 30i), e.g. part 1 at (70, 50), so the beam and column
     * below can each reach a single part.
     */
    private Enemy stageOneBoss() {
        Enemy boss = enemy(game.boss1Sprite, -1, 100, 40, 20);
        boss.initSprites();
        for (int i = 0; i < boss.sprites.length; i++) {
            boss.sprites[i].setPosition(40 + 30 * i, 20 + 30 * i);
        }
        game.boss = boss;
        return boss;
    }

    @Test
    public void keyMapperMapsPhoneKeysToActions() {
        // Soft keys map to negative actions, the arrow and fire codes to 221 to 225, the digit
        // characters 1, 2, 5 and 9 to 200 plus the digit, and codes 48, 35 and -8 to 0, no action.
        KeyMapper keys = KeyMapper.getInstance();
        int[] codes = {-6, -7, -1, -2, -3, -4, -5, 49, 50, 53, 57, 48, 35, -8};
        int[] actions = {-201, -202, 221, 222, 223, 224, 225, 201, 202, 205, 209, 0, 0, 0};
        for (int i = 0; i < codes.length; i++) {
            assertEquals("key " + codes[i], actions[i], keys.getAction(codes[i]));
        }
    }

    @Test
    public void bulletHitsOnlyWhenOverlappingNotAtSharedEdge() {
        // the plane is 22 wide: a bullet starting at its right edge only touches it
        Enemy2 touching = bullet(1, 122, 155);
        // At x 122 the bullet's left edge equals the plane's right edge, 100 + 22, so the two
        // boxes share only a border and the pass leaves the bullet alone.
        collide();
        assertFalse(touching.removed);
        assertEquals(12, player.energy);
        // At 121 the boxes overlap by one pixel, so the bullet is removed and its stepCount of 2
        // takes energy from 12 to 10.
        touching.sprite.setPosition(121, 155);
        collide();
        assertTrue(touching.removed);
        assertEquals(10, player.energy);
        // the shield takes the hit
        game.shieldTime = 10;
        // This bullet at 110 lies well inside the plane, yet energy stays 10 while shieldTime is
        // positive.
        bullet(1, 110, 155);
        collide();
        assertEquals(10, player.energy);
    }

    @Test
    public void hostageIsRescuedWhenItsCentreReachesThePlaneEdgeIncluded() {
        Hostage hostage = new Hostage(new Sprite(game.soldierSprite), new Sprite(game.soldierSprite), 1);
        game.hostages[0] = hostage;
        // the 14 wide hostage's centre one pixel right of the plane's right edge: not rescued
        hostage.sprite.setPosition(116, 154);
        // Centre 116 + 14 / 2 = 123 lies past the plane's right edge at 122, so the count stays 0.
        collide();
        assertEquals(0, game.hostagesSaved);
        // its centre on the edge: rescued, and the slot is freed
        hostage.sprite.setPosition(115, 154);
        // 115 + 7 = 122 falls exactly on the edge, which counts as inside.
        collide();
        assertEquals(1, game.hostagesSaved);
        assertNull(game.hostages[0]);
        // a hostage the plane's fire hits cannot be rescued any more
        Hostage shot = new Hostage(new Sprite(game.soldierSprite), new Sprite(game.soldierSprite), 1);
        game.hostages[1] = shot;
        shot.sprite.setPosition(40, 40);
        Enemy2 bullet = bullet(1, 42, 42);
        // Set as on the bullets the plane fires itself in the autofire test, so the pass treats it
        // as the plane's own fire.
        bullet.active = true;
        collide();
        // State 2 marks the shot hostage, and its shadow sprite becomes visible.
        assertEquals(2, shot.state);
        assertTrue(shot.shadow.isVisible());
        shot.sprite.setPosition(104, 154);
        // Its centre 104 + 7 = 111 is the plane's centre, yet the saved count stays 1.
        collide();
        assertEquals(1, game.hostagesSaved);
    }

    @Test
    public void rammingCostsTheEnemysEnergyAndDestroysIt() {
        Enemy soldier = enemy(game.soldierSprite, 2, 2, 104, 154);
        game.enemies.addElement(soldier);
        // The soldier's energy 2 is taken from the plane, 12 to 10; the soldier becomes type 100,
        // keeps its former type 2 in variant, and killCount becomes 2.
        collide();
        assertEquals(10, player.energy);
        assertEquals(100, soldier.type);
        assertEquals(2, soldier.variant);
        assertEquals(2, game.killCount);
        // ramming with less energy left than the enemy's destroys the plane
        Enemy tank = enemy(game.tankSprite, 3, 12, 103, 153);
        game.enemies.addElement(tank);
        int lives = game.lives;
        // The tank's 12 is more than the plane's remaining 10, so within this one pass the plane
        // becomes type 100 and a life is lost.
        collide();
        assertEquals(100, player.type);
        assertEquals(lives - 1, game.lives);
    }

    @Test
    public void enemyBeamDestroysThePlaneOnce() {
        // Status 1 brings beam 0 into play; its one segment sprite in waveSprites lies over the
        // plane.
        game.beamStatus[0] = 1;
        Sprite beam = new Sprite(game.laserSprite);
        beam.setPosition(100, 150);
        game.waveSprites.removeAllElements();
        game.waveSprites.addElement(beam);
        int lives = game.lives;
        collide();
        assertEquals(100, player.type);
        // the plane is already dying under the beam on the next frames
        collide();
        collide();
        // Two more passes still cost only one life, because a type 100 plane is not hit again.
        assertEquals(lives - 1, game.lives);
    }

    @Test
    public void pickupsRaiseTheGunAndGiveDoubleShotOnce() {
        game.missiles[0] = new Missile(new Sprite(game.soldierSprite), 0);
        game.missiles[0].sprite.setPosition(105, 155);
        game.playerBulletSprite.setFrame(1);
        // A type 0 pickup over the plane raises the gun from frame 1 to 2 and is marked removed.
        collide();
        assertEquals(2, game.playerBulletSprite.getFrame());
        assertTrue(game.missiles[0].removed);
        // a collected pickup is not taken again
        collide();
        assertEquals(2, game.playerBulletSprite.getFrame());
        game.missiles[0] = new Missile(new Sprite(game.soldierSprite), 0);
        game.missiles[0].sprite.setPosition(105, 155);
        collide();
        assertEquals("the gun's power stops at frame 2", 2, game.playerBulletSprite.getFrame());
        // A type 1 pickup turns on the double shot.
        game.missiles[0] = new Missile(new Sprite(game.soldierSprite), 1);
        game.missiles[0].sprite.setPosition(105, 155);
        collide();
        assertTrue(game.doubleShot);
    }

    @Test
    public void beamCostsBossPartTenOnceAndFireCostsTwo() {
        Enemy boss = stageOneBoss();
        assertEquals(50, boss.spriteHits[0]);
        assertEquals(25, boss.spriteHits[1]);
        // the player's beam across the first part
        game.beamStatus[1] = 1;
        // The beam spans x 0 to 210, and its segment at y 18 crosses part 0 only; the pass takes
        // 10 from 50 and sets status 2, and the second pass then leaves the part at 40.
        game.beamStartX[1] = 0;
        game.beamEndX[1] = 210;
        Sprite beam = new Sprite(game.laserSprite);
        beam.setPosition(0, 18);
        game.waveSpritesB.removeAllElements();
        game.waveSpritesB.addElement(beam);
        collide();
        assertEquals(40, boss.spriteHits[0]);
        assertEquals(25, boss.spriteHits[1]);
        assertEquals("the beam hurts the boss once", 2, game.beamStatus[1]);
        collide();
        assertEquals(40, boss.spriteHits[0]);
        // the special attack's column over the second part
        game.fireTimer = 21;
        for (int i = 0; i < game.fireSprites.length; i++) {
            game.fireSprites[i] = new Sprite(game.bombSprite);
        }
        game.fireSprites[game.fireSprites.length - 1].setPosition(68, 30);
        // Part 1 loses 2, going from 25 to 23, while part 0 stays at 40.
        collide();
        assertEquals(23, boss.spriteHits[1]);
        assertEquals(40, boss.spriteHits[0]);
        // a part at 0 is gone; the boss dies with its last part and scores 100 on level 1
        boss.spriteHits[0] = 0;
        boss.spriteHits[2] = 0;
        boss.spriteHits[1] = 2;
        // With parts 0 and 2 at 0, the column's 2 damage empties part 1, the last one, so the boss
        // becomes type 100 and killCount becomes 100.
        collide();
        assertEquals(100, boss.type);
        assertEquals(100, game.killCount);
    }

    @Test
    public void planeFiresEveryFifthStepAndRespawnsAfterDying() {
        // With autofire on, four updates add no bullet and the fifth adds one, marked active.
        game.autoFire = true;
        for (int i = 0; i < 4; i++) {
            player.update();
        }
        assertEquals(0, game.bullets.size());
        player.update();
        assertEquals(1, game.bullets.size());
        assertTrue(((Enemy2) game.bullets.elementAt(0)).active);
        // With the double shot, the next five updates bring the count from 1 to 3.
        game.doubleShot = true;
        for (int i = 0; i < 5; i++) {
            player.update();
        }
        assertEquals(3, game.bullets.size());
        // A destroyed plane stays type 100 for seven updates and returns on the eighth as type 0
        // with 12 energy, its sprite's bottom on the view's bottom edge.
        player.type = 100;
        for (int i = 0; i < 7; i++) {
            player.update();
        }
        assertEquals(100, player.type);
        player.update();
        assertEquals(0, player.type);
        assertEquals("the medium plane's energy", 12, player.energy);
        assertEquals(game.viewY + game.viewHeight - player.sprite.getHeight(), player.y);
    }

    @Test
    public void enemiesAndBulletsStepAlongTheirHeadings() {
        Enemy soldier = enemy(game.soldierSprite, 1, 1, 50, 50);
        // narrow screens move formations 3 pixels a step: pattern 1 down-right, 2 down-left
        soldier.move(1);
        assertEquals(53, soldier.x);
        assertEquals(53, soldier.y);
        assertEquals(1, soldier.sprite.getFrame());
        soldier.move(2);
        assertEquals(50, soldier.x);
        assertEquals(56, soldier.y);
        // A tank's drift step moves it 2 down, and a riser's step moves it 1 up.
        Enemy tank = enemy(game.tankSprite, 3, 3, 50, 50);
        tank.updateDrifting();
        assertEquals(52, tank.y);
        Enemy riser = enemy(game.rocketSprite, 4, 4, 50, 50);
        riser.updateRising();
        assertEquals(49, riser.y);

        // the plane's bullet rises 6 a step while the level score is low, 10 after
        Enemy2 bullet = bullet(0, 0, 100);
        // 100 - 6 = 94; with levelScore at 300, the next step gives 94 - 10 = 84.
        bullet.update();
        assertEquals(94, bullet.posY);
        game.levelScore = 300;
        bullet.update();
        assertEquals(84, bullet.posY);
        Enemy2 burst = bullet(4, 0, 0);
        // Kind 4 with direction 5 steps 3 left and 3 up from the origin.
        burst.dirIndex = 5;
        burst.update();
        assertEquals(-3, burst.posX);
        assertEquals(-3, burst.posY);

        // an aimed bullet straight above the plane's centre (111) goes down to it
        Enemy2 aimed = bullet(1, 111, 20);
        aimed.pathMode = true;
        // Aiming from (111, 20) gives a straight downward heading, so after two steps x stays 111
        // and y is 20 + 2 * 3 = 26.
        aimed.aim(111, 20);
        aimed.update();
        aimed.update();
        assertFalse(aimed.removed);
        assertEquals(111, aimed.posX);
        assertEquals(26, aimed.posY);
        // a laser re-aims at its 40th and 80th step and flies on
        Enemy2 laser = bullet(7, 20, 20);
        laser.aim(20, 20);
        for (int i = 0; i < 80; i++) {
            laser.update();
        }
        assertFalse(laser.removed);
        // After 80 steps it has re-aimed twice, holds direction index 2 and is still on the field.
        assertEquals(2, laser.dirIndex);
    }

    /** Calls one of the spawner's own steps, as its update does for a row of the level's table. */
    private static void spawn(String step) throws Exception {
        // The step is private, so reflection opens it; each call uses a new spawner on the same
        // midlet.
        Method method = WaveSpawner.class.getDeclaredMethod(step);
        method.setAccessible(true);
        method.invoke(new WaveSpawner(midlet));
    }

    @Test
    public void lineAndBurstEnemiesEnterAtTheViewAndJoinTheEndOfBandOne() throws Exception {
        // band 2 holds a sprite, so new enemies are inserted, not appended
        game.mainLayer.append(new Sprite(game.soldierSprite));
        // The count is raised by hand so the band totals include the appended sprite.
        game.spriteCounts[2]++;
        game.rocketCount = 0;
        // The rocket comes first in the enemy list, on the view's bottom edge and within its
        // width, and its sprite is the last of band one, at index counts[0] + counts[1] - 1.
        spawn("spawnLine");
        Enemy rocket = (Enemy) game.enemies.elementAt(0);
        assertEquals("the view's bottom", game.viewY + game.viewHeight, rocket.y);
        assertTrue(rocket.x >= game.viewX && rocket.x + rocket.sprite.getWidth() <= game.viewX + game.viewWidth);
        int bandOneEnd = game.spriteCounts[0] + game.spriteCounts[1];
        assertSame(rocket.sprite, game.mainLayer.getLayerAt(bandOneEnd - 1));
        game.tankCount = 0;
        // The burst grows band one by three sprites, and the tank at index 3 of the enemy list has
        // its sprite at bandOneEnd + 2, the last of the three.
        spawn("spawnBurst");
        Enemy tank = (Enemy) game.enemies.elementAt(3);
        assertSame(tank.sprite, game.mainLayer.getLayerAt(bandOneEnd + 2));
        assertEquals(bandOneEnd + 3, game.spriteCounts[0] + game.spriteCounts[1]);
    }

    @Test
    public void waveSpawnerResolvesVariantsAndPartOffsets() {
        // Variant -1 resolves to 100 for 3 and to 300 for 8, while variant 7 is returned
        // unchanged.
        assertEquals(100, WaveSpawner.resolveVariant(-1, 3));
        assertEquals(300, WaveSpawner.resolveVariant(-1, 8));
        assertEquals(7, WaveSpawner.resolveVariant(7, 8));
        WaveSpawner spawner = new WaveSpawner(midlet);
        Enemy boss = stageOneBoss();
        // narrow layout offsets of the stage one boss's guns
        assertEquals(3, spawner.getOffsetX(boss, -1, 0, 0));
        assertEquals(14, spawner.getOffsetY(boss, -1, 0, 0));
        assertEquals(10, spawner.getOffsetX(boss, -1, 2, 0));
        assertEquals(34, spawner.getOffsetY(boss, -1, 2, 0));
        // a drop unit's gun swaps its offsets when the body stands upright
        Enemy unit = new Enemy(new Sprite(game.effectSprite), 7, 7);
        unit.sprites = new Sprite[] {new Sprite(game.smallTurretSprite)};
        assertEquals(6, spawner.getOffsetX(unit, 7, 0, 0));
        assertEquals(3, spawner.getOffsetY(unit, 7, 0, 0));
        // With the rocket sprite as the body, the offsets swap from 6 and 3 to 3 and 6.
        unit.sprite = new Sprite(game.rocketSprite);
        assertEquals(3, spawner.getOffsetX(unit, 7, 0, 0));
        assertEquals(6, spawner.getOffsetY(unit, 7, 0, 0));
    }

    @Test
    public void killRatioComesFromTheLevelsTablesAndStopsAt100() {
        // level 1 yields 209: formations, tanks and risers 58, three type 5s, six type 6s, boss 100
        assertEquals(0, BandTables.computeRatio(0, 0));
        // 208 of the level's 209 rounds down to 99; 209 gives 100, and larger counts stay at 100.
        assertEquals(99, BandTables.computeRatio(0, 208));
        assertEquals(100, BandTables.computeRatio(0, 209));
        assertEquals(100, BandTables.computeRatio(0, 5000));
        // The same count gives a smaller ratio on table 8 than on table 6.
        assertTrue(BandTables.computeRatio(8, 300) < BandTables.computeRatio(6, 300));
    }

    @Test
    public void smsOrderThatIsNotDeliveredGrantsNothing() {
        int lives = game.lives;
        // run is called on this thread, so the outcome is known as soon as it returns.
        new SmsSender("KEYWORD SKYWAR", "0000", game).run();
        assertEquals(lives, game.lives);
        assertEquals(0, game.shieldTime);
    }

    @Test
    public void scoreStoresStartEmptyAndKeepDescendingOrder() throws Exception {
        // Each difficulty has its own store, rc[0] starts empty, and records are read from number
        // 1.
        RecordReader store = midlet.rc[0];
        assertNull(store.readRecord(1));
        int[] scores = {50, 300, 10, 300, 7000, 20};
        for (int i = 0; i < scores.length; i++) {
            store.saveRecord("N" + i, scores[i]);
        }
        // The records read back highest first; the two 300s keep their save order, N1 before N3,
        // and record 7 does not exist.
        String[] expected = {"N4 7000", "N1 300", "N3 300", "N0 50", "N5 20", "N2 10"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], store.readRecord(i + 1));
        }
        assertNull(store.readRecord(7));
        assertNull("other difficulties keep their own", midlet.rc[1].readRecord(1));
        // the name field takes 30 letters, which may be accented
        String name = "Đặng Nguyễn Thị Ngọc Phượng Ấn";
        midlet.rc[1].saveRecord(name, 123456);
        // A record reads back as the name, a space and the score.
        assertEquals(name + " 123456", midlet.rc[1].readRecord(1));
    }
}
