/*
 * Models a moving game object on the play field, with optional gun sprites that carry their own
 * hit points. initSprites must run after game is set, because it reads gun sprites from
 * game.gameCanvas and splits energy among the guns. Callers then use one of the update or move
 * methods each frame. These step x and y along an eight-entry heading table, count calls in timer
 * and counter to pace animation and firing, and hand shots to gameCanvas.fireBullet. Setting type
 * to 100 marks the object destroyed, and each method then removes it, plays a death animation,
 * respawns it or flags the level as cleared.
 */
import java.util.Random;

import javax.microedition.lcdui.game.Sprite;

final class Enemy
{
	public Sprite sprite;
	public Sprite sprites[];
	/**
	 * In updateAnimation, chooses how many destroyed frames play once type becomes 100.
	 */
	public int variant;
	/**
	 * Selects the gun layout in initSprites and the firing cadence in updateAnimation; 100 means
	 * destroyed, and update turns 100 back into 0 on respawn.
	 */
	public int type;
	/**
	 * Before initSprites this holds the total hit points; afterwards it is 0 for negative types,
	 * or the division remainder for gun types 5, 6, 7 and 9.
	 */
	public int energy;
	/**
	 * Hit points for each entry of sprites; a gun only aims and fires while its value is above 0.
	 */
	public int spriteHits[];
	public int x;
	public int y;
	/**
	 * Set once the object has taken itself off mainLayer.
	 */
	public boolean removed;
	public SkyWar game;
	/**
	 * Current heading, used both as the index into dirX and dirY and as the sprite frame.
	 */
	public int frame;
	public boolean moved;
	public int spriteCount;
	/**
	 * Unit steps for headings 0 to 7, turning clockwise on screen where y grows downward: 0 is
	 * right, 2 down, 4 left, 6 up, and odd values are diagonals.
	 */
	private int dirX[] = {
		1, 1, 0, -1, -1, -1, 0, 1
	};
	private int dirY[] = {
		0, 1, 1, 1, 0, -1, -1, -1
	};
	/**
	 * Call counters that pace animation and firing; move paths 5 and 6 instead read timer as a
	 * side flag, 0 for one side and nonzero for the other.
	 */
	public int timer;
	public int counter;
	/**
	 * Step within the current movement script; each method gives the values its own meaning.
	 */
	public int phase;
	/**
	 * When true, updateFrame leaves each gun on its computed direction instead of advancing it one
	 * step.
	 */
	public boolean frozen;
	public int mode;
	public int phaseTimer;
	public int stepTimer;

	public Enemy(Sprite sprite, int type, int energy)
	{
		variant = 0;
		removed = false;
		frame = 0;
		moved = false;
		spriteCount = 0;
		timer = 0;
		counter = 0;
		phase = 0;
		frozen = false;
		this.sprite = sprite;
		this.type = type;
		this.energy = energy;
		removed = false;
	}

