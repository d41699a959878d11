/*
 * Resolves every collision of the current tick and applies its results to the shared canvas state.
 * It covers beams and fire against bullets, enemies, the boss and the player, then bullets against
 * their targets, then ramming, boss contact and pickups of hostages and missiles. All state lives
 * on the canvas reached through game.gameCanvas: the sprite vectors and arrays, mainLayer, the
 * spriteCounts totals that are raised and lowered alongside each add to or removal from mainLayer,
 * and the score, lives and status fields. A type of 100 marks a dead unit, and each phase skips
 * such units, so a kill in an earlier phase keeps later phases from hitting or scoring it again.
 * Hits and deaths spawn Bomb effects through spawnEffect, and enemy and boss kills are scored
 * through killValue and scoreValue.
 */
import java.util.Random;

import javax.microedition.lcdui.game.Sprite;

/**
 * Keeps no game state of its own beyond the random source; every value that update reads or
 * changes belongs to the canvas reached through game.
 */
final class GameUpdater {

    /**
     * The canvas is fetched from this reference on every access rather than cached, so each call
     * works on whatever gameCanvas holds at that moment.
     */
    private SkyWar game;

    /**
     * Used only to pick a random starting frame for type 3 effects in spawnEffect.
     */
    private Random random = new Random();

    public GameUpdater(SkyWar game){
        this.game = game;
    }
    /**
     * Reads game.gameCanvas afresh on each call; the beam phase at the start of update reads the
     * same field directly, so both reach the same canvas.
     */
    private SkyWarCanvas getGameCanvas(){
        return game.gameCanvas;
    }

