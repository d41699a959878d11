import javax.microedition.lcdui.game.Sprite;

/**
 * An effect slot. state is 1 for a short hit, 2 for an explosion, 3 for a large one and 0 when
 * the slot is free; tick paces its animation, and kind is the destroyed enemy's type.
 */
final class Bomb
{
	Sprite sprite;
	int state;
	int tick;
	int kind;

	/**
	 * tick and kind start at 0, because the constructor sets only sprite and state.
	 */
	public Bomb(Sprite sprite, int state)
	{
		this.sprite = sprite;
		this.state = state;
	}
}
