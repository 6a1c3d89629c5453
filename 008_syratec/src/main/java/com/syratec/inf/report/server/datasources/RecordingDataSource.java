/*
 * Produces report rows for call recordings. It reuses the call log machinery it extends and adds
 * recording and upload fields on top of the call, agent, contact, custom and worksheet fields.
 * getMainTableName joins each recording to its session and initial PSTN participant. It adds the
 * upload queue tables only when an upload field is in use, and the worksheet table only when the
 * worksheet id field is. Upload status and stitched type are computed in SQL as localized text.
 * For that reason getConditionSQL turns numeric ids for those fields into the same localized names
 * before the base class writes the condition, and it maps time filters onto the raw millisecond
 * columns.
 */
package com.syratec.inf.report.server.datasources;

import com.syratec.inf.cdr.interfaces.ParticipantType;
import com.syratec.inf.report.interfaces.CriteriaType;
import com.syratec.inf.report.interfaces.DataSourceGroup;
import com.syratec.inf.report.interfaces.FieldAction;
import com.syratec.inf.report.interfaces.RepFieldDef;
import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.interfaces.RepFieldGroup;
import com.syratec.inf.report.interfaces.RepFieldType;
import com.syratec.inf.report.interfaces.ReportCriteria;
import com.syratec.inf.report.interfaces.ReportCriteriaGroup;
import com.syratec.inf.report.interfaces.TotalRowFunction;
import com.syratec.inf.report.interfaces.WhereCondition;
import com.syratec.inf.report.server.CriteriaList;
import com.syratec.inf.report.server.RepDataSourceDefImpl;
import com.syratec.inf.report.server.ReportContext;
import com.syratec.inf.report.server.ReportKeys;
import com.syratec.inf.report.server.ReportLocalizer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jboss.logging.Logger;

public class RecordingDataSource extends CallLogDataSource {
    private final static Logger LOG = Logger.getLogger(RecordingDataSource.class);

    public static final String NAME = "recording_ds";

    static final String RECORDING_ID_FIELDNAME = "id";
    static final String DESTINATION_FIELDNAME = "destination";
    static final String FILENAME_FIELDNAME = "filename";
    static final String FILE_PATH_FIELDNAME = "filepath";
    static final String ERROR_MESSAGE_FIELDNAME = "error_message";
    static final String FILESIZE_FIELDNAME = "filesize";
    static final String LENGTH_FIELDNAME = "length";
    static final String UPLOAD_TIMESTAMP_FIELDNAME = "upload_ts";
    static final String UPLOAD_ATTEMPTS_FIELDNAME = "upload_attempts";
    static final String STITCHED_FIELDNAME = "stitched";
    static final String HOSTNAME_FIELDNAME = "hostname";
    static final String STATUS_FIELDNAME = "status";
    static final String DELETED_FIELDNAME = "deleted";
    static final String RECORD_COUNTER_FIELDNAME = "counter";
    static final String RECORDING_FIELDNAME = "recording";
    static final String WORKSHEET_ID_FIELDNAME = "worksheet_id";
    static final String RULE_FIELDNAME = "rule";
    private static final String LEFT_JOIN = " LEFT JOIN ";

    /**
     * Pairs each upload state's numeric id with a localization key. The cancelled text that
     * statusSql can produce has no constant here, so getNameById never returns it.
     */
    public enum RecordingStatus {
        NEW(0, ReportKeys.RECORDING_STATUS_NEW),
        PROCESSING(1, ReportKeys.RECORDING_STATUS_PROCESSING),
        RETRYING(2, ReportKeys.RECORDING_STATUS_RETRYING),
        UPLOADED(3, ReportKeys.RECORDING_STATUS_UPLOADED);

        private final int dbId;
        private final String displayName;

        private RecordingStatus(int dbId, String displayName) {
            this.dbId = dbId;
            this.displayName = displayName;
        }

        public int getId() {
            return this.dbId;
        }

        public String getDisplayName(ReportLocalizer localizer) {
            return localizer.getValue(this.displayName);
        }

        /**
         * Each id is widened to long for the map key, and each display name is looked up through
         * the given localizer. The HashMap has no defined iteration order.
         */
        public static Map<Long, String> getMap(ReportLocalizer localizer) {
            HashMap<Long, String> idNameMap = new HashMap<Long, String>();

            for (RecordingStatus t : RecordingStatus.values()) {
                idNameMap.put((long) t.getId(), t.getDisplayName(localizer));
            }
            return idNameMap;
        }

