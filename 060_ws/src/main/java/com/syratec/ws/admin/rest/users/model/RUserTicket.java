/*
 * REST payload for a user session ticket. The client sends softwareName, which is required on
 * create, and the server fills in ticket; both are serialized under the JSON names held in the
 * constants.
 */
package com.syratec.ws.admin.rest.users.model;

import com.syratec.ws.admin.rest.common.api.model.HasKind;
import com.syratec.ws.admin.rest.common.api.model.RData;
import com.syratec.ws.admin.rest.common.api.model.RObjectKind;
import com.syratec.ws.admin.rest.common.api.validation.Groups;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.codehaus.jackson.annotate.JsonProperty;

@Schema(name = "UserTicket")
@Builder
@ToString
@Getter
@Setter
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
public class RUserTicket implements RData, HasKind {

    public static final String TICKET = "ticket";
    public static final String SOFTWARE_NAME = "softwareName";

    /**
     * Left out of equals and hashCode and carries no JSON annotation.
     */
    @Getter
    @Setter
    @EqualsAndHashCode.Exclude
    private String version;

    /**
     * Shown as read-only in the schema because the service writes it after the backend creates the
     * ticket.
     */
    @Schema(name = TICKET, accessMode = Schema.AccessMode.READ_ONLY)
    @JsonProperty(TICKET)
    private String ticket;

    @Schema(name = SOFTWARE_NAME, required = true)
    @JsonProperty(SOFTWARE_NAME)
    @NotNull(groups = Groups.ForCreate.class)
    private String softwareName;

    @Override
    public RObjectKind getKind() {
        return RObjectKind.USER_TICKET;
    }
}
