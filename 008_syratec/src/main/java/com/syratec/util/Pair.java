package com.syratec.util;

import java.io.Serializable;

/**
 * Two values kept together. The fields are open: callers fill and read them directly, or read
 * them as getA() and getB().
 */
public class Pair<F, S> implements Serializable {

	private static final long serialVersionUID = 1L;

	public F first;
	public S second;

	public Pair() {
	}

	public Pair(F first, S second) {
		this.first = first;
		this.second = second;
	}

	public static <F, S> Pair<F, S> make(F first, S second) {
		return new Pair<F, S>(first, second);
	}

	public F getA() {
		return first;
	}

	public S getB() {
		return second;
	}

	/** A pair of two nulls (a new one each time, as the fields may be set). */
	public static <F, S> Pair<F, S> nullPair() {
		return new Pair<F, S>(null, null);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Classes must match exactly, so a subclass pair never equals a Pair and equals stays
		// symmetric.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		Pair<?, ?> other = (Pair<?, ?>) obj;
		return equal(first, other.first) && equal(second, other.second);
	}

	private static boolean equal(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		// Null parts hash as 0, so (null, null) hashes to 0. The fields are public, and setting
		// them changes the hash, so don't change a pair while it is a key.
		return 31 * (first == null ? 0 : first.hashCode()) + (second == null ? 0 : second.hashCode());
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}
