/*
 * Static helpers that pull ids out of IdObject collections, into a Set or a primitive long array,
 * and compare two objects by id.
 */
package com.syratec.inf.interfaces;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class IdObjectUtils {
   public static <T> Set<T> getIdsSet(Collection<? extends IdObject<T>> values) {
      // A null collection yields an empty set, and duplicate ids collapse to one entry.
      return values == null ? new HashSet<>() :
            values.stream().map(v -> v.getId()).collect(Collectors.toSet());
   }

   public static long[] getIds(IdObject<Long>[] values) {
      return getIds(Arrays.asList(values));
   }

   public static long[] getIds(Collection<? extends IdObject<Long>> values) {
      return getIds(values, v -> v.getId());
   }

   public static <T> long[] getIds(Collection<T> values, Function<T, Long> idGetter) {
      return convertIds(values.stream().map(idGetter));
   }

   public static long[] convertIds(Collection<Long> ids) {
      return convertIds(ids.stream());
   }

   /**
    * Each Long is unboxed here, so a null id fails with NullPointerException. Element order
    * follows the source collection's iteration order.
    */
   private static long[] convertIds(Stream<Long> longStream) {
      return longStream.
            mapToLong(id -> id)
            .toArray();
   }

   /**
    * A null object counts as having a null id, so equalsIds(null, x) is true when x.getId() is
    * null.
    */
   public static <T, E extends T> boolean equalsIds(IdObject<T> o1, IdObject<E> o2) {
      T id1 = (o1 == null) ? null : o1.getId();
      T id2 = (o2 == null) ? null : o2.getId();
      return Objects.equals(id1, id2);
   }

   private IdObjectUtils() {
   }
}
