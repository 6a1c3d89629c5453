/*
 * Self-typed builder contract for headers, entity and content type/charset, extended by both the
 * request and the response builder; B keeps chained calls typed as the concrete builder.
 */
package com.syratec.ivr.modules.httpclient.api;

import java.io.InputStream;
import java.util.Map;

@SuppressWarnings("UnusedReturnValue")
public interface CommonBuilder<B extends CommonBuilder<B>> {

    B setHeader(String name, String value);

    B setHeaders(Map<String, String> headers);

    B setEntity(String entity);

    B setEntity(byte[] bytes);

    B setEntityStream(InputStream entityStream);

    B setContentCharset(String contentCharset);

    B setContentType(String contentType);

    B setEntityStream(InputStream entityStream, String charset);
}
