/*
 * Gives code on a core host access to text-to-speech and speech-recognition resources by passing
 * each channel, file and setting call to one TtsProviderImpl2, which startService creates and
 * stopService discards. Channel and file methods first check that the service manager reports this
 * service STARTED and that the provider exists. The Open, OpenRecg and file methods throw
 * TtsException when either check fails, the Close methods silently return, and the numeric getters
 * report 0. JMX operations place test calls that dial a PSTN channel, attach an RTP channel, take
 * a license, open TTS or recognizer channels and bridge them. These tests then wait on a TxMgr
 * transaction that their channel listeners notify, and load tests drive many synthetic sessions on
 * a one-second schedule. A DCCom listener reloads the main and backup TTS hosts when an update
 * names this host's provider.
 */
package com.syratec.tts.impl2;

import com.syratec.cc.spi.CallCenterService;
import com.syratec.cc.spi.tts.TtsAsrLicenseManager;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.dccom.DCComMessageListener;
import com.syratec.dccom.DCComProvider;
import com.syratec.inf.SecureValue;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.DomainLocalHome;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.interfaces.ServiceUtil;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanOperation.ImpactType;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.sat.notifications.ProviderUpdatedMessage;
import com.syratec.service.VccServiceManager;
import com.syratec.service.VccServiceStatus;
import com.syratec.service.annotations.VccService;
import com.syratec.telecom.CallData;
import com.syratec.telecom.ChannelService;
import com.syratec.telecom.PstnChannel;
import com.syratec.telecom.RtpChannel;
import com.syratec.telecom.interfaces.ChannelMode;
import com.syratec.telecom.interfaces.TelecomConstants;
import com.syratec.tts.TestRtpChannel;
import com.syratec.tts.interfaces.RecognizerChannel;
import com.syratec.tts.interfaces.RecognizerChannelListener;
import com.syratec.tts.interfaces.TtsChannel;
import com.syratec.tts.interfaces.TtsChannelListener;
import com.syratec.tts.interfaces.TtsErrorCause;
import com.syratec.tts.interfaces.TtsException;
import com.syratec.tts.interfaces.TtsFileListener;
import com.syratec.tx.Tx;
import com.syratec.tx.TxMgr;
import com.syratec.util.StrUtils;
import com.google.common.annotations.VisibleForTesting;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.FinderException;
import javax.inject.Inject;
import javax.naming.NamingException;

import org.jboss.logging.Logger;
import org.mrcp4j.message.header.MrcpHeaderName;

/**
 * Tts Client Service
 *
 */

@MBean(objectName = TtsClientService.OBJECT_NAME, description = "Tts Client Service " + "provides local (at Core Host) access to TTS resources"
    + " located on TtsService Host")
@VccService(name = TtsClientService.SERVICE_NAME, roles = "core", dependsOn = {"EJB", "ChannelServiceLoader"})
public class TtsClientService implements com.syratec.tts.interfaces.TtsClientService {

	// Key used both for the status lookup in isStarted and for building the JMX object name below.
	public static final String SERVICE_NAME = "TtsClient";
	public static final String OBJECT_NAME = "five9:service=" + SERVICE_NAME;

	@Inject
	private Logger log;

	@Inject
	private VccServiceManager vccServiceManager;

	@Inject
	private DCComProvider dccomProvider;

	// One listener instance is created up front so that stopService removes exactly the object
	// that startService registered.
	private DCComMessageListener dccomListener = new TtsDCComChangeListener();

	// The single provider that all delegation goes through, read and written under this object's
	// monitor. It is null before startService, after stopService, and whenever setProvider
	// installs null.
	private TtsProviderImpl2 prov = null;

	// Set as the last step of startService and cleared first in stopService, so a non-null value
	// means startup ran to completion.
	private Date startTime = null;

	// Opens the transaction around the provider-record reload in the DCCom listener;
	// setJoinableTransactionSupplier can swap it so tests need no container.
	@VisibleForTesting
	private Supplier<Transaction> joinableTransactionSupplier = TransactionUtils::beginJoinableTransaction;
	// Supplies this host's provider id, which is compared against every entry of a
	// ProviderUpdatedMessage.
	@VisibleForTesting
	private Supplier<Long> providerIdSupplier = EJBUtils::getThisProviderId;
	// Loads this host's provider record inside the refresh transaction. Its NamingException or
	// FinderException is caught and logged by the listener.
	@VisibleForTesting
	private EJBSupplier<ProviderLocal> providerSupplier = () -> EJBUtils.getThisHost(false).getProvider();


    // Synchronized so a reader sees the provider last set by startService, stopService or
    // setProvider. Callers copy the result into a local so that their null check and the call that
    // follows use the same reference, even if a stop runs between them.
    private synchronized TtsProviderImpl2 getProvider() {
		return prov;
	}

	@MBeanAttribute(description = "Time when Service was started")
	public synchronized String getStartTime() {
		if (startTime != null) {
			return startTime.toString();
		} else {
			return "<<UNKNOWN>>";
		}
	}

	@MBeanAttribute(description = "Maximum time for " + "Open() methods in milliseconds")
	public int getOpenTimeout() {
		int result = 0;
		TtsProviderImpl2 provider = getProvider();
		if (provider != null) {
			result = provider.getOpenTimeout();
		}
		return result;
	}

	@Override
    @MBeanAttribute
    public void setOpenTimeout(int openTimeout) {
		// Ignored without a provider. This class keeps no copy of the value, so a provider built
		// by a later startService does not receive it.
		TtsProviderImpl2 provider = getProvider();
		if (provider != null) {
			provider.setOpenTimeout(openTimeout);
		}
	}

	@MBeanAttribute(description = "Current number of active Tts Channels")
	public int getCurrentNumberOfTtsChannels() {
		int result = 0;
		TtsProviderImpl2 provider = getProvider();
		if (provider != null) {
			result = provider.getOpenChannelsNumber();
		}
		return result;
	}

	@MBeanAttribute(description = "Total number of successfullly "
	    + "allocated TTS Channels and created TTS Files")
	public int getTotalNumberOfSuccessfulAllocs() {
		int result = 0;
		TtsProviderImpl2 provider = getProvider();
		if (provider != null) {
			result = provider.getTotalNumberOfSuccessfulAllocs();
		}
		return result;
	}

	@MBeanAttribute(description = "Total number of server failed "
	    + "requests to allocate a TTS Channel or create a TTS File")
	public int getTotalNumberOfServerFailedAllocs() {
		int result = 0;
		TtsProviderImpl2 provider = getProvider();
		if (provider != null) {
			result = provider.getTotalNumberOfServerFailedAllocs();
		}
		return result;
	}

	@MBeanAttribute(description = "Total number of rejected "
	    + "requests to allocate a TTS Channel or create a TTS File")
	public int getTotalNumberOfRejectedAllocs() {
		int result = 0;
		TtsProviderImpl2 provider = getProvider();
		if (provider != null) {
			result = provider.getTotalNumberOfRejectedAllocs();
		}
		return result;
	}

	@MBeanAttribute(description = "Total number of timeout'ed "
	    + "requests to allocate a TTS Channel or create a TTS File")
	public int getTotalNumberOfTimedOutAllocs() {
		int result = 0;
		TtsProviderImpl2 provider = getProvider();
		if (provider != null) {
			result = provider.getTotalNumberOfTimedOutAllocs();
		}
		return result;
	}

	@MBeanAttribute(description = "Maximum timeout for " + "connection loss with TTS service (ms)")
    public int getConnectionTimeout() {
		int result = 0;
		TtsProviderImpl2 provider = getProvider();
		if (provider != null) {
			result = provider.getConnectionTimeout();
		}
		return result;
	}

	@MBeanAttribute
    public void setConnectionTimeout(int ConnectionTimeout) {
		TtsProviderImpl2 provider = getProvider();
		if (provider != null) {
			provider.setConnectionTimeout(ConnectionTimeout);
		}
	}



	// Convenience form that passes a null domain id to the provider.
	public void syncDb() {
		syncDb(null);
	}

	public void syncDb(Long domainId) {
		// Does nothing when no provider exists; no exception is raised.
		TtsProviderImpl2 provider = getProvider();
		if (provider != null) {
			provider.syncDb(domainId);
		}
	}

	private boolean isStarted() {
		// Status comes from the service manager, not from prov. The two can disagree around
		// startup and shutdown, which is why the public methods check both.
		return vccServiceManager.getStatus(SERVICE_NAME) == VccServiceStatus.STARTED;
	}

	public TtsChannel Open(Long domainId, RtpChannel rtpChannel, TtsChannelListener listener, boolean paid) throws TtsException {
		// Two separate guards give distinct messages: one for a service not yet STARTED, one for a
		// missing provider.
		if (!isStarted()) {
			throw new TtsException("TtsClientService is not started");
		}

		TtsProviderImpl2 provider = getProvider();
		if (provider == null) {
			throw new TtsException("TtsClientService is not started (internal TtsProvider is not created)");
		}

		return provider.Open(domainId, rtpChannel, listener, paid);
	}

    @Override
    public TtsChannel Open(Long domainId, RtpChannel rtpChannel, boolean paid) throws TtsException {
        if (!isStarted()) {
            throw new TtsException("TtsClientService is not started");
        }

        TtsProviderImpl2 provider = getProvider();
        if (provider == null) {
            throw new TtsException("TtsClientService is not started (internal TtsProvider is not created)");
        }

        return provider.Open(domainId, rtpChannel, paid);
    }

