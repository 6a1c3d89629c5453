/*
 * Translates internal telephony and ACD values into the Avro event enums and records used in
 * published events, and gathers host, account, domain, tenant and data-center ids for event
 * headers. The lookup tables are built once as immutable maps and read by small static converters
 * that fall back to an UNKNOWN value when a key is not mapped. createEventHeaderInfo assembles an
 * EventHeaderInfo, the input EventHeaderSupplier needs to build its header template. Each lookup
 * there is guarded separately, so one failure only defaults its own field.
 */
package com.syratec.dataservices;

import com.syratec.avro.event.agent.AgentState;
import com.syratec.avro.event.common.Unknown;
import com.syratec.avro.event.common.media.GenericMediaType;
import com.syratec.avro.event.common.media.VoiceType;
import com.syratec.avro.event.common.media.VoicemailType;
import com.syratec.avro.event.common.media.type.Voice;
import com.syratec.avro.event.common.media.type.Voicemail;
import com.syratec.cc.acd.AcdTaskType;
import com.syratec.dataservices.common.EventHeaderInfo;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.MediaType;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.PropUtil;
import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Map;

import javax.ejb.FinderException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import org.apache.avro.specific.SpecificRecordBase;
import org.apache.log4j.Logger;

public final class DataservicesUtils {

    private static final Logger log = Logger.getLogger(DataservicesUtils.class);

    public static final Unknown UNKNOWN = new Unknown();

    private DataservicesUtils() {
    }

    /**
     * Voicemail call types map to a VoicemailType and the rest to a VoiceType, which is why the
     * value type is their common parent SpecificRecordBase.
     */
    private static final Map<CallType, SpecificRecordBase> callTypes
            = new ImmutableMap.Builder<CallType, SpecificRecordBase>()
            .put(CallType.MANUAL, VoiceType.newBuilder().setSubType(Voice.MANUAL).build())
            .put(CallType.OUTBOUND, VoiceType.newBuilder().setSubType(Voice.OUTBOUND).build())
            .put(CallType.AUTODIAL, VoiceType.newBuilder().setSubType(Voice.AUTODIAL).build())
            .put(CallType.PREVIEW, VoiceType.newBuilder().setSubType(Voice.PREVIEW).build())
            .put(CallType.INBOUND, VoiceType.newBuilder().setSubType(Voice.INBOUND).build())
            .put(CallType.QUEUE_CALLBACK, VoiceType.newBuilder().setSubType(Voice.QUEUE_CALLBACK).build())
            .put(CallType.STATION, VoiceType.newBuilder().setSubType(Voice.STATION).build())
            .put(CallType.FORWARD, VoiceType.newBuilder().setSubType(Voice.FORWARD).build())
            .put(CallType.THIRDPARTY_TRANSFER, VoiceType.newBuilder().setSubType(Voice.THIRDPARTY_TRANSFER).build())
            .put(CallType.THIRDPARTY_CONFERENCE,
                    VoiceType.newBuilder().setSubType(Voice.THIRDPARTY_CONFERENCE).build())
            .put(CallType.THIRDPARTY_CONSULT, VoiceType.newBuilder().setSubType(Voice.THIRDPARTY_CONSULT).build())
            .put(CallType.TEST_MANUAL, VoiceType.newBuilder().setSubType(Voice.TEST_MANUAL).build())
            .put(CallType.TEST_OUTBOUND, VoiceType.newBuilder().setSubType(Voice.TEST_OUTBOUND).build())
            .put(CallType.TEST_PREVIEW, VoiceType.newBuilder().setSubType(Voice.TEST_PREVIEW).build())
            .put(CallType.INTERNAL, VoiceType.newBuilder().setSubType(Voice.INTERNAL).build())
            .put(CallType.INTERNAL_SKILL, VoiceType.newBuilder().setSubType(Voice.INTERNAL_SKILL).build())
            .put(CallType.INTERNAL_CAMPAIGN, VoiceType.newBuilder().setSubType(Voice.INTERNAL_CAMPAIGN).build())
            .put(CallType.VISUAL, VoiceType.newBuilder().setSubType(Voice.VISUAL).build())
            .put(CallType.INTERNAL_VM, VoicemailType.newBuilder().setSubType(Voicemail.INTERNAL).build())
            .put(CallType.INBOUND_VM, VoicemailType.newBuilder().setSubType(Voicemail.INBOUND).build())
            .put(CallType.OUTBOUND_VM, VoicemailType.newBuilder().setSubType(Voicemail.OUTBOUND).build())
            .build();

    /**
     * Only call, preview and voicemail tasks are mapped, and a preview task counts as voice media.
     */
    private static final Map<AcdTaskType, GenericMediaType> acdTaskTypeToMediaTypes
            = new ImmutableMap.Builder<AcdTaskType, GenericMediaType>()
            .put(AcdTaskType.CALL, GenericMediaType.VOICE)
            .put(AcdTaskType.PREVIEW, GenericMediaType.VOICE)
            .put(AcdTaskType.VOICEMAIL, GenericMediaType.VOICEMAIL)
            .build();

