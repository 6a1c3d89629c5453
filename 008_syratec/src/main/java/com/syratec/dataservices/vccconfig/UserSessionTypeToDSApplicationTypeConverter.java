/*
 * Maps each user session type to the data services application value that describes it, through
 * the visitor-style methods of UserSessionTypeConverter. Plain sessions map to DesktopApplication
 * values, extended agent and supervisor-plus sessions to Application values, and the extended
 * supervisor, extended admin and overall admin sessions to API values. The return type is Object
 * because these are three different enum types.
 */
package com.syratec.dataservices.vccconfig;

import com.syratec.avro.event.common.API;
import com.syratec.avro.event.common.Application;
import com.syratec.avro.event.common.DesktopApplication;
import com.syratec.cc.interfaces.UserSessionType;

class UserSessionTypeToDSApplicationTypeConverter implements UserSessionType.UserSessionTypeConverter<Object> {

    @Override
    public Object convertAgentSession() {
        return DesktopApplication.AGENT;
    }

    @Override
    public Object convertSupervisorSession() {
        return DesktopApplication.SUPERVISOR;
    }

    @Override
    public Object convertAdminSession() {
        return DesktopApplication.ADMINISTRATOR;
    }

    @Override
    public Object convertExtendedAgentSession() {
        return Application.AGENT;
    }

    @Override
    public Object convertExtendedSupervisorSession() {
        return API.WS_SUPERVISOR;
    }

    @Override
    public Object convertExtendedAdminSession() {
        return API.WS_ADMINISTRATOR;
    }

    /**
     * Returns the same API.WS_ADMINISTRATOR as the extended admin session, so the two cannot be
     * told apart in the result.
     */
    @Override
    public Object convertOverallAdminSession() {
        return API.WS_ADMINISTRATOR;
    }

    @Override
    public Object convertSupervisorPlusSession() {
        return Application.SUPERVISOR;
    }

}
