/*
 * Moves one enemy's logical position each frame by a speed chosen from its type and the level
 * score. Type 0 only rises. Types 4 and 6, and types 1, 2, 3 and 5 outside path mode, step in one
 * of eight fixed directions. Path-mode enemies and type 7 walk a Bresenham line toward a point
 * just ahead of the player. aim must run before any path movement, because it sets the deltas and
 * error term that moveAlongPath keeps updating across frames. Except for type 0, an enemy takes
 * its sprite off the main layer and lowers spriteCounts[0] when its position lands exactly on
 * targetX/targetY.
 */
import javax.microedition.lcdui.game.Sprite;

final class Enemy2 {
    public Sprite sprite;
    public int type;
    public int stepCount = 0;
    public boolean removed;
    public int posX = 0;
    public int posY = 0;
    /**
     * Must be assigned before update or aim, which read the canvas, the player and the input flags
     * through it.
     */
    public SkyWar game;
    private int targetX = 0;
    private int targetY = 0;
    private int startX = 0;
    private int startY = 0;
    private int deltaX;
    private int deltaY;
    /**
     * Decision variable of the line walk; aim seeds it and moveAlongPath changes it on each pixel
     * step, so it carries over between frames.
     */
    private int error;
    /**
     * Counts updates; for types other than 7 it resets every second update, and for type 7 every
     * fortieth.
     */
    public int frameTick = 0;
    public boolean active;
    /**
     * Unit steps for the eight directions indexed by dirIndex, going clockwise from right in
     * screen coordinates where y grows downward: 0 right, 2 down, 4 left, 6 up, with the odd
     * indexes as diagonals.
     */
    private int[] stepX = new int[]{1, 1, 0, -1, -1, -1, 0, 1};
    private int[] stepY = new int[]{0, 1, 1, 1, 0, -1, -1, -1};
    /**
     * For straight movers it selects the step direction; for type 7 it counts the re-aims, at most
     * two.
     */
    public int dirIndex = 0;
    public boolean pathMode = false;

    Enemy2(Sprite sprite, int type) {
        this.sprite = sprite;
        this.type = type;
        this.removed = false;
    }

    private Enemy getPlayer() {
        return this.game.gameCanvas.player;
    }

    /**
     * Pixels moved per update: a fixed value per type, and 0 for any type outside 0-7.
     */
    private int getSpeed() {
        int speed = 0;
        switch (this.type) {
            case 0:
                speed = 10;
                break;
            case 1:
                speed = 3;
                break;
            case 2:
                speed = 4;
                break;
            case 3:
                speed = 4;
                break;
            case 4:
                speed = 3;
                break;
            case 5:
                speed = 3;
                break;
            case 6:
                speed = 4;
                break;
            case 7:
                speed = 5;
        }

        // slower enemies while the score is low
        if (this.game.gameCanvas.levelScore <= 200) {
            // Integer two-thirds: 10 becomes 20/3 = 6, 5 becomes 3, and both 4 and 3 become 2.
            speed = (speed << 1) / 3;
        }

        return speed;
    }

    /**
     * Advances one frame; the speed read here is used only by type 0, since the movers fetch their
     * own.
     */
    public final void update() {
        int speed = this.getSpeed();
        ++this.frameTick;
        if (this.type != 0) {
            switch (this.type) {
                case 1:
                case 2:
                case 3:
                case 5:
                    if (this.pathMode) {
                        this.moveAlongPath();
                    } else {
                        this.moveStraight();
                    }
                    break;
                case 4:
                    this.moveStraight();
                    break;
                case 6:
                    this.moveStraight();
                    break;
                case 7:
                    this.moveStraight();
            }

            // Every second update the sprite advances its animation, and the enemy is removed if
            // it sits exactly on its target; type 7 is left out because moveStraight handles its
            // timing and removal.
            if (this.type != 7 && this.frameTick == 2) {
                this.sprite.nextFrame();
                this.frameTick = 0;
                if (this.posX == this.targetX && this.posY == this.targetY) {
                    this.game.gameCanvas.mainLayer.remove(this.sprite);
                    this.game.gameCanvas.spriteCounts[0]--;
                    this.removed = true;
                }
            }
        } else {
            // Type 0 only moves up the screen and is never removed here.
            this.posY -= speed;
        }

    }

