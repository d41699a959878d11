import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A download list: up and down move through the titles in a scrolling window, select orders the
 * chosen entry by SMS ("keyword code" to the short code), and the back key returns to the menu.
 */
public final class SplashCanvas extends Canvas
{
	/**
	 * Animation counters advanced by BlinkTask, each cycling 0 to 10.
	 */
	int blinkFrame;
	int pulseFrame;
	private String keyword;
	private String shortCode;
	private String[] titles;
	private String[] codes;
	private MenuCanvas menu;
	private SkyWar midlet;
	private int selected;
	private int scrollTop;
	private Font font;
	private Timer timer;

	public SplashCanvas( String keyword, String shortCode, String[] titles, String[] codes, MenuCanvas menu, SkyWar midlet )
	{
		this.keyword = keyword;
		this.shortCode = shortCode;
		this.titles = titles;
		this.codes = codes;
		this.menu = menu;
		this.midlet = midlet;
		this.font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL );
		setFullScreenMode(true);
		timer = new Timer();
		timer.schedule(new BlinkTask(this), 0, 100);
	}

	/**
	 * Rows that fit between the top margin and the back label.
	 */
	private int rows()
	{
		// Two rows are kept back for the top half-row margin and the back label. A short list
		// shows all its titles.
		return Math.min( titles.length, getHeight() / font.getHeight() - 2 );
	}

	protected final void paint( Graphics graphics )
	{
		graphics.setColor( 0, 0, 0 );
		graphics.fillRect( 0, 0, getWidth(), getHeight() );
		graphics.setFont( font );
		int rowHeight = font.getHeight();
		for ( int i = scrollTop; i < scrollTop + rows(); ++i )
		{
			int y = rowHeight / 2 + (i - scrollTop) * rowHeight;
			if ( i == selected )
			{
				// The bar pulses in brightness and a marker slides along it, as the menu's frame
				// does.
				graphics.setColor( 55 + pulseFrame * 20, 0, 0 );
				graphics.fillRect( 0, y, getWidth(), rowHeight );
				graphics.setColor( 255, 255, 0 );
				// The marker slides from x 0 to width - 4. On a 176 wide screen, frame 5 puts it
				// at 5 * 172 / 10 = 86.
				graphics.fillRect( blinkFrame * (getWidth() - 4) / 10, y, 4, rowHeight );
			}
			graphics.setColor( 255, 255, 255 );
			graphics.drawString( titles[i], 8, y, Graphics.TOP | Graphics.LEFT );
		}
		graphics.setColor( 255, 255, 255 );
		graphics.drawString( midlet.langId == 0 ? "Back" : "Quay lại", 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT );
	}

	protected final void keyPressed( int key )
	{
		switch ( KeyMapper.getInstance().getAction( key ) )
		{
			case 221: // up
				if ( selected > 0 )
				{
					// The window scrolls only when the selection would leave its top row.
					if ( scrollTop == selected )
						--scrollTop;
					--selected;
				}
				else
				{
					selected = titles.length - 1;
					// Up from the first title wraps to the last one and shows the final full
					// window.
					scrollTop = titles.length - rows();
				}
				break;

			case 222: // down
				if ( selected < titles.length - 1 )
				{
					// The window scrolls down only when the selection is on its bottom row.
					if ( selected == scrollTop + rows() - 1 )
						++scrollTop;
					++selected;
				}
				else
				{
					selected = scrollTop = 0;
				}
				break;

			case 225: // order the entry; the sender runs on its own thread because sending blocks
				// codes is indexed like titles, so it needs an entry for every title.
				new Thread( new SmsSender( keyword + " " + codes[selected], shortCode, null ) ).start();
				break;

			case -201: // back
				// The blink timer is made only in the constructor, so once it is cancelled this
				// canvas no longer animates.
				timer.cancel();
				Display.getDisplay( midlet ).setCurrent( menu );
				break;
		}
		repaint();
	}
}