	/**
	 * Builds one sprite per gun and shares energy among them. Types without guns leave both arrays
	 * null, so they must never reach a method that reads spriteHits.
	 */
	public final void initSprites()
	{
		Sprite gunSprite = null;
		Sprite sideGunSprite = null;
		int share = 0;
		moved = false;
		switch(type)
		{
		case -3: 
			spriteCount = 3;
			break;

		case -2: 
			spriteCount = 5;
			gunSprite = game.gameCanvas.smallTurretSprite;
			break;

		case -1: 
			spriteCount = 3;
			gunSprite = game.gameCanvas.largeTurretSprite;
			sideGunSprite = game.gameCanvas.smallTurretSprite;
			break;

		case 5:
			spriteCount = 1;
			gunSprite = game.gameCanvas.smallTurretSprite;
			break;

		case 6:
			spriteCount = 1;
			gunSprite = game.gameCanvas.largeTurretSprite;
			break;

		case 7:
			spriteCount = 1;
			gunSprite = game.gameCanvas.smallTurretSprite;
			break;

		case 9:
			spriteCount = 2;
			gunSprite = game.gameCanvas.smallTurretSprite;
			break;

		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 8:
		case 10:
			spriteCount = 0;
			break;
		}
		// Drops arrays from an earlier call, so a changed type never keeps stale guns.
		if(sprites != null)
			sprites = null;
		if(spriteHits != null)
			spriteHits = null;
		if(spriteCount > 0)
		{
			sprites = new Sprite[spriteCount];
			spriteHits = new int[spriteCount];
			share = energy / spriteCount;
		}
		// Types 5, 6, 7 and 9 give each gun energy / spriteCount and subtract it: type 9 with
		// energy 25 gives 12 and 12 and keeps 1. Negative types skip this and are handled below,
		// while energy is still the full total.
		if(type >= 0 && gunSprite != null)
		{
			for(int j = 0; j < sprites.length; j++)
			{
				sprites[j] = new Sprite(gunSprite);
				spriteHits[j] = share;
				energy -= share;
			}

		}
		switch(type)
		{
		// The boss guns are the shared canvas sprites rather than copies, and each gets a third of
		// energy.
		case -3: 
			for(int k = 0; k < spriteCount; k++)
				spriteHits[k] = energy / spriteCount;

			sprites[0] = game.gameCanvas.boss3Gun1Sprite;
			sprites[1] = game.gameCanvas.boss3Gun2Sprite;
			sprites[2] = game.gameCanvas.boss3Gun3Sprite;
			energy = 0;
			break;

		case -2: 
			for(int l = 0; l < spriteCount; l++)
			{
				sprites[l] = new Sprite(gunSprite);
				spriteHits[l] = energy / spriteCount;
			}

			energy = 0;
			break;

		// The main gun gets half and the side guns a quarter each, so energy 100 gives 50, 25 and
		// 25.
		case -1: 
			sprites[0] = new Sprite(gunSprite);
			sprites[1] = new Sprite(sideGunSprite);
			sprites[2] = new Sprite(sideGunSprite);
			spriteHits[0] = energy / 2;
			spriteHits[1] = energy / 4;
			spriteHits[2] = energy / 4;
			energy = 0;
			break;
		}
	}

	/**
	 * Pixels per step: 5 for types 1 and 2, otherwise 0, and 3 for every type once the view is at
	 * most 200 wide.
	 */
	private int getSpeed()
	{
		int i = 0;
		switch(type)
		{
		case 1:
		case 2:
			i = 5;
			break;
		}
		if(getViewWidth() <= 200)
			i = 3;
		return i;
	}

	private int getViewWidth()
	{
		return game.gameCanvas.viewWidth;
	}

	private int getFieldX()
	{
		return game.gameCanvas.viewX;
	}

	private int getFieldY()
	{
		return game.gameCanvas.viewY;
	}

	private int getFieldWidth()
	{
		return game.gameCanvas.viewWidth;
	}

	private int getFieldHeight()
	{
		return game.gameCanvas.viewHeight;
	}

	public final void update()
	{
		if(type != 100)
		{
			// While alive, the exhaust sprite toggles on every second call.
			timer++;
			if(timer == 2)
			{
				boolean flag = game.gameCanvas.exhaustSprite.isVisible();
				game.gameCanvas.exhaustSprite.setVisible(!flag);
				timer = 0;
			}
			// With autoFire, a shot goes out on every fifth call, and doubleShot picks 1 instead
			// of 0 as the second fireBullet argument.
			if(game.gameCanvas.autoFire)
			{
				counter++;
				if(counter == 5)
				{
					counter = 0;
					if(!game.gameCanvas.doubleShot)
					{
						game.gameCanvas.fireBullet(0, 0, true, 0, this);
						return;
					} else
					{
						game.gameCanvas.fireBullet(0, 1, true, 0, this);
						return;
					}
				}
			}
		} else
		{
			// type 100: destroyed, respawn after a short delay
			timer++;
			// A fireTimer of 0 or more means the special attack runs, so its sprites are removed. The
			// list is packed, so the first null ends it, and each removal keeps spriteCounts[0] in step.
			if(game.gameCanvas.fireTimer >= 0)
			{
				// Destroyed: removes the special-attack sprites listed in fireSprites, keeping
				// spriteCounts[0] in step, and resets fireTimer to -1.
				for(int i = 0; i < game.gameCanvas.fireSprites.length; i++)
				{
					if(game.gameCanvas.fireSprites[i] == null)
						break;
					game.gameCanvas.mainLayer.remove(game.gameCanvas.fireSprites[i]);
					game.gameCanvas.fireSprites[i] = null;
					game.gameCanvas.spriteCounts[0]--;
				}

				game.gameCanvas.fireTimer = -1;
			}
			// After eight destroyed calls the object reappears centred at the bottom of the view;
			// with view x 0, width 240 and sprite width 24, x becomes 120 − 12 = 108.
			if(timer == 8)
			{
				timer = 0;
				sprite.setVisible(true);
				game.gameCanvas.exhaustSprite.setVisible(true);
				int j = getFieldX() + getFieldWidth() / 2 - sprite.getWidth() / 2;
				int k = getFieldY() + getFieldHeight() - sprite.getHeight();
				sprite.setPosition(j, k);
				// Difficulty 0, 1 or 2 restores energy to 9, 12 or 15; any other value keeps the
				// old energy.
				switch(game.gameCanvas.difficulty)
				{
				case 0:
					energy = 9;
					break;

				case 1:
					energy = 12;
					break;

				case 2:
					energy = 15;
					break;
				}
				// x and y must match the new sprite position, because the other methods step these
				// fields rather than the sprite.
				x = j;
				y = k;
				type = 0;
			}
		}
	}

