/*
 * Full-screen high-score table for one of three difficulties, redrawn by a HighScoreTask that is
 * scheduled every 100 ms from construction. Each paint flips blinkPhase, so the selected
 * difficulty label shows only on alternate paints. It then reads ranks 1 to 5 from
 * game.rc[difficulty] and draws each one as a rank, a name and a right-aligned score. Two key
 * actions cycle the difficulty, and -201 stops the timer and returns to the menu. Labels switch
 * between English and Vietnamese according to game.langId.
 */
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.MediaException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class HighScoreCanvas extends Canvas {
    private String scoreText;
    
    private SkyWar game;
    private int blinkPhase = 0;
    /**
     * Index 0-2 into game.rc and into the Easy/Medium/Hard labels; it starts at the game canvas's
     * difficulty when one exists, otherwise at 0.
     */
    int difficulty = 0;
    
    private final Timer timer;
    private final TimerTask refreshTask;
    
    public HighScoreCanvas(SkyWar game) {
        this.setFullScreenMode(true);
        
        this.game = game;
        this.scoreText = "0";
        if (this.scoreText == null) {
            this.scoreText = "0";
        }
        if (game.gameCanvas != null) {
            this.difficulty = game.gameCanvas.difficulty;
        }
        this.timer = new Timer();
        this.refreshTask = new HighScoreTask(this);
        // The first refresh fires at once, and the timer thread keeps running until keyPressed
        // cancels it.
        timer.schedule(refreshTask, 0, 100);
    }
    
    protected final void paint(Graphics g) {
        int y = 0;
        g.setColor(0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.setColor(16777215);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
        
        if (this.game.langId == 0) {
            g.drawString("HIGH SCORE", this.getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
        } else {
            g.drawString("ĐIỂM CAO", this.getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
        }

        // Rows are a seventh of the height apart: the title, the difficulty labels, then up to
        // five scores.
        y += this.getHeight() / 7;
        this.blinkPhase = 1 - this.blinkPhase;

        // the selected difficulty blinks, the others are always drawn
        g.setColor(255, 0, 0);
        if (this.blinkPhase == 1 && this.difficulty == 0 || this.difficulty != 0) {
            g.drawString("Easy", 0, y, Graphics.TOP | Graphics.LEFT);
        }

        if (this.blinkPhase == 1 && this.difficulty == 1 || this.difficulty != 1) {
            g.drawString("Medium", this.getWidth() / 2, y, Graphics.TOP | Graphics.HCENTER);
        }

        if (this.blinkPhase == 1 && this.difficulty == 2 || this.difficulty != 2) {
            g.drawString("Hard", this.getWidth(), y, Graphics.TOP | Graphics.RIGHT);
        }

        g.setColor(255, 255, 255);
        y += this.getHeight() / 7;
        int rank = 0;

        // Stops at the first rank for which readRecord returns null, such as rank 3 when the store
        // holds two records.
        for (rank = 1; rank <= 5; rank++) {
            try {
                System.out.println("diff" + this.difficulty);
                this.scoreText = this.game.rc[this.difficulty].readRecord(rank);
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            }
            if (this.scoreText == null) {
                break;
            }
            g.setColor(16711680);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.drawString(rank + ". ", 10, y, Graphics.TOP | Graphics.LEFT);
            int spaceIndex = -1;

            // name and score are separated by the last space
            for (int j = 0; j <= this.scoreText.length() - 1; j++) {
                if (this.scoreText.charAt(j) == ' ') {
                    spaceIndex = j;
                }
            }

            // With "ANN 1200", spaceIndex is 3, giving "ANN " on the left and "1200" right-aligned
            // 10 pixels from the edge; taking the last space lets a name contain spaces.
            g.drawString(this.scoreText.substring(0, spaceIndex) + " ", 30, y, Graphics.TOP | Graphics.LEFT);
            g.setColor(16776960);
            g.drawString(this.scoreText.substring(spaceIndex + 1, this.scoreText.length()), this.getWidth() - 10, y, Graphics.TOP | Graphics.RIGHT);
            y += this.getHeight() / 7;
        }

        g.setColor(16777215);
        if (this.game.langId == 0) {
            g.drawString("Back", 10, this.getHeight() - 5, Graphics.BOTTOM | Graphics.LEFT);
        } else {
            g.drawString("Quay lại", 10, this.getHeight() - 5, Graphics.BOTTOM | Graphics.LEFT);
        }

        Runtime.getRuntime().gc();
    }
    
    protected final void keyPressed(int keyCode) {
        System.out.println(keyCode);
        Runtime.getRuntime().gc();
        int action = KeyMapper.getInstance().getAction(keyCode);
        switch (action) {
            case 223:
                // Actions 223 and 224 step the difficulty down and up with wraparound (0 down to
                // 2, 2 up to 0); the next timer repaint shows the new table.
                --this.difficulty;
                if (this.difficulty < 0) {
                    this.difficulty = 2;
                }
                break;
            case -201:
                this.timer.cancel();
                // A cancelled timer cannot run again, so the next visit makes a new screen.
                this.game.highScore = null;

                try {
                    this.game.sunnetMenu();
                } catch (MediaException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 224:
                ++this.difficulty;
                if (this.difficulty > 2) {
                    this.difficulty = 0;
                }
        }

    }
}
