/*
 * Holds the writable state of an HA operation: an id that doubles as the primary key, an operation
 * type, a cause operation id, and six element collections (switched domains, hosts, providers,
 * data centers, backup groups, operands). Each collection has four companion tracking lists. The
 * add, remove and update methods keep these lists in step with the collection, so a caller can
 * later read which elements were newly added, dropped or changed since the lists were last
 * cleaned. All six groups repeat one pattern, so a change to the tracking rules must be made six
 * times alike. Two objects are equal only when both have had an id set and every field and
 * collection matches in order.
 */
package com.syratec.ha.interfaces;

import com.syratec.ha.OperationType;
import com.syratec.inf.interfaces.BackupGroupKeyValue;
import com.syratec.inf.interfaces.DataCenterKeyValue;
import com.syratec.inf.interfaces.DomainKeyValue;
import com.syratec.inf.interfaces.HostKeyValue;
import com.syratec.inf.interfaces.ProviderKeyValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class HAOperationWriteValue implements Serializable {
  //properties
  private Long id;
  /**
   * Set by the full constructors, setId and setPrimaryKey even when the id passed is null. equals
   * reads it through hasIdentity, so an object made with the default constructor equals only
   * itself.
   */
  private boolean idHasBeenSet = false;
  private OperationType type;
  private boolean typeHasBeenSet = false;
  private Long causeOperationId;
  private boolean causeOperationIdHasBeenSet = false;
  /**
   * Current members of the operation. The add and remove methods touch this list and the matching
   * tracking lists together. ArrayList keeps insertion order and allows duplicates, and that order
   * matters to isIdentical and hashCode.
   */
  private Collection<DomainKeyValue> SwitchedDomains = new ArrayList();
  private Collection<HostKeyValue> Hosts = new ArrayList();
  private Collection<ProviderKeyValue> Providers = new ArrayList();
  private Collection<DataCenterKeyValue> DataCenters = new ArrayList();
  private Collection<BackupGroupKeyValue> BackupGroups = new ArrayList();
  private Collection<HAOperandFullValue> Operands = new ArrayList();

  /**
   * Mirror of id: setId writes both, and setPrimaryKey routes through setId, so after any of these
   * calls pk and id hold the same value. The default constructor leaves both null.
   */
  private Long pk;

  /** Default constructor */
  public HAOperationWriteValue() {}


  /**
   * constructor with the mandatory fields and the primary key
   */
  public HAOperationWriteValue(Long id, OperationType type, Long causeOperationId) {
    // Marks all three flags true even if the arguments are null, so an object built here always
    // has identity for equals.
    this.id = id;
    idHasBeenSet = true;
    this.type = type;
    typeHasBeenSet = true;
    this.causeOperationId = causeOperationId;
    causeOperationIdHasBeenSet = true;
    pk = getId();
  }

  /** Copy constructor */
  public HAOperationWriteValue(HAOperationWriteValue otherValue) {
    // Marks all three flags true whether or not they were set on the source. The six element
    // collections are assigned by reference, so adding a host to one object afterwards also shows
    // up in the other. The tracking lists are not copied and start empty.
    this.id = otherValue.id;
    idHasBeenSet = true;
    this.type = otherValue.type;
    typeHasBeenSet = true;
    this.causeOperationId = otherValue.causeOperationId;
    causeOperationIdHasBeenSet = true;
    this.SwitchedDomains = otherValue.SwitchedDomains;
    this.Hosts = otherValue.Hosts;
    this.Providers = otherValue.Providers;
    this.DataCenters = otherValue.DataCenters;
    this.BackupGroups = otherValue.BackupGroups;
    this.Operands = otherValue.Operands;
    // pk is derived from the copied id rather than read from the source's pk.
    pk = getId();
  }

  /** Return the primary key */
  public Long getPrimaryKey() {
    return pk;
  }
  /** Set the primary key */
  public void setPrimaryKey(Long pk) {
    this.pk = pk;
    // Delegating to setId keeps pk and id aligned and also raises idHasBeenSet.
    setId(pk);
  }

  /** Returns the id */
  public Long getId() {
    return id;
  }

  /** Set the id */
  public void setId(Long id) {
    this.id = id;
    idHasBeenSet = true;
    pk = id;
  }
  /** Return true if id has been set */
  public boolean idHasBeenSet() {
    return idHasBeenSet;
  }

  /** Returns the type */
  public OperationType getType() {
    return type;
  }

  /** Set the type */
  public void setType(OperationType type) {
    this.type = type;
    typeHasBeenSet = true;
  }
  /** Return true if type has been set */
  public boolean typeHasBeenSet() {
    return typeHasBeenSet;
  }

  /** Returns the causeOperationId */
  public Long getCauseOperationId() {
    return causeOperationId;
  }

  /** Set the causeOperationId */
  public void setCauseOperationId(Long causeOperationId) {
    this.causeOperationId = causeOperationId;
    causeOperationIdHasBeenSet = true;
  }
  /** Return true if causeOperationId has been set */
  public boolean causeOperationIdHasBeenSet() {
    return causeOperationIdHasBeenSet;
  }

  /**
   * Tracking lists for switched domains. added holds elements freshly added and not removed again.
   * onceAdded remembers every fresh add, even after a later removal. removed holds dropped
   * elements that were not freshly added. updated holds existing elements that were marked changed
   * or re-added. When filled only through the add, remove and update methods they never hold
   * duplicates, because each insert is guarded by contains.
   */
  protected Collection<DomainKeyValue> addedSwitchedDomains = new ArrayList();
  protected Collection<DomainKeyValue> onceAddedSwitchedDomains = new ArrayList();
  protected Collection<DomainKeyValue> removedSwitchedDomains = new ArrayList();
  protected Collection<DomainKeyValue> updatedSwitchedDomains = new ArrayList();

  /**
   * Returns the live list, not a copy, so edits made through it change later add and remove
   * decisions.
   */
  public Collection<DomainKeyValue> getAddedSwitchedDomains() {
    return addedSwitchedDomains;
  }

  public Collection<DomainKeyValue> getOnceAddedSwitchedDomains() {
    return onceAddedSwitchedDomains;
  }


  public Collection<DomainKeyValue> getRemovedSwitchedDomains() {
    return removedSwitchedDomains;
  }

  public Collection<DomainKeyValue> getUpdatedSwitchedDomains() {
    return updatedSwitchedDomains;
  }

  /**
   * Replaces the contents in place, so references from earlier getter calls see the new contents.
   * A null argument makes addAll throw NullPointerException. Passing this object's own list back
   * in leaves it empty, because it is cleared first.
   */
  public void setAddedSwitchedDomains(Collection<DomainKeyValue> addedSwitchedDomains) {
    this.addedSwitchedDomains.clear();
    this.addedSwitchedDomains.addAll(addedSwitchedDomains);
  }

  public void setOnceAddedSwitchedDomains(Collection<DomainKeyValue> onceAddedSwitchedDomains) {
    this.onceAddedSwitchedDomains.clear();
    this.onceAddedSwitchedDomains.addAll(onceAddedSwitchedDomains);
  }

  public void setRemovedSwitchedDomains(Collection<DomainKeyValue> removedSwitchedDomains) {
    this.removedSwitchedDomains.clear();
    this.removedSwitchedDomains.addAll(removedSwitchedDomains);
  }

  public void setUpdatedSwitchedDomains(Collection<DomainKeyValue> updatedSwitchedDomains) {
    this.updatedSwitchedDomains.clear();
    this.updatedSwitchedDomains.addAll(updatedSwitchedDomains);
  }

  /** Returns the switched domains for this operation */
  public  DomainKeyValue[] getSwitchedDomains() {
    // Returns a fresh array sized to the list, so changing the array does not change the
    // operation. The result is empty, not null, when there are no domains.
    return SwitchedDomains.toArray(new DomainKeyValue[SwitchedDomains.size()]);
  }

  /** Set the switched domains */
  public void setSwitchedDomains(DomainKeyValue[] SwitchedDomains) {
    // Bulk replace that bypasses the tracking lists, so nothing is recorded as added or removed.
    // It suits loading existing state, not changes that must be tracked. A null array throws
    // NullPointerException at length after the list has already been cleared.
    this.SwitchedDomains.clear();
    for (int i = 0; i < SwitchedDomains.length; i++) {
      this.SwitchedDomains.add(SwitchedDomains[i]);
    }
  }
  /** Clear the switched domains */

  public void clearSwitchedDomains() {
    // Also skips tracking: the cleared entries are not recorded in removedSwitchedDomains.
    SwitchedDomains.clear();
  }
  /** Add a new switched domain */
  public void addSwitchedDomain(DomainKeyValue added) {
    // The element is appended even if already present. Calling add twice therefore leaves a
    // duplicate in the current list, while the tracking lists stay free of it.
    SwitchedDomains.add(added);
    // An element pending removal is being put back. If it was freshly added earlier it returns to
    // added; otherwise it existed before and is recorded as updated. Example: a domain loaded via
    // setSwitchedDomains is removed, so it goes to removed. Adding it again takes it off removed,
    // and because onceAdded lacks it, it lands in updated.
    if (removedSwitchedDomains.contains(added)) {
      removedSwitchedDomains.remove(added);
      if (onceAddedSwitchedDomains.contains(added)) {
        if (!addedSwitchedDomains.contains(added)) {
          addedSwitchedDomains.add(added);
        }
      } else if (!updatedSwitchedDomains.contains(added)) {
        updatedSwitchedDomains.add(added);
      }
    } else {
      // A first-time add, recorded in both onceAdded and added. Example: add d, then remove d,
      // leaves d only in onceAdded, since removal takes it off added without entering removed.
      // Adding d again takes this branch and puts it back in added.
      if (!onceAddedSwitchedDomains.contains(added)) {
        onceAddedSwitchedDomains.add(added);
      }
      if (!addedSwitchedDomains.contains(added)) {
        addedSwitchedDomains.add(added);
      }
    }
  }

  /** Remove a Domain */
  public void removeSwitchedDomain(DomainKeyValue removed) {
    // Collection.remove drops one occurrence matched by equals, so if the element was added twice
    // another copy stays in the current list.
    SwitchedDomains.remove(removed);
    // A freshly added element that is removed again cancels out and never enters removed. Only
    // elements not in added are recorded as removed, and only once.
    if (addedSwitchedDomains.contains(removed)) {
      addedSwitchedDomains.remove(removed);
    } else if (!removedSwitchedDomains.contains(removed)) {
      removedSwitchedDomains.add(removed);
    }
    // Any pending update is discarded, since the element is now being dropped.
    if(updatedSwitchedDomains.contains(removed)) {
      updatedSwitchedDomains.remove(removed);
    }
  }

  /**
   * Marks an element as changed without touching the current list. Elements already in added are
   * skipped, because they are already recorded as new. An element pending removal is taken off
   * removed here, but it is not put back into the current list.
   */
  public void updateSwitchedDomain(DomainKeyValue updated) {
    if (!updatedSwitchedDomains.contains(updated) && !addedSwitchedDomains.contains(updated)) {
      updatedSwitchedDomains.add(updated);
    }
    if (removedSwitchedDomains.contains(updated)) {
      removedSwitchedDomains.remove(updated);
    }
  }

  /**
   * Assigns new lists instead of clearing, so collections obtained earlier from the getters keep
   * their old contents. This starts a new tracking round for this group only; the current list is
   * not touched.
   */
  public void cleanSwitchedDomain() {
    addedSwitchedDomains = new ArrayList();
    onceAddedSwitchedDomains = new ArrayList();
    removedSwitchedDomains = new ArrayList();
    updatedSwitchedDomains = new ArrayList();
  }

  public void copySwitchedDomainsFrom(HAOperationWriteValue from) {
    // Shares the other object's list by reference, so later add and remove calls on either object
    // change both current lists. Each object keeps its own tracking lists.
    this.SwitchedDomains = from.SwitchedDomains;
  }

  /**
   * Host tracking lists, maintained by addHost, removeHost and updateHost under the same rules as
   * the switched-domain lists.
   */
  protected Collection<HostKeyValue> addedHosts = new ArrayList();
  protected Collection<HostKeyValue> onceAddedHosts = new ArrayList();
  protected Collection<HostKeyValue> removedHosts = new ArrayList();
  protected Collection<HostKeyValue> updatedHosts = new ArrayList();

  public Collection<HostKeyValue> getAddedHosts() {
    return addedHosts;
  }

  public Collection<HostKeyValue> getOnceAddedHosts() {
    return onceAddedHosts;
  }


  public Collection<HostKeyValue> getRemovedHosts() {
    return removedHosts;
  }

  public Collection<HostKeyValue> getUpdatedHosts() {
    return updatedHosts;
  }

  public void setAddedHosts(Collection<HostKeyValue> addedHosts) {
    this.addedHosts.clear();
    this.addedHosts.addAll(addedHosts);
  }

  public void setOnceAddedHosts(Collection<HostKeyValue> onceAddedHosts) {
    this.onceAddedHosts.clear();
    this.onceAddedHosts.addAll(onceAddedHosts);
  }

  public void setRemovedHosts(Collection<HostKeyValue> removedHosts) {
    this.removedHosts.clear();
    this.removedHosts.addAll(removedHosts);
  }

  public void setUpdatedHosts(Collection<HostKeyValue> updatedHosts) {
    this.updatedHosts.clear();
    this.updatedHosts.addAll(updatedHosts);
  }

  /** Returns the Hosts for this operation */
  public  HostKeyValue[] getHosts() {
    // Snapshot array in insertion order; isIdentical and hashCode depend on that order.
    return Hosts.toArray(new HostKeyValue[Hosts.size()]);
  }

  /** Set the Hosts */
  public void setHosts(HostKeyValue[] Hosts) {
    // Untracked replace, like setSwitchedDomains; a null array throws after the list is cleared.
    this.Hosts.clear();
    for (int i = 0; i < Hosts.length; i++) {
      this.Hosts.add(Hosts[i]);
    }
  }
  /** Clear the Hosts */

  public void clearHosts() {
    Hosts.clear();
  }
  /** Add a new Host */
  public void addHost(HostKeyValue added) {
    // Example for a host h not seen before: addHost(h) puts h in Hosts, onceAddedHosts and
    // addedHosts. A following updateHost(h) then changes nothing, because h is already in
    // addedHosts.
    Hosts.add(added);
    if (removedHosts.contains(added)) {
      removedHosts.remove(added);
      if (onceAddedHosts.contains(added)) {
        if (!addedHosts.contains(added)) {
          addedHosts.add(added);
        }
      } else if (!updatedHosts.contains(added)) {
        updatedHosts.add(added);
      }
    } else {
      if (!onceAddedHosts.contains(added)) {
        onceAddedHosts.add(added);
      }
      if (!addedHosts.contains(added)) {
        addedHosts.add(added);
      }
    }
  }

  /** Remove a Host */
  public void removeHost(HostKeyValue removed) {
    Hosts.remove(removed);
    // Example: a host loaded via setHosts and then passed to updateHost sits in updatedHosts.
    // removeHost removes it from Hosts, records it in removedHosts, and the next check drops it
    // from updatedHosts.
    if (addedHosts.contains(removed)) {
      addedHosts.remove(removed);
    } else if (!removedHosts.contains(removed)) {
      removedHosts.add(removed);
    }
    if(updatedHosts.contains(removed)) {
      updatedHosts.remove(removed);
    }
  }

  public void updateHost(HostKeyValue updated) {
    if (!updatedHosts.contains(updated) && !addedHosts.contains(updated)) {
      updatedHosts.add(updated);
    }
    if (removedHosts.contains(updated)) {
      removedHosts.remove(updated);
    }
  }

  /**
   * Resets only the host tracking lists; the other five groups keep theirs.
   */
  public void cleanHost() {
    addedHosts = new ArrayList();
    onceAddedHosts = new ArrayList();
    removedHosts = new ArrayList();
    updatedHosts = new ArrayList();
  }

  public void copyHostsFrom(HAOperationWriteValue from) {
    // Reference share, as with copySwitchedDomainsFrom; the host tracking lists are not copied.
    this.Hosts = from.Hosts;
  }

  /**
   * Provider tracking lists, with the same meaning and rules as the switched-domain lists.
   */
  protected Collection<ProviderKeyValue> addedProviders = new ArrayList();
  protected Collection<ProviderKeyValue> onceAddedProviders = new ArrayList();
  protected Collection<ProviderKeyValue> removedProviders = new ArrayList();
  protected Collection<ProviderKeyValue> updatedProviders = new ArrayList();

  public Collection<ProviderKeyValue> getAddedProviders() {
    return addedProviders;
  }

  public Collection<ProviderKeyValue> getOnceAddedProviders() {
    return onceAddedProviders;
  }


  public Collection<ProviderKeyValue> getRemovedProviders() {
    return removedProviders;
  }

  public Collection<ProviderKeyValue> getUpdatedProviders() {
    return updatedProviders;
  }

  public void setAddedProviders(Collection<ProviderKeyValue> addedProviders) {
    this.addedProviders.clear();
    this.addedProviders.addAll(addedProviders);
  }

  public void setOnceAddedProviders(Collection<ProviderKeyValue> onceAddedProviders) {
    this.onceAddedProviders.clear();
    this.onceAddedProviders.addAll(onceAddedProviders);
  }

  public void setRemovedProviders(Collection<ProviderKeyValue> removedProviders) {
    this.removedProviders.clear();
    this.removedProviders.addAll(removedProviders);
  }

  public void setUpdatedProviders(Collection<ProviderKeyValue> updatedProviders) {
    this.updatedProviders.clear();
    this.updatedProviders.addAll(updatedProviders);
  }

  /** Returns the Providers for this operation */
  public  ProviderKeyValue[] getProviders() {
    // Fresh array each call; never null.
    return Providers.toArray(new ProviderKeyValue[Providers.size()]);
  }

  /** Set the Providers */
  public void setProviders(ProviderKeyValue[] Providers) {
    // Loads providers without recording them in any tracking list.
    this.Providers.clear();
    for (int i = 0; i < Providers.length; i++) {
      this.Providers.add(Providers[i]);
    }
  }
  /** Clear the Providers */

  public void clearProviders() {
    Providers.clear();
  }
  /** Add a new Provider */
  public void addProvider(ProviderKeyValue added) {
    // Example: provider p loaded via setProviders, then removeProvider(p), then addProvider(p).
    // removedProviders ends without p, and p sits in updatedProviders, so a reader of the lists
    // sees an update rather than a delete followed by an insert.
    Providers.add(added);
    if (removedProviders.contains(added)) {
      removedProviders.remove(added);
      if (onceAddedProviders.contains(added)) {
        if (!addedProviders.contains(added)) {
          addedProviders.add(added);
        }
      } else if (!updatedProviders.contains(added)) {
        updatedProviders.add(added);
      }
    } else {
      if (!onceAddedProviders.contains(added)) {
        onceAddedProviders.add(added);
      }
      if (!addedProviders.contains(added)) {
        addedProviders.add(added);
      }
    }
  }

  /** Remove a Provider */
  public void removeProvider(ProviderKeyValue removed) {
    // Only one occurrence is removed from Providers.
    Providers.remove(removed);
    if (addedProviders.contains(removed)) {
      addedProviders.remove(removed);
    } else if (!removedProviders.contains(removed)) {
      removedProviders.add(removed);
    }
    if(updatedProviders.contains(removed)) {
      updatedProviders.remove(removed);
    }
  }

  /**
   * Calling this twice leaves a single entry, because the contains check guards the insert.
   */
  public void updateProvider(ProviderKeyValue updated) {
    if (!updatedProviders.contains(updated) && !addedProviders.contains(updated)) {
      updatedProviders.add(updated);
    }
    if (removedProviders.contains(updated)) {
      removedProviders.remove(updated);
    }
  }

  /**
   * Replaces the four provider lists with new empty ones; earlier getter results are not emptied.
   */
  public void cleanProvider() {
    addedProviders = new ArrayList();
    onceAddedProviders = new ArrayList();
    removedProviders = new ArrayList();
    updatedProviders = new ArrayList();
  }

  /**
   * Shares the list with the other object rather than copying its elements.
   */
  public void copyProvidersFrom(HAOperationWriteValue from) {
    this.Providers = from.Providers;
  }

  /**
   * Data-center tracking lists, kept in step by addDataCenter, removeDataCenter and
   * updateDataCenter.
   */
  protected Collection<DataCenterKeyValue> addedDataCenters = new ArrayList();
  protected Collection<DataCenterKeyValue> onceAddedDataCenters = new ArrayList();
  protected Collection<DataCenterKeyValue> removedDataCenters = new ArrayList();
  protected Collection<DataCenterKeyValue> updatedDataCenters = new ArrayList();

  public Collection<DataCenterKeyValue> getAddedDataCenters() {
    return addedDataCenters;
  }

  public Collection<DataCenterKeyValue> getOnceAddedDataCenters() {
    return onceAddedDataCenters;
  }


  public Collection<DataCenterKeyValue> getRemovedDataCenters() {
    return removedDataCenters;
  }

  public Collection<DataCenterKeyValue> getUpdatedDataCenters() {
    return updatedDataCenters;
  }

  public void setAddedDataCenters(Collection<DataCenterKeyValue> addedDataCenters) {
    this.addedDataCenters.clear();
    this.addedDataCenters.addAll(addedDataCenters);
  }

  public void setOnceAddedDataCenters(Collection<DataCenterKeyValue> onceAddedDataCenters) {
    this.onceAddedDataCenters.clear();
    this.onceAddedDataCenters.addAll(onceAddedDataCenters);
  }

  public void setRemovedDataCenters(Collection<DataCenterKeyValue> removedDataCenters) {
    this.removedDataCenters.clear();
    this.removedDataCenters.addAll(removedDataCenters);
  }

  public void setUpdatedDataCenters(Collection<DataCenterKeyValue> updatedDataCenters) {
    this.updatedDataCenters.clear();
    this.updatedDataCenters.addAll(updatedDataCenters);
  }

  /** Returns the DataCenters for this operation */
  public  DataCenterKeyValue[] getDataCenters() {
    // Array snapshot in insertion order.
    return DataCenters.toArray(new DataCenterKeyValue[DataCenters.size()]);
  }

  /** Set the DataCenters */
  public void setDataCenters(DataCenterKeyValue[] DataCenters) {
    // No tracking entries are made for the loaded data centers.
    this.DataCenters.clear();
    for (int i = 0; i < DataCenters.length; i++) {
      this.DataCenters.add(DataCenters[i]);
    }
  }
  /** Clear the DataCenters */

  public void clearDataCenters() {
    DataCenters.clear();
  }
  /** Add a new DataCenter */
  public void addDataCenter(DataCenterKeyValue added) {
    // Adding the same data center twice puts two entries in DataCenters but one in each tracking
    // list. A single removeDataCenter then leaves one copy in DataCenters while taking it off
    // addedDataCenters.
    DataCenters.add(added);
    if (removedDataCenters.contains(added)) {
      removedDataCenters.remove(added);
      if (onceAddedDataCenters.contains(added)) {
        if (!addedDataCenters.contains(added)) {
          addedDataCenters.add(added);
        }
      } else if (!updatedDataCenters.contains(added)) {
        updatedDataCenters.add(added);
      }
    } else {
      if (!onceAddedDataCenters.contains(added)) {
        onceAddedDataCenters.add(added);
      }
      if (!addedDataCenters.contains(added)) {
        addedDataCenters.add(added);
      }
    }
  }

  /** Remove a DataCenter */
  public void removeDataCenter(DataCenterKeyValue removed) {
    DataCenters.remove(removed);
    // A data center added and then removed in the same round leaves no trace in addedDataCenters
    // or removedDataCenters, only in onceAddedDataCenters.
    if (addedDataCenters.contains(removed)) {
      addedDataCenters.remove(removed);
    } else if (!removedDataCenters.contains(removed)) {
      removedDataCenters.add(removed);
    }
    if(updatedDataCenters.contains(removed)) {
      updatedDataCenters.remove(removed);
    }
  }

  /**
   * Does not check that the data center is in the current list, so any value can be marked
   * updated.
   */
  public void updateDataCenter(DataCenterKeyValue updated) {
    if (!updatedDataCenters.contains(updated) && !addedDataCenters.contains(updated)) {
      updatedDataCenters.add(updated);
    }
    if (removedDataCenters.contains(updated)) {
      removedDataCenters.remove(updated);
    }
  }

  /**
   * New lists, not cleared ones, so getter results obtained before this call keep their contents.
   */
  public void cleanDataCenter() {
    addedDataCenters = new ArrayList();
    onceAddedDataCenters = new ArrayList();
    removedDataCenters = new ArrayList();
    updatedDataCenters = new ArrayList();
  }

  public void copyDataCentersFrom(HAOperationWriteValue from) {
    // Reference share; later changes through either object affect both.
    this.DataCenters = from.DataCenters;
  }

  /**
   * Backup-group tracking lists, kept under the same rules as the other groups.
   */
  protected Collection<BackupGroupKeyValue> addedBackupGroups = new ArrayList();
  protected Collection<BackupGroupKeyValue> onceAddedBackupGroups = new ArrayList();
  protected Collection<BackupGroupKeyValue> removedBackupGroups = new ArrayList();
  protected Collection<BackupGroupKeyValue> updatedBackupGroups = new ArrayList();

  public Collection<BackupGroupKeyValue> getAddedBackupGroups() {
    return addedBackupGroups;
  }

  public Collection<BackupGroupKeyValue> getOnceAddedBackupGroups() {
    return onceAddedBackupGroups;
  }


  public Collection<BackupGroupKeyValue> getRemovedBackupGroups() {
    return removedBackupGroups;
  }

  public Collection<BackupGroupKeyValue> getUpdatedBackupGroups() {
    return updatedBackupGroups;
  }

  public void setAddedBackupGroups(Collection<BackupGroupKeyValue> addedBackupGroups) {
    this.addedBackupGroups.clear();
    this.addedBackupGroups.addAll(addedBackupGroups);
  }

  public void setOnceAddedBackupGroups(Collection<BackupGroupKeyValue> onceAddedBackupGroups) {
    this.onceAddedBackupGroups.clear();
    this.onceAddedBackupGroups.addAll(onceAddedBackupGroups);
  }

  public void setRemovedBackupGroups(Collection<BackupGroupKeyValue> removedBackupGroups) {
    this.removedBackupGroups.clear();
    this.removedBackupGroups.addAll(removedBackupGroups);
  }

  public void setUpdatedBackupGroups(Collection<BackupGroupKeyValue> updatedBackupGroups) {
    this.updatedBackupGroups.clear();
    this.updatedBackupGroups.addAll(updatedBackupGroups);
  }

  /** Returns the BackupGroups for this operation */
  public  BackupGroupKeyValue[] getBackupGroups() {
    // Fresh array each call, empty when there are no backup groups.
    return BackupGroups.toArray(new BackupGroupKeyValue[BackupGroups.size()]);
  }

  /** Set the BackupGroups */
  public void setBackupGroups(BackupGroupKeyValue[] BackupGroups) {
    // Untracked bulk load of backup groups.
    this.BackupGroups.clear();
    for (int i = 0; i < BackupGroups.length; i++) {
      this.BackupGroups.add(BackupGroups[i]);
    }
  }
  /** Clear the BackupGroups */

  public void clearBackupGroups() {
    BackupGroups.clear();
  }
  /** Add a new BackupGroup */
  public void addBackupGroup(BackupGroupKeyValue added) {
    // Example: a backup group b that was freshly added, taken out of addedBackupGroups via
    // setAddedBackupGroups, then removed lands in removedBackupGroups. Adding b again finds it in
    // onceAddedBackupGroups and so returns it to addedBackupGroups rather than
    // updatedBackupGroups.
    BackupGroups.add(added);
    if (removedBackupGroups.contains(added)) {
      removedBackupGroups.remove(added);
      if (onceAddedBackupGroups.contains(added)) {
        if (!addedBackupGroups.contains(added)) {
          addedBackupGroups.add(added);
        }
      } else if (!updatedBackupGroups.contains(added)) {
        updatedBackupGroups.add(added);
      }
    } else {
      if (!onceAddedBackupGroups.contains(added)) {
        onceAddedBackupGroups.add(added);
      }
      if (!addedBackupGroups.contains(added)) {
        addedBackupGroups.add(added);
      }
    }
  }

  /** Remove a BackupGroup */
  public void removeBackupGroup(BackupGroupKeyValue removed) {
    // Order matters here: the added check runs before the removed insert, so a fresh add followed
    // by a removal is never reported as removed.
    BackupGroups.remove(removed);
    if (addedBackupGroups.contains(removed)) {
      addedBackupGroups.remove(removed);
    } else if (!removedBackupGroups.contains(removed)) {
      removedBackupGroups.add(removed);
    }
    if(updatedBackupGroups.contains(removed)) {
      updatedBackupGroups.remove(removed);
    }
  }

  /**
   * A backup group pending removal is taken off removedBackupGroups and listed as updated instead.
   */
  public void updateBackupGroup(BackupGroupKeyValue updated) {
    if (!updatedBackupGroups.contains(updated) && !addedBackupGroups.contains(updated)) {
      updatedBackupGroups.add(updated);
    }
    if (removedBackupGroups.contains(updated)) {
      removedBackupGroups.remove(updated);
    }
  }

  /**
   * Resets only the backup-group tracking lists.
   */
  public void cleanBackupGroup() {
    addedBackupGroups = new ArrayList();
    onceAddedBackupGroups = new ArrayList();
    removedBackupGroups = new ArrayList();
    updatedBackupGroups = new ArrayList();
  }

  public void copyBackupGroupsFrom(HAOperationWriteValue from) {
    // Reference share of the backup-group list.
    this.BackupGroups = from.BackupGroups;
  }

  /**
   * Operand tracking lists. Operands are full values rather than key values, and contains and
   * remove match them through HAOperandFullValue.equals, so tracking depends on how that class
   * defines equality.
   */
  protected Collection<HAOperandFullValue> addedOperands = new ArrayList();
  protected Collection<HAOperandFullValue> onceAddedOperands = new ArrayList();
  protected Collection<HAOperandFullValue> removedOperands = new ArrayList();
  protected Collection<HAOperandFullValue> updatedOperands = new ArrayList();

  public Collection<HAOperandFullValue> getAddedOperands() {
    return addedOperands;
  }

  public Collection<HAOperandFullValue> getOnceAddedOperands() {
    return onceAddedOperands;
  }


  public Collection<HAOperandFullValue> getRemovedOperands() {
    return removedOperands;
  }

  public Collection<HAOperandFullValue> getUpdatedOperands() {
    return updatedOperands;
  }

  public void setAddedOperands(Collection<HAOperandFullValue> addedOperands) {
    this.addedOperands.clear();
    this.addedOperands.addAll(addedOperands);
  }

  public void setOnceAddedOperands(Collection<HAOperandFullValue> onceAddedOperands) {
    this.onceAddedOperands.clear();
    this.onceAddedOperands.addAll(onceAddedOperands);
  }

  public void setRemovedOperands(Collection<HAOperandFullValue> removedOperands) {
    this.removedOperands.clear();
    this.removedOperands.addAll(removedOperands);
  }

  public void setUpdatedOperands(Collection<HAOperandFullValue> updatedOperands) {
    this.updatedOperands.clear();
    this.updatedOperands.addAll(updatedOperands);
  }

  /** Returns the Operands for this operation */
  public  HAOperandFullValue[] getOperands() {
    // Array snapshot of the operands in insertion order.
    return Operands.toArray(new HAOperandFullValue[Operands.size()]);
  }

  /** Set the Operands */
  public void setOperands(HAOperandFullValue[] Operands) {
    // Loads operands without recording them as added.
    this.Operands.clear();
    for (int i = 0; i < Operands.length; i++) {
      this.Operands.add(Operands[i]);
    }
  }
  /** Clear the Operand */

  public void clearOperands() {
    Operands.clear();
  }
  /** Add a new Operand */
  public void addOperand(HAOperandFullValue added) {
    // Same branch structure as the other add methods: re-adding an operand pending removal yields
    // added or updated, depending on onceAddedOperands; otherwise it is a fresh add.
    Operands.add(added);
    if (removedOperands.contains(added)) {
      removedOperands.remove(added);
      if (onceAddedOperands.contains(added)) {
        if (!addedOperands.contains(added)) {
          addedOperands.add(added);
        }
      } else if (!updatedOperands.contains(added)) {
        updatedOperands.add(added);
      }
    } else {
      if (!onceAddedOperands.contains(added)) {
        onceAddedOperands.add(added);
      }
      if (!addedOperands.contains(added)) {
        addedOperands.add(added);
      }
    }
  }

  /** Remove an Operand */
  public void removeOperand(HAOperandFullValue removed) {
    // Removes one matching operand from Operands, then records or cancels it in the tracking
    // lists.
    Operands.remove(removed);
    if (addedOperands.contains(removed)) {
      addedOperands.remove(removed);
    } else if (!removedOperands.contains(removed)) {
      removedOperands.add(removed);
    }
    if(updatedOperands.contains(removed)) {
      updatedOperands.remove(removed);
    }
  }

  /**
   * An operand that was freshly added is not also listed as updated.
   */
  public void updateOperand(HAOperandFullValue updated) {
    if (!updatedOperands.contains(updated) && !addedOperands.contains(updated)) {
      updatedOperands.add(updated);
    }
    if (removedOperands.contains(updated)) {
      removedOperands.remove(updated);
    }
  }

  /**
   * Starts a new tracking round for operands only; Operands itself is unchanged.
   */
  public void cleanOperand() {
    addedOperands = new ArrayList();
    onceAddedOperands = new ArrayList();
    removedOperands = new ArrayList();
    updatedOperands = new ArrayList();
  }

  public void copyOperandsFrom(HAOperationWriteValue from) {
    // Shares the other object's operand list by reference.
    this.Operands = from.Operands;
  }


  /**Return a string representation of the structure */
  public String toString() {
    // Only the scalar fields are printed; collection contents are left out. Example: id 5 with
    // type and cause operation id null prints {id=5 type=null causeOperationId=null}.
    StringBuffer str = new StringBuffer("{");
    str.append("id=" + getId() + " " + "type=" + getType() + " " + "causeOperationId=" + getCauseOperationId());

    str.append('}');
    return(str.toString());
  }

  /**
   * True once an id was set through a full constructor, setId or setPrimaryKey, even if that id
   * was null.
   */
  protected boolean hasIdentity() {
    return idHasBeenSet;
  }

  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }

    // Without identity, an object equals only itself, even when compared with a copy holding the
    // same fields.
    if (!hasIdentity()) {
      return false;
    }

    if (other instanceof HAOperationWriteValue) {
      HAOperationWriteValue that = (HAOperationWriteValue) other;
      if (!that.hasIdentity()) {
        return false;
      }
      boolean lEquals = true;
      // Null-safe id comparison: two null ids match, provided both sides had an id set.
      if(this.id == null) {
        lEquals = lEquals && (that.id == null);
      } else {
        lEquals = lEquals && (this.id.equals(that.id));
      }

      // The remaining scalar fields and all six collections must match as well.
      lEquals = lEquals && isIdentical(that);

      return lEquals;
    }
    return false;
  }

  /**
   * Compares everything except id, so two operations with different ids can be identical.
   * Collections are compared as arrays, element by element and in order, so the same hosts added
   * in a different order are not identical. The has-been-set flags and tracking lists are ignored.
   */
  public boolean isIdentical(Object other) {
    if (other instanceof HAOperationWriteValue) {
      HAOperationWriteValue that = (HAOperationWriteValue) other;
      boolean lEquals = true;
      if( this.type == null) {
        lEquals = lEquals && (that.type == null);
      } else {
        lEquals = lEquals && (this.type.equals(that.type));
      }
      if( this.causeOperationId == null) {
        lEquals = lEquals && (that.causeOperationId == null);
      } else {
        lEquals = lEquals && (this.causeOperationId.equals(that.causeOperationId));
      }

      // Each getSwitchedDomains call builds a new array, so every comparison copies both lists.
      if( this.getSwitchedDomains() == null) {
        lEquals = lEquals && (that.getSwitchedDomains() == null);
      } else {
        lEquals = lEquals && Arrays.equals(this.getSwitchedDomains(),that.getSwitchedDomains());
      }

      if( this.getHosts() == null) {
        lEquals = lEquals && (that.getHosts() == null);
      } else {
        lEquals = lEquals && Arrays.equals(this.getHosts(),that.getHosts());
      }

      if( this.getProviders() == null) {
        lEquals = lEquals && (that.getProviders() == null);
      } else {
        lEquals = lEquals && Arrays.equals(this.getProviders(),that.getProviders());
      }

      if( this.getDataCenters() == null) {
        lEquals = lEquals && (that.getDataCenters() == null);
      } else {
        lEquals = lEquals && Arrays.equals(this.getDataCenters(),that.getDataCenters());
      }

      if( this.getBackupGroups() == null) {
        lEquals = lEquals && (that.getBackupGroups() == null);
      } else {
        lEquals = lEquals && Arrays.equals(this.getBackupGroups(),that.getBackupGroups());
      }

      if( this.getOperands() == null) {
        lEquals = lEquals && (that.getOperands() == null);
      } else {
        lEquals = lEquals && Arrays.equals(this.getOperands(),that.getOperands());
      }

      return lEquals;
    }
    return false;
  }

  /**
   * Uses id plus every field isIdentical compares, so objects that are equal get equal hashes.
   * Example: starting at 17, an id of 5 gives 37*17+5 = 634 after the first step. A null field
   * adds 0, and an empty collection contributes Arrays.hashCode of an empty array, which is 1. The
   * collections are mutable, so changing one while the object sits in a hash-based set or map
   * changes its hash and makes it unfindable there.
   */
  public int hashCode() {
    int result = 17;
    result = 37 * result + (id != null ? id.hashCode() : 0);
    result = 37 * result + (type != null ? type.hashCode() : 0);
    result = 37 * result + (causeOperationId != null ? causeOperationId.hashCode() : 0);
    result = 37 * result + (getSwitchedDomains() != null ? Arrays.hashCode(getSwitchedDomains()) : 0);
    result = 37 * result + (getHosts() != null ? Arrays.hashCode(getHosts()) : 0);
    result = 37 * result + (getProviders() != null ? Arrays.hashCode(getProviders()) : 0);
    result = 37 * result + (getDataCenters() != null ? Arrays.hashCode(getDataCenters()) : 0);
    result = 37 * result + (getBackupGroups() != null ? Arrays.hashCode(getBackupGroups()) : 0);
    result = 37 * result + (getOperands() != null ? Arrays.hashCode(getOperands()) : 0);
    return result;
  }
}
