/*
 * Mutable holder that pairs a recorder name with its recorder type; instances are the values of
 * the registration event's sessions map.
 */
package com.syratec.sbcmonitor.events;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class SipRecSessionDescription
{
    @Getter
    @Setter
    private String recorderName;

    @Getter
    @Setter
    private SessionRecorderType recorderType;

}
