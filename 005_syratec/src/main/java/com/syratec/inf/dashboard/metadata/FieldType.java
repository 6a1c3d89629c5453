/*
 * Describes the value types a dashboard field can have and turns raw Java values into the JSON
 * form each type allows. The shared instances are kept in `ALL_TYPES`, which drives lookup by id,
 * the "field_types" metadata array and the HTML reference table. Callers pick a `put` overload by
 * the Java type of the value they hold. The field type then either stores the value as is,
 * converts it (milliseconds to seconds, numbers to text, enum codes to ids) or rejects it with a
 * `JSONException`. Enum types carry a fixed table of `EnumItem`s, which is used both for
 * conversion and for the enum part of the metadata and documentation.
 */
package com.syratec.inf.dashboard.metadata;

import com.syratec.cc.interfaces.CurrentAction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//
// Field Type descriptor
//
public class FieldType extends MetadataObject {
    /**
     * Each type is a single shared instance created at class load, so callers may compare types by
     * reference.
     */
    public static final FieldType STRING = new StringFieldType();
    public static final FieldType FLOAT = new FloatFieldType();
    public static final FieldType INTEGER = new IntegerFieldType();
    public static final FieldType DURATION = new DurationFieldType();
    public static final FieldType DURATION_SHIFTING = new DurationShiftingFieldType();
    public static final FieldType TIMESTAMP = new TimestampFieldType();
    public static final FieldType CAMPAIGN_TYPE = new CampaignTypeFieldType();
    public static final FieldType CAMPAIGN_STATE = new CampaignStateFieldType();
    public static final FieldType CAMPAIGN_MODE = new CampaignModeFieldType();
    public static final FieldType AGENT_STATE = new AgentStateFieldType();
    public static final FieldType CALL_TYPE = new CallTypeFieldType();
    public static final FieldType CURRENT_ACTION = new CurrentActionFieldType();
    public static final FieldType MEDIA_AVAILABILITY = new MediaAvailabilityFieldType();
    public static final FieldType AGENT_GROUPS = new AgentGroupsFieldType();
    public static final FieldType SKILLS = new SkillsFieldType();
    public static final FieldType AGENT_GROUP_NAMES = new AgentGroupNamesFieldType();
    public static final FieldType SKILL_NAMES = new SkillNamesFieldType();
    public static final FieldType AGENTS_LIST = new AgentsListFieldType();

    /**
     * The order of this array sets the search order of `byId` and the order of types in both the
     * metadata JSON and the HTML documentation. A type created above but not placed here can't be
     * found by `byId` and is not documented.
     */
    public static final FieldType ALL_TYPES[] = new FieldType[]{STRING, FLOAT, INTEGER, DURATION,
            TIMESTAMP, CAMPAIGN_TYPE, CAMPAIGN_STATE, CAMPAIGN_MODE, AGENT_STATE, CALL_TYPE, CURRENT_ACTION, MEDIA_AVAILABILITY,
            AGENT_GROUPS, AGENTS_LIST, AGENT_GROUP_NAMES, SKILL_NAMES};

    /**
     * Returns the first entry of `ALL_TYPES`, in array order, whose `matchId` accepts `id`. It
     * throws a `JSONException` naming the id when none does, so an unknown type id in parsed
     * metadata fails as a JSON error.
     */
    public final static FieldType byId(String id) throws JSONException {
        for (FieldType t : ALL_TYPES) {
            if (t.matchId(id)) {
                return t;
            }
        }
        throw new JSONException("Unknown field type " + id);
    }

    /**
     * Adds an "enum_items" array to the inherited metadata only for enum types, keeping the items
     * in table order. Plain types get no such key at all, rather than an empty array.
     */
    @Override
    public JSONObject getMetadataJson() throws JSONException {
        JSONObject res = super.getMetadataJson();
        if (isEnum()) {
            JSONArray array = new JSONArray();
            for (EnumItem t : getEnumItems()) {
                array.put(t.getMetadataJson());
            }
            res.put("enum_items", array);
        }
        return res;
    }

    /**
     * Writes one metadata object per entry of `ALL_TYPES`, in array order, under the key
     * "field_types" of the given object, replacing any value already there.
     */
    public static void getAllFieldTypesMetadataJson(JSONObject res) throws JSONException {
        JSONArray array = new JSONArray();
        for (FieldType t : ALL_TYPES) {
            array.put(t.getMetadataJson());
        }
        res.put("field_types", array);
    }

