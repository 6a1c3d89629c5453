/*
 * Declares the operations on a CRM data table: a read lock pair, start and stop of delayed
 * background requests, reading and changing the field structure (extra columns), and adding,
 * updating, looking up and removing records. It also gives access to mapped fields and table
 * names. Record lookups come in several overloads that return either a plain list bounded by a
 * limit or a CRMLookupResult paged with a CRMCursor. Add and update each have a second variant
 * that declares a different exception for duplicates.
 */
package com.syratec.inf.interfaces;

import com.syratec.cc.interfaces.CrmCriteria;
import com.syratec.cc.interfaces.CrmCriteriaExt;
import com.syratec.cc.interfaces.LegacyCrmCriteria;
import com.syratec.cc.interfaces.LegacyCrmCriteriaExt;
import com.syratec.concurrent.F9ThreadFactory;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface CRMTable {
    public static final int START_FIELD_ID_FROM = 1000;
    public static final int LOOKUP_LIMIT = 1000;
    public static final String TABLE_NAME_FOR_ID_GENERATOR = "crm_field_info";

    /**
     * Paired with readUnlock. A caller that takes the lock should release it in a finally block so
     * that an exception does not leave it held.
     */
    void readLock();

    void readUnlock();

    /**
     * Takes the thread factory used for the delayed requests; stopDelayedRequests is its
     * counterpart.
     */
    void startDelayedRequests(F9ThreadFactory threadFactory) throws InfException;

    void stopDelayedRequests() throws InfException;

    /**
     * The extended structure supports lookup by id or by name over the ordered fields, while the
     * light variant returns plain CRMFieldInfoLight objects in a list.
     */
    CRMStructureExt<CRMFieldInfo> getCRMStructureExt();

    List<CRMFieldInfoLight> getCRMStructureExtLight();

    @Deprecated
    List<String> getSortedExtraFieldNames();

    @Deprecated
    String[] getNumberFieldNames();

    /**
     * Returns field objects, where the deprecated getNumberFieldNames returns only their names.
     */
    List<CRMFieldInfo> getNumberFields();

    /** Searches for a CRM field with the specified name
     */
    CRMFieldInfo getFieldInfo(String name);

    CRMFieldInfo getFieldInfoById(Long id);

    /**
     * The argument's setters have already aligned field type and mapping, so a mapping here
     * implies field type MAPPED. The declared exceptions cover an existing field, the custom-field
     * limit and a mapping already in use.
     */
    void addExtraColumn(CRMFieldInfoLight fi)
        throws FieldAlreadyExistException,
        CRMMaxCustomFieldsException, MappingAlreadyExistException, InfException;

    void updateExtraColumn(CRMFieldInfoLight fiUpd)
        throws FieldDoesNotExistException,
        FieldAlreadyExistException, MappingAlreadyExistException, InfException;

    void removeExtraColumn(CRMFieldInfoLight fiDel) throws FieldDoesNotExistException, InfException;

    CRMRecordValue getRecord(Long rId) throws CRMRecordDoesNotExistException, InfException;

    Collection<CRMRecordValue> getRecords(Collection<Long> ids) throws InfException;

    /**
     * Get crm records matching CRM criteria, up to the limit specified
     */
    List<CRMRecordValue> lookupRecords(CrmCriteria criteria, int limit)
        throws InfException, FieldDoesNotExistException;

    /**
     * Get crm records matching CRM criteria, up to the limit specified
     */
    CRMLookupResult lookupRecords(CrmCriteriaExt criteria, CRMCursor cursor, int limit)
        throws InfException, FieldDoesNotExistException;

    CRMLookupResult lookupRecordsOptimized(
        CrmCriteriaExt criteria, CRMCursor cursor, int limit, boolean useRecursiveLookupForID)
            throws InfException;

    /**
     * The lookupRecords overload is chosen at compile time from the declared type of the criteria
     * argument. The legacy list form pages by a start index, and the Ext forms page by CRMCursor.
     */
    List<CRMRecordValue> lookupRecords(LegacyCrmCriteria criteria, int recordStartIndex, int limit)
        throws InfException, FieldDoesNotExistException;

    CRMLookupResult lookupRecords(LegacyCrmCriteriaExt criteria, CRMCursor cursor, int limit)
        throws InfException, FieldDoesNotExistException;

    /**
     * Get crm records for given number, up to the limit specified
     */
    CRMLookupResult lookupRecordsByNumber(String number, CRMCursor cursor, int limit)
        throws InfException, FieldDoesNotExistException;

    /**
     * addRecord and addRecord2 differ in the exception declared for a duplicate:
     * CRMRecordAlreadyExistsException here and SimilarCRMRecordException2 in the second;
     * updateRecord and updateRecord2 follow the same split. Because options is a set, each
     * UpdateOptions value is either present or absent.
     */
    CRMRecordValue addRecord(CRMRecordValue rv, Set<UpdateOptions> options)
        throws FieldDoesNotExistException, CRMRecordAlreadyExistsException,
            CRMFieldValueIncorrectException, InfException;

    CRMRecordValue addRecord2(CRMRecordValue rv, Set<UpdateOptions> options)
        throws FieldDoesNotExistException, SimilarCRMRecordException2,
            CRMFieldValueIncorrectException, InfException;

    /**
     * Declares no exception; problems are reported by adding them to the given collector.
     */
    void validateCrmFields(CRMRecordValue rv, CRMFieldValueCompositeException.ErrorCollector errors);

    CRMRecordValue updateRecord2(CRMRecordValue rv,
        Set<UpdateOptions> options)
        throws CRMFieldValueIncorrectException, CRMRecordObsoleteException, CRMRecordDoesNotExistException,
            FieldDoesNotExistException, SimilarCRMRecordException2, InfException;

    CRMRecordValue updateRecord(CRMRecordValue rv, Set<UpdateOptions> options) throws
            CRMFieldValueIncorrectException, CRMRecordObsoleteException, CRMRecordDoesNotExistException,
            FieldDoesNotExistException, CRMRecordAlreadyExistsException, InfException;

    /**
     * Updates the mapped fields of a record
     *
     * @param rId          id of record to update
     * @param mappedValues map with pair {MappedContentType, Value}
     * @return updated record value
     */
    CRMRecordValue updateMappedFields(long rId, Map<CrmMappedContentType, Object> mappedValues) throws
            CRMFieldValueIncorrectException, CRMRecordObsoleteException, CRMRecordDoesNotExistException,
            FieldDoesNotExistException, CRMRecordAlreadyExistsException, InfException;

    void removeRecord(Long intentionalPossibleRecordId) throws InfException;

    // Multiple Remove Records
    void removeRecords(Long[] intentionalPossibleRecordIds) throws InfException;

    /**
     * Removes records based on number value and extension.
     */
    Long removeRecordByNumber(String complexNumber) throws InfException;

    /**
     * Keyed by mapped content type, giving the field that each mapping is attached to.
     */
    Map<CrmMappedContentType, CRMFieldInfo> getMappedFields();

    /**
     * get physical table name that stored user data
     */
    String getDataTableName();

    long getPartitionId();

    /**
     * get numbers table name for CRM structure
     */
    String getNumbersTableName();

    /**
     * get CRM table name
     */
    String getTableName();

    Collection<CRMRecordValue> lookupSimilarRecords(Map<String, String> directFieldValues,
                                                    int bindsCount);

    /**
     * Returns nothing on success and signals a conflict between the current and the new record by
     * throwing CRMRecordObsoleteException.
     */
    void canUpdateRecord(CRMRecordValue currRv, CRMRecordValue rv) throws CRMRecordObsoleteException;

    void setCrmTableListener(CrmTableListener listener);

    /**
     * Passed as a Set to the add and update methods.
     */
    public enum UpdateOptions {
        RETRIEVE_DNC_STATUS,
        CHECK_UNIQUENESS_FOR_RECORD,
        UPDATE_RECORD_FORCIBLY,
        IGNORE_UNKNOWN_FIELDS;
    }
}
