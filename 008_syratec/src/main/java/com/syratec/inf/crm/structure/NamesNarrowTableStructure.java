/*
 * Keeps one partition's CRM field definitions in memory, sorted by sequence order, and builds the
 * SQL that reads and writes them. Each field is a row of a narrow table, identified by the
 * partition key (keyValue) and its type index. Adding a field validates it, then gives it the
 * first free custom index and the next sequence order. Updates and pack are staged: a cloned list
 * replaces fieldsInfo and the previous list waits in oldFieldsInfo until commitChanges drops it or
 * revertChanges restores it. Query builders write keyValue, table and column names into the text,
 * and leave per-row values as ? parameters or String.format placeholders.
 */
package com.syratec.inf.crm.structure;

import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.CRMMaxCustomFieldsException;
import com.syratec.inf.interfaces.CrmMappedContentType;
import com.syratec.inf.interfaces.FieldAlreadyExistException;
import com.syratec.inf.interfaces.FieldDoesNotExistException;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.MappingAlreadyExistException;
import com.syratec.util.StrUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jboss.logging.Logger;

public class NamesNarrowTableStructure extends NarrowTableStructure {

	/**
	 * Bits of the stored flags that the flag-update queries keep; every other bit is replaced by
	 * the bound parameter.
	 */
	private static final long FLAGS_MASK = 2L;

	private Logger log = Logger.getLogger(NamesNarrowTableStructure.class);

	/**
	 * Kept ordered by sequence order; putFieldInfo is the only insert path that preserves this.
	 */
	protected List<CrmFieldInfoImpl> fieldsInfo = new ArrayList<CrmFieldInfoImpl>();
	/**
	 * Non-null only while a staged change awaits commitChanges or revertChanges.
	 */
	protected List<CrmFieldInfoImpl> oldFieldsInfo = null;
	protected final ColumnMetaData idColumnMetaData;
	protected final ColumnMetaData sequenceOrderColumnMetaData;
	protected final ColumnMetaData flagsColumnMetaData;
	protected final ColumnMetaData dataTypeColumnMetaData;
	protected Long keyValue;
	/**
	 * Capacity checked by canAddField, capped at MAX_FIELDS by setMaxColumn.
	 */
	protected int maxColumn;
	
	public NamesNarrowTableStructure(String tableName, String alias, Long keyValue, int maxColumn){
		// Key column is partition_fk and the data column is name; the key alias becomes alias +
		// "_id".
		super(tableName, alias, "partition_fk", "id", new ColumnMetaData("name", "n"));
		this.keyValue = keyValue;
		setMaxColumn(maxColumn);
		setTypeFieldName("type");
		sequenceOrderColumnMetaData = new ColumnMetaData("sequence_order", "so");
		flagsColumnMetaData = new ColumnMetaData("flags", "flags");
		dataTypeColumnMetaData = new ColumnMetaData("data_type", "data_type");
		idColumnMetaData = new ColumnMetaData("id", "id");
	}
	
	
	
	public String getIdColumnName(){
		return idColumnMetaData.getName();
	}
	
	public String getDataColumnName(){
		return getDataColumnMetaData().getName();
	}
	
	public String getSequenceOrderColumnName(){
		return sequenceOrderColumnMetaData.getName();
	}
	
	public String getFlagsColumnName(){
		return flagsColumnMetaData.getName();
	}

	public String getDataTypeColumnName(){
		return dataTypeColumnMetaData.getName();
	}

	
	public List<CrmFieldInfoImpl> getFieldsInfo() {
		return Collections.unmodifiableList(fieldsInfo);
	}
	
	
	/**
	 * Inserts before the first entry with a strictly greater sequence order, so equal orders go
	 * after existing ones: with orders [1,3,3,5], a new 3 lands at position 3, just before the 5.
	 */
	private void putFieldInfo(CrmFieldInfoImpl fieldInfo) {
		int idx;
		for (idx = 0; idx < fieldsInfo.size(); idx++) {
			int sequenceOrder = fieldsInfo.get(idx).getSequenceOrder();
			if(sequenceOrder > fieldInfo.getSequenceOrder()) break;
		}
		fieldsInfo.add(idx, fieldInfo);
	}
	
	
	/**
	 * Looks up by type index, not by list position; returns null when no field uses that index.
	 */
	private CrmFieldInfoImpl getFieldInfo(Integer index) {
		CrmFieldInfoImpl result = null;
		for (CrmFieldInfoImpl fi : fieldsInfo) {
			if(index.equals(fi.getType())) {
				result = fi;
				break;
			}
		}
		return result;
	}
	
