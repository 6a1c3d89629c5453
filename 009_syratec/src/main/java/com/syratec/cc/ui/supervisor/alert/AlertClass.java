package com.syratec.cc.ui.supervisor.alert;

import com.syratec.cc.interfaces.TimeRange;
import com.syratec.cc.ui.common.EmptyValueTypeVisitor;
import com.syratec.cc.ui.common.ValueToPercentVisitor;
import com.syratec.cc.ui.common.ValueType;
import com.syratec.cc.ui.common.ValueTypeVisitor;
import com.syratec.cc.ui.supervisor.PrefEntityComparisonChecker;
import com.syratec.cc.ui.supervisor.PreferencesEntity;
import com.syratec.cc.ui.supervisor.gauge.Gauge;
import com.syratec.cc.ui.supervisor.gauge.GaugesManager;
import com.syratec.cc.ui.supervisor.settings.SettingsManager;
import com.syratec.cc.ui.supervisor.settings.StatisticsSettings;
import com.syratec.util.Logger;
import com.syratec.util.Pair;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Date;

import org.apache.log4j.Level;

public class AlertClass implements PreferencesEntity {

	private static final long serialVersionUID = -8631119819372419404L;
	private static final Logger LOG = new Logger(AlertClass.class);

	private transient Gauge gauge;
	private final TimeRange range;
	private ComparisonType comparison;
	private boolean isPercent;
	private Object value;
	private transient int priority;
	private transient Color color;
	private transient String alarmFile;
	private transient boolean enabled;
	private transient String email;

	/**
	 * Creates a copy of the object {@code other}.
	 * 
	 * @param other the object, which will be copied into the new {@code AlertClass} object.
	 * @return new {@code AlertClass} in case {@code other} is not {@code null}, otherwise
	 * 			{@code null} is returned
	 */
	public static AlertClass createAlertClass(AlertClass other) {
		if (other == null) {
			return null;
		}

		// This goes through the validating constructor, so a value that no longer fits the gauge
		// type throws IllegalArgumentException. The percent flag is re-checked against the gauge's
		// current percentability.
		return new AlertClass(other.getGauge(),
				other.getComparisonType(), other.isPercent(), other.getValue(),
				other.getRange(), other.getColor(), other.getAlarm(),
				other.getEmail(), other.getPriority(), other.isEnabled());
	}

	/**
	 * Creates a new {@code AlertClass} object for the given {@link Gauge} {@code gauge}.
	 * 
	 * @param gauge the {@code Gauge} which is going to be monitored with a new
	 * 		{@code AlertClass} object.
	 * @return a new {@code AlertClass} or {@code null} in case of an error
	 */
	public static AlertClass createAlertClass(Gauge gauge) {
		LOG.entering("createAlertClass", new Object[] {gauge});

		ValueType type = gauge.getValueType();
		Collection<ComparisonType> comTypes = getComparisonTypes(type);
		// With no comparison types the alert could never be configured, so creation fails with
		// null instead of an exception.
		if (comTypes.isEmpty()) {
			LOG.error(type + " has not been assigned any ComparisonType");
			return null;
		}

		// The first comparison type the visitor returns becomes the default. New alerts start
		// disabled, red, with priority 0 and an empty alarm file and email.
		ComparisonType comparison = comTypes.iterator().next();
		Object value = getEmptyValue(type);

		StatisticsSettings settings = SettingsManager.getInstance().getSettings();
		TimeRange range = settings.getTimeRange();

		return new AlertClass(gauge, comparison, false, value, range, Color.RED, "", "", 0, false);
	}

	/**
	 * Creates an {@code AlertClass} with the parameters specified.
	 * 
	 * @throws NullPointerException In case {@code gauge == null} or 
	 * 		{@code comparison == null} or {@code value == null} or {@code range == null}.
	 * @throws IllegalArgumentException In case of the given value does not 
	 * 		corresponds to the appropriate template 
	 */
	protected AlertClass(Gauge gauge, ComparisonType comparison, boolean isPercent, 
			Object value, TimeRange range, Color color, String alarmFile,
			String email, int priority, boolean enabled) 
					throws NullPointerException, IllegalArgumentException {
		LOG.entering("Constructor", new Object[] {});

		if (gauge == null ||
				comparison == null ||
				value == null ||
				range == null) {
			throw new NullPointerException();
		}
		
		this.gauge = gauge;
		this.comparison = comparison;
		// The percent flag is forced to false for gauges that are not percentable. It must be set
		// before tuneValue, because getValueType depends on it.
		this.isPercent = isPercentSupported() ? isPercent : false;

		// The value is converted to the effective value type. For example, an Integer 5 for a LONG
		// gauge becomes the Long 5, and for PERCENTAGE it becomes the Double 5.0. A value that
		// cannot be converted is rejected.
		Object tuned = tuneValue(value, getValueType());
		if (tuned == null) {
			throw new IllegalArgumentException();
		}
		this.value = tuned;

		// A null color falls back to red, but setColor can still store null later.
		this.color = color == null ? Color.RED : color;
		this.alarmFile = alarmFile;
		this.email = email;
		this.priority = priority;
		this.range = range;
		this.enabled = enabled;
	}

