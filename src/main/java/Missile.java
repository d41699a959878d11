import javax.microedition.lcdui.game.Sprite;

/**
 * A pickup slot. kind 0 strengthens the gun and kind 1 gives double shot; removed frees the slot
 * once the pickup was collected or left the playfield.
 */
final class Missile
{
	Sprite sprite;
	int kind;
	boolean removed;

	/**
	 * removed starts false, so a new pickup holds its slot.
	 */
	public Missile(Sprite sprite, int kind)
	{
		this.sprite = sprite;
		this.kind = kind;
	}
}
