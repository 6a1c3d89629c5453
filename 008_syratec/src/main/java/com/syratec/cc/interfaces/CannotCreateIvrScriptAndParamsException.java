/*
 * Reports why no IVR script could be chosen, built only through static factories since both
 * constructors are private. The two channel cases return nested subclasses so callers can catch
 * them apart; the other cases differ only in message, and unknownCause also keeps the original
 * exception as the cause.
 */
package com.syratec.cc.interfaces;

/**
 * No IVR script can be chosen for an interaction. Channel problems have their own subclasses so
 * callers can report them separately.
 */
public class CannotCreateIvrScriptAndParamsException extends Exception {

    public static class ChannelTypeDisabledForDomainException extends CannotCreateIvrScriptAndParamsException {
        /**
         * Package-private, so outside code gets this one only through channelNotEnabledForDomain.
         */
        ChannelTypeDisabledForDomainException() {
            super("Channel type is not enabled for the domain");
        }
    }

    public static class ChannelNotEnabledForCampaignException extends CannotCreateIvrScriptAndParamsException {
        ChannelNotEnabledForCampaignException() {
            super("Channel is not enabled for the campaign");
        }
    }

    private CannotCreateIvrScriptAndParamsException(String message) {
        super(message);
    }

    private CannotCreateIvrScriptAndParamsException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The declared type is the base class, but the object is the nested subclass, so a catch or
     * instanceof on the subclass still matches.
     */
    public static CannotCreateIvrScriptAndParamsException channelNotEnabledForDomain() {
        return new ChannelTypeDisabledForDomainException();
    }

    public static CannotCreateIvrScriptAndParamsException channelNotEnabledForCampaign() {
        return new ChannelNotEnabledForCampaignException();
    }

    public static CannotCreateIvrScriptAndParamsException domainScheduleNotFound() {
        return new CannotCreateIvrScriptAndParamsException("Domain schedule is not found");
    }

    public static CannotCreateIvrScriptAndParamsException noScriptExecutor() {
        return new CannotCreateIvrScriptAndParamsException("No IVR script executor");
    }

    public static CannotCreateIvrScriptAndParamsException timeDoesNotFitSchedule() {
        return new CannotCreateIvrScriptAndParamsException("Current time does not fit the IVR schedule");
    }

    public static CannotCreateIvrScriptAndParamsException unknownCause(Exception cause) {
        // The cause must not be null, since its message is read here; a null message shows as the
        // word null.
        return new CannotCreateIvrScriptAndParamsException("Cannot create IVR script and parameters: " + cause.getMessage(), cause);
    }
}
