/*
 * Resolves the auth profile chosen on a query module to a stored profile id, then uses an
 * AuthMediator to fetch, report on or invalidate that profile's auth header. Each public method
 * returns early when the module has no profile holder. Otherwise it calls getAuthProfileId, which
 * takes the profile name from a script variable or from the holder itself and looks up its id. A
 * missing profile reaches callers as QueryException with AUTH_PROFILE_NOT_FOUND. The module's
 * fetchTimeout, given in seconds, is passed to the mediator in milliseconds together with a fixed
 * one-minute minimum life time.
 */
package com.syratec.ivr.modules.executors;

import com.syratec.cc.auth.AuthMediator;
import com.syratec.cc.conf.auth.AuthProfileValue;
import com.syratec.cc.interfaces.ObjectDoesNotExistException;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.objects.ReadOnlyObjectStorage;
import com.syratec.ivr.common.ExternalObjectHolder;
import com.syratec.ivr.common.IvrModuleSystemError;
import com.syratec.ivr.common.util.VariableUtils;
import com.syratec.ivr.modules.data.QueryData;
import com.syratec.ivr.variables.StringValue;
import com.syratec.ivr.variables.VariableException;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.auth.AuthenticationException;

public class QueryModuleAuthServiceImpl implements QueryModuleAuthService
{
	/**
	 * Passed as the minimum life time argument on every mediator fetch: one minute, so 60000 ms.
	 */
	private static final int DEFAULT_MIN_LIFE_TIME_MILLIS = (int)TimeUnit.MINUTES.toMillis(1);
	private static final String NO_CACHE = "no-cache";
	private final AuthMediator authMediator;
	private final ReadOnlyObjectStorage<AuthProfileValue> authProfileStorage;
	
	private QueryModuleAuthServiceImpl(AuthMediator authMediator, ReadOnlyObjectStorage<AuthProfileValue> authProfileStorage) {
		this.authMediator = authMediator;
		this.authProfileStorage = authProfileStorage;
	}
	
	/**
	 * Rejects null collaborators up front; the storage is then held only through its read-only
	 * type, since only findIdByName is used.
	 */
	public static QueryModuleAuthService create(AuthMediator authMediator, ObjectStorage<AuthProfileValue> authProfileStorage) {
		Preconditions.checkNotNull(authMediator, "authMediator");
		Preconditions.checkNotNull(authProfileStorage, "authProfileStorage");
		return new QueryModuleAuthServiceImpl(authMediator, authProfileStorage);
	}
	
	@Override
	public boolean addAuthHeaders(Map<String, StringValue> headers, QueryData queryData, QueryContext context) throws QueryException, GeneralSecurityException, AuthenticationException, IOException {
		ExternalObjectHolder authProfileHolder = queryData.authProfileHolder;
		if (authProfileHolder == null) {
			context.getLogger().info("addAuthHeaders: module '" + context.getModuleName() + "' is NOT using auth profile");
			return false;
		}
		// A script-defined Authorization entry wins outright: nothing is added, not even the
		// Cache-Control header, and the result is false.
		if (headers.containsKey("Authorization")) {
			context.getLogger().info("addAuthHeaders: module '" + context.getModuleName() + "' is using custom HTTP auth header");
    		return false;
    	}

		boolean authHeaderWasAdded = false;
		// fetchTimeout is read as seconds; for example 5 becomes 5000 ms when getAuthHeadersFor
		// passes it to the mediator.
		Duration timeout = Duration.ofSeconds(queryData.fetchTimeout);
		try {
			long authProfileId = getAuthProfileId(authProfileHolder, context);
			for (Map.Entry<String, StringValue> authHeader : getAuthHeadersFor(authProfileId, timeout).entrySet()) {
				// Entries the script already set keep their value. For example, if the script set
				// Cache-Control, only the auth header is put, and the result is still true because
				// at least one header was added.
				if (!headers.containsKey(authHeader.getKey())) {
					headers.put(authHeader.getKey(), authHeader.getValue());
					authHeaderWasAdded = true;
				}
			}
		}
		catch (ObjectDoesNotExistException e) { // map this exception into QueryException
			throw new QueryException(e.getMessage(), IvrModuleSystemError.AUTH_PROFILE_NOT_FOUND);
		}
		return authHeaderWasAdded;
	}
	
