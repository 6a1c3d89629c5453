/*
 * Wraps one parsed IVR script with a module executor for each of its modules and acts as the
 * execution environment those executors see, passing every service lookup through to a delegated
 * environment. The constructor builds executors through a factory that is given this object as
 * owner: main-flow executors come first, then hang-up-flow executors, and the first of each list
 * is kept as an entry point. Validation and consistency checks add ScriptException entries to a
 * shared errors list. Callers read that list for one executor or across the tree of scripts
 * reached through ForeignScript modules, and tree walks share one map keyed by script id so that
 * no script is visited twice.
 */
package com.syratec.ivr.common;

import com.syratec.cc.acd.AcdAgentAvailability;
import com.syratec.cc.acd.CCACDManager;
import com.syratec.cc.auth.AuthMediator;
import com.syratec.cc.campaign.CCCampaignController;
import com.syratec.cc.cm.CallManagerImpl;
import com.syratec.cc.cm.ConferenceController;
import com.syratec.cc.crm.CCCrmManager;
import com.syratec.cc.greeting.GreetingManager;
import com.syratec.cc.interfaces.IvrConfigurationEnv;
import com.syratec.cc.interfaces.IvrResourceException;
import com.syratec.cc.interfaces.IvrScriptValue;
import com.syratec.cc.interfaces.PDCampaignUtil;
import com.syratec.cc.interfaces.WebAnalyticsSettings;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.prompt.PromptSupport;
import com.syratec.cc.rec.CCRecordingManager;
import com.syratec.cc.spi.CCObjectsCache;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.cc.ssl.CCCertificateManager;
import com.syratec.cc.vm.CCVoicemailManager;
import com.syratec.datamodel.RecordingTable;
import com.syratec.helper.Function;
import com.syratec.inf.SecureValue;
import com.syratec.inf.acct.interfaces.TenantFeature;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.CRMTable;
import com.syratec.inf.interfaces.NamedObject;
import com.syratec.inf.interfaces.StatsManager;
import com.syratec.inf.interfaces.TtsVoiceValue;
import com.syratec.inf.interfaces.UserLocal;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.inf.ivr.IvrExecutorLoader;
import com.syratec.ivr.modules.ForeignScript;
import com.syratec.ivr.modules.data.ForeignScriptModuleData;
import com.syratec.ivr.modules.data.RecordingData;
import com.syratec.ivr.modules.executors.ForeignScriptExecutor;
import com.syratec.ivr.modules.executors.MenuExecutor;
import com.syratec.ivr.modules.executors.ModuleExecutorBase;
import com.syratec.ivr.modules.executors.ModuleExecutorFactory;
import com.syratec.ivr.modules.executors.ModuleExecutorFactoryImpl;
import com.syratec.ivr.modules.httpclient.api.factory.ApiHttpClientLoaner;
import com.syratec.telecom.RecordParams;
import com.syratec.tts.interfaces.TtsException;
import com.syratec.util.CollectionDecorator;
import com.syratec.util.CustomerLocalHomes;
import com.syratec.util.Getter;
import com.syratec.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.ejb.FinderException;

import org.jboss.logging.Logger;
import org.mrcp4j.message.header.MrcpHeaderName;

public class IvrExecutor  implements IvrExecutionEnv {

    private final IVRScript script;

    /**
     * Holds the main-flow executors in script order, followed by the hang-up-flow executors; every
     * lookup below scans this list linearly.
     */
    private final ArrayList<ModuleExecutorBase> executors;
    /**
     * Both entry points are assigned only in the constructor.
     */
    private ModuleExecutorBase start;
    private ModuleExecutorBase onHangup;

    /**
     * Filled by validate and checkAndRestoreElements and never cleared here; getErrors hands out
     * this same list rather than a copy.
     */
    List<ScriptException> errors = new ArrayList<ScriptException>();

    private final Long systemId;
    private final Logger log;

    private final ModuleExecutorFactory moduleExecFactory;

    /**
     * Lazily cached serialized form of the script; if marshalling fails it stays null, so a later
     * call tries again.
     */
    private volatile String strScript;

    private final IvrExecutionEnv environment;

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean isSystem = false;

