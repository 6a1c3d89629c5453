/*
 * Holds an editable IVR call-flow script: a main module graph started by an IncomingCall module
 * and an on-hangup graph started by StartOnHangup. Alongside them it keeps user, system, CRM and
 * CAV variables, multi-language prompt tables, JavaScript functions, languages and default
 * properties, and JAXB serializes only the annotated members. Modules enter through add or
 * addToOnHangup, which give them unique names, and most lookups scan both branches, main first.
 * Variable lookup tries user, then system, then cached CAV variables, then the injected CAV list,
 * caching what it loads. validate gathers every problem from both branches, the default properties
 * and menu items into one ScriptException before throwing.
 */
package com.syratec.ivr.common;

import com.syratec.cc.cav.SystemCAVGroup;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.CCUtilsLight;
import com.syratec.cc.interfaces.IvrScriptValue;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.objects.ObjectsCache;
import com.syratec.helper.Filter;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.ivr.common.media.LanguageIvrData;
import com.syratec.ivr.common.media.ModuleNotExistException;
import com.syratec.ivr.common.media.ModuleVariable;
import com.syratec.ivr.common.media.ModuleVariableNotFoundException;
import com.syratec.ivr.common.media.MultiLanguageMenuPrompt;
import com.syratec.ivr.common.media.MultiLanguagesPrompt;
import com.syratec.ivr.common.media.MultiLanguagesPromptType;
import com.syratec.ivr.common.media.UnexpectedMLPromptException;
import com.syratec.ivr.common.media.UnexpectedModuleException;
import com.syratec.ivr.common.speechreco.Alphanum;
import com.syratec.ivr.common.speechreco.External;
import com.syratec.ivr.modules.AgentTransfer;
import com.syratec.ivr.modules.AnswerMachine;
import com.syratec.ivr.modules.CRMUpdate;
import com.syratec.ivr.modules.CampaignTransfer;
import com.syratec.ivr.modules.Case;
import com.syratec.ivr.modules.Conference;
import com.syratec.ivr.modules.ExtensionTransfer;
import com.syratec.ivr.modules.ForeignScript;
import com.syratec.ivr.modules.GetDigits;
import com.syratec.ivr.modules.Hangup;
import com.syratec.ivr.modules.IfElse;
import com.syratec.ivr.modules.IncomingCall;
import com.syratec.ivr.modules.Input;
import com.syratec.ivr.modules.Iterator;
import com.syratec.ivr.modules.IvaTransfer;
import com.syratec.ivr.modules.Language;
import com.syratec.ivr.modules.LookupCRMRecord;
import com.syratec.ivr.modules.Menu;
import com.syratec.ivr.modules.Play;
import com.syratec.ivr.modules.Query;
import com.syratec.ivr.modules.Recording;
import com.syratec.ivr.modules.SetDNC;
import com.syratec.ivr.modules.SetVariable;
import com.syratec.ivr.modules.SkillTransfer;
import com.syratec.ivr.modules.StartOnHangup;
import com.syratec.ivr.modules.SystemInfo;
import com.syratec.ivr.modules.SystemUpdate;
import com.syratec.ivr.modules.ThirdPartyTransfer;
import com.syratec.ivr.modules.VoiceMailTransfer;
import com.syratec.ivr.modules.data.ForeignScriptModuleData;
import com.syratec.ivr.modules.data.InputModuleData;
import com.syratec.ivr.modules.data.QueryData;
import com.syratec.ivr.modules.data.VariableSelection;
import com.syratec.ivr.variables.CavVariable;
import com.syratec.ivr.variables.ConstantStringVariable;
import com.syratec.ivr.variables.CrmVariable;
import com.syratec.ivr.variables.CurrentDateVariable;
import com.syratec.ivr.variables.CurrentDayVariable;
import com.syratec.ivr.variables.CurrentTimeVariable;
import com.syratec.ivr.variables.IntegerValue;
import com.syratec.ivr.variables.KVListValue;
import com.syratec.ivr.variables.Type;
import com.syratec.ivr.variables.ValueHolder;
import com.syratec.ivr.variables.Variable;
import com.syratec.ivr.variables.VariableException;
import com.syratec.ivr.variables.functions.JSFunction;
import com.syratec.ivr.version.IvrUpdatesHolder;
import com.syratec.ui.Strings;
import com.syratec.util.Pair;
import com.syratec.util.StrUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.ejb.ObjectNotFoundException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.collections15.CollectionUtils;
import org.apache.commons.collections15.Transformer;
import org.jboss.logging.Logger;

