package com.syratec.inf.ivr;

import com.syratec.ivr.common.IvrExecutor;

/**
 * Reference to IvrExecutor instance. 
 */
public interface IvrExecutorReference {

  /**
   * May return a different executor over time, since the cache replaces it in place on reload.
   */
  public IvrExecutor getIvrExecutor();

}
