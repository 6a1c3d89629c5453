/*
 * Turns agent state notifications into Avro AgentEvent records and hands them to a dataservices
 * publisher, keyed by agent id. Each public handler builds a payload for its kind of event and
 * calls publish. Publish wraps the payload with a header and the agent's current state. Holding a
 * fresh GUID, event name, timestamp, domain and host info, the header is built per event. The
 * publisher exists only between enablePublisher and disablePublisher; while it is null, every
 * event is dropped without error. Enable and disable are synchronized. Publish is not: it reads
 * the volatile field once into a local.
 */
package com.syratec.dataservices.publisher;

import com.syratec.avro.event.agent.AgentEvent;
import com.syratec.avro.event.agent.AgentMediaCapacity;
import com.syratec.avro.event.agent.AgentSkill;
import com.syratec.avro.event.agent.AgentState;
import com.syratec.avro.event.agent.Login;
import com.syratec.avro.event.agent.Logout;
import com.syratec.avro.event.agent.MediaAvailabilityChange;
import com.syratec.avro.event.agent.NextStateChange;
import com.syratec.avro.event.agent.NotReady;
import com.syratec.avro.event.agent.OffAfterInteractionWork;
import com.syratec.avro.event.agent.OffMedia;
import com.syratec.avro.event.agent.OffPreview;
import com.syratec.avro.event.agent.OnAfterInteractionWork;
import com.syratec.avro.event.agent.OnMedia;
import com.syratec.avro.event.agent.OnPreview;
import com.syratec.avro.event.agent.Ready;
import com.syratec.avro.event.agent.Ringing;
import com.syratec.avro.event.agent.SkillAvailabilityChange;
import com.syratec.avro.event.common.EventHeader;
import com.syratec.avro.event.common.HostInfo;
import com.syratec.avro.event.common.SkillInfo;
import com.syratec.avro.event.common.media.GenericMediaType;
import com.syratec.avro.event.common.media.Media;
import com.syratec.avro.event.common.media.Vendor;
import com.syratec.avro.event.common.media.VoiceType;
import com.syratec.avro.event.common.media.type.Voice;
import com.syratec.cc.acd.AcdTaskType;
import com.syratec.cc.interfaces.AgentStateValue;
import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.dataservices.DataservicesUtils;
import com.syratec.dataservices.common.EventHeaderInfo;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.interfaces.ClusterPropertiesUtils;
import com.syratec.util.GUIDGenerator;
import com.google.common.annotations.VisibleForTesting;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;
import java.util.stream.Collectors;

import org.apache.avro.specific.SpecificRecordBase;
import org.jboss.logging.Logger;

public class AgentStatePublisherService {
    private Logger log;
    public static final String APP_NAME = "VCC_ACD";
    /**
     * Avro Schema.getName returns the record name without its namespace, so this is "AgentEvent"
     * and event names take the form "AgentEvent.<payload class>".
     */
    private static final String EVENT_GROUP = AgentEvent.getClassSchema().getName();
    private static final String DELIMITER = ".";

    private final F9ThreadFactory threadFactory;
    private static final ClusterPropertiesUtils.Subsystem SUBSYSTEM = ClusterPropertiesUtils.Subsystem.VCC_AGENT_STATE_AVRO;
    /**
     * Null means publishing is off. Volatile so that isEnabled and publish, which take no lock,
     * see the value most recently written by enable, disable or setPublisher.
     */
    private volatile IVccDataservicesPublisher<SpecificRecordBase> agentStateDsPublisher;
    private final long providerId;
    private final EventHeaderInfo headerInfo;

    public AgentStatePublisherService(long providerId,
                                      final EventHeaderInfo headerInfo,
                                      final F9ThreadFactory threadFactory,
                                      final Logger log) {

        // Child logger named after the caller's logger plus this class's simple name; a caller
        // logger "acd" gives "acd.AgentStatePublisherService".
        this.log = Logger.getLogger(log.getName(), getClass().getSimpleName());
        this.providerId = providerId;
        this.headerInfo = headerInfo;
        this.threadFactory = threadFactory;
    }

