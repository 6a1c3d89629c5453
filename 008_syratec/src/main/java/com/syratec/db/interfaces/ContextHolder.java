/*
 * Contract for supplying a context map for a given key and the folder where templates are located.
 */
package com.syratec.db.interfaces;

import java.util.Map;

public interface ContextHolder {
	Map<String,Object> getContextStorage(String hashKey);
	String getTemplateFolder();
}
