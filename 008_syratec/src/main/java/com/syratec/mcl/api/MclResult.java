/*
 * Holds the outcome of an MCL request. On success it carries a response object, optional stop
 * parameters and isOk true. On failure it carries a Throwable, with both objects null and isOk
 * false.
 */
package com.syratec.mcl.api;

public class MclResult {

   final MclJsonObject obj;
   final MclJsonObject toStop;
   final boolean isOk;
   final Throwable th;

   public MclResult(MclJsonObject obj) {
      this(obj, null);
   }

   public MclResult(MclJsonObject obj, MclJsonObject toStop) {
      this.obj = obj;
      this.isOk = true;
      th = null;
      this.toStop = toStop;
   }

   public MclResult(Throwable th) {
      this.obj = null;
      this.isOk = false;
      this.th = th;
      this.toStop = null;
   }

   public MclJsonObject getStopParams() {
      return toStop;
   }

   public Throwable getException() {
      return th;
   }

   public boolean isOk() {
      return isOk;
   }

   public String getConfId() {
      try {
         // Drops the first 13 characters, the length of "conferenceId:", without checking that
         // they match, so "conferenceId:42" gives "42". A shorter or missing message gives "". obj
         // is set only by the success constructors.
         return obj.optString("responseMessage").substring("conferenceId:".length());
      } catch (IndexOutOfBoundsException ex) {
         return "";
      }
   }

   @Override
   public String toString() {
      return "isOk=" + isOk + ",obj=" + obj + ",th=" + th;
   }
}