	/**
	 * Steps the object along one of six scripted paths chosen by i; other values leave it in
	 * place. When destroyed, it instead leaves mainLayer, lowers soldierCount and spriteCounts[1],
	 * and sets removed.
	 */
	public final void move(int i)
	{
		if(type == 100)
		{
			game.gameCanvas.spriteCounts[1]--;
			game.gameCanvas.soldierCount--;
			game.gameCanvas.mainLayer.remove(sprite);
			removed = true;
		} else
		{
			switch(i)
			{
			// Paths 1 and 2 go straight down-right or down-left.
			case 1:
				Enemy enemy = this;
				int j = getSpeed();
				enemy.frame = 1;
				enemy.x += j * enemy.dirX[enemy.frame];
				enemy.y += j * enemy.dirY[enemy.frame];
				enemy.sprite.setFrame(enemy.frame);
				return;

			case 2:
				Enemy enemy1 = this;
				int k = getSpeed();
				enemy1.frame = 3;
				enemy1.x += k * enemy1.dirX[enemy1.frame];
				enemy1.y += k * enemy1.dirY[enemy1.frame];
				enemy1.sprite.setFrame(enemy1.frame);
				return;

			// Path 3 goes down to half the field, then turns through down-right and right to
			// up-right, two calls per heading, and keeps that last heading.
			case 3:
				Enemy enemy2 = this;
				int l = getSpeed();
				if(enemy2.phase == 0)
				{
					enemy2.frame = 2;
					// The threshold is half the field height, rounded down to a multiple of the
					// speed: height 300 and speed 5 give 300 / 10 * 5 = 150 below the field top.
					if(enemy2.y >= enemy2.getFieldY() + enemy2.getFieldHeight() / (l * 2) * l)
					{
						enemy2.phase = 1;
						enemy2.frame = 1;
						enemy2.timer = 0;
					}
				} else
				if(enemy2.phase == 1)
				{
					enemy2.timer++;
					if(enemy2.timer == 2)
					{
						enemy2.phase = 2;
						enemy2.frame = 0;
						enemy2.timer = 0;
					}
				} else
				if(enemy2.phase == 2)
				{
					enemy2.timer++;
					if(enemy2.timer == 2)
					{
						enemy2.phase = 3;
						enemy2.frame = 7;
						enemy2.timer = 0;
					}
				}
				enemy2.x += enemy2.dirX[enemy2.frame] * l;
				enemy2.y += enemy2.dirY[enemy2.frame] * l;
				enemy2.sprite.setFrame(enemy2.frame);
				return;

			// Mirror of path 3: down, then down-left, left, and finally up-left.
			case 4:
				Enemy enemy3 = this;
				int k1 = getSpeed();
				if(enemy3.phase == 0)
				{
					enemy3.frame = 2;
					if(enemy3.y >= enemy3.getFieldY() + enemy3.getFieldHeight() / (k1 * 2) * k1)
					{
						enemy3.phase = 1;
						enemy3.frame = 3;
						enemy3.timer = 0;
					}
				} else
				if(enemy3.phase == 1)
				{
					enemy3.timer++;
					if(enemy3.timer == 2)
					{
						enemy3.phase = 2;
						enemy3.frame = 4;
						enemy3.timer = 0;
					}
				} else
				if(enemy3.phase == 2)
				{
					enemy3.timer++;
					if(enemy3.timer == 2)
					{
						enemy3.phase = 3;
						enemy3.frame = 5;
						enemy3.timer = 0;
					}
				}
				enemy3.x += enemy3.dirX[enemy3.frame] * k1;
				enemy3.y += enemy3.dirY[enemy3.frame] * k1;
				enemy3.sprite.setFrame(enemy3.frame);
				return;

			// Path 5: with timer 0 it enters heading up-right, otherwise up-left. At the turning
			// line it heads straight up, then sweeps one heading every two calls toward the far
			// side and downward, ending for good on frame 1 or 3.
			case 5:
				Enemy enemy4 = this;
				int j2 = enemy4.getSpeed();
				int k2 = enemy4.sprite.getWidth();
				if(enemy4.phase == 0)
				{
					if(enemy4.timer == 0)
					{
						enemy4.frame = 7;
						// With view width 240, sprite width 24 and speed 5, the turn starts at x ≥
						// viewX + 96 / 5 * 5 = viewX + 95.
						if(enemy4.x >= enemy4.getFieldX() + (enemy4.getFieldWidth() / 2 - k2) / j2 * j2)
						{
							enemy4.phase = 1;
							enemy4.frame = 6;
							enemy4.counter = 0;
						}
					} else
					{
						enemy4.frame = 5;
						// From the other side, the turn starts once x ≤ viewX + 240 / 10 * 5 =
						// viewX + 120 for width 240 and speed 5.
						if(enemy4.x <= enemy4.getFieldX() + enemy4.getFieldWidth() / (j2 * 2) * j2)
						{
							enemy4.phase = 1;
							enemy4.frame = 6;
							enemy4.counter = 0;
						}
					}
				} else
				if(enemy4.phase == 1)
				{
					enemy4.counter++;
					if(enemy4.counter == 2)
					{
						enemy4.phase = 2;
						enemy4.counter = 0;
						if(enemy4.timer == 0)
							enemy4.frame = 5;
						else
							enemy4.frame = 7;
					}
				} else
				if(enemy4.phase == 2)
				{
					enemy4.counter++;
					if(enemy4.counter == 2)
					{
						enemy4.phase = 3;
						enemy4.counter = 0;
						if(enemy4.timer == 0)
							enemy4.frame = 4;
						else
							enemy4.frame = 0;
					}
				} else
				if(enemy4.phase == 3)
				{
					enemy4.counter++;
					if(enemy4.counter == 2)
					{
						enemy4.phase = 4;
						enemy4.counter = 0;
						if(enemy4.timer == 0)
							enemy4.frame = 3;
						else
							enemy4.frame = 1;
					}
				} else
				if(enemy4.phase == 4)
				{
					enemy4.counter++;
					if(enemy4.counter == 2)
					{
						enemy4.phase = 5;
						enemy4.counter = 0;
						enemy4.frame = 2;
					}
				} else
				if(enemy4.phase == 5)
				{
					enemy4.counter++;
					if(enemy4.counter == 2)
					{
						enemy4.phase = 6;
						enemy4.counter = 0;
						if(enemy4.timer == 0)
							enemy4.frame = 1;
						else
							enemy4.frame = 3;
					}
				}
				enemy4.x += enemy4.dirX[enemy4.frame] * j2;
				enemy4.y += enemy4.dirY[enemy4.frame] * j2;
				enemy4.sprite.setFrame(enemy4.frame);
				return;

			// Path 6 zigzags downward between two vertical lines and goes straight down for two
			// calls at each turn; timer 0 starts toward the right-hand line.
			case 6:
				Enemy enemy5 = this;
				int i3 = enemy5.getSpeed();
				int j3 = enemy5.getFieldWidth();
				if(enemy5.phase == 0)
				{
					if(enemy5.timer == 0)
					{
						enemy5.frame = 1;
						// Width 240 and speed 5 put the right-hand line at viewX + 60 + 120 =
						// viewX + 180 and the left-hand line at viewX + 180 − 120 = viewX + 60.
						if(enemy5.x >= enemy5.getFieldX() + j3 / 4 + j3 / (i3 * 2) * i3)
						{
							enemy5.counter = 0;
							enemy5.frame = 2;
							enemy5.phase = 1;
						}
					} else
					{
						enemy5.frame = 3;
						if(enemy5.x <= (enemy5.getFieldX() + (j3 * 3) / 4) - j3 / (i3 * 2) * i3)
						{
							enemy5.counter = 0;
							enemy5.frame = 2;
							enemy5.phase = 1;
						}
					}
				} else
				if(enemy5.phase == 1)
				{
					enemy5.counter++;
					if(enemy5.counter == 2)
					{
						enemy5.counter = 0;
						enemy5.phase = 2;
					}
				} else
				if(enemy5.phase == 2)
				{
					enemy5.counter++;
					if(enemy5.timer == 0)
					{
						enemy5.frame = 3;
						if(enemy5.x <= (enemy5.getFieldX() + (j3 * 3) / 4) - j3 / (i3 * 2) * i3)
						{
							enemy5.counter = 0;
							enemy5.frame = 2;
							enemy5.phase = 3;
						}
					} else
					{
						enemy5.frame = 1;
						if(enemy5.x >= enemy5.getFieldX() + j3 / 4 + j3 / (i3 * 2) * i3)
						{
							enemy5.counter = 0;
							enemy5.frame = 2;
							enemy5.phase = 3;
						}
					}
				} else
				if(enemy5.phase == 3)
				{
					enemy5.counter++;
					if(enemy5.counter == 2)
					{
						enemy5.counter = 0;
						// Returning to phase 0 repeats the zigzag.
						enemy5.phase = 0;
					}
				}
				enemy5.x += enemy5.dirX[enemy5.frame] * i3;
				enemy5.y += enemy5.dirY[enemy5.frame] * i3;
				enemy5.sprite.setFrame(enemy5.frame);
				break;
			}
		}
	}

