/*
 * Lists every CDR row kind and turns that list into per-owner CREATE and DROP statements, run on a
 * caller-supplied Statement. Each bulk method walks getValueKinds in array order, logs each
 * failing statement and carries on, so one bad table does not stop the rest. The constructor hands
 * the same kind list to DBWritingManager for one owner.
 */
package com.syratec.inf.cdr.db;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;

import org.jboss.logging.Logger;

public class CDRDBWritingManager extends DBWritingManager {
    /**
     * Builds a fresh array on each call. Its 22 kinds fix both the table creation order and what
     * the writing manager handles, so a new row class gets a table only if it is added here.
     */
    public static ValueKind[] getValueKinds() {
        return new ValueKind[] {
            ACDParticipantDBValue.kind,
            ACDParticipantSkillDBValue.kind,
            AgentParticipantDBValue.kind,
            CommentsDBValue.kind,
            IVRParticipantDBValue.kind,
            IVRBranchDBValue.kind,
            IVRModuleDBValue.kind,
            ParticipantDBValue.kind,
            ParticipantQosDBValue.kind,
            PSTNParticipantDBValue.kind,
            SegmentDBValue.kind,
            SegmentEventDBValue.kind,
            SessionDBValue.kind,
            WorksheetDBValue.kind,
            WorksheetItemDBValue.kind,
            CustomCallFieldDBValue.kind,
            CDRParticipantVmsDBValue.kind,
            CallSurveyDBValue.kind,
            TextParticipantDBValue.kind,
            PreviewDataDBValue.kind,
            DispositionInfoDBValue.kind,
            DialResultDBValue.kind,
        };
    }

    public static Collection<String> getCreateTableSQLs(long ownerId) {
        ArrayList<String> list = new ArrayList<String>();

        for(ValueKind kind: getValueKinds()) {
            list.add(kind.getCreateTableSQL(ownerId));
        }
        return list;
    }

    public static Collection<String> getDropTableSQLs(long ownerId) {
        ArrayList<String> list = new ArrayList<String>();

        for(ValueKind kind: getValueKinds()) {
            list.add(kind.getDropTableSQL(ownerId));
        }
        return list;
    }

    /**
     * Returns true only if every statement succeeded; with 22 kinds and one failure, the other 21
     * still run and the result is false.
     */
    public static boolean createTables(Statement stmt, long ownerId, Logger log) {
        boolean error = false;
        for(String sql: getCreateTableSQLs(ownerId)) {
            try {
                stmt.executeUpdate(sql);
            }
            catch (Exception ex) {
                log.error("Exception while creating table: SQL = " + sql, ex);
                error = true;
            }
        }
        return !error;
    }

    /**
     * Creates one kind's table and returns false after logging if the statement throws.
     */
    public static boolean createTable(ValueKind kind, Statement stmt, long ownerId, Logger log) {
        String sql = kind.getCreateTableSQL(ownerId);
        try {
            stmt.executeUpdate(sql);
        }
        catch (Exception ex) {
            log.error("Exception while creating table: SQL = " + sql, ex);
            return false;
        }
        return true;
    }

    /**
     * Same failure handling as createTables: log, continue, and return false if any drop failed.
     */
    public static boolean dropTables(Statement stmt, long ownerId, Logger log) {
        boolean error = false;
        for(String sql: getDropTableSQLs(ownerId)) {
            try {
                stmt.executeUpdate(sql);
            }
            catch (Exception ex) {
                log.error("Exception while dropping table: SQL = " + sql, ex);
                error = true;
            }
        }
        return !error;
    }

    public CDRDBWritingManager(long ownerId, DBUpdater dbUpdater, Logger aLog) {
        super(ownerId, dbUpdater, getValueKinds(),  aLog);
    }
}
