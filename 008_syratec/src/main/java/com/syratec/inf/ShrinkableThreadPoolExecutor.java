package com.syratec.inf;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jboss.logging.Logger;

/**
 *  Extends ThreadPoolExecutor to be able to 
 *  kill all threads after keepAlive expires
 */
public class ShrinkableThreadPoolExecutor extends ThreadPoolExecutor {

  private static final Logger log = Logger.getLogger(ShrinkableThreadPoolExecutor.class);

  /**
   * Each constructor starts a shrinker thread that sets core size to 0 and max size to 1 once the
   * pool has been idle for keepAliveTime.
   */
  public ShrinkableThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
    super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
    shrinker = new ThreadPoolShrinker(keepAliveTime, unit);
  }

  public ShrinkableThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
    super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
    shrinker = new ThreadPoolShrinker(keepAliveTime, unit);
  }

  public ShrinkableThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
    super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    shrinker = new ThreadPoolShrinker(keepAliveTime, unit);
  }

  @Override
  public void setKeepAliveTime(long time, TimeUnit unit) {
    super.setKeepAliveTime(time, unit);
    // The shrinker keeps its own millisecond copy of the keep-alive time, so both must be updated
    // together.
    shrinker.setKeepAliveTime(time, unit);
  }

  @Override
  public void execute(Runnable command) {
    // A core size of 0 with a saved size above 0 means shrink() ran, so the sizes from before the
    // shrink are put back before the task is queued.
    if( getCorePoolSize() == 0 && savedCorePoolSize > 0) {
      // the pool has been shrunk but we have new task
      // restore pool pool parameters
      setMaximumPoolSize(savedMaximumPoolSize);
      setCorePoolSize(savedCorePoolSize);
    }
    super.execute(command);
    // start() on a thread that has already finished throws IllegalThreadStateException, so this
    // only holds while the shrinker is still running.
    if(! shrinker.isAlive()) {
      shrinker.start();
    }
  }

  @Override
  protected void beforeExecute(Thread t, Runnable r) {
    super.beforeExecute(t, r);
    // Marks activity so the shrinker skips the current idle period.
    shrinker.taskStarted();
  }

  @Override
  protected void terminated() {
    // Stops the shrinker once the pool has terminated.
    shrinker.interrupt();
  }

  /**
   * The values restored by execute(); they are written only by shrink() when the core size is
   * above 0.
   */
  int savedCorePoolSize = 0;
  int savedMaximumPoolSize = 1;

  private void shrink() {
    if( getCorePoolSize() > 0) {
      savedCorePoolSize = getCorePoolSize();
      savedMaximumPoolSize = getMaximumPoolSize();
    }
    // let existing threads depart and new ones be organized
    super.execute(new Runnable() {
      public void run() {
      }
    });
    // just in case when we have been interrupted
    // while loop is not infinite this way
    int loopCount = 0;
    // Waits at most 10 x 500 ms = 5 s, so an interrupt or a stuck task cannot hang the shrinker.
    while(getActiveCount() > 0 && loopCount++ < 10) {
      try {
        // give old threads time to die
        // we are checking activeCount but it might be
        // a good idea to really wait for them to die
        Thread.sleep(500);
      } catch (InterruptedException e) {
        break;
      }
    }
    // and now nobody left at this point
    if(getActiveCount() == 0) {
      setCorePoolSize(0);
      setMaximumPoolSize(1);
    }
  }

  private final ThreadPoolShrinker shrinker; 

  // shrinker is able to shrink pool after some period of inactivity
  // and is extended from Thread
  private class ThreadPoolShrinker extends Thread {

    public ThreadPoolShrinker(long keepAliveTime, TimeUnit timeUnit) {
      this.keepAliveTime = TimeUnit.MILLISECONDS.convert(keepAliveTime, timeUnit);
      // The name comes from the thread that built the pool, not from the shrinker thread itself.
      threadName = "ThreadPoolShrinker(" + Thread.currentThread().getName() + ")";
      start();
    }

    private volatile long keepAliveTime = 0;

    private volatile boolean someTaskStarted = false;

    private final String threadName;

    @Override
    public void run() {
      Thread.currentThread().setName(threadName);
      for(;;) {
        if(interrupted()) {
          break;
        }
        someTaskStarted = false;
        try {
          // we cache the value when going to sleep so
          // that we can detect if it has changed while sleeping
          long savedKeepAliveTime = keepAliveTime;
          Thread.sleep(savedKeepAliveTime);
          // Shrinks only if the period passed unchanged and with no task started; otherwise it
          // begins a fresh sleep.
          if(savedKeepAliveTime == keepAliveTime && !someTaskStarted) {
            // keep alive time has not changed
            // no new tasks has started
            if( getActiveCount() == 0 && getPoolSize() > 0 ) {
              if(log.isDebugEnabled()) {
                log.debug("No tasks have been submitted for execution in " + keepAliveTime + "ms; going to shrink the thread pool");
              }
              shrink(); 
            }
          }
        } catch (InterruptedException e) {
          if(log.isDebugEnabled()) {
            log.debug("ThreadPoolShrinker has been interrupted");
          }
          break;
        }
      }
    }

    public void setKeepAliveTime(long keepAliveTime, TimeUnit timeUnit) {
      this.keepAliveTime = TimeUnit.MILLISECONDS.convert(keepAliveTime, timeUnit);
    }

    public void taskStarted() {
      someTaskStarted = true;
    }
  }
}
