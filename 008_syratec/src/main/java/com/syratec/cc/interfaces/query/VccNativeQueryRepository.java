/*
 * Repository operations here do not run at once; each returns a VccNativeQuery that is applied to
 * an admin session later. The default methods build on the abstract ones. The no-argument lookups
 * pass null as the collection. The single-item lookups wrap a one-element map query and take their
 * entry from it. byIdOrThrow wraps byId so that a null result becomes an exception. The nested
 * query classes use Lombok @Data, so queries built from equal parts compare equal.
 */
package com.syratec.cc.interfaces.query;

import com.syratec.cc.interfaces.CCExtendedAdminSession;
import com.syratec.helper.SerializableSupplier;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.Data;
import lombok.EqualsAndHashCode;

public interface VccNativeQueryRepository<K extends Serializable, T extends Serializable> {
    VccNativeQuery<List<T>> batch(long offset, int limit);

    VccNativeQuery<Collection<T>> all();

    /**
     * For example, firstPage(10) is batch(0, 10).
     */
    default VccNativeQuery<List<T>> firstPage(int limit) {
        return batch(0, limit);
    }

    VccNativeQuery<Map<K, String>> idsToNames(Collection<K> ids);

    /**
     * Passes null; the implementation decides what a null collection means.
     */
    default VccNativeQuery<Map<K, String>> idsToNames() {
        return idsToNames(null);
    }

    VccNativeQuery<Map<K, T>> idsToValues(Collection<K> ids);

    default VccNativeQuery<Map<K, T>> idsToValues() {
        return idsToValues(null);
    }

    VccNativeQuery<Map<String, K>> namesToIds(Collection<String> names);

    default VccNativeQuery<Map<String, K>> namesToIds() {
        return namesToIds(null);
    }

    VccNativeQuery<T> byId(K id);

    default <E extends RuntimeException> VccNativeQuery<T> byIdOrThrow(K id, SerializableSupplier<E> errorSupplier) throws E {
        VccNativeQuery<T> byIdFunc = byId(id);
        return new ByIdOrThrowVccNativeQuery<>(byIdFunc, errorSupplier);
    }

    default VccNativeQuery<K> idByName(String name) {
        // Asks for the map of a one-name set; when applied it gives null if the map is null or has
        // no entry for the name.
        return new IdByNameVccNativeQuery<>(name, namesToIds(Collections.singleton(name)));
    }

    @Data
    final class IdByNameVccNativeQuery<K extends Serializable> implements VccNativeQuery<K> {
        private static final long serialVersionUID = 4382805697485346317L;

        private final String name;
        private final VccNativeQuery<Map<String, K>> namesToIdsQuery;

        @Override
        public K apply(CCExtendedAdminSession adminSession) {
            Map<String, K> namesToIds = namesToIdsQuery.apply(adminSession);

            return (namesToIds != null ? namesToIds.get(name) : null);
        }
    }

    default VccNativeQuery<String> nameById(K id) {
        // Like idByName, but in the other direction: a one-ID map query, read by ID.
        return new NameByIdVccNativeQuery<>(id, idsToNames(Collections.singleton(id)));
    }

    @Data
    final class NameByIdVccNativeQuery<K extends Serializable> implements VccNativeQuery<String> {
        private static final long serialVersionUID = -2146354163666901804L;

        private final K id;
        private final VccNativeQuery<Map<K, String>> idsToNamesQuery;

        @Override
        public String apply(CCExtendedAdminSession adminSession) {
            Map<K, String> idsToNames = idsToNamesQuery.apply(adminSession);

            return (idsToNames != null ? idsToNames.get(id) : null);
        }
    }

    @Data
    final class ByIdOrThrowVccNativeQuery<T extends Serializable> implements VccNativeQuery<T> {
        private static final long serialVersionUID = -8606879296437961268L;

        private final VccNativeQuery<T> byIdFunc;
        /**
         * The supplier is left out of equals and hashCode, so two of these queries built on equal
         * byId queries compare equal whatever their suppliers are.
         */
        @EqualsAndHashCode.Exclude
        private final SerializableSupplier<? extends RuntimeException> errorSupplier;

        @Override
        public T apply(CCExtendedAdminSession adminSession) {
            // A null result from byId makes apply throw the supplier's exception; building the
            // query never throws.
            return Optional.ofNullable(byIdFunc.apply(adminSession)).orElseThrow(errorSupplier);
        }
    }

    /**
     * The declared exception comes only when the returned query is applied and finds nothing.
     */
    default VccNativeQuery<T> byIdOrThrow(K id) throws ObjectNotFoundByIdException {
        SerializableSupplier<ObjectNotFoundByIdException> errorSupplier =
                (SerializableSupplier<ObjectNotFoundByIdException> & Serializable) () -> new ObjectNotFoundByIdException(id);

        return byIdOrThrow(id, errorSupplier);
    }

    VccNativeQuery<Boolean> isDuplicateName(String candidateName, K candidateId);
}
