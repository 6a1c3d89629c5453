/*
 * Removes stored secrets for stations that have both a secret reference and a password, then sets
 * their secret_fk to NULL. The object is built with get(), then dataSource and store are set
 * through the chained setters. All matching ids are collected before any secret is deleted or any
 * row is changed.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.interfaces.StringSecretStore;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

import javax.sql.DataSource;

import lombok.Value;

public class ClearStationPasswordsUpdate extends MainDBUpdater {

	DataSource dataSource;
	StringSecretStore store;

	@Value
	private static class PwdData {
		String id;
		long secretFk;
	}

	@Override
	public void run() throws Exception {
		List<PwdData> pwdDataList = new LinkedList<>();

		try (
			Connection conn = dataSource.getConnection()
		) {
			try (
				PreparedStatement preparedStatement = conn.prepareStatement("SELECT id,secret_fk FROM station WHERE secret_fk IS NOT NULL AND password IS NOT NULL");
				ResultSet rs = preparedStatement.executeQuery()
			) {
				while (rs.next()) {
					String id = rs.getString("id");
					long secretFk = rs.getLong("secret_fk");
					pwdDataList.add(new PwdData(id, secretFk));
				}
			}

			try (
				PreparedStatement updateStmt = conn.prepareStatement("UPDATE station SET secret_fk=NULL WHERE id=?");
			) {
				for (PwdData pwdData : pwdDataList) {
					// The secret is deleted first, because once secret_fk is cleared the row no
					// longer holds the id needed to find it.
					store.deleteSecret(pwdData.getSecretFk());

					updateStmt.setString(1, pwdData.getId());
					updateStmt.executeUpdate();
				}
			}
		}
	}

	private ClearStationPasswordsUpdate() {}

	public static ClearStationPasswordsUpdate get() { return new ClearStationPasswordsUpdate(); }

	public ClearStationPasswordsUpdate setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
		return this;
	}

	public ClearStationPasswordsUpdate setStore(StringSecretStore store) {
		this.store = store;
		return this;
	}
}
