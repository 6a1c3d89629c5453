package com.syratec.cc.ui.supervisor;

import com.syratec.cc.ui.common.ValueType;
import com.syratec.cc.ui.supervisor.alert.ComparisonType;
import com.syratec.cc.ui.supervisor.gauge.Gauge;

import java.awt.Color;
import java.io.Serializable;

/**
 * Ordering comes from Comparable, and getPriority gives the ranking: a lower number means a higher
 * priority.
 */
public interface PreferencesEntity extends Serializable, Comparable<PreferencesEntity> {

	/**
	 * @return type of comparison performed with this entity
	 */
	ComparisonType getComparisonType();
	
	/**
	 * 
	 * @param type comparison type to set
	 * @return true if type is suitable and registered for this entity and corresponds its value type
	 */
	boolean setComparisonType(ComparisonType type);

	/**
	 * @return value of this entity, corresponded with value type
	 * @see PreferencesEntity#getValueType()
	 */
	Object getValue();
	
	
	/**
	 * The value is expected to match getValueType, which is used for comparisons.
	 */
	void setValue(Object value);

	/**
	 * @return configurable UI color of this entity
	 */
	Color getColor();
	
	void setColor(Color color);

	/**
	 * @return UI gauge used by this entity
	 */
	Gauge getGauge();

	/**
	 * @return value type of this entity, used for comparison operations and set operation
	 */
	ValueType getValueType();

	
	/**
	 * @return priority of this entity, the less value, the more priority it has
	 */
	int getPriority();
}
