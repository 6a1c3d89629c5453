/*
 * Declares a per-type value converter that can throw NotificationException.
 */
package com.syratec.cc.objects;

import com.syratec.inf.notification.NotificationException;

public interface ObjectsConvertor
{
    boolean typeSupported(ObjectType type);

    Object convertValue(ObjectType type, Object value) throws NotificationException;
}
