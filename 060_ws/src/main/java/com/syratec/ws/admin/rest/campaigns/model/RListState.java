/*
 * Links one list to a campaign with its priorities and dialing ratio; a campaign's entries are
 * held in an RListStateList, in dialing order.
 */
package com.syratec.ws.admin.rest.campaigns.model;

import com.syratec.ws.admin.rest.common.api.model.RData;
import com.syratec.ws.admin.rest.common.api.model.UriReference;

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
 * A list of a campaign with its dialing order.
 */
@Schema(name = "ListState")
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class RListState implements RData {

    private static final long serialVersionUID = 1L;

    @JsonProperty("list")
    private UriReference list;

    /**
     * Boxed like the other numbers here, so a value missing from the JSON stays null rather than
     * becoming 0.
     */
    @JsonProperty("dialingPriority")
    private Integer dialingPriority;

    @JsonProperty("priority")
    private Integer priority;

    @JsonProperty("dialingRatio")
    private Integer dialingRatio;
}
