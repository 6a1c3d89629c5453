/*
 * Implements the IVR execution environment on top of one CallCenterService. Almost every getter
 * reaches through that service on each call and caches nothing, so the results follow whatever the
 * service returns at that moment. The one exception is the static TTS provider, which is built
 * once in the constructor.
 */
package com.syratec.ivr.common;

import com.syratec.cc.acd.CCACDManager;
import com.syratec.cc.auth.AuthMediator;
import com.syratec.cc.campaign.CCCampaignController;
import com.syratec.cc.cm.CallManagerImpl;
import com.syratec.cc.cm.ConferenceController;
import com.syratec.cc.conf.CCConfigurationManager;
import com.syratec.cc.crm.CCCrmManager;
import com.syratec.cc.greeting.GreetingManager;
import com.syratec.cc.interfaces.IvrResourceException;
import com.syratec.cc.prompt.PromptSupport;
import com.syratec.cc.rec.CCRecordingManager;
import com.syratec.cc.spi.CCObjectsCache;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.cc.ssl.CCCertificateManager;
import com.syratec.cc.vm.CCVoicemailManager;
import com.syratec.datamodel.RecordingTable;
import com.syratec.helper.Function;
import com.syratec.inf.SecureValue;
import com.syratec.inf.interfaces.CRMTable;
import com.syratec.inf.interfaces.StatsManager;
import com.syratec.inf.interfaces.TtsVoiceValue;
import com.syratec.ivr.common.media.StaticTts;
import com.syratec.ivr.modules.httpclient.api.factory.ApiHttpClientLoaner;
import com.syratec.tts.interfaces.TtsException;

import java.util.Map;

import org.mrcp4j.message.header.MrcpHeaderName;

public class IvrExecutionEnvImpl implements IvrExecutionEnv {
    /**
     * The only source of data for every getter; it is set once and never replaced.
     */
    private final CallCenterService ccs;
    private final Function<SecureValue, String, TtsException> staticTtsProvider;

    public IvrExecutionEnvImpl(CallCenterService ccs) {
        this.ccs = ccs;
        // The lambda captures the service, so each call looks up a static TTS file name through
        // the same service object; because it is built once, getStaticTtsProvider returns the same
        // instance every time.
        this.staticTtsProvider = (SecureValue xml) -> StaticTts.getFileNameIfExists(xml, ccs);
    }

    @Override
    public Map<String, TtsVoiceValue> getDefaultVoices() {
        // Goes through the configuration manager's TTS voice settings on every call rather than
        // keeping a copy.
        return ccs.getConfigManager().getTtsVoices().getDefaultVoices();
    }

    @Override
    public CCObjectsCache getObjectCache() {
        // Reaches the cache through the objects manager.
        return ccs.getObjectsManager().getCache();
    }

    @Override
    public CRMTable getCRMTable() {
        return ccs.getCRMTable();
    }

    @Override
    public CCCertificateManager getCertificateManager() {
        return ccs.getCertificateManager();
    }

    @Override
    public CCRecordingManager getRecordingManager() {
        return ccs.getRecordingManager();
    }

    @Override
    public GreetingManager getGreetingManager() {
        return ccs.getGreetingManager();
    }

    /**
     * Narrows the interface's IvrConfigurationEnv return type to CCConfigurationManager, so
     * callers holding this class get the fuller type.
     */
    @Override
    public CCConfigurationManager getConfigEnv() {
        return ccs.getConfigManager();
    }

    @Override
    public PromptSupport getPromptSupport() {
        return ccs.getPromptManager();
    }

    @Override
    public CCACDManager getACDManager() {
        return ccs.getACDManager();
    }

    @Override
    public StatsManager getStatsManager() {
        return ccs.getStatsManager();
    }

    @Override
    public CCVoicemailManager getVoicemailManager() {
        return ccs.getVoicemailManager();
    }

    @Override
    public CCCampaignController getCampaignController() {
        return ccs.getCampaignController();
    }

    @Override
    public CallManagerImpl getCallManager() {
        return ccs.getCallManager();
    }

    @Override
    public RecordingTable getRecordingTable() {
        // The recording table comes from the service's customer info, not from the recording
        // manager.
        return ccs.getCustomerInfo().getRecordingTable();
    }

    @Override
    public ConferenceController getConferenceController() {
        return ccs.getConferenceController();
    }    
    
    @Override
    public CCCrmManager getCrmManager() {
        return ccs.getCRMManager();
    }

    @Override
    public Long getDomainId() {
        return ccs.getDomainId();
    }    

    @Override
    public Long getPartitionId() {
        return ccs.getPartitionId();
    }
    
    @Override
    public Map<MrcpHeaderName, String> getDefaultMrcpHeaders() {
        // Default MRCP headers are read from the domain-level defaults held by the service.
        return ccs.getDomainDefaultMrcpHeaders().getDefaultMrcpHeaders();
    }

    @Override
    public AuthMediator getAuthMediator() {
        return ccs.getAuthMediator();
    }

    @Override
    public Function<SecureValue, String, TtsException> getStaticTtsProvider() {
        return this.staticTtsProvider;
    }

    @Override
    public ApiHttpClientLoaner getHttpClientLoaner() {
        // Returns whatever loaner the service holds, which may be shared with other users of that
        // service.
        return ccs.getIvrHttpClientLoaner();
    }

    @Override
    public String getDynamicUrlForIvrResource(String resourceName) throws IvrResourceException {
        // The name is first turned into an id through the object cache's IVR resource table, and
        // only that id is passed to the resource manager.
        final Long resourceId = getObjectCache().getIvrResources().findIdByName(resourceName);
        // The id from the cache is passed as it is, with no null check in between, and any
        // IvrResourceException from the manager reaches the caller.
        return ccs.getIvrResourceManager().getIvrResourceUrl(resourceId);
    }
}
