/*
 * Makes sure the main database has an event_type table with a default_paid_time column, then
 * writes one row per agent event type from UserEventValue.getTypes. Each row is written with
 * REPLACE, so an existing id is overwritten and a new one is inserted. The idx column records the
 * type's position in the list, starting at 0. Any failure is logged and rethrown.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.interfaces.UserEventValue;

import java.sql.SQLException;
import java.util.List;

/**
 * Update event_type table
 */
public class AuditEventsTableUpdater extends MainDBUpdater {
    private boolean updateSccValues = false;

    public AuditEventsTableUpdater() {
    }

    public AuditEventsTableUpdater( boolean updateSccValues ) {
        this.updateSccValues = updateSccValues;
    }

    @Override
    public void run() throws Exception {
        try {
            log.info( "Going to add event_type table" );
            mainStmt.executeUpdate( "create table IF NOT EXISTS event_type ( id bigint(20) NOT NULL PRIMARY KEY , " +
                            "name varchar(32) , idx bigint(20), default_paid_time tinyint not null default 0 )"
            );
            // Only this ALTER's SQLException is ignored; errors from the other statements still
            // reach the outer catch.
            try {
                // For installations where the event_type table exists without this column
                mainStmt.executeUpdate( "ALTER TABLE event_type ADD COLUMN default_paid_time tinyint not null " +
                        "default 0" );
            } catch( SQLException e ) {
                // Do nothing - it means column already exists
            }
            // Removes rows with id above 39 before the REPLACE pass, so only the ids that getTypes
            // lists remain above that point afterwards.
            if( updateSccValues ) {
                // delete SCC custom reasons
                mainStmt.executeUpdate( "DELETE FROM event_type WHERE id>39" );
            }

            List<UserEventValue.AgentEventTypeItem> eventTypeList = UserEventValue.getTypes();

            // prepare SQL
            String sql1 = "REPLACE INTO event_type (id, name, idx, default_paid_time) VALUES ";

            for( int i = 0; i < eventTypeList.size(); i++ ) {
                UserEventValue.AgentEventTypeItem v = eventTypeList.get( i );
                // isPaid is concatenated as true or false, which MySQL reads as 1 or 0 for the
                // tinyint column.
                mainStmt.executeUpdate( "REPLACE INTO event_type (id, name, idx, default_paid_time) VALUES ( " +
                        v.getId() + ", '" + v.getName() + "', " + i + ", " + v.isPaid() + ")" );
            }
        } catch( Exception e ) {
            log.error( "Error while adding data to event_type table:", e );
            throw e;
        }
    }
}
