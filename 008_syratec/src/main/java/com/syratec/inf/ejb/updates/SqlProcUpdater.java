/*
 * Recreates one stored routine described by an SqlProcFactory. For a versioned routine, it lists
 * the routines in the current schema whose names follow prefix_RELEASE_n, then drops the one with
 * the same version and any that are too old. For an unversioned routine, only its own name is
 * dropped. The definition is then rendered through SqlGenerator, with VERSION in a Velocity
 * context, and executed.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.db.SqlGenerator;
import com.syratec.db.SqlProcFactory;

import java.sql.ResultSet;
import java.util.HashSet;

import org.apache.velocity.VelocityContext;

public class SqlProcUpdater extends MainDBUpdater {

	/**
	 * For example, with version 7 it keeps 5 and 6, drops 7 and anything below 5, and leaves 8 and
	 * above.
	 */
	private static final Integer NUM_PROC_VERSIONS_PRESERVED = 2;


	private static final String VERSION_KEY = "VERSION";


	private SqlProcFactory proc;

	public SqlProcUpdater(boolean isGlobal, SqlProcFactory proc) {
		this.isGlobal = isGlobal;
		this.proc = proc;
	}

	@Override
	public void run() throws Exception
	{
		String routineType = proc.type.name().toLowerCase();
		
		HashSet<String> dropList = new HashSet<String>();

		
		if (proc.isVersioned) {
			// Escaped underscores make LIKE match a literal underscore rather than any single
			// character.
			ResultSet rs = mainStmt.executeQuery("select routine_name from information_schema.routines where routine_schema=schema() and routine_name like '" + proc.namePrefix + "\\_" + proc.release.name() + "\\_%' and routine_type = '" + proc.type.name() + "'");
			
			while (rs.next()) {
				String thisName = rs.getString(1);
				
				try {
					// Skips the prefix, an underscore, the release name and an underscore to read
					// the numeric suffix; for example, prefix abc with release X turns abc_X_12
					// into 12.
					int thisVersion = Integer.valueOf(thisName.substring(proc.namePrefix.length() + 1 + proc.release.name().length() + 1));
					
					if (thisVersion == proc.version || thisVersion < (proc.version - NUM_PROC_VERSIONS_PRESERVED)) {
						dropList.add(thisName);
					}
				}
				catch (NumberFormatException e) {
					if (log.isDebugEnabled()) {
						log.debug(routineType + " " + thisName + " is not properly named and will not be dropped.");
					}
				}
			}
		}
		else {
			dropList.add(proc.getName());
		}
		
		for (String procToDrop : dropList) {
			log.info("Dropping " + routineType + " " + procToDrop);
			mainStmt.executeUpdate("drop " + routineType + " if exists " + procToDrop);
		}

		log.debug("Creating " + routineType + " " + proc.getName());
		
		VelocityContext ctx = new VelocityContext();
		ctx.put(VERSION_KEY, proc.version);
		// Dropping first lets the same routine name be created again without a conflict.
		mainStmt.executeUpdate(SqlGenerator.getProcDefinition(proc, ctx));
	}
}
