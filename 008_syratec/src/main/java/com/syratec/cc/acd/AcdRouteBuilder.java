package com.syratec.cc.acd;

import com.syratec.cc.acd.impl.AnnConfig;
import com.syratec.cc.acd.impl.CcrConfig;
import com.syratec.cc.acd.impl.VMTransfConfig;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

/**
 * A helper class to build instances of {@link AcdRouteConfig} using a sequence of configuration
 * operations (exposed in builder style).
 */
public final class AcdRouteBuilder {

    /**
     * Both option sets are created once and cleared or edited in place, never reassigned.
     */
    private final EnumSet<AcdRouteConfig.Option> routeOptions;
    private final EnumSet<AnnConfig.Option> annOptions;
    // Timeout settings
    private int queueTimeout;
    private int queueTimeoutIfBusy;
    private int queueTimeoutIfOffline;
    private int dialTimeout;
    private int callbackTimeout;
    // Destination
    @Nullable
    private Long targetAgentId;
    @Nullable
    private List<Long> targetSkillIds;
    private boolean targetSkillsEqual;
    // Digit handlers
    @Nullable
    private Character callbackDigit;
    @Nullable
    private Character terminationDigit;
    @Nullable
    private Character voicemailDigit;
    // Agent selection
    @Nullable
    private SkillTransferAlgorithm algorithm;
    // Voicemail & callback handling
    @Nullable
    private VMTransfConfig vmConfig;
    @Nullable
    private CcrConfig ccrConfig;
    // Announcements to be used
    @Nullable
    private List<AnnConfig.Announcement> prompts;
    @Nullable
    private Map<Integer, Long> ewtPrompts;

    /**
     * Created empty in the constructor and never reassigned, so its contents build up until
     * setInterruptsBy or setTo clears them.
     */
    private final Set<AcdTaskType> interruptsBy;

    /**
     * Constructs a new builder with defaults. By default dialing timeout is 20 sec and agents
     * are selected by the longest ready time.
     */
    public AcdRouteBuilder() {
        interruptsBy = new HashSet<>();
        // Settings to be initialized explicitly
        routeOptions = EnumSet.noneOf(AcdRouteConfig.Option.class);
        annOptions = EnumSet.noneOf(AnnConfig.Option.class);
        // Set defaults
        dialTimeout = 20000;
        // Integer.MAX_VALUE for each queue timeout means no practical limit until a setter narrows
        // it.
        queueTimeout = Integer.MAX_VALUE;
        queueTimeoutIfBusy = Integer.MAX_VALUE;
        queueTimeoutIfOffline = Integer.MAX_VALUE;
        callbackTimeout = 0;
        vmConfig = null;
        targetAgentId = null;
        // Starts as an empty list rather than null, so build can always copy it.
        targetSkillIds = ImmutableList.of();
        targetSkillsEqual = false;
        terminationDigit = null;
        callbackDigit = null;
        voicemailDigit = null;
        // An algorithm is preset, so a builder with no explicit target still names one.
        // setTargetAgent clears it to null.
        algorithm = new SkillTransferAlgorithm(SkillTransferAlgorithmType.LongestReadyTime,
                SkillTransferAlgorithmTimeWindow.E15minutes);
        prompts = null;
        ewtPrompts = null;
    }

    /**
     * Resets builder settings by the ones ({@code that}) provided.
     *
     * @param that an ACD route configuration
     * @return the builder
     */
    public AcdRouteBuilder setTo(@NotNull AcdRouteConfig that) {
        // Reset
        routeOptions.clear();
        annOptions.clear();
        // Reset implicitly
        queueTimeout = that.getQueueTimeout();
        queueTimeoutIfBusy = that.getQueueTimeoutIfBusy();
        queueTimeoutIfOffline = that.getQueueTimeoutIfOffline();
        dialTimeout = that.getDialTimeout();
        callbackTimeout = that.getPlaceholderTimeout();
        targetAgentId = that.getTargetAgentId();
        targetSkillIds = that.getTargetSkillIds();
        targetSkillsEqual = that.isTargetSkillsEqual();
        terminationDigit = that.getTerminationDigit();
        callbackDigit = that.getCallbackDigit();
        voicemailDigit = that.getVoicemailDigit();
        algorithm = that.getAlgorithm();
        vmConfig = that.getVmlConfig();
        ccrConfig = that.getCcrConfig();
        if (that.getAnnConfig() == null) {
            prompts = null;
            ewtPrompts = null;
        } else {
            // Copies the announcements into a mutable list so that later
            // addFilePrompt/addEwtPrompt calls can append to it.
            prompts = Lists.newArrayList(that.getAnnConfig().getAnnouncements());
            annOptions.addAll(that.getAnnConfig().getOptions());
            // An empty EWT map is stored as null. build then passes a fresh empty map in its
            // place.
            ewtPrompts = !that.getAnnConfig().getEwtPrompts().isEmpty() ? that.getAnnConfig().getEwtPrompts() : null;
        }
        routeOptions.addAll(that.getOptions());

        // interrupters
        interruptsBy.clear();
        for (AcdTaskType acdTaskType : AcdTaskType.values()) {
            if (that.isInterruptsBy(acdTaskType)) {
                interruptsBy.add(acdTaskType);
            }
        }
        return this;
    }