	public void Close(TtsChannel channel) {
		// Close never throws. When the service is stopped or has no provider, the channel is
		// simply not passed on for release.
		if (!isStarted()) {
			return;
		}

		TtsProviderImpl2 provider = getProvider();
		if (provider == null) {
			return;
		}

		provider.Close(channel);
	}

	// ////////////////// Voice Recognizer interface ////////////////
	public RecognizerChannel OpenRecg(Long domainId, RtpChannel rtpChannel, RecognizerChannelListener listener, boolean useSSLeos, boolean paid) throws TtsException {
		// Same two guards as Open. useSSLeos and paid reach the provider unchanged.
		if (!isStarted()) {
			throw new TtsException("TtsClientService is not started");
		}

		TtsProviderImpl2 provider = getProvider();
		if (provider == null) {
			throw new TtsException("TtsClientService is not started (internal TtsProvider is not created)");
		}

		return provider.OpenRecg(domainId, rtpChannel, listener, useSSLeos, paid);
	}

    @Override
    public RecognizerChannel OpenRecg(Long domainId, RtpChannel rtpChannel, boolean useSSLeos, boolean paid) throws TtsException {
        if (!isStarted()) {
            throw new TtsException("TtsClientService is not started");
        }

        TtsProviderImpl2 provider = getProvider();
        if (provider == null) {
            throw new TtsException("TtsClientService is not started (internal TtsProvider is not created)");
        }

        return provider.OpenRecg(domainId, rtpChannel, useSSLeos, paid);
    }

	public void Close(RecognizerChannel channel) {
		// Silent no-op under the same conditions as the TTS Close.
		if (!isStarted()) {
			return;
		}

		TtsProviderImpl2 provider = getProvider();
		if (provider == null) {
			return;
		}

		provider.Close(channel);
	}

	public long Create(Long domainId, String secret_filename) throws TtsException {
		// The returned long is the file id that Generate, CancelFile and getFile take afterwards.
		if (!isStarted()) {
			throw new TtsException("TtsClientService not started");
		}

		TtsProviderImpl2 provider = getProvider();
		if (provider == null) {
			throw new TtsException("Tts Provider is not created");
		}

		return provider.Create(domainId, secret_filename);
	}

	public long Create(Long domainId, RemoteBlockFile fileRef) throws TtsException {
		// Same guards as the filename form; here the target is a RemoteBlockFile reference.
		if (!isStarted()) {
			throw new TtsException("TtsClientService not started");
		}

		TtsProviderImpl2 provider = getProvider();
		if (provider == null) {
			throw new TtsException("Tts Provider is not created");
		}

		return provider.Create(domainId, fileRef);
	}

	public long Create(Long domainId) throws TtsException {
		// Form with no file argument. testPrompt uses it when no filename is supplied.
		if (!isStarted()) {
			throw new TtsException("TtsClientService not started");
		}

		TtsProviderImpl2 provider = getProvider();
		if (provider == null) {
			throw new TtsException("Tts Provider is not created");
		}

		return provider.Create(domainId);
	}

	public void Generate(long fileId, String text2Speech, TtsFileListener ttsFileListener) throws TtsException {
		// The outcome of generation reaches ttsFileListener through OnFileCreated, OnFileError or
		// OnFileCanceled, so callers must not expect the file to be ready when this returns.
		if (!isStarted()) {
			throw new TtsException("TtsClientService not started");
		}

		TtsProviderImpl2 provider = getProvider();
		if (provider == null) {
			throw new TtsException("Tts Provider is not created");
		}

		provider.Generate(fileId, text2Speech, ttsFileListener);
	}

	public void CancelFile(long fileId) throws TtsException {
		// Cancels by the id from Create, behind the same guards.
		if (!isStarted()) {
			throw new TtsException("TtsClientService not started");
		}

		TtsProviderImpl2 provider = getProvider();
		if (provider == null) {
			throw new TtsException("Tts Provider is not created");
		}

		provider.CancelFile(fileId);
	}

	public byte[] getFile(long fileId) throws TtsException {
		// Returns the provider's bytes for fileId; both guards throw rather than return null.
		if (!isStarted()) {
			throw new TtsException("TtsClientService not started");
		}

		TtsProviderImpl2 provider = getProvider();
		if (provider == null) {
			throw new TtsException("Tts Provider is not created");
		}

		return provider.getFile(fileId);
	}

