/*
 * A colour-coding rule ties either one gauge or, when no gauge is given, a whole owner kind to a
 * comparison, a reference value, a priority and a colour. The factory methods build a copy of a
 * rule, a default rule for a gauge or a default rule for an owner kind. isValueConformed passes
 * the test to PrefEntityComparisonChecker, using the rule's value type and comparison. Custom
 * serialization writes a gauge only as its ID and looks it up again through GaugesManager, so that
 * gauge must be registered before a gauge rule is read back.
 */
package com.syratec.cc.ui.supervisor.colorcoding;

import com.syratec.cc.ui.common.EmptyValueTypeVisitor;
import com.syratec.cc.ui.common.ValueType;
import com.syratec.cc.ui.supervisor.PrefEntityComparisonChecker;
import com.syratec.cc.ui.supervisor.PreferencesEntity;
import com.syratec.cc.ui.supervisor.alert.ComparisonType;
import com.syratec.cc.ui.supervisor.alert.ComparisonTypeVisitor;
import com.syratec.cc.ui.supervisor.gauge.Gauge;
import com.syratec.cc.ui.supervisor.gauge.GaugesManager;
import com.syratec.cc.ui.supervisor.gauge.OwnerKind;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;

public class ColorCodingRule implements PreferencesEntity
{
	private static final long				serialVersionUID	= 4516235845300866836L;
	/**
	 * These transient fields are skipped by defaultWriteObject; writeObject and readObject write
	 * and read them by hand.
	 */
	private transient OwnerKind				kind;
	private transient Gauge					gauge;
	private ComparisonType					comparison;
	private Object							value;
	private transient int					priority;
	private transient Color					color;
	/**
	 * This field is serialized by default, and readObject reads it first to learn whether a gauge
	 * ID or a kind follows.
	 */
	private boolean isGaugeSpecified;
	
	public ColorCodingRule(OwnerKind kind, Gauge gauge,
						   ComparisonType comparison, Object value,
						   int priority, Color color) {
		// Because && binds tighter than ||, this throws when kind and gauge are both null, or when
		// comparison is null; value and color may still be null.
		if ((kind == null) && (gauge == null) || (comparison == null)) {
			throw new NullPointerException();
		}
		this.kind = kind;
		this.gauge = gauge;
		this.comparison = comparison;
		this.value = value;
		this.priority = priority;
		this.color = color;
		isGaugeSpecified = (gauge != null);
	}
	
	/**
	 * The copy shares every field reference with the source, including the gauge, value and colour
	 * objects; a null source gives null.
	 */
	public static ColorCodingRule createColorCodingRule(ColorCodingRule source)
	{
		if(source == null){
			return null;
		}
		
		return new ColorCodingRule(source.kind, source.gauge, source.comparison,
							source.value, source.priority, source.color);
	}

	/**
	 * The gauge must not be null. Its value type must offer at least one comparison, or next()
	 * throws NoSuchElementException; the collection's iteration order decides which comparison
	 * becomes the default. The value starts as the type's empty value, with priority 0 and colour
	 * red.
	 */
	public static ColorCodingRule createColorCodingRule(Gauge gauge) {
		ValueType type = gauge.getValueType();		
		ComparisonTypeVisitor visitor = new ComparisonTypeVisitor();
		type.visit(visitor);
		Collection<ComparisonType> comparisons = visitor.getResult();
		ComparisonType comparison = comparisons.iterator().next();
		Object value = getEmptyValue(type);
		return new ColorCodingRule(gauge.getGaugeGroup().getOwnerKind(),
								   gauge, comparison, value, 0, Color.RED);
	}
	
	/**
	 * An owner-kind rule has no gauge, so its value type is UNKNOWN; ColorCodingRuleMaker tests
	 * such rules against the owner's name.
	 */
	public static ColorCodingRule createColorCodingRule(OwnerKind kind) {
		return new ColorCodingRule(kind, null, ComparisonType.CONTAIN, "", 0, Color.RED);
	}
	
	private static Collection<ComparisonType> getComparisonTypes(ValueType type) {
		ComparisonTypeVisitor visitor = new ComparisonTypeVisitor();
		type.visit(visitor);
		return visitor.getResult();
	}
	
	private static Object getEmptyValue(ValueType type) {
		EmptyValueTypeVisitor visitor = new EmptyValueTypeVisitor();
		type.visit(visitor);
		return visitor.getResult();
	}
	
	@Override
	public ComparisonType getComparisonType() {
		return comparison;
	}

	/**
	 * A comparison is accepted only if the visitor lists it for this rule's value type; otherwise
	 * the current comparison stays and false is returned.
	 */
	@Override
	public boolean setComparisonType(ComparisonType type) {

		Collection<ComparisonType> comTypes = getComparisonTypes(getValueType());
		if (!comTypes.contains(type)) {
			return false;
		}
		comparison = type;
		return true;
	}