    /**
     * Sets the interval to dial an agent. Only non-negative values are valid.
     *
     * @param dialTimeout interval to dial an agent
     * @return the builder
     */
    public AcdRouteBuilder setDialTimeout(int dialTimeout) {
        // Zero is accepted, and there is no upper bound.
        checkArgument(dialTimeout >= 0);
        this.dialTimeout = dialTimeout;
        return this;
    }

    /**
     * Sets an overall queue timeout uniformly for all agent busy-states.
     *
     * @param queueTimeout an queue timeout in milliseconds; must not be negative
     * @return the builder
     */
    public AcdRouteBuilder setQueueTimeout(int queueTimeout) {
        // Applies the same value to the available, busy and offline cases.
        return setQueueTimeout(queueTimeout, queueTimeout, queueTimeout);
    }

    /**
     * Sets a queue timeout depending on an agent's device state.
     *
     * @param queueTimeoutIfAvailable a queue timeout in milliseconds in the case when an agent is
     *                                available; must not be negative
     * @param queueTimeoutIfBusy      a queue timeout in milliseconds in the case when an agent is
     *                                busy; must not be negative
     * @param queueTimeoutIfOffline   a queue timeout in milliseconds in the case when an agent is
     *                                offline; must not be negative
     * @return the builder
     */
    public AcdRouteBuilder setQueueTimeout(
            int queueTimeoutIfAvailable, int queueTimeoutIfBusy, int queueTimeoutIfOffline) {
        // Validates all three values before assigning any, so a rejected call leaves every timeout
        // unchanged.
        checkArgument(queueTimeoutIfAvailable >= 0
                && queueTimeoutIfBusy >= 0
                && queueTimeoutIfOffline >= 0);
        queueTimeout = queueTimeoutIfAvailable;
        this.queueTimeoutIfBusy = queueTimeoutIfBusy;
        this.queueTimeoutIfOffline = queueTimeoutIfOffline;
        return this;
    }

    /**
     * Sets VM transfer settings to use.
     *
     * @param digit          a digit to redirect to VM (or {@code null} when a key press for VM is
     *                       disabled)
     * @param timeoutEnabled a flag to allow VM redirecting on timeout
     * @param agentId        an ID of the agent for VM transfer
     * @param skillId        an ID of the skill for VM transfer
     * @return the builder
     */
    public AcdRouteBuilder setVmlConfig(
            @Nullable Character digit,
            boolean timeoutEnabled,
            @Nullable Long agentId,
            @Nullable Long skillId
    ) {
        // At least one way into voicemail must exist: a key press or a timeout.
        checkArgument(digit != null || timeoutEnabled, "Neither digit nor timeout is specified");
        vmConfig = new VMTransfConfig(
                timeoutEnabled,
                agentId,
                skillId);
        // The digit is stored outside vmConfig because build passes it to AnnConfig. Any non-null
        // digit forces an AnnConfig to be created.
        voicemailDigit = digit;
        return this;
    }

    public AcdRouteBuilder resetVoicemailTransferConfig() {
        vmConfig = null;
        voicemailDigit = null;
        return this;
    }

