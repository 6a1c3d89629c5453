/*
 * Runs one transcript export fill pass for a domain: it marks rows for export in the multi-channel
 * transcripts export table, first for the last two hours, then day by day backwards through older
 * sessions. process() reads per-campaign export flags, fills the recent window, then asks the
 * service whether this fill should take over the daily backfill from an earlier fill. The backfill
 * stops at the deadline periodEnd and records recoveryTs so a later fill can resume there.
 * Timestamps and counters are volatile so another thread can read getStatus() or the recovery
 * pointer while run() is in progress.
 */
package com.syratec.filetransfer.scc;

import com.syratec.cc.interfaces.CustomerSettingsLocal;
import com.syratec.cc.interfaces.CustomerSettingsUtil;
import com.syratec.cc.interfaces.DomainFtpValue;
import com.syratec.cc.interfaces.DomainSettingsLocal;
import com.syratec.cc.interfaces.DomainSettingsUtil;
import com.syratec.cc.interfaces.PDCampaignLocal;
import com.syratec.datamodel.impl.MultiChannelTranscriptsExportTableImpl;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.core.pathPattern.TranscriptsExportXMLConfig;
import com.syratec.inf.fileTransfer.util.FTUtil;
import com.syratec.util.CustomerLocalHomes;
import com.syratec.util.FlagsUtil;
import com.syratec.util.XMLConfig;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class TranscriptExportFill implements Runnable {
    private static final Logger LOG = Logger.getLogger(TranscriptExportFill.class);

    /**
    * Non-configurable.
    */
    private static final int BATCH_SIZE = 40;

    /**
     * 7,200,000 ms for the recent window; the daily step is 86,400,000 ms.
     */
    public static final long RECENT_INTERVAL_MS = 2 * 3600_000L;
    public static final long DAILY_INTERVAL_MS = 24 * 3600_000L;

    private final TranscriptExportService transcriptExportService;
    private final long domainId;
    /**
     * Deadline in epoch milliseconds; a later fill may push it out through setPeriodEnd() while
     * this one is still running.
     */
    private volatile long periodEnd;

    /**
     * Map of campaignId -> campaign Flags2
     */
    private volatile Map<Long, Long> campaignFlags2 = null;
    /**
     * Start time of this fill; both the recent window and the first daily window end here.
     */
    private final long initTs;
    private volatile long curTs = 0;
    private volatile Long minSessionEndTime = null;

    // Track timestamps to get the recovery pointer
    private volatile long recoveryTs = 0;
    /**
     * Set when the backfill finishes or finds no data; a later fill reads it as zero to mean this
     * one is still running.
     */
    private volatile long completedTs = 0;
    /**
     * Set when run() ends, success or error; getStatus() uses it for total duration.
     */
    private volatile long endTs = 0;

    private volatile String msg = "";

    // Statistics
    private volatile long nRecent = -1L;
    private volatile long nFull = -1L;
    private volatile long recentFinishedTs = 0;

    public TranscriptExportFill(TranscriptExportService transcriptExportService, long domainId, long periodEnd) {
        this.transcriptExportService = transcriptExportService;
        this.periodEnd = periodEnd;
        this.domainId = domainId;
        this.initTs = System.currentTimeMillis();
    }

    @Override
    public void run() {
        try {
            msg = process();
        } catch (FinderException | XMLConfig.XMLConfigException | NamingException | SQLException e) {
            LOG.error("run() D" + domainId + " exception in process()", e);
            msg = "ERROR \"" + trim(e.getMessage()) + "\"";
        } catch (RuntimeException re) {
            LOG.error("run() D" + domainId + " RuntimeException in process()", re);
            msg = "ERROR  \"" + trim(re.toString()) + "\"";
        }
        endTs = System.currentTimeMillis();
        LOG.info(getStatus());
    }

    protected String process() throws FinderException, XMLConfig.XMLConfigException, NamingException, SQLException {
        // Each return value of process() becomes msg in run(), so these strings are the final
        // status text.
        msg = "INIT";
        campaignFlags2 = readCampaignFlags2();
        // null means neither extents flag 41 nor 42 is set; an empty map means no campaign has any
        // export flag set.
        if (campaignFlags2 == null) {
            return "Not a text acc";
        }
        if (campaignFlags2.isEmpty()) {
            return "NONE";
        }

        MultiChannelTranscriptsExportTableImpl mcteTable = transcriptExportService.getTranscriptExportCache(domainId).getMultiChannelTranscriptsExportTable();

        msg = "Running";
        // The recent two-hour window is always filled first, before any coordination with an
        // earlier daily fill.
        nRecent = fillIdsForExport(mcteTable, initTs - RECENT_INTERVAL_MS, initTs);
        recentFinishedTs = System.currentTimeMillis();
        // If the recent window used up the time, the backfill is skipped and no recovery pointer
        // is set.
        if (recentFinishedTs >= periodEnd) {
            return "Timeout";
        }

        // A result of 0 or less means another fill owns the backfill or it needs no resuming, so
        // this fill ends here with OK.
        curTs = continueDailyFill();
        if (curTs <= 0) {
            return "OK";
        }

        try {
            // Oldest session end time in the table; null means the table has no rows to backfill.
            minSessionEndTime = mcteTable.getMinSessionEndTime();
            if (minSessionEndTime == null) {
                completedTs = System.currentTimeMillis();
                return "No data";
            }
            nFull = 0;
            // Example: with minSessionEndTime three and a half days before curTs, the windows
            // ending at curTs, curTs minus one day, minus two days and minus three days are
            // filled, and the loop stops after four passes.
            while (curTs > minSessionEndTime) {
                nFull += fillIdsForExport(mcteTable, curTs - DAILY_INTERVAL_MS, curTs);
                if (System.currentTimeMillis() >= periodEnd) {
                    // The window ending at curTs may be only partly filled, so recovery restarts
                    // at that same window.
                    recoveryTs = curTs;
                    return "Expired";
                } else {
                    curTs -= DAILY_INTERVAL_MS;
                }
            }
            completedTs = System.currentTimeMillis();
            return "DONE";
        } catch (NamingException | SQLException | RuntimeException e) {
            // On failure the current window end is kept as the recovery point.
            recoveryTs = curTs;
            LOG.error("Exception during full multi_channel_data scan", e);
            return "Error \"" + trim(e.getMessage()) + "\"";
        }
    }

    /**
     * Read domain and campaign flags from DB.
     * <p>
     * Return null if the account has no text channels enabled.
     */
    protected Map<Long, Long> readCampaignFlags2() throws FinderException, XMLConfig.XMLConfigException {
        if (campaignFlags2 != null) {
            return campaignFlags2;
        }

        HashMap<Long, Long> campaignFlags2local = new HashMap<>();

        Long extentsId = transcriptExportService.getTranscriptExportCache(domainId).getExtentsId();
        Long flags = LocalHomes.getExtentsHome(false).findByPrimaryKey(extentsId).getFlags();
        // Without either flag the account is not treated as text-capable, and process() stops with
        // "Not a text acc".
        if (! FlagsUtil.isSetAny(flags, 41, 42)) {
            return null; // Hard fail
        }

        Long partitionId = transcriptExportService.getTranscriptExportCache(domainId).getTenantId();
        DomainSettingsLocal domainSettingsLocal = DomainSettingsUtil.getLocalHome(partitionId).findByDomainId(domainId);
        DomainFtpValue domainFtpValue = new DomainFtpValue();
        TranscriptsExportXMLConfig xmlConfig = new TranscriptsExportXMLConfig(domainSettingsLocal.getSettings());
        xmlConfig.fillDomainFtpValue(domainFtpValue);

        CustomerSettingsLocal customerSettingsLocal = CustomerSettingsUtil.getCustomerSettingsLocalHome(partitionId).findByDomainId(domainId);
        FTCredentials domainTranscriptsCredentials = customerSettingsLocal.getTranscriptsCredentials();

        // dFlags2 holds the domain-level export bits; it stays 0 when the domain has no transcript
        // credentials.
        long dFlags2 = 0;
        long flagsOrAll = 0;
        boolean domainCredentialNonEmpty = FTUtil.isCredentialNonEmpty(domainTranscriptsCredentials);
        if (domainCredentialNonEmpty) {
            dFlags2 = FlagsUtil.setFlags2(dFlags2, domainFtpValue.isExportChatTranscripts(), 69);
            dFlags2 = FlagsUtil.setFlags2(dFlags2, domainFtpValue.isExportEmailTranscripts(), 70);
            dFlags2 = FlagsUtil.setFlags2(dFlags2, domainFtpValue.isExportSocialTranscripts(), 71);
            // Key 0 stands for the domain itself; fillIdsForExport() reads it back to decide on
            // the optimized path.
            campaignFlags2local.put(0L, dFlags2);
            flagsOrAll = dFlags2;
        }

        for (PDCampaignLocal pdCampaignLocal : CustomerLocalHomes.getPDCampaignHome(partitionId).findByDomainId(domainId)) {
            // A campaign is included when either the domain or the campaign has non-empty
            // transcript credentials.
            if (domainCredentialNonEmpty || FTUtil.isCredentialNonEmpty(pdCampaignLocal.getTranscriptsCredentials())) {
                long flags2 = pdCampaignLocal.getFlags2();
                long fflags2 = 0;
                // When flags2 bit 68 is set, the campaign keeps its own export bits; otherwise it
                // inherits the domain bits.
                if (FlagsUtil.isSet2(flags2, 68)) {
                    // masks of flags2 bits 69, 70 and 71
                    fflags2 = fflags2 | (flags2 & 0x20L);
                    fflags2 = fflags2 | (flags2 & 0x40L);
                    fflags2 = fflags2 | (flags2 & 0x80L);
                } else {
                    fflags2 = dFlags2;
                }
                campaignFlags2local.put(pdCampaignLocal.getId(), fflags2);
                flagsOrAll |= fflags2;
            }
        }

        // flagsOrAll is the OR of every included entry, so a map whose entries are all 0 is
        // returned as empty and process() reports NONE.
        if (flagsOrAll != 0) {
            return campaignFlags2local;
        } else {
            return new HashMap<>();
        }
    }

    /**
     * Decides whether this fill should do the daily backfill and from which timestamp, returning 0
     * when it should not. A positive start time is returned only when registerDailyFill() accepts
     * this fill in place of the earlier one.
     */
    protected long continueDailyFill() {
        Long domainIdLong = domainId;

        TranscriptExportFill other = transcriptExportService.getDailyFill(domainIdLong);
        long result = 0;

        if (other == null) { // no previous daily fill
            result = initTs;
        } else if (configChanged(other)) {
            result = initTs;
        } else if (other.getRecoveryTs() > 0) { // previous fill stopped early
            result = other.getRecoveryTs(); // so let's recover.
        } else if (other.getCompletedTs() <= 0) { // previous fill still running
            other.setPeriodEnd(this.periodEnd); // extend its deadline
        }

        if (result > 0 && transcriptExportService.registerDailyFill(domainIdLong, other, this)) {
            return result;
        } else {
            return 0L;
        }
    }

    protected void setCampaignFlags2(Map<Long, Long> campaignFlags2) {
        this.campaignFlags2 = campaignFlags2;
    }

    protected Map<Long,Long> getCampaignFlags2() {
        return this.campaignFlags2;
    }

    /**
     * Compares both maps in both directions, so a key present in only one map, or a differing
     * value, counts as a change; a key missing from the other map reads as null and never equals a
     * value.
     */
    protected boolean configChanged(TranscriptExportFill other) {
        if (other == null) {
            return true;
        }
        Map<Long,Long> campaignFlags2other = other.getCampaignFlags2();
        for (Map.Entry<Long, Long> e : campaignFlags2.entrySet()) {
            if (! e.getValue().equals(campaignFlags2other.get(e.getKey())) ) {
                return true;
            }
        }
        for (Map.Entry<Long, Long> e : campaignFlags2other.entrySet()) {
            if (! e.getValue().equals(campaignFlags2.get(e.getKey())) ) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only when every entry, including the domain entry 0, equals the domain flags. For
     * example, domain 0xE0 with campaigns at 0xE0 qualifies, but one campaign at 0x20 forces
     * per-campaign fills.
     */
    protected boolean optimized(Long domainFlags2) {
        if (domainFlags2 == null) {
            return false;
        }

        for (Map.Entry<Long, Long> e : campaignFlags2.entrySet()) {
            if (! domainFlags2.equals(e.getValue()) ) {
                return false;
            }
        }

        return true;
    }

    /**
     * Fills export ids for sessions between ts0 and ts1 batch by batch until done
     * or the period ends; returns the number of rows filled.
     */
    protected long fillIdsForExport(MultiChannelTranscriptsExportTableImpl mcteTable, long ts0, long ts1) throws NamingException, SQLException {
        // The optimized path makes one domain-wide batch series; otherwise each entry with nonzero
        // flags gets its own batch series keyed by campaign id. The deadline is checked before
        // each batch, so the returned count may cover only part of the window.
        int i = 0;
        long n = 0;

        Long domainFlags2 = campaignFlags2.get(0L);
        if (optimized(domainFlags2)) {
            do {
                if (System.currentTimeMillis() >= periodEnd) {
                    return n;
                }
                i = mcteTable.fillIdsForExportOptimized(BATCH_SIZE,
                    FlagsUtil.isSet2(domainFlags2, 69),
                    FlagsUtil.isSet2(domainFlags2, 70),
                    FlagsUtil.isSet2(domainFlags2, 71),
                    ts0, ts1);
                n += i;
            } while (i == BATCH_SIZE);
        } else {
            for (Map.Entry<Long, Long> e : campaignFlags2.entrySet()) {
                // Entries whose flags are all zero have nothing to export and are skipped.
                if (e.getValue() > 0) {
                    do {
                        if (System.currentTimeMillis() >= periodEnd) {
                            return n;
                        }
                        i = mcteTable.fillIdsForExport(e.getKey(), BATCH_SIZE,
                            FlagsUtil.isSet2(e.getValue(), 69),
                            FlagsUtil.isSet2(e.getValue(), 70),
                            FlagsUtil.isSet2(e.getValue(), 71),
                            ts0, ts1);
                        n += i;
                    } while (i == BATCH_SIZE);
                }
            }
        }

        return n;
    }

    protected long getRecoveryTs() {
        return this.recoveryTs;
    }

    protected long getCompletedTs() {
        return this.completedTs;
    }

    public long getDomainId() {
        return domainId;
    }

    protected long getPeriodEnd() {
        return this.periodEnd;
    }

    protected void setPeriodEnd(long periodEnd) {
        this.periodEnd = periodEnd;
    }

    /**
     * Passes null through, since exception messages may be null.
     */
    protected static String trim(String value) {
        if (value == null) {
            return value;
        }
        return value.trim();
    }

    /**
     * Reports counts of recent and older rows, the recent-phase and backfill durations, and total
     * time so far; curTs appears only while the backfill has not completed.
     */
    public String getStatus() {
        return "D" + domainId + " " + msg
                + " new/old " + (nRecent >= 0 ? nRecent : "-") + "/" + (nFull >= 0 ? nFull : "-")
                + " rows " + ((recentFinishedTs > 0 ? (recentFinishedTs - initTs) : "-") + "/" + (completedTs > 0 ? (completedTs - recentFinishedTs) : "-")
                + " ms, total " + (endTs > 0 ? (endTs - initTs) : System.currentTimeMillis() - initTs) + " ms")
                + (minSessionEndTime != null ? ", minSessionEndTime=" + minSessionEndTime : "")
                + ((curTs > 0 && completedTs == 0) ? ", curTs=" + curTs : "")
                + (recoveryTs > 0 ? ", recoveryTs = " + recoveryTs : "");
    }
}
