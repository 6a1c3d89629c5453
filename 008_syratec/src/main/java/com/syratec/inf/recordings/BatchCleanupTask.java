package com.syratec.inf.recordings;

import com.syratec.db.replication.ReplicationTimeoutException;
import com.syratec.db.replication.ReplicationWaitress;
import com.syratec.inf.DBInfo;
import com.google.common.collect.ImmutableList;

import java.util.Calendar;
import java.util.Iterator;

import org.jboss.logging.Logger;

/**
 * Executor for task list on single database.
 */
final class BatchCleanupTask implements Runnable {
  
  private static final int REPLICATION_TIMEOUT = 60;

  public BatchCleanupTask(DBInfo dbInfo, long deadline, ReplicationWaitress replicationGuard, ImmutableList<DomainCleanupTask> tasks) {
    if (tasks == null) {
      throw new NullPointerException("tasks");
    }
    
    this.dbInfo = dbInfo;
    this.deadline = deadline;
    this.replicationGuard = replicationGuard;
    this.tasks = tasks;    
    
    // Every task must belong to this database, because one replication guard is shared by all of
    // them.
    for (DomainCleanupTask task : tasks) {
      if (!task.getDbInfo().equals(dbInfo)) {
        throw new IllegalArgumentException("Task " + task + " does not belong to " + dbInfo);        
      }
    }
    
    hasCompleted = false;
  }
    
  @Override
  public void run() {
    // An instance runs once, since its success and failure counters are never reset.
    if (hasCompleted) {
      throw new IllegalStateException("Task has already been executed");
    }
    
    // Random start delay before the cleanup begins
    long slowStartDelay = Long.getLong("five9.recordings.cleanup.startDelayMs", 30L*60*1000);
     
    if (slowStartDelay > 0) {
      // Adjust start delay in case it does not fit within the deadline
      if (System.currentTimeMillis() + slowStartDelay > deadline) {
        slowStartDelay = deadline - System.currentTimeMillis();
        logger.debug("Batch task dbInfo = " + dbInfo + ", taskCount=" + tasks.size() +
                ": adjusting startDelay since it is greated than deadline, startDelay=" + slowStartDelay + " ms");        
      }
      
      long slowStartSleep = (long)(Math.random() * slowStartDelay);
      if (slowStartSleep > 0) {
        logger.info("Batch task slow-start, going to sleep " + slowStartSleep + " ms before start, dbInfo = " + dbInfo +
                ", taskCount=" + tasks.size());
        try {
          Thread.sleep(slowStartSleep);
        } catch (Exception ex) {
          // Ignore exceptions here
        }
      }
    }
    
    // Keep each task in its region before the cleanup.
    tasks.forEach(task -> task.keepInRegion(deadline, replicationGuard, REPLICATION_TIMEOUT));
    
    long countToDelete = 0;
    long pause = 0;
    
    long minPause = Long.getLong("five9.recordings.cleanup.minDeletePauseMs", 0L);
    long maxPause = Long.getLong("five9.recordings.cleanup.maxDeletePauseMs", 500L);
    // Increase magicNumber to run cleanup task faster 
    long magicNumber = Long.getLong("five9.recordings.cleanup.magicNumber2", 5L);
    
    // Make sure we will not wait more then expected in case of super-large maxDeletePauseMs        
    if (System.currentTimeMillis() + maxPause > deadline) {      
      maxPause = deadline - System.currentTimeMillis();
    }
    
    // With no time left the count is skipped and pause stays zero.
    if (maxPause > 0) {
      // Early, before replication wait we want to understand how many files we'll delete
      // After we know number of files we can spread the deletes over the time left until the deadline
      
      try {        
        for (Iterator<? extends DomainCleanupTask> it = tasks.iterator(); it.hasNext() && (System.currentTimeMillis() < deadline); ) {
          DomainCleanupTask task = it.next();
          countToDelete += task.countToDelete();
        }

        if (countToDelete > 0) {
          // Spreads deletes over the time left, e.g. 600000 ms left, 1000 files, magicNumber 5
          // gives a 120 ms pause; a larger magicNumber shortens it.
          pause = (deadline - System.currentTimeMillis()) / (magicNumber * countToDelete); // pause beetween each file.delete()
        }
        
        // The clamp runs even when nothing is counted, so minPause applies with a zero count too;
        // maxPause is applied last and wins over minPause.
        if (pause < minPause) {
          pause = minPause;
        }
        
        if (pause > maxPause) {
          pause = maxPause;
        }
        
        logger.debug("Batch task " + dbInfo + ": countToDelete=" + countToDelete + 
            ", pause beetween each file.delete() = " + pause + " ms");                

      } catch (Exception ex) {
        logger.info("Error calculating number of files for task " + dbInfo + ", pause between file.delete() will be disabled", ex);
        pause = 0;
      }
    }
    
    logger.info("Batch task started: " + dbInfo + ", taskCount=" + tasks.size() + 
                ", countToDelete = " + countToDelete +
                ", pause beetween each file.delete() = " + pause + " ms");
    try {
      // Stops taking new tasks once the deadline passes; the rest are reported as skipped below.
      for (Iterator<? extends DomainCleanupTask> it = tasks.iterator(); it.hasNext() && (System.currentTimeMillis() < deadline); ) {
        // Wait for replication to complete before continue
        if (replicationGuard != null) {
          // A replication timeout or failure here ends the whole loop through the outer catch, not
          // just this task.
          replicationGuard.waitForReplication(REPLICATION_TIMEOUT);
        }

        DomainCleanupTask task = it.next();
        try {
          task.setPause(pause);
          task.call();
          succeeded++;
        } catch (Exception ex) {
          // Do not stop execution here
          logger.error("Task failed: " + task, ex);
          failed++;
        }
      }
    } catch(ReplicationTimeoutException ex) {
      logger.fatal("Waiting for replication completion timeout: " + dbInfo);
    } catch (Exception ex) {
      logger.fatal("Waiting for replication completion failure: " + dbInfo, ex);
    }

    // Log the tasks that were not run
    for (int i = succeeded + failed; i < tasks.size(); ++i) {
      logger.info("Task " + tasks.get(i) + " skipped");
    }        

    logger.info("Batch task completed: " + dbInfo + ", succeeded=" + succeeded + ", failed=" + failed + ", skipped=" + (tasks.size() - (succeeded + failed)));

    tasks.forEach(task -> task.fixVoicemails(deadline, replicationGuard, REPLICATION_TIMEOUT));
    tasks.forEach(task -> task.fileRequestTableCleanup(deadline, replicationGuard, REPLICATION_TIMEOUT));
    
    // Negative runs the fix every time; zero never matches a DAY_OF_WEEK value, so it disables it.
    if (fixDE33425DayOfWeek < 0 || Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == fixDE33425DayOfWeek) {
      tasks.forEach(task -> task.fixDE33425Inconsistency(deadline, replicationGuard, REPLICATION_TIMEOUT));        
    }  

    // Zero never matches a DAY_OF_MONTH value, so it disables the fix; negative runs it every
    // time.
    if (fixDE36941DayOfMonth < 0 || Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == fixDE36941DayOfMonth) {      
      tasks.forEach(task -> task.fixDE36941Inconsistency(deadline, replicationGuard, REPLICATION_TIMEOUT)); 
    }

    tasks.forEach(task -> task.deleteEmptyFolders(deadline, replicationGuard, REPLICATION_TIMEOUT));
    
    // Set only after the whole run; a thrown exception leaves it false.
    hasCompleted = true;
  }
  
