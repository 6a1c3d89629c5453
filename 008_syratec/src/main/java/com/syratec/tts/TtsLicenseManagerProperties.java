/*
 * Base type for license manager settings read by Jackson; the JSON property "type" selects the
 * subclass, "local" or "aerospike".
 */
package com.syratec.tts;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.syratec.tts.aerospike.AerospikeTtsLicenseManagerProperties;

import lombok.Data;

@Data
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
    @JsonSubTypes.Type(value = LocalTtsLicenseManagerProperties.class, name = "local"),
    @JsonSubTypes.Type(value = AerospikeTtsLicenseManagerProperties.class, name = "aerospike")
})

public class TtsLicenseManagerProperties {

}
