/*
 * Address of one specific agent. It keeps the agent's ID and name, the agent's CDR participant
 * once set, an optional preview session ID, and one supervisor participant for each monitoring
 * user. onMonitor and removeMonitor keep the monitors map in step with the CDR: each entry added
 * is connected to the agent's participant with its segment event, and each entry removed is
 * disconnected with that same event. The supervisor is created in the agent participant's session,
 * so setCDRParticipant comes before monitoring.
 */
package com.syratec.cc.app.addr;

import com.syratec.cc.interfaces.AppType;
import com.syratec.cc.interfaces.CallLegAddress;
import com.syratec.cc.interfaces.MonitorType;
import com.syratec.inf.cdr.interfaces.AgentParticipant;
import com.syratec.inf.cdr.interfaces.AgentParticipantParams;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.SegmentEvent;
import com.syratec.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class AppAgentAddr extends AppACDAddr {
	private static final Logger log = Logger.getLogger(AppAgentAddr.class);
	private final Long agentID;
	private final String agentName;
	private AgentParticipant agentParticipant = null;
	/**
	 * Keyed by the supervisor's user ID. Each pair holds the supervisor participant and the event
	 * it was connected with, so removal can disconnect it with the matching event.
	 */
	Map<Long, Pair<AgentParticipant, SegmentEvent>> monitors = new HashMap<>();
	private String previewSessionID = null;

	public AppAgentAddr(final Long agentID, final String agentName, final String ani) {
		super(AppType.AGENT, CallLegAddress.createAgentAddress(agentID), ani);
		this.agentID = agentID;
		this.agentName = agentName;
	}

	@Override
	public CallLegAddress getCallLegAddress() {
		// Builds a fresh agent leg address from agentID on each call instead of returning the
		// stored one.
		return CallLegAddress.createAgentAddress(agentID);
	}

	@Override
	public boolean isAgent() {
		return true;
	}

	@Override
	public Long getAgentID() {
		return agentID;
	}

	@Override
	public String getAgentName() {
		return agentName;
	}

	@Override
	public String getDisplay() {
		return "agent:" + agentName;
	}

	@Override
	public AgentParticipant getChannelParticipant() {
		return agentParticipant;
	}

	@Override
	public void setCDRParticipant(final AgentParticipant agentParticipant) {
		this.agentParticipant = agentParticipant;
	}

	@Override
	public String getPreviewSessionID() {
		return previewSessionID;
	}

	@Override
	public void setPreviewSessionID(final String sessionID) {
		this.previewSessionID = sessionID;
	}

	@Override
	public String toString() {
		return super.toString() + "(" + agentID + "," + agentName +
				(previewSessionID != null ? ",preview:" + previewSessionID : "") + ")";
	}

	/**
	 * Maps BARGE_IN, SILENCE and WHISPERING to their segment events; any other type, including
	 * OFF, gives null.
	 */
	private static SegmentEvent getSegmentEvent(final MonitorType type) {
		switch (type) {
		case BARGE_IN:
			return SegmentEvent.BARGE_IN;
		case SILENCE:
			return SegmentEvent.SILENT_MONITORING;
		case WHISPERING:
			return SegmentEvent.WHISPER_COACHING;
		default:
			break;
		}
		return null;
	}

	@Override
	public void onMonitor(final Long userId, final MonitorType type) {
		if (getChannelParticipant() == null) {
			log.error("addMonitor channel participant is null", new Exception());
		}
		// OFF with a null userId removes every monitor, because removeMonitor then takes all the
		// keys.
		if (type == MonitorType.OFF) {
			removeMonitor(userId);
		} else {
			SegmentEvent event = getSegmentEvent(type);
			if (event == null || userId == null) {
				log.error("Could not add monitor " + userId + " " + type, new Exception());
			} else {
				Pair<AgentParticipant, SegmentEvent> pair = monitors.get(userId);
				// A user who is already monitoring, for example switching from SILENCE to
				// BARGE_IN, is disconnected first, so the new mode gets its own supervisor
				// participant and event.
				if (pair != null) {
					removeMonitor(userId);
				}
				final CDRSession session = getChannelParticipant().getSession();
				AgentParticipant supervisorParticipant = session.createAgentParticipant(AgentParticipantParams
						.builder()
						.setCallType(session.getType())
						.setUserId(userId)
						.setSupervisor(true)
						.build());
				getChannelParticipant().connectedParticipant(0L, supervisorParticipant, getSegmentEvent(type));
				monitors.put(userId, new Pair<>(supervisorParticipant, event));
			}
		}
	}

	private void removeMonitor(final Long userId) {
		// Copies the key set so entries can be removed while looping over it.
		List<Long> monList = userId == null ? new ArrayList<>(monitors.keySet()) : Arrays.asList(userId);
		for (final Long svisor : monList) {
			Pair<AgentParticipant, SegmentEvent> pair = monitors.remove(svisor);
			if (pair == null) {
				log.error("removeMonitor not found", new Exception());
			} else {
				getChannelParticipant().disconnectedParticipant(0L, pair.first, pair.second);
				pair.first.disconnected(0L, false);
			}
		}
	}
}