  protected int getFixDE33425DayOfWeek() {
    return fixDE33425DayOfWeek;
  }
  
  /**
   * Allows to fix DE33425 inconsistency.
   * @param fixDE33425DayOfWeek Day of week to run the DE33425 fix on; a negative value runs it every time, 0 disables it
   * @return current Task
   */
  protected BatchCleanupTask setFixDE33425DayOfWeek(int fixDE33425DayOfWeek) {
    this.fixDE33425DayOfWeek = fixDE33425DayOfWeek;
    return this;
  }
  
  protected int getFixDE36941DayOfMonth() {
    return fixDE36941DayOfMonth;
  }
  
  /**
   * Allows to fix DE36941 inconsistency.
   * @param fixDE36941DayOfMonth Day of month to run the DE36941 fix on; a negative value runs it every time, 0 disables it
   * @return current Task
   */
  protected BatchCleanupTask setFixDE36941DayOfMonth(int fixDE36941DayOfMonth) {
    this.fixDE36941DayOfMonth = fixDE36941DayOfMonth;
    return this;
  }
  
  private int fixDE33425DayOfWeek = 0;
  private int fixDE36941DayOfMonth = 0;
  
  private final ReplicationWaitress replicationGuard;
  private final DBInfo dbInfo;
  private final long deadline;
  private final ImmutableList<DomainCleanupTask> tasks;
  
  private static final Logger logger = Logger.getLogger(BatchCleanupTask.class);
  
  private boolean hasCompleted;
  private int succeeded;
  private int failed;
}
