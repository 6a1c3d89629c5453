/*
 * Field-less marker event whose type alone signals a certificates change.
 */
package com.syratec.cc.conf.interfaces.events.certificates;

public class CertificatesUpdatedEvent {
}
