/*
 * Turns a response body into records by applying one regular expression repeatedly. Each match
 * yields one record that maps configured variable names to captured groups. Matching reads the
 * body through a CharSequenceWithTimeout that is given a time limit. Errors during matching and
 * matches that capture nothing both end in a QueryException with INVALID_RESPONSE, but an empty
 * pattern returns an empty result.
 */
package com.syratec.ivr.modules.executors;

import com.syratec.ivr.common.IvrModuleSystemError;
import com.syratec.ivr.common.util.CharSequenceWithTimeout;
import com.syratec.ivr.common.util.LogWrapper;
import com.syratec.ivr.modules.data.QueryResponseData;
import com.syratec.ivr.modules.data.RegexpParameter;
import com.syratec.ivr.modules.data.ResponseParseRegexpInfo;
import com.syratec.util.StrUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class RegexpParser implements QueryResponseParser {

	private final ResponseParseRegexpInfo parseInfo;
	private final LogWrapper logger;
	/**
	 * The default is 5000 ms, which only the three-argument constructor overrides.
	 */
	long timeoutMs = 1000 * 5;

	RegexpParser(ResponseParseRegexpInfo parseInfo, LogWrapper logger) {
		this.logger = logger;
		this.parseInfo = parseInfo;
	}

	RegexpParser(ResponseParseRegexpInfo parseInfo, LogWrapper logger, long timeoutMs) {
		this.logger = logger;
		this.parseInfo = parseInfo;
		this.timeoutMs = timeoutMs;
	}

	public QueryResponseData parse(final String response)
		throws QueryException
	{
		logger.debug("Entering RegexpParser.parse");
		
		QueryResponseData result = new QueryResponseData();

		// An empty pattern returns immediately, so the "nothing captured" check below does not
		// apply to it.
		if (StrUtils.isEmpty(parseInfo.getRegexp())) {
			return result;
		}

		Pattern p = Pattern.compile(parseInfo.getRegexp(), parseInfo.getRegexpFlags());
		// The response is handed to the matcher through a wrapper that receives timeoutMs. Any
		// exception raised while matching is converted in the catch below.
		Matcher matcher = p.matcher(new CharSequenceWithTimeout(response, timeoutMs));
		
		if(logger.isDebugEnabled()) {
			logger.debug(
					"Started to match the regexp: " + parseInfo.getRegexp()
				+	", regexpFlags = " + parseInfo.getRegexpFlags()
			);
		}
		
		try {
			
			while(matcher.find()) {
	
				Map<String, String> capturedPerRow = new HashMap<String, String>();
				for(int i = 1; i <= matcher.groupCount(); ++i) {
					
					if(logger.isDebugEnabled()) {
						logger.debug("Parsed group " + i + " = " + matcher.group(i));
					}
					
					for(final RegexpParameter rp : parseInfo.getRegexpParameters()) {
	
						// Parameter group indices are zero-based while regex groups start at 1, so
						// regex group 1 goes to the parameter with groupIndex 0. The first such
						// parameter with a non-empty variable takes the value, and groups with no
						// parameter are left out of the record.
						if(
								(rp.getGroupIndex() == i-1)
							&&	!StrUtils.isEmpty(rp.getVariable())
						) {
							capturedPerRow.put(rp.getVariable(), matcher.group(i));
							logger.debug("Stored in variable " + rp.getVariable());
							break;
						}
					}
				}
	
				// A record is added for every match, even when no group was mapped to a variable.
				result.addRecord(capturedPerRow);
			}
			
		} catch(Exception e) {
			// The full response is logged before the failure is rethrown with the original
			// exception as its cause.
			logger.info(
				"Error while parsing string " + response
			+ " with pattern " + p.pattern()
			+ ", regexpFlags = " + parseInfo.getRegexpFlags() + " : " + e.getMessage()
			);
			throw new QueryException(e.getMessage(), IvrModuleSystemError.INVALID_RESPONSE, e);
		}
		// A pattern that matches nothing is treated as an invalid response rather than an empty
		// result.
		if(result.getData().isEmpty()) {
			throw new QueryException("Nothing has been captured from response", IvrModuleSystemError.INVALID_RESPONSE);
		}
		return result;
	}
}
