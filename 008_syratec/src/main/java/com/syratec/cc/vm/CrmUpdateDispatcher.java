/*
 * Keeps the CRM lookup results held by active calls of one partition current when CRM records
 * change. subscribe indexes a call by each of its record ids and by its session id, and
 * unsubscribe removes both. When a data modification completes for this partition, the ids of
 * updated CRM records are collected and handed to the executor. The executor task fetches fresh
 * records and, under the instance lock, replaces the matching entries in each subscribed call's
 * lookup result. All index access is synchronized on the instance.
 */
package com.syratec.cc.vm;

import com.syratec.cc.crm.CCCrmManager;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.inf.dc.CRMRecordsResource;
import com.syratec.inf.dc.DCListener;
import com.syratec.inf.dc.Resource;
import com.syratec.inf.dc.ResourceType;
import com.syratec.inf.interfaces.CRMLookupResult;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.InfException;
import com.google.common.base.Preconditions;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.slf4j.Logger;

public class CrmUpdateDispatcher implements DCListener {

    private final long partitionId;
    private final CCCrmManager crmManager;
    private final Executor executor;
    private final Logger logger;
    /**
     * Record id to calls; a HashMultimap holds a given call at most once per id.
     */
    private final Multimap<Long, CallInfo> crmIdToCallInfos;
    /**
     * Session id to call, used by unsubscribe to find which record ids to drop.
     */
    private final Map<String, CallInfo> callSessionIdToCallInfo;

    public CrmUpdateDispatcher(long partitionId, CCCrmManager crmManager, Executor executor, Logger logger) {
        this.partitionId = partitionId;
        this.crmManager = Preconditions.checkNotNull(crmManager);
        this.executor = Preconditions.checkNotNull(executor);
        this.logger = Preconditions.checkNotNull(logger);
        this.crmIdToCallInfos = HashMultimap.create();
        this.callSessionIdToCallInfo = Maps.newHashMap();
    }

    /**
     * Calls with no lookup result, or with an empty record list, are not registered, so
     * unsubscribe for them does nothing. Repeating the session map put per record has no further
     * effect.
     */
    public synchronized void subscribe(CallInfo callInfo) {
        CRMLookupResult crmLookupResult = callInfo.getCRMLookupResult();
        if(crmLookupResult != null) {
            for(CRMRecordValue crmRecord : crmLookupResult.getRecords()) {
                this.crmIdToCallInfos.put(crmRecord.getRecordID(), callInfo);
                this.callSessionIdToCallInfo.put(callInfo.getCallSessionId(), callInfo);
            }
        }
    }

    /**
     * The record ids come from the call's current lookup result; updateCrmData keeps the same ids
     * when it rebuilds that result, so they match the ids indexed at subscribe time.
     */
    public synchronized void unsubscribe(String callSessionId) {
        CallInfo callInfo = this.callSessionIdToCallInfo.remove(callSessionId);
        if(callInfo != null) {
            CRMLookupResult crmLookupResult = callInfo.getCRMLookupResult();
            for(CRMRecordValue crmRecord : crmLookupResult.getRecords()) {
                this.crmIdToCallInfos.remove(crmRecord.getRecordID(), callInfo);
            }                
        }
    }
    
    @Override
    public void onDataModificationStarted(Long partitionId, List<? extends Resource> resources) {
    }

    @Override
    public void onDataModificationCompleted(Long partitionId, List<? extends Resource> resources) {
        // Events for other partitions are ignored; the Long argument is unboxed for this
        // comparison.
        if(this.partitionId != partitionId) {
            return;
        }
        // Only CRM_RECORDS resources with UPDATED status count, and the set removes repeats; e.g.
        // two updates of record 7 in one batch lead to a single fetch of 7.
        ImmutableSet.Builder<Long> updatedCrmIdsBuilder = ImmutableSet.builder();
        for(Resource resource : resources) {
            if(resource.getType() == ResourceType.CRM_RECORDS) {
                CRMRecordsResource.ChangedResources changed = (CRMRecordsResource.ChangedResources)resource.getData();
                for(CRMRecordsResource.UpdateNotification notification : changed.getNotifications()) {
                    if(notification.getCrmChangeStatus() == CRMRecordsResource.CrmChangeStatus.UPDATED) {
                        updatedCrmIdsBuilder.add(notification.getCrmRecordId());
                    }
                }
            }
        }
        final ImmutableSet<Long> updatedCrmIds = updatedCrmIdsBuilder.build();
        // An empty set skips the executor entirely.
        if(!updatedCrmIds.isEmpty()) {
            this.propagateCrmUpdatesAsync(updatedCrmIds);
        }
    }