        /**
         * Uses a linear scan over the constants. An id that matches none of them gives "-", and
         * that string then becomes the value the condition compares against.
         */
        public static String getNameById(int id, ReportLocalizer localizer) {
            for (RecordingStatus t : RecordingStatus.values()) {
                if (t.getId() == id) {
                    return t.getDisplayName(localizer);
                }
            }
            return "-";
        }
    }

    /**
     * Pairs each value of feq.file_type with a localization key. getStitchedSql turns these pairs
     * into the CASE branches of the stitched column.
     */
    public enum Stitched {
        NONE(0, ReportKeys.STITCHED_NONE),
        CALL(1, ReportKeys.STITCHED_CALL),
        AGENT(2, ReportKeys.STITCHED_AGENT);

        private final int dbId;
        private final String displayName;

        private Stitched(int dbId, String displayName) {
            this.dbId = dbId;
            this.displayName = displayName;
        }

        public int getId() {
            return this.dbId;
        }

        public String getDisplayName(ReportLocalizer localizer) {
            return localizer.getValue(this.displayName);
        }

        public static Map<Long, String> getMap(ReportLocalizer localizer) {
            HashMap<Long, String> idNameMap = new HashMap<Long, String>();

            for (Stitched t : Stitched.values()) {
                idNameMap.put((long) t.getId(), t.getDisplayName(localizer));
            }
            return idNameMap;
        }

        /**
         * As with RecordingStatus, an unknown id falls back to "-".
         */
        public static String getNameById(int id, ReportLocalizer localizer) {
            for (Stitched t : Stitched.values()) {
                if (t.getId() == id) {
                    return t.getDisplayName(localizer);
                }
            }
            return "-";
        }
    }

    public RecordingDataSource(ReportContext context) {
        super(context);
    }

    /**
     * Builds a temporary instance for the given context only to return its definition.
     */
    public static RepDataSourceDefImpl getReportDataSourceDef(ReportContext context) {
        RecordingDataSource ds = new RecordingDataSource(context);
        return ds.getDef();
    }

    /**
     * For example, without upload or worksheet fields the result reads "<recordings> r LEFT JOIN
     * <sessions> session ON session.id=r.session_fk LEFT JOIN <participants> pstn_part ON ...",
     * followed by the general joins.
     */
    public String getMainTableName() {
        StringBuilder result = new StringBuilder(context.getRecordingsTableName()).append(" r");
        result.append(LEFT_JOIN).append(context.getCDRSessionTableName()).append(" session")
                .append(" ON session.id=r.session_fk");

        // The upload fields and the STATUS criterion read feq columns. This join pair is added
        // only when the RECORDING_UPLOAD group is used, which keeps other reports free of it.
        if (isGroupUsed(RepFieldGroup.RECORDING_UPLOAD)) {
            result.append(LEFT_JOIN).append(context.getRecordingsFileExportTableName()).append(" fe")
                    .append(" ON fe.recording_fk=r.id");
            result.append(LEFT_JOIN).append(context.getFileExportQueueTableName()).append(" feq")
                    .append(" ON feq.id=fe.file_export_queue_fk");
        }

        // Only the participant flagged as initial and of PSTN type is joined, so other
        // participants of the session do not multiply the recording rows.
        result.append(LEFT_JOIN).append(context.getCDRParticipantTableName()).append(" pstn_part")
                .append(" ON pstn_part.session_fk=session.id and pstn_part.participant_type_fk=")
                .append(ParticipantType.PSTN.getId())
                .append(" and pstn_part.is_initial=1");

        result.append(getGeneralJoins());
        
        // Each worksheet of a session repeats the recording row, so this join is skipped unless
        // the worksheet id field is in use.
        if (isFieldUsed(WORKSHEET_ID_FIELDNAME)) {
                result.append(LEFT_JOIN).append(context.getSessionWorksheetTableName()).append(" w").
                       append(" ON w.session_fk=session.id");
        }

        return result.toString();
    }

