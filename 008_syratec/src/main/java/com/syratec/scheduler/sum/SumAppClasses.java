package com.syratec.scheduler.sum;

import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.scheduler.CommonAppClasses;
import com.syratec.scheduler.ScheduleType;
import com.syratec.util.DateUtils;
import com.syratec.util.GeneralMethodsHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The objects of SUM (scheduled updates): a schedule, its task and the task's field mapping.
 */
public abstract class SumAppClasses extends CommonAppClasses {

	/**
	 * The next run time of a scheduled import whose file is already on this host (FTP host
	 * "sum.tmp"): a moment long past, so the schedule is due at once.
	 */
	public static final Date IMMEDIATE_EXECUTION_DATE = new Date(1000L);

	/**
	 * A realtime schedule with a task that imports into the given target and changes nothing until
	 * its modes are set: every add, update and delete mode is SKIP, numbers are added to the DNC
	 * list, nothing is called at once, data type errors are reported and no callback is made.
	 *
	 * @param mapping the field mapping of the task, or null for a task without one
	 * @param fromUI whether the schedule is made in the UI (RealtimeUI) or by the web services
	 *        (RealtimeWS)
	 */
	public static SumSchedule createCommonRealtimeSchedule(SumImportType importType, Long partitionId, String name,
			String emails, SumMapping mapping, boolean fromUI) {
		// The task is built first because the schedule takes it whole. The same mapping object
		// becomes the aux entity of both the task and the schedule, so a change made through one
		// shows in the other.
		SumTask task = new SumTask();
		task.setName(name);
		task.setType(importType);
		task.setAuxEntity(mapping);
		// Zero lines are skipped, so the first line of the data is already a record.
		task.setSkipLines(0);
		task.setCrmAddMode(CrmAddMode.SKIP);
		task.setCrmUpdMode(CrmUpdMode.SKIP);
		task.setCrmDelMode(CrmDelMode.SKIP);
		task.setListAddMode(ListAddMode.SKIP);
		task.setListDelMode(ListDelMode.SKIP);
		task.setDispUpdMode(DispUpdMode.SKIP);
		task.setDncImportMode(DncImportMode.ADD);
		task.setCleanBeforeImport(false);
		task.setCallNowFilter(CallNowFilter.NONE);
		task.setWarnFlags(EnumSet.noneOf(WarningFlag.class));
		// The task gets an empty campaign list rather than null. setCampaignsIds copies it into a
		// new set, so this list is not kept.
		task.setCampaignsIds(new ArrayList<Long>());
		task.setDataTypeErrorProcessing(SumDataTypeErrorProcessing.REPORT_AS_ERROR);
		// A settings object whose url, profile and format are all null stands for no callback, so
		// the task never holds null here.
		task.setCallbackSettings(new CallbackSettings(null, null, null));

		SumSchedule schedule = new SumSchedule();
		schedule.setName(name);
		schedule.setPartitionId(partitionId);
		// Only this type tells apart a schedule made in the UI from one made by the web services.
		// Everything else set here is the same for both.
		schedule.setType(fromUI ? ScheduleType.RealtimeUI : ScheduleType.RealtimeWS);
		schedule.setEnabled(true);
		// No start date is set here, so updateNextRunTime would also leave the next run time null.
		schedule.setNextRunTime(null);
		schedule.setEmails(emails);
		schedule.setAuxEntity(mapping);
		schedule.setTask(task);
		return schedule;
	}

	/** What a task imports into. */
	public enum SumImportType { CRM, CALL_LIST, DISPOSITIONS, DNC }

	/** Whether a record without a matching contact adds one. */
	public enum CrmAddMode { SKIP, ALL }

	/** Which matching contacts a record updates. */
	public enum CrmUpdMode { SKIP, ALL, IF_SINGLE, FIRST_ONLY }

	/** Which matching contacts a record deletes. */
	public enum CrmDelMode { SKIP, ALL, IF_SINGLE, EXCEPT_FIRST }

