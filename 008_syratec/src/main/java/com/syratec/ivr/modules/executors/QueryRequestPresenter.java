package com.syratec.ivr.modules.executors;

/**
 * Renders a request as text, in a full and a shortened form.
 */
public interface QueryRequestPresenter {
	String getFullPresentation(final QueryRequestParams params);
	String getLightPresentation(final QueryRequestParams params);
}
