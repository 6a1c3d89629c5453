/*
 * Implements FreedomSupervisorMessenger with empty bodies for its ten abstract methods, so a
 * subclass overrides only the supervisor notifications it handles and ignores the rest. The
 * interface's default methods stay inherited as no-ops. The class also adds three user overloads
 * of its own, for updates, removals and skill changes, which the interface does not declare.
 */
package com.syratec.messenger.freedom.supervisor;

import com.syratec.cc.interfaces.freedom.FdmSupervisorCampaignValue;
import com.syratec.cc.interfaces.freedom.FdmSupervisorUserValue;
import com.syratec.cc.interfaces.freedom.UpdatedValue;
import com.syratec.cc.interfaces.freedom.supervisor.FdmParkedCall;
import com.syratec.cc.interfaces.freedom.supervisor.FdmSupervisorUserProfileValue;
import com.syratec.cc.interfaces.supervisor.SupervisorAgentGroupValue;
import com.syratec.cc.interfaces.supervisor.SupervisorDispositionValue;
import com.syratec.cc.interfaces.supervisor.SupervisorProfileValue;
import com.syratec.cc.interfaces.supervisor.SupervisorReasonCodeValue;
import com.syratec.cc.interfaces.supervisor.SupervisorUserGroupValue;

import java.util.Collection;

public class BaseFreedomSupervisorMessenger implements FreedomSupervisorMessenger {

    public void parkedCallsUpdated( Collection<UpdatedValue<FdmParkedCall>> parkedCalls ) {

    }

    public void dispositionUpdated( Collection<UpdatedValue<SupervisorDispositionValue>> dispositions ) {

    }

    public void skillUpdated( Collection<UpdatedValue<SupervisorUserGroupValue>> skills ) {

    }

    public void agentGroupUpdated( Collection<UpdatedValue<SupervisorAgentGroupValue>> agentGroups ) {

    }

    public void campaignUpdated( Collection<UpdatedValue<FdmSupervisorCampaignValue>> campaigns ) {

    }

    public void userUpdated( Collection<UpdatedValue<FdmSupervisorUserValue>> users ) {

    }

    /**
     * Not declared by FreedomSupervisorMessenger, so it overrides nothing there and is reachable
     * only through this class or a subclass type.
     */
    public void userUpdated( long[] users ) {

    }

    public void userRemoved( long[] users ) {

    }

    /**
     * Another overload found only on this class: it takes one user id plus two skill id arrays,
     * split into added and removed.
     */
    public void userUpdated( long user, long[] addedSkills, long[] removedSkills ) {

    }

    public void reasonCodeUpdated( Collection<UpdatedValue<SupervisorReasonCodeValue>> reasonCodes ) {

    }

    public void campaignProfileUpdated( Collection<UpdatedValue<SupervisorProfileValue>> profiles ) {

    }

    public void userProfileUpdated( Collection<UpdatedValue<FdmSupervisorUserProfileValue>> profiles ) {

    }

    @Override
    public void stationDisconnected(long userId) {

    }
}
