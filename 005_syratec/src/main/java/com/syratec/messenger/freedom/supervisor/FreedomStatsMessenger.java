/*
 * Declares the statistics-side notifications, each a default method with an empty body, so an
 * implementer overrides only what it needs without a base class. Skill removals come as a Set of
 * ids, while the other events carry values wrapped in UpdatedValue.
 */
package com.syratec.messenger.freedom.supervisor;

import com.syratec.cc.interfaces.freedom.FdmSupervisorCampaignValue;
import com.syratec.cc.interfaces.freedom.UpdatedValue;
import com.syratec.cc.interfaces.freedom.statistics.FdmStatisticsUserValue;
import com.syratec.cc.interfaces.supervisor.SupervisorAgentGroupValue;
import com.syratec.cc.interfaces.supervisor.SupervisorDispositionValue;

import java.util.Collection;
import java.util.Set;

public interface FreedomStatsMessenger {

    default void skillRemoved( Set<Long> removedSkills ) {}

    default void userUpdated( Collection<UpdatedValue<FdmStatisticsUserValue>> users ) {}

    default void campaignUpdated( Collection<UpdatedValue<FdmSupervisorCampaignValue>> campaigns ) {}

    default void dispositionUpdated( Collection<UpdatedValue<SupervisorDispositionValue>> dispositions ) {}

    default void agentGroupUpdated( Collection<UpdatedValue<SupervisorAgentGroupValue>> groups ) {}

}
