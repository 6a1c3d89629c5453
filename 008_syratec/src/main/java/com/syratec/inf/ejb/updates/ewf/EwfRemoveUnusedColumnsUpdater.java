/*
 * Drops the unused text-session columns: max_number_text_sessions and
 * text_session_utilization_threshold from pd_campaign in the customer database, or
 * num_text_sessions from extents in the main database. Both factories mark their updater with
 * skipForNewDomain.
 */
package com.syratec.inf.ejb.updates.ewf;

import com.syratec.inf.ejb.updates.CompositeUpdater;
import com.syratec.inf.ejb.updates.RemoveColumnUpdater;
import com.syratec.inf.ejb.updates.Updater;

public class EwfRemoveUnusedColumnsUpdater extends CompositeUpdater {

    private EwfRemoveUnusedColumnsUpdater() {
        add(new RemoveColumnUpdater("pd_campaign", "max_number_text_sessions"));
        add(new RemoveColumnUpdater("pd_campaign", "text_session_utilization_threshold"));
    }

    public static Updater createForMainDb() {
        return new RemoveColumnUpdater("extents", "num_text_sessions").skipForNewDomain();
    }

    public static Updater createForCustomerDb() {
        return new EwfRemoveUnusedColumnsUpdater().skipForNewDomain();
    }
}