	public CrmFieldInfoImpl getFieldInfo(String fieldName) {
		for (CrmFieldInfoImpl fieldInfo : fieldsInfo) {
			if (fieldInfo.getName().equals(fieldName)) {
				return fieldInfo;
			}
		}
		return null;
	}
	
	public CrmFieldInfoImpl getFieldInfoById(Long fieldId) {
		for (CrmFieldInfoImpl fieldInfo : fieldsInfo) {
			if (fieldInfo.getId().equals(fieldId)) {
				return fieldInfo;
			}
		}
		return null;
	}
	
	
	/**
	 * The field must exist by name. A mapped content type other than none must not be used by any
	 * other field, where fields are compared by id so the field can keep its own mapping.
	 */
	private void canUpdateField(CRMFieldInfoLight fieldInfo) throws FieldDoesNotExistException, FieldAlreadyExistException, MappingAlreadyExistException 	{
		if(getFieldInfo(fieldInfo.getName()) == null) {
			throw new FieldDoesNotExistException("CRM field " + fieldInfo.getName() + " does not exists.");
		} 
		if(CrmMappedContentType.isNone(fieldInfo.getMappedContentType())) {
			return;
		}
		for (CrmFieldInfoImpl item : fieldsInfo) {
			if(!fieldInfo.getId().equals(item.getId())) {
				if(fieldInfo.getMappedContentType().equals(item.getMappedContentType())) {
					throw new MappingAlreadyExistException();
				} 
			}
		}
	}
	
	/**
	 * Validation failures are only logged; the field is inserted in order regardless, so loading
	 * stored rows never stops on one bad entry.
	 */
	public void addExistingField(CrmFieldInfoImpl crmFieldInfoFull){
		try {
			canAddField(crmFieldInfoFull);
		} catch (Exception e) {
			log.error("Error when add existing crm field id=" + crmFieldInfoFull.getId(), e);
		}
		putFieldInfo(crmFieldInfoFull);
	}
	
	protected int getMaxColumn(){
		return maxColumn;
	}
	
	/**
	 * Values above MAX_FIELDS are capped, e.g. 300 becomes 255.
	 */
	protected void setMaxColumn(int maxColumn){
		if (maxColumn > MAX_FIELDS) {
			this.maxColumn = MAX_FIELDS;
		}else{
			this.maxColumn = maxColumn;
		}
	}
	
	
    /**
     * The checks run in order: a blank name is rejected with FieldAlreadyExistException, then
     * capacity, then a duplicate name, then a duplicate non-none mapped content type.
     */
    protected void canAddField(CrmFieldInfoImpl crmFieldInfoFull) throws CRMMaxCustomFieldsException, FieldAlreadyExistException, MappingAlreadyExistException	{
    	if (StrUtils.isBlank(crmFieldInfoFull.getName())){
    		throw new FieldAlreadyExistException("Incorrect field name " + crmFieldInfoFull.getName());
    	}
    	
    	if(maxColumn <= fieldsInfo.size())	{
            throw new CRMMaxCustomFieldsException("Cannot add field. Maximum CRM fields already created.");
    	}
		if( getFieldInfo(crmFieldInfoFull.getName()) != null )
		{
			throw new FieldAlreadyExistException("Field " + crmFieldInfoFull.getName() + " already exist.");
		}
		if( CrmMappedContentType.isNone(crmFieldInfoFull.getMappedContentType())) {
			return;
		}
		for (CrmFieldInfoImpl ci : fieldsInfo) {
			if(crmFieldInfoFull.getMappedContentType().equals(ci.getMappedContentType())) {
				throw new MappingAlreadyExistException();
			}
		}
		
	}
	
