/*
 * Immutable details of a system user, made through a Lombok builder whose build() calls the
 * constructor below; accept routes it to the visitor's system branch.
 */
package com.syratec.inf.interfaces;

import com.syratec.sat.SATSpecialPermission;

import java.util.Set;

import lombok.Builder;
import lombok.NonNull;
import lombok.Singular;
import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
@Builder(toBuilder = true)
public class SystemUserDetailsDto implements UserDetailsDto {

    private static final long serialVersionUID = 8180864305085788222L;

    SystemUserDetailsDto(@NonNull Long domainId, @NonNull String userName,
            @NonNull Long userId, Set<String> roles, Set<SATSpecialPermission> specialPermissions,
            String passwordHash) {
        super();
        this.domainId = domainId;
        this.userName = userName;
        this.userId = userId;
        this.roles = roles;
        this.specialPermissions = specialPermissions;
        this.passwordHash = passwordHash;
    }

    @NonNull
    Long domainId;

    @NonNull
    String userName;

    @NonNull
    Long userId;

    @Singular
    Set<String> roles;

    @Singular
    Set<SATSpecialPermission> specialPermissions;

    String passwordHash;

    @Override
    public <T> T accept(UserMainVisitor<T> visitor) {
        return visitor.visitSystem(this);
    }
}
