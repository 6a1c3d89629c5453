package com.syratec.cc.ui.model;

import com.syratec.cc.ui.login.LoginConnectionListener;

/** Told of the changes of the state of an application's connection. */
public interface ConnectionStateListener extends LoginConnectionListener {
}
