/*
 * Checks script icon bytes: they must be at most 30720 bytes, decodable by ImageIO, and exactly
 * square at the pixel size the IconSize gives. Each failure is an ImageUtilsException with a short
 * message.
 */
package com.syratec.ivr.backup.impl;

import com.syratec.ivr.common.IconSize;
import com.syratec.util.Logger;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ImageUtils {

    private static final Logger LOG = new Logger(ImageUtils.class);

    private ImageUtils() {
    }

    public static void validateScriptIcon(byte[] data, IconSize size) throws ImageUtilsException {
        // The byte limit is checked first, so oversized data is never decoded.
        if (data.length > 30720L) {
            throw new ImageUtilsException("icon size is more than allowed");
        }

        checkIconSize(data, size);
    }

    private static void checkIconSize(byte[] data, IconSize iconSize) throws ImageUtilsException {
        try (ByteArrayInputStream stream = new ByteArrayInputStream(data)) {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));

            // ImageIO.read returns null when no installed reader recognises the data, which is
            // reported as an invalid icon.
            if (img == null) {
                throw new ImageUtilsException("icon is invalid");
            }

            int size = iconSize.getSize();
            if (img.getHeight() != size || img.getWidth() != size) {
                throw new ImageUtilsException("icon has invalid dimension, it must be " + size + "x" + size + " pixels");
            }
        } catch (IOException e) {
            LOG.info("Failed to read icon from byte array", e);
            throw new ImageUtilsException("icon format is invalid");
        }
    }

    public static class ImageUtilsException  extends Exception {
        public ImageUtilsException(String message) {
            super(message);
        }
    }
}
