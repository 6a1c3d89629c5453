package com.syratec.inf.cdr.interfaces;

import java.util.Map;

/**
 * Receives the CRM attributes of a session.
 */
public interface CRMSessionValueCallback {

	void onCRMSessionValue(Map<String, Object> values);
}
