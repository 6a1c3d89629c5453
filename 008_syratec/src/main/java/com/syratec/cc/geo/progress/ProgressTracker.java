package com.syratec.cc.geo.progress;

public interface ProgressTracker {
  
  /**
   * Progress is a fraction from NONE (0) to DONE (1); DbProgressTracker stores it as a percent.
   */
  float NONE = 0;
  float DONE = 1;
  
  boolean isCancelled();
  
  void setTotalProgress(float progress);
  
  void done();

  /**
   * jsonLabel is a json object that carries the status, progress and status details
   * */
  void setProgressLabel(String jsonLabel);
  
  void throwIfCancellationRequested() throws Exception;
}
