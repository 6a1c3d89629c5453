/*
 * Gives callers typed access to platform services by looking each one up under a fixed string key
 * through VccServiceUtils.getService and casting the result. Nothing is cached here, so every call
 * does a new lookup. Most accessors are static; the instance ones, reached through get(), repeat
 * some of the same lookups, so a key changed in one accessor must also be changed in its twin.
 */
package com.syratec.inf.interfaces;

import com.syratec.dccom.DCComProvider;
import com.syratec.discovery.HostDiscoveryService;
import com.syratec.filerepl.jmx.FileReplicationMasterService;
import com.syratec.filerepl.jmx.FileReplicationService;
import com.syratec.ha.HaManagerService;
import com.syratec.ha.batchprocessing.BatchService;
import com.syratec.ha.batchprocessing.logger.BatchLoggerService;
import com.syratec.inf.ChannelServiceLoaderService;
import com.syratec.inf.domain.DomainHostService;
import com.syratec.service.VccServiceUtils;
import com.syratec.telecom.ChannelService;
import com.syratec.telecom.sipproviders.SipProviderStorage;

import java.util.Collection;
import java.util.Optional;

public class ServiceUtil {

  /**
   * Created once when the class loads and holds no state; it exists only so the instance accessors
   * can be called through get().
   */
  private static ServiceUtil INSTANCE = new ServiceUtil();

  private ServiceUtil() {
  }

  public static ServiceUtil get() {
    return INSTANCE;
  }

  public static DCComProvider getDCComProvider() {
    return (DCComProvider) VccServiceUtils.getService("DCComRmq");
  }

  /**
   * Uses the same key as the static getDCComProvider; keep both in step.
   */
  public DCComProvider getDCComProviderThis() {
    return (DCComProvider) VccServiceUtils.getService("DCComRmq");
  }

  public static HostDiscoveryService getDiscoveryService() {
    return (HostDiscoveryService) VccServiceUtils.getService("Discovery");
  }

  public static FileReplicationMasterService getFileReplicationMasterService() {
    return (FileReplicationMasterService) VccServiceUtils.getService("FileReplicationMaster");
  }

  public FileReplicationService getFileReplicationServiceThis() {
    return (FileReplicationService) VccServiceUtils.getService("FileReplication");
  }

  public static FileReplicationService getFileReplicationService() {
    return (FileReplicationService) VccServiceUtils.getService("FileReplication");
  }

  public HaManagerService getHaManagerServiceThis() {
    return (HaManagerService) VccServiceUtils.getService("HAManager");
  }

  public static HaManagerService getHaManagerService() {
    return (HaManagerService) VccServiceUtils.getService("HAManager");
  }

  public static Collection<ChannelService> getChannelServices() {
    // The channel services are not looked up directly but are taken from the loader service's own
    // collection.
    final ChannelServiceLoaderService loader = (ChannelServiceLoaderService) VccServiceUtils.getService("ChannelServiceLoader");
    return loader.getChannelServices();
  }

  public static DomainHostService getDomainHostService() {
    return (DomainHostService) VccServiceUtils.getService("DomainHost");
  }

  public static ChannelService getChannelService(String telephonyHostName) {
    // The key is derived from the telephony host by ChannelService.getServiceName, so each host
    // resolves to its own registered service.
    return (ChannelService) VccServiceUtils.getService(ChannelService.getServiceName(telephonyHostName));
  }

  public static SipProviderStorage getSipProviderStorage() {
    return (SipProviderStorage) VccServiceUtils.getService("SipProviderStorage");
  }

  public BatchService getBatchService() {
      // No cast is written; the target type is inferred from the return type.
      return VccServiceUtils.getService("BatchService");
  }

  public Optional<BatchService> getOptionalBatchService() {
    try {
      // Optional.of rejects null with a NullPointerException, which is a RuntimeException, so a
      // null lookup result also yields empty, just like a failed lookup.
      return Optional.of(VccServiceUtils.getService("BatchService"));
    } catch (RuntimeException e) {
      return Optional.empty();
    }
  }

  public BatchLoggerService getBatchLoggerService() {
      return VccServiceUtils.getService("BatchLoggerService");
  }
}
