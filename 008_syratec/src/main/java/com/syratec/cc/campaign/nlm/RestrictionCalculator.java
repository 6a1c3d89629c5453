/*
 * Decides whether a campaign record or one of its phone numbers may be dialed at a given time, and
 * on the first failing check fills a caller-supplied NumberDialingRestriction with the cause, the
 * next dial time and a one-based number position. Callers pass an ordered list of causes to one of
 * the three calculate methods. Each method loops over the list, sends each cause through a switch
 * to a single check, and stops at the first check that restricts, so list order decides which
 * cause is reported. The cached dial settings and the CRM criteria parser are shared state,
 * replaced together by onCampaignDialSettingsUpdated. That method must run before any check that
 * reads them, because both fields start as null.
 */
package com.syratec.cc.campaign.nlm;

import com.syratec.cc.campaign.interfaces.CampaignDialMode;
import com.syratec.cc.campaign.interfaces.CampaignDialSettings;
import com.syratec.cc.campaign.interfaces.CampaignEnvironment;
import com.syratec.cc.campaign.interfaces.DialingRulesCfg;
import com.syratec.cc.campaign.interfaces.DialingTimezoneCfg;
import com.syratec.cc.campaign.nlm.db.RecordState;
import com.syratec.cc.interfaces.DispositionAttributes;
import com.syratec.cc.interfaces.DispositionInfo;
import com.syratec.cc.interfaces.NumberDialingRestriction;
import com.syratec.cc.interfaces.RestrictionCause;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoField;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Class container for restriction calculation methods.
 *
 * @NotThreadSafe
 */
public class RestrictionCalculator {
  /**
   * Supplies the logger, DNC manager, disposition manager, zone lookup, dialing-rule next dial
   * time and clock. checkRecordRemoved reads the dial mode from its current settings rather than
   * from the cached field below.
   */
  protected final CampaignEnvironment campaignEnvironment;

  /**
   * Holds the settings last passed to onCampaignDialSettingsUpdated. It is null until that first
   * call.
   */
  private CampaignDialSettings campaignDialSettings;
  /**
   * Built from the CRM criteria of campaignDialSettings and always replaced in the same call, so
   * the two stay consistent.
   */
  private CrmCriteriaParser crmCriteriaParser;

  public RestrictionCalculator(CampaignEnvironment campaignEnvironment) {
    this.campaignEnvironment = campaignEnvironment;
  }

  /**
   * Every number check reads the dial profile through this accessor, so subclasses see the same
   * cached settings.
   */
  protected CampaignDialSettings getDialSettings() {
    return campaignDialSettings;
  }

  /**
   * Replaces both fields in one step. A criteria parse failure yields a stub parser through
   * createCrmCriteriaParser instead of propagating out of this method.
   */
  public final void onCampaignDialSettingsUpdated(CampaignDialSettings newCampaignDialSettings) {
    campaignDialSettings = newCampaignDialSettings;
    crmCriteriaParser = createCrmCriteriaParser(newCampaignDialSettings);
  }

  /**
   * Record-level form: the cause object, next dial time and number position are all left at -1.
   */
  private NumberDialingRestriction initNumberDialingRestriction(RestrictionCause restrictionCause,
                                                                long checkTime,
                                                                NumberDialingRestriction result) {
    return result.init(restrictionCause, -1, -1, checkTime, -1);
  }

  /**
   * Record-level form that carries a next dial time, used by the CRM criteria checks.
   */
  private NumberDialingRestriction initNumberDialingRestriction(RestrictionCause restrictionCause,
                                                                long nextDialTime,
                                                                long checkTime,
                                                                NumberDialingRestriction result) {
    return result.init(restrictionCause, -1, nextDialTime, checkTime, -1);
  }

  /**
   * The number position is stored one-based, so the number at index 0 is reported as 1, while -1
   * remains the record-level marker.
   */
  private NumberDialingRestriction initNumberDialingRestriction(RestrictionCause restrictionCause,
                                                                long checkTime,
                                                                int numberIdx,
                                                                NumberDialingRestriction result) {
    return result.init(restrictionCause, -1, -1, checkTime, numberIdx + 1);
  }

