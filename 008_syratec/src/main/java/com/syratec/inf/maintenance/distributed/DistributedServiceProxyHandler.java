/*
 * Routes calls made through a dynamic proxy either to a service object held in this process or,
 * through a RequestForwarder, to another side, and lets that mode change at runtime. Each call in
 * invoke holds the read lock of invocationsLock, so block takes the write lock to wait for running
 * calls and sets isBlocked, which parks new calls on the access condition until unblock. A mode
 * change runs block, then startSwitchToLocal or startSwitchToRemote, then completeSwitch or
 * cancelSwitch, then unblock, while stateLock guards the mode fields. If the other side reports no
 * such service, invoke switches to local mode and serves the call from the held service.
 */
package com.syratec.inf.maintenance.distributed;

import com.syratec.inf.maintenance.MaintenanceException;
import com.syratec.inf.maintenance.NoDistributedService;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DistributedServiceProxyHandler implements InvocationHandler {
	private static final Logger log = LoggerFactory.getLogger(DistributedServiceProxyHandler.class);

	/**
	 * Starts in local mode with no forwarder.
	 */
	public static DistributedServiceProxyHandler createLocal(Serializable service, Class<?> iface, String serviceId) {
		return new DistributedServiceProxyHandler(service, iface, serviceId);
	}

	/**
	 * Starts in remote mode, but service is still kept for the fallback in invoke and for
	 * invokeForwarded.
	 */
	public static DistributedServiceProxyHandler createRemote(Serializable service, Class<?> iface, String serviceId,
			RequestForwarder forwarder) {
		return new DistributedServiceProxyHandler(service, iface, serviceId, forwarder);
	}

	private Serializable service;
	/**
	 * Set by the start methods and cleared by completeSwitchImpl; while false, completeSwitch and
	 * cancelSwitch do nothing.
	 */
	private boolean isBeingSwitched = false;
	/**
	 * Volatile because invoke, isLocal() and toString read it without stateLock.
	 */
	private volatile boolean isLocal = true;
	private boolean isActive = true;
	private final String serviceId;

	private final ReadWriteLock invocationsLock = new ReentrantReadWriteLock();

	/**
	 * Bound to the write lock, so invoke must hold the write lock to await it, and unblock holds
	 * it to signal.
	 */
	private final Condition access = invocationsLock.writeLock().newCondition();
	private boolean isBlocked = false;

	private final Lock stateLock = new ReentrantLock();

	private RequestForwarder forwarder;
	private final Class<?> iface;

	private DistributedServiceProxyHandler(Serializable service, Class<?> iface, String serviceId) {
		this.iface = iface;
		this.serviceId = serviceId;
		this.isLocal = true;
		this.service = service;
	}

	private DistributedServiceProxyHandler(Serializable service, Class<?> iface, String serviceId,
			RequestForwarder forwarder) {
		this.iface = iface;
		this.serviceId = serviceId;
		this.isLocal = false;
		this.forwarder = forwarder;
		this.service = service;
	}

	public String getServiceId() {
		return serviceId;
	}

	public Class<?> getInterface() {
		return iface;
	}

	public boolean isLocal() {
		return isLocal;
	}

	/**
	 * Leaves isLocal alone, so a proxy in remote mode then fails each call with "not connected"
	 * until a switch sets a forwarder again.
	 */
	public void disconnect() {
		stateLock.lock();
		try {
			forwarder = null;
		} finally {
			stateLock.unlock();
		}
	}

	/**
	 * Starts and completes in one step; stateLock is reentrant, so the nested locking in the
	 * called methods does not block. If a forwarder is already set, block must have been called
	 * first.
	 */
	public void switchToRemote(RequestForwarder forwarder) {
		stateLock.lock();
		try {
			startSwitchToRemote(forwarder);
			completeSwitch();
		} finally {
			stateLock.unlock();
		}
	}

	/**
	 * Needs a prior block call, since startSwitchToLocal throws IllegalStateException otherwise;
	 * completing then drops the forwarder.
	 */
	public void switchToLocal(Serializable serviceData) {
		stateLock.lock();
		try {
			startSwitchToLocal(serviceData);
			completeSwitch();
		} finally {
			stateLock.unlock();
		}
	}

	/**
	 * Does nothing unless a switch was started. Going local clears the forwarder; going remote keeps
	 * the service, which invoke falls back to when the remote side has no such service.
	 */
	private void completeSwitchImpl(boolean toLocal) {
		stateLock.lock();
		try {
			if (!isBeingSwitched) {
				return;
			}

			if (toLocal) {
				forwarder = null;
				isLocal = true;
			} else {
				isLocal = false;
			}

			isBeingSwitched = false;
		} finally {
			stateLock.unlock();
		}
	}

	private void ensureBlocked() {
		invocationsLock.readLock().lock();
		try {
			if (!isBlocked) {
				throw new IllegalStateException("Not locked");
			}
		} finally {
			invocationsLock.readLock().unlock();
		}
	}

	/**
	 * Finishes a started switch in the direction isLocal already shows: true after
	 * startSwitchToLocal, so the forwarder is cleared; false after startSwitchToRemote, so the new
	 * forwarder stays.
	 */
	public void completeSwitch() {
		completeSwitchImpl(isLocal);
	}

	/**
	 * Passes the opposite of the current mode, which drops the new forwarder of a switch to remote,
	 * but isLocal itself is not restored.
	 */
	public void cancelSwitch() {
		completeSwitchImpl(!isLocal);
	}

	/**
	 * Flips to remote at once and returns the service held so far; completeSwitch or cancelSwitch
	 * then clears isBeingSwitched. With no forwarder yet, as after createLocal, no block is
	 * required.
	 */
	public Serializable startSwitchToRemote(RequestForwarder forwarder) {
		log.info("Switching to remote mode " + serviceId);
		stateLock.lock();
		isBeingSwitched = true;

		try {
			if (this.forwarder != null) {
				ensureBlocked();
				if (!isLocal) {
					throw new IllegalStateException("Already remote");
				}
			}
			isLocal = false;
			this.forwarder = forwarder;
			return this.service;
		} finally {
			stateLock.unlock();
		}
	}

	/**
	 * Goes local at once without block, switch flag or new service data, keeping whatever service
	 * is held.
	 */
	public void switchToLocalSlave() {
		stateLock.lock();
		try {
			log.info("Switching to local slave mode " + serviceId);
			isLocal = true;
			this.forwarder = null;
		} finally {
			stateLock.unlock();
		}
	}

	/**
	 * Replaces the held service with serviceData; throws if the proxy is not blocked or is already
	 * local.
	 */
	public void startSwitchToLocal(Serializable serviceData) {
		stateLock.lock();
		try {
			log.info("Switching to local mode " + serviceId);
			isBeingSwitched = true;
			ensureBlocked();
			if (isLocal) {
				throw new IllegalStateException("Already local");
			}
			isLocal = true;
			this.service = serviceData;
		} finally {
			stateLock.unlock();
		}
	}

	/**
	 * Waits for running invocations to finish, then makes new invocations wait
	 * until {@link #unblock()} is called.
	 */
	public void block(long timeoutMs) throws MaintenanceException {
		log.info("block");
		try {
			// Failing here means the write lock could not be had within timeoutMs, e.g. because
			// calls still hold read locks; the proxy then stays unblocked.
			if (!invocationsLock.writeLock().tryLock(timeoutMs, TimeUnit.MILLISECONDS)) {
				throw new MaintenanceException("Can't lock distributed services");
			}
		} catch (InterruptedException e) {
			throw new MaintenanceException("Interrupted", e);
		}
		try {
			// The write lock is released right away; the flag alone keeps later calls waiting in
			// invoke.
			isBlocked = true;
			log.info("blocked: local=" + isLocal);
		} finally {
			invocationsLock.writeLock().unlock();
		}
	}

	public void unblock() {
		log.info("unblock");
		invocationsLock.writeLock().lock();
		try {
			isBlocked = false;
			// Wakes every call parked in invoke; each rechecks isBlocked before going on.
			access.signalAll();
		} finally {
			invocationsLock.writeLock().unlock();
		}
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// The write lock is held only to wait on access; the read lock is taken before the write
		// lock is released, a downgrade ReentrantReadWriteLock allows, so block cannot slip in
		// between.
		invocationsLock.writeLock().lock();
		try {
			while (isBlocked) {
				access.await(); // may throw InterruptedException
			}
			invocationsLock.readLock().lock();
		} finally {
			invocationsLock.writeLock().unlock();
		}
		try {
			if (!isActive) {
				throw new IllegalStateException("Service " + serviceId + " is released.");
			}

			if (isLocal) {
				try {
					// Reflection wraps exceptions thrown by the service; rethrowing the cause lets
					// callers see the service's own exception.
					return method.invoke(service, args);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
			if (forwarder == null) {
				throw new IllegalStateException("not connected: " + serviceId);
			} else {
				return forwarder.forward(new Invocation(method, args, serviceId));
			}
		} catch (NoDistributedService e) {
			log.warn("no service on primary side: " + serviceId + ". Will use local.");
		} catch (IllegalStateException e) {
			log.warn("Can't invoke {} on {} - not connected yet.", method.getName(), serviceId);
			throw e;
		} catch (Throwable e) {
			log.error("too bad.", e);
			throw e;
		} finally {
			invocationsLock.readLock().unlock();
		}
		// the remote side has no such service: fall back to the local one
		invocationsLock.writeLock().lock();
		try {
			log.warn("no service on primary side: " + serviceId + ". Will use local.");
			// Stays local for later calls too, until a switch changes the mode again.
			isLocal = true;
			forwarder = null;
			return method.invoke(service, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		} finally {
			invocationsLock.writeLock().unlock();
		}
	}

	/**
	 * Runs a received Invocation against the held service whatever the mode;
	 * InvocationTargetException is passed up still wrapped.
	 */
	public Object invokeForwarded(Invocation invocation) throws Throwable {
		return invocation.invokeOn(service);
	}

	/**
	 * Skips the invocation locks, the blocked and active checks, and exception unwrapping.
	 */
	public Object invokeLocal(Method method, Object[] args) throws Throwable {
		log.info("invokeLocal: " + method);
		if (isLocal) {
			return method.invoke(service, args);
		}
		throw new IllegalStateException("proxy is not local");
	}

	/**
	 * Taking the write lock waits for running calls; later calls then fail with
	 * IllegalStateException as released.
	 */
	public void disactivate() {
		invocationsLock.writeLock().lock();
		try {
			isActive = false;
		} finally {
			invocationsLock.writeLock().unlock();
		}
	}

	@Override
	public String toString() {
		return String.format("ServiceId=%s; local=%s; data=%s", serviceId, isLocal, service);
	}
}
