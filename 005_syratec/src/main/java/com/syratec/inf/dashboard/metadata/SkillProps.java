/*
 * Describes skill configuration. Four EntityDataField objects read the id, name, description and
 * agent list of a SkillEntityValue, writing them into a JSONObject or returning them raw. The
 * class also returns the field list, a [None] placeholder, a copy, a sample skill and the skill id
 * used as the object id.
 */
package com.syratec.inf.dashboard.metadata;

import com.syratec.inf.dashboard.data.SkillEntityValue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkillProps extends EntityProps<SkillEntityValue> {

    public SkillProps() {
        super("skillProperties", "SKILL", "Skill configuration data", EntityType.SKILL, ALL_FIELDS);
    }

    public static final EntityDataField ID_FIELD = new EntityDataField("skillId", "Entity Id", "Id of entity", FieldType.STRING, Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((SkillEntityValue) src).getId());
        }
        @Override
        public Object getFieldValue(Object src){
            return ((SkillEntityValue) src).getId();
        }
    };

    public static final EntityDataField SKILL_NAME = new EntityDataField("skillName", "Skill Name", "Name of skill",
            FieldType.STRING, Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            FieldType.putNotNull(dst, getAltId(), ((SkillEntityValue) src).getName());
        }

        @Override
        public Object getFieldValue(Object src){
            return ((SkillEntityValue) src).getName();
        }
    };
    public static final EntityDataField SKILL_DESCRIPTION = new EntityDataField("skillDescription", "Skill Description", "Description of a skill",
            FieldType.STRING, Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            // The description is read from the public description field directly, not through a
            // getter.
            FieldType.putNotNull(dst, getAltId(), ((SkillEntityValue) src).description);
        }

        @Override
        public Object getFieldValue(Object src){
            return ((SkillEntityValue) src).description;
        }
    };

    public static final EntityDataField AGENTS_LIST = new EntityDataField("agentList", "Agents List", "List of Agents having this Skill",
            FieldType.AGENTS_LIST, Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            // The list of Long agent ids is wrapped in a JSONArray so the JSON holds an array;
            // agents 101 and 102 give [101,102]. getFieldValue returns the ArrayList itself
            // instead.
            ArrayList<Long> ag = ((SkillEntityValue) src).getAgents();
            JSONArray res = new JSONArray(ag);
            put(dst, res);
        }

        @Override
        public Object getFieldValue(Object src){
            return ((SkillEntityValue) src).getAgents();
        }
    };

    /**
     * Static fields initialize in textual order, so this array must stay below the fields it
     * lists. The constructor above reads it only after those fields exist.
     */
    public static final EntityDataField[] ALL_FIELDS = new EntityDataField[] {
        ID_FIELD, SKILL_NAME, SKILL_DESCRIPTION, AGENTS_LIST
    };

    @Override
    public EntityDataField[] getFields() {
        return ALL_FIELDS;
    }
    /**
     * Placeholder skill with id 0 and both name and description set to [None].
     */
    @Override
    public SkillEntityValue getEmptyData() {SkillEntityValue value = new SkillEntityValue(0L, "[None]", "[None]");return value;}
    @Override
    public Object cloneData(Object v){
        return new SkillEntityValue((SkillEntityValue)v);
    }
    @Override
    protected SkillEntityValue getSampleData(Long id) {
        // A null id falls back to 3.
        if (id == null)
            id = 3L;
        SkillEntityValue value = new SkillEntityValue(id, "Skill 1", "Inbound skill for tech support");
        // Agents are given as one comma-separated string that includes the non-numeric token xyz,
        // while AGENTS_LIST reads them back as a list of Long.
        value.setAgents("101,102,103,xyz");
        return value;
    }
    @Override
    public Long getObjectId(Object obj) {
        return ((SkillEntityValue) obj).getId();
    }
}