	// Places one live call. It dials a PSTN number, adds an RTP channel, opens a TTS channel under
	// a TTS license, bridges the channels, speaks two prompts with a wait after each, and then
	// tears everything down. The whole run is returned as a text transcript ending in TEST PASSED
	// or TEST FAILED; errors are reported there rather than thrown.
	@MBeanOperation(description = "Make test TTS call", impactType = ImpactType.ACTION)
	public String testCall(@MBeanParameter(name = "domainId", description = "Id "
	    + "of the domain") Long domainId, @MBeanParameter(name = "number", description = "PSTN "
			+ "number to dial, default is 1111111111") String number,
			@MBeanParameter(name = "text2s", description = "Text to speak, if empty, default is used") String text2s) {
		if (!isStarted()) {
			return "Tts Service not started\nTEST FAILED";
		}

		TtsProviderImpl2 provider = getProvider();
		if (provider == null) {
			return "Tts Service was not started properly\nTEST FAILED";
		}

		// Initialization is tried once here. Any Throwable is only logged, and the second isInit
		// check turns a failure into a FAILED message.
		if (!provider.isInit()) {
			try {
				provider.init();
			}
			catch (Throwable ex) {
				log.warn("got an exception", ex);
			}
		}

		if (!provider.isInit()) {
			return "Can't init provider\nTEST FAILED";
		}

		// A fresh TxMgr per test call. Listener callbacks call notifyResponse with the channel id
		// as text, and the waits below look up the transaction under that same key.
		final TxMgr txMgr = new TxMgr("TtsClientService TxMgr");

		// Default number, replaced by any non-empty argument.
		String dial_number = "1111111111";
		if (number != null && number.length() > 0) {
			dial_number = number;
		}

		// The result accumulates a human-readable step log that the JMX caller gets back.
		String result = "Starting test call" + " for domainId=" + domainId;
		log.info(result);
		result += "\n";

		ChannelService cs = null;
		try {
			// The domain record supplies its telephony host, whose channel service provides the
			// PSTN and media channels.
			DomainLocalHome domainLH = LocalHomes.getDomainHome(false);
			DomainLocal domain = domainLH.findById(domainId);

			cs = ServiceUtil.getChannelService(domain.getTelephonyHost().getHost().getName());

			// allocate pstn channel
			String msg = "Allocating PSTN channel";
			log.info(msg);
			result += msg + "\n";

			// The String-typed null local selects the getPstnChannel overload that takes a String.
			String g = null;
			PstnChannel pstn = cs.getPstnChannel(g).channel();
			if (pstn == null) {
				msg = "Can't allocate pstn channel";
				result += msg + "\nTEST FAILED";
				log.info(msg);
				return result;
			}

			// dial out wich connect
			msg = "Dialing on PSTN channel";
			log.info(msg);
			result += msg + "\n";
			String callid = "test_call";
			CallData cdata = pstn.dial(
			    dial_number,
			    "1234567891",
			    true, // inbound
			    -1, // position
			    callid, // ISUP call ID
			    15000); // ring timeout
			// Any non-zero iVal is treated as a dial failure. Only the PSTN channel exists at this
			// point, so only it is released.
			if (cdata.iVal != 0) {
				msg = "pstnChannel.dial() returned: " + cdata.iVal;
				result += msg + "\nTEST FAILED";
				log.info(msg);
				cs.releasePstnChannel(pstn);
				return result;
			}

			// allocate rtp channel
			msg = "Allocating RTP channel";
			log.info(msg);
			result += msg + "\n";
			// The media channel is requested in RTP mode and linked to the PSTN channel just
			// dialed.
			RtpChannel rtp = cs.getMediaChannel(TelecomConstants.emptyCapabilities,
			    pstn,
			    ChannelMode.RTP);
			if (rtp == null) {
				msg = "can't allocate rtp channel";
				result += msg + "\nTEST FAILED";
				log.info(msg);
				cs.releasePstnChannel(pstn);
				return result;
			}

			// allocate tts channel
			msg = "Allocating TTS channel";
			log.info(msg);
			result += msg + "\n";
			TtsChannel ttsCh = null;
			// The license manager comes from the domain's CallCenterService, found by the name
			// derived from domainId.
			CallCenterService ccs = (CallCenterService) vccServiceManager.getService(CallCenterService.getServiceName(domainId));
			TtsAsrLicenseManager licenseManager = ccs.getCallManager().getTtsAsrLicenseManager();
			TtsAsrLicenseManager.LicenseType license;
			try {
				// The license is taken before Open. The catch handles only TtsException and
				// releases the RTP and PSTN channels before returning.
				license = licenseManager.acquireTtsLicense(TtsClientService.class.getName());
				ttsCh = provider.Open(domainId, rtp, null, false);
			}
			catch (TtsException ex) {
				msg = "can't allocate tts channel";
				result += msg + "\nTEST FAILED";
				log.info(msg);
				cs.releaseMediaChannel(rtp);
				cs.releasePstnChannel(pstn);
				return result;
			}
			// Cast to TtsChannelImpl2 to reach id(), which becomes the TxMgr key shared by the
			// listener and the waits.
			final TtsChannelImpl2 ttsCh2 = (TtsChannelImpl2) ttsCh;

			// Both OnSpeakComplete and OnSpeakFailed notify, so either one ends the current wait.
			// Markers and close only log.
			class MyTtsChannelListener implements TtsChannelListener {
				long id;
				MyTtsChannelListener(long id) {
					this.id = id;
				}

				@Override
	            public void OnSpeakComplete() {
					log.debug("OnSpeakComplete for id=" + id);
					txMgr.notifyResponse(Long.toString(id), null);
				}

				@Override
	            public void OnSpeakMarker() {
					log.debug("OnSpeakMarker for id=" + id);
				}

				@Override
	            public void OnSpeakFailed() {
					log.debug("OnSpeakFailed for id=" + id);
					txMgr.notifyResponse(Long.toString(id), null);
				}

				@Override
	            public void OnClosed(int reason) {
					log.debug("OnClosed for id=" + id);
				}
			}

			// Open was given a null listener, so the listener is attached here, before the bridge
			// and the first Speak.
			ttsCh.setListener(new MyTtsChannelListener(ttsCh2.id()));

			// bridge pstn and rtp channels
			msg = "Bridge PSTN channel and RtpChannel";
			log.info(msg);
			result += msg + "\n";
			// A non-zero bridge result is a failure. Teardown then goes in reverse order of
			// acquisition: TTS channel, license, RTP, PSTN.
			if (pstn.bridge(rtp) != 0) {
				msg = "can't bridge rtp and pstn channels";
				result += msg + "\nTEST FAILED";
				log.info(msg);
				provider.Close(ttsCh);
				licenseManager.releaseLicense(license, TtsClientService.class.getName());
				cs.releaseMediaChannel(rtp);
				cs.releasePstnChannel(pstn);
				return result;
			}

			// generate MRCP speak

			String speech = "<?xml version=\"1.0\"?> " + "<speak>"
			    + " <paragraph> <sentence>You have 4 new messages.</sentence> </paragraph> </speak>";
			String speech2 = "<?xml version=\"1.0\"?> " + "<speak>"
			    + " <paragraph> <sentence>Two bee or not two bee - that's the question</sentence> </paragraph> </speak>";

			msg = "execute MRCP SPEAK";
			log.info(msg);
			result += msg + "\n";
			// A non-empty text2s replaces the built-in SSML prompt; the value is wrapped with
			// SecureValue.create(false, ...).
			if (text2s != null && text2s.length() != 0) {
				ttsCh.Speak(SecureValue.create(false, text2s));
			}
			else {
				ttsCh.Speak(SecureValue.create(false, speech));
			}

			// wait for SPEAK COMPLETE/FAILED from channel listener
			msg = "Waiting SPEAK COMPLETE/FAILED, or timeout 30 sec";
			log.info(msg);
			result += msg + "\n";
			// The wait is bounded at 30000 ms. Whether it ended by notification or by timeout is
			// not checked, so the test goes on either way.
			Tx tx = txMgr.getTxInstance(Long.toString(ttsCh2.id()));
			synchronized (tx) {
				tx.waitResponse(30000);
			}

			// generate MRCP speak 2nd time
			msg = "execute MRCP SPEAK 2nd time";
			log.info(msg);
			result += msg + "\n";
			// One-second pause before the second prompt. Interruption is swallowed, so the test
			// still proceeds.
			try {
				Thread.sleep(1000);
			}
			catch (InterruptedException exc) {}
			ttsCh.Speak(SecureValue.create(false, speech2));

			// wait for SPEAK COMPLETE/FAILED from channel listener
			msg = "Waiting SPEAK COMPLETE/FAILED, or timeout 30 sec";
			log.info(msg);
			result += msg + "\n";
			// The transaction is looked up again under the same id for the second wait.
			tx = txMgr.getTxInstance(Long.toString(ttsCh2.id()));
			synchronized (tx) {
				tx.waitResponse(30000);
			}

			// stop tts channel
			msg = "Stopping TTS channel";
			log.info(msg);
			result += msg + "\n";
			// Stop is sent before Close.
			ttsCh.Stop();

			// close tts, rtp, pstn
			msg = "Closing TTS, RTP, PSTN channel";
			log.info(msg);
			result += msg + "\n";
			// Normal teardown in the same order as the bridge-failure path.
			provider.Close(ttsCh);
			licenseManager.releaseLicense(license, TtsClientService.class.getName());
			cs.releaseMediaChannel(rtp);
			cs.releasePstnChannel(pstn);
			// PASSED means no step failed or threw; it does not confirm that either prompt
			// completed rather than timed out.
			result += "TEST PASSED";
		}
		catch (Throwable ex) {
			// Any Throwable, including a failed domain lookup for a null or unknown id, becomes a
			// FAILED transcript with the exception message.
			log.error("Exception getting interface: " + ex.getMessage(), ex);
			result += "Failed, error message=\"" + ex.getMessage() + "\"\n";
			result += "TEST FAILED";
		}

		return result;
	}

