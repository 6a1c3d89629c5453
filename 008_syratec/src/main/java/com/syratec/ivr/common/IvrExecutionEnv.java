/*
 * Gives IVR execution code one place to reach the call-center services it needs: managers, caches,
 * configuration, TTS voices, MRCP headers, domain and partition ids, the HTTP client loaner and
 * resource URLs. Callers depend on this interface rather than on the service object that backs it.
 */
package com.syratec.ivr.common;

import com.syratec.cc.acd.CCACDManager;
import com.syratec.cc.auth.AuthMediator;
import com.syratec.cc.campaign.CCCampaignController;
import com.syratec.cc.cm.CallManagerImpl;
import com.syratec.cc.cm.ConferenceController;
import com.syratec.cc.crm.CCCrmManager;
import com.syratec.cc.greeting.GreetingManager;
import com.syratec.cc.interfaces.IvrConfigurationEnv;
import com.syratec.cc.interfaces.IvrResourceException;
import com.syratec.cc.prompt.PromptSupport;
import com.syratec.cc.rec.CCRecordingManager;
import com.syratec.cc.spi.CCObjectsCache;
import com.syratec.cc.ssl.CCCertificateManager;
import com.syratec.cc.vm.CCVoicemailManager;
import com.syratec.datamodel.RecordingTable;
import com.syratec.helper.Function;
import com.syratec.inf.SecureValue;
import com.syratec.inf.interfaces.CRMTable;
import com.syratec.inf.interfaces.StatsManager;
import com.syratec.inf.interfaces.TtsVoiceValue;
import com.syratec.ivr.modules.httpclient.api.factory.ApiHttpClientLoaner;
import com.syratec.tts.interfaces.TtsException;

import java.util.Map;

import org.mrcp4j.message.header.MrcpHeaderName;

public interface IvrExecutionEnv {
    /**
     * Keyed by String; what the keys hold is set by the implementation.
     */
    Map<String, TtsVoiceValue> getDefaultVoices();

    CCObjectsCache getObjectCache();

    CRMTable getCRMTable();

    CCCertificateManager getCertificateManager();

    CCRecordingManager getRecordingManager();

    GreetingManager getGreetingManager();

    /**
     * Implementations may narrow this return type, as IvrExecutionEnvImpl returns
     * CCConfigurationManager.
     */
    IvrConfigurationEnv getConfigEnv();

    PromptSupport getPromptSupport();

    CCACDManager getACDManager();

    StatsManager getStatsManager();

    CCVoicemailManager getVoicemailManager();

    CCCampaignController getCampaignController();

    CallManagerImpl getCallManager();

    RecordingTable getRecordingTable();

    ConferenceController getConferenceController();

    CCCrmManager getCrmManager();

    /**
     * Boxed, so an implementation may return null.
     */
    Long getDomainId();

    Map<MrcpHeaderName, String> getDefaultMrcpHeaders();

    Long getPartitionId();

    AuthMediator getAuthMediator();

    /**
     * Each call takes a SecureValue and either yields a String or throws TtsException.
     */
    Function<SecureValue, String, TtsException> getStaticTtsProvider();

	/**
	 * Gives the loaner through which IVR code borrows an HTTP client for asynchronous calls.
	 */
	ApiHttpClientLoaner getHttpClientLoaner();

    /**
     * Resolves a resource by name to a URL and signals failure with IvrResourceException.
     */
    String getDynamicUrlForIvrResource(String resourceName) throws IvrResourceException;
}
