package com.syratec.ivr.modules.executors;

import com.syratec.helper.Function;
import com.syratec.ivr.common.util.VariableUtils;
import com.syratec.ivr.modules.data.QueryData;
import com.syratec.ivr.modules.data.RequestInfo;
import com.syratec.ivr.modules.data.query.F9InternalServiceUrlType;
import com.syratec.ivr.modules.data.query.OAuth2TokenResponseProp;
import com.syratec.ivr.modules.data.query.PlaceholderType;
import com.syratec.ivr.variables.StringValue;
import com.syratec.ivr.variables.Value;
import com.syratec.ivr.variables.ValueHolder;
import com.syratec.ivr.variables.Variable;
import com.syratec.ivr.variables.VariableException;
import com.syratec.ivr.variables.Variables;
import com.syratec.util.StrUtils;
import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.jetbrains.annotations.NotNull;

import static com.syratec.ivr.common.IvrModuleSystemError.MALFORMED_URL;
import static com.syratec.ivr.common.IvrModuleSystemError.SECURE_VARS_IN_HTTP_REQUEST;
import static com.syratec.ivr.common.IvrModuleSystemError.SECURE_VARS_IN_URL_ENCODED_PARAMS;

/**
 * Builds one outgoing HTTP request from QueryData: resolved URL, headers and body, with
 * secure-variable checks applied before the instance is returned.
 */
public class QueryRequestParams {
	private static final String RCSID = "$Id$";

	/**
	 * Methods missing from this map are rejected by create() with IllegalArgumentException; GET
	 * and DELETE carry parameters in the URL, POST, PUT and PATCH in the body.
	 */
	@SuppressWarnings("serial")
    private static final Map<QueryData.DataAccessMethodType, HttpDescriptorFactory> HTTP_METHOD_TO_DESCRIPTOR_FACTORY
            = new ImmutableMap.Builder<QueryData.DataAccessMethodType, HttpDescriptorFactory>()
                    .put(QueryData.DataAccessMethodType.GET, HttpGetOrDeleteDescriptorFactory.INSTANCE)
                    .put(QueryData.DataAccessMethodType.DELETE, HttpGetOrDeleteDescriptorFactory.INSTANCE)
                    .put(QueryData.DataAccessMethodType.POST, HttpDescriptorFactoryWithBodyParams.INSTANCE)
                    .put(QueryData.DataAccessMethodType.PUT, HttpDescriptorFactoryWithBodyParams.INSTANCE)
                    .put(QueryData.DataAccessMethodType.PATCH, HttpDescriptorFactoryWithBodyParams.INSTANCE)
                    .build();

	private final QueryData data;
	private final String baseUrl;
	private final String subPath;
	private final Map<String, StringValue> headers;
    private final HttpDescriptor httpDescriptor;
	private final QueryModuleAuthService.QueryContext queryContext;

    /**
     * Resolves the method's descriptor first, since the constructor needs it to add the default
     * Content-Type header, then runs validateSecurity on the finished object because the check
     * needs getUrl().
     */
    public static QueryRequestParams create(
            final QueryData data,
            final QueryModuleAuthService.QueryContext queryContext,
            final PlaceholderResolver placeHolderResolver) throws QueryException, VariableException {
        Preconditions.checkNotNull(data, "data");
        Preconditions.checkNotNull(queryContext, "queryContext");
        Preconditions.checkNotNull(placeHolderResolver, "placeHolderResolver");
        Preconditions.checkArgument(HTTP_METHOD_TO_DESCRIPTOR_FACTORY.containsKey(data.method), "Unsupported http method " + data.method);
        final HttpDescriptorFactory httpDescriptorFactory = HTTP_METHOD_TO_DESCRIPTOR_FACTORY.get(data.method);
        final HttpDescriptor httpDescriptor = httpDescriptorFactory.createDescriptorFor(data, queryContext.getVariables());
        final QueryRequestParams queryRequestParams = new QueryRequestParams(data, queryContext, httpDescriptor, placeHolderResolver);
        // Must run after construction: the URL protocol is only known once base URL, sub path and
        // query string are assembled.
        queryRequestParams.validateSecurity();
        return queryRequestParams;
    }

