/*
 * Collects names and constants used when building and filtering event subscriptions. Event group
 * and event names come from the Avro record schemas. Field names are read from those schemas, so a
 * renamed or removed field fails at class initialization instead of yielding a stale string.
 * Template delimiters, attribute keys and enum choices sit alongside.
 */
package com.syratec.connectors.subs;

import com.syratec.avro.event.common.media.GenericMediaType;
import com.syratec.avro.event.common.media.Media;
import com.syratec.avro.event.common.media.Vendor;
import com.syratec.avro.event.interaction.unified.Accepted;
import com.syratec.avro.event.interaction.unified.CallEnded;
import com.syratec.avro.event.interaction.unified.ConsultInitiated;
import com.syratec.avro.event.interaction.unified.Created;
import com.syratec.avro.event.interaction.unified.Dispositioned;
import com.syratec.avro.event.interaction.unified.InteractionEvent;

public class SubscriptionMeta {

    /**
     * Schema getName returns the record's simple name, without its namespace.
     */
    public static final String INTERACTION_EVENT_GROUP_NAME = InteractionEvent.getClassSchema().getName();
    public static final String DISPOSITIONED_EVENT_NAME = Dispositioned.getClassSchema().getName();
    public static final String ACCEPTED_EVENT_NAME = Accepted.getClassSchema().getName();
    public static final String DISCONNECTED_EVENT_NAME = CallEnded.getClassSchema().getName();
    public static final String ON_PREVIEW_EVENT_NAME = Created.getClassSchema().getName();
    public static final String WARM_TRNSF_INITED_EVENT_NAME = ConsultInitiated.getClassSchema().getName();

    /**
     * The opening delimiter already ends with the record path and a dot, so only a field path goes
     * between it and the closing delimiter.
     */
    public static final String START_VAR_DELIMETER = "{{$.five9EventRecord.";
    public static final String END_VAR_DELIMETER = "}}";

    /**
     * getField returns null for an absent field, so calling name on it would throw and stop this
     * class from loading.
     */
    public static final String ATTACHED_VARS = InteractionEvent.getClassSchema().getField("attached_variables").name();
    public static final String CAV_PREFIX = "[";
    public static final String CAV_SUFIX = "]";

    public static final String AUTH_PROFILE_ID_ATTR = "auth_profile_id";
    public static final String FETCH_TIMEOUT_SEC_ATTR = "fetch_timeout_sec";
    public static final String CFG_VERSION_ATTR = "cfg_version";
    public static final String LOGGING_GROUP_ATTR = "logging_group";
    public static final String TLS_CONTEXT_TYPE_ATTR = "tls_context_type";

    public static final String CAMPAIGN_ID_FIELD_NAME = InteractionEvent.getClassSchema().getField("campaign_id").name();
    public static final String MEDIA_FIELD_NAME = InteractionEvent.getClassSchema().getField("media").name();
    /**
     * Joins the nested field onto its parent with a dot, so "media" and "vendor" give
     * "media.vendor".
     */
    public static final String MEDIA_VENDOR_FIELD_NAME = MEDIA_FIELD_NAME + '.' + Media.getClassSchema().getField("vendor").name();
    public static final String MEDIA_VENDOR_GENERIC_TYPE = MEDIA_FIELD_NAME + '.' + Media.getClassSchema().getField("genericType").name();
    /**
     * Read from the Dispositioned schema rather than InteractionEvent, since only that event
     * defines this field.
     */
    public static final String DISPOSITION_ID_FIELD_NAME = Dispositioned.getClassSchema().getField("disposition_id").name();

    /**
     * Long.MIN_VALUE, the smallest long, serves as the campaign filter value for the unmatched
     * case.
     */
    public static final Long UNMATCHED_CAMPAIGN_FILTER_VALUE = Long.MIN_VALUE;
    /**
     * The enum constants are turned into their names with toString, so they can be used as plain
     * strings.
     */
    public static final String F9_MEDIA_VENDOR = Vendor.FIVE9.toString();
    public static final String VOICE_MEDIA = GenericMediaType.VOICE.toString();

    public static final String WORKSHEET_ATTR_NAME = "ADD_WORKSHEET";

    public enum LoggingGroup {
        DomainSpecific,
        None,
    }

    public enum TlsContextType {
        DomainSpecific,
        System
    }
}
