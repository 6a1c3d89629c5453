/*
 * Copies call-outcome data into the fields of a CRM record, following a mapping from content type
 * to target fields. Each content type has an Extractor that pairs a value getter with a formatter.
 * The getter reads this object's disposition, task and list-lookup state, and the formatter turns
 * the value into a string for the target field. extract walks the mapping, finds the Extractor for
 * each type and writes each non-null result under the field's name. The task's CRM record must be
 * present, or nothing is written.
 */
package com.syratec.cc.crm;

import com.syratec.cc.campaign.TaskInfoExtractor;
import com.syratec.cc.campaign.interfaces.DispositionResult;
import com.syratec.cc.interfaces.DispositionInfo;
import com.syratec.inf.interfaces.CRMFieldInfo;
import com.syratec.inf.interfaces.CRMFieldInfoBase;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.CrmMappedContentType;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.jboss.logging.Logger;

public class MappedFieldsExtractor {

	/**
	 * Formatter that passes the string value through unchanged.
	 */
	static final ValueFormatter<String> DIRECT_STRING = (fi, v) -> v;
	private final static Logger LOG = Logger.getLogger(MappedFieldsExtractor.class);
	
	/**
	 * Keyed by content type; extract skips NONE and any type missing here. A disposition user id
	 * above zero marks an agent disposition, otherwise a system one. For user id 5 the agent
	 * entries yield values, while the system entries yield null and write nothing. Campaign
	 * entries need a campaign id above zero. With no campaign, LAST_CAMPAIGN returns an empty
	 * string rather than null, so it overwrites the field with empty text.
	 * ATTEMPTS_FOR_LAST_CAMPAIGN writes 0 when a campaign exists but no disposition result was
	 * supplied.
	 */
	final static Map<CrmMappedContentType, Extractor<?>> extractors = ImmutableMap.<CrmMappedContentType, Extractor<?>>builder()
			.put(CrmMappedContentType.NONE, new Extractor<String>(provider -> null, DIRECT_STRING)) 
			
			.put(CrmMappedContentType.LAST_DISPOSITION, new Extractor<String>(provider -> provider.di.getName(), DIRECT_STRING)) 
			.put(CrmMappedContentType.LAST_DISPOSITION_DATE_TIME, new Extractor<Long>(provider -> provider.ti.getDispositionTime(), 
					MappedFieldsFormatters::formatTS)) 
			
			.put(CrmMappedContentType.LAST_ATTEMPTED_NUMBER, new Extractor<String>(provider -> provider.ti.getNumber(), DIRECT_STRING)) 
			.put(CrmMappedContentType.LAST_ATTEMPTED_NUMBER_N1_N2_N3, new Extractor<String>(provider -> provider.getFieldNameForNumber(), DIRECT_STRING)) 
			
			.put(CrmMappedContentType.LAST_AGENT, new Extractor<String>(provider -> (provider.ti.getDispositionUserId() > 0) 
					? provider.ti.getUserName() : null, DIRECT_STRING)) 
			.put(CrmMappedContentType.LAST_AGENT_DISPOSITION, new Extractor<String>(provider -> (provider.ti.getDispositionUserId() > 0) 
					? provider.di.getName() : null, DIRECT_STRING)) 
			.put(CrmMappedContentType.LAST_AGENT_DISPOSITION_DATE_TIME, new Extractor<Long>(provider -> (provider.ti.getDispositionUserId() > 0) 
					? provider.ti.getDispositionTime() : null, MappedFieldsFormatters::formatTS)) 

			.put(CrmMappedContentType.LAST_SYSTEM_DISPOSITION, new Extractor<String>(provider -> (provider.ti.getDispositionUserId() > 0) 
					? null : provider.di.getName(), DIRECT_STRING)) 
			.put(CrmMappedContentType.LAST_SYSTEM_DISPOSITION_DATE_TIME, new Extractor<Long>(provider -> (provider.ti.getDispositionUserId() > 0) 
					? null : provider.ti.getDispositionTime(), MappedFieldsFormatters::formatTS)) 