	/**
	 * Scans custom indexes 8..127 and returns the first that no field uses and lockedTypes does
	 * not hold. For example, with 8 and 9 in use and 10 locked, it returns 11. Returns null when
	 * all are taken.
	 */
	private Integer getFreeIndex(Collection<Integer> lockedTypes) {
		Integer index;
		for(int i = FIRST_VALID_IDX_FOR_CUSTOM_FIELD; i <= LAST_VALID_IDX_FOR_CUSTOM_FIELD; i++) {
			index = Integer.valueOf(i);
			if(getFieldInfo(index) == null && !lockedTypes.contains(index))
				return index;
		}
		return null;
	}
	
	/**
	 * Returns the highest current order plus one, or 1 for an empty list. Returns null when the
	 * highest is already 127, because incrementing the byte would wrap to -128.
	 */
	private Byte getFreeSequenceOrder() {
		byte maxOrder = 0;
		for(CrmFieldInfoImpl fieldInfo: fieldsInfo) {
			if(maxOrder < fieldInfo.getSequenceOrder())
				maxOrder = fieldInfo.getSequenceOrder();
		}
		if(maxOrder == 127)
			return null;
		return ++maxOrder;
	}
	
	/**
	 * Validates, then stages a full clone in which only the field whose id matches gets the new
	 * mapped content type and view type. Returns that clone, or null if no id matches, since the
	 * existence check goes by name. Must be followed by commitChanges or revertChanges.
	 */
	public CrmFieldInfoImpl prepareForUpdateFieldInfo(CRMFieldInfoLight fieldInfo) 
			throws FieldDoesNotExistException, FieldAlreadyExistException, MappingAlreadyExistException {

		canUpdateField(fieldInfo);
		List<CrmFieldInfoImpl> newFieldsInfo = new ArrayList<CrmFieldInfoImpl>();
		CrmFieldInfoImpl updatedFieldInfo = null;
		for (CrmFieldInfoImpl oldFieldInfo : fieldsInfo) {
			CrmFieldInfoImpl newFieldInfo = oldFieldInfo.clone();
			if(oldFieldInfo.getId().equals(fieldInfo.getId())) {
				newFieldInfo.setMappedContentType(fieldInfo.getMappedContentType());
				newFieldInfo.setViewType(fieldInfo.getViewType());
				updatedFieldInfo = newFieldInfo;
			}
			newFieldsInfo.add(newFieldInfo);
		}
		prepareForTransaction(newFieldsInfo);
		return updatedFieldInfo;
	}
	
	/**
	 * Swaps in the new list and keeps the current one for revertChanges; a second staging before
	 * commit overwrites that backup.
	 */
	private List<CrmFieldInfoImpl> prepareForTransaction(List<CrmFieldInfoImpl> newFieldsInfo) {
		oldFieldsInfo = fieldsInfo;
		fieldsInfo = newFieldsInfo;
		return fieldsInfo;
	}

	/**
	 * Renumbers sequence orders 1, 2, 3… in current list order on clones and stages the result,
	 * freeing orders after gaps left by removals.
	 */
	public List<CrmFieldInfoImpl> pack() {
		List<CrmFieldInfoImpl> newFieldsInfo = new ArrayList<CrmFieldInfoImpl>();
		byte i = 1;
		for(CrmFieldInfoImpl oldFieldInfo: fieldsInfo) {
			CrmFieldInfoImpl newFieldInfo = oldFieldInfo.clone();
			newFieldInfo.setSequenceOrder(i++);
			newFieldsInfo.add(newFieldInfo);
		}
		return prepareForTransaction(newFieldsInfo);
	}

