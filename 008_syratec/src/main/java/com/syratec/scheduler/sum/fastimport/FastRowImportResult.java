/*
 * Holds the per-row outcome of a fast import: the key values, any trouble kind, what was done to
 * the CRM record and the list, and the match count. toString renders it compactly. For example,
 * keys a and b with a CRM insert and a list insert give 'a', 'b', CRM+, List+, followed by the
 * warning's debug text when one is present.
 */
package com.syratec.scheduler.sum.fastimport;

import com.syratec.scheduler.sum.RowTroubleKind;

import java.util.List;

public class FastRowImportResult {

    public List<String> keys = null;
    public RowTroubleKind warning = null;
    public boolean crmInserted = false;
    public boolean crmUpdated = false;
    public boolean crmDeleted = false;
    public boolean listInserted = false;
    public boolean listDeleted = false;
    public boolean relaunchNeeded = false;
    public long rowsMatched = 0;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if( keys != null ) {
            for( String key : keys ) {
                if( sb.length() > 0 ) {
                    sb.append(", ");
                }
                sb.append('\'');
                sb.append(key);
                sb.append('\'');
            }
        }
        formatSection(sb, "CRM", crmInserted, crmUpdated, crmDeleted);
        formatSection(sb, "List", listInserted, false, listDeleted);
        if( warning != null ) {
            if( sb.length() > 0 ) {
                sb.append(", ");
            }
            sb.append(warning.toDebugString());
        }
        return sb.toString();
    }

    /**
     * Appends nothing when all flags are false. Otherwise it appends the name followed by + for
     * insert, * for update and - for delete, in that order. The list section is passed false for
     * update, so it never shows *.
     */
    private static void formatSection(StringBuilder dest, String name, boolean ins, boolean upd, boolean del) {
        if( ins || upd || del ) {
            if( dest.length() > 0 ) {
                dest.append(", ");
            }
            dest.append(name);
            if( ins ) {
                dest.append('+');
            }
            if( upd ) {
                dest.append('*');
            }
            if( del ) {
                dest.append('-');
            }
        }
    }
}
