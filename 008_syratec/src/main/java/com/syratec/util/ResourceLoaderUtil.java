/*
 * Reads a classpath resource, found through the class loader of a given class, fully into memory
 * and decodes it to a String with a named charset. Lookup, read and charset failures are logged
 * and rethrown as LoadResourceException.
 */
package com.syratec.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility to load a resource as a String.
 */
public class ResourceLoaderUtil {
    private static final Logger log = LoggerFactory.getLogger(ResourceLoaderUtil.class);

    private final Class<?> classObject;

    public ResourceLoaderUtil(Class<?> classObject) {
        this.classObject = classObject;
    }

    /**
     * bufferLength sets both the read chunk size and the starting capacity of the output buffer,
     * and must be positive. resourceName is resolved by the class loader from the classpath root,
     * not from the class's package.
     */
    public String loadResourceAsString(String resourceName, String charsetName, int bufferLength) throws LoadResourceException {
        log.debug("Loading resource {}", resourceName);

        InputStream is = null;
        try {
            is = classObject.getClassLoader().getResourceAsStream(resourceName);
            if (is == null) {
                throw new LoadResourceException(resourceName, "Resource cannot be found");
            }

            byte[] buffer = new byte[bufferLength];
            ByteArrayOutputStream os = new ByteArrayOutputStream(buffer.length);

            int bytesRead;
            while ((bytesRead = is.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
            }

            return new String(os.toByteArray(), charsetName);
        } catch (UnsupportedEncodingException e) {
            // UnsupportedEncodingException extends IOException, so this handler must stay before
            // the IOException one to keep its own message.
            LoadResourceException eNew = new LoadResourceException(resourceName, "Unsupported encoding " + charsetName, e);
            log.warn(eNew.getMessage(), e);
            throw eNew;
        } catch (IOException e) {
            LoadResourceException eNew = new LoadResourceException(resourceName, "Resource cannot be read", e);
            log.warn(eNew.getMessage(), e);
            throw eNew;
        } finally {
            if (is != null) {
                // A close failure is only logged, so it never replaces the returned String or an
                // exception already thrown.
                try {
                    is.close();
                } catch (IOException e) {
                    log.warn("Cannot close input stream handler for resource {}", resourceName, e);
                }
            }
        }
    }
}
