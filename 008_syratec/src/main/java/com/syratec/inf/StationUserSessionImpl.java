package com.syratec.inf;

import com.syratec.cc.CCSessionId;
import com.syratec.cc.interfaces.InvalidAccountException;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.ServerLoginException;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.domain.LoginProperties;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.interfaces.StationUserSession;
import com.syratec.inf.station.Station;
import com.syratec.inf.station.StationFactory;
import com.syratec.inf.station.StationListener;
import com.syratec.inf.station.StationType;

import java.rmi.RemoteException;

import org.jboss.logging.Logger;

/**
 * A domain user's session with a station: the phone (PSTN number, VoIP or softphone) the user
 * talks on, chosen at login. The station is created and initialized at login; when it is lost it
 * can be reconnected or restarted.
 */
public abstract class StationUserSessionImpl extends DomainUserSessionImpl implements StationUserSession, StationListener {

	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(StationUserSessionImpl.class);

	/** How long a reconnect waits for the station to answer, in milliseconds. */
	static final int RECONNECT_TIMEOUT_MS = PropUtil.getSystemPropertyInt("vcc.station.reconnectTimeoutMs", 30000);

	private final StationType stationType;
	private final String stationName;
	/**
	 * Being transient, the station is null in a deserialized copy; the methods below then return
	 * -1 or false.
	 */
	private final transient Station station;
	private final boolean stationAllocated;
	/** Listener of the running echo call; null when none runs. */
	private transient volatile EchoCallListener echoCallListener;

	public StationUserSessionImpl(LoginProperties req, CallCenterService callCenterService, CCSessionId sessionID)
			throws RemoteException, ServerLoginException {
		super(req, callCenterService, sessionID);
		this.stationType = checkStationType(req);
		this.stationName = req.getStation();
		// Without a station type, which only subclasses may allow, the session has no station.
		if (stationType == null) {
			this.station = null;
			this.stationAllocated = false;
			return;
		}
		PhoneUtils.NumberFormat nf = callCenterService.getConfigManager().getNumberFormat();
		this.station = StationFactory.create(req.getUserId(), this, callCenterService, stationType, stationName,
				req.getUserName(), nf);
		if (station == null) {
			throw new InvalidAccountException(24);
		}
		// init runs before allocate. A failed allocation does not fail the login; it is only
		// recorded.
		station.init();
		this.stationAllocated = station.allocate();
		log.debug("station " + stationType.getName() + " " + stationName + " allocated: " + stationAllocated);
	}

	/**
	 * The station type of the login; an unknown type fails with code 24. Subclasses may allow no
	 * station (EMPTY).
	 */
	protected StationType checkStationType(LoginProperties loginProperties) throws InvalidAccountException {
		StationType type = StationType.getType(loginProperties.getStationType());
		if (type == null) {
			throw new InvalidAccountException(24);
		}
		return type;
	}

	public Station getStation() {
		return station;
	}

	@Override
	public String getStationType() {
		return stationType == null ? null : stationType.getName();
	}

	@Override
	public String getStationName() {
		// The station's own name is preferred; without a station, the login's name is used.
		return station != null ? station.getStationName() : stationName;
	}

	public boolean isStationAllocated() {
		return station != null && stationAllocated;
	}

	public boolean isStationConnected() {
		return station != null && station.isConnected();
	}

	/**
	 * Calls the station again.
	 *
	 * @return the station's result; negative on failure
	 */
	public int reconnectStation() {
		if (station == null) {
			return -1;
		}
		return station.reconnect(RECONNECT_TIMEOUT_MS);
	}

	/**
	 * @return the station's result; negative on failure
	 */
	public int restartStation() {
		if (station == null) {
			return -1;
		}
		return station.restart();
	}

	/**
	 * Calls the station for an echo test (intro, recording, playback) and returns when it ends.
	 *
	 * @return the station's result; negative on failure
	 */
	public int makeEchoCall() {
		if (station == null) {
			return -1;
		}
		// The listener is published so cancelEchoCall, called from another thread, can reach it.
		EchoCallListener listener = new EchoCallListener(StationUserSessionImpl.class.getName());
		echoCallListener = listener;
		try {
			return station.makeEchoCall(listener, getUserId());
		} finally {
			// The field is cleared only if it still holds this call's listener, so a newer echo
			// call's listener stays cancellable.
			if (echoCallListener == listener) {
				echoCallListener = null;
			}
		}
	}

	/**
	 * Ends the running echo call, if any: its waits return at once and the call stops.
	 *
	 * @return 0
	 */
	public int cancelEchoCall() {
		// The field is read once into a local, since makeEchoCall may clear it at any moment.
		EchoCallListener listener = echoCallListener;
		if (listener != null) {
			listener.cancel();
		}
		return 0;
	}

	/**
	 * Restarts the station even while it is in use.
	 *
	 * @return the station's result; negative on failure
	 */
	public int forceRestartStation(long timeout) {
		if (station == null) {
			return -1;
		}
		return station.forceRestart(timeout);
	}

	/** Releases the station. */
	protected void endStation() {
		if (station != null) {
			station.end();
		}
	}

	/** Tells the user the station was lost; by default it is only logged. */
	protected void notifyUserStationDisconnected() {
		log.info("station " + getStationName() + " of session " + getSessionID() + " disconnected");
	}

	@Override
	public boolean onShutdownRequest() {
		// The session always agrees to shut down.
		return true;
	}

	@Override
	public void onStationDisconnect() {
		notifyUserStationDisconnected();
	}

	@Override
	public void onStationConnected() {
		log.debug("station " + getStationName() + " of session " + getSessionID() + " connected");
	}
}
