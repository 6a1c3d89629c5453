/*
 * Builds the loggers that record the creation, update and removal of provider objects, and bundles
 * them into one definition keyed by action. The creation and update loggers each get their own
 * copy of a default list of per-field loggers, and callers may append extra field loggers. The
 * removal logger takes only the meta object and the id/name extractor, so it is given no per-field
 * loggers. Java runs static initializers in textual order, so the three factory constants must
 * stay above LOGGER_DEFINITION, which reads them; moved below it, they would be captured as null.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.Action;
import com.syratec.logging.BeanLoggerDefinition;
import com.syratec.logging.fieldlogger.FieldLoggerFactory;
import com.syratec.logging.fieldlogger.LookupFieldLogger;
import com.syratec.logging.fieldlogger.SimpleFieldLogger;
import com.syratec.logging.objectlogger.ObjectCreationBaseLogger;
import com.syratec.logging.objectlogger.ObjectCreationLoggerFactory;
import com.syratec.logging.objectlogger.ObjectRemovalBaseLogger;
import com.syratec.logging.objectlogger.ObjectRemovalLoggerFactory;
import com.syratec.logging.objectlogger.ObjectUpdateBaseLogger;
import com.syratec.logging.objectlogger.ObjectUpdateLoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every member is static, so the class serves as a holder for shared logger configuration.
 */
public abstract class ProviderBeanLoggerFactory {

	/**
	 * Calling the builder with no arguments makes the varargs parameter an empty array, not null.
	 * These constants therefore log only the default fields.
	 */
	public static final ObjectCreationLoggerFactory<ProviderLocal> PROVIDER_CREATION_LOGGER_FACTORY = createProviderCreationLoggerFactory();
	public static final ObjectUpdateLoggerFactory<ProviderLocal> PROVIDER_UPDATE_LOGGER_FACTORY = createProviderUpdateLoggerFactory();
	/**
	 * ObjectRemovalBaseLogger is stored as a removal factory, so the base logger type serves as
	 * its own factory. It receives no field-logger list, only the meta object and the extractor
	 * that identifies the provider by id and name.
	 */
	public static final ObjectRemovalLoggerFactory<ProviderLocal> PROVIDER_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<ProviderLocal>(
			ProviderBeanMetaObject.META_OBJECT, ProviderBeanFields.ID_NAME_EXTRACTOR);;
			/**
			 * BeanLoggerDefinition.create pairs each action with its factory. It reads the three
			 * constants above, so it depends on their being initialized first.
			 */
			public static BeanLoggerDefinition<ProviderLocal> LOGGER_DEFINITION=BeanLoggerDefinition.create(
					Action.PROVIDER_CREATE, PROVIDER_CREATION_LOGGER_FACTORY, 
					Action.PROVIDER_UPDATE, PROVIDER_UPDATE_LOGGER_FACTORY, 
					Action.PROVIDER_REMOVAL, PROVIDER_REMOVAL_LOGGER_FACTORY);

