/*
 * Text keys with text values, carried as a JSON object named entries under the type name KV_LIST.
 */
package com.syratec.ws.admin.rest.campaigns.model.schedule.value;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A key-value list parameter value.
 */
@Schema(name = "KeyValueList")
@Getter
@Setter
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@SuperBuilder
public class RKeyValueList extends RParameterValue {

    private static final long serialVersionUID = 1L;

    /**
     * A repeated key cannot be held twice in a Map; null stands for entries left out of the
     * request.
     */
    @JsonProperty("entries")
    private Map<String, String> entries;

    @Override
    public void accept(RParameterValueVisitor visitor) {
        visitor.visit(this);
    }
}
