/*
 * Keeps one LocalHomeUtil per entity home interface in a static map that is built when the class
 * loads, and sends every partition-aware lookup through that map. Each typed getter passes its
 * implementation class, its interface and a partition id to the private getLocalHome, which picks
 * the util by interface and asks it for the home. The overlapping-map methods work on the same
 * per-interface utils, either the one util chosen by interface or all of them at once, so they act
 * on the very objects the getters use. The map itself cannot change after class initialization,
 * and the utils it holds are shared by every caller of this class.
 */
package com.syratec.util;

import com.syratec.cc.interfaces.AgentGroupLocalHome;
import com.syratec.cc.interfaces.AniGroupLocalHome;
import com.syratec.cc.interfaces.AutoRuleLocalHome;
import com.syratec.cc.interfaces.CAVGroupLocalHome;
import com.syratec.cc.interfaces.CAVLocalHome;
import com.syratec.cc.interfaces.CRMFieldRestrictionLocalHome;
import com.syratec.cc.interfaces.CRMRestrictionRelationLocalHome;
import com.syratec.cc.interfaces.CampaignAccumulativeStatsLocalHome;
import com.syratec.cc.interfaces.ConnectorLocalHome;
import com.syratec.cc.interfaces.CustomResourceLocalHome;
import com.syratec.cc.interfaces.CustomerSettingsLocalHome;
import com.syratec.cc.interfaces.DialProfileLocalHome;
import com.syratec.cc.interfaces.DialingRuleLocalHome;
import com.syratec.cc.interfaces.DispositionCCFLocalHome;
import com.syratec.cc.interfaces.DomainBlacklistedPasswordLocalHome;
import com.syratec.cc.interfaces.DomainSettingsLocalHome;
import com.syratec.cc.interfaces.FTPDestinationLocalHome;
import com.syratec.cc.interfaces.FieldViewLocalHome;
import com.syratec.cc.interfaces.FileExportRuleLocalHome;
import com.syratec.cc.interfaces.FileExportRuleRunLocalHome;
import com.syratec.cc.interfaces.FileTransferCredentialsLocalHome;
import com.syratec.cc.interfaces.IvrScriptLocalHome;
import com.syratec.cc.interfaces.LocaleLocalHome;
import com.syratec.cc.interfaces.PDCampaignDispositionAttributeLocalHome;
import com.syratec.cc.interfaces.PDCampaignLocalHome;
import com.syratec.cc.interfaces.PDDispositionLocalHome;
import com.syratec.cc.interfaces.PDEmailLocalHome;
import com.syratec.cc.interfaces.PDEmailUploadedFileLocalHome;
import com.syratec.cc.interfaces.PDListLocalHome;
import com.syratec.cc.interfaces.PDListStateLocalHome;
import com.syratec.cc.interfaces.PDQuestionLocalHome;
import com.syratec.cc.interfaces.PromptLocalHome;
import com.syratec.cc.interfaces.ReasonCodeLocalHome;
import com.syratec.cc.interfaces.SccUserSettingsLocalHome;
import com.syratec.cc.interfaces.SecurityKeyLocalHome;
import com.syratec.cc.interfaces.SkillGroupLocalHome;
import com.syratec.cc.interfaces.SpeedDialLocalHome;
import com.syratec.cc.interfaces.SsoIdentityProviderLocalHome;
import com.syratec.cc.interfaces.TextKeyLocalHome;
import com.syratec.cc.interfaces.TranslationLocalHome;
import com.syratec.cc.interfaces.TrustedIPListLocalHome;
import com.syratec.cc.interfaces.TtsPromptLocalHome;
import com.syratec.cc.interfaces.UserGroupLocalHome;
import com.syratec.cc.interfaces.UserGroupPromptLocalHome;
import com.syratec.cc.interfaces.UserProfileLocalHome;
import com.syratec.cc.interfaces.impl.AgentGroupLocalHomeImpl;
import com.syratec.cc.interfaces.impl.AniGroupLocalHomeImpl;
import com.syratec.cc.interfaces.impl.AutoRuleLocalHomeImpl;
import com.syratec.cc.interfaces.impl.CAVGroupLocalHomeImpl;
import com.syratec.cc.interfaces.impl.CAVLocalHomeImpl;
import com.syratec.cc.interfaces.impl.CRMFieldRestrictionLocalHomeImpl;
import com.syratec.cc.interfaces.impl.CRMRestrictionRelationLocalHomeImpl;
import com.syratec.cc.interfaces.impl.CampaignAccumulativeStatsLocalHomeImpl;
import com.syratec.cc.interfaces.impl.ConnectorLocalHomeImpl;
import com.syratec.cc.interfaces.impl.CustomResourceLocalHomeImpl;
import com.syratec.cc.interfaces.impl.CustomerSettingsLocalHomeImpl;
import com.syratec.cc.interfaces.impl.DialProfileLocalHomeImpl;
import com.syratec.cc.interfaces.impl.DialingRuleLocalHomeImpl;
import com.syratec.cc.interfaces.impl.DispositionCCFLocalHomeImpl;
import com.syratec.cc.interfaces.impl.DomainBlacklistedPasswordLocalHomeImpl;
import com.syratec.cc.interfaces.impl.DomainSettingsLocalHomeImpl;
import com.syratec.cc.interfaces.impl.FTPDestinationLocalHomeImpl;
import com.syratec.cc.interfaces.impl.FieldViewLocalHomeImpl;
import com.syratec.cc.interfaces.impl.FileExportPatternLocalHome;
import com.syratec.cc.interfaces.impl.FileExportPatternLocalHomeImpl;
import com.syratec.cc.interfaces.impl.FileExportRuleLocalHomeImpl;
import com.syratec.cc.interfaces.impl.FileExportRuleRunLocalHomeImpl;
import com.syratec.cc.interfaces.impl.FileTransferCredentialsLocalHomeImpl;
import com.syratec.cc.interfaces.impl.IvrScriptLocalHomeImpl;
import com.syratec.cc.interfaces.impl.LocaleLocalHomeImpl;
import com.syratec.cc.interfaces.impl.PDCampaignDispositionAttributeLocalHomeImpl;
import com.syratec.cc.interfaces.impl.PDCampaignLocalHomeImpl;
import com.syratec.cc.interfaces.impl.PDDispositionLocalHomeImpl;
import com.syratec.cc.interfaces.impl.PDEmailLocalHomeImpl;
import com.syratec.cc.interfaces.impl.PDEmailUploadedFileLocalHomeImpl;
import com.syratec.cc.interfaces.impl.PDListLocalHomeImpl;
import com.syratec.cc.interfaces.impl.PDListStateLocalHomeImpl;
import com.syratec.cc.interfaces.impl.PDQuestionLocalHomeImpl;
import com.syratec.cc.interfaces.impl.PromptLocalHomeImpl;
import com.syratec.cc.interfaces.impl.ReasonCodeLocalHomeImpl;
import com.syratec.cc.interfaces.impl.SccUserSettingsLocalHomeImpl;
import com.syratec.cc.interfaces.impl.SecurityKeyLocalHomeImpl;
import com.syratec.cc.interfaces.impl.SkillGroupLocalHomeImpl;
import com.syratec.cc.interfaces.impl.SpeedDialLocalHomeImpl;
import com.syratec.cc.interfaces.impl.SsoIdentityProviderLocalHomeImpl;
import com.syratec.cc.interfaces.impl.TextKeyLocalHomeImpl;
import com.syratec.cc.interfaces.impl.TranslationLocalHomeImpl;
import com.syratec.cc.interfaces.impl.TrustedIPListLocalHomeImpl;
import com.syratec.cc.interfaces.impl.TtsPromptLocalHomeImpl;
import com.syratec.cc.interfaces.impl.UserGroupLocalHomeImpl;
import com.syratec.cc.interfaces.impl.UserGroupPromptLocalHomeImpl;
import com.syratec.cc.interfaces.impl.UserProfileLocalHomeImpl;
import com.syratec.datamodel.EntityHome;
import com.syratec.datamodel.EntityLocal;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;
import com.syratec.inf.interfaces.AppAuxEntityLocalHome;
import com.syratec.inf.interfaces.AppScheduleLocalHome;
import com.syratec.inf.interfaces.AppTaskLocalHome;
import com.syratec.inf.interfaces.UserLocalHome;
import com.syratec.inf.interfaces.impl.AppAuxEntityLocalHomeImpl;
import com.syratec.inf.interfaces.impl.AppScheduleLocalHomeImpl;
import com.syratec.inf.interfaces.impl.AppTaskLocalHomeImpl;
import com.syratec.inf.interfaces.impl.UserLocalHomeImpl;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * Holds only static members. The abstract modifier and the private constructor together stop any
 * instance from being made, and the private constructor also blocks subclasses declared outside
 * this class.
 */
