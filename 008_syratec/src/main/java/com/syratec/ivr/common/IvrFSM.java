/*
 * Runs one IVR script as a state machine over its modules, and nests foreign-script runs as child
 * machines on a shared execution stack. The Builder fills in defaults and calls the private
 * constructors, which set the timeout, media type, default language and initial parameters in the
 * variables. enterInitStateAsync then pushes the machine and starts runFsmExecutionLoop. That loop
 * steps a module executor, waits for its branch, turns the branch into the next ExecResult, and
 * for foreign-script calls, finishes and IVR ends pushes or pops machines. It runs synchronously
 * while module futures are already done and resumes on the FSM executor when one is not. Failures
 * become dispositions and flow-listener events, and onLeaveScript pops the remaining stack and
 * reports FINISHED whether the run succeeded or failed.
 */
package com.syratec.ivr.common;

import com.syratec.cc.campaign.common.DialEventsListener;
import com.syratec.cc.campaign.interfaces.TaskScheduler;
import com.syratec.cc.campaign.utils.StateListener;
import com.syratec.cc.cav.SystemCAVGroup;
import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.IncorrectCallStateException;
import com.syratec.cc.interfaces.LocaleValue;
import com.syratec.cc.interfaces.PDDispositionValue;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.IVRParticipant;
import com.syratec.inf.interfaces.CallerDisconnectedException;
import com.syratec.inf.interfaces.LocaleUtils;
import com.syratec.inf.interfaces.TtsVoiceValue;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.inf.ivr.ExecutorServiceProvider;
import com.syratec.ivr.common.flowlogging.IvrFlowListener;
import com.syratec.ivr.common.flowlogging.IvrFlowListenerAdaptor;
import com.syratec.ivr.common.flowlogging.IvrFlowListenerImpl;
import com.syratec.ivr.common.iterable.IvrIterableDataStorage;
import com.syratec.ivr.common.media.CallMediaHelper;
import com.syratec.ivr.common.media.CallMediaHelperImpl;
import com.syratec.ivr.common.media.LanguageIvrData;
import com.syratec.ivr.common.util.LogWrapper;
import com.syratec.ivr.common.util.VariableUtils;
import com.syratec.ivr.common.util.systeminfo.SystemObjectsProviderImpl;
import com.syratec.ivr.engine.ExecResult;
import com.syratec.ivr.engine.ExecStack;
import com.syratec.ivr.engine.ExecStackException;
import com.syratec.ivr.engine.ExecStackImpl;
import com.syratec.ivr.engine.IvrSession;
import com.syratec.util.Pair;
import com.syratec.ivr.engine.voice.IvrVoiceSession;
import com.syratec.ivr.modules.AgentTransfer;
import com.syratec.ivr.modules.ForeignScript;
import com.syratec.ivr.modules.SkillTransfer;
import com.syratec.ivr.modules.VoiceMailTransfer;
import com.syratec.ivr.modules.data.ForeignScriptModuleData;
import com.syratec.ivr.modules.executors.ExecUtils;
import com.syratec.ivr.modules.executors.ForeignScriptExecutor;
import com.syratec.ivr.modules.executors.HangupExecutor;
import com.syratec.ivr.modules.executors.ModuleExecutorBase;
import com.syratec.ivr.modules.executors.state.BaseExecutorState;
import com.syratec.ivr.modules.executors.state.ExecutorStateFactory;
import com.syratec.ivr.modules.executors.state.ExecutorStateUpdateListener;
import com.syratec.ivr.modules.executors.state.ForeignScriptExecutorState;
import com.syratec.ivr.scheduler.IvrScheduler;
import com.syratec.ivr.variables.ConstantStringVariable;
import com.syratec.ivr.variables.CrmDataTypeVariable;
import com.syratec.ivr.variables.CurrentDateVariable;
import com.syratec.ivr.variables.CurrentDayVariable;
import com.syratec.ivr.variables.CurrentTimeVariable;
import com.syratec.ivr.variables.ErrorCodeValue;
import com.syratec.ivr.variables.IntegerValue;
import com.syratec.ivr.variables.StringValue;
import com.syratec.ivr.variables.Type;
import com.syratec.ivr.variables.Value;
import com.syratec.ivr.variables.ValueHolder;
import com.syratec.ivr.variables.Variable;
import com.syratec.ivr.variables.VariableException;
import com.syratec.ivr.variables.Variables;
import com.syratec.ivr.variables.impl.VariablesImpl;
import com.syratec.ivr.variables.impl.VarsGetter;
import com.syratec.tts.elements.Utils;
import com.syratec.util.CastUtils;
import com.syratec.util.StrUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import javax.ejb.ObjectNotFoundException;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.collections15.CollectionUtils;
import org.apache.commons.collections15.Predicate;
import org.apache.commons.lang.Validate;
import org.jboss.logging.Logger;

/**
 * Holds the per-run state of one script: variables, disposition, time counters, priority and the
 * shared stack. Child instances made by createForeignIvrFSM reuse the parent's session, executors,
 * resolve map, number format getter and state listener, but get fresh variables.
 */
public class IvrFSM {
    private final LogWrapper log;
    private final IvrExecutor ivrExecutor;
    /**
     * Changed at run time only through changeCallPriority, which clamps the result to 0..100; the
     * builder's value is stored as given and handed unchanged to child scripts.
     */
    private int callPriority;
    /**
     * Read by getDisposition; handleForeignCallReturn copies a child's value into the parent, so
     * the innermost script's disposition reaches the top.
     */
    protected long lastDisposition;
    /**
     * Set by setLastDisposition; getCallerDisconnectedBranch writes its default disposition only
     * while this is false, so a disposition chosen before the caller hung up is kept.
     */
    private boolean hasDispositionSet = false;
    
    @Expose
    protected Variables variables;
    /**
     * Set to true only by createForeignIvrFSM, so it is false for the machine the Builder creates.
     */
    protected boolean launchedFromFS = false;
    /**
     * True for a non-system root script, and also for a custom script that a system script calls
     * as a foreign script.
     */
    protected boolean isTopLevelCustomScript;
    /**
     * Set once the on-hangup module has been chosen; a child inherits it at creation and passes it
     * back to the parent on return.
     */
    protected boolean enteredOnHangup = false;
    /**
     * Set by onCallLeftIVR; on return from a child it is copied to the parent, whose
     * handleForeignCallReturn then yields no next module and ends the IVR.
     */
    protected boolean callLeftIVR = false;
    private long startTime;
    /**
     * Milliseconds spent in modules, excluding transfer modules and ForeignScript modules; a
     * child's total is added to the parent's when the child returns.
     */
    private long timeInIVR;
    /**
     * Either this script's own timeout or, for a child, the parent's remaining budget when that is
     * smaller and positive; processNextModuleAsync compares timeInIVR against it after each
     * module.
     */
    private long maxTimeInIVR;
    /**
     * Created lazily by getCallMediaHelper under the object's lock.
     */
    private CallMediaHelper callMediaHelper;
    private Map<String, String> properties = null;
    /**
     * Limit on how often one module id may be entered in a single run; checkEntranceCount throws
     * on the 1001st entry.
     */
    private static final int MAX_ENTRANCE_COUNT = 1000;
    private SystemInfoProvider systemInfoProvider;
    /**
     * getNextExecResult throws MAX_DEPTH once the stack holds more than this many frames.
     */
    private static final int MAX_DEPTH_OF_SUB_SCRIPTS = 100;
    private final IvrFlowListener flowListener;
    /**
     * Assigned after each module's branch is resolved and exposed through
     * getPreviousCallFlowModule.
     */
    private Module lastExecutedModule;
    private final IvrExecuteParams executeParams;
    private final IvrSession execSession;
    /**
     * Script id to executor map used to find the script named by a foreign-script call; shared by
     * all nested machines of a run.
     */
    private final Map<Long, IvrExecutor> ivrResolveMap;
    /**
     * Executor on which runFsmExecutionLoop resumes after a module finishes asynchronously.
     */
    private final Executor executorService;
    private final TaskScheduler taskScheduler;
    private final ExecutorService additionalTasksExecutor;
    /**
     * Installed by executeIvrAsync for the root and by onForeignScriptCalled for children, so
     * every machine of a run refers to the same stack; getMark and moveTo need it set.
     */
    private ExecStack<IvrFSM, ModuleExecutorBase> execStack;
    private final NumberFormatGetter nfGetter;
    private final StateListenerAdapter fsmStateListener;
    @Expose
    private BaseExecutorState executorState;
    /**
     * Unmodifiable copy of the constructor parameters, or an empty map when none were given;
     * children get none because createForeignIvrFSM passes null.
     */
    private final Map<String, Value> initParams;
    /**
     * Per-machine store handed out by getModulesDataStorage; a child script gets its own empty
     * one.
     */
    private final IvrIterableDataStorage storage = new IvrIterableDataStorage();
    /**
     * Passed to each executor state at creation; every state update is reported to the state
     * listener as a RUNNING snapshot of this machine.
     */
    private final ExecutorStateUpdateListener listener = new ExecutorStateUpdateListener() {
        @Override
        public void onUpdate(BaseExecutorState state) {
            fsmStateListener.onUpdate(IvrFSM.this);

            if (log.isTraceEnabled()) {
                log.trace("ExecutorStateUpdateListener onUpdate " + state);
            }
        }
    };

