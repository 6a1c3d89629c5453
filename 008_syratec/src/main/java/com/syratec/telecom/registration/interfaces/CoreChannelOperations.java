package com.syratec.telecom.registration.interfaces;

/**
 * Extends the public channel operations with database-backed timeslot assignment.
 */
public interface CoreChannelOperations extends ChannelOperations {
    /**
     * Assigns TDM timeslot to media channel saved in the database.
     *
     * @return <B>true </B> on success.
     */
    boolean assignToTs(String channelName, int newTdmTimeSlotId)
            throws Exception;

}
