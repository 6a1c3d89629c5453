/*
 * Holds the settings for merging legs: the segment event, an UpdateInfo mode and an optional
 * disposition. The segment and mode are fixed at construction. The disposition can be set later,
 * either from parts or as a ready object. createLegMergeSetting turns these into LegMergeSetting
 * views for single legs.
 */
package com.syratec.cc.app.data;

import com.syratec.cc.app.DispositionData;
import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.SegmentEvent;

public class MergeSetting {
   public enum UpdateInfo {
      NA,
      SECOND, 
      CHOICE,
   }
   
   /**
    * Stays null until one of the setDispositionData overloads is called; getDispositionData
    * returns null before that.
    */
   private DispositionData dispData = null;
   private final SegmentEvent segment;
   private final UpdateInfo updateInfo;
   
   /**
    * Uses UpdateInfo.NA when no mode is given.
    */
   public MergeSetting(SegmentEvent segment) {
      this(segment, UpdateInfo.NA);
   }
   
   public MergeSetting(SegmentEvent segment,UpdateInfo updateInfo) {
      this.segment = segment;
      this.updateInfo = updateInfo;
   }
   
   /**
    * Replaces any earlier disposition with a new DispositionData built from the three values.
    */
   public void setDispositionData(CDRParticipant setBy,long disposition, long timeout) {
      dispData = new DispositionData(setBy, disposition, timeout);
   }
   
   public void setDispositionData(DispositionData dispData) {
      this.dispData = dispData;
   }
   
   public DispositionData getDispositionData() {
      return dispData;
   }
   
   public SegmentEvent getSegment() {
      return segment;
   }
   public UpdateInfo getUpdate() {
      return updateInfo;
   }

   /**
    * Same as the two-argument form, with no conference context, so getConfCtx on the result
    * returns null.
    */
   public LegMergeSetting createLegMergeSetting(boolean updateInfo) {
      return createLegMergeSetting(updateInfo, null);
   }
      
   /**
    * The boolean parameter hides the updateInfo enum field, so isUpdateInfo returns the caller's
    * boolean and not the stored mode. The segment is read through MergeSetting.this. Because the
    * field is final, each view returns the segment given at construction.
    */
   public LegMergeSetting createLegMergeSetting(boolean updateInfo, final ConferenceContext confCtx) {
      return new LegMergeSetting() {
         @Override
         public SegmentEvent getSegment() {
            return MergeSetting.this.segment;
         }
         @Override
         public boolean isUpdateInfo() {
            return updateInfo;
         }

         @Override
         public ConferenceContext getConfCtx() {
            return confCtx;
         }
      };
   }

   @Override
   public String toString() {
      return "dispData: " + dispData + ", segment: " + segment
            + ", updateInfo: " + updateInfo;
   }
}
