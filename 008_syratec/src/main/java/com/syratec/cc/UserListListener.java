package com.syratec.cc;

import com.syratec.cc.interfaces.RoledId;

import java.util.Collection;

/**
 * Supplies the users a chat client can talk to.
 */
public interface UserListListener {

    /**
     * Returns the users a chat client can talk to, as RoledId values.
     */
    Collection<RoledId> getUserList();
}
