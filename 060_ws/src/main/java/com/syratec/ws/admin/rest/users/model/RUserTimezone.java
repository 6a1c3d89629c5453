package com.syratec.ws.admin.rest.users.model;

import com.syratec.ws.admin.rest.common.api.model.RData;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The time zone of a user: the domain's, the system's or its own (then with the zone id).
 */
@Schema(name = "UserTimezone")
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class RUserTimezone implements RData {

    /**
     * Kept at 1 so serialized forms stay compatible.
     */
    private static final long serialVersionUID = 1L;

    @JsonProperty("userTimezoneSource")
    private RUserTimezoneSource userTimezoneSource;

    /**
     * Per the class description, this is meant for the CUSTOM source. This model does not check
     * that it is set then.
     */
    @JsonProperty("userTZID")
    private String userTZID;
}
