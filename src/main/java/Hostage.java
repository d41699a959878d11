import javax.microedition.lcdui.game.Sprite;

/**
 * A hostage and the mark shown under it once the player's fire hits it. state 1 waits for rescue, 2 was hit by the
 * player.
 */
final class Hostage
{
	Sprite sprite;
	Sprite shadow;
	int state;

	/**
	 * Nothing is checked here: null sprites and any state value are stored as given.
	 */
	public Hostage(Sprite sprite, Sprite shadow, int state)
	{
		this.sprite = sprite;
		this.shadow = shadow;
		this.state = state;
	}
}