	private QueryRequestParams(
            final QueryData data,
            QueryModuleAuthService.QueryContext queryContext,
            final HttpDescriptor httpDescriptor,
            final PlaceholderResolver placeHolderResolver) throws QueryException {
		this.data = data;
		// A null base URL becomes "", and then the first path part gets no leading "/".
		this.baseUrl = Strings.nullToEmpty(data.url);
		this.queryContext = queryContext;
		subPath = composeSubUrl(varsToStrings(data.urlParts, queryContext.getVariables(), placeHolderResolver), !StrUtils.isEmpty(baseUrl));
		// Headers are resolved once here, so later variable changes do not reach this request; the
		// descriptor may then add or replace Content-Type.
		headers = varsToStringValues(data.headers, queryContext.getVariables());
        httpDescriptor.fillRequiredHeaders(headers);
        this.httpDescriptor = httpDescriptor;
	}

    /**
     * Over plain HTTP any secure variable in headers, parameters or body replacements is refused;
     * over HTTPS only URL-carried parameters (GET/DELETE) are refused, since query strings are
     * visible even when encrypted.
     */
    private void validateSecurity() throws QueryException {
        try {
            // Blank names and unknown variables count as not secure, so a lookup failure never
            // blocks the request here.
            final Function<String, Boolean, RuntimeException> secureVarChecker = varName -> {
                try {
                    if (StrUtils.isBlank(varName)) {
                        return false;
                    }
                    Variable variable = queryContext.getVariables().getVariable(varName);
                    return variable != null && variable.isSecure();
                } catch (VariableException ignored) {
                    return false;
                }
            };
            // A protocol other than "https", including "http" or any other scheme, takes the
            // stricter branch.
            final URL url = getUrl();
            if ("https".equals(url.getProtocol())) {
                //even for HTTPS in case of GET or DELETE using secure vars (very bad idea) leads to openly presentation
                if (!getMethod().isBodyAllowed() && // for GET or DELETE
                        QueryData.hasSecureVarInHolders(data.parameters.values(), secureVarChecker)) {
                    throw new QueryException("HTTPS '"+ getMethod() +"' cannot use secure parameters in URL(!)", SECURE_VARS_IN_URL_ENCODED_PARAMS);
                }
            } else {
                //for HTTP all secure vars are denied - cause it is not encrypted
                if (
                        QueryData.hasSecureVarInHolders(data.headers.values(), secureVarChecker) ||
                        QueryData.hasSecureVarInHolders(data.parameters.values(), secureVarChecker) ||
                        QueryData.hasSecureVarInReplacements(data.requestInfo.getReplacements(), secureVarChecker)
                ) {
                    throw new QueryException("HTTP(!) requests cannot use secure parameters", SECURE_VARS_IN_HTTP_REQUEST);
                }
            }
        } catch (final MalformedURLException ignored) {
            throw new QueryException("Failed to validate security", MALFORMED_URL);
        }
    }

    public QueryData getData() {
        return data;
    }

    public QueryData.DataAccessMethodType getMethod() {
        return data.method;
	}

	public QueryModuleAuthService.QueryContext getQueryContext() {
		return queryContext;
	}

    /**
     * Rebuilt on every call; for GET/DELETE the parameter values are re-read from variables each
     * time.
     */
    public URL getUrl() throws MalformedURLException {
        String pathParts = subPath;

        // if baseUrl is only 'http://' or 'https://' the sub path must not start with "/"
        if ((baseUrl.equals("http://") || baseUrl.equals("https://")) && !StrUtils.isEmpty(subPath) && subPath.startsWith("/")) {
            pathParts = subPath.substring(1, subPath.length()); // then cut the starting "/"
        }

        final String urlString = httpDescriptor.buildUrlString(baseUrl, pathParts);
        return new URL(urlString);
    }

	public String getMethodName() {
        return data.method.methodName();
    }