	/** Which matching contacts a record adds to the list. */
	public enum ListAddMode { SKIP, ALL, IF_SINGLE, FIRST_ONLY }

	/** Which matching contacts a record removes from the list. */
	public enum ListDelMode { SKIP, ALL, IF_SINGLE, EXCEPT_FIRST }

	/** Whether dispositions of the matching list entries are updated. */
	public enum DispUpdMode { SKIP, ALL, IF_SINGLE }

	/** Whether the numbers are added to the do-not-call list or removed from it. */
	public enum DncImportMode { ADD, REMOVE }

	/** Which added list entries are called at once. */
	public enum CallNowFilter { NONE, ALL, IF_NEW_CRM, IF_WAS_IN_CRM_NEW_IN_LIST }

	/** The format the import result is posted in to the callback. */
	public enum CallbackDataType { XML, JSON }

	/** What to do with a value that does not fit its field's data type. */
	public enum SumDataTypeErrorProcessing { REPORT_AS_ERROR }

	/** Match counts reported as warnings. */
	public enum WarningFlag { EXISTS, NOT_EXISTS, MULTI_MATCH }

	/**
	 * A column of the imported data and the field it goes to; key fields find the matching records.
	 */
	public static class SumMappingField implements Serializable {
		private static final long serialVersionUID = 1L;
		private final String fieldName;
		private final int column;
		private final boolean key;
		/** mapped fields are matched case-insensitively: the stored mapping keeps no such flag */
		private final boolean caseSensitive = false;

		public SumMappingField(String fieldName, int column, boolean key) {
			this.fieldName = fieldName;
			this.column = column;
			this.key = key;
		}

		public String getFieldName() { return fieldName; }
		public int getColumn() { return column; }
		public boolean isKey() { return key; }
		public boolean isCaseSensitive() { return caseSensitive; }