	/**
	 * Moves down 1 pixel per call when the field is at most 140 wide, otherwise 2. It fires every
	 * 40 calls while its centre is inside the field and advances the animation every second call.
	 * When destroyed, it is removed as in move, but lowers tankCount.
	 */
	public final void updateDrifting()
	{
		int i = 0;
		if(type == 100)
		{
			game.gameCanvas.spriteCounts[1]--;
			game.gameCanvas.tankCount--;
			game.gameCanvas.mainLayer.remove(sprite);
			removed = true;
		} else
		{
			if(getFieldWidth() <= 140)
				i = 1;
			else
				i = 2;
			y += i;
			counter++;
			timer++;
			if(counter == 40)
			{
				counter = 0;
				if(!isOutside(x + sprite.getWidth() / 2, y + sprite.getHeight() / 2))
					game.gameCanvas.fireBullet(2, 0, false, 0, this);
			}
			if(timer == 2)
			{
				sprite.nextFrame();
				timer = 0;
				return;
			}
		}
	}

	/**
	 * Moves up 1 pixel per call when the view is at most 200 wide, otherwise 2, and fires every 30
	 * calls while its centre is inside the field. When destroyed, it is removed as in move, but
	 * lowers rocketCount.
	 */
	public final void updateRising()
	{
		int i = 0;
		if(type == 100)
		{
			game.gameCanvas.spriteCounts[1]--;
			game.gameCanvas.rocketCount--;
			game.gameCanvas.mainLayer.remove(sprite);
			removed = true;
		} else
		{
			if(getViewWidth() <= 200)
				i = 1;
			else
				i = 2;
			y -= i;
			counter++;
			if(counter == 30)
			{
				counter = 0;
				if(!isOutside(x + sprite.getWidth() / 2, y + sprite.getHeight() / 2))
					game.gameCanvas.fireBullet(1, 0, false, 0, this);
			}
		}
	}

