/*
 * Database upgrade steps that split user data between the main database and each customer domain's
 * database. The main step turns user_main into a view over user, first copying back any users
 * missing from user and dropping the old table. It also drops two foreign keys, resets the jms
 * user's password hash, creates replication_positions and enforces the domain.schedule_text
 * column. The per-domain step, returned through skipForNewDomain, copies the domain's users and
 * related rows from MainDB with INSERT IGNORE and carries id generator values across. It then adds
 * foreign keys to user_cust and moves the domain's FTP schedule from its settings XML into
 * MainDB.domain.schedule_text, the column the main step enforces.
 */
package com.syratec.datamodel.impl;

import com.syratec.auth.AuthUtils;
import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.ejb.updates.AllowNull;
import com.syratec.inf.ejb.updates.ColType;
import com.syratec.inf.ejb.updates.DBKind;
import com.syratec.inf.ejb.updates.LocalDomainUpdater;
import com.syratec.inf.ejb.updates.MainDBUpdater;
import com.syratec.inf.ejb.updates.Updater;
import com.syratec.inf.jms.JMSLoginParams;
import com.syratec.util.XMLConfig;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.jboss.logging.Logger;

/**
 * Helper class. Does all needed scripts for user splitting.
 */
//CHECKSTYLE:OFF
public class UsersSplitter
{
    public static Updater getMainDBUpdater()
    {
        // Each call returns a new updater bound to DBKind.MAIN.
        return new MainPart();
    }
    
    public static Updater getCustomerDBUpdater()
    {
        return new CustomerPart().skipForNewDomain();
    }
    
    private static class MainPart
        extends MainDBUpdater
    {
        public MainPart()
        {
            super( DBKind.MAIN );
        }

        @Override
        public void run() throws Exception
        {
            log.info( "Checking type of user_main ..." );
            // Stays false when user_main does not exist, so nothing is dropped and the view is
            // simply created.
            boolean userMainIsNotView = false;
            String userMainType = "n/a";
            ResultSet rs = null;
            try
            {
                // The underscore is escaped because in LIKE a bare _ matches any single character,
                // so only the exact name user_main matches; Table_type reads e.g. BASE TABLE or
                // VIEW.
                rs = mainStmt.executeQuery( "SHOW FULL TABLES LIKE 'user\\_main'" );
                
                // does user_main exists?
                if( rs.next() )
                {
                    userMainType = rs.getString("Table_type");
                    userMainIsNotView = !"VIEW".equals( userMainType );
                }
            }
            finally
            {
                SqlUtil.close( rs );
            }
            log.info( "The user_main type is '"+userMainType+'"' );
            if( userMainIsNotView )
            {
                log.info( "The user_main is NOT VIEW" );
                // Only a base table can hold users missing from user; any other non-view type is
                // dropped without copying. Users are matched by name, and INSERT IGNORE skips rows
                // that collide with an existing key in user.
                if( "BASE TABLE".equals( userMainType ) )
                {
                    // move users missing in the user table back from user_main
                    int rows = mainStmt.executeUpdate( "INSERT IGNORE INTO user (id,name,password,partition_fk) SELECT um.id,um.name,um.password,um.partition_fk FROM user_main um LEFT JOIN user u ON um.name=u.name WHERE u.id IS NULL" );
                    if( rows > 0 )
                        log.info( "The user_main is BASE TABLE - "+rows+" users were moved back to the user table" );
                }

                log.info( "Dropping 'user_main' table ..." );
                // The table must be gone before the view is created, since CREATE OR REPLACE VIEW
                // cannot replace a base table of the same name.
                mainStmt.executeUpdate( "DROP TABLE user_main" );
            }

            log.info( "Creating/replacing view MainDB.user_main -> MainDB.user ..." );
            // The view exposes the same four columns as the old table, so reads and writes through
            // user_main reach user; the MERGE algorithm keeps it updatable, and SQL SECURITY
            // INVOKER checks the caller's privileges.
            mainStmt.executeUpdate(
                "CREATE OR REPLACE ALGORITHM=MERGE DEFINER=CURRENT_USER SQL SECURITY INVOKER "+
                "VIEW user_main (id,name,password,partition_fk) "+
                "AS "+
                "SELECT id,name,password,partition_fk FROM user");

            log.info( "Dropping foreign key MainDB.user_canned_report.user_fk -> user.id ..." );
            removeForeignKey( mainStmt, "user_canned_report", "user_fk" );

            log.info( "Dropping foreign key MainDB.pwd_history.user_fk -> user.id ..." );
            removeForeignKey( mainStmt, "pwd_history", "user_fk" );
            
            log.info( "Updating 'jms' user password ..." );
            PreparedStatement pstmt = null;
            try
            {
                // update password field
                String encodedPassword = AuthUtils.createPasswordHash( JMSLoginParams.HASH );
                // The update goes through the user_main view into user; the user name is
                // concatenated into the SQL while the hash is bound as a parameter.
                pstmt = mainConn.prepareStatement( "UPDATE user_main SET password=? WHERE name='"+JMSLoginParams.USER+"'" );
                pstmt.setString( 1, encodedPassword );
                pstmt.executeUpdate();
            } finally
            {
                SqlUtil.close( pstmt );
            }

            
            log.info( "Creating MainDB.replication_positions table ..." );
            // IF NOT EXISTS lets this step run again without failing.
            mainStmt.executeUpdate( "CREATE TABLE IF NOT EXISTS replication_positions (position VARCHAR(250) NOT NULL, ts TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, KEY position_index (position), KEY ts_index (ts))" );
            
            log.info( "Adding new column `schedule_text` to Main.domain table  ..." );
            // Target column for the per-domain migrateScheduleText step, which writes it through
            // mainConn.
            enforceColumnCorrectness( mainStmt, "domain", "schedule_text",
                                      ColType.TEXT.getMysqlType(), AllowNull.YES, NULL, false,
                                      buildColumnDefinition( "schedule_text", ColType.TEXT, AllowNull.YES, NULL ));            
            log.info( "All done" );
        }
    }
    
