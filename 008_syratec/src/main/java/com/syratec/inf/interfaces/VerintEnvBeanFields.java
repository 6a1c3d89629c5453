/*
 * Holds one static accessor per environment property so the generic logging code can read fields
 * without knowing VerintEnvLocal. Each FieldValueGetter forwards to the matching getter.
 * VerintEnvBeanLoggerFactory pairs the scalar and NAS getters with meta fields. ID_NAME_EXTRACTOR
 * combines the id and name getters to identify an entity in log entries. The class has no instance
 * members.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

import java.util.Collection;

public abstract class VerintEnvBeanFields {

/**
 * Not paired with a meta field in the logger factory; it feeds ID_NAME_EXTRACTOR so log entries
 * carry the primary key.
 */
public static final FieldValueGetter<VerintEnvLocal, java.lang.Long> ID_VALUE_GETTER
= new FieldValueGetter<VerintEnvLocal, Long>() {
public Long getValue(VerintEnvLocal object) {
return object.getId();
}
};
public static final FieldValueGetter<VerintEnvLocal, java.lang.String> ENTITYVERSION_VALUE_GETTER
= new FieldValueGetter<VerintEnvLocal, String>() {
public String getValue(VerintEnvLocal object) {
return object.getEntityVersion();
}
};
public static final FieldValueGetter<VerintEnvLocal, java.lang.String> NAME_VALUE_GETTER
= new FieldValueGetter<VerintEnvLocal, String>() {
public String getValue(VerintEnvLocal object) {
return object.getName();
}
};
public static final FieldValueGetter<VerintEnvLocal, java.lang.String> LOGINURL_VALUE_GETTER
= new FieldValueGetter<VerintEnvLocal, String>() {
public String getValue(VerintEnvLocal object) {
return object.getLoginUrl();
}
};
public static final FieldValueGetter<VerintEnvLocal, java.lang.String> ENTERPRISEMANAGEMENTURL_VALUE_GETTER
= new FieldValueGetter<VerintEnvLocal, String>() {
public String getValue(VerintEnvLocal object) {
return object.getEnterpriseManagementUrl();
}
};
/**
 * getSecureEnterpriseManagementUrl returns a primitive boolean, so autoboxing makes this getter
 * return Boolean.TRUE or Boolean.FALSE, never null.
 */
public static final FieldValueGetter<VerintEnvLocal, java.lang.Boolean> SECUREENTERPRISEMANAGEMENTURL_VALUE_GETTER
= new FieldValueGetter<VerintEnvLocal, Boolean>() {
public Boolean getValue(VerintEnvLocal object) {
return object.getSecureEnterpriseManagementUrl();
}
};
public static final FieldValueGetter<VerintEnvLocal, java.lang.String> EXPORTFILETEMPLATE_VALUE_GETTER
= new FieldValueGetter<VerintEnvLocal, String>() {
public String getValue(VerintEnvLocal object) {
return object.getExportFileTemplate();
}
};
public static final FieldValueGetter<VerintEnvLocal, java.lang.String> OTGID_VALUE_GETTER
= new FieldValueGetter<VerintEnvLocal, String>() {
public String getValue(VerintEnvLocal object) {
return object.getOtgId();
}
};
/**
 * Same boxing as above: the primitive enabled flag is wrapped, so the value is never null.
 */
public static final FieldValueGetter<VerintEnvLocal, java.lang.Boolean> ENABLED_VALUE_GETTER
= new FieldValueGetter<VerintEnvLocal, Boolean>() {
public Boolean getValue(VerintEnvLocal object) {
return object.getEnabled();
}
};
public static final FieldValueGetter<VerintEnvLocal, java.lang.String> AUTHTOKENID_VALUE_GETTER
= new FieldValueGetter<VerintEnvLocal, String>() {
public String getValue(VerintEnvLocal object) {
return object.getAuthTokenId();
}
};
/**
 * Returns the related NAS entity itself; LookupFieldLogger in the factory turns it into an id and
 * name through NASBeanFields.ID_NAME_EXTRACTOR.
 */
public static final FieldValueGetter<VerintEnvLocal, com.syratec.inf.interfaces.NASLocal> PDCASINAS_VALUE_GETTER
= new FieldValueGetter<VerintEnvLocal, com.syratec.inf.interfaces.NASLocal>() {
public NASLocal getValue(VerintEnvLocal object) {
return object.getPdcAsiNas();
}
};
public static final FieldValueGetter<VerintEnvLocal, com.syratec.inf.interfaces.NASLocal> BDCASINAS_VALUE_GETTER
= new FieldValueGetter<VerintEnvLocal, com.syratec.inf.interfaces.NASLocal>() {
public NASLocal getValue(VerintEnvLocal object) {
return object.getBdcAsiNas();
}
};
public static final FieldValueGetter<VerintEnvLocal, com.syratec.inf.interfaces.NASLocal> PDCWFMNAS_VALUE_GETTER
= new FieldValueGetter<VerintEnvLocal, com.syratec.inf.interfaces.NASLocal>() {
public NASLocal getValue(VerintEnvLocal object) {
return object.getPdcWfmNas();
}
};
public static final FieldValueGetter<VerintEnvLocal, com.syratec.inf.interfaces.NASLocal> BDCWFMNAS_VALUE_GETTER
= new FieldValueGetter<VerintEnvLocal, com.syratec.inf.interfaces.NASLocal>() {
public NASLocal getValue(VerintEnvLocal object) {
return object.getBdcWfmNas();
}
};

/**
 * Raw Collection type: the relation is passed on as VerintEnvLocal.getRisPairs returns it, with no
 * element type checked here.
 */
public static final FieldValueGetter<VerintEnvLocal, Collection> RISPAIRS_VALUE_GETTER
= new FieldValueGetter<VerintEnvLocal, Collection>() {
public Collection getValue(VerintEnvLocal object) {
return object.getRisPairs();
}
};
/**
 * Like RISPAIRS_VALUE_GETTER, passes the raw collection through unchanged.
 */
public static final FieldValueGetter<VerintEnvLocal, Collection> TRANSCRIPTAPIS_VALUE_GETTER
= new FieldValueGetter<VerintEnvLocal, Collection>() {
public Collection getValue(VerintEnvLocal object) {
return object.getTranscriptApis();
}
};
public static final FieldValueGetter<VerintEnvLocal, Collection> DOMAINS_VALUE_GETTER
= new FieldValueGetter<VerintEnvLocal, Collection>() {
public Collection getValue(VerintEnvLocal object) {
return object.getDomains();
}
};

/**
 * Both methods delegate to the shared getters, so the id and name written in a log entry match
 * what the field loggers read; the creation, update and removal loggers all receive this
 * extractor.
 */
public static IdNameExtractor<VerintEnvLocal, java.lang.Long> ID_NAME_EXTRACTOR
= new IdNameExtractor<VerintEnvLocal, Long>() {
public Long getId(VerintEnvLocal object) {
return ID_VALUE_GETTER.getValue(object);
}
public String getName(VerintEnvLocal object) {
return NAME_VALUE_GETTER.getValue(object);
}
};
}
