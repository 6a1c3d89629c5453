/*
 * A BandItem that serializes under the element name "string-field"; its constructors pass their
 * arguments straight to BandItem's matching constructors.
 */
package com.syratec.inf.report.server.xml;

/**
 * Defines a common label that contains only a String value.
 */
public class StringField
        extends BandItem {

    /**
     * Position and size values are strings and are handed on unchanged, so a value such as "50%"
     * or "12" is kept as written.
     */
    public StringField(String name, String x, String y, String width, String height,
            String alignment, String verticalAlignment, Font font, Boolean dynamic, String fieldName) {

        super(name, x, y, width, height, alignment, verticalAlignment, font, dynamic, fieldName);
    }

    public StringField() {
    }

    public StringField(String name) {
        super(name);
    }

    @Override
    public String getElementName() {
        return "string-field";
    }
}
