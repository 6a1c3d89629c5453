/*
 * Keeps one domain's cloud environment ids and access credentials current. It reads them from
 * DomainCloudEnvUtil once at construction, and again when a matching notification arrives or a
 * reload is requested. After construction, every re-read runs on a single worker thread, so
 * re-reads never overlap, and the result is published through a volatile field that
 * getCloudAccessConfig reads without locking. Each re-read builds credentials one version above
 * the current ones, but keeps the current instance when the content is equal, so the version rises
 * only when the credentials differ.
 */
package com.syratec.cc.cloudsvc.conf;

import com.syratec.cc.interfaces.DomainCloudEnv;
import com.syratec.inf.DomainUpdateMessage;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.utils.DomainCloudEnvUtil;
import com.syratec.sat.notifications.CloudClientUpdatedMessage;
import com.syratec.sat.notifications.CloudEnvUpdatedMessage;

import java.io.Serializable;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudServicesConfiguration {
  private static final Logger log = LoggerFactory.getLogger(CloudServicesConfiguration.class);

  private static final long CLIENT_TYPE_ID = 0;
  private static final int JITTER_ORIGIN = 0;
  /**
   * Exclusive upper bound in milliseconds for the random delay, so each notification-driven
   * re-read waits from 0 up to just under 60 seconds.
   */
  private static final int JITTER_BOUND = 60_000;
  /**
   * Keep-alive for the idle worker; after this long without tasks the thread ends and is recreated
   * for the next task.
   */
  private static final int CONFIG_THREAD_TIMEOUT = 60; //seconds

  private final Long domainId;
  private final DomainLocal domainLocal;
  private final ExecutorService configUpdateThread;
  private final DomainCloudEnvUtil domainCloudUtil;
  private final long jitterOrigin;
  private final long jitterBound;

  /**
   * Volatile so that replacements written on the update thread are visible to callers of
   * getCloudAccessConfig on other threads.
   */
  private volatile CloudEnvConfig cloudEnvCfg;

  public CloudServicesConfiguration(Long domainId,
                                    DomainLocal domainLocal,
                                    ThreadFactory threadFactory) {
    this(domainId,
        domainLocal,
        newSingleThreadExecutor(threadFactory),
        DomainCloudEnvUtil.INSTANCE,
        JITTER_ORIGIN,
        JITTER_BOUND);
  }

  /**
   * jitterOrigin must be less than jitterBound, otherwise nextLong throws IllegalArgumentException
   * on the update thread and that update is skipped.
   */
  CloudServicesConfiguration(Long domainId,
                             DomainLocal domainLocal,
                             ExecutorService configUpdateThread,
                             DomainCloudEnvUtil domainCloudUtil,
                             long jitterOrigin,
                             long jitterBound) {
    this.domainId = domainId;
    this.domainLocal = domainLocal;
    this.configUpdateThread = configUpdateThread;
    this.domainCloudUtil = domainCloudUtil;
    this.jitterOrigin = jitterOrigin;
    this.jitterBound = jitterBound;

    // This first read runs on the constructing thread with no current config, so the version
    // starts at 0 and a lookup failure escapes the constructor.
    this.cloudEnvCfg = readConfiguration(null);
  }

  public CloudAccessConfig getCloudAccessConfig() {
    return cloudEnvCfg.access;
  }

  @ToString
  @Builder(builderClassName = "CloudEnvConfigBuilder")
  private static class CloudEnvConfig {
    @Getter
    @Builder.Default
    final CloudAccessConfig access = CloudAccessConfig.EMPTY;

    @Getter
    private final long envId;
    @Getter
    private final long clientId;
  }

  private CloudEnvConfig readConfiguration(CloudAccessConfig currentAccessConfig) {
    log.debug("Reading CloudEnvConfig for domainId={}, currentAccessConfig={}", domainId, currentAccessConfig);

    DomainCloudEnv dce = domainCloudUtil.getDomainCloudEnvByDomainLocal(domainLocal, CLIENT_TYPE_ID);
    log.debug("DomainCloudEnv for domainId={}: {}", domainId, dce);

    // Version example: with a current version of 3 the new config is built with 4; with a null
    // current config it is built with 0.
    CloudAccessConfig newAccessConfig =
        CloudAccessConfig.builder()
            .authHost(dce.getCloudAuthHost())
            .clientId(dce.getClientId())
            .clientSecret(dce.getClientSecret())
            .serviceApiHost(dce.getServiceBaseHost())
            .version(currentAccessConfig==null ? 0 : currentAccessConfig.getVersion() + 1)
            .build();

    // Equality ignores version, so unchanged credentials keep the current instance and its version
    // 3, and isNewerThan stays false for holders of it. A null current config never equals, so the
    // new one is used.
    CloudEnvConfig cloudEnvConfig =
        CloudEnvConfig.builder()
            .envId(dce.getCloudEnvId())
            .clientId(dce.getCloudClientId())
            .access(newAccessConfig.equals(currentAccessConfig) ? currentAccessConfig : newAccessConfig)
            .build();

    log.info("CloudEnvConfig for domainId={}: {}", domainId, cloudEnvConfig);

    return cloudEnvConfig;
  }

  /**
   * Schedules a re-read of the CloudEnvConfig on the update thread, after a random jitter,
   * when the message concerns the cloud environment or credentials of this domain.
   */
  public void onConfigurationUpdate(Serializable dcComMessage) {
    // This type check only gates the debug log; the task below is queued for every message, and
    // the real filtering runs on the update thread.
    if (dcComMessage instanceof DomainUpdateMessage
        || dcComMessage instanceof CloudEnvUpdatedMessage
        || dcComMessage instanceof CloudClientUpdatedMessage) {
      log.debug("onConfigurationUpdate: dcComMessage={}", dcComMessage);
    }
    // Because the executor has one thread, this task sees cloudEnvCfg after every earlier queued
    // update or reload has finished.
    configUpdateThread.execute(() -> {
      if (isDomainCloudEnvChanged(dcComMessage, this.domainId)
          || isCloudEnvConfigChanged(dcComMessage, this.domainId, this.cloudEnvCfg)) {
        try {
          long jitter = ThreadLocalRandom.current().nextLong(jitterOrigin, jitterBound);
          log.debug("Jitter for CloudEnvConfig update is {} ms", jitter);
          // The sleep holds the only worker, so later tasks, reloadConfiguration included, wait
          // until the delay ends.
          Thread.sleep(jitter);
          this.cloudEnvCfg = readConfiguration(this.cloudEnvCfg.access);
        } catch (InterruptedException e) {
          log.info("CloudEnvConfig update thread for domainId={} was interrupted", this.domainId, e);
          // Restores the interrupt flag after the sleep is cut short; the configuration is not
          // re-read.
          Thread.currentThread().interrupt();
        }
      }
    });
  }

  /**
   * Reloads the configuration on the update thread and waits for the result.
   */
  public CloudAccessConfig reloadConfiguration() throws InterruptedException, ExecutionException {
    // Blocks the caller until this task and all tasks queued before it have run; an exception from
    // readConfiguration surfaces as ExecutionException.
    return configUpdateThread.submit(() -> this.cloudEnvCfg = readConfiguration(this.cloudEnvCfg.access))
        .get().access;
  }

  private static boolean isCloudEnvConfigChanged(Serializable dcComMessage, Long domainId, CloudEnvConfig cloudEnvCfg) {
    boolean haveChanges = false;
    if (dcComMessage instanceof CloudEnvUpdatedMessage) {
      haveChanges = isCloudEnvConfigChanged((CloudEnvUpdatedMessage) dcComMessage, cloudEnvCfg);
      if (haveChanges) {
        log.info("Mark for invalidation of CloudEnv for domainId={}", domainId);
      }
    } else if (dcComMessage instanceof CloudClientUpdatedMessage) {
      haveChanges = isCredentialsChanged((CloudClientUpdatedMessage) dcComMessage, cloudEnvCfg);
      if (haveChanges) {
        log.info("Mark for invalidation of CloudCredentials for domainId={}", domainId);
      }
    }
    return haveChanges;
  }

  private static boolean isDomainCloudEnvChanged(Serializable dcComMessage, Long domainId) {
    boolean haveChanges = false;
    if (dcComMessage instanceof DomainUpdateMessage) {
      DomainUpdateMessage domainUpdateMessage = (DomainUpdateMessage) dcComMessage;
      haveChanges = isDomainCloudEnvChanged(domainUpdateMessage, domainId);
      if (haveChanges) {
        log.info("Mark for invalidation relationship with CloudConf of domainId {}", domainId);
      }
    }
    return haveChanges;
  }

  private static boolean isCloudEnvConfigChanged(CloudEnvUpdatedMessage msg, CloudEnvConfig cfg) {
    // True when any updated entry has the current env id; findFirst with a null check works like
    // anyMatch.
    return msg.getChanges().getUpdated().stream()
        .filter(x -> x.getCloudEnvId() == cfg.getEnvId()).findFirst().orElse(null)
        != null;
  }

  /**
   * Removed and updated entries must match both the env id and the client id, while created
   * entries match on the env id alone.
   */
  private static boolean isCredentialsChanged(CloudClientUpdatedMessage msg, CloudEnvConfig cfg) {
    return msg.getChanges().getRemoved().stream()
        .anyMatch(x -> (x.getCloudEnvId() == cfg.getEnvId()) && (x.getCloudClientId() == cfg.getClientId()))
        || msg.getChanges().getUpdated().stream()
        .anyMatch(x -> (x.getCloudEnvId() == cfg.getEnvId()) && (x.getCloudClientId() == cfg.getClientId()))
        || msg.getChanges().getCreated().stream()
        .anyMatch(x -> (x.getCloudEnvId() == cfg.getEnvId()));
  }

  private static boolean isDomainCloudEnvChanged(DomainUpdateMessage msg, Long domainId) {
    // Objects.equals lets a null domain id on either side compare without throwing.
    return Objects.equals(msg.getDomainId(), domainId)
        && msg.isAttributeChanged(DomainUpdateMessage.DomainAttribute.CLOUD_ENVIRONMENT);
  }

  private static ExecutorService newSingleThreadExecutor(ThreadFactory threadFactory) {
    // With no core threads and an unbounded queue, the pool never starts more than one worker, so
    // tasks run one at a time in submission order.
    return new ThreadPoolExecutor(0, 1,
        CONFIG_THREAD_TIMEOUT, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), threadFactory);
  }


}
