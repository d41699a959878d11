/*
 * Places one level's enemies from fixed tables as the view moves across the map, each call
 * spawning every table entry whose position has been reached and leaving the rest for later calls.
 * Progress through each table is kept on game.gameCanvas in separate resume indices, so every
 * table is walked in order. Dead enemies are reused by finding entries flagged removed in the
 * shared enemies vector before any new Enemy is appended. Each new sprite goes into mainLayer at a
 * depth set by spriteCounts, which counts the sprites in three consecutive bands of the layer, so
 * every insert or append must be matched by an increment of the right count. update runs the
 * spawners in a fixed order, and spawnBoss runs last.
 */
import java.util.Random;

import javax.microedition.lcdui.game.Sprite;

/**
 * Holds the spawn state for one level: every BandTables table is indexed by kind, except the flyer
 * tables, which are indexed by kind minus 3.
 */
final class WaveSpawner {

    /**
     * Level index copied once in the constructor and never reassigned, so it picks the same table
     * rows for the spawner's whole life; update handles values 0 to 8 and does nothing for others.
     */
    private int kind;

    /**
     * Used only for the random choice of soldier formation and of the tank pattern code.
     */
    private Random random = new Random();
    private SkyWar game;

    /**
     * The level index is read here and not later, so a spawner created before levelIndex changes
     * keeps the old level's tables.
     */
    public WaveSpawner(SkyWar gameref) {
        game = gameref;
        kind = gameref.gameCanvas.levelIndex;
    }

    /**
     * Each call spawns whatever has newly come into reach and then returns; nothing is spawned
     * twice as long as the resume indices on gameCanvas are only advanced by these methods.
     */
    public final void update() {
        int i;

        // Levels 0 to 2 place gunships inline here, while levels 3 to 8 call spawnFlyers; the last
        // two groups make the same calls and differ only through kind inside each method, such as
        // which boss spawnBoss builds.
        switch (kind) {
            case 0:
            case 1:
            case 2:
                spawnRow();
                // bandPairIndex is the next table entry still to spawn for this group. Starting from
                // it means entries placed on earlier frames are never created twice.
                for (i = game.gameCanvas.bandPairIndex; i < BandTables.bandPairs[kind].length; i++) {
                    // Entries give a map row and column in cells, and modeFlags holds a matching
                    // orientation code at the same index.
                    int row = BandTables.bandPairs[kind][i][0];
                    int col = BandTables.bandPairs[kind][i][1];
                    int mode = BandTables.modeFlags[kind][i];

                    // Columns count from x zero of the map, so col 3 with 16-pixel cells gives ex
                    // 48.
                    int ex = 0 + col * game.gameCanvas.levelMap.getCellWidth();
                    // Rows count from floorY, so row 2 with 16-pixel cells and floorY -400 gives
                    // ey -368.
                    int ey = game.gameCanvas.floorY + row * game.gameCanvas.levelMap.getCellHeight();

                    // Each entry gets its own copy of the template, so the rotation set below
                    // never changes the shared gunship sprite.
                    Sprite etemp = new Sprite(game.gameCanvas.gunshipSprite);

                    // Mode 0 turns the copy a quarter turn one way and mode 4 the other; any other
                    // mode keeps the template's orientation. The same mode is stored in e.frame
                    // below.
                    switch (mode) {
                        case 0:
                            etemp.setTransform(Sprite.TRANS_ROT90);
                            break;
                        case 4:
                            etemp.setTransform(Sprite.TRANS_ROT270);
                            break;
                    }
                    // Read after the transform, so a rotated copy reports its rotated height.
                    int eh = etemp.getHeight();
                    // The value 5 is not negative, so resolveVariant returns 5 and every gunship
                    // gets energy 5.
                    int etype = resolveVariant(5, kind);

                    // Screen y grows downward, so an entry whose bottom edge is still above viewY
                    // has not been reached; its index is saved and the walk stops, and any later
                    // entries wait with it whatever their own rows.
                    if (ey + eh < game.gameCanvas.viewY) {
                        game.gameCanvas.bandPairIndex = i;
                        break;
                    }

                    // The scan stops at the first removed entry, revives it with a fresh copy of
                    // the rotated template and the gunship type and energy, and leaves the vector
                    // size unchanged.
                    Enemy e = null;
                    boolean found = false;
                    for (int j = 0; j < game.gameCanvas.enemies.size(); j++) {
                        e = (Enemy) game.gameCanvas.enemies.elementAt(j);
                        if (e.removed) {
                            e.removed = false;
                            e.sprite = null;
                            e.sprite = new Sprite(etemp);
                            e.type = 5;
                            e.energy = etype;
                            found = true;
                        }
                        if (found) {
                            break;
                        }
                    }
                    // With no free entry, a new Enemy receives the same type and energy the reuse
                    // branch sets and is appended to the shared vector.
                    if (!found) {
                        e = new Enemy(new Sprite(etemp), 5, etype);
                        e.game = game;
                        game.gameCanvas.enemies.addElement(e);
                    }
                    // Position and counters are reset for revived and new enemies alike, and
                    // initSprites runs only after e.sprite has been replaced, because sprites[0]
                    // is read just below.
                    e.x = ex;
                    e.y = ey;
                    e.initSprites();
                    e.timer = 0;
                    e.phase = 0;
                    e.frame = mode;
                    e.counter = 0;
                    // The part sprite is appended before the body, and a LayerManager draws lower
                    // indices nearer the viewer, so the part is drawn over the body.
                    game.gameCanvas.mainLayer.append(e.sprites[0]);
                    // center the part sprite on the body sprite
                    int aex = ex + etemp.getWidth() / 2;
                    int aey = ey + etemp.getHeight() / 2;
                    int asx = aex - e.sprites[0].getWidth() / 2;
                    int asy = aey - e.sprites[0].getHeight() / 2;
                    e.sprites[0].setPosition(asx, asy);
                    game.gameCanvas.mainLayer.append(e.sprite);
                    // Both sprites were appended at the end of the layer, which is the third band,
                    // so that count grows by two.
                    game.gameCanvas.spriteCounts[2] =
                            game.gameCanvas.spriteCounts[2] + 2;
                    e.sprite.setPosition(ex, ey);
                    // While rescuedType2 is positive, each gunship spawns frozen and uses up one
                    // count; once it reaches zero they spawn unfrozen.
                    if (game.gameCanvas.rescuedType2 > 0) {
                        e.frozen = true;
                        game.gameCanvas.rescuedType2--;
                    } else {
                        e.frozen = false;
                    }
                    // After the last entry is placed, the index is moved past the end, so later
                    // calls skip this loop entirely.
                    if (i == BandTables.bandPairs[kind].length - 1) {
                        game.gameCanvas.bandPairIndex = BandTables.bandPairs[kind].length;
                    }
                }
                // Gun enemies and the boss are checked on every call, after the gunships for this
                // frame.
                spawnEnemies();
                spawnBoss(kind);
                break;
            // These levels use flyers in place of gunships; spawnFlyers indexes its tables by kind
            // minus 3, which is why it is only called from here.
            case 3:
            case 4:
            case 5:
                spawnRow();
                spawnFlyers();
                spawnEnemies();
                spawnBoss(kind);
                break;
            case 6:
            case 7:
            case 8:
                spawnRow();
                spawnFlyers();
                spawnEnemies();
                spawnBoss(kind);
                break;
        }

    }

