import java.util.TimerTask;

/**
 * Repaints the high score screen on every tick, but only while it is visible.
 */
final class HighScoreTask extends TimerTask {
    private final HighScoreCanvas canvas;

    HighScoreTask(HighScoreCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        // A hidden canvas is not repainted, though the timer keeps running.
        if (this.canvas.isShown()) {
            this.canvas.repaint(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
        }
    }
}
