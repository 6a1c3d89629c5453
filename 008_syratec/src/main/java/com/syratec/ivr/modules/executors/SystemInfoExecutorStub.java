/*
 * Runs the SystemInfo IVR module. Depending on the configured info type, it fetches ACD or
 * campaign statistics or web-analytics settings, or it queries a system-info table of users,
 * skills, recordings or voicemails, and writes the results into session variables. processAsync
 * picks a voice or visual path from the session media type and hands the work to a fresh inner
 * SystemInfoExecutor, whose doObtainSystemInfo dispatches on the type. For table lookups the
 * result Cursor is stored in the FSM's module data storage under the module name. The outer
 * class's ModuleDataSource methods later read and move that same cursor, so a lookup must run
 * before any iterator access. The nested criteria classes turn configured filters and sorts into
 * typed conditions, resolving names to ids and dates or times to epoch milliseconds in the session
 * time zone.
 */
package com.syratec.ivr.modules.executors;

import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.interfaces.UserGroupValue;
import com.syratec.cc.interfaces.WebAnalyticsSettings;
import com.syratec.inf.interfaces.NamedObject;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.ivr.common.Branch;
import com.syratec.ivr.common.CannotPlayWhileAMDetectingException;
import com.syratec.ivr.common.ExternalObject;
import com.syratec.ivr.common.IvrExecutionException;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.IvrModuleSystemError;
import com.syratec.ivr.common.SystemInfoProvider;
import com.syratec.ivr.common.iterable.IvrIteratorDoesNotExistException;
import com.syratec.ivr.common.iterable.IvrIteratorException;
import com.syratec.ivr.common.iterable.IvrIteratorFieldDoesNotExistException;
import com.syratec.ivr.common.iterable.IvrIteratorOutOfRangeException;
import com.syratec.ivr.common.iterable.ModuleDataSource;
import com.syratec.ivr.common.media.CallMediaHelper;
import com.syratec.ivr.common.media.ModuleVariable;
import com.syratec.ivr.common.media.PlayerListener;
import com.syratec.ivr.common.util.LogWrapper;
import com.syratec.ivr.common.util.VariableUtils;
import com.syratec.ivr.common.util.systeminfo.ArrayCriteriaComparator;
import com.syratec.ivr.common.util.systeminfo.ComparisonOperator;
import com.syratec.ivr.common.util.systeminfo.CriteriaCondition;
import com.syratec.ivr.common.util.systeminfo.Cursor;
import com.syratec.ivr.common.util.systeminfo.DataTypes;
import com.syratec.ivr.common.util.systeminfo.LongCriteriaComparator;
import com.syratec.ivr.common.util.systeminfo.SearchCriteria;
import com.syratec.ivr.common.util.systeminfo.SortCondition;
import com.syratec.ivr.common.util.systeminfo.StringCriteriaComparator;
import com.syratec.ivr.modules.Iterator;
import com.syratec.ivr.modules.SkillTransfer;
import com.syratec.ivr.modules.SystemInfo;
import com.syratec.ivr.modules.data.SystemInfoFilterParam;
import com.syratec.ivr.modules.data.SystemInfoModuleData;
import com.syratec.ivr.modules.data.SystemInfoSortParam;
import com.syratec.ivr.modules.data.VariableSelection;
import com.syratec.ivr.modules.executors.state.ExecutorVisitor;
import com.syratec.ivr.modules.executors.state.SystemInfoExecutorState;
import com.syratec.ivr.modules.executors.visual.VisualExecUtils;
import com.syratec.ivr.modules.executors.voice.VoiceExecUtils;
import com.syratec.ivr.variables.DateValue;
import com.syratec.ivr.variables.IntegerValue;
import com.syratec.ivr.variables.NullVariableException;
import com.syratec.ivr.variables.StringValue;
import com.syratec.ivr.variables.TimeValue;
import com.syratec.ivr.variables.Type;
import com.syratec.ivr.variables.Value;
import com.syratec.ivr.variables.VariableException;
import com.syratec.telecom.VoiceChannel;
import com.syratec.util.Pair;
import com.syratec.util.StrUtils;
import com.google.common.annotations.VisibleForTesting;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;

import javax.ejb.FinderException;

/**
 * Module executor that is also an iterable data source: after a table lookup, iterator modules
 * select rows and read fields of this module's result through the ModuleDataSource methods below.
 */