    /**
     * Walks the ground-row table from rowIndex. The length code of each row chooses what to
     * spawn: a formation of eight for 1 or 2, a burst for 3, and a single line enemy for 4.
     */
    private void spawnRow() {
        int i;
        // Each entry's row comes from offsets and its spawn code from lengths at the same index.
        for (i = game.gameCanvas.rowIndex; i < BandTables.offsets[kind].length; i++) {
            int row = BandTables.offsets[kind][i];
            // Converted to pixels the same way as the gunship rows, from floorY in cell heights.
            int row2 = game.gameCanvas.floorY + row * game.gameCanvas.levelMap.getCellHeight();

            // The reach test adds a fixed 37 pixels to the row in place of a sprite height, so an
            // entry counts as reached once row2 plus 37 is at or below viewY.
            if (row2 + 37 < game.gameCanvas.viewY) {
                game.gameCanvas.rowIndex = i;
                break;
            }
            Enemy e = null;
            // Codes other than 1 to 4 spawn nothing, and the walk moves on to the next entry.
            switch (BandTables.lengths[kind][i]) {
                case 1:
                case 2:
                    // While soldierCount is nonzero, rows with code 1 or 2 are passed over and
                    // spawn no soldiers.
                    if (game.gameCanvas.soldierCount == 0) {
                        // pick one of six formations and fill the start positions of its eight members
                        game.gameCanvas.formation = random.nextInt(6) + 1;
                        switch (game.gameCanvas.formation) {
                            case 1:
                                // The x positions go into formationX and the y positions into
                                // formationY, indexed 0 to 7 by formation member. Both arrays must
                                // hold at least eight entries.
                                int ux = game.gameCanvas.viewX;
                                // Starting one soldier height above viewY puts the first member
                                // just above the top of the view.
                                int uy = game.gameCanvas.viewY - game.gameCanvas.soldierSprite.getHeight();
                                for (int a = 0; a < 4; a++) {
                                    game.gameCanvas.formationX[a] = ux;
                                    game.gameCanvas.formationY[a] = uy;
                                    // Each member sits two sprite widths left and two sprite heights
                                    // above the one before it, making a diagonal that trails off
                                    // the screen.
                                    ux = ux - 2 * game.gameCanvas.soldierSprite.getWidth();
                                    uy = uy - 2 * game.gameCanvas.soldierSprite.getHeight();
                                }
                                // The second diagonal starts two widths to the right; with
                                // 12-pixel soldiers and viewX 0, members 4 to 7 get x 24, 0, -24
                                // and -48.
                                ux = game.gameCanvas.viewX + 2 * game.gameCanvas.soldierSprite.getWidth();
                                uy = game.gameCanvas.viewY - game.gameCanvas.soldierSprite.getHeight();
                                for (int a = 4; a < 8; a++) {
                                    game.gameCanvas.formationX[a] = ux;
                                    game.gameCanvas.formationY[a] = uy;
                                    ux = ux - 2 * game.gameCanvas.soldierSprite.getWidth();
                                    uy = uy - 2 * game.gameCanvas.soldierSprite.getHeight();
                                }
                                break;
                            // Mirror of formation 1 at the right edge of the view, with each
                            // member two widths further right and two heights higher.
                            case 2:
                                ux = game.gameCanvas.viewX + game.gameCanvas.viewWidth - game.gameCanvas.soldierSprite.getWidth();
                                uy = game.gameCanvas.viewY - game.gameCanvas.soldierSprite.getHeight();
                                for (int a = 0; a < 4; a++) {
                                    game.gameCanvas.formationX[a] = ux;
                                    game.gameCanvas.formationY[a] = uy;
                                    ux = ux + 2 * game.gameCanvas.soldierSprite.getWidth();
                                    uy = uy - 2 * game.gameCanvas.soldierSprite.getHeight();
                                }
                                // The second diagonal starts three widths in from the right edge
                                // and steps outward like the first.
                                ux = game.gameCanvas.viewX + game.gameCanvas.viewWidth - game.gameCanvas.soldierSprite.getWidth() * 3;
                                uy = game.gameCanvas.viewY - game.gameCanvas.soldierSprite.getHeight();
                                for (int a = 4; a < 8; a++) {
                                    game.gameCanvas.formationX[a] = ux;
                                    game.gameCanvas.formationY[a] = uy;
                                    ux = ux + 2 * game.gameCanvas.soldierSprite.getWidth();
                                    uy = uy - 2 * game.gameCanvas.soldierSprite.getHeight();
                                }
                                break;
                            // A single column at the left edge, stacked upward from just above the
                            // view.
                            case 3:
                                ux = game.gameCanvas.viewX;
                                uy = game.gameCanvas.viewY - game.gameCanvas.soldierSprite.getHeight();
                                for (int a = 0; a < 8; a++) {
                                    game.gameCanvas.formationX[a] = ux;
                                    game.gameCanvas.formationY[a] = uy;
                                    // The integer step rounds three heights down to a multiple of
                                    // 6: a 10-pixel soldier steps 30, and an 11-pixel soldier also
                                    // steps 30, since 33 / 6 is 5.
                                    uy = uy - game.gameCanvas.soldierSprite.getHeight() * 3 / 6 * 6;
                                }
                                break;
                            // The same column as formation 3, placed at the right edge of the
                            // view.
                            case 4:
                                ux = game.gameCanvas.viewX + game.gameCanvas.viewWidth - game.gameCanvas.soldierSprite.getWidth();
                                uy = game.gameCanvas.viewY - game.gameCanvas.soldierSprite.getHeight();
                                for (int a = 0; a < 8; a++) {
                                    game.gameCanvas.formationX[a] = ux;
                                    game.gameCanvas.formationY[a] = uy;
                                    uy = uy - game.gameCanvas.soldierSprite.getHeight() * 3 / 6 * 6;
                                }
                                break;
                            // Two diagonals start at half the view height, one just past the left
                            // edge heading further left and down, the other at the right edge
                            // heading right and down.
                            case 5:
                                ux = game.gameCanvas.viewX - game.gameCanvas.soldierSprite.getWidth();
                                uy = game.gameCanvas.viewY + game.gameCanvas.viewHeight / 2;
                                for (int a = 0; a < 4; a++) {
                                    game.gameCanvas.formationX[a] = ux;
                                    game.gameCanvas.formationY[a] = uy;
                                    ux = ux - game.gameCanvas.soldierSprite.getWidth() * 3 / 6 * 6;
                                    uy = uy + game.gameCanvas.soldierSprite.getHeight() * 3 / 6 * 6;
                                }
                                ux = game.gameCanvas.viewX + game.gameCanvas.viewWidth;
                                uy = game.gameCanvas.viewY + game.gameCanvas.viewHeight / 2;
                                for (int a = 4; a < 8; a++) {
                                    game.gameCanvas.formationX[a] = ux;
                                    game.gameCanvas.formationY[a] = uy;
                                    ux = ux + game.gameCanvas.soldierSprite.getWidth() * 3 / 6 * 6;
                                    uy = uy + game.gameCanvas.soldierSprite.getHeight() * 3 / 6 * 6;
                                }
                                break;
                            // Two diagonals above the view start near the quarter and
                            // three-quarter points and spread outward from each other as they
                            // rise.
                            case 6:
                                ux = game.gameCanvas.viewX + game.gameCanvas.viewWidth / 4 - game.gameCanvas.soldierSprite.getWidth();
                                uy = game.gameCanvas.viewY - game.gameCanvas.soldierSprite.getHeight();
                                for (int a = 0; a < 4; a++) {
                                    game.gameCanvas.formationX[a] = ux;
                                    game.gameCanvas.formationY[a] = uy;
                                    ux = ux - 2 * game.gameCanvas.soldierSprite.getWidth();
                                    uy = uy - 2 * game.gameCanvas.soldierSprite.getHeight();
                                }
                                ux = game.gameCanvas.viewX + game.gameCanvas.viewWidth * 3 / 4;
                                uy = game.gameCanvas.viewY - game.gameCanvas.soldierSprite.getHeight();
                                for (int a = 4; a < 8; a++) {
                                    game.gameCanvas.formationX[a] = ux;
                                    game.gameCanvas.formationY[a] = uy;
                                    ux = ux + 2 * game.gameCanvas.soldierSprite.getWidth();
                                    uy = uy - 2 * game.gameCanvas.soldierSprite.getHeight();
                                }
                        }
                        // Codes 1 and 2 are not negative, so etype equals the code and becomes
                        // each soldier's energy.
                        int etype = resolveVariant(BandTables.lengths[kind][i], kind);
                        Sprite etemp;
                        // Code 1 uses the first soldier template and code 2 the second; the code
                        // is also stored as the enemy type.
                        if (BandTables.lengths[kind][i] == 1) {
                            etemp = game.gameCanvas.soldierSprite;
                        } else {
                            etemp = game.gameCanvas.soldier2Sprite;
                        }
                        // The reuse scan for each member starts just after the slot the previous
                        // member took, so entries already checked are not scanned again.
                        int fanIndex = 0;
                        for (int soldierIdx = 0; soldierIdx < 8; soldierIdx++) {
                            boolean found = false;
                            int j;
                            // When nothing is found, the loop leaves j equal to the vector size,
                            // which is the index the new enemy gets when appended.
                            for (j = fanIndex; j < game.gameCanvas.enemies.size(); j++) {
                                e = (Enemy) game.gameCanvas.enemies.elementAt(j);
                                if (e.removed) {
                                    e.removed = false;
                                    e.sprite = null;
                                    e.sprite = new Sprite(etemp);
                                    e.type = BandTables.lengths[kind][i];
                                    e.energy = etype;
                                    found = true;
                                }
                                if (found) {
                                    fanIndex = j + 1;
                                    break;
                                }
                            }
                            if (!found) {
                                e = new Enemy(new Sprite(etemp), BandTables.lengths[kind][i], etype);
                                e.game = game;
                                // The next member's scan starts at the new enemy, which is not
                                // removed, so it is passed over.
                                fanIndex = j;
                                game.gameCanvas.enemies.addElement(e);
                            }
                            // The count is raised before it is used as an index, so starting from
                            // zero the members take slots 0 to 7 of formationX and formationY in
                            // turn.
                            game.gameCanvas.soldierCount++;
                            e.initSprites();
                            int ex = game.gameCanvas.formationX[game.gameCanvas.soldierCount - 1];
                            int ey = game.gameCanvas.formationY[game.gameCanvas.soldierCount - 1];
                            e.x = ex;
                            e.y = ey;
                            e.timer = 0;
                            // In formations 5 and 6 members 0 to 3 get timer 0 and members 4 to 7
                            // get timer 1; for the sixth member, (6 - 1) / 4 gives 1.
                            if (game.gameCanvas.formation == 5) {
                                e.timer = (game.gameCanvas.soldierCount - 1) / 4;
                            } else if (game.gameCanvas.formation == 6) {
                                e.timer = (game.gameCanvas.soldierCount - 1) / 4;
                            }
                            e.phase = 0;

                            // While the second and third bands are empty the soldier is appended;
                            // otherwise it is inserted at spriteCounts[0], the start of the second
                            // band, which is then counted one larger.
                            int index = game.gameCanvas.spriteCounts[0];
                            if (game.gameCanvas.spriteCounts[1] +
                                    game.gameCanvas.spriteCounts[2] == 0) {
                                game.gameCanvas.mainLayer.append(e.sprite);
                            } else {
                                game.gameCanvas.mainLayer.insert(e.sprite, index);
                            }
                            e.sprite.setPosition(ex, ey);
                            game.gameCanvas.spriteCounts[1]++;
                            // Reaching the second-to-last row marks the whole row table as done
                            // and ends the formation loop early. In that case no further soldiers
                            // are added.
                            if (game.gameCanvas.rowIndex == BandTables.offsets[kind].length - 1) {
                                game.gameCanvas.rowIndex = BandTables.offsets[kind].length;
                                break;
                            }
                        }
                    }
                    break;
                // Burst and line spawns use their own count gates and compare the stored rowIndex
                // rather than i when deciding whether the table is finished.
                case 3:
                    spawnBurst();
                    break;
                case 4:
                    spawnLine();
                    break;
            }
        }
    }

