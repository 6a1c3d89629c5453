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
	 * A view that can also be changed: an element added to or removed from the view is mapped back
	 * through the reverse getter and added to or removed from the collection beneath.
	 */
	public static <F, T> Collection<T> create(final Collection<F> source, Getter<? super F, ? extends T> getter,
			final Getter<? super T, ? extends F> reverseGetter) {
		// The view has no storage of its own. add and remove only pass through, and the getter and
		// reverse getter must map each way for remove to find the element.
		return new CollectionDecorator<F, T>(source, getter) {
			@Override
			public boolean add(T element) {
				return source.add(reverseGetter.get(element));
			}

			@Override
			@SuppressWarnings("unchecked")
			public boolean remove(Object element) {
				// The element reaches reverseGetter without a check. Removal needs the source to
				// hold an element equal to the one mapped back.
				return source.remove(reverseGetter.get((T) element));
			}
		};
	}

	/**
	 * The same collection seen as another collection type, e.g. the raw collections of the EJB
	 * finders as {@code Collection<DomainLocal>}.
	 */
	@SuppressWarnings("unchecked")
	public static <C extends Collection<?>> C genericsCast(Collection<?> collection) {
		// The collection itself is returned; nothing is copied and no element is checked.
		return (C) collection;
	}

	/**
	 * The same collection seen with the element type given, e.g.
	 * {@code CollectionDecorator.<DomainLocal>genericsCast(home.findAll())}. (With a collection type
	 * as the type argument the method above is the one called.)
	 */
	@SuppressWarnings("unchecked")
	public static <T> Collection<T> genericsCast(Iterable<?> collection) {
		return (Collection<T>) collection;
	}

	@Override
	public Iterator<T> iterator() {
		final Iterator<? extends F> it = source.iterator();
		// The iterator does not override remove, so it throws UnsupportedOperationException.
		// clear(), removeAll and removeIf on the view fail the same way.
		return new Iterator<T>() {
			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public T next() {
				// The getter runs again on each next(); results are not kept between iterations.
				return getter.get(it.next());
			}
		};
	}

	@Override
	public int size() {
		// The size is the source's, and so is any change to it.
		return source.size();
	}
}
