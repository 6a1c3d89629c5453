/*
 * Builds token providers for a service that calls cloud services, using the OAuth 2.0 client
 * credentials grant. create() checks the parameters, derives the token URL and hands the provider
 * a Basic credentials header. The provider posts grant_type=client_credentials and keeps the token
 * until EXPIRY_MARGIN_MS before it expires.
 */
package com.syratec.service.client.auth.ser2cloudser;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syratec.service.client.HttpClientType;
import com.syratec.service.client.auth.AuthTokenProvider;

import java.io.IOException;
import java.util.Map;

import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Token providers of a service that calls cloud services: OAuth 2.0 client credentials grant at
 * the cloud authentication host (parameters clientId, clientSecret, cloudAuthHostname,
 * cloudAuthHttpClient); the token is kept until shortly before it expires.
 */
public class ServiceToCloudServiceAuthTokenProviderFactory {

	static final String TOKEN_PATH = "/oauth2/token";
	/**
	 * Subtracted from the server's expiry, so a token is renewed 30 s before it runs out.
	 */
	private static final long EXPIRY_MARGIN_MS = 30_000L;

	private final String serviceName;

	/** @param serviceName the calling service, named in the errors */
	public ServiceToCloudServiceAuthTokenProviderFactory(String serviceName) {
		this.serviceName = serviceName;
	}

	public AuthTokenProvider create(Map<String, String> params) {
		String clientId = required(params, "clientId");
		String clientSecret = required(params, "clientSecret");
		String authHost = required(params, "cloudAuthHostname");
		String httpClient = params.getOrDefault("cloudAuthHttpClient", HttpClientType.OKHTTP.toString());
		// valueOf throws IllegalArgumentException for a name that is not a constant, so OKHTTP is
		// the only value that passes.
		if (HttpClientType.valueOf(httpClient) != HttpClientType.OKHTTP) {
			throw new IllegalArgumentException("Unsupported HTTP client " + httpClient);
		}
		String url = (authHost.contains("://") ? authHost : "https://" + authHost) + TOKEN_PATH;
		return new ClientCredentialsTokenProvider(new OkHttpClient(), url, Credentials.basic(clientId, clientSecret));
	}

	private String required(Map<String, String> params, String name) {
		String value = params.get(name);
		// An empty value counts as missing.
		if (value == null || value.isEmpty()) {
			throw new IllegalArgumentException("No " + name + " given for the auth tokens of " + serviceName);
		}
		return value;
	}

	private final class ClientCredentialsTokenProvider implements AuthTokenProvider {
		private final OkHttpClient http;
		private final String url;
		private final String credentials;
		private String token;
		/**
		 * Both token and expiresAt are read and written only inside the synchronized getAuthToken.
		 */
		private long expiresAt;

		ClientCredentialsTokenProvider(OkHttpClient http, String url, String credentials) {
			this.http = http;
			this.url = url;
			this.credentials = credentials;
		}

		@Override
		public synchronized String getAuthToken() throws IOException {
			if (token != null && System.currentTimeMillis() < expiresAt) {
				return token;
			}
			Request request = new Request.Builder().url(url).header("Authorization", credentials)
					.post(new FormBody.Builder().add("grant_type", "client_credentials").build()).build();
			try (Response response = http.newCall(request).execute()) {
				if (!response.isSuccessful() || response.body() == null) {
					throw new IOException("No auth token for " + serviceName + " from " + url + ": HTTP " + response.code());
				}
				JsonNode answer = new ObjectMapper().readTree(response.body().string());
				// A missing access_token yields null, not the text "null".
				String accessToken = answer.path("access_token").asText(null);
				if (accessToken == null) {
					throw new IOException("No access_token in the answer of " + url);
				}
				token = accessToken;
				// With expires_in 3600, the token is kept for 3,600,000 - 30,000 = 3,570,000 ms.
				// With expires_in missing it reads 0, so expiresAt is already past and the next
				// call fetches again.
				expiresAt = System.currentTimeMillis() + answer.path("expires_in").asLong(0) * 1000L - EXPIRY_MARGIN_MS;
				return token;
			}
		}
	}
}
