package com.syratec.cc.ui.login;

import com.syratec.cc.interfaces.CCUserSession;
import com.syratec.cc.interfaces.InvalidVersionException;
import com.syratec.cc.interfaces.ServerUnavailableException;
import com.syratec.cc.interfaces.UserLockedOutException;
import com.syratec.cc.ui.HeartbeatController;
import com.syratec.cc.ui.model.PersonalInfo;
import com.syratec.inf.interfaces.MaintenanceHostType;
import com.syratec.inf.interfaces.PwdExpairedException;

import java.rmi.RemoteException;

import javax.jms.TopicSession;

/** The connection of a client application to the server: its session, JMS topics and reconnects. */
public interface LoginConnection<TPersonalInfo extends PersonalInfo> {

    /**
     * Creates the session. The distinct exceptions let the caller tell expired passwords,
     * lockouts, old versions and an unavailable server apart.
     */
    void open() throws PwdExpairedException, UserLockedOutException, InvalidVersionException,
            ServerUnavailableException, LoginException;

    /** Closes the session, logging it out with the reason (no logout when the reason is null). */
    void close(Long reason);

    /** Connects again (to the primary host when asked and possible). */
    void reopen(Long reason, boolean onPrimary);

    CCUserSession getSession() throws RemoteException;

    TopicSession getTopicSession();

    TPersonalInfo getPersonalInfo();

    /** Keeps the user's login data where a relaunched application finds it. */
    void keepPersonalInfo();

    /** The server's clock minus the local clock, in milliseconds. */
    long getTimeAdjustment();

    /**
     * For the time adjustment: a server clock at 10:00:05 and a local clock at 10:00:00 give 5000.
     */
    void addListener(LoginConnectionListener listener);

    void removeListener(LoginConnectionListener listener);

    String getUserRoleName();

    boolean isInMaintenanceMode();

    MaintenanceHostType getHostType();

    HeartbeatController getHeartbeatController();
}
