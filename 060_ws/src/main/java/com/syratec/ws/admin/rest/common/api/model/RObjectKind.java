/*
 * Lists the REST object kinds. Each kind carries the string used on the wire and, optionally,
 * either the domain ObjectType it maps to or a parent kind, never both. Jackson writes a kind as
 * its wire string through toString and reads it back through fromValue. A static block walks
 * values() once to build two lookups, wire string to kind and domain type to kind, which
 * fromValue, fromDomainType and stringify use. The ParentType and DomainType wrappers give the
 * two-argument constructors distinct parameter types.
 */
package com.syratec.ws.admin.rest.common.api.model;

import com.fasterxml.jackson.annotation.JsonValue;
import com.syratec.cc.objects.ObjectType;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.codehaus.jackson.annotate.JsonCreator;

public enum RObjectKind implements DomainConvertable<ObjectType>
{
    CHECK_DNC_ACTION("CHECK_DNC_ACTION"),

    REMOVE_DNC_ACTION("REMOVE_DNC_ACTION"),

    IMPORT_DNC_ACTION("IMPORT_DNC_ACTION"),

    IMPORT_CALL_LIST("IMPORT_CALL_LIST"),

    LOCALE("LOCALE", hasDomainTypeOf(ObjectType.LOCALE)),

    BULK_RESPONSE("BULK_RESPONSE"),

    BULK_ACTION_RESPONSE("BULK_ACTION_RESPONSE"),

  
    DNIS("DNIS"),

    UNIFIED_COMMUNICATION("UNIFIED_COMMUNICATION"),

  
    UNIFIED_COMMUNICATION_FIELD("UNIFIED_COMMUNICATION_FIELD"),

    KEY_PERFORMANCE_INDICATORS_SETTINGS("KEY_PERFORMANCE_INDICATORS_SETTINGS"),

    TIME_ZONE_DIALING_SETTINGS("TIME_ZONE_DIALING_SETTINGS"),

    ANI_SETTINGS("ANI_SETTINGS"),

    ANI_GROUP("ANI_GROUP"),

    ANI_GROUP_COLLECTION_VIEW("ANI_GROUP_COLLECTION_VIEW"),

    /**
     * A parent must be declared above its child, because a constant cannot refer by simple name to
     * one declared later. Here the parent ANI_GROUP has no domain type, so getDomainTypeOfParent
     * returns null.
     */
    LOCAL_ANI("LOCAL_ANI", hasRestParentOf(ANI_GROUP)),

    OUTBOUND_SETTINGS("OUTBOUND_SETTINGS"),

    CERTIFICATE("CERTIFICATE"),

    CERTIFICATE_SETTINGS("CERTIFICATE_SETTINGS"),
  
    CERTIFICATE_SETTINGS_VIEW("CERTIFICATE_SETTINGS_VIEW"),

    STATION_GROUP("STATION_GROUP"),

    STATION("STATION"),

    SYSTEM_SETTINGS("SYSTEM_SETTINGS"),

    CAMPAIGN_SETTINGS("CAMPAIGN_SETTINGS"),


  
    LOCAL_PASSWORD_RESTRICTION("LOCAL_PASSWORD_RESTRICTION"),
 
    GLOBAL_PASSWORD_RESTRICTION("GLOBAL_PASSWORD_RESTRICTION"),

    API_ERROR("API_ERROR"),

    VALIDATION_ERROR("VALIDATION_ERROR"),

    MULTI_DELETE_RESULT("MULTI_DELETE_RESULT"),


    CALL_VARIABLE("CALL_VARIABLE", hasDomainTypeOf(ObjectType.CAV)),

    CONTACT_FIELD("CONTACT_FIELD", hasDomainTypeOf(ObjectType.CRM_FIELD)),

    AGENT_GROUP("AGENT_GROUP", hasDomainTypeOf(ObjectType.AGENT_GROUP)),

    WORKFLOW_RULE("WORKFLOW_RULE", hasDomainTypeOf(ObjectType.AUTO_RULE)),

    PROMPT("PROMPT", hasDomainTypeOf(ObjectType.PROMPT)),

