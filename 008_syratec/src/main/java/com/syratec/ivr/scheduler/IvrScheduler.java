/*
 * Parses an XML IVR schedule, loads the IVR script each schedule entry uses, and answers which
 * script, parameters and channel feature flags apply right now for a given channel type. init must
 * run first, since getCurrentScript, validate and getDisabledScheduleEntries read the schedule it
 * parses (tests may inject one through setSchedule instead). During init each entry's script id is
 * resolved, falling back to a name lookup in the script cache, then its executor is loaded and
 * checked for argument mismatches and prohibited channel types, and the collected references
 * become the inherited executor collection. getCurrentScript walks the entries from last to first,
 * and for domain schedule entries it picks the first event of the domain schedule whose interval
 * holds now.
 */
package com.syratec.ivr.scheduler;

import com.syratec.cc.campaign.common.AbstractIvrScheduler;
import com.syratec.cc.interfaces.CampaignException;
import com.syratec.cc.interfaces.CannotCreateIvrScriptAndParamsException;
import com.syratec.cc.interfaces.IncompleteCampaignData;
import com.syratec.cc.interfaces.InvalidIvrScheduleException;
import com.syratec.cc.interfaces.IvrScriptValue;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.inf.ivr.IvrExecutorMgr;
import com.syratec.inf.ivr.IvrExecutorReference;
import com.syratec.ivr.common.ArgumentMismatchException;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.IvrExecutorCollection;
import com.syratec.ivr.common.ScriptException;
import com.syratec.ivr.engine.IvrChannelStatus;
import com.syratec.ivr.engine.IvrChannelStatusProvider;
import com.syratec.ivr.engine.MediaType;
import com.syratec.ivr.scheduler.domain.DomainScheduleException;
import com.syratec.ivr.scheduler.domain.DomainScheduleValue;
import com.syratec.ivr.scheduler.domain.EventValue;
import com.syratec.ivr.variables.StringValue;
import com.syratec.ivr.variables.Value;
import com.syratec.util.Getter;
import com.syratec.util.StrUtils;
import com.syratec.util.interfaces.Logger;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.Builder;
import org.apache.commons.lang.Validate;

public class IvrScheduler extends AbstractIvrScheduler {
  private final ObjectStorage<IvrScriptValue> ivrScriptCache;
  private final IvrExecutorMgr ivrExecutorMgr;
  /**
   * Null until init or setSchedule assigns it; only getTimeZone checks for that, the other readers
   * assume init has run.
   */
  private IvrSchedule schedule;
  private final String scheduleXml;
  private final Logger log;
  /**
   * Decides whether a channel type may be used by this campaign; consulted both when checking
   * entries during init and when validating the default entry.
   */
  private final Function<MediaType, Boolean> isIvrChannelAllowedForCampaign;
  private final IvrChannelStatusProvider channelStatusProvider;
  /**
   * Resolver handed to schedule entries; it turns a DomainScheduleException into a warning plus
   * null, so callers see a missing domain schedule as null rather than an exception.
   */
  private final Getter<Long, DomainScheduleValue> domainScheduleGetter;

  /**
   * When Params comes from ParamsBuilder.build, every value read here has already been checked for
   * null.
   */
  public IvrScheduler(Params params) {
    log = params.getLogger();
    scheduleXml = params.getScheduleXml();
    ivrExecutorMgr = params.getIvrExecutorMgr();
    ivrScriptCache = params.getIvrScriptCache();
    isIvrChannelAllowedForCampaign = params.getIsIvrChannelAllowedForCampaign();
    channelStatusProvider = params.getChannelStatusProvider();

    domainScheduleGetter = id -> {
      try {
        return ivrExecutorMgr.getDomainSchedule(id);
      } catch (DomainScheduleException e) {
        log.warn("IvrScheduler couldn't find domain schedule: " + id);
        return null;
      }
    };
  }


  //-----------------------------------------------
  // Lifecycle
  //-----------------------------------------------

