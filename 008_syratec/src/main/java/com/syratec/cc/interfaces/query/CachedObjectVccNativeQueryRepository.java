/*
 * Builds serializable query objects for one object type that, when applied to a
 * CCExtendedAdminSession, return all objects, a batch, id-to-name, id-to-object or name-to-id
 * maps, one object by id, or a duplicate-name check. The repository holds only the ObjectType, and
 * each factory method returns a nested query value carrying that type and its arguments; the
 * session is not touched until apply is called. Lombok generates equals, hashCode, toString,
 * getters and private all-args constructors, so two queries built with equal arguments compare
 * equal. containsResultsOf lets a caller ask whether one query's result covers another's. Two
 * private static helpers do the shared reads, either fetching every object through a name pattern
 * or looking objects up one id at a time.
 */
package com.syratec.cc.interfaces.query;

import com.syratec.cc.interfaces.CCExtendedAdminSession;
import com.syratec.cc.objects.ObjectType;
import com.syratec.helper.SerializableFunction;
import com.syratec.inf.interfaces.IdObject;
import com.syratec.inf.interfaces.NameNotFoundException;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.NamedObject;
import com.syratec.util.CastUtils;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ejb.ObjectNotFoundException;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.SneakyThrows;
import lombok.ToString;

/**
 * @param <T> The result type produced by this repository.
 */
public class CachedObjectVccNativeQueryRepository<T extends NamedIdObject<Long>> implements VccNativeQueryRepository<Long, T> {

    /**
     * Typed as Map<Object, Object> so one shared empty instance can be cast to any result map
     * type; Collections.emptyMap is immutable, so callers that receive it cannot add entries.
     */
    private static final Map<Object, Object> EMPTY_MAP = Collections.emptyMap();

    private final ObjectType objectType;

    /**
     * Package-private constructor; the stored objectType is copied into every query this
     * repository creates.
     */
    CachedObjectVccNativeQueryRepository(ObjectType objectType) {
        this.objectType = objectType;
    }

    @Override
    public VccNativeQuery<Collection<T>> all() {
        return ObjectTypeAllVccNativeQuery.create(objectType);
    }

    @EqualsAndHashCode
    @ToString
    @AllArgsConstructor(access = AccessLevel.PRIVATE)
    @Getter
    public static final class ObjectTypeAllVccNativeQuery<T extends NamedIdObject<Long>>
            implements VccNativeQuery<Collection<T>> {
        /**
         * Each nested query class declares this same serialVersionUID value, which does not clash
         * because serialization tracks the version per class.
         */
        private static final long serialVersionUID = -1569917260242862597L;

        private final ObjectType objectType;

        @Override
        public Collection<T> apply(CCExtendedAdminSession session) {
            // readAllFromCache already replaces a null session result with an empty list, so this
            // firstNonNull is a second guard; apply never returns null.
            return MoreObjects.firstNonNull(readAllFromCache(objectType, session), ImmutableList.of());
        }

        @Override
        public boolean containsResultsOf(VccNativeQuery<?> otherQuery) {
            // The exact class is checked before the cast so getClass().cast cannot throw; a null
            // otherQuery would fail here with NullPointerException.
            if (this.getClass() != otherQuery.getClass()) return false;
            ObjectTypeAllVccNativeQuery<?> otherTyped = getClass().cast(otherQuery);
            // An all-query has no arguments besides the type, so any other all-query for an equal
            // type is fully covered.
            return Objects.equals(otherTyped.objectType, objectType);
        }

        /**
         * The constructor is private through Lombok, so this static factory is the only way to
         * build the query and lets the element type be inferred.
         */
        public static <T extends NamedIdObject<Long>> ObjectTypeAllVccNativeQuery<T> create(ObjectType objectType) {
            return new ObjectTypeAllVccNativeQuery<>(objectType);
        }
    }

    @Override
    public VccNativeQuery<List<T>> batch(long offset, int limit) {
        // The primitive offset is boxed into the Long field through the factory.
        return ObjectTypeBatchVccNativeQuery.create(objectType, offset, limit);
    }

