/*
 * Holds two per-partition updaters that migrate disposition notification data. They run on the
 * statements, connections, id factory, domain and log they inherit from LocalDomainUpdater.
 * EmailNotificationsUpdater first reads the domain's flags through mainStmt and turns them into
 * one default email flag mask. It then walks the partition's dispositions, inserting one email row
 * per disposition that has recipients or a reply-to. RemoveDeadReferenceFromIMNotificationsUpdater
 * runs only if some disposition has flag bit 17 set. It loads the partition's user ids, strips
 * unknown ids from each such disposition's serialized "imNotify" list and writes back only the
 * lists that changed. Both log any exception and rethrow it.
 */
package com.syratec.cc.campaign.disposition;

import com.syratec.inf.SqlUtil;
import com.syratec.inf.ejb.updates.LocalDomainUpdater;
import com.syratec.inf.interfaces.FlagsUtil;
import com.syratec.inf.interfaces.IdGen;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jboss.invocation.MarshalledValue;
import org.jboss.logging.Logger;

public class UpdateDispositions {
    /**
     * Keeps only the imNotify ids found in userIds and rewrites notify_map only when at least one
     * id was dropped. For example, imNotify [5, 7, 9] with userIds [5, 9] becomes [5, 9] and is
     * saved, while [5, 9] stays untouched. Duplicate ids that are present are kept as they are.
     */
    private static void removeDeadUserFromIMNotification(Logger log, Connection conn, Long dispId, Object notifyMapObj,
                                                         List<Long> userIds) throws Exception {
        // A null or non-MarshalledValue column value falls through to the "don't change" log and
        // is never written.
        if (notifyMapObj != null && notifyMapObj instanceof MarshalledValue) {
            boolean changed = false;
            // The deserialized map is changed in place, so its other keys are kept when it is
            // written back.
            Map<String, List<Long>> notifyMap = (Map<String, List<Long>>) ((MarshalledValue) notifyMapObj).get();
            List<Long> imNotifyList = notifyMap.get("imNotify");
            if (imNotifyList != null) {
                List<Long> imNewNotifyList = new ArrayList<>();
                for (Long item : imNotifyList) {
                    if (userIds.contains(item)) {
                        imNewNotifyList.add(item);
                    } else {
                        changed = true;
                    }
                }
                if (changed) {
                    notifyMap.put("imNotify", imNewNotifyList);
                    PreparedStatement stmtInsert = null;
                    try {
                        String sqlUpdateIMList = "Update pd_disposition set notify_map=? where id = ?";
                        if (log.isDebugEnabled())
                            log.debug("Going to execute sql query " + sqlUpdateIMList + " Disposition ID = " + dispId);
                        stmtInsert = conn.prepareStatement(sqlUpdateIMList);
                        // The value is re-wrapped in a MarshalledValue so the column keeps the
                        // same serialized form it was read in.
                        stmtInsert.setObject(1, new MarshalledValue(notifyMap));
                        stmtInsert.setLong(2, dispId);
                        stmtInsert.execute();
                        if (log.isDebugEnabled()) log.debug("Complete change of IM notification for disposition " + dispId);
                    } finally {
                        SqlUtil.close(stmtInsert);
                    }
                    // Returning here skips the "don't change" debug message, which is logged for
                    // every path that does not write.
                    return;
                }
            }
        }
        if (log.isDebugEnabled()) log.debug("Don't change IM notification for disposition " + dispId);
    }