    /**
     * Builds a fresh IvrExecutionEnvImpl from the service and uses the service logger's name as
     * the logger prefix.
     */
    public IvrExecutor(IVRScript script, CallCenterService ccs, Long id) {
        this(script, id, new IvrExecutionEnvImpl(ccs), ccs.getLogger().getName());
    }

    public IvrExecutor(IVRScript script, Long id, IvrExecutionEnv env, String loggerPrefix) {
        this.script = script;
        this.systemId = id;
        // The logger suffix combines the class simple name and the id, for example IvrExecutor.42
        // when the id is 42.
        this.log = Logger.getLogger(loggerPrefix, this.getClass().getSimpleName() + "." + id);

        // The environment must be assigned before the factory is built, because the factory is fed
        // the cache, mediator and HTTP client loaner from it.
        this.environment = env;

        // The factory receives this object as owner, so executors can reach the environment
        // getters below through it.
        moduleExecFactory = new ModuleExecutorFactoryImpl(ModuleExecutorFactoryImpl.Params.builder()
                .cache(environment.getObjectCache())
                .mediator(environment.getAuthMediator())
                .owner(this)
                .httpClientLoaner(environment.getHttpClientLoaner()).build());

        // The capacity is the total of both module lists, because one executor is created per
        // module.
        executors = new ArrayList<ModuleExecutorBase>(this.script.modules.size() + this.script.modulesOnHangup.size());

        // Index 0 is read unconditionally, so the script must have at least one main module; an
        // empty list throws IndexOutOfBoundsException.
        executors.add(start = createModuleExecutor(this.script.modules.get(0)));
        for (int i = 1; i<this.script.modules.size(); i++) {
            executors.add(createModuleExecutor(this.script.modules.get(i)));
        }

        // The same precondition applies to the hang-up list, whose first executor becomes the
        // hang-up entry point.
        executors.add(onHangup = createModuleExecutor(this.script.modulesOnHangup.get(0)));
        for (int i = 1; i<this.script.modulesOnHangup.size(); i++) {
            executors.add(createModuleExecutor(this.script.modulesOnHangup.get(i)));
        }
    }

    public Logger getLogger() {
        return this.log;
    }

    public String getStrScript() {
        if (strScript == null) {
            // A local variable is used so that the field is written once, after the marshalling
            // attempt, with either the text or null.
            String strScript = null;
            try {
                strScript = IVRSerializer.marshalScript(script);
            } catch (Exception e) {
                log.error("Failed to marshall script ", e);
            }
            this.strScript = strScript;
        }
        return strScript;
    }

    public IVRScript getScript() {
        return script;
    }

    /**
     * This getter and the ones that follow, up to getHttpClientLoaner, return whatever the wrapped
     * environment returns, unchanged.
     */
    @Override
    public Map<String, TtsVoiceValue> getDefaultVoices() {
        return environment.getDefaultVoices();
    }

    @Override
    public CCObjectsCache getObjectCache() {
        return environment.getObjectCache();
    }

    @Override
    public CRMTable getCRMTable() {
        return environment.getCRMTable();
    }

    @Override
    public CCCertificateManager getCertificateManager() {
        return environment.getCertificateManager();
    }

    @Override
    public CCRecordingManager getRecordingManager() {
        return environment.getRecordingManager();
    }

    @Override
    public GreetingManager getGreetingManager() {
        return environment.getGreetingManager();
    }

    @Override
    public IvrConfigurationEnv getConfigEnv() {
        return environment.getConfigEnv();
    }

    @Override
    public PromptSupport getPromptSupport() {
        return environment.getPromptSupport();
    }

    @Override
    public CCACDManager getACDManager() {
        return environment.getACDManager();
    }

    @Override
    public StatsManager getStatsManager() {
        return environment.getStatsManager();
    }

    @Override
    public CCVoicemailManager getVoicemailManager() {
        return environment.getVoicemailManager();
    }

    @Override
    public CCCampaignController getCampaignController() {
        return environment.getCampaignController();
    }

    @Override
    public CallManagerImpl getCallManager() {
        return environment.getCallManager();
    }

    @Override
    public RecordingTable getRecordingTable() {
        return environment.getRecordingTable();
    }

