/*
 * Keeps integer samples, either added directly or recorded as gaps between timestamps, and derives
 * mean, median, percentile, threshold counts and drop counts from them. The samples list and
 * lastTimestamp are shared by all methods. capAndGetPercentile and getTrimmedMax sort the list and
 * replace the field with a trimmed list, so every later query sees only the trimmed data.
 */
package com.draletro.core.datareport.qualityReport.math;

import android.util.Log;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datareport.qualityReport.collection.IdCollector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PingStatistics {
   public List<Integer> samples = Collections.synchronizedList(new ArrayList<Integer>());
   public long lastTimestamp;


   public void addSamples(List<Integer> values) {
      samples.addAll(values);
   }

   public double getMean() {
      return IdGenerator.mean(samples);
   }

   public int getPercentileValue() {

      return IdGenerator.percentileValue(samples);
   }

   public int getMedianValue() {
      return IdGenerator.median(samples);
   }

   /**
    * The first call after construction or reset only stores the timestamp and returns 0. Later
    * calls record the gap, e.g. lastTimestamp 1000 and timestamp 1250 give 250. addSample then
    * sets lastTimestamp to the current clock, not to the passed timestamp.
    */
   public int recordInterval(long timestamp) {
      if (timestamp == 0) {
         timestamp = System.currentTimeMillis();
      }
      if (lastTimestamp <= 0) {
         lastTimestamp = timestamp;
         return 0;
      }
      int interval = (int) (timestamp - lastTimestamp);
      addSample(interval);
      return interval;
   }

   public void addSample(int sample) {
      samples.add(sample);
      lastTimestamp = System.currentTimeMillis();
   }

   public void reset() {
      lastTimestamp = 0L;
   }


   // counts drops between consecutive samples of at least the given fraction
   public int countJumps(float trigger) {
      int count = 0;
      int lastValue = 0;
      synchronized (samples) {
         for (Integer value : samples) {
            // Skipping when lastValue is not positive leaves out the first sample and avoids
            // dividing by zero.
            if (lastValue > 0) {
               // The drop is a truncated percentage of the previous value, e.g. 200 then 150 gives
               // 50*100/200 = 25, which counts when trigger is 0.2 (threshold 20); rises give
               // negative values that do not reach a positive threshold.
               int increase = (lastValue - value) * 100 / lastValue;
               if (increase >= (int) (100 * trigger)) {
                  count++;
               }
            }
            lastValue = value;
         }
      }
      return count;
   }

   public int countNotAbove(int threshold) {
      int count = 0;
      synchronized (samples) {
         for (Integer value : samples) {
            if (value <= threshold) {
               count++;
            }
         }
      }
      return count;
   }


   public List<Integer> getSamples() {
      return samples;
   }

   @Override
   public String toString() {
      return samples.toString();
   }



   /**
    * Percentile is clamped to at most 1, and non-positive values return 0 without touching the
    * list; values at or above threshold in the kept subset are replaced by threshold before the
    * percentile is taken.
    */
   public int capAndGetPercentile(int threshold, float percentile) {
      if (percentile <= 0) {
         return 0;
      }
      if (percentile >= 1) {
         percentile = 1.0f;
      }
      VIULogger.water(Log.DEBUG, IdCollector.TAG,
            "origin list size:" + samples.size() + ",value: " + samples.toString());
      Collections.sort(samples);          // 升序
      samples = IdGenerator.topPercentile(samples, percentile);
      for (int i = 0; i < samples.size(); i++) {
         Integer value = samples.get(i);
         if (value >= threshold) {
            samples.set(i, threshold);
         }
      }
      VIULogger.water(Log.DEBUG, IdCollector.TAG,
            "optimize list size:" + samples.size() + ",value " + samples.toString());
      return getPercentileValue();
   }

   public int getTopPercentile(float percentile) {
      List<Integer> values = IdGenerator.topPercentile(samples, percentile);
      if (values.size() > 0) {
         return values.get(values.size() -1);
      }
      return 0;
   }

   public int getTrimmedMax(int threshold, float percentile){
      if (percentile <= 0) {
         return 0;
      }
      if (percentile >= 1) {
         percentile = 1.0f;
      }

      VIULogger.water(Log.DEBUG, "MutiAreaPing",
              "origin list size:" + samples.size() + ",value: " + samples.toString());

      Collections.sort(samples);          // 升序

      VIULogger.water(Log.DEBUG, "MutiAreaPing",
              "after sort list size:" + samples.size() + ",value: " + samples.toString());

      for (int i = 0; i < samples.size(); i++) {
         Integer value = samples.get(i);
         if (value >= threshold) {
            samples.remove(i);
            // Decrementing i re-checks the element that shifted into slot i after the removal.
            i--;
         }
      }

      samples = IdGenerator.topPercentile(samples, percentile);
      VIULogger.water(Log.DEBUG, "MutiAreaPing",
              "optimize 95 list size:" + samples.size() + ",value " + samples.toString());

      int size = samples.size();

      // An empty list, including one where every sample reached the threshold, returns 999.
      if(size == 0){
         return 999;
      }

      return samples.get(size - 1);
   }
}
