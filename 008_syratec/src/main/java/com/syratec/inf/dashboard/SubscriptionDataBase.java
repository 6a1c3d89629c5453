/*
 * Holds the shared state of one dashboard subscription. setParams parses a JSON request with a
 * required "select" array and an optional "where" object into field lists, filter items and two
 * flags that decide whether rows are aggregated and grouped. setType must run before setParams,
 * because field names are looked up first in the stats type and then in its configuration type.
 * Subclasses build outgoing data in onDataChanged from the state setParams leaves behind, and
 * anyOfFieldsSelected reads the selected-field set it stores.
 */
package com.syratec.inf.dashboard;

import com.syratec.inf.dashboard.metadata.EntityDataField;
import com.syratec.inf.dashboard.metadata.EntityDataType;
import com.syratec.inf.dashboard.metadata.EntityType;
import com.syratec.inf.dashboard.stats.EntityDataMap;
import com.syratec.util.GUIDGenerator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.jboss.logging.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SubscriptionDataBase {
	static final Logger			log					= Logger.getLogger(SubscriptionDataBase.class);
	
	protected final UserConnection userConnection;
	protected final String			subscriptionId;
	
	protected EntityType entityType;
	protected EntityDataType<?> configType;
	protected EntityDataType<?>	type;
	
	protected ArrayList<WhereConditionItem> whereStatList;
	protected ArrayList<WhereConditionItem> whereCfgList;
	/**
	 * Numeric ids taken from conditions on the "id" field; these never become WhereConditionItem
	 * entries.
	 */
	protected HashSet<Long>					whereIdFilter;
	
	protected ArrayList<EntityDataField> fields;
	protected ArrayList<EntityDataField> cfgFields;
	protected ArrayList<EntityDataField> statFields;
	
	/**
	 * Ids of the selected fields, read by anyOfFieldsSelected; null until setParams has run.
	 */
	protected Set<String> fieldsSet;
	
	protected ArrayList<EntityDataField> groupByFields;
	protected ArrayList<EntityDataField> groupByCfgFields;
	protected ArrayList<EntityDataField> groupByStatsFields;
	/**
	 * At most one collection-item field can be grouped by; selecting two with different ids turns
	 * aggregation off.
	 */
	protected EntityDataField groupByCollectionItemCfgField;
	protected EntityDataField groupByCollectionItemStatsField;

    boolean justCreated = true;
    
	boolean useAggregation = false;
	boolean useGroupBy = false;

	/**
	 * Returns true as soon as one name is among the selected field ids; called with no names it
	 * returns false.
	 */
	public boolean anyOfFieldsSelected(String ... fieldNames) {
		for (String name : fieldNames) {
			if (fieldsSet.contains(name)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Same check, comparing by each field's id.
	 */
	public boolean anyOfFieldsSelected(EntityDataField ... fieldNames) {
		for (EntityDataField name : fieldNames) {
			if (fieldsSet.contains(name.getId())) {
				return true;
			}
		}
		return false;
	}

	public void setParams(JSONObject params) throws MessageException {
		JSONArray select = null;
		JSONObject where = null;
		
		try {
			select = params.getJSONArray("select");
		} catch (JSONException e) {
			throw new MessageException("No required parameter select");
		}

		where = params.optJSONObject("where");

		boolean useAggregation = false;
		boolean useGroupBy = false;
		
		Set<String> fieldsSet = new HashSet<String>();
		
		ArrayList<EntityDataField> cfgFields = new ArrayList<EntityDataField>();
		ArrayList<EntityDataField> statFields = new ArrayList<EntityDataField>();
		
		ArrayList<EntityDataField> groupByFields = new ArrayList<EntityDataField>();
		ArrayList<EntityDataField> groupByCfgFields = new ArrayList<EntityDataField>(); 
		ArrayList<EntityDataField> groupByStatsFields = new ArrayList<EntityDataField>(); 
		
		EntityDataField groupByCollectionItemCfgField = null;
		EntityDataField groupByCollectionItemStatsField = null;
		boolean severalGroupByCollectionItems = false;
		
		for (int i = 0; i < select.length(); i++) {
			
			String fieldName = null;
			
			try {
				fieldName = select.getString(i);
			} catch (JSONException e) {
				throw new MessageException("Invalid field list");
			}

			boolean foundInStats = true;

			// Stats fields win over configuration fields with the same id; foundInStats records
			// which type matched.
			EntityDataField field = type.findFieldById(fieldName);
			
			if (field == null) {
				foundInStats = false;
				field = configType.findFieldById(fieldName);
			}
			
			if (field == null)
				throw new MessageException("Unknown field name " + fieldName + " in subscription SELECT list");
			
			// Collection-item grouping is tracked by the field given by getAggregatedBy when there
			// is one, so two selected fields aggregated by the same item count as one grouping.
			EntityDataField fieldOverride = field.getAggregatedBy() != null ? field.getAggregatedBy() : field; 
			
			if (foundInStats) {
				
				statFields.add(field);
				fieldsSet.add(field.getId());
				
				// Only fields that cannot be aggregated but can be grouped define grouping;
				// collection-item ones take the single slot, the rest go to the plain per-type
				// list.
				if (!field.canAggregate() && field.canGroupBy()) {
					if (field.aggregateByCollectionItems()) {
						// There is a conflict when either slot already holds a different id. If
						// the config slot holds A and a stats field overriding to B arrives,
						// severalGroupByCollectionItems becomes true; if it overrides to A, the
						// stats slot is set to A as well.
						if (changedGroupByField(groupByCollectionItemCfgField, fieldOverride)
								|| changedGroupByField(groupByCollectionItemStatsField, fieldOverride)) {
							severalGroupByCollectionItems = true;
						} else {
							groupByCollectionItemStatsField = fieldOverride;
						}
					} else {
						groupByStatsFields.add(field);
					}
				}
				
			} else {
				cfgFields.add(field);
				fieldsSet.add(field.getId());
				if (!field.canAggregate() && field.canGroupBy()) {
					if (field.aggregateByCollectionItems()) {
						if (changedGroupByField(groupByCollectionItemCfgField, fieldOverride)
								|| changedGroupByField(groupByCollectionItemStatsField, fieldOverride)) {
							severalGroupByCollectionItems = true;
						} else {
							groupByCollectionItemCfgField = fieldOverride;
						}
					} else {
						groupByCfgFields.add(field);
					}
				}
			}
		}
		
		// When the type lacks aggregation support, both flags stay false.
		if (type.supportsAggregation()) {
			
			boolean hasNonaggregableField = false;
			
			// groupByFields gathers every groupable, non-aggregable field, stats fields first,
			// including collection-item fields that were kept out of groupByStatsFields and
			// groupByCfgFields.
			for (EntityDataField field : statFields) {
				if (!field.canAggregate()) {
					if (field.canGroupBy())
						groupByFields.add(field);
					else 
						hasNonaggregableField = true;
				}
			}

			for (EntityDataField field : cfgFields) {
				if (!field.canAggregate()) {
					if (field.canGroupBy())
						groupByFields.add(field);
					else 
						hasNonaggregableField = true;
				}
			}

			// Aggregation is dropped if any selected field can be neither aggregated nor grouped,
			// or if two collection-item groupings clash; grouping also needs at least one group-by
			// field or a filled collection-item slot.
			useAggregation = !hasNonaggregableField && !severalGroupByCollectionItems; 
			
			useGroupBy = useAggregation && (groupByFields.size() > 0
					|| groupByCollectionItemCfgField != null || groupByCollectionItemStatsField != null);
			
		}
		
		log.debug(
			"type.supportsAggregation()=" + type.supportsAggregation()
			+ ", useAggregation=" + useAggregation
			+ " useGroupBy=" + useGroupBy
			+ " severalGroupByCollectionItems=" + severalGroupByCollectionItems
		);
		
		HashSet<Long> whereIdFilter = new HashSet<Long>();
		ArrayList<WhereConditionItem> whereStatList = new ArrayList<WhereConditionItem>();
		ArrayList<WhereConditionItem> whereCfgList = new ArrayList<WhereConditionItem>();
		
		if (where != null) {
			
			try {
				
				for (Object keyObject : where.keySet()) {
					
					WhereConditionItem item = new WhereConditionItem();
					
					String key = keyObject.toString();
					
					boolean fromCfg = false;					
					// Keys are resolved in the same order as in SELECT: stats type first, then
					// configuration type.
					EntityDataField field = type.findFieldById(key);
					if (field == null) {
						field = configType.findFieldById(key);
						fromCfg = true;
					}
					
					if (field == null) 
						throw new MessageException("Unknown field name " + key + " in subscription WHERE condition");
					
					item.field = field; 
					
					// Values for the field with id "id" are parsed as Long into whereIdFilter
					// instead of forming a WhereConditionItem.
					boolean isIdField = "id".equals(field.getId());
					
					Object value = where.get(key);
					
					// An array gives several accepted values, so {"id": [5, "7"]} adds 5 and 7 to
					// whereIdFilter. A scalar gives one value, and a nested object is rejected.
					if (value instanceof JSONArray) {
						
						JSONArray array = (JSONArray)value;
						
						for (int i = 0; i < array.length(); i++) {
							Object v = array.get(i);
							if (isIdField) {
								try {
									whereIdFilter.add(Long.valueOf(v.toString()));
								} catch (NumberFormatException e) {
									throw new MessageException("Invalid value for ID field in WHERE condition");
								}
							} else {
								item.keys.add(v.toString());
							}
						}
						
					} else if (value instanceof JSONObject) {
						
						throw new MessageException("Invalid WHERE condition for " + key);
						
					} else {
						
						String v = value.toString();

						if (isIdField) {
							try {
								whereIdFilter.add(Long.valueOf(v.toString()));
							} catch (NumberFormatException e) {
								throw new MessageException("Invalid value for ID field in WHERE condition");
							}
						} else {
							item.keys.add(v);
						}
					}
					
					if (!isIdField) {
						if (fromCfg)
							whereCfgList.add(item);
						else 
							whereStatList.add(item);
					}
				}
			} catch (JSONException e) {
				throw new MessageException("Cannot parse WHERE condition");
			}
			
			
			
		}
		
		// Results are copied to the fields only here, so a MessageException thrown earlier leaves
		// the previous selection untouched.
		this.fields = new ArrayList<EntityDataField>();
		// fields lists stats fields before configuration fields, each group in selection order.
		this.fields.addAll(statFields);
		this.fields.addAll(cfgFields);

		this.fieldsSet = fieldsSet;
		
		this.cfgFields = cfgFields;
		this.statFields = statFields;

		this.whereStatList = whereStatList;
		this.whereCfgList = whereCfgList;
		this.whereIdFilter = whereIdFilter;
		
		this.groupByFields = groupByFields;
		this.groupByCfgFields = groupByCfgFields;
		this.groupByStatsFields = groupByStatsFields;
		
		this.groupByCollectionItemCfgField = groupByCollectionItemCfgField;
		this.groupByCollectionItemStatsField = groupByCollectionItemStatsField;
		
		this.useAggregation = useAggregation;
		this.useGroupBy = useGroupBy;
		
		UserConnection.log.info(this);
		
	}

	/**
	 * Returns true only when the slot already holds a field with another id; an empty slot or the
	 * same id counts as no change.
	 */
	protected static boolean changedGroupByField(EntityDataField currentField, EntityDataField newField) {
		if (currentField == null) {
			return false;
		} else {
			return !currentField.getId().equals(newField.getId());
		}
	}
	
	/**
	 * One WHERE entry: a field and the string values it accepts; check hands the matching of an
	 * object to the field.
	 */
	public static class WhereConditionItem {
		
		EntityDataField field;
		ArrayList<String> keys = new ArrayList<String>();
		
		boolean check(Object obj) {
			return field.checkFilterCondition(obj, keys);
		}

		@Override
		public String toString() {
			return "WhereConditionItem [field=" + field + ", keys=" + keys + "]";
		}
		
	}	
	
	/**
	 * Must be called before setParams: it also resolves the entity type and its configuration
	 * type, which setParams searches for fields the stats type lacks.
	 */
	public void setType(EntityDataType<?> type) {
		this.type = type;
		this.entityType = type.getEntityType();
		this.configType = EntityDataType.findConfigurationTypeForEntityType(entityType);
	}
	
	public EntityType getEntityType() {
		return entityType;
	}
	
	public EntityDataType<?> getType() {
		return type;
	}

	public String getSubscriptionId() {
		return subscriptionId;
	}
	
	public UserConnection getUserConnection() {
		return userConnection;
	}
	
	/**
	 * Each instance gets a fresh GUID as its subscription id.
	 */
	public SubscriptionDataBase(UserConnection userConnection) {
		this.userConnection = userConnection;
		subscriptionId = GUIDGenerator.getSingleton().createGUID();
		UserConnection.log.debug("added subscription " + subscriptionId);
	}

	/**
	 * Only logs the removal here.
	 */
	public void close() {
		UserConnection.log.debug("removed widget " + subscriptionId);
	}

	
	public abstract JSONObject onDataChanged(EntityDataMap entityStats, boolean forceSend, Filter freshnessFilter);

	public abstract boolean isShiftingFieldsUsed();

}
