/*
 * Read-only view of one merge, given to a leg: segment event, an update flag and an optional
 * conference context.
 */
package com.syratec.cc.app.data;

import com.syratec.inf.cdr.interfaces.SegmentEvent;

public abstract class LegMergeSetting {
   public abstract  SegmentEvent getSegment();
   public abstract boolean isUpdateInfo();
   public abstract ConferenceContext getConfCtx();   
}
