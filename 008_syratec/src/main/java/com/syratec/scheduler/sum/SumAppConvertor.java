/*
 * Converts the three SUM scheduler entities (a mapping, a task and a schedule) to and from
 * key/value documents held in a DocManager, by overriding the load and save hooks of
 * CommonAppConvertor. Each load method reads a fixed set of keys, with defaults for some of them,
 * into the entity's setters. The matching save method writes the same keys from the getters. Task
 * data carries a version number, and loading rejects any document whose version differs from the
 * current one. Mapping fields are stored as name/column string pairs, where a negative column
 * marks a key field, and transfer keys pass through a two-way string convertor.
 */
package com.syratec.scheduler.sum;

import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.scheduler.AppType;
import com.syratec.scheduler.CommonAppConvertor;
import com.syratec.scheduler.sum.SumAppClasses.CallNowFilter;
import com.syratec.scheduler.sum.SumAppClasses.CallbackDataType;
import com.syratec.scheduler.sum.SumAppClasses.CallbackSettings;
import com.syratec.scheduler.sum.SumAppClasses.CrmAddMode;
import com.syratec.scheduler.sum.SumAppClasses.CrmDelMode;
import com.syratec.scheduler.sum.SumAppClasses.CrmUpdMode;
import com.syratec.scheduler.sum.SumAppClasses.DispUpdMode;
import com.syratec.scheduler.sum.SumAppClasses.DncImportMode;
import com.syratec.scheduler.sum.SumAppClasses.ListAddMode;
import com.syratec.scheduler.sum.SumAppClasses.ListDelMode;
import com.syratec.scheduler.sum.SumAppClasses.SumDataTypeErrorProcessing;
import com.syratec.scheduler.sum.SumAppClasses.SumImportType;
import com.syratec.scheduler.sum.SumAppClasses.SumMapping;
import com.syratec.scheduler.sum.SumAppClasses.SumMappingField;
import com.syratec.scheduler.sum.SumAppClasses.SumSchedule;
import com.syratec.scheduler.sum.SumAppClasses.SumTask;
import com.syratec.scheduler.sum.SumAppClasses.WarningFlag;
import com.syratec.util.ConversionUtils;
import com.syratec.util.ConversionUtils.SimpleTypeBiConvertor;
import com.syratec.util.ConversionUtils.TypeConvertException;
import com.syratec.util.ConversionUtils.TypeConvertor;
import com.syratec.util.DocManager;
import com.syratec.util.ObtainDataException;
import com.syratec.util.Pair;
import com.syratec.util.TypeConvertors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jboss.logging.Logger;

/**
 * Supplies the SUM-specific field layout, while CommonAppConvertor drives when each load, save and
 * create method runs.
 */
public class SumAppConvertor extends CommonAppConvertor<SumMapping, SumTask, SumSchedule> {
	private static final Logger LOG = Logger.getLogger(SumAppConvertor.class);

	/**
	 * Keys for the mapping entity; loadAuxEntityData and saveAuxEntityData both use them, so
	 * renaming one changes the stored layout and leaves existing documents unreadable under the
	 * new name.
	 */
	private static final String AUX_DATA_FIELDS = "fields";
	private static final String AUX_DATA_DISPOSITION = "disposition";
	private static final String AUX_DATA_USE_USER_DISP = "useUserDisp";
	private static final String AUX_DATA_USER_DISP_NAME = "userDispName";
	private static final String AUX_DATA_CALLNOW_COLUMN = "callNow";
	private static final String AUX_DATA_CALLTIME_COLUMN = "callTimeColumn";