	/**
	 * Needs at least one gun. Phase 0 only checks whether the bottom edge has passed the field's
	 * middle. Phase 1 then moves 2 pixels per step along frame and stops only if timer is exactly
	 * 80 while frame is 6.
	 */
	public final void updateShooting()
	{
		if(type == 100)
		{
			// Destroyed: advances one frame every fourth call, stopping at frame 1.
			timer++;
			if(timer == 4)
			{
				timer = 0;
				if(sprite.getFrame() < 1)
					sprite.nextFrame();
			}
		} else
		{
			counter++;
			if(phase == 0)
			{
				if(y - getFieldY() + sprite.getHeight() > getFieldHeight() / 2)
					phase = 1;
			} else
			if(phase == 1)
			{
				timer++;
				x += dirX[frame] << 1;
				y += dirY[frame] << 1;
				if(timer == 80 && frame == 6)
				{
					phase = 2;
					timer = 0;
				}
			}
			if(spriteHits[0] > 0)
				updateFrame(0);
			if(counter == 40)
			{
				counter = 0;
				if(spriteHits[0] > 0)
				{
					updateFrame(0);
					game.gameCanvas.fireBullet(2, 0, false, 0, this);
				}
				return;
			}
		}
	}

	/**
	 * Covers stationary kinds: types 6, 8, 9 and 10 fire on their own cadence, and 6 and 9 also
	 * aim their guns on every call.
	 */
	public final void updateAnimation()
	{
		if(type == 100)
		{
			timer++;
			if(timer == 4)
			{
				timer = 0;
				// Variant 6 plays up to frame 2; variants 8, 9 and 10 stop at frame 1.
				if(sprite.getFrame() < 1 && variant == 8)
					sprite.nextFrame();
				if(sprite.getFrame() < 2 && variant == 6)
					sprite.nextFrame();
				if(sprite.getFrame() < 1 && variant == 10)
					sprite.nextFrame();
				if(sprite.getFrame() < 1 && variant == 9)
					sprite.nextFrame();
			}
		} else
		{
			counter++;
			// Type 10 fires every fifth call; resetting counter at 5 keeps it from reaching the
			// thresholds used by the other cases.
			if(counter == 5 && type == 10)
			{
				game.gameCanvas.fireBullet(6, 0, false, 0, this);
				counter = 0;
			}
			switch(type)
			{
			case 6:
				if(spriteHits[0] > 0)
				{
					updateFrame(0);
					if(counter == 50)
						game.gameCanvas.fireBullet(3, 0, false, 0, this);
				}
				if(counter == 50)
					counter = 0;
				break;

			case 8:
				if(counter == 60)
				{
					game.gameCanvas.fireBullet(4, 7, false, 0, this);
					counter = 0;
				}
				break;

			// Each of the two guns aims and fires on its own while its hit points last; counter
			// resets at 50 even when both are gone.
			case 9:
				if(spriteHits[0] > 0)
				{
					updateFrame(0);
					if(counter == 50)
						game.gameCanvas.fireBullet(5, 1, false, 0, this);
				}
				if(spriteHits[1] > 0)
				{
					updateFrame(1);
					if(counter == 50)
						game.gameCanvas.fireBullet(5, 1, false, 1, this);
				}
				if(counter == 50)
					counter = 0;
				break;
			}
		}
	}

