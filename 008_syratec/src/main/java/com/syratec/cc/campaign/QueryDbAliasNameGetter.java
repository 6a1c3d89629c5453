/*
 * Produces readable names for query database aliases through the visitor pattern. getName calls
 * accept, the matching visit writes the shared name field, and getName returns it. CRM field ids
 * are resolved through the table given at construction, and master field ids through a fixed
 * static map. Function aliases are rendered as the function name with a bracketed list of their
 * recognised parameters. Unknown ids come back as "unknown id = " text instead of failing.
 */
package com.syratec.cc.campaign;

import com.syratec.cc.interfaces.QueryAlias;
import com.syratec.cc.interfaces.QueryBooleanConstAlias;
import com.syratec.cc.interfaces.QueryConstAlias;
import com.syratec.cc.interfaces.QueryCrmFieldAlias;
import com.syratec.cc.interfaces.QueryCrmNumberFieldAlias;
import com.syratec.cc.interfaces.QueryDbAlias;
import com.syratec.cc.interfaces.QueryDbAliasVisitor;
import com.syratec.cc.interfaces.QueryDbFunctionAlias;
import com.syratec.cc.interfaces.QueryMasterFieldAlias;
import com.syratec.inf.interfaces.CRMFieldInfo;
import com.syratec.inf.interfaces.CRMTable;

import java.util.HashMap;
import java.util.Map;

class QueryDbAliasNameGetter implements QueryDbAliasVisitor {
	
	/**
	 * Filled once when the class loads and only read afterwards, so all instances share it.
	 */
	private static final Map<Long, String> masterFieldNames = new HashMap<Long, String>();
	static {
		masterFieldNames.put(Long.valueOf(-102L), 
				"Contact Record Created Data/Time");
		masterFieldNames.put(Long.valueOf(-101L),
				"Contact Record Last Modified Data/Time");
	}

	public QueryDbAliasNameGetter(CRMTable table) {
		this.table = table;
	}
	
	/**
	 * Holds the last visit's result; "default" remains if accept calls no visit method.
	 */
	private String name = "default";
	private final CRMTable table;
	


	@Override
	public void visit(QueryDbFunctionAlias function) {
		name = function.getName();
		// A function with null or empty parameters keeps its bare name, without brackets.
		if (function.getParameters() == null || function.getParameters().isEmpty()) {
			return;
		}		
		StringBuilder functionName = new StringBuilder(name);
		StringBuilder parametes = new StringBuilder();
		// Only CRM number field parameters and a true followTzOfCampaign constant are rendered;
		// other parameters are skipped. Example: function F with a number field named Phone1 and
		// followTzOfCampaign true gives "F(Phone1,Follow TimeZone Dialing Settings of Campaign is
		// enabled)". If none are recognised, the result is "F()".
		for(QueryAlias parameter:function.getParameters()){
			if (parameter instanceof QueryCrmNumberFieldAlias) {
				// A comma goes in only before the second and later rendered parameters.
				if (parametes.length() > 0) {
					parametes.append(",");
				}
				Long parameterId = ((QueryCrmNumberFieldAlias) parameter).getFieldId();
				CRMFieldInfo info = table.getFieldInfoById(parameterId);
				if (info != null) {
					parametes.append(info.getName());
				} else {
					parametes.append("unknown id = " + parameterId );
				}
			}else if(parameter instanceof QueryConstAlias 
					&& "followTzOfCampaign".equals(((QueryConstAlias) parameter).getName())
					&& ((QueryBooleanConstAlias) parameter).getValue()){
				if (parametes.length() > 0) {
					parametes.append(",");
				}
				parametes.append("Follow TimeZone Dialing Settings of Campaign is enabled");
			}
		}
		functionName.append("(");
		functionName.append(parametes);
		functionName.append(")");
		name = functionName.toString();
	}
	
	@Override
	public void visit(QueryCrmFieldAlias field) {
		long id = field.getFieldId();
		CRMFieldInfo info = table.getFieldInfoById(id);
		if (info != null) {
			name = info.getName();
		} else {
			name = "unknown id = " + id;
		}
	}

	@Override
	public void visit(QueryMasterFieldAlias field) {
		long id = field.getFieldId();
		// Master fields are not looked up in the table; they are translated through the static
		// map.
		name = translateMasterField(Long.valueOf(id));
	}

	public String getName(QueryDbAlias alias) {
		alias.accept(this);
		return name;
	}

	/**
	 * An id absent from the map gives "unknown id = " followed by the id.
	 */
	private static String translateMasterField(Long id) {
		if (!masterFieldNames.containsKey(id)) {
			return "unknown id = " + id;
		}
		return masterFieldNames.get(id);
	}

}
