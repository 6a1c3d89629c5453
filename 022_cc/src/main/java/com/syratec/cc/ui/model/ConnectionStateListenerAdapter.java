package com.syratec.cc.ui.model;

import com.syratec.cc.ui.login.LoginConnectionAdapter;

/** A connection state listener that does nothing; subclasses handle the events they need. */
public class ConnectionStateListenerAdapter extends LoginConnectionAdapter implements ConnectionStateListener {
}
