/*
 * Picks a parser for a query response by matching the response status code against the module's
 * configured ranges, then runs it on the body. The first matching range selects a
 * regular-expression, function-based or attribute-based parser. The two static helpers map a
 * stored record's web names back to IVR variable names, but only when the module has exactly one
 * response range and that range uses attribute-based parsing.
 */
package com.syratec.ivr.modules.executors;

import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.IvrModuleSystemError;
import com.syratec.ivr.common.util.LogWrapper;
import com.syratec.ivr.modules.data.QueryData;
import com.syratec.ivr.modules.data.QueryResponseData;
import com.syratec.ivr.modules.data.ResponseInfo;
import com.syratec.ivr.modules.executors.state.QueryExecutorState;

import java.util.HashMap;
import java.util.Map;

public interface QueryResponseParser {
	
	public QueryResponseData parse(final String response)
		throws QueryException;

	
	static QueryResponseParser createQueryResponseParser(
		final QueryData queryData,
		final LogWrapper logger,
    final IvrFSM fsm,
		final int code) throws QueryException {

		// Ranges are checked in iteration order and both bounds are inclusive, so a range from 200
		// to 299 accepts both 200 and 299. The first hit wins even if later ranges overlap.
		for (ResponseInfo info : queryData.getResponseInfos()) {
			
			if (info.getFrom() <= code && code <= info.getTo()) {
				
				switch (info.getMethod()) {
	
				case REG_EXP:
					// fetchTimeout is multiplied by 1000 to get milliseconds, so a fetchTimeout of
					// 5 gives the regexp parser 5000 ms.
					return new RegexpParser(info.getRegexp(), logger, 1000L * queryData.fetchTimeout);
	
				case FUNCTION:
					return new FunctionResponseParser(info.getFunc(), logger, fsm);

				case XML_ATTR_BASED:
					return new OldStyleParser(queryData.returnValues, logger);
	
				default:
					throw new IllegalArgumentException(
							"Parsing method is not legal: " + info.getMethod()
					);
				}
			}
		}
		// This is reached when no range covers the code, including when the module has no ranges
		// at all.
		throw new QueryException("Range is not specified for http status code: " + code, 
				IvrModuleSystemError.INVALID_RESPONSE);
	}
	
	
	static QueryResponseData parse(
		final QueryData queryData,
		final LogWrapper logger,
		final QueryExecutorState.QueryResult input,
    final IvrFSM fsm) throws QueryException {
		
		return createQueryResponseParser(queryData, logger, fsm, input.getCode()).parse(input.getBody());
	}


  static Map<String, String> extractStoredData(
    Map<String,String> storedRecord, QueryData module) {
    // Any other setup returns the same map unchanged, with no renaming.
    if(module.getResponseInfos().size() == 1) {
      ResponseInfo ri = module.getResponseInfos().iterator().next();
      if(ri.getMethod() == QueryData.ResponseParsingMethod.XML_ATTR_BASED) {
        return extractXMLData(storedRecord, module);
      }
    }

	  return storedRecord;
  }

  static Map<String, String> extractXMLData(
    Map<String,String> storedRecord, QueryData module) {
    HashMap<String, String> ret = new HashMap<>();

    // Each web name in returnValues becomes its mapped IVR name. Names missing from the record map
    // to null, and record entries not listed in returnValues are dropped.
    for(final String webVarName: module.returnValues.keySet()) {
      final String ivrVar = module.returnValues.get(webVarName);
      final String webVarValue = storedRecord.get(webVarName);
      ret.put(ivrVar, webVarValue);
    }
    return ret;
  }
}