	// Recognition test over a live call. It dials, adds RTP, opens a recognizer under an ASR
	// license with long MRCP timeouts, and bridges. It then defines a grammar (the caller's, or a
	// one-word built-in one), runs RECOGNIZE, waits up to 10 s for a result and tears down.
	@MBeanOperation(description = "Make test call recognize", impactType = ImpactType.ACTION)
	public String testCallRecg(
	    @MBeanParameter(name = "domainId", description = "Id of the domain") Long domainId,
	    @MBeanParameter(name = "number", description = "PSTN number to dial, default is 5555550100") String number,
	    @MBeanParameter(name = "grammar", description = "Grammar, if empty, default is used") String grammar,
	    @MBeanParameter(name = "builtinGrammar", description = "Builtin Grammar, not used if empty") String builtinGrammar) {
		if (!isStarted()) {
			return "Tts Service not started\nTEST FAILED";
		}

		TtsProviderImpl2 provider = getProvider();
		if (provider == null) {
			return "Tts Service was not started properly\nTEST FAILED";
		}

		// Same lazy-initialization retry as testCall: errors are logged and then rechecked.
		if (!provider.isInit()) {
			try {
				provider.init();
			}
			catch (Throwable ex) {
				log.warn("got an exception", ex);
			}
		}

		if (!provider.isInit()) {
			return "Can't init provider\nTEST FAILED";
		}

		final TxMgr txMgr = new TxMgr("TtsClientService TxMgr");

		String dial_number = "5555550100";
		if (number != null && number.length() > 0) {
			dial_number = number;
		}

		String result = "Starting test call" + " for domainId=" + domainId;
		log.info(result);
		result += "\n";

		ChannelService cs = null;
		try {
			DomainLocalHome domainLH = LocalHomes.getDomainHome(false);
			DomainLocal domain = domainLH.findById(domainId);

			cs = ServiceUtil.getChannelService(domain.getTelephonyHost().getHost().getName());

			// allocate pstn channel
			String msg = "Allocating PSTN channel";
			log.info(msg);
			result += msg + "\n";
			String g = null;
			PstnChannel pstn = cs.getPstnChannel(g).channel();
			if (pstn == null) {
				msg = "Can't allocate pstn channel";
				result += msg + "\nTEST FAILED";
				log.info(msg);
				return result;
			}

			// dial out wich connect
			msg = "Dialing on PSTN channel";
			log.info(msg);
			result += msg + "\n";
			String callid = "test_call";
			CallData cdata = pstn.dial(dial_number,
			    "1234567891",
			    true, // inbound
			    -1, // position
			    callid, // ISUP call ID
			    15000); // ring timeout
			if (cdata.iVal != 0) {
				msg = "pstnChannel.dial() returned: " + cdata.iVal;
				result += msg + "\nTEST FAILED";
				log.info(msg);
				cs.releasePstnChannel(pstn);
				return result;
			}

			// allocate rtp channel
			msg = "Allocating RTP channel";
			log.info(msg);
			result += msg + "\n";
			RtpChannel rtp = cs.getMediaChannel(TelecomConstants.emptyCapabilities, pstn, ChannelMode.RTP);
			if (rtp == null) {
				msg = "can't allocate rtp channel";
				result += msg + "\nTEST FAILED";
				log.info(msg);
				cs.releasePstnChannel(pstn);
				return result;
			}

			// allocate tts channel
			msg = "Allocating TTS channel";
			log.info(msg);
			result += msg + "\n";
			RecognizerChannel recgCh = null;
			CallCenterService ccs = (CallCenterService) vccServiceManager.getService(CallCenterService.getServiceName(domainId));
			TtsAsrLicenseManager licenseManager = ccs.getCallManager().getTtsAsrLicenseManager();

			TtsAsrLicenseManager.LicenseType license;
			try {
				// An ASR license here, not a TTS license. The paid flag passed to OpenRecg is the
				// literal false.
				license = licenseManager.acquireAsrLicense(TtsClientService.class.getName());
				recgCh = provider.OpenRecg(domainId, rtp, null, false, false);
				Map<MrcpHeaderName, String> headers = new HashMap<MrcpHeaderName, String>();
				// MRCP timeout headers, in milliseconds: 100 s with no input and 600 s overall
				// recognition.
				headers.put(MrcpHeaderName.NO_INPUT_TIMEOUT, "100000");
				headers.put(MrcpHeaderName.RECOGNITION_TIMEOUT, "600000");
				recgCh.setMrcpHeaders(headers);
			}
			catch (TtsException ex) {
				msg = "can't allocate tts channel";
				result += msg + "\nTEST FAILED";
				log.info(msg);
				cs.releaseMediaChannel(rtp);
				cs.releasePstnChannel(pstn);
				return result;
			}

			// Cast to RecognizerChannelImpl to get the id used as the TxMgr key.
			final RecognizerChannelImpl recgCh2 = (RecognizerChannelImpl) recgCh;

			// recgResult is volatile because OnRecognitionComplete writes it on a callback thread
			// and the test thread reads it after the wait. Complete and failed recognition, and
			// speak complete or failed, all notify.
			class MyTtsChannelListener implements TtsChannelListener, RecognizerChannelListener {
				long id;
				volatile SecureValue recgResult = null;
				MyTtsChannelListener(long id) {
					this.id = id;
				}
				@Override
	            public void OnSpeakComplete() {
					log.debug("OnSpeakComplete for id=" + id);
					txMgr.notifyResponse(Long.toString(id), null);
				}
				@Override
	            public void OnSpeakMarker() {
					log.debug("OnSpeakMarker for id=" + id);
				}
				@Override
	            public void OnSpeakFailed() {
					log.debug("OnSpeakFailed for id=" + id);
					txMgr.notifyResponse(Long.toString(id), null);
				}
				@Override
	            public void OnClosed(int reason) {
					log.debug("OnClosed for id=" + id);
				}

				@Override
	            public void OnRecognitionComplete(SecureValue result, String completionCause) {
					log.debug("OnRecognitionComplete for id=" + id + " result=" + result
					    + "\nCompletion-Cause: " + completionCause);
					recgResult = result;
					txMgr.notifyResponse(Long.toString(id), null);
				}

				@Override
	            public void OnRecognitionFailed(String completionCause) {
					log.debug("OnRecognitionFailed for id=" + id + "\nCompletion-Cause: "
					    + completionCause);
					txMgr.notifyResponse(Long.toString(id), null);
				}

				@Override
	            public void OnStartOfTheInput(int inputType) {
					log.debug("OnStartOfTheInput for id=" + id);
				}

			}
			MyTtsChannelListener l = new MyTtsChannelListener(recgCh2.id());

			// The recognizer was opened with a null listener, so the listener is attached here.
			recgCh.setListener(l);

			// bridge pstn and rtp channels
			msg = "Bridge PSTN channel and RtpChannel";
			log.info(msg);
			result += msg + "\n";
			if (pstn.bridge(rtp) != 0) {
				msg = "can't bridge rtp and pstn channels";
				result += msg + "\nTEST FAILED";
				log.info(msg);
				provider.Close(recgCh);
				licenseManager.releaseLicense(license, TtsClientService.class.getName());
				cs.releaseMediaChannel(rtp);
				cs.releasePstnChannel(pstn);
				return result;
			}

			// define grammar for recognizer

			String grammar2 = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\n"
			    + "<grammar version=\"1.0\" xmlns=\"http://www.w3.org/2001/06/grammar\"\n"
			    + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
			    + "xsi:schemaLocation=\"http://www.w3.org/2001/06/grammar\n"
			    + "http://www.w3.org/TR/speech-grammar/grammar.xsd\"\n"
			    + "xml:lang=\"en-US\" mode=\"voice\" root=\"stop\">\n"
			    + "<rule id=\"stop\">\nstop\n</rule>\n</grammar> \n";
			String contentId = "helpgrammar@root-level.store";
			msg = "execute MRCP DEFINE GRAMMAR";
			log.info(msg);
			result += msg + "\n";
			// A blank grammar argument, as judged by StrUtils.isBlank, selects the built-in
			// grammar; otherwise the caller's text is defined under the same content id.
			if (StrUtils.isBlank(grammar)) {
				recgCh.DefineGrammer(contentId, grammar2);
			}
			else {
				recgCh.DefineGrammer(contentId, grammar);
			}

			try {
				// Half-second pause between DEFINE-GRAMMAR and RECOGNIZE; interruption is ignored.
				Thread.sleep(500);
			}
			catch (InterruptedException exc) {}

			// execute RECOGNIZE

			msg = "execute MRCP RECOGNIZE";
			log.info(msg);
			result += msg + "\n";

			// Without builtinGrammar, one content id is recognized. Otherwise contentId2 holds the
			// same value as contentId, so the second DefineGrammer reuses that id, and the array
			// passed to Recognize holds that id followed by the builtinGrammar string itself.
			if (StrUtils.isBlank(builtinGrammar)) {
				recgCh.Recognize(contentId, true);
			}
			else {
				String contentId2 = "helpgrammar@root-level.store";
				recgCh.DefineGrammer(contentId2, builtinGrammar);
				String[] contentIds = new String[2];
				contentIds[0] = contentId;
				contentIds[1] = builtinGrammar;
				recgCh.Recognize(contentIds, true);
			}

			// wait for the recognition result from channel listener
			Tx tx = txMgr.getTxInstance(Long.toString(recgCh2.id()));
			synchronized (tx) {
				tx.waitResponse(10000);
			}

			// msg is appended to rather than replaced, so the logged line starts with the earlier
			// RECOGNIZE text followed by the extracted result.
			if (!SecureValue.isNull(l.recgResult)) {
				msg += "Received Recognition result: \"" + SecureValue.extract(l.recgResult) + "\"\n";
				log.info(msg);
				result += msg + "\n";
			}

			msg = "Closing TTS, RTP, PSTN channel";
			log.info(msg);
			result += msg + "\n";
			// Teardown order: recognizer, ASR license, RTP, PSTN.
			provider.Close(recgCh);
			licenseManager.releaseLicense(license, TtsClientService.class.getName());
			cs.releaseMediaChannel(rtp);
			cs.releasePstnChannel(pstn);
			result += "TEST PASSED";
		}
		catch (Throwable ex) {
			log.error("Exception getting interface: " + ex.getMessage(), ex);
			result += "Failed, error message=\"" + ex.getMessage() + "\"\n";
			result += "TEST FAILED";
		}
		return result;
	}

	@VisibleForTesting
	protected synchronized  void setProvider(TtsProviderImpl2 ttsProviderImpl) {
		this.prov = ttsProviderImpl;
	}

