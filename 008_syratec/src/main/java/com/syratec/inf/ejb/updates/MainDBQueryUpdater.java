/*
 * Runs a fixed list of SQL statements in order on the inherited main statement; with ignoreErrors
 * set, a failure is logged as a warning and the loop continues, otherwise it is logged as an error
 * and rethrown.
 */
package com.syratec.inf.ejb.updates;

import java.sql.SQLException;

public class MainDBQueryUpdater extends MainDBUpdater
{
	private String[] queryList;
	private boolean ignoreErrors;

	/**
	 * Returns this so the setting can be chained onto the constructor; it is false unless set.
	 */
	public MainDBQueryUpdater setIgnoreErrors(boolean ignoreErrors)
	{
		this.ignoreErrors = ignoreErrors;
		return this;
	}

	public MainDBQueryUpdater(String...query)
	{
		super();
		queryList  = query;
	}

    @Override
	public void run() throws SQLException
	{
        for (String query : queryList) {
            try {
                if (log.isDebugEnabled())
                    log.debug("MainDBQueryUpdater(isGlobal=" + isGlobal + "): running query " + query);

                mainStmt.executeUpdate(query);
            } catch (SQLException e) {
                if (!ignoreErrors)
                    log.error("Exception "+e.getMessage()+" while running query " + query);
				else
					log.warn("Exception "+e.getMessage()+" while running query " + query + " (will be ignored)");

				if (!ignoreErrors)
					throw e;
            }
        }
	}
}
