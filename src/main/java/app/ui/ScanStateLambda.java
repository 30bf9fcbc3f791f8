/*
 * Callback that ignores its argument and updates a NearbyManager's scan state by kind. Kind 0
 * marks advertising as started and schedules the next steps, and any other kind marks a restart in
 * progress. Both show a status line through the listener.
 */
package app.ui;

import android.os.Handler;

public final class ScanStateLambda extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {

   public final int kind;
   public final NearbyManager controller;

   public ScanStateLambda(NearbyManager controller, int kind) {
      super(1);
      this.kind = kind;
      this.controller = controller;
   }

   public final void applyScanState() {
      NearbyManager controller = this.controller;
      switch(this.kind) {
         case 0:
            controller.advertising = true;
            controller.listener.showStatus("Joignable — visible Nearby…");
            Handler handler = controller.handler;
            Runnable restartTask = controller.restartTask;
            // Removing first keeps a single pending restartTask, re-armed to run 4 seconds after
            // each call.
            handler.removeCallbacks(restartTask);
            handler.postDelayed(restartTask, 4000L);
            boolean discovering = controller.discovering;
            // Discovery is resumed 450 ms later only when it was running and no restart is under
            // way.
            if(discovering && !controller.restarting) {
               handler.postDelayed(controller::startDiscovery, 450L);
            }
            break;
         default:
            controller.restarting = true;
            controller.listener.showStatus("Scan de l’entourage…");
      }

   }

   @Override
   public final Object invoke(Object value) {
      kotlin.Unit unit = kotlin.Unit.INSTANCE;
      switch(this.kind) {
         case 0: {
            Void ignored = (Void)value;
            this.applyScanState();
            return unit;
         }
         default: {
            Void ignored = (Void)value;
            this.applyScanState();
            return unit;
         }
      }
   }
}
