package com.syratec.cc.datatype.common.validator;

import com.syratec.cc.datatype.common.validator.exceptions.URLFormatException;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.helper.Validator;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * A URL: a scheme and a host ("http://example.com/a"), or a scheme-specific part for schemes
 * without a host ("mailto:..."). An empty value passes (the required check is separate).
 */
public enum URLValidator implements Validator<String, ValidateException> {
    INSTANCE;

    @Override
    public void validate(String value) throws ValidateException {
        if (value == null || value.isEmpty()) {
            return;
        }
        try {
            URI uri = new URI(value.trim());
            if (uri.getScheme() == null
                    || (uri.isOpaque() ? uri.getSchemeSpecificPart().isEmpty() : uri.getHost() == null)) {
                throw new URLFormatException(value);
            }
        } catch (URISyntaxException e) {
            // A syntax error gives the same exception as a missing scheme or host.
            throw new URLFormatException(value);
        }
    }
}
