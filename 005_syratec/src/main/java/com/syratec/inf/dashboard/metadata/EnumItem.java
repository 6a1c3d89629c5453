/*
 * Pairs a numeric code with the id, display name and description inherited from MetadataObject,
 * and renders arrays of such items as an HTML documentation table.
 */
package com.syratec.inf.dashboard.metadata;

import org.json.JSONException;
import org.json.JSONObject;

public class EnumItem extends MetadataObject{

    private final long code;

    /**
     * Package-private, so only classes in this metadata package can create items.
     */
    EnumItem(long code, String id, String displayName, String description) {
        super(id, displayName, description);
        this.code = code;
    }

    public long getCode() {
        return code;
    }

    /**
     * Shows only id, name and description, never the code; an empty array yields a header-only
     * table. The name and description are HTML-encoded, the id is appended as is.
     */
    public static void getMetadataDocumentationHTML(StringBuilder buf, EnumItem[] items) {
        buf.append("<br>Enum items:<br>");
        buf.append("<table>");
        buf.append("<tr><th>Id</th><th>Name</th><th>Description</th></tr>");
        for (EnumItem item : items) {
            buf.append("<tr>");
            buf.append("<td>");
            buf.append(item.getId());
            buf.append("</td>");

            buf.append("<td>");
            DashboardUtils.encodeHtmlText(buf, item.getDisplayName());
            buf.append("</td>");

            buf.append("<td>");
            DashboardUtils.encodeHtmlText(buf, item.getDescription());
            buf.append("</td>");
            buf.append("</tr>");
        }
        buf.append("</table>");
    }

    /**
     * Returns the inherited JSON unchanged, so the code is not included.
     */
    @Override
    public JSONObject getMetadataJson() throws JSONException {
        return super.getMetadataJson();
    }
}