  /**
   * Full form with a cause object id, such as a dialing rule id; the same +1 conversion of the
   * index applies.
   */
  protected NumberDialingRestriction initNumberDialingRestriction(RestrictionCause restrictionCause,
                                                                long causeObjectId,
                                                                long nextDialTime,
                                                                long checkTime,  int numberIdx,
                                                                NumberDialingRestriction result) {
    return result.init(restrictionCause, causeObjectId, nextDialTime, checkTime, numberIdx + 1);
  }

  /**
   * Two conditions both report RECORD_REMOVED: an explicit delete flag, or incomplete effective
   * list ownership while the environment's current dial mode is EXTENDED_STRATEGY.
   */
  private boolean checkRecordRemoved(NlmRecord record, long checkTime, NumberDialingRestriction result) {
    boolean isRestricted = false;
    if (record.isDeleted) {
      initNumberDialingRestriction(RestrictionCause.RECORD_REMOVED, checkTime, result);
      isRestricted = true;
    } else if (campaignEnvironment.getCampaignDialSettings().getDialMode() == CampaignDialMode.EXTENDED_STRATEGY
               && record.isListOwnershipInfoIncomplete(record.getEffectiveListOwnershipInfo(), true)) {
      // incomplete list ownership in extended strategy mode is treated as a removed record
      initNumberDialingRestriction(RestrictionCause.RECORD_REMOVED, checkTime, result);
      isRestricted = true;
    }
    return isRestricted;
  }

  /**
   * Records in the FINAL state are restricted at record level, with no next dial time.
   */
  private boolean checkFinalRecord(NlmRecord record, long checkTime, NumberDialingRestriction result) {
    boolean isRestricted = false;
    if (record.getState().equals(RecordState.FINAL)) {
      initNumberDialingRestriction(RestrictionCause.FINAL_RECORD, checkTime, result);
      isRestricted = true;
    }
    return isRestricted;
  }

  public boolean checkCrmCriteriaInCurrentTime(NlmRecord record, long checkTime, NumberDialingRestriction result) {
    boolean isRestricted = false;
    // When overridesCriteria is set, the match is skipped and the record is restricted regardless.
    // The next dial time always comes from the parser, evaluated at checkTime.
    if (record.overridesCriteria || !crmCriteriaParser.matchesInCheckTime(record, checkTime)) {
      long ndt = crmCriteriaParser.calcNextDialTime(record, checkTime);
      initNumberDialingRestriction(RestrictionCause.DISABLED_BY_CRITERIA_IN_CURR_TIME, ndt, checkTime, result);
      isRestricted = true;
    }
    return isRestricted;
  }

  private boolean checkCrmCriteriaWithFutureTime(NlmRecord record, long checkTime, NumberDialingRestriction result) {
    boolean isRestricted = false;
    // Same as the current-time check, but matching also considers future times and reports a
    // separate cause, so callers can tell the two apart.
    if (record.overridesCriteria || !crmCriteriaParser.matchesWithRegardsToFuture(record, checkTime)) {
      long ndt = crmCriteriaParser.calcNextDialTime(record, checkTime);
      initNumberDialingRestriction(RestrictionCause.DISABLED_BY_CRITERIA_IN_CURR_TIME_AND_FUTURE,
              ndt, checkTime, result);
      isRestricted = true;
    }
    return isRestricted;
  }

  public boolean checkNumberWrong(NlmRecordNumber number, long checkTime, NumberDialingRestriction result) {
    boolean isRestricted = false;
    // Only an empty number string counts as wrong; the number's format is not inspected.
    if (number.getNumber().length() == 0) {
      initNumberDialingRestriction(RestrictionCause.WRONG_NUMBER, checkTime, number.getIndex(), result);
      isRestricted = true;
    }
    return isRestricted;
  }

