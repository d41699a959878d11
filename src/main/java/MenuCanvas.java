/*
 * Main menu screen for the midlet. It draws an animated gradient frame around a five-row scrolling
 * window of eleven localized entries, moves the selection on mapped key actions, and on activation
 * switches the display to the game, a SplashCanvas built from one of four title/code array pairs,
 * help, high scores, or exits. A RepaintTask run by the timer every 100 ms advances slide and
 * pulse and repaints, and paint turns those counters into the positions of the moving highlight
 * bars. Language and sound settings live on the midlet as langId and itemSound, and paint re-reads
 * them each frame, so a change made here or elsewhere shows on the next repaint. The inMenu flag
 * chooses between drawing the menu and drawing a single message line.
 */
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.MediaException;

public final class MenuCanvas extends Canvas
{
	Timer timer;
	private TimerTask timerTask;
	/**
	 * When false, paint draws only the message and activateItem does nothing; starting a new game
	 * clears it and the back action sets it again.
	 */
	private boolean inMenu;
	/**
	 * The key handler keeps scrollTop <= selected <= scrollTop + 4, so the selected row is always
	 * one of the five drawn.
	 */
	private int selected;
	private int scrollTop;
	/**
	 * Points at enItems or viItems depending on midlet.langId, where 0 means English; both arrays
	 * share one order because activateItem dispatches on the index.
	 */
	private String[] items;
	private String[] viItems;
	private String[] enItems;
	private String[] gameTitles;
	private String[] gameCodes;
	/**
	 * Package-visible so RepaintTask can advance them; each cycles 0 to 10, slide moving the
	 * horizontal highlight bars and pulse the vertical ones.
	 */
	int slide;
	int pulse;
	/**
	 * Static orientation switch read by drawGradientBar: 1 steps across the width drawing vertical
	 * lines, 0 steps down the height drawing horizontal lines, so it must be set before each group
	 * of calls.
	 */
	private static int gradientHorizontal = 1;
	private String[] themeTitles;
	private String[] themeCodes;
	private String[] ringtoneTitles;
	private String[] ringtoneCodes;
	private String[] girlTitles;
	private String[] girlCodes;
	private String message;
	/**
	 * Layout spacing uses this medium bold font's height while the entries are drawn in menuFont,
	 * the small bold font.
	 */
	private Font smallFont;
	private Font menuFont;
	private SkyWar midlet;