    /**
     * Reports only whether a publisher object is installed, not whether it can currently deliver.
     */
    public boolean isEnabled() {
        return agentStateDsPublisher != null;
    }

    /**
     * Idempotent: calling it again while enabled keeps the existing publisher. The lock stops two
     * concurrent calls from each creating one.
     */
    public synchronized void enablePublisher() {
        if (!isEnabled()) {
            agentStateDsPublisher =
                    VccDataservicesPublisher.newAvroPublisher(providerId,
                            headerInfo.getDomainId(),
                            SUBSYSTEM,
                            threadFactory,
                            "AvroAgentStatesPublisher",
                            log);
        }
    }

    /**
     * Shuts the publisher down before clearing the field. Publish calls that copied the old
     * reference just before this may still use the shut-down instance. Their
     * RejectedExecutionException is caught in publish.
     */
    public synchronized void disablePublisher() {
        if (isEnabled()) {
            agentStateDsPublisher.shutdown();
            agentStateDsPublisher = null;
        }
    }

    /**
     * Installs the given publisher directly, outside the enable/disable lock. Null switches
     * publishing off.
     */
    @VisibleForTesting
    public void setPublisher(IVccDataservicesPublisher<SpecificRecordBase> publisher) {
        this.agentStateDsPublisher = publisher;
    }

    /**
     * Each call draws a new GUID, so two events for the same state change still get distinct event
     * ids. The event name joins EVENT_GROUP and the given name, e.g. "AgentEvent" + "." + "Ready".
     * The domain id is stored as a string.
     */
    private EventHeader generateEventHeader(final Instant timestamp,
                                            final String eventName) {
        return EventHeader.newBuilder()
                .setEventId(GUIDGenerator.getSingleton().createGUID())
                .setEventName(EVENT_GROUP + DELIMITER + eventName)
                .setEventTimestamp(timestamp)
                .setApplicationName(APP_NAME)
                .setDomainId(String.valueOf(headerInfo.getDomainId()))
                .setHostInfo(HostInfo.newBuilder()
                        .setDataCenterId(headerInfo.getDataCenterId())
                        .setHostName(headerInfo.getHostname())
                        .build())
                .build();
    }

    /**
     * Converts the epoch-millisecond timestamp to an Instant for the header, e.g. 1000 becomes one
     * second after the epoch. It names the event after the payload class's simple name, so the
     * payload type alone decides the event name.
     */
    private com.syratec.avro.event.agent.AgentEvent.Builder prepareEventBuilder(final long agentId,
                                                                              final long timestamp,
                                                                              final Class<?> eventClass) {
        return AgentEvent.newBuilder()
                .setHeader(generateEventHeader(Instant.ofEpochMilli(timestamp),
                        eventClass.getSimpleName()))
                .setAgentId(agentId);
    }

    /**
     * Login carries no fields. The state is fixed to LOGGED_IN rather than taken from the caller.
     */
    public void onAgentLogin(final long agentId, final long timestamp) {

        Login event = Login.newBuilder().build();

        publish(agentId, timestamp, AgentState.LOGGED_IN, event);
    }

    /**
     * The reason's start time is the event's own timestamp. The state is fixed to LOGGED_OUT.
     */
    public void onAgentLogout(final Long agentId, final long timestamp, final long reasonId) {

        Logout event = Logout.newBuilder()
                .setReasonCode(reasonId)
                .setReasonSince(Instant.ofEpochMilli(timestamp))
                .build();

        publish(agentId, timestamp, AgentState.LOGGED_OUT, event);
    }

