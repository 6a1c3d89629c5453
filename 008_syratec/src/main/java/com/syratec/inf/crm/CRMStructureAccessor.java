package com.syratec.inf.crm;

import com.syratec.inf.crm.structure.CrmFieldInfoImpl;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.CRMMaxCustomFieldsException;
import com.syratec.inf.interfaces.FieldAlreadyExistException;
import com.syratec.inf.interfaces.FieldDoesNotExistException;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.MappingAlreadyExistException;

import java.sql.Connection;
import java.util.List;

/**
 * Describes the field layout of one CRM table and the schema changes it allows; implementations
 * may refuse a change by throwing, as the number table does.
 */
public interface CRMStructureAccessor {

    /**
     * @return list of names of all fields.
     */
    public List<String> getFieldNames();

    /**
     * @param name
     * @return field info or null in case there is no such field.
     */
    public CrmFieldInfoImpl getFieldInfo(String name);

    /**
     * Returns the full info of every field, where getFieldNames returns only the names.
     */
    public List<CrmFieldInfoImpl> getFieldsInfo();

    /**
     * The id given is stored as the new field's id; exceeding the custom field limit or reusing a
     * name or mapping throws instead of overwriting.
     */
    public void addField(CRMFieldInfoLight fieldInfo, long id, Connection conn)
            throws FieldAlreadyExistException, CRMMaxCustomFieldsException, MappingAlreadyExistException, InfException;

    public void updateField(CRMFieldInfoLight fieldInfo, Connection conn)
            throws FieldDoesNotExistException, FieldAlreadyExistException, MappingAlreadyExistException, InfException;

    public void removeField(CRMFieldInfoLight fieldInfo, Connection conn)
            throws FieldDoesNotExistException, InfException;


    /**
     * Checks if there is a field with the such name and field group suitable for this table.
     *
     * @param name
     * @return true in case there is a field with the such name and suitable field group. False in case there no field
     *         with the name exists or field groups is wrong.
     */
    public boolean doesValidFieldName(String name);
}