		@Override
		public String toString() { return GeneralMethodsHelper.doToString(getObjectFields()); }
		@Override
		public int hashCode() { return GeneralMethodsHelper.doHashCode(getObjectFields()); }
		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (obj == null || getClass() != obj.getClass()) return false;
			return GeneralMethodsHelper.doEquals(getObjectFields(), ((SumMappingField) obj).getObjectFields());
		}
		private GeneralMethodsHelper.NamedFieldsHolder getObjectFields() {
			// Equality, hash and string use only name, column and key. caseSensitive is always
			// false, so leaving it out changes no result.
			return new GeneralMethodsHelper.NamedFieldsHolder().append("fieldName", fieldName).append("column", column).append("key", key);
		}
	}

	/**
	 * Where the callback that gets the import result is, how to authenticate to it and in which format.
	 */
	public static class CallbackSettings implements Serializable {
		private static final long serialVersionUID = 1L;
		private final String url;
		private final String authProfileName;
		private final CallbackDataType dataType;

		public CallbackSettings(String url, String authProfileName, CallbackDataType dataType) {
			this.url = url;
			this.authProfileName = authProfileName;
			this.dataType = dataType;
		}

		public String getUrl() { return url; }
		public String getAuthProfileName() { return authProfileName; }
		public CallbackDataType getDataType() { return dataType; }

		@Override
		public String toString() { return "CallbackSettings[url=" + url + ", authProfileName=" + authProfileName + ", dataType=" + dataType + "]"; }
		@Override
		public int hashCode() { return java.util.Objects.hash(url, authProfileName, dataType); }
		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (obj == null || getClass() != obj.getClass()) return false;
			CallbackSettings other = (CallbackSettings) obj;
			// dataType is an enum, so == compares it fully.
			return java.util.Objects.equals(url, other.url) && java.util.Objects.equals(authProfileName, other.authProfileName) && dataType == other.dataType;
		}
	}

	/**
	 * The field mapping of a task: which column goes to which field, and the columns of the
	 * disposition, the call-now flag and the call time.
	 */
	public static class SumMapping extends CommonAuxEntity {
		private static final long serialVersionUID = 1L;
		/**
		 * The list starts empty, not null. It can become null only through setFieldsList.
		 */
		private ArrayList<SumMappingField> fieldsList = new ArrayList<SumMappingField>();
		private Integer dispColumn = null;
		private Boolean useUserDisp = null;
		private String userDispName = null;
		private Integer callNowColumn = null;
		private Integer callTimeColumn = null;

		@Override
		protected GeneralMethodsHelper.NamedFieldsHolder getObjectFields() { return super.getObjectFields()
				.append("fieldsList", fieldsList)
				.append("dispColumn", dispColumn)
				.append("useUserDisp", useUserDisp)
				.append("userDispName", userDispName)
				.append("callNowColumn", callNowColumn)
				.append("callTimeColumn", callTimeColumn); }

		public ArrayList<SumMappingField> getFieldsList() { return fieldsList; }
		/**
		 * The given list is stored as it is, not copied. Adding to it later changes this mapping
		 * without a call to modified().
		 */
		public void setFieldsList(ArrayList<SumMappingField> fieldsList) { modified(); this.fieldsList = fieldsList; }
		public Integer getDispColumn() { return dispColumn; }
		public void setDispColumn(Integer dispColumn) { modified(); this.dispColumn = dispColumn; }
		public Boolean getUseUserDisp() { return useUserDisp; }
		public void setUseUserDisp(Boolean useUserDisp) { modified(); this.useUserDisp = useUserDisp; }
		public String getUserDispName() { return userDispName; }
		public void setUserDispName(String userDispName) { modified(); this.userDispName = userDispName; }
		public Integer getCallNowColumn() { return callNowColumn; }
		public void setCallNowColumn(Integer callNowColumn) { modified(); this.callNowColumn = callNowColumn; }
		public Integer getCallTimeColumn() { return callTimeColumn; }
		public void setCallTimeColumn(Integer callTimeColumn) { modified(); this.callTimeColumn = callTimeColumn; }

		/**
		 * The field list is copied, so adding to the copy's list leaves the original as it is.
		 */
		@Override
		public SumMapping clone() {
			SumMapping result = (SumMapping) super.clone();
			// A shallow list copy is enough because SumMappingField has only final fields. A null
			// list stays null.
			result.fieldsList = fieldsList != null ? new ArrayList<SumMappingField>(fieldsList) : null;
			return result;
		}
	}

	/**
	 * What a schedule imports and how: the file and its format, the target and the modes for adding,
	 * updating and deleting matching records.
	 */
	public static class SumTask extends CommonTask<SumMapping> {
		private static final long serialVersionUID = 1L;
		private String fileName = null;
		private SumImportType type = null;
		private String separator = null;
		private Integer skipLines = null;
		private CrmAddMode crmAddMode = null;
		private CrmUpdMode crmUpdMode = null;
		private CrmDelMode crmDelMode = null;
		private ListAddMode listAddMode = null;
		private ListDelMode listDelMode = null;
		private DispUpdMode dispUpdMode = null;
		private DncImportMode dncImportMode = null;
		private Boolean cleanBeforeImport = null;
		private boolean multiCampaign = false;
		private CallNowFilter callNowFilter = null;
		private Long callTimeValue = null;
		/**
		 * Null until set. createCommonRealtimeSchedule sets an empty set.
		 */
		private EnumSet<WarningFlag> warnFlags = null;
		private Long callListId = null;
		private LinkedHashSet<Long> campaignsIds = null;
		private SumDataTypeErrorProcessing dataTypeErrorProcessing = null;
		private boolean allowDataCleanup = false;
		private String countryCode = null;
		private CallbackSettings callbackSettings = null;

		@Override
		protected GeneralMethodsHelper.NamedFieldsHolder getObjectFields() { return super.getObjectFields()
				.append("fileName", fileName)
				.append("type", type)
				.append("separator", separator)
				.append("skipLines", skipLines)
				.append("crmAddMode", crmAddMode)
				.append("crmUpdMode", crmUpdMode)
				.append("crmDelMode", crmDelMode)
				.append("listAddMode", listAddMode)
				.append("listDelMode", listDelMode)
				.append("dispUpdMode", dispUpdMode)
				.append("dncImportMode", dncImportMode)
				.append("cleanBeforeImport", cleanBeforeImport)
				.append("multiCampaign", multiCampaign)
				.append("callNowFilter", callNowFilter)
				.append("callTimeValue", callTimeValue)
				.append("warnFlags", warnFlags)
				.append("callListId", callListId)
				.append("campaignsIds", campaignsIds)
				.append("dataTypeErrorProcessing", dataTypeErrorProcessing)
				.append("allowDataCleanup", allowDataCleanup)
				.append("countryCode", countryCode)
				.append("callbackSettings", callbackSettings); }

		public String getFileName() { return fileName; }
		public void setFileName(String fileName) { modified(); this.fileName = fileName; }
		public SumImportType getType() { return type; }
		public void setType(SumImportType type) { modified(); this.type = type; }
		public String getSeparator() { return separator; }
		public void setSeparator(String separator) { modified(); this.separator = separator; }
		public Integer getSkipLines() { return skipLines; }
		public void setSkipLines(Integer skipLines) { modified(); this.skipLines = skipLines; }
		public CrmAddMode getCrmAddMode() { return crmAddMode; }
		public void setCrmAddMode(CrmAddMode crmAddMode) { modified(); this.crmAddMode = crmAddMode; }
		public CrmUpdMode getCrmUpdMode() { return crmUpdMode; }
		public void setCrmUpdMode(CrmUpdMode crmUpdMode) { modified(); this.crmUpdMode = crmUpdMode; }
		public CrmDelMode getCrmDelMode() { return crmDelMode; }
		public void setCrmDelMode(CrmDelMode crmDelMode) { modified(); this.crmDelMode = crmDelMode; }
		public ListAddMode getListAddMode() { return listAddMode; }
		public void setListAddMode(ListAddMode listAddMode) { modified(); this.listAddMode = listAddMode; }
		public ListDelMode getListDelMode() { return listDelMode; }
		public void setListDelMode(ListDelMode listDelMode) { modified(); this.listDelMode = listDelMode; }
		public DispUpdMode getDispUpdMode() { return dispUpdMode; }
		public void setDispUpdMode(DispUpdMode dispUpdMode) { modified(); this.dispUpdMode = dispUpdMode; }
		public DncImportMode getDncImportMode() { return dncImportMode; }
		public void setDncImportMode(DncImportMode dncImportMode) { modified(); this.dncImportMode = dncImportMode; }
		public Boolean getCleanBeforeImport() { return cleanBeforeImport; }
		public void setCleanBeforeImport(Boolean cleanBeforeImport) { modified(); this.cleanBeforeImport = cleanBeforeImport; }
		public boolean isMultiCampaign() { return multiCampaign; }
		public void setMultiCampaign(boolean multiCampaign) { modified(); this.multiCampaign = multiCampaign; }
		public CallNowFilter getCallNowFilter() { return callNowFilter; }
		public void setCallNowFilter(CallNowFilter callNowFilter) { modified(); this.callNowFilter = callNowFilter; }
		public Long getCallTimeValue() { return callTimeValue; }
		public void setCallTimeValue(Long callTimeValue) { modified(); this.callTimeValue = callTimeValue; }
		public EnumSet<WarningFlag> getWarnFlags() { return warnFlags; }
		public void setWarnFlags(EnumSet<WarningFlag> warnFlags) { modified(); this.warnFlags = warnFlags; }
		public Long getCallListId() { return callListId; }
		public void setCallListId(Long callListId) { modified(); this.callListId = callListId; }
		public Set<Long> getCampaignsIds() { return campaignsIds; }
		/**
		 * The ids are copied into a LinkedHashSet, which drops duplicates and keeps first-seen
		 * order: [5, 3, 5] becomes {5, 3}. The getter returns that live set, not a copy.
		 */
		public void setCampaignsIds(Collection<Long> campaignsIds) { modified(); this.campaignsIds = campaignsIds != null ? new LinkedHashSet<Long>(campaignsIds) : null; }
		public SumDataTypeErrorProcessing getDataTypeErrorProcessing() { return dataTypeErrorProcessing; }
		public void setDataTypeErrorProcessing(SumDataTypeErrorProcessing dataTypeErrorProcessing) { modified(); this.dataTypeErrorProcessing = dataTypeErrorProcessing; }
		public boolean isAllowDataCleanup() { return allowDataCleanup; }
		public void setAllowDataCleanup(boolean allowDataCleanup) { modified(); this.allowDataCleanup = allowDataCleanup; }
		public String getCountryCode() { return countryCode; }
		public void setCountryCode(String countryCode) { modified(); this.countryCode = countryCode; }
		public CallbackSettings getCallbackSettings() { return callbackSettings; }
		public void setCallbackSettings(CallbackSettings callbackSettings) { modified(); this.callbackSettings = callbackSettings; }

		/**
		 * The mutable warning set and campaign id list are copied, so changing the copy leaves the
		 * original as it is.
		 */
		@Override
		public SumTask clone() {
			SumTask result = (SumTask) super.clone();
			// This is the EnumSet overload of copyOf, so an empty set copies fine. The Collection
			// overload would throw on an empty collection that is not an EnumSet.
			result.warnFlags = warnFlags != null ? EnumSet.copyOf(warnFlags) : null;
			// Long values are immutable, so copying the set alone is enough.
			result.campaignsIds = campaignsIds != null ? new LinkedHashSet<Long>(campaignsIds) : null;
			return result;
		}
	}

	/**
	 * A SUM schedule: when and from where (an FTP server) its task imports, and who gets the report.
	 */
	public static class SumSchedule extends CommonSchedule<SumMapping, SumTask> {
		private static final long serialVersionUID = 1L;
		/**
		 * A new schedule starts with FTP credentials whose other fields are all null.
		 */
		private FTCredentials ftCredentials = new FTCredentials(FTCredentials.Protocol.FTP, null, null, null, null, null);
		private String emails = null;

		@Override
		protected GeneralMethodsHelper.NamedFieldsHolder getObjectFields() { return super.getObjectFields()
				.append("ftCredentials", ftCredentials)
				.append("emails", emails); }

		public FTCredentials getFtCredentials() { return ftCredentials; }
		public void setFtCredentials(FTCredentials ftCredentials) { this.ftCredentials = ftCredentials; }
		public String getEmails() { return emails; }
		public void setEmails(String emails) { this.emails = emails; }

		/**
		 * A virtual schedule is one made in memory for a single run (an immediate import): it has a
		 * negative id and no row in the database.
		 */
		public boolean isVirtual() {
			// An unsaved schedule with a null id is not virtual, and neither is one with id zero.
			return getId() != null && getId() < 0;
		}

		/**
		 * Sets the next run time from the schedule's parameters: the first run after now, from the
		 * start date on, that the period and the days of the week allow, up to the end date; null
		 * when there is none, or without a start date.
		 *
		 * @param checkEnabled whether a disabled schedule gets no next run time
		 */
		public void updateNextRunTime(boolean checkEnabled) {
			// Boolean.TRUE.equals treats a null enabled flag as disabled. A missing start date
			// clears the next run time even when enabled is not checked.
			if ((checkEnabled && !Boolean.TRUE.equals(getEnabled())) || getStartDate() == null) {
				setNextRunTime(null);
				return;
			}
			// A missing end date is passed as 0.
			setNextRunTime(DateUtils.calculateNextDate(getStartDate().getTime(),
					getEndDate() == null ? 0L : getEndDate().getTime(), getPeriodType(), getDaysOfWeek(), null));
		}

		/**
		 * The credentials are copied, so changing the copy's leaves the original's as they are.
		 */
		@Override
		public SumSchedule clone() {
			SumSchedule result = (SumSchedule) super.clone();
			// Copied through the FTCredentials copy constructor; null stays null.
			result.ftCredentials = ftCredentials != null ? new FTCredentials(ftCredentials) : null;
			return result;
		}
	}
}
