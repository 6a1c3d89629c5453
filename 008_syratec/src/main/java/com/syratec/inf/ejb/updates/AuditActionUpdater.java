/*
 * Renames audit log actions in the main database. For each given action, the log_action row whose
 * metaname matches gets the action's current name. One prepared statement is reused for every
 * action, rows are updated in list order, and an action with no matching row changes nothing.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.logging.Action;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Class for changing service audit log event type names
 */
public class AuditActionUpdater extends MainDBUpdater {
    private final List<Action> actionList;

    /**
     * Copies the elements into its own list, so later changes to the caller's collection do not
     * change which actions are updated.
     */
    public AuditActionUpdater( Collection<Action> actionList ) {
        this.actionList = new ArrayList<>();
        this.actionList.addAll( actionList );
    }

    public AuditActionUpdater( Action... actionArray ) {
        this( Arrays.asList( actionArray ) );
    }

    @Override
    public void run() throws Exception {
        try( PreparedStatement stmt = mainConn.prepareStatement( "UPDATE log_action SET name = ? " +
                "WHERE metaname = ?" ) ) {
            for( Action action : actionList ) {
                stmt.setString( 1, action.getName() );
                stmt.setString( 2, action.getMetaName() );
                stmt.execute();
            }
        }
    }
}
