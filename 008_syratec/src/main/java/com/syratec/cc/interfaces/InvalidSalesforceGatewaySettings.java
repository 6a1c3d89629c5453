package com.syratec.cc.interfaces;

/**
 * The CRM gateway settings are not valid.
 */
public class InvalidSalesforceGatewaySettings extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Only a message; it does not name which setting was refused.
	 */
	public InvalidSalesforceGatewaySettings(String message) {
		super(message);
	}
}
