/*
 * Timer job that, while the menu canvas is visible, advances its slide and pulse counters through
 * 0 to 10 and requests a full repaint.
 */
import java.util.TimerTask;

final class RepaintTask extends TimerTask {
	private final MenuCanvas menu;

	RepaintTask( MenuCanvas menu ) {
		this.menu = menu;
	}

	public final void run()
	{
		if ( menu.isShown() )
		{
			if ( menu.slide < 10 ) {
				menu.slide++;
			}
			else {
				menu.slide = 0;
			}
			
			if (menu.pulse < 10)
				menu.pulse++;
			else menu.pulse = 0;
			
			menu.repaint(0, 0, menu.getWidth(), menu.getHeight());
		}
	}
}
