package com.syratec.cc.interfaces;

import java.util.EventListener;

/**
 * Listener notified about the outcome of a leg transfer.
 */
public interface LegTransferListener extends EventListener {
	   /**
	    * Exactly one of these is expected per transfer attempt; rejection and disconnect carry the
	    * dial result.
	    */
	   public void onTransferCompleted();
	   public void onTransferRejected(DialResult dialResult);
	   public void onTransferDisconnected(DialResult dialResult);
}
