package com.syratec.cc.spi;
import com.syratec.cc.interfaces.CCExtendedAgentSession;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Session implementation that adds the extended agent operations on top of CCAgentSessionImpl.
 * Each method listed in ajc$preClinit has one static join point descriptor below, so advice can be
 * bound to it.
 */
public class CCExtendedAgentSessionImpl extends CCAgentSessionImpl implements CCExtendedAgentSession
{
    // Static join point descriptors, built once at load time, one per intercepted method.
    private static JoinPoint.StaticPart ajc$tjp_0;
    /**
     * Descriptors stay null until ajc$preClinit has run. Any join point built from one before then
     * carries no signature. The suffix follows the order of the methods in the source file, not
     * their names.
     */
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static JoinPoint.StaticPart ajc$tjp_6;
    private static JoinPoint.StaticPart ajc$tjp_7;
    private static JoinPoint.StaticPart ajc$tjp_8;
    /**
     * This descriptor and ajc$tjp_10 share the name getSkills. They differ only in their parameter
     * list: none here, a java.util.Set there. The type strings are therefore the only thing that
     * tells the two apart.
     */
    private static JoinPoint.StaticPart ajc$tjp_9;
    private static JoinPoint.StaticPart ajc$tjp_10;
    private static JoinPoint.StaticPart ajc$tjp_11;
    /**
     * This is the only descriptor with modifiers "9". That value is 1 (public) plus 8 (static),
     * following java.lang.reflect.Modifier, so createFdmUserGroupValue must stay public static.
     */
    private static JoinPoint.StaticPart ajc$tjp_12;
    private static JoinPoint.StaticPart ajc$tjp_13;
    private static JoinPoint.StaticPart ajc$tjp_14;
    private static JoinPoint.StaticPart ajc$tjp_15;
    private static JoinPoint.StaticPart ajc$tjp_16;
    /**
     * The return type is written with '$' (CallHistoryItemLookupResult$CallHistoryItem). That is
     * the binary name of a nested class, which is the form Class.forName accepts. A dotted name
     * would not resolve as a class.
     */
    private static JoinPoint.StaticPart ajc$tjp_17;
    private static JoinPoint.StaticPart ajc$tjp_18;
    private static JoinPoint.StaticPart ajc$tjp_19;
    /**
     * This descriptor and ajc$tjp_5 describe methods with the same parameter name "id". Only the
     * method name and types separate them, so renaming either method means updating its string
     * here as well.
     */
    private static JoinPoint.StaticPart ajc$tjp_20;
    private static JoinPoint.StaticPart ajc$tjp_21;
    private static JoinPoint.StaticPart ajc$tjp_22;
    private static JoinPoint.StaticPart ajc$tjp_23;
    private static JoinPoint.StaticPart ajc$tjp_24;
    private static JoinPoint.StaticPart ajc$tjp_25;
    private static JoinPoint.StaticPart ajc$tjp_26;
    private static JoinPoint.StaticPart ajc$tjp_27;
    private static JoinPoint.StaticPart ajc$tjp_28;
    private static JoinPoint.StaticPart ajc$tjp_29;
    private static JoinPoint.StaticPart ajc$tjp_30;
    private static JoinPoint.StaticPart ajc$tjp_31;
    private static JoinPoint.StaticPart ajc$tjp_32;
    private static JoinPoint.StaticPart ajc$tjp_33;
    private static JoinPoint.StaticPart ajc$tjp_34;
    private static JoinPoint.StaticPart ajc$tjp_35;
    private static JoinPoint.StaticPart ajc$tjp_36;
    private static JoinPoint.StaticPart ajc$tjp_37;
    private static JoinPoint.StaticPart ajc$tjp_38;
    private static JoinPoint.StaticPart ajc$tjp_39;
    private static JoinPoint.StaticPart ajc$tjp_40;
    /**
     * This descriptor and ajc$tjp_63 are both createUser. This one takes a single String.
     * ajc$tjp_53 takes two Strings, "username:sourceInetAddresses", and declares the same four
     * exceptions.
     */
    private static JoinPoint.StaticPart ajc$tjp_41;
    /**
     * This descriptor and ajc$tjp_42 are both getUserAttributes. One takes a long and returns
     * UserValue. The other takes nothing and returns a Collection, so their return type strings
     * differ as well.
     */
    private static JoinPoint.StaticPart ajc$tjp_42;
    private static JoinPoint.StaticPart ajc$tjp_43;
    /**
     * Both addCRMRecord2 overloads (ajc$tjp_44 and ajc$tjp_45) declare their exceptions in a fixed
     * order. The second inserts CampaignDoesNotExistException before InfException. Reordering the
     * list changes the signature text reported to advice.
     */
    private static JoinPoint.StaticPart ajc$tjp_44;
    private static JoinPoint.StaticPart ajc$tjp_45;
    private static JoinPoint.StaticPart ajc$tjp_46;
    private static JoinPoint.StaticPart ajc$tjp_47;
    private static JoinPoint.StaticPart ajc$tjp_48;
    private static JoinPoint.StaticPart ajc$tjp_49;
    private static JoinPoint.StaticPart ajc$tjp_50;
    private static JoinPoint.StaticPart ajc$tjp_51;
    private static JoinPoint.StaticPart ajc$tjp_52;
    /**
     * The second createUser adds a parameter but keeps the exception list of ajc$tjp_40. Keep both
     * in step with the real method declarations, or the reported signatures will disagree with the
     * code.
     */
    private static JoinPoint.StaticPart ajc$tjp_53;
    private static JoinPoint.StaticPart ajc$tjp_54;
    private static JoinPoint.StaticPart ajc$tjp_55;

