/*
 * Describes agent group configuration: three field descriptors read the group's id, name and agent
 * list from an AgentGroupEntityValue. The type supplies the object id, a placeholder empty value,
 * copies and randomly populated sample data. The no-argument sample method defers to the one that
 * takes an id, so both share the default id 25.
 */
package com.syratec.inf.dashboard.metadata;

import com.syratec.inf.dashboard.data.AgentGroupEntityValue;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentGroupProps extends EntityProps<AgentGroupEntityValue> {

    public AgentGroupProps() {
        super("agentGroupProperties", "AGENT GROUP", "Agent group configuration data", EntityType.AGENT_GROUP, ALL_FIELDS);
    }

    public static final EntityDataField ID_FIELD = new EntityDataField("agentGroupId", "Entity Id", "Id of entity", FieldType.STRING, Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((AgentGroupEntityValue) src).getId());
        }

        @Override
        public Object getFieldValue(Object src) {
            return ((AgentGroupEntityValue) src).getId();
        }
    };


    public static final EntityDataField AGENT_GROUP_NAME = new EntityDataField("agentGroupName", "Agent Group Name", "Name of agent group", FieldType.STRING, Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            // The name goes through FieldType.putNotNull under getAltId(), not the inherited put
            // that the other two descriptors use.
            FieldType.putNotNull(dst, getAltId(), ((AgentGroupEntityValue) src).getName());
        }

        @Override
        public Object getFieldValue(Object src) {
            return ((AgentGroupEntityValue) src).getName();
        }
    };

    public static final EntityDataField AGENTS_LIST = new EntityDataField("agentList", "Agent List", "List of Agents belonging to the Group", FieldType.AGENTS_LIST, Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            ArrayList<Long> ags = ((AgentGroupEntityValue) src).getAgents();
            // The agent list is wrapped in an org.json JSONArray for output, while getFieldValue
            // hands back the ArrayList from getAgents itself.
            JSONArray res = new JSONArray(ags);
            put(dst, res);
        }

        @Override
        public Object getFieldValue(Object src) {
            ArrayList<Long> ags = ((AgentGroupEntityValue) src).getAgents();
            return ags;
        }
    };


    public static final EntityDataField[] ALL_FIELDS = new EntityDataField[]{
            ID_FIELD, AGENT_GROUP_NAME, AGENTS_LIST
    };

    @Override
    public EntityDataField[] getFields() {
        return ALL_FIELDS;
    }


    @Override
    protected AgentGroupEntityValue getSampleData() {
        return getSampleData(null);
    }


    @Override
    public AgentGroupEntityValue getEmptyData() {
        // Uses id 0 and the placeholder text [None] for both string arguments.
        return new AgentGroupEntityValue(0L, "[None]", "[None]");
    }

    @Override
    public Object cloneData(Object obj) {
        return new AgentGroupEntityValue((AgentGroupEntityValue) obj);
    }


    @Override
    protected AgentGroupEntityValue getSampleData(Long id) {
        if (id == null) id = 25L;

        AgentGroupEntityValue value = new AgentGroupEntityValue(id, "Group1", "Just a sample agent group");
        // Seeded by the clock, so unlike the id-seeded stats sample the agent list differs between
        // calls.
        Random r = new Random(System.currentTimeMillis());
        // Both the start and the bound come from nextInt(10), and the bound is redrawn on every
        // pass. Starting at 3 with bound draws 7, 5 and then 2 appends 3 and 4 and stops at 5,
        // giving 3,4.
        StringBuilder sb = new StringBuilder();
        // Comma-separated list of random agent ids
        for (int i = r.nextInt(10); i < r.nextInt(10); i++) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(i);
        }
        // When the first bound draw is not above the start, nothing is appended and the agents are
        // set from null instead of an empty string.
        String res = sb.length() > 0 ? sb.toString() : null;
        value.setAgents(res);
        return value;
    }

    @Override
    public Long getObjectId(Object obj) {
        return ((AgentGroupEntityValue) obj).getId();
    }
}
