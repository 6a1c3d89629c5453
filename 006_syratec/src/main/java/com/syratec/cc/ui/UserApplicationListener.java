package com.syratec.cc.ui;

/** Hears the state of a user application. */
public interface UserApplicationListener {

    /** The application finished loading and shows its window. */
    void onApplicationReady();
}
