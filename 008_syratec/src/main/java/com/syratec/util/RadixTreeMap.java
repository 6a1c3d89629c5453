package com.syratec.util;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A map from strings to values kept in a radix tree (compressed trie), so that the value of the
 * longest key that is a prefix of a string is found in one walk down the tree
 * ({@link #findLongestPrefixMatch}), e.g. the area code entry matching a phone number.
 * Null keys are not allowed; the empty key is. Not thread safe.
 */
public class RadixTreeMap<V> extends AbstractMap<String, V> {

	/**
	 * Invariants: every non-root label is non-empty, and the children of a node start with
	 * different characters. A valueless non-root node has at least two children; remove prunes to
	 * keep this.
	 */
	private static final class Node<V> {
		/** Children by the first character of their edge label. */
		final TreeMap<Character, Node<V>> children = new TreeMap<>();
		/**
		 * The part of the key between the parent and this node. The root's is empty, so a key is
		 * the labels joined along its path.
		 */
		String label;
		/**
		 * Kept apart from value so that a null value can be stored and told apart from no entry.
		 */
		boolean hasValue;
		V value;

		Node(String label) {
			this.label = label;
		}
	}

	private final Node<V> root = new Node<>("");
	private int size;

	@Override
	public int size() {
		return size;
	}

	@Override
	public void clear() {
		root.children.clear();
		root.hasValue = false;
		root.value = null;
		size = 0;
	}

	@Override
	public boolean containsKey(Object key) {
		Node<V> n = key instanceof String ? find((String) key) : null;
		return n != null && n.hasValue;
	}

	@Override
	public V get(Object key) {
		Node<V> n = key instanceof String ? find((String) key) : null;
		return n != null && n.hasValue ? n.value : null;
	}

	private Node<V> find(String key) {
		Node<V> node = root;
		int pos = 0;
		while (pos < key.length()) {
			Node<V> child = node.children.get(key.charAt(pos));
			// Labels match only whole. A key ending inside a label is not in the map.
			if (child == null || !key.startsWith(child.label, pos))
				return null;
			pos += child.label.length();
			node = child;
		}
		return node;
	}

	@Override
	public V put(String key, V value) {
		if (key == null)
			throw new NullPointerException("key");
		Node<V> node = root;
		int pos = 0;
		while (pos < key.length()) {
			char c = key.charAt(pos);
			Node<V> child = node.children.get(c);
			if (child == null) {
				// No edge starts with this character, so the rest of the key becomes one leaf.
				Node<V> leaf = new Node<>(key.substring(pos));
				node.children.put(c, leaf);
				node = leaf;
				pos = key.length();
				break;
			}
			// At least 1, since the child was found by the key's character at pos.
			int common = commonPrefix(child.label, key, pos);
			// For example, with "1234" stored, putting "125" splits it into "12" with the children
			// "34" and "5".
			if (common < child.label.length()) {
				// split the edge: node -> middle(label[0,common)) -> child(label[common..])
				Node<V> middle = new Node<>(child.label.substring(0, common));
				child.label = child.label.substring(common);
				middle.children.put(child.label.charAt(0), child);
				node.children.put(c, middle);
				child = middle;
			}
			pos += common;
			node = child;
		}
		V old = node.value;
		if (!node.hasValue) {
			size++;
			// Map.put must return null for a key that was not mapped.
			old = null;
		}
		node.hasValue = true;
		node.value = value;
		return old;
	}

	private static int commonPrefix(String label, String key, int from) {
		int i = 0;
		while (i < label.length() && from + i < key.length() && label.charAt(i) == key.charAt(from + i))
			i++;
		return i;
	}

	@Override
	public V remove(Object key) {
		if (!(key instanceof String))
			return null;
		String k = (String) key;
		List<Node<V>> path = new ArrayList<>();
		Node<V> node = root;
		path.add(node);
		int pos = 0;
		while (pos < k.length()) {
			Node<V> child = node.children.get(k.charAt(pos));
			if (child == null || !k.startsWith(child.label, pos))
				return null;
			pos += child.label.length();
			node = child;
			path.add(node);
		}
		if (!node.hasValue)
			return null;
		V old = node.value;
		node.hasValue = false;
		node.value = null;
		size--;
		// prune: drop an empty leaf, merge a valueless node having one child into it
		if (node != root) {
			// path runs from the root to node. size-2 is the parent, and size-3 is the
			// grandparent, which exists whenever the parent is not the root.
			Node<V> parent = path.get(path.size() - 2);
			if (node.children.isEmpty()) {
				parent.children.remove(node.label.charAt(0));
				// A valueless parent left with one child would break the invariant. The root has
				// no parent to merge into.
				if (parent != root && !parent.hasValue && parent.children.size() == 1)
					merge(path.get(path.size() - 3), parent);
			} else if (node.children.size() == 1) {
				// Now valueless with one child, so it merges into that child. With two or more it
				// stays as a branch point.
				merge(parent, node);
			}
		}
		return old;
	}

	/** Replaces the valueless single-child node by its child, joining their labels. */
	private static <V> void merge(Node<V> parent, Node<V> node) {
		Node<V> child = node.children.firstEntry().getValue();
		child.label = node.label + child.label;
		// The joined label starts with node's first character, so this replaces node in parent.
		// "12" and "34" give "1234".
		parent.children.put(child.label.charAt(0), child);
	}

	/**
	 * The value of the longest key that is a prefix of the text (the text itself included), or
	 * null when no key is.
	 */
	public V findLongestPrefixMatch(String text) {
		if (text == null)
			return null;
		Node<V> node = root;
		// The empty key is a prefix of every text, so its value is the fallback.
		V best = root.hasValue ? root.value : null;
		int pos = 0;
		while (pos < text.length()) {
			Node<V> child = node.children.get(text.charAt(pos));
			if (child == null || !text.startsWith(child.label, pos))
				break;
			pos += child.label.length();
			node = child;
			// Deeper nodes are longer keys, so the last value seen wins. Keys "49" and "4930" with
			// text "49301234" give the value of "4930".
			if (node.hasValue)
				best = node.value;
		}
		return best;
	}

	/** The entries in key order. */
	@Override
	public Set<Map.Entry<String, V>> entrySet() {
		return new AbstractSet<Map.Entry<String, V>>() {
			@Override
			public Iterator<Map.Entry<String, V>> iterator() {
				// The iterator walks a copy, so the map may change while it runs.
				List<Map.Entry<String, V>> entries = new ArrayList<>(size);
				collect(root, "", entries);
				Iterator<Map.Entry<String, V>> it = entries.iterator();
				return new Iterator<Map.Entry<String, V>>() {
					private Map.Entry<String, V> last;

					@Override
					public boolean hasNext() {
						return it.hasNext();
					}

					@Override
					public Map.Entry<String, V> next() {
						return last = it.next();
					}

					@Override
					public void remove() {
						// Allowed once for each next, as Iterator requires.
						if (last == null)
							throw new IllegalStateException();
						RadixTreeMap.this.remove(last.getKey());
						last = null;
					}
				};
			}

			@Override
			public int size() {
				return size;
			}
		};
	}

	private void collect(Node<V> node, String prefix, List<Map.Entry<String, V>> out) {
		String key = prefix + node.label;
		if (node.hasValue)
			out.add(new SimpleImmutableEntry<>(key, node.value));
		// Children come in character order and a node's key precedes its descendants' keys, so
		// keys come out sorted: "1", "12", "2".
		for (Node<V> child : node.children.values())
			collect(child, key, out);
	}
}
