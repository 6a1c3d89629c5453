/*
 * Request for a network leg, built in one of two ways. The first way takes a timeout, transfer
 * info and optional data to transmit. The second way takes a dial listener, dial parameters and
 * transfer info; it leaves the timeout at 0 and the data at null. The listener and parameters can
 * also be set afterwards through setters. toString uses whether a listener is present to choose
 * which of the two sets of values to print.
 */
package com.syratec.cc.app.data;

import com.syratec.telecom.DialParams;
import com.syratec.telecom.interfaces.DialOperationListener;

public class NetworkLegRequest extends LegRequest {

   /**
    * Stays 0 when the listener constructor is used, so getTimeout then matches the LegRequest
    * default.
    */
   private int 					       timeout;
   private DialOperationListener 	listener;
   private DialParams             params;
   private final DialParams.TransferInfo transferInfo;
   /**
    * Package-private and final; only the three-argument timeout constructor sets it to a non-null
    * value.
    */
   final String                   dataToTransmit;

   public NetworkLegRequest(int timeout,DialParams.TransferInfo transferInfo) {
   	// Same as the three-argument form with no data to transmit.
   	this(timeout,transferInfo,null);
   }
   
   public NetworkLegRequest(int timeout,DialParams.TransferInfo transferInfo, String dataToTransmit) {
      this.timeout = timeout;
      this.transferInfo = transferInfo;
      this.dataToTransmit = dataToTransmit;
   }

   public NetworkLegRequest(DialOperationListener listener, DialParams dialParams, DialParams.TransferInfo transferInfo) {
      this.listener = listener;
      this.params = dialParams;
      this.transferInfo = transferInfo;
      dataToTransmit = null;
   }
   
	public String getDataToTransmit() {
		return dataToTransmit;
	}

	public DialParams.TransferInfo getTransferInfo() {
		return transferInfo;
	}

	public int getTimeout() {
      return timeout;
   }

   /**
    * Setting a listener on a request built with a timeout makes toString print listener and params
    * instead of the timeout.
    */
   public void setDialListener(DialOperationListener listener) {
      this.listener = listener;
   }
   
   public void setDialParams(DialParams params) {
	   this.params = params;
   }
   
   public DialOperationListener getDialListener() {
      return listener;
   }
   
   public DialParams getDialParams() {
      return params;
   }

   @Override
   public String toString() {
      // A non-null listener decides the output: listener and params are printed if it is set,
      // otherwise the timeout.
      return super.toString() + ", "
            + (listener != null ? "listener:" + listener + ", params:" + params
                  : "timeout:" + timeout);
   }
}
