/*
 * Describes one CRM field together with its place in the database: its table and column, its field
 * group, its order within that group, and the table and field aliases used in generated SQL.
 * Aliases are either passed in directly or derived from an alias prefix and an index, and setIndex
 * rebuilds them each time the index changes. Flags are split into view type, mapped content type
 * and permanence when the object is built, and getFlags recombines them. clone goes through the
 * flags constructor and then copies the current aliases.
 */
package com.syratec.inf.crm.structure;

import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.inf.interfaces.CRMFieldInfo;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.CRMFieldViewType;
import com.syratec.inf.interfaces.CrmMappedContentType;
import com.syratec.inf.interfaces.FlagsUtil;

import java.util.ArrayList;

public class CrmFieldInfoImpl extends CRMFieldInfoLight implements CRMFieldInfo, StaticFieldInfo, Cloneable {
    
    /**
     * The prefix that will be added in front of the alias.
     */
    private String aliasPrefix = null;
 
    /**
     * The order of the field within the table of its field group.
     */
    private byte sequenceOrder = (byte) 0;
    
    private FieldGroup fGroup = null;
    
    private String tableName;
    private String tableFieldName;
    
    private String fieldAlias = null;
    private String tableAlias = null;
    
    /**
     * Kept as an int, although getIndex narrows it to a byte and getType returns it unchanged.
     */
    private int index;
    
    /**
     * With prefix P and index 3 the table alias is P_3 and the field alias is P_P_3; a negative
     * index of -2 gives P__2 and P_P__2.
     */
    private void buildAliases() {
        StringBuilder sb = new StringBuilder();
        sb.append(aliasPrefix).append("_");
        
        if (index < 0) {
            sb.append("_").append(-index);
        }
        else {
            sb.append(index);
        }
        tableAlias = sb.toString();
        
        // the field alias is the prefix followed by the table alias
        fieldAlias = aliasPrefix + "_" + tableAlias;
    }
    
     /**
      * Aliases are taken as given rather than derived. The index is set to Byte.MIN_VALUE directly
      * without calling buildAliases, so the supplied aliases survive. All type information uses
      * the id-0 defaults, and the field is marked permanent.
      */
     public CrmFieldInfoImpl(    long      _id, 
                                String    _name, 
                                String    _tableName,
                                String    _tableFieldName, 
                                String    _tableAlias,
                                String    _fieldAlias
                            ) {
        super(  _name,_id,
                CRMFieldViewType.getCRMFieldViewType(0), 
                FieldGroup.MAIN_FIELDS.getCRMFieldType(),
                CrmMappedContentType.getMappedContentType(0),
                CRMFieldDataType.getCRMFieldDataTypeFromId(Byte.valueOf((byte) 0)),
                true,
                new ArrayList<>());
        aliasPrefix = "NONE";
        sequenceOrder = Byte.MIN_VALUE;
        fGroup = FieldGroup.MAIN_FIELDS;
        tableName = _tableName;
        tableFieldName = _tableFieldName;
        tableAlias = _tableAlias;
        fieldAlias = _fieldAlias;
        index = Byte.MIN_VALUE;
    }

    /**
     * Decodes view type, mapped content type and permanence from the flags, with permanence read
     * through FlagsUtil.isSet with 8. It ends with setIndex, so the aliases are built from the
     * prefix and the index.
     */
    public CrmFieldInfoImpl(    long      _id,
                                int       _index,
                                byte      _sequenceOrder,
                                long      _flags, 
                                byte      dataTypeId,
                                String    _fieldName, 
                                String    _tableName, 
                                String    _tableFieldName, 
                                String    _aliasPrefix,
                                FieldGroup _fGroup) {
        super(  _fieldName,_id,
                CRMFieldViewType.getCRMFieldViewType(_flags), 
                _fGroup.getCRMFieldType(),
                CrmMappedContentType.getMappedContentType(_flags),
                CRMFieldDataType.getCRMFieldDataTypeFromId(Byte.valueOf(dataTypeId)),
                FlagsUtil.isSet(_flags, 8),
                new ArrayList<>());
        aliasPrefix = _aliasPrefix;
        sequenceOrder = _sequenceOrder;
        fGroup = _fGroup;
        tableName = _tableName;
        tableFieldName = _tableFieldName;
        setIndex(_index);
    }
    
