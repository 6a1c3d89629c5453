package com.syratec.db;

/**
 * A partition holds several domains where only one was expected.
 */
public class PartitionWithMultipleDomainsException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Checked, so each caller has to handle a partition with several domains.
	 */
	public PartitionWithMultipleDomainsException(String message) {
		super(message);
	}
}