	/**
	 * Callers pass extra field loggers to log fields beyond the defaults. The null check covers an
	 * explicit null array, which varargs would otherwise pass through unchanged.
	 */
	public static ObjectCreationLoggerFactory<ProviderLocal> createProviderCreationLoggerFactory(
			FieldLoggerFactory<ProviderLocal>... additionalFieldLoggerFactories){
		final ProviderBeanMetaObject metaObject = ProviderBeanMetaObject.META_OBJECT;
		// A fresh mutable list is built on each call, so the extras appended here never reach the
		// constants or any other factory.
		final List<FieldLoggerFactory<ProviderLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
		if (additionalFieldLoggerFactories != null) {
			// Arrays.asList only wraps the array; addAll copies its elements into the ArrayList.
			// Extras are placed after the defaults, so they keep the order the caller gave.
			fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
		}

		return new ObjectCreationBaseLogger<ProviderLocal>(metaObject, ProviderBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
	}

	/**
	 * Follows the same steps as the creation builder, but wraps the list in an update logger.
	 * Field loggers given to one builder do not affect the other.
	 */
	public static ObjectUpdateLoggerFactory<ProviderLocal> createProviderUpdateLoggerFactory(
			FieldLoggerFactory<ProviderLocal>... additionalFieldLoggerFactories){
		
		final ProviderBeanMetaObject metaObject = ProviderBeanMetaObject.META_OBJECT;
		final List<FieldLoggerFactory<ProviderLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
		if (additionalFieldLoggerFactories != null) {
			fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
		}

		return new ObjectUpdateBaseLogger<ProviderLocal>(metaObject, ProviderBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
	}

	/**
	 * Pairs each logged provider field's meta field with the getter that reads its value. The
	 * result holds 49 entries: 44 simple loggers and 5 lookup loggers. List order follows the
	 * order of the add calls below, and callers rely on getting a new ArrayList they can extend.
	 */
	private static List<FieldLoggerFactory<ProviderLocal>> createDefaultFieldsLoggerFactories(ProviderBeanMetaObject metaObject) {
		final List<FieldLoggerFactory<ProviderLocal>> result = new ArrayList<FieldLoggerFactory<ProviderLocal>>();

		// The meta fields are read through the metaObject parameter. The value passed in is always
		// ProviderBeanMetaObject.META_OBJECT, so every entry describes the same provider type.
		result.add(new SimpleFieldLogger(metaObject.ID_META_FIELD, ProviderBeanFields.ID_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.ENTITYVERSION_META_FIELD, ProviderBeanFields.ENTITYVERSION_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.NAME_META_FIELD, ProviderBeanFields.NAME_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.SOFTWAREVERSION_META_FIELD, ProviderBeanFields.SOFTWAREVERSION_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.HOST_META_FIELD, ProviderBeanFields.HOST_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.COMMENTS_META_FIELD, ProviderBeanFields.COMMENTS_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.SIPREALM_META_FIELD, ProviderBeanFields.SIPREALM_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.BACKUPSIPPROXY_META_FIELD, ProviderBeanFields.BACKUPSIPPROXY_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.TFTPSERVER_META_FIELD, ProviderBeanFields.TFTPSERVER_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.RECORDINGURL_META_FIELD, ProviderBeanFields.RECORDINGURL_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.ANALYTICSURL_META_FIELD, ProviderBeanFields.ANALYTICSURL_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.ANALYTICSSPACEID_META_FIELD, ProviderBeanFields.ANALYTICSSPACEID_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.ACCEPTURL_META_FIELD, ProviderBeanFields.ACCEPTURL_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.BILLINGURL_META_FIELD, ProviderBeanFields.BILLINGURL_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.SOCOCAREURL_META_FIELD, ProviderBeanFields.SOCOCAREURL_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.CLIENTLOGSFTPSERVER_META_FIELD, ProviderBeanFields.CLIENTLOGSFTPSERVER_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.SOCOCAREREPORTSURL_META_FIELD, ProviderBeanFields.SOCOCAREREPORTSURL_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.SCCRESTAPIURL_META_FIELD, ProviderBeanFields.SCCRESTAPIURL_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.SCCRESTAPIURLINT_META_FIELD, ProviderBeanFields.SCCRESTAPIURLINT_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.SCCDASHBOARDURL_META_FIELD, ProviderBeanFields.SCCDASHBOARDURL_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.VCCDASHBOARDURL_META_FIELD, ProviderBeanFields.VCCDASHBOARDURL_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.WEBREPORTINGURL_META_FIELD, ProviderBeanFields.WEBREPORTINGURL_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.ACTIVESTANDBYSTORAGEHOSTS_META_FIELD, ProviderBeanFields.ACTIVESTANDBYSTORAGEHOSTS_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.DIDLOOPBACKNUMBERS_META_FIELD, ProviderBeanFields.DIDLOOPBACKNUMBERS_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.MESSAGINGHOSTS_META_FIELD, ProviderBeanFields.MESSAGINGHOSTS_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.MINREGEXPIRATIONTIMEOUT_META_FIELD, ProviderBeanFields.MINREGEXPIRATIONTIMEOUT_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.MAXREGEXPIRATIONTIMEOUT_META_FIELD, ProviderBeanFields.MAXREGEXPIRATIONTIMEOUT_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.MAXTTSLICENSES_META_FIELD, ProviderBeanFields.MAXTTSLICENSES_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.MAXTTSFILELICENSES_META_FIELD, ProviderBeanFields.MAXTTSFILELICENSES_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.MAXRECGLICENSES_META_FIELD, ProviderBeanFields.MAXRECGLICENSES_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.TTSDATABASENAMESPACE_META_FIELD, ProviderBeanFields.TTSDATABASENAMESPACE_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.TTSSERVICE_META_FIELD, ProviderBeanFields.TTSSERVICE_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.TTSSERVICEBACKUP_META_FIELD, ProviderBeanFields.TTSSERVICEBACKUP_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.TTSLOADBALANCINGMODE_META_FIELD, ProviderBeanFields.TTSLOADBALANCINGMODE_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.VERINTWFMPATH_META_FIELD, ProviderBeanFields.VERINTWFMPATH_VALUE_GETTER));
		// A lookup logger takes a third argument: the id/name extractor of the referenced type, in
		// this case the geo dataset. The referenced object is therefore described the same way the
		// provider describes itself with its own extractor.
		result.add(new LookupFieldLogger(metaObject.GEODATASET_META_FIELD, ProviderBeanFields.GEODATASET_VALUE_GETTER,
				GeoDatasetBeanFields.ID_NAME_EXTRACTOR));
		result.add(new LookupFieldLogger(metaObject.CODECPROFILE_META_FIELD, ProviderBeanFields.CODECPROFILE_VALUE_GETTER,
				CodecProfileBeanFields.ID_NAME_EXTRACTOR));
		// The softphone type is held as a plain id value and logged with a simple logger, so no
		// extractor of another type is involved.
		result.add(new SimpleFieldLogger(metaObject.SOFTPHONETYPEID_META_FIELD, ProviderBeanFields.SOFTPHONETYPEID_VALUE_GETTER));
		// The logging project, data center and messaging cluster references below follow the same
		// pattern. Each lookup is paired with the extractor of the type it points to; the
		// messaging cluster uses the cluster extractor.
		result.add(new LookupFieldLogger(metaObject.LOGGINGPROJECT_META_FIELD, ProviderBeanFields.LOGGINGPROJECT_VALUE_GETTER,
				LoggingProjectBeanFields.ID_NAME_EXTRACTOR));
		result.add(new LookupFieldLogger(metaObject.DATACENTER_META_FIELD, ProviderBeanFields.DATACENTER_VALUE_GETTER,
				DataCenterBeanFields.ID_NAME_EXTRACTOR));
		result.add(new LookupFieldLogger(metaObject.VCCMESSAGINGCLUSTER_META_FIELD, ProviderBeanFields.VCCMESSAGINGCLUSTER_VALUE_GETTER,
				ClusterBeanFields.ID_NAME_EXTRACTOR));
		// The remaining entries are plain values again and run to the end of the list; a new
		// provider field is logged by adding its pair here.
		result.add(new SimpleFieldLogger(metaObject.VCCMESSAGINGNAMESPACE_META_FIELD, ProviderBeanFields.VCCMESSAGINGNAMESPACE_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.SBCROUTEENDPOINTS_META_FIELD, ProviderBeanFields.SBCROUTEENDPOINTS_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.SIPRECOTGNAME_META_FIELD, ProviderBeanFields.SIPRECOTGNAME_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.NICECTIHOST_META_FIELD, ProviderBeanFields.NICECTIHOST_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.VERINTURL_META_FIELD, ProviderBeanFields.VERINTURL_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.RECORDINGSSERVICEURL_META_FIELD, ProviderBeanFields.RECORDINGSSERVICEURL_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.RTCPXRCONFIG_META_FIELD, ProviderBeanFields.RTCPXRCONFIG_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.RTCPXRPERIOD_META_FIELD, ProviderBeanFields.RTCPXRPERIOD_VALUE_GETTER));

		// The list is returned mutable, so both public builders can append extra field loggers.
		return result;
	}

}
