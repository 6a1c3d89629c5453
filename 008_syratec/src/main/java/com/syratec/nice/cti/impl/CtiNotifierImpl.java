/*
 * Turns dialer call-state and agent-status events into IMM XML messages and hands them to a
 * CtiLink. Each notification method checks its arguments on the caller's thread, then checks
 * whether the matching IMM package is in the current subscription set. If it is, the method
 * submits a task to the executor; the task builds JAXB objects through the shared ObjectFactory
 * and passes them to dispatchCallState or dispatch. Those marshal the message to a string and call
 * ctiLink.notify, using the call or agent id as the affinity. onSubscribe and onUnsubscribe
 * replace the volatile subscription set copy-on-write, and shutdown empties it and stops the
 * executor.
 */
package com.syratec.nice.cti.impl;

import com.syratec.cc.crm.CCCrmManager;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.InfException;
import com.syratec.nice.NiceException;
import com.syratec.nice.cti.CtiBusinessData;
import com.syratec.nice.cti.CtiNotifier;
import com.syratec.nice.cti.CtiParticipant;
import com.syratec.nice.imm.AgentStatus;
import com.syratec.nice.imm.AgentStatusMessage;
import com.syratec.nice.imm.AgentStatusType;
import com.syratec.nice.imm.CallInfo;
import com.syratec.nice.imm.CallStateMessage;
import com.syratec.nice.imm.CallType;
import com.syratec.nice.imm.Device;
import com.syratec.nice.imm.DeviceType;
import com.syratec.nice.imm.Ended;
import com.syratec.nice.imm.Hold;
import com.syratec.nice.imm.ImmMessage;
import com.syratec.nice.imm.ImmPackage;
import com.syratec.nice.imm.Initiated;
import com.syratec.nice.imm.Message;
import com.syratec.nice.imm.MessageCause;
import com.syratec.nice.imm.MessageData;
import com.syratec.nice.imm.ObjectFactory;
import com.syratec.nice.imm.Participant;
import com.syratec.nice.imm.ParticipantRole;
import com.syratec.nice.imm.ParticipantState;
import com.syratec.nice.imm.PrivateData;
import com.syratec.nice.imm.Provisional;
import com.syratec.nice.imm.Redirection;
import com.syratec.nice.imm.Retrieved;
import com.syratec.nice.imm.Started;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;

import static com.google.common.base.Preconditions.checkNotNull;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.slf4j.Logger;
import org.xml.sax.SAXException;

/**
 * Implementation of the {@link com.syratec.nice.cti.CtiNotifier} interface that sends dialer events to the CTI terminal.
 */
public final class CtiNotifierImpl implements CtiNotifier, CtiSubscriptionListener {

    /**
     * Classpath location tried first when the IMM schema is loaded; the next constant is used only
     * when this lookup returns null.
     */
    private static final String IMM_SCHEMA_FILE = "resources/nice/schema/DistributedCTIPackages.xsd";
    private static final String IMM_SCHEMA_FILE2 = "nice/schema/DistributedCTIPackages.xsd";
    private static final String IMM_JAVA_PACKAGE = "com.syratec.nice.imm";
    /**
     * JVM system property read with Boolean.getBoolean, which is true only when the property is
     * set to "true" ignoring case, so schema validation is off unless it is set.
     */
    private static final String ENABLE_XML_VALIDATION = "five9.nice.enableXmlValidation";

    /**
     * Compiled once when the class is initialized and shared by every instance; a marshaller uses
     * it only when validation is enabled at construction.
     */
    private static final Schema IMM_SCHEMA;

    static {
        final SchemaFactory xmlSchemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
        try {
            // try the first schema location, then fall back to the second one
            InputStream iss = Thread.currentThread().getContextClassLoader().getResourceAsStream(IMM_SCHEMA_FILE);
            if (iss == null) {
                iss = Thread.currentThread().getContextClassLoader().getResourceAsStream(IMM_SCHEMA_FILE2);
            }
            IMM_SCHEMA = xmlSchemaFactory.newSchema(new StreamSource(iss));
        } catch (final SAXException e) {
            // An AssertionError thrown from a static initializer propagates as is and leaves the
            // class unusable, so no instance can be built after a schema compile failure.
            throw (AssertionError) new AssertionError("Should never happen").initCause(e);
        }
    }


