/*
 * Holds a cancellation reason that threads share through an AtomicReference, and hands out tokens
 * that wrap this source. cancelWith stores the given exception, and cancel or a null reason stores
 * a new OperationCancelledException. throwIfCancellationRequested rethrows whatever is stored.
 * isCancellationRequested rereads the reason only on calls where rateLimiter.limit() returns true,
 * and otherwise returns its cached answer.
 */
package com.syratec.cc.geo.progress;

import com.syratec.cc.geo.common.OperationCancelledException;
import com.syratec.cc.geo.dataset.RateLimiter;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

public class CancellationTokenSource {

  private final RateLimiter rateLimiter;
  private final AtomicReference<Exception> reason = new AtomicReference<>();
  /**
   * Holds the last answer of isCancellationRequested. It stays false until the limiter first
   * permits a read, even after cancel.
   */
  private boolean cached;

  public CancellationTokenSource(RateLimiter rateLimiter) {
    this.rateLimiter = rateLimiter;
  }

  public boolean isCancellationRequested() {
    if (rateLimiter.limit()) {
      cached = reason.get() != null;
    }
    return cached;
  }

  public CancellationToken getToken() {
    return new CancellationToken(this);
  }

  public void cancelWith(Exception reason) {
    if (reason == null) {
      cancel();
    } else {
      this.reason.set(reason);
    }
  }

  public void cancel() {
    reason.set(new OperationCancelledException());
  }

  void throwIfCancellationRequested() throws Exception {
    Exception e = reason.get();
    if (e != null) {
      throw e;
    }
  }

  @Override
  public String toString() {
    return String.format(Locale.US, "%s@%s[cancellationRequested=%s]", getClass().getName(), Integer.toHexString(this.hashCode()), Boolean.toString(isCancellationRequested()));
  }
}