  @Override
  public boolean init() throws Exception {
    if (log.isDebugEnabled()) {
      log.debug("Initializing IvrScheduler");
    }

    // Fails before parsing, tagging the exception with the IVR_SCHEDULE_IS_EMPTY reason code so
    // callers can tell this case apart from a parse error.
    if (scheduleXml == null || scheduleXml.isEmpty()) {
      throw new IncompleteCampaignData("IVR schedule is empty", IncompleteCampaignData.ReasonCode.IVR_SCHEDULE_IS_EMPTY);
    }

    // Overwrites any schedule injected earlier through setSchedule.
    schedule = ScheduleSerializer.getInstance().unmarshall(scheduleXml);

    //load all referenced IVR scripts and verify their arguments
    Set<IvrExecutorReference> refs = new HashSet<IvrExecutorReference>();
    for (ScheduleEntry sentry : schedule.getEntries()) {
      // A null id is logged as an error but is only fatal when the name fallback below also yields
      // nothing.
      Long scriptId = sentry.getUsedIvrScriptId(domainScheduleGetter);

      if (scriptId == null) {
        log.error("Initializing campaign IVR schedule error: scriptId is null: "+sentry);
        //try to replace script name by its id from the cache
        if(sentry.getScriptName()!=null) {
          scriptId = ivrScriptCache.findIdByName(sentry.getScriptName());
          // Stored on the entry so that getCurrentScript, which reads getScriptId for plain
          // entries, finds the resolved id later.
          sentry.setScriptId(scriptId); //remember the resolved id in the entry
        }

        if(scriptId==null) {
          throw new CampaignException("Cannot initialize IVR schedule: Script " + sentry.getName() + " is not loaded");
        }
      }

      IvrExecutorReference ref = getIvrExecutorReference(scriptId);

      List<ArgumentMismatchException> argMismatchErrors = new ArrayList<>();
      // Mismatches are collected into the list rather than thrown one by one; only the first is
      // rethrown, which aborts init.
      schedule.checkArgumentsMatch(
          ref.getIvrExecutor().getScript(),
          ref.getIvrExecutor().getId(),
          ref.getIvrExecutor().getScriptName(),
          argMismatchErrors,
          domainScheduleGetter);

      if (!argMismatchErrors.isEmpty()) {
        throw argMismatchErrors.get(0);
      }


      // Throws if this entry enables any channel type that the campaign predicate rejects.
      checkProhibitedChannelTypes(sentry);

      refs.add(ref);
    }

    // Reached only when every entry passed, so a failure anywhere leaves the executor collection
    // unassigned.
    ivrExecutors = IvrExecutorCollection.create(refs);

    if (log.isTraceEnabled()) {
      log.trace("IvrScheduler.init completed: " + this);
    }

    // Success is always reported as true; every failure path leaves by exception.
    return true;
  }

  @VisibleForTesting
  protected void setSchedule(IvrSchedule schedule) {
    this.schedule = schedule;
  }

  /**
   * Returns a reference whose executor had no errors when looked up, by evicting a faulty cached
   * executor and loading it once more; the reloaded one is not checked again.
   */
  private IvrExecutorReference getIvrExecutorReference(Long scriptId) throws ScriptException {

    IvrExecutorReference ref = ivrExecutorMgr.getOrLoadIvrScript(scriptId);

    //Don't reuse executors with errors; reload them instead.
    if (ref.getIvrExecutor().hasErrors()) {
      ivrExecutorMgr.removeIvrExecutor(scriptId);
      ref = ivrExecutorMgr.getOrLoadIvrScript(scriptId);
    }

    return ref;
  }

  /**
   * Gathers the names of every prohibited channel type enabled in the entry and throws once with
   * the whole list; the list stays null, and nothing is thrown, when none is found.
   */
  private void checkProhibitedChannelTypes(ScheduleEntry sentry) throws InvalidIvrScheduleException.ScheduleHasEntryWithProhibitedChannelTypes {
    Collection<String> prohibitedChannelTypes = null;
    for (Map.Entry<MediaType, IvrChannelStatus> channelTypeToStatusEntry : channelStatusProvider.getEntries()) {
      MediaType channelType = channelTypeToStatusEntry.getKey();
      IvrChannelStatus channelStatus = channelTypeToStatusEntry.getValue();

      if (channelStatus.isChannelEnabledInEntry(sentry) && !isIvrChannelAllowedForCampaign.apply(channelType)) {
        if(prohibitedChannelTypes == null) {
          prohibitedChannelTypes = Lists.newArrayList(channelType.getName());
        } else {
          prohibitedChannelTypes.add(channelType.getName());
        }
      }
    }

    if(prohibitedChannelTypes!=null){
      throw InvalidIvrScheduleException.scheduleHasEntryWithProhibitedChannelTypes(prohibitedChannelTypes);
    }
  }



  //-----------------------------------------------
  // Current script
  //-----------------------------------------------

