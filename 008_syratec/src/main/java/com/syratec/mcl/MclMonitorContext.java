/*
 * Keeps, for the station of one monitored agent, a map from supervisor user ID to the MclApi
 * monitoring session that supervisor has open, and replays those sessions whenever a station
 * reconnects. startMonitor and changeMonitor register an event listener with the API, store the
 * returned event ID with the supervisor station ID and mapped type, and send the monitor request
 * at once only if the agent station is connected. A listener on the agent station resends every
 * stored session when that station connects, and a per-supervisor listener resends just its own
 * session. stopMonitor, and changeMonitor with a type that maps to null, tear a session down and
 * detach its listeners.
 */
package com.syratec.mcl;

import com.syratec.cc.cm.monitoring.MonitorContext;
import com.syratec.cc.cm.monitoring.MonitorManager;
import com.syratec.cc.interfaces.MonitorType;
import com.syratec.inf.station.Station;
import com.syratec.inf.station.StationListener;
import com.syratec.mcl.api.MclApi;
import com.syratec.mcl.api.MclApi.MclMonitorType;
import com.syratec.mcl.api.MclJsonObject;
import com.syratec.mcl.api.MclListener;

import java.util.HashMap;
import java.util.Optional;

import org.jboss.logging.Logger;

/**
 * Tracks one MclApi monitor session per supervisor user ID for this agent's station. Mutations in
 * startMonitor, changeMonitor and stopMonitor are synchronized, as are the resend methods.
 */
public class MclMonitorContext extends MonitorContext {

  MclApi api;
  final Logger log;

  /**
   * One stored session: the event ID returned by addMclListener, the API-formed supervisor station
   * ID, the mapped type, and the listener attached to the supervisor station so that it can be
   * detached later.
   */
  private class Monitor {

    final String eventId;
    final String svisorStationId;
    final MclMonitorType type;
    final SvisorListener svListener;

    public Monitor(String eventId, String svisorStationId, MclMonitorType type,
        SvisorListener svListener) {
      this.eventId = eventId;
      this.svisorStationId = svisorStationId;
      this.type = type;
      this.svListener = svListener;
    }
  }

  /**
   * Keyed by supervisor user ID, so a second start for the same supervisor replaces the earlier
   * entry; it is read and written only inside the synchronized methods.
   */
  private HashMap<Long, Monitor> monitors = new HashMap<Long, Monitor>();

  /**
   * Attached to the agent station in the constructor and detached by release; disconnects are
   * ignored and shutdown requests get false.
   */
  StationListener stationListener = new StationListener() {

    @Override
    public void onStationDisconnect() {
    }

    @Override
    public void onStationConnected() {
      resendMonitors();
    }

    @Override
    public boolean onShutdownRequest() {
      return false;
    }
  };

  /**
   * One per supervisor; when that supervisor's station connects it resends only the entry stored
   * under its own ID.
   */
  private class SvisorListener implements StationListener {

    final Long svisorId;

    public SvisorListener(Long svisorId) {
      this.svisorId = svisorId;
    }

    @Override
    public void onStationDisconnect() {
    }

    @Override
    public void onStationConnected() {
      resendMonitor(svisorId);
    }

    @Override
    public boolean onShutdownRequest() {
      return false;
    }
  }

  public MclMonitorContext(MclApi api, Long agentId, Station station, MonitorManager m, Logger log) {
    super(agentId, station, m, log);
    this.api = api;
    this.log = log;
    // From here until release is called, every connect of the agent station triggers
    // resendMonitors.
    station.addStationListener(stationListener);
  }

  private synchronized void resendMonitors() {
    // The agent station ID is formed afresh from the station's current name and type name rather
    // than stored in the entries.
    final String agentStationId = api
        .formStationId(getStation().getStationName(), getStation().getStationType().getName());
    for (Monitor monitor : monitors.values()) {
      api.monitor(monitor.eventId, monitor.svisorStationId, agentStationId, monitor.type);
    }
  }

  private synchronized void resendMonitor(Long svisorId) {
    // A missing entry, for example after stopMonitor has removed it, makes this a no-op.
    Optional.ofNullable(monitors.get(svisorId)).ifPresent(monitor -> {
      String agentStationId = api
          .formStationId(getStation().getStationName(), getStation().getStationType().getName());
      api.monitor(monitor.eventId, monitor.svisorStationId, agentStationId, monitor.type);
    });
  }

