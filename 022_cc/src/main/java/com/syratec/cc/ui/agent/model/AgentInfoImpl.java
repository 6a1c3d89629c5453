package com.syratec.cc.ui.agent.model;

import com.syratec.cc.interfaces.UserInfo;
import com.syratec.cc.ui.model.PersonalInfoImpl;
import com.syratec.util.ListenersProxy;
import com.syratec.util.Logger;

/** The agent's personal info with the user profile, which the server may change during the session. */
public class AgentInfoImpl extends PersonalInfoImpl implements AgentInfo {

    private static final Logger LOG = new Logger(AgentInfoImpl.class);

    /**
     * A Swing proxy calls the listeners on the event thread, whatever thread sets the profile.
     */
    private final ListenersProxy<AgentInfoListener> listeners =
            ListenersProxy.createSwingProxy(AgentInfoListener.class, LOG.getImpl());

    /**
     * Volatile because it is set from the messaging side and read on the event thread.
     */
    private volatile UserInfo.UserProfile userProfile;

    @Override
    public UserInfo.UserProfile getUserProfile() {
        return userProfile;
    }

    /** Keeps the new profile and tells the listeners (on the event thread). */
    void setUserProfile(UserInfo.UserProfile userProfile) {
        // The profile is stored before listeners are told, so getUserProfile returns the new one
        // when they read it.
        this.userProfile = userProfile;
        listeners.proxy().userProfileChanged();
    }

    @Override
    public void addListener(AgentInfoListener listener) {
        listeners.addListener(listener);
    }

    @Override
    public void removeListener(AgentInfoListener listener) {
        listeners.removeListener(listener);
    }
}
