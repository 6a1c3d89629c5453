/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.engine.classic.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.pentaho.reporting.engine.classic.core.function.Expression;
import org.pentaho.reporting.engine.classic.core.style.css.ElementStyleDefinition;
import org.pentaho.reporting.engine.classic.core.util.ReportParameterValues;
import org.pentaho.reporting.libraries.base.config.ModifiableConfiguration;
import org.pentaho.reporting.libraries.resourceloader.ResourceManager;

/**
 * A report: its query, data factory, item band (the fields of a row), groups and expressions.
 * It is built in code or read from the project's report template XML by ResourceManager.
 */
public class MasterReport {

    public static final String DEFAULT_QUERY = "default";

    private String name;
    private String query = DEFAULT_QUERY;
    private DataFactory dataFactory;
    private final Band itemBand = new Band();
    private final Band reportFooter = new Band();
    private final List<Group> groups = new ArrayList<>();
    private final List<Expression> expressions = new ArrayList<>();
    private final ReportParameterValues parameterValues = new ReportParameterValues();
    private final ModifiableConfiguration reportConfiguration = new ModifiableConfiguration();
    private ResourceManager resourceManager;
    private ResourceBundleFactory resourceBundleFactory;
    private ElementStyleDefinition styleDefinition;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public DataFactory getDataFactory() {
        return dataFactory;
    }

    public void setDataFactory(DataFactory dataFactory) {
        this.dataFactory = dataFactory;
    }

    public Band getItemBand() {
        return itemBand;
    }

    public Band getReportFooter() {
        return reportFooter;
    }

    /**
     * A new report here has no groups, unlike the engine's report, which always holds a default
     * group, so getGroup and getGroupCount see only the groups added through this method.
     */
    public void addGroup(Group group) {
        groups.add(group);
    }

    public Group getGroup(int index) {
        return groups.get(index);
    }

    public int getGroupCount() {
        return groups.size();
    }

    public void addExpression(Expression expression) {
        expressions.add(expression);
    }

    /**
     * Gives a read-only List, where the engine gives its modifiable ExpressionCollection, so
     * expressions are added only through addExpression.
     */
    public List<Expression> getExpressions() {
        return Collections.unmodifiableList(expressions);
    }

    public ReportParameterValues getParameterValues() {
        return parameterValues;
    }

    public ModifiableConfiguration getReportConfiguration() {
        return reportConfiguration;
    }

    public synchronized ResourceManager getResourceManager() {
        if (resourceManager == null) {
            resourceManager = new ResourceManager();
        }
        return resourceManager;
    }

    public ResourceBundleFactory getResourceBundleFactory() {
        return resourceBundleFactory;
    }

    public void setResourceBundleFactory(ResourceBundleFactory resourceBundleFactory) {
        this.resourceBundleFactory = resourceBundleFactory;
    }

    public ElementStyleDefinition getStyleDefinition() {
        return styleDefinition;
    }

    public void setStyleDefinition(ElementStyleDefinition styleDefinition) {
        this.styleDefinition = styleDefinition;
    }
}