  public boolean checkNumberSimpleDnc(NlmRecordNumber number, long checkTime, NumberDialingRestriction result) {
    // The cast means any NlmRecordNumber that is not an NlmRecordNumberImpl fails with
    // ClassCastException when this check runs.
    NlmRecord.NlmRecordNumberImpl numberImpl = (NlmRecord.NlmRecordNumberImpl)number;
    boolean isRestricted = false;
    if (getDialSettings().checkDncList()) {
      // The DNC manager is asked with the number's last DNC check time. A null answer falls back
      // to the flag cached on the number. Unlike isNumberInDnc, this path never updates that
      // cached flag.
      Boolean isInDnc = campaignEnvironment.getDNCManager().checkNumber(number.getNumber(), numberImpl.getLastDncCheckTime());
      boolean numberIsInDnc = isInDnc != null ? isInDnc : number.isInDnc();

      if (numberIsInDnc) {
        initNumberDialingRestriction(RestrictionCause.DNC, checkTime, number.getIndex(), result);
        isRestricted = true;
      }
    }
    return isRestricted;
  }

  /**
   * First asks the DNC manager using the number's last DNC check time. On a null (undecided)
   * answer it asks again with time 0, but only when forced or when more than 5 whole seconds have
   * passed since the number's restriction was last checked. It returns the cached flag, so if both
   * answers are null the previous state is kept.
   */
  private boolean isNumberInDnc(long checkTime, NlmRecord.NlmRecordNumberImpl number, boolean forceCheckDnc) {
    Boolean checkResult = campaignEnvironment.getDNCManager().isDNCNumber(number.getNumber(), number.getLastDncCheckTime());
    if (checkResult == null) {
      final long MAX_NOT_RECALC_TIME_SEC = 5;
      // Each time is truncated to seconds separately. Example: checkTime 10,999 ms and a previous
      // check at 5,000 ms give 10 - 5 = 5, which is not above 5, so no fresh lookup is made; at
      // 11,000 ms the result is 6 and a lookup is made.
      long diffSec = checkTime / 1000 - number.restriction.getCheckTime() / 1000;
      if (forceCheckDnc || diffSec > MAX_NOT_RECALC_TIME_SEC) {
        // force fresh resolve of DNC state (rather than use out of date cache)
        checkResult = campaignEnvironment.getDNCManager().isDNCNumber(number.getNumber(), 0);
      }
    }

    if (checkResult != null) {
      // Any decided answer is cached together with the environment clock time, not checkTime, and
      // that time becomes the last DNC check time for later lookups.
      number.setInDnc(checkResult, campaignEnvironment.currentTimeMillis());
    }

    return number.isInDnc();

  }
  private boolean checkNumberDnc(NlmRecord.NlmRecordNumberImpl number, long checkTime, NumberDialingRestriction result,
                                 boolean forceCheckDnc) {
    boolean isRestricted = false;
    // Short-circuit order keeps the DNC manager unqueried, and the number's cache untouched, while
    // DNC checking is off in the dial settings.
    if (getDialSettings().checkDncList() && isNumberInDnc(checkTime, number, forceCheckDnc)) {
      initNumberDialingRestriction(RestrictionCause.DNC, checkTime, number.getIndex(), result);
      isRestricted = true;
    }
    return isRestricted;
  }

  private boolean checkNumberDnd(NlmRecordNumber number, long checkTime, NumberDialingRestriction result) {
    boolean isRestricted = false;
    // next dial time of -1 marks a DND number
    if (number.getNextDialTime() == -1L) {
      initNumberDialingRestriction(RestrictionCause.DND, checkTime, number.getIndex(), result);
      isRestricted = true;
    }
    return isRestricted;
  }

  private boolean checkNumberDisabledInProfile(NlmRecordNumber number,
                                               long checkTime,
                                               NumberDialingRestriction result) {
    boolean isRestricted = false;
    // The profile is consulted with the zero-based number index, before the one-based conversion
    // done for the result.
    if (!getDialSettings().isNumberEnabled(number.getIndex())) {
      initNumberDialingRestriction(RestrictionCause.DISABLED_IN_PROFILE, checkTime, number.getIndex(), result);
      isRestricted = true;
    }
    return isRestricted;
  }
  
  public boolean checkNumberMaxRedialAttempts(NlmRecordNumber number,
                                               long checkTime,
                                               NumberDialingRestriction result) {
    boolean isRestricted = false;
    // A limit of zero or below disables this check. Example: a limit of 3 restricts a number on
    // its 3rd recorded attempt, because the comparison is >=.
    if (number.getDialAttempt() >= getDialSettings().getMaxDialAttempts() &&
            getDialSettings().getMaxDialAttempts() > 0) {
      initNumberDialingRestriction(RestrictionCause.MAX_REDIAL_ATTEMPTS, checkTime, number.getIndex(), result);
      isRestricted = true;
    }
    return isRestricted;
  }