	public MenuCanvas( SkyWar midlet )
	{
		this.inMenu = true;
		this.selected = 0;
		this.scrollTop = 0;
		this.slide = 0; // Translation
		this.pulse = 0; // Pulse
		this.viItems = new String[] { "Ván mới", "Tiếp tục", "Tải Game khác", "Tải Theme", "Nhạc chuông", "Hot girl", "Tắt âm thanh", "English", "Hướng dẫn", "Điểm cao", "Thoát" };
		this.enItems = new String[] { "New Game", "Continue", "Other Game", "Download Theme", "Ringtone", "Hot girl", "Sound Off", "Tiếng Việt", "Help", "Hight Score", "Exit" };
		this.gameTitles = new String[] { "1. Audition", "2. Pikachu", "3. Kim Cương", "4. Contra", "5. Fifa", "6. Mario", "7. Pacman", "8. Dò mìn", "9. Cờ vua", "10. Cờ tướng", "12. Harry", "13. Xếp hình", "14. Xếp bài", "15. Sudoku", "16. Đào vàng", "17. Line 98", "18. Không chiến", "19. Gấu trúc", "20. Nông trại", "21. Trồng hoa", "22. Nuôi thú", "23. Giải cứu", "24. Ninja", "25. Tẩu thoát", "26. Doremon", "27. Gunbound", "28. Hugo", "29. Boom", "30. RobinHood", "31. Khi con", "32. Alibaba", "33. Cướp biển", "34. Xây thành", "35. Tank", "36. Bắn trái cây", "37. Titanic", "38. Cờ vây", "39. Cá ngựa", "40. Phòng thủ", "41. Cưa bom", "42. Xếp thuốc", "43. Boxing", "44. Bi sắt", "45. UFO", "46. Hứng trứng", "47. Seven Seas", "48. Tom And Jerry", "49. Sắc màu", "50. Pacman" };
		this.gameCodes = new String[] { "Audition", "Pikachu", "KimCuong", "Contra", "Fifa", "Mario", "Pacman", "Domin", "Covua", "Cotuong", "Harry", "Xephinh", "Xepbai", "Sudoku", "Daovang", "Line9", "Khongchien", "Gautruc", "Nongtrai", "Tronghoa", "Nuoithu", "Giaicuu", "Ninja", "Tauthoat", "Doremon", "Gunbound", "Hugo", "Boom", "Robinhood", "Khicon", "Alibaba", "Cuopbien", "Xaythanh", "Tank", "bantraicay", "Titanic", "Covay", "Cangua", "phongthu", "cuabom", "Xepthuoc", "Boxing", "Bisat", "UFO", "SaveEgg", "7Seas", "TomJerry", "Sacmau", "Pacman" };
		this.themeTitles = new String[] { "1. Cute", "2. Love", "e. Sexy", "4. Sport", "5. Film", "6. Thiên Nhiên", "7. Tết Ngày lễ", "8. Người đẹp", "9. Phim hoạt hình", "10. Vũ khí", "11. Bigbang", "12. YouAreHandSome", "13. BOF", "14. Logo", "15. Kinh dị", "16. Game", "17. Cỏ 4 lá", "18. MU", "19. Chelsea", "20. Barca", "21. Baby", "22. Bikini", "23. Super Junior", "24. Doremon", "25. Pink" };
		this.themeCodes = new String[] { "Cute", "Love", "Sexy", "Sport", "Film", "Nature", "TET", "Woman", "Cartoon", "Weapon", "Bigbang", "YouAreHandSome", "BOF", "Logo", "Kinhdi", "Game", "Co4la", "MU", "Chelsea", "Barca", "Baby", "Bikini", "suju", "Doremon", "Pink" };
		this.ringtoneTitles = new String[] { "1. Nhạc chế 5", "2. Nhạc chế 1", "3. Nhạc chế 2 ", "4. Nhạc chế 3", "5. Nhạc chế 4", "6. Top 1", "7. Top 2", "8. Top 3", "9. Top 4", "10. Top 5", "11. Quảng cáo 1", "12. Quảng cáo 2", "13. Quảng cáo 3" , "14. Quảng cáo 4", "15. Quảng cáo 5" };
		this.ringtoneCodes = new String[] { "nhacdoc5", "nhacdoc1", "nhacdoc2", "nhacdoc3", "Nhacdoc4", "top1", "top2", "top3", "top4", "top5", "quangcao1", "quangcao2", "quangcao3", "quangcao4", "quangcao5" };
		this.girlTitles = new String[] { "1. hot girl", "2. hot girl1", "e. hot girl2", "4. hot girl3", "5. hot girl4", "6. bikini", "7. bikini1", "8. bikini2", "9. bikini3", "10. bikini4" };
		this.girlCodes = new String[] { "hot", "hot1", "hot2", "hot3", "hot4", "hot7", "hot8", "hot9", "hot10", "hot11"};
		
		this.message = "no Message";
		this.smallFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM );
		this.menuFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		setFullScreenMode(true);
		this.midlet = midlet;
		midlet.sunnetFlash = null;
		
		// langId 0 selects English and any other value Vietnamese, the same rule paint applies on
		// every frame.
		if (midlet.langId == 0)
			items = enItems;
		else items = viItems;	

