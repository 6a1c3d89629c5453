package com.syratec.cc.spi;
import com.syratec.aop.UIClientLogger;
import com.syratec.cc.interfaces.AccessDeniedException;
import com.syratec.cc.interfaces.AdvancedConnectorValue;
import com.syratec.cc.interfaces.CCAdminSession;
import com.syratec.cc.interfaces.ConnectorConfigurationException;
import com.syratec.cc.interfaces.ConnectorLightValue;
import com.syratec.cc.interfaces.ConnectorValue;
import com.syratec.cc.interfaces.IvrScriptValue;
import com.syratec.cc.interfaces.NonFilePromptTypeException;
import com.syratec.cc.interfaces.PromptValue;
import com.syratec.cc.interfaces.ReasonCodeCountLimitException;
import com.syratec.cc.interfaces.ReasonCodeLightValue;
import com.syratec.cc.interfaces.ReasonCodeNameUniquenessException;
import com.syratec.cc.interfaces.ReasonCodeShortcutUniquenessException;
import com.syratec.cc.interfaces.RemovingObjectIsInUseByCampaignDispositionException;
import com.syratec.cc.interfaces.RemovingObjectIsInUseException;
import com.syratec.cc.interfaces.UploadPromptException;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.interfaces.TtsVoiceValue;
import com.syratec.inf.interfaces.UploadFile;
import com.syratec.tts.interfaces.TtsException;
import java.io.FileNotFoundException;
import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

// Each public method runs its body through the UIClientLogger around-advice and reports failures to it.
public class CCAdminSessionImpl extends CCUserSessionImpl implements CCAdminSession {
    private static JoinPoint.StaticPart ajc$tjp_139;
    private static JoinPoint.StaticPart ajc$tjp_140;
    private static JoinPoint.StaticPart ajc$tjp_141;
    private static JoinPoint.StaticPart ajc$tjp_142;
    private static JoinPoint.StaticPart ajc$tjp_143;
    private static JoinPoint.StaticPart ajc$tjp_144;
    private static JoinPoint.StaticPart ajc$tjp_145;
    private static JoinPoint.StaticPart ajc$tjp_146;
    private static JoinPoint.StaticPart ajc$tjp_147;
    private static JoinPoint.StaticPart ajc$tjp_148;
    private static JoinPoint.StaticPart ajc$tjp_149;
    private static JoinPoint.StaticPart ajc$tjp_150;
    private static JoinPoint.StaticPart ajc$tjp_151;
    private static JoinPoint.StaticPart ajc$tjp_152;
    private static JoinPoint.StaticPart ajc$tjp_153;
    private static JoinPoint.StaticPart ajc$tjp_154;
    private static JoinPoint.StaticPart ajc$tjp_155;
    private static JoinPoint.StaticPart ajc$tjp_156;
    private static JoinPoint.StaticPart ajc$tjp_157;
    private static JoinPoint.StaticPart ajc$tjp_158;
    private static JoinPoint.StaticPart ajc$tjp_159;
    private static JoinPoint.StaticPart ajc$tjp_160;
    private static JoinPoint.StaticPart ajc$tjp_161;
    private static JoinPoint.StaticPart ajc$tjp_162;
    private static JoinPoint.StaticPart ajc$tjp_163;
    private static JoinPoint.StaticPart ajc$tjp_164;
    private static JoinPoint.StaticPart ajc$tjp_165;
    private static JoinPoint.StaticPart ajc$tjp_166;
    private static JoinPoint.StaticPart ajc$tjp_167;
    private static JoinPoint.StaticPart ajc$tjp_168;
    private static JoinPoint.StaticPart ajc$tjp_169;
    private static JoinPoint.StaticPart ajc$tjp_170;

    /* Connector administrator */

