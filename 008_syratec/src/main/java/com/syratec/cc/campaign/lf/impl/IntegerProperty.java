/*
 * An Integer-valued Property limited to an inclusive [min, max] range, which parses text with
 * Integer.valueOf.
 */
package com.syratec.cc.campaign.lf.impl;

import com.google.common.base.Verify;

import lombok.Builder;
import lombok.NonNull;

public class IntegerProperty extends Property<Integer> {

	private final Integer minValue, maxValue;

	@Builder
	public IntegerProperty(@NonNull final String propertyName, @NonNull final Integer def, @NonNull final Integer min, @NonNull final Integer max) {

		super(propertyName, def);

		minValue = min;
		maxValue = max;

		// The default must lie within the bounds, or construction throws VerifyException.
		Verify.verify(def.compareTo(minValue) >= 0);
		Verify.verify(def.compareTo(maxValue) <= 0);
	}

	@Override
	protected Integer convert(final String value) {

		try {
			return Integer.valueOf(value);
		} catch (final RuntimeException e) {
			// Non-numeric or out-of-range text such as "abc" or "3000000000" yields null, which
			// validate rejects.
			return null;
		}
	}

	@Override
	protected boolean validate(final Integer value) {

		return value != null && (value.compareTo(minValue) >= 0) && (value.compareTo(maxValue) <= 0);
	}
}
