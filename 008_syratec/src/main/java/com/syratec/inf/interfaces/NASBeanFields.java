/*
 * Builds reusable accessors that read each property of a NASLocal, plus one extractor that pairs a
 * NAS's id with its name. Each accessor is a stateless anonymous FieldValueGetter held in a public
 * static final constant. It calls the matching NASLocal getter and returns the result unchanged.
 * NASBeanLoggerFactory pairs these accessors with the meta fields of NASBeanMetaObject to build
 * field loggers. It passes ID_NAME_EXTRACTOR to the creation, update and removal loggers. Calling
 * any accessor with a null object throws NullPointerException, because each one dereferences its
 * argument directly.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

import java.util.Collection;

/**
 * Declared abstract and holding only static constants, so it is never instantiated. The getters
 * hold no fields of their own, so a single shared instance of each can serve every caller.
 */
public abstract class NASBeanFields {

    /**
     * Supplies the NAS id as a Long. ID_NAME_EXTRACTOR delegates to this constant, so any change
     * here also changes the id that the loggers record.
     */
    public static final FieldValueGetter<NASLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<NASLocal, Long>() {

        @Override
        public Long getValue(NASLocal object) {
            // This direct call is the pattern every getter below follows: there is no null check,
            // no conversion and no caching, so the value is whatever NASLocal returns at the
            // moment of the call.
            return object.getId();
        }
    };

    /**
     * Entity version is read as a String. The logger factory wraps it in a SimpleFieldLogger
     * together with the entityVersion meta field.
     */
    public static final FieldValueGetter<NASLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<NASLocal, String>() {

        @Override
        public String getValue(NASLocal object) {
            return object.getEntityVersion();
        }
    };

    /**
     * Supplies the display name. ID_NAME_EXTRACTOR.getName reuses this constant, so renaming or
     * changing this getter also affects how a NAS is identified in create, update and remove logs.
     */
    public static final FieldValueGetter<NASLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<NASLocal, String>() {

        @Override
        public String getValue(NASLocal object) {
            return object.getName();
        }
    };

    /**
     * Numeric properties such as nasType, NFSVersion, authType, UID, GID and retentionPeriod are
     * exposed as boxed Integer. The type argument of each getter must match the one its
     * SimpleFieldLogger declares in the factory.
     */
    public static final FieldValueGetter<NASLocal, Integer> NASTYPE_VALUE_GETTER = new FieldValueGetter<NASLocal, Integer>() {

        @Override
        public Integer getValue(NASLocal object) {
            return object.getNasType();
        }
    };

    /**
     * Returns the whole flags value as one Long. The logger factory hands it to a
     * BitFlagsFieldLogger together with the list of flag meta fields, instead of a
     * SimpleFieldLogger.
     */
    public static final FieldValueGetter<NASLocal, Long> FLAGS_VALUE_GETTER = new FieldValueGetter<NASLocal, Long>() {

        @Override
        public Long getValue(NASLocal object) {
            return object.getFlags();
        }
    };

    /**
     * Reads the address property. Its meta field is labelled "IP" in NASBeanMetaObject, so the log
     * label and the property name differ.
     */
    public static final FieldValueGetter<NASLocal, String> ADDRESS_VALUE_GETTER = new FieldValueGetter<NASLocal, String>() {

        @Override
        public String getValue(NASLocal object) {
            return object.getAddress();
        }
    };

    public static final FieldValueGetter<NASLocal, String> MOUNTPOINT_VALUE_GETTER = new FieldValueGetter<NASLocal, String>() {

        @Override
        public String getValue(NASLocal object) {
            return object.getMountPoint();
        }
    };

    public static final FieldValueGetter<NASLocal, String> DESCRIPTION_VALUE_GETTER = new FieldValueGetter<NASLocal, String>() {

        @Override
        public String getValue(NASLocal object) {
            return object.getDescription();
        }
    };

    public static final FieldValueGetter<NASLocal, String> ROOTPATH_VALUE_GETTER = new FieldValueGetter<NASLocal, String>() {

        @Override
        public String getValue(NASLocal object) {
            return object.getRootPath();
        }
    };

    public static final FieldValueGetter<NASLocal, Integer> NFSVERSION_VALUE_GETTER = new FieldValueGetter<NASLocal, Integer>() {

        @Override
        public Integer getValue(NASLocal object) {
            return object.getNFSVersion();
        }
    };

    public static final FieldValueGetter<NASLocal, Integer> AUTHTYPE_VALUE_GETTER = new FieldValueGetter<NASLocal, Integer>() {

        @Override
        public Integer getValue(NASLocal object) {
            return object.getAuthType();
        }
    };

