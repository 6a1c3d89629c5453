/*
 * A serializable value object for one HA operation, holding an id, a timestamp, an operation type,
 * a cause operation id, a source data center and six collections of related keys and operands.
 * Each of the six collections is paired with four tracking lists (added, onceAdded, removed,
 * updated) that the add, remove and update methods keep in step, so a caller can read back the net
 * changes made since the last clean call. Scalar setters record a HasBeenSet flag, and pk is kept
 * equal to id by setId and setPrimaryKey. equals needs both objects to have their id flag set, and
 * then delegates the remaining field comparison to isIdentical.
 */
package com.syratec.ha.interfaces;

public class HAOperationReadValue
       implements java.io.Serializable {
    private Long id;

    /**
     * Each HasBeenSet flag starts false and turns true on the first setter or constructor
     * assignment, even when the value assigned is null; nothing in this class resets a flag to
     * false.
     */
    private boolean idHasBeenSet=false;

    private long timestampValue;

    private boolean timestampValueHasBeenSet=false;

    private com.syratec.ha.OperationType type;

    private boolean typeHasBeenSet=false;

    private Long causeOperationId;

    private boolean causeOperationIdHasBeenSet=false;

    /**
     * Single related data center; toString does not print it, but isIdentical and hashCode compare
     * and hash it.
     */
    private com.syratec.inf.interfaces.DataCenterKeyValue SourceDataCenter;

    private boolean SourceDataCenterHasBeenSet=false;

    /**
     * Current members of each association live in an ArrayList, so order is kept and duplicates
     * are allowed; the getters return them as arrays, while the add, remove and update methods
     * edit them and the matching tracking lists.
     */
    private java.util.Collection<com.syratec.inf.interfaces.DomainKeyValue> SwitchedDomains=new java.util.ArrayList<com.syratec.inf.interfaces.DomainKeyValue>();

    private java.util.Collection<com.syratec.inf.interfaces.HostKeyValue> Hosts=new java.util.ArrayList<com.syratec.inf.interfaces.HostKeyValue>();

    private java.util.Collection<com.syratec.inf.interfaces.ProviderKeyValue> Providers=new java.util.ArrayList<com.syratec.inf.interfaces.ProviderKeyValue>();

    private java.util.Collection<com.syratec.inf.interfaces.DataCenterKeyValue> DataCenters=new java.util.ArrayList<com.syratec.inf.interfaces.DataCenterKeyValue>();

    private java.util.Collection<com.syratec.inf.interfaces.BackupGroupKeyValue> BackupGroups=new java.util.ArrayList<com.syratec.inf.interfaces.BackupGroupKeyValue>();

    private java.util.Collection<HAOperandFullValue> Operands=new java.util.ArrayList<HAOperandFullValue>();

    /**
     * Mirror of id: the constructors copy id into it, and setId and setPrimaryKey keep the two
     * equal, so getPrimaryKey returns whatever id was set last.
     */
    private Long pk;

    /**
     * Leaves every field at its default, so id and pk are null and idHasBeenSet is false; equals
     * then returns false against any object other than this instance itself.
     */
    public HAOperationReadValue() {
    }
    
    /**
     * Sets the four scalar fields and their flags; the source data center and all collections stay
     * at their initial values, with SourceDataCenterHasBeenSet still false.
     */
    public HAOperationReadValue(Long id,
    		long timestampValue,
    		com.syratec.ha.OperationType type,
    		Long causeOperationId) { 
        this.id=id;
		idHasBeenSet=true;
        this.timestampValue=timestampValue;
		timestampValueHasBeenSet=true;
        this.type=type;
		typeHasBeenSet=true;
        this.causeOperationId=causeOperationId;
		causeOperationIdHasBeenSet=true;
        // Copies id into pk only after id has been assigned; run earlier, this line would leave pk
        // null.
        pk=getId();
    }

    /**
     * Copies the scalar fields and marks all five of them set, even if they were unset on
     * otherValue; the tracking lists are not copied and start out empty here.
     */
    public HAOperationReadValue(HAOperationReadValue otherValue) { 
        this.id=otherValue.id;
		idHasBeenSet=true;
        this.timestampValue=otherValue.timestampValue;
		timestampValueHasBeenSet=true;
        this.type=otherValue.type;
		typeHasBeenSet=true;
        this.causeOperationId=otherValue.causeOperationId;
		causeOperationIdHasBeenSet=true;
        this.SourceDataCenter=otherValue.SourceDataCenter;
		SourceDataCenterHasBeenSet=true;
        // These lines assign references, not copies, so both objects share the same six collection
        // objects and an add or remove on one is visible through the other.
        SwitchedDomains=otherValue.SwitchedDomains;
        Hosts=otherValue.Hosts;
        Providers=otherValue.Providers;
        DataCenters=otherValue.DataCenters;
        BackupGroups=otherValue.BackupGroups;
        Operands=otherValue.Operands;
        pk=getId();
    }

    public Long getPrimaryKey() {
       return pk;
    }
    
    /**
     * Also delegates to setId, so the id flag becomes true and equals can succeed after this call.
     */
    public void setPrimaryKey(Long pk) {
       this.pk=pk;
       setId(pk);
    }
    
    public Long getId() {
        return id;
    }

    /**
     * Sets the flag that hasIdentity reads, and also overwrites pk, so setId(5L) leaves both
     * getId() and getPrimaryKey() returning 5.
     */
    public void setId(Long id) {
        this.id=id;
		this.idHasBeenSet=true;
		this.pk=id;
    }

    public boolean idHasBeenSet() {
		return idHasBeenSet;
    }

    public long getTimestampValue() {
        return timestampValue;
    }

    /**
     * A primitive long, so there is no null case, and the default 0 is indistinguishable from an
     * explicit 0 except through timestampValueHasBeenSet.
     */
    public void setTimestampValue(long timestampValue) {
        this.timestampValue=timestampValue;
		this.timestampValueHasBeenSet=true;
    }

    public boolean timestampValueHasBeenSet() {
		return timestampValueHasBeenSet;
    }

    public com.syratec.ha.OperationType getType() {
        return type;
    }

    public void setType(com.syratec.ha.OperationType type) {
        this.type=type;
		this.typeHasBeenSet=true;
    }

    public boolean typeHasBeenSet() {
		return typeHasBeenSet;
    }

    public Long getCauseOperationId() {
        return causeOperationId;
    }

    public void setCauseOperationId(Long causeOperationId) {
        this.causeOperationId=causeOperationId;
		this.causeOperationIdHasBeenSet=true;
    }

    public boolean causeOperationIdHasBeenSet() {
		return causeOperationIdHasBeenSet;
    }

    public com.syratec.inf.interfaces.DataCenterKeyValue getSourceDataCenter() {
        return SourceDataCenter;
    }

    /**
     * Setting null still marks the field as set; isIdentical treats two null data centers as
     * equal.
     */
    public void setSourceDataCenter(com.syratec.inf.interfaces.DataCenterKeyValue SourceDataCenter) {
        this.SourceDataCenter=SourceDataCenter;
		this.SourceDataCenterHasBeenSet=true;
    }
    /**
     * Tracking state for SwitchedDomains: added holds elements added since the last clean and not
     * yet removed; onceAdded holds every element ever added in that span and is never reduced by a
     * removal; removed holds earlier members taken out; updated holds earlier members marked as
     * changed or removed and re-added.
     */
    protected java.util.Collection<com.syratec.inf.interfaces.DomainKeyValue> addedSwitchedDomains = new java.util.ArrayList<com.syratec.inf.interfaces.DomainKeyValue>();
    protected java.util.Collection<com.syratec.inf.interfaces.DomainKeyValue> onceAddedSwitchedDomains = new java.util.ArrayList<com.syratec.inf.interfaces.DomainKeyValue>();
    protected java.util.Collection<com.syratec.inf.interfaces.DomainKeyValue> removedSwitchedDomains = new java.util.ArrayList<com.syratec.inf.interfaces.DomainKeyValue>();
    protected java.util.Collection<com.syratec.inf.interfaces.DomainKeyValue> updatedSwitchedDomains = new java.util.ArrayList<com.syratec.inf.interfaces.DomainKeyValue>();

    /**
     * These four getters return the live lists, so callers that modify them directly change the
     * tracking state.
     */
    public java.util.Collection<com.syratec.inf.interfaces.DomainKeyValue> getAddedSwitchedDomains() {
        return addedSwitchedDomains;
    }
    
    public java.util.Collection<com.syratec.inf.interfaces.DomainKeyValue> getOnceAddedSwitchedDomains() {
        return onceAddedSwitchedDomains;
    }
    
    public java.util.Collection<com.syratec.inf.interfaces.DomainKeyValue> getRemovedSwitchedDomains() {
        return removedSwitchedDomains;
    }
    
    public java.util.Collection<com.syratec.inf.interfaces.DomainKeyValue> getUpdatedSwitchedDomains() {
        return updatedSwitchedDomains;
    }
    
    /**
     * Clears and refills the existing list instead of replacing it, so a reference from an earlier
     * getter sees the new contents; a null argument makes addAll throw NullPointerException after
     * the clear.
     */
    public void setAddedSwitchedDomains(java.util.Collection<com.syratec.inf.interfaces.DomainKeyValue> addedSwitchedDomains) {
        this.addedSwitchedDomains.clear();
        this.addedSwitchedDomains.addAll(addedSwitchedDomains);
    }
    public void setOnceAddedSwitchedDomains(java.util.Collection<com.syratec.inf.interfaces.DomainKeyValue> onceAddedSwitchedDomains) {
        this.onceAddedSwitchedDomains.clear();
        this.onceAddedSwitchedDomains.addAll(onceAddedSwitchedDomains);
    }
    public void setRemovedSwitchedDomains(java.util.Collection<com.syratec.inf.interfaces.DomainKeyValue> removedSwitchedDomains) {
        this.removedSwitchedDomains.clear();
        this.removedSwitchedDomains.addAll(removedSwitchedDomains);
    }
    public void setUpdatedSwitchedDomains(java.util.Collection<com.syratec.inf.interfaces.DomainKeyValue> updatedSwitchedDomains) {
        this.updatedSwitchedDomains.clear();
        this.updatedSwitchedDomains.addAll(updatedSwitchedDomains);
    }

    /**
     * Returns a new array on every call, so changing the array does not touch the collection; an
     * empty collection yields a zero-length array.
     */
    public com.syratec.inf.interfaces.DomainKeyValue[] getSwitchedDomains() {
        return SwitchedDomains.toArray(new com.syratec.inf.interfaces.DomainKeyValue[SwitchedDomains.size()]);
    }

    /**
     * Replaces the contents directly and does not touch any tracking list, so this change never
     * appears among the added or removed elements; a null array throws NullPointerException after
     * the clear.
     */
    public void setSwitchedDomains(com.syratec.inf.interfaces.DomainKeyValue[] SwitchedDomains) {
        this.SwitchedDomains.clear();
        for (int i=0;i<SwitchedDomains.length;i++){
            this.SwitchedDomains.add(SwitchedDomains[i]);
        }
    }

    /**
     * Also bypasses tracking: the removed elements are not recorded in removedSwitchedDomains.
     */
    public void clearSwitchedDomains() {
        SwitchedDomains.clear();
    }

    /**
     * Always appends to the live collection, so adding an element already present makes it appear
     * twice; the tracking branch below is chosen by whether the element was removed since the last
     * clean.
     */
    public void addSwitchedDomain(com.syratec.inf.interfaces.DomainKeyValue added) {
        SwitchedDomains.add(added);
        // A re-add after removal cancels the removal. Example: an element d that was present
        // before tracking began is removed (removed=[d]) then added again; it leaves removed, is
        // not in onceAdded, and so lands in updated=[d].
        if(removedSwitchedDomains.contains(added)) {
            removedSwitchedDomains.remove(added);
            // If d had itself been added in this span before being removed, it goes back into
            // added rather than updated, because it is still new relative to the start of
            // tracking.
            if(onceAddedSwitchedDomains.contains(added)) {
                if(!addedSwitchedDomains.contains(added)) {
                    addedSwitchedDomains.add(added);
                }
                
            } else {
                // Elements already in a list are not added again, so each tracking list holds each
                // element at most once, judged by equals.
                if(!updatedSwitchedDomains.contains(added))
                    updatedSwitchedDomains.add(added);
            }
        } else {
            // First-time add: d is recorded in both onceAdded and added. Example:
            // addSwitchedDomain(d), removeSwitchedDomain(d), addSwitchedDomain(d) ends with
            // added=[d], onceAdded=[d], removed=[].
            if(!onceAddedSwitchedDomains.contains(added)) {
                onceAddedSwitchedDomains.add(added);
            }
            if(!addedSwitchedDomains.contains(added)) {
                addedSwitchedDomains.add(added);
            }
        }
    }

    /**
     * Takes out only the first occurrence equal to removed, since Collection.remove deletes a
     * single element.
     */
    public void removeSwitchedDomain(com.syratec.inf.interfaces.DomainKeyValue removed) {
        SwitchedDomains.remove(removed);
        // An element added since the last clean is simply dropped from added, leaving no net
        // change and nothing in removed; it stays in onceAdded, which the re-add branch above
        // relies on.
        if(addedSwitchedDomains.contains(removed)) {
            addedSwitchedDomains.remove(removed);
        } else {
            // Otherwise the element counts as an earlier member and is recorded once in removed,
            // even if it was not in SwitchedDomains at all.
            if(!removedSwitchedDomains.contains(removed))
                removedSwitchedDomains.add(removed);
        }
        // A removed element no longer counts as updated, whichever branch ran above.
        if(updatedSwitchedDomains.contains(removed)) {
            updatedSwitchedDomains.remove(removed);
        }
    }

    /**
     * Marks an element as changed without touching the live collection; an element still in added
     * is skipped because it will be treated as new anyway.
     */
    public void updateSwitchedDomain(com.syratec.inf.interfaces.DomainKeyValue updated) {
        if(!updatedSwitchedDomains.contains(updated)&&!addedSwitchedDomains.contains(updated)) {
            updatedSwitchedDomains.add(updated);
        }
        // Also cancels any recorded removal of the same element, although the element is not put
        // back into SwitchedDomains here.
        if(removedSwitchedDomains.contains(updated)) {
            removedSwitchedDomains.remove(updated);
        }
    }

    /**
     * Starts a new tracking span by giving the four lists new empty instances; references obtained
     * earlier from the getters keep the old contents, and the live SwitchedDomains collection is
     * left as is.
     */
    public void cleanSwitchedDomain() {
        addedSwitchedDomains=new java.util.ArrayList<com.syratec.inf.interfaces.DomainKeyValue>();
        onceAddedSwitchedDomains=new java.util.ArrayList<com.syratec.inf.interfaces.DomainKeyValue>();
        removedSwitchedDomains=new java.util.ArrayList<com.syratec.inf.interfaces.DomainKeyValue>();
        updatedSwitchedDomains=new java.util.ArrayList<com.syratec.inf.interfaces.DomainKeyValue>();
    }

    /**
     * Shares from's collection object instead of copying it, so later adds or removes through
     * either object affect both; tracking lists are not copied.
     */
    public void copySwitchedDomainsFrom(HAOperationReadValue from) {
        this.SwitchedDomains=from.SwitchedDomains;
    }

    /**
     * Same four-list tracking scheme as for SwitchedDomains, applied to Hosts.
     */
    protected java.util.Collection<com.syratec.inf.interfaces.HostKeyValue> addedHosts = new java.util.ArrayList<com.syratec.inf.interfaces.HostKeyValue>();
    protected java.util.Collection<com.syratec.inf.interfaces.HostKeyValue> onceAddedHosts = new java.util.ArrayList<com.syratec.inf.interfaces.HostKeyValue>();
    protected java.util.Collection<com.syratec.inf.interfaces.HostKeyValue> removedHosts = new java.util.ArrayList<com.syratec.inf.interfaces.HostKeyValue>();
    protected java.util.Collection<com.syratec.inf.interfaces.HostKeyValue> updatedHosts = new java.util.ArrayList<com.syratec.inf.interfaces.HostKeyValue>();

    public java.util.Collection<com.syratec.inf.interfaces.HostKeyValue> getAddedHosts() {
        return addedHosts;
    }
    
    public java.util.Collection<com.syratec.inf.interfaces.HostKeyValue> getOnceAddedHosts() {
        return onceAddedHosts;
    }
    
    public java.util.Collection<com.syratec.inf.interfaces.HostKeyValue> getRemovedHosts() {
        return removedHosts;
    }
    
    public java.util.Collection<com.syratec.inf.interfaces.HostKeyValue> getUpdatedHosts() {
        return updatedHosts;
    }
    
    public void setAddedHosts(java.util.Collection<com.syratec.inf.interfaces.HostKeyValue> addedHosts) {
        this.addedHosts.clear();
        this.addedHosts.addAll(addedHosts);
    }
    public void setOnceAddedHosts(java.util.Collection<com.syratec.inf.interfaces.HostKeyValue> onceAddedHosts) {
        this.onceAddedHosts.clear();
        this.onceAddedHosts.addAll(onceAddedHosts);
    }
    public void setRemovedHosts(java.util.Collection<com.syratec.inf.interfaces.HostKeyValue> removedHosts) {
        this.removedHosts.clear();
        this.removedHosts.addAll(removedHosts);
    }
    public void setUpdatedHosts(java.util.Collection<com.syratec.inf.interfaces.HostKeyValue> updatedHosts) {
        this.updatedHosts.clear();
        this.updatedHosts.addAll(updatedHosts);
    }

    /**
     * Returns a fresh array each call; a zero-length array when there are no hosts.
     */
    public com.syratec.inf.interfaces.HostKeyValue[] getHosts() {
        return Hosts.toArray(new com.syratec.inf.interfaces.HostKeyValue[Hosts.size()]);
    }

    /**
     * Replaces Hosts without recording any of the change in the tracking lists.
     */
    public void setHosts(com.syratec.inf.interfaces.HostKeyValue[] Hosts) {
        this.Hosts.clear();
        for (int i=0;i<Hosts.length;i++){
            this.Hosts.add(Hosts[i]);
        }
    }

    public void clearHosts() {
        Hosts.clear();
    }

    /**
     * Same branching as addSwitchedDomain: a host removed earlier in this span goes back to added
     * if it was once added, otherwise to updated; a host not removed goes into onceAdded and
     * added.
     */
    public void addHost(com.syratec.inf.interfaces.HostKeyValue added) {
        Hosts.add(added);
        if(removedHosts.contains(added)) {
            removedHosts.remove(added);
            if(onceAddedHosts.contains(added)) {
                if(!addedHosts.contains(added)) {
                    addedHosts.add(added);
                }
                
            } else {
                if(!updatedHosts.contains(added))
                    updatedHosts.add(added);
            }
        } else {
            if(!onceAddedHosts.contains(added)) {
                onceAddedHosts.add(added);
            }
            if(!addedHosts.contains(added)) {
                addedHosts.add(added);
            }
        }
    }

    /**
     * A host in addedHosts is just dropped from it; any other host is recorded in removedHosts,
     * and in both cases it leaves updatedHosts.
     */
    public void removeHost(com.syratec.inf.interfaces.HostKeyValue removed) {
        Hosts.remove(removed);
        if(addedHosts.contains(removed)) {
            addedHosts.remove(removed);
        } else {
            if(!removedHosts.contains(removed))
                removedHosts.add(removed);
        }
        if(updatedHosts.contains(removed)) {
            updatedHosts.remove(removed);
        }
    }

    /**
     * Marks a host as updated unless it is already in addedHosts or updatedHosts, and clears any
     * recorded removal.
     */
    public void updateHost(com.syratec.inf.interfaces.HostKeyValue updated) {
        if(!updatedHosts.contains(updated)&&!addedHosts.contains(updated)) {
            updatedHosts.add(updated);
        }
        if(removedHosts.contains(updated)) {
            removedHosts.remove(updated);
        }
    }

    /**
     * Swaps in new empty tracking lists; Hosts itself keeps its contents.
     */
    public void cleanHost() {
        addedHosts=new java.util.ArrayList<com.syratec.inf.interfaces.HostKeyValue>();
        onceAddedHosts=new java.util.ArrayList<com.syratec.inf.interfaces.HostKeyValue>();
        removedHosts=new java.util.ArrayList<com.syratec.inf.interfaces.HostKeyValue>();
        updatedHosts=new java.util.ArrayList<com.syratec.inf.interfaces.HostKeyValue>();
    }

    /**
     * Assigns the same collection reference, so the two objects share one Hosts collection from
     * here on.
     */
    public void copyHostsFrom(HAOperationReadValue from) {
        this.Hosts=from.Hosts;
    }

    /**
     * Same four-list tracking scheme, applied to Providers.
     */
    protected java.util.Collection<com.syratec.inf.interfaces.ProviderKeyValue> addedProviders = new java.util.ArrayList<com.syratec.inf.interfaces.ProviderKeyValue>();
    protected java.util.Collection<com.syratec.inf.interfaces.ProviderKeyValue> onceAddedProviders = new java.util.ArrayList<com.syratec.inf.interfaces.ProviderKeyValue>();
    protected java.util.Collection<com.syratec.inf.interfaces.ProviderKeyValue> removedProviders = new java.util.ArrayList<com.syratec.inf.interfaces.ProviderKeyValue>();
    protected java.util.Collection<com.syratec.inf.interfaces.ProviderKeyValue> updatedProviders = new java.util.ArrayList<com.syratec.inf.interfaces.ProviderKeyValue>();

    public java.util.Collection<com.syratec.inf.interfaces.ProviderKeyValue> getAddedProviders() {
        return addedProviders;
    }
    
    public java.util.Collection<com.syratec.inf.interfaces.ProviderKeyValue> getOnceAddedProviders() {
        return onceAddedProviders;
    }
    
    public java.util.Collection<com.syratec.inf.interfaces.ProviderKeyValue> getRemovedProviders() {
        return removedProviders;
    }
    
    public java.util.Collection<com.syratec.inf.interfaces.ProviderKeyValue> getUpdatedProviders() {
        return updatedProviders;
    }
    
    public void setAddedProviders(java.util.Collection<com.syratec.inf.interfaces.ProviderKeyValue> addedProviders) {
        this.addedProviders.clear();
        this.addedProviders.addAll(addedProviders);
    }
    public void setOnceAddedProviders(java.util.Collection<com.syratec.inf.interfaces.ProviderKeyValue> onceAddedProviders) {
        this.onceAddedProviders.clear();
        this.onceAddedProviders.addAll(onceAddedProviders);
    }
    public void setRemovedProviders(java.util.Collection<com.syratec.inf.interfaces.ProviderKeyValue> removedProviders) {
        this.removedProviders.clear();
        this.removedProviders.addAll(removedProviders);
    }
    public void setUpdatedProviders(java.util.Collection<com.syratec.inf.interfaces.ProviderKeyValue> updatedProviders) {
        this.updatedProviders.clear();
        this.updatedProviders.addAll(updatedProviders);
    }

    /**
     * Snapshot copy of Providers as a new array.
     */
    public com.syratec.inf.interfaces.ProviderKeyValue[] getProviders() {
        return Providers.toArray(new com.syratec.inf.interfaces.ProviderKeyValue[Providers.size()]);
    }

    /**
     * Direct replacement of Providers that bypasses the tracking lists.
     */
    public void setProviders(com.syratec.inf.interfaces.ProviderKeyValue[] Providers) {
        this.Providers.clear();
        for (int i=0;i<Providers.length;i++){
            this.Providers.add(Providers[i]);
        }
    }

    public void clearProviders() {
        Providers.clear();
    }

    /**
     * Same rules as addHost: a re-add after removal lands in added or updated depending on
     * onceAddedProviders; a fresh add goes into onceAdded and added.
     */
    public void addProvider(com.syratec.inf.interfaces.ProviderKeyValue added) {
        Providers.add(added);
        if(removedProviders.contains(added)) {
            removedProviders.remove(added);
            if(onceAddedProviders.contains(added)) {
                if(!addedProviders.contains(added)) {
                    addedProviders.add(added);
                }
                
            } else {
                if(!updatedProviders.contains(added))
                    updatedProviders.add(added);
            }
        } else {
            if(!onceAddedProviders.contains(added)) {
                onceAddedProviders.add(added);
            }
            if(!addedProviders.contains(added)) {
                addedProviders.add(added);
            }
        }
    }

    /**
     * Cancels a pending add if the provider is in addedProviders, otherwise records the removal;
     * the provider is always dropped from updatedProviders.
     */
    public void removeProvider(com.syratec.inf.interfaces.ProviderKeyValue removed) {
        Providers.remove(removed);
        if(addedProviders.contains(removed)) {
            addedProviders.remove(removed);
        } else {
            if(!removedProviders.contains(removed))
                removedProviders.add(removed);
        }
        if(updatedProviders.contains(removed)) {
            updatedProviders.remove(removed);
        }
    }

    /**
     * Skips marking when the provider is already added or updated, then clears any pending
     * removal.
     */
    public void updateProvider(com.syratec.inf.interfaces.ProviderKeyValue updated) {
        if(!updatedProviders.contains(updated)&&!addedProviders.contains(updated)) {
            updatedProviders.add(updated);
        }
        if(removedProviders.contains(updated)) {
            removedProviders.remove(updated);
        }
    }

    /**
     * Resets the provider tracking lists to new empty instances.
     */
    public void cleanProvider() {
        addedProviders=new java.util.ArrayList<com.syratec.inf.interfaces.ProviderKeyValue>();
        onceAddedProviders=new java.util.ArrayList<com.syratec.inf.interfaces.ProviderKeyValue>();
        removedProviders=new java.util.ArrayList<com.syratec.inf.interfaces.ProviderKeyValue>();
        updatedProviders=new java.util.ArrayList<com.syratec.inf.interfaces.ProviderKeyValue>();
    }

    /**
     * Reference assignment: this object and from share one Providers collection afterwards.
     */
    public void copyProvidersFrom(HAOperationReadValue from) {
        this.Providers=from.Providers;
    }

    /**
     * Same four-list tracking scheme, applied to DataCenters; it is independent of the single
     * SourceDataCenter field.
     */
    protected java.util.Collection<com.syratec.inf.interfaces.DataCenterKeyValue> addedDataCenters = new java.util.ArrayList<com.syratec.inf.interfaces.DataCenterKeyValue>();
    protected java.util.Collection<com.syratec.inf.interfaces.DataCenterKeyValue> onceAddedDataCenters = new java.util.ArrayList<com.syratec.inf.interfaces.DataCenterKeyValue>();
    protected java.util.Collection<com.syratec.inf.interfaces.DataCenterKeyValue> removedDataCenters = new java.util.ArrayList<com.syratec.inf.interfaces.DataCenterKeyValue>();
    protected java.util.Collection<com.syratec.inf.interfaces.DataCenterKeyValue> updatedDataCenters = new java.util.ArrayList<com.syratec.inf.interfaces.DataCenterKeyValue>();

    public java.util.Collection<com.syratec.inf.interfaces.DataCenterKeyValue> getAddedDataCenters() {
        return addedDataCenters;
    }
    
    public java.util.Collection<com.syratec.inf.interfaces.DataCenterKeyValue> getOnceAddedDataCenters() {
        return onceAddedDataCenters;
    }
    
    public java.util.Collection<com.syratec.inf.interfaces.DataCenterKeyValue> getRemovedDataCenters() {
        return removedDataCenters;
    }
    
    public java.util.Collection<com.syratec.inf.interfaces.DataCenterKeyValue> getUpdatedDataCenters() {
        return updatedDataCenters;
    }
    
    public void setAddedDataCenters(java.util.Collection<com.syratec.inf.interfaces.DataCenterKeyValue> addedDataCenters) {
        this.addedDataCenters.clear();
        this.addedDataCenters.addAll(addedDataCenters);
    }
    public void setOnceAddedDataCenters(java.util.Collection<com.syratec.inf.interfaces.DataCenterKeyValue> onceAddedDataCenters) {
        this.onceAddedDataCenters.clear();
        this.onceAddedDataCenters.addAll(onceAddedDataCenters);
    }
    public void setRemovedDataCenters(java.util.Collection<com.syratec.inf.interfaces.DataCenterKeyValue> removedDataCenters) {
        this.removedDataCenters.clear();
        this.removedDataCenters.addAll(removedDataCenters);
    }
    public void setUpdatedDataCenters(java.util.Collection<com.syratec.inf.interfaces.DataCenterKeyValue> updatedDataCenters) {
        this.updatedDataCenters.clear();
        this.updatedDataCenters.addAll(updatedDataCenters);
    }

    /**
     * Snapshot copy of DataCenters as a new array.
     */
    public com.syratec.inf.interfaces.DataCenterKeyValue[] getDataCenters() {
        return DataCenters.toArray(new com.syratec.inf.interfaces.DataCenterKeyValue[DataCenters.size()]);
    }

    /**
     * Direct replacement that is not recorded in the data center tracking lists.
     */
    public void setDataCenters(com.syratec.inf.interfaces.DataCenterKeyValue[] DataCenters) {
        this.DataCenters.clear();
        for (int i=0;i<DataCenters.length;i++){
            this.DataCenters.add(DataCenters[i]);
        }
    }

    public void clearDataCenters() {
        DataCenters.clear();
    }

    /**
     * Same rules as the other add methods; a data center removed and re-added in one span ends in
     * addedDataCenters if it was once added, otherwise in updatedDataCenters.
     */
    public void addDataCenter(com.syratec.inf.interfaces.DataCenterKeyValue added) {
        DataCenters.add(added);
        if(removedDataCenters.contains(added)) {
            removedDataCenters.remove(added);
            if(onceAddedDataCenters.contains(added)) {
                if(!addedDataCenters.contains(added)) {
                    addedDataCenters.add(added);
                }
                
            } else {
                if(!updatedDataCenters.contains(added))
                    updatedDataCenters.add(added);
            }
        } else {
            if(!onceAddedDataCenters.contains(added)) {
                onceAddedDataCenters.add(added);
            }
            if(!addedDataCenters.contains(added)) {
                addedDataCenters.add(added);
            }
        }
    }

    /**
     * Cancels a pending add or records the removal, and always drops the data center from
     * updatedDataCenters.
     */
    public void removeDataCenter(com.syratec.inf.interfaces.DataCenterKeyValue removed) {
        DataCenters.remove(removed);
        if(addedDataCenters.contains(removed)) {
            addedDataCenters.remove(removed);
        } else {
            if(!removedDataCenters.contains(removed))
                removedDataCenters.add(removed);
        }
        if(updatedDataCenters.contains(removed)) {
            updatedDataCenters.remove(removed);
        }
    }

    /**
     * Adds to updatedDataCenters only when it is in neither added nor updated, and removes any
     * pending removal.
     */
    public void updateDataCenter(com.syratec.inf.interfaces.DataCenterKeyValue updated) {
        if(!updatedDataCenters.contains(updated)&&!addedDataCenters.contains(updated)) {
            updatedDataCenters.add(updated);
        }
        if(removedDataCenters.contains(updated)) {
            removedDataCenters.remove(updated);
        }
    }

    /**
     * Resets the data center tracking lists to new empty instances.
     */
    public void cleanDataCenter() {
        addedDataCenters=new java.util.ArrayList<com.syratec.inf.interfaces.DataCenterKeyValue>();
        onceAddedDataCenters=new java.util.ArrayList<com.syratec.inf.interfaces.DataCenterKeyValue>();
        removedDataCenters=new java.util.ArrayList<com.syratec.inf.interfaces.DataCenterKeyValue>();
        updatedDataCenters=new java.util.ArrayList<com.syratec.inf.interfaces.DataCenterKeyValue>();
    }

    /**
     * Shares from's DataCenters collection instead of copying it.
     */
    public void copyDataCentersFrom(HAOperationReadValue from) {
        this.DataCenters=from.DataCenters;
    }

    /**
     * Same four-list tracking scheme, applied to BackupGroups.
     */
    protected java.util.Collection<com.syratec.inf.interfaces.BackupGroupKeyValue> addedBackupGroups = new java.util.ArrayList<com.syratec.inf.interfaces.BackupGroupKeyValue>();
    protected java.util.Collection<com.syratec.inf.interfaces.BackupGroupKeyValue> onceAddedBackupGroups = new java.util.ArrayList<com.syratec.inf.interfaces.BackupGroupKeyValue>();
    protected java.util.Collection<com.syratec.inf.interfaces.BackupGroupKeyValue> removedBackupGroups = new java.util.ArrayList<com.syratec.inf.interfaces.BackupGroupKeyValue>();
    protected java.util.Collection<com.syratec.inf.interfaces.BackupGroupKeyValue> updatedBackupGroups = new java.util.ArrayList<com.syratec.inf.interfaces.BackupGroupKeyValue>();

    public java.util.Collection<com.syratec.inf.interfaces.BackupGroupKeyValue> getAddedBackupGroups() {
        return addedBackupGroups;
    }
    
    public java.util.Collection<com.syratec.inf.interfaces.BackupGroupKeyValue> getOnceAddedBackupGroups() {
        return onceAddedBackupGroups;
    }
    
    public java.util.Collection<com.syratec.inf.interfaces.BackupGroupKeyValue> getRemovedBackupGroups() {
        return removedBackupGroups;
    }
    
    public java.util.Collection<com.syratec.inf.interfaces.BackupGroupKeyValue> getUpdatedBackupGroups() {
        return updatedBackupGroups;
    }
    
    public void setAddedBackupGroups(java.util.Collection<com.syratec.inf.interfaces.BackupGroupKeyValue> addedBackupGroups) {
        this.addedBackupGroups.clear();
        this.addedBackupGroups.addAll(addedBackupGroups);
    }
    public void setOnceAddedBackupGroups(java.util.Collection<com.syratec.inf.interfaces.BackupGroupKeyValue> onceAddedBackupGroups) {
        this.onceAddedBackupGroups.clear();
        this.onceAddedBackupGroups.addAll(onceAddedBackupGroups);
    }
    public void setRemovedBackupGroups(java.util.Collection<com.syratec.inf.interfaces.BackupGroupKeyValue> removedBackupGroups) {
        this.removedBackupGroups.clear();
        this.removedBackupGroups.addAll(removedBackupGroups);
    }
    public void setUpdatedBackupGroups(java.util.Collection<com.syratec.inf.interfaces.BackupGroupKeyValue> updatedBackupGroups) {
        this.updatedBackupGroups.clear();
        this.updatedBackupGroups.addAll(updatedBackupGroups);
    }

    /**
     * Snapshot copy of BackupGroups as a new array.
     */
    public com.syratec.inf.interfaces.BackupGroupKeyValue[] getBackupGroups() {
        return BackupGroups.toArray(new com.syratec.inf.interfaces.BackupGroupKeyValue[BackupGroups.size()]);
    }

    /**
     * Direct replacement that is not recorded in the backup group tracking lists.
     */
    public void setBackupGroups(com.syratec.inf.interfaces.BackupGroupKeyValue[] BackupGroups) {
        this.BackupGroups.clear();
        for (int i=0;i<BackupGroups.length;i++){
            this.BackupGroups.add(BackupGroups[i]);
        }
    }

    public void clearBackupGroups() {
        BackupGroups.clear();
    }

    /**
     * Same rules as the other add methods, deciding between added and updated by
     * onceAddedBackupGroups when the group was removed earlier.
     */
    public void addBackupGroup(com.syratec.inf.interfaces.BackupGroupKeyValue added) {
        BackupGroups.add(added);
        if(removedBackupGroups.contains(added)) {
            removedBackupGroups.remove(added);
            if(onceAddedBackupGroups.contains(added)) {
                if(!addedBackupGroups.contains(added)) {
                    addedBackupGroups.add(added);
                }
                
            } else {
                if(!updatedBackupGroups.contains(added))
                    updatedBackupGroups.add(added);
            }
        } else {
            if(!onceAddedBackupGroups.contains(added)) {
                onceAddedBackupGroups.add(added);
            }
            if(!addedBackupGroups.contains(added)) {
                addedBackupGroups.add(added);
            }
        }
    }

    /**
     * Cancels a pending add or records the removal, and always drops the group from
     * updatedBackupGroups.
     */
    public void removeBackupGroup(com.syratec.inf.interfaces.BackupGroupKeyValue removed) {
        BackupGroups.remove(removed);
        if(addedBackupGroups.contains(removed)) {
            addedBackupGroups.remove(removed);
        } else {
            if(!removedBackupGroups.contains(removed))
                removedBackupGroups.add(removed);
        }
        if(updatedBackupGroups.contains(removed)) {
            updatedBackupGroups.remove(removed);
        }
    }

    /**
     * Marks the group updated unless it is already added or updated, and clears any pending
     * removal.
     */
    public void updateBackupGroup(com.syratec.inf.interfaces.BackupGroupKeyValue updated) {
        if(!updatedBackupGroups.contains(updated)&&!addedBackupGroups.contains(updated)) {
            updatedBackupGroups.add(updated);
        }
        if(removedBackupGroups.contains(updated)) {
            removedBackupGroups.remove(updated);
        }
    }

    /**
     * Resets the backup group tracking lists to new empty instances.
     */
    public void cleanBackupGroup() {
        addedBackupGroups=new java.util.ArrayList<com.syratec.inf.interfaces.BackupGroupKeyValue>();
        onceAddedBackupGroups=new java.util.ArrayList<com.syratec.inf.interfaces.BackupGroupKeyValue>();
        removedBackupGroups=new java.util.ArrayList<com.syratec.inf.interfaces.BackupGroupKeyValue>();
        updatedBackupGroups=new java.util.ArrayList<com.syratec.inf.interfaces.BackupGroupKeyValue>();
    }

    /**
     * Shares from's BackupGroups collection instead of copying it.
     */
    public void copyBackupGroupsFrom(HAOperationReadValue from) {
        this.BackupGroups=from.BackupGroups;
    }

    /**
     * Same four-list tracking scheme, applied to Operands; membership tests use
     * HAOperandFullValue.equals.
     */
    protected java.util.Collection<HAOperandFullValue> addedOperands = new java.util.ArrayList<HAOperandFullValue>();
    protected java.util.Collection<HAOperandFullValue> onceAddedOperands = new java.util.ArrayList<HAOperandFullValue>();
    protected java.util.Collection<HAOperandFullValue> removedOperands = new java.util.ArrayList<HAOperandFullValue>();
    protected java.util.Collection<HAOperandFullValue> updatedOperands = new java.util.ArrayList<HAOperandFullValue>();

    public java.util.Collection<HAOperandFullValue> getAddedOperands() {
        return addedOperands;
    }
    
    public java.util.Collection<HAOperandFullValue> getOnceAddedOperands() {
        return onceAddedOperands;
    }
    
    public java.util.Collection<HAOperandFullValue> getRemovedOperands() {
        return removedOperands;
    }
    
    public java.util.Collection<HAOperandFullValue> getUpdatedOperands() {
        return updatedOperands;
    }
    
    public void setAddedOperands(java.util.Collection<HAOperandFullValue> addedOperands) {
        this.addedOperands.clear();
        this.addedOperands.addAll(addedOperands);
    }
    public void setOnceAddedOperands(java.util.Collection<HAOperandFullValue> onceAddedOperands) {
        this.onceAddedOperands.clear();
        this.onceAddedOperands.addAll(onceAddedOperands);
    }
    public void setRemovedOperands(java.util.Collection<HAOperandFullValue> removedOperands) {
        this.removedOperands.clear();
        this.removedOperands.addAll(removedOperands);
    }
    public void setUpdatedOperands(java.util.Collection<HAOperandFullValue> updatedOperands) {
        this.updatedOperands.clear();
        this.updatedOperands.addAll(updatedOperands);
    }

    /**
     * Snapshot copy of Operands as a new array.
     */
    public HAOperandFullValue[] getOperands() {
        return Operands.toArray(new HAOperandFullValue[Operands.size()]);
    }

    /**
     * Direct replacement of Operands that is not recorded in the operand tracking lists.
     */
    public void setOperands(HAOperandFullValue[] Operands) {
        this.Operands.clear();
        for (int i=0;i<Operands.length;i++){
            this.Operands.add(Operands[i]);
        }
    }

    public void clearOperands() {
        Operands.clear();
    }

    /**
     * Same rules as the other add methods: re-adding a removed operand returns it to added if it
     * was once added, otherwise to updated.
     */
    public void addOperand(HAOperandFullValue added) {
        Operands.add(added);
        if(removedOperands.contains(added)) {
            removedOperands.remove(added);
            if(onceAddedOperands.contains(added)) {
                if(!addedOperands.contains(added)) {
                    addedOperands.add(added);
                }
                
            } else {
                if(!updatedOperands.contains(added))
                    updatedOperands.add(added);
            }
        } else {
            if(!onceAddedOperands.contains(added)) {
                onceAddedOperands.add(added);
            }
            if(!addedOperands.contains(added)) {
                addedOperands.add(added);
            }
        }
    }

    /**
     * Cancels a pending add or records the removal, and always drops the operand from
     * updatedOperands.
     */
    public void removeOperand(HAOperandFullValue removed) {
        Operands.remove(removed);
        if(addedOperands.contains(removed)) {
            addedOperands.remove(removed);
        } else {
            if(!removedOperands.contains(removed))
                removedOperands.add(removed);
        }
        if(updatedOperands.contains(removed)) {
            updatedOperands.remove(removed);
        }
    }

    /**
     * Marks the operand updated unless it is already added or updated, and clears any pending
     * removal.
     */
    public void updateOperand(HAOperandFullValue updated) {
        if(!updatedOperands.contains(updated)&&!addedOperands.contains(updated)) {
            updatedOperands.add(updated);
        }
        if(removedOperands.contains(updated)) {
            removedOperands.remove(updated);
        }
    }

    /**
     * Resets the operand tracking lists to new empty instances; Operands keeps its members.
     */
    public void cleanOperand() {
        addedOperands=new java.util.ArrayList<HAOperandFullValue>();
        onceAddedOperands=new java.util.ArrayList<HAOperandFullValue>();
        removedOperands=new java.util.ArrayList<HAOperandFullValue>();
        updatedOperands=new java.util.ArrayList<HAOperandFullValue>();
    }

    /**
     * Shares from's Operands collection, so the two objects see the same operands from here on.
     */
    public void copyOperandsFrom(HAOperationReadValue from) {
        this.Operands=from.Operands;
    }
    /**
     * Prints only the four scalar fields; with id 7, timestamp 100 and null type and cause, the
     * result is {id=7 timestampValue=100 type=null causeOperationId=null}.
     */
    @Override
    public String toString() {
        StringBuffer str = new StringBuffer("{");
        
        str.append("id="+getId());
        str.append(" timestampValue="+getTimestampValue());
        str.append(" type="+getType());
        str.append(" causeOperationId="+getCauseOperationId());
        
        str.append('}');
        return str.toString();
    }
    
    /**
     * Identity is the id flag, not a non-null id: setId(null) still gives identity, and two
     * objects with null ids can then be equal.
     */
    protected boolean hasIdentity() {
        return idHasBeenSet;
    }
    /**
     * Two distinct objects are equal only when both have identity, their ids match with nulls
     * treated as equal, and isIdentical holds for all remaining fields and the six collections.
     */
    @Override
    public boolean equals(Object other) { 
        if (this==other)
           return true;
        // Checked before the type test, so an object without identity is equal only to itself.
        if (!hasIdentity())
           return false;
        if (other instanceof HAOperationReadValue) {
            HAOperationReadValue that = (HAOperationReadValue) other;
            if (!that.hasIdentity())
               return false;
            // The result is built by and-ing each comparison into lEquals, so one mismatch makes
            // the result false while the remaining checks still run.
            boolean lEquals = true;
                      if( this.id==null ) {
                        lEquals = lEquals && ( that .id==null );
                      } else {
                        lEquals = lEquals && this .id.equals(that .id);
                      }          
        		   lEquals = lEquals && isIdentical(that);
        		   return lEquals;
        }
        return false;
    }
    
    /**
     * Compares everything except id and the tracking lists, so two objects with different ids can
     * still be identical.
     */
    public boolean isIdentical(Object other) {
        if (other instanceof HAOperationReadValue) {
            HAOperationReadValue that = (HAOperationReadValue) other;
            boolean lEquals = true;
                      // Timestamps are compared as primitives with ==; type, causeOperationId and
                      // SourceDataCenter are compared with equals, where two nulls count as a
                      // match.
                      lEquals = lEquals && this.timestampValue==that.timestampValue ;            		
                      if( this.type==null ) {
                        lEquals = lEquals && ( that .type==null );
                      } else {
                        lEquals = lEquals && this .type.equals(that .type);
                      }            		
                      if( this.causeOperationId==null ) {
                        lEquals = lEquals && ( that .causeOperationId==null );
                      } else {
                        lEquals = lEquals && this .causeOperationId.equals(that .causeOperationId);
                      }            		
                      if( this.SourceDataCenter==null ) {
                        lEquals = lEquals && ( that .SourceDataCenter==null );
                      } else {
                        lEquals = lEquals && this .SourceDataCenter.equals(that .SourceDataCenter);
                      }
                      // Each collection is turned into an array and compared with Arrays.equals,
                      // which is order-sensitive and counts duplicates: [a,b] and [b,a] differ.
                      if( this.getSwitchedDomains()==null ) {
                        lEquals = lEquals && ( that.getSwitchedDomains()==null );
                      } else {
                        lEquals = lEquals && java.util.Arrays.equals(this.getSwitchedDomains(),
                         that.getSwitchedDomains());
                      }
                      if( this.getHosts()==null ) {
                        lEquals = lEquals && ( that.getHosts()==null );
                      } else {
                        lEquals = lEquals && java.util.Arrays.equals(this.getHosts(),
                         that.getHosts());
                      }
                      if( this.getProviders()==null ) {
                        lEquals = lEquals && ( that.getProviders()==null );
                      } else {
                        lEquals = lEquals && java.util.Arrays.equals(this.getProviders(),
                         that.getProviders());
                      }
                      if( this.getDataCenters()==null ) {
                        lEquals = lEquals && ( that.getDataCenters()==null );
                      } else {
                        lEquals = lEquals && java.util.Arrays.equals(this.getDataCenters(),
                         that.getDataCenters());
                      }
                      if( this.getBackupGroups()==null ) {
                        lEquals = lEquals && ( that.getBackupGroups()==null );
                      } else {
                        lEquals = lEquals && java.util.Arrays.equals(this.getBackupGroups(),
                         that.getBackupGroups());
                      }
                      if( this.getOperands()==null ) {
                        lEquals = lEquals && ( that.getOperands()==null );
                      } else {
                        lEquals = lEquals && java.util.Arrays.equals(this.getOperands(),
                         that.getOperands());
                      }            return lEquals;
        }
        return false;
    }
    
    /**
     * Combines the fields with the usual seed 17 and multiplier 37, so the order of the steps
     * below fixes the result; a null field contributes 0.
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = 37*result+(this.id!=null?this.id.hashCode():0);
         
        // Folds the long into an int by xor-ing its high and low halves; for timestampValue
        // 0x100000005 the halves 1 and 5 give 4.
        result = 37*result+(int)(this.timestampValue ^ (this.timestampValue >>> 32));
         
         
        result = 37*result+(this.type!=null?this.type.hashCode():0);
         
         
         
        result = 37*result+(this.causeOperationId!=null?this.causeOperationId.hashCode():0);
         
         
         
        result = 37*result+(this.SourceDataCenter!=null?this.SourceDataCenter.hashCode():0);
         
         
        // Uses Arrays.hashCode on a fresh array of each collection, so the hash depends on element
        // order and changes whenever a collection is edited.
        result = 37*result+(this.getSwitchedDomains()!=null?java.util.Arrays.hashCode(this.getSwitchedDomains()):0);
         
         
        result = 37*result+(this.getHosts()!=null?java.util.Arrays.hashCode(this.getHosts()):0);
         
         
        result = 37*result+(this.getProviders()!=null?java.util.Arrays.hashCode(this.getProviders()):0);
         
         
        result = 37*result+(this.getDataCenters()!=null?java.util.Arrays.hashCode(this.getDataCenters()):0);
         
         
        result = 37*result+(this.getBackupGroups()!=null?java.util.Arrays.hashCode(this.getBackupGroups()):0);
         
         
        result = 37*result+(this.getOperands()!=null?java.util.Arrays.hashCode(this.getOperands()):0);
         
        return result;
    }
}
