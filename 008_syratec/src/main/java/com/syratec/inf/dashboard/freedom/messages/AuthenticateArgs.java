package com.syratec.inf.dashboard.freedom.messages;

import java.io.Serializable;

/**
 * Arguments of the server's authenticate event; the type is "welcome" once authenticated.
 */
public class AuthenticateArgs implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Holds "welcome" once the server has authenticated the client; null until set.
	 */
	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "AuthenticateArgs [type=" + type + "]";
	}
}