    /**
     * The order of the addAll calls sets the order in which fields are listed.
     */
    protected RepFieldDefImpl[] makeFieldList() {
        List<RepFieldDefImpl> list = new ArrayList<RepFieldDefImpl>();

        list.addAll(getTimeGroupFields("r.created", "time_create_timestamp"));
        addTimeIntervalField(list);
        list.addAll(getRecordingGroupFields());

        list.addAll(getRecordingUploadGroupFields());

        list.addAll(getCallsGroupFields(false, false));
        list.addAll(getCallsStatisticsGroupFields());

        list.addAll(getVoicemailsGroupFields(
                        "voicemails_count", "voicemails_handled", "voicemails_declined", "voicemails_returned_call",
                        "voicemails_transfered", "voicemails_deleted", "voicemails_handle_time"
                )
        );

        list.addAll(getAgentGroupFields());
        list.addAll(getContactGroupFields());

        // If the custom field lookup fails, the failure is logged and the report is built without
        // custom call fields, instead of aborting.
        try {
            list.addAll(context.getCustomCallFields("session.id"));
        } catch (SQLException e) {
            LOG.error("Failed to obtain custom call fields for domain=" + context.getDomainId());
        }

        list.addAll(getWorksheetFields());

        return list.toArray(new RepFieldDefImpl[list.size()]);
    }

    private List<RepFieldDefImpl> getRecordingGroupFields() {
        List<RepFieldDefImpl> list = new ArrayList<RepFieldDefImpl>();

        list.add(new RepFieldDefImpl(RepFieldGroup.RECORDING,
                                     RECORDING_ID_FIELDNAME, "r.id", RepFieldType.LONG, "RECORDING ID"
                ).setTotalRowFunction(TotalRowFunction.COUNT)
                 .setAllowedActions(FieldAction.SEL_ORDER_CONDITION)
                 .setAllowedAggregates(RepFieldDefImpl.aggregatesNoArithmetics)
        );

        list.add(new RepFieldDefImpl(RepFieldGroup.RECORDING,
                                     LENGTH_FIELDNAME, "r.length", RepFieldType.DURATION, "LENGTH"
                )
        );

        list.add(new RepFieldDefImpl(RepFieldGroup.RECORDING,
                                     DELETED_FIELDNAME, "r.deleted", RepFieldType.FLAG, "DELETED"
                )
        );

        // Joins the id, the creation time of day and the length into one comma-separated string.
        // r.created is in milliseconds, so div 1000 turns it into seconds, and convert_tz moves
        // the time from the server zone into the report calendar's zone. For example, id 42 with
        // length 30 gives "42,14:05:09,30". Only select and condition actions are allowed on it.
        list.add(new RepFieldDefImpl(RepFieldGroup.RECORDING,
                                     RECORDING_FIELDNAME, "concat_ws(',', r.id," +
                " time(convert_tz(from_unixtime(r.created div 1000), 'System', '" + context.getCalendar().getTimeZone().getID() + "'))" +
                ", r.length)", RepFieldType.RECORDING, "RECORDING"
                ).setAllowedActions(FieldAction.SEL_CONDITION)
        );

        return list;
    }

