/*
 * Marker interface with no methods; IvrTextSessionHandler extends it.
 */
package com.syratec.cc.interaction;

public interface ServiceListener {
}
