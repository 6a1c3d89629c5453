package com.syratec.inf.report.pentahofunction;

import com.syratec.constants.client.UserFormatConstants;

import org.pentaho.reporting.engine.classic.core.Group;
import org.pentaho.reporting.engine.classic.core.event.ReportEvent;
import org.pentaho.reporting.engine.classic.core.function.AbstractFunction;

/**
 * This function calculates the share of items in the given group whose field value is neither
 * missing nor the none marker.
 */
public class EntityAvgFunction extends AbstractFunction
{
    private static final long serialVersionUID = 0L;

    /**
     * Transient: counters are not serialized and start again from zero.
     */
    private transient long itemCount = 0;
    private transient long noneCount;
    private String group;
    private String field;

    public EntityAvgFunction()
    {
        noneCount = 0;
    }

    /**
     * Creates a named copy of this function.
     *
     * @param name the name of the new function.
     */
    public EntityAvgFunction(final String name)
    {
        this();
        setName(name);
    }

    public void reportInitialized(final ReportEvent event)
    {
        noneCount = 0;
        itemCount = 0;
    }

    public void groupStarted(final ReportEvent event)
    {
        final String mygroup = getGroup();
        if (mygroup == null)
        {
            return;
        }
        // Counts reset only when the named group starts, not for every group.
        final Group gr = event.getReport().getGroup(event.getState().getCurrentGroupIndex());
        if (getGroup().equals(gr.getName()))
        {
            noneCount = 0;
            itemCount = 0;
        }
    }

    public String getGroup()
    {
        return group;
    }

    /**
     * Defines the group for which the function summarizes. This can be the name of any group in the report. The
     * summarization takes place on the level of each group directly.
     *
     * @param name the group name (<code>null</code> permitted).
     */
    public void setGroup(final String name)
    {
        this.group = name;
    }

    public String getField()
    {
        return field;
    }

    /**
     * Defines the field from which the function reads its values when summarizing.
     *
     * @param field the field whose values are checked for the none marker.
     */
    public void setField(final String field)
    {
        this.field = field;
    }

    public void itemsAdvanced(final ReportEvent event)
    {
        Object value = event.getDataRow().get(getField());

        // Missing values and the none marker both count as empty.
        if(value == null || UserFormatConstants.NONE_STRING.equals(value))
        {
            noneCount += 1;
        }

        itemCount += 1;
    }

    /**
     * Returns the share of items with a value, or <code>null</code> if no items were counted.
     */
    public Object getValue()
    {
        // No rows gives null instead of dividing by zero.
        if (itemCount == 0)
        {
            return null;
        }

        //use if count = 100 and noneCount = 50, then avg = 50%
        return 1.0 - (1.0 * noneCount / itemCount);
    }

}
