/*
 * Extends ForwardSettings with three routing flags: secure payment, use of the caller ID and not
 * waiting when busy. Each flag is a plain getter/setter pair. toString prints the flags around the
 * parent's text.
 */
package com.syratec.cc.app.data;

public class RouteSetting extends ForwardSettings {
   /**
    * All three flags start false, so a default RouteSetting leaves each one off until its setter
    * is called.
    */
   private boolean isSecurePayment = false;
   private boolean useCallerID = false;
   private boolean dontWaitIfBusy = false; 

   public RouteSetting() {
   }

   public void setSecurePayment(boolean isSecurePayment) {
   	this.isSecurePayment = isSecurePayment;
   }
   
   public boolean isSecurePayment() {
   	return isSecurePayment;
   }
   
   public void setUseCallerID(boolean useCallerID) {
   	this.useCallerID = useCallerID;
   }
   
   public boolean isUseCallerID() {
   	return useCallerID;
   }

   public void setDontWaitIfBusy(boolean dontWaitIfBusy) {
      this.dontWaitIfBusy = dontWaitIfBusy;
   }
   
   public boolean isDontWaitIfBusy() {
      return dontWaitIfBusy;
   }

   @Override
   public String toString() {
      // isSecurePayment does not appear in this text; only useCallerID, the parent's text and
      // dontWaitIfBusy are printed.
      return "useCallerID=" + useCallerID + ", ForwardSetting=" + super.toString()
               + " dontWaitIfBusy=" + dontWaitIfBusy;
   }
}
