/*
 * Builds serializable lookups over one entity source. Each repository method returns a query
 * object holding the data source, the id and name extractors and the request arguments, and the
 * query does no work until apply is called with an admin session. Most apply calls read the whole
 * collection from the data source, then filter, sort or map it in memory. Name-based queries first
 * project each entity into an id-and-name pair, so the shared map-building routine can key by
 * name. The batch and key-set queries also report through containsResultsOf whether their result
 * covers another query of the same class over an equal data source, using an offset range check or
 * key-set containment where a null key collection means all keys.
 */
package com.syratec.cc.interfaces.query;

import com.syratec.cc.interfaces.CCExtendedAdminSession;
import com.syratec.helper.SerializableFunction;
import com.syratec.inf.interfaces.IdObject;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.NamedIdValue;
import com.syratec.inf.interfaces.NamedObject;
import com.syratec.util.Pair;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.SneakyThrows;
import lombok.Value;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Holds the data source and both extractors and passes them, with the call arguments, into a new
 * query object on each call; the helper itself never reads data.
 */
@SuppressWarnings("serial")
@AllArgsConstructor
public class VccNativeQueryRepositoryHelper<K extends Comparable<K> & Serializable, T extends Serializable>
implements VccNativeQueryRepository<K, T> {
    /**
     * The package-level getter exposes the source to code in the same package; the same reference
     * is handed to every query this helper creates.
     */
    @Getter(AccessLevel.PACKAGE)
    private final SerializableDataSource<T> dataSource;

    /**
     * Used for id matching, for batch ordering and as the key extractor of the id-keyed maps.
     */
    private final SerializableFunction<T, K> idExtractor;
    /**
     * Used only by the name-based queries, which pair it with the id extractor.
     */
    private final SerializableFunction<T, String> nameExtractor;

    @Override
    public VccNativeQuery<T> byId(K id) {
        return new ByIdVccNativeQuery<>(dataSource, idExtractor, id);
    }

    @Override
    public VccNativeQuery<Collection<T>> all() {
        return new AllVccNativeQuery<>(dataSource);
    }

    @Override
    public VccNativeQuery<List<T>> batch(long offset, int limit) {
        return new BatchVccNativeQuery<>(dataSource, idExtractor, offset, limit);
    }

    @Override
    public VccNativeQuery<Map<K, T>> idsToValues(Collection<K> ids) {
        return new IdsToValuesVccNativeQuery<>(dataSource, idExtractor, ids);
    }

    @Override
    public VccNativeQuery<Map<K, String>> idsToNames(Collection<K> ids) {
        return new IdsToNamesVccNativeQuery<>(dataSource, idExtractor, nameExtractor, ids);
    }

    @Override
    public VccNativeQuery<Map<String, K>> namesToIds(Collection<String> names) {
        return new NamesToIdsVccNativeQuery<>(dataSource, idExtractor, nameExtractor, names);
    }

    @Override
    public VccNativeQuery<Boolean> isDuplicateName(String candidateName, K candidateId) {
        return new IsDuplicateNameVccNativeQuery<>(dataSource, idExtractor, nameExtractor,
                candidateName, candidateId);
    }

    /**
     * Wraps the source so that each read projects every entity to a NamedIdValue of its id and
     * name; the returned lambda calls the wrapped source again on each call, so the projection is
     * redone on every read.
     */
    private static <K extends Comparable<K> & Serializable, T extends Serializable> SerializableDataSource<NamedIdObject<K>>
    toNamedIdDataSource(final SerializableDataSource<T> dataSource,
                        final SerializableFunction<T, K> idExtractor,
                        final SerializableFunction<T, String> nameExtractor) {
        return session -> dataSource.apply(session).stream()
                .map(o -> new NamedIdValue<>(idExtractor.apply(o), nameExtractor.apply(o)))
                .collect(Collectors.toList());
    }

    @Value
    public static class ByIdVccNativeQuery<K extends Comparable<K> & Serializable, T extends Serializable>
    implements VccNativeQuery<T> {
        private static final long serialVersionUID = -1569917260242862597L;
        SerializableDataSource<T> dataSource;
        SerializableFunction<T, K> idExtractor;
        K id;

        @Override
        public T apply(CCExtendedAdminSession session) {
            return byIdImpl(id, dataSource, idExtractor, session);
        }
    }

    /**
     * Reads the source once and delegates the search. ObjectNotFoundByIdException is rethrown
     * unchanged so callers can still catch it by type, while any other exception, checked ones
     * included, is wrapped in a RuntimeException.
     */
    private static <T extends Serializable, K> T byIdImpl(K id,
                                                          SerializableDataSource<T> dataSource,
                                                          SerializableFunction<T, K> idExtractor,
                                                          CCExtendedAdminSession adminSession) {
        try {
            return byIdImpl(id, idExtractor, dataSource.apply(adminSession));
        } catch (ObjectNotFoundByIdException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Linear scan that returns the first entity whose extracted id equals id, or null when none
     * matches or the collection is empty; Objects.equals lets a null id match an entity whose id
     * is null.
     */
    static <T extends Serializable, K> T byIdImpl(K id, SerializableFunction<T, K> idExtractor, Collection<T> entities) {
        return entities.stream()
                .filter(o -> Objects.equals(idExtractor.apply(o), id))
                .findFirst()
                .orElse(null);
    }

    /**
     * The hand-written equals, hashCode and toString consider only the data source, so two
     * all-queries over the same source are treated as equal.
     */
    private final static class AllVccNativeQuery<T extends Serializable>
    implements VccNativeQuery<Collection<T>> {
        private static final long serialVersionUID = 2318102083901414319L;
        @Getter
        private final SerializableDataSource<T> dataSource;

        public AllVccNativeQuery(SerializableDataSource<T> dataSource) {
            this.dataSource = dataSource;
        }

        @Override
        @SneakyThrows
        public Collection<T> apply(CCExtendedAdminSession adminSession) {
            return MoreObjects.firstNonNull(dataSource.apply(adminSession), ImmutableList.<T>of());
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof AllVccNativeQuery)) {
                return false;
            }
            final AllVccNativeQuery<?> other = (AllVccNativeQuery<?>) o;
            final Object this$dataSource = this.getDataSource();
            final Object other$dataSource = other.getDataSource();
            if (this$dataSource == null ? other$dataSource != null : !this$dataSource.equals(other$dataSource)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Example: a data source with hash code 7 gives 1 * 59 + 7 = 66, and a null data
            // source gives 59 + 43 = 102.
            final int PRIME = 59;
            int result = 1;
            final Object $dataSource = this.getDataSource();
            result = result * PRIME + ($dataSource == null ? 43 : $dataSource.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "VccNativeQueryRepositoryHelper.AllVccNativeQuery(dataSource=" + this.getDataSource() + ")";
        }
    }

    /**
     * True when the range from thisOffset to thisOffset + thisLimit covers the other range.
     * Example: offset 0 with limit 10 covers offset 5 with limit 5, since 0 <= 5 and 10 >= 10, but
     * it does not cover offset 5 with limit 6, whose end of 11 passes 10. Both sums are computed
     * as long because the offsets are long.
     */
    static boolean containsQueryRange(long thisOffset, int thisLimit, long otherOffset, int otherLimit) {
        return thisOffset <= otherOffset
                && thisOffset + thisLimit >= otherOffset + otherLimit;
    }

    @Value
    public static class BatchVccNativeQuery<K extends Comparable<K> & Serializable, T extends Serializable>
    implements VccNativeQuery<List<T>> {
        private static final long serialVersionUID = -1569917260242862597L;
        SerializableDataSource<T> dataSource;
        SerializableFunction<T, K> idExtractor;
        long offset;
        int limit;

        @Override
        public List<T> apply(CCExtendedAdminSession session) {
            // A zero or negative limit returns an empty list without reading the source.
            if (limit <= 0) {
                return Collections.emptyList();
            }

            try {
                // Sorting by id with null ids first gives the same order on each call when ids are
                // distinct, so consecutive offsets page through the entities. A negative offset
                // makes skip throw, and the catch below wraps that exception as well.
                return dataSource.apply(session).stream()
                        .sorted(Comparator.comparing(idExtractor, Comparator.nullsFirst(Comparator.naturalOrder())))
                        .skip(offset)
                        .limit(limit)
                        .collect(Collectors.toList());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public boolean containsResultsOf(final VccNativeQuery<?> otherQuery) {
            // Only another batch query qualifies, and only when its data source is equal and its
            // range lies inside this one.
            if (getClass() != otherQuery.getClass()) {
                return false;
            }

            final BatchVccNativeQuery<?, ?> otherTyped = getClass().cast(otherQuery);
            return Objects.equals(otherTyped.dataSource, dataSource)
                    && containsQueryRange(offset, limit, otherTyped.offset, otherTyped.limit);
        }
    }

    @Value
    public static class IdsToNamesVccNativeQuery<K extends Comparable<K> & Serializable, T extends Serializable>
    implements VccNativeQuery<Map<K, String>> {
        private static final long serialVersionUID = -1569917260242862597L;
        SerializableDataSource<T> dataSource;
        SerializableFunction<T, K> idExtractor;
        SerializableFunction<T, String> nameExtractor;
        Collection<K> ids;

        @Override
        public Map<K, String> apply(CCExtendedAdminSession session) {
            // Reuses the generic map builder with the name extractor as value mapper, so a null
            // ids collection returns every id with its name.
            return idsToValuesImpl(ids, dataSource, idExtractor, nameExtractor, session);
        }

        @Override
        public boolean containsResultsOf(final VccNativeQuery<?> otherQuery) {
            // This query covers the other one when the sources are equal and this key set is null
            // or contains every key of the other set.
            if (getClass() != otherQuery.getClass()) {
                return false;
            }
            final IdsToNamesVccNativeQuery<K, ?> otherTyped = getClass().cast(otherQuery);
            return Objects.equals(otherTyped.dataSource, dataSource)
                    && compareKeys(ids, otherTyped.ids);
        }
    }

    // a null key collection stands for all keys
    static <K> boolean compareKeys(Collection<K> thisKeys, Collection<K> otherKeys) {
        // Example: a null this-set covers anything, a null other-set is covered only by a null
        // this-set, and this set [1, 2, 3] covers [2] but not [2, 4].
        if (otherKeys == null) {
            return thisKeys == null;
        }
        // other keys is not null
        return thisKeys == null || thisKeys.containsAll(otherKeys);
    }

    @Value
    public static class IdsToValuesVccNativeQuery<K extends Comparable<K> & Serializable, T extends Serializable>
    implements VccNativeQuery<Map<K, T>> {
        private static final long serialVersionUID = -1569917260242862597L;
        SerializableDataSource<T> dataSource;
        SerializableFunction<T, K> idExtractor;
        Collection<K> ids;

        @Override
        public Map<K, T> apply(CCExtendedAdminSession session) {
            // A null ids collection returns the whole source keyed by id, while an empty one
            // returns an empty map.
            return idsToValuesImpl(ids, dataSource, idExtractor, session);
        }

        @Override
        public boolean containsResultsOf(final VccNativeQuery<?> otherQuery) {
            if (getClass() != otherQuery.getClass()) {
                return false;
            }
            final IdsToValuesVccNativeQuery<K, ?> otherTyped = getClass().cast(otherQuery);
            return Objects.equals(otherTyped.dataSource, dataSource)
                    && compareKeys(ids, otherTyped.ids);
        }
    }

    private static <K, T extends Serializable> Map<K, T> idsToValuesImpl(Collection<K> requestedIds,
                                                                         SerializableDataSource<T> dataSource,
                                                                         SerializableFunction<T, K> keyMapperFunc,
                                                                         CCExtendedAdminSession session) {
        // The identity value mapper makes each requested key map to its whole entity.
        SerializableFunction<T, T> valueMapper = value -> value;
        return idsToValuesImpl(requestedIds, dataSource, keyMapperFunc, valueMapper, session);
    }

    static boolean isEmpty(Collection<?> coll) {
        // Treats null like an empty collection.
        return coll == null || coll.isEmpty();
    }

    private static <K, T extends Serializable, R> Map<K, R> idsToValuesImpl(Collection<K> requestedKeys,
                                                                            SerializableDataSource<T> dataSource,
                                                                            SerializableFunction<T, K> keyMapperFunc,
                                                                            SerializableFunction<T, R> valueMapperFunc,
                                                                            CCExtendedAdminSession session) {
        // A null key collection means all keys: every entity is mapped, and when two entities
        // share a key the merge function keeps the later one.
        if (requestedKeys == null) {
            try {
                return dataSource.apply(session).stream()
                        .collect(Collectors.toMap(keyMapperFunc, valueMapperFunc, (r, r2) -> r2));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            // Copying into a set drops duplicate keys before the emptiness check, and its size
            // sets the scan limit below.
            final Set<K> requestedKeySet = requestedKeys.stream().collect(Collectors.toSet());
            if (isEmpty(requestedKeySet)) {
                // An empty request returns an empty immutable map without touching the data
                // source.
                return Collections.emptyMap();
            } else {
                try {
                    // A null result from the source counts as no entities, so the result is an
                    // empty map.
                    Collection<T> allResults = MoreObjects.firstNonNull(dataSource.apply(session), Collections.emptyList());

                    // Keys are matched against a set, so duplicate requested keys count once. Each
                    // key is taken off the remaining set at its first match, so later entities
                    // sharing that key are skipped, and the limit of requestedKeySet.size() stops
                    // the scan once every requested key is found.
                    final Set<K> remainingKeys = new HashSet<>(requestedKeySet);
                    // Requested keys with no matching entity are left out of the result. The key
                    // is extracted twice for each match, once in the filter and once for the pair.
                    return allResults.stream()
                            .filter(entity -> remainingKeys.remove(keyMapperFunc.apply(entity)))
                            .map(entity -> Pair.make(keyMapperFunc.apply(entity), valueMapperFunc.apply(entity)))
                            .limit(requestedKeySet.size())
                            .collect(Collectors.toMap(idToValuePair -> idToValuePair.first, idToValuePair -> idToValuePair.second, (r, r2) -> r2));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Needs entities that expose both a name and an id, which toNamedIdDataSource supplies for the
     * query classes.
     */
    static <K, T extends NamedIdObject<K>> Map<String, K> namesToIdsImpl(Collection<String> names,
                                                                         SerializableDataSource<T> dataSource,
                                                                         CCExtendedAdminSession adminSession) {
        // Names act as the keys and ids as the values, so with a null names collection every name
        // is returned. When names repeat, the last entity wins for a null collection and the first
        // for requested names.
        return idsToValuesImpl(names, dataSource, NamedObject::getName, IdObject::getId, adminSession);
    }

    static <K, T extends NamedIdObject<K>> Boolean isDuplicateNameImpl(String candidateName, K candidateId,
                                                                       SerializableDataSource<T> dataSource,
                                                                       CCExtendedAdminSession adminSession) {

        // A null name never counts as a duplicate, and in that case the data source is not read.
        if (candidateName == null) {
            return false;
        }

        // Only one entity is kept per name. If several entities share the name, the first one in
        // the data source survives, as idsToValuesImpl keeps the first match for each key.
        Map<String, K> namesToIds = namesToIdsImpl(Collections.singleton(candidateName), dataSource, adminSession);

        // Example: for candidate name A with id 5, the result is true when the first entity named
        // A has id 7, false when it has id 5, and false when no entity is named A.
        return Optional.ofNullable(namesToIds.get(candidateName))
                .map(id -> !Objects.equals(id, candidateId))
                .orElse(false);
    }

    @Value
    public static class NamesToIdsVccNativeQuery<K extends Comparable<K> & Serializable, T extends Serializable>
    implements VccNativeQuery<Map<String, K>> {
        private static final long serialVersionUID = -1569917260242862597L;
        SerializableDataSource<T> dataSource;
        SerializableFunction<T, K> idExtractor;
        SerializableFunction<T, String> nameExtractor;
        Collection<String> names;

        @Override
        public Map<String, K> apply(CCExtendedAdminSession session) {
            // Builds the projected id-and-name source on each call and hands it to the name-keyed
            // map builder.
            return namesToIdsImpl(names, toNamedIdDataSource(dataSource, idExtractor, nameExtractor), session);
        }

        @Override
        public boolean containsResultsOf(final VccNativeQuery<?> otherQuery) {
            // This uses the same containment rule as the key-based queries, applied to the
            // requested names.
            if (getClass() != otherQuery.getClass()) {
                return false;
            }
            final NamesToIdsVccNativeQuery<?, ?> otherTyped = getClass().cast(otherQuery);
            return Objects.equals(otherTyped.dataSource, dataSource)
                    && compareKeys(names, otherTyped.names);
        }
    }

    @Value
    public static class IsDuplicateNameVccNativeQuery<K extends Comparable<K> & Serializable, T extends Serializable>
    implements VccNativeQuery<Boolean> {
        private static final long serialVersionUID = -1569917260242862597L;
        SerializableDataSource<T> dataSource;
        SerializableFunction<T, K> idExtractor;
        SerializableFunction<T, String> nameExtractor;
        String candidateName;
        K candidateId;

        @Override
        public Boolean apply(CCExtendedAdminSession session) {
            // Projects the entities to id-and-name pairs, then checks whether the candidate name
            // belongs to an id other than candidateId.
            return isDuplicateNameImpl(candidateName, candidateId, toNamedIdDataSource(dataSource, idExtractor, nameExtractor), session);
        }
    }
}
