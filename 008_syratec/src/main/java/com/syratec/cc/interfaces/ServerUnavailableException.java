package com.syratec.cc.interfaces;

/**
 * The server cannot take the login now; the reason code tells why (e.g. 1 server error,
 * 3 host disabled for maintenance, 4 not active or no resources, 7 switched over, 8 switchover in
 * progress, 10 limit reached).
 */
public class ServerUnavailableException extends ServerLoginException {
	private static final long serialVersionUID = 1L;

	/**
	 * Codes used by the factory methods below. The constructors take any other int as it is, with
	 * no range check.
	 */
	private static final int SERVER_ERROR = 1;
	private static final int JMS_UNAVAILABLE = 5;
	private static final int LOGIN_DISABLED = 6;

	private final int reason;

	public ServerUnavailableException(int reason) {
		// The default message shows the bare code, e.g. "Server is unavailable, reason 3".
		super("Server is unavailable, reason " + reason);
		this.reason = reason;
	}

	public ServerUnavailableException(int reason, Throwable cause) {
		super("Server is unavailable, reason " + reason, cause);
		this.reason = reason;
	}

	public ServerUnavailableException(String message, int reason) {
		super(message);
		this.reason = reason;
	}

	public ServerUnavailableException(String message, int reason, Throwable cause) {
		super(message, cause);
		this.reason = reason;
	}

	public int getReason() {
		return reason;
	}

	public static ServerUnavailableException newServUnavailable() {
		return new ServerUnavailableException("Server is unavailable.", SERVER_ERROR);
	}

	public static ServerUnavailableException newJMSUnavailable() {
		return new ServerUnavailableException("Messaging service is unavailable.", JMS_UNAVAILABLE);
	}

	public static ServerUnavailableException newLoginDisabled() {
		return new ServerUnavailableException("Login is disabled at the moment.", LOGIN_DISABLED);
	}
}
