/*
 * Converts the serialized worksheet maps stored in a partition's CRM session table into rows of
 * two per-account tables: one row per worksheet and one row per answered question. convert() opens
 * the shared statement, creates both tables if absent, seeds the worksheet id counter from the
 * table, and loads question names per campaign into questionMap. It then runs convertData(), which
 * decodes each pending worksheet and passes it to writeAnswers(). The runQuery() and
 * loadQuestions() helpers need the stmt field that only convert() creates. main() parses
 * --name=value arguments, opens a MySQL connection and runs one conversion.
 */
package com.syratec.inf.cdr.db;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class WorksheetConvertor {
    private long partitionId;
    private long accountId;
    private Connection conn;
    private String sessionWorksheetTable;
    private String sessionWorksheetItemsTable;
    private String crmSessionTable;
    private String cdrSessionTable;
    /**
     * Shared statement used by runQuery(), loadQuestions() and the id lookup; it is null outside
     * convert(), so calling those helpers earlier throws NullPointerException.
     */
    Statement stmt = null;
    
    public WorksheetConvertor( Connection conn, long partitionId, long accountId) {
        this.conn = conn;
        this.partitionId = partitionId;
        this.accountId = accountId;
        // Table names embed the ids; for example, accountId 7 and partitionId 3 give
        // account_7_session_worksheet and partition_3_crm_session.
        sessionWorksheetTable = "account_"+accountId+"_session_worksheet";
        sessionWorksheetItemsTable = "account_"+accountId+"_session_worksheet_items";;
        crmSessionTable = "partition_"+partitionId+"_crm_session";
        cdrSessionTable = "account_"+accountId+"_cdr_session";
    }

    /**
     * Logs the failing SQL text and rethrows, so callers still see the exception and convert()
     * reports failure.
     */
    private void runQuery( String sql) throws SQLException {
        try {
            stmt.executeUpdate(sql);
        } catch (SQLException e) {
            System.out.println("Exception "+e.getMessage()+" while executing query "+sql);
            throw e;
        }
    }

    /**
     * The tables are created only when missing, so a rerun keeps existing rows; the items primary
     * key on (worksheet_fk, pd_question_fk) allows one answer per question per worksheet.
     */
    private void createTables() throws SQLException {
        runQuery("create table if not exists "+sessionWorksheetTable+"(" +
                "`id` bigint(20) not null primary key, " +
                "`session_fk` bigint(20) NULL, " +
                "`campaign_fk` bigint(20) NOT NULL, " +
                "`supervisor_fk` bigint(20) NULL, " +
                "`agent_fk` bigint(20) NULL, " +
                "`start_time` bigint(20) NOT NULL, " +
                "`duration` int NOT NULL default 0, " +
                "`flags` smallint NOT NULL default 0,  KEY `session_index` (`session_fk`)"+
            "     )" );
        runQuery("create table if not exists "+sessionWorksheetItemsTable+"(" +
                "`worksheet_fk` bigint(20) NOT NULL, " +
                "`pd_question_fk` bigint(20) NOT NULL, " +
                "`answer` varchar(512) NOT NULL,  PRIMARY KEY (worksheet_fk, pd_question_fk),  INDEX `question_index` (`pd_question_fk`)"+
            "     )" );
    }

    /**
     * Maps each question name to its pd_question id for a single campaign. loadQuestions() fills
     * it and writeAnswers() reads it.
     */
    private class Questions  {
        private long campaignId;
        private HashMap<String, Long> nameToIdMap = new HashMap<String, Long>();

        public Questions(long campaignId) {
            this.campaignId = campaignId;
        }

        public long getCampaignId() {
            return campaignId;
        }
        
        public HashMap<String,Long> getMap(){
            return nameToIdMap;
        }
    }

    /**
     * Keyed by campaign id and never cleared, so a second convert() on the same instance adds to
     * the names already loaded.
     */
    private HashMap<Long, Questions> questionMap = new HashMap<Long, Questions>();

    /**
     * Serializes a value with Java serialization and renders the bytes as a MySQL hex literal; for
     * example, bytes 0x0A and 0xFF become x'0aff'. An IOException gives the SQL word null.
     */
    private String encodeObject(Object value) {
        String v = null;
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            ObjectOutput oo = new ObjectOutputStream(bout);
            oo.writeObject(value);
            oo.close();
            byte[] data = bout.toByteArray();

            // Two hex digits per byte plus the x and two quotes, so the capacity is exact.
            StringBuilder buf = new StringBuilder(data.length*2+3);
            buf.append("x'");
            int i;
            for(i=0; i<data.length; i++) {
                // Masking maps negative bytes to 0..255, so byte -1 gives ff instead of a
                // sign-extended ffffffff.
                int b = data[i] & 0xFF;
                String h = Integer.toHexString(b);
                // Pads single digits, so 10 becomes 0a rather than a.
                if( h.length()<2)
                    buf.append("0");
                buf.append(h);
            }
            buf.append("'");
            v = buf.toString();
        } catch (IOException e) {
            // nop
        }
        if( v==null)
            return "null";

        return v;
    }

    /**
     * Deserializes a worksheet blob, returning null for a null column. resolveClass admits only
     * java.lang and java.util classes, arrays of those, and primitive arrays; dynamic proxies are
     * refused. Any read failure or refused class becomes an SQLException.
     */
    private static Object decodeObject(byte[] data) throws SQLException {
        if( data==null)
            return null;
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data)) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    // Array descriptor names start with one '[' per dimension; for example,
                    // [[Ljava.lang.String; gives dims 2 and elem Ljava.lang.String;, which the
                    // next steps reduce to java.lang.String.
                    int dims = 0;
                    while( dims<name.length() && name.charAt(dims)=='[')
                        dims++;
                    String elem = name.substring(dims);
                    // A one-character element after the brackets, as in [I, is a primitive type
                    // code.
                    boolean primitiveArray = dims>0 && elem.length()==1;
                    if( dims>0 && elem.startsWith("L") && elem.endsWith(";"))
                        elem = elem.substring(1, elem.length()-1);
                    // The check runs before super.resolveClass, so a refused name is rejected
                    // without loading its class.
                    if( !primitiveArray && !elem.startsWith("java.lang.") && !elem.startsWith("java.util."))
                        throw new InvalidClassException(name, "Unsupported class in worksheet data");
                    return super.resolveClass(desc);
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                    throw new InvalidClassException("Unsupported proxy class in worksheet data");
                }
            };
            // The finally block closes the stream even when readObject throws.
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new SQLException("Cannot read worksheet data: "+e.getMessage(), e);
        } catch (ClassNotFoundException e) {
            throw new SQLException("Cannot read worksheet data: "+e.getMessage(), e);
        }
    }

    /**
     * The worksheet id counter is set from the table's highest id when convert() starts; the session
     * counter starts at 1 on each run. Both are static and shared by every instance in the JVM.
     */
    private static long idCounter = 1;

    /**
     * Returns the current value and then increments it; for example, if convert() seeds 42, the
     * first worksheet gets 42 and the next gets 43.
     */
    private long nextWorksheetId() {
        return idCounter++;
    }

    /**
     * Supplies placeholder ids for sessions with no CDR row; convertData() negates them (-1, -2,
     * ...), so they never equal a real positive id.
     */
    private static long sessidCounter = 1;
    final static String JDBC_DRIVER_NAME = "com.mysql.jdbc.Driver";
    /**
     * Appended verbatim after the database name when main() builds the JDBC URL.
     */
    final static String DB_CONN_PARAMS = "";

    private long nextSessionId() {
        return sessidCounter++;
    }

    /**
     * Builds a single-quoted MySQL string literal with backslash escapes; for example, it's
     * becomes 'it\'s' and a tab becomes \t. A null argument gives the unquoted word null.
     */
    public static String quoteSQLString( String txt, boolean useForLike) {
        if( txt==null)
            return "null";

        StringBuilder buf = new StringBuilder(txt.length()+2);
        buf.append("'");
        char[] chrs = txt.toCharArray();

        for(int i=0; i<chrs.length; i++) {
            char ch = chrs[i];

            switch( ch) {
                case '\t':
                    buf.append("\\t");
                    break;

                case '\r':
                    buf.append("\\r");
                    break;

                case '\n':
                    buf.append("\\n");
                    break;

                case '\'':
                    buf.append("\\'");
                    break;

                case '\b':
                    buf.append("\\b");
                    break;

                case '\\':
                    // for LIKE patterns a backslash is kept only when it escapes a wildcard
                    if( useForLike && (i+1 < chrs.length)) {
                        if( (chrs[i+1] == '%') || (chrs[i+1] == '_'))
                            buf.append('\\');
                    } else {
                        buf.append("\\\\");
                    }
                    break;

                case '"':
                    buf.append("\\\"");
                    break;

                case '\f':
                    buf.append("\\f");
                    break;

                default:
                    buf.append(ch);
                    break;
            }
        }

        buf.append( "'");

        return buf.toString();
    }

    /**
     * Inserts one worksheet row under the next id, then inserts all answers whose question names
     * match the campaign's map in one multi-row statement. The worksheet row is written even when
     * the campaign has no loaded questions; for a session found in the CDR table, that row keeps
     * convertData() from selecting it again.
     */
    private void writeAnswers( long timeStamp, long sessionId, long campaignId, Map<String, String> worksheet) throws SQLException {
        long id = nextWorksheetId();
        runQuery("insert into "+sessionWorksheetTable+" (id, start_time, session_fk, campaign_fk) "+
                " values ("+id+","+timeStamp+","+sessionId+","+campaignId+")");
        StringBuilder buf = new StringBuilder();
        Questions q = questionMap.get(campaignId);
        if( q==null) {
            return;
        }

        for(Map.Entry<String,String> e : worksheet.entrySet()) {
            Long key = q.getMap().get(e.getKey());
            if( key==null) {
                // An unknown question name is logged and skipped rather than failing the whole
                // worksheet.
                System.out.println("pd_question item not found for question '"+e.getKey()+"'");
                continue;
            }
            if( buf.length()>0) {
                buf.append(",");
            }
            // For example, id 42, question 7 and answer yes append (42,7,'yes'); the ids are
            // numeric and the answer goes through quoteSQLString.
            buf.append("(").append(id).append(",").append(key).append(",").append(quoteSQLString(e.getValue(), false)).append(")");
        }
        // The insert is skipped when nothing matched, because an empty VALUES list is invalid SQL.
        if( buf.length()>0) {
            runQuery("insert into "+sessionWorksheetItemsTable+" (worksheet_fk, pd_question_fk, answer) VALUES "+buf.toString());
        }
    }

    /**
     * Selects CRM sessions that have a stored worksheet but no worksheet row for their CDR
     * session. The left joins keep sessions missing from the CDR table, for which cl.id is NULL.
     * Each blob is decoded and written; a decoded value that is not a Map throws
     * ClassCastException, which convert() turns into failure.
     */
    private void convertData() throws SQLException {
        Statement selectStmt = null;
        ResultSet rs = null;
        try {
            // A separate statement is needed because writeAnswers() runs inserts on stmt while
            // this result set is still being read, and reusing one JDBC Statement would close its
            // open result set.
            selectStmt = conn.createStatement();

            rs = selectStmt.executeQuery("select cl.id, cs.campaign_fk, cs.worksheet, cs.modified "+
                " from "+crmSessionTable+" cs "+
                " left join "+cdrSessionTable+" cl on cl.session_guid=cs.session_id"+
                " left join "+sessionWorksheetTable+" ws on ws.session_fk=cl.id where cs.worksheet is not null and ws.id is null");
            while( rs.next()) {
                // getLong returns 0 for SQL NULL, so a session without a CDR row gets a negative
                // placeholder; the first such session gets -1.
                Long sessionId = (rs.getLong(1) > 0)? rs.getLong(1) : -nextSessionId();
                Long campaignId = rs.getLong(2);
                Object worksheet = decodeObject(rs.getBytes(3));
                Long modified = rs.getLong(4);
                writeAnswers( modified, sessionId, campaignId, (Map<String,String>)worksheet);
            }
        } finally {
            // Closing the statement also releases its result set.
            if( selectStmt!=null) {
                selectStmt.close();
                selectStmt = null;
            }
        }
    }

    /**
     * Loads every pd_question of the campaigns whose domain is linked to this partition, grouping
     * ids by name per campaign.
     */
    private void loadQuestions() throws SQLException {
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery("select pd_campaign_fk, id, name from pd_question where pd_campaign_fk in" +
                " (select distinct pd_campaign.id from pd_campaign join partition_domains on partition_domains.domain_fk=pd_campaign.domain_fk" +
                " and partition_domains.partition_fk="+partitionId+")");
            int count = 0;
            while( rs.next()) {
                Long campaignId = rs.getLong(1);
                Long questionId = rs.getLong(2);
                String questionName = rs.getString(3);
                Questions item = questionMap.get(campaignId);
                if( item==null) {
                    item = new Questions(campaignId);
                    questionMap.put(campaignId, item);
                }
                // If a campaign has a repeated question name, the id from the last row read
                // replaces the earlier one.
                item.getMap().put(questionName, questionId);
                count++;
            }
            System.out.println("Questions read ok: "+count+" questions in "+questionMap.size()+" campaigns ");
        } catch( SQLException e) {
            throw e;
        } finally {
            // Only the result set is closed here; stmt stays open for later use in convert().
            if( rs!=null)
                rs.close();
        }
    }

    /**
     * Runs the steps in a fixed order and returns true only if all of them finish. Any exception
     * is printed and gives false, and stmt is always closed and cleared afterwards.
     */
    public boolean convert() {
        boolean res = false;
        try {
            stmt = conn.createStatement();
            createTables();
            // coalesce makes an empty table yield 1, and a highest id of 41 yields 42.
            ResultSet idRs = stmt.executeQuery("select coalesce(max(id),0)+1 from "+sessionWorksheetTable);
            if( idRs.next())
                idCounter = idRs.getLong(1);
            idRs.close();
            loadQuestions();
            // The loop body runs exactly once.
            for(int i=0; i<1; i++) {
                convertData();
            }
            res = true;
        } catch (Exception e) {
            System.out.println("Exception occured during conversion: "+e.getMessage());
            e.printStackTrace();
            res = false;
        } finally {
            try {
                // Errors while closing are ignored, so the return value reflects only the
                // conversion itself.
                if( stmt!=null)
                    stmt.close();
            } catch (Exception e) {
            }
            stmt = null;
        }
        return res;
    }

    public static void main(String[] args) {
        String host = "localhost";
        String port = "3306";
        String user = null;
        String password = "";
        String dbname = null;
        Long partitionId = null;
        Long accountId = null;

        for(int i = 0; i< args.length; i++) {
            String s = args[i];
            try {
                if( s.startsWith("--") && (s.indexOf("=")>=0)) {
                    String paramname = s.substring(2);
                    paramname = paramname.substring(0, paramname.indexOf("="));
                    // The value starts after the name, the two dashes and the first '='. For
                    // example, --db=cdr gives name db and value cdr, and --password=a=b gives
                    // value a=b.
                    String paramvalue = s.substring(paramname.length()+3);
                    // An argument such as --=x reaches this point with an empty name.
                    if( (paramname==null) || (paramname.length()==0)) {
                        System.out.println("Empty name of parameter "+s);
                        continue;
                    }
                    if( (paramvalue==null) || (paramvalue.length()==0)) {
                        System.out.println("Empty value of parameter "+s);
                        continue;
                    }
                    if( "host".equals(paramname)) {
                        host = paramvalue;
                    } else if( "port".equals(paramname)) {
                        port = paramvalue;
                    } else if( "user".equals(paramname)) {
                        user = paramvalue;
                    } else if( "password".equals(paramname)) {
                        password = paramvalue;
                    } else if( "db".equals(paramname)) {
                        dbname = paramvalue;
                    } else if( "part".equals(paramname)) {
                        partitionId = Long.parseLong(paramvalue);
                    } else if( "acct".equals(paramname)) {
                        accountId = Long.parseLong(paramvalue);
                    } else {
                        System.out.println("Unknown parameter "+paramname+" in "+s);
                        continue;
                    }

                    continue;
                }
                System.out.println("Invalid argument "+s);
            } catch (Exception e) {
                e.printStackTrace();    
            }
        }

        // host, port and password have defaults, while user, db, part and acct must be supplied;
        // password stays non-null because it is only ever assigned non-empty values.
        if( (user==null) || (password==null) || (dbname==null) || (partitionId==null) || (accountId==null)) {
            System.out.println("Usage: wsconv [--host=host] [--port=port] --user=user [--password=password] --db=DataBase --part=partitionId --acct=accountId");
            return;
        }

        String url = "jdbc:mysql://"+host+":"+port+"/"+dbname+DB_CONN_PARAMS;
        try{
            Connection conn = null;
            // Loads the driver class by name so DriverManager can find it for the URL.
            Class.forName(JDBC_DRIVER_NAME);

            conn = DriverManager.getConnection(url, user, password);
            try{
                WorksheetConvertor conv = new WorksheetConvertor( conn, partitionId, accountId);
                System.out.println("Connection opened to host="+host+", port="+port+", db="+dbname+", starting conversion for partition "+partitionId+", account "+accountId);
                if( conv.convert()) {
                    System.out.println("Conversion completed successfully");
                } else {
                    System.out.println("Conversion failed");
                }
            } finally {
                // The connection is closed whatever convert() returns.
                conn.close();
            }
        } catch(Exception e) {
            System.out.println("Exception while conversion: "+e.getMessage());
            e.printStackTrace();
        }
    }
}
