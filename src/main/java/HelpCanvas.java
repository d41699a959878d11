/*
 * Full-screen help with two pages: page 0 lists the control keys, and page 1 shows two power-up
 * icons cut from one image together with their effects. Keys are translated through KeyMapper.
 * Action -202 moves forward a page and, from the last page, hands control to game.sunnetMenu,
 * while -201 moves back a page. paint redraws the current page from scratch on a black background.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.MediaException;

public final class HelpCanvas extends Canvas {
    private SkyWar game;
    private int page;
    private int[] pageFrames;
    private Image mondoImage;
    private Sprite mondoSprite;
    private Font font;
    
    /**
     * Loads the icon image and cuts it into 15x7 frames; a missing image surfaces as the declared
     * IOException.
     */
    public HelpCanvas(SkyWar game) throws IOException {
        this.page = 0;
        this.pageFrames = new int[]{0, 1};
        this.mondoImage = null;
        this.mondoSprite = null;
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        
        this.setFullScreenMode(true);
        if (this.mondoSprite == null) {
            if(this.mondoImage == null) {
                this.mondoImage = Image.createImage("/pic skyforce/mondo1.png");
            }
            
            this.mondoSprite = new Sprite(this.mondoImage, 15, 7);
            // With the frame sequence {0, 1}, setFrame(0) and setFrame(1) in paint select the
            // image's first two frames.
            this.mondoSprite.setFrameSequence(this.pageFrames);
        }
        this.game = game;
    }
    
    protected final void keyPressed(int keyCode) {
        System.out.println(keyCode);
        Runtime.getRuntime().gc();
        int action = KeyMapper.getInstance().getAction(keyCode);
        switch (action) {
            case -202:
                // From page 1 the menu opens and page stays at 1; exceptions from sunnetMenu are
                // only printed, which leaves this screen up.
                if (this.page == 1) {
                    try {
                        this.game.sunnetMenu();
                    } catch (MediaException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                }

                this.page = 1;
                this.repaint();
                break;
            case -201:
                if (this.page == 1) {
                    this.page = 0;
                    this.repaint();
                }
                break;
        }

    }

    protected final void paint(Graphics g) {
        g.setFont(this.font);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        int y;
        int descriptionX;
        switch (this.page) {
            case 0:
                g.setColor(0, 255, 0);
                y = 0;
                String controlsLabel = "UP,DOWN,LEFT,RIGHT";
                // Font.getSize returns the size constant rather than a pixel width; SIZE_SMALL is
                // 8, so descriptions start at 18 × 8 = 144 pixels.
                descriptionX = controlsLabel.length() * this.font.getSize();
                g.drawString("UP,DOWN,LEFT,RIGHT", 0, 0, Graphics.TOP | Graphics.LEFT);
                g.drawString("control the player", descriptionX, 0, Graphics.TOP | Graphics.LEFT);
                // Rows sit a quarter of the screen height apart, so four rows fill the page above
                // the Next hint.
                y += this.getHeight() / 4;
                g.drawString("2,8,4,6", 0, y, Graphics.TOP | Graphics.LEFT);
                g.drawString("control the player", descriptionX, y, Graphics.TOP | Graphics.LEFT);
                y += this.getHeight() / 4;
                g.drawString("Enter,5", 0, y, Graphics.TOP | Graphics.LEFT);
                g.drawString("Shoot/No Shoot", descriptionX, y, Graphics.TOP | Graphics.LEFT);
                y += this.getHeight() / 4;
                g.drawString("1", 0, y, Graphics.TOP | Graphics.LEFT);
                g.drawString("Special Weapon", descriptionX, y, Graphics.TOP | Graphics.LEFT);
                g.drawString("Next", this.getWidth(), this.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
                break;
            case 1:
                g.setColor(0, 255, 0);
                y = 0;
                // Frames 0 and 1 are drawn at the left edge of the top two quarter rows, with
                // their text starting at mid-screen.
                this.mondoSprite.setFrame(0);
                this.mondoSprite.setPosition(y, 0);
                this.mondoSprite.paint(g);
                g.drawString("Increase Damage", this.getWidth() / 2, 0, Graphics.TOP | Graphics.LEFT);
                y += this.getHeight() / 4;
                this.mondoSprite.setFrame(1);
                this.mondoSprite.setPosition(0, y);
                this.mondoSprite.paint(g);
                g.drawString("Double Shoot", this.getWidth() / 2, y, Graphics.TOP | Graphics.LEFT);
                g.drawString("Back", 0, this.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
                g.drawString("Exit", this.getWidth(), this.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
                break;
        }

    }
}
