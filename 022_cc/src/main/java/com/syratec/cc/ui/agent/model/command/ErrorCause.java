package com.syratec.cc.ui.agent.model.command;

/** Why a request of the agent model failed. */
public enum ErrorCause {
    /** Any failure not told apart below (the details tell it). */
    GENERAL,
    /** The call to the server failed. */
    REMOTE,
    /** The request does not fit the state of the agent or of the task. */
    ILLEGAL_STATE,
    /** The request was given a value that cannot be used. */
    INVALID_ARGUMENT,
    /** The agent lacks the permission for the request. */
    PERMISSIONS,
    /** An object the request needs was not found. */
    FINDER,
    /** The object changed on the server since it was read. */
    OBSOLETE,
    /** Such an object exists already. */
    DUPLICATE,
    /** A contact record like this one exists already. */
    SIMILAR_CRM_RECORD,
    /** A number of the contact record is not valid. */
    INVALID_CRM_NUMBER,
    /** The number is on the do-not-call list. */
    DNC_NUMBER,
    /** The caller hung up. */
    CALLER_DISCONNECTED,
    /** The consulted party hung up. */
    CONSULTANT_DISCONNECTED,
    /** The call is on hold. */
    CALL_ON_HOLD,
    /** An answering machine answered. */
    ANSWER_MACHINE,
    /** A transfer is still going on. */
    INCOMPLETE_TRANSFER,
    /** A conference is still being set up. */
    INCOMPLETE_CONFERENCE,
    /** The call is a conference, which cannot be transferred. */
    CONFERENCE,
    /** No supervisor of the skill could be reached. */
    NO_SUPERVISORS_WITH_SKILL,
    /** No supervisor of the agent's group could be reached. */
    NO_SUPERVISORS_FROM_GROUP,
    /** A data field of the request has a value that cannot be used (the details tell which). */
    INVALID_DATA_FIELD,
    /** The exception tells the user what happened. */
    SEE_EXCEPTION
}