    /**
     * Walks the gun-enemy table from gunIndex, with the same resume rule as the other spawners.
     * The width code of each entry picks the gun sprite and also serves as the enemy type.
     */
    private void spawnEnemies() {
        int i;
        // Each entry's row and column come from shortTable, and its code from widthCodes at the
        // same index.
        for (i = game.gameCanvas.gunIndex; i < BandTables.shortTable[kind].length; i++) {
            int row = BandTables.shortTable[kind][i][0];
            int col = BandTables.shortTable[kind][i][1];

            int ex = 0 + col * game.gameCanvas.levelMap.getCellWidth();
            int ey = game.gameCanvas.floorY + row * game.gameCanvas.levelMap.getCellHeight();

            Sprite enemyTemplate = null;
            // Codes 8 and 10 share the second gun template; the code decides the sprite, the type
            // and, through resolveVariant, the energy.
            switch (BandTables.widthCodes[kind][i]) {
                case 6:
                    enemyTemplate = game.gameCanvas.gunSprites[0];
                    break;
                case 8:
                    enemyTemplate = game.gameCanvas.gunSprites[1];
                    break;
                case 9:
                    enemyTemplate = game.gameCanvas.gunSprites[2];
                    break;
                case 10:
                    enemyTemplate = game.gameCanvas.gunSprites[1];
                    break;
            }
            int eh = enemyTemplate.getHeight();
            // Every code here is positive, so etype equals the code.
            int etype = resolveVariant(BandTables.widthCodes[kind][i], kind);

            // Sprite heights are not negative, so the second test holds whenever the first does
            // and the bottom edge alone decides; returning here ends the walk like a break would.
            if (ey + eh < game.gameCanvas.viewY && ey <= game.gameCanvas.viewY) {
                game.gameCanvas.gunIndex = i;
                return;
            }

            Enemy e = null;
            boolean found = false;
            for (int j = 0; j < game.gameCanvas.enemies.size(); j++) {
                e = (Enemy) game.gameCanvas.enemies.elementAt(j);
                if (e.removed) {
                    e.removed = false;
                    e.sprite = null;
                    e.sprite = new Sprite(enemyTemplate);
                    e.type = BandTables.widthCodes[kind][i];
                    e.energy = etype;
                    found = true;
                }
                if (found) {
                    break;
                }
            }
            if (!found) {
                e = new Enemy(new Sprite(enemyTemplate), BandTables.widthCodes[kind][i], etype);
                e.game = game;
                game.gameCanvas.enemies.addElement(e);
            }
            e.x = ex;
            e.y = ey;
            e.initSprites();
            e.timer = 0;

            // With logicWidth 240, ex 150 and a 20-pixel body, xc is 160, which is not below 120,
            // so frame 4 is chosen.
            if (e.type == 10) {
                // face towards the wider side of the screen
                int xc = ex + e.sprite.getWidth() / 2;
                if (xc < game.gameCanvas.logicWidth / 2) {
                    e.frame = 0;
                } else {
                    e.frame = 4;
                }
            }
            e.phase = 0;
            e.counter = 0;
            // Part sprites are appended first and start at the body's top-left; for code 6 each
            // part is set to frame 2.
            if (e.spriteCount > 0) {
                for (int j = 0; j < e.spriteCount; j++) {
                    game.gameCanvas.mainLayer.append(e.sprites[j]);
                    e.sprites[j].setPosition(ex, ey);
                    if (BandTables.widthCodes[kind][i] == 6) {
                        e.sprites[j].setFrame(2);
                    }
                }
            }
            game.gameCanvas.mainLayer.append(e.sprite);
            // All parts and the body were appended to the end of the layer, so the third band
            // grows by one plus the part count.
            game.gameCanvas.spriteCounts[2] =
                    game.gameCanvas.spriteCounts[2]
                            + 1 + e.spriteCount;
            e.sprite.setPosition(ex, ey);
            // Types 8 and 10 never spawn frozen and leave rescuedType2 untouched; all other gun
            // enemies use up one count while it is positive.
            if (e.type != 8 &&
                    e.type != 10) {
                if (game.gameCanvas.rescuedType2 > 0) {
                    e.frozen = true;
                    game.gameCanvas.rescuedType2--;
                } else {
                    e.frozen = false;
                }
            } else {
                e.frozen = false;
            }
            // After the last entry is placed, the index is moved past the end, so later calls skip
            // the walk.
            if (i == BandTables.shortTable[kind].length - 1) {
                game.gameCanvas.gunIndex = BandTables.shortTable[kind].length;
            }
        }
    }

