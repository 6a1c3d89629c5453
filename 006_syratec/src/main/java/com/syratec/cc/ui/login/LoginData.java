/*
 * Credentials and station choice for one login attempt, created only through static factories for
 * the manual, auto (reconnect hash), access-token and super-user forms. The setters keep password
 * and passwordHash mutually exclusive: assigning a non-null value to one clears the other, so
 * after either setter call at most one of them is non-null. Username and station are trimmed when
 * set.
 */
package com.syratec.cc.ui.login;

import com.syratec.cc.ui.model.PersonalInfo;
import com.syratec.inf.SecureValue;
import com.syratec.inf.station.StationType;
import com.syratec.util.FieldAppender;

public final class LoginData {

	public static LoginData createManualLoginData(PersonalInfo personalInfo) {
		return new LoginData(personalInfo.getUserName(), SecureValue.create(true, ""), null, 
				personalInfo.getStationName(), personalInfo.getStationType(), null);
	}
	
	public static LoginData createManualLoginData(String username, SecureValue password, StationType stationType, String station) {
		return new LoginData(username, password, null, station, stationType, null);
	}
	
	public static LoginData createManualLoginData(String username, SecureValue password, SecureValue accessToken) {
		// Token logins carry no station: the station is null and the type is StationType.EMPTY.
		// The token is set afterwards because no constructor argument takes it.
		LoginData loginData = createManualLoginData(username, password, StationType.EMPTY, null);
		
		loginData.setAccessToken(accessToken);
		return loginData;
	}
	
	public static LoginData createAutoLoginData(LoginData loginData, PersonalInfo personalInfo) {
		// Keeps the earlier username but swaps the password for the reconnect hash, and takes the
		// station and session id from the personal info.
		return new LoginData(loginData.getUsername(), null, personalInfo.getReconnectHash(), 
				personalInfo.getStationName(), personalInfo.getStationType(), personalInfo.getSessionId());
	}
	
	public static LoginData createAutoLoginData(String username, SecureValue passwordHash, StationType stationType,
			String station, String sessionId) {
		return new LoginData(username, null, passwordHash, station, stationType, sessionId);
	}

	public static LoginData createSuperUserLoginData(String username) {
		return new LoginData(username, SecureValue.create(true, "***"), null, null, StationType.EMPTY, null);
	}
	
	private LoginData(String username, SecureValue password,
			SecureValue passwordHash, String station, StationType stationType,
			String sessionId) {
		// sessionId is assigned directly because it has no trimming or clearing rule. The setters
		// below run in this order, so if both password and passwordHash were non-null, the hash
		// would win and password would end up null.
		this.sessionId = sessionId;
		setUsername(username);
		setPassword(password);
		setPasswordHash(passwordHash);
		setStation(station);
		setStationType(stationType);
	}
	
	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	public String getUsername() {
		return username;
	}
	
	public void setUsername(String username) {
		// Trimming means a null username throws NullPointerException, so every factory must supply
		// a non-null name.
		this.username = username.trim();
	}
	
	public SecureValue getPassword() {
		return password;
	}
	
	public void setPassword(SecureValue password) {
		this.password = password;
		if (password != null) {
			this.passwordHash = null;
		}
	}
	
	public SecureValue getPasswordHash() {
		return passwordHash;
	}
	
	public void setPasswordHash(SecureValue passwordHash) {
		this.passwordHash = passwordHash;
		if (passwordHash != null) {
			this.password = null;
		}
	}
	
	public String getStation() {
		return station;
	}
	
	public void setStation(String station) {
		this.station = station == null ? null : station.trim();
	}
	
	public StationType getStationType() {
		return stationType;
	}
	
	public void setStationType(StationType stationType) {
		this.stationType = stationType;
	}
	
	@Override
	public String toString() {
		return FieldAppender.objectToString(this);
	}
	
	private String sessionId;
	private String username;
	private SecureValue password;
	private SecureValue passwordHash;
	private SecureValue accessToken;
	private String station;
	private StationType stationType;
	
	public SecureValue getAccessToken() {
		return accessToken;
	}
	
	public void setAccessToken(SecureValue accessToken) {
		this.accessToken = accessToken;
	}
}
