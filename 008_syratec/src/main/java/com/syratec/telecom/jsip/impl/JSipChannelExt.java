/*
 * A PSTN-side SIP channel that hands media work (bridging, tones, reset, stop) to an RTP channel
 * borrowed from a ChannelsService, and that holds the SIP provider settings used for outbound
 * dialing. allocateResources gives back any current RTP channel, requests a new one with
 * capabilities taken from the provider's codec profile, applies that profile and registers this
 * object as a listener; releaseResources undoes these steps. dial rewrites the number with the
 * provider's first matching pattern unless it contains '@', adds optional headers switched on by
 * provider flag bits, and passes the call to DialData. Digit, play, record and playTone calls
 * reach the RTP channel only when useRtpForVoiceOperations is set; otherwise they fail with cause
 * -2. Most methods copy rtp into a local before the null check, so a single read is both tested
 * and used.
 */
package com.syratec.telecom.jsip.impl;

import com.syratec.inf.SecureValue;
import com.syratec.inf.interfaces.CodecProfileValue;
import com.syratec.inf.interfaces.SipProviderPatternsValue;
import com.syratec.inf.interfaces.SipProviderValue;
import com.syratec.sm.SMHolder;
import com.syratec.telecom.Channel;
import com.syratec.telecom.CodecProfile;
import com.syratec.telecom.DialParams;
import com.syratec.telecom.GetDigitParams;
import com.syratec.telecom.IvrChannel;
import com.syratec.telecom.OutOfResources;
import com.syratec.telecom.PlayParams;
import com.syratec.telecom.PstnChannel;
import com.syratec.telecom.RecordParams;
import com.syratec.telecom.RecordResultCause;
import com.syratec.telecom.ResultCause;
import com.syratec.telecom.RtpChannel;
import com.syratec.telecom.SBCInfo;
import com.syratec.telecom.Tone;
import com.syratec.telecom.VoiceChannel;
import com.syratec.telecom.interfaces.ChannelMode;
import com.syratec.telecom.interfaces.ChannelsService;
import com.syratec.telecom.interfaces.DialOperationListener;
import com.syratec.telecom.interfaces.DigitOperationListener;
import com.syratec.telecom.interfaces.PlayOperationListener;
import com.syratec.telecom.interfaces.RecordOperationListener;
import com.syratec.telecom.interfaces.TelecomConstants;
import com.syratec.telecom.interfaces.TelecomException;
import com.syratec.telecom.jsip.JSipUtils;
import com.syratec.telecom.jsip.SipEntityRole;
import com.syratec.telecom.registration.core.Registrable;
import com.syratec.telecom.sipproviders.SipProviderStorage;
import com.syratec.util.FlagsUtil;
import com.google.common.collect.ImmutableMap;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sip.message.Message;

import org.jboss.logging.Logger;

/**
 * PSTN channel whose RTP channel is allocated from {@link ChannelsService}.
 */
public class JSipChannelExt extends JSipChannel implements PstnChannel, Registrable {
    private static final long serialVersionUID = 1234846567568678L;
    private static final Logger log = Logger.getLogger(JSipChannelExt.class);

    /**
     * Transient, so it is not serialized; it can still be replaced later, unlike the final fields
     * below.
     */
    private transient ChannelsService cs;
    private final String channelName;
    private final transient SipProviderStorage sipProviderStorage;
    private final SipProviderValue sipProv;
    private final String billingGroup;
    /**
     * When false, getVoiceChannel returns null, so getDigits, play, record and playTone fail with
     * cause -2 even if an RTP channel is allocated.
     */
    private boolean useRtpForVoiceOperations;