    @Override
    public ConferenceController getConferenceController() {
        return environment.getConferenceController();
    }

    @Override
    public CCCrmManager getCrmManager() {
        return environment.getCrmManager();
    }

    @Override
    public Long getDomainId() {
        return environment.getDomainId();
    }

    @Override
    public Long getPartitionId() {
        return environment.getPartitionId();
    }

    @Override
    public Map<MrcpHeaderName, String> getDefaultMrcpHeaders() {
        return environment.getDefaultMrcpHeaders();
    }

    @Override
    public AuthMediator getAuthMediator() {
        return environment.getAuthMediator();
    }

    @Override
    public Function<SecureValue, String, TtsException> getStaticTtsProvider() {
        return environment.getStaticTtsProvider();
    }

    @Override
    public ApiHttpClientLoaner getHttpClientLoaner() {
        return environment.getHttpClientLoaner();
    }

    /**
     * Checks whether the Disposition post processor has the Disposition with
     * the field missed data
     */
    public boolean hasDispositionMissedData(Long dispositionId) {
        // A FinderException is logged and reported as false, so a lookup failure reads the same as
        // having no missed data.
        try {
            return getConfigEnv().hasDispositionMissedData(dispositionId);
        } catch (FinderException e) {
            log.error("Could not check disposition " + dispositionId, e);
        }
        return false;
    }

    /**
     * Checks whether the prompt administration has prompt with the field
     * missed data
     */
    public boolean hasPromptMissedData(Long promptId) {
        // Same as for dispositions: a failed lookup is logged and reported as false.
        try {
            return getPromptSupport().hasPromptMissedData(promptId);
        } catch (FinderException e) {
            log.error("Could not check prompt " + promptId, e);
        }
        return false;
    }

    /**
     * @return null if there's no such Campaign by this extension in DB,
     * or passed extension is null
     */
    public Long getCampaignIdByExtension(String extension) {
        // A null extension returns null without touching the database.
        if (extension == null) {
            return null;
        }

        try {
            // The campaign home is chosen by partition, the search is scoped to the domain, and a
            // failed find becomes null instead of an exception.
            return PDCampaignUtil.getLocalHome(getPartitionId()).findByExtension(getDomainId(), extension).getId();
        } catch (javax.ejb.FinderException e) {
            return null;
        }
    }

    public Long findUserIdByExtension(String extension) throws javax.ejb.FinderException {
        // Unlike the campaign lookup, a FinderException here goes to the caller.
        return CustomerLocalHomes.getUserHome(getPartitionId()).findByExtension(extension, getDomainId(), false).getPrimaryKey();
    }

    public UserLocal findUserById(Long userId) throws javax.ejb.FinderException {
        return CustomerLocalHomes.getUserHome(getPartitionId()).findById(userId, getDomainId(), false);
    }

    public AcdAgentAvailability getAcdAgentAvailability(Long userId) {
        return getACDManager().getAgentAvailability(userId);
    }

    public boolean isRecognitionEnabled() {
        return getConfigEnv().isIvrRecognitionEnabled();
    }

    /**
     * Fetching file name for static TTS file.
     */
    public String getStaticTtsFileName(SecureValue speechXml) throws TtsException {
        // The wrapped environment's function does the work, and a TtsException it raises goes to
        // the caller.
        return getStaticTtsProvider().apply(speechXml);
    }

    public Long getId() {
        return systemId;
    }

    public ModuleExecutorBase getStartModuleExecutor() {
        return start;
    }

    public ModuleExecutorBase getStartOnHangupModuleExecutor() {
        return onHangup;
    }

    public String getScriptName() {
        // A null id, or an id missing from the script cache, yields a null name.
        if (this.systemId == null) return null;

        IvrScriptValue value = getObjectCache().getIvrScripts().findById(systemId);
        return (value == null) ? null : value.getName();
    }

    public ModuleExecutorBase findExecutorForModule(Module m) {
        // A null module yields null, while a non-null module with no executor throws. Matching
        // uses ==, so the caller must pass the same Module instance the executor was built from.
        if (m == null) return null;
        for (ModuleExecutorBase e : executors) {
            if (m == e.getModule()) return e;
        }
        throw new IllegalArgumentException("Fatal error in IVR script deploying: could" +
                "not find executor for module " + m);
    }