  public boolean checkNumberByDialingRule(NlmRecord record,
                                          NlmRecordNumber number,
                                          long checkTime,
                                          long dialTime,
                                          NumberDialingRestriction result) {
    // Invalid time zone or region data restricts the number under DIALING_RULE with no rule id and
    // no next dial time, after logging the record dump.
    if (!validateDialingTimeZoneInfo(record)) {
      campaignEnvironment.getLogger().error(
              new Object[]{"checkNumberByDialingRule() faield: invalid TimeZoneInfo ", record.dump()});
      initNumberDialingRestriction(RestrictionCause.DIALING_RULE, -1, -1, checkTime, number.getIndex(), result);
      return true;
    }

    if (!validateDialingRulesRegionInfo(record)) {
      campaignEnvironment.getLogger().error(
              new Object[]{"Invalid DialingRulesRegion: ", record.dump()});
      initNumberDialingRestriction(RestrictionCause.DIALING_RULE, -1, -1, checkTime, number.getIndex(), result);
      return true;
    }

    String numberTzId = record.getDialingTimeZoneId(number.getIndex());
    // Numbers without their own zone use the fixed id "Etc/GMT+8"; in the tz database convention
    // that zone is eight hours behind UTC.
    String tzId = numberTzId != null ? numberTzId : "Etc/GMT+8";
    String stateDialingRuleFieldValue = record.getDialingRulesRegion(number.getIndex());


    boolean isRestricted = false;
    // The rule is evaluated at dialTime, not checkTime. A null result means no restriction.
    CampaignEnvironment.NextDialTimeResult dResult =
            campaignEnvironment.getNextDialTime(tzId, stateDialingRuleFieldValue, dialTime);
    // we ignore response if it points at or before checkTime or dialTime
    if (dResult != null && dResult.nextDialTime > checkTime && dResult.nextDialTime > dialTime) {
      long ndt = dResult.nextDialTime;
      // Example: checkTime 0, dialTime 1,500,000 and a rule time of 3,000,000 give a next dial
      // time of 1,500,000. The rule id is still reported as the cause object.
      if ((dialTime - checkTime) > 1200000L) {
        // dial time is more than 20 minutes ahead: keep it as next dial time
        ndt = dialTime;
      }

      initNumberDialingRestriction(RestrictionCause.DIALING_RULE, dResult.ruleId, ndt, checkTime, number.getIndex(), result);
      isRestricted = true;
    }
    return isRestricted;
  }

