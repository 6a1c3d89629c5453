package com.syratec.inf.dashboard.metadata;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p><b>Entity type</b></p>
 *
 * <p>
 * This class enumerates the contact centre entity data types.
 * An instance of <code>EntityType</code> defines the metadata for the class of the data entity
 * types that can be returned by the Dashboard Data Service API as part of
 * one logical data request (e.g. data set for all Agents or data set
 * for all Campaigns).
 * </p>
 */
public class EntityType extends MetadataObject {

    public static final EntityType  CAMPAIGN =
            new EntityType("campaign", "CAMPAIGN", "Campaign related data");
    public static final EntityType  AGENT_GROUP =
            new EntityType("agentGroup", "AGENT GROUP", "Agent group related data");
    public static final EntityType  SKILL =
            new EntityType("skill", "SKILL", "Skill related data");
    public static final EntityType  AGENT =
            new EntityType("agent", "AGENT", "Agent related data");
    public static final EntityType  DISPOSITION =
            new EntityType("disposition", "DISPOSITION", "Disposition related data");
    public static final EntityType  REASON_CODE =
            new EntityType("reasonCode", "REASON CODE", "Reason code related data");

    /**
     * List of all known entity types.
     */
    public static final EntityType[] ALL_TYPES = { CAMPAIGN, AGENT, AGENT_GROUP, SKILL, DISPOSITION, REASON_CODE };

    private EntityType(String id, String displayName, String description) {
        super(id, displayName, description);
    }

    /**
     * Find entity type by id.
     * @param id Entity type id.
     * @return Entity type found by the given id or null if id does not match to any existing entity type.
     */
    public static EntityType findById(String id) {
        for (EntityType e : ALL_TYPES) {
            if (e.matchId(id)) {
                return e;
            }
        }
        return null;
    }

    /**
     * Find entity type by id.
     * @param id Entity type id.
     * @return Entity type found by the given id.
     * @throws JSONException If the specified id does not match to any existing entity type.
     */
    public static EntityType byId(String id) throws JSONException {
        EntityType item = findById(id);
        if (item == null) {
            throw new JSONException("Cannot find entity type by id " + id);
        }
        return item;
    }

    public static void getAllEntityTypesMetadataJson(JSONObject res) throws JSONException {
        JSONArray array = new JSONArray();
        for (EntityType t : ALL_TYPES) {
            array.put(t.getMetadataJson());
        }
        res.put("entity_types", array);
    }

    public static JSONObject getFullMetadataJson() throws JSONException {
        JSONObject res = new JSONObject();

        FieldType.getAllFieldTypesMetadataJson(res);

        getAllEntityTypesMetadataJson(res);
        EntityDataType.getAllEntityDataTypesMetadataJson(res);
        return res;
    }

    public void getMetadataDocumentationHtml(StringBuilder buf) {
        buf.append("<div id=\"");
        buf.append("EntityType-");
        buf.append(getId());
        buf.append("\">");

        buf.append("<hr>");
        buf.append("<h2>Entity Type: <b>");
        buf.append(getDisplayName());
        buf.append("</b></h2>");
        buf.append("<p>");
        buf.append(getDescription());
        buf.append("</p>");

        buf.append("<div class=\"right\">");
        buf.append("<h3>");
        buf.append("Entity Data Types for this type:");
        buf.append("</h3>");

        buf.append("<table>");
        buf.append("<tr>");
        buf.append("<th>Type ID</th>");
        buf.append("<th>Type Name</th>");
        buf.append("<th>Is Ranged</th>");
        buf.append("<th>Description</th>");
        buf.append("</tr>");
        for (EntityDataType<?> t : EntityDataType.byEntityType(this)) {
            buf.append("<tr>");
            buf.append("<td><a href=\"");
            buf.append("#EntityDataType-");
            buf.append(t.getId());
            buf.append("\">");
            buf.append(t.getId());
            buf.append("</a></td>");
            buf.append("<td><a href=\"");
            buf.append("#EntityDataType-");
            buf.append(t.getId());
            buf.append("\">");
            buf.append(t.getDisplayName());
            buf.append("</a></td>");
            buf.append("<td>");
            buf.append(t.isRanged() ? "yes" : "no");
            buf.append("</td>");
            buf.append("<td>");
            buf.append(t.getDescription());
            buf.append("</td>");
            buf.append("</tr>");
        }
        buf.append("</table>");

        buf.append("</div>"); // right

        buf.append("</div>");

        for (EntityDataType<?> t : EntityDataType.byEntityType(this)) {
            t.getMetadataDocumentationHtml(buf);
        }
    }