    private static final Map<MediaType, GenericMediaType> mediaTypes
            = new ImmutableMap.Builder<MediaType, GenericMediaType>()
            .put(MediaType.VOICE, GenericMediaType.VOICE)
            .put(MediaType.EMAIL, GenericMediaType.EMAIL)
            .put(MediaType.SOCIAL, GenericMediaType.SOCIAL)
            .put(MediaType.CHAT, GenericMediaType.CHAT)
            .put(MediaType.CASE, GenericMediaType.CASE)
            .put(MediaType.VIDEO, GenericMediaType.VIDEO)
            .build();

    /**
     * Keys are integer agent state codes; -1 is mapped explicitly, and any code not listed also
     * ends up as UNKNOWN in convertState.
     */
    private static final Map<Integer, AgentState> agentStates = new ImmutableMap.Builder<Integer, AgentState>()
            .put(0, AgentState.LOGGED_OUT)
            .put(1, AgentState.READY)
            .put(2, AgentState.NOT_READY)
            .put(3, AgentState.RINGING)
            .put(4, AgentState.ON_CALL)
            .put(5, AgentState.ACW)
            .put(6, AgentState.ON_PREVIEW)
            .put(7, AgentState.ON_VOICEMAIL)
            .put(-1, AgentState.UNKNOWN)
            .build();

    /**
     * Mapped call types return the same stored record on every call, so callers share those
     * instances. The fallback VoiceType with subtype UNKNOWN is built anew on every call, even
     * when the key is found, because it is the getOrDefault argument.
     */
    public static SpecificRecordBase callTypeToVoiceType(CallType callType) {
        return callTypes.getOrDefault(callType, VoiceType.newBuilder().setSubType(Voice.UNKNOWN).build());
    }

    public static GenericMediaType taskTypeToMediaType(AcdTaskType taskType) {
        return acdTaskTypeToMediaTypes.getOrDefault(taskType, GenericMediaType.UNKNOWN);
    }

    /**
     * For example, 4 returns ON_CALL, while 8 or -5 fall through to UNKNOWN, the same result as
     * the mapped -1.
     */
    public static AgentState convertState(int state) {
        return agentStates.getOrDefault(state, AgentState.UNKNOWN);
    }

    /**
     * Lookup and naming failures are logged and replaced by the literal UNKNOWN_HOSTNAME instead
     * of propagating to the caller.
     */
    public static String getHostName() {
        try {
            HostLocal hostLocal = EJBUtils.getThisHost(false);
            return hostLocal.getName();
        } catch (FinderException | NamingException e) {
            log.error("Failed to get hostName", e);
            return "UNKNOWN_HOSTNAME";
        }
    }

    /**
     * Re-keys each entry by its GenericMediaType counterpart and keeps the value. A MediaType
     * missing from mediaTypes becomes a null key in the HashMap, so several such entries collapse
     * into one holding whichever value was iterated last. A null capacity map throws
     * NullPointerException.
     */
    public static Map<GenericMediaType, Integer> convertCapacity(Map<MediaType, Integer> capacity) {
        Map<GenericMediaType, Integer> converted = new HashMap<>();
        capacity.forEach((key, value) -> {
            Integer integer = converted.put(mediaTypes.get(key), value);
        });
        return converted;
    }

    /**
     * Each id is read in its own try block, so a failure leaves only that field at 0 (or the
     * hostname empty) and the rest still filled. A null partLocal throws NullPointerException, a
     * RuntimeException, so account, domain and tenant ids all become 0 with one warning each.
     */
    public static EventHeaderInfo createEventHeaderInfo(PartitionLocal partLocal) {
        long accountId = 0;
        try {
            accountId = partLocal.getAccount().getId();
        } catch (RuntimeException e) {
            log.warn("Cannot get accountId:", e);
        }

        // Starts as an empty string rather than null because EventHeaderInfo marks hostname
        // @NonNull and build() would reject null.
        String hostName = "";
        try {
            hostName = PropUtil.getThisHostName();
        } catch (RuntimeException | NameNotFoundException e) {
            log.warn("Cannot get hostname:", e);
        }

        long domainId = 0;
        try {
            domainId = partLocal.getDomain().getId();
        } catch (RuntimeException e) {
            log.warn("Cannot get domainId:", e);
        }

        long partitionId = 0;
        try {
            partitionId = partLocal.getId();
        } catch (RuntimeException e) {
            log.warn("Cannot get partitionId:", e);
        }

        long dataCenterId = 0;
        try {
            dataCenterId = EJBUtils.getCurrentDataCenterId();
        } catch (RuntimeException e) {
            log.warn("Cannot get DataCenterId:", e);
        }

        // The partition id is stored as the tenantId.
        return EventHeaderInfo.builder()
                .domainId(domainId)
                .dataCenterId(dataCenterId)
                .hostname(hostName)
                .accountId(accountId)
                .tenantId(partitionId)
                .build();
    }

}
