/*
 * Moves load balancer passwords that have no secret yet into the SecretStore. Every loadbalancer
 * row with a password and a null secret_fk is read, its stored value is decrypted with Encrypter,
 * written through store.writeSecret together with the row id, and the returned secret id is saved
 * in secret_fk. All rows are read before any update, on one connection. Instances come from
 * create(), and both setDataSource and setStore must be called before run.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.freedom.Encrypter;
import com.syratec.inf.interfaces.SecretStore;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

import javax.sql.DataSource;

import lombok.AllArgsConstructor;
import lombok.Value;

public class EncryptLoadBalancerPasswordsUpdate extends MainDBUpdater {

	/**
	 * Lombok generates the getters and the constructor, so each row is held as an immutable id and
	 * decrypted password.
	 */
	@Value
	@AllArgsConstructor
	private static class PwdData {
		private final Long id;
		private final String password;
	}

	DataSource dataSource;
	SecretStore store;

	@Override
	public void run() throws Exception {
		try (Connection conn = dataSource.getConnection()) {
			// The rows are collected first, so the select is closed before any update runs.
			List<PwdData> pwdData = new LinkedList<>();
			try (
					PreparedStatement ps = conn.prepareStatement("SELECT id,user_password FROM loadbalancer WHERE secret_fk IS NULL AND user_password IS NOT NULL")
					) {
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						Long id = rs.getLong("id");
						String password = Encrypter.decrypt(rs.getString("user_password"));
						pwdData.add(new PwdData(id, password));
					}
				}
			}

			try (
					PreparedStatement ps = conn.prepareStatement("UPDATE loadbalancer SET secret_fk = ? WHERE id = ?")
			) {
				for (PwdData data: pwdData) {
					// The secret is stored before the row is updated. Rows that already have a
					// secret_fk are not selected again.
					long secretId = store.writeSecret(data.getPassword(), data.getId());
					ps.setLong(1, secretId);
					ps.setLong(2, data.getId());
					ps.executeUpdate();
				}
			}
		}
	}

	private EncryptLoadBalancerPasswordsUpdate() {
	}

	public static EncryptLoadBalancerPasswordsUpdate create() {
		return new EncryptLoadBalancerPasswordsUpdate();
	}

	public EncryptLoadBalancerPasswordsUpdate setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
		return this;
	}

	public EncryptLoadBalancerPasswordsUpdate setStore(SecretStore store) {
		this.store = store;
		return this;
	}
}
