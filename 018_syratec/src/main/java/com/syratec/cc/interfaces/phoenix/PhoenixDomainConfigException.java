/*
 * Checked exception, so callers must catch or declare it; each constructor passes its message and
 * cause straight to Exception.
 */
package com.syratec.cc.interfaces.phoenix;

public class PhoenixDomainConfigException extends Exception {
	private static final long serialVersionUID = 3916088775020988658L;

	public PhoenixDomainConfigException(String message, Throwable cause) {
		super(message, cause);
	}

	public PhoenixDomainConfigException(String message) {
		super(message);
	}

	public PhoenixDomainConfigException(Throwable cause) {
		super(cause);
	}

}
