/*
 * Non-instantiable holder of two software name constants for the portal applications.
 */
package com.syratec.inf.interfaces;

public class TicketSoftwareName {

    public static final String APP_PORTAL = "AppPortal";

    public static final String CUSTOMER_PORTAL = "CustomerPortal";

    private TicketSoftwareName() {
    }
}
