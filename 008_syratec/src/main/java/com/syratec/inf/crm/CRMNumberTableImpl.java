/*
 * Maps a narrow table of phone numbers, one row per record and type, onto three fixed phone fields
 * whose names are stored per partition in crm_number_info. The constructor sets up the column
 * layout and a name structure for up to three fields, and checkColumnNames then requires each
 * static field name to be present in it. Adding, updating or removing a field always throws.
 * Static helpers create the info table and its default rows, delete the rows, batch-update flags
 * and data types, and collect ids for migration; each builds its own name structure from the
 * partition id.
 */
package com.syratec.inf.crm;

import com.syratec.inf.SqlUtil;
import com.syratec.inf.crm.structure.ColumnMetaData;
import com.syratec.inf.crm.structure.CrmFieldInfoImpl;
import com.syratec.inf.crm.structure.FieldGroup;
import com.syratec.inf.crm.structure.NamesNarrowTableStructure;
import com.syratec.inf.crm.structure.StaticFieldInfo;
import com.syratec.inf.crm.structure.StaticFieldInfoImpl;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.CRMFieldValueCompositeException;
import com.syratec.inf.interfaces.CRMFieldValueTooLongException;
import com.syratec.inf.interfaces.CRMFieldViewType;
import com.syratec.inf.interfaces.CRMMaxCustomFieldsException;
import com.syratec.inf.interfaces.CrmMappedContentType;
import com.syratec.inf.interfaces.FieldAlreadyExistException;
import com.syratec.inf.interfaces.FieldDoesNotExistException;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.MappingAlreadyExistException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jboss.logging.Logger;

/**
 * Implements read-only access to number fields.
 */
public class CRMNumberTableImpl extends CRMNamedNarrowTable {
    /**
     * Caps the name structure built in the constructor and equals the number of entries in
     * DEFAULT_FIELDS.
     */
    public static final int MAX_NUMBERS = 3;
    public static final long ANY_NUMBER_ID = -1000L;
    private final static Logger log = Logger.getLogger(CRMNumberTableImpl.class);
    private static final String NUMBER = "number";
    //First three records contains static names of fields.
    private static List<StaticFieldInfo> DEFAULT_FIELDS;

    static {
        List<StaticFieldInfo> fields = new ArrayList<StaticFieldInfo>(9);
        fields.add(new StaticFieldInfoImpl("number1", 1, 1, CrmMappedContentType.NONE, CRMFieldViewType.LONG,
                CRMFieldDataType.PHONE));
        fields.add(new StaticFieldInfoImpl("number2", 2, 2, CrmMappedContentType.NONE, CRMFieldViewType.LONG,
                CRMFieldDataType.PHONE));
        fields.add(new StaticFieldInfoImpl("number3", 3, 3, CrmMappedContentType.NONE, CRMFieldViewType.LONG,
                CRMFieldDataType.PHONE));
        DEFAULT_FIELDS = Collections.unmodifiableList(fields);
    }

    /**
     * Pseudo-field with ANY_NUMBER_ID and alias "n0"; it is put in META_FIELDS rather than the
     * phone group that getFieldGroup gives every indexed field.
     */
    public final CrmFieldInfoImpl anyNumber;

    /**
     * The constructor and every static helper go through this, so they all address crm_number_info
     * under the same "ninfo" alias.
     */
    protected static NamesNarrowTableStructure getNames(Long keyValue, int maxColumn) {
        return new NamesNarrowTableStructure("crm_number_info", "ninfo", keyValue, maxColumn);
    }


    public CRMNumberTableImpl(String tableName, Long partitionId) {
        // The values live in the "number" column under alias "n", and each row is tied to its
        // record by crm_fk.
        super(tableName, "n", "crm_fk", "id", new ColumnMetaData(NUMBER, "n"));
        // The type column tells the three numbers of one record apart, which matches the primary
        // key (crm_fk,type) in getCreateFragment.
        setTypeFieldName("type");
        setNames(getNames(partitionId,MAX_NUMBERS));
        anyNumber = new CrmFieldInfoImpl(ANY_NUMBER_ID, NUMBER, tableName, NUMBER, "n0", NUMBER);
        anyNumber.setFieldGroup(FieldGroup.META_FIELDS);
    }