	@NotNull
	private static Map<String, StringValue> varsToStringValues(Map<String, ValueHolder> varMap, Variables variables) {
		Map<String, StringValue> params = Maps.newLinkedHashMapWithExpectedSize(varMap.size());
		for (Map.Entry<String, ValueHolder> entry : varMap.entrySet()) {
			ValueHolder vh = entry.getValue();
			final String paramName = entry.getKey();
            try {
                final Value val = VariableUtils.getValueFromHolder(variables, vh);
                if (val != null) {
                    params.put(paramName, new StringValue(val.isSecure(), val.convertToString()));
                } else {
                    params.put(paramName, StringValue.emptyValue());
                }
            } catch (VariableException e) {
                throw new IllegalArgumentException("Invalid script: variable " + vh.getVariableName() + " does not exist!");
            }
		}
		return params;
	}

	@NotNull
	private List<String> varsToStrings(Collection<QueryData.UrlPart> list, Variables variables, final PlaceholderResolver placeHolderResolver) throws QueryException {
		if (list.isEmpty()) {
			return Collections.emptyList();
		}
		final List<String> parts = new ArrayList<>(list.size());
		for (QueryData.UrlPart part : list) {
			final ValueHolder vh = part.getHolder();
            try {
                final Value value = VariableUtils.getValueFromHolder(variables, vh);
                if (value != null) {
                    final String text = value.convertToString();
                    if (!StrUtils.isEmpty(text)) {
                        final String resolvedPartText = resolvePlaceholderIfAny(text, placeHolderResolver);
                        parts.add(resolvedPartText);
                    } else {
                        throw new QueryException("Expected part of url is empty: " + vh, MALFORMED_URL);
                    }
                } else {
                    throw new QueryException("Null value holder: " + vh, MALFORMED_URL);
                }
            } catch (VariableException e) {
                throw new IllegalArgumentException("Invalid script: variable " + vh.getVariableName() + " does not exist!");
            }
		}
		return parts;
	}

    // used both for url query params and for form-url-encoded bodies
	private static String composeQueryParams(Map<String, StringValue> params) {
		if (params.isEmpty()) {
			return "";
		}

		StringBuilder result = new StringBuilder();
		for (Map.Entry<String, StringValue> entry : params.entrySet()) {
			// "> 1" rather than "> 0" still works because each written pair is at least "k=", two
			// characters long.
			if (result.length() > 1) {
                result.append("&");
            }
			try {
                final StringValue stringValue = entry.getValue();
                result.append(entry.getKey()).append("=")
                        .append(URLEncoder.encode(stringValue.getValue(), StandardCharsets.UTF_8.name()));
			} catch (UnsupportedEncodingException e) {
				// not possible for standart encodings
				throw new RuntimeException("Where is UTF-8???");
			}
		}
		return result.toString();
	}

	/**
	 * With a non-empty main URL every part gets a leading "/"; otherwise the first part does not.
	 * Example: ["api","v 1"] after a base gives "/api/v%201".
	 */
	private static String composeSubUrl(List<String> parts, boolean mainUrlNotEmpty) throws QueryException {
		if (parts.isEmpty()) {
			return "";
		}

		StringBuilder result = new StringBuilder();
		for (String part : parts) {
			if(result.length() > 0 || mainUrlNotEmpty) {
                result.append("/");
            }

			try {
                if (StrUtils.isEmpty(part)) {
                    throw new QueryException("Expected part of url is empty", MALFORMED_URL);
                } else if (!part.contains("/")) {
                    result.append(URLEncoder.encode(part, StandardCharsets.UTF_8.name()).replaceAll("\\+", "%20"));
                } else {
                    result.append(part.replaceAll(" ", "%20"));
                }
			} catch (UnsupportedEncodingException e) {
				// not possible for standart encodings
				throw new RuntimeException("Where is UTF-8???");
			}
		}
		return result.toString();
	}

    /**
     * Only the first matching placeholder type is substituted, internal service URLs before OAuth2
     * properties; a fragment holding two different placeholders keeps the second one unresolved.
     */
    private String resolvePlaceholderIfAny(String urlFragment, final PlaceholderResolver placeHolderResolver) throws QueryException {
        for (final F9InternalServiceUrlType serviceUrlType : F9InternalServiceUrlType.values()) {
            if (canResolve(urlFragment, serviceUrlType)) {
                return resolve(urlFragment, serviceUrlType, () -> placeHolderResolver.resolve(serviceUrlType));
            }
        }
        for (final OAuth2TokenResponseProp oauth2Prop : OAuth2TokenResponseProp.values()) {
            if (canResolve(urlFragment, oauth2Prop)) {
                return resolve(urlFragment, oauth2Prop, () -> placeHolderResolver.resolve(oauth2Prop, queryContext));
            }
        }
        return urlFragment;
    }

