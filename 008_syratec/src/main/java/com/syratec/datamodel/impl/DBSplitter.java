/*
 * Copies the rows that belong to each selected partition from a main MySQL database into that
 * partition's own database, and can delete them from the main one afterwards. A fixed list of
 * TableInfo entries drives every phase; each entry holds a SQL condition template filled from the
 * partition id and its domain ids. fillSrcInfo reads source schemas once, then for each partition
 * fillDstInfo and makeCondition set per-partition state before prepareSchema, copyData,
 * applyConstraints and deleteData run in that order. Foreign keys that cross between listed and
 * unlisted tables are dropped in the source first, and foreign keys between listed tables are
 * added in the destination only after the data is in. Connections and transaction hooks come from
 * a ConnectionProvider, which main builds from command-line options and the source's datasources
 * table.
 */
package com.syratec.datamodel.impl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DBSplitter {
	/**
	 * Loaded by name in main so DriverManager can open jdbc:mysql URLs.
	 */
	private static final String JDBC_DRIVER_NAME="com.mysql.jdbc.Driver";
	
	/**
	 * Levels passed to log; the default log methods print every message whatever its level.
	 */
	public static final int ERR=1;
	public static final int INFO=2;
	
	/**
	 * Chooses how deleteData removes copied rows: true deletes by each table's condition, false
	 * makes fillSrcInfo record primary-key columns and copyData collect the key of every copied
	 * row so only those keys are deleted.
	 */
	private boolean useConditionForDeletetion=true;
	
	/**
	 * One target partition: its id plus the datasource and database names of its own database;
	 * domains is a comma-separated list of domain ids filled by loadPartitionsInfo and substituted
	 * into conditions as %2$s.
	 */
	public static class PartitionInfo {
		public final long id;
		public final String dsName;
		public final String dbName;
		
		public String domains=null;
		
		public PartitionInfo(long id,String name,String dsName,String dbName) {
			this.id=id;
			this.dsName=dsName;
			this.dbName=dbName;
		}
	}
	
	/**
	 * Entries in list order, which is the copy order; deletion walks it in reverse.
	 */
	private final Collection<TableInfo> tables=new ArrayList<TableInfo>(50);
	/**
	 * Distinct table names of all entries, added by the TableInfo constructor; used to tell listed
	 * tables from all others when handling foreign keys.
	 */
	private final Set<String> tableNames=new HashSet<String>();
	private final Collection<PartitionInfo> partitions=new LinkedList<PartitionInfo>();
	/**
	 * Source table name to the foreign keys parsed from its SHOW CREATE TABLE; only tables with at
	 * least one foreign key get an entry.
	 */
	private Map<String,Collection<ConstraintInfo>> baseTableConstraints=new HashMap<String,Collection<ConstraintInfo>>();
	
	/**
	 * Groups are constraint name, local column, referenced table and referenced column, e.g. "
	 * CONSTRAINT `fk_a` FOREIGN KEY (`b_fk`) REFERENCES `b` (`id`)" gives fk_a, b_fk, b, id; only
	 * single-column keys match.
	 */
	public static Pattern constraintPattern=Pattern.compile("^\\s*CONSTRAINT `(\\w+)` FOREIGN KEY \\(`(\\w+)`\\) REFERENCES `(\\w+)` \\(`(\\w+)`\\)");
	/**
	 * Column definition lines start with a backticked name; the CREATE TABLE header, KEY and
	 * CONSTRAINT lines do not, so only columns are captured.
	 */
	public static Pattern columnPattern=Pattern.compile("^\\s*`(\\w+)`");
	
	/**
	 * Group 1 is the backticked column list inside the parentheses, e.g. "`a`,`b`".
	 */
	private static Pattern primaryKeyPattern=Pattern.compile("^\\s*PRIMARY KEY[^\\(]+\\((.+)\\)");
	
	/**
	 * Inner (non-static) so its constructor can register the name in the outer tableNames and its
	 * methods can use log and the deletion flag.
	 */
	public class TableInfo {
		public final String name;
		public final boolean isConstant;
		/**
		 * Tables that the condition's subqueries read; the entry counts as present in the source
		 * only if all of them exist there too.
		 */
		public final String[] relatedTables;
		/**
		 * Format template where %1$s is the partition id and %2$s the domain id list.
		 */
		public final String origCondition;
		/**
		 * Name of the row in the `id` table that copyData carries over to the destination; null
		 * means none.
		 */
		public final String identityName;
		
		public String condition;
		public boolean existsInSrc;
		public boolean existsInDst;
		public String createSql=null;
		public final Collection<ConstraintInfo> constraints=new ArrayList<ConstraintInfo>();
		/**
		 * Foreign keys and columns found in the destination; both stay null when the table does
		 * not exist there.
		 */
		public Collection<ConstraintInfo> dstConstraints;
		public Map<String,String> dstColumns; // <column_name,column_definition>
		public final Map<String,String> srcColumns=new HashMap<String,String>(); // <column_name,column_definition>
		
		/**
		 * Filled only for key-based deletion: primary-key column names, their SQL types in the
		 * same order, and one value array per copied row.
		 */
		public ArrayList<String> pkFields=null;
		public int[] pkTypes=null;
		public Collection<Object[]> pks=null;
		
		public TableInfo(String name,boolean isConstant,String[] relatedTables,String origCondition,String identityName) {
			this.name=name;
			this.isConstant=isConstant;
			this.relatedTables=relatedTables;
			this.origCondition=origCondition;
			condition=null;
			existsInSrc=existsInDst=false;
			this.identityName=identityName;
			
			tableNames.add(name);
		}
		
		/**
		 * Fills the template for one partition, e.g. id 7 with domains "3,5" turns "o.domain_fk IN
		 * (%2$s)" into "o.domain_fk IN (3,5)"; templates that use only %1$s ignore the extra
		 * argument.
		 */
		public void makeCondition(PartitionInfo pi) {
			condition=String.format(origCondition,new Long(pi.id),pi.domains);
		}
		
		/**
		 * Rewrites the source's CREATE TABLE into createSql with IF NOT EXISTS and without foreign
		 * keys, collecting the keys into constraints and every column definition into srcColumns.
		 * Runs once per run, before any foreign key is dropped in the source, so the keys are
		 * still present to read.
		 */
		private void fillSrcInfo(Connection srcConn,boolean deleteOldData) throws Exception {
			Statement stmt=null;
			try {
				stmt=srcConn.createStatement();
				
				// Entries missing from the source keep createSql null; prepareSchema and copyData
				// skip them.
				if (existsInSrc) {
					ResultSet rs=stmt.executeQuery("SHOW CREATE TABLE `"+name+"`");
					if (!rs.next()) {
						throw new Exception("SHOW CREATE TABLE returned empty set for "+name);
					}
					String createTable=rs.getString(2);
					rs.close();
					
					StringBuilder sql=new StringBuilder(createTable.length());
					// SHOW CREATE TABLE puts the header, each column, each key and the closing
					// ENGINE clause on separate lines, so each line is handled on its own.
					String[] lines=createTable.split("\n");
					for (int i=0; i<lines.length; ++i) {
						String line=lines[i];
						
						if (deleteOldData && !useConditionForDeletetion) {
							Matcher m=primaryKeyPattern.matcher(line);
							if (m.find()) {
								if (pkFields==null) {
									pkFields=new ArrayList<String>();
									pks=new LinkedList<Object[]>();
								}
								for (String field: m.group(1).split("\\s*,\\s*")) {
									// Strips the surrounding backticks, so "`a`, `b`" yields a and
									// b.
									pkFields.add(field.substring(1,field.length()-1));
								}
							}
						}
						
						Matcher m=constraintPattern.matcher(line);
						// Constraint lines are kept out of createSql so the table can be created
						// and filled before its referenced tables; applyConstraints adds them
						// later.
						if (m.find()) {
							constraints.add(new ConstraintInfo(m.group(1),m.group(2),m.group(3),m.group(4)));
						} else {
							if (line.startsWith("CREATE TABLE ")) {
								sql.append("CREATE TABLE IF NOT EXISTS ");
								// 13 is the length of "CREATE TABLE ", so the rest of the header
								// follows the new prefix.
								sql.append(line.substring(13));
							} else {
								// When a constraint line was the last definition, the line before
								// it still ends with a comma; dropping it keeps the statement
								// valid, e.g. "`x` int," followed by ") ENGINE=InnoDB" becomes
								// "`x` int) ENGINE=InnoDB".
								if (line.startsWith(") ENGINE=") && sql.charAt(sql.length()-1)==',') {
									sql.setLength(sql.length()-1);
								}
								// Lines are joined without newlines; each ends in a comma or
								// parenthesis, so no separator is needed.
								sql.append(line);
							}
						}
						
						m=columnPattern.matcher(line);
						if (m.find()) {
							// Stored without the trailing comma so the definition can be reused
							// directly in ALTER TABLE ADD COLUMN.
							if (line.endsWith(",")) {
								srcColumns.put(m.group(1),line.substring(0,line.length()-1));
							} else {
								srcColumns.put(m.group(1),line);
							}
						}
					}
					createSql=sql.toString();
				}
			} finally {
				close(stmt);
			}
		}
		
		/**
		 * Reads whether the table exists in this partition's database and, if so, its columns and
		 * foreign keys.
		 */
		private void fillDstInfo(Connection dstConn) throws Exception {
			// The same TableInfo is reused for every partition, so values from the previous
			// partition must not survive.
			dstConstraints=null;
			dstColumns=null;
			
			Statement stmt=null;
			try {
				stmt=dstConn.createStatement();
				ResultSet rs=stmt.executeQuery("SHOW TABLES LIKE '"+name+"'");
				// The table exists if SHOW TABLES LIKE returns any row.
				existsInDst=rs.next();
				
				if (existsInDst) {
					rs.close();
					
					rs=stmt.executeQuery("SHOW CREATE TABLE `"+name+"`");
					if (!rs.next()) {
						throw new Exception("SHOW CREATE TABLE returned empty set for "+name);
					}
					
					dstColumns=new HashMap<String,String>();
					dstConstraints=new ArrayList<ConstraintInfo>();
					
					String[] lines=rs.getString(2).split("\n");
					for (String line: lines) {
						Matcher m=constraintPattern.matcher(line);
						if (m.find()) {
							dstConstraints.add(new ConstraintInfo(m.group(1),m.group(2),m.group(3),m.group(4)));
						}
						
						m=columnPattern.matcher(line);
						if (m.find()) {
							if (line.endsWith(",")) {
								dstColumns.put(m.group(1),line.substring(0,line.length()-1));
							} else {
								dstColumns.put(m.group(1),line);
							}
						}
					}
				}
			} finally {
				close(stmt);
			}
		}
		
		/**
		 * Counts the rows matching the current condition; the alias o is required because every
		 * condition refers to columns as o.<name>.
		 */
		private long getNumberOfRows(Connection conn) throws Exception {
			Statement stmt=null;
			try {
				stmt=conn.createStatement();
				ResultSet rs=stmt.executeQuery("SELECT COUNT(*) FROM `"+name+"` o WHERE "+condition);
				
				rs.next();
				return rs.getLong(1);
			} finally {
				close(stmt);
			}
		}
		
		/**
		 * Copies the rows matching the current condition with an insert-or-update per row, so rows
		 * already in the destination are overwritten rather than rejected. Needs makeCondition
		 * first and a destination schema from prepareSchema.
		 */
		public void copyData(Connection srcConn,Connection dstConn) throws Exception {
			if (existsInSrc) {
				long rows=getNumberOfRows(srcConn);
				if (rows>0) {
					log(INFO," -> "+name+": copying "+rows+" row(s)... ");
					
					PreparedStatement pstmt=null;
					Statement stmt=null;
					try {
						stmt=srcConn.createStatement();
						// Asks the driver to fetch rows in batches of 1000 instead of loading all
						// at once.
						stmt.setFetchSize(1000);
						ResultSet rs=stmt.executeQuery("SELECT o.* FROM `"+name+"` o WHERE "+condition);
						
						ResultSetMetaData m=rs.getMetaData();
						int num=m.getColumnCount();
						// Sized num+1 so indexes match the 1-based JDBC column numbers; slot 0 is
						// unused.
						int[] columnTypes=new int[num+1];
						String[] columnNames=new String[num+1];
						StringBuilder s=new StringBuilder(256);
						s.append("INSERT INTO `").append(name).append("` (");
						for (int i=1; i<=num; ++i) {
							if (i>1)
								s.append(',');
							
							columnTypes[i]=m.getColumnType(i);
							columnNames[i]=m.getColumnName(i);
							
							s.append('`').append(columnNames[i]).append('`');
						}
						s.append(") VALUES (");
						for (int i=1; i<=num; ++i) {
							if (i>1)
								s.append(',');
							s.append("?");
						}
						// For columns id,name the statement becomes "INSERT INTO `t` (`id`,`name`)
						// VALUES (?,?) ON DUPLICATE KEY UPDATE
						// `id`=VALUES(`id`),`name`=VALUES(`name`)".
						s.append(") ON DUPLICATE KEY UPDATE ");
						for (int i=1; i<=num; ++i) {
							if (i>1)
								s.append(',');
							
							s.append('`').append(columnNames[i]).append("`=VALUES(`").append(columnNames[i]).append("`)");
						}
						pstmt=dstConn.prepareStatement(s.toString());
						
						while (rs.next()) {
							Object[] pk=null;
							for (int i=1; i<=num; ++i) {
								int type=columnTypes[i];
								Object val=getColumnData(rs,i,type);
								
								// Puts each primary-key value at its index in pkFields, so the
								// array order matches the WHERE clause built in deleteData; the
								// column's SQL type is kept for binding.
								if (pkFields!=null) {
									int idx=pkFields.indexOf(columnNames[i]);
									if (idx>=0) {
										if (pk==null) {
											pk=new Object[pkFields.size()];
										}
										pk[idx]=val;
										
										if (pkTypes==null) {
											pkTypes=new int[pkFields.size()];
										}
										pkTypes[idx]=type;
									}
								}
								
								setColumnData(pstmt,i,type,val);
							}
							
							// One round trip per row; all rows go through the same prepared
							// statement.
							pstmt.executeUpdate();
							
							if (pk!=null) {
								pks.add(pk);
							}
						}
					} finally {
						close(pstmt);
						close(stmt);
					}
				} else {
					log(INFO," -> "+name+": no rows found, skipping");
				}
				
				// Carries the table's counter row from the source `id` table to the destination.
				if (identityName!=null) {
					Statement stmt=null;
					Long id=null;
					try {
						stmt=srcConn.createStatement();
						ResultSet rs=stmt.executeQuery("SELECT id FROM id WHERE name='"+identityName+"'");
						if (rs.next()) {
							id=rs.getLong(1);
						}
					} finally {
						close(stmt);
					}
					
					if (id!=null) {
						// name is the primary key of `id`, so INSERT IGNORE keeps a row already
						// present in the destination instead of failing.
						executeUpdate(dstConn,"INSERT IGNORE INTO `id` (`id`,`name`) VALUES ("+id+",'"+identityName+"')");
					}
				}
			}
		}
		
		/**
		 * Creates the table in the destination when absent, or adds columns the source has and the
		 * destination lacks; must run after fillDstInfo.
		 */
		public void prepareSchema(Connection conn) throws Exception {
			if (!existsInSrc) {
				log(INFO," -> "+name+": does not exist in source database, will be skipped");
			} else if (!existsInDst) {
				log(INFO," -> "+name+": creating table...");
				
				// createSql uses IF NOT EXISTS, so a second entry with the same table name
				// (prompt, pd_disposition, reason_code, crm_field_restriction) does not fail after
				// the first one created it.
				executeUpdate(conn,createSql);
			} else {
				log(INFO," -> "+name+": already exists, add columns if needed...");
				
				if (dstColumns!=null) {
					for (Map.Entry<String,String> e: srcColumns.entrySet()) {
						String colName=e.getKey();
						
						if (!dstColumns.containsKey(colName)) {
							log(INFO,"     -> adding column `"+colName+"`...");
							// Only missing columns are added; columns whose definitions differ are
							// left as they are.
							executeUpdate(conn,"ALTER TABLE `"+name+"` ADD COLUMN "+e.getValue());
							
							// Keeps this entry's column map in step with the table after the
							// ALTER.
							dstColumns.put(colName,e.getValue());
						}
					}
				}
			}
		}
		
		/**
		 * Adds the source's foreign keys in the destination; runs after copyData so the rows being
		 * referenced are already there.
		 */
		public void applyConstraints(Connection conn) throws Exception {
			if (existsInSrc) {
				Statement stmt=null;
				try {
					stmt=conn.createStatement();
					for (ConstraintInfo ci: constraints) {
						// Keys referring to unlisted tables are skipped, since those tables are
						// not copied into the destination.
						if (tableNames.contains(ci.refTable)) {
							// When the table was absent before this partition, the first test is
							// true and dstConstraints, still null, is not read.
							if (!existsInDst || !dstConstraints.contains(ci)) {
								log(INFO," -> "+name+": adding constraint '"+ci.name+"' "+ci.field+"->"+ci.refTable+"."+ci.refField+"...");
								
								stmt.executeUpdate("ALTER TABLE `"+name+"` ADD CONSTRAINT `"+ci.name+"` "+
										"FOREIGN KEY (`"+ci.field+"`) REFERENCES `"+ci.refTable+"` (`"+ci.refField+"`)");
								// tables created in this run have no constraint list yet
								if (dstConstraints==null) {
									dstConstraints=new ArrayList<ConstraintInfo>();
								}
								dstConstraints.add(ci);
							}
						}
					}
				} finally {
					close(stmt);
				}
			}
		}
		
		/**
		 * Removes this partition's rows from the source, either by the condition or by the keys
		 * collected during copyData.
		 */
		public void deleteData(Connection conn) throws Exception {
			// Constant entries hold rows shared by all partitions and are never deleted.
			if (!isConstant) {
				if (useConditionForDeletetion) {
					int r=executeUpdate(conn,"DELETE o FROM `"+name+"` o WHERE "+condition);
					if (r>0) {
						log(INFO," -> "+name+": deleted "+r+" rows");
					} else {
						log(INFO," -> "+name+": no rows for delete");
					}
				} else {
					// Tables without a parsed primary key are not deleted in key mode.
					if (pkFields==null || pkFields.isEmpty())
						return;
					
					if (pks.size()>0) {
						log(INFO," -> "+name+": deleting "+pks.size()+" rows...");
						
						StringBuilder sql=null;
						// For keys a and b this builds "DELETE FROM `t` WHERE a=? AND b=?".
						for (String field: pkFields) {
							if (sql==null) {
								sql=new StringBuilder(128);
								sql.append("DELETE FROM `").append(name).append("` WHERE ");
							} else {
								sql.append(" AND ");
							}
							sql.append(field).append("=?");
						}
						
						PreparedStatement pstmt=null;
						try {
							pstmt=conn.prepareStatement(sql.toString());
							for (Object[] pk: pks) {
								for (int i=0; i<pk.length; ++i) {
									// Binds each value with the SQL type seen while copying.
									pstmt.setObject(i+1,pk[i],pkTypes[i]);
								}
								pstmt.executeUpdate();
							}
						} finally {
							close(pstmt);
						}
					} else {
						log(INFO," -> "+name+": no rows for delete");
					}
				}
			}
		}
	}
	
	/**
	 * A single-column foreign key parsed from SHOW CREATE TABLE.
	 */
	private static class ConstraintInfo {
		public final String name;
		public final String field;
		public final String refTable;
		public final String refField;
		
		public ConstraintInfo(String name,String field,String refTable,String refField) {
			this.name=name;
			this.field=field;
			this.refTable=refTable;
			this.refField=refField;
		}
		
		/**
		 * Equality ignores the constraint name, so a key with the same column and target under
		 * another name counts as already present.
		 */
		@Override
		public boolean equals(Object o) {
			if (o!=null && o instanceof ConstraintInfo) {
				ConstraintInfo ci=(ConstraintInfo)o;
				return field.equals(ci.field) && refTable.equals(ci.refTable) && refField.equals(ci.refField);
			}
			return false;
		}
	}

	/**
	 * Filled on first use by getListOfTables and then returned unchanged.
	 */
	private static Set<String> listOfTables=null;
	
	/**
	 * Builds a throwaway instance only to run fillTableList, then keeps its name set.
	 */
	public static Set<String> getListOfTables() {
		if (listOfTables!=null)
			return listOfTables;
		
		DBSplitter splitter=new DBSplitter();
		splitter.fillTableList();
		listOfTables=splitter.tableNames;
		
		return listOfTables;
	}
	
	/**
	 * Fills the entry list on first call only.
	 */
	public Collection<TableInfo> getTableInfos() {
		if (tables.isEmpty()) {
			fillTableList();
		}
		return tables;
	}
	
	/**
	 * Defines the listed tables in dependency order: parents before tables whose conditions select
	 * through them. Arguments are the name, whether the rows are shared constants, the related
	 * tables the condition reads, the condition template and the identity name.
	 */
	private void fillTableList() {
		// Only the entry list is cleared; names go into a set, so adding them again has no effect.
		tables.clear();
		
		String query;
		
		tables.add(new TableInfo("agent_group",false,new String[]{},"o.domain_fk IN (%2$s)","AgentGroup"));
		tables.add(new TableInfo("agent_group_supervisors",false,new String[]{"agent_group"},"o.agent_group_fk IN (SELECT id FROM agent_group WHERE domain_fk IN (%2$s))",null));
		tables.add(new TableInfo("auto_rule",false,new String[]{},"o.domain_fk IN (%2$s)","AutoRule"));
		tables.add(new TableInfo("connector",false,new String[]{},"o.domain_fk IN (%2$s)","Connector"));
		tables.add(new TableInfo("crm_field_info",false,new String[]{},"o.partition_fk=%1$s",null));
		tables.add(new TableInfo("crm_number_info",false,new String[]{},"o.partition_fk=%1$s",null));
		query="o.id IN (SELECT r.crm_field_restriction_fk FROM cav_restrictions r, cav c, cav_group cg "
				+"WHERE r.cav_fk=c.id AND c.cav_group_fk=cg.id AND cg.domain_fk IN (%2$s))";
		// Listed twice with different conditions; the copy upserts, so rows reached by both paths
		// are written once.
		tables.add(new TableInfo("crm_field_restriction",false,new String[]{"cav_restrictions","cav","cav_group"},query,"CRMFieldRestriction"));
		query="o.id IN (SELECT r.crm_field_restriction_fk FROM pd_question_restrictions r, pd_question q, pd_campaign c "
				+"WHERE r.pd_question_fk=q.id AND q.pd_campaign_fk=c.id AND c.domain_fk IN (%2$s))";
		tables.add(new TableInfo("crm_field_restriction",false,new String[]{"pd_question_restrictions","pd_question","pd_campaign"},query,"CRMFieldRestriction"));
		tables.add(new TableInfo("cav_group",false,new String[]{},"o.domain_fk IN (%2$s)","CAVGroup"));
		tables.add(new TableInfo("cav",false,new String[]{"cav_group"},"o.cav_group_fk IN (SELECT id FROM cav_group WHERE domain_fk IN (%2$s))","CAV"));
		tables.add(new TableInfo("cav_restrictions",false,new String[]{"cav","cav_group"},"o.cav_fk IN (SELECT c.id FROM cav c, cav_group cg WHERE c.cav_group_fk=cg.id AND cg.domain_fk IN (%2$s))",null));
		tables.add(new TableInfo("ccf",false,new String[]{},"o.domain_fk IN (%2$s)","CCF"));
		tables.add(new TableInfo("ccf_restrictions",false,new String[]{"ccf"},"o.ccf_fk IN (SELECT id FROM ccf WHERE domain_fk IN (%2$s))",null));
		tables.add(new TableInfo("crm_fields_being_deleted",false,new String[]{},"o.partition_fk=%1$s",null));
		tables.add(new TableInfo("crm_restrictions",false,new String[]{},"o.partition_fk=%1$s","CRMRestrictionRelation"));
		tables.add(new TableInfo("dial_profile",false,new String[]{},"o.domain_fk IN (%2$s)","DialProfile"));
		query="o.id IN (SELECT field_view_fk FROM dial_profile_field_views WHERE dial_profile_fk IN (SELECT id FROM dial_profile WHERE domain_fk IN (%2$s)))";
		tables.add(new TableInfo("field_view",false,new String[]{"dial_profile_field_views","dial_profile"},query,"FieldView"));
		tables.add(new TableInfo("dial_profile_field_views",false,new String[]{"dial_profile"},"o.dial_profile_fk IN (SELECT id FROM dial_profile WHERE domain_fk IN (%2$s))",null));
		tables.add(new TableInfo("dialing_rule",false,new String[]{},"o.domain_fk IN (%2$s)","DialingRule"));
		tables.add(new TableInfo("ivr_script",false,new String[]{},"o.domain_fk IN (%2$s)","IvrScript"));
		tables.add(new TableInfo("ivrscript_ivrscript",false,new String[]{"ivr_script"},"o.child_script_fk IN (SELECT id FROM ivr_script WHERE domain_fk IN (%2$s))",null));
		tables.add(new TableInfo("prompt",false,new String[]{},"o.domain_fk IN (%2$s)",null));
		// Rows with no domain are shared, so they are copied to every partition and never deleted.
		tables.add(new TableInfo("prompt",true,new String[]{},"o.domain_fk is NULL","Prompt"));
		tables.add(new TableInfo("pd_campaign",false,new String[]{},"o.domain_fk IN (%2$s)","PDCampaign"));
		tables.add(new TableInfo("pd_campaign_connectors",false,new String[]{"pd_campaign"},"o.pd_campaign_fk IN (SELECT id FROM pd_campaign WHERE domain_fk IN (%2$s))",null));
		tables.add(new TableInfo("pd_campaign_dnis",false,new String[]{"pd_campaign"},"o.pd_campaign_fk IN (SELECT id FROM pd_campaign WHERE domain_fk IN (%2$s))",null));
		tables.add(new TableInfo("pd_campaign_ivr_scripts",false,new String[]{"pd_campaign"},"o.pd_campaign_fk IN (SELECT id FROM pd_campaign WHERE domain_fk IN (%2$s))",null));
		tables.add(new TableInfo("campaign_acc_stats",false,new String[]{"pd_campaign"},"o.campaign_fk IN (SELECT id FROM pd_campaign WHERE domain_fk IN (%2$s))","CampaignAccumulativeStats"));
		
		tables.add(new TableInfo("pd_disposition",false,new String[]{},"o.partition_fk=%1$s",null));
		// Shared dispositions are those with a non-positive id and no partition.
		tables.add(new TableInfo("pd_disposition",true,new String[]{},"o.id<=0 AND o.partition_fk IS NULL","PDDisposition"));
		tables.add(new TableInfo("pd_disposition_user",false,new String[]{"pd_disposition"},"o.disposition_fk IN (SELECT id FROM pd_disposition WHERE partition_fk=%1$s)",null));
		tables.add(new TableInfo("connector_disposition",false,new String[]{"connector"},"o.connector_fk IN (SELECT id FROM connector WHERE domain_fk IN (%2$s))",null));
		tables.add(new TableInfo("dial_profile_disposition",false,new String[]{"dial_profile"},"o.profile_fk IN (SELECT id FROM dial_profile WHERE domain_fk IN (%2$s))",null));
		tables.add(new TableInfo("pd_campaign_dispositions",false,new String[]{"pd_campaign"},"o.pd_campaign_fk IN (SELECT id FROM pd_campaign WHERE domain_fk IN (%2$s))",null));
		tables.add(new TableInfo("disposition_ccf",false,new String[]{"pd_disposition"},"o.pd_disposition_fk IN (SELECT id FROM pd_disposition WHERE partition_fk=%1$s)","DispositionCCF"));
		tables.add(new TableInfo("email_uploaded_file",false,new String[]{},"o.partition_fk=%1$s","PDEmailUploadedFile"));
		tables.add(new TableInfo("email",false,new String[]{"pd_disposition"},"o.disposition_fk IN (SELECT id FROM pd_disposition WHERE partition_fk=%1$s)","PDEmail"));
		tables.add(new TableInfo("pd_emails_pd_email_uploaded_files",false,new String[]{"email_uploaded_file"},"o.attachments_fk IN (SELECT id FROM email_uploaded_file WHERE partition_fk=%1$s)",null));
		tables.add(new TableInfo("pd_list",false,new String[]{},"o.domain_fk IN (%2$s)","PDList"));
		tables.add(new TableInfo("pd_list_state",false,new String[]{"pd_campaign"},"o.pd_campaign_fk IN (SELECT id FROM pd_campaign WHERE domain_fk IN (%2$s))","PDListState"));
		tables.add(new TableInfo("pd_question",false,new String[]{"pd_campaign"},"o.pd_campaign_fk IN (SELECT id FROM pd_campaign WHERE domain_fk IN (%2$s))","PDQuestion"));
		query="o.pd_question_fk IN (SELECT q.id FROM pd_question q, pd_campaign c WHERE q.pd_campaign_fk=c.id AND c.domain_fk IN (%2$s))";
		tables.add(new TableInfo("pd_question_restrictions",false,new String[]{"pd_question","pd_campaign"},query,null));
		tables.add(new TableInfo("reason_code",false,new String[]{},"o.domain_fk IN (%2$s)",null));
		tables.add(new TableInfo("reason_code",true,new String[]{},"o.domain_fk is NULL","ReasonCode"));
		tables.add(new TableInfo("speed_dial",false,new String[]{},"o.domain_fk IN (%2$s)","SpeedDial"));
		tables.add(new TableInfo("tts_prompt",false,new String[]{},"o.domain_fk IN (%2$s)","TtsPrompt"));
		query="o.id IN (SELECT user_group_fk FROM domain_user_groups WHERE domain_fk IN (%2$s))";
		tables.add(new TableInfo("user_group",false,new String[]{"domain_user_groups"},query,"UserGroup"));
		query="o.pd_campaign_fk IN (SELECT id FROM pd_campaign WHERE domain_fk IN (%2$s))";
		tables.add(new TableInfo("skill_group",false,new String[]{"pd_campaign"},query,"SkillGroup"));
		tables.add(new TableInfo("domain_user_groups",false,new String[]{},"o.domain_fk IN (%2$s)",null));
		// Reused for user_group_prompts, user_group_users and user_profile_user_groups, which all
		// select by user group.
		query="o.user_group_fk IN (SELECT u.id FROM user_group u, domain_user_groups du WHERE u.id=du.user_group_fk AND du.domain_fk IN (%2$s))";
		tables.add(new TableInfo("user_group_prompts",false,new String[]{"user_group","domain_user_groups"},query,null));
		tables.add(new TableInfo("user_group_users",false,new String[]{"user_group","domain_user_groups"},query,null));
		tables.add(new TableInfo("user_profile",false,new String[]{},"o.domain_fk IN (%2$s)","UserProfile"));
		tables.add(new TableInfo("user_profile_user_groups",false,new String[]{"user_group","domain_user_groups"},query,null));
		query="o.user_group_fk IN (SELECT ug.id FROM user_group ug, domain_user_groups dug WHERE ug.id=dug.user_group_fk AND dug.domain_fk IN (%2$s))";
		tables.add(new TableInfo("user_skill_level",false,new String[]{"user_group","domain_user_groups"},query,"UserSkillLevel"));
		
		// The condition 1=1 matches every row, so the whole table goes to each partition.
		tables.add(new TableInfo("db_updates",false,new String[]{},"1=1",null));
	}
	
	/**
	 * Printed when main gets no arguments.
	 */
	private static void usage() {
		System.err.println("java com.syratec.datamodel.impl.DBSplitter [options]");
		System.err.println("Options:");
		System.err.println("  --providerId=<provider-id> - Provider ID - mandatory parameter");
		System.err.println("  --host=<dbhost>            - DB host, default value is localhost");
		System.err.println("  --port=<dbport>            - DB port, default value is 3306");
		System.err.println("  --db=<dbname>              - DB name, default value is Five9App");
		System.err.println("  --username=<username>      - DB username");
		System.err.println("  --password=<password>      - DB password");
		System.err.println("  --partition=<id1[,id2...]> - Comma separated list of partition IDs, default value is all partitions");
		System.err.println("  --deleteOldData            - Delete copied data from the Main DB");
		System.err.println();
	}
	
	/**
	 * Close failures are ignored so cleanup in finally blocks never masks the original exception.
	 */
	private static void close(Connection conn) {
		if (conn!=null) {
			try { conn.close(); } catch (SQLException e) {}
		}
	}
	
	private static void close(Statement stmt) {
		if (stmt!=null) {
			try { stmt.close(); } catch (SQLException e) {}
		}
	}
	
	/**
	 * Reads text columns as strings, binary and large-object columns as byte arrays, and
	 * everything else through getObject.
	 */
	private static Object getColumnData(ResultSet rs,int i,int type) throws Exception {
		switch (type) {
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.CHAR: {
			return rs.getString(i);
		}
		case Types.BINARY:
		case Types.BLOB:
		case Types.CLOB:
		case Types.LONGVARBINARY:
		case Types.VARBINARY:
			return rs.getBytes(i);
		default:
			return rs.getObject(i);
		}
	}
	
	/**
	 * Binds a value produced by getColumnData at the same index; text columns are bound with
	 * setString.
	 */
	private static void setColumnData(PreparedStatement stmt,int i,int type,Object data) throws Exception {
		switch (type) {
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.CHAR: {
			stmt.setString(i,(String)data);
			break;
		}
		case Types.BINARY:
		case Types.BLOB:
		case Types.CLOB:
		case Types.LONGVARBINARY:
		case Types.VARBINARY:
			stmt.setBytes(i,(byte[])data);
		default:
			stmt.setObject(i,data);
		}
	}
	
	/**
	 * Runs one statement on a short-lived Statement and returns the affected row count.
	 */
	private static int executeUpdate(Connection conn,String sql) throws Exception {
		Statement stmt=null;
		try {
			stmt=conn.createStatement();
			return stmt.executeUpdate(sql);
		} finally {
			close(stmt);
		}
	}

	/**
	 * Removes every view from the destination before its schema is prepared.
	 */
	private void dropAllViews(Connection conn) throws Exception {
		Statement stmt=null;
		try {
			stmt=conn.createStatement();
			ResultSet rs=stmt.executeQuery("SHOW FULL TABLES");
			// Names are gathered first because executing DROP on the same Statement closes the
			// open result set.
			Collection<String> views=new LinkedList<String>();
			while (rs.next()) {
				String name=rs.getString(1);
				String type=rs.getString(2);
				
				if (type.equals("VIEW")) {
					views.add(name);
				}
			}
			rs.close();
			
			if (!views.isEmpty()) {
				log(INFO,"Dropping VIEWs...");
				
				for (String view: views) {
					log(INFO," - dropping `"+view+"`...");
					stmt.executeUpdate("DROP VIEW `"+view+"`");
				}
				
				log(INFO,"Done\n");
			}
		} finally {
			close(stmt);
		}
	}
	
	/**
	 * Loads the partitions of the provider that have a datasource and database name, optionally
	 * limited to the given ids, and gives each its domain list.
	 */
	private void loadPartitionsInfo(Connection conn,long providerId,String partsToLoad) throws Exception {
		partitions.clear();
		
		PreparedStatement stmt=null;
		try {
			StringBuilder q=new StringBuilder(256);
			q.append("SELECT");
			q.append(" t.id,");
			q.append(" t.name,");
			// Uses the alternative datasource when one is set and its data center matches that of
			// the provider of the named host; otherwise the regular datasource.
			q.append(" case when t.alternative_ds_dc_fk is not null ");
			q.append("           and t.alternative_ds_dc_fk = p.data_center_fk ");
			q.append("           and t.alternative_ds_name is not null ");
			q.append("      then t.alternative_ds_name ");
			q.append("      else t.ds_name ");
			q.append(" end as ds_name,");
			q.append(" t.db_name");
			
			q.append(" FROM provider pr,provider_partitions prp,tenant t ");
			// The host name comes from a system property; if no host row matches, the inner join
			// yields no partitions.
			q.append(" INNER JOIN host h ON h.name=?");
			q.append(" INNER JOIN provider p ON h.provider_fk=p.id");
			q.append(" WHERE pr.id=?");
			q.append(" AND pr.id=prp.provider_fk AND prp.partition_fk=t.id");
			q.append(" AND t.ds_name IS NOT NULL AND t.db_name IS NOT NULL");
			
			// The ids are inserted as given, e.g. "4,9" adds " AND t.id IN (4,9)".
			if (partsToLoad!=null) {
				q.append(" AND t.id IN (").append(partsToLoad).append(")");
			}
			// Collapses the duplicate rows the joins can produce to one per partition.
			q.append(" GROUP BY t.id");
			
			stmt=conn.prepareStatement(q.toString());
			stmt.setString(1,System.getProperty("five9.domainhost"));
			stmt.setLong(2,providerId);
			ResultSet rs=stmt.executeQuery();
			while (rs.next()) {
				partitions.add(new PartitionInfo(rs.getLong(1),rs.getString(2),rs.getString(3),rs.getString(4)));
			}
			rs.close();
			
			// Runs after the partition result set is closed, because the same statement object
			// issues these queries.
			for (PartitionInfo pi: partitions) {
				pi.domains=null;
				rs=stmt.executeQuery("SELECT DISTINCT d.id FROM domain d, partition_domains pd WHERE d.id=pd.domain_fk AND pd.partition_fk="+pi.id);
				while (rs.next()) {
					if (pi.domains==null) {
						// Appends ids in result order, e.g. 3 then 5 gives "3,5".
						pi.domains=String.valueOf(rs.getLong(1));
					} else {
						pi.domains=pi.domains+","+rs.getLong(1);
					}
				}
				if (pi.domains==null) {
					// A partition without domains would make %2$s produce an empty IN list, so
					// loading stops with an error here.
					throw new Exception("Partition "+pi.id+" does not have any domain(s)");
				}
			}
		} finally {
			close(stmt);
		}
	}
	
	/**
	 * Protected so a subclass can route messages elsewhere; this version ignores the level.
	 */
	protected void log(int level,String msg) {
		System.out.println(msg);
	}
	
	protected void log(int level,String msg,Throwable e) {
		System.out.println(msg);
		e.printStackTrace(System.out);
	}
	
	private static String createUrl(String host,String port,String dbName) {
		return "jdbc:mysql://"+host+(port!=null?":"+port:"")+"/"+(dbName!=null?dbName:"");
	}
	
	/**
	 * Collects the foreign keys of every base table in the connection's current database, views
	 * excluded.
	 */
	private void fillBaseTableConstraints(Connection conn) throws Exception {
		Statement stmt=conn.createStatement();
		try {
			Collection<String> baseTableNames=new LinkedList<String>();
			ResultSet rs=stmt.executeQuery("SELECT table_name FROM information_schema.tables WHERE table_schema='"+conn.getCatalog()+"' AND table_type='BASE TABLE'");
			while (rs.next()) {
				baseTableNames.add(rs.getString(1));
			}
			rs.close();
			
			for (String baseTable: baseTableNames) {
				rs=stmt.executeQuery("SHOW CREATE TABLE `"+baseTable+"`");
				if (rs.next()) {
					Collection<ConstraintInfo> cs=null;
					
					String[] lines=rs.getString(2).split("\n");
					for (String line: lines) {
						Matcher m=constraintPattern.matcher(line);
						if (m.find()) {
							if (cs==null) {
								cs=new LinkedList<ConstraintInfo>();
							}
							cs.add(new ConstraintInfo(m.group(1),m.group(2),m.group(3),m.group(4)));
						}
					}
					
					if (cs!=null) {
						baseTableConstraints.put(baseTable,cs);
					}
				}
				rs.close();
			}
			
		} finally {
			close(stmt);
		}
	}
	
	/**
	 * Called once per partition with its outcome; a subclass can override it to record the result.
	 */
	protected void onUpdateCompleted(long partitionId,boolean isError) {
		// do nothing
	}
	
	/**
	 * Runs the whole split; setup and foreign-key dropping happen once, then each partition is
	 * handled separately.
	 */
	public void process(ConnectionProvider connProvider,long providerId,String partitionsIds,boolean deleteOldData) throws Throwable {
		// dropping constraints and calculate the list of partitions
		
		Connection srcConn=null;
		try {
			try {
				srcConn=connProvider.getSrcConnection();
				
				loadPartitionsInfo(srcConn,providerId,partitionsIds);
				
				// list of src tables
				fillTableList();
				Set<String> srcTables=new HashSet<String>();
				{
					Statement stmt=null;
					try {
						stmt=srcConn.createStatement();
						ResultSet rs=stmt.executeQuery("SHOW TABLES");
						while (rs.next()) {
							srcTables.add(rs.getString(1));
						}
					} finally {
						close(stmt);
					}
				}
				for (TableInfo ti: tables) {
					// An entry is usable only if its table and every related table exist in the
					// source.
					ti.existsInSrc=srcTables.contains(ti.name) && srcTables.containsAll(Arrays.asList(ti.relatedTables));
				}
				
				for (TableInfo ti: tables) {
					ti.fillSrcInfo(srcConn,deleteOldData);
				}
				
				// Runs after fillSrcInfo, so each entry already holds its foreign keys before the
				// drops below remove them from the source.
				fillBaseTableConstraints(srcConn);
				
				log(INFO,"Dropping constraints which refer to customer tables from Main DB...");
				for (Map.Entry<String,Collection<ConstraintInfo>> e: baseTableConstraints.entrySet()) {
					String tableName=e.getKey();
					boolean isCustomerTable=tableNames.contains(tableName);
					
					for (ConstraintInfo ci: e.getValue()) {
						boolean isRefCustTable=tableNames.contains(ci.refTable);
						
						// Drops a key when exactly one side is listed, e.g. a listed table
						// referring to an unlisted one, or the reverse; keys with both sides
						// listed or both unlisted stay.
						if ((isCustomerTable && !isRefCustTable) || (!isCustomerTable && isRefCustTable)) {
							log(INFO," -> "+tableName+": dropping constraint '"+ci.name+"' "+ci.field+"->"+ci.refTable+"."+ci.refField+"...");
							
							executeUpdate(srcConn,"ALTER TABLE `"+tableName+"` DROP FOREIGN KEY `"+ci.name+"`");
						}
					}
				}
				log(INFO,"Done\n");
			} catch (Throwable e) {
				log(ERR,"Exception while dropping constraints: "+e.getMessage()+"\n");
				
				// Setup failed for all requested partitions, so each parsable id is reported as
				// failed; nothing is reported when no ids were given.
				if (partitionsIds!=null) {
					for (String ps: partitionsIds.split("\\s*,\\s*")) {
						try {
							long id=Long.parseLong(ps);
							onUpdateCompleted(id,true);
						} catch (Throwable E) {}
					}
				}
				
				throw e;
			}
			
			log(INFO,"\nList of partitions: ("+partitionsIds+")\n");
			for (PartitionInfo pi: partitions) {
				log(INFO,"\n------------ PARTITION "+pi.id+", DOMAINS "+pi.domains+" ------------");
				Connection dstConn=null;
				try {
					dstConn=connProvider.getDstConnection(pi.dsName,pi.dbName);
					dropAllViews(dstConn);
					
					// Per-partition state must be set before schema, copy, constraints and
					// deletion, which all read it.
					for (TableInfo ti: tables) {
						ti.fillDstInfo(dstConn);
						ti.makeCondition(pi);
					}
					
					log(INFO,"Preparing table schema...");
					for (TableInfo ti: tables) {
						ti.prepareSchema(dstConn);
					}
					log(INFO,"Done\n");
					
					// Target of the identity rows written by copyData, so it must exist before
					// copying starts.
					executeUpdate(dstConn,
							"CREATE TABLE IF NOT EXISTS `id` ("+
							 "`name` varchar(250) binary NOT NULL default '',"+
							 "`id` bigint(20) default NULL,"+
							 "PRIMARY KEY (`name`)"+
							") ENGINE=InnoDB"
					);
					
					// Copying runs through the provider's transaction hooks and is rolled back
					// through them on any error.
					connProvider.startTransaction(dstConn);
					try {
						log(INFO,"Copying data...");
						for (TableInfo ti: tables) {
							ti.copyData(srcConn,dstConn);
						}
						connProvider.commitTransaction(dstConn);
						log(INFO,"Done\n");
					} catch (Throwable e) {
						connProvider.rollbackTransaction(dstConn);
						throw e;
					}
					
					log(INFO,"Applying constraints...");
					for (TableInfo ti: tables) {
						ti.applyConstraints(dstConn);
					}
					log(INFO,"Done\n");
					
					// Deletion in the source happens only after the partition's copy and
					// constraints succeeded.
					if (deleteOldData) {
						connProvider.startTransaction(srcConn);
						try {
							log(INFO,"Deleting old data...");
							// children first, so their conditions still see the parent rows
							ArrayList<TableInfo> ordered=new ArrayList<TableInfo>(tables);
							for (int i=ordered.size()-1; i>=0; --i) {
								ordered.get(i).deleteData(srcConn);
							}
							connProvider.commitTransaction(srcConn);
							log(INFO,"Done\n");
						} catch (Throwable e) {
							connProvider.rollbackTransaction(srcConn);
							throw e;
						}
					}
					
					log(INFO,"------------ ALL DONE FOR PARTITION "+pi.id+" ------------\n");
					onUpdateCompleted(pi.id,false);
				} catch (Throwable e) {
					log(ERR,"------------ ERROR!!!, PARTITION "+pi.id+" ------------\n",e);
					onUpdateCompleted(pi.id,true);
				} finally {
					close(dstConn);
				}
			}
			
			log(INFO,"\nFinished updates for partitions ("+partitionsIds+")\n");
		} finally {
			// The source connection is shared by all partitions and closed only at the end.
			close(srcConn);
		}
	}
	
	/**
	 * Parses options, reads the datasource table from the main database, and runs process with a
	 * provider built from these values.
	 */
	public static void main(String[] args) {
		if (args.length==0) {
			usage();
			return;
		}
		
		String username=null;
		String password=null;
		String host=null;
		String port="3306";
		String mainDB="Five9App";
		String parts=null;
		long providerId=-1;
		boolean deleteOldData=false;
		
		for (String s: args) {
			if (s.startsWith("--providerId=")) {
				try {
					// If missing or not a number the id stays -1 and the run continues.
					providerId=Long.parseLong(s.substring(13));
				} catch (NumberFormatException e) {
					System.out.println("Invalid provider: "+s.substring(13));
				}
			} else if (s.startsWith("--username=")) {
				username=s.substring(11);
			} else if (s.startsWith("-u")) {
				username=s.substring(2);
			} else if (s.startsWith("--password=")) {
				password=s.substring(11);
			} else if (s.startsWith("-p")) {
				password=s.substring(2);
			} else if (s.startsWith("--host=")) {
				host=s.substring(7);
			} else if (s.startsWith("-h") || s.startsWith("-H")) {
				host=s.substring(2);
			} else if (s.startsWith("--port=")) {
				port=s.substring(7);
			} else if (s.startsWith("-P")) {
				port=s.substring(2);
			} else if (s.startsWith("--db=")) {
				mainDB=s.substring(5);
			} else if (s.startsWith("--partition=")) {
				parts=s.substring(12);
			} else if (s.equals("--deleteOldData")) {
				deleteOldData=true;
			} else if (s.startsWith("-")) {
				// Any unknown dash option stops the program; arguments without a dash are ignored.
				System.err.println("Unknown parameter \""+s+"\"");
				return;
			}
		}
		
		if (host==null) {
			host="localhost";
		} else if (host.length()==0) {
			System.err.println("Invalid host, host must be set!");
			return;
		}
		try {
			int portNum=Integer.parseInt(port);
			// Accepted ports are 1 through 65534.
			if (portNum<1 || portNum>65534) {
				throw new Exception("out of range");
			}
		} catch (Exception e) {
			System.err.println("Invalid port: "+port);
			return;
		}
		
		try {
			Class.forName(JDBC_DRIVER_NAME);
			
			final Map<String,String> datasources=new HashMap<String,String>();
			{
				Connection srcConn=null;
				Statement stmt=null;
				try {
					String url=createUrl(host,port,mainDB);
					System.out.println("SRC DB URL: "+url);
					srcConn=DriverManager.getConnection(url,username,password);
					stmt=srcConn.createStatement();
					// Maps each datasource name to "host:port" for opening partition databases.
					ResultSet rs=stmt.executeQuery("SELECT ds_name,host,port FROM datasources");
					while (rs.next()) {
						String dsName=rs.getString(1);
						String h=rs.getString(2);
						int p=rs.getInt(3);
						// getInt returns 0 for a NULL port, so it falls back to 3306, e.g. host
						// db1 with no port gives "db1:3306".
						datasources.put(dsName,h+":"+(p==0?3306:p));
					}
				} finally {
					close(stmt);
					close(srcConn);
				}
			}
			
			// Copies into final locals so the anonymous provider below can capture them.
			final String dbHost=host;
			final String dbPort=port;
			final String dbName=mainDB;
			final String dbUsername=username;
			final String dbPassword=password;
			ConnectionProvider connProvider=new ConnectionProvider() {
				@Override
				public Connection getSrcConnection() throws Exception {
					String url=createUrl(dbHost,dbPort,dbName);
					return DriverManager.getConnection(url,dbUsername,dbPassword);
				}
				
				@Override
				public Connection getDstConnection(String dsName,String dbName) throws Exception {
					String hostPort=datasources.get(dsName);
					String url=createUrl(hostPort,null,dbName);
					return DriverManager.getConnection(url,dbUsername,dbPassword);
				}
				
				// The transaction hooks are empty, so statements run in the connections' default
				// commit mode, which JDBC sets to auto-commit.
				@Override
				public void startTransaction(Connection conn) throws Exception {
				}

				@Override
				public void commitTransaction(Connection conn) throws Exception {
				}

				@Override
				public void rollbackTransaction(Connection conn) throws Exception {
				}
			};
			
			new DBSplitter().process(connProvider,providerId,parts,deleteOldData);
		} catch (Throwable e) {
			System.out.println("Exception");
			e.printStackTrace(System.out);
		}
	}
	
	/**
	 * Supplies the source connection, a connection per partition database, and transaction control
	 * around the copy and delete phases.
	 */
	public static interface ConnectionProvider {
		Connection getSrcConnection() throws Exception;
		Connection getDstConnection(String dsName,String dbName) throws Exception;
		
		void startTransaction(Connection conn) throws Exception;
		void commitTransaction(Connection conn) throws Exception;
		void rollbackTransaction(Connection conn) throws Exception;
	}
}
