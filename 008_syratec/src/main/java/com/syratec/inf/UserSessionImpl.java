package com.syratec.inf;

import com.syratec.cc.CCSessionId;
import com.syratec.cc.interfaces.InvalidAccountException;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.interfaces.ServerLoginException;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.domain.LoginProperties;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.AgentApplicationType;
import com.syratec.inf.interfaces.UserMainLocal;
import com.syratec.inf.interfaces.UserSession;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;

import javax.ejb.FinderException;

import org.jboss.logging.Logger;

/**
 * A user's session on the server, exported to the user's client over RMI. It knows the user
 * (found at login) and the login properties; the kind of session (agent, supervisor, admin) is
 * decided by the subclasses.
 */
public abstract class UserSessionImpl extends UnicastRemoteObject implements UserSession {

	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(UserSessionImpl.class);

	/** Users with this role may log in to any domain (support). */
	static final String SUPPORT_ROLE = "Support";

	/**
	 * Only ccSessionId is serialized; the other fields are null in a deserialized copy.
	 */
	private final transient LoginProperties loginProperties;
	private final transient CallCenterService callCenterService;
	private final CCSessionId ccSessionId;
	private final transient UserMainLocal userMain;

	/**
	 * Finds the user of the login; an unknown user fails with InvalidAccountException code 1.
	 */
	public UserSessionImpl(LoginProperties req, CallCenterService callCenterService, CCSessionId sessionID)
			throws RemoteException, ServerLoginException {
		// Port 0 exports the object on an anonymous port.
		super(0);
		this.loginProperties = req;
		this.callCenterService = callCenterService;
		this.ccSessionId = sessionID;
		this.userMain = findUserMain(req);
	}

	private static UserMainLocal findUserMain(LoginProperties req) throws InvalidAccountException {
		try {
			// A user id, when present, wins over the user name.
			if (req.getUserId() != null) {
				return LocalHomes.getUserMainHome(false).findByPrimaryKey(req.getUserId());
			}
			return LocalHomes.getUserMainHome(false).findByName(req.getUserName());
		} catch (FinderException e) {
			log.debug("user of login not found: " + req.getUserName());
			// Only FinderException is mapped to code 1; other failures pass through unchanged.
			throw new InvalidAccountException("Unknown user " + req.getUserName(), 1);
		}
	}

	/** The user's main record (the user, or the system user). */
	public UserMainLocal getUserMain() {
		return userMain;
	}

	public LoginProperties getLoginProperties() {
		return loginProperties;
	}

	protected CallCenterService getCallCenterService() {
		return callCenterService;
	}

	public CCSessionId getSessionID() {
		return ccSessionId;
	}

	/**
	 * System users and users with the support role may log in to any domain.
	 */
	public boolean canLoginToAnyDomain() {
		// A null user is taken as the system user.
		return userMain.getUser() == null || userMain.getUserRoles().contains(SUPPORT_ROLE);
	}

	/**
	 * Checks the session may be used; subclasses add their own checks.
	 */
	protected void checkAccess() {
		if (userMain == null) {
			throw new IllegalStateException("Session " + ccSessionId + " has no user");
		}
	}

	/**
	 * Sets up the context of this session for the current thread (e.g. for auditing); it ends when
	 * the guard is closed.
	 */
	public UserSessionContext.Guard setUpSessionContext() {
		// The context carries this session's id and login properties.
		return UserSessionContext.setUp(new UserSessionContext(ccSessionId.getID(), loginProperties));
	}

	/**
	 * The session is read-only while the domain is being moved to another host (maintenance
	 * switchover): nothing may be changed then.
	 */
	@Override
	public boolean isReadOnly() {
		// Without a call center service the session is never read-only.
		return callCenterService != null && callCenterService.isMigrating();
	}

	/** The stub the client talks to. */
	@SuppressWarnings("unchecked")
	protected <T> T getRemoteStub() {
		try {
			// toStub throws NoSuchObjectException only when this object is not exported, so the
			// failure is rethrown as an unchecked exception.
			return (T) RemoteObject.toStub(this);
		} catch (NoSuchObjectException e) {
			throw new IllegalStateException(e);
		}
	}

	public abstract Long getUserId();

	public abstract RoledId getRoledUserId();

	public abstract String getUsername();

	/** The user name without access checks. */
	public abstract String getUsername_NR();

	/** The full name without access checks. */
	public abstract String getFullName_NR();

	/** The role of the session: "Agent", "DomainSupervisor" or "DomainAdmin". */
	public abstract String getSessionType();

	/** The session is being replaced by a new session of the same user. */
	public abstract boolean isBeingReplaced();

	public abstract long getSessionStartTime();

	/** The role of the session, without access checks. */
	public abstract String getSessionType_NR();

	/** The user's flags (the system user's for system users). */
	public abstract boolean[] getFlags();

	/** The application the user works in. */
	public abstract AgentApplicationType getApplicationType();

	/**
	 * Ends the session without the checks of a client's logout.
	 *
	 * @return false when the session was already logged out
	 */
	public abstract boolean logoutUnchecked(long reasonId, long subReasonId);
}
