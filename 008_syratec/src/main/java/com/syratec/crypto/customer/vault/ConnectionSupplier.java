package com.syratec.crypto.customer.vault;

import java.sql.Connection;

/**
 * Gives a new database connection (the caller closes it).
 */
@FunctionalInterface
public interface ConnectionSupplier {

	/**
	 * Declares no checked exception, so implementations wrap any SQLException.
	 */
	Connection get();
}