    /**
     * Starts a new line walk from (x, y), which also becomes the removal target.
     */
    public final void aim(int x, int y) {
        this.targetX = x;
        this.targetY = y;
        int width = this.getPlayer().sprite.getWidth();
        int height = this.getPlayer().sprite.getHeight();
        // The aim point is the player's horizontal centre on its top edge, pushed half a sprite
        // further in each direction the player is moving, so the line leads a moving player.
        int aimX = this.getPlayer().x + width / 2;
        int aimY = this.getPlayer().y;
        if (this.game.gameCanvas.moveUp) {
            aimY -= height / 2;
        }

        if (this.game.gameCanvas.moveDown) {
            aimY += height / 2;
        }

        if (this.game.gameCanvas.moveLeft) {
            aimX -= width / 2;
        }

        if (this.game.gameCanvas.moveRight) {
            aimX += width / 2;
        }

        // initial Bresenham-style error term for the line towards the aim point
        this.deltaX = aimX - x;
        this.deltaY = aimY - y;
        // When either delta is zero, error keeps its old value; moveAlongPath then handles the
        // axis-aligned case through its deltaX or deltaY checks instead.
        if (this.deltaX != 0 && this.deltaY != 0) {
            // Each sign case picks its major axis by the larger absolute delta; for example, from
            // (0, 0) toward (10, 4) the x axis leads and error = 10 - 2*4 = 2.
            if (this.deltaX > 0 && this.deltaY > 0) {
                if (this.deltaX > this.deltaY) {
                    this.error = this.deltaX - 2 * this.deltaY;
                } else {
                    this.error = this.deltaY - 2 * this.deltaX;
                }
            } else if (this.deltaX > 0 && this.deltaY < 0) {
                if (this.deltaX > Math.abs(this.deltaY)) {
                    this.error = 2 * this.deltaY + this.deltaX;
                } else {
                    this.error = this.deltaY + 2 * this.deltaX;
                }
            } else if (this.deltaX < 0 && this.deltaY > 0) {
                if (Math.abs(this.deltaX) > this.deltaY) {
                    this.error = this.deltaX + 2 * this.deltaY;
                } else {
                    this.error = 2 * this.deltaX + this.deltaY;
                }
            } else if (Math.abs(this.deltaX) > Math.abs(this.deltaY)) {
                this.error = this.deltaX - 2 * this.deltaY;
            } else {
                this.error = this.deltaY - 2 * this.deltaX;
            }
        }

    }

