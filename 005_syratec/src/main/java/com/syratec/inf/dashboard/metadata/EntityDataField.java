package com.syratec.inf.dashboard.metadata;

import com.syratec.inf.dashboard.data.AgentGroupEntityValue;
import com.syratec.inf.dashboard.data.DashboardContext;
import com.syratec.inf.dashboard.data.DispositionEntityValue;
import com.syratec.inf.dashboard.data.ReasonCodeEntityValue;
import com.syratec.inf.dashboard.data.SkillEntityValue;
import com.syratec.util.LongIntMap;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract class that implements an item of the data
 */
public abstract class EntityDataField extends MetadataObject {
	private final FieldType fieldType;
	private final Aggregation aggregation;
	private final EntityDataField aggregatedBy;
	
	public FieldType getFieldType() {
		return fieldType;
	}
	public Aggregation getAggregation() {
		return aggregation;
	}
	/**
	 * @return For special fields. Normally it should be null.
	 */
	public EntityDataField getAggregatedBy() {
		return aggregatedBy;
	}
	/**
	 * @return Allows to aggregate the summary from the element according to its value.
	 */
	public Object getAggregatedByValue(Object v) {
		return null;
	}
	/**
	 * Test if the item can be aggregated
	 */
	public boolean canAggregate() {
		// Only numeric types, including durations, can be aggregated.
		return fieldType == FieldType.FLOAT || fieldType == FieldType.INTEGER || fieldType == FieldType.DURATION;
	}
	/**
	 * Test if the item can be used as a group-by field
	 */
	public boolean canGroupBy() {
		return false;
	}
	/**
	 * For fields of collection type. Normally canAggregate should return false.
	 */
	public boolean aggregateByCollectionItems() {
		return false;
	}
	
/**
 * Write a data item to the JSON content
 */
	public void put(JSONObject json, long value) throws JSONException {
		fieldType.put(json, id, value);
	}
	public void put(JSONObject json, Long value) throws JSONException {
		// Null values are written as 0, so a missing value is indistinguishable from zero in the
		// output.
		fieldType.put(json, id, (value != null) ? value : 0);
	}
	public void put(JSONObject json, Integer value) throws JSONException {
		fieldType.put(json, id, (value != null) ? value : 0);
	}
	public void put(JSONObject json, Date value) throws JSONException {
		// Dates are written as epoch milliseconds; null becomes 0.
		fieldType.put(json, id, (value != null) ? value.getTime() : 0);
	}
	public void put(JSONObject json, JSONArray value) throws JSONException {
		fieldType.put(json, id, value);
	}
	/**
	 * Checks a filter condition and returns true if 
	 * the specified field matches a condition
	 * @param obj - contact
	 * @param values - a filter condition
	 */
	public boolean checkFilterCondition(Object obj, ArrayList<String> values) {
		// No filter values means no restriction: every object matches.
		if (values == null || values.size() == 0)
			return true;

		Object value = getFieldValue(obj);
		String filterValue;
		// For list values the object matches when any filter value equals the string form of any
		// list element.
		if (value instanceof ArrayList) {
			ArrayList items = (ArrayList)value;
			for (String nextValue : values) {
				filterValue = nextValue;
				// This check only fires for a null filter value paired with a null field value,
				// which cannot occur inside this branch since value is a list.
				if(filterValue == null && value == null) return true;
				try {
					for (int i=0; i < items.size(); i++) {
						// A null filter value throws here, is caught, and makes the whole check
						// return false without trying the remaining values.
						if (filterValue.equals(items.get(i).toString())) 
							return true;
					}
				} catch (Exception e) {
					System.out.println("Exception: " + e.toString());
					return false;
				}
			}
		} else {
			for (String nextValue : values) {
				filterValue = nextValue;
				// A null filter value matches a null field value; otherwise values are compared by
				// their string form.
				if(filterValue == null && value == null) return true;
				if (filterValue != null && value != null && filterValue.equals(value.toString())) return true;
			}
		}
		return false;
	}

	
	/* 
	 * Dashboard context stored per thread
	 */
	private static ThreadLocal<DashboardContext> dashboardContext = new ThreadLocal<>();
	
	/**
	 * The context is per thread, so it must be set on the thread that evaluates fields and stays
	 * until replaced.
	 */
	public static void setDashboardContext(DashboardContext value) {
		dashboardContext.set(value);
	}
	