	@Override
	public Map<String, String> getAuthTokenResponseProps(QueryData queryData, QueryContext context) throws QueryException, ObjectDoesNotExistException, GeneralSecurityException, AuthenticationException, IOException {
		ExternalObjectHolder authProfileHolder = queryData.authProfileHolder;
		if (authProfileHolder == null) {
			context.getLogger().info("getAuthTokenResponseProps: module '" + context.getModuleName() + "' is NOT using auth profile");
    		return Collections.emptyMap();
		}
		long authProfileId;
		try {
			authProfileId = getAuthProfileId(authProfileHolder, context);
		}
		catch (ObjectDoesNotExistException e) { // map this exception into QueryException
			throw new QueryException(e.getMessage(), IvrModuleSystemError.AUTH_PROFILE_NOT_FOUND);	
		}		
		Duration timeout = Duration.ofSeconds(queryData.fetchTimeout);
		// The mediator may return null; firstNonNull turns that into an empty map, so callers
		// never receive null.
		Map<String, String> authTokenProps = authMediator.getAuthTokenResponseProps(authProfileId, DEFAULT_MIN_LIFE_TIME_MILLIS, (int) timeout.toMillis());
		return MoreObjects.firstNonNull(authTokenProps, Collections.emptyMap());
	}
	
    /**
     * A missing script variable becomes IllegalArgumentException, which the public methods do not
     * map. An unknown profile name becomes ObjectDoesNotExistException, which each caller turns
     * into QueryException.
     */
    private long getAuthProfileId(ExternalObjectHolder authProfileHolder, QueryContext context) throws ObjectDoesNotExistException {
        String profileName;
        // The variable's current string value is the profile name, so the same module can pick a
        // different profile on each call.
        if (authProfileHolder.isVarSelected()) {
            String variableName = authProfileHolder.getVariableName();
            try {
				profileName = VariableUtils.getValueAsString(context.getVariables(), variableName);
			}
			catch (VariableException e) {
				throw new IllegalArgumentException("Invalid script: variable " + variableName + " does not exist!", e);
			}
            
        } else {
        	profileName = authProfileHolder.getName();
        }
        context.getLogger().info("getAuthProfileId: module '" + context.getModuleName() + "' is using auth profile '" + profileName + "'");
        Long authProfileId = authProfileStorage.findIdByName(profileName);
        if (authProfileId == null) {
            throw new ObjectDoesNotExistException("Auth Profile with name '" + profileName + "' does NOT exist in the cache");
        }
        return authProfileId;
    }
    
	@Override
	public void invalidateAuthHeaders(ExternalObjectHolder authProfileHolder, QueryContext context) throws QueryException {
		if (authProfileHolder == null) {
			context.getLogger().info("invalidateAuthHeaders: module '" + context.getModuleName() + "' is NOT using auth profile");
    		return;
		}
		
		try {
			long authProfileId = getAuthProfileId(authProfileHolder, context);
			// Unlike the fetch methods, invalidation takes no timeout and does not need QueryData,
			// only the holder.
			authMediator.invalidateAuthHeader(authProfileId);
		}
		catch (ObjectDoesNotExistException e) { // map this exception into QueryException
			throw new QueryException(e.getMessage(), IvrModuleSystemError.AUTH_PROFILE_NOT_FOUND);
		}
	}
    
	/**
	 * Builds the headers to merge: the mediator's header under its own name, plus Cache-Control
	 * set to no-cache. When the mediator returns no header, the map is empty and addAuthHeaders
	 * reports false.
	 */
	private Map<String, StringValue> getAuthHeadersFor(long authProfileId, Duration retrieveTimeout) throws ObjectDoesNotExistException, GeneralSecurityException, AuthenticationException, IOException {
		Header authHeader = authMediator.getAuthHeader(authProfileId, DEFAULT_MIN_LIFE_TIME_MILLIS, (int) retrieveTimeout.toMillis());
		return authHeader != null ? ImmutableMap.of(
				authHeader.getName(), new StringValue(true, authHeader.getValue()),
				"Cache-Control", new StringValue(false, NO_CACHE))
				: Collections.emptyMap();
	}
	
}