    /**
     * The parent PROMPT maps to ObjectType.PROMPT, so getDomainTypeOfParent returns that value for
     * this kind.
     */
    PROMPT_LANGUAGE("PROMPT_LANGUAGE", hasRestParentOf(PROMPT)),

    PROMPT_LIGHT_VALUE("PROMPT_LIGHT_VALUE"),

    DIALING_RULE("DIALING_RULE"),

    ENTITY_LISTING("ENTITY_LISTING"),

    EXPORT_CALL_RECORDINGS("EXPORT_CALL_RECORDINGS"),

    EXPORT_SCHEDULED_REPORTS("EXPORT_SCHEDULED_REPORTS"),

    EXPORT_TRANSCRIPTS("EXPORT_TRANSCRIPTS"),

    EXPORT_VARIABLE("EXPORT_VARIABLE"),

    ADVANCED_RECORDING_SETTINGS("ADVANCED_RECORDING_SETTINGS"),

    UPLOAD_RECORDING_DESTINATION("UPLOAD_RECORDING_DESTINATION"),

    UPLOAD_RECORDING_RULE("UPLOAD_RECORDING_RULE"),

    UPLOAD_RECORDING_RULE_PATTERN("UPLOAD_RECORDING_RULE_PATTERN"),

    START_UPLOAD_RECORDING_ACTION("START_UPLOAD_RECORDING_ACTION"),

    CANCEL_UPLOAD_RECORDING_ACTION("CANCEL_UPLOAD_RECORDING_ACTION"),

    UPLOAD_RECORDING_TASK("UPLOAD_RECORDING_TASK"),


    DISPOSITION("DISPOSITION", hasDomainTypeOf(ObjectType.DISPOSITION)),

    DISPOSITION_AGENT_NOTIFICATION("DISPOSITION_AGENT_NOTIFICATION", hasRestParentOf(DISPOSITION)),

    DISPOSITION_REPORTING_CALL_VARIABLE("DISPOSITION_REPORTING_CALL_VARIABLE", hasRestParentOf(DISPOSITION)),

    DISPOSITION_EMAIL_NOTIFICATION("DISPOSITION_EMAIL_NOTIFICATION", hasRestParentOf(DISPOSITION)),

    DISPOSITION_EXPORT_CALL_RECORDING("DISPOSITION_EXPORT_CALL_RECORDING", hasRestParentOf(DISPOSITION)),

    /**
     * ObjectType.CAMPAIGN maps back only to this kind. The inbound, outbound and autodial kinds
     * below carry a parent instead, so fromDomainType never yields them.
     */
    CAMPAIGN("CAMPAIGN", hasDomainTypeOf(ObjectType.CAMPAIGN)),

    INBOUND_CAMPAIGN("INBOUND_CAMPAIGN", hasRestParentOf(CAMPAIGN)),

    OUTBOUND_CAMPAIGN("OUTBOUND_CAMPAIGN", hasRestParentOf(CAMPAIGN)),

    AUTODIAL_CAMPAIGN("AUTODIAL_CAMPAIGN",hasRestParentOf(CAMPAIGN)),

    CAMPAIGN_SCHEDULE_CSS("CAMPAIGN_SCHEDULE_CSS"),

    CAV_GROUP("CAV_GROUP", hasDomainTypeOf(ObjectType.CAV_GROUP)),

    CONFIG("CONFIG", hasDomainTypeOf(ObjectType.CONFIG)),

    CONNECTOR("CONNECTOR", hasDomainTypeOf(ObjectType.CONNECTOR)),

    IVR_SCRIPT("IVR_SCRIPT", hasDomainTypeOf(ObjectType.IVRSCRIPT)),

    CALL_LIST("CALL_LIST", hasDomainTypeOf(ObjectType.LIST)),

    CAMPAIGN_PROFILE("CAMPAIGN_PROFILE", hasDomainTypeOf(ObjectType.PROFILE)),

    FIELD_VIEW("FIELD_VIEW"),

    SKILL("SKILL", hasDomainTypeOf(ObjectType.SKILL)),

