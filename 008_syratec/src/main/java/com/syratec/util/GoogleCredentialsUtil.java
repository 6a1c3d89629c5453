/*
 * Builds Google API credentials from a JSON string and shares one HTTP transport among them. The
 * transport factory and the transport options are each created lazily on first request and cached
 * in volatile fields. The options wrap the factory, and credential parsing uses the same factory.
 */
package com.syratec.util;

import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.auth.http.HttpTransportFactory;
import com.google.auth.oauth2.GoogleCredentials;
import com.google.auth.oauth2.ServiceAccountCredentials;
import com.google.cloud.http.HttpTransportOptions;
import com.google.common.collect.Lists;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;

public class GoogleCredentialsUtil {

	private GoogleCredentialsUtil() {
	}

	private static volatile HttpTransportFactory httpTransportFactory = null;

	private static volatile HttpTransportOptions httpTransportOptions = null;

	/**
	 * No lock is taken, so concurrent first calls may each build a factory, and the later
	 * assignment replaces the earlier one. If building the transport throws, nothing is cached and
	 * the next call tries again.
	 */
	public static HttpTransportFactory getHttpTransportFactory() throws GeneralSecurityException, IOException {
		HttpTransportFactory factory = httpTransportFactory;

		if (factory != null) {
			return factory;
		}
		httpTransportFactory = factory = new HttpTransportFactory() {

			// Built once per factory instance; create hands out this same transport on every call.
			final NetHttpTransport netHttpTransport = GoogleNetHttpTransport.newTrustedTransport();

			@Override
			public HttpTransport create() {
				return netHttpTransport;
			}
		};
		return factory;
	}

	public static HttpTransportOptions getHttpTransportOptions() throws GeneralSecurityException, IOException {
		HttpTransportOptions options = httpTransportOptions;

		if (options != null) {
			return options;
		}
		httpTransportOptions = options = HttpTransportOptions.newBuilder().setHttpTransportFactory(getHttpTransportFactory()).build();
		return options;
	}

	public static GoogleCredentials getGoogleCredentials(String credentialsJson, String scope) throws GeneralSecurityException, IOException {
		// The JSON is read as UTF-8 bytes, and the credentials are scoped to the single given
		// scope.
		try (ByteArrayInputStream inputStream = new ByteArrayInputStream(credentialsJson.getBytes("UTF-8"))) {
			return GoogleCredentials.fromStream(inputStream, getHttpTransportFactory()).createScoped(Lists.newArrayList(scope));
		}
	}

	public static String getCleintEmailAtProject(GoogleCredentials googleCredentials) {
		// Credentials that are not service-account credentials give an empty string; otherwise the
		// result is the client email and the project id joined by an at sign.
		return googleCredentials instanceof ServiceAccountCredentials
				? ((ServiceAccountCredentials) googleCredentials).getClientEmail() + "@" + ((ServiceAccountCredentials) googleCredentials).getProjectId()
				: "";
	}
}
