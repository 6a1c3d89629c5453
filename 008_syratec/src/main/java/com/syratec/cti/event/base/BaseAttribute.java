package com.syratec.cti.event.base;

import com.syratec.cti.event.Attribute;

import java.util.Objects;

/**
 * An event attribute holding a name and a value.
 */
public class BaseAttribute<T> implements Attribute<T> {

	private final String name;
	private final T value;

	public BaseAttribute(String name, T value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public T getValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof BaseAttribute)) {
			return false;
		}
		BaseAttribute<?> other = (BaseAttribute<?>) o;
		return Objects.equals(name, other.name) && Objects.equals(value, other.value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, value);
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
