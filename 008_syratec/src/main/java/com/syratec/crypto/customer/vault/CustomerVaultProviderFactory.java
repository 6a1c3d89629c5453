package com.syratec.crypto.customer.vault;

import java.sql.Connection;
import java.util.function.Supplier;

/**
 * Makes the vault of a customer (in the customer database) or the main vault (in the application
 * database).
 */
public final class CustomerVaultProviderFactory {

	/** Key holder of the main vault. */
	public static final long MAIN_HOLDER_ID = 1L;

	private CustomerVaultProviderFactory() {
	}

	/** The vault of the customer; its current data key is the one of key holder customerId. */
	public static CustomerVaultProvider create(long customerId, Supplier<Connection> connections) {
		// customerId is used as both the holder id and the domain recorded with a new data key.
		return new JdbcVaultProvider(customerId, customerId, connections::get);
	}

	public static CustomerVaultProvider createMain(ConnectionSupplier connections) {
		// The main vault has holder 1 and no domain, so its data_key rows keep domain_fk null.
		return new JdbcVaultProvider(MAIN_HOLDER_ID, null, connections);
	}
}