    public void putHTMLLink(StringBuilder buf) {
        buf.append("<a href=\"");
        buf.append("#EntityType-");
        buf.append(getId());
        buf.append("\">");
        DashboardUtils.encodeHtmlText(buf, getDisplayName());
        buf.append("</a>");
    }

    public static void getMetadataDocumentationHtmlForAllTypes(StringBuilder buf) {

        DashboardUtils.putDocumentationStylesheetHTML(buf);
        buf.append("<div class=\"main\">");

        buf.append("<div id=\"");
        buf.append("EntityType-all");
        buf.append("\">");

        buf.append("<h1>Dashboard Data Service - Metadata</h1>");
        buf.append("<p>Autogenerated documentation. Do not edit.</p>");

        FieldType.getMetadataDocumentationHtmlForAllTypes(buf);

        buf.append("<h2>Entity Types</h2>");

        buf.append("<table>");
        buf.append("<tr>");
        buf.append("<th>Type ID</th>");
        buf.append("<th>Type Name</th>");
        buf.append("<th>Description</th>");
        buf.append("<th>Config type</th>");
        buf.append("<th>Data types</th>");
        buf.append("</tr>");
        for (EntityType t : ALL_TYPES) {
            buf.append("<tr>");
            buf.append("<td><a href=\"");
            buf.append("#EntityType-");
            buf.append(t.getId());
            buf.append("\">");
            buf.append(t.getId());
            buf.append("</a></td>");
            buf.append("<td><a href=\"");
            buf.append("#EntityType-");
            buf.append(t.getId());
            buf.append("\">");
            buf.append(t.getDisplayName());
            buf.append("</a></td>");
            buf.append("<td>");
            DashboardUtils.encodeHtmlText(buf, t.getDescription());
            buf.append("</td>");
            buf.append("<td>");
            EntityDataType<?> ct = EntityDataType.findConfigurationTypeForEntityType(t);
            if (ct != null) {
                ct.putHTMLLink(buf, false);
            }
            buf.append("</td>");
            buf.append("<td>");
            EntityDataType.putLinksToDataTypesForEntityType(buf, t);
            buf.append("</td>");
            buf.append("</tr>");
        }
        buf.append("</table>");
        buf.append("</div>");

        for (EntityType t : ALL_TYPES) {
            t.getMetadataDocumentationHtml(buf);
        }
        try {
            JSONObject json = getFullMetadataJson();
            buf.append("<h3>Metadata JSON</h3>");
            buf.append("<pre>");
            DashboardUtils.encodeHtmlText(buf, json.toString(2));
            buf.append("</pre>");
        } catch (JSONException e) {
            // do nothing
        }
        buf.append("</div>");
    }

    public static String getHtmlDoc(boolean htmlHeader) {
        StringBuilder buf = new StringBuilder();
        if (htmlHeader) {
            buf.append("<html><head></head><body><div style=\"width=800px;\">");
        }
        getMetadataDocumentationHtmlForAllTypes(buf);
        if (htmlHeader) {
            buf.append("</div></body>");
        }
        return buf.toString();
    }

    public static void main(String[] params) {
        String fileName = "/tmp/f9_dashboard_metadata_docs.html";
        if (params.length > 0) {
            fileName = params[0];
        }
        System.out.println("Saving Metadata documentation to file " + fileName);
        DashboardUtils.saveStringToFile(fileName, getHtmlDoc(true));
    }
}