    USER("USER", hasDomainTypeOf(ObjectType.USER)),

    USER_GREETING("USER_GREETING"),

    USER_TICKET("USER_TICKET"),

    USER_SKILL("USER_SKILL"),

    USER_CANNED_REPORT("USER_CANNED_REPORT"),

    USER_PROFILE("USER_PROFILE", hasDomainTypeOf(ObjectType.USER_PROFILE)),

    SPEED_DIAL("SPEED_DIAL", hasDomainTypeOf(ObjectType.SPEEDDIAL)),

    REASON_CODE("REASON_CODE", hasDomainTypeOf(ObjectType.REASONCODE)),

    IVR_SCRIPT_ICON("IVR_SCRIPT_ICON", hasDomainTypeOf(ObjectType.IVR_SCRIPT_ICON)),

  OWNERSHIP("OWNERSHIP", hasDomainTypeOf(ObjectType.OWNERSHIP)),

    IVR_SCRIPT_XML("IVR_SCRIPT_XML", hasRestParentOf(IVR_SCRIPT)),

  
    IVR_RESOURCE("IVR_RESOURCE", hasDomainTypeOf(ObjectType.IVR_RESOURCE)),

    AUTH_PROFILE("AUTH_PROFILE", hasDomainTypeOf(ObjectType.AUTH_PROFILE)),

    AUTH_PROFILE_TEST_ACTION("AUTH_PROFILE_TEST_ACTION", hasRestParentOf(AUTH_PROFILE)),

  /**
   * settings
   */
  PASSWORD_POLICY("PASSWORD_POLICY"),

    SOUND_SETTINGS("SOUND_SETTINGS"),

    ALLOWED_SITES_SETTINGS("ALLOWED_SITES_SETTINGS"),

    CLIENT_ACCESS_SETTINGS("CLIENT_ACCESS_SETTINGS"),

    SESSION_EXPIRATION_SETTINGS("SESSION_EXPIRATION_SETTINGS"),

    FIVE9_ACCESS("FIVE9_ACCESS"),

    EMAIL_SETTINGS("EMAIL_SETTINGS"),

    EMAIL_UPLOADED_FILE("EMAIL_UPLOADED_FILE", hasDomainTypeOf(ObjectType.EMAIL_UPLOADED)),

    COLD_TRANSFER_SETTINGS("COLD_TRANSFER_SETTINGS"),

    COUNTRY_CODES("COUNTRY_CODES"),

    EXTENSION_RANGE("EXTENSION_RANGE"),

    /**
     * The wire string differs from the constant name, so JSON and toString give
     * "AGENT_TASK_DISTRIBUTION_SETTINGS". fromValue("TASK_DISTRIBUTION_SETTINGS") throws.
     */
    TASK_DISTRIBUTION_SETTINGS("AGENT_TASK_DISTRIBUTION_SETTINGS"),

    OTHER_SETTINGS("OTHER_SETTINGS"),

    VELOCIFY_SETTINGS("VELOCIFY_SETTINGS"),

    WEB_CUSTOMIZATION("WEB_CUSTOMIZATION"),

    TRUSTED_IP_RANGES("TRUSTED_IP_RANGES"),

  /**
   *  System SSO Settings
   */
  SSO_PROVIDER("SSO_PROVIDER"),

    /**
     * Its parent SSO_PROVIDER has no domain type, so the parent's domain type resolves to null.
     */
    SSO_CERTIFICATES("SSO_CERTIFICATES", hasRestParentOf(SSO_PROVIDER)),

  /* I18n entities */
  TRANSLATION("TRANSLATION", hasRestParentOf(LOCALE)),

    DOMAIN_SCHEDULE("DOMAIN_SCHEDULE"),

  ;

  /**
   * This string is the JSON value and the key in CONSTANTS, so each one needs to be distinct. A
   * repeated string would let the later constant overwrite the earlier one.
   */
  private final String restType;

  /**
   * Set only by the ParentType constructor and null otherwise.
   */
  private final RObjectKind parentRestType;