    /**
     * Prefix to prepend to default CRM field names when passing them as CTI business data.
     */
    @VisibleForTesting
    static final String CRM_PREFIX = "crm_";

    /**
     * Default CRM fields.
     */
    private static final ImmutableSet<String> DEFAULT_CRM_FIELDS = ImmutableSet.copyOf(Arrays.asList(CRMRecordValue.DEFAULT_COLS));

    /**
     * Sent as the device DN, with device type UNKNOWN, when agentStatusChange receives a null dn.
     */
    static final String UNKNOWN_DN = "UNKNOWN";

    private final CtiLink ctiLink;
    private final ObjectFactory jaxbObjectFactory;
    private final Marshaller jaxbMarshaller;
    /**
     * All message building, marshalling and ctiLink calls run on this executor; the public
     * notification methods return as soon as the task is submitted.
     */
    private final ExecutorService jaxbMarshallerExecutor;
    private final CCCrmManager crmManager;
    private final Logger logger;
    /**
     * Never mutated after it is published, only replaced whole, so a single volatile read in a
     * notification method always sees a complete, consistent set.
     */
    private volatile EnumSet<ImmPackage> subscribedImmPackages;
    /**
     * Set by shutdown and read only by onSubscribe and onUnsubscribe, which then leave the
     * subscription set empty.
     */
    private volatile boolean shutdown;

    /**
     * All four arguments must be non-null. The instance starts with no subscriptions, so every
     * notification is dropped until onSubscribe adds a package. A JAXBException during setup is
     * wrapped in NiceException.
     */
    public CtiNotifierImpl(CtiLink ctiLink, ExecutorService jaxbMarshallerExecutor, CCCrmManager crmManager, Logger parentLogger) throws NiceException {
        this.ctiLink = checkNotNull(ctiLink);
        this.jaxbMarshallerExecutor = checkNotNull(jaxbMarshallerExecutor);
        this.crmManager = checkNotNull(crmManager);
        this.logger = checkNotNull(parentLogger);

        subscribedImmPackages = EnumSet.noneOf(ImmPackage.class);

        try {
            final JAXBContext jaxbContext = JAXBContext.newInstance(IMM_JAVA_PACKAGE);
            jaxbMarshaller = jaxbContext.createMarshaller();
            // Formatted output means the XML passed to ctiLink carries line breaks and
            // indentation.
            jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

            // Read once per instance, so changing the property later does not affect a notifier
            // that already exists.
            boolean enableXmlValidation = Boolean.getBoolean(ENABLE_XML_VALIDATION);
            if (enableXmlValidation) {
                jaxbMarshaller.setSchema(IMM_SCHEMA);
            }
        } catch (final JAXBException e) {
            throw new NiceException("Failed to create CtiNotifierImpl instance", e);
        }
        // The same factory is also handed to CtiParticipant.toImmParticipant and
        // CtiBusinessData.toImmMessageData, so all parts of a message come from it.
        jaxbObjectFactory = new ObjectFactory();

        shutdown = false;

    }