  /**
   * OFF, FAKE and any value not matched by the switch give null, which every caller treats as "no
   * session to run".
   */
  private static MclMonitorType getRoleForMonitor(MonitorType type) {
    switch (type) {
      case SILENCE:
        return MclMonitorType.SILENT;
      case WHISPERING:
        return MclMonitorType.WHISPER;
      case BARGE_IN:
        return MclMonitorType.BARGEIN;
      case OFF:
      case FAKE:
        return null;
    }
    return null;
  }

  @Override
  public synchronized void startMonitor(Station svisorStation, MonitorType type) {
    Long svisorId = svisorStation.getUserID();
    String svisorStationId = api
        .formStationId(svisorStation.getStationName(), svisorStation.getStationType().getName());
    String agentStationId = api
        .formStationId(getStation().getStationName(), getStation().getStationType().getName());
    MclMonitorType mclType = getRoleForMonitor(type);
    // A type that maps to null returns here before any listener is registered, request sent or
    // entry stored.
    if (mclType == null) {
      return;
    }
    // The handler is empty; the returned event ID is what ties the later monitor, stopMonitor and
    // removeMclListener calls to this session.
    String eventId = api.addMclListener(new MclListener() {

        @Override
        public void onMclEvent(String progressInfo, MclJsonObject event) {
        }
      });

    // If the agent station is offline, nothing is sent now; the stored entry is replayed by
    // resendMonitors when it connects.
    if (getStation().isConnected()) {
      api.monitor(eventId, svisorStationId, agentStationId, mclType);
    }
    SvisorListener svListener = new SvisorListener(svisorId);
    // Replaces any earlier entry for this supervisor.
    monitors
        .put(svisorId, new Monitor(eventId, svisorStationId, mclType, svListener));
    svisorStation.addStationListener(svListener);
  }

  @Override
  public synchronized void changeMonitor(Station svisorStation, MonitorType type) {
    Long svisorId = svisorStation.getUserID();
    MclMonitorType mclType = getRoleForMonitor(type);

    // With no existing entry, a new supervisor listener is attached, so changeMonitor can also
    // start monitoring. A null type with no entry has nothing to start or stop.
    Monitor m = monitors.get(svisorId);
    if (mclType == null && m == null) {
      return;
    }
    SvisorListener svListener;
    // The old event listener is dropped and the existing supervisor listener reused, so the
    // supervisor station does not gain a second listener.
    if (m != null) {
      api.removeMclListener(m.eventId);
      svListener = m.svListener;
    } else {
      svListener = new SvisorListener(svisorId);
      svisorStation.addStationListener(svListener);
    }
    String svisorStationId = api
        .formStationId(svisorStation.getStationName(), svisorStation.getStationType().getName());
    String agentStationId = api
        .formStationId(getStation().getStationName(), getStation().getStationType().getName());

    // A null type with an existing entry stops the session under the old event ID. Its listener
    // was already removed above, and the supervisor station listener is detached here.
    if (mclType == null) {
      monitors.remove(svisorId);
      svisorStation.removeStationListener(m.svListener);
      api.stopMonitor(m.eventId, svisorStationId, agentStationId);
      return;
    }
    // A new event ID for the new type: for example, changing SILENCE to WHISPERING removes the old
    // ID above and stores WHISPER under this one.
    String eventId = api.addMclListener(new MclListener() {

      @Override
      public void onMclEvent(String progressInfo, MclJsonObject event) {
      }
    });

    monitors
        .put(svisorId, new Monitor(eventId, svisorStationId, mclType, svListener));

    // As in startMonitor, an offline agent station relies on resendMonitors to send the request
    // later.
    if (getStation().isConnected()) {
      api.monitor(eventId, svisorStationId, agentStationId, mclType);
    }
  }

  @Override
  public synchronized void stopMonitor(Station svisorStation) {
    String svisorStationId = api
        .formStationId(svisorStation.getStationName(), svisorStation.getStationType().getName());
    String agentStationId = api
        .formStationId(getStation().getStationName(), getStation().getStationType().getName());
    Monitor m = monitors.remove(svisorStation.getUserID());
    // Once no supervisor is left, the agent-station listener is detached, so later connects of the
    // agent station no longer trigger resendMonitors.
    if (monitors.isEmpty()) {
      release();
    }
    // For a supervisor with no entry, only the removal and the empty check above run; otherwise
    // the session is stopped under its stored event ID before its listeners are removed.
    if (m != null) {
      api.stopMonitor(m.eventId, svisorStationId, agentStationId);
      api.removeMclListener(m.eventId);
      svisorStation.removeStationListener(m.svListener);
    }
  }

  /**
   * Detaches only the agent-station listener; supervisor listeners are removed per session in
   * stopMonitor and changeMonitor.
   */
  public void release() {
    getStation().removeStationListener(stationListener);
  }

}