  @Override
  public IvrScriptAndParams getCurrentScript(MediaType channelType)
      throws Exception {

    IvrChannelStatus channelStatus = channelStatusProvider.getStatusFor(channelType);

    // A channel disabled for the whole domain is rejected before any entry is looked at.
    if (!channelStatus.isChannelEnabledForDomain()) {
      throw CannotCreateIvrScriptAndParamsException.channelNotEnabledForDomain();
    }

    //iterate in schedule entry in REVERSE order

    List<ScheduleEntry> reversedScheduleEntries = Lists.reverse(schedule.getEntries());
    // Records whether any entry enabled the channel at all, which selects the error thrown when
    // nothing matches.
    boolean channelEnabledForCampaign = false;
    for (ScheduleEntry entry : reversedScheduleEntries) {
      if (channelStatus.isChannelEnabledInEntry(entry)) {
        channelEnabledForCampaign = true;
        // Support Domain Schedule Group
        if (entry.isDomainSchedule()) {
          // A domain schedule entry with no active event does not end the search; the loop moves
          // on to earlier entries. A domain schedule that cannot be found ends it with
          // domainScheduleNotFound.
          try {
            DomainScheduleValue domainSchedule = ivrExecutorMgr.getDomainSchedule(entry.getDomainScheduleId());
            EventValue activeEvent = getActiveEvent(domainSchedule, entry.getTimeZone());
            if (activeEvent != null) {
              return createIvrScriptAndParamsForDomainSchedule(entry, domainSchedule, activeEvent);
            }
          } catch (DomainScheduleException e) {
            log.warn("Couldn't get domain schedule, id=" + entry.getDomainScheduleId());
            throw CannotCreateIvrScriptAndParamsException.domainScheduleNotFound();
          }
        } else if (entry.getInterval().isNowInside()) {  // Entry for single IVR script and Default entry
          IvrExecutor exec = getIvrScriptById(entry.getScriptId());

          if (exec == null) {
            throw CannotCreateIvrScriptAndParamsException.noScriptExecutor();
          }

          // The entry's parameters are copied into a new map, so changes made by the caller do not
          // reach the schedule entry.
          return new IvrScriptAndParams(exec, new HashMap<>(entry.getParameters()),
                  entry.isVisualChannelEnabled(), entry.isCallbackEnabled(), entry.isChatEnabled(),
                  entry.isVideoEnabled(), entry.isSentimentFeedbackEnabled(), entry.isEmailEnabled(),
                  entry.getCssTheme(), entry.isxFrameOptions(), entry.getxFrameOption(), entry.getxFrameOptionUrl());
        }
      }
    }
    // Example: the channel is enabled in two entries but neither interval holds now, giving
    // timeDoesNotFitSchedule; if no entry enables it, channelNotEnabledForCampaign is thrown.
    if (channelEnabledForCampaign) {
      throw CannotCreateIvrScriptAndParamsException.timeDoesNotFitSchedule();
    } else {
      throw CannotCreateIvrScriptAndParamsException.channelNotEnabledForCampaign();
    }
  }

  /**
   * The script comes from the domain schedule and the parameters from the domain schedule plus
   * event tag, while all feature flags and frame settings come from the campaign's schedule entry.
   * The executor is loaded directly, without the error eviction done in getIvrExecutorReference.
   */
  private IvrScriptAndParams createIvrScriptAndParamsForDomainSchedule(ScheduleEntry entry, DomainScheduleValue domainSchedule,
                                                                       EventValue event) throws CannotCreateIvrScriptAndParamsException {
    IvrExecutor exec;
    try {
      exec = ivrExecutorMgr.getOrLoadIvrScript(domainSchedule.getScriptId()).getIvrExecutor();
    } catch (ScriptException e) {
      log.warn("Couldn't get ivr executor id=" + domainSchedule.getScriptId(), e);
      throw CannotCreateIvrScriptAndParamsException.noScriptExecutor();
    }
    if (exec == null) {
      throw CannotCreateIvrScriptAndParamsException.noScriptExecutor();
    }
    return new IvrScriptAndParams(exec, getParameters(domainSchedule, event.getTag()),
            entry.isVisualChannelEnabled(), entry.isCallbackEnabled(), entry.isChatEnabled(), entry.isVideoEnabled(),
            entry.isSentimentFeedbackEnabled(), entry.isEmailEnabled(), entry.getCssTheme(), entry.isxFrameOptions(),
            entry.getxFrameOption(), entry.getxFrameOptionUrl());
  }

