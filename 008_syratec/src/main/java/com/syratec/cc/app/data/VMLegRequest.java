/*
 * Leg request for voicemail, carrying a disposition value that is fixed at construction.
 */
package com.syratec.cc.app.data;

public class VMLegRequest extends LegRequest {
   private long disposition;

   public VMLegRequest() {
      // With no arguments the disposition is -20.
      this(-20L);
   }
   
   public VMLegRequest(long disposition) {
      this.disposition = disposition;
   }
   
   public long getDisposition() {
      return disposition;
   }

   @Override
   public String toString() {
      return super.toString() + ", disposition:" + disposition;
   }
}
