/*
 * Keeps a registry of dashboard clients keyed by token id and routes each subscription call to the
 * client for that token. connect builds a client from the bridge, topic session and publisher
 * given to the three-argument constructor and stores it. disconnect removes the client and shuts
 * it down. The subscription methods and ping find the client through getClient, which throws
 * FinderException for an unknown token, so connect must come before them for that token. When this
 * object is serialized, its remote stub is written in its place.
 */
package com.syratec.inf.dashboard.freedom;

import com.syratec.inf.dashboard.websocket.WsJmsBridge;
import com.syratec.net.Five9RemoteObject;

import java.io.ObjectStreamException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.FinderException;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FreedomDashboardSessionImpl extends Five9RemoteObject
		implements FreedomDashboardSession {
    static final Logger LOG = LoggerFactory.getLogger(FreedomDashboardSessionImpl.class);
	private static final long serialVersionUID = 1L;
	/**
	 * The bridge, session and publisher are set only by the three-argument constructor, and the
	 * other constructors leave them null; connect passes them on and isActive calls the bridge, so
	 * both need an instance built that way.
	 */
	WsJmsBridge dashboardHosts;
	TopicSession topicSession;
	TopicPublisher topicPublisher;
	/**
	 * This HashMap is guarded by this object's monitor, so every read or write of it happens
	 * inside a synchronized method.
	 */
	private Map<String, FreedomDashboardClient> clients = new HashMap<String, FreedomDashboardClient>();

	public FreedomDashboardSessionImpl(String tlsNeed) throws RemoteException {
		super(tlsNeed);
	}

	public FreedomDashboardSessionImpl() throws RemoteException {
		super();
	}
	
	/**
	 * this() runs the no-argument superclass setup first; only then are the JMS and bridge
	 * references stored.
	 */
	public FreedomDashboardSessionImpl(WsJmsBridge dashboardHosts,
			TopicSession topicSession, TopicPublisher topicPublisher) throws RemoteException {
		this();
		this.dashboardHosts = dashboardHosts;
		this.topicSession = topicSession;
		this.topicPublisher = topicPublisher;
	}
	
	/**
	 * The lookup is synchronized so that it sees the map as left by the latest connect or
	 * disconnect, but the lock is released before the caller uses the client it returns.
	 */
	private synchronized FreedomDashboardClient getClient(String tokenId) throws FinderException {
		FreedomDashboardClient client = clients.get(tokenId);
		if(client == null) {
		    LOG.error("No client with tokenId={}", tokenId);
			throw new FinderException("Unknown tokenId=" + tokenId);
		}
		return client;
	}
	@Override
	public synchronized void connect(Long userId, String tokenId) throws Exception {
	    LOG.trace("connect userId={}, tokenId={}", userId, tokenId);
		// A second connect for the same token logs a warning and keeps the existing client, even
		// if userId differs.
		if(!clients.containsKey(tokenId)) {
			try {
				// If the client cannot be created, nothing is stored and the exception is
				// rethrown, so a later connect with the same token tries again.
				FreedomDashboardClient cl = FreedomDashboardClient.connect(dashboardHosts, userId, tokenId, topicSession, topicPublisher);
				clients.put(tokenId, cl);
			} catch(Exception e) {
			    LOG.error("failed to connect userId={}, tokenId={}", userId, tokenId, e);
				throw e;
			}
		} else {
            LOG.warn("Multiple connect for token {}", tokenId);
		}
	}
	@Override
	public synchronized void disconnect(String tokenId) {
	    LOG.trace("disconnect tokenId={}", tokenId);
		// The entry is removed before the client is disconnected, so later calls with this token
		// fail in getClient.
		FreedomDashboardClient cl = clients.remove(tokenId);
		if(cl != null) {
			cl.disconnect();
		} else {
            LOG.error("No client with tokenId={}", tokenId);
		}
	}

	@Override
	public boolean isActive() {
	    LOG.trace("isActive");
		return dashboardHosts.isActive();
	}

	@Override
	public synchronized long clientsCount() {
		LOG.trace("clientsCount");
		return clients.size();
	}
	@Override
	public String addSubscription(String tokenId, DashboardSubscriptionValue subscriptionValue) throws FinderException {
	    // subscriptionValue.toString() is called for logging, so a null value throws
	    // NullPointerException before any client lookup.
	    LOG.trace("addSubscription tokenId={} value={}", tokenId, subscriptionValue.toString());
        String subscriptionId;
        try {
            subscriptionId = getClient(tokenId).createSubscription(subscriptionValue);
        } catch (FinderException e) {
            LOG.error("failed to addSubscription for tokenId={}, reason {}", tokenId, e);
            throw e;
        }
		return subscriptionId;
	}
	@Override
	public String updateSubscription(String tokenId, DashboardSubscriptionValue subscriptionValue) throws FinderException {
        LOG.trace("updateSubscription tokenId={}, value={}", tokenId, subscriptionValue.toString());
		String subId;
		try {
	        subId = getClient(tokenId).updateSubsription(subscriptionValue);
		} catch(FinderException e) {
		    LOG.error("failed to updateSubsription for tokenId=" + tokenId, e);
		    throw e;
		}
		return subId;
	}
	@Override
	public void deleteSubscription(String tokenId, String subscriptionId) throws FinderException {
	    LOG.trace("deleteSubscription tokenId={}, id={}", tokenId, subscriptionId);
	    try {
	        getClient(tokenId).deleteSubscription(subscriptionId);
	    } catch(FinderException e) {
	        LOG.error("failed to deleteSubscription for tokenId={}, reason {e}", tokenId, e);
	        throw e;
	    }
	}
	@Override
	public void ping(String tokenId) {
	    LOG.trace("ping tokenId={}", tokenId);
		try {
			getClient(tokenId).ping();
		}  catch(FinderException e) {
            LOG.error("failed to ping tokenId={}, reason", tokenId, e);
		}
	}
	@Override
	public Collection<String> getSubscriptions(String tokenId) throws FinderException {
        LOG.trace("getSubscriptions tokenId={}", tokenId);
		Collection<String> res;
		try {
			res = getClient(tokenId).getSubscriptionIds();
		} catch(FinderException e) {
		    LOG.error("failed to getSubscriptions tokenId={} reason {}", tokenId, e);
			throw e;
		}
		return res;
	}

	/**
	 * Java serialization calls writeReplace and writes the returned object instead, so a receiver
	 * gets whatever getRemoteStub returns rather than a copy of this object and its client map.
	 */
	private Object writeReplace()
            throws ObjectStreamException
    {
            return getRemoteStub();
    }

	
}
