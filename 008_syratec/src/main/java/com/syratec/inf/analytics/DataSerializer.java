/*
 * Turns a call properties transfer object into a string for sending.
 */
package com.syratec.inf.analytics;

import com.syratec.inf.analytics.impl.CallPropsDTO;

/**
 * Data serializer.
 *
 *
 */
public interface DataSerializer {

	public String serialize(CallPropsDTO callProps);
}
