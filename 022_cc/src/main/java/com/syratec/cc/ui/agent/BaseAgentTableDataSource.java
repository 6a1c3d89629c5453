/*
 * Base for agent table data sources that serves as its own UserFormatter, passing every format
 * call to the user format fetched from the AgentCallback at call time.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.ui.tables.TableDataSource;
import com.syratec.inf.interfaces.UserFormatter;

public abstract class BaseAgentTableDataSource<T> implements TableDataSource<T>, UserFormatter{
    final protected AgentCallback agentCallback;

    public BaseAgentTableDataSource(AgentCallback agentCallback) {
        this.agentCallback = agentCallback;
    }
    
    public UserFormatter getUserFormatter() {
        return this;
    }
    
    public String format(Object value, String fmt) {
        return agentCallback.getUserFormat().fmt(value, fmt);
    }
    
}
