/*
 * Builds ActionTracker objects that turn a count of processed items into fractional progress on a
 * ProgressTracker, reporting once every reportEveryCount calls to track. The cancellable variant
 * wraps such a tracker. Before each track it asks the ProgressTracker to throw if cancelled, no
 * more often than its rate limiter allows. Closing a counting tracker calls done. The tracker
 * returned for a zero total does nothing on either call.
 */
package com.syratec.cc.geo.progress;

import com.syratec.cc.geo.dataset.NonBlockingRateLimiter;
import com.syratec.cc.geo.dataset.RateLimiter;
import com.google.common.base.Preconditions;
import com.google.common.primitives.Floats;

public class ProgressUtils {

  private ProgressUtils() {}
  
  public static ActionTracker trackActions(final ProgressTracker progressTracker, long totalCount, long reportEveryCount) {

    if(totalCount == 0) {
      return noTracking();
    }
    
    return new ActionTracker() {
      // Each report adds this fraction. Example: totalCount 1000 and reportEveryCount 100 give
      // 0.1, so ten reports reach 1.
      private final float progressUnit = 1.f * reportEveryCount / totalCount;
      private int currCount = 0;
      private float currentProgress = ProgressTracker.NONE;

      @Override
      public void track() {
        currCount++;
        if(currCount % reportEveryCount == 0) {

          float newTotalProgress = currentProgress + progressUnit;
          // A step whose sum would pass 1, for instance through float rounding, is dropped.
          // Progress then stays at its last value until close calls done.
          boolean newProgressExceedsMaxAllowed = Floats.compare(newTotalProgress, ProgressTracker.DONE) > 0;
          
          if(!newProgressExceedsMaxAllowed) {
            currentProgress = newTotalProgress;
            progressTracker.setTotalProgress(currentProgress);
          }
        }
      }

      @Override
      public void close() throws Exception {
        progressTracker.done();
      }
    };
  }
  
  public static CancellableActionTracker trackCancellableActions(ProgressTracker progressTracker, long totalCount, long reportEveryCount) {
    return new CancellableActionTracker(trackActions(progressTracker, totalCount, reportEveryCount), progressTracker);
  }
  
  public static class CancellableActionTracker implements ActionTracker {
    
    public static final double ONCE_PER_SECOND = 1.0;
    
    private final ActionTracker originalTracker;
    private final  ProgressTracker progressTracker;
    /**
     * Not final, so withCancellationCheckRate can replace it. It is built with ONCE_PER_SECOND by
     * default.
     */
    private RateLimiter rateLimiter = new NonBlockingRateLimiter(ONCE_PER_SECOND);
    
    private CancellableActionTracker(ActionTracker originalTracker, ProgressTracker progressTracker) {
      this.originalTracker = Preconditions.checkNotNull(originalTracker);
      this.progressTracker = Preconditions.checkNotNull(progressTracker);
    }

    @Override
    public void track() throws Exception {
      // Cancellation is checked before counting, so a cancelled run throws without recording the
      // item.
      throwIfCancelled();
      originalTracker.track();
    }

    private void throwIfCancelled() throws Exception {
      if(rateLimiter.limit()) {
        progressTracker.throwIfCancellationRequested();
      }
    }

    @Override
    public void close() throws Exception {
      originalTracker.close();
    }

    public CancellableActionTracker withCancellationCheckRate(double checksPerSecond) {
      rateLimiter = new NonBlockingRateLimiter(checksPerSecond);
      return this;
    }
  }
  
  public static interface ActionTracker extends AutoCloseable {
    void track() throws Exception;
  }

  private static ActionTracker noTracking() {
    return new ActionTracker() {
      @Override
      public void track() {
      }

      @Override
      public void close() throws Exception {
      }
    };
  }
}
