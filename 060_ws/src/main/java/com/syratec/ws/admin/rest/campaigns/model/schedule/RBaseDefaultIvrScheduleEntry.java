/*
 * Names the script a default IVR entry runs and the parameters passed to it; it has no interval
 * because it applies whenever no custom entry replaces it, and both RDefaultIvrScheduleEntry and
 * RAutodialIvrSchedule reuse it.
 */
package com.syratec.ws.admin.rest.campaigns.model.schedule;

import com.syratec.ws.admin.rest.common.api.model.RData;
import com.syratec.ws.admin.rest.common.api.model.UriReference;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The script of a default IVR schedule entry and its parameters.
 */
@Schema(name = "BaseDefaultIvrScheduleEntry")
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class RBaseDefaultIvrScheduleEntry implements RData {

    private static final long serialVersionUID = 1L;

    @JsonProperty("name")
    private String name;

    @JsonProperty("script")
    private UriReference script;

    /**
     * Each parameter pairs an input variable name with its typed RParameterValue.
     */
    @JsonProperty("scriptParameters")
    private List<RScriptParameter> scriptParameters;
}
