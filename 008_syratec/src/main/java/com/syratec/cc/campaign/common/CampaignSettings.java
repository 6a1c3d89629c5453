/*
 * Holds one campaign's dialing settings as an immutable snapshot, created only through the nested
 * Builder because the all-arguments constructor is private. A builder is filled from a
 * PDCampaignValue, from an existing snapshot with from, or from either DomainConfig type, and then
 * build passes every builder field to that constructor. The campaign-level apply and the
 * domain-level apply overloads set disjoint fields, so they can be called in either order. from
 * sets all fields and overwrites anything set before it. Callers read flag bits through isSet, and
 * each collection getter returns a new ArrayList on every call.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.acd.SkillTransferAlgorithmTimeWindow;
import com.syratec.cc.acd.SkillTransferAlgorithmType;
import com.syratec.cc.conf.DomainConfig;
import com.syratec.cc.interfaces.IvrScriptLightValue;
import com.syratec.cc.interfaces.PDCampaignDispositionAttributeValue;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PDListStateValue;
import com.syratec.cc.interfaces.PromptValue;
import com.syratec.cc.interfaces.SkillGroupValue;
import com.syratec.cc.interfaces.StateDialingRule;
import com.syratec.cc.interfaces.TimeZoneAssignment;
import com.syratec.inf.interfaces.CampaignFlagsUtil;
import com.syratec.inf.interfaces.DNISValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Value object for campaign settings.
 */
