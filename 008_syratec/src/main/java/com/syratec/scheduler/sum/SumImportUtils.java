/*
 * Turns a partition's CRM field and number definitions into column layouts for the upload temp
 * tables, and creates, names and drops those tables. obtainDbMapping reads the definitions from
 * the customer DB. getMappingInfo matches them by name against the configured mapping fields and
 * produces ColumnInfo entries, each saying which of the three temp tables owns the column. All
 * three tables share one table id, such as the one built by generateStandardTableId, and are
 * created and dropped together. Warning names for row trouble kinds are read once from the main DB
 * and cached for the life of the class, and two small helpers read a single count from a query's
 * first row.
 */
package com.syratec.scheduler.sum;

import com.syratec.inf.DBInfo;
import com.google.common.annotations.VisibleForTesting;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.syratec.inf.SqlUtil.close;
import static com.syratec.scheduler.sum.SumUtils.closeRS;
import static com.syratec.scheduler.sum.SumUtils.commaString;
import static com.syratec.scheduler.sum.SumUtils.debug;
import static com.syratec.scheduler.sum.SumUtils.error;
import static com.syratec.scheduler.sum.SumUtils.executeSelectSQL;
import static com.syratec.scheduler.sum.SumUtils.getCustomerDBConnection;
import static com.syratec.scheduler.sum.SumUtils.getMainDBConnection;
import static com.syratec.scheduler.sum.SumUtils.info;
import static com.syratec.scheduler.sum.SumUtils.trace;
import static com.syratec.scheduler.sum.SumUtils.warn;
import static com.syratec.util.ExceptionUtils.unknownEnumValue;

public class SumImportUtils {


    /**
     * Checked exception for import failures; each constructor just passes its arguments to the
     * matching Exception constructor.
     */
    public static class SumImportException extends Exception {
        private static final long serialVersionUID = 1L;

        public SumImportException() {
            super();
        }

        public SumImportException(String message,
                                  Throwable cause) {
            super(message, cause);
        }

        public SumImportException(String message) {
            super(message);
        }

        public SumImportException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Each tableId gets three temp tables, one per kind; constructUploadTableName gives the table
     * name for a kind, and ColumnInfo.columnOwner says which table a mapped column belongs to.
     */
    public enum TempTableKind {
        COMMON,
        NUMBERS,
        DATA
    }

    /**
     * Cache filled lazily by dbWarningNames(); volatile so the double-checked locking there
     * publishes a fully built map to other threads.
     */
    private static volatile Map<RowTroubleKind, String> dbWarningNames;

    /**
     * Column description built by getMappingInfo: the CRM field it comes from, the SQL name and
     * type of its temp table column, and which temp table owns it.
     */
    public static class ColumnInfo {
        final private static int COL_LEN_NUMBER = 64;
        /**
         * The binary attribute makes MySQL compare number values byte by byte, so number matching
         * is case- and accent-sensitive, while plain data columns use the collation's rules.
         */
        final private static String COL_TYPE_NUMBER = "varchar(" + COL_LEN_NUMBER + ") binary not null";

        final private static int COL_LEN_DATA = 255;
        final private static String COL_TYPE_DATA = "varchar(" + COL_LEN_DATA + ") not null";
        final private static String COL_TYPE_DATA_CASE_SENSITIVE = "varchar(" + COL_LEN_DATA + ") binary not null";

        //XXX Followed by the field type number to construct the db column name
        final private static String COL_PREFIX_NUMBER = "number_";
        /**
         * Combined with the CRM field type in getMappingInfo, e.g. a data entry of type 7 becomes
         * column data_7.
         */
        final private static String COL_PREFIX_DATA = "data_";

        public int crmFieldType = 0;
        public String crmFieldName = null;
        public String dbColumnName = "";
        public String dbColumnType = "";
        public TempTableKind columnOwner = TempTableKind.COMMON;
        public String dbDefault = "";
        public boolean isCustomKey = false;
        public boolean isNumberField = false;
        public boolean isCaseSensitive = false;
        public int charLength = 0;