    /**
     * Replaces the callback settings. An absent qcbVoicemailPrompt reaches CcrConfig as null. Both
     * timeouts must be strictly positive, unlike the dial and queue timeouts, which accept zero.
     */
    public AcdRouteBuilder setCallbackConfig(
            @NotNull Character digit,
            int callbackTimeout,
            int wait4DigitTimeout,
            @Nullable Long defaultPhoneCavId,
            @Nullable Long actualPhoneCavId,
            @NotNull String menuIntroPrompt,
            @NotNull String menuCodaPrompt,
            @NotNull String inputPrompt,
            @NotNull Optional<String> qcbVoicemailPrompt,
            @NotNull String confirmationPrompt,
            boolean allowInternational,
            boolean timeoutEnabled
    ) {
        // digit is declared @NotNull, so this check fails only when the digit is passed as null
        // and timeoutEnabled is false.
        checkArgument(timeoutEnabled || digit != null);
        checkArgument(callbackTimeout > 0, "Illegal callback timeout %s", callbackTimeout);
        checkArgument(wait4DigitTimeout > 0, "Illegal caller input timeout %s", wait4DigitTimeout);
        checkNotNull(menuIntroPrompt);
        checkNotNull(menuCodaPrompt);
        checkNotNull(inputPrompt);
        checkNotNull(confirmationPrompt);
        this.callbackDigit = digit;
        this.callbackTimeout = callbackTimeout;
        this.ccrConfig = new CcrConfig(
                wait4DigitTimeout,
                defaultPhoneCavId, actualPhoneCavId,
                menuIntroPrompt,
                menuCodaPrompt,
                inputPrompt,
                qcbVoicemailPrompt.orElse(null),
                confirmationPrompt,
                allowInternational,
                timeoutEnabled);
        return this;
    }

    public AcdRouteBuilder setCallbackTimeout(int callbackTimeout) {
        // Zero is reserved as the "no callback" value that resetCallbackConfig restores, so it is
        // rejected here.
        checkArgument(callbackTimeout > 0, "Illegal callback timeout %s", callbackTimeout);
        this.callbackTimeout = callbackTimeout;
        return this;
    }

    /**
     * Restores the constructor defaults for callback: no digit, zero timeout and no CcrConfig.
     */
    public AcdRouteBuilder resetCallbackConfig() {
        callbackDigit = null;
        callbackTimeout = 0;
        ccrConfig = null;
        return this;
    }

    /**
     * Targets any agent through CCACDManager.DEFAULT_SKILL_IDS instead of an explicit skill list.
     */
    public AcdRouteBuilder setTargetAnyAgent(@NotNull SkillTransferAlgorithm algorithm) {
        checkArgument(algorithm != null);
        targetAgentId = null;
        targetSkillIds = CCACDManager.DEFAULT_SKILL_IDS;
        this.algorithm = algorithm;
        return this;
    }

    /**
     * A direct agent target clears both the skills and the algorithm, so a config built after this
     * carries a null algorithm.
     */
    public AcdRouteBuilder setTargetAgent(@NotNull Long agentId) {
        checkArgument(agentId != null);
        targetAgentId = agentId;
        targetSkillIds = ImmutableList.of();
        algorithm = null;
        return this;
    }

    public AcdRouteBuilder setTargetSkill(@NotNull Collection<Long> skillIds,
                                          @NotNull SkillTransferAlgorithm algorithm,
                                          boolean targetSkillsEqual) {
        checkArgument(skillIds != null && !skillIds.isEmpty() && algorithm != null);
        // Copies the input first, so later changes to the caller's collection do not affect the
        // builder. Any duplicate ID is rejected.
        this.targetSkillIds = checkDuplicates(ImmutableList.copyOf(skillIds));
        targetAgentId = null;
        this.algorithm = algorithm;
        this.targetSkillsEqual = targetSkillsEqual;
        return this;
    }

    public AcdRouteBuilder setTargetSkill(@NotNull Collection<Long> skillIds, @NotNull SkillTransferAlgorithm algorithm) {
        return setTargetSkill(skillIds, algorithm, false);
    }

    public AcdRouteBuilder setTerminationDigit(@Nullable Character terminationDigit) {
        this.terminationDigit = terminationDigit;
        return this;
    }

    /**
     * Adds an audio prompt required for announcements.
     *
     * @param looped     a flag indicating whether to play the prompt the only time or until call
     *                   is redirected to an agent.
     * @param pause      a pause before proceeding with the next prompt; must not be negative
     * @param promptId   a prompt repository ID to be scheduled for announcements
     * @param promptName a name of the prompt
     * @param language   a language of the prompt
     * @return the builder
     */
    public AcdRouteBuilder addFilePrompt(boolean looped, int pause, @NotNull Long promptId,
                                         String promptName, String language) {
        checkArgument(pause >= 0 && promptId != null);
        // prompts is null until the first prompt is added. A null list is what lets build skip
        // AnnConfig altogether.
        if (prompts == null) {
            prompts = Lists.newArrayList();
        }
        prompts.add(new AnnConfig.Announcement(looped, pause,
                new AnnConfig.LocalizedPromptReference(promptId, promptName, language)));
        return this;
    }