    /**
     * Joins the trimmed emailNotify entries with ';' and inserts one email row holding that list,
     * the trimmed reply-to, the domain-derived flags and the disposition id. For example, ["  a ",
     * "b"] gives "a;b". send_to may be null when only a reply-to exists.
     */
    private static void convertEmailNotification(Logger log, Connection conn, IdGen idFactory,
                                                 long defaultEmailNotificationFlags,
                                                 long dispId, Object notifyMapObj, String replyTo) throws Exception {
        String emailSentTo = null;
        if (notifyMapObj != null && notifyMapObj instanceof MarshalledValue) {
            Map<String, List<String>> notifyMap = (Map<String, List<String>>) ((MarshalledValue) notifyMapObj).get();
            List<String> emailNotifyList = notifyMap.get("emailNotify");
            if (emailNotifyList != null) {
                StringBuilder emailSentToBuf = new StringBuilder();
                for (String item : emailNotifyList) {
                    // The separator goes only between items, so there is no leading or trailing
                    // ';'.
                    if (emailSentToBuf.length() > 0) {
                        emailSentToBuf.append(';');
                    }
                    emailSentToBuf.append(item.trim());
                }
                emailSentTo = emailSentToBuf.toString();
            }
        }

        if (replyTo != null) {
            replyTo = replyTo.trim();
        }
        // A row is skipped only when both values are empty. For example, an empty emailNotify list
        // gives "" and a reply-to of "  " trims to "", so nothing is inserted.
        if ((emailSentTo == null || emailSentTo.length() == 0)
                && (replyTo == null || replyTo.length() == 0)) {
            if (log.isDebugEnabled())
                log.debug("Skip email notification for disposition " + dispId);
            return;
        }
        // The id is taken only after the skip check, so skipped dispositions use up no "PDEmail"
        // ids.
        long emailId = idFactory.getIdFor("PDEmail");
        PreparedStatement stmtInsert = null;
        try {
            String sqlInsertEmail = "Insert into email (id, send_to, reply_to, flags, disposition_fk) Values(?,?,?,?,?)";
            if (log.isDebugEnabled())
                log.debug("Going to execute sql query " + sqlInsertEmail + " Disposition ID = " + dispId);
            stmtInsert = conn.prepareStatement(sqlInsertEmail);
            stmtInsert.setLong(1, emailId);
            stmtInsert.setString(2, emailSentTo);
            stmtInsert.setString(3, replyTo);
            stmtInsert.setLong(4, defaultEmailNotificationFlags);
            stmtInsert.setLong(5, dispId);
            stmtInsert.execute();
        } finally {
            SqlUtil.close(stmtInsert);
        }
    }

    /**
     * Builds the default email flag mask once per domain from the main database, then converts
     * every disposition of the domain's partition through the customer connection.
     */
    public static class EmailNotificationsUpdater extends LocalDomainUpdater {
        @Override
        public void run() throws Exception {
            ResultSet rs = null;
            try {
                log.info("Going to update email notifications for dispositions for partition " + domain.partitionId);
                long domainFlags;
                try {
                    // If there is no domain row, the method returns before touching any
                    // disposition.
                    String sqlSelectDomainFlags = "Select flags from domain where id = " + domain.domainId;
                    rs = mainStmt.executeQuery(sqlSelectDomainFlags);
                    if (log.isDebugEnabled()) log.debug("Going to execute sql query " + sqlSelectDomainFlags);
                    if (rs.next()) {
                        domainFlags = rs.getLong(1);
                    } else {
                        log.info("Skip update email notifications for dispositions for partition "
                                + domain.partitionId + " No domains.");
                        return;
                    }
                } finally {
                    SqlUtil.close(rs);
                    // Clearing rs stops the later finally from closing this already-closed result
                    // set again if the disposition query throws before rs is reassigned.
                    rs = null;
                }

                // map the domain's email notification flags onto the disposition notification flags
                long defaultEmailNotificationFlags = 0L;
                // Domain flags 18 to 21 map onto email flags 1 to 4. For example, a domain with
                // only 19 and 21 set yields a mask with only 2 and 4 set.
                if (FlagsUtil.isSet(domainFlags, 18)) {
                    defaultEmailNotificationFlags = FlagsUtil.set(defaultEmailNotificationFlags, 1);
                }
                if (FlagsUtil.isSet(domainFlags, 19)) {
                    defaultEmailNotificationFlags = FlagsUtil.set(defaultEmailNotificationFlags, 2);
                }
                if (FlagsUtil.isSet(domainFlags, 20)) {
                    defaultEmailNotificationFlags = FlagsUtil.set(defaultEmailNotificationFlags, 3);
                }
                if (FlagsUtil.isSet(domainFlags, 21)) {
                    defaultEmailNotificationFlags = FlagsUtil.set(defaultEmailNotificationFlags, 4);
                }
                try {
                    String sqlSelectDispositionInfo = "Select id, notify_map, reply_to from pd_disposition where partition_fk = "
                            + domain.partitionId;
                    if (log.isDebugEnabled()) log.debug("Going to execute sql query " + sqlSelectDispositionInfo);
                    // Each row is converted at once, and the inserts go through separate
                    // statements on customerConn while this result set stays open.
                    rs = customerStmt.executeQuery(sqlSelectDispositionInfo);
                    while (rs.next()) {
                        long dispId = rs.getLong(1);
                        Object sentTo = rs.getObject(2);
                        String replyTo = rs.getString(3);
                        convertEmailNotification(log, customerConn, customerIdFactory, defaultEmailNotificationFlags,
                                dispId, sentTo, replyTo);
                    }
                } finally {
                    SqlUtil.close(rs);
                }
            } catch (Exception e) {
                // Rows inserted before the failure are not undone by this method; the caller gets
                // the rethrown exception.
                log.error("Error while modifying disposition email notification tables: ", e);
                throw e;
            }
        }
    }

