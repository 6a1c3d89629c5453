/*
 * Holds what a client of an external TTS/ASR service needs for one call: the service, the call,
 * its IVR leg, an RTP leg created from the call, an executor, a logger prefixed with the log id,
 * and the license manager. Subclasses choose the channel type C and state type S. They store the
 * channel once it is opened and move through states with setState, which logs each transition. A
 * license is taken from the manager by acquireAsrLicense or acquireTtsLicense and handed back by
 * releaseLicense, which clears the field so that a second release does nothing.
 */
package com.syratec.cc.app.ui;

import com.syratec.cc.app.AppTCall;
import com.syratec.cc.spi.tts.TtsAsrLicenseManager;
import com.syratec.cc.utils.PrefixLoggerFactory;
import com.syratec.tts.interfaces.TtsClientService;
import com.syratec.tts.interfaces.TtsException;

import java.util.concurrent.Executor;

import org.slf4j.Logger;

/**
 * Parent class for Third Party services clients
 *
 */
public abstract class ThirdPartyServiceClient<C, S> {
    private final TtsClientService ttsService;
    private final Long domainID;
    private final AppTCall tCall;
    private final IvrMediaLeg ivrLeg;
    private final RtpMediaLeg rtpLeg;
    private final Executor executor;
    private final Logger log;
    private final String logID;
    private final TtsAsrLicenseManager ttsAsrLicenseManager;

    private C channel;
    /** state of client */
    private S state = null;

    /** license needed for asr/tts work */
    private TtsAsrLicenseManager.LicenseType license;

    /**
     * @param ttsService third party service
     * @param tCall underlying AppTCall.
     */
    protected ThirdPartyServiceClient(
            Long domainID,
            TtsClientService ttsService,
            AppTCall tCall,
            IvrMediaLeg ivrLeg,
            Executor executor,
            String logID,
            TtsAsrLicenseManager ttsAsrLicenseManager) {

        this.domainID = domainID;
        this.ivrLeg = ivrLeg;
        this.ttsService = ttsService;
        this.tCall = tCall;
        // The RTP leg is created from the call during construction, so each client has its own leg
        // from the start; subclasses give it back through releaseRtpLeg.
        this.rtpLeg = tCall.createRtpLeg();
        this.executor = executor;
        this.logID = logID;

        // getClass() yields the runtime subclass, so log lines carry the concrete client's name
        // and are prefixed with logID.
        this.log = PrefixLoggerFactory.getLogger(getClass().getName(), logID);
        this.ttsAsrLicenseManager = ttsAsrLicenseManager;
    }

    protected Logger getLog() {
        return log;
    }

    protected Long getDomainID() {
        return domainID;
    }

    protected TtsClientService getTTSService() {
        return ttsService;
    }

    protected void setChannel(C channel) {
        this.channel = channel;
    }

    protected String getLogID() {
        return logID;
    }

    protected AppTCall getAppTCall() {
        return tCall;
    }

    protected IvrMediaLeg getIvrLeg() {
        return ivrLeg;
    }

    protected RtpMediaLeg getRtpLeg() {
        return rtpLeg;
    }

    protected void releaseRtpLeg() {
        rtpLeg.release();
    }

    protected C getChannel() {
        return channel;
    }

    protected Executor getExecutor() {
        return executor;
    }

    protected S getState() {
        return state;
    }

    protected void setState(S next) {
        // On the first call the state is null, so the line reads " - set initial state -->X";
        // after that it reads like " - A-->B".
        String op = (state == null) ? "set initial state -->" : (state + "-->");
        log.info(" - {}{}", op, next);
        state = next;
    }

    public TtsAsrLicenseManager.LicenseType getLicense() {
        return license;
    }

    public void setLicense(TtsAsrLicenseManager.LicenseType license) {
        this.license = license;
    }

    public void releaseLicense() {
        // The null check lets release be called on paths where nothing was acquired, or where it
        // was already released.
        if (getLicense() != null) {
            this.ttsAsrLicenseManager.releaseLicense(getLicense(), getLogID());
            setLicense(null);
        }
    }

    public void acquireAsrLicense() throws TtsException {
        // Stores whatever the manager returns, replacing any license already held in the field;
        // acquireTtsLicense does the same.
        this.license = this.ttsAsrLicenseManager.acquireAsrLicense(getLogID());
    }

    public TtsAsrLicenseManager getTtsAsrLicenseManager() {
        return ttsAsrLicenseManager;
    }
    
    public void acquireTtsLicense() throws TtsException {
        this.license = this.ttsAsrLicenseManager.acquireTtsLicense(getLogID());
    }
}
