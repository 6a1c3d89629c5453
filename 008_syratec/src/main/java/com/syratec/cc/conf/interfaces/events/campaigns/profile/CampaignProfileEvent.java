/*
 * Base for profile events: toString prints the concrete class name plus whichever profile each
 * subclass returns from getNamedObject.
 */
package com.syratec.cc.conf.interfaces.events.campaigns.profile;

import com.syratec.cc.interfaces.DialProfileFullValue;

public abstract class CampaignProfileEvent {

    protected abstract DialProfileFullValue getNamedObject();

    @Override
    public String toString() {
        return getClass().getSimpleName() + " (profile=" + getNamedObject() + ")";
    }
}
