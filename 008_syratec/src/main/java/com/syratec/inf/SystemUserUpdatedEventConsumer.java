package com.syratec.inf;

/**
 * {@link SystemUserConfigUpdateMessage} may contain a set of database replication update events for the system_user
 * table. This interface is implemented by a controller that wants to monitor the events.
 *
 */
public interface SystemUserUpdatedEventConsumer {

    /**
     * The controller may want to acknowledge the change in adminRESTAPI permission in case a safety measure
     * needs to take place.
     */
    default void adminRestApiPermissionChanged(Long userId){}

    /**
     * The controller may want to acknowledge the change in password in case a safety measure
     * needs to take place.
     */
    default void passwordUpdated(Long userId){}


    /**
     * The controller may want to acknowledge the name change in case a safety measure needs to take place.
     */
    default void nameUpdated(Long userId, String oldName, String newName){}

    /**
     * The controller may want to acknowledge user deleted in case a safety measure needs to take place.
     */
    default void userDeleted(Long userId){}

    /**
     * The controller may want to acknowledge the user update in case a safety measure needs to take place.
     */
    default void userUpdated(Long userId){}
}
