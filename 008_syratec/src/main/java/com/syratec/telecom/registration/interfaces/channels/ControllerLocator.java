/*
 * Builds RMI locator strings for controllers.
 */
package com.syratec.telecom.registration.interfaces.channels;

public final class ControllerLocator {

  private static final String RCSID = "$Id: //mainstream/mainframe/construct/source/java/com/syratec/telecom/registration/ts/HostRegistrar.java#20 $";
  private static final String REMOTING_PARAMS = "/?timeout=2000000000";

  public static String build(String hostName, int port, int offset) {
    return "rmi://" + hostName + ":" + (port + offset) + REMOTING_PARAMS;
  }
}