public abstract class CustomerLocalHomes {

    /**
     * Keyed by home interface class; each value is the util built for that same class. It is
     * filled once during class initialization and wrapped unmodifiable, so put or remove on it
     * throws UnsupportedOperationException. If building it throws, class initialization fails and
     * later uses of this class fail as well. Because the value type is a wildcard, readers must
     * cast a value back to a concrete LocalHomeUtil before calling typed methods on it, as
     * getLocalHome and the overlapping-map methods do.
     */
    private static final Map<Class<? extends EntityHome<? extends Serializable>>, LocalHomeUtil<? extends Serializable, ? extends EntityHome<? extends Serializable>>>
            LOCAL_HOME_UTILS = Collections.unmodifiableMap(createLocalHomeUtils());

    /**
     * Not called anywhere in this class; being private, it stops construction from outside.
     */
    private CustomerLocalHomes() {
    }

    @SuppressWarnings("unchecked")
    private static <I extends Serializable, T extends EntityHome<I>> Map<Class<T>, LocalHomeUtil<I, T>> createLocalHomeUtils() {
        // Collectors.toMap rejects duplicate keys, so listing the same interface twice throws
        // IllegalStateException during class initialization. An interface left out of this list
        // has no util, and every method below that looks it up gets null and throws
        // NullPointerException. Adding a getter for a new home therefore also needs its interface
        // here. The order of the list has no effect on lookups, because the collector builds a
        // hash-based map.
        return Arrays.<Class<T>>asList(
                (Class<T>) AgentGroupLocalHome.class,
                (Class<T>) AniGroupLocalHome.class,
                (Class<T>) AppAuxEntityLocalHome.class,
                (Class<T>) AppScheduleLocalHome.class,
                (Class<T>) AppTaskLocalHome.class,
                (Class<T>) AutoRuleLocalHome.class,
                (Class<T>) CampaignAccumulativeStatsLocalHome.class,
                (Class<T>) CAVGroupLocalHome.class,
                (Class<T>) CAVLocalHome.class,
                (Class<T>) ConnectorLocalHome.class,
                (Class<T>) CRMFieldRestrictionLocalHome.class,
                (Class<T>) CRMRestrictionRelationLocalHome.class,
                (Class<T>) CustomerSettingsLocalHome.class,
                (Class<T>) CustomResourceLocalHome.class,
                (Class<T>) DialingRuleLocalHome.class,
                (Class<T>) DialProfileLocalHome.class,
                (Class<T>) DispositionCCFLocalHome.class,
                (Class<T>) DomainBlacklistedPasswordLocalHome.class,
                (Class<T>) DomainSettingsLocalHome.class,
                (Class<T>) FieldViewLocalHome.class,
                (Class<T>) FileExportPatternLocalHome.class,
                (Class<T>) FileExportRuleLocalHome.class,
                (Class<T>) FileExportRuleRunLocalHome.class,
                (Class<T>) FileTransferCredentialsLocalHome.class,
                (Class<T>) FTPDestinationLocalHome.class,
                (Class<T>) IvrScriptLocalHome.class,
                (Class<T>) LocaleLocalHome.class,
                (Class<T>) PDCampaignDispositionAttributeLocalHome.class,
                (Class<T>) PDCampaignLocalHome.class,
                (Class<T>) PDDispositionLocalHome.class,
                (Class<T>) PDEmailLocalHome.class,
                (Class<T>) PDEmailUploadedFileLocalHome.class,
                (Class<T>) PDListLocalHome.class,
                (Class<T>) PDListStateLocalHome.class,
                (Class<T>) PDQuestionLocalHome.class,
                (Class<T>) PromptLocalHome.class,
                (Class<T>) ReasonCodeLocalHome.class,
                (Class<T>) SccUserSettingsLocalHome.class,
                (Class<T>) SecurityKeyLocalHome.class,
                (Class<T>) SkillGroupLocalHome.class,
                (Class<T>) SpeedDialLocalHome.class,
                (Class<T>) SsoIdentityProviderLocalHome.class,
                (Class<T>) TextKeyLocalHome.class,
                (Class<T>) TranslationLocalHome.class,
                (Class<T>) TrustedIPListLocalHome.class,
                (Class<T>) TtsPromptLocalHome.class,
                (Class<T>) UserGroupLocalHome.class,
                (Class<T>) UserGroupPromptLocalHome.class,
                (Class<T>) UserLocalHome.class,
                (Class<T>) UserProfileLocalHome.class
        ).stream()
                .collect(Collectors.toMap(
                        Function.identity(),
                        LocalHomeUtil::new
                ));
    }

