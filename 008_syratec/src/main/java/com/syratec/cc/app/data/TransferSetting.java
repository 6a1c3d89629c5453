/*
 * Route settings for a transfer, adding a disposition and dial transfer info on top of the
 * RouteSetting flags. Both values are set only through constructors and have no setters. The
 * no-argument constructor leaves both null. The Long overload wraps the disposition in a new
 * DispositionData before storing it.
 */
package com.syratec.cc.app.data;

import com.syratec.cc.app.DispositionData;
import com.syratec.telecom.DialParams;

public class TransferSetting extends RouteSetting {
   private DispositionData dispData = null;
   private DialParams.TransferInfo transferInfo;

   public TransferSetting() {
      super();
   }
   
   public TransferSetting(DispositionData dispData) {
      // Transfer info is left null.
      this(dispData, null);
   }
   
   public TransferSetting(Long disposition, DialParams.TransferInfo transferInfo) {
      // The DispositionData is always created here, even when disposition is null.
      this(new DispositionData(disposition), transferInfo);
   }

   public TransferSetting(DispositionData dispData, DialParams.TransferInfo transferInfo) {
      super();
      this.dispData = dispData; 
      this.transferInfo = transferInfo;
   }
   
   public DispositionData getDispositionData() {
      return dispData;
   }
   
   public DialParams.TransferInfo getTransferInfo() {
      return transferInfo;
   }

   @Override
   public String toString() {
      // The disposition comes first, followed by the RouteSetting text, which in turn includes the
      // ForwardSettings text.
      return "Disposition={" + dispData + "}, "
               + super.toString();
   }
}