	@Override
	public ValueType getValueType() {
		return isGaugeSpecified ? gauge.getValueType() : ValueType.UNKNOWN;
	}

	/**
	 * Subtracting priorities sorts lower numbers first; for example, priorities 2 and 5 give -3,
	 * so the priority-2 rule comes first.
	 */
	@Override
	public int compareTo(PreferencesEntity o) {
		return priority - o.getPriority();
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public void setValue(Object value){
		this.value = value;
	}
	
	@Override
	public Color getColor() {
		return color;
	}

	@Override
	public void setColor(Color color) {
		this.color = color;
	}

	@Override
	public Gauge getGauge() {
		return gauge;
	}
	
	
	public OwnerKind getKind(){
		return kind;
	}

	@Override
	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	public boolean isGaugeSpecified()
	{
		return isGaugeSpecified;
	}
	
	/**
	 * A null observed value always gives false without building a checker. The observed value is
	 * the first argument and the rule's reference value the second.
	 */
	public boolean isValueConformed(Object value)
	{
		boolean result = false;
		if(value != null)
		{
		PrefEntityComparisonChecker checker = 
			new PrefEntityComparisonChecker(getValueType(), getComparisonType()); 
		result = checker.doVerify(value, this.value);
		}
		return result;
	}
	
	/**
	 * The write order is default fields, then gauge ID or kind, then priority, then colour;
	 * readObject must read in exactly this order.
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException
	{
		oos.defaultWriteObject();
		if(isGaugeSpecified)
		{
			oos.writeObject(gauge.getID());
		}else{
			oos.writeObject(kind);
		}
		oos.writeInt(priority);
		oos.writeObject(color);
	}
	
	private void readObject(ObjectInputStream ois) throws IOException,ClassNotFoundException
	{
		ois.defaultReadObject();
		if(isGaugeSpecified)
		{
			// For gauge rules the kind is not stored; it is taken from the resolved gauge's group.
			String gaugeID = (String) ois.readObject();
			gauge = GaugesManager.getInstance().getGauge(gaugeID);
			kind = gauge.getGaugeGroup().getOwnerKind();
		}else{
			kind = (OwnerKind) ois.readObject();
		}
		priority = ois.readInt();
		color = (Color)ois.readObject();
	}

	/**
	 * Every field, including the mutable value, colour and priority, feeds the hash, so changing a
	 * rule that sits in a hash-based collection changes the bucket it should be found in.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((color == null) ? 0 : color.hashCode());
		result = prime * result
				+ ((comparison == null) ? 0 : comparison.hashCode());
		result = prime * result + ((gauge == null) ? 0 : gauge.hashCode());
		result = prime * result + (isGaugeSpecified ? 1231 : 1237);
		result = prime * result + ((kind == null) ? 0 : kind.hashCode());
		result = prime * result + priority;
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
	    if (this == obj) {
	        return true;
	    }
	    if (obj == null) {
	        return false;
	    }
	    if (getClass() != obj.getClass()) {
	        return false;
	    }
	    ColorCodingRule other = (ColorCodingRule) obj;
	    if (color == null) {
	        if (other.color != null) {
	            return false;
	        }
	    } else if (!color.equals(other.color)) {
	        return false;
	    }
	    
	    if (comparison == null) {
	        if (other.comparison != null) {
	            return false;
	        }
	    } else if (!comparison.equals(other.comparison)) {
	        return false;
	    }
	    
	    if (gauge == null) {
	        if (other.gauge != null) {
	            return false;
	        }
	    } else if (!gauge.equals(other.gauge)) {
	        return false;
	    }
	    
	    if (isGaugeSpecified != other.isGaugeSpecified) {
	        return false;
	    }
	    
	    // Owner kinds are compared by reference, not with equals.
	    if (kind != other.kind) {
	        return false;
	    }
	    
	    if (priority != other.priority) {
	        return false;
	    }
	    
	    if (value == null) {
	        if (other.value != null) {
	            return false;
	        }
	    } else if (!value.equals(other.value)) {
	        return false;
	    } 
	    return true;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ColorCodingRule [kind=");
		builder.append(kind);
		builder.append(", gauge=");
		builder.append(gauge);
		builder.append(", comparison=");
		builder.append(comparison);
		builder.append(", value=");
		builder.append(value);
		builder.append(", priority=");
		builder.append(priority);
		builder.append(", color=");
		builder.append(color);
		builder.append(", isGaugeSpecified=");
		builder.append(isGaugeSpecified);
		builder.append("]");
		return builder.toString();
	}	
}