	/**
	 * Checks whether the specified value violates
	 * the alarm value
	 * 
	 * @param value A possible alarm value candidate
	 * 
	 * @return <code>true</code> if the value violates the alarm value,
	 * 		depending on comparison type (e.g., in case of {@code comparison_type == EQUAL_OR_GREATER_THAN}
	 * 		it returns true if the {@code value >= this.value};
	 *         <code>false</code> in case of the given value does not correspond to
	 *         the appropriate template.
	 * 
	 */
	public boolean isValueConformed(Object value) {
		LOG.entering(Level.TRACE, "isValueConformed", new Object[] { 
				"Value: " + value, this });

		Object tuned = tuneValue(value, getValueType());
		return checkValueOnAlert(tuned);
	}

	/**
	 * Checks whether the specified value violates the alarm percent value
	 * 
	 * @param value A possible alarm value candidate
	 * @param totalValue A total value for converting the {@code value} into percents
	 * 
	 * @return <code>true</code> if value violates the alarm value,
	 * 		depending on comparison type,
	 *         <code>false</code> in case of the given value does not correspond to
	 *         the appropriate template or not a percent type
	 * 
	 */
	public boolean isValueConformed(Object value, Object totalValue) {
		LOG.entering(Level.TRACE, "isValueConformed", new Object[] { 
				value, totalValue, this });

		// This check is the only route for percent alerts. Non-percent alerts, and null inputs,
		// always answer false here.
		if (value == null || totalValue == null || 
				getValueType() != ValueType.PERCENTAGE) {
			return false;
		}

		ValueType type = getGauge().getValueType();

		// Both operands are tuned to the gauge's own type, not to PERCENTAGE, because they are raw
		// readings. The visitor then turns them into a percentage that is compared with the stored
		// threshold.
		Object tunedValue = tuneValue(value, type);
		Object tunedTotalValue = tuneValue(totalValue, type);;

		ValueToPercentVisitor visitor = 
				new ValueToPercentVisitor(tunedValue, tunedTotalValue);
		type.visit(visitor);
		Object tuned = visitor.getResult();

		return checkValueOnAlert(tuned);
	}

	private boolean checkValueOnAlert(Object value) {
		LOG.entering(Level.TRACE, "checkValueOnAlert", new Object[] {value});

		if (value == null) {
			return false;
		}

		PrefEntityComparisonChecker checker = 
				new PrefEntityComparisonChecker(getValueType(), getComparisonType());

		boolean result = checker.doVerify(value, this.value);
		LOG.exiting(Level.TRACE, "checkValueOnAlert", result);
		return result;
	}

	@Override
	public String toString() {
		return "AlertClass [alarmFile=" + alarmFile + ", color=" + color
				+ ", comparison=" + comparison + ", email=" + email
				+ ", enabled=" + enabled + ", gauge=" + gauge
				+ ", isPercent=" + isPercent + ", priority=" + priority
				+ ", range=" + range + ", value=" + value + "]";
	}

	@Override
	public int compareTo(PreferencesEntity o) {
		// The ordering is by priority only, with a lower priority first. The subtraction can
		// overflow for priorities far apart, for example Integer.MIN_VALUE against a positive
		// value.
		return priority - o.getPriority();
	}

	@Override
	public Gauge getGauge() {
		return gauge;
	}

	@Override
	public ComparisonType getComparisonType() {
		return comparison;
	}

	@Override
	public boolean setComparisonType(ComparisonType type) {
		
		Collection<ComparisonType> comTypes = getComparisonTypes(getValueType());
		// Only comparison types allowed for the current effective value type are accepted.
		// Otherwise the call returns false and leaves the comparison unchanged.
		if (!comTypes.contains(type)) {
			return false;
		}
		comparison = type;
		return true;
	}

