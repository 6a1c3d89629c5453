/*
 * Keeps a per-server, per-license-type count of licenses in use across several instances. The
 * count lives in one Aerospike record whose single bin holds JSON mapping each instance id to its
 * counter and last update time. acquire, release and audit take the shared access lock, then run a
 * read-modify-write step through AerospikeUtil.execute, which reruns the whole step when the
 * generation-checked write loses a race. Each step reads the record, remembers its generation,
 * edits this instance's entry and writes it back; currentValue changes only after the write
 * returns.
 */
package com.syratec.tts.aerospike;

import com.aerospike.client.Bin;
import com.aerospike.client.IAerospikeClient;
import com.aerospike.client.Key;
import com.aerospike.client.Record;
import com.aerospike.client.policy.GenerationPolicy;
import com.aerospike.client.policy.Policy;
import com.aerospike.client.policy.WritePolicy;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syratec.tts.BaseLicenseManager;
import com.syratec.tts.TtsDBConnectionProperties;
import com.syratec.tts.TtsLicenseType;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AerospikeLicenseManager extends BaseLicenseManager {

  private static final Logger log = LoggerFactory.getLogger(AerospikeLicenseManager.class);
  private static final String SET_NAME = "TTSLicense";
  static final String USAGE_FIELD = "licenses";
  /**
   * Entries not updated within this span count as gone; used when the configured counter TTL is
   * null or not positive.
   */
  private static final Duration DEFAULT_COUNTER_TTL = Duration.ofMinutes(10);
  /**
   * Record expiration in seconds (3600), used when no positive record TTL is configured.
   */
  private static final long DEFAULT_SERVER_RECORD_TTL = TimeUnit.HOURS.toSeconds(1);

  private static final ObjectMapper MAPPER = new ObjectMapper();

  private final IAerospikeClient client;
  private final Key key;
  private final WritePolicy optimisticLockWrite;
  private final Policy readPolicy;
  private final Long serverId;
  private final String instanceId;
  private final Duration counterTtl;

  public AerospikeLicenseManager(Long serverId, TtsLicenseType licenseType,
                                 IAerospikeClient client, String instanceId, TtsDBConnectionProperties properties) {
    super(serverId, licenseType);

    this.client = client;
    this.serverId = serverId;
    this.instanceId = instanceId;

    // Configured seconds become a Duration, e.g. 30 gives 30 seconds; null, 0 or a negative value
    // falls back to ten minutes.
    this.counterTtl = Optional.ofNullable(properties.getCounterTtl())
        .filter(value -> value > 0)
        .map(Duration::ofSeconds)
        .orElse(DEFAULT_COUNTER_TTL);

    // A prefix "dev_" gives the set "dev_TTSLicense"; the key joins server id and license type, so
    // all instances of one server and type share a record.
    String setName = String.join("", Optional.ofNullable(properties.getTablePrefix())
        .orElse(""), SET_NAME);
    String keyStr = serverId + "_" + licenseType;
    this.key = new Key(properties.getNamespace(), setName, keyStr);


    this.readPolicy = new Policy();
    this.readPolicy.timeout = properties.getReadTimeout();


    this.optimisticLockWrite = new WritePolicy();
    // The write succeeds only if the record generation still equals the one just read; otherwise
    // the server rejects it and AerospikeUtil.execute reruns the read and edit.
    this.optimisticLockWrite.generationPolicy = GenerationPolicy.EXPECT_GEN_EQUAL;
    this.optimisticLockWrite.expiration = Optional.ofNullable(properties.getRecordTtl())
        .filter(value -> value > 0)
        .orElse(DEFAULT_SERVER_RECORD_TTL).intValue();
  }

  @Override
  public boolean acquire() {
    boolean licenseAcquired = false;
    accessLock.lock();
    try {
      // A full local count never touches the database; a null result from execute counts as not
      // acquired.
      if (currentValue >= maxValue) {
        licenseAcquired = false;
      } else {
        licenseAcquired = Optional.ofNullable(AerospikeUtil.execute(this::acquireOrDie))
            .orElse(false);
      }
    } finally {
      accessLock.unlock();
    }

    log.trace("{}:{}: acquire result: {}", serverId, licenseType, licenseAcquired);
    if (licenseAcquired) {
      fireEvent(listener -> listener.onLicenseAcquired(serverId, licenseType));
    }
    return licenseAcquired;
  }

  @Override
  public void release() {
    Boolean licenseReleased = false;
    accessLock.lock();
    try {
      licenseReleased = AerospikeUtil.execute(this::releaseOrDie);
      // When the remote step gave no result at all, the local count is still lowered if positive;
      // a false result leaves it as it is.
      if (licenseReleased == null && currentValue > 0) {
        currentValue--;
        licenseReleased = true;
      }
    } finally {
      accessLock.unlock();
    }
    log.trace("{}:{}: release result: {}", serverId, licenseType, licenseReleased);
    if (Boolean.TRUE.equals(licenseReleased)) {
      fireEvent(listener -> listener.onLicenseReleased(serverId, licenseType));
    }
  }

  @Override
  public void audit() {
    accessLock.lock();
    try {
      AerospikeUtil.execute(this::auditOrDie);
    } finally {
      accessLock.unlock();
    }
  }

  private boolean acquireOrDie() {
    ServerRecord record = removeExpiredObjects(readUsageRecord());
    // Sums all live counters, this instance's included, since removeExpiredObjects just set it to
    // currentValue. With maxValue 5, this instance at 2 and another at 3, usage is 5 and the
    // request is refused.
    long usage = record.getUsage().values().stream().map(item -> item.getCounter())
        .reduce(0L, (acc, value) -> acc + value);
    if (usage >= maxValue) {
      return false;
    }
    long newCurrentValue = currentValue + 1;
    record.getUsage().get(instanceId).setCounter(newCurrentValue);

    writeUsageRecord(record);
    currentValue = newCurrentValue;
    return true;
  }

  private boolean releaseOrDie() {
    // Unlike acquire, stale entries are not pruned here; only this instance's entry is lowered.
    ServerRecord record = readUsageRecord();
    if (currentValue <= 0) {
      return false;
    }
    long newCurrentValue = currentValue - 1;
    record.getUsage().get(instanceId).setCounter(newCurrentValue);

    writeUsageRecord(record);
    currentValue = newCurrentValue;
    return true;
  }

  private void auditOrDie() {
    // Rewriting the pruned record refreshes this instance's timestamp and drops stale entries for
    // everyone.
    ServerRecord record = removeExpiredObjects(readUsageRecord());
    writeUsageRecord(record);
  }

  private ServerRecord removeExpiredObjects(ServerRecord record) {
    Map<String, ServerUsage> usage = record.getUsage().entrySet().stream()
        .filter(entry -> {
          // Stored timestamps are the local clock read as UTC, matching LocalDateTime.now(). With
          // a ten-minute TTL, an entry updated eleven minutes ago is dropped.
          LocalDateTime updateTimestamp = LocalDateTime.ofEpochSecond(entry.getValue().getUpdateTs(),
              0, ZoneOffset.UTC);
          return Duration.between(updateTimestamp, LocalDateTime.now())
              .compareTo(counterTtl) <= 0;
        })
        .collect(Collectors.toMap(entry -> entry.getKey(), entry -> entry.getValue()));
    if (!usage.containsKey(instanceId)) {
      ServerUsage instanceUsage = new ServerUsage();
      usage.put(instanceId, instanceUsage);
    }
    // The local count overwrites whatever counter the record held for this instance.
    usage.get(instanceId).setCounter(currentValue);
    record.setUsage(usage);
    return record;
  }

  private byte[] serializeValue(ServerRecord record) {
    try {
      return MAPPER.writeValueAsBytes(record);
    } catch (JsonProcessingException e) {
      log.error("Can't serialize record", e);
    }
    return new byte[0];
  }

  private ServerRecord allocateServerRecord() {
    ServerRecord data = new ServerRecord();
    ServerUsage instanceRecord = new ServerUsage();
    instanceRecord.setUpdateTs(LocalDateTime.now().toEpochSecond(ZoneOffset.UTC));
    data.setUsage(new HashMap<>());
    data.getUsage().put(instanceId, instanceRecord);
    return data;
  }

  private ServerRecord deserializeValue(Record record) {
    // A record without the usage bin is treated like a missing record and gets a map holding only
    // this instance.
    if (record.getValue(USAGE_FIELD) == null) {
      return allocateServerRecord();
    }
    try {
      return MAPPER.readValue((byte[]) record.getValue(USAGE_FIELD), ServerRecord.class);
    } catch (IOException e) {
      log.error("Can't deserialize record", e);
    }
    return null;
  }

  private ServerRecord readUsageRecord() {
    Record record = client.get(readPolicy, key);
    ServerRecord data = null;
    if (record == null) {
      data = allocateServerRecord();
      // Generation 0 is expected for a record that does not exist yet, so a write after another
      // instance has created it is rejected and retried.
      optimisticLockWrite.generation = 0;
    } else {
      data = deserializeValue(record);
      // The generation is held in the shared write policy, so each read and its write must stay
      // paired under accessLock.
      optimisticLockWrite.generation = record.generation;
    }
    return data;
  }

  private void writeUsageRecord(ServerRecord record) {
    // Every write refreshes this instance's timestamp, which keeps its entry from expiring.
    record.getUsage().get(instanceId).setUpdateTs(LocalDateTime.now().toEpochSecond(ZoneOffset.UTC));
    client.put(optimisticLockWrite, this.key,
        new Bin(USAGE_FIELD, serializeValue(record)));
  }


  @Data
  static class ServerRecord {

    private Map<String, ServerUsage> usage;

  }

  @Data
  static class ServerUsage {

    private long counter;
    /**
     * Seconds since the epoch, from the local clock read as UTC.
     */
    private long updateTs;

  }
}
