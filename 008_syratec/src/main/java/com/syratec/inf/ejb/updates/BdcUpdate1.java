/*
 * Brings the shared database schema up to date. It makes sure several nullable backup and
 * foreign-key columns exist with the right types in three tables, adds unique name indexes to two
 * lookup tables, and then syncs two enum classes into those same tables.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.ejb.EJBService;

public class BdcUpdate1 extends MainDBUpdater
{
	@Override
	public void run() throws Exception
    {
		// Each call passes the table, the column, the expected type name and the full column
		// definition to apply.
		enforceColumnCorrectness("domain", "bkp_domain_host_fk", "bigint", "`bkp_domain_host_fk` BigInt Null");
        enforceColumnCorrectness("domain", "bkp_telephony_host_fk", "bigint", "`bkp_telephony_host_fk` BigInt Null");
        enforceColumnCorrectness("domain", "bkp_pruner_host", "varchar", "`bkp_pruner_host` VarChar(250) Null");
        enforceColumnCorrectness("domain", "bkp_batch_ftp_host", "varchar", "`bkp_batch_ftp_host` VarChar(250) Null");

        enforceColumnCorrectness("provider", "data_center_fk", "bigint", "`data_center_fk` BigInt Null");
        
        enforceColumnCorrectness("account_profile", "bkp_provider_fk", "bigint", "`bkp_provider_fk` BigInt Null");
        enforceColumnCorrectness("account_profile", "bkp_dial_plan_fk", "bigint", "`bkp_dial_plan_fk` BigInt Null");
        
        createIndex("ha_operation_types", "ha_operation_type_name_index", "unique", "`name`");
        createIndex("ha_operand_types", "ha_operand_type_name_index", "unique", "`name`");
        
        // Runs after the unique indexes on name have been created for the same two tables.
        EJBService.updateEnumMapping(com.syratec.ha.OperationType.class, "ha_operation_types");
        EJBService.updateEnumMapping(com.syratec.ha.OperandType.class, "ha_operand_types");
    }
}
