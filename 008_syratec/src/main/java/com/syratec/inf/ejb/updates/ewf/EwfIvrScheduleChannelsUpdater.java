/*
 * Rewrites the stored IVR schedule of every campaign in the domain that has one. Each schedule is
 * unmarshalled and every entry gets the voice channel enabled. For campaigns whose flags mark them
 * inbound, the default entry also gets visual, SMS, chat, email and case channels plus both
 * third-party options. The schedule is then marshalled and written back through the updatable
 * cursor of the select. Schedules that fail to parse or serialize are logged and left as stored.
 */
package com.syratec.inf.ejb.updates.ewf;

import com.syratec.cc.campaign.common.CampaignUtils;
import com.syratec.inf.ejb.updates.LocalDomainUpdater;
import com.syratec.ivr.scheduler.IvrSchedule;
import com.syratec.ivr.scheduler.ScheduleEntry;
import com.syratec.ivr.scheduler.ScheduleSerializer;
import com.google.common.base.Throwables;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.xml.bind.JAXBException;

public class EwfIvrScheduleChannelsUpdater extends LocalDomainUpdater {

    private EwfIvrScheduleChannelsUpdater() {
        super(false, true);
    }

    public static EwfIvrScheduleChannelsUpdater create() {
        return new EwfIvrScheduleChannelsUpdater();
    }

    @Override
    public void run() throws SQLException {
        String selectIvrSchedulesSql = "SELECT id, ivr_schedule, flags FROM pd_campaign WHERE domain_fk = ? AND ivr_schedule IS NOT NULL";

        // CONCUR_UPDATABLE lets updateSchedule write through the row the cursor is on.
        try (PreparedStatement statement = customerConn.prepareStatement(selectIvrSchedulesSql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE)) {
            statement.setLong(1, domain.domainId);
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    long campaignId = resultSet.getLong("id");
                    String scheduleStr = resultSet.getString("ivr_schedule");
                    long flags = resultSet.getLong("flags");

                    IvrSchedule schedule = parseScheduleFrom(scheduleStr);
                    // A null result means unmarshalling failed, so the row is skipped.
                    if (schedule != null) {
                        setVoiceEnabledToAllEntries(schedule);
                        if (CampaignUtils.isInbound(flags)) {
                            setAllChannelsEnabledToDefaultEntry(schedule, campaignId);
                        }

                        // Every parsed schedule is written back, even when no entry changed.
                        updateSchedule(schedule, resultSet);
                    }
                }
            }
        }
    }

    private static void setVoiceEnabledToAllEntries(IvrSchedule schedule) {
        for (int i = 0; i < schedule.getEntries().size(); i++) {
            ScheduleEntry scheduleEntry = schedule.getEntries().get(i);
            scheduleEntry.setVoiceChannelEnabled(true);
        }
    }

    /**
     * An empty schedule is only logged here. It is still written back by the caller.
     */
    private void setAllChannelsEnabledToDefaultEntry(IvrSchedule schedule, long campaignId) {
        if (schedule.getEntries().isEmpty()) {
            log.debug("Cannot migrate schedule: 0 entries are configured for campaign with id=" + campaignId);
            return;
        }

        ScheduleEntry defaultEntry;
        try {
            defaultEntry = schedule.getDefaultEntry();
        } catch (Exception e) {
            log.error("Cannot get default schedule entry for campaign with id=" + campaignId, e);
            // Any failure to get the default entry is rethrown unchecked, which ends run and
            // leaves the remaining campaigns unprocessed.
            throw Throwables.propagate(e);
        }
        defaultEntry.setVisualChannelEnabled(true);
        defaultEntry.setSmsChannelEnabled(true);
        defaultEntry.setChatChannelEnabled(true);
        defaultEntry.setChatOnline3rdPartyEnabled(true);
        defaultEntry.setEmailChannelEnabled(true);
        defaultEntry.setEmailOffline3rdPartyEnabled(true);
        defaultEntry.setCaseChannelEnabled(true);
    }

    /**
     * This relies on resultSet still being positioned on the campaign row the schedule was read
     * from.
     */
    private void updateSchedule(IvrSchedule schedule, ResultSet resultSet) throws SQLException {
        try {
            String scheduleStr = ScheduleSerializer.getInstance().marshall(schedule);
            resultSet.updateString("ivr_schedule", scheduleStr);
            resultSet.updateRow();

        } catch (JAXBException e) {
            // On a serialization failure updateRow is never called, so the stored schedule stays
            // unchanged.
            log.error("Could not serialize schedule", e);
        }
    }

    /**
     * Returns null when unmarshalling throws JAXBException.
     */
    private IvrSchedule parseScheduleFrom(String scheduleString) {
        IvrSchedule schedule = null;
        try {
            schedule = ScheduleSerializer.getInstance().unmarshall(scheduleString);

        } catch (JAXBException e) {
            log.error("Could not de-serialize schedule", e);
        }
        return schedule;
    }
}