	public static DashboardContext getDashboardContext() {
		return dashboardContext.get();
	}

	public static void setEmptyDashboardContext() {
		setDashboardContext(EMPTY_DASH_CONTEXT);
	}

	/**
	 * Fallback context: all sums are 0 and all lookups return null, so callers must handle null
	 * entities.
	 */
	private static final DashboardContext EMPTY_DASH_CONTEXT = new DashboardContext() {

		@Override
		public int sumUpDispositionsByFlag(LongIntMap dispositionCounter, int flag) {
			return 0;
		}

		@Override
		public int sumUpDispositionsBySysResult(LongIntMap dispositionCounter, long sysResult) {
			return 0;
		}
		
		@Override
		public AgentGroupEntityValue agentGroupById(Long id) {
			return null;
		}
		
		@Override
		public SkillEntityValue skillById(Long id) {
			return null;
		}

		@Override
		public ReasonCodeEntityValue reasonCodeById(Long id) {
			return null;
		}
		
		@Override
		public DispositionEntityValue dispositionById(Long id) {
			return null;
		}
	};
	
	public void put(JSONObject json, String value) throws JSONException {
		fieldType.put(json, getId(), value);
	}	
	
	public void put(JSONObject json, double value) throws JSONException {
		fieldType.put(json, getId(), value);
	}	
	
	protected EntityDataField(String fieldId, String displayName, String description, FieldType fieldType, 
			Aggregation aggregation, EntityDataField aggregatedBy) {
		super(fieldId, displayName, description);
		this.fieldType = fieldType;
		this.aggregation = aggregation;
		this.aggregatedBy = aggregatedBy;
	}

	protected EntityDataField(String fieldId, String subFieldId, String displayName, String description, FieldType fieldType, 
			Aggregation aggregation, EntityDataField aggregatedBy) {
		super(fieldId, subFieldId, displayName, description);
		this.fieldType = fieldType;
		this.aggregation = aggregation;
		this.aggregatedBy = aggregatedBy;
	}
	
	/**
	 * Write a data item to the JSON contents
	 * @param dst - The object to fill
	 * @param src - A data source
	 */
	public abstract void put(JSONObject dst, Object src) throws JSONException;

	/**
	 * Returns the value of the contact field for processing in the statistics calculator
	 */
	public abstract Object getFieldValue(Object src);
	
	/**
	 * Returns the metadata content as JSON
	 */
	@Override
	public JSONObject getMetadataJson() throws JSONException {
		JSONObject res = super.getMetadataJson();
		res.put("type", getFieldType().id);
		res.put("isEnum", getFieldType().isEnum());
		res.put("canAggregate", canAggregate());
		res.put("canGroupBy", canGroupBy());
		res.put("aggregateByCollectionItems", aggregateByCollectionItems());
		return res;
	}
	
	/**
	 * Writes one documentation table row: id, display name, type link and description plus notes.
	 * Only the display name is HTML-encoded; the id and description are appended as given.
	 */
	public void getMetadataDocumentationHtml(StringBuilder buf) {
		buf.append("<tr>");
		buf.append("<td>");
		buf.append(id);
		buf.append("</td>");
		buf.append("<td>");
		DashboardUtils.encodeHtmlText(buf, getDisplayName());
		buf.append("</td>");
		buf.append("<td>");
		getFieldType().putLinkHTML(buf, true);
		buf.append("</td>");
		buf.append("<td>");
		buf.append(getDescription());
		if (aggregation != null && aggregation != Aggregation.NONE) {
			buf.append("<br>Aggregation: ");
			buf.append(aggregation.getDisplayName());
		}
		if (aggregatedBy != null) {
			buf.append("<br>Aggregated by: ");
			buf.append(aggregatedBy.getDisplayName());
		}
		// This note is shown whenever canAggregate is true, although canGroupBy decides the
		// group-by flag in the metadata JSON.
		if (canAggregate()) {
			buf.append("<br>Can be used as Group By field");
		}
		if (aggregateByCollectionItems()) {
			buf.append("<br>Individual groups will be created for collection items when grouping by");
		}
		if (getFieldType().isEnum()) {
			EnumItem.getMetadataDocumentationHTML(buf, getFieldType().getEnumItems());
		}
		buf.append("</td>");
		buf.append("</tr>");
	}

}