    @Override
    protected void checkColumnNames() throws InfException {
        // Stops at the first static name that is missing, so a valid structure must hold all three
        // names.
        for (StaticFieldInfo staticFieldInfo : DEFAULT_FIELDS) {

            if (getNames().getFieldInfo(staticFieldInfo.getName()) == null) {
                throw new InfException("Static field " + staticFieldInfo.getName() + " does not exist");
            }
        }

    }

    @Override
    protected void checkFieldForErrors(Long id, String fieldName, String fieldValue,
                                       CRMFieldValueCompositeException.ErrorCollector errors) {
        // The limit of 20 matches number varchar(20) in getCreateFragment: a 21-character value
        // adds one error. The error is collected rather than thrown, so the caller can still check
        // other fields. A null value is not expected here.
        if (fieldValue.length() > 20) {
            errors.addError(new CRMFieldValueTooLongException(id, fieldName, 20));
        }
    }

    @Override
    protected FieldGroup getFieldGroup(byte index) {
        // The index is ignored; every stored number belongs to the phone-number group.
        return FieldGroup.PHONE_NUMBER_FIELDS;
    }

    /**
     * Static fields can not be deleted or added; this operations throws an exception
     *
     * @param  fieldInfo
     * @param  id
     * @param  conn
     * @throws com.syratec.inf.interfaces.FieldAlreadyExistException
     * @throws com.syratec.inf.interfaces.CRMMaxCustomFieldsException
     * @throws com.syratec.inf.interfaces.MappingAlreadyExistException
     * @throws com.syratec.inf.interfaces.InfException
     */
    @Override
    public void addField(CRMFieldInfoLight fieldInfo, long id, Connection conn)
            throws FieldAlreadyExistException, CRMMaxCustomFieldsException, MappingAlreadyExistException,
            InfException {
        throw new InfException("Can not create field " + fieldInfo.getName());
    }


    /**
     * Static fields can not be updated; this operations throws an exception
     *
     * @param  fieldInfo
     * @param  conn
     * @throws com.syratec.inf.interfaces.FieldDoesNotExistException
     * @throws com.syratec.inf.interfaces.FieldAlreadyExistException
     * @throws com.syratec.inf.interfaces.MappingAlreadyExistException
     * @throws com.syratec.inf.interfaces.InfException
     */
    @Override
    public void updateField(CRMFieldInfoLight fieldInfo, Connection conn) throws FieldDoesNotExistException,
            FieldAlreadyExistException, MappingAlreadyExistException, InfException {
        throw new InfException("Can not update static field " + fieldInfo.getName());
    }

    /**
     * Static fields can not be removed; this operation throws an exception
     *
     * @param fieldInfo
     * @param conn
     * @throws com.syratec.inf.interfaces.InfException
     *
     */
    @Override
    public void removeField(CRMFieldInfoLight fieldInfo, Connection conn) throws FieldDoesNotExistException,
            InfException {
        throw new InfException("Can not remove static field " + fieldInfo.getName());

    }

    /**
     * Returns only the column and key definitions, so the caller must wrap them in a CREATE TABLE
     * statement; number_index lets records be looked up by number.
     */
    public static String getCreateFragment() {
        return "crm_fk Bigint(20) Not null,"
                + "type Tinyint Not null,"
                + "number varchar(20) binary not null,"
                + "Primary key (crm_fk,type),"
                + "Key number_index (number)";
    }