	/**
	 * Keys for task documents; the three callback keys share a "callback/" prefix and are combined
	 * into one CallbackSettings on load.
	 */
	private static final String TASK_DATA_VERSION = "version";
	private static final String TASK_DATA_FILE_NAME = "fileName";
	private static final String TASK_DATA_TYPE = "type";
	private static final String TASK_DATA_SEPARATOR = "separator";
	private static final String TASK_DATA_SKIP_LINES = "skipLines";
	private static final String TASK_DATA_CRM_ADD_MODE = "crmAddMode";
	private static final String TASK_DATA_CRM_UPD_MODE = "crmUpdMode";
	private static final String TASK_DATA_CRM_DEL_MODE = "crmDelMode";
	private static final String TASK_DATA_LIST_ADD_MODE = "listAddMode";
	private static final String TASK_DATA_LIST_DEL_MODE = "listDelMode";
	private static final String TASK_DATA_DISP_UPD_MODE = "dispUpdMode";
	private static final String TASK_DATA_DNC_IMPORT_MODE = "dncImportMode";
	private static final String TASK_DATA_CLEAN_BEFORE_IMPORT = "cleanBeforeImport";
	private static final String TASK_DATA_IS_MULTI_CAMPAIGN = "isMultiCampaign";
	private static final String TASK_DATA_CALL_NOW_FILTER = "callNowFilter";
	private static final String TASK_DATA_CALL_TIME_VALUE = "callTimeValue";
	private static final String TASK_DATA_WARN_FLAGS = "warnFlags";
	private static final String TASK_DATA_CALL_LIST_ID = "callListId";
	private static final String TASK_DATA_CAMPAIGN_IDS = "campaignIds";
	private static final String TASK_DATA_ERROR_PROCESSING = "dataErrorProcess";
	private static final String TASK_DATA_ALLOW_DATA_CLEANUP = "allowDataCleanup";
	private static final String TASK_DATA_COUNTRY_CODE = "countryCode";
	private static final String TASK_DATA_CALLBACK_URL = "callback/url";
	private static final String TASK_DATA_CALLBACK_AUTH_PROFILE_NAME = "callback/authProfileName";
	private static final String TASK_DATA_CALLBACK_DATATYPE = "callback/datatype";

	/**
	 * saveTaskData writes this value and loadTaskData accepts no other, so raising it makes every
	 * previously saved task fail to load with ObtainDataException.
	 */
	private static final int TASKDATA_VERSION_CURRENT = 1;
	
	/**
	 * Schedule keys for the file-transfer credentials; the emails key sits outside the "ftp/"
	 * group and maps to the schedule itself.
	 */
	private static final String SCHED_DATA_FTP_PROTOCOL = "ftp/proto";
	private static final String SCHED_DATA_FTP_SERVER = "ftp/server";
	private static final String SCHED_DATA_FTP_PORT = "ftp/port";
	private static final String SCHED_DATA_FTP_USER = "ftp/user";
	private static final String SCHED_DATA_FTP_PASSWORD = "ftp/password";
	private static final String SCHED_DATA_FTP_KEYS = "ftp/hostKeys";
	private static final String SCHED_DATA_FTP_USE_IDENTITIES = "ftp/useidentities";	

	private static final String SCHED_DATA_EMAILS = "emails";

	/**
	 * Binds this convertor to AppType.SUM in the base class.
	 */
	public SumAppConvertor() {
		super(AppType.SUM);
	}

	@Override
	protected Logger getLogger() {
		return LOG;
	}

	/**
	 * Rebuilds the mapping: the field list is decoded from string pairs, useUserDisp defaults to
	 * false, and the column numbers are read without a default.
	 */
	@Override
	protected void loadAuxEntityData(DocManager source, SumMapping dest) {
		// Each stored pair becomes a SumMappingField whose sign-encoded column is split into a
		// column number and a key flag.
		dest.setFieldsList(strSumMappingField(source.getPairs(AUX_DATA_FIELDS)));
		dest.setDispColumn(source.getInteger(AUX_DATA_DISPOSITION));
		dest.setUseUserDisp(source.getBoolean(AUX_DATA_USE_USER_DISP, false));
		dest.setUserDispName(source.getString(AUX_DATA_USER_DISP_NAME));
		dest.setCallNowColumn(source.getInteger(AUX_DATA_CALLNOW_COLUMN));
		dest.setCallTimeColumn(source.getInteger(AUX_DATA_CALLTIME_COLUMN));
	}

