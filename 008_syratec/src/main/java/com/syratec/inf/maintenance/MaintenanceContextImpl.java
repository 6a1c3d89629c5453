/*
 * Keeps the maintenance side's link to the primary host and counts references to resources being
 * moved. connectToPrimaryHost must run before requestPrimaryPeerToConnect or reset, because both
 * call methods on the stored peer. The connect request first uses the ConnectRequestInfo form and
 * falls back to the older version-and-locator form if that throws. Resource references are counted
 * in a multiset, so a resource is reported as released only when its last reference goes.
 */
package com.syratec.inf.maintenance;

import com.syratec.inf.maintenance.resources.ResourceType;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MaintenanceContextImpl extends SwitchoverContextBaseImpl
    implements MaintenanceSwitchoverContext {
  private static final Logger log = LoggerFactory.getLogger(MaintenanceContextImpl.class);

  private final String peerLocator;
  /**
   * Stays null until connectToPrimaryHost succeeds.
   */
  private PrimaryHostPeer peer;
  
  protected MaintenanceContextImpl(SwitchoverManagerInternal manager, String peerLocator) {
    super(manager);
    this.peerLocator = peerLocator;
  }

  @Override
  public void connectToPrimaryHost() {
    peer = getManager().connectToHost(peerLocator);
    log.info("connected. peer="+peer);
  }

  @Override
  public PrimaryHostPeer getPrimaryHost() {
    return this.peer;
  }

  @Override
  public void requestPrimaryPeerToConnect(String version) {
    try {
      peer.connectToMaintenanceReq(new ConnectRequestInfo(getManager().getLocator(), version, getMigrationType().name()));
    } catch (Exception e) { // fall back to the old request form
       log.debug("try old way" + e.getMessage());  
      peer.connectToMaintenanceReq(version, getManager().getLocator());
    }
  }

  @Override
  public PrimarySwitchoverContext toPrimary() {
    return new PrimaryContextImpl(getManager());
  }

  @Override
  public void updateNotificationContext(String peerVersion) {
    // The peer version is stored first so that getPeerVersion() below returns the new value in the
    // rebuilt SwitchoverContext.
    setPeerVersion(peerVersion);
    
    setNotificaitonContext(new SwitchoverContext(getManager().getDomainId(),
        getPeerLocator(), true, getPeerVersion(), getVersion(), 
        getMigrationType(), getManager().getTimeOfNextEvent()));
  }

  @Override
  public String getPeerLocator() {
    return peerLocator;
  }

  @Override
  public void reset() {
    peer.reset();
  }
  
  /**
   * Identifies one resource by its type and id; both must be non-null, since equals and hashCode
   * call methods on them.
   */
  private static class ResourceKey {
    private final ResourceType type;
    private final Object id;

    public ResourceKey(ResourceType type, Object id) {
      this.type = type;
      this.id = id;
    }

    @Override
    public boolean equals(Object obj) {
      if (obj != null && obj instanceof ResourceKey) {
        ResourceKey key = (ResourceKey) obj;
        return type.equals(key.type) && id.equals(key.id);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Only id is hashed, so keys with the same id but different types share a hash bucket, and
      // equals then tells them apart by type.
      return id.hashCode();
    }
  }

  private final Multiset<ResourceKey> resSet = HashMultiset.create();

  @Override
  protected void addResourceRef(ResourceType type, Object id) {
    resSet.add(new ResourceKey(type, id));
  }

  /**
   * Example: after two addResourceRef calls for one key, the first release returns false with one
   * count left, the second returns true, and a third returns false because nothing was removed.
   */
  @Override
  public boolean releaseResourceRef(ResourceType type, Object id) {
    ResourceKey key = new ResourceKey(type, id);
    if (resSet.remove(key)) {
      // there are no other refs
      return !resSet.contains(key);
    } else
      return false;
  }

}
