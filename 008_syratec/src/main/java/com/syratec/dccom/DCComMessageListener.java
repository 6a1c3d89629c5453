/*
 * Callback that receives a serializable message along with the sending data center and host.
 */
package com.syratec.dccom;

import java.io.Serializable;

public interface DCComMessageListener {

  void onDCComMessage(String fromDataCenter, String fromHost, Serializable message);

}
