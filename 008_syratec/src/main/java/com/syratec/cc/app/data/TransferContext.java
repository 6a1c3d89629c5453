/*
 * State of one leg transfer: target address, route settings and the listener to notify. These
 * three are final and set once by a constructor. earlyTransfer can only be turned off after
 * construction, through clearEarlyTransfer. rejectCause stays null until setRejectCause records a
 * cause.
 */
package com.syratec.cc.app.data;

import com.syratec.cc.app.addr.AppAddr;
import com.syratec.cc.interfaces.LegTransferListener;

public final class TransferContext {
   private final AppAddr              dstAddr;
   private final RouteSetting         routeInfo;
   private final LegTransferListener  listener;
   /**
    * Not final, yet it has no setter that turns it on. After clearEarlyTransfer it stays false for
    * the life of the object.
    */
   private boolean                    earlyTransfer;
   /**
    * Null until set; callers that read it must handle a transfer that has no recorded cause.
    */
   private DiscCause                  rejectCause;

   public TransferContext(AppAddr addr, RouteSetting routeInfo, LegTransferListener listener,
         boolean earlyTransfer) {
      this.dstAddr = addr;
      this.routeInfo = routeInfo;
      this.listener = listener;
      this.earlyTransfer = earlyTransfer;
   }

   /**
    * Same as the four-argument form with earlyTransfer set to false.
    */
   public TransferContext(AppAddr addr, RouteSetting routeInfo, LegTransferListener listener) {
      this(addr, routeInfo, listener, false);
   }

   public AppAddr getAddr() {
      return dstAddr;
   }

   public RouteSetting getRouteInfo() {
      return routeInfo;
   }

   public LegTransferListener getListener() {
      return listener;
   }

   public void clearEarlyTransfer() {
      earlyTransfer = false;
   }

   public boolean isEarlyTransfer() {
      return earlyTransfer;
   }

   public void setRejectCause(DiscCause rejectCause) {
      this.rejectCause = rejectCause;
   }

   public DiscCause getRejectCause() {
      return rejectCause;
   }
}
