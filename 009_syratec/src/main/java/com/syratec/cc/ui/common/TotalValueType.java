/*
 * Strategies for computing a gauge's total over the rows of a StorageValuesProvider. Each eval
 * dispatches on the gauge's ValueType through a visitor: a value is set on the visitor, then
 * vt.visit calls the method for that type, which folds the value into a running result. PLAIN_SUM
 * and INNER_PRODUCT start from the type's empty value, MAX_VALUE starts from null, and EXPLICIT
 * asks the provider for its stored total.
 */
package com.syratec.cc.ui.common;

import com.syratec.cc.ui.supervisor.gauge.Gauge;
import com.syratec.util.Pair;

import java.util.Date;

public enum TotalValueType {
	PLAIN_SUM {
		public Object eval(Gauge gauge, StorageValuesProvider valuesProvider) {
			return evalPlainSum(gauge, valuesProvider);
		}
	},
	INNER_PRODUCT {
		public Object eval(Gauge gauge, StorageValuesProvider valuesProvider) {
			return evalInnerProduct(gauge, valuesProvider);
		}
	},
	MAX_VALUE {
		public Object eval(Gauge gauge, StorageValuesProvider valuesProvider) {
			return evalMaxValue(gauge, valuesProvider);
		}
	},
	EXPLICIT {
		public Object eval(Gauge gauge, StorageValuesProvider valuesProvider) {
			return valuesProvider.getTotalValue(gauge);
		}
	};

	public abstract Object eval(Gauge gauge, StorageValuesProvider valuesProvider);

	private static Object evalPlainSum(Gauge gauge, StorageValuesProvider provider) {
		ValueType vt = gauge.getValueType();

		// The type's empty value is the starting total, so zero rows or rows that are all null
		// yield it instead of null.
		EmptyValueTypeVisitor emptyValue = new EmptyValueTypeVisitor();
		vt.visit(emptyValue);

		ValueCounterVisitor counter = new ValueCounterVisitor(emptyValue.getResult());
		int rows = provider.count();
		for (int i = 0; i < rows; ++i) {
			Object value = provider.getValue(i, gauge);
			if (value != null) {
				counter.setCurrent(value);
				vt.visit(counter);
			}
		}

		return counter.getTotal();
	}

	/**
	 * Weighted average: each row value is multiplied by that row's value in the total gauge, the
	 * products are summed, and the sum is divided by the provider's total for the total gauge. For
	 * Long, values 10 and 20 with weights 2 and 3 and an overall total of 5 give (20 + 60) / 5 =
	 * 16.
	 */
	private static Object evalInnerProduct(Gauge gauge, StorageValuesProvider provider) {
		Gauge totalGauge = gauge.getTotalGauge();
		ValueType vt = gauge.getValueType();

		EmptyValueTypeVisitor emptyValue = new EmptyValueTypeVisitor();
		vt.visit(emptyValue);

		InnerProductVisitor innerProduct = new InnerProductVisitor(emptyValue.getResult());
		int rows = provider.count();
		for (int i = 0; i < rows; ++i) {
			Object value = provider.getValue(i, gauge);
			// Row values of the total gauge must be Long, or this cast fails.
			Long total = (Long) provider.getValue(i, totalGauge);
			if (value != null && total != null) {
				// Weights below 1 are raised to 1, so a row whose total is 0 still counts once.
				innerProduct.setCurrent(value, Math.max(1, total));
				vt.visit(innerProduct);
			}
		}

		DividerVisitor div = new DividerVisitor(innerProduct.getResult(),
				Math.max(1.0, ((Number) provider.getTotalValue(totalGauge)).doubleValue()));
		vt.visit(div);
		return div.getResult();
	}

	/**
	 * Every row value, null included, goes to the visitor; result stays null until the first
	 * non-null value arrives, so an empty provider or rows that are all null return null.
	 */
	private static Object evalMaxValue(Gauge gauge, StorageValuesProvider provider) {
		ValueType vt = gauge.getValueType();

		MaxValueVisitor maxValue = new MaxValueVisitor(null);
		for (int i = 0; i < provider.count(); ++i) {
			maxValue.setCurrent(provider.getValue(i, gauge));
			vt.visit(maxValue);
		}
		return maxValue.getResult();
	}

	/**
	 * Adds value times weight into result, which starts as the type's empty value. Money,
	 * Percentage and PercentagePrec take the Double path and Time takes the Long path, while Bool,
	 * Date, Text, TextContainer and Unknown leave result unchanged.
	 */
	private static class InnerProductVisitor implements ValueTypeVisitor {
		private Object result;

		public InnerProductVisitor(Object result) {
			this.result = result;
		}

		private Object currentValue = null;
		private Long currentWeight = null;

		public void setCurrent(Object value, Long weight) {
			this.currentValue = value;
			this.currentWeight = weight;
		}

		public void visitBool() {
		}

		public void visitDate() {
		}

		public void visitDouble() {
			result = (Double) result + ((Double) currentValue) * currentWeight;
		}

		public void visitLong() {
			result = (Long) result + ((Long) currentValue) * currentWeight;
		}

		public void visitMoney() {
			visitDouble();
		}

		public void visitPercentage() {
			visitDouble();
		}

		public void visitText() {
		}

		public void visitTextContainer() {
		}

		public void visitTime() {
			visitLong();
		}

		public void visitUnknown() {
		}

		public Object getResult() {
			return result;
		}

