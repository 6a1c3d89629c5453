package com.syratec.cc.interfaces;

import java.util.Collection;

/**
 * A new extension range was refused because existing users and campaigns have extensions outside
 * it; both id lists are kept as given.
 */
public class ExtensionsOutOfRangeException extends Exception {

    private final Collection<Long> users;
    private final Collection<Long> campaigns;

    public ExtensionsOutOfRangeException(Collection<Long> users, Collection<Long> campaigns) {
        super("Extensions out of range: users " + users + ", campaigns " + campaigns);
        // The collections are stored, not copied, so later changes show through the getters but
        // not in the message built here.
        this.users = users;
        this.campaigns = campaigns;
    }

    public Collection<Long> getUsers() {
        return users;
    }

    public Collection<Long> getCampaigns() {
        return campaigns;
    }
}
