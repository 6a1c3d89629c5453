package com.syratec.cc.spi;
import com.syratec.aop.UIClientLogger;
import com.syratec.cc.conf.auth.AuthProfileValue;
import com.syratec.cc.conf.auth.validation.error.AuthProfileValidationException;
import com.syratec.cc.interfaces.AccessDeniedException;
import com.syratec.cc.interfaces.CCAdminSession;
import com.syratec.cc.interfaces.CCUtils;
import com.syratec.cc.interfaces.DomainFtpValue;
import com.syratec.cc.interfaces.DomainVM2EmailValue;
import com.syratec.cc.interfaces.EntityId;
import com.syratec.cc.interfaces.HttpResponseException;
import com.syratec.cc.interfaces.InvalidIconException;
import com.syratec.cc.interfaces.IvrDebugRequestParams;
import com.syratec.cc.interfaces.IvrScheduleValidationResult;
import com.syratec.cc.interfaces.IvrScriptIconValue;
import com.syratec.cc.interfaces.IvrScriptLightValue;
import com.syratec.cc.interfaces.IvrScriptValue;
import com.syratec.cc.interfaces.ObjectDoesNotExistException;
import com.syratec.cc.interfaces.ObjectOwnershipValue;
import com.syratec.cc.interfaces.OwnershipException;
import com.syratec.cc.interfaces.RecordingFileNameItem;
import com.syratec.cc.interfaces.ServerUnavailableException;
import com.syratec.cc.ssl.CertificateManagerException;
import com.syratec.cc.ssl.UnsupportedCertificateException;
import com.syratec.inf.fileTransfer.common.FTCreateConnectionException;
import com.syratec.inf.fileTransfer.common.FTCredentialException;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.common.FTException;
import com.syratec.inf.interfaces.IvrRestoreCallback;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.ivr.backup.IvrBackupException;
import com.syratec.ivr.backup.IvrRestoreException;
import com.syratec.ivr.common.ScriptException;
import com.syratec.ivr.scheduler.ScheduleEntry;
import com.syratec.ivr.variables.Variable;
import java.io.IOException;
import java.rmi.RemoteException;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.naming.NoPermissionException;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class CCAdminSessionImpl extends CCUserSessionImpl implements CCAdminSession {
    private static final int ICON_WIDTH = 32;
    private static final int ICON_HEIGHT = 32;
    private static final int ICON_SMALL_WIDTH = 24;
    private static final int ICON_SMALL_HEIGHT = 24;
    private static final int ICON_LARGE_WIDTH = 48;
    private static final int ICON_LARGE_HEIGHT = 48;
    private static final String SMALL_ICON_DESC = "small Icon";
    private static final String MEDIUM_ICON_DESC = "medium Icon";
    private static final String LARGE_ICON_DESC = "large Icon";

    // Join point descriptors used by the UIClientLogger aspect
    private static JoinPoint.StaticPart ajc$tjp_171;
    private static JoinPoint.StaticPart ajc$tjp_172;
    private static JoinPoint.StaticPart ajc$tjp_173;
    private static JoinPoint.StaticPart ajc$tjp_174;
    private static JoinPoint.StaticPart ajc$tjp_175;
    private static JoinPoint.StaticPart ajc$tjp_176;
    private static JoinPoint.StaticPart ajc$tjp_177;
    private static JoinPoint.StaticPart ajc$tjp_178;
    private static JoinPoint.StaticPart ajc$tjp_179;
    private static JoinPoint.StaticPart ajc$tjp_180;
    private static JoinPoint.StaticPart ajc$tjp_181;
    private static JoinPoint.StaticPart ajc$tjp_182;
    private static JoinPoint.StaticPart ajc$tjp_183;
    private static JoinPoint.StaticPart ajc$tjp_184;
    private static JoinPoint.StaticPart ajc$tjp_185;
    private static JoinPoint.StaticPart ajc$tjp_186;
    private static JoinPoint.StaticPart ajc$tjp_187;
    private static JoinPoint.StaticPart ajc$tjp_188;
    private static JoinPoint.StaticPart ajc$tjp_189;
    private static JoinPoint.StaticPart ajc$tjp_190;
    private static JoinPoint.StaticPart ajc$tjp_191;
    private static JoinPoint.StaticPart ajc$tjp_192;
    private static JoinPoint.StaticPart ajc$tjp_193;
    private static JoinPoint.StaticPart ajc$tjp_194;
    private static JoinPoint.StaticPart ajc$tjp_195;
    private static JoinPoint.StaticPart ajc$tjp_196;
    private static JoinPoint.StaticPart ajc$tjp_197;
    private static JoinPoint.StaticPart ajc$tjp_198;
    private static JoinPoint.StaticPart ajc$tjp_199;

    @Override
    public Collection<IvrScriptLightValue> getLightIvrScripts() throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_171, this, this);
        try {
            return (Collection) getLightIvrScripts_aroundBody343$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void saveIvrScript(IvrScriptValue ivrScriptValue)
            throws FinderException, ScriptException, AccessDeniedException {
        JoinPoint point = Factory.makeJP(ajc$tjp_172, this, this, ivrScriptValue);
        try {
            saveIvrScript_aroundBody345$advice(this, ivrScriptValue, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<IvrScriptIconValue> getIvrScriptIcons() throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_173, this, this);
        try {
            return (Collection) getIvrScriptIcons_aroundBody347$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void updateIvrScriptIcon(IvrScriptIconValue iconValue)
            throws FinderException, AccessDeniedException, InvalidIconException {
        JoinPoint point = Factory.makeJP(ajc$tjp_174, this, this, iconValue);
        try {
            updateIvrScriptIcon_aroundBody349$advice(this, iconValue, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    private static void checkIcons(IvrScriptIconValue iconValue) throws InvalidIconException {
        CCUtils.checkIcons(iconValue.getSmallIcon(),
                ICON_SMALL_WIDTH, ICON_SMALL_HEIGHT, SMALL_ICON_DESC);
        CCUtils.checkIcons(iconValue.getMediumIcon(),
                ICON_WIDTH, ICON_HEIGHT, MEDIUM_ICON_DESC);
        CCUtils.checkIcons(iconValue.getLargeIcon(),
                ICON_LARGE_WIDTH, ICON_LARGE_HEIGHT, LARGE_ICON_DESC);
    }

    @Override
    public void removeIvrScriptIcon(Long scriptId)
            throws FinderException, AccessDeniedException {
        JoinPoint point = Factory.makeJP(ajc$tjp_175, this, this, scriptId);
        try {
            removeIvrScriptIcon_aroundBody351$advice(this, scriptId, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public IvrScriptValue getIvrScriptAttributes(Long id) throws FinderException, AccessDeniedException {
        JoinPoint point = Factory.makeJP(ajc$tjp_176, this, this, id);
        try {
            return (IvrScriptValue) getIvrScriptAttributes_aroundBody353$advice(this, id, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<Variable> getIvrScriptVariables(final Long scriptId, final int attribute)
            throws ScriptException, FinderException {
        JoinPoint point = Factory.makeJP(ajc$tjp_177, this, this, scriptId, Conversions.intObject(attribute));
        try {
            return (Collection) getIvrScriptVariables_aroundBody355$advice(this, scriptId, attribute, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public RemoteBlockFile exportIvrScriptToArchive(final String ivrScriptName) throws RemoteException, IvrBackupException,
            AccessDeniedException {
        JoinPoint point = Factory.makeJP(ajc$tjp_178, this, this, ivrScriptName);
        try {
            return (RemoteBlockFile) exportIvrScriptToArchive_aroundBody357$advice(this, ivrScriptName, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    private void checkExportPermission(final String ivrScriptName)
            throws IvrBackupException, AccessDeniedException {
        IvrScriptValue ivrScript = (IvrScriptValue) ccs.getObjectsManager().getCache().getIvrScripts()
                .findByName(ivrScriptName);
        checkExportPermission(ivrScript, new HashSet<String>());

    }

    // Walks nested scripts; checkedScripts keeps each script from being checked twice
    private void checkExportPermission(final IvrScriptValue ivrScript, final Set<String> checkedScripts)
            throws IvrBackupException, AccessDeniedException {
        checkUserCanReadFullIvrScript(ivrScript.getId());
        checkedScripts.add(ivrScript.getName());
        for (IvrScriptLightValue child : ivrScript.getIvrScripts()) {
            if (!checkedScripts.contains(child.getName())) {
                IvrScriptValue childValue = (IvrScriptValue) ccs.getObjectsManager().getCache().getIvrScripts()
                        .findByName(child.getName());
                if (childValue != null) {
                    checkExportPermission(childValue, checkedScripts);
                }
            }
        }
    }

    @Override
    public IvrRestoreCallback importIvrScriptFromArchive(final String fileNamePrefix, final String archiveFilepath)
            throws RemoteException, IvrRestoreException {
        JoinPoint point = Factory.makeJP(ajc$tjp_179, this, this, fileNamePrefix, archiveFilepath);
        try {
            return (IvrRestoreCallback) importIvrScriptFromArchive_aroundBody359$advice(this, fileNamePrefix,
                    archiveFilepath, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public IvrScheduleValidationResult validateIvrScheduleEntries(List<ScheduleEntry> entries)
            throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_180, this, this, entries);
        try {
            return (IvrScheduleValidationResult) validateIvrScheduleEntries_aroundBody361$advice(this, entries, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<ObjectOwnershipValue> getOwnerships() throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_181, this, this);
        try {
            return (Collection) getOwnerships_aroundBody363$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void createOwnership(ObjectOwnershipValue objectOwnershipValue) throws RemoteException, OwnershipException,
            ObjectNotFoundException {
        JoinPoint point = Factory.makeJP(ajc$tjp_182, this, this, objectOwnershipValue);
        try {
            createOwnership_aroundBody365$advice(this, objectOwnershipValue, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void updatePermission(EntityId entityId, int permission)
            throws RemoteException, OwnershipException {
        JoinPoint point = Factory.makeJP(ajc$tjp_183, this, this, entityId, Conversions.intObject(permission));
        try {
            updatePermission_aroundBody367$advice(this, entityId, permission, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void removeOwnership(EntityId entityId) throws RemoteException, OwnershipException {
        JoinPoint point = Factory.makeJP(ajc$tjp_184, this, this, entityId);
        try {
            removeOwnership_aroundBody369$advice(this, entityId, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public String registerIvrDebugRequest(IvrDebugRequestParams params) throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_185, this, this, params);
        try {
            return (String) registerIvrDebugRequest_aroundBody371$advice(this, params, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<AuthProfileValue> getAuthProfiles() throws RemoteException, ServerUnavailableException {
        JoinPoint point = Factory.makeJP(ajc$tjp_186, this, this);
        try {
            return (Collection) getAuthProfiles_aroundBody373$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void updateAuthProfiles(Collection<AuthProfileValue> authProfiles)
            throws RemoteException, AuthProfileValidationException, ObjectDoesNotExistException,
            ServerUnavailableException {
        JoinPoint point = Factory.makeJP(ajc$tjp_187, this, this, authProfiles);
        try {
            updateAuthProfiles_aroundBody375$advice(this, authProfiles, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public String getAuthHeader(Long profileId, int waitTimeoutMillis)
            throws IOException, ObjectDoesNotExistException, ServerUnavailableException,
            GeneralSecurityException, HttpResponseException {
        JoinPoint point = Factory.makeJP(ajc$tjp_188, this, this, profileId, Conversions.intObject(waitTimeoutMillis));
        try {
            return (String) getAuthHeader_aroundBody377$advice(this, profileId, waitTimeoutMillis, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<Certificate> getCustomCertificates() throws CertificateManagerException {
        JoinPoint point = Factory.makeJP(ajc$tjp_189, this, this);
        try {
            return (Collection) getCustomCertificates_aroundBody379$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void setCustomCertificates(Collection<Certificate> certs)
            throws CertificateManagerException, UnsupportedCertificateException {
        JoinPoint point = Factory.makeJP(ajc$tjp_190, this, this, certs);
        try {
            setCustomCertificates_aroundBody381$advice(this, certs, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void setAcceptAllCerts(boolean accept) throws Exception {
        JoinPoint point = Factory.makeJP(ajc$tjp_191, this, this, Conversions.booleanObject(accept));
        try {
            setAcceptAllCerts_aroundBody383$advice(this, accept, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public boolean isAcceptAllCerts() {
        JoinPoint point = Factory.makeJP(ajc$tjp_192, this, this);
        try {
            return Conversions.booleanValue(isAcceptAllCerts_aroundBody385$advice(this, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public DomainFtpValue getDomainValue() {
        JoinPoint point = Factory.makeJP(ajc$tjp_193, this, this);
        try {
            return (DomainFtpValue) getDomainValue_aroundBody387$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void setDomainConfigurationData(final DomainFtpValue dValue) throws RemoteException, NoPermissionException {
        JoinPoint point = Factory.makeJP(ajc$tjp_194, this, this, dValue);
        try {
            setDomainConfigurationData_aroundBody389$advice(this, dValue, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public List<RecordingFileNameItem> getDefaultFilePattern() {
        JoinPoint point = Factory.makeJP(ajc$tjp_195, this, this);
        try {
            return (List) getDefaultFilePattern_aroundBody391$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public boolean testFTConnection(final FTCredentials credential, final String prefix, final String testFilename)
            throws FTCreateConnectionException, FTException, RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_196, this, this, new Object[] {credential, prefix, testFilename});
        try {
            return Conversions.booleanValue(testFTConnection_aroundBody393$advice(this, credential, prefix,
                    testFilename, point, UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    @Deprecated
    public String validateFTConnection(final FTCredentials credential)
            throws RemoteException, FTCreateConnectionException, FTException, FTCredentialException {
        JoinPoint point = Factory.makeJP(ajc$tjp_197, this, this, credential);
        try {
            return (String) validateFTConnection_aroundBody395$advice(this, credential, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void setVM2EmailValue(final DomainVM2EmailValue value) {
        JoinPoint point = Factory.makeJP(ajc$tjp_198, this, this, value);
        try {
            setVM2EmailValue_aroundBody397$advice(this, value, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public DomainVM2EmailValue getVM2EmailValue() {
        JoinPoint point = Factory.makeJP(ajc$tjp_199, this, this);
        try {
            return (DomainVM2EmailValue) getVM2EmailValue_aroundBody399$advice(this, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

}
