/*
 * Adds session-limit INT columns. In the main database it adds two to extents, with default 100.
 * In the customer database it adds four to pd_campaign: session maximums with default 100 and
 * utilization thresholds with default 80. Both factories mark their updater with skipForNewDomain.
 */
package com.syratec.inf.ejb.updates.ewf;

import com.syratec.inf.ejb.updates.ColType;
import com.syratec.inf.ejb.updates.ColumnUpdater;
import com.syratec.inf.ejb.updates.CompositeUpdater;
import com.syratec.inf.ejb.updates.Updater;

public class EwfAddNewColumnsUpdater extends CompositeUpdater {

    /**
     * The flag selects which database's columns are added; each instance only handles one
     * database.
     */
    private EwfAddNewColumnsUpdater(boolean isForMainDb) {
        if (isForMainDb) {
            add(new ColumnUpdater("extents", "max_uwf_sessions", ColType.INT, 100));
            add(new ColumnUpdater("extents", "max_vivr_sessions", ColType.INT, 100));
        } else {
            add(new ColumnUpdater("pd_campaign", "max_number_uwf_sessions", ColType.INT, 100));
            add(new ColumnUpdater("pd_campaign", "max_number_vivr_sessions", ColType.INT, 100));

            add(new ColumnUpdater("pd_campaign", "vivr_session_utilization_threshold", ColType.INT, 80));
            add(new ColumnUpdater("pd_campaign", "uwf_session_utilization_threshold", ColType.INT, 80));
        }
    }

    public static Updater createForMainDb() {
        return new EwfAddNewColumnsUpdater(true).skipForNewDomain();
    }

    public static Updater createForCustomerDb() {
        return new EwfAddNewColumnsUpdater(false).skipForNewDomain();
    }
}
