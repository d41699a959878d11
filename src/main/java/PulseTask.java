/*
 * Timer task that, while the game canvas is running, steps one of two colour fades and repaints
 * the whole canvas. A flash, active while flashLevel is positive, takes precedence over a burst.
 * Each fade rises while its direction is positive and falls to zero once the direction turns
 * negative, so other code starts a fade by setting its level and direction. Each step rewrites
 * flashColors and the three equal grayColors components from the current level.
 */
import java.util.TimerTask;

final class PulseTask extends TimerTask {
   private final GameCanvas canvas;

   PulseTask(GameCanvas canvas) {
      this.canvas = canvas;
   }

   public final void run() {
      if (this.canvas.running) {
         if (this.canvas.flashLevel > 0) {
            // Rise: flashLevel climbs to 11, then flashHold counts ten more ticks before the
            // direction flips; at 11 the colours are {250, 220, 0} with gray 250, keeping every
            // component below 256.
            if (this.canvas.flashLevel <= 11 && this.canvas.flashDirection > 0) {
               this.canvas.flashColors = new int[]{this.canvas.flashLevel * 20 + 30, this.canvas.flashLevel * 20, 0};
               this.canvas.grayColors = new int[]{this.canvas.flashLevel * 20 + 30, this.canvas.flashLevel * 20 + 30, this.canvas.flashLevel * 20 + 30};
               if (this.canvas.flashLevel < 11) {
                  ++this.canvas.flashLevel;
               }

               if (this.canvas.flashLevel == 11) {
                  if (this.canvas.flashHold < 10) {
                     ++this.canvas.flashHold;
                  } else {
                     this.canvas.flashDirection = -1;
                  }
               }
            } else if (this.canvas.flashLevel > 0 && this.canvas.flashDirection < 0) {
               --this.canvas.flashLevel;
               this.canvas.flashColors = new int[]{this.canvas.flashLevel * 20 + 30, this.canvas.flashLevel * 20, 0};
               this.canvas.grayColors = new int[]{this.canvas.flashLevel * 20 + 30, this.canvas.flashLevel * 20 + 30, this.canvas.flashLevel * 20 + 30};
            }
         } else if (this.canvas.burstLevel > 0) {
            // A burst rises to 10 and flips at once, with no hold; its colours use the level from
            // before the increment, so the peak is 9 * 25 + 30 = 255.
            if (this.canvas.burstLevel < 10 && this.canvas.burstDirection > 0) {
               this.canvas.flashColors = new int[]{this.canvas.burstLevel * 25 + 30, this.canvas.flashLevel * 25, 0};
               this.canvas.grayColors = new int[]{this.canvas.burstLevel * 25 + 30, this.canvas.burstLevel * 25 + 30, this.canvas.burstLevel * 25 + 30};
               ++this.canvas.burstLevel;
               if (this.canvas.burstLevel == 10) {
                  this.canvas.burstDirection = -1;
               }
            } else if (this.canvas.burstLevel > 0 && this.canvas.burstDirection < 0) {
               --this.canvas.burstLevel;
               this.canvas.flashColors = new int[]{this.canvas.burstLevel * 25 + 30, this.canvas.flashLevel * 25, 0};
               this.canvas.grayColors = new int[]{this.canvas.burstLevel * 25 + 30, this.canvas.burstLevel * 25 + 30, this.canvas.burstLevel * 25 + 30};
            }
         }

         this.canvas.repaint(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
      }
   }
}
