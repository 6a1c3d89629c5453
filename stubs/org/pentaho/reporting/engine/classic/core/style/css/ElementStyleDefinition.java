/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.engine.classic.core.style.css;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ElementStyleDefinition {

    private final List<ElementStyleRule> rules = new ArrayList<>();

    public void addRule(ElementStyleRule rule) {
        rules.add(rule);
    }

    public List<ElementStyleRule> getRules() {
        return Collections.unmodifiableList(rules);
    }
}
