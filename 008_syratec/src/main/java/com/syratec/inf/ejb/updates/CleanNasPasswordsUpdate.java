/*
 * Moves NAS FTP passwords from the nas table into the secret store, clears the plain column and
 * removes a legacy config property. Before run is called, both dataSource and store must be set
 * through the chained setters after create(). All reads finish before any write, so the result set
 * is closed before the updates run.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.interfaces.SecretStore;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

import javax.sql.DataSource;

import lombok.Value;

public class CleanNasPasswordsUpdate extends MainDBUpdater {

	DataSource dataSource;
	SecretStore store;

	@Value
	private static class PwdData {
		Long id;
		String password;
		Long secretFk;
		String decryptedPassword;
	}

	@Override
	public void run() throws Exception {
		List<PwdData> pwdDataList = new LinkedList<>();

		try (
			Connection conn = dataSource.getConnection()
		) {
			// Deleting legacy nas store password from vcc_config
			try (
				PreparedStatement deleteQuery = conn.prepareStatement("DELETE FROM vcc_config WHERE property_name=?")
			) {
				deleteQuery.setString(1, "nas.store.legacy.password");
				deleteQuery.executeUpdate();
			}

			// Fetching data required for migration
			try (
				PreparedStatement preparedStatement = conn.prepareStatement("SELECT id,ftp_password,secret_fk FROM nas WHERE secret_fk IS NOT NULL AND ftp_password IS NOT NULL");
				ResultSet rs = preparedStatement.executeQuery()
			) {
				while (rs.next()) {
					Long id = rs.getLong("id");
					String password = rs.getString("ftp_password");
					Long secretFk = rs.getLong("secret_fk");
					// readSecret takes the secret id and the nas row id; the value it returns is
					// kept so the loop below can compare without reading the store again.
					pwdDataList.add(new PwdData(id, password, secretFk, store.readSecret(secretFk.longValue(), id)));
				}
			}

			// Updating ftp_password with null
			try (
				PreparedStatement updateStmt = conn.prepareStatement("UPDATE nas SET ftp_password = NULL WHERE id = ?")
			) {
				for (PwdData pwdData : pwdDataList) {
					// The query filters out null passwords, so getPassword() is never null here.
					// If the store returned null, equals gives false and the secret is rewritten.
					// The column is cleared whether or not the secret changed.
					if (!pwdData.getPassword().equals(pwdData.getDecryptedPassword())) {
						store.updateSecret(pwdData.getSecretFk(), pwdData.getPassword(), pwdData.getId());
					}

					updateStmt.setLong(1, pwdData.getId());
					updateStmt.executeUpdate();
				}
			}
		}
	}

	private CleanNasPasswordsUpdate() {
	}

	public static CleanNasPasswordsUpdate create() {
		return new CleanNasPasswordsUpdate();
	}

	public CleanNasPasswordsUpdate setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
		return this;
	}

	public CleanNasPasswordsUpdate setStore(SecretStore store) {
		this.store = store;
		return this;
	}
}
