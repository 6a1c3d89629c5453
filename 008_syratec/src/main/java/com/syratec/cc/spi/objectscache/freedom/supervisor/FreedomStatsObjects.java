/*
 * Builds a table, once at class load, that maps object types to notifiers pushing cache changes to
 * the statistics messenger, and hands those notifiers out by type. Skills are registered only for
 * removal, while users, campaigns, dispositions and agent groups are registered only for updates.
 * Each update entry has a converter that shapes the cache value for the messenger.
 */
package com.syratec.cc.spi.objectscache.freedom.supervisor;

import com.syratec.cc.interfaces.CCUtilsLight;
import com.syratec.cc.interfaces.freedom.statistics.FdmStatisticsUserValue;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.objects.SuperObjectsConvertor;
import com.syratec.cc.spi.objectscache.freedom.FreedomNotifiers;
import com.syratec.cc.spi.objectscache.freedom.FreedomObjectNotifier;
import com.syratec.cc.spi.objectscache.freedom.UserConverters;
import com.syratec.freedom.impl.VccSupervisorService;
import com.syratec.messenger.freedom.supervisor.FreedomStatsMessenger;

public final class FreedomStatsObjects {
    private FreedomStatsObjects() {
        // utility class, prevent instantiation
    }

    /**
     * Must stay declared above the static block, because static initializers run in textual order
     * and the block uses this field.
     */
    private static final FreedomNotifiers<FreedomStatsMessenger> NOTIFIERS = new FreedomNotifiers<>();

    static {
        NOTIFIERS.createRemoved(ObjectType.SKILL, FreedomStatsMessenger::skillRemoved);

        // Each user becomes an FdmStatisticsUserValue holding its id, a flag from userHasAnyRole
        // with the "Agent" role, its skills and the getSccConfig value, with the lambda wrapped by
        // UserConverters.createActive.
        NOTIFIERS.createUpdated(
                ObjectType.USER,
                UserConverters.createActive(user ->
                        new FdmStatisticsUserValue(
                                user.getId(),
                                CCUtilsLight.userHasAnyRole(user, "Agent"),
                                user.getSkills(),
                                user.getSccConfig())
                ),
                FreedomStatsMessenger::userUpdated
        );

        NOTIFIERS.createUpdated(
                ObjectType.CAMPAIGN,
                VccSupervisorService::createFdmSupervisorCampaignValue,
                FreedomStatsMessenger::campaignUpdated
        );

        NOTIFIERS.createUpdated(
                ObjectType.DISPOSITION,
                SuperObjectsConvertor::convertDisposition,
                FreedomStatsMessenger::dispositionUpdated
        );

        NOTIFIERS.createUpdated(
                ObjectType.AGENT_GROUP,
                SuperObjectsConvertor::convertAgentGroup,
                FreedomStatsMessenger::agentGroupUpdated
        );
    }

    /**
     * The table is filled before any caller can reach this method, since class initialization
     * completes before a static method runs.
     */
    public static FreedomObjectNotifier getNotifier(ObjectType objectType) {
        return NOTIFIERS.get(objectType);
    }
}
