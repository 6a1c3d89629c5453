/*
 * Broadcasts the maintenance group's switchover state to every coordinator host as maintenance
 * switchover callbacks arrive. Each switchover callback maps to one HaMMGroupState event and hands
 * it to send, which acts only on the primary host. The maintenance group id and the coordinator
 * host names are looked up together and cached under the object's lock. The connection callback
 * triggers that lookup early, and send triggers it again if it has not yet succeeded.
 */
package com.syratec.ha.batchprocessing;

import com.syratec.dccom.DCComProvider;
import com.syratec.ha.migration.HaLmUtils;
import com.syratec.inf.HostRole;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.HostLocalHome;
import com.syratec.inf.maintenance.SwitchoverContext;
import com.syratec.inf.maintenance.SwitchoverListenerHelper;
import com.syratec.inf.maintenance.SwitchoverManager;
import com.syratec.inf.maintenance.ejb.MaintenanceUtils;
import com.syratec.inf.maintenance.interfaces.MaintenanceGroupLocalHome;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

public class HaBatchMMListener extends SwitchoverListenerHelper {

    final BatchService      batchSrv;
    final SwitchoverManager mmMgr;
    /**
     * Both stay null until getGroupId runs a lookup; hosts can be set while groupId stays null if
     * the group lookup failed, and then the next call retries both.
     */
    Long                    groupId    = null;
    Set<String>             hosts      = null;
    MaintenanceGroupLocalHome mmLh = HaLmUtils.wrapException(
        () -> LocalHomes.getMaintenanceGroupHome(false)
    );

    HostLocalHome hLh = HaLmUtils.wrapException(
        () -> LocalHomes.getHostHome(false)
    );

    /**
     * Resolves the group id and the coordinator host names lazily, once, under the same lock
     * getHosts uses. If either lookup fails, the next call retries both.
     */
    synchronized Long getGroupId() {
            
        if (groupId == null) {
            Long id = HaLmUtils.wrapException(() -> 
                mmLh
                    .findByCoreHost(batchSrv.utils.getThisDomainHostId()) 
                    .getId());
            hosts = HaLmUtils.wrapException(() -> 
                ((Collection<HostLocal>) hLh
                    .findByRoleId(HostRole.VCC_COORDINATOR.getDbPK()))
                    .stream()
                    .map(HostLocal::getName)
                    .collect(Collectors.toSet()));
            // wrapException returns null on failure; the id is kept only once the hosts are
            // loaded too, so a failed host lookup is retried on the next call.
            if (hosts != null) {
                groupId = id;
            }
        }
        
        return groupId; 
    }

    synchronized Set<String> getHosts() {
        return hosts == null 
            ? Collections.emptySet()
            : hosts;

    }

    public HaBatchMMListener(BatchService srv) {
        super();
        batchSrv = srv;
        mmMgr = MaintenanceUtils.getMaintenanceManager();
    }
    
    @Override
    public boolean onMaintenanceHostConnected(SwitchoverContext ctx) {
        // Warms the lookup cache; the result is ignored and the callback returns true whatever the
        // outcome.
        getGroupId();
        return true;
    }

     
    @Override
    public boolean onPrepareSwitchover(SwitchoverContext ctx, int announcementSec,
            int switchoverMaxDurationMin) {
        send(HaMMGroupState.Event.SW_READY, ctx);
        return true;
    }
    
    @Override
    public void onSwitchoverStarted(SwitchoverContext ctx) {
        send(HaMMGroupState.Event.SW_STARTED, ctx);
    }
    
    @Override
    public void onSwitchoverCanceled(SwitchoverContext ctx) {
        send(HaMMGroupState.Event.SW_CANCELED, ctx);
    }

    @Override
    public void onSwitchoverCompleted(SwitchoverContext ctx) {
        send(HaMMGroupState.Event.SW_COMPLETED, ctx);
     }

    void send(HaMMGroupState.Event event, SwitchoverContext ctx) {
        // Only the primary host broadcasts; on any other host the event is dropped.
        if (!ctx.isPrimaryHost()) {
            return;
        }
        // The messages are copied into a new list. getGroupId runs here, before getHosts below, so
        // the first send fills the host cache; the group id in the state can still be null if the
        // lookup failed.
        HaMMGroupState state = new HaMMGroupState(event,
            new ArrayList<>(mmMgr.getStateInfo().getMessages()),
            ctx.getNextEventTime(),
            getGroupId());
        getHosts()
            .forEach(host -> HaLmUtils.wrapException(() -> {
                batchSrv.getDccomProvider()
                    .sendMessage(DCComProvider.DATACENTER_ALL, host, state);
            }));
    }

    
}