    /**
     * Creates default fields. For number fields these are three phones.
     *
     * @param id
     * @param conn
     * @throws InfException
     */
    public static void createDefaultFields(Long id,CrmFieldIdGenerator crmFieldIdGenerator, Connection conn) throws InfException {
        // Creates the info table if it is missing and then writes the default name rows; if the
        // table cannot be created the SQLException is wrapped and no rows are written.
        if (log.isDebugEnabled()) {
            log.debug("Create default names for crm number fields; partition ID =" + id);
        }

        Statement stmt = null;
        String sql;
        try {
            stmt = conn.createStatement();
            sql =
                    "CREATE TABLE IF NOT EXISTS `crm_number_info` ("
                            + "`partition_fk` bigint(20) NOT NULL,"
                            + "`type` tinyint(4) NOT NULL,"
                            + "`name` varchar(255) BINARY NOT NULL,"
                            + "`sequence_order` tinyint(4) NOT NULL default '0', "
                            + "`flags` bigint(20) NOT NULL default '0',"
                            + "`data_type` tinyint(4) NOT NULL default '1', "
                            + "PRIMARY KEY  (`partition_fk`,`type`),"
                            + "`id` bigint(20) default NULL, "
                            + "UNIQUE KEY `partition_name_index` (`partition_fk`,`name`), "
                            + "UNIQUE KEY `id_index` (`id`)) ENGINE=InnoDB ";
            stmt.executeUpdate(sql);
        } catch (SQLException e) {
            throw  new InfException("Unable to create crm_number_info table", e);
        }  finally {
            // The statement is closed whether creation succeeded or failed.
            SqlUtil.close(stmt);
        }
        // Sized by DEFAULT_FIELDS, so the structure covers exactly the three default fields.
        NamesNarrowTableStructure names=getNames(id, DEFAULT_FIELDS.size());
        createDefaultFields(names, DEFAULT_FIELDS, crmFieldIdGenerator, conn);
    }

    public static void deleteAllFields(Long id, Connection conn) {
        if (log.isDebugEnabled()) {
            log.debug("Delete all names for crm number fields; partition ID =" + id);
        }
        NamesNarrowTableStructure names=getNames(id, DEFAULT_FIELDS.size());
        // Removes the name rows of this partition through the inherited helper.
        deleteAllFields(names, conn);

    }

    private static void updateField(PreparedStatement stmt, StaticFieldInfo nameForFieldForStaticField)
            throws SQLException {
        // The order of the parameters (flags, data type, index) must match the placeholders in
        // getPreparedInitialUpdateQuery.
        stmt.setLong(1, nameForFieldForStaticField.getFlags());
        stmt.setByte(2, nameForFieldForStaticField.getDataTypeId());
        stmt.setByte(3, nameForFieldForStaticField.getIndex());
        stmt.addBatch();
    }

    /**
     * Adds one batch entry per default field and runs them together in a single executeBatch call.
     */
    public static void updateCRMStrucrure(Long partitionId, Connection conn) throws SQLException {

        NamesNarrowTableStructure names=getNames(partitionId, DEFAULT_FIELDS.size());
        PreparedStatement preparedStmt = null;
        StaticFieldInfo field = null;
        try {
            String sql = names.getPreparedInitialUpdateQuery();
            preparedStmt = conn.prepareStatement(sql);
            //Process numbers
            for (StaticFieldInfo crmFieldInfoFull : DEFAULT_FIELDS) {
                // Tracks the last field added so the error log can name it; because the batch runs
                // only after the loop, a failure during executeBatch logs the third field, not
                // necessarily the one that failed.
                field = crmFieldInfoFull;
                updateField(preparedStmt, crmFieldInfoFull);
            }
            if (log.isTraceEnabled()) {
                log.trace("Process query " + sql);
            }

            preparedStmt.executeBatch();
        } catch (SQLException e) {
            log.error("Cannot update static CRM field " + field, e);
            // Rethrown after logging so the caller still sees the failure; the statement is closed
            // in finally.
            throw e;
        } finally {
            CRMTableImpl.closeStatement(preparedStmt);
        }
    }

    public static Map<Long, Long> getIdsForMigration(Long partitionId, Connection conn) throws SQLException {
        NamesNarrowTableStructure names=getNames(partitionId, DEFAULT_FIELDS.size());
        // Old-style ids are just the field index and ignore the sequence order, so number2 with
        // index 2 maps to id 2.
        return CRMNamedNarrowTable.getIdsForMigration(names, new OldStyleIdGenerator() {
            @Override
            public long getId(byte index,byte sequenceOrder) {
                return index;
            }
        }, conn);
    }
}
