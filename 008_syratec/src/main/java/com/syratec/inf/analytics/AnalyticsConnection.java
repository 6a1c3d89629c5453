/*
 * Sets up a link to an analytics exchange, sends data strings by stream type, and closes.
 */
package com.syratec.inf.analytics;

import java.io.Closeable;

/**
 * Connection to analytics exchange.
 * 
 *
 */
public interface AnalyticsConnection extends Closeable {

	public boolean setup();

	public void sendData(String data, String streamType);

}