    private static boolean canResolve(final String textFragment, final PlaceholderType placeholderType) {
        final String placeholder = placeholderType.getPlaceholder();
        return textFragment.contains(placeholder);
    }

    /**
     * Replaces only the first occurrence of the placeholder. The resolver is called only when it
     * is present, and a blank result is a MALFORMED_URL error rather than an empty segment.
     */
    private static String resolve(final String textFragment, final PlaceholderType placeholderType, final Supplier<String> resolver) throws QueryException {
        final String placeholder = placeholderType.getPlaceholder();
        final int startIndex = textFragment.indexOf(placeholder);
        if (startIndex > -1) {
            final String resolvedValue = resolver.get();
            if (StringUtils.isBlank(resolvedValue)) {
                throw new QueryException(placeholderType + " is blank", MALFORMED_URL);
            }
            return textFragment.substring(0, startIndex)
                    + resolvedValue
                    + textFragment.substring(startIndex + placeholder.length());
        } else {
            return textFragment;
        }
    }

	/**
	 * Null for GET/DELETE, which send no body.
	 */
	public byte[] getBytesToWriteInRequest() throws VariableException, IOException {
        return httpDescriptor.getContentBytes();
	}

	public Map<String, StringValue> getHeaders() {
		return headers;
	}

    public String getContentType() {
        return httpDescriptor.getContentType();
    }

    private interface HttpDescriptorFactory {
        HttpDescriptor createDescriptorFor(final QueryData data, final Variables variables) throws VariableException;
    }

	private interface HttpDescriptor {
        String buildUrlString(final String baseUrl, final String pathParts);
		String getContentType();
		byte[] getContentBytes() throws VariableException, IOException;
        void fillRequiredHeaders(Map<String, StringValue> headers);
	}

    private enum HttpGetOrDeleteDescriptorFactory implements HttpDescriptorFactory {
        INSTANCE;

        @Override
        public HttpDescriptor createDescriptorFor(QueryData data, Variables variables) {
            // GET/DELETE can only put parameters in the query string, so any other encoding type
            // is rejected.
            Preconditions.checkArgument(data.paramEncodingType == QueryData.ParamEncodingType.URL_ENCODED, "data.paramEncodingType != QueryData.ParamEncodingType.URL_ENCODED");
            return new GetOrDeleteHttpDescriptor(data, variables);
        }

        private static class GetOrDeleteHttpDescriptor implements HttpDescriptor {
            private final QueryData data;
            private final Variables variables;

            private GetOrDeleteHttpDescriptor(QueryData data, Variables variables) {
                this.data = data;
                this.variables = variables;
            }

            @Override
            public String buildUrlString(final String baseUrl, final String pathParts) {
                final Map<String, StringValue> queryParams = varsToStringValues(data.parameters, variables);
                final String escapedQueryParams = composeQueryParams(queryParams);
                final String urlWithSegments = baseUrl + pathParts;
                if (queryParams.isEmpty()) {
                    return urlWithSegments;
                } else if (urlWithSegments.contains("?")) { // support for a-la http://host.example/api/getSomething?id={ID} - i.e. user already used '?' in last segment
                    if (urlWithSegments.endsWith("?")) {
                        return urlWithSegments + escapedQueryParams;
                    } else {
                        return urlWithSegments + "&" + escapedQueryParams;
                    }
                } else {
                    return urlWithSegments + "?" + escapedQueryParams;
                }
            }

            @Override
            public String getContentType() {
                return APPLICATION_X_WWW_FORM_URLENCODED;
            }

            @Override
            public byte[] getContentBytes() {
                return null;
            }

            @Override
            public void fillRequiredHeaders(Map<String, StringValue> headers) {
                // we have declare content-type for GET-or-DELETE, but user can overwrite it if he want...
                if (!headers.containsKey("Content-Type")) {
                    headers.put("Content-Type", new StringValue(false, getContentType()));
                }
            }
        }
    }