  /**
   * Checks number by Dial Profile Dialing Start/Stop limitations. We should know Time Zone of
   * Record to calculate.
   *
   * In fact, this is simple representaion of {@link #checkNumberByDialingRule(NlmRecord, NlmRecordNumber, long, long, NumberDialingRestriction)} method
   * applied to all records assigned to specified campaign same virtual date and time.
   * Used {@link CampaignDialSettings#getStartDialTime(int)} and {@link CampaignDialSettings#getStopDialTime(int)}
   * instead of NUMLib.
   *
   * See {@link #checkNumberByDialingRule(NlmRecord, NlmRecordNumber, long, long, NumberDialingRestriction)}
   * for input params
   */
  public boolean checkNumberByDialProfile(NlmRecord record,
                                          NlmRecordNumber number,
                                          long checkTime,
                                          long dialTime,
                                          NumberDialingRestriction result) {
    // Only the time zone data is validated here; the dialing rules region is not consulted.
    // Failure reports PROFILE_LIMITATION with no next dial time.
    if (!validateDialingTimeZoneInfo(record)) {
      campaignEnvironment.getLogger().error(
              new Object[]{"checkNumberByDialProfile() failed: invalid TimeZoneInfo ", record.dump()});
      initNumberDialingRestriction(RestrictionCause.PROFILE_LIMITATION, -1, -1, checkTime, number.getIndex(), result);
      return true;
    }

    ZoneId numberZone; // Zone for current number time
    String numberTzId = record.getDialingTimeZoneId(number.getIndex());
    if (numberTzId != null) {
      numberZone = campaignEnvironment.getZoneId(numberTzId);
    } else {
      numberZone = campaignEnvironment.getZoneId("Etc/GMT+8");
    }


    boolean isRestricted = false;
    // userTime is the number of milliseconds since local midnight, in the number's zone, at
    // dialTime.
    ZonedDateTime userCalendar = ZonedDateTime.ofInstant(Instant.ofEpochMilli(dialTime), numberZone);

    final long userTime = userCalendar.get(ChronoField.MILLI_OF_DAY);
    boolean isFitIntoInterval = false;
    final long startDialTime = getDialSettings().getStartDialTime(number.getIndex());
    final long stopDialTime = getDialSettings().getStopDialTime(number.getIndex());
    // When start is below stop, the allowed window is [start, stop). Otherwise the window wraps
    // past midnight. When start equals stop, the else test is true for every time, so the whole
    // day is allowed.
    if (startDialTime < stopDialTime) {
      if ((startDialTime <= userTime) && (stopDialTime > userTime)) {
        isFitIntoInterval = true;
      }
    } else if ((startDialTime <= userTime) || (stopDialTime > userTime)) {
      isFitIntoInterval = true;
    }

    if (!isFitIntoInterval) {
      // Moves dialTime to today's local start. Example: start 32,400,000 (09:00), stop 61,200,000
      // (17:00), userTime 64,800,000 (18:00): dialTime - 32,400,000 + 86,400,000 gives dialTime +
      // 54,000,000, which is 09:00 the next day.
      long nextDialTime = dialTime + startDialTime - userTime;

      // The day is a fixed 86,400,000 ms. When userTime is before start, today's start is still
      // ahead, so no day is added.
      if (userTime > startDialTime) {
        nextDialTime += (24 * 60 * 60 * 1000);
      }

      initNumberDialingRestriction(RestrictionCause.PROFILE_LIMITATION, -1, nextDialTime, checkTime, number.getIndex(), result);
      isRestricted = true;
    }

    return isRestricted;
  }

  private boolean checkRecordRestriction(NlmRecord record,
                                         NlmRecord.NlmRecordNumberImpl number,
                                         long checkTime,
                                         long dialTime,
                                         NumberDialingRestriction result) {
    boolean isRestricted = false;
    // Only a future dialTime on a NORMAL record restricts, and that dialTime is reported as the
    // next dial time.
    if (dialTime > checkTime) {
      if (record.getState() == RecordState.NORMAL) {
        initNumberDialingRestriction(RestrictionCause.RECORD_RESTRICTION, -1, dialTime,
                                     checkTime, number.getIndex(), result);
        isRestricted = true;
      }
    }
    return isRestricted;
  }

  private boolean checkNumberRedialRestriction(NlmRecord.NlmRecordNumberImpl number,
                                               long checkTime,
                                               NumberDialingRestriction result) {
    boolean isRestricted = false;
    if (number.getNextDialTime() > checkTime) {
      // An unknown disposition (null) is treated like a REDIAL disposition, so a future next dial
      // time still restricts the number.
      DispositionInfo lastDisposition = campaignEnvironment.getDispositionManager().getDispositionInfo(number.getLastDisposition());
      if (lastDisposition == null || lastDisposition.getDispositionType() == DispositionAttributes.DispositionType.REDIAL) {
        initNumberDialingRestriction(RestrictionCause.NUMBER_REDIAL_RESTRICTION, -1, number.getNextDialTime(),
                                     checkTime, number.getIndex(), result);
        isRestricted = true;
      }
    }
    return isRestricted;
  }

  private boolean checkNumberDndRestriction(NlmRecord.NlmRecordNumberImpl number,
                                            long checkTime,
                                            NumberDialingRestriction result) {
    boolean isRestricted = false;
    if (number.getNextDialTime() > checkTime) {
      DispositionInfo lastDisposition = campaignEnvironment.getDispositionManager().getDispositionInfo(number.getLastDisposition());
      // && binds tighter than ||, so this matches either a known DND-type disposition or a next
      // dial time whose cause is DND_TO, whatever the disposition.
      if (lastDisposition != null && lastDisposition.getDispositionType() == DispositionAttributes.DispositionType.DND ||
          number.getNdtCause() == NlmRecordNumber.NdtCause.DND_TO) {
        initNumberDialingRestriction(RestrictionCause.NUMBER_DND_RESTRICTION, -1, number.getNextDialTime(),
                                     checkTime, number.getIndex(), result);
        isRestricted = true;
      }
    }
    return isRestricted;
  }