		@SuppressWarnings("unchecked")
		public void visitPairLongLong() {
			// Pairs are weighted per component, so (1, 2) with weight 3 adds (3, 6) to the running
			// pair.
			Pair<Long, Long> pair = (Pair<Long, Long>) this.currentValue, pr = (Pair<Long, Long>) result;
			result = new Pair<>(pr.first + pair.first * currentWeight,
					pr.second + pair.second * currentWeight);
		}

		@SuppressWarnings("unchecked")
		public void visitPairDoubleDouble() {
			Pair<Double, Double> pair = (Pair<Double, Double>) this.currentValue, pr = (Pair<Double, Double>) result;
			result = new Pair<>(pr.first + pair.first * currentWeight, pr.second + pair.second
					* currentWeight);
		}

		public void visitPercentagePrec() {
			visitDouble();
		}
	}

	/**
	 * Divides one dividend by divisor on each visit. A zero divisor yields a zero of the matching
	 * type, and types with no numeric path leave result null.
	 */
	private static class DividerVisitor implements ValueTypeVisitor {
		private Object result;

		public DividerVisitor(Object dividend, Number divisor) {
			this.dividend = dividend;
			this.divisor = divisor;
		}

		private Object dividend = null;
		private Number divisor = null;

		public void visitBool() {
		}

		public void visitDate() {
		}

		public void visitDouble() {
			if (divisor.doubleValue() == 0.0)
				result = 0.0;
			else
				result = (Double) dividend / divisor.doubleValue();
		}

		public void visitLong() {
			if (divisor.doubleValue() == 0.0) {
				result = 0L;
			} else {
				// The quotient is computed as a double and cast, so the fraction is truncated
				// toward zero: 7 / 2.0 gives 3.
				result = (long) ((Long) dividend / divisor.doubleValue());
			}
		}

		public void visitMoney() {
			visitDouble();
		}

		public void visitPercentage() {
			visitDouble();
		}

		public void visitText() {
		}

		public void visitTextContainer() {
		}

		public void visitTime() {
			visitLong();
		}

		public void visitUnknown() {
		}

		public Object getResult() {
			return result;
		}

		@SuppressWarnings("unchecked")
		public void visitPairLongLong() {
			if (divisor.doubleValue() == 0.0)
				result = Pair.make(0L, 0L);
			else {
				Pair<Long, Long> p = (Pair<Long, Long>) dividend;
				result = new Pair<>((long) (p.first / divisor.doubleValue()),
						(long) (p.second / divisor.doubleValue()));
			}
		}

		@SuppressWarnings("unchecked")
		public void visitPairDoubleDouble() {
			if (divisor.doubleValue() == 0.0)
				result = Pair.make(0.0, 0.0);
			else {
				Pair<Double, Double> p = (Pair<Double, Double>) dividend;
				result = new Pair<>(p.first / divisor.doubleValue(), p.second / divisor.doubleValue());
			}
		}

		public void visitPercentagePrec() {
			visitDouble();
		}
	}

	/**
	 * Keeps the running maximum: the first non-null value is adopted as it is, and later nulls
	 * never replace it.
	 */
	private static class MaxValueVisitor implements ValueTypeVisitor {
		private Object result;

		public MaxValueVisitor(Object result) {
			this.result = result;
		}

		private Object current = null;

		public void setCurrent(Object value) {
			this.current = value;
		}

		public void visitBool() {
			if (result == null) {
				result = current;
			} else if (current != null) {
				if (((Boolean) result).compareTo((Boolean) current) < 0)
					result = current;
			}
		}

		public void visitDate() {
			if (result == null) {
				result = current;
			} else if (current != null) {
				if (((Date) result).compareTo((Date) current) < 0)
					result = current;
			}
		}

		public void visitDouble() {
			if (result == null) {
				result = current;
			} else if (current != null) {
				result = Math.max((Double) result, (Double) current);
			}
		}

		public void visitLong() {
			if (result == null) {
				result = current;
			} else if (current != null) {
				result = Math.max((Long) result, (Long) current);
			}
		}

		public void visitMoney() {
			visitDouble();
		}

		public void visitPercentage() {
			visitDouble();
		}

		public void visitText() {
		}

		public void visitTextContainer() {
		}

		public void visitTime() {
			visitLong();
		}

		public void visitUnknown() {
		}

		public Object getResult() {
			return result;
		}

		@SuppressWarnings("unchecked")
		public void visitPairLongLong() {
			if (result == null) {
				result = current;
			} else if (current != null) {
				Pair<Long, Long> pc = (Pair<Long, Long>) current, pr = (Pair<Long, Long>) result;
				// The maximum is taken per component, so (3, 1) and (2, 5) give (3, 5), a pair
				// that may match no single row.
				result = new Pair<>(Math.max(pr.first, pc.first), Math.max(pr.second, pc.second));
			}
		}

		@SuppressWarnings("unchecked")
		public void visitPairDoubleDouble() {
			if (result == null) {
				result = current;
			} else if (current != null) {
				Pair<Double, Double> pc = (Pair<Double, Double>) current, pr = (Pair<Double, Double>) result;
				result = new Pair<>(Math.max(pr.first, pc.first), Math.max(pr.second, pc.second));
			}
		}

		public void visitPercentagePrec() {
			visitDouble();
		}
	}

	/**
	 * Row-indexed data source: getValue is called for rows 0 to count() - 1. getTotalValue returns
	 * a stored total for a gauge, which EXPLICIT returns as it is and INNER_PRODUCT uses as its
	 * divisor.
	 */
	public static interface StorageValuesProvider {
		 int count(); 

		 Object getValue(int nRow, Gauge gauge);

		 Object getTotalValue(Gauge gauge);
	}

}