    @EqualsAndHashCode
    @ToString
    @AllArgsConstructor(access = AccessLevel.PRIVATE)
    @Getter
    public static final class ObjectTypeBatchVccNativeQuery<T extends NamedIdObject<Long>>
            implements VccNativeQuery<List<T>> {
        private static final long serialVersionUID = -1569917260242862597L;

        private final ObjectType objectType;
        private final Long offset;
        private final int limit;

        @Override
        public List<T> apply(CCExtendedAdminSession session) {
            try {
                // CastUtils.cast narrows the session's result to List<T> without a runtime element
                // check; remote and not-found failures are rethrown wrapped in an unchecked
                // RuntimeException.
                return CastUtils.cast(session.getObjects(objectType, offset, limit));
            } catch (RemoteException | ObjectNotFoundException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public boolean containsResultsOf(VccNativeQuery<?> otherQuery) {
            if (this.getClass() != otherQuery.getClass()) return false;
            ObjectTypeBatchVccNativeQuery<?> otherTyped = getClass().cast(otherQuery);
            // Coverage needs an equal type and the helper's verdict that this query's offset and
            // limit window contains the other's window.
            return Objects.equals(otherTyped.objectType, objectType) && VccNativeQueryRepositoryHelper.containsQueryRange(offset, limit, otherTyped.offset, otherTyped.limit);
        }

        public static <T extends NamedIdObject<Long>> ObjectTypeBatchVccNativeQuery<T> create(ObjectType objectType, Long offset, int limit) {
            return new ObjectTypeBatchVccNativeQuery<>(objectType, offset, limit);
        }
    }

    @Override
    public VccNativeQuery<Map<Long, String>> idsToNames(Collection<Long> ids) {
        return ObjectTypeIdsToNamesVccNativeQuery.create(objectType, ids);
    }

    @EqualsAndHashCode
    @ToString
    @AllArgsConstructor(access = AccessLevel.PRIVATE)
    @Getter
    public static final class ObjectTypeIdsToNamesVccNativeQuery
            implements VccNativeQuery<Map<Long, String>> {
        private static final long serialVersionUID = -1569917260242862597L;

        private final ObjectType objectType;
        private final Collection<Long> ids;

        @Override
        public Map<Long, String> apply(CCExtendedAdminSession session) {
            // The lambda is cast to an intersection with Serializable so the mapper can be
            // serialized; it turns each found object into its name, giving a map from id to name.
            return idsToValuesImpl(ids, objectType, (SerializableFunction<NamedIdObject<Long>, String> & Serializable) object -> object.getName(), session);
        }

        @Override
        public boolean containsResultsOf(VccNativeQuery<?> otherQuery) {
            if (this.getClass() != otherQuery.getClass()) return false;
            ObjectTypeIdsToNamesVccNativeQuery otherTyped = getClass().cast(otherQuery);
            // Coverage depends on an equal type and on the helper's comparison of this query's ids
            // with the other's.
            return Objects.equals(otherTyped.objectType, objectType) && VccNativeQueryRepositoryHelper.compareKeys(ids, otherTyped.ids);
        }

        public static ObjectTypeIdsToNamesVccNativeQuery create(ObjectType objectType, Collection<Long> ids) {
            return new ObjectTypeIdsToNamesVccNativeQuery(objectType, ids);
        }
    }

    @Override
    public VccNativeQuery<Map<Long, T>> idsToValues(Collection<Long> ids) {
        return ObjectTypeIdsToValuesVccNativeQuery.create(objectType, ids);
    }

    @EqualsAndHashCode
    @ToString
    @AllArgsConstructor(access = AccessLevel.PRIVATE)
    @Getter
    public static final class ObjectTypeIdsToValuesVccNativeQuery<T extends NamedIdObject<Long>>
            implements VccNativeQuery<Map<Long, T>> {
        private static final long serialVersionUID = -1569917260242862597L;

        private final ObjectType objectType;
        private final Collection<Long> ids;

        @Override
        public Map<Long, T> apply(CCExtendedAdminSession session) {
            // The identity mapper makes idsToValuesImpl return the objects themselves keyed by id,
            // sharing the lookup code with the name query.
            SerializableFunction<T, T> valueMapperFunc = (SerializableFunction<T, T> & Serializable) object -> object;
            return idsToValuesImpl(ids, objectType, valueMapperFunc, session);
        }

        @Override
        public boolean containsResultsOf(VccNativeQuery<?> otherQuery) {
            if (this.getClass() != otherQuery.getClass()) return false;
            ObjectTypeIdsToValuesVccNativeQuery<?> otherTyped = getClass().cast(otherQuery);
            return Objects.equals(otherTyped.objectType, objectType) && VccNativeQueryRepositoryHelper.compareKeys(ids, otherTyped.ids);
        }

        public static <T extends NamedIdObject<Long>> ObjectTypeIdsToValuesVccNativeQuery<T> create(ObjectType objectType, Collection<Long> ids) {
            return new ObjectTypeIdsToValuesVccNativeQuery<>(objectType, ids);
        }
    }

    @Override
    public VccNativeQuery<Map<String, Long>> namesToIds(Collection<String> names) {
        return ObjectTypeNamesToIdsVccNativeQuery.create(objectType, names);
    }

    @EqualsAndHashCode
    @ToString
    @AllArgsConstructor(access = AccessLevel.PRIVATE)
    @Getter
    public static final class ObjectTypeNamesToIdsVccNativeQuery
            implements VccNativeQuery<Map<String, Long>> {
        private static final long serialVersionUID = -1569917260242862597L;

        private final ObjectType objectType;
        private final Collection<String> names;

        @Override
        public boolean containsResultsOf(VccNativeQuery<?> otherQuery) {
            if (this.getClass() != otherQuery.getClass()) return false;
            ObjectTypeNamesToIdsVccNativeQuery otherTyped = getClass().cast(otherQuery);
            return Objects.equals(otherTyped.objectType, objectType) && VccNativeQueryRepositoryHelper.compareKeys(names, otherTyped.names);
        }

        @Override
        public Map<String, Long> apply(CCExtendedAdminSession session) {
            // A null name collection means every object of the type; the merge function (r, r2) ->
            // r2 keeps the later id when two objects share a name, so toMap does not throw on
            // duplicate keys.
            if (names == null) {
                return CachedObjectVccNativeQueryRepository.<NamedIdObject<Long>>readAllFromCache(objectType, session).stream()
                        .collect(Collectors.toMap(NamedObject::getName, IdObject::getId, (r, r2) -> r2));
            } else {
                // Null names are dropped and duplicates collapse into the set, so each name is
                // looked up once; for example ["a", null, "a"] becomes {"a"}.
                Set<String> requestedNames = names.stream()
                        .filter(Objects::nonNull)
                        .collect(Collectors.toSet());

                // A collection holding only nulls, or nothing, yields the shared empty map without
                // calling the session.
                if (VccNativeQueryRepositoryHelper.isEmpty(requestedNames)) {
                    return CastUtils.cast(EMPTY_MAP);
                } else {
                    // Names that cannot be resolved are skipped
                    return requestedNames.stream()
                            .map(name -> {
                                try {
                                    // Each name is resolved in its own call with a singleton set,
                                    // so a NameNotFoundException for one name only drops that name
                                    // instead of failing the whole request; a RemoteException
                                    // still aborts everything.
                                    return session.getIdsByNames(objectType, Collections.singleton(name));
                                } catch (RemoteException e) {
                                    throw new RuntimeException(e);
                                } catch (NameNotFoundException e) {
                                    return null;
                                }
                            })
                            .filter(Objects::nonNull)
                            .reduce(Maps.newHashMap(), (resultMap, candidateMap) -> {
                                resultMap.putAll(candidateMap);
                                return resultMap;
                            });
                }
            }
        }

        public static ObjectTypeNamesToIdsVccNativeQuery create(ObjectType objectType, Collection<String> names) {
            return new ObjectTypeNamesToIdsVccNativeQuery(objectType, names);
        }
    }

    @Override
    public VccNativeQuery<T> byId(Long id) {
        return ObjectTypeByIdVccNativeQuery.create(objectType, id);
    }

    @EqualsAndHashCode
    @ToString
    @AllArgsConstructor(access = AccessLevel.PRIVATE)
    @Getter
    public static final class ObjectTypeByIdVccNativeQuery<T extends NamedIdObject<Long>>
            implements VccNativeQuery<T> {
        private static final long serialVersionUID = -1569917260242862597L;

        private final ObjectType objectType;
        private final Long id;

        @Override
        public T apply(CCExtendedAdminSession session) {
            try {
                // A missing id yields null instead of an exception, so callers must handle a null
                // result; remote failures are wrapped and rethrown.
                return CastUtils.cast(session.getObjectById(objectType, id));
            } catch (javax.ejb.ObjectNotFoundException e) {
                return null;
            } catch (RemoteException re) {
                throw new RuntimeException(re);
            }
        }

        public static <T extends NamedIdObject<Long>> ObjectTypeByIdVccNativeQuery<T> create(ObjectType objectType, Long id) {
            return new ObjectTypeByIdVccNativeQuery<>(objectType, id);
        }
    }

    @Override
    public VccNativeQuery<Boolean> isDuplicateName(String candidateName, Long candidateId) {
        return ObjectTypeIsDuplicateNameVccNativeQuery.create(objectType, candidateName, candidateId);
    }

    @EqualsAndHashCode
    @ToString
    @AllArgsConstructor(access = AccessLevel.PRIVATE)
    @Getter
    public static final class ObjectTypeIsDuplicateNameVccNativeQuery
            implements VccNativeQuery<Boolean> {
        private static final long serialVersionUID = -1569917260242862597L;

        private final ObjectType objectType;
        private final String candidateName;
        private final Long candidateId;

        @Override
        public Boolean apply(CCExtendedAdminSession session) {
            // A null candidate name is never reported as a duplicate and triggers no session call.
            if (candidateName == null) return false;

            // Reuses the name-to-id query inline with a single name rather than calling the
            // session directly, so unknown names come back as an absent key.
            VccNativeQuery<Map<String, Long>> nameToIdsFunc =
                    ObjectTypeNamesToIdsVccNativeQuery.create(objectType, Collections.singleton(candidateName));
            Map<String, Long> namesToIds = nameToIdsFunc.apply(session);

            // Worked cases: the name maps to id 7 and candidateId is 7, giving false because it is
            // the same object; candidateId 9 or null gives true; a name not found gives false.
            return Optional.ofNullable(namesToIds)
                    .map(namesToIdsMap -> namesToIdsMap.get(candidateName))
                    .map(id -> !Objects.equals(id, candidateId))
                    .orElse(false);
        }

        public static ObjectTypeIsDuplicateNameVccNativeQuery create(ObjectType objectType, String candidateName, Long candidateId) {
            return new ObjectTypeIsDuplicateNameVccNativeQuery(objectType, candidateName, candidateId);
        }
    }

    @SneakyThrows
    private static <T> Collection<T> readAllFromCache(ObjectType objectType,
                                                      CCExtendedAdminSession session) {
        // Fetches the type's objects with the name pattern ".*"; a null session result is replaced
        // by an empty list so callers can stream it directly.
        Collection<T> result = CastUtils.cast(session.getObjectsByNamePattern(objectType, ".*"));
        return MoreObjects.firstNonNull(result, Collections.emptyList());
    }

    private static <T extends NamedIdObject<Long>, R> Map<Long, R> idsToValuesImpl(
            Collection<Long> ids,
            ObjectType cachedType,
            SerializableFunction<T, R> valueMapperFunc,
            CCExtendedAdminSession session
    ) {
        Map<Long, R> idToValue;
        // A null id collection means every object of the type; on duplicate ids the later object's
        // mapped value wins.
        if (ids == null) {
            idToValue = CachedObjectVccNativeQueryRepository.<T>readAllFromCache(cachedType, session)
                    .stream()
                    .collect(Collectors.toMap(IdObject::getId, valueMapperFunc::apply, (r, r2) -> r2));
        } else {
            // Null ids are filtered out and duplicates collapse into the set, so each id is
            // fetched once.
            Set<Long> requestedIds = ids.stream()
                    .filter(Objects::nonNull)
                    .collect(Collectors.toSet());

            if (VccNativeQueryRepositoryHelper.isEmpty(requestedIds)) {
                idToValue = CastUtils.cast(EMPTY_MAP);
            } else {
                // One getObjectById call per id; not-found ids become null and are filtered out,
                // so they are simply absent. For example, ids [1, 2, null, 1] where 2 does not
                // exist give a map with key 1 only.
                idToValue = requestedIds.stream()
                        .map(id -> {
                            try {
                                // Unchecked cast of the session result to T before the mapper is
                                // applied.
                                return (T) CastUtils.cast(session.getObjectById(cachedType, id));
                            } catch (RemoteException e) {
                                throw new RuntimeException(e);
                            } catch (javax.ejb.ObjectNotFoundException e) {
                                return null;
                            }
                        })
                        .filter(Objects::nonNull)
                        .collect(Collectors.toMap(IdObject::getId, valueMapperFunc::apply, (r, r2) -> r2));
            }
        }

        // Either a fresh map built by a collector or the shared immutable empty map, depending on
        // the input.
        return idToValue;
    }

}