		timer = new Timer();
		timerTask = new RepaintTask(this);
		// Runs at once and then every 100 ms, and keeps running while other screens are shown; the
		// task does nothing then because it checks isShown.
		timer.schedule(timerTask, 0, 100);
	}

	protected final void paint( Graphics graphics )
	{
	
		if ( inMenu )
		{
			graphics.setColor( 0, 0, 0 );
			graphics.fillRect( 0, 0, getWidth(), getHeight() );
			final int textX = getWidth() / 2;
			// Top of the five rows, centring them vertically; with height 320 and font height 16
			// this is (320 - 80) / 2 = 120.
			final int textYStart = (getHeight() - smallFont.getHeight() * 5) / 2;
			
			int color1 = makeColor(0, 255, 0, 0); //red
			int color2 = makeColor(0, 255, 255, 255); //white
			int color3 = makeColor(0, 255, 255, 0);  //yellow
			
			//draw Rect
			gradientHorizontal = 1;
			// The top edge is two halves meeting at the centre, red to white from w/8 and white to
			// red from w/2; with w = 240 they cover x 30 to 120 and 120 to 210, each 91 wide. The
			// frame is 7 font heights tall and centred.
			drawGradientBar(graphics, color1, color2, getWidth() / 8, (getHeight() - smallFont.getHeight() * 7) / 2, getWidth() * 3 / 8 + 1, 2, 0);
			drawGradientBar(graphics, color2, color1, (getWidth() << 2) / 8, (getHeight() - smallFont.getHeight() * 7) / 2, getWidth() * 3 / 8 + 1, 2, 0);
			drawGradientBar(graphics, color1, color2, getWidth() / 8, (getHeight() + smallFont.getHeight() * 7) / 2, getWidth() * 3 / 8 + 1, 2, 0);
			drawGradientBar(graphics, color2, color1, (getWidth() << 2) / 8, (getHeight() + smallFont.getHeight() * 7) / 2, getWidth() * 3 / 8 + 2, 2, 0);
			
			//draw pulsing Rect
			drawGradientBar(graphics, color3, color2, getWidth() / 8 + slide * getWidth() / 16, (getHeight() - smallFont.getHeight() * 7) / 2, 8, 2, 0);
			// The top slider starts at w/8 and moves w/16 per slide step, so w = 240 gives x 30 to
			// 180; this bottom slider starts at 7w/8 - 8 and moves the opposite way.
			drawGradientBar(graphics, color3, color2, getWidth() * 7 / 8 - slide * getWidth() / 16 - 8, (getHeight() + smallFont.getHeight() * 7) / 2, 8, 2, 0);
			// Vertical orientation for the side edges, each split into an upper and a lower half
			// of 7/2 font heights plus one, so the halves meet at mid-height.
			gradientHorizontal = 0;
			drawGradientBar(graphics, color1, color2, getWidth() / 8, (getHeight() - smallFont.getHeight() * 7) / 2, 2, smallFont.getHeight() * 7 / 2 + 1, 0);
			drawGradientBar(graphics, color2, color1, getWidth() / 8, getHeight() / 2, 2, smallFont.getHeight() * 7 / 2 + 1, 0);
			drawGradientBar(graphics, color1, color2, getWidth() * 7 / 8, (getHeight() - smallFont.getHeight() * 7) / 2, 2, smallFont.getHeight() * 7 / 2 + 1, 0);
			drawGradientBar(graphics, color2, color1, getWidth() * 7 / 8, getHeight() / 2, 2, smallFont.getHeight() * 7 / 2 + 1, 0);
			
			drawGradientBar(graphics, color2, color1, getWidth() * 7 / 8, getHeight() / 2, 2, smallFont.getHeight() * 7 / 2 + 1, 0);
			
			//draw pulsing Rect
			drawGradientBar(graphics, color3, color2, getWidth() / 8, (getHeight() - 12 + (7 - pulse) * smallFont.getHeight()) / 2, 2, 6, 0);
			// This right marker starts 7/2 font heights above the centre at pulse 0 and moves down
			// half a font height per step, reaching 3/2 below at pulse 10; the left marker drawn
			// just above moves the opposite way.
			drawGradientBar(graphics, color3, color2, getWidth() * 7 / 8, (getHeight() + (pulse - 7) * smallFont.getHeight()) / 2, 2, 6, 0);
		
			// Re-read on every frame so a language change made on another screen is picked up.
			if(midlet.langId == 0)
				items = enItems;
			else items = viItems;	
			
			graphics.setFont(menuFont);
			
			// scrollTop never goes above items.length - 5 (6 for eleven items), so i stays within
			// the array.
			for ( int i = scrollTop; i < (scrollTop + 5); ++i )
			{
				if ( selected == i )
					graphics.setColor( 255, 0, 0 );
				else
					graphics.setColor( 255, 255, 255 );				
				
				// The sound label is refreshed whenever its own row 6 is drawn. It updates the
				// shared array, so the stored label stays in sync with itemSound.
				if (i == 6) {
					if(midlet.itemSound == 1){
						if (midlet.langId == 0)
							items[6] = "Sound On";
						else items[6] = "Bật âm thanh";					
					System.out.println( midlet.itemSound + " " + items[5]);
					}
					else{
						if (midlet.langId == 0)
							items[6] = "Sound Off";
						else items[6] = "Tắt âm thanh";
						System.out.println( midlet.itemSound + " " + items[5] );
					}
				}				
				
				// Centred on textX by menuFont width; rows are spaced by the medium font's height
				// times 57/56, which in integer maths adds a pixel only once the height reaches
				// 56, so 16 stays 16.
				graphics.drawString( items[i], textX - menuFont.stringWidth(items[i])/2,
						textYStart + (i - scrollTop) * (smallFont.getHeight() * 57/56), 0 );
			}
		}
		else
		{
			graphics.setColor( 255, 255, 255 );
			graphics.drawString( message, getWidth() / 29, getHeight() / 2, 0 );
		}
		// Runs after every frame, about ten times a second while the timer repaints.
		Runtime.getRuntime().gc();
	}

	/**
	 * Draws a two-colour gradient one line at a time: width by height, stepping across the width
	 * when horizontal and down the height otherwise. Alpha bits of both colours are ignored.
	 */
	private static  void drawGradientBar(Graphics graphics, int color, int color2, int x, int y, int width,
			int height, int k) {
		
		// n is the number of one-pixel lines; it must be at least 2 because rate divides by n - 1,
		// and 0 draws nothing.
		int n = (gradientHorizontal == 0) ? height : width;
		for (int m = 0; m < n; m++ ){
			//Calculate rate
			int rate = n * (n - 1 - m) / (n - 1);
			// Each channel is a weighted average of the two colours, so the first line is exactly
			// color and the last exactly color2.
			int dr = (((color>>16) & 0xff)*rate + ((color2>>16) & 0xff)*(n - rate))/n;
			int dg = (((color>>8) & 0xff)*rate + ((color2>>8) & 0xff)*(n - rate))/n;
			int db = ((color & 0xff)*rate + (color2 & 0xff)*(n - rate))/n;
			
			//Color
			graphics.setColor(dr<<16 | dg<<8 | db);
			
			if (gradientHorizontal == 0)
				graphics.drawLine(x, y +m, x +width-1, y +m);
			else {
				graphics.drawLine(x +m, y, x +m, y +height-1);
			}
		}
	}

	/**
	 * Packs ARGB into one int; paint passes alpha 0, and drawGradientBar masks the alpha away, so
	 * only the RGB part matters.
	 */
	private static int makeColor(int alpha, int red, int green, int blue) {
		int color = alpha << 24;
		color = color | red<<16;
		color = color | green<<8;
		color = color | blue;
		return color;
	}

	protected final void keyPressed( int key )
	{
		System.out.println(key);
		// The cases below switch on the action values KeyMapper returns, not on raw key codes.
		int keyID = KeyMapper.getInstance().getAction( key );
		System.out.println(keyID);
		System.out.println(-201);
		System.out.println("cai gi the ");
		switch ( keyID )
		{
		
			case 221 : // up
				{
					if ( selected > 0 )
					{
						// If the selection sits on the top visible row, the window scrolls up with
						// it.
						if ( scrollTop == selected )
							--scrollTop;
						--selected;
					}
					else
					{
						// Wraps from the first entry to the last and shows the final five, entries
						// 6 to 10 for eleven items.
						selected = items.length - 1;
						scrollTop = items.length - 5;
					}
					repaint();
				}
				break;

			case 222 : // down
				{
					if ( selected < items.length - 1 )
					{
						// If the selection sits on the bottom visible row, the window scrolls down
						// with it.
						if ( selected == (scrollTop + 4) )
							++scrollTop;
						++selected;
					}
					else
					{
						// Wraps from the last entry back to the first and the top of the list.
						selected = scrollTop = 0;
					}
					repaint();
				}
				break;

			case -203 :
			{
				// Failures from activateItem are printed and swallowed so the menu stays usable;
				// action 225 does the same.
				try{ activateItem(); } catch ( Exception ex ) { ex.printStackTrace(); }
				repaint();
			}
			break;
			
			// -202, 223 and 224 only repaint, and action values with no case are ignored.
			case -202:			
									
				repaint();				
			break;
			
			case 225:
				try{ activateItem(); } catch ( Exception ex ) {ex.printStackTrace(); }
				repaint();
			break;
			
			// Returns from message mode to the menu.
			case -201: // back
				{
					inMenu = true;
					repaint();
				}
				break;
			
			case 223:
				repaint();
			break;

			case 224:
				repaint();
				break;
		}
		
	}

	private void activateItem() throws IOException, MediaException
	{
		if ( inMenu )
		{
			switch ( selected )
			{
				case 0 : // Start new game.
				{
					// If this canvas is shown again it draws the message until the back action
					// restores the menu.
					inMenu = false;
					// Any earlier game canvas is dropped and a new one is started with state -2.
					if (midlet.gameCanvas != null)
						midlet.gameCanvas = null;
					midlet.gameCanvas = new SkyWarCanvas(midlet);
					midlet.gameCanvas.state = -2;
					midlet.gameCanvas.startGame();			
					midlet.display.setCurrent(midlet.gameCanvas);
				}
				break;
				
				case 1:{
					// Creates a game canvas if none exists; otherwise it sets state 2 and
					// refreshes the music before restarting the loop.
					if (midlet.gameCanvas == null)
						midlet.gameCanvas = new SkyWarCanvas(midlet);
					else {
						midlet.gameCanvas.state = 2;
						midlet.gameCanvas.updateMusic();
					}
					midlet.gameCanvas.startGame();
					midlet.display.setCurrent(midlet.gameCanvas);
					break;
				}
				
				case 2:{
					// Cases 2 to 5 each open a SplashCanvas from one title/code array pair,
					// passing two fixed strings, this canvas and the midlet.
					Display.getDisplay(midlet).setCurrent(new SplashCanvas("JABB", "6711", gameTitles, gameCodes, this, midlet)); 
					break;
				}
				
				case 3:{					
					Display.getDisplay(midlet).setCurrent(new SplashCanvas("THBB", "6711", themeTitles, themeCodes, this, midlet));
					break;
				}
				
				case 4:{
					Display.getDisplay(midlet).setCurrent(new SplashCanvas("HTBB", "6711", ringtoneTitles, ringtoneCodes, this, midlet));
					break;
				}
				
				case 5:{
					Display.getDisplay(midlet).setCurrent(new SplashCanvas("HTHB", "6711", girlTitles, girlCodes, this, midlet));
					break;
				}
				
				case 6:
					// Flips between 0 and 1; paint rewrites the row-6 label to match on the next
					// frame.
					midlet.itemSound = 1 - midlet.itemSound;
					break;
				
				case 7:{
					// Any langId other than 1 switches to 1, Vietnamese; items is swapped here as
					// well, and paint picks the same array from langId.
					if (midlet.langId == 1){
						midlet.langId = 0;
						items = enItems;
					}
					else{
						midlet.langId = 1;
						items = viItems;
					}
					break;
				}
				case 8:
					// The help screen is created on first use and then reused. The score screen is
					// reused until it is left, which drops it.
					if (midlet.help == null){
						midlet.help = new HelpCanvas(midlet); 
					}
					midlet.display.setCurrent( midlet.help );
					break;

				case 9:
					if (midlet.highScore == null){
						midlet.highScore = new HighScoreCanvas(midlet); 
					}
					midlet.display.setCurrent( midlet.highScore);
					break;
					
				case 10:
					midlet.exitMidlet();
					break;	
			}
		}
	}
}
