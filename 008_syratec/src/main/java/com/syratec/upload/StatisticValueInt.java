/*
 * Adds min and max tracking for Integer values, using the boxed zero held in dummy as an "unset"
 * marker that is compared by identity.
 */
package com.syratec.upload;

class StatisticValueInt extends StatisticValue<Integer> {
	StatisticValueInt() {
		Integer dummy = new Integer(0);
		this.dummy = dummy;
		max = dummy;
		min = dummy;
	}

	@Override
	public void addValue(Integer value) {
		super.addValue(value);
		// The identity test on dummy makes the first added value become both min and max, even
		// when that value is 0; until then both getters return 0.
		if (min == dummy || value.intValue() < min.intValue())
			min = value;
		if (max == dummy || value.intValue() > max.intValue())
			max = value;
	}
}
