/*
 * Tracks one domain's switched resources through a shared holder registered with the distributed
 * services manager, and passes resource moves to registered listeners filtered by resource type.
 * connect must come first: it builds the service id from the domain and sets the holder that every
 * other method reads. Queries check the connected flag and answer empty, true or zero when not
 * connected, while changes go straight to the holder. Listener registrations live in a map guarded
 * by resourceMutex.
 */
package com.syratec.inf.maintenance;

import com.syratec.inf.maintenance.resources.ResourceType;
import com.syratec.inf.maintenance.resources.SwitchedResources;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SwitchoverResourcesManager {
	private static final Logger log = LoggerFactory.getLogger(SwitchoverResourcesManager.class);

	private static final String SERVICE_ID = "_resources_domainId=";

	// May be null!
	private static final class ResourceListenerInfo {
		private final Set<ResourceType> types;

		public ResourceListenerInfo(final ResourceType[] types) {
			if (types == null) {
				this.types = null;
				return;
			}
			// Copies the array, so later changes to the caller's array leave the filter as it is;
			// duplicate types collapse into one.
			this.types = Sets.newHashSet(types);
		}

		public Set<ResourceType> getTypes() {
			// Returns null when types is null, meaning every type; getListenerTypes
			// reaches this for listeners added without types.
			if (types == null) {
				return null;
			}
			return Collections.unmodifiableSet(types);
		}

		public boolean has(final ResourceType type) {
			// No types specified - means everything
			if (types == null) {
				return true;
			}

			return types.contains(type);
		}
	}

	private final Object resourceMutex = new Object();
	private final Map<ResourceListener, ResourceListenerInfo> resourcesListeners = new HashMap<>();
	private ResourcesHolder resources;
	/**
	 * Atomic flag read without locking; disconnect clears it before dropping the holder.
	 */
	private final AtomicBoolean isConnected = new AtomicBoolean(false);
	private DistributedServicesManager distribManager;
	private String serviceId = SERVICE_ID;

	public void connect(final DistributedServicesManager distribManager, final String domain) {
		// Example: domain "7" gives the id "_resources_domainId=7", which disconnect later
		// unregisters.
		serviceId = SERVICE_ID + domain;
		resources = distribManager.registerSharedService(new SwitchedResources(), ResourcesHolder.class, serviceId);
		this.distribManager = distribManager;
		isConnected.set(true);
	}

	public void disconnect() {
		log.info("Disconnect");

		// Cleared first, so guarded queries stop using the holder before it is set to null; the
		// holder stays set if unregistering throws.
		isConnected.set(false);

		try {
			if (distribManager != null) {
				distribManager.unregisterSharedService(serviceId);
				resources = null;
			}
		} catch (final Exception e) {
			log.warn("Can't disconnect.", e);
		}
	}

	private boolean isConnected() {
		return isConnected.get();
	}

	public void clear() {
		resources.clear();
	}

	public void resourceReleased(final ResourceDesc resDesc) {
		if (isConnected()) {
			// The local copy keeps a concurrent disconnect from nulling the field between the null
			// check and the call.
			final ResourcesHolder r = resources;
			if (r != null) {
				r.onResourceReleased(resDesc);
			}
		}
	}

	/**
	 * Remove all handled Resources
	 */
	public boolean resourceMigrated(final ResourceDesc resDesc) {
		// Works on the holder set by connect, with no connection check, and returns true once
		// nothing is pending.
		resources.removeAll(resDesc);
		return resources.isEmpty();
	}

	public boolean moveOutResource(final ResourceDesc resDesc) {
		// Example: a count of 3 removes one entry and returns false, while a count of exactly 1
		// returns true and leaves the entry in place.
		if (resources.count(resDesc) != 1) {
			// some other resources are reserved
			resources.remove(resDesc);
			return false;
		}

		return true;
	}

	public String getPendingResources() {
		if (!isConnected()) {
			return "";
		}
		return resources.toString();
	}

	public Set<String> getPendingResources(final ResourceType type) {
		if (!isConnected()) {
			return Collections.emptySet();
		}
		return resources.describtionsByType(type);
	}

	public void moveInPendingResources() {
		synchronized (resourceMutex) {
			// Holding the mutex keeps the listener set fixed during delivery; listeners are called
			// while it is held, and each one gets every id of each type it accepts.
			final Map<ResourceType, Set<Serializable>> data = resources.getAll();
			for (final ResourceType type: data.keySet()) {
				for (final ResourceListener listener : getResourceListenersFor(type)) {
					for (final Serializable id : data.get(type)) {
						listener.onResourceMovedIn(type, id);
					}
				}
			}
		}
	}

	public void add(final ResourcesInfo rsp) {
		rsp.flushTo(resources);
	}

	public boolean isEmpty() {
		if (!isConnected()) {
			return true;
		}

		return resources.isEmpty();
	}

	public int count(final ResourceType agent) {
		if (!isConnected()) {
			return 0;
		}

		try {
			return resources.count(agent);
		} catch (final RuntimeException e) {
			log.info("oops", e);
			return 0;
		}
	}

	List<ResourceListener> getResourceListenersFor(final ResourceType type) {
		final List<ResourceListener> result = new ArrayList<>();

		synchronized (resourceMutex) {
			for (final ResourceListener listener : resourcesListeners.keySet()) {
				if (resourcesListeners.get(listener).has(type)) {
					result.add(listener);
				}
			}
		}

		return result;
	}

	public void addResourceListener(final ResourceListener listener) {
		synchronized (resourceMutex) {
			// Null types register the listener for every type; adding the same listener again
			// replaces its filter.
			resourcesListeners.put(listener, new ResourceListenerInfo(null));
		}
	}

	public void addResourceListener(final ResourceListener listener, final ResourceType[] types) {
		synchronized (resourceMutex) {
			resourcesListeners.put(listener, new ResourceListenerInfo(types));
		}
	}

	public boolean removeResourceListener(final ResourceListener listener) {
		synchronized (resourceMutex) {
			return resourcesListeners.remove(listener) != null;
		}
	}

	public Set<ResourceListener> getResourceListeners() {
		synchronized (resourceMutex) {
			// Returns a copy, so callers can iterate while listeners are added or removed.
			return new HashSet<>(resourcesListeners.keySet());
		}
	}

	public Set<ResourceType> getListenerTypes(final ResourceListener listener) {
		synchronized (resourceMutex) {
			final ResourceListenerInfo info = resourcesListeners.get(listener);
			if (info == null) {
				return Collections.emptySet();
			}
			return info.getTypes();
		}
	}

	@Override
	public String toString() {
		return String.valueOf(resources);
	}
}