	private Enemy getTarget()
	{
		return game.gameCanvas.player;
	}

	private boolean isOutside(int i, int j)
	{
		// Points exactly on the field's edges count as inside.
		return i < getFieldX() || i > getFieldX() + getFieldWidth() || j < getFieldY() || j > getFieldY() + getFieldHeight();
	}

	/**
	 * Needs three guns (types -1 and -3). A type-100 call sets levelCleared only once the
	 * destroyed frame has advanced past 0.
	 */
	public final void updateAttack()
	{
		int i = 0;
		if(type == 100)
		{
			timer++;
			if(timer == 4)
			{
				timer = 0;
				if(sprite.getFrame() < 1)
					sprite.nextFrame();
				else
					game.gameCanvas.levelCleared = true;
			}
		} else
		{
			counter++;
			// Phase 0 only checks position. Reaching half height sends it up as phase 1, and a
			// running fireTimer overrides that in the same call by sending it down as phase 2.
			if(phase == 0)
			{
				if(y + sprite.getHeight() >= getFieldY() + getFieldHeight() / 2)
				{
					phase = 1;
					frame = 6;
					timer = 0;
				}
				if(game.gameCanvas.fireTimer != -1)
				{
					phase = 2;
					timer = 0;
					frame = 2;
				}
			} else
			if(phase == 1)
			{
				// Once it is above the field, it returns to phase 0 and stops moving.
				if(y < getFieldY())
				{
					phase = 0;
					timer = 0;
				}
			} else
			if(phase == 2)
				if(y >= getFieldY() + getFieldHeight() / 2)
				{
					// Phase 3 ends all movement.
					phase = 3;
					timer = 0;
				}
			if(phase == 1 || phase == 2)
			{
				x += dirX[frame] << 1;
				y += dirY[frame] << 1;
			}
			if(spriteHits[0] > 0)
				updateFrame(0);
			if(spriteHits[1] > 0)
				updateFrame(1);
			if(spriteHits[2] > 0)
				updateFrame(2);
			if(counter == 50)
			{
				counter = 0;
				if(spriteHits[0] > 0)
				{
					updateFrame(0);
					// The centre gun's bullet parameter grows with levelIndex. The side guns
					// reuse the same value.
					i += game.gameCanvas.levelIndex;
					game.gameCanvas.fireBullet(3, i, false, 0, this);
					System.out.println(i + "ban");
				}
				// When the centre gun is gone, i stays 0 for the side guns.
				if(spriteHits[1] > 0)
				{
					updateFrame(1);
					game.gameCanvas.fireBullet(1, i, false, 1, this);
				}
				if(spriteHits[2] > 0)
				{
					updateFrame(2);
					game.gameCanvas.fireBullet(1, i, false, 2, this);
				}
			}
		}
	}

