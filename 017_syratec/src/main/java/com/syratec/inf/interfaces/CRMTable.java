/*
 * Declares the contract for a CRM table. It covers read locking, starting and stopping delayed
 * requests with a thread factory, and reading and changing the custom-field schema. It also covers
 * reading, adding, updating and removing records, and looking records up by criteria, cursor or
 * number. The declared checked exceptions are the only failure signals callers can rely on here.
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

    /**
     * Interface fields are implicitly public static final, so this value of 1000 is a compile-time
     * constant shared by every implementation and caller.
     */
    int LOOKUP_LIMIT = 1_000;
    int START_FIELD_ID_FROM = 1_000;
    /**
     * Compile-time string constant. Callers referencing it get the literal inlined at compile
     * time.
     */
    String TABLE_NAME_FOR_ID_GENERATOR = "crm_field_info";

    void readLock();

    void readUnlock();

    /**
     * Takes the thread factory from the caller, and declares InfException as its only checked
     * failure, as does stopDelayedRequests.
     */
    void startDelayedRequests(F9ThreadFactory f9ThreadFactory) throws InfException;

    void stopDelayedRequests() throws InfException;

    CRMStructureExt<CRMFieldInfo> getCRMStructureExt();

    List<CRMFieldInfoLight> getCRMStructureExtLight();

    @Deprecated
    List<String> getSortedExtraFieldNames();

    @Deprecated
    String[] getNumberFieldNames();

    List<CRMFieldInfo> getNumberFields();

    CRMFieldInfo getFieldInfo(String name);

    CRMFieldInfo getFieldInfoById(Long fieldId);

    void addExtraColumn(CRMFieldInfoLight crmFieldInfoLight) throws FieldAlreadyExistException, CRMMaxCustomFieldsException, MappingAlreadyExistException, InfException;

    void updateExtraColumn(CRMFieldInfoLight updatingField) throws FieldDoesNotExistException, FieldAlreadyExistException, MappingAlreadyExistException, InfException;

    void removeExtraColumn(CRMFieldInfoLight updatingField) throws FieldDoesNotExistException, InfException;

    CRMRecordValue getRecord(Long recordId) throws CRMRecordDoesNotExistException, InfException;

    Collection<CRMRecordValue> getRecords(Collection<Long> ids) throws InfException;

    /**
     * The lookupRecords overloads differ by criteria type and argument count. Java picks one by
     * the static type of the criteria argument, so a caller must hold the criteria in a variable
     * of the intended type.
     */
    List<CRMRecordValue> lookupRecords(CrmCriteria criteria, int maxRecords) throws InfException, FieldDoesNotExistException;

    CRMLookupResult lookupRecords(CrmCriteriaExt criteria, CRMCursor cursor, int maxRecords) throws InfException, FieldDoesNotExistException;
    /**
     * Unlike the lookupRecords overloads, this declares only InfException and adds a desc flag.
     */
    CRMLookupResult lookupRecordsOptimized(CrmCriteriaExt criteria, CRMCursor cursor, int maxRecords, boolean desc) throws InfException;

    // legacy
    List<CRMRecordValue> lookupRecords(LegacyCrmCriteria criteria, int maxRecords, int maxFields) throws InfException, FieldDoesNotExistException;

    CRMLookupResult lookupRecords(LegacyCrmCriteriaExt criteria, CRMCursor cursor, int maxFields) throws InfException, FieldDoesNotExistException;

    CRMLookupResult lookupRecordsByNumber(String number, CRMCursor cursor, int maxRecords) throws InfException, FieldDoesNotExistException;

    CRMRecordValue addRecord(CRMRecordValue record, Set<UpdateOptions> updateOptions) throws FieldDoesNotExistException, CRMRecordAlreadyExistsException, CRMFieldValueIncorrectException, InfException;
    /**
     * This overload declares only InfException, so callers need not catch the specific record and
     * field exceptions listed on the two-argument form.
     */
    CRMRecordValue addRecord(CRMRecordValue record, Set<UpdateOptions> updateOptions, Integer maxNumberSimilarities) throws InfException;

    CRMRecordValue addRecord2(CRMRecordValue record, Set<UpdateOptions> updateOptions) throws FieldDoesNotExistException, SimilarCRMRecordException2, CRMFieldValueIncorrectException, InfException;

    /**
     * Returns nothing and declares no checked exception. Problems found can only be reported
     * through the supplied errorCollector.
     */
    void validateCrmFields(CRMRecordValue record, CRMFieldValueCompositeException.ErrorCollector errorCollector);

    CRMRecordValue updateRecord2(CRMRecordValue record, Set<UpdateOptions> updateOptions) throws CRMFieldValueIncorrectException, CRMRecordObsoleteException, CRMRecordDoesNotExistException, FieldDoesNotExistException, SimilarCRMRecordException2, InfException;

    CRMRecordValue updateRecord(CRMRecordValue record, Set<UpdateOptions> updateOptions) throws InfException;
    CRMRecordValue updateRecord(CRMRecordValue record, Set<UpdateOptions> updateOptions, Integer maxSimilarities) throws CRMFieldValueIncorrectException, CRMRecordObsoleteException, CRMRecordDoesNotExistException, FieldDoesNotExistException, CRMRecordAlreadyExistsException, InfException;
    /**
     * Takes a primitive long id, unlike the Long ids elsewhere, so a null id cannot be passed.
     */
    CRMRecordValue updateMappedFields(long crmRecordId, Map<CrmMappedContentType, Object> changedMappedFields) throws CRMFieldValueIncorrectException, CRMRecordObsoleteException, CRMRecordDoesNotExistException, FieldDoesNotExistException, CRMRecordAlreadyExistsException, InfException;

    void removeRecord(Long recordId) throws InfException;

    void removeRecords(Long[] ids) throws InfException;

    Long removeRecordByNumber(String removingRecordInNumber) throws InfException;

    Map<CrmMappedContentType, CRMFieldInfo> getMappedFields();

    String getDataTableName();

    long getPartitionId();

    String getNumbersTableName();

    String getTableName();

    Collection<CRMRecordValue> lookupSimilarRecords(Map<String, String> fieldValues, int maxRecords);

    /**
     * Returns void, so refusal is signalled only by throwing CRMRecordObsoleteException.
     */
    void canUpdateRecord(CRMRecordValue oldRecord, CRMRecordValue updatingRecord) throws CRMRecordObsoleteException;

    void setCrmTableListener(CrmTableListener crmTableListener);

    /**
     * Passed as a Set to the add and update methods, so each option appears at most once, and an
     * empty set requests none.
     */
    enum UpdateOptions {
        RETRIEVE_DNC_STATUS, CHECK_UNIQUENESS_FOR_RECORD, UPDATE_RECORD_FORCIBLY, IGNORE_UNKNOWN_FIELDS
    }

}