	// Interactive test. After the call is set up it opens both a TTS and a recognizer channel on
	// the same RTP channel and plays a greeting that contains a mark. It then runs a small state
	// machine: on the mark or end of the greeting it defines the choice grammar plus built-in DTMF
	// digits, speaks the choices and starts RECOGNIZE. It ends on a recognition result, a
	// no-match, a failed speak or a close.
	@MBeanOperation(description = "Make test call recognize", impactType = ImpactType.ACTION)
	public String testCallIVR(
	    @MBeanParameter(name = "domainId", description = "Id of the domain") Long domainId,
	    @MBeanParameter(name = "number", description = "PSTN number to dial, default is 5555550100") String number,
	    @MBeanParameter(name = "ivrChoises", description = "IVR choises separated by comma without spaces, like one,two,three") String ivrChoises,
	    @MBeanParameter(name = "noInputTimeout", description = "noInputTimeout") Integer noInputTimeout,
	    @MBeanParameter(name = "noMatchTimeout", description = "noMatchTimeout") Integer noMatchTimeout) {

		if (!isStarted()) {
			return "Tts Service not started\nTEST FAILED";
		}

		TtsProviderImpl2 provider = getProvider();
		if (provider == null) {
			return "Tts Service was not started properly\nTEST FAILED";
		}

		if (!provider.isInit()) {
			try {
				provider.init();
			}
			catch (Throwable ex) {
				log.warn("testCallIVR:got an exception", ex);
			}
		}

		if (!provider.isInit()) {
			return "Can't init provider\nTEST FAILED";
		}

		final TxMgr txMgr = new TxMgr("TtsClientService TxMgr");

		String dial_number = "5555550100";
		if (number != null && number.length() > 0) {
			dial_number = number;
		}

		// A blank list selects the default choices. The split does not trim, so an input of "one,
		// two" yields the items "one" and " two".
		if (StrUtils.isBlank(ivrChoises)) {
			ivrChoises = "one,two,three";
		}
		final String[] ivrChoisesA = ivrChoises.split(",");

		String result = "Starting test call" + " for domainId=" + domainId;
		log.info("testCallIVR: " + result);
		result += "\n";

		ChannelService cs = null;
		try {
			DomainLocalHome domainLH = LocalHomes.getDomainHome(false);
			DomainLocal domain = domainLH.findById(domainId);

			cs = ServiceUtil.getChannelService(domain.getTelephonyHost().getHost().getName());

			// allocate pstn channel
			String msg = "Allocating PSTN channel";
			log.info("testCallIVR: " + msg);
			result += msg + "\n";
			String g = null;
			PstnChannel pstn = cs.getPstnChannel(g).channel();
			if (pstn == null) {
				msg = "Can't allocate pstn channel";
				result += msg + "\nTEST FAILED";
				log.info("testCallIVR: " + msg);
				return result;
			}

			// dial out wich connect
			msg = "Dialing on PSTN channel";
			log.info("testCallIVR: " + msg);
			result += msg + "\n";
			String callid = "test_call";
			CallData cdata = pstn.dial(dial_number, "1234567891", true, // inbound
			    -1, // position
			    callid, // ISUP call ID
			    15000); // ring timeout
			if (cdata.iVal != 0) {
				msg = "pstnChannel.dial() returned: " + cdata.iVal;
				result += msg + "\nTEST FAILED";
				log.info("testCallIVR: " + msg);
				cs.releasePstnChannel(pstn);
				return result;
			}

			// allocate rtp channel
			msg = "Allocating RTP channel";
			log.info("testCallIVR: " + msg);
			result += msg + "\n";
			RtpChannel rtp = cs.getMediaChannel(TelecomConstants.emptyCapabilities, pstn, ChannelMode.RTP);
			if (rtp == null) {
				msg = "can't allocate rtp channel";
				result += msg + "\nTEST FAILED";
				log.info("testCallIVR: " + msg);
				cs.releasePstnChannel(pstn);
				return result;
			}

			// States go Initial, then Speak after the first SPEAK, then Recg, and finally Final.
			// currentIvrTransition asks the loop to run the start-recognition steps exactly once.
			IvrState ivrState = IvrState.Initial;
			IvrTransition currentIvrTransition = IvrTransition.Nothing;

			// allocate tts channel

			// class to implement ivr listener
			class MyTtsChannelListener implements TtsChannelListener, RecognizerChannelListener {
				long id;

				/**
				 * Both fields are volatile because they are written on callback threads and read
				 * by the test thread after each wait.
				 */
				volatile String recgResult = null;
				volatile IvrEvent ivrEvent = IvrEvent.Nothing;

				MyTtsChannelListener(long id) {
					this.id = id;
				}

				@Override
	            public void OnSpeakComplete() {
					log.debug("testCallIVR: OnSpeakComplete for id=" + id);
					ivrEvent = IvrEvent.SpeakCompleted;
					txMgr.notifyResponse(Long.toString(id), null);
				}

				@Override
	            public void OnSpeakMarker() {
					ivrEvent = IvrEvent.Marker;
					txMgr.notifyResponse(Long.toString(id), null);
					log.debug("testCallIVR: OnSpeakMarker for id=" + id);
				}

				@Override
	            public void OnSpeakFailed() {
					log.debug("testCallIVR: OnSpeakFailed for id=" + id);
					ivrEvent = IvrEvent.SpeakFailed;
					txMgr.notifyResponse(Long.toString(id), null);
				}

				@Override
	            public void OnClosed(int reason) {
					ivrEvent = IvrEvent.Closed;
					log.debug("testCallIVR: OnClosed for id=" + id);
					txMgr.notifyResponse(Long.toString(id), null);
				}

				@Override
	            public void OnRecognitionComplete(SecureValue result, String completionCause) {
					log.debug("testCallIVR: OnRecognitionComplete for id=" + id + " result=" + result
					    + "\nCompletion-Cause: " + completionCause);
					// Builds a two-line text block that the loop appends to the transcript
					// unchanged.
					recgResult = "Recognition-Result: "  + SecureValue.extract(result) + "\n";
					recgResult += "Completion-Cause: " + completionCause;
					ivrEvent = IvrEvent.RecgCompleted;
					txMgr.notifyResponse(Long.toString(id), null);
				}

				@Override
	            public void OnRecognitionFailed(String completionCause) {
					log.debug("testCallIVR: OnRecognitionFailed for id=" + id + "\nCompletion-Cause: " + completionCause);
					recgResult = "Completion-Cause: " + completionCause;
					ivrEvent = IvrEvent.NoMatch;
					txMgr.notifyResponse(Long.toString(id), null);
				}

				@Override
	            public void OnStartOfTheInput(int inputType) {
					log.debug("testCallIVR: OnStartOfTheInput for id=" + id + ", inputType=" + inputType);
					// Start of input resets the event to Nothing and wakes the loop, so that pass
					// changes no state and runs no transition.
					ivrEvent = IvrEvent.Nothing;
					txMgr.notifyResponse(Long.toString(id), null);
				}

			};

			TtsChannel ttsCh = null;
			CallCenterService ccs = (CallCenterService) vccServiceManager.getService(CallCenterService.getServiceName(domainId));
			TtsAsrLicenseManager licenseManager = ccs.getCallManager().getTtsAsrLicenseManager();

			TtsAsrLicenseManager.LicenseType ttsLicense;
			try {
				ttsLicense = licenseManager.acquireTtsLicense(TtsClientService.class.getName());
				// Here the paid flag comes from the acquired license, unlike in testCall.
				ttsCh = provider.Open(domainId, rtp, null, ttsLicense.isPaid());
			}
			catch (TtsException ex) {
				msg = "can't allocate tts channel";
				result += msg + "\nTEST FAILED";
				log.info("testCallIVR: " + msg);
				cs.releaseMediaChannel(rtp);
				cs.releasePstnChannel(pstn);
				return result;
			}

			final TtsChannelImpl2 ttsCh2 = (TtsChannelImpl2) ttsCh;

			// The listener id is the TTS channel id; the loop below waits on that key.
			MyTtsChannelListener l = new MyTtsChannelListener(ttsCh2.id());
			ttsCh.setListener(l);

			RecognizerChannel recgCh = null;
			TtsAsrLicenseManager.LicenseType asrLicense;
			try {
				asrLicense = licenseManager.acquireAsrLicense(TtsClientService.class.getName());
				// The recognizer shares the RTP channel with the TTS channel.
				recgCh = provider.OpenRecg(domainId, rtp, null, false, asrLicense.isPaid());
			}
			catch (TtsException ex) {
				msg = "can't allocate tts channel";
				result += msg + "\nTEST FAILED";
				log.info("testCallIVR: " + msg);
				cs.releaseMediaChannel(rtp);
				cs.releasePstnChannel(pstn);
				return result;
			}
			// The same listener instance is attached to the recognizer as well.
			recgCh.setListener(l);
			Map<MrcpHeaderName, String> headers = new HashMap<MrcpHeaderName, String>();

			// A header is set only when its argument is non-null. For example, a noInputTimeout of
			// 5000 is sent as "5000", and a null leaves the header out.
			if (noInputTimeout != null) {
				headers.put(MrcpHeaderName.NO_INPUT_TIMEOUT, noInputTimeout.toString());
			}
			if (noMatchTimeout != null) {
				headers.put(MrcpHeaderName.RECOGNITION_TIMEOUT, noMatchTimeout.toString());
			}
			recgCh.setMrcpHeaders(headers);

			msg = "Recg Channel: noInputTimeout=" + noInputTimeout + ", noMatchTimeout=" + noMatchTimeout;
			log.info("testCallIVR: " + msg);
			result += msg + "\n";

			// bridge pstn and rtp channels
			msg = "Bridge PSTN channel and RtpChannel";
			log.info("testCallIVR: " + msg);
			result += msg + "\n";
			if (pstn.bridge(rtp) != 0) {
				msg = "can't bridge rtp and pstn channels";
				result += msg + "\nTEST FAILED";
				log.info("testCallIVR: " + msg);
				// On bridge failure both channels are closed and both licenses released before the
				// media and PSTN channels.
				provider.Close(recgCh);
				licenseManager.releaseLicense(asrLicense, TtsClientService.class.getName());
				provider.Close(ttsCh);
				licenseManager.releaseLicense(ttsLicense, TtsClientService.class.getName());
				cs.releaseMediaChannel(rtp);
				cs.releasePstnChannel(pstn);
				return result;
			}

			// generate MRCP speak

			String speech = "<?xml version=\"1.0\"?> " + "<speak> Hello from high tek company RK! <mark name=\"polite\"/>" + "</speak>";

			// The prompt lists each choice after a break. For example, "one,two" gives the tail
			// "<break/>one<break/>two</speak>".
			String speechPolite = "<?xml version=\"1.0\"?> " + "<speak> " + " <sentence>You have following choices.</sentence> ";

			for (String choisse : ivrChoisesA) {
				speechPolite += "<break/>" + choisse;
			}
			speechPolite += "</speak>";

			String grammar2 = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\n"
			    + "<grammar version=\"1.0\" xmlns=\"http://www.w3.org/2001/06/grammar\"\n"
			    + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
			    + "xsi:schemaLocation=\"http://www.w3.org/2001/06/grammar\n"
			    + "http://www.w3.org/TR/speech-grammar/grammar.xsd\"\n"
			    + "xml:lang=\"en-US\" mode=\"voice\" root=\"ivr\">\n" + "<rule id=\"ivr\">\n" + "<one-of>";

			// Each choice becomes one item of the one-of rule, so the grammar accepts exactly the
			// spoken choices.
			for (String choisse : ivrChoisesA) {
				grammar2 += "<item>" + choisse + "</item>\n";
			}

			grammar2 += "</one-of></rule>\n</grammar> \n";

			String contentId = "ivrgrammar@test.example";
			// A built-in DTMF digits grammar, recognized alongside the voice grammar.
			String builtinGrammar = "builtin:dtmf/digits";

			msg = "execute MRCP SPEAK";
			log.info("testCallIVR: " + msg);
			result += msg + "\n";
			ttsCh.Speak(SecureValue.create(false, speech));

			// From here the loop reacts only to listener events.
			ivrState = IvrState.Speak;

			// interactive code
			while (ivrState != IvrState.Final) {

				// wait for next event
				Tx tx = txMgr.getTxInstance(Long.toString(ttsCh2.id()));
				// Each pass waits up to 30 s. ivrEvent is not reset after it is handled, so a pass
				// that times out reads the previous event again. For example, a stale Marker in
				// state Recg changes nothing.
				synchronized (tx) {
					tx.waitResponse(30000);
				}
				log.debug("testCallIVR: State: " + ivrState + " Got event: " + l.ivrEvent);

				// change state based on received event and ivrState
				if (l.ivrEvent != IvrEvent.Nothing) {
					// A marker moves Speak to Recg and requests the transition; in any other state
					// it is ignored.
					if (l.ivrEvent == IvrEvent.Marker) {
						if (ivrState == IvrState.Speak) {
							ivrState = IvrState.Recg;
							currentIvrTransition = IvrTransition.StartRecg;
						}
					}
					else if (l.ivrEvent == IvrEvent.SpeakCompleted) {
						if (ivrState == IvrState.Speak) {
							ivrState = IvrState.Recg;
							currentIvrTransition = IvrTransition.StartRecg;
						}
						else if (ivrState == IvrState.Recg) {
							recgCh.StartInputTimers();
							ivrState = IvrState.Recg;
						}
					}
					else if (l.ivrEvent == IvrEvent.SpeakFailed) {
						// A failed speak or a closed channel ends the loop without adding
						// recognition text.
						ivrState = IvrState.Final;
					}
					else if (l.ivrEvent == IvrEvent.Closed) {
						ivrState = IvrState.Final;
					}
					else if (l.ivrEvent == IvrEvent.NoInput) {
						// Recognition outcomes append the listener's formatted result before
						// ending the loop.
						result += l.recgResult + "\n";
						ivrState = IvrState.Final;
					}
					else if (l.ivrEvent == IvrEvent.NoMatch) {
						result += l.recgResult + "\n";
						ivrState = IvrState.Final;
					}
					else if (l.ivrEvent == IvrEvent.RecgCompleted) {
						result += l.recgResult + "\n";
						ivrState = IvrState.Final;
					}
				}

				// make actual transition
				if (currentIvrTransition == IvrTransition.StartRecg) {
					msg = "execute MRCP DEFINE GRAMMAR";
					log.info("testCallIVR: " + msg);
					result += msg + "\n";
					recgCh.DefineGrammer(contentId, grammar2);

					try {
						Thread.sleep(500);
					}
					catch (InterruptedException exc) {}

					recgCh.DefineGrammerBuiltin(builtinGrammar);

					try {
						Thread.sleep(500);
					}
					catch (InterruptedException exc) {}

					msg = "execute MRCP SPEAK2";
					log.info("testCallIVR: " + msg);
					result += msg + "\n";
					ttsCh.Speak(SecureValue.create(false, speechPolite));

					msg = "execute MRCP RECOGNIZE";
					log.info("testCallIVR: " + msg);
					result += msg + "\n";

					String[] contentIds = new String[2];
					contentIds[0] = contentId;
					contentIds[1] = builtinGrammar;
					recgCh.Recognize(contentIds, false);
				}
				// Cleared every pass, so the transition runs only in the pass that set it.
				currentIvrTransition = IvrTransition.Nothing;
				log.debug("testCallIVR: New state: " + ivrState);
			}

			msg = "Closing TTS, RECG, RTP, PSTN channel";
			log.info("testCallIVR: " + msg);
			result += msg + "\n";
			// Teardown releases each license before closing its channel, then the RTP and PSTN
			// channels.
			licenseManager.releaseLicense(ttsLicense, TtsClientService.class.getName());
			provider.Close(ttsCh);
			licenseManager.releaseLicense(asrLicense, TtsClientService.class.getName());
			provider.Close(recgCh);
			cs.releaseMediaChannel(rtp);
			cs.releasePstnChannel(pstn);
			result += "TEST PASSED";
		}
		catch (Throwable ex) {
			log.error("testCallIVR: Exception getting interface: " + ex.getMessage(), ex);
			result += "Failed, error message=\"" + ex.getMessage() + "\"\n";
			result += "TEST FAILED";
		}
		return result;
	}

