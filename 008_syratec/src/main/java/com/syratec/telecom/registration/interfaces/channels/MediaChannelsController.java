/*
 * Adds no methods of its own to RtpChannelsController.
 */
package com.syratec.telecom.registration.interfaces.channels;

public interface MediaChannelsController extends RtpChannelsController {
}
