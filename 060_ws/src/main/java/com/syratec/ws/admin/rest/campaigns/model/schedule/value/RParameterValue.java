package com.syratec.ws.admin.rest.campaigns.model.schedule.value;

import com.syratec.ws.admin.rest.common.api.model.RData;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonTypeInfo;

/**
 * The value of an IVR script parameter, of one of the IVR variable types; a secure value is not
 * shown in logs and reports.
 */
@Schema(name = "ParameterValue")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
        // Each name must match a subclass, and each subclass needs a visit overload in
        // RParameterValueVisitor.
        @JsonSubTypes.Type(value = RDateValue.class, name = "DATE"),
        @JsonSubTypes.Type(value = RTimeValue.class, name = "TIME"),
        @JsonSubTypes.Type(value = RErrorCodeValue.class, name = "ERROR_CODE"),
        @JsonSubTypes.Type(value = RIntegerValue.class, name = "INTEGER"),
        @JsonSubTypes.Type(value = RCurrencyValue.class, name = "CURRENCY"),
        @JsonSubTypes.Type(value = RDecimalValue.class, name = "DECIMAL"),
        @JsonSubTypes.Type(value = RStringValue.class, name = "STRING"),
        @JsonSubTypes.Type(value = RKeyValueList.class, name = "KV_LIST")
})
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@SuperBuilder
public abstract class RParameterValue implements RData {

    private static final long serialVersionUID = 1L;

    // Boxed, null when left out. Subclasses use callSuper, so this flag is part of their equals
    // and toString.
    @JsonProperty("secure")
    private Boolean secure;

    /** Calls the visitor's method of this value's type. */
    public abstract void accept(RParameterValueVisitor visitor);
}