	/**
	 * Needs one gun, and frame picks the path. Frames 0 and 4 move right or left until they reach
	 * half the view width. Frame 6 only checks for half height in phase 0, then rises for 40
	 * calls. Values above 7 move along frame − 8 forever. Frame -1 never moves.
	 */
	public final void updateSweep()
	{
		if(type == 100)
		{
			timer++;
			if(timer == 4)
			{
				// When frame is 2, timer is not reset, so the destroyed frame advances at most
				// once.
				if(frame != 2)
					timer = 0;
				if(sprite.getFrame() < 1)
					sprite.nextFrame();
			}
		} else
		{
			counter++;
			if(frame != -1)
				if(phase == 0)
				{
					if(frame != 6 && frame <= 7)
					{
						x += dirX[frame] << 1;
						y += dirY[frame] << 1;
					}
					if(frame > 7)
					{
						x += dirX[frame - 8] << 1;
						y += dirY[frame - 8] << 1;
					}
					if(frame == 0 && x + sprite.getWidth() >= getViewWidth() / 2)
					{
						phase = 1;
						timer = 0;
					} else
					if(frame == 4 && x <= getViewWidth() / 2)
					{
						phase = 1;
						timer = 0;
					} else
					if(frame == 6 && y >= getFieldY() + game.gameCanvas.viewHeight / 2)
					{
						phase = 1;
						timer = 0;
					}
				} else
				{
					timer++;
					if(frame == 6 && timer <= 40)
					{
						x += dirX[frame] << 1;
						y += dirY[frame] << 1;
					}
				}
			if(spriteHits[0] > 0)
				updateFrame(0);
			if(counter == 50)
			{
				counter = 0;
				if(spriteHits[0] > 0)
				{
					updateFrame(0);
					game.gameCanvas.fireBullet(3, 0, false, 0, this);
					return;
				}
			}
		}
	}

	// Turns the turret sprite towards the centre of the target.
	private void updateFrame(int i)
	{
		int j = sprites[i].getX();
		int k = sprites[i].getY();
		int l = sprites[i].getWidth();
		int i1 = sprites[i].getHeight();
		int j1 = getTarget().x;
		int k1 = getTarget().y;
		int l1 = getTarget().sprite.getWidth();
		int i2 = getTarget().sprite.getHeight();
		int j2 = j1 + l1 / 2;
		int k2 = k1 + i2 / 2;
		// Compares the target centre with the gun's box: left gives 4, above-left 5, above 6,
		// above-right 7, right 0, below-right 1, below 2 and below-left 3, matching the dirX and
		// dirY headings. A centre inside the box picks 0 or 4, depending on which half it falls
		// in.
		if(k2 >= k && k2 <= k + i1 && j2 < j)
			sprites[i].setFrame(4);
		else
		if(k2 < k && j2 < j)
			sprites[i].setFrame(5);
		else
		if(j2 >= j && j2 <= j + l && k2 < k)
			sprites[i].setFrame(6);
		else
		if(j2 > j + l && k2 < k)
			sprites[i].setFrame(7);
		else
		if(j2 > j + l && k2 >= k && k2 <= k + i1)
			sprites[i].setFrame(0);
		else
		if(j2 > j + l && k2 > k + i1)
			sprites[i].setFrame(1);
		else
		if(k2 > k + i1 && j2 >= j && j2 <= j + l)
			sprites[i].setFrame(2);
		else
		if(j2 < j && k2 > k + i1)
			sprites[i].setFrame(3);
		else
		if(j2 > j + l / 2)
			sprites[i].setFrame(0);
		else
			sprites[i].setFrame(4);
		// Unless frozen, the frame shown is one step clockwise of that direction, so a target
		// straight above gives 7 rather than 6.
		int l2 = sprites[i].getFrame();
		if(!frozen)
			sprites[i].setFrame((l2 + 1) % 8);
	}