    // === Group enemy spawning ===

    private void spawnFlyers() {
        int i;
        // Only called for levels 3 to 8, so kind minus 3 is 0 to 5; entries give row and column,
        // and flyerModeFlags gives an orientation code at the same index.
        for (i = game.gameCanvas.flyerIndex; i < BandTables.deltas[kind - 3].length; i++) {
            int row = BandTables.deltas[kind - 3][i][0];
            int col = BandTables.deltas[kind - 3][i][1];
            int mode = BandTables.flyerModeFlags[kind - 3][i];

            int ex = 0 + col * game.gameCanvas.levelMap.getCellWidth();
            int ey = game.gameCanvas.floorY + row * game.gameCanvas.levelMap.getCellHeight();

            // A private copy of the drop unit template takes the transform, so the shared template
            // keeps its orientation.
            Sprite etemp = new Sprite(game.gameCanvas.dropUnitSprite);

            // Mode 0 mirrors, mode 2 and mode 6 turn the copy a quarter turn each way, and other
            // modes leave it as drawn.
            switch (mode) {
                case 0:
                    etemp.setTransform(Sprite.TRANS_MIRROR);
                    break;
                case 2:
                    etemp.setTransform(Sprite.TRANS_ROT90);
                    break;
                case 6:
                    etemp.setTransform(Sprite.TRANS_ROT270);
                    break;
            }
            int eh = etemp.getHeight();
            // The value 7 is not negative, so every flyer gets energy 7.
            int etype = resolveVariant(7, kind);

            // Same reach test as the gunships: the index is saved and the walk stops while the
            // bottom edge is above viewY.
            if (ey + eh < game.gameCanvas.viewY) {
                game.gameCanvas.flyerIndex = i;
                break;
            }

            Enemy e = null;
            boolean found = false;
            for (int j = 0; j < game.gameCanvas.enemies.size(); j++) {
                e = (Enemy) game.gameCanvas.enemies.elementAt(j);
                if (e.removed) {
                    e.removed = false;
                    e.sprite = null;
                    e.sprite = new Sprite(etemp);
                    e.type = 7;
                    e.energy = etype;
                    found = true;
                }
                if (found) {
                    break;
                }
            }
            if (!found) {
                e = new Enemy(new Sprite(etemp), 7, etype);
                e.game = game;
                game.gameCanvas.enemies.addElement(e);
            }

            e.x = ex;
            e.y = ey;
            e.initSprites();
            e.timer = 0;
            e.phase = 0;
            // The mode is kept in frame so the flyer's orientation is known after spawning.
            e.frame = mode;
            e.counter = 0;
            game.gameCanvas.mainLayer.append(e.sprites[0]);
            // For type 7 the offsets depend on the body's shape and view width: with viewWidth 240
            // and a body 16 wide by 24 tall, the part goes 2 right and 9 down.
            int ax = ex + getOffsetX(e, 7, 0, mode);
            int ay = ey + getOffsetY(e, 7, 0, mode);
            e.sprites[0].setPosition(ax, ay);
            game.gameCanvas.mainLayer.append(e.sprite);
            // Part and body were appended to the end of the layer, so the third band grows by two.
            game.gameCanvas.spriteCounts[2] =
                    game.gameCanvas.spriteCounts[2] + 2;
            e.sprite.setPosition(ex, ey);
            if (game.gameCanvas.rescuedType2 > 0) {
                e.frozen = true;
                game.gameCanvas.rescuedType2--;
            } else {
                e.frozen = false;
            }
            if (i == BandTables.deltas[kind - 3].length - 1) {
                game.gameCanvas.flyerIndex = BandTables.deltas[kind - 3].length;
            }
        }
    }

