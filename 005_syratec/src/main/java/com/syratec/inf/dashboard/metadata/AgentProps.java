/*
 * Exposes agent configuration records as dashboard data fields. Each static EntityDataField is an
 * anonymous subclass that reads one property from an AgentEntityValue. It either returns that
 * property raw through getFieldValue or writes it into a JSONObject through put. The constructor
 * hands ALL_FIELDS to EntityProps together with the property name, labels and EntityType.AGENT,
 * and getFields returns the same array. The agent-group and skill collection fields report that
 * they can be grouped, and their id and name sub-fields pull one value out of each group or skill
 * entity. The class also builds sample, empty and copied records and reads an agent's id.
 */
package com.syratec.inf.dashboard.metadata;

import com.syratec.inf.dashboard.data.AgentEntityValue;
import com.syratec.inf.dashboard.data.AgentGroupEntityValue;
import com.syratec.inf.dashboard.data.SkillEntityValue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentProps extends EntityProps<AgentEntityValue> {

	/**
	 * Static fields, ALL_FIELDS included, are initialised when the class loads, before any
	 * constructor runs, so the array passed here is already filled.
	 */
	public AgentProps() {
		super("agentProperties", "AGENT", "Agent configuration data",
				EntityType.AGENT, ALL_FIELDS);
	}

	/**
	 * Writes the id through the inherited two-argument put, while the text fields below go through
	 * FieldType.putNotNull under getAltId().
	 */
	public static final EntityDataField ID_FIELD = new EntityDataField(
			"agentId", "Entity Id","Id of entity", FieldType.STRING, Aggregation.NONE, null) {

		@Override
		public void put(JSONObject dst, Object src) throws JSONException {
			// The cast assumes src is an AgentEntityValue; any other object makes put or
			// getFieldValue throw ClassCastException, and the same holds for every field in this
			// class.
			put(dst, ((AgentEntityValue)src).getId());
		}

		@Override
		public Object getFieldValue(Object src) {
			return ((AgentEntityValue)src).getId();
		}
	};	

	public static final EntityDataField LOGIN = new EntityDataField(
		"agentName", "Login","Login name of user", FieldType.STRING, Aggregation.NONE, null) {

		@Override
		public void put(JSONObject dst, Object src) throws JSONException {
			// Writes the login under getAltId() via FieldType.putNotNull; FULL_NAME, EXTENSION,
			// EMAIL, FIRST_NAME and LAST_NAME follow the same pattern, each with its own getter.
			FieldType.putNotNull(dst, getAltId(), ((AgentEntityValue)src).getName());
		}

		@Override
		public Object getFieldValue(Object src) {
			return ((AgentEntityValue)src).getName();
		}
	};	
	
	public static final EntityDataField FULL_NAME = new EntityDataField(
			"fullName", "Full Name","Full name of user", FieldType.STRING, Aggregation.NONE, null) {

		@Override
		public void put(JSONObject dst, Object src) throws JSONException {

			FieldType.putNotNull(dst, getAltId(), ((AgentEntityValue)src).getFullName());
		}

		@Override
		public Object getFieldValue(Object src) {
			return ((AgentEntityValue)src).getFullName();
		}
	};	
	
	public static final EntityDataField EXTENSION = new EntityDataField(
			"extension", "Extension","Extension", FieldType.STRING, Aggregation.NONE, null) {

		@Override
		public void put(JSONObject dst, Object src) throws JSONException {

			FieldType.putNotNull(dst, getAltId(), ((AgentEntityValue)src).getExtension());
		}

		@Override
		public Object getFieldValue(Object src) {
			return ((AgentEntityValue)src).getExtension();
		}
	};	
	
	public static final EntityDataField EMAIL = new EntityDataField(
			"email", "Email","Email of user", FieldType.STRING, Aggregation.NONE, null) {

		@Override
		public void put(JSONObject dst, Object src) throws JSONException {

			FieldType.putNotNull(dst, getAltId(), ((AgentEntityValue)src).getEmail());
		}

		@Override
		public Object getFieldValue(Object src) {
			return ((AgentEntityValue)src).getEmail();
		}
	};	
	
	public static final EntityDataField FIRST_NAME = new EntityDataField(
			"firstName", "First Name","First name of user", FieldType.STRING, Aggregation.NONE, null) {

		@Override
		public void put(JSONObject dst, Object src) throws JSONException {

			FieldType.putNotNull(dst, getAltId(), ((AgentEntityValue)src).getFirstName());
		}

		@Override
		public Object getFieldValue(Object src) {
			return ((AgentEntityValue)src).getFirstName();
		}
	};	

	public static final EntityDataField LAST_NAME = new EntityDataField(
			"lastName", "Last Name","Last name of user", FieldType.STRING, Aggregation.NONE, null) {

		@Override
		public void put(JSONObject dst, Object src) throws JSONException {

			FieldType.putNotNull(dst, getAltId(), ((AgentEntityValue)src).getLastName());
		}

		@Override
		public Object getFieldValue(Object src) {
			return ((AgentEntityValue)src).getLastName();
		}
	};	

	/**
	 * Writes the list of group ids and returns it unchanged from getFieldValue; canGroupBy and
	 * aggregateByCollectionItems both report true here, as on each collection field below.
	 */
	public static final EntityDataField AGENT_GROUPS = new EntityDataField(
			"agentGroups", "Agent Groups","Agent Groups which User belongs to", FieldType.AGENT_GROUPS, Aggregation.NONE, null) {

		@Override
		public void put(JSONObject dst, Object src) throws JSONException {
			ArrayList<Long> ag = ((AgentEntityValue)src).getAgentGroups();
			JSONArray res = null;
			// A null group list is written as an empty JSON array rather than skipped, so the key
			// is still written; a list holding 1, 2 and 3 becomes the array [1,2,3].
			if (ag == null)
				res = new JSONArray();
			else
				res = new JSONArray(ag);
			put(dst, res);
		}

		@Override
		public Object getFieldValue(Object src) {
			return ((AgentEntityValue)src).getAgentGroups();
		}

		@Override
		public boolean canGroupBy() {
			return true;
		}

		@Override
		public boolean aggregateByCollectionItems() {
			return true;
		}
	};	
	
	/**
	 * Serialises the group ids like AGENT_GROUPS, but getFieldValue returns the group entity
	 * objects; AGENT_GROUP_ID and AGENT_GROUP_NAMES pass this field as their last constructor
	 * argument.
	 */
	public static final EntityDataField AGENT_GROUP_ENTITY = new EntityDataField(
			"agentGroupEntity", "Agent Group Entities","Agent Groups which User belongs to", FieldType.AGENT_GROUPS, Aggregation.NONE, null) {

		@Override
		public void put(JSONObject dst, Object src) throws JSONException {
			ArrayList<Long> ag = ((AgentEntityValue)src).getAgentGroups();
			JSONArray res = null;
			if (ag == null)
				res = new JSONArray();
			else
				res = new JSONArray(ag);
			put(dst, res);
		}

		@Override
		public Object getFieldValue(Object src) {
			return ((AgentEntityValue)src).getAgentGroupEntities();
		}

		@Override
		public boolean canGroupBy() {
			return true;
		}

		@Override
		public boolean aggregateByCollectionItems() {
			return true;
		}
	};	
	
	/**
	 * Must stay below AGENT_GROUP_ENTITY because its initialiser refers to that field by simple
	 * name, and Java rejects such a forward reference in a static initialiser.
	 */
	public static final EntityDataField AGENT_GROUP_ID = new EntityDataField(
			"agentGroupId", "Agent Groups","Agent Groups which User belongs to", FieldType.INTEGER, Aggregation.NONE, AGENT_GROUP_ENTITY) {

		@Override
		public void put(JSONObject dst, Object src) throws JSONException {
			ArrayList<Long> ag = ((AgentEntityValue)src).getAgentGroups();
			JSONArray res = null;
			if (ag == null)
				res = new JSONArray();
			else
				res = new JSONArray(ag);
			put(dst, res);
		}

		@Override
		public Object getFieldValue(Object src) {
			return ((AgentEntityValue)src).getAgentGroups();
		}

		@Override
		public boolean canGroupBy() {
			return true;
		}

		@Override
		public boolean aggregateByCollectionItems() {
			return true;
		}
		
		// Maps one grouped item to its key: an AgentGroupEntityValue gives its id, and anything
		// else, null included, gives null.
		@Override
		public Object getAggregatedByValue(Object v) {
			return ( v instanceof AgentGroupEntityValue)?((AgentGroupEntityValue)v).getId():null;
		}

	};	

	/**
	 * Writes and returns the group names; for grouping, each AgentGroupEntityValue is reduced to
	 * its name instead of its id.
	 */
	public static final EntityDataField AGENT_GROUP_NAMES = new EntityDataField(
			"agentGroupName", "Agent Group Name","Names of Agent Groups which User belongs to", FieldType.AGENT_GROUP_NAMES, Aggregation.NONE, AGENT_GROUP_ENTITY){

		@Override
		public void put(JSONObject dst, Object src) throws JSONException {
			ArrayList<String> ag = ((AgentEntityValue)src).getAgentGroupNames();
			JSONArray res = null;
			if (ag == null)
				res = new JSONArray();
			else
				res = new JSONArray(ag);
			put(dst, res);
		}

		@Override
		public Object getFieldValue(Object src) {
			return ((AgentEntityValue)src).getAgentGroupNames();
		}
		
		@Override
		public boolean canGroupBy() {
			return true;
		}

		@Override
		public boolean aggregateByCollectionItems() {
			return true;
		}
		
		@Override
		public Object getAggregatedByValue(Object v) {
			return ( v instanceof AgentGroupEntityValue)?((AgentGroupEntityValue)v).getName():null;
		}
		
	};
	/**
	 * Writes the skill names to JSON while getFieldValue returns the skill entity objects;
	 * SKILL_NAMES and SKILLS pass this field as their last constructor argument.
	 */
	public static final EntityDataField SKILL_ENTITIES = new EntityDataField(
			"skillEntity", "Skill Entities","Skills User belongs to", FieldType.SKILLS, Aggregation.NONE, null) {

		@Override
		public void put(JSONObject dst, Object src) throws JSONException {
			ArrayList<String> skillNames = ((AgentEntityValue)src).getSkillNames();
			JSONArray res = null;
			if (skillNames == null)
				res = new JSONArray();
			else
				res = new JSONArray(skillNames);
			put(dst, res);
		}

		@Override
		public Object getFieldValue(Object src) {
			return ((AgentEntityValue)src).getSkillEntities();
		}
		
		@Override
		public boolean canGroupBy() {
			return true;
		}

		@Override
		public boolean aggregateByCollectionItems() {
			return true;
		}
	};
	
	/**
	 * Declared after SKILL_ENTITIES for the same forward-reference reason as AGENT_GROUP_ID.
	 */
	public static final EntityDataField SKILL_NAMES = new EntityDataField(
			"skillName", "Skill Name","Names of Skills which User belongs to", FieldType.SKILL_NAMES, Aggregation.NONE, SKILL_ENTITIES) {

		@Override
		public void put(JSONObject dst, Object src) throws JSONException {
			ArrayList<String> skillNames = ((AgentEntityValue)src).getSkillNames();
			JSONArray res = null;
			if (skillNames == null)
				res = new JSONArray();
			else
				res = new JSONArray(skillNames);
			put(dst, res);
		}

		@Override
		public Object getFieldValue(Object src) {
			return ((AgentEntityValue)src).getSkillNames();
		}
		
		@Override
		public boolean canGroupBy() {
			return true;
		}

		@Override
		public boolean aggregateByCollectionItems() {
			return true;
		}
		
		// A SkillEntityValue is reduced to its name; any other item, null included, gives null.
		@Override
		public Object getAggregatedByValue(Object v) {
			return ( v instanceof SkillEntityValue)?((SkillEntityValue)v).getName():null;
		}

	};	
	
	/**
	 * Writes the skill ids, with an empty array when the list is null.
	 */
	public static final EntityDataField SKILLS = new EntityDataField(
			"skills", "Skills","Skills which User belongs to", FieldType.SKILLS, Aggregation.NONE, SKILL_ENTITIES) {

		@Override
		public void put(JSONObject dst, Object src) throws JSONException {
			ArrayList<Long> sk = ((AgentEntityValue)src).getSkills();
			JSONArray res = null;
			if (sk == null)
				res = new JSONArray();
			else
				res = new JSONArray(sk);
			put(dst, res);
		}

		@Override
		public Object getFieldValue(Object src) {
			return ((AgentEntityValue)src).getSkills();
		}
		
		@Override
		public boolean canGroupBy() {
			return true;
		}

		@Override
		public boolean aggregateByCollectionItems() {
			return true;
		}

		// A SkillEntityValue is reduced to its id; any other item gives null.
		@Override
		public Object getAggregatedByValue(Object v) {
			return ( v instanceof SkillEntityValue)?((SkillEntityValue)v).getId():null;
		}
		
	};	
	
    /**
     * Must come after every field it lists, since the static initialisers run in text order. It
     * holds twelve of the fourteen field constants: AGENT_GROUP_ENTITY and SKILL_ENTITIES are not
     * among them. Its order is the order EntityProps receives and getFields returns.
     */
    public static final EntityDataField[] ALL_FIELDS = {
    	ID_FIELD,
        LOGIN,
        FULL_NAME,
        EXTENSION,
        EMAIL,
        FIRST_NAME,
        LAST_NAME,
        AGENT_GROUPS,
        AGENT_GROUP_ID,
        SKILLS,
        AGENT_GROUP_NAMES,
        SKILL_NAMES
    };
    
	@Override
	public EntityDataField[] getFields() {
		return ALL_FIELDS;
	}

	@Override
	protected AgentEntityValue getSampleData() {
		// Delegates with a null id, which getSampleData(Long) replaces with 13.
		return getSampleData(null);
	}
	
	@Override
	public AgentEntityValue getEmptyData() {
		// The placeholder record has id 0 and name "[None]"; its other properties are whatever the
		// two-argument constructor leaves.
		return new AgentEntityValue(0, "[None]");
	}

	@Override
	public Object cloneData(Object obj) {
		// Builds a new record through the copy constructor; an argument of another type throws
		// ClassCastException.
		return new AgentEntityValue((AgentEntityValue)obj);
		}
	
	
	@Override
	protected AgentEntityValue getSampleData(Long id) {
		// A null id defaults to 13, so getSampleData() and getSampleData(null) describe the same
		// record.
		if (id == null)
			id = Long.valueOf(13);
		
		AgentEntityValue value = new AgentEntityValue(id, "agent1");
		value.setEmail("agent1@test.com");
		value.setExtension("4321");
		value.setFirstName("John");
		value.setLastName("Smith");
		value.setFullName("John Smith");
		// Groups and skills are passed as comma-separated strings of ids; how they are split is
		// left to AgentEntityValue.
		value.setAgentGroups("1,2,3");
		value.setSkills("5,6,7");
		return value;
	}

	@Override
	public Long getObjectId(Object obj) {
		// Reads the id from the cast record, so an argument of another type throws
		// ClassCastException.
		return ((AgentEntityValue)obj).getId();
	}
}
