/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.engine.classic.core.modules.misc.datafactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import javax.swing.table.TableModel;

import org.pentaho.reporting.engine.classic.core.DataFactory;
import org.pentaho.reporting.engine.classic.core.DataRow;
import org.pentaho.reporting.engine.classic.core.ReportProcessingException;

/**
 * Named queries: an empty query string gives the table given at construction; a query string
 * "pkg.Class#method(name1,name2)" calls that public static method with the values of the named
 * parameters (a name without a value is passed as itself) and gives the table it returns.
 */
public class TableNamedDataFactory implements DataFactory {

    private final TableModel table;
    private final Map<String, String> queries = new HashMap<>();

    public TableNamedDataFactory(TableModel table) {
        this.table = table;
    }

    public void setQuery(String name, String queryString) {
        queries.put(name, queryString);
    }

    @Override
    public TableModel queryData(String query, DataRow parameters) throws ReportProcessingException {
        String queryString = queries.get(query);
        if (queryString == null) {
            throw new ReportProcessingException("Query '" + query + "' is not recognized");
        }
        if (queryString.isEmpty()) {
            return table;
        }
        int hash = queryString.indexOf('#');
        int open = queryString.indexOf('(', hash);
        int close = queryString.lastIndexOf(')');
        if (hash < 0 || open < 0 || close < open) {
            throw new ReportProcessingException("Query '" + queryString + "' is not a static method call");
        }
        String className = queryString.substring(0, hash).trim();
        String methodName = queryString.substring(hash + 1, open).trim();
        String paramText = queryString.substring(open + 1, close).trim();
        String[] names = paramText.isEmpty() ? new String[0] : paramText.split(",");
        Object[] args = new Object[names.length];
        for (int i = 0; i < names.length; i++) {
            String name = names[i].trim();
            Object value = parameters == null ? null : parameters.get(name);
            args[i] = value != null ? value : name;
        }
        try {
            Class<?> c = Class.forName(className, true, TableNamedDataFactory.class.getClassLoader());
            for (Method m : c.getMethods()) {
                if (m.getName().equals(methodName) && m.getParameterCount() == args.length
                        && Modifier.isStatic(m.getModifiers()) && TableModel.class.isAssignableFrom(m.getReturnType())
                        && accepts(m.getParameterTypes(), args)) {
                    return (TableModel) m.invoke(null, args);
                }
            }
        } catch (InvocationTargetException e) {
            throw new ReportProcessingException("Query '" + queryString + "' failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new ReportProcessingException("Query '" + queryString + "' failed", e);
        }
        throw new ReportProcessingException("No method for query '" + queryString + "'");
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        for (int i = 0; i < types.length; i++) {
            if (args[i] != null && !types[i].isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