    /**
     * Like logout, the reason's start time equals the event timestamp. The state is always
     * NOT_READY.
     */
    public void onAgentNotReady(final Long agentId, final long timestamp, final long reasonId) {

        NotReady event = NotReady.newBuilder()
                .setReasonCode(reasonId)
                .setReasonSince(Instant.ofEpochMilli(timestamp))
                .build();

        publish(agentId, timestamp, AgentState.NOT_READY, event);
    }

    /**
     * Empty payload with the state fixed to READY.
     */
    public void onAgentReady(final Long agentId, final long timestamp) {

        Ready event = Ready.newBuilder().build();

        publish(agentId, timestamp, AgentState.READY, event);
    }

    /**
     * Each map entry is a skill id mapped to a proficiency. With {7→3, 9→1} the payload holds
     * skills "7" with proficiency 3 and "9" with 1. Skill availability is then [7, 9]. Output
     * order follows the map's iteration order, and an empty map gives two empty lists. The raw int
     * state is converted before publishing.
     */
    public void onAgentSkillAvailabilityChange(final Long agentId, final long timestamp,
                                               final int agentState, final Map<Long, Long> activeSkills) {
        // Proficiency is narrowed from Long with intValue, so values outside the int range wrap. A
        // null key or value throws NullPointerException.
        List<AgentSkill> agentSkillSet = activeSkills.entrySet().stream()
                .map(e -> AgentSkill.newBuilder()
                        .setSkill(new SkillInfo(e.getKey().toString(), null))
                        .setProficiency(e.getValue().intValue())
                        .build())
                .collect(Collectors.toList());
        SkillAvailabilityChange event = SkillAvailabilityChange.newBuilder()
                .setActiveSkills(agentSkillSet)
                .setSkillAvailability(new ArrayList<>(activeSkills.keySet()))
                .build();

        publish(agentId, timestamp, DataservicesUtils.convertState(agentState), event);
    }

    public void onAgentMediaAvailabilityChange(final Long agentId, final long timestamp,
                                               final int agentState, final boolean readyForCall,
                                               final boolean readyForVm) {

        // Always exactly two entries, voice then voicemail. Capacity is 1 when the matching flag
        // is true and 0 otherwise. With readyForCall true and readyForVm false, the result is
        // VOICE 1 and VOICEMAIL 0.
        List<AgentMediaCapacity> media = new ArrayList<>();
        media.add(AgentMediaCapacity.newBuilder()
                .setGenericMediaType(GenericMediaType.VOICE)
                .setTotalCapacity(readyForCall ? 1 : 0)
                .build());
        media.add(AgentMediaCapacity.newBuilder()
                .setGenericMediaType(GenericMediaType.VOICEMAIL)
                .setTotalCapacity(readyForVm ? 1 : 0)
                .build());

        MediaAvailabilityChange event = MediaAvailabilityChange.newBuilder()
                .setMediaAvailability(media)
                .build();

        publish(agentId, timestamp, DataservicesUtils.convertState(agentState), event);
    }

    /**
     * Media is always voice with the preview subtype, whatever the call. Only the payload class
     * differs from onPreviewEnd, which changes the event name.
     */
    public void onPreviewStart(final Long agentId, final long timestamp,
                               final int agentState, final String interactionId) {

        OnPreview event = OnPreview.newBuilder()
                .setInteractionId(interactionId)
                .setMedia(Media.newBuilder()
                        .setGenericType(GenericMediaType.VOICE)
                        .setVendor(Vendor.FIVE9)
                        .setMediaType(
                                VoiceType.newBuilder()
                                        .setSubType(Voice.PREVIEW)
                                        .build())
                        .build())
                .build();

        publish(agentId, timestamp, DataservicesUtils.convertState(agentState), event);
    }

