/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.engine.classic.core.style.css;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.pentaho.reporting.engine.classic.core.style.StyleKey;
import org.pentaho.reporting.engine.classic.core.style.css.selector.CSSSelector;

/**
 * Style properties applied to the elements its selectors match.
 */
public class ElementStyleRule {

    private final List<CSSSelector> selectors = new ArrayList<>();
    private final Map<StyleKey, Object> properties = new LinkedHashMap<>();

    public void addSelector(CSSSelector selector) {
        selectors.add(selector);
    }

    public void setStyleProperty(StyleKey key, Object value) {
        properties.put(key, value);
    }

    public Object getStyleProperty(StyleKey key) {
        return properties.get(key);
    }
}
