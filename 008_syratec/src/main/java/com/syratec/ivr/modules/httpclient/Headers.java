/*
 * Stores the headers of an HTTP message in a map keyed without regard to case, and answers lookups
 * by name, by content type and by body character set. Headers are gathered in the nested Builder.
 * Its build() copies them into a fresh case-insensitive map, which the finished object wraps
 * read-only, so using the builder again does not change a built object. The character set is
 * either set on the builder or, failing that, parsed from the Content-Type header on each call.
 */
package com.syratec.ivr.modules.httpclient;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * The headers of an HTTP message, by name without regard to case, with the type and character set
 * of its body.
 */
public final class Headers {

    static final String CONTENT_TYPE = "Content-Type";

    private final Map<String, String> headers;
    private final String contentCharset;

    private Headers(Map<String, String> headers, String contentCharset) {
        // The map passed in is the copy made by build(), so no other reference to it is kept.
        this.headers = Collections.unmodifiableMap(headers);
        this.contentCharset = contentCharset;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getHeader(String name) {
        // A null name returns null without reaching the map, whose case-insensitive comparator
        // cannot compare null.
        return name == null ? null : headers.get(name);
    }

    public String getContentType() {
        return headers.get(CONTENT_TYPE);
    }

    /**
     * The character set given for the body, else the one the content type names; null when there
     * is none.
     */
    public String getContentCharset() {
        if (contentCharset != null) {
            return contentCharset;
        }
        String contentType = getContentType();
        if (contentType != null) {
            // Example: "text/html; Charset="UTF-8"" splits into "text/html" and "Charset="UTF-8"".
            // The second part matches ignoring case, and removing the quotes leaves UTF-8 with its
            // case kept.
            for (String part : contentType.split(";")) {
                String p = part.trim();
                if (p.toLowerCase().startsWith("charset=")) {
                    return p.substring("charset=".length()).replace("\"", "").trim();
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return headers.toString();
    }

    /**
     * Collects headers; a header set again replaces the earlier value.
     */
    public static final class Builder {

        private final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        private String contentCharset;

        public Builder setHeader(String name, String value) {
            if (name == null) {
                return this;
            }
            // A null value removes the header, so setHeaders can also clear entries.
            if (value == null) {
                headers.remove(name);
            } else {
                headers.put(name, value);
            }
            return this;
        }

        public Builder setHeaders(Map<String, String> values) {
            if (values != null) {
                for (Map.Entry<String, String> e : values.entrySet()) {
                    setHeader(e.getKey(), e.getValue());
                }
            }
            return this;
        }

        public Builder setContentType(String contentType) {
            return setHeader(CONTENT_TYPE, contentType);
        }

        public Builder setContentCharset(String contentCharset) {
            this.contentCharset = contentCharset;
            return this;
        }

        public Headers build() {
            Map<String, String> copy = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            copy.putAll(headers);
            return new Headers(copy, contentCharset);
        }
    }
}
