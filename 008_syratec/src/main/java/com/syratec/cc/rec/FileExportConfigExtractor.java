/*
 * Supplies the configuration lookups an export path needs: names of campaigns, dispositions,
 * skills and users, user extensions, CAV definitions, the domain name, the default time zone, the
 * FTP destination of a rule and the recording path pattern, plus formatting a timestamp in a given
 * zone.
 */
package com.syratec.cc.rec;

import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.inf.fileTransfer.core.pathPattern.RecordingPathPattern;
import com.syratec.inf.interfaces.FTPDestinationValue;

import java.util.TimeZone;

import javax.ejb.FinderException;

public interface FileExportConfigExtractor {
    String getCampaignName(Long campaignId) throws FinderException;

    CAVFullValue getCavFullValue(long cavId) throws FinderException;

    TimeZone getDefaultTimeZone() throws FinderException;

    String getDispositionName(Long dispositionId);

    String getDomainName() throws FinderException;

    FTPDestinationValue getFTPDestinationValue(Long ruleId) throws FinderException;

    RecordingPathPattern getRecordingPathPattern() throws FinderException;

    /**
     * Lets callers replace the path pattern that path building later reads through
     * getRecordingPathPattern.
     */
    void setRecordingPathPattern(RecordingPathPattern recordingPathPattern);

    String getSkillName(Long skillId) throws FinderException;

    String getUserExtension(Long agentId) throws FinderException;

    String getUserName(Long agentId) throws FinderException;

    String simpleDateFormat(long timeLong, TimeZone tz, String format);
}