    /**
     * Asks every util in the map, one per listed interface, to clear its overlapping map. The
     * calls follow the map's iteration order, not the list order. An exception from one util ends
     * the forEach, so utils not yet reached are left as they were.
     */
    public static void clearOverlappingMap() {
        LOCAL_HOME_UTILS.values().forEach(LocalHomeUtil::clearOverlappingMap);
    }

    /**
     * Clears the overlapping map of just the util for homeClass. homeClass must be one of the
     * interfaces listed in createLocalHomeUtils; for any other class get returns null and the call
     * throws NullPointerException.
     */
    @SuppressWarnings("unchecked")
    public static void clearOverlappingMap(@NotNull Class<? extends EntityHome<? extends Serializable>> homeClass) {
        // The utils of all other interfaces keep their overlapping maps untouched.
        LOCAL_HOME_UTILS.get(homeClass).clearOverlappingMap();
    }

    /**
     * Passes home and partitionId to the util chosen by homeClass and returns that util's result,
     * cast to T. homeClass must be a listed interface. For any other class the map yields null,
     * Class.cast lets null through, and the method call then throws NullPointerException.
     */
    @SuppressWarnings("unchecked")
    public static <T extends EntityHome<? extends Serializable>> T addToOverlappingMap(T home, @NotNull Class<T> homeClass, Long partitionId) {
        // LocalHomeUtil.class.cast only checks that the value is some LocalHomeUtil, which every
        // map value is, and yields the raw type so the call accepts a T. The outer cast to T is
        // unchecked and erased, so a wrongly typed result would only show up where the caller uses
        // it.
        return (T) LocalHomeUtil.class.cast(LOCAL_HOME_UTILS.get(homeClass))
                .addToOverlappingMap(home, partitionId);
    }