  /**
   * The domain schedule's parameters are copied first, then __SCH_TAG__ is added only for a
   * non-empty tag, replacing any parameter of that name already present.
   */
  private Map<String, Value> getParameters(DomainScheduleValue domainSchedule, String eventTag) {
    Map<String, Value> params = new HashMap<>(domainSchedule.getParameters());
    if (StrUtils.isNotEmpty(eventTag)) {
      params.put("__SCH_TAG__", new StringValue(false, eventTag));
    }
    return params;
  }

  /**
   * Events are tried in their stored order and the first whose interval holds now in the entry's
   * time zone wins; null means none is active.
   */
  private EventValue getActiveEvent(DomainScheduleValue domainSchedule, TimeZone timeZone) {
    for (EventValue event : domainSchedule.getEvents()) {
      EventValue copy = event.copy();
      // The time zone is set on the copy's interval instead of on the event as stored in the
      // domain schedule.
      copy.getInterval().setTimeZone(timeZone);
      try {
        if (copy.getInterval().isNowInside()) {
          return copy;
        }
      } catch (Exception e) {
        log.warn("Failed to check domain schedule: " + domainSchedule.getId() + ", timeZone = " + timeZone, e);
      }
    }
    return null;
  }

  //-----------------------------------------------
  // Validatable
  //-----------------------------------------------

  @Override
  public void validate() throws CampaignException {
    // Parent checks run first, then the disabled-entry check, then the default-entry check; the
    // first failure stops the rest.
    super.validate();
    checkNoDisabledEntriesInIvrSchedule();
    validateDefaultScheduleEntry();
  }

  private void checkNoDisabledEntriesInIvrSchedule() throws InvalidIvrScheduleException.ScheduleHasDisabledEntriesException {
    Collection<ScheduleEntry> disabledScheduleEntries = MoreObjects.firstNonNull(getDisabledScheduleEntries(), Collections.<ScheduleEntry>emptyList());
    if(!disabledScheduleEntries.isEmpty()){
      // The exception carries the names of all offending entries, not just the first.
      throw InvalidIvrScheduleException.scheduleHasDisabledEntries(disabledScheduleEntries.stream().map(e -> e.getName()).collect(Collectors.toList()));
    }
  }

  /**
   * An entry counts as disabled when every channel status reports it disabled. allMatch is true on
   * an empty set, so with no channel statuses every entry is returned.
   */
  Collection<ScheduleEntry> getDisabledScheduleEntries(){
    Collection<ScheduleEntry> disabledEntries = null;
    FluentIterable<IvrChannelStatus> channelStatuses = FluentIterable.from(channelStatusProvider.getStatuses());
    for (ScheduleEntry entry : schedule.getEntries()) {
      if(channelStatuses.allMatch(s -> !s.isEnabled(entry))){
        if (disabledEntries == null) {
          disabledEntries = Lists.newArrayList();
        }
        disabledEntries.add(entry);
      }
    }
    // Returns an empty list rather than null when no entry is disabled.
    return MoreObjects.firstNonNull(disabledEntries, Collections.<ScheduleEntry>emptyList());
  }

  /**
   * Requires a default entry, mapping any exception from getDefaultEntry to
   * noDefaultScheduleEntry, and requires it to enable every channel type the campaign allows.
   * Example: voice and chat allowed, default entry enables only voice, so it throws; channel types
   * the campaign rejects are ignored.
   */
  void validateDefaultScheduleEntry() throws InvalidIvrScheduleException {
    ScheduleEntry defaultEntry;
    try {
      defaultEntry = schedule.getDefaultEntry();
    } catch (Exception e) {
      throw InvalidIvrScheduleException.noDefaultScheduleEntry();
    }

    boolean isEveryChannelEnabledInDefaultEntry = channelStatusProvider.getEntries().stream().
            filter(entry -> isIvrChannelAllowedForCampaign.apply(entry.getKey())).
            allMatch(entry -> entry.getValue().isChannelEnabledInEntry(defaultEntry));

    if (!isEveryChannelEnabledInDefaultEntry) {
      throw InvalidIvrScheduleException.scheduleHasDisabledChannelsInDefaultEntry();
    }
  }

  /**
   * Null before the schedule has been parsed or injected.
   */
  public TimeZone getTimeZone() {
    return schedule == null ? null : schedule.getTimeZone();
  }