    /**
     * The base `put` overloads store the value unchanged. Subclasses override them to convert the
     * value or to refuse value kinds their type can't hold.
     */
    public void put(JSONObject json, String key, long value) throws JSONException {
        json.put(key, value);
    }

    public void put(JSONObject json, String key, String value) throws JSONException {
        json.put(key, value);
    }

    /**
     * Maps a null value to an empty string, so the key is always written with a string value.
     */
    public static void putNotNull(JSONObject json, String key, String value) throws JSONException {
        json.put(key, value == null ? "" : value);
    }

    public void put(JSONObject json, String key, double value) throws JSONException {
        json.put(key, value);
    }

    public void put(JSONObject json, String key, JSONArray value) throws JSONException {
        json.put(key, value);
    }

    /**
     * An empty item array counts the same as null, so a type built with a zero-length table is
     * treated as a plain type.
     */
    public boolean isEnum() {
        return enumItems != null && enumItems.length > 0;
    }

    public EnumItem[] getEnumItems() {
        return enumItems;
    }

    /**
     * Does a linear scan and returns the first item with the given code. It returns null both for
     * plain types and for codes not in the table, so callers can't tell those cases apart.
     */
    public EnumItem enumItemByCode(long code) {
        if (enumItems == null) {
            return null;
        }
        for (EnumItem item : enumItems) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return null;
    }

