/*
 * Holds one BG and its domain ids, split into a BDC-enabled set and a BDC-disabled set; a domain
 * id may appear in only one of the two. The nested KeyExtractor classes supply the keys by which
 * records are indexed. The BG itself is the unique key. The backup group, the (backup group, host,
 * participation) tuple and the (host role, participation) tuple serve as non-unique keys. clone
 * calls bg.clone() and copies both HashSets, so domain changes on a copy do not reach the
 * original's sets.
 */
package com.syratec.ha;

import com.syratec.inf.interfaces.BackupGroupBeanPK;
import com.syratec.util.KeyExtractor;
import com.syratec.util.NonUniqueKey;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

class Record implements Cloneable {
  public Record(BG bg) {
    this.bg = bg;
  }
  public BG bg;
  /**
   * A domain id already present in either set raises HaConfigException. Otherwise the id goes into
   * the set chosen by bdcEnabled and the method returns true. A null bdcEnabled throws
   * NullPointerException on unboxing.
   */
  public boolean addDomain(Long domainId, Boolean bdcEnabled) throws HaConfigException {
    if (bdcDomains.contains(domainId) || nonBdcDomains.contains(domainId)) {
      throw new HaConfigException("Duplicate domainId " + domainId);
    }
    if (bdcEnabled) {
      return bdcDomains.add(domainId);
    } else {
      return nonBdcDomains.add(domainId);
    }
  }

  /**
   * Read-only views that still reflect later addDomain and removeDomain calls.
   */
  public Collection<Long> getDomainsBdcEnabled() {
    return Collections.unmodifiableCollection(bdcDomains);
  }

  public Collection<Long> getDomainsBdcDisabled() {
    return Collections.unmodifiableCollection(nonBdcDomains);
  }

  /**
   * Removes the id from both sets; an unknown id is ignored.
   */
  public void removeDomain(Long domainId) {
    bdcDomains.remove(domainId);
    nonBdcDomains.remove(domainId);
  }

  public String toString() {
    StringBuilder res = new StringBuilder();
    res.append(bg).append(", ");
    res.append("domainsBdcEnabled:").append(Arrays.toString(getDomainsBdcEnabled().toArray())).append(", ");
    res.append("domainsBdcDisabled:").append(Arrays.toString(getDomainsBdcDisabled().toArray()));
    return res.toString();
  }

  @Override
  public Record clone() {
    Record r = new Record(bg.clone());
    r.bdcDomains = HashSet.class.cast(bdcDomains.clone());
    r.nonBdcDomains = HashSet.class.cast(nonBdcDomains.clone());
    return r;
  }

  private HashSet<Long> bdcDomains = new HashSet<Long>();
  private HashSet<Long> nonBdcDomains = new HashSet<Long>();

  /**
   * Unique key: the record's own BG.
   */
  static class PkIndex implements KeyExtractor<Record, BG> {
    public BG getKey(Record val) {
      return val.bg;
    }
  }
  static class BgIndex implements NonUniqueKey, KeyExtractor<Record, BackupGroupBeanPK> {
    public BackupGroupBeanPK getKey(Record val) {
      return val.bg.backupGroup;
    }
  }
  /**
   * A new tuple is built on each call, so index lookups depend on the tuple's equals and hashCode.
   */
  static class BgHostPartTupleIndex implements NonUniqueKey, KeyExtractor<Record, BgHostPartTuple> {
    public BgHostPartTuple getKey(Record val) {
      return new BgHostPartTuple(val.bg.backupGroup, val.bg.host, val.bg.participation);
    }
  }
  static class BgRolePartTupleIndex implements NonUniqueKey, KeyExtractor<Record, RolePartTuple> {
    public RolePartTuple getKey(Record val) {
      return new RolePartTuple(val.bg.hostRole, val.bg.participation);
    }
  }
}