    /**
     * The removal counterpart of addToOverlappingMap. It selects the util by homeClass, passes
     * only partitionId, and returns the util's result cast to T with no runtime check. It has the
     * same precondition on homeClass and throws the same NullPointerException for an unlisted
     * interface.
     */
    @SuppressWarnings("unchecked")
    public static <T extends EntityHome<? extends Serializable>> T removeFromOverlappingMap(@NotNull Class<T> homeClass, Long partitionId) {
        return (T) LocalHomeUtil.class.cast(LOCAL_HOME_UTILS.get(homeClass))
                .removeFromOverlappingMap(partitionId);
    }

    /**
     * Each typed getter below follows one pattern: it names the implementation class and interface
     * of one home and passes the caller's partitionId through unchanged to getLocalHome. The
     * interface argument selects the util from the map. The generic bounds of getLocalHome make
     * the compiler reject an implementation class whose id type differs from the interface's. Each
     * getter's interface appears in the list in createLocalHomeUtils, so its lookup finds a util.
     */
    public static UserGroupLocalHome getUserGroupHome(Long partitionId) {
        return getLocalHome(UserGroupLocalHomeImpl.class, UserGroupLocalHome.class, partitionId);
    }

    public static UserProfileLocalHome getUserProfileHome(Long partitionId) {
        return getLocalHome(UserProfileLocalHomeImpl.class, UserProfileLocalHome.class, partitionId);
    }

