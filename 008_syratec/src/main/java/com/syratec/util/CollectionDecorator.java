package com.syratec.util;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

/**
 * A read-only view of a collection that shows each element through a getter. The view follows
 * the changes of the collection beneath it.
 */
public class CollectionDecorator<F, T> extends AbstractCollection<T> {

	private final Collection<? extends F> source;
	private final Getter<? super F, ? extends T> getter;

	public CollectionDecorator(Collection<? extends F> source, Getter<? super F, ? extends T> getter) {
		this.source = source;
		this.getter = getter;
	}

	public static <F, T> Collection<T> create(Collection<? extends F> source, Getter<? super F, ? extends T> getter) {
		return new CollectionDecorator<F, T>(source, getter);
	}

	/**
	 * The same collection seen as another collection type, e.g. the raw collections of the EJB
	 * finders as {@code Collection<DomainLocal>}.
	 */
	@SuppressWarnings("unchecked")
	public static <C extends Collection<?>> C genericsCast(Collection<?> collection) {
		return (C) collection;
	}

	@Override
	public Iterator<T> iterator() {
		final Iterator<? extends F> it = source.iterator();
		return new Iterator<T>() {
			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public T next() {
				return getter.get(it.next());
			}
		};
	}

	@Override
	public int size() {
		return source.size();
	}
}
