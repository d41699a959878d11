/*
 * Timer task that, while the splash canvas is shown, advances its blinkFrame and pulseFrame
 * counters through 0 to 10, wrapping to 0 after 10, and repaints the whole canvas.
 */
import java.util.TimerTask;

final class BlinkTask extends TimerTask {
   private final SplashCanvas canvas;

   BlinkTask(SplashCanvas canvas) {
      this.canvas = canvas;
   }

   public final void run() {
      if (this.canvas.isShown()) {
         if (this.canvas.blinkFrame < 10) {
            ++this.canvas.blinkFrame;
         } else {
            this.canvas.blinkFrame = 0;
         }

         if (this.canvas.pulseFrame < 10) {
            ++this.canvas.pulseFrame;
         } else {
            this.canvas.pulseFrame = 0;
         }

         this.canvas.repaint(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
      }
   }
}
