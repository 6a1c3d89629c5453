/*
 * REST model of a user's voice-mail greeting, which carries the audio as one Base64 string in the
 * file field. Lombok supplies the accessors, builder and value equality over that field.
 */
package com.syratec.ws.admin.rest.users.model;

import com.syratec.ws.admin.rest.common.api.model.HasKind;
import com.syratec.ws.admin.rest.common.api.model.RData;
import com.syratec.ws.admin.rest.common.api.model.RObjectKind;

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
 * A voice-mail greeting of a user: the audio file, Base64 encoded.
 */
@Schema(name = "Greeting")
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class RGreeting implements RData, HasKind {

    private static final long serialVersionUID = 1L;

    @JsonProperty("file")
    private String file;

    @Override
    public RObjectKind getKind() {
        // The kind is a constant and not a field, so every greeting reports USER_GREETING whatever
        // the JSON held.
        return RObjectKind.USER_GREETING;
    }
}