@Getter
@EqualsAndHashCode
@ToString
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class CampaignSettings {
	
    private final Long id;
	private final String name;
    private final int mode;
    private final Long profileId;
    /**
     * flags and flags2 are read together. isSet passes both words with the bit number to
     * CampaignFlagsUtil, which decides how the bit is located.
     */
    private final long flags;
    private final long flags2;
    private final double line2Agent;
    private final int analyzeLevel;
    private final float monitorLevel;
    private final int numLines;
    private final long queueTimeout;
    private final long maxPreviewTime;
    private final long CRRT;
    private final String ivrSchedule;
    private final String dialerOpts;
    private final int answMachineWaitTime;
	private final PromptValue Prompt;
	private final PromptValue PromptForAnswerMachine;
	private final PromptValue PromptForQueueTimeout;
	private final IvrScriptLightValue IvrScriptForQueueTimeout;
	private final IvrScriptLightValue IvrScriptForAnswerMachine;
	
	private final SkillTransferAlgorithmType distributionAlgorithm;
	private final SkillTransferAlgorithmTimeWindow timeFrame;
	
    private final int maxNumVivrSessions;
    private final int maxNumUniversalWfSessions;
	
	private final String strategies;
	
    private final int dialingPriority;
    private final int dialingRatio;
    
    /**
     * These campaign-level values come from PDCampaignValue. The domain-level pair below is set
     * only by a DomainConfig apply or by from, so a builder fed only by apply(PDCampaignValue)
     * leaves that pair null.
     */
    private final TimeZoneAssignment timeZoneAssignment;
    private final StateDialingRule stateDialingRule;
    
    private final TimeZoneAssignment domainTimeZoneAssignment;
    private final StateDialingRule domainStateDialingRule;
    
    /**
     * These fields keep whatever Collection the builder received, without copying it, so later
     * changes to that collection show through the getters. The getters themselves hand out copies.
     */
    private final Collection<DNISValue> DNISs;
    private final Collection<IvrScriptLightValue> IvrScripts;
    private final Collection<SkillGroupValue> SkillGroups;
    private final Collection<PDListStateValue> PDListStates;
    private final Collection<PDCampaignDispositionAttributeValue> PDCampaignDispositionAttributes;

	/**
	 * Returns CampaignFlagsUtil's answer for this bit against both flag words. Bit numbering and
	 * meaning are defined there, not here.
	 */
	public boolean isSet(int bit) {
		return CampaignFlagsUtil.isSet(getFlags(), getFlags2(), bit);
	}
	
	/**
	 * Declaring this getter stops Lombok from generating its own. It copies into a new ArrayList
	 * on each call, so a caller may modify the result without changing this object. It throws
	 * NullPointerException if DNISs was never set in the builder.
	 */
	public List<DNISValue>  getDNISs() {
		return new ArrayList<>(DNISs);
	}
	
	/**
	 * This getter and the three below follow the same rule as getDNISs: a fresh List on each call,
	 * even though the field is stored as a Collection.
	 */
	public List<IvrScriptLightValue> getIvrScripts() {
		return new ArrayList<>(IvrScripts);
	}
	
	public List<SkillGroupValue> getSkillGroups() {
		return new ArrayList<>(SkillGroups);
	}
	
	public List<PDListStateValue> getPDListStates() {
		return new ArrayList<>(PDListStates);
	}
	
	public List<PDCampaignDispositionAttributeValue> getPDCampaignDispositionAttributes() {
		return new ArrayList<>(PDCampaignDispositionAttributes);
	}
	
	/**
	 * Each call starts a new builder in which primitive fields are zero and references are null.
	 * Builder's no-argument constructor is private, so this is the only way to get one.
	 */
	public static Builder builder() {
		return new Builder();
	}
	
	
	/**
	 * Each setter stores its value and returns this so calls can chain. Nothing is validated
	 * before build, so an unset field reaches the settings as 0, 0.0 or null. One builder can be
	 * built more than once, and every result shares the collection references it holds.
	 */
	@NoArgsConstructor(access = AccessLevel.PRIVATE)
	public static final class Builder {
		
	    private Long id;
		private String name;
	    private int mode;
	    private Long profileId;
	    private long flags;
	    private long flags2;
	    private double line2Agent;
	    private int analyzeLevel;
	    private float monitorLevel;
	    private int numLines;
	    private long queueTimeout;
	    private long maxPreviewTime;
	    private long CRRT;
	    private String ivrSchedule;
	    private String dialerOpts;
	    private int answMachineWaitTime;
		private PromptValue Prompt;
		private PromptValue PromptForAnswerMachine;
		private PromptValue PromptForQueueTimeout;
		private IvrScriptLightValue IvrScriptForQueueTimeout;
		private IvrScriptLightValue IvrScriptForAnswerMachine;
		
		private SkillTransferAlgorithmType distributionAlgorithm;
		private SkillTransferAlgorithmTimeWindow timeFrame;

        private int maxNumVivrSessions;
        private int maxNumUniversalWfSessions;

		private String strategies;
		
	    private int dialingPriority;
	    private int dialingRatio;
	    
	    private TimeZoneAssignment timeZoneAssignment;
	    private StateDialingRule stateDialingRule;
	    
	    private TimeZoneAssignment domainTimeZoneAssignment;
	    private StateDialingRule domainStateDialingRule;
	    
	    /**
	     * The setters keep the caller's collection by reference, and build passes it on unchanged.
	     */
	    private Collection<DNISValue> DNISs;
	    private Collection<IvrScriptLightValue> IvrScripts;
	    private Collection<SkillGroupValue> SkillGroups;
	    private Collection<PDListStateValue> PDListStates;
	    private Collection<PDCampaignDispositionAttributeValue> PDCampaignDispositionAttributes;
	    
		public Builder id(Long id) {
			this.id = id;
			return this;
		}

		public Builder name(String name) {
			this.name = name;
			return this;
		}

		public Builder mode(int mode) {
			this.mode = mode;
			return this;
		}

		public Builder profileId(Long profileId) {
			this.profileId = profileId;
			return this;
		}

		public Builder flags(long flags) {
			this.flags = flags;
			return this;
		}

		public Builder flags2(long flags2) {
			this.flags2 = flags2;
			return this;
		}

		public Builder line2Agent(double line2Agent) {
			this.line2Agent = line2Agent;
			return this;
		}

		public Builder analyzeLevel(int analyzeLevel) {
			this.analyzeLevel = analyzeLevel;
			return this;
		}

		public Builder monitorLevel(float monitorLevel) {
			this.monitorLevel = monitorLevel;
			return this;
		}

		public Builder numLines(int numLines) {
			this.numLines = numLines;
			return this;
		}

		public Builder queueTimeout(long queueTimeout) {
			this.queueTimeout = queueTimeout;
			return this;
		}

		public Builder maxPreviewTime(long maxPreviewTime) {
			this.maxPreviewTime = maxPreviewTime;
			return this;
		}

		public Builder CRRT(long CRRT) {
			this.CRRT = CRRT;
			return this;
		}

		public Builder ivrSchedule(String ivrSchedule) {
			this.ivrSchedule = ivrSchedule;
			return this;
		}

		public Builder dialerOpts(String dialerOpts) {
			this.dialerOpts = dialerOpts;
			return this;
		}

		public Builder answMachineWaitTime(int answMachineWaitTime) {
			this.answMachineWaitTime = answMachineWaitTime;
			return this;
		}

		public Builder Prompt(PromptValue Prompt) {
			this.Prompt = Prompt;
			return this;
		}

		public Builder PromptForAnswerMachine(PromptValue PromptForAnswerMachine) {
			this.PromptForAnswerMachine = PromptForAnswerMachine;
			return this;
		}

		public Builder PromptForQueueTimeout(PromptValue PromptForQueueTimeout) {
			this.PromptForQueueTimeout = PromptForQueueTimeout;
			return this;
		}

		public Builder IvrScriptForQueueTimeout(IvrScriptLightValue IvrScriptForQueueTimeout) {
			this.IvrScriptForQueueTimeout = IvrScriptForQueueTimeout;
			return this;
		}

		public Builder IvrScriptForAnswerMachine(IvrScriptLightValue IvrScriptForAnswerMachine) {
			this.IvrScriptForAnswerMachine = IvrScriptForAnswerMachine;
			return this;
		}

		public Builder distributionAlgorithm(SkillTransferAlgorithmType distributionAlgorithm) {
			this.distributionAlgorithm = distributionAlgorithm;
			return this;
		}

		public Builder timeFrame(SkillTransferAlgorithmTimeWindow timeFrame) {
			this.timeFrame = timeFrame;
			return this;
		}

        public Builder maxNumVivrSessions(int maxNumVivrSessions) {
            this.maxNumVivrSessions = maxNumVivrSessions;
            return this;
        }

        public Builder maxNumUniversalWfSessions(int maxNumUniversalWfSessions) {
            this.maxNumUniversalWfSessions = maxNumUniversalWfSessions;
            return this;
        }

		public Builder strategies(String strategies) {
			this.strategies = strategies;
			return this;
		}

		public Builder dialingPriority(int dialingPriority) {
			this.dialingPriority = dialingPriority;
			return this;
		}

		public Builder dialingRatio(int dialingRatio) {
			this.dialingRatio = dialingRatio;
			return this;
		}

		public Builder timeZoneAssignment(TimeZoneAssignment timeZoneAssignment) {
			this.timeZoneAssignment = timeZoneAssignment;
			return this;
		}

		public Builder stateDialingRule(StateDialingRule stateDialingRule) {
			this.stateDialingRule = stateDialingRule;
			return this;
		}

		public Builder domainTimeZoneAssignment(TimeZoneAssignment domainTimeZoneAssignment) {
			this.domainTimeZoneAssignment = domainTimeZoneAssignment;
			return this;
		}

		public Builder domainStateDialingRule(StateDialingRule domainStateDialingRule) {
			this.domainStateDialingRule = domainStateDialingRule;
			return this;
		}

		public Builder DNISs(Collection<DNISValue> DNISs) {
			this.DNISs = DNISs;
			return this;
		}

		public Builder IvrScripts(Collection<IvrScriptLightValue> IvrScripts) {
			this.IvrScripts = IvrScripts;
			return this;
		}

		public Builder SkillGroups(Collection<SkillGroupValue> SkillGroups) {
			this.SkillGroups = SkillGroups;
			return this;
		}

		public Builder PDListStates(Collection<PDListStateValue> PDListStates) {
			this.PDListStates = PDListStates;
			return this;
		}

		public Builder PDCampaignDispositionAttributes(
				Collection<PDCampaignDispositionAttributeValue> PDCampaignDispositionAttributes) {
			this.PDCampaignDispositionAttributes = PDCampaignDispositionAttributes;
			return this;
		}
		
		/**
		 * Copies every campaign-level field from the value object but neither domain field, so
		 * calling apply(DomainConfig) before or after gives the same result. The five
		 * collection-valued results pass through Arrays.asList, which yields fixed-size lists. The
		 * outer getters copy them into ArrayLists, so callers never receive the fixed-size list.
		 */
		public Builder apply(PDCampaignValue value) {
			return id(value.getId())
			.name(value.getName())
			.mode(value.getMode())
			.profileId(value.getProfileId())
			.flags(value.getFlags())
			.flags2(value.getFlags2())
			.line2Agent(value.getLine2Agent())
			.analyzeLevel(value.getAnalyzeLevel())
			.monitorLevel(value.getMonitorLevel())
			.numLines(value.getNumLines())
			.queueTimeout(value.getQueueTimeout())
			.maxPreviewTime(value.getMaxPreviewTime())
			.CRRT(value.getCRRT())
			.ivrSchedule(value.getIvrSchedule())
			.dialerOpts(value.getDialerOpts())
			.answMachineWaitTime(value.getAnswMachineWaitTime())
			.Prompt(value.getPrompt())
			.PromptForAnswerMachine(value.getPromptForAnswerMachine())
			.PromptForQueueTimeout(value.getPromptForQueueTimeout())
			.IvrScriptForQueueTimeout(value.getIvrScriptForQueueTimeout())
			.IvrScriptForAnswerMachine(value.getIvrScriptForAnswerMachine())
			.distributionAlgorithm(value.getDistributionAlgorithm())
			.timeFrame(value.getTimeFrame())
			.maxNumVivrSessions(value.getMaxNumVivrSessions())
			.maxNumUniversalWfSessions(value.getMaxNumUniversalWfSessions())
			.strategies(value.getStrategies())
			.dialingPriority(value.getDialingPriority())
			.dialingRatio(value.getDialingRatio())
			.timeZoneAssignment(value.getTimeZoneAssignment())
			.stateDialingRule(value.getStateDialingRule())
			.DNISs(Arrays.asList(value.getDNISs()))
			.IvrScripts(Arrays.asList(value.getIvrScripts()))
			.SkillGroups(Arrays.asList(value.getSkillGroups()))
			.PDListStates(Arrays.asList(value.getPDListStates()))
			.PDCampaignDispositionAttributes(Arrays.asList(value.getPDCampaignDispositionAttributes()));
		}
		
		/**
		 * Copies every field of an existing snapshot, including the domain pair, so a caller can
		 * change a few values and build a variant. Collections come through the outer getters, so
		 * the builder holds fresh ArrayLists and the new snapshot shares no list with other. The
		 * element objects themselves are shared. Setters called before from are overwritten, and
		 * setters called after it take effect.
		 */
		public Builder from(CampaignSettings other) {
			return id(other.getId())
			.name(other.getName())
			.mode(other.getMode())
			.profileId(other.getProfileId())
			.flags(other.getFlags())
			.flags2(other.getFlags2())
			.line2Agent(other.getLine2Agent())
			.analyzeLevel(other.getAnalyzeLevel())
			.monitorLevel(other.getMonitorLevel())
			.numLines(other.getNumLines())
			.queueTimeout(other.getQueueTimeout())
			.maxPreviewTime(other.getMaxPreviewTime())
			.CRRT(other.getCRRT())
			.ivrSchedule(other.getIvrSchedule())
			.dialerOpts(other.getDialerOpts())
			.answMachineWaitTime(other.getAnswMachineWaitTime())
			.Prompt(other.getPrompt())
			.PromptForAnswerMachine(other.getPromptForAnswerMachine())
			.PromptForQueueTimeout(other.getPromptForQueueTimeout())
			.IvrScriptForQueueTimeout(other.getIvrScriptForQueueTimeout())
			.IvrScriptForAnswerMachine(other.getIvrScriptForAnswerMachine())
			.distributionAlgorithm(other.getDistributionAlgorithm())
			.timeFrame(other.getTimeFrame())
			.maxNumVivrSessions(other.getMaxNumVivrSessions())
			.maxNumUniversalWfSessions(other.getMaxNumUniversalWfSessions())
			.strategies(other.getStrategies())
			.dialingPriority(other.getDialingPriority())
			.dialingRatio(other.getDialingRatio())
			.timeZoneAssignment(other.getTimeZoneAssignment())
			.stateDialingRule(other.getStateDialingRule())
			.domainTimeZoneAssignment(other.getDomainTimeZoneAssignment())
			.domainStateDialingRule(other.getDomainStateDialingRule())
			.DNISs(other.getDNISs())
			.IvrScripts(other.getIvrScripts())
			.SkillGroups(other.getSkillGroups())
			.PDListStates(other.getPDListStates())
			.PDCampaignDispositionAttributes(other.getPDCampaignDispositionAttributes());
		}
		
		/**
		 * Sets only the two domain-level fields and leaves all campaign values as they are. A null
		 * returned by either getter is stored as is.
		 */
		public Builder apply(DomainConfig cfg) {
			return domainStateDialingRule(cfg.getStateDialingRule())
					.domainTimeZoneAssignment(cfg.getTimeZoneAssignment());
		}

		/**
		 * The same two domain-level fields, read from the configuration manager's domain config.
		 */
		public Builder apply(com.syratec.cc.utils.DomainConfig cfg) {
			// This body matches the conf.DomainConfig overload, so both give the same builder
			// state for equal getter results. If one overload starts copying another field, the
			// other must copy it too for that to stay true.
			return domainStateDialingRule(cfg.getStateDialingRule())
					.domainTimeZoneAssignment(cfg.getTimeZoneAssignment());
		}

		/**
		 * Passes every builder field to the private constructor in declaration order, with no
		 * checks. The builder stays usable, so a second build gives an equal but separate object
		 * that shares the same collection references.
		 */
		public CampaignSettings build() {
			return new CampaignSettings(id, name, mode, profileId, flags, flags2, line2Agent, analyzeLevel,
					monitorLevel, numLines, queueTimeout, maxPreviewTime, CRRT, ivrSchedule, dialerOpts,
					answMachineWaitTime, Prompt, PromptForAnswerMachine, PromptForQueueTimeout,
					IvrScriptForQueueTimeout, IvrScriptForAnswerMachine, distributionAlgorithm, timeFrame, maxNumVivrSessions,
					maxNumUniversalWfSessions, strategies, dialingPriority, dialingRatio, timeZoneAssignment, stateDialingRule,
					domainTimeZoneAssignment, domainStateDialingRule, DNISs, IvrScripts, SkillGroups, PDListStates,
					PDCampaignDispositionAttributes);
		}

	}
	
}
