/*
 * Presents any iterable of IdObject elements as an iterable of their TKey ids without copying.
 * Each iterator() call wraps a fresh iterator of the source through IteratorDecorator and
 * IdGetter.
 */
package com.syratec.inf.interfaces;

import com.syratec.util.IteratorDecorator;

import java.util.Iterator;

public class IdObjectIterable<TKey> implements Iterable<TKey> {
   public static <TKey> Iterable<TKey> create (Iterable<? extends IdObject<TKey>> iterable) {
      return new IdObjectIterable<>(iterable);
   }

   private final Iterable<? extends IdObject<TKey>> iterable;

   private IdObjectIterable(Iterable<? extends IdObject<TKey>> iterable) {
      this.iterable = iterable;
   }

   @Override
   public Iterator<TKey> iterator() {
      return IteratorDecorator.create(iterable.iterator(), new IdGetter<>());
   }
}
