/*
 * Describes a user for the REST admin API: identity, contact and login fields, references to
 * related objects, and one object for each role, mapped to JSON by the Jackson annotations. Lombok
 * generates the accessors, builder, constructors, equality and a toString that leaves out the
 * password. getKind returns a fixed constant, whatever the fields hold.
 */
package com.syratec.ws.admin.rest.users.model;

import com.syratec.ws.admin.rest.common.api.model.HasId;
import com.syratec.ws.admin.rest.common.api.model.HasKind;
import com.syratec.ws.admin.rest.common.api.model.RData;
import com.syratec.ws.admin.rest.common.api.model.RObjectKind;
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
 * REST model of a user with its roles.
 */
@Schema(name = "User")
@Getter
@Setter
@ToString(exclude = "password")
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class RUser implements RData, HasId, HasKind {

    private static final long serialVersionUID = 1L;

    /**
     * The JSON name comes from the ID constant, which is not declared here and so is inherited
     * from one of the implemented interfaces; the value is a String.
     */
    @JsonProperty(ID)
    private String id;

    @JsonProperty("userName")
    private String userName;

    /** Only received (to set the password), never sent back. */
    @Schema(name = "password", accessMode = Schema.AccessMode.WRITE_ONLY)
    @JsonProperty("password")
    private String password;

    @JsonProperty("firstName")
    private String firstName;

    @JsonProperty("lastName")
    private String lastName;

    @JsonProperty("fullName")
    private String fullName;

    @JsonProperty("extension")
    private String extension;

    @JsonProperty("phoneNumber")
    private String phoneNumber;

    @JsonProperty("email")
    private String email;

    @JsonProperty("vmCcEmail")
    private String vmCcEmail;

    /**
     * Boxed Booleans, like the other flags here, can be null, so a missing JSON field stays
     * distinct from false.
     */
    @JsonProperty("mustChangePassword")
    private Boolean mustChangePassword;

    @JsonProperty("canChangePassword")
    private Boolean canChangePassword;

    @JsonProperty("active")
    private Boolean active;

    /**
     * A UriReference points at the profile instead of embedding it; locale and dnis are held the
     * same way.
     */
    @JsonProperty("userProfile")
    private UriReference userProfile;

    @JsonProperty("startDate")
    private Long startDate;

    @JsonProperty("osLogin")
    private String osLogin;

    @JsonProperty("isIEXScheduled")
    private Boolean isIEXScheduled;

    @JsonProperty("unifiedCommunicationId")
    private String unifiedCommunicationId;

    @JsonProperty("locale")
    private UriReference locale;

    @JsonProperty("mediaTypes")
    private List<RSccConfigItem> mediaTypes;

    @JsonProperty("federationId")
    private String federationId;

    @JsonProperty("avatarId")
    private String avatarId;

    @JsonProperty("dnis")
    private UriReference dnis;

    @JsonProperty("userTimezone")
    private RUserTimezone userTimezone;

    @JsonProperty("verintPackages")
    private List<RVerintPackageItem> verintPackages;

    @JsonProperty("userSkillLevels")
    private List<RUserSkillLevel> userSkillLevels;

    /**
     * Each role is its own nullable object, and nothing here makes them exclusive, so one user may
     * carry several at once.
     */
    @JsonProperty("adminRole")
    private RAdminRole adminRole;

    @JsonProperty("partitionAdminRole")
    private RPartitionAdminRole partitionAdminRole;

    @JsonProperty("supervisorRole")
    private RSupervisorRole supervisorRole;

    @JsonProperty("agentRole")
    private RAgentRole agentRole;

    @JsonProperty("reportingRole")
    private RReportingRole reportingRole;

    @JsonProperty("crmRole")
    private RCRMRole crmRole;

    @Override
    public RObjectKind getKind() {
        // Constant for every user; the Lombok equals and hashCode still compare all fields, the
        // password included.
        return RObjectKind.USER;
    }
}