    @Override
    public Collection<AdvancedConnectorValue> getAdvancedConnectors() {
        JoinPoint point = Factory.makeJP(ajc$tjp_139, this, this);
        try {
            return (Collection) getAdvancedConnectors_aroundBody279$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<ConnectorLightValue> getConnectors() {
        JoinPoint point = Factory.makeJP(ajc$tjp_140, this, this);
        try {
            return (Collection) getConnectors_aroundBody281$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    private static <T> T returnIfNotNull(T object,String msg) throws FinderException {
        if (object == null) {
            throw new FinderException(msg);
        }
        return object;
    }

    @Override
    public ConnectorValue getClassicConnector(long id) throws RemoteException, FinderException {
        JoinPoint point = Factory.makeJP(ajc$tjp_141, this, this, Conversions.longObject(id));
        try {
            return (ConnectorValue) getClassicConnector_aroundBody283$advice(this, id, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public AdvancedConnectorValue getAdvancedConnector(long id) throws RemoteException, FinderException {
        JoinPoint point = Factory.makeJP(ajc$tjp_142, this, this, Conversions.longObject(id));
        try {
            return (AdvancedConnectorValue) getAdvancedConnector_aroundBody285$advice(this, id, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void renameConnector(long id, String name) throws RemoteException, FinderException,
            ConnectorConfigurationException {
        JoinPoint point = Factory.makeJP(ajc$tjp_143, this, this, Conversions.longObject(id), name);
        try {
            renameConnector_aroundBody287$advice(this, id, name, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void removeConnector(String connectorName) throws FinderException,
       RemovingObjectIsInUseException, RemoveException {
        JoinPoint point = Factory.makeJP(ajc$tjp_144, this, this, connectorName);
        try {
            removeConnector_aroundBody289$advice(this, connectorName, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void removeAdvancedConnector(String connectorName) throws FinderException,
        RemovingObjectIsInUseException, RemoveException {
        JoinPoint point = Factory.makeJP(ajc$tjp_145, this, this, connectorName);
        try {
            removeAdvancedConnector_aroundBody291$advice(this, connectorName, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void saveConnector(ConnectorValue connector) throws
            FinderException,ConnectorConfigurationException  {
        JoinPoint point = Factory.makeJP(ajc$tjp_146, this, this, connector);
        try {
            saveConnector_aroundBody293$advice(this, connector, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void saveAdvancedConnector(AdvancedConnectorValue connector) throws
        FinderException,ConnectorConfigurationException  {
        JoinPoint point = Factory.makeJP(ajc$tjp_147, this, this, connector);
        try {
            saveAdvancedConnector_aroundBody295$advice(this, connector, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public AdvancedConnectorValue convertClassicToAdvancedConnector(ConnectorValue connector)throws RemoteException , ConnectorConfigurationException{
        JoinPoint point = Factory.makeJP(ajc$tjp_148, this, this, connector);
        try {
            return (AdvancedConnectorValue) convertClassicToAdvancedConnector_aroundBody297$advice(this, connector,
                    point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public ConnectorValue convertAdvancedToClassicConnector(AdvancedConnectorValue connector,String startingMessage)throws RemoteException , ConnectorConfigurationException{
        JoinPoint point = Factory.makeJP(ajc$tjp_149, this, this, connector, startingMessage);
        try {
            return (ConnectorValue) convertAdvancedToClassicConnector_aroundBody299$advice(this, connector,
                    startingMessage, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void checkWellFormOfAdvancedConnectorSettings(String settings)throws RemoteException , ConnectorConfigurationException{
        JoinPoint point = Factory.makeJP(ajc$tjp_150, this, this, settings);
        try {
            checkWellFormOfAdvancedConnectorSettings_aroundBody301$advice(this, settings, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public boolean getAdvancedConnectorsFeatureStatus()throws RemoteException{
        JoinPoint point = Factory.makeJP(ajc$tjp_151, this, this);
        try {
            return Conversions.booleanValue(getAdvancedConnectorsFeatureStatus_aroundBody303$advice(this, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /* Prompt administrator */

    @Override
    public Collection<PromptValue> getPrompts() {
        JoinPoint point = Factory.makeJP(ajc$tjp_152, this, this);
        try {
            return (Collection) getPrompts_aroundBody305$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void removePrompt(String promptName) throws FinderException,
        RemovingObjectIsInUseException, RemoveException,
        RemovingObjectIsInUseByCampaignDispositionException {
        JoinPoint point = Factory.makeJP(ajc$tjp_153, this, this, promptName);
        try {
            removePrompt_aroundBody307$advice(this, promptName, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void removeOverriddenPrompt(String promptName) throws RemoteException,
        FinderException, RemoveException {
        JoinPoint point = Factory.makeJP(ajc$tjp_154, this, this, promptName);
        try {
            removeOverriddenPrompt_aroundBody309$advice(this, promptName, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void removePrompt(PromptValue value, String language) throws RemoteException,FinderException,
            RemoveException {
        JoinPoint point = Factory.makeJP(ajc$tjp_155, this, this, value, language);
        try {
            removePrompt_aroundBody311$advice(this, value, language, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public UploadFile uploadPrompt(PromptValue prompt, boolean create, String language) 
        throws RemoteException, UploadPromptException {
        Object[] args = new Object[3];
        args[0] = prompt;
        args[1] = Conversions.booleanObject(create);
        args[2] = language;
        JoinPoint point = Factory.makeJP(ajc$tjp_156, this, this, args);
        try {
            return (UploadFile) uploadPrompt_aroundBody313$advice(this, prompt, create, language, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public RemoteBlockFile getPrompt(String promptName, String language) throws FinderException,
        RemoteException, FileNotFoundException, NonFilePromptTypeException {
        JoinPoint point = Factory.makeJP(ajc$tjp_157, this, this, promptName, language);
        try {
            return (RemoteBlockFile) getPrompt_aroundBody315$advice(this, promptName, language, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void savePrompt(PromptValue prompt) throws FinderException {
        JoinPoint point = Factory.makeJP(ajc$tjp_158, this, this, prompt);
        try {
            savePrompt_aroundBody317$advice(this, prompt, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public PromptValue getPromptAttributes(Long id)
        throws FinderException, RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_159, this, this, id);
        try {
            return (PromptValue) getPromptAttributes_aroundBody319$advice(this, id, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /* PstnReasonCode administrator */

    @Override
    public Collection<ReasonCodeLightValue> getReasonCodes() {
        JoinPoint point = Factory.makeJP(ajc$tjp_160, this, this);
        try {
            return (Collection) getReasonCodes_aroundBody321$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public long createReasonCode(ReasonCodeLightValue reasonCode) throws
                     ReasonCodeNameUniquenessException,
                     ReasonCodeShortcutUniquenessException,
                     ReasonCodeCountLimitException,
                     CreateException {
        JoinPoint point = Factory.makeJP(ajc$tjp_161, this, this, reasonCode);
        try {
            return Conversions.longValue(createReasonCode_aroundBody323$advice(this, reasonCode, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void saveReasonCode(ReasonCodeLightValue reasonCode) throws
            ObjectNotFoundException,
            ReasonCodeNameUniquenessException,
            ReasonCodeShortcutUniquenessException,
            ReasonCodeCountLimitException {
        JoinPoint point = Factory.makeJP(ajc$tjp_162, this, this, reasonCode);
        try {
            saveReasonCode_aroundBody325$advice(this, reasonCode, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void removeReasonCode(Long reasonCodeId)     throws
            ObjectNotFoundException,
            RemovingObjectIsInUseException,
            RemoveException {
        JoinPoint point = Factory.makeJP(ajc$tjp_163, this, this, reasonCodeId);
        try {
            removeReasonCode_aroundBody327$advice(this, reasonCodeId, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /* SpeechFile administrator */

    @Override
    public void cancelSpeechCreation(long fileId) throws TtsException {
        JoinPoint point = Factory.makeJP(ajc$tjp_164, this, this, Conversions.longObject(fileId));
        try {
            cancelSpeechCreation_aroundBody329$advice(this, fileId, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public long createSpeech(String ssml) throws RemoteException, TtsException {
        JoinPoint point = Factory.makeJP(ajc$tjp_165, this, this, ssml);
        try {
            return Conversions.longValue(createSpeech_aroundBody331$advice(this, ssml, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public RemoteBlockFile getSpeech(long fileId) throws TtsException {
        JoinPoint point = Factory.makeJP(ajc$tjp_166, this, this, Conversions.longObject(fileId));
        try {
            return (RemoteBlockFile) getSpeech_aroundBody333$advice(this, fileId, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /* Tts administrator */

    @Override
    public Collection<TtsVoiceValue> getTTSVoices() {
        JoinPoint point = Factory.makeJP(ajc$tjp_167, this, this);
        try {
            return (Collection) getTTSVoices_aroundBody335$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /* Ivr Scripts administrator */

    @Override
    public IvrScriptValue createIvrScript(String name,String data)
                                           throws FinderException,CreateException{
        JoinPoint point = Factory.makeJP(ajc$tjp_168, this, this, name, data);
        try {
            return (IvrScriptValue) createIvrScript_aroundBody337$advice(this, name, data, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void removeIvrScript(Long scriptId) throws FinderException,
        RemovingObjectIsInUseException, RemoveException,
        RemovingObjectIsInUseByCampaignDispositionException, AccessDeniedException{
        JoinPoint point = Factory.makeJP(ajc$tjp_169, this, this, scriptId);
        try {
            removeIvrScript_aroundBody339$advice(this, scriptId, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<IvrScriptValue> getIvrScripts(){
        JoinPoint point = Factory.makeJP(ajc$tjp_170, this, this);
        try {
            return (Collection) getIvrScripts_aroundBody341$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }
}