    /**
     * Lists each record id with its call session ids; the replace swaps the trailing ", " for
     * "]\n", giving e.g. "  7=[s1, s2]". Multimap.asMap holds no empty collections, so each entry
     * has at least one session and the trim never cuts into "=[".
     */
    public synchronized String toDetailedString() {
        StringBuilder builder = new StringBuilder(this.toString()).append("\n");
        for(Map.Entry<Long, Collection<CallInfo>> entry : this.crmIdToCallInfos.asMap().entrySet()) {
            builder.append("  ").append(entry.getKey()).append("=[");
            for(CallInfo callInfo : entry.getValue()) {
                builder.append(callInfo.getCallSessionId()).append(", ");    
            }
            builder.replace(builder.length() - 2, builder.length(), "]\n");
        }
        return builder.toString();
    }
    
    @Override
    public synchronized String toString() {
        return new StringBuilder(this.getClass().getSimpleName()).append("(")
                .append("crmIdCount=").append(this.crmIdToCallInfos.keySet().size())
                .append(", ")
                .append("callSessionCount=").append(this.callSessionIdToCallInfo.size())
                .append(")").toString();
    }
    
    /**
     * The remote fetch runs outside the lock so subscribe and unsubscribe are not blocked; only
     * the index walk and the updates hold it. A call unsubscribed before the lock is taken is no
     * longer in the index and is skipped. A failed fetch is logged and that batch of ids is
     * dropped.
     */
    private void propagateCrmUpdatesAsync(final ImmutableSet<Long> updatedCrmIds) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Collection<CRMRecordValue> updatedCrmRecords = crmManager.getCRMRecords(updatedCrmIds.asList());
                    synchronized(CrmUpdateDispatcher.this) {
                        for(CRMRecordValue crmRecord : updatedCrmRecords) {
                            for(CallInfo callInfo : crmIdToCallInfos.get(crmRecord.getRecordID())) {
                                updateCrmData(callInfo, crmRecord);
                            }
                        }
                    }
                } catch (InfException e) {
                    logger.error("Failed to retrieve a CRM records: ids=" + updatedCrmIds, e);
                }
            }
        });
    }

    /**
     * Builds a new list in which the record with the same id is replaced by the fresh one and all
     * others keep their order, then sets a new CRMLookupResult with null as its second argument.
     * If no id matched, the list has the same records and the "not found" message is logged.
     */
    private void updateCrmData(CallInfo callInfo, CRMRecordValue updatedCrmRecord) {
        List<CRMRecordValue> updatedCrmList = Lists.newArrayList();
        boolean updated = false;
        for(CRMRecordValue crmRecord : callInfo.getCRMLookupResult().getRecords()) {
            if(crmRecord.getRecordID().equals(updatedCrmRecord.getRecordID())) {
                updatedCrmList.add(updatedCrmRecord);
                updated = true;
            } else {
                updatedCrmList.add(crmRecord);
            }
        }
        
        callInfo.setCRMLookupResult(new CRMLookupResult(updatedCrmList, null));
        if(updated) {
            logger.debug("CRM reference updated: callSessionId=" + callInfo.getCallSessionId() + ", updatedCrmRecord=" + updatedCrmRecord);    
        } else {
            logger.debug("CRM record not found: callSessionId=" + callInfo.getCallSessionId() + ", updatedCrmRecord=" + updatedCrmRecord);
        }
    }

}