	/**
	 * Mirrors loadAuxEntityData key for key, so a field added to one method must be added to the
	 * other.
	 */
	@Override
	protected void saveAuxEntityData(DocManager dest, SumMapping source) {
		// Key fields are written back with a negated column number, matching what the load side
		// expects.
		dest.setPairs(AUX_DATA_FIELDS, sumMappingFieldStr(source.getFieldsList()));
		dest.setInteger(AUX_DATA_DISPOSITION, source.getDispColumn());
		dest.setBoolean(AUX_DATA_USE_USER_DISP, source.getUseUserDisp());
		dest.setString(AUX_DATA_USER_DISP_NAME, source.getUserDispName());
		dest.setInteger(AUX_DATA_CALLNOW_COLUMN, source.getCallNowColumn());
		dest.setInteger(AUX_DATA_CALLTIME_COLUMN, source.getCallTimeColumn());
	}

	/**
	 * The version check runs before any setter is called, so a rejected document leaves dest
	 * unchanged. A missing version reads as 0, which is below the current 1, so unversioned data
	 * is rejected. A stored 2 takes the "bigger" branch. Both branches log the message and then
	 * throw it as ObtainDataException.
	 */
	@Override
	protected void loadTaskData(DocManager source, SumTask dest) throws ObtainDataException {
		int version = source.getInteger(TASK_DATA_VERSION, 0);
        if (version > TASKDATA_VERSION_CURRENT) {
            String errorMessage = String.format("Task %1$s XML Data version %2$d is bigger than current version %3$d.", dest.debugName(), version, TASKDATA_VERSION_CURRENT);
            LOG.error(errorMessage);
            throw new ObtainDataException(errorMessage);
		} else if (version < TASKDATA_VERSION_CURRENT) {
            String errorMessage = String.format("Task %1$s XML Data version %2$d is smaller than current version %3$d.", dest.debugName(), version, TASKDATA_VERSION_CURRENT);
            LOG.error(errorMessage);
            throw new ObtainDataException(errorMessage);
        }
		// Keys with explicit defaults here: skipLines 0, dncImportMode ADD, cleanBeforeImport and
		// isMultiCampaign false, callNowFilter NONE, dataErrorProcess REPORT_AS_ERROR,
		// allowDataCleanup false, countryCode null. All other keys are read without a default.
		dest.setFileName(source.getString(TASK_DATA_FILE_NAME));
		dest.setType(source.getEnum(SumImportType.class, TASK_DATA_TYPE));
		dest.setSeparator(source.getString(TASK_DATA_SEPARATOR));
		dest.setSkipLines(source.getInteger(TASK_DATA_SKIP_LINES, 0));
		dest.setCrmAddMode(source.getEnum(CrmAddMode.class, TASK_DATA_CRM_ADD_MODE));
		dest.setCrmUpdMode(source.getEnum(CrmUpdMode.class, TASK_DATA_CRM_UPD_MODE));
		dest.setCrmDelMode(source.getEnum(CrmDelMode.class, TASK_DATA_CRM_DEL_MODE));
		dest.setListAddMode(source.getEnum(ListAddMode.class, TASK_DATA_LIST_ADD_MODE));
		dest.setListDelMode(source.getEnum(ListDelMode.class, TASK_DATA_LIST_DEL_MODE));
		dest.setDispUpdMode(source.getEnum(DispUpdMode.class, TASK_DATA_DISP_UPD_MODE));
		dest.setDncImportMode(source.getEnum(DncImportMode.class, TASK_DATA_DNC_IMPORT_MODE, DncImportMode.ADD));
		dest.setCleanBeforeImport(source.getBoolean(TASK_DATA_CLEAN_BEFORE_IMPORT, false));
		dest.setMultiCampaign(source.getBoolean(TASK_DATA_IS_MULTI_CAMPAIGN, false));
		dest.setCallNowFilter(source.getEnum(CallNowFilter.class, TASK_DATA_CALL_NOW_FILTER, CallNowFilter.NONE));
		dest.setCallTimeValue(source.getLong(TASK_DATA_CALL_TIME_VALUE));
		dest.setWarnFlags(source.getEnumSet(WarningFlag.class, TASK_DATA_WARN_FLAGS, true));
		dest.setCallListId(source.getLong(TASK_DATA_CALL_LIST_ID));

		// Campaign ids are stored as a list of strings and parsed to Long values one by one with
		// stringToLongConvertor.
		Collection<String> campIds = source.getList(TASK_DATA_CAMPAIGN_IDS);
		dest.setCampaignsIds(ConversionUtils.convertCollection(campIds, TypeConvertors.stringToLongConvertor, null));

		dest.setDataTypeErrorProcessing(source.getEnum(SumDataTypeErrorProcessing.class, TASK_DATA_ERROR_PROCESSING, SumDataTypeErrorProcessing.REPORT_AS_ERROR));
		dest.setAllowDataCleanup(source.getBoolean(TASK_DATA_ALLOW_DATA_CLEANUP, false));
		dest.setCountryCode(source.getString(TASK_DATA_COUNTRY_CODE, null));
		// The three callback values are read separately and always wrapped in a new
		// CallbackSettings, even when none of them is present. A loaded task therefore never has
		// null callback settings.
		String callbackUrl = source.getString(TASK_DATA_CALLBACK_URL);
		String callbackAuthProfileName = source.getString(TASK_DATA_CALLBACK_AUTH_PROFILE_NAME);
		CallbackDataType callbackDataType = source.getEnum(CallbackDataType.class, TASK_DATA_CALLBACK_DATATYPE);
		dest.setCallbackSettings(new CallbackSettings(callbackUrl, callbackAuthProfileName, callbackDataType));
	}