    /**
     * Media is the same fixed voice-preview description as in onPreviewStart.
     */
    public void onPreviewEnd(final Long agentId, final long timestamp,
                             final int agentState, final String interactionId) {

        OffPreview event = OffPreview.newBuilder()
                .setInteractionId(interactionId)
                .setMedia(Media.newBuilder()
                        .setGenericType(GenericMediaType.VOICE)
                        .setVendor(Vendor.FIVE9)
                        .setMediaType(
                                VoiceType.newBuilder()
                                        .setSubType(Voice.PREVIEW)
                                        .build())
                        .build())
                .build();

        publish(agentId, timestamp, DataservicesUtils.convertState(agentState), event);
    }

    /**
     * Unlike preview, the voice subtype comes from the call type through DataservicesUtils.
     */
    public void onCallStart(final Long agentId, final long timestamp,
                            final int agentState, final String interactionId, final CallType callType) {

        OnMedia event = OnMedia.newBuilder()
				.setInteractionId(interactionId)
				.setMedia(Media.newBuilder()
				        .setGenericType(GenericMediaType.VOICE)
						.setVendor(Vendor.FIVE9)
				        .setMediaType(DataservicesUtils.callTypeToVoiceType(callType))
						.build())
				.build();

        publish(agentId, timestamp, DataservicesUtils.convertState(agentState), event);
    }

    /**
     * Mirror of onCallStart with an OffMedia payload, so the event name ends in OffMedia.
     */
    public void onCallEnd(final Long agentId, final long timestamp,
                          final int agentState, final String interactionId, final CallType callType) {

        OffMedia event = OffMedia.newBuilder()
				.setInteractionId(interactionId)
				.setMedia(Media.newBuilder()
                        .setGenericType(GenericMediaType.VOICE)
						.setVendor(Vendor.FIVE9)
						.setMediaType(DataservicesUtils.callTypeToVoiceType(callType))
						.build())
				.build();

        publish(agentId, timestamp, DataservicesUtils.convertState(agentState), event);
    }

    /**
     * Generic type is VOICEMAIL, but the subtype still comes from callTypeToVoiceType on the
     * voicemail's call type.
     */
    public void onVoicemailStart(final Long agentId, final long timestamp,
                                 final int agentState, final String interactionId, final CallType vmType) {
        OnMedia event = OnMedia.newBuilder()
                .setInteractionId(interactionId)
                .setMedia(Media.newBuilder()
                        .setGenericType(GenericMediaType.VOICEMAIL)
                        .setVendor(Vendor.FIVE9)
                        .setMediaType(DataservicesUtils.callTypeToVoiceType(vmType))
                        .build())
                .build();

        publish(agentId, timestamp, DataservicesUtils.convertState(agentState), event);
    }

    /**
     * Closing counterpart of onVoicemailStart, built the same way with an OffMedia payload.
     */
    public void onVoicemailEnd(final Long agentId, final long timestamp,
                               final int agentState, final String interactionId, final CallType vmType) {
        OffMedia event = OffMedia.newBuilder()
                .setInteractionId(interactionId)
                .setMedia(Media.newBuilder()
                        .setGenericType(GenericMediaType.VOICEMAIL)
                        .setVendor(Vendor.FIVE9)
                        .setMediaType(DataservicesUtils.callTypeToVoiceType(vmType))
                        .build())
                .build();

        publish(agentId, timestamp, DataservicesUtils.convertState(agentState), event);
    }

    /**
     * Private; reached only through onNewAgentState. The state is fixed to RINGING, and the caller
     * passes the media type and subtype already converted.
     */
    private void onRinging(final Long agentId, final long timestamp,
                           final String interactionId, final GenericMediaType mediaType,
                           final SpecificRecordBase voiceType) {

        Ringing event = Ringing.newBuilder()
                .setInteractionId(interactionId)
                .setMedia(Media.newBuilder()
                        .setGenericType(mediaType)
                        .setVendor(Vendor.FIVE9)
                        .setMediaType(voiceType)
                        .build())
                .build();

        publish(agentId, timestamp, AgentState.RINGING, event);
    }

