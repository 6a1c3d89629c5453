package com.syratec.ivr.modules.executors;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Turns the URL a query module built into the URI the HTTP client takes.
 */
final class UrlUtils {

    /**
     * Unreserved and reserved URI characters plus '%', all kept as typed so existing escapes
     * survive.
     */
    private static final String ALLOWED = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
            + "-._~:/?#[]@!$&'()*+,;=%";

    private UrlUtils() {
    }

    /**
     * A URL accepts characters a URI refuses (a space, '|', '"', non-ASCII letters typed into a
     * script); those are percent-encoded (UTF-8), everything else, existing %XX escapes included, is
     * kept as it is.
     */
    static URI toURI(URL url) throws URISyntaxException {
        try {
            return url.toURI();
        } catch (URISyntaxException e) {
            String text = url.toString();
            StringBuilder quoted = new StringBuilder(text.length() + 16);
            for (int i = 0; i < text.length(); ) {
                int cp = text.codePointAt(i);
                // A stray '%' is kept too, and new URI below then throws its URISyntaxException to
                // the caller.
                if (cp < 128 && ALLOWED.indexOf(cp) >= 0) {
                    quoted.append((char) cp);
                } else {
                    // Each UTF-8 byte becomes %XX in upper case. For example, 'é' (U+00E9) gives
                    // %C3%A9, and a space gives %20.
                    for (byte b : new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8)) {
                        quoted.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)))
                                .append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
                    }
                }
                // Steps over both chars of a surrogate pair, so a character outside the BMP is
                // encoded once as four bytes.
                i += Character.charCount(cp);
            }
            return new URI(quoted.toString());
        }
    }
}
