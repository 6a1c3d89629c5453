package com.syratec.auth;

import java.security.acl.Group;

import javax.security.auth.login.LoginException;

import lombok.Generated;

@Generated
public class JmsLoginModule extends DatabaseMacroLoginModule {

    @Override
    public boolean login() throws LoginException {
        return super.login();
    }

    @Override
    protected Group[] getRoleSets() throws LoginException {
        Group[] groups = super.getRoleSets();
        DatabaseLoginModule.UserInfo ui = (this.userInfo != null) ? this.userInfo : (cacheEntry != null) ? cacheEntry.userInfo : null;
        if (ui != null && !ui.isSystemUser()) {
            try {
                groups[0].addMember(createIdentity("D" + ui.domainId));
            } catch (Exception e) {
                log.error("Exception when creating identity", e);
                throw new LoginException("Error create identity");
            }
        }
        return groups;
    }

}
