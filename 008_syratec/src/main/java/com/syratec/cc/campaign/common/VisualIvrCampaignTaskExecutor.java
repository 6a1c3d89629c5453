/*
 * Runs a visual IVR session for an inbound campaign. It wraps the text session in a campaign task,
 * builds the IVR state machine from the campaign's script, and collects what a client needs to
 * show that script. createIvrFSM fills a shared VisualIvrInitResult with the visual session, the
 * CRM lookup, the script texts and the settings, or records the error that stopped it.
 * onStateChanged opens a one-shot latch on the first terminal or started state.
 * getVisualIvrInitResult waits on that latch and then returns the result or throws
 * VisualIvrNotEnabledException. Dispositions pass through a switchable wrapper, so flow completion
 * can tell whether one was already set.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.campaign.DispositionSetterData;
import com.syratec.cc.campaign.DispositionSetterDataImpl;
import com.syratec.cc.conf.interfaces.IVRChannelConfig;
import com.syratec.cc.interaction.VariableId;
import com.syratec.cc.interaction.VisualIvrNotEnabledException;
import com.syratec.cc.interaction.VisualIvrScript;
import com.syratec.cc.interaction.VisualIvrSession;
import com.syratec.cc.interfaces.CannotCreateIvrScriptAndParamsException;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.interfaces.CRMLookupResult;
import com.syratec.inf.ivr.IvrExecutorMgr;
import com.syratec.ivr.common.DispositionSetter;
import com.syratec.ivr.common.IvrExecuteParams;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.NumberFormatGetterImpl;
import com.syratec.ivr.common.ScriptException;
import com.syratec.ivr.engine.MediaType;
import com.syratec.ivr.engine.visual.IvrVisualSession;
import com.syratec.ivr.modules.executors.ExecUtils;
import com.syratec.ivr.scheduler.IvrScheduler;
import com.syratec.ivr.variables.StringValue;
import com.syratec.ivr.variables.Value;
import com.syratec.ivr.variables.Variable;
import com.syratec.util.interfaces.Logger;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class VisualIvrCampaignTaskExecutor extends BaseIncomingInteractionExecutor<IncomingTextInteractionTask, VisualIvrSession> implements BaseIncomingInteractionExecutor.StateChangeListener {
  /**
   * Starting value for the task's reference counter; it is applied once in the constructor.
   */
  private static final int INIT_REF_VAL = 1;
  private final VisualIvrSession vIvrSession;
  private final IncomingTextInteractionTask task;
  private final Map<VariableId, String> initVars;
  /**
   * Count of one, so the first countDown in onStateChanged releases every waiter in
   * getVisualIvrInitResult, and any later countDown has no effect.
   */
  private final CountDownLatch ivrScriptInitedLatch;
  private final VisualIvrInitResult visualIvrInitResult;
  /**
   * Set only in the catch block of createIvrFSM; read after the latch opens to pick the exception
   * message.
   */
  private Exception ivrScriptAndParamsError;
  /**
   * The same instance goes to the IVR through buildIvrExecuteParams and is checked again in
   * onIvrFlowCompleted, so both see one disposed flag.
   */
  private final SwitchControlledDispositionSetter dispositionSetter;

  public VisualIvrCampaignTaskExecutor(InboundCampaignMgr cm, Map<VariableId, String> initVars, VisualIvrSession vIvrSession) {
    super(cm);
    this.vIvrSession = vIvrSession;
    this.initVars = initVars;
    this.task = new IncomingTextInteractionTask(cm, vIvrSession);
    task.getReferenceCounter().set(INIT_REF_VAL);

    ivrScriptInitedLatch = new CountDownLatch(1);
    // Registers this executor as the listener, so state changes in the base class can open the
    // latch.
    stateChangeListener = this;
    visualIvrInitResult = new VisualIvrInitResult();

    dispositionSetter = new SwitchControlledDispositionSetter(IvrExecutorMgr.defaultDispositionSetter(cm.getCallCenterService()), logger);
  }

  @Override
  public void onStateChanged(State newState) {
    // FAILED, DROPPED, REJECTED and IVR_STARTED fall through to one countDown; any other state
    // leaves waiters blocked.
    switch (newState) {
      case FAILED:
      case DROPPED:
      case REJECTED:
      case IVR_STARTED: {
        ivrScriptInitedLatch.countDown();
      }
    }
  }

  /**
   * Blocks until the latch opens. If the thread is interrupted, it restores the interrupt flag and
   * checks the state at once instead of waiting further.
   */
  public VisualIvrInitResult getVisualIvrInitResult() throws VisualIvrNotEnabledException {
    try {
      ivrScriptInitedLatch.await();
    } catch (InterruptedException e) {
      logger.debug("Waiting of visualIvrScript was interrupted");
      Thread.currentThread().interrupt();
    }
    // The two channel checks come before the general CannotCreateIvrScriptAndParamsException
    // check, so each gets its own message. Any other recorded exception gives "Cannot start
    // script", and FAILED with no recorded error gives "Failed start script".
    if (state.get() == State.FAILED) {
      if (ivrScriptAndParamsError != null) {
        MediaType mediaType = vIvrSession.getMediaType();
        if (ivrScriptAndParamsError instanceof CannotCreateIvrScriptAndParamsException.ChannelTypeDisabledForDomainException) {
          throw new VisualIvrNotEnabledException("Channel '" + mediaType + "' is not enabled for account", ivrScriptAndParamsError);
        } else if (ivrScriptAndParamsError instanceof CannotCreateIvrScriptAndParamsException.ChannelNotEnabledForCampaignException) {
          throw new VisualIvrNotEnabledException("Channel '" + mediaType + "' is not enabled for campaign " + cm.getCampaignId(), ivrScriptAndParamsError);
        } else if (ivrScriptAndParamsError instanceof CannotCreateIvrScriptAndParamsException) {
          throw new VisualIvrNotEnabledException("Cannot get current script", ivrScriptAndParamsError);
        }
        throw new VisualIvrNotEnabledException("Cannot start script", ivrScriptAndParamsError);
      }
      throw new VisualIvrNotEnabledException("Failed start script");
    }
    // Reached for DROPPED, REJECTED and IVR_STARTED; the holder holds whatever createIvrFSM stored
    // by then.
    return visualIvrInitResult;
  }

  @Override
  protected boolean doesAccepted() {
    // Acceptance depends only on whether the campaign manager takes the task.
    return cm.addTaskIfRunning(getCampaignTask());
  }

  @Override
  protected void onInteractionAccepted() {
  }

  @Override
  protected void onInteractionRejected() {
  }

  @Override
  protected IncomingTextInteractionTask getCampaignTask() {
    return task;
  }

  @Override
  protected void onInteractionError(long interactionResult) {
    // Cancels the text session first, then records interactionResult as the disposition, stamped
    // with the current time.
    vIvrSession.cancelSession(false);
    cm.getCallCenterService().getCampaignController().setDisposition(new DispositionSetterDataImpl(
            cm.getCampaignId(), vIvrSession.getCdrSession(), interactionResult, System.currentTimeMillis()));
  }

  @Override
  protected void onIvrFlowCompleted(IvrFSM ivrFsm) {
    // A true return from cancelSession is treated as the session still being open at this point,
    // hence the warning.
    if (vIvrSession.cancelSession(false)) {
      logger.warn("Text session was not finished before leaving IVR");
    }
    // Sets a disposition only if none went through the wrapper and the wrapper was not switched
    // off; the FSM's own disposition value is used.
    if (dispositionSetter.needDispose()) {
      logger.warn("Session tries to leave IVR without disposition");
      dispositionSetter.dispose(new DispositionSetterDataImpl(
              cm.getCampaignId(), vIvrSession.getCdrSession(), ivrFsm.getDisposition(), System.currentTimeMillis()));
    }
  }

  /**
   * Each init variable is written into the returned params map under its var name as a
   * StringValue, replacing any entry of the same name. For example, an entry X->"42" overwrites a
   * script parameter with X's name.
   */
  private IvrScheduler.IvrScriptAndParams buildIvrScriptAndParams(MediaType mediaType) throws CannotCreateIvrScriptAndParamsException {
    IvrScheduler.IvrScriptAndParams params = cm.getIVRScriptAndParams(mediaType);
    for (Map.Entry<VariableId, String> entry : initVars.entrySet()) {
      params.getParams().put(entry.getKey().getVarName(), new StringValue(false, entry.getValue()));
    }
    return params;
  }

  @Override
  protected IvrExecuteParams buildIvrExecuteParams() {
    // Hands the switchable setter to the IVR, so dispositions from the script mark it as disposed.
    return new IvrExecuteParams(null, cm.getTimeZone(), dispositionSetter, false, false, cm.getCampaignId());
  }

  @Override
  protected IvrFSM createIvrFSM(IvrExecuteParams executeParams) throws ScriptException, CannotCreateIvrScriptAndParamsException {
    // The visual session is stored in the result before the script is loaded.
    IvrVisualSession ivrVisualSession = new IvrVisualSession(vIvrSession, logger);
    visualIvrInitResult.setIvrVisualSession(ivrVisualSession);
    MediaType mediaType = vIvrSession.getMediaType();
    try {
      IvrScheduler.IvrScriptAndParams ivrScriptAndParams = buildIvrScriptAndParams(mediaType);
      Map<Long, IvrExecutor> cachedAllExecutors = ivrScriptAndParams.getScriptExecutor().getAllExecutors();
      NumberFormatGetterImpl nfGetter = new NumberFormatGetterImpl(cm.getCallCenterService().getConfigManager());
      // The FSM gets only the filtered params, while the CRM lookup below still receives the full
      // parameter map.
      Map<String, Value> params = getOnlyExternalAndInputParams(ivrScriptAndParams.getScriptExecutor().getScript().getUserVariables(), ivrScriptAndParams.getParams());
      IvrFSM ivrFsm = IvrFSM.builder()
              .ivrSession(ivrVisualSession)
              .ivrResolveMap(cachedAllExecutors)
              .ivrExecutor(ivrScriptAndParams.getScriptExecutor())
              .params(params)
              .executeParams(executeParams)
              .executorServiceProvider(cm.getCallCenterService().getConfigManager().getIvrExecutorMgr())
              .callPriority(cm.getDialProfile().getCallPriority())
              .numberFormatGetter(nfGetter)
              .fsmStateListener(cm.getCallCenterService().getIvrDebugRequestManager().getIvrFsmStateListener())
              .build();
      try {
        // CRM lookup failures are logged and do not stop the script
        CRMLookupResult result = ExecUtils.lookupCustomer(ivrFsm, ivrScriptAndParams.getParams());
        // If the lookup throws, the result keeps its previous lookup value, which is null unless
        // set earlier.
        visualIvrInitResult.setLookupResult(result);
      } catch (Exception ex) {
        logger.info("Exception on looking up CRM data", ex);
      }
      // The client receives each executor's script text keyed by executor id, plus the settings
      // map.
      visualIvrInitResult.setVisualIvrScript(new VisualIvrScript(
              vIvrSession.getId(),
              buildStrScripts(cachedAllExecutors),
              createVivrSettings(ivrScriptAndParams)
      ));
      return ivrFsm;
    } catch (Exception e) {
      // Records the error for getVisualIvrInitResult, then rethrows it unchanged to the caller.
      ivrScriptAndParamsError = e;
      throw e;
    }
  }

  /**
   * True when no user variable has this name, or when the first variable with the name is marked
   * as input.
   */
  private static boolean isVariableInput(String varName, Collection<Variable> userVariables) {
    Optional<Variable> userVar = userVariables.stream().filter(variable -> varName.equals(variable.getName())).findFirst();
    return !userVar.isPresent() || userVar.get().isInput();
  }

  /**
   * Example: user variables a (input) and b (not input), with params a, b and c, give a result
   * holding a and c.
   */
  private static Map<String, Value> getOnlyExternalAndInputParams(Collection<Variable> userVariables, Map<String, Value> initialParams) {
    Map<String, Value> params = new HashMap<>();
    for (Map.Entry<String, Value> entry : initialParams.entrySet()) {
      // Params that are not user variables are kept; user variables only if marked as input
      if (isVariableInput(entry.getKey(), userVariables)) {
        params.put(entry.getKey(), entry.getValue());
      }
    }
    return params;
  }

  /**
   * Maps each executor id to its script text; the input map is only read.
   */
  private static Map<Long, String> buildStrScripts(Map<Long, IvrExecutor> cachedAllExecutors) {
    Map<Long, String> strScripts = new HashMap<>();
    for (Map.Entry<Long, IvrExecutor> entry : cachedAllExecutors.entrySet()) {
      strScripts.put(entry.getKey(), entry.getValue().getStrScript());
    }
    return strScripts;
  }

  /**
   * Every value is a string. The email, chat, video and sentiment flags need both the global
   * config and the script flag to be true, while callback follows the script flag alone.
   */
  private Map<String, String> createVivrSettings(IvrScheduler.IvrScriptAndParams ivrScriptAndParams) {
    CallCenterService ccs = cm.getCallCenterService();
    Map<String, String> settings = Maps.newHashMap();
    settings.put("INACTIVITY_TIMEOUT", calculateInactivityTimeout(ivrScriptAndParams));
    IVRChannelConfig ivrChannelConfig = ccs.getConfigManager().getIvrChannelConfig();
    settings.put("EMAIL_ENABLED", buildStrSetting(ivrChannelConfig.isSccEmailAllowed(), ivrScriptAndParams.isEmailEnabled()));
    settings.put("CHAT_ENABLED", buildStrSetting(ivrChannelConfig.isSccChatAllowed(), ivrScriptAndParams.isChatEnabled()));
    settings.put("VIDEO_ENABLED", buildStrSetting(ccs.getConfigManager().isVideoAgentsAllowed(), ivrScriptAndParams.isVideoEnabled()));
    settings.put("CALLBACK_ENABLED", String.valueOf(ivrScriptAndParams.isCallbackEnabled()));
    settings.put("SENTIMENT_FEEDBACK_ENABLED", buildStrSetting(ivrChannelConfig.isSentimentFeedbackAllowed(), ivrScriptAndParams.isSentimentFeedbackEnabled()));
    settings.put("CSS_THEME", ivrScriptAndParams.getCssTheme());
    PhoneUtils.NumberFormat numberFormat = ccs.getConfigManager().getNumberFormat();
    settings.put("IS_E164", String.valueOf(numberFormat.isE164()));
    settings.put("COUNTRY_CODE", String.valueOf(numberFormat.localCountryCode()));
    settings.put("XFRAME_OPTION_ENABLED", String.valueOf(ivrScriptAndParams.isXFrameOption()));
    settings.put("XFRAME_OPTION", ivrScriptAndParams.getXFrameOption().getHttpHeaderValue(ivrScriptAndParams.getXFrameOptionUrl()));
    settings.put("RESTART_URL", ccs.getVivrURL(cm.getCampaignId()));
    return settings;
  }

  /**
   * For VISUAL, the script's default visual timeout is used as is. Other media types convert the
   * script timeout from milliseconds to whole minutes, truncating, so 90000 ms gives "1".
   */
  private String calculateInactivityTimeout(IvrScheduler.IvrScriptAndParams ivrScriptAndParams) {
    if (vIvrSession.getMediaType() == MediaType.VISUAL) {
      return String.valueOf(ivrScriptAndParams.getScriptExecutor().getScript().getDefaultProps().getDefaultVivrTimeout());
    }
    return String.valueOf(TimeUnit.MILLISECONDS.toMinutes(ivrScriptAndParams.getScriptExecutor().getScript().getTimeout()));
  }

  /**
   * Logical AND of both flags; for example true and false give "false".
   */
  private static String buildStrSetting(boolean satFlag, boolean ivrSchedulerFlag) {
    boolean isEnabled = satFlag && ivrSchedulerFlag;
    return String.valueOf(isEnabled);
  }

  /**
   * Mutable holder filled step by step by createIvrFSM; any field stays null if its step was not
   * reached.
   */
  public static class VisualIvrInitResult {
    private VisualIvrScript visualIvrScript;
    private IvrVisualSession ivrVisualSession;
    private CRMLookupResult lookupResult;

    public VisualIvrScript getVisualIvrScript() {
      return visualIvrScript;
    }

    public IvrVisualSession getIvrVisualSession() {
      return ivrVisualSession;
    }

    public CRMLookupResult getLookupResult() {
      return lookupResult;
    }

    public void setVisualIvrScript(VisualIvrScript visualIvrScript) {
      this.visualIvrScript = visualIvrScript;
    }

    public void setIvrVisualSession(IvrVisualSession ivrVisualSession) {
      this.ivrVisualSession = ivrVisualSession;
    }

    public void setLookupResult(CRMLookupResult lookupResult) {
      this.lookupResult = lookupResult;
    }
  }

  // Delegating disposition setter that can be switched off and remembers whether it has disposed
  public static final class SwitchControlledDispositionSetter implements DispositionSetter {
    private final DispositionSetter dispositionSetter;
    /**
     * Starts true; switchOff only clears it, and no method sets it again.
     */
    private final AtomicBoolean enabled = new AtomicBoolean(true);
    /**
     * Becomes true on the first enabled dispose and is never reset.
     */
    private final AtomicBoolean alreadyDisposed = new AtomicBoolean(false);
    protected final Logger logger;

    public SwitchControlledDispositionSetter(DispositionSetter dispositionSetter, Logger logger) {
      this.dispositionSetter = dispositionSetter;
      this.logger = logger;
    }

    public void switchOff() {
      enabled.set(false);
    }

    /**
     * Private, but the outer class can still call it; it is true only while the wrapper is enabled
     * and has not yet disposed.
     */
    private boolean needDispose() {
      return !alreadyDisposed.get() && enabled.get();
    }

    @Override
    public void dispose(DispositionSetterData data) {
      // Every enabled call is forwarded, including repeated ones; compareAndSet only changes the
      // flag on the first call. A disabled call is only logged and leaves the flag unchanged.
      if (enabled.get()) {
        alreadyDisposed.compareAndSet(false, true);
        dispositionSetter.dispose(data);
      } else {
        logger.debug("Disposition setter is disabled, skip " + data);
      }
    }
  }
}
