import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Loads the game's art from /pic skyforce/ and cuts it into sprites with the frame sizes the game
 * uses, and builds the three stage maps.
 */
final class SpriteFactory {
    /**
     * Map size in 16 pixel cells: 19 columns cover the 300 unit playfield, and 80 rows scroll for
     * about a minute at one pixel per frame.
     */
    private static final int COLUMNS = 19;
    /**
     * 80 rows of 16 pixels make a 1280 pixel map, and 19 columns make 304 pixels, just over the
     * 300 unit playfield.
     */
    private static final int ROWS = 80;
    private static final int CELL = 16;
    /**
     * Each stage repeats one strip of tile numbers (1..3, 0 is empty) along its rows, shifted by
     * one cell per row.
     */
    private static final int[][] STAGE_TILES = {
        {1, 1, 2, 1, 1, 3, 1, 2},
        {1, 2, 2, 3, 1, 1, 2},
        {1, 1, 3, 2, 3, 1}
    };

    /**
     * Stage one's tiles, until preloadStageTwoSprite swaps in stage two's. Levels only go forward
     * on one canvas, so stage one never follows stage two.
     */
    private Image tileImage;

    SpriteFactory(SkyWar game) {
        // Stage one's tiles load at once, so its map can be built without any further call.
        tileImage = image("tiles1");
    }

    private Image image(String name) {
        try {
            return Image.createImage("/pic skyforce/" + name + ".png");
        } catch (IOException e) {
            // A missing or unreadable image stops the game with an unchecked error that names the
            // file.
            throw new RuntimeException(name + ": " + e.getMessage());
        }
    }

    private Sprite sprite(String name, int frameWidth, int frameHeight) {
        // The image's width and height must be whole multiples of the frame size, or Sprite throws
        // IllegalArgumentException.
        return new Sprite(image(name), frameWidth, frameHeight);
    }

