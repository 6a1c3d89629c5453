/*
 * Long version of the same min and max tracking, where the boxed zero in dummy is an
 * identity-compared "unset" marker.
 */
package com.syratec.upload;

class StatisticValueLong extends StatisticValue<Long> {
	StatisticValueLong() {
		Long dummyTmp = new Long(0);
		this.dummy = dummyTmp;
		max = dummyTmp;
		min = dummyTmp;
	}

	@Override
	public void addValue(Long value) {
		super.addValue(value);
		if (min == dummy || value < min)
			min = value;
		if (max == dummy || value > max)
			max = value;
	}
}
