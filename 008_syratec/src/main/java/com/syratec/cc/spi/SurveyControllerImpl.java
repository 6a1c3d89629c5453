/*
 * Tracks, for each call's CDR session, whether a post-call survey applies, keyed by the session
 * UUID in two sets: sessions whose survey is expected and sessions whose survey was canceled
 * before it was expected. getSurveyCampaignID decides the survey campaign from a campaign flag
 * and, when configured, a call-attached variable holding the caller's choice. isSurveyExpected
 * marks a session as expected. surveyCancel then either sets a disposition on the executor or
 * records the cancel. surveyClear drops both marks and runs the clear callback. Every public
 * method is synchronized on the instance, and that monitor guards both sets.
 */
package com.syratec.cc.spi;

import com.syratec.cc.campaign.CCCampaignController;
import com.syratec.cc.campaign.DispositionSetterDataImpl;
import com.syratec.cc.datatype.common.formatter.BooleanFormatter;
import com.syratec.cc.datatype.common.formatter.Formatter;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.inf.SecureValue;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.google.common.annotations.VisibleForTesting;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SurveyControllerImpl
        implements SurveyController
{

  /**
   * Logger
   */
  private static final Logger log = LoggerFactory.getLogger(
          SurveyControllerImpl.class);

  /**
   * Runs the disposition setting from surveyCancel on another thread, so the campaign controller
   * call happens outside this object's lock.
   */
  private final Executor executor;
  private final CCCampaignController campaignCtrl;
  private final CCObjectsCache objectCache;
  private final Consumer<CDRSession> onSurveyClearCallback;
  /**
   * UUIDs for which isSurveyExpected returned true; an entry stays until surveyClear removes it.
   */
  private final Set<String> surveyExpected = new HashSet<>();
  /**
   * UUIDs canceled while not expected; while present, getSurveyCampaignID returns null and
   * isSurveyExpected returns false.
   */
  private final Set<String> surveyCanceled = new HashSet<>();
  /**
   * Turns the caller's choice, stored as a string in a call-attached variable, into a Boolean.
   */
  private final Formatter<Boolean> formatter;

  public SurveyControllerImpl(CCCampaignController campaignCtrl,
          CCObjectsCache objectCache, F9ThreadFactory threadFactory,
          Consumer<CDRSession> onSurveyClearCallback)
  {
    // Production wiring: the shared boolean formatter and a cached thread pool built from the
    // given thread factory.
    this(campaignCtrl, objectCache, onSurveyClearCallback,
            BooleanFormatter.INSTANCE, Executors.newCachedThreadPool(
                            threadFactory));
  }

  /**
   * Lets the formatter and executor be injected, for example a same-thread executor that makes
   * surveyCancel deterministic.
   */
  @VisibleForTesting
  SurveyControllerImpl(CCCampaignController campaignCtrl,
          CCObjectsCache objectCache, Consumer<CDRSession> onSurveyClearCallback,
          Formatter<Boolean> formatter,
          Executor executor)
  {
    this.campaignCtrl = campaignCtrl;
    this.objectCache = objectCache;
    this.onSurveyClearCallback = onSurveyClearCallback;
    this.formatter = formatter;
    this.executor = executor;
  }

  @Override
  public synchronized boolean isSurveyConfigured(final CDRSession cdrSession)
  {
    // A session that already has a disposition never gets a survey, whatever the campaign flag
    // says.
    if (cdrSession.isDispositioned()) {
      return false;
    }
    // campaign flag 54: survey configured for the campaign
    boolean configured = campaignCtrl.getCampaignFlag(
            cdrSession.getCampaignId(), 54);
    log.
            debug(
                    "isSurveyConfigured for cdrSession {}, campaignID {} - {}",
                    cdrSession, cdrSession.getCampaignId(),
                    configured);
    return configured;
  }

  @Override
  public synchronized Long getSurveyCampaignID(final CDRSession cdrSession)
  {
    log.debug("Get survey campaign ID for cdr session {}, campaignID {}",
            cdrSession,
            cdrSession.getCampaignId());
    Long campaignID = null;
    // A recorded cancel wins before any cache lookup, so a canceled session gets null even when
    // the campaign has a survey.
    if (surveyCanceled.contains(cdrSession.getUUID())) {
      return null;
    }
    PDCampaignValue campaignValue = objectCache.getCampaigns().
            findById(cdrSession.getCampaignId());
    // Calls the synchronized isSurveyConfigured while already holding the same monitor, which Java
    // allows because intrinsic locks are reentrant. A campaign missing from the cache yields null.
    if (isSurveyConfigured(cdrSession) && campaignValue != null) {
      Long surveyCavID = campaignValue.getSurveyCavId();
      log.debug("Survey configured for cdr session {}. Survey cav ID={}",
              cdrSession,
              surveyCavID);
      // With no survey CAV configured, the survey campaign applies to every call; otherwise it
      // applies only when the caller's variable converts to true.
      if (surveyCavID == null) {
        campaignID = campaignValue.getSurveyCampaignId();
      }
      else {
        Map<Long, SecureValue> cavs = cdrSession.getCallAttachedVariables();
        SecureValue userChoice = cavs.get(surveyCavID);
        log.debug("User survey choice {}", userChoice);
        try {
          Boolean survey = formatter.convertFromDB(SecureValue.extract(
                          userChoice));
          // A value that converts to null or false leaves campaignID null. A ValidateException
          // below is logged only at debug level and also gives null.
          if (survey != null && survey) {
            campaignID = campaignValue.getSurveyCampaignId();
          }
        }
        catch (ValidateException ex) {
          log.debug("Exception on convert from db string", ex);
        }
      }
    }
    return campaignID;
  }

  @Override
  public synchronized boolean isSurveyExpected(CDRSession cdrSession)
  {
    log.debug("Is survey expected for cdr session {}", cdrSession);
    // A survey campaign ID of 0 is treated as no survey; with a disposition already set or a
    // recorded cancel, the session is also not marked as expected.
    if (cdrSession.getSurveyCampaignId() == 0l || cdrSession.
            isDispositioned() || surveyCanceled.contains(
                            cdrSession.getUUID())) {
      return false;
    }
    log.debug(
            "Survey expected for cdr session={}, surveyCampaignID={}",
            cdrSession, cdrSession.getSurveyCampaignId());
    // Marking the session here makes a later surveyCancel set a disposition instead of recording a
    // cancel.
    surveyExpected.add(cdrSession.getUUID());
    return true;
  }

  @Override
  public synchronized void surveyCancel(final CDRSession cdrSession)
  {
    log.debug("Survey cancel for cdr session {}", cdrSession);
    // If the survey is expected, a disposition of -1 with the current time is set against the
    // session's survey campaign on the executor, and neither set changes. Otherwise the cancel is
    // recorded only for a session without a disposition. A session that has a disposition and is
    // not expected changes nothing.
    if (surveyExpected.contains(cdrSession.getUUID())) {
      log.warn("Got survey cancel when survey are expected");
      executor.execute(() -> campaignCtrl.
              setDisposition(
                      new DispositionSetterDataImpl(
                              Long.valueOf(cdrSession.getSurveyCampaignId()),
                              cdrSession,
                              -1L,
                                      System.currentTimeMillis())));
    }
    else if (!cdrSession.isDispositioned()) {
      surveyCanceled.add(cdrSession.getUUID());
    }
  }

  @Override
  public synchronized void surveyClear(CDRSession cdrSession)
  {
    log.debug("Clear survey maps for cdr session {}", cdrSession);
    // Removing an absent UUID is a no-op, so the callback runs even for a session this controller
    // never marked.
    surveyExpected.remove(cdrSession.getUUID());
    surveyCanceled.remove(cdrSession.getUUID());
    onSurveyClearCallback.accept(cdrSession);
  }

  @Override
  public synchronized String toString()
  {
    // Lists the UUIDs only, reading both sets under the instance lock.
    StringBuilder sb = new StringBuilder(
            "Total cdr sessions expected survey: " + surveyExpected.size()
            + ", cancel survey: " + surveyCanceled.size() + "\n");
    if (surveyExpected.size() > 0) {
      sb.append("CDR sessions expected survey:\n");
      for (String cdrSession : surveyExpected) {
        sb.append(cdrSession).append(" survey campaign ID:\n");
      }
    }
    if (surveyCanceled.size() > 0) {
      sb.append("CDR sessions canceled survey:\n");
      for (String cdrSession : surveyCanceled) {
        sb.append(cdrSession).append("\n");
      }
    }
    return sb.toString();
  }

}