    private TiledLayer map(int stage) {
        // The map takes whatever tile image is current. Maps built after preloadStageTwoSprite,
        // the stage three map included, therefore use tiles2.
        TiledLayer map = new TiledLayer(COLUMNS, ROWS, tileImage, CELL, CELL);
        int[] strip = STAGE_TILES[stage];
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                // A cell's tile is strip[(row + column) % length]. On stage one, row 2, column 7
                // gives strip[1] = 1, and each lower row shifts the pattern one cell left.
                map.setCell(column, row, strip[(row + column) % strip.length]);
            }
        }
        return map;
    }

    // The three planes: frame 1 flies level, 0 and 2 bank left and right.
    Sprite createLightPlane() { return sprite("light_plane", 20, 20); }
    Sprite createMediumPlane() { return sprite("medium_plane", 22, 22); }
    Sprite createHeavyPlane() { return sprite("heavy_plane", 24, 24); }
    Sprite createShieldSprite() { return sprite("shield", 26, 26); }
    Sprite createExhaustSprite() { return sprite("exhaust", 6, 6); }
    // Gun parts: frames 0-7 are the eight aim directions.
    Sprite createSmallTurretSprite() { return sprite("small_turret", 8, 8); }
    Sprite createLargeTurretSprite() { return sprite("large_turret", 12, 12); }
    // Formation soldiers (types 1 and 2) face their eight move directions.
    Sprite createSoldierSprite() { return sprite("soldier", 14, 14); }
    Sprite createSoldier2Sprite() { return sprite("soldier2", 14, 14); }
    Sprite createRocketSprite() { return sprite("rocket", 14, 18); }
    Sprite createTankSprite() { return sprite("tank", 16, 16); }
    // The effect template: a hit stops at frame 1, an explosion at frame 4.
    Sprite createEffectSprite() { return sprite("explosion", 16, 16); }
    // The player's bullet: its frame (0-2) is the gun's power.
    Sprite createPlayerBulletSprite() { return sprite("player_bullet", 4, 8); }
    Sprite createRedBulletSprite() { return sprite("bullet_red", 5, 5); }
    Sprite createOrangeBulletSprite() { return sprite("bullet_orange", 5, 5); }
    Sprite createBigBulletSprite() { return sprite("bullet_big", 6, 6); }
    Sprite createPinkBulletSprite() { return sprite("bullet_pink", 5, 5); }
    Sprite createBombSprite() { return sprite("bomb", 16, 8); }
    Sprite createSmallEnemySprite() { return sprite("cloud_small", 12, 12); }
    Sprite createMediumEnemySprite() { return sprite("cloud_medium", 16, 16); }
    Sprite createLargeEnemySprite() { return sprite("cloud_large", 20, 20); }
    Sprite createHostageSprite() { return sprite("hostage", 10, 12); }
    Sprite createHostageMarkSprite() { return sprite("hostage_mark", 10, 4); }
    Sprite createLivesSprite() { return sprite("lives", 16, 16); }
    // The beam's body and head: different widths, neither square, so both animate.
    Sprite createBeamSprite() { return sprite("beam_body", 16, 8); }
    Sprite createLaserSprite() { return sprite("beam_head", 8, 12); }
    // The pickup: frame 0 raises the gun's power, frame 1 gives double shot.
    Sprite createPickupSprite() { return sprite("pickup", 12, 12); }

    Sprite createGroundSprite() { return sprite("ground", 16, 16); }
    Sprite createBoss1Sprite() { return sprite("boss1", 32, 60); }
    Sprite createGunshipSprite() { return sprite("gunship", 32, 16); }
    Sprite createCannonSprite() { return sprite("cannon", 20, 20); }
    Sprite createTurretSprite() { return sprite("turret", 20, 20); }
    Sprite createBoss2Sprite() { return sprite("boss2", 80, 84); }
    Sprite createBoss2Wreck1Sprite() { return sprite("boss2_wreck1", 12, 12); }
    Sprite createBoss2Wreck2Sprite() { return sprite("boss2_wreck2", 12, 12); }
    Sprite createBoss2Wreck3Sprite() { return sprite("boss2_wreck3", 12, 12); }
    Sprite createBoss2Wreck4Sprite() { return sprite("boss2_wreck4", 12, 12); }
    Sprite createDropUnitSprite() { return sprite("drop_unit", 24, 16); }
    Sprite createLauncherSprite() { return sprite("launcher", 28, 44); }
    Sprite createBoss3Sprite() { return sprite("boss3", 100, 90); }
    Sprite createTowerSprite() { return sprite("tower", 16, 16); }
    Sprite createWarningSprite() { return sprite("warning", 16, 8); }
    Sprite createAlertSprite() { return sprite("alert", 16, 8); }
    Sprite createBoss3Wreck1Sprite() { return sprite("boss3_wreck1", 12, 12); }
    Sprite createBoss3Wreck2Sprite() { return sprite("boss3_wreck2", 12, 12); }
    Sprite createBoss3Wreck3Sprite() { return sprite("boss3_wreck3", 12, 12); }
    /**
     * The three guns load the same image, but each is its own Sprite with its own frame and
     * position.
     */
    Sprite createBoss3Gun1Sprite() { return sprite("boss3_gun", 12, 12); }
    Sprite createBoss3Gun2Sprite() { return sprite("boss3_gun", 12, 12); }
    Sprite createBoss3Gun3Sprite() { return sprite("boss3_gun", 12, 12); }

    /**
     * This replaces stage one's tiles for good; no call restores them.
     */
    void preloadStageTwoSprite() { tileImage = image("tiles2"); }
    Image getTileImage() { return tileImage; }
    /**
     * tiles3 is loaded anew on each call, and tileImage is left unchanged.
     */
    Image getLateTileImage() { return image("tiles3"); }
    TiledLayer createStage1Map() { return map(0); }
    TiledLayer createStage2Map() { return map(1); }
    TiledLayer createStage3Map() { return map(2); }
}
