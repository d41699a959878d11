import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.MediaException;

/**
 * The publisher's flash screen. PulseTask ramps flashLevel up and back down, then burstLevel;
 * once both have faded to 0 the timer stops and the main menu opens.
 */
public final class GameCanvas extends Canvas {
    boolean running;
    int flashLevel;
    int flashDirection;
    int flashHold;
    int[] flashColors;
    int[] grayColors;
    int burstLevel;
    int burstDirection;
    private final SkyWar midlet;
    private final Timer timer;

    public GameCanvas(SkyWar midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        // The flash starts at once, rising from level 1; the burst waits until it has faded.
        flashLevel = 1;
        flashDirection = 1;
        burstLevel = 1;
        burstDirection = 1;
        // The text starts dim red and the line dim gray, close to the black background.
        flashColors = new int[]{30, 0, 0};
        grayColors = new int[]{30, 30, 30};
        running = true;
        timer = new Timer();
        // The first tick runs at once, then one every 100 ms.
        timer.schedule(new PulseTask(this), 0, 100);
    }

    protected final void paint(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        g.setColor(flashColors[0], flashColors[1], flashColors[2]);
        g.drawString("SkyWar", getWidth() / 2, getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
        g.setColor(grayColors[0], grayColors[1], grayColors[2]);
        g.drawLine(getWidth() / 8, getHeight() / 2 + 4, getWidth() * 7 / 8, getHeight() / 2 + 4);
        // The menu opens from paint, so a repaint must follow once both levels reach 0. running
        // makes it open only once, even if paint runs again.
        if (running && flashLevel == 0 && burstLevel == 0) {
            running = false;
            // Cancelling the timer stops any further PulseTask ticks.
            timer.cancel();
            try {
                midlet.sunnetMenu();
            } catch (MediaException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