    /**
     * Scans the list of all module executors for the one whose module has the given id.
     */
    public ModuleExecutorBase getExecutorById(String id) {
        // The first executor whose module id equals the argument wins; null is returned when none
        // matches.
        for (ModuleExecutorBase e : executors) {
            if (e.getModule().getModuleId().equals(id)) return e;
        }
        return null;
    }

    public void validate() throws ScriptException {
        // Sets a static maximum on RecordingData, so the value applies to every script in the
        // process, not only this one.
        RecordingData.setMaxRecordTime(RecordParams.MAX_RECORD_TIME);
        // An out-of-range timeout throws straight to the caller and is not added to errors, unlike
        // failures from validateScript.
        if (script.getTimeout() < IVRScript.MIN_TIMEOUT || script.getTimeout() > IVRScript.MAX_TIMEOUT)
            throw new ScriptException("IVR timeout is not in allowed interval, please correct before save", getScriptName());

        try {
            validateScript();
        } catch (ScriptException e) {
            // Fills in the script name only when the exception has none, then records the
            // exception instead of rethrowing it.
            if (e.getScriptName() == null) e.setScriptName(getScriptName());
            errors.add(e);
        }
    }

    private void validateScript() throws ScriptException {
        // Builds the set of disabled features from the recognition flag and the tenant's
        // CONTACT_CENTER_AI feature, and the script validates itself against that set.
        script.validate(IVRScript.buildDisabledFeatures(isRecognitionEnabled(), environment.getConfigEnv().hasTenantFeature(TenantFeature.CONTACT_CENTER_AI)));
    }

    /**
     * Checks that there are no objects used in script
     * that are missed in global object cache
     */
    public void checkAndRestoreElements() {
        // Collects problems from every executor, while three flags track which kinds occurred:
        // non-existent objects, objects with missing data, and inactive or non-agent users.
        Collection<Exception> problems = new LinkedList<Exception>();
        boolean hasONE = false;
        boolean hasOMD = false;
        boolean hasIA = false;
        List<String> missedPrompts = new ArrayList<String>();
        for (ModuleExecutorBase e : executors) {
            Collection<Pair<String, ObjectType>> localRes = e.checkAndRestoreElements();
            // A null or empty result means the executor found nothing missing; null pairs inside
            // the result are skipped.
            if (localRes != null && !localRes.isEmpty()) {
                for (Pair<String, ObjectType> obj : localRes) {
                    if (obj != null) {
                        problems.add(new UsesNonExistentObjectsException(e.getModule().getModuleName(), obj.first, obj.second));
                        hasONE = true;
                    }
                }
            }
            if (e.haveObjectsMissingData()) {
                problems.add(new ModuleUsesObjectMissingDataException(e.getModule().getModuleName()));
                hasOMD = true;
                // The prompt names are collected so they can be listed in the summary message.
                missedPrompts.addAll(e.getNamesOfPromptsWithMissedData());
            }
            Collection<Long> inactive = e.getUsersInactiveOrNotAgent();
            if (inactive != null && inactive.size() > 0) {
                Collection<String> names = new ArrayList<String>(inactive.size());
                for (Long id : inactive) {
                    // Ids missing from the user cache are left out of the names, but the exception
                    // is still added, possibly with an empty name list.
                    UserValue u = getObjectCache().getUsers().findById(id);
                    if (u != null) names.add(u.getName());
                }

                problems.add(new ModuleUsesInactiveOrWithoutRoleAgentException(e.getModule().getModuleName(), names));
                hasIA = true;
            }
        }
        // Each kind that occurred adds one line, in a fixed order and separated by newlines. For
        // example, if only the first and third kinds occurred, the message is the
        // non-existent-objects line, a newline, then the inactive-agent line.
        if (hasONE || hasOMD || hasIA) {
            StringBuffer msg = new StringBuffer();
            if (hasONE) msg.append("Campaign's IVR script contains non-existent objects");
            if (hasOMD) {
                if (hasONE) msg.append("\n");
                msg.append("Campaign's IVR script contains objects referred to missed data");
                if (!missedPrompts.isEmpty())
                    msg.append("\nPrompts: ").append(String.join(", ", missedPrompts));
            }
            if (hasIA) {
                if (hasONE || hasOMD) msg.append("\n");
                msg.append("Campaign's IVR script contains inactive agent or non-agent users");
            }
            ScriptException se = new ScriptException(msg.toString(), getScriptName());
            se.addProblems(problems);
            // The summary exception is recorded only if it reports a non-empty problem list.
            if (!se.getProblems().isEmpty()) errors.add(se);
        }
    }