/**
 * With access type NONE, JAXB maps only annotated members. Unannotated or XmlTransient state is
 * absent after unmarshalling: the CAV list, the number format, and the system and CAV variable
 * maps. The constructor rebuilds that state, or callers must set it again.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement
public class IVRScript extends IVRScriptConstants {

    /**
     * Exposed to JAXB as the version element. Marshalling always writes
     * IvrUpdatesHolder.LATEST_VERSION as a decimal string, because the class keeps no version
     * field of its own.
     */
    @XmlElement(name = "version")
    private String getScriptVersion() {
        return Long.toString(IvrUpdatesHolder.LATEST_VERSION);
    }

    /**
     * Paired with the version getter so JAXB has a property to unmarshal into. The incoming value
     * is dropped, so a loaded script never carries the version found in its XML.
     */
    private void setScriptVersion(String ver) {
        // NOTE: do nothing, version must be read only!
    }

    /**
     * Script timeout in milliseconds, serialized, starting at DEFAULT_TIMEOUT. setTimeout stores
     * whatever it is given; the MIN_TIMEOUT and MAX_TIMEOUT constants are not applied by this
     * class.
     */
    @XmlElement
    private long timeoutInMilliseconds = DEFAULT_TIMEOUT;

    /**
     * Ties each built-in call variable to its SystemCAVGroup value. The SYSTEM_VARIABLE_*
     * constants and createPredefinedCavVariables take their names and CAV values from here, so
     * each predefined CAV variable is named exactly by its CAV's full name.
     */
    public static enum CAV_VARIABLE {
        ANI(SystemCAVGroup.CALL_ANI),
        CAMPAIGN(SystemCAVGroup.CALL_CAMPAIGN_NAME),
        DNIS(SystemCAVGroup.CALL_DNIS),
        SESSION_ID(SystemCAVGroup.CALL_SESSION_ID),
        ERROR_CODE(SystemCAVGroup.IVR_ERROR_CODE),
        ERROR_DESC(SystemCAVGroup.IVR_ERROR_DESC),
        LAST_MODULE(SystemCAVGroup.IVR_LAST_MODULE),
        LAST_STATE(SystemCAVGroup.IVR_LAST_STATE),;
        private CAVFullValue cav;

        private CAV_VARIABLE(CAVFullValue cav) {
            this.cav = cav;
        }

        public String getFullName() {
            return cav.getFullName();
        }

        public CAVFullValue getCavFullValue() {
            return cav;
        }

        /**
         * Returning the full name lets a constant be concatenated or logged as the variable name
         * it maps to.
         */
        @Override
        public String toString() {
            return getFullName();
        }
    }

    /**
     * Features a deployment can switch off. validateMainBranch reports modules that need a feature
     * present in the set passed to validate.
     */
    public static enum DisabledFeature {
        RECOGNITION,
        AI,
        ;
    }

    /**
     * Builds the set of disabled IVR Script features depending on provided
     * provisioning options.<br>
     *
     * In every time when Script consistency is checked according disabled
     * feature validations should be applied rely on this logic.
     *
     * @param recognitionEnabled <code>true</code> if Speech Recognition is
     * enabled.
     * @param aiEnabled <code>true</code> if AI feature is enabled.
     */
    public static Set<DisabledFeature> buildDisabledFeatures(boolean recognitionEnabled, boolean aiEnabled) {
        // Starts empty, so both features enabled yields an empty set. For example,
        // recognitionEnabled true with aiEnabled false gives {AI}, and false with false gives
        // {RECOGNITION, AI}.
        EnumSet<DisabledFeature> values = EnumSet.noneOf(DisabledFeature.class);
        if (!recognitionEnabled) {
            values.add(DisabledFeature.RECOGNITION);
        }
        if (!aiEnabled) {
            values.add(DisabledFeature.AI);
        }
        return values;
    }

    // Consts for system variables
    public static final String SYSTEM_VARIABLE_DNIS = CAV_VARIABLE.DNIS.getFullName();
    public static final String SYSTEM_VARIABLE_CALL_ID = CAV_VARIABLE.SESSION_ID.getFullName();
    public static final String SYSTEM_VARIABLE_ANI = CAV_VARIABLE.ANI.getFullName();
    public static final String SYSTEM_VARIABLE_ERR_CODE = CAV_VARIABLE.ERROR_CODE.getFullName();
    public static final String SYSTEM_VARIABLE_ERR_DETAILS = CAV_VARIABLE.ERROR_DESC.getFullName();
    /**
     * System variables with no CAV behind them use double-underscore names. Those that exist per
     * script are registered by createSystemVariables rather than as CAV variables.
     */
    public static final String SYSTEM_VARIABLE_TIME_ZONE = "__TIME_ZONE__";
    public static final String SYSTEM_VARIABLE_TIME_IN_QUEUE = "__TIME_IN_QUEUE__";
    public static final String SYSTEM_VARIABLE_LAST_MODULE = CAV_VARIABLE.LAST_MODULE.getFullName();
    public static final String SYSTEM_VARIABLE_LAST_STATE = CAV_VARIABLE.LAST_STATE.getFullName();
    public static final String SYSTEM_VARIABLE_CRM_ID = "__CRM_ID__";
    public static final String SYSTEM_VARIABLE_CAMPAIGN = CAV_VARIABLE.CAMPAIGN.getFullName();
    public static final String SYSTEM_VARIABLE_BUFFER = "__BUFFER__";
    public static final String SYSTEM_VARIABLE_LAST_AGENT_NAME = "__LAST_AGENT_NAME__";
    public static final String SYSTEM_VARIABLE_LAST_AGENT_EXTENSION = "__LAST_AGENT_EXTENSION__";
    public static final String SYSTEM_VARIABLE_SWI_LITERAL = "__SWI_LITERAL__";
    public static final String SYSTEM_VARIABLE_INPUT = "__INPUT__";
    public static final String SYSTEM_VARIABLE_EXT_CONTACTS = "__ExtContactFields__";
    public static final String SYSTEM_VARIABLE_SCH_TAG = "__SCH_TAG__";

    /**
     * Names of the two TTS enumeration variables. They are created with attribute 33, so
     * getVariables(int) leaves them out unless supportTTSEnum is true.
     */
    public static final String TTS_ENUMERATION_PROMPT = "__prompt";
    public static final String TTS_ENUMERATION_DTMF = "__dtmf";

    public final static String CRM_VARIABLE_PREFIX_WITH_DOT_OLD = "CRM.";

    /**
     * Prefix put before a CRM field name to form its variable name; for example, field Phone
     * becomes Contact.Phone in checkIsCRMFieldInUse and hasCrmField.
     */
    public final static String CRM_VARIABLE_PREFIX_WITH_DOT = "Contact.";
    public final static String IVR_VARIABLE_PREFIX_WITH_DOT = "IVR.";

    // Obsolete consts
    @Deprecated
    public static final String SYSTEM_VARIABLE_ANI_OLD = "__ANI__";
    @Deprecated
    public static final String SYSTEM_VARIABLE_CAMPAIGN_OLD = "__CAMPAIGN__";
    @Deprecated
    public static final String SYSTEM_VARIABLE_ERR_CODE_OLD = "__ERR_CODE__";
    @Deprecated
    public static final String SYSTEM_VARIABLE_ERR_DETAILS_OLD = "__ERR_DETAILS__";
    @Deprecated
    public static final String SYSTEM_VARIABLE_CALL_ID_OLD = "__CALL_ID__";
    @Deprecated
    public static final String SYSTEM_VARIABLE_DNIS_OLD = "__DNIS__";

    /**
     * Returns a new list on each call, so callers may change it without affecting later calls. The
     * order follows the add calls below.
     */
    public static Collection<Class<? extends Module>> getModulesClasses() {
        Collection<Class<? extends Module>> result = new ArrayList<>();
        result.add(AnswerMachine.class);
        result.add(IncomingCall.class);
        result.add(Play.class);
        result.add(GetDigits.class);
        result.add(IfElse.class);
        result.add(Case.class);
        result.add(SkillTransfer.class);
        result.add(AgentTransfer.class);
        result.add(Hangup.class);
        result.add(ThirdPartyTransfer.class);
        result.add(LookupCRMRecord.class);
        result.add(CRMUpdate.class);
        result.add(ExtensionTransfer.class);
        result.add(SetDNC.class);
        result.add(StartOnHangup.class);
        result.add(Query.class);
        result.add(ForeignScript.class);
        result.add(Iterator.class);
        result.add(SetVariable.class);
        result.add(VoiceMailTransfer.class);
        result.add(Input.class);
        result.add(Menu.class);
        result.add(Recording.class);
        result.add(Conference.class);
        result.add(SystemInfo.class);
        result.add(SystemUpdate.class);
        result.add(CampaignTransfer.class);
        result.add(Language.class);
        return result;
    }

    /**
     * Owning domain. restoreExternalObjects compares it with the target domain to tell modules
     * whether they are being restored into the same domain.
     */
    @XmlElement
    private Long domainId = null;

    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }

    public long getTimeout() {
        return timeoutInMilliseconds;
    }

    public void setTimeout(long t) {
        timeoutInMilliseconds = t;
    }

    /**
     * Scans the main branch first and then the on-hangup branch, returning the first module with
     * an equal name, or null. It behaves like getModuleByName.
     */
    public Module getModule(String name) {
        for (Module m : getModules()) {
            if (m.getModuleName().equals(name)) {
                return m;
            }
        }
        for (Module m : getModulesOnHangup()) {
            if (m.getModuleName().equals(name)) {
                return m;
            }
        }
        return null;
    }

    /**
     * Returns a read-only view over the live list, so later add or remove calls show through it.
     * Any attempt to change the view throws UnsupportedOperationException.
     */
    public Collection<Module> getModules() {
        return Collections.unmodifiableCollection(modules);
    }

    /**
     * Replaces the main branch with a copy of the given modules; null resets it to a single fresh
     * IncomingCall. The first element must be the IncomingCall, because getStartModule and remove
     * rely on index 0.
     */
    public void setModules(Collection<Module> mdls) {
        if (mdls != null) {
            modules = new ArrayList<Module>(mdls);
        } else {
            initGeneralPart();
        }
    }

    public Collection<Module> getModulesOnHangup() {
        return Collections.unmodifiableCollection(modulesOnHangup);
    }

    /**
     * Same contract as setModules, for the on-hangup branch. Null rebuilds the default
     * StartOnHangup and Hangup pair, and the first element must be the StartOnHangup module.
     */
    public void setModulesOnHangup(Collection<Module> mdls) {
        if (mdls != null) {
            modulesOnHangup = new ArrayList<Module>(mdls);
        } else {
            initOnHangupPart();
        }
    }

    /**
     * Returns a snapshot of both branches, main first. Unlike getModules, it is not backed by the
     * live lists.
     */
    public Collection<Module> getAllModules() {
        ArrayList<Module> result = new ArrayList<Module>();
        result.addAll(modules);
        result.addAll(modulesOnHangup);
        return Collections.unmodifiableCollection(result);
    }

    /**
     * The transformer sees every module of both branches. CollectionUtils.transform replaces
     * elements only in this temporary list, so the script keeps its own modules; only changes the
     * transformer makes to each module object remain.
     */
    public void transformModules(Transformer<Module, Module> transformer) {
        ArrayList<Module> list = new ArrayList<>(modules);
        list.addAll(modulesOnHangup);
        CollectionUtils.transform(list, transformer);
    }

    /**
     * Main branch in insertion order, with the IncomingCall start module at index 0 as set up by
     * initGeneralPart. XmlElementRef lets JAXB map each element by its concrete module type.
     */
    @XmlElementWrapper
    @XmlElementRef
    ArrayList<Module> modules = new ArrayList<Module>();

    /**
     * On-hangup branch, with the StartOnHangup module created by initOnHangupPart at index 0.
     */
    @XmlElementWrapper
    @XmlElementRef
    ArrayList<Module> modulesOnHangup = new ArrayList<Module>();

    /**
     * User-defined variables keyed by name. getVariable checks this map first, so a user variable
     * with a system variable's name hides it. setUserVariables swaps in a new map instead of
     * refilling this one.
     */
    @XmlElementWrapper
    private Map<String, Variable> userVariables = new TreeMap<String, Variable>();

    /**
     * Prompt tables keyed by prompt id. Each setter below clears and refills its map, and each
     * getter returns a HashSet copy of the values.
     */
    @XmlElementWrapper
    private final Map<String, MultiLanguagesPrompt> multiLanguagesPrompts = new TreeMap<String, MultiLanguagesPrompt>();

    @XmlElementWrapper
    private final Map<String, MultiLanguagesPrompt> multiLanguagesVIVRPrompts = new TreeMap<String, MultiLanguagesPrompt>();

    @XmlElementWrapper
    private final Map<String, MultiLanguagesPrompt> multiLanguagesTextPrompts = new TreeMap<String, MultiLanguagesPrompt>();

    @XmlElementWrapper
    private final Map<String, MultiLanguagesPrompt> multiLanguagesMenuChoices = new TreeMap<String, MultiLanguagesPrompt>();

    @XmlElementWrapper
    private final Map<String, MultiLanguagesPrompt> multiLanguagesEwtAnnouncement = new TreeMap<String, MultiLanguagesPrompt>();

    /**
     * Kept as one final list whose contents setLanguages replaces.
     */
    @XmlElementWrapper
    private final ArrayList<LanguageIvrData> languages = new ArrayList<LanguageIvrData>();

    @XmlElementWrapper
    private final Map<String, JSFunction> functions = new TreeMap<String, JSFunction>();

    /**
     * Predefined CAV variables, plus any CAV variables loadCavVariable has created since the last
     * setCavs or initSystemVariables call, keyed by full name.
     */
    @XmlTransient
    private Map<String, CavVariable> cavVariables = new TreeMap<String, CavVariable>();

    /**
     * Built-in variables from createSystemVariables plus the CRM variables added by addCRMVar.
     * initScript rebuilds this map from scratch, which drops the CRM entries.
     */
    @XmlTransient
    private Map<String, Variable> systemVariables = new TreeMap<String, Variable>();

    /**
     * All CAVs known to the caller, set through setCavs. It is not serialized, so until it is set,
     * loadCavVariable finds nothing beyond the predefined CAV variables.
     */
    @XmlTransient
    private Collection<CAVFullValue> cavs = null;

    @XmlElement
    private String defaultTtsVoice;
    /**
     * Serialized default properties. getDefaultProps and setDefaultProps copy them as a group;
     * showLabelNames is not part of that group and has its own accessors.
     */
    @XmlElement
    private String defaultLanguage = "en-US";
    @XmlElement
    private String defaultUrl;
    @XmlElement
    private QueryData.DataAccessMethodType defaultMethod = QueryData.DEFAULT_METHOD;
    @XmlElement
    private int defaultFetchTimeout = 5;
    @XmlElement
    private boolean showLabelNames = true;
    @XmlElement
    private int defaultVivrTimeout = 5;

    /**
     * Number format given to each CRM and CAV variable created later. It is not serialized, and
     * setNumberFormat does not update variables already built, so set it before setCavs or
     * updateCRMVariables for them to use it.
     */
    @XmlTransient
    private PhoneUtils.NumberFormat numberFormat;

    @XmlElement
    private boolean unicodeEncoding;

    @XmlElement
    private boolean useShortcut;

    @XmlElement
    private boolean resetErrorCode = true;

    @XmlElement
    private boolean showAllChannelPrompts;

    /**
     * These two flags are mirrored into bits 64 and 128 of the ExtContactFields system variable by
     * updateExtContactFieldsVariableAttributes.
     */
    @XmlElement
    private boolean extContactFieldsInput = true;

    @XmlElement
    private boolean extContactFieldsOutput = true;

    @XmlElement
    private boolean useIvrTimeZoneInAssignment = true;

    /**
     * No-argument constructor for JAXB. It builds the empty structure but adds no default prompts,
     * so an unmarshalled script has only the prompts present in its XML.
     */
    private IVRScript() {
        initScript();
    }

    /**
     * Constructor of an IVRScript with mandatory parameters.
     *
     * @param domainId Domain Identifier
     * @param unicodeEncoding encoding state for script
     */
    public IVRScript(Long domainId, boolean unicodeEncoding) {
        // Fields are set before initScript, and the four predefined prompts are added only after
        // initScript has cleared the prompt maps.
        this.domainId = domainId;
        this.unicodeEncoding = unicodeEncoding;
        initScript();
        createDefaultPrompts();
    }

    /**
     * Resets both branches to their start modules and rebuilds system and predefined CAV
     * variables. It also empties user variables, the prompt, VIVR, menu and EWT tables, and
     * languages. Text prompts, functions, properties and default properties are left as they are,
     * so clear keeps them.
     */
    private void initScript() {
        initGeneralPart();
        initOnHangupPart();
        initSystemVariables();
        userVariables.clear();
        multiLanguagesPrompts.clear();
        multiLanguagesVIVRPrompts.clear();
        multiLanguagesMenuChoices.clear();
        multiLanguagesEwtAnnouncement.clear();
        languages.clear();
    }

    /**
     * Each predefined prompt is added only if no prompt with that name exists, keyed by its prompt
     * id, so repeated calls do not duplicate them.
     */
    private void createDefaultPrompts() {
        if (getMultiLanguagesPromptByName("NoInputPrompt") == null) {
            MultiLanguagesPrompt noInputPrompt = PredefinedMLDefaultPromptsInfo.createNoInputPrompt();
            multiLanguagesPrompts.put(noInputPrompt.getPromptId(), noInputPrompt);
        }
        if (getMultiLanguagesPromptByName("NoMatchPrompt") == null) {
            MultiLanguagesPrompt noMatchPrompt = PredefinedMLDefaultPromptsInfo.createNoMatchPrompt();
            multiLanguagesPrompts.put(noMatchPrompt.getPromptId(), noMatchPrompt);
        }
        if (getMultiLanguagesPromptByName("ConfirmPrompt") == null) {
            MultiLanguagesPrompt confirmPrompt = PredefinedMLDefaultPromptsInfo.createConfirmWithRecognitionPrompt();
            multiLanguagesPrompts.put(confirmPrompt.getPromptId(), confirmPrompt);
        }
        if (getMultiLanguagesPromptByName("ConfirmPromptWithoutVSR") == null) {
            MultiLanguagesPrompt confirmPrompt = PredefinedMLDefaultPromptsInfo.createConfirmWithoutRecognitionPrompt();
            multiLanguagesPrompts.put(confirmPrompt.getPromptId(), confirmPrompt);
        }
    }

    /**
     * Replaces all CRM variables with one per given field; fieldInfo must not be null. Each
     * variable is created with attribute 2, the value addCRMVar requires, and starts with a null
     * value.
     */
    public void updateCRMVariables(Collection<CRMFieldInfoLight> fieldInfo) {
        // Old CRM variables are removed first, so fields no longer in fieldInfo disappear from
        // systemVariables.
        removeCRMVariables();
        for (CRMFieldInfoLight info : fieldInfo) {
            Variable var = new CrmVariable(info.getName(),
                    MessageFormat.format(Strings.TEXT_IVR_VARIABLE_FOR_CRM, info.getName()),
                    info.getDataType(), info.getRestrictions(), 2, getNumberFormat());
            var.assignNull();
            addCRMVar(var);
        }
    }

    /**
     * Stores the CAV list and rebuilds cavVariables from the predefined set. This drops CAV
     * variables cached for the previous list; loadCavVariable recreates them on the next lookup.
     */
    public void setCavs(Collection<CAVFullValue> cavs) {
        this.cavs = cavs;
        this.cavVariables = createPredefinedCavVariables(getNumberFormat());
    }

    public Collection<CAVFullValue> getCavs() {
        return this.cavs;
    }

    /**
     * getVariables(2) returns a fresh list, so removing from systemVariables while looping over it
     * is allowed. removeCRMVar skips any match whose attributes are not exactly 2.
     */
    private void removeCRMVariables() {
        for (Variable var : getVariables(2)) {
            removeCRMVar(var);
        }
    }

    /**
     * Called from initScript. In both constructors numberFormat is still null at this point, so
     * predefined CAV variables are built without a format until setCavs rebuilds them.
     */
    private void initSystemVariables() {
        this.systemVariables = createSystemVariables();
        this.cavVariables = createPredefinedCavVariables(getNumberFormat());
    }

    /**
     * Returns a new map with new variable instances on each call, keyed by name. The last
     * constructor argument of each variable is the attribute value tested by getVariables(int),
     * setUserVariables and addCRMVar.
     */
    static HashMap<String, Variable> createSystemVariables() {
        HashMap<String, Variable> systemVariables = new HashMap<>();
        addVar(new CurrentDateVariable(), systemVariables);
        addVar(new CurrentTimeVariable(), systemVariables);
        addVar(new CurrentDayVariable(), systemVariables);
        addVar(new ConstantStringVariable(SYSTEM_VARIABLE_TIME_ZONE, Strings.TEXT_IVR_VARIABLE_TIME_ZONE, null), systemVariables);
        addVar(new Variable(SYSTEM_VARIABLE_CRM_ID, Strings.TEXT_IVR_VARIABLE_CRM_ID, new IntegerValue(false, 0L),
                1), systemVariables);
        addVar(new Variable(SYSTEM_VARIABLE_BUFFER, Strings.TEXT_IVR_VARIABLE_BUFFER, Type.STRING,
                16), systemVariables);
        addVar(new ConstantStringVariable(SYSTEM_VARIABLE_LAST_AGENT_NAME, Strings.TEXT_IVR_VARIABLE_LAST_AGENT_NAME, null), systemVariables);
        addVar(new ConstantStringVariable(SYSTEM_VARIABLE_LAST_AGENT_EXTENSION, Strings.TEXT_IVR_VARIABLE_LAST_AGENT_EXTENSION, null), systemVariables);
        addVar(new Variable(SYSTEM_VARIABLE_SWI_LITERAL, Strings.TEXT_IVR_VARIABLE_SWI_LITERAL, Type.STRING, 1), systemVariables);
        addVar(new Variable(SYSTEM_VARIABLE_INPUT, Strings.TEXT_IVR_VARIABLE_INPUT, Type.STRING, 1), systemVariables);
        // Attribute 209 is 128 + 64 + 16 + 1, so both bits toggled by
        // updateExtContactFieldsVariableAttributes start out set.
        addVar(new Variable(SYSTEM_VARIABLE_EXT_CONTACTS, Strings.TEXT_IVR_VARIABLE_EXT_CONTACTS, new KVListValue(),
                209), systemVariables);
        // Attribute 33 is 32 + 1, so both TTS enumeration variables carry the bit that
        // getVariables(int) excludes by default.
        addVar(new Variable(TTS_ENUMERATION_PROMPT, Strings.TEXT_IVR_VARIABLE_TTS_ENUMERATION_PROMPT,
                Type.STRING, 33), systemVariables);
        addVar(new Variable(TTS_ENUMERATION_DTMF, Strings.TEXT_IVR_VARIABLE_TTS_ENUMERATION_DTMF,
                Type.STRING, 33), systemVariables);
        addVar(new Variable(SYSTEM_VARIABLE_SCH_TAG, Strings.TEXT_IVR_VARIABLE_SCH_TAG, Type.STRING, 1), systemVariables);

        return systemVariables;
    }

    /**
     * Static and stateless. It builds a fresh map of the eight predefined CAV variables keyed by
     * full name, each with attribute 1 and the given number format, which may be null.
     */
    static HashMap<String, CavVariable> createPredefinedCavVariables(PhoneUtils.NumberFormat nmf) {
        HashMap<String, CavVariable> cavVariables = new HashMap<>();
        cavVariables.put(SYSTEM_VARIABLE_ANI, new CavVariable(SYSTEM_VARIABLE_ANI,
                Strings.TEXT_IVR_VARIABLE_CALL_ANI, CAV_VARIABLE.ANI.getCavFullValue(), 1, nmf));
        cavVariables.put(SYSTEM_VARIABLE_DNIS, new CavVariable(SYSTEM_VARIABLE_DNIS,
                Strings.TEXT_IVR_VARIABLE_CALL_DNIS, CAV_VARIABLE.DNIS.getCavFullValue(), 1, nmf));
        cavVariables.put(SYSTEM_VARIABLE_CALL_ID, new CavVariable(SYSTEM_VARIABLE_CALL_ID,
                Strings.TEXT_IVR_VARIABLE_SESSION_ID, CAV_VARIABLE.SESSION_ID.getCavFullValue(),
                1, nmf));
        cavVariables.put(SYSTEM_VARIABLE_ERR_DETAILS, new CavVariable(SYSTEM_VARIABLE_ERR_DETAILS,
                Strings.TEXT_IVR_VARIABLE_ERROR_DESCRIPTON, CAV_VARIABLE.ERROR_DESC.getCavFullValue(),
                1, nmf));
        cavVariables.put(SYSTEM_VARIABLE_CAMPAIGN, new CavVariable(SYSTEM_VARIABLE_CAMPAIGN,
                Strings.TEXT_IVR_VARIABLE_CAMPAIGN_NAME, CAV_VARIABLE.CAMPAIGN.getCavFullValue(),
                1, nmf));
        cavVariables.put(SYSTEM_VARIABLE_ERR_CODE, new CavVariable(SYSTEM_VARIABLE_ERR_CODE,
                Strings.TEXT_IVR_VARIABLE_ERROR_CODE, CAV_VARIABLE.ERROR_CODE.getCavFullValue(),
                1, nmf));
        // The last two take their descriptions from the CAV values themselves instead of from
        // Strings constants.
        cavVariables.put(SYSTEM_VARIABLE_LAST_MODULE, new CavVariable(SYSTEM_VARIABLE_LAST_MODULE,
                CAV_VARIABLE.LAST_MODULE.getCavFullValue().getDescription(),
                CAV_VARIABLE.LAST_MODULE.getCavFullValue(), 1, nmf));
        cavVariables.put(SYSTEM_VARIABLE_LAST_STATE, new CavVariable(SYSTEM_VARIABLE_LAST_STATE,
                CAV_VARIABLE.LAST_STATE.getCavFullValue().getDescription(),
                CAV_VARIABLE.LAST_STATE.getCavFullValue(), 1, nmf));
        return cavVariables;
    }

    /**
     * Clears the main branch and puts a single new IncomingCall at location (20, 10), restoring
     * the index 0 rule.
     */
    private void initGeneralPart() {
        Module start = new IncomingCall();
        start.setLocationX(20);
        start.setLocationY(10);
        modules.clear();
        modules.add(start);
    }

    /**
     * Builds the default on-hangup chain: StartOnHangup at (20, 10), with a Hangup at (120, 10) as
     * its descendant. StartOnHangup goes first in the list.
     */
    private void initOnHangupPart() {
        modulesOnHangup.clear();
        Module h = new StartOnHangup();
        h.setLocationX(20);
        h.setLocationY(10);
        modulesOnHangup.add(h);
        Module h2 = new Hangup();
        h2.setLocationX(120);
        h2.setLocationY(10);
        h2.setBranchType(IVRScriptBranchType.ONHANGUP);
        h.setDescendant(h2);
        modulesOnHangup.add(h2);
    }

    /**
     * Appends a module to the main branch. Duplicates are found with contains, that is by equals,
     * in either branch. An IncomingCall is refused because the branch already has its start
     * module. The module is renamed if needed before it joins the list.
     */
    public void add(Module module) throws ScriptException {
        if (modules.contains(module) || modulesOnHangup.contains(module)) {
            throw new ScriptException("cannot add " + module.getModuleName() + ", module already exists in script", null);
        } else if (module instanceof IncomingCall) {
            throw new ScriptException("Cannot add another start module", null);
        }
        assignUniqueNameToModule(module);
        module.setScript(this);
        modules.add(module);
    }

    /**
     * The start module of either branch is found by identity at index 0 and cannot be removed. Any
     * other module leaves whichever branch holds it and then drops all its connections.
     */
    public void remove(Module module) throws ScriptException {
        if ((modules.get(0) == module) || (modulesOnHangup.get(0) == module)) {
            throw new ScriptException("Cannot delete script's start module", null);
        } else if (modules.contains(module)) {
            modules.remove(module);
        } else if (modulesOnHangup.contains(module)) {
            modulesOnHangup.remove(module);
        } else {
            throw new ScriptException("Cannot delete. Not found module: " + module, null);
        }
        // Runs only after the module has left its list. A module found in neither branch threw
        // above, so its connections stay untouched.
        module.removeAllConnections();
    }

    /**
     * Like add, but for the on-hangup branch. This path only checks for duplicates and does not
     * test for IncomingCall.
     */
    public void addToOnHangup(Module module) throws ScriptException {
        if (modules.contains(module) || modulesOnHangup.contains(module)) {
            throw new ScriptException("cannot add " + module.getModuleName() + ", module already exists in script", null);
        }
        assignUniqueNameToModule(module);
        module.setScript(this);
        modulesOnHangup.add(module);

    }

    /**
     * Casts index 0, so this throws ClassCastException if setModules was given a list that does
     * not start with an IncomingCall.
     */
    public IncomingCall getStartModule() {
        return (IncomingCall) modules.get(0);
    }

    public StartOnHangup getStartOnHangupModule() {
        return (StartOnHangup) modulesOnHangup.get(0);
    }

    /**
     * True only when an AnswerMachine in the main branch can reach an IncomingCall by following
     * ascendant links backwards; an unconnected AnswerMachine does not count. Each candidate gets
     * a fresh visited list.
     */
    public boolean isAnswerMachinePresent() {
        for (Module m : modules) {
            if (m != null) {
                if (m instanceof AnswerMachine) {
                    if (isConnectedToIncomingCall(m, new ArrayList<String>())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Depth-first search up the ascendants, recording visited module ids so a cycle ends the
     * search. For IncomingCall, Play, AnswerMachine: the call on AnswerMachine records its id,
     * recurses into Play, then into IncomingCall, and returns true. The IncomingCall test comes
     * before the visited check.
     */
    private static boolean isConnectedToIncomingCall(Module m, List<String> modules) {
        if (m instanceof IncomingCall) {
            return true;
        }
        if (modules.contains(m.getModuleId())) {
            return false;
        }
        modules.add(m.getModuleId());
        for (Module child : m.getAscendants()) {
            if (isConnectedToIncomingCall(child, modules)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ids of the scripts called by ForeignScript modules in both branches; the HashSet removes
     * duplicates.
     */
    public Collection<Long> getChildScripts() {
        HashSet<Long> scripts = new HashSet<Long>();
        fillChildScriptsHelper(scripts, modules);
        fillChildScriptsHelper(scripts, modulesOnHangup);
        return scripts;
    }

    /**
     * Each ForeignScript is expected to have a non-null ivrScript here. If that script's id is
     * null, null is added to the set.
     */
    private static void fillChildScriptsHelper(HashSet<Long> scripts, Collection<Module> modules) {
        for (Module m : modules) {
            if (m instanceof ForeignScript) {
                Long id = ((ForeignScript) m).getData().ivrScript.getId();
                scripts.add(id);
            }
        }
    }

    public int getModulesCount() {
        return modules.size();
    }

    /**
     * Counts and tests only the main branch. It holds its IncomingCall after construction, so
     * isScriptEmpty is false unless setModules was given an empty collection.
     */
    public boolean isScriptEmpty() {
        return modules.isEmpty();
    }

    /**
     * Resets the script while keeping CRM variables: they are collected before initScript rebuilds
     * systemVariables, then added back. Only variables whose attributes equal 2 return, because
     * addCRMVar filters on that.
     */
    public void clear() {
        Collection<Variable> crmVars = getVariables(2);
        initScript();
        for (Variable var : crmVars) {
            addCRMVar(var);
        }
    }

    /**
     * Both modules must sit in the same branch. For example, with from in the main branch and to
     * in the on-hangup branch, both halves of the test are true, so ObjectNotFoundException is
     * thrown.
     */
    public void removeConnection(Module from, Module to) throws ScriptException,
            ObjectNotFoundException {

        if ((!modules.contains(from) || !modules.contains(to))
                && (!modulesOnHangup.contains(from) || !modulesOnHangup.contains(to))) {
            throw new ObjectNotFoundException("Module is not found in script");
        }
        from.removeDescendant(to);
    }

    /**
     * For field Phone, this asks whether any module uses the variable Contact.Phone.
     */
    public boolean checkIsCRMFieldInUse(String fieldName) {
        return checkIsVariableInUse(CRM_VARIABLE_PREFIX_WITH_DOT + fieldName);
    }

    public boolean checkIsVariableInUse(String variableName) {
        return !getModulesUsingVariable(variableName).isEmpty();
    }

    /**
     * Asks each module of both branches, main first. The result is empty when no module uses the
     * name.
     */
    public Collection<String> getModulesUsingVariable(String variableName) {
        Collection<String> moduleNames = new ArrayList<>();

        for (Module m : modules) {
            if (m.isVariableInUseByModule(variableName)) {
                moduleNames.add(m.getModuleName());
            }
        }
        for (Module m : modulesOnHangup) {
            if (m.isVariableInUseByModule(variableName)) {
                moduleNames.add(m.getModuleName());
            }
        }
        return moduleNames;
    }

    /**
     * Same two-branch scan by name as getModuleByName, main branch first.
     */
    public boolean hasModuleWithName(String moduleName) {
        return (findModuleByNameHelper(modules, moduleName) != null)
                || (findModuleByNameHelper(modulesOnHangup, moduleName) != null);
    }

    public Module getModuleByName(String moduleName) {
        Module module = findModuleByNameHelper(modules, moduleName);
        if (module != null) {
            return module;
        }
        return findModuleByNameHelper(modulesOnHangup, moduleName);
    }

    /**
     * Looks up by module id rather than by name, main branch first; returns null when absent.
     */
    public Module findModuleById(String moduleId) {
        Module m;
        if ((m = findModuleByIdHelper(modules, moduleId)) != null) {
            return m;
        }
        if ((m = findModuleByIdHelper(modulesOnHangup, moduleId)) != null) {
            return m;
        }
        return null;
    }

    private static Module findModuleByIdHelper(Collection<Module> modules, String name) {
        for (Module m : modules) {
            if (m.getModuleId().equals(name)) {
                return m;
            }
        }
        return null;
    }

    private static Module findModuleByNameHelper(Collection<Module> modules, String name) {
        for (Module m : modules) {
            if (m.getModuleName().equals(name)) {
                return m;
            }
        }
        return null;
    }

    /**
     * Finds modules of either branch whose isModuleUsingModule reports a reference to used. The
     * on-hangup matches are appended to the main-branch result list.
     */
    public Collection<Module> findModulesUsingModule(Module used) {
        Collection<Module> usingModules = findModulesUsingModuleHelper(modules, used);
        usingModules.addAll(findModulesUsingModuleHelper(modulesOnHangup, used));
        return usingModules;
    }

    /**
     * Matches menu choices by the names of the modules they use, compared with used's current
     * name. Each menu choice is cast to MultiLanguageMenuPrompt, the type validateMLItems checks
     * for. The HashSet keeps an item once even if it lists the name several times.
     */
    public Collection<MultiLanguagesPrompt> findMLMenuItemsUsingModule(Module used) {
        Collection<MultiLanguagesPrompt> set = new HashSet<>();
        for (MultiLanguagesPrompt item : multiLanguagesMenuChoices.values()) {
            MultiLanguageMenuPrompt menuItem = (MultiLanguageMenuPrompt) item;
            for (String moduleName : menuItem.getUsedModulesNames()) {
                if (used.getModuleName().equals(moduleName)) {
                    set.add(menuItem);
                }
            }
        }
        return set;
    }

    /**
     * Only the main branch is searched for the function id.
     */
    public Collection<String> findModulesUsingFunction(String functionId) {
        Collection<String> result = new ArrayList<>();
        for (Module m : modules) {
            if (m.isFunctionInUseByModule(functionId)) {
                result.add(m.getModuleName());
            }
        }
        return result;
    }

    private static Collection<Module> findModulesUsingModuleHelper(Collection<Module> modules, Module used) {
        Collection<Module> result = new ArrayList<>();
        for (Module m : modules) {
            if (m.isModuleUsingModule(used)) {
                result.add(m);
            }
        }
        return result;
    }

    /**
     * Like findModulesUsingFunction, these three prompt lookups cover only the main branch.
     */
    public Collection<String> getModulesUsingMultiLanguagePrompt(String promptId) {
        Collection<String> moduleNames = new ArrayList<>();

        for (Module m : modules) {
            if (m.isMultiLanguagePromptUsed(promptId)) {
                moduleNames.add(m.getModuleName());
            }
        }
        return moduleNames;
    }

    public Collection<String> getModulesUsingMultiLanguageMenuItem(String promptId) {
        Collection<String> moduleNames = new ArrayList<>();

        for (Module m : modules) {
            if (m.isMultiLanguageMenuUsed(promptId)) {
                moduleNames.add(m.getModuleName());
            }
        }
        return moduleNames;
    }

    /**
     * Only SkillTransfer modules are asked about EWT announcements, so other module types are
     * never reported.
     */
    public Collection<String> getModulesUsingMultiLanguageEwtAnnouncement(String ewtAnnoncementId) {
        Collection<String> moduleNames = new ArrayList<>();

        for (Module m : modules) {
            if (m instanceof SkillTransfer) {
                if (((SkillTransfer) m).getData().isMultiLanguageEwtAnnouncementUsed(ewtAnnoncementId)) {
                    moduleNames.add(m.getModuleName());
                }
            }
        }
        return moduleNames;
    }

    /**
     * Renames the module only when StrUtils.isNotEmpty rejects its name, or when another module in
     * either branch already has it; otherwise the name is kept. The new name is the base plus one
     * more than the highest numeric suffix in use. With Play1 and Play4 present, a new Play module
     * becomes Play5.
     */
    public void assignUniqueNameToModule(Module module) {
        if (!StrUtils.isNotEmpty(module.getModuleName())
                || hasModuleWithNameExceptThisHelper(modules, module)
                || hasModuleWithNameExceptThisHelper(modulesOnHangup, module)) {
            // The base is the class simple name, except for a ForeignScript with a target script,
            // where the module's current name is the base.
            String moduleBaseName = module.getClass().getSimpleName();

            if (isServiceScript(module)) {
                moduleBaseName = module.getModuleName();
            }

            // Names come from both branches, including the module being renamed if it is already
            // in a list.
            Iterable<String> allModuleNames = getModuleNames(modules, modulesOnHangup);

            String uniqueModuleName = appendUniqueIndexTo(moduleBaseName, allModuleNames);

            module.setModuleName(uniqueModuleName);
        }
    }

    private static boolean isServiceScript(Module module) {
        return (module instanceof ForeignScript)
                && (((ForeignScript) module).getData().ivrScript != null);
    }

    @SafeVarargs
    private static Iterable<String> getModuleNames(ArrayList<Module>... moduleCollections) {
        Collection<String> moduleNames = new ArrayList<>();
        for (ArrayList<Module> modules : moduleCollections) {
            for (Module module : modules) {
                moduleNames.add(module.getModuleName());
            }
        }
        return moduleNames;
    }

    /**
     * A base ending in a digit gets an underscore before the index so the suffix stays distinct.
     * Base Script2 with no Script2_N names gives Script2_1, while base Play with Play3 present
     * gives Play4.
     */
    private static String appendUniqueIndexTo(String baseName, Iterable<String> existingModuleNames) {
        String indexSeparator = "";
        if (Character.isDigit(baseName.charAt((baseName.length() - 1)))) {
            indexSeparator = "_";
        }

        // getMaxModuleNameIndex receives the base with its separator, so only names of that exact
        // form count. It returns 0 when none match, which gives index 1.
        int uniqueIndex = getMaxModuleNameIndex(baseName + indexSeparator, existingModuleNames) + 1;

        return baseName + indexSeparator + uniqueIndex;
    }

    /**
     * Returns the largest number found after the base among names made of the base followed only
     * by digits, or 0 when none match. Null names are skipped.
     */
    private static int getMaxModuleNameIndex(String baseName, Iterable<String> existingModuleNames) {
        int result = 0;
        // The base name goes into the regex quoted. Base names come from class simple names, or
        // from the module's own name for service scripts, so any regex metacharacters in a script
        // module name are matched literally. The match needs only digits after the base, so "Play"
        // and "Play_3" are both ignored.
        Pattern baseNameEndsWithDigits = Pattern.compile(Pattern.quote(baseName) + "\\d+$");

        for (String moduleName : existingModuleNames) {
            if ((moduleName != null) && baseNameEndsWithDigits.matcher(moduleName).matches()) {
                // The regex guarantees that only digits follow the base, so this substring is the
                // whole numeric suffix.
                String digits = moduleName.substring(baseName.length());
                int idx;
                try {
                    idx = Integer.parseInt(digits);
                } catch (NumberFormatException e) {
                    // A digit run too long for an int, such as Play99999999999, fails to parse and
                    // counts as 0 instead of aborting the rename.
                    idx = 0;
                }
                if (idx > result) {
                    result = idx;
                }
            }
        }

        return result;
    }

    /**
     * Copies the list only when the module is in it, so the module does not clash with its own
     * name and the script's list is not modified.
     */
    private static boolean hasModuleWithNameExceptThisHelper(Collection<Module> modules, Module module) {
        Collection<Module> candidates = modules;
        if (candidates.contains(module)) {
            candidates = new ArrayList<>(candidates);
            candidates.remove(module);
        }
        return findModuleByNameHelper(candidates, module.getModuleName()) != null;
    }

    /**
     * Method checks consistency between this script and it's internal
     * ForeignScript modules that control the passed in script.
     *
     * @throws com.syratec.ivr.variables.VariableException if inconsistency is
     * found
     *
     * @param childScript The child script, which is being modified
     */
    public void checkForeignScriptModulesConsistency(IVRScript childScript, Long childId, List<ArgumentMismatchException> exceptions)
            throws VariableException {
        // Problems in the child script are collected into exceptions and the loop goes on. A
        // reference to a variable missing from this script is logged and rethrown as
        // VariableException, which stops the whole check.
        for (Module module : modules) {
            if (!(module instanceof ForeignScript)) {
                continue;
            }

            ForeignScript fs = (ForeignScript) module;
            // Only ForeignScript modules that call childId are checked. Modules with no ivrScript
            // or no id are skipped. Only the main branch is examined.
            if (fs.getData().ivrScript == null || fs.getData().ivrScript.getId() == null
                    || !fs.getData().ivrScript.getId().equals(childId)) {
                continue;
            }

            // params is keyed by child variable names, each with the value to pass in. returnVals
            // maps a variable of this script (key) to the child variable (value) whose result it
            // receives.
            Map<String, ValueHolder> params = fs.getData().params;
            Map<String, String> returnVals = fs.getData().returnVals;

            // Each return value needs the child variable to exist, to have the same Type as the
            // receiving variable, and to be marked output. The first test that fails adds one
            // exception and moves on.
            for (Map.Entry<String, String> valsEntry : returnVals.entrySet()) {
                String caleeVarName = valsEntry.getValue();
                String callingScriptVarName = valsEntry.getKey();
                Variable callingVar;
                try {
                    callingVar = getVariable(callingScriptVarName);
                } catch (VariableException ve) {
                    log.error("Script is inconsistent: module " + fs.getModuleName() + "refers to variable "
                            + callingScriptVarName + " but there is no such variable in the script");
                    throw ve;
                }

                Variable calleeVar;
                try {
                    // Looking up the key again yields caleeVarName, the entry's value.
                    calleeVar = childScript.getVariable(returnVals.get(callingScriptVarName));
                } catch (VariableException ve) {
                    log.info(ve);
                    exceptions.add(new VariableAbsentException(caleeVarName, fs.getModuleName(), fs.getData().ivrScript.getName()));
                    continue;
                }

                // On a type mismatch the output check is skipped, so each entry adds at most one
                // exception.
                if (callingVar.getType() != calleeVar.getType()) {
                    exceptions.add(new TypeMismatchException(caleeVarName, fs.getModuleName(), fs.getData().ivrScript.getName(), callingVar.getType()));
                    continue;
                }
                if (!calleeVar.isOutput()) {
                    exceptions.add(new VariableNotOutputException(caleeVarName, fs.getModuleName(), fs.getData().ivrScript.getName()));
                }
            }

            // Each parameter needs the child variable to exist and to be marked input. A null
            // value holder then passes without a type check.
            for (Map.Entry<String, ValueHolder> entry : params.entrySet()) {
                String varName = entry.getKey();
                Variable calleeVar;
                try {
                    calleeVar = childScript.getVariable(varName);
                } catch (VariableException ve) {
                    log.info(ve);
                    exceptions.add(new VariableAbsentException(varName, fs.getModuleName(), fs.getData().ivrScript.getName()));
                    continue;
                }

                if (!calleeVar.isInput()) {
                    exceptions.add(new VariableNotInputException(varName, fs.getModuleName(), fs.getData().ivrScript.getName()));
                    continue;
                }

                ValueHolder vh = entry.getValue();

                if (vh == null) {
                    continue;
                }

                // A variable-valued parameter is typed by the selected variable of this script,
                // and a constant by its value's type. Either must equal the child variable's Type.
                if (vh.isVariableSelected()) {

                    Variable callingVar;
                    try {
                        callingVar = getVariable(vh.getVariableName());
                    } catch (VariableException ve) {
                        log.error("IVR Script is inconsistent: module " + fs.getModuleName() + "refers to variable "
                                + vh.getVariableName() + " but there is no such variable in the script");
                        throw ve;
                    }

                    if (callingVar.getType() != calleeVar.getType()) {
                        exceptions.add(new TypeMismatchException(varName, fs.getModuleName(), fs.getData().ivrScript.getName(), callingVar.getType()));
                        continue;
                    }
                } else {

                    Type callingType = vh.getConstantValue().getType();
                    if (callingType != calleeVar.getType()) {
                        exceptions.add(new TypeMismatchException(varName, fs.getModuleName(), fs.getData().ivrScript.getName(), callingType));
                    }
                }
            }
        }
    }

    // validators
    public void validate(Collection<DisabledFeature> disabledFeatures) throws ScriptException {
        // All checks add to one ScriptException, so the caller sees every problem at once. It is
        // thrown only if at least one problem was added.
        ScriptException se = new ScriptException("Errors exist in script", null);
        validateMainBranch(se, disabledFeatures);
        validateOnHangupBranch(se);
        validateDefaultProps(se);
        validateMLItems(se);
        if (!se.getProblems().isEmpty()) {
            // With debug on, the header is logged at warn and each problem with its stack trace at
            // debug. Otherwise one warn entry lists each problem's message, or its class name when
            // the message is null.
            if (log.isDebugEnabled()) {
                log.warn("Script exceptions occured during validation:");
                for (Exception e : se.getProblems()) {
                    log.debug("", e);
                }
            } else {
                StringBuilder buf = new StringBuilder("Script exceptions occured during validation:");
                for (Exception e : se.getProblems()) {
                    buf.append("\n");
                    buf.append(e.getMessage() == null ? e.getClass().getName() : e.getMessage());
                }
                log.warn(buf.toString());
            }
            throw se;
        }
    }

    /**
     * disabledFeatures must not be null; buildDisabledFeatures gives an empty set when nothing is
     * disabled.
     */
    private void validateMainBranch(ScriptException se, Collection<DisabledFeature> disabledFeatures) {
        makeCommonValidations(modules, se);
        if (disabledFeatures.contains(DisabledFeature.AI)) {
            for (Module m : modules) {
                if (m instanceof IvaTransfer) {
                    se.addProblem(new IvaTransferNotAllowedException(m.getModuleName()));
                }
            }
        }
        // With recognition disabled, an Input module is reported only for an Alphanum or External
        // grammar; other grammars pass. The cast assumes each Input module carries
        // InputModuleData.
        if (disabledFeatures.contains(DisabledFeature.RECOGNITION)) {
            for (Module m : modules) {
                if (m instanceof Input) {
                    if (((InputModuleData) (m.getData())).grammar instanceof Alphanum
                            || ((InputModuleData) (m.getData())).grammar instanceof External) {
                        se.addProblem(new InputGrammarRecognitionRequiredException(m.getModuleName()));
                    }
                }
            }
        }
    }

    /**
     * The on-hangup branch gets only the common checks, not the feature checks applied to the main
     * branch.
     */
    private void validateOnHangupBranch(ScriptException se) {
        makeCommonValidations(modulesOnHangup, se);
    }

    /**
     * Each menu choice must be a MultiLanguageMenuPrompt of type MENU_ITEM. Each module name it
     * uses must exist in the main branch and be a Query, SystemInfo or LookupCRMRecord. The menu
     * item's module variables are then checked against that module.
     */
    private void validateMLItems(ScriptException se) {
        for (MultiLanguagesPrompt item : multiLanguagesMenuChoices.values()) {
            if (!(item instanceof MultiLanguageMenuPrompt)
                    || item.getType() != MultiLanguagesPromptType.MENU_ITEM) {
                log.info("validation error: expect menu prompt but " + item.getClass().getSimpleName()
                        + " object with id = " + item.getPromptId() + ",  '" + item.getType().name() + "' type passed");
                se.addProblem(new UnexpectedMLPromptException(MultiLanguagesPromptType.MENU_ITEM, item.getType()));
                continue;
            }
            MultiLanguageMenuPrompt menuItem = (MultiLanguageMenuPrompt) item;
            for (String moduleName : menuItem.getUsedModulesNames()) {
                Module module = findModuleByNameHelper(modules, moduleName);
                if (module == null) {
                    se.addProblem(new ModuleNotExistException(item.getName(), moduleName));
                } else if (!(module instanceof Query) && !(module instanceof SystemInfo) && !(module instanceof LookupCRMRecord)) {
                    se.addProblem(new UnexpectedModuleException(menuItem.getName(), module.getModuleName()));
                } else {
                    // All module variables of the menu item are checked against each module it
                    // uses, so with two used modules one variable is tested against both.
                    for (ModuleVariable var : menuItem.getAllModuleVariables()) {
                        validateModuleVariables(se, module, var.getVariableName(), menuItem.getName());
                    }
                }
            }
        }
    }

    /**
     * Query modules match on a return value key, SystemInfo modules on the name of a target
     * VariableSelection, and LookupCRMRecord on hasCrmField. Any other module type is reported as
     * unexpected.
     */
    private void validateModuleVariables(ScriptException se, Module module, String variableName, String menuItemName) {
        if (module instanceof Query) {
            if (!((Query) module).getData().returnValues.keySet().contains(variableName)) {
                se.addProblem(new ModuleVariableNotFoundException(menuItemName, module.getModuleName(), variableName));
            }
        } else if (module instanceof SystemInfo) {
            Set<String> names = new HashSet<>();
            for (VariableSelection varSelection : ((SystemInfo) module).getData().targetResultVariableNames.values()) {
                names.add(varSelection.getName());
            }
            if (!names.contains(variableName)) {
                se.addProblem(new ModuleVariableNotFoundException(menuItemName, module.getModuleName(), variableName));
            }

        } else if (module instanceof LookupCRMRecord) {
            if (!hasCrmField(variableName)) {
                se.addProblem(new ModuleVariableNotFoundException(menuItemName, module.getModuleName(), variableName));
            }
        } else {
            se.addProblem(new UnexpectedModuleException(menuItemName, module.getModuleName()));
        }
    }

    /**
     * Connection checks run for every module, and data checks pass this script as context. A
     * ModuleDataException is labelled with the module name and collected; any other exception from
     * validate leaves the method. Modules with null data get only the connection checks.
     */
    private void makeCommonValidations(ArrayList<Module> modules, ScriptException se) {
        for (Module module : modules) {
            module.validateModuleConnections(se);
            try {
                if (module.getData() != null) {
                    module.getData().validate(this);
                }
            } catch (ModuleDataException e) {
                e.setModuleName(module.getModuleName());
                se.addProblem(e);
            }
        }
    }

    /**
     * A blank default URL is accepted; a non-blank one must pass CCUtilsLight.isValidUrl. The
     * fetch timeout is always checked by QueryData.
     */
    private void validateDefaultProps(ScriptException se) {
        if (!StrUtils.isBlank(defaultUrl)
                && !CCUtilsLight.isValidUrl(defaultUrl)) {
            se.addProblem(new InvalidDefaultUrlException());
        }
        if (!QueryData.isQueryFetchTOValid(defaultFetchTimeout)) {
            se.addProblem(new InvalidDefaultFetchToException());
        }
    }

    // getters/setters for variables
    public Collection<Variable> getUserVariables() {
        // Returns a new list, so callers can change it without touching the map. Order follows the
        // map, sorted by name while the initial TreeMap is in place.
        return new ArrayList<>(userVariables.values());
    }

    /**
     * Keeps only variables with none of the bits in 0x33 (1, 2, 16 and 32) set. Attribute 0 is
     * kept, while 2, as on CRM variables, or 16, as on the buffer variable, is dropped. For
     * duplicate names the last one wins, and null leaves no user variables.
     */
    public void setUserVariables(Collection<Variable> variables) {
        Map<String, Variable> variablesByName = new HashMap<>();
        if (variables != null) {
            for (Variable var : variables) {
                if ((var.getAttributes() & 0x33) == 0) {
                    variablesByName.put(var.getName(), var);
                }
            }
        }
        // The new map is a HashMap, so getUserVariables then returns values in no particular
        // order.
        userVariables = variablesByName;
    }

    // getters/setters for multilanguage prompts
    public Set<MultiLanguagesPrompt> getMultiLanguagesPrompts() {
        // The HashSet copy loses map order. Changing the set does not reach the script, though the
        // prompt objects themselves are shared.
        return new HashSet<>(multiLanguagesPrompts.values());
    }

    /**
     * prompts must not be null, and for an id that appears twice the later prompt wins. The menu,
     * VIVR, text and EWT setters below follow the same pattern.
     */
    public void setMultiLanguagesPrompts(Collection<MultiLanguagesPrompt> prompts) {
        multiLanguagesPrompts.clear();

        for (MultiLanguagesPrompt prompt : prompts) {
            multiLanguagesPrompts.put(prompt.getPromptId(), prompt);
        }
    }

    public MultiLanguagesPrompt getMultiLanguagesPrompt(String promptId) {
        return multiLanguagesPrompts.get(promptId);
    }

    public void removeMultiLanguagesPrompt(String promptId) {
        multiLanguagesPrompts.remove(promptId);
    }

    // getters/setters for functions
    public Set<JSFunction> getJSFunctions() {
        return new HashSet<>(functions.values());
    }

    public Set<String> getJSFunctionIDs() {
        return new HashSet<>(functions.keySet());
    }

    /**
     * functions must not be null; the parameter shadows the field, so the map is reached through
     * this.
     */
    public void setJSFunctions(Collection<JSFunction> functions) {
        this.functions.clear();
        for (JSFunction function : functions) {
            this.functions.put(function.getId(), function);
        }
    }

    public JSFunction getJSFunction(String jsFunctionId) {
        return functions.get(jsFunctionId);
    }

    public void removeJSFunction(String jsFunctionId) {
        functions.remove(jsFunctionId);
    }

    public Set<MultiLanguagesPrompt> getMultiLanguagesMenuChoices() {
        return new HashSet<>(multiLanguagesMenuChoices.values());
    }

    public void setMultiLanguagesMenuChoices(Collection<MultiLanguagesPrompt> prompts) {
        multiLanguagesMenuChoices.clear();

        for (MultiLanguagesPrompt prompt : prompts) {
            multiLanguagesMenuChoices.put(prompt.getPromptId(), prompt);
        }
    }

    public MultiLanguagesPrompt getMultiLanguagesMenuChoice(String promptId) {
        return multiLanguagesMenuChoices.get(promptId);
    }

    public void removeMultiLanguagesMenuChoice(String promptId) {
        multiLanguagesMenuChoices.remove(promptId);
    }

    public Set<MultiLanguagesPrompt> getMultiLanguagesVIVRPrompts() {
        return new HashSet<>(multiLanguagesVIVRPrompts.values());
    }

    public void setMultiLanguagesVIVRPrompts(Collection<MultiLanguagesPrompt> prompts) {
        multiLanguagesVIVRPrompts.clear();

        for (MultiLanguagesPrompt prompt : prompts) {
            multiLanguagesVIVRPrompts.put(prompt.getPromptId(), prompt);
        }
    }

    public MultiLanguagesPrompt getMultiLanguagesVIVRPrompt(String promptId) {
        return multiLanguagesVIVRPrompts.get(promptId);
    }

    public void removeMultiLanguagesVIVRPrompt(String promptId) {
        multiLanguagesVIVRPrompts.remove(promptId);
    }

    public Set<MultiLanguagesPrompt> getMultiLanguagesTextPrompts() {
        return new HashSet<>(multiLanguagesTextPrompts.values());
    }

    public void setMultiLanguagesTextPrompts(Collection<MultiLanguagesPrompt> prompts) {
        multiLanguagesTextPrompts.clear();

        for (MultiLanguagesPrompt prompt : prompts) {
            multiLanguagesTextPrompts.put(prompt.getPromptId(), prompt);
        }
    }

    public MultiLanguagesPrompt getMultiLanguagesTextPrompt(String promptId) {
        return multiLanguagesTextPrompts.get(promptId);
    }

    public void removeMultiLanguagesTextPrompt(String promptId) {
        multiLanguagesTextPrompts.remove(promptId);
    }

    public Set<MultiLanguagesPrompt> getMultiLanguagesEwtAnnouncement() {
        return new HashSet<>(multiLanguagesEwtAnnouncement.values());
    }

    public void setMultiLanguagesEwtAnnouncement(Collection<MultiLanguagesPrompt> prompts) {
        multiLanguagesEwtAnnouncement.clear();

        for (MultiLanguagesPrompt prompt : prompts) {
            multiLanguagesEwtAnnouncement.put(prompt.getPromptId(), prompt);
        }
    }

    public MultiLanguagesPrompt getMultiLanguagesEwtAnnouncement(String promptId) {
        return multiLanguagesEwtAnnouncement.get(promptId);
    }

    public void removeMultiLanguagesEwtAnnouncement(String promptId) {
        multiLanguagesEwtAnnouncement.remove(promptId);
    }

    // getters/setters for languages
    public Collection<LanguageIvrData> getLanguages() {
        // Returns a copy. setLanguages replaces the contents of the final list rather than the
        // list itself, and its argument must not be null.
        return new ArrayList<>(languages);
    }

    public void setLanguages(Collection<LanguageIvrData> languages) {
        this.languages.clear();
        this.languages.addAll(languages);
    }

    /**
     * Lookup order is user, system, cached CAV variables, then the CAV list through
     * loadCavVariable, which caches what it finds. Nothing found raises VariableException; a null
     * name raises IllegalArgumentException.
     */
    public Variable getVariable(String name) throws VariableException {
        if (name == null) {
            throw new IllegalArgumentException("Variable name is not specified! NULL is invalid for IVRScript.getVariable");
        }
        if (userVariables.containsKey(name)) {
            return userVariables.get(name);
        }
        if (systemVariables.containsKey(name)) {
            return systemVariables.get(name);
        }
        if (cavVariables.containsKey(name)) {
            return cavVariables.get(name);
        }

        CavVariable cav = loadCavVariable(name);
        if (cav != null) {
            return cav;
        }
        throw new VariableException("Variable " + name + " not found in IVR script");
    }

    /**
     * Checks the same four sources as getVariable without throwing; a hit in the CAV list also
     * caches the variable.
     */
    public boolean hasVariable(String name) {
        boolean result = userVariables.containsKey(name)
                || systemVariables.containsKey(name)
                || cavVariables.containsKey(name);

        if (!result && name != null) {
            result = loadCavVariable(name) != null;
        }

        return result;
    }

    /**
     * Looks for the Contact.-prefixed name among system variables, where addCRMVar puts CRM
     * variables; for field Phone it tests Contact.Phone.
     */
    public boolean hasCrmField(String name) {
        return systemVariables.containsKey(CRM_VARIABLE_PREFIX_WITH_DOT + name);
    }

    /**
     * Scans cavs for a matching full name. The new variable gets attribute 1 and the current
     * number format, and is stored in cavVariables so later lookups hit the map. Returns null when
     * cavs was never set.
     */
    private CavVariable loadCavVariable(String name) {
        if (name != null && cavs != null) {
            for (CAVFullValue cav : cavs) {
                String fullName = cav.getFullName();
                if (name.equals(fullName)) {
                    CavVariable cavVariable = new CavVariable(fullName, cav.getDescription(), cav,
                            1, getNumberFormat());
                    cavVariables.put(cavVariable.getName(), cavVariable);
                    return cavVariable;
                }
            }
        }
        return null;
    }

    /**
     * User variables, then system variables, in a new list; CAV variables are not included.
     */
    public List<Variable> getVariables() {
        ArrayList<Variable> list = new ArrayList<>(userVariables.values());
        list.addAll(systemVariables.values());
        return list;
    }

    public Collection<Variable> getVariables(int attributes) {
        return getVariables(attributes, false);
    }

    /**
     * Keeps a variable that has at least one bit of attributes and, unless supportTTSEnum is true,
     * lacks bit 32. For getVariables(1), attributes 1 and 209 are kept but 33 is dropped; with
     * supportTTSEnum, 33 is kept too. Only CAV variables already in cavVariables appear.
     */
    public Collection<Variable> getVariables(int attributes, boolean supportTTSEnum) {
        VarAttrFilter filter = new VarAttrFilter(attributes, supportTTSEnum ? 0 : 32);
        List<Variable> res = getVariables();
        res.addAll(cavVariables.values());
        for (java.util.Iterator<Variable> iterator = res.iterator(); iterator.hasNext();) {
            Variable var = iterator.next();
            if (!filter.verify(var)) {
                iterator.remove();
            }
        }
        return res;
    }

    /**
     * Renames the variable and moves it to its new key; any variable already stored under newName
     * is replaced. A missing oldName throws IllegalArgumentException.
     */
    public void renameUserVariable(String oldName, String newName) {
        Variable var = userVariables.get(oldName);
        if (var == null) {
            throw new IllegalArgumentException("Cannot rename variable " + oldName + " to " + newName + ": Source variable does not exist");
        }
        var.setName(newName);
        userVariables.remove(oldName);
        userVariables.put(newName, var);
    }

    // helpers
    private static class VarAttrFilter implements Filter<Variable> {

        /**
         * includeAttr needs at least one of its bits present, and excludeAttr needs all of its
         * bits absent, so an excludeAttr of 0 excludes nothing.
         */
        private final int includeAttr;
        private final int excludeAttr;

        VarAttrFilter(int includeAttr, int excludeAttr) {
            this.includeAttr = includeAttr;
            this.excludeAttr = excludeAttr;
        }

        @Override
        public boolean verify(Variable t) {
            int attributes = t.getAttributes();
            return ((attributes & includeAttr) != 0) && ((attributes & excludeAttr) == 0);
        }

    }

    /**
     * A later variable with the same name replaces the earlier one.
     */
    private static void addVar(Variable var, Map<String, Variable> map) {
        map.put(var.getName(), var);
    }

    /**
     * Only attributes equal to exactly 2 count as a CRM variable here; a value with extra bits,
     * such as 3, is ignored by both add and remove.
     */
    private void addCRMVar(Variable var) {
        if (var.getAttributes() == 2) {
            addVar(var, systemVariables);
        }
    }

    private void removeCRMVar(Variable var) {
        if (var.getAttributes() == 2) {
            systemVariables.remove(var.getName());
        }
    }

    /**
     * Packs the eight default fields into a new value object; changes to it reach the script only
     * through setDefaultProps.
     */
    public IVRScriptDefaultProps getDefaultProps() {
        return new IVRScriptDefaultProps(this.defaultTtsVoice,
                this.defaultUrl,
                this.defaultMethod,
                this.defaultFetchTimeout,
                this.defaultVivrTimeout,
                this.defaultLanguage,
                this.resetErrorCode,
                this.useIvrTimeZoneInAssignment);
    }

    /**
     * props must not be null. Values are copied as given; validateDefaultProps checks the URL and
     * fetch timeout later.
     */
    public void setDefaultProps(IVRScriptDefaultProps props) {
        this.defaultTtsVoice = props.getDefaultTtsVoice();
        this.defaultUrl = props.getDefaultUrl();
        this.defaultMethod = props.getDefaultMethod();
        this.defaultFetchTimeout = props.getDefaultFetchTimeout();
        this.defaultVivrTimeout = props.getDefaultVivrTimeout();
        this.defaultLanguage = props.getDefaultLanguage();
        this.resetErrorCode = props.isResetErrorCode();
        this.useIvrTimeZoneInAssignment = props.isUseIvrTimeZoneInAssignment();
    }

    /**
     * Largest maxToneTime among main-branch AnswerMachine modules with waitTone set, or 0 if there
     * are none. Waiting modules with 3000 and 5000 plus a non-waiting one with 9000 give 5000.
     */
    public int getAnswerMachineToneWaitTime() {
        int time = 0;
        for (Module m : modules) {
            if (m != null) {
                if (m instanceof AnswerMachine) {
                    if (((AnswerMachine) m).getData().waitTone) {
                        if (((AnswerMachine) m).getData().maxToneTime > time) {
                            time = ((AnswerMachine) m).getData().maxToneTime;
                        }
                    }
                }
            }
        }
        return time;
    }

    /**
     * Collects the names of main-branch modules whose isQueueTimeLessThan returns true for the
     * given limit.
     */
    public Collection<String> checkMaxQueueTime(int lessThanTimeMs) {
        Collection<String> result = new ArrayList<String>();
        for (Module m : modules) {
            if (m.isQueueTimeLessThan(lessThanTimeMs)) {
                result.add(m.getModuleName());
            }
        }
        return result;
    }

    /**
     * domainId must not be null. isOriginalDomain is true when restoring into the script's own
     * domain, and object names reported by modules of both branches are gathered.
     */
    public Collection<String> restoreExternalObjects(ObjectsCache cache, Long domainId) {
        boolean isOriginalDomain = domainId.equals(this.domainId);
        Collection<String> result = restoreExternalObjectsHelper(modules, cache, isOriginalDomain);
        result.addAll(restoreExternalObjectsHelper(modulesOnHangup, cache, isOriginalDomain));
        return result;
    }

    private static Collection<String> restoreExternalObjectsHelper(Collection<Module> modules, ObjectsCache cache, boolean isOriginalDomain) {

        Collection<String> result = new ArrayList<String>();
        for (Module m : modules) {
            // Modules without data contribute nothing; for the others, only the first element of
            // each reported pair is kept.
            Collection<Pair<String, ObjectType>> localRes = (m.getData() == null)
                    ? null : m.getData().restoreExternalObjects(cache, isOriginalDomain);
            if (localRes != null && !localRes.isEmpty()) {
                for (Pair<String, ObjectType> pair : localRes) {
                    result.add(pair.first);
                }
            }
        }
        return result;
    }

    /**
     * Free-form string properties, serialized. getProperties hands out the live map, so callers
     * edit it in place.
     */
    @XmlElementWrapper
    private final Map<String, String> properties = new TreeMap<String, String>();

    public Map<String, String> getProperties() {
        return properties;
    }

    /**
     * Visits all script modules and if any {@link ForeignScript} module
     * contains recursion it fixes it.
     *
     * @param scriptValue about changing script
     */
    public void checkScriptRecursion(IvrScriptValue scriptValue) {
        // scriptValue identifies the script whose self-references are broken; modules of both
        // branches are visited.
        RecursionFixer recursionFixer = new RecursionFixer(scriptValue);
        visitAllModules(recursionFixer);
    }

    /**
     * Visits all modules in script applying passed <code>visitor</code>. No
     * exclusions here.
     *
     * @param visitor that will visit script modules
     */
    public void visitAllModules(ModuleVisitor visitor) {
        // Main branch first, then the on-hangup branch; each module dispatches to the matching
        // visit method.
        for (Module module : getModules()) {
            module.accept(visitor);
        }
        for (Module module : getModulesOnHangup()) {
            module.accept(visitor);
        }
    }

    /**
     * Only the ForeignScript visit is overridden; visits for other module types fall to
     * ModuleVisitorAdapter.
     */
    private static class RecursionFixer extends ModuleVisitorAdapter {

        private final IvrScriptValue scriptValue;

        RecursionFixer(IvrScriptValue scriptValue) {
            this.scriptValue = scriptValue;
        }

        @Override
        public void visit(ForeignScript module) {
            ForeignScriptModuleData data = module.getData();
            // A reference matches by id when it has one, and by name only when its id is null. A
            // reference with id 7 matches a scriptValue with id 7 whatever the names.
            if (data.ivrScript != null
                    && ((data.ivrScript.getId() != null && data.ivrScript.getId().equals(scriptValue.getId()))
                    || (data.ivrScript.getId() == null && data.ivrScript.getName() != null && data.ivrScript.getName().equals(scriptValue.getName())))) {
                // break the recursion by replacing the self reference with an empty external object
                data.ivrScript = new ExternalObject(null, null);
            }
        }
    }

    public boolean isLabelNamesVisible() {
        return showLabelNames;
    }

    public void setLabelNamesVisible(boolean visible) {
        this.showLabelNames = visible;
    }

    /**
     * Used when creating CRM and CAV variables; see numberFormat for the call order this requires.
     */
    public PhoneUtils.NumberFormat getNumberFormat() {
        return numberFormat;
    }

    public void setNumberFormat(PhoneUtils.NumberFormat numberFormat) {
        this.numberFormat = numberFormat;
    }

    public boolean isUnicodeEncoding() {
        return unicodeEncoding;
    }

    public void setUnicodeEncoding(boolean unicodeEncoding) {
        this.unicodeEncoding = unicodeEncoding;
    }

    public boolean isUseShortcut() {
        return useShortcut;
    }

    public void setUseShortcut(boolean useShortcut) {
        this.useShortcut = useShortcut;
    }

    public boolean isResetErrorCode() {
        return this.resetErrorCode;
    }

    public void setResetErrorCode(boolean rec) {
        this.resetErrorCode = rec;
    }

    public boolean isShowAllChannelPrompts() {
        return showAllChannelPrompts;
    }

    public void setShowAllChannelPrompts(boolean showAllChannelPrompts) {
        this.showAllChannelPrompts = showAllChannelPrompts;
    }

    /**
     * Each of the two setters stores its flag and then reapplies both bits, so the variable
     * matches both flags.
     */
    public void setExtContactFieldsInput(boolean input) {
        extContactFieldsInput = input;
        updateExtContactFieldsVariableAttributes();
    }

    public void setExtContactFieldsOutput(boolean output) {
        extContactFieldsOutput = output;
        updateExtContactFieldsVariableAttributes();
    }

    /**
     * Bit 64 follows extContactFieldsInput and bit 128 follows extContactFieldsOutput. initScript
     * recreates the variable with both bits set, so after clear or unmarshalling this must be
     * called for it to match the stored flags.
     */
    public void updateExtContactFieldsVariableAttributes() {
        setExtContactFieldsVariableAttribute(64, extContactFieldsInput);
        setExtContactFieldsVariableAttribute(128, extContactFieldsOutput);
    }

    /**
     * Sets or clears one bit on the ExtContactFields system variable: 209 with bit 64 cleared
     * becomes 145, and setting the bit again gives 209. A VariableException is rethrown as
     * IllegalStateException.
     */
    private void setExtContactFieldsVariableAttribute(int attribute, boolean set) {
        try {
            Variable var = getVariable(IVRScript.SYSTEM_VARIABLE_EXT_CONTACTS);
            if (var == null) {
                throw new IllegalStateException("ExtContactFields is null");
            } else {
                int attributes = var.getAttributes();
                if (set) {
                    var.setAttributes(attributes | attribute);
                } else {
                    var.setAttributes(attributes & ~attribute);
                }
            }
        } catch (VariableException e) {
            throw new IllegalStateException("Couldn't get ExtContactFields variable", e);
        }
    }

    public boolean isUseIvrTimeZoneInAssignment() {
        return useIvrTimeZoneInAssignment;
    }

    public void setUseIvrTimeZoneInAssignment(boolean useIvrTimeZoneInAssignment) {
        this.useIvrTimeZoneInAssignment = useIvrTimeZoneInAssignment;
    }

    /**
     * Shows the identity hash in hex and the total module count of both branches.
     */
    @Override
    public String toString() {
        return "IVRScript (" + Integer.toHexString(hashCode()) + ") size: " + (modules.size() + modulesOnHangup.size()) + " modules";
    }

    /**
     * Scans only the main prompt table, by display name; each prompt's name must be non-null.
     */
    private MultiLanguagesPrompt getMultiLanguagesPromptByName(String name) {
        for (MultiLanguagesPrompt prompt : multiLanguagesPrompts.values()) {
            if (prompt.getName().equals(name)) {
                return prompt;
            }
        }
        return null;
    }

    /**
     * Timeout bound and default values in milliseconds: 86340000 is 23 hours 59 minutes, 60000 is
     * one minute and 3600000 is one hour.
     */
    public static final long MAX_TIMEOUT = 86340000L;
    public static final long MIN_TIMEOUT = 60000L;
    public static final long DEFAULT_TIMEOUT = 3600000L;
    /**
     * Shared logger, used by validation and by the foreign-script consistency check.
     */
    public static final Logger log = Logger.getLogger(IVRScript.class);
}
