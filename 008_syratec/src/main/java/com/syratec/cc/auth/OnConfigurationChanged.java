/*
 * No-argument listener callback; EvictingLoaner implements it to swap in a new object manager.
 */
package com.syratec.cc.auth;

public interface OnConfigurationChanged {
    void onConfigurationChanged();
}
