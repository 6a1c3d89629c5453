/*
 * Pairs one skill, referenced by UriReference, with the user's level in it; it has no id of its
 * own and reports the fixed kind USER_SKILL.
 */
package com.syratec.ws.admin.rest.users.model;

import com.syratec.ws.admin.rest.common.api.model.HasKind;
import com.syratec.ws.admin.rest.common.api.model.RData;
import com.syratec.ws.admin.rest.common.api.model.RObjectKind;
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
 * A skill of a user with the user's level in it.
 */
@Schema(name = "UserSkillLevel")
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class RUserSkillLevel implements RData, HasKind {

    private static final long serialVersionUID = 1L;

    @JsonProperty("skill")
    private UriReference skill;

    /**
     * Integer, so it may be null; no range is checked here.
     */
    @JsonProperty("level")
    private Integer level;

    @Override
    public RObjectKind getKind() {
        // Same constant for every instance, whatever skill or level it holds.
        return RObjectKind.USER_SKILL;
    }
}