	/**
	 * Capacity is checked twice: canAddField against maxColumn, then getFreeIndex against the
	 * custom index range. Sequence orders can run out before either limit. On success the passed
	 * object itself gets its index and order and is inserted without staging.
	 */
	public void addField(CrmFieldInfoImpl crmFieldInfoImpl, Collection<Integer> lockedTypes)
			throws FieldAlreadyExistException, CRMMaxCustomFieldsException, MappingAlreadyExistException, PackSequenceOrderException {
		canAddField(crmFieldInfoImpl);
		Integer newIndex = getFreeIndex(lockedTypes);
		Byte newOrder = getFreeSequenceOrder();
		if(newIndex == null)
			throw new CRMMaxCustomFieldsException("Cannot add field. Maximum CRM fields already created.");
		if(newOrder == null)
			throw new PackSequenceOrderException("");
		crmFieldInfoImpl.setSequenceOrder(newOrder.byteValue());
		crmFieldInfoImpl.setIndex(newIndex.intValue());
		putFieldInfo(crmFieldInfoImpl);
	}

	/**
	 * Matches by id only; fieldName is used just in the error message. Edits the current list in
	 * place rather than staging a copy.
	 */
	public CrmFieldInfoImpl removeField(long id, String fieldName) throws FieldDoesNotExistException {
		int idx; 
		for(idx = 0; idx < fieldsInfo.size(); idx++) {
			CrmFieldInfoImpl item = fieldsInfo.get(idx);
			if(item.getId().equals(id))
				break;
		}
		if(idx >= fieldsInfo.size())
			throw new FieldDoesNotExistException("Field " + fieldName + " does not exist.");
		return fieldsInfo.remove(idx);
	}
	
	/**
	 * Fails when no staged change exists; on success the backup is dropped and the staged list
	 * stays.
	 */
	public void commitChanges() throws InfException {
		if(oldFieldsInfo != null) {
			oldFieldsInfo = null;
		}else{
			throw new InfException("Can not commit changes");
		}
	}
	
	/**
	 * Restores the list held before the last staging; it does nothing when there is none.
	 */
	public void revertChanges() throws InfException {
		if(oldFieldsInfo != null) {
			fieldsInfo = oldFieldsInfo;
		}
	}
	
	/**
	 * Column order is id, type, name, sequence_order, flags, data_type; row readers depend on it.
	 */
	public String getSelectQuery() {
		StringBuilder sql = new StringBuilder(128);

		sql.append("Select ");
		sql.append(getIdColumnName());
		sql.append(", ");
		sql.append(getTypeFieldName());
		sql.append(", ");
		sql.append(getDataColumnName());
		sql.append(", ");
		sql.append(getSequenceOrderColumnName());
		sql.append(", ");
		sql.append(getFlagsColumnName());
		sql.append(", ");
		sql.append(getDataTypeColumnName());
		sql.append(" From ");
		sql.append(getName());
		sql.append(" Where ");
		sql.append(getKeyColumn());
		sql.append(" = ");
		sql.append(keyValue);
		
		return sql.toString();
	}

	/**
	 * Bind the new sequence order first, then the field's type index.
	 */
	public String getPreparedUpdateSequenceOrderQuery() {
		
		StringBuilder sql = new StringBuilder();
		sql.append("Update ");
		sql.append(getName());
		sql.append(" Set ");
		sql.append(getSequenceOrderColumnName());
		sql.append(" = ? Where ");
		sql.append(getKeyColumn());
		sql.append(" = ");
		sql.append(keyValue);
		sql.append(" And ");
		sql.append(getTypeFieldName());
		sql.append(" = ?");
		
		return sql.toString();
	}
	
	/**
	 * Sets flags to (flags & 2) | ?, so the bit set in FLAGS_MASK survives: stored 7 with
	 * parameter 5 gives (7 & 2) | 5 = 7. Bind the flags first, then the type.
	 */
	public String getPreparedUpdateForFlagsQuery() {
		
		StringBuilder sql = new StringBuilder();
		sql.append("Update ");
		sql.append(getName());
		sql.append(" Set ");
		sql.append(getFlagsColumnName());
		sql.append(" = (( ");
		sql.append(getFlagsColumnName());
		sql.append(" & ");
		sql.append(FLAGS_MASK);
		sql.append(" ) | ? )  Where ");
		sql.append(getKeyColumn());
		sql.append(" = ");
		sql.append(keyValue);
		sql.append(" And ");
		sql.append(getTypeFieldName());
		sql.append(" = ?");
		
		return sql.toString();
	}
	
