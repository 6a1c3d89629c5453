/*
 * Routes calls dialed to an agent's personal DNIS number to that agent, for one domain. The agents
 * map, keyed by user id, mirrors the listeners registered with the channel service: addAgent
 * registers a listener and stores the entry, and removeAgent drops both by the stored phone
 * number. User storage change events and updateDNISes keep the map in step with roles, names and
 * DNIS numbers. shutdown, which a migration event for this domain also triggers, unsubscribes and
 * removes every listener. Migration events arrive only after subscribeToMSW has been called.
 */
package com.syratec.cc.cm;

import com.syratec.cc.interfaces.CCUtils;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.objects.ObjectStorageChangeEvent;
import com.syratec.cc.objects.ObjectStorageChangeListener;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DNISValue;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.inf.maintenance.ResourceListener;
import com.syratec.inf.maintenance.SwitchoverListenerHelper;
import com.syratec.inf.maintenance.ejb.MaintenanceUtils;
import com.syratec.inf.maintenance.resources.ResourceType;
import com.syratec.telecom.CallData;
import com.syratec.telecom.ChannelService;
import com.syratec.telecom.IncomingCallAck;
import com.syratec.telecom.IncomingNotificationResult;
import com.syratec.telecom.NetworkEvent;
import com.syratec.telecom.interfaces.DNISListener;
import com.syratec.util.StrUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentDIDManager {

    private final Logger log;

    /**
     * Snapshot of an agent as registered. The phone number is the DNIS name looked up at add time,
     * and removal uses it, so the listener can still be found after the DNIS itself changes.
     */
    private static class UserData {

        private final Long id;
        private final String name;
        private final Long dnisId;
        private final String phoneNumber;

        public UserData(Long id, String name, Long dnisId, String phoneNumber)  {
            this.id = id;
            this.name = name;
            this.dnisId = dnisId;
            this.phoneNumber = phoneNumber;

        }

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Long getDnisId() {
            return dnisId;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        @Override
        public String toString() {
            return "UserData[ id = " + id + ", name = " + name + ", dnisId = " + dnisId
                    + ", phoneNumber = " + phoneNumber + "]";
        }
    }

    /**
     * A concurrent map lets updateDNISes and shutdown iterate the values while entries are removed
     * and put, without a ConcurrentModificationException.
     */
    final ConcurrentHashMap<Long, UserData> agents  =  new ConcurrentHashMap <>();
    final CallManagerImpl cm;
    final ChannelService cs;
    final long domainId;
    final ObjectStorage<UserValue> users;

    /**
     * Only a DOMAIN migration for this domain shuts the manager down. resourceId is compared with
     * the boxed Long domain id, so an id of another numeric type does not match.
     */
    final ResourceListener mswListener = new SwitchoverListenerHelper(){
        @Override
        public void onResourceMigrated(ResourceType resourceType, Object resourceId) {
            if(resourceType.equals(ResourceType.DOMAIN) && resourceId.equals(domainId))  {
                log.debug("onResourceMigrated: {}, {}", resourceType, resourceId);
                shutdown();
            }
        }
    };

    private class ChangeListener implements ObjectStorageChangeListener <UserValue> {
        /*
         * Keeps the agent DNIS listeners in sync with user changes.
         */
        @Override
        public void onObjectStorageChanged(ObjectStorageChangeEvent<UserValue> event) {
            Collection<UserValue> userVals = event.getValues();
            Collection<Long> dnisIds = new LinkedList<> ();
            Collection<UserValue> addUser = new LinkedList<> ();
            for(UserValue user: userVals) {
                UserData userData = agents.get(user.getId());
                // A user without the Agent role gets no DID listener: one who lost the role is
                // removed, and the next user in the event is handled.
                if(!CCUtils.userHasAnyRole(user, "Agent")) {
                    removeAgent(userData);
                    continue;
                }
                // UPDATE covers both new and changed users: an unchanged agent is skipped, a
                // changed one is removed and re-added, and one without a DNIS id stays removed.
                // REMOVE and CLEAR only remove; any other action leaves the user untouched.
                switch (event.getAction()) {
                    case UPDATE:
                        if (userData != null) {
                            // An unchanged name and DNIS id needs no work for this user.
                            if (isUserDataEqual(userData, user)) {
                                continue;
                            }
                            //userData has been changed
                            removeAgent(userData);
                        }
                        // add new or changed user
                        if (user.getDnisId() != null) {
                            //check dnis for user
                            dnisIds.add(user.getDnisId());
                            addUser.add(user);
                        }
                        break;
                    case REMOVE:
                    case CLEAR:
                        removeAgent(userData);
                }
            }
            // Phone numbers for all added users come from one batched DNIS lookup. A DNIS id the
            // lookup does not return leaves a null number, and addAgent then logs that user and
            // skips it.
            if(!addUser.isEmpty()) {
                //cache dnis phone numbers for several values
                Map<Long, String> phoneNumbers = new HashMap<> ();
                Collection<DNISValue> dnisesCollection = LocalHomes.getDNISHome(false).getDNISValuesByIDs(dnisIds);
                    for (DNISValue value : dnisesCollection) {
                        phoneNumbers.put(value.getId(), value.getName());
                    }
                for (UserValue value : addUser) {
                    String phoneNumber = phoneNumbers.get(value.getDnisId());
                    addAgent(new UserData(value.getId(), value.getName(), value.getDnisId(), phoneNumber));
                }
            }
        }
        /**
         * Compares only the name and DNIS id; a new number on the same DNIS is picked up by
         * updateDNISes, not here.
         */
        private boolean isUserDataEqual(UserData userData, UserValue userValue) {
            return userData.getName().equals(userValue.getName()) && userData.getDnisId().equals(userValue.getDnisId());
        }
    }

    final ObjectStorageChangeListener<UserValue> changeListener = new ChangeListener ();

    /**
     * Registers for user changes right away. The constructor itself adds no agents, so entries
     * come only from change events.
     */
    public AgentDIDManager(ObjectStorage<UserValue> users, ChannelService cs, Long domainId, CallManagerImpl cm) {
        log = LoggerFactory.getLogger(getClass().getName() + "." + domainId);
        this.cm = cm;
        this.cs = cs;
        this.domainId = domainId;
        this.users = users;
        users.addChangeListener(changeListener);
    }

    public void subscribeToMSW() {
        MaintenanceUtils.getMaintenanceManager().addResourceListener(mswListener, ResourceType.DOMAIN);
    }

    /**
     * Returns null for a null id or for a user not currently registered.
     */
    public String getAgentDID(Long agentId) {
        if(agentId != null) {
            UserData data = agents.get(agentId);
            if (data != null) {
                return data.getPhoneNumber();
            }
        }
        return null;
    }

    /**
     * Re-reads the names of every registered DNIS in one lookup and re-registers agents whose
     * number differs. For example, an agent stored with DNIS 12 as 5551000 whose DNIS now reads
     * 5552000 loses the old listener and gets a new one under 5552000, with the same id and name.
     */
    public void updateDNISes() {
        log.debug("updateDNISes");
        Collection<Long> dnisIds = new LinkedList<> ();
        for (UserData userData : agents.values()) {
            dnisIds.add(userData.getDnisId());
        }
        if(!dnisIds.isEmpty()) {
            Map<Long, String> phoneNumbers = new HashMap<>();
            Collection<DNISValue> dnisesCollection = LocalHomes.getDNISHome(false).getDNISValuesByIDs(dnisIds);
            for (DNISValue value : dnisesCollection) {
                phoneNumbers.put(value.getId(), value.getName());
            }
            for (UserData userData : agents.values()) {
                if(!userData.getPhoneNumber().equals(phoneNumbers.get(userData.getDnisId()))) {
                    removeAgent(userData);
                    addAgent(new UserData(userData.getId(), userData.getName(), userData.getDnisId(), phoneNumbers.get(userData.getDnisId())));
                }
            }
        }
    }

    private class AgentDnisListener implements DNISListener {

        private final Long agentId;
        private final String agentName;

        public AgentDnisListener(Long agentId, String agentName) {
            this.agentId = agentId;
            this.agentName = agentName;
        }

        @Override
        public IncomingNotificationResult onIncomingCall(NetworkEvent networkEvent, CallData data) {
            log.debug("onIncomingCall {}", networkEvent);
            try {
                cm.didAgentCall(agentId, agentName, data.getCallID(), networkEvent);
            } catch(Exception e) {
                log.error("onIncomingCall", e);
                return new IncomingNotificationResult(IncomingCallAck.INCOMING_CALL_REJECTED, data.getCallID());
            }
            return new IncomingNotificationResult(IncomingCallAck.INCOMING_CALL_ACCEPTED, data.getCallID());
        }

        @Override
        public Long getCampaignId() {
            return 0L;
        }
    }

    /**
     * Accepts null, so callers can pass the result of agents.get for users that were never
     * registered.
     */
    private void removeAgent(UserData user) {
        if(user != null) {
            log.debug("removeAgent user = {}", user);
            agents.remove(user.getId());
            cs.removeListenersForDNIS(user.getPhoneNumber());
        }
    }

    /**
     * An empty number neither registers a listener nor stores the agent, so getAgentDID keeps
     * returning null for that user.
     */
    private void addAgent(UserData user)  {
        log.debug("addAgent user = {}", user);
        String dnis = user.getPhoneNumber();
        if (StrUtils.isNotEmpty(dnis)) {
            cs.addDNISListener(dnis, new AgentDnisListener(user.getId(), user.getName()), domainId, false);
            agents.put(user.getId(), user);
       } else {
            log.error("addAgent {} with empty DNIS {}", user, dnis);
        }
    }

    /**
     * Unsubscribes from user changes and migrations first, then removes the DNIS listeners of
     * every stored number and clears the map.
     */
    public void shutdown() {
        log.debug("shutdown");
        users.removeChangeListener(changeListener);
        MaintenanceUtils.getMaintenanceManager().removeResourceListener(mswListener);
        for (UserData user : agents.values()) {
            cs.removeListenersForDNIS(user.getPhoneNumber());
        }
        agents.clear();
    }
}
