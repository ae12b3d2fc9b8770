/*
 * Collects Long samples and reports their count and a top-percentile value through IdGenerator,
 * with every method synchronized on the instance.
 */
package com.draletro.core.datareport.qualityReport.math;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LongSampleList {
   public List<Long> values = Collections.synchronizedList(new ArrayList<Long>());

   public synchronized int getCount() {
      return IdGenerator.count(values);
   }

   /**
    * Returns the last element of the percentile subset, or 0 when that subset is empty.
    */
   public synchronized long getTopPercentileValue(float percentile) {
      List<Long> results = IdGenerator.topLongPercentile(values, percentile);
      if (results.size() > 0) {
         return results.get(results.size() -1);
      }
      return 0;
   }

   public synchronized void addValue(Long value) {
      values.add(value);
      System.currentTimeMillis();
   }

}
