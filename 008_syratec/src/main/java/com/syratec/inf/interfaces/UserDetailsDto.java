/*
 * Serializable read-only view of a user's identity, domain, roles and password hash, with visitor
 * dispatch.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;
import java.util.Set;

public interface UserDetailsDto extends  Serializable {
        Long getDomainId();
        Set<String> getRoles();
        String getUserName();
        Long getUserId();
        String getPasswordHash();
        <T> T accept(UserMainVisitor<T> visitor);
}