    // === Boss spawning and special enemies ===

    private void spawnBoss(int kind) {
        switch (kind) {
            case 0:
            case 1:
            case 2:
                // Bosses 1 and 2 take their row and column from bandIndices; boss 3 ignores that
                // table.
                int row = BandTables.bandIndices[kind][0];
                int col = BandTables.bandIndices[kind][1];
                int ex = 0 + col * game.gameCanvas.levelMap.getCellWidth();
                int ey = game.gameCanvas.floorY + row * game.gameCanvas.levelMap.getCellHeight();

                // Nothing happens until the boss's bottom edge has reached viewY, and then only
                // while no boss exists, so at most one boss is created per spawner.
                if (ey + game.gameCanvas.boss1Sprite.getHeight() < game.gameCanvas.viewY) {
                    return;
                }

                if (game.gameCanvas.boss != null) {
                    return;
                }

                // Bosses use negative types (-1, -2, -3), which getOffsetX and getOffsetY
                // recognise, with energy 100, 200 and 300.
                game.gameCanvas.boss = new Enemy(new Sprite(game.gameCanvas.boss1Sprite), -1, 100);
                game.gameCanvas.boss.game = game;
                game.gameCanvas.boss.x = ex;
                game.gameCanvas.boss.y = ey;
                game.gameCanvas.boss.sprite.setPosition(ex, ey);
                game.gameCanvas.boss.initSprites();
                game.gameCanvas.boss.timer = 0;
                game.gameCanvas.boss.counter = 0;
                game.gameCanvas.boss.phase = 0;
                // Inserting the body and then each part at the same index pushes the body down, so
                // parts end up in front of it, the same order the append branch gives.
                if (game.gameCanvas.spriteCounts[2] > 0) {
                    int layerIndex = game.gameCanvas.spriteCounts[0] +
                            game.gameCanvas.spriteCounts[1];
                    game.gameCanvas.mainLayer.insert(game.gameCanvas.boss.sprite, layerIndex);
                    int j = 0;
                    while (j < game.gameCanvas.boss.sprites.length) {
                        game.gameCanvas.mainLayer.insert(game.gameCanvas.boss.sprites[j], layerIndex);
                        j++;
                    }
                } else {
                    int j = 0;
                    while (j < game.gameCanvas.boss.sprites.length) {
                        game.gameCanvas.mainLayer.append(game.gameCanvas.boss.sprites[j]);
                        j++;
                    }
                    game.gameCanvas.mainLayer.append(game.gameCanvas.boss.sprite);
                }
                game.gameCanvas.boss.sprite.setVisible(true);
                // Boss 1 sits at the end of the second band, so that count grows by the body plus
                // its parts.
                game.gameCanvas.spriteCounts[1] =
                        game.gameCanvas.spriteCounts[1] +
                                1 + game.gameCanvas.boss.sprites.length;
                // Every boss spawns frozen whatever the rescue counters hold.
                game.gameCanvas.boss.frozen = true;
                return;
            case 3:
            case 4:
            case 5:
                row = BandTables.bandIndices[kind][0];
                col = BandTables.bandIndices[kind][1];
                ex = 0 + col * game.gameCanvas.levelMap.getCellWidth();
                ey = game.gameCanvas.floorY + row * game.gameCanvas.levelMap.getCellHeight();

                if (ey + game.gameCanvas.boss2Sprite.getHeight() < game.gameCanvas.viewY) {
                    return;
                }

                if (game.gameCanvas.boss != null) {
                    return;
                }

                game.gameCanvas.boss = new Enemy(new Sprite(game.gameCanvas.boss2Sprite), -2, 200);
                game.gameCanvas.boss.game = game;
                game.gameCanvas.boss.x = ex;
                game.gameCanvas.boss.y = ey;
                game.gameCanvas.boss.sprite.setPosition(ex, ey);
                game.gameCanvas.boss.initSprites();
                game.gameCanvas.boss.timer = 0;
                game.gameCanvas.boss.counter = 0;
                game.gameCanvas.boss.phase = 0;
                if (game.gameCanvas.spriteCounts[1] +
                        game.gameCanvas.spriteCounts[2] > 0) {
                    // Boss 2 is inserted at the start of the second band, which is the end of the
                    // first band, so spriteCounts[0] is the count that grows.
                    int layerIndex = game.gameCanvas.spriteCounts[0];
                    game.gameCanvas.mainLayer.insert(game.gameCanvas.boss.sprite, layerIndex);
                    int j = 0;
                    while (j < game.gameCanvas.boss.sprites.length) {
                        game.gameCanvas.mainLayer.insert(game.gameCanvas.boss.sprites[j], layerIndex);
                        j++;
                    }
                } else {
                    for (int j = 0; j < game.gameCanvas.boss.sprites.length; j++) {
                        game.gameCanvas.mainLayer.append(game.gameCanvas.boss.sprites[j]);
                    }
                    game.gameCanvas.mainLayer.append(game.gameCanvas.boss.sprite);
                }
                game.gameCanvas.boss.sprite.setVisible(true);
                game.gameCanvas.spriteCounts[0] =
                        game.gameCanvas.spriteCounts[0] +
                                1 + game.gameCanvas.boss.sprites.length;
                game.gameCanvas.boss.frozen = true;
                return;
            case 6:
            case 7:
            case 8:
                // Boss 3 is tested against floorY alone, with no table entry, and is centred
                // horizontally on the map.
                if (game.gameCanvas.floorY + game.gameCanvas.boss3Sprite.getHeight() < game.gameCanvas.viewY) {
                    return;
                }

                if (game.gameCanvas.boss != null) {
                    return;
                }

                // With logicWidth 240 and a 100-pixel boss, ex is 70.
                ex = game.gameCanvas.logicWidth / 2 - game.gameCanvas.boss3Sprite.getWidth() / 2;
                ey = game.gameCanvas.floorY;

                game.gameCanvas.boss = new Enemy(new Sprite(game.gameCanvas.boss3Sprite), -3, 300);
                game.gameCanvas.boss.game = game;
                game.gameCanvas.boss.x = ex;
                game.gameCanvas.boss.y = ey;
                game.gameCanvas.boss.sprite.setPosition(ex, ey);
                game.gameCanvas.boss.initSprites();
                game.gameCanvas.boss.timer = 0;
                game.gameCanvas.boss.counter = 0;
                game.gameCanvas.boss.phase = 0;
                // Both warning sprites are inserted at the start of the third band, each at the
                // same index, so the second one ends up ahead of the first.
                game.gameCanvas.mainLayer.insert(game.gameCanvas.alertSprite, game.gameCanvas.spriteCounts[0] + game.gameCanvas.spriteCounts[1]);
                game.gameCanvas.mainLayer.insert(game.gameCanvas.warningSprite, game.gameCanvas.spriteCounts[0] + game.gameCanvas.spriteCounts[1]);

                for (int j = 0; j < game.gameCanvas.boss.sprites.length; j++) {
                    game.gameCanvas.mainLayer.append(game.gameCanvas.boss.sprites[j]);
                }
                game.gameCanvas.mainLayer.append(game.gameCanvas.boss.sprite);
                // The third band grows by the body, the boss parts and the two warning sprites.
                game.gameCanvas.spriteCounts[2] =
                        game.gameCanvas.spriteCounts[2] +
                                1 + game.gameCanvas.boss.spriteCount + 2;
                // Both warning sprites take the boss body's top-left and start hidden.
                ex = game.gameCanvas.boss.sprite.getX();
                ey = game.gameCanvas.boss.sprite.getY();
                game.gameCanvas.alertSprite.setPosition(ex, ey);
                ex = game.gameCanvas.boss.sprite.getX();
                ey = game.gameCanvas.boss.sprite.getY();
                game.gameCanvas.warningSprite.setPosition(ex, ey);
                game.gameCanvas.alertSprite.setVisible(false);
                game.gameCanvas.warningSprite.setVisible(false);
                game.gameCanvas.boss.frozen = true;
                return;
        }
    }

