/*
 * Builds the default list of field-logger factories for the extents values that can be reached
 * from an owner object of any type T. The single static method pairs each meta field of the
 * supplied metadata object with a SubFieldValueGetter. That getter wraps ExtentsFromOwnerGetter
 * together with the matching per-field getter from ExtentsBeanFields. Most entries use a plain
 * logger, the flags field uses a bit-flags logger and the country code uses a lookup logger.
 * Nothing is shared between calls, and each call returns a new list whose order follows the order
 * of the add calls.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.inf.interfaces.CountryCodeBeanFields;
import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.SubFieldValueGetter;
import com.syratec.logging.fieldlogger.BitFlagsFieldLogger;
import com.syratec.logging.fieldlogger.FieldLoggerFactory;
import com.syratec.logging.fieldlogger.LookupFieldLogger;
import com.syratec.logging.fieldlogger.SimpleFieldLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * The loggers are built through raw constructor calls and added to a typed list, which raises
 * unchecked-conversion warnings. This annotation silences them for the whole class.
 */
@SuppressWarnings("unchecked")
public abstract class ExtentsBeanLoggerFactory {
	/**
	 * Returns 48 factories: 46 simple, one bit-flags and one lookup. T stays generic so the same
	 * set of extents entries can be logged for any owner that yields an ExtentsLocal through
	 * ExtentsFromOwnerGetter.
	 */
	public static <T> List<FieldLoggerFactory<T>> createDefaultFieldsLoggerFactories(
			ExtentsBeanMetaObject<T> metaObject,
			FieldValueGetter<T, ExtentsLocal> ExtentsFromOwnerGetter) {
		// A fresh ArrayList is made on each call, so a caller may append to or reorder its list
		// without affecting other callers. ArrayList keeps insertion order, which is the order in
		// which the loggers are handed back.
		List<FieldLoggerFactory<T>> result = new ArrayList<FieldLoggerFactory<T>>();
		
		
		// Every entry follows the same pattern: the meta field that describes the value, plus a
		// SubFieldValueGetter that wraps the owner-to-extents getter with that field's getter. The
		// meta field and the getter must name the same field, because nothing here checks that
		// they match. The diamond lets the wrapper's type arguments be inferred from the two
		// getters.
		result.add(new SimpleFieldLogger(metaObject.ENTITYVERSION_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.ENTITYVERSION_VALUE_GETTER)));
		// FLAGS is the only entry given a BitFlagsFieldLogger instead of a SimpleFieldLogger, so
		// its value goes to a logger built for bit flags rather than a single plain value.
		result.add(new BitFlagsFieldLogger(metaObject.FLAGS_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.FLAGS_VALUE_GETTER)));
		// From here down to the country code foreign key, each entry is a SimpleFieldLogger. To
		// add a new extents field, provide both its meta field and its value getter, then insert a
		// line at the position where it should appear in the output.
		result.add(new SimpleFieldLogger(metaObject.NUMAGENTS_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.NUMAGENTS_VALUE_GETTER)));
		result.add(new SimpleFieldLogger(metaObject.NUMSFAGENTS_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.NUMSFAGENTS_VALUE_GETTER)));
		result.add(new SimpleFieldLogger(metaObject.NUMSUPERVISORS_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.NUMSUPERVISORS_VALUE_GETTER)));
		result.add(new SimpleFieldLogger(metaObject.NUMADTPLUSAGENTS_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.NUMADTPLUSAGENTS_VALUE_GETTER)));
		result.add(new SimpleFieldLogger(metaObject.NUMNETSUITEPLUSAGENTS_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.NUMNETSUITEPLUSAGENTS_VALUE_GETTER)));
		result.add(new SimpleFieldLogger(metaObject.NUMORACLEPLUSAGENTS_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.NUMORACLEPLUSAGENTS_VALUE_GETTER)));
		result.add(new SimpleFieldLogger(metaObject.NUMMSDYNAMICSPLUSAGENTS_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.NUMMSDYNAMICSPLUSAGENTS_VALUE_GETTER)));
		result.add(new SimpleFieldLogger(metaObject.NUMZENDESKPLUSAGENTS_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.NUMZENDESKPLUSAGENTS_VALUE_GETTER)));
		result.add(new SimpleFieldLogger(metaObject.NUMSERVICENOWPLUSAGENTS_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.NUMSERVICENOWPLUSAGENTS_VALUE_GETTER)));
		result.add(new SimpleFieldLogger(metaObject.NUMWEBANALYTICSAGENTS_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.NUMWEBANALYTICSAGENTS_VALUE_GETTER)));
		result.add(new SimpleFieldLogger(metaObject.NUMVIDEOAGENTS_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.NUMVIDEOAGENTS_VALUE_GETTER)));
		result.add(new SimpleFieldLogger(metaObject.NUMMOBSUPERVISORS_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.NUMMOBSUPERVISORS_VALUE_GETTER)));
		result.add(new SimpleFieldLogger(metaObject.NUMSUPERVISORSPLUS_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.NUMSUPERVISORSPLUS_VALUE_GETTER)));
		result.add(new SimpleFieldLogger(metaObject.AGENTDISCOUNT_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.AGENTDISCOUNT_VALUE_GETTER)));
		result.add(new SimpleFieldLogger(metaObject.MAXAGENTS_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.MAXAGENTS_VALUE_GETTER)));
		result.add(new SimpleFieldLogger(metaObject.MAXCONFERENCE_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.MAXCONFERENCE_VALUE_GETTER)));
		result.add(new SimpleFieldLogger(metaObject.MAXRECORDINGS_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.MAXRECORDINGS_VALUE_GETTER)));
		result.add(new SimpleFieldLogger(metaObject.ADDITIONALRECORDINGS_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.ADDITIONALRECORDINGS_VALUE_GETTER)));
		result.add(new SimpleFieldLogger(metaObject.ADDITIONALOUTBOUNDLINES_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.ADDITIONALOUTBOUNDLINES_VALUE_GETTER)));
		result.add(new SimpleFieldLogger(metaObject.ADDITIONALINBOUNDLINES_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.ADDITIONALINBOUNDLINES_VALUE_GETTER)));
		result.add(new SimpleFieldLogger(metaObject.MAXUNIVERSALWFSESSIONS_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.MAXUNIVERSALWFSESSIONS_VALUE_GETTER)));
		result.add(new SimpleFieldLogger(metaObject.MAXVIVRSESSIONS_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.MAXVIVRSESSIONS_VALUE_GETTER)));
		result.add(new SimpleFieldLogger(metaObject.MESSAGINGDEVELOPERUSERS_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.MESSAGINGDEVELOPERUSERS_VALUE_GETTER)));
		result.add(new SimpleFieldLogger(metaObject.NUMINBOUNDLINES_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.NUMINBOUNDLINES_VALUE_GETTER)));
		result.add(new SimpleFieldLogger(metaObject.NUMOUTBOUNDLINES_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.NUMOUTBOUNDLINES_VALUE_GETTER)));
		result.add(new SimpleFieldLogger(metaObject.MAXUSERGROUPS_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.MAXUSERGROUPS_VALUE_GETTER)));
		result.add(new SimpleFieldLogger(metaObject.MAXRUNNINGCAMPAIGNS_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.MAXRUNNINGCAMPAIGNS_VALUE_GETTER)));
		result.add(new SimpleFieldLogger(metaObject.MAXCRMCOLUMNS_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.MAXCRMCOLUMNS_VALUE_GETTER)));
		result.add(new SimpleFieldLogger(metaObject.MAXCCFFIELDS_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.MAXCCFFIELDS_VALUE_GETTER)));
		result.add(new SimpleFieldLogger(metaObject.FREETTSLICENCES_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.FREETTSLICENCES_VALUE_GETTER)));
		result.add(new SimpleFieldLogger(metaObject.PAIDTTSLICENCES_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.PAIDTTSLICENCES_VALUE_GETTER)));
		result.add(new SimpleFieldLogger(metaObject.FREERECOGNIZERLICENCES_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.FREERECOGNIZERLICENCES_VALUE_GETTER)));
		result.add(new SimpleFieldLogger(metaObject.PAIDRECOGNIZERLICENCES_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.PAIDRECOGNIZERLICENCES_VALUE_GETTER)));
		result.add(new SimpleFieldLogger(metaObject.MAXSCHEDULEDREPORTS_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.MAXSCHEDULEDREPORTS_VALUE_GETTER)));
		result.add(new SimpleFieldLogger(metaObject.MAXCUSTOMREPORTS_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.MAXCUSTOMREPORTS_VALUE_GETTER)));
		result.add(new SimpleFieldLogger(metaObject.PLAYPAUSECONFERENCEWAIT_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.PLAYPAUSECONFERENCEWAIT_VALUE_GETTER)));
		result.add(new SimpleFieldLogger(metaObject.MAXPLAYFILESPERSKILL_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.MAXPLAYFILESPERSKILL_VALUE_GETTER)));
		result.add(new SimpleFieldLogger(metaObject.MAXPLAYCONFERENCERESOURCEUSAGE_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.MAXPLAYCONFERENCERESOURCEUSAGE_VALUE_GETTER)));
		result.add(new SimpleFieldLogger(metaObject.NICENAMEDAGENTLICENSES_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.NICENAMEDAGENTLICENSES_VALUE_GETTER)));
		result.add(new SimpleFieldLogger(metaObject.NICESCREENRECORDINGLICENSES_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.NICESCREENRECORDINGLICENSES_VALUE_GETTER)));
		result.add(new SimpleFieldLogger(metaObject.NICEIEXLICENSES_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.NICEIEXLICENSES_VALUE_GETTER)));
		// The country code foreign key is logged here as a plain value. The lookup entry that
		// follows logs the related country code again, so both appear in the output.
		result.add(new SimpleFieldLogger(metaObject.COUNTRYCODEFK_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.COUNTRYCODEFK_VALUE_GETTER)));
		
		// This is the only LookupFieldLogger. Besides the meta field and getter, it takes
		// CountryCodeBeanFields.ID_NAME_EXTRACTOR, the extractor this logger is handed for the
		// country code value it reads.
		result.add(new LookupFieldLogger(metaObject.COUNTRYCODE_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.COUNTRYCODE_VALUE_GETTER), CountryCodeBeanFields.ID_NAME_EXTRACTOR));
		// The last three entries are plain loggers placed after the country code pair, so they
		// come last in the returned list.
		result.add(new SimpleFieldLogger(metaObject.NUMCLEARVIEWDASHBOARDAGENTS_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.NUMCLEARVIEWDASHBOARDAGENTS_VALUE_GETTER)));
		result.add(new SimpleFieldLogger(metaObject.NUMSMSAGENTS_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.NUMSMSAGENTS_VALUE_GETTER)));
		result.add(new SimpleFieldLogger(metaObject.NUMSOCIALAGENTS_META_FIELD, new SubFieldValueGetter<>(ExtentsFromOwnerGetter, ExtentsBeanFields.NUMSOCIALAGENTS_VALUE_GETTER)));
		
		// The list is returned as built, with all 48 entries in the order added above.
		return result;
	}
}
