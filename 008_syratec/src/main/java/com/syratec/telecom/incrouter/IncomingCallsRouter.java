/*
 * Routes each incoming call to the listener registered for its DNIS. While a maintenance host is
 * connected, it also decides whether to handle the call here, reject it, or redirect it to the
 * peer host. onIncomingCall forwards to whichever of two handlers is current, and the switchover
 * callbacks swap that handler and replace the immutable MMInfo snapshot. The DNIS map and its
 * reverse index stay in step only when changed through the add and remove methods.
 */
package com.syratec.telecom.incrouter;

import com.syratec.inf.maintenance.SwitchoverContext;
import com.syratec.inf.maintenance.SwitchoverListenerHelper;
import com.syratec.inf.maintenance.SwitchoverManager;
import com.syratec.telecom.CallData;
import com.syratec.telecom.ChannelShutdownState;
import com.syratec.telecom.IncomingCallAck;
import com.syratec.telecom.IncomingNotificationResult;
import com.syratec.telecom.NetworkEvent;
import com.syratec.telecom.NetworkListener;
import com.syratec.telecom.TestAniChecker;
import com.syratec.telecom.interfaces.DNISListener;
import com.syratec.util.StrUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IncomingCallsRouter extends SwitchoverListenerHelper implements NetworkListener, IRemoteDNISChecker {
    private static final Logger log = LoggerFactory.getLogger(IncomingCallsRouter.class);
    
    /**
     * Strategy for incoming calls, held in the volatile handler field; its DNIS hooks let a
     * strategy track removals during a switchover.
     */
    interface IncomingCallHandler {
        IncomingNotificationResult onIncomingCall(NetworkEvent event, CallData data);
        void onDnisAdded(String dnis);
        void onDnisRmoved(String dnis);
    }
    
    /**
     * Immutable snapshot of the maintenance state, replaced as a whole so a reader of the volatile
     * mmInfo never sees a mix of two states.
     */
    private class MMInfo {
    	final boolean isMM;
    	final String peer;
    	final boolean isInitiated;
    	
    	public MMInfo(String peer, boolean isMM, boolean isInitiated) {
    		this.isMM = isMM;
    		this.peer = peer;
    		this.isInitiated = isInitiated;
    	}
    	
    	public String getPeer() {
    		return peer;
    	}
    	
    	public boolean isPrimaryHost() {
			return !isMM;
		}
    	
    	public boolean isInitiated() {
    		return isInitiated;
    	}
    }
    
    volatile MMInfo mmInfo;
    
    Set<String> movedCalls = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Holds DNISes removed on the maintenance host while a switchover runs; calls for them are
     * rejected instead of being moved to the peer.
     */
    Set<String> removedDnises = Collections.synchronizedSet(new HashSet<String>());
    /**
     * listeners maps each DNIS to one listener, and listenersIdx maps each listener back to its
     * DNISes so a listener can be removed in one call.
     */
    Map<String, DNISListener> listeners = new ConcurrentHashMap<String, DNISListener>();
    Map<DNISListener, Set<String>> listenersIdx = new ConcurrentHashMap<DNISListener, Set<String>>();
    final TestAniChecker testAniChecker;
    IRemoteDNISChecker remote;
    
    private IncomingCallHandler idleCallHandler = new IncomingCallHandler() {
		
		@Override
		public IncomingNotificationResult onIncomingCall(NetworkEvent event, CallData data) {
			if(testAniChecker.isTestAni(event.getANI())) {
				log.debug("reject call for test ani:"+event.getANI());
				return new IncomingNotificationResult(IncomingCallAck.INCOMING_CALL_REJECTED, data.getCallID());
			}
			DNISListener l = listeners.get(event.getDNIS());
			if(l!=null) {
	        	return notifyIncomingCall(l, event, data);
	        }
	
	        return new IncomingNotificationResult(IncomingCallAck.INCOMING_CALL_REJECTED, data.getCallID());
		}

		@Override
		public void onDnisAdded(String dnis) {
		}

		@Override
		public void onDnisRmoved(String dnis) {
		}
	};
    
	private IncomingCallHandler mmCallHandler = new IncomingCallHandler() {
		
		@Override
		public IncomingNotificationResult onIncomingCall(NetworkEvent event, CallData data) {
			// A test ANI is rejected on the primary host but redirected to the peer from the
			// maintenance host.
			if(testAniChecker.isTestAni(event.getANI())) {
				if(mmInfo.isPrimaryHost()) {
					log.debug("reject call for test ani:"+event.getANI());
					return new IncomingNotificationResult(IncomingCallAck.INCOMING_CALL_REJECTED, data.getCallID());
				}
				return new IncomingNotificationResult(IncomingCallAck.INCOMING_CALL_REDIRECT, mmInfo.getPeer(), data.getCallID());
			}
			
			DNISListener l = listeners.get(event.getDNIS());
	        
	        // A call without an event id takes the PSTN path, which may ask the peer; the steps
	        // below handle calls that carry an event id.
	        if(StrUtils.isEmpty(data.getEventId())){
	        	return handlePstnIncommingCall(l, event, data);
	        }
	        
	        if(l != null) {
	        	return notifyIncomingCall(l, event, data);
	        }
	        
	        // Order matters here: a local listener wins, then a DNIS removed here during
	        // switchover is rejected, and only after that is the call moved to the peer while a
	        // switchover runs.
	        if(removedDnises.contains(event.getDNIS())){
	        	return new IncomingNotificationResult(IncomingCallAck.INCOMING_CALL_REJECTED, data.getCallID());
	        }
	        
	        if(mmInfo.isInitiated()) {
	        	return moveCall(event, data);
	        }
	        
	        return new IncomingNotificationResult(IncomingCallAck.INCOMING_CALL_REJECTED, data.getCallID());
		}

		@Override
		public void onDnisAdded(String dnis) {
			// Only the maintenance host tracks DNIS changes, and only during a switchover; adding
			// a DNIS back lets its calls move to the peer again.
			if(!mmInfo.isPrimaryHost() && mmInfo.isInitiated()) {
                removedDnises.remove(dnis);
            }
		}

		@Override
		public void onDnisRmoved(String dnis) {
			if(!mmInfo.isPrimaryHost() && mmInfo.isInitiated()) {
                removedDnises.add(dnis);
            }
		}
	};
	
	
	volatile IncomingCallHandler handler = idleCallHandler;
    

    // service
    protected static final String REMOTE_IFACE_NAME = "com.syratec.telecom.incrouter#IRemoteDNISChecker";

    
    /**
     * With a manager, this host registers for switchover events, serves as the remote DNIS checker
     * under REMOTE_IFACE_NAME, and gets a proxy to the peer's checker. The result of
     * addSwitchoverListener decides whether this host starts as the maintenance host. Without a
     * manager, the stub checker accepts nothing, so the PSTN path never redirects.
     */
    public IncomingCallsRouter(SwitchoverManager manager, TestAniChecker testAniChecker) {
    	boolean isMM = false;
    	this.testAniChecker = testAniChecker;
    	if(manager!=null) {
			isMM = manager.addSwitchoverListener(this);
			
			manager.registerRemoteCallHandler(REMOTE_IFACE_NAME, this);
			remote = manager.createRemoteServiceProxy(REMOTE_IFACE_NAME, IRemoteDNISChecker.class);
			
			mmInfo = new MMInfo("", isMM, false);
		} else {
			mmInfo = new MMInfo("", false, false);
			remote = new IRemoteDNISChecker() {
				
				@Override
				public boolean isAcceptable(String dnis) {
					return false;
				}
			};
		}
	}

    public IncomingNotificationResult notifyIncomingCall(DNISListener l, NetworkEvent event, CallData data) {
        // When the listener and the call are on different platforms, the result is WRONG_PLATFORM
        // and the call is never delivered.
        if (l.isNewPlatform() != data.isNewPlatform()) {
        	log.warn("wrong platform "+data.getCallID());
            return new IncomingNotificationResult(IncomingCallAck.WRONG_PLATFORM, data.getCallID());
        }
        return l.onIncomingCall(event, data);

    }
    
    
    // a call already redirected once is rejected when it comes back, so it is not bounced between hosts
    IncomingNotificationResult moveCall(NetworkEvent event, CallData data) {
    	// The key is plain concatenation: ANI 100, DNIS 200 and event e1 give 100200e1. The first
    	// call adds the key and redirects, and a second call with the same key removes it and is
    	// rejected.
    	String dialogId = event.getANI()+event.getDNIS()+data.getEventId(); 
    	
    	if(movedCalls.remove(dialogId)) {
    		return new IncomingNotificationResult(IncomingCallAck.INCOMING_CALL_REJECTED, data.getCallID());
    	} else {
    		movedCalls.add(dialogId);
    	}
    	
    	return new IncomingNotificationResult(IncomingCallAck.INCOMING_CALL_REDIRECT, mmInfo.getPeer(), data.getCallID());
    }
    
	
    public void onMMStateChanged(SwitchoverContext ctx, boolean isInitiated) {
    	// ctx.isMaintenanceHost() becomes isMM, so a maintenance host reports isPrimaryHost as
    	// false.
    	mmInfo = new MMInfo(ctx.getPeer(), ctx.isMaintenanceHost(), isInitiated);
    }

	@Override
	public boolean onMaintenanceHostConnected(SwitchoverContext ctx) {
		if (log.isInfoEnabled()) log.info("onMaintenanceHostConnected: " + ctx);
		
		// The handler is swapped before the snapshot, so a call arriving in between runs the
		// maintenance handler against the previous snapshot.
		handler = mmCallHandler;
		onMMStateChanged(ctx, false);
		return true;
	}

	@Override
	public void onMaintenanceHostDisonnected(SwitchoverContext ctx) {
		if (log.isInfoEnabled()) log.info("onMaintenanceHostDisonnected: " + ctx);
		movedCalls.clear();
		removedDnises.clear();
		handler = idleCallHandler;
		onMMStateChanged(ctx, false);
	}

	@Override
	public synchronized void onSwitchoverStarted(SwitchoverContext ctx) {
		if (log.isInfoEnabled()) log.info("onSwitchoverStarted: " + ctx);
		// Marking the switchover as initiated enables moving calls to the peer and tracking
		// removed DNISes.
		onMMStateChanged(ctx, true);
	}

	@Override
	public void onSwitchoverCompleted(SwitchoverContext ctx) {
		if (log.isInfoEnabled()) log.info("onSwitchoverCompleted: " + ctx);
		
		// Both sets are cleared so that a later call is not rejected as already moved or as
		// removed.
		movedCalls.clear();
		removedDnises.clear();	
		onMMStateChanged(ctx, false);
	}

	private IncomingNotificationResult handlePstnIncommingCall(DNISListener listener, NetworkEvent event, CallData data) {
		try {
			// On the primary host, a DNIS the peer accepts is redirected to the peer. If the
			// remote call throws, the error is logged and the call is handled locally.
			if(mmInfo.isPrimaryHost() && remote.isAcceptable(event.getDNIS())) {
				return new IncomingNotificationResult(IncomingCallAck.INCOMING_CALL_REDIRECT, mmInfo.getPeer(), data.getCallID());
			}
		} catch (Exception e) {
			log.error("remote invocation failed", e);
		}
		
		// The maintenance host sends calls it has no listener for to the peer, while the primary
		// host rejects them.
		if (!mmInfo.isPrimaryHost()) {
			if(listener == null) {
				return new IncomingNotificationResult(IncomingCallAck.INCOMING_CALL_REDIRECT, mmInfo.getPeer(), data.getCallID());
			} 
			return notifyIncomingCall(listener, event, data);
		}
		
		if(listener == null) {
			return new IncomingNotificationResult(IncomingCallAck.INCOMING_CALL_REJECTED, data.getCallID());
		}
		return notifyIncomingCall(listener, event, data);
	}
	
	@Override
	public IncomingNotificationResult onIncomingCall(NetworkEvent event, CallData data) {
		return handler.onIncomingCall(event, data);
	}
	
	@Override
	public void onCallDropped(NetworkEvent event, CallData data) {
	}

	public String showDNISListeners() {

		StringBuilder sb = new StringBuilder();
		sb.append("DNIS routing table contains ").append(listeners.size()).append(" entries.\n\n");

 		for (Iterator<Entry<String, DNISListener>> it = listeners.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry<String,DNISListener> dnis = it.next();
		    sb.append("DNIS: ").append(dnis.getKey()).append(" ").append(dnis.getValue()).append("\n");
		}
		
		sb.append("\n");
		return sb.toString();
	}

	public void addDNISListener(String dnis, DNISListener listener, long domainID, boolean backup) {
		// A new registration for a DNIS replaces the old one and removes that DNIS from the old
		// listener's reverse set.
		final DNISListener prev = listeners.put(dnis, listener);

	 	if (prev!=null) {
	 		log.error(dnis + " already has listener - overwriting it");	 		
	 		final Set<String> s = listenersIdx.get(prev);
	 		if (s!=null) s.remove(dnis);
	 	}
	 	
	 	Set<String> s = listenersIdx.get(listener);
	 	if (s==null) {
	 		s = Collections.synchronizedSet(new HashSet<String>());
	 		listenersIdx.put(listener, s);
	 	}
	 	s.add(dnis);
	 	
	 	handler.onDnisAdded(dnis);
	 	if (log.isInfoEnabled()) log.info("addDNISListener: " + domainID + " " + listener + " " + dnis);
	}

	public void removeListenersForDNIS(String dnis) {
		DNISListener l = listeners.remove(dnis);
 		if (l!=null) {
 			// The reverse entry is dropped once its set is empty, and the handler hears of the
 			// removal only when a reverse set was found.
 			final Set<String> s = listenersIdx.get(l);
	 		if (s!=null) {
	 			s.remove(dnis);
	 			if(s.isEmpty()) {
	 				listenersIdx.remove(l);
	 			}
	 			handler.onDnisRmoved(dnis);
	 		}
 		}
 		if (log.isInfoEnabled()) log.info("removeListenersForDNIS: " + dnis + " " + l);
	}
	
	public void removeDNISListener(DNISListener listener) {

 		// Removing the reverse entry yields every DNIS of the listener, and each one is then
 		// removed from the forward map and reported to the handler.
 		Set<String> s = listenersIdx.remove(listener);
 		if(s!=null) {
 			for (String dnis : s) {
 				listeners.remove(dnis);
 				handler.onDnisRmoved(dnis);
 	 		}
 			
 		}
 		if (log.isInfoEnabled()) {
 			log.info("removeDNISListener: {" + listener + "} " + s);
 		}
 	}

	@Override
	public void onChannelShutdown(ChannelShutdownState shutdownState) {
	}

	public String dumpDebugData() {
		return showDNISListeners();
	}

	@Override
	public boolean isAcceptable(String dnis) {
		boolean ret = listeners.containsKey(dnis);
		log.info("remote request: isAcceptable " + dnis + " " + ret);
		return ret;
	}

}