        public String getDbColumnName() {
            return dbColumnName;
        }

        public String getCrmFieldName() {
            return crmFieldName;
        }

        public int getCrmFieldType() {
            return crmFieldType;
        }

        public boolean getIsNumberField() {
            return isNumberField;
        }

        public boolean getIsCaseSensitive() {
            return isCaseSensitive;
        }

        @Override
        public String toString() {
            return String.format(
                    "(ftype:%d; fname:%s; ctype:%s; cname:%s; cdef:%s, cown:%s, key:%b; num:%b; csens:%b)",
                    crmFieldType,
                    crmFieldName,
                    dbColumnType,
                    dbColumnName,
                    dbDefault,
                    columnOwner,
                    isCustomKey,
                    isNumberField,
                    isCaseSensitive);
        }
    }



    /**
     * One row of TYPE_INFO_QUERY: a number definition (isNumber true, isMapped always false) or a
     * field definition whose isMapped comes from its flags.
     */
    public static class DbMapEntry {
        public final String name;
        public final int type;
        public final boolean isNumber;
        public final boolean isMapped;

        public DbMapEntry(String name,
                          int type,
                          boolean isNumber,
                          boolean isMapped) {
            this.name = name;
            this.type = type;
            this.isNumber = isNumber;
            this.isMapped = isMapped;
        }

        @Override
        public String toString() {
            return String.format(
                    "(name:%1$s; type:%2$d; num:%3$b; map:%4$b)",
                    name,
                    type,
                    isNumber,
                    isMapped);
        }
    }



    /*
            Итак, мы имеем "старый" формат мапинговой информации в виде объектов SumAppClasses.SumMappingField, но внутренние структуры
        требуют нового формата.
            crm_field_info и crm_number_info исключительно для чтения, поэтому читаем тупо все в собственный объект

     */
    private static final String TYPE_INFO_QUERY =
            " SELECT i.name `name`, i.type `type`, true `is_number`, i.sequence_order `order`, false `is_mapped`" +
            " FROM crm_number_info i" +
            " WHERE i.partition_fk = %1$d" +
            " UNION ALL" +
            " SELECT i.name `name`, i.type `type`, false `is_number`, i.sequence_order `order`, (flags & 60 > 0) `is_mapped`" +
            " FROM crm_field_info i" +
            " WHERE i.partition_fk = %1$d" +
            " ORDER BY `is_number` DESC, `order`"
        ;
    /**
     * Opens its own customer DB connection and closes it, together with the statement and result
     * set, in the finally block. Number rows come first, then field rows, each group in
     * sequence_order. On an SQLException it logs the error and rethrows.
     */
    public static List<DbMapEntry> obtainDbMapping(DBInfo dbInfo, Long partitionId)
            throws SQLException {
        debug("obtainDbMapping() for partition %1$d", partitionId);
        ArrayList<DbMapEntry> result = new ArrayList<>();

        PreparedStatement stmt = null;
        ResultSet rs = null;

        // Taken before the try, so if getting the connection fails there is nothing to close.
        Connection conn = getCustomerDBConnection(dbInfo);
        try {
            String query = String.format(TYPE_INFO_QUERY, partitionId);
            stmt = conn.prepareStatement(query);
            debug("obtainDbMapping executeQuery begin: " + query);
            rs = stmt.executeQuery();
            //DB call
            trace("obtainDbMapping executeQuery end");
            while(rs.next()) {
                result.add(new DbMapEntry(
                        rs.getString("name"),
                        rs.getInt("type"),
                        rs.getBoolean("is_number"),
                        rs.getBoolean("is_mapped")
                ));
            }
        } catch (SQLException e) {
            error("Can't execute type info query: " + e);
            throw e;
        } finally {
            close(rs);
            close(stmt);
            close(conn);
        }

        debug("dbMapping for partition %1$d is %2$s", partitionId, result);
        return result;
    }