    /**
     * Fills every ajc$tjp_N field exactly once. It must complete before any of the listed methods
     * runs, otherwise advice on those methods sees a null static part. It has no side effects
     * beyond these static assignments, so running it again only replaces the fields with equal
     * descriptors.
     */
    private static void ajc$preClinit()
    {
        final Factory fac = new Factory("CCExtendedAgentSessionImpl.java", CCExtendedAgentSessionImpl.class);
        /*180*/ ajc$tjp_0 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getCampaignAllDispositions", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "long", "campaignId", "javax.ejb.ObjectNotFoundException", "com.syratec.cc.interfaces.agent.CampaignAllDispositionsValue"), 180);
        /*229*/ ajc$tjp_1 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getUserById", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "long", "id", "javax.ejb.ObjectNotFoundException", "com.syratec.cc.interfaces.freedom.FdmUserValue"), 229);
        /*237*/ ajc$tjp_2 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getUserByName", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "java.lang.String", "name", "javax.ejb.ObjectNotFoundException", "com.syratec.cc.interfaces.freedom.FdmUserValue"), 237);
        /*245*/ ajc$tjp_3 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getSpeedDialNumberById", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "long", "speedDialId", "javax.ejb.ObjectNotFoundException", "java.lang.String"), 245);
        /*251*/ ajc$tjp_4 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getSpeedDialById", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "long", "speedDialId", "javax.ejb.ObjectNotFoundException", "com.syratec.cc.interfaces.SpeedDialLightValue"), 251);
        /*260*/ ajc$tjp_5 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getSkillById", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "long", "id", "javax.ejb.ObjectNotFoundException", "com.syratec.cc.interfaces.freedom.FdmUserGroupValue"), 260);
        /*267*/ ajc$tjp_6 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getSkillsByIds", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "java.util.Collection", "ids", "javax.ejb.ObjectNotFoundException", "java.util.Collection"), 267);
        /*278*/ ajc$tjp_7 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getSkillByName", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "java.lang.String", "name", "javax.ejb.ObjectNotFoundException", "com.syratec.cc.interfaces.freedom.FdmUserGroupValue"), 278);
        /*285*/ ajc$tjp_8 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getAgentSkills", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "long", "agentId", "javax.ejb.ObjectNotFoundException", "java.util.Collection"), 285);
        /*293*/ ajc$tjp_9 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getSkills", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "", "", "", "java.util.Collection"), 293);
        /*303*/ ajc$tjp_10 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getSkills", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "java.util.Set", "ids", "", "java.util.Collection"), 303);
        /*317*/ ajc$tjp_11 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getSkillsUsersDisjoint", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "java.util.Collection", "skillsPairs", "", "java.util.Set"), 317);
        /*343*/ ajc$tjp_12 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("9", "createFdmUserGroupValue", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "com.syratec.cc.interfaces.UserGroupFullValue", "value", "", "com.syratec.cc.interfaces.freedom.FdmUserGroupValue"), 343);
        /*349*/ ajc$tjp_13 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getCampaignById", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "long", "id", "javax.ejb.ObjectNotFoundException", "com.syratec.cc.interfaces.AgentCampaignValue"), 349);
        /*357*/ ajc$tjp_14 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getCampaignByName", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "java.lang.String", "name", "javax.ejb.ObjectNotFoundException", "com.syratec.cc.interfaces.AgentCampaignValue"), 357);
        /*393*/ ajc$tjp_15 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getPersonalCallCounters", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "com.syratec.inf.interfaces.CallHistorySearchCriteria", "criteria", "com.syratec.inf.interfaces.InfException", "com.syratec.inf.interfaces.PersonalCallCounters"), 393);
        /*400*/ ajc$tjp_16 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getCallHistory", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "com.syratec.inf.interfaces.CallHistorySearchCriteria", "criteria", "com.syratec.inf.interfaces.InfException", "com.syratec.inf.interfaces.CallHistoryItemLookupResult"), 400);
        /*407*/ ajc$tjp_17 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getCallSession", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "long", "sessionId", "com.syratec.inf.interfaces.InfException", "com.syratec.inf.interfaces.CallHistoryItemLookupResult$CallHistoryItem"), 407);
        /*414*/ ajc$tjp_18 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getCallback", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "long", "callbackId", "javax.ejb.FinderException", "com.syratec.cc.interfaces.CallbackValue"), 414);
        /*421*/ ajc$tjp_19 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "removeCallback", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "long", "callbackId", "javax.ejb.FinderException", "com.syratec.cc.interfaces.CallbackValue"), 421);
        /*428*/ ajc$tjp_20 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "removeCallbacks", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "java.util.Collection", "callbackIds", "", "java.util.Collection"), 428);
        /*435*/ ajc$tjp_21 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "updateCallbacks", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "java.util.Collection", "callbacks", "", "java.util.Collection"), 435);
        /*443*/ ajc$tjp_22 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "updatePersonalVoicemailWithResult", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "long:java.lang.String:java.lang.String", "voicemailId:number:comment", "com.syratec.cc.vm.common.VoicemailNotFoundException:com.syratec.db.DatabaseException", "com.syratec.cc.interfaces.VoicemailValue"), 443);
        /*450*/ ajc$tjp_23 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getPrompts", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "java.util.Collection", "promptIds", "javax.ejb.ObjectNotFoundException", "java.util.Collection"), 450);
        /*462*/ ajc$tjp_24 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "resumePlaying", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "java.lang.String", "callId", "", "void"), 462);
        /*475*/ ajc$tjp_25 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "playPromptWithDuration", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "java.lang.String:long", "callId:promptId", "java.io.FileNotFoundException:com.syratec.inf.interfaces.IllegalCallStateException:com.syratec.inf.interfaces.OutOfHardwareResources", "long"), 475);
        /*483*/ ajc$tjp_26 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "playRecordingWithDuration", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "java.lang.String:long", "callID:recordingID", "java.io.FileNotFoundException:com.syratec.inf.interfaces.IllegalCallStateException:com.syratec.inf.interfaces.OutOfHardwareResources", "long"), 483);
        /*507*/ ajc$tjp_27 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getActiveAgents", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "int:int", "from:limit", "", "java.util.Collection"), 507);
        /*524*/ ajc$tjp_28 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "createEventSoundResource", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "com.syratec.cc.interfaces.AgentEventSoundType:java.lang.String", "eventType:filename", "javax.ejb.CreateException", "com.syratec.cc.interfaces.CustomResourceValue"), 524);
        /*536*/ ajc$tjp_29 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "uploadEventSound", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "com.syratec.cc.interfaces.CustomResourceValue", "resource", "com.syratec.cc.interfaces.UnknownResourceTypeException", "com.syratec.inf.interfaces.UploadFile"), 536);
        /*543*/ ajc$tjp_30 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "setSoundForEvent", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "com.syratec.cc.interfaces.AgentEventSoundType:long", "eventType:resourceId", "com.syratec.inf.interfaces.InfException", "void"), 543);
        /*593*/ ajc$tjp_31 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getAgentSettings", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "", "", "", "com.syratec.cc.interfaces.AgentSettings"), 593);
        /*605*/ ajc$tjp_32 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getActiveAgentsState", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "", "", "", "java.util.Map"), 605);
        /*612*/ ajc$tjp_33 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getTransferableAgents", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "int:int", "from:limit", "", "java.util.Collection"), 612);
        /*621*/ ajc$tjp_34 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getConfereeAgents", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "int:int", "from:limit", "", "java.util.Collection"), 621);
        /*651*/ ajc$tjp_35 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getUnifiedCommunications", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "", "", "", "java.util.Collection"), 651);
        /*680*/ ajc$tjp_36 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getConfigurationBundle", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "long", "localeId", "javax.ejb.ObjectNotFoundException", "java.util.Collection"), 680);
        /*693*/ ajc$tjp_37 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getApplicationTranslations", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "com.syratec.cc.interfaces.I18nAppName:long", "app:localeId", "com.syratec.i18n.ApplicationTranslationsGetException:javax.ejb.ObjectNotFoundException", "java.util.Map"), 693);
        /*711*/ ajc$tjp_38 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "lockUser", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "long", "id", "com.syratec.inf.interfaces.NameNotFoundException:com.syratec.cc.interfaces.ObjectAlreadyLockedException:com.syratec.cc.interfaces.IsNotLockOwnerException", "void"), 711);
        /*719*/ ajc$tjp_39 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "unlockUser", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "long", "id", "com.syratec.cc.interfaces.IsNotLockOwnerException:com.syratec.cc.interfaces.ObjectAlreadyLockedException", "void"), 719);
        /*735*/ ajc$tjp_40 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "createUser", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "java.lang.String", "username", "javax.ejb.FinderException:javax.ejb.CreateException:com.syratec.cc.interfaces.UserCountLimitException:com.syratec.cc.interfaces.UserExtensionLimitException", "com.syratec.inf.interfaces.UserValue"), 735);
        /*746*/ ajc$tjp_41 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getUserAttributes", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "long", "id", "javax.ejb.FinderException", "com.syratec.inf.interfaces.UserValue"), 746);
        /*754*/ ajc$tjp_42 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getUserAttributes", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "", "", "", "java.util.Collection"), 754);
        /*767*/ ajc$tjp_43 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "updateUserAttributes", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "com.syratec.inf.interfaces.UserValue", "user", "com.syratec.cc.interfaces.CannotChangeAgentActivityStatusUsedInIvrException:com.syratec.cc.interfaces.CannotRemoveUserRoleUsedInAgentGroupException:com.syratec.nice.NiceLicenseException:javax.ejb.FinderException:com.syratec.cc.interfaces.ExtensionAlreadyInUseException:com.syratec.cc.interfaces.ExtensionLengthTooSmallException:com.syratec.cc.interfaces.ExtensionLengthTooLargeException:com.syratec.cc.interfaces.ExtensionIncorrectFormatException:com.syratec.cc.interfaces.UserNameAlreadyExistsException:com.syratec.nice.NiceScreenWrongConfigException:com.syratec.cc.interfaces.ProfileWasChangedException:com.syratec.inf.interfaces.PwdPolicyViolationException:com.syratec.cc.interfaces.DNISAlreadyAssignedException:com.syratec.cc.interfaces.DNISNotFoundException:com.syratec.cc.interfaces.IncorrectFlagsException", "void"), 767);
        /*783*/ ajc$tjp_44 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "addCRMRecord2", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "com.syratec.inf.interfaces.CRMRecordValue:boolean", "crmV:useDefaultFieldViews", "com.syratec.inf.interfaces.CRMFieldValueIncorrectException:com.syratec.inf.interfaces.SimilarCRMRecordException2:com.syratec.inf.interfaces.NoValidNumberException:com.syratec.inf.interfaces.CRMRecordValidationException:com.syratec.inf.interfaces.InfException", "com.syratec.inf.interfaces.CRMRecordValue"), 783);
        /*804*/ ajc$tjp_45 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "addCRMRecord2", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "com.syratec.inf.interfaces.CRMRecordValue:java.lang.Long:java.lang.String", "crmV:campaignId:remoteNumber", "com.syratec.inf.interfaces.CRMFieldValueIncorrectException:com.syratec.inf.interfaces.SimilarCRMRecordException2:com.syratec.inf.interfaces.NoValidNumberException:com.syratec.inf.interfaces.CRMRecordValidationException:com.syratec.cc.interfaces.CampaignDoesNotExistException:com.syratec.inf.interfaces.InfException", "com.syratec.inf.interfaces.CRMRecordValue"), 804);
        /*825*/ ajc$tjp_46 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "updateCRMRecord2", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "com.syratec.inf.interfaces.CRMRecordValue:java.lang.Long", "crmV:campaignId", "com.syratec.inf.interfaces.CRMFieldValueIncorrectException:com.syratec.inf.interfaces.CRMRecordObsoleteException:com.syratec.inf.interfaces.CRMRecordDoesNotExistException:com.syratec.inf.interfaces.SimilarCRMRecordException2:com.syratec.inf.interfaces.NoValidNumberException:com.syratec.inf.interfaces.CRMRecordValidationException:com.syratec.cc.interfaces.CampaignDoesNotExistException:com.syratec.inf.interfaces.InfException", "com.syratec.inf.interfaces.CRMRecordValue"), 825);
        /*1045*/ ajc$tjp_47 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getFieldViews", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "", "", "", "java.util.Collection"), 1045);
        /*1058*/ ajc$tjp_48 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getCampaignFieldViews", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "long", "campaignId", "com.syratec.cc.interfaces.CampaignDoesNotExistException:com.syratec.inf.interfaces.InfException", "java.util.Collection"), 1058);
        /*1127*/ ajc$tjp_49 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getDomainInfo", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "", "", "com.syratec.inf.interfaces.InfException", "com.syratec.cc.interfaces.freedom.DomainInfo"), 1127);
        /*1139*/ ajc$tjp_50 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "logVideoEvent", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "java.lang.String:com.syratec.cc.interfaces.VideoEvent:long", "callSessionId:event:timestamp", "", "void"), 1139);
        /*1162*/ ajc$tjp_51 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "changePassword", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "com.syratec.inf.SecureValue:java.lang.String", "newPassword:sourceIpAddresses", "java.rmi.RemoteException:com.syratec.inf.interfaces.PwdMatchPreviousException:com.syratec.inf.interfaces.PwdPolicyViolationException", "void"), 1162);
        /*1179*/ ajc$tjp_52 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getPersonalVoicemail", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "long", "voicemailId", "com.syratec.cc.vm.common.VoicemailNotFoundException:com.syratec.db.DatabaseException", "com.syratec.cc.interfaces.VoicemailValue"), 1179);
        /*1186*/ ajc$tjp_53 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "createUser", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "java.lang.String:java.lang.String", "username:sourceInetAddresses", "javax.ejb.FinderException:javax.ejb.CreateException:com.syratec.cc.interfaces.UserCountLimitException:com.syratec.cc.interfaces.UserExtensionLimitException", "com.syratec.inf.interfaces.UserValue"), 1186);
        /*1209*/ ajc$tjp_54 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "leaveConference", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "java.lang.String:long:long", "callID:dispositionId:dispTimeout", "java.rmi.RemoteException:com.syratec.cc.interfaces.ConferenceException", "void"), 1209);
        /*1220*/ ajc$tjp_55 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "transferConference", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "java.lang.String:java.lang.String", "callID:transferToCallId", "java.rmi.RemoteException:com.syratec.cc.interfaces.ConferenceException", "void"), 1220);
    }

}
