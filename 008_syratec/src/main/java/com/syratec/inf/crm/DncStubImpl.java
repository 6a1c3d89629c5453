/*
 * Records do-not-call status for each of a record's phone numbers, either from three boolean
 * columns already in a result set or by looking the numbers up in a per-partition dnc table. Both
 * paths write status through setNumberDncStatus by number index, where index i is the i-th entry
 * of CRMRecordValue.NUMBER_FIELDS or the i-th dncVal alias. retrieveDncStatus builds its IN list
 * through join and closes its statement and result set through CRMTableImpl.
 */
package com.syratec.inf.crm;

import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.InfException;
import com.syratec.util.StrUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;

import org.jboss.logging.Logger;

public class DncStubImpl {
    private static final Logger log = Logger.getLogger(DncStubImpl.class);

    public static final String DNC_TABLE_ALIAS = "dnc";
    public static final String DNC_FIELD_ALIAS = "dncVal";
    /**
     * Column aliases dncVal1, dncVal2 and dncVal3; the array position is the number index passed
     * to setNumberDncStatus.
     */
    private static final String[] DNC_FIELD_ALIASES = new String[]{
            DNC_FIELD_ALIAS + "1", DNC_FIELD_ALIAS + "2", DNC_FIELD_ALIAS + "3"
    };

    /**
     * A SQL NULL column leaves that number's status untouched, and a column that cannot be read is
     * only trace-logged, so a result set without these columns is accepted; the method returns 3
     * whatever was read.
     */
    public static int readRecordFromResultSet(ResultSet rs, CRMRecordValue value)  throws InfException {
        for (int numIdx = 0; numIdx < DNC_FIELD_ALIASES.length; numIdx++) {
            String alias = DNC_FIELD_ALIASES[numIdx];
            try {
                Boolean fieldValue = rs.getBoolean(alias);
                if (!rs.wasNull()) {
                    value.setNumberDncStatus(numIdx, fieldValue);
                }
            } catch (SQLException se) {
                if (log.isTraceEnabled()) {
                    log.trace("Cannot read field " + alias, se);
                }
            }
        }

        return 3;
    }

    static void retrieveDncStatus(Connection conn, CRMRecordValue result,
                                  CRMRecordValue checkFor, long partitionId) throws SQLException {
        Collection<String> numbers = new ArrayList<String>();
        for (String crmFieldName : CRMRecordValue.NUMBER_FIELDS) {
            String number = StrUtils.trim(checkFor.getField(crmFieldName));
            if (number != null && number.length() > 0) {
                numbers.add(number);
            }
        }
        // Cleared before the early return, so a record with no numbers, or whose numbers have no
        // match, reports every number as not listed.
        result.setNumberDncStatusForAll(false);
        if (numbers.size() <= 0) {
            return;
        }

        // Partition 7 gives the table partition_7_dnc.
        String tableName =  "partition_" + partitionId + "_" + DNC_TABLE_ALIAS;
        String query = String.format("SELECT number FROM %1$s WHERE number IN (%2$s) ORDER BY number",
                tableName, join(numbers));

        Statement stmt = null;
        ResultSet rs = null;

        try {
            if (log.isTraceEnabled()) {
                log.trace("executing SQL: " + query);
            }

            stmt = conn.createStatement();
            rs = stmt.executeQuery(query);
            while(rs.next()) {
                // Right-trimmed so trailing spaces in the stored value don't block the exact
                // compareTo match against the trimmed input number.
                String dncNumber = StrUtils.rtrim(rs.getString(1));
                if (log.isTraceEnabled()) {
                    log.trace("result: " + dncNumber);
                }
                // One hit marks every number field holding that value, so a number repeated in two
                // fields is flagged in both.
                for (int i = 0; i < CRMRecordValue.NUMBER_FIELDS.length; i++) {
                    String number = StrUtils.trim(checkFor.getField(CRMRecordValue.NUMBER_FIELDS[i]));
                    if (number != null && number.length() > 0 && number.compareTo(dncNumber) == 0) {
                        result.setNumberDncStatus(i, true);
                        if (log.isTraceEnabled()) {
                            log.trace("number " + dncNumber + " in dnc");
                        }
                    }
                }
            }

        } finally {
            CRMTableImpl.closeResultSet(rs);
            CRMTableImpl.closeStatement(stmt);
        }
    }

    private static String join(Collection<String> items) {
        StringBuilder buf = new StringBuilder();
        for (String item : items) {
            if (buf.length() > 0) {
                buf.append(",");
            }
            buf.append(SqlUtil.quoteSQLString(item));
        }
        return buf.toString();
    }
}