	/**
	 * Always stamps the current version, so a task that is loaded and saved again passes the
	 * version check on the next load.
	 */
	@Override
	protected void saveTaskData(DocManager dest, SumTask source) {
		dest.setInteger(TASK_DATA_VERSION, TASKDATA_VERSION_CURRENT);
		dest.setString(TASK_DATA_FILE_NAME, source.getFileName());
		dest.setEnum(TASK_DATA_TYPE, source.getType());
		dest.setString(TASK_DATA_SEPARATOR, source.getSeparator());
		dest.setInteger(TASK_DATA_SKIP_LINES, source.getSkipLines());
		dest.setEnum(TASK_DATA_CRM_ADD_MODE, source.getCrmAddMode());
		dest.setEnum(TASK_DATA_CRM_UPD_MODE, source.getCrmUpdMode());
		dest.setEnum(TASK_DATA_CRM_DEL_MODE, source.getCrmDelMode());
		dest.setEnum(TASK_DATA_LIST_ADD_MODE, source.getListAddMode());
		dest.setEnum(TASK_DATA_LIST_DEL_MODE, source.getListDelMode());
		dest.setEnum(TASK_DATA_DISP_UPD_MODE, source.getDispUpdMode());
		dest.setEnum(TASK_DATA_DNC_IMPORT_MODE, source.getDncImportMode());
		dest.setBoolean(TASK_DATA_CLEAN_BEFORE_IMPORT, source.getCleanBeforeImport());
		dest.setBoolean(TASK_DATA_IS_MULTI_CAMPAIGN, source.isMultiCampaign());
		dest.setEnum(TASK_DATA_CALL_NOW_FILTER, source.getCallNowFilter());
		dest.setLong(TASK_DATA_CALL_TIME_VALUE, source.getCallTimeValue());
		dest.setEnumSet(TASK_DATA_WARN_FLAGS, source.getWarnFlags());
		dest.setLong(TASK_DATA_CALL_LIST_ID, source.getCallListId());
		// Campaign ids are written as a list, which loadTaskData reads back as strings and
		// converts to Long.
		dest.setList(TASK_DATA_CAMPAIGN_IDS, source.getCampaignsIds());
		dest.setEnum(TASK_DATA_ERROR_PROCESSING, source.getDataTypeErrorProcessing());
		dest.setBoolean(TASK_DATA_ALLOW_DATA_CLEANUP, source.isAllowDataCleanup());
		dest.setString(TASK_DATA_COUNTRY_CODE, source.getCountryCode());
		// getCallbackSettings() is dereferenced three times without a check, so any task passed
		// here must carry non-null callback settings.
		dest.setString(TASK_DATA_CALLBACK_URL, source.getCallbackSettings().getUrl());
		dest.setString(TASK_DATA_CALLBACK_AUTH_PROFILE_NAME, source.getCallbackSettings().getAuthProfileName());
		dest.setEnum(TASK_DATA_CALLBACK_DATATYPE, source.getCallbackSettings().getDataType());
	}