    private static class CustomerPart
        extends LocalDomainUpdater
    {
        /**
         * Column lists drive migrateTable: each entry names a source column, or
         * "source#destination" when the source expression and destination column differ. The
         * SELECT list and the INSERT SET list are built from one array in one order, so result
         * column i feeds parameter i.
         */
        private static final String[] USER_COLUMNS = new String[]
        {
            "id", "name", "flags", "flags2", "flags3", "expiration", "pwd_set_time",
            "first_name", "last_name", "full_name", "extension", "email", "start_date",
            "supervisor_settings", "agent_settings",
            "forward_calls", "forward_call_to", "forward_ring_timeout",
            "auto_login",
            "agent_launch_station_type", "agent_launch_station",
            "svisor_launch_station_type", "svisor_launch_station",
            "failed_login_cnt",
            "pin", "vm_cc_email",
            "security_question_fk", "security_question_answer",
            "os_login",
            "nice_flags",
            "time_zone",
            "user_profile_fk",
            "scc_user_settings_fk"
        };

        private static final String[] USER_LAUNCH_COLUMNS = new String[]
        {
            "id","user_fk",
            "software_name",
            "type",
            "launch_time"
        };
         
        private static final String[] PWD_HISTORY_COLUMNS = new String[]
        {
            "id","password_hash",
            "pwd_set_time",
            "user_fk"
        };
         
        /**
         * "user_fk#id" reads user_fk from the source and stores it in the destination's id column.
         */
        private static final String[] PWD_RESET_REQUEST_COLUMNS = new String[]
        {
            "user_fk#id","request_hash",
            "expiration_time"
        };

         private static final String[] USER_PROFILE_ROLES_COLUMNS = new String[]
        {
            "role_fk","user_profile_fk"
        };
         
        /**
         * The last entry selects an expression testing bit 26 of flags and writes its truth value
         * to ssl_accept_all_certs; this list is used with no alias, so the expression is not
         * prefixed.
         */
        private static final String[] DOMAIN_SETTINGS_COLUMNS = new String[]
        {
            "id",
            "ani",
            "did_ani",
            "settings",
            "vm2email_reply_to_addr",
            "vm2email_max_vm_size",
            "min_pwd_len",
            "min_capital_chars_cnt",
            "min_digital_chars_cnt",
            "min_special_chars_cnt",
            "admin_lockout_limit",
            "user_lockout_limit",
            "pwd_expiration",
            "pwd_history_size",
            "can_reset_pwd",
            "quest_cant_contain_pwd",
            "flags&(1<<26)<>0#ssl_accept_all_certs"
        };
         
        private static final String[] TRUSTED_IP_LIST_COLUMNS = new String[]
        {
            "id","enabled","domain_fk"
        };

        private static final String[] TRUSTED_IP_LIST_ENTRY_COLUMNS = new String[]
        {
            "id","from_addr","to_addr","list_fk"
        };
        
        @Override
        public void run() throws Throwable
        {
            // prepare info
            String db = ( domain.dbInfo != null && domain.dbInfo.dsName != null ? domain.dbInfo.getDbName() : "MainDB" );
            String info = "Domain["+domain.domainId+"]: ";
            
             // prepare postfix (where clause) to filter the needed chunk of users
            String queryPostfix = 
                "INNER JOIN tenant p ON u.partition_fk=p.id "+
                "INNER JOIN domain_users du ON u.id=du.user_fk "+
                "INNER JOIN domain d ON du.domain_fk=d.id "+
                "INNER JOIN partition_domains pd ON d.id=pd.domain_fk "+
                "WHERE pd.partition_fk=p.id AND p.id="+domain.partitionId+" AND d.id="+domain.domainId;

            // migrate user(USER_COLUMNS): `user` -> `user_cust`
            log.info( info+"Migrating MainDB.user -> "+db+".user_cust ..." );
            // Selects only users of this domain whose partition is the domain's partition, through
            // tenant, domain_users, domain and partition_domains. With alias u the query reads
            // e.g. SELECT u.id,u.name,... FROM user u INNER JOIN tenant p ... WHERE
            // pd.partition_fk=p.id AND p.id=7 AND d.id=12. The insert postfix adds domain_fk=12 to
            // each copied row.
            migrateTable( "user", "user_cust", "u", USER_COLUMNS, queryPostfix, ",domain_fk="+domain.domainId );

            // The remaining per-user tables, id generators and foreign keys are handled only when
            // the domain's database resolves to something other than MainDB; user_cust and
            // domain_settings are written in both cases.
            if( DBInfo.subst( domain.dbInfo ) != DBInfo.MAIN )
            {
                // correct postfix
                queryPostfix = "INNER JOIN user u ON o.user_fk=u.id "+queryPostfix;

                // migrate user_launch(USER_LAUNCH_COLUMNS): `user_launch` -> `user_launch`
                log.info( info+"Migrating MainDB.user_launch -> "+db+".user_launch ..." );
                // The user join is prepended so child tables, aliased o, are limited to rows whose
                // user_fk belongs to one of the selected users.
                migrateTable( "user_launch", "user_launch", "o", USER_LAUNCH_COLUMNS, queryPostfix, null );
                
                // migrate pwd_history(PWD_HISTORY_COLUMNS): `pwd_history` -> `pwd_history`
                log.info( info+"Migrating MainDB.pwd_history -> "+db+".pwd_history ..." );
                migrateTable( "pwd_history", "pwd_history", "o", PWD_HISTORY_COLUMNS, queryPostfix, null );

                // migrate pwd_reset_request(PWD_RESET_REQUEST_COLUMNS): `pwd_reset_request` -> `pwd_reset_request`
                log.info( info+"Migrating MainDB.pwd_reset_request -> "+db+".pwd_reset_request ..." );
                migrateTable( "pwd_reset_request", "pwd_reset_request", "o", PWD_RESET_REQUEST_COLUMNS, queryPostfix, null );
                
                // migrate PwdHistory idgen
                log.info( info+"Migrating IdGen 'PwdHistory' from MainDB to "+db+" ..." );
                // Copies the generator value so the customer database's PwdHistory counter is at
                // least MainDB's; see migrateIdGen.
                migrateIdGen( "PwdHistory" );

                // migrate user_profile_roles(USER_PROFILE_ROLES_COLUMNS): `user_profile_roles` -> `user_profile_roles`
                log.info( info+"Migrating MainDB.user_profile_roles -> "+db+".user_profile_roles ..." );
                // These tables carry their own domain_fk column, so they are filtered directly,
                // with no alias or user join.
                migrateTable( "user_profile_roles", "user_profile_roles", null, USER_PROFILE_ROLES_COLUMNS, "WHERE domain_fk="+domain.domainId, null );
                
                // add constraint user_group_users.user_fk -> user_cust.id
                log.info( info+"Creating foreign key "+db+".user_group_users.user_fk -> "+db+".user_cust.id ..." );
                // Created only after user_cust holds this domain's users, so existing user_fk
                // values can find matching ids.
                createForeignKey( customerStmt, "fk_user_group_users_user_cust", "user_group_users", "user_fk", "user_cust", "id" );

                // add constraint pd_disposition_user.user_fk -> user_cust.id
                log.info( info+"Creating foreign key "+db+".pd_disposition_user.user_fk -> "+db+".user_cust.id ..." );
                createForeignKey( customerStmt, "fk_pd_disposition_user_user_cust", "pd_disposition_user", "user_fk", "user_cust", "id" );

                // add constraint agent_group_supervisors.user_fk -> user_cust.id
                log.info( info+"Creating foreign key "+db+".agent_group_supervisors.user_fk -> "+db+".user_cust.id ..." );
                createForeignKey( customerStmt, "fk_agent_group_supervisors_user_cust", "agent_group_supervisors", "user_fk", "user_cust", "id" );

                // add constraint user_skill_level.user_fk -> user_cust.id
                log.info( info+"Creating foreign key "+db+".user_skill_level.user_fk -> "+db+".user_cust.id ..." );
                createForeignKey( customerStmt, "fk_user_skill_level_user_cust", "user_skill_level", "user_fk", "user_cust", "id" );
                
                // migrate trusted_ip_list(TRUSTED_IP_LIST_COLUMNS): `trusted_ip_list` -> `trusted_ip_list`
                log.info( info+"Migrating MainDB.trusted_ip_list to "+db+".trusted_ip_list ..." );
                // LIMIT 1 copies at most one trusted IP list for the domain.
                migrateTable( "trusted_ip_list", "trusted_ip_list", null, TRUSTED_IP_LIST_COLUMNS, "WHERE domain_fk="+domain.domainId+" LIMIT 1", null );
                
                // migrate trusted_ip_list_entry(TRUSTED_IP_LIST_ENTRY_COLUMNS): `trusted_ip_list_entry` -> `trusted_ip_list_entry`
                log.info( info+"Migrating MainDB.trusted_ip_list_entry to "+db+".trusted_ip_list_entry ..." );
                migrateTable( "trusted_ip_list_entry", "trusted_ip_list_entry", "e", TRUSTED_IP_LIST_ENTRY_COLUMNS, "INNER JOIN trusted_ip_list l ON e.list_fk=l.id WHERE l.domain_fk="+domain.domainId, null );
                
                // migrate TrustedIPList and TrustedIPListEntry idgens
                log.info( info+"Migrating IdGen 'TrustedIPList' from MainDB to "+db+" ..." );
                migrateIdGen( "TrustedIPList" );

                log.info( info+"Migrating IdGen 'TrustedIPListEntry' from MainDB to "+db+" ..." );
                migrateIdGen( "TrustedIPListEntry" );
            }
            
            // migrate domain settings
            log.info( info+"Migrating domain settings (MainDB.domain -> "+db+".domain_settings) ..." );
            // Copies the domain's own row, with no alias, into domain_settings.
            migrateTable( "domain", "domain_settings", null, DOMAIN_SETTINGS_COLUMNS, "WHERE id="+domain.domainId, null );

            // take schedule from ftp config text
            log.info( info+"Migrating schedule_text from domain settings to MainDB.domain.schedule_text ..." );
            // Reads settings from MainDB.domain and writes MainDB.domain.schedule_text, both on
            // the main connection.
            migrateScheduleText();
                    
            log.info( info+"All done" );
        }
        
        /**
         * Builds a SELECT on MainDB and a parameterised INSERT IGNORE ... SET on the customer
         * connection, then copies rows one at a time. For PWD_RESET_REQUEST_COLUMNS with alias o
         * the pair is SELECT o.user_fk,o.request_hash,o.expiration_time FROM pwd_reset_request o
         * ... and INSERT IGNORE INTO pwd_reset_request SET id=?,request_hash=?,expiration_time=?.
         * A null alias or postfix is simply omitted.
         */
        private void migrateTable( String srcTableName, String dstTableName, String srcAlias, String[] columns, String queryPostfix, String insertPostfix )
            throws Throwable
        {
            // prepare query text
            StringBuilder query = new StringBuilder( 512 );
            query.append( "SELECT " );
            String delim = "";
            for( String col : columns )
            {
                // "source#destination": the source expression is before '#'
                int pos;
                if( ( pos = col.indexOf( '#' ) ) != -1 )
                    col = col.substring( 0, pos );
                
                // delim starts empty, so only the columns after the first get a leading comma.
                query.append( delim );
                if( srcAlias != null )
                    query.append( srcAlias ).append( '.' );
                query.append( col );
                
                delim = ",";
            }
            query.append( " FROM " ).append( srcTableName );
            if( srcAlias != null )
                query.append( ' ' ).append( srcAlias );
            if( queryPostfix != null )
                query.append( ' ' ).append( queryPostfix );

             // prepare insert text
            StringBuilder insert = new StringBuilder( 512 );
            // INSERT IGNORE skips rows whose key already exists, so a rerun does not fail on rows
            // copied earlier.
            insert.append( "INSERT IGNORE INTO " ).append( dstTableName ).append( " SET " );
            delim = "";
            for( String col : columns )
            {
                // "source#destination": the destination column is after '#'
                int pos;
                if( ( pos = col.indexOf( '#' ) ) != -1 )
                    col = col.substring( pos+1 );
                
                insert.append( delim ).append( col ).append( "=?" );
                
                delim = ",";
            }
            // Appended directly after the last "=?", so the postfix must bring its own comma, as
            // ",domain_fk=12" does.
            if( insertPostfix != null )
                insert.append( insertPostfix );
            
            // execute query
            PreparedStatement pstmt = null;
            ResultSet rs = null;
            try
            {
                pstmt = customerConn.prepareStatement( insert.toString() );
                rs = mainStmt.executeQuery( query.toString() );
                while( rs.next() )
                {
                    // Values move by position, which holds because both statements were built from
                    // the same columns array in the same order.
                    for( int i = 0 ; i < columns.length ; i++ )
                        pstmt.setObject( i+1, rs.getObject( i+1 ) );
                    // One insert per source row; an empty result copies nothing.
                    pstmt.executeUpdate();
                }
            }
            finally
            {
                // Both are closed even when a row fails; the exception still propagates and stops
                // run.
                SqlUtil.close( pstmt );
                SqlUtil.close( rs );
            }
        }

        private void migrateIdGen( String name )
            throws Throwable
        {
            ResultSet rs = null;
            Long id;
            try
            {
                // Reads the named counter from MainDB's id table; a missing row leaves id null and
                // nothing is written.
                rs = mainStmt.executeQuery( "SELECT id FROM id WHERE name='"+name+"'" );
                id = ( rs.next() ? rs.getLong( 1 ) : null );
            }
            finally
            {
                SqlUtil.close( rs );
            }
            
            if( id != null )
            {
                // GREATEST keeps the larger counter when the name already exists: customer 500 and
                // main 420 stays 500, while customer 300 becomes 420.
                customerStmt.executeUpdate( "INSERT INTO id SET name='"+name+"',id="+id+" ON DUPLICATE KEY UPDATE id=GREATEST(id,"+id+")" );
            }
        }

        private void migrateScheduleText()
            throws Throwable
        {
            ResultSet rs = null;
            String settings;
            try
            {
                rs = mainStmt.executeQuery( "SELECT settings FROM domain WHERE id="+domain.domainId );
                // A missing domain row aborts the whole domain step with an exception.
                if( !rs.next() )
                {
                    throw new Exception("Unable to find domain by id "+domain.domainId);
                }
                settings = rs.getString( 1 );
            }
            finally
            {
                SqlUtil.close( rs );
            }
            
            //settings may not contain ftp config
            String scheduleText = "";
            // Settings that fail to parse are logged and leave scheduleText empty, so the column
            // is still written. If getFTPConfig returns null because of a version mismatch or read
            // error, null is bound and stored.
            try
            {
                DomainFTPScheduleConfig ftpConfig = new DomainFTPScheduleConfig( settings );
                scheduleText = ftpConfig.getFTPConfig();
            }
            catch( XMLConfig.XMLConfigException e )
            {
                log.error( "failed to fetch config from '"+settings+"'", e );
            }
            
            PreparedStatement pstmt = null;
            try
            {
                // Runs on mainConn, so schedule_text lands in MainDB.domain even when the domain
                // has its own database.
                pstmt = mainConn.prepareStatement( "UPDATE domain SET schedule_text=? WHERE id="+domain.domainId );
                pstmt.setString( 1, scheduleText );
                pstmt.executeUpdate();
            }
            finally
            {
                SqlUtil.close( pstmt );
            }
        }
    }
    
