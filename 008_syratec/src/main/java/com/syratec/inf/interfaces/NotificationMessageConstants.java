/*
 * Holds the single constant naming the message property "type".
 */
package com.syratec.inf.interfaces;

public final class NotificationMessageConstants {

    public static final String MSG_TYPE_PROPERTY = "type";
}