    /**
     * The superclass gets role PROXY_ITSP and null for three arguments; this channel adds its own
     * name, provider and billing data afterwards.
     */
    public JSipChannelExt(JSipImpl jsip, String channelName, ChannelsService cs, SipProviderStorage sipProviderStorage, SipProviderValue sipProv, String billingGroup, boolean useRtpForVoiceOperations, int maxRedirections) throws Exception {
        super(jsip, null, null, SipEntityRole.PROXY_ITSP, maxRedirections, null);

        this.channelName = channelName;
        this.cs = cs;
        this.sipProviderStorage = sipProviderStorage;
        // sipProv stays null until this assignment, and appendAdditionalInfo checks for that case.
        this.sipProv = sipProv;
        this.billingGroup = billingGroup;
        this.useRtpForVoiceOperations = useRtpForVoiceOperations;
    }

    /**
     * Package-private variant that also passes an SMHolder to the superclass constructor.
     */
    JSipChannelExt(JSipImpl jsip, String channelName, ChannelsService cs, SipProviderStorage sipProviderStorage, SipProviderValue sipProv, String billingGroup, boolean useRtpForVoiceOperations, int maxRedirections, SMHolder smHolder) throws Exception {
        super(jsip, null, null, SipEntityRole.PROXY_ITSP, maxRedirections, null, smHolder);

        this.channelName = channelName;
        this.cs = cs;
        this.sipProviderStorage = sipProviderStorage;
        this.sipProv = sipProv;
        this.billingGroup = billingGroup;
        this.useRtpForVoiceOperations = useRtpForVoiceOperations;
    }

    void setUseRtpForVoiceOperations(boolean useRtpForVoiceOperations) {
        this.useRtpForVoiceOperations = useRtpForVoiceOperations;
    }

    /**
     * Returns the registration id of the current RTP channel only if that channel implements
     * Registrable; otherwise it returns null.
     */
    @Override
    public Long getRegId() {
        RtpChannel chan = rtp;

        return chan != null && chan instanceof Registrable ? ((Registrable)chan).getRegId() : null;
    }

    /**
     * Returns -1 when no RTP channel is allocated; otherwise it returns the RTP channel's own
     * result.
     */
    @Override
    public int breakBridge(Channel breakFrom, boolean duplexFlag) {
        log.debug(this + ": breakBridge(" + breakFrom + "," + duplexFlag + ") invoked");

        RtpChannel chan = rtp;

        return chan != null ? chan.breakBridge(breakFrom, duplexFlag) : -1;
    }

    @Override
    public int breakBridge(Channel breakFrom) {
        log.debug(this + ": breakBridge(" + breakFrom + ") invoked");

        RtpChannel chan = rtp;

        return chan != null ? chan.breakBridge(breakFrom) : -1;
    }

    @Override
    public int bridge(Channel bridgeTo, boolean duplexFlag) {
        log.debug(this + ": bridge(" + bridgeTo + "," + duplexFlag + ") invoked");

        RtpChannel chan = rtp;

        return chan != null ? chan.bridge(bridgeTo, duplexFlag) : -1;
    }

    @Override
    public int bridge(Channel bridgeTo) {
        log.debug(this + ": bridge(" + bridgeTo + ") invoked");

        RtpChannel chan = rtp;

        return chan != null ? chan.bridge(bridgeTo) : -1;
    }

    @Override
    public String getChannelName() {
        return channelName;
    }

    @Override
    public boolean isColocatedWith(Channel withChan) {
        RtpChannel chan = rtp;

        return chan != null ? chan.isColocatedWith(withChan) : false;
    }

    /**
     * Unlike bridge and breakBridge, this returns 0 rather than -1 when no RTP channel is
     * allocated.
     */
    @Override
    public int reset() {
        log.debug(this + ": reset() invoked");

        RtpChannel chan = rtp;

        int rv = chan != null ? chan.reset() : 0;

        return rv;
    }

    @Override
    public void shutdown() {
        log.debug(this + ": shutdown() invoked");

        RtpChannel chan = rtp;

        if (chan != null) {
            chan.shutdown();
        }
    }

    /**
     * Returns 0 whether or not an RTP channel existed; the RTP channel's own stop result is
     * discarded.
     */
    @Override
    public int stop() {
        log.debug(this + ": stop() invoked");

        RtpChannel chan = rtp;

        if (chan != null) {
            chan.stop();
        }

        return 0;
    }