	/**
	 * Obtains comparison types, which are suitable for the given value type.
	 * @param type the value type to retrieve the comparison types for
	 * @return collection of ComparisonTypes
	 * @see ValueType
	 */
	private static Collection<ComparisonType> getComparisonTypes(ValueType type) {
		
		ComparisonTypeVisitor visitor = new ComparisonTypeVisitor();
		type.visit(visitor);
		return visitor.getResult();
	}

	public boolean isPercentSupported() {
		return gauge.isPercentable();
	}

	public boolean isPercent() {
		return isPercent;
	}

	public void setPercentFlag(boolean value) {
		// On gauges that are not percentable the call is silently ignored.
		if (isPercentSupported()) {
			isPercent = value;
			// Toggling percent mode changes the value type, so the old threshold is replaced with
			// the empty value of the new type. setValue keeps the old value if that empty value
			// cannot be tuned.
			setValue(getEmptyValue(getValueType()));
		}
	}

	private static Object getEmptyValue(ValueType type) {
		EmptyValueTypeVisitor visitor = new EmptyValueTypeVisitor();
		type.visit(visitor);
		return visitor.getResult();
	}

	@Override
	public ValueType getValueType() {
		return isPercent ? ValueType.PERCENTAGE : gauge.getValueType();
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public void setValue(Object value) {
		// An incompatible value is ignored and the previous value is kept, so the value never
		// becomes null after construction.
		Object tuned = tuneValue(value, getValueType());
		if (tuned != null) {
			this.value = tuned;
		} 
	}

	@Override
	public Color getColor() {
		return color;
	}

	@Override
	public void setColor(Color color) {
		this.color = color;
	}

	public String getAlarm() {
		// Null alarm file and null email are both reported as "". Because equals and hashCode use
		// the raw fields, a null email and an empty email make two alerts unequal.
		return alarmFile == null ? "" : alarmFile;
	}

	public void setAlarm(String alarmFile) {
		this.alarmFile = alarmFile == null ? "" : alarmFile;
	}

	public String getEmail() {
		return email != null ? email : "";
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	public int getPriority() {
		return priority;
	}

	public void setPriority(int value) {
		priority = value;
	}

	public TimeRange getRange() {
		return range;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	private static Object tuneValue(Object value, ValueType type) {
		CompatibleValueTypeVisitor visitor = new CompatibleValueTypeVisitor(value);
		type.visit(visitor);
		return visitor.getResult();
	}

	/**
	 * Writes the transient state after the default fields, and readObject must read it back in
	 * this exact order: gauge ID, priority, color, alarm file, enabled flag, email. The gauge is
	 * stored by its ID only, not as an object.
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {
		oos.defaultWriteObject();
		oos.writeObject(gauge.getID());
		oos.writeInt(priority);
		oos.writeObject(color);
		oos.writeObject(alarmFile);
		oos.writeBoolean(enabled);
		oos.writeObject(email);
	}

	private void readObject(ObjectInputStream ois) 
			throws IOException, ClassNotFoundException {
		ois.defaultReadObject();
		String gaugeID = (String) ois.readObject();
		// Re-links the gauge through GaugesManager by its ID. If no gauge is found it stays null,
		// and readResolve then drops the whole alert.
		gauge = GaugesManager.getInstance().getGauge(gaugeID);

		priority = ois.readInt();
		color = (Color) ois.readObject();
		alarmFile = (String) ois.readObject();
		enabled = ois.readBoolean();
		// Email is written last, so a stream that ends before it fails only here. Any exception
		// leaves email null, which getEmail reports as an empty string.
		try {
			email = (String) ois.readObject();
		} catch (Exception e) {
			// a stream without the email field is tolerated
			LOG.debug(e.getMessage());
			LOG.trace("", e);
		}
	}


	/**
	 * Returns null instead of this when the gauge could not be restored, or when a percent alert
	 * now refers to a gauge that is no longer percentable. Callers of deserialization must expect
	 * null elements.
	 */
	Object readResolve() {
		return (gauge == null) ? null 
				: ((isPercent && !gauge.isPercentable()) ? null : this);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((alarmFile == null) ? 0 : alarmFile.hashCode());
		result = prime * result + ((color == null) ? 0 : color.hashCode());
		result = prime * result
				+ ((comparison == null) ? 0 : comparison.hashCode());
		result = prime * result + ((email == null) ? 0 : email.hashCode());
		result = prime * result + (enabled ? 1231 : 1237);
		result = prime * result + ((gauge == null) ? 0 : gauge.hashCode());
		result = prime * result + (isPercent ? 1231 : 1237);
		result = prime * result + priority;
		result = prime * result + ((range == null) ? 0 : range.hashCode());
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
		AlertClass other = (AlertClass) obj;
		if (alarmFile == null) {
			if (other.alarmFile != null) {
				return false;
			}
		} else if (!alarmFile.equals(other.alarmFile)) {
			return false;
		}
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
		if (email == null) {
			if (other.email != null) {
				return false;
			}
		} else if (!email.equals(other.email)) {
			return false;
		}
		if (enabled != other.enabled) {
			return false;
		}
		if (gauge == null) {
			if (other.gauge != null) {
				return false;
			}
		} else if (!gauge.equals(other.gauge)) {
			return false;
		}
		if (isPercent != other.isPercent) {
			return false;
		}
		if (priority != other.priority) {
			return false;
		}
		if (range == null) {
			if (other.range != null) {
				return false;
			}
		} else if (!range.equals(other.range)) {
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

	private static class CompatibleValueTypeVisitor implements ValueTypeVisitor {

		private Object result = null;
		private final Object toCheckObject;

		public CompatibleValueTypeVisitor(Object toCheckObject) {
			this.toCheckObject = toCheckObject;
		}
	
		public Object getResult() {
			return result;
		}

		public void visitUnknown() {
			// no values are compatible with unknown type
		}

		public void visitLong() {
			Number number = toNumber();
			if (number != null) {
				result = number.longValue();
			}
		}

		public void visitDouble() {
			Number number = toNumber();
			if (number != null) {
				result = number.doubleValue();
			}
		}

		/**
		 * Money, percentage and precise percentage all share the double conversion.
		 */
		public void visitMoney() {
			visitDouble();
		}

		public void visitPercentage() {
			visitDouble();
		}

		public void visitText() {
			check(String.class);
		}

		public void visitTextContainer() {
			visitText();
		}

		public void visitDate() {
			check(Date.class);
		}

		public void visitBool() {
			check(Boolean.class);
		}

		/**
		 * A time accepts a Number as milliseconds, or a Date converted to its epoch milliseconds.
		 * visitDate is tried only when the value is not a Number.
		 */
		public void visitTime() {
			// accepts a number, or a date converted to milliseconds
			visitLong();
			if (result == null) {
				visitDate();
				if (result != null) {
					long time = ((Date) toCheckObject).getTime();
					result = time;
				}
			}
		}

		private void check(Class<?> c) {
			result = null;
			if (toCheckObject == null || c == null) {
				return;
			}

			try {
				// Class.cast is used as an instance test: a failed cast leaves the result null,
				// and a null input also gives null.
				c.cast(toCheckObject);
				result = toCheckObject;
			} catch (ClassCastException e) {
				// incompatible type, result stays null
			}
		}

		private Number toNumber() {
			if (toCheckObject == null) {
				return null;
			}

			// Every Number subclass is accepted. The caller narrows it with longValue or
			// doubleValue, so fractions are truncated for long types.
			return Number.class.isAssignableFrom(toCheckObject.getClass()) 
					? (Number) toCheckObject : null;
		}

		@SuppressWarnings("unchecked")
		public void visitPairLongLong() {
			// a pair yields its first element, a plain number is taken as is
			check(Pair.class);
			// A Pair is reduced to its first element when that element is a Number, otherwise the
			// result becomes null. A plain Number is converted directly. p.first being null would
			// throw a NullPointerException here.
			if (result != null) {
				if (toCheckObject != null) {
					Pair<Long, Long> p = (Pair<Long, Long>) toCheckObject;
					result = Number.class.isAssignableFrom(p.first.getClass()) ? p.first : null;
				}
			} else {
				Number n = toNumber();
				if (n != null) {
					result = n.longValue();
				}
			}
		}

		@SuppressWarnings("unchecked")
		public void visitPairDoubleDouble() {
			check(Pair.class);
			if (result != null) {
				if (toCheckObject != null) {
					Pair<Double, Double> p = (Pair<Double, Double>) toCheckObject;
					result = Number.class.isAssignableFrom(p.first.getClass()) ? p.first : null;
				}
			} else {
				Number n = toNumber();
				if (n != null) {
					result = n.doubleValue();
				}
			}
		}

		public void visitPercentagePrec() {
			visitDouble();
		}

	}

}
