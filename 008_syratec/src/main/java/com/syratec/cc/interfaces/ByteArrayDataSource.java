package com.syratec.cc.interfaces;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import javax.activation.DataSource;

/**
 * A text held in memory as the content of a mail: its bytes in a charset and its content type.
 * The content can be read any number of times; it cannot be written.
 */
public class ByteArrayDataSource implements DataSource {

    private static final String DEFAULT_CHARSET = "iso-8859-1";

    private final byte[] data;
    private final String contentType;

    /**
     * The text in the charset given by the charset parameter of the type, or in ISO-8859-1 when
     * the type has none.
     */
    public ByteArrayDataSource(String data, String type) throws UnsupportedEncodingException {
        this(data, type, charsetOf(type));
    }

    /**
     * The text in the given charset; the content type declares that charset.
     */
    public ByteArrayDataSource(String data, String type, String charset) throws UnsupportedEncodingException {
        this.data = data.getBytes(charset);
        // A type that already names a charset is kept as given, even when it names another charset
        // than the one the bytes were encoded in. Example: "text/plain" with "utf-8" becomes
        // "text/plain; charset=utf-8".
        this.contentType = type.toLowerCase(Locale.ROOT).contains("charset=") ? type : type + "; charset=" + charset;
    }

    private static String charsetOf(String type) {
        // Lowercasing with Locale.ROOT makes the search ignore case without depending on the
        // default locale.
        int index = type.toLowerCase(Locale.ROOT).indexOf("charset=");
        if (index < 0) {
            return DEFAULT_CHARSET;
        }
        // Example: "text/html; charset=\"UTF-8\"; format=flowed" yields UTF-8 once the later
        // parameters, spaces and quotes are stripped.
        String charset = type.substring(index + "charset=".length());
        int end = charset.indexOf(';');
        if (end >= 0) {
            charset = charset.substring(0, end);
        }
        charset = charset.trim();
        if (charset.length() > 1 && charset.startsWith("\"") && charset.endsWith("\"")) {
            charset = charset.substring(1, charset.length() - 1);
        }
        // A charset parameter with no value falls back to ISO-8859-1.
        return charset.isEmpty() ? DEFAULT_CHARSET : charset;
    }

    @Override
    public InputStream getInputStream() {
        // A new stream over the same array on each call, so the content can be read again.
        return new ByteArrayInputStream(data);
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        throw new IOException("cannot write to a ByteArrayDataSource");
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public String getName() {
        return "";
    }
}