    /**
     * Checks that an object is used in script or not.
     */
    public boolean checkIsObjectInUse(NamedObject object) {
        // Stops at the first executor that reports the object as used.
        boolean result = false;
        for (ModuleExecutorBase m : executors) {
            result = m.checkIsObjectInUse(object);
            if (result) break;
        }
        return result;
    }

    /**
     * Lets every Menu module correct its 'autoDTMF' settings
     */
    public void correctAutoDtmfInMenuModules() {
        // Only MenuExecutor instances are adjusted; other executors are left alone.
        for (ModuleExecutorBase executor : executors) {
            if (executor instanceof MenuExecutor) {
                ((MenuExecutor) executor).correctAutoDTMFs();
            }
        }
    }

    public void createCRMVariables() {
        // Replaces the script's CRM variables using the current CRM field structure.
        script.updateCRMVariables(getCRMTable().getCRMStructureExtLight());
    }

    public void setCavGroups() {
        // Copies every CAV value from the global cache into the script.
        script.setCavs(getObjectCache().getCavs().getValues());
    }

    public void ensureCavGroups() {
        // Only the counts are compared, and a null script list counts as 0. For example, a null
        // script list against 3 cached CAVs triggers a reload, while two lists of equal size are
        // left as they are.
        int scriptCavsSize = (script.getCavs() == null) ? 0 : script.getCavs().size();
        int globalCavsSize = getObjectCache().getCavs().size();
        if (scriptCavsSize != globalCavsSize) {
            log.info("IVRScript CAVs size mismatch caught! IVR's size " + scriptCavsSize + " object cache size " + globalCavsSize);
            setCavGroups();
        }
    }

    public static Collection<String> getCRMFieldNames(CRMTable t) {
        // Maps each light CRM field description to its name through a Getter.
        return CollectionDecorator.create(t.getCRMStructureExtLight(), new Getter<CRMFieldInfoLight, String>() {
            @Override
            public String get(CRMFieldInfoLight cfil) {
                return cfil.getName();
            }
        });
    }

    public Collection<String> checkMaxQueueTime(int lessThanTimeMs) {
        return script.checkMaxQueueTime(lessThanTimeMs);
    }

    public Collection<String> getModuleNamesUserIsUsedIn(Long userId) {
        // Returns null rather than an empty collection when no module uses the user for transfer,
        // so callers must check for null. Otherwise the result holds module names in executor
        // order.
        Collection<String> result = null;
        for (ModuleExecutorBase e : executors) {
            if (e.doesModuleUseUserForTransfer(userId)) {
                (result == null ? (result = new ArrayList<String>()) : result).add(e.getModule().getModuleName());
            }
        }
        return result;
    }

    public void resolveChildScripts(IvrExecutorLoader ivrLoader) throws ScriptException {
        for (ModuleExecutorBase ex : executors) {
            // The module type is tested but the executor is cast, so every ForeignScript module
            // must have been given a ForeignScriptExecutor by the factory; otherwise a
            // ClassCastException is thrown.
            if (ex.getModule() instanceof ForeignScript) {
                ForeignScriptExecutor fs = (ForeignScriptExecutor) ex;
                fs.resolveChildScripts(ivrLoader);
            }
        }
    }

