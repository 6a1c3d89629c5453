/*
 * A report criterion that can be serialized and is bound to XML by its fields. The constructors
 * fix its type, field type, field name and whether "show all items" is allowed. Everything else
 * can change later through setters, two of which return this so calls can be chained. Equality and
 * the hash use only the group, type and field name, so two copies with different names, values or
 * flags count as the same criterion in lists and sets. The copy constructor copies all sixteen
 * instance fields, but the current and default value objects are shared rather than copied.
 */
package com.syratec.inf.report.interfaces;

import com.syratec.inf.report.util.ValueAdapter;

import java.io.Serializable;
import java.util.Collection;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * A criterion a report is run with: which field it filters, how it is entered, and the value the
 * user chose (currentValue; a collection of ids for value lists, a TimeCriteria for time periods).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ReportCriteria implements Serializable {

	private static final long serialVersionUID = 1L;

	private ReportCriteriaGroup group;
	private String name;
	/**
	 * These three fields are final and so fixed for the criterion's life; fieldName, together with
	 * group and type, is what equals and hashCode compare.
	 */
	private final CriteriaType type;
	private final RepFieldType fieldType;
	private final String fieldName;
	private String description;
	@XmlJavaTypeAdapter(ValueAdapter.class)
	private Object currentValue;
	@XmlJavaTypeAdapter(ValueAdapter.class)
	private Object defaultValue;
	private boolean mandatory;
	private boolean multiSelect;
	/**
	 * Only the name-first constructor and the setter give this a value; every other constructor
	 * leaves it at 0.
	 */
	private int multiselectLimit;
	private boolean designModeOnly;
	private boolean useByDefault;
	/**
	 * This is true only when a non-null Boolean was passed to the constructor, and setShowAllItems
	 * cannot turn show-all on while it is false.
	 */
	private final boolean allowShowAllItems;
	private boolean showAllItems;
	private String showAllItemsPrompt;

	/** For XML reading. */
	private ReportCriteria() {
		// Every constructor must assign the final fields, so here they get null and false.
		this.type = null;
		this.fieldType = null;
		this.fieldName = null;
		this.allowShowAllItems = false;
	}

	public ReportCriteria(ReportCriteriaGroup group, String name, CriteriaType type, RepFieldType fieldType,
			String fieldName, String description, Object currentValue, Object defaultValue, boolean mandatory,
			boolean multiSelect) {
		// Passing null for showAllItems turns the show-all option off for this criterion.
		this(group, name, type, fieldType, fieldName, description, currentValue, defaultValue, mandatory, multiSelect, null);
	}

	/** showAllItems, when given, lets the user also see the items that have no data. */
	public ReportCriteria(ReportCriteriaGroup group, String name, CriteriaType type, RepFieldType fieldType,
			String fieldName, String description, Object currentValue, Object defaultValue, boolean mandatory,
			boolean multiSelect, Boolean showAllItems) {
		this.group = group;
		this.name = name;
		this.type = type;
		this.fieldType = fieldType;
		this.fieldName = fieldName;
		this.description = description;
		this.currentValue = currentValue;
		this.defaultValue = defaultValue;
		this.mandatory = mandatory;
		this.multiSelect = multiSelect;
		// A Boolean that is null, FALSE or TRUE gives allow and show of false/false, true/false
		// and true/true.
		this.allowShowAllItems = showAllItems != null;
		this.showAllItems = showAllItems != null && showAllItems;
	}

	public ReportCriteria(String name, CriteriaType type, RepFieldType fieldType, String fieldName,
			int multiselectLimit, String description, Object currentValue, Object defaultValue, boolean mandatory,
			boolean multiSelect) {
		// The group is null here, and the limit is set after delegating because no other
		// constructor takes it.
		this(null, name, type, fieldType, fieldName, description, currentValue, defaultValue, mandatory, multiSelect, null);
		this.multiselectLimit = multiselectLimit;
	}

	public ReportCriteria(ReportCriteria other) {
		this.group = other.group;
		this.name = other.name;
		this.type = other.type;
		this.fieldType = other.fieldType;
		this.fieldName = other.fieldName;
		this.description = other.description;
		// Value objects are shared by reference, so changing a collection inside a copy's value
		// also changes the original's.
		this.currentValue = other.currentValue;
		this.defaultValue = other.defaultValue;
		this.mandatory = other.mandatory;
		this.multiSelect = other.multiSelect;
		this.multiselectLimit = other.multiselectLimit;
		this.designModeOnly = other.designModeOnly;
		this.useByDefault = other.useByDefault;
		this.allowShowAllItems = other.allowShowAllItems;
		this.showAllItems = other.showAllItems;
		this.showAllItemsPrompt = other.showAllItemsPrompt;
	}

	public ReportCriteriaGroup getGroup() {
		return group;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public CriteriaType getType() {
		return type;
	}

	public RepFieldType getFieldType() {
		return fieldType;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Object getCurrentValue() {
		return currentValue;
	}

	public void setCurrentValue(Object currentValue) {
		this.currentValue = currentValue;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	/** A value was given: not null, and not an empty string or collection. */
	public boolean isSet() {
		// For example, an empty list or "" is not set, while Integer 0 or a TimeCriteria is set.
		if (currentValue == null) {
			return false;
		}
		if (currentValue instanceof Collection) {
			return !((Collection<?>) currentValue).isEmpty();
		}
		if (currentValue instanceof String) {
			return !((String) currentValue).isEmpty();
		}
		return true;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public boolean isMultiSelect() {
		return multiSelect;
	}

	public int getMultiselectLimit() {
		return multiselectLimit;
	}

	public void setMultiselectLimit(int multiselectLimit) {
		this.multiselectLimit = multiselectLimit;
	}

	public boolean isDesignModeOnly() {
		return designModeOnly;
	}

	public ReportCriteria setDesignModeOnly(boolean designModeOnly) {
		this.designModeOnly = designModeOnly;
		return this;
	}

	public boolean isUseByDefault() {
		return useByDefault;
	}

	public ReportCriteria setUseByDefault(boolean useByDefault) {
		this.useByDefault = useByDefault;
		return this;
	}

	public boolean allowShowAllItems() {
		return allowShowAllItems;
	}

	public boolean isShowAllItems() {
		return showAllItems;
	}

	public void setShowAllItems(boolean showAllItems) {
		// If allowShowAllItems is false, setShowAllItems(true) leaves showAllItems false.
		this.showAllItems = allowShowAllItems && showAllItems;
	}

	public String getShowAllItemsPrompt() {
		return showAllItemsPrompt;
	}

	public void setShowAllItemsPrompt(String showAllItemsPrompt) {
		this.showAllItemsPrompt = showAllItemsPrompt;
	}

	/**
	 * The same criterion: the same group, type and field (the name may be localized and the value
	 * may differ).
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ReportCriteria)) {
			return false;
		}
		ReportCriteria c = (ReportCriteria) o;
		// Group and type are enums, so == compares them; name, value and flags are ignored.
		return group == c.group && type == c.type && Objects.equals(fieldName, c.fieldName);
	}

	@Override
	public int hashCode() {
		// The hash is built from the same three fields equals compares, so equal criteria hash
		// alike; change both together.
		return Objects.hash(group, type, fieldName);
	}

	@Override
	public String toString() {
		return "ReportCriteria{" + fieldName + " (" + type + ")=" + currentValue + "}";
	}
}