    /**
     * Appends to result and never clears it, so callers pass a fresh or intentionally pre-filled
     * list. Mismatches are only logged, never thrown: unmatched mapping fields are reported as
     * errors and names used by more than one DB entry as warnings.
     */
    public static void getMappingInfo(
            List<DbMapEntry> dbMapping,
            List<SumAppClasses.SumMappingField> fieldsList,
            List<ColumnInfo> result)
    {
        //We'll use this set to ensure that all "our" fields are presented in DB.
        //Fields are matched by name only.
        HashSet<String> orphanFieldNames = new HashSet<>(fieldsList.size());
        for (SumAppClasses.SumMappingField mappingField : fieldsList) {
            orphanFieldNames.add(mappingField.getFieldName());
        }
        //Used for redundant field detection
        List<String> duplicateFieldNames = new ArrayList<>();


        // DB entries are the driving side, so a mapping field only yields a column when a DB
        // number or field of the same name exists.
        for (DbMapEntry entry : dbMapping) {
            ArrayList<Integer> colNumbers = new ArrayList<Integer>();
            boolean hasNumber = false;
            boolean isMappedField = false;
            boolean isCustomKey = false;
            boolean isCaseSensitive = false;

            //todo When duplicate/invalid fields detection will be done right this may
            //  cause trouble
            for (SumAppClasses.SumMappingField mappingField : fieldsList) {
                if (entry.name.equals(mappingField.getFieldName())) {
                    // A column number of 0 counts as no match at all, so a field whose every match
                    // has column 0 leaves hasNumber false and stays in the orphan set.
                    if (mappingField.getColumn() == 0) {
                        warn(
                                "Invalid field type number %2$d (field name is \"%1$s\")",
                                mappingField.getFieldName(),
                                mappingField.getColumn()
                                );
                        continue;
                    }
                    colNumbers.add(mappingField.getColumn());
                    hasNumber = true;
                    isMappedField = isMappedField || entry.isMapped;

                    // Plain assignment, so when several mapping fields share the entry's name the
                    // last one decides the key and case-sensitivity flags.
                    isCustomKey = mappingField.isKey();
                    isCaseSensitive = mappingField.isCaseSensitive();

                }
            }
            // Entries with no usable mapping field are skipped silently apart from a trace line,
            // because the DB normally defines more fields than a given mapping uses.
            if (!hasNumber) {
                trace(
                        "getMappingInfo(): DB entry with name %1$s and type %2$d is not mapped",
                        entry.name,
                        entry.type
                );
                continue;
            } else if (isMappedField) {
                warn(
                        "getMappingInfo(): DB entry with name %1$s and type %2$d is mapped " +
                        "CRM field and its data shouldn't be imported",
                        entry.name,
                        entry.type
                );
                //We will not uplod this field's data so it shouln't participate in later checking
                orphanFieldNames.remove(entry.name);
                continue;
            }

            //Key columns live in the common table, others in the numbers or data table
            ColumnInfo colInfo = new ColumnInfo();
            colInfo.crmFieldType = entry.type;
            colInfo.crmFieldName = entry.name;
            // Numbers and fields have separate type spaces, so the prefix keeps their columns
            // apart: number type 3 gives number_3, field type 3 gives data_3.
            colInfo.dbColumnName =
                    (entry.isNumber ? ColumnInfo.COL_PREFIX_NUMBER : ColumnInfo.COL_PREFIX_DATA)
                    + String.valueOf(entry.type);
            colInfo.isCaseSensitive = isCaseSensitive;
            colInfo.dbColumnType =
                    entry.isNumber
                            ? ColumnInfo.COL_TYPE_NUMBER
                            : (isCaseSensitive ? ColumnInfo.COL_TYPE_DATA_CASE_SENSITIVE : ColumnInfo.COL_TYPE_DATA);
            colInfo.isCustomKey = isCustomKey;
            colInfo.isNumberField = entry.isNumber;
            colInfo.dbDefault = "''";
            // Key columns go to the common table so that its key_index can cover them; everything
            // else is split by kind, e.g. a non-key number goes to NUMBERS.
            colInfo.columnOwner = colInfo.isCustomKey
                    ? TempTableKind.COMMON
                    : (colInfo.isNumberField ? TempTableKind.NUMBERS : TempTableKind.DATA);
            colInfo.charLength = entry.isNumber ? ColumnInfo.COL_LEN_NUMBER : ColumnInfo.COL_LEN_DATA;


            result.add(colInfo);
            // The first DB entry with a given name removes it from the orphan set; a later entry
            // with the same name, such as a number and a field both named "phone", no longer finds
            // it and is recorded as a duplicate, though both still produce columns.
            if (orphanFieldNames.contains(colInfo.crmFieldName)) {
                orphanFieldNames.remove(colInfo.crmFieldName);
            } else {
                duplicateFieldNames.add(colInfo.crmFieldName);
            }
        }   //~ for (DbMapEntry entry : dbMapping)

        if (!duplicateFieldNames.isEmpty()) {
            warn(
                    "getMappingInfo(): duplicate fields found in the " +
                    "fields map: %1$s",
                    commaString(duplicateFieldNames)
                    );
        }
        if (!orphanFieldNames.isEmpty()) {
            error(
                    "getMappingInfo(): there are fields in the " +
                    "fields map that aren't present in DB: %1$s",
                    commaString(orphanFieldNames)
                    );
        }
    }