    /**
     * Copies the descriptive data from a light field info but sets no index or aliases. The index
     * stays 0 and both aliases stay null until setIndex or the alias setters are called.
     */
    public CrmFieldInfoImpl(    CRMFieldInfoLight _fieldInfo,
                                FieldGroup _fGroup,
                                String _tableName, 
                                String _tableFieldName, 
                                String _aliasPrefix) {
        super(_fieldInfo.getName(),
        		_fieldInfo.getId().longValue(),
                _fieldInfo.getViewType(),
                _fieldInfo.getFieldType(),
                _fieldInfo.getMappedContentType(),
                _fieldInfo.getDataType(),
                _fieldInfo.isPermanent(),
                _fieldInfo.getRestrictions()
            );
        aliasPrefix = _aliasPrefix;
        sequenceOrder = 0;
        fGroup = _fGroup;
        tableName = _tableName;
        tableFieldName = _tableFieldName;
    }
    

    public void setSequenceOrder(byte sequenceOrder) {
        this.sequenceOrder = sequenceOrder;
    }

    @Override
    public byte getSequenceOrder() {
        return sequenceOrder;
    }
    
    public void setFieldAlias(String fieldName) {
        this.fieldAlias = fieldName;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setTableAlias(String tableName) {
        this.tableAlias = tableName;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setIndex(int index) {
        this.index = index;
        buildAliases();
    }
    
    /**
     * The cast keeps only the low eight bits, so an index of 300 comes back as 44.
     */
    @Override
    public byte getIndex() {
        return (byte) index;
    }

    @Override
    public byte getDataTypeId() {
        return dataType.getId();
    }

    /**
     * Recombines the parsed parts through the static getFlags, so any flag bits that were not
     * captured as view type, content type or permanence are not returned.
     */
    @Override
    public long getFlags() {
        return getFlags(this.viewType, this.mappedContentType, this.isPermanent());
    }
    
    public void setFieldGroup(FieldGroup _fGroup) {
        this.fGroup = _fGroup;
    }
    
    public FieldGroup getFieldGroup() {
        return fGroup;
    }    
    
    /**
     * The type label shows the index, matching getType.
     */
    public String toString() {
        return "{ name=" + name + ", type=" + index + ", sequenceOrder=" +  sequenceOrder + ", mappedContentType=" +  mappedContentType + ", viewType=" +  viewType + ", dataType=" +  dataType + "}";
    }

    /**
     * The copy is rebuilt from the constructor, and the current aliases are then carried over.
     */
    @SuppressWarnings("javadoc")
    @Override
	public CrmFieldInfoImpl clone() {
        CrmFieldInfoImpl copy = new CrmFieldInfoImpl(id,
                index,sequenceOrder,
                getFlags(),
                dataType.getId(),
                name,
                tableName,
                tableFieldName,
                aliasPrefix,
                fGroup);
        // Restrictions are set separately because the flags constructor starts with an empty list.
        // The alias setters then overwrite what setIndex built, so aliases changed through the
        // setters are kept.
        copy.setRestrictions(restrictions);
        copy.setTableAlias(tableAlias);
        copy.setFieldAlias(fieldAlias);
        return copy;
    }


	@Override
	public String getTableName() {
		return this.tableName;
	}


	@Override
	public String getTableFieldName() {
		return this.tableFieldName;
	}


	@Override
	public int getType() {
		return index;
	}

	/**
	 * Return a new CRMFieldInfoLight object with the same data of this one.
	 * The returned object is not a CrmFieldInfoImpl.
	 * 
	 * @return	the new object as CRMFieldInfoLight.
	 */
	public CRMFieldInfoLight getCopyAsRawCRMFieldInfoLight(){
		return new CRMFieldInfoLight(
				name,
		        id,
		        viewType,
		        fieldType,
		        mappedContentType,
		        dataType,
		        isPermanent(),
		        restrictions);
	}
	
    /**
     * Each part contributes its own bit mask and permanence adds 256; for example, a permanent
     * field whose masks are 1 and 16 yields 273.
     */
    public static long getFlags(CRMFieldViewType _viewType, CrmMappedContentType _mappedContentType, boolean _isPermanent) {
        return _viewType.getBitMask()
                | _mappedContentType.getBitMask()
                | (_isPermanent ? 256 : 0);
    }

}
