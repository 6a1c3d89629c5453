/*
 * Builds a recording's export path by walking the configured RecordingPathPattern item by item and
 * appending each item's text. getGenericPatternItem1 resolves each item type from the recording
 * itself, from the CDR extractor (CRM record, disposition, skill) or from the config extractor
 * (names, dates, domain). Null item values become empty segments. The time zone is either set
 * beforehand through setTimeZone or read from the path pattern on first use, and is then kept for
 * this instance.
 */
package com.syratec.cc.rec;

import com.syratec.cc.interfaces.RecordingFileNameItem;
import com.syratec.cc.interfaces.RecordingPathMatterId;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.google.common.base.Strings;

import java.sql.SQLException;
import java.util.TimeZone;

import javax.ejb.FinderException;
import javax.naming.NamingException;

public class FileExportGenericPath {
    private final FileExportConfigExtractor fileExportConfigExtractor;
    /**
     * Null until set or first resolved; once filled it stays fixed, so a later change to the
     * pattern's time zone is ignored.
     */
    private TimeZone tz = null;

    public FileExportGenericPath(FileExportConfigExtractor fileExportConfigExtractor) {
        this.fileExportConfigExtractor = fileExportConfigExtractor;
    }

    public FileExportGenericPath setTimeZone(TimeZone tz) {
        this.tz = tz;
        return this;
    }

    /**
     * Returns the first non-null argument, or null if every argument is null or none is given;
     * pattern1 uses it to turn a null item into "".
     */
    private Object ifnull(Object... ifnullParametersList) {
        for (int i = 0; i < ifnullParametersList.length; i++) {
            if (ifnullParametersList[i] != null) {
                return ifnullParametersList[i];
            }
        }
        return null;
    }

    public String pattern1(RecordingValue recordingValue, FileExportCDRExtractor fileExportCDRExtractor) throws FinderException, NamingException, SQLException {
        StringBuilder sb = new StringBuilder();
        // The pattern is fetched once for the loop. For example, the items Constant "rec",
        // DirectoryDelimiter and Recording_Length, with a length of 42, give rec/42.
        for (RecordingFileNameItem recordingFileNameItem : fileExportConfigExtractor.getRecordingPathPattern().getPatternAsList()) {
            sb.append(ifnull(getGenericPatternItem1(recordingFileNameItem.getType(), recordingFileNameItem.getConstantValue(), recordingValue, fileExportCDRExtractor), ""));
        }

        return sb.toString();
    }

    public String getGenericPatternItem1(RecordingPathMatterId recordingPathMatterId, String constantValue, RecordingValue recording, FileExportCDRExtractor fileExportCDRExtractor) throws FinderException, NamingException, SQLException {

        // The zone is filled lazily here rather than in pattern1, so direct calls to this method
        // also get one.
        if (tz == null) {
            tz = fileExportConfigExtractor.getRecordingPathPattern().getTimeZone();
        }
        CRMRecordValue crmRecordValue = fileExportCDRExtractor.getCrmRecord();
        switch (recordingPathMatterId) {
            case CRM_FirstName:
                // Without a CRM record every CRM field yields null, which pattern1 turns into an
                // empty segment.
                return (crmRecordValue == null ? null : crmRecordValue.getField("first_name"));
            case CRM_LastName:
                return (crmRecordValue == null ? null : crmRecordValue.getField("last_name"));
            case CRM_Number1:
                return (crmRecordValue == null ? null : crmRecordValue.getField("number1"));
            case CRM_Number2:
                return (crmRecordValue == null ? null : crmRecordValue.getField("number2"));
            case CRM_Number3:
                return (crmRecordValue == null ? null : crmRecordValue.getField("number3"));
            case Call_DispositionName:
                return fileExportConfigExtractor.getDispositionName(fileExportCDRExtractor.getDispositionId());
            case Call_GUID:
                return recording.getCallSessionId();
            case Constant:
                return constantValue;
            case DirectoryDelimiter:
                return "/";
            case Recording_AgentName:
                return fileExportConfigExtractor.getUserName(recording.getUserId());
            case Recording_CampaignName:
                return fileExportConfigExtractor.getCampaignName(recording.getCampaignId());
            case Recording_Created_Date:
                // Date and time use fixed patterns with no zero padding on month, day or hour.
                return fileExportConfigExtractor.simpleDateFormat(recording.getCreated(), tz, "M_d_yyyy");
            case Recording_Created_Time:
                return fileExportConfigExtractor.simpleDateFormat(recording.getCreated(), tz, "h_mm_ss aa");
            case Recording_IVRModule:
                return recording.getName();
            case Recording_Length:
                return Long.toString(recording.getLength());
            case Recording_Number:
                return recording.getNumber();
            case Recording_Owner:
                // The owner is the campaign name when the recording has a nonzero campaign id,
                // otherwise the domain name.
                if (recording.getCampaignId() != null && recording.getCampaignId() != 0) {
                    return fileExportConfigExtractor.getCampaignName(recording.getCampaignId());
                } else {
                    return fileExportConfigExtractor.getDomainName();
                }
            case Recording_SessionId:
                return String.valueOf(recording.getCallSessionFk());
            case Recording_SkillName:
                return fileExportConfigExtractor.getSkillName(fileExportCDRExtractor.getSkillId());
            case Recording__IVRModule:
                // Prefixed form of Recording_IVRModule: "_" plus the name, or nothing when the
                // name is null or empty, so no stray underscore appears.
                return Strings.isNullOrEmpty(recording.getName()) ? "" : "_" + recording.getName();
            // Item types without a case add an empty segment.
            default:
                return "";
        }
    }
}