    /**
     * UserLocalHome and its implementation come from the inf interfaces package rather than cc,
     * but they use the same map and util as the cc homes.
     */
    public static UserLocalHome getUserHome(Long partitionId) {
        return getLocalHome(UserLocalHomeImpl.class, UserLocalHome.class, partitionId);
    }

    /**
     * The three App homes that follow also come from the inf package, like UserLocalHome.
     */
    public static AppAuxEntityLocalHome getAppAuxEntityHome(Long partitionId) {
        return getLocalHome(AppAuxEntityLocalHomeImpl.class, AppAuxEntityLocalHome.class, partitionId);
    }

    public static AppTaskLocalHome getAppTaskHome(Long partitionId) {
        return getLocalHome(AppTaskLocalHomeImpl.class, AppTaskLocalHome.class, partitionId);
    }

    public static AppScheduleLocalHome getAppScheduleHome(Long partitionId) {
        return getLocalHome(AppScheduleLocalHomeImpl.class, AppScheduleLocalHome.class, partitionId);
    }

    public static TranslationLocalHome getTranslationHome(Long partitionId) {
        return getLocalHome(TranslationLocalHomeImpl.class, TranslationLocalHome.class, partitionId);
    }

    public static TextKeyLocalHome getTextKeyHome(Long partitionId) {
        return getLocalHome(TextKeyLocalHomeImpl.class, TextKeyLocalHome.class, partitionId);
    }

    public static SkillGroupLocalHome getSkillGroupHome(Long partitionId) {
        return getLocalHome(SkillGroupLocalHomeImpl.class, SkillGroupLocalHome.class, partitionId);
    }

    public static ReasonCodeLocalHome getReasonCodeHome(Long partitionId) {
        return getLocalHome(ReasonCodeLocalHomeImpl.class, ReasonCodeLocalHome.class, partitionId);
    }

    public static PDQuestionLocalHome getPDQuestionHome(Long partitionId) {
        return getLocalHome(PDQuestionLocalHomeImpl.class, PDQuestionLocalHome.class, partitionId);
    }

    public static CAVLocalHome getCAVHome(Long partitionId) {
        return getLocalHome(CAVLocalHomeImpl.class, CAVLocalHome.class, partitionId);
    }

    public static TrustedIPListLocalHome getTrustedIPListHome(Long partitionId) {
        return getLocalHome(TrustedIPListLocalHomeImpl.class, TrustedIPListLocalHome.class, partitionId);
    }

    public static PDCampaignLocalHome getPDCampaignHome(Long partitionId) {
        return getLocalHome(PDCampaignLocalHomeImpl.class, PDCampaignLocalHome.class, partitionId);
    }

    public static CRMRestrictionRelationLocalHome getCRMRestrictionRelationHome(Long partitionId) {
        return getLocalHome(CRMRestrictionRelationLocalHomeImpl.class, CRMRestrictionRelationLocalHome.class, partitionId);
    }

    public static FieldViewLocalHome getFieldViewHome(Long partitionId) {
        return getLocalHome(FieldViewLocalHomeImpl.class, FieldViewLocalHome.class, partitionId);
    }

    public static CustomerSettingsLocalHome getCustomerSettingsHome(Long partitionId) {
        return getLocalHome(CustomerSettingsLocalHomeImpl.class, CustomerSettingsLocalHome.class, partitionId);
    }

    public static IvrScriptLocalHome getIvrScriptHome(Long partitionId) {
        return getLocalHome(IvrScriptLocalHomeImpl.class, IvrScriptLocalHome.class, partitionId);
    }

    public static PDListLocalHome getPDListHome(Long partitionId) {
        return getLocalHome(PDListLocalHomeImpl.class, PDListLocalHome.class, partitionId);
    }

    public static SecurityKeyLocalHome getSecurityKeyHome(Long partitionId) {
        return getLocalHome(SecurityKeyLocalHomeImpl.class, SecurityKeyLocalHome.class, partitionId);
    }