    private void spawnBurst() {
        int j;
        int ex;
        int ey;
        Enemy e = null;
        int gateCode;
        int packCount;
        // A new group of three tanks is placed only while tankCount is zero, so rows with code 3
        // are skipped while tanks remain counted.
        if (game.gameCanvas.tankCount == 0) {
            // gateCode is 1 to 4 here. With that range, the side tanks start two sprite heights
            // above the view and the centre tank starts one height above it.
            gateCode = random.nextInt(4) + 1;
            // The value 3 is not negative, so every tank gets energy 3.
            packCount = resolveVariant(3, kind);
            int mortarIndex = 0;
            for (int k = 0; k < 3; k++) {
                ex = 0;
                // tankCount rises by one per tank, so the three passes use cases 0, 1 and 2; with
                // viewX 100, viewWidth 176 and a 24-pixel tank, x is 100, 176 and 252.
                switch (game.gameCanvas.tankCount) {
                    case 0:
                        ex = game.gameCanvas.viewX;
                        break;
                    case 1:
                        ex = game.gameCanvas.viewX + game.gameCanvas.viewWidth / 2 -
                                game.gameCanvas.tankSprite.getWidth() / 2;
                        break;
                    case 2:
                        ex = game.gameCanvas.viewX + game.gameCanvas.viewWidth -
                                game.gameCanvas.tankSprite.getWidth();
                        break;
                }
                if (gateCode == 0 && game.gameCanvas.tankCount == 1) {
                    ey = game.gameCanvas.viewY - game.gameCanvas.tankSprite.getHeight() * 2;
                } else if (gateCode != 0 && game.gameCanvas.tankCount != 1) {
                    ey = game.gameCanvas.viewY - game.gameCanvas.tankSprite.getHeight() * 2;
                } else {
                    ey = game.gameCanvas.viewY - game.gameCanvas.tankSprite.getHeight();
                }
                boolean spriteReactivated = false;
                // As with the soldiers, each scan resumes after the slot the previous tank took.
                for (j = mortarIndex; j < game.gameCanvas.enemies.size(); j++) {
                    e = (Enemy) game.gameCanvas.enemies.elementAt(j);
                    if (e.removed) {
                        e.removed = false;
                        e.sprite = null;
                        e.sprite = new Sprite(game.gameCanvas.tankSprite);
                        e.type = 3;
                        e.energy = packCount;
                        spriteReactivated = true;
                    }
                    if (spriteReactivated) {
                        mortarIndex = j + 1;
                        break;
                    }
                }
                if (!spriteReactivated) {
                    e = new Enemy(new Sprite(game.gameCanvas.tankSprite), 3, packCount);
                    e.game = game;
                    mortarIndex = j;
                    game.gameCanvas.enemies.addElement(e);
                }
                game.gameCanvas.tankCount++;
                e.initSprites();
                e.timer = 0;
                e.phase = 0;
                e.counter = 0;
                e.x = ex;
                e.y = ey;
                // While the third band is empty the tank is appended; otherwise it goes to the
                // start of that band, and either way it is counted in the second band.
                if (game.gameCanvas.spriteCounts[2] == 0) {
                    game.gameCanvas.mainLayer.append(e.sprite);
                } else {
                    game.gameCanvas.mainLayer.insert(e.sprite, game.gameCanvas.spriteCounts[0] + game.gameCanvas.spriteCounts[1]);
                }
                game.gameCanvas.spriteCounts[1]++;
                e.sprite.setPosition(ex, ey);
                // Tanks and rockets draw on rescuedType1, while gunships, gun enemies and flyers
                // draw on rescuedType2.
                if (game.gameCanvas.rescuedType1 > 0) {
                    e.frozen = true;
                    game.gameCanvas.rescuedType1--;
                } else {
                    e.frozen = false;
                }
                // When the stored rowIndex is the last table index, the table is marked finished
                // and the method returns, so fewer than three tanks may be placed.
                if (game.gameCanvas.rowIndex == BandTables.offsets[kind].length - 1) {
                    game.gameCanvas.rowIndex = BandTables.offsets[kind].length;
                    return;
                }
            }
        }
    }

