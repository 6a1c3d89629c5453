/*
 * Describes the environment entity for change logging. One shared instance, created through the
 * private constructor, defines a MetaField per logged property. Each MetaField ties the entity's
 * meta name to a property key and a display label. VerintEnvBeanLoggerFactory reads these fields
 * to build its field loggers.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class VerintEnvBeanMetaObject extends MetaObject<VerintEnvLocal> {
/**
 * Created during class initialization; the private constructor keeps this the only instance, and
 * its instance fields are set while it is built.
 */
public static final VerintEnvBeanMetaObject META_OBJECT = new VerintEnvBeanMetaObject();

private VerintEnvBeanMetaObject() {
super("VerintEnv", "Verint Environment");
}
/**
 * Declared before the meta fields because instance initializers run top to bottom, after the super
 * constructor call.
 */
final String fieldNamePrefix = null;
public final MetaField<VerintEnvLocal> ENTITYVERSION_META_FIELD = createMetaField(getMetaName(), "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));
public final MetaField<VerintEnvLocal> NAME_META_FIELD = createMetaField(getMetaName(), "name", generateFieldName(fieldNamePrefix, "Name"));
public final MetaField<VerintEnvLocal> LOGINURL_META_FIELD = createMetaField(getMetaName(), "loginUrl", generateFieldName(fieldNamePrefix, "Login URL"));
public final MetaField<VerintEnvLocal> ENTERPRISEMANAGEMENTURL_META_FIELD = createMetaField(getMetaName(), "enterpriseManagementUrl", generateFieldName(fieldNamePrefix, "Enterprise Management URL"));
public final MetaField<VerintEnvLocal> SECUREENTERPRISEMANAGEMENTURL_META_FIELD = createMetaField(getMetaName(), "secureEnterpriseManagementUrl", generateFieldName(fieldNamePrefix, "Secure Enterprise Management URL"));
/**
 * Key and label vary independently: here the key is exportFileTemplate while the label text
 * carries an extra prefix.
 */
public final MetaField<VerintEnvLocal> EXPORTFILETEMPLATE_META_FIELD = createMetaField(getMetaName(), "exportFileTemplate", generateFieldName(fieldNamePrefix, "AIE Export File Template"));
public final MetaField<VerintEnvLocal> OTGID_META_FIELD = createMetaField(getMetaName(), "otgId", generateFieldName(fieldNamePrefix, "OTG ID"));
public final MetaField<VerintEnvLocal> ENABLED_META_FIELD = createMetaField(getMetaName(), "enabled", generateFieldName(fieldNamePrefix, "Enabled"));
public final MetaField<VerintEnvLocal> AUTHTOKENID_META_FIELD = createMetaField(getMetaName(), "authTokenId", generateFieldName(fieldNamePrefix, "Auth Token ID"));
/**
 * These four NAS fields are paired with LookupFieldLogger in the factory; the other nine use
 * SimpleFieldLogger.
 */
public final MetaField<VerintEnvLocal> PDCASINAS_META_FIELD = createMetaField(getMetaName(), "pdcAsiNas", generateFieldName(fieldNamePrefix, "PDC ASI NAS"));
public final MetaField<VerintEnvLocal> BDCASINAS_META_FIELD = createMetaField(getMetaName(), "bdcAsiNas", generateFieldName(fieldNamePrefix, "BDC ASI NAS"));
public final MetaField<VerintEnvLocal> PDCWFMNAS_META_FIELD = createMetaField(getMetaName(), "pdcWfmNas", generateFieldName(fieldNamePrefix, "PDC WFM NAS"));
public final MetaField<VerintEnvLocal> BDCWFMNAS_META_FIELD = createMetaField(getMetaName(), "bdcWfmNas", generateFieldName(fieldNamePrefix, "BDC WFM NAS"));
}
