/*
 * When run, clears the main activity's pending-exit flag by calling setExitPending with false.
 */
package com.brinovex.vieewbeta;

final class MainActivityDelayedRunnable implements Runnable {
   final MainActivity activity;

   MainActivityDelayedRunnable(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      this.activity.setExitPending(false);
   }
}
