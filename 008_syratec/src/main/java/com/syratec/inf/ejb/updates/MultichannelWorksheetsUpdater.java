/*
 * Creates two tables in the customer database through customerStmt, if they do not exist yet: a
 * multi-channel worksheet table and a table of its answered items. Each CREATE statement is a
 * template whose `#account_XXX_` table names pass through replaceLocalObjectPattern before
 * execution. The constructor registers the updater with runForNewDomain.
 */
package com.syratec.inf.ejb.updates;

public class MultichannelWorksheetsUpdater extends LocalDomainUpdater {

	/**
	 * IF NOT EXISTS lets the updater run again without error. The unique key on session_guid plus
	 * campaign_fk allows only one worksheet per session and campaign.
	 */
	final private static String WORKSHEET_TABLE_SCHEMA = "CREATE TABLE IF NOT EXISTS\n"
					+ "`#account_XXX_multi_channel_worksheet` (\n"
					+ "  `id` bigint(20) NOT NULL,\n"
					+ "  `session_guid` varchar(45) NOT NULL,\n"
					+ "  `campaign_fk` bigint(20) NOT NULL,\n"
					+ "  `start_time` bigint(20) NOT NULL,\n"
					+ "  `duration` int(11) NOT NULL DEFAULT '0',\n"
					+ "  `flags` tinyint(4) NOT NULL DEFAULT '0',\n"
					+ "  `created_by_user_fk` bigint(20) NOT NULL,\n"
					+ "  `modified_by_user_fk` bigint(20) DEFAULT NULL,\n"
					+ "  `creation_timestamp` bigint(20) NOT NULL,\n"
					+ "  `modification_timestamp` bigint(20) DEFAULT NULL,\n"
					+ "  `version` bigint(20) NOT NULL,\n"
					+ "  PRIMARY KEY (`id`),\n"
					+ "  UNIQUE KEY `session_index` (`session_guid`,`campaign_fk`)\n"
					+ ")";
	/**
	 * The primary key on worksheet and question allows at most one answer per question in a
	 * worksheet. ON DELETE CASCADE removes the items when their worksheet is deleted.
	 */
	public final static String WORKSHEET_ITEMS_TABLE_SCHEMA = "CREATE TABLE IF NOT EXISTS\n"
					+ "`#account_XXX_multi_channel_worksheet_items` (\n"
					+ "  `worksheet_fk` bigint(20) NOT NULL,\n"
					+ "  `pd_question_fk` bigint(20) NOT NULL,\n"
					+ "  `answer` varchar(2048) DEFAULT NULL,\n"
					+ "  PRIMARY KEY `worksheet_fk_pd_question_fk_idx` (`worksheet_fk`,`pd_question_fk`),\n"
					+ "  CONSTRAINT `fk_worksheet_items_worksheet` FOREIGN KEY (`worksheet_fk`)"
					+ "            REFERENCES `#account_XXX_multi_channel_worksheet` (`id`) ON DELETE CASCADE\n"
					+ ")";

	public MultichannelWorksheetsUpdater() {
		super(false, true);
		runForNewDomain();
	}

	@Override
	public void run() throws Throwable {
		// The worksheet table must exist first, because the items table's foreign key references
		// it.
		customerStmt.executeUpdate(replaceLocalObjectPattern(WORKSHEET_TABLE_SCHEMA));
		customerStmt.executeUpdate(replaceLocalObjectPattern(WORKSHEET_ITEMS_TABLE_SCHEMA));
	}
}