  private boolean checkSimpleRecordRestriction(NlmRecord record,
                                               long checkTime,
                                               RestrictionCause cause,
                                               NumberDialingRestriction result) {
    boolean isRestricted = false;
    // Only these four record-level causes are accepted; any other cause, including a number-level
    // one, throws IllegalArgumentException.
    switch (cause) {
      case RECORD_REMOVED:
        isRestricted = checkRecordRemoved(record, checkTime, result);
        break;
      case FINAL_RECORD:
        isRestricted = checkFinalRecord(record, checkTime, result);
        break;
      case DISABLED_BY_CRITERIA_IN_CURR_TIME:
        isRestricted = checkCrmCriteriaInCurrentTime(record, checkTime, result);
        break;
      case DISABLED_BY_CRITERIA_IN_CURR_TIME_AND_FUTURE:
        isRestricted = checkCrmCriteriaWithFutureTime(record, checkTime, result);
        break;
      default:
        throw new IllegalArgumentException("Unknown restriction cause " + cause);
    }
    return isRestricted;
  }

  /**
   * Causes are evaluated in list order and evaluation stops at the first restriction, so only that
   * cause is written into result. An empty list returns false and leaves result untouched.
   */
  protected boolean calculateSimpleRecordRestrictions(NlmRecord record,
                                                      long checkTime,
                                                      List<RestrictionCause> causes,
                                                      NumberDialingRestriction result) {
    boolean isRestricted = false;
    final int causeSize = causes.size();
    for (int i = 0; i < causeSize; i++) {
      isRestricted = checkSimpleRecordRestriction(record, checkTime, causes.get(i), result);
      if (isRestricted) {
        break;
      }
    }
    return isRestricted;
  }

  private boolean checkSimpleNumberRestriction(NlmRecordNumber number,
                                               long checkTime,
                                               RestrictionCause cause,
                                               NumberDialingRestriction result) {
    boolean isRestricted = false;
    // The DNC case here uses the non-caching check, so it never refreshes the number's stored DNC
    // state.
    switch (cause) {
      case WRONG_NUMBER:
        isRestricted = checkNumberWrong(number, checkTime, result);
        break;
      case DNC:
        isRestricted = checkNumberSimpleDnc(number, checkTime, result);
        break;
      case DND:
        isRestricted = checkNumberDnd(number, checkTime, result);
        break;
      case MAX_REDIAL_ATTEMPTS:
        isRestricted = checkNumberMaxRedialAttempts(number, checkTime, result);
        break;
      case DISABLED_IN_PROFILE:
        isRestricted = checkNumberDisabledInProfile(number, checkTime, result);
        break;
      default:
        throw new IllegalArgumentException("Unknown restriction cause " + cause);
    }
    return isRestricted;
  }

  /**
   * Same first-match loop as the record variant. Passing a record-level or advanced cause throws
   * on reaching it.
   */
  protected boolean calculateSimpleNumberRestrictions(NlmRecordNumber number,
                                                      long checkTime,
                                                      List<RestrictionCause> causes,
                                                      NumberDialingRestriction result) {
    boolean isRestricted = false;
    final int causeSize = causes.size();
    for (int i = 0; i < causeSize; i++) {
      isRestricted = checkSimpleNumberRestriction(number, checkTime, causes.get(i), result);
      if (isRestricted) {
        break;
      }
    }
    return isRestricted;
  }

