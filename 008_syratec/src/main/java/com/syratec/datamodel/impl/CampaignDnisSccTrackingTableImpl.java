/*
 * Records, in one table, which DNIS IDs are attached to or detached from each campaign. Campaign
 * update and removal events are turned into per-pair insert or delete actions, and each action is
 * written through trackRelation. Inbound campaigns are tracked through the added and removed DNIS
 * lists they carry. Outbound campaigns are tracked through a change of their SMS DNIS ID. The
 * static createTable and removeTable methods manage the table itself, either on a connection they
 * open from a DBInfo or on a Statement supplied by the caller.
 */
package com.syratec.datamodel.impl;

import com.syratec.cc.campaign.common.CampaignUtils;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.inf.DBInfo;
import com.syratec.inf.interfaces.DNISValue;
import com.syratec.util.FlagsUtil;
import com.google.common.annotations.VisibleForTesting;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Objects;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

/**
 * Tracks assignment of DNISs to inbound and outbound campaigns.
 *
 * <p>DNIS assginment to campaigns can be uniquely identified using combination of campaign and DNIS IDs; <i>ts</i> is the time of
 * the last change.</p>
 *
 */
public class CampaignDnisSccTrackingTableImpl extends CustomerTableImpl {

    private static final Logger LOG = Logger.getLogger(CampaignDnisSccTrackingTableImpl.class);

    public static final String TABLE_NAME = "pd_campaign_dnis_scc_tracking";

    /**
     * MySQL REPLACE deletes any existing row with the same (pd_campaign_fk, dnis_fk) primary key
     * before inserting, so each pair keeps exactly one row holding its latest action, with ts set
     * to the current epoch seconds.
     */
    @VisibleForTesting
    static final String REPLACE_QUERY =
            "REPLACE INTO `" + TABLE_NAME + "` (pd_campaign_fk, dnis_fk, deleted, ts) VALUES (?, ?, ?, UNIX_TIMESTAMP())";

    public CampaignDnisSccTrackingTableImpl(DBInfo dbInfo) {
        // Passes no ID generator, because rows here are keyed by the campaign and DNIS pair rather
        // than by a generated id.
        super(TABLE_NAME, dbInfo, null);
    }

    @Override
    protected Logger getLogger() {
        return LOG;
    }

    /**
     * Opens and closes its own connection; any failure is logged here and surfaces to the caller
     * as a CreateException with a fixed message.
     */
    public static void createTable(DBInfo dbInfo, boolean onlyIfNotExist) throws CreateException {
        try (
                Connection conn = getConnection(dbInfo);
                Statement stmt = conn.createStatement()) {
            createTable(stmt, onlyIfNotExist);
        } catch (Exception e) {
            LOG.error("Exception in createTable ", e);
            throw new CreateException("Could not create table");
        }
    }

    public static void createTable(Statement stmt, boolean onlyIfNotExist) throws SQLException {
        LOG.debug("Creating table " + TABLE_NAME);

        // With onlyIfNotExist false the statement fails if the table already exists; the composite
        // primary key is what lets REPLACE_QUERY overwrite a pair's previous state.
        StringBuilder query = new StringBuilder()
                .append("CREATE TABLE ").append(onlyIfNotExist ? "IF NOT EXISTS " : "")
                .append('`').append(TABLE_NAME).append("` (")
                .append("  `pd_campaign_fk` bigint(20) NOT NULL DEFAULT '0', ")
                .append("  `dnis_fk` bigint(20) NOT NULL DEFAULT '0', ")
                .append("  `deleted` tinyint(4) NOT NULL, ")
                .append("  `ts` bigint(20) NOT NULL DEFAULT '0', ")
                .append("  PRIMARY KEY (`pd_campaign_fk`,`dnis_fk`), ")
                .append("  KEY `ts_index` (`ts`)")
                .append("  ) ");

        stmt.execute(query.toString());
    }

    public static void removeTable(Statement stmt) throws SQLException {
        stmt.execute("DROP TABLE IF EXISTS `" + TABLE_NAME + "`");
        LOG.debug("Dropped table " + TABLE_NAME);
    }

    public static void removeTable(DBInfo dbInfo) throws RemoveException {
        try (
                Connection conn = getConnection(dbInfo);
                Statement stmt = conn.createStatement()) {
            removeTable(stmt);
        } catch (Exception e) {
            // Unlike createTable, the underlying exception is chained as the cause of the
            // RemoveException.
            throw (RemoveException) new RemoveException("Could not drop table " + TABLE_NAME).initCause(e);
        }
    }

    /**
     * Each constant's code is the value that trackRelation writes into the deleted column.
     */
    enum Action {

        /**
         * DNIS has been added to campaign, deleted==-1 in {@link #TABLE_NAME}
         */
        INSERT(-1),

        /**
         * deleted==0 in {@link #TABLE_NAME}
         */
        UPDATE(0),

        /**
         * DNIS has been removed from campaign, deleted==1 in {@link #TABLE_NAME}
         */
        DELETE(1);

        private byte code;

        Action(int code) {
            // The narrowing cast is lossless because every code here is -1, 0 or 1.
            this.code = (byte) code;
        }

        public byte code() {
            return code;
        }
    };

