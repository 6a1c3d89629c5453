/*
 * Tracks resources grouped by ResourceType as counted multisets of ids, keeps one description per
 * id and keeps a parallel busy count per id. addAll raises both the tracked and the busy count for
 * each entry. onResourceReleased lowers only the busy count, while remove and removeAll lower
 * both, by one or by every occurrence. A per-type multiset that becomes empty is removed from its
 * map, so lookups treat a missing type as zero. Every public method synchronizes on the instance,
 * so the three maps change together under one lock.
 */
package com.syratec.inf.maintenance.resources;

import com.syratec.inf.maintenance.ResourceDesc;
import com.syratec.inf.maintenance.ResourcesHolder;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SwitchedResources implements ResourcesHolder, java.io.Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * For each type, how many times each id was added and not yet removed; a type key exists only
	 * while its multiset holds at least one id.
	 */
	private final Map<ResourceType, Multiset<Serializable>> trackedResources;
	/**
	 * Holds the latest description given for each id; adding the same id again overwrites the
	 * earlier text.
	 */
	private final Map<ResourceType, Map<Serializable, String>> resourcesDescription;
	/**
	 * For each type, the adds of each id not yet matched by a release or removal; an id can reach
	 * zero here while it is still tracked.
	 */
	private final Map<ResourceType, Multiset<Serializable>> busyResources;
	
	public SwitchedResources() {
		this.trackedResources = new HashMap<ResourceType, Multiset<Serializable>>();
		this.resourcesDescription = new HashMap<ResourceType, Map<Serializable, String>>();
		this.busyResources = new HashMap<ResourceType, Multiset<Serializable>>();
	}
	
	/**
	 * Returns 0 when the type has no busy multiset, because empty ones are removed from the map.
	 */
	private int getBusyCount(ResourceType type, Serializable id) {
		Multiset<Serializable> resources = this.busyResources.get(type);
		return resources != null ? resources.count(id) : 0;
	}
	
	@Override
	public synchronized String toString() {
		StringBuilder out = new StringBuilder(512);
						
		for (Map.Entry<ResourceType, Multiset<Serializable>> ee: this.trackedResources.entrySet()) {
			ResourceType type = ee.getKey();
			Multiset<Serializable> ids = ee.getValue();
			
			// Walks distinct ids with their counts; e.g. an id added twice and released once
			// prints non-migrated: 2, still-busy: 1.
			for(Multiset.Entry<Serializable> e : ids.entrySet()) {
				Serializable id = e.getElement();
				out.append(type).append(':').append(id);
				out.append(" [non-migrated: ").append(e.getCount());
				out.append(", still-busy: ").append(this.getBusyCount(type, id)).append("]\n");
			}
		}
		
		return out.toString();
	}
	
	@Override
	public synchronized Map<ResourceType, Set<Serializable>> getAll() {
		Map<ResourceType, Set<Serializable>> result = new HashMap<ResourceType, Set<Serializable>>();
		for (ResourceType type: this.trackedResources.keySet()) {
			// Copies the element set, so callers get distinct ids only, detached from the internal
			// multiset.
			result.put(type, new HashSet<Serializable>(this.trackedResources.get(type).elementSet()));
		}
		
		return result;
	}
	
	/**
	 * The caller must hold the instance lock; addAll is the only caller.
	 */
	private void addData(ResourceDesc data) {
		Multiset<Serializable> resourcesForType = this.trackedResources.get(data.type);
		if (resourcesForType == null) {
			this.trackedResources.put(data.type, resourcesForType = HashMultiset.create());
		}
		resourcesForType.add(data.id);
		Map<Serializable, String> desc = this.resourcesDescription.get(data.type);
		if (desc==null){
		    this.resourcesDescription.put(data.type, desc = new HashMap<Serializable,String>());
		}
		desc.put(data.id, data.description);
		
		// Each add also marks the id busy once, so the busy count starts out equal to the tracked
		// count.
		resourcesForType = this.busyResources.get(data.type);
		if (resourcesForType == null) {
			this.busyResources.put(data.type, resourcesForType = HashMultiset.create());
		}
		resourcesForType.add(data.id);
	}

	@Override
	public synchronized void addAll(Set<ResourceDesc> data) {
		for (ResourceDesc desc: data) {
			this.addData(desc);
		}
	}

	@Override
	public synchronized boolean isEmpty() {
		return this.trackedResources.isEmpty();
	}
	
	@Override
	public synchronized boolean removeAll(ResourceDesc resDesc) {
		Multiset<Serializable> resourcesForType = this.trackedResources.get(resDesc.type);
		if (resourcesForType == null) {
			return false;
		}

		// Removes every occurrence: with a count of 3, remove(id, 3) drops the id entirely; an
		// absent id has count 0 and nothing changes.
		resourcesForType.remove(resDesc.id, resourcesForType.count(resDesc.id));
		Map<Serializable, String> mapdescs = this.resourcesDescription.get(resDesc.type);
		if (mapdescs != null) {
			mapdescs.remove(resDesc.id);
		}

		// Dropping the type here upholds the rule that tracked multisets are never empty.
		if (resourcesForType.isEmpty()) {
			this.trackedResources.remove(resDesc.type);
			this.resourcesDescription.remove(resDesc.type);
		}

		// Clears all busy occurrences, whatever was released earlier; true is returned whenever
		// the type was tracked, even if the id was not.
		resourcesForType = this.busyResources.get(resDesc.type);
		if (resourcesForType != null) {
			resourcesForType.remove(resDesc.id, resourcesForType.count(resDesc.id));

			if (resourcesForType.isEmpty()) {
				this.busyResources.remove(resDesc.type);
			}
		}
		return true;
	}

	@Override
	public synchronized boolean remove(ResourceDesc resDesc) {
		Multiset<Serializable> resources = this.trackedResources.get(resDesc.type);
		if (resources == null) {
			return false;
		}

		// Lowers the count by one; an absent id is left as it is.
		resources.remove(resDesc.id);
		Map<Serializable, String> mapdescs = this.resourcesDescription.get(resDesc.type);
		// Keeps the description while other occurrences remain, e.g. a count of 2 falls to 1 and
		// the description stays.
		if (mapdescs != null && !resources.contains(resDesc.id)) {
			mapdescs.remove(resDesc.id);
		}
		if (resources.isEmpty()) {
			this.trackedResources.remove(resDesc.type);
			this.resourcesDescription.remove(resDesc.type);
		}

			// The busy count also drops by one, even if the id was already released; an id with a
			// busy count of 0 is unaffected.
			resources = this.busyResources.get(resDesc.type);
			if (resources != null) {
				resources.remove(resDesc.id);

				if (resources.isEmpty()) {
					this.busyResources.remove(resDesc.type);
				}
			}
		return true;
	}

	@Override
	public synchronized int size() {
		// Counts occurrences, not distinct ids: an id added twice contributes 2.
		int result = 0;
		for (Collection<?> col : this.trackedResources.values()) {
			result += col.size();
		}
		return result;
	}
	
	@Override
	public synchronized int count(ResourceDesc resDesc){
	    Multiset<Serializable> resources = this.trackedResources.get(resDesc.type);
            if (resources == null) {
                return 0; 
                }
	    // Counts occurrences of one id, unlike count(ResourceType), which counts distinct ids.
	    return resources.count(resDesc.id); 
	}

	@Override
	public synchronized Set<String> describtionsByType(ResourceType type){
	    Map<Serializable, String> mapdescs = this.resourcesDescription.get(type);
	    if (mapdescs == null){
	        return Collections.<String>emptySet();
	    }
	    // Copies the values into a set, so equal descriptions of different ids appear once.
	    return new HashSet<String>(mapdescs.values());
	}
	
	@Override
	public synchronized int count(ResourceType resType) {
		Multiset<Serializable> data = trackedResources.get(resType);
		if (data == null)
			return 0;
		// Counts distinct ids only: an id added three times counts as one.
		return data.elementSet().size();
	}

	@Override
	public synchronized void clear() {
		this.trackedResources.clear();
		this.resourcesDescription.clear();
		this.busyResources.clear();
	}

	@Override
	public synchronized void onResourceReleased(ResourceDesc resDesc) {
		// Lowers only the busy count, so the id stays tracked and keeps its description; releasing
		// an id that is not busy changes nothing.
		Multiset<Serializable> resources = this.busyResources.get(resDesc.type);
		if (resources != null) {
			resources.remove(resDesc.id);

			if (resources.isEmpty()) {
				this.busyResources.remove(resDesc.type);
			}
		}
	}

}
