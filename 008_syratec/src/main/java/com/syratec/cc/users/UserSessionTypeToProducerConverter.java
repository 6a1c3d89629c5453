/*
 * Implements UserSessionType's converter interface with one method per session type, and each
 * method returns a new producer built around the same CallCenterService, so every producer from
 * one converter shares that service. Nothing is cached: every call builds a fresh producer
 * instance.
 */
package com.syratec.cc.users;

import com.syratec.cc.interfaces.UserSessionType;
import com.syratec.cc.spi.CallCenterService;

public final class UserSessionTypeToProducerConverter implements
                                                      UserSessionType.UserSessionTypeConverter<UserSessionProducerBase> {

    /**
     * Passed unchanged to every producer this converter creates; the constructor does not check it
     * for null.
     */
    private final CallCenterService ccs;

    public UserSessionTypeToProducerConverter(CallCenterService ccs) {
        this.ccs = ccs;
    }

    @Override
    public UserSessionProducerBase convertAgentSession() {
        return new AgentSessionProducer(ccs);
    }

    @Override
    public UserSessionProducerBase convertSupervisorSession() {
        return new SupervisorSessionProducer(ccs);
    }

    @Override
    public UserSessionProducerBase convertAdminSession() {
        return new AdminSessionProducer(ccs);
    }

    @Override
    public UserSessionProducerBase convertExtendedAgentSession() {
        // The agent, supervisor and admin types each have a plain and an Extended producer, and
        // these are separate classes rather than one class with a flag.
        return new ExtendedAgentSessionProducer(ccs);
    }

    @Override
    public UserSessionProducerBase convertExtendedSupervisorSession() {
        return new ExtendedSupervisorSessionProducer(ccs);
    }

    @Override
    public UserSessionProducerBase convertExtendedAdminSession() {
        return new ExtendedAdminSessionProducer(ccs);
    }

    @Override
    public UserSessionProducerBase convertOverallAdminSession() {
        return new OverallAdminSessionProducer(ccs);
    }

    @Override
    public UserSessionProducerBase convertSupervisorPlusSession() {
        return new SupervisorPlusSessionProducer(ccs);
    }
}