    /**
     * Adds an EWT prompt required for announcements.
     *
     * @param looped a flag indicating whether to play the prompt the only time or until call
     *               is redirected to an agent.
     * @param pause  a pause before proceeding with the next prompt; must not be negative
     * @return the builder
     */
    public AcdRouteBuilder addEwtPrompt(boolean looped, int pause) {
        checkArgument(pause >= 0);
        if (prompts == null) {
            prompts = Lists.newArrayList();
        }
        // A null prompt reference marks this announcement as an EWT readout rather than a file.
        prompts.add(new AnnConfig.Announcement(looped, pause, null));
        return this;
    }

    /**
     * Resets all the prompts added so far.
     *
     * @return the builder
     */
    public AcdRouteBuilder clearPrompts() {
        prompts = null;
        return this;
    }

    /**
     * Sets EWT prompts. Caller gets EWT prompts as a reference to a particular entry in a map
     * of this parameter (a key).
     *
     * @param ewtPrompts a map of EWT prompts
     * @return the builder
     */
    public AcdRouteBuilder setEwtPrompts(@Nullable Map<Integer, Long> ewtPrompts) {
        // Stores a copy, so later changes to the caller's map do not reach the builder.
        this.ewtPrompts = null != ewtPrompts ? new HashMap<>(ewtPrompts) : null;
        return this;
    }

    /**
     * If true, an agent who is assigned to serve a task will go on break if has no events on it.
     * Be default is false.
     *
     * @param placeOnBreakIfNoAnswer if true agent goes on break, doesn't go on break otherwise
     * @return this for chaining
     */
    public AcdRouteBuilder setPlaceOnBreakIfNoAnswer(boolean placeOnBreakIfNoAnswer) {
        if (placeOnBreakIfNoAnswer) {
            routeOptions.add(AcdRouteConfig.Option.PLACE_ON_BREAK_IF_NO_ANSWER);
        } else {
            routeOptions.remove(AcdRouteConfig.Option.PLACE_ON_BREAK_IF_NO_ANSWER);
        }
        return this;
    }

    /**
     * If set to true, the digit buffer is cleared on a start of the route configuration.
     * Be default is false.
     *
     * @param clearDigitBuffer if true, the digit buffer is cleared
     * @return the builder
     */
    public AcdRouteBuilder setClearDigitBuffer(boolean clearDigitBuffer) {
        if (clearDigitBuffer) {
            annOptions.add(AnnConfig.Option.CLEAR_DIGIT_BUFFER);
        } else {
            annOptions.remove(AnnConfig.Option.CLEAR_DIGIT_BUFFER);
        }
        return this;
    }

    /**
     * If true, an agent filter will be ignored. By default is false.
     *
     * @param ignorePresence agent filter is ignored if true and is used otherwise
     * @return this for chaining
     */
    public AcdRouteBuilder setIgnorePresence(boolean ignorePresence) {
        if (ignorePresence) {
            routeOptions.add(AcdRouteConfig.Option.IGNORE_PRESENCE);
        } else {
            routeOptions.remove(AcdRouteConfig.Option.IGNORE_PRESENCE);
        }
        return this;
    }

    /**
     * If true, a busy agent should not be waited. By default is false.
     *
     * @param dontWaitIfBusy busy agent is not waited if true and is waited otherwise
     * @return this for chaining
     */
    public AcdRouteBuilder setDontWaitIfBusy(boolean dontWaitIfBusy) {
        if (dontWaitIfBusy) {
            routeOptions.add(AcdRouteConfig.Option.DONT_WAIT_IF_BUSY);
        } else {
            routeOptions.remove(AcdRouteConfig.Option.DONT_WAIT_IF_BUSY);
        }
        return this;
    }

