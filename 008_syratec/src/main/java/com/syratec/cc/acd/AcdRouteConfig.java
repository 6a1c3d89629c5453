/*
 * Holds the routing settings for one ACD task: queue timeouts for the normal, busy and unavailable
 * cases, a dial timeout, the target skills or agent, the transfer algorithm, optional voicemail,
 * announcement and callback configs, option flags, and the task types allowed to interrupt it. The
 * constructor is package-private, so code outside the package gets instances through builder(), or
 * through builder(that) to start from an existing config. Most fields are final; only
 * placeholderTimeout and the interruptsBy set change after construction, through their setters.
 * Lombok @Data supplies equals, hashCode and toString, and accessors for fields that have none
 * here.
 */
package com.syratec.cc.acd;

import com.syratec.cc.acd.impl.AnnConfig;
import com.syratec.cc.acd.impl.CcrConfig;
import com.syratec.cc.acd.impl.VMTransfConfig;
import com.google.common.collect.ImmutableList;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.Data;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Data
public class AcdRouteConfig implements Serializable {
  public static final int INFINITE_TIMEOUT = Integer.MAX_VALUE;

  /**
   * 20000 ms, which is 20 seconds.
   */
  public static final int DEFAULT_DIAL_TIMEOUT_MSEC = 20000;

  /**
   * Flags kept in the options EnumSet and read through isPlaceOnBreakIfNoAnswer, isIgnorePresence,
   * isIgnoreFiltering and dontWaitIfBusy.
   */
  public enum Option {
    PLACE_ON_BREAK_IF_NO_ANSWER,
    IGNORE_PRESENCE,
    IGNORE_FILTERING,
    DONT_WAIT_IF_BUSY /*no wait in queue if no free agents*/
  }

  private static final long serialVersionUID = 1L;

  /**
   * The three queue timeouts are compared by isRunTimeTimeoutResolution; the unavailable one is
   * read through getQueueTimeoutIfOffline.
   */
  private final int queueTimeout;
  private final int queueTimeoutIfBusy;
  private final int queueTimeoutIfUnavailable;
  private final int dialTimeout;
  /**
   * The only non-final timeout; setPlaceholderTimeout changes it on this instance after
   * construction.
   */
  private int placeholderTimeout;

  @NotNull private final EnumSet<Option> options;

  /**
   * Compared as a whole list against CCACDManager.DEFAULT_SKILL_IDS by isTargetAnyAgent.
   */
  @NotNull private final ImmutableList<Long> targetSkillIds;
  private final boolean targetSkillsEqual;

  @Nullable private final Long targetAgentId;

  @Nullable private final SkillTransferAlgorithm algorithm;

  @Nullable private final VMTransfConfig vmlConfig;
  @Nullable private final AnnConfig annConfig;
  @Nullable private final CcrConfig ccrConfig;

  /**
   * Starts empty and is filled from the constructor argument, so the caller's set is never kept;
   * setInterruptsBy edits it afterwards.
   */
  private final Set<AcdTaskType> interruptsBy = new HashSet<>();

  AcdRouteConfig(
      int queueTimeout,
      int queueTimeoutIfBusy,
      int queueTimeoutIfUnavailable,
      int dialTimeout,
      int placeholderTimeout,
      @NotNull ImmutableList<Long> targetSkillIds,
      boolean targetSkillsEqual,
      @Nullable Long targetAgentId,
      @Nullable VMTransfConfig vmlConfig,
      @Nullable SkillTransferAlgorithm algorithm,
      @Nullable AnnConfig annConfig,
      @Nullable CcrConfig ccrConfig,
      @NotNull Set<Option> options,
      Set<AcdTaskType> interruptsBy) {
    this.queueTimeout = queueTimeout;
    this.queueTimeoutIfBusy = queueTimeoutIfBusy;
    this.queueTimeoutIfUnavailable = queueTimeoutIfUnavailable;
    this.dialTimeout = dialTimeout;
    this.placeholderTimeout = placeholderTimeout;
    this.targetSkillIds = targetSkillIds;
    this.targetSkillsEqual = targetSkillsEqual;
    this.targetAgentId = targetAgentId;
    this.vmlConfig = vmlConfig;
    this.algorithm = algorithm;
    // EnumSet.copyOf throws IllegalArgumentException for an empty collection that is not itself an
    // EnumSet, so an empty options set must be passed as an EnumSet.
    this.options = EnumSet.copyOf(options);
    this.annConfig = annConfig;
    this.ccrConfig = ccrConfig;
    // interruptsBy is the only argument checked for null; the null check comes before addAll,
    // which would otherwise fail on it.
    if (null == interruptsBy) {
      throw new IllegalArgumentException("interruptsBy == null");
    }
    this.interruptsBy.addAll(interruptsBy);
  }

