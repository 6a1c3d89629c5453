/*
 * Holds a fixed table, filled once at class load, of notifiers that forward cache updates for nine
 * object types to the supervisor messenger, and returns them by type. Each registration pairs a
 * type with a converter from cache value to supervisor value and with the messenger method that
 * receives the converted values. Only update notifiers are registered here, so no type has a
 * removal notifier.
 */
package com.syratec.cc.spi.objectscache.freedom.supervisor;

import com.syratec.cc.interfaces.PDListValue;
import com.syratec.cc.interfaces.freedom.supervisor.FdmSupervisorListValue;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.objects.SuperObjectsConvertor;
import com.syratec.cc.spi.objectscache.freedom.FreedomNotifiers;
import com.syratec.cc.spi.objectscache.freedom.FreedomObjectNotifier;
import com.syratec.cc.spi.objectscache.freedom.UserConverters;
import com.syratec.freedom.impl.VccSupervisorService;
import com.syratec.messenger.freedom.supervisor.FreedomSupervisorMessenger;

public final class FreedomSupervisorObjects {
    private FreedomSupervisorObjects() {
        // utility class, prevent instantiation
    }

    /**
     * Declared before the static block that fills it, because initializers run in textual order.
     */
    private static final FreedomNotifiers<FreedomSupervisorMessenger> NOTIFIERS = new FreedomNotifiers<>();

    static {
        NOTIFIERS.createUpdated(
                ObjectType.DISPOSITION,
                SuperObjectsConvertor::convertDisposition,
                FreedomSupervisorMessenger::dispositionUpdated
        );

        NOTIFIERS.createUpdated(
                ObjectType.SKILL,
                SuperObjectsConvertor::convertSkill,
                FreedomSupervisorMessenger::skillUpdated
        );

        NOTIFIERS.createUpdated(
                ObjectType.AGENT_GROUP,
                SuperObjectsConvertor::convertAgentGroup,
                FreedomSupervisorMessenger::agentGroupUpdated
        );

        NOTIFIERS.createUpdated(
                ObjectType.CAMPAIGN,
                VccSupervisorService::createFdmSupervisorCampaignValue,
                FreedomSupervisorMessenger::campaignUpdated
        );

        // User values go through UserConverters.createActive wrapped around the supervisor
        // service's converter, the same wrapper the statistics table uses.
        NOTIFIERS.createUpdated(
                ObjectType.USER,
                UserConverters.createActive(VccSupervisorService::createFdmSupervisorUserValue),
                FreedomSupervisorMessenger::userUpdated
        );

        NOTIFIERS.createUpdated(
                ObjectType.REASONCODE,
                SuperObjectsConvertor::convertReasonCode,
                FreedomSupervisorMessenger::reasonCodeUpdated
        );

        // PROFILE changes are reported through campaignProfileUpdated, while USER_PROFILE below
        // has its own messenger method.
        NOTIFIERS.createUpdated(
                ObjectType.PROFILE,
                SuperObjectsConvertor::convertProfileValue,
                FreedomSupervisorMessenger::campaignProfileUpdated
        );

        NOTIFIERS.createUpdated(
                ObjectType.USER_PROFILE,
                SuperObjectsConvertor::convertUserProfile,
                FreedomSupervisorMessenger::userProfileUpdated
        );
        NOTIFIERS.createUpdated(
                ObjectType.LIST,
                FreedomSupervisorObjects::convertList,
                FreedomSupervisorMessenger::listUpdated
        );
    }

    public static FreedomObjectNotifier getNotifier(ObjectType objectType) {
        return NOTIFIERS.get(objectType);
    }

    /**
     * Copies only the list's id and name into the supervisor value, so no other PDListValue data
     * reaches the messenger.
     */
    private static FdmSupervisorListValue convertList(PDListValue value) {
        return new FdmSupervisorListValue(value.getId(), value.getName());
    }
}
