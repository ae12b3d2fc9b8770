/*
 * Returns the milliseconds between a given timestamp (0 means now) and the clock reading taken at
 * the previous call, then re-reads the clock after each measurement.
 */
package com.draletro.core.datareport.qualityReport.math;

public class ElapsedTimer {
   public long lastTime;

   public long measureElapsed(long timestamp) {
      if (timestamp == 0) {
         timestamp = System.currentTimeMillis();
      }

      if (lastTime <= 0) {
         lastTime = System.currentTimeMillis();
      }
      int elapsed = (int) (timestamp - lastTime);
      lastTime = System.currentTimeMillis();
      return elapsed;
   }

   public void reset() {
      lastTime = 0L;
   }
}