    private List<RepFieldDefImpl> getRecordingUploadGroupFields() {
        String statusNew = getContext().getLocalizer().getValue(ReportKeys.RECORDING_STATUS_NEW);
        String statusProcessing = getContext().getLocalizer().getValue(ReportKeys.RECORDING_STATUS_PROCESSING);
        String statusRetrying = getContext().getLocalizer().getValue(ReportKeys.RECORDING_STATUS_RETRYING);
        String statusUploaded = getContext().getLocalizer().getValue(ReportKeys.RECORDING_STATUS_UPLOADED);
        String statusCancelled = getContext().getLocalizer().getValue(ReportKeys.RECORDING_STATUS_CANCELLED);

        // The checks run in order, and the first match wins: no queue row gives new, a finished
        // transfer gives uploaded, next_attempt_ts equal to Long.MAX_VALUE gives cancelled, a
        // recorded error gives retrying, and anything else gives processing. The localized texts
        // are placed inside quotes, so the column returns display text, not ids.
        String statusSql = new StringBuilder().
                append("(select if(feq.id is null, '").append(statusNew).
                append("', if(feq.transfer_finished_ts > 0, '").append(statusUploaded).
                append("', if(feq.next_attempt_ts = ").append(Long.MAX_VALUE).append(", '").append(statusCancelled).
                append("', if(feq.last_error_ts > 0, '").append(statusRetrying).
                append("', '").append(statusProcessing).
                append("')))))"
                                      ).toString();

        List<RepFieldDefImpl> list = new ArrayList<RepFieldDefImpl>();

        list.add(new RepFieldDefImpl(RepFieldGroup.RECORDING_UPLOAD,
                                     DESTINATION_FIELDNAME, "feq.ftp_destination_fk", RepFieldType.STRING, "DESTINATION",
                                     "ftp_destination", "name","id", "dest"
                )
        );

        list.add(new RepFieldDefImpl(RepFieldGroup.RECORDING_UPLOAD,
                RULE_FIELDNAME, "feq.file_export_rule_fk", RepFieldType.STRING, "RULE",
                "file_export_rule", "name","id", "rule"
        )
        );

        // Takes the part after the last slash. For example, "a/b/c.wav" gives "c.wav".
        list.add(new RepFieldDefImpl(RepFieldGroup.RECORDING_UPLOAD,
                                     FILENAME_FIELDNAME, "substring_index(feq.remote_file, '/', -1)", RepFieldType.STRING, "FILENAME"
                )
        );

        // Keeps everything up to and including the last slash. For "a/b/c.wav" the length is 9 and
        // '/' is at position 6 in "vaw.c/b/a", so left(…, 9+1-6=4) gives "a/b/".
        list.add(new RepFieldDefImpl(RepFieldGroup.RECORDING_UPLOAD,
                FILE_PATH_FIELDNAME, "left(feq.remote_file, " +
                "length(feq.remote_file) + 1 - position('/' in reverse(feq.remote_file)))",
                RepFieldType.STRING, "FILE PATH"
        )
        );

        list.add(new RepFieldDefImpl(RepFieldGroup.RECORDING_UPLOAD,
                                     ERROR_MESSAGE_FIELDNAME, "feq.last_error_message", RepFieldType.STRING, "ERROR MESSAGE"
                )
        );

        // The size is shown only once a transfer has finished; before that the column is null.
        list.add(new RepFieldDefImpl(RepFieldGroup.RECORDING_UPLOAD,
                                     FILESIZE_FIELDNAME, "if(feq.transfer_finished_ts>0, feq.remote_size, null)",
                                     RepFieldType.LONG, "FILESIZE"
                )
        );

        list.add(new RepFieldDefImpl(RepFieldGroup.RECORDING_UPLOAD,
                                     UPLOAD_TIMESTAMP_FIELDNAME, "if(feq.transfer_finished_ts>0," +
                "feq.transfer_finished_ts,null)", RepFieldType.DATETIME, "UPLOAD TIMESTAMP"
                ).allowWordWrap(false)
        );

        // A successful transfer counts as one more attempt on top of the failures. For example,
        // two errors followed by success gives 3.
        list.add(new RepFieldDefImpl(RepFieldGroup.RECORDING_UPLOAD,
                                     UPLOAD_ATTEMPTS_FIELDNAME, "feq.error_count+if(feq.transfer_finished_ts > 0,1,0)",
                                     RepFieldType.INTEGER, "UPLOAD ATTEMPTS"
                )
        );

        list.add(new RepFieldDefImpl(RepFieldGroup.RECORDING_UPLOAD,
                                     STITCHED_FIELDNAME, getStitchedSql(),
                                     RepFieldType.STRING, "STITCHED"
                )
        );

        list.add(new RepFieldDefImpl(RepFieldGroup.RECORDING_UPLOAD,
                                     HOSTNAME_FIELDNAME, "feq.remote_url", RepFieldType.STRING, "HOSTNAME"
                )
        );

        list.add(new RepFieldDefImpl(RepFieldGroup.RECORDING_UPLOAD,
                                     STATUS_FIELDNAME, statusSql, RepFieldType.RECORDING_STATUS, "STATUS"
                )
        );
        
        // The constant 1 per row, summed in the total row, gives the number of rows.
        list.add(new RepFieldDefImpl(RepFieldGroup.RECORDING_UPLOAD,
                                     RECORD_COUNTER_FIELDNAME, "1", RepFieldType.RECORD_COUNTER, "COUNTER"
                ).setTotalRowFunction(TotalRowFunction.SUM)
        );
        
      

        return list;
    }
    
    @Override
    List<RepFieldDefImpl> getWorksheetFields() {
        List<RepFieldDefImpl> list = new ArrayList<RepFieldDefImpl>();    	
    	        
        list.add(new RepFieldDefImpl(RepFieldGroup.WORKSHEET,
                WORKSHEET_ID_FIELDNAME, "w.id", RepFieldType.LONG, "WORKSHEET ID", "Worksheet id"
                ).setTotalRowFunction(TotalRowFunction.COUNT)
                .setAllowedActions(FieldAction.SEL_ORDER_CONDITION)
                .setAllowedAggregates(RepFieldDefImpl.aggregatesNoArithmetics)
        );
        
        return list;
    }

