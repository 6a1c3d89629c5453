/*
 * Records a dataset's progress in the database. Fractional progress becomes whole percents, and
 * only changed fields are written, all in one UPDATE that SqlFactory builds. The last status,
 * details and percent are kept in memory, and every setter compares against them, so repeated
 * values issue no query and the percent only moves upward. Cancellation calls go straight to the
 * injected token.
 */
package com.syratec.cc.geo.progress;

import com.syratec.cc.geo.SqlFactory;
import com.syratec.cc.geo.dataset.GsonProgress;
import com.syratec.cc.geo.dataset.GsonUtils;
import com.syratec.cc.geo.dataset.Status;
import com.syratec.cc.geo.db.DbExecutor;
import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.collect.Lists;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * 
 * Not thread safe.
 *
 */
public class DbProgressTracker implements ProgressTracker {
  
  private static final int ONE_HUNDRED_PERCENT = 100;
  
  private final long datasetId;
  private final DbExecutor dbExecutor;
  private final CancellationToken cancellationToken;
  
  private String details = "";
  private Status status = Status.getDefault();
  /**
   * Starts at 0. Only addTotalProgressSetter changes it, and only by raising it.
   */
  private int totalProgressPercent; 
 
  public DbProgressTracker(long datasetId, DbExecutor dbExecutor, CancellationToken cancellationToken) {
    Preconditions.checkNotNull(dbExecutor);
    Preconditions.checkNotNull(cancellationToken);
    
    this.datasetId = datasetId;
    this.dbExecutor = dbExecutor;
    this.cancellationToken = cancellationToken;
  }
  
  @Override
  public boolean isCancelled() {
    return cancellationToken.isCancellationRequested();
  }
  
  @Override
  public void setTotalProgress(float progress) {
    int p = calculatePercentage(progress);
    // A lower percent still reaches update, but addTotalProgressSetter drops it. Because status
    // and details are passed unchanged, nothing is written in that case.
    if(p != totalProgressPercent) {
      update(status, p, details);
    }
  }
  
  @Override
  public void done() {
    if(totalProgressPercent != ONE_HUNDRED_PERCENT) {
      update(status, ONE_HUNDRED_PERCENT, details);
    }
  }
  
  @Override
  public void setProgressLabel(String json) {
    // Unlike setTotalProgress, this always calls update and leaves filtering to the field setters.
    // A null status or details from the JSON keeps the stored value. Example: progress 0.25 gives
    // 25, which is written only if it is above the stored percent.
    GsonProgress gsonProgress = GsonUtils.getGson().fromJson(json, GsonProgress.class);
    int progressPercent = calculatePercentage(gsonProgress.getProgress());
    update(gsonProgress.getStatus(), progressPercent, gsonProgress.getStatusDetails());
  }
  
  @Override
  public void throwIfCancellationRequested() throws Exception {
    cancellationToken.throwIfCancellationRequested();
  }
  
  private static int calculatePercentage(float value) {
    // The cast truncates toward zero. Example: 0.999 gives 99, so only 1 or more reaches 100.
    return (int)(value * ONE_HUNDRED_PERCENT);
  }
  
  private void update(Status newStatus, int newTotalProgressPercent, String newDetails) {
    
    // Each adder stores its new value in this object's fields before the query runs, so those
    // fields change even when dbExecutor.update throws.
    List<String> setters = Lists.newLinkedList();
    
    addStatusSetter(newStatus, setters);
    addTotalProgressSetter(newTotalProgressPercent, setters);
    addDetailsSetter(newDetails, setters);
    
    if(setters.isEmpty()) {
      return;
    }
    
    String query = SqlFactory.updateGeoValuesSql(datasetId, setters);
    try {
      dbExecutor.update(query);
    } catch (SQLException e) {
      // Throwables.propagate rethrows the SQLException unchecked, so callers of the tracker
      // methods see a RuntimeException.
      throw Throwables.propagate(e);
    }
  }

  private void addStatusSetter(Status newStatus, Collection<String> setters) {
    if(newStatus != null && !status.equals(newStatus)) {
      status = newStatus;
      setters.add(SqlFactory.GeoSetter.status(newStatus));
    }
  }

  private void addDetailsSetter(String newDetails, Collection<String> setters) {
    if(newDetails != null && !details.equals(newDetails)) {
      details = newDetails;
      setters.add(SqlFactory.GeoSetter.details(newDetails, 2048));
    }
  }

  private void addTotalProgressSetter(int newTotalProgressPercent, Collection<String> setters) {
    // The strict comparison keeps progress monotonic. Example: writing 40 then 30 keeps 40 and
    // adds no setter.
    if(totalProgressPercent < newTotalProgressPercent) {
      totalProgressPercent = newTotalProgressPercent;
      setters.add(SqlFactory.GeoSetter.progress(newTotalProgressPercent));
    }
  }
  
  public String getStatus() {
    return status.toString();
  }
  
  public String getDetails() {
    return details;
  }
  
  public Integer getTotalProgressPercent() {
    return totalProgressPercent;
  }
}
