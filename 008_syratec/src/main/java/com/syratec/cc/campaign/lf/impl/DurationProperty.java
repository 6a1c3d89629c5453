/*
 * A Duration-valued Property limited to an inclusive [min, max] range, which parses text with
 * ISO-8601 Duration.parse.
 */
package com.syratec.cc.campaign.lf.impl;

import com.google.common.base.Verify;

import java.time.Duration;

import lombok.Builder;
import lombok.NonNull;

public class DurationProperty extends Property<Duration> {

	private final Duration minValue, maxValue;

	@Builder
	public DurationProperty(@NonNull final String propertyName, @NonNull final Duration def, @NonNull final Duration min, @NonNull final Duration max) {

		super(propertyName, def);

		minValue = min;
		maxValue = max;

		// The default must itself lie within the bounds, or construction fails with
		// VerifyException.
		Verify.verify(def.compareTo(minValue) >= 0);
		Verify.verify(def.compareTo(maxValue) <= 0);
	}

	@Override
	protected Duration convert(final String value) {

		try {
			return Duration.parse(value);
		} catch (final RuntimeException e) {
			// Unparseable text yields null, which validate then rejects. For example, "PT5M"
			// parses but "5m" gives null.
			return null;
		}
	}

	@Override
	protected boolean validate(final Duration value) {

		return value != null && (value.compareTo(minValue) >= 0) && (value.compareTo(maxValue) <= 0);
	}
}
