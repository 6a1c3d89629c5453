/*
 * Assembles a default notification template from fixed sections. Each section holds a %NAME%
 * placeholder named after a DefaultFormatters.Type, and so matches the names the formatters return
 * from getName. The static block fills both the section map and a fixed output order, and
 * getDefaultTemplate concatenates the requested sections in that order.
 */
package com.syratec.cc.campaign.disposition.notifications;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Default templates. Should be used for default templates.
 */
public class DefaultTemplates {

    public static final String DEFAULT_LINE_SEPARATOR = "\n";

    /**
     * Later sections each start with two separators; after this line's trailing one, that leaves
     * two blank lines between sections.
     */
    private static final String DISPOSITION_NAME_TEMPLATE = "Disposition \"%DISPOSITION_NAME%\" has been received." + DEFAULT_LINE_SEPARATOR;
    private static final String CUSTOMER_DETAILS_TEMPLATE = DEFAULT_LINE_SEPARATOR + DEFAULT_LINE_SEPARATOR + "Customer Details:" + DEFAULT_LINE_SEPARATOR + "%CUSTOMER_DETAILS%";
    private static final String CALL_DETAILS_TEMPLATE = DEFAULT_LINE_SEPARATOR + DEFAULT_LINE_SEPARATOR +"Call details:" + DEFAULT_LINE_SEPARATOR + "%CALL_DETAILS%";
    private static final String COMMENTS_TEMPLATE = DEFAULT_LINE_SEPARATOR + DEFAULT_LINE_SEPARATOR + "Call Comments:" + DEFAULT_LINE_SEPARATOR + "%COMMENTS%";
    private static final String WORKSHEET = DEFAULT_LINE_SEPARATOR + DEFAULT_LINE_SEPARATOR + "Worksheet:" + DEFAULT_LINE_SEPARATOR + "%WORKSHEET%";

    /**
     * The list fixes the output order, because HashMap iteration order is not defined.
     */
    private static final List<DefaultFormatters.Type> DEFAULT_ORDER_OF_TEMPLATES = new ArrayList<DefaultFormatters.Type>();
    private static final Map<DefaultFormatters.Type, String> DEFAULT_TEMPLATES = new HashMap<DefaultFormatters.Type, String>();

    static {
        DEFAULT_ORDER_OF_TEMPLATES.add(DefaultFormatters.Type.DISPOSITION_NAME);
        DEFAULT_TEMPLATES.put(DefaultFormatters.Type.DISPOSITION_NAME, DISPOSITION_NAME_TEMPLATE);

        DEFAULT_ORDER_OF_TEMPLATES.add(DefaultFormatters.Type.CUSTOMER_DETAILS);
        DEFAULT_TEMPLATES.put(DefaultFormatters.Type.CUSTOMER_DETAILS, CUSTOMER_DETAILS_TEMPLATE);

        DEFAULT_ORDER_OF_TEMPLATES.add(DefaultFormatters.Type.CALL_DETAILS);
        DEFAULT_TEMPLATES.put(DefaultFormatters.Type.CALL_DETAILS, CALL_DETAILS_TEMPLATE);

        DEFAULT_ORDER_OF_TEMPLATES.add(DefaultFormatters.Type.COMMENTS);
        DEFAULT_TEMPLATES.put(DefaultFormatters.Type.COMMENTS, COMMENTS_TEMPLATE);

        DEFAULT_ORDER_OF_TEMPLATES.add(DefaultFormatters.Type.WORKSHEET);
        DEFAULT_TEMPLATES.put(DefaultFormatters.Type.WORKSHEET, WORKSHEET);
    }

    /**
     * Return default EMAIL_TEMPLATE for specified format types.
     *
     * @param names if all types should be included than names should be {@code null}
     */
    public static String getDefaultTemplate(Collection<DefaultFormatters.Type> names) {
        StringBuilder template = new StringBuilder();

        for(DefaultFormatters.Type item: DEFAULT_ORDER_OF_TEMPLATES) {
            // A null collection selects all five sections and an empty one yields "". For example,
            // {COMMENTS, DISPOSITION_NAME} always gives the disposition section before the
            // comments section, whatever the collection's own order.
            if(names == null || names.contains(item)) {
                template.append(DEFAULT_TEMPLATES.get(item));
            }
        }

        return template.toString();
    }
}