    /**
     * The phases run in a fixed order: beams, fire, beam and fire damage to the boss, bullets,
     * ramming and boss contact, pickups, then a power-up reset for a dead player. The order
     * matters because each phase marks its kills with type 100 and later phases skip those units,
     * so nothing is destroyed or scored twice in one tick.
     */
    public final void update() {
        // Если включено два луча
        if (game.gameCanvas.beamStatus[0] == 1 && game.gameCanvas.beamStatus[1] == 1) {
            // Only the first sprite of each beam is read to place it vertically, so both
            // waveSprites and waveSpritesB must hold at least one element whenever both statuses
            // are 1; elementAt(0) throws on an empty vector.
            Sprite upperBeamSprite = (Sprite)game.gameCanvas.waveSprites.elementAt(0);
            Sprite lowerBeamSprite = (Sprite)game.gameCanvas.waveSpritesB.elementAt(0);
            int bodyHeight = game.gameCanvas.beamSprite.getHeight();
            int headHeight = game.gameCanvas.laserSprite.getHeight();
            // The taller of the beam body and head heights is used as the upper beam's thickness, so
            // the beams count as met before they visibly overlap.
            int beamHeight = Math.max(bodyHeight, headHeight);
            // upperBaseY is the upper beam's lower edge. Example: an upper beam at y 40 with
            // beamHeight 12 gives 52, and a lower beam at y 50 is reached because 52 >= 50, so
            // both beams are cancelled; a lower beam at y 60 would leave both running.
            int upperBaseY = upperBeamSprite.getY() + beamHeight;
            int lowerBaseY = lowerBeamSprite.getY();
            if (upperBaseY >= lowerBaseY) {
                // Each removed layer lowers spriteCounts[0] by one, keeping the count equal to
                // what is present in mainLayer; the vectors are cleared only afterwards because
                // these loops read from them.
                for (int i = 0; i < game.gameCanvas.waveSprites.size(); ++i) {
                    Sprite remSprite = (Sprite)game.gameCanvas.waveSprites.elementAt(i);
                    game.gameCanvas.mainLayer.remove(remSprite);
                    game.gameCanvas.spriteCounts[0]--;
                }
                // Setting both statuses to -1 takes the beams out of every later branch that tests
                // for 1, including the boss beam range below, in this same tick.
                game.gameCanvas.beamStatus[0] = -1;
                game.gameCanvas.beamStatus[1] = -1;
                for (int i = 0; i < game.gameCanvas.waveSpritesB.size(); ++i) {
                    Sprite remSprite = (Sprite)game.gameCanvas.waveSpritesB.elementAt(i);
                    game.gameCanvas.mainLayer.remove(remSprite);
                    game.gameCanvas.spriteCounts[0]--;
                }
                game.gameCanvas.waveSprites.removeAllElements();
                game.gameCanvas.waveSpritesB.removeAllElements();
            }
        // Иначе если включен верхний луч
        } else if (game.gameCanvas.beamStatus[0] == 1) {
            // Если не включена защита
            if (game.gameCanvas.shieldTime == 0 && game.gameCanvas.player.type != 100) {
                // Перебираю все спрайты
                for (int i = 0; i < game.gameCanvas.waveSprites.size(); ++i) {
                    // Only visible beam segments count, and a hit needs one sprite's centre inside
                    // the other's box, not just touching edges.
                    Sprite s;
                       // Проверяем на видимость
                    if ((s = (Sprite)game.gameCanvas.waveSprites.elementAt(i)).isVisible()) {
                        // Проверяем на пересечение кадров
                        if (isCenterInside(s, game.gameCanvas.player.sprite)) {
                            // A beam hit is lethal whatever energy remains. Type 100 marks the
                            // player dead, which turns off the later player collision phases and
                            // triggers the power-up reset at the end of update.
                            game.gameCanvas.player.energy = 0;
                            game.gameCanvas.player.type = 100;
                            game.gameCanvas.lives--;
                            game.gameCanvas.player.timer = 0;
                            game.gameCanvas.player.sprite.setVisible(false);
                            game.gameCanvas.exhaustSprite.setVisible(false);
                            // Создаю анимацию взрыва юнита под попаданием луча
                            int explX = game.gameCanvas.player.x + game.gameCanvas.player.sprite.getWidth() / 2;
                            int explY = game.gameCanvas.player.y + game.gameCanvas.player.sprite.getHeight() / 2;
                            int playerX = explX - (game.gameCanvas.effectSprite.getWidth() / 2);
                            int playerY = explY - (game.gameCanvas.effectSprite.getHeight() / 2);
                            spawnEffect(playerX, playerY, 2, game.gameCanvas.player.variant);
                            // Stops after the first lethal segment so the player loses only one
                            // life per tick from the beam.
                            break;
                        }
                    }
                }
            }
        // иначе если включен нижний луч
        } else if (game.gameCanvas.beamStatus[1] == 1) {
            // With only the lower beam on, enemy bullets that touch it are destroyed; player
            // bullets, marked by active, pass through.
            for (int i = 0; i < game.gameCanvas.bullets.size(); ++i) {
                Enemy2 bullet = (Enemy2)game.gameCanvas.bullets.elementAt(i);
                // Если пуля не удалена и выпущена не игроком
                if (!bullet.removed && !bullet.active
                        // проверяем пересечение с нижним лучом (1)
                        && hitsBeam(bullet.sprite, 1)) {
                    // removed is set together with the layer removal so the bullet phase further
                    // down skips this bullet and does not take it out of mainLayer a second time.
                    bullet.removed = true;
                    game.gameCanvas.mainLayer.remove(bullet.sprite);
                    game.gameCanvas.spriteCounts[0]--;
                }
            }
            for (int i = 0; i < game.gameCanvas.enemies.size(); ++i) {
                // A living enemy that touches the lower beam dies at once, whatever its energy or
                // part hit points.
                Enemy enemy = (Enemy)game.gameCanvas.enemies.elementAt(i);
                if (!enemy.removed && enemy.type != 100
                        // проверяем пересечение с нижним лучом (1)
                        && hitsBeam(enemy.sprite, 1)) {
                    enemy.energy = 0;
                    // variant keeps the enemy's type before type is overwritten with the dead
                    // marker 100; the effect kind and the score below are taken from it.
                    enemy.variant = enemy.type;
                    enemy.type = 100;
                    enemy.timer = 0;
                    int explX = enemy.x + enemy.sprite.getWidth() / 2;
                    int explY = enemy.y + enemy.sprite.getHeight() / 2;
                    int enX = explX - game.gameCanvas.effectSprite.getWidth() / 2;
                    int enY = explY - game.gameCanvas.effectSprite.getHeight() / 2;
                    spawnEffect(enX, enY, 2, enemy.variant);
                    // Parts with positive hit points are still on the layer; each is removed,
                    // zeroed so it cannot be removed again, and subtracted from spriteCounts[2].
                    // Parts already at 0 or below are left alone.
                    for (int k = 0; k < enemy.spriteCount; ++k) {
                        if (enemy.spriteHits[k] > 0) {
                            enemy.spriteHits[k] = 0;
                            game.gameCanvas.mainLayer.remove(enemy.sprites[k]);
                            game.gameCanvas.spriteCounts[2]--;
                        }
                    }
                    // A negative variant is a boss type. killValue turns it into a
                    // level-based amount; any other variant is added as it is.
                    game.gameCanvas.killCount += killValue(enemy.variant);
                    game.gameCanvas.levelScore += scoreValue(enemy.variant);
                }
            }
        }
        // hostX and hostY are scratch coordinates shared by the boss and hostage phases below;
        // each use sets them first.
        int hostX = 0;
        int hostY = 0;
        // Fire counts as active when fireTimer is above 20; the boss phase uses the matching test
        // fireTimer < 21 to leave fire out.
        if (getGameCanvas().fireTimer > 20) {
            // Цикл по контейнеру врагов, по порядку
            for (int i = 0; i < getGameCanvas().enemies.size(); ++i) {
                Enemy enemy = (Enemy)getGameCanvas().enemies.elementAt(i);
                // Не удален и тип указывающий на активность
                if (!enemy.removed && enemy.type != 100
                        // Проверяю пересечение с огнём (2)
                        && hitsBeam(enemy.sprite, 2)) {
                    // Fire kills like the lower beam, except that frozen enemies are also counted,
                    // into rescuedType1 for types up to 4 and into rescuedType2 for higher types.
                    enemy.energy = 0;
                    if (enemy.frozen) {
                        if (enemy.type <= 4) {
                            getGameCanvas().rescuedType1++;
                        } else {
                            getGameCanvas().rescuedType2++;
                        }
                    }
                    enemy.variant = enemy.type;
                    enemy.type = 100;
                    enemy.timer = 0;
                    int explX = enemy.x + enemy.sprite.getWidth() / 2;
                    int explY = enemy.y + enemy.sprite.getHeight() / 2;
                    int enemyX = explX - getGameCanvas().effectSprite.getWidth() / 2;
                    int enemyY = explY - getGameCanvas().effectSprite.getHeight() / 2;
                    spawnEffect(enemyX, enemyY, 2, enemy.variant);
                    for (int k = 0; k < enemy.spriteCount; ++k) {
                        if (enemy.spriteHits[k] > 0) {
                            enemy.spriteHits[k] = 0;
                            getGameCanvas().mainLayer.remove(enemy.sprites[k]);
                            getGameCanvas().spriteCounts[2]--;
                        }
                    }
                    getGameCanvas().killCount += killValue(enemy.variant);
                    getGameCanvas().levelScore += scoreValue(enemy.variant);
                }
            }
        }
        // Попадание лучей (1) и огня (2) по частям босса
        int bossHits = 0;
        // Each boss part with positive hit points can take damage from the lower beam, the fire,
        // or both in one tick.
        if (getGameCanvas().boss != null) {
            if (getGameCanvas().boss.type != 100) {
                // start and stop bound the beams tested: 1 is the lower beam, 2 is fire. Example:
                // lower beam on and fireTimer 10 give 1 to 1, beam only; beam off and fireTimer 30
                // give 2 to 2, fire only; both on give 1 to 2; both off give start 2 and stop 1,
                // so the loop does not run.
                int start = (getGameCanvas().beamStatus[1] == 1) ? 1 : 2;
                int stop = (getGameCanvas().fireTimer < 21) ? 1 : 2;
                for (int beam = start; beam <= stop; ++beam) {
                    for (int i = 0; i < getGameCanvas().boss.sprites.length; ++i) {
                        if (getGameCanvas().boss.spriteHits[i] > 0
                                && hitsBeam(getGameCanvas().boss.sprites[i], beam)) {
                            // The beam removes 10 hit points per part per tick and records a boss
                            // hit; fire removes 2 and records none. Example: a part at 15 drops to
                            // 5 under the beam alone, or to 3 under beam and fire together.
                            if (beam == 1) {
                                getGameCanvas().boss.spriteHits[i] -= 10;
                                ++bossHits;
                            } else {
                                getGameCanvas().boss.spriteHits[i] -= 2;
                            }
                            // A surviving part gets a small type 1 effect centred on the part's
                            // top-left corner rather than on its centre.
                            if (getGameCanvas().boss.spriteHits[i] > 0) {
                                hostX = getGameCanvas().boss.sprites[i].getX();
                                hostY = getGameCanvas().boss.sprites[i].getY();
                                spawnEffect(hostX - getGameCanvas().effectSprite.getWidth() / 2,
                                        hostY - getGameCanvas().effectSprite.getHeight() / 2,
                                        1, getGameCanvas().boss.type);
                            } else {
                                // A destroyed part is clamped to 0, taken off the layer and its
                                // slot set to null. The total it is subtracted from depends on the
                                // boss type: -1 uses spriteCounts[1], -2 uses [0], -3 uses [2].
                                getGameCanvas().boss.spriteHits[i] = 0;
                                getGameCanvas().mainLayer.remove(getGameCanvas().boss.sprites[i]);
                                hostX = getGameCanvas().boss.sprites[i].getX();
                                hostY = getGameCanvas().boss.sprites[i].getY();
                                spawnEffect(hostX - getGameCanvas().effectSprite.getWidth() / 2,
                                        hostY - getGameCanvas().effectSprite.getHeight() / 2,
                                        1, getGameCanvas().boss.type);
                                getGameCanvas().boss.sprites[i] = null;
                                switch (getGameCanvas().boss.type) {
                                    case -1: {
                                        getGameCanvas().spriteCounts[1]--;
                                        break;
                                    }
                                    case -2: {
                                        getGameCanvas().spriteCounts[0]--;
                                        break;
                                    }
                                    case -3: {
                                        getGameCanvas().spriteCounts[2]--;
                                        break;
                                    }
                                }
                                // For boss type -2 the body sprite is taken off and put back
                                // together with a wreck chosen by part index, where indexes 2 and
                                // 3 share one wreck. spriteHits becomes -1 so the wreck fails
                                // every > 0 test and is never hit or counted as alive again.
                                if (getGameCanvas().boss.type == -2) {
                                    getGameCanvas().mainLayer.remove(getGameCanvas().boss.sprite);
                                    getGameCanvas().spriteCounts[0]--;
                                    getGameCanvas().boss.spriteHits[i] = -1;
                                    switch (i) {
                                        case 0: {
                                            getGameCanvas().boss.sprites[i] = getGameCanvas().boss2Wreck3Sprite;
                                            break;
                                        }
                                        case 1: {
                                            getGameCanvas().boss.sprites[i] = getGameCanvas().boss2Wreck4Sprite;
                                            break;
                                        }
                                        case 2:
                                        case 3: {
                                            getGameCanvas().boss.sprites[i] = getGameCanvas().boss2Wreck1Sprite;
                                            break;
                                        }
                                        case 4: {
                                            getGameCanvas().boss.sprites[i] = getGameCanvas().boss2Wreck2Sprite;
                                            break;
                                        }
                                    }
                                    // In a LayerManager lower indexes are drawn on top. When
                                    // layers counted in spriteCounts[1] or [2] exist, the wreck
                                    // and the body go in at indexes spriteCounts[0] and
                                    // spriteCounts[0] + 1; otherwise both are appended at the
                                    // back.
                                    if (getGameCanvas().spriteCounts[1] + getGameCanvas().spriteCounts[2] > 0) {
                                        getGameCanvas().mainLayer.insert(getGameCanvas().boss.sprites[i], getGameCanvas().spriteCounts[0]);
                                        getGameCanvas().mainLayer.insert(getGameCanvas().boss.sprite, getGameCanvas().spriteCounts[0] + 1);
                                    } else {
                                        getGameCanvas().mainLayer.append(getGameCanvas().boss.sprites[i]);
                                        getGameCanvas().mainLayer.append(getGameCanvas().boss.sprite);
                                    }
                                    // The wreck is drawn from the boss origin, and spriteCounts[0]
                                    // grows by 2 for the two layers just added, balancing the two
                                    // decrements above.
                                    int goX = getGameCanvas().boss.x;
                                    int goY = getGameCanvas().boss.y;
                                    getGameCanvas().boss.sprites[i].setPosition(goX, goY);
                                    getGameCanvas().spriteCounts[0] += 2;
                                }
                                // Boss type -3 follows the same swap, with wrecks for part indexes
                                // 0 to 2, always appended at the back, and with the two new layers
                                // counted in spriteCounts[2] against its two decrements above.
                                if (getGameCanvas().boss.type == -3) {
                                    getGameCanvas().mainLayer.remove(getGameCanvas().boss.sprite);
                                    getGameCanvas().spriteCounts[2]--;
                                    getGameCanvas().boss.spriteHits[i] = -1;
                                    switch (i) {
                                        case 0: {
                                            getGameCanvas().boss.sprites[i] = getGameCanvas().boss3Wreck2Sprite;
                                            break;
                                        }
                                        case 2: {
                                            getGameCanvas().boss.sprites[i] = getGameCanvas().boss3Wreck1Sprite;
                                            break;
                                        }
                                        case 1: {
                                            getGameCanvas().boss.sprites[i] = getGameCanvas().boss3Wreck3Sprite;
                                            break;
                                        }
                                    }
                                    getGameCanvas().mainLayer.append(getGameCanvas().boss.sprites[i]);
                                    getGameCanvas().mainLayer.append(getGameCanvas().boss.sprite);
                                    int goX = getGameCanvas().boss.x;
                                    int goY = getGameCanvas().boss.y;
                                    getGameCanvas().boss.sprites[i].setPosition(goX, goY);
                                    getGameCanvas().spriteCounts[2] += 2;
                                }
                                // Leaves the part loop after the first destroyed part, so each
                                // beam destroys at most one part per tick; the next beam in the
                                // outer loop still runs.
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Any lower-beam hit on the boss moves beamStatus[1] from 1 to 2, so from the next tick
        // on, the lower-beam branches, which test for 1, no longer apply.
        if (bossHits > 0) {
            getGameCanvas().beamStatus[1] = 2;
        }
        // The boss is alive while any part keeps positive hit points; parts at 0 or at the wreck
        // marker -1 do not count.
        boolean bossAlive = false;
        if (getGameCanvas().boss != null && getGameCanvas().boss.type != 100) {
            for (int i2 = 0; i2 < getGameCanvas().boss.sprites.length; ++i2) {
                if (getGameCanvas().boss.spriteHits[i2] > 0) {
                    bossAlive = true;
                    break;
                }
            }
            if (!bossAlive) {
                // The boss dies like an enemy: variant keeps its old type for scoring and type
                // becomes 100.
                getGameCanvas().boss.energy = 0;
                getGameCanvas().boss.variant = getGameCanvas().boss.type;
                getGameCanvas().boss.type = 100;
                getGameCanvas().boss.timer = 0;
                int x = getGameCanvas().boss.x;
                int y = getGameCanvas().boss.y;
                int bossWidth = getGameCanvas().boss.sprite.getWidth();
                int bossHeight = getGameCanvas().boss.sprite.getHeight();
                int explWidth = getGameCanvas().effectSprite.getWidth();
                int explHeight = getGameCanvas().effectSprite.getHeight();
                // Five large effects go at the top centre, at the middle of the left and right
                // edges, and at a quarter and three quarters along the bottom. Example: a boss at
                // (100, 50) sized 80 by 60 with a 20 by 20 effect gives (130, 50), (100, 70),
                // (160, 70), (110, 90) and (150, 90).
                for (int j = 0; j < 5; ++j) {
                    switch (j) {
                        case 0: {
                            hostX = x + bossWidth / 2 - explWidth / 2;
                            hostY = y;
                            break;
                        }
                        case 1: {
                            hostX = x;
                            hostY = y + bossHeight / 2 - explHeight / 2;
                            break;
                        }
                        case 2: {
                            hostX = x + bossWidth - explWidth;
                            hostY = y + bossHeight / 2 - explHeight / 2;
                            break;
                        }
                        case 3: {
                            hostX = x + bossWidth / 4 - explWidth / 2;
                            hostY = y + bossHeight - explHeight;
                            break;
                        }
                        case 4: {
                            hostX = x + bossWidth * 3 / 4 - explWidth / 2;
                            hostY = y + bossHeight - explHeight;
                            break;
                        }
                    }
                    spawnEffect(hostX, hostY, 3, getGameCanvas().boss.variant);
                }
                // Example: with levelIndex 4 a boss adds (4 % 3 + 1) * 100 = 200 to both killCount
                // and levelScore.
                getGameCanvas().killCount += killValue(getGameCanvas().boss.variant);
                getGameCanvas().levelScore += scoreValue(getGameCanvas().boss.variant);
            }
        }
        // explWidth is declared here for the bullet and ramming phases below, which reuse it as a
        // scratch coordinate.
        int explWidth;
        // Each living bullet gathers a hit count in hits, and any hit removes the bullet at the
        // end of its iteration; bullets already removed by the lower beam are skipped through
        // removed.
        for (int j = 0; j < getGameCanvas().bullets.size(); ++j) {
            Enemy2 bullet = (Enemy2)getGameCanvas().bullets.elementAt(j);
            if (!bullet.removed) {
                int hits = 0;
                // active marks a player bullet, which can hit hostages, enemies and the boss; any
                // other bullet can only hit the player.
                if (bullet.active) {
                    for (int k = 0; k < getGameCanvas().hostages.length; ++k) {
                        if (getGameCanvas().hostages[k] != null) {
                            // A player bullet that hits a hostage in state 1 moves it to state 2,
                            // shows its shadow and costs 10 points, floored at 0. Example: a
                            // levelScore of 6 becomes 0, not -4.
                            if (getGameCanvas().hostages[k].state == 1) {
                                if (intersects(getGameCanvas().hostages[k].sprite, bullet.sprite)) {
                                    getGameCanvas().hostages[k].state = 2;
                                    getGameCanvas().hostages[k].shadow.setVisible(true);
                                    ++hits;
                                    getGameCanvas().levelScore = Math.max(getGameCanvas().levelScore - 10, 0);
                                }
                            }
                        }
                    }
                    for (int k = 0; k < getGameCanvas().enemies.size(); ++k) {
                        Enemy e;
                        if (!(e = (Enemy)getGameCanvas().enemies.elementAt(k)).removed && e.type != 100) {
                            // Enemies with parts are damaged part by part; their body sprite
                            // itself is not tested.
                            if (e.spriteCount > 0) {
                                for (int mp = 0; mp < e.sprites.length; ++mp) {
                                    if (e.spriteHits[mp] > 0 && intersects(bullet.sprite, e.sprites[mp])) {
                                        // Each hit removes bullet.stepCount hit points. Example: a
                                        // part at 5 hit with stepCount 2 drops to 3 and shows a
                                        // small effect at the bullet position; a part at 2 or
                                        // below would be destroyed.
                                        e.spriteHits[mp] -= bullet.stepCount;
                                        if (e.spriteHits[mp] > 0) {
                                            int explX = bullet.posX;
                                            int explY = bullet.posY;
                                            spawnEffect(explX - getGameCanvas().effectSprite.getWidth() / 2, explY - getGameCanvas().effectSprite.getHeight() / 2, 1, e.type);
                                            ++hits;
                                        } else {
                                            e.spriteHits[mp] = 0;
                                            getGameCanvas().mainLayer.remove(e.sprites[mp]);
                                            // Only for enemy types 5 to 7 is a destroyed part
                                            // subtracted from spriteCounts[2]; for other types the
                                            // count stays as it is.
                                            switch (e.type) {
                                                case 5:
                                                case 6:
                                                case 7: {
                                                    getGameCanvas().spriteCounts[2]--;
                                                    break;
                                                }
                                            }
                                            e.sprites[mp] = null;
                                            int explX = bullet.posX;
                                            int explY = bullet.posY;
                                            spawnEffect(explX - getGameCanvas().effectSprite.getWidth() / 2, explY - getGameCanvas().effectSprite.getHeight() / 2, 1, e.type);
                                            // Stops testing this enemy's parts once one of them is
                                            // destroyed.
                                            break;
                                        }
                                    }
                                }
                                // The enemy dies once no part keeps positive hit points; this
                                // check runs for every living multi-part enemy each time a player
                                // bullet is processed, not only for the one just hit.
                                boolean killed = true;
                                for (int mp = 0; mp < e.sprites.length; ++mp) {
                                    if (e.spriteHits[mp] > 0) {
                                        killed = false;
                                        break;
                                    }
                                }
                                if (killed) {
                                    e.energy = 0;
                                    if (e.frozen) {
                                        if (e.type <= 4) {
                                            getGameCanvas().rescuedType1++;
                                        } else {
                                            getGameCanvas().rescuedType2++;
                                        }
                                    }
                                    e.variant = e.type;
                                    e.type = 100;
                                    e.timer = 0;
                                    int explX = e.x + e.sprite.getWidth() / 2;
                                    int explY = e.y + e.sprite.getHeight() / 2;
                                    spawnEffect(explX - getGameCanvas().effectSprite.getWidth() / 2, explY - getGameCanvas().effectSprite.getHeight() / 2, 2, e.variant);
                                }
                            } else if (intersects(bullet.sprite, e.sprite)) {
                                // A single-sprite enemy loses bullet.stepCount energy. At 0 or
                                // below it dies with a large effect at its centre; otherwise it
                                // gets a small effect at the bullet position. Example: energy 5
                                // and stepCount 2 leave 3, while energy 2 dies.
                                e.energy -= bullet.stepCount;
                                if (e.energy <= 0) {
                                    e.energy = 0;
                                    if (e.frozen) {
                                        if (e.type <= 4) {
                                            getGameCanvas().rescuedType1++;
                                        } else {
                                            getGameCanvas().rescuedType2++;
                                        }
                                    }
                                    e.variant = e.type;
                                    e.type = 100;
                                    e.timer = 0;
                                    int explX = e.x + e.sprite.getWidth() / 2;
                                    int explY = e.y + e.sprite.getHeight() / 2;
                                    spawnEffect(explX - getGameCanvas().effectSprite.getWidth() / 2, explY - getGameCanvas().effectSprite.getHeight() / 2, 2, e.variant);
                                } else {
                                    int explX = bullet.posX;
                                    int explY = bullet.posY;
                                    spawnEffect(explX - getGameCanvas().effectSprite.getWidth() / 2, explY - getGameCanvas().effectSprite.getHeight() / 2, 1, e.type);
                                }
                                ++hits;
                            }
                            // type is 100 here only when this bullet killed the enemy, since dead
                            // enemies were filtered out above, so each kill is scored once.
                            if (e.type == 100) {
                                getGameCanvas().killCount += killValue(e.variant);
                                getGameCanvas().levelScore += scoreValue(e.variant);
                            }
                        }
                    }
                    // Boss parts take bullet damage the same way as enemy parts, and a destroyed
                    // part gets the same wreck handling by boss type as in the beam phase.
                    if (getGameCanvas().boss != null && getGameCanvas().boss.type != 100) {
                        for (int mp = 0; mp < getGameCanvas().boss.sprites.length; ++mp) {
                            if (getGameCanvas().boss.spriteHits[mp] > 0) {
                                if (intersects(getGameCanvas().boss.sprites[mp], bullet.sprite)) {
                                    getGameCanvas().boss.spriteHits[mp] -= bullet.stepCount;
                                    if (getGameCanvas().boss.spriteHits[mp] > 0) {
                                        int explX = bullet.posX;
                                        int explY = bullet.posY;
                                        spawnEffect(explX - getGameCanvas().effectSprite.getWidth() / 2, explY - getGameCanvas().effectSprite.getHeight() / 2, 1, getGameCanvas().boss.type);
                                        ++hits;
                                    } else {
                                        getGameCanvas().boss.spriteHits[mp] = 0;
                                        getGameCanvas().mainLayer.remove(getGameCanvas().boss.sprites[mp]);
                                        getGameCanvas().boss.sprites[mp] = null;
                                        switch (getGameCanvas().boss.type) {
                                            case -1: {
                                                getGameCanvas().spriteCounts[1]--;
                                                break;
                                            }
                                            case -2: {
                                                getGameCanvas().spriteCounts[0]--;
                                                break;
                                            }
                                            case -3: {
                                                getGameCanvas().spriteCounts[2]--;
                                                break;
                                            }
                                        }
                                        if (getGameCanvas().boss.type == -2) {
                                            getGameCanvas().mainLayer.remove(getGameCanvas().boss.sprite);
                                            getGameCanvas().spriteCounts[0]--;
                                            getGameCanvas().boss.spriteHits[mp] = -1;
                                            switch (mp) {
                                                case 0: {
                                                    getGameCanvas().boss.sprites[mp] = getGameCanvas().boss2Wreck3Sprite;
                                                    break;
                                                }
                                                case 1: {
                                                    getGameCanvas().boss.sprites[mp] = getGameCanvas().boss2Wreck4Sprite;
                                                    break;
                                                }
                                                case 2:
                                                case 3: {
                                                    getGameCanvas().boss.sprites[mp] = getGameCanvas().boss2Wreck1Sprite;
                                                    break;
                                                }
                                                case 4: {
                                                    getGameCanvas().boss.sprites[mp] = getGameCanvas().boss2Wreck2Sprite;
                                                    break;
                                                }
                                            }
                                            if (getGameCanvas().spriteCounts[1] + getGameCanvas().spriteCounts[2] > 0) {
                                                getGameCanvas().mainLayer.insert(getGameCanvas().boss.sprites[mp], getGameCanvas().spriteCounts[0]);
                                                getGameCanvas().mainLayer.insert(getGameCanvas().boss.sprite, getGameCanvas().spriteCounts[0] + 1);
                                            } else {
                                                getGameCanvas().mainLayer.append(getGameCanvas().boss.sprites[mp]);
                                                getGameCanvas().mainLayer.append(getGameCanvas().boss.sprite);
                                            }
                                            int goX = getGameCanvas().boss.x;
                                            int goY = getGameCanvas().boss.y;
                                            getGameCanvas().boss.sprites[mp].setPosition(goX, goY);
                                            getGameCanvas().spriteCounts[0] += 2;
                                        }
                                        if (getGameCanvas().boss.type == -3) {
                                            getGameCanvas().mainLayer.remove(getGameCanvas().boss.sprite);
                                            getGameCanvas().spriteCounts[2]--;
                                            getGameCanvas().boss.spriteHits[mp] = -1;
                                            switch (mp) {
                                                case 0: {
                                                    getGameCanvas().boss.sprites[mp] = getGameCanvas().boss3Wreck2Sprite;
                                                    break;
                                                }
                                                case 2: {
                                                    getGameCanvas().boss.sprites[mp] = getGameCanvas().boss3Wreck1Sprite;
                                                    break;
                                                }
                                                case 1: {
                                                    getGameCanvas().boss.sprites[mp] = getGameCanvas().boss3Wreck3Sprite;
                                                    break;
                                                }
                                            }
                                            getGameCanvas().mainLayer.append(getGameCanvas().boss.sprites[mp]);
                                            getGameCanvas().mainLayer.append(getGameCanvas().boss.sprite);
                                            int goX = getGameCanvas().boss.x;
                                            int goY = getGameCanvas().boss.y;
                                            getGameCanvas().boss.sprites[mp].setPosition(goX, goY);
                                            getGameCanvas().spriteCounts[2] += 2;
                                        }
                                        // After the part is destroyed, one more small effect is
                                        // placed at the bullet position, and the loop stops at
                                        // this part.
                                        int explX = bullet.posX;
                                        int explY = bullet.posY;
                                        spawnEffect(explX - getGameCanvas().effectSprite.getWidth() / 2, explY - getGameCanvas().effectSprite.getHeight() / 2, 1, getGameCanvas().boss.type);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // The alive check is repeated after every player bullet, so a boss finished by
                    // this bullet dies, explodes and is scored at once, and later bullets see type
                    // 100 and skip it.
                    bossAlive = false;
                    if (getGameCanvas().boss != null && getGameCanvas().boss.type != 100) {
                        for (int mp = 0; mp < getGameCanvas().boss.sprites.length; ++mp) {
                            if (getGameCanvas().boss.spriteHits[mp] > 0) {
                                bossAlive = true;
                                break;
                            }
                        }
                        if (!bossAlive) {
                            getGameCanvas().boss.energy = 0;
                            getGameCanvas().boss.variant = getGameCanvas().boss.type;
                            getGameCanvas().boss.type = 100;
                            getGameCanvas().boss.timer = 0;
                            int x = getGameCanvas().boss.x;
                            int y = getGameCanvas().boss.y;
                            int bossWidth = getGameCanvas().boss.sprite.getWidth();
                            int bossHeight = getGameCanvas().boss.sprite.getHeight();
                            // explWidth2 is a separate name because explWidth is already declared
                            // in the enclosing scope.
                            int explWidth2 = getGameCanvas().effectSprite.getWidth();
                            int explHeight = getGameCanvas().effectSprite.getHeight();
                            for (int mp = 0; mp < 5; ++mp) {
                                int explX = 0;
                                int explY = 0;
                                switch (mp) {
                                    case 0: {
                                        explX = x + bossWidth / 2 - explWidth2 / 2;
                                        explY = y;
                                        break;
                                    }
                                    case 1: {
                                        explX = x;
                                        explY = y + bossHeight / 2 - explHeight / 2;
                                        break;
                                    }
                                    case 2: {
                                        explX = x + bossWidth - explWidth2;
                                        explY = y + bossHeight / 2 - explHeight / 2;
                                        break;
                                    }
                                    case 3: {
                                        explX = x + bossWidth / 4 - explWidth2 / 2;
                                        explY = y + bossHeight - explHeight;
                                        break;
                                    }
                                    case 4: {
                                        explX = x + bossWidth * 3 / 4 - explWidth2 / 2;
                                        explY = y + bossHeight - explHeight;
                                        break;
                                    }
                                }
                                spawnEffect(explX, explY, 3, getGameCanvas().boss.variant);
                            }
                            getGameCanvas().killCount += killValue(getGameCanvas().boss.variant);
                            getGameCanvas().levelScore += scoreValue(getGameCanvas().boss.variant);
                        }
                    }
                } else if (getGameCanvas().player.type != 100) {
                    // An enemy bullet touching the living player counts as a hit even under the
                    // shield, so the bullet is still removed; the shield blocks only the energy
                    // loss and the small effect.
                    if (intersects(getGameCanvas().player.sprite, bullet.sprite)) {
                        ++hits;
                        if (getGameCanvas().shieldTime == 0) {
                            getGameCanvas().player.energy -= bullet.stepCount;
                        }
                        // Example: energy 3 hit with stepCount 2 leaves 1 and the player survives;
                        // a second hit gives -1, which is clamped to 0, and the player dies.
                        if (getGameCanvas().player.energy <= 0) {
                            getGameCanvas().player.energy = 0;
                            getGameCanvas().player.type = 100;
                            getGameCanvas().lives--;
                            getGameCanvas().player.timer = 0;
                            getGameCanvas().player.sprite.setVisible(false);
                            getGameCanvas().exhaustSprite.setVisible(false);
                            int explX = getGameCanvas().player.x + getGameCanvas().player.sprite.getWidth() / 2;
                            int explY = getGameCanvas().player.y + getGameCanvas().player.sprite.getHeight() / 2;
                            int playerX = explX - getGameCanvas().effectSprite.getWidth() / 2;
                            int playerY = explY - getGameCanvas().effectSprite.getHeight() / 2;
                            spawnEffect(playerX, playerY, 2, getGameCanvas().player.variant);
                        } else {
                            int explX = bullet.posX;
                            int explY = bullet.posY;
                            // explWidth and explHeight hold the effect's top-left position here:
                            // the bullet point minus half the effect size.
                            explWidth = explX - getGameCanvas().effectSprite.getWidth() / 2;
                            int explHeight = explY - getGameCanvas().effectSprite.getHeight() / 2;
                            if (getGameCanvas().shieldTime == 0) {
                                spawnEffect(explWidth, explHeight, 1, getGameCanvas().player.type);
                            }
                        }
                    }
                }
                // A bullet with any hit leaves the layer and spriteCounts[0]; a bullet with none
                // stays for the next tick.
                if (hits > 0) {
                    bullet.removed = true;
                    getGameCanvas().mainLayer.remove(bullet.sprite);
                    getGameCanvas().spriteCounts[0]--;
                }
            }
        }
        // Contact damage is checked only while the player is alive.
        if (getGameCanvas().player.type != 100) {
            for (int i = 0; i < getGameCanvas().enemies.size(); ++i) {
                Enemy enemy = (Enemy)getGameCanvas().enemies.elementAt(i);
                // Only enemy types 1 to 4 ram, and only when one sprite's centre lies inside the
                // other's box.
                if (!enemy.removed && enemy.type > 0 && enemy.type < 5 &&
                        isCenterInside(getGameCanvas().player.sprite, enemy.sprite)) {
                    // Ramming costs the player the enemy's remaining strength: its energy plus the
                    // hit points of all parts. Example: energy 3 and parts at 2, 0 and 5 cost 10,
                    // so a player at 25 drops to 15; with the shield on no energy is lost.
                    int hits = enemy.energy;
                    if (enemy.spriteCount > 0) {
                        for (int k = 0; k < enemy.sprites.length; ++k) {
                            hits += enemy.spriteHits[k];
                        }
                    }
                    if (getGameCanvas().shieldTime == 0) {
                        getGameCanvas().player.energy -= hits;
                    }
                    if (getGameCanvas().player.energy <= 0) {
                        getGameCanvas().player.energy = 0;
                        getGameCanvas().player.type = 100;
                        getGameCanvas().lives--;
                        getGameCanvas().player.timer = 0;
                        getGameCanvas().player.sprite.setVisible(false);
                        int x = getGameCanvas().player.x + getGameCanvas().player.sprite.getWidth() / 2;
                        explWidth = getGameCanvas().player.y + getGameCanvas().player.sprite.getHeight() / 2;
                        int playerX2 = x - getGameCanvas().effectSprite.getWidth() / 2;
                        int playerY2 = explWidth - getGameCanvas().effectSprite.getHeight() / 2;
                        spawnEffect(playerX2, playerY2, 2, getGameCanvas().player.variant);
                    } else {
                        // The small effect for a ram the player survives is centred on the enemy's
                        // top-left corner.
                        int explX = enemy.x;
                        int explY = enemy.y;
                        spawnEffect(explX - getGameCanvas().effectSprite.getWidth() / 2, explY - getGameCanvas().effectSprite.getHeight() / 2, 1, getGameCanvas().player.type);
                    }
                    // The ramming enemy is always destroyed and scored, whether or not the player
                    // survives.
                    enemy.energy = 0;
                    if (enemy.frozen) {
                        if (enemy.type <= 4) {
                            getGameCanvas().rescuedType1++;
                        } else {
                            getGameCanvas().rescuedType2++;
                        }
                    }
                    enemy.variant = enemy.type;
                    enemy.type = 100;
                    enemy.timer = 0;
                    int x = enemy.x + enemy.sprite.getWidth() / 2;
                    int y = enemy.y + enemy.sprite.getHeight() / 2;
                    spawnEffect(x - getGameCanvas().effectSprite.getWidth() / 2,
                            y - getGameCanvas().effectSprite.getHeight() / 2, 2, enemy.variant);
                    getGameCanvas().killCount += killValue(enemy.variant);
                    getGameCanvas().levelScore += scoreValue(enemy.variant);
                    // Once the player has died, no further enemy is checked in this loop.
                    if (getGameCanvas().player.type == 100) {
                        break;
                    }
                }
            }
            // Touching the boss body kills the player at once; unlike bullet and ram damage, this
            // path has no shield test.
            if (getGameCanvas().boss != null &&
                    getGameCanvas().boss.type != 100 &&
                    isCenterInside(getGameCanvas().player.sprite, getGameCanvas().boss.sprite)) {
                getGameCanvas().player.energy = 0;
                getGameCanvas().player.type = 100;
                getGameCanvas().lives--;
                getGameCanvas().player.timer = 0;
                getGameCanvas().player.sprite.setVisible(false);
                int bossX = getGameCanvas().player.x + getGameCanvas().player.sprite.getWidth() / 2;
                int bossY = getGameCanvas().player.y + getGameCanvas().player.sprite.getHeight() / 2;
                final int playerX3 = bossX - getGameCanvas().effectSprite.getWidth() / 2;
                final int playerY3 = bossY - getGameCanvas().effectSprite.getHeight() / 2;
                spawnEffect(playerX3, playerY3, 2, getGameCanvas().player.variant);
            }
        }
        // Pickups are collected only by a living player, so a player who died earlier in this tick
        // collects none.
        if (getGameCanvas().player.type != 100) {
            for (int i = 0; i < getGameCanvas().hostages.length; ++i) {
                if (getGameCanvas().hostages[i] != null) {
                    if (getGameCanvas().hostages[i].state == 1
                            && isCenterInside(getGameCanvas().hostages[i].sprite, getGameCanvas().player.sprite)) {
                        // A saved hostage and its shadow leave the layer, and hostagesSaved grows
                        // by one.
                        getGameCanvas().hostagesSaved++;
                        getGameCanvas().spriteCounts[2]--;
                        getGameCanvas().mainLayer.remove(getGameCanvas().hostages[i].sprite);
                        getGameCanvas().mainLayer.remove(getGameCanvas().hostages[i].shadow);
                        hostX = getGameCanvas().hostages[i].sprite.getX();
                        hostY = getGameCanvas().hostages[i].sprite.getY();
                        // The first free timer slot starts a 40-tick marker at the hostage's
                        // screen position. That position is its world position minus the view
                        // offset.
                        for (int t = 0; t < 3; ++t) {
                            if (getGameCanvas().hostageTimer[t] == 0) {
                                getGameCanvas().hostageTimer[t] = 40;
                                getGameCanvas().hostageX[t] = hostX - getGameCanvas().viewX;
                                getGameCanvas().hostageY[t] = hostY - getGameCanvas().viewY;
                                break;
                            }
                        }
                        // The slot is cleared whether or not a marker timer was free, so each
                        // hostage is saved only once; with all three timers running, the hostage
                        // is saved but no marker appears.
                        getGameCanvas().hostages[i] = null;
                    }
                }
            }
            // Missiles here are pickups: any one touching the player is consumed.
            for (int i = 0; i < getGameCanvas().missiles.length; ++i) {
                if (getGameCanvas().missiles[i] != null && !getGameCanvas().missiles[i].removed) {
                    if (intersects(getGameCanvas().missiles[i].sprite, getGameCanvas().player.sprite)) {
                        // Kind 1 turns on doubleShot; kind 0 moves the player bullet frame up by
                        // one, stopping at frame 2. Example: frame 1 goes to 2, and frame 2 stays.
                        // Other kinds are consumed with no effect.
                        switch (getGameCanvas().missiles[i].kind) {
                            case 1: {
                                getGameCanvas().doubleShot = true;
                                break;
                            }
                            case 0: {
                                if (getGameCanvas().playerBulletSprite.getFrame() < 2) {
                                    getGameCanvas().playerBulletSprite.nextFrame();
                                    break;
                                }
                                break;
                            }
                        }
                        getGameCanvas().missiles[i].removed = true;
                        getGameCanvas().mainLayer.remove(getGameCanvas().missiles[i].sprite);
                        getGameCanvas().spriteCounts[0]--;
                    }
                }
            }
        }
        // While the player is dead the bullet frame returns to 0 and doubleShot is turned off, so
        // power-ups are lost with the life; this repeats on every tick the player stays at type
        // 100.
        if (getGameCanvas().player.type == 100) {
            getGameCanvas().playerBulletSprite.setFrame(0);
            getGameCanvas().doubleShot = false;
        }
    }

    /**
     * Returns true when a corner of either box lies strictly inside the other box. Boxes that only
     * share an edge do not meet, and crossing boxes where neither holds a corner of the other do
     * not meet either: a at (10, 0) sized 5 by 50 and b at (0, 20) sized 40 by 5 overlap, yet
     * every term fails.
     */
    private static boolean intersects(final Sprite a, final Sprite b) {
        final int bx = b.getX();
        final int by = b.getY();
        final int ax = a.getX();
        final int ay = a.getY();
        final int bw = b.getWidth();
        final int bh = b.getHeight();
        final int aw = a.getWidth();
        final int ah = a.getHeight();
        // The first four terms test a's corners against b, and the last four test b's corners
        // against a.
        return (bx < ax && by < ay && bx + bw > ax && by + bh > ay) || (bx < ax + aw && by < ay && bx + bw > ax + aw && by + bh > ay) || (bx < ax && by < ay + ah && bx + bw > ax && by + bh > ay + ah) || (bx < ax + aw && by < ay + ah && bx + bw > ax + aw && by + bh > ay + ah) || (ax < bx && ay < by && ax + aw > bx && ay + ah > by) || (ax < bx + bw && ay < by && ax + aw > bx + bw && ay + ah > by) || (ax < bx && ay < by + bh && ax + aw > bx && ay + ah > by + bh) || (ax < bx + bw && ay < by + bh && ax + aw > bx + bw && ay + ah > by + bh);
    }

    /**
     * Returns true when either box's centre, taken with integer halves, lies inside the other box
     * with edges included. Example: a at (0, 0) sized 10 by 10 has centre (5, 5), which lies on
     * the edge of b at (5, 5) sized 20 by 20, so the result is true.
     */
    private static boolean isCenterInside(final Sprite a, final Sprite b) {
        final int ax = a.getX();
        final int ay = a.getY();
        final int bx = b.getX();
        final int by = b.getY();
        final int aw = a.getWidth();
        final int ah = a.getHeight();
        final int bw = b.getWidth();
        final int bh = b.getHeight();
        final int acx = ax + aw / 2;
        final int acy = ay + ah / 2;
        final int bcx = bx + bw / 2;
        final int bcy = by + bh / 2;
        return (acx >= bx && acx <= bx + bw && acy >= by && acy <= by + bh) || (bcx >= ax && bcx <= ax + aw && bcy >= ay && bcy <= ay + ah);
    }

    /**
     * Reuses the first bomb whose state is 0 as a free slot. A new bomb is added only when none is
     * free. Either way the sprite goes in at layer index 2 and is counted in spriteCounts[0].
     */
    private void spawnEffect(final int x, final int y, final int type, final int t) {
        // type becomes the bomb's state, so it must not be 0 or the slot would read as free;
        // update passes 1 for hits, 2 for destroyed units and 3 for the boss burst, and t is
        // stored as the bomb's kind.
        Bomb bomb = null;
        int i;
        for (i = 0; i < getGameCanvas().bombs.size(); ++i) {
            if ((bomb = (Bomb)getGameCanvas().bombs.elementAt(i)).state == 0) {
                bomb.sprite = new Sprite(getGameCanvas().effectSprite);
                bomb.state = type;
                bomb.sprite.setPosition(x, y);
                getGameCanvas().mainLayer.insert(bomb.sprite, 2);
                bomb.tick = 0;
                bomb.kind = t;
                getGameCanvas().spriteCounts[0]++;
                break;
            }
        }
        // i equals the vector size only when the loop ran to the end without finding a free bomb,
        // because the break leaves i smaller; an empty bombs vector also lands here.
        if (i == getGameCanvas().bombs.size()) {
            bomb =  new Bomb(new Sprite(getGameCanvas().effectSprite), type);
            bomb.sprite.setPosition(x, y);
            getGameCanvas().mainLayer.insert(bomb.sprite, 2);
            bomb.tick = 0;
            bomb.kind = t;
            getGameCanvas().spriteCounts[0]++;
            getGameCanvas().bombs.addElement(bomb);
        }
        // Type 3 effects start on a random frame from 0 to 4, so effectSprite needs at least five
        // frames or setFrame throws.
        if (type == 3) {
            bomb.sprite.setFrame(random.nextInt(5));
        }
    }

    /**
     * Tests a sprite's box against the box of beam 0 from waveSprites, beam 1 from waveSpritesB,
     * or the fire for any other value, using the same corner terms as intersects.
     */
    private boolean hitsBeam(final Sprite sprite, final int beam) {
        final int sx = sprite.getX();
        final int sy = sprite.getY();
        final int sw = sprite.getWidth();
        final int sh = sprite.getHeight();
        int bx = 0;
        int bw = 0;
        int by = 0;
        int bh = 0;
        if (beam == 0) {
            // A beam spans beamStartX to beamEndX, with its y taken from the first segment sprite
            // and its height from laserSprite. Example: a start of 20 and an end of 180 give a
            // width of 160. The matching wave vector must not be empty.
            bx = getGameCanvas().beamStartX[beam];
            by = ((Sprite)getGameCanvas().waveSprites.elementAt(0)).getY();
            bh = getGameCanvas().laserSprite.getHeight();
            bw = getGameCanvas().beamEndX[beam] - getGameCanvas().beamStartX[beam];
        } else if (beam == 1) {
            bx = getGameCanvas().beamStartX[beam];
            by = ((Sprite)getGameCanvas().waveSpritesB.elementAt(0)).getY();
            bh = getGameCanvas().laserSprite.getHeight();
            bw = getGameCanvas().beamEndX[beam] - getGameCanvas().beamStartX[beam];
        } else {
            // The fire box starts at the last fire sprite. Its width is the bomb sprite's height,
            // and its height is the number of fire sprites times the bomb sprite's width. Example:
            // 3 fire sprites with a bomb sprite 16 wide and 10 high give a 10 by 48 box.
            bx = getGameCanvas().fireSprites[getGameCanvas().fireSprites.length - 1].getX();
            by = getGameCanvas().fireSprites[getGameCanvas().fireSprites.length - 1].getY();
            bw = getGameCanvas().bombSprite.getHeight();
            bh = getGameCanvas().fireSprites.length * getGameCanvas().bombSprite.getWidth();
        }
        // For fire only, two more terms accept any sprite whose horizontal span has an edge
        // strictly inside the fire's span, or the reverse, while its top lies above the fire's
        // bottom edge; no upper bound is tested. Example: fire at (50, 100) sized 10 by 48 has its
        // bottom at 148, and a 20 by 20 sprite at (55, 0) matches because 50 < 55 < 60 and 148 >
        // 0.
        return (bx < sx && by < sy && bx + bw > sx && by + bh > sy) || (bx < sx + sw && by < sy && bx + bw > sx + sw && by + bh > sy) || (bx < sx && by < sy + sh && bx + bw > sx && by + bh > sy + sh) || (bx < sx + sw && by < sy + sh && bx + bw > sx + sw && by + bh > sy + sh) || (sx < bx && sy < by && sx + sw > bx && sy + sh > by) || (sx < bx + bw && sy < by && sx + sw > bx + bw && sy + sh > by) || (sx < bx && sy < by + bh && sx + sw > bx && sy + sh > by + bh) || (sx < bx + bw && sy < by + bh && sx + sw > bx + bw && sy + sh > by + bh) || (beam == 2 && by + bh > sy && ((bx < sx && sx < bx + bw) || (bx < sx + sw && sx + sw < bx + bw))) || (beam == 2 && by + bh > sy && ((sx < bx && bx < sx + sw) || (sx < bx + bw && bx + bw < sx + sw)));
    }

    /**
     * A zero or positive value is returned unchanged; a negative one becomes 100, 200 or 300 as
     * levelIndex % 3 is 0, 1 or 2. Example: levelIndex 5 gives (2 + 1) * 100 = 300.
     */
    private int killValue(final int value) {
        int result = value;
        if (value < 0) {
            result = (getGameCanvas().levelIndex % 3 + 1) * 100;
        }
        return result;
    }

    /**
     * Uses the same rule as killValue and feeds levelScore instead of killCount.
     */
    private int scoreValue(final int value) {
        int result = value;
        if (value < 0) {
            result = (getGameCanvas().levelIndex % 3 + 1) * 100;
        }
        return result;
    }

}
