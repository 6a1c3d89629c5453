package com.syratec.cc.objects;

import com.syratec.helper.Filter;
import com.syratec.inf.interfaces.NamedIdObject;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.collections15.Predicate;

/**
 * Interface for object collection with read-only access.
 */
public interface ReadOnlyObjectStorage<T extends NamedIdObject<Long>> {
    String getName(Long id);

    String getExistingName(Long id);

    Collection<Long> getIDs();

    /**
     * Get all stored values.
     *
     * @return stored values
     */
    Collection<T> getValues();

    int size();

    /**
     * Ids of all stored values, in order of object name.
     */
    List<Long> getIDsSortedByName();

    /**
     * Orders just the given ids by object name.
     */
    List<Long> getIDsSortedByName(Collection<Long> ids);

    List<Long> selectIDsSortedByName(Filter<T> typeFilter);

    Collection<String> getNamesSortedByName(Collection<Long> ids);

    /**
     * Orders all ids with the given comparator; the name presumably breaks ties, going by the
     * method name.
     */
    List<Long> getIDsSortedByTypeAndName(Comparator<? super T> finder);

    List<Long> getIDsSortedByTypeAndName(Collection<Long> ids, Comparator<? super T> finder);

    /**
     * Names of the given ids, ordered the same way as getIDsSortedByTypeAndName.
     */
    Collection<String> getNamesSortedByTypeAndName(Collection<Long> ids, Comparator<? super T> finder);

    /**
     * Get list of stored values based on predicate
     *
     * @param pred predicate
     * @param <F>  sub type of predicate
     * @return list of selected values
     */
    <F extends Predicate<? super T>> List<T> select(F pred);

    /**
     * Stored values for the given ids. ObjectsCacheManager.objectRemove builds its result from
     * this and keys it by the ids of the returned objects.
     */
    Collection<T> findByIds(Collection<Long> ids);

    /**
     * Looks up one stored value by its id.
     */
    T findById(Long id);

    T findByName(String name);

    /**
     * @param name object name
     * @return object ID or null if object with the specified name does not exist.
     */
    Long findIdByName(String name);

    /**
     * @param pattern regular expression
     * @return set of stored objects which names matches specified expression
     * @throws PatternSyntaxException in case of invalid format of the pattern
     */
    Collection<T> findByNamePattern(String pattern) throws PatternSyntaxException;

    void addChangeListener(ObjectStorageChangeListener<? super T> listener);

    void removeChangeListener(ObjectStorageChangeListener<? super T> listener);

    /**
     * Registers a listener for storage changes, with a matching remove method below.
     */
    void addWeakListener(ObjectStorageChangeListener<? super T> listener);

    void removeWeakListener(ObjectStorageChangeListener<? super T> listener);

    ObjectType getObjectType();

    /**
     * Get a textual representation of this storage.
     *
     * @return storage content representation.
     */
    @Override
    String toString();
}