    /**
     * State is fixed to ACW. The caller supplies the generic media type and subtype already
     * converted.
     */
    public void onACW(final Long agentId, final long timestamp,
                                 final String interactionId, final GenericMediaType mediaType,
                                 final SpecificRecordBase voiceType) {

        OnAfterInteractionWork event = OnAfterInteractionWork.newBuilder()
                .setInteractionId(interactionId)
                .setMedia(Media.newBuilder()
                        .setGenericType(mediaType)
                        .setVendor(Vendor.FIVE9)
                        .setMediaType(voiceType)
                        .build())
                .build();

        publish(agentId, timestamp, AgentState.ACW, event);
    }

    /**
     * Parameter order differs from the other handlers: agentState comes before timestamp. The
     * media type and subtype are derived here from the task type and call type.
     */
    public void offACW(final Long agentId, final int agentState, final long timestamp,
                                  final String interactionId, final AcdTaskType taskType,
                                  final CallType callType) {

        OffAfterInteractionWork event = OffAfterInteractionWork.newBuilder()
                .setInteractionId(interactionId)
                .setMedia(Media.newBuilder()
                        .setGenericType(DataservicesUtils.taskTypeToMediaType(taskType))
                        .setVendor(Vendor.FIVE9)
                        .setMediaType(DataservicesUtils.callTypeToVoiceType(callType))
                        .build())
                .build();

        publish(agentId, timestamp, DataservicesUtils.convertState(agentState), event);
    }

    /**
     * The event's state is the current state, while the payload carries the converted future state
     * and reason code.
     */
    public void onNextStateChange(final Long agentId, final long timestamp,
                                  final int currentState, final int futureState, final long reason) {

        NextStateChange event = NextStateChange.newBuilder()
                .setNextAgentState(DataservicesUtils.convertState(futureState))
                .setReasonCode(reason)
                .build();

        publish(agentId, timestamp, DataservicesUtils.convertState(currentState), event);
    }

    /**
     * Only two raw states publish anything; any other value returns without an event. The event
     * timestamp is the state start time in epoch milliseconds.
     */
    public void onNewAgentState(AgentStateValue agentStateValue, final String interactionId, final AcdTaskType taskType, final CallType callType) {

        // raw agent state values: 5 = after-call work, 3 = ringing
        int state = agentStateValue.getState();
        if (state == 5) {
            onACW(agentStateValue.getId(), agentStateValue.getStateStart().getTime(), interactionId, DataservicesUtils.taskTypeToMediaType(taskType), DataservicesUtils.callTypeToVoiceType(callType));
        } else if (state == 3) {
            onRinging(agentStateValue.getId(), agentStateValue.getStateStart().getTime(), interactionId, DataservicesUtils.taskTypeToMediaType(taskType), DataservicesUtils.callTypeToVoiceType(callType));
        }
    }

    /**
     * The partition key is the agent id's decimal string, so every event for one agent shares a
     * key. A null agentId throws NullPointerException here, but only while a publisher is
     * installed.
     */
    private void publish(final Long agentId, final long timestamp,
                         final AgentState currentState, final SpecificRecordBase eventPayload) {
        // Reading the volatile field once means a concurrent disable cannot make the null check
        // pass and the later call fail.
        IVccDataservicesPublisher<SpecificRecordBase> publisher =
                this.agentStateDsPublisher;
        if (publisher != null) {
            String partitionKey = agentId.toString();
            AgentEvent event = prepareEventBuilder(agentId, timestamp, eventPayload.getClass())
                    .setAgentState(currentState)
                    .setEvent(eventPayload)
                    .build();

            // Only RejectedExecutionException is caught, logged at debug level, and the event is
            // dropped. Any other exception from the publisher reaches the caller.
            try {
                publisher.publish(partitionKey, event);
            } catch (RejectedExecutionException ex) {
                log.debug("Agent state publisher rejected event", ex);
            }
        }
    }

}