    /**
     * Names must stay in step with the DROP_ and CREATE_ queries below, which spell the same three
     * prefixes out directly.
     */
    public static String constructUploadTableName(TempTableKind tempTableKind, String tableId) {
        switch (tempTableKind) {
            case COMMON:
                return "upload_tmp_" + tableId;
            case DATA:
                return "upload_tmp_data_" + tableId;
            case NUMBERS:
                return "upload_tmp_numbers_" + tableId;
            default:
                throw unknownEnumValue(tempTableKind);
        }
    }





    final private static String DROP_COMMON_TABLE_QUERY = "drop table if exists upload_tmp_%1$s";
    final private static String DROP_NUMBERS_TABLE_QUERY = "drop table if exists upload_tmp_numbers_%1$s";
    final private static String DROP_DATA_TABLE_QUERY = "drop table if exists upload_tmp_data_%1$s";

    /**
     * The fields argument must define launch_id, id, upload_error_flag and duplicate_flag, because
     * the primary key and indexes refer to them; keys is the column list for key_index.
     */
    final private static String CREATE_COMMON_TABLE_QUERY =
            " create table if not exists upload_tmp_%1$s (" +
            " %2$s," +
            " primary key (`launch_id`, `id`)," +
            " index `key_index` (%3$s)," +
            " index `upload_error_flag_index` (`upload_error_flag`)," +
            " index `duplicate_flag_index` (`duplicate_flag`)" +
            " ) engine=InnoDB"
    ;

    /**
     * One row per upload row and number type, with launch_id first in the key so several launches
     * can share the table.
     */
    final private static String CREATE_NUMBERS_TABLE_QUERY=
            " create table if not exists upload_tmp_numbers_%1$s (" +
            " `launch_id` bigint not null," +
            " `upload_fk` bigint not null," +
            " `type` tinyint not null," +
            " `number` varchar(20) binary not null," +
            " primary key (`launch_id`, `upload_fk`, `type`)," +
            " key `type_upload_index` (`type`, `upload_fk`)," +
            " key `number_index` (`number`)" +
            " ) engine=InnoDB"
    ;


    /**
     * Same layout as the numbers table, but holds field values of up to 255 characters.
     */
    final private static String CREATE_DATA_TABLE_QUERY =
            " create table if not exists upload_tmp_data_%1$s (" +
            " `launch_id` bigint not null," +
            " `upload_fk` bigint not null," +
            " `type` tinyint not null," +
            " `data` varchar(255) not null," +
            " primary key (`launch_id`, `upload_fk`, `type`)," +
            " unique key `type_upload_index` (`launch_id`, `type`, `upload_fk`)," +
            " key `data_index` (`data`)" +
            " ) engine=InnoDB"
    ;



