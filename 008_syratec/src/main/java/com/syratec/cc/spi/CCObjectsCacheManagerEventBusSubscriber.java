/*
 * Receives change events from a Guava EventBus through its @Subscribe methods and turns each into
 * a call on the CCObjectsCacheManager it was built with, the only state it holds. Account changes
 * refresh the domain details cache. User changes invalidate one entry, keyed by user id, in the
 * regular or system user cache. Create and update events pass the whole new value to update under
 * a fixed ObjectType. Remove events pass the object's id plus a RoledId: most take it from the
 * current session, while CAV removal takes it from the event. Handlers run only once an instance
 * has been registered with a bus.
 */
package com.syratec.cc.spi;

import com.syratec.cc.conf.interfaces.events.authprofiles.AuthProfileCreatedEvent;
import com.syratec.cc.conf.interfaces.events.authprofiles.AuthProfileRemovedEvent;
import com.syratec.cc.conf.interfaces.events.authprofiles.AuthProfileUpdatedEvent;
import com.syratec.cc.conf.interfaces.events.campaigns.CampaignCreatedEvent;
import com.syratec.cc.conf.interfaces.events.campaigns.CampaignRemovedEvent;
import com.syratec.cc.conf.interfaces.events.campaigns.CampaignUpdatedEvent;
import com.syratec.cc.conf.interfaces.events.cav.CAVCreatedEvent;
import com.syratec.cc.conf.interfaces.events.cav.CAVRemovedEvent;
import com.syratec.cc.conf.interfaces.events.cav.CAVUpdatedEvent;
import com.syratec.cc.conf.interfaces.events.connectors.ConnectorCreatedEvent;
import com.syratec.cc.conf.interfaces.events.connectors.ConnectorRemovedEvent;
import com.syratec.cc.conf.interfaces.events.connectors.ConnectorUpdatedEvent;
import com.syratec.cc.conf.interfaces.events.connectors.classic.ClassicConnectorCreatedEvent;
import com.syratec.cc.conf.interfaces.events.connectors.classic.ClassicConnectorRemovedEvent;
import com.syratec.cc.conf.interfaces.events.connectors.classic.ClassicConnectorUpdatedEvent;
import com.syratec.cc.conf.interfaces.events.crm.ContactFieldCreatedEvent;
import com.syratec.cc.conf.interfaces.events.crm.ContactFieldRemovedEvent;
import com.syratec.cc.conf.interfaces.events.crm.ContactFieldUpdatedEvent;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.interfaces.UserSessionType;
import com.syratec.cc.interfaces.UserSessionTypeToRoleConverter;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.users.event.AccountChangedEvent;
import com.syratec.cc.users.event.SystemUserChangedEvent;
import com.syratec.cc.users.event.UserChangedEvent;
import com.syratec.cc.users.event.UserRemovedEvent;
import com.syratec.inf.UserSessionContext;
import com.google.common.eventbus.Subscribe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the objects cache in sync with change events published on the event bus.
 */
class CCObjectsCacheManagerEventBusSubscriber {

    /**
     * Only the account and user handlers log; the object create, update and remove handlers write
     * nothing.
     */
    private static final Logger log = LoggerFactory.getLogger(CCObjectsCacheManagerEventBusSubscriber.class);

    /**
     * The target of every handler, set once by the constructor.
     */
    private final CCObjectsCacheManager objectsCacheManager;

    /**
     * Refreshes the whole domain details cache; the event's contents are only logged, not used to
     * pick an entry.
     */
    @Subscribe
    public void onAccountChanged(AccountChangedEvent accountChangedEvent) {
        log.info("onAccountChanged. [event={}]", accountChangedEvent);
        objectsCacheManager.getDomainDetailsCache().refresh();
    }

    /**
     * Uses the id of the event's current value and asks the cache to invalidate that entry, rather
     * than writing the new details into it.
     */
    @Subscribe
    public void onRegularUserChanged(UserChangedEvent userChangedEvent) {
        log.info("onRegularUserChanged. [event={}]", userChangedEvent);
        Long userId = userChangedEvent.getCurrent().getId();
        objectsCacheManager.getRegularUserDetailsCache().invalidate(userId);
    }

    /**
     * The id is read from getPrevious here, where onRegularUserChanged reads getCurrent; both
     * clear the same cache.
     */
    @Subscribe
    public void onRegularUserRemoved(UserRemovedEvent userRemovedEvent) {
        log.info("onRegularUserRemoved. [event={}]", userRemovedEvent);
        Long userId = userRemovedEvent.getPrevious().getId();
        objectsCacheManager.getRegularUserDetailsCache().invalidate(userId);
    }

    /**
     * System users are kept in a cache separate from regular users, and this event carries the id
     * directly instead of a user value.
     */
    @Subscribe
    public void onSystemUserChanged(SystemUserChangedEvent event) {
        log.info("onSystemUserChanged. [event={}]", event);
        Long userId = event.getUserId();
        objectsCacheManager.getSystemUserCache().invalidate(userId);
    }