    public static final FieldValueGetter<NASLocal, Integer> UID_VALUE_GETTER = new FieldValueGetter<NASLocal, Integer>() {

        @Override
        public Integer getValue(NASLocal object) {
            return object.getUID();
        }
    };

    public static final FieldValueGetter<NASLocal, Integer> GID_VALUE_GETTER = new FieldValueGetter<NASLocal, Integer>() {

        @Override
        public Integer getValue(NASLocal object) {
            return object.getGID();
        }
    };

    public static final FieldValueGetter<NASLocal, String> HTTPEXPORTPATH_VALUE_GETTER = new FieldValueGetter<NASLocal, String>() {

        @Override
        public String getValue(NASLocal object) {
            return object.getHttpExportPath();
        }
    };

    /**
     * Reads only the data center id. DATACENTER_VALUE_GETTER below returns the related
     * DataCenterLocal object itself.
     */
    public static final FieldValueGetter<NASLocal, Long> DATACENTERID_VALUE_GETTER = new FieldValueGetter<NASLocal, Long>() {

        @Override
        public Long getValue(NASLocal object) {
            return object.getDataCenterId();
        }
    };

    /**
     * Returns the related DataCenterLocal object rather than its id. LookupFieldLogger needs the
     * object so that DataCenterBeanFields.ID_NAME_EXTRACTOR can identify it.
     */
    public static final FieldValueGetter<NASLocal, DataCenterLocal> DATACENTER_VALUE_GETTER = new FieldValueGetter<NASLocal, DataCenterLocal>() {

        @Override
        public DataCenterLocal getValue(NASLocal object) {
            return object.getDataCenter();
        }
    };

    /**
     * Collection-valued getters use the raw Collection type, so the element type is not checked
     * here. Callers must know what NASLocal stores and cast each element themselves.
     */
    public static final FieldValueGetter<NASLocal, Collection> DOMAINNASES_VALUE_GETTER = new FieldValueGetter<NASLocal, Collection>() {

        @Override
        public Collection getValue(NASLocal object) {
            return object.getDomainNases();
        }
    };

    public static final FieldValueGetter<NASLocal, String> FTPDNSNAME_VALUE_GETTER = new FieldValueGetter<NASLocal, String>() {

        @Override
        public String getValue(NASLocal object) {
            return object.getFtpDnsname();
        }
    };

    public static final FieldValueGetter<NASLocal, String> FTPUSERNAME_VALUE_GETTER = new FieldValueGetter<NASLocal, String>() {

        @Override
        public String getValue(NASLocal object) {
            return object.getFtpUsername();
        }
    };

    public static final FieldValueGetter<NASLocal, String> FTPPASSWORD_VALUE_GETTER = new FieldValueGetter<NASLocal, String>() {

        @Override
        public String getValue(NASLocal object) {
            return object.getFtpPassword();
        }
    };

    public static final FieldValueGetter<NASLocal, Long> SECRETID_VALUE_GETTER = new FieldValueGetter<NASLocal, Long>() {

        @Override
        public Long getValue(NASLocal object) {
            return object.getSecretId();
        }
    };

    public static final FieldValueGetter<NASLocal, Integer> RETENTIONPERIOD_VALUE_GETTER = new FieldValueGetter<NASLocal, Integer>() {

        @Override
        public Integer getValue(NASLocal object) {
            return object.getRetentionPeriod();
        }
    };

    public static final FieldValueGetter<NASLocal, Collection> DOMAINHOSTS_VALUE_GETTER = new FieldValueGetter<NASLocal, Collection>() {

        @Override
        public Collection getValue(NASLocal object) {
            return object.getDomainHosts();
        }
    };

    /**
     * Region id only. REGION_VALUE_GETTER returns the RegionLocal object, and that object is what
     * the region lookup logger consumes.
     */
    public static final FieldValueGetter<NASLocal, Long> REGIONID_VALUE_GETTER = new FieldValueGetter<NASLocal, Long>() {

        @Override
        public Long getValue(NASLocal object) {
            return object.getRegionId();
        }
    };

    public static final FieldValueGetter<NASLocal, RegionLocal> REGION_VALUE_GETTER = new FieldValueGetter<NASLocal, RegionLocal>() {

        @Override
        public RegionLocal getValue(NASLocal object) {
            return object.getRegion();
        }
    };