    public LogWrapper getLogger() {
        return log;
    }

    /**
     * System scripts get an IvrFlowListenerAdaptor and any other script an IvrFlowListenerImpl
     * built on the CDR participant, which must then be an IVRParticipant for the cast to succeed.
     */
    private static IvrFlowListener createFlowListener(
            IvrExecutor ivrScript,
            CDRParticipant participant,
            LogWrapper log
    ) {
        if (ivrScript.isSystem()) {
            return new IvrFlowListenerAdaptor();
        } else {
            return new IvrFlowListenerImpl((IVRParticipant) participant, log);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Constructor for a root machine: it delegates with timeLeft 0, so the script's own timeout
     * applies, and with initLanguage true. It then marks custom scripts as top level and fills the
     * last-agent variables.
     */
    private IvrFSM(
            IvrSession session,
            IvrExecutor ivrExecutor,
            Map<String, Value> params,
            IvrExecuteParams executeParams,
            int callPriority,
            Long lastTransfererAgentId,
            Map<Long, IvrExecutor> ivrResolveMap,
            Executor executorService,
            TaskScheduler taskScheduler,
            ExecutorService additionalTasksExecutor,
            NumberFormatGetter nfGetter,
            Variables variables,
            IvrFlowListener listener,
            StateListener<IvrFsmState> fsmStateListener,
            LogWrapper log
    ) throws ScriptException {
        this(
                session,
                ivrExecutor,
                params,
                0,
                listener,
                executeParams,
                callPriority,
                ivrResolveMap,
                executorService,
                taskScheduler,
                additionalTasksExecutor,
                nfGetter,
                variables,
                true,
                fsmStateListener,
                log
        );
        isTopLevelCustomScript = !ivrExecutor.isSystem();

        // A non-null agent id that finds no user only produces the debug line below, and both
        // last-agent variables keep their declared values.
        if (lastTransfererAgentId != null) {
            UserValue tr = ivrExecutor.getObjectCache().getUsers().findById(lastTransfererAgentId);
            if (tr != null) {
                // The variables are cast to ConstantStringVariable and initialised in place; a
                // VariableException is logged and construction continues.
                try {
                    ((ConstantStringVariable) variables.getVariable("__LAST_AGENT_NAME__")).init(tr.getName());
                    ((ConstantStringVariable) variables.getVariable("__LAST_AGENT_EXTENSION__")).init(tr.getExtension());
                } catch (VariableException e) {
                    log.error("Failed to set last agent data", e);
                }
            }
            log.debug("Set agent transferrer:" + tr);
        }
    }

    /**
     * Shared constructor for root and child machines. timeLeft is the parent's remaining budget
     * for a child and 0 for a root; initLanguage is false for children so they do not get a
     * default language set here.
     */
    private IvrFSM(
            IvrSession session,
            IvrExecutor ivrExecutor,
            Map<String, Value> params,
            long timeLeft,
            IvrFlowListener listener,
            IvrExecuteParams executeParams,
            int callPriority,
            Map<Long, IvrExecutor> ivrResolveMap,
            Executor executorService,
            TaskScheduler taskScheduler,
            ExecutorService additionalTasksExecutor,
            NumberFormatGetter nfGetter,
            Variables variables,
            boolean initLanguage,
            StateListener<IvrFsmState> fsmStateListener,
            LogWrapper log
    ) throws ScriptException {
        this.log = log;
        this.executeParams = executeParams;
        this.callPriority = callPriority;
        this.execSession = session;
        this.timeInIVR = 0;
        this.executorService = executorService;
        this.taskScheduler = taskScheduler;
        this.additionalTasksExecutor = additionalTasksExecutor;

        this.ivrResolveMap = ivrResolveMap;

        // Checked after the executors and session are stored; a missing script aborts construction
        // with a ScriptException that callers must handle.
        if (ivrExecutor == null) {
            throw new ScriptException("Cannot start IVR: script is absent", null);
        }
        this.ivrExecutor = ivrExecutor;
        // Java assertions only run with -ea, so without it a null listener is stored as is.
        assert listener != null;

        this.flowListener = listener;
        // Wrapped so the machine can raise STARTED, RUNNING and FINISHED through one adapter.
        this.fsmStateListener = new StateListenerAdapter(fsmStateListener);
        this.nfGetter = nfGetter;

        long thisScriptTimeout = this.ivrExecutor.getScript().getTimeout();
        // Takes the smaller positive budget: with a script timeout of 60000 and timeLeft 20000 the
        // limit is 20000; with timeLeft 0 or 90000 it stays 60000.
        if (thisScriptTimeout > timeLeft && timeLeft > 0) {
            this.maxTimeInIVR = timeLeft; // via foreign script call
            log.info("Timeout for this script is: " + this.maxTimeInIVR + " ms, upper script timeout used");
        } else {
            this.maxTimeInIVR = thisScriptTimeout;
            log.info("Timeout for this script is: " + this.maxTimeInIVR + " ms, this script timeout used");
        }

        this.lastDisposition = 0;
        this.hasDispositionSet = false;

        this.properties = this.ivrExecutor.getScript().getProperties();
        this.variables = variables;

        // The media type is written first, then the language, then the parameters, so a parameter
        // naming the same variable overwrites the earlier value.
        try {
            // Store the call media type in variables
            variables.setValue(SystemCAVGroup.CALL_MEDIATYPE.getFullName(), new StringValue(false, execSession.getMediaType().getName()));
        } catch (VariableException ex) {
            log.debug("VariableException: setting media type", ex);
        }

        // Skipped when the supplied variables already hold a non-empty language, for example
        // variables passed through withVariables.
        if (initLanguage && !isLanguageSet(variables)) {
            initDefaultLanguage(
                    variables,
                    ivrExecutor.getConfigEnv().getLocaleId(),
                    ivrExecutor.getConfigEnv().getDomainLocales(),
                    ivrExecutor.getScript().getLanguages(),
                    log
            );
        }

        // Each entry is assigned on its own: null keys are skipped and a failed assignment is
        // logged at warn level without stopping the others.
        if (params != null) {
            // Copying before wrapping keeps later changes to the caller's map out of initParams.
            this.initParams = Collections.unmodifiableMap(new HashMap<>(params));
            for (Map.Entry<String, Value> entry : initParams.entrySet()) {
                try {
                    if (entry.getKey() != null) {
                        variables.setValue(entry.getKey(), entry.getValue());
                    }
                } catch (VariableException | IvrExecutionException e) {
                    log.warn("Failed to assign: " + entry + ", msg=" + e.getMessage());
                }
            }
        } else {
            this.initParams = Collections.emptyMap();
        }
        // Dumps the final variable set after media type, language and parameters are applied.
        VariableUtils.debugDumpVariables(variables);
    }

    /**
     * A lookup failure counts as unset, as does a null value or one whose string form is empty.
     */
    private static boolean isLanguageSet(Variables variables) {
        try {
            Value language = variables.getValue(SystemCAVGroup.CALL_LANGUAGE.getFullName());
            return language != null && StrUtils.isNotEmpty(language.convertToString());
        } catch (VariableException e) {
            return false;
        }
    }

    /**
     * Builds a log prefix such as "CDR:Not attached/LEG:7.42 " for session id 7, executor id 42
     * and no CDR session; with a CDR session its UUID replaces "Not attached".
     */
    private static String createLogPrefix(IvrSession session, Long executorId) {
        return "CDR:" + (session.getCdrSession() != null ? session.getCdrSession().getUUID() : "Not attached") + "/LEG:" +
                session.getId() + "." + executorId + " ";
    }

    /**
     * Picks the language in two steps. First, the domain locale whose id equals defaultLocaleId is
     * turned into a language code, with "en-US" kept when no locale matches. Then, if the script
     * has no language equal to that code, the first script language that starts with it is used.
     * For example "fr" becomes "fr-CA" when the script offers "fr-CA". When neither step matches,
     * the chosen code is stored even though the script does not list it.
     */
    private static void initDefaultLanguage(
            Variables vars,
            Long defaultLocaleId,
            Set<LocaleValue> localeValues,
            Collection<LanguageIvrData> languages,
            LogWrapper log
    ) {
        String language = "en-US";

        if (null != defaultLocaleId) {
            LocaleValue localeValue = CollectionUtils.find(localeValues, new Predicate<LocaleValue>() {
                @Override
                public boolean evaluate(LocaleValue value) {
                    return defaultLocaleId.equals(value.getId());
                }
            });

            if (null != localeValue) {
                Locale locale = LocaleUtils.getLocaleByLocaleId(localeValue.getLocaleId());
                if (null != locale) {
                    language = Utils.locale2LangCode(locale);
                }
            }
        }

        // A final copy is needed because the anonymous predicates below capture it while language
        // may still be reassigned.
        final String selectedLanguage = language;
        boolean langExist = CollectionUtils.exists(languages, new Predicate<LanguageIvrData>() {
            @Override
            public boolean evaluate(LanguageIvrData data) {
                return data.getLang().equals(selectedLanguage);
            }
        });
        if (!langExist) {
            LanguageIvrData langData = CollectionUtils.find(languages, new Predicate<LanguageIvrData>() {
                @Override
                public boolean evaluate(LanguageIvrData object) {
                    return object.getLang().startsWith(selectedLanguage);
                }
            });
            if (null != langData) {
                language = langData.getLang();
            }
        }

        // A failed write is logged at warn level and the variable stays unset, so later
        // isLanguageSet checks return false.
        try {
            vars.setValue(SystemCAVGroup.CALL_LANGUAGE.getFullName(), new StringValue(false, language));

            log.info("IVR, initial language: " + language);
        } catch (VariableException ex) {
            log.warn("VariableException: setting initial language", ex);
        }
    }

    /**
     * Must be called before getMark, isMarkValid or moveTo, which read the stack without a null
     * check.
     */
    public void setExecStack(ExecStack<IvrFSM, ModuleExecutorBase> execStack) {
        this.execStack = execStack;
    }

    public IvrExecutor getIvrExecutor() {
        return ivrExecutor;
    }

    public IvrSession getSession() {
        return execSession;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isEnteredOnHangup() {
        return enteredOnHangup;
    }

    /**
     * Builds a fresh variable set for one script run. Each declared variable is cloned, and CRM
     * data-type variables are bound to the session's CDR session. The set is wrapped with a getter
     * and log prefix, and the time-zone variables are filled from executeParams. Only the Builder
     * path passes shouldInitSystemErrorVars as true; children keep their declared error variables.
     */
    private static Variables createVariables(IvrExecutor ivrExec, boolean shouldInitSystemErrorVars, IvrSession execSession, IvrExecuteParams executeParams) {
        // Called before the script's variable list is read, so the declarations are complete when
        // cloned.
        ivrExec.ensureCavGroups();
        Collection<Variable> varList = new ArrayList<>();

        for (Variable v: ivrExec.getScript().getVariables()) {
            Variable var = (Variable)v.clone();
            if (var instanceof CrmDataTypeVariable) {
                CrmDataTypeVariable dataTypeVar = (CrmDataTypeVariable) var;
                dataTypeVar.setCdrSession(execSession.getCdrSession());
            }
            varList.add(var);
        }

        // The prefix makes this set's log lines name the same session and script id as the
        // machine's own logger.
        VariablesImpl vars = new VariablesImpl(varList, new VarsGetter(ivrExec, execSession.getCdrSession()), createLogPrefix(execSession, ivrExec.getId()));

        try {
            // The error-code variable gets a type preserver that turns each assigned value into an
            // ErrorCodeValue, keeping the raw value when that conversion fails.
            if (shouldInitSystemErrorVars) {
                ((CrmDataTypeVariable) vars.getVariable(IVRScript.SYSTEM_VARIABLE_ERR_CODE))
                        .setTypePreserver(new CrmDataTypeVariable.TypePreserver() {
                            @Override
                            public Value convertValue(Value val) {
                                try {
                                    return new ErrorCodeValue(false, 0).assign(val);
                                } catch (VariableException e) {
                                    return val;
                                }
                            }

                            @Override
                            public Type getType() {
                                return Type.ERROR;
                            }
                        });
                vars.setValue(IVRScript.SYSTEM_VARIABLE_ERR_CODE, new ErrorCodeValue(false, IvrModuleSystemError.SUCCESS.getErrorCode()));
                vars.setValue(IVRScript.SYSTEM_VARIABLE_ERR_DETAILS, new StringValue(false, "No error"));
            }
            // The CRM id starts null; createForeignIvrFSM and handleForeignCallReturn copy it
            // between scripts when asked to.
            vars.setValue("__CRM_ID__", null);
            ((ConstantStringVariable) vars.getVariable("__TIME_ZONE__")).init(executeParams.getTimeZone().getID());
            ((CurrentDateVariable) vars.getVariable("__DATE__")).setTimeZone(executeParams.getTimeZone());
            ((CurrentDayVariable) vars.getVariable("__DAY__")).setTimeZone(executeParams.getTimeZone());
            ((CurrentTimeVariable) vars.getVariable("__TIME__")).setTimeZone(executeParams.getTimeZone());
            // Any VariableException here means the declarations lack a required system variable,
            // so construction fails with an unchecked exception.
            return vars;
        }catch (VariableException e){
            // we already have fatal error - variable declarations are wrong
            throw new RuntimeException("Initialization of variables unexpectedly failed", e);
        }
    }

    public IvrFlowListener getFlowListener() {
        return flowListener;
    }

    /**
     * Forwards to the flow listener so played prompts are recorded for the current module.
     */
    public void registerPlayOperation() {
        flowListener.onPlayPrompt();
    }

    /**
     * Each call installs a new execution stack and runs from the script's start module; the
     * returned future fails when the run ends with an error.
     */
    public CompletableFuture<Void> enterInitStateAsync() throws Exception {
        return executeIvrAsync(this);
    }

    /**
     * This method is deprecated because it forces execution in current thread for possibly long period.
     * Use {@code #enterInitStateAsync()} instead.
     */
    @Deprecated
    public void enterInitState() throws Exception {
        // Blocks until the whole run ends; a failure surfaces as the ExecutionException that
        // Future.get throws.
        enterInitStateAsync().get();
    }

    public Variables getVariables() {
        return variables;
    }

    /**
     * Builds the child machine for a foreign-script call. The child budget is the parent's
     * maxTimeInIVR minus timeInIVR: with 60000 and 45000 used, a child whose own timeout is 30000
     * gets 15000. Once nothing is left, that value is zero or negative and the child uses its own
     * timeout. A system parent gives the child a new listener chosen by the child's system flag,
     * while a custom parent shares its own.
     */
    IvrFSM createForeignIvrFSM(
            Long id,
            boolean passCRM,
            Map<String, ValueHolder> params
    ) throws ScriptException, VariableException {
        IvrExecutor ivrExecutor = ivrResolveMap.get(id);

        if (ivrExecutor == null) {
            throw new RuntimeException("Failed to find IVR executor in the map for id " + id);
        }

        IvrFSM innerFSM = new IvrFSM(
                execSession,
                ivrExecutor,
                null,
                maxTimeInIVR - timeInIVR,
                // if the parent is system script and child is also system, then different set of handlers will be used.
                (
                        this.ivrExecutor.isSystem() ?
                                createFlowListener(ivrExecutor, execSession.getCdrParticipant(), log)
                                : flowListener
                ),
                new IvrExecuteParams(executeParams), callPriority,
                ivrResolveMap,
                executorService,
                taskScheduler,
                additionalTasksExecutor,
                nfGetter,
                createVariables(ivrExecutor, false, execSession, executeParams),
                false,
                fsmStateListener,
                log
        );

        // Inherited so a script called from the on-hangup path knows the caller is already gone.
        innerFSM.enteredOnHangup = this.enteredOnHangup;

        // These are the parent's variables returned by getVariables(2); the same selection is used
        // on return in handleForeignCallReturn.
        Collection<Variable> CRMvars = this.ivrExecutor.getScript().getVariables(2);

        // Copies the CRM id and the selected variables by name into the child; a VariableException
        // from any copy reaches onForeignScriptCalled, which takes the ForeignScript module's
        // exceptional branch with CANT_ASSIGN_ARGUMENTS.
        if (passCRM) {
            innerFSM.getVariables().setValue("__CRM_ID__", variables.getValue("__CRM_ID__"));

            for (Variable var : CRMvars) {
                innerFSM.getVariables().setValue(var.getName(), variables.getValue(var.getName()));
            }
        }
        // Each key names a child variable that must carry the input attribute, and each value
        // holder is resolved against the parent's variables before assignment.
        if (params != null) {
            // values are taken from the parent's variables; only input variables may be assigned
            for (Map.Entry<String, ValueHolder> param : params.entrySet()) {
                Variable var = innerFSM.variables.getVariable(param.getKey());
                // 0x40: input variable attribute
                if ((var.getAttributes() & 0x40) == 0) {
                    throw new VariableException("Could not assign value to variable " + param.getKey() + " - it is not input");
                }
                innerFSM.variables.setValue(param.getKey(),
                        VariableUtils.getValueFromHolder(variables, param.getValue()));
            }
        }
        innerFSM.launchedFromFS = true;

        // A custom script reached from a system script is treated as the top-level custom script
        // of the run.
        if (this.ivrExecutor.isSystem() && !innerFSM.ivrExecutor.isSystem()) {
            innerFSM.isTopLevelCustomScript = true;
        }

        return innerFSM;
    }

    /**
     * Called from onForeignScriptFinished after the child frame is popped. It adds the child's
     * time, copies CRM data and the requested return variables back, and takes over the child's
     * disposition. It then reads the error code from the child's final hangup module to choose the
     * parent's next module: null when the call left the IVR or the branch has no descendant, the
     * on-hangup start module after a disconnect, the exceptional branch on a user error or failed
     * assignment, and otherwise the ForeignScript module's descendant.
     */
    ModuleExecutorBase handleForeignCallReturn(
            IvrFSM innerFSM, ForeignScript module, ExecResult lastResult
    ) throws CallerDisconnectedException {
        // The ForeignScript module's own duration is not counted by updateTimeInIvr, so this
        // addition is the only time charged for the call.
        timeInIVR += innerFSM.timeInIVR;
        log.info("Current time spent in IVR is " + this.timeInIVR + " ms, " + (maxTimeInIVR - timeInIVR) + " ms left for now");
        Branch b;
        BaseExecutorState state = getExecutorState();

        updateForeignExecutorState(state, module.getData());

        try {
            if (module.getData().returnCRM) {
                this.variables.setValue("__CRM_ID__", innerFSM.variables.getValue("__CRM_ID__"));

                Collection<Variable> CRMvars = this.ivrExecutor.getScript().getVariables(2);

                for (Variable var : CRMvars) {
                    this.variables.setValue(var.getName(), innerFSM.variables.getValue(var.getName()));
                }
            }

            if (module.getData().returnVals != null) {

                // Each key is a parent variable and each value the child variable it is read from.
                for (Map.Entry<String, String> var : module.getData().returnVals.entrySet()) {
                    this.variables.setValue(var.getKey(), innerFSM.variables.getValue(var.getValue()));
                }
            }

            VariableUtils.debugDumpVariables(this.variables);

            // The child's disposition is taken even when the child never set one, and
            // hasDispositionSet becomes true in the parent.
            setLastDisposition(innerFSM.getDisposition());

            // Returning null makes onForeignScriptFinished end the whole IVR instead of continuing
            // in the parent.
            if (innerFSM.callLeftIVR) {
                this.callLeftIVR = true;
                return null;
            }

            // The last result is the SCRIPT_FINISHED produced for the hangup executor that ended
            // the child, and its error code and description holders are resolved against the
            // child's variables.
            HangupExecutor hangupExecutor = (HangupExecutor) lastResult.getModuleExec();
            ValueHolder errCodeHolder = hangupExecutor.getModule().getData().errCode;
            long errCode = getErrorCodeOfForeignFSM(innerFSM, errCodeHolder);

            ValueHolder errDescriptionHolder = hangupExecutor.getModule().getData().errDescription;
            String errDescription = VariableUtils.getValueFromHolderAsString(innerFSM.variables, errDescriptionHolder);

            // A user error code other than success is rethrown as an IvrExecutionException and
            // caught below; success resets the parent's error variables; any other code leaves
            // them unchanged.
            if (IvrModuleUserError.isErrorCode(errCode) && !IvrModuleSystemError.isSuccess(errCode)) {
                log.info("Calling script returned error: " + errCodeHolder + " (" + errDescriptionHolder + ")");
                throw new IvrExecutionException(new IvrModuleUserError((int) errCode, errDescription));
            } else if (IvrModuleSystemError.isSuccess(errCode)) {
                resetErrorVars();
            }

            // A child that reached its on-hangup path sends the parent to its own on-hangup start
            // module, or to the disconnected-caller failure when the parent has none.
            if (innerFSM.enteredOnHangup) {
                this.enteredOnHangup = true;
                ModuleExecutorBase onHangup = ivrExecutor.getStartOnHangupModuleExecutor();
                if (onHangup != null) {
                    return onHangup;
                } else {
                    throw new CallerDisconnectedException();
                }
            }

            b = new Branch(null, module.getDescendant());
        } catch (IvrExecutionException e) {
            b = exceptionalExit(e.getIvrModuleError(), module, null);
            state.exceptionally(e);
            state.getStateUpdateListener().onUpdate(state);
        } catch (VariableException e) {
            this.log.warn("Variable assignment failed after calling foreign script", e);
            b = exceptionalExit(IvrModuleSystemError.CANT_ASSIGN_ARGUMENTS, module, null);
            state.exceptionally(e);
            state.getStateUpdateListener().onUpdate(state);
        }

        // For a system parent no leave event is sent here.
        if (!ivrExecutor.isSystem()) {
            innerFSM.getFlowListener().onModuleLeave(module, b);
        }

        // A null branch or descendant ends the IVR and does not look up a module executor.
        return b == null || b.getDescendant() == null ? null : ivrExecutor.findExecutorForModule(b.getDescendant());
    }

    /**
     * Resolves the holder in the child's variables; a result that is not an IntegerValue becomes a
     * VariableException, which handleForeignCallReturn maps to CANT_ASSIGN_ARGUMENTS.
     */
    private long getErrorCodeOfForeignFSM(IvrFSM innerFSM, ValueHolder errCodeHolder) throws VariableException {
        Value errorCodeValue = VariableUtils.getValueFromHolder(innerFSM.variables, errCodeHolder);
        if (errorCodeValue instanceof IntegerValue) {
            return ((IntegerValue) errorCodeValue).getValue();
        } else {
            throw new VariableException("Error code of '" + errCodeHolder + "' is invalid: " + errorCodeValue);
        }
    }

    /**
     * Writes the same success code and "No error" text that createVariables stores at start; a
     * failure is only logged.
     */
    private void resetErrorVars() {
        try {
            getVariables().setValue(IVRScript.SYSTEM_VARIABLE_ERR_CODE, new ErrorCodeValue(false, IvrModuleSystemError.SUCCESS.getErrorCode()));
            getVariables().setValue(IVRScript.SYSTEM_VARIABLE_ERR_DETAILS, new StringValue(false, "No error"));
        } catch (VariableException e) {
            this.log.warn("Could not reset system variables error_code and error_desc", e);
        }

    }


    /**
     * Thin delegate so callers name the intent; the branch logic lives in getExceptionalBranch.
     */
    private Branch exceptionalExit(IvrModuleError error, Module module, String branchName) {
        return getExceptionalBranch(error, module, branchName);
    }

    /**
     * Stores the error code and description in the system variables, reports the code to the flow
     * listener, then prefers the module's exceptional descendant under the name "EXCEPTION".
     * Without one it falls back to normalExit with branchName, which can return null and end the
     * script.
     */
    private Branch getExceptionalBranch(IvrModuleError error, Module module, String branchName) {
        final int errorCode = error.getErrorCode();
        final String errorDescription = error.getDescription();

        if (log.isInfoEnabled()) {
            log.info("Attempting to exceptional exit from module " + module.getModuleName() +
                    " error: " + errorDescription + "(" + errorCode + ") branch to go if no exceptional one: " + branchName);
        }

        try {
            getVariables().setValue(IVRScript.SYSTEM_VARIABLE_ERR_CODE, new ErrorCodeValue(false, errorCode));
            getVariables().setValue(IVRScript.SYSTEM_VARIABLE_ERR_DETAILS, new StringValue(false, errorDescription));
        } catch (VariableException e) {
            log.warn("Could not set system variable", e);
        }

        flowListener.onException(error.getErrorCode());

        Module excptDesc = module.getExceptionalDescendant();

        if (excptDesc != null) {
            return new Branch("EXCEPTION", excptDesc);
        } else {
            log.info("Module does not have exceptional branch. Going to defined by default");
            return normalExit(module, branchName);
        }
    }

    /**
     * With a name, the module must be a BranchedModule that holds that branch; an unknown name
     * throws an unchecked exception. Without a name, a missing descendant sets the disposition
     * through ExecUtils and returns null, which processNextModuleAsync treats as the end of the
     * script or IVR.
     */
    public Branch normalExit(Module module, String branchName) {
        if (branchName != null) {
            try {
                return ((BranchedModule) module).getBranch(branchName);
            } catch (ObjectNotFoundException e) {
                throw new RuntimeException("Failed to obtain branch " + branchName + " in module " + module.getModuleLogName());
            }
        } else {
            if (module.getDescendant() == null) {
                log.info("Neither exceptional, nor regular descendant has been found. Setting disposition");
                ExecUtils.setDispostion(this, module);
                return null;
            } else {
                return new Branch(null, module.getDescendant());
            }
        }
    }

    /**
     * Clamps after adding: 90 plus 25 gives 100, and 10 minus 30 gives 0.
     */
    public void changeCallPriority(long delta) {
        if (log.isDebugEnabled()) {
            log.debug("Changing call priority: current priority: " + callPriority + " value to change by: " + delta);
        }
        callPriority += delta;
        if (callPriority > 100) {
            callPriority = 100;
        }
        if (callPriority < 0) {
            callPriority = 0;
        }
    }

    public long getDisposition() {
        return lastDisposition;
    }

    /**
     * Marks the disposition as explicit, so a later caller disconnect does not overwrite it.
     */
    public void setLastDisposition(long disposition) {
        lastDisposition = disposition;
        hasDispositionSet = true;
    }

    /**
     * A null value is ignored and the explicit-disposition flag stays as it was.
     */
    public void setLastDisposition(PDDispositionValue disposition) {
        if (disposition != null) {
            setLastDisposition(disposition.getId());
        }
    }

    public int getCallPriority() {
        return callPriority;
    }

    @Override
    public String toString() {
        return "{Domain Id=" + this.getIvrExecutor().getDomainId() + ", Call Id=" + execSession.getId() + "}";
    }

    public BaseExecutorState getExecutorState() {
        return executorState;
    }

    public boolean isLaunchedFromFS() {
        return launchedFromFS;
    }

    /**
     * Only sets the flag; the effect shows when a child returns to its parent in
     * handleForeignCallReturn.
     */
    public void onCallLeftIVR() {
        if (log.isDebugEnabled()) {
            log.debug("Call left IVR to go further. " + this);
        }
        callLeftIVR = true;
    }

    public IvrIterableDataStorage getModulesDataStorage() {
        return storage;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    /**
     * Adds wall-clock time for ordinary modules, for example 3500 minus a start of 1000 adds 2500
     * ms. Transfers are not charged, and ForeignScript modules are charged through the child's
     * total instead.
     */
    private void updateTimeInIvr(Module module, long timeStartModule) {
        if (((module instanceof SkillTransfer) || (module instanceof VoiceMailTransfer) || (module instanceof AgentTransfer))) {
            // time spent in transfers is not counted
        } else if (!(module instanceof ForeignScript)) {
            timeInIVR += getCurrentTimeMillis() - timeStartModule;
        }
    }

    /**
     * Package-visible so tests can substitute the clock used for start time and module durations.
     */
    @VisibleForTesting
    long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public long getCurrentModueUid() {
        return flowListener.getCurrentModuleId();
    }

    /**
     * Requires a voice session, since the session is cast to IvrVoiceSession. While
     * answering-machine detection runs it throws without caching anything, so a later call can
     * still create the helper.
     */
    public synchronized CallMediaHelper getCallMediaHelper() throws CannotPlayWhileAMDetectingException {
        if (callMediaHelper == null) {
            if (((IvrVoiceSession) execSession).isInAMDetectionProcess()) {
                throw new CannotPlayWhileAMDetectingException("Can not be used. AnswerMachine detection is in progress...");
            }
            callMediaHelper = new CallMediaHelperImpl(this, ((IvrVoiceSession) execSession).getCall());
        }
        return callMediaHelper;
    }

    /**
     * Created once per machine on first use, under the object's lock.
     */
    public synchronized SystemInfoProvider getSystemInfoProvider() {
        if (systemInfoProvider == null) {
            systemInfoProvider = new SystemInfoProvider(new SystemObjectsProviderImpl(this), getLogger());
        }
        return systemInfoProvider;
    }

    /**
     * Every module updates the last-module variable, and branched modules also update the
     * last-state variable; both hold the module name, and a failed write is only logged.
     */
    private void fillLastModuleAndState(ModuleExecutorBase currentModuleExecutor) {
        Module module = currentModuleExecutor.getModule();
        StringValue moduleName = new StringValue(false, module.getModuleName());
        try {
            variables.setValue(IVRScript.SYSTEM_VARIABLE_LAST_MODULE, moduleName);
            if (module instanceof BranchedModule) {
                variables.setValue(IVRScript.SYSTEM_VARIABLE_LAST_STATE, moduleName);
            }
        } catch (VariableException e) {
            this.log.error("Cannot save last module and state", e);
        }
    }

    public Module getPreviousCallFlowModule() {
        return lastExecutedModule;
    }

    public IvrExecuteParams getExecuteParams() {
        return executeParams;
    }

    /**
     * Returns the script's configured default TTS voice name.
     */
    public String getScriptDefaultVoice() {
        return ivrExecutor.getScript().getDefaultProps().getDefaultTtsVoice();
    }

    public Map<String, TtsVoiceValue> getDefaultDomainTtsVoices() {
        return ivrExecutor.getDefaultVoices();
    }

    /**
     * Prefers "en-US" whenever the domain has a default voice for that key, otherwise uses the
     * script's default language.
     */
    public String getDefaultLanguageForTts() {
        if (!getDefaultDomainTtsVoices().containsKey("en-US")) {
            return ivrExecutor.getScript().getDefaultProps().getDefaultLanguage();
        } else {
            return "en-US";
        }
    }

    /**
     * Reads the zone id stored in createVariables; TimeZone.getTimeZone returns GMT for an id it
     * cannot parse.
     */
    public TimeZone getTimezone() {
        try {
            return TimeZone.getTimeZone(VariableUtils.getValueAsString(variables, "__TIME_ZONE__"));
        } catch (VariableException e) {
            throw new RuntimeException("fatal: timezone variable not found");
        }
    }

    /**
     * Current number of recorded steps, which can later be handed to moveTo to jump back to this
     * point.
     */
    public int getMark() {
        return this.execStack.getStepsSize();
    }

    /**
     * Valid marks run from 1 to the current step count, so 0, negative values and marks beyond the
     * last step are rejected.
     */
    public boolean isMarkValid(int mark) {
        return (mark > 0 && mark <= this.execStack.getStepsSize());
    }

    /**
     * Rewinds the shared stack to a recorded step and returns the machine and executor at that
     * point. The pair can belong to a different script than this one. With five steps, mark 3
     * jumps back, mark 5 is the plain next-module case, and 0 or 6 throw IllegalArgumentException.
     */
    public Pair<IvrFSM, ModuleExecutorBase> moveTo(int mark) {
        if (!isMarkValid(mark)) {
            throw new IllegalArgumentException(mark + " is not valid mark");
        }

        if (mark == this.execStack.getStepsSize()) {
            log.trace("Ordinary movement to next module, no jump");
        }

        log.debug("Move to " + mark + " requested");
        try {
            this.execStack.moveTo(mark);
        } catch (ExecStackException e) {
            throw new IllegalArgumentException(mark + " is not valid mark", e);
        }

        Pair<IvrFSM, ModuleExecutorBase> pair = this.execStack.getCurrent();
        log.info("Going to jump to module " + pair.getB().getModule() + " of script id=" + pair.getA().getIvrExecutor().getId());

        return pair;
    }

    /**
     * Delegates to the number format getter given at build time.
     */
    public PhoneUtils.NumberFormat getNumberFormat() {
        return nfGetter.getNumberFormat();
    }

    public NumberFormatGetter getNumberFormatGetter() {
        return nfGetter;
    }

    /**
     * Delegates to the script executor.
     */
    public int getMaxExtensionLenght() {
        return ivrExecutor.getMaxExtensionLenght();
    }

    /**
     * Records the start time and returns a NEXT_MODULE result for the script's start module; a
     * script without one fails with IllegalStateException.
     */
    ExecResult onStart() {
        this.startTime = getCurrentTimeMillis();
        ModuleExecutorBase currentModuleExecutor = ivrExecutor.getStartModuleExecutor();
        if (currentModuleExecutor == null) {
            throw new IllegalStateException("Starting module is null for script " + this.ivrExecutor.getId());
        }
        return ExecResult.nextModule(currentModuleExecutor);
    }


    /**
     * Hook called each time the machine is popped from the stack; it currently does nothing.
     */
    void onLeave() {
    }



    /**
     * True only for non-hangup executors in scripts that ask for the error variables to be reset
     * after every module.
     */
    private boolean needResetErrorCode(ModuleExecutorBase currentExecutor) {
            return !(currentExecutor instanceof HangupExecutor) && getIvrExecutor().getScript().isResetErrorCode();
    }

    /**
     * Reports a system-error exit and sets disposition -1 on the root machine, whichever machine
     * was running.
     */
    private static void onUnknownIvrError(IvrFSM initialFsm, IvrFlowListener flowListener, Exception e) {
        flowListener.onExittedWithSystemError();
        initialFsm.log.error("IVR ended due to unexpected exception", e);
        initialFsm.setLastDisposition(-1L);
    }

    /**
     * Reports the exceeded limit type and sets disposition -37 on the root machine.
     */
    private static void onLimitExceededError(IvrFSM initialFsm, IvrFlowListener flowListener, LimitExceededException e) {
        flowListener.onExittedByLimitExceeded(e.getLimitType());
        initialFsm.log.info("IVR ended due to limit exception", e);
        initialFsm.setLastDisposition(-37L);
    }

    /**
     * Runs when the run's future completes, on success or failure. It raises the leave event on
     * the current flow listener, pops and leaves every remaining machine, then reports FINISHED
     * for the root.
     */
    private static void onLeaveScript(
            IvrFSM initialFsm,
            ExecStack<IvrFSM, ModuleExecutorBase> execStack,
            IvrFlowListener flowListener
    ) {
        flowListener.onLeaveScript();

        Stack<IvrFSM> stack = execStack.getCurrentStack();
        while (!stack.isEmpty()) {
            stack.pop().onLeave();
        }

        initialFsm.fsmStateListener.onEnd(initialFsm);
    }

    /**
     * Order matters: the stack is installed and STARTED reported first, then onStart picks the
     * start module, the root is pushed and its enter event raised, and only then does the loop
     * begin. exceptionally translates and rethrows the error, so the returned future still fails,
     * and whenComplete runs the cleanup in both cases.
     */
    private static CompletableFuture<Void> executeIvrAsync(IvrFSM initialFsm) throws Exception {
        ExecStack<IvrFSM, ModuleExecutorBase> newExecStack = new ExecStackImpl<>();
        initialFsm.setExecStack(newExecStack);
        initialFsm.fsmStateListener.onStart(initialFsm);

        ExecResult execResult = initialFsm.onStart();
        newExecStack.call(initialFsm);

        IvrFlowListener initialFlowListener = initialFsm.flowListener;
        initialFlowListener.onEnterScript(initialFsm.getIvrExecutor().getId());
        MutableContext context = MutableContext.builder()
                .fsm(initialFsm)
                .execStack(newExecStack)
                .execResult(execResult)
                .flowListener(initialFlowListener)
                .build();

        // rethrow lets checked exceptions from the loop escape the supplier, so errorsToFuture can
        // turn them into a failed future.
        return CompletableFutureUtil.errorsToFuture(() -> {
                    try {
                        return runFsmExecutionLoop(context);
                    } catch (Throwable e) {
                        throw rethrow(e);
                    }
                })
                .exceptionally(error -> {
                    throw translateExecutionError(error, initialFsm, context.getFlowListener());
                })
                .whenComplete((ignored, throwable) -> onLeaveScript(initialFsm, context.getExecStack(), context.getFlowListener()));
    }

    /**
     * Unwraps the completion error. Limit errors and other exceptions each set a disposition and
     * raise a flow event, while non-Exception throwables get neither. The root machine's latest
     * executor state is marked failed and published, and the error is returned wrapped so the
     * stage still fails.
     */
    private static CompletionException translateExecutionError(Throwable throwable, IvrFSM initialFsm, IvrFlowListener currentFlowListener) {
        Throwable error = CompletableFutureUtil.unwrap(throwable);

        if (error instanceof LimitExceededException) {
            onLimitExceededError(initialFsm, currentFlowListener, (LimitExceededException) CastUtils.cast(error));
        } else if (error instanceof Exception) {
            onUnknownIvrError(initialFsm, currentFlowListener, (Exception) CastUtils.cast(error));
        }

        BaseExecutorState state = initialFsm.getExecutorState();
        state.exceptionally(error);
        state.getStateUpdateListener().onUpdate(state);

        return CompletableFutureUtil.wrap(error);
    }

    /**
     * Drives the run from the result held in the context. While each module's future is already
     * done it loops in the calling thread. When one is not done, it chains the rest and re-enters
     * itself through recursiveTailCall on the machine's executor. getNextExecResult stores each
     * new result in the context, which is why the resumed call can start from
     * context.getExecResult().
     */
    private static CompletableFuture<Void> runFsmExecutionLoop(MutableContext context) throws Exception {
        ExecResult execResult = context.getExecResult();
        if (execResult.getCode() != ExecResult.ExecResultCode.NEXT_MODULE) {
            return CompletableFutureUtil.nullFuture();
        }

        ExecStack<IvrFSM, ModuleExecutorBase> execStack = context.getExecStack();
        do {
            ModuleExecutorBase currentExecutor = execResult.getModuleExec();

            // Counted before the step is recorded, so the 1001st entry of a module fails without a
            // stack step.
            checkEntranceCount(currentExecutor.getModule().getModuleId(), context.getModuleEntranceCounter());
            // Records the executor on the stack so marks and moveTo can find this step later.
            execStack.step(currentExecutor);

            // The top of the stack can differ from the previous iteration's machine after a
            // foreign-script call or return.
            IvrFSM currFsm = getCurrentFsm(execStack);
            CompletableFuture<ExecResult> execResultFuture = currFsm.onNextModuleAsync(currentExecutor);

            if (!execResultFuture.isDone()) {
                // The module result is not ready yet. Continue the execution asynchronously.
                return execResultFuture
                        .thenApply(nextExecResult -> {
                            //noinspection Convert2MethodRef
                            return getNextExecResult(nextExecResult, currFsm, context);
                        })
                        .thenCompose(ignored ->
                                CompletableFutureUtil.recursiveTailCall(
                                        () -> {
                                            try {
                                                return runFsmExecutionLoop(context);
                                            } catch (Exception e) {
                                                throw CompletableFutureUtil.wrap(e);
                                            }
                                        },
                                        currFsm.executorService
                                )
                        );
            }
            // The future is already done here, so join does not block; a failed module rethrows as
            // CompletionException.
            execResult = execResultFuture.join();
            execResult = getNextExecResult(execResult, currFsm, context);
        } while (execResult.getCode() == ExecResult.ExecResultCode.NEXT_MODULE);

        return CompletableFutureUtil.nullFuture();
    }

    /**
     * The machine on top of the stack runs the next module.
     */
    private static IvrFSM getCurrentFsm(ExecStack<IvrFSM, ModuleExecutorBase> stack) {
        return stack.getCurrentStack().peek();
    }

    /**
     * Stores the result, then lets FS_CALLED push a child and replace it with the child's start
     * result. SCRIPT_FINISHED pops the child and hands control back, and IVR_FINISHED pops
     * everything, leaving a code that ends the loop. The depth check runs after the push, so a
     * push to 101 frames fails while 100 is allowed.
     */
    private static ExecResult getNextExecResult(ExecResult execResult, IvrFSM currFsm, MutableContext context) {
        ExecStack<IvrFSM, ModuleExecutorBase> execStack = context.getExecStack();
        context.setExecResult(execResult);
        ExecResult.ExecResultCode resultCode = execResult.getCode();
        if (resultCode != ExecResult.ExecResultCode.NEXT_MODULE) {
            if (resultCode == ExecResult.ExecResultCode.FS_CALLED) {
                onForeignScriptCalled(currFsm, context);
            } else if (resultCode == ExecResult.ExecResultCode.SCRIPT_FINISHED) {
                onForeignScriptFinished(currFsm, context);
            } else if (resultCode == ExecResult.ExecResultCode.IVR_FINISHED) {
                onIvrFinished(context);
            } else {
                throw CompletableFutureUtil.wrap(new UnsupportedOperationException(resultCode.toString()));
            }
        }

        if (execStack.getStackSize() > MAX_DEPTH_OF_SUB_SCRIPTS) {
            throw CompletableFutureUtil.wrap(new LimitExceededException(
                    LimitExceededException.LimitType.MAX_DEPTH,
                    String.format(
                            "stack size of [%d] > [%d] (max depth of subscripts)",
                            execStack.getStackSize(),
                            MAX_DEPTH_OF_SUB_SCRIPTS
                    )
            ));
        }
        return context.getExecResult();
    }

    /**
     * afterModuleComplete runs only on success and reads the executorState field at completion
     * time, which is the state created for this module.
     */
    CompletableFuture<ExecResult> onNextModuleAsync(ModuleExecutorBase currentExecutor) throws Exception {
        return processNextModuleAsync(currentExecutor)
                .whenComplete((execResult, throwable) -> {
                    if (throwable == null) {
                        afterModuleComplete(executorState);
                    }
                });
    }

    /**
     * Runs one module and turns its outcome into the next ExecResult. It creates a new executor
     * state, updates the last-module variables, takes the start time and raises the enter event. A
     * ForeignScript executor is not run here: it returns FS_CALLED at once and skips timing, the
     * time-limit check and the leave event below. Errors the module can recover from become
     * branches; any other error fails the future.
     */
    private CompletableFuture<ExecResult> processNextModuleAsync(ModuleExecutorBase currentExecutor) throws Exception {
        this.executorState = ExecutorStateFactory.INSTANCE.createExecutorState(currentExecutor, listener);
        fillLastModuleAndState(currentExecutor);
        long timeStartModule = getCurrentTimeMillis();

        // Notify about entering new module.
        flowListener.onModuleEnter(currentExecutor.getModule());

        if (currentExecutor instanceof ForeignScriptExecutor) {
            return CompletableFuture.completedFuture(ExecResult.fsCalled(
                    ((ForeignScriptExecutor) currentExecutor).getCalledScriptId(),
                    (ForeignScriptExecutor) currentExecutor
            ));
        }

        // rethrow lets checked exceptions from processAsync leave the supplier, so they arrive in
        // recoverWith as a failed future.
        CompletableFuture<Branch> branchFuture = CompletableFutureUtil.errorsToFuture(() -> {
                    try {
                        return currentExecutor.processAsync(this);
                    } catch (Throwable e) {
                        throw rethrow(e);
                    }
                })
                .thenApply(branch -> {
                    // The error variables are reset only after the module produced a branch, so
                    // errors set by a failing module remain for its exceptional branch.
                    if (needResetErrorCode(currentExecutor)) {
                        try {
                            getVariables().setValue(IVRScript.SYSTEM_VARIABLE_ERR_CODE, new ErrorCodeValue(false, IvrModuleSystemError.SUCCESS.getErrorCode()));
                            getVariables().setValue(IVRScript.SYSTEM_VARIABLE_ERR_DETAILS, new StringValue(false, "No error"));
                        } catch (VariableException e) {
                            //we already have fatal error - variable declarations are wrong
                            throw new RuntimeException("Initialization of variables unexpectedly failed", e);
                        }
                    }
                    return branch;
                });

        // IvrExecutionException marks the state failed and follows the exceptional branch.
        // IncorrectCallStateException is rethrown if the session is still alive but treated as a
        // hang-up if checkAlive reports a disconnect. CallerDisconnectedException goes to the
        // on-hangup path, and anything else fails the run.
        return CompletableFutureUtil.recoverWith(branchFuture, throwable -> {
            Throwable error = CompletableFutureUtil.unwrap(throwable);

            if (error instanceof IvrExecutionException) {
                executorState.exceptionally(error);
                return getIvrExecutionErrorBranch(currentExecutor, (IvrExecutionException) CastUtils.cast(error));
            }

            if (error instanceof IncorrectCallStateException) {
                try {
                    execSession.checkAlive();
                    throw CompletableFutureUtil.wrap(error);
                } catch (CallerDisconnectedException cde) {
                    return getCallerDisconnectedBranch(cde);
                }
            }

            if (error instanceof CallerDisconnectedException) {
                return getCallerDisconnectedBranch((CallerDisconnectedException) error);
            }

            throw CompletableFutureUtil.wrap(error);
        })
                .whenComplete((branch, error) -> updateTimeInIvr(currentExecutor.getModule(), timeStartModule))
                .thenCompose(branch -> {
                    // The limit is strict: with a 60000 ms budget, 60000 ms spent is allowed and
                    // 60001 ms fails with MAX_TIME.
                    if (timeInIVR > maxTimeInIVR) {
                        throw CompletableFutureUtil.wrap(new LimitExceededException(
                                LimitExceededException.LimitType.MAX_TIME,
                                timeInIVR + " ms total"
                        ));
                    }

                    CompletableFuture<ExecResult> result = new CompletableFuture<>();
                    // A null branch finishes only the current script when it comes from a hangup
                    // executor that does not end the IVR; every other null branch ends the whole
                    // IVR.
                    if (branch == null) {
                        if (currentExecutor instanceof HangupExecutor && !((HangupExecutor) currentExecutor).isEndOfIvr(this)) {
                            // hangup that ends only the current script
                            result.complete(ExecResult.scriptFinished((HangupExecutor) currentExecutor));
                        } else {
                            result.complete(ExecResult.ivrFinished());
                        }
                    } else if (branch instanceof Branch1111) {
                        result.complete(((Branch1111) branch).getExecResult());
                    } else {
                        // The descendant is looked up in the script of the machine on top of the
                        // stack, which is this machine while it runs the module.
                        IvrExecutor executorForCurrentScript = execStack.getCurrentStack().peek().getIvrExecutor();
                        ModuleExecutorBase next = executorForCurrentScript.findExecutorForModule(branch.getDescendant());
                        // A named branch, such as "EXCEPTION", is passed on with the next module.
                        if (branch.name == null) {
                            result.complete(ExecResult.nextModule(next));
                        } else {
                            result.complete(ExecResult.nextModule(next, branch.name));
                        }
                    }

                    // The leave event and lastExecutedModule are updated after the next result is
                    // chosen, whichever kind it is.
                    flowListener.onModuleLeave(currentExecutor.getModule(), branch);
                    lastExecutedModule = currentExecutor.getModule();

                    return result;
                });
    }

    /**
     * Follows the exceptional branch of the failing module, falling back to the branch named in
     * the exception when the module has none.
     */
    private CompletableFuture<Branch> getIvrExecutionErrorBranch(ModuleExecutorBase currentExecutor, IvrExecutionException iee) {
        log.debug("IVR failed to process module: " + iee.getIvrModuleError(), iee);
        return CompletableFuture.completedFuture(exceptionalExit(
                iee.getIvrModuleError(),
                currentExecutor.getModule(),
                iee.getBranch()
        ));
    }

    /**
     * A second disconnect while the on-hangup path is already running fails the run. Otherwise it
     * sets disposition -17 unless one was set explicitly, reports the disconnect, and either fails
     * the run when the script has no on-hangup module or marks enteredOnHangup and branches to
     * that module's start.
     */
    private CompletableFuture<Branch> getCallerDisconnectedBranch(CallerDisconnectedException cde) {
        if (enteredOnHangup) {
            // this is a bug, normally we will receive single cde and then sequently complete IVR
            log.error("Duplicate CallerDisconnectedException detected!");
            throw CompletableFutureUtil.wrap(cde);
        }
        if (!hasDispositionSet) {
            lastDisposition = -17L;
        }

        flowListener.onCallerDisconnected();
        ModuleExecutorBase onHangup = ivrExecutor.getStartOnHangupModuleExecutor();

        if (onHangup == null) {
            throw CompletableFutureUtil.wrap(cde);
        }
        enteredOnHangup = true;
        return CompletableFuture.completedFuture(new Branch(null, onHangup.getModule()));
    }

    /**
     * Pushes a child machine for the ForeignScript module that just ran. The child shares the
     * stack; for a system parent its listener is announced and becomes the run's current listener
     * used by the final error and leave events. The context then holds the child and its start
     * result. A VariableException instead continues at the module's exceptional branch, or fails
     * with ScriptException when no branch exists. A ScriptException fails the run. In every case
     * the module's state is published.
     */
    private static void onForeignScriptCalled(IvrFSM parentFsm, final MutableContext context) {
        ExecResult currentExecResult = context.getExecResult();
        BaseExecutorState state = parentFsm.getExecutorState();
        updateForeignExecutorState(state, currentExecResult.getCalledFrom().getModule().getData());

        try {
            IvrFSM foreignFsm = parentFsm.createForeignIvrFSM(
                    currentExecResult.getNextScriptId(),
                    currentExecResult.getCalledFrom().getModule().getData().passCRM,
                    currentExecResult.getCalledFrom().getModule().getData().params
            );

            // The child must share the stack before it is pushed so its own marks and moveTo work
            // on the same steps.
            foreignFsm.setExecStack(context.getExecStack());
            if (parentFsm.ivrExecutor.isSystem()) {
                foreignFsm.flowListener.onEnterScript(foreignFsm.getIvrExecutor().getId());
                context.setFlowListener(foreignFsm.flowListener);
            }

            context.setFsm(foreignFsm);
            // onStart sets the child's start time and picks its start module; the child is pushed
            // only afterwards.
            ExecResult fsExecResult = foreignFsm.onStart();
            context.setExecResult(fsExecResult);
            context.getExecStack().call(foreignFsm);
        } catch (VariableException ignored) {
            parentFsm.log.warn("Failed to create foreign script IVR: " + ignored.getMessage(), ignored);
            state.exceptionally(ignored);
            Branch branch = parentFsm.exceptionalExit(IvrModuleSystemError.CANT_ASSIGN_ARGUMENTS, currentExecResult.getCalledFrom().getModule(), null);
            if (branch != null) {
                ExecResult exceptionalExecResult = ExecResult.nextModule(parentFsm.ivrExecutor.findExecutorForModule(branch.getDescendant()));
                context.setExecResult(exceptionalExecResult);
            } else {
                throw CompletableFutureUtil.wrap(new ScriptException("ForeignScript must have descendant", ""));
            }
        } catch (ScriptException e) {
            state.exceptionally(e);
            throw CompletableFutureUtil.wrap(e);
        } finally {
            state.getStateUpdateListener().onUpdate(state);
        }
    }

    /**
     * Only foreign-script states are filled: the script name, then every passed parameter and
     * every return mapping of the module data.
     */
    private static void updateForeignExecutorState(BaseExecutorState state, ForeignScriptModuleData data) {
        if (state instanceof ForeignScriptExecutorState) {
            ForeignScriptExecutorState fState = (ForeignScriptExecutorState) state;
            fState.setScript(data.ivrScript.getName());
            data.params.forEach((v, h) -> fState.addPassedVar(v, h));
            data.returnVals.forEach((v, r) -> fState.addReturnedVar(v, r));
        }
    }

    /**
     * Pops the finished child and gets back the caller frame, whose executor is the ForeignScript
     * module that made the call. The caller then resumes at the module handleForeignCallReturn
     * chooses; a null result or an empty stack ends the IVR. A disconnect with no on-hangup module
     * fails the run.
     */
    private static void onForeignScriptFinished(IvrFSM foreignFsm, final MutableContext context) {
        ExecResult currentExecResult = context.getExecResult();
        Pair<IvrFSM, ModuleExecutorBase> pair = context.getExecStack().ret();
        foreignFsm.onLeave();

        if (pair != null) {
            IvrFSM callingFsm = pair.getA();
            ForeignScript fsModule = (ForeignScript) pair.getB().getModule();

            try {
                ModuleExecutorBase nextExec = callingFsm.handleForeignCallReturn(foreignFsm, fsModule, currentExecResult);
                // The context moves back to the caller before its next result is stored, so later
                // steps run in the caller's script.
                context.setFsm(callingFsm);
                if (nextExec != null) {
                    context.setExecResult(ExecResult.nextModule(nextExec));
                } else {
                    onIvrFinished(context);
                }
            } catch (CallerDisconnectedException e) {
                throw CompletableFutureUtil.wrap(e);
            }
        } else {
            onIvrFinished(context);
        }
    }

    /**
     * Pops every frame and calls onLeave on each. The stored result code stays non-NEXT_MODULE, so
     * the loop stops after this call.
     */
    private static void onIvrFinished(final MutableContext context) {
        ExecStack<IvrFSM, ModuleExecutorBase> execStack = context.getExecStack();

        Pair<IvrFSM, ModuleExecutorBase> p = execStack.ret();
        while (p != null) {
            p.getA().onLeave();
            p = execStack.ret();
        }
    }

    /**
     * Counts entries per module id for the whole run, across nested scripts, since the map lives
     * in the run context. The first entry stores 1, the 1000th stores 1000, and the 1001st throws
     * MAX_ENTRANCE without being stored.
     */
    static void checkEntranceCount(String moduleId, Map<String, Integer> entranceCounter) throws LimitExceededException {
        Integer count = entranceCounter.get(moduleId);
        if (count == null) {
            entranceCounter.put(moduleId, 1);
        } else {
            count++;
            if (count > MAX_ENTRANCE_COUNT) {
                throw new LimitExceededException(LimitExceededException.LimitType.MAX_ENTRANCE, moduleId);
            }
            entranceCounter.put(moduleId, count);
        }
    }

    public Map<String, Value> getInitParams() {
        return initParams;
    }

    /**
     * Validate.notNull throws IllegalArgumentException for a null state. Foreign-script states are
     * skipped because onForeignScriptCalled and handleForeignCallReturn publish them.
     */
    private static void afterModuleComplete(BaseExecutorState state) {
        Validate.notNull(state, "state");

        if (state instanceof ForeignScriptExecutorState) {
            return;
        }
        state.getStateUpdateListener().onUpdate(state);
    }

    /**
     * Same executor the loop resumes on after asynchronous modules.
     */
    public Executor getExecutorService() {
        return executorService;
    }

    public TaskScheduler getTaskScheduler() {
        return taskScheduler;
    }

    public ExecutorService getAdditionalTasksExecutor() {
        return additionalTasksExecutor;
    }

    // Rethrows any throwable unchecked, so checked exceptions can leave lambdas.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        //noinspection unchecked
        throw (T) thrown;
    }

    /**
     * Mutable state of one run shared between synchronous iterations and asynchronous resumptions.
     * fsm, execResult and flowListener change as scripts are called and return, while the stack
     * and the entrance counter stay the same for the whole run.
     */
    @Data
    @lombok.Builder
    private static class MutableContext {
        private IvrFSM fsm;
        private final ExecStack<IvrFSM, ModuleExecutorBase> execStack;
        private ExecResult execResult;
        private IvrFlowListener flowListener;
        private final Map<String, Integer> moduleEntranceCounter = new HashMap<>();

        /**
         * Custom build requires all four values to be non-null, and the entrance counter always
         * starts empty for a new context.
         */
        private static class MutableContextBuilder {
            public MutableContext build() {
                Validate.notNull(execStack, "execStack");
                Validate.notNull(fsm, "fsm");
                Validate.notNull(execResult, "execResult");
                Validate.notNull(flowListener, "flowListener");
                return new MutableContext(fsm, execStack, execResult, flowListener);
            }
        }
    }

    /**
     * Maps the machine's lifecycle to state snapshots: STARTED when a run begins, RUNNING on each
     * executor-state update, FINISHED when the run ends.
     */
    private static final class StateListenerAdapter implements StateListener<IvrFsmState> {
        private final StateListener<IvrFsmState> adaptee;

        void onUpdate(IvrFSM ivrFSM) {
            onStateChanged(new IvrFsmState(ivrFSM, IvrFsmState.Status.RUNNING));
        }

        void onStart(IvrFSM ivrFSM) {
            onStateChanged(new IvrFsmState(ivrFSM, IvrFsmState.Status.STARTED));
        }

        void onEnd(IvrFSM ivrFSM) {
            onStateChanged(new IvrFsmState(ivrFSM, IvrFsmState.Status.FINISHED));
        }

        @Override
        public void onStateChanged(IvrFsmState state) {
            adaptee.onStateChanged(state);
        }

        public StateListenerAdapter(StateListener<IvrFsmState> adaptee) {
            this.adaptee = adaptee;
        }
    }

    /**
     * Collects the inputs of a root machine; build fills missing logger, variables and listeners
     * before calling the constructor.
     */
    @NoArgsConstructor(access = AccessLevel.PRIVATE)
    public static class Builder {
        private IvrSession session;
        private IvrExecutor ivrExecutor;
        private Map<String, Value> params;
        private IvrExecuteParams executeParams;
        private int callPriority;
        private Long lastTransfererAgentId;
        private Map<Long, IvrExecutor> ivrResolveMap;
        private Executor fsmExecutor;
        private TaskScheduler taskScheduler;
        private ExecutorService additionalTasksExecutor;
        private NumberFormatGetter nfGetter;
        private Variables variables;
        private IvrFlowListener listener;
        private StateListener<IvrFsmState> fsmStateListener;
        private LogWrapper log;

        public Builder ivrSession(IvrSession session) {
            this.session = session;
            return this;
        }

        /**
         * Wraps the call in a voice session that reports dial events to the given listener;
         * ivrVoiceSession does the same with no listener.
         */
        public Builder ivrVoiceSessionWithDialEvents(Call call, DialEventsListener listener) {
            return this.ivrSession(new IvrVoiceSession(call, listener));
        }

        public Builder ivrVoiceSession(Call call) {
            return this.ivrSession(new IvrVoiceSession(call, null));
        }

        /**
         * Takes the executor and parameters from the scheduler result, and the resolve map from
         * that executor's getAllExecutors, so foreign-script ids can be found.
         */
        public Builder scriptAndParams(IvrScheduler.IvrScriptAndParams snp) {
            return this
                    .ivrExecutor(snp.getScriptExecutor())
                    .params(snp.getParams())
                    .ivrResolveMap(snp.getScriptExecutor().getAllExecutors());
        }

        public Builder ivrExecutor(IvrExecutor ivrExecutor) {
            this.ivrExecutor = ivrExecutor;
            return this;
        }

        public Builder params(Map<String, Value> params) {
            this.params = params;
            return this;
        }

        public Builder executeParams(IvrExecuteParams executeParams) {
            this.executeParams = executeParams;
            return this;
        }

        public Builder callPriority(int callPriority) {
            this.callPriority = callPriority;
            return this;
        }

        public Builder lastTransfererAgentId(Long lastTransfererAgentId) {
            this.lastTransfererAgentId = lastTransfererAgentId;
            return this;
        }

        public Builder ivrResolveMap(Map<Long, IvrExecutor> ivrResolveMap) {
            this.ivrResolveMap = ivrResolveMap;
            return this;
        }

        /**
         * Sets the FSM executor, the additional-task executor and the task scheduler from one
         * provider; without this call all three stay null.
         */
        public Builder executorServiceProvider(ExecutorServiceProvider executorServiceProvider) {
            Validate.notNull(executorServiceProvider, "executorServiceProvider");
            this.fsmExecutor = executorServiceProvider.getFsmExecutor();
            this.additionalTasksExecutor = executorServiceProvider.getExecutorForAdditionalTasks();
            this.taskScheduler = executorServiceProvider.getTaskScheduler();
            return this;
        }

        public Builder numberFormatGetter(NumberFormatGetter nfGetter) {
            this.nfGetter = nfGetter;
            return this;
        }

        public Builder withVariables(Variables variables) {
            this.variables = variables;
            return this;
        }

        public Builder ivrFlowListener(IvrFlowListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder fsmStateListener(StateListener<IvrFsmState> fsmStateListener) {
            this.fsmStateListener = fsmStateListener;
            return this;
        }

        /**
         * initDefaults reads the session and the executor's id, so both must be set before build.
         */
        public IvrFSM build() throws ScriptException {
            initDefaults();
            return new IvrFSM(
                    session,
                    ivrExecutor,
                    params,
                    executeParams,
                    callPriority,
                    lastTransfererAgentId,
                    ivrResolveMap,
                    fsmExecutor,
                    taskScheduler,
                    additionalTasksExecutor,
                    nfGetter,
                    variables,
                    listener,
                    fsmStateListener,
                    log
            );
        }

        /**
         * Creates the prefixed logger first, because createFlowListener needs it. Missing
         * variables are created with the system error variables initialised, which reads the time
         * zone from executeParams. A missing flow listener is chosen by the script's system flag,
         * and a missing state listener becomes the no-op instance.
         */
        private void initDefaults() {
            log = new LogWrapper(
                    Logger.getLogger(IvrFSM.class),
                    createLogPrefix(session, ivrExecutor.getId())
            );

            if (variables == null) {
                variables = createVariables(ivrExecutor, true, session, executeParams);
            }
            if (listener == null) {
                listener = createFlowListener(ivrExecutor, session.getCdrParticipant(), log);
            }
            if (fsmStateListener == null) {
                fsmStateListener = DummyIvrFsmStateListener.INSTANCE;
            }
        }

        /**
         * Shared listener that ignores every state change, used when no state listener is
         * supplied.
         */
        private static final class DummyIvrFsmStateListener implements StateListener<IvrFsmState> {
            public static final DummyIvrFsmStateListener INSTANCE = new DummyIvrFsmStateListener();

            @Override
            public void onStateChanged(IvrFsmState state) {
            }
        }
    }
}