    /**
     * Because of "if not exists", an existing table with the same tableId is kept with its old
     * columns rather than rebuilt from fields. The tables are created in order common, numbers,
     * data; if one statement fails, the later ones are not run and the statement is still closed.
     */
    public static void createTempTables(Connection conn, String tableId, String fields, String keys)
            throws SQLException {
        Statement stmt = conn.createStatement();
        try {
            String createQuery = String.format(CREATE_COMMON_TABLE_QUERY, tableId, fields, keys);
            debug("createCommonTempTable executeQuery begin: " + createQuery);
            int out = stmt.executeUpdate(createQuery);
            trace("createCommonTempTable executeQuery end: " + out);

            createQuery = String.format(CREATE_NUMBERS_TABLE_QUERY, tableId);
            debug("createNumbersTempTable executeQuery begin: " + createQuery);
            out = stmt.executeUpdate(createQuery);
            trace("createNumbersTempTable executeQuery end: " + out);

            createQuery = String.format(CREATE_DATA_TABLE_QUERY, tableId);
            debug("createDataTempTable executeQuery begin: " + createQuery);
            out = stmt.executeUpdate(createQuery);
            trace("createDataTempTable executeQuery end: " + out);
        } finally {
            close(stmt);
        }
    }


    //todo better do some cascading drop
    public static void dropTempTables(Connection conn, String tableId) throws SQLException {
        // Drops in the same order as creation. An exception stops the remaining drops, and "if
        // exists" makes repeated calls or calls for partly created sets succeed.
        Statement stmt = conn.createStatement();
        try {
            String dropQuery = String.format(DROP_COMMON_TABLE_QUERY, tableId);
            debug("dropCommonTempTable executeQuery begin: " + dropQuery);
            int out = stmt.executeUpdate(dropQuery);
            trace("dropCommonTempTable executeQuery end: " + out);

            dropQuery = String.format(DROP_NUMBERS_TABLE_QUERY, tableId);
            debug("dropNumbersTempTable executeQuery begin: " + dropQuery);
            out = stmt.executeUpdate(dropQuery);
            trace("dropNumbersTempTable executeQuery end: " + out);

            dropQuery = String.format(DROP_DATA_TABLE_QUERY, tableId);
            debug("dropDataTempTable executeQuery begin: " + dropQuery);
            out = stmt.executeUpdate(dropQuery);
            trace("dropDataTempTable executeQuery end: " + out);
        } finally {
            close(stmt);
        }
    }

    /**
     * Lazy, thread-safe initialisation: only the first caller that finds the cache empty queries
     * the DB. If that query throws, the field stays null and the next call tries again.
     */
    public static Map<RowTroubleKind, String> dbWarningNames()
        throws SQLException
    {
        if (dbWarningNames == null) {
            synchronized (SumImportUtils.class) {
                if (dbWarningNames == null) {
                    dbWarningNames = obtainDbWarningNames();
                }
            }
        }
        return dbWarningNames;
    }