    public static SccUserSettingsLocalHome getSccUserSettingsHome(Long partitionId) {
        return getLocalHome(SccUserSettingsLocalHomeImpl.class, SccUserSettingsLocalHome.class, partitionId);
    }

    public static CRMFieldRestrictionLocalHome getCRMFieldRestrictionHome(Long partitionId) {
        return getLocalHome(CRMFieldRestrictionLocalHomeImpl.class, CRMFieldRestrictionLocalHome.class, partitionId);
    }

    public static PDEmailLocalHome getPDEmailHome(Long partitionId) {
        return getLocalHome(PDEmailLocalHomeImpl.class, PDEmailLocalHome.class, partitionId);
    }

    public static DialingRuleLocalHome getDialingRuleHome(Long partitionId) {
        return getLocalHome(DialingRuleLocalHomeImpl.class, DialingRuleLocalHome.class, partitionId);
    }

    public static DispositionCCFLocalHome getDispositionCCFHome(Long partitionId) {
        return getLocalHome(DispositionCCFLocalHomeImpl.class, DispositionCCFLocalHome.class, partitionId);
    }

    public static CAVGroupLocalHome getCAVGroupHome(Long partitionId) {
        return getLocalHome(CAVGroupLocalHomeImpl.class, CAVGroupLocalHome.class, partitionId);
    }

    public static PDListStateLocalHome getPDListStateHome(Long partitionId) {
        return getLocalHome(PDListStateLocalHomeImpl.class, PDListStateLocalHome.class, partitionId);
    }

    public static AgentGroupLocalHome getAgentGroupHome(Long partitionId) {
        return getLocalHome(AgentGroupLocalHomeImpl.class, AgentGroupLocalHome.class, partitionId);
    }

    public static PDEmailUploadedFileLocalHome getPDEmailUploadedFileHome(Long partitionId) {
        return getLocalHome(PDEmailUploadedFileLocalHomeImpl.class, PDEmailUploadedFileLocalHome.class, partitionId);
    }

    public static PDDispositionLocalHome getPDDispositionHome(Long partitionId) {
        return getLocalHome(PDDispositionLocalHomeImpl.class, PDDispositionLocalHome.class, partitionId);
    }

    public static PromptLocalHome getPromptHome(Long partitionId) {
        return getLocalHome(PromptLocalHomeImpl.class, PromptLocalHome.class, partitionId);
    }

    public static DomainSettingsLocalHome getDomainSettingsHome(Long partitionId) {
        return getLocalHome(DomainSettingsLocalHomeImpl.class, DomainSettingsLocalHome.class, partitionId);
    }

    public static CustomResourceLocalHome getCustomResourceHome(Long partitionId) {
        return getLocalHome(CustomResourceLocalHomeImpl.class, CustomResourceLocalHome.class, partitionId);
    }

    public static AniGroupLocalHome getAniGroupHome(Long partitionId) {
        return getLocalHome(AniGroupLocalHomeImpl.class, AniGroupLocalHome.class, partitionId);
    }

    /**
     * FileExportPatternLocalHome is imported from the impl package next to its implementation,
     * unlike the other interfaces, yet it is still a key in the map. This getter and several after
     * it end in LocalHome rather than Home, so callers must use these exact names.
     */
    public static FileExportPatternLocalHome getFileExportPatternLocalHome(Long partitionId) {
        return getLocalHome(FileExportPatternLocalHomeImpl.class, FileExportPatternLocalHome.class, partitionId);
    }

    public static FileExportRuleLocalHome getFileExportRuleLocalHome(Long partitionId) {
        return getLocalHome(FileExportRuleLocalHomeImpl.class, FileExportRuleLocalHome.class, partitionId);
    }

    public static FileExportRuleRunLocalHome getFileExportRuleRunLocalHome(Long partitionId) {
        return getLocalHome(FileExportRuleRunLocalHomeImpl.class, FileExportRuleRunLocalHome.class, partitionId);
    }

    public static FileTransferCredentialsLocalHome getFileTransferCredentialsHome(Long partitionId) {
        return getLocalHome(FileTransferCredentialsLocalHomeImpl.class, FileTransferCredentialsLocalHome.class, partitionId);
    }

