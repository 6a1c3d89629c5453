/*
 * Describes one message parameter for generated documentation and turns lists of such parameters
 * into example text and HTML tables. Each instance holds fixed metadata. The static methods select
 * parameters by their standard and payload flags and join their examples into text.
 */
package com.syratec.inf.dashboard;

import com.syratec.inf.dashboard.metadata.DashboardUtils;

public class MessageParameter {
    /**
     * A shared standard, required parameter whose example renders as
     * request_id:"SOME_UNIQUE_STRING".
     */
    public static final MessageParameter REQUEST_ID = new MessageParameter("request_id", "string", true, false, false,
            "", "\"SOME_UNIQUE_STRING\"");

    private final String id;
    private final String type;
    private final boolean standard;
    private final boolean optional;
    private final boolean payload;
    private final String description;

    /**
     * Raw example value text; null makes getExample fall back to a placeholder built from the id.
     */
    private final String example;

    public MessageParameter(String id, String type, boolean standard, boolean optional, boolean payload,
            String description, String example) {
        this.id = id;
        this.type = type;
        this.optional = optional;
        this.payload = payload;
        this.standard = standard;
        this.description = description;
        this.example = example;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public boolean isOptional() {
        return optional;
    }

    public boolean isStandard() {
        return standard;
    }

    public boolean isPayload() {
        return payload;
    }

    public String getDescription() {
        return description;
    }

    // generate example text for message parameter
    public String getExample() {
        // For id "x" with no example, the result is x:"__x__".
        return id + ":" + (example != null ? example : "\"__" + id + "__\"");
    }

    public static String getParameterListExample(MessageParameter[] parameters, boolean standard, boolean query,
            boolean payload, String prefix, String suffix) {
        StringBuilder buf = new StringBuilder();

        boolean first = true;

        // Three groups are chosen by the flags: standard parameters when standard is true,
        // non-standard non-payload ones when query is true, and non-standard payload ones when
        // payload is true. Because && binds tighter than ||, each group is a separate alternative.
        for (MessageParameter p : parameters) {
            if (p.isStandard() && standard || !p.isStandard() && !p.isPayload() && query
                    || !p.isStandard() && p.isPayload() && payload) {
                // The prefix goes before the first chosen example and ", " between later ones. For
                // example, prefix "{" and suffix "}" with two picks give {a:..., b:...}.
                if (first) {
                    buf.append(prefix);
                    first = false;
                } else {
                    buf.append(", ");
                }

                buf.append(p.getExample());
            }
        }

        // The suffix is added only when something was chosen, so with no match nothing at all is
        // appended, not even the prefix.
        if (!first) {
            buf.append(suffix);
        }

        return buf.toString();
    }

    /**
     * Appends to the caller's buffer; a null or empty array produces only a short notice instead
     * of a table.
     */
    public static void getParameterListDocumentationHTML(StringBuilder buf, MessageParameter[] parameters) {
        if (parameters == null || parameters.length == 0) {
            buf.append("<p>No parameters.</p>");
            return;
        }

        buf.append("<table>");
        buf.append("<tr>");
        buf.append("<th>Parameter</th>");
        buf.append("<th>Type</th>");
        buf.append("<th>Optional?</th>");
        buf.append("<th>Description</th>");
        buf.append("</tr>");

        for (MessageParameter p : parameters) {
            buf.append("<tr>");
            buf.append("<td>");
            buf.append(p.getId());
            buf.append("</td>");
            buf.append("<td>");
            buf.append(p.getType());
            buf.append("</td>");
            buf.append("<td>");
            buf.append(p.isOptional() ? "yes" : "no");
            buf.append("</td>");
            buf.append("<td>");
            buf.append(p.getDescription());

            // add example
            buf.append("<p>Example:</p>");
            buf.append("<pre>");

            // Braces make the single example a JSON object text so it can be formatted, and the
            // formatted text is HTML-encoded before it enters the pre block.
            String example = "{" + p.getExample() + "}";
            example = DashboardUtils.formatJson(example);

            DashboardUtils.encodeHtmlText(buf, example);

            buf.append("</pre>");
            buf.append("</td>");
            buf.append("</tr>");
        }

        buf.append("</table>");
    }

}
