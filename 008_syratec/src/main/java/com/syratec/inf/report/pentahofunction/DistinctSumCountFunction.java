/*
 * Keeps a BigDecimal count and a set of seen ids. reportInitialized clears both, and so does
 * groupStarted for the configured group. itemsAdvanced adds one the first time an id appears, and
 * getValue reports the running count. The field value only has to be present; its amount is never
 * used.
 */
package com.syratec.inf.report.pentahofunction;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

import org.pentaho.reporting.engine.classic.core.Group;
import org.pentaho.reporting.engine.classic.core.event.ReportEvent;
import org.pentaho.reporting.engine.classic.core.function.AbstractFunction;
import org.pentaho.reporting.engine.classic.core.function.Expression;

/**
 * Counts the distinct ids of rows that have both an id and a field value.
 * The count restarts when the configured group starts.
 */
public class DistinctSumCountFunction extends AbstractFunction {

    private static final long serialVersionUID = 1L;
    private String group;
    private String field;
    private String id;
    /**
     * Ids counted since the last reset. It stays null until reportInitialized or a matching
     * groupStarted creates it.
     */
    private Set<Number> knownIds;
    private BigDecimal count = ZERO;
    private static final BigDecimal ZERO = BigDecimal.valueOf(0.0);

    public DistinctSumCountFunction() {
    }

    public DistinctSumCountFunction(String name) {
        this();
        setName(name);
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(final String g) {
        this.group = g;
    }

    public String getField() {
        return field;
    }

    public void setField(final String field) {
        this.field = field;
    }


    public String getId() {
        return id;
    }

    public void setId(final String field) {
        this.id = field;
    }

    public void groupStarted(final ReportEvent event) {
        final String mygroup = getGroup();
        if (mygroup == null) {
            return;
        }
        final Group gr = event.getReport().getGroup(event.getState().getCurrentGroupIndex());
        // Only the group whose name equals the configured one restarts the count. Any other group
        // that starts leaves it running.
        if (getGroup().equals(gr.getName())) {
            count  = ZERO;
            knownIds = new HashSet<>();
        }
    }

    public void reportInitialized(final ReportEvent event) {
        count = ZERO;
        knownIds = new HashSet<>();
    }

    public void itemsAdvanced(final ReportEvent event) {
        final Object fieldValue = event.getDataRow().get(getField());
        final Object idValue = event.getDataRow().get(getId());

        // The casts throw ClassCastException when either value is non-null but not a Number.
        Number v = (Number) fieldValue;
        Number i  = (Number) idValue;

        // Ids 4, 4 and 9, each with a field value, give a count of 2. Ids match by Number.equals,
        // so Integer 4 and Long 4 count separately.
        if(i != null && v != null && !knownIds.contains(i)) {
            count = count.add(BigDecimal.ONE);
            knownIds.add(i);
        }
    }

    /**
     * Both branches return the count's numeric value. ZERO has scale 1, so zero shows as 0.0, and
     * 0.0 plus ONE twice gives 2.0.
     */
    public Object getValue() {
        if (count.compareTo(ZERO) != 0) {
            return count;
        }
        return ZERO;
    }

    @Override
    public Expression getInstance() {
        final DistinctSumCountFunction function = (DistinctSumCountFunction) super.getInstance();
        // The copy starts counting from zero instead of from this instance's running total.
        function.count = ZERO;
        return function;
    }
}