    /**
     * Simple helper class to parse domain schedule related information
     *
     */
    private static class DomainFTPScheduleConfig
        extends XMLConfig
    {
        private static final Logger log = Logger.getLogger( DomainFTPScheduleConfig.class );

        private static final String STR_FORMAT_VERSION = "format_version";
        private static final String STR_NETWORK = "network";
        /**
         * The FTP config lives in the element reached through network then ftp, with its version
         * held in a format_version attribute.
         */
        private static final String STR_FTP = "ftp";

        /** the constant used in element access */
        private static final String STR_FTP_CONFIG_PATH = makePath( new String[]{STR_NETWORK, STR_FTP} );

        /** current format version */
        private static final String CUR_FTP_CONFIG_FORMAT_VERSION = "1.0";

        @Override
        protected void initDefaultVals()
        {
            // The default is an empty FTP element stamped with the current format version; a
            // failure is only logged.
            try
            {
                //default domain config is empty
                setFTPConfig( "" );
            }
            catch( XMLConfigException ex )
            {
                log.error( ex );
            }
        }

        /**
         * Creates a config for the domain.
         */
        public DomainFTPScheduleConfig( String config )
            throws XMLConfigException
        {
            super( config );
        }

        /**
         * Return the config
         * @return config
         */
        public String getFTPConfig()
        {
            try
            {
                // Any format_version other than "1.0", e.g. "0.9", yields null, as does a failed
                // read.
                if( !getElemAttribute( STR_FTP_CONFIG_PATH, STR_FORMAT_VERSION ).equals( CUR_FTP_CONFIG_FORMAT_VERSION ) )
                    return null;
                return getElemValue( STR_FTP_CONFIG_PATH );
            }
            catch( XMLConfigException ex )
            {
                return null;
            }
        }

        /**
         * Changes config
         * @param value the config string
         */
        public void setFTPConfig( String value )
            throws XMLConfigException
        {
            // Every write also stamps format_version 1.0, so getFTPConfig accepts whatever was set
            // here.
            setElemValue( STR_FTP_CONFIG_PATH, value );
            setElemAttribute( STR_FTP_CONFIG_PATH, STR_FORMAT_VERSION, CUR_FTP_CONFIG_FORMAT_VERSION );
        }
    }
}
//CHECKSTYLE:ON
