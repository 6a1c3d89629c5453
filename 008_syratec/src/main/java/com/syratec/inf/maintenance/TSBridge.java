/*
 * Marker type that adds nothing to UniversalListener.
 */
package com.syratec.inf.maintenance;

public interface TSBridge extends UniversalListener {
}
