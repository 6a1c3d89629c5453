/*
 * Receives the new connection state whenever a link reports a change.
 */
package com.syratec.nice.cti.impl;

import com.syratec.nice.cti.CtiConnectionState;

public interface CtiConnectionStateListener {

    void onConnectionStateChanged(CtiConnectionState connectionState);

}