	/**
	 * Needs five guns (type -2). A new Random is made on every call. The bullet parameter is
	 * levelIndex − 3.
	 */
	public final void updateAi()
	{
		int i = sprite.getWidth();
		int j = sprite.getHeight();
		// For example, levelIndex 5 gives parameter 2.
		int k = game.gameCanvas.levelIndex - 3;
		Random random = new Random();
		if(type == 100)
		{
			game.gameCanvas.levelCleared = true;
		} else
		{
			counter++;
			// Phase 0 only checks position; reaching a quarter of the field height starts roaming
			// up-right.
			if(phase == 0)
			{
				if(y >= getFieldY() + getFieldHeight() / 4)
				{
					phase = 1;
					timer = 0;
					frame = 7;
					counter = 0;
				}
			} else
			if(phase == 1)
			{
				// A running fireTimer switches to bouncing in phase 3.
				if(game.gameCanvas.fireTimer != -1)
				{
					phase = 3;
					timer = 0;
				} else
				if(y < getFieldY())
				{
					// Above the field, it takes a random downward heading from 1 to 3; phase 2
					// then waits for half height and picks a random upward heading from 5 to 7.
					phase = 2;
					frame = random.nextInt(3) + 1;
				} else
				if(isOutside(x + i / 2, y + j / 2))
				{
					// Outside the field, it heads up-left from the right half and up-right from
					// the left half.
					if(x > getFieldX() + getFieldWidth() / 2)
						frame = 5;
					else
						frame = 7;
				} else
				if(frame == 6)
				{
					timer++;
					if(timer == 40)
					{
						if(random.nextInt(2) == 1)
							frame = 5;
						else
							frame = 7;
						timer = 0;
					}
				} else
				if(frame == 7 && x + i >= getFieldX() + getFieldWidth())
				{
					// At a side edge it switches to straight up only half the time; otherwise it
					// keeps its heading.
					if(random.nextInt(2) == 1)
						frame = 6;
					timer = 0;
				} else
				if(frame == 5 && x <= getFieldX())
				{
					if(random.nextInt(2) == 1)
						frame = 6;
					timer = 0;
				}
			} else
			if(phase == 2)
			{
				if(y > getFieldY() + getFieldHeight() / 2)
				{
					phase = 1;
					frame = 7 - random.nextInt(3);
				}
			} else
			if(phase == 3)
				if(x <= getFieldX())
				{
					// Phase 3 bounces off the edges and the three-quarter line with a random
					// heading pointing away: 7, 0 or 1 from the left edge, 3 to 5 from the right,
					// 1 to 3 from the top, and 5 to 7 from the three-quarter line.
					switch(random.nextInt(3))
					{
					case 0:
						frame = 7;
						break;

					case 1:
						frame = 0;
						break;

					case 2:
						frame = 1;
						break;
					}
				} else
				if(x + i >= getFieldX() + getFieldWidth())
					frame = random.nextInt(3) + 3;
				else
				if(y <= getFieldY())
					frame = random.nextInt(3) + 1;
				else
				if(y + j >= getFieldY() + (3 * getFieldHeight()) / 4)
					frame = random.nextInt(3) + 5;
			if(phase != 0)
			{
				// Horizontal speed is twice the vertical speed.
				x += dirX[frame] << 1;
				y += dirY[frame];
				if(spriteHits[0] > 0)
					updateFrame(0);
				if(spriteHits[1] > 0)
					updateFrame(1);
				if(spriteHits[2] > 0)
					updateFrame(2);
				if(spriteHits[3] > 0)
					updateFrame(3);
				if(spriteHits[4] > 0)
					updateFrame(4);
				// Every 40 calls the front guns 0 and 1 fire. Guns 2 to 4 fire only once both
				// front guns are destroyed, and gun 3 uses its own bullet arguments.
				if(counter == 40)
				{
					counter = 0;
					if(spriteHits[0] > 0)
						game.gameCanvas.fireBullet(3, k, false, 0, this);
					if(spriteHits[1] > 0)
						game.gameCanvas.fireBullet(3, k, false, 1, this);
					if(spriteHits[0] > 0 || spriteHits[1] > 0)
						return;
					if(spriteHits[2] > 0)
						game.gameCanvas.fireBullet(3, k, false, 2, this);
					if(spriteHits[3] > 0)
						game.gameCanvas.fireBullet(4, 7, false, 3, this);
					if(spriteHits[4] > 0)
						game.gameCanvas.fireBullet(3, k, false, 4, this);
				}
			}
		}
	}
}
