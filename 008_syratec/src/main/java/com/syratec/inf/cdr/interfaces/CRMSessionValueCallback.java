package com.syratec.inf.cdr.interfaces;

import java.util.HashMap;

/**
 * Receives the CRM attributes of a session.
 */
public interface CRMSessionValueCallback {

	void onCRMSessionValue(HashMap<String, Object> values);
}