    /**
     * If true, outbound call filtering list is not applied. By default is false.
     *
     * @param filteringEnabled outbound call filtering list is not applied if true and is applied otherwise
     * @return this for chaining
     */
    public AcdRouteBuilder setIgnoreFiltering(boolean filteringEnabled) {
        // The parameter name reads opposite to its effect: true adds IGNORE_FILTERING.
        if (filteringEnabled) {
            routeOptions.add(AcdRouteConfig.Option.IGNORE_FILTERING);
        } else {
            routeOptions.remove(AcdRouteConfig.Option.IGNORE_FILTERING);
        }
        return this;
    }

    /**
     * If true, music on hold will be played while queuing and also when waiting a callback.
     * If false, some silence will be played. By default is false.
     *
     * @param playMusicOnHold music on hold is played if true and some silence will be played otherwise
     * @return this for chaining
     */
    public AcdRouteBuilder setPlayMusicOnHold(boolean playMusicOnHold) {
        if (playMusicOnHold) {
            annOptions.add(AnnConfig.Option.PLAY_MUSIC_ON_HOLD);
        } else {
            annOptions.remove(AnnConfig.Option.PLAY_MUSIC_ON_HOLD);
        }
        return this;
    }

    /**
     * Sets possible interrupters for the current call.
     *
     * @param acdTaskTypes call interrupters
     * @return the builder
     */
    public AcdRouteBuilder setInterruptsBy(AcdTaskType... acdTaskTypes) {
        if (null == acdTaskTypes) {
            throw new IllegalArgumentException("setInterruptsBy(acdTaskTypes = null)");
        }
        // Replaces the previous interrupters. A null element throws after the clear, leaving only
        // the elements that came before it.
        interruptsBy.clear();
        for (AcdTaskType acdTaskType : acdTaskTypes) {
            if (null == acdTaskType) {
                throw new IllegalArgumentException("setInterruptsBy(..., null)");
            }
            interruptsBy.add(acdTaskType);
        }
        return this;
    }

    /**
     * Creates new instances of {@link AcdRouteConfig} with the current builder settings.
     *
     * @return an instance of {@link AcdRouteConfig}
     */
    public AcdRouteConfig build() {
        final AnnConfig annConfig;
        // AnnConfig is omitted only when nothing would use it: no music on hold, no prompts, no
        // termination, callback or voicemail digit, and no CcrConfig.
        if (!annOptions.contains(AnnConfig.Option.PLAY_MUSIC_ON_HOLD) &&
                prompts == null && terminationDigit == null && callbackDigit == null &&
                voicemailDigit == null && ccrConfig == null) {
            annConfig = null;
        } else {
            // AnnConfig always receives a non-null EWT map.
            annConfig = new AnnConfig(annOptions, prompts, (null != ewtPrompts) ?
                    ewtPrompts : new HashMap<>(), terminationDigit, callbackDigit, voicemailDigit);
        }
        return new AcdRouteConfig(queueTimeout, queueTimeoutIfBusy, queueTimeoutIfOffline,
                dialTimeout, callbackTimeout,
                ImmutableList.copyOf(targetSkillIds), targetSkillsEqual,
                targetAgentId, vmConfig,
                algorithm,
                annConfig, ccrConfig, routeOptions, interruptsBy);
    }

    // Scans alternately from both ends, shrinking the unchecked window after each pass.
    private List<Long> checkDuplicates(List<Long> list) {
        ListIterator<Long> it = list.listIterator();
        int ndx = 0, size = list.size();
        while (ndx != size) {
            Long element = it.next();
            // Walks forward up to size, the current right end of the unchecked window.
            while (it.nextIndex() < size) {
                Long tail = it.next();
                if (element.equals(tail)) {
                    throw new IllegalArgumentException("Duplicate element " + element + " in position "
                            + ndx + ", " + (it.nextIndex() - 1));
                }
            }
            // Stops once the front index reaches the window's right end, because no unchecked pair
            // remains.
            if (++ndx == size) {
                break;
            }
            // The cursor sits at size here, so previous() returns the last element of the window.
            element = it.previous();
            // Walks back only as far as ndx, because the elements before it were already checked
            // as front elements.
            while (it.previousIndex() >= ndx) {
                Long head = it.previous();
                if (element.equals(head)) {
                    throw new IllegalArgumentException("Duplicate element " + element + " in position "
                            + (it.previousIndex() + 1) + ", " + (size - 1));
                }
            }
            // The last element has now been checked against the whole window, so the window
            // shrinks by one. The cursor is back at ndx for the next forward pass.
            size--;
        }
        return list;
    }
}
