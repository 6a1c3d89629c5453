package com.syratec.cc.interfaces;

/**
 * The account may not log in; the reason code tells why (e.g. 2 no user name, 4 no password,
 * 13 user not active, 29 prohibited IP, 33 access forbidden, 35 incorrect credentials). The
 * client maps the code to its message.
 */
public class InvalidAccountException extends ServerLoginException {
	private static final long serialVersionUID = 1L;

	/**
	 * Also returned by getIncorrectCredentialsMsg(), so the text matches wherever it is shown.
	 */
	private static final String INCORRECT_CREDENTIALS_MSG = "Incorrect user name or password.";

	/**
	 * Shared by the supervisor, supervisor plus and mobile supervisor limits; only the message
	 * tells them apart.
	 */
	private static final int MAX_SUPERVISORS = 11;
	private static final int PROHIBITED_IP = 29;
	private static final int NOT_ALLOWED_TO_USE = 32;
	private static final int ACCESS_FORBIDDEN = 33;
	private static final int INCORRECT_CREDENTIALS = 35;
	private static final int LACK_OF_SECURITY_ATTRIBUTES = 37;

	private final int reason;

	/** Set only for a lack of security attributes. */
	private boolean areSecurityAnswersRequired;
	/**
	 * Like the field above, set only by forLackOfSecurityAttributes and read only in handle().
	 */
	private boolean isPasswordChangeRequired;
	private boolean canChangePassword;
	private String loginPageUrl;

	/**
	 * The reason is kept as given; nothing checks it against the known codes.
	 */
	public InvalidAccountException(int reason) {
		super("Invalid account, reason " + reason);
		this.reason = reason;
	}

	public InvalidAccountException(int reason, Throwable cause) {
		super("Invalid account, reason " + reason, cause);
		this.reason = reason;
	}

	public InvalidAccountException(String message, int reason) {
		super(message);
		this.reason = reason;
	}

	public InvalidAccountException(String message, int reason, Throwable cause) {
		super(message, cause);
		this.reason = reason;
	}

	public int getReason() {
		return reason;
	}

	public static String getIncorrectCredentialsMsg() {
		return INCORRECT_CREDENTIALS_MSG;
	}

	public static InvalidAccountException forIncorrectCredentials() {
		// Names no user and the same text for either wrong name or wrong password.
		return new InvalidAccountException(INCORRECT_CREDENTIALS_MSG, INCORRECT_CREDENTIALS);
	}

	public static InvalidAccountException forBadRole(String username, String allowedRole) {
		// forBadRole and forSatPermission share code 32; only the message differs.
		return new InvalidAccountException("User \"" + username + "\" does not have the role " + allowedRole + ".",
				NOT_ALLOWED_TO_USE);
	}

	public static InvalidAccountException forSatPermission(String username, String permission) {
		return new InvalidAccountException("User \"" + username + "\" does not have the permission " + permission + ".",
				NOT_ALLOWED_TO_USE);
	}

	public static InvalidAccountException forInvalidIP() {
		return new InvalidAccountException("Login from this IP address is prohibited.", PROHIBITED_IP);
	}

	public static InvalidAccountException forSuperUserModeAccessForbidden() {
		return new InvalidAccountException("Access is forbidden.", ACCESS_FORBIDDEN);
	}

	public static InvalidAccountException forMaxSupervisors() {
		return new InvalidAccountException("Maximum supervisor count has been reached.", MAX_SUPERVISORS);
	}

	public static InvalidAccountException forMaxSupervisorsPlus() {
		return new InvalidAccountException("Maximum supervisor plus count has been reached.", MAX_SUPERVISORS);
	}

	public static InvalidAccountException forMaxMobileSupervisors() {
		return new InvalidAccountException("Maximum mobile supervisor count has been reached.", MAX_SUPERVISORS);
	}

	/**
	 * The user must first give security answers or change the password on the login page.
	 *
	 * @param securityAnswersSpecified how many answers the user has given; null when no answers
	 *                                 are required
	 * @param isPasswordChangeRequired whether the password must be changed
	 */
	public static InvalidAccountException forLackOfSecurityAttributes(Long securityAnswersSpecified,
			boolean isPasswordChangeRequired, boolean canChangePassword, String loginPageUrl) {
		// Required only when a count is given and it is zero: 0 gives true, 2 or null gives false.
		boolean answersRequired = securityAnswersSpecified != null && securityAnswersSpecified == 0;
		InvalidAccountException e = new InvalidAccountException("The user must "
				+ (isPasswordChangeRequired ? "change the password" : "give the security answers")
				+ " on the login page " + loginPageUrl + " first.", LACK_OF_SECURITY_ATTRIBUTES);
		e.areSecurityAnswersRequired = answersRequired;
		e.isPasswordChangeRequired = isPasswordChangeRequired;
		e.canChangePassword = canChangePassword;
		e.loginPageUrl = loginPageUrl;
		return e;
	}

	/**
	 * Lets the handler deal with the kinds of failure it knows; returns the handler.
	 */
	public <H extends InvalidAccountExceptionHandlerHelper> H handle(H handler) {
		// For any other reason the handler is not called and returned as it was.
		if (reason == LACK_OF_SECURITY_ATTRIBUTES) {
			handler.handleLackOfSecurityAttributes(this, areSecurityAnswersRequired, isPasswordChangeRequired,
					canChangePassword, loginPageUrl);
		}
		return handler;
	}
}