    protected CriteriaList makeCriteriaList() {
        CriteriaList list = new CriteriaList();

        // The field name here must match the field name in the time branch of getConditionSQL, so
        // that the period is applied to r.created.
        list.add(new ReportCriteria(ReportCriteriaGroup.TIME,
                                    "Time period", CriteriaType.TIME_PERIOD, RepFieldType.DATETIME, "time_create_timestamp", "Select time interval for report", null, null, true, false
                )
        );

        list.add(new ReportCriteria(ReportCriteriaGroup.RECORDING, "Status", CriteriaType.VALUE_LIST,
                        RepFieldType.RECORDING_STATUS, STATUS_FIELDNAME, "Select recording status", null, null, false, true
                )
        );

        return list;
    }

    @SuppressWarnings("unchecked")
    protected String getConditionSQL(WhereCondition condition, boolean isCustom) throws SQLException {
        if ("time_create_timestamp".equals(condition.field)) {
            // Time filters go to the raw millisecond columns, not to the formatted field
            // expressions.
            return getTimeCriteriaConditionSQL("r.created", RepFieldType.DATETIME, condition);
        } else if (UPLOAD_TIMESTAMP_FIELDNAME.equals(condition.field)) {
            return getTimeCriteriaConditionSQL("feq.transfer_finished_ts", RepFieldType.DATETIME, condition);
        } else if (STATUS_FIELDNAME.equals(condition.field)) {
            // status is stored as localized text, so ids are translated to display names
            if (condition.value1 instanceof Long) {
                condition.value1 = RecordingStatus.getNameById(((Long) condition.value1).intValue(), context.getLocalizer());
            } else if (condition.value1 instanceof Collection) {
                List<String> list = new ArrayList<String>();
                // Only Long entries are kept, so any other entry in a status list is dropped from
                // the filter.
                for (Object value : (Collection) condition.value1) {
                    if (value instanceof Long) {
                        list.add(RecordingStatus.getNameById(((Long) value).intValue(), context.getLocalizer()));
                    }
                }
                condition.value1 = list;
            }
            return super.getConditionSQL(condition, isCustom);
        } else if (STITCHED_FIELDNAME.equals(condition.field)) {
            // The stitched column yields localized text, so ids, alone or in a list, are translated
            // to display names; text values are kept as given.
            if (condition.value1 instanceof Long) {
                condition.value1 = Stitched.getNameById(((Long) condition.value1).intValue(), context.getLocalizer());
            } else if (condition.value1 instanceof Collection) {
                List<Object> list = new ArrayList<Object>();
                for (Object value : (Collection) condition.value1) {
                    // Unlike the status branch, entries that are not Long stay in the list
                    // unchanged.
                    list.add(value instanceof Long ? Stitched.getNameById(((Long) value).intValue(), context.getLocalizer()) : value);
                }
                condition.value1 = list;
            }
            return super.getConditionSQL(condition, isCustom);
        }
        return super.getConditionSQL(condition, isCustom);
    }

    /**
     * Builds one "when <id> then '<name>'" branch per Stitched value. A CASE without ELSE gives
     * NULL for any file_type that has no branch. Because the keys are distinct, the unordered map
     * iteration does not change the result.
     */
    private String getStitchedSql() {
        StringBuilder buf = new StringBuilder();
        buf.append("(case feq.file_type ");

        for (Map.Entry<Long, String> entry : Stitched.getMap(context.getLocalizer()).entrySet()) {
            buf.append("when ").append(entry.getKey()).append(" then '").append(entry.getValue()).append("' ");
        }
        buf.append("end) ");
        return buf.toString();
    }
    
    @Override
    public String getName() {
        return NAME;
    }

  

 

    public DataSourceGroup[] getGroups() {
        return new DataSourceGroup[]{DataSourceGroup.RECORDING};
    }

    public RepFieldDef[] getAllFields() {
        return fieldDefs.clone();
    }

    public String getItemName() {
        return "recording(s)";
    }

    public String getStartTimeStampQuery() {
        // Earliest created time of the recordings table, the lower bound for time-period
        // selection.
        return "select min(created) from " + context.getRecordingsTableName();
    }

    @Override
    protected void addRequiredColumns(List<RepFieldDefImpl> fields) throws SQLException { // adds no extra columns
    }
    
    @Override
    public String getTimestampFieldName () {
        return "time_create_timestamp" ;
    }
}
