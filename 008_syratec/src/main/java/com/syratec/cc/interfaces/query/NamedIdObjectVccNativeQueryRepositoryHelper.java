/*
 * Specialises the repository helper for items that carry both an ID and a name, reading both
 * through the shared interfaces. The duplicate-name and names-to-IDs lookups are not run here.
 * They come back as serializable query objects that hold only the data source and the arguments,
 * and the base class's static helpers do the work when a query is applied to an admin session.
 * Lombok @Data gives these query classes value equality, so two queries built from equal arguments
 * compare equal.
 */
package com.syratec.cc.interfaces.query;

import com.syratec.cc.interfaces.CCExtendedAdminSession;
import com.syratec.helper.SerializableFunction;
import com.syratec.inf.interfaces.IdObject;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.NamedObject;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;

import lombok.Data;

public class NamedIdObjectVccNativeQueryRepositoryHelper<K extends Comparable<K> & Serializable, T extends NamedIdObject<K>> extends VccNativeQueryRepositoryHelper<K, T> {
    /*package*/ NamedIdObjectVccNativeQueryRepositoryHelper(SerializableDataSource<T> dataSource) {
        // Both method references are cast to intersection types so they serialize along with the
        // helper.
        super(
                dataSource,
                (SerializableFunction<T, K> & Serializable) IdObject::getId,
                (SerializableFunction<T, String> & Serializable) NamedObject::getName
        );
    }

    @Override
    public VccNativeQuery<Boolean> isDuplicateName(String candidateName, K candidateId) {
        return new NamedIdObjectIsDuplicateVccNativeQuery<>(getDataSource(), candidateName, candidateId);
    }

    /**
     * Equality covers the data source, candidate name and candidate ID, so identical duplicate
     * checks compare equal.
     */
    @Data
    public static final class NamedIdObjectIsDuplicateVccNativeQuery<K extends Comparable<K> & Serializable, T extends NamedIdObject<K>> implements VccNativeQuery<Boolean> {
        private static final long serialVersionUID = -1569917260242862597L;

        private final SerializableDataSource<T> dataSource;
        private final String candidateName;
        private final K candidateId;

        @Override
        public Boolean apply(CCExtendedAdminSession session) {
            return VccNativeQueryRepositoryHelper.isDuplicateNameImpl(candidateName, candidateId, dataSource, session);
        }
    }

    @Override
    public VccNativeQuery<Map<String, K>> namesToIds(Collection<String> names) {
        return new NamedIdObjectNamesToIdsVccNativeQuery<>(getDataSource(), names);
    }

    @Data
    public static final class NamedIdObjectNamesToIdsVccNativeQuery<K extends Comparable<K> & Serializable, T extends NamedIdObject<K>>
            implements VccNativeQuery<Map<String, K>> {
        private static final long serialVersionUID = -1569917260242862597L;

        private final SerializableDataSource<T> dataSource;
        private final Collection<String> names;

        @Override
        public Map<String, K> apply(CCExtendedAdminSession session) {
            return VccNativeQueryRepositoryHelper.namesToIdsImpl(names, dataSource, session);
        }

        /**
         * Overrides the equality-based default: this query covers another names-to-IDs query when
         * both use an equal data source and compareKeys accepts this query's names against the
         * other query's names.
         */
        @Override
        public boolean containsResultsOf(VccNativeQuery<?> otherQuery) {
            // A query of any other class is never treated as covered.
            if (!getClass().isInstance(otherQuery)) {
                return false;
            }
            NamedIdObjectNamesToIdsVccNativeQuery<?, ?> otherTyped = getClass().cast(otherQuery);
            return (Objects.equals(otherTyped.dataSource, dataSource) &&
                    VccNativeQueryRepositoryHelper.compareKeys(names, otherTyped.names));
        }
    }
}
