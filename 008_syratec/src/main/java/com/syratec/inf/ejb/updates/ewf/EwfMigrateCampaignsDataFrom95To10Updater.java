/*
 * Migrates the customer database by three steps in order. The first derives each campaign's
 * max_number_vivr_sessions from its line count and vivr_max_number_lines percentage. The second
 * updates the IVR schedule channels. The third resets the applied version of stale IVR entries in
 * the domain's provisioning table. A separate main-database factory raises extents limits instead.
 */
package com.syratec.inf.ejb.updates.ewf;

import com.syratec.cc.conf.prvsn.sql.Definitions;
import com.syratec.cc.interfaces.EntityId;
import com.syratec.datamodel.entities.customer.ObjectEmbeddedId;
import com.syratec.inf.ejb.updates.CompositeUpdater;
import com.syratec.inf.ejb.updates.DBKind;
import com.syratec.inf.ejb.updates.LocalDomainQueryUpdater;
import com.syratec.inf.ejb.updates.LocalDomainUpdater;
import com.syratec.inf.ejb.updates.Updater;
import com.syratec.ivr.version.IvrUpdatesHolder;

public class EwfMigrateCampaignsDataFrom95To10Updater extends CompositeUpdater {

    private EwfMigrateCampaignsDataFrom95To10Updater() {
        // For example, num_lines 30 and vivr_max_number_lines 25 give CEIL(30 * 25 / 100) =
        // CEIL(7.5) = 8 sessions.
        add(new LocalDomainQueryUpdater(DBKind.CUSTOMER,
                 "UPDATE pd_campaign SET max_number_vivr_sessions=CEIL(num_lines * vivr_max_number_lines / 100) WHERE domain_fk = #DOMAIN_ID"));

        add(EwfIvrScheduleChannelsUpdater.create());

        add(new LocalDomainUpdater(false, true) {
            @Override
            public void run() throws Throwable {
                String prvsnAppliedItemsTable = Definitions.getPrvsnAppliedItemsTable(domain.domainId);
                // The LEFT JOIN keeps provisioning rows of IVR type whose script no longer exists
                // (ivr.id IS NULL) alongside scripts below the last major version. Both get
                // version 0.
                customerStmt.executeUpdate("UPDATE " + prvsnAppliedItemsTable + " prv " +
                                "LEFT JOIN ivr_script ivr  ON ivr.id = prv.entity_id AND ivr.domain_fk=" + domain.domainId +
                                " SET prv.version=" + 0L +
                                " WHERE prv.entity_type=" + ObjectEmbeddedId.getDbIdByEntityType(EntityId.EntityType.IVR) +
                                " AND (ivr.id IS NULL OR ivr.version < " + IvrUpdatesHolder.getLastMajorVersion() + ")"
                );
            }
        });
    }

    /**
     * For example, 80 plus 40 inbound lines gives 120, so max_vivr_sessions becomes 120. A total
     * of 90 fails the filter and keeps its current value.
     */
    public static Updater createForMainDb() {
        return new LocalDomainQueryUpdater(DBKind.MAIN,
                "UPDATE extents SET max_vivr_sessions=(num_inbound_lines+addl_inbound_lines) " +
                        "WHERE (num_inbound_lines+addl_inbound_lines)>100 AND account_fk = #ACCOUNT_ID").skipForNewDomain();
    }

    public static Updater createForCustomerDb() {
        return new EwfMigrateCampaignsDataFrom95To10Updater().skipForNewDomain();
    }
}
