/*
 * Drives a scrolling shooter on a full-screen MIDP Canvas. startGame launches a thread whose run
 * loop updates the world only while state is 2 and asks for a repaint on every step of about
 * stepMs; paint draws the screen that state selects. The state field orders the screens: -2 level,
 * -1 difficulty, 0 plane, 1 intro, 2 play, 3 results, 4 and 7 shop, 5 pause, 6 exit flight.
 * keyPressed moves between these screens and updateMusic follows each change. loadLevel must run
 * before createPlayer, and the caller then appends the tile layer to groundLayer.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SkyWarCanvas extends Canvas implements Runnable {

    /**
     * SkyWar object that supplies langId and itemSound and receives saveScore and sunnetMenu
     * calls; it is also given to each Enemy and Enemy2 created here.
     */
    private SkyWar game;
    private Thread gameThread;
    /**
     * Loop flag for run; keyPressed clears it to end the game thread after its current step.
     */
    private boolean running;
    /**
     * Target length of one run step in milliseconds; at 50 the loop aims at 20 steps a second and
     * waits out whatever time the step leaves.
     */
    private long stepMs = 50L;
    /**
     * Step counter that run increments and wraps to 0 on reaching 60; it times garbage collection,
     * and paint and drawShop advance some animations when it is a multiple of 4.
     */
    private int frameCount = 0;
    /**
     * Current level, 0 to 8. levelIndex / 3 gives the stage (0, 1 or 2), which picks the map,
     * sprites, ground tables, boss logic and music; the screens show levelIndex + 1.
     */
    public int levelIndex;
    /**
     * Playfield width in world pixels, fixed to 300 or 210 by the constructor; player bounds,
     * off-screen tests, spawn points and beam ends use it, while the view window may be narrower
     * and follows the player.
     */
    public int logicWidth;
    public int logicHeight;
    /**
     * One-based cursor of whichever menu is showing: 1 to 9 on level choice, 1 to 3 on difficulty
     * and plane choice, 1 to 4 in the shop and 1 to 2 in pause; applyPurchase also reads it.
     */
    private int menuIndex;
    public int viewWidth;
    public int viewHeight;
    /**
     * Top-left of the view window in world coordinates. viewX follows the player horizontally;
     * viewY starts at 0 and only decreases as scrollMap climbs toward floorY.
     */
    public int viewX;
    public int viewY;
    /**
     * Screen state read by paint, run and keyPressed; paint and keyPressed write it, and run only
     * reads it, so a change takes effect on run's next step.
     */
    public int state;
    /**
     * Movement flags set on key press and cleared on release; run moves the player by the current
     * speed for each flag set, so two held keys move the plane diagonally.
     */
    public boolean moveUp;
    /**
     * Most recent purchase task; each shop confirm replaces it with a new SmsSender started on its
     * own thread.
     */
    private SmsSender submitTask;
    public boolean moveDown;
    public boolean moveLeft;
    public boolean moveRight;
    /**
     * Index of the chosen plane, 0 to 2, written by createPlayer; it sets the player's starting
     * energy (9, 12 or 15) and its move speed in run.
     */
    public int difficulty;
    /**
     * The player's plane as an Enemy of type 0; x and y hold world coordinates, and the sprite is
     * moved to them each step.
     */
    public Enemy player;
    public int soldierCount;
    private Random random;
    /**
     * Pixels scrolled since the tile band last moved; when it reaches the map's cell height,
     * scrollMap shifts the band up one row and resets it.
     */
    private int tileScrollOffset;
    public int formation;
    public int bandPairIndex;
    public int gunIndex;
    public int flyerIndex;
    private int towerIndex;
    private int extraTowerIndex;
    /**
     * 0, 2 or 4 for stages 1, 2 and 3. It decides where the background flyer enters and which way
     * it moves (right, down, left), and the transform given to ground objects.
     */
    private int scrollDirection;
    public int blinkPhase;
    /**
     * World y of the map's top edge: screen height minus the map's pixel height, so it is negative
     * when the map is taller than the screen. Scrolling stops when viewY reaches it, and
     * isScrolledToEnd reports that moment.
     */
    public int floorY;
    public int rocketCount;
    public int rowIndex;
    public int tankCount;
    private int tileRows;
    private int tileColumns;
    /**
     * firstVisibleRow to lastVisibleRow is the band of tileLayer rows copied from levelMap; every
     * other row holds tile 0.
     */
    private int firstVisibleRow;
    private int lastVisibleRow;
    /**
     * Score banked from finished levels. The results screen shows it plus levelScore as the total,
     * and saveScore receives it after the last level.
     */
    private int accumulatedScore;
    public int levelScore;
    public int killCount;
    /**
     * First hostageTables entry of this level that spawnHostages has not yet passed.
     */
    private int spawnIndex;
    public int hostagesSaved;
    /**
     * Shared counter. Menus flip it between 0 and 1 on each paint so the selected entry blinks,
     * while the results screen counts it up to 24 to reveal its lines one by one.
     */
    private int blinkToggle;
    /**
     * Lives left; loadLevel sets 3 and applyPurchase can add 5. While it is 0 or less, paint moves
     * play to the shop screen.
     */
    public int lives;
    /**
     * Layers for everything that moves, painted over groundLayer. Index 0 is nearest the viewer,
     * and spriteCounts describes how its indices are banded.
     */
    public LayerManager mainLayer;
    private LayerManager groundLayer;
    private SpriteFactory spriteFactory;
    private Sprite shieldSprite;
    public Sprite smallTurretSprite;
    public Sprite soldierSprite;
    public Sprite soldier2Sprite;
    public Sprite rocketSprite;
    public Sprite tankSprite;
    public Sprite largeTurretSprite;
    public Sprite effectSprite;
    public Sprite playerBulletSprite;
    private Sprite orangeBulletSprite;
    private Sprite redBulletSprite;
    private Sprite bigBulletSprite;
    private Sprite pinkBulletSprite;
    public TiledLayer levelMap;
    public Sprite gunshipSprite;
    public Sprite exhaustSprite;
    public Sprite boss1Sprite;
    private Sprite pickupSprite;
    private Sprite hostageMarkSprite;
    private Sprite hostageSprite;
    public Sprite dropUnitSprite;
    private TiledLayer tileLayer;
    public Sprite boss2Sprite;
    public Sprite boss2Wreck1Sprite;
    public Sprite boss2Wreck2Sprite;
    public Sprite boss2Wreck3Sprite;
    public Sprite boss2Wreck4Sprite;
    public Sprite beamSprite;
    public Sprite laserSprite;
    public Sprite bombSprite;
    public Sprite boss3Sprite;
    private Sprite groundSprite;
    private Sprite towerSprite;
    public Sprite warningSprite;
    public Sprite alertSprite;
    public Sprite boss3Wreck1Sprite;
    public Sprite boss3Wreck2Sprite;
    public Sprite boss3Wreck3Sprite;
    public Sprite boss3Gun1Sprite;
    public Sprite boss3Gun2Sprite;
    public Sprite boss3Gun3Sprite;
    /**
     * Layer bands of mainLayer from index 0 down: [0] counts the player, exhaust, shield, bullets,
     * bombs, pickups, beam pieces, fire column and background flyer; [1] counts enemy sprites of
     * kinds 1 to 4; [2] counts higher kinds plus hostage sprites. Inserting at spriteCounts[0] or
     * at spriteCounts[0] + spriteCounts[1] starts the next band, so every add or remove must
     * adjust the matching count.
     */
    public int[] spriteCounts;
    public int[] formationX;
    public int[] formationY;
    /**
     * One slot for the pickup a destroyed bomb target drops. updateBombs fills it when it is null
     * or removed, and run retires it once it is off screen, so at most one pickup exists.
     */
    public Missile[] missiles;
    /**
     * Bomb objects by state: 0 finished and purged on the next pass; 1 and 2 animate up to a final
     * frame; 3 lasts until it leaves the screen.
     */
    public Vector bombs;
    /**
     * Enemies of the current level; an entry is first flagged removed and then taken out of the
     * vector on run's next step.
     */
    public Vector enemies;
    /**
     * Animated ground objects placed from bigTables; extraTowers holds those from finalTable on
     * levels 6 and up. Each stays in groundLayer until it falls below the view.
     */
    private Vector towers;
    private Vector extraTowers;
    /**
     * Current boss, or null. While it is set, updateEnemies runs its stage logic and no background
     * flyer spawns.
     */
    public Enemy boss;
    public Sprite[] gunSprites;
    /**
     * Three templates the background flyer picks from at random.
     */
    private Sprite[] enemySprites;
    /**
     * Background flyer slot with one entry; the sprite moves 2 px a step in scrollDirection and is
     * dropped once it passes the playfield edge.
     */
    private Sprite[] enemyPool;
    /**
     * Enemy2 bullets from both sides. Removed entries stay in the vector until run purges them,
     * and fireBullet may revive them before that.
     */
    public Vector bullets;
    /**
     * The three plane templates shown on the plane screen; createPlayer copies the chosen one, and
     * they are loaded only on the first loadLevel.
     */
    private Sprite[] menuSprites;
    /**
     * Lower limit for lastVisibleRow, set per level by buildTileLayer to one minus the band's row
     * span.
     */
    private int minVisibleRow;
    /**
     * Three hostage slots; a null slot is free for spawnHostages, and run frees a slot once its
     * hostage falls below the view.
     */
    public Hostage[] hostages;
    /**
     * Difficulty menu choice, 1 to 3, folded into rescuedType1 and rescuedType2 when it is chosen.
     */
    public int selectedDifficulty;
    /**
     * Reset by resetEnemies and set by the stage 3 boss branch of updateEnemies when boss.type is
     * 100; together with isScrolledToEnd it starts the exit flight in paint.
     */
    public boolean levelCleared;
    /**
     * Keeps paint from drawing before the constructor has finished.
     */
    private boolean initialized;
    /**
     * Plane menu choice, 1 to 3; createPlayer(selectedLevel - 1) rebuilds the same plane for each
     * later level.
     */
    private int selectedLevel;
    /**
     * Three slots for floating rescue text: a position and a countdown. drawGameWorld draws a slot
     * while its timer is above 0.
     */
    public int[] hostageX;
    public int[] hostageY;
    public int[] hostageTimer;
    public int rescuedType1;
    public int rescuedType2;
    /**
     * Horizontal ends of the two beams as updateBeam grows them: index 0 starts at x 52 or 36,
     * index 1 at the middle of the playfield.
     */
    public int[] beamEndX;
    public int[] beamStartX;
    public Vector waveSprites;
    /**
     * Request flag for beam 0. The stage 3 boss raises it, and updateEnemies consumes it in the
     * same step.
     */
    public boolean firstFrame;
    private int[] beamFrames;
    /**
     * Countdown the stage 3 boss arms at 40. On the step it equals 40 the warning sprites show and
     * two drop units spawn; once it has run out, the warnings are hidden when boss.type is -3.
     */
    public int bossEntryTimer;
    /**
     * Toggled by keys 205 and 225 during play; loadLevel clears it.
     */
    public boolean autoFire;
    /**
     * When true, a player shot from fireBullet splits into bullets left and right of the plane's
     * centre instead of one central bullet; a failed level clears it.
     */
    public boolean doubleShot;
    /**
     * Shield frames left. run counts it down once per play step and shows the shield while it is
     * above 0, so the 600 a purchase sets lasts 30 s at 50 ms a step.
     */
    public int shieldTime;
    /**
     * Charges for beam 1, which key 201 starts; a purchase sets it to 1.
     */
    private int rocketAmmo;
    /**
     * State of each beam: -1 idle, 0 growing sideways, 1 sweeping, 2 being removed; each
     * updateBeam call advances it one step.
     */
    public int[] beamStatus;
    /**
     * Sprites of beam 1; waveSprites holds those of beam 0.
     */
    public Vector waveSpritesB;
    private int[] beamFramesB;
    /**
     * Charges for the fire column, which key 203 starts; a purchase sets it to 5.
     */
    private int bombAmmo;
    /**
     * Fire column timer: -1 idle; 0 creates the charge sprite; 1 to 19 animate it over the plane;
     * 20 to 23 show the full column; 24 removes it.
     */
    public int fireTimer;
    /**
     * Segments of the fire column; resetBullets sizes the array so the stacked column covers the
     * playfield height.
     */
    public Sprite[] fireSprites;
    private Sprite livesSprite;
    private Player midiPlayer;
    /**
     * Track chosen by updateMusic: a value above 0 plays /N.mid, while 0 or -1 stops the music.
     */
    private int musicTrack;
    /**
     * Per-level helpers that loadLevel rebuilds. run calls their update methods once per play
     * step, and updateEnemies asks waveSpawner for part offsets.
     */
    private GameUpdater gameUpdater;
    private WaveSpawner waveSpawner;

    /**
     * Starts on the level screen with the cursor on entry 1; the view size is read later, by the
     * first paint of that screen or by loadLevel.
     */
    public SkyWarCanvas(SkyWar game) {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.levelIndex = 3;
        this.menuIndex = 0;
        this.viewX = 0;
        this.viewY = 0;
        this.state = -2;
        this.difficulty = 0;
        this.random = new Random();
        this.tileScrollOffset = 0;
        this.scrollDirection = 0;
        this.tileRows = 0;
        this.tileColumns = 0;
        this.firstVisibleRow = 0;
        this.lastVisibleRow = 0;
        this.accumulatedScore = 0;
        this.levelScore = 0;
        this.killCount = 0;
        this.blinkToggle = 0;
        this.lives = 0;
        this.shieldSprite = null;
        this.smallTurretSprite = null;
        this.soldierSprite = null;
        this.soldier2Sprite = null;
        this.rocketSprite = null;
        this.tankSprite = null;
        this.largeTurretSprite = null;
        this.effectSprite = null;
        this.playerBulletSprite = null;
        this.orangeBulletSprite = null;
        this.redBulletSprite = null;
        this.bigBulletSprite = null;
        this.pinkBulletSprite = null;
        this.gunshipSprite = null;
        this.exhaustSprite = null;
        this.boss1Sprite = null;
        this.pickupSprite = null;
        this.hostageMarkSprite = null;
        this.hostageSprite = null;
        this.dropUnitSprite = null;
        this.boss2Sprite = null;
        this.boss2Wreck1Sprite = null;
        this.boss2Wreck2Sprite = null;
        this.boss2Wreck3Sprite = null;
        this.boss2Wreck4Sprite = null;
        this.beamSprite = null;
        this.laserSprite = null;
        this.bombSprite = null;
        this.boss3Sprite = null;
        this.groundSprite = null;
        this.towerSprite = null;
        this.warningSprite = null;
        this.alertSprite = null;
        this.boss3Wreck1Sprite = null;
        this.boss3Wreck2Sprite = null;
        this.boss3Wreck3Sprite = null;
        this.boss3Gun1Sprite = null;
        this.boss3Gun2Sprite = null;
        this.boss3Gun3Sprite = null;
        this.formationX = new int[8];
        this.formationY = new int[8];
        this.missiles = new Missile[1];
        this.enemies = null;
        this.gunSprites = new Sprite[3];
        this.enemySprites = new Sprite[3];
        this.menuSprites = new Sprite[3];
        this.initialized = false;
        this.selectedLevel = 0;
        this.hostageX = new int[3];
        this.hostageY = new int[3];
        this.hostageTimer = new int[3];
        this.rescuedType1 = 0;
        this.rescuedType2 = 0;
        this.beamEndX = new int[2];
        this.beamStartX = new int[2];
        this.firstFrame = false;
        this.bossEntryTimer = 0;
        this.autoFire = false;
        this.doubleShot = false;
        this.shieldTime = 0;
        this.rocketAmmo = 0;
        this.beamStatus = new int[2];
        this.fireTimer = 0;
        this.bombAmmo = 0;
        this.musicTrack = 0;
        this.game = game;
        setFullScreenMode(true);
        // Screens 200 px or wider get a 300 px playfield and narrower ones 210 px: a 240-wide
        // screen gives 300, a 176-wide one gives 210.
        if (getWidth() >= 200) {
            logicWidth = 300;
        } else {
            logicWidth = 210;
        }

        // The playfield is one screen tall; vertical travel comes from scrolling viewY, not from a
        // taller field.
        logicHeight = getHeight();
        menuIndex = 1;
        state = -2;
        initialized = true;
    }

    /**
     * Draws the screen for the current state. After the switch it handles two transitions: the
     * exit flight after a cleared level, and the move to the shop when lives run out. The platform
     * calls it for each repaint that run requests.
     */
    protected final void paint(Graphics graphics) {
        if (!initialized) {
            return;
        }
        switch (state) {
            // Level choice. It reads the screen size into viewWidth and viewHeight, which the
            // difficulty screen then reuses.
            case -2: {
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                // Flipped on every paint, so the selected entry shows on one paint and hides on
                // the next.
                blinkToggle = 1 - blinkToggle;
                viewWidth = getWidth();
                viewHeight = getHeight();
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, viewWidth, viewHeight);
                int centerX = viewWidth / 2;
                graphics.setColor(255, 255, 255);
                graphics.drawString("Choose Level", centerX, 0, Graphics.TOP | Graphics.HCENTER);
                // Rows are a tenth of the screen height apart; on a 320 px screen they sit at 32,
                // 64 and so on up to 288, so the nine levels fill the space below the title.
                int lineY = 0 + viewHeight / 10;
                graphics.setColor(0, 255, 0);
                // An entry is drawn when it is not selected, or when blinkToggle is 1; only the
                // selected one therefore blinks.
                if (menuIndex == 1 && blinkToggle == 1 || menuIndex != 1) {
                    graphics.drawString("Level 1", centerX, lineY, Graphics.TOP | Graphics.HCENTER);
                }
                lineY += viewHeight / 10;
                if (menuIndex == 2 && blinkToggle == 1 || menuIndex != 2) {
                    graphics.drawString("Level 2", centerX, lineY, Graphics.TOP | Graphics.HCENTER);
                }
                lineY += viewHeight / 10;
                if (menuIndex == 3 && blinkToggle == 1 || menuIndex != 3) {
                    graphics.drawString("Level 3", centerX, lineY, Graphics.TOP | Graphics.HCENTER);
                }
                lineY += viewHeight / 10;
                if (menuIndex == 4 && blinkToggle == 1 || menuIndex != 4) {
                    graphics.drawString("Level 4", centerX, lineY, Graphics.TOP | Graphics.HCENTER);
                }
                lineY += viewHeight / 10;
                if (menuIndex == 5 && blinkToggle == 1 || menuIndex != 5) {
                    graphics.drawString("Level 5", centerX, lineY, Graphics.TOP | Graphics.HCENTER);
                }
                lineY += viewHeight / 10;
                if (menuIndex == 6 && blinkToggle == 1 || menuIndex != 6) {
                    graphics.drawString("Level 6", centerX, lineY, Graphics.TOP | Graphics.HCENTER);
                }
                lineY += viewHeight / 10;
                if (menuIndex == 7 && blinkToggle == 1 || menuIndex != 7) {
                    graphics.drawString("Level 7", centerX, lineY, Graphics.TOP | Graphics.HCENTER);
                }
                lineY += viewHeight / 10;
                if (menuIndex == 8 && blinkToggle == 1 || menuIndex != 8) {
                    graphics.drawString("Level 8", centerX, lineY, Graphics.TOP | Graphics.HCENTER);
                }
                lineY += viewHeight / 10;
                if (menuIndex == 9 && blinkToggle == 1 || menuIndex != 9) {
                    graphics.drawString("Level 9", centerX, lineY, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            }
            // Difficulty choice. It relies on viewWidth and viewHeight already set by the level
            // screen's paint or by loadLevel, which the level choice runs.
            case -1: {
                blinkToggle = 1 - blinkToggle;
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, viewWidth, viewHeight);
                int centerX = viewWidth / 2;
                graphics.setColor(255, 255, 255);
                // langId 0 selects the English text; any other value selects the second language's
                // text.
                if (game.langId == 0) {
                    graphics.drawString("Difficulty", centerX, 0, Graphics.TOP | Graphics.HCENTER);
                } else {
                    graphics.drawString("\u0110\u1ed9 kh\u00f3", centerX, 0, Graphics.TOP | Graphics.HCENTER);
                }

                // The first entry is one seventh down, and each later one two sevenths lower, so
                // the entries sit at 1/7, 3/7 and 5/7 of the height.
                int lineY = 0 + viewHeight / 7;
                graphics.setColor(0, 255, 0);
                if (menuIndex == 1 && blinkToggle == 1 || menuIndex != 1) {
                    if (game.langId == 0) {
                        graphics.drawString("Easy", centerX, lineY, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        graphics.drawString("D\u1ec5", centerX, lineY, Graphics.TOP | Graphics.HCENTER);
                    }
                }

                // each entry sits two row-steps below the previous one
                lineY += viewHeight / 7;
                lineY += viewHeight / 7;
                if (menuIndex == 2 && blinkToggle == 1 || menuIndex != 2) {
                    if (game.langId == 0) {
                        graphics.drawString("Normal", centerX, lineY, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        graphics.drawString("Trung b\u00ecnh", centerX, lineY, Graphics.TOP | Graphics.HCENTER);
                    }
                }

                lineY += viewHeight / 7;
                lineY += viewHeight / 7;
                if (menuIndex == 3 && blinkToggle == 1 || menuIndex != 3) {
                    if (game.langId == 0) {
                        graphics.drawString("Hard", centerX, lineY, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        graphics.drawString("Kh\u00f3", centerX, lineY, Graphics.TOP | Graphics.HCENTER);
                    }
                }
                break;
            }
            // Plane choice: the three plane templates sit at 1/6, 1/2 and 5/6 of the height, and
            // the shield sprite drawn over the selected plane serves as the cursor.
            case 0:
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, logicWidth, logicHeight);
                menuSprites[0].setPosition(20, logicHeight / 6);
                menuSprites[1].setPosition(20, logicHeight / 2);
                menuSprites[2].setPosition(20, 5 * logicHeight / 6);
                menuSprites[0].paint(graphics);
                menuSprites[1].paint(graphics);
                menuSprites[2].paint(graphics);
                // menuIndex is 1 to 3 here; the cursor takes the selected plane's top-left corner.
                shieldSprite.setPosition(menuSprites[menuIndex - 1].getX(), menuSprites[menuIndex - 1].getY());
                shieldSprite.paint(graphics);
                // frameCount advances only in run, so the shield animates only while the game
                // thread runs, one frame every fourth step.
                if (frameCount % 4 == 0) {
                    shieldSprite.nextFrame();
                }
                break;
            // Level intro: the title with the level number and the hostage goal for this level.
            case 1: {
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, viewWidth, viewHeight);
                graphics.setColor(255, 0, 0);
                int centerX = viewWidth / 2;
                int titleY = viewHeight / 2 - 20;
                if (game.langId == 0) {
                    graphics.drawString("Level " + (levelIndex + 1), centerX, titleY, Graphics.BASELINE | Graphics.HCENTER);
                } else {
                    graphics.drawString("V\u00f2ng " + (levelIndex + 1), centerX, titleY, Graphics.BASELINE | Graphics.HCENTER);
                }

                graphics.setColor(255, 255, 255);
                int goalY = viewHeight / 2 + 20;
                if (game.langId == 0) {
                    // requiredHostages gives the number of hostages required for the level.
                    // isLevelComplete compares against the same value.
                    graphics.drawString("Save " + BandTables.requiredHostages[levelIndex] + " Hostages", centerX, goalY, Graphics.BASELINE | Graphics.HCENTER);
                } else {
                    graphics.drawString("C\u1ee9u " + BandTables.requiredHostages[levelIndex] + " Con tin", centerX, goalY, Graphics.BASELINE | Graphics.HCENTER);
                }

                int rightX = viewWidth;
                int bottomY = viewHeight;
                if (game.langId == 0) {
                    graphics.drawString("Ok", rightX, bottomY, Graphics.BOTTOM | Graphics.RIGHT);
                } else {
                    graphics.drawString("\u0110\u1ed3ng \u00fd", rightX, bottomY, Graphics.BOTTOM | Graphics.RIGHT);
                }
                break;
            }
            case 2:
                drawGameWorld(graphics);
                break;
            // Results screen. giftLives only sets the bonus figure drawn below; lives is not
            // changed here.
            case 3: {
                int giftLives = 0;
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, viewWidth, viewHeight);
                int centerX = viewWidth / 2;
                // 90 or more gives 2, 80 to 89 gives 1, less gives 0; a ratio of 85 fails the
                // first test, passes the second and shows 1.
                if (BandTables.computeRatio(levelIndex, killCount) >= 90) {
                    giftLives = 2;
                } else if (BandTables.computeRatio(levelIndex, killCount) >= 80) {
                    giftLives = 1;
                }

                // Counts paints up to 24; the lines below appear at 4, 8, 16 and 24, so the ratio,
                // hostages, level score and total come in one after another.
                if (blinkToggle < 24) {
                    blinkToggle++;
                }

                graphics.setColor(255, 0, 0);
                if (isLevelComplete(levelIndex)) {
                    // Levels 0 to 7 offer the next level; level 8 is the last, so it shows the
                    // closing message and a Score key.
                    if (levelIndex < 8) {
                        if (game.langId == 0) {
                            graphics.drawString("Gift: " + giftLives + " Life", 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
                        } else {
                            graphics.drawString("Th\u01b0\u1edfng: " + giftLives + " M\u1ea1ng", 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
                        }

                        if (game.langId == 0) {
                            graphics.drawString("Level Complete", centerX, 0, Graphics.TOP | Graphics.HCENTER);
                        } else {
                            graphics.drawString("Nhi\u00eam v\u1ee5 ho\u00e0n th\u00e0nh", centerX, 0, Graphics.TOP | Graphics.HCENTER);
                        }

                        int rightX = viewWidth;
                        int bottomY = viewHeight;
                        if (game.langId == 0) {
                            graphics.drawString("NextLevel", rightX, bottomY, Graphics.BOTTOM | Graphics.RIGHT);
                        } else {
                            graphics.drawString("V\u00f2ng ti\u1ebfp", rightX, bottomY, Graphics.BOTTOM | Graphics.RIGHT);
                        }
                    } else {
                        if (game.langId == 0) {
                            graphics.drawString("Congratulation!", getWidth() / 2, getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
                        } else {
                            graphics.drawString("Ch\u00fac m\u1eebng!", getWidth() / 2, getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
                        }

                        int rightX = viewWidth;
                        int bottomY = viewHeight;
                        if (game.langId == 0) {
                            graphics.drawString("Score", rightX, bottomY, Graphics.BOTTOM | Graphics.RIGHT);
                        } else {
                            graphics.drawString("Ghi \u0111i\u1ec3m", rightX, bottomY, Graphics.BOTTOM | Graphics.RIGHT);
                        }
                    }
                } else {
                    // Failure branch; the key shown at the lower right replays the same level.
                    if (game.langId == 0) {
                        graphics.drawString("Level Uncomplete", centerX, 0, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        graphics.drawString("Nhi\u1ec7m v\u1ee5 th\u1ea5t b\u1ea1i", centerX, 0, Graphics.TOP | Graphics.HCENTER);
                    }

                    int rightX = viewWidth;
                    int bottomY = viewHeight;
                    if (game.langId == 0) {
                        graphics.drawString("Retry", rightX, bottomY, Graphics.BOTTOM | Graphics.RIGHT);
                    } else {
                        graphics.drawString("Th\u1eed l\u1ea1i", rightX, bottomY, Graphics.BOTTOM | Graphics.RIGHT);
                    }
                }

                graphics.setColor(0, 255, 0);
                int lineY = 0 + viewHeight / 5;
                if (blinkToggle >= 4) {
                    if (game.langId == 0) {
                        graphics.drawString("Destroy " + BandTables.computeRatio(levelIndex, killCount) + "% Enemies", getWidth() / 2, lineY, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        graphics.drawString("Ti\u00eau di\u1ec7t " + BandTables.computeRatio(levelIndex, killCount) + "% Qu\u00e2n \u0111\u1ecbch", getWidth() / 2, lineY, Graphics.TOP | Graphics.HCENTER);
                    }
                }

                lineY += viewHeight / 5;
                if (blinkToggle >= 8) {
                    if (game.langId == 0) {
                        graphics.drawString("Save " + hostagesSaved + " Hostages", getWidth() / 2, lineY, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        graphics.drawString("C\u1ee9u " + hostagesSaved + " Con tin", getWidth() / 2, lineY, Graphics.TOP | Graphics.HCENTER);
                    }
                }

                lineY += viewHeight / 5;
                if (blinkToggle >= 16) {
                    if (game.langId == 0) {
                        graphics.drawString("LevelScore = " + levelScore, getWidth() / 2, lineY, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        graphics.drawString("\u0110i\u1ec3m v\u00f2ng = " + levelScore, getWidth() / 2, lineY, Graphics.TOP | Graphics.HCENTER);
                    }
                }

                lineY += viewHeight / 5;
                if (blinkToggle >= 24) {
                    if (game.langId == 0) {
                        graphics.drawString("TotalScore = " + (accumulatedScore + levelScore), getWidth() / 2, lineY, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        graphics.drawString("T\u1ed5ng \u0111i\u1ec3m = " + (accumulatedScore + levelScore), getWidth() / 2, lineY, Graphics.TOP | Graphics.HCENTER);
                    }
                }
                break;
            }
            case 4:
                drawShop(graphics);
                break;
            case 5: {
                drawGameWorld(graphics);
                int centerX = viewWidth / 2;
                int backY = viewHeight / 2 - 20;
                blinkToggle = 1 - blinkToggle;
                graphics.setColor(255, 0, 0);
                if (menuIndex == 2 || menuIndex == 1 && blinkToggle == 1) {
                    if (game.langId == 0) {
                        graphics.drawString("Back", centerX, backY, Graphics.BASELINE | Graphics.HCENTER);
                    } else {
                        graphics.drawString("Quay l\u1ea1i", centerX, backY, Graphics.BASELINE | Graphics.HCENTER);
                    }
                }

                int menuY = viewHeight / 2 + 20;
                if (menuIndex == 1 || menuIndex == 2 && blinkToggle == 1) {
                    if (game.langId == 0) {
                        graphics.drawString("Menu", centerX, menuY, Graphics.BASELINE | Graphics.HCENTER);
                    } else {
                        graphics.drawString("V\u1ec1 Menu", centerX, menuY, Graphics.BASELINE | Graphics.HCENTER);
                    }
                }
                break;
            }
            case 6:
                drawGameWorld(graphics);
                break;
            case 7:
                drawShop(graphics);
                break;
            default:
                break;
        }

        // Transitions made while painting. They run only while lives is above 0, and the exit
        // flight advances once per paint, not once per run step.
        if (lives > 0) {
            // The level ends when the map has scrolled to its top and levelCleared is set. Play
            // switches once to state 6, updateMusic then stops the music, and every live bullet is
            // removed.
            if (isScrolledToEnd() && levelCleared) {
                if (state == 2) {
                    try {
                        state = 6;
                        updateMusic();
                        clearBullets();
                    } catch (MediaException e) {
                        e.printStackTrace();
                    }
                }

                // State 6: the plane climbs 6 px per paint with its level frame and exhaust. When
                // its sprite leaves the playfield, the results screen takes over with its own
                // track.
                if (state == 6) {
                    if (isOffScreen(player.sprite)) {
                        state = 3;
                        try {
                            updateMusic();
                        } catch (MediaException e) {
                            e.printStackTrace();
                        }

                        System.out.println("reset");
                        return;
                    }

                    // the player flies off the top of the screen
                    player.y = player.y - 6;
                    int playerX = player.x;
                    int playerY = player.y;
                    player.sprite.setPosition(playerX, playerY);
                    player.sprite.setFrame(1);
                    int exhaustX = playerX + player.sprite.getWidth() / 2 - exhaustSprite.getWidth() / 2;
                    int exhaustY = playerY + player.sprite.getHeight();
                    exhaustSprite.setPosition(exhaustX, exhaustY);
                    // run updates bombs only in state 2, so explosions still running are finished
                    // here during the flight.
                    updateBombs();
                    animateBombs();
                }
            }
        } else if (state == 2) {
            state = 4;
            try {
                updateMusic();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws the playfield through both layer managers, then the HUD: energy bar, hostage icon with
     * saved count and kill ratio, the soft key labels and lives while playing, and any floating
     * rescue messages.
     */
    private void drawGameWorld(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, logicWidth, logicHeight);
        // groundLayer holds the tiled map and ground objects, so it is painted first and lies beneath
        // mainLayer.
        groundLayer.paint(graphics, 0, 0);
        mainLayer.paint(graphics, 0, 0);
        // Energy bar, 5 px per point in the top-left corner: a fresh plane with 9, 12 or 15 energy
        // shows 45, 60 or 75 px. It is hidden while player.type is 100.
        if (player.type != 100) {
            graphics.setColor(255, 0, 0);
            graphics.fillRect(0, 0, 5 * player.energy, 10);
        }

        graphics.setColor(0, 0, 0);
        int textX = viewWidth / 2;
        // The hostage icon sits at the screen's middle, and the count text starts 5 px to its
        // right.
        hostageSprite.setPosition(textX, 0);
        hostageSprite.paint(graphics);
        textX += 5;
        int ratio = BandTables.computeRatio(levelIndex, killCount);
        graphics.drawString(" " + hostagesSaved + "  " + ratio + "%", textX, 0, Graphics.TOP | Graphics.LEFT);
        // Soft key labels and the lives count appear only in play, not in the pause overlay or
        // exit flight, which also draw the world.
        if (state == 2) {
            int rightX = viewWidth;
            int bottomY = viewHeight;
            if (game.langId == 0) {
                graphics.drawString("Pause", rightX, bottomY, Graphics.BOTTOM | Graphics.RIGHT);
            } else {
                graphics.drawString("D\u1eebng", rightX, bottomY, Graphics.BOTTOM | Graphics.RIGHT);
            }

            if (game.langId == 0) {
                graphics.drawString("Shop ", 0, bottomY, Graphics.BOTTOM | Graphics.LEFT);
            } else {
                graphics.drawString("C\u1eeda H\u00e0ng ", 0, bottomY, Graphics.BOTTOM | Graphics.LEFT);
            }

            int centerX = getWidth() / 2;
            int height = getHeight();
            if (game.langId == 0) {
                graphics.drawString("Lives " + lives, centerX, height, Graphics.BOTTOM | Graphics.HCENTER);
            } else {
                graphics.drawString("M\u1ea1ng " + lives, centerX, height, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }

        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

        // Each message slot with time left drifts down 1 px per paint and is drawn on even timer
        // values, so it blinks while counting down.
        for (int slot = 0; slot < 3; slot++) {
            if (hostageTimer[slot] > 0) {
                hostageY[slot]++;
                if (hostageTimer[slot] % 2 == 0) {
                    if (game.langId == 0) {
                        graphics.drawString("Hostage Rescured", hostageX[slot], hostageY[slot], Graphics.BASELINE | Graphics.HCENTER);
                    } else {
                        graphics.drawString("\u0110\u00e3 C\u1ee9u", hostageX[slot], hostageY[slot], Graphics.BASELINE | Graphics.HCENTER);
                    }
                }

                hostageTimer[slot]--;
            }
        }
    }

    /**
     * Shop screen shared by states 4 and 7: four rows, each with its icon at the left and amount
     * and price in the right two thirds. The row at menuIndex blinks, and Back sits at the lower
     * left.
     */
    private void drawShop(Graphics graphics) {
        blinkToggle = 1 - blinkToggle;
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        graphics.setColor(255, 0, 0);
        graphics.setColor(255, 255, 255);
        // With lives above 0 the header shows them, otherwise it asks for more; state 4 is entered
        // with no lives left, so it shows the second message there.
        if (lives > 0) {
            if (game.langId == 0) {
                graphics.drawString("Lives:" + lives, getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
            } else {
                graphics.drawString("M\u1ea1ng:" + lives, getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
            }
        } else if (game.langId == 0) {
            graphics.drawString("You need buy more lifes!", getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
        } else {
            graphics.drawString("B\u1ea1n c\u1ea7n mua th\u00eam m\u1ea1ng \u0111\u1ec3 ti\u1ebfp t\u1ee5c!", getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
        }

        // Rows are a fifth of the screen apart, starting one fifth down: on a 320 px screen at 64,
        // 128, 192 and 256.
        int rowY = getHeight() / 5;
        livesSprite.setPosition(0, rowY);
        livesSprite.paint(graphics);
        int columnX = getWidth() / 3;
        // Row 1, lives: applyPurchase adds 5.
        if (menuIndex == 1 && blinkToggle == 1 || menuIndex != 1) {
            if (game.langId == 0) {
                graphics.drawString("5 lives", columnX, rowY, Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.drawString("5 m\u1ea1ng", columnX, rowY, Graphics.TOP | Graphics.LEFT);
            }
        }

        columnX = 2 * getWidth() / 3;
        if (menuIndex == 1 && blinkToggle == 1 || menuIndex != 1) {
            graphics.drawString("5.000 VND", columnX, rowY, Graphics.TOP | Graphics.LEFT);
        }

        rowY += getHeight() / 5;
        // Play hides the shield when shieldTime is 0, so it is made visible for the shop icon; run
        // sets visibility again from shieldTime on the next play step.
        shieldSprite.setVisible(true);
        shieldSprite.setPosition(0, rowY);
        shieldSprite.paint(graphics);
        System.out.println(shieldSprite.getX() + " " + shieldSprite.getY());
        columnX = getWidth() / 3;
        // Row 2, shield: 30 s matches the 600 steps applyPurchase gives, at 50 ms a step.
        if (menuIndex == 2 && blinkToggle == 1 || menuIndex != 2) {
            graphics.drawString("30 s", columnX, rowY, Graphics.TOP | Graphics.LEFT);
        }

        columnX = 2 * getWidth() / 3;
        if (menuIndex == 2 && blinkToggle == 1 || menuIndex != 2) {
            graphics.drawString("5.000 VND", columnX, rowY, Graphics.TOP | Graphics.LEFT);
        }

        rowY += getHeight() / 5;
        bombSprite.setPosition(0, rowY);
        bombSprite.paint(graphics);
        columnX = getWidth() / 3;
        // Row 3, fire column charges: applyPurchase sets bombAmmo to 5.
        if (menuIndex == 3 && blinkToggle == 1 || menuIndex != 3) {
            if (game.langId == 0) {
                graphics.drawString("5 times", columnX, rowY, Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.drawString("5 l\u1ea7n", columnX, rowY, Graphics.TOP | Graphics.LEFT);
            }
        }

        columnX = 2 * getWidth() / 3;
        if (menuIndex == 3 && blinkToggle == 1 || menuIndex != 3) {
            graphics.drawString("5.000 VND", columnX, rowY, Graphics.TOP | Graphics.LEFT);
        }

        rowY += getHeight() / 5;
        beamSprite.setPosition(0, rowY);
        beamSprite.paint(graphics);
        columnX = getWidth() / 3;
        // Row 4, beam: applyPurchase sets rocketAmmo to 1.
        if (menuIndex == 4 && blinkToggle == 1 || menuIndex != 4) {
            if (game.langId == 0) {
                graphics.drawString("1 times", columnX, rowY, Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.drawString("1 l\u1ea7n", columnX, rowY, Graphics.TOP | Graphics.LEFT);
            }
        }

        columnX = 2 * getWidth() / 3;
        if (menuIndex == 4 && blinkToggle == 1 || menuIndex != 4) {
            graphics.drawString("5.000 VND", columnX, rowY, Graphics.TOP | Graphics.LEFT);
        }

        // Shield and beam icons animate one frame every fourth run step.
        if (frameCount % 4 == 0) {
            shieldSprite.nextFrame();
            beamSprite.nextFrame();
        }

        if (game.langId == 0) {
            graphics.drawString("Back", 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
        } else {
            graphics.drawString("Quay l\u1ea1i", 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    /**
     * running is set before start(), so the new thread cannot reach `while (running)` first and
     * exit at once.
     */
    public final void startGame() {
        // Any previous thread is not stopped or joined here; it ends by itself once it sees
        // running false.
        if (gameThread != null) {
            gameThread = null;
        }

        gameThread = new Thread(this);
        running = true;
        gameThread.start();
    }

    /**
     * Game loop on its own thread. Each pass updates the world only in state 2, requests a
     * repaint, and is paced to stepMs.
     */
    public final void run() {
        // Starts the same menu track that updateMusic picks for menu and shop states.
        playMusic("/6.mid");

        while (running) {
            frameCount++;
            // frameCount runs up to 60 before wrapping, so on wide playfields the 40 test fires
            // once per cycle (at 40), and on narrow ones the 20 test fires three times (20, 40,
            // 60).
            if (logicWidth >= 180) {
                if (frameCount % 40 == 0 && frameCount > 0) {
                    Runtime.getRuntime().gc();
                }
            } else if (frameCount % 20 == 0 && frameCount > 0) {
                Runtime.getRuntime().gc();
            }

            // 60 is a multiple of 4, so the every-fourth-step animations keep a steady 4-step
            // rhythm across the wrap.
            if (frameCount == 60) {
                frameCount = 0;
            }

            // Start time of the step, compared with stepMs at the end.
            long startTime = System.currentTimeMillis();
            if (state == 2) {
                // Pickups that left the playfield are flagged removed and taken out of mainLayer,
                // which frees the slot for updateBombs.
                for (int slot = 0; slot < missiles.length; slot++) {
                    if (missiles[slot] != null && !missiles[slot].removed && isOffScreen(missiles[slot].sprite)) {
                        missiles[slot].removed = true;
                        mainLayer.remove(missiles[slot].sprite);
                        spriteCounts[0]--;
                    }
                }
                updateBombs();

                // Removes enemies flagged on an earlier step. continue skips the index increment
                // because the next element slides into the freed position.
                int enemyScan = 0;
                while (enemyScan < enemies.size()) {
                    Enemy enemy = (Enemy) enemies.elementAt(enemyScan);
                    if (enemy.removed) {
                        enemies.removeElement(enemy);
                        continue;
                    }
                    enemyScan++;
                }

                // Retires enemies that have left the playfield. enemy.moved is set only once an
                // enemy has been on screen, so one spawned outside the view is not retired before
                // it enters.
                for (int index = 0; index < enemies.size(); index++) {
                    Enemy enemy = (Enemy) enemies.elementAt(index);
                    if (!enemy.removed) {
                        if (enemy.moved && isOffScreen(enemy.sprite)) {
                            enemy.moved = false;
                            enemy.removed = true;
                            mainLayer.remove(enemy.sprite);
                            // Type 100 takes its variant as the kind, as updateEnemies does.
                            int kind = enemy.type;
                            if (kind == 100) {
                                kind = enemy.variant;
                            }

                            // Kinds 1 and 2 count as soldiers, 3 as tanks and 4 as rockets; the
                            // live count drops as each leaves.
                            switch (kind) {
                                case 1:
                                case 2:
                                    soldierCount--;
                                    break;
                                case 3:
                                    tankCount--;
                                    break;
                                case 4:
                                    rocketCount--;
                                    break;
                                default:
                                    break;
                            }

                            // Kinds 1 to 4 sit in band 1 of mainLayer and higher kinds in band 2,
                            // so the matching spriteCounts entry drops with the sprite.
                            if (kind <= 4) {
                                spriteCounts[1]--;
                            } else {
                                spriteCounts[2]--;
                            }

                            // A frozen enemy leaving the playfield adds to rescuedType1 for kinds
                            // 1 to 4, or to rescuedType2 for the rest.
                            if (enemy.frozen) {
                                if (kind <= 4) {
                                    rescuedType1++;
                                } else {
                                    rescuedType2++;
                                }
                            }

                            // Part sprites with spriteHits above 0 are still in mainLayer; they go
                            // with the body, and each lowers the same band count.
                            if (enemy.spriteCount > 0) {
                                for (int part = 0; part < enemy.sprites.length; part++) {
                                    if (enemy.spriteHits[part] > 0) {
                                        mainLayer.remove(enemy.sprites[part]);
                                        if (kind <= 4) {
                                            spriteCounts[1]--;
                                        } else {
                                            spriteCounts[2]--;
                                        }
                                    }
                                }
                            }
                        } else if (enemy.moved && enemy.variant == 7 && enemy.type == 100 && enemy.phase == 2) {
                            enemy.moved = false;
                            enemy.removed = true;
                            mainLayer.remove(enemy.sprite);
                            spriteCounts[2]--;
                        }
                    }
                }

                // Bullets use the same two passes. Flagged ones are purged here; ones now off
                // screen are flagged below and stay in the vector as reusable entries for
                // fireBullet until the next purge.
                int bulletScan = 0;
                while (bulletScan < bullets.size()) {
                    Enemy2 bullet = (Enemy2) bullets.elementAt(bulletScan);
                    if (bullet.removed) {
                        bullets.removeElementAt(bulletScan);
                        continue;
                    }
                    bulletScan++;
                }

                for (int index = 0; index < bullets.size(); index++) {
                    Enemy2 bullet = (Enemy2) bullets.elementAt(index);
                    if (!bullet.removed && isOffScreen(bullet.sprite)) {
                        bullet.removed = true;
                        mainLayer.remove(bullet.sprite);
                        spriteCounts[0]--;
                    }
                }

                // A hostage below the view is dropped along with its shadow, which frees the slot
                // and lowers spriteCounts[2] by 2.
                for (int slot = 0; slot < hostages.length; slot++) {
                    if (hostages[slot] != null && hostages[slot].sprite.getY() > viewY + viewHeight) {
                        spriteCounts[2] = spriteCounts[2] - 2;
                        mainLayer.remove(hostages[slot].sprite);
                        mainLayer.remove(hostages[slot].shadow);
                        hostages[slot] = null;
                    }
                }

                gameUpdater.update();

                int scanIndex = 0;
                int spawnX = 0;
                int spawnY = viewY;
                // The background flyer is removed once past the edge it travels toward: the right
                // edge for direction 0, the bottom of the view for 2 and the left edge for 4.
                if (enemyPool[0] != null) {
                    switch (scrollDirection) {
                        case 0:
                            if (enemyPool[0].getX() > logicWidth) {
                                mainLayer.remove(enemyPool[0]);
                                spriteCounts[0]--;
                                enemyPool[0] = null;
                            }
                            break;
                        case 2:
                            if (enemyPool[0].getY() > viewY + viewHeight) {
                                mainLayer.remove(enemyPool[0]);
                                spriteCounts[0]--;
                                enemyPool[0] = null;
                            }
                            break;
                        case 4:
                            if (enemyPool[0].getX() + enemyPool[0].getWidth() < 0) {
                                mainLayer.remove(enemyPool[0]);
                                spriteCounts[0]--;
                                enemyPool[0] = null;
                            }
                            break;
                        default:
                            break;
                    }
                }

                // No flyer spawns while a boss exists. A new flyer copies a random template and
                // enters from the side opposite its travel, a quarter or three quarters of the way
                // along; direction 2 on a 300 px playfield puts it just above the view at x 75 or
                // 225.
                if (boss == null) {
                    for (scanIndex = 0; scanIndex < enemyPool.length; scanIndex++) {
                        if (enemyPool[scanIndex] == null) {
                            enemyPool[scanIndex] = new Sprite(enemySprites[random.nextInt(3)]);
                            int side = random.nextInt(2);
                            switch (scrollDirection) {
                                case 0:
                                    spawnX = -enemyPool[scanIndex].getWidth();
                                    if (side > 0) {
                                        spawnY = viewY + logicHeight / 4;
                                    } else {
                                        spawnY = viewY + 3 * logicHeight / 4;
                                    }
                                    break;
                                case 2:
                                    spawnY = viewY - enemyPool[scanIndex].getHeight();
                                    if (side > 0) {
                                        spawnX = logicWidth / 4;
                                    } else {
                                        spawnX = 3 * logicWidth / 4;
                                    }
                                    break;
                                case 4:
                                    spawnX = logicWidth;
                                    if (side > 0) {
                                        spawnY = viewY + logicHeight / 4;
                                    } else {
                                        spawnY = viewY + 3 * logicHeight / 4;
                                    }
                                    break;
                                default:
                                    break;
                            }

                            // The flyer goes in at index spriteCounts[0], the end of band 0, so it
                            // draws under the player and bullets but over enemies and hostages.
                            // When both enemy bands are empty, appending puts it at that same
                            // index.
                            if (spriteCounts[1] + spriteCounts[2] > 0) {
                                int layerIndex = spriteCounts[0];
                                mainLayer.insert(enemyPool[scanIndex], layerIndex);
                            } else {
                                mainLayer.append(enemyPool[scanIndex]);
                            }

                            spriteCounts[0]++;
                            enemyPool[scanIndex].setPosition(spawnX, spawnY - enemyPool[scanIndex].getWidth());
                            spawnY -= getHeight() / 3;
                        }
                    }
                }

                // Ground objects below the view are removed; the index steps back after a removal
                // so the next element is not skipped.
                for (scanIndex = 0; scanIndex < towers.size(); scanIndex++) {
                    Effect tower = (Effect) towers.elementAt(scanIndex);
                    if (tower.sprite.getY() > viewY + viewHeight) {
                        groundLayer.remove(tower.sprite);
                        towers.removeElementAt(scanIndex--);
                    }
                }

                // Ground objects for the stage come from bigTables[stage], one entry per object as
                // {row, column} in map cells. towerIndex remembers the first entry not yet placed.
                int towerCount = BandTables.bigTables[levelIndex / 3].length;
                int row;
                // The loop stops at the first entry whose object is still wholly above the view,
                // so entries must run from the bottom of the map upward. With floorY -1280 and 16
                // px cells, row 10 lands at y -1120 and is placed once viewY falls to -1120 plus
                // the object's height.
                for (row = towerIndex; row < towerCount; row++) {
                    int towerX = 0 + BandTables.bigTables[levelIndex / 3][row][1] * tileLayer.getCellWidth();
                    int towerY = floorY + BandTables.bigTables[levelIndex / 3][row][0] * tileLayer.getCellHeight();
                    if (towerY + groundSprite.getHeight() < viewY && isPointOffScreen(towerX, towerY)) {
                        towerIndex = row;
                        break;
                    }

                    towers.addElement(new Effect(new Sprite(groundSprite)));
                    Effect tower = (Effect) towers.elementAt(towers.size() - 1);
                    tower.sprite.setPosition(towerX, towerY);
                    // Ground objects take the transform that matches the stage: 7
                    // (TRANS_MIRROR_ROT90) when scrollDirection is 2 and 2 (TRANS_MIRROR) when it
                    // is 4.
                    switch (scrollDirection) {
                        case 2:
                            tower.sprite.setTransform(7);
                            break;
                        case 4:
                            tower.sprite.setTransform(2);
                            break;
                        default:
                            break;
                    }

                    // Inserted at index 0, the top of groundLayer, so the object draws above the
                    // tiled map that was appended at the bottom.
                    groundLayer.insert(tower.sprite, 0);
                    // Reaching the last entry moves towerIndex past the end, so no entry is placed
                    // twice.
                    if (row == towerCount - 1) {
                        towerIndex = towerCount;
                    }
                }

                // Stages from level 6 on also place the objects listed in finalTable, using the
                // same rule and a separate index, extraTowerIndex.
                if (levelIndex >= 6) {
                    for (row = 0; row < extraTowers.size(); row++) {
                        Effect tower = (Effect) extraTowers.elementAt(row);
                        if (tower.sprite.getY() > viewY + viewHeight) {
                            groundLayer.remove(tower.sprite);
                            extraTowers.removeElementAt(row--);
                        }
                    }

                    // finalTable is shared by every level from 6 on and uses the tower template;
                    // resetEnemies and resetScenery both rewind extraTowerIndex.
                    int extraTowerCount = BandTables.finalTable.length;
                    for (int extraRow = extraTowerIndex; extraRow < extraTowerCount; extraRow++) {
                        int towerX = 0 + BandTables.finalTable[extraRow][1] * tileLayer.getCellWidth();
                        int towerY = floorY + BandTables.finalTable[extraRow][0] * tileLayer.getCellHeight();
                        if (towerY + towerSprite.getHeight() < viewY && isPointOffScreen(towerX, towerY)) {
                            extraTowerIndex = extraRow;
                            break;
                        }

                        extraTowers.addElement(new Effect(new Sprite(towerSprite)));
                        Effect tower = (Effect) extraTowers.elementAt(extraTowers.size() - 1);
                        tower.sprite.setPosition(towerX, towerY);
                        groundLayer.insert(tower.sprite, 0);
                        if (extraRow == extraTowerCount - 1) {
                            extraTowerIndex = extraTowerCount;
                        }
                    }
                }

                // Climbs the view one pixel and moves the player with it before steering, so the
                // input clamps below use the new viewY.
                scrollMap();

                int speed = 0;
                int playerWidth = player.sprite.getWidth();
                int playerHeight = player.sprite.getHeight();
                // Speed per step by plane: 4, 5 or 6 px.
                switch (difficulty) {
                    case 0:
                        speed = 4;
                        break;
                    case 1:
                        speed = 5;
                        break;
                    case 2:
                        speed = 6;
                        break;
                    default:
                        break;
                }

                // Screens 200 px wide or less use 2, 3 or 4 px instead.
                if (viewWidth <= 200) {
                    speed = 2 + difficulty;
                }

                // Steering applies only while player.type is not 100; player.update runs either
                // way.
                if (player.type != 100) {
                    if (moveUp) {
                        // The clamps keep the plane inside the view vertically and inside the
                        // playfield horizontally; on a 300 px playfield a 24 px plane stays
                        // between x 0 and 276.
                        player.y = Math.max(player.y - speed, viewY);
                    }

                    if (moveDown) {
                        player.y = Math.min(player.y + speed, logicHeight - playerHeight + viewY);
                    }

                    if (moveLeft) {
                        player.x = Math.max(player.x - speed, 0);
                    }

                    if (moveRight) {
                        player.x = Math.min(player.x + speed, logicWidth - playerWidth);
                    }

                    // The view follows the plane's centre only while the whole window stays inside
                    // the playfield. With a 300 px playfield and a 240 px view, centre 150 gives
                    // viewX 30; centre 100 would need -20, so viewX keeps its last value.
                    int centerX = player.x + player.sprite.getWidth() / 2;
                    if (centerX - viewWidth / 2 >= 0 && centerX + viewWidth / 2 <= logicWidth) {
                        viewX = centerX - viewWidth / 2;
                    }

                    // scrollMap already set both windows this step; they are set again because
                    // viewX may have moved with the plane.
                    mainLayer.setViewWindow(viewX, viewY, viewWidth, viewHeight);
                    groundLayer.setViewWindow(viewX, viewY, viewWidth, viewHeight);
                    player.sprite.setPosition(player.x, player.y);
                    int playerX = player.x;
                    int playerY = player.y;
                    // The shield covers the plane from its top-left corner, and the exhaust hangs
                    // centred under it.
                    shieldSprite.setPosition(playerX, playerY);
                    int exhaustX = playerX + player.sprite.getWidth() / 2 - exhaustSprite.getWidth() / 2;
                    int exhaustY = playerY + player.sprite.getHeight();
                    exhaustSprite.setPosition(exhaustX, exhaustY);
                    if (frameCount % 4 == 0) {
                        shieldSprite.nextFrame();
                    }
                }

                player.update();
                // One shield frame is used per play step; at 0 the shield is hidden.
                if (shieldTime > 0) {
                    shieldSprite.setVisible(true);
                    shieldTime--;
                } else {
                    shieldSprite.setVisible(false);
                }

                // The rest of the step, in order: bullets, beams and fire column move; waveSpawner
                // adds enemies; hostages are placed; enemies and boss move; bomb and hostage
                // animations advance.
                updateBullets();
                waveSpawner.update();
                spawnHostages();
                updateEnemies();
                animateBombs();
                animateHostages();
            }

            // A repaint is requested on every pass, even outside play, so menus also redraw about
            // 20 times a second.
            repaint();
            long elapsed;
            // A step shorter than stepMs waits out the rest on this object's monitor, so a 30 ms
            // step waits 20 ms; a slower step only yields and the next begins at once.
            if ((elapsed = System.currentTimeMillis() - startTime) < stepMs) {
                synchronized (this) {
                    try {
                        wait(stepMs - elapsed);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                continue;
            }
            Thread.yield();
        }
    }

    /**
     * Builds a level from scratch: counters and helpers, fresh layer managers, stage sprites and
     * map, the tile band, and the object lists. It adds no player; createPlayer does that next,
     * and the caller appends tileLayer afterwards.
     */
    private void loadLevel(int level) {
        autoFire = false;
        levelScore = 0;
        hostagesSaved = 0;
        // Every level, including a retry, starts with 3 lives.
        lives = 3;
        if (spriteCounts != null) {
            spriteCounts = null;
        }
        // All band counts start at 0 because mainLayer is replaced below with an empty manager.
        spriteCounts = new int[3];
        for (int index = 0; index < spriteCounts.length; index++) {
            spriteCounts[index] = 0;
        }

        if (gameUpdater != null) {
            gameUpdater = null;
        }
        gameUpdater = new GameUpdater(game);
        if (waveSpawner != null) {
            waveSpawner = null;
        }
        waveSpawner = new WaveSpawner(game);
        viewWidth = getWidth();
        viewHeight = getHeight();
        if (mainLayer != null) {
            mainLayer = null;
        }
        mainLayer = new LayerManager();
        if (groundLayer != null) {
            groundLayer = null;
        }
        groundLayer = new LayerManager();
        // Shared sprites are built only on the first call; later levels reuse them and reload only
        // the stage sprites below.
        if (spriteFactory == null) {
            if (spriteCounts != null) {
                spriteCounts = null;
            }
            spriteCounts = new int[4];
            spriteFactory = new SpriteFactory(game);
            menuSprites[0] = spriteFactory.createLightPlane();
            menuSprites[1] = spriteFactory.createMediumPlane();
            menuSprites[2] = spriteFactory.createHeavyPlane();
            shieldSprite = spriteFactory.createShieldSprite();
            menuSprites[0].setFrame(1);
            menuSprites[1].setFrame(1);
            menuSprites[2].setFrame(1);
            exhaustSprite = spriteFactory.createExhaustSprite();
            smallTurretSprite = spriteFactory.createSmallTurretSprite();
            soldierSprite = spriteFactory.createSoldierSprite();
            soldier2Sprite = spriteFactory.createSoldier2Sprite();
            rocketSprite = spriteFactory.createRocketSprite();
            tankSprite = spriteFactory.createTankSprite();
            largeTurretSprite = spriteFactory.createLargeTurretSprite();
            effectSprite = spriteFactory.createEffectSprite();
            playerBulletSprite = spriteFactory.createPlayerBulletSprite();
            redBulletSprite = spriteFactory.createRedBulletSprite();
            orangeBulletSprite = spriteFactory.createOrangeBulletSprite();
            bigBulletSprite = spriteFactory.createBigBulletSprite();
            pinkBulletSprite = spriteFactory.createPinkBulletSprite();
            bombSprite = spriteFactory.createBombSprite();
            enemySprites[0] = spriteFactory.createSmallEnemySprite();
            enemySprites[1] = spriteFactory.createMediumEnemySprite();
            enemySprites[2] = spriteFactory.createLargeEnemySprite();
            hostageSprite = spriteFactory.createHostageSprite();
            hostageMarkSprite = spriteFactory.createHostageMarkSprite();
            livesSprite = spriteFactory.createLivesSprite();
            beamSprite = spriteFactory.createBeamSprite();
            laserSprite = spriteFactory.createLaserSprite();
            System.out.println("vong" + level);
            pickupSprite = spriteFactory.createPickupSprite();
        }

        // level must be 0 to 8; any other value leaves levelMap as it was.
        switch (level) {
            case 0:
            case 1:
            case 2:
                levelMap = spriteFactory.createStage1Map();
                break;
            case 3:
            case 4:
            case 5:
                levelMap = spriteFactory.createStage2Map();
                break;
            case 6:
            case 7:
            case 8:
                levelMap = spriteFactory.createStage3Map();
                break;
            default:
                break;
        }

        // Stage sprites replace those of the previous stage; every stage loads a fresh ground
        // template and cannon.
        switch (level) {
            case 0:
            case 1:
            case 2:
                groundSprite = spriteFactory.createGroundSprite();
                boss1Sprite = spriteFactory.createBoss1Sprite();
                gunshipSprite = spriteFactory.createGunshipSprite();
                gunSprites[0] = spriteFactory.createCannonSprite();
                break;
            case 3:
            case 4:
            case 5:
                groundSprite = spriteFactory.createGroundSprite();
                gunSprites[0] = spriteFactory.createCannonSprite();
                gunSprites[1] = spriteFactory.createTurretSprite();
                boss2Sprite = spriteFactory.createBoss2Sprite();
                spriteFactory.preloadStageTwoSprite();
                boss2Wreck1Sprite = spriteFactory.createBoss2Wreck1Sprite();
                boss2Wreck2Sprite = spriteFactory.createBoss2Wreck2Sprite();
                boss2Wreck3Sprite = spriteFactory.createBoss2Wreck3Sprite();
                boss2Wreck4Sprite = spriteFactory.createBoss2Wreck4Sprite();
                dropUnitSprite = spriteFactory.createDropUnitSprite();
                break;
            case 6:
            case 7:
            case 8:
                groundSprite = spriteFactory.createGroundSprite();
                gunSprites[0] = spriteFactory.createCannonSprite();
                gunSprites[1] = spriteFactory.createTurretSprite();
                gunSprites[2] = spriteFactory.createLauncherSprite();
                dropUnitSprite = spriteFactory.createDropUnitSprite();
                boss3Sprite = spriteFactory.createBoss3Sprite();
                towerSprite = spriteFactory.createTowerSprite();
                warningSprite = spriteFactory.createWarningSprite();
                alertSprite = spriteFactory.createAlertSprite();
                boss3Wreck1Sprite = spriteFactory.createBoss3Wreck1Sprite();
                boss3Wreck2Sprite = spriteFactory.createBoss3Wreck2Sprite();
                boss3Wreck3Sprite = spriteFactory.createBoss3Wreck3Sprite();
                boss3Gun1Sprite = spriteFactory.createBoss3Gun1Sprite();
                boss3Gun2Sprite = spriteFactory.createBoss3Gun2Sprite();
                boss3Gun3Sprite = spriteFactory.createBoss3Gun3Sprite();
                break;
            default:
                break;
        }

        // buildTileLayer needs levelMap and viewHeight, both set above.
        buildTileLayer(level);
        blinkPhase = 0;
        // Example: a 320 px screen and a map of 100 rows at 16 px give 320 - 1600 = -1280, so the
        // view climbs 1280 px, about 64 s at one pixel per 50 ms step.
        floorY = getHeight() - levelMap.getCellHeight() * levelMap.getRows();
        viewX = 0;
        viewY = 0;
        // The tile layer's bottom row sits at the screen's bottom and its top at floorY, the same
        // value computed above.
        tileLayer.setPosition(0, getHeight() - levelMap.getCellHeight() * levelMap.getRows());
        resetEnemies();
        resetBullets();
        resetScenery(level);
    }

    /**
     * Clears the flyer slot and ground object lists, rewinds both table indices, and derives
     * scrollDirection from the stage.
     */
    private void resetScenery(int level) {
        if (enemyPool != null) {
            enemyPool = null;
        }
        enemyPool = new Sprite[1];
        for (int slot = 0; slot < enemyPool.length; slot++) {
            enemyPool[slot] = null;
        }

        if (towers != null) {
            towers = null;
        }
        towers = new Vector();
        towers.removeAllElements();
        if (extraTowers != null) {
            extraTowers = null;
        }
        extraTowers = new Vector();
        extraTowers.removeAllElements();
        towerIndex = 0;
        extraTowerIndex = 0;
        // 0, 2 or 4 for the three stages
        scrollDirection = level / 3 << 1;
    }

    /**
     * Creates tileLayer with levelMap's size and cell size, blank except for the band of rows
     * visible at the bottom of the map; scrollMap later moves that band upward as the view climbs.
     */
    private void buildTileLayer(int level) {
        tileScrollOffset = 0;
        tileRows = levelMap.getRows();
        tileColumns = levelMap.getColumns();
        System.out.println(tileRows + "so o" + tileColumns);
        if (tileLayer != null) {
            tileLayer = null;
        }

        // Stages 1 and 2 share one tile image and stage 3 uses the late image; a level outside 0
        // to 8 leaves tileLayer null.
        switch (level) {
            case 0:
            case 1:
            case 2:
                tileLayer = new TiledLayer(tileColumns, tileRows, spriteFactory.getTileImage(), levelMap.getCellWidth(), levelMap.getCellHeight());
                break;
            case 3:
            case 4:
            case 5:
                tileLayer = new TiledLayer(tileColumns, tileRows, spriteFactory.getTileImage(), levelMap.getCellWidth(), levelMap.getCellHeight());
                break;
            case 6:
            case 7:
            case 8:
                tileLayer = new TiledLayer(tileColumns, tileRows, spriteFactory.getLateTileImage(), levelMap.getCellWidth(), levelMap.getCellHeight());
                break;
            default:
                break;
        }

        // With 100 rows, a 320 px view and 16 px cells: lastVisibleRow 99, firstVisibleRow 99 - 20
        // - 1 = 78, minVisibleRow 78 - 99 + 1 = -20; rows 78 to 99 are 22 rows, 352 px, a little
        // more than one screen.
        lastVisibleRow = tileRows - 1;
        firstVisibleRow = lastVisibleRow - viewHeight / levelMap.getCellHeight() - 1;
        minVisibleRow = firstVisibleRow - lastVisibleRow + 1;
        // Every cell starts blank (0), and then only the band is copied from levelMap.
        for (int row = 0; row < tileRows; row++) {
            for (int column = 0; column < tileColumns; column++) {
                tileLayer.setCell(column, row, 0);
            }
        }

        for (int row = firstVisibleRow; row <= lastVisibleRow; row++) {
            for (int column = 0; column < tileColumns; column++) {
                tileLayer.setCell(column, row, levelMap.getCell(column, row));
            }
        }
    }

    /**
     * Clears levelCleared, the live counts, bombs, enemies, boss and hostage slots, and rewinds
     * every spawn index.
     */
    private void resetEnemies() {
        levelCleared = false;
        soldierCount = 0;
        rocketCount = 0;
        if (bombs != null) {
            bombs = null;
        }
        bombs = new Vector();
        bombs.removeAllElements();
        if (enemies != null) {
            enemies = null;
        }
        enemies = new Vector();
        enemies.removeAllElements();
        if (boss != null) {
            boss = null;
        }
        if (hostages != null) {
            hostages = null;
        }
        hostages = new Hostage[3];
        for (int slot = 0; slot < hostages.length; slot++) {
            hostages[slot] = null;
        }
        spawnIndex = 0;
        bandPairIndex = 0;
        gunIndex = 0;
        rowIndex = 0;
        flyerIndex = 0;
        extraTowerIndex = 0;
    }

    /**
     * Resets bullets, both beams and the fire column to idle with empty sprite lists.
     */
    private void resetBullets() {
        if (bullets != null) {
            bullets = null;
        }
        bullets = new Vector();
        bullets.removeAllElements();
        beamStatus[0] = -1;
        beamStatus[1] = -1;
        if (waveSprites != null) {
            waveSprites = null;
        }
        waveSprites = new Vector();
        waveSprites.removeAllElements();
        if (waveSpritesB != null) {
            waveSpritesB = null;
        }
        waveSpritesB = new Vector();
        waveSpritesB.removeAllElements();
        fireTimer = -1;
        if (fireSprites != null) {
            fireSprites = null;
        }
        // Column segments are the bomb sprite turned 90 degrees, so each is as tall as the bomb is
        // wide; a 320 px playfield with a 16 px bomb gives 320 / 16 + 1 = 21 segments, 336 px of
        // column.
        fireSprites = new Sprite[logicHeight / bombSprite.getWidth() + 1];
        for (int slot = 0; slot < fireSprites.length; slot++) {
            fireSprites[slot] = null;
        }
    }

    /**
     * Maps the key through KeyMapper to an action code and applies it for the current state:
     * screen changes, steering, the menu cursor, confirms and weapon starts. Exceptions are
     * printed, and whatever ran before the throwing call keeps its effect.
     */
    public final void keyPressed(int keyCode) {
        try {
            switch (KeyMapper.getInstance().getAction(keyCode)) {
                // -202 moves the intro, play, results and shop screens forward.
                case -202:
                    switch (state) {
                        // Intro to play; updateMusic then starts the stage track.
                        case 1:
                            state++;
                            updateMusic();
                            return;
                        // Play to pause; updateMusic stops the music.
                        case 2:
                            state = 5;
                            updateMusic();
                            return;
                        case 3:
                            // After the last level the key is Score: the level's score is banked,
                            // the game stops and the total goes to the save form.
                            if (levelIndex == 8 && isLevelComplete(levelIndex)) {
                                accumulatedScore += levelScore;
                                running = false;
                                gameThread = null;
                                if (game.itemSound == 0) {
                                    midiPlayer.close();
                                }
                                game.saveScore(accumulatedScore);
                                return;
                            }
                            // Success advances the level and banks its score. Failure drops the
                            // level score, the pickup template's frame and double shot, then
                            // replays the same level.
                            if (isLevelComplete(levelIndex)) {
                                levelIndex++;
                                System.out.println("qua vong" + levelIndex);
                                accumulatedScore += levelScore;
                            } else {
                                levelScore = 0;
                                pickupSprite.setFrame(0);
                                doubleShot = false;
                            }
                            // The level is rebuilt, and the plane chosen at the start comes back
                            // through selectedLevel.
                            loadLevel(levelIndex);
                            updateMusic();
                            createPlayer(selectedLevel - 1);
                            // The tiled map is appended last, so it sits at the bottom of groundLayer
                            // under the ground objects.
                            groundLayer.append(tileLayer);
                            blinkToggle = 0;
                            state = 2;
                            return;
                        // Shop reached with no lives: this key abandons the run, resets level and
                        // score, stops the thread and music, and hands over to game.sunnetMenu.
                        case 4:
                            levelScore = 0;
                            levelIndex = 0;
                            state = -2;
                            running = false;
                            gameThread = null;
                            if (game.itemSound == 0) {
                                midiPlayer.close();
                            }
                            game.sunnetMenu();
                            accumulatedScore = 0;
                            break;
                        default:
                            break;
                    }
                    break;
                // -201 opens the shop from play (state 7), and either shop returns to play with
                // the cursor on row 1. Leaving state 4 with lives still at 0 lands in play, and
                // the next paint sends it back to state 4.
                case -201:
                    switch (state) {
                        case 2:
                            state = 7;
                            blinkToggle = 0;
                            menuIndex = 1;
                            updateMusic();
                            break;
                        case 4:
                            state = 2;
                            blinkToggle = 0;
                            menuIndex = 1;
                            updateMusic();
                            break;
                        case 7:
                            state = 2;
                            blinkToggle = 0;
                            menuIndex = 1;
                            updateMusic();
                            break;
                        default:
                            break;
                    }
                    break;
                // Starts beam 1 from the middle of the playfield if it is idle and a charge is
                // left.
                case 201:
                    if (state == 2 && beamStatus[1] == -1 && rocketAmmo > 0) {
                        beamStatus[1] = 0;
                        beamStartX[1] = logicWidth / 2;
                        beamEndX[1] = beamStartX[1];
                        rocketAmmo--;
                    }
                    break;
                case 202:
                    if (state == 2) {
                        moveUp = true;
                    }
                    break;
                // Starts the fire column if it is idle and a charge is left.
                case 203:
                    if (state == 2 && fireTimer == -1 && bombAmmo > 0) {
                        bombAmmo--;
                        fireTimer = 0;
                    }
                    break;
                // Frames 0 and 2 tilt the plane left and right; keyReleased restores frame 1.
                case 204:
                    if (state == 2) {
                        moveLeft = true;
                        player.sprite.setFrame(0);
                    }
                    break;
                case 205:
                    if (state == 2) {
                        autoFire = !autoFire;
                    }
                    break;
                case 206:
                    if (state == 2) {
                        moveRight = true;
                        player.sprite.setFrame(2);
                    }
                    break;
                case 208:
                    if (state == 2) {
                        moveDown = true;
                    }
                    break;
                // 221 moves the menu cursor back, wrapping from the first entry to the last (9, 3
                // or 4 entries), or steers up in play. In pause, 3 - menuIndex swaps 1 and 2.
                case 221:
                    switch (state) {
                        case -2:
                            menuIndex--;
                            if (menuIndex == 0) {
                                menuIndex = 9;
                            }
                            break;
                        case -1:
                        case 0:
                            menuIndex--;
                            if (menuIndex == 0) {
                                menuIndex = 3;
                            }
                            break;
                        case 2:
                            moveUp = true;
                            break;
                        case 4:
                            menuIndex--;
                            if (menuIndex == 0) {
                                menuIndex = 4;
                            }
                            break;
                        case 5:
                            menuIndex = 3 - menuIndex;
                            break;
                        case 7:
                            menuIndex--;
                            if (menuIndex == 0) {
                                menuIndex = 4;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // 222 mirrors 221: the cursor moves forward and wraps from the last entry to 1, or
                // the plane steers down in play.
                case 222:
                    switch (state) {
                        case -2:
                            menuIndex++;
                            if (menuIndex == 10) {
                                menuIndex = 1;
                            }
                            break;
                        case -1:
                        case 0:
                            menuIndex++;
                            if (menuIndex == 4) {
                                menuIndex = 1;
                            }
                            break;
                        case 2:
                            moveDown = true;
                            break;
                        case 4:
                            menuIndex++;
                            if (menuIndex == 5) {
                                menuIndex = 1;
                            }
                            break;
                        case 5:
                            menuIndex = 3 - menuIndex;
                            break;
                        case 7:
                            menuIndex++;
                            if (menuIndex == 5) {
                                menuIndex = 1;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 223:
                    if (state == 2) {
                        moveLeft = true;
                        player.sprite.setFrame(0);
                    }
                    break;
                case 224:
                    if (state == 2) {
                        moveRight = true;
                        player.sprite.setFrame(2);
                    }
                    break;
                // 225 confirms the menu entry, toggles autofire in play, or buys the selected shop
                // row.
                case 225:
                    switch (state) {
                        // The level loads as soon as it is chosen, before difficulty and plane;
                        // menuIndex 4 loads levelIndex 3, the first level of stage 2.
                        case -2:
                            levelIndex = menuIndex - 1;
                            loadLevel(levelIndex);
                            menuIndex = 1;
                            state++;
                            return;
                        // levelIndex / 3 + 1 is the stage, 1 to 3; levelIndex 4 (stage 2) with
                        // Hard (3) gives 2 + 3 - 1 = 4 for both values.
                        case -1:
                            selectedDifficulty = menuIndex;
                            rescuedType1 = levelIndex / 3 + 1 + selectedDifficulty - 1;
                            rescuedType2 = levelIndex / 3 + 1 + selectedDifficulty - 1;
                            menuIndex = 1;
                            state++;
                            return;
                        // Creates the player, then appends the tile layer to groundLayer last so
                        // it stays under ground objects, and moves on to the intro.
                        case 0:
                            selectedLevel = menuIndex;
                            createPlayer(menuIndex - 1);
                            groundLayer.append(tileLayer);
                            menuIndex = 1;
                            state++;
                            updateMusic();
                            return;
                        case 2:
                            autoFire = !autoFire;
                            return;
                        // The purchase task runs on its own thread, and the game returns to play
                        // at once. applyPurchase grants the item by reading menuIndex, which this
                        // branch leaves on the chosen row.
                        case 4:
                            if (menuIndex == 1) {
                                submitTask = new SmsSender("KEYWORD SKYWAR", "0000", this);
                            } else {
                                submitTask = new SmsSender("KEYWORD SKYWAR", "0000", this);
                            }
                            new Thread(submitTask).start();
                            state = 2;
                            updateMusic();
                            blinkToggle = 0;
                            return;
                        // Pause: Back resumes play; Menu stops the thread and music and hands over
                        // to game.sunnetMenu.
                        case 5:
                            if (menuIndex == 1) {
                                state = 2;
                                updateMusic();
                                menuIndex = 1;
                                return;
                            }
                            running = false;
                            gameThread = null;
                            if (game.itemSound == 0) {
                                midiPlayer.close();
                            }
                            game.sunnetMenu();
                            return;
                        case 7:
                            if (menuIndex == 1) {
                                submitTask = new SmsSender("KEYWORD SKYWAR", "0000", this);
                            } else {
                                submitTask = new SmsSender("KEYWORD SKYWAR", "0000", this);
                            }
                            new Thread(submitTask).start();
                            state = 2;
                            updateMusic();
                            blinkToggle = 0;
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the movement flags set in keyPressed, also when the key is let go in the pause menu or
     * the shop. Releasing a left or right key returns the plane to its level frame 1.
     */
    public final void keyReleased(int keyCode) {
        switch (KeyMapper.getInstance().getAction(keyCode)) {
            case 202:
                // The null check covers releases before any plane exists, since the frame resets
                // below use player.sprite.
                if (player != null) {
                    moveUp = false;
                }
                break;
            case 204:
                if (player != null) {
                    moveLeft = false;
                    player.sprite.setFrame(1);
                }
                break;
            case 206:
                if (player != null) {
                    moveRight = false;
                    player.sprite.setFrame(1);
                }
                break;
            case 208:
                if (player != null) {
                    moveDown = false;
                }
                break;
            case 221:
                if (player != null) {
                    moveUp = false;
                }
                break;
            case 222:
                if (player != null) {
                    moveDown = false;
                }
                break;
            case 223:
                if (player != null) {
                    moveLeft = false;
                    player.sprite.setFrame(1);
                }
                break;
            case 224:
                if (player != null) {
                    moveRight = false;
                    player.sprite.setFrame(1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the player for plane index 0 to 2 on the current mainLayer and resets movement and
     * killCount; loadLevel must have run so mainLayer and spriteCounts are fresh.
     */
    private void createPlayer(int planeIndex) {
        this.difficulty = planeIndex;
        int energy = 0;
        moveUp = false;
        moveDown = false;
        moveLeft = false;
        moveRight = false;
        // Starting energy per plane: 9, 12 or 15.
        switch (this.difficulty) {
            case 0:
                energy = 9;
                break;
            case 1:
                energy = 12;
                break;
            case 2:
                energy = 15;
                break;
            default:
                break;
        }

        if (player != null) {
            player = null;
        }
        player = new Enemy(new Sprite(menuSprites[planeIndex]), 0, energy);
        int startX = logicWidth / 2 - player.sprite.getWidth() / 2;
        int startY = logicHeight - player.sprite.getHeight();
        player.game = game;
        player.sprite.setFrame(1);
        // Appended to an empty mainLayer, the plane, exhaust and shield take indices 0, 1 and 2,
        // so an insert at index 2 lands below the plane and exhaust; spriteCounts[0] gains 3 for
        // them.
        mainLayer.append(player.sprite);
        mainLayer.append(exhaustSprite);
        mainLayer.append(shieldSprite);
        player.x = startX;
        player.y = startY;
        player.sprite.setPosition(startX, startY);
        int exhaustY = startY + player.sprite.getHeight();
        int exhaustX = startX + player.sprite.getWidth() / 2 - exhaustSprite.getWidth() / 2;
        exhaustSprite.setPosition(exhaustX, exhaustY);
        // The shield starts at the exhaust's position; run moves it onto the plane on the first
        // play step.
        shieldSprite.setPosition(exhaustX, exhaustY);
        if (shieldTime > 0) {
            shieldSprite.setVisible(true);
        } else {
            shieldSprite.setVisible(false);
        }
        spriteCounts[0] = spriteCounts[0] + 3;
        // The kill ratio starts fresh with each plane, and a plane is built at every level start.
        killCount = 0;
    }

    /**
     * Retires bombs whose animation or flight has ended and lets a destroyed kind 3 or 4 target
     * drop a pickup. State 0 entries are purged first, so a bomb ended in this pass stays in the
     * vector until the next call.
     */
    private void updateBombs() {
        int scan = 0;
        while (scan < bombs.size()) {
            Bomb bomb = (Bomb) bombs.elementAt(scan);
            if (bomb.state == 0) {
                bombs.removeElementAt(scan);
                continue;
            }
            scan++;
        }

        for (int index = 0; index < bombs.size(); index++) {
            Bomb bomb = (Bomb) bombs.elementAt(index);
            // State 1 ends on frame 1 and state 2 on frame 4, the frames where animateBombs stops
            // advancing them.
            if (bomb.state == 1 && bomb.sprite.getFrame() == 1) {
                bomb.state = 0;
                mainLayer.remove(bomb.sprite);
                spriteCounts[0]--;
            }

            if (bomb.state == 2 && bomb.sprite.getFrame() == 4) {
                bomb.state = 0;
                mainLayer.remove(bomb.sprite);
                // Kinds 3 and 4 leave a pickup of random kind 0 or 1 where the bomb was; the
                // shared template's frame is set first so the copy shows that kind.
                if (bomb.kind == 3 || bomb.kind == 4) {
                    // destroyed targets of these kinds leave a pickup behind
                    int dropX = bomb.sprite.getX();
                    int dropY = bomb.sprite.getY();
                    int pickupKind = random.nextInt(2);
                    Sprite template = pickupSprite;
                    template.setFrame(pickupKind);
                    // The single slot is filled if empty or reused if removed; while the previous
                    // pickup is still live, no new one appears.
                    for (int slot = 0; slot < missiles.length; slot++) {
                        if (missiles[slot] == null) {
                            missiles[slot] = new Missile(new Sprite(template), pickupKind);
                            missiles[slot].sprite.setPosition(dropX, dropY);
                            mainLayer.insert(missiles[slot].sprite, 2);
                            spriteCounts[0]++;
                            break;
                        }

                        if (missiles[slot].removed) {
                            missiles[slot].removed = false;
                            missiles[slot].sprite = new Sprite(template);
                            missiles[slot].sprite.setPosition(dropX, dropY);
                            missiles[slot].kind = pickupKind;
                            mainLayer.insert(missiles[slot].sprite, 2);
                            spriteCounts[0]++;
                            break;
                        }
                    }
                }
                spriteCounts[0]--;
            }

            // A flying bomb (state 3) ends once it leaves the playfield.
            if (bomb.state == 3 && isOffScreen(bomb.sprite)) {
                bomb.state = 0;
                mainLayer.remove(bomb.sprite);
                spriteCounts[0]--;
            }
        }
    }

    /**
     * Moves every live bullet, runs the active beams (beam 1 before beam 0), and advances the fire
     * column one step.
     */
    private void updateBullets() {
        for (int index = 0; index < bullets.size(); index++) {
            Enemy2 bullet = (Enemy2) bullets.elementAt(index);
            // Enemy2.update works on posX and posY, and the sprite is moved to match afterwards.
            if (!bullet.removed) {
                bullet.update();
                int bulletX = bullet.posX;
                int bulletY = bullet.posY;
                bullet.sprite.setPosition(bulletX, bulletY);
            }
        }

        if (beamStatus[1] != -1) {
            updateBeam(1);
        }

        if (beamStatus[0] != -1) {
            updateBeam(0);
        }

        // The column follows the plane's horizontal centre on every step.
        if (fireTimer != -1) {
            int centerX = player.x + player.sprite.getWidth() / 2;
            int topY = player.y - laserSprite.getHeight();
            Sprite column = new Sprite(bombSprite);
            column.setTransform(5);
            // Step 0: a copy of the laser sprite appears centred above the plane, inserted at the
            // end of band 0.
            if (fireTimer == 0) {
                fireSprites[0] = new Sprite(laserSprite);
                mainLayer.insert(fireSprites[0], spriteCounts[0]);
                int leftX = centerX - laserSprite.getWidth() / 2;
                fireSprites[0].setPosition(leftX, topY);
                spriteCounts[0]++;
                fireTimer++;
                return;
            }

            // Steps 1 to 19 keep the charge over the plane and advance its animation on even
            // steps.
            if (fireTimer < 20) {
                if (fireTimer % 2 == 0) {
                    fireSprites[0].nextFrame();
                }
                int leftX = centerX - laserSprite.getWidth() / 2;
                fireSprites[0].setPosition(leftX, topY);
                fireTimer++;
                return;
            }

            // From step 20 the charge is swapped for the column. Segment 0 sits where the charge's
            // bottom was, and each further segment stacks one segment height higher, all recentred
            // on the plane each step.
            if (fireTimer >= 20) {
                int columnX = player.x + player.sprite.getWidth() / 2 - column.getWidth() / 2;
                if (fireTimer == 20) {
                    spriteCounts[0]--;
                    mainLayer.remove(fireSprites[0]);
                    fireSprites[0] = null;
                    fireSprites[0] = new Sprite(column);
                    mainLayer.insert(fireSprites[0], spriteCounts[0]);
                    spriteCounts[0]++;
                }

                int segmentY = topY + laserSprite.getHeight() - column.getHeight();
                fireSprites[0].setPosition(columnX, segmentY);
                for (int segment = 1; segment < fireSprites.length; segment++) {
                    segmentY -= column.getHeight();
                    if (fireSprites[segment] == null) {
                        fireSprites[segment] = new Sprite(column);
                        mainLayer.insert(fireSprites[segment], spriteCounts[0]);
                        spriteCounts[0]++;
                    }
                    fireSprites[segment].setPosition(columnX, segmentY);
                }

                fireTimer++;
                // After steps 20 to 23 (four steps, 200 ms) every segment is removed and the
                // column is idle again.
                if (fireTimer == 24) {
                    for (int segment = 0; segment < fireSprites.length; segment++) {
                        mainLayer.remove(fireSprites[segment]);
                        spriteCounts[0]--;
                        fireSprites[segment] = null;
                    }
                    fireTimer = -1;
                }
            }
        }
    }

    /**
     * Advances each active bomb's frame every second call. States 1 and 2 stop at their final
     * frames (1 and 4), where updateBombs retires them; state 3 keeps cycling while it flies.
     */
    private void animateBombs() {
        for (int index = 0; index < bombs.size(); index++) {
            Bomb bomb = (Bomb) bombs.elementAt(index);
            if (bomb.state > 0) {
                if (bomb.state == 1 && bomb.sprite.getFrame() != 1) {
                    bomb.tick++;
                    if (bomb.tick == 2) {
                        bomb.tick = 0;
                        bomb.sprite.nextFrame();
                    }
                }

                if (bomb.state == 2 && bomb.sprite.getFrame() != 4) {
                    bomb.tick++;
                    if (bomb.tick == 2) {
                        bomb.tick = 0;
                        bomb.sprite.nextFrame();
                    }
                }

                if (bomb.state == 3) {
                    bomb.tick++;
                    if (bomb.tick == 2) {
                        bomb.tick = 0;
                        bomb.sprite.nextFrame();
                    }
                }
            }
        }
    }

    /**
     * Moves each live enemy by kind, places its parts from the offsets in waveSpawner, and
     * marks it moved once visible. Then it runs the boss logic for the current stage.
     */
    private void updateEnemies() {
        for (int index = 0; index < enemies.size(); index++) {
            Enemy enemy = (Enemy) enemies.elementAt(index);
            if (!enemy.removed) {
                int kind = enemy.type;
                if (kind == 100) {
                    kind = enemy.variant;
                }

                // Kinds 1 and 2 move with the shared formation value; kinds 3 to 10 each call
                // their own Enemy method.
                switch (kind) {
                    case 1:
                    case 2:
                        enemy.move(formation);
                        break;
                    case 3:
                        enemy.updateDrifting();
                        break;
                    case 4:
                        enemy.updateRising();
                        break;
                    case 5:
                        enemy.updateShooting();
                        break;
                    case 6:
                        enemy.updateAnimation();
                        break;
                    case 7:
                        enemy.updateSweep();
                        break;
                    case 8:
                        enemy.updateAnimation();
                        break;
                    case 9:
                        enemy.updateAnimation();
                        break;
                    case 10:
                        enemy.updateAnimation();
                        break;
                    default:
                        break;
                }

                int enemyX = enemy.x;
                int enemyY = enemy.y;
                // Parts with spriteHits above 0 follow the body at offsets that waveSpawner gives
                // for the kind, part and phase.
                if (enemy.spriteCount > 0) {
                    for (int part = 0; part < enemy.sprites.length; part++) {
                        if (enemy.spriteHits[part] > 0) {
                            int partX = enemyX + waveSpawner.getOffsetX(enemy, kind, part, enemy.phase);
                            int partY = enemyY + waveSpawner.getOffsetY(enemy, kind, part, enemy.phase);
                            enemy.sprites[part].setPosition(partX, partY);
                        }
                    }
                }

                enemy.sprite.setPosition(enemyX, enemyY);
                // moved marks that the enemy has been on screen at least once; run's off-screen
                // retirement waits for it.
                if (!isOffScreen(enemy.sprite)) {
                    enemy.moved = true;
                }
            }
        }

        if (boss != null) {
            // Stages 1 and 2 hand the boss to its own Enemy methods; stage 3 runs the mode loop
            // below.
            switch (levelIndex) {
                case 0:
                case 1:
                case 2:
                    boss.updateAttack();
                    break;
                case 3:
                case 4:
                case 5:
                    boss.updateAi();
                    break;
                case 6:
                case 7:
                // The stage 3 boss cycles through modes of 200 steps each (10 s at 50 ms): level 6
                // alternates modes 0 and 1, level 7 runs 0, 1, 2, and level 8 runs 0 to 3.
                // shotsLeft lets the centre gun fire in mode 1 only after a side gun is gone.
                case 8: {
                    int shotsLeft = 2;
                    if (boss.type != 100) {
                        boss.phaseTimer++;
                        // Mode 0: every 40 steps parts 0 and 2 fire eight-way rings (kind 4, count
                        // 7); at 80 part 1 fires four kind 5 bullets and the step counter
                        // restarts.
                        if (boss.mode == 0) {
                            boss.stepTimer++;
                            if (boss.stepTimer % 40 == 0) {
                                boss.game.gameCanvas.fireBullet(4, 7, false, 0, boss);
                                boss.game.gameCanvas.fireBullet(4, 7, false, 2, boss);
                            }
                            if (boss.stepTimer == 80) {
                                boss.game.gameCanvas.fireBullet(5, 3, false, 1, boss);
                                boss.stepTimer = 0;
                            }
                            // Entering mode 1 with stepTimer 99 brings its first volley on the
                            // very next step.
                            if (boss.phaseTimer == 200) {
                                boss.mode = 1;
                                boss.stepTimer = 99;
                                boss.phaseTimer = 0;
                            }
                            break;
                        }

                        // Mode 1: every 100 steps each living side gun fires one kind 7 shot, and
                        // the centre fires only if shotsLeft is still positive. With part 0
                        // destroyed and part 2 alive, shotsLeft ends at 1, so the centre fires
                        // too.
                        if (boss.mode == 1) {
                            boss.stepTimer++;
                            if (boss.stepTimer == 100) {
                                boss.stepTimer = 0;
                                if (boss.spriteHits[0] > 0) {
                                    boss.game.gameCanvas.fireBullet(7, 0, false, 0, boss);
                                    shotsLeft--;
                                }
                                if (boss.spriteHits[2] > 0) {
                                    boss.game.gameCanvas.fireBullet(7, 0, false, 2, boss);
                                    shotsLeft--;
                                }
                                if (boss.spriteHits[1] > 0 && shotsLeft > 0) {
                                    boss.game.gameCanvas.fireBullet(7, 0, false, 1, boss);
                                }
                            }
                            // At 200 steps level 6 goes back to mode 0 instead of on to mode 2.
                            if (boss.phaseTimer == 200) {
                                boss.mode = 2;
                                boss.stepTimer = 0;
                                boss.phaseTimer = 0;
                                if (boss.game.gameCanvas.levelIndex == 6) {
                                    boss.mode = 0;
                                    boss.stepTimer = 0;
                                    boss.phaseTimer = 0;
                                }
                            }
                            break;
                        }

                        // Mode 3: a ring from the centre every 40 steps; at 100 it requests beam 0
                        // through firstFrame, and it clears the flag on returning to mode 0.
                        if (boss.mode == 3) {
                            boss.stepTimer++;
                            if (boss.stepTimer % 40 == 0) {
                                boss.game.gameCanvas.fireBullet(4, 7, false, 1, boss);
                            }
                            if (boss.stepTimer == 100) {
                                boss.game.gameCanvas.firstFrame = true;
                                boss.stepTimer = 0;
                            }
                            if (boss.phaseTimer == 200) {
                                boss.mode = 0;
                                boss.stepTimer = 0;
                                boss.phaseTimer = 0;
                                boss.game.gameCanvas.firstFrame = false;
                            }
                            break;
                        }

                        // Mode 2: a ring from the centre every 40 steps; at 80 it arms
                        // bossEntryTimer for the drop units. At 200 steps level 7 returns to mode
                        // 0, while level 8 goes to mode 3 with its beam due on the next step.
                        if (boss.mode == 2) {
                            boss.stepTimer++;
                            if (boss.stepTimer % 40 == 0) {
                                boss.game.gameCanvas.fireBullet(4, 7, false, 1, boss);
                            }
                            if (boss.stepTimer == 80) {
                                boss.game.gameCanvas.bossEntryTimer = 40;
                                boss.stepTimer = 0;
                            }
                            if (boss.phaseTimer == 200) {
                                boss.mode = 3;
                                boss.stepTimer = 99;
                                boss.phaseTimer = 0;
                                if (boss.game.gameCanvas.levelIndex == 7) {
                                    boss.mode = 0;
                                    boss.stepTimer = 0;
                                    boss.phaseTimer = 0;
                                }
                            }
                        }
                        break;
                    }
                    // Reached only when boss.type is 100, which marks a stage 3 level cleared.
                    boss.game.gameCanvas.levelCleared = true;
                    break;
                }
                default:
                    break;
            }

            // Beam 0 starts from x 52 on wide views or 36 on narrow ones, with both ends at the
            // same point so updateBeam places its first head.
            if (firstFrame) {
                System.out.println("khoi dau");
                firstFrame = false;
                beamStatus[0] = 0;
                int beamStart;
                if (viewWidth >= 200) {
                    beamStart = 52;
                } else {
                    beamStart = 36;
                }
                beamEndX[0] = beamStart;
                beamStartX[0] = beamEndX[0];
            }

            // The arming step itself spawns two drop units of kind 7 placed relative to the boss;
            // on a wide view the left one starts at boss.x + 17 and boss.y + 90 + 26 = boss.y +
            // 116. Each body and part goes to the start of band 2, and spriteCounts[2] grows by 2.
            if (bossEntryTimer == 40) {
                warningSprite.setVisible(true);
                alertSprite.setVisible(true);
                for (int side = 0; side < 2; side++) {
                    int unitX = boss.x;
                    int unitY = boss.y;
                    int energy = WaveSpawner.resolveVariant(7, levelIndex);
                    Enemy dropUnit = new Enemy(new Sprite(dropUnitSprite), 7, energy);
                    dropUnit.game = game;
                    enemies.addElement(dropUnit);
                    if (viewWidth >= 200) {
                        if (side == 0) {
                            unitX += 17;
                        } else {
                            unitX += 94;
                        }
                    } else if (side == 0) {
                        unitX += 11;
                    } else {
                        unitX += 63;
                    }

                    if (viewWidth <= 200) {
                        if (side == 0) {
                            unitY += 60;
                        } else {
                            unitY += 56;
                        }
                    } else if (side == 0) {
                        unitY += 90;
                    } else {
                        unitY += 84;
                    }

                    if (viewWidth <= 200) {
                        unitY += 18;
                    } else {
                        unitY += 26;
                    }

                    dropUnit.x = unitX;
                    dropUnit.y = unitY - dropUnitSprite.getHeight();
                    dropUnit.initSprites();
                    dropUnit.phaseTimer = 0;
                    dropUnit.mode = 0;
                    dropUnit.phase = 2;
                    dropUnit.stepTimer = 0;
                    int partX = unitX + waveSpawner.getOffsetX(dropUnit, 7, 0, 2);
                    int partY = unitY + waveSpawner.getOffsetY(dropUnit, 7, 0, 2);
                    dropUnit.sprites[0].setPosition(partX, partY);
                    dropUnit.sprite.setTransform(6);
                    mainLayer.insert(dropUnit.sprite, spriteCounts[0] + spriteCounts[1]);
                    mainLayer.insert(dropUnit.sprites[0], spriteCounts[0] + spriteCounts[1]);
                    spriteCounts[2] = spriteCounts[2] + 2;
                    dropUnit.sprite.setPosition(unitX, unitY);
                }
            }

            // The countdown drops by one per step, and the arming step already takes it to 39, so
            // each arming spawns units once.
            if (bossEntryTimer > 0) {
                bossEntryTimer--;
            } else if (boss.type == -3) {
                warningSprite.setVisible(false);
                alertSprite.setVisible(false);
            }

            int bossX = boss.x;
            int bossY = boss.y;
            boss.sprite.setPosition(bossX, bossY);
            // Boss parts with positive hits follow their offsets, negative ones are parked at the
            // boss origin, and parts at 0 are left where they are.
            for (int part = 0; part < boss.sprites.length; part++) {
                if (boss.spriteHits[part] != 0) {
                    if (boss.spriteHits[part] > 0) {
                        int partX = bossX + waveSpawner.getOffsetX(boss, boss.type, part, boss.phase);
                        int partY = bossY + waveSpawner.getOffsetY(boss, boss.type, part, boss.phase);
                        boss.sprites[part].setPosition(partX, partY);
                    } else {
                        boss.sprites[part].setPosition(bossX, bossY);
                    }
                }
            }
        }
    }

    /**
     * Climbs the view one pixel per call until viewY reaches floorY, moving the player by the same
     * amount so its screen position holds, and keeps the tile band in step. It also animates
     * ground objects and moves the background flyer.
     */
    private void scrollMap() {
        if (viewY > floorY) {
            tileScrollOffset++;
            viewY--;
            player.y--;
            // After a full cell height of scrolling, the lowest band row is blanked and the band
            // moves up one row, with the top clamped at row 0 and the bottom at minVisibleRow - 1;
            // with 16 px cells this happens every 16 steps.
            if (tileScrollOffset == levelMap.getCellHeight()) {
                tileScrollOffset = 0;
                for (int column = 0; column < tileColumns; column++) {
                    tileLayer.setCell(column, lastVisibleRow, 0);
                }

                firstVisibleRow = Math.max(firstVisibleRow - 1, 0);
                lastVisibleRow = Math.max(lastVisibleRow - 1, minVisibleRow - 1);
                for (int row = firstVisibleRow; row <= lastVisibleRow; row++) {
                    for (int column = 0; column < tileColumns; column++) {
                        tileLayer.setCell(column, row, levelMap.getCell(column, row));
                    }
                }
            }
        }

        player.sprite.setPosition(player.x, player.y);
        // Each ground object advances one frame every fourth call, through its own counter.
        for (int index = 0; index < towers.size(); index++) {
            Effect tower = (Effect) towers.elementAt(index);
            tower.counter++;
            if (tower.counter == 4) {
                tower.counter = 0;
                tower.sprite.nextFrame();
            }
        }

        for (int index = 0; index < extraTowers.size(); index++) {
            Effect tower = (Effect) extraTowers.elementAt(index);
            tower.counter++;
            if (tower.counter == 4) {
                tower.counter = 0;
                tower.sprite.nextFrame();
            }
        }

        for (int slot = 0; slot < enemyPool.length; slot++) {
            if (enemyPool[slot] != null) {
                int poolX = enemyPool[slot].getX();
                int poolY = enemyPool[slot].getY();
                // The flyer moves 2 px per call: right for 0, down for 2, left for 4.
                switch (scrollDirection) {
                    case 0:
                        enemyPool[slot].setPosition(poolX + 2, poolY);
                        break;
                    case 2:
                        enemyPool[slot].setPosition(poolX, poolY + 2);
                        break;
                    case 4:
                        enemyPool[slot].setPosition(poolX - 2, poolY);
                        break;
                    default:
                        break;
                }
            }
        }

        mainLayer.setViewWindow(viewX, viewY, viewWidth, viewHeight);
        groundLayer.setViewWindow(viewX, viewY, viewWidth, viewHeight);
    }

    /**
     * True when the sprite's box lies wholly outside the playfield, x 0 to logicWidth and y viewY
     * to viewY + logicHeight. Edges count as inside: a 20 px sprite at x -20 still touches 0 and
     * is on screen, while at x -21 it is off.
     */
    private boolean isOffScreen(Sprite sprite) {
        int spriteX = sprite.getX();
        int spriteY = sprite.getY();
        int width = sprite.getWidth();
        int height = sprite.getHeight();
        if (spriteX + width >= 0 && spriteX <= logicWidth && spriteY + height >= viewY && spriteY <= viewY + logicHeight) {
            return false;
        }
        return true;
    }

    /**
     * Same test for a single point, with edges counted as inside.
     */
    private boolean isPointOffScreen(int x, int y) {
        if (x >= 0 && x <= logicWidth && y >= viewY && y <= viewY + logicHeight) {
            return false;
        }
        return true;
    }

    /**
     * Spawns count + 1 bullets of one kind from the shooter, or from its part partIndex when it
     * has parts, reusing removed Enemy2 entries before adding new ones. kind sets the template and
     * damage; player bullets leave the plane's top edge, while other shooters' bullets take
     * position and direction by kind.
     */
    public final void fireBullet(int kind, int count, boolean fromPlayer, int partIndex, Enemy shooter) {
        int searchStart = 0;
        int bulletX = 0;
        int bulletY = 0;
        int originX = shooter.x;
        int originY = shooter.y;
        int width = shooter.sprite.getWidth();
        int height = shooter.sprite.getHeight();
        player.sprite.getWidth();
        player.sprite.getHeight();
        int[] offsetX = new int[9];
        int[] offsetY = new int[9];
        Sprite template = null;
        int damage = 0;
        int direction = -1;
        Enemy2 bullet = null;
        // Multi-part shooters fire from the chosen part's box instead of the body's.
        if (shooter.spriteCount > 0) {
            originX = shooter.sprites[partIndex].getX();
            originY = shooter.sprites[partIndex].getY();
            width = shooter.sprites[partIndex].getWidth();
            height = shooter.sprites[partIndex].getHeight();
        }

        // kind must be 0 to 7, or template stays null and the offset setup fails. Player bullet
        // damage is the player bullet template's current frame plus 1, so frame 2 gives 3.
        switch (kind) {
            case 0:
                template = playerBulletSprite;
                damage = playerBulletSprite.getFrame() + 1;
                break;
            case 1:
                template = redBulletSprite;
                damage = 2;
                break;
            case 2:
                template = orangeBulletSprite;
                damage = 3;
                break;
            case 3:
                template = bigBulletSprite;
                damage = 4;
                break;
            case 4:
                template = redBulletSprite;
                damage = 5;
                break;
            case 5:
                template = pinkBulletSprite;
                damage = 2;
                break;
            case 6:
                template = bombSprite;
                damage = 6;
                break;
            case 7:
                template = laserSprite;
                damage = 6;
                break;
            default:
                break;
        }

        // spawn offsets around the shooter: eight directions plus the centre
        offsetX[0] = -template.getWidth();
        offsetY[0] = -template.getHeight();
        offsetX[1] = width / 2 - template.getWidth();
        offsetY[1] = -template.getHeight() / 2;
        offsetX[2] = width;
        offsetY[2] = -template.getHeight();
        offsetX[3] = width;
        offsetY[3] = height / 2 - template.getHeight() / 2;
        offsetX[4] = width;
        offsetY[4] = height;
        offsetX[5] = width / 2 - template.getWidth() / 2;
        offsetY[5] = height;
        offsetX[6] = -template.getWidth();
        offsetY[6] = height;
        offsetX[7] = -template.getWidth();
        offsetY[7] = height / 2 - template.getHeight() / 2;
        offsetX[8] = width / 2 - template.getWidth() / 2;
        offsetY[8] = height / 2 - template.getHeight() / 2;
        // count 0 gives one shot and count 7 gives eight, one per offset 0 to 7; offsets hold nine
        // entries, so count may not exceed 8 for kinds that index offsets by shot.
        for (int shot = 0; shot <= count; shot++) {
            boolean reused = false;
            int scan;
            // searchStart keeps later shots in the same call from rescanning earlier entries; a
            // revived entry gets a fresh copy of the template and the new kind.
            for (scan = searchStart; scan < bullets.size(); scan++) {
                if ((bullet = (Enemy2) bullets.elementAt(scan)).removed) {
                    bullet.removed = false;
                    bullet.sprite = null;
                    bullet.sprite = new Sprite(template);
                    bullet.type = kind;
                    reused = true;
                }
                if (reused) {
                    searchStart = scan + 1;
                    break;
                }
            }

            // With no removed entry left, a new bullet is appended and searchStart points at the
            // end, so the remaining shots append too.
            if (!reused) {
                Enemy2 created = new Enemy2(new Sprite(template), kind);
                bullet = created;
                created.game = game;
                searchStart = scan;
                bullets.addElement(bullet);
            }

            // active records that the player fired; stepCount takes the damage value.
            bullet.active = fromPlayer;
            bullet.stepCount = damage;
            if (fromPlayer) {
                // Double shot puts shot 0 five px left of centre and shot 1 five px right; a
                // single shot is centred. All start at the plane's top edge.
                if (!doubleShot) {
                    bulletX = originX + width / 2 - template.getWidth() / 2;
                    bulletY = originY;
                } else if (shot == 0) {
                    bulletX = originX + width / 2 - 5 - template.getWidth();
                    bulletY = originY;
                } else {
                    bulletX = originX + width / 2 + 5;
                    bulletY = originY;
                }
            } else {
                switch (kind) {
                    case 1:
                    case 2:
                    case 3:
                    case 5:
                    case 7:
                        // Count 0 fires from the centre offset; otherwise shot n uses offset n.
                        if (count == 0) {
                            bulletX = originX + offsetX[8];
                            bulletY = originY + offsetY[8];
                            break;
                        }
                        bulletX = originX + offsetX[shot];
                        bulletY = originY + offsetY[shot];
                        break;
                    case 4:
                        // In a kind 4 ring shot 0 takes direction 5, and each later shot goes one
                        // step further round, wrapping after 7: shot 3 gets 0 and shot 7 gets 4.
                        switch (shot) {
                            case 0:
                                direction = 5;
                                break;
                            case 1:
                                direction = 6;
                                break;
                            case 2:
                                direction = 7;
                                break;
                            case 3:
                                direction = 0;
                                break;
                            case 4:
                                direction = 1;
                                break;
                            case 5:
                                direction = 2;
                                break;
                            case 6:
                                direction = 3;
                                break;
                            case 7:
                                direction = 4;
                                break;
                            default:
                                break;
                        }
                        bulletX = originX + offsetX[shot];
                        bulletY = originY + offsetY[shot];
                        break;
                    case 6:
                        // Kind 6 leaves the shooter's right side when its phase is 0 and its left
                        // side otherwise, centred vertically.
                        if (shooter.phase == 0) {
                            bulletX = originX + width;
                            bulletY = originY + height / 2 - template.getHeight() / 2;
                            break;
                        }
                        bulletX = originX;
                        bulletY = originY + height / 2 - template.getHeight() / 2;
                        break;
                    default:
                        break;
                }
            }

            bullet.frameTick = 0;
            bullet.posX = bulletX;
            bullet.posY = bulletY;
            bullet.pathMode = shooter.frozen;
            switch (kind) {
                case 1:
                case 2:
                case 3:
                case 5: {
                    // Frozen shooters aim with Enemy2.aim; multi-part shooters reuse the part's
                    // current frame as the direction; any other shooter picks a sector from where
                    // the player is.
                    if (shooter.frozen) {
                        bullet.aim(bulletX, bulletY);
                        break;
                    }
                    if (shooter.spriteCount > 0) {
                        bullet.dirIndex = shooter.sprites[partIndex].getFrame();
                        break;
                    }

                    // pick the direction sector in which the player lies relative to the shooter
                    Sprite shooterSprite = shooter.sprite;
                    int shooterX = shooterSprite.getX();
                    int shooterY = shooterSprite.getY();
                    int shooterWidth = shooterSprite.getWidth();
                    int shooterHeight = shooterSprite.getHeight();
                    int playerX = player.x;
                    int playerY = player.y;
                    int playerWidth = player.sprite.getWidth();
                    int playerHeight = player.sprite.getHeight();
                    int targetX = playerX + playerWidth / 2;
                    int targetY = playerY + playerHeight / 2;
                    int sector;
                    // Sectors by where the player's centre lies against the shooter's box: left at
                    // the same height 4, above-left 5, directly above 6, above-right 7,
                    // below-right 1, directly below 2, below-left 3, level on the right 0; a
                    // centre inside the box gets 4 or 0 by which half it is in. dirIndex is sector
                    // plus one mod 8, so right-level gives 1 and directly above gives 7.
                    if (targetY >= shooterY && targetY <= shooterY + shooterHeight && targetX < shooterX) {
                        sector = 4;
                    } else if (targetY < shooterY && targetX < shooterX) {
                        sector = 5;
                    } else if (targetX >= shooterX && targetX <= shooterX + shooterWidth && targetY < shooterY) {
                        sector = 6;
                    } else if (targetX > shooterX + shooterWidth && targetY < shooterY) {
                        sector = 7;
                    } else if (targetX <= shooterX + shooterWidth || targetY < shooterY || targetY > shooterY + shooterHeight) {
                        if (targetX > shooterX + shooterWidth && targetY > shooterY + shooterHeight) {
                            sector = 1;
                        } else if (targetY > shooterY + shooterHeight && targetX >= shooterX && targetX <= shooterX + shooterWidth) {
                            sector = 2;
                        } else if (targetX < shooterX && targetY > shooterY + shooterHeight) {
                            sector = 3;
                        } else if (targetX <= shooterX + shooterWidth / 2) {
                            sector = 4;
                        } else {
                            sector = 0;
                        }
                    } else {
                        sector = 0;
                    }
                    bullet.dirIndex = (sector + 1) % 8;
                    break;
                }
                case 4:
                    bullet.dirIndex = direction;
                    break;
                case 6:
                    bullet.dirIndex = shooter.phase;
                    break;
                // Kind 7 is aimed from its spawn point and given direction 0.
                case 7:
                    bullet.aim(bulletX, bulletY);
                    bullet.dirIndex = 0;
                    break;
                default:
                    break;
            }

            shooter.sprite.getWidth();
            shooter.sprite.getHeight();
            // Bullets go in at index 2, below the plane and exhaust, and count into band 0.
            mainLayer.insert(bullet.sprite, 2);
            bullet.sprite.setPosition(bulletX, bulletY);
            spriteCounts[0]++;
        }
    }

    /**
     * Places hostages from hostageTables[levelIndex], whose entries are {row, column} in map
     * cells, starting at spawnIndex. As with ground objects, the scan stops at the first cell
     * still wholly above the view, so entries must run from the bottom of the map upward.
     */
    private void spawnHostages() {
        int count = BandTables.hostageTables[levelIndex].length;
        for (int entry = spawnIndex; entry < count; entry++) {
            int row = BandTables.hostageTables[levelIndex][entry][0];
            int cellX = 0 + BandTables.hostageTables[levelIndex][entry][1] * tileLayer.getCellWidth();
            int cellY = floorY + row * tileLayer.getCellHeight();
            if (cellY + tileLayer.getCellHeight() < viewY && cellY <= viewY) {
                spawnIndex = entry;
                return;
            }

            // Each entry reached takes the first free slot of the three; if all are taken, that
            // entry gets no hostage and the scan moves on.
            int slot = 0;
            while (slot < hostages.length) {
                if (hostages[slot] != null) {
                    slot++;
                    continue;
                }

                // The sprite and its hidden shadow are appended at the end of mainLayer, the
                // bottom of band 2, adding 2 to spriteCounts[2].
                hostages[slot] = new Hostage(new Sprite(hostageSprite), new Sprite(hostageMarkSprite), 1);
                mainLayer.append(hostages[slot].sprite);
                mainLayer.append(hostages[slot].shadow);
                spriteCounts[2] = spriteCounts[2] + 2;
                // The hostage's top-left sits at the cell's centre with the shadow just below it:
                // 16 px cells, column 5, row 10 and floorY -1280 give x 88 and y -1112.
                int hostageLeft = cellX + tileLayer.getCellWidth() / 2;
                int hostageTop = cellY + tileLayer.getCellHeight() / 2;
                hostages[slot].sprite.setPosition(hostageLeft, hostageTop);
                int shadowTop = hostageTop + hostageSprite.getHeight();
                hostages[slot].shadow.setPosition(hostageLeft, shadowTop);
                hostages[slot].shadow.setVisible(false);
                // After the last entry, spawnIndex moves past the end so the table is finished.
                if (entry == count - 1) {
                    spawnIndex = count;
                }
                break;
            }
        }
    }

    /**
     * Hostages in state 1 advance one frame per step.
     */
    private void animateHostages() {
        for (int slot = 0; slot < hostages.length; slot++) {
            if (hostages[slot] != null && hostages[slot].state == 1) {
                hostages[slot].sprite.nextFrame();
            }
        }
    }

    /**
     * The level counts as complete once the hostages saved reach the number the level requires.
     */
    private boolean isLevelComplete(int level) {
        if (hostagesSaved >= BandTables.requiredHostages[level]) {
            return true;
        }
        return false;
    }

    /**
     * Flags every live bullet removed and takes it out of mainLayer, lowering band 0; the entries
     * stay in the vector for reuse until run's next purge.
     */
    private void clearBullets() {
        for (int index = 0; index < bullets.size(); index++) {
            Enemy2 bullet = (Enemy2) bullets.elementAt(index);
            if (!bullet.removed) {
                spriteCounts[0]--;
                bullet.removed = true;
                mainLayer.remove(bullet.sprite);
            }
        }
    }

    /**
     * True once scrollMap has brought viewY to floorY, that is, once the top of the map is in
     * view.
     */
    public final boolean isScrolledToEnd() {
        if (floorY == viewY) {
            return true;
        }
        return false;
    }

    /**
     * Advances one beam by one step. Beam 0 forms near the top of the view and sweeps down 4 px a
     * step; beam 1 forms at the bottom edge and sweeps up. While growing, each call adds a body
     * and a head on each side until the beam spans 0 to logicWidth; then all pieces move, and the
     * beam is removed once its first piece has left the view.
     */
    private void updateBeam(int side) {
        Vector beamSprites;
        int offsetY;
        if (side == 0) {
            beamSprites = this.waveSprites;
            if (viewWidth <= 200) {
                offsetY = 11;
            } else {
                offsetY = 15;
            }
        } else {
            beamSprites = waveSpritesB;
            offsetY = logicHeight;
        }

        int bodyWidth = beamSprite.getWidth();
        int headWidth = laserSprite.getWidth();
        // The first call places a single head at the start point and moves the right end past it.
        if (beamStatus[side] == 0) {
            System.out.println("tao set");
            if (beamEndX[side] == beamStartX[side]) {
                System.out.println("tao set dau");
                beamSprites.addElement(new Sprite(laserSprite));
                Sprite head = (Sprite) beamSprites.elementAt(beamSprites.size() - 1);
                head.setPosition(beamStartX[side], viewY + offsetY);
                System.out.println(head.getY() + "y hay x");
                mainLayer.insert(head, 2);
                spriteCounts[0]++;
                beamEndX[side] = beamEndX[side] + headWidth;
                return;
            }

            // grow the beam outwards in both directions until it spans the level
            if (beamStartX[side] > 0 || beamEndX[side] < logicWidth) {
                System.out.println("tao set sau");
                beamStartX[side] = beamStartX[side] - bodyWidth;
                beamSprites.addElement(new Sprite(beamSprite));
                Sprite leftBody = (Sprite) beamSprites.elementAt(beamSprites.size() - 1);
                leftBody.setPosition(beamStartX[side], viewY + offsetY);
                mainLayer.insert(leftBody, 2);
                beamSprites.addElement(new Sprite(beamSprite));
                Sprite rightBody = (Sprite) beamSprites.elementAt(beamSprites.size() - 1);
                rightBody.setPosition(beamEndX[side], viewY + offsetY);
                mainLayer.insert(rightBody, 2);
                beamStartX[side] = beamStartX[side] - headWidth;
                beamSprites.addElement(new Sprite(laserSprite));
                Sprite leftHead = (Sprite) beamSprites.elementAt(beamSprites.size() - 1);
                leftHead.setPosition(beamStartX[side], viewY + offsetY);
                mainLayer.insert(leftHead, 2);
                beamEndX[side] = beamEndX[side] + bodyWidth;
                beamSprites.addElement(new Sprite(laserSprite));
                Sprite rightHead = (Sprite) beamSprites.elementAt(beamSprites.size() - 1);
                rightHead.setPosition(beamEndX[side], viewY + offsetY);
                mainLayer.insert(rightHead, 2);
                spriteCounts[0] = spriteCounts[0] + 4;
                beamEndX[side] = beamEndX[side] + headWidth;
                return;
            }

            // Growth is finished: each piece gets a frame counter starting at 0.
            beamStatus[side] = 1;
            int[] frames;
            if (side == 0) {
                if (this.beamFrames != null) {
                    this.beamFrames = null;
                }
                this.beamFrames = new int[beamSprites.size()];
                frames = this.beamFrames;
            } else {
                if (beamFramesB != null) {
                    beamFramesB = null;
                }
                beamFramesB = new int[beamSprites.size()];
                frames = beamFramesB;
            }

            for (int index = 0; index < frames.length; index++) {
                frames[index] = 0;
            }
        } else if (beamStatus[side] == 1) {
            System.out.println("chay set");
            int[] frames;
            if (side == 0) {
                frames = this.beamFrames;
            } else {
                frames = beamFramesB;
            }

            // Non-square pieces animate. On beam 0 they advance at counts 2 and 4, hide at 6, and
            // reappear with another frame at 20 before the count restarts, so they flash; on beam
            // 1 they advance every second step.
            for (int index = 0; index < frames.length; index++) {
                frames[index]++;
                Sprite piece = (Sprite) beamSprites.elementAt(index);
                if (piece.getWidth() != piece.getHeight()) {
                    if (side == 0) {
                        switch (frames[index]) {
                            case 2:
                            case 4:
                                piece.nextFrame();
                                break;
                            case 6:
                                piece.setVisible(false);
                                break;
                            case 20:
                                piece.setVisible(true);
                                piece.nextFrame();
                                frames[index] = 0;
                                break;
                            default:
                                break;
                        }
                    } else if (frames[index] == 2) {
                        piece.nextFrame();
                        frames[index] = 0;
                    }
                }

                // Beam 0 moves down and beam 1 up, 4 px per step.
                int pieceX = piece.getX();
                int pieceY = piece.getY();
                if (side == 0) {
                    piece.setPosition(pieceX, pieceY + 4);
                } else {
                    piece.setPosition(pieceX, pieceY - 4);
                }
            }

            // The beam ends when its first piece has passed the bottom of the view (beam 0) or
            // risen wholly above its top (beam 1).
            Sprite first = (Sprite) beamSprites.elementAt(0);
            if (side == 0) {
                if (first.getY() > viewY + viewHeight) {
                    beamStatus[side] = 2;
                }
            } else if (first.getY() + laserSprite.getHeight() < viewY) {
                beamStatus[side] = 2;
            }
        } else if (beamStatus[side] == 2) {
            if (side == 0) {
                beamStatus[side] = -1;
                for (int index = 0; index < this.waveSprites.size(); index++) {
                    Sprite piece = (Sprite) this.waveSprites.elementAt(index);
                    mainLayer.remove(piece);
                    spriteCounts[0]--;
                }
                this.waveSprites.removeAllElements();
                return;
            }

            beamStatus[side] = -1;
            for (int index = 0; index < waveSpritesB.size(); index++) {
                Sprite piece = (Sprite) waveSpritesB.elementAt(index);
                mainLayer.remove(piece);
                spriteCounts[0]--;
            }
            waveSpritesB.removeAllElements();
        }
    }

    /**
     * Closes any current player, then, unless itemSound is 1, plays the MIDI resource; loading or
     * playback errors are printed and leave the music off.
     */
    private void playMusic(String trackPath) {
        if (midiPlayer != null) {
            midiPlayer.close();
        }

        if (game.itemSound == 1) {
            return;
        }

        try {
            midiPlayer = Manager.createPlayer(getClass().getResourceAsStream(trackPath), "audio/midi");
            midiPlayer.realize();
            midiPlayer.setLoopCount(100);
            midiPlayer.prefetch();
            midiPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the track for the current state: menus and shops 6, play 1 to 3 by stage, results 4 on
     * success or 5 on failure; intro, pause and exit flight stop the music. A positive track
     * restarts playback from the start, even when it is already playing.
     */
    public final void updateMusic() throws MediaException {
        switch (state) {
            case -2:
            case -1:
            case 0:
            case 4:
            case 7:
                musicTrack = 6;
                break;
            case 1:
                musicTrack = -1;
                break;
            case 2:
                musicTrack = levelIndex / 3 + 1;
                break;
            case 3:
                if (isLevelComplete(levelIndex)) {
                    musicTrack = 4;
                    break;
                }
                musicTrack = 5;
                break;
            case 5:
                musicTrack = -1;
                break;
            case 6:
                musicTrack = 0;
                break;
            default:
                break;
        }

        // Track files are named by number at the resource root, such as /2.mid for stage 2.
        if (musicTrack > 0) {
            playMusic("/" + musicTrack + ".mid");
            return;
        }

        // 400 is Player.STARTED
        if (midiPlayer != null && midiPlayer.getState() == 400) {
            midiPlayer.stop();
        }
    }

    /**
     * Grants the shop row at menuIndex: 1 adds 5 lives, 2 sets the shield to 600 steps (30 s at 50
     * ms), 3 sets 5 fire column charges, 4 sets 1 beam charge. Shield, bombs and beam are set
     * rather than added, so anything left over is replaced; any other menuIndex does nothing.
     */
    public final void applyPurchase() {
        switch (menuIndex) {
            case 1:
                lives += 5;
                return;
            case 2:
                shieldTime = 600;
                return;
            case 3:
                bombAmmo = 5;
                return;
            case 4:
                rocketAmmo = 1;
                break;
            default:
                break;
        }
    }
}