  //-----------------------------------------------
  // Nested types
  //-----------------------------------------------

  public static class IvrScriptAndParams {
    private final IvrExecutor script;
    private final Map<String, Value> params;
    private final boolean vivrEnabled;
    private final boolean callbackEnabled;
    private final boolean chatEnabled;
    private final boolean videoEnabled;
    private final boolean emailEnabled;
    private final boolean sentimentFeedbackEnabled;
    private final String cssTheme;
    private final boolean isXFrameOption;
    private final XFrameOption xFrameOption;
    private final String xFrameOptionUrl;

    /**
     * Shortcut with every feature flag false, CSS theme "a", frame option off with DENY and an
     * empty URL.
     */
    public IvrScriptAndParams(IvrExecutor script, Map<String, Value> params) {
      this(script, params, false, false, false, false, false, false, "a", false, XFrameOption.DENY, "");
    }

    /**
     * The sentiment flag comes before the email flag here, unlike the field order; both call sites
     * in getCurrentScript pass them in this order.
     */
    public IvrScriptAndParams(IvrExecutor script, Map<String, Value> params, boolean vivrEnabled, boolean callbackEnabled,
                              boolean chatEnabled, boolean videoEnabled, boolean sentimentFeedbackEnabled, boolean isEmailEnabled,
                              String cssTheme, boolean isXFrameOption, XFrameOption xFrameOption, String xFrameOptionUrl) {
      this.script = script;
      this.params = params;
      this.vivrEnabled = vivrEnabled;
      this.callbackEnabled = callbackEnabled;
      this.chatEnabled = chatEnabled;
      this.videoEnabled = videoEnabled;
      this.sentimentFeedbackEnabled = sentimentFeedbackEnabled;
      this.emailEnabled = isEmailEnabled;
      this.cssTheme = cssTheme;
      this.isXFrameOption = isXFrameOption;
      this.xFrameOption = xFrameOption;
      this.xFrameOptionUrl = xFrameOptionUrl;
    }

    public IvrExecutor getScriptExecutor() {
      return script;
    }

    public Map<String, Value> getParams() {
      return params;
    }

    public boolean isVivrEnabled() {
      return vivrEnabled;
    }

    public boolean isCallbackEnabled() {
      return callbackEnabled;
    }

    public boolean isChatEnabled() {
      return chatEnabled;
    }

    public boolean isVideoEnabled() {
      return videoEnabled;
    }

    public boolean isEmailEnabled() {
      return emailEnabled;
    }

    public boolean isSentimentFeedbackEnabled() {
      return sentimentFeedbackEnabled;
    }

    public String getCssTheme() {
      return cssTheme;
    }

    public boolean isXFrameOption() {
      return isXFrameOption;
    }

    public XFrameOption getXFrameOption() {
      return xFrameOption;
    }

    public String getXFrameOptionUrl() {
      return xFrameOptionUrl;
    }
  }


  /**
   * Lombok generates the getters read by the IvrScheduler constructor, an all-args constructor in
   * field order, and the builder.
   */
  @lombok.Value
  @Builder
  public static class Params {
    private final String scheduleXml;
    private final IvrExecutorMgr ivrExecutorMgr;
    private final Logger logger;
    private final ObjectStorage<IvrScriptValue> ivrScriptCache;
    private final Function<MediaType, Boolean> isIvrChannelAllowedForCampaign;
    private final IvrChannelStatusProvider channelStatusProvider;

    /**
     * Lombok adds the builder fields and setters to this class and keeps the hand-written build
     * below in place of its own.
     */
    public static class ParamsBuilder {
      // all parameters are required
      public Params build() {
        // Validate.notNull throws IllegalArgumentException with the given name as message, so
        // build fails on the first missing value.
        Validate.notNull(scheduleXml, "scheduleXml");
        Validate.notNull(ivrExecutorMgr, "ivrExecutorMgr");
        Validate.notNull(logger, "logger");
        Validate.notNull(ivrScriptCache, "ivrScriptCache");
        Validate.notNull(isIvrChannelAllowedForCampaign, "isIvrChannelAllowedForCampaign");
        Validate.notNull(channelStatusProvider, "channelStatusProvider");
        // Arguments must follow the field declaration order, because that is the order of the
        // Lombok-generated constructor.
        return new Params(scheduleXml, ivrExecutorMgr, logger, ivrScriptCache, isIvrChannelAllowedForCampaign,
                channelStatusProvider);
      }
    }
  }
}
