/*
 * Supplies the context for SQL procedure templates: each call builds a new map holding only the
 * given version under the key VERSION, and the template folder is a fixed resource path.
 */
package com.syratec.db;

import com.syratec.db.interfaces.ContextHolder;

import java.util.HashMap;
import java.util.Map;

public class BaseSqlProcContext implements ContextHolder {

	private static final String DB_RESOURCE_FOLDER = "/resources/db/templates/";
	
	@Override
	public Map<String, Object> getContextStorage(String version) {
		Map<String, Object> context = new HashMap<String, Object>();
		context.put("VERSION", version);
		return context;
	}

	@Override
	public String getTemplateFolder() {
		return DB_RESOURCE_FOLDER;
	}

}
