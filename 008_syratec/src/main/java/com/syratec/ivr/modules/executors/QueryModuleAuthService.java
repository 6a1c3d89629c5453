package com.syratec.ivr.modules.executors;

import com.syratec.cc.interfaces.ObjectDoesNotExistException;
import com.syratec.ivr.common.ExternalObjectHolder;
import com.syratec.ivr.common.util.LogWrapper;
import com.syratec.ivr.modules.data.QueryData;
import com.syratec.ivr.variables.StringValue;
import com.syratec.ivr.variables.Variables;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Map;

import lombok.Builder;
import lombok.Data;

import org.apache.http.auth.AuthenticationException;

/**
 * Resolves the auth profile a query module names, either directly or through a script variable,
 * and supplies or invalidates its auth headers and token properties. Every method treats a null
 * profile holder as "no auth profile" and does nothing.
 */
public interface QueryModuleAuthService
{
	/**
	 * Adds authorization headers to HTTPs call if AuthProfile is selected on Module.
	 * If Authorization header is already defined in IVR Script then it won't be replaced.
	 * 
	 * @return true if at least one auth header was added
	 * @throws QueryException if Auth Profile specified but does not exist
	 */
	public boolean addAuthHeaders(Map<String, StringValue> headers, QueryData data, QueryContext context) throws QueryException, GeneralSecurityException, AuthenticationException, IOException;
	
	/**
	 * Returns a map of response properties associated with the current auth token,
	 * or an empty map if the module does not use an auth profile.
	 * 
	 * @throws QueryException if Auth Profile specified but does not exist
	 */
	Map<String, String> getAuthTokenResponseProps(QueryData data, QueryContext context) throws QueryException, ObjectDoesNotExistException, GeneralSecurityException, AuthenticationException, IOException;
	
	/**
	 * Invalidates auth headers of the auth profile selected on Module.
	 * 
	 * @throws QueryException if Auth Profile specified but does not exist
	 */
	void invalidateAuthHeaders(ExternalObjectHolder authProfileHolder, QueryContext context) throws QueryException;
	
	/**
	 * Per-call context carrying the module name for log messages, the script variables used to
	 * resolve a variable-selected profile name, and the logger.
	 */
	@Builder @Data
	public static final class QueryContext {
		private final String moduleName;
		private final Variables variables;
		private final LogWrapper logger;
		
		public static class QueryContextBuilder {
			// all fields are required
			public QueryContext build() {
				// A null field here would only fail later inside auth resolution, so building
				// rejects it at once with the field name as the message.
				Preconditions.checkNotNull(moduleName, "moduleName");
				Preconditions.checkNotNull(variables, "variables");
				Preconditions.checkNotNull(logger, "logger");
				return new QueryContext(moduleName, variables, logger);
			}
		}
	}
}