    /**
     * The getters with PDC and BDC prefixes come in pairs, each reading its own NASLocal
     * collection. Each one passes through the NASLocal result as is.
     */
    public static final FieldValueGetter<NASLocal, Collection> PDCASIVERINTENVS_VALUE_GETTER = new FieldValueGetter<NASLocal, Collection>() {

        @Override
        public Collection getValue(NASLocal object) {
            return object.getPdcAsiVerintEnvs();
        }
    };

    public static final FieldValueGetter<NASLocal, Collection> BDCASIVERINTENVS_VALUE_GETTER = new FieldValueGetter<NASLocal, Collection>() {

        @Override
        public Collection getValue(NASLocal object) {
            return object.getBdcAsiVerintEnvs();
        }
    };

    public static final FieldValueGetter<NASLocal, Collection> PDCWFMVERINTENVS_VALUE_GETTER = new FieldValueGetter<NASLocal, Collection>() {

        @Override
        public Collection getValue(NASLocal object) {
            return object.getPdcWfmVerintEnvs();
        }
    };

    public static final FieldValueGetter<NASLocal, Collection> BDCWFMVERINTENVS_VALUE_GETTER = new FieldValueGetter<NASLocal, Collection>() {

        @Override
        public Collection getValue(NASLocal object) {
            return object.getBdcWfmVerintEnvs();
        }
    };

    public static final FieldValueGetter<NASLocal, Collection> DOMAINS_VALUE_GETTER = new FieldValueGetter<NASLocal, Collection>() {

        @Override
        public Collection getValue(NASLocal object) {
            return object.getDomains();
        }
    };

    public static final FieldValueGetter<NASLocal, Collection> PDCRECORDINGSDOMAINS_VALUE_GETTER = new FieldValueGetter<NASLocal, Collection>() {

        @Override
        public Collection getValue(NASLocal object) {
            return object.getPdcRecordingsDomains();
        }
    };

    public static final FieldValueGetter<NASLocal, Collection> BDCRECORDINGSDOMAINS_VALUE_GETTER = new FieldValueGetter<NASLocal, Collection>() {

        @Override
        public Collection getValue(NASLocal object) {
            return object.getBdcRecordingsDomains();
        }
    };

    public static final FieldValueGetter<NASLocal, Collection> PDCPROMPTSDOMAINS_VALUE_GETTER = new FieldValueGetter<NASLocal, Collection>() {

        @Override
        public Collection getValue(NASLocal object) {
            return object.getPdcPromptsDomains();
        }
    };

    public static final FieldValueGetter<NASLocal, Collection> BDCPROMPTSDOMAINS_VALUE_GETTER = new FieldValueGetter<NASLocal, Collection>() {

        @Override
        public Collection getValue(NASLocal object) {
            return object.getBdcPromptsDomains();
        }
    };

    public static final FieldValueGetter<NASLocal, Collection> PDCRESOURCESDOMAINS_VALUE_GETTER = new FieldValueGetter<NASLocal, Collection>() {

        @Override
        public Collection getValue(NASLocal object) {
            return object.getPdcResourcesDomains();
        }
    };

    public static final FieldValueGetter<NASLocal, Collection> BDCRESOURCESDOMAINS_VALUE_GETTER = new FieldValueGetter<NASLocal, Collection>() {

        @Override
        public Collection getValue(NASLocal object) {
            return object.getBdcResourcesDomains();
        }
    };

    public static final FieldValueGetter<NASLocal, Collection> PDCATTACHMENTSDOMAINS_VALUE_GETTER = new FieldValueGetter<NASLocal, Collection>() {

        @Override
        public Collection getValue(NASLocal object) {
            return object.getPdcAttachmentsDomains();
        }
    };

    public static final FieldValueGetter<NASLocal, Collection> BDCATTACHMENTSDOMAINS_VALUE_GETTER = new FieldValueGetter<NASLocal, Collection>() {

        @Override
        public Collection getValue(NASLocal object) {
            return object.getBdcAttachmentsDomains();
        }
    };

    /**
     * Gives the object loggers a stable id and name for a NAS. It is assembled from the two
     * getters above rather than by calling NASLocal directly.
     */
    public static IdNameExtractor<NASLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<NASLocal, Long>() {

        @Override
        public Long getId(NASLocal object) {
            // Delegates so that the id source is defined in only one place, ID_VALUE_GETTER.
            return ID_VALUE_GETTER.getValue(object);
        }

        @Override
        public String getName(NASLocal object) {
            // Delegates to NAME_VALUE_GETTER. A null object therefore fails there with
            // NullPointerException, just as a direct call would.
            return NAME_VALUE_GETTER.getValue(object);
        }
    };
}