    private enum HttpDescriptorFactoryWithBodyParams implements HttpDescriptorFactory {
        INSTANCE;

        @SuppressWarnings("serial")
        private static final Map<QueryData.ParamEncodingType, BodyTypeEncoder> BODY_TYPE_TO_ENCODER
                = new ImmutableMap.Builder<QueryData.ParamEncodingType, BodyTypeEncoder>()
                .put(QueryData.ParamEncodingType.URL_ENCODED, FormUrlBodyEncoder.INSTANCE)
                .put(QueryData.ParamEncodingType.RAW, RawBodyEncoder.INSTANCE)
                .put(QueryData.ParamEncodingType.MULTIPART_FORM_DATA, MultipartFormEncoder.INSTANCE)
                .build();

        /**
         * The body is encoded once, here, so later variable changes do not alter it; an
         * IOException is rethrown unchecked.
         */
        @Override
        public HttpDescriptor createDescriptorFor(QueryData data, Variables variables) throws VariableException {
            Preconditions.checkArgument(BODY_TYPE_TO_ENCODER.containsKey(data.paramEncodingType), "Unsupported param encoding type " + data.paramEncodingType);
            final BodyTypeEncoder bodyTypeEncoder = BODY_TYPE_TO_ENCODER.get(data.paramEncodingType);
            final EncoderOutput output;
            try {
                output = bodyTypeEncoder.encode(data, variables);
            } catch (IOException e) {
                throw Throwables.propagate(e);
            }
            return new PostOrPutHttpDescriptor(data, output);
        }

        private static class PostOrPutHttpDescriptor implements HttpDescriptor {
            private final QueryData data;
            private final EncoderOutput output;

            private PostOrPutHttpDescriptor(QueryData data, EncoderOutput output) {
                this.data = data;
                this.output = output;
            }

            @Override
            public String buildUrlString(final String baseUrl, final String pathParts) {
                return baseUrl + pathParts;
            }

            @Override
            public String getContentType() {
                return output.getContentType();
            }

            @Override
            public byte[] getContentBytes() {
                return output.getBytes();
            }

            @Override
            public void fillRequiredHeaders(Map<String, StringValue> headers) {
                // we have set for POST-or-PUT a special content-type by encoding
                // like for multipart/form-data: 'ContentType] ; boundary=...' unique for each request
                // so that we need put content-type only and only if user have not...
                // BUT for some cases user can manually enter content-type with suffix
                // like 'application/json; charset=utf-8' - we also broke content-type in that case...
                // so that 'output.isUniqueContentType flag for us describing 'contentType' obtained by MultiPartEncoder only
                if ( !headers.containsKey("Content-Type")
                        || (output.isUniqueContentType)
                ) {
                    headers.put("Content-Type", new StringValue(false, getContentType()));
                }
            }
        }

        @lombok.Value
        @lombok.Builder
        @SuppressFBWarnings("EI_EXPOSE_REP2")
        private static class EncoderOutput {
            private final String contentType;
            private final boolean isUniqueContentType;
            private final byte[] bytes;
        }

        private interface BodyTypeEncoder {
            EncoderOutput encode(QueryData data, Variables variables) throws VariableException, IOException;
        }

        private enum FormUrlBodyEncoder implements BodyTypeEncoder {
            INSTANCE;

            @Override
            public EncoderOutput encode(QueryData data, Variables variables) {
                // getBytes() uses the platform default charset; the content is percent-encoded, so
                // the result is ASCII in practice.
                byte[] bytes = composeQueryParams(varsToStringValues(data.parameters, variables)).getBytes();
                return EncoderOutput.builder()
                        .contentType(APPLICATION_X_WWW_FORM_URLENCODED)
                        .isUniqueContentType(false)
                        .bytes(bytes)
                        .build();
            }
        }

        private enum RawBodyEncoder implements BodyTypeEncoder {
            INSTANCE;