    /**
     * Spawns a single rocket enemy, only while rocketCount is 0.
     */
    private void spawnLine() {
        int j;
        int ex;
        int ey;
        Enemy e = null;
        int packCount;
        if (game.gameCanvas.rocketCount == 0) {
            // The value 4 is not negative, so the rocket gets energy 4.
            packCount = resolveVariant(4, kind);
            int rocketIndex = 0;
            // The loop body runs exactly once.
            for (int heldIdx = 0; heldIdx < 1; heldIdx++) {
                ex = 0;
                ey = 0;
                // At the left end of the map the rocket appears at the view's right edge, at the
                // right end at its left edge, and otherwise on the side named by moveLeft; with
                // logicWidth 480, viewWidth 240 and viewX 240, ex is 240.
                if (game.gameCanvas.viewX == 0) {
                    ex = game.gameCanvas.viewWidth - game.gameCanvas.rocketSprite.getWidth();
                } else if (game.gameCanvas.viewX ==
                        game.gameCanvas.logicWidth -
                        game.gameCanvas.viewWidth) {
                    ex = game.gameCanvas.viewX;
                } else if (game.gameCanvas.moveLeft) {
                    ex = game.gameCanvas.viewX;
                } else {
                    ex = game.gameCanvas.viewX + game.gameCanvas.viewWidth -
                            game.gameCanvas.rocketSprite.getWidth();
                }
                // It starts at the bottom of the view and rises.
                ey = game.gameCanvas.viewY + game.gameCanvas.viewHeight;
                boolean spriteReactivated = false;
                // Reuse works as for tanks: the first removed entry is revived with a rocket copy,
                // type 4 and the resolved energy.
                for (j = rocketIndex; j < game.gameCanvas.enemies.size(); j++) {
                    e = (Enemy) game.gameCanvas.enemies.elementAt(j);
                    if (e.removed) {
                        e.removed = false;
                        e.sprite = null;
                        e.sprite = new Sprite(game.gameCanvas.rocketSprite);
                        e.type = 4;
                        e.energy = packCount;
                        spriteReactivated = true;
                    }
                    if (spriteReactivated) {
                        rocketIndex = j + 1;
                        break;
                    }
                }
                if (!spriteReactivated) {
                    e = new Enemy(new Sprite(game.gameCanvas.rocketSprite), 4, packCount);
                    e.game = game;
                    rocketIndex = j;
                    game.gameCanvas.enemies.addElement(e);
                }
                game.gameCanvas.rocketCount++;
                e.initSprites();
                e.timer = 0;
                e.phase = 0;
                e.counter = 0;
                e.x = ex;
                e.y = ey;
                // Placed and counted exactly like a tank: appended while the third band is empty,
                // else inserted at its start, and counted in the second band.
                if (game.gameCanvas.spriteCounts[2] == 0) {
                    game.gameCanvas.mainLayer.append(e.sprite);
                } else {
                    game.gameCanvas.mainLayer.insert(e.sprite, game.gameCanvas.spriteCounts[0] + game.gameCanvas.spriteCounts[1]);
                }
                game.gameCanvas.spriteCounts[1]++;
                e.sprite.setPosition(ex, ey);
                if (game.gameCanvas.rescuedType1 > 0) {
                    game.gameCanvas.rescuedType1--;
                    e.frozen = true;
                } else {
                    e.frozen = false;
                }
                // When the stored rowIndex is the last table index, the row table is marked
                // finished before returning.
                if (game.gameCanvas.rowIndex == BandTables.offsets[kind].length - 1) {
                    game.gameCanvas.rowIndex = BandTables.offsets[kind].length;
                    return;
                }
            }
        }
    }

    // === Helpers ===

    /**
     * Values 0 or positive pass through unchanged; negative ones resolve to a value
     * derived from the level index.
     */
    public static int resolveVariant(int value, int kind) {
        // Every call in this file passes a value of zero or more, so each returns its value; for a
        // negative value with kind 7, 7 % 3 is 1 and the result is 200.
        int level = value;
        if (value < 0) {
            level = (kind % 3 + 1) * 100;
        }
        return level;
    }

