/*
 * Turns arrays, collections or all constants of an enum into lists of NamedIdObject, taking each
 * element's key and name from caller-supplied functions. Every public overload only builds a
 * Stream, filtered in one case, and hands it to the private stream overload, which maps the
 * elements in encounter order. Empty input gives an empty list.
 */
package com.syratec.inf;

import com.syratec.inf.interfaces.NamedIdObject;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class NamedIdObjectFactory {

    protected NamedIdObjectFactory() {
    }

    public static <T, K> List<NamedIdObject<K>> create(
        T[] ts,
        Function<T, K> keyFunction,
        Function<T, String> nameFunction) {
        return create(Arrays.stream(ts), keyFunction, nameFunction);
    }

    public static <T, K> List<NamedIdObject<K>> create(
        T[] ts,
        Predicate<T> predicate,
        Function<T, K> keyFunction,
        Function<T, String> nameFunction) {
        // The predicate drops elements before the key and name functions are applied to them.
        return create(Arrays.stream(ts).filter(predicate), keyFunction, nameFunction);
    }

    public static <T, K> List<NamedIdObject<K>> create(
        Collection<T> collection,
        Function<T, K> keyFunction,
        Function<T, String> nameFunction) {
        return create(collection.stream(), keyFunction, nameFunction);
    }

    public static <T extends Enum<T>> Collection<NamedIdObject<T>> map(
        Class<T> enumClass,
        Function<T, String> nameFunction) {
        // EnumSet.allOf iterates in declaration order, and Function.identity makes each constant
        // its own key; for an enum with constants A and B, the result holds two entries keyed A
        // then B.
        return create(EnumSet.allOf(enumClass), Function.identity(), nameFunction);
    }

    private static <T, K> List<NamedIdObject<K>> create(
        Stream<T> stream,
        Function<T, K> keyFunction,
        Function<T, String> nameFunction) {
        return stream
            .map(item -> NamedIdObject.Factory.<K>create(keyFunction.apply(item), nameFunction.apply(item)))
            .collect(Collectors.toList());
    }
}