     /*
        * Warning names are read from the upload_errors table; kinds without
        * a DB record fall back to their enum name.
     */
    private static Map<RowTroubleKind, String> obtainDbWarningNames()
            throws SQLException
    {
        Map<RowTroubleKind, String> obtainedWarningNames = new EnumMap<>(RowTroubleKind.class);
        Connection mainConn = null;
        ResultSet rs = null;
        try {
            final String query = String.format(AUX_SELECT_ERRORS);
            mainConn = getMainDBConnection();
            rs =  executeSelectSQL(mainConn, query, "collectStatistic STAT_AUX_SELECT_ERRORS");

            while (rs.next()) {
                int errorId = rs.getInt("id");
                String errorText = rs.getString("error_text");
                // Ids that match no enum kind are logged and dropped, so extra DB rows do no harm.
                RowTroubleKind troubleKind = RowTroubleKind.byId(errorId);
                if (troubleKind != null) {
                    obtainedWarningNames.put(troubleKind, errorText);
                } else {
                    info("Unknown upload_error id %d (message \"%s\")", errorId, errorText);
                }
            }
        } finally {
            closeRS(rs);
            close(mainConn);
        }
        for (RowTroubleKind kind : RowTroubleKind.values()) {
            if (!obtainedWarningNames.containsKey(kind)) {
                // A missing DB record is logged as an error for DB-generated kinds and as info
                // otherwise; either way the enum name is used, so the map is still complete.
                if (kind.isDbGenerated()) {
                    error(
                            "There is no mandatory upload_error DB record for id %d. Will " +
                            "use '%s' as its name.",
                            kind.id,
                            kind.name()
                            );
                } else {
                    info(
                            "There is no optional upload_error DB record for id %d. Will " +
                            "use '%s' as its name.",
                            kind.id,
                            kind.name()
                            );
                }
                obtainedWarningNames.put(kind, kind.name());
            }
        }
        info("DB Warning Names: " + obtainedWarningNames);
        return obtainedWarningNames;
    }

    @VisibleForTesting
    final static String AUX_QUERY_ROWS_COUNT = "select FOUND_ROWS() as rows_count";

    /**
     * FOUND_ROWS() is MySQL's count for the previous SELECT on the same connection, so this must
     * run on that connection right after the query whose count is wanted, with no other query in
     * between.
     */
    public static int queryRowsCount(Connection conn) throws SQLException {
        ResultSet rs = null;
        try {
            rs = executeSelectSQL(conn, AUX_QUERY_ROWS_COUNT, null);
            if (rs.next()) {
                return rs.getInt("rows_count");
            } else {
                throw new SQLException("FOUND_ROWS() returns no result");
            }
        } finally {
            closeRS(rs);
        }
    }

    /**
     * The caller's query must return its count in a column aliased total_count; an empty result
     * raises an SQLException instead of returning 0.
     */
    public static int queryTotalCount(Connection conn, String query) throws SQLException {
        ResultSet rs = null;
        try {
            rs = executeSelectSQL(conn, query, "calc total count");
            if (rs.next()) {
                return rs.getInt("total_count");
            } else {
                throw new SQLException("'select count(...)' returns no result");
            }
        } finally {
            closeRS(rs);
        }
    }

    /**
     * The result is part of the temp table names, e.g. partition 12 and schedule 345 give
     * "12_345", hence upload_tmp_12_345 for the common table.
     */
    public static String generateStandardTableId(ScheduleInfo scheduleInfo) {
        return shortenSparseId(scheduleInfo.schedule.getPartitionId())
                + "_"
                + shortenSparseId(scheduleInfo.schedule.getId());


    }

    /**
     * Ids below 10^14 are used unchanged, and null becomes "null". For larger ids, the first run
     * of zeros after the leading non-zero digits is replaced by "o": 100000000000123 matches "1"
     * plus eleven zeros and becomes "1o123".
     */
    static String shortenSparseId(Long id) {
        String res;
        if (id == null) {
            res = "null";
        } else {
            String s = id.toString();
            if (id < 100000000000000l) {
                res = s;
            } else {
                Matcher m = LONG_ID_PATTERN.matcher(s);
                if (m.find()) {
                    // If the leading non-zero digits are not followed by a zero, group 1 is empty
                    // and replaceFirst puts "o" in front of the whole string.
                    res = s.replaceFirst(m.group(1), "o");
                } else {
                    res = s;
                }
            }
        }
        return res;
    }

    /**
     * Group 1 captures the zeros that come right after the first run of non-zero digits; find()
     * starts at the first digit, which is non-zero for the positive ids that reach it.
     */
    private static final String LONG_ID_REGEX = "[1-9]+([0]*)";

    private static final Pattern LONG_ID_PATTERN = Pattern.compile(LONG_ID_REGEX);

    //todo move to resources
    private final static String AUX_SELECT_ERRORS
            = " select id, error_text from upload_errors";
}