    /**
     * Horizontal offset of an enemy's part sprite relative to its body sprite,
     * by enemy type and screen width.
     */
    public final int getOffsetX(Enemy e, int etype, int spriteIdx, int mode) {
        // Body width and height and the part's width are read for the size-based cases; the part
        // height read below is discarded.
        int offset = 0;
        SkyWarCanvas atype = game.gameCanvas;
        int diff = e.sprite.getWidth();
        int absx = e.sprite.getHeight();
        int ady = e.sprites[spriteIdx].getWidth();
        e.sprites[spriteIdx].getHeight();
        // Boss types and type 9 choose by part index, type 5 by orientation mode, and type 7 by
        // body shape; each value has one form for views 200 or more wide and one for narrower
        // views, and any other combination gives 0.
        switch (etype) {
            case -3:
                switch (spriteIdx) {
                    case 0:
                        offset = atype.viewWidth >= 200 ? 25 : 17;
                        break;
                    case 1:
                        offset = atype.viewWidth >= 200 ? 55 : 37;
                        break;
                    case 2:
                        offset = atype.viewWidth >= 200 ? 86 : 58;
                        break;
                }
                break;
            case -2:
                switch (spriteIdx) {
                    case 0:
                        offset = atype.viewWidth >= 200 ? 35 : 24;
                        break;
                    case 1:
                        offset = atype.viewWidth >= 200 ? 53 : 37;
                        break;
                    case 2:
                        offset = atype.viewWidth >= 200 ? 19 : 14;
                        break;
                    case 3:
                        offset = atype.viewWidth >= 200 ? 43 : 31;
                        break;
                    case 4:
                        offset = atype.viewWidth >= 200 ? 69 : 48;
                        break;
                }
                break;
            case -1:
                switch (spriteIdx) {
                    case 0:
                        offset = 3;
                        break;
                    case 1:
                        offset = atype.viewWidth >= 200 ? 0 : 1;
                        break;
                    case 2:
                        offset = atype.viewWidth >= 200 ? 18 : 10;
                        break;
                }
                break;
            case 5:
                switch (mode) {
                    case 0:
                        // On wide views the value is measured from the body's right side: a
                        // 40-pixel body with an 8-pixel part gives 40 - 21 - 8 = 11.
                        offset = atype.viewWidth >= 200 ? diff - 21 - ady : 11;
                        break;
                    case 4:
                        offset = atype.viewWidth >= 200 ? 21 : 14;
                        break;
                    case 6:
                        offset = 1;
                        break;
                }
                break;
            case 6:
                offset = 0;
                break;
            case 7:
                // A body narrower than it is tall gives the smaller offset, so the offset follows
                // the orientation chosen for the drop unit.
                if (atype.viewWidth >= 200) {
                    if (diff < absx) {
                        offset = 2;
                    } else {
                        offset = 9;
                    }
                } else {
                    if (diff < absx) {
                        offset = 3;
                    } else {
                        offset = 6;
                    }
                }
                break;
            case 9:
                switch (spriteIdx) {
                    case 0:
                    case 1:
                        offset = atype.viewWidth >= 200 ? 12 : 8;
                        break;
                }
                break;
        }
        return offset;
    }

    /**
     * Vertical offset of an enemy's part sprite relative to its body sprite,
     * by enemy type and screen width.
     */
    public final int getOffsetY(Enemy e, int etype, int spriteIdx, int mode) {
        // Body width and height and the part's height are read for the size-based cases; the part
        // width read below is discarded.
        int offset = 0;
        SkyWarCanvas atype = game.gameCanvas;
        int diff = e.sprite.getWidth();
        int absx = e.sprite.getHeight();
        e.sprites[spriteIdx].getWidth();
        int absy = e.sprites[spriteIdx].getHeight();
        switch (etype) {
            case -3:
                switch (spriteIdx) {
                    case 0:
                        offset = atype.viewWidth >= 200 ? 76 : 51;
                        break;
                    case 1:
                        offset = atype.viewWidth >= 200 ? 78 : 52;
                        break;
                    case 2:
                        offset = atype.viewWidth >= 200 ? 71 : 47;
                        break;
                }
                break;
            case -2:
                switch (spriteIdx) {
                    case 0:
                        offset = atype.viewWidth >= 200 ? 74 : 52;
                        break;
                    case 1:
                        offset = atype.viewWidth >= 200 ? 74 : 52;
                        break;
                    case 2:
                        offset = atype.viewWidth >= 200 ? 25 : 17;
                        break;
                    case 3:
                        offset = atype.viewWidth >= 200 ? 28 : 20;
                        break;
                    case 4:
                        offset = atype.viewWidth >= 200 ? 25 : 17;
                        break;
                }
                break;
            case -1:
                switch (spriteIdx) {
                    case 0:
                        offset = atype.viewWidth >= 200 ? 20 : 14;
                        break;
                    case 1:
                        offset = atype.viewWidth >= 200 ? 48 : 34;
                        break;
                    case 2:
                        offset = atype.viewWidth >= 200 ? 48 : 34;
                        break;
                }
                break;
            case 5:
                switch (mode) {
                    case 0:
                        offset = atype.viewWidth >= 200 ? 1 : 2;
                        break;
                    case 4:
                        // On wide views the value is measured from the body's bottom: a
                        // 40-pixel-tall body with a 10-pixel part gives 40 - 1 - 10 = 29.
                        offset = atype.viewWidth >= 200 ? absx - 1 - absy : 4;
                        break;
                    case 6:
                        offset = atype.viewWidth >= 200 ? 21 : 16;
                        break;
                }
                break;
            case 6:
                offset = 0;
                break;
            case 7:
                // The shape test mirrors getOffsetX with the values swapped, so a tall body gets
                // the larger vertical offset and a wide one the smaller.
                if (atype.viewWidth >= 200) {
                    if (diff < absx) {
                        offset = 9;
                    } else {
                        offset = 2;
                    }
                } else {
                    if (diff < absx) {
                        offset = 6;
                    } else {
                        offset = 3;
                    }
                }
                break;
            case 9:
                switch (spriteIdx) {
                    case 0:
                        offset = atype.viewWidth >= 200 ? 0 : 4;
                        break;
                    case 1:
                        offset = atype.viewWidth >= 200 ? 36 : 19;
                        break;
                }
                break;
        }
        return offset;
    }
}