public class SystemInfoExecutorStub extends AbstractModuleExecutorBase
    implements ModuleDataSource<String, ModuleVariable> {

    public SystemInfoExecutorStub(SystemInfo systemInfo, IvrExecutor owner) {
        super(systemInfo, owner);
    }

    @Override
    public SystemInfo getModule() {
        return (SystemInfo) module;
    }

    @Override
    public CompletableFuture<Branch> processAsync(IvrFSM fsm) throws Exception {
        switch (fsm.getSession().getMediaType()) {
            case VOICE:
                return CompletableFuture.completedFuture(createSystemInfoExecutor(fsm).processVoice());
            case VISUAL:
            case CHAT:
            case EMAIL:
            case SMS:
            case EMAIL_OFFLINE_THIRD_PARTY:
            case CHAT_ONLINE_THIRD_PARTY:
            case CASE:
                return createSystemInfoExecutor(fsm).processVisualAsync();
            default:
                // Any media type not listed above is rejected here rather than silently skipped.
                throw new UnsupportedOperationException("Cannot process SystemInfo module for media type: "
                    + fsm.getSession().getMediaType());
        }
    }

    /**
     * Marked visible for testing. Each call creates a new worker bound to the given FSM, so worker
     * fields such as the media helper start fresh on every execution.
     */
    @VisibleForTesting
    SystemInfoExecutor createSystemInfoExecutor(IvrFSM fsm) {
        return new SystemInfoExecutor(fsm);
    }

    /*******************************Functionality***************************************************************/
    private Cursor getCursor(IvrFSM fsm) throws IvrIteratorDoesNotExistException {
        Cursor cursor = fsm.getModulesDataStorage().getCursor(getModule().getModuleName());
        if (cursor == null) {
            throw new IvrIteratorDoesNotExistException("Could not find system data obtained by module: " + getModule().getModuleLogName());
        }
        return cursor;
    }

    @Override
    public int getSelectedIndex(IvrFSM fsm) throws IvrIteratorDoesNotExistException {
        return getCursor(fsm).getPosition();
    }

    @Override
    public String getSelectedValue(IvrFSM fsm, String fieldName) throws IvrIteratorException {
        Cursor cursor = getCursor(fsm);
        if (!cursor.hasField(fieldName)) {
            throw new IvrIteratorFieldDoesNotExistException("Field " + fieldName + " does not exist for module " + getModule().getModuleLogName());
        }
        switch (cursor.getType(fieldName)) {
            case STRING:
                int pos = cursor.getPosition();
                String res;
                // A negative position means no row is selected yet. The value is then read from
                // row 0 and the cursor is moved back, so reading never changes the selection.
                // Example: at position -1 the string of row 0 is returned and the position stays
                // -1.
                if (pos >= 0) {
                    res = cursor.getAsString(fieldName);
                } else {
                    cursor.moveTo(0);
                    res = cursor.getAsString(fieldName);
                    cursor.moveTo(pos);
                }
                return res;
            // Numeric fields are read as a Long and returned as decimal text, with the same row-0
            // fallback as string fields.
            case LONG:
                pos = cursor.getPosition();
                Long lres;
                if (pos >= 0) {
                    lres = cursor.getAsLong(fieldName);
                } else {
                    cursor.moveTo(0);
                    lres = cursor.getAsLong(fieldName);
                    cursor.moveTo(pos);
                }
                return lres.toString();
            // Time and date cells hold epoch milliseconds as a Long. Here a position above zero is
            // read directly, while positions 0 and below go through the move to row 0 and back.
            case TIME:
                pos = cursor.getPosition();
                Long tres;
                if (pos > 0) {
                    tres = cursor.getAsLong(fieldName);
                } else {
                    cursor.moveTo(0);
                    tres = cursor.getAsLong(fieldName);
                    cursor.moveTo(pos);
                }
                return tres.toString();
            // Same handling as TIME. selectNext later turns these millisecond strings into
            // DateValue or TimeValue variables.
            case DATE:
                pos = cursor.getPosition();
                Long dres;
                if (pos > 0) {
                    dres = cursor.getAsLong(fieldName);
                } else {
                    cursor.moveTo(0);
                    dres = cursor.getAsLong(fieldName);
                    cursor.moveTo(pos);
                }
                return dres.toString();
            default:
                // Array-typed and other DataTypes cannot be read as a single value here, so they
                // end in IllegalStateException.
                throw new IllegalStateException("Only fields with STRING or LONG data type can be returned. Field '" + fieldName + "' with type " + cursor.getType(fieldName) + " is illegal");
        }

    }

    @Override
    public List<String> getAllValues(IvrFSM fsm, String fieldName) throws IvrIteratorException {
        // only string type can be allValues-ed
        Cursor cursor = getCursor(fsm);
        if (cursor.getType(fieldName) != DataTypes.STRING) {
            throw new IllegalStateException("Only fields with STRING data type can be returned. Field '" +
                fieldName + "' with type " + cursor.getType(fieldName) + " is illegal");
        }
        List<String> result = new ArrayList<String>();
        if (!cursor.hasField(fieldName)) {
            throw new IvrIteratorFieldDoesNotExistException("Field " + fieldName + " does not exist");
        }
        // Null cells become empty strings, so the list size always equals the row count. Example:
        // cells "a", null, "b" give ["a", "", "b"].
        for (Object o : cursor.getAllValues(fieldName)) {
            result.add(o == null ? "" : o.toString());
        }
        return result;
    }

    @Override
    public List<Map<ModuleVariable, String>> getAllValues(IvrFSM fsm, Set<ModuleVariable> fieldNames) throws IvrIteratorException {
        Cursor cursor = getCursor(fsm);
        // Rewinding first makes next() start from the first row. Because this walks the shared
        // cursor, the selection made by selectNext is not restored afterwards.
        cursor.reset();
        List<Map<ModuleVariable, String>> valueForSomeVariables = new ArrayList<>();
        while (cursor.next()) {
            Map<ModuleVariable, String> map = new HashMap<>();
            for (ModuleVariable fieldName : fieldNames) {
                // Every requested field must be STRING typed. The check runs inside the row loop,
                // so a bad field fails on the first row, and with zero rows nothing is checked at
                // all.
                if (cursor.getType(fieldName.getVariableName()) != DataTypes.STRING) {
                    throw new IllegalStateException("Only fields with STRING data type can be returned. Field '" +
                            fieldName.getVariableName() + "' with type " + cursor.getType(fieldName.getVariableName()) + " is illegal");
                }
                if (!cursor.hasField(fieldName.getVariableName())) {
                    throw new IvrIteratorFieldDoesNotExistException("Field " + fieldName + " does not exist");
                }
                map.put(fieldName, cursor.getAsString(fieldName.getVariableName()));
            }
            valueForSomeVariables.add(map);
        }
        return valueForSomeVariables;
    }

    @Override
    public void selectNext(IvrFSM fsm, Iterator.IteratorOperation operation, int idxToSelect) throws IvrIteratorException {
        if (fsm.getLogger().isDebugEnabled()) {
            fsm.getLogger().debug("Performing selectNext for module " + getModule().getModuleLogName() + ", operation=" + operation + ", idxToSelect=" + idxToSelect);
        }
        Cursor cursor = getCursor(fsm);
        if (fsm.getLogger().isDebugEnabled()) {
            fsm.getLogger().debug("Cursor position before selecting next=" + cursor.getPosition() + " of " + cursor.size());
        }
        switch (operation) {
            case FIRST:
                // next() would move from index[-1] to index[0]
                cursor.moveTo(0);
                break;
            case LAST:
                // On an empty cursor size - 1 is -1, so LAST moves to position -1.
                cursor.moveTo(cursor.size() - 1);
                break;
            case NEXT:
                // next() reports the end of data by returning false instead of throwing, so the
                // end is turned into IvrIteratorOutOfRangeException here.
                if (!cursor.next()) {
                    throw new IvrIteratorOutOfRangeException("Next element does not exists. Current index is: " + cursor.getPosition() + ", total records: " + cursor.size());
                }
                break;
            case PREVIOUS:
                // From the unselected position -1, PREVIOUS wraps to the last row, and from row 0
                // there is nothing before it. Example: with 5 rows, position -1 becomes 4 and
                // position 3 becomes 2.
                if (cursor.getPosition() == -1) {
                    cursor.moveTo(cursor.size() - 1);
                } else if (cursor.getPosition() == 0) {
                    throw new IvrIteratorOutOfRangeException("Previous element does not exists. Current index is: 0, total records: " + cursor.size());
                } else {
                    cursor.moveTo(cursor.getPosition() - 1);
                }
                break;
            case WITH_NUMBER_SPECIFIED:
                // Valid indexes are 0 to size - 1. processLookupSystemInfo uses index 0 only after
                // checking that the result is not empty.
                if (idxToSelect < 0 || idxToSelect >= cursor.size()) {
                    throw new IvrIteratorOutOfRangeException("Element with index " + idxToSelect + " does not exist. Total records: " + cursor.size());
                }
                cursor.moveTo(idxToSelect);
                break;
        }
        if (fsm.getLogger().isDebugEnabled()) {
            fsm.getLogger().debug("Curor position after selecting next=" + cursor.getPosition());
        }

        // assign found data to local variables
        for (Map.Entry<SystemInfoModuleData.SystemInfoAttr, VariableSelection> pair : getModule().getData().targetResultVariableNames.entrySet()) {
            SystemInfoModuleData.SystemInfoAttr sysAtr = pair.getKey();
            VariableSelection var = pair.getValue();
            // Each value is read through getSelectedValue, so it comes from the row just selected,
            // or from row 0 if the position is still unselected.
            String fieldValue = getSelectedValue(fsm, sysAtr.getFieldName());
            try {
                // A null cell clears the target variable instead of converting it.
                if (fieldValue == null) {
                    fsm.getVariables().setValue(var.getName(), null);
                } else if (sysAtr.getFieldName().equals("creation_date") ||
                    sysAtr.getFieldName().equals("creation_time")) {
                    // creation_date and creation_time cells are epoch milliseconds. They are
                    // placed in a calendar for the session's __TIME_ZONE__ variable, so the date
                    // or time of day is taken in that zone.
                    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(
                        VariableUtils.getValueAsString(fsm.getVariables(), "__TIME_ZONE__")));
                    cal.setTimeInMillis(Long.parseLong(fieldValue));

                    fsm.getVariables().setValue(var.getName(), sysAtr.getFieldName().equals("creation_date") ?
                        new DateValue(false, cal) : TimeValue.createFromCalendar(cal));
                } else if (sysAtr.getFieldName().equals("greeting")) {
                    // the numeric id is enclosed in square brackets
                    int start = fieldValue.indexOf('[');
                    // Example: the cell "welcome [42]" gives start 8 and end 11, so the substring
                    // "42" becomes greeting id 42. A cell without brackets fails as a
                    // VariableException.
                    int end = fieldValue.indexOf(']');
                    if (start < 0 || end < 0) {
                        throw new VariableException("Unexpected value of greeting field: " + fieldValue);
                    }
                    fsm.getVariables().setValue(var.getName(), new StringValue(StringValue.FileNameType.GREETING, Long.parseLong(fieldValue.substring(start + 1, end))));
                } else if (sysAtr.getFieldName().equals("file")) {
                    // the numeric id is enclosed in square brackets
                    int start = fieldValue.indexOf('[');
                    // Same bracket parsing as for greeting, but the id is stored as a voicemail
                    // file name.
                    int end = fieldValue.indexOf(']');
                    if (start < 0 || end < 0) {
                        throw new VariableException("Unexpected value of voicemail file name field: " + fieldValue);
                    }
                    fsm.getVariables().setValue(var.getName(), new StringValue(StringValue.FileNameType.VOICEMAIL, Long.valueOf(fieldValue.substring(start + 1, end))));
                } else {
                    // All remaining fields are set from their text form through VariableUtils.
                    VariableUtils.setFromString(fsm.getVariables(), var.getName(), fieldValue);
                }
            } catch (VariableException e) {
                // Assignment failures are rethrown as an iterator field error naming both the
                // field and the variable, so callers receive an IvrIteratorException subtype.
                throw new IvrIteratorFieldDoesNotExistException("Cannot assign field " + sysAtr.getFieldName()
                    + " to variable " + var.getName() + ": " + e);
            }
        }
    }

    @Override
    public void accept(ExecutorVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean checkIsObjectInUse(NamedObject object) {
        if (super.checkIsObjectInUse(object)) {
            return true;
        }
        SystemInfoModuleData data = getModule().getData();
        {
            if (object instanceof UserGroupValue) {
                Long id = ((UserGroupValue) object).getId();
                // Matching is by id alone, so a skill whose name changed is still reported as in
                // use.
                for (ExternalObject skill : data.getSkillsInUse()) {
                    if (id.equals(skill.getId())) {
                        return true;
                    }
                }
            }
        }
        {
            if (object instanceof PDCampaignValue) {
                Long id = ((PDCampaignValue) object).getId();
                for (ExternalObject cpg : data.getCampaignsInUse()) {
                    if (id.equals(cpg.getId())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    //-----------------------------------------------------------------------------------
    //  WORKER
    //-----------------------------------------------------------------------------------
    class SystemInfoExecutor {
        private IvrFSM fsm;
        /**
         * Set only when a voice prompt actually starts. The finally block of processVoice reads it
         * to stop playback and collect the play result, and it stays null otherwise.
         */
        private CallMediaHelper callMediaHelper;
        private LogWrapper logger;

        SystemInfoExecutor(IvrFSM fsm) {
            this.fsm = fsm;
            logger = fsm.getLogger();
            callMediaHelper = null;
        }

        /**
         * When the module has no prompts for this media type, the data is obtained inline and the
         * module exits normally at once. Otherwise VisualExecUtils runs doObtainSystemInfo in the
         * background, and the returned future completes later.
         */
        public CompletableFuture<Branch> processVisualAsync() throws Exception {
            if (!getModule().getData().hasAnyVisualIVRPrompts(fsm.getSession().getMediaType())) {
                doObtainSystemInfo();
                Branch branch = fsm.normalExit(getModule(), null);
                return CompletableFuture.completedFuture(branch);
            }

            return VisualExecUtils.processVisualModuleInBackgroundAsync(fsm, getModule(), () -> doObtainSystemInfo());
        }


        /**
         * Starts the configured prompt asynchronously, unless the call entered on hangup, and
         * obtains the info while it plays. It then stops playback and turns the play outcome into
         * a branch.
         */
        public Branch processVoice() throws Exception {
            if (logger.isTraceEnabled()) {
                logger.trace("Entering module: " + this);
            }
            PlayerListener.PlayerResult playResult = null;
            SystemInfoModuleData data = getModule().getData();

            try {
                // After a hangup no prompt is played, but the info is still obtained so that
                // variables are filled.
                if (!fsm.isEnteredOnHangup()) {

                    try {
                        if (data.prompt != null && data.prompt.getPromptSize() > 0) {
                            // play prompts
                            callMediaHelper = fsm.getCallMediaHelper();
                            logger.debug("Try to start play");
                            // Playback is started without waiting, so doObtainSystemInfo runs
                            // while the prompt is playing.
                            callMediaHelper.playAsync(data.prompt, -1, VoiceChannel.IGNORE_TERM_DIGITS, false);
                        }
                    } catch (CannotPlayWhileAMDetectingException e) {
                        logger.debug("CannotPlayWhileAMDetectingException was caught. AMDetecting is still active.");

                        // Answering-machine detection prevents playing. The result is recorded
                        // directly, and the helper is cleared so the finally block does not
                        // overwrite this result.
                        playResult = PlayerListener.PlayerResult.CANNOT_PLAY_WHILE_AM_DETECTING;
                        callMediaHelper = null;
                    }
                }

                doObtainSystemInfo();

            } finally {
                // Runs even when the lookup throws, so a started prompt is stopped in every case.
                // The play result is then taken from the helper.
                if (callMediaHelper != null) {
                    callMediaHelper.stopAsyncOperation();
                    playResult = callMediaHelper.getPlayAsyncResult();
                }
            }
            // handle play result
            Branch errBr = playResult == null ? null : VoiceExecUtils.handlePlayResult(fsm, playResult, getModule(), null);
            return errBr == null ? new Branch(null, getModule().getDescendant()) : errBr;
        }

        /**
         * Chooses the source by systemInfoType. The three statistics types go to
         * processObtainStats and WEB_ANALYTICS to processObtainWebAnalytics. Every other type is a
         * table lookup whose result cursor is kept for iteration.
         */
        private void doObtainSystemInfo() throws Exception {
            SystemInfoModuleData data = getModule().getData();
            if (data.systemInfoType == SystemInfoModuleData.SystemInfoType.ACD_STATS ||
                data.systemInfoType == SystemInfoModuleData.SystemInfoType.CAMPAIGN_STATS ||
                data.systemInfoType == SystemInfoModuleData.SystemInfoType.SKILL_TRANSFER) {
                processObtainStats();
            } else if (data.systemInfoType == SystemInfoModuleData.SystemInfoType.WEB_ANALYTICS) {
                processObtainWebAnalytics();
            } else {
                // ok, need to lookup system info table by configured params
                processLookupSystemInfo();
            }

        }

        @VisibleForTesting
        void processObtainStats() {
            SystemInfoModuleData data = getModule().getData();
            switch (data.systemInfoType) {
                // SKILL_TRANSFER takes its skills from the linked skill transfer module and passes
                // no time range.
                case SKILL_TRANSFER:
                    // stats are obtained for the skills of the skill transfer module
                    new AcdStatsObtainHelper(
                        data.targetResultVariableNames,
                        null,
                        getSkillListFromModule(),
                        fsm.getVariables(),
                        owner.getACDManager(),
                        owner.getStatsManager(),
                        fsm.getTimezone()).process();
                    break;
                case ACD_STATS:
                    // let's grab time range
                    SystemInfoModuleData.StatsTimeRange timeRange = null;
                    // The time range comes from an ACD_STATS_TIME_RANGE condition whose value must
                    // name a StatsTimeRange constant. If several such conditions are present, the
                    // last one read wins; a VariableException is logged and leaves the range as it
                    // was.
                    for (SystemInfoFilterParam sifp : data.conditions) {
                        if (sifp.field == SystemInfoModuleData.SystemInfoAttr.ACD_STATS_TIME_RANGE) {
                            try {
                                Value v = VariableUtils.getValueFromHolder(fsm.getVariables(), sifp.valueHolder);
                                if (v == null) throw new NullVariableException("Extracted null from " + sifp.valueHolder);
                                timeRange = SystemInfoModuleData.StatsTimeRange.valueOf(v.convertToString());
                            } catch (VariableException e) {
                                fsm.getLogger().error("Failed to obtain time range", e);
                            }
                        }
                    }
                    new AcdStatsObtainHelper(
                        data.targetResultVariableNames,
                        timeRange,
                        getSkillListFromCriteria(),
                        fsm.getVariables(),
                        owner.getACDManager(),
                        owner.getStatsManager(),
                        fsm.getTimezone()).process();
                    break;
                case CAMPAIGN_STATS:
                    // Campaign statistics need exactly one campaign. Example: two campaign
                    // conditions give a list of size 2 and fail with
                    // INVALID_CAMPAIGN_NAME_OR_EXTENSION, as does an empty list.
                    List<Long> cpgIds = getCampaignListFromCriteria();
                    if (cpgIds.size() != 1) {
                        throw new IvrExecutionException(IvrModuleSystemError.INVALID_CAMPAIGN_NAME_OR_EXTENSION,
                            "Campaign list should be of size one, not " + cpgIds);
                    }
                    SystemInfoModuleData.StatsTimeRange tr = null;
                    // Same time range extraction as for ACD statistics, but from the
                    // CPG_STATS_TIME_RANGE condition.
                    for (SystemInfoFilterParam sifp : data.conditions) {
                        if (sifp.field == SystemInfoModuleData.SystemInfoAttr.CPG_STATS_TIME_RANGE) {
                            try {
                                Value v = VariableUtils.getValueFromHolder(fsm.getVariables(), sifp.valueHolder);
                                if (v == null) throw new NullVariableException("Extracted null from " + sifp.valueHolder);
                                tr = SystemInfoModuleData.StatsTimeRange.valueOf(v.convertToString());
                            } catch (VariableException e) {
                                fsm.getLogger().error("Failed to obtain time range", e);
                            }
                        }
                    }
                    new CampaignStatsObtainHelper(
                        data.targetResultVariableNames,
                        tr,
                        cpgIds.get(0),
                        fsm.getVariables(),
                        owner.getObjectCache(),
                        owner.getStatsManager(),
                        fsm.getTimezone()).process();
                    break;
                default:
                    throw new AssertionError("Unknown systemInfoType: " + data.systemInfoType);
            }
        }

        /**
         * Resolves each campaign condition to a campaign id through the object cache. Conditions
         * may only be campaign or campaign time range; time range conditions are skipped here
         * because processObtainStats reads them separately.
         */
        List<Long> getCampaignListFromCriteria() {
            SystemInfoModuleData data = getModule().getData();
            List<Long> cpgIds = new ArrayList<Long>();
            // let's grab campaign
            for (SystemInfoFilterParam sifp : data.conditions) {
                if (sifp.field != SystemInfoModuleData.SystemInfoAttr.CPG_STATS_CAMPAIGN &&
                    sifp.field != SystemInfoModuleData.SystemInfoAttr.CPG_STATS_TIME_RANGE) {
                    throw new IllegalArgumentException("only SKILL is expected in criteria, not " + sifp.field);
                }
                if (sifp.field == SystemInfoModuleData.SystemInfoAttr.CPG_STATS_TIME_RANGE) {
                    continue;
                }
                try {
                    Value v = VariableUtils.getValueFromHolder(fsm.getVariables(), sifp.valueHolder);
                    // A null value and an unknown campaign both end the lookup with
                    // INVALID_CAMPAIGN_NAME_OR_EXTENSION.
                    if (v == null) {
                        throw new IvrExecutionException(IvrModuleSystemError.INVALID_CAMPAIGN_NAME_OR_EXTENSION, "Campaign is null");
                    }
                    String s = v.convertToString();

                    // if variable selected, look by name, otherwise - convert number and look by id
                    PDCampaignValue cpg;
                    // A variable holds a campaign name, while a constant holds a numeric id. A
                    // constant that does not parse as a number is treated as not found and fails
                    // below.
                    if (sifp.valueHolder.isVariableSelected()) {
                        cpg = owner.getObjectCache().getCampaigns().findByName(s);
                    }
                    else {
                        try {
                            cpg = owner.getObjectCache().getCampaigns().findById(Long.valueOf(s));
                        }
                        catch (NumberFormatException e) {
                            cpg = null;
                            fsm.getLogger().info("Failed to convert campaignId to Long: " + s);
                        }
                    }
                    if (cpg != null) {
                        cpgIds.add(cpg.getId());
                        fsm.getLogger().debug("Added campaign id=" + cpg.getId());
                    }
                    else {
                        throw new IvrExecutionException(IvrModuleSystemError.INVALID_CAMPAIGN_NAME_OR_EXTENSION, "Campaign not found " + v);
                    }
                } catch (VariableException e) {
                    // A variable read error is only logged, so that condition contributes no id
                    // and the loop continues with the next one.
                    fsm.getLogger().error("Unexpected error with variable", e);
                }
            }
            return cpgIds;
        }

        /**
         * Same resolution as getCampaignListFromCriteria, but for ACD_STATS_SKILL conditions and
         * the INVALID_SKILL error. The same skill given twice yields its id twice.
         */
        List<Long> getSkillListFromCriteria() {
            List<Long> skillIds = new ArrayList<Long>();
            SystemInfoModuleData data = getModule().getData();
            // let's grab skills
            for (SystemInfoFilterParam sifp : data.conditions) {
                if (sifp.field != SystemInfoModuleData.SystemInfoAttr.ACD_STATS_SKILL &&
                    sifp.field != SystemInfoModuleData.SystemInfoAttr.ACD_STATS_TIME_RANGE) {
                    throw new IllegalArgumentException("only SKILL is expected in criteria, not " + sifp.field);
                }
                if (sifp.field == SystemInfoModuleData.SystemInfoAttr.ACD_STATS_TIME_RANGE) {
                    continue;
                }
                try {
                    Value v = VariableUtils.getValueFromHolder(fsm.getVariables(), sifp.valueHolder);
                    if (v == null) {
                        throw new IvrExecutionException(IvrModuleSystemError.INVALID_SKILL, "Skill is null");
                    }
                    String s = v.convertToString();

                    // let's check whether skills are in the database
                    // if skill is taken from variable then it means that lookup by name otherwise lookup by id
                    UserGroupFullValue skill;
                    // Variable values are skill names and constant values are skill ids. Example:
                    // the constant "12" looks up skill id 12, while "abc" is logged as not a
                    // number and then fails as not found.
                    if (sifp.valueHolder.isVariableSelected()) {
                        skill = owner.getObjectCache().getSkills().findByName(s);
                    } else {
                        try {
                            long sid = Long.parseLong(s);
                            skill = owner.getObjectCache().getSkills().findById(sid);
                        } catch (NumberFormatException e) {
                            skill = null;
                            fsm.getLogger().info("Failed to convert skillId to Long: " + s);
                        }
                    }
                    if (skill != null) {
                        skillIds.add(skill.getId());
                        fsm.getLogger().debug("Added skill id=" + skill.getId());
                    }
                    else {
                        throw new IvrExecutionException(IvrModuleSystemError.INVALID_SKILL, "Skill not found " + v);
                    }
                } catch (VariableException e) {
                    fsm.getLogger().error("Unexpected error with variable", e);
                }
            }
            return skillIds;
        }


        /**
         * The skill ids come from the linked skill transfer module, resolved against the current
         * session variables by SkillTransferExecutor.
         */
        List<Long> getSkillListFromModule() {
            SkillTransfer st = getModule().getData().getSkillTransferModule();
            return SkillTransferExecutor.getSkillIds(fsm.getVariables(), owner, st);
        }

        @VisibleForTesting
        void processObtainWebAnalytics() throws VariableException {
            if (!fsm.getIvrExecutor().isWebAnalytics()) {
                throw new IvrExecutionException(IvrModuleSystemError.WEB_ANALYTICS_NOT_ALLOWED);
            }

            WebAnalyticsSettings settings = fsm.getIvrExecutor().getWebAnalyticsSettings();

            for (Map.Entry<SystemInfoModuleData.SystemInfoAttr, VariableSelection> entry : getModule().getData().targetResultVariableNames.entrySet()) {
                SystemInfoModuleData.SystemInfoAttr attr = entry.getKey();
                switch (attr) {
                    case WEB_ANALYTICS_PARTNER:
                        assign(entry.getValue(), settings.getAppType().getAppName());
                        break;
                    case WEB_ANALYTICS_CLIENT_ID:
                        assign(entry.getValue(), settings.getClientId());
                        break;
                    case WEB_ANALYTICS_CLIENT_SECRET:
                        assign(entry.getValue(), settings.getClientSecret());
                        break;
                    default:
                        throw new IllegalArgumentException("SystemInfo unsuported attribute for WebAnalytics: " + attr);
                }
            }
        }

        /**
         * Stores the text as a StringValue in the named variable. The debug log names only the
         * variable, not the value.
         */
        private void assign(VariableSelection variableSelection, String value) throws VariableException {
            if (logger.isDebugEnabled()) {
                logger.debug("Assigning variable: " + variableSelection);
            }
            fsm.getVariables().setValue(variableSelection.getName(),
                new StringValue(false, value));
        }


        @VisibleForTesting
        void processLookupSystemInfo() throws Exception {
            SystemInfoModuleData data = getModule().getData();

            SearchCriteria searchCriteria = getSearchCriteria();
            String uri = getSearchUri();

            logger.debug("SystemInfoType=" + data.systemInfoType + " , uri=" + uri);

            SystemInfoProvider sip = fsm.getSystemInfoProvider();
            logger.debug("Start execute lookup");
            // The provider returns a Cursor over all matching rows. Its size is read once and then
            // used for the count variable and both checks below.
            Cursor result = sip.query(uri, searchCriteria);
            int resultSize = result.size();
            logger.debug("Lookup is finished. ResultSize = " + resultSize);

            SystemInfoExecutorState state = (SystemInfoExecutorState) fsm.getExecutorState();
            // The result is kept in the executor state as well as in the module data storage
            // further down.
            state.setResult(result);

            // The count is stored before the empty check, so the variable receives 0 even when the
            // module then exits with NO_RECORDS.
            if (data.numberRecordsVariableName.isEnabled()) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Saving number of records in variable: assigning " + resultSize + " to " + data.numberRecordsVariableName.getName());
                }
                fsm.getVariables().setValue(data.numberRecordsVariableName.getName(),
                    new IntegerValue(false, resultSize));
            }

            if (resultSize == 0) {
                throw new IvrExecutionException(IvrModuleSystemError.NO_RECORDS, "No system info was found");
            }
            logger.debug("Selecting first of found records and store fields in corresponding variables");
            // The cursor is rewound and registered before selectNext, because selectNext finds it
            // through getCursor in the module data storage.
            result.reset();
            fsm.getModulesDataStorage().putCursor(getModule().getModuleName(), result);
            selectNext(fsm, Iterator.IteratorOperation.WITH_NUMBER_SPECIFIED, 0);

            // The uniqueness check comes after the first record was assigned, so the variables
            // hold record 0 even on the SYSTEM_INFO_NOT_UNIQ exit. Example: 3 rows with the option
            // set assign row 0 and then raise the error.
            if (data.raiseExceptionWhenManyRecordsFound && resultSize > 1) {
                logger.warn("More than one record found and option to raise exception is set. Going to exceptional exit");
                throw new IvrExecutionException(IvrModuleSystemError.SYSTEM_INFO_NOT_UNIQ, resultSize + " records found, but expected unique");
            }


        }

        /**
         * Builds criteria from the module's expression, filters and sort list. A null or empty
         * expression means match everything: it becomes ALL_EXPR and the configured filters are
         * dropped. A null sort list becomes empty, and variable errors raised while building
         * surface as NO_RECORDS.
         */
        private SearchCriteria getSearchCriteria() throws VariableException {
            String expression = getModule().getData().expression;
            List<SystemInfoSortParam> sort = getModule().getData().sortConditions;
            List<SystemInfoFilterParam> filter = getModule().getData().conditions;
            if (expression == null || expression.length() == 0) {
                logger.debug("Search all available fields with ALL grouping criteria");
                expression = SearchCriteria.ALL_EXPR;
                filter = Collections.emptyList();
            }
            if (sort == null) {
                sort = Collections.emptyList();
            }
            try {
                return createSearchCriteria(expression, filter, sort);
            } catch (VariableException e) {
                throw new IvrExecutionException(IvrModuleSystemError.NO_RECORDS, e.getMessage(), e);
            }
        }

        /**
         * Picks the criteria class by systemInfoType. For RECORDINGS and any other unlisted type
         * it returns null.
         */
        private SearchCriteria createSearchCriteria(String expression,
                                                    List<SystemInfoFilterParam> filter,
                                                    List<SystemInfoSortParam> sort) throws VariableException {
            SearchCriteria criteria = null;

            switch (getModule().getData().systemInfoType) {
                case USERS:
                    criteria = new UserSearchCriteria(expression, filter, sort);
                    break;
                case SKILLS:
                    criteria = new SkillSearchCriteria(expression, filter, sort);
                    break;
                case VOICEMAILS:
                    criteria = new VoicemailSearchCriteria(expression, filter, sort);
                    break;
                default:
                    break;
            }

            return criteria;
        }

        /**
         * Maps the info type to the provider URI that sip.query is given. Unlisted types give
         * null.
         */
        private String getSearchUri() {
            String uri = null;
            switch (getModule().getData().systemInfoType) {
                case USERS:
                    uri = "data://systeminfo/users";
                    break;
                case RECORDINGS:
                    uri = "data://systeminfo/recordings";
                    break;
                case SKILLS:
                    uri = "data://systeminfo/skills";
                    break;
                case VOICEMAILS:
                    uri = "data://systeminfo/voicemails";
                    break;
                default:
                    break;
            }
            return uri;
        }

        /**
         * Criteria for the voicemail table. Each sort and filter condition carries the field's
         * attribute type from the module helper and the session time zone. getSearchValues turns
         * each filter value into a pair of a comparable value and an optional resolved object.
         */
        final class VoicemailSearchCriteria implements SearchCriteria {

            private final String filterExpression;
            private final List<SortCondition> sortConditions;
            private final List<CriteriaCondition> criteriaConditions;

            public VoicemailSearchCriteria(String expr, List<SystemInfoFilterParam> filter, List<SystemInfoSortParam> sort)
                throws VariableException {
                this.filterExpression = expr;
                SystemInfoModuleData data = getModule().getData();
                sortConditions = new ArrayList<>();
                for (SystemInfoSortParam sp : sort) {
                    sortConditions.add(new SortCondition(sp.field.getFieldName(), sp.ascend,
                        data.getHelper().getFullSystemInfo().get(sp.field).attrType,
                        getTimezone()));
                }

                criteriaConditions = new ArrayList<>();
                // Filter values are read from the variables once, while the criteria are built, so
                // later changes to those variables do not affect this search.
                for (SystemInfoFilterParam fp : filter) {
                    Pair<Object, Object> values = getSearchValues(fp,
                        VariableUtils.getValueFromHolder(fsm.getVariables(), fp.valueHolder));
                    criteriaConditions.add(new CriteriaCondition(fp.field.getFieldName(), fp.operator,
                        data.getHelper().getFullSystemInfo().get(fp.field).attrType,
                        values.first,
                        values.second,
                        getTimezone()));
                }

            }

            /**
             * Converts a filter value according to its field. campaign and user_ext are resolved
             * to an existing campaign or user; date, time and integer fields become long numbers;
             * anything else becomes text. Missing campaign or extension values fail, while missing
             * or unconvertible date, time and integer values become 0.
             */
            private Pair<Object, Object> getSearchValues(SystemInfoFilterParam param, Value value) {
                if (param.field.getFieldName().equals("campaign")) {
                    if (value == null || StrUtils.isEmpty(value.convertToString())) {
                        throw new IvrExecutionException(
                            IvrModuleSystemError.INVALID_CAMPAIGN_NAME_OR_EXTENSION);
                    }
                    PDCampaignValue campaign = owner.getObjectCache().getCampaigns().findByName(value.convertToString());
                    if (campaign == null) {
                        throw new IvrExecutionException(
                            IvrModuleSystemError.INVALID_CAMPAIGN_NAME_OR_EXTENSION, "Campaign not found: " + value.convertToString());
                    }
                    // The pair holds the campaign's stored name for comparison and the campaign
                    // object itself.
                    return new Pair<>(
                        campaign.getName(), campaign);
                }
                if (param.field.getFieldName().equals("user_ext")) {
                    if (value == null || StrUtils.isEmpty(value.convertToString())) {
                        throw new IvrExecutionException(
                            IvrModuleSystemError.INVALID_AGENT_OR_EXTENSION);
                    }

                    try {
                        // The extension is resolved by the owner to a user id and then looked up
                        // in the cache. A FinderException and a missing user both give
                        // INVALID_AGENT_OR_EXTENSION.
                        Long userId = owner.findUserIdByExtension(value.convertToString());
                        UserValue user = owner.getObjectCache().getUsers().findById(userId);
                        if (user == null) {
                            throw new IvrExecutionException(
                                IvrModuleSystemError.INVALID_AGENT_OR_EXTENSION, "User not found: " + value.convertToString());
                        }

                        return new Pair<>(
                            user.getExtension(), user);
                    } catch (FinderException e) {
                        throw new IvrExecutionException(IvrModuleSystemError.INVALID_AGENT_OR_EXTENSION, "User not found: " + value.convertToString(), e);
                    }
                }
                if (param.field.getFieldName().equals("creation_date")) {
                    if (value == null) {
                        return new Pair<>(0L, null);
                    }

                    try {
                        // The value is converted by assigning it onto a template DateValue. It is
                        // then read as epoch milliseconds in the session time zone, the same
                        // representation selectNext decodes for creation_date.
                        DateValue d = (DateValue) new DateValue(false, 200, 1, 1).assign(value);
                        long date = d.getCalendar(TimeZone
                            .getTimeZone(VariableUtils.getValueAsString(fsm.getVariables(), "__TIME_ZONE__"))).getTimeInMillis();
                        return new Pair<>(date, null);

                    } catch (VariableException e) {
                        logger.error("Unexpected exception", e);
                    }
                    return new Pair<>(0L, null);
                }
                if (param.field.getFieldName().equals("creation_time")) {
                    if (value == null) {
                        return new Pair<>(0L, null);
                    }
                    try {
                        // The time is converted through a TimeValue template, set on a calendar
                        // created in the session time zone, and returned as epoch milliseconds.
                        TimeValue t = (TimeValue) new TimeValue(false, 1, 1).assign(value);
                        long time = t.setTimeInCalendar(Calendar.getInstance(TimeZone
                            .getTimeZone(VariableUtils.getValueAsString(fsm.getVariables(), "__TIME_ZONE__"))))
                            .getTimeInMillis();
                        return new Pair<>(time, null);
                    } catch (VariableException e) {
                        logger.error("Unexpected exception", e);
                    }
                    return new Pair<>(0L, null);
                }
                // Integer-typed fields become a long through an IntegerValue assignment. A failed
                // conversion is logged and yields 0.
                if (param.field.getType() == Type.INTEGER) {
                    if (value == null) {
                        return new Pair<>(0L, null);
                    }
                    try {
                        long l = ((IntegerValue) new IntegerValue(false, 0L).assign(value)).getValue();
                        return new Pair<>(l, null);
                    } catch (VariableException e) {
                        logger.error("Unexpected exception", e);
                    }
                    return new Pair<>(0L, null);
                }
                // All other fields compare as text, and a null value stays null.
                return new Pair<>(value == null ? null : value.convertToString(), null);
            }

            @Override
            public List<SortCondition> getSortConditions() {
                return sortConditions;
            }

            @Override
            public List<CriteriaCondition> getConditions() {
                return criteriaConditions;
            }

            @Override
            public String getFilterExpression() {
                return filterExpression;
            }

            /**
             * Reads the __TIME_ZONE__ variable on each call. Any failure is wrapped in an
             * unchecked exception whose message points to an uninitialized environment.
             */
            private TimeZone getTimezone() {
                try {
                    return TimeZone
                        .getTimeZone(VariableUtils.getValueAsString(fsm.getVariables(), "__TIME_ZONE__"));
                } catch (Exception e) {
                    throw new RuntimeException("Environment has not been properly initialized: cannot get timezone from IvrFSM", e);
                }
            }
        }

        /**
         * Criteria for the users table. Variable values pass through getValueForCriterion, while
         * constants are used as configured. Each value is then converted from text into the
         * field's DataTypes value, and EQUALS on array-like fields becomes CONTAINS.
         */
        final class UserSearchCriteria implements SearchCriteria {

            private final String expression;
            private final List<CriteriaCondition> criteriaConditions;
            private final List<SortCondition> sortConditions;

            public UserSearchCriteria(String expr, List<SystemInfoFilterParam> filter, List<SystemInfoSortParam> sort)
                throws VariableException {
                this.expression = expr;
                logger.debug("Try to create UserSearchCriteria");
                Map<SystemInfoModuleData.SystemInfoAttr, SystemInfoModuleData.FieldExtraInfo> fullSystemInfo = getModule().getData().getHelper().getFullSystemInfo();
                criteriaConditions = new ArrayList<>();
                for (SystemInfoFilterParam sifp : filter) {
                    SystemInfoModuleData.FieldExtraInfo fieldExtraInfo = fullSystemInfo.get(sifp.field);
                    DataTypes type = fieldExtraInfo.attrType;

                    String value;
                    // Only variable values are translated; a constant given for USER_SKILL is used
                    // unchanged.
                    if (sifp.valueHolder.isVariableSelected()) {
                        value = VariableUtils.getValueAsString(fsm.getVariables(), sifp.valueHolder.getVariableName());
                        value = getValueForCriterion(fieldExtraInfo, value);
                    } else {
                        value = sifp.valueHolder.getConstantValue().convertToString();
                    }

                    // A null value, for example a skill name that matched no skill, gives a null
                    // condition value instead of a conversion.
                    Object typifiedValue = value == null ? null : type.getUtility().convertFromString(value);
                    criteriaConditions.add(new CriteriaCondition(sifp.field.getFieldName(),
                        getOperatorForCriterion(fieldExtraInfo, sifp.operator), type, typifiedValue));
                }

                sortConditions = new ArrayList<>();
                for (SystemInfoSortParam sisp : sort) {
                    SortCondition sortCondition = new SortCondition(sisp.field.getFieldName(), sisp.ascend,
                        fullSystemInfo.get(sisp.field).attrType);
                    SystemInfoModuleData.FieldExtraInfo fieldExtraInfo = fullSystemInfo.get(sisp.field);
                    // Sorting by USER_SKILL uses a comparator that orders by skill names instead
                    // of raw ids.
                    if (fieldExtraInfo.name == SystemInfoModuleData.SystemInfoAttr.USER_SKILL) {
                        // for sorting we have to use skill names (pure form of skill id will be very confusing)
                        sortCondition.setComparator(new SkillCriteriaComparator(fsm));
                    }
                    sortConditions.add(sortCondition);
                }
            }

            @Override
            public List<CriteriaCondition> getConditions() {
                return this.criteriaConditions;
            }

            @Override
            public String getFilterExpression() {
                return this.expression;
            }

            @Override
            public List<SortCondition> getSortConditions() {
                return this.sortConditions;
            }

            /**
             * For USER_SKILL the variable holds a skill name, which is replaced by the skill id as
             * text, or null if no skill has that name. Other fields pass through unchanged.
             */
            private String getValueForCriterion(SystemInfoModuleData.FieldExtraInfo fieldExtraInfo, String fieldValue) {
                String result = fieldValue;

                switch (fieldExtraInfo.name) {
                    case USER_SKILL:
                        result = getUserSkillId(fieldValue);
                        break;
                    default:
                        break;
                }

                return result;
            }

            /**
             * For LONG_ARRAY, STRING_ARRAY and SKILLS fields an EQUALS test becomes membership.
             * Example: EQUALS 7 against a skill list [3, 7] is sent as CONTAINS 7. Other operators
             * and field types are unchanged.
             */
            private ComparisonOperator getOperatorForCriterion(SystemInfoModuleData.FieldExtraInfo fieldExtraInfo,
                                                               ComparisonOperator operator) {
                ComparisonOperator result = operator;

                switch (fieldExtraInfo.attrType) {
                    case LONG_ARRAY:
                    case STRING_ARRAY:
                    case SKILLS:
                        if (operator == ComparisonOperator.EQUALS) {
                            result = ComparisonOperator.CONTAINS;
                        }
                        break;
                    default:
                        break;
                }

                return result;
            }

            /**
             * Looks the name up in the object cache and returns the id in decimal, or null when no
             * skill has that name.
             */
            private String getUserSkillId(String key) {
                UserGroupFullValue skill = owner.getObjectCache().getSkills().findByName(key);
                if (skill == null) return null;
                return String.valueOf(skill.getId());
            }

            /**
             * Comparator of name values by which skills should be sorted
             */
            private final class SkillCriteriaComparator extends ArrayCriteriaComparator<Long> {
                private IvrFSM fsm;
                private StringCriteriaComparator stringCmp;

                /**
                 * Passes a LongCriteriaComparator to the base class and prepares the case-flagged
                 * string comparator that compare uses.
                 */
                public SkillCriteriaComparator(IvrFSM fsm) {
                    super(new LongCriteriaComparator());
                    this.fsm = fsm;
                    this.stringCmp = new StringCriteriaComparator(true);
                }

                @Override
                public int compare(Long[] left, Long[] right) {
                    String leftStr = left == null || left.length == 0 ? "" : getUserSkillValue(left[0]);
                    String rightStr = right == null || right.length == 0 ? "" : getUserSkillValue(right[0]);
                    if (leftStr != null && rightStr != null) {
                        fsm.getLogger().warn("User's skill names were not found");
                        return stringCmp.compare(leftStr, rightStr);
                    } else {
                        fsm.getLogger().warn("User's skills sorting is ignored");
                        return 0;
                    }
                }

                /**
                 * Returns null for an id that is not in the cache, which makes compare return 0.
                 */
                private String getUserSkillValue(Long id) {
                    UserGroupFullValue skill = owner.getObjectCache().getSkills().findById(id);
                    if (skill == null) return null;
                    return skill.getName();
                }
            }
        }

        /**
         * Criteria for the skills table. It works like UserSearchCriteria but without name
         * translation, operator rewriting or a custom sort comparator.
         */
        final class SkillSearchCriteria implements SearchCriteria {

            private final String expression;
            private final List<CriteriaCondition> criteriaConditions;
            private final List<SortCondition> sortConditions;

            public SkillSearchCriteria(String expr, List<SystemInfoFilterParam> filter, List<SystemInfoSortParam> sort)
                throws VariableException {
                this.expression = expr;
                logger.debug("Try to create SkillSearchCriteria");
                Map<SystemInfoModuleData.SystemInfoAttr, SystemInfoModuleData.FieldExtraInfo> fullSystemInfo = getModule().getData().getHelper().getFullSystemInfo();
                criteriaConditions = new ArrayList<>();
                for (SystemInfoFilterParam sifp : filter) {
                    SystemInfoModuleData.FieldExtraInfo fieldExtraInfo = fullSystemInfo.get(sifp.field);
                    DataTypes type = fieldExtraInfo.attrType;

                    String value;
                    if (sifp.valueHolder.isVariableSelected()) {
                        value = VariableUtils.getValueAsString(fsm.getVariables(), sifp.valueHolder.getVariableName());
                    } else {
                        value = sifp.valueHolder.getConstantValue().convertToString();
                    }

                    // Values are converted from text by the field's DataTypes utility, and null
                    // stays null.
                    Object typifiedValue = value == null ? null : type.getUtility().convertFromString(value);
                    criteriaConditions.add(new CriteriaCondition(sifp.field.getFieldName(), sifp.operator, type, typifiedValue));
                }

                sortConditions = new ArrayList<>();
                for (SystemInfoSortParam sisp : sort) {
                    SortCondition sortCondition = new SortCondition(sisp.field.getFieldName(), sisp.ascend,
                        fullSystemInfo.get(sisp.field).attrType);
                    sortConditions.add(sortCondition);
                }
            }

            @Override
            public List<CriteriaCondition> getConditions() {
                return this.criteriaConditions;
            }

            @Override
            public String getFilterExpression() {
                return this.expression;
            }

            @Override
            public List<SortCondition> getSortConditions() {
                return this.sortConditions;
            }
        }
    }


}