    /**
     * The null checks run on the caller's thread, so bad arguments fail at once rather than inside
     * the executor. The originator is sent as the caller in state INITIATED, with cause DIALING.
     */
    @Override
    public void callStateInitiated(final long callId, final String segmentId, final CtiParticipant originator, final CtiBusinessData businessData) {
        checkNotNull(segmentId);
        checkNotNull(originator);
        // The subscription is checked at submission time, not when the task runs. An event raised
        // while CALL_STATE is unsubscribed is dropped, not queued, and a later unsubscribe does
        // not cancel a task that was already submitted.
        if (subscribedImmPackages.contains(ImmPackage.CALL_STATE)) {
            jaxbMarshallerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Participant initParticipant = originator.toImmParticipant(jaxbObjectFactory);
                    initParticipant.setRole(ParticipantRole.CALLER);
                    initParticipant.setState(ParticipantState.INITIATED);

                    Initiated initiated = jaxbObjectFactory.createInitiated();
                    initiated.setInitParticipant(initParticipant);

                    Message message = jaxbObjectFactory.createMessage();
                    message.setInitiated(initiated);

                    dispatchCallState(callId, segmentId, MessageCause.DIALING, message, businessData);
                }
            });
        }
    }

    /**
     * The caller side becomes CONFERENCING when conference is true and CALLER otherwise; the
     * called side is always CALLED. Both are PROVISIONAL, and the cause is RINGING.
     */
    @Override
    public void callStateProvisional(final long callId, final String segmentId, final CtiParticipant from, final CtiParticipant to,
                                     final CtiBusinessData businessData, final boolean conference) {

        checkNotNull(segmentId);
        checkNotNull(from);
        checkNotNull(to);
        if (subscribedImmPackages.contains(ImmPackage.CALL_STATE)) {
            jaxbMarshallerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Participant fromParticipant = from.toImmParticipant(jaxbObjectFactory);
                    if (conference) {
                        fromParticipant.setRole(ParticipantRole.CONFERENCING);
                    } else {
                        fromParticipant.setRole(ParticipantRole.CALLER);
                    }
                    fromParticipant.setState(ParticipantState.PROVISIONAL);

                    Participant toParticipant = to.toImmParticipant(jaxbObjectFactory);
                    toParticipant.setRole(ParticipantRole.CALLED);
                    toParticipant.setState(ParticipantState.PROVISIONAL);

                    Provisional provisional = jaxbObjectFactory.createProvisional();
                    provisional.setFrom(fromParticipant);
                    provisional.setTo(toParticipant);

                    Message message = jaxbObjectFactory.createMessage();
                    message.setProvisional(provisional);

                    dispatchCallState(callId, segmentId, MessageCause.RINGING, message, businessData);
                }
            });
        }
    }

    /**
     * Both sides are sent as CONNECTED, caller and called, with cause CONNECTED.
     */
    @Override
    public void callStateStarted(final long callId, final String segmentId, final CtiParticipant from, final CtiParticipant to, final CtiBusinessData businessData) {
        checkNotNull(segmentId);
        checkNotNull(from);
        checkNotNull(to);
        if (subscribedImmPackages.contains(ImmPackage.CALL_STATE)) {
            jaxbMarshallerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Participant fromParticipant = from.toImmParticipant(jaxbObjectFactory);
                    fromParticipant.setRole(ParticipantRole.CALLER);
                    fromParticipant.setState(ParticipantState.CONNECTED);

                    Participant toParticipant = to.toImmParticipant(jaxbObjectFactory);
                    toParticipant.setRole(ParticipantRole.CALLED);
                    toParticipant.setState(ParticipantState.CONNECTED);

                    Started started = jaxbObjectFactory.createStarted();
                    started.setFrom(fromParticipant);
                    started.setTo(toParticipant);

                    Message message = jaxbObjectFactory.createMessage();
                    message.setStarted(started);

                    dispatchCallState(callId, segmentId, MessageCause.CONNECTED, message, businessData);
                }
            });
        }
    }

    /**
     * The originator is marked with role HOLD and state HELD, and the cause is HOLD.
     */
    @Override
    public void callStateHold(final long callId, final String segmentId, final CtiParticipant originator, final CtiBusinessData businessData) {
        checkNotNull(segmentId);
        checkNotNull(originator);
        if (subscribedImmPackages.contains(ImmPackage.CALL_STATE)) {
            jaxbMarshallerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Participant heldParticipant = originator.toImmParticipant(jaxbObjectFactory);
                    heldParticipant.setRole(ParticipantRole.HOLD);
                    heldParticipant.setState(ParticipantState.HELD);

                    Hold hold = jaxbObjectFactory.createHold();
                    hold.setHeldParticipant(heldParticipant);

                    Message message = jaxbObjectFactory.createMessage();
                    message.setHold(hold);

                    dispatchCallState(callId, segmentId, MessageCause.HOLD, message, businessData);
                }
            });
        }
    }

    /**
     * The participant keeps role HOLD but its state goes back to CONNECTED, and the cause is
     * CONNECTED rather than a retrieve-specific cause.
     */
    @Override
    public void callStateRetrieved(final long callId, final String segmentId, final CtiParticipant originator, final CtiBusinessData businessData) {
        checkNotNull(segmentId);
        checkNotNull(originator);
        if (subscribedImmPackages.contains(ImmPackage.CALL_STATE)) {
            jaxbMarshallerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Participant retrievedParticipant = originator.toImmParticipant(jaxbObjectFactory);
                    retrievedParticipant.setRole(ParticipantRole.HOLD);
                    retrievedParticipant.setState(ParticipantState.CONNECTED);

                    Retrieved retrieved = jaxbObjectFactory.createRetrieved();
                    retrieved.setRetrievedParticipant(retrievedParticipant);

                    Message message = jaxbObjectFactory.createMessage();
                    message.setRetrieved(retrieved);

                    dispatchCallState(callId, segmentId, MessageCause.CONNECTED, message, businessData);
                }
            });
        }
    }

    /**
     * The terminal sees a park exactly as a hold of the originator: the message carries only the
     * originator, and the null and subscription checks come from callStateHold.
     */
    @Override
    public void callStatePark(final long callId, final String segmentId, CtiParticipant originator, CtiParticipant parkedParty, final CtiBusinessData businessData) {
        callStateHold(callId, segmentId, originator, businessData);
    }

    /**
     * Reported exactly as a retrieve of the originator through callStateRetrieved, with the same
     * checks and message.
     */
    @Override
    public void callStateParkedRetrieved(final long callId, final String segmentId, CtiParticipant originator, CtiParticipant parkedParty, final CtiBusinessData businessData) {
        callStateRetrieved(callId, segmentId, originator, businessData);
    }

    /**
     * No role or state is set here, so the removed participant carries whatever toImmParticipant
     * gives it.
     */
    @Override
    public void callStateEnded(final long callId, final String segmentId, final CtiParticipant party, final CtiBusinessData businessData) {
        checkNotNull(segmentId);
        checkNotNull(party);
        if (subscribedImmPackages.contains(ImmPackage.CALL_STATE)) {
            jaxbMarshallerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Participant removedParticipant = party.toImmParticipant(jaxbObjectFactory);

                    Ended ended = jaxbObjectFactory.createEnded();
                    ended.setRemovedParticipant(removedParticipant);

                    Message message = jaxbObjectFactory.createMessage();
                    message.setEnded(ended);

                    dispatchCallState(callId, segmentId, MessageCause.CONNECTED, message, businessData);
                }
            });
        }
    }

    @Override
    public void callStateUnanswered(long callId, String segmentId, CtiParticipant party, CtiBusinessData businessData) {
    }

    @Override
    public void callStateStartRedirection(final long callId, final String mainSegmentId, final String consultSegmentId,
                              final CtiParticipant originator, final CtiParticipant consultant, final RedirectionReason redirectionReason,
                              final RedirectionType redirectionType, final CtiBusinessData businessData, final CtiParticipant... other) {

    }

    /**
     * For CONFERENCE, main segment "A" becomes the secondary old connection, consult segment "B"
     * goes into the primary list, and the message is sent under call ID "A" with cause CONFERENCE.
     * For any other reason the two swap: secondary "B", primary ["A"], sent under "B" with cause
     * REDIRECTION. The reason and type are not null-checked, and a null value simply fails both
     * equality tests.
     */
    @Override
    public void callStateRedirection(final long callId, final String mainSegmentId, final String consultSegmentId,
                                     final CtiParticipant originator, final CtiParticipant consultant, final RedirectionReason redirectionReason,
                                     final RedirectionType redirectionType, final CtiBusinessData businessData, final CtiParticipant... otherParticipants) {

        checkNotNull(mainSegmentId);
        checkNotNull(consultSegmentId);
        checkNotNull(originator);
        checkNotNull(consultant);
        if (subscribedImmPackages.contains(ImmPackage.CALL_STATE)) {
            jaxbMarshallerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Participant originatorParty = originator.toImmParticipant(jaxbObjectFactory);
                    // The originator acts as the redirection controller; its role depends on
                    // whether this is a conference.
                    originatorParty.setRole(redirectionReason == RedirectionReason.CONFERENCE ? ParticipantRole.CONFERENCING : ParticipantRole.REDIRECTING);
                    originatorParty.setState(ParticipantState.CONNECTED);

                    Participant consultantParty = consultant.toImmParticipant(jaxbObjectFactory);
                    consultantParty.setRole(ParticipantRole.REDIRECTED);
                    // A blind redirection leaves the consultant PROVISIONAL because it has not
                    // answered yet; any other type reports it as CONNECTED.
                    consultantParty.setState(redirectionType == RedirectionType.BLIND ? ParticipantState.PROVISIONAL : ParticipantState.CONNECTED);

                    Redirection redirection = jaxbObjectFactory.createRedirection();
                    if (redirectionReason == RedirectionReason.CONFERENCE) {
                        redirection.setSecondaryOldConnectionID(mainSegmentId);
                        redirection.getPrimaryOldConnectionID().add(consultSegmentId);
                    } else {
                        redirection.setSecondaryOldConnectionID(consultSegmentId);
                        redirection.getPrimaryOldConnectionID().add(mainSegmentId);
                    }
                    redirection.setController(originatorParty);
                    redirection.getParticipant().add(consultantParty);

                    // Extra participants are appended after the consultant, in argument order,
                    // each as REDIRECTED and CONNECTED.
                    for (CtiParticipant other : otherParticipants) {
                        Participant participant = other.toImmParticipant(jaxbObjectFactory);
                        participant.setRole(ParticipantRole.REDIRECTED);
                        participant.setState(ParticipantState.CONNECTED);
                        redirection.getParticipant().add(participant);
                    }


                    Message message = jaxbObjectFactory.createMessage();
                    message.setRedirection(redirection);

                    if (redirectionReason == RedirectionReason.CONFERENCE) {
                        dispatchCallState(callId, mainSegmentId, MessageCause.CONFERENCE, message, businessData);
                    } else {
                        dispatchCallState(callId, consultSegmentId, MessageCause.REDIRECTION, message, businessData);
                    }
                }
            });
        }
    }

    /**
     * Unlike the other call-state methods, this one builds its own CallStateMessage with no cause
     * or type set. businessData is required because it is always converted. When crmId is
     * non-null, matching CRM attributes are merged into the same private-data list.
     */
    @Override
    public void callStateInfo(final long callId, final String segmentId, final CtiParticipant participant, final CtiBusinessData businessData, final Long crmId) {
        checkNotNull(segmentId);
        checkNotNull(participant);
        checkNotNull(businessData);
        if (subscribedImmPackages.contains(ImmPackage.CALL_STATE)) {
            jaxbMarshallerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Participant immParticipant = participant.toImmParticipant(jaxbObjectFactory);

                    CallInfo callInfo = jaxbObjectFactory.createCallInfo();
                    callInfo.getOtherParticipant().add(immParticipant);

                    Message message = jaxbObjectFactory.createMessage();
                    message.setCallInfo(callInfo);

                    MessageData callInfoData = businessData.toImmMessageData(jaxbObjectFactory);

                    // A null crmId skips the CRM lookup, and only the business data is sent.
                    if (crmId != null) {
                        try {
                            CRMRecordValue crmRecord = crmManager.getCRMRecord(crmId);
                            Map<String, Object> crmFields = crmRecord.getAttributes();
                            for (Map.Entry<String, Object> crmField : crmFields.entrySet()) {
                                // A default CRM column keeps its own name behind the prefix, so a
                                // key k becomes "crm_k".
                                if (DEFAULT_CRM_FIELDS.contains(crmField.getKey())) {
                                    PrivateData privateData = jaxbObjectFactory.createPrivateData();
                                    privateData.setName(CRM_PREFIX + crmField.getKey());
                                    privateData.setData(CtiBusinessData.encode(crmField.getValue()));
                                    callInfoData.getPrivateData().add(privateData);
                                } else {
                                    // A non-default attribute is sent only when its key matches a
                                    // custom field name ignoring case. It is then sent under the
                                    // enum's own spelling, and only if the business data has no
                                    // value for that name, so caller-supplied data takes
                                    // precedence over CRM data.
                                    for (CtiBusinessData.Name customDataName : CtiBusinessData.Name.CUSTOM_FIELDS) {
                                        if (customDataName.toString().equalsIgnoreCase(crmField.getKey())
                                                && !businessData.containsValue(customDataName)) {
                                            PrivateData privateData = jaxbObjectFactory.createPrivateData();
                                            privateData.setName(customDataName.toString());
                                            privateData.setData(CtiBusinessData.encode(crmField.getValue()));
                                            callInfoData.getPrivateData().add(privateData);
                                        }
                                    }
                                }
                            }
                        } catch (InfException e) {
                            // A failed lookup is logged and does not stop the message: it is still
                            // sent with the business data and any CRM entries added before the
                            // failure.
                            logger.warn("Failed to retrieve CRM record: crmId={}", crmId);
                        }
                    }

                    CallStateMessage callStateMessage = jaxbObjectFactory.createCallStateMessage();
                    callStateMessage.setCallID(segmentId);
                    callStateMessage.setMessage(message);
                    callStateMessage.setCallInfoData(callInfoData);

                    ImmMessage immMessage = jaxbObjectFactory.createImmMessage();
                    immMessage.setCallStateMessage(callStateMessage);

                    // The call id is the affinity, as with every other call-state message.
                    dispatch(immMessage, ImmPackage.CALL_STATE, callId);
                }
            });
        }
    }

    /**
     * A null dn becomes UNKNOWN_DN with device type UNKNOWN; otherwise the dn is sent as a
     * STATION. For example, agentId 42 with a null dn gives AgentID "42" and device
     * UNKNOWN/UNKNOWN. businessData is optional. Nothing is sent unless AGENT_STATUS is
     * subscribed.
     */
    @Override
    public void agentStatusChange(final long agentId, final String dn, final AgentStatusType agentStatusType, final CtiBusinessData businessData) {
        checkNotNull(agentId);
        checkNotNull(agentStatusType);
        if (subscribedImmPackages.contains(ImmPackage.AGENT_STATUS)) {
            jaxbMarshallerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    AgentStatus agentStatus = jaxbObjectFactory.createAgentStatus();
                    agentStatus.setAgentStatusType(agentStatusType);

                    Device device = jaxbObjectFactory.createDevice();
                    if (dn != null) {
                        device.setDn(dn);
                        device.setType(DeviceType.STATION);
                    } else {
                        device.setDn(UNKNOWN_DN);
                        device.setType(DeviceType.UNKNOWN);
                    }

                    AgentStatusMessage agentStatusMessage = jaxbObjectFactory.createAgentStatusMessage();
                    agentStatusMessage.setAgentID(Long.toString(agentId));
                    agentStatusMessage.setStatus(agentStatus);
                    agentStatusMessage.setDevice(device);
                    if (businessData != null) {
                        agentStatusMessage.setAgentInfo(businessData.toImmMessageData(jaxbObjectFactory));
                    }

                    ImmMessage immMessage = jaxbObjectFactory.createImmMessage();
                    immMessage.setAgentStateMessage(agentStatusMessage);

                    // The agent id is both the message's AgentID text and the affinity passed to
                    // ctiLink.
                    dispatch(immMessage, ImmPackage.AGENT_STATUS, agentId);
                }
            });
        }
    }

    /**
     * The subscription set is emptied before the executor is stopped, so calls that arrive
     * afterwards take the unsubscribed branch instead of submitting to a stopped executor.
     * ExecutorService.shutdown still runs tasks already queued, so some messages may reach ctiLink
     * after this returns.
     */
    @Override
    public void shutdown() {
        subscribedImmPackages = EnumSet.noneOf(ImmPackage.class);
        jaxbMarshallerExecutor.shutdown();
        shutdown = true;
        logger.info("CtiNotifier has been shutdown");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSubscribe(ImmPackage immPackage) {
        // Once shut down, subscription changes are ignored so the set stays empty.
        if (shutdown) {
            return;
        }
        logger.debug("onSubscribe: immPackage={}, subscribedImmPackages={}", immPackage, subscribedImmPackages);
		/*
         * Copy-on-write update of the volatile subscription set.
		 */
        final EnumSet<ImmPackage> updatedSubscription = EnumSet.copyOf(subscribedImmPackages);
        updatedSubscription.add(immPackage);
        subscribedImmPackages = updatedSubscription;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUnsubscribe(ImmPackage immPackage) {
        if (shutdown) {
            return;
        }
        logger.debug("onUnsubscribe: immPackage={}, subscribedImmPackages={}", immPackage, subscribedImmPackages);
		/*
         * Copy-on-write update of the volatile subscription set.
		 */
        final EnumSet<ImmPackage> updatedSubscription = EnumSet.copyOf(subscribedImmPackages);
        // Removing a package that is not subscribed leaves the contents unchanged, but a new set
        // is still published.
        updatedSubscription.remove(immPackage);
        subscribedImmPackages = updatedSubscription;
    }

    /**
     * Marshal the given IMM message to XML and dispatch it to the CTI terminal.
     *
     * @param immMessage IMM message
     * @param immPackage IMM package type
     * @param affinity value passed to the CtiLink implementation along with the message
     */
    private void dispatch(final ImmMessage immMessage, final ImmPackage immPackage, final long affinity) {
        // A new writer is used for each call, so the string holds only this message. The
        // ImmMessage is wrapped as the root element by the factory before it is marshalled.
        final StringWriter messageWriter = new StringWriter();
        try {
            jaxbMarshaller.marshal(jaxbObjectFactory.createImmMessage(immMessage), messageWriter);
            final String message = messageWriter.toString();
            logger.debug("Dispatching message: package={}\n{}", immPackage, message);
            ctiLink.notify(message, immPackage, affinity);
        } catch (final JAXBException e) {
            // Any JAXBException, including a schema validation failure when validation is enabled,
            // becomes an AssertionError on the executor thread, and that message is not sent to
            // ctiLink.
            throw (AssertionError) new AssertionError("Should never happen!").initCause(e);
        }
    }

    /**
     * Dispatch the given method invocation details through the CtiLink implementation.
     */
    private void dispatchCallState(final long callId, final String segmentId, final MessageCause messageCause, final Message message,
                                   final CtiBusinessData businessData) {
        // Shared by the initiated, provisional, started, hold, retrieved, ended and redirection
        // paths. It always sets type NORMALCALL and the given cause, uses the segment id as the
        // call ID, and adds call info data only when businessData is non-null.
        final CallStateMessage callStateMessage = jaxbObjectFactory.createCallStateMessage();
        callStateMessage.setCallID(segmentId);
        callStateMessage.setCause(messageCause);
        callStateMessage.setType(CallType.NORMALCALL);
        callStateMessage.setMessage(message);
        if (businessData != null) {
            callStateMessage.setCallInfoData(businessData.toImmMessageData(jaxbObjectFactory));
        }

        final ImmMessage immMessage = jaxbObjectFactory.createImmMessage();
        immMessage.setCallStateMessage(callStateMessage);

        dispatch(immMessage, ImmPackage.CALL_STATE, callId);
    }

}
