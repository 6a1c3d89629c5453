package com.syratec.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Items registered under a name with the names they depend on, given back in an order where every
 * item comes after the items it depends on (among those registered; a dependency not registered is
 * ignored), otherwise in registration order. Cycles are refused when items are added. Thread safe.
 */
public class DependencyResolver<T> {

	private static final class Node<T> {
		final T item;
		final Set<String> dependsOn;

		Node(T item, Set<String> dependsOn) {
			this.item = item;
			this.dependsOn = dependsOn;
		}
	}

	/**
	 * Insertion order is the order items take when no dependency places them otherwise.
	 */
	private final Map<String, Node<T>> nodes = new LinkedHashMap<>();

	/**
	 * @throws IllegalArgumentException when the name is taken or the item would close a cycle
	 */
	public synchronized void add(T item, String name, Set<String> dependsOn) {
		if (name == null || nodes.containsKey(name))
			throw new IllegalArgumentException("Name missing or taken: " + name);
		// Copying means later changes to the caller's set do not alter the graph.
		Node<T> node = new Node<>(item, dependsOn == null ? Collections.emptySet() : new HashSet<>(dependsOn));
		nodes.put(name, node);
		try {
			// Every add resolves the whole graph to find a cycle, and removes the item again if
			// one is found, so the graph stays acyclic.
			resolveLocked();
		} catch (IllegalStateException e) {
			nodes.remove(name);
			throw new IllegalArgumentException("Adding " + name + " makes a dependency cycle", e);
		}
	}

	/**
	 * Removes the item (compared with equals).
	 *
	 * @param withDependents also remove the items depending on it, directly or not
	 * @return whether the item was registered
	 */
	public synchronized boolean remove(T item, boolean withDependents) {
		String name = null;
		for (Map.Entry<String, Node<T>> e : nodes.entrySet()) {
			// Only the first item equal to the given one is removed.
			if (e.getValue().item.equals(item)) {
				name = e.getKey();
				break;
			}
		}
		if (name == null)
			return false;
		// Without dependents, the items depending on it stay, and that dependency is then ignored
		// when resolving.
		nodes.remove(name);
		if (withDependents) {
			Set<String> removed = new HashSet<>(Collections.singleton(name));
			boolean changed = true;
			// Passes repeat until nothing changes, because an entry seen before its dependency was
			// removed needs another pass.
			while (changed) {
				changed = nodes.entrySet().removeIf(e -> {
					if (Collections.disjoint(e.getValue().dependsOn, removed))
						return false;
					removed.add(e.getKey());
					return true;
				});
			}
		}
		return true;
	}

	/** The items, each after those it depends on. */
	public synchronized List<T> resolve() {
		return resolveLocked();
	}

	private List<T> resolveLocked() {
		List<T> result = new ArrayList<>(nodes.size());
		Set<String> done = new HashSet<>();
		Set<String> visiting = new HashSet<>();
		for (String name : nodes.keySet())
			visit(name, done, visiting, result);
		return result;
	}

	private void visit(String name, Set<String> done, Set<String> visiting, List<T> result) {
		Node<T> node = nodes.get(name);
		// A dependency that is not registered is skipped; done keeps each item from being added
		// twice.
		if (node == null || done.contains(name))
			return;
		// visiting holds the names on the current path; meeting one again means a cycle.
		if (!visiting.add(name))
			throw new IllegalStateException("Dependency cycle through " + name);
		// Dependencies are visited in HashSet order, so the order among one item's not-yet-placed
		// dependencies does not follow registration. Recursion depth equals the longest dependency
		// chain.
		for (String dep : node.dependsOn)
			visit(dep, done, visiting, result);
		visiting.remove(name);
		done.add(name);
		result.add(node.item);
	}
}