    public Set<Long> getChildScripts() {
        Set<Long> childScripts = new HashSet<Long>();
        for (ModuleExecutorBase ex : executors) {
            if (ex.getModule() instanceof ForeignScript) {
                // The module data is cast the same way, and child scripts with a null id are
                // logged and skipped. The set keeps each id once even when several modules call
                // the same script.
                ForeignScriptModuleData fsData = (ForeignScriptModuleData) ex.getModule().getData();

                if (fsData.ivrScript.getId() != null) {
                    childScripts.add(fsData.ivrScript.getId());
                } else {
                    log.warn("Null child script found, IVR script: " + fsData.ivrScript + ", module: " + ex.getModule());
                }
            }
        }
        return childScripts;
    }

    /**
     * Traverses through a whole ForeignScript tree and returns a set of IvrExecutors
     * including 'this'
     * Normally should be called on a root ivr script
     * but can also be called on a child for getting some subtree
     * method (recursiveGetChildExecutors) has checks preventing endless cycles
     *
     * @return map of all executors scanned for this ivr tree including itself, indexed by executor's ids
     */
    public Map<Long, IvrExecutor> getAllExecutors() {
        Map<Long, IvrExecutor> executorMap = new HashMap<Long, IvrExecutor>();
        recursiveGetChildExecutors(executorMap);
        return executorMap;
    }

    /**
     * Returns a set of child IvrExecutors
     *
     * @param set - where result executors are deposited (IvrScript id -> IvrExecutor)
     */
    public void recursiveGetChildExecutors(Map<Long, IvrExecutor> set) {
        // Returning when the id is already in the map stops cycles between scripts that call each
        // other and avoids walking a shared child twice.
        if (set.containsKey(this.getId())) return;

        // This executor is registered before its children are visited, which is what makes the
        // guard above work when a child leads back here.
        set.put(this.getId(), this);

        for (ModuleExecutorBase ex : executors) {
            if (ex.getModule() instanceof ForeignScript) {
                ForeignScriptExecutor fex = (ForeignScriptExecutor) ex;
                IvrExecutor execChild = fex.getCallee();

                // Only children whose callee is already set are followed.
                if (execChild != null) {
                    execChild.recursiveGetChildExecutors(set);
                }
            }
        }
    }

    /**
     * Returns list of errors including errors from linked foreign scripts
     */
    public Collection<ScriptException> getErrorsIncludeChildren() {
        // A TreeMap orders the result by script id, so errors come out grouped in ascending id
        // order; it needs non-null ids because TreeMap rejects null keys.
        Map<Long, IvrExecutor> execs = new TreeMap<Long, IvrExecutor>();
        recursiveGetChildExecutors(execs); // prevents cycles
        ArrayList<ScriptException> result = new ArrayList<ScriptException>();
        for (IvrExecutor exec : execs.values()) {
            // Each executor's own errors are appended, and the shared map ensures no executor
            // contributes twice.
            if (exec.hasErrors()) result.addAll(exec.getErrors());
        }
        return result;
    }

    public List<ScriptException> getErrors() {
        return errors;
    }

    public boolean hasErrors() {
        return !errors.isEmpty();
    }

    public boolean isSystem() {
        return isSystem;
    }

    public void setSystem(boolean isSystem) {
        this.isSystem = isSystem;
    }

    public int getMaxExtensionLenght() {
        return getConfigEnv().getMaxExtensionLen();
    }

    public boolean isWebAnalytics() {
        return getConfigEnv().isWebAnalytics();
    }

    public WebAnalyticsSettings getWebAnalyticsSettings() {
        return getConfigEnv().getWebAnalyticsSettings();
    }

    public String getF9NlpUrl() {
        return getConfigEnv().getF9NlpServiceUrl();
    }

    public String getF9RuleEngineUrl() {
        return getConfigEnv().getF9RuleEngineServiceUrl();
    }

    @Override
    public String getDynamicUrlForIvrResource(String resource) throws IvrResourceException {
        return environment.getDynamicUrlForIvrResource(resource);
    }

    @Override
    public String toString() {
        // The identity hash, printed in hex, tells apart executors built for the same id.
        return "IvrExecutor (" + Integer.toHexString(hashCode()) + "), id=" + systemId + " {" + script.toString() + "}";
    }

    /**
     * All executor creation goes through this factory call, including the constructor loops above.
     */
    final ModuleExecutorBase createModuleExecutor(Module module) {
        return moduleExecFactory.createExecutor(module);
    }

}