			.put(CrmMappedContentType.LAST_CAMPAIGN, new Extractor<String>(provider -> (provider.ti.getCampaignId() > 0) 
					? provider.ti.getCampaignName() : "", DIRECT_STRING)) 

			.put(CrmMappedContentType.ATTEMPTS_FOR_LAST_CAMPAIGN, new Extractor<Integer>(
					provider -> (provider.ti.getCampaignId() > 0) 
							? (provider.dr == null ? 0 : provider.dr.getNumberOfAttemts()) : null, MappedFieldsFormatters::formatNumber)) 
			
			.put(CrmMappedContentType.LAST_LIST, new Extractor<String>(provider -> (provider.ti.getCampaignId() > 0) 
					? (provider.dr != null && provider.dr.getListId() > 0) ? provider.listNameById.apply(provider.dr.getListId()) : null : null, DIRECT_STRING))

			.build();

	/**
	 * Resolves a list id to its name; used only for LAST_LIST, when the disposition result carries
	 * a list id above zero.
	 */
	private final Function<Long, String> listNameById;
	private final DispositionResult dr;
	private final DispositionInfo di;
	private final TaskInfoExtractor ti;
	/**
	 * Target fields per content type; one type can feed several fields, each formatted separately
	 * with its own field info.
	 */
	private final Map<CrmMappedContentType, Set<CRMFieldInfo>> mappedFields;

	public MappedFieldsExtractor(Function<Long, String> listNameById, DispositionResult dr, DispositionInfo di,
			TaskInfoExtractor taskInfo, Map<CrmMappedContentType, Set<CRMFieldInfo>> mappedFields) {
		this.listNameById = listNameById;
		this.dr = dr;
		this.di = di;
		this.ti = taskInfo;
		this.mappedFields = mappedFields;
	}

	public void extract(CRMRecordValue record) {
		Preconditions.checkNotNull(record, "record");
		// The gate is the task's own CRM record, not the passed one: if the task has none, nothing
		// is written to record.
		CRMRecordValue crmRecordValue = ti.getCrmRecord();
		if (crmRecordValue == null) {
			return;
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("Update CRM mapped info for contact record " + crmRecordValue);
		}
		mappedFields.forEach((k, v) -> {
			if (k != CrmMappedContentType.NONE) {
				Extractor<?> x = extractors.get(k);
				if (x != null) {
					v.forEach(fi -> {
						String s = x.extract(this, fi);
						// Null means there is no value for this field, so the existing field
						// content is kept rather than cleared.
						if (s != null) {
							record.setField(fi.getName(), s);
						}
					});
				}
			}
		});
	}

	/**
	 * Finds which numbered phone field of the CRM record matches the dialed number. Falls back to
	 * "number1" when the number is null, empty or not found. When reached through extract, the
	 * task's CRM record is non-null because extract returns early otherwise.
	 */
	private String getFieldNameForNumber() {
		String ret = null;
		String number = ti.getNumber();
		CRMRecordValue record = ti.getCrmRecord();
		if (number != null && number.length() > 0) {
			ret = record.getFieldNameForNumber(number);
		}

		if (ret == null) {
			ret = "number1";
		}

		return ret;
	}

	public static class Extractor<T> {
		final ValueExtractor<T> extractor;
		final ValueFormatter<T> formatter;

		public Extractor(ValueExtractor<T> extractor, ValueFormatter<T> formatter) {
			this.extractor = extractor;
			this.formatter = formatter;
		}

		/**
		 * Runs the getter against the provider and formats only non-null values, so formatters
		 * never get null from here and a null value gives a null result.
		 */
		public String extract(MappedFieldsExtractor valueProvider, CRMFieldInfoBase fi) {
			T value = extractor.extract(valueProvider);
			if (value == null) {
				return null;
			}
			return formatter.format(fi, value);
		}
	}

	@FunctionalInterface
	public interface ValueExtractor<T> {
		T extract(MappedFieldsExtractor provider);
	}

	@FunctionalInterface
	public interface ValueFormatter<T> {
		String format(CRMFieldInfoBase fi, T value);
	}
}