	/**
	 * Shared by both schedule methods. Forward wraps a stored string in an FTCredentials.Key.
	 * Backward returns the key's text representation and maps a null key to null.
	 */
	private static final SimpleTypeBiConvertor<String, FTCredentials.Key> stringAndFTKeyBiConvertor = new SimpleTypeBiConvertor<>(
			new TypeConvertor<String, FTCredentials.Key>() {
				@Override
				public FTCredentials.Key convert(String value) throws TypeConvertException {
					return new FTCredentials.Key(value);
				}
			},
			new TypeConvertor<FTCredentials.Key, String>() {
				@Override
				public String convert(FTCredentials.Key value) throws TypeConvertException {
					return value == null ? null : value.getTextRepresentation();
				}
			});

	/**
	 * Fills the FTCredentials object already held by dest in place, so dest must supply a non-null
	 * one. The protocol defaults to FTP and useIdentities defaults to false.
	 */
	@Override
	protected void loadScheduleData(DocManager source, SumSchedule dest) {
		FTCredentials ftCred = dest.getFtCredentials();
		ftCred.setProtocol(source.getEnum(FTCredentials.Protocol.class, SCHED_DATA_FTP_PROTOCOL, FTCredentials.Protocol.FTP));
		ftCred.setHost(source.getString(SCHED_DATA_FTP_SERVER));
		ftCred.setPort(source.getInteger(SCHED_DATA_FTP_PORT));
		ftCred.setUser(source.getString(SCHED_DATA_FTP_USER));
		ftCred.setPassword(source.getString(SCHED_DATA_FTP_PASSWORD));
		// Each stored host-key string is turned into an FTCredentials.Key through the forward
		// convertor.
		ftCred.setUserKeys(ConversionUtils.convertCollection(source.getList(SCHED_DATA_FTP_KEYS), stringAndFTKeyBiConvertor.getForward()));
		ftCred.setUseIdentities(source.getBoolean(SCHED_DATA_FTP_USE_IDENTITIES, false));
				
		// Emails are kept as one string, exactly as stored.
		dest.setEmails(source.getString(SCHED_DATA_EMAILS));	
	}

	/**
	 * Writes the same keys that loadScheduleData reads, taking the values from the schedule's
	 * FTCredentials.
	 */
	@Override
	protected void saveScheduleData(DocManager dest, SumSchedule source) {
		FTCredentials ftCred = source.getFtCredentials();		
		dest.setEnum(SCHED_DATA_FTP_PROTOCOL, ftCred.getProtocol());
		dest.setString(SCHED_DATA_FTP_SERVER, ftCred.getHost());
		dest.setInteger(SCHED_DATA_FTP_PORT, ftCred.getPort());
		dest.setString(SCHED_DATA_FTP_USER, ftCred.getUser());
		dest.setString(SCHED_DATA_FTP_PASSWORD, ftCred.getPassword());
		// Keys are turned back into their text form so that the forward convertor can rebuild them
		// on load.
		dest.setList(SCHED_DATA_FTP_KEYS, ConversionUtils.convertCollection(ftCred.getUserKeys(), stringAndFTKeyBiConvertor.getBackward()));
		dest.setBoolean(SCHED_DATA_FTP_USE_IDENTITIES, ftCred.isUseIdentities());
		
		dest.setString(SCHED_DATA_EMAILS, source.getEmails());
	}