	// /////////////////// (END) Voice Recognizer interface //////////

	@MBeanOperation(description = "Load test", impactType = ImpactType.ACTION)
	public String loadTest(
	    @MBeanParameter(name = "domainId", description = "Id of the domain") long domainId,
	    @MBeanParameter(name = "rtpSessionDuration", description = "RTP Session duration (Interval between INVITE and BYE)") long rtpSessionDuration,
	    @MBeanParameter(name = "sessionsPerSecond", description = "How many RTP sessions are created per second") long sessionsPerSecond,
	    @MBeanParameter(name = "totalNumOfCalls", description = "Total number of RTP sessions to be created") long totalNumOfCalls,
	    @MBeanParameter(name = "text2s", description = "Text to speak, if empty, default is used") String text2s) {

		// TTS load test on synthetic TestRtpChannel instances, paced by a virtual clock that
		// advances 1000 ms per tick. Each tick opens up to sessionsPerSecond channels, each
		// speaking the text, and closes sessions that finished and are older than
		// rtpSessionDuration seconds, or that are older than 5 minutes. It fails when nothing is
		// open and no open has succeeded for 5 minutes.
		String result = "Load test " + "\n Total Num Of Calls=" + totalNumOfCalls + ",\n RTP Session Duration=" + rtpSessionDuration + ",\n Sessions Per Second=" + sessionsPerSecond;

		String speech = "<?xml version=\"1.0\"?> " + "<speak>"
		    + " <paragraph> <sentence>You have 4 new messages.</sentence> </paragraph> </speak>";
		TtsProviderImpl2 provider = getProvider();

		// Per-session record. started uses the tick time, not wall time. completed and
		// speak_completed are set by the session's listener when speaking ends or fails.
		class TtsData {
			public TtsChannel tts;
			public long started;
			public long speak_completed;
			public boolean completed = false;
			private TtsAsrLicenseManager.LicenseType license;
		}

		// Keyed by session id from 1 to totalNumOfCalls; the close scan looks ids up one by one
		// rather than iterating the map.
		Map<Long, TtsData> sessions = new HashMap<Long, TtsData>();

		// 300000 ms is 5 minutes. It is both the failure window for allocation and the
		// forced-close age for a session.
		long maxTimeoutMS = 300000L; // 5 min

		String text = null;
		if (text2s != null && text2s.length() != 0) {
			text = text2s;
		}
		else {
			text = speech;
		}

		CallCenterService ccs = (CallCenterService) vccServiceManager.getService(CallCenterService.getServiceName(domainId));
		TtsAsrLicenseManager licenseManager = ccs.getCallManager().getTtsAsrLicenseManager();
		try {
			// implement generator with sleeps
			// first window for test window
			Date base = new Date();
			result += "\n Start time: " + base;
			long currentId = 0;
			// Tick time of the most recent successful open; the empty-sessions check measures the
			// allocation timeout from it.
			long timeWindowStart = base.getTime(); // timeout for allocation
			// time
			// reflects base time
			// that was interrupted by
			// failed allocation

			while (true) {
				// For example, with totalNumOfCalls=5 and sessionsPerSecond=2, the ticks open ids
				// 1-2, 3-4 and 5. currentId then reaches 6 and later ticks only increment it and
				// break.
				for (long k = 0; k < sessionsPerSecond; k++) { // generate number
					                                          // of tts allocations
					                                          // based on session
					                                          // per second param
					currentId++;
					if (currentId > totalNumOfCalls) {
						break;
					}

					log.debug("Opening channel id=" + currentId);

					RtpChannel rtp = new TestRtpChannel(currentId);

					TtsChannel ttsCh = null;
					TtsAsrLicenseManager.LicenseType license;
					try {
						license = licenseManager.acquireTtsLicense(TtsClientService.class.getName());
						class TestTtsChannelListener implements TtsChannelListener {
							long id = 0;
							Map<Long, TtsData> sessions;

							public TestTtsChannelListener(long id, Map<Long, TtsData> sessions) {
								this.id = id;
								this.sessions = sessions;
							}

							@Override
			                public void OnSpeakComplete() {
								log.debug("Speak Completed for id=" + id);
								TtsData data = sessions.get(id);
								if (data != null) {
									data.completed = true;
									data.speak_completed = new Date().getTime();
								}
							}

							@Override
			                public void OnSpeakMarker() {
								// Don't do anything here for now
							}

							@Override
			                public void OnSpeakFailed() {
								log.debug("Speak Failed for id=" + id);
								TtsData data = sessions.get(id);
								if (data != null) {
									data.completed = true;
									data.speak_completed = new Date().getTime();
								}
							}

							@Override
			                public void OnClosed(int reason) {

							}

						};

						ttsCh = provider.Open(domainId, rtp, new TestTtsChannelListener(currentId, sessions), license.isPaid());
					}
					catch (TtsException ex) {
						// The id is rolled back so the same id is retried next tick, and no
						// further opens are tried this tick.
						log.warn("id=" + currentId + ", can't allocate tts channel");

						// roll back index here
						currentId--;
						break;
					}

					timeWindowStart = base.getTime();
					TtsData data = new TtsData();
					data.tts = ttsCh;
					data.started = base.getTime();
					data.license = license;
					sessions.put(currentId, data);

					ttsCh.Speak(SecureValue.create(false, text));
				}

				// Failure is declared only when no sessions are open and the clock is more than 5
				// minutes past the last success. The reported id, currentId+1, is the one that
				// could not be opened.
				if (sessions.isEmpty()) {
					if (base.getTime() - timeWindowStart > maxTimeoutMS) {
						result += "\n Test FAILED: id=" + (currentId + 1) + ", can't allocate tts channel, time=" + new Date();

						break; // seems we were unable to allocate more tts
					}
				}

				// For example, with rtpSessionDuration=10, a session started at tick T closes at
				// the first tick after T+10000 ms once its speak has finished, which on the
				// one-second grid is T+11000. Any session closes once it passes 5 minutes.
				for (long kk = 0; kk <= totalNumOfCalls; kk++) {
					TtsData data = sessions.get(kk);
					if (data != null) {
						if ((data.completed && (base.getTime() - data.started > rtpSessionDuration * 1000)) ||
						    (base.getTime() - data.started > maxTimeoutMS)) {
							log.debug("Closing session id=" + kk);
							provider.Close(data.tts);
							licenseManager.releaseLicense(data.license, TtsClientService.class.getName());
							data.tts = null;
							// Removing by id is fine inside this loop because it iterates ids, not
							// the map itself.
							sessions.remove(kk);
							result += "\n Session id=" + kk + " open time=" + new Date(data.started)
							    + ", SPEAK completed time=" + new Date(data.speak_completed)
							    + ", close time=" + base;
						}
					}
				}

				// Success means every id was opened and every session was closed.
				if (currentId > totalNumOfCalls && sessions.isEmpty()) {
					break; // test finished successfully
				}

				Date now = new Date();
				// Sleeps only the remainder of the second. For example, a tick that took 300 ms
				// sleeps 700 ms; a tick longer than 1000 ms does not sleep.
				long delta = now.getTime() - base.getTime();
				log.debug("Sleeping " + (1000 - delta) + " ms, active sessions: " + sessions.size());
				if (delta < 1000) {
					Thread.sleep(1000 - delta);
				}
				base.setTime(base.getTime() + 1000);
			}
		}
		catch (Exception e) {

			// On any exception, every still-open session is closed and its license released before
			// FAILED is returned.
			log.error("Exception: " + e.getMessage(), e);

			Date now = new Date();
			for (long kk = 1; kk <= totalNumOfCalls; kk++) {
				TtsData data = sessions.get(kk);
				if (data != null) {
					provider.Close(data.tts);
					licenseManager.releaseLicense(data.license, TtsClientService.class.getName());
					data.tts = null;
					sessions.remove(kk);
					result += "\n Session id=" + kk + " open time=" + data.started + ", close time=" + now;
				}
			}

			return result + "\n TEST FAILED, time=" + now;
		}
		return result + "\n TEST PASSED, time=" + new Date();
	}

