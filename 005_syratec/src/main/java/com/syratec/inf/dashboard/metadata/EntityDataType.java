package com.syratec.inf.dashboard.metadata;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Base class for concrete entity data type enum items.
 * Data types are defined for contact centre entity types (e.g. Agent, State, Campaign, etc).
 * </p>
 * 
 * Class <code>EntityDataType</code> is immutable.
 * 
 * <p>
 * This class enumerates the API data objects groups. An instance of
 * EntityDataType defines the metadata for the class of the data objects
 * that can be returned by the Dashboard Data Service API as part of
 * one logical data request (e.g. data set for one Agent or data set
 * for one Campaign). It defines how the data objects within the set are
 * identified and also defines the available data fields. Also, each data
 * type has associated entity type &mdash; see {@link #getEntityType() }.
 * </p>
 * 
 * <p>
 * There are data types related to configuration of the corresponding contact
 * centre entities as well as the run-time data (statistics, agent status,
 * campaign status, etc.). There are inbound and outbound statistics defined
 * for contact centre entities.
 * </p>
 * 
 * <p>
 * Each field of a data type has associated data type &mdash; see {@link EntityDataField}.
 * </p>
 *
 * @param <T> Type of the declared object class for the given data type.
 */
public abstract class EntityDataType<T> extends MetadataObject {

    //------------------------------
    // Static list of all known data types
    //------------------------------

    /**
     * Inbound and outbound campaign statistics.
     * In addition to specific campaign stat fields has range window and timezone fields.
     */
    public static final CampaignStatsFields CAMPAIGN_STATS = new CampaignStatsFields();

    /**
     * Inbound and outbound agent statistics.
     * In addition to specific agent stat fields has range window and timezone fields.
     */
    public static final AgentStatsFields AGENT_STATS = new AgentStatsFields();

    /**
     * Inbound and outbound agent states for the real-time agent status display.
     */
    public static final AgentStateFields AGENT_STATE = new AgentStateFields();

    /**
     * Single campaign configuration data.
     */
    public static final CampaignProps CAMPAIGN_PROPS = new CampaignProps();

    /**
     * Single agent configuration data.
     */
    public static final AgentProps AGENT_PROPS = new AgentProps();

    /**
     * Single reason code configuration data (used by Agent).
     */
    public static final ReasonCodeProps REASON_CODE_PROPS = new ReasonCodeProps();

    /**
     * Skill configuration data.
     */
    public static final SkillProps SKILL_PROPS = new SkillProps();

    /**
     * Agent group configuration data.
     */
    public static final AgentGroupProps AGENT_GROUP_PROPS = new AgentGroupProps();

    /**
     * Disposition configuration data.
     */
    public static final DispositionProps DISPOSITION_PROPS = new DispositionProps();

    /**
     * Campaign operational state by SIP Dialer processes.
     */
    public static final CampaignStateFields CAMPAIGN_STATE = new CampaignStateFields();

    /**
     * ACD status data.
     */
    public static final AcdStatusFields ACD_STATUS = new AcdStatusFields();

    /**
     * Overall ACD statistics.
     */
    public static final AcdStatsFields ACD_STATS = new AcdStatsFields();

    /**
     * Whole-dialer outbound campaign manager statistics.
     */
    public static final OutboundCampaignMgrFields CAMPAIGN_MANAGER_STATS = new OutboundCampaignMgrFields();
    
    /**
     * Agent and Supervisor gamification stats / transactions.
     */
    public static final GamificationStatsFields GAMIFICATION_STATS = new GamificationStatsFields();
    
    /**
     * Supervisor's gamification codes mapping.
     */
    public static final GamificationDispositionStatsFields GAMIFICATION_DISPOSITION_STATS = new GamificationDispositionStatsFields();

    /**
     * List of all known entity data types.
     */
    public static final EntityDataType<?>[] ALL_TYPES = {
        CAMPAIGN_PROPS, AGENT_PROPS, SKILL_PROPS, AGENT_GROUP_PROPS, 
        CAMPAIGN_STATS, AGENT_STATS, AGENT_STATE, CAMPAIGN_STATE, 
        ACD_STATUS, ACD_STATS, CAMPAIGN_MANAGER_STATS,
        DISPOSITION_PROPS, REASON_CODE_PROPS, 
        GAMIFICATION_STATS, GAMIFICATION_DISPOSITION_STATS
    };
    
    /**
     * List of all known configuration data types.
     */
    public static final EntityDataType<?>[] CONFIGURATION_TYPES = {
        CAMPAIGN_PROPS, AGENT_PROPS, SKILL_PROPS, AGENT_GROUP_PROPS, DISPOSITION_PROPS, REASON_CODE_PROPS 
    };

    /**
     * List of all known ranged data types.
     */
    public static final EntityDataType<?>[] RANGED_TYPES =
            {CAMPAIGN_STATS, AGENT_STATS, ACD_STATS, GAMIFICATION_STATS, GAMIFICATION_DISPOSITION_STATS};

    //------------------------------
    // Metadata implementation
    //------------------------------
    
    /**
     * Get entity type for this data type.
     * @return Associated entity type for this entity data type.
     */
    public EntityType getEntityType() {
        // Set once by the constructor and never reassigned, so the entity type of a data type is
        // fixed for its lifetime.
        return entityType;
    }

    /**
     * Returns the numeric identifier of a data object of this type; each concrete data type
     * decides how that id is read from its own object class.
     */
    public abstract Long getObjectId(Object object);
    
    /**
     * Callers should check this before calling aggregate, because the base aggregate does nothing
     * and a false answer means merged results would silently stay unchanged.
     */
    public boolean supportsAggregation() {
        return false;
    }
    
    /**
     * Merges src into dst in place; dst is the only object that may change, and the base version
     * leaves it untouched.
     */
    public void aggregate(Object dst, Object src) {
        // the default implementation does nothing. Types supporting aggregation should override this method.
    }

    @Override
    public EntityDataField fieldById(String id) throws MetadataException  {
        // A duplicate field id in the constructor array keeps only the last field, so lookup by id
        // can differ from iteration over getFields.
        EntityDataField res = fieldMap.get(id);
        if (res == null) {
            // Unknown or null ids both end here, because HashMap returns null for a missing key.
            throw new MetadataException("Unknown field " + id);
        }
        return res;
    }

    /**
     * Same lookup as fieldById but returns null instead of throwing, for callers that treat an
     * unknown field as optional.
     */
    public EntityDataField findFieldById(String id) {
        return fieldMap.get(id);
    }

    /**
     * Find data type by id.
     * @param id Entity data type id.
     * @return Entity data type found by the given id.
     * @throws JSONException If the specified id does not match to any existing entity data type.
     */
    public static EntityDataType<?> byId(String id) throws JSONException {
        // The search order is the order of ALL_TYPES, so if two types ever match the same id, the
        // one listed first wins.
        EntityDataType<?> res = findById(id);
        if (res == null) {
            throw new JSONException("Unknown entity data type " + id);
        }
        return res;
    }

    /**
     * Find data type by id.
     * @param id Entity data type id.
     * @return Entity data type found by the given id or null if id does not match to any existing entity data type.
     */
    public static EntityDataType<?> findById(String id) {
        // A linear scan is fine here since ALL_TYPES holds 15 entries; a data type left out of
        // ALL_TYPES can never be found by id.
        for (EntityDataType<?> t : ALL_TYPES) {
            if (t.matchId(id)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Find configuration data type for given {@link EntityType}.
     * @param entityType Entity Type to find configuration data type for.
     * @return Configuration data type for given Entity type or null.
     */
    public static EntityProps<?> findConfigurationTypeForEntityType(EntityType entityType) {
        // Only CONFIGURATION_TYPES is searched, and every entry there is an EntityProps subclass,
        // which is why the cast below holds; adding a non-EntityProps type to that array would
        // make this throw ClassCastException.
        for (EntityDataType<?> t : CONFIGURATION_TYPES) {
            if (t.getEntityType().equals(entityType)) {
                return (EntityProps<?>)t;
            }
        }
        return null;
    }

    /**
     * Put links to all Entity Data Types for given Entity Type to StringBuilder (for HTML)
     * @param buf StringBuilder to put links to.
     * @param entityType Entity type to put links to all it's entity data types.
     */
    public static void putLinksToDataTypesForEntityType(StringBuilder buf, EntityType entityType) {
        // The first flag puts ", " between links but not before the first one, so three matches
        // give "a, b, c".
        boolean first = true;
        for (EntityDataType<?> t : ALL_TYPES) {
            // Configuration types are left out because the caller lists them in a separate column
            // through findConfigurationTypeForEntityType.
            if (t.getEntityType().equals(entityType) && !t.isConfigurationData()) {
                if (first) {
                    first = false;
                } else {
                    buf.append(", ");
                }
                t.putHTMLLink(buf, false);
            }
        }
    }

    /**
     * The array is shared with callers through getFields, and it sets the order of fields in the
     * JSON and the documentation.
     */
    private final EntityDataField[] fields;
    private final EntityType entityType;
    private final HashMap<String, EntityDataField> fieldMap;

    @Override
    public JSONObject getMetadataJson() throws JSONException {
        JSONObject res = super.getMetadataJson();
        res.put("entity_type", getEntityType().getId());
        // add fields
        JSONArray array = new JSONArray();
        for (EntityDataField field : getFields()) {
            array.put(field.getMetadataJson());
        }
        res.put("fields", array);
        return res;
    }

    /**
     * Get all data fields of this entity data type.
     * @return List of all data fields of this entity data type.
     */
    public EntityDataField[] getFields() {
        return fields;
    }

    @Override
    public int getFieldCount() {
        return fields.length;
    }

    @Override
    public EntityDataField getField(int ndx) {
        return fields[ndx];
    }

    /**
     * This entity data type is ranged &mdash; it means that this data type continuously goes over
     * the requested time range by particular range window. This data type backs up time series.
     * @return <tt>true</tt> if this entity data type is ranged, <tt>false</tt> otherwise.
     */
    public boolean isRanged() {
        return false;
    }

    public boolean isConfigurationData() {
        return false;
    }

    /**
     * <p>
     * Create JSON for the given object of associated object type.
     * If <tt>fields</tt> parameter presents then created
     * JSON will contain only data for specified fields. 
     * If <tt>fields</tt> is null then created JSON will contain data for all defined fields.
     * Also, the <tt>id</tt> field is added as managed by the object identification methods of this class.
     * </p>
     * 
     * @param data Data objection to generate JSON for. The type of object must
     *              match to the type of generic entity data type.
     * @param fields List of data fields to put to JSON. Optional.
     * @return Created JSON object.
     * @throws JSONException If data object is null or does not match entity data type.
     */
    public JSONObject toJSON(Object data, Set<EntityDataField> fields) throws JSONException {
        // Validates before building anything, so a null or wrong-class object fails with a
        // JSONException and never yields partial output.
        checkObjectType(data);
        JSONObject res = new JSONObject();
        // The id is written first, then the fields; a field whose id is also "id" would overwrite
        // it.
        putId(res, data);
        // Passing null means all fields, while an empty set gives a JSON object holding only the
        // id.
        if (fields != null) {
            for (EntityDataField f : fields) {
                f.put(res, data);
            }
        } else for (EntityDataField f : this.fields) {
            f.put(res, data);
        }
        return res;
    }

    /**
     * Put <tt>id</tt> value of the identifier for the given object to the given JSON.
     * The data object must be of type managed by this entity data type.
     *
     * @param json JSON object to put <tt>id</tt> value.
     * @param data Object of associated type (this base class does not perform data type validation).
     * @throws JSONException If obj is not of type of this entity data type.
     */
    public abstract void putId(JSONObject json, Object data) throws JSONException;

    /**
     * Put <tt>type</tt> value of identifier for the given object to the given JSON.
     * The data object must be of type managed by this entity data type.
     *
     * @param json JSON object to put <tt>type</tt> value.
     * @param data Object of associated type (this base class does not perform data type validation).
     * @throws JSONException If data is not of type of this entity data type.
     */
    public void putType(JSONObject json, Object data) throws JSONException {
        json.put("type", getId());
    }

    /**
     * Package-private, so only classes in this package can define new data types.
     */
    EntityDataType(String id, String displayName, String description, EntityType entityType, EntityDataField[] fields) {
        super(id, displayName, description);
        this.fields = fields;
        this.entityType = entityType;
        this.fieldMap = new HashMap<>();
        // Builds the lookup map once so that fieldById runs in constant time.
        for (EntityDataField field : fields) {
            this.fieldMap.put(field.getId(), field);
        }
    }

    /**
     * Validates passed object data type and throws JSONException if it is incorrect.
     * @param obj Object to validate.
     * @throws JSONException If obj is not of type of this entity data type, or obj is null.
     */
    @SuppressWarnings("unchecked")
    protected void checkObjectType(Object obj) throws JSONException {
        if (obj == null) {
            throw new JSONException("null object passed");
        }
        // Reads T from the direct generic superclass, so this works only when the runtime class
        // directly extends EntityDataType<Concrete> or a generic subclass such as
        // EntityProps<Concrete>; a further subclass, or a raw extends, breaks the cast.
        Class<T> tClass = (Class<T>)((ParameterizedType)getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        // An exact class comparison, so subclasses of T are rejected even though they are
        // assignable.
        if (obj.getClass() != tClass) {
            throw new JSONException(tClass.getSimpleName() + " object is expected");
        }
    }

    /**
     * Get list of all entity data types associated with given entity type.
     * @param type Entity type to find data types for.
     * @return List of al data types related to given entity type.
     */
    public static Collection<EntityDataType<?>> byEntityType(EntityType type) {
        // Returns a new list on every call, in ALL_TYPES order, including configuration types.
        ArrayList<EntityDataType<?>> res = new ArrayList<>();
        for (EntityDataType<?> t : ALL_TYPES) {
            if (t.getEntityType().equals(type)) {
                res.add(t);
            }
        }
        return res;
    }

    /**
     * Creates and return an empty instance of corresponding data object.
     * @return Empty instance of corresponding data object.
     */
    public abstract T getEmptyData();

    /**
     * Clones given data object instance.
     * @param object Data object instance to clone.
     * @return Cloned copy of given data object instance.
     */
    public abstract Object cloneData(Object object);

    /**
     * Get sample data object for this data type.
     * @return Sample data object for this data type, or null if there is none.
     * @see #toJSON
     */
    protected T getSampleData() {
        return getSampleData(null);
    }

    /**
     * Get sample data object for this data type for the given object id.
     * @param id Object id to generate sample data for.
     * @return Sample data object for this data type, or null if there is none.
     * @see #toJSON
     */
    protected T getSampleData(Long id) {
        // Subclasses override this to supply documentation samples; null means the sample section
        // is left out.
        return null;
    }
    
    /**
     * Get sample JSON for this data type.
     * @return String containing sample data JSON valid for this data type.
     * @see #toJSON
     */
    public String getSampleDataJson() {
        return getSampleDataJson(null);
    }

    /**
     * Get sample JSON for this data type for the given object id.
     * @param id Object id to generate sample data for.
     * @return String containing sample data JSON valid for this data type.
     * @see #toJSON
     */
    public String getSampleDataJson(Long id) {
        T obj = getSampleData(id);
        if (obj == null) {
            return null;
        }
        // Serialization failures are printed and turned into null, so documentation generation
        // carries on without the sample.
        try {
            JSONObject json = toJSON(obj, null);
            return json.toString();
        } catch (JSONException e) {
            System.out.println(e.toString());
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Put sample JSON as html code to string buffer.
     * @param buf String buffer to put sample JSON as html code.
     */
    public void putSampleDataJsonHTML(StringBuilder buf) {
        // Outputs nothing at all when the type has no sample data.
        String s = getSampleDataJson();
        if (s != null) {
            buf.append("<p>Sample data:</p><pre>");
            DashboardUtils.encodeHtmlText(buf, DashboardUtils.formatJson(s));
            buf.append("</pre>");
        }
    }

    public static void getAllEntityDataTypesMetadataJson(JSONObject res) throws JSONException {
        JSONArray array = new JSONArray();
        for (EntityDataType<?> t : ALL_TYPES) {
            array.put(t.getMetadataJson());
        }
        res.put("entity_data_types", array);
    }

    /**
     * The anchor matches the div id written by getMetadataDocumentationHtml, "EntityDataType-"
     * plus id; the id goes into the href unescaped.
     */
    public void putHTMLLink(StringBuilder buf, boolean displayName) {
        buf.append("<a href=\"");
        buf.append("#EntityDataType-");
        buf.append(getId());
        buf.append("\">");
        if (displayName) {
            DashboardUtils.encodeHtmlText(buf, getDisplayName());
        } else {
            DashboardUtils.encodeHtmlText(buf, getId());
        }
        buf.append("</a>");
    }

    public void getMetadataDocumentationHtml(StringBuilder buf) {
        // This id is the target of putHTMLLink and of the links in EntityType, so both must use
        // the same prefix.
        buf.append("<div id=\"");
        buf.append("EntityDataType-");
        buf.append(getId());
        buf.append("\">");

        buf.append("<hr>");
        buf.append("<h3>Entity Data Type: <b>");
        DashboardUtils.encodeHtmlText(buf, getDisplayName());
        buf.append("</b></h3>");
        buf.append("<p>id: <b>");
        buf.append(getId());
        buf.append("</b></p>");
        if (isConfigurationData()) {
            buf.append("<p>");
            DashboardUtils.encodeHtmlText(buf, "This is Configuration Data record for ");
            entityType.putHTMLLink(buf);
            buf.append("</p>");
        }
        if (isRanged()) {
            buf.append("<p>");
            DashboardUtils.encodeHtmlText(buf, "This is Ranged Data (statistics) record for ");
            entityType.putHTMLLink(buf);
            buf.append(" (It has range window type and timezone).</p>");
        }
        buf.append("<p>");
        DashboardUtils.encodeHtmlText(buf, getDescription());
        buf.append("</p>");
        buf.append("<p>Entity Type: ");
        entityType.putHTMLLink(buf);
        buf.append("</p>");

        buf.append("<h4>");
        buf.append("Fields:");
        buf.append("</h4>");

        buf.append("<table>");
        buf.append("<tr>");
        buf.append("<th>Field ID</th>");
        buf.append("<th>Field Name</th>");
        buf.append("<th>Field Type</th>");
        buf.append("<th>Field Description</th>");
        buf.append("</tr>");
        for (EntityDataField field : getFields()) {
            field.getMetadataDocumentationHtml(buf);
        }
        buf.append("</table>");

        putSampleDataJsonHTML(buf);

        buf.append("</div>");
    }
}