    /**
     * Handles update for inbound or outbound campaign; updates {@link #TABLE_NAME} table.
     *
     * @param oldCampaignValue state before the update
     * @param newCampaignValue state after the update
     */
    public void onCampaignUpdated(PDCampaignValue oldCampaignValue, PDCampaignValue newCampaignValue) {
        LOG.debugf("onCampaignUpdated(%s, %s)", formatCampaign(oldCampaignValue), formatCampaign(newCampaignValue));
        // Both states are needed; if either one is null, nothing is tracked.
        if (oldCampaignValue == null || newCampaignValue == null) {
            return;
        }
        // Direction is judged from the new state only; a campaign that CampaignUtils classifies as
        // neither inbound nor outbound is ignored.
        if (CampaignUtils.isInbound(newCampaignValue)) {
            onInboundCampaignUpdated(oldCampaignValue, newCampaignValue);
        } else if (CampaignUtils.isOutbound(newCampaignValue)) {
            onOutboundCampaignUpdated(oldCampaignValue, newCampaignValue);
        }
    }

    /**
     * Uses the added and removed DNIS lists carried by the new state instead of comparing old
     * against new, so the old state is not read here.
     */
    private void onInboundCampaignUpdated(PDCampaignValue oldCampaignValue, PDCampaignValue newCampaignValue) {
        for (DNISValue dnis : newCampaignValue.getAddedDNISs()) {
            trackInsertion(newCampaignValue.getId(), dnis.getId());
        }
        for (DNISValue dnis : newCampaignValue.getRemovedDNISs()) {
            trackDeletion(newCampaignValue.getId(), dnis.getId());
        }
    }

    private void onOutboundCampaignUpdated(PDCampaignValue oldCampaignValue, PDCampaignValue newCampaignValue) {
        // For example, an old SMS DNIS of 5 and a new one of 7 write (id, 5, deleted=1) and then
        // (id, 7, deleted=-1); going from null to 7 writes only the insertion, and an unchanged
        // value writes nothing.
        if (!Objects.equals(oldCampaignValue.getSmsDnisId(), newCampaignValue.getSmsDnisId())) {
            if (oldCampaignValue.getSmsDnisId() != null) {
                trackDeletion(oldCampaignValue.getId(), oldCampaignValue.getSmsDnisId());
            }
            if (newCampaignValue.getSmsDnisId() != null) {
                trackInsertion(newCampaignValue.getId(), newCampaignValue.getSmsDnisId());
            }
        }
    }

    /**
     * Removes reference to given campaign (inbound or outbound)
     *
     * @param campaign
     */
    public void onCampaignRemoved(PDCampaignValue campaign) {
        LOG.debugf("onCampaignRemoved(%s)", formatCampaign(campaign));
        if (campaign == null || campaign.getId() == null) {
            return;
        }
        // Rows are kept with deleted=1 rather than dropped, so a removal stays visible with its
        // timestamp.
        for (DNISValue dnis : campaign.getDNISs()) {
            trackDeletion(campaign.getId(), dnis.getId());
        }
        if (campaign.getSmsDnisId() != null) {
            trackDeletion(campaign.getId(), campaign.getSmsDnisId());
        }
    }

    public void trackInsertion(Long campaignId, Long dnisId) {
        trackRelation(campaignId, dnisId, Action.INSERT);
    }

    public void trackDeletion(Long campaignId, Long dnisId) {
        trackRelation(campaignId, dnisId, Action.DELETE);
    }

    /**
     * Null IDs are skipped silently. SQL and naming failures are logged and swallowed, so callers
     * never learn whether the write succeeded.
     */
    private void trackRelation(Long campaignId, Long dnisId, Action action) {
        if (campaignId == null || dnisId == null) {
            return;
        }
        try (
                Connection conn = getConnection();
                PreparedStatement stmt = conn.prepareStatement(REPLACE_QUERY)) {
            stmt.setLong(1, campaignId);
            stmt.setLong(2, dnisId);
            stmt.setByte(3, action.code());
            // MySQL reports 1 when the pair is new and 2 when an existing row was replaced.
            int rowCount = stmt.executeUpdate();
            LOG.debugf("Replace into %s (campaignId=%d, dnisId=%d, deleted=%d): %d", TABLE_NAME, campaignId, dnisId, action.code(), rowCount);
        } catch (NamingException | SQLException ex) {
            LOG.error("", ex);
        }
    }

    /**
     * Used only to build debug log text; a null campaign renders as "PDCampaignValue {null}".
     */
    private static String formatCampaign(PDCampaignValue campaign) {
        StringBuilder s = new StringBuilder("PDCampaignValue {");
        if (campaign == null) {
            s.append("null");
        } else {
            s.append("id=").append(campaign.getId());
            s.append("type=").append(formatCampaignType(campaign));
            s.append("smsDnisId").append(campaign.getSmsDnisId());
            s.append("DNISs=").append(Arrays.toString(campaign.getDNISs()));
            s.append("addedDNISs=").append(campaign.getAddedDNISs());
            s.append("removedDNISs=").append(campaign.getRemovedDNISs());
        }
        return s.append("}").toString();
    }

    private static Object formatCampaignType(PDCampaignValue campaign) {
        // Flag 19 is tested first, so a value with both flags set is shown as inbound.
        if (FlagsUtil.isSet(campaign.getFlags(), 19)) {
            return "inbound";
        }
        if (FlagsUtil.isSet(campaign.getFlags(), 27)) {
            return "outbound";
        }
        return "unexpected";
    }

}
