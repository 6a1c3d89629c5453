package com.syratec.cc.interfaces;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Current state of one agent as the server publishes it to supervisors, dashboards and statistics.
 * State codes: 0 logged out, 1 ready, 2 not ready, 3 ringing, 4 on call, 5 after call work,
 * 6 on preview, 7 on voicemail; -1 is unknown.
 * <p>
 * Every change stamps lastUpdate, so readers can ask for the states changed since a time. Start
 * times (state, reason code, hold, park, voicemail readiness) are kept by the value itself.
 */
public class AgentStateValue implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Media the agent was ready for at the last Ready event. Compared by value.
     */
    public static class Presence implements Serializable {
        private static final long serialVersionUID = 1L;

        public final boolean readyForCalls;
        public final boolean readyForVMs;

        public Presence(boolean readyForCalls, boolean readyForVMs) {
            this.readyForCalls = readyForCalls;
            this.readyForVMs = readyForVMs;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Presence)) {
                return false;
            }
            Presence that = (Presence) o;
            return readyForCalls == that.readyForCalls && readyForVMs == that.readyForVMs;
        }

        @Override
        public int hashCode() {
            // Each flag has its own bit, so the four combinations hash to 0..3 and equal presences
            // hash alike.
            return (readyForCalls ? 2 : 0) + (readyForVMs ? 1 : 0);
        }

        @Override
        public String toString() {
            return "Presence{calls=" + readyForCalls + ", vms=" + readyForVMs + '}';
        }
    }

    public enum RecState {
        RS_ON, RS_OFF
    }

    /**
     * PERMANENT recording is set by the administrator, SESSION recording by a supervisor for the
     * current session only.
     */
    public enum RecStateType {
        PERMANENT, SESSION
    }

    private Long id;
    private String username;
    private int state;
    private Date stateStart;
    private long lastUpdate;

    /**
     * Stays 0 until set; the reason code start stays null until the first setReasonId.
     */
    private long reasonId;
    private Date reasonCodeStartDate;

    private Long campaign;
    private Long skill;
    private Integer callType;
    private String customer;

    private boolean readyForCalls;
    private boolean readyForVMs;
    private long vmStateStart;
    /**
     * Both channels are off until the first Ready event sets the presence.
     */
    private Presence readyEventPresence = new Presence(false, false);

    /** campaign id -> time (ms) the agent was assigned to it */
    private final Map<Long, Long> assignedCampaigns = new HashMap<>();
    /**
     * Replaced as a whole by setActiveSkills; readers get a read-only view.
     */
    private final Set<Long> activeSkills = new HashSet<>();

    private int parkedCallsCount;
    /**
     * Null while no call is parked.
     */
    private Date parkStart;
    /** skill id -> number of calls the agent parked for it */
    private final Map<Long, Integer> parkedCallsBySkill = new HashMap<>();

    /**
     * Null while the call is not on hold.
     */
    private Date holdStart;

    /** supervisor id -> how that supervisor monitors the agent */
    private final Map<Long, MonitorType> usersMonitoring = new HashMap<>();
    /**
     * A type with no entry reads as RS_OFF.
     */
    private final EnumMap<RecStateType, RecState> recStates = new EnumMap<>(RecStateType.class);

    /**
     * A new agent starts logged out, with no reason, campaign or media.
     */
    public AgentStateValue(String username, Long id) {
        this.username = username;
        this.id = id;
        // One clock reading for all three times, so they start equal.
        long now = System.currentTimeMillis();
        this.stateStart = new Date(now);
        this.vmStateStart = now;
        this.lastUpdate = now;
    }

    /**
     * Deep copy: collections and dates are copied, so changing either value leaves the other as it
     * was.
     */
    public AgentStateValue(AgentStateValue other) {
        this.id = other.id;
        this.username = other.username;
        this.state = other.state;
        this.stateStart = copy(other.stateStart);
        this.lastUpdate = other.lastUpdate;
        this.reasonId = other.reasonId;
        this.reasonCodeStartDate = copy(other.reasonCodeStartDate);
        this.campaign = other.campaign;
        this.skill = other.skill;
        this.callType = other.callType;
        this.customer = other.customer;
        this.readyForCalls = other.readyForCalls;
        this.readyForVMs = other.readyForVMs;
        this.vmStateStart = other.vmStateStart;
        // Shared rather than copied, because Presence has only final fields.
        this.readyEventPresence = other.readyEventPresence;
        this.assignedCampaigns.putAll(other.assignedCampaigns);
        this.activeSkills.addAll(other.activeSkills);
        this.parkedCallsCount = other.parkedCallsCount;
        this.parkStart = copy(other.parkStart);
        this.parkedCallsBySkill.putAll(other.parkedCallsBySkill);
        this.holdStart = copy(other.holdStart);
        this.usersMonitoring.putAll(other.usersMonitoring);
        this.recStates.putAll(other.recStates);
    }

    /**
     * Null stays null; otherwise a new Date with the same time is made, since Date is mutable.
     */
    private static Date copy(Date d) {
        return d == null ? null : new Date(d.getTime());
    }

    /**
     * Most setters call this even when the value is unchanged. assignToCampaign,
     * removeFromCampaign, removeParkedCall and setVmStateStart call it only when something
     * changes.
     */
    private void touch() {
        lastUpdate = System.currentTimeMillis();
    }

    public Long getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public int getState() {
        return state;
    }

    /**
     * The state start moves only when the code actually changes.
     */
    public void setState(int state) {
        if (this.state != state) {
            this.state = state;
            this.stateStart = new Date();
        }
        touch();
    }

    public Date getStateStart() {
        return stateStart;
    }

    /**
     * Display name of the current state code.
     */
    public String getStateString() {
        // Codes outside 0..7, including -1, read as UNKNOWN.
        switch (state) {
            case 0:
                return "Logged Out";
            case 1:
                return "Ready";
            case 2:
                return "Not Ready";
            case 3:
                return "Ringing";
            case 4:
                return "On Call";
            case 5:
                return "After Call Work";
            case 6:
                return "On Preview";
            case 7:
                return "On Voicemail";
            default:
                return "UNKNOWN";
        }
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public boolean isLoggedIn() {
        // Codes above 0 count as logged in; 0 and -1 don't.
        return state > 0;
    }

    public long getReasonId() {
        return reasonId;
    }

    /**
     * The reason code start moves only when the reason changes.
     */
    public void setReasonId(long reasonId) {
        // The null check lets the first call stamp a start even for reason 0, the initial value.
        if (this.reasonId != reasonId || reasonCodeStartDate == null) {
            this.reasonId = reasonId;
            this.reasonCodeStartDate = new Date();
        }
        touch();
    }

    public Date getReasonCodeStartDate() {
        return reasonCodeStartDate;
    }

    public Long getCampaign() {
        return campaign;
    }

    public void setCampaign(Long campaign) {
        this.campaign = campaign;
        touch();
    }

    public Long getSkill() {
        return skill;
    }

    public void setSkill(Long skill) {
        this.skill = skill;
        touch();
    }

    public Integer getCallType() {
        return callType;
    }

    public void setCallType(Integer callType) {
        this.callType = callType;
        touch();
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
        touch();
    }

    public boolean isReadyForCalls() {
        return readyForCalls;
    }

    public void setReadyForCalls(boolean readyForCalls) {
        this.readyForCalls = readyForCalls;
        touch();
    }

    public boolean isReadyForVMs() {
        return readyForVMs;
    }

    public void setReadyForVMs(boolean readyForVMs) {
        this.readyForVMs = readyForVMs;
        touch();
    }

    /**
     * A logged-in agent whose calls channel is on.
     */
    public boolean isReady2ProcessCalls() {
        return isLoggedIn() && readyForCalls;
    }

    /**
     * Restarts the voicemail readiness timer when restart is true; false leaves it as it is.
     */
    public void setVmStateStart(boolean restart) {
        if (restart) {
            vmStateStart = System.currentTimeMillis();
            touch();
        }
    }

    /**
     * Package-private: only classes in this package read the raw millisecond time.
     */
    long getVmStateStart() {
        return vmStateStart;
    }

    public Presence getReadyEventPresence() {
        return readyEventPresence;
    }

    public void setReadyEventPresence(Presence readyEventPresence) {
        // Touches even when the same presence is set again.
        this.readyEventPresence = readyEventPresence;
        touch();
    }

    /**
     * A copy of campaign id -> assignment time, so callers may change the assignments while they
     * go through the result.
     */
    public Map<Long, Long> getAssignedCampaigns() {
        return new HashMap<>(assignedCampaigns);
    }

    /**
     * An agent already assigned keeps the original assignment time.
     */
    public void assignToCampaign(Long campaignId) {
        if (!assignedCampaigns.containsKey(campaignId)) {
            assignedCampaigns.put(campaignId, System.currentTimeMillis());
            touch();
        }
    }

    public void removeFromCampaign(Long campaignId) {
        // Touches only when the campaign was assigned.
        if (assignedCampaigns.remove(campaignId) != null) {
            touch();
        }
    }

    public Set<Long> getActiveSkills() {
        return Collections.unmodifiableSet(activeSkills);
    }

    public void setActiveSkills(Collection<Long> skills) {
        // Null clears all skills. The given skills are added to this value's own set, so later
        // changes to the caller's collection don't show here.
        activeSkills.clear();
        if (skills != null) {
            activeSkills.addAll(skills);
        }
        touch();
    }

    public int getParkedCallsCount() {
        return parkedCallsCount;
    }

    /**
     * The park start is set when the first call is parked and cleared when none is left.
     */
    public void setParkedCallsCount(int parkedCallsCount) {
        // Zero or negative counts clear the park start. For example, 0 to 2 stamps a start, 2 to 3
        // keeps it, and 3 to 0 clears it.
        if (parkedCallsCount <= 0) {
            parkStart = null;
        } else if (this.parkedCallsCount <= 0 || parkStart == null) {
            parkStart = new Date();
        }
        this.parkedCallsCount = parkedCallsCount;
        touch();
    }

    public Date getParkStart() {
        return parkStart;
    }

    public void addParkedCall(Long skillId) {
        // An absent skill starts at 1; a present one goes up by 1.
        parkedCallsBySkill.merge(skillId, 1, Integer::sum);
        touch();
    }

    /**
     * The count of a skill never goes below zero; a skill with no parked call left is dropped.
     */
    public void removeParkedCall(Long skillId) {
        Integer count = parkedCallsBySkill.get(skillId);
        if (count != null) {
            // A count of 1 or less drops the entry instead of storing 0, so the map never holds an
            // empty skill.
            if (count <= 1) {
                parkedCallsBySkill.remove(skillId);
            } else {
                parkedCallsBySkill.put(skillId, count - 1);
            }
            touch();
        }
    }

    /**
     * Number of parked calls of the given skills.
     */
    public int getParkedCallsCountBySkills(Set<Long> skills) {
        int count = 0;
        if (skills != null) {
            // Skills with no parked call have no entry and add nothing; a null set gives 0.
            for (Map.Entry<Long, Integer> e : parkedCallsBySkill.entrySet()) {
                if (skills.contains(e.getKey())) {
                    count += e.getValue();
                }
            }
        }
        return count;
    }

    public Date getHoldStart() {
        return holdStart;
    }

    /**
     * Going on hold keeps an earlier hold start; taking the call off hold clears it.
     */
    public void setHoldState(boolean onHold) {
        if (!onHold) {
            holdStart = null;
        } else if (holdStart == null) {
            holdStart = new Date();
        }
        touch();
    }

    /**
     * OFF (or null) removes the supervisor from the monitoring users.
     */
    public void updateAgentMonitoring(Long supervisorId, MonitorType monitorType) {
        if (monitorType == null || monitorType == MonitorType.OFF) {
            usersMonitoring.remove(supervisorId);
        } else {
            usersMonitoring.put(supervisorId, monitorType);
        }
        touch();
    }

    public MonitorType getMonitoringState(Long supervisorId) {
        // Null when the supervisor is not monitoring the agent.
        return usersMonitoring.get(supervisorId);
    }

    public List<Long> getUsersMonitoring() {
        // A copy of the supervisor ids, in no set order.
        return new ArrayList<>(usersMonitoring.keySet());
    }

    public boolean isBeingMonitored() {
        return !usersMonitoring.isEmpty();
    }

    public boolean isBeingMonitored(Long supervisorId) {
        return usersMonitoring.containsKey(supervisorId);
    }

    /**
     * Recording is off unless set.
     */
    public RecState getRecState(RecStateType type) {
        RecState recState = recStates.get(type);
        return recState != null ? recState : RecState.RS_OFF;
    }

    public void setRecState(RecStateType type, RecState recState) {
        recStates.put(type, recState);
        touch();
    }

    /**
     * Calls are recorded when either the permanent or the session recording is on.
     */
    public boolean isRecordingEnabled() {
        return getRecState(RecStateType.PERMANENT) == RecState.RS_ON
                || getRecState(RecStateType.SESSION) == RecState.RS_ON;
    }

    /**
     * Equal when every field but the last update time is equal, so a state received twice is seen
     * as unchanged.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class match, so a subclass value never equals a base one.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AgentStateValue that = (AgentStateValue) o;
        return state == that.state
                && reasonId == that.reasonId
                && readyForCalls == that.readyForCalls
                && readyForVMs == that.readyForVMs
                && vmStateStart == that.vmStateStart
                && parkedCallsCount == that.parkedCallsCount
                && Objects.equals(id, that.id)
                && Objects.equals(username, that.username)
                && Objects.equals(stateStart, that.stateStart)
                && Objects.equals(reasonCodeStartDate, that.reasonCodeStartDate)
                && Objects.equals(campaign, that.campaign)
                && Objects.equals(skill, that.skill)
                && Objects.equals(callType, that.callType)
                && Objects.equals(customer, that.customer)
                && Objects.equals(readyEventPresence, that.readyEventPresence)
                && assignedCampaigns.equals(that.assignedCampaigns)
                && activeSkills.equals(that.activeSkills)
                && Objects.equals(parkStart, that.parkStart)
                && parkedCallsBySkill.equals(that.parkedCallsBySkill)
                && Objects.equals(holdStart, that.holdStart)
                && usersMonitoring.equals(that.usersMonitoring)
                && recStates.equals(that.recStates);
    }

    @Override
    public int hashCode() {
        // Hashes a subset of the fields equals compares and leaves out lastUpdate, so equal values
        // keep equal hashes.
        return Objects.hash(id, username, state, stateStart, reasonId, campaign, skill, callType, customer);
    }

    @Override
    public String toString() {
        // Leaves out lastUpdate, the hold, park and reason code starts, and campaign assignment
        // times (only the ids are shown).
        return "AgentStateValue{id=" + id + ", username=" + username + ", state=" + state
                + ", stateStart=" + stateStart + ", reasonId=" + reasonId + ", campaign=" + campaign
                + ", skill=" + skill + ", callType=" + callType + ", readyForCalls=" + readyForCalls
                + ", readyForVMs=" + readyForVMs + ", assignedCampaigns=" + assignedCampaigns.keySet()
                + ", activeSkills=" + activeSkills + ", parkedCalls=" + parkedCallsCount
                + ", monitoredBy=" + usersMonitoring + ", recording=" + recStates + '}';
    }
}
