/*
 * Wraps the standard JBoss CMP EJB-QL compiler to give JBossQL queries a MySQL LIMIT clause.
 * compileJBossQL cuts the query at the first " MYSQLLIMIT " in any case, keeps the text after it,
 * and compiles the rest through the delegate. getSQL then adds that text to the delegate's SQL as
 * a LIMIT clause. A single field carries the text between the two calls, so getSQL must follow the
 * compile call for the same query, and one instance cannot serve concurrent compilations. All
 * other methods forward to the delegate unchanged.
 */
package com.syratec.inf;

import java.util.List;

import org.jboss.as.cmp.ejbql.Catalog;
import org.jboss.as.cmp.ejbql.SelectFunction;
import org.jboss.as.cmp.jdbc.JDBCEJBQLCompiler;
import org.jboss.as.cmp.jdbc.JDBCEntityPersistenceStore;
import org.jboss.as.cmp.jdbc.QLCompiler;
import org.jboss.as.cmp.jdbc.bridge.JDBCAbstractEntityBridge;
import org.jboss.as.cmp.jdbc.bridge.JDBCFieldBridge;
import org.jboss.as.cmp.jdbc.metadata.JDBCQueryMetaData;
import org.jboss.logging.Logger;

public class MYSQLJBQLCompiler implements QLCompiler {
    /**
     * The literal is already upper case; matching is case-insensitive because the query is
     * upper-cased before the search.
     */
    public static final String LIMIT = "MYSQLLIMIT".toUpperCase();
    /**
     * The surrounding spaces mean the keyword is found only as a separate word with a space on
     * each side.
     */
    private static final String _LIMIT_ = " " + LIMIT + " ";
    private static final Logger log = Logger.getLogger(MYSQLJBQLCompiler.class);
    private final QLCompiler compiler;
    /**
     * Null means no LIMIT is appended by getSQL.
     */
    private String limitClauseArguments = null;

    public MYSQLJBQLCompiler(Catalog catalog) {
        compiler = new JDBCEJBQLCompiler(catalog);
    }

    public void compileEJBQL(String ejbql,
                             Class entityClass,
                             Class[] argumentTypes,
                             JDBCQueryMetaData metadata) throws Exception {
        // Does not touch limitClauseArguments, which keeps whatever the last compileJBossQL call
        // set.
        compiler.compileEJBQL(ejbql, entityClass, argumentTypes, metadata);
    }

    public void compileJBossQL(String ql,
                               Class entityClass,
                               Class[] argumentTypes,
                               JDBCQueryMetaData metadata) throws Exception {

        /**
         * In order to avoid parsing jboss QL we simply find the first MYSQLLIMIT keyword and cut off it and everything
         * after it, keeping the following arguments to be appended to the generated SQL as a LIMIT clause
         */
        log.debug("compileJBossQL(): " + ql);

        // Example: "SELECT OBJECT(o) FROM X o mysqllimit 0, 5" compiles "SELECT OBJECT(o) FROM X
        // o" and keeps "0, 5".
        int i = ql.toUpperCase().indexOf(_LIMIT_);
        if (i < 0)
            limitClauseArguments = null;
        else {
            // The arguments are kept verbatim and are not checked; they go straight into the SQL
            // text.
            limitClauseArguments = ql.substring(i + _LIMIT_.length());
            ql = ql.substring(0, i);
            log.debug("limit clause detected. sql: " + ql + "; limit arguments: " + limitClauseArguments);
        }

        compiler.compileJBossQL(ql, entityClass, argumentTypes, metadata);
    }

    public String getSQL() {
        log.debug("getSQL()");
        String FOR_UPDATE = "FOR UPDATE".toUpperCase();
        String sql = compiler.getSQL();
        if (limitClauseArguments != null) {
            // MySQL requires LIMIT before FOR UPDATE. For example, "... WHERE x=1 FOR UPDATE" with
            // "10" becomes "... WHERE x=1  LIMIT 10 FOR UPDATE".
            if (sql.trim().toUpperCase().endsWith(FOR_UPDATE)) {
                int i = sql.toUpperCase().lastIndexOf(FOR_UPDATE);
                sql = sql.substring(0, i) + " LIMIT " + limitClauseArguments + " " + sql.substring(i);
            } else {
                sql += " LIMIT " + limitClauseArguments;
            }

        }
        log.debug("sql: " + sql);
        return sql;
    }

    public List getInputParameters() {
        return compiler.getInputParameters();
    }

    public List getLeftJoinCMRList() {
        return compiler.getLeftJoinCMRList();
    }

    /**
     * These report the delegate's own limit and offset settings; the MYSQLLIMIT text is not
     * reflected in them.
     */
    public int getLimitParam() {
        return compiler.getLimitParam();
    }

    public int getLimitValue() {
        return compiler.getLimitValue();
    }

    public int getOffsetParam() {
        return compiler.getOffsetParam();
    }

    public int getOffsetValue() {
        return compiler.getOffsetValue();
    }

    public JDBCAbstractEntityBridge getSelectEntity() {
        return compiler.getSelectEntity();
    }

    public JDBCFieldBridge getSelectField() {
        return compiler.getSelectField();
    }

    public SelectFunction getSelectFunction() {
        return compiler.getSelectFunction();
    }

    public JDBCEntityPersistenceStore getStoreManager() {
        return compiler.getStoreManager();
    }

    public boolean isSelectEntity() {
        return compiler.isSelectEntity();
    }

    public boolean isSelectField() {
        return compiler.isSelectField();
    }

    public boolean isSelectDistinct() {
        return compiler.isSelectDistinct();
    }
}
