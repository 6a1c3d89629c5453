/*
 * Works out one current manager state per domain from the recent events the storage returns. It
 * reads them in the order given, which is newest first for the MySQL storage, and settles each
 * domain at the first event that decides it. Per-domain maps record which data center a core host
 * was first seen activating, active, quiescing or quiesced in, and later events are judged against
 * those data centers. SW_CONNECTED and SW_CANCELLED are held as pending until the same state
 * arrives from a second data center, and anything still pending after the loop is turned into a
 * final state.
 */
package com.syratec.ha.impl;

import com.syratec.ha.MgrState;
import com.syratec.ha.MgrStateEvent;
import com.syratec.ha.MgrStateInfo;
import com.syratec.ha.MgrStateProvider;
import com.syratec.ha.MgrStateStorage;
import com.syratec.inf.HostRole;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class MgrStateProviderImpl implements MgrStateProvider {
    /**
     * Source of the events; the provider keeps nothing of its own between calls, so every call
     * starts from empty maps.
     */
    private final MgrStateStorage storage;

    public MgrStateProviderImpl(MgrStateStorage storage) {
        this.storage = storage;
    }

    /**
     * @see com.syratec.ha.MgrStateProvider#getCurrentStateForDomains(java.util.Collection)
     */
    @Override
    public Map<Long, MgrStateInfo> getCurrentStateForDomains(Collection<Long> domainIds) throws Exception {
        // A domain gets its entry here once decided, and later events for a decided domain are
        // skipped, so the first deciding event in read order wins.
        Map<Long, MgrStateInfo> result = new HashMap<Long, MgrStateInfo>();
        // Holds the first SW_CONNECTED or SW_CANCELLED event per domain while waiting for a
        // matching event from another data center.
        Map<Long, MgrStateEvent> storedEvents = new HashMap<Long, MgrStateEvent>();
        Collection<MgrStateEvent> events = storage.getLastOperationEvents(domainIds);
        // Each of these four maps keeps, per domain, the data center of the first core-role event
        // of its state, and is filled only while no event is pending for that domain.
        HashMap<Long,Long> quiescedInDC = new HashMap<Long,Long>();
        HashMap<Long,Long> quiescingInDC = new HashMap<Long,Long>();
        HashMap<Long,Long> activatingInDC = new HashMap<Long,Long>();
        HashMap<Long,Long> activeInDC = new HashMap<Long,Long>();
        for (MgrStateEvent event:events) {
            long domainId = event.getDomainId();
            if (result.containsKey(domainId))
                continue;
            Long dcId = event.getDataCenterId();
            MgrState state = event.getState();
            // Once an event is pending for a domain, the SI_ maps stop changing for it and only
            // events of the pending state are looked at, in the else branch.
            MgrStateEvent storedEvent = storedEvents.get(domainId);
            if (storedEvent==null) {
                switch(state) {
                case SW_CONNECTED:
                case SW_CANCELLED:
                    // Stored whatever the role; the decision waits for a partner event or for the
                    // loop after this one.
                    storedEvents.put(domainId, event);
                    break;
                case SI_ACTIVATING:
                    // Events from any role other than core never enter the SI_ maps.
                    if (activatingInDC.get(domainId)==null && HostRole.CORE.getDbName().equals(event.getRole()))
                        activatingInDC.put(domainId,dcId);
                    break;
                case SI_ACTIVE:
                    if (activeInDC.get(domainId)==null && HostRole.CORE.getDbName().equals(event.getRole()))
                        activeInDC.put(domainId,dcId);
                    // Example in read order: SI_QUIESCED from core in DC 1, then SI_ACTIVE from
                    // core in DC 2; quiescedInDC holds 1, and 2 differs, so the domain becomes
                    // SW_COMPLETED. The SI_QUIESCED case gives the same result when the two arrive
                    // the other way round.
                    if (quiescedInDC.get(domainId)!=null && !dcId.equals(quiescedInDC.get(domainId)) && HostRole.CORE.getDbName().equals(event.getRole()))
                        result.put(domainId, new MgrStateInfo(MgrState.SW_COMPLETED, null));
                    break;
                case SI_QUIESCING:
                    if (quiescingInDC.get(domainId)==null && HostRole.CORE.getDbName().equals(event.getRole()))
                        quiescingInDC.put(domainId,dcId);
                    break;
                case SI_QUIESCED:
                    // Like the other SI_ states, the map holds the newest (first seen) quiesced DC.
                    if (quiescedInDC.get(domainId)==null && HostRole.CORE.getDbName().equals(event.getRole()))
                        quiescedInDC.put(domainId,dcId);
                    if (activeInDC.get(domainId)!=null && !dcId.equals(activeInDC.get(domainId)) && HostRole.CORE.getDbName().equals(event.getRole()))
                        result.put(domainId, new MgrStateInfo(MgrState.SW_COMPLETED, null));
                    break;
                case SW_WORK_MIGRATION:
                    if (!HostRole.CORE.getDbName().equals(event.getRole()))
                        break;
                    // Quiesced elsewhere outranks quiescing elsewhere; with neither, the migration
                    // event itself is reported along with its data.
                    if (quiescedInDC.get(domainId)!=null && !dcId.equals(quiescedInDC.get(domainId))){
                        result.put(domainId, new MgrStateInfo(MgrState.SW_COMPLETED, null));
                    }else if(quiescingInDC.get(domainId)!=null && !dcId.equals(quiescingInDC.get(domainId))){
                        // Example: quiescing recorded in DC 1 and this event in DC 2 gives
                        // ORIGIN_STOPPING.
                        result.put(domainId, new MgrStateInfo(MgrState.ORIGIN_STOPPING, null));
                    }else{
                        result.put(domainId, new MgrStateInfo(state, event.getData()));
                    }
                    break;
                // Activating in another DC gives DEST_STARTING. Any other SI_ record, including
                // activating in the same DC, gives SW_CONNECTION_LOST. With no SI_ record at all,
                // the scheduled event is reported as it is.
                case SW_SCHEDULED:
                    if (!HostRole.CORE.getDbName().equals(event.getRole()))
                        break;
                    if (activatingInDC.get(domainId)!=null && !dcId.equals(activatingInDC.get(domainId))){ // activating in other DC
                        result.put(domainId, new MgrStateInfo(MgrState.DEST_STARTING, null));
                    }else if (activatingInDC.get(domainId)==null && activeInDC.get(domainId)==null && quiescedInDC.get(domainId)==null && quiescingInDC.get(domainId)==null){
                        result.put(domainId, new MgrStateInfo(state, event.getData()));
                    }else{
                        result.put(domainId, new MgrStateInfo(MgrState.SW_CONNECTION_LOST, null));
                    }
                    break;
                // Reported from any role, without looking at the SI_ maps.
                case SW_CONNECTING:
                case SW_SCHEDULING:
                case SW_CONNECTION_LOST:
                case CLEARED:
                    result.put(domainId, new MgrStateInfo(state, event.getData()));
                    break;
                // long-running synchronization operations
                case DATA_SYNC_COMPLETED:
                case DATA_SYNC_STARTED:
                    if (!HostRole.CORE.getDbName().equals(event.getRole()))
                        break;
                    // Active is checked before activating, so a domain with both recorded is
                    // judged only by its active data center.
                    if (activeInDC.get(domainId)!=null){
                        if (dcId.equals(activeInDC.get(domainId))) { // active in same DC - synchronizing
                            result.put(domainId, new MgrStateInfo(MgrState.SW_COMPLETED, null));
                        }else{ // active in other DC - looks like error
                            result.put(domainId, new MgrStateInfo(MgrState.SW_CONNECTION_LOST, null));
                        }
                    }else if (activatingInDC.get(domainId)!=null){
                        if (dcId.equals(activatingInDC.get(domainId))) { // activating in same DC - almost ready
                            result.put(domainId, new MgrStateInfo(MgrState.DEST_STARTING, null));
                        }else{ // activating in other DC - looks like error
                            result.put(domainId, new MgrStateInfo(MgrState.SW_CONNECTION_LOST, null));
                        }
                    }else{
                        // return synchronizing state
                        result.put(domainId, new MgrStateInfo(state, event.getData()));
                    }
                    break;
                default:
                    // if we have some unknown or non-meaningfull for current state mgr_event - ignore it
                    break;
                }


            }else{
                // An event of a different state is skipped, so a pending domain is decided only by
                // another event of the same state or by the loop after this one.
                if (storedEvent.getState()!=state)
                    continue;
                else
                switch(state){
                case SW_CONNECTED:
                    // Any SI_ record seen before the pending SW_CONNECTED means
                    // SW_CONNECTION_LOST. Otherwise only a second SW_CONNECTED from another data
                    // center confirms it, and one from the same data center is ignored.
                    if (activatingInDC.get(domainId)==null && activeInDC.get(domainId)==null && quiescedInDC.get(domainId)==null && quiescingInDC.get(domainId)==null) {
                        if (!dcId.equals(storedEvent.getDataCenterId())) {// switching the dest
                            storedEvents.remove(domainId);
                            result.put(domainId, new MgrStateInfo(state, event.getData()));
                        }
                    } else
                        result.put(domainId, new MgrStateInfo(MgrState.SW_CONNECTION_LOST, null));
                    break;
                // A second cancellation from the same data center changes nothing, and the domain
                // stays pending.
                case SW_CANCELLED:
                    if (!dcId.equals(storedEvent.getDataCenterId())) { // cancelled in another data center as well
                        storedEvents.remove(domainId);
                        result.put(domainId, new MgrStateInfo(state, event.getData()));
                    }
                    break;
                default:
                    break;
                }
            }

        }

        // Pending events that never met a partner in another data center: a lone SW_CONNECTED is
        // reported as SW_CONNECTING, and a lone SW_CANCELLED stays SW_CANCELLED.
        for (Map.Entry<Long, MgrStateEvent> entry : storedEvents.entrySet()) {
            Long domainId = entry.getKey();
            if (result.containsKey(domainId))
                continue;
            MgrStateEvent event = entry.getValue();
            MgrState state = event.getState();
            switch(state) {
            case SW_CONNECTED:
                result.put(domainId, new MgrStateInfo(MgrState.SW_CONNECTING, null));
                break;
            case SW_CANCELLED:
                result.put(domainId, new MgrStateInfo(MgrState.SW_CANCELLED, null));
                break;
            default:
                break;
            }
        }
        // A domain with no deciding event has no key in the map, rather than a default state.
        return result;

    }


}
