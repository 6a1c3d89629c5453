package com.syratec.ha;

import java.util.EventListener;

/**
 * Listeners receive SI lifecycle events; the SI passed in is the same object for both calls.
 */
interface SiEventListener extends EventListener {
  /**
   *		Notify the listener that SI has been fully activated
   *    That is SI, its SUs and CSIs have been acknowledged at ACTIVE state
   *
   *		@param si  Activated SI
   */
  void siActivated(SiAssignment si);

  /**
   *    Notify the listener that corresponding SI is no longer assigned
   *
   *    @param si  Assigned SI
   */
  void siRemoved(SiAssignment si);
}