	@MBeanOperation(description = "Load test for Recognizer", impactType = ImpactType.ACTION)
	public String loadTestRecognizer(
	    @MBeanParameter(name = "domainId", description = "Id of the domain") long domainId,
	    @MBeanParameter(name = "rtpSessionDuration", description = "RTP Session duration in seconds (Interval between INVITE and BYE)") long rtpSessionDuration,
	    @MBeanParameter(name = "sessionsPerSecond", description = "How many RTP sessions are created per second") long sessionsPerSecond,
	    @MBeanParameter(name = "totalNumOfCalls", description = "Total number of RTP sessions to be created") long totalNumOfCalls) {
		// Recognizer load test. Each pass opens up to sessionsPerSecond recognizer channels on
		// TestRtpChannel instances. Each channel gets long MRCP timeouts, a one-word grammar and a
		// RECOGNIZE. Sessions close purely by age, since recognition results are only logged.
		// Passes repeat immediately with no one-second pacing, unlike loadTest.
		StringBuffer result = new StringBuffer();

		result.append("Load test \n Total Num Of Calls=").append(totalNumOfCalls).append(",\n RTP Session Duration=").append(rtpSessionDuration).append(",\n Sessions Per Second=")
		    .append(sessionsPerSecond);

        TtsProviderImpl2 provider = getProvider();
        class TtsData {
            public RecognizerChannel recg;
            public long started;
            private TtsAsrLicenseManager.LicenseType license;
        }

		// Wrapped with Collections.synchronizedMap; entries are added and removed only in this
		// method.
		Map<Long, TtsData> sessions = Collections.synchronizedMap(new HashMap<>());
		// 180000 ms is 3 minutes, used both as the allocation failure window and as the
		// forced-close age.
		long maxTimeoutMS = 180000; // 3 min

		CallCenterService ccs = (CallCenterService) vccServiceManager.getService(CallCenterService.getServiceName(domainId));
		TtsAsrLicenseManager licenseManager = ccs.getCallManager().getTtsAsrLicenseManager();
		try {

			// This local hides the startTime field. Wall-clock time is used here instead of the
			// virtual clock of loadTest.
			long startTime = System.currentTimeMillis();
			result.append("\n Start time: ").append(new Date());

			long currentId = 0; // id of rtp channel


			while (true) {
				for (long k = 0; k < sessionsPerSecond; k++) { // generate number of tts
					                                          // allocations based on
					                                          // session per second param
					currentId++;
					if (currentId > totalNumOfCalls) {
						break;
					}

					log.debug("Opening channel id=" + currentId);

					RtpChannel rtp = new TestRtpChannel(currentId);

					RecognizerChannel recgCh = null;

					TtsAsrLicenseManager.LicenseType license;
					try {
						license = licenseManager.acquireAsrLicense(TtsClientService.class.getName());
						class TestRecognizerChannelListener implements RecognizerChannelListener {

							final long id;

							public TestRecognizerChannelListener(long id) {
								this.id = id;
							}

							@Override
			                public void OnClosed(int reason) {
								log.debug("onClosed id=" + id + ", reason=" + reason);
							}

							@Override
			                public void OnRecognitionComplete(SecureValue result, String completionCause) {
								log.debug("onRecognitionComplete id=" + id + ", result=" + result + ", completionCause=" + completionCause);
							}

							@Override
			                public void OnRecognitionFailed(String completionCause) {
								log.debug("onRecognitionFailed id=" + id + ",completionCause=" + completionCause);
							}

							@Override
			                public void OnStartOfTheInput(int inputType) {
				       			log.debug("onStartOfTheInput id=" + id + ", inputTupe=" + inputType);
							}

						};

						recgCh = provider.OpenRecg(domainId, rtp, new TestRecognizerChannelListener(currentId),
 false, license.isPaid());

						Map<MrcpHeaderName, String> headers = new HashMap<MrcpHeaderName, String>();
						headers.put(MrcpHeaderName.NO_INPUT_TIMEOUT, "100000");
						headers.put(MrcpHeaderName.RECOGNITION_TIMEOUT, "600000");
						recgCh.setMrcpHeaders(headers);

					}
					catch (TtsException ex) {
						log.warn("id=" + currentId + ", can't allocate channel");

						// roll back index here
						currentId--;
						break;
					}

					TtsData data = new TtsData();
					data.recg = recgCh;
					data.started =  System.currentTimeMillis();
					data.license = license;
					sessions.put(currentId, data);

					// -------- string for grammers
					String grammar2 = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\n"
					    + "<grammar version=\"1.0\" xmlns=\"http://www.w3.org/2001/06/grammar\"\n"
					    + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
					    + "xsi:schemaLocation=\"http://www.w3.org/2001/06/grammar\n"
					    + "http://www.w3.org/TR/speech-grammar/grammar.xsd\"\n"
					    + "xml:lang=\"en-US\" mode=\"voice\" root=\"stop\">\n"
					    + "<rule id=\"stop\">\nstop\n</rule>\n</grammar> \n";
					String contentId = "helpgrammar@root-level.store";
					// define grammar for recognizer

					String msg = "execute MRCP DEFINE GRAMMAR";
					log.info(msg);
					recgCh.DefineGrammer(contentId, grammar2);
					// execute RECOGNIZE

					msg = "execute MRCP RECOGNIZE";
					log.info(msg);
					recgCh.Recognize(contentId, false);

				}

				if (sessions.isEmpty()) {
					// Unlike loadTest, the 3-minute window counts from test start, not from the
					// last successful open.
					if (System.currentTimeMillis() - startTime > maxTimeoutMS) {
						result.append("\n Test FAILED: id=").append(currentId + 1).append(", can't allocate channel, time=").append(new Date());
						break; // seems we were unable to allocate more tts
					}
				}
				for (long kk = 1; kk <= totalNumOfCalls; kk++) {
					TtsData data = sessions.get(kk);
					if (data != null) {
						// Closes at an age above rtpSessionDuration seconds or above 3 minutes,
						// whether or not recognition finished.
						if (System.currentTimeMillis() - data.started > rtpSessionDuration * 1000
								|| System.currentTimeMillis() - data.started > maxTimeoutMS) {
							log.debug("Closing session id=" + kk);
                            provider.Close(data.recg);
                            licenseManager.releaseLicense(data.license, TtsClientService.class.getName());
							data.recg = null;
							sessions.remove(kk);
							result.append("\n Session id=").append(kk).append(" open time=").append(new Date(data.started)).append(", close time=").append(new Date());
						}
					}
				}

				if (currentId > totalNumOfCalls && sessions.isEmpty()) {
					break; // test finished successfully
				}

			}
		}
		catch (Exception e) {

			log.error("Exception: " + e.getMessage(), e);

			for (long kk = 1; kk <= totalNumOfCalls; kk++) {
				TtsData data = sessions.get(kk);
				if (data != null) {
                    provider.Close(data.recg);
                    licenseManager.releaseLicense(data.license, TtsClientService.class.getName());
					data.recg = null;
					sessions.remove(kk);
					result.append("\n Session id=").append(kk).append(" open time=").append(data.started).append(", close time=").append(new Date());
				}
			}

			return result.append("\n TEST FAILED, time=").append(new Date()).toString();
		}
		return result.append("\n TEST PASSED, time=").append(new Date()).toString();
	}