            @Override
            public EncoderOutput encode(QueryData data, Variables variables) throws VariableException {
                // The declared type stays text/xml even when the Content-Type header selects JSON
                // escaping; the header map, not this value, is what gets sent as Content-Type
                // unless none was given.
                byte[] bytes = data.requestInfo.getRequest(variables, getEscapeStrategy(data, variables)).getBytes(Charsets.UTF_8);
                return EncoderOutput.builder()
                        .contentType(getContentType())
                        .isUniqueContentType(false)
                        .bytes(bytes)
                        .build();
            }

            private String getContentType() {
                return TEXT_XML_CHARSET_UTF_8;
            }

            private RequestInfo.ValueEscapeStrategy getEscapeStrategy(QueryData data, Variables variables) throws VariableException {
                if (isJsonContentType(data, variables)) {
                    return new JsonValueEscapeStrategy();
                } else {
                    return t -> t;
                }
            }

            private boolean isJsonContentType(QueryData data, Variables variables) throws VariableException {
                // Only an exact "application/json" turns on JSON escaping; "application/json;
                // charset=utf-8" or a missing variable value keeps values unescaped.
                ValueHolder contentTypeHolder = data.headers.getOrDefault("Content-Type", new ValueHolder(new StringValue(false, getContentType())));
                String contentType = null;
                if (contentTypeHolder.isVariableSelected()) {
                    Value value = variables.getValue(contentTypeHolder.getVariableName());
                    if (value != null) {
                        contentType = value.convertToString();
                    }
                } else {
                    contentType = contentTypeHolder.getConstantValue().convertToString();
                }
                return "application/json".equals(contentType);
            }
        }

        private enum MultipartFormEncoder implements BodyTypeEncoder {
            INSTANCE;

            @SuppressWarnings("NestedTryStatement")
            @Override
            public EncoderOutput encode(QueryData data, Variables variables) throws IOException {
                final Map<String, StringValue> params = varsToStringValues(data.parameters, variables);

                final MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create()
                        .setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

                for (final Map.Entry<String, StringValue> entry : params.entrySet()) {
                    // Values are sent as text/plain parts; a secure flag is not carried into the
                    // body.
                    final StringBody stringBody = new StringBody(entry.getValue().getValue(), ContentType.create("text/plain", StandardCharsets.UTF_8));
                    multipartEntityBuilder.addPart(entry.getKey(), stringBody);
                }

                final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                final HttpEntity httpEntity = multipartEntityBuilder.build();
                httpEntity.writeTo(bos);
                return EncoderOutput.builder()
                        .contentType(org.apache.http.entity.ContentType.get(httpEntity).toString())
                        .isUniqueContentType(true)
                        .bytes(bos.toByteArray())
                        .build();
            }
        }

        private static class JsonValueEscapeStrategy implements RequestInfo.ValueEscapeStrategy {
            @Override
            public String format(String value) {
                // Values that already look like JSON objects, arrays or quoted strings are
                // inserted as they are; others get backslashes doubled and then quotes escaped.
                // Example: a"b\c becomes a\"b\\c. Control characters are left as they are.
                if (isValueFormatted(value)) {
                    return value;
                } else {
                    // Backslashes must go first; doing quotes first would double the backslash
                    // added before each quote.
                    String escapedBackslashes = Joiner.on("\\\\").join(value.split("\\\\"));
                    return Joiner.on("\\\"").join(escapedBackslashes.split("\""));
                }
            }

            private boolean isValueFormatted(String value) {
                return StrUtils.isEmpty(value) ||
                        (value.startsWith("{") && value.endsWith("}")) ||
                        (value.startsWith("[") && value.endsWith("]")) ||
                        (value.startsWith("\"") && value.endsWith("\""));
            }
        }
    }

    /**
     * Supplies values for placeholders found in URL parts; a blank return makes the request fail
     * with MALFORMED_URL.
     */
    public interface PlaceholderResolver {
        String resolve(final F9InternalServiceUrlType serviceUrlType);
        String resolve(final OAuth2TokenResponseProp oauth2Prop, final QueryModuleAuthService.QueryContext queryContext);
    }

    static final String TEXT_XML_CHARSET_UTF_8 = "text/xml; charset=utf-8";
    static final String APPLICATION_X_WWW_FORM_URLENCODED = "application/x-www-form-urlencoded";
}