  public static AcdRouteBuilder builder() {
    return new AcdRouteBuilder();
  }

  /**
   * Returns a builder already loaded with every value of that config, so a variant can be built by
   * changing only some fields.
   */
  public static AcdRouteBuilder builder(@NotNull AcdRouteConfig that) {
    return new AcdRouteBuilder().setTo(that);
  }

  @Nullable
  public AnnConfig getAnnConfig() {
    return annConfig;
  }

  @Nullable
  public CcrConfig getCcrConfig() {
    return ccrConfig;
  }

  @Nullable
  public VMTransfConfig getVmlConfig() {
    return vmlConfig;
  }

  @Nullable
  public Long getTargetAgentId() {
    return targetAgentId;
  }

  @NotNull
  public List<Long> getTargetSkillIds() {
    return targetSkillIds;
  }

  public boolean areTargetSkillsEqual() {
    return targetSkillsEqual;
  }

  /**
   * True only when the skill list equals the default one element by element and in order; a list
   * holding the same ids in another order gives false.
   */
  public boolean isTargetAnyAgent() {
    return targetSkillIds.equals(CCACDManager.DEFAULT_SKILL_IDS);
  }

  public boolean isTargetAgent() {
    return targetAgentId != null;
  }

  /**
   * The three digit getters read from annConfig and return null when no announcement config is
   * set.
   */
  public Character getTerminationDigit() {
    return annConfig != null ? annConfig.getTerminationDigit() : null;
  }

  public Character getCallbackDigit() {
    return annConfig != null ? annConfig.getCallbackDigit() : null;
  }

  public Character getVoicemailDigit() {
    return annConfig != null ? annConfig.getVoicemailDigit() : null;
  }

  @Nullable
  public SkillTransferAlgorithm getAlgorithm() {
    return algorithm;
  }

  public boolean isPlaceOnBreakIfNoAnswer() {
    return options.contains(Option.PLACE_ON_BREAK_IF_NO_ANSWER);
  }

  public boolean isIgnorePresence() {
    return options.contains(Option.IGNORE_PRESENCE);
  }

  public boolean isIgnoreFiltering() {
    return options.contains(Option.IGNORE_FILTERING);
  }

  public boolean dontWaitIfBusy() {
    return options.contains(Option.DONT_WAIT_IF_BUSY);
  }

  @NotNull
  public Set<Option> getOptions() {
    return options;
  }

  public int getQueueTimeout() {
    return queueTimeout;
  }

  public int getQueueTimeoutIfBusy() {
    return queueTimeoutIfBusy;
  }

  public int getQueueTimeoutIfOffline() {
    return queueTimeoutIfUnavailable;
  }

  public int getDialTimeout() {
    return dialTimeout;
  }

  public int getPlaceholderTimeout() {
    return placeholderTimeout;
  }

  /**
   * True when either fallback timeout differs from queueTimeout: with 60000, 60000 and 30000 it is
   * true; with all three at 60000 it is false.
   */
  public boolean isRunTimeTimeoutResolution() {
    return queueTimeout != queueTimeoutIfBusy || queueTimeout != queueTimeoutIfUnavailable;
  }

  /**
   * Needs both a voicemail config and its timeout flag; a null config gives false.
   */
  public boolean isRecordVoicemailOnTimeout() {
    return vmlConfig != null && vmlConfig.isTimeoutEnabled();
  }

  public boolean isStartCallbackConfirmationOnTimeout() {
    return ccrConfig != null && ccrConfig.isTimeoutEnabled();
  }

  public void setPlaceholderTimeout(int placeholderTimeout) {
    this.placeholderTimeout = placeholderTimeout;
  }

  public boolean isInterruptsBy(AcdTaskType acdTaskType) {
    return interruptsBy.contains(acdTaskType);
  }

  /**
   * true adds the type and false removes it; adding a type already present or removing one that is
   * absent leaves the set as it was.
   */
  public void setInterruptsBy(AcdTaskType acdTaskType, boolean value) {
    if (value) {
      this.interruptsBy.add(acdTaskType);
    } else {
      this.interruptsBy.remove(acdTaskType);
    }
  }
}
