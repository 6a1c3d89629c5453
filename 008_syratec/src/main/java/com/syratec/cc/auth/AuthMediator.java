package com.syratec.cc.auth;

import com.syratec.cc.interfaces.ObjectDoesNotExistException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.auth.AuthenticationException;

/**
 * The purpose of this class is to load authentication headers on request
 */
public interface AuthMediator {

    /**
     * Will generate and return the authentication header for the given connection
     * If already generated, will return the cached result
     *
     * @param authProfileId the auth profile to use
     * @param connectTimeoutMs tcp connect timeout used if need to request new authentication (0 disables timeout)
     * @param readTimeoutMs tcp read timeout used if need to request new authentication (0 disables timeout)
     * @return the authentication header
     * @throws ObjectDoesNotExistException if auth profile was not found
     * @throws IOException if request new authentication was IOException
     * @throws GeneralSecurityException if request new authentication was GeneralSecurityException
     * @throws AuthenticationException if was unable to generate valid response based on auth profile
     */
    Header getAuthHeader(Long authProfileId, int connectTimeoutMs, int readTimeoutMs)
        throws ObjectDoesNotExistException, IOException, GeneralSecurityException, AuthenticationException;

    /**
     * Will generate and return the authentication token properties for the given connection
     * If already generated, will return the cached result
     *
     * @param authProfileId the auth profile to use
     * @param connectTimeoutMs tcp connect timeout used if need to request new authentication (0 disables timeout)
     * @param readTimeoutMs tcp read timeout used if need to request new authentication (0 disables timeout)
     * @return the authentication token properties map where
     *   K = the property/field name
     *   V = the property/field value
     * Notes:
     *   1. properties/fields map can be dynamic based on the authentication type
     *   2. returned map is never null, but could be empty
     * @throws ObjectDoesNotExistException if auth profile was not found
     * @throws IOException if request new authentication was IOException
     * @throws GeneralSecurityException if request new authentication was GeneralSecurityException
     * @throws AuthenticationException if was unable to generate valid response based on auth profile
     */
    Map<String, String> getAuthTokenResponseProps(Long authProfileId, int connectTimeoutMs, int readTimeoutMs)
        throws ObjectDoesNotExistException, IOException, GeneralSecurityException, AuthenticationException;

    /**
     * Removes the cached authentication header so that next time we'll forcefully
     * try to generate a new one.
     * @param authProfileId the auth profile to invalidate
     */
    void invalidateAuthHeader(Long authProfileId);
}
