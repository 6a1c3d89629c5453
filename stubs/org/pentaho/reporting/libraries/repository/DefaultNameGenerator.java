/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.libraries.repository;

/**
 * Gives names not yet used in a location: the default name first, then the name with a number
 * before its extension.
 */
public class DefaultNameGenerator {

    private final ContentLocation location;
    private final String defaultName;

    public DefaultNameGenerator(ContentLocation location, String defaultName) {
        this.location = location;
        this.defaultName = defaultName;
    }

    public String generateName(String nameHint, String mimeType) {
        String name = nameHint != null ? nameHint : defaultName;
        // Only text/html gains a suffix; the library derives one per MIME type.
        if (name.indexOf('.') < 0 && "text/html".equals(mimeType)) {
            name = name + ".html";
        }
        if (!location.exists(name)) {
            return name;
        }
        int dot = name.lastIndexOf('.');
        String base = dot < 0 ? name : name.substring(0, dot);
        String suffix = dot < 0 ? "" : name.substring(dot);
        for (int i = 0; ; i++) {
            String candidate = base + i + suffix;
            if (!location.exists(candidate)) {
                return candidate;
            }
        }
    }
}
