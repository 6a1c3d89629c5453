/*
 * Wraps a source iterator so each element is mapped through the getter as it is read. hasNext and
 * remove go straight to the source, so remove deletes the source's current element.
 */
package com.syratec.util;

import java.util.Iterator;

/**
 * An iterator that shows each element of another iterator through a getter.
 */
public final class IteratorDecorator<F, T> implements Iterator<T> {

	private final Iterator<? extends F> source;
	private final Getter<? super F, ? extends T> getter;

	private IteratorDecorator(Iterator<? extends F> source, Getter<? super F, ? extends T> getter) {
		this.source = source;
		this.getter = getter;
	}

	public static <F, T> Iterator<T> create(Iterator<? extends F> source, Getter<? super F, ? extends T> getter) {
		return new IteratorDecorator<F, T>(source, getter);
	}

	@Override
	public boolean hasNext() {
		return source.hasNext();
	}

	@Override
	public T next() {
		// The getter runs lazily, once per call to next, not ahead of iteration.
		return getter.get(source.next());
	}

	@Override
	public void remove() {
		source.remove();
	}
}
