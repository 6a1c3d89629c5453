/*
 * Keeps, for each owner kind and each owner, the rule instances whose rule matches that owner's
 * stored data, and sends the flattened list to every RuleNotificationListener. A full rebuild
 * scans all storage items when rule preferences or the stats filter change. Storage change events
 * update only the owners they carry, and owner removal drops those owners' entries. Lock order is
 * the Storage instance first and then the instances map, both in the rebuild path and in
 * onFilterModeChanged; column events are received but ignored.
 */
package com.syratec.cc.ui.supervisor.colorcoding;

import com.syratec.cc.ui.supervisor.column.ColumnOrderChangeEvent;
import com.syratec.cc.ui.supervisor.column.ColumnPrefsChangeEvent;
import com.syratec.cc.ui.supervisor.column.ColumnPrefsChangeListener;
import com.syratec.cc.ui.supervisor.column.ColumnPrefsManager;
import com.syratec.cc.ui.supervisor.gauge.Gauge;
import com.syratec.cc.ui.supervisor.gauge.OwnerKind;
import com.syratec.cc.ui.supervisor.stats.filters.StatsDataFilter;
import com.syratec.cc.ui.supervisor.storage.GaugeOwner;
import com.syratec.cc.ui.supervisor.storage.Storage;
import com.syratec.cc.ui.supervisor.storage.StorageChangeEvent;
import com.syratec.cc.ui.supervisor.storage.StorageChangeListener;
import com.syratec.cc.ui.supervisor.storage.StorageItem;
import com.syratec.util.ListenersProxy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ColorCodingRuleMaker implements StorageChangeListener,
        ColumnPrefsChangeListener, ColorCodingPreferencesListener {
    
    /**
     * Calls made on proxy() reach every registered listener.
     */
    private final ListenersProxy<RuleNotificationListener> listeners = ListenersProxy
        .create(RuleNotificationListener.class);
    /**
     * Maps owner kind to owner to the list of matching instances; every read and write happens
     * under a lock on this map.
     */
    private final Map<OwnerKind, Map<GaugeOwner, List<IRule>>> instances = new HashMap<OwnerKind, Map<GaugeOwner, List<IRule>>>();
    /**
     * The starting filter accepts every owner until onFilterModeChanged replaces it.
     */
    private StatsDataFilter statsFilter = new StatsDataFilter() {
        public boolean verify(GaugeOwner t) {
            return true;
        }
        
        public String getName() {
            return "";
        }
        
        public String getToolTip() {
            return "";
        }
    };
    
    /**
     * Registering here makes this object receive storage and column events for as long as those
     * managers keep it.
     */
    public ColorCodingRuleMaker() {
        ColumnPrefsManager.getInstance().addChangeListener(this);
        Storage.getInstance().addStorageChangeListener(this);
    }
    
    public void addRuleNotificationListener(RuleNotificationListener listener) {
        listeners.addListener(listener);
    }
    
    public void removeRuleNotificationListener(RuleNotificationListener l) {
        listeners.removeListener(l);
    }
    
    private void checkStorageForRules() {
        // Holding the Storage lock keeps the storage contents fixed while they are iterated;
        // listeners are notified while this lock is still held.
        synchronized (Storage.getInstance()) {
            Iterator<StorageItem> storageIter = Storage.getInstance()
                .iterator();
            Collection<IRule> instances = createColorCodingRuleCollection(storageIter);
            notifyRuleNotificationListeners(instances);
        }
    }
    
    public void onFilterModeChanged(StatsDataFilter filter) {
        
        synchronized (Storage.getInstance()) {
            
            // The filter is replaced and the rebuild run under both locks, so no incremental
            // update sees a half-changed state.
            synchronized (instances) {
                statsFilter = filter;
                checkStorageForRules();
            }
        }
    }
    
    private void notifyRuleNotificationListeners(Collection<IRule> instances) {
        RuleNotificationEvent event = new RuleNotificationEvent(instances);
        listeners.proxy().onRuleNotification(event);
    }
    
    private Collection<IRule> createColorCodingRuleCollection(
                                                              Iterator<StorageItem> it) {
        synchronized (this.instances) {
            // A rebuild starts from an empty map, so instances whose rules no longer match simply
            // disappear.
            instances.clear();
            Storage storage = Storage.getInstance();
            while (it.hasNext()) {
                StorageItem item = it.next();
                GaugeOwner owner = item.getOwner();
                
                // Owners rejected by the filter get no instances at all.
                if (statsFilter.verify(owner)) {
                    String ownerName = storage.getOwnerName(owner);
                    Collection<ColorCodingRule> rules = ColorCodingManager
                        .getInstance().getRules();
                    for (ColorCodingRule rule : rules) {
                        
                        // A rule applies only to owners of its own kind, compared by reference.
                        if (owner.getKind() != rule.getKind()) {
                            continue;
                        }
                        
                        boolean conform;
                        
                        // A gauge rule matches only an item for its own gauge whose value
                        // conforms. A kind rule tests the owner's name, so an owner with several
                        // items meets that rule once per item, and the contains check keeps only
                        // one instance.
                        if(rule.isGaugeSpecified()){
                            conform = ((rule.getGauge() == item.getGauge()) && 
                                            rule.isValueConformed(item.getValue()));
                        }else{
                            conform = rule.isValueConformed(ownerName);
                        }
                        
                        if (conform)
                        {
                            Map<GaugeOwner, List<IRule>> m = instances.get(owner
                                .getKind());
                            if (m == null) {
                                m = new HashMap<GaugeOwner, List<IRule>>();
                                instances.put(owner.getKind(), m);
                            }
                            
                            List<IRule> c = m.get(owner);
                            if (c == null) {
                                c = new ArrayList<IRule>();
                                m.put(owner, c);
                            }
                            
                            ColorCodingRuleInstance instance = new ColorCodingRuleInstance(rule,
                                                                                           owner);
                            if(!c.contains(instance))
                            {
                            // The added object equals the instance just checked, so a second match
                            // is rejected.
                            c.add(new ColorCodingRuleInstance(rule, owner));                            }
                        }
                    }
                    
                }
            }
            
            // Lists built here are not sorted by priority; only the incremental path sorts.
            return allInstances();
        }
    }

    /** Every rule instance of every owner; the caller holds the instances lock. */
    private Collection<IRule> allInstances() {
        Collection<IRule> result = new ArrayList<IRule>();
        for (Map<GaugeOwner, List<IRule>> m : instances.values()) {
            for (Collection<IRule> c : m.values()) {
                result.addAll(c);
            }
        }
        return result;
    }
    
    private Collection<IRule> updateColorCodingRuleCollection(
                                                                 StorageChangeEvent event) {
        synchronized (instances) {
            Storage storage = Storage.getInstance();
            Collection<ColorCodingRule> rules = ColorCodingManager
                .getInstance().getRules();
            
            // With no rules the method returns an empty list and leaves the existing map
            // untouched.
            if (rules.isEmpty()) {
                return new ArrayList<IRule>();
            }
            
            for (ColorCodingRule rule : rules) {
                Gauge gauge = null;
                if(rule.isGaugeSpecified())
                {
                    gauge = rule.getGauge();
                }
                
                // Rules whose kind the event does not carry are skipped entirely.
                if (!event.containsOwnerKind(rule.getKind())) {
                    continue;
                }
                
                for (GaugeOwner owner : event.getOwners()) {
                
                    if (owner.getKind() != rule.getKind()
                            || !statsFilter.verify(owner)) {
                        continue;
                    }
                    
                    // When storage holds no item for a gauge rule, item is null and the else
                    // branch tests the owner's name instead.
                    StorageItem item = rule.isGaugeSpecified() ? 
                                       storage.getValue(owner, gauge) : null;
                    
                    boolean conform;
                    
                    if((item != null) && rule.isGaugeSpecified()){
                        conform = ((rule.getGauge() == item.getGauge()) && 
                                        rule.isValueConformed(item.getValue()));
                    }else{
                        conform = rule.isValueConformed(storage.getOwnerName(owner));
                    }
                    Map<GaugeOwner, List<IRule>> m = instances.get(owner
                        .getKind());
                    
                    // The instance is built before the decision so that it can be either added or
                    // removed; removal finds it through ColorCodingRuleInstance.equals.
                    ColorCodingRuleInstance instance = new ColorCodingRuleInstance(
                                                                                   rule,
                                                                                   owner);
                    
                    if (conform) {
                       
                        if (m == null) {
                            m = new HashMap<GaugeOwner, List<IRule>>();
                            instances.put(owner.getKind(), m);
                        }
                        
                        List<IRule> c = m.get(owner);
                        if (c == null) {
                            c = new ArrayList<IRule>();
                            m.put(owner, c);
                        }
                        
                        if (!c.contains(instance)) {
                            c.add(instance);
                            // After each add the owner's list is sorted by ascending priority; for
                            // priorities 3 and 1, the priority-1 instance moves to the front.
                            if (c.size() > 1) {
                                // sort by priority
                                Collections.sort(c, new ColorCordingRuleComparator());
                            }
                        }
                    } else {
                        // A rule that no longer conforms loses its instance, but empty lists and
                        // maps stay in place.
                        if (m != null && m.get(owner) != null) {
                            m.get(owner).remove(instance);
                        }
                    }
                }
            }
            
            return allInstances();
        }
    }
    
    /**
     * Runs on the thread that sends the storage event; listeners are notified after the instances
     * lock is released.
     */
    public void onStorageChange(StorageChangeEvent e) {
        Collection<IRule> rules = updateColorCodingRuleCollection(e);
        notifyRuleNotificationListeners(rules);
    }
    
    /**
     * Owner removal drops every rule instance of the removed owners.
     */
    public void onStorageOwnerRemoved(StorageChangeEvent e) {
        Collection<IRule> rules;
        synchronized (instances) {
            for (GaugeOwner owner : e.getOwners()) {
                Map<GaugeOwner, List<IRule>> m = instances.get(owner.getKind());
                if (m != null) {
                    m.remove(owner);
                }
            }
            // The snapshot is taken under the lock, and listeners are called only after it is
            // released.
            rules = allInstances();
        }
        notifyRuleNotificationListeners(rules);
    }
    
    public void onColumnOrderChange(ColumnOrderChangeEvent e) {}
    
    public void onColumnPrefsChange(ColumnPrefsChangeEvent e) {}
    
    public void onRulesPreferencesChange() {
        checkStorageForRules();
    }
    
    /**
     * Sorts by ascending priority; a null on either side counts as equal.
     */
    private static class ColorCordingRuleComparator implements
                                                               Comparator<IRule>,
                                                               Serializable {
        
        private static final long serialVersionUID = 1L;
        
        ColorCordingRuleComparator() {
        }
        
        public int compare(IRule o1, IRule o2) {
            
            if ((o1 == null) || (o2 == null)) {
                return 0;
            }
            
            return o1.getPriority() - o2.getPriority();
        }
    }
    
}
