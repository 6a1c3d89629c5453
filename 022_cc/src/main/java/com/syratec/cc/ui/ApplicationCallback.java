package com.syratec.cc.ui;

import com.syratec.cc.ui.model.ConnectionStateListener;
import com.syratec.cc.ui.model.PersonalInfo;
import com.syratec.inf.interfaces.UserFormat;

/** What the windows of a client application may ask of the application. */
public interface ApplicationCallback<TPersonalInfo extends PersonalInfo> {

    /** Ends the application, showing the message (if any) first. */
    void exit(String msg, int status, long reasonId);

    /**
     * The type parameter gives each application its own kind of personal information without a
     * cast.
     */
    TPersonalInfo getPersonalInfo();

    UserFormat getUserFormat();

    boolean usingSoftphone();

    boolean isStationSelected();

    /** True while the user may not start work (maintenance on the primary host). */
    boolean isActivityBanned();

    void addConnectionStateListener(ConnectionStateListener listener);

    void removeConnectionStateListener(ConnectionStateListener listener);
}
