/*
 * Declares the generic DAO contract for lookup, listing, deletion and saving of one entity type by
 * its serializable id. Most methods are marked as needing a transaction, but getPartitionId is
 * not. Failures are reported through a checked DaoException family and an unchecked
 * DaoRuntimeException.
 */
package com.syratec.datamodel.dao.interfaces;

import java.io.Serializable;
import java.util.List;

public interface AbstractDao<POJO, ID extends Serializable>
{
    @RequiresTransaction
    POJO findById(ID id) throws ObjectNotFoundException;
    @RequiresTransaction
    POJO fetchById(ID id) throws ObjectNotFoundException;
    @RequiresTransaction
    List<POJO> findAll();
    @RequiresTransaction
    List<POJO> fetchAll();
    @RequiresTransaction
    void delete(POJO pojo);
    @RequiresTransaction
    void saveOrUpdate(POJO pojo);
	@RequiresTransaction
	ID save(POJO pojo);
    @RequiresTransaction
    void update(POJO pojo);

    /**
     * Not marked with RequiresTransaction, unlike the other methods.
     */
    Long getPartitionId();

    public static class DaoException extends Exception {
        public DaoException() { super(); }
        public DaoException(Throwable cause) { super(cause); }
        public DaoException(String message) { super(message); }
    }

    /**
     * Subclasses DaoException, so a catch of DaoException also catches a failed lookup.
     */
    public static class ObjectNotFoundException extends DaoException {
        public ObjectNotFoundException() { super(); }
        public ObjectNotFoundException(String message) { super(message); }
    }

    /**
     * Unchecked, so callers are not forced to catch it, unlike DaoException.
     */
    public static class DaoRuntimeException extends RuntimeException {
        public DaoRuntimeException() { super(); }
        public DaoRuntimeException(Throwable cause) { super(cause); }
        public DaoRuntimeException(String message) { super(message); }
    }
}
