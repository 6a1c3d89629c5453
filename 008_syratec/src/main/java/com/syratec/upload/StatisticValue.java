/*
 * Accumulates a count and a running double sum of added numbers; getAvg is sum divided by count,
 * so it gives NaN before any value is added. min and max are left to subclasses.
 */
package com.syratec.upload;

class StatisticValue<T extends Number> {
	protected T dummy = null;
	protected T min = null;
	protected T max = null;
	private double sum = 0;
	private long count = 0;

	public void addValue(T value){
		count++;
		sum += value.doubleValue();
	}

	public T getMax() {
		return max;
	}
	public T getMin() {
		return min;
	}
	public long getCount() {
		return count;
	}
	public double getAvg() {
		return sum / count;
	}
	public double getSum() {
		return sum;
	}
}
