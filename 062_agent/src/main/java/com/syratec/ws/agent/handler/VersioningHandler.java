/*
 * Rewrites request URIs so their path sits under a fixed version folder, optionally after first
 * applying the inherited redirect to a target.
 */
package com.syratec.ws.agent.handler;

import java.net.URI;
import java.net.URISyntaxException;

public class VersioningHandler extends RedirectHandler {

	private static final String VERSION_FOLDER = "/V13.0.70";

	public VersioningHandler() {
		this(null);
	}

	public VersioningHandler(String target) {
		super(target);
	}

	@Override
	protected URI getNewUri(URI uri) throws URISyntaxException {
		// With no target the incoming URI is kept as is, so only the folder prefix is added.
		URI newUri = (target == null) ? uri : super.getNewUri(uri);
		StringBuilder sb = new StringBuilder();
		if (newUri.getScheme() != null) sb.append(newUri.getScheme()).append(':');
		if (newUri.getRawAuthority() != null) sb.append("//").append(newUri.getRawAuthority());
		sb.append(VERSION_FOLDER).append(newUri.getRawPath());
		return appendRawQueryAndFragment(sb, newUri);
	}
}