    public static FTPDestinationLocalHome getFTPDestinationLocalHome(Long partitionId) {
        return getLocalHome(FTPDestinationLocalHomeImpl.class, FTPDestinationLocalHome.class, partitionId);
    }

    public static CampaignAccumulativeStatsLocalHome getCampaignAccumulativeStatsHome(Long partitionId) {
        return getLocalHome(CampaignAccumulativeStatsLocalHomeImpl.class, CampaignAccumulativeStatsLocalHome.class, partitionId);
    }

    public static DialProfileLocalHome getDialProfileHome(Long partitionId) {
        return getLocalHome(DialProfileLocalHomeImpl.class, DialProfileLocalHome.class, partitionId);
    }

    public static TtsPromptLocalHome getTtsPromptHome(Long partitionId) {
        return getLocalHome(TtsPromptLocalHomeImpl.class, TtsPromptLocalHome.class, partitionId);
    }

    public static ConnectorLocalHome getConnectorHome(Long partitionId) {
        return getLocalHome(ConnectorLocalHomeImpl.class, ConnectorLocalHome.class, partitionId);
    }

    public static SpeedDialLocalHome getSpeedDialHome(Long partitionId) {
        return getLocalHome(SpeedDialLocalHomeImpl.class, SpeedDialLocalHome.class, partitionId);
    }

    public static LocaleLocalHome getLocaleHome(Long partitionId) {
        return getLocalHome(LocaleLocalHomeImpl.class, LocaleLocalHome.class, partitionId);
    }

    public static AutoRuleLocalHome getAutoRuleHome(Long partitionId) {
        return getLocalHome(AutoRuleLocalHomeImpl.class, AutoRuleLocalHome.class, partitionId);
    }

    public static PDCampaignDispositionAttributeLocalHome getPDCampaignDispositionAttributeHome(Long partitionId) {
        return getLocalHome(PDCampaignDispositionAttributeLocalHomeImpl.class, PDCampaignDispositionAttributeLocalHome.class, partitionId);
    }

    public static UserGroupPromptLocalHome getUserGroupPromptHome(Long partitionId) {
        return getLocalHome(UserGroupPromptLocalHomeImpl.class, UserGroupPromptLocalHome.class, partitionId);
    }

    public static SsoIdentityProviderLocalHome getSsoIdentityProviderHome(Long partitionId) {
        return getLocalHome(SsoIdentityProviderLocalHomeImpl.class, SsoIdentityProviderLocalHome.class, partitionId);
    }

    /**
     * Like the other getters, this one neither caches nor checks partitionId itself. What a null
     * partitionId leads to is decided inside the util it reaches.
     */
    public static DomainBlacklistedPasswordLocalHome getDomainBlacklistedPasswordHome(Long partitionId) {
        return getLocalHome(DomainBlacklistedPasswordLocalHomeImpl.class, DomainBlacklistedPasswordLocalHome.class, partitionId);
    }

    /**
     * The common lookup behind all typed getters. It takes the util for homeClass from the map,
     * casts it back from the wildcard type to LocalHomeUtil<I, T> (unchecked and erased at run
     * time), and returns whatever that util's getLocalHome yields for implClass, homeClass and
     * partitionId. The type parameters tie implClass to homeClass: T's EntityHome argument and M's
     * last type argument must both be I, and O and L must agree with M, so a getter that pairs
     * mismatched classes does not compile. A homeClass missing from the map makes get return null
     * and the call throw NullPointerException.
     */
    @SuppressWarnings("unchecked")
    private static <I extends Serializable,
            T extends EntityHome<I>,
            P,
            M extends EntityHomeObject<P, O, L, I>,
            O extends EntityLocal<I>,
            L extends EntityLocalObject<P, O, I>> T getLocalHome(Class<M> implClass, Class<T> homeClass, Long partitionId) {
        // the map holds for each home class the util made for that class
        return ((LocalHomeUtil<I, T>) LOCAL_HOME_UTILS.get(homeClass)).getLocalHome(implClass, homeClass, partitionId);
    }
}