    // Creates a TTS file, under the given name or an automatically generated one, and starts
    // generation with a listener that only logs. It then sleeps 30 s and returns. The transcript
    // reports only whether Create and Generate threw, not whether the file was produced.
    @MBeanOperation(description = "Make test TTS call", impactType = ImpactType.ACTION)
	public String testPrompt(
	    @MBeanParameter(name = "domainId", description = "Id of the domain") Long domainId,
	    @MBeanParameter(name = "filename", description = "Filename for result file, if empty, generated automatically") String filename,
	    @MBeanParameter(name = "text2s", description = "Text to speak, if empty, default is used") String text2s) {
		if (!isStarted()) {
			return "Tts Service not started\nTEST FAILED";
		}
		TtsProviderImpl2 provider = getProvider();
		if (provider == null) {
			return "Tts Service was not started properly\nTEST FAILED";
		}
		// Same lazy-initialization retry as the call tests.
		if (!provider.isInit()) {
			try {
				provider.init();
			}
			catch (Throwable ex) {
				log.warn("got an exception", ex);
			}
		}
		if (!provider.isInit()) {
			return "Can't init provider\nTEST FAILED";
		}
		String result = "Starting test prompt" + " for domainId=" + domainId + "\n";

		result += "Creating file\n";

		// Null or empty text falls back to a fixed SSML prompt.
		if (text2s == null || text2s.length() == 0) {
			text2s = "<?xml version=\"1.0\"?> <speak> <paragraph> <sentence>You have 4 new messages.</sentence> </paragraph> </speak>";
		}

		long fileId = 0;
		try {
			// A non-empty filename uses the name-based Create; otherwise the provider creates the
			// file without a name.
			if (filename != null && filename.length() != 0) {
				fileId = provider.Create(domainId, filename);

			}
			else {
				fileId = provider.Create(domainId);
			}

		}
		catch (TtsException ex) {
			result += "Create Failed\n";
			return result;
		}

		try {
			provider.Generate(fileId, text2s, new TtsFileListener() {

				@Override
	            public void OnFileError(TtsErrorCause errorCause) {
					log.debug("OnFileError, cause=" + errorCause);
				}

				@Override
	            public void OnFileCreated() {
					log.debug("OnFileCreated");
				}

				@Override
	            public void OnFileCanceled() {
					log.debug("OnFileCanceled");
				}

			});
		}
		catch (TtsException e) {
			result += "Generate Failed\n";
			return result;
		}

		result += "Sleeping 30 sec\n";

		try {
			// The 30 s sleep keeps the operation open while generation runs; interruption ends it
			// early without any error.
			Thread.sleep(30000);
		}
		catch (InterruptedException exc) {}

		result += "exiting\n";
		return result;
	}

	@MBeanAttribute(description = "True if initialized")
	public boolean isInit() {
		TtsProviderImpl2 provider = getProvider();
		if (provider == null) {
			return false;
		}
		return provider.isInit();
	}


	// Synchronized on this service, and also called by the DCCom listener on each matching
	// provider update. Per the description, only new TTS and recognition requests see the new
	// host.
	@MBeanOperation(
			description = "Sets new main TTS host. Will impact new TTS/RECG requests",
			impactType = ImpactType.ACTION)
	public synchronized void updateMainTTSHost(
			@MBeanParameter(name = "ttsHost", description = "Hostname of TTSService") String newHost) {
		prov.updateMainConnection(newHost);
	}

	// Backup-host counterpart, called right after the main-host update in the listener.
	@MBeanOperation(
			description = "Sets new backup TTS host. Will impact new TTS/RECG requests",
			impactType = ImpactType.ACTION)
	public synchronized void updateBackupTTSHost(
			@MBeanParameter(name = "ttsHost", description = "Hostname of TTSService") String newHost) {
		prov.updateBackupConnection(newHost);
	}

	// Reads the provider's current main host name.
	@MBeanOperation(
			description = "Returns current main TTSHost",
			impactType = ImpactType.INFO)
	public synchronized String getMainTTSHost() {
		return prov.getTtsHostName();
	}

	// Reads the provider's current backup host name.
	@MBeanOperation(
			description = "Returns current backup TTSHost",
			impactType = ImpactType.INFO)
	public synchronized String getBackupTTSHost() {
		return prov.getTtsHostNameBackup();
	}

	// Any failure while reading this host or its provider record ends up as the same "Provider is
	// not specified" exception. Null host names are logged as NULL and passed to the constructor
	// as they are. The listener is registered only after prov is assigned and started, so a host
	// update never arrives before a provider exists, and startTime is set last.
	@PostConstruct
	synchronized void startService() throws Exception {
		log.debug("Attempting startService");

		String hostName;
		String hostNameB;

		ProviderLocal provL;
		try {
			HostLocal host = EJBUtils.getThisHost(false);
			if (null == host.getProvider()) {
				throw new Exception("Provider is not specified for this host.");
			}

			provL = host.getProvider();
		}
		catch (Exception e) {
			// The original exception is replaced by this message.
			throw new Exception("Provider is not specified for this host.");
		}
		hostName = provL.getTtsService();
		log.info("Read from database TTS service host name=" + ((hostName != null) ? hostName : "NULL"));

		hostNameB = provL.getTtsServiceBackup();
		log.info("Read from database backup TTS service host name=" + ((hostNameB != null) ? hostNameB : "NULL"));

		prov = new TtsProviderImpl2(hostName, hostNameB);

		prov.start();
		dccomProvider.addListener(dccomListener);

		startTime = new Date();
		log.debug("startService completed");
	}

	@PreDestroy
	synchronized void stopService() {
		log.debug("Attempting stopService");
		startTime = null;
		dccomProvider.removeListener(dccomListener);
		prov.shutdown();
		prov = null;
		log.debug("stopService completed");
	}

	// Test hook for the transaction used in the provider refresh.
	void setJoinableTransactionSupplier(Supplier<Transaction> joinableTransactionSupplier) {
		this.joinableTransactionSupplier = joinableTransactionSupplier;
	}

	// Test hook for the id used to filter provider updates.
	void setProviderIdSupplier(Supplier<Long> providerIdSupplier) {
		this.providerIdSupplier = providerIdSupplier;
	}

	// Test hook for loading the provider record.
	void setProviderSupplier(EJBSupplier<ProviderLocal> providerSupplier) {
		this.providerSupplier = providerSupplier;
	}

	// Like Supplier, but get may throw the checked NamingException and FinderException that EJB
	// lookups raise, which the listener catches.
	@FunctionalInterface
	interface EJBSupplier<T> {
		T get() throws NamingException, FinderException;
	}

	// Reacts only to ProviderUpdatedMessage instances that contain an update for this host's
	// provider id. It then reloads the provider record inside a joinable transaction and applies
	// both host names through the synchronized update operations.
	class TtsDCComChangeListener implements DCComMessageListener {
		@Override
		public void onDCComMessage(String dataCenterName, String hostname, Serializable message) {
			log.debugv("Received message from {0}:{1}, message: {2}", dataCenterName, hostname, message);

			if (message instanceof ProviderUpdatedMessage) {
				ProviderUpdatedMessage event = (ProviderUpdatedMessage) message;

				// providerIdSupplier is called once per update entry. The count only needs to be
				// non-zero, so several matching entries still cause a single refresh.
				long updFieldsCount = event.getChanges().getUpdated().stream().filter((providerUpdate) -> providerUpdate.getProviderId() == providerIdSupplier.get().longValue()).count();
				if (updFieldsCount == 0) {
					log.debug("Received message for other provider. Ignore");
					return;
				}

				log.info("Provider updated. Refresh TTS state");
				try {
					// try-with-resources closes the transaction after the commit, or without a
					// commit if the record load or a host update throws.
					try (Transaction tx = joinableTransactionSupplier.get()) {
						ProviderLocal thisProvider = providerSupplier.get();
						String mainTTSHost = thisProvider.getTtsService();
						String backupTTSHost = thisProvider.getTtsServiceBackup();

						log.infov("Updated TTS hosts: main={0}, backup={1}", mainTTSHost, backupTTSHost);

						updateMainTTSHost(mainTTSHost);
						updateBackupTTSHost(backupTTSHost);
						tx.commit();
					}
				}
				catch (NamingException | FinderException e) {
					// Only lookup failures are caught here; any other exception propagates to the
					// DCCom caller.
					log.warn("Can't update TTS settings", e);
				}
			}
		}
	}

	// Transition requested by an event in testCallIVR; StartRecg triggers the grammar, prompt and
	// RECOGNIZE steps.
	enum IvrTransition {
		Nothing, StartRecg
	}

	// Last event recorded by the testCallIVR listener. No callback in this class produces NoInput.
	enum IvrEvent {
		Nothing, Marker, SpeakCompleted, SpeakFailed, Closed, NoInput, NoMatch, RecgCompleted
	}

	// States of the testCallIVR loop, which runs until Final.
	enum IvrState {
		Initial, Speak, Recg, Final
	}
}