  /**
   * Set only by the DomainType constructor and null otherwise. Each non-null value is also a key
   * in VCC_TYPE_TO_REST_KIND.
   */
  private final ObjectType domainType;

  private static ParentType hasRestParentOf(RObjectKind parentType) {
    return new ParentType(parentType);
  }

  private static DomainType hasDomainTypeOf(ObjectType objectType) {
    return new DomainType(objectType);
  }

  /**
   * Helper method with nicer handling of null values;
   * @param domainType value to be converted to String
   * @return String representation of passed object type.
   */
  public static String stringify(ObjectType domainType) {
    // Null gives null. A mapped type gives the kind's wire string, for example ObjectType.CAV
    // gives "CALL_VARIABLE". An unmapped type falls back to its own getName().
    if (domainType == null)
      return null;
    else
      return fromDomainType(domainType).map(RObjectKind::toString).orElse(domainType.getName());
  }

  /**
   * Each constructor sets exactly one optional field or neither, which keeps domain type and
   * parent exclusive.
   */
  RObjectKind(String restType) {
    this.restType = restType;
    this.domainType = null;
    this.parentRestType = null;
  }

  RObjectKind(String restType, DomainType domainType) {
    this.restType = restType;
    this.domainType = domainType.getDomainType();
    this.parentRestType = null;
  }

  RObjectKind(String restType, ParentType parentRestType) {
    this.restType = restType;
    this.domainType = null;
    this.parentRestType = parentRestType.getParentType();
  }

  @Override
  @JsonValue
  public String toString() {
    return this.restType;
  }

  /**
   * Enum static fields are initialised after the constants, so constructors cannot fill these
   * maps. The static block below fills them once every constant exists.
   */
  private final static Map<String, RObjectKind> CONSTANTS = new HashMap<String, RObjectKind>();

  /**
   * An EnumMap, allowed because ObjectType is an enum. When two kinds share a domain type, the one
   * declared later wins.
   */
  private static final Map<ObjectType, RObjectKind> VCC_TYPE_TO_REST_KIND = new EnumMap<>(ObjectType.class);

  static {
    for (RObjectKind c : RObjectKind.values()) {
      CONSTANTS.put(c.restType, c);
      if (c.domainType != null) {
        VCC_TYPE_TO_REST_KIND.put(c.domainType, c);
      }
    }
  }

  public static Optional<RObjectKind> fromDomainType(ObjectType domainType) {
    if (domainType == null) {
      return Optional.empty();
    }
    // Both a null argument and an ObjectType with no kind give an empty Optional, so callers can
    // fall back as stringify does.
    return Optional.ofNullable(VCC_TYPE_TO_REST_KIND.get(domainType));
  }

  @Override
  public ObjectType toDomain() {
    // Returns null for kinds created without a domain type.
    return this.domainType;
  }

  public ObjectType getDomainTypeOfParent() {
    // Follows one level up, for example TRANSLATION to LOCALE gives ObjectType.LOCALE. It gives
    // null when there is no parent or the parent has no domain type.
    return Optional.ofNullable(parentRestType).map(parentRest -> parentRest.domainType).orElse(null);
  }

  @JsonCreator
  public static RObjectKind fromValue(String v) {
    // This is an exact, case-sensitive match on the wire string. Any string not found, null
    // included, ends in IllegalArgumentException carrying that value.
    RObjectKind constant = CONSTANTS.get(v);
    if (constant == null) {
      throw new IllegalArgumentException(v);
    } else {
      return constant;
    }
  }

  /**
   * Lombok generates getParentType(), which the parent constructor reads.
   */
  @lombok.Value
  @lombok.AllArgsConstructor
  private static final class ParentType {

    private final RObjectKind parentType;
  }

  @lombok.Value
  @lombok.AllArgsConstructor
  private static final class DomainType {

    /**
     * Lombok generates getDomainType(), which the domain-type constructor reads.
     */
    private final ObjectType domainType;
  }

  public RObjectKind getParentRestType() {
    return parentRestType;
  }

  public ObjectType getDomainType() {
    return domainType;
  }
}