	/**
	 * Returns a new, empty mapping for the base class to fill or use.
	 */
	@Override
	public SumMapping createAuxEntity() {
		return new SumMapping();
	}

	/**
	 * Returns a new, empty task.
	 */
	@Override
	public SumTask createTask() {
		return new SumTask();
	}

	/**
	 * Returns a new, empty schedule.
	 */
	@Override
	public SumSchedule createSchedule() {
		return new SumSchedule();
	}

	/**
	 * Passes keys through as strings and parses each value to an Integer with
	 * stringToIntegerConvertor.
	 */
	private static HashMap<String, Integer> strIntMap(Map<String, String> source) {
		return ConversionUtils.convertMap(source, TypeConvertors.fictiveInformingConvertor(String.class), TypeConvertors.stringToIntegerConvertor);
	}

	/**
	 * Like strIntMap, but for an ordered list of pairs, so duplicate names and their order are
	 * kept.
	 */
	private static ArrayList<Pair<String, Integer>> strIntPairs(List<Pair<String, String>> source) {
		return ConversionUtils.convertPairs(source, TypeConvertors.fictiveInformingConvertor(String.class), TypeConvertors.stringToIntegerConvertor);
	}

	/**
	 * Decodes stored name/column pairs into mapping fields; a pair with an unparsable column makes
	 * the converter throw TypeConvertException.
	 */
	private static ArrayList<SumMappingField> strSumMappingField(List<Pair<String, String>> source) {
		return ConversionUtils.convertCollection(source, oldStrToSumMappingFieldConvertor, null);
	}

	/**
	 * Encodes mapping fields back into the name/column string pairs read by strSumMappingField.
	 */
	private static List<Pair<String, String>> sumMappingFieldStr(ArrayList<SumMappingField> source) {
		return ConversionUtils.convertCollection(source, sumMappingFieldToOldStrConvertor);
	}

	// Stored column numbers are negative for key fields
	private static final TypeConvertor<Pair<String, String>, SumMappingField> oldStrToSumMappingFieldConvertor = new TypeConvertor<Pair<String, String>, SumMappingField>() {
		@Override
		public SumMappingField convert(Pair<String, String> value) throws TypeConvertException {
			// The stored column is parsed, and a null result is reported as a failed
			// String-to-Integer conversion. For example, ("phone", "-3") yields column 3 with key
			// true, and ("name", "5") yields column 5 with key false. Because -0 equals 0, a field
			// at column 0 always reads back as a non-key field.
			Integer column = TypeConvertors.stringToIntegerConvertor.convert(value.second);
			if (column == null) {
				throw new TypeConvertException(String.class, Integer.class, null);
			}
			return new SumMappingField(value.first, Math.abs(column), column < 0);
		}
	};

	private static final TypeConvertor<SumMappingField, Pair<String, String>> sumMappingFieldToOldStrConvertor = new TypeConvertor<SumMappingField, Pair<String, String>>() {
		@Override
		public Pair<String, String> convert(SumMappingField value) throws TypeConvertException {
			// Inverse of the decoder: a key field at column 3 is stored as ("phone", "-3"), and a
			// non-key field at column 5 as ("name", "5").
			int column = value.isKey() ? -value.getColumn() : value.getColumn();
			return new Pair<>(value.getFieldName(), String.valueOf(column));
		}
	};
}
