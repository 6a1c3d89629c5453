package com.syratec.cc.ui.model;

import com.syratec.cc.ui.login.LoginConnection;
import com.syratec.inf.interfaces.UserFormat;

/** The connection of a desktop application: its login connection and the user's settings. */
public interface Connection<TPersonalInfo extends PersonalInfo> extends LoginConnection<TPersonalInfo> {

    /** How dates, times and numbers are shown to the user. */
    UserFormat getUserFormat();

    /** Whether the user works with the embedded softphone. */
    boolean usingSoftphone();

    /** Whether the user logged in with a station. */
    boolean isStationSelected();
}
