/*
 * Keeps per-host flags for an FTP host. Four one-way markers record whether active or passive
 * connections and transfers have been seen, and a separate passive-mode switch can be set or
 * flipped.
 */
package com.syratec.upload.interfaces;

public class FTPHost {

	private boolean hasActiveConnections = false;
	private boolean hasPassiveConnections = false;

	private boolean hasActiveTransfers = false;
	private boolean hasPassiveTransfers = false;

	private boolean passiveConnection = false;

	public boolean hasActiveConnections() {
		return hasActiveConnections;
	}

	/**
	 * This only sets true: nothing here clears any of the four has-flags, so once marked they stay
	 * marked.
	 */
	public void setHasActiveConnections() {
		hasActiveConnections = true;
	}

	public boolean hasPassiveConnections() {
		return hasPassiveConnections;
	}

	public void setHasPassiveConnections() {
		hasPassiveConnections = true;
	}

	public boolean hasActiveTransfers() {
		return hasActiveTransfers;
	}

	public void setHasActiveTransfers() {
		hasActiveTransfers = true;
	}

	public boolean hasPassiveTransfers() {
		return hasPassiveTransfers;
	}

	public void setHasPassiveTransfers() {
		hasPassiveTransfers = true;
	}

	public boolean isPassiveConnection() {
		return passiveConnection;
	}

	public void setPassiveConnection(boolean passiveConnection) {
		this.passiveConnection = passiveConnection;
	}

	/**
	 * Flips the current mode, so false becomes true, and two calls restore it.
	 */
	public void togglePassive() {
		passiveConnection = !passiveConnection;
	}

	/**
	 * The hostname is ignored, and each call returns a new host with every flag false.
	 */
	public static FTPHost createFTPHost(String hostnameIgnore) {
		return new FTPHost();
	}
}
