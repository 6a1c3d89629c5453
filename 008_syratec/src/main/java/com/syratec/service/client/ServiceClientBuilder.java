/*
 * Assembles a Retrofit client for a service interface. The setters record the HTTP library,
 * destination, auth type and token provider, and build() turns them into an OkHttp client with an
 * optional bearer interceptor, a lenient Jackson converter and the interface's proxy. Each build()
 * call makes a new client from the settings current at that moment.
 */
package com.syratec.service.client;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.syratec.service.client.auth.AuthTokenProvider;
import com.syratec.service.client.auth.AuthType;
import com.syratec.service.client.config.RequestDestination;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Builds the client of a REST service from its Retrofit interface: JSON bodies, the requests
 * authenticated by the token of an AuthTokenProvider.
 */
public class ServiceClientBuilder<T> {

	private final String baseUrl;
	private final Class<T> serviceInterface;
	private HttpClientType httpClientType = HttpClientType.OKHTTP;
	/**
	 * Consulted only when baseUrl has no "://": its scheme is then put in front of baseUrl.
	 */
	private RequestDestination requestDestination = RequestDestination.CLOUD;
	/**
	 * Left null, no interceptor is added and requests carry no Authorization header.
	 */
	private AuthType authType;
	private AuthTokenProvider authTokenProvider;

	/**
	 * @param baseUrl host and path of the service, e.g. "api.example/files/"; the destination gives the scheme
	 */
	public ServiceClientBuilder(String baseUrl, Class<T> serviceInterface) {
		this.baseUrl = baseUrl;
		this.serviceInterface = serviceInterface;
	}

	public ServiceClientBuilder<T> setHttpClientType(HttpClientType httpClientType) {
		this.httpClientType = httpClientType;
		return this;
	}

	public ServiceClientBuilder<T> setRequestDestination(RequestDestination requestDestination) {
		this.requestDestination = requestDestination;
		return this;
	}

	public ServiceClientBuilder<T> setAuthType(AuthType authType) {
		this.authType = authType;
		return this;
	}

	public ServiceClientBuilder<T> setAuthTokenProvider(AuthTokenProvider authTokenProvider) {
		this.authTokenProvider = authTokenProvider;
		return this;
	}

	public T build() {
		if (httpClientType != HttpClientType.OKHTTP) {
			throw new IllegalStateException("Unsupported HTTP client " + httpClientType);
		}
		OkHttpClient.Builder http = new OkHttpClient.Builder();
		// A bearer auth type without a provider fails here at build time, not when the setters are
		// called.
		if (authType == AuthType.BEARER) {
			if (authTokenProvider == null) {
				throw new IllegalStateException("Bearer authentication needs an AuthTokenProvider");
			}
			// The provider is captured at build time, so a later setAuthTokenProvider does not
			// change clients already built.
			AuthTokenProvider tokens = authTokenProvider;
			// The token is asked for on every request, and header() replaces any Authorization
			// header the request already had.
			http.addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
					.header("Authorization", "Bearer " + tokens.getAuthToken()).build()));
		}
		// Unknown JSON properties are ignored, and java.time values are read through
		// JavaTimeModule.
		ObjectMapper json = new ObjectMapper().registerModule(new JavaTimeModule())
				.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// Retrofit rejects a base URL that does not end in "/".
		return new Retrofit.Builder()
				.baseUrl(baseUrl.contains("://") ? baseUrl : requestDestination.getScheme() + baseUrl)
				.client(http.build())
				.addConverterFactory(JacksonConverterFactory.create(json))
				.build()
				.create(serviceInterface);
	}
}