    /**
     * Bit 1 of the codec profile flags decides the requested capabilities: flags 0b10 gives {2},
     * and flags 0b01 gives the empty set.
     */
    @Override
    public void allocateResources(ChannelMode mode) {
        CodecProfile cp = getCodecProfile();

        Set<Integer> caps;

        if ((cp.flags & 2L) != 0L) {
            caps = new HashSet<>();
            caps.add(2);
        }
        else {
            caps = Collections.emptySet();
        }

        // The previous RTP channel is unregistered and returned to the service before the new one
        // is requested, so this channel never holds two at once.
        releaseRtp();

        RtpChannel chan = cs.getMediaChannel(caps, null, ChannelMode.RTP);

        // A null result leaves rtp null, because releaseRtp already cleared it, and ends in
        // OutOfResources.
        if (chan != null) {
            rtp = chan;

            // The codec profile and the listener are attached only after rtp points at the new
            // channel, because assignCodecProfile reads the field.
            assignCodecProfile();
        }
        else {
            throw new OutOfResources("Unable to get RTP channel from ChannelService");
        }
    }

    @Override
    public void releaseResources() {
        // Listeners are removed first, then the RTP channel is handed back to the service.
        removeAllListeners();

        releaseRtp();
    }

    @Override
    public void getDigits(final DigitOperationListener listener, GetDigitParams params) {
        log.debug(this + ": getDigits(" + listener + "," + params + ") invoked");

        VoiceChannel chan = getVoiceChannel();

        if (chan != null) {
            chan.getDigits(listener, params);
        }
        else {
            // The failure goes through the executor, so the listener is called after getDigits has
            // returned, with an empty value and cause -2, followed by onTransmissionEnded.
            executor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        listener.onDigitResult(SecureValue.create(false, ""), new ResultCause(-2));
                        listener.onTransmissionEnded();
                    }
                }
            );
        }
    }

    @Override
    public void play(final PlayOperationListener listener, PlayParams params) {
        log.debug(this + ": play(" + listener + "," + params + ") invoked");

        VoiceChannel chan = getVoiceChannel();

        if (chan != null) {
            chan.play(listener, params);
        }
        else {
            // Same asynchronous failure path as getDigits: played length 0 and cause -2, then
            // onTransmissionEnded.
            executor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        listener.onPlayResult(0L, new ResultCause(-2));
                        listener.onTransmissionEnded();
                    }
                }
            );
        }
    }

    @Override
    public int playTone(Tone tone, boolean toInternalSide) {
        log.debug(this + ": playTone(" + tone + ", " + toInternalSide + ") invoked");

        VoiceChannel chan = getVoiceChannel();

        return chan != null ? chan.playTone(tone, toInternalSide) : -1;
    }

    @Override
    public int playTone(int freq1, int freq2, int dcb1, int dcb2, int duration) {
        log.debug(this + ": playTone(" + freq1 + "," + freq2 + "," + dcb1 + "," + dcb2 + "," + duration + ") invoked");

        VoiceChannel chan = getVoiceChannel();

        return chan != null ? chan.playTone(freq1, freq2, dcb1, dcb2, duration) : -1;
    }

    /**
     * Reads rtp directly instead of using getVoiceChannel, so continuous tones work even when
     * useRtpForVoiceOperations is false.
     */
    @Override
    public int startPlayingTone(List<Tone> tones, boolean toInternalSide, long duration) {
        log.debug(this + ": startPlayingTone(" + tones + "," + toInternalSide + "," + duration + ") invoked");

        RtpChannel chan = rtp;

        return chan != null ? chan.startPlayingTone(tones, toInternalSide, duration) : -1;
    }

    @Override
    public int stopPlayingTone() {
        log.debug(this + ": stopPlayingTone() invoked");

        RtpChannel chan = rtp;

        return chan != null ? chan.stopPlayingTone() : -1;
    }

    @Override
    public void record(final RecordOperationListener listener, RecordParams params) {
        log.debug(this + ": record(" + listener + "," + params + ") invoked");

        VoiceChannel chan = getVoiceChannel();

        if (chan != null) {
            chan.record(listener, params);
        }
        else {
            // With no voice channel, the listener receives a RecordResultCause of -2 and then
            // onTransmissionEnded, both on the executor.
            executor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        listener.onRecordResult(new RecordResultCause(-2));
                        listener.onTransmissionEnded();
                    }
                }
            );
        }
    }

    @Override
    public int getBoardId() {
        RtpChannel chan = rtp;

        return chan == null ? -1 : chan.getBoardId();
    }

    /**
     * Always returns 0; success or failure reaches the caller through the listener, through
     * notifyDialListener here or through DialData.
     */
    @Override
    public int dial(DialOperationListener listener, DialParams paramsIn) {
        DialParams params = paramsIn;

        log.debug(this + ": dial(" + listener + ", [" + params + "]) invoked");

        String number = params.getNumber();

        int pos = number.indexOf('@');  // '@' in destination number means we should not perform transformations

        if (pos == -1) {
            // perform transformations
            SipProviderPatternsValue[] patterns = sipProv.getSipProviderPatternss();

            // A null or empty pattern list skips rewriting, and the number is dialed unchanged.
            if (patterns != null && patterns.length > 0) {
                try {
                    // Arrays.sort reorders the array in place by SipProviderPatternsValue's
                    // natural ordering, so "first match" means first in that order, not in stored
                    // order.
                    Arrays.sort(patterns);

                    // find and apply first matching pattern
                    int i = 0;
                    while (i < patterns.length) {
                        SipProviderPatternsValue pattern = patterns[i];
                        if (pattern != null && pattern.patternMatch(number)) {
                            String transformed = pattern.transform(number);

                            // An empty result counts as a failure and goes to the catch block
                            // below, just like a missing match.
                            if (transformed == null || transformed.length() == 0)
                                throw new TelecomException("transformation returned empty, pattern: [" + pattern.getPattern() + ',' + pattern.getOutput() + ']');

                            log.debug(this + ": DIAL - number '" + number + "' transformed to '" + transformed + "' using pattern [" + pattern.getPattern() + ',' + pattern.getOutput() + ']');
                            // setNumber acts on the newly built DialParams, so the object the
                            // caller passed in as paramsIn is not changed by it.
                            params = new DialParams(params);
                            params.setNumber(transformed);
                            break;
                        }
                        ++i;
                    }

                    // i reaches patterns.length only when the loop ended without a break, meaning
                    // no pattern matched. For example, "5551234" with no matching pattern is not
                    // dialed.
                    if (i >= patterns.length) {
                        throw new TelecomException("no matched pattern(s) found");
                    }
                }
                catch (Exception e) {
                    log.warn(this + ": exception when dialing '" + number + "' - " + e.getMessage(), e);
                    notifyDialListener(listener, -5, -2);
                    return 0;
                }
            }
        }

        DialData data = new DialData(this, listener, params, true);

        // Adding header Five9-Info with the information what should be used for billing
        try {
            // The billing-group header is always attempted; a ParseException from any header is
            // logged and that header is skipped, and dialing still goes ahead.
            String val = JSipUtils.createHeaderValue("ITSP-call", ImmutableMap.<String, String>of("grp", getBillingGroup()));
            data.headers.add(jsip.createHeader("Five9-Info", val));
        }
        catch (ParseException e) {
            log.error("Unable to add header Five9-Info", e);
        }

        SBCInfo sbcInfo = params.getSBCInfo();

        // Each optional header below depends on its own bit in the provider flags: 22 for SBC
        // info, 20 for P-Asserted-Identity, 23 for Diversion and 24 for the customer id.
        if (sbcInfo != null && FlagsUtil.isSet(sipProv.getFlags(), 22)) {
            try {
                String val = JSipUtils.createHeaderValue("call",
                        ImmutableMap.of(
                                "tenant_id", String.valueOf(sbcInfo.getTenantId()),
                                "participant_id", String.valueOf(sbcInfo.getParticipantId())));

                data.headers.add(jsip.createHeader("Five9-SBC-Info", val));
            }
            catch (ParseException e) {
                log.error("Unable to add header Five9-SBC-Info", e);
            }
        }

        // P-Asserted-Identity is added only for a non-empty ANI; the caller-id name and the local
        // IP go into the name-addr.
        if (params.getAni() != null && params.getAni().length() > 0 && FlagsUtil.isSet(sipProv.getFlags(), 20)) {
            try {
                String val = JSipUtils.createNameAddr(params.getCallerIdName(), params.getAni(), jsip.getLocalIP(), null, null);
                data.headers.add(jsip.createHeader("P-Asserted-Identity", val));
            }
            catch (ParseException e) {
                log.error("Unable to add header P-Asserted-Identity", e);
            }
        }

        DialParams.TransferInfo transferInfo = params.getTransferInfo();

        // Diversion needs both transfer info and a DNIS.
        if (transferInfo != null && transferInfo.getDnis() != null && FlagsUtil.isSet(sipProv.getFlags(), 23)) {
            String reason = "unknown";

            // A reason of FORWARD maps to "unavailable"; any other reason, including null, is sent
            // as "unknown".
            if (transferInfo.getReason() != null) {
                switch (transferInfo.getReason()) {
                    case FORWARD:
                        reason = "unavailable";
                        break;
                    default:
                        reason = "unknown";
                }
            }

            try {
                String val = JSipUtils.createNameAddr(null, transferInfo.getDnis(), jsip.getLocalIP(), null, ImmutableMap.of("reason", reason));
                data.headers.add(jsip.createHeader("Diversion", val));
            }
            catch (ParseException e) {
                log.error("Unable to add header Diversion", e);
            }
        }

        if (params.getDomainId() != null && FlagsUtil.isSet(sipProv.getFlags(), 24)) {
            try {
                data.headers.add(jsip.createHeader("Five9-Customer-ID", String.valueOf(params.getDomainId())));
            }
            catch (ParseException e) {
                log.error("Unable to add header Five9-Customer-ID", e);
            }
        }

        // INVITE retransmission settings come from the SIP stack, while the From and To parts come
        // from the provider record.
        data.inviteRetransmitCount = jsip.getInviteRetransmitCount();
        data.T1 = jsip.getInviteT1();
        data.fromUser = sipProv.getFromUser();
        data.fromDomain = sipProv.getFromDomain();
        data.toDomain = sipProv.getToDomain();

        data.dial();

        return 0;
    }

    /**
     * Only states 1 and 5 count as having no connection; every other state value returns true.
     */
    @Override
    public boolean hasConnection() {
        int st = state;

        return st != 1 && st != 5;
    }

    @Override
    public String getBillingGroup() {
        return billingGroup;
    }

    @Override
    public boolean isFarEndConnected() {
        return state == 4;
    }

    /**
     * Returns null when voice operations are disabled, even if rtp is set, so callers treat both
     * cases the same way.
     */
    private VoiceChannel getVoiceChannel() {
        return useRtpForVoiceOperations ? rtp : null;
    }

    public ChannelsService getChannelService() {
        return cs;
    }

    protected boolean getSendEarlyMediaForInboundCalls() {
        return FlagsUtil.isSet(sipProv.getFlags(), 17);
    }

    protected boolean getSendRingingForInboundCalls() {
        return FlagsUtil.isSet(sipProv.getFlags(), 18);
    }

    /**
     * A missing delay counts as 0 ms.
     */
    protected long getIntervalForInboundCalls() {
        Long delay = sipProv.getInboundDelayMs();

        return delay == null ? 0 : delay;
    }

    /**
     * Requests an IVR channel tied to the current RTP channel, with analyze capabilities;
     * getIvrChannelForRecording asks with empty capabilities instead. The caller must pass the
     * result to releaseIvrChannel.
     */
    protected IvrChannel getIvrChannel() {
        return cs.getMediaChannel(TelecomConstants.analyzeCapabilities, (VoiceChannel)rtp, ChannelMode.IVR);
    }

    protected IvrChannel getIvrChannelForRecording() {
        return cs.getMediaChannel(TelecomConstants.emptyCapabilities, (VoiceChannel)rtp, ChannelMode.IVR);
    }

    /**
     * Null-safe, so callers can pass the result of a failed getIvrChannel.
     */
    protected void releaseIvrChannel(IvrChannel chan) {
        if (chan != null) {
            cs.releaseMediaChannel(chan);
        }
    }

    /**
     * Credentials and From identity for authentication all come from the provider record.
     */
    protected AuthData getAuthData() {
        return new AuthData(sipProv.getLogin(), sipProv.getPassword(), sipProv.getFromUser(), sipProv.getFromDomain());
    }

    /**
     * Hands this channel back to the service's PSTN pool; an exception is logged and not thrown
     * further.
     */
    protected void releaseSelf() {
        try {
            jsip.getService().releasePstnChannel(this);
        }
        catch (Exception e) {
            log.error(this + ": exception when self-releasing channel", e);
        }
    }

    /**
     * Appends ",group,name{id}", or ",constructing..." while sipProv has not been set yet.
     */
    protected void appendAdditionalInfo(StringBuilder sb) {
        if (sipProv == null) {
            sb.append(",constructing...");
        }
        else {
            sb.append(',');
            sb.append(getBillingGroup());
            sb.append(',');
            sb.append(sipProv.getName());
            sb.append('{');
            sb.append(sipProv.getId());
            sb.append('}');
        }
    }

    /**
     * A provider-specific mapping from SIP status code to dial event takes priority; codes it does
     * not map fall back to the superclass mapping.
     */
    @Override
    protected int statusCodeToDialEvent(int statusCode) {
        Integer dialEvent = sipProv.getDialEventForSipCode(statusCode);

        if (dialEvent != null) {
            return dialEvent;
        }

        return super.statusCodeToDialEvent(statusCode);
    }

    /**
     * Passes the whole SIP message text with the billing group to the provider storage; any
     * failure returns null, so no variables are set.
     */
    protected Map<String, String> doInboundAmpProcessing(Message msg) {
        log.debug(this + ": do inbound AMP processing");
        try {
            Map<String, String> vars = sipProviderStorage.doInboundAmpProcessing(getBillingGroup(), msg.toString());
            log.debug(this + ": inbound AMP processing done, vars=" + vars);

            return vars;
        }
        catch (Exception e) {
            log.warn(this + ": exception during inbound AMP processing - no variables will be set", e);
            return null;
        }
    }

    /**
     * With no provider codec profile, a default CodecProfile is used; a null ptime becomes 0.
     */
    private CodecProfile getCodecProfile() {
        CodecProfileValue cpVal = sipProv.getCodecProfile();

        if (cpVal == null) {
            return new CodecProfile();
        }
        else {
            Integer ptime = cpVal.getPTime();
            return new CodecProfile(
                cpVal.getCodecs(),
                ptime == null ? 0 : ptime,
                cpVal.getFlags(),
                cpVal.getRfc2833PType(),
                cpVal.getCryptoSuites()
            );
        }
    }

    /**
     * Adding this object as a listener here pairs with the removeChannelListener call in
     * releaseRtp.
     */
    private void assignCodecProfile() {
        RtpChannel chan = rtp;

        if (chan != null) {
            CodecProfile cp = getCodecProfile();

            chan.setCodecProfile(cp);
            chan.addChannelListener(this);
        }
    }

    /**
     * rtp is cleared before the release, so a second call finds null and does nothing, and other
     * methods stop using the channel while it is being returned.
     */
    private void releaseRtp() {
        RtpChannel chan = rtp;

        rtp = null;

        if (chan != null) {
            chan.removeChannelListener(this);

            cs.releaseMediaChannel(chan);
        }
    }
}
