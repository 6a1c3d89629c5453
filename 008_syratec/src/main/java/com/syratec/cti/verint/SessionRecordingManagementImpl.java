/*
 * Implements pause and resume recording by turning an agent ID into a recorder request sent
 * through ContactManagement. Each call looks up the agent's station through AgentToStation, takes
 * its asVerint form as the extension, and maps the agent ID with AgentMapper. It then sends the
 * ContactEvent with the data source in two argument positions and the caller's handler. A
 * ContactManagementException from sending is rethrown as SessionRecordingException. All four
 * collaborators are required and checked non-null at construction.
 */
package com.syratec.cti.verint;

import com.syratec.cti.verint.ris.ContactEvent;
import com.syratec.cti.verint.ris.ContactManagement;
import com.syratec.cti.verint.ris.ContactManagementException;
import com.syratec.cti.verint.ris.ContentType;
import com.syratec.cti.verint.ris.MediaType;
import com.syratec.cti.verint.ris.ResponseHandler;
import com.google.common.base.Preconditions;

import java.util.LinkedHashMap;
import java.util.Map;

final class SessionRecordingManagementImpl implements SessionRecordingManagement {
    public SessionRecordingManagementImpl(String dataSource, ContactManagement contactManagement, AgentToStation agentToStation, AgentMapper agentMapper) {
        this.dataSource = Preconditions.checkNotNull(dataSource);
        this.contactManagement = Preconditions.checkNotNull(contactManagement);
        this.agentToStation = Preconditions.checkNotNull(agentToStation);
        this.agentMapper = Preconditions.checkNotNull(agentMapper);
    }

    @Override
    public void startRecord(String agentID, ContactManagement.RestartSession restartSession, ResponseHandler handler) throws SessionRecordingException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void stopRecord(String agentID, ContactManagement.RestartSession restartSession, ResponseHandler handler) throws SessionRecordingException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void pauseRecord(String agentID, ContentType contentType, String requestor, ResponseHandler handler) throws SessionRecordingException {
        Station station = this.agentToStation.getStation(agentID);
        // With no station the request goes out with a null extension rather than failing.
        String verintExtension = station != null ? station.asVerint() : null;
        String verintAgentID = agentMapper.convert(agentID);

        // Holds at most the requestor entry; with a null requestor an empty map is sent.
        Map<String, String> keyValue = new LinkedHashMap<String, String>(1);

        if (requestor != null) {
            keyValue.put(REQUESTOR_ATTRIBUTE, requestor);
        }
        try {
            // Only the agent, data source, extension, key-value map, media type and handler are
            // filled in; the other arguments are null.
            this.contactManagement.sendRequest(ContactEvent.PauseRecord, verintAgentID, dataSource, verintExtension, dataSource, keyValue, null, null, null, from(contentType), null, handler);
        } catch (ContactManagementException e) {
            throw new SessionRecordingException(e);
        }
    }

    @Override
    public void resumeRecord(String agentID, ContentType contentType, String requestor, ResponseHandler handler) throws SessionRecordingException {
        Station station = this.agentToStation.getStation(agentID);
        String verintExtension = station != null ? station.asVerint() : null;
        String verintAgentID = agentMapper.convert(agentID);

        Map<String, String> keyValue = new LinkedHashMap<String, String>(1);

        if (requestor != null) {
            keyValue.put(REQUESTOR_ATTRIBUTE, requestor);
        }
        try {
            // Same request shape as pauseRecord, differing only in the ContactEvent sent.
            this.contactManagement.sendRequest(ContactEvent.ResumeRecord, verintAgentID, dataSource, verintExtension, dataSource, keyValue, null, null, null, from(contentType), null, handler);
        } catch (ContactManagementException e) {
            throw new SessionRecordingException(e);
        }
    }

    @Override
    public void monitorContact(String agentID, ResponseHandler handler) throws SessionRecordingException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void blockContact(String agentID, ResponseHandler handler) throws SessionRecordingException {
        throw new UnsupportedOperationException();
    }

    /**
     * Maps each content type to the media type of the same name and any other constant to null. A
     * null type throws NullPointerException at the switch, so callers must pass one.
     */
    private static MediaType from(ContentType type) {
        switch (type) {
            case Audio:
                return MediaType.Audio;
            case AudioVideo:
                return MediaType.AudioVideo;
            case Video:
                return MediaType.Video;
            default:
                return null;
        }
    }

    private static final String REQUESTOR_ATTRIBUTE = "Requestor";

    private final String dataSource;
    private final ContactManagement contactManagement;
    private final AgentToStation agentToStation;
    private final AgentMapper agentMapper;
}