    /**
     * Created and updated events go through the same update call with the full value, and the
     * other create and update pairs below follow this pattern.
     */
    @Subscribe
    public void onConnectorCreated(ConnectorCreatedEvent event) {
        objectsCacheManager.update(ObjectType.CONNECTOR, event.getConnector());
    }

    @Subscribe
    public void onConnectorUpdated(ConnectorUpdatedEvent event) {
        objectsCacheManager.update(ObjectType.CONNECTOR, event.getConnector());
    }

    @Subscribe
    public void onConnectorRemoved(ConnectorRemovedEvent event) {
        // Removal passes only the id. The RoledId comes from the current session and is null when
        // there is no session or no user id.
        objectsCacheManager.remove(ObjectType.CONNECTOR, event.getConnector().getId(), roledIdFromContext());
    }

    @Subscribe
    public void onClassicConnectorCreated(ClassicConnectorCreatedEvent event) {
        objectsCacheManager.update(ObjectType.CLASSIC_CONNECTOR, event.getClassicConnector());
    }

    @Subscribe
    public void onClassicConnectorUpdated(ClassicConnectorUpdatedEvent event) {
        objectsCacheManager.update(ObjectType.CLASSIC_CONNECTOR, event.getClassicConnector());
    }

    @Subscribe
    public void onClassicConnectorRemoved(ClassicConnectorRemovedEvent event) {
        objectsCacheManager.remove(ObjectType.CLASSIC_CONNECTOR, event.getClassicConnector().getId(), roledIdFromContext());
    }

    @Subscribe
    public void onAuthProfileCreated(AuthProfileCreatedEvent event) {
        objectsCacheManager.update(ObjectType.AUTH_PROFILE, event.getAuthProfile());
    }

    @Subscribe
    public void onAuthProfileUpdated(AuthProfileUpdatedEvent event) {
        objectsCacheManager.update(ObjectType.AUTH_PROFILE, event.getAuthProfile());
    }

    @Subscribe
    public void onAuthProfileRemoved(AuthProfileRemovedEvent event) {
        objectsCacheManager.remove(ObjectType.AUTH_PROFILE, event.getAuthProfile().getId(), roledIdFromContext());
    }

    @Subscribe
    public void onCampaignCreated(CampaignCreatedEvent event) {
        objectsCacheManager.update(ObjectType.CAMPAIGN, event.getCampaign());
    }

    @Subscribe
    public void onCampaignUpdated(CampaignUpdatedEvent event) {
        objectsCacheManager.update(ObjectType.CAMPAIGN, event.getCampaign());
    }

    @Subscribe
    public void onCampaignRemoved(CampaignRemovedEvent event) {
        objectsCacheManager.remove(ObjectType.CAMPAIGN, event.getCampaign().getId(), roledIdFromContext());
    }

    @Subscribe
    public void onCavCreated(CAVCreatedEvent event) {
        objectsCacheManager.update(ObjectType.CAV, event.getCavValue());
    }

    @Subscribe
    public void onCavUpdated(CAVUpdatedEvent event) {
        objectsCacheManager.update(ObjectType.CAV, event.getCavValue());
    }

    @Subscribe
    public void onCavRemoved(CAVRemovedEvent event) {
        // Unlike the other removals, the RoledId is taken from the event itself, and the id is
        // read through getCavId rather than getId.
        objectsCacheManager.remove(ObjectType.CAV, event.getCavValue().getCavId(), event.getRoledId());
    }

    @Subscribe
    public void onContactFieldCreated(ContactFieldCreatedEvent event) {
        // Contact field events map onto ObjectType.CRM_FIELD.
        objectsCacheManager.update(ObjectType.CRM_FIELD, event.getCrmField());
    }

    @Subscribe
    public void onContactFieldUpdated(ContactFieldUpdatedEvent event) {
        objectsCacheManager.update(ObjectType.CRM_FIELD, event.getCrmField());
    }

    @Subscribe
    public void onContactFieldRemoved(ContactFieldRemovedEvent event) {
        objectsCacheManager.remove(ObjectType.CRM_FIELD, event.getCrmField().getId(), roledIdFromContext());
    }

    // Role-qualified id of the current session's user, or null if there is none.
    private static RoledId roledIdFromContext() {
        // With no current session context the Optional is empty. A null LoginProperties also
        // yields empty, because Optional.map treats a null result as empty, and properties with a
        // null user id are filtered out. Otherwise the user id is paired with the role string from
        // toRole. Any empty step ends in null.
        return UserSessionContext.getCurrent()
                .map(UserSessionContext::getLoginProperties)
                .filter(p -> p.getUserId() != null)
                .map(p -> new RoledId(p.getUserId(), toRole(p.getUserSessionType())))
                .orElse(null);
    }

    /**
     * Maps the session type to a role name through convert with the shared converter instance; the
     * session type must be non-null, since convert is called on it.
     */
    private static String toRole(UserSessionType userSessionType) {
        return userSessionType.convert(UserSessionTypeToRoleConverter.INSTANCE);
    }

    public CCObjectsCacheManagerEventBusSubscriber(CCObjectsCacheManager objectsCacheManager) {
        this.objectsCacheManager = objectsCacheManager;
    }

}