    /**
     * Compares with `equals` on each item's id, so a null `id` matches nothing and yields null.
     * Matching is case-sensitive: "Ready" does not find "ready".
     */
    public EnumItem enumItemById(String id) {
        if (enumItems == null) {
            return null;
        }
        for (EnumItem item : enumItems) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Package-private, so only classes in this package can define new field types. Passing null
     * for `enumItems` makes a plain, non-enum type.
     */
    FieldType(String typeId, String displayName, String description, EnumItem[] enumItems) {
        super(typeId, displayName, description);
        this.enumItems = enumItems;
    }

    /**
     * Holds the enum table, or null for plain types. `getEnumItems` hands out this same array
     * object.
     */
    private final EnumItem enumItems[];

    /**
     * Stores every scalar as text. For example, the long 42 becomes "42" and the double 1.5
     * becomes "1.5", so a STRING field never holds a JSON number.
     */
    static class StringFieldType extends FieldType {
        StringFieldType() {
            super("string", "STRING", "Text string", null);
        }

        @Override
        public void put(JSONObject json, String key, long value) throws JSONException {
            json.put(key, String.valueOf(value));
        }

        @Override
        public void put(JSONObject json, String key, String value) throws JSONException {
            json.put(key, value);
        }

        @Override
        public void put(JSONObject json, String key, double value) throws JSONException {
            json.put(key, String.valueOf(value));
        }
    }

    /**
     * Only refuses strings. Long and double values fall through to the base overloads and are
     * stored as numbers.
     */
    static class FloatFieldType extends FieldType {
        FloatFieldType() {
            super("float", "FLOAT", "Floating point numbers (float, double)", null);
        }

        @Override
        public void put(JSONObject json, String key, String value) throws JSONException {
            throw new JSONException("cannot put string value to float field");
        }
    }

    /**
     * Refuses strings. Both long and double values are still stored unchanged through the base
     * overloads.
     */
    static class IntegerFieldType extends FieldType {
        IntegerFieldType() {
            super("integer", "INTEGER", "Integer numbers (int, long)", null);
        }

        @Override
        public void put(JSONObject json, String key, String value) throws JSONException {
            throw new JSONException("cannot put string value to float field");
        }
    }

    /**
     * Expects the long input in milliseconds and writes whole seconds. Strings and doubles are
     * refused, so callers must pass the raw long.
     */
    static class DurationFieldType extends FieldType {
        DurationFieldType() {
            super("duration", "DURATION", "Duration, integer number, in seconds (rounded to nearest second).", null);
        }

        @Override
        public void put(JSONObject json, String key, long value) throws JSONException {
            // Java integer division truncates toward zero. For example, 2500 ms gives 2 and 999 ms
            // gives 0, while -1500 ms gives -1.
            long seconds = value / 1000L;
            json.put(key, seconds);
        }

        @Override
        public void put(JSONObject json, String key, String value) throws JSONException {
            throw new JSONException("cannot put string value to duration field");
        }

        @Override
        public void put(JSONObject json, String key, double value) throws JSONException {
            throw new JSONException("cannot put double value to duration field");
        }
    }

    /**
     * Converts exactly like `DurationFieldType` and refuses the same value kinds. It is told apart
     * only by its id "duration_shifting", since its display name is also "DURATION".
     */
    static class DurationShiftingFieldType extends FieldType {
        DurationShiftingFieldType() {
            super("duration_shifting", "DURATION", "Duration, integer number, in seconds (rounded to nearest second).", null);
        }

        @Override
        public void put(JSONObject json, String key, long value) throws JSONException {
            long seconds = value / 1000L;
            json.put(key, seconds);
        }

        @Override
        public void put(JSONObject json, String key, String value) throws JSONException {
            throw new JSONException("cannot put string value to duration field");
        }

        @Override
        public void put(JSONObject json, String key, double value) throws JSONException {
            throw new JSONException("cannot put double value to duration field");
        }
    }

    /**
     * Writes the long unchanged, unlike the duration types, so the JSON holds the full millisecond
     * value.
     */
    static class TimestampFieldType extends FieldType {
        TimestampFieldType() {
            super("timestamp", "TIMESTAMP", "UTC timestamp, integer number, in milliseconds.", null);
        }

        @Override
        public void put(JSONObject json, String key, long value) throws JSONException {
            json.put(key, value);
        }

        @Override
        public void put(JSONObject json, String key, String value) throws JSONException {
            throw new JSONException("cannot put string value to timestamp field");
        }

        @Override
        public void put(JSONObject json, String key, double value) throws JSONException {
            throw new JSONException("cannot put double value to timestamp field");
        }
    }

    /**
     * Stores each value as the string id of an enum item. A long is read as an item code and a
     * string as an item id, and any value without a matching item raises a `JSONException` instead
     * of being written.
     */
    static class EnumFieldType extends FieldType {
        EnumFieldType(String typeId, String displayName, String description, EnumItem[] enumItems) {
            super(typeId, displayName, description, enumItems);
        }

        @Override
        public void put(JSONObject json, String key, long value) throws JSONException {
            // For example, with `AGENT_STATE`, the code 4 finds the item "oncall", and that string
            // is written. The code 9 has no item, so the call throws and the key is left unset.
            EnumItem item = enumItemByCode(value);
            if (item == null) {
                throw new JSONException("cannot find enum item for code " + value);
            }
            json.put(key, item.getId());
        }

        @Override
        public void put(JSONObject json, String key, String value) throws JSONException {
            // The stored text equals the input when found, so this path only checks that the id
            // belongs to the table before writing it.
            EnumItem item = enumItemById(value);
            if (item == null) {
                throw new JSONException("cannot find enum item for id " + value);
            }
            json.put(key, item.getId());
        }

        @Override
        public void put(JSONObject json, String key, double value) throws JSONException {
            throw new JSONException("cannot put double value to enum field");
        }
    }

    /**
     * Codes 1 to 3 are the only ones accepted, so a campaign type of 0 makes `put` throw.
     */
    static class CampaignTypeFieldType extends EnumFieldType {
        CampaignTypeFieldType() {
            super("campaign_type", "CAMPAIGN TYPE", "Type of campaign",
                    new EnumItem[]{
                            new EnumItem(1, "outbound", "Outbound", "Outbound campaign"),
                            new EnumItem(2, "inbound", "Inbound", "Inbound campaign"),
                            new EnumItem(3, "autodial", "Autodial", "Autodial campaign")}
            );
        }
    }

    /**
     * Codes run 0 to 4. Any other state code raises an exception when written.
     */
    static class CampaignStateFieldType extends EnumFieldType {
        CampaignStateFieldType() {
            super("campaign_state", "CAMPAIGN STATE", "State of campaign",
                    new EnumItem[]{
                            new EnumItem(0, "notrunning", "Not Running", "Campaign Not Running"),
                            new EnumItem(1, "running", "Running", "Campaign Running"),
                            new EnumItem(2, "stopping", "Stopping", "Campaign Stopping"),
                            new EnumItem(3, "starting", "Starting", "Campaign Starting"),
                            new EnumItem(4, "resetting", "Resetting", "Campaign Resetting")}
            );
        }
    }

    /**
     * Codes 0 and 1 here equal the `BASIC` and `ADVANCED` constants further below.
     */
    static class CampaignModeFieldType extends EnumFieldType {
        CampaignModeFieldType() {
            super("campaign_mode", "CAMPAIGN MODE", "Mode of campaign",
                    new EnumItem[]{
                            new EnumItem(0, "basic", "Basic", "Basic mode"),
                            new EnumItem(1, "advanced", "Advanced", "Advanced mode")}
            );
        }
    }

    /**
     * The item with code -1 and id "default" lets a value of -1 be written as "default". Other
     * codes outside 0 to 7 still throw.
     */
    static class AgentStateFieldType extends EnumFieldType {
        AgentStateFieldType() {
            super("agent_state", "AGENT STATE", "State of agent",
                    new EnumItem[]{
                            new EnumItem(0, "loggedout", "Logged Out", "Agent Logged Out"),
                            new EnumItem(1, "ready", "Ready", "Agent Ready"),
                            new EnumItem(2, "notready", "Not Ready", "Agent Not Ready"),
                            new EnumItem(3, "ringing", "Ringing", "Agent Ringing"),
                            new EnumItem(4, "oncall", "On Call", "Agent On Call"),
                            new EnumItem(5, "acw", "After Call Work", "Agent on After Call Work"),
                            new EnumItem(6, "onpreview", "On Preview", "Agent On Preview"),
                            new EnumItem(7, "onvm", "On Voicemail", "Agent On Voicemail"),
                            new EnumItem(-1, "default", "UNKNOWN", "Unknown state of Agent")}
            );
        }
    }

    /**
     * Codes 1 to 8 are accepted. The id written is the lowercase key, such as "queue_callback" for
     * 7, not the display name.
     */
    static class CallTypeFieldType extends EnumFieldType {
        CallTypeFieldType() {
            super("call_type", "CALL TYPE", "Call type",
                    new EnumItem[]{
                            new EnumItem(1, "outbound", "Outbound Call", "Outbound Call"),
                            new EnumItem(2, "inbound", "Inbound Call", "Inbound Call"),
                            new EnumItem(3, "test", "Test Call", "Test Call"),
                            new EnumItem(4, "agent", "Agent Call", "Agent Call"),
                            new EnumItem(5, "autodial", "Autodial Call", "Autodial Call"),
                            new EnumItem(6, "internal", "Internal Call", "Internal Call"),
                            new EnumItem(7, "queue_callback", "Queue Callbck", "Agent On Preview"),
                            new EnumItem(8, "visual", "Visual", "Visual")}
            );
        }
    }

    /**
     * Each code is the ordinal of the matching `CurrentAction` constant. Reordering or inserting
     * constants in that enum changes the codes this table accepts, and with them the ids written
     * for stored numbers.
     */
    static class CurrentActionFieldType extends EnumFieldType {
        CurrentActionFieldType() {
            super("current_action", "CURRENT ACTION", "current_action",
                    new EnumItem[]{
                            new EnumItem(CurrentAction.NONE.ordinal(), "none", "none", "none"),
                            new EnumItem(CurrentAction.DIALING.ordinal(), "dialing", "dialing", "dialing"),
                            new EnumItem(CurrentAction.WAITING_FOR_NUMBERS.ordinal(), "waitingForNumbers", "waiting for numbers", "waiting for numbers"),
                            new EnumItem(CurrentAction.WAITING_FOR_RESOURCES.ordinal(), "waitingForResources", "waiting for resources", "waiting for resources"),
                            new EnumItem(CurrentAction.WAITING_FOR_AGENTS.ordinal(), "waitingForAgents", "waiting for agents", "waiting for agents"),
                            new EnumItem(CurrentAction.NOT_IN_CALLS_ALLOWED_INTERVAL.ordinal(), "notInCallsAllowedInterval",
                                    "not in calls allowed interval", "not in calls allowed interval"),
                            new EnumItem(CurrentAction.OUT_OF_NUMBERS.ordinal(), "outOfNumbers","out of numbers","out of numbers")}
            );
        }
    }

    /**
     * Accepts only `JSONArray` values and stores them unchanged. Every scalar overload throws, so
     * list-valued fields can't be written as a single number or string by mistake.
     */
    static abstract class JsonArrayFieldType extends FieldType {
        JsonArrayFieldType(String typeId, String displayName, String description, EnumItem[] enumItems) {
            super(typeId, displayName, description, enumItems);
        }

        @Override
        public void put(JSONObject json, String key, long value) throws JSONException {
            throw new JSONException("cannot put long value to JSON array field");
        }

        @Override
        public void put(JSONObject json, String key, String value) throws JSONException {
            throw new JSONException("cannot put string value to JSON array  field");
        }

        @Override
        public void put(JSONObject json, String key, double value) throws JSONException {
            throw new JSONException("cannot put double value to JSON array  field");
        }

        @Override
        public void put(JSONObject json, String key, JSONArray value) throws JSONException {
            json.put(key, value);
        }
    }

    /**
     * Takes an array of availability labels. The description gives ["Calls", "VM"] as an example.
     */
    static class MediaAvailabilityFieldType extends JsonArrayFieldType {
        MediaAvailabilityFieldType() {
            super("media_avail", "MEDIA AVAIL",
                    "Ready for calls and/or VMs - JSONArray [\"Calls\",  \"VM\"],", null);
        }
    }

    static class AgentGroupsFieldType extends JsonArrayFieldType {
        AgentGroupsFieldType() {
            super("agent_groups", "AGENT GROUPS",
                    "Agent Groups", null);
        }
    }

    static class SkillsFieldType extends JsonArrayFieldType {
        SkillsFieldType() {
            super("skills", "SKILLS",
                    "Skills", null);
        }
    }

    static class SkillNamesFieldType extends JsonArrayFieldType {
        SkillNamesFieldType() {
            super("skillNames", "SKILL_NAMES", "Skill Names", null);
        }
    }

    static class AgentGroupNamesFieldType extends JsonArrayFieldType {
        AgentGroupNamesFieldType() {
            super("agent_group_names", "AGENT GROUP NAMES", "Agent Group Names", null);
        }
    }

    static class AgentsListFieldType extends JsonArrayFieldType {
        AgentsListFieldType() {
            super("agents_list", "AGENTS LIST", "Agent List", null);
        }
    }

    /**
     * Numeric campaign mode values, the same numbers as the codes of the `CAMPAIGN_MODE` items.
     */
    public static final int BASIC = 0;
    public static final int ADVANCED = 1;

    /**
     * Builds an anchor to "#FieldType-" plus the id, which is the row id written by
     * `getMetadataDocumentationHTML`. With `display` set, the link text is the display name passed
     * through `DashboardUtils.encodeHtmlText`. Otherwise the id is appended as is.
     */
    public void putLinkHTML(StringBuilder buf, boolean display) {
        buf.append("<a href=\"#FieldType-");
        buf.append(getId());
        buf.append("\">");
        if (display) {
            DashboardUtils.encodeHtmlText(buf, getDisplayName());
        } else {
            buf.append(getId());
        }
        buf.append("</a>");
    }

    /**
     * Emits one table row of id, display name and description, with the row id set to the link
     * target above. For enum types, the item table from `EnumItem` is appended inside the
     * description cell.
     */
    public void getMetadataDocumentationHTML(StringBuilder buf) {
        buf.append("<tr id=\"FieldType-" + getId() + "\">");
        buf.append("<td>");
        buf.append(getId());
        buf.append("</td>");

        buf.append("<td>");
        DashboardUtils.encodeHtmlText(buf, getDisplayName());
        buf.append("</td>");

        buf.append("<td>");
        DashboardUtils.encodeHtmlText(buf, getDescription());
        if (isEnum()) {
            EnumItem.getMetadataDocumentationHTML(buf, enumItems);
        }
        buf.append("</td>");
        buf.append("</tr>");
    }

    /**
     * Writes a heading, then a line of links to every entry of `ALL_TYPES`, then a table with one
     * row per entry, both in array order. Links and rows come from the same array, so each link
     * has a target row.
     */
    public static void getMetadataDocumentationHtmlForAllTypes(StringBuilder buf) {
        buf.append("<div id=\"");
        buf.append("FieldType-all");
        buf.append("\">");
        buf.append("<h2>Field Types</h2>");
        // The flag puts " | " only between links, so three types give "A | B | C" with no leading
        // or trailing separator.
        boolean first = true;
        for (FieldType t : ALL_TYPES) {
            if (first) {
                first = false;
            } else {
                buf.append(" | ");
            }
            t.putLinkHTML(buf, true);
        }

        buf.append("<table>");
        buf.append("<tr>");
        buf.append("<th>Type ID</th>");
        buf.append("<th>Type Name</th>");
        buf.append("<th>Description</th>");
        buf.append("</tr>");
        for (FieldType t : ALL_TYPES) {
            t.getMetadataDocumentationHTML(buf);
        }
        buf.append("</table>");
    }
}