  private boolean checkAdvancedNumberRestriction(NlmRecord record,
                                                 NlmRecord.NlmRecordNumberImpl number,
                                                 long dialTime,
                                                 long checkTime,
                                                 RestrictionCause cause,
                                                 NumberDialingRestriction result,
                                                 boolean forceCheckDnc) {
    boolean isRestricted = false;
    // The DNC case here goes through isNumberInDnc, which can query the DNC manager twice and
    // update the number's cached state.
    switch (cause) {
      case DNC:
        isRestricted = checkNumberDnc(number, checkTime, result, forceCheckDnc);
        break;

      case DIALING_RULE:
        isRestricted = checkNumberByDialingRule(record, number, checkTime, dialTime, result);
        break;

      case PROFILE_LIMITATION:
        isRestricted = checkNumberByDialProfile(record, number, checkTime, dialTime, result);
        break;

      case RECORD_RESTRICTION:
        isRestricted = checkRecordRestriction(record, number, checkTime, dialTime, result);
        break;
      case NUMBER_REDIAL_RESTRICTION:
        isRestricted = checkNumberRedialRestriction(number, checkTime, result);
        break;
      case NUMBER_DND_RESTRICTION:
        isRestricted = checkNumberDndRestriction(number, checkTime, result);
        break;
      default:
        throw new IllegalArgumentException("Unknown restriction cause " + cause);

    }
    return isRestricted;
  }

  /**
   * The value passed as nextDialTime is the dial time that the dialing-rule, profile and record
   * checks evaluate. Like the simple loops, this one stops at the first restriction.
   */
  protected boolean calculateAdvancedNumberRestriction(NlmRecord record,
                                                       NlmRecord.NlmRecordNumberImpl number,
                                                       long nextDialTime,
                                                       long checkTime,
                                                       List<RestrictionCause> causes,
                                                       NumberDialingRestriction result,
                                                       boolean forceCheckDnc) {
    boolean isRestricted = false;
    final int causeSize = causes.size();
    for (int i = 0; i < causeSize; i++) {
      // The callee takes dialTime before checkTime, the same order used here.
      isRestricted = checkAdvancedNumberRestriction(record, number, nextDialTime, checkTime, causes.get(i), result, forceCheckDnc);
      if (isRestricted) {
        break;
      }
    }
    return isRestricted;
  }

  /**
   * Any exception from the criteria is logged, and a no-argument stub parser is used, so a
   * settings update does not fail on bad CRM criteria.
   */
  private CrmCriteriaParser createCrmCriteriaParser(CampaignDialSettings newCampaignDialSettings) {
    try {
      return new CrmCriteriaParser(newCampaignDialSettings.getCRMCriteria(), campaignEnvironment);
    } catch (Exception e) {
      // CRM parsing errors are logged and ignored
      campaignEnvironment.getLogger().error(new Object[]{"While creating CRM parser, use stub ", e});
      return new CrmCriteriaParser(); // use parser stub
    }
  }

  /**
   * Returns a new set each call: the union of fields used by GMT offset functions in the CRM
   * criteria and the fields used by the dialing time zone config.
   */
  public Set<String> getAllTimeZoneBasalFields() {
    HashSet<String> basalFields = new HashSet<>(crmCriteriaParser.getAllNumbersUsedByGetGMTOffsetFunctions());
    basalFields.addAll(getDialSettings().getDialingTimezoneCfg().getAllUsedFields());
    return basalFields;
  }

  public boolean validateAllTimeZoneInfo(NlmRecord record) {
    // Short-circuit: the CRM criteria fields are not checked when the dialing time zone data is
    // already invalid.
    return validateDialingTimeZoneInfo(record) && validateCrmCriteriaTimeZoneInfo(record);
  }

  public boolean validateCrmCriteriaTimeZoneInfo(NlmRecord record) {
    // Validates only the fields that GMT offset functions in the current criteria use.
    return record.isTimeZoneInfoValid(crmCriteriaParser.getAllNumbersUsedByGetGMTOffsetFunctions());
  }

  public boolean validateDialingTimeZoneInfo(NlmRecord record) {
    DialingTimezoneCfg cfg = getDialSettings().getDialingTimezoneCfg();
    // Both dialing checks call this first and restrict the number without a next dial time when it
    // returns false.
    return record.isDialingTimeZoneInfoValid(cfg);
  }

  private boolean validateDialingRulesRegionInfo(NlmRecord record) {
    // Used only by the dialing-rule check; the dial-profile check skips region validation.
    DialingRulesCfg cfg = getDialSettings().getDialingRulesCfg();
    return record.isDialingRulesRegionInfoValid(cfg);
  }
}
