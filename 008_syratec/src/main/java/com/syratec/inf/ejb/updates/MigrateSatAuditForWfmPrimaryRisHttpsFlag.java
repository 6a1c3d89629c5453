/*
 * Renames metafield rows named Domain.wfmVerintFlags-63 to Domain.wfmVerintFlags-60; UPDATE IGNORE
 * leaves a row unchanged where the rename would hit a duplicate key.
 */
package com.syratec.inf.ejb.updates;

public class MigrateSatAuditForWfmPrimaryRisHttpsFlag extends MainDBUpdater {
	@Override
	public void run() throws Exception {
		// move the flag from bit 63 to bit 60
		String migrateFlag = "UPDATE IGNORE metafield SET metaname = 'Domain.wfmVerintFlags-60' WHERE metaname = 'Domain.wfmVerintFlags-63'";
		mainStmt.executeUpdate(migrateFlag.toString());
	}
}