	/**
	 * Same flag rule as getPreparedUpdateForFlagsQuery, and also sets data_type. Bind flags, data
	 * type and then type.
	 */
	public String getPreparedInitialUpdateQuery() {		
		StringBuilder sql = new StringBuilder();
		sql.append("Update ");
		sql.append(getName());
		sql.append(" Set ");
		sql.append(getFlagsColumnName());
		sql.append(" = (( ");
		sql.append(getFlagsColumnName());
		sql.append(" & ");
		sql.append(FLAGS_MASK);
		sql.append(" ) | ? )  ");
		sql.append(", ");
		sql.append(getDataTypeColumnName());
		sql.append(" = ? Where ");		
		sql.append(getKeyColumn());
		sql.append(" = ");
		sql.append(keyValue);
		sql.append(" And ");
		sql.append(getTypeFieldName());
		sql.append(" = ?");
		
		return sql.toString();
	}

	
	/**
	 * Meant for String.format with id, type, name, sequence order, flags and data type in that
	 * order. The name goes in through %s with no quoting added, so the caller must supply it as a
	 * ready SQL literal.
	 */
	public String getInsertQuery() {
		StringBuilder sql = new StringBuilder();
		sql.append("Insert Into ");
		sql.append(getName());
		sql.append(" ( ");
		sql.append(getKeyColumn());
		sql.append(", ");
		sql.append(getIdColumnName());
		sql.append(", ");
		sql.append(getTypeFieldName());
		sql.append(", ");
		sql.append(getDataColumnName());
		sql.append(", ");
		sql.append(getSequenceOrderColumnName());
		sql.append(", ");
		sql.append(getFlagsColumnName());
		sql.append(", ");
		sql.append(getDataTypeColumnName());
		sql.append(" )");
		
		sql.append(" Values ( ");
		sql.append(keyValue);
		sql.append(", %1$d, %2$d, %3$s, %4$d, %5$d, %6$d )");
		
		return sql.toString();
	}
	
	public String getDeleteQuery(int type) {
		StringBuilder sql = new StringBuilder();
		
		sql.append("Delete From ");
		sql.append(getName());
		sql.append(" Where ");
		sql.append(getKeyColumn());
		sql.append(" = ");
		sql.append(keyValue);
		sql.append(" And ");
		sql.append(getTypeFieldName());
		sql.append(" = ");
		sql.append(type);
	
		return sql.toString();
	}
	
	public String getDeleteAllQuery(){
		StringBuilder sql = new StringBuilder();
		sql.append("Delete From ");
		sql.append(getName());
		sql.append(" Where ");
		sql.append(getKeyColumn());
		sql.append(" = ");
		sql.append(keyValue);
		return sql.toString();		
	}

	/**
	 * For Update locks the matching row until the caller's transaction ends.
	 */
	public String getDoesFieldlIsUsedQuery(int type) {
		StringBuilder sql = new StringBuilder();
		sql.append("Select flags From ");
		sql.append(getName());
		sql.append(" Where ");
		sql.append(getKeyColumn());
		sql.append(" = ");
		sql.append(keyValue);
		sql.append(" And ");
		sql.append(getTypeFieldName());
		sql.append(" = ");
		sql.append(type);
		sql.append(" For Update");
		return sql.toString();
	}
	

	/**
	 * Returns a row only when the field's type exists for this partition.
	 */
	public String getCheckFieldExistsQuery(int type) {
		StringBuilder sql = new StringBuilder();
		sql.append("Select ");
		sql.append(getTypeFieldName());
		sql.append(" From ");
		sql.append(getName());
		sql.append(" Where ");
		sql.append(getKeyColumn());
		sql.append(" = ");
		sql.append(keyValue);
		sql.append(" And ");
		sql.append(getTypeFieldName());
		sql.append(" = ");
		sql.append(type);
		return sql.toString();
	}
	

	@Override
	public String toString() {
		return "Partiton ID = " + keyValue + " table name = " + getName();
	}

	
}
