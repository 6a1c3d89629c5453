/*
 * Remote interface for managing dashboard connections by token id. It connects and disconnects a
 * token; adds, updates, deletes and lists its subscriptions; pings; and reports the client count
 * and whether it is active. Subscription methods may throw FinderException, and each method may
 * throw RemoteException, or any Exception for connect.
 */
package com.syratec.inf.dashboard.freedom;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.FinderException;

public interface FreedomDashboardSession extends Remote {

	void connect(Long userId, String tokenId) throws Exception;

	void disconnect(String tokenId) throws RemoteException;

	String addSubscription(String tokenId, DashboardSubscriptionValue subscriptionValue) throws FinderException, RemoteException;

	String updateSubscription(String tokenId, DashboardSubscriptionValue subscriptionValue) throws FinderException, RemoteException;

	void deleteSubscription(String tokenId, String subscriptionId) throws FinderException, RemoteException;

	void ping(String tokenId) throws RemoteException;

	Collection<String> getSubscriptions(String tokenId) throws FinderException, RemoteException;

	long clientsCount() throws RemoteException;

	boolean isActive() throws RemoteException;

}