    /**
     * Skips the partition entirely unless some disposition has flag bit 17 set. Otherwise it
     * filters every such disposition's imNotify list against the partition's current user ids.
     */
    public static class RemoveDeadReferenceFromIMNotificationsUpdater extends LocalDomainUpdater {


        @Override
        public void run() throws Exception {
            if (log.isDebugEnabled()) log.debug("Attempting removeDeadReferenceFromIMNotifications");
            ResultSet rs = null;
            long partitionId = domain.partitionId;
            log.info("Going to update IM notifications for dispositions for partition " + partitionId);

            List<Long> userIds = null;

            try {
                try {
                    // The limit 1 probe only checks whether any matching disposition exists, so
                    // partitions without one never load their user list. A nonzero result of the
                    // bitwise AND counts as true.
                    String sqlSelectDispositionInfo = "Select disp.id from pd_disposition as disp where (disp.flags & (1<<17))  AND partition_fk = "
                            + partitionId + " limit 1";
                    if (log.isDebugEnabled()) log.debug("Going to execute sql query " + sqlSelectDispositionInfo);
                    rs = customerStmt.executeQuery(sqlSelectDispositionInfo);
                    if (rs.next()) {
                        // Closes the probe result before customerStmt is reused for the user-id
                        // query.
                        rs.close();
                        // userIds stays null only on the early-return path, so the second query
                        // below always receives a list.
                        userIds = new ArrayList<>();
                        String sqlSelectUserIds = "Select us.id from user as us where us.partition_fk = " + partitionId;

                        if (log.isDebugEnabled()) log.debug("Going to execute sql query " + sqlSelectUserIds);
                        rs = customerStmt.executeQuery(sqlSelectUserIds);
                        while (rs.next()) {
                            // A partition with no users gives an empty list, which makes every
                            // imNotify entry be dropped.
                            userIds.add(rs.getLong(1));
                        }
                    } else {
                        if (log.isDebugEnabled())
                            log.debug("Dispositions with IM list not found. Skip update for partition "
                                    + partitionId);
                        // Returning inside the try still runs the finally below, which closes the
                        // probe result.
                        return;
                    }
                } finally {
                    // Closes whichever result set is current, either the probe or the user-id
                    // query.
                    SqlUtil.close(rs);
                }
                try {
                    // Uses the same bit 17 filter as the probe but without the limit, so every
                    // matching disposition is visited.
                    String sqlSelectDispositionInfo = "Select disp.id, disp.notify_map from pd_disposition as disp where (disp.flags & (1<<17))  AND partition_fk = "
                            + partitionId;
                    if (log.isDebugEnabled()) log.debug("Going to execute sql query " + sqlSelectDispositionInfo);
                    rs = customerStmt.executeQuery(sqlSelectDispositionInfo);
                    while (rs.next()) {
                        long dispId = rs.getLong(1);
                        Object notifyMapObj = rs.getObject(2);
                        // Each disposition is handled separately, and its update goes through
                        // customerConn while this result set is still open.
                        removeDeadUserFromIMNotification(log, customerConn, dispId, notifyMapObj, userIds);
                    }
                } finally {
                    SqlUtil.close(rs);
                }
            } catch (Exception e) {
                // The exception is rethrown after logging, so dispositions already rewritten stay
                // changed and the caller sees the failure.
                log.error("Error while modifying disposition IM notification : ", e);
                throw e;
            }
        }
    }
}
