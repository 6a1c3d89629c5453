/*
 * Checked exception whose message names the profile id the user belongs to.
 */
package com.syratec.cc.interfaces.freedom.supervisor;

public class AgentHasUserProfileException extends Exception {

    public AgentHasUserProfileException(long profileId) {
        super("User belongs to the profile with id: "+profileId);

    }

}
