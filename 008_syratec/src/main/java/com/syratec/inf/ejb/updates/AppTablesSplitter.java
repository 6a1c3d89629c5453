/*
 * Copies the app_aux_entity, app_schedule and app_task rows belonging to one partition from the
 * main database into a customer database. run first inspects the customer schema: it drops any of
 * the three names that exist as views and creates missing tables from the main database's own
 * CREATE TABLE text. It then calls pumpData once per query. pumpData takes the column list from
 * the customer table, selects those columns from the main database for the partition, and inserts
 * each row through a prepared statement that tolerates key clashes. The caller supplies both
 * connections, and this class never closes them.
 */
package com.syratec.inf.ejb.updates;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class AppTablesSplitter {
    /**
     * Each sql* fragment is a FROM/JOIN/WHERE tail with one placeholder for the partition id. The
     * matching prefix* is the alias whose columns are selected from it.
     */
    private static final String sqlAppSchedule = " from app_schedule s where s.partition_fk=?";
    private static final String prefixAppSchedule = "s";
    private static final String sqlAppTask = " from app_task t "
            + " join app_schedule s on t.app_schedule_fk = s.id and s.partition_fk=?";
    private static final String prefixAppTask = "t";
    /**
     * Here aux entities are reached through tasks, while sqlAppAux2 reaches them directly through
     * schedules. An entity used by several tasks comes back once per task.
     */
    private static final String sqlAppAux = " from app_schedule s "
            + "  join app_task t on t.app_schedule_fk = s.id "
            + "  join app_aux_entity e on e.id = t.app_aux_entity_fk"
            + " where s.partition_fk = ? ";
    private static final String prefixAppAux = "e";
    private static final String sqlAppAux2 = " from app_schedule s"
            + " join app_aux_entity e on e.id = s.app_aux_entity_fk"
            + " where s.partition_fk = ? ";
    private static final String prefixAppAux2 = "e";
    private long partitionId;
    private Connection mainConn;
    private Connection custConn;

    public AppTablesSplitter( long partitionId, Connection mainConn, Connection custConn ) {
        this.mainConn = mainConn;
        this.custConn = custConn;
        this.partitionId = partitionId;
    }

    /**
     * Remembers the column count of the source result set so each row can be bound without
     * rereading its metadata.
     */
    private class TransferRow {
        private int fieldsInMetadata;

        public TransferRow( ResultSetMetaData md ) throws SQLException {
            fieldsInMetadata = md.getColumnCount();
        }

        public void transfer( ResultSet rs, PreparedStatement ps ) throws SQLException {
            // Copies as many columns as both the row and the statement parameters allow
            int fieldsInPreparedStatement = ps.getParameterMetaData().getParameterCount();
            // Values are bound by position, so the select list and the insert column list must
            // share one order. constructSqlFragments ensures this by building both from a single
            // metadata walk.
            for( int j = 1; j <= Math.min( fieldsInMetadata, fieldsInPreparedStatement ); j++ ) {
                ps.setObject( j, rs.getObject( j ) );
            }
        }
    }

    public void run() throws Exception {
        Statement stmt = custConn.createStatement();
        Statement mainstmt = mainConn.createStatement();

        try {
            List<String> tablesPresent = new ArrayList<>();
            List<String> viewsPresent = new ArrayList<>();

            // execute show, scan present tables ( views )
            ResultSet rs = stmt.executeQuery( "show full tables like '%app%'" );
            // MySQL returns the name in column 1 and the type, BASE TABLE or VIEW, in column 2.
            // The LIKE pattern narrows the list to names containing app.
            while( rs.next() ) {
                String tableType = rs.getString( 2 );
                if( "BASE TABLE".equals( tableType ) ) {
                    tablesPresent.add( rs.getString( 1 ) );
                } else if( "VIEW".equals( tableType ) ) {
                    viewsPresent.add( rs.getString( 1 ) );
                }
            }
            rs.close();

            for( String tableName : new String[]{"app_aux_entity", "app_task", "app_schedule"} ) {
                // A view with one of these names is dropped first. Because it was never recorded
                // as a base table, the next check then creates the real table in its place.
                if( viewsPresent.contains( tableName ) ) {
                    stmt.executeUpdate( "drop view " + tableName );
                }
                if( !tablesPresent.contains( tableName ) ) {
                    // create tables using show create
                    createLike( tableName );
                }
            }

            // populate data into these tables
            pumpData( "app_aux_entity", sqlAppAux, prefixAppAux );
            // Runs after the task-based pass, so an entity already copied hits the duplicate-key
            // clause instead of failing.
            pumpData( "app_aux_entity", sqlAppAux2, prefixAppAux2 );
            // Aux entities are copied before schedules, and schedules before tasks, following the
            // join columns: tasks point at schedules, and both point at aux entities.
            pumpData( "app_schedule", sqlAppSchedule, prefixAppSchedule );
            pumpData( "app_task", sqlAppTask, prefixAppTask );
        } finally {
            closeStatement( mainstmt );
            closeStatement( stmt );
        }
    }

    /**
     * Reads column 2 of SHOW CREATE TABLE from the main database, which holds the full DDL, and
     * runs it unchanged on the customer connection. The copy therefore gets the main table's
     * columns, keys and options.
     */
    private void createLike( String tableName ) throws SQLException {
        final Statement mainStmt = mainConn.createStatement();
        String createSchSql = null;
        ResultSet rs = null;
        try {
            rs = mainStmt.executeQuery( "show create table " + tableName );
            if( rs.next() ) {
                createSchSql = rs.getString( 2 );
            }
        } finally {
            closeRS( rs );
            closeStatement( mainStmt );
        }

        Statement custStmt = null;

        try {
            custStmt = custConn.createStatement();
            custStmt.executeUpdate( createSchSql );
        } finally {
            closeStatement( custStmt );
        }
    }

    /**
     * The customer table decides which columns are copied. A column present only in the main table
     * is not selected, while a column missing from the main table makes the select fail.
     */
    private void pumpData( String tableName, String sqlForInsert, String prefix ) throws SQLException {
        PreparedStatement mainPrepStmt = null;
        PreparedStatement stmtInsert = null;
        ResultSet rsPump = null;
        ResultSet rsExample = null;
        String[] sqlFragments = null;
        String sqlFinal = "select " + prefix + ".* " + sqlForInsert;

        try {
            // Queried only for its metadata, to learn the customer table's columns; its rows are
            // never read.
            stmtInsert = custConn.prepareStatement( "select * from " + tableName );
            rsExample = stmtInsert.executeQuery();

            // get insert sql construction fragments
            sqlFragments = constructSqlFragments( rsExample, prefix );

            // sql, select all rows from table with extra params

            sqlFinal = "select " + sqlFragments[ 0 ] + " " + sqlForInsert;
            mainPrepStmt = mainConn.prepareStatement( sqlFinal );
            mainPrepStmt.setLong( 1, partitionId );

            // read rows of the partition from the main db
            rsPump = mainPrepStmt.executeQuery();

            // ON DUPLICATE KEY UPDATE id=values(id) leaves an existing row's other columns
            // untouched. Rows returned more than once, or copied again on a rerun, therefore raise
            // no duplicate-key error.
            String insertTemplate = "insert into " + tableName + " ( " + sqlFragments[ 1 ] + " ) values ( " +
                    sqlFragments[ 2 ] + " ) on duplicate key update" + " id=values(`id`)";

            // close rs
            rsExample.close();
            rsExample = null;
            closeStatement( stmtInsert );

            // The same variable is reused for the insert after the metadata query is closed, and
            // the finally block closes it either way.
            stmtInsert = custConn.prepareStatement( insertTemplate );
            TransferRow transferRow = new TransferRow( rsPump.getMetaData() );
            while( rsPump.next() ) {
                transferRow.transfer( rsPump, stmtInsert );
                stmtInsert.execute();
            }
        } finally {
            closeRS( rsPump );
            closeStatement( mainPrepStmt );
            closeRS( rsExample );
            closeStatement( stmtInsert );
        }
    }

    /**
     * Walks the columns once and builds three parallel lists: index 0 feeds the select, index 1
     * the insert column list and index 2 the placeholders. Example: columns id and name with
     * prefix s give "s.id, s.name", "id, name" and "?, ?".
     */
    private String[] constructSqlFragments( ResultSet rs, String prefix ) throws SQLException {
        StringBuilder sbFields = new StringBuilder();
        StringBuilder sbFieldsPrefixed = new StringBuilder();
        StringBuilder sbParams = new StringBuilder();

        // list of prefixed fields for select
        // list of fields for insert
        // list of params ?, ?, ?, ...

        String[] result = {"fieldListForSelect", "fieldListForInsert", "paramList"};

        for( int i = 1; i <= rs.getMetaData().getColumnCount(); i++ ) {
            if( sbFields.length() > 0 ) {
                sbFields.append( ", " );
                sbParams.append( ", " );
                sbFieldsPrefixed.append( ", " );
            }
            sbFields.append( rs.getMetaData().getColumnName( i ) );
            sbFieldsPrefixed.append( prefix + "." );
            sbFieldsPrefixed.append( rs.getMetaData().getColumnName( i ) );
            sbParams.append( '?' );
        }

        result[ 0 ] = sbFieldsPrefixed.toString();
        result[ 1 ] = sbFields.toString();
        result[ 2 ] = sbParams.toString();

        return result;
    }

    /**
     * These close helpers ignore null and swallow any exception, so the cleanup in finally blocks
     * lets the original error propagate.
     */
    private void closeStatement( Statement stmt ) {
        if( stmt != null ) {
            try {
                stmt.close();
            } catch( Exception e ) {
            }
        }
    }

    private void closeRS( ResultSet rs ) {
        if( rs != null ) {
            try {
                rs.close();
            } catch( Exception e ) {
            }
        }
    }
}
