/*
 * Pairs a sprite with a frame counter that starts at zero.
 */
import javax.microedition.lcdui.game.Sprite;

final class Effect
{
	Sprite sprite;
	int counter;

	public Effect(Sprite sprite)
	{
		this.sprite = sprite;
		counter = 0;
	}
}
