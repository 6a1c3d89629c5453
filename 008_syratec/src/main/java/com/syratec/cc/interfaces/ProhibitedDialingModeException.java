/*
 * Checked exception that keeps the refused dialing mode and whether the check came from an
 * autodial configuration, and puts both into its message.
 */
package com.syratec.cc.interfaces;

import com.syratec.cc.interfaces.CampaignAttributes.DialingMode;

/**
 * The dialing mode of the campaign is not allowed in the domain.
 */
public class ProhibitedDialingModeException extends Exception {
	private static final long serialVersionUID = 1L;

	private final DialingMode dialingMode;
	private final boolean autoDialConfiguration;

	public ProhibitedDialingModeException(DialingMode dialingMode, boolean autoDialConfiguration) {
		// The suffix appears only when the flag is true, so the message then ends in " (autodial
		// configuration)".
		super("Dialing mode " + dialingMode + " is prohibited" + (autoDialConfiguration ? " (autodial configuration)" : ""));
		this.dialingMode = dialingMode;
		this.autoDialConfiguration = autoDialConfiguration;
	}

	public DialingMode getDialingMode() {
		return dialingMode;
	}

	public boolean isAutoDialConfiguration() {
		return autoDialConfiguration;
	}
}