    /**
     * Takes speed one-pixel steps along the line set by aim, always stepping the major axis and
     * stepping the minor axis when the error term calls for it; posX and posY are written only at
     * the end.
     */
    private void moveAlongPath() {
        int speed = this.getSpeed();
        int newX = 0;
        int newY = 0;
        newX = this.posX;
        newY = this.posY;
        int remaining;
        // A zero delta gives pure vertical or horizontal motion toward the aim point.
        if (this.deltaX == 0) {
            if (this.deltaY > 0) {
                for(remaining = speed; remaining > 0; --remaining) {
                    ++newY;
                }
            } else {
                for(remaining = speed; remaining > 0; --remaining) {
                    --newY;
                }
            }
        } else if (this.deltaY == 0) {
            if (this.deltaX > 0) {
                for(remaining = speed; remaining > 0; --remaining) {
                    ++newX;
                }
            } else {
                for(remaining = speed; remaining > 0; --remaining) {
                    --newX;
                }
            }
        } else if (this.deltaX != 0 && this.deltaY != 0) {
            // Continuing from (0, 0) toward (10, 4) at speed 3 with error 2: in step 1 error > 0,
            // so error becomes -6 and x becomes 1; in step 2 error becomes -6 - 8 + 20 = 6 and
            // both axes advance to (2, 1); in step 3 error becomes -2 and x becomes 3, ending at
            // (3, 1).
            if (this.deltaX > 0 && this.deltaY > 0) {
                if (this.deltaX > this.deltaY) {
                    for(remaining = speed; remaining > 0; --remaining) {
                        if (this.error > 0) {
                            this.error -= 2 * this.deltaY;
                        } else {
                            this.error = this.error - 2 * this.deltaY + 2 * this.deltaX;
                            ++newY;
                        }

                        ++newX;
                    }
                } else {
                    for(remaining = speed; remaining > 0; --remaining) {
                        if (this.error > 0) {
                            this.error -= 2 * this.deltaX;
                        } else {
                            this.error = this.error - 2 * this.deltaX + 2 * this.deltaY;
                            ++newX;
                        }

                        ++newY;
                    }
                }
            } else if (this.deltaX > 0 && this.deltaY < 0) {
                if (this.deltaX > Math.abs(this.deltaY)) {
                    for(remaining = speed; remaining > 0; --remaining) {
                        if (this.error > 0) {
                            this.error += 2 * this.deltaY;
                        } else {
                            this.error = this.error + 2 * this.deltaX + 2 * this.deltaY;
                            --newY;
                        }

                        ++newX;
                    }
                } else {
                    for(remaining = speed; remaining > 0; --remaining) {
                        if (this.error < 0) {
                            this.error += 2 * this.deltaX;
                        } else {
                            this.error = this.error + 2 * this.deltaX + 2 * this.deltaY;
                            ++newX;
                        }

                        --newY;
                    }
                }
            } else if (this.deltaX < 0 && this.deltaY > 0) {
                if (Math.abs(this.deltaX) > this.deltaY) {
                    for(remaining = speed; remaining > 0; --remaining) {
                        if (this.error < 0) {
                            this.error += 2 * this.deltaY;
                        } else {
                            this.error = this.error + 2 * this.deltaX + 2 * this.deltaY;
                            ++newY;
                        }

                        --newX;
                    }
                } else {
                    for(remaining = speed; remaining > 0; --remaining) {
                        if (this.error > 0) {
                            this.error += 2 * this.deltaX;
                        } else {
                            this.error = this.error + 2 * this.deltaX + 2 * this.deltaY;
                            --newX;
                        }

                        ++newY;
                    }
                }
            } else if (Math.abs(this.deltaX) > Math.abs(this.deltaY)) {
                for(remaining = speed; remaining > 0; --remaining) {
                    if (this.error < 0) {
                        this.error -= 2 * this.deltaY;
                    } else {
                        this.error = this.error + 2 * this.deltaX - 2 * this.deltaY;
                        --newY;
                    }

                    --newX;
                }
            } else {
                for(remaining = speed; remaining > 0; --remaining) {
                    if (this.error < 0) {
                        this.error -= 2 * this.deltaX;
                    } else {
                        this.error = this.error + 2 * this.deltaY - 2 * this.deltaX;
                        --newX;
                    }

                    --newY;
                }
            }
        }

        // The deltas stay fixed after aim, so the enemy keeps the same heading past the aim point
        // until aim runs again.
        this.posX = newX;
        this.posY = newY;
    }

    /**
     * Types other than 7 move speed pixels in the dirIndex direction; for example, dirIndex 1 at
     * speed 4 adds 4 to both posX and posY.
     */
    private void moveStraight() {
        int speed = this.getSpeed();
        if (this.type != 7) {
            this.posX += this.stepX[this.dirIndex] * speed;
            this.posY += this.stepY[this.dirIndex] * speed;
        } else {
            this.moveAlongPath();
            // On tick 40 of each cycle, type 7 re-aims at the player, up to two times while
            // dirIndex counts to 2; each re-aim starts from the current position, which also
            // becomes the new target.
            if (this.dirIndex < 2) {
                System.out.println(this.frameTick + " frame");
                if (this.frameTick == 40) {
                    System.out.println("vao de");
                    ++this.dirIndex;
                    this.aim(this.posX, this.posY);
                }
            }

            // Not on tick 40, where a re-aim has just set the target to the current position.
            if (this.frameTick > 0 && this.frameTick % 2 == 0 && this.frameTick != 40 && this.posX == this.targetX && this.posY == this.targetY) {
                this.game.gameCanvas.mainLayer.remove(this.sprite);
                this.game.gameCanvas.spriteCounts[0]--;
                this.removed = true;
            }

            // Restarts the 40-tick cycle here, since update never resets frameTick for type 7.
            if (this.frameTick == 40) {
                this.frameTick = 0;
            }
        }

    }
}
